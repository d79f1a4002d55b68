/*
 * Loops the intro animation back to its start. When the fourth Lottie view finishes, it freezes,
 * then shrinks and fades out after a two-second delay. The activity's views are then reset so that
 * the first animation and the tag icon play again from frame zero. The activity is reached through
 * the chain of listeners that built this one: third, then second, then start listener.
 */
package com.galroren.rebu.sms;

import android.animation.Animator;
import android.view.View;

class FinalAnimationListener implements Animator.AnimatorListener
{
    final ThirdAnimationListener thirdListener;

    FinalAnimationListener(final ThirdAnimationListener thirdListener)
    {
        this.thirdListener = thirdListener;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    /**
     * Restores the loop's starting state. The fourth view is rewound and hidden, the first view is
     * rewound and shown, and the tag icon grows back to full size before the first animation
     * replays. That replay ends by firing StartAnimationListener again.
     */
    private void resetTagAnimation()
    {
        this.thirdListener.secondListener.startListener.activity.animation4.setFrame(0);
        this.thirdListener.secondListener.startListener.activity.animation4.setVisibility(View.GONE);
        this.thirdListener.secondListener.startListener.activity.animation1.setFrame(0);
        this.thirdListener.secondListener.startListener.activity.animation1.setVisibility(View.VISIBLE);
        this.thirdListener.secondListener.startListener.activity.tagIcon.setVisibility(View.VISIBLE);
        this.thirdListener.secondListener.startListener.activity.tagIcon.animate().alpha(1).scaleY(1).scaleX(1).setStartDelay(0).setDuration(350).start();
        this.thirdListener.secondListener.startListener.activity.animation1.playAnimation();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.thirdListener.secondListener.startListener.activity.animation4.pauseAnimation();
        // The end action runs only after the 2000 ms delay plus the 600 ms fade, so the reset
        // happens once the view can no longer be seen.
        this.thirdListener.secondListener.startListener.activity.animation4.animate().alpha(0).scaleX(0).scaleY(0).setStartDelay(2000).setDuration(600).withEndAction(()->{
            resetTagAnimation();
        }).start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
