/*
 * Positive-button handler for the drive-area dialog. It dismisses the dialog unless the activity
 * is finishing, stores the tapped circle's centre in targetLat and targetLon, and only then calls
 * startDrive.
 */
package com.galroren.rebu;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.Circle;

class DriveAreaConfirmListener implements DialogInterface.OnClickListener {
    final DriveAreaListener driveArea;
    final Circle circle;

    DriveAreaConfirmListener(DriveAreaListener driveArea, Circle circle) {
        this.driveArea = driveArea;
        this.circle = circle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!driveArea.mapReady.mainActivity.isFinishing())
            dialog.dismiss();

        // String.valueOf keeps the double's full text, for example "32.0851234", with no rounding.
        driveArea.mapReady.mainActivity.targetLat = String.valueOf(circle.getCenter().latitude);
        driveArea.mapReady.mainActivity.targetLon = String.valueOf(circle.getCenter().longitude);

        driveArea.mapReady.mainActivity.startDrive();
    }
}
