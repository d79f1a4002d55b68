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
    // The location permissions that MasterService needs, by API level (background location is asked
    // with the others on API 29 only).
    public static final String[] permissionsApi30 = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] permissionsApi29 = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    public static final String[] permissionsDefault = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final Integer[] DENSITIES = {120, 160, 240, 320, 480, 640};
}
