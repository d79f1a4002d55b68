package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.firestore.FirebaseFirestore;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import backend.BackendServer;
import backend.MainScreenEndpoints;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void freshMainScreen() {
        JSONArray saved = MainActivity.getSurgePoints(org.robolectric.RuntimeEnvironment.getApplication());
        while (saved.length() > 0) saved.remove(0);
        MainActivity.mapMode = 0;
        MainActivity.markerSelected = false;
        MasterApplication.accounts = null;
        MasterApplication.maxSpeed = 0;
        MasterApplication.totalDistance = 0;
        MainActivity.defaultLocation = new com.google.android.gms.maps.model.LatLng(0, 0);
        MainActivity.restoredFromPrefs = false;
    }

    private static MainActivity startMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // A tap on the map stand-in at a point.
    static void tapMap(MainActivity activity, LatLng point) {
        Point at = MainActivity.googleMap.getProjection().toScreenLocation(point);
        MapView map = activity.findViewById(R.id.mapView);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Marker markerTitled(MainActivity activity, String title) {
        for (Marker marker : activity.markers) {
            if (marker != null && title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    private static EditText nameInput(Dialog dialog) {
        return findEditText((ViewGroup) dialog.getWindow().getDecorView());
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            if (child instanceof ViewGroup && findEditText((ViewGroup) child) != null) return findEditText((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void launcherShowsTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Rebu", activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.mainLayout));
        assertNotNull(MasterApplication.prefs);
    }

    // Once the map is up the start frame fades out, the panels slide in and MasterService starts,
    // but only with the location permissions and the overlay granted (the overlay is asked first).
    @Test
    public void theStartFrameFadesOutAndStartsTheBackgroundService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        MainActivity denied = startMainScreen();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(denied).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMainScreen();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MasterService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.galroren.rebu.action.startforegroundmaster", service.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.startFrame).getVisibility());
        assertEquals(View.VISIBLE, activity.leftPanel.getVisibility());
    }

    // The picture of the main screen: the map stand-in fills it under the menu bar.
    @Test
    public void mainScreenShowsTheMap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MapView map = activity.findViewById(R.id.mapView);
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        int[] where = new int[2];
        map.getLocationInWindow(where);
        int ground = picture.getPixel(where[0] + map.getWidth() / 2 + 3, where[1] + map.getHeight() / 2 + 3);
        assertEquals(Color.rgb(236, 232, 222), ground);
    }

    // The menu button opens the main menu, for its result.
    @Test
    public void menuButtonOpensTheMainMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.mainMenuButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.galroren.rebu.utils.MainMenuActivity", next.getComponent().getClassName());
    }

    // Surge-point mode: a tap on the map places a point, the dialog names it, OK saves it.
    @Test
    public void tapOnTheMapNamesAndSavesASurgePoint() throws Exception {
        MainActivity activity = startMainScreen();
        File backup = new File(activity.getFilesDir(), "surgepoints.json");
        activity.findViewById(R.id.surgePointsButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surgeHint).getVisibility());

        tapMap(activity, new LatLng(0.002, 0.003));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        nameInput(dialog).setText("Airport");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("#1 Airport", ((TextView) activity.findViewById(R.id.markerLabel)).getText().toString());
        Marker marker = markerTitled(activity, "#1 Airport");
        assertEquals(0.002, marker.getPosition().latitude, 0.0001);
        assertEquals(0.003, marker.getPosition().longitude, 0.0001);
        JSONObject saved = new JSONArray(new String(Files.readAllBytes(backup.toPath()))).getJSONObject(0);
        assertEquals("Airport", saved.getString("title"));
        assertTrue(saved.getBoolean("active"));

        // Started again, as a new process reads the file afresh: the point is still on the map.
        MainActivity.surgePoints = null;
        assertNotNull(markerTitled(startMainScreen(), "#1 Airport"));
    }

    // The selected point's switch and seek bar change what surgepoints.json holds.
    @Test
    public void theSelectedSurgePointsControlsChangeItsFile() throws Exception {
        File backup = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "surgepoints.json");
        Files.write(backup.toPath(), "[{\"title\":\"Home\",\"lat\":0.002,\"lon\":0.003,\"active\":true,\"min_surge\":1.1}]".getBytes());
        MainActivity.surgePoints = null;
        MainActivity activity = startMainScreen();
        tapMap(activity, new LatLng(0.002, 0.003));
        assertEquals(View.VISIBLE, activity.surgeControls.getVisibility());

        activity.activeToggle.performClick();
        assertEquals("Inactive", activity.activeToggle.getText().toString());
        activity.surgeProgress.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("Notify when it reaches 2.0x", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
        JSONObject saved = new JSONArray(new String(Files.readAllBytes(backup.toPath()))).getJSONObject(0);
        assertEquals(false, saved.getBoolean("active"));
        assertEquals(2.0, saved.getDouble("min_surge"), 0.0);
    }

    // Cancel in the name dialog, or the dialog cancelled, takes the new point off the map.
    @Test
    public void cancelledOrEmptyNameLeavesNoSurgePoint() {
        MainActivity activity = startMainScreen();
        activity.findViewById(R.id.surgePointsButton).performClick();

        tapMap(activity, new LatLng(0.001, 0.001));
        assertNotNull(markerTitled(activity, "Marc\u00e4dor"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, markerTitled(activity, "Marc\u00e4dor"));

        tapMap(activity, new LatLng(0.001, 0.001));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, markerTitled(activity, "Marc\u00e4dor"));

        tapMap(activity, new LatLng(0.001, 0.001));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, markerTitled(activity, "Marc\u00e4dor"));
        assertEquals(0, MainActivity.getSurgePoints(activity).length());
    }

    // Without a plan at most 4 points: the fifth tap places none and opens the subscription.
    @Test
    public void fifthSurgePointWithoutAPlanOpensTheSubscription() throws Exception {
        JSONArray saved = MainActivity.getSurgePoints(org.robolectric.RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) saved.put(new JSONObject().put("title", "P" + i).put("lat", 0.0).put("lon", 0.001 * i).put("active", true));
        MainActivity activity = startMainScreen();
        activity.findViewById(R.id.surgePointsButton).performClick();

        tapMap(activity, new LatLng(0.01, 0.01));
        assertEquals(null, markerTitled(activity, "Marc\u00e4dor"));
        assertEquals("com.galroren.rebu.SubscribeActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.getSharedPreferences("prefsMainLight", 0).getBoolean("surge_marker_expired", false));
    }

    // A member of group g1 (the driver's group) on alert, with a car, phones and a picture.
    private static void memberOnAlert(String id, String name, double lat, double lon, String phone) {
        Map<String, Object> member = new HashMap<>();
        member.put("userID", id);
        member.put("name", name);
        member.put("is_on_alert", true);
        member.put("lat", lat);
        member.put("lon", lon);
        member.put("car_name", "Sedan");
        member.put("car_color", "Red");
        member.put("car_plate", "XYZ1234");
        member.put("driver_phone", phone);
        member.put("other_phone", "5511888880000");
        member.put("pic_name", "file:///member.jpg");
        FirebaseFirestore.getInstance().collection("social_groups_info").document("g1").collection("members_position").document(id).set(member);
        MasterApplication.encryptedUserKey = "driver1";
        FirebaseFirestore.getInstance().collection("users_data").document("driver1").collection("groups").document("g1").set(Collections.singletonMap("id", "g1"));
    }

    // A group member on alert shows as a marker; tapping it fills the alert panel from the group store.
    @Test
    public void memberOnAlertIsShownAndTappedOpen() {
        memberOnAlert("u1", "Ana Maria Souza", 0.001, 0.002, "5511999990000");

        MainActivity activity = startMainScreen();
        assertEquals(View.GONE, activity.findViewById(R.id.alertPanel).getVisibility());

        tapMap(activity, new LatLng(0.001, 0.002));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alertPanel).getVisibility());
        assertEquals("Ana Maria sent an alert", ((TextView) activity.findViewById(R.id.alertTitleText)).getText().toString());
        assertEquals("Sedan (Red)\n Plate: XYZ1234", ((TextView) activity.findViewById(R.id.carInfoText)).getText().toString());
        assertEquals("5511999990000", activity.findViewById(R.id.callButton).getTag());

        // The phone buttons dial their numbers; the picture opens the picture screen.
        activity.findViewById(R.id.callButton).performClick();
        assertEquals("tel:5511999990000", shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.otherPhoneButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5511888880000", dial.getData().toString());
        activity.findViewById(R.id.alertPicView).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialAlertPicturesActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("file:///member.jpg", picture.getStringExtra(strings.StringDecoder.decode(-141215779073614L)));
    }

    // Back closes the open alert panel without leaving, so another member's alert can be opened.
    @Test
    public void backClosesTheAlertPanelForTheNextMember() {
        memberOnAlert("u1", "Ana Maria Souza", 0.001, 0.002, "5511999990000");
        memberOnAlert("u2", "Bruno Lima Costa", 0.001, 0.014, "5511777770000");
        MainActivity activity = startMainScreen();

        tapMap(activity, new LatLng(0.001, 0.002));
        assertEquals("Ana Maria sent an alert", ((TextView) activity.findViewById(R.id.alertTitleText)).getText().toString());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.alertPanel).getVisibility());

        tapMap(activity, new LatLng(0.001, 0.014));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alertPanel).getVisibility());
        assertEquals("Bruno Lima sent an alert", ((TextView) activity.findViewById(R.id.alertTitleText)).getText().toString());
        activity.findViewById(R.id.callButton).performClick();
        assertEquals("tel:5511777770000", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    // With a location fix before the start, the map and the group search use that position.
    @Test
    public void theDriversFixPlacesTheMapAndTheGroupSearch() throws Exception {
        BackendServer.start();
        backend.GroupsBackend.groups.clear();
        SocialSearchGroupActivityTest.addGroup("g1", "Drivers Paulista", -23.56, -46.65);
        SocialSearchGroupActivityTest.addGroup("g3", "Drivers Rio", -22.90, -43.17);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(-22.91);
        fix.setLongitude(-43.18);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);

        MainActivity activity = startMainScreen();
        assertEquals(-22.91, MainActivity.googleMap.getCameraPosition().target.latitude, 0.0001);
        assertEquals(-43.18, MainActivity.googleMap.getCameraPosition().target.longitude, 0.0001);

        activity.findViewById(R.id.btnSearchGroups).performClick();
        SocialSearchGroupActivity search = Robolectric.buildActivity(SocialSearchGroupActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView found = search.findViewById(R.id.rvGroupsFound);
        ((EditText) search.findViewById(R.id.etSearchGroup)).setText("drivers");
        ServiceTestSupport.waitFor(() -> found.getChildCount() == 1);
        assertEquals("Drivers Rio", ((TextView) found.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    // No control covers another, at the start and after the panels slide in.
    @Test
    public void noControlCoversAnother() {
        MainActivity activity = startMainScreen();
        assertNoOverlap(activity);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
        assertNoOverlap(activity);
    }

    private static void assertNoOverlap(MainActivity activity) {
        Map<View, android.graphics.Rect> shown = new java.util.LinkedHashMap<>();
        collectShown(activity.findViewById(R.id.mainLayout), shown);
        for (Map.Entry<View, android.graphics.Rect> a : shown.entrySet()) {
            for (Map.Entry<View, android.graphics.Rect> b : shown.entrySet()) {
                assertTrue(a.getKey() + " covers " + b.getKey(), a == b || !android.graphics.Rect.intersects(a.getValue(), b.getValue()));
            }
        }
    }

    // The shown leaf views (the map aside), each with the part of the window it takes.
    private static void collectShown(View view, Map<View, android.graphics.Rect> shown) {
        if (view.getVisibility() != View.VISIBLE || view instanceof MapView) return;
        android.graphics.Rect area = new android.graphics.Rect();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectShown(((ViewGroup) view).getChildAt(i), shown);
        } else if (view.getGlobalVisibleRect(area)) {
            shown.put(view, area);
        }
    }

    // Surge analysis: the surge of each point comes from the price estimates and is drawn as an
    // area with its multiplier; a tap on the area asks to drive there and opens the navigation.
    @Test
    public void surgeAreasAreDrawnAndOfferTheDrive() throws Exception {
        BackendServer.start();
        MainScreenEndpoints.surgeAreas.put(new JSONObject().put("lat", 0.0).put("lon", 0.0).put("radius", 300).put("surge", 1.5));
        MainActivity activity = startMainScreen();
        activity.findViewById(R.id.analyzeButton).performClick();
        Marker label = null;
        for (int i = 0; i < 200 && label == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (Marker marker : activity.markerList) if (marker != null && marker.getTitle().equals("d\u00efn0")) label = marker;
        }
        assertNotNull(label);
        Circle area = null;
        for (Circle circle : activity.circles) if (circle != null && circle.isClickable() && circle.getCenter().equals(label.getPosition())) area = circle;
        assertEquals(Color.argb(245, 255, 70, 0), area.getFillColor());
        assertEquals(300.0, area.getRadius(), 0.0);

        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(area.getCenter(), 17));
        tapMap(activity, new LatLng(area.getCenter().latitude - 0.001, area.getCenter().longitude));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getData().toString().startsWith("geo:" + area.getCenter().latitude + "," + area.getCenter().longitude));
    }
}
