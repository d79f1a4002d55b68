package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.eazegraph.lib.charts.PieChart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The filtered entries, opened from the finance log's filter: entries of a period, a kind and a
 * distance from the driver, with their pie.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyFilterSelectedActivityTest {

    private static String entry(String tag, long time, int kind, String types, double value, double lat) {
        return "{\"DriverLat\":" + lat + ",\"DriverLon\":-46.6,\"RandomTag\":\"" + tag + "\",\"WebTag\":\"." + tag
                + "\",\"UnixTime\":" + time + ",\"EntryType\":" + kind + "," + types + ",\"Value\":" + value + "}";
    }

    private static MoneyActivity startWithEntries() throws Exception {
        MasterApplication.maxSpeed = -23.5;
        MasterApplication.totalDistance = -46.6;
        long day = 24 * 3600;
        long now = System.currentTimeMillis() / 1000;
        MoneyActivity activity = Robolectric.buildActivity(MoneyActivity.class).get();
        try (FileWriter writer = new FileWriter(new File(activity.getFilesDir(), "financial.json"))) {
            writer.write("[" + entry("N1", now - 2 * day, 0, "\"DriverEntry\":true,\"Type1\":0,\"Type2\":1", 100, -23.5005)
                    + "," + entry("F1", now - 3 * day, 0, "\"DriverEntry\":true,\"Type1\":0,\"Type2\":1", 70, -23.6)
                    + "," + entry("C1", now - 2 * day + 60, 1, "\"DeduzirComb\":false,\"Type1\":0", 30, -23.5)
                    + "," + entry("O1", now - 40 * day, 0, "\"DriverEntry\":true,\"Type1\":0,\"Type2\":1", 50, -23.5) + "]");
        }
        return Robolectric.buildActivity(MoneyActivity.class).setup().get();
    }

    private static void filter(MoneyActivity activity, Calendar start, Calendar end, int kind, String radiusKm) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        activity.findViewById(R.id.btMoneyFilter).performClick();
        ((EditText) activity.findViewById(R.id.etFilterStart)).setText(format.format(start.getTime()));
        ((EditText) activity.findViewById(R.id.etFilterEnd)).setText(format.format(end.getTime()));
        ((Spinner) activity.findViewById(R.id.spFilterKind)).setSelection(kind);
        ((EditText) activity.findViewById(R.id.etFilterRadius)).setText(radiusKm);
        activity.findViewById(R.id.btFilterApply).performClick();
    }

    @Test
    public void filterByDateKindAndRadiusListsTheMatchesAndTheirPie() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MoneyActivity activity = startWithEntries();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -10);
        filter(activity, start, Calendar.getInstance(), 1, "1");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoneyFilterSelectedActivity.class.getName(), next.getComponent().getClassName());
        MoneyFilterSelectedActivity filtered = Robolectric.buildActivity(MoneyFilterSelectedActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout list = filtered.findViewById(R.id.listLayout);
        // The rows come after the list's header.
        assertEquals(2, list.getChildCount());
        assertEquals("(+)  100.0", ((TextView) list.getChildAt(1).findViewById(R.id.tvValue)).getText().toString());
        PieChart pie = filtered.findViewById(R.id.piechart);
        assertEquals(1, pie.getData().size());
        assertEquals(100f, pie.getData().get(0).getValue(), 0.01f);
    }

    @Test
    public void entriesWithoutACategoryAreListedUnderTheirOwnName() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long now = System.currentTimeMillis() / 1000;
        MoneyActivity activity = Robolectric.buildActivity(MoneyActivity.class).get();
        try (FileWriter writer = new FileWriter(new File(activity.getFilesDir(), "financial.json"))) {
            writer.write("[" + entry("G1", now - 3600, 0, "\"DriverEntry\":true,\"OtherName\":\"Gorjeta\"", 20, -23.5)
                    + "," + entry("C1", now - 7200, 1, "\"DeduzirComb\":false,\"OtherName\":\"Posto\"", 30, -23.5) + "]");
        }
        activity = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -1);
        filter(activity, start, Calendar.getInstance(), 0, "");

        MoneyFilterSelectedActivity filtered = Robolectric.buildActivity(MoneyFilterSelectedActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout list = filtered.findViewById(R.id.listLayout);
        assertEquals(3, list.getChildCount());
        assertEquals("Gorjeta", ((TextView) list.getChildAt(1).findViewById(R.id.tvKmPorDia)).getText().toString());
        assertEquals("Posto", ((TextView) list.getChildAt(2).findViewById(R.id.tvThirdtitle)).getText().toString());
    }

    @Test
    public void finalDateBeforeStartDateIsRefused() throws Exception {
        MoneyActivity activity = startWithEntries();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        filter(activity, Calendar.getInstance(), yesterday, 0, "");
        assertEquals(activity.getString(R.string.choose_finaldate_after_startdate), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
