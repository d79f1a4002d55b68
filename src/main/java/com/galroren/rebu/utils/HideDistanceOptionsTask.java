/*
 * Collapses a MainMenuActivity's distance options panel once its menu rows have faded back in,
 * running as that fade's end action on the UI thread.
 */
package com.galroren.rebu.utils;

import android.animation.LayoutTransition;
import android.view.View;

class HideDistanceOptionsTask implements Runnable {

    final MainMenuActivity outerClass;

    HideDistanceOptionsTask(MainMenuActivity outerClass) {
        this.outerClass = outerClass;
    }

    @Override
    public void run() {
        //OptionsLayout Visibility Hide
        outerClass.distanceOptionsFrame.setAlpha(0);
        outerClass.distanceOptionsFrame.setClickable(false);

        LayoutTransition layoutTransition= new LayoutTransition();
        // A new LayoutTransition keeps its other default animations, so sibling views can still
        // move into the freed space while the panel itself disappears without its own fade-out.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);

        outerClass.subsCard.setLayoutTransition(layoutTransition);

        outerClass.distanceOptionsFrame.setVisibility(View.GONE);
    }
}
