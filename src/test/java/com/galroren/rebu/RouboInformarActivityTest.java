package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.SafetyEndpoints;

@RunWith(RobolectricTestRunner.class)
public class RouboInformarActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        SafetyEndpoints.alerts.clear();
        Context app = RuntimeEnvironment.getApplication();
        MasterApplication.prefs = app.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", "ana@mail.com")
                .putString("com.galroren.rebu.CAR_NAME", "Fiat Uno").apply();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    // The main screen's robbery button opens the report for a result.
    private static RouboInformarActivity openFromMenu(MainActivity main) throws Exception {
        main.findViewById(R.id.btRobberyReport).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RouboInformarActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RouboInformarActivity.class, next).setup().get();
    }

    private static RouboInformarActivity openForm(MainActivity main) throws Exception {
        RouboInformarActivity activity = openFromMenu(main);
        waitFor(() -> activity.findViewById(R.id.svMessages).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void pickPlace(RouboInformarActivity activity) {
        activity.findViewById(R.id.btLocation).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        GooglePointOnMapActivity picker = Robolectric.buildActivity(GooglePointOnMapActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        View map = picker.findViewById(R.id.mapViewGooglePoint);
        int x = map.getWidth() / 3, y = map.getHeight() / 3;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        picker.findViewById(R.id.btnPointOk).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void reportIsSentAfterTheActiveAlertCheckAndTheMapGoesThere() throws Exception {
        MasterApplication.currentLatitude = -23.55;
        MasterApplication.currentLongitude = -46.63;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouboInformarActivity activity = openForm(main);
        assertEquals(1, BackendServer.receivedOn("safety/checkHasAlert").size());

        // The stored car fills brand and model; plate, colour, date, time, place and phone are input.
        assertEquals("Uno", ((EditText) activity.findViewById(R.id.etModelo)).getText().toString());
        ((EditText) activity.findViewById(R.id.etPlaca)).setText("ABC1D23");
        ((Spinner) activity.findViewById(R.id.spinner_cor)).setSelection(3);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, Calendar.NOVEMBER, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tvTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pickPlace(activity);
        ((EditText) activity.findViewById(R.id.etTelefone)).setText("11987654321");

        activity.findViewById(R.id.btnSignup).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Placa: ABC-1D23"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> SafetyEndpoints.alerts.size() == 1);

        JSONObject sent = SafetyEndpoints.alerts.get(1);
        assertEquals("ABC-1D23", sent.getString("placa"));
        assertEquals("Fiat", sent.getString("marca"));
        assertEquals("Uno", sent.getString("modelo"));
        assertEquals("Branco", sent.getString("cor"));
        assertEquals("11987654321", sent.getString("telefone"));
        Calendar hora = Calendar.getInstance();
        hora.setTimeInMillis(sent.getLong("hora"));
        assertEquals(20, hora.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.NOVEMBER, hora.get(Calendar.MONTH));
        assertEquals(21, hora.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, hora.get(Calendar.MINUTE));
        LatLng place = new LatLng(sent.getDouble("lat"), sent.getDouble("lon"));

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(place.latitude, shadowOf(activity).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
        assertTrue(MasterApplication.prefs.getBoolean("com.galroren.rebu.SHOW_THIEF_ALERTS", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anActiveAlertIsDeletedBeforeANewReport() throws Exception {
        SafetyEndpoints.alerts.put(7, new JSONObject().put("id", 7).put("status", 1).put("email", "ana@mail.com"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouboInformarActivity activity = openFromMenu(main);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.svMessages).getVisibility());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.svMessages).getVisibility() == View.VISIBLE);
        assertEquals(0, SafetyEndpoints.alerts.get(7).getInt("status"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("just_reload", false));
    }

    @Test
    public void withoutTheServerTheFormClosesUnopened() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A port where nothing answers.
        MainActivity.backendUrl = "http://127.0.0.1:1/";
        RouboInformarActivity activity = openFromMenu(main);
        waitFor(activity::isFinishing);
        assertEquals("Falha na conexão com o servidor", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.svMessages).getVisibility());
    }

    @Test
    public void aPlateInTheWrongFormIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouboInformarActivity activity = openForm(main);
        EditText plate = activity.findViewById(R.id.etPlaca);
        for (String wrong : new String[]{"ABC12", "1BC1234", "ABC-D123"}) {
            plate.setText(wrong);
            activity.findViewById(R.id.btnSignup).performClick();
            assertEquals("Insira a placa corretamente", ShadowToast.getTextOfLatestToast());
        }
        // A right plate (old or Mercosul form, any case) passes on to the checks after it: brand,
        // colour and model are set, the place is not.
        plate.setText("abc1234");
        activity.findViewById(R.id.btnSignup).performClick();
        assertEquals("Insira a localização do roubo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackendServer.receivedOn("safety/sendRoubo").size());
    }
}
