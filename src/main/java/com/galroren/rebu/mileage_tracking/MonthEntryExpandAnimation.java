/*
 * Computes each frame's height for a month card, growing or shrinking by 188 dp depending on the
 * direction flag held by its MonthEntryClickListener.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class MonthEntryExpandAnimation extends Animation {
    final MonthEntryClickListener listener;
    final FrameLayout layout;

    MonthEntryExpandAnimation(MonthEntryClickListener listener,  FrameLayout layout) {
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Frames are ignored until MonthEntryToggleListener.onAnimationStart sets animating[0] to
        // false.
        if(listener.animating[0]) return;

        if (listener.expanded[0]) {
            // This grows the card from 92 dp to 280 dp. With density 2.0 at interpolatedTime 0.5:
            // 184 + round(376 * 0.5) = 372 px; at 1.0 it reaches 560 px.
            layout.getLayoutParams().height = Math.round(listener.activity.displayMetrics.density * 92) + Math.round(listener.activity.displayMetrics.density * 188 * interpolatedTime);

        } else {
            // This shrinks the card from 280 dp by the same 188 dp back to 92 dp.
            layout.getLayoutParams().height = Math.round(listener.activity.displayMetrics.density * 280) - Math.round(listener.activity.displayMetrics.density * 188 * interpolatedTime);

        }

        // Changing the params alone does not resize the view; requestLayout makes the parent
        // measure it again for this frame.
        layout.requestLayout();

    }
}
