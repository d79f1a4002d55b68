package com.galroren.rebu;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import l0.e_2;

import m0.h_2;

import r6.b_2;

import u.a_2;

class MarkerIconLoadListener implements e_2<Drawable> {
    final AlertSnapshotListener alertListener;

    MarkerIconLoadListener(AlertSnapshotListener alertListener) {
        this.alertListener = alertListener;
    }

    /**
     * Renders the loaded picture into the marker icon. An IllegalArgumentException is logged and
     * not rethrown. Both callbacks return false, so the target still gets the result.
     */
    @Override
    public boolean b(Drawable resource, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        try {
            alertListener.marker.h(b_2.a(alertListener.mapReady.activity.renderIcon(alertListener.mapReady.activity.getApplicationContext(), 0, resource)));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean a(@Nullable GlideException e, Object model, h_2<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
