package com.galroren.rebu;

import android.content.DialogInterface;

/**
 * No of the selected-area dialog: closes it, unless the activity is finishing.
 */
class CancelAreaListener implements DialogInterface.OnClickListener {
    final MapReadyListener mapReadyListener;

    CancelAreaListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!mapReadyListener.mainActivity.isFinishing()) dialog.dismiss();
    }
}
