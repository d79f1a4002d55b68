package com.galroren.rebu;

import android.view.View;
import android.view.animation.Animation;

/**
 * The paywall's entrance: its panel shows as it starts sliding in.
 */
class FadeListener implements Animation.AnimationListener {

    final SubscribeActivity activity;

    FadeListener(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.placesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
