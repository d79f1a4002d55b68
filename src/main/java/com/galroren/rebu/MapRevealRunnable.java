/*
 * Hides the activity's loading bar and shows the trip map; RouteMapLoader posts it 50 ms after the
 * map finishes loading.
 */
package com.galroren.rebu;

import android.view.View;

class MapRevealRunnable implements Runnable {

    final RouteMapLoader loader;
    MapRevealRunnable(RouteMapLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.loadingBar.setVisibility(View.GONE);
        loader.activity.tripMap.setVisibility(View.VISIBLE);
    }
}
