/*
 * Second step of the looping intro animation. When the second Lottie view finishes, the first view
 * and the tag icon are hidden, and the second view shrinks away and is reset. The third view then
 * fades and scales in before playing frames 0 to 119. The StartAnimationListener that created this
 * object is kept so later steps can reach the activity through it. This listener is handed to a
 * new ThirdAnimationListener, which drives the next step.
 */
package com.galroren.rebu.sms;

import android.animation.Animator;
import android.view.View;

class SecondAnimationListener implements Animator.AnimatorListener
{
    final StartAnimationListener startListener;

    SecondAnimationListener(final StartAnimationListener startListener)
    {
        this.startListener = startListener;
    }

    /**
     * Runs after the shrink-out, so the view is reset to frame 0 and scale 1 while hidden, ready
     * to be faded in again. Restoring the scale matters because startSecondAnimation animates only
     * alpha, never scale.
     */
    private void finishSecondAnimation()
    {
        this.startListener.activity.animation2.pauseAnimation();
        this.startListener.activity.animation2.setFrame(0);
        this.startListener.activity.animation2.setVisibility(View.GONE);
        this.startListener.activity.animation2.setScaleX(1);
        this.startListener.activity.animation2.setScaleY(1);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        this.startListener.activity.animation1.setVisibility(View.GONE);
        this.startListener.activity.tagIcon.setVisibility(View.GONE);

        this.startListener.activity.animation2.animate().setStartDelay(0).setDuration(300).alpha(0f).scaleY(0).scaleX(0).withEndAction(()->{
            finishSecondAnimation();
        }).start();

        // The third view starts transparent and at zero scale so that the 250 ms animator grows it
        // in from nothing.
        this.startListener.activity.animation3.setAlpha(0f);
        this.startListener.activity.animation3.setScaleX(0);
        this.startListener.activity.animation3.setScaleY(0);
        this.startListener.activity.animation3.setVisibility(View.VISIBLE);
        this.startListener.activity.animation3.animate().alpha(1f).scaleY(1).scaleX(1).setStartDelay(0).setDuration(250).start();
        this.startListener.activity.animation3.addAnimatorListener(new ThirdAnimationListener(this));
        // Playback is limited to frames 0 through 119, so ThirdAnimationListener's onAnimationEnd
        // fires at frame 119 rather than at the clip's last frame.
        this.startListener.activity.animation3.setMinAndMaxFrame(0,119);
        this.startListener.activity.animation3.playAnimation();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
