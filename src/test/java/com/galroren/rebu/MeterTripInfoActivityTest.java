package com.galroren.rebu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import strings.StringDecoder;

/** One stored meter trip, opened from the history: route, fare and addresses, the PDF receipt, deleting it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterTripInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The device's media store: it files the receipt copied into Documents under the next id.
    public static class Documents extends ContentProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static JSONObject trip(String id, long timestamp, double total) throws Exception {
        return new JSONObject().put("trip_id", id).put("timestamp", timestamp).put("currency", "R$")
                .put("fTotalFinal", total).put("fTotalTrip", total).put("sMinimo", 0).put("sTaxa", 0).put("sDinamico", 1)
                .put("sBase", 5).put("sKM", 2).put("sMinuto", 0).put("totalTravelled", 2128).put("seconds", 754)
                .put("paxname", "").put("paxphone", "")
                .put("startTripAddress", "Rua Augusta, 100").put("endTripAddress", "Avenida Paulista, 900")
                .put("tvStartTime", "10:00").put("tvEndTime", "10:12").put("tvTravelDistance", "2.1 km").put("tvDurationMin", "12 min")
                .put("tvTotalKM", "R$ 4.26").put("tvTotalTempo", "R$ 0.00").put("tvTarifaBase", "R$ 5.00").put("tvTotalViagem", "R$ " + total)
                .put("route", new JSONArray().put(new JSONArray().put(-23.55).put(-46.63)).put(new JSONArray().put(-23.56).put(-46.63))
                        .put(new JSONArray().put(-23.56).put(-46.64)));
    }

    static void storeTrips(JSONObject... trips) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject trip : trips) list.put(trip);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "meter_trips_v2.json").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MeterTripInfoActivity open(String id) throws Exception {
        MeterTripInfoActivity info = Robolectric.buildActivity(MeterTripInfoActivity.class,
                new Intent(app, MeterTripInfoActivity.class).putExtra("trip_id", id).putExtra("position", 0)).setup().get();
        waitFor(() -> info.totalValueText.getText().length() > 0);
        return info;
    }

    // Makes the receipt of the open trip for a passenger, as the driver does.
    private void makeReceipt(MeterTripInfoActivity info) throws Exception {
        info.receiptCard.performClick();
        info.paxNameInput.setText("Ana");
        info.receiptButton.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void showsTheTripAndMakesItsPdfReceipt() throws Exception {
        storeTrips(trip("t2", 1700000000000L, 9.26));
        MeterTripInfoActivity info = open("t2");
        Robolectric.setupContentProvider(Documents.class, "media");
        ByteArrayOutputStream documents = new ByteArrayOutputStream();
        shadowOf(info.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Files.getContentUri(StringDecoder.decode(-931034495004238L)), 1), documents);
        assertEquals("R$ 9.26", info.totalValueText.getText().toString());
        assertEquals("Rua Augusta, 100 (10:00)", info.tripStartText.getText().toString());
        assertEquals("Avenida Paulista, 900 (10:12)", info.tripEndText.getText().toString());

        makeReceipt(info);
        File[] pdfs = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".pdf"));
        byte[] pdf = Files.readAllBytes(pdfs[0].toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        assertArrayEquals(pdf, documents.toByteArray());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Free evaluation", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("You have 6 free receipts left"));
    }

    @Test
    public void fillsThePassengerAndFramesTheRoute() throws Exception {
        storeTrips(trip("t2", 1700000000000L, 9.26).put("paxname", "Ana").put("paxphone", "11 99999-0000"));
        MeterTripInfoActivity info = open("t2");
        assertEquals("Ana", info.paxNameInput.getText().toString());
        assertEquals("11 99999-0000", info.paxPhoneInput.getText().toString());

        float[] zoom = {0};
        info.tripMap.getMapAsync(map -> zoom[0] = map.getCameraPosition().zoom);
        waitFor(() -> zoom[0] > 0);
        assertTrue("zoom " + zoom[0], zoom[0] > 10);
    }

    @Test
    public void receiptPastTheFreeQuotaAsksForTheSubscription() throws Exception {
        storeTrips(trip("t2", 1700000000000L, 9.26));
        app.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE).edit().putInt("usage_2", 7).commit();
        MeterTripInfoActivity info = open("t2");

        makeReceipt(info);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.receipt_expired), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.galroren.rebu.SubscribeActivity", shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletesTheTrip() throws Exception {
        storeTrips(trip("t2", 1700000000000L, 9.26), trip("t1", 1690000000000L, 12.0));
        MeterTripInfoActivity info = open("t2");

        info.deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(info::isFinishing);
        JSONArray left = new JSONArray(new String(Files.readAllBytes(new File(app.getFilesDir(), "meter_trips_v2.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, left.length());
        assertEquals("t1", left.getJSONObject(0).getString("trip_id"));
    }
}
