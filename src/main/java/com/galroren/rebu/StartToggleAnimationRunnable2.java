/*
 * Starts the height animation on the entry view. EntryToggleListener2 hands it to runOnUiThread,
 * so the call to startAnimation happens on the UI thread.
 */
package com.galroren.rebu;

import android.view.animation.Animation;

class StartToggleAnimationRunnable2 implements Runnable {
    final EntryToggleListener2 toggle;
    final Animation animation;

    StartToggleAnimationRunnable2(EntryToggleListener2 toggle, Animation animation) {
        this.toggle = toggle;
        this.animation = animation;
    }

    @Override
    public void run() {
        toggle.entryView.startAnimation(animation);
    }
}
