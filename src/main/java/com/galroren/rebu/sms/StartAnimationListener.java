/*
 * First link of the activity's looping intro animation. When the first Lottie view ends, the tag
 * icon shrinks and fades over 350 ms. The second view then fades in and plays at 1.5 times speed,
 * with a SecondAnimationListener attached. The activity is kept here so every later listener in
 * the chain reaches the shared views through it.
 */
package com.galroren.rebu.sms;

import android.animation.Animator;
import android.view.View;

class StartAnimationListener implements Animator.AnimatorListener
{
    final SmsSetupActivity activity;

    StartAnimationListener(final SmsSetupActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Alpha is set to 0 before the view is shown, so the 250 ms fade-in starts from transparent
     * rather than flashing at full opacity.
     */
    private void startSecondAnimation()
    {
        this.activity.animation2.setAlpha(0f);
        this.activity.animation2.setVisibility(View.VISIBLE);
        this.activity.animation2.animate().alpha(1f).setStartDelay(0).setDuration(250).start();
        this.activity.animation2.addAnimatorListener(new SecondAnimationListener(this));
        this.activity.animation2.setSpeed(1.5f);
        this.activity.animation2.playAnimation();
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The second view starts only in the end action, after the icon has fully disappeared.
        this.activity.tagIcon.animate().withLayer().alpha(0).scaleX(0).scaleY(0).setStartDelay(0).setDuration(350).withEndAction(()->{
            startSecondAnimation();
        }).start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
