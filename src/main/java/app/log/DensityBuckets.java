package app.log;

import okhttp3.MediaType;

/**
 * Constants shared by the screens: the form body type of the backend's requests, and the screen
 * densities (dpi) that the app's density-specific drawables are made for.
 */
public class DensityBuckets {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final Integer[] DENSITIES = {120, 160, 240, 320, 480, 640};
}
