package com.galroren.rebu;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import l0.e_2;

import m0.h_2;

import u.a_2;

import app.log.DebugLog;

/**
 * Hides the member picture spinner whether the load fails or succeeds. Both paths post to the view
 * instead of changing it inside the callback.
 */
class MemberPicLoadListener implements e_2<Drawable> {
    final AlertSnapshotListener alertListener;

    MemberPicLoadListener(AlertSnapshotListener alertListener) {
        this.alertListener = alertListener;
    }

    @Override
    public boolean a(@Nullable GlideException e, Object model, h_2<Drawable> target, boolean isFirstResource) {
        DebugLog.log("FIRESTORE58", "hiding pbAlertMemberPic1");
        ProgressBar pb = alertListener.mapReady.activity.memberPicProgress;

        // The null check keeps a missing progress bar from breaking the load callback.
        if (pb != null) {

            pb.post(new HideMemberPicRunnable(this));
        }
        // Returning false leaves Glide's normal handling of the target unchanged.
        return false;
    }

    @Override
    public boolean b(Drawable resource, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        DebugLog.log("FIRESTORE58", "hiding pbAlertMemberPic1");
        ProgressBar pb = alertListener.mapReady.activity.memberPicProgress;
        if (pb != null)
            pb.post(new HideMemberPicDelayedRunnable(this));
        return false;
    }
}
