package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.SafetyEndpoints;

@RunWith(RobolectricTestRunner.class)
public class BluetoothButtonActivityTest {
    static final String MAC = "FF:EE:DD:CC:BB:AA";
    BluetoothAdapter adapter;
    MasterService service;

    @Before
    public void setUp() {
        BackendServer.start();
        SafetyEndpoints.buttons.clear();
        Context app = RuntimeEnvironment.getApplication();
        MasterApplication.prefs = app.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The app's background service, which scans for the button and connects to it.
        service = Robolectric.buildService(MasterService.class).create().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<BluetoothButtonActivity> openAndFindButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btPanicButton).performClick();
        ActivityController<BluetoothButtonActivity> controller = Robolectric.buildActivity(BluetoothButtonActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.btAddBLEButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.clCheckingBLE).getVisibility());

        // A button named as the app's buttons are advertises itself; the service hands it to the screen.
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("iTAG");
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MAC, handed.getStringExtra("ITAG"));
        controller.newIntent(handed);
        return controller;
    }

    @Test
    public void anOriginalButtonIsPairedAndItsPressesPassTheTest() throws Exception {
        SafetyEndpoints.buttons.add("FFEEDDCCBBAA");
        ActivityController<BluetoothButtonActivity> controller = openAndFindButton();
        BluetoothButtonActivity activity = controller.get();
        waitFor(() -> MAC.equals(MasterApplication.prefs.getString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", "")));
        assertEquals(activity.getString(R.string.btn_confirmed), ((TextView) activity.findViewById(R.id.tvPairingMsg)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Button next = activity.findViewById(R.id.btOk);
        assertEquals(View.VISIBLE, next.getVisibility());

        // Next starts the press test: the service connects to the button and the test shows.
        next.performClick();
        ShadowLooper.idleMainLooper();
        BluetoothGatt gatt = service.buttonGatt;
        BluetoothGattService buttonService = new BluetoothGattService(MasterService.BUTTON_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic press = new BluetoothGattCharacteristic(MasterService.BUTTON_PRESS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        buttonService.addCharacteristic(press);
        shadowOf(gatt).addDiscoverableService(buttonService);
        shadowOf(gatt).allowCharacteristicNotification(press);
        shadowOf(adapter.getRemoteDevice(MAC)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flTutorial).getVisibility());

        // Two presses in a row (the button notifies its key characteristic) pass the first test.
        press.setValue(new byte[]{1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, press);
        ShadowLooper.idleMainLooper();
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, press);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.first_success), ((TextView) activity.findViewById(R.id.tvTestMsg2)).getText().toString());
    }

    @Test
    public void aButtonThatIsNotOriginalIsRefused() throws Exception {
        ActivityController<BluetoothButtonActivity> controller = openAndFindButton();
        BluetoothButtonActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.llNoButtonYet).getVisibility() == View.VISIBLE);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_original_ble), shadowOf(refused).getMessage().toString());
        assertEquals("", MasterApplication.prefs.getString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", ""));
    }
}
