package com.galroren.rebu;

/**
 * The camera move that onMapReady leaves to later when a saved centre exists: to the saved
 * centre, at the start zoom.
 */
class DelayedCameraRunnable implements Runnable {
    final MapReadyListener mapReadyListener;

    DelayedCameraRunnable(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    @Override
    public void run() {
        mapReadyListener.mainActivity.moveCamera(MainActivity.defaultLocation.latitude, MainActivity.defaultLocation.longitude, 13.5f, true);
    }
}
