/*
 * Runs a fare meter as a foreground location service. onStartCommand either restores a saved trip
 * from SharedPreferences or starts a fresh one, then starts a one-second timer, GPS updates and an
 * ongoing notification. Each GPS fix passes through the listener, and so does each timer tick,
 * which replays the last fix. The listener adds metres to MasterApplication.bearing, recomputes
 * MasterApplication.totalFare from distance, elapsed seconds and rates, saves a trip snapshot, and
 * pushes text to the notification and, through the main-thread handler, to MeterActivity's static
 * views. State is shared through static fields of MasterApplication, MeterActivity and
 * MainActivity, so the screens read the values this service writes.
 */
package com.galroren.rebu;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.data2.AppHelper;

import com.google.android.gms.maps.model.PolylineOptions;

import strings.StringDecoder;

import app.log.DebugLog;

public class ServiceMeter extends Service {
    /**
     * Public constants decoded once when the class is loaded.
     */
    public static final String lookupKeyOne = StringDecoder.decode(-152515838029390L);
    public static final String lookupKeyTwo = StringDecoder.decode(-152640392080974L);
    /**
     * Service-scoped preferences opened in onCreate. They hold the resume flag and the trip
     * snapshot the listener writes, while rates and the unit toggle are read from
     * MasterApplication.prefs.
     */
    public SharedPreferences prefs = null;

    /**
     * Non-null while ElapsedTicker is scheduled. startTimers uses it as its already-started guard,
     * and onDestroy cancels and clears it.
     */
    public Timer timer;
    /**
     * Never attached to a layout; only its base is used, as the reference point from which
     * ElapsedTicker derives elapsed seconds.
     */
    public Chronometer chronometer;
    public Location lastLocation = null;
    private LocationManager locationManager;
    /**
     * Flips on each accepted fix, so the snapshot and path point are written on every second
     * accepted fix. It starts true, so the first accepted fix is saved.
     */
    private boolean saveAllowed = true;
    private NotificationCompat.Builder notificationBuilder;
    private LocationListener locationListener;
    /**
     * Created in onCreate on the main thread; it carries UI work off the Timer thread.
     */
    Handler handler;
    /**
     * Set just before location updates start on a resume, so the first usable fix adds the gap
     * between the restored position and the device's current one.
     */
    public boolean distanceStartPending = false;
    private RemoteViews remoteViews = null;
    private NotificationManager notificationManager = null;
    /**
     * Ensures MeterActivity is launched on arrival at most once per service instance.
     */
    public boolean launchedActivity = false;

    /**
     * Returns null, so the service is only started and never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Provider comparison used by isBetterLocation; two null providers count as equal.
     */
    private boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hides the icon and separator of the notification layout on API 31 and newer.
     */
    private void hideNotificationViews() {
        if (Build.VERSION.SDK_INT >= 31 && remoteViews != null) {
            // 8 is View.GONE, so the icon and separator take no space in the layout.
            remoteViews.setViewVisibility(R.id.llIcon, 8);
            remoteViews.setViewVisibility(R.id.separator, 8);
        }
    }

    /** Feed the main-thread Handler from a background thread. */
    private void postToHandler(Runnable runnable) {
        // The location listener can run on the Timer thread when ElapsedTicker replays a fix, so
        // view writes are posted here to run on the main looper.
        handler.post(runnable);
    }

    /**
     * Scheduled every 1000 ms by startTimers and runs on the Timer's background thread.
     */
    private class ElapsedTicker extends TimerTask {
        @Override
        public void run() {

            // The millisecond difference is cast to int before dividing, so 65,400 ms since the
            // base gives 65 seconds. After a resume the base was moved back, so the count
            // continues from the restored value.
            MasterApplication.elapsedSeconds = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;

            DebugLog.log(StringDecoder.decode(-457217997876814L), 
                StringDecoder.decode(-457239472713294L) + MasterApplication.elapsedSeconds);

            // Replaying the stored fix drives the listener every second, so the time part of the
            // fare and the display advance even when GPS sends nothing. The same Location object
            // has equal time and accuracy, so isBetterLocation rejects it and no distance is
            // added.
            if (locationListener != null && MasterApplication.previousLocation != null) {
                locationListener.onLocationChanged(MasterApplication.previousLocation);
            }
        }
    }

    /**
     * Builds the ongoing notification and promotes the service to the foreground. resume chooses
     * whether the notification clock starts at zero or odo seconds back, so odo is taken in
     * seconds.
     */
    private void startNotification(final Boolean resume, final int odo) {

        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-151394851565134L));
        remoteViews = new RemoteViews(getPackageName(), R.layout.meter_notif_layout);
        hideNotificationViews();
        // Tapping the notification brings MeterActivity to the front through this intent.
        Intent notificationIntent = new Intent(ServiceMeter.this, MeterActivity.class);
        notificationIntent.setAction(StringDecoder.decode(-151450686139982L));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // FLAG_IMMUTABLE is passed from API 31, where a PendingIntent must declare its mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(ServiceMeter.this, 0,
            notificationIntent,
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Notification channels and groups exist only from API 26. Creating one with an id that
        // already exists does not duplicate it, so this can run on every start.
        if (Build.VERSION.SDK_INT >= 26) {

            String channelgroupID = StringDecoder.decode(-151626779799118L);
            String channelgroupName = getString(R.string.Functions);
            NotificationChannelGroup functionalgroup = new NotificationChannelGroup(channelgroupID,
                    channelgroupName);

            notificationManager.createNotificationChannelGroup(functionalgroup);

            String channelID = StringDecoder.decode(-151751333850702L);
            String channelName = StringDecoder.decode(-151841528163918L);
            String channelgroup = StringDecoder.decode(-151884477836878L);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, importance);
            mChannel.setShowBadge(false);
            mChannel.setGroup(channelgroup);

            notificationManager.createNotificationChannel(mChannel);
        }
        // The notification chronometer counts from a base in elapsedRealtime. For odo 300 the base
        // is now minus 300,000 ms, so it shows 5:00 at once. odo * 1000 is int arithmetic and
        // stays exact up to 2,147,483 seconds.
        if (resume) {

            if (remoteViews != null) {

                remoteViews.setChronometer(R.id.tvTime,
                        SystemClock.elapsedRealtime() - (odo * 1000) ,
                        null, true);
            }
        } else {
            if (remoteViews != null) {

                remoteViews.setChronometer(R.id.tvTime,
                        SystemClock.elapsedRealtime(),
                        null, true);
            }
        }

        // remoteViews was just created above, so this branch is always taken here.
        if (remoteViews != null) {

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), StringDecoder.decode(-152009031888462L));
            notificationBuilder.setSmallIcon(R.drawable.ic_rebumeter_notif)
                    .setUsesChronometer(true)
                    .setContentTitle(StringDecoder.decode(-152099226201678L))
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setCategory(StringDecoder.decode(-152142175874638L))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setChannelId(StringDecoder.decode(-152176535613006L))
                    .setContent(remoteViews);

            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 this overload declares the location foreground type. 113 is the
                // notification id, which notify and cancel reuse elsewhere.
                startForeground(113, notificationBuilder.build(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(113, notificationBuilder.build());
            }
        }

        // recompute total from restored elapsed + distance
        MasterApplication.totalFare = MasterApplication.surgeMultiplier * (MasterApplication.baseFare + (!MasterApplication.useMiles ? MasterApplication.bearing / 1000.0f : MasterApplication.bearing / 1608.0f) * MasterApplication.distanceRate + MasterApplication.elapsedSeconds * MasterApplication.minuteRate / 60.0f) + MasterApplication.extraFee;

        // The floor replaces the whole total, extraFee included, so here a fare below minimumFare
        // shows exactly minimumFare.
        if (MasterApplication.totalFare < MasterApplication.minimumFare) {

            MasterApplication.totalFare = MasterApplication.minimumFare;
        }

        String fare = String.format(StringDecoder.decode(-152266729926222L), MasterApplication.totalFare);

	    if (remoteViews != null) {

		    remoteViews.setTextViewText(R.id.tvTotalValue, MasterApplication.currencySymbol + StringDecoder.decode(-152288204762702L) + fare);
	    }
        // Posted again under id 113 so the total text set just above appears on the foreground
        // notification.
        notificationManager.notify(113, notificationBuilder.build());
        DebugLog.log(StringDecoder.decode(-152296794697294L), StringDecoder.decode(-152344039337550L));
    }

    /**
     * A second call returns while the timer exists, so a repeated start command neither adds a
     * second ticker nor resets the clock.
     */
    private void startTimers() {

        if (timer != null) {
            return;
        }

        chronometer = new Chronometer(this);
        timer = new Timer();

        // When this flag is set, both chronometers are backdated by the restored elapsedSeconds.
        // For example, 300 s gives a base 300,000 ms before now, so the tick count continues
        // instead of restarting.
        if (prefs.getBoolean(StringDecoder.decode(-151240232742478L), false)) {

            chronometer.setBase(SystemClock.elapsedRealtime() - (MasterApplication.elapsedSeconds * 1000) );
            MeterActivity.tripChronometer.setBase(SystemClock.elapsedRealtime() - (MasterApplication.elapsedSeconds * 1000));
        } else {

            chronometer.setBase(SystemClock.elapsedRealtime());
            MeterActivity.tripChronometer.setBase(SystemClock.elapsedRealtime());
        }
        chronometer.start();
        MeterActivity.tripChronometer.start();
        // The first run is immediate (delay 0), then one runs every second at a fixed rate.
        timer.scheduleAtFixedRate(new ElapsedTicker(), 0, 1000);
    }

    /**
     * Ranks a new fix against the current one. A fix more than two minutes newer always wins, and
     * one more than two minutes older always loses. Within that window, a more accurate fix wins;
     * otherwise a newer fix wins if it is no less accurate, or if it is at most 200 m less
     * accurate and from the same provider. A null current fix means any new fix is better.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {

            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000;
        boolean isSignificantlyOlder = timeDelta < -120000;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {

            return true;
        } else if (isSignificantlyOlder) {

            return false;
        }

        // The accuracy difference is truncated to int, so radii that differ by under a metre count
        // as equal. For example, 10.4 against 10.0 gives 0, neither more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = equalsNullSafe(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {

            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {

            return true;
        }
        return false;
    }

    /**
     * Registers the GPS listener once; while locationListener is set, later calls return at once.
     */
    public void startLocationUpdates() {

        if (locationListener != null) {
            return;
        }
        locationManager = (LocationManager) getApplicationContext().getSystemService(StringDecoder.decode(-152442823585358L));
        // When the provider is disabled nothing is registered and locationListener stays null, so
        // a later start command tries again.
        if (!locationManager.isProviderEnabled(StringDecoder.decode(-152481478291022L))) {
        } else {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            locationListener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {

                    // Set before the mock check, so even a rejected fix updates launchedLatLng.
                    MasterApplication.launchedLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                    // Mock fixes are moved to 0,0 and then ignored unless deviceId equals one of
                    // the five listed values.
                    if (location.isFromMockProvider()) {

                        if ((!MasterApplication.deviceId.equals(StringDecoder.decode(-1113059503976014L))) && (!MasterApplication.deviceId.equals(StringDecoder.decode(-1113132518420046L))) && (!MasterApplication.deviceId.equals(StringDecoder.decode(-1113205532864078L))) && (!MasterApplication.deviceId.equals(StringDecoder.decode(-1113278547308110L))) && (!MasterApplication.deviceId.equals(StringDecoder.decode(-1113351561752142L)))) {

                            location.setLatitude(0);
                            location.setLongitude(0);
                            return;
                        }
                    }

                    DebugLog.log(StringDecoder.decode(-1113424576196174L), StringDecoder.decode(-1113471820836430L));

                    // A null previousLocation marks the first fix of a trip. That fix seeds the
                    // path and writes the trip-start values but adds no distance.
                    if (MasterApplication.previousLocation == null) {

                        DebugLog.log(StringDecoder.decode(-1113544835280462L),
                                String.valueOf(location.getLatitude()) + StringDecoder.decode(-1113617849724494L) + String.valueOf(location.getLongitude()));
                        MasterApplication.lastLocation = location;
                        MasterApplication.previousLocation = location;
                        MasterApplication.appConfig = new PolylineOptions();
                        MasterApplication.pathPoints = new ArrayList<>();

						// Colour -1 is the ARGB int 0xFFFFFFFF, opaque white.
						MasterApplication.appConfig.color(-1).width(2);

                        LatLng startPoint = new LatLng(location.getLatitude(), location.getLongitude());
                        MasterApplication.appConfig.add(startPoint);

						MasterApplication.pathPoints.add(startPoint);

						// Each value goes through its own edit().apply(), so the values are
						// committed separately and asynchronously.
						prefs.edit().putBoolean(StringDecoder.decode(-1113626439659086L),true).apply();
						prefs.edit().putString(StringDecoder.decode(-1113781058481742L), MasterApplication.tripLabel).apply();
						prefs.edit().putBoolean(StringDecoder.decode(-1113952857173582L), MasterApplication.tripFlag).apply();

						if (MasterApplication.lastLocation != null) {

							prefs.edit().putString(StringDecoder.decode(-1114154720636494L), String.valueOf(MasterApplication.lastLocation.getLatitude())).apply();
							prefs.edit().putString(StringDecoder.decode(-1114330814295630L), String.valueOf(MasterApplication.lastLocation.getLongitude())).apply();
						}

						prefs.edit().putString(StringDecoder.decode(-1114506907954766L), String.valueOf(MasterApplication.tripLatitude)).apply();
						prefs.edit().putString(StringDecoder.decode(-1114661526777422L), String.valueOf(MasterApplication.tripLongitude)).apply();
						prefs.edit().putString(StringDecoder.decode(-1114816145600078L), MasterApplication.tripNote).apply();
						prefs.edit().putLong(StringDecoder.decode(-1114975059390030L), MasterApplication.startTime).apply();
					} else {

                        // distance and path are not updated while paused
                        if (!MasterApplication.isPaused) {

                            // After a resume, the first fix with a non-zero latitude adds its
                            // distance from the restored previousLocation, which counts travel
                            // made while the meter was down.
                            if ((distanceStartPending) && (location.getLatitude() != 0)) {
                                distanceStartPending = false;

                                DebugLog.log(StringDecoder.decode(-1115138268147278L), String.valueOf(MasterApplication.bearing));
                                DebugLog.log(StringDecoder.decode(-1115172627885646L), String.valueOf(location.toString()));

                                if (MasterApplication.previousLocation != null) {
                                    MasterApplication.bearing += location.distanceTo(MasterApplication.previousLocation);
                                } else {
                                    MasterApplication.previousLocation = location;
                                }
                            }
                            // Only a fix that beats the current one adds distance and becomes
                            // previousLocation. For example, a fix 120 m from the last accepted
                            // one adds 120 to bearing.
                            if (isBetterLocation(location, MasterApplication.previousLocation)) {

                                DebugLog.log(StringDecoder.decode(-1115206987624014L),
                                        StringDecoder.decode(-1115254232264270L) + location.distanceTo(MasterApplication.previousLocation));

                                // distanceTo returns metres, so bearing is a running total in
                                // metres.
                                MasterApplication.bearing += location.distanceTo(MasterApplication.previousLocation);
                                MasterApplication.previousLocation = location;

                                DebugLog.log(StringDecoder.decode(-1115305771871822L),
                                        String.valueOf(location.getLatitude()) + StringDecoder.decode(-1115383081283150L) + String.valueOf(location.getLongitude()));

                                DebugLog.log(StringDecoder.decode(-1115391671217742L), StringDecoder.decode(-1115468980629070L) + MasterApplication.bearing);

                                // appConfig is null before the first fix and after onDestroy, so
                                // nothing is saved or drawn then.
                                if (MasterApplication.appConfig != null) {

                                    // With saveAllowed true, the snapshot is saved, the point is
                                    // appended and the flag goes false; the next accepted fix only
                                    // sets it back. So accepted fixes 1, 3 and 5 are saved, and 2
                                    // and 4 are not.
                                    if (isSaveAllowed(ServiceMeter.this)) {
                                        setSaveAllowed(ServiceMeter.this, false);

                                        prefs.edit().putInt(StringDecoder.decode(-1115511930302030L), MasterApplication.elapsedSeconds).apply();

                                        prefs.edit().putString(StringDecoder.decode(-1115683728993870L), (String.valueOf(MasterApplication.previousLocation.getLatitude()))).apply();
                                        prefs.edit().putString(StringDecoder.decode(-1115855527685710L), (String.valueOf(MasterApplication.previousLocation.getLongitude()))).apply();
                                        prefs.edit().putFloat(StringDecoder.decode(-1116027326377550L), MasterApplication.bearing).apply();
                                        prefs.edit().putFloat(StringDecoder.decode(-1116207715003982L), MasterApplication.totalFare).apply();
                                        prefs.edit().putInt(StringDecoder.decode(-1116353743892046L), MasterApplication.tripCount).apply();

                                        LatLng nextPoint = new LatLng(location.getLatitude(), location.getLongitude());
                                        MasterApplication.appConfig.add(nextPoint);

                                        if (MasterApplication.pathPoints != null) {
                                            MasterApplication.pathPoints.add(nextPoint);
                                        }
                                    } else {
                                        setSaveAllowed(ServiceMeter.this, true);
                                    }
                                }
                            }
                        }
                    }
                    // The minimum is compared with the fare before extraFee. Below it, the total
                    // is minimumFare plus extraFee; otherwise it is the full formula plus
                    // extraFee. Example with minimumFare 8 and extraFee 1: a formula result of 6
                    // gives 9, and 10 gives 11.
                    MasterApplication.totalFare = MasterApplication.surgeMultiplier * (MasterApplication.baseFare + (!MasterApplication.useMiles ? MasterApplication.bearing / 1000.0f : MasterApplication.bearing / 1608.0f) * MasterApplication.distanceRate + MasterApplication.elapsedSeconds * (MasterApplication.minuteRate / 60.0f));
                    if (MasterApplication.totalFare < MasterApplication.minimumFare) {

                        MasterApplication.totalFare = MasterApplication.minimumFare + MasterApplication.extraFee;

                    } else {

                        MasterApplication.totalFare = MasterApplication.surgeMultiplier * (MasterApplication.baseFare + (!MasterApplication.useMiles ? MasterApplication.bearing / 1000.0f : MasterApplication.bearing / 1608.0f) * MasterApplication.distanceRate + MasterApplication.elapsedSeconds * (MasterApplication.minuteRate / 60.0f)) + MasterApplication.extraFee;
                    }
					// Shown kilometres divide metres by 1000 and shown miles by 1609.34, while the
					// fare divides by 1608 for miles.
					final String km = String.format(Locale.getDefault(), StringDecoder.decode(-1116508362714702L), (MasterApplication.bearing / 1000.0f));

					final String miles = String.format(Locale.getDefault(), StringDecoder.decode(-1116529837551182L), (MasterApplication.bearing / 1609.34));

					StringDecoder.decode(-1116551312387662L);

					final String fare = String.format(Locale.getDefault(), StringDecoder.decode(-1116589967093326L), MasterApplication.totalFare);

					// A fresh RemoteViews replaces the old one on each update, so recorded view
					// actions do not pile up across fixes. If building it throws, the update ends
					// here, skipping the activity text and the arrival check.
					if (getRemoteViews(ServiceMeter.this) != null) {

						setRemoteViews(ServiceMeter.this, null);
						if (getPackageName() == null) return;
						try {
							setRemoteViews(ServiceMeter.this, new RemoteViews(getPackageName(), R.layout.meter_notif_layout));
						} catch (Exception ignored) {
							return;
						}
						if ((getRemoteViews(ServiceMeter.this) != null) && (km != null) && (fare != null) && (MasterApplication.currencySymbol != null)) {

							hideNotificationViewsFor(ServiceMeter.this);

							try {

								// Keeps the notification clock in step with elapsedSeconds after
								// the views are rebuilt.
								getRemoteViews(ServiceMeter.this).setChronometer(R.id.tvTime, SystemClock.elapsedRealtime() - (MasterApplication.elapsedSeconds * 1000), null, true);

								// Re-read on every update, so a change of units shows on the next
								// fix or tick.
								MasterApplication.useMiles = MasterApplication.prefs.getBoolean(StringDecoder.decode(-1116611441929806L), false);

								if (!MasterApplication.useMiles) {

									getRemoteViews(ServiceMeter.this).setTextViewText(R.id.tvDistance, km + StringDecoder.decode(-1116757470817870L));

								} else {

									getRemoteViews(ServiceMeter.this).setTextViewText(R.id.tvDistance, miles + StringDecoder.decode(-1116774650687054L));
								}

								getRemoteViews(ServiceMeter.this).setTextViewText(R.id.tvTotalValue, MasterApplication.currencySymbol + StringDecoder.decode(-1116796125523534L) + fare);

							} catch (NullPointerException e) {

								e.printStackTrace();

							}
						}
						if (!MasterApplication.isPaused) {
							// nextInt(4) + 1 ranges from 1 to 4, so the notification is re-posted
							// on about one update in four, and never while paused.
							int randNotif = new Random().nextInt(4) + 1;
							DebugLog.log(StringDecoder.decode(-1116804715458126L), StringDecoder.decode(-1116851960098382L) + randNotif);

							if ((randNotif == 1) && (getNotificationManager(ServiceMeter.this) != null) && (getNotificationBuilder(ServiceMeter.this) != null)) {

								getNotificationBuilder(ServiceMeter.this).setContent(getRemoteViews(ServiceMeter.this));
								getNotificationManager(ServiceMeter.this).notify(113, getNotificationBuilder(ServiceMeter.this).build());
							}
						}
					}

					// Runs on the main thread through the handler, because this listener can be
					// called from the Timer thread.
					postToHandlerFor(ServiceMeter.this, () -> updateTripText(fare, km, miles));

					// fire at most once per trip
                    if (MasterApplication.endLocation != null) {

                        // launchedActivity is set before the activity starts, so once
                        // previousLocation matches endLocation by AppHelper.isSamePoint, later
                        // fixes and ticks do not launch it again.
                        if ((!launchedActivity) && (MasterApplication.previousLocation != null) && AppHelper.getInstance().isSamePoint(MasterApplication.previousLocation.getLatitude(), MasterApplication.previousLocation.getLongitude(), MasterApplication.endLocation.latitude, MasterApplication.endLocation.longitude)) {
                            launchedActivity = true;

                            if (getApplicationContext() != null) {

                                Intent intent = new Intent(getApplicationContext(), MeterActivity.class);
                                intent.setAction(StringDecoder.decode(-1116882024869454L));
                                // Starting an activity from a service context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                                startActivity(intent);

                            }
                        }
                    }
				}

				// Writes fare and distance into MeterActivity's views only while they exist and
				// neither the progress bar nor the result card is visible. A null string is
				// replaced by a decoded placeholder.
				private static void updateTripText(final String fare, final String km, final String miles) {
					if ((MeterActivity.totalValueText != null) && (MeterActivity.distanceText != null) 
						&& (MeterActivity.progressBar.getVisibility() != View.VISIBLE) && (MeterActivity.resultCard.getVisibility() != View.VISIBLE)) {

						MeterActivity.totalValueText.setText(MasterApplication.currencySymbol + StringDecoder.decode(-1117139722907214L) + ((fare == null) ? StringDecoder.decode(-1117148312841806L) : fare));

						MasterApplication.useMiles = MasterApplication.prefs.getBoolean(StringDecoder.decode(-1117174082645582L), false);

						if (!MasterApplication.useMiles) {

							MeterActivity.distanceText.setText(((km == null) ? StringDecoder.decode(-1117320111533646L) : km) + StringDecoder.decode(-1117332996435534L));

						} else {

							MeterActivity.distanceText.setText(((miles == null) ? StringDecoder.decode(-1117350176304718L) : miles) + StringDecoder.decode(-1117363061206606L));
						}
					}
				}

				@Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                    // Fades the GPS-disabled notice out over 300 ms; the end action does nothing.
                    MainActivity.gpsEnabled = true;
                    if (MeterActivity.gpsDisabledText != null) {
                        MeterActivity.gpsDisabledText.animate().alpha(0.0f).setDuration(300).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
                    }
                }

                @Override
                public void onProviderDisabled(String s) {
                    // Only the flag and a log entry change here; no view is updated.
                    MainActivity.gpsEnabled = false;
                    DebugLog.log(StringDecoder.decode(-1117058118528590L), StringDecoder.decode(-1117131132972622L));
                }
            };
            // Updates arrive at most every 8,000 ms and only after 50 m of movement; ElapsedTicker
            // keeps time moving between them. A null looper delivers callbacks on the calling
            // thread's looper, which is the main thread when called from onStartCommand.
            locationManager.requestLocationUpdates(StringDecoder.decode(-152498658160206L), 8000, 50 , locationListener, null);
        }
    }

    @Override
    public void onCreate() {
        // A Handler built with no arguments binds to the looper of the thread running onCreate,
        // which for a service is the main thread.
        handler = new Handler();
        super.onCreate();
        prefs = getSharedPreferences(StringDecoder.decode(-145553696042574L), Context.MODE_PRIVATE);
        MasterApplication.useMiles = prefs.getBoolean(StringDecoder.decode(-145648185323086L), false);
    }

    @Override
    public void onDestroy() {
        // Clearing previousLocation sends the next fix into the first-fix branch and a fresh path,
        // unless onStartCommand restores it first.
        MasterApplication.appConfig = null;
        MasterApplication.previousLocation = null;

        if (locationManager != null && locationListener != null) {

            // Stops GPS delivery; cancelling the timer below stops the replayed fixes.
            locationManager.removeUpdates(locationListener);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (MeterActivity.tripChronometer != null) {
            MeterActivity.tripChronometer.stop();
        }
        if (notificationManager != null) {

            // Uses the same id 113 as startForeground and notify; from API 26 the channel is
            // deleted as well.
            notificationManager.cancel(113);
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.deleteNotificationChannel(StringDecoder.decode(-152352629272142L));
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; this returns START_STICKY without touching
        // the meter.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        String action = intent.getAction();
        // Only this action starts or resumes the meter. Any other action is just logged, but the
        // route copy below still runs.
        if (action.equals(StringDecoder.decode(-145794214211150L))) {
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-145987487739470L), Context.MODE_PRIVATE);
                }
                DebugLog.log(StringDecoder.decode(-146081977019982L), StringDecoder.decode(-146137811594830L));

                // Rates come from MasterApplication.prefs, with defaults of base 2.5, minimum 0,
                // distance rate 1.90 and minute rate 0.20.
                MasterApplication.baseFare = MasterApplication.prefs.getFloat(StringDecoder.decode(-146236595842638L), 2.5f);
                MasterApplication.minimumFare = MasterApplication.prefs.getFloat(StringDecoder.decode(-146378329763406L), 0.0f);
                MasterApplication.distanceRate = MasterApplication.prefs.getFloat(StringDecoder.decode(-146528653618766L), 1.90f);
                MasterApplication.minuteRate = MasterApplication.prefs.getFloat(StringDecoder.decode(-146683272441422L), 0.20f);
                // When this flag is set the saved trip is rebuilt; otherwise a fresh trip starts.
                if (prefs.getBoolean(StringDecoder.decode(-146816416427598L), false)) {
                    DebugLog.log(StringDecoder.decode(-146971035250254L), String.valueOf(prefs.getBoolean(StringDecoder.decode(-147035459759694L), false)));
                    MasterApplication.tripLabel = prefs.getString(StringDecoder.decode(-147190078582350L), StringDecoder.decode(-147361877274190L));
                    MasterApplication.tripFlag = prefs.getBoolean(StringDecoder.decode(-147366172241486L), false);

                    Location locationK = new Location(StringDecoder.decode(-147568035704398L));
                    String x = prefs.getString(StringDecoder.decode(-147585215573582L), StringDecoder.decode(-147761309232718L));
                    // When the stored string matches the compared constant, the coordinates come
                    // from MasterApplication.maxSpeed and totalDistance instead of being parsed.
                    if (!x.equals(StringDecoder.decode(-147765604200014L))) {
                        // Double.parseDouble throws NumberFormatException if the stored string is
                        // not numeric.
                        locationK.setLatitude(Double.parseDouble(x));
                        locationK.setLongitude(Double.parseDouble(prefs.getString(StringDecoder.decode(-147769899167310L), StringDecoder.decode(-147945992826446L))));
                    } else {
                        locationK.setLatitude(MasterApplication.maxSpeed);
                        locationK.setLongitude(MasterApplication.totalDistance);
                    }
                    MasterApplication.lastLocation = locationK;

                    String c = prefs.getString(StringDecoder.decode(-147950287793742L), StringDecoder.decode(-148104906616398L));
                    if (!c.equals(StringDecoder.decode(-148109201583694L))) {
                        MasterApplication.tripLatitude = Double.parseDouble(c);
                        MasterApplication.tripLongitude = Double.parseDouble(prefs.getString(StringDecoder.decode(-148113496550990L), StringDecoder.decode(-148268115373646L)));
                    }

                    MasterApplication.tripNote = prefs.getString(StringDecoder.decode(-148285295242830L), StringDecoder.decode(-148444209032782L));
                    MasterApplication.startTime = prefs.getLong(StringDecoder.decode(-148448504000078L), 0);

                    MasterApplication.elapsedSeconds = prefs.getInt(StringDecoder.decode(-148611712757326L), 0);

                    Location locationU = new Location(StringDecoder.decode(-148783511449166L));

                    String z = prefs.getString(StringDecoder.decode(-148800691318350L), StringDecoder.decode(-148972490010190L));
                    if (!(z.equals(StringDecoder.decode(-148976784977486L))) && (!z.equals(StringDecoder.decode(-148981079944782L)))) {
                        locationU.setLatitude(Double.parseDouble(z));
                        locationU.setLongitude(Double.parseDouble(prefs.getString(StringDecoder.decode(-148998259813966L), StringDecoder.decode(-149170058505806L))));
                    } else {
                        locationU.setLatitude(MasterApplication.maxSpeed);
                        locationU.setLongitude(MasterApplication.totalDistance);
                    }
                    // The restored fix becomes previousLocation, so new fixes extend from it
                    // instead of taking the first-fix branch.
                    MasterApplication.previousLocation = locationU;
                    lastLocation = new Location(StringDecoder.decode(-149174353473102L));
                    // lastLocation ends up referring to the same object as previousLocation.
                    lastLocation = MasterApplication.previousLocation;
                    MasterApplication.bearing = prefs.getFloat(StringDecoder.decode(-149191533342286L), 0f);
                    MasterApplication.totalFare = prefs.getFloat(StringDecoder.decode(-149371921968718L), 0f);
                    MasterApplication.tripCount = prefs.getInt(StringDecoder.decode(-149517950856782L), 0);
                    MasterApplication.extraFee = prefs.getFloat(StringDecoder.decode(-149672569679438L), 0f);
                    MasterApplication.surgeMultiplier = prefs.getFloat(StringDecoder.decode(-149810008632910L), 1f);
                    if (MeterActivity.dynamicText != null) {
                        MeterActivity.dynamicText.setText(getString(R.string.SURGE_) + StringDecoder.decode(-149964627455566L) + MasterApplication.surgeMultiplier + StringDecoder.decode(-149973217390158L));
                    }

                    // The display starts from the base fare only. For example, surge 1.5, base 2.5
                    // and extraFee 1 give 4.75; startNotification later recomputes with the
                    // restored distance and seconds.
                    MasterApplication.totalFare = MasterApplication.surgeMultiplier * (MasterApplication.baseFare + 0.0f + 0.0f) + MasterApplication.extraFee;

                    if ((MasterApplication.totalFare < MasterApplication.minimumFare)) {

                        MasterApplication.totalFare = MasterApplication.minimumFare;
                    }

                      String kilometers = String.format(StringDecoder.decode(-149981807324750L), MasterApplication.totalFare);

					if (MeterActivity.totalValueText != null) {

						MeterActivity.totalValueText.setText(MasterApplication.currencySymbol + StringDecoder.decode(-150003282161230L) + kilometers);
					}
                    MasterApplication.useMiles = MasterApplication.prefs.getBoolean(StringDecoder.decode(-150011872095822L), false);
                    if (!MasterApplication.useMiles) {

                        String ameliaBedelia = String.format(StringDecoder.decode(-150157900983886L), 0.0);
                        if (MeterActivity.distanceText != null) {

                        MeterActivity.distanceText.setText(ameliaBedelia + StringDecoder.decode(-150179375820366L));
                        }
                    } else {

                        String ameliaBedeliaMi = String.format(StringDecoder.decode(-150196555689550L), 0.0);
                        if (MeterActivity.distanceText != null) {
                            
                        MeterActivity.distanceText.setText(ameliaBedeliaMi + StringDecoder.decode(-150218030526030L));
                        }
                    }
                    // A positive restored fee is written back and shown with the tax label. Zero
                    // or a negative fee is stored as 0, and the add-tax prompt is shown.
                    float fee = MasterApplication.extraFee;
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-150239505362510L), Context.MODE_PRIVATE);
                    }
                    if (fee > 0) {

                        MasterApplication.extraFee = fee;
                        MasterApplication.prefs.edit().putFloat(StringDecoder.decode(-150333994643022L), MasterApplication.extraFee).apply();
                        String rates = String.format(StringDecoder.decode(-150471433596494L), MasterApplication.extraFee);
                        if (MeterActivity.addTaxText != null) {
                        MeterActivity.addTaxText.setText(getString(R.string.fare_plus_tax) + StringDecoder.decode(-150492908432974L) + MasterApplication.currencySymbol + StringDecoder.decode(-150501498367566L) + rates);
                        }

                    } else {

                        MasterApplication.extraFee = 0f;

                        MasterApplication.prefs.edit().putFloat(StringDecoder.decode(-150510088302158L), MasterApplication.extraFee).apply();
                        if (MeterActivity.addTaxText != null) {
                        MeterActivity.addTaxText.setText((getString(R.string.add_plus_tax)));
                        }
                    }
                    // The order matters. startTimers reads the restored elapsedSeconds for the
                    // clock base, distanceStartPending must be true before the listener can
                    // receive a fix, and startNotification comes last so its fare uses the
                    // restored distance and seconds.
                    startTimers();
                    distanceStartPending = true;
                    startLocationUpdates();

                    DebugLog.log(StringDecoder.decode(-150647527255630L), String.valueOf(MasterApplication.elapsedSeconds));
                    startNotification(true, MasterApplication.elapsedSeconds);
                } else {

                    // New trip: fee and distance start at zero. Surge is read from the intent only
                    // when it carries extras; otherwise the previous value stays.
                    MasterApplication.extraFee = 0f;
                    MasterApplication.bearing = 0f;

                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // If extras exist but lack this key, the multiplier is 1.
                        MasterApplication.surgeMultiplier = intent.getFloatExtra(StringDecoder.decode(-150681886993998L), 1f);

                        prefs.edit().putFloat(StringDecoder.decode(-150720541699662L), MasterApplication.surgeMultiplier).apply();
                        if (MeterActivity.dynamicText != null) {
                        MeterActivity.dynamicText.setText(getString(R.string.SURGE_) + StringDecoder.decode(-150875160522318L) + MasterApplication.surgeMultiplier + StringDecoder.decode(-150883750456910L));
                        }
                    }
                    MasterApplication.totalFare = MasterApplication.surgeMultiplier * (MasterApplication.baseFare + 0.0f + 0.0f) + MasterApplication.extraFee;

                    if ((MasterApplication.totalFare < MasterApplication.minimumFare)) {

                        MasterApplication.totalFare = MasterApplication.minimumFare;
                    }

                    String dollars = String.format(StringDecoder.decode(-150892340391502L), MasterApplication.totalFare);

					if (MeterActivity.totalValueText != null) {

						MeterActivity.totalValueText.setText(MasterApplication.currencySymbol + StringDecoder.decode(-150913815227982L) + dollars);

						// The distance label is reset only when the total label exists.
						MasterApplication.useMiles = MasterApplication.prefs.getBoolean(StringDecoder.decode(-150922405162574L), false);

						if (!MasterApplication.useMiles) {

							String ameliaBedeliaZero = String.format(StringDecoder.decode(-151068434050638L), 0.0);

							MeterActivity.distanceText.setText(ameliaBedeliaZero + StringDecoder.decode(-151089908887118L));

						} else {

							String ameliaBedeliaMiZero = String.format(StringDecoder.decode(-151107088756302L), 0.0);

							MeterActivity.distanceText.setText(ameliaBedeliaMiZero + StringDecoder.decode(-151128563592782L));
						}


					}

					startTimers();

                    startLocationUpdates();
                    // The notification clock starts at zero for a new trip.
                    startNotification(false, 0);
                }
        } else {
                DebugLog.log(StringDecoder.decode(-151150038429262L), StringDecoder.decode(-151205873004110L));
        }

        // After every start command, routeStart is replaced by startLocation only while
        // MainActivity's info panel is visible, and routeEnd takes endLocation whenever routeStart
        // is set.
        if ((MasterApplication.routeStart != null) && (MainActivity.infoPanel.getVisibility() == View.VISIBLE)) {
            if (MasterApplication.startLocation != null) {
				MasterApplication.routeStart = MasterApplication.startLocation;
			}
        }
		if (MasterApplication.routeStart != null) {
            if (MasterApplication.endLocation != null) {
				MasterApplication.routeEnd = MasterApplication.endLocation;
			}
        }
        return START_STICKY;
    }

    /**
     * These static helpers read and write one instance's private notification and save state
     * through an explicit ServiceMeter; the location listener calls them with ServiceMeter.this.
     */
    static RemoteViews getRemoteViews(ServiceMeter meter) {
        return meter.remoteViews;
    }

    static LocationListener getLocationListener(ServiceMeter meter) {
        return meter.locationListener;
    }

    static NotificationCompat.Builder getNotificationBuilder(ServiceMeter meter) {
        return meter.notificationBuilder;
    }

    static NotificationManager getNotificationManager(ServiceMeter meter) {
        return meter.notificationManager;
    }

    static boolean isSaveAllowed(ServiceMeter meter) {
        return meter.saveAllowed;
    }

    static void setRemoteViews(ServiceMeter meter, RemoteViews views) {
        meter.remoteViews = views;
    }

    static void setSaveAllowed(ServiceMeter meter, boolean allowed) {
        meter.saveAllowed = allowed;
    }

    static void hideNotificationViewsFor(ServiceMeter meter) {
        meter.hideNotificationViews();
    }

    static void postToHandlerFor(ServiceMeter meter, Runnable runnable) {
        meter.postToHandler(runnable);
    }
}
