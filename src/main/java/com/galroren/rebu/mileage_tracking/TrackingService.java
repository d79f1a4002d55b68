/*
 * Runs as a started, non-bindable service. On Android O and later it goes foreground with a
 * hidden, low-importance notification, then watches for the car's Bluetooth link. onCreate
 * resolves the country through loadCountry. It registers a receiver for Bluetooth state and ACL
 * connect and disconnect broadcasts only when AppHelper reports the country supported and the
 * device lacks a gyroscope. That receiver rereads the quick_load preferences on each event and
 * matches the device address against the saved car MAC. On a match it reports connected or
 * disconnected through an in-app MASTER_APP_ACTION broadcast.
 */
package com.galroren.rebu.mileage_tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.data2.AppHelper;

import app.log.DebugLog;

public class TrackingService extends Service {

    /**
     * Refreshed from prefsCarBluetoothMac on every received broadcast rather than cached at start.
     */
    String bluetoothMac = "";
    /**
     * The quick_load store, shared by loadCountry and the receiver; whichever runs first opens it.
     */
    SharedPreferences prefs;
    BroadcastReceiver bluetoothReceiver;
    String country = "";
    /**
     * True only for a supported country. It gates the receiver registration in onCreate.
     */
    boolean trackingEnabled = false;

    private void loadCountry() {
        try {
            // The copy from the main store runs only while country is null or empty; the field
            // starts as an empty string.
            if (this.country == null || this.country.isEmpty()) {
                if (this.prefs == null) {
                    this.prefs = this.getSharedPreferences("quick_load", Context.MODE_PRIVATE);
                }
                // Copies the main store's value, or "br" if it has none, so the read below finds a
                // value in quick_load.
                if (!this.prefs.contains("com.galroren.rebu.Country")) {
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                    }
                    prefs.edit().putString("com.galroren.rebu.Country", MasterApplication.prefs.getString("com.galroren.rebu.Country", "br")).apply();
                }
            }
            if (this.prefs == null) {
                this.prefs = this.getSharedPreferences("quick_load", Context.MODE_PRIVATE);
            }

            // The final value comes from quick_load, with "br" as the default.
            this.country = this.prefs.getString("com.galroren.rebu.Country", "br");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading falls back to "br", so isSupportedType still receives a
            // country.
            this.country = "br";
        }
    }

    private void broadcastConnectionState(boolean connected, Context context) {
        Intent intent = new Intent("MASTER_APP_ACTION");
        intent.setAction("MASTER_APP_ACTION");
        // Every such broadcast carries GOT_CAR_BLE_STATUS. A disconnect is signalled only by
        // CAR_BT_CONNECTED being absent, so a reader using getBooleanExtra with a false default
        // sees false.
        intent.putExtra("GOT_CAR_BLE_STATUS", true);

        if (connected) intent.putExtra("CAR_BT_CONNECTED", true);

        DebugLog.log("MILEAGELOG10", "sending " + (connected ? "Connected" : "Disconnected") + " state");
        // Restricts delivery to this app's own receivers.
        intent.setPackage(this.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.log("MILEAGETRACK", "TrackingService onBind");
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.log("MILEAGETRACK", "TrackingService onCreate");
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= android.os.Build.VERSION_CODES.O) {

            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                CharSequence name = this.getString(R.string.checking_v2);
                String description = this.getString(R.string.notif_check_descr);
                // Low importance, no badge, vibration or lights, and secret lock-screen visibility
                // mean the foreground notification makes no sound and stays hidden on the lock
                // screen.
                NotificationChannel mChannel = new NotificationChannel("MILEAGE_TRACKING_SERVICE_CHANNEL_ID_V2", name,  NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(description);
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationManager.createNotificationChannel(mChannel);
                RemoteViews notificationLayout = new RemoteViews(this.getPackageName(), R.layout.blank);
                // Tapping the notification asks the app to request the battery permission
                Intent openIntent = new Intent("MASTER_APP_ACTION");
                openIntent.setAction("MASTER_APP_ACTION");

                openIntent.putExtra("ASK_BATTERY_PERM", "ASK_BATTERY_PERM");

                openIntent.setPackage(this.getPackageName());

                // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is
                // passed there and no flag before.
                PendingIntent pIntent = PendingIntent.getBroadcast(this, 4784, openIntent, version >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

                notificationLayout.setOnClickPendingIntent(R.id.layout, pIntent);


                // build notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "MILEAGE_TRACKING_SERVICE_CHANNEL_ID_V2");
                mBuilder.setSmallIcon(R.drawable.ic_pointsvg)
                        .setContent(notificationLayout)
                        .setContentTitle(this.getString(R.string.checking_is_driving))
                        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setCategory(Notification.CATEGORY_STATUS)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setChannelId("MILEAGE_TRACKING_SERVICE_CHANNEL_ID_V2");
                // From Android Q the location foreground service type is declared. Both branches
                // use notification id 472.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    this.startForeground(472, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else this.startForeground(472, mBuilder.build());

                DebugLog.log("MILEAGETRACK", "onCreate TrackingService becoz Android >= O");
            }

        }
        this.loadCountry();
        // Must run after loadCountry, since isSupportedType reads the country it sets.
        this.trackingEnabled = AppHelper.getInstance().isSupportedType(this.country);

        boolean hasGyroscope = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

        // Bluetooth watching is set up only for a supported country on a device without a
        // gyroscope. Otherwise bluetoothReceiver stays null.
        if (this.trackingEnabled && !hasGyroscope) {

            this.bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Preferences are read on each event, so changing the Bluetooth option or the
                    // saved MAC takes effect without restarting the service.
                    if (prefs == null) prefs =context. getSharedPreferences("quick_load", Context.MODE_PRIVATE);
                    boolean bluetoothEnabled = prefs.getBoolean("prefsCarUseBluetooth", false);
                    if (!bluetoothEnabled) {
                        DebugLog.log("MILEAGELOG10", "return prefsCarBluetoothMac off");
                        return;
                    }

                    bluetoothMac = prefs.getString("prefsCarBluetoothMac", "");
                    if (bluetoothMac.equals("")){
                        DebugLog.log("MILEAGELOG10", "return empty macConfig 1");
                        return;
                    }
                    String action = intent.getAction();
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // ACTION_STATE_CHANGED broadcasts carry no EXTRA_DEVICE, so they stop here.
                    // The same happens for a device with no name.
                    if (device == null || device.getName() == null || device.getAddress() == null) {
                        return;
                    }

                    String bluetoothName = device.getName().trim();
                    String bluetoothMacLocal = device.getAddress().trim();

                    switch (action) {
                        case BluetoothDevice.ACTION_ACL_CONNECTED:
                            DebugLog.log("MILEAGELOG10", "Connected, comparing " + bluetoothMacLocal + "(" + bluetoothName + ") with " + bluetoothMac);
                            // The match is exact and case-sensitive after trimming, so a saved MAC
                            // that differs only in letter case will not match.
                            if (bluetoothMacLocal.equals(bluetoothMac)) {
                                sendBluetoothState(TrackingService.this, true, context);
                            } else {
                                DebugLog.log("MILEAGELOG10", "not device in config 1");
                            }
                            break;
                        case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                            DebugLog.log("MILEAGELOG10", "Disconnected, comparing " + bluetoothMacLocal + "(" + bluetoothName + ") with " + bluetoothMac);
                            if (bluetoothMacLocal.equals(bluetoothMac)) {
                                sendBluetoothState(TrackingService.this, false, context);
                            } else {
                                DebugLog.log("MILEAGELOG10", "not device in config 2");
                            }
                    }
                }
            };

            // One receiver is registered under three filters, and the single unregisterReceiver
            // call in onDestroy removes all of them.
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(this.bluetoothReceiver, filter);

            IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            this.registerReceiver(this.bluetoothReceiver, filter3);

            IntentFilter filter4 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            this.registerReceiver(this.bluetoothReceiver, filter4);

        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DebugLog.log("MILEAGETRACK", "TrackingService onDestroy");
        try {
            // Catches the IllegalArgumentException Android throws when unregistering a receiver
            // that is not registered.
            this.unregisterReceiver(this.bluetoothReceiver);
        } catch (IllegalArgumentException ingored) {
            ingored.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("MILEAGETRACK", "onStartCommand TrackingService becoz Android >= O");
        // With START_STICKY the system may restart the service with a null intent, which this
        // check covers. Every path, NOTIF_CONFIG included, returns START_STICKY.
        if (intent == null || intent.getAction() == null) return START_STICKY;
        else if (intent.getAction().equals("NOTIF_CONFIG")) {
            return START_STICKY;
        }
        return START_STICKY;
    }

    /**
     * Forwards to broadcastConnectionState on car, sending through the context the receiver was
     * called with.
     */
    static void sendBluetoothState (final TrackingService car, boolean connected, Context context) {
        car.broadcastConnectionState(connected, context);
    }
}
