package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;

/** The signal monitor, switched on from the main screen: the time its probe's answer takes shows as a level in the notification. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMonitorTest {

    @Test
    public void theProbesAnswerShowsExcellent() throws Exception {
        BackendServer.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((Switch) main.findViewById(R.id.monitorSwitch)).setChecked(true);
        Intent started = shadowOf(main).getNextStartedService();
        ServiceController<ServiceMonitor> controller = Robolectric.buildService(ServiceMonitor.class, started).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ServiceTestSupport.waitFor(() -> title(manager).startsWith(app.getString(R.string.Signal_)));
        assertEquals(app.getString(R.string.Signal_) + " " + app.getString(R.string.Excellent), title(manager));
        controller.destroy();
    }

    private static String title(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(NotificationIds.monitorNotificationId);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
