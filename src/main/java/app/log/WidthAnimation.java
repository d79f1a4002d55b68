/*
 * Animation that sets the complete button's layout width on each frame and requests a layout so
 * the change shows.
 */
package app.log;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class WidthAnimation extends Animation {
    final ResizeRunnable runnable;
    final Integer fromWidth;
    final Integer toWidth;

    WidthAnimation(ResizeRunnable runnable, Integer fromWidth, Integer toWidth) {
        this.runnable = runnable;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The width moves down from fromWidth by the absolute gap scaled by time. From 400 to 300,
        // halfway gives 400 − 0.5 × 100 = 350.
        Integer newWidth = Math.round(fromWidth - (interpolatedTime * Math.abs(toWidth - fromWidth)));
        AddFuelFragment.getCompleteButton(runnable.listener.fragment).getLayoutParams().width = newWidth;
        AddFuelFragment.getCompleteButton(runnable.listener.fragment).requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework this animation changes the view's bounds.
        return true;
    }
}
