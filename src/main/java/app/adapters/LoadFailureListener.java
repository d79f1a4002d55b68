/*
 * Failure callback that holds the adapter and discards any exception it receives, so a failed task
 * changes nothing here.
 */
package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class LoadFailureListener implements OnFailureListener {

    final SocialChatAdapter adapter;

    LoadFailureListener(SocialChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFailure(@NonNull Exception e) {}
}
