package app.data2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Base64;

import com.galroren.rebu.MasterApplication;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import app.log.DebugLog;
import strings.StringDecoder;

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

    // Subscribes this device to the messaging topic, or unsubscribes it.
    public void updateTopicSubscription(FirebaseMessaging messaging, boolean subscribe, String topic, Context context) {
        if (subscribe) {
            messaging.subscribeToTopic(topic);
        } else {
            messaging.unsubscribeFromTopic(topic);
        }
    }

    // The request body's payload, as the backend reads it (URL-safe Base64 of the JSON).
    public String encryptPayload(String payload) {
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    // A backend answer as plain text; an answer that is not encoded is given back as it is.
    public String decryptString(String response) {
        try {
            return new String(Base64.decode(response.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return response;
        }
    }

    // True while the device sends its traffic through a proxy: the app then makes no request.
    public boolean isProxyEnabled(Context context) {
        return System.getProperty("http.proxyHost") != null && !System.getProperty("http.proxyHost").isEmpty();
    }

    public String getVersionCode2(PackageManager packageManager, String packageName) {
        try {
            return String.valueOf(packageManager.getPackageInfo(packageName, 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    // The token that identifies this install to the backend.
    public String buildEncryptedToken(Context context) {
        return encryptPayload(MasterApplication.deviceId);
    }

    // The finance log: the content of financial.json, an empty list while there is none.
    public String readSettingsFile(Context context) {
        File file = new File(context.getFilesDir(), "financial.json");
        if (!file.exists()) return "[]";
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        }
    }

    // Analytics is not served: the event goes to the log.
    public void logAnalyticsEvent(String event, Context context) {
        DebugLog.log("analytics", event);
    }

    // Opens the app's prefs, where the session is kept, when no screen has opened them yet.
    public void restoreSessionState(Context context) {
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }
    }

    // The taximeter's stored trips (the file the meter writes), an empty list while there is none.
    public String readStoredState(Context context) {
        File file = new File(context.getFilesDir(), StringDecoder.decode(-955322535063118L));
        if (!file.exists()) return "[]";
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        }
    }

    // Puts the record at the given place of the list, moving the later ones back.
    public boolean insertJsonAt(int index, JSONObject record, JSONArray list) {
        try {
            for (int i = list.length(); i > index; i--) {
                list.put(i, list.get(i - 1));
            }
            list.put(index, record);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Counts a use of a counted feature (1 address look-ups, 2 receipts); MainActivity.getUsageCount reads it.
    public void updateCounter(int counter, int amount, Context context, boolean unlimited) {
        android.content.SharedPreferences usage = context.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        usage.edit().putInt("usage_" + counter, usage.getInt("usage_" + counter, 0) + amount).apply();
    }

    // Tells the backend's usage log which feature was used; the log here is the local one.
    public void postRegistration(String feature, Context context) {
        DebugLog.log("registration", feature);
    }

    // Seconds as h:mm:ss.
    public String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public float roundFloatValue(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    // The navigation app the driver chose in the settings: 0 none, 1 Google Maps, 2 Waze, 3 ask.
    public int getAccountType() {
        return MasterApplication.prefs.getInt("navigation_app", 0);
    }

    // Whether two points lie within 50 m of each other.
    public boolean isSamePoint(double lat1, double lng1, double lat2, double lng2) {
        float[] meters = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, meters);
        return meters[0] < 50;
    }

    // Opens the paywall; screen is the feature that asked for it (2 the meter's receipts).
    public void openSubscribeActivity(Context context, int screen) {
        context.startActivity(new Intent().setClassName(context, "com.galroren.rebu.SubscribeActivity").putExtra("screen", screen));
    }

    // Puts a place at the top of the places history (history.json), as the places search lists it.
    public void saveHistoryEntry(String text, String placeName, double lat, double lon, Context context) {
        File file = new File(context.getFilesDir(), "history.json");
        try {
            JSONArray history = file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
            insertJsonAt(0, new JSONObject().put("text", text).put("place_name", placeName).put("lat", lat).put("lon", lon), history);
            Files.write(file.toPath(), history.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
