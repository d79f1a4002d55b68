/*
 * Toggles one month card between a short and a tall height when it is tapped. Each tap builds a
 * fresh MonthEntryExpandAnimation and MonthEntryToggleListener around this object. The toggle
 * listener flips the shared flags when a run starts and ends. The animation reads those flags on
 * every frame to pick the direction and to stay idle until the run has begun.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.galroren.rebu.R;

class MonthEntryClickListener implements View.OnClickListener {
    final MonthlySummariesActivity activity;
    final View entryView;
    final ProgressBar classifiedBar;
    final int percentage;
    final CardView reportCard;
    /**
     * expanded[0] is true while the card is short, so the next tap grows it. It starts true and is
     * flipped by the toggle listener at the end of each run.
     */
    final boolean[] expanded;
    /**
     * animating[0] is true while no run is in progress. The animation's frames do nothing until
     * onAnimationStart clears it.
     */
    final boolean[] animating;

    MonthEntryClickListener(MonthlySummariesActivity activity, View entryView, ProgressBar classifiedBar, int percentage, CardView reportCard) {
        this.activity = activity;
        this.entryView = entryView;
        this.classifiedBar = classifiedBar;
        this.percentage = percentage;
        this.reportCard = reportCard;
        expanded = new boolean[]{true};
        animating = new boolean[]{true};
    }

    @Override
    public void onClick(View v) {

        FrameLayout entryLayout = entryView.findViewById(R.id.entryLayout);

        Animation a =  new MonthEntryExpandAnimation(MonthEntryClickListener.this, entryLayout);

        MonthEntryToggleListener listener = new MonthEntryToggleListener(MonthEntryClickListener.this);
        a.setAnimationListener(listener);

        a.setDuration(250);
        // This sets the height before the run starts: 92 dp when the card is about to grow, 188 dp
        // otherwise. With density 2.0, 92 dp is 184 px.
        if (expanded[0]) {
            entryLayout.getLayoutParams().height = Math.round(activity.displayMetrics.density * 92);

        } else{
            entryLayout.getLayoutParams().height = Math.round(activity.displayMetrics.density * 188);
        }
        entryView.startAnimation(a);


    }
}
