/*
 * End action used by RequestSuccessListener that sets the message card GONE after it shrinks,
 * reaching the activity through two listener references.
 */
package com.galroren.rebu;

import android.view.View;

class HideRequestCardRunnable implements Runnable {

    private final RequestSuccessListener successListener;

    HideRequestCardRunnable(RequestSuccessListener successListener) {
        this.successListener = successListener;
    }

    @Override
    public void run() {
        successListener.listener.owner.joinWithMsgCard.setVisibility(View.GONE);
    }
}
