/*
 * Turns a Firestore query snapshot into chat messages and swaps them into the activity's adapter.
 * The background step records the snapshot on the activity. It caps the count at messageLimit,
 * which is raised to at least 50, and converts that many documents in order. The UI-thread step
 * replaces the adapter contents only if conversion finished, then scrolls the list to position 0
 * in every case.
 */
package com.galroren.rebu;

import android.os.AsyncTask;

import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import app.data.ChatMessage;

/**
 * Reads messages from a snapshot off the UI thread, then fills the chat adapter, refreshes the list
 * and scrolls it on the UI thread.
 */
class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
    final SocialChatActivity chatActivity;
    final QuerySnapshot snapshot;
    /**
     * Set only after every document up to the limit has converted, so a failed read never clears
     * the adapter in onPostExecute.
     */
    boolean loaded = false;
    final List<ChatMessage> messages = new ArrayList<>();

    LoadMessagesTask(SocialChatActivity chatActivity, QuerySnapshot snapshot) {
        this.chatActivity = chatActivity;
        this.snapshot = snapshot;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Stored even when the adapter is null, so the activity keeps the newest snapshot.
            chatActivity.latestSnapshot = snapshot;
            if (chatActivity.chatAdapter != null) {
                messages.clear();

                // Example: messageLimit 30 is raised to 50 and limit is 50, while messageLimit 80
                // gives a limit of 80. A snapshot of 12 documents then cuts either limit to 12.
                int limit = 50; // default to 50
                if (chatActivity.messageLimit >= 50) {
                    limit = chatActivity.messageLimit;
                } else {
                    chatActivity.messageLimit = 50;
                }

                if (snapshot.size() <= limit) {
                    limit = snapshot.size();
                }

                // The first limit documents are collected in snapshot order; onPostExecute
                // replaces the adapter contents with them.
                for (int i = 0; i < limit; i++) {
                    ChatMessage message = snapshot.getDocuments().get(i).toObject(ChatMessage.class);
                    messages.add(message);
                }

                loaded = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        try {
            if (chatActivity.chatAdapter != null && loaded) {
                chatActivity.chatAdapter.clearMessages();
                for (ChatMessage message : messages) {
                    chatActivity.chatAdapter.addMessage(message);
                }
                chatActivity.chatAdapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The flag and the scroll happen even when nothing was loaded.
        chatActivity.needsScrollToTop = true;
        if (chatActivity.chatRecyclerView != null) {
            chatActivity.chatRecyclerView.scrollToPosition(0);
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
