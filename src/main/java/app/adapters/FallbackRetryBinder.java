/*
 * Binder for the snapshot from a server retry. It takes the original NameFallbackListener from the
 * retry listener, so it binds the same row.
 */
package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

class FallbackRetryBinder extends NameFallbackBinder {

    final FallbackRetryListener retryListener;

    FallbackRetryBinder(FallbackRetryListener retryListener) {
        super(retryListener.listener);
        this.retryListener = retryListener;
    }

    @Override
    public void bindMemberName(DocumentSnapshot doc) {
        super.bindMemberName(doc);
    }
}
