package com.galroren.rebu;

import android.content.DialogInterface;

/**
 * No of the drive-to-area dialog: closes it, unless the activity is finishing.
 */
class CancelDriveListener implements DialogInterface.OnClickListener {
    final MapReadyListener mapReadyListener;

    CancelDriveListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!mapReadyListener.mainActivity.isFinishing()) dialog.dismiss();
    }
}
