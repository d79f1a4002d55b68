/*
 * Success callback for the pending join request write: it disables both request buttons so no
 * second request can be sent, clears the panel flag, hides the keyboard, animates the message
 * panel out and tells the user the request awaits approval.
 */
package com.galroren.rebu;

import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import strings.StringDecoder;

class RequestSuccessListener implements OnSuccessListener<Void> {

    /**
     * Package-private so HideRequestCardRunnable can reach the activity through it.
     */
    final GroupLoadListener listener;

    RequestSuccessListener(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // Both buttons stay disabled after success; onSuccess in GroupLoadListener only enables
        // request-to-join again on a later load when no pending entry for the user is found.
        listener.owner.sendJoinRequest.setEnabled(false);
        listener.owner.requestJoinButton.setEnabled(false);
        //close input, show pending approval
        listener.owner.showingMsgPanel = false;

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager)
                listener.owner.getSystemService(StringDecoder.decode(-24302474309198L));
        // getSystemService can return null, so the keyboard is hidden only when a manager was
        // obtained.
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(
                    listener.owner.msgInput.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
            );
        }

        // Same 250 ms fade and 150 ms anticipate shrink as closeMsgPanel, with GONE set when each
        // animation ends.
        listener.owner.joinWithMsgLayout.animate().withLayer().alpha(0).setStartDelay(0).setDuration(250)
                .withEndAction(() -> hideMsgLayout())
                .start();

        listener.owner.joinWithMsgCard.animate().withLayer().scaleX(0).scaleY(0).setStartDelay(0)
                .setInterpolator(new AnticipateInterpolator()).setDuration(150)
                .withEndAction(new HideRequestCardRunnable(this))
                .start();

        Toast.makeText(listener.owner, MainActivity.styleText(MainActivity.textStyle, listener.owner.getString(R.string.ask_sent_wait)), Toast.LENGTH_LONG).show();
    }

    private void hideMsgLayout() {
        listener.owner.joinWithMsgLayout.setVisibility(View.GONE);
    }
}
