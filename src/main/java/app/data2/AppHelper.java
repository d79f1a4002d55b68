package app.data2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.log.DebugLog;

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

    public void hideKeyboard(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Analytics is not served: the event goes to the log.
    public void logAnalyticsEvent(String event, Context context) {
        DebugLog.log("analytics", event);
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
