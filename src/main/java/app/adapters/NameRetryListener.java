/*
 * Completion callback for the server read that NameLookupListener starts after its own read fails.
 * A successful snapshot is bound through a NameRetryBinder. A failed retry appears as a
 * RuntimeExecutionException from getResult and is only printed, so no further attempt is made.
 */
package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

class NameRetryListener implements OnCompleteListener<DocumentSnapshot> {

    final NameLookupListener listener;

    NameRetryListener(NameLookupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        try {
            DocumentSnapshot doc = task.getResult();
            NameBinder binder = new NameRetryBinder(this);
            if (doc != null) {
                binder.bindMemberName(doc);
            }
        } catch(RuntimeExecutionException e) {
            e.printStackTrace();
        }
    }
}
