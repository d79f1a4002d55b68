/*
 * Binder for the server retry's snapshot. It takes the original TextLookupListener from the retry
 * listener, so it binds the same link row.
 */
package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

class TextRetryBinder extends TextBinder {

    final TextRetryListener retryListener;

    TextRetryBinder(TextRetryListener retryListener) {
        super(retryListener.listener);
        this.retryListener = retryListener;
    }

    @Override
    public void bindMemberName(DocumentSnapshot doc) {
        super.bindMemberName(doc);
    }
}
