/*
 * Animates a view's width from its width at construction to a target by rewriting its layout width
 * on each frame.
 */
package app.log;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideWidthAnimation extends Animation {

    private View target;
    private int startWidth;
    private int targetWidth;

    public SlideWidthAnimation(View target, int targetWidth) {
        this.target = target;
        this.targetWidth = targetWidth;
        // Read once here, so a view not yet laid out starts from 0.
        this.startWidth = target.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        // The cast truncates toward zero: from 100 to 201 at time 0.5, 101 * 0.5 = 50.5 becomes
        // 50, giving 150.
        int newWidth = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);

        target.getLayoutParams().width = newWidth;
        // Without requestLayout the new width would not be measured and drawn.
        target.requestLayout();

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {

        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {

        return true;
    }
}
