package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.PlaceEditEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PlaceswidgetActivityTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult search;

    @Before
    public void openTheSearchFromTheTripEstimate() throws Exception {
        PlacesTestSupport.startBackendWith();
        synchronized (PlaceEditEndpoints.addresses) {
            while (PlaceEditEndpoints.addresses.length() > 0) PlaceEditEndpoints.addresses.remove(0);
            PlaceEditEndpoints.addresses.put(new JSONObject().put("text", "Avenida Paulista").put("place_name", "Avenida Paulista, 01310, São Paulo").put("lat", 0.01).put("lng", 0.02));
            PlaceEditEndpoints.addresses.put(new JSONObject().put("text", "Rua Augusta").put("place_name", "Rua Augusta, São Paulo").put("lat", 0.03).put("lng", 0.01));
        }
        main = PlacesTestSupport.chooseInMenu(R.id.llTripEstimate);
        search = shadowOf(main).getNextStartedActivityForResult();
    }

    private PlaceswidgetActivity start() {
        PlaceswidgetActivity activity = Robolectric.buildActivity(PlaceswidgetActivity.class, search.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(PlaceswidgetActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.etPlacesearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        PlacesTestSupport.waitFor(() -> activity.findViewById(R.id.pbLoading).getVisibility() != android.view.View.VISIBLE);
    }

    // Typed words bring the backend's suggestions; the picked one is the result, the trip estimate
    // shows it, and the next search lists it in the history.
    @Test
    public void suggestionPickedIsTheResultAndJoinsTheHistory() throws Exception {
        PlaceswidgetActivity activity = start();
        type(activity, "paulista");
        LinearLayout suggests = activity.findViewById(R.id.suggestsLayout);
        assertEquals(1, suggests.getChildCount());
        assertEquals("Avenida Paulista", ((TextView) suggests.getChildAt(0).findViewById(R.id.p_tvTitle)).getText().toString());
        suggests.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent place = shadowOf(activity).getResultIntent();
        assertEquals("Avenida Paulista, São Paulo", place.getStringExtra("text"));
        assertEquals(0.02, place.getDoubleExtra("lng", 0), 0);
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, place);
        assertTrue(((TextView) main.findViewById(R.id.mapStatus)).getText().toString().startsWith("Avenida Paulista, São Paulo: "));

        activity = start();
        LinearLayout history = activity.findViewById(R.id.historyLayout);
        PlacesTestSupport.waitFor(() -> history.getChildCount() == 2);
        history.getChildAt(0).performClick();
        assertEquals(0.01, shadowOf(activity).getResultIntent().getDoubleExtra("lat", 0), 0);
    }

    // The point picked on the map comes back under the search's own names.
    @Test
    public void pointPickedOnTheMapIsTheResult() {
        PlaceswidgetActivity activity = start();
        activity.findViewById(R.id.btnPointOnMap).performClick();
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PointOnMapActivity.class.getName(), map.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("lat", 0.5).putExtra("lon", 0.25).putExtra("name", "Rua Nova, 10"));
        Intent place = shadowOf(activity).getResultIntent();
        assertEquals("Rua Nova, 10", place.getStringExtra("text"));
        assertEquals(0.25, place.getDoubleExtra("lng", 0), 0);
        assertTrue(activity.isFinishing());
    }

    // Words that no address holds: no suggestion, and the user is told.
    @Test
    public void unknownWordsFindNothing() throws Exception {
        PlaceswidgetActivity activity = start();
        type(activity, "xyzw");
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.suggestsLayout)).getChildCount());
        assertEquals(activity.getString(R.string.No_suggestions_found), ShadowToast.getTextOfLatestToast().toString());
    }
}
