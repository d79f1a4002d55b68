/*
 * Concrete binder that NameLookupListener creates for its own read's snapshot; it stores the same
 * listener as its parent and leaves all binding to NameBinder.
 */
package app.adapters;

import com.google.firebase.firestore.DocumentSnapshot;

class CachedNameBinder extends NameBinder {

    final NameLookupListener listener;

    CachedNameBinder(NameLookupListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public void bindMemberName(DocumentSnapshot doc) {
        super.bindMemberName(doc);
    }
}
