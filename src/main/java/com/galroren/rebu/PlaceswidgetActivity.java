/*
 * Lets the user pick a destination and returns it to the calling activity as a RESULT_OK intent
 * with "text", "place_name", "lat" and "lng" extras. There are three sources for a destination:
 * saved history rows read from a local JSON file, remote suggestions fetched as the user types,
 * and a map picker opened for a result. Typing and the search button both post one shared runnable
 * through the handler, and the runnable replaces any running AsyncTask with a new one that posts
 * an encrypted query and rebuilds suggestsLayout. The rows and the parallel string and LatLng
 * arrays are matched by a row's position in its parent layout. onCreate wires the views and builds
 * the runnable, onResume plays the entry animation once per instance, and onPostResume reloads the
 * history on every resume.
 */
package com.galroren.rebu;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class PlaceswidgetActivity extends AppCompatActivity {
    /**
     * Set on the first onResume, so the enter-from-bottom animation plays only once per activity
     * instance.
     */
    Boolean entranceShown = false;
    ConstraintLayout placesMainLayout;
    EditText searchEditText;
    ImageView searchButton, backButton, eraseButton;
    LinearLayout historyLayout, suggestsLayout;
    FrameLayout historyContainer;
    ProgressBar progressBar;
    NestedScrollView historyScroll;
    /**
     * Runs the search runnable on the main thread. Each call removes pending callbacks before
     * posting, so only the most recent pending search ever runs.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * The current suggestion task. The runnable cancels it and replaces it each time it runs.
     */
    AsyncTask asyncTask = null;
    ScrollView suggestScroll;
    /**
     * Written by doInBackground on the worker thread, then read and reset to null by
     * onPostExecute. It carries the result between the two; the task's return value is not used
     * for this.
     */
    public String responseBody;
    /**
     * Set after each search completes. Typing or the search button skip a query equal to it, so
     * the same text is not fetched twice in a row.
     */
    String lastSearchedQuery = "";
    String searchQuery = "";
    /**
     * Parallel arrays indexed by a row's position in its parent layout. The search arrays hold 10
     * slots and the history arrays hold 51, and the click handlers read them by that position.
     */
    LatLng[] searchLatLng = new LatLng[10], historyLatLng = new LatLng[51];
    String[] searchString = new String[10], historyString = new String[51];

    @Override
    public void onBackPressed() {
        // The transition override and the exit animation run after super.onBackPressed. When the
        // animation ends, the main layout is hidden.
        super.onBackPressed();
        overridePendingTransition(R.anim.just_show, R.anim.just_exit);
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                placesMainLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        placesMainLayout.startAnimation(exitAnimation);
    }

    /**
     * Reads the history file on a worker thread and parses it as a JSON array. On the main thread
     * it then rebuilds historyLayout with up to 30 entry rows, followed by a clear-all row when at
     * least one entry exists.
     */
    public void loadHistory() {

        AsyncTask<Void, Void, Void> asyncLoadHistory = new AsyncTask<Void, Void, Void>() {
            JSONArray jArray = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    DebugLog.log("SERIOUSBUSINESS", "before loading dest hist");
                    // If the file content is not a valid JSON array, the JSONException is caught
                    // and jArray stays null.
                    jArray = new JSONArray(AppHelper.getInstance().readLocalFile(getApplicationContext()).toString());
                    DebugLog.log("SERIOUSBUSINESS", "after loading dest hist");
                } catch (JSONException ex) {
                    DebugLog.log("SERIOUSBUSINESS", "json exception loading");
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void video) {
                DebugLog.log("METERHISTORY", "history: " + jArray.toString());
                int maxHist = 30;

                try {
                    while (historyLayout.getChildCount() > 0) historyLayout.removeViewAt(0);
                    historyContainer.setVisibility(View.VISIBLE);
                    historyScroll.setVisibility(View.VISIBLE);
                    // The list is capped at 30 rows. For example, 12 stored entries give maxHist
                    // 12, while 45 entries leave it at 30.
                    if (jArray.length() <= maxHist) maxHist = jArray.length();
                    // Runs maxHist + 1 times. Indices below maxHist build entry rows, and the last
                    // pass adds the clear-all row. With maxHist 3 that is rows 0 to 2 plus the
                    // delete row. With an empty array the loop runs once and adds nothing.
                    for (int i = 0; i <= maxHist; i++) {
                        if (i < maxHist) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            final String nTitle;
                            String nPlaceName;
                            View childLayout = getLayoutInflater().inflate(R.layout.places_entry, null);

                            TextView tvTitle = childLayout.findViewById(R.id.p_tvTitle);
                            nTitle = jObject.getString("text");
                            tvTitle.setText(nTitle);

                            TextView tvSubtitle = childLayout.findViewById(R.id.p_tvSubtitle);
                            nPlaceName = "";
                            // place_name is optional. getString throws when the key is missing,
                            // and the empty catch leaves nPlaceName as "".
                            try {
                                nPlaceName = jObject.getString("place_name");
                                tvSubtitle.setText(nPlaceName);
                                historyString[i] = nPlaceName;
                            } catch (Exception ex) {

                            }

                            // With no subtitle, the row hides the subtitle view and stores the
                            // title as its history string instead.
                            if (tvSubtitle.getText().toString().equals("")) {
                                tvSubtitle.setVisibility(View.GONE);
                                historyString[i] = nTitle;
                            }

                            ImageView imageView = childLayout.findViewById(R.id.icon);
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_history_black2_24dp));

                            // Stored history entries use the key "lon", while the result intent
                            // uses "lng".
                            historyLatLng[i] = new LatLng(jObject.getDouble("lat"), jObject.getDouble("lon"));
                            final String placeNameForResult = nPlaceName;
                            childLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DebugLog.log("SERIOUSBUSINESS", "childLayout setOnClickListener");
                                    // The index is the row's position in historyLayout at click
                                    // time, not the loop counter. It selects the matching
                                    // historyString and historyLatLng slots.
                                    int index = ((LinearLayout) childLayout.getParent()).indexOfChild(childLayout);

                                    Intent intent = new Intent();
                                    intent.putExtra("text", historyString[index]);
                                    intent.putExtra("place_name", placeNameForResult);
                                    intent.putExtra("lat", historyLatLng[index].latitude);
                                    intent.putExtra("lng", historyLatLng[index].longitude);
                                    // The chosen place is saved back to history before the result
                                    // is set and the activity finishes. The intent is limited to
                                    // this app's own package.
                                    AppHelper.getInstance().saveHistoryEntry(historyString[index], placeNameForResult, historyLatLng[index].latitude, historyLatLng[index].longitude, PlaceswidgetActivity.this);
                                    intent.setPackage(getPackageName());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                            DebugLog.log("d3d3d3d", "title: " + jObject.getString("text") + " | pos: " + historyLayout.getChildCount());

                            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Rows whose title is empty are inflated but never added to the
                            // layout.
                            if (!tvTitle.getText().toString().equals(""))
                                historyLayout.addView(childLayout, historyLayout.getChildCount(), childParams);
                            else DebugLog.log("d3d3d3d", "NOT ADDING");
                        } else if (i == maxHist) {
                            if (maxHist > 0) {
                                View deleteLayout = getLayoutInflater().inflate(R.layout.delete_right, null);
                                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView tvDeleteAll = deleteLayout.findViewById(R.id.clear_all);
                                tvDeleteAll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // m is each row's slide duration in ms and multiplier is
                                        // the stagger between rows. With three rows the delays are
                                        // 220, 110 and 0 ms from first to last, so the first row
                                        // finishes at 220 + 450 = 670 ms.
                                        int j = 0, m = 450, multiplier = 110;
                                        int delay = 0;
                                        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                                        // Sliding by 1.1 times the first row's width moves every
                                        // row fully off the right edge.
                                        final float x = (float) ((historyLayout.getChildAt(0).getWidth()) * 1.1);
                                        // The clear-all row is the last child, so it is removed at
                                        // once before the entry rows are animated.
                                        historyLayout.removeViewAt(historyLayout.getChildCount() - 1);
                                        // Slide entries out from the last to the first, each one a bit later
                                        for (j = historyLayout.getChildCount() - 1; j >= 0; j--) {
                                            final int position = j;
                                            historyLayout.getChildAt(j)
                                                    .animate()
                                                    .translationX(x)
                                                    .setDuration(m)
                                                    .alpha(0)
                                                    .setInterpolator(interpolator)
                                                    .setStartDelay(delay)
                                                    .withEndAction(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // All rows share one duration, and the last row
                                                            // starts first, so rows end from last to first. Each
                                                            // removal therefore takes the current highest
                                                            // position, which keeps removeViewAt(position)
                                                            // valid. Position 0 ends last, and only then is the
                                                            // marker file written.
                                                            historyLayout.removeViewAt(position);
                                                            if (position == 0)
                                                                AppHelper.getInstance().writeMarkerFile(PlaceswidgetActivity.this);
                                                        }
                                                    })
                                                    .start();
                                            delay += multiplier;
                                        }
                                    }
                                });

                                historyLayout.addView(deleteLayout, historyLayout.getChildCount(), deleteParams);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                super.onPostExecute(video);
            }

        };
        asyncLoadHistory.execute();
    }

    /**
     * The request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode = 5147;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("SERIOUSBUSINESS", "onActivityResult, requestCode: " + requestCode + " | resultCode: " + resultCode);
        // 331 is the code used when opening PointOnMapActivity. Its "name", "lat" and "lon" are
        // forwarded with an empty place_name, with "lon" renamed to "lng", and saved to history.
        if (resultCode == RESULT_OK && requestCode == 331) {
            double getLat = data.getDoubleExtra("lat", 0);
            double getLng = data.getDoubleExtra("lon", 0);

            Intent intentParcel = new Intent();
            String shortName = data.getStringExtra("name");
            intentParcel.putExtra("text", shortName);
            intentParcel.putExtra("place_name", "");
            intentParcel.putExtra("lat", getLat);
            intentParcel.putExtra("lng", getLng);

            intentParcel.setPackage(getPackageName());
            AppHelper.getInstance().saveHistoryEntry(shortName, "", getLat, getLng, PlaceswidgetActivity.this);
            setResult(RESULT_OK, intentParcel);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeswidget);

        overridePendingTransition(R.anim.just_show, R.anim.just_exit);

        // The shared preferences are created here only if no earlier screen has already set them.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences(
                    "com.galroren.rebu", Context.MODE_PRIVATE);
        }

        suggestsLayout = findViewById(R.id.suggestsLayout);

        // The LayoutTransition animates suggestion rows as they are added or removed, and the
        // hardware layer is used while that happens.
        suggestsLayout.setLayoutTransition(new LayoutTransition());
        suggestsLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        placesMainLayout = findViewById(R.id.places_mainLayout);
        searchButton = findViewById(R.id.btnSearch);
        progressBar = findViewById(R.id.pbLoading);
        eraseButton = findViewById(R.id.btnErase);

        // This view opens the map picker when tapped. It is also shown and hidden together with
        // the history list.
        historyContainer = findViewById(R.id.btnPointOnMap);
        historyScroll = findViewById(R.id.svHistory);
        historyLayout = findViewById(R.id.historyLayout);
        backButton = findViewById(R.id.btnBack);
        suggestScroll = findViewById(R.id.svSuggest);

        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlaceswidgetActivity.this, PointOnMapActivity.class);
                startActivityForResult(intent, 331);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalizes the query by trimming it, lowercasing it and dropping commas, hyphens
                // and periods. For example, " Main St., 12-B " becomes "main st 12b".
                String refined_query = searchEditText.getText().toString().trim().toLowerCase().replace(",", "").replace("-", "").replace(".", "");
                // The button needs more than 3 characters. Posting with a 1 ms delay runs the
                // search almost at once, while still cancelling any pending debounced run.
                if (refined_query.length() > 3 && !refined_query.equals(lastSearchedQuery)) {
                    searchQuery = refined_query;
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1);
                }
            }
        });

        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a search is loading, when the progress bar is visible.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    handler.removeCallbacks(runnable);
                    if (asyncTask != null)
                        asyncTask.cancel(true);
                    asyncTask = null;
                    searchEditText.setText("");
                    suggestScroll.setVisibility(View.GONE);
                    eraseButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    historyContainer.setVisibility(View.VISIBLE);
                    historyScroll.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                    // The suggestion rows are removed 500 ms later, after suggestScroll has
                    // already been hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            while (suggestsLayout.getChildCount() > 0) suggestsLayout.removeViewAt(0);
                        }
                    }, 500);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.log("SERIOUSBUSINESS", "btnBack setOnClickListener");
                finish();
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                // Any earlier search task is cancelled before a new one is created, so its results
                // do not replace the new ones.
                if (asyncTask != null)
                    asyncTask.cancel(true);
                asyncTask = null;
                asyncTask = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... voids) {
                        // Limits connections to TLS 1.2 and three AES-128-GCM suites. This spec is
                        // used only when MainActivity.useDefaultConnectionSpecs is false.
                        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .cipherSuites(
                                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                .build();
                        OkHttpClient client;
                        final okhttp3.MediaType FORM;
                        FORM = okhttp3.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");


                        JSONObject obj = null;
                        try {
                            // The payload carries the query text, the current coordinates and the
                            // country code held in MasterApplication.
                            obj = new JSONObject("{}");
                            obj.put("text", searchQuery);
                            obj.put("lat", MasterApplication.currentLatitude);
                            obj.put("lon", MasterApplication.currentLongitude);
                            obj.put("country", MasterApplication.countryCode);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        String jsonPayloadObject = obj.toString();
                        // The JSON payload is encrypted and sent as the single form field "json".
                        String pass = AppHelper.getInstance().encryptPayload(jsonPayloadObject);
                        RequestBody body12 = RequestBody.create("json=" + pass, FORM);

                        // When the proxy setting is on, no request is made and responseBody is not
                        // written. onPostExecute then sees its current value, which is null after
                        // the previous run's reset, and shows the no-suggestions toast.
                        if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                            return null;
                        } else {
                            // The endpoint URL is the URL-safe Base64 decoding of the value
                            // supplied by MainActivity.
                            String sApi = new String(Base64.decode(MainActivity.sPlacesAutocomplete(), Base64.URL_SAFE));

                            // Both client variants use 15-second connect and read timeouts and do
                            // not retry failed connections. They differ only in the connection
                            // spec.
                            if (MainActivity.useDefaultConnectionSpecs) {
                                client = new OkHttpClient.Builder()
                                        .connectTimeout(15, TimeUnit.SECONDS)
                                        .readTimeout(15, TimeUnit.SECONDS)
                                        .retryOnConnectionFailure(false)
                                        .build();
                            } else
                                client = new OkHttpClient.Builder()
                                        .connectionSpecs(Collections.singletonList(spec))
                                        .connectTimeout(15, TimeUnit.SECONDS)
                                        .readTimeout(15, TimeUnit.SECONDS)
                                        .retryOnConnectionFailure(false)
                                        .build();
                            // Along with the POST body, the request sends the app version, the
                            // country, an Authorization token and an encrypted Key header.
                            Request request = new Request.Builder()
                                    .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                    .addHeader("country", MasterApplication.countryCode)
                                    .url(sApi)
                                    .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                                    .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                                    .post(body12)
                                    .build();

                            try {
                                // A synchronous call on the worker thread. The body is decrypted
                                // before onPostExecute reads it, and an IOException leaves
                                // responseBody unchanged.
                                Response response = client.newCall(request).execute();
                                responseBody = response.body().string();
                                if (responseBody != null)
                                    responseBody = AppHelper.getInstance().decryptString(responseBody);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Every path returns null. onPostExecute works from responseBody
                            // instead.
                            if (isCancelled()) return null;
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // Recorded even when nothing is found, so retyping the same text does not
                        // search again.
                        lastSearchedQuery = searchQuery;
                        DebugLog.log("f34f45fg54g45g", "JSON: " + responseBody);

                        // A null body, "0" or {"zero"} is treated as no result.
                        if (responseBody != null && !responseBody.toString().equals("0") && !responseBody.toString().equals("{\"zero\"}")) {

                            JSONArray suggests;
                            JSONObject jsonObject;
                            int j;
                            try {
                                jsonObject = new JSONObject(responseBody.toString());
                                suggests = jsonObject.getJSONArray("suggests");
                                while (suggestsLayout.getChildCount() > 0)
                                    suggestsLayout.removeViewAt(0);
                                historyContainer.setVisibility(View.GONE);
                                // Iterates backwards and inserts each row at index 0, so the final
                                // child order matches the array order. With three suggestions, j =
                                // 2, 1, 0 end up at positions 2, 1, 0, which lets the click
                                // handler's child index address searchString and searchLatLng
                                // directly.
                                for (j = suggests.length() - 1; j >= 0; j--) {
                                    JSONObject jObject = suggests.getJSONObject(j);

                                    View childLayout = getLayoutInflater().inflate(R.layout.places_entry, null);

                                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    TextView tvTitle = childLayout.findViewById(R.id.p_tvTitle);
                                    String nTitle = jObject.getString("text");
                                    tvTitle.setText(nTitle);
                                    TextView tvSubtitle = childLayout.findViewById(R.id.p_tvSubtitle);
                                    String nSubtitle = jObject.getString("place_name");

                                    // Drops every five-digit group followed by ", ". For example,
                                    // "Main St, 12345, Town" becomes "Main St, Town", which is
                                    // what the row stores. The subtitle then also drops the title
                                    // plus ", ", so a title of "Main St" leaves "Town".
                                    String updatedResponse = Pattern.compile("\\d{5}, ").matcher(nSubtitle).replaceAll("");
                                    searchString[j] = updatedResponse;
                                    String toReplace = nTitle;
                                    updatedResponse = updatedResponse.replace(toReplace + ", ", "");
                                    final String nRealSubtitle = updatedResponse;
                                    tvSubtitle.setText(updatedResponse);
                                    // Suggestions use the key "lng", unlike the "lon" in history
                                    // entries.
                                    searchLatLng[j] = new LatLng(jObject.getDouble("lat"), jObject.getDouble("lng"));

                                    childLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DebugLog.log("SERIOUSBUSINESS", "childLayout.setOnClickListener");
                                            int index = ((LinearLayout) childLayout.getParent()).indexOfChild(childLayout);
                                            Intent intent = new Intent();
                                            intent.putExtra("text", searchString[index]);
                                            intent.putExtra("place_name", nRealSubtitle);
                                            intent.putExtra("lat", searchLatLng[index].latitude);
                                            intent.putExtra("lng", searchLatLng[index].longitude);
                                            intent.setPackage(getPackageName());
                                            AppHelper.getInstance().saveHistoryEntry(searchString[index], nRealSubtitle, searchLatLng[index].latitude, searchLatLng[index].longitude, PlaceswidgetActivity.this);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });

                                    DebugLog.log("d3d3d3d", "title: " + jObject.getString("text"));

                                    // Each row is inserted at the top, which produces the order
                                    // described above.
                                    suggestsLayout.addView(childLayout, 0, childParams);
                                }
                                // With results shown, the erase button replaces the search button
                                // and the history is hidden.
                                searchButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                eraseButton.setVisibility(View.VISIBLE);
                                historyScroll.setVisibility(View.GONE);
                                suggestScroll.setVisibility(View.VISIBLE);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            while (suggestsLayout.getChildCount() > 0) suggestsLayout.removeViewAt(0);
                            searchButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            eraseButton.setVisibility(View.INVISIBLE);
                            Toast.makeText(PlaceswidgetActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.No_suggestions_found)), Toast.LENGTH_SHORT).show();
                        }
                        // Cleared so the next run, including one that skips the request, starts
                        // from null.
                        responseBody = null;

                        super.onPostExecute(s);

                        if (isCancelled()) {
                            cancel(true);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        // After cancellation, the search button comes back and the progress bar
                        // and erase button are hidden.
                        searchButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        eraseButton.setVisibility(View.INVISIBLE);
                        super.onCancelled();
                    }

                    @Override
                    protected void onPreExecute() {
                        // While loading, only the progress bar is visible. The erase button
                        // depends on it not being visible.
                        eraseButton.setVisibility(View.INVISIBLE);
                        searchButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    }
                };
                asyncTask.execute(new Void[0]);
            }
        };

        searchEditText = findViewById(R.id.etPlacesearch);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit cancels the pending search. A new one is posted 950 ms later only if
                // the query qualifies, which debounces typing.
                handler.removeCallbacks(runnable);
                String refined_query = searchEditText.getText().toString().trim().toLowerCase().replace(",", "").replace("-", "").replace(".", "");
                // Queries of 3 or more characters qualify, except the exact text "rua". For
                // example, "abc" searches, "rua" and "ab" do not, and "ruas" does.
                if ((refined_query.length() > 3 || (refined_query.length() >= 3 && !refined_query.equals("rua"))) && !refined_query.equals(lastSearchedQuery)) {
                    searchQuery = refined_query;

                    handler.postDelayed(runnable, 950);
                }
            }
        });

        // On API levels below 30, external storage read and write permissions are requested if
        // missing.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT < 30) {
            if (!AppHelper.getInstance().hasPermissions(this, perms)) {
                ActivityCompat.requestPermissions(this,
                        perms, permissionRequestCode);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The soft keyboard is hidden here and in onPause, before the window goes away.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        DebugLog.log("SERIOUSBUSINESS", "before loadhistory");
        // Reloads on every resume, so the list reflects entries saved while another screen was
        // open.
        loadHistory();
        DebugLog.log("SERIOUSBUSINESS", "after loadhistory");
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Below API 30, refusing storage closes the screen. Otherwise the keyboard is forced
            // open and the search field takes focus.
            if (Build.VERSION.SDK_INT < 30 && !AppHelper.getInstance().hasPermissions(this, perms)) {
                finish();
            } else {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    searchEditText.requestFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!entranceShown) {
            entranceShown = true;
            // Posted 1 ms later, so the animation starts after the current resume pass has
            // finished.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Animation enterAnimation = AnimationUtils.loadAnimation(PlaceswidgetActivity.this, R.anim.enter_from_bottom);
                    enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The layout is made visible only once the enter animation starts.
                            placesMainLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            JSONArray jArray;
                            try {
                                // Re-reads the history file on the main thread. The keyboard opens
                                // automatically only when the stored history is exactly "[]".
                                jArray = new JSONArray(AppHelper.getInstance().readLocalFile(getApplicationContext()).toString());
                                if (jArray.toString().equals("[]")) {
                                    searchEditText.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                } else {
                                    DebugLog.log("HIUSTIER", "has entrie, will not open keyboard");
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    placesMainLayout.startAnimation(enterAnimation);
                }
            }, 1);
        }
    }

}
