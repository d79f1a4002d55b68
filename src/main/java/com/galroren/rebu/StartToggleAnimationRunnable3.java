/*
 * Starts the prepared height animation on the entry view. EntryToggleListener3 posts this through
 * runOnUiThread, so startAnimation is called on the UI thread.
 */
package com.galroren.rebu;

import android.view.animation.Animation;

class StartToggleAnimationRunnable3 implements Runnable {
    final EntryToggleListener3 toggle;
    final Animation animation;

    StartToggleAnimationRunnable3(EntryToggleListener3 toggle, Animation animation) {
        this.toggle = toggle;
        this.animation = animation;
    }

    @Override
    public void run() {
        toggle.entryView.startAnimation(animation);
    }
}
