/*
 * Reports the outcome of loading the freshly uploaded group picture into the edit screen. A failed
 * load shows a long styled toast asking the user to check the connection, and a successful one
 * writes a debug log entry with the activity's picUrl.
 */
package com.galroren.rebu;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.log.DebugLog;

import strings.StringDecoder;

class GlideLoadListener implements RequestListener<Drawable> {

    /**
     * Reached through pictureTask to get the activity, which supplies both the toast context and
     * picUrl.
     */
    final UploadAndShowTask task;

    GlideLoadListener(UploadAndShowTask task){
        this.task = task;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

        Toast.makeText(task.pictureTask.activity,
                MainActivity.styleText(MainActivity.textStyle, task.pictureTask.activity.getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG)
                .show();

        // Returning false lets Glide go on to notify the target of the failure as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        DebugLog.log(StringDecoder.decode(-271679705656910L),StringDecoder.decode(-271714065395278L) + task.pictureTask.activity.picUrl);

        // Returning false lets Glide still put the drawable into the target view.
        return false;
    }
}
