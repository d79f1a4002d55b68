/*
 * End action of closeMsgPanel's card animation that sets the message card GONE once it has shrunk.
 */
package com.galroren.rebu;

import android.view.View;

class HideMsgCardRunnable implements Runnable {

    private final GroupLoadListener listener;

    HideMsgCardRunnable(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.joinWithMsgCard.setVisibility(View.GONE);
    }
}
