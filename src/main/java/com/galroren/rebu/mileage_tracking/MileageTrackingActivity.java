/*
 * Shows the user's tracked-trip totals and a swipeable stack of trips that still need a
 * classification, and lets each trip be sorted by a swipe or by broadcasts from the trip cards. On
 * creation it binds the header views, registers a receiver for this app's own broadcasts and calls
 * loadTrips. loadTrips runs a background task that uploads locally cached trips, fetches totals
 * and unclassified trips from the server, and stores them in the activity's fields. populateCards
 * then turns that state into Trip2 items in the adapter behind the CardStack. Each discard updates
 * the running totals and starts a chain of animations that ends by refreshing the header, and once
 * the trips are handled the stack is swapped for a completion view.
 */
package com.galroren.rebu.mileage_tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.model.LatLng;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.wenchao.cardstack.CardStack;

import app.adapters.MileageTripAdapter;
import app.data.Trip2;
import app.data2.AppHelper;
import app.log.DebugLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MileageTrackingActivity extends AppCompatActivity {
    /**
     * Pixels per dp; onCreate replaces the 2 with densityDpi / 160, e.g. 480 dpi gives 3.0.
     */
    float density = 2;

    LinearLayout headerLayout, summaryLayout, loadingLayout;
    CardStack cardStack;
    MileageTripAdapter tripAdapter;
    ImageView syncingIcon, moreIcon;
    TextView earnedText, earnedPlusText, distanceText, drivesText, needClassificationsText;
    CardView earnedCard, earnedPlusCard;
    /**
     * moneyFormat starts unset and is rebuilt from the current total in addValue and populateCards
     * before each use; countFormat pads the drive count to four digits, e.g. 7 prints as 0007.
     */
    DecimalFormat moneyFormat, countFormat = new DecimalFormat("0000");
    /**
     * Pads distance to six integer digits and one decimal, e.g. 10.03 prints as 000010.0.
     */
    DecimalFormat distanceFormat = new DecimalFormat("000000.0");
    BroadcastReceiver receiver;

    int distanceType = 0;   //0 miles / 1 kilometers
    /**
     * Money per mile or kilometre, multiplied by the converted distance; replaced by the server's
     * value_type after each successful load.
     */
    float valueType = 0.56f;
    /**
     * Number of unclassified trips the server returned; only the delete-broadcast path compares
     * classifiedCount with it.
     */
    int toClassifyCount = 0;
    /**
     * Counts trips discarded or deleted since this activity started; both finish checks read it.
     */
    int classifiedCount = 0;
    double totalDeduction = 0;
    int totalDrives = 0;
    double totalMeters = 0;
    double unclassifiedPotential = 0;
    /**
     * Trips put into the adapter by populateCards; the swipe listener ends the screen when
     * classifiedCount or the discarded index reaches it.
     */
    int amountAdded = 0;
    /**
     * Make, model and year of the primary car joined by spaces, copied onto every trip card.
     */
    String primaryCar;

    /**
     * Last parsed server reply; unclassifiedTrips and cars are taken from it in the background
     * task, and cars can later be replaced by a NEW_CAR_LIST broadcast.
     */
    JSONObject response;
    JSONArray unclassifiedTrips;
    JSONArray cars;

    /**
     * Shows the money a just-classified trip adds: valueAdd is a distance already converted to
     * miles or kilometres, and it is multiplied by valueType. Gains of 10 or more use one decimal,
     * e.g. 12.34 shows as $12.3; smaller ones use two, e.g. 5.6 as $5.60. moneyFormat is chosen
     * the same way from totalDeduction, which the caller has already raised, so
     * finishEarnedAnimation prints the new total with it.
     */
    private void addValue(double valueAdd) {
        DebugLog.log("SWYPE", "valueAdd: " + valueAdd);

        double miValue = valueAdd * valueType;
        DecimalFormat valueFormat;
        if (miValue >= 10) {
            valueFormat = new DecimalFormat("#00.0");
        }
        else valueFormat = new DecimalFormat("0.00");
        if (totalDeduction >= 100) {
            moneyFormat = new DecimalFormat("#00.0");
        }
        else moneyFormat = new DecimalFormat("0.00");

        // Raises the plus card 35 dp above its resting spot (-105 px at density 3) at scale 0; a 1
        // ms animation then hands off to animateEarnedPlus to start the chain.
        try {
            earnedPlusCard.setTranslationY(0-(35)*density);
            earnedPlusText.setText("$"+valueFormat.format(miValue));
            earnedPlusCard.setScaleX(0);
            earnedPlusCard.setScaleY(0);
            earnedPlusCard.setVisibility(View.VISIBLE);
            earnedPlusCard.animate()
                    .setDuration(1).setStartDelay(1)
                    .withEndAction(()-> animateEarnedPlus())
                    .start();
        }
        catch(Exception ex) { ex.printStackTrace();
            // If a view step throws, the new total is written at once, so the header still shows
            // the sum without the animation.
            if (earnedText!=null)
                earnedText.setText("$"+moneyFormat.format(totalDeduction));
        }
    }

    /**
     * Replaces the card stack with the completion view and plays its check animation; origin is
     * only written to the log. The adapter is emptied so no stale cards remain, and the
     * MASTER_APP_ACTION broadcast reports that no trips are left to categorize.
     */
    private void showDone(int origin) { DebugLog.log("MILEAGE", "done from "+origin);
        loadingLayout.setVisibility(View.GONE);
        needClassificationsText.setVisibility(View.GONE);
        cardStack.setVisibility(View.GONE);
        if (cardStack.getAdapter() != null)
            cardStack.getAdapter().clear();
        ConstraintLayout noTripsLayout = findViewById(R.id.llDone);
        LottieAnimationView check = findViewById(R.id.laDone);
        noTripsLayout.setVisibility(View.VISIBLE);
        check.setVisibility(View.VISIBLE);
        check.playAnimation();

        Intent intent = new Intent("MASTER_APP_ACTION");
        intent.putExtra("ZERO_TRIPS_TO_CATEGORIZE", true);
        sendBroadcast(intent);
    }

    /**
     * Last step of the earned animation: shrinks the total card back from the 1.3 scale set in
     * finishEarnedAnimation to normal size in 50 ms.
     */
    private void bounceEarned() {
        earnedCard.animate()
                .setStartDelay(1).setDuration(50)
                .scaleX(1).scaleY(1)
                .start();
    }

    /**
     * Third step: hides the plus card, writes the updated distance, drive count and total, then
     * pops the total card to 1.3x and hands off to bounceEarned. Metres are converted with
     * 0.000621371 for miles or 0.001 for kilometres, e.g. 16093.4 m becomes 000010.0 miles.
     */
    private void finishEarnedAnimation() {
        earnedPlusCard.setVisibility(View.INVISIBLE);
        distanceText.setText(distanceFormat.format(totalMeters*(distanceType==0?0.000621371:0.001)));
        drivesText.setText(countFormat.format(totalDrives));
        earnedText.setText("$"+moneyFormat.format(totalDeduction));

        earnedCard.animate()
                .setStartDelay(1).setDuration(50)
                .scaleX(1.3f).scaleY(1.3f)
                .withEndAction(()->bounceEarned())
                .start();
    }

    /**
     * Second step: after a 250 ms pause, slides the plus card from its raised offset to its layout
     * position over 120 ms, then calls finishEarnedAnimation.
     */
    private void slideEarnedPlus() {
        earnedPlusCard.animate()
                .translationY(0)
                .setDuration(120)
                .setStartDelay(250)
                .withEndAction(()-> finishEarnedAnimation())
                .start();
    }

    /**
     * First step: grows the plus card from scale 0 to 1 with an overshoot over 120 ms, then calls
     * slideEarnedPlus.
     */
    private void animateEarnedPlus() {
        earnedPlusCard.animate()
                .setStartDelay(1)
                .scaleX(1).scaleY(1)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(120)
                .withEndAction(()-> slideEarnedPlus())
                .start();
    }

    /**
     * Opens the monthly summaries with the current unit and rate; onActivityResult matches request
     * code 1099.
     */
    private void openSummary(View v) {
        Intent intent = new Intent(MileageTrackingActivity.this, MonthlySummariesActivity.class);
        intent.putExtra("distance_type", distanceType);
        intent.putExtra("value_type", valueType);
        startActivityForResult(intent, 1099);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultcode, intent);

        // An OK result from the summaries screen relaunches this activity as a fresh task, which
        // runs onCreate and loadTrips again so the data is fetched anew.
        if (requestCode == 1099) {
            if (resultcode == RESULT_OK) {
                Intent intent2 = getIntent();
                intent2 = Intent.makeRestartActivityTask(intent2.getComponent());
                startActivity(intent2);
            }
        }
    }

    /**
     * The deduction and vehicle entries open their screens and report the click as handled. Drive
     * detection flips its check mark, saves the new state under the same key in both the main
     * preferences and quick_load, and returns false.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.deduction: {
                Intent intent = new Intent(MileageTrackingActivity.this, DeductionConfigActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.vehicles:
                Intent intent = new Intent(MileageTrackingActivity.this, VehiclesManageActivity.class);
                startActivity(intent);
                break;
            case R.id.drive_detection:
                item.setChecked(!item.isChecked());
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                }
                // Read after the toggle, so b is the state now shown on the item.
                final boolean b = item.isChecked();
                MasterApplication.prefs.edit().putBoolean("MILEAGE_TRACKING_AUTO_ON", b).apply();
                // showMenu reads the check state from quick_load, so this copy has to be written
                // as well.
                getSharedPreferences("quick_load", MODE_PRIVATE).edit().putBoolean("MILEAGE_TRACKING_AUTO_ON", b).apply();

                // Gives the item an empty action view whose listener refuses both expand and
                // collapse.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(MileageTrackingActivity.this));
                item.setOnActionExpandListener(new ActionExpandListener(MileageTrackingActivity.this));
                return false;
        }
        return true;
    }

    /**
     * Builds the options popup anchored to the more icon and restyles every title with
     * MainActivity's title style. The drive-detection check is read from quick_load and defaults
     * to on when the key was never saved.
     */
    private void showMenu(View v) {
        PopupMenu popup = new PopupMenu(MileageTrackingActivity.this, moreIcon);
        popup.getMenuInflater().inflate(R.menu.mt_options, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> handleMenuItem(item)
        );

        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            item.setTitle(MainActivity.styleText(MainActivity.titleStyle, item.getTitle()));

            if (item.getItemId() == R.id.drive_detection) {
                item.setChecked(getSharedPreferences("quick_load", MODE_PRIVATE)
                        .getBoolean("MILEAGE_TRACKING_AUTO_ON", true));
            }
        }
        popup.show();
    }

    /**
     * Starts a full load: makes a new adapter, shows the card stack, works out the premium flag
     * and the user's e-mail, then runs a task that syncs cached trips with the server. The retry
     * button on the error view calls it again.
     */
    private void loadTrips() {
        tripAdapter = null;
        tripAdapter = new MileageTripAdapter(getApplicationContext(), 0);
        cardStack = null;
        cardStack = findViewById(R.id.csUnclassifiedTrips);
        cardStack.setVisibility(View.VISIBLE);

        // Premium if the app-wide flags say so; otherwise either of the two stored preference
        // booleans grants it.
        boolean f1 = MasterApplication.premiumUser || MasterApplication.premiumOverride;
        boolean premium = false;
        if (!f1) {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            final boolean tagB = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
            final boolean tagA = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            premium = tagB || tagA;
        }
        // This check only changes anything when f1 was true, because the preference branch was
        // then skipped and premium is still false.
        if (MasterApplication.premiumUser || MasterApplication.premiumOverride || premium) {
            premium = true;
        }

        // The e-mail is read from quick_load first. If it is missing there but present in the main
        // preferences, it is copied into quick_load so later loads find it. With neither, an empty
        // string is sent.
        SharedPreferences quick_load = getSharedPreferences("quick_load", Context.MODE_PRIVATE);
        String email = "";
        if (quick_load.contains("com.galroren.rebu.UserProfileEmail")) {
            email = quick_load.getString("com.galroren.rebu.UserProfileEmail", "");
        } else {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            if (MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail")) {
                email = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
                quick_load.edit().putString("com.galroren.rebu.UserProfileEmail", email).apply();
            }
        }

        final String _email = email;
        final boolean _premium = premium;
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker;
        // the worker writes the activity's fields, and onPostExecute reads them back.
        new AsyncTask<Void, Void, Void>() {
            // Stays empty unless a reply arrives; both the parse block and onPostExecute treat any
            // text without total_dedux_til_now as a failure.
            String respFinal = "";

            // Hides the error view and starts a whole new load with a new task.
            private void retry(LinearLayout errorLayout, View v) {
                errorLayout.setVisibility(View.GONE);
                loadTrips();
            }

            @Override
            protected Void doInBackground(final Void... params) {
                // Trips recorded on the device that the server has not yet confirmed; an
                // unreadable cache is treated as empty, so the request still goes out.
                JSONArray completeTripList;
                try {
                    completeTripList = new JSONArray(AppHelper.getInstance().readCacheFile2(getApplicationContext()).toString());
                }
                catch (JSONException ex) { ex.printStackTrace();
                    completeTripList = new JSONArray();
                }

                // Every request carries the device id, e-mail and premium flag; cached trips are
                // added under insert only when there is at least one, and toPost records that for
                // the cleanup below.
                JSONObject json = null;
                boolean toPost = false;
                try {
                    json = new JSONObject();
                    json.put("android_id", AppHelper.getInstance().getAndroidId(MileageTrackingActivity.this));
                    json.put("email", _email);
                    json.put("premium", _premium);
                    if (completeTripList.length()>=1) {
                        json.put("insert", completeTripList);
                        toPost = true;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log("MILEAGE20", "send get: "+json.toString());

                // Allows 10 s to connect and 40 s to read the reply.
                OkHttpClient.Builder b = new OkHttpClient().newBuilder();
                b.connectTimeout(10, TimeUnit.SECONDS);
                b.readTimeout(40, TimeUnit.SECONDS);
                OkHttpClient client = b.build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                // The JSON is encrypted and sent as a single form field named json.
                RequestBody body = RequestBody.create(mediaType, "json=" + AppHelper.getInstance().encryptPayload(json.toString()));

                // When AppHelper reports a proxy, no request is made; respFinal stays empty and
                // onPostExecute shows the error view.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                    return null;
                }

                // The endpoint is stored as URL-safe Base64 and decoded here.
                String requestUnclassifiedTripsURL = new String(Base64.decode(MainActivity.sRequestUnclassifiedTrips(), Base64.URL_SAFE), StandardCharsets.UTF_8);

                // Headers carry the app version, country code, an authorization token and an
                // encrypted per-device key.
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .url(requestUnclassifiedTripsURL)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();

                try {
                    // A network failure is logged and leaves respFinal empty, which ends in the
                    // error view.
                    respFinal = client.newCall(request).execute().body().string();

                    // The reply arrives encrypted like the request and is decrypted before
                    // parsing.
                    if (respFinal != null) {
                        respFinal = AppHelper.getInstance().decryptString(respFinal);
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                }

                // A reply counts as valid only if its text contains total_dedux_til_now; otherwise
                // every field keeps its old value.
                if (respFinal != null && respFinal.contains("total_dedux_til_now")) {
                    try {
                        response = new JSONObject(respFinal);

                        //remove all inserted trips from cache
                        if (toPost) {
                            // The server lists the trips it stored under inserted. Cached trips
                            // with a matching local_cache_id are dropped, and the rest are written
                            // back to mileage.json so they are posted again on the next load.
                            try {
                                JSONArray insertedTripsJSONArray = response.getJSONArray("inserted");
                                DebugLog.log("MILEAGETRACK233333", "cachedTripsJSONArray BEFORE DELETE: " + completeTripList.toString());

                                for (int mAI = 0; mAI < insertedTripsJSONArray.length(); mAI++) {
                                    for (int cAI = 0; cAI < completeTripList.length(); cAI++) {
                                        JSONObject nJ = insertedTripsJSONArray.getJSONObject(mAI);
                                        String id_A = completeTripList.getJSONObject(cAI).getString("local_cache_id");
                                        String id_Remote = nJ.getString("local_cache_id");

                                        DebugLog.log("respFINALL", "checking: "+id_A+" | id_Remote");
                                        if (id_A.equals(id_Remote)) {
                                            completeTripList.remove(cAI);
                                            DebugLog.log("respFINALL", "deleting: "+ id_A);
                                        }

                                    }
                                }
                                DebugLog.log("MILEAGETRACK233333", "cachedTripsJSONArray AFTER DELETE: " + completeTripList.toString());
                                AppHelper.getInstance().writeCacheFile(completeTripList.toString(), getApplicationContext(), "mileage.json");

                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Each field has its own try, so a missing key keeps that field's previous
                        // value without skipping the rest; e.g. without distance_type the unit
                        // stays 0, miles.
                        try {
                            MasterApplication.subscriptionExpired = response.getBoolean("expired");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            distanceType = response.getInt("distance_type");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            valueType = (float) response.getDouble("value_type");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        // The unit and rate are cached in quick_load only when the rate is
                        // positive and the unit code is not negative.
                        if (valueType > 0 && distanceType >= 0) {
                            quick_load.edit()
                                    .putFloat("value_type", valueType)
                                    .putInt("distance_type", distanceType)
                                    .apply();
                        }
                        try {
                            totalDeduction = response.getDouble("total_dedux_til_now");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            totalDrives = response.getInt("total_drives");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            totalMeters = response.getDouble("total_tracked_meters");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            unclassifiedPotential = response.getDouble("unclassified_potential_dedux");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            cars = response.getJSONArray("cars");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        try {
                            unclassifiedTrips = response.getJSONArray("unclassified");
                        } catch (JSONException ex) { ex.printStackTrace(); }
                        // When unclassified is absent, unclassifiedTrips can still be null and the
                        // length call throws; the broad catch keeps the old count.
                        try {
                            toClassifyCount = unclassifiedTrips.length();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The first car flagged primary supplies primaryCar as make, model and
                        // year. A missing or empty list gives an empty string, while a list with
                        // no primary car leaves the previous value.
                        try {
                            if (cars != null && cars.length() > 0) {
                                for (int i = 0; i < cars.length(); i++) {
                                    JSONObject carData = cars.getJSONObject(i);
                                    boolean isPrimary = carData.getBoolean("primary");
                                    if (isPrimary) {
                                        primaryCar = carData.getString("make")+" "+carData.getString("model")+" "+carData.getString("year");
                                        break;
                                    }
                                }
                            }
                            else primaryCar = "";
                        } catch (JSONException ex) {ex.printStackTrace(); }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            // Uses the same validity test as the background parse to choose between building the
            // cards and showing the retry view.
            @Override
            protected void onPostExecute(final Void result) {
                DebugLog.log("MILEAGELOG", "resp final: "+respFinal);

                if (respFinal != null && respFinal.contains("total_dedux_til_now")) {
                    populateCards();
                } else {
                    LinearLayout errorLayout = findViewById(R.id.llErrorLoading);
                    Button tryAgainBt = findViewById(R.id.btTryAgain);
                    loadingLayout.setVisibility(View.GONE);

                    // The retry button hides this view and starts loadTrips again.
                    tryAgainBt.setOnClickListener(v -> retry(errorLayout, v));
                    errorLayout.setVisibility(View.VISIBLE);
                }

                super.onPostExecute(result);
            }

            // The header stays hidden until populateCards fills it; the country code is needed for
            // a request header, so a blank one first loads AppHelper's session token.
            @Override
            protected void onPreExecute() {
                headerLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);

                if (MasterApplication.countryCode == null || MasterApplication.countryCode.equals("")) {
                    AppHelper.getInstance().loadSessionToken(MileageTrackingActivity.this);
                }
                super.onPreExecute();
            }

        }.execute();
    }

    /**
     * Fills the header from the loaded totals. If there are unclassified trips, it turns each one
     * into a Trip2 in the adapter and connects the adapter and a swipe listener to the CardStack;
     * with none, showDone(3) ends the screen at once.
     */
    private void populateCards() {
        try {
            // Totals of 100 or more show one decimal, e.g. 123.456 as $123.5; smaller ones show
            // two, e.g. 5.6 as $5.60.
            if (totalDeduction >= 100) {
                moneyFormat = new DecimalFormat("#00.0");
            }
            else moneyFormat = new DecimalFormat("0.00");
            earnedText.setText("$"+moneyFormat.format(totalDeduction));
            distanceText.setText(distanceFormat.format(totalMeters*(distanceType==0?0.000621371:0.001)));
            drivesText.setText(countFormat.format(totalDrives));
            headerLayout.setVisibility(View.VISIBLE);

            if (unclassifiedTrips == null || unclassifiedTrips.length() <= 0) {
                showDone(3); return;
            }

            // Cleared first so a reload does not add trips on top of earlier ones.
            tripAdapter.clear();
            DebugLog.log("MILEAGELOG13", "1");
            for (int i=0; i < unclassifiedTrips.length(); i++) {
                DebugLog.log("MILEAGELOG13", "+1 unclss");
                final JSONObject j = unclassifiedTrips.getJSONObject(i);
                Trip2 arrayTrip = new Trip2();

                // Read outside any inner try: a trip without local_cache_id throws to the outer
                // catch, which ends the method before the stack is set up or the loading view is
                // hidden.
                arrayTrip.setLocal_cache_id(j.getString("local_cache_id"));
                // Every other field is optional; a missing one is logged and its setter is
                // skipped.
                try {
                    arrayTrip.setDistance(j.getLong("distance_in_meters"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setEmail(j.getString("email"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setAndroid_id(j.getString("android_id"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setEmail(j.getString("email"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setStart_lat(j.getDouble("start_lat"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setStart_lon(j.getDouble("start_lon"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setStart_time(j.getLong("start_time"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setStart_address(j.getString("start_address"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setEnd_lat(j.getDouble("end_lat"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setEnd_lon(j.getDouble("end_lon"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setEnd_time(j.getLong("end_time"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setEnd_address(j.getString("end_address"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setPurpose(j.getString("purpose"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                arrayTrip.setCar(primaryCar);
                try {
                    arrayTrip.setToll(j.getDouble("toll"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setParking(j.getDouble("parking"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                try {
                    arrayTrip.setMemo(j.getString("memo"));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // Unit, rate and car list come from this activity's state rather than from the
                // trip's JSON.
                arrayTrip.setDistance_type(distanceType);
                arrayTrip.setValue_type(valueType);
                arrayTrip.setCars(cars);

                // The route is a list of lat/lon points turned into LatLngs; one bad point drops
                // the whole route because the catch sits outside the loop.
                try {
                    final JSONArray route = j.getJSONArray("route");
                    LinkedList<LatLng> routeObj = new LinkedList<>();
                    for (int z=0; z < route.length(); z++) {
                        JSONObject point = route.getJSONObject(z);
                        double lat = point.getDouble("lat");
                        double lng = point.getDouble("lon");
                        routeObj.add(new LatLng(lat, lng));
                    }
                    arrayTrip.setRoute(routeObj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }


                // amountAdded counts only trips that reached the adapter, which makes it the
                // target for the finish checks in discarded.
                tripAdapter.add(arrayTrip);
                amountAdded++;
                DebugLog.log("MILEAGELOG13", "add unclss");
            }
            // The stack shows up to five cards with a stack margin of 12, each inflated from the
            // recorded-trip layout.
            cardStack.setContentResource(R.layout.mileage_track_recorded_trip);
            cardStack.setStackMargin(12);
            cardStack.setAdapter(tripAdapter);
            cardStack.setVisibleCardNum(5);
            cardStack.setListener(new CardStack.CardEventListener() {
                @Override
                public boolean swipeContinue(int mIndex, float distanceRatio, float distanceY) {
                    return false;
                }

                @Override
                public boolean swipeEnd(int mIndex, float distanceRatio) {
                    // Accepts a swipe only when distanceRatio exceeds 400. Even then, a lapsed
                    // subscription without premium opens the subscribe screen with request 11 and
                    // rejects the swipe.
                    if (distanceRatio > 400) {
                        if (MasterApplication.subscriptionExpired && !MasterApplication.premiumUser) {
                            AppHelper.getInstance().openSubscribeActivity(MileageTrackingActivity.this, 11);
                            return false;
                        } else {
                            return true;
                        }}
                    else return false;
                }

                @Override
                public void topCardTapped() {
                }

                // The receiver's discardTop calls pass 1 for business and 2 for personal. Position
                // 1 or 3 adds the trip's distance to the deduction and animates the gain; any
                // other position adds only distance and a drive. The trip is read from the adapter
                // at mIndex - 1.
                @Override
                public void discarded(int mIndex, int position) {
                    // With a lapsed subscription and no premium, nothing is counted or added.
                    if (MasterApplication.subscriptionExpired && !MasterApplication.premiumUser) {
                        DebugLog.log("MILEAGELOG12", "expired 1");
                        return;
                    }

                    classifiedCount++;
                    if (position == 1 || position == 3) {
                        double distanceAdd = tripAdapter.getItem(mIndex-1).getDistance();
                        totalMeters = totalMeters + distanceAdd;
                        // E.g. 16093 m in miles is about 10.0; at 0.56 per mile the total rises by
                        // about 5.60, and addValue receives the 10.0 so it can show $5.60.
                        double distanceSimp = distanceAdd * (distanceType==0?0.000621371:0.001);

                        totalDrives++;
                        totalDeduction = totalDeduction + (distanceSimp * valueType);

                        addValue(distanceSimp);
                    } else {
                        double distanceAdd = tripAdapter.getItem(mIndex-1).getDistance();
                        totalMeters = totalMeters + distanceAdd;
                        totalDrives++;
                        // Personal trips still add to distance and drives, but the header is
                        // updated at once without the earned animation.
                        distanceText.setText(distanceFormat.format(totalMeters*(distanceType==0?0.000621371:0.001)));
                        drivesText.setText(countFormat.format(totalDrives));
                    }

                    DebugLog.log("MILEAGE", "tripsClassifiedOrDeleted: "+classifiedCount+" | tripsToClassifyOrDelete: "+toClassifyCount+" | amntAdded: "+amountAdded+" | mIndex: "+mIndex);

                    // Either check ends the screen: all added trips handled, or the discarded
                    // index reaching the number added.
                    if (classifiedCount==amountAdded) {
                        showDone(2);
                    }
                    if (mIndex == amountAdded) {
                        showDone(4);
                    }
                }
            });

            loadingLayout.setVisibility(View.GONE);
            needClassificationsText.setVisibility(View.VISIBLE);
            cardStack.setVisibility(View.VISIBLE);
            DebugLog.log("MILEAGELOG13", "done");
            cardStack.getAdapter().notifyDataSetChanged();
            cardStack.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_tracking);

        headerLayout = findViewById(R.id.llTopHeader);
        loadingLayout = findViewById(R.id.llLoading);
        needClassificationsText = findViewById(R.id.tvNeedClassifications);

        syncingIcon = findViewById(R.id.ivSyncing);

        distanceText = findViewById(R.id.tvDistance);
        drivesText = findViewById(R.id.tvDrives);

        earnedCard = findViewById(R.id.cvEarned);
        earnedText = findViewById(R.id.tvEarned);
        earnedPlusCard = findViewById(R.id.cvEarnedPlus);
        earnedPlusText = findViewById(R.id.tvEarnedPlus);

        moreIcon = findViewById(R.id.ivMore);

        summaryLayout = findViewById(R.id.llSummary);
        summaryLayout.setOnClickListener(v -> openSummary(v));

        // Pixels per dp used to turn the plus card's 35 dp offset into pixels.
        density = getResources().getDisplayMetrics().densityDpi / 160f;

        moreIcon.setOnClickListener(v -> showMenu(v));

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first matching extra, in the order checked below, decides the action. A new
                // car list replaces cars and is pushed onto every trip already in the adapter.
                if (intent.hasExtra("NEW_CAR_LIST")) {
                    try {
                        String carJson = intent.getStringExtra("NEW_CAR_LIST");
                        cars = new JSONArray(carJson);
                        for (int i = 0; i < tripAdapter.getCount(); i++) {
                            tripAdapter.getItem(i).setCars(cars);
                        }
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                else if (intent.hasExtra("CLASSIFY_BUSINESS")) {
                    // Business classification is gated: a lapsed subscription without premium
                    // opens the subscribe screen with request 3 instead of discarding the top
                    // card.
                    if (MasterApplication.subscriptionExpired && !MasterApplication.premiumUser) {
                        AppHelper.getInstance().openSubscribeActivity(MileageTrackingActivity.this, 3);
                    } else {
                        cardStack.discardTop(1);
                    }
                }
                else if (intent.hasExtra("CLASSIFY_PERSONAL")) {
                    // Personal classification uses the same gate but does nothing when the gate
                    // fails.
                    if (!MasterApplication.subscriptionExpired || MasterApplication.premiumUser) {
                        cardStack.discardTop(2);
                    }
                }
                else if (intent.hasExtra("DELETE_TRACKING_TRIP_POS")) {
                    // A missing extra (-1) or a position outside the adapter is ignored.
                    int deletePos = intent.getIntExtra("DELETE_TRACKING_TRIP_POS", -1);
                    if (tripAdapter == null || deletePos < 0 || deletePos >= tripAdapter.getCount()) {
                        return;
                    }
                    tripAdapter.remove(tripAdapter.getItem(deletePos));
                    tripAdapter.notifyDataSetChanged();
                    // A deleted trip counts as handled; this path finishes when the count reaches
                    // the server's unclassified total rather than amountAdded.
                    classifiedCount++;
                    DebugLog.log("MILEAGELOG", "classified: "+classifiedCount+" | toClassify: "+toClassifyCount);
                    if (classifiedCount==toClassifyCount) {
                        DebugLog.log("MILEAGELOG", "DONE");
                        showDone(1);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("MILEAGE_TRACKING_RECEIVER");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Runs after the views and receiver are set up, because the task's callbacks use them.
        loadTrips();
        AppHelper.getInstance().logAnalyticsEvent("mileage_tracking_open", this);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that is logged and ignored.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // On every close, tells this package's listeners for MILEAGE_EDITING_CAR_LIST_CHANGED that
        // car editing was cancelled, by sending the value cancelled in the same NEW_CAR_LIST extra
        // that carries real car lists.
        Intent iOutMiileageEditingCars = new Intent("MILEAGE_EDITING_CAR_LIST_CHANGED");
        iOutMiileageEditingCars.setAction("MILEAGE_EDITING_CAR_LIST_CHANGED");
        iOutMiileageEditingCars.putExtra("NEW_CAR_LIST", "cancelled");
        iOutMiileageEditingCars.setPackage(getPackageName());
        sendBroadcast(iOutMiileageEditingCars);

        super.onDestroy();
    }
}
