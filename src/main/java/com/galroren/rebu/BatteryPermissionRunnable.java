/*
 * Runnable that, when run, marks the activity as waiting for the battery-optimization permission
 * flow and writes a debug log entry.
 */
package com.galroren.rebu;

import app.log.DebugLog;

class BatteryPermissionRunnable implements Runnable {

    final MainActivity activity;

    BatteryPermissionRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isWaitingBatteryPermission = true;
        DebugLog.log("BATTEPERM", "set true isWaitingOnResumeToAskbatteryOptimizationPermission 4");
    }
}
