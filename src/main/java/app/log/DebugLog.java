package app.log;

import android.os.Build;
import android.util.Log;

import strings.StringDecoder;

/**
 * Log.i failures are caught and printed here, so they never reach the caller.
 */
public class DebugLog {
    // Logs only on the device model named by the encoded string
    public static void log(String TAG, String logString) {
        if (Build.MODEL.equals(StringDecoder.decode(-699093376118350L))) {
            try {
                Log.i(TAG, logString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
