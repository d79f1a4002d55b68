/*
 * Completion callback for a Firestore read of the group document behind a quote row's sender
 * label. A successful snapshot goes to a CachedTextColorBinder. A failed read starts one server
 * read, whose result a TextColorRetryListener binds using this object's adapter, position, holder
 * and reference.
 */
package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;

class TextColorLookupListener implements OnCompleteListener<DocumentSnapshot> {

    final SocialChatAdapter adapter;
    final int position;
    final DocumentReference reference;
    final SocialChatAdapter.QuoteViewHolder holder;

    TextColorLookupListener(SocialChatAdapter adapter, int position,
                                   SocialChatAdapter.QuoteViewHolder holder, DocumentReference reference) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.reference = reference;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        try {
            // getResult throws RuntimeExecutionException when the read failed, which moves control
            // to the retry branch; a null snapshot is skipped.
            DocumentSnapshot doc = task.getResult();
            TextColorBinder binder = new CachedTextColorBinder(this);
            if (doc != null) {
                binder.bindMemberName(doc);
            }
        } catch(RuntimeExecutionException e) {
            // The size check guards the get call, because the list may have shrunk meanwhile: with
            // 6 messages, position 6 gets no retry. A message flagged as loaded from cache is also
            // not retried.
            if (position < adapter.messages.size()
                    && !adapter.messages.get(position).isLoadFromCache()) {
                reference.get(Source.SERVER)
                        .addOnCompleteListener(
                                new TextColorRetryListener(this)
                        );
            }
        }
    }
}
