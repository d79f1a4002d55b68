/*
 * Describes a chat group as stored data: creator, id, name, join link, picture name, last message
 * and two server-filled dates. It also holds five member maps, for admins, moderators, members,
 * pending approvals and reports, plus a map of ChatMessage content. Every map starts as an empty
 * HashMap, so getters return non-null maps until a setter stores null. Getters hand back the
 * stored map itself and setters keep the map passed in, so changes made through either reference
 * show up in the group.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Group {

    private String creator, group_id, name, join_link, pic_name;
    private String last_message, link_subid;
    /**
     * The annotation covers both variables in this declaration, so last_msg_time and creation are
     * each filled with the server time when written to Firestore as null.
     */
    private @ServerTimestamp Date last_msg_time, creation;

    private Map<String, GroupMember> admins = new HashMap<>();
    private Map<String, GroupMember> moderators = new HashMap<>();
    private Map<String, GroupMember> members = new HashMap<>();
    private Map<String, GroupMember> pending_approvals = new HashMap<>();
    private Map<String, GroupMember> reports = new HashMap<>();

    /**
     * Keyed by String like the member maps; the keys are whatever the caller puts in, and nothing
     * here derives them from the messages.
     */
    private Map<String, ChatMessage> content = new HashMap<>();

    public Map<String, GroupMember> getAdmins() {
        return admins;
    }

    public Map<String, ChatMessage> getContent() {
        return content;
    }

    public Date getCreation() {
        return creation;
    }

    public String getCreator() {
        return creator;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getJoin_link() {
        return join_link;
    }

    public String getLast_message() {
        return last_message;
    }

    public Date getLast_msg_time() {
        return last_msg_time;
    }

    public Map<String, GroupMember> getMembers() {
        return members;
    }

    public Map<String, GroupMember> getModerators() {
        return moderators;
    }

    public String getName() {
        return name;
    }

    public Map<String, GroupMember> getPending_approvals() {
        return pending_approvals;
    }

    public String getPic_name() {
        return pic_name;
    }

    public Map<String, GroupMember> getReports() {
        return reports;
    }

    public void setAdmins(Map<String, GroupMember> admins) {
        this.admins = admins;
    }

    public void setContent(Map<String, ChatMessage> content) {
        this.content = content;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setJoin_link(String join_link) {
        this.join_link = join_link;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public void setLast_msg_time(Date last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public void setMembers(Map<String, GroupMember> members) {
        this.members = members;
    }

    public void setModerators(Map<String, GroupMember> moderators) {
        this.moderators = moderators;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPending_approvals(Map<String, GroupMember> pending_approvals) {
        this.pending_approvals = pending_approvals;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public void setReports(Map<String, GroupMember> reports) {
        this.reports = reports;
    }
}
