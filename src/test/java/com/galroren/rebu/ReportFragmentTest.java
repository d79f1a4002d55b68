package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

/**
 * The finance report, opened from the finance log: summaries of the stored entries by period,
 * the custom range and the spreadsheet export.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    private MoneyActivity activity;

    @Before
    public void storeEntriesAndOpenTheReport() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MasterApplication.countryCode = "br";
        long now = System.currentTimeMillis() / 1000 - 1;
        long longAgo = now - 400L * 24 * 3600;
        activity = Robolectric.buildActivity(MoneyActivity.class).get();
        try (FileWriter writer = new FileWriter(new File(activity.getFilesDir(), "financial.json"))) {
            writer.write("[" + entry("A1", now, 0, "\"DriverEntry\":true,\"Type1\":0,\"Type2\":1", 100)
                    + "," + entry("A2", now, 1, "\"DeduzirComb\":false,\"Type1\":3", 30)
                    + "," + entry("A3", now, 2, "\"Type1\":1", 20)
                    + "," + entry("A4", longAgo, 0, "\"DriverEntry\":true,\"Type1\":0,\"Type2\":0", 1000) + "]");
        }
        activity = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        activity.findViewById(R.id.btMoneyReport).performClick();
        idle();
    }

    private static String entry(String tag, long time, int kind, String types, double value) {
        return "{\"DriverLat\":0,\"DriverLon\":0,\"RandomTag\":\"" + tag + "\",\"WebTag\":\"." + tag + "\",\"UnixTime\":" + time
                + ",\"EntryType\":" + kind + "," + types + ",\"Value\":" + value + "}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void period(int position) {
        ((Spinner) activity.findViewById(R.id.spRelSelectPeriod)).setSelection(position);
        idle();
    }

    // Opens the date dialog of the start or end field and picks the given day.
    private void pick(int field, Calendar day) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void summariesByPeriod() {
        period(1);
        assertEquals(" 100", text(R.id.tvOverallTotalGanho));
        assertEquals(" 50", text(R.id.tvOverallLiquido));
        assertEquals(" 30", text(R.id.tvRelValueComb));
        assertEquals(" 20", text(R.id.tvRelValueManut));
        assertEquals("30%", text(R.id.tvRelPercentComb));

        period(3);
        assertEquals(" 100", text(R.id.tvOverallTotalGanho));
        period(0);
        assertEquals(" 100", text(R.id.tvOverallTotalGanho));
        assertEquals(" 100.00", text(R.id.tvRelGanhosThisMonth).replace(',', '.'));

        period(7);
        assertEquals(" 1100", text(R.id.tvOverallTotalGanho));
        assertEquals(" 1050", text(R.id.tvOverallLiquido));

        period(8);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DAY_OF_YEAR, -30);
        pick(R.id.layStartDate, monthAgo);
        pick(R.id.layEndDate, Calendar.getInstance());
        activity.findViewById(R.id.btPickDateOK).performClick();
        idle();
        assertEquals(" 100", text(R.id.tvOverallTotalGanho));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layPickDate).getVisibility());
    }

    @Test
    public void finalDateBeforeStartDateIsRefused() {
        period(8);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        pick(R.id.layStartDate, Calendar.getInstance());
        pick(R.id.layEndDate, yesterday);
        activity.findViewById(R.id.btPickDateOK).performClick();
        idle();
        assertEquals(activity.getString(R.string.choose_finaldate_after_startdate), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layPickDate).getVisibility());
    }

    @Test
    public void exportWritesTheEntriesToAnXls() throws Exception {
        activity.findViewById(R.id.btnExport).performClick();
        idle();
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        pick(R.id.layStartDate, weekAgo);
        pick(R.id.layEndDate, Calendar.getInstance());
        activity.findViewById(R.id.btPickDateOK).performClick();
        idle();

        // The sheet is published to Documents through MediaStore; it is read back from there.
        ContentResolver resolver = activity.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        String name;
        Uri published;
        try (Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            published = ContentUris.withAppendedId(files, cursor.getLong(0));
            name = cursor.getString(1);
        }
        assertTrue(name.endsWith(".xls"));
        Workbook workbook = Workbook.getWorkbook(resolver.openInputStream(published));
        Sheet sheet = workbook.getSheet(0);
        assertEquals("1 - Ganho", sheet.getCell(1, 26).getContents());
        assertEquals("100", sheet.getCell(2, 26).getContents());
        // The earning is of the second app (Type2 1), named as such.
        assertEquals("Aplicativos - 99", sheet.getCell(3, 26).getContents());
        assertEquals("2 - Abastecimento", sheet.getCell(1, 27).getContents());
        assertEquals("GNV", sheet.getCell(3, 27).getContents());
        assertEquals("3 - Manutenção", sheet.getCell(1, 28).getContents());
        // The earning from long ago is out of the range: three rows only.
        assertEquals(29, sheet.getRows());
        workbook.close();
    }
}
