/*
 * Holds one member's state inside a group: an is_admin flag, position, bearing and speed, two
 * server-filled dates, profile fields, alert_* details, name_color, last_online and last_read
 * times and a firebase_token string. GroupIdViewing and IsAdminViewing travel with the member and
 * are touched only through their own accessors here. compareTo turns each member's lat and lon
 * into a distance through MainActivity.calculateDistance, together with two static values from
 * MasterApplication, and orders by that. Sorting a list of members therefore needs those statics
 * in place first.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;

import java.util.Date;

import app.log.DebugLog;

public class GroupMember implements Comparable<GroupMember> {

    private String GroupIdViewing;
    private boolean IsAdminViewing;

    private boolean is_admin;
    private double lat, lon;
    private float bear, speed;
    private @ServerTimestamp Date timestampp, member_since;
    private String userID;
    private String name;
    private String entry_msg;
    private String pic_name;
    private String alert_group_id;
    private String alert_user_car_name;
    private String alert_user_car_plate;
    private String alert_user_car_color;
    private String alert_user_phone;
    private String alert_user_other_phone;
    private boolean is_on_alert;
    private int name_color;
    private long last_online;
    private long last_read;
    private String firebase_token;


    public String getAlert_group_id() {
        return alert_group_id;
    }

    public String getAlert_user_other_phone() {
        return alert_user_other_phone;
    }

    public String getAlert_user_phone() {
        return alert_user_phone;
    }

    public float getBear() {
        return bear;
    }

    public String getEntry_msg() {
        return entry_msg;
    }

    public String getFirebase_token() {
        return firebase_token;
    }

    public String getGroupIdViewing() {
        return GroupIdViewing;
    }

    public boolean getIsAdminViewing() {
        return IsAdminViewing;
    }

    public long getLast_online() {
        return last_online;
    }

    public long getLast_read() {
        return last_read;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public Date getMember_since() {
        return member_since;
    }

    public String getName() {
        return name;
    }

    public int getName_color() {
        return name_color;
    }

    public String getPic_name() {
        return pic_name;
    }

    public float getSpeed() {
        return speed;
    }

    public Date getTimestampp() {
        return timestampp;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public boolean isIs_on_alert() {
        return is_on_alert;
    }

    public void setAlert_group_id(String alert_group_id) {
        this.alert_group_id = alert_group_id;
    }

    public void setAlert_user_other_phone(String alert_user_other_phone) {
        this.alert_user_other_phone = alert_user_other_phone;
    }

    public void setAlert_user_phone(String alert_user_phone) {
        this.alert_user_phone = alert_user_phone;
    }

    public void setBear(float bear) {
        this.bear = bear;
    }

    public void setEntry_msg(String entry_msg) {
        this.entry_msg = entry_msg;
    }

    public void setFirebase_token(String firebase_token) {
        this.firebase_token = firebase_token;
    }

    public void setGroupIdViewing(String groupIdViewing) {
        GroupIdViewing = groupIdViewing;
    }

    public void setIsAdminViewing(boolean isAdminViewing) {
        IsAdminViewing = isAdminViewing;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public void setIs_on_alert(boolean is_on_alert) {
        this.is_on_alert = is_on_alert;
    }

    public void setLast_online(long last_online) {
        this.last_online = last_online;
    }

    public void setLast_read(long last_read) {
        this.last_read = last_read;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMember_since(Date member_since) {
        this.member_since = member_since;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_color(int name_color) {
        this.name_color = name_color;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimestampp(Date timestampp) {
        this.timestampp = timestampp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    // Orders members by their distance from the reference position held in MasterApplication.
    @Override
    public int compareTo(GroupMember other) {
        // Each comparison computes both distances afresh and reads the statics at that moment, so
        // sorting n members makes roughly 2·n·log n distance calls. The MasterApplication values
        // must stay fixed while a sort runs for the comparisons to agree with each other.
        double float_1 = MainActivity.calculateDistance(lat, lon, MasterApplication.maxSpeed, MasterApplication.totalDistance);
        double float_2 = MainActivity.calculateDistance(other.lat, other.lon, MasterApplication.maxSpeed, MasterApplication.totalDistance);

        // Writes one debug line per comparison with both names and both distances, so a sort of
        // many members produces many log lines.
        DebugLog.log("compareToUSERS", getName() + ": " + float_1 + " | " + other.getName() + ":" + float_2);

        // The explicit branches return exactly -1, 0 or 1. For example, 120.0 against 80.5 fails
        // the first test and passes the second, returning 1, so this member goes after the other.
        // If either distance is NaN, both tests fail and the result is 0, so that member counts as
        // equal to any other.
        if (float_1 < float_2) {
            return -1;
        } else if (float_1 > float_2) {
            return 1;
        } else {
            return 0;
        }
    }
}
