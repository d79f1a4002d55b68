package com.galroren.rebu.mileage_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.MasterService;
import com.galroren.rebu.R;
import com.galroren.rebu.ServiceTestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.data2.AppHelper;
import backend.BackendServer;
import backend.MileageEndpoints;

/** Drive detection: the car's Bluetooth connecting and disconnecting is told to the app. */
@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
    private static final String CAR = "AA:BB:CC:DD:EE:01";

    private Intent acl(String action, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("My car");
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    private List<Intent> stateBroadcasts(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "MASTER_APP_ACTION".equals(i.getAction())).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theCarsConnectAndDisconnectAreBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("quick_load", Context.MODE_PRIVATE).edit()
                .putBoolean("prefsCarUseBluetooth", true).putString("prefsCarBluetoothMac", CAR).apply();
        Robolectric.buildService(TrackingService.class).create().get();

        app.sendBroadcast(acl(BluetoothDevice.ACTION_ACL_CONNECTED, "AA:BB:CC:DD:EE:99"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, stateBroadcasts(app).size());

        app.sendBroadcast(acl(BluetoothDevice.ACTION_ACL_CONNECTED, CAR));
        app.sendBroadcast(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> states = stateBroadcasts(app);
        assertEquals(2, states.size());
        assertTrue(states.get(0).getBooleanExtra("CAR_BT_CONNECTED", false));
        assertFalse(states.get(1).hasExtra("CAR_BT_CONNECTED"));
    }

    // The app's start: the main screen, and the background service that it starts once the map is
    // up, which starts the car watch.
    private TrackingService startApp(Application app) {
        app.getSharedPreferences("quick_load", Context.MODE_PRIVATE).edit()
                .putBoolean("prefsCarUseBluetooth", true).putString("prefsCarBluetoothMac", CAR).apply();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent master = shadowOf(app).getNextStartedService();
        assertEquals(MasterService.class.getName(), master.getComponent().getClassName());
        Robolectric.buildService(MasterService.class, master).create().startCommand(0, 1);
        Intent watch = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), watch.getComponent().getClassName());
        return Robolectric.buildService(TrackingService.class, watch).create().startCommand(0, 1).get();
    }

    private void drive(Application app, double... latitudes) {
        app.sendBroadcast(acl(BluetoothDevice.ACTION_ACL_CONNECTED, CAR));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < latitudes.length; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
            shadowOf(locationManager).simulateLocation(ServiceTestSupport.fix(latitudes[i], -74.0, System.currentTimeMillis() + i * 60000));
        }
        app.sendBroadcast(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, CAR));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theCarsConnectStartsATripAndItsDisconnectEndsItOnTheTrackingScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        MileageEndpoints.trips.clear();
        MileageEndpoints.firstSeen.clear();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", "driver@example.com").apply();
        startApp(app);
        // Three fixes 0.0725 degrees of latitude apart: about 8 km each, 10 miles in all.
        drive(app, 40.60, 40.6725, 40.745);
        JSONArray cached = new JSONArray(AppHelper.getInstance().readCacheFile2(app));
        assertEquals(1, cached.length());
        assertEquals(3, cached.getJSONObject(0).getJSONArray("route").length());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mileageTrackingButton).performClick();
        MileageTrackingActivity screen = Robolectric.buildActivity(MileageTrackingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ServiceTestSupport.waitFor(() -> screen.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        assertEquals(1, screen.tripAdapter.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNeedClassifications).getVisibility());
        android.view.ViewGroup stack = screen.findViewById(R.id.csUnclassifiedTrips);
        assertEquals("10.0", ((TextView) stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.tvMiles)).getText().toString());
    }

    @Test
    public void noTripIsRecordedWithDriveDetectionOffOrWithoutAFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp(app);
        drive(app);
        app.getSharedPreferences("quick_load", Context.MODE_PRIVATE).edit().putBoolean("MILEAGE_TRACKING_AUTO_ON", false).apply();
        drive(app, 40.60, 40.70);
        assertEquals("[]", AppHelper.getInstance().readCacheFile2(app));
    }

    @Test
    public void aTapOnTheTrackingNotificationAsksToRunOnBattery() {
        Application app = RuntimeEnvironment.getApplication();
        TrackingService watch = startApp(app);
        View shown = shadowOf(watch).getLastForegroundNotification().contentView.apply(app, new android.widget.FrameLayout(app));
        shown.findViewById(R.id.layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }
}
