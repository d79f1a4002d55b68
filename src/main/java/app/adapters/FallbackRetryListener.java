/*
 * Completion callback for the server read that NameFallbackListener starts after its own read
 * fails. A successful snapshot is bound through a FallbackRetryBinder to the original message row.
 * A failed retry reaches the catch as a RuntimeExecutionException thrown by getResult, where it is
 * only printed, so no further retry happens.
 */
package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

class FallbackRetryListener implements OnCompleteListener<DocumentSnapshot> {

    final NameFallbackListener listener;

    FallbackRetryListener(NameFallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        try {
            DocumentSnapshot doc = task.getResult();
            NameFallbackBinder binder = new FallbackRetryBinder(this);
            if (doc != null) {
                binder.bindMemberName(doc);
            }
        } catch(RuntimeExecutionException e) {
            e.printStackTrace();
        }
    }
}
