/*
 * Glide listener for the alert member's picture that AlertSnapshotListener reloads once the member
 * is no longer on alert. On success it renders the drawable through renderIcon with argument 0 and
 * sets the result as the marker's icon. An IllegalArgumentException there is printed and the icon
 * stays as it was, as it does on a failed load. Both callbacks return false, so Glide goes on to
 * hand the result to the target, which is BlankDrawableTarget.
 */
package com.galroren.rebu;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.bumptech.glide.load.DataSource;

class MarkerIconLoadListener implements RequestListener<Drawable> {
    final AlertSnapshotListener alertListener;

    MarkerIconLoadListener(AlertSnapshotListener alertListener) {
        this.alertListener = alertListener;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {
            alertListener.marker.setIcon(BitmapDescriptorFactory.fromBitmap(alertListener.mapReady.mainActivity.renderIcon(alertListener.mapReady.mainActivity.getApplicationContext(), 0, resource)));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
