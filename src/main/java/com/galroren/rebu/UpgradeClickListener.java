/*
 * Dialog button handler that opens the subscribe screen for feature 2 from the meter activity,
 * leaving the dialog to close itself.
 */
package com.galroren.rebu;

import android.content.DialogInterface;

import app.data2.AppHelper;

class UpgradeClickListener implements DialogInterface.OnClickListener {
    final MeterActivity meter;

    UpgradeClickListener(MeterActivity meter) {
        this.meter = meter;
    }

    @Override
    public void onClick( DialogInterface dialog, int which) {
        AppHelper.getInstance().openSubscribeActivity(meter, 2);
    }
}
