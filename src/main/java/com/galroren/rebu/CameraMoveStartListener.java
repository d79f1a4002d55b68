package com.galroren.rebu;

import com.google.android.gms.maps.GoogleMap;

/**
 * A move of the map by the user's hand ends the wait for a marker in the centre.
 */
class CameraMoveStartListener implements GoogleMap.OnCameraMoveStartedListener {
    final MapReadyListener mapReadyListener;

    CameraMoveStartListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == REASON_GESTURE) mapReadyListener.mainActivity.awaitingCenterMarker = false;
    }
}
