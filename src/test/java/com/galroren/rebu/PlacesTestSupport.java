package com.galroren.rebu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galroren.rebu.utils.MainMenuActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MainScreenEndpoints;
import backend.PromoEndpoints;

// The way to a place's screen: the backend holds the place, the main menu shows its category on
// the main screen's map, and a tap on its marker opens the screen.
class PlacesTestSupport {

    static void startBackendWith(JSONObject... places) {
        BackendServer.start();
        synchronized (MainScreenEndpoints.places) {
            while (MainScreenEndpoints.places.length() > 0) MainScreenEndpoints.places.remove(0);
            for (JSONObject place : places) MainScreenEndpoints.places.put(place);
        }
        synchronized (PromoEndpoints.places) {
            while (PromoEndpoints.places.length() > 0) PromoEndpoints.places.remove(0);
        }
        MasterApplication.maxSpeed = 0;
        MasterApplication.totalDistance = 0;
        MainActivity.defaultLocation = new LatLng(0, 0);
        MainActivity.mapMode = 0;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    // The main screen, after the main menu's option (a view of the menu) was chosen.
    static MainActivity chooseInMenu(int menuOption) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mainMenuButton).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, opened.intent).setup().get();
        menu.findViewById(menuOption).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(main).receiveResult(opened.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        return main;
    }

    // Chooses the category's option (a view of the main menu) and taps the place's marker: the
    // screen it starts.
    static Intent openPlaceFromMap(int menuOption, LatLng at) throws Exception {
        MainActivity main = chooseInMenu(menuOption);
        waitFor(() -> !main.placeMarkers.isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before the tap (the menu)
        }
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 16));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivityTest.tapMap(main, at);
        return shadowOf(main).getNextStartedActivity();
    }
}
