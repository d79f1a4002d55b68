package com.galroren.rebu.mileage_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.ServiceTestSupport;
import com.galroren.rebu.SubscribeActivity;
import com.wenchao.cardstack.CardStack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import app.data2.AppHelper;
import backend.BackendServer;
import backend.MileageEndpoints;

/** The tracking screen: the recorded drives to classify, a swipe or a button classifies one, the gate. */
@RunWith(RobolectricTestRunner.class)
public class MileageTrackingActivityTest {
    private static final String EMAIL = "driver@example.com";

    @Before
    public void setUp() throws Exception {
        // The overlay is granted, so the main screen asks for no settings screen at its start.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        BackendServer.start();
        MileageEndpoints.trips.clear();
        MileageEndpoints.firstSeen.clear();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", EMAIL).apply();
        // Two drives the tracking recorded and cached: 10 miles and 5 miles.
        JSONArray cached = new JSONArray().put(trip("t1", 16100)).put(trip("t2", 8050));
        AppHelper.getInstance().writeCacheFile(cached.toString(), RuntimeEnvironment.getApplication(), "mileage.json");
    }

    private static JSONObject trip(String id, double meters) throws Exception {
        return new JSONObject().put("local_cache_id", id).put("email", EMAIL).put("distance_in_meters", meters)
                .put("start_time", System.currentTimeMillis() - 3_600_000).put("end_time", System.currentTimeMillis())
                .put("start_address", "Main St").put("end_address", "Airport").put("route", new JSONArray()
                        .put(new JSONObject().put("lat", 40.71).put("lon", -74.0)).put(new JSONObject().put("lat", 40.64).put("lon", -73.78)));
    }

    private MileageTrackingActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mileageTrackingButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MileageTrackingActivity screen = Robolectric.buildActivity(MileageTrackingActivity.class, next).setup().get();
        ServiceTestSupport.waitFor(() -> screen.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        return screen;
    }

    private static View topCard(MileageTrackingActivity screen) {
        CardStack stack = screen.findViewById(R.id.csUnclassifiedTrips);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    private static void swipe(MileageTrackingActivity screen, float dx) {
        CardStack stack = screen.findViewById(R.id.csUnclassifiedTrips);
        long t = SystemClock.uptimeMillis();
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 40, 0));
        for (int i = 1; i <= 2; i++) stack.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 300 + dx * i / 2, 60, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 300 + dx, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(MileageTrackingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theRecordedDrivesAreListedAndClassified() throws Exception {
        MileageTrackingActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNeedClassifications).getVisibility());
        assertFalse(screen.findViewById(R.id.btTryAgain).isShown());
        assertEquals(2, screen.tripAdapter.getCount());
        assertEquals("[]", AppHelper.getInstance().readCacheFile2(screen));
        assertEquals("10.0", ((TextView) topCard(screen).findViewById(R.id.tvMiles)).getText().toString());
        assertEquals("$5.60", ((TextView) topCard(screen).findViewById(R.id.tvDeduction)).getText().toString());

        topCard(screen).findViewById(R.id.cvBusiness).performClick();
        ServiceTestSupport.waitFor(() -> "BUSINESS".equals(MileageEndpoints.trips.get(EMAIL).optJSONObject(0).optString("type")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("$5.60", text(screen, R.id.tvEarned));
        assertEquals("000010.0", text(screen, R.id.tvDistance));
        assertEquals("0001", text(screen, R.id.tvDrives));

        // A swipe to the left takes the last drive as personal: no deduction, and the list is done.
        swipe(screen, -500);
        assertEquals("$5.60", text(screen, R.id.tvEarned));
        assertEquals("000015.0", text(screen, R.id.tvDistance));
        assertEquals("0002", text(screen, R.id.tvDrives));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDone).getVisibility());
    }

    @Test
    public void afterTheFreePeriodTheUnpaidUserIsSentToTheSubscription() throws Exception {
        MileageEndpoints.firstSeen.put(EMAIL, System.currentTimeMillis() - MileageEndpoints.TRIAL_MILLIS - 1);
        MileageTrackingActivity screen = open();
        assertEquals(true, MasterApplication.subscriptionExpired);

        swipe(screen, 500);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        topCard(screen).findViewById(R.id.cvBusiness).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0000", text(screen, R.id.tvDrives));
        assertFalse(MileageEndpoints.trips.get(EMAIL).getJSONObject(0).has("type"));

        // The purchase flow's paid flag lifts the gate.
        MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, true).apply();
        MileageTrackingActivity paid = open();
        swipe(paid, 500);
        assertEquals("$5.60", text(paid, R.id.tvEarned));
        assertEquals("0001", text(paid, R.id.tvDrives));
    }

    @Test
    public void aFailedLoadOffersARetry() throws Exception {
        MainActivity.backendUrl = "http://127.0.0.1:1/";
        MileageTrackingActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llErrorLoading).getVisibility());

        BackendServer.start();
        screen.findViewById(R.id.btTryAgain).performClick();
        ServiceTestSupport.waitFor(() -> screen.tripAdapter.getCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.llErrorLoading).getVisibility());
    }

    private static MenuItem menuItem(MileageTrackingActivity screen, int id) {
        screen.findViewById(R.id.ivMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(id);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        return item;
    }

    @Test
    public void theMenuOpensTheVehiclesAndTheDeductionRateAndTurnsDriveDetectionOff() throws Exception {
        MileageTrackingActivity screen = open();
        menuItem(screen, R.id.vehicles);
        assertEquals(VehiclesManageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        menuItem(screen, R.id.deduction);
        assertEquals(DeductionConfigActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertFalse(menuItem(screen, R.id.drive_detection).isChecked());
        assertFalse(MasterApplication.prefs.getBoolean("MILEAGE_TRACKING_AUTO_ON", true));
        screen.findViewById(R.id.ivMore).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.drive_detection).isChecked());
    }
}
