/*
 * Toggles one year card between a short and a tall height when it is tapped. Each tap creates a
 * YearEntryExpandAnimation and a YearEntryToggleListener bound to this object. The toggle listener
 * flips the shared flags when a run starts and ends, and the animation reads them on every frame
 * to pick grow or shrink.
 */
package com.galroren.rebu.mileage_tracking;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.galroren.rebu.R;

class YearEntryClickListener implements View.OnClickListener {
    final MonthlySummariesActivity activity;
    final View entryView;
    final HorizontalBarChart chart;
    final CardView reportCard;
    /**
     * True while the card is short, so the next tap grows it; it starts true.
     */
    final boolean[] expanded;
    /**
     * True while no run is in progress; frames are ignored until onAnimationStart clears it.
     */
    final boolean[] animating;

    YearEntryClickListener(MonthlySummariesActivity activity, View entryView, HorizontalBarChart chart, CardView reportCard) {
        this.activity = activity;
        this.entryView = entryView;
        this.chart = chart;
        this.reportCard = reportCard;
        expanded = new boolean[]{true};
        animating = new boolean[]{true};
    }

    @Override
    public void onClick(View v) {

        FrameLayout entryLayout = entryView.findViewById(R.id.entryLayout);

        Animation a =  new YearEntryExpandAnimation(YearEntryClickListener.this, entryLayout);

        YearEntryToggleListener listener = new YearEntryToggleListener(YearEntryClickListener.this);
        a.setAnimationListener(listener);

        a.setDuration(250);
        // This sets the height before the 250 ms run: 92 dp before growing, 400 dp otherwise.
        if (expanded[0]) {
            entryLayout.getLayoutParams().height  = Math.round(activity.displayMetrics.density * 92);

        } else{
            entryLayout.getLayoutParams().height = Math.round(activity.displayMetrics.density * 400);

        }
        entryView.startAnimation(a);


    }
}
