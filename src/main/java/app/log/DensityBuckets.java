package app.log;

import okhttp3.MediaType;

/**
 * Constants shared by the screens: the form body type of the backend's requests.
 */
public class DensityBuckets {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
}
