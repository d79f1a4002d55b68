/*
 * Keeps a month card's flags and report controls in step with its resize animation. When a run
 * starts, it unlocks the frames and shows or hides the report card. When a run ends, it relocks
 * the frames and flips the direction for the next tap.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.View;
import android.view.animation.Animation;

class MonthEntryToggleListener implements Animation.AnimationListener {
    final MonthEntryClickListener listener;

    MonthEntryToggleListener(MonthEntryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // From this frame onward, MonthEntryExpandAnimation resizes the card.
        listener.animating[0] = false;
        if (listener.expanded[0]) {
            // When growing, this fills the classification bar from 0 to the card's percentage over
            // 600 ms, which outlasts the 250 ms resize.
            Animation progressAnimation = listener.activity.new ProgressBarAnimation(listener.classifiedBar, 0, listener.percentage);
            progressAnimation.setDuration(600);
            listener.classifiedBar.startAnimation(progressAnimation);
            listener.reportCard.setAlpha(1.0f);
            listener.reportCard.setVisibility(View.VISIBLE);
            listener.reportCard.setClickable(true);
        } else {
            // When shrinking, the report card is hidden and made unclickable at once, before the
            // height starts to drop.
            listener.reportCard.setAlpha(0.0f);
            listener.reportCard.setVisibility(View.INVISIBLE);
            listener.reportCard.setClickable(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This returns the flags to idle and then flips expanded[0], so the next tap runs the
        // opposite direction.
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
