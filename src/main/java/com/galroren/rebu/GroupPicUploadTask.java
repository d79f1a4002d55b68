/*
 * Compresses a picked image off the main thread and then starts the S3 upload of the compressed
 * copy for the group-creation screen. onPreExecute shows a blocking progress dialog and
 * doInBackground stores the compressed path. onPostExecute then either reports a compression
 * failure or builds the S3 client, records the file name and object key on the activity, and hands
 * an S3Uploader to a PicUploadCheckTask. The dialog is shared with that check task and with the
 * upload progress listener, and any of them can cancel it when the flow ends.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ProgressEvent;

import java.io.File;

import app.data2.AppHelper;

import strings.StringDecoder;

import app.log.DebugLog;

class GroupPicUploadTask extends AsyncTask<Void, Void, Void> {

final SocialAddGroupActivity activity;
    final Uri uri;
    File file;
    ProgressDialog progressDialog;
    /**
     * Null after doInBackground means compression failed; onPostExecute checks this before any
     * upload is attempted.
     */
    String compressedPath;

    GroupPicUploadTask(SocialAddGroupActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
        // The name of this originally picked file, not the compressed copy, later becomes part of
        // the S3 key.
        this.file = new File(uri.getPath());
    }

    /**
     * Called through the uploader's progress listener. Each of the six listed event codes closes
     * the progress dialog, and only code 0 also logs the URI; any other code leaves the dialog
     * showing. The last two parameters are not used.
     */
    private void onUploadProgress(Uri uri, ProgressEvent progressEvent, long j, int i) {
        switch (progressEvent.getEventCode()) {
            case 0:
                DebugLog.log(StringDecoder.decode(-575260879040078L), StringDecoder.decode(-575295238778446L) + uri);
                this.progressDialog.cancel();
                return;
            case 4:
                this.progressDialog.cancel();
                return;
            case 8:
                this.progressDialog.cancel();
                return;
            case 16:
                this.progressDialog.cancel();
                return;
            case 32:
                this.progressDialog.cancel();
                return;
            case 2048:
                this.progressDialog.cancel();
                return;
            default:
                return;
        }
    }

    @Override // android.os.AsyncTask
    protected Void doInBackground(Void[] voidArr) {
        // Runs on the worker thread, so the result reaches onPostExecute through the field rather
        // than through the Void return value.
        this.compressedPath = AppHelper.getInstance().compressSmallImage(this.activity, uri.getPath(), file.getName());
        return null;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Void result) {
        // A failed compression ends the flow here: the user sees a toast and the dialog closes
        // without any upload.
        if (this.compressedPath == null) {
            Activity activity = this.activity;
            Toast.makeText(activity, MainActivity.styleText(MainActivity.textStyle, activity.getString(R.string.failed_compress)), Toast.LENGTH_LONG).show();
            this.progressDialog.cancel();
            return;
        } else {
            PicUploadCheckTask checkTask;
S3Uploader uploader;
            // The credential parts and the bucket name come from MainActivity and AppHelper, and
            // the Base64 values are decoded in URL-safe mode.
            String key = new String(Base64.decode(MainActivity.sAAK(), Base64.URL_SAFE));
            String accessKey = AppHelper.getInstance().getServiceUrl();
            String bucket = new String(Base64.decode(MainActivity.sGroupsPicturesBuc(), Base64.URL_SAFE));
            AmazonS3Client amazonS3Client = new AmazonS3Client(new BasicAWSCredentials(key, accessKey));
            activity.fileName = file.getName();
            // The key is the group id, a fixed string and the original file name.
            // PicUploadCheckTask later appends this key to the public base path to form the
            // picture URL.
            activity.s3Key = activity.groupId + StringDecoder.decode(-575252289105486L) + file.getName();
            // This local shadows the field, so the uploaded bytes come from the compressed copy
            // while the key above keeps the original name.
            File file = new File(this.compressedPath);
            uploader = new S3Uploader(this.activity, amazonS3Client, bucket, activity.s3Key, file);
            try {
                uploader.setProgressListener((progressEvent, j, i) -> onUploadProgress(uri, progressEvent, j, i));
            // The upload itself runs in PicUploadCheckTask. This task finishes here while the
            // dialog stays open for the check task to close.
            checkTask = new PicUploadCheckTask(this, uploader);
            checkTask.execute(new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onPostExecute(result);
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        DebugLog.log(StringDecoder.decode(-575123440086606L), StringDecoder.decode(-575157799824974L));
        // The indeterminate dialog must exist before onPostExecute, the progress listener or the
        // check task calls cancel on it.
        this.progressDialog = ProgressDialog.show(this.activity, StringDecoder.decode(-575247994138190L), MainActivity.styleText(MainActivity.textStyle, this.activity.getString(R.string.Sending_Wait)), true);
        super.onPreExecute();
    }

}
