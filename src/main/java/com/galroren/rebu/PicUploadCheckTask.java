/*
 * Runs the S3 upload on a worker thread and then, on the main thread, either records the resulting
 * picture URL on the activity and loads it into the group image view, or shows a failure toast. It
 * reaches the activity and the progress dialog through the GroupPicUploadTask that created it.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;

class PicUploadCheckTask extends AsyncTask<java.lang.Void, Void, String> {

    final S3Uploader s3Uploader;
    final GroupPicUploadTask uploadTask;
    /**
     * Set only in doInBackground when upload throws a RuntimeException, and read in onPostExecute
     * after the background step has finished.
     */
    boolean uploadFailed = false;

    PicUploadCheckTask(GroupPicUploadTask task, S3Uploader uploader) {
       this.uploadTask = task;
       this.s3Uploader = uploader;
    }

    @Override
    // android.os.AsyncTask
    protected java.lang.String doInBackground(java.lang.Void... params) {
        try {
            this.s3Uploader.upload();
            return null;
        } catch (RuntimeException e) {
            this.uploadFailed = true;
        }

        return null;
    }

    @Override
    // android.os.AsyncTask
    protected void onPostExecute(java.lang.String result) {
        if (!this.uploadFailed) {
            // Flag 8 is Base64.URL_SAFE. The decoded base path plus the S3 key gives the public
            // URL, which also becomes picUrl, while the key itself becomes picName for the
            // Firestore group record.
            String str = new String(Base64.decode(MainActivity.sS3GroupsPicturesPath(), 8));
            uploadTask.activity.uploadedPicUrl = str + uploadTask.activity.s3Key;
            uploadTask.activity.picName = uploadTask.activity.s3Key;
            uploadTask.activity.picUrl = uploadTask.activity.uploadedPicUrl;
            try {
                // Glide.with throws IllegalArgumentException for a destroyed activity; catching it
                // lets the dialog still be cancelled below.
                Glide.with(uploadTask.activity).load(uploadTask.activity.uploadedPicUrl).listener(new PicLoadListener(this)).into(uploadTask.activity.groupPicView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        } else {
            Activity activity = this.uploadTask.activity;
            Toast.makeText(activity, MainActivity.styleText(MainActivity.textStyle, activity.getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();
        }
        // Reached on both branches, so the dialog opened by the upload task closes here once the
        // upload has finished.
        uploadTask.progressDialog.cancel();
        super.onPostExecute(result);
    }
}
