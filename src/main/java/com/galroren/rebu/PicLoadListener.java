/*
 * Glide listener for the freshly uploaded group picture. On a failed load it shows a connectivity
 * toast on the group screen, and on success it logs the picture URL. Both callbacks return false,
 * so Glide still applies the image or the error handling to the target itself.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.log.DebugLog;

import strings.StringDecoder;

class PicLoadListener implements RequestListener<Drawable> {
    final PicUploadCheckTask checkTask;

    PicLoadListener(PicUploadCheckTask checkTask) {
        this.checkTask = checkTask;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object obj, Target<Drawable> target, boolean z) {
        // Reaches the activity through the check task and the upload task that created it.
        Activity activity = this.checkTask.uploadTask.activity;
        Toast.makeText(activity, MainActivity.styleText(MainActivity.textStyle, activity.getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
        DebugLog.log(StringDecoder.decode(-713266768195150L), StringDecoder.decode(-713301127933518L) + this.checkTask.uploadTask.activity.uploadedPicUrl);
        return false;
    }

}
