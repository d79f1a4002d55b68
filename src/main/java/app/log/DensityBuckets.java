package app.log;

/**
 * The screen densities (dpi) that the app's density-specific drawables are made for.
 */
public final class DensityBuckets {
    public static final Integer[] DENSITIES = {120, 160, 240, 320, 480, 640};
}
