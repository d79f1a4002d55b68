/*
 * Handles the receipt button. It hides the passenger panel at once, without animation, clears
 * panelOpen, and starts TripDataLoader to build the PDF receipt.
 */
package com.galroren.rebu;

import android.view.View;

class ReceiptClickListener implements View.OnClickListener {

    final MeterTripInfoActivity activity;

    ReceiptClickListener(MeterTripInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.backFrame.setVisibility(View.GONE);
        activity.paxDataCard.setVisibility(View.GONE);

        activity.panelOpen = false;

        TripDataLoader loadingTask = new TripDataLoader(this);
        loadingTask.execute();
    }
}
