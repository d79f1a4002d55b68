/*
 * Listens for the end of a panel animation. It hides the given frame, moves the left and right
 * panels off-screen and makes them invisible, then after 64 ms hands itself to
 * PanelRevealRunnable. That runnable slides the panels back in and reads the flags stored here to
 * choose one follow-up action.
 */
package com.galroren.rebu;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

class PanelAnimationListener implements Animator.AnimatorListener {

    final MainActivity activity;
    final FrameLayout frame;
    /**
     * Flags are only stored here; PanelRevealRunnable reads them through this listener when it
     * runs.
     */
    final boolean hidePanel;
    final boolean reloadMembers;
    final boolean analyzeSurge;
    final boolean checkOtp;

    PanelAnimationListener(MainActivity activity, FrameLayout frame, boolean hidePanel,
                           boolean reloadMembers, boolean analyzeSurge, boolean checkOtp) {
        this.activity = activity;
        this.frame = frame;
        this.hidePanel = hidePanel;
        this.reloadMembers = reloadMembers;
        this.analyzeSurge = analyzeSurge;
        this.checkOtp = checkOtp;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (frame != null) {
            frame.setVisibility(View.GONE);
        }
        activity.leftPanel.setVisibility(View.INVISIBLE);
        // The offsets -311 and 280 are the start points of the reveal in PanelRevealRunnable,
        // which animates each panel back to 0.
        activity.leftPanel.setTranslationX(-311.0F);

        activity.rightPanel.setVisibility(View.INVISIBLE);
        activity.rightPanel.setTranslationX(280.0F);

        // new Handler() binds to the looper of the thread delivering this callback, so the reveal
        // runs on that same thread after the delay.
        new Handler().postDelayed(new PanelRevealRunnable(this), 64);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

}
