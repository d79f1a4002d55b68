/*
 * Hides the navigate layout and puts its rotation back to 0 and its scale back to 1, undoing
 * StartAnimationListener's spin-and-shrink animation.
 */
package com.galroren.rebu;

import android.view.View;

class ResetIconRunnable implements Runnable {
    final StartAnimationListener listener;

    ResetIconRunnable(StartAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.navigateLayout.setVisibility(View.INVISIBLE);
        listener.activity.navigateLayout.setRotation(0f);
        listener.activity.navigateLayout.setScaleX(1f);
        listener.activity.navigateLayout.setScaleY(1f);
    }
}
