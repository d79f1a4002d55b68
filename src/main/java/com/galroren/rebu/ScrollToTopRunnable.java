/*
 * When run, jumps the activity's chat RecyclerView to position 0, skipping the call if that view
 * has not been set.
 */
package com.galroren.rebu;

class ScrollToTopRunnable implements Runnable {

    final SocialChatActivity chatActivity;

    ScrollToTopRunnable(SocialChatActivity activity) {
        chatActivity = activity;
    }

    @Override
    public void run() {
        if (chatActivity.chatRecyclerView != null) {
            chatActivity.chatRecyclerView.scrollToPosition(0);
        }
    }
}
