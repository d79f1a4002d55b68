/*
 * Holds one user's status: silenced, deactivated and online flags, last_seen and last_online as
 * longs, and a last-message Date. Firestore's @ServerTimestamp fills that Date with server time
 * when it is written as null.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class UserStatus {

    /**
     * mId is exposed as getId and setId, and mSilenced as getSilenced and setSilenced, so the m
     * prefix is dropped from those accessor names. getmLastMsgTime and ismOnline keep it.
     */
    private String mId;

    private boolean mSilenced;
    private boolean deactivated;
    private boolean mOnline;
    private long last_seen;
    private long last_online;
    @ServerTimestamp
    private Date mLastMsgTime;

    public String getId() {
        return mId;
    }

    public long getLast_online() {
        return last_online;
    }

    public long getLast_seen() {
        return last_seen;
    }

    public boolean getSilenced() {
        return mSilenced;
    }

    public Date getmLastMsgTime() {
        return mLastMsgTime;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean ismOnline() {
        return mOnline;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setLast_online(long last_online) {
        this.last_online = last_online;
    }

    public void setLast_seen(long last_seen) {
        this.last_seen = last_seen;
    }

    public void setSilenced(boolean mSilenced) {
        this.mSilenced = mSilenced;
    }

    public void setmLastMsgTime(Date mLastMsgTime) {
        this.mLastMsgTime = mLastMsgTime;
    }

    public void setmOnline(boolean mOnline) {
        this.mOnline = mOnline;
    }
}
