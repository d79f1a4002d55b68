/*
 * Handles the naming dialog's Cancel button. It removes the pending marker at its slot index and
 * nulls that slot, hides the keyboard through the name input's window token, then dismisses the
 * dialog.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class MarkerDeleteListener implements DialogInterface.OnClickListener {

    final MapClickListener clickListener2;

    final int index;
    final EditText input;

    MarkerDeleteListener(MapClickListener mapClickListener2, int index, EditText input) {
        this.clickListener2 = mapClickListener2;
        this.index = index;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The null check makes a repeated call harmless: it finds the slot already empty and only
        // hides the keyboard.
        if (clickListener2.mapReadyListener.mainActivity.markers[index] != null) {
            clickListener2.mapReadyListener.mainActivity.markers[index].remove();
            clickListener2.mapReadyListener.mainActivity.markers[index] = null;
        }
        // Hide keyboard
        InputMethodManager mgr = (InputMethodManager) clickListener2.mapReadyListener.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        // The dialog is dismissed only while the main screen is not finishing; otherwise it is
        // left as is.
        if (!clickListener2.mapReadyListener.mainActivity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
