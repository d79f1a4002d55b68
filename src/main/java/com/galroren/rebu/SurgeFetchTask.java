/*
 * Starts one surge reading for a single map point. doInBackground builds a price-estimate URL
 * whose start and end points are shifted by small random offsets, adds the stored bearer token and
 * enqueues the call, returning at once. SurgeCallback later handles the response and writes the
 * body, multiplier and color fields back through the static accessors. Meanwhile onPostExecute
 * draws a semi-transparent circle at the point, which can happen before the response arrives.
 */
package com.galroren.rebu;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.android.gms.maps.model.CircleOptions;

import app.log.DebugLog;

class SurgeFetchTask extends AsyncTask<Void,Void,String> {

    private String responseJson;
    /**
     * Starts at 0.0, which SurgeCallback treats as "no matching product found yet".
     */
    private Double surgeMultiplier = 0.0;
    final LatLng latLng;
    /**
     * Initial color; SurgeCallback sets red, green and blue in every branch, so these values
     * remain only if no response is handled.
     */
    int colorRed = 20;
    int colorGreen = 255;
    int colorBlue = 182;
    int colorAlpha = 0;
    /**
     * Bound to the main looper, so runnables posted from the network thread run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    String lastResult = null;
    final MainActivity mainActivity;
    final int index;
    /**
     * Multiplier that SurgeCallback falls back to when a response is judged a problem.
     */
    final Double defaultSurge;


    SurgeFetchTask(MainActivity mainActivity, LatLng latLng, int index, Double defaultSurge) {
        super();
        this.mainActivity = mainActivity;
        this.latLng = latLng;
        this.index = index;
        this.defaultSurge = defaultSurge;
    }

    @Override
    protected String doInBackground(Void... urls) {
        // Requesting the geted Surge + random stuff
        String url = null;

        // Each offset is (1 + r*99)/10^6 for r in [0,1). For example, r = 0.5 gives 50.5/10^6 =
        // 0.0000505 degrees.
        double randomLatCarOrigin = (1 + new Random().nextDouble() * (100 - 1)) / 1000000; // min .000001
        double randomLonCarOrigin = (1 + new Random().nextDouble() * (100 - 1)) / 1000000; // max .000100

        double randomLatCarTarget = (1 + new Random().nextDouble() * (100 - 1)) / 1000000;
        double randomLonCarTarget = (1 + new Random().nextDouble() * (100 - 1)) / 1000000;

        // Start and end are shifted independently, so each request asks for a tiny, slightly
        // different trip around latLng.
        url = MainActivity.sPriceEstimates() +
                "start_latitude=" +  (latLng.latitude + randomLatCarOrigin) + "&" +
                "start_longitude=" + (latLng.longitude + randomLonCarOrigin) + "&" +
                "end_latitude=" + (latLng.latitude + randomLatCarTarget);
        String onecall = "+1 (1)";
        DebugLog.log("ONECALL", onecall);
        url = url + "&end_longitude=" + (latLng.longitude + randomLonCarTarget) + "";

        // When no token is stored, the header is still sent as "Bearer " followed by an empty
        // string.
        String token = "";

        OkHttpClient client = new OkHttpClient();
        // The limit of 93 requests per host applies only to this newly created client's
        // dispatcher.
        client.dispatcher().setMaxRequestsPerHost(93);

        if (MasterApplication.prefs == null)
            MasterApplication.prefs = mainActivity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        token = MasterApplication.prefs.getString("com.galroren.rebu.UberToken", "");

        Request.Builder builder = null;
        Request request = null;
        builder = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + token);
        request = builder.build();
        // enqueue returns immediately and the response is delivered to SurgeCallback on the
        // client's thread, so this method always returns null.
        client.newCall(request).enqueue(new SurgeCallback(this));

        return null;
    }

    @Override
    protected void onPostExecute(String result) {


        if (MainActivity.googleMap != null && mainActivity.analyzeAreaShown) {

            DebugLog.log("NEWSURGEANALYSIS", "isShowingAnalyzeArea: " + mainActivity.analyzeAreaShown);
            DebugLog.log("NEWSURGEANALYSIS", "addCircle semitransparent");
            // findFreeSlot chooses the index in circles that holds the new 200 m orange circle
            // drawn at z-index 2.
            mainActivity.circles[mainActivity.findFreeSlot(mainActivity.circles)] = MainActivity.googleMap.addCircle(new CircleOptions()
                    .zIndex(2.0F)
                    .center(latLng)
                    .radius(200.0)
                    .strokeWidth(2.0F)
                    .strokeColor(Color.argb(120, 255, 140, 0))
                    .fillColor(Color.argb(80, 255, 182, 0)));
        }
        else
            DebugLog.log("NEWSURGEANALYSIS", "else");

        super.onPostExecute(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns the numeric surgeMultiplier field, not responseJson.
     */
    static Double getResponseJson(SurgeFetchTask task) {
        return task.surgeMultiplier;
    }

    static Handler getHandler(SurgeFetchTask task) {
        return task.mainHandler;
    }

    /**
     * Returns the raw response body held in responseJson.
     */
    static String getSurgeMultiplier(SurgeFetchTask task) {
        return task.responseJson;
    }

    /**
     * Writes the numeric surgeMultiplier field.
     */
    static void setSurgeMultiplier(SurgeFetchTask task, Double value) {
        task.surgeMultiplier = value;
    }

    /**
     * Stores the raw response body in responseJson.
     */
    static void setResponseJson(SurgeFetchTask task, String value) {
        task.responseJson = value;
    }
}
