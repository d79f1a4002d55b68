/*
 * Binder for the snapshot from a server retry. It takes the original ColorLookupListener from the
 * retry listener, so it binds the same row.
 */
package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

class ColorRetryBinder extends ColorNameBinder {

    final ColorRetryListener retryListener;

    ColorRetryBinder(ColorRetryListener retryListener) {
        super(retryListener.listener);
        this.retryListener = retryListener;
    }

    @Override
    public void bindMemberName(DocumentSnapshot doc) {
        super.bindMemberName(doc);
    }
}
