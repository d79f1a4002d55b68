/*
 * Runs when the start animation begins: the progress bar fades in over 150 ms and then
 * ReportResultRunnable runs, while the navigate layout spins away. The end and repeat callbacks do
 * nothing.
 */
package com.galroren.rebu;

import android.view.View;
import android.view.animation.Animation;

class StartAnimationListener implements Animation.AnimationListener {
    final MeterActivity activity;

    StartAnimationListener(MeterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        MeterActivity.progressBar.setAlpha(0f);
        MeterActivity.progressBar.setVisibility(View.VISIBLE);
        MeterActivity.progressBar.animate().withLayer().alpha(1f).setDuration(150)
                .withEndAction(new ReportResultRunnable(this))
                .start();
        // Spins to 240 degrees and shrinks to 0 over 220 ms, then ResetIconRunnable restores it,
        // hidden.
        activity.navigateLayout.animate().setDuration(220).rotation(240f).scaleX(0f).scaleY(0f)
                .withEndAction(new ResetIconRunnable(this)).start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
