package com.galroren.rebu;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import m0.c_2;

import n0.d_2;

/**
 * Target that draws nothing. The request using it updates the marker through
 * MarkerIconLoadListener, so both callbacks here stay empty.
 */
class BlankDrawableTarget extends c_2<Drawable> {
    final AlertSnapshotListener alertListener;

    BlankDrawableTarget(AlertSnapshotListener alertListener) {
        this.alertListener = alertListener;
    }

    @Override
    public void l(@NonNull Drawable resource, @Nullable d_2<? super Drawable> transition) {
    }

    @Override
    public void k(@Nullable Drawable placeholder) {

    }
}
