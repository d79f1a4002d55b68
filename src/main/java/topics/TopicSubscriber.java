package topics;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes this device to a messaging topic, e.g. the one that tells of an expired receipt quota.
 */
public class TopicSubscriber {

    // The context is the caller's screen; topics are kept per device, not per screen.
    public static TopicSubscriber from(Context context) {
        return new TopicSubscriber();
    }

    public void subscribe(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
}
