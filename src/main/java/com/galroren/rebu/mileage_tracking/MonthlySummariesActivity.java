/*
 * Loads the user's mileage summaries from the server and lists them as cards. onCreate resolves
 * the email shown on the cards. fetchSummaries then posts a request from a background task and,
 * back on the UI thread, routes each array entry by its type to buildYearCard or buildMonthCard,
 * which append cards to listLayout in array order. Each card has a tap-to-resize listener and a
 * report button that goes through sendReport; month cards also open ViewEditDrivesActivity, whose
 * OK result closes this screen with OK. distanceType and lastMonth change while cards are built,
 * so earlier entries affect later ones.
 */
package com.galroren.rebu.mileage_tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.galroren.rebu.CreateProfileActivity;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.components.XAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import com.github.mikephil.charting.formatter.ValueFormatter;

import app.log.DebugLog;

public class MonthlySummariesActivity extends AppCompatActivity {

    ImageView backButton;
    LinearLayout listLayout;
    ScrollView scrollView;
    ProgressBar loadingBar;

    /**
     * This is filled in onCreate and read by the entry listeners and animations to turn dp sizes
     * into pixels.
     */
    DisplayMetrics displayMetrics;
    /**
     * This is shown on every report card and checked before a report is requested. It is set once
     * in onCreate.
     */
    String email = "";
    /**
     * 0 shows distances in miles; any other value shows kilometers. It starts from the intent
     * extra, then each month card overwrites it with its own distance_type, so a year card built
     * after a month card uses that month's value.
     */
    int distanceType = 0;
    /**
     * This is only passed on to ViewEditDrivesActivity.
     */
    float valueType = 0.56f;

    /**
     * Holds the month of the last month card kept; buildMonthCard compares against it to drop
     * empty past months. It is not reset when summaries are reloaded.
     */
    int lastMonth = 12;

    /**
     * Request code 1054 is the one openViewEditDrives uses. When that screen ends with OK, this
     * screen passes OK to its own caller and closes; any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1054){
            if(resultCode==RESULT_OK){
                DebugLog.log("MILEAGELOG9", "finish");
                setResult(Activity.RESULT_OK);
                finish();
                return;


            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_summaries);

        backButton = findViewById(R.id.ivBackSummary);
        listLayout = findViewById(R.id.listLayout);
        scrollView = findViewById(R.id.svlistLayout);
        loadingBar = findViewById(R.id.pbLoadingSummary);


        displayMetrics = new DisplayMetrics();
        // These are the default display's metrics; the card animations multiply their dp sizes by
        // displayMetrics.density.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        backButton.setOnClickListener(this::onBackClicked);

        // Both extras have defaults, so the screen still works when the caller passes neither.
        distanceType = getIntent().getIntExtra("distance_type", 0);
        valueType = getIntent().getFloatExtra("value_type", 0.56f);

        // This fallback text stays when neither preference key exists. It contains no "@", so a
        // report tap then opens CreateProfileActivity instead of sending.
        email = "No e-mail or profile set up yet";
        // MasterApplication.prefs is shared and may not be set yet, so it is created here on
        // demand, as in the other methods that read it.
        if (MasterApplication.prefs == null)
            MasterApplication.prefs = MonthlySummariesActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        // The report email key wins. Otherwise the profile email is copied into it, so later
        // visits read it directly.
        if (MasterApplication.prefs.contains("prefsEmailForMileageRelatory"))
            email = MasterApplication.prefs.getString("prefsEmailForMileageRelatory", "");
        else if (MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail")) {
            email = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
            MasterApplication.prefs.edit().putString("prefsEmailForMileageRelatory", email).apply();
        }

        // This runs once per creation; the retry button calls it again.
        fetchSummaries();

    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Requests the summary list and turns it into cards. The email comes from the quick_load
     * preferences, or from the main preferences, in which case it is then cached in quick_load. If
     * neither has it, the request carries an empty email. The local email shadows the field, which
     * remains the one displayed.
     */
    private void fetchSummaries() {
        SharedPreferences quickLoad = getSharedPreferences("quick_load", MODE_PRIVATE);
        String email = "";
        if (!quickLoad.contains("com.galroren.rebu.UserProfileEmail")) {
            if (MasterApplication.prefs == null)
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            if (MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail")) {
                email = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
                quickLoad.edit().putString("com.galroren.rebu.UserProfileEmail", email).apply();
            }

        } else {

            email = quickLoad.getString("com.galroren.rebu.UserProfileEmail", "");
        }


        if (MasterApplication.prefs == null)
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        // The name is empty when no profile name is saved.
        String name = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileName", "");

        // This is copied into an effectively final local so the background task can capture it.
        String finalEmail = email;
        new AsyncTask<Void, Void, Void>() {

            // Written in the background and read in onPostExecute. It stays empty when the proxy
            // check returns early, when the call throws, or when the body is null, and each of
            // these leads to the retry panel.
            String result = "";

            @Override
            protected Void doInBackground(Void... voids) {

                JSONObject json = null;
                try {

                    json = new JSONObject();
                    json.put("android_id", AppHelper.getInstance().getAndroidId(MonthlySummariesActivity.this));
                    json.put("email", finalEmail);
                    json.put("name", name);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // A new client is built per request, with 10 s to connect and 40 s to read the
                // reply.
                OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

                // The JSON goes through AppHelper.encryptPayload and is sent as the single form
                // field json.
                String payload = "json=" + AppHelper.getInstance().encryptPayload(json.toString());

                // With a proxy active, this returns before any network call, so onPostExecute sees
                // an empty result and shows the retry panel.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())){

                    return null;
                }
                String url = new String(Base64.decode(MainActivity.sMileageSummary(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                RequestBody body = RequestBody.create(mediaType, payload);
                // The headers carry the app version, the country code, an authorization token and
                // a key built by AppHelper.
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .url(url)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))

                        .build();

                DebugLog.log("MILEAGELOG5", "data sent: " + json.toString());

                Response response = null;
                try {
                    // This is a blocking call; it runs on the task's background thread.
                    response = client.newCall(request).execute();
                    ResponseBody body2 = response.body();
                    String bodystring = body2.string();

                    // Only the text returned by AppHelper.decryptString is kept.
                    if (bodystring != null)
                        result = AppHelper.getInstance().decryptString(bodystring);

                } catch (IOException e) {
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // A reply counts as usable only when the decrypted text contains both brackets and
                // the word YTD. Anything else, including an empty result, shows the retry panel.
                if (result != null && result.contains("[") && result.contains("]") &&  result.contains("YTD") ) {


                    try {
                        JSONArray array = new JSONArray(result);
                        // YTD and PY entries become year cards, with PY lacking the YTD badge; MTD
                        // and PM entries become month cards. Other types are skipped, and cards
                        // appear in the order the server lists them.
                        for (int x = 0; x < array.length(); x++) {
                            JSONObject sum = array.getJSONObject(x);
                            String type = sum.getString("type");

                            if (type.equals("YTD")) {
                                showYearSummary(MonthlySummariesActivity.this, array.optJSONObject(x), true);
                            } else if (type.equals("PY")) {
                                showYearSummary(MonthlySummariesActivity.this,array.optJSONObject(x), false);
                            } else if (type.equals("MTD")) {
                                showMonthSummary(MonthlySummariesActivity.this, array.optJSONObject(x), true);
                            } else if (type.equals("PM")) {
                                showMonthSummary(MonthlySummariesActivity.this, array.optJSONObject(x), false);
                            }


                        }

                        // This is reached only when every entry parsed. A JSONException part way
                        // through keeps the cards already added, but the list stays hidden and the
                        // loading bar stays visible.
                        scrollView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);

                        AppHelper.getInstance().logAnalyticsEvent("mt_show_summary_info", MonthlySummariesActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    LinearLayout layout = findViewById(R.id.llErrorLoading);
                    Button button = findViewById(R.id.btTryAgain);


                    loadingBar.setVisibility(View.GONE);

                    // Retry hides the panel and starts a fresh fetch on a new task.
                    button.setOnClickListener(view -> reloadSummaries(layout, view));

                    layout.setVisibility(View.VISIBLE);

                }

                super.onPostExecute(aVoid);
            }

            private void reloadSummaries(LinearLayout layout, View view) {

                layout.setVisibility(View.GONE);
                // This goes through the static reloadSummaries, which calls fetchSummaries on this
                // activity.
                MonthlySummariesActivity.reloadSummaries(MonthlySummariesActivity.this);
            }


            @Override
            protected void onPreExecute() {
                // This runs on the UI thread before the background work starts.
                loadingBar.setVisibility(View.VISIBLE);
                String status = MasterApplication.countryCode;
                // When no country code is known yet, AppHelper loads the session token before the
                // request is built.
                if (status == null || status.equals("")) {
                    AppHelper.getInstance().loadSessionToken(MonthlySummariesActivity.this);
                }

                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * fetchSummaries calls this for MTD and PM entries. The flag is true only for MTD and is
     * passed on as buildMonthCard's mtd.
     */
    static void showMonthSummary(MonthlySummariesActivity activity, JSONObject summary, boolean ytd) {

        activity.buildMonthCard(summary, ytd);

    }


    /**
     * Inflates one month card from a summary object and appends it to listLayout. Missing numeric
     * fields fall back to 0 and are only logged, so a partial summary still yields a card.
     */
    private void buildMonthCard(JSONObject summary, boolean mtd) {

        {
            int month = 0;
            try {
                month = summary.getInt("month");
                int drives = summary.getInt("drives");

                if (mtd) {
                    lastMonth = month;
                }
                // earlier past months without drives are skipped
                if (mtd || drives > 0 || month >= lastMonth) {
                    lastMonth = month;

                } else {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        View view = getLayoutInflater().inflate(R.layout.mileage_summary_mtd, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);


        CardView cvReport = view.findViewById(R.id.cvCreateRelatory);

        TextView tvMonthRelatory = view.findViewById(R.id.tvMonthRelatory);
        TextView tvEmail = view.findViewById(R.id.tvMonthEmail);
        ProgressBar pbRequesting = view.findViewById(R.id.pbRequesting);

        TextView tvTripsAndMiles = view.findViewById(R.id.tvDrivesAndMiles);
        TextView tvUnclassified = view.findViewById(R.id.tvDistanceUnclassified);
        ProgressBar pbClass = view.findViewById(R.id.pbClassifiedDistance);


        // percentage_value_classified sets both the label and the target of the bar animation that
        // runs when the card grows.
        int percentage = 0;
        try {
            percentage = summary.getInt("percentage_value_classified");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        tvUnclassified.setText(percentage + "% Classified");

        int drives = 0;
        try {
            drives = summary.getInt("drives");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        float totalDistance = 0;
        try {

            totalDistance = (float) summary.getDouble("total_distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        int fdrives = drives;
        Button btViewEdit = view.findViewById(R.id.btViewEdit);
        // The drive count is captured here, so a card with 0 drives shows a toast instead of
        // opening the editor.
        btViewEdit.setOnClickListener(jview -> openViewEditDrives(fdrives, summary, jview));

        try {
            // This overwrites the activity-wide field, which affects this card, the editor's
            // extras and any card built after it.
            distanceType = summary.getInt("distance_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double distance = 0;
        if (distanceType == 0) {
            // total_distance is treated as meters: 5000 becomes 3.11 miles, or 5.00 km.
            distance = (totalDistance * 0.000621371f);
        } else {
            distance = (totalDistance * 0.001f);
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // Values below 10 get two decimals and values of 10 or more get one. Example: 20000 m
        // gives 12.42742 miles, which prints as 12.4.
        if (distance >= 10)
            df = new DecimalFormat("#00.0");

        tvTripsAndMiles.setText(drives + " Drives - " + df.format(distance) + (distanceType == 0 ? " Miles (total)" : " Kilometers (total)"));


        TextView tvTotalYear = view.findViewById(R.id.tvTotalYear);
        double dedux = 0;
        try {

            dedux = summary.getDouble("total_dedux");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DecimalFormat df2 = new DecimalFormat("0.00");
        // Money follows the same rule: 7.5 prints as $7.50 and 123.46 as $123.5.
        if (dedux >= 10)
            df2 = new DecimalFormat("#00.0");

        tvTotalYear.setText("$" + df2.format(dedux));


        TextView tvTotalPotentialDeductionMonth = view.findViewById(R.id.tvTotalPotential);
        double potential = 0;
        try {

            potential = summary.getDouble("total_potential_dedux");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DecimalFormat df3 = new DecimalFormat("0.00");
        if (dedux >= 10)
            df3 = new DecimalFormat("#00.0");

        // Potential is formatted with df2, so its decimals follow the total_dedux threshold. With
        // dedux 12 and potential 4.5, it prints $04.5 Potential.
        tvTotalPotentialDeductionMonth.setText("$" + df2.format(potential) + " Potential");

        String monthName = "";
        try {
            // Month numbers outside 1 to 12 show as January, through monthName.
            monthName = monthName(summary.getInt("month"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((TextView) view.findViewById(R.id.tvMonth)).setText(monthName);
        // Only the month-to-date card keeps the MTD badge.
        if(!mtd){
            ((TextView) view.findViewById(R.id.tvMTD)).setVisibility(View.INVISIBLE);
        }

        tvMonthRelatory.setText("Email me " + monthName + (mtd ? " MTD" : "") + " Report");
        tvEmail.setText(email);


        int month = 0;
        try {
            month = summary.getInt("month");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int finalMonth = month;
        // The report button sends the month number as the year_or_month value.
        cvReport.setOnClickListener(jview -> onMonthReportClick(finalMonth, tvMonthRelatory, tvEmail, pbRequesting, jview));


        // Tapping anywhere on the card resizes it and shows or hides the report button and the
        // classification bar animation.
        view.setOnClickListener(new MonthEntryClickListener(this, view, pbClass, percentage, cvReport));


        // This is called from onPostExecute on the UI thread, where runOnUiThread runs the action
        // at once, so cards keep their call order.
        runOnUiThread(() -> {
            addMonthView(view, layoutParams);

        });
    }

    private void addMonthView(View view, FrameLayout.LayoutParams layoutParams) {

        listLayout.addView(view, layoutParams);
    }


    /**
     * Opens the drive editor for one month, passing the full summary as a JSON string in a nested
     * Bundle under the extra month.
     */
    private void openViewEditDrives(int drives, JSONObject summary, View jview) {
        if (drives > 0) {
            Intent intent = new Intent(this, ViewEditDrivesActivity.class);
            intent.putExtra("distance_type", distanceType);
            intent.putExtra("value_type", valueType);
            Bundle mBundle = new Bundle();
            DebugLog.log("MOMOMOMONTH", "len:" + summary.toString().length());
            // Above 400,000 characters, each trip's route is removed to shrink the extra. This
            // edits the card's own summary object, so later opens also send it without routes. A
            // summary without trips is sent unchanged.
            if(summary.toString().length()>400*1000){
                try {
                    JSONArray trips = summary.getJSONArray("trips");
                    for (int x=0; x < trips.length(); x++){
                        JSONObject trip = trips.getJSONObject(x);
                        trip.remove("route");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            DebugLog.log("MOMOMOMONTH", "len after:" + summary.toString().length());
            mBundle.putString("month", summary.toString());
            intent.putExtra("month", mBundle);

            // onActivityResult matches 1054.
            startActivityForResult(intent, 1054);
        } else {

            Toast.makeText(MonthlySummariesActivity.this, "No drives in this month", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The check only needs an "@" and a "." in the displayed email; otherwise the profile screen
     * opens. sendReport puts the profile email from preferences in the request, not this argument.
     */
    private void onMonthReportClick(int month, TextView tvMTDrelatory, TextView tvEmail, ProgressBar pbRequesting, View jview) {


            if (email.contains("@") && email.contains(".")) {
                AppHelper.getInstance().logAnalyticsEvent("mt_report_month", MonthlySummariesActivity.this);
                sendReport(month, email, tvMTDrelatory, tvEmail, pbRequesting);

            } else {
                startActivity(new Intent(MonthlySummariesActivity.this, CreateProfileActivity.class));
            }

    }




    /**
     * The flag is true only for the YTD entry; PY passes false.
     */
    static void showYearSummary(MonthlySummariesActivity activity, JSONObject summary, boolean ytd) {

        activity.buildYearCard(summary, ytd);


    }

    /**
     * Inflates a year card, appends it to listLayout and returns. The card holds a horizontal bar
     * chart of deductions per month, the drive and money totals, and a report button.
     */
    private void buildYearCard(JSONObject summary, boolean ytd) {
        View view = getLayoutInflater().inflate(R.layout.mileage_summary_ytd, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);


        HorizontalBarChart mChart = view.findViewById(R.id.chart1);
        int maxValue = 0;
        try {

            maxValue = summary.getInt("max_dedux_month");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The chart's visible value count never drops below 3: a max_dedux_month of 1 still allows
        // 3.
        int maxCount = maxValue;

        if (maxValue < 3)
            maxCount = 3;


        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);

        mChart.getDescription().setEnabled(false);

        mChart.setMaxVisibleValueCount(maxCount);

        mChart.setActivated(false);

        mChart.setPinchZoom(false);

        mChart.setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.getAxisLeft().setDrawLabels(true);
        mChart.getAxisRight().setDrawLabels(true);
        mChart.getXAxis().setDrawLabels(false);
        mChart.getLegend().setEnabled(false);

        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        mChart.getXAxis().setDrawLabels(false);

        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getXAxis().setGranularity(10f);
        mChart.getXAxis().setDrawLabels(false);

        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisLeft().setDrawGridLines(true);
        mChart.getAxisLeft().setAxisMinimum(1f);


        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getAxisRight().setAxisMinimum(1f);

        // Axis labels drop the cents: 12.9 shows as $12.
        mChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "$" + ((int) value);
            }
        });
        mChart.getAxisRight().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "$" + ((int) value);
            }
        });

        mChart.setFitBars(true);


        ArrayList<BarEntry> values = new ArrayList<>();

        // Months are read from lowercase three-letter keys, December first. Month x sits at x * 7,
        // from 84 for December down to 7 for January, so bars 3 wide leave gaps of 4.
        for (int x = 12; x >= 1; x--) {
            String month = "";
            switch (x) {
                case 1:
                    month = "jan";
                    break;
                case 2:
                    month = "feb";
                    break;
                case 3:
                    month = "mar";
                    break;
                case 4:
                    month = "apr";
                    break;
                case 5:
                    month = "may";
                    break;
                case 6:
                    month = "jun";
                    break;
                case 7:
                    month = "jul";
                    break;
                case 8:
                    month = "aug";
                    break;
                case 9:
                    month = "sep";
                    break;
                case 10:
                    month = "oct";
                    break;
                case 11:
                    month = "nov";
                    break;
                case 12:
                    month = "dec";
                    break;

            }

            DebugLog.log("MILEAGELOG6", "month: " + month + " | isYTD: " + ytd);
            try {
                JSONObject monthSummary = summary.getJSONObject(month);
                double deductValue = monthSummary.getDouble("dedux_month");
                values.add(new BarEntry(x * 7f, (float) deductValue));

                // A month whose started flag is false keeps its bar but dims its label to a third
                // of full opacity.
                boolean startedYow = monthSummary.getBoolean("started");

                if (!startedYow) {
                    switch(x){
                        case 1:
                            ((TextView) view.findViewById(R.id.tvJan)).setAlpha(0.33f); break;
                        case 2:
                            ((TextView) view.findViewById(R.id.tvFeb)).setAlpha(0.33f); break;
                        case 3:
                            ((TextView) view.findViewById(R.id.tvMar)).setAlpha(0.33f); break;
                        case 4:
                            ((TextView) view.findViewById(R.id.tvApr)).setAlpha(0.33f); break;
                        case 5:
                            ((TextView) view.findViewById(R.id.tvMay)).setAlpha(0.33f); break;
                        case 6:
                            ((TextView) view.findViewById(R.id.tvJun)).setAlpha(0.33f); break;
                        case 7:
                            ((TextView) view.findViewById(R.id.tvJul)).setAlpha(0.33f); break;
                        case 8:
                            ((TextView) view.findViewById(R.id.tvAug)).setAlpha(0.33f); break;
                        case 9:
                            ((TextView) view.findViewById(R.id.tvSep)).setAlpha(0.33f); break;
                        case 10:
                            ((TextView) view.findViewById(R.id.tvOct)).setAlpha(0.33f); break;
                        case 11:
                            ((TextView) view.findViewById(R.id.tvNov)).setAlpha(0.33f); break;
                        case 12:
                            ((TextView) view.findViewById(R.id.tvDec)).setAlpha(0.33f); break;

                    }

                }



            } catch (JSONException e) {
                // Any JSONException for this month adds a zero bar at its position. If the
                // exception came after dedux_month was read, that month ends up with two entries.
                values.add(new BarEntry(x * 7f, 0f));

                e.printStackTrace();
            }

        }


        BarDataSet set1;
        set1 = new BarDataSet(values, "");
        // Bar values are hidden, so amounts show only through bar lengths and axis labels.
        set1.setColor(Color.rgb(58, 136, 30));
        set1.setDrawValues(false);
        set1.setHighlightEnabled(false);
        set1.setLabel("label");

        ArrayList dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setDrawValues(false);
        data.setValueTextSize(2f);
        data.setBarWidth(3f);

        mChart.setData(data);
        mChart.getDescription().setText("description");

        CardView cvReport = view.findViewById(R.id.cvCreateRelatory);

        TextView tvYTDrelatory = view.findViewById(R.id.tvYTDrelatory);
        TextView tvEmail = view.findViewById(R.id.tvYTDemail);
        ProgressBar pbRequesting = view.findViewById(R.id.pbRequesting);

        TextView tvTripsAndMiles = view.findViewById(R.id.tvDrivesAndMiles);
        int drives = 0;
        try {
            drives = summary.getInt("drives");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        float totalDistance = 0;
        try {

            totalDistance = (float) summary.getDouble("total_distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // distanceType here is whatever the field holds now: the intent value, or the
        // distance_type of the latest month card built before this one.
        double distance = 0;
        if (distanceType == 0) {
            distance = (totalDistance * 0.000621371f);
        } else {
            distance = (totalDistance * 0.001f);
        }

        DecimalFormat df = new DecimalFormat("0.00");
        if (distance >= 10)
            df = new DecimalFormat("#00.0");

        tvTripsAndMiles.setText(drives + " Drives - " + df.format(distance) + (distanceType == 0 ? " Miles (total)" : " Kilometers (total)"));


        TextView tvTotalYear = view.findViewById(R.id.tvTotalYear);
        double dedux = 0;
        try {

            dedux = summary.getDouble("total_dedux");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DecimalFormat df2 = new DecimalFormat("0.00");
        if (dedux >= 10)
            df2 = new DecimalFormat("#00.0");

        tvTotalYear.setText("$" + df2.format(dedux));

        TextView tvTotalPotentialDeductionYear = view.findViewById(R.id.tvTotalPotential);
        double potential = 0;
        try {

            potential = summary.getDouble("total_potential_dedux");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Potential again follows the total_dedux threshold, not its own size.
        df2 = new DecimalFormat("0.00");
        if (dedux >= 10)
            df2 = new DecimalFormat("#00.0");

        tvTotalPotentialDeductionYear.setText("$" + df2.format(potential) + " Potential");

        TextView tvActualYear = view.findViewById(R.id.tvYear);
        try {
            tvActualYear.setText(summary.getString("year_title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the current year's card keeps the YTD badge.
        if(!ytd){
            ((TextView) view.findViewById(R.id.tvYTD)).setVisibility(View.INVISIBLE);
        }
        String sTitle = "";
        try {
            sTitle = summary.getString("year_title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvYTDrelatory.setText("Email me " + sTitle + (ytd ? " YTD" : "") + " Report");
        tvEmail.setText(email);

        // year_title also serves as the year sent with the report. A title that does not parse as
        // an int leaves the report button without an action.
        try {
            int year = Integer.parseInt(sTitle);
            cvReport.setOnClickListener(jview -> onYearReportClick(year, tvYTDrelatory, tvEmail, pbRequesting,  jview));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Year cards resize the same way as month cards, but open taller and replay the chart
        // instead of filling a progress bar.
        view.setOnClickListener(new YearEntryClickListener(this, view, mChart, cvReport));


        // As with month cards, the card is added at once when already on the UI thread.
        runOnUiThread(() -> addYearView(view, layoutParams));
    }

    private void addYearView(View view, FrameLayout.LayoutParams layoutParams) {

        listLayout.addView(view, layoutParams);
    }

    /**
     * This applies the same email check as onMonthReportClick, but sends the year as year_or_month
     * and logs its own analytics event.
     */
    private void onYearReportClick(int year, TextView tvYTDrelatory, TextView tvEmail, ProgressBar pbRequesting, View jview) {


            if (email.contains("@") && email.contains(".")) {
                AppHelper.getInstance().logAnalyticsEvent("mt_report_year", MonthlySummariesActivity.this);
                sendReport(year, email, tvYTDrelatory, tvEmail, pbRequesting);

            } else {
                startActivity(new Intent(MonthlySummariesActivity.this, CreateProfileActivity.class));
            }


    }

    /**
     * Asks the server to generate and email a report for one month number or year. The email
     * parameter is not used; the request carries the profile email from quick_load, or from the
     * main preferences (then cached in quick_load), or an empty string. While the request runs,
     * the report label and email are hidden behind the spinner.
     */
    public void sendReport(int yearOrMonth, String email, TextView tvMTDrelatory, TextView tvEmail, ProgressBar progressBar) {

        SharedPreferences quickLoad = getSharedPreferences("quick_load", MODE_PRIVATE);
        String profileEmail;
        if (!quickLoad.contains("com.galroren.rebu.UserProfileEmail")) {
            if (MasterApplication.prefs == null)
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            if (MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail")) {
                profileEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
                quickLoad.edit().putString("com.galroren.rebu.UserProfileEmail", profileEmail).apply();
            } else {
                profileEmail = "";
            }

        } else {

            profileEmail = quickLoad.getString("com.galroren.rebu.UserProfileEmail", "");
        }



        new AsyncTask<Void, Void, Void>(){

            // This stays empty if the proxy check returns early or the call fails, which shows the
            // failure toast.
            String result = "";

            @Override
            protected void onPostExecute(Void aVoid) {
                // The label and email come back and the spinner hides whatever the outcome.
                tvMTDrelatory.setVisibility(View.VISIBLE);
                tvEmail.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);

                DebugLog.log("MILEAGELOG14", "resp: " + result);


                // Only a decrypted reply of 1 counts as success; any other text, including an
                // empty one, shows the failure toast.
                if(result.equals("1")){
                    Toast.makeText(MonthlySummariesActivity.this, "Relatory sent successfull", Toast.LENGTH_LONG).show();

                }else{

                    Toast.makeText(MonthlySummariesActivity.this, "Request fail, try again", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... voids) {

                JSONObject json = null;
                try {

                    json = new JSONObject();
                    json.put("android_id", AppHelper.getInstance().getAndroidId(MonthlySummariesActivity.this));
                    json.put("email", profileEmail);
                    json.put("year_or_month", yearOrMonth);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log("MILEAGELOG14", "send relatory: " + json.toString());

                OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

                String payload = "json=" + AppHelper.getInstance().encryptPayload(json.toString());

                // As in fetchSummaries, an active proxy skips the request.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                    return null;
                // The request uses the same headers and payload handling as the summary request,
                // but its URL comes from MainActivity.sMileageSummaryGenerateAndSend.
                String url = new String(Base64.decode(MainActivity.sMileageSummaryGenerateAndSend(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                RequestBody body = RequestBody.create(mediaType, payload);
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .url(url)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();



                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    ResponseBody body2 = response.body();
                    String bodystring = body2.string();

                    if (bodystring != null)
                        result = AppHelper.getInstance().decryptString(bodystring);

                } catch (IOException e) {
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPreExecute() {
                // On the UI thread, the spinner replaces the label and email before the request is
                // sent.
                tvMTDrelatory.setVisibility(View.GONE);
                tvEmail.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                String status = MasterApplication.countryCode;
                if (status == null || status.equals("")) {
                    AppHelper.getInstance().loadSessionToken(MonthlySummariesActivity.this);
                }
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * This is the static route back into fetchSummaries, used by the retry button.
     */
    static void reloadSummaries(MonthlySummariesActivity activity) {
        activity.fetchSummaries();


    }

    /**
     * Animates a ProgressBar's value linearly. It is an inner class, so callers create it through
     * an activity instance.
     */
    public class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example: from 0 to 73 at interpolatedTime 0.5 gives 36.5, which is set as 36.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }

    }

    /**
     * Returns the full English month name for 1 to 12; any other number returns January.
     */
    private String monthName(int month) {

        String monthString = "";
        switch (month) {

            case 1:
                monthString = "January";
                break;
            case 2:
                monthString = "February";
                break;
            case 3:
                monthString = "March";
                break;
            case 4:
                monthString = "April";
                break;
            case 5:
                monthString = "May";
                break;
            case 6:
                monthString = "June";
                break;
            case 7:
                monthString = "July";
                break;
            case 8:
                monthString = "August";
                break;
            case 9:
                monthString = "September";
                break;
            case 10:
                monthString = "October";
                break;
            case 11:
                monthString = "November";
                break;
            case 12:
                monthString = "December";
                break;
            default:
                monthString = "January";
                break;
        }
        return monthString;
    }


}
