/*
 * Stores a MainActivity, a FrameLayout and four flags at construction. When run, it passes all six
 * values, in the same order, to the static MainActivity.updateMapContainer and does nothing else.
 */
package app.log;

import android.widget.FrameLayout;

import com.galroren.rebu.MainActivity;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final FrameLayout mapContainer;
    public final boolean animateCamera;
    public final boolean showMarkers;
    public final boolean darkMode;
    public final boolean fitBounds;

    public MainActivityTask(MainActivity activity, FrameLayout mapContainer, boolean animateCamera, boolean showMarkers, boolean darkMode, boolean fitBounds) {
        this.activity = activity;
        this.mapContainer = mapContainer;
        this.animateCamera = animateCamera;
        this.showMarkers = showMarkers;
        this.darkMode = darkMode;
        this.fitBounds = fitBounds;
    }

    @Override
    public final void run() {
    // The fields are final, so every run of this task passes exactly the values given to the
    // constructor.
    MainActivity.updateMapContainer(activity, mapContainer, animateCamera, showMarkers, darkMode, fitBounds);
    }
}
