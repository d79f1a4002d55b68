/*
 * Scrolls the activity's chat list to its first position when run, and does nothing while the list
 * view is null.
 */
package com.galroren.rebu;

class ScrollToTopCallback implements Runnable {
    final SocialChatActivity chatActivity;

    ScrollToTopCallback(SocialChatActivity activity) {
        chatActivity = activity;
    }

    @Override
    public void run() {
        if (chatActivity.chatRecyclerView != null) {
            chatActivity.chatRecyclerView.scrollToPosition(0);
        }
    }
}
