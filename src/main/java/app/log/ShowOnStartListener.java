/*
 * Makes the shine button visible as soon as its slide-up animation starts, so it is not shown
 * before it moves.
 */
package app.log;

import android.view.View;
import android.view.animation.Animation;

class ShowOnStartListener implements Animation.AnimationListener {
    final SlideInListener slideIn;

    ShowOnStartListener(SlideInListener slideIn) {
        this.slideIn = slideIn;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        slideIn.slideOut.runnable.listener.fragment.shineButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
