package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.data2.AppHelper;
import backend.BackendServer;
import backend.SafetyEndpoints;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class AlertsHistoryActivityTest {
    // An e-mail with the two parts that the screen's check asks for (hidden texts of the app).
    static final String EMAIL = "ana" + StringDecoder.decode(-947583003995726L) + "mail" + StringDecoder.decode(-947591593930318L) + "com";

    @Before
    public void setUp() {
        BackendServer.start();
        SafetyEndpoints.accounts.clear();
        SafetyEndpoints.accounts.put(EMAIL, "1234");
        Context app = RuntimeEnvironment.getApplication();
        MasterApplication.prefs = app.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertsHistoryActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btAlertsHistory).performClick();
        return Robolectric.buildActivity(AlertsHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void logIn(AlertsHistoryActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(pin);
        activity.findViewById(R.id.btShow).performClick();
    }

    // An alert as the backend keeps it: the sender, the start, one point with its video, the time.
    private static void storeAlert(String id, String name, long time, String thumbnail) {
        Map<String, Object> point = new HashMap<>();
        point.put("lat", -23.56);
        point.put("lon", -46.64);
        point.put("videoId", "video-" + id);
        point.put("videoThumbnailUrl", thumbnail);
        point.put("timestampp", new Date(time + 60000));
        Map<String, Object> points = new HashMap<>();
        points.put("p1", point);
        Map<String, Object> alert = new HashMap<>();
        alert.put("fromUserId", "user-" + id);
        alert.put("fromUserName", name);
        alert.put("startLat", -23.55);
        alert.put("startLon", -46.63);
        alert.put("timestampp", new Date(time));
        alert.put("points", points);
        // The field the history is ordered by (hidden name).
        alert.put(StringDecoder.decode(-946758370274894L), new Date(time));
        String user = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString(EMAIL.getBytes(), Base64.DEFAULT));
        FirebaseFirestore.getInstance().collection(StringDecoder.decode(-946672470928974L)).document(user)
                .collection(StringDecoder.decode(-946728305503822L)).document(id).set(alert);
    }

    @Test
    public void loginListsTheAlertsNewestFirstAndOpensOnesRoute() throws Exception {
        File thumbnail = new File(RuntimeEnvironment.getApplication().getFilesDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        storeAlert("a1", "Rita", 1_700_000_000_000L, null);
        storeAlert("a2", "Bruno", 1_700_100_000_000L, thumbnail.getPath());
        AlertsHistoryActivity activity = openFromMain();
        logIn(activity, "1234");
        waitFor(() -> activity.alertsList != null && activity.alertsList.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.pbSearching).getVisibility());

        RecyclerView list = activity.alertsList;
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString().startsWith("Bruno (1 "));
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString().startsWith("Rita (1 "));

        list.getChildAt(0).findViewById(R.id.btnRoute).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("user-a2", route.getStringExtra("IdByEmail"));
        RouteAlertActivity routeScreen = Robolectric.buildActivity(RouteAlertActivity.class, route).setup().get();
        assertTrue(((TextView) routeScreen.findViewById(R.id.tvRouteInfo)).getText().toString().contains("1 "));
        assertEquals(1, ((LinearLayout) routeScreen.findViewById(R.id.llThumbnails)).getChildCount());
        // The loaded thumbnail is kept in the cache under its video id.
        waitFor(() -> new File(routeScreen.getCacheDir(), "video-a2").length() > 0);
    }

    @Test
    public void aWrongPinOrAMalformedLoginIsRefused() throws Exception {
        AlertsHistoryActivity activity = openFromMain();
        logIn(activity, "12");
        assertEquals(activity.getString(R.string.insert_corect_emailpin), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackendServer.receivedOn("safety/loginPin").size());

        logIn(activity, "9999");
        waitFor(() -> activity.findViewById(R.id.btShow).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrong_email_or_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.etPassword).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardLogin).getVisibility());
    }

    @Test
    public void theAlertOptionsStoreTheChosenLimit() {
        AlertsHistoryActivity activity = openFromMain();
        activity.findViewById(R.id.tvSetPassword).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1657, started.requestCode);
        Intent config = started.intent;
        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class, config).setup().get();
        screen.findViewById(R.id.llLimit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = (ListView) shadowOf(dialog).getView();
        shadowOf(options).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5 km", screen.selectedLimitText.getText().toString());
        assertEquals(2, MasterApplication.prefs.getInt(StringDecoder.decode(-1176259947736654L), -1));
    }
}
