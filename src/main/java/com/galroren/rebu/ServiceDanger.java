/*
 * Runs as a foreground service that follows GPS fixes and shows a floating overlay with an arrow,
 * distance and strength bar when the device comes within a set distance of a zone whose "str"
 * value meets a threshold. Zones come from two JSON lists: zoneListA, filled outside this class,
 * and fetchedZones, downloaded by fetchZones. Each list is cut down to a near subset around the
 * position where that subset was last built, and processLocation searches those subsets for the
 * closest qualifying zone. The location listener drives the whole flow on each fix: it may start a
 * fetch, rebuild one near subset, update a visible overlay and run processLocation. State lives
 * mostly in static fields that onDestroy resets, while the overlay views are instance fields that
 * showAlert creates and hideAlert releases.
 */
package com.galroren.rebu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import app.data2.AppHelper;
import com.galroren.rebu.util.ProgressBarDangerAnimation;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDanger extends Service {

    /**
     * Static so that onDestroy and a repeated startLocationUpdates can unregister the listener
     * that was registered earlier.
     */
    private static LocationManager locationManager = null;
    private static LocationListener locationListener = null;

    /**
     * Current position in degrees. Every fix updates it and it is zeroed when the GPS provider is
     * disabled. Every distance check and box filter in this class reads these values rather than
     * the Location object it was given.
     */
    private static double userLat    = 0.0;
    private static double userLng   = 0.0;
    /**
     * Set by a tap or long press on the overlay and cleared by a delayed Handler callback. While
     * it is true, processLocation skips the whole search and hides any overlay.
     */
    public static Boolean snoozed    = false;
    /**
     * Assigned only from the first fix, while it is still null. refreshAlertZones later reads its
     * bearing, because that method has no Location of its own.
     */
    public static Location lastLocation = null;
    /**
     * zoneListANear holds only the hexLat, hexLon and str fields of the zoneListA entries near
     * originA, and refreshNearbyZones rebuilds it.
     */
    public static JSONArray zoneListA = null;
    public static JSONArray zoneListANear = null;
    /**
     * Position where zoneListANear was last built. It starts at (0,0), so the first real fix is
     * more than 2000 m away and triggers a rebuild. applyZones also resets it after a fetch.
     */
    private static LatLng originA = new LatLng(0d, 0d);
    /**
     * Raw array parsed from the server response. fetchedZonesNear is its subset inside a wide box
     * around the position at the time the response was applied.
     */
    public static JSONArray fetchedZones = null;
    public static JSONArray fetchedZonesNear = null;
    public static JSONArray zoneListBNear = null;
    /**
     * Position where the last fetch result was applied. fetchZones starts a new request only after
     * moving more than 3000 m from here.
     */
    private static LatLng fetchOrigin = new LatLng(0d, 0d);
    private static LatLng originB = new LatLng(0d, 0d); // Position where zoneListBNear was last built

    /**
     * Stored in seconds (currentTimeMillis / 1000), so the 30 comparison in fetchZones allows at
     * most one request every 30 s.
     */
    public static long lastFetchTime = 0;
    /**
     * Makes the alert search inside refreshAlertZones run only once per service lifetime.
     * onDestroy clears it.
     */
    private static Boolean searchStarted = false;
    /**
     * Alert radius in metres. These defaults apply only until onCreate loads the preferences
     * (default 300 there), and onDestroy restores them.
     */
    public static Float alertDistance = 200f;
    /**
     * Minimum "str" value a zone needs before it can raise an alert.
     */
    public static Integer alertStrength = 80;
    /**
     * Set outside this class. When true, and neither debug nor test mode is on, refreshes, fetches
     * and showAlert all return at once.
     */
    public static Boolean suppressed = false;
    /**
     * Read only by showAlert, where calls less than 500 ms after the last accepted one are
     * ignored.
     */
    public static long lastAlertTime = 0; // Time when last alert was called, to not allow double alerts
    public String endpointHost;

    /**
     * Zone that the visible overlay points at. The listener treats a latitude of 0 as no zone and
     * then skips the overlay update.
     */
    LatLng nearestZone = new LatLng(0d, 0d);
    /**
     * Drives the strength bar target and colour when the listener refreshes the overlay.
     */
    Integer nearestStrength = 25;


    private static NotificationCompat.Builder notificationBuilder;
    private static NotificationManager notificationManager;

    LayoutInflater layoutInflater;
    WindowManager windowManager;
    WindowManager.LayoutParams overlayParams;

    /**
     * Views found inside the inflated overlay. hideAlert nulls only directionArrow, so the
     * listener uses that field as its test for whether the overlay exists.
     */
    public ImageView directionArrow;
    public ProgressBar strengthBar;
    public TextView distanceText;

    /**
     * Flips on every processLocation call, so the zone search runs on every other fix. The
     * listener reads it before calling processLocation to decide which near list to rebuild.
     */
    Boolean readyForCheck = true;
    double bearing = 0;
    /**
     * alertHidden turns true the moment hideAlert starts, but alertShowing turns false only after
     * the exit animation ends. showAlert needs both, so it cannot add a second view while the old
     * one is still shrinking.
     */
    FrameLayout alertView = null;
    Boolean alertHidden = true;
    Boolean alertShowing = false;
    /**
     * Set in onPreExecute and cleared in applyZones. It blocks overlapping requests because both
     * the check and the set happen on the main thread.
     */
    static Boolean fetchInProgress = false;


    /**
     * Handles two kinds of start. The close action from the notification button turns the service
     * off, while any other start shows the foreground notification, checks permissions and begins
     * GPS updates. Only the permission-failure path returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The action string matches the one placed on closeIntent, so tapping the notification's
        // turn-off button arrives here.
        if(intent!=null && intent.getAction()!=null && intent.getAction().equals("com.galroren.rebu.action.closedanger") ) {

            // Keeps the on-screen switch in step with the service being stopped.
            if( MainActivity.dangerZoneSwitch!=null ) {
                MainActivity.dangerZoneSwitch.setChecked(false);
            }

            stopForeground(true);
            stopSelf();

        } else {

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,  0);

            // Notification channels and groups exist only from API 26. The group id is shared with
            // ServiceDinamico, so both services' channels appear under one group.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannelGroup channelGroup=new NotificationChannelGroup(ServiceDinamico.channelGroupId, getString(R.string.Functions));
                notificationManager.createNotificationChannelGroup(channelGroup);

                NotificationChannel dangerServiceChannel = new NotificationChannel("DangerServiceChannel",
                        getString(R.string.Danger_Zone), NotificationManager.IMPORTANCE_LOW);
                dangerServiceChannel.setShowBadge(false);
                dangerServiceChannel.setGroup(ServiceDinamico.channelGroupId);
                notificationManager.createNotificationChannel(dangerServiceChannel);
            }

            // Targets this same service with the close action, so the notification button
            // re-enters onStartCommand through the first branch.
            PendingIntent closeIntent = PendingIntent.getService(this, 0, new Intent(this, ServiceDanger.class).setAction("com.galroren.rebu.action.closedanger"), 0);
            notificationBuilder = new NotificationCompat.Builder(this, "DangerServiceChannel");
            notificationBuilder.setSmallIcon(R.drawable.ic_gun3)
                    .addAction(R.drawable.ic_location_off_black_24dp, getString(R.string.turn_off), closeIntent)
                    .setContentTitle(getString(R.string.Searching_Danger_Zones))
                    .setSubText(getString(R.string.Danger_Zone_Alert))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setSubText(getString(R.string.Danger_Zone))
                    .setShowWhen(false)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setChannelId("DangerServiceChannel")
                    .setColor(Color.argb( 255,193, 0, 0));

            // Puts the service in the foreground with the ongoing notification before the
            // permission check and location setup.
            startForeground(NotificationIds.DANGER_ZONE, notificationBuilder.build());

            // Adds group settings after going foreground and posts again under the same id, which
            // replaces the notification already shown.
            notificationBuilder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY).setGroup(getString(R.string.Danger_Zone)).setGroupSummary(false);
            notificationManager.notify(NotificationIds.DANGER_ZONE, notificationBuilder.build());

            // All three permissions must be held. If any one is missing, the service stops itself
            // below.
            String[] locationPerms = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            if( getApplicationContext() != null && !AppHelper.getInstance().hasPermissions(getApplicationContext(), locationPerms) ) {
                if (MainActivity.dangerZoneSwitch != null) {
                    MainActivity.dangerZoneSwitch.setChecked(false);
                }

                stopForeground(true);
                stopSelf();

                Toast.makeText(getApplicationContext(), getString(R.string.permission_removed), Toast.LENGTH_LONG).show();
                return START_NOT_STICKY;
            }

            // Registers the GPS listener, but only if the GPS provider is currently enabled.
            startLocationUpdates();

            // Seeds the position from the app's last fix until the first GPS fix arrives.
            userLat = MasterApplication.maxSpeed;
            userLng = MasterApplication.totalDistance;


            Toast.makeText(getApplicationContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.danger_zone_activated)), Toast.LENGTH_SHORT ).show();
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {

        // Loads the shared preferences lazily when the application has not set them yet. The same
        // guard appears wherever this class reads a preference.
        if( MasterApplication.prefs == null ) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        // The stored preferences replace the field defaults: strength 50 and distance 300 m when
        // nothing is saved. The distance is stored as an int and widened to Float.
        alertStrength = MasterApplication.prefs.getInt("com.galroren.rebu.DangerAlertStr", 50);
        alertDistance = Float.valueOf( MasterApplication.prefs.getInt("com.galroren.rebu.DangerAlertDist", 300) );
        super.onCreate();

        // The host text comes from a URL-safe Base64 string supplied by MainActivity.
        byte[] h = Base64.decode(MainActivity.sDdns(), Base64.URL_SAFE);
        endpointHost = new String(h);

        // showAlert and hideAlert need this to add and remove the overlay window.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        AppHelper.getInstance().init(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service works only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        // Starts the overlay's exit animation. The view itself is removed when that animation
        // ends.
        if (!alertHidden) hideAlert();

        // Stops GPS callbacks before the static state below is cleared.
        if( locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        // Static fields outlive the service within the same process, so they are put back to their
        // field defaults here. onCreate then reloads the preference values for distance and
        // strength on the next start.
        searchStarted = false;
        userLat = 0d;
        userLng = 0d;
        snoozed = false;
        zoneListA = null;
        fetchedZonesNear  = null;
        fetchedZones  = null;
        zoneListANear  = null;
        zoneListBNear = null;
        locationManager  = null;
        locationListener  = null;
        alertDistance = 200f;
        alertStrength = 80;
        originA = new LatLng(0d, 0d);
        fetchOrigin = new LatLng(0d, 0d);
        originB = new LatLng(0d, 0d);
        fetchInProgress = false;
        lastFetchTime = 0;
        lastLocation = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    // Initial bearing in degrees (-180..180) from the start point to the end point
    public float bearingTo(double startLat, double  startLng, double  endLat, double  endLng){
        double  Δλ = Math.toRadians(endLng-startLng);

        double  θ = Math.atan2(Math.sin(Δλ)*Math.cos(Math.toRadians(endLat)),
                Math.cos(Math.toRadians(startLat))*Math.sin(Math.toRadians(endLat))-Math.sin(Math.toRadians(startLat))*Math.cos(Math.toRadians(endLat))*Math.cos(Δλ));

        return (float) Math.toDegrees(θ);
    }

    /**
     * Finds the nearest zone in zoneListANear that passes both the strength and distance tests,
     * and shows the overlay for it. If there is none, it tries zoneListBNear, skipping zones that
     * zoneListANear lists at the same point with lower strength. It hides the overlay when nothing
     * qualifies. Only every other call does any of this.
     */
    public void processLocation(Location location) {

        if( readyForCheck) {
            readyForCheck = false;

            boolean someAlertShown = false;

            if( !ServiceDanger.snoozed && zoneListANear != null ) {

                HashMap<Integer, Integer> sortedDistances = new HashMap<Integer, Integer>();

                for (int i = 0; i < zoneListANear.length(); i++) {
                    try {
                        double lng = zoneListANear.getJSONObject(i).getDouble("hexLon");
                        // Cheap box test before the great-circle distance, treating 100000 as
                        // metres per degree. With alertDistance 300 the half-width is 599 / 100000
                        // = 0.00599°, roughly 665 m of latitude. Longitude degrees shrink away
                        // from the equator, so the box is wider on the ground in that direction.
                        if (Math.abs(userLng - lng) < (ServiceDanger.alertDistance+299) / 100000f) {
                            double lat = zoneListANear.getJSONObject(i).getDouble("hexLat");

                            if (Math.abs(userLat - lat) < (ServiceDanger.alertDistance+299) / 100000f) {

                                int strength = zoneListANear.getJSONObject(i).getInt("str");
                                if (strength >= alertStrength) {
                                    float dist = AppHelper.getInstance().greatCircleMeters(userLat, userLng, lat, lng);

                                    // The 288 m offset matches the one subtracted from the
                                    // displayed distance, so a zone triggers within alertDistance
                                    // of a 288 m edge. With alertDistance 300, a zone 500 m away
                                    // passes (500 < 588) and the overlay shows "212 m".
                                    if (dist < (ServiceDanger.alertDistance+288)) {

                                        // Keyed by the truncated distance, so two zones at the
                                        // same whole metre keep only the later index. The TreeSet
                                        // below then takes the smallest key as the nearest zone.
                                        sortedDistances.put((int) dist, i);

                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!sortedDistances.isEmpty()) {

                    SortedSet<Integer> sortedSet = new TreeSet<Integer>(sortedDistances.keySet());

                    try {
                        // Index of the nearest zone
                        Integer index = sortedDistances.get(sortedSet.first());

                        if (index != null) {

                            double lat = zoneListANear.getJSONObject(index).getDouble("hexLat");
                            double lng = zoneListANear.getJSONObject(index).getDouble("hexLon");
                            int strength = zoneListANear.getJSONObject(index).getInt("str");
                            nearestStrength = strength;

                            nearestZone = new LatLng(lat, lng);

                            // Turns the compass bearing to the zone into an angle relative to the
                            // direction of travel. For example, a zone at 90° while heading 350°
                            // gives −260, which becomes 100 after adding 360.
                            double bear = bearingTo(userLat, userLng, nearestZone.latitude, nearestZone.longitude);

                            if (bear < 0) bear += 360D;

                            bearing = location.getBearing();
                            double turnAngle = bear - bearing;

                            if (turnAngle < 0) turnAngle += 360D;

                            if( directionArrow != null ) {
                                // Rotates the arrow of an overlay that is already visible. In that
                                // case showAlert below does not rebuild anything, because it only
                                // builds a view when none is showing.
                                directionArrow.animate().withLayer().setDuration(1900).rotation((float) turnAngle).start();
                            }

                            showAlert(Float.valueOf((float) turnAngle), (int) AppHelper.getInstance().greatCircleMeters(userLat, userLng, lat, lng), strength, this);
                            Log.d("AJSDIKASDBASD", "2");
                            someAlertShown = true;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The second list is searched only when the first one produced no alert, and only
                // while zoneListANear is non-null, because this block is nested inside that check.
                if( !someAlertShown && zoneListBNear != null ) {

                    HashMap<Integer, Integer> sortedDistancesB = new HashMap<Integer, Integer>();

                    for (int i = 0; i < zoneListBNear.length(); i++) {
                        try {
                            double lng = zoneListBNear.getJSONObject(i).getDouble("hexLon");
                            if (Math.abs(userLng - lng) < (ServiceDanger.alertDistance+303) / 100000f) {
                                double lat = zoneListBNear.getJSONObject(i).getDouble("hexLat");

                                if (Math.abs(userLat - lat) < (ServiceDanger.alertDistance+303) / 100000f) {

                                    int strength = zoneListBNear.getJSONObject(i).getInt("str");

                                    if (strength >= alertStrength) {
                                        float dist = AppHelper.getInstance().greatCircleMeters(userLat, userLng, lat, lng);

                                        if (dist <= (ServiceDanger.alertDistance+288)) {

                                            boolean covered = false;

                                            // A zone in the second list is skipped when
                                            // zoneListANear has an entry with exactly equal
                                            // coordinates whose strength is below the threshold,
                                            // so the first list's lower value decides for that
                                            // point.
                                            for (int j = 0; j < zoneListANear.length(); j++) {

                                                try {
                                                    if (zoneListANear.getJSONObject(j).getDouble("hexLon")==lng &&
                                                            zoneListANear.getJSONObject(j).getDouble("hexLat")==lat &&
                                                            zoneListANear.getJSONObject(j).getInt("str") < alertStrength) {

                                                        covered = true;
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (!covered) sortedDistancesB.put((int) dist, i);

                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!sortedDistancesB.isEmpty()) {

                        SortedSet<Integer> sortedSet = new TreeSet<Integer>(sortedDistancesB.keySet());

                        try {
                            // Index of the nearest zone
                            Integer index = sortedDistancesB.get(sortedSet.first());

                            if (index != null) {

                                double lat = zoneListBNear.getJSONObject(index).getDouble("hexLat");
                                double lng = zoneListBNear.getJSONObject(index).getDouble("hexLon");
                                int strength = zoneListBNear.getJSONObject(index).getInt("str");
                                nearestStrength = strength;

                                nearestZone = new LatLng(lat, lng);
                                double bear = bearingTo(userLat, userLng, nearestZone.latitude, nearestZone.longitude);

                                if (bear < 0) bear += 360D;

                                bearing = location.getBearing();
                                double turnAngle = bear - bearing;

                                if (turnAngle < 0) turnAngle += 360D;
                                if( directionArrow != null ) {
                                    directionArrow.animate().withLayer().setDuration(1900).rotation((float) turnAngle).start();
                                }
                                showAlert(Float.valueOf((float) turnAngle), (int) AppHelper.getInstance().greatCircleMeters(userLat, userLng, lat, lng), strength, this);

                                Log.d("AJSDIKASDBASD", "3");
                                someAlertShown = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Also reached when snoozed or when zoneListANear is null, so in those cases any
            // overlay is removed.
            if( !someAlertShown ) {
                if (!alertHidden) hideAlert();
            }

        } else {
            // Skipped pass. The next fix will run the search.
            readyForCheck = true;
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {

        locationManager = (LocationManager) getApplicationContext().getSystemService(Service.LOCATION_SERVICE);

        if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Removes the earlier listener so that repeated start commands do not stack several
            // listeners.
            if( locationListener != null ) {
                locationManager.removeUpdates(locationListener);
            }

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    // Mock locations are zeroed unless one of the bypass modes is on
                    if( location.isFromMockProvider() ) {
                        if( !MainActivity.testMode && !MainActivity.debugMode ) {
                            location.setLatitude(0d);
                            location.setLongitude(0d);
                        }
                    }

                    userLat = location.getLatitude();
                    userLng = location.getLongitude();

                    if( lastLocation == null ) {
                        lastLocation = new Location(LocationManager.GPS_PROVIDER);
                        lastLocation.setLatitude(location.getLatitude());
                        lastLocation.setLongitude(Double.valueOf(location.getLongitude()));
                        lastLocation.setBearing(location.getBearing());
                    }

                    // fetchZones applies its own time, distance and in-progress checks, so calling
                    // it on every fix is harmless.
                    fetchZones(userLat, userLng);

                    // Before processLocation flips the flag, a true value means this fix will be
                    // searched. The near list of zoneListA is rebuilt on searched fixes, and the
                    // near list of the fetched zones on the others.
                    if ( readyForCheck ) {
                        refreshNearbyZones(false);
                    } else {
                        refreshAlertZones(false);
                    }

                    // Keeps a visible overlay current between searches by recomputing the arrow
                    // angle, distance text and strength bar against nearestZone.
                    if (alertShowing && nearestZone.latitude != 0) { //If shown, update arrow, distance and strength bar

                        double bear = bearingTo(userLat, userLng, nearestZone.latitude, nearestZone.longitude);
                        if (bear < 0) bear += 360D;

                        bearing = location.getBearing();
                        double turnAngle = bear - bearing;
                        if (turnAngle < 0) turnAngle += 360D;
                        if( directionArrow != null ) {
                            directionArrow.animate().withLayer().setDuration(1900).rotation((float) turnAngle).start();
                        }

                        // directionArrow is null after hideAlert finishes, which guards the
                        // distance text and bar updates. Those two fields are assigned in
                        // showAlert.
                        if( directionArrow != null ) {
                            // Applies the same 288 m offset as showAlert. Anything under 1 m shows
                            // the IN string instead of a number.
                            float distNum = AppHelper.getInstance().greatCircleMeters(userLat, userLng, nearestZone.latitude, nearestZone.longitude) - 288;

                            if (distNum < 1) {
                                distanceText.setTextSize(20);
                                distanceText.setText(getString(R.string.IN));
                            } else {
                                distanceText.setText(((int) distNum) + " m");
                                distanceText.setTextSize(22);
                            }

                            // Maps strength bands of ten, from 25 upward, to a red tint whose
                            // alpha rises with strength. Each band here is one alpha step below
                            // the one showAlert uses for the same strength.
                            String color = "#666e0000";

                            if(nearestStrength >= 95 ) {
                                color = "#dd6e0000";
                            } else if(nearestStrength >= 85 ) {
                                color = "#cc6e0000";
                            } else if(nearestStrength >= 75 ) {
                                color = "#bb6e0000";
                            } else if(nearestStrength >= 65 ) {
                                color = "#aa6e0000";
                            } else if(nearestStrength >= 55 ) {
                                color = "#996e0000";
                            } else if(nearestStrength >= 45 ) {
                                color = "#886e0000";
                            } else if(nearestStrength >= 35 ) {
                                color = "#776e0000";
                            } else if(nearestStrength >= 25 ) {
                                color = "#666e0000";
                            } else {
                                color = "#556e0000";
                            }

                            strengthBar.getProgressDrawable().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);

                            // Animates the bar from its current progress to nearestStrength over
                            // 1900 ms, the same duration as the arrow rotation.
                            ProgressBarDangerAnimation animation = new ProgressBarDangerAnimation(strengthBar,strengthBar.getProgress(),nearestStrength);
                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                            animation.setDuration(1900);
                            strengthBar.startAnimation(animation);
                        }
                    }
                    Log.d("AJSDIKASDBASD", "severalChecks");
                    // Runs after the near lists have been rebuilt, so the search sees the lists
                    // built for this fix.
                    processLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // Only records the flag. Updates are not re-registered here.
                    MainControls.locationEnabled = true;
                }

                @Override
                public void onProviderDisabled(String provider) {

                    MainControls.locationEnabled = false;

                    // Zeroed coordinates put the user far from real zones until the next fix
                    // arrives.
                    userLat = 0d;
                    userLng = 0d;
                }
            };

            // Asks for a fix at least every 9000 ms and after at least 45 m of movement. A null
            // looper delivers callbacks on the calling thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 9000, 45f, locationListener, null);
        }

    }

    /**
     * Rebuilds zoneListANear from zoneListA when the user has moved more than 2000 m from originA.
     * The condition groups as (distance test || ignoreDistance) && non-empty list, so even
     * ignoreDistance does nothing when zoneListA is null or empty.
     */
    public static void refreshNearbyZones(Boolean ignoreDistance) {

        if (suppressed && (!MainActivity.debugMode && !MainActivity.testMode)) return;

        if (zoneListA != null && zoneListA.length() > 0 && (originA != null && AppHelper.getInstance().greatCircleMeters(userLat, userLng, originA.latitude, originA.longitude) > 2000f || ignoreDistance)) {

            try {
                zoneListANear = new JSONArray("[]");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < zoneListA.length(); i++) {

                try {
                    double lng = zoneListA.getJSONObject(i).getDouble("hexLon");
                    // The box is not square: with alertDistance 300 it allows 0.023° of longitude
                    // but 0.203° of latitude. Entries outside it are left out of the near list.
                    if (Math.abs(userLng - lng) < (ServiceDanger.alertDistance+2000) / 100000f) {
                        double lat = zoneListA.getJSONObject(i).getDouble("hexLat");

                        if (Math.abs(userLat - lat) < (ServiceDanger.alertDistance+20000) / 100000f) {

                            int strength = zoneListA.getJSONObject(i).getInt("str");
                            // Copies only the three fields that the later searches read.
                            JSONObject jsonZone = new JSONObject();
                            jsonZone.put("hexLat", lat);
                            jsonZone.put("hexLon", lng);
                            jsonZone.put("str", strength);
                            zoneListANear.put(jsonZone);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Updated only when a rebuild actually happened, so the 2000 m test keeps measuring
            // from the last rebuild.
            originA = new LatLng(userLat, userLng);
        }
    }

    /**
     * Rebuilds zoneListBNear from fetchedZonesNear under the same 2000 m rule, measured from
     * originB. On its first rebuild in a service lifetime it also searches for and shows the
     * nearest qualifying zone.
     */
    public void refreshAlertZones(Boolean ignoreDistance) {

        if (suppressed && (!MainActivity.debugMode && !MainActivity.testMode)) return;

        if (fetchedZonesNear != null && fetchedZonesNear.length() > 0 && (originB != null && AppHelper.getInstance().greatCircleMeters(userLat, userLng, originB.latitude, originB.longitude) > 2000f || ignoreDistance)) {

            try {
                zoneListBNear = new JSONArray("[]");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < fetchedZonesNear.length(); i++) {

                try {
                    double lng = fetchedZonesNear.getJSONObject(i).getDouble("hexLon");
                    if (Math.abs(userLng - lng) < (ServiceDanger.alertDistance+2000) / 100000f) {
                        double lat = fetchedZonesNear.getJSONObject(i).getDouble("hexLat");

                        if (Math.abs(userLat - lat) < (ServiceDanger.alertDistance+20000) / 100000f) {

                            int strength = fetchedZonesNear.getJSONObject(i).getInt("str");
                            JSONObject jsonZone = new JSONObject();
                            jsonZone.put("hexLat", lat);
                            jsonZone.put("hexLon", lng);
                            jsonZone.put("str", strength);
                            zoneListBNear.put(jsonZone);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Marks where this subset was built, so the next rebuild waits for another 2000 m of
            // movement.
            originB = new LatLng(userLat, userLng);

            if (!searchStarted) { // Only the first refresh searches for an alert here

                searchStarted = true;

                if (zoneListBNear != null) {

                    HashMap<Integer, Integer> sortedDistances = new HashMap<Integer, Integer>();

                    for (int i = 0; i < zoneListBNear.length(); i++) {
                        try {
                            double lng = zoneListBNear.getJSONObject(i).getDouble("hexLon");
                            if (Math.abs(userLng - lng) < (ServiceDanger.alertDistance+303) / 100000f) {
                                double lat = zoneListBNear.getJSONObject(i).getDouble("hexLat");

                                if (Math.abs(userLat - lat) < (ServiceDanger.alertDistance+303) / 100000f) {

                                    int strength = zoneListBNear.getJSONObject(i).getInt("str");

                                    if (strength >= alertStrength) {
                                        float dist = AppHelper.getInstance().greatCircleMeters(userLat, userLng, lat, lng);

                                        if (dist <= (ServiceDanger.alertDistance+288)) {

                                            boolean covered = false;

                                            // Unlike the matching loop in processLocation, this
                                            // one can run before zoneListANear exists, hence the
                                            // null guard.
                                            if (zoneListANear != null) {
                                                for (int j = 0; j < zoneListANear.length(); j++) {

                                                    try {
                                                        if (zoneListANear.getJSONObject(j).getDouble("hexLon")==lng &&
                                                            zoneListANear.getJSONObject(j).getDouble("hexLat")==lat &&
                                                                zoneListANear.getJSONObject(j).getInt("str") < alertStrength) {

                                                            covered = true;
                                                            break;
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            if (!covered) sortedDistances.put((int) dist, i);

                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!sortedDistances.isEmpty()) {

                        SortedSet<Integer> sortedSet = new TreeSet<Integer>(sortedDistances.keySet());

                        try {
                            // Index of the nearest zone
                            Integer index = sortedDistances.get(sortedSet.first());

                            if (index != null) {

                                double lat = zoneListBNear.getJSONObject(index).getDouble("hexLat");
                                double lng = zoneListBNear.getJSONObject(index).getDouble("hexLon");
                                int strength = zoneListBNear.getJSONObject(index).getInt("str");
                                nearestStrength = strength;

                                nearestZone = new LatLng(lat, lng);
                                double bear = bearingTo(userLat, userLng, nearestZone.latitude, nearestZone.longitude);

                                if (bear < 0) bear += 360D;

                                // No Location is passed to this method, so the heading comes from
                                // lastLocation. In the calls shown here, the first fix has already
                                // set it.
                                bearing = lastLocation.getBearing();
                                double turnAngle = bear - bearing;

                                if (turnAngle < 0) turnAngle += 360D;
                                if( directionArrow != null ) {
                                    directionArrow.animate().withLayer().setDuration(1900).rotation((float) turnAngle).start();
                                }
                                showAlert(Float.valueOf((float) turnAngle), (int) AppHelper.getInstance().greatCircleMeters(userLat, userLng, lat, lng), strength, this);

                                Log.d("AJSDIKASDBASD", "1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds, animates and adds the overlay window only when no overlay is present. Suppression
     * and a 500 ms throttle can reject a call first. Once the overlay is shown, arrow and text
     * updates happen elsewhere, not through further calls here.
     */
    public void showAlert(Float dir, int dist, int strength, final Context context) {

        if (suppressed && (!MainActivity.debugMode && !MainActivity.testMode)) return;

        // A lastAlertTime of 0 lets the very first call through. Rejected calls do not move the
        // timestamp, so the window is measured from the last accepted call.
        if (System.currentTimeMillis() - lastAlertTime < 500 && lastAlertTime > 0) {
            return;
        } else {
            lastAlertTime = System.currentTimeMillis();
        }

        if( !alertShowing && alertHidden ) {

            alertShowing = true;
            alertHidden = false;

            // Vibration is skipped in debug and test modes.
            if (!MainActivity.debugMode && !MainActivity.testMode) {
                AppHelper.getInstance().vibrate(3, 1, (Activity) null);
            }

            // Passing a root to inflate attaches the layout to it and returns that same root, so
            // alertView stays this FrameLayout with the layout inside.
            alertView = new FrameLayout(this);

            layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alertView = (FrameLayout) layoutInflater.inflate(R.layout.danger_zone_alert, alertView);
            directionArrow = alertView.findViewById(R.id.ivDangerDirection);
            directionArrow.setRotation(dir);
            distanceText = alertView.findViewById(R.id.tvDangerDist);

            // With dist 500 this shows "212 m". Any distance of 288 m or less shows the IN string
            // at a smaller size.
            if ( (dist-288) < 1 ) {
                distanceText.setText(getString(R.string.IN));
                distanceText.setTextSize(20);
            } else {
                distanceText.setText(((int) (dist-288)) + " m");
                distanceText.setTextSize(22);
            }

            strengthBar = alertView.findViewById(R.id.pbDanger);

            String color = "#666e0000";

            // Same banding as the listener's table, but one alpha step higher. The tint is applied
            // to the bar's drawable with MULTIPLY.
            if(strength >= 95 ) {
                color = "#ee6e0000";
            } else if(strength >= 85 ) {
                color = "#dd6e0000";
            } else if(strength >= 75 ) {
                color = "#cc6e0000";
            } else if(strength >= 65 ) {
                color = "#bb6e0000";
            } else if(strength >= 55 ) {
                color = "#aa6e0000";
            } else if(strength >= 45 ) {
                color = "#996e0000";
            } else if(strength >= 35 ) {
                color = "#886e0000";
            } else if(strength >= 25 ) {
                color = "#776e0000";
            } else {
                color = "#666e0000";
            }

            strengthBar.getProgressDrawable().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);

            ProgressBarDangerAnimation animation = new ProgressBarDangerAnimation(strengthBar,strengthBar.getProgress(),strength);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(1900);
            strengthBar.startAnimation(animation);

            // A long press shows the opening text, starts MainActivity with the current
            // coordinates, then 500 ms later restores the text and dismisses and snoozes just like
            // a tap. It returns false, so a click event still follows, and onClick ignores that
            // click while the opening text is showing.
            alertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if( distanceText != null ) {

                        final String prevTxt = distanceText.getText().toString();

                        distanceText.setTextSize(18);
                        distanceText.setText(getString(R.string.OPENING));

                        Intent dialogDangerHelper = new Intent(context, MainActivity.class);
                        dialogDangerHelper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dialogDangerHelper.setAction("open_danger_zone");
                        dialogDangerHelper.putExtra("laT", userLat);
                        dialogDangerHelper.putExtra("loN", userLng);

                        if( Build.VERSION.SDK_INT <= 23 ) {
                            dialogDangerHelper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        startActivity(dialogDangerHelper);

                        // The Handler is created on the main thread inside a view callback, so its
                        // runnables run on the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if( distanceText != null ) {
                                    distanceText.setTextSize(22);
                                    distanceText.setText(prevTxt);
                                }

                                if( MasterApplication.prefs == null ) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

                                // A dismiss preference of 0 keeps the overlay up and skips the
                                // snooze.
                                if( MasterApplication.prefs.getInt("com.galroren.rebu.DangerAlertDismiss", 2) == 0 ) return;

                                hideAlert();

                                ServiceDanger.snoozed = true;

                                Handler handler = new Handler();

                                // Snooze length by preference value: 1 gives 60 s, 3 gives 300 s,
                                // 4 gives 600 s, 5 gives 1200 s, and 2 or any other value gives
                                // 120 s.
                                int time = 120000;

                                if( MasterApplication.prefs != null ) {
                                    int tm = MasterApplication.prefs.getInt("com.galroren.rebu.DangerAlertDismiss", 2);

                                    if( tm == 0 ) time = 1;
                                    else if( tm == 1 ) time = 60000;
                                    else if( tm == 3 ) time = 300000;
                                    else if( tm == 4 ) time = 600000;
                                    else if( tm == 5 ) time = 1200000;
                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Ends the snooze, so the next searched fix can alert
                                        // again.
                                        ServiceDanger.snoozed = false;
                                    }
                                }, time);
                            }
                        }, 500);

                    }

                    return false;
                }
            });

            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ignores the click that follows a long press while MainActivity is opening.
                    if( distanceText.getText().equals(getString(R.string.OPENING)) ) return;

                    if( MasterApplication.prefs == null ) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

                    if( MasterApplication.prefs.getInt("com.galroren.rebu.DangerAlertDismiss", 2) == 0 ) return;

                    hideAlert();

                    ServiceDanger.snoozed = true;

                    Handler handler = new Handler();

                    int time = 120000;

                    if( MasterApplication.prefs != null ) {
                        int tm = MasterApplication.prefs.getInt("com.galroren.rebu.DangerAlertDismiss", 2);

                        if( tm == 0 ) time = 1;
                        else if( tm == 1 ) time = 60000;
                        else if( tm == 3 ) time = 300000;
                        else if( tm == 4 ) time = 600000;
                        else if( tm == 5 ) time = 1200000;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ServiceDanger.snoozed = false;
                        }
                    }, time);
                }
            });

            // Overlay windows use TYPE_PHONE before API 26 and TYPE_APPLICATION_OVERLAY from 26.
            // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the view reach whatever is
            // underneath. The view sits vertically centred at the end edge.
            if( Build.VERSION.SDK_INT < 26 ) {
                overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                overlayParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                overlayParams.format = PixelFormat.TRANSLUCENT;

                windowManager.addView(alertView, overlayParams);
            } else {
                overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                overlayParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                overlayParams.format = PixelFormat.TRANSLUCENT;

                windowManager.addView(alertView, overlayParams);
            }

            // Starts at zero scale and overshoots to full size over 200 ms.
            alertView.setScaleX(0f);
            alertView.setScaleY(0f);

            alertView.animate().withLayer().scaleX(1f).scaleY(1f)
                    .setDuration(200)
                    .setInterpolator(new OvershootInterpolator(1f))
                    .start();

            if( MasterApplication.prefs == null ) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

            // Plays the bell sound unless the preference turns it off. The default is on.
            if( MasterApplication.prefs.getBoolean("com.galroren.rebu.DangerPlaySound",true ) ) {
                AppHelper.getInstance().playRawAudio(this, R.raw.bell);
            }
        }
    }

    /**
     * Marks the overlay as hidden at once, then shrinks it over 300 ms. Only when the animation
     * ends are alertShowing cleared and the view removed, so showAlert stays blocked until then.
     * If alertView is null, only the flag changes.
     */
    public void hideAlert() {

        alertHidden = true;

        if( alertView != null ) {
            alertView.animate().withLayer()
                    .setInterpolator(new AnticipateInterpolator(1f))
                    .scaleY(0f)
                    .scaleX(0f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            alertShowing = false;

                            // The end action runs later on the main thread, so the view is checked
                            // again before it is removed.
                            if( alertView != null ) {
                                alertView.setVisibility(View.GONE);
                                // Detaches the overlay window. Nulling directionArrow below stops
                                // the listener's overlay updates.
                                windowManager.removeView(alertView);
                                alertView = null;
                                layoutInflater = null;
                                directionArrow = null;
                            }
                        }
                    }).start();
        }
    }

    /**
     * Posts the current position to the zone endpoint. A request starts only when more than 30 s
     * have passed, no request is running, and the user is more than 3000 m from fetchOrigin. At
     * startup fetchOrigin is (0,0) and lastFetchTime is 0, so the first real fix fetches.
     */
    public void fetchZones(double originLat, double originLng) {

        if (suppressed && (!MainActivity.debugMode && !MainActivity.testMode)) return;

        if ((System.currentTimeMillis() / 1000L - lastFetchTime > 30) && fetchOrigin != null && !fetchInProgress && AppHelper.getInstance().greatCircleMeters(userLat, userLng, fetchOrigin.latitude, fetchOrigin.longitude) > 3000f) {

            // The time is recorded before the request, so a failed request also waits 30 s before
            // another is tried.
            lastFetchTime = System.currentTimeMillis() / 1000L;

            // The endpoint URL comes from a URL-safe Base64 string supplied by MainActivity.
            byte[] h = Base64.decode(MainActivity.sGetAreas(), Base64.URL_SAFE);
            final String url = new String(h);
            final JSONObject jsonDD = new JSONObject();

            try {
                jsonDD.put("hexLat", originLat);
                jsonDD.put("hexLon", originLng);
                jsonDD.put("type", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent as a form field named json whose value is this JSON text.
            final String json = jsonDD.toString();

            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {
                    // execute() runs this synchronously on the main thread, before any later
                    // location callback could pass the in-progress check.
                    fetchInProgress = true;
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... v) {

                    // Allows only TLS 1.2 with these three AES-GCM suites. A server offering none
                    // of them makes the connection fail with an IOException.
                    ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                            .build();

                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();

                    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                    RequestBody body = RequestBody.create(mediaType, "json="+json);

                    Request request = new Request.Builder()
                            .url(url)
                            .header("Authorization", "Token " + MainActivity.sAuth())
                            .post(body)
                            .build();

                    try {
                        Response response = client.newCall(request).execute();

                        // The body is read whatever the HTTP status is. fetchedZones is replaced
                        // only when the body parses as a JSON array, so after a failure the
                        // previous list stays and applyZones uses it again.
                        String resp = response.body().string();

                        if (resp != null) {
                            try {
                                fetchedZones = new JSONArray(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread, where every other reader of these static fields
                    // also runs.
                    applyZones(result);
                }

                protected void applyZones(String result) {

                    if( fetchedZones != null ) {

                        // Records the position at apply time, not the origin that was sent in the
                        // request.
                        fetchOrigin = new LatLng(userLat, userLng);

                        try {
                            fetchedZonesNear = new JSONArray("[]");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < fetchedZones.length(); i++) {

                            try {
                                double lng = fetchedZones.getJSONObject(i).getDouble("hexLon");
                                // Wider box than the near-list rebuilds: with alertDistance 300 it
                                // allows 0.063° of longitude and 0.603° of latitude.
                                if (Math.abs(userLng - lng) < (ServiceDanger.alertDistance+6000) / 100000f) {
                                    double lat = fetchedZones.getJSONObject(i).getDouble("hexLat");

                                    if (Math.abs(userLat - lat) < (ServiceDanger.alertDistance+60000) / 100000f) {

                                        int strength = fetchedZones.getJSONObject(i).getInt("str");
                                        JSONObject jsonZone = new JSONObject();
                                        jsonZone.put("hexLat", lat);
                                        jsonZone.put("hexLon", lng);
                                        jsonZone.put("str", strength);
                                        fetchedZonesNear.put(jsonZone);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Rebuilds zoneListBNear only if the user is more than 2000 m from
                        // originB. Otherwise fresh results reach zoneListBNear only after more
                        // movement.
                        refreshAlertZones(false);
                        // Resetting originA delays the next rebuild of zoneListANear until the
                        // user moves another 2000 m from here.
                        originA = new LatLng(userLat, userLng);

                    } else {
                        // Moving fetchOrigin back to (0,0) makes the distance test pass, so
                        // another request can start once 30 s have gone by.
                        fetchOrigin = new LatLng(0d, 0d);
                    }

                    // Cleared on every outcome, so a failed request does not block later ones.
                    fetchInProgress = false;
                    super.onPostExecute(result);
                }

            }.execute();
        }
    }
}
