/*
 * Third step of the intro loop. When the third Lottie view ends, it is paused, rewound and hidden.
 * The fourth view then pops in with an overshooting scale-up and plays at 0.6 times speed, with a
 * FinalAnimationListener attached. The SecondAnimationListener is kept so that this listener, and
 * the final one built from it, can reach the activity through startListener.
 */
package com.galroren.rebu.sms;

import android.animation.Animator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

class ThirdAnimationListener implements Animator.AnimatorListener
{
    final SecondAnimationListener secondListener;

    ThirdAnimationListener(final SecondAnimationListener secondListener)
    {
        this.secondListener = secondListener;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Rewinding to frame 0 while hidden leaves the view ready to play from the start when
        // SecondAnimationListener shows it on the next loop.
        this.secondListener.startListener.activity.animation3.pauseAnimation();
        this.secondListener.startListener.activity.animation3.setFrame(0);
        this.secondListener.startListener.activity.animation3.setVisibility(View.GONE);

        // The fourth view starts transparent and at zero scale so the 250 ms animator can grow it
        // in.
        this.secondListener.startListener.activity.animation4.setAlpha(0f);
        this.secondListener.startListener.activity.animation4.setScaleX(0);
        this.secondListener.startListener.activity.animation4.setScaleY(0);
        this.secondListener.startListener.activity.animation4.setVisibility(View.VISIBLE);
        // The OvershootInterpolator carries the scale briefly past 1 before it settles, giving a
        // pop-in effect.
        this.secondListener.startListener.activity.animation4.animate().alpha(1f).scaleY(1).scaleX(1).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setDuration(250).start();
        this.secondListener.startListener.activity.animation4.addAnimatorListener(new FinalAnimationListener(this));
        this.secondListener.startListener.activity.animation4.setSpeed(0.6f);
        this.secondListener.startListener.activity.animation4.playAnimation();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
