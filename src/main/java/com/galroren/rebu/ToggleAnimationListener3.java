/*
 * Mirrors the animation's progress in EntryToggleListener3's flags. idle is false while it runs,
 * so ToggleHeightAnimation3 resizes the layout. When it ends, idle is true again and collapsed is
 * inverted for the next click.
 */
package com.galroren.rebu;

import android.view.animation.Animation;

class ToggleAnimationListener3 implements Animation.AnimationListener {
    final EntryToggleListener3 toggle;

    ToggleAnimationListener3(EntryToggleListener3 toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toggle.idle[0] = true;

        if (toggle.collapsed[0]) {
            toggle.collapsed[0] = false;
        } else {
            toggle.collapsed[0] = true;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        toggle.idle[0] = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
