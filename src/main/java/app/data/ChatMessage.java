/*
 * Models one chat message as a bean with getters and setters. It holds up to five content strings,
 * the sender's id, name and coordinates, a picture name, a group id and name, a quoted message's
 * user and text, and flags for cache origin, read state, own user and deletion. Two Date fields
 * carry Firestore's @ServerTimestamp, so either one written as null is filled with the server's
 * time. compareTo orders messages by mTimestamp alone, newest first, and puts messages whose
 * mTimestamp is still null ahead of the rest.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class ChatMessage implements Comparable<ChatMessage>
{
    private int mType;
    private String mContent1;
    private String mFromUserId;
    /**
     * This is the only ordering key for compareTo; timestampp is not consulted there.
     */
    @ServerTimestamp
    private Date mTimestamp;
    /**
     * A separate server-filled date. getTimestampp and setTimestampp read and write it
     * independently of mTimestamp, and nothing in this class copies one to the other.
     */
    @ServerTimestamp
    private Date timestampp;
    /**
     * Primitive doubles, so an unset position reads as 0.0 rather than null and cannot be told
     * apart from a real 0,0 coordinate.
     */
    private double mCurrentUserLon;
    private double mCurrentUserLat;
    private String mFromUserName;
    private String mId;
    private String msgId;
    private String mContent2;
    private String mContent3;
    private String mContent4;
    private String mContent5;
    private String mPicName;
    /**
     * Defaults to false, as do mIsThisUser and bDeleted; each changes only through its own setter.
     */
    private boolean loadFromCache = false;
    private boolean mReadByAnyone;
    private boolean mIsThisUser = false;
    private boolean bDeleted = false;
    private String mGroupId;
    private String mGroupName;
    /**
     * Starts at 0 and is only read back through getPos; nothing here computes it.
     */
    private int pos = 0;

    /**
     * The three quoted fields start null and are set only through their setmQuoted... setters.
     */
    private String mQuotedUserId;
    private String mQuotedUserName;
    private String mQuotedContent1;

    public String getContent1()
    {
        return mContent1;
    }

    public String getContent2()
    {
        return mContent2;
    }

    public String getContent3()
    {
        return mContent3;
    }

    public double getCurrentUserLat()
    {
        return mCurrentUserLat;
    }

    public double getCurrentUserLon()
    {
        return mCurrentUserLon;
    }

    public String getFromUserId()
    {
        return mFromUserId;
    }

    public String getFromUserName()
    {
        return mFromUserName;
    }

    public String getId()
    {
        return mId;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public String getPicName()
    {
        return mPicName;
    }

    public int getPos() {
        return pos;
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    public Date getTimestampp()
    {
        return timestampp;
    }

    public int getType()
    {
        return mType;
    }

    public boolean isLoadFromCache()
    {
        return loadFromCache;
    }

    public boolean isbDeleted() {
        return bDeleted;
    }

    public String getmContent4() {
        return mContent4;
    }

    public String getmContent5() {
        return mContent5;
    }

    public String getmGroupId() {
        return mGroupId;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public String getmQuotedContent1() {
        return mQuotedContent1;
    }

    public String getmQuotedUserId() {
        return mQuotedUserId;
    }

    public String getmQuotedUserName() {
        return mQuotedUserName;
    }

    public boolean isReadByAnyone()
    {
        return mReadByAnyone;
    }

    public void setbDeleted(boolean bDeleted) {
        this.bDeleted = bDeleted;
    }

    public void setContent1(String mContent1)
    {
        this.mContent1 = mContent1;
    }

    public void setContent2(String mContent2)
    {
        this.mContent2 = mContent2;
    }

    public void setContent3(String mContent3)
    {
        this.mContent3 = mContent3;
    }

    public void setCurrentUserLat(double mCurrentUserLat)
    {
        this.mCurrentUserLat = mCurrentUserLat;
    }

    public void setCurrentUserLon(double mCurrentUserLon)
    {
        this.mCurrentUserLon = mCurrentUserLon;
    }

    public void setFromUserId(String mFromUserId)
    {
        this.mFromUserId = mFromUserId;
    }

    public void setFromUserName(String mFromUserName)
    {
        this.mFromUserName = mFromUserName;
    }

    public void setId(String mId)
    {
        this.mId = mId;
    }

    public void setLoadFromCache(boolean loadFromCache)
    {
        this.loadFromCache = loadFromCache;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public void setPicName(String mPicName)
    {
        this.mPicName = mPicName;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setReadByAnyone(boolean mReadByAnyone)
    {
        this.mReadByAnyone = mReadByAnyone;
    }

    public void setTimestamp(Date mTimestamp)
    {
        this.mTimestamp = mTimestamp;
    }

    public void setTimestampp(Date timestampp)
    {
        this.timestampp = timestampp;
    }

    public void setType(int mType)
    {
        this.mType = mType;
    }

    public void setmContent4(String mContent4) {
        this.mContent4 = mContent4;
    }

    public void setmContent5(String mContent5) {
        this.mContent5 = mContent5;
    }

    public void setmGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public void setmIsThisUser(boolean mIsThisUser) {
        this.mIsThisUser = mIsThisUser;
    }

    public void setmQuotedContent1(String mQuotedContent1) {
        this.mQuotedContent1 = mQuotedContent1;
    }

    public void setmQuotedUserId(String mQuotedUserId) {
        this.mQuotedUserId = mQuotedUserId;
    }

    public void setmQuotedUserName(String mQuotedUserName) {
        this.mQuotedUserName = mQuotedUserName;
    }

    public boolean ismIsThisUser() {
        return mIsThisUser;
    }

    /**
     * Sorts descending by mTimestamp. For this at 2000 ms and the other at 1000 ms, the first
     * check below returns -1, so the 2000 ms message comes first. Equal times return 0, so those
     * messages keep their input order under Collections.sort, which is stable.
     */
    @Override
    public int compareTo(ChatMessage chatMessage)
    {
        // A message still without mTimestamp is the newest, so it sorts first.
        if (mTimestamp == null || chatMessage.mTimestamp == null)
        {
            // Handles three null cases. Both null gives 0. Only this one null gives -1, so it
            // sorts before the dated message. Only the other null gives 1, which places this
            // message after it.
            return mTimestamp == null ? (chatMessage.mTimestamp == null ? 0 : -1) : 1;
        }
        // Both dates are non-null from here on, so comparing raw millisecond values cannot throw.
        if (mTimestamp.getTime() > chatMessage.mTimestamp.getTime())
        {
            return -1;
        }
        if (mTimestamp.getTime() < chatMessage.mTimestamp.getTime())
        {
            return 1;
        }

        return 0;
    }
}
