/* Stand-in for Firestore's SnapshotMetadata (Firebase is not served): writes are applied at once, so nothing is pending. */
package com.google.firebase.firestore;

public class SnapshotMetadata {
    SnapshotMetadata() {
    }

    public boolean hasPendingWrites() {
        return false;
    }

    public boolean isFromCache() {
        return false;
    }
}
