package com.galroren.rebu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * The application: holds the app-wide state that the screens and services read as static fields.
 */
public class MasterApplication extends Application {

    public static SharedPreferences prefs;

    // The driver's last known position, the reference that distances are measured from.
    public static double maxSpeed;
    public static double totalDistance;

    // The taximeter's trip: its rates (from prefs when the meter starts), the running distance in
    // meters (bearing), time and fare, the fixes it was measured from and the route drawn.
    public static float baseFare, distanceRate, minuteRate, minimumFare, extraFee, extraRate, totalFare, bearing;
    public static float surgeMultiplier = 1f;
    public static int elapsedSeconds, tripCount, navigationStage;
    public static boolean useMiles, isPaused, tripActive, tripFlag, locationFlag;
    public static Location previousLocation, lastLocation;
    public static LatLng launchedLatLng, lastPoint, startLocation, endLocation, routeStart, routeEnd, navDestination, navWaypoint;
    public static Double latitude = 0.0, longitude = 0.0;
    public static double tripLatitude, tripLongitude;
    public static PolylineOptions appConfig;
    public static List<LatLng> pathPoints;
    public static long startTime, lastHistoryLoadTime, lastHistoryUpdate;
    public static String startTimeLabel = "", tripLabel = "", tripNote = "", savedAddress = "", startAddress = "", locationLabel = "";

    // The currency text shown before amounts, the driver's language and country, this device.
    public static String statusA = "", statusC = "", currencySymbol = "", countryCode = "", deviceId = "";

    // Paid states that lift the receipt quota and the address look-up limit (set by the purchase flow).
    public static boolean hasPromo, hasSubscription, hasPremium, hasLicense;
    public static boolean isPremium, isPremiumTrial, isPremiumLifetime, isPremiumYearly;
    public static boolean unlockedBySubscription, unlockedByTrial, unlockedByPurchase, unlockedByCode;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
    }
}
