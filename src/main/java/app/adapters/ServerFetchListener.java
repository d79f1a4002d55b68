package app.adapters;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Handles the server retry. A failed task gives a null result and nothing is bound, otherwise
 * binding goes through ServerMemberNameBinder with the first listener's row state.
 */
class ServerFetchListener implements OnCompleteListener<DocumentSnapshot> {

  final CacheFetchListener cacheListener;

  ServerFetchListener(CacheFetchListener listener) {
    cacheListener = listener;
  }

  @Override
  public void onComplete(@NonNull Task<DocumentSnapshot> task) {
    DocumentSnapshot result = task.isSuccessful() ? task.getResult() : null;
    MemberNameBinder binder = new ServerMemberNameBinder(this);
    if (result != null) {
      binder.bindSnapshot(result);
    }

  }

}
