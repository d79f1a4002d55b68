/*
 * Negative-button handler for the drive-area dialog; it dismisses the dialog unless the activity
 * is finishing.
 */
package com.galroren.rebu;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final DriveAreaListener driveArea;

    DialogDismissListener(DriveAreaListener driveArea) {
        this.driveArea = driveArea;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!driveArea.mapReady.mainActivity.isFinishing())
            dialog.dismiss();
    }
}
