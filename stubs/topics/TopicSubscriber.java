/*
 * Stand-in for the event-topic library that the app tells of user events ("receipt_expired"...):
 * there is no service behind it, so each subscription is kept in the app's own preferences.
 */
package topics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TopicSubscriber {

    private final SharedPreferences store;

    private TopicSubscriber(Context context) {
        store = context.getSharedPreferences("topics", Context.MODE_PRIVATE);
    }

    public static TopicSubscriber from(Context context) {
        return new TopicSubscriber(context.getApplicationContext());
    }

    public void subscribe(String topic) {
        Set<String> set = new HashSet<>(store.getStringSet("subscribed", new HashSet<>()));
        set.add(topic);
        store.edit().putStringSet("subscribed", set).apply();
    }
}
