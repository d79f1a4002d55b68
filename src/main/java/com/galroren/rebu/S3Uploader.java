package com.galroren.rebu;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;

import java.io.File;

/**
 * Uploads one file to an S3 bucket under a key, reporting progress to an optional listener.
 * upload() blocks, so callers run it off the main thread; a failure is thrown as RuntimeException.
 */
public class S3Uploader {

    /** Progress of one upload: the event, the bytes sent so far and the percentage. */
    public interface ProgressListener {
        void onProgress(ProgressEvent progressEvent, long bytesSent, int percent);
    }

    final Context context;
    final AmazonS3Client s3Client;
    final String bucketName;
    final String key;
    final File file;
    ProgressListener progressListener;

    public S3Uploader(Context context, AmazonS3Client s3Client, String bucketName, String key, File file) {
        this.context = context;
        this.s3Client = s3Client;
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void upload() {
        s3Client.putObject(bucketName, key, file);
        if (progressListener != null) {
            progressListener.onProgress(new ProgressEvent(file.length(), ProgressEvent.COMPLETED_EVENT_CODE), file.length(), 100);
        }
    }
}
