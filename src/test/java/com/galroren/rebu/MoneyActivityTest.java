package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The finance log: opened from the main screen, its add forms store entries in financial.json and
 * the list shows them; entries are opened, edited and deleted from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyActivityTest {

    private static MoneyActivity start() {
        return Robolectric.buildActivity(MoneyActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    // A press and a release on the form's submit button.
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static JSONArray stored(Activity activity) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(activity.getFilesDir(), "financial.json").toPath())));
    }

    private static void store(Activity activity, String json) throws Exception {
        try (FileWriter writer = new FileWriter(new File(activity.getFilesDir(), "financial.json"))) {
            writer.write(json);
        }
    }

    private static LinearLayout list(Activity activity) {
        return activity.findViewById(R.id.moneyList);
    }

    private static String rowText(Activity activity, int row, int id) {
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenOpensTheFinanceLog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btOpenMoney).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MoneyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addEarningIsStoredAndListed() throws Exception {
        MoneyActivity activity = start();
        activity.findViewById(R.id.btMoneyAddGanho).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.etValue)).setText("50");
        ((Spinner) activity.findViewById(R.id.spDriverAppType)).setSelection(1);
        tap(activity.findViewById(R.id.fabComplete));

        JSONObject entry = stored(activity).getJSONObject(0);
        assertEquals(0, entry.getInt("EntryType"));
        assertEquals(50.0, entry.getDouble("Value"), 0.001);
        assertEquals(1, entry.getInt("Type2"));
        // The form closes itself after its closing animation.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.moneyFragmentContainer)).getChildCount());
        assertEquals(1, list(activity).getChildCount());
        assertEquals("Ganho", rowText(activity, 0, R.id.tvEntryKind));
        assertEquals("+ 50.00", rowText(activity, 0, R.id.tvEntryValue).replace(',', '.'));
    }

    @Test
    public void addFuelMaintenanceAndOtherExpense() throws Exception {
        MoneyActivity activity = start();
        activity.findViewById(R.id.btMoneyAddCombus).performClick();
        idle();
        ((Spinner) activity.findViewById(R.id.spCombusType2)).setSelection(3);
        ((EditText) activity.findViewById(R.id.etValue2)).setText("120");
        tap(activity.findViewById(R.id.fabComplete));

        activity.findViewById(R.id.btMoneyAddManut).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.etValue3)).setText("80");
        ((EditText) activity.findViewById(R.id.etOdometro3)).setText("45000");
        tap(activity.findViewById(R.id.fabComplete3));

        activity.findViewById(R.id.btMoneyAddOutros).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.etValue4)).setText("15");
        tap(activity.findViewById(R.id.fabComplete4));

        JSONArray entries = stored(activity);
        assertEquals(3, entries.length());
        assertEquals(1, entries.getJSONObject(0).getInt("EntryType"));
        assertEquals(3, entries.getJSONObject(0).getInt("Type1"));
        assertEquals(120.0, entries.getJSONObject(0).getDouble("Value"), 0.001);
        assertEquals(2, entries.getJSONObject(1).getInt("EntryType"));
        assertEquals(80.0, entries.getJSONObject(1).getDouble("Value"), 0.001);
        assertEquals(3, entries.getJSONObject(2).getInt("EntryType"));
        assertEquals(3, list(activity).getChildCount());
    }

    @Test
    public void fuelWithAPricePerLiterWithADecimalCommaIsStored() throws Exception {
        MoneyActivity activity = start();
        activity.findViewById(R.id.btMoneyAddCombus).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.etLiter2)).setText("5,49");
        ((EditText) activity.findViewById(R.id.etValue2)).setText("120");
        tap(activity.findViewById(R.id.fabComplete));

        assertEquals(120.0, stored(activity).getJSONObject(0).getDouble("Value"), 0.001);
    }

    @Test
    public void emptyValueIsRefusedWithItsMessage() throws Exception {
        MoneyActivity activity = start();
        activity.findViewById(R.id.btMoneyAddGanho).performClick();
        idle();
        tap(activity.findViewById(R.id.fabComplete));
        assertEquals(activity.getString(R.string.Input_earn_value), ShadowToast.getTextOfLatestToast());
        assertEquals(false, new File(activity.getFilesDir(), "financial.json").exists());
    }

    // Opens the edit form of the given row, puts the new value in the given field and saves.
    private static void edit(MoneyActivity activity, int row, int valueField, String oldValue, String newValue, int submit) {
        list(activity).getChildAt(row).findViewById(R.id.btEntryEdit).performClick();
        idle();
        EditText value = activity.findViewById(valueField);
        assertEquals(oldValue, value.getText().toString());
        value.setText(newValue);
        tap(activity.findViewById(submit));
    }

    @Test
    public void editEachKindAndDeleteOne() throws Exception {
        MoneyActivity activity = Robolectric.buildActivity(MoneyActivity.class).get();
        store(activity, "[{\"DriverLat\":0,\"DriverLon\":0,\"RandomTag\":\"AAAA1111\",\"WebTag\":\".AAAA1111\",\"UnixTime\":1700000000,\"EntryType\":0,"
                + "\"DriverEntry\":true,\"Type1\":0,\"Type2\":0,\"Value\":50},"
                + "{\"DriverLat\":0,\"DriverLon\":0,\"RandomTag\":\"BBBB2222\",\"WebTag\":\".BBBB2222\",\"UnixTime\":1690000000,\"EntryType\":2,"
                + "\"Type1\":1,\"Odometer\":45000,\"Value\":30},"
                + "{\"DriverLat\":0,\"DriverLon\":0,\"RandomTag\":\"CCCC3333\",\"WebTag\":\".CCCC3333\",\"UnixTime\":1680000000,\"EntryType\":1,"
                + "\"DeduzirComb\":false,\"Type1\":0,\"Value\":40}]");
        activity = start();
        assertEquals(3, list(activity).getChildCount());

        edit(activity, 0, R.id.etValue, "50.0", "80", R.id.fabComplete);
        edit(activity, 1, R.id.etValue3, "30.0", "35", R.id.fabComplete3);
        edit(activity, 2, R.id.etValue2, "40.0", "60", R.id.fabComplete);
        assertEquals(3, stored(activity).length());
        assertEquals("+ 80.00", rowText(activity, 0, R.id.tvEntryValue).replace(',', '.'));
        assertEquals("- 35.00", rowText(activity, 1, R.id.tvEntryValue).replace(',', '.'));
        assertEquals("- 60.00", rowText(activity, 2, R.id.tvEntryValue).replace(',', '.'));

        list(activity).getChildAt(1).findViewById(R.id.btEntryDelete).performClick();
        JSONArray entries = stored(activity);
        assertEquals(2, entries.length());
        for (int i = 0; i < entries.length(); i++) {
            assertTrue(!entries.getJSONObject(i).getString("RandomTag").equals("BBBB2222"));
        }
        assertEquals(2, list(activity).getChildCount());
    }

    @Test
    public void aTapOpensAndClosesAnEntry() throws Exception {
        MoneyActivity activity = Robolectric.buildActivity(MoneyActivity.class).get();
        store(activity, "[{\"RandomTag\":\"AAAA1111\",\"UnixTime\":1700000000,\"EntryType\":3,\"DriverEntry\":true,\"Type1\":0,\"Value\":15}]");
        activity = start();
        View row = list(activity).getChildAt(0);
        View entryLayout = row.findViewById(R.id.entryLayout);
        int closed = Math.round(84 * MoneyActivity.displayMetrics.density);
        int open = Math.round(175 * MoneyActivity.displayMetrics.density);
        assertEquals(closed, entryLayout.getLayoutParams().height);
        row.performClick();
        idle();
        assertEquals(open, entryLayout.getLayoutParams().height);
        row.performClick();
        idle();
        assertEquals(closed, entryLayout.getLayoutParams().height);
        assertTrue(row.findViewById(R.id.btEntryEdit).getVisibility() == View.GONE);
    }
}
