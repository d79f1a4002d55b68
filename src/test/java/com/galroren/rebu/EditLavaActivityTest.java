package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.MainScreenEndpoints;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditLavaActivityTest {

    private JSONObject wash;

    @Before
    public void washOnTheMap() throws Exception {
        wash = new JSONObject().put("category", 9).put("unique_id", "w1").put("name", "Lava Centro")
                .put("lat", 0.002).put("lon", 0.001).put("price", 25.0).put("open_hours", 2).put("active", true);
        PlacesTestSupport.startBackendWith(wash);
    }

    private EditLavaActivity openWash() throws Exception {
        Intent edit = PlacesTestSupport.openPlaceFromMap(R.id.llWASH, new LatLng(0.002, 0.001));
        assertEquals(EditLavaActivity.class.getName(), edit.getComponent().getClassName());
        EditLavaActivity activity = Robolectric.buildActivity(EditLavaActivity.class, edit).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The car wash's marker opens it filled in; the edited name and price reach the backend's place.
    @Test
    public void editsTheCarWashFromItsMarker() throws Exception {
        EditLavaActivity activity = openWash();
        EditText name = activity.findViewById(R.id.etLavaName);
        assertEquals("Lava Centro", name.getText().toString());
        assertEquals("R$ 25.0", ((EditText) activity.findViewById(R.id.etLavaPrice)).getText().toString());
        name.setText("Lava Centro 24h");
        ((EditText) activity.findViewById(R.id.etLavaPrice)).setText("R$ 30");
        activity.findViewById(R.id.editLavaBtn).performClick();
        confirm();
        assertEquals("Lava-rápido editado", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        PlacesTestSupport.waitFor(() -> BackendServer.receivedOn("places/edit").size() == 1);
        assertEquals("Lava Centro 24h", wash.getString("name"));
        assertEquals(30.0, wash.getDouble("price"), 0);
    }

    // Hiding sends the removal with the place inactive; activating shows the form again.
    @Test
    public void hidesAndActivatesTheCarWash() throws Exception {
        EditLavaActivity activity = openWash();
        activity.findViewById(R.id.deleteLava).performClick();
        confirm();
        PlacesTestSupport.waitFor(() -> BackendServer.receivedOn("places/remove").size() == 1);
        assertFalse(wash.getBoolean("active"));

        activity = openWash();
        assertEquals(View.GONE, activity.findViewById(R.id.layEditInfo).getVisibility());
        activity.findViewById(R.id.activateLava).performClick();
        confirm();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layEditInfo).getVisibility());
        activity.findViewById(R.id.editLavaBtn).performClick();
        confirm();
        PlacesTestSupport.waitFor(() -> BackendServer.receivedOn("places/edit").size() == 1);
        assertTrue(wash.getBoolean("active"));
    }

    // A name and a price are required: each missing one is refused with its message.
    @Test
    public void refusesAMissingNameOrPrice() throws Exception {
        EditLavaActivity activity = openWash();
        ((EditText) activity.findViewById(R.id.etLavaName)).setText("");
        activity.findViewById(R.id.editLavaBtn).performClick();
        assertEquals(activity.getString(R.string.insert_name_for_drivers), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etLavaName)).setText("Lava");
        ((EditText) activity.findViewById(R.id.etLavaPrice)).setText("R$ ");
        activity.findViewById(R.id.editLavaBtn).performClick();
        assertEquals(activity.getString(R.string.input_basic_wash_price), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
