/*
 * Glide target that ignores both the loaded drawable and the placeholder; AlertSnapshotListener
 * uses it so a load runs only for its listener, MarkerIconLoadListener, to act on the result.
 */
package com.galroren.rebu;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

class BlankDrawableTarget extends CustomTarget<Drawable> {
    final AlertSnapshotListener alertListener;

    BlankDrawableTarget(AlertSnapshotListener alertListener) {
        this.alertListener = alertListener;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }
}
