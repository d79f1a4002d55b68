package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.time.Duration;

import backend.BackendServer;
import backend.ServicesEndpoints;

/** The car-taxi trace: the GPS fixes are posted to the backend, and the queue empties on its "1". */
@RunWith(RobolectricTestRunner.class)
public class ServiceCartaxiTest {

    @Test
    public void postsTheFixesOnceFourAreQueued() throws Exception {
        BackendServer.start();
        Context app = RuntimeEnvironment.getApplication();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", "driver@example.com").apply();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceCartaxi service = Robolectric.buildService(ServiceCartaxi.class, new Intent(app, ServiceCartaxi.class))
                .create().startCommand(0, 1).get();
        // The test runs the timer's ticks itself: a late first tick on a loaded machine would send the queue early.
        service.timer.cancel();

        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            shadowOf(locationManager).simulateLocation(ServiceTestSupport.fix(-23.55 - i * 0.001, -46.63, t + i * 20000));
        }
        ServiceTestSupport.waitFor(() -> service.trace.length() == 4);
        assertEquals(4, service.trace.length());

        // The timer's next tick.
        Constructor<?> tick = Class.forName(ServiceCartaxi.class.getName() + "$UploadTask").getDeclaredConstructor(ServiceCartaxi.class);
        tick.setAccessible(true);
        ((Runnable) tick.newInstance(service)).run();
        ServiceTestSupport.waitFor(() -> service.trace.length() == 0 && !service.uploading);

        JSONObject upload = ServicesEndpoints.traces.getJSONObject(ServicesEndpoints.traces.length() - 1);
        assertEquals("driver@example.com", upload.getString("driver_email"));
        JSONArray trace = upload.getJSONArray("trace");
        assertEquals(4, trace.length());
        assertEquals(-23.553, trace.getJSONObject(3).getDouble("lat"), 1e-9);
        assertEquals("Token " + MainActivity.sAuth(), BackendServer.receivedOn("receiveMovingData").get(0).headers.get("Authorization").get(0));
        assertEquals(0, service.trace.length());
    }
    @Test
    public void aSecondStartRecordsEachFixOnce() throws Exception {
        BackendServer.start();
        Context app = RuntimeEnvironment.getApplication();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", "driver@example.com").apply();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceCartaxi service = Robolectric.buildService(ServiceCartaxi.class, new Intent(app, ServiceCartaxi.class))
                .create().startCommand(0, 1).startCommand(0, 2).get();
        service.timer.cancel();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        shadowOf(locationManager).simulateLocation(ServiceTestSupport.fix(-23.55, -46.63, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.trace.length());
    }
}
