package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Switch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.MainScreenEndpoints;

/** Surge alerts: the switch starts the service, which asks the backend for the surge at each saved point. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDinamicoTest {
    private ServiceController<ServiceDinamico> controller;

    @Before
    public void savedPoint() throws Exception {
        BackendServer.start();
        synchronized (MainScreenEndpoints.surgeAreas) {
            while (MainScreenEndpoints.surgeAreas.length() > 0) MainScreenEndpoints.surgeAreas.remove(0);
        }
        Application app = RuntimeEnvironment.getApplication();
        JSONArray saved = MainActivity.getSurgePoints(app);
        while (saved.length() > 0) saved.remove(0);
        saved.put(new JSONObject().put("active", true).put("title", "Paulista").put("lat", -23.561).put("lon", -46.656).put("min_surge", 1.1));
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UberToken", "token")
                .putLong("com.galroren.rebu.UberExpire", System.currentTimeMillis() / 1000 + 3600).apply();
    }

    @After
    public void stop() {
        if (controller != null) controller.destroy();
    }

    private NotificationManager startFromTheSwitch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.dinamicaSwitch)).setChecked(true);
        Intent started = shadowOf(activity).getNextStartedService();
        controller = Robolectric.buildService(ServiceDinamico.class, started).create().startCommand(0, 1);
        return (NotificationManager) activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void aSurgeAtASavedPointIsNotified() throws Exception {
        MainScreenEndpoints.surgeAreas.put(new JSONObject().put("lat", -23.561).put("lon", -46.656).put("radius", 400).put("surge", 1.8));
        NotificationManager manager = startFromTheSwitch();
        ServiceTestSupport.waitFor(() -> shadowOf(manager).getNotification("Paulista".hashCode() + 1) != null);

        Notification alert = shadowOf(manager).getNotification("Paulista".hashCode() + 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Surge_) + "1.8x", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String asked = BackendServer.receivedOn("v1/estimates/price").get(0).params().get("start_latitude");
        assertEquals(-23.561, Double.parseDouble(asked), 1e-9);
    }

    @Test
    public void noSurgeAtThePointNotifiesNothing() throws Exception {
        NotificationManager manager = startFromTheSwitch();
        ServiceTestSupport.waitFor(() -> BackendServer.receivedOn("v1/estimates/price").size() == 1);
        Thread.sleep(300);

        assertEquals(1, BackendServer.receivedOn("v1/estimates/price").size());
        assertNull(shadowOf(manager).getNotification("Paulista".hashCode() + 1));
    }

    @Test
    public void anExpiredTokenUnchecksTheSwitch() throws Exception {
        MasterApplication.prefs.edit().putLong("com.galroren.rebu.UberExpire", 0).apply();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            startFromTheSwitch();
            ServiceTestSupport.waitFor(() -> !MainControls.dinamicaSwitch.isChecked());
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        assertFalse(MainControls.dinamicaSwitch.isChecked());
        assertEquals(new ArrayList<>(), crashes);
    }
}
