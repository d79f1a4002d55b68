package com.galroren.rebu;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.galroren.rebu.mileage_tracking.TrackingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data2.AppHelper;

/**
 * The app's background service, which the screens check for and tell of state changes by
 * broadcast (com.galroren.rebu.action.MASTER_SERVICE_RECEIVER).
 */
public class MasterService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        registerCarWatch();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Mileage tracking: TrackingService watches the car's Bluetooth and tells of it by a
    // MASTER_APP_ACTION broadcast; the car's connect starts a tracked trip, its disconnect ends it
    // and caches it in mileage.json, which the tracking screen uploads and lists.
    JSONObject trip;
    Location lastFix;
    final LocationListener tripListener = location -> addFix(location);

    final BroadcastReceiver carReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra("GOT_CAR_BLE_STATUS", false)) return;
            if (intent.getBooleanExtra("CAR_BT_CONNECTED", false)) startTrip();
            else endTrip();
        }
    };

    void registerCarWatch() {
        registerReceiver(carReceiver, new IntentFilter("MASTER_APP_ACTION"), Context.RECEIVER_NOT_EXPORTED);
        startForegroundService(new Intent(this, TrackingService.class));
    }

    // The tracking screen's "drive detection" option (on unless turned off) lets trips start.
    void startTrip() {
        if (trip != null || !getSharedPreferences("quick_load", Context.MODE_PRIVATE).getBoolean("MILEAGE_TRACKING_AUTO_ON", true)) return;
        try {
            if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            trip = new JSONObject().put("local_cache_id", AppHelper.getInstance().getAndroidId(this) + "_" + now)
                    .put("android_id", AppHelper.getInstance().getAndroidId(this))
                    .put("email", MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", ""))
                    .put("start_time", now).put("distance_in_meters", 0L).put("route", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        lastFix = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 20, tripListener, getMainLooper());
    }

    void addFix(Location location) {
        if (trip == null) return;
        try {
            if (lastFix == null) trip.put("start_lat", location.getLatitude()).put("start_lon", location.getLongitude());
            else trip.put("distance_in_meters", trip.getLong("distance_in_meters") + Math.round(lastFix.distanceTo(location)));
            trip.put("end_lat", location.getLatitude()).put("end_lon", location.getLongitude());
            trip.getJSONArray("route").put(new JSONObject().put("lat", location.getLatitude()).put("lon", location.getLongitude()));
            lastFix = location;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // A trip without a fix has no place and is dropped.
    void endTrip() {
        if (trip == null) return;
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(tripListener);
        try {
            if (lastFix != null) {
                JSONArray cached = new JSONArray(AppHelper.getInstance().readCacheFile2(this));
                cached.put(trip.put("end_time", System.currentTimeMillis()));
                AppHelper.getInstance().writeCacheFile(cached.toString(), this, "mileage.json");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trip = null;
    }
}
