/*
 * Completion callback for the server read that ColorLookupListener starts after its own read
 * fails. A successful snapshot is bound through a ColorRetryBinder to the original row. A failed
 * retry is dropped, and no further attempt is made.
 */
package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

class ColorRetryListener implements OnCompleteListener<DocumentSnapshot> {

    final ColorLookupListener listener;

    ColorRetryListener(ColorLookupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // getResult throws if this server read failed, so a failed read is not bound.
        if (!task.isSuccessful()) {
            return;
        }
        DocumentSnapshot doc = task.getResult();
        ColorNameBinder binder = new ColorRetryBinder(this);
        if (doc != null) {
            binder.bindMemberName(doc);
        }
    }
}
