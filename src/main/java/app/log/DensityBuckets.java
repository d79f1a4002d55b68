package app.log;

import okhttp3.MediaType;

/**
 * Constants that the backend requests share: the media types of their form bodies ("json=" and
 * the encrypted payload).
 */
public final class DensityBuckets {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType REQUEST_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private DensityBuckets() {
    }
}
