package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galroren.rebu.utils.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private MainActivity main;

    @Before
    public void startMainScreen() {
        MasterApplication.bypassExpiryFirst = false;
        MasterApplication.maxSpeed = 0;
        MasterApplication.totalDistance = 0;
        MainActivity.defaultLocation = new com.google.android.gms.maps.model.LatLng(0, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // Opens the menu from the main screen, makes the choice there and hands its result back.
    private MainMenuActivity choose(Consumer<MainMenuActivity> choice) {
        main.findViewById(R.id.mainMenuButton).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, opened.intent).setup().get();
        idle();
        choice.accept(menu);
        idle();
        if (shadowOf(menu).getResultIntent() != null) {
            shadowOf(main).receiveResult(opened.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
            idle();
        }
        return menu;
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private String nextScreen() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    // Meter, trip estimate and car ads: each option opens its screen, and the menu closes.
    @Test
    public void optionsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainMenuActivity menu = choose(m -> m.findViewById(R.id.flMeterMain).performClick());
        assertTrue(menu.isFinishing());
        assertEquals("com.galroren.rebu.MeterActivity", nextScreen());

        choose(m -> m.findViewById(R.id.llTripEstimate).performClick());
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.galroren.rebu.PlaceswidgetActivity", search.intent.getComponent().getClassName());
        Intent place = new Intent().putExtra("text", "Airport").putExtra("lat", 0.0).putExtra("lng", 0.0225);
        shadowOf(main).receiveResult(search.intent, MainActivity.RESULT_OK, place);
        assertEquals("Airport: 2.5 km", ((TextView) main.findViewById(R.id.mapStatus)).getText().toString());

        menu = choose(m -> m.findViewById(R.id.llRENT).performClick());
        assertEquals("com.galroren.rebu.CarAdsctivity", shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    // A distance option draws its area around the driver on the map.
    @Test
    public void distanceOptionDrawsItsArea() {
        choose(m -> {
            m.findViewById(R.id.llOTP).performClick();
            idle();
            assertEquals(View.VISIBLE, m.findViewById(R.id.flOTPDistanceOptions).getVisibility());
            touch(m.findViewById(R.id.tvOtpDist3));
        });
        assertNotNull(main.areaOverlay);
        assertEquals(MainActivity.defaultLocation, main.areaOverlay.getCenter());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapStatus).getVisibility());
    }

    // Expired use without a bypass keeps the distance options locked and offers the subscription.
    @Test
    public void expiredUseLocksTheDistanceOptions() {
        MasterApplication.prefs.edit().putInt("com.galroren.rebu.Expired", 12).apply();
        MainMenuActivity menu = choose(m -> {
            assertEquals(View.VISIBLE, m.findViewById(R.id.ivOtpLock).getVisibility());
            m.findViewById(R.id.llOTP).performClick();
        });
        assertEquals(View.GONE, menu.findViewById(R.id.flOTPDistanceOptions).getVisibility());
        assertEquals("com.galroren.rebu.SubscribeActivity", shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        MasterApplication.bypassExpiryFirst = true;
        menu = choose(m -> m.findViewById(R.id.llOTP).performClick());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.flOTPDistanceOptions).getVisibility());
    }
}
