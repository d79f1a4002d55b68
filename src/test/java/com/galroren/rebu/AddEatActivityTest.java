package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.data2.AppHelper;
import backend.MainScreenEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AddEatActivityTest {

    @Before
    public void here() {
        PlacesTestSupport.startBackendWith();
        MasterApplication.currentLatitude = 0.004;
        MasterApplication.currentLongitude = 0.003;
    }

    private static AddEatActivity openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btAddEat).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        AddEatActivity activity = Robolectric.buildActivity(AddEatActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    // Type, name, price and parking: the place is stored, sent, takes the backend's id, and shows
    // among the places to eat around the main screen's map (one 110 km away does not).
    @Test
    public void addsAPlaceToEat() throws Exception {
        AddEatActivity activity = openFromMainScreen();
        ((Spinner) activity.findViewById(R.id.spinnerEatType)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etEatName)).setText("PF da Maria");
        activity.findViewById(R.id.brPrice2).performClick();
        activity.findViewById(R.id.brPark1).performClick();
        activity.findViewById(R.id.addEatBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Tipo: Prato feito"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.GNV_station_add), toast());
        assertTrue(activity.isFinishing());

        PlacesTestSupport.waitFor(() -> AppHelper.getInstance().readNamedFileUtf8(activity, "private_gnv.json").contains("\"unique_id\":\"pl"));
        JSONObject stored = new JSONArray(AppHelper.getInstance().readNamedFileUtf8(activity, "private_gnv.json")).getJSONObject(0);
        assertEquals(2, stored.getInt("price"));
        JSONObject sent = MainScreenEndpoints.places.getJSONObject(0);
        assertEquals(stored.getString("unique_id"), sent.getString("unique_id"));
        assertEquals(7, sent.getInt("category"));
        assertEquals(2, sent.getInt("eat_type"));
        assertEquals(1, sent.getInt("park"));

        MainScreenEndpoints.places.put(new JSONObject().put("category", 7).put("name", "Far away").put("lat", 1.0).put("lon", 0.003));
        MainActivity main = PlacesTestSupport.chooseInMenu(R.id.llEAT);
        PlacesTestSupport.waitFor(() -> !main.placeMarkers.isEmpty());
        assertEquals(1, main.placeMarkers.size());
        assertEquals("PF da Maria", main.placeMarkers.get(0).getTitle());
        assertEquals(0.004, main.placeMarkers.get(0).getPosition().latitude, 1e-9);
    }

    // Each missing field is refused with its message, and nothing is asked or sent.
    @Test
    public void refusesAMissingField() {
        AddEatActivity activity = openFromMainScreen();
        activity.findViewById(R.id.addEatBtn).performClick();
        assertEquals("Selecione o tipo de lugar para comer", toast());
        ((Spinner) activity.findViewById(R.id.spinnerEatType)).setSelection(1);
        activity.findViewById(R.id.addEatBtn).performClick();
        assertEquals("Informe um nome para o local", toast());
        ((EditText) activity.findViewById(R.id.etEatName)).setText("Lanches");
        activity.findViewById(R.id.addEatBtn).performClick();
        assertEquals("Selecione uma das opções de preço do local", toast());
        activity.findViewById(R.id.brPrice1).performClick();
        activity.findViewById(R.id.addEatBtn).performClick();
        assertEquals("Selecione uma das opções de estacionar no local", toast());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    // The hours panel: an opening time without its closing time keeps it open with a warning;
    // "remove" clears that time and the next back closes the panel.
    @Test
    public void hoursPanelRefusesAnOpeningWithoutClosing() {
        AddEatActivity activity = openFromMainScreen();
        activity.findViewById(R.id.btDefineOurs).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svHours).getVisibility());
        ((TextView) activity.findViewById(R.id.MonOpen1)).setText("08:00");
        activity.onBackPressed();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.monday_has_no_close), shadowOf(warning).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svHours).getVisibility());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.OPEN_AT), ((TextView) activity.findViewById(R.id.MonOpen1)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.svHours).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
