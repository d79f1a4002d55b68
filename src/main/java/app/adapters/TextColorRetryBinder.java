/*
 * Binder for the server retry's snapshot. It takes the original TextColorLookupListener from the
 * retry listener, so it binds the same row.
 */
package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

class TextColorRetryBinder extends TextColorBinder {

    final TextColorRetryListener retryListener;

    TextColorRetryBinder(TextColorRetryListener retryListener) {
        super(retryListener.listener);
        this.retryListener = retryListener;
    }

    @Override
    public void bindMemberName(DocumentSnapshot doc) {
        super.bindMemberName(doc);
    }
}
