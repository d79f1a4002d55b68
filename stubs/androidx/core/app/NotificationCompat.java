// Stand-in for androidx.core's NotificationCompat: its Builder builds a framework Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_LOW = -1;
    public static final int PRIORITY_MAX = 2;
    public static final int GROUP_ALERT_SUMMARY = Notification.GROUP_ALERT_SUMMARY;
    public static final int VISIBILITY_SECRET = Notification.VISIBILITY_SECRET;
    public static final String CATEGORY_SERVICE = Notification.CATEGORY_SERVICE;
    public static final String CATEGORY_MESSAGE = Notification.CATEGORY_MESSAGE;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setSubText(CharSequence text) { builder.setSubText(text); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }
        public Builder setShowWhen(boolean show) { builder.setShowWhen(show); return this; }
        public Builder setOnlyAlertOnce(boolean once) { builder.setOnlyAlertOnce(once); return this; }
        public Builder setUsesChronometer(boolean uses) { builder.setUsesChronometer(uses); return this; }
        public Builder setCategory(String category) { builder.setCategory(category); return this; }
        public Builder setChannelId(String channelId) { builder.setChannelId(channelId); return this; }
        public Builder setColor(int color) { builder.setColor(color); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }
        public Builder setVisibility(int visibility) { builder.setVisibility(visibility); return this; }
        public Builder setGroup(String group) { builder.setGroup(group); return this; }
        public Builder setGroupSummary(boolean summary) { builder.setGroupSummary(summary); return this; }
        public Builder setGroupAlertBehavior(int behavior) { builder.setGroupAlertBehavior(behavior); return this; }
        public Builder setContent(RemoteViews views) { builder.setContent(views); return this; }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification build() { return builder.build(); }
    }
}
