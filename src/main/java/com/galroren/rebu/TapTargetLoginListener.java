/*
 * Handles a tap on the first-run tutorial target that AlertsHistoryActivity shows on Android Q and
 * later. It dismisses the overlay, waits 300 ms, locks the email and PIN fields, and logs in
 * through loginFromTutorial with fixed credentials whose email is chosen from statusA.
 */
package com.galroren.rebu;

import android.os.Handler;

import com.getkeepsafe.taptargetview.TapTargetView;

import strings.StringDecoder;

class TapTargetLoginListener extends TapTargetView.Listener {

    final AlertsHistoryActivity activity;

    TapTargetLoginListener(AlertsHistoryActivity act){
        super();
        activity = act;
    }

    @Override
    public void onTargetClick(TapTargetView target){
        target.dismiss(true);
        target.clearAnimation();
        // The Handler binds to the main looper, so the delayed login can touch the activity's
        // views.
        new Handler().postDelayed(() -> {
            loginAfterTutorial();
        }, 300);
    }

    private void loginAfterTutorial(){
        activity.emailField.setEnabled(false);
        activity.pinField.setEnabled(false);
        AlertsHistoryActivity.loginFromTutorial(
                activity,
                StringDecoder.decode(MasterApplication.statusA.equals(StringDecoder.decode(-347460108627534L)) ?
                        -347472993529422L :
                        -347546007973454L),
                StringDecoder.decode(-347627612352078L));
    }

}
