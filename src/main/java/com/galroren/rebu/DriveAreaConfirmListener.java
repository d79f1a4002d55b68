package com.galroren.rebu;

import android.content.DialogInterface;

import r6.e_2;

class DriveAreaConfirmListener implements DialogInterface.OnClickListener {
    final DriveAreaListener driveArea;
    final e_2 circle;

    DriveAreaConfirmListener(DriveAreaListener driveArea, e_2 circle) {
        this.driveArea = driveArea;
        this.circle = circle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!driveArea.mapReady.activity.isFinishing())
            dialog.dismiss();

        // Coordinates are stored as full-precision strings before startDrive runs. startDrive runs
        // even when the dismiss was skipped.
        driveArea.mapReady.activity.selectedLat = String.valueOf(circle.a().latitude);
        driveArea.mapReady.activity.selectedLon = String.valueOf(circle.a().longitude);

        driveArea.mapReady.activity.startDrive();
    }
}
