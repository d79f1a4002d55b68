/* Stand-in for Firebase Storage's FileDownloadTask (Firebase is not served): the copy out of the local folder. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    private final TaskSnapshot snapshot;

    FileDownloadTask(long bytes) {
        snapshot = new TaskSnapshot(bytes);
    }

    void done(Exception e) {
        if (e == null) trySetResult(snapshot);
        else trySetException(e);
    }

    public class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return isSuccessful() ? bytes : 0;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
