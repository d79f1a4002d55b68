package com.galroren.rebu;

import android.view.View;

/**
 * End of the e-mail box's fade-out on the paywall: the box leaves the layout.
 */
class DismissRunnable implements Runnable {

    final SubscribeActivity activity;

    DismissRunnable(SubscribeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emailLayout.setVisibility(View.GONE);
    }
}
