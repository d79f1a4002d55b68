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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
}
