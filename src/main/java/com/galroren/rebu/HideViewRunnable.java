/*
 * Hides the activity's scroll-down button with GONE when run, so it no longer takes layout space.
 */
package com.galroren.rebu;

import android.view.View;

class HideViewRunnable implements Runnable {
    final SocialChatActivity chatActivity;

    HideViewRunnable(SocialChatActivity activity) {
        chatActivity = activity;
    }

    @Override
    public void run() {
        chatActivity.scrollDownButton.setVisibility(View.GONE);
    }
}
