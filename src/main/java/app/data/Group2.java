/*
 * Holds one group's data: identity, creator and creation point, join link, latest message, name,
 * picture and entry message. It also holds five string-keyed maps of GroupMember for admins,
 * moderators, members, pending approvals and reports. It implements Comparable so that a sorted
 * list of groups runs by dist_to_user, nearest first. dist_to_user and foundByLink are plain
 * fields set through their setters like the rest.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Group2 implements Comparable<Group2> {

    private String group_id;
    private @ServerTimestamp
    Date creation;
    private String creator;
    private double dist_to_user,
            lat_creation,
            lng_creation;
    private String join_link;
    private String link_subid;
    private @ServerTimestamp
    Date last_msg_time;
    private String last_message;
    private String name;
    private String pic_name;
    private String entry_msg;

    /**
     * Each role map starts as an empty HashMap, so a fresh Group2 returns an empty map rather than
     * null. A getter returns null only after its setter is called with null.
     */
    private Map<String, GroupMember> admins = new HashMap<String, GroupMember>();
    private Map<String, GroupMember> moderators = new HashMap<String, GroupMember>();
    private Map<String, GroupMember> members = new HashMap<String, GroupMember>();
    private Map<String, GroupMember> pending_approvals = new HashMap<String, GroupMember>();
    private Map<String, GroupMember> reports = new HashMap<String, GroupMember>();

    private boolean foundByLink;

    /**
     * Returns the live map, not a copy, so putting or removing entries through it changes this
     * group's admins directly; the other map getters behave the same way.
     */
    public Map<String, GroupMember> getAdmins() {
        return admins;
    }

    public Date getCreation() {
        return creation;
    }

    public String getCreator() {
        return creator;
    }

    public double getDist_to_user() {
        return dist_to_user;
    }

    public String getEntry_msg() {
        return entry_msg;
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

    public double getLat_creation() {
        return lat_creation;
    }

    public String getLink_subid() {
        return link_subid;
    }

    public double getLng_creation() {
        return lng_creation;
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

    public boolean isFoundByLink() {
        return foundByLink;
    }

    /**
     * Keeps the caller's map object itself, so later changes the caller makes to that map show up
     * in this group too.
     */
    public void setAdmins(Map<String, GroupMember> admins) {
        this.admins = admins;
    }

    public void setCreation(Date creation) {
        this.creation = creation;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDist_to_user(double dist_to_user) {
        this.dist_to_user = dist_to_user;
    }

    public void setEntry_msg(String entry_msg) {
        this.entry_msg = entry_msg;
    }

    public void setFoundByLink(boolean foundByLink) {
        this.foundByLink = foundByLink;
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

    public void setLat_creation(double lat_creation) {
        this.lat_creation = lat_creation;
    }

    public void setLink_subid(String link_subid) {
        this.link_subid = link_subid;
    }

    public void setLng_creation(double lng_creation) {
        this.lng_creation = lng_creation;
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

    @Override
    public int compareTo(Group2 o) {
        // Double.compare gives ascending order by distance. For example, 1.5 against 3.0 yields a
        // negative number, so a sort puts the 1.5 group first. Equal distances give 0, and NaN
        // sorts after every number.
        return Double.compare(getDist_to_user(), o.getDist_to_user());
    }
}
