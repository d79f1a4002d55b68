/*
 * Restores the navigation panel to full scale with a 150 ms overshoot animation, then launches
 * navigation. The navigation target depends on which MasterApplication navigation fields are set.
 */
package com.galroren.rebu;

import android.view.animation.OvershootInterpolator;

import app.log.DebugLog;

import strings.StringDecoder;

class PanelEntryRunnable implements Runnable {
    final MeterActivity meter;

    PanelEntryRunnable(MeterActivity meter) {
        this.meter = meter;
    }

    @Override
    public void run() {
        meter.navigateLayout.animate()
                .withLayer()
                .setDuration(150L)
                .scaleY(1.0f)
                .scaleX(1.0f)
                .setInterpolator(new OvershootInterpolator(1.0f))
                .start();
        // A waypoint takes priority: the call passes the destination with the flag true, even if
        // the destination is null. Then a destination alone is tried, and finally a launch with no
        // target.
        if (MasterApplication.navWaypoint != null) {
            DebugLog.log(StringDecoder.decode(-1095888224726606L), StringDecoder.decode(-1095935469366862L));
            meter.openNavigationApp(meter, MasterApplication.navDestination, true, MasterApplication.navWaypoint);
        }
        else if (MasterApplication.navDestination!=null) {
            DebugLog.log(StringDecoder.decode(-1095944059301454L), StringDecoder.decode(-1095991303941710L));
            meter.openNavigationApp(meter, MasterApplication.navDestination,false,null);
        }
        else {
            DebugLog.log(StringDecoder.decode(-1095999893876302L), StringDecoder.decode(-1096047138516558L));
            meter.openNavigationApp(meter,null,false,null);
        }
    }
}
