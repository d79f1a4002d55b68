/*
 * Animation listener for SubscribeNewActivity that rearranges its views when an animation ends. If
 * cpfValidated is set, it logs, clears formValid and shows bottomText and pager. It always hides
 * bottomCard, addressProgress and addressBoletoFrame and shows infoLayout (0 is View.VISIBLE, 8 is
 * View.GONE). The start and repeat callbacks do nothing.
 */
package com.galroren.rebu;

import android.view.animation.Animation;

import strings.StringDecoder;

import app.log.DebugLog;

class VisibilityAnimationListener implements Animation.AnimationListener {

    final SubscribeNewActivity activity;

    VisibilityAnimationListener(SubscribeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.activity.cpfValidated) {
            DebugLog.log(StringDecoder.decode(-619516222058062L), StringDecoder.decode(-619554876763726L));
            this.activity.formValid = false;
            this.activity.bottomText.setVisibility(0);
            this.activity.pager.setVisibility(0);
        }
        this.activity.bottomCard.setVisibility(8);
        this.activity.addressProgress.setVisibility(8);
        this.activity.infoLayout.setVisibility(0);
        this.activity.addressBoletoFrame.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
