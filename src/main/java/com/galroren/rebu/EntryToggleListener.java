/*
 * Expands or collapses one entry's layout on click. Each click builds a 170 ms
 * ToggleHeightAnimation with a ToggleAnimationListener and starts it on the UI thread. All three
 * share the collapsed and idle flags kept here, and the listener flips collapsed when the
 * animation ends.
 */
package com.galroren.rebu;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class EntryToggleListener implements View.OnClickListener {
    final MoneyActivity activity;
    final View entryView;
    final boolean[] collapsed;
    final boolean[] idle;

    EntryToggleListener(MoneyActivity activity, View entryView) {
        this.activity = activity;
        this.entryView = entryView;
        this.collapsed = new boolean[]{true};
        this.idle = new boolean[]{true};
    }

    @Override
    public void onClick(View v) {
        final RelativeLayout entryLayout = entryView.findViewById(R.id.entryLayout);
        Animation a = new ToggleHeightAnimation(this, entryLayout);
        a.setAnimationListener(new ToggleAnimationListener(this));
        a.setDuration(170);

        if (collapsed[0]) {
            // The starting height matches the animation's first frame: at density 2.0, 84 dp is
            // 168 px.
            entryLayout.getLayoutParams().height = Math.round(84 * MoneyActivity.displayMetrics.density);
        } else {
            entryLayout.getLayoutParams().height = Math.round(175 * MoneyActivity.displayMetrics.density);
        }

        activity.runOnUiThread(new StartToggleAnimationRunnable(this, a));
    }
}
