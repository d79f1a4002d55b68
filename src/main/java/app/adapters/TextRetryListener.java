/*
 * Completion callback for the server read that TextLookupListener starts after its own read fails.
 * A successful snapshot is bound through a TextRetryBinder to the original row. A failed retry is
 * dropped, and no further attempt follows.
 */
package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

class TextRetryListener implements OnCompleteListener<DocumentSnapshot> {

    final TextLookupListener listener;

    TextRetryListener(TextLookupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // getResult throws if this server read failed, so a failed read is skipped here.
        if (!task.isSuccessful()) {
            return;
        }
        DocumentSnapshot doc = task.getResult();
        TextBinder binder = new TextRetryBinder(this);
        if (doc != null) {
            binder.bindMemberName(doc);
        }
    }
}
