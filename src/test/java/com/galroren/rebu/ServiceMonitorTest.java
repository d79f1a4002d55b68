package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendServer;

/** The signal monitor: the time the probe's answer takes shows as a level in the notification. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMonitorTest {

    @Test
    public void aReplyIn300msShowsExcellent() throws Exception {
        BackendServer.start();
        BackendServer.register("/", request -> {
            Thread.sleep(300);
            return "ok";
        });
        for (int port = 38321; port <= 38323; port++) BackendServer.serveOn(port);
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<ServiceMonitor> controller = Robolectric.buildService(ServiceMonitor.class, new Intent(app, ServiceMonitor.class)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ServiceTestSupport.waitFor(() -> BackendServer.receivedOn("/").size() > 0 && title(manager).startsWith(app.getString(R.string.Signal_)));
        assertEquals(app.getString(R.string.Signal_) + " " + app.getString(R.string.Excellent), title(manager));
        controller.destroy();
    }

    private static String title(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(NotificationIds.monitorNotificationId);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
