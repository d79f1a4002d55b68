package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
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

/**
 * The main screen's service switches: each starts its foreground service with its notification,
 * and the notification's close action stops the service and turns the switch off.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServicesTest {

    @Test
    public void eachSwitchStartsItsServiceAndTheCloseActionStopsIt() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", "driver@example.com")
                .putString("com.galroren.rebu.UberToken", "token")
                .putLong("com.galroren.rebu.UberExpire", System.currentTimeMillis() / 1000 + 3600).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        check(activity, R.id.cartaxiSwitch, ServiceCartaxi.class, NotificationIds.cartaxiNotificationId);
        check(activity, R.id.dangerZoneSwitch, ServiceDanger.class, NotificationIds.DANGER_ZONE);
        check(activity, R.id.monitorSwitch, ServiceMonitor.class, NotificationIds.monitorNotificationId);
        check(activity, R.id.dinamicaSwitch, ServiceDinamico.class, NotificationIds.DINAMICA_SERVICE);
    }

    private <T extends Service> void check(MainActivity activity, int switchId, Class<T> type, int notificationId) {
        Switch serviceSwitch = activity.findViewById(switchId);
        serviceSwitch.setChecked(true);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());

        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        T service = controller.get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(notificationId);
        assertNotNull(type.getSimpleName(), notification);
        assertEquals(notificationId, shadowOf(service).getLastForegroundNotificationId());

        // The close button of the notification.
        Intent close = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(close, 0, 2);
        assertTrue(type.getSimpleName(), shadowOf(service).isStoppedBySelf());
        assertFalse(serviceSwitch.isChecked());
        controller.destroy();
    }
}
