/*
 * Reads the stored trip matching the activity's tripId on a background thread and copies its
 * rates, labels and addresses into fields. ReceiptLayoutRenderer reads those fields while
 * PdfBuilder draws the receipt layout. onPostExecute hides the keyboard, names the file from the
 * current time, and configures PdfBuilder with the renderer and a TripReceiptSaveCallback. It then
 * starts the build and bumps usage counter 2, which the callback later reads to enforce the
 * free-receipt allowance.
 */
package com.galroren.rebu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import rendering.LayoutRenderer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pdf.PdfBuilder;

class TripDataLoader extends AsyncTask<Void, Void, Void> {

    final ReceiptClickListener listener;
    /**
     * These initial values stay in place when no stored trip_id matches, and the renderer then
     * prints them.
     */
    float minimumFare = 7.53f;
    float totalFare = 9.53f;

    String startAddress = "", startTime = "", endTime = "", endAddress = "";
    String distanceLabel = "", durationLabel = "";
    float extraTax = 5.02f;
    String currency = "R$", totalKm = "", totalTime = "", baseFareLabel = "", totalTripLabel = "";
    float dynamicRate = 1.0f, baseRate = 0.0f, travelledDistance = 0.0f, kmRate = 0.0f;
    float secondsValue = 0.0f, minuteRate = 0.0f;

    TripDataLoader(ReceiptClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            // Copies every needed field of the first trip whose trip_id matches, then stops at the
            // break. A JSONException on any field leaves the later fields at their initial values.
            JSONArray tripsArray = new JSONArray(AppHelper.getInstance().readStoredState(listener.activity.getApplicationContext()).toString());
            final JSONObject[] trip = {new JSONObject()};

            for (int idx = 0; idx < tripsArray.length(); idx++) {
                trip[0] = tripsArray.getJSONObject(idx);
                if (trip[0].getString("trip_id").equals(listener.activity.tripId)) {
                    totalFare = (float) trip[0].getDouble("fTotalTrip");
                    minimumFare = (float) trip[0].getDouble("sMinimo");

                    startAddress = trip[0].getString("startTripAddress");
                    endAddress = trip[0].getString("endTripAddress");
                    startTime = trip[0].getString("tvStartTime");
                    endTime = trip[0].getString("tvEndTime");
                    distanceLabel = trip[0].getString("tvTravelDistance");
                    durationLabel = trip[0].getString("tvDurationMin");
                    extraTax = (float) trip[0].getDouble("sTaxa");
                    currency = trip[0].getString("currency");
                    totalKm = trip[0].getString("tvTotalKM");
                    totalTime = trip[0].getString("tvTotalTempo");
                    baseFareLabel = trip[0].getString("tvTarifaBase");
                    totalTripLabel = trip[0].getString("tvTotalViagem");
                    dynamicRate = (float) trip[0].getDouble("sDinamico");
                    baseRate = (float) trip[0].getDouble("sBase");
                    travelledDistance = (float) trip[0].getDouble("totalTravelled");
                    kmRate = (float) trip[0].getDouble("sKM");
                    secondsValue = (float) trip[0].getDouble("seconds");
                    minuteRate = (float) trip[0].getDouble("sMinuto");
                    break;
                }

            }

            File file = new File(listener.activity.getFilesDir() + File.separator + "meter_trips_v2.json");
            FileWriter fileWriter;

            try {
                fileWriter = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                bufferedWriter.write(tripsArray.toString());
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        // Hides the keyboard for both passenger boxes before the receipt is built.
        // getSystemService may return null, hence the checks.
        InputMethodManager imm = (InputMethodManager)
                listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.hideSoftInputFromWindow(listener.activity.paxNameInput.getWindowToken(), 0);

        if (imm != null)
            imm.hideSoftInputFromWindow(listener.activity.paxPhoneInput.getWindowToken(), 0);

        // The renderer reads this loader's fields, so it must be created only after doInBackground
        // has filled them, as onPostExecute ensures.
        LayoutRenderer layoutRenderer = new ReceiptLayoutRenderer(this, listener.activity.getApplicationContext(), R.layout.recibo);
        layoutRenderer.setAllowOverlay(true);

        String destination;

        // The PDF goes to the app's files directory, or to its cache directory on Android 11 (API
        // 30) and later.
        destination = listener.activity.getApplicationContext().getFilesDir().getAbsolutePath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            destination = listener.activity.getApplicationContext().getCacheDir().getAbsolutePath();

        }

        File outputDir = new File(destination);

        // The file name is the current time. Country code us puts month before day and all others
        // put day before month, joined with dashes and an underscore, so the name has no slashes
        // or colons.
        String formatterDate = MasterApplication.countryCode.equals("us") ? "MM-dd-yyyy_HH-mm-ss" : "dd-MM-yyyy_HH-mm-ss";

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatterDate);
        final String fileStamp = dateFormat.format(date);

        PdfBuilder pdfBuilder = new PdfBuilder(listener.activity);
        pdfBuilder.setLayoutRenderer(layoutRenderer);
        pdfBuilder.setWidth(1080);
        pdfBuilder.setHeight(766);
        pdfBuilder.setOrientation(PdfBuilder.PageOrientation.PORTRAIT);
        pdfBuilder.setTitle(R.string.progressTitle);
        pdfBuilder.setMessage(R.string.progressMessage);
        pdfBuilder.setFileName(fileStamp);
        pdfBuilder.setOutputDir(outputDir);
        pdfBuilder.setDismissOnFinish(false);

        // The callback receives the same stamp, so its copy in the Documents folder carries the
        // same name.
        pdfBuilder.setCallback(new TripReceiptSaveCallback(this, fileStamp));

        pdfBuilder.start(listener.activity);

        // Counter 2 is the one TripReceiptSaveCallback reads through getUsageCount(2, ...) to
        // compute the free receipts left.
        AppHelper.getInstance().updateCounter(2, 1, listener.activity, listener.activity.defaultUsage);
        AppHelper.getInstance().postRegistration("recibo", listener.activity.getApplicationContext());
    }
}
