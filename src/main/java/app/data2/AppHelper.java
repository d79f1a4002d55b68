package app.data2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The app-wide helper singleton: the small services that the screens and services share.
 */
public class AppHelper {

    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    // The application context, kept for the helpers that are called without one.
    private Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    // Distance in meters between two points on the globe.
    public float greatCircleMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    // True when every permission is granted.
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public void playRawAudio(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    // The system's notification sound.
    public void playAlertSound(Context context) {
        android.media.Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) ringtone.play();
    }

    // Vibrates `times` pulses of `seconds` tenths of a second each, through the activity or the kept context.
    public void vibrate(int times, int seconds, Activity activity) {
        Context context = activity != null ? activity : appContext;
        if (context == null) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        long[] pattern = new long[times * 2];
        for (int i = 0; i < times; i++) {
            pattern[i * 2] = 200;
            pattern[i * 2 + 1] = seconds * 100L;
        }
        vibrator.vibrate(pattern, -1);
    }

    // Seconds between location refreshes, as the user set them (30 by default).
    public int getRefreshInterval(Context context) {
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }
        return MasterApplication.prefs.getInt("com.galroren.rebu.RefreshInterval", 30);
    }

    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    // The text with all white space taken out (Base64 output wraps lines).
    public String normalizeSpaces(String text) {
        return text.replaceAll("\\s+", "");
    }

    // The S3 secret key, kept by the app's backend.
    public String getServiceUrl() {
        return MainActivity.baseUrl + "s3";
    }

    // Subscribes this device to the messaging topic, or unsubscribes it.
    public void updateTopicSubscription(FirebaseMessaging messaging, boolean subscribe, String topic, Context context) {
        if (subscribe) {
            messaging.subscribeToTopic(topic);
        } else {
            messaging.unsubscribeFromTopic(topic);
        }
    }
}
