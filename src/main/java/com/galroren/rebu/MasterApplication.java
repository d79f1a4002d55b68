package com.galroren.rebu;

import android.app.Application;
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

    // Region, language and currency of the driver ("" until they are known).
    public static String statusA = "";
    public static String countryCode = "";
    public static String languageCode = "";
    public static String statusC = "";
    // This device's id, the first part of each stored entry's WebTag.
    public static String deviceId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
    }
}
