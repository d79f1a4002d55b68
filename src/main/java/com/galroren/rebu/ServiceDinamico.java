/*
 * Runs a foreground service that polls a price-estimate endpoint for each active surge area and
 * posts a notification for every area whose surge multiplier meets that area's minimum. onCreate
 * loads the product filters and schedules SurgeCheckTask on a shared static Timer. onStartCommand
 * builds the notification channels and the ongoing foreground notification, then starts GPS
 * updates whose fixes feed the distance shown in alerts. Each timer tick checks the stored token
 * and its expiry, then calls checkSurgeArea for each active area; that method fires an
 * asynchronous HTTP request whose callback calls postSurgeNotification to post or cancel that
 * area's alert. State is shared through static fields (area arrays, current position, product
 * flags, token, running maximum surge), and onDestroy cancels the timer and resets most of them.
 */
package com.galroren.rebu;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.maps.model.LatLng;
import app.data2.AppHelper;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDinamico extends Service {

    /**
     * Timer task that runs once per refreshInterval seconds on the Timer's own thread. It checks
     * that the token is still valid, throttles non-premium runs by a timestamp kept in
     * preferences, and launches one surge check per active area.
     */
    private class SurgeCheckTask extends TimerTask {
        public void run() {
            // Epoch seconds, the same unit used for the stored expiry and last-check values.
            long unixtimeNow = System.currentTimeMillis() / 1000L;
            SharedPreferences sharedPreferences = MasterApplication.prefs;
            // The shared preferences handle is created here if nothing has set it yet, so the
            // reads below never run on null.
            if (sharedPreferences == null)
                MasterApplication.prefs = appContext.getSharedPreferences(
                        "com.galroren.rebu", Context.MODE_PRIVATE);

            // The token is reread on each tick, so a token saved or cleared in settings takes
            // effect on the next run. checkSurgeArea sends this static value as the bearer header.
            uberToken = MasterApplication.prefs.getString("com.galroren.rebu.UberToken", "");

            // Checks run only while the token is non-empty and its stored expiry, in epoch
            // seconds, lies in the future. An absent expiry reads as 0 and so falls to the stop
            // branch.
            if (!uberToken.equals("") && MasterApplication.prefs.getLong("com.galroren.rebu.UberExpire",
                    0) > (System.currentTimeMillis() / 1000)) {
                // A run proceeds once refreshInterval seconds have passed since the last stored
                // check, or on every tick for premium users. The default of now minus
                // (refreshInterval + 1) lets the first run pass: with refreshInterval 199 and now
                // 1000, the default is 800, and 800 + 199 = 999 is not above 1000.
                if (unixtimeNow >= (MasterApplication.prefs.getLong(
                        "com.galroren.rebu.LastServiceSurgeHexCheck",
                        unixtimeNow - (refreshInterval + 1)) + refreshInterval) || MasterApplication.isPremium
                        || MainActivity.isPremiumPlus) {
                    // Nothing happens until the area list has been filled. The timestamp is stored
                    // only then, so a tick with no areas does not delay the next one.
                    if (surgeAreasCopy != null) {
                        // The time is recorded before the requests go out, so later ticks see this
                        // run even though the responses arrive asynchronously.
                        MasterApplication.prefs.edit().putLong("com.galroren.rebu.LastServiceSurgeHexCheck",
                                (System.currentTimeMillis() / 1000L)).apply();

                        // Set when any area check reports a surge; if none does, the running
                        // maximum drops back to the 1.1 floor used throughout.
                        boolean alguemEncontrado = false;

                        for (int i = 0; i < surgeAreasCopy.length(); i++) {
                            // Each entry needs active, title, lat, lon and min_surge. An entry
                            // missing one throws JSONException, which is logged, and the loop
                            // moves on to the next index.
                            try {
                                JSONObject jsonObject = surgeAreas.getJSONObject(i);

                                // Inactive areas are skipped, and any alert already shown for them
                                // is not touched here.
                                if (jsonObject.getBoolean("active")) {
                                    String dinaTitle = jsonObject.getString("title");
                                    double dinaLat = jsonObject.getDouble("lat");
                                    double dinaLon = jsonObject.getDouble("lon");
                                    double dinaMinSurge = jsonObject.getDouble("min_surge");

                                    // Each active area gets its own request; its title later keys
                                    // the notification id and the tap intent.
                                    if (checkSurgeArea(new LatLng(dinaLat, dinaLon), dinaTitle, dinaMinSurge)) {
                                        alguemEncontrado = true;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Resetting to 1.1 makes the next alerts start their stroke color from the
                        // lowest step again.
                        if (!alguemEncontrado) {
                            maxSurge = 1.1;
                        }

                        NotificationManager notificationManager = (NotificationManager)
                                appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels the group summary posted under id 23233. Responses that arrive
                        // after this and still find a surge post the summary again.
                        if (notificationManager != null) notificationManager.cancel(23233);
                    }
                }
            } else {
                // Zeroing the expiry makes later checks fail too, until a new token and expiry are
                // stored. Unchecking the switch, on the main thread, keeps the UI in step with the
                // stopped service.
                MasterApplication.prefs.edit().putLong("com.galroren.rebu.UberExpire", 0).apply();
                if (MainControls.dinamicaSwitch != null) {
                    MainControls.dinamicaSwitch.post(() -> MainControls.dinamicaSwitch.setChecked(false));
                }
                // The explicit stop leads to onDestroy, which cancels the timer and removes the
                // location listener.
                Intent it = new Intent();
                it.setClass(appContext, ServiceDinamico.class);
                appContext.stopService(it);
            }
        }
    }

    /**
     * Shared by every instance. onDestroy cancels it and sets it to null because a cancelled Timer
     * cannot take new tasks; scheduleSurgePolling then creates a fresh one.
     */
    private static Timer timer = new Timer();
    /**
     * Area definitions read by SurgeCheckTask. They are filled from outside this class and set to
     * null by onDestroy.
     */
    public static JSONArray surgeAreas = null;
    public static JSONArray surgeAreasCopy = null;
    /**
     * Last known position, taken from the start intent extras or from GPS fixes. A latitude of 0
     * is treated as unknown and makes alerts show a distance of 0.0km.
     */
    private static double currentLat = 0;
    private static double currentLon = 0;

    /**
     * Seconds between checks. 180 is the value onDestroy restores, and scheduleSurgePolling
     * replaces it before the timer starts.
     */
    public static int refreshInterval = 180;
    /**
     * Bearer token read from preferences in onCreate and again on each tick.
     */
    private static String uberToken;
    @SuppressWarnings("FieldCanBeLocal")
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    static NotificationManagerCompat notificationManager;
    public static NotificationCompat.Builder notificationBuilder;
    private static NotificationCompat.Builder groupSummaryBuilder;
    /**
     * Number of areas named in the foreground notification title; onDestroy resets it to 0.
     */
    public static int markerCount = 0;
    /**
     * Set to the service in onCreate. The timer task and the static notification helper both use
     * it, so they need onCreate to have run first.
     */
    private static Context appContext;
    /**
     * Product filters loaded by loadPreferences. A product's price entry is examined only when its
     * flag is on.
     */
    public static Boolean dinUberXEnabled = false;
    public static Boolean dinUberSelectEnabled = false;
    public static Boolean dinUberBlackEnabled = false;
    public static Boolean dinUberBagEnabled = false;
    public static Boolean dinUberBlackBagEnabled = false;
    public static Boolean dinUberXLEnabled = false;
    public static Boolean dinUberAccessEnabled = false;
    public static Boolean dinUberGreenEnabled = false;
    /**
     * Used both as the channel group id and as the notification group key, so the alerts and the
     * summary stack together.
     */
    public static String channelGroupId = "com.galroren.rebu.DINAMICA";

    /**
     * Highest surge reported since the last reset. It drives the stroke color and only rises until
     * SurgeCheckTask resets it.
     */
    private static double maxSurge = 1.1;

    /**
     * Sets up preferences, the token, the notification manager and the product flags, then starts
     * polling. stopSelf only requests a stop, so setup continues after the missing-token toast;
     * the timer task's own token check then stops the service again.
     */
    public void onCreate() {
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }

        uberToken = MasterApplication.prefs.getString("com.galroren.rebu.UberToken", "");

        if (uberToken == null || uberToken.equals("")) {
            Toast.makeText(this, "Erro, apague o token Uber nas Configurações e tente novamente.",
                    Toast.LENGTH_LONG).show();
            this.stopSelf();
        }

        super.onCreate();

        // appContext must be set before scheduleSurgePolling, because the first task run is
        // scheduled with zero delay.
        appContext = this;
        notificationManager = NotificationManagerCompat.from(appContext);

        // The value from AppHelper is passed as the accuracy argument of scheduleSurgePolling and
        // matters only for premium users.
        int intervalSeconds = AppHelper.getInstance().getRefreshInterval(appContext);

        loadPreferences(appContext);
        scheduleSurgePolling(intervalSeconds);
    }

    /**
     * Handles two kinds of start. The close action comes from the turn-off button on the ongoing
     * notification. Any other start rebuilds the foreground notification, updates the position
     * from the extras and starts GPS updates.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals("com.galroren.rebu.action.closedin")) {
            // Clears the UI switch so it matches the stopped service; stopForeground(true) also
            // removes the ongoing notification.
            if (MainControls.dinamicaSwitch != null) {
                MainControls.dinamicaSwitch.setChecked(false);
            }
            stopForeground(true);
            stopSelf();

        } else {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Tapping the ongoing notification opens MainActivity; SINGLE_TOP reuses it when it is
            // already on top.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            // A sticky restart can deliver a null intent, in which case the previous position is
            // kept.
            if (intent != null) {
                currentLat = intent.getDoubleExtra("nowLat", 0.0);
                currentLon = intent.getDoubleExtra("nowLon", 0.0);
            }

            // Notification channels exist only from Android O. This low-importance channel carries
            // the ongoing notification and the group summary, and both channels join
            // channelGroupId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                        channelGroupId, getString(R.string.Functions)));

                NotificationChannel serviceChannel = new NotificationChannel(
                        "DinamicaServiceChannel",
                        getString(R.string.Surge_Alerts),
                        NotificationManager.IMPORTANCE_LOW
                );
                serviceChannel.setGroup(channelGroupId);
                serviceChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(serviceChannel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                        channelGroupId, getString(R.string.Functions)));

                // The high-importance channel carries the per-area alerts, with public visibility
                // on the lock screen.
                NotificationChannel alertChannel = new NotificationChannel(
                        "DinamicaAlertsServiceChannel",
                        getString(R.string.detected_surges),
                        NotificationManager.IMPORTANCE_HIGH);
                alertChannel.setGroup(channelGroupId);
                alertChannel.setShowBadge(false);
                alertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(alertChannel);
            }

            // The group summary is built only from Android N. postSurgeNotification checks the
            // same version, and for null, before posting it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                groupSummaryBuilder = new NotificationCompat.Builder(this,
                        "DinamicaServiceChannel")
                        .setContentTitle(getString(R.string.Surge_areas_now))
                        .setSmallIcon(R.drawable.ic_dinamica2)
                        .setGroupSummary(true)
                        .setOnlyAlertOnce(true)
                        .setGroup(channelGroupId);
            }

            notificationBuilder = new NotificationCompat.Builder(this,
                    "DinamicaServiceChannel");

            String strMarker;

            // Counts of 0 and 1 use the singular text and larger counts the plural; for example, 3
            // gives "3" followed by the _markers string.
            if (markerCount > 1) {
                strMarker = String.valueOf(markerCount) + " " + getString(R.string._markers);
            } else {
                strMarker = String.valueOf(markerCount) + " " + getString(R.string._marker);
            }

            // The close intent targets this service with the close action, which the first branch
            // of this method handles.
            PendingIntent closeIntent = PendingIntent.getService(this, 0, new Intent(this, ServiceDinamico.class).setAction("com.galroren.rebu.action.closedin"), 0);
            notificationBuilder.setSmallIcon(R.drawable.ic_dinamica2)
                    .addAction(R.drawable.ic_location_off_black_24dp, getString(R.string.turn_off), closeIntent)
                    .setContentTitle(getString(R.string.Checking_surge_in_) + " " + strMarker)
                    .setShowWhen(false)
                    .setSubText(getString(R.string.surge_alerts))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setChannelId("DinamicaServiceChannel");

            // Puts the service in the foreground with the ongoing notification; the notify call
            // below posts the same content under the same id.
            startForeground(NotificationIds.DINAMICA_SERVICE, notificationBuilder.build());

            if (notificationManager != null) {
                notificationManager.notify(NotificationIds.DINAMICA_SERVICE,
                        notificationBuilder.build());
            }

            // GPS updates begin only after the foreground notification is up.
            startLocationUpdates();
        }

        // With START_STICKY_COMPATIBILITY the system may recreate the service after killing it,
        // which is why intent is checked for null above.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Reads the per-product flags from preferences. UberX defaults to on and every other product
     * to off, so a fresh install checks only UberX. The method is public and static, so it can be
     * called to apply changed settings while the service runs.
     */
    public static void loadPreferences(Context context) {
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = context.getSharedPreferences(
                    "com.galroren.rebu", Context.MODE_PRIVATE);
        }

        dinUberXEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberX", true);
        dinUberSelectEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberSelect", false);
        dinUberBlackEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberBlack", false);
        dinUberBagEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberBag", false);
        dinUberBlackBagEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberBlackBag", false);
        dinUberXLEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberXL", false);
        dinUberAccessEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberAccess", false);
        dinUberGreenEnabled = MasterApplication.prefs.getBoolean(
                "com.galroren.rebu.DinUberGreen", false);
    }

    /**
     * Requests GPS fixes only when the GPS provider is enabled. When it is off, no listener is
     * registered and the position stays as given by the start intent.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        locationManager = (LocationManager)
                getApplicationContext().getSystemService(LOCATION_SERVICE);

        if (locationManager != null && locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER)) {
            @SuppressWarnings("unused") Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Updates the shared position. For users without premium, a fix from a mock provider
            // is replaced by 0,0, which the alerts treat as an unknown position.
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    if (location.isFromMockProvider() && !MasterApplication.isPremium &&
                            !MainActivity.isPremiumPlus) {
                        location.setLatitude(0);
                        location.setLongitude(0);
                    }

                    currentLat = location.getLatitude();
                    currentLon = location.getLongitude();
                }

                public void onProviderEnabled(String provider) {
                    MainControls.locationActive = true;
                }

                // Losing the provider marks location as inactive and zeroes the position, so alert
                // distances fall back to 0.0km.
                public void onProviderDisabled(String provider) {
                    MainControls.locationActive = false;
                    currentLat = 0;
                    currentLon = 0;
                }

                public void onStatusChanged(String prov, int status, Bundle extras) {
                }
            };

            // Delivers at most one update every 20000 ms, and only after a move of 100 m. With a
            // null Looper, callbacks run on the calling thread's looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    20000, 100.0f, locationListener, null);
        }
    }

    /**
     * Picks the polling period from the premium status and the accuracy value. For premium users,
     * accuracy up to 30 gives 62 seconds; above 30 the period grows by 1.99 seconds per unit, so
     * 40 gives 60 + 10 * 1.99 = 79.9, truncated to 79. Everyone else gets 199. The task runs at
     * once and then at that fixed rate, in milliseconds.
     */
    private void scheduleSurgePolling(int accuracy) {
        if (MasterApplication.isPremium || MainActivity.isPremiumPlus) {
            if (accuracy <= 30) {
                refreshInterval = 62;
            } else {
                refreshInterval = (int) (60 + (accuracy - 30) * 1.99);
            }
        } else {
            refreshInterval = 199;
        }

        // A null timer means onDestroy has run before, so a new Timer is needed because the old
        // one was cancelled.
        if (timer != null) {
            timer.scheduleAtFixedRate(new SurgeCheckTask(), 0, refreshInterval * 1000);
        } else {
            timer = new Timer();
            timer.scheduleAtFixedRate(new SurgeCheckTask(), 0, refreshInterval * 1000);
        }
    }

    /**
     * Fires a price-estimate request for a trip that starts and ends at the area's center, so each
     * product's entry reports the surge multiplier at that point. All parsing and notification
     * work happens in the OkHttp callback, which posts or clears the area's alert. The method
     * returns the holder's value as it stands when execute() returns.
     */
    public boolean checkSurgeArea(final LatLng lt, final String title,
                                  final double minSurge) {
        // A one-element array lets the anonymous callback write the flag, since captured locals
        // must be final.
        final boolean[] surgeFound = {false};

        //noinspection unused,deprecation
        new AsyncTask<Void, Void, String>() {
            // MainActivity.sPriceEstimates() supplies the endpoint prefix, to which the coordinate
            // query string is appended.
            String url = MainActivity.sPriceEstimates() +
                    "start_latitude=" + lt.latitude +
                    "&start_longitude=" + lt.longitude +
                    "&end_latitude=" + lt.latitude +
                    "&end_longitude=" + lt.longitude;
            private String body;
            private JSONArray prices = null;

            @SuppressWarnings("deprecation")
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // doInBackground only builds a fresh client and enqueues the call, then returns
                // null at once. The response is handled on OkHttp's own thread, not in
                // onPostExecute.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                OkHttpClient okHttpClient = builder
                        .build();

                Dispatcher dispatcher = okHttpClient.dispatcher();
                dispatcher.setMaxRequestsPerHost(53);


                // The static uberToken, as it stands at this moment, is sent as a bearer token.
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + uberToken)
                        .build();

                okHttpClient.newCall(request).enqueue(new Callback() {
                    // Network failures are ignored, and the area's alert keeps whatever state it
                    // had.
                    public void onFailure(Call call, IOException e) { }
                    public void onResponse(Call call,
                                           Response response) throws IOException {
                        // A response without a body is ignored. string() reads and closes the
                        // body, so it is read only once.
                        if (response.body() == null) return;
                        body = response.body().string();

                        try {
                            JSONObject jsonObj = new JSONObject(body);
                            // A reply without a prices array throws JSONException, which is only
                            // logged.
                            prices = jsonObj.getJSONArray("prices");


                            // Each product has a found flag and a multiplier. Values start at 1.1,
                            // the same floor used for the running maximum.
                            int uberX_SurgeFound = 0;
                            int uberXL_SurgeFound = 0;
                            int uberBlack_SurgeFound = 0;
                            int uberSELECT_SurgeFound = 0;
                            boolean uberACCESS_SurgeFound = false;
                            boolean uberGREEN_SurgeFound = false;
                            int uberBAG_SurgeFound = 0;
                            int uberBlackBAG_SurgeFound = 0;

                            double uberX_SurgeValue = 1.1;
                            double uberXL_SurgeValue = 1.1;
                            double uberBlack_SurgeValue = 1.1;
                            double uberSELECT_SurgeValue = 1.1;
                            double uberACCESS_SurgeValue = 1.1;
                            double uberGREEN_SurgeValue = 1.1;
                            double uberBAG_SurgeValue = 1.1;
                            double uberBlackBAG_SurgeValue = 1.1;

                            // Each entry is matched by its exact display_name, and only enabled
                            // products are examined. A product counts when its multiplier is at
                            // least the area's minimum: with min_surge 1.5, UberX at 1.4 is not
                            // counted, while Black at 1.8 is, with value 1.8. If a name repeats,
                            // the last entry that meets the minimum sets the value.
                            for (int i = 0; i < prices.length(); i++) {
                                String displayName =
                                        prices.getJSONObject(i).getString("display_name");

                                if (dinUberXEnabled && displayName.equals("UberX")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberX_SurgeFound = 1;
                                        uberX_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberSelectEnabled && displayName.equals("Select")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberSELECT_SurgeFound = 1;
                                        uberSELECT_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberBlackEnabled && displayName.equals("Black")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberBlack_SurgeFound = 1;
                                        uberBlack_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberBagEnabled && displayName.equals("Bag")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberBAG_SurgeFound = 1;
                                        uberBAG_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberBlackBagEnabled && displayName.equals("Black Bag")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberBlackBAG_SurgeFound = 1;
                                        uberBlackBAG_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberXLEnabled && displayName.equals("UberXL")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberXL_SurgeFound = 1;
                                        uberXL_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberAccessEnabled && displayName.equals("Access")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberACCESS_SurgeFound = true;
                                        uberACCESS_SurgeValue = realSurge;
                                    }
                                }
                                if (dinUberGreenEnabled && displayName.equals("Green")) {
                                    double realSurge = prices.getJSONObject(i)
                                            .getDouble("surge_multiplier");
                                    if (realSurge >= minSurge) {
                                        uberGREEN_SurgeFound = true;
                                        uberGREEN_SurgeValue = realSurge;
                                    }
                                }
                            }

                            // The country code decides which products can trigger an alert. pt
                            // counts UberX, UberXL, Black, Access and Green; br counts UberX,
                            // Select, Black, Bag and Black Bag; us counts UberX, UberXL and Black;
                            // any other code counts all eight. For pt, a Select surge on its own
                            // is therefore not reported.
                            boolean pt_Found = false;
                            boolean br_Found = false;
                            boolean us_Found = false;
                            boolean anySurgeFound = false;

                            switch (MasterApplication.countryCode) {
                                case "pt":
                                    if (uberX_SurgeFound == 1
                                            || uberXL_SurgeFound == 1
                                            || uberBlack_SurgeFound == 1
                                            || uberACCESS_SurgeFound
                                            || uberGREEN_SurgeFound) {pt_Found = true;}
                                    break;
                                case "br":
                                    if (uberX_SurgeFound == 1
                                            || uberSELECT_SurgeFound == 1
                                            || uberBlack_SurgeFound == 1
                                            || uberBAG_SurgeFound == 1
                                            || uberBlackBAG_SurgeFound == 1) {br_Found = true;}
                                    break;
                                case "us":
                                    if (uberX_SurgeFound == 1
                                            || uberXL_SurgeFound == 1
                                            || uberBlack_SurgeFound == 1) {us_Found = true;}
                                    break;
                                default:
                                    if (uberX_SurgeFound == 1
                                            || uberXL_SurgeFound == 1
                                            || uberBlack_SurgeFound == 1
                                            || uberACCESS_SurgeFound
                                            || uberGREEN_SurgeFound
                                            || uberSELECT_SurgeFound == 1
                                            || uberBAG_SurgeFound == 1
                                            || uberBlackBAG_SurgeFound == 1) {
                                        anySurgeFound = true;}
                                    break;
                            }

                            // anySurgeFound is set only in the default branch, so for pt, br and
                            // us the country-specific flag alone decides.
                            if ((MasterApplication.countryCode.equals("pt") && pt_Found) ||
                                    (MasterApplication.countryCode.equals("br") && br_Found) ||
                                    (MasterApplication.countryCode.equals("us") && us_Found) ||
                                    anySurgeFound) {

                                // Lists every found product in a fixed order, whatever the country
                                // filter. Reaching this branch means at least one flag is set, so
                                // the text is never empty and the trim below removes only the
                                // final ", ". For example, UberX 1.5 and Black 1.8 give "UberX:
                                // 1.5x, UberBlack: 1.8x".
                                String mensagem = "";
                                if (uberX_SurgeFound == 1) {
                                    mensagem += "UberX: " + uberX_SurgeValue + "x, ";
                                }
                                if (uberSELECT_SurgeFound == 1) {
                                    mensagem += "SELECT: " + uberSELECT_SurgeValue + "x, ";
                                }
                                if (uberBlack_SurgeFound == 1) {
                                    mensagem += "UberBlack: " + uberBlack_SurgeValue + "x, ";
                                }
                                if (uberBAG_SurgeFound == 1) {
                                    mensagem += "BAG: " + uberBAG_SurgeValue + "x, ";
                                }
                                if (uberBlackBAG_SurgeFound == 1) {
                                    mensagem += "BlackBAG: " + uberBlackBAG_SurgeValue + "x, ";
                                }
                                if (uberXL_SurgeFound == 1) {
                                    mensagem += "UberXL: " + uberXL_SurgeValue + "x, ";
                                }
                                if (uberACCESS_SurgeFound) {
                                    mensagem += "Access: " + uberACCESS_SurgeValue + "x, ";
                                }
                                if (uberGREEN_SurgeFound) {
                                    mensagem += "Green: " + uberGREEN_SurgeValue + "x, ";
                                }

                                //remove last comma
                                mensagem = mensagem.substring(0, mensagem.length() - 2);

                                // This local shadows the static field of the same name and holds
                                // the highest found value for this area only. It stays 1.1 if
                                // every found value is at most 1.1.
                                double maxSurge = 1.1;
                                if (uberX_SurgeFound == 1 && uberX_SurgeValue > maxSurge) {
                                    maxSurge = uberX_SurgeValue;
                                }
                                if (uberSELECT_SurgeFound == 1 && uberSELECT_SurgeValue > maxSurge) {
                                    maxSurge = uberSELECT_SurgeValue;
                                }
                                if (uberBlack_SurgeFound == 1 && uberBlack_SurgeValue > maxSurge) {
                                    maxSurge = uberBlack_SurgeValue;
                                }
                                if (uberBAG_SurgeFound == 1 && uberBAG_SurgeValue > maxSurge) {
                                    maxSurge = uberBAG_SurgeValue;
                                }
                                if (uberBlackBAG_SurgeFound == 1 &&
                                        uberBlackBAG_SurgeValue > maxSurge) {
                                    maxSurge = uberBlackBAG_SurgeValue;
                                }
                                if (uberXL_SurgeFound == 1 && uberXL_SurgeValue > maxSurge) {
                                    maxSurge = uberXL_SurgeValue;
                                }
                                if (uberACCESS_SurgeFound && uberACCESS_SurgeValue > maxSurge) {
                                    maxSurge = uberACCESS_SurgeValue;
                                }
                                if (uberGREEN_SurgeFound && uberGREEN_SurgeValue > maxSurge) {
                                    maxSurge = uberGREEN_SurgeValue;
                                }

                                // The flag is written inside the callback, after the request has
                                // completed.
                                surgeFound[0] = true;

                                // The static maximum only rises here; SurgeCheckTask resets it to
                                // 1.1 when a tick finds nothing.
                                if (maxSurge > ServiceDinamico.maxSurge) {
                                    ServiceDinamico.maxSurge = maxSurge;
                                }

                                // Posts with this area's own maximum; the message and position
                                // feed the alert text and its tap intent.
                                postSurgeNotification(appContext, false, title,
                                        mensagem, maxSurge, lt);
                            } else {
                                // When no surge qualifies, only this area's alert, keyed by its
                                // title, is cancelled. Other areas' alerts and the summary stay.
                                surgeFound[0] = false;
                                postSurgeNotification(appContext, true, title,
                                        null, 0, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }.execute();

        return surgeFound[0];
    }

    /**
     * Posts or cancels one area's alert, identified by title.hashCode() + 1. When posting, it
     * derives a fill color from this area's surge and a stroke color from the static maximum, and
     * builds a tap intent that opens MainActivity on the area's marker. It also refreshes the
     * group summary on Android N and later. Premium users get the title, distance and per-product
     * text; others get only the surge value and a premium hint.
     */
    private static void postSurgeNotification(Context context, boolean clearNotif,
                                              String title, String message, double surge,
                                              LatLng lt) {
        Intent notificationIntent;
        PendingIntent pendingIntent;
        NotificationManager notificationManager;

        if (!clearNotif) {
            // The starting fill is argb(255, 255, 200, 0) and the stroke rgb(180, 200, 0). The
            // premium branch overwrites both, and the free branch replaces both with grey 90.
            int green = 200;
            int blue = 0;
            int red = 255;
            int alpha = 255;

            int blueStroke = 0;
            int redStroke = 180;
            int greenStroke = 200;

            // As surge rises from 1.1 to 2.5, green falls from 225 to 0 while alpha climbs to 255;
            // red then falls from 240 down to 160 at 3.0 and above. Each step needs an exact
            // match, so a value such as 1.25 matches none and takes the last branch, alpha 255 and
            // green 226. For example, surge 1.5 gives argb(248, 255, 140, 0).
            if (MasterApplication.isPremium || MainActivity.isPremiumPlus) {
                if (surge <= 1.1) {
                    alpha = 210;
                    green = 225;
                } else if (surge == 1.2) {
                    alpha = 220;
                    green = 200;
                } else if (surge == 1.3) {
                    alpha = 230;
                    green = 180;
                } else if (surge == 1.4) {
                    alpha = 240;
                    green = 160;
                } else if (surge == 1.5) {
                    alpha = 248;
                    green = 140;
                } else if (surge == 1.6) {
                    alpha = 255;
                    green = 120;
                } else if (surge == 1.7) {
                    alpha = 255;
                    green = 100;
                } else if (surge == 1.8) {
                    alpha = 255;
                    green = 80;
                } else if (surge == 1.9) {
                    alpha = 255;
                    green = 40;
                } else if (surge == 2.0) {
                    alpha = 255;
                    green = 32;
                } else if (surge == 2.1) {
                    alpha = 255;
                    green = 24;
                } else if (surge == 2.2) {
                    alpha = 255;
                    green = 16;
                } else if (surge == 2.3) {
                    alpha = 255;
                    green = 8;
                } else if (surge == 2.4 || surge == 2.5) {
                    alpha = 255;
                    green = 0;
                } else if (surge == 2.6) {
                    alpha = 255;
                    green = 0;
                    red = 240;
                } else if (surge == 2.7) {
                    alpha = 255;
                    green = 0;
                    red = 220;
                } else if (surge == 2.8) {
                    alpha = 255;
                    green = 0;
                    red = 200;
                } else if (surge == 2.9) {
                    alpha = 255;
                    green = 0;
                    red = 180;
                } else if (surge >= 3.0) {
                    alpha = 255;
                    green = 0;
                    red = 160;
                } else {
                    alpha = 255;
                    green = 226;
                }

                // The stroke uses the same steps, keyed on the static maximum across areas and at
                // full alpha; a maximum of 2.7 gives rgb(220, 0, 0).
                if (maxSurge <= 1.1) {
                    redStroke = 255;
                    greenStroke = 225;
                    blueStroke = 0;
                } else if (maxSurge == 1.2) {
                    redStroke = 255;
                    greenStroke = 200;
                    blueStroke = 0;
                } else if (maxSurge == 1.3) {
                    redStroke = 255;
                    greenStroke = 180;
                    blueStroke = 0;
                } else if (maxSurge == 1.4) {
                    redStroke = 255;
                    greenStroke = 160;
                    blueStroke = 0;
                } else if (maxSurge == 1.5) {
                    redStroke = 255;
                    greenStroke = 140;
                    blueStroke = 0;
                } else if (maxSurge == 1.6) {
                    redStroke = 255;
                    greenStroke = 120;
                    blueStroke = 0;
                } else if (maxSurge == 1.7) {
                    redStroke = 255;
                    greenStroke = 100;
                    blueStroke = 0;
                } else if (maxSurge == 1.8) {
                    redStroke = 255;
                    greenStroke = 80;
                    blueStroke = 0;
                } else if (maxSurge == 1.9) {
                    redStroke = 255;
                    greenStroke = 40;
                    blueStroke = 0;
                } else if (maxSurge == 2.0) {
                    redStroke = 255;
                    greenStroke = 32;
                    blueStroke = 0;
                } else if (maxSurge == 2.1) {
                    redStroke = 255;
                    greenStroke = 24;
                    blueStroke = 0;
                } else if (maxSurge == 2.2) {
                    redStroke = 255;
                    greenStroke = 16;
                    blueStroke = 0;
                } else if (maxSurge == 2.3) {
                    redStroke = 255;
                    greenStroke = 8;
                    blueStroke = 0;
                } else if (maxSurge == 2.4 || maxSurge == 2.5) {
                    redStroke = 255;
                    greenStroke = 0;
                    blueStroke = 0;
                } else if (maxSurge == 2.6) {
                    redStroke = 240;
                    greenStroke = 0;
                    blueStroke = 0;
                } else if (maxSurge == 2.7) {
                    redStroke = 220;
                    greenStroke = 0;
                    blueStroke = 0;
                } else if (maxSurge == 2.8) {
                    redStroke = 200;
                    greenStroke = 0;
                    blueStroke = 0;
                } else if (maxSurge == 2.9) {
                    redStroke = 180;
                    greenStroke = 0;
                    blueStroke = 0;
                } else if (maxSurge >= 3.0) {
                    redStroke = 160;
                    greenStroke = 0;
                    blueStroke = 0;
                } else {
                    redStroke = 255;
                    greenStroke = 226;
                    blueStroke = 0;
                }
            } else {
                // Without premium, both colors become grey 90, 90, 90.
                red = green = blue = 90;
                redStroke = greenStroke = blueStroke = 90;
            }

            int notifiedColor = Color.argb(alpha, red, green, blue);
            int groupNotifiedColor = Color.argb(255, redStroke, greenStroke, blueStroke);

            notificationManager = (NotificationManager)
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // CLEAR_TOP brings an existing MainActivity to the top and removes the activities
            // above it. The action and extras carry the area's title, message and position to it.
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.setAction("open_din_marker");
            notificationIntent.putExtra("titleee", title);
            notificationIntent.putExtra("subtitleee", message);
            // lt must be non-null here; only the clearing call passes null.
            notificationIntent.putExtra("lattt", lt.latitude);
            notificationIntent.putExtra("lonnn", lt.longitude);

            // Request code title.hashCode() + 2 gives each area its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one for the same area.
            pendingIntent = PendingIntent.getActivity(context, title.hashCode() + 2,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Builds the distance from the current position to the area, in km to one decimal and
            // rounded up: 2345 m becomes 2.345 and is shown as 2.4. A latitude of exactly 0 is
            // read as no position and shows 0.0km.
            String contentTitle = "";
            if (currentLat != 0) {
                @SuppressLint("DefaultLocale") DecimalFormat df = new DecimalFormat("#.#");
                df.setRoundingMode(RoundingMode.CEILING);
                contentTitle = " - " + df.format(AppHelper.getInstance().greatCircleMeters(
                        currentLat, currentLon, lt.latitude, lt.longitude)
                        / 1000) + "km)";
            } else {
                contentTitle = " - 0.0km)";
            }

            if (MasterApplication.isPremium || MainActivity.isPremiumPlus) {
                // The builder's channel argument is the area title, but setChannelId below
                // replaces it with the alerts channel. setOnlyAlertOnce makes an update to an
                // alert already shown for the same area silent.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                        context, title)
                        .setSmallIcon(R.drawable.ic_dinamica2)
                        .setDefaults(8)
                        .setContentTitle(title + " " + context.getString(R.string._Surge)
                                + contentTitle)
                        .setContentText(message)
                        .setVibrate(new long[]{800})
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setGroup(channelGroupId)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setChannelId("DinamicaAlertsServiceChannel")
                        .setColor(notifiedColor);
                if (notificationManager != null) {
                    // The summary is posted under id 23233 with this alert's fill color, so it
                    // shows the color of whichever area posted last.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                            groupSummaryBuilder != null) {
                        groupSummaryBuilder.setColor(notifiedColor);
                        notificationManager.notify(23233, groupSummaryBuilder.build());
                    }

                    // The +1 offset matches the id cancelled in the clearing branch.
                    notificationManager.notify(title.hashCode() + 1, notificationBuilder.build());
                }
            } else {
                // Free alerts show only the surge value and a prompt about premium details, and
                // the summary takes the grey stroke color.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                        context, title)
                        .setSmallIcon(R.drawable.ic_dinamica2)
                        .setDefaults(8)
                        .setContentTitle(context.getString(R.string.Surge_) + String.valueOf(surge)
                                + "x")
                        .setContentText(context.getString(
                                R.string.detailed_notification_on_premium))
                        .setVibrate(new long[]{800})
                        .setAutoCancel(true)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent)
                        .setGroup(channelGroupId)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setChannelId("DinamicaAlertsServiceChannel")
                        .setColor(Color.GRAY);
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                            groupSummaryBuilder != null) {
                        groupSummaryBuilder.setColor(groupNotifiedColor);
                        notificationManager.notify(23233, groupSummaryBuilder.build());
                    }

                    notificationManager.notify(title.hashCode() + 1, notificationBuilder.build());
                }
            }
        } else {
            // Clearing needs only title; the other arguments are not used on this path.
            notificationManager = (NotificationManager)
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.cancel(title.hashCode() + 1);
            }
        }
    }

    /**
     * Returning null means the service cannot be bound; it runs only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels polling, resets shared state to its starting values and stops GPS updates, so a
     * later start begins from scratch.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The product flags, token and running maximum are not reset here; onCreate reloads the
        // flags and token on the next start.
        markerCount = 0;
        surgeAreas = null;
        surgeAreasCopy = null;
        refreshInterval = 180;

        // Both must exist, since no listener is registered when GPS was off at start.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
