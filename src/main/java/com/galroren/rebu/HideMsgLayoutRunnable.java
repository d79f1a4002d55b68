/*
 * End action of closeMsgPanel's backdrop fade that sets the message layout GONE once it is
 * transparent.
 */
package com.galroren.rebu;

import android.view.View;

class HideMsgLayoutRunnable implements Runnable {

    private final GroupLoadListener listener;

    HideMsgLayoutRunnable(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.joinWithMsgLayout.setVisibility(View.GONE);
    }
}
