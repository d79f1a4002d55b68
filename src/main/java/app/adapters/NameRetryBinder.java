/*
 * Binder for the server retry's snapshot. It takes the original NameLookupListener from the retry
 * listener, so it binds the same video row.
 */
package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

class NameRetryBinder extends NameBinder {

    final NameRetryListener retryListener;

    NameRetryBinder(NameRetryListener retryListener) {
        super(retryListener.listener);
        this.retryListener = retryListener;
    }

    @Override
    public void bindMemberName(DocumentSnapshot doc) {
        super.bindMemberName(doc);
    }
}
