/*
 * Models one point on a trip: longitude and latitude, a speed, video and alert ids, video and
 * thumbnail URLs, and two dates. It is Serializable, and each field type it holds (double, Float,
 * String and Date) is serializable too, so a point can be written whole to an object stream.
 * compareTo orders points newest first by timestampp only.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

public class TripPoint implements Comparable<TripPoint>, Serializable
{
    private double lon;
    private double lat;

    /**
     * A Float wrapper that stays null until set; unboxing getSpeed() into a float in that state
     * throws NullPointerException.
     */
    private Float speed;

    private String videoId;
    private String alertId;
    private Date mTimestamp;

    private String videoUrl;
    private String videoThumbnailUrl;
    @ServerTimestamp
    private Date timestampp;

    public String getAlertId() {
        return alertId;
    }

    public double getLat()
    {
        return lat;
    }

    public double getLon()
    {
        return lon;
    }

    public Float getSpeed() {
        return speed;
    }

    public Date getTimestampp()
    {
        return timestampp;
    }

    public String getVideoId()
    {
        return videoId;
    }

    public String getVideoThumbnailUrl()
    {
        return videoThumbnailUrl;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public Date getmTimestamp() {
        return mTimestamp;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setLat(double lat)
    {
        this.lat = lat;
    }

    public void setLon(double lon)
    {
        this.lon = lon;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setTimestampp(Date timestampp)
    {
        this.timestampp = timestampp;
    }

    public void setVideoId(String videoId)
    {
        this.videoId = videoId;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl)
    {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public void setmTimestamp(Date mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    /**
     * Both points need a non-null timestampp, or getTime throws NullPointerException. Later times
     * come first, so a point at 9000 ms sorts ahead of one at 4000 ms.
     */
    @Override
    public int compareTo(TripPoint tripPoint)
    {
        if (timestampp.getTime() > tripPoint.timestampp.getTime())
        {
            return -1;
        }
        if (timestampp.getTime() < tripPoint.timestampp.getTime())
        {
            return 1;
        }

        return 0;
    }
}
