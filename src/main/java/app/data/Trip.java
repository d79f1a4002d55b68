/*
 * Describes one recorded trip: sender id and name, a picture name, an id, starting coordinates, a
 * videos id, two dates and a HashMap of TripPoint keyed by String. compareTo orders trips newest
 * first by timestampp, which Firestore fills with the server time when it is written as null.
 * mTimestamp plays no part in the ordering.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.HashMap;

public class Trip implements Comparable<Trip>
{
    private String mFromUserId;
    private String mFromUserName;
    /**
     * Unannotated, unlike timestampp, so it only ever holds what setTimestamp stores.
     */
    private Date mTimestamp;
    private String mPicName;
    private String mId;
    private double startLon;
    private double startLat;
    @ServerTimestamp
    private Date timestampp;

    private String videosId;

    /**
     * Starts as an empty HashMap. getPoints returns this same map and setPoints keeps the one
     * passed in, so changes through either reference reach the trip.
     */
    private HashMap<String, TripPoint> points = new HashMap<String, TripPoint>();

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

    public String getPicName()
    {
        return mPicName;
    }

    public HashMap<String, TripPoint> getPoints()
    {
        return points;
    }

    public double getStartLat()
    {
        return startLat;
    }

    public double getStartLon()
    {
        return startLon;
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    public Date getTimestampp()
    {
        return timestampp;
    }

    public String getVideosId() {
        return videosId;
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

    public void setPicName(String mPicName)
    {
        this.mPicName = mPicName;
    }

    public void setPoints(HashMap<String, TripPoint> points)
    {
        this.points = points;
    }

    public void setStartLat(double startLat)
    {
        this.startLat = startLat;
    }

    public void setStartLon(double startLon)
    {
        this.startLon = startLon;
    }

    public void setTimestamp(Date mTimestamp)
    {
        this.mTimestamp = mTimestamp;
    }

    public void setTimestampp(Date timestampp)
    {
        this.timestampp = timestampp;
    }

    public void setVideosId(String videosId) {
        this.videosId = videosId;
    }

    /**
     * Requires timestampp to be set on both trips, because a null one makes getTime throw
     * NullPointerException. For example, this at 5000 ms and the other at 3000 ms returns -1, so
     * the later trip sorts first; equal times return 0.
     */
    @Override
    public int compareTo(Trip trip)
    {
        if (timestampp.getTime() > trip.timestampp.getTime())
        {
            return -1;
        }
        if (timestampp.getTime() < trip.timestampp.getTime())
        {
            return 1;
        }

        return 0;
    }
}
