/*
 * Links a video to an alert through videoId and alertId, along with the video's URL, its thumbnail
 * URL and a date, using the same names TripPoint uses for these values. Every field is stored and
 * returned unchanged.
 */
package app.data;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class VideoAlert {

    /**
     * Filled with the server's time when written to Firestore as null, like timestampp in the
     * other classes.
     */
    private @ServerTimestamp Date timestampp;

    private String videoId;

    private String alertId;

    private String videoUrl;

    private String videoThumbnailUrl;

    public String getAlertId() {
        return alertId;
    }

    public Date getTimestampp() {
        return timestampp;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setTimestampp(Date timestampp) {
        this.timestampp = timestampp;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
