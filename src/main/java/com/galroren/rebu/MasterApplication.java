package com.galroren.rebu;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: holds the app-wide state that the screens and services read as static fields.
 */
public class MasterApplication extends Application {

    public static SharedPreferences prefs;

    // The driver's last known position, the reference that distances are measured from.
    public static double maxSpeed;
    public static double totalDistance;

    // The user's country ("br", "pt", "us", ...), which picks the products and formats.
    public static String countryCode;
    public static boolean isPremium;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        countryCode = java.util.Locale.getDefault().getCountry().toLowerCase();

        // The daily backup of the user's files, while a network is there.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(BackupSchedule.jobTag.hashCode(), new ComponentName(this, BackupSchedule.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(24 * 60 * 60 * 1000L).build());
    }
}
