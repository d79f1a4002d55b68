package com.galroren.rebu;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import com.galroren.rebu.mileage_tracking.TrackingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import app.data2.AppHelper;

import ble.BleManager;
import bledata.BleDevice;
import bledata.ScanFailure;
import blescan.BleScanCallback;
import blescan.ScanListener;

/**
 * The app's background service, which the screens check for and tell of state changes by
 * broadcast (com.galroren.rebu.action.MASTER_SERVICE_RECEIVER). For the panic button it scans for
 * a button to add (handing its MAC to BluetoothButtonActivity as "ITAG") and, for the press
 * tutorial, connects to the added button and tells each press by a BLE_NOTIFY broadcast.
 */
public class MasterService extends Service {
    // The button's service and its key-press characteristic.
    static final UUID BUTTON_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID BUTTON_PRESS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    // The standard client characteristic configuration descriptor.
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    BleScanCallback scanCallback;
    BluetoothGatt buttonGatt;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("com.galroren.rebu.action.BLE_START_ADD_IN_OTHER_ACTIVITY", false)) {
                scanForButton();
            } else if (intent.getBooleanExtra("com.galroren.rebu.action.BLE_STOP_ADD_IN_OTHER_ACTIVITY", false)) {
                BleManager.getInstance().stopScan(scanCallback);
            } else if (intent.getBooleanExtra("com.galroren.rebu.action.BLE_START_TUTORIAL_IN_OTHER_ACTIVITY", false)) {
                connectButton();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER"), Context.RECEIVER_NOT_EXPORTED);
        registerCarWatch();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(carReceiver);
        if (buttonGatt != null) buttonGatt.close();
        super.onDestroy();
    }

    // The first device whose name is a button's name is handed to the screen that adds it.
    void scanForButton() {
        scanCallback = new BleScanCallback(new ScanListener() {
            @Override
            public void onDeviceFound(BleDevice device) {
                if (device.getName() == null || !MasterApplication.appVersion.contains(device.getName())) return;
                BleManager.getInstance().stopScan(scanCallback);
                startActivity(new Intent(MasterService.this, BluetoothButtonActivity.class).putExtra("ITAG", device.getMac())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

            @Override
            public void onScanFinished() {
            }

            @Override
            public void onScanFailed(ScanFailure failure) {
            }
        });
        BleManager.getInstance().scan(scanCallback);
    }

    // Connects to the added button; once its presses are notified, the tutorial is told it is
    // connected, then of each press.
    void connectButton() {
        if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        String mac = MasterApplication.prefs.getString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || mac.isEmpty()) return;
        buttonGatt = adapter.getRemoteDevice(mac).connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattService service = gatt.getService(BUTTON_SERVICE);
                if (service == null || service.getCharacteristic(BUTTON_PRESS) == null) return;
                gatt.setCharacteristicNotification(service.getCharacteristic(BUTTON_PRESS), true);
                BluetoothGattDescriptor config = service.getCharacteristic(BUTTON_PRESS).getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
                sendBroadcast(new Intent("com.galroren.rebu.action.BLE_NOTIFY").putExtra("BLE_CONNECTED", true).setPackage(getPackageName()));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if (BUTTON_PRESS.equals(characteristic.getUuid())) {
                    sendBroadcast(new Intent("com.galroren.rebu.action.BLE_NOTIFY").setPackage(getPackageName()));
                }
            }
        });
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
            // A tap on the tracking notification asks to keep the tracking running on battery.
            if (intent.hasExtra("ASK_BATTERY_PERM")) {
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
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
            trip = new JSONObject().put("local_cache_id", MasterApplication.deviceId + "_" + now)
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
