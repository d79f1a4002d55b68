package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;

/**
 * Binds a chat message's sender name from a Firestore group document. Success goes through a
 * DefaultMemberNameBinder. If reading the result fails, a second fetch is made from Source.SERVER,
 * and its ServerFetchListener reuses this listener's adapter, holder and position.
 */
class CacheFetchListener implements OnCompleteListener<DocumentSnapshot> {

  final SocialChatAdapter adapter;
  final int position;
  final SocialChatAdapter.AudioViewHolder holder;
  final DocumentReference documentRef;

  CacheFetchListener(SocialChatAdapter adapter, int position,
                     SocialChatAdapter.AudioViewHolder holder,
                     DocumentReference documentRef) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
    this.documentRef = documentRef;
  }

  @Override
  public void onComplete(@NonNull Task<DocumentSnapshot> task) {
    try {
      // getResult throws RuntimeExecutionException when the task failed, which sends control to
      // the catch below.
      DocumentSnapshot result = task.getResult();
      MemberNameBinder binder = new DefaultMemberNameBinder(this);
      if (result != null) {
        binder.bindSnapshot(result);
      }
    } catch (RuntimeExecutionException re) {
      // Lookup failed; fetch from the server unless the message was loaded from cache
      if (position < adapter.messages.size()
          && !adapter.messages.get(position).isLoadFromCache()) {
        Task<DocumentSnapshot> serverTask = documentRef.get(Source.SERVER);
        serverTask.addOnCompleteListener(new ServerFetchListener(this));
      }
    }

  }

}
