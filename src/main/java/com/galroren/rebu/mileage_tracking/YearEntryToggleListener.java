/*
 * Keeps a year card's flags and report button in step with its resize. When a run starts, it
 * unlocks the frames and shows or hides the report button. When a run ends, it relocks the frames
 * and flips the direction for the next tap.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.View;
import android.view.animation.Animation;

class YearEntryToggleListener implements Animation.AnimationListener {
    final YearEntryClickListener listener;

    YearEntryToggleListener(YearEntryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        listener.animating[0] = false;
        if (listener.expanded[0]) {

            // When growing, the chart's bars are replayed upward over 500 ms.
            listener.chart.animateY(500);
            listener.reportCard.setAlpha(1.0f);
            listener.reportCard.setVisibility(View.VISIBLE);
            listener.reportCard.setClickable(true);
        } else {
            // When shrinking, the report button is hidden and stops taking taps right away.
            listener.reportCard.setAlpha(0.0f);
            listener.reportCard.setVisibility(View.INVISIBLE);
            listener.reportCard.setClickable(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This returns to idle, then flips expanded[0] so the next tap reverses.
        listener.animating[0] = true;

        if (listener.expanded[0]) {
            listener.expanded[0] = false;

        } else {
            listener.expanded[0] = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
