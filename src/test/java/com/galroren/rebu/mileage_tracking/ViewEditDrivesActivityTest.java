package com.galroren.rebu.mileage_tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.ServiceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.MileageEndpoints;

/** A month's drives, opened from its summary card: the counts, and resetting a checked drive. */
@RunWith(RobolectricTestRunner.class)
public class ViewEditDrivesActivityTest {

    @Test
    public void aMonthsDrivesAreListedAndACheckedOneIsReset() throws Exception {
        MonthlySummariesActivityTest.recordDrives();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", MonthlySummariesActivityTest.EMAIL).apply();
        MonthlySummariesActivity summaries = MonthlySummariesActivityTest.open();
        ((LinearLayout) summaries.findViewById(R.id.listLayout)).getChildAt(1).findViewById(R.id.btViewEdit).performClick();
        Intent next = shadowOf(summaries).getNextStartedActivity();
        ViewEditDrivesActivity drives = Robolectric.buildActivity(ViewEditDrivesActivity.class, next).setup().get();
        LinearLayout days = drives.findViewById(R.id.llTripsInner);
        ServiceTestSupport.waitFor(() -> days.getChildCount() == 1);
        assertEquals("1", ((TextView) drives.findViewById(R.id.tvBusinessCount)).getText().toString());
        assertEquals("1", ((TextView) drives.findViewById(R.id.tvPersonalCount)).getText().toString());
        assertEquals("1", ((TextView) drives.findViewById(R.id.tvUnclassifiedCount)).getText().toString());

        LinearLayout dayTrips = days.getChildAt(0).findViewById(R.id.llTripsInner);
        assertEquals(3, dayTrips.getChildCount());
        ((CheckBox) dayTrips.getChildAt(0).findViewById(R.id.cbResetTrip)).setChecked(true);
        assertEquals("1 trip selected", ((TextView) drives.findViewById(R.id.tvTripsSelected)).getText().toString());
        drives.findViewById(R.id.cvBtnReset).performClick();
        ServiceTestSupport.waitFor(drives::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(drives).getResultCode());
        assertFalse(MileageEndpoints.trips.get(MonthlySummariesActivityTest.EMAIL).getJSONObject(0).has("type"));
        assertTrue(MileageEndpoints.trips.get(MonthlySummariesActivityTest.EMAIL).getJSONObject(1).has("type"));
    }
}
