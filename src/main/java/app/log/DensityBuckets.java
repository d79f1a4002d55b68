package app.log;

import okhttp3.MediaType;

/**
 * Constants shared by the screens: the form body types of the backend's requests ("json=" and the
 * encrypted payload), and the screen densities (dpi) that the app's density-specific drawables are
 * made for.
 */
public class DensityBuckets {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType REQUEST_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final Integer[] DENSITIES = {120, 160, 240, 320, 480, 640};
}
