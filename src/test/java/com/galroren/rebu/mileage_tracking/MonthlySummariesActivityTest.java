package com.galroren.rebu.mileage_tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galroren.rebu.CreateProfileActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.ServiceTestSupport;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendServer;
import backend.MileageEndpoints;

/** The monthly summaries: a card per year and month, computed by the backend, and the e-mailed report. */
@RunWith(RobolectricTestRunner.class)
public class MonthlySummariesActivityTest {
    static final String EMAIL = "driver@example.com";

    /** Three drives of this month on the backend: 10 miles business, 5 personal, 5 not classified. */
    static void recordDrives() throws Exception {
        BackendServer.start();
        MileageEndpoints.reportsSent.clear();
        long now = System.currentTimeMillis();
        JSONArray trips = new JSONArray();
        String[] types = {"BUSINESS", "PERSONAL", null};
        double[] meters = {16100, 8050, 8050};
        for (int i = 0; i < 3; i++) {
            trips.put(new JSONObject().put("local_cache_id", "t" + i).put("email", EMAIL).put("distance_in_meters", meters[i])
                    .put("start_time", now - 20 + i).put("end_time", now - 10 + i)
                    .put("start_address", "Main St").put("end_address", "Airport").putOpt("type", types[i])
                    .put("route", new JSONArray().put(new JSONObject().put("lat", 40.71).put("lon", -74.0))));
        }
        MileageEndpoints.trips.put(EMAIL, trips);
    }

    /** Opens the summaries from the tracking screen, as the app does. */
    static MonthlySummariesActivity open() throws Exception {
        MileageTrackingActivity tracking = Robolectric.buildActivity(MileageTrackingActivity.class).setup().get();
        ServiceTestSupport.waitFor(() -> tracking.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        tracking.findViewById(R.id.llSummary).performClick();
        Intent next = shadowOf(tracking).getNextStartedActivity();
        assertEquals(0.56f, next.getFloatExtra("value_type", 0), 0.001);
        MonthlySummariesActivity summaries = Robolectric.buildActivity(MonthlySummariesActivity.class, next).setup().get();
        ServiceTestSupport.waitFor(() -> summaries.findViewById(R.id.svlistLayout).getVisibility() == View.VISIBLE);
        return summaries;
    }

    @Before
    public void setUp() throws Exception {
        recordDrives();
        MasterApplication.prefs.edit().putString("com.galroren.rebu.UserProfileEmail", EMAIL).apply();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void yearAndMonthCardsAndTheEmailedReport() throws Exception {
        MonthlySummariesActivity summaries = open();
        LinearLayout list = summaries.findViewById(R.id.listLayout);
        // This year, this month (the earlier months have no drives), last year.
        assertEquals(3, list.getChildCount());
        Calendar now = Calendar.getInstance();
        View year = list.getChildAt(0);
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(year, R.id.tvYear));
        assertEquals("3 Drives - 20.0 Miles (total)", text(year, R.id.tvDrivesAndMiles));
        assertEquals("$5.60", text(year, R.id.tvTotalYear));
        assertEquals("$8.40 Potential", text(year, R.id.tvTotalPotential));
        HorizontalBarChart chart = year.findViewById(R.id.chart1);
        BarEntry bar = chart.getData().getDataSets().get(0).getEntries().get(12 - (now.get(Calendar.MONTH) + 1));
        assertEquals(5.6f, bar.getY(), 0.01);

        View month = list.getChildAt(1);
        String monthName = new DateFormatSymbols(Locale.US).getMonths()[now.get(Calendar.MONTH)];
        assertEquals(monthName, text(month, R.id.tvMonth));
        assertEquals("75% Classified", text(month, R.id.tvDistanceUnclassified));
        assertEquals("Email me " + monthName + " MTD Report", text(month, R.id.tvMonthRelatory));
        assertEquals(EMAIL, text(month, R.id.tvMonthEmail));

        month.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, month.findViewById(R.id.cvCreateRelatory).getVisibility());
        month.findViewById(R.id.cvCreateRelatory).performClick();
        ServiceTestSupport.waitFor(() -> !MileageEndpoints.reportsSent.isEmpty() && ShadowToast.getLatestToast() != null);
        assertEquals(EMAIL + ": " + (now.get(Calendar.MONTH) + 1), MileageEndpoints.reportsSent.get(0));
        assertEquals("Relatory sent successfull", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnEmailTheReportAsksForAProfile() throws Exception {
        MasterApplication.prefs.edit().remove("com.galroren.rebu.UserProfileEmail").apply();
        MonthlySummariesActivity summaries = open();
        View year = ((LinearLayout) summaries.findViewById(R.id.listLayout)).getChildAt(0);
        year.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        year.findViewById(R.id.cvCreateRelatory).performClick();
        assertEquals(CreateProfileActivity.class.getName(), shadowOf(summaries).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, BackendServer.receivedOn("mileage/summaryReport").size());
    }
}
