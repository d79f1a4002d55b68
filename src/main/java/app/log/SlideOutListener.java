/*
 * When the button's width animation ends, slides the complete button down and passes the next step
 * to SlideInListener.
 */
package app.log;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galroren.rebu.R;

class SlideOutListener implements Animation.AnimationListener {
    final ResizeRunnable runnable;

    SlideOutListener(ResizeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation anim2) {
    }

    @Override
    public void onAnimationEnd(Animation anim2) {
        Animation slideDown = AnimationUtils.loadAnimation(runnable.listener.fragment.getContext(),
                R.anim.slide_out_down_interpolator);
        slideDown.setAnimationListener(new SlideInListener(this));
        AddFuelFragment.getCompleteButton(runnable.listener.fragment).startAnimation(slideDown);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
