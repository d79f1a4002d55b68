package com.galroren.rebu;

import com.google.android.gms.maps.GoogleMap;

/**
 * A camera move cut short ends the move to a marker.
 */
class CameraMoveEndListener implements GoogleMap.OnCameraMoveCanceledListener {
    final MapReadyListener mapReadyListener;

    CameraMoveEndListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    @Override
    public void onCameraMoveCanceled() {
        mapReadyListener.mainActivity.movingToMarker = false;
    }
}
