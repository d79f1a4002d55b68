package com.galroren.rebu;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.Glide;

import java.io.File;

import app.data2.AppHelper;
import dk.nodes.filepicker.uriHelper.FilePickerUriHelper;

/**
 * Uploads the photo picked for the new profile to the photos bucket and shows it; the profile
 * then carries its address.
 */
class UploadTask extends AsyncTask<Void, Void, String> {

    final InsertProfileActivity activity;
    final Intent data;

    UploadTask(InsertProfileActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected String doInBackground(Void... params) {
        File picked = FilePickerUriHelper.getFile(activity, data);
        if (picked == null) {
            return null;
        }
        String small = AppHelper.getInstance().compressSmallImage(activity, picked.getPath(), picked.getName());
        if (small == null) {
            return null;
        }
        String bucket = new String(Base64.decode(MainActivity.sPhotoBuc(), Base64.URL_SAFE));
        String key = AppHelper.getInstance().randomHex(3) + "_" + picked.getName();
        AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(new String(Base64.decode(MainActivity.sAAK(), Base64.URL_SAFE)), AppHelper.getInstance().getServiceUrl()));
        try {
            new S3Uploader(activity, s3Client, bucket, key, new File(small)).upload();
        } catch (RuntimeException e) {
            return null;
        }
        return new String(Base64.decode(MainActivity.sS3PhotosPath(), Base64.URL_SAFE)) + key;
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null && !activity.isDestroyed()) {
            activity.photoUrl = url;
            Glide.with(activity).load(url).into(activity.profilePhoto);
        }
    }
}
