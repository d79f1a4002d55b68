/*
 * End action of the panel's open animation; it marks the panel open so back and backdrop taps then
 * close it.
 */
package com.galroren.rebu;

class PanelOpenRunnable implements Runnable {

    final MeterTripInfoActivity activity;
    PanelOpenRunnable(MeterTripInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.panelOpen = true;
    }
}
