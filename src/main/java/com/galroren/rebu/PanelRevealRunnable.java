/*
 * Runs after the panel-hide animation. It either starts the foreground service or, when the
 * service is already running or may not start, broadcasts a status check to it. It then slides
 * both panels back into view and performs at most one follow-up action chosen by the listener's
 * flags. The shared MasterApplication.prefs is loaded lazily wherever it is needed.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import app.data2.AppHelper;

import app.log.DebugLog;
import app.log.DensityBuckets;

class PanelRevealRunnable implements Runnable {

    final PanelAnimationListener listener;

    PanelRevealRunnable(PanelAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The permission list depends on the API level: one list for 30 and above, one for exactly
        // 29, and a default for anything older.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? DensityBuckets.permissionsApi30
                : Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ? DensityBuckets.permissionsApi29
                : DensityBuckets.permissionsDefault;

        // The else branch runs both when the service is already running and when canStartService
        // refuses. In either case the service is asked for its status by broadcast instead of
        // being started.
        if (!AppHelper.getInstance().isServiceRunning(MasterService.class, listener.activity)
                && MainActivity.canStartService(listener.activity)) {
            // The overlay check is evaluated and stored before hasPermissions, so it runs whenever
            // this branch is taken; the 12 is passed straight through to checkOverlayPermission.
            boolean overlayGranted = AppHelper.getInstance().checkOverlayPermission(listener.activity, 12);

            if (AppHelper.getInstance().hasPermissions(listener.activity, permissions) && overlayGranted) {
                // prefs is a shared static that may not be loaded yet, so it is created here from
                // the same preferences file used throughout these files.
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = listener.activity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                }
                MasterApplication.prefs.edit().putLong("com.galroren.rebu.LASTMANUALTURNOFF", 0L).apply();
                DebugLog.log("AQUIIIII", "6");
                Intent startIntent = new Intent(listener.activity, MasterService.class);
                startIntent.setAction("com.galroren.rebu.action.startforegroundmaster");
                // ContextCompat.startForegroundService calls startForegroundService on API 26 and
                // later and startService on older versions.
                ContextCompat.startForegroundService(listener.activity, startIntent);
                DebugLog.log("startForegroundService", "7: " + this.toString());
            }
        } else {
            DebugLog.log("AQUIIIII", "7");
            Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.putExtra("com.galroren.rebu.action.CHECK_SERVICES_STATUS", true);
            // setPackage limits delivery to this app's own receivers; nothing is sent while the
            // activity is finishing.
            intent.setPackage(listener.activity.getPackageName());
            if (!listener.activity.isFinishing()) {
                listener.activity.sendBroadcast(intent);
            }
        }

        listener.activity.leftPanel.setVisibility(View.VISIBLE);
        // The left panel slides back from its -311 offset to 0 over 480 ms, slowing down as it
        // arrives.
        listener.activity.leftPanel.animate()
                .translationXBy(-311.0F)
                .translationX(0f)
                .setStartDelay(0L)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(480L)
                .start();

        listener.activity.rightPanel.setVisibility(View.VISIBLE);
        listener.activity.rightPanel.animate()
                .translationXBy(280.0F)
                .translationX(0f)
                .setStartDelay(0L)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(480L)
                .start();

        // This can make the panel visible even when hidePanel is set, because hidePanel is checked
        // afterwards and hides it again.
        if (MainActivity.isTracking(listener.activity) && MasterApplication.maxSpeed != 0) {
            listener.activity.setPanelVisible(true);
        }

        // The flags form an if/else chain, so only the first true one, in the order hidePanel,
        // reloadMembers, analyzeSurge, checkOtp, is acted on.
        if (listener.hidePanel) {
            listener.activity.setPanelVisible(false);
        } else if (listener.reloadMembers) {
            if (MainActivity.offlineLabel != null) {
                DebugLog.log("FIRESTORE954214", "getText: " + MainActivity.offlineLabel.getText().toString());
            }

            // The label text changes only when it currently shows the offline string and the
            // service is running with isDisabled set; the static labels may be null, so each is
            // checked first.
            if ((MainActivity.offlineLabel != null)
                    && MainActivity.offlineLabel.getText().toString().contains(listener.activity.getString(R.string.offline_))) {
                if (AppHelper.getInstance().isServiceRunning(MasterService.class, listener.activity)
                        && MasterApplication.isDisabled) {
                    if (MainActivity.loadingLabel != null) {
                        MainActivity.loadingLabel.setAlpha(1.0F);
                    }
                    MainActivity.offlineLabel.setText(listener.activity.getString(R.string.loading_members_));
                }
            }

            // refreshMembers runs for every reloadMembers case, whether or not the label text was
            // changed.
            listener.activity.refreshMembers();
        } else if (listener.analyzeSurge) {
            DebugLog.log("ANALYZESURGEBT", "opa1");
            MainActivity.startAnalyze(listener.activity);
        } else if (listener.checkOtp) {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = listener.activity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            // The one-click OTP is sent only when one of the four account flags or the stored
            // otpAccessKey flag is true; the option defaults to 3 when none was saved.
            if (MasterApplication.isSubscriber || MasterApplication.isLifetime || MasterApplication.isPremium
                    || MasterApplication.isPartner || MasterApplication.prefs.getBoolean(MasterApplication.otpAccessKey, false)) {
                int oneClickOtpOption = MasterApplication.prefs.getInt("com.galroren.rebu.prefsBleOneClickOtpOption", 3);
                listener.activity.sendOneClickOtp(oneClickOtpOption);
            }
        }
    }
}
