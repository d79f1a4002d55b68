package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;

import strings.StringDecoder;

/**
 * The taximeter, started from the main menu's meter option. The hidden strings stand as their ids
 * (strings.StringDecoder), so the system services, location providers, intent actions and files
 * that the code names by a hidden string are given to it under those ids.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ServiceMeter> service;

    // Gives the code the system service it asks for under the hidden name.
    static void provide(Context context, long hiddenName, String service) {
        ShadowContextImpl shadow = Shadow.extract(((ContextWrapper) context).getBaseContext());
        shadow.setSystemService(StringDecoder.decode(hiddenName), RuntimeEnvironment.getApplication().getSystemService(service));
    }

    @Before
    public void setUp() {
        // The overlay is granted, so the main screen asks for no settings screen at its start.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        MasterApplication.previousLocation = null;
        MasterApplication.bearing = 0;
        MasterApplication.extraFee = 0;
        MasterApplication.surgeMultiplier = 1f;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private Location fix(double lat, double lng, long time) {
        Location location = new Location(StringDecoder.decode(-152498658160206L));
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time);
        return location;
    }

    // Opens the meter the way the main menu does and starts its service; returns the meter.
    private MeterActivity startMeter() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(StringDecoder.decode(-932846971203150L), true);
        shadowOf(locationManager).setProviderEnabled(StringDecoder.decode(-152481478291022L), true);
        shadowOf(locationManager).setProviderEnabled(StringDecoder.decode(-152498658160206L), true);
        provide(app, -932808316497486L, Context.LOCATION_SERVICE);
        provide(app, -152442823585358L, Context.LOCATION_SERVICE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainMenuButton).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 51510, new Intent().putExtra("action_type", 12));
        Intent meterIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MeterActivity.class.getName(), meterIntent.getComponent().getClassName());

        ActivityController<MeterActivity> controller = Robolectric.buildActivity(MeterActivity.class, meterIntent);
        provide(controller.get(), -923505417334350L, Context.ACTIVITY_SERVICE);
        MeterActivity meter = controller.setup().get();

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceMeter.class.getName(), serviceIntent.getComponent().getClassName());
        // The service reads its start action under another hidden id than the meter sends it.
        service = Robolectric.buildService(ServiceMeter.class, serviceIntent.setAction(StringDecoder.decode(-145794214211150L)));
        provide(service.get(), -151394851565134L, Context.NOTIFICATION_SERVICE);
        service.create().startCommand(0, 1);
        return meter;
    }

    @Test
    public void tripIsMeteredByTheRates() {
        // The rates the driver set: base 5.00, 2.00 per km, nothing per minute.
        MasterApplication.prefs.edit().putFloat(StringDecoder.decode(-146236595842638L), 5f)
                .putFloat(StringDecoder.decode(-146528653618766L), 2f)
                .putFloat(StringDecoder.decode(-146683272441422L), 0f).commit();

        MeterActivity meter = startMeter();
        // The meter's notification opens the meter again.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent open = shadowOf(notifications).getNotification(113).contentIntent;
        assertEquals(MeterActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        Location start = fix(-23.5500, -46.6300, now);
        Location middle = fix(-23.5600, -46.6300, now + 60000);
        Location end = fix(-23.5600, -46.6400, now + 120000);
        // A fix a minute, as the driver moves.
        for (Location location : new Location[] {start, middle, end}) {
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        float meters = start.distanceTo(middle) + middle.distanceTo(end);
        assertEquals(meters, MasterApplication.bearing, 1f);
        assertEquals(5 + 2 * meters / 1000, MasterApplication.totalFare, 0.01);

        // The driver swipes to end the trip: the result card's fare, then closes the meter.
        meter.finishSwipeButton.performClick();
        assertEquals(5 + 2 * meters / 1000, meter.finalFare, 0.01);
        assertEquals(2 * meters / 1000, meter.distanceFare, 0.01);
        meter.endMeterButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meter.isFinishing());
    }

    @Test
    public void extraFeeThatIsNoNumberClearsTheFee() {
        MeterActivity meter = startMeter();
        MasterApplication.extraFee = 3f;
        provide(meter, -938164140715598L, Context.INPUT_METHOD_SERVICE);

        MeterActivity.addTaxText.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText(".");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, MasterApplication.extraFee, 0f);
        assertEquals(meter.getString(R.string.add_plus_tax), MeterActivity.addTaxText.getText().toString());
    }

    @Test
    public void receiptPastTheFreeQuotaAsksForTheSubscription() {
        app.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE).edit().putInt("usage_2", 6).commit();
        MeterActivity meter = startMeter();

        meter.receiptButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.receipt_expired), shadowOf(dialog).getMessage().toString());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(StringDecoder.decode(-939212112735822L)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.galroren.rebu.SubscribeActivity", shadowOf(meter).getNextStartedActivity().getComponent().getClassName());
    }
}
