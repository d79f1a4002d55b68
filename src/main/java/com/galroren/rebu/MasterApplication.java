package com.galroren.rebu;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import com.galroren.rebu.util.ServiceHolder;

import strings.StringDecoder;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galroren.rebu.util.AppLifecycleObserver;

/**
 * The application: holds the app-wide state that the screens and services read as static fields.
 */
public class MasterApplication extends Application {

    public static SharedPreferences prefs;

    // The driver's current position, where the map screens open, and the maps' night style.
    public static double currentLatitude;
    public static double currentLongitude;
    public static boolean isNightMode;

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

    // The currency text shown before amounts.
    public static String currencySymbol = "";

    // Paid states that lift the receipt quota and the address look-up limit (set by the purchase flow).
    public static boolean hasPromo, hasSubscription, hasLicense;
    public static boolean isPremiumTrial, isPremiumLifetime, isPremiumYearly;
    public static boolean unlockedBySubscription, unlockedByTrial, unlockedByPurchase, unlockedByCode;

    // Language and currency of the driver ("" until they are known).
    public static String languageCode = "";
    public static String statusC = "";
    // This device's id, the first part of each stored entry's WebTag.
    public static String deviceId = "";
    // The driver's subscription, by plan (set by the purchase flow only).
    public static boolean isYearlySubscriber, isPromoSubscriber, isMonthlySubscriber, isLifetimeSubscriber;

    public static boolean isPremium;
    // Mileage tracking's gate (the swipe and the classification of a trip): the subscription has
    // expired (the backend says so) and no paid flag lifts it.
    public static boolean subscriptionExpired, premiumUser, premiumOverride;
    // The signed-in user: the key and name the groups know them by, and their picture.
    public static String encryptedUserKey;
    public static String encryptedUserSecret;
    public static String storedName;

    // The user's country ("us", "br", ...) and the one sent to the backend.
    public static String countryCode = "";
    public static String statusA = "";

    // Set once the user has a profile; isReady holds back the group writes of a join.
    public static boolean autoStartEnabled;
    public static boolean isReady;

    // Groups: how many the user is in, the free cap, the member cap of a group, the user's group statuses.
    public static int pendingCount;
    public static int maxRetries = 5;
    public static long minAccuracy;
    public static java.util.List<app.data.UserStatus> accounts;

    // Paid flags that lift the group cap to 40, and the prefs keys of the ones the purchase stores.
    public static boolean hasUnlimitedAccess, hasFullAccess, hasPremium, hasPremiumPlus, hasGroupAccess;
    public static String tokenB = "tokenB";
    public static String tagA = "tagA";

    // Set while the alerts service runs with the user online.
    public static boolean isDisabled;
    public static long lastTripId;
    public static boolean whatsappAvailable;

    // The main screen's entitlement flags and menu bypasses (set by the purchase flow), the region,
    // and the alert being shown.
    public static boolean isSubscriber, isSubscriberPlus, isLifetime, hasExtraAccess, hasBonusAccess;
    public static boolean isPartner;
    // The pref that the one-click OTP access is kept under.
    public static String otpAccessKey = "com.galroren.rebu.otpAccess";
    public static boolean bypassExpiryFirst, bypassExpirySecond, bypassExpiryThird, bypassExpiryFourth;
    public static String regionCode;
    public static String alertGroupIdToLoad, alertUserIdToLoad;
    public static com.google.android.gms.maps.model.LatLng lastAlertLatLng;
    public static boolean isOffline;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        serviceHolder = new ServiceHolder(this);
        // The install's id (the device's Android id), kept in prefs: the backend and the car ads know the user by it.
        if (!prefs.contains("com.galroren.rebu.aid")) {
            String androidId = app.data2.AppHelper.getInstance().getAndroidId(this);
            prefs.edit().putString("com.galroren.rebu.aid", androidId != null ? androidId : app.data2.AppHelper.getInstance().randomHex(16)).apply();
        }
        deviceId = prefs.getString("com.galroren.rebu.aid", "");

        // The app's foreground state, which the ride-offer overlay reads.
        ProcessLifecycleOwner.init(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifecycleObserver.getInstance());

        // The daily backup of the user's files, while a network is there.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(BackupSchedule.jobTag.hashCode(), new ComponentName(this, BackupSchedule.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(24 * 60 * 60 * 1000L).build());
    }

    // The app's services (billing) that the screens reach through the application.
    public ServiceHolder serviceHolder;

    // Install and subscription state, read from prefs and the server's answers.
    public static String statusB = "";
    public static String clientStatus = "";
    public static String serverResponse;
    public static String tokenA = "";
    public static String planPrefKey = "planPrefKey";
    public static boolean flagD1, flagF1, flagC1, flagE1;
    public static boolean subscriptionActive;
    public static boolean subscriptionConfirmed;
    public static boolean premiumActive;
    // The plan ids whose prices the paywall asks the store for.
    public static String[] tripDistanceIds = {StringDecoder.decode(-1143970383605326L), StringDecoder.decode(-1144030513147470L), StringDecoder.decode(-1144090642689614L)};
    // The group whose chat is in front ("" when none), so its notifications are not shown.
    public static String labelD2 = "";
    // Chat video thumbnails load without a listener.
    public static boolean plainThumbLoad;
    // The screen is in night mode.
    public static boolean flagE2;

    // Profile: the app variant (brand list, phone check) and the state of the profile upload.
    public static String variant = "";
    // The panic button: the names its scan accepts, and set while its press tutorial runs.
    public static String appVersion = "iTAG";
    public static boolean bleTutorialActive;
    // The shop's choice of paywall: the install is synced, and the flags that pick the new one.
    public static boolean isSynced, flagB2, flagC2;
    public static boolean isPremiumGranted;
    public static boolean isBlocked;
    public static boolean isUploading;
    public static boolean isWaiting;
    // Sign-up: which extra the sign-up screen was started with (the first, or one of the three that want a result).
    public static boolean startedWithFirstExtra, startedWithSecondExtra, startedWithThirdExtra, startedWithFourthExtra;
    // Sign-up: the car brand the profile form preselects.
    public static boolean useBrandPreset6, useBrandPreset7, useBrandPreset23;
}
