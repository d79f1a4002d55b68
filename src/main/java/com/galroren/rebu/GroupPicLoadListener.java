/*
 * Glide listener for the group picture that hides the small loading bar whether the image loads or
 * fails.
 */
package com.galroren.rebu;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

class GroupPicLoadListener implements RequestListener<Drawable> {

    private final GroupLoadListener listener;

    GroupPicLoadListener(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        listener.owner.picLoadingBar.setVisibility(View.GONE);
        // Returning false lets Glide carry on with its normal handling, putting the error drawable
        // into the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        listener.owner.picLoadingBar.setVisibility(View.GONE);
        // Returning false lets Glide set the loaded image into the target as usual.
        return false;
    }
}
