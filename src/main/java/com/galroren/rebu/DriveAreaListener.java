package com.galroren.rebu;

import androidx.appcompat.app.AlertDialog;

import p6.c_2;

import r6.e_2;

class DriveAreaListener implements c_2.e_2 {
    final MapReadyListener mapReady;

    DriveAreaListener(MapReadyListener mapReady) {
        this.mapReady = mapReady;
    }

    /**
     * A circle tap asks for confirmation first. Yes starts the drive; No, back or a tap outside
     * closes the dialog without changing the selection.
     */
    @Override
    public void a(e_2 circle) {
        new AlertDialog.Builder(mapReady.activity).setTitle(MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.drive_to_this_area_)))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.YES)), new DriveAreaConfirmListener(this, circle))
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.NO)), new DialogDismissListener(this)).create().show();
    }
}
