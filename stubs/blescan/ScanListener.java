// Stand-in for the panic button's BLE library (not served): what a scan reports.
package blescan;

import bledata.BleDevice;
import bledata.ScanFailure;

public interface ScanListener {
    void onDeviceFound(BleDevice device);

    void onScanFinished();

    void onScanFailed(ScanFailure failure);
}
