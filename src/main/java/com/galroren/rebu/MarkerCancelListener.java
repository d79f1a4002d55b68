/*
 * Cleans up when the naming dialog is cancelled without a button, for example by back press or a
 * tap outside it. The pending marker in the shared slot is removed from the map and its slot
 * nulled so the next drop can reuse it, then the keyboard opened for the name input is hidden.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class MarkerCancelListener implements DialogInterface.OnCancelListener {

    final MapClickListener clickListener2;
    final int index;
    final EditText input;

    MarkerCancelListener(MapClickListener mapClickListener2, int index, EditText input) {
        this.clickListener2 = mapClickListener2;
        this.index = index;
        this.input = input;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (clickListener2.mapReadyListener.mainActivity.markers[index] != null) {
            clickListener2.mapReadyListener.mainActivity.markers[index].remove();
            clickListener2.mapReadyListener.mainActivity.markers[index] = null;
        }
        // Hide keyboard
        InputMethodManager mgr = (InputMethodManager) clickListener2.mapReadyListener.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
