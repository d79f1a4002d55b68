/*
 * Handles the tutorial target that AlertsHistoryActivity shows below Android Q. Like
 * TapTargetLoginListener, it dismisses the overlay, waits 300 ms, locks both fields and logs in
 * through loginFromTutorial, but with its own fixed constants, where the email again depends on
 * statusA.
 */
package com.galroren.rebu;

import android.os.Handler;

import com.getkeepsafe.taptargetview.TapTargetView;

import strings.StringDecoder;

class TapTargetLoginListenerAlt extends TapTargetView.Listener {

    /**
     * Holds the activity for as long as the tutorial view keeps this listener.
     */
    final AlertsHistoryActivity activity;

    TapTargetLoginListenerAlt(AlertsHistoryActivity act){
        super();
        activity = act;
    }

    @Override
    public void onTargetClick(TapTargetView target){
        target.dismiss(true);
        target.clearAnimation();
        new Handler().postDelayed(() -> {
            loginAfterTutorial();
        }, 300);
    }

    private void loginAfterTutorial(){
        activity.emailField.setEnabled(false);
        activity.pinField.setEnabled(false);
        AlertsHistoryActivity.loginFromTutorial(
                activity,
                StringDecoder.decode(MasterApplication.statusA.equals(StringDecoder.decode(-221458653064782L)) ?
                        -221471537966670L :
                        -221544552410702L),
                StringDecoder.decode(-221626156789326L));
    }

}
