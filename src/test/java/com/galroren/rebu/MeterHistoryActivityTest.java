package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.log.TripAdapter;

/** The meter's trip history, opened from the main screen: stored trips, newest first, each opening its trip info. */
@RunWith(RobolectricTestRunner.class)
public class MeterHistoryActivityTest {

    @Test
    public void listsTheStoredTripsNewestFirstAndOpensOne() throws Exception {
        MeterTripInfoActivityTest.storeTrips(MeterTripInfoActivityTest.trip("t2", 1700000000000L, 9.26),
                MeterTripInfoActivityTest.trip("t1", 1690000000000L, 12.0));
        MasterApplication.lastHistoryLoadTime = 0;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btMeterHistory).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeterHistoryActivity.class.getName(), next.getComponent().getClassName());

        MeterHistoryActivity history = Robolectric.buildActivity(MeterHistoryActivity.class, next).setup().get();
        MeterTripInfoActivityTest.waitFor(() -> history.trips.size() == 2);
        RecyclerView list = history.findViewById(R.id.tripHistory);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TripAdapter.TripViewHolder first = (TripAdapter.TripViewHolder) list.findViewHolderForAdapterPosition(0);
        TripAdapter.TripViewHolder second = (TripAdapter.TripViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("R$ 9.26", first.tripTotal.getText().toString());
        assertEquals("R$ 12.0", second.tripTotal.getText().toString());
        assertEquals("2.1 km", ((TextView) first.tripDistance).getText().toString());

        first.tripCard.performClick();
        Intent info = shadowOf(history).getNextStartedActivity();
        assertEquals(MeterTripInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("t2", info.getStringExtra("trip_id"));
    }
}
