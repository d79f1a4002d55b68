/*
 * Starts the prepared height animation on the entry view. EntryToggleListener posts it through
 * runOnUiThread, so the animation begins on the UI thread.
 */
package com.galroren.rebu;

import android.view.animation.Animation;

class StartToggleAnimationRunnable implements Runnable {
    final EntryToggleListener toggle;
    final Animation animation;

    StartToggleAnimationRunnable(EntryToggleListener toggle, Animation animation) {
        this.toggle = toggle;
        this.animation = animation;
    }

    @Override
    public void run() {
        toggle.entryView.startAnimation(animation);
    }
}
