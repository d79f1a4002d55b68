package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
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

@RunWith(RobolectricTestRunner.class)
public class EditSanitActivityTest {

    @Before
    public void restroomOnTheMap() throws Exception {
        PlacesTestSupport.startBackendWith(new JSONObject().put("category", 8).put("unique_id", "s1").put("name", "Posto Sul")
                .put("lat", -0.001).put("lon", 0.002).put("free", true).put("open_hours", 3).put("active", true));
    }

    private EditSanitActivity openRestroom() throws Exception {
        Intent edit = PlacesTestSupport.openPlaceFromMap(R.id.llSANIT, new LatLng(-0.001, 0.002));
        assertEquals(EditSanitActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(EditSanitActivity.class, edit).setup().visible().get();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The restroom's marker opens it filled in; the edit is confirmed and the screen closes.
    @Test
    public void editsTheRestroomFromItsMarker() throws Exception {
        EditSanitActivity activity = openRestroom();
        assertEquals("Posto Sul", ((EditText) activity.findViewById(R.id.etSanitName)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbFree)).isChecked());
        activity.findViewById(R.id.editSanitBtn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.sanitary_edited), ShadowToast.getTextOfLatestToast().toString());
        assertTrue(activity.isFinishing());
    }

    // Hiding marks the place inactive (only activation is offered) and closes; "no" keeps it.
    @Test
    public void hidesTheRestroomOnlyWhenConfirmed() throws Exception {
        EditSanitActivity activity = openRestroom();
        activity.findViewById(R.id.deleteSanit).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteSanit).getVisibility());
        activity.findViewById(R.id.deleteSanit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activateSanit).getVisibility());
        assertTrue(activity.isFinishing());
    }

    // A hidden restroom opens with only "activate"; activating shows its form again.
    @Test
    public void activatesAHiddenRestroom() throws Exception {
        backend.MainScreenEndpoints.places.getJSONObject(0).put("active", false);
        EditSanitActivity activity = openRestroom();
        assertEquals(View.GONE, activity.findViewById(R.id.layEditInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.deleteSanit).getVisibility());
        activity.findViewById(R.id.activateSanit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layEditInfo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteSanit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activateSanit).getVisibility());
    }
}
