package com.galroren.rebu;

import android.content.DialogInterface;

/**
 * Dismiss of the selected-area dialog: closes it, unless the activity is finishing.
 */
class DismissListener implements DialogInterface.OnClickListener {
    final MapReadyListener mapReadyListener;

    DismissListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!mapReadyListener.mainActivity.isFinishing()) dialog.dismiss();
    }
}
