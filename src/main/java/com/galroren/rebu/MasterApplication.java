package com.galroren.rebu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application: holds the app-wide state that the screens and services read as static fields.
 */
public class MasterApplication extends Application {

    public static SharedPreferences prefs;

    // The app's region: "br", "pt" or "us".
    public static String statusA = "br";

    // The driver's last known position, the reference that distances are measured from.
    public static double maxSpeed;
    public static double totalDistance;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
    }
}
