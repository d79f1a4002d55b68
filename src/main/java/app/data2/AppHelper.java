package app.data2;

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

    // Subscribes this device to the messaging topic, or unsubscribes it.
    public void updateTopicSubscription(FirebaseMessaging messaging, boolean subscribe, String topic, Context context) {
        if (subscribe) {
            messaging.subscribeToTopic(topic);
        } else {
            messaging.unsubscribeFromTopic(topic);
        }
    }
}
