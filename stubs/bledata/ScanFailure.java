// Stand-in for the panic button's BLE library (not served): why a scan failed (the framework's
// ScanCallback error code).
package bledata;

public class ScanFailure {
    public final int errorCode;

    public ScanFailure(int errorCode) {
        this.errorCode = errorCode;
    }
}
