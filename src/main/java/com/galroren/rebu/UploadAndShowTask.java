/*
 * Runs the S3 upload in the background, then on the main thread either stores the new picture's
 * URL and key in the edit activity and loads it into the group image, or shows a failure toast. In
 * both cases it closes the progress dialog that PictureUploadTask opened.
 */
package com.galroren.rebu;

import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;

class UploadAndShowTask extends AsyncTask<Void,Void,String> {

    final S3Uploader uploader;
    final PictureUploadTask pictureTask;

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    boolean uploadFailed = false;

    UploadAndShowTask(PictureUploadTask pictureTask, S3Uploader uploader) {
        super();
        this.pictureTask = pictureTask;
        this.uploader = uploader;
    }

    @Override
    protected String doInBackground(Void... params) {
        try{
            uploader.upload();
        } catch(RuntimeException e) {
            uploadFailed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        if (!uploadFailed) {

            String s3GroupsPicturesPath = new String(Base64.decode(MainActivity.sS3GroupsPicturesPath(), Base64.URL_SAFE));
            // With prefix P and key K, picUrl becomes P+K; remotePicUrl gets the same value, which
            // onSaveClicked tests before writing the picture key.
            pictureTask.activity.picUrl = s3GroupsPicturesPath + pictureTask.activity.s3ObjectKey;
            pictureTask.activity.remotePicUrl = s3GroupsPicturesPath + pictureTask.activity.s3ObjectKey;

            // Holds only the key K, not the full URL; this is what Firestore receives on save.
            pictureTask.activity.pendingPicKey = pictureTask.activity.s3ObjectKey;
            pictureTask.activity.previousPicUrl = pictureTask.activity.picUrl;

            try {
                Glide.
                        with(pictureTask.activity).
                        load(pictureTask.activity.picUrl).
                        listener(new GlideLoadListener(this)).
                        into(pictureTask.activity.groupPicView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(pictureTask.activity,
                    MainActivity.styleText(MainActivity.textStyle, pictureTask.activity.getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG)
                    .show();
        }

        // Closed on both outcomes, as soon as the Glide load has been started rather than when it
        // finishes.
        pictureTask.progressDialog.cancel();

        super.onPostExecute(result);
    }
}
