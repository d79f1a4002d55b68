/*
 * Tapping a map circle opens a cancelable yes/no dialog with texts styled through
 * MainActivity.styleText and textStyle. YES goes to DriveAreaConfirmListener, which is given the
 * tapped circle, and NO goes to DialogDismissListener.
 */
package com.galroren.rebu;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Circle;

class DriveAreaListener implements GoogleMap.OnCircleClickListener {
    final MapReadyListener mapReady;

    DriveAreaListener(MapReadyListener mapReady) {
        this.mapReady = mapReady;
    }

    @Override
    public void onCircleClick(Circle circle) {
        new AlertDialog.Builder(mapReady.mainActivity).setTitle(MainActivity.styleText(MainActivity.textStyle, mapReady.mainActivity.getString(R.string.drive_to_this_area_)))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mapReady.mainActivity.getString(R.string.YES)), new DriveAreaConfirmListener(this, circle))
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mapReady.mainActivity.getString(R.string.NO)), new DialogDismissListener(this)).create().show();
    }
}
