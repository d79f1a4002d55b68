// Stand-in for the panic button's BLE library (not served): the framework's ScanCallback, handing
// each result and failure to its listener.
package blescan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import bledata.BleDevice;
import bledata.ScanFailure;

public class BleScanCallback extends ScanCallback {
    public final ScanListener listener;

    public BleScanCallback(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        listener.onDeviceFound(new BleDevice(result.getDevice()));
    }

    @Override
    public void onScanFailed(int errorCode) {
        listener.onScanFailed(new ScanFailure(errorCode));
    }
}
