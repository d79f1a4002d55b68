/*
 * Compresses a picked photo off the main thread, then builds an S3 client and an S3Uploader for it
 * and starts an UploadAndShowTask to send it. A modal progress dialog opened in onPreExecute stays
 * up across both tasks. It is closed here on compression failure, by some upload progress events,
 * or by UploadAndShowTask when the upload ends. The object key is written into the activity before
 * the upload starts so UploadAndShowTask can read it back.
 */
package com.galroren.rebu;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import app.data2.AppHelper;
import app.log.DebugLog;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;

import java.io.File;

import strings.StringDecoder;

class PictureUploadTask extends AsyncTask<Void, Void, Void> {

    final SocialEditGroupActivity activity;
    final Uri uri;

    /**
     * Built from the URI path, so the URI is expected to be a file URI; its name feeds compression
     * and ends the object key.
     */
    File file;
    ProgressDialog progressDialog;
    /**
     * Set on the background thread; null means compression failed.
     */
    String compressedPath;

    PictureUploadTask(SocialEditGroupActivity activity, Uri uri) {
        super();

        this.activity = activity;
        this.uri = uri;

        file = new File(uri.getPath());
    }

    /**
     * The listed event codes close the progress dialog, any other code is ignored, and code 0 also
     * logs the URI.
     */
    private void onProgress(Uri uri, ProgressEvent progressEvent, long uploadedBytes, int percent) {

        switch (progressEvent.getEventCode()) {

            case 0:
                DebugLog.log(StringDecoder.decode(-454752686648910L), StringDecoder.decode(-454787046387278L) + uri);
                progressDialog.cancel();
                break;
            case 4:
                progressDialog.cancel();
                break;
            case 8:
                progressDialog.cancel();
                break;
            case 16:
                progressDialog.cancel();
                break;
            case 32:
                progressDialog.cancel();
                break;
            case 2048:
                progressDialog.cancel();
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        compressedPath = AppHelper.getInstance().compressSmallImage(activity, uri.getPath(), file.getName());
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With no compressed file, no client or upload is created and only the dialog and a toast
        // remain to handle.
        if (compressedPath == null) {

            progressDialog.cancel();

            Toast.makeText(activity,
                    MainActivity.styleText(MainActivity.textStyle, activity.getString(R.string.failed_compress)), Toast.LENGTH_LONG)
                    .show();

        } else {

            String bucketAccessKey = new String(Base64.decode(MainActivity.sAAK(), Base64.URL_SAFE));
            String bucketSecretKey = AppHelper.getInstance().getServiceUrl();
            String bucketName = new String(Base64.decode(MainActivity.sGroupsPicturesBuc(), Base64.URL_SAFE));

            AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(bucketAccessKey, bucketSecretKey));

            // Stored on the activity before the upload, so UploadAndShowTask can build the picture
            // URL and the pending key from s3ObjectKey.
            activity.uploadedFileName = file.getName();
            // The key is the group id, then a decoded constant, then the file name, so pictures of
            // one group share the group id as prefix.
            activity.s3ObjectKey = activity.groupId + StringDecoder.decode(-454744096714318L) + file.getName();

            File compressedFile = new File(compressedPath);

            S3Uploader uploader = new S3Uploader(activity, s3Client, bucketName, activity.s3ObjectKey, compressedFile);

            try {
                // Progress events are routed to onProgress with this task's URI, so the dialog can
                // be closed from the uploader's callbacks.
                uploader.setProgressListener((progressEvent, uploadedBytes, percent) -> onProgress(uri, progressEvent, uploadedBytes, percent));

                new UploadAndShowTask(this, uploader).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onPreExecute() {

        DebugLog.log(StringDecoder.decode(-454615247695438L), StringDecoder.decode(-454649607433806L));

        // Indeterminate dialog, created here so it already exists when onPostExecute or a progress
        // callback cancels it.
        progressDialog = ProgressDialog.show(activity,
                StringDecoder.decode(-454739801747022L),
                MainActivity.styleText(MainActivity.textStyle, activity.getString(R.string.Sending_Wait)), true);
        super.onPreExecute();
    }
}
