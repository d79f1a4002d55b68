/* Stand-in for Firebase Storage's OnProgressListener (Firebase is not served). */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
