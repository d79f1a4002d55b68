package com.galroren.rebu;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.Marker;

/**
 * Yes of the drive-to-area dialog of a surge marker, or of a marker whose snippet shows a
 * multiplier: the marker's position becomes the target and the drive starts.
 */
class ConfirmDriveListener implements DialogInterface.OnClickListener {
    final MapReadyListener mapReadyListener;
    final Marker marker;

    ConfirmDriveListener(MapReadyListener mapReadyListener, Marker marker) {
        this.mapReadyListener = mapReadyListener;
        this.marker = marker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!mapReadyListener.mainActivity.isFinishing()) dialog.dismiss();
        mapReadyListener.mainActivity.targetLat = String.valueOf(marker.getPosition().latitude);
        mapReadyListener.mainActivity.targetLon = String.valueOf(marker.getPosition().longitude);
        mapReadyListener.mainActivity.startDrive();
    }
}
