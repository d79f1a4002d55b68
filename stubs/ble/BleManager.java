// Stand-in for the panic button's BLE library (not served): the scan over the framework's
// BluetoothLeScanner.
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import blescan.BleScanCallback;

public class BleManager {
    private static final BleManager instance = new BleManager();

    public static BleManager getInstance() {
        return instance;
    }

    /** Scans for devices, each reported to the callback's listener. */
    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.startScan(callback);
    }

    /** Stops the scan that reports to this callback, and tells its listener the scan finished. */
    public void stopScan(BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null && callback != null) scanner.stopScan(callback);
        if (callback != null) callback.listener.onScanFinished();
    }
}
