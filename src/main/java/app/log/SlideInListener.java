/*
 * Reacts to the complete button's slide-down. When it starts, the shine button slides up and is
 * made visible by ShowOnStartListener. When it ends, the complete button is hidden, the shine
 * effect plays, and 350 ms later the shine button slides in with PopBackListener, which closes the
 * form.
 */
package app.log;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galroren.rebu.R;

import app.data2.AppHelper;

class SlideInListener implements Animation.AnimationListener {
    final SlideOutListener slideOut;

    SlideInListener(SlideOutListener slideOut) {
        this.slideOut = slideOut;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Animation slideUpTChest = AnimationUtils.loadAnimation(slideOut.runnable.listener.fragment.getContext(),
                R.anim.slide_up_tchest);
        slideUpTChest.setAnimationListener(new ShowOnStartListener(this));
        slideOut.runnable.listener.fragment.shineButton.startAnimation(slideUpTChest);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AddFuelFragment.getCompleteButton(slideOut.runnable.listener.fragment).setVisibility(View.INVISIBLE);
        slideOut.runnable.listener.fragment.shineButton.showAnim();
        slideOut.runnable.listener.fragment.shineButton.postOnAnimationDelayed(() -> startSlideIn(), 350);
    }

    private void startSlideIn() {
        // A detached fragment has no context to load the animation. In that case only the
        // analytics event is logged, and no back-stack pop happens.
        if (slideOut.runnable.listener.fragment.getContext() != null) {
            Animation slideInTChest = AnimationUtils.loadAnimation(slideOut.runnable.listener.fragment.getContext(),
                    R.anim.slide_in_up_tchest);
            slideInTChest.setAnimationListener(new PopBackListener(this));
            slideOut.runnable.listener.fragment.shineButton.startAnimation(slideInTChest);
        }
        else {
            AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", slideOut.runnable.listener.fragment.getContext());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
