/*
 * Shows one month of tracked drives grouped by day, and lets the user select drives and send a
 * reset request for them. onCreate reads the month JSON, the distance unit and the rate from the
 * launching intent. onResume, once per instance, fills the header counts and runs a background
 * task that splits the trips into day groups, then inflates a card per day with a checkbox per
 * trip. Checkbox changes keep selectedTripIds and each day's select label in step and slide the
 * reset card in or out. The reset button posts the selected ids and, when the response is
 * accepted, finishes with RESULT_OK.
 */
package com.galroren.rebu.mileage_tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ViewEditDrivesActivity extends AppCompatActivity {

    ImageView backButton;

    LinearLayout tripsLayout;

    TextView monthView;
    TextView personalCountView;
    TextView businessCountView;
    TextView unclassifiedCountView;

    /**
     * Parsed from the intent in onCreate. onResume reads the keys month, personal, unclassified,
     * business and trips from it; stays null when the extra is missing or is not valid JSON.
     */
    JSONObject monthData;

    CardView resetButtonCard;
    CardView resetCard;
    TextView tripsSelectedView;
    TextView resetTextView;
    ProgressBar resetProgress;

    /**
     * Slides the reset card up from 200px below its resting place and fades it to full alpha, or
     * slides it back down to alpha 0.3 and hides it. Each direction runs only when resetCardShown
     * says the card is in the opposite state, so repeated calls with the same argument do nothing
     * once an animation has completed.
     */
    private void animateResetCard(boolean show) {
        if(show && !resetCardShown) {
            resetCard.setTranslationY(200f);
            resetCard.setVisibility(View.VISIBLE);
            resetCard.animate()
                    .withLayer()
                    .translationY(0)
                    .alpha(1f)
                    .setInterpolator(new OvershootInterpolator())
                    .setStartDelay(0)
                    .setDuration(250)
                    .withEndAction(this::markResetShown)
                    .start();
        } else if (!show && resetCardShown) {
            resetCard.animate()
                    .withLayer()
                    .translationY(200f)
                    .alpha(0.3f)
                    .setInterpolator(new AnticipateInterpolator())
                    .setStartDelay(0)
                    .setDuration(250)
                    .withEndAction(this::markResetHidden)
                    .start();
        }
    }

    /**
     * Runs as the end action of the show animation, so resetCardShown reflects the last finished
     * animation, not one still running.
     */
    private void markResetShown() {
        resetCardShown = true;
    }

    /**
     * Sets GONE only after the slide-out ends, so the exit animation stays visible for its full
     * 250 ms.
     */
    private void markResetHidden() {
        resetCardShown = false;
        resetCard.setVisibility(View.GONE);
    }

    /**
     * Closes without calling setResult, so the caller gets Activity's default RESULT_CANCELED.
     */
    private void onBackClick(View v) {
        finish();
    }

    private void onResetClick(View v) {
        resetTrips();
    }

    // List of MT trip ids selected on this screen
    List<String> selectedTripIds = new ArrayList<>();
    /**
     * Logs an analytics event, finds the user's email, then runs a task that posts the reset
     * request for every id in selectedTripIds. onPreExecute and onPostExecute run on the main
     * thread around doInBackground, so the spinner and button state change there and not in the
     * network code.
     */
    private void resetTrips() {
        // Analytics event
        String eventName = "mt_reset_trips";
        AppHelper.getInstance().logAnalyticsEvent(eventName, this);

        String userEmail;
        // Looks in the quick_load preferences first. If the key is absent there, it falls back to
        // the shared MasterApplication.prefs file and copies any value it finds into quick_load,
        // so the fallback is read only once. If neither file has the key, an empty email is sent.
        SharedPreferences prefs = getSharedPreferences("quick_load", Context.MODE_PRIVATE);
        if(prefs.contains("com.galroren.rebu.UserProfileEmail")) {
            userEmail = prefs.getString("com.galroren.rebu.UserProfileEmail", "");
        } else {
            userEmail = "";
            // MasterApplication.prefs is a static that may not be set yet, so it is opened on
            // demand before it is read.
            if(MasterApplication.prefs == null) {
                MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            if(MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail")) {
                userEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
                prefs.edit().putString("com.galroren.rebu.UserProfileEmail", userEmail).apply();
            }
        }

        final String email = userEmail;

        // responseBody starts empty, and every path that fails leaves it that way. These paths are
        // a proxy check that returns early, an IOException, and a body that decrypts to nothing.
        // The empty string then fails the check in onPostExecute.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String responseBody = "";

            @Override
            protected Void doInBackground(Void... voids) {

                // Create POST request
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // The request JSON has four keys: action "reset", the device id from
                    // AppHelper, the email found above, and id, an array of the selected
                    // local_cache_id strings in the order they were checked.
                    jsonObject.put("action", "reset");
                    jsonObject.put("android_id", AppHelper.getInstance().getAndroidId(ViewEditDrivesActivity.this));
                    jsonObject.put("email", email);

                    JSONArray ids = new JSONArray();
                    for(String id : selectedTripIds) {
                        ids.put(id);
                    }

                    jsonObject.put("id", ids);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                DebugLog.log("MILEAGELOG9", "reset: "+jsonObject.toString());

                // Allows 10 s to connect and 40 s to read. A timeout raises IOException, which is
                // caught below and leaves responseBody empty.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                // The JSON goes through AppHelper.encryptPayload and is sent as the single form
                // field json, matching the form-urlencoded content type set here and in the
                // header.
                RequestBody body = RequestBody.create(mediaType,
                        "json="+AppHelper.getInstance().encryptPayload(jsonObject.toString()));

                // When AppHelper reports a proxy, no request is made. The task returns with an
                // empty responseBody, so the UI takes the failure branch and the button becomes
                // clickable again.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                    return null;
                }

                // The endpoint address comes from a URL-safe Base64 string supplied by
                // MainActivity, decoded here as UTF-8.
                String classifyTrackedTrip = new String( Base64.decode(MainActivity.sClassifyTrackedTrip(), Base64.URL_SAFE), StandardCharsets.UTF_8);

                // The country header carries MasterApplication.statusA, which onPreExecute tries
                // to fill through loadSessionToken when it is empty. The Authorization and Key
                // headers are built from MainActivity and AppHelper values.
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(classifyTrackedTrip)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();

                try {
                    // Blocks on the background thread. The raw body is passed through
                    // AppHelper.decryptString before onPostExecute inspects it.
                    Response response = client.newCall(request).execute();
                    responseBody = response.body().string();
                    if(responseBody != null) {
                        responseBody = AppHelper.getInstance().decryptString(responseBody);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log("MILEAGELOG9", responseBody+"");

                // Success is judged by substrings: the text must contain "local_cache_id" and a
                // "1" anywhere. Any other response hides the spinner and makes the button
                // clickable again.
                if(responseBody.contains("local_cache_id") && responseBody.contains("1")) {
                    // Request was successful
                    setResult(RESULT_OK);
                    // On success the activity closes at once with RESULT_OK. The selection is not
                    // cleared, because the screen is gone.
                    finish();
                } else {
                    // Restores the button label and clickability that onPreExecute took away, so
                    // the user can retry with the same selection.
                    resetProgress.setVisibility(View.INVISIBLE);
                    resetTextView.setVisibility(View.VISIBLE);
                    resetButtonCard.setClickable(true);
                }

                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // Shows the spinner and disables the button before the request starts, so a second
                // tap cannot queue another reset while one is in flight.
                resetProgress.setVisibility(View.VISIBLE);
                resetTextView.setVisibility(View.INVISIBLE);
                resetButtonCard.setClickable(false);

                // Runs before doInBackground builds its headers, because statusA is read there for
                // the country header.
                if(MasterApplication.statusA == null || MasterApplication.statusA.equals("")) {
                    AppHelper.getInstance().loadSessionToken(ViewEditDrivesActivity.this);
                }

                super.onPreExecute();
            }
        }.execute();
    }

    // Booleans
    boolean loaded = false;
    /**
     * Updated only by the animation end actions. animateResetCard reads it to decide whether a
     * show or hide is needed.
     */
    boolean resetCardShown = false;

    // MT settings values
    int distanceType = 0;
    /**
     * Cost per distance unit, multiplied by the converted distance of each trip. It is replaced by
     * the intent's value_type extra and stays 0.56 only when that extra is absent.
     */
    float rate = 0.56f;


    /**
     * Compares the two times as yyyyMMdd strings in the device's default time zone. For example,
     * 23:30 and 00:10 on the next day give different strings, so they count as different days even
     * though they are 40 minutes apart.
     */
    public boolean isSameDay(long timestamp1, long timestamp2) {
        Date date1 = new Date(timestamp1);
        Date date2 = new Date(timestamp2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date1).equals(sdf.format(date2));
    }

    /**
     * Binds the views, reads distance_type (0 means miles; any other value means kilometres in
     * onResume) and value_type from the intent, and parses the month JSON. The list itself is
     * built later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_edit_drives);

        backButton = findViewById(R.id.ivBackViewEdit);
        backButton.setOnClickListener(this::onBackClick);

        tripsLayout = findViewById(R.id.llTripsInner);
        monthView = findViewById(R.id.tvMonthViewEdit);

        personalCountView = findViewById(R.id.tvPersonalCount);
        unclassifiedCountView = findViewById(R.id.tvUnclassifiedCount);
        businessCountView = findViewById(R.id.tvBusinessCount);

        resetCard = findViewById(R.id.cvReset);
        resetButtonCard = findViewById(R.id.cvBtnReset);
        tripsSelectedView = findViewById(R.id.tvTripsSelected);

        resetTextView = findViewById(R.id.tvReset);
        resetProgress = findViewById(R.id.pbReset);

        resetButtonCard.setOnClickListener(this::onResetClick);

        distanceType = getIntent().getIntExtra("distance_type", 0);
        rate = getIntent().getFloatExtra("value_type", 0.56f);

        String monthStr = "";
        try {
            // The month arrives as a JSON string inside a nested bundle under "month". If the
            // bundle or the string is missing, or the text is not JSON, the exception is printed
            // and monthData stays null.
            monthStr = getIntent().getBundleExtra("month").getString("month");

            try {
                monthData = new JSONObject(monthStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("MOMOMOMONTH", "month: " + monthData);

        distanceType = getIntent().getIntExtra("distance_type", 0);
    }

    /**
     * Maps 2–12 to their month names. Every other value, including 1, 0 and 13, falls through to
     * January.
     */
    private String monthName(int value) {
        switch (value) {
            case 2:
                return "February";
            case 3:
                return "March";
            case 4:
                return "April";
            case 5:
                return "May";
            case 6:
                return "June";
            case 7:
                return "July";
            case 8:
                return "August";
            case 9:
                return "September";
            case 10:
                return "October";
            case 11:
                return "November";
            case 12:
                return "December";
            default:
                return "January";
        }
    }

    @Override
    protected void onResume() {

        // loaded keeps the day cards from being added again when the activity resumes a second
        // time. It is not saved in the instance state, so a recreated activity rebuilds the list
        // from the intent.
        if(!loaded) {
            loaded = true;
            try {
                int month = monthData.getInt("month");
                monthView.setText(monthName(month));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set counts
            try {
                // Each count has its own try block, so a missing or non-integer key leaves only
                // that one view unchanged.
                int personalCount = monthData.getInt("personal");
                personalCountView.setText(String.valueOf(personalCount));
            } catch(JSONException e) {
                e.printStackTrace();
            }
            try {
                int unclassifiedCount = monthData.getInt("unclassified");
                unclassifiedCountView.setText(String.valueOf(unclassifiedCount));
            } catch(JSONException e) {
                e.printStackTrace();
            }
            try {
                int businessCount = monthData.getInt("business");
                businessCountView.setText(String.valueOf(businessCount));
            } catch(JSONException e) {
                e.printStackTrace();
            }

            // Group trips by day and build the list views
            AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

                // Each entry is an object with one key: the end_time of the first trip of that
                // day, as a string. Its value is the array of that day's trips.
                JSONArray dayGroups = new JSONArray();
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        JSONArray allTrips = monthData.getJSONArray("trips");
                        DebugLog.log("MILEAGELOG6", "allTrips len: "+allTrips.length());
                        // Trips are grouped by comparing each one only with the trip just before
                        // it, so the input must already be ordered by day. For example, end times
                        // on days A, A, B, A give three groups (A with two trips, B, then A
                        // again).
                        long lastEndTime = 0;
                        JSONObject timestampKey = new JSONObject();
                        JSONArray tripsArr = new JSONArray();
                        for(int i = 0; i < allTrips.length(); i++) {
                            JSONObject trip = allTrips.getJSONObject(i);
                            long endTime = trip.getLong("end_time");
                            // When the day changes, a new array and a new one-key object are
                            // created, and the object goes into dayGroups at once. Later same-day
                            // trips are appended to the array the object already holds.
                            if(!isSameDay(endTime, lastEndTime)) {
                                // different day
                                tripsArr = new JSONArray();
                                tripsArr.put(trip);
                                timestampKey = new JSONObject();
                                timestampKey.put(String.valueOf(endTime), tripsArr);
                                dayGroups.put(timestampKey);
                            } else {
                                // same day
                                tripsArr.put(trip);
                            }
                            lastEndTime = endTime;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                // The tag on the select button holds a Boolean: false while it offers SELECT ALL,
                // true while it offers UNSELECT ALL. Each setChecked that changes a box fires
                // onTripCheckedChanged, which updates selectedTripIds and re-sets the label and
                // tag. The label and tag set here are therefore overwritten as the loop runs, and
                // the last box decides the final state.
                private static void toggleSelectAll(TextView selectButton, List<CheckBox> checkBoxes, View v) {
                    // Retrieve tag: false == 'SELECT ALL' else 'UNSELECT ALL'
                    if(!(boolean)selectButton.getTag()) {
                        // Switch to 'UNSELECT ALL'
                        selectButton.setText("UNSELECT ALL");
                        selectButton.setTag(true);
                        for(CheckBox cb : checkBoxes) {
                            cb.setChecked(true);
                        }
                    } else {
                        // Switch to 'SELECT ALL'
                        selectButton.setText("SELECT ALL");
                        selectButton.setTag(false);
                        for(CheckBox cb : checkBoxes) {
                            cb.setChecked(false);
                        }
                    }
                }

                // Called for every checkbox change, whether from a tap or from toggleSelectAll. It
                // adds or removes the trip's local_cache_id, shows or hides the reset card based
                // on whether any id is selected, and sets this day's select label from whether all
                // of the day's boxes are checked.
                private void onTripCheckedChanged(CheckBox tripCheckBox, List<CheckBox> allCheckBoxes, TextView selectButton, CompoundButton compoundButton, boolean checked) {

                    if(checked) {
                        // The checkbox tag is the trip's local_cache_id, set when the trip view
                        // was built. remove drops only the first matching entry.
                        selectedTripIds.add((String)tripCheckBox.getTag());
                    } else {
                        selectedTripIds.remove((String)tripCheckBox.getTag());
                    }

                    // The wording depends on the count: 1 gives "1 trip selected", and 3 gives "3
                    // trips selected".
                    if(selectedTripIds.size() > 0) {
                        animateResetCard(true);

                        if (selectedTripIds.size() > 1) {
                            tripsSelectedView.setText(selectedTripIds.size() + " trips selected");
                        } else {
                            tripsSelectedView.setText("1 trip selected");
                        }
                    } else {
                        animateResetCard(false);
                    }

                    // Checks only this day's boxes, so the label on each day card reflects that
                    // day alone, while selectedTripIds spans all days.
                    boolean allSelected = true;
                    for(CheckBox c : allCheckBoxes) {
                        if(!c.isChecked()) {
                            allSelected = false;
                            break;
                        }
                    }

                    if(allSelected) {
                        // Switch to 'UNSELECT ALL'
                        selectButton.setText("UNSELECT ALL");
                        selectButton.setTag(true);
                    } else {
                        // Switch to 'SELECT ALL'
                        selectButton.setText("SELECT ALL");
                        selectButton.setTag(false);
                    }
                }

                // Adds the day card to the activity's trips container, not to the card's own inner
                // container of the same id.
                private void addDayView(View view, FrameLayout.LayoutParams params) {
                    tripsLayout.addView(view, params);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        // onPostExecute runs on the main thread, where runOnUiThread runs its
                        // action at once. Day cards are therefore appended in dayGroups order,
                        // which is the order of the trips array.
                        for(int i = 0; i < dayGroups.length(); i++) {
                            JSONObject dayEntry = dayGroups.getJSONObject(i);
                            // Takes the only key of the group object, the day's first end_time in
                            // milliseconds. It is parsed back to a long below for the date labels.
                            String dayStr = dayEntry.keys().next();
                            final View dayTrips = getLayoutInflater().inflate(R.layout.mt_day_trips, null);
                            FrameLayout.LayoutParams dayParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                            );

                            long time = Long.parseLong(dayStr);
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(time);
                            String daySuffix = AppHelper.getInstance().getDaySuffix(c.get(Calendar.DAY_OF_MONTH));

                            Date date = new Date(time);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

                            Date dayTime = new Date(time);
                            SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEEE d");

                            Date monthTime = new Date(time);
                            SimpleDateFormat monthTimeFormat = new SimpleDateFormat("MMM");

                            // Builds a header such as "TUESDAY 3" followed by the uppercased
                            // suffix from getDaySuffix and " MAR". Day and month names come from
                            // the default locale and are uppercased with Locale.ROOT.
                            String dayMatch = dayTimeFormat.format(dayTime).toUpperCase(Locale.ROOT) + daySuffix.toUpperCase(Locale.ROOT) + " " + monthTimeFormat.format(monthTime).toUpperCase(Locale.ROOT);
                            ((TextView)dayTrips.findViewById(R.id.tvDay)).setText(dayMatch);

                            String year = sdf.format(date);
                            ((TextView)dayTrips.findViewById(R.id.tvYear)).setText(year);

                            // views to track for 'Select All'
                            final List<CheckBox> checkBoxes = new ArrayList<>();

                            final TextView selectButton = dayTrips.findViewById(R.id.tvSelectUnselect);
                            // Every new day card starts in the SELECT ALL state, matching its
                            // checkboxes, which are all unchecked when inflated.
                            selectButton.setTag(false);
                            selectButton.setOnClickListener(v -> toggleSelectAll(selectButton, checkBoxes, v));
                            // This local refers to the inner container of the inflated day card.
                            // It shadows the activity field of the same name, so trip rows go into
                            // their own day card.
                            LinearLayout tripsLayout = dayTrips.findViewById(R.id.llTripsInner);
                            Object obj = dayEntry.get(dayStr);
                            if(obj instanceof JSONArray) {
                                // Array of trips
                                JSONArray tripsArray = dayEntry.getJSONArray(dayStr);
                                DebugLog.log("MILEAGELOG6", "day "+i+" | "  + tripsArray.toString());
                                for(int j = 0; j < tripsArray.length(); j++) {
                                    JSONObject trip = tripsArray.getJSONObject(j);
                                    // Removes route from the trip object, which is the same object
                                    // held in monthData's trips array. The log below then omits
                                    // it.
                                    trip.remove("route");
                                    DebugLog.log("MILEAGELOG6", "trip: "+trip.toString());
                                    // Add to day trip views
                                    View tripView = getLayoutInflater().inflate(R.layout.mt_trip_simplified, null);
                                    FrameLayout.LayoutParams tripViewParams = new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.WRAP_CONTENT
                                    );

                                    // Set trip selection watcher
                                    final CheckBox tripCheckbox = tripView.findViewById(R.id.cbResetTrip);
                                    // The ids sent in the reset request come from these tags. A
                                    // trip without local_cache_id throws JSONException, which ends
                                    // the loop over the remaining days.
                                    tripCheckbox.setTag(trip.getString("local_cache_id"));
                                    checkBoxes.add(tripCheckbox);
                                    // add day checkbox list to track select all
                                    tripCheckbox.setOnCheckedChangeListener((compoundButton, checked) ->
                                            onTripCheckedChanged(tripCheckbox, checkBoxes, selectButton, compoundButton, checked)
                                    );

                                    // Set time interval of trip
                                    Date d1 = new Date(trip.getLong("start_time"));
                                    // Uses a 12-hour clock with an AM/PM marker in the default
                                    // locale and time zone, for example "08:05 AM - 09:40 AM".
                                    SimpleDateFormat format = new SimpleDateFormat("hh:mm aaa");
                                    Date d2 = new Date(trip.getLong("end_time"));
                                    SimpleDateFormat format2 = new SimpleDateFormat("hh:mm aaa");
                                    ((TextView)tripView.findViewById(R.id.tvTripTime)).setText(format.format(d1) + " - " + format2.format(d2));

                                    // Start address
                                    ((TextView)tripView.findViewById(R.id.tvTripStart)).setText(trip.getString("start_address"));

                                    // End address
                                    ((TextView)tripView.findViewById(R.id.tvTripEnd)).setText(trip.getString("end_address"));

                                    // Miles or KM number + $rate amount
                                    double distanceValue = distanceType == 0 ? (0.000621371f * trip.getDouble("distance_in_meters")) : (0.001f * trip.getDouble("distance_in_meters"));
                                    // Values of 10 or more show one decimal place and values below
                                    // 10 show two. In miles, for example, 16093 m × 0.000621371 ≈
                                    // 10.0 shows "10.0 mi", and at a rate of 0.56 the amount 5.6
                                    // shows "$5.60".
                                    DecimalFormat distanceFormat = distanceValue >= 10 ? new DecimalFormat("#00.0") : new DecimalFormat("0.00");
                                    double rateValue = distanceValue*rate;
                                    DecimalFormat rateFormat = rateValue >= 10 ? new DecimalFormat("#00.0") : new DecimalFormat("0.00");
                                    ((TextView)tripView.findViewById(R.id.tvTripStats)).setText(distanceFormat.format(distanceValue) + (distanceType == 0 ? " mi" : " km") + " / $" + rateFormat.format(rateValue));

                                    // set type icon/color
                                    View vType = tripView.findViewById(R.id.vType);
                                    ImageView ivType = tripView.findViewById(R.id.ivType);
                                    String type = trip.getString("type"); // BUSINESS/PERSONAL
                                    // Only BUSINESS and PERSONAL change the colour bar and icon.
                                    // Any other type keeps the layout's defaults.
                                    if (type.equals("BUSINESS")) {
                                        vType.setBackgroundColor(getResources().getColor(R.color.business));
                                        ivType.setImageDrawable(ContextCompat.getDrawable(ViewEditDrivesActivity.this, R.drawable.ic_business_green));
                                        vType.invalidate();
                                    } else if (type.equals("PERSONAL")) {
                                        vType.setBackgroundColor(getResources().getColor(R.color.personal));
                                        ivType.setImageDrawable(ContextCompat.getDrawable(ViewEditDrivesActivity.this, R.drawable.ic_personal_red));
                                        vType.invalidate();
                                    }

                                    // Add to trips LinearLayout
                                    tripsLayout.addView(tripView, tripViewParams);
                                }
                            }

                            runOnUiThread(() -> addDayView(dayTrips, dayParams));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    super.onPostExecute(aVoid);
                }
            };
            t.execute();
        }

        super.onResume();
    }

    /**
     * Adds nothing to the saved state, so selected trips and the loaded flag are lost when the
     * activity is recreated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
