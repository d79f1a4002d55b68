/*
 * Stand-in for Firebase Storage (Firebase is not served): each bucket is a local folder under the
 * running application's files folder, and its objects are files there.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    final String bucket;
    final File root;

    private FirebaseStorage(String bucket, File root) {
        this.bucket = bucket;
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return getInstance("default");
    }

    public static FirebaseStorage getInstance(String url) {
        String bucket = url.replaceFirst("^[a-z]+://", "").replaceAll("/+$", "");
        return new FirebaseStorage(bucket, new File(filesDir(), "firebase-storage/" + bucket.replaceAll("[^A-Za-z0-9._-]", "_")));
    }

    private static File filesDir() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return ((android.content.Context) app).getFilesDir();
        } catch (ReflectiveOperationException e) {
            // no application: the temporary folder
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    public StorageReference getReferenceFromUrl(String url) {
        String path = url.replaceFirst("^[a-z]+://[^/]+/?", "");
        return getReference().child(path);
    }
}
