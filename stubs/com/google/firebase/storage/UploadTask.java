/* Stand-in for Firebase Storage's UploadTask (Firebase is not served): the copy into the local folder. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final TaskSnapshot snapshot;

    UploadTask(StorageReference ref, long bytes) {
        snapshot = new TaskSnapshot(ref, bytes);
    }

    void done(Exception e) {
        if (e == null) trySetResult(snapshot);
        else trySetException(e);
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        addOnSuccessListener((OnSuccessListener<TaskSnapshot>) listener::onProgress);
        return this;
    }

    public class TaskSnapshot {
        private final StorageReference ref;
        private final long bytes;

        TaskSnapshot(StorageReference ref, long bytes) {
            this.ref = ref;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return ref;
        }

        public long getBytesTransferred() {
            return isSuccessful() ? bytes : 0;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
