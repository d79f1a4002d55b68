/* Stand-in for Firebase Storage's StorageReference (Firebase is not served): a file in the bucket's local folder. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class StorageReference {
    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String clean = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? clean : path + "/" + clean);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getBucket() {
        return storage.bucket;
    }

    public StorageReference getParent() {
        int i = path.lastIndexOf('/');
        return i < 0 ? null : new StorageReference(storage, path.substring(0, i));
    }

    File file() {
        return new File(storage.root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask(this, bytes.length);
        try {
            file().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file())) {
                out.write(bytes);
            }
            task.done(null);
        } catch (IOException e) {
            task.done(new StorageException(e));
        }
        return task;
    }

    public UploadTask putFile(Uri uri) {
        File source = new File(uri.getPath());
        UploadTask task = new UploadTask(this, source.length());
        try {
            file().getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source)) {
                Files.copy(in, file().toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            task.done(null);
        } catch (IOException e) {
            task.done(new StorageException(e));
        }
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask(file().length());
        if (!file().isFile()) {
            task.done(StorageException.notFound());
            return task;
        }
        try {
            Files.copy(file().toPath(), destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            task.done(null);
        } catch (IOException e) {
            task.done(new StorageException(e));
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        if (!file().isFile()) return Tasks.forException(StorageException.notFound());
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        if (!file().isFile()) return Tasks.forException(StorageException.notFound());
        file().delete();
        return Tasks.forResult(null);
    }
}
