package com.galroren.rebu;

import app.log.DebugLog;

import strings.StringDecoder;

class ReportResultRunnable implements Runnable {
    final StartAnimationListener listener;

    ReportResultRunnable(StartAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs once the progress bar has faded in. The stored coordinates are passed on unless the
        // flag is set, the label matches the decoded value, or either coordinate is exactly 0.
        if (!(MasterApplication.locationFlag || MasterApplication.locationLabel.equals(StringDecoder.decode(-226672743362126L)) ||
                MasterApplication.latitude.doubleValue() == 0 || MasterApplication.longitude.doubleValue() == 0)) {
            listener.activity.resolveAddress(listener.activity, true, MasterApplication.latitude, MasterApplication.longitude);
        } else {
            // Otherwise the stored state is logged and the address is resolved with no
            // coordinates.
            DebugLog.log(StringDecoder.decode(-226689923231310L), StringDecoder.decode(-226732872904270L) + MasterApplication.locationFlag);
            DebugLog.log(StringDecoder.decode(-226844542053966L), StringDecoder.decode(-226887491726926L) + MasterApplication.locationLabel);
            DebugLog.log(StringDecoder.decode(-226951916236366L), StringDecoder.decode(-226994865909326L) + MasterApplication.latitude);
            DebugLog.log(StringDecoder.decode(-227042110549582L), StringDecoder.decode(-227085060222542L) + MasterApplication.longitude);
            listener.activity.resolveAddress(listener.activity, false, null, null);
        }
    }
}
