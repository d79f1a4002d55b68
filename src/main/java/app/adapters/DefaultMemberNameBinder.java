package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Binder for the first lookup. It keeps its listener and defers all binding to MemberNameBinder.
 */
class DefaultMemberNameBinder extends MemberNameBinder {

  final CacheFetchListener cacheListener;

  DefaultMemberNameBinder(CacheFetchListener listener) {
    super(listener);
    cacheListener = listener;
  }

  @Override
  public void bindSnapshot(DocumentSnapshot result) {
    super.bindSnapshot(result);
  }

}
