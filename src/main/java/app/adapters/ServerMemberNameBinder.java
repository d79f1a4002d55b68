package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Binder for the server retry. It passes the first listener's state to MemberNameBinder and adds
 * no behavior of its own.
 */
class ServerMemberNameBinder extends MemberNameBinder {

  final ServerFetchListener serverListener;

  ServerMemberNameBinder(ServerFetchListener listener) {
    super(listener.cacheListener);
    serverListener = listener;
  }

  @Override
  public void bindSnapshot(DocumentSnapshot result) {
    super.bindSnapshot(result);
  }

}
