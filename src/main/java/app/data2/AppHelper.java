package app.data2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.content.Context;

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

    public String getVersionCode2(PackageManager packageManager, String packageName) {
        try {
            return String.valueOf(packageManager.getPackageInfo(packageName, 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    // Opens the user's mail app on a message to support, with the given text.
    public void sendSupportEmail(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(intent);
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
