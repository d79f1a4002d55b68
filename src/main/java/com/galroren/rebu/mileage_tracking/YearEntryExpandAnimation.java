/*
 * Changes a year card's height on each frame, using the direction flag held by its
 * YearEntryClickListener.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class YearEntryExpandAnimation extends Animation {
    final YearEntryClickListener listener;
    final FrameLayout layout;

    YearEntryExpandAnimation(YearEntryClickListener listener, FrameLayout layout) {
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // No resizing happens until YearEntryToggleListener.onAnimationStart clears animating[0].
        if(listener.animating[0]) return;

        if (listener.expanded[0]) {
            // This grows the card from 92 dp to 492 dp. With density 2.0 at interpolatedTime 0.25:
            // 184 + round(800 * 0.25) = 384 px.
            layout.getLayoutParams().height = Math.round(listener.activity.displayMetrics.density * 92) + Math.round(listener.activity.displayMetrics.density * 400 * interpolatedTime);

        } else {
            // This shrinks the card by 400 dp, from 492 dp back to 92 dp.
            layout.getLayoutParams().height  = Math.round(listener.activity.displayMetrics.density * 492) - Math.round(listener.activity.displayMetrics.density * 400 * interpolatedTime);

        }

        // Without this, the new height would not take effect on this frame.
        layout.requestLayout();

    }
}
