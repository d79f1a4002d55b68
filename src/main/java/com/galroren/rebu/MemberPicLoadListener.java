/*
 * Glide listener for the member picture in the alert panel. Whether the load succeeds or fails, it
 * posts a runnable that hides memberPicProgress, but only if that bar exists; posting makes the
 * hide run on the bar's UI thread. Both callbacks return false, so Glide still delivers the image
 * or error to the image view.
 */
package com.galroren.rebu;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import app.log.DebugLog;

class MemberPicLoadListener implements RequestListener<Drawable> {
    final AlertSnapshotListener alertListener;

    MemberPicLoadListener(AlertSnapshotListener alertListener) {
        this.alertListener = alertListener;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        DebugLog.log("FIRESTORE58", "hiding pbAlertMemberPic1");
        ProgressBar pb = alertListener.mapReady.mainActivity.memberPicProgress;

        if (pb != null) {

            pb.post(new HideMemberPicRunnable(this));
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        DebugLog.log("FIRESTORE58", "hiding pbAlertMemberPic1");
        ProgressBar pb = alertListener.mapReady.mainActivity.memberPicProgress;
        if (pb != null)
            pb.post(new HideMemberPicDelayedRunnable(this));
        return false;
    }
}
