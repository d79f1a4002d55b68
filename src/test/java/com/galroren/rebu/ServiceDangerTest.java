package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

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

import backend.BackendServer;
import backend.ServicesEndpoints;

/** The danger-zone alert: the zones near the driver come from the backend; a strong one nearby shows the overlay. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDangerTest {
    private static final double ZONE_LAT = -23.5505, ZONE_LON = -46.6333;
    private LocationManager locationManager;
    private ServiceController<ServiceDanger> controller;
    private ServiceDanger service;

    @Before
    public void startService() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildService(ServiceDanger.class, new Intent(app, ServiceDanger.class)).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void stopService() {
        controller.destroy();
    }

    private void zone(int strength) throws Exception {
        ServicesEndpoints.dangerZones = new JSONArray().put(new JSONObject().put("hexLat", ZONE_LAT).put("hexLon", ZONE_LON).put("str", strength));
    }

    @Test
    public void nearingAStrongZoneShowsTheAlertWithItsDistance() throws Exception {
        zone(90);
        shadowOf(locationManager).simulateLocation(ServiceTestSupport.fix(ZONE_LAT - 0.004, ZONE_LON, System.currentTimeMillis()));
        ServiceTestSupport.waitFor(() -> service.alertShowing);

        assertTrue(service.alertShowing);
        float[] meters = new float[1];
        Location.distanceBetween(ZONE_LAT - 0.004, ZONE_LON, ZONE_LAT, ZONE_LON, meters);
        assertEquals(((int) meters[0] - 288) + " m", service.distanceText.getText().toString());
        assertEquals(1, BackendServer.receivedOn("getAreas").size());
    }

    @Test
    public void aZoneWeakerThanTheAlertStrengthShowsNothing() throws Exception {
        zone(20);
        shadowOf(locationManager).simulateLocation(ServiceTestSupport.fix(ZONE_LAT - 0.004, ZONE_LON, System.currentTimeMillis()));
        ServiceTestSupport.waitFor(() -> ServiceDanger.fetchedZonesNear != null);

        assertEquals(1, ServiceDanger.fetchedZonesNear.length());
        assertFalse(service.alertShowing);
    }
}
