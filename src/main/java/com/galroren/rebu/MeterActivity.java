/*
 * Runs the on-screen taxi meter for one trip and closes it out. onCreate picks the launch path
 * from the intent action: it either starts ServiceMeter or mirrors the running totals held in
 * MasterApplication, and it wires the buttons. Swiping the finish button freezes the trip and
 * computes the base, distance, time and extra charges against a minimum fare. resolveAddress turns
 * the saved positions into origin and pickup text over HTTP and ends by calling setupMap, which
 * draws the route, reveals the result card and stops the meter service. The end button writes a
 * JSON trip record through saveTripRecord, may append the fare to the settings file through
 * uploadTrip, resets the meter preferences and finishes. Much of the state is shared through
 * static fields of MasterApplication and MainActivity, so the order of these steps matters.
 */
package com.galroren.rebu;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import pdf.PdfBuilder;

import rendering.LayoutRenderer;

import topics.TopicSubscriber;

import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data2.AppHelper;

import app.log.DebugLog;
import app.log.SlideWidthAnimation;

import strings.StringDecoder;

import me.grantland.widget.AutofitTextView;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many view fields are public static, and the class writes into MainActivity's static start-trip
 * views. Each new instance overwrites the shared references, and any code holding them sees the
 * latest activity's views.
 */
public class MeterActivity extends AppCompatActivity {

    /**
     *  Map View
     */
    MapView mapView;

    public static final String firstStringConstant = StringDecoder.decode(-946307398708814L);
    public static final String secondStringConstant = StringDecoder.decode(-946419067858510L);

    /**
     * Assigned only inside setupMap's onMapReady callback, so it stays null until the map has been
     * handed over asynchronously.
     */
    GoogleMap googleMap; //Map handler
    /**
     * Fetched lazily: onCreate obtains it only when the local preference flag is set, and
     * resolveAddress's onPreExecute obtains it before reading the token window.
     */
    FirebaseRemoteConfig remoteConfig; //Remote Configuration

    /**
     *   Views
     */
    public static Chronometer tripChronometer;
    /**
     * Static so they can be reached without an instance. Each onCreate rebinds them to the new
     * layout's views.
     */
    public static TextView distanceText, totalValueText, dynamicText, addTaxText;
    public static ProgressBar progressBar;
    public static CardView resultCard;
    public static TextView gpsDisabledText;
    public static ConstraintLayout mainLayout;
    public SwipeButton finishSwipeButton;
    public LinearLayout navigateLayout;

    /**
     * Result card labels. The swipe handler fills them, and the end button reads their text back
     * into the saved trip record, so the record holds exactly what was displayed.
     */
    public TextView startTimeText, endTimeText, travelDistanceText, durationText, baseFareText, totalKmText, totalTimeText, extraFeeText;
    public AutofitTextView totalFareText;
    public LinearLayout extraFeeLayout;

    /**
     * Passenger entry card shown over blackBackFrame. The receipt button shows both, and the pax
     * receipt button or the back key hides both.
     */
    public CardView paxDataCard;
    public EditText paxNameInput, paxPhoneInput;
    public Button paxReceiptButton, receiptButton;
    public FrameLayout blackBackFrame;
    public Button endMeterButton;

    /**
     *  Records and Preferences
     **/
    public static final String logTag = MeterActivity.class.getSimpleName();

    /**
     * originAddress and pickupAddress are replaced by resolveAddress's onPostExecute and are
     * written into the trip record by the end button. The end button also clears pickupAddress
     * after saving.
     */
    public String pickupAddress = StringDecoder.decode(-923333618642510L), originAddress = StringDecoder.decode(-923337913609806L);
    /**
     * Holds the time of the finish swipe, formatted by formatDateTime, and is displayed in
     * endTimeText, not startTimeText.
     */
    String startDateTime = StringDecoder.decode(-923342208577102L);
    /**
     * Copied from MasterApplication.bearing when the finish swipe fires. It is divided by 1000 or
     * 1608 to get the billable units.
     */
    Float distanceMeters = 0f;
    /**
     * Epoch seconds. The swipe subtracts startTimeSeconds, which is copied from
     * MasterApplication.startTime, from nowSeconds to get the trip length used for the time fare
     * and the duration label.
     */
    public long startTimeSeconds = 0, nowSeconds = 0;
    /**
     * Set by the swipe handler. finalFare always ends equal to totalFare and is the amount offered
     * to financial control and saved in the record. baseFare, distanceFare and timeFare include
     * the surge multiplier, and extraTax mirrors MasterApplication.extraFee.
     */
    public Float baseFare = 0f, distanceFare = 0f, timeFare = 0f, extraTax = 0f, totalFare = 0f, finalFare = 0f;
    boolean pendingFlag = false;

    /**
     * Passenger name and phone copied into each trip record by saveTripRecord.
     */
    public String paxName = StringDecoder.decode(-923346503544398L), paxPhone = StringDecoder.decode(-923350798511694L);

    /**
     * Remote entitlement. It is true only when the local preference flag is set and remote config
     * returns true for its key. With the MasterApplication flags, it lifts the receipt limit and
     * the geocoding skip.
     */
    boolean premiumFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // MasterApplication.prefs is a shared static that may still be null here. This guard,
        // repeated before most preference reads in the class, reopens the private preferences file
        // before use.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-931554186047054L), Context.MODE_PRIVATE);
        } //end if

        // Theme index 0, 1 or 2 selects the meter, day or night theme. Any other stored value
        // keeps the manifest theme. The theme must be set before setContentView, because theme
        // attributes are resolved when the layout is inflated.
        int themeIndex = MasterApplication.prefs.getInt(StringDecoder.decode(-931648675327566L), 0);
        switch (themeIndex) {
            case 0:
                setTheme(R.style.AppTheme_Meter);
                break;
            case 1:
                setTheme(R.style.AppTheme_MeterDay);
                break;
            case 2:
                setTheme(R.style.AppTheme_MeterNight);
                break;
        } //end switch
        setContentView(R.layout.activity_meter);

        /**
         *  Keep Screen on when App is running
         *  */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A Handler created on the main thread posts to the main looper. After 200 ms, if
        // MainActivity's static start label exists, it becomes the resume label with the resume
        // colour, so MainActivity shows a trip in progress while the meter is open.
        new Handler().postDelayed(() -> {
            TextView startTripText = MainActivity.startTripText;
            if (startTripText != null) {
                startTripText.setTextSize(16f);
                MainActivity.startTripText.setText(getString(R.string.RESUME_TRIP));
                MainActivity.startTripCard.setCardBackgroundColor(getResources().getColor(R.color.retomar_viagem));
            } //end if
        },200);

        /**
         * Set premium flag
         */
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-931790409248334L), Context.MODE_PRIVATE);
        } //end if
        // Remote config is consulted only when the local flag is true. Otherwise premiumFlag is
        // forced false, so a stale remote value cannot unlock features on its own.
        if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-931884898528846L), false)) {
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
            } //end if
            premiumFlag = remoteConfig.getBoolean(StringDecoder.decode(-931975092842062L));
        } else {
            premiumFlag = false;
        } //end if-else

        // tripActive stays false until the finish swipe sets it. onDestroy clears it again when
        // the service is no longer running.
        MasterApplication.tripActive = false;

        // All views are bound before any listener or intent branch below touches them. Many of
        // these are static fields that other handlers and setupMap reach later.
        finishSwipeButton = findViewById(R.id.swFinalizarCorrida);
        tripChronometer = findViewById(R.id.tvMeterTimerActivity);
        distanceText = findViewById(R.id.tvMeterKmActivity);
        totalValueText = findViewById(R.id.tvTotalValueActivity);
        dynamicText = findViewById(R.id.tvDinamicoActivity);

        addTaxText = findViewById(R.id.tvAddTaxa);
        navigateLayout = findViewById(R.id.layMeterNavigate);
        resultCard = findViewById(R.id.cvTripResult);
        receiptButton = findViewById(R.id.btRecibo);
        progressBar = findViewById(R.id.pgTripEnd);
        gpsDisabledText = findViewById(R.id.tvGPSDisabled);

        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);
        travelDistanceText = findViewById(R.id.tvTravelDistance);
        durationText = findViewById(R.id.tvDurationMin);
        baseFareText = findViewById(R.id.tvTarifaBase);
        totalKmText = findViewById(R.id.tvTotalKM);
        totalTimeText = findViewById(R.id.tvTotalTempo);
        extraFeeText = findViewById(R.id.tvTaxaExtra);
        totalFareText = findViewById(R.id.tvTotalViagem);
        extraFeeLayout = findViewById(R.id.layResultTaxa);
        paxDataCard = findViewById(R.id.cvPaxData);
        paxNameInput = findViewById(R.id.etPaxName);
        paxPhoneInput = findViewById(R.id.etPaxTel);
        paxReceiptButton = findViewById(R.id.btGerarReciboPax);
        blackBackFrame = findViewById(R.id.flBlackBack);
        endMeterButton = findViewById(R.id.btEndMeter);
        mainLayout = findViewById(R.id.mainMeterLayout);

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-932035222384206L), Context.MODE_PRIVATE);
        } //end if
        // Background index 0, 1 or 2 selects the top, accent or black colour. Other values keep
        // the layout's own background.
        int backgroundIndex = MasterApplication.prefs.getInt(StringDecoder.decode(-932129711664718L), 0);
        switch (backgroundIndex) {
            case 0:
                mainLayout.setBackgroundColor(getResources().getColor(R.color.motorista_top));
                break;
            case 1:
                mainLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                break;
            case 2:
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black));
                break;
        } //end switch

        /**
         * End Meter
         */
        endMeterButton.setOnClickListener(view -> {

            // A new flag is created for each click and is set only by the direct-save branch. The
            // dialog buttons test it before saving, so one click never writes two trip records.
            final AtomicBoolean tripSaved = new AtomicBoolean(false);

            // Refreshes session state before statusA is compared, so the branch below depends on
            // what AppHelper restores at click time.
            AppHelper.getInstance().restoreSessionState(this);

            // When statusA matches this decoded constant, the trip is saved and the meter closes
            // at once, with no dialog. Any other value leads to the financial control dialog in
            // the else branch.
            if (MasterApplication.statusA.equals(StringDecoder.decode(-939770458484302L))) {
                /**
                 *  If AddTrip, set values and save for Financial Control
                 */
                StringDecoder.decode(-939783343386190L);
                // Falls back to MasterApplication.savedAddress only when pickupAddress equals the
                // first decoded value and savedAddress equals neither of the other two. Otherwise
                // the resolved pickupAddress is kept.
                String startAddress = (pickupAddress.equals(StringDecoder.decode(-939787638353486L)) && !MasterApplication.savedAddress.equals(StringDecoder.decode(-939791933320782L)) && !MasterApplication.savedAddress.equals(StringDecoder.decode(-939809113189966L)))
                        ?
                        MasterApplication.savedAddress
                        : pickupAddress;

                DebugLog.log(StringDecoder.decode(-939813408157262L),StringDecoder.decode(-939847767895630L));
                // The arguments are read on the UI thread now, including the result card texts and
                // the current pathPoints list reference. saveTripRecord builds and writes the JSON
                // in the background, so later clearing of static fields does not change this
                // snapshot.
                saveTripRecord(
                        System.currentTimeMillis(),
                        finalFare,
                        MasterApplication.extraFee,
                        MasterApplication.surgeMultiplier,
                        MasterApplication.bearing,
                        MasterApplication.elapsedSeconds,
                        totalFare,
                        startAddress,
                        originAddress,
                        paxName,
                        paxPhone,
                        startTimeText.getText().toString(),
                        endTimeText.getText().toString(),
                        totalKmText.getText().toString(),
                        totalTimeText.getText().toString(),
                        durationText.getText().toString(),
                        travelDistanceText.getText().toString(),
                        MasterApplication.pathPoints,
                        totalFareText.getText().toString(),
                        baseFareText.getText().toString()
                );

                // Marks the record as written for this click, which blocks the dialog paths from
                // saving a second copy.
                tripSaved.set(true);

                /**
                 * Reset meter's dashboard info
                 */
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-939985206849102L), Context.MODE_PRIVATE);
                } //end if

                // Resets the persisted meter dashboard. The booleans go to false, the strings take
                // decoded defaults, and the numbers go to 0, except the last float, which is set
                // to 1. apply updates memory at once and writes to disk asynchronously.
                MasterApplication.prefs.edit()
                        .putBoolean(StringDecoder.decode(-940079696129614L), false)
                        .putString(StringDecoder.decode(-940234314952270L), StringDecoder.decode(-940406113644110L))
                        .putBoolean(StringDecoder.decode(-940410408611406L), false)
                        .putString(StringDecoder.decode(-940612272074318L), StringDecoder.decode(-940788365733454L))
                        .putString(StringDecoder.decode(-940792660700750L), StringDecoder.decode(-940968754359886L))
                        .putString(StringDecoder.decode(-940973049327182L), StringDecoder.decode(-941127668149838L))
                        .putString(StringDecoder.decode(-941131963117134L), StringDecoder.decode(-941286581939790L))
                        .putString(StringDecoder.decode(-941290876907086L), StringDecoder.decode(-941449790697038L))
                        .putLong(StringDecoder.decode(-941454085664334L), 0)
                        .putInt(StringDecoder.decode(-941617294421582L), 0)
                        .putString(StringDecoder.decode(-941789093113422L), StringDecoder.decode(-941960891805262L))
                        .putString(StringDecoder.decode(-941965186772558L), StringDecoder.decode(-942136985464398L))
                        .putFloat(StringDecoder.decode(-942141280431694L), 0)
                        .putFloat(StringDecoder.decode(-942321669058126L), 0)
                        .putInt(StringDecoder.decode(-942467697946190L), 0)
                        .putFloat(StringDecoder.decode(-942622316768846L), 0)
                        .putFloat(StringDecoder.decode(-942759755722318L), 1)
                        .apply()
                ;

                // Clears both address holders so the next trip cannot inherit this trip's pickup
                // text through the savedAddress fallback above.
                pickupAddress = StringDecoder.decode(-942914374544974L);
                MasterApplication.savedAddress = StringDecoder.decode(-942918669512270L);

                // Returns MainActivity's start button to the start label, size and colour, undoing
                // the resume state set in onCreate. The null checks cover the case where
                // MainActivity's views were never bound.
                if (MainActivity.startTripCard != null && this.getResources() != null) {
                    MainActivity.startTripCard.setCardBackgroundColor(getResources().getColor(R.color.motorista_top));
                } //end if

                if (MainActivity.startTripText != null) {
                    MainActivity.startTripText.setTextSize(18f);
                    MainActivity.startTripText.setText(getString(R.string.START_TRIP));
                } //end if

                // MainActivity refreshes from the now-reset preferences before this activity
                // finishes.
                MainActivity.refreshTripState();
                finish();
            } else {
                /**
                 * Ask to insert in Financial Control and exit
                 */
                String fareAmount = String.format(Locale.getDefault(), StringDecoder.decode(-942935849381454L), finalFare);
                // Builds the prompt amount as the statusC prefix, a decoded separator and
                // finalFare formatted with a decoded pattern. For example, a finalFare of 26
                // becomes prefix, separator and the formatted 26.
                String fareWithCurrency = MasterApplication.statusC + StringDecoder.decode(-942957324217934L) + fareAmount;

                // The dialog is cancelable with no cancel listener. Dismissing it by back or by an
                // outside tap only closes it. Nothing is saved and the meter stays open.
                new AlertDialog.Builder(this)
                        .setTitle(MainActivity.styleText(MainActivity.textStyle,getString(R.string.wish_to_add_) + StringDecoder.decode(-942965914152526L) + fareWithCurrency + StringDecoder.decode(-942974504087118L) + getString(R.string._to_financial_control)))
                        .setIcon(R.drawable.ic_financial)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.ADD)), (dialog, which) -> {

                            /**
                             * Add value to Financial Control
                             */
                            uploadTrip(AppHelper.getInstance().roundFloatValue(finalFare,2));

                            StringDecoder.decode(-946118420147790L);
                            // This is the same startAddress rule as the direct-save branch.
                            // uploadTrip has already been started above and finishes this activity
                            // in its onPostExecute, so the record save below is only queued before
                            // the activity ends.
                            String startAddress = (pickupAddress.equals(StringDecoder.decode(-946122715115086L)) && !MasterApplication.savedAddress.equals(StringDecoder.decode(-946127010082382L)) && !MasterApplication.savedAddress.equals(StringDecoder.decode(-946144189951566L)))
                                    ?
                                    MasterApplication.savedAddress
                                    : pickupAddress;

                            DebugLog.log(StringDecoder.decode(-946148484918862L),StringDecoder.decode(-946182844657230L));
                            // The positive path saves the record but does not reset the dashboard
                            // preferences. Only the neutral path and onDestroy, when the service
                            // is stopped, run the reset block.
                            if (!tripSaved.get()) {
                                saveTripRecord(
                                        System.currentTimeMillis(),
                                        finalFare,
                                        MasterApplication.extraFee,
                                        MasterApplication.surgeMultiplier,
                                        MasterApplication.bearing,
                                        MasterApplication.elapsedSeconds,
                                        totalFare,
                                        startAddress,
                                        originAddress,
                                        paxName,
                                        paxPhone,
                                        startTimeText.getText().toString(),
                                        endTimeText.getText().toString(),
                                        totalKmText.getText().toString(),
                                        totalTimeText.getText().toString(),
                                        durationText.getText().toString(),
                                        travelDistanceText.getText().toString(),
                                        MasterApplication.pathPoints,
                                        totalFareText.getText().toString(),
                                        baseFareText.getText().toString()
                                );
                            } //end if

                            dialog.dismiss();
                        }) //end onclick
                        .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.CLOSE)), (dialog, which) -> {

                            StringDecoder.decode(-942983094021710L);
                            // The neutral button saves the trip without adding it to financial
                            // control. It uses the same startAddress rule, and it resets and
                            // finishes locally instead of waiting for uploadTrip.
                            String startAddress = (pickupAddress.equals(StringDecoder.decode(-942987388989006L)) && !MasterApplication.savedAddress.equals(StringDecoder.decode(-942991683956302L)) && !MasterApplication.savedAddress.equals(StringDecoder.decode(-943008863825486L)))
                                    ?
                                    MasterApplication.savedAddress
                                    : pickupAddress;

                            DebugLog.log(StringDecoder.decode(-943013158792782L),StringDecoder.decode(-943047518531150L));
                            if (!tripSaved.get()) {
                                saveTripRecord(
                                        System.currentTimeMillis(),
                                        finalFare,
                                        MasterApplication.extraFee,
                                        MasterApplication.surgeMultiplier,
                                        MasterApplication.bearing,
                                        MasterApplication.elapsedSeconds,
                                        totalFare,
                                        startAddress,
                                        originAddress,
                                        paxName,
                                        paxPhone,
                                        startTimeText.getText().toString(),
                                        endTimeText.getText().toString(),
                                        totalKmText.getText().toString(),
                                        totalTimeText.getText().toString(),
                                        durationText.getText().toString(),
                                        travelDistanceText.getText().toString(),
                                        MasterApplication.pathPoints,
                                        totalFareText.getText().toString(),
                                        baseFareText.getText().toString()
                                );
                            } //end if

                            /**
                             * Reset meter's dashboard info
                             */
                            if (MasterApplication.prefs == null) {
                                MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-943167777615438L), Context.MODE_PRIVATE);
                            } //end if

                            // The same style of dashboard reset as the direct-save branch. The
                            // last float is set to 1 and the other numbers to 0.
                            MasterApplication.prefs.edit()
                                    .putBoolean(StringDecoder.decode(-943262266895950L), false)
                                    .putString(StringDecoder.decode(-943416885718606L), StringDecoder.decode(-943588684410446L))
                                    .putBoolean(StringDecoder.decode(-943592979377742L), false)
                                    .putString(StringDecoder.decode(-943794842840654L), StringDecoder.decode(-943970936499790L))
                                    .putString(StringDecoder.decode(-943975231467086L), StringDecoder.decode(-944151325126222L))
                                    .putString(StringDecoder.decode(-944155620093518L), StringDecoder.decode(-944310238916174L))
                                    .putString(StringDecoder.decode(-944314533883470L), StringDecoder.decode(-944469152706126L))
                                    .putString(StringDecoder.decode(-944473447673422L), StringDecoder.decode(-944632361463374L))
                                    .putLong(StringDecoder.decode(-944636656430670L), 0)
                                    .putInt(StringDecoder.decode(-944799865187918L), 0)
                                    .putString(StringDecoder.decode(-944971663879758L), StringDecoder.decode(-945143462571598L))
                                    .putString(StringDecoder.decode(-945147757538894L), StringDecoder.decode(-945319556230734L))
                                    .putFloat(StringDecoder.decode(-945323851198030L), 0)
                                    .putFloat(StringDecoder.decode(-945504239824462L), 0)
                                    .putInt(StringDecoder.decode(-945650268712526L), 0)
                                    .putFloat(StringDecoder.decode(-945804887535182L), 0)
                                    .putFloat(StringDecoder.decode(-945942326488654L), 1)
                                    .apply()
                            ;

                            pickupAddress = StringDecoder.decode(-946096945311310L);

                            MasterApplication.savedAddress = StringDecoder.decode(-946101240278606L);

                            if (MainActivity.startTripCard != null && this.getResources() != null) {
                                MainActivity.startTripCard.setCardBackgroundColor(getResources().getColor(R.color.motorista_top));
                            } //end if

                            if (MainActivity.startTripText != null) {
                                MainActivity.startTripText.setTextSize(18f);
                                MainActivity.startTripText.setText(getString(R.string.START_TRIP));
                            } //end if

                            // Dismisses before finishing so the dialog window is not left attached
                            // to a finishing activity. MainActivity refreshes from the reset
                            // preferences first.
                            dialog.dismiss();
                            MainActivity.refreshTripState();
                            finish();
                        }) //end neutral
                        .create()
                        .show();
            } //end if-else
        }); //end add to control & on close listener

        /**
         * Get data from starter ServiceMeter
         */
        Intent myIntent = getIntent();
        // Without an action nothing is restored or started. The layout shows its inflated defaults
        // and only the listeners above are active.
        if (myIntent != null && myIntent.getAction() != null)
        {
            String action = myIntent.getAction();
            // The first decoded action starts a trip, or resumes the display when ServiceMeter is
            // already running. The second restores the display and the extra fee.
            if (action.equals(StringDecoder.decode(-932271445585486L)))
            {
                // isServiceRunning matches by class name, so a running ServiceMeter means a trip
                // is in progress and only the display needs restoring.
                if (!isServiceRunning(ServiceMeter.class)) {

                    AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-932559208394318L),this);

                    DebugLog.log(StringDecoder.decode(-932649402707534L),StringDecoder.decode(-932709532249678L));
                    // Starts the meter only when the named location provider is enabled. Otherwise
                    // the start is abandoned and the activity finishes.
                    LocationManager lm = (LocationManager) this.getApplicationContext().getSystemService(StringDecoder.decode(-932808316497486L));
                    if ((lm.isProviderEnabled(StringDecoder.decode(-932846971203150L))))
                    {
                        startMeterService(this);
                    } else {
                        // Puts MainActivity's button back to the start state because no trip was
                        // started. The toast asks the driver to move, then the meter closes.
                        MainActivity.startTripText.setTextSize(18f);
                        MainActivity.startTripText.setText(getString(R.string.START_TRIP));
                        MainActivity.startTripCard.setCardBackgroundColor(getResources().getColor(R.color.motorista_top));

                        Toast.makeText(getApplicationContext(), MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.move_to_open_area))),Toast.LENGTH_LONG).show();
                        finish();
                    } //end if-else
                    // Recorded even on the finish path above. startTime is in epoch seconds, for
                    // example 1700000000, and the swipe subtracts it from the current seconds to
                    // get the trip length.
                    MasterApplication.startTimeLabel = formatDateTime(this);
                    MasterApplication.startTime = System.currentTimeMillis() / 1000;
                }
                else {

                    /// Chronometer values
                    tripChronometer.setBase(SystemClock.elapsedRealtime() - (MasterApplication.elapsedSeconds * 1000));
                    // The base set just above places the chronometer's zero elapsedSeconds in the
                    // past. With 90 stored seconds it resumes at 01:30 instead of 00:00.
                    tripChronometer.start();

                    /// Distance text
                    MasterApplication.useMiles = MasterApplication.prefs.getBoolean(StringDecoder.decode(-932864151072334L), false);
                    // The unit choice comes from preferences, and the result is also stored in
                    // MasterApplication.useMiles, which the fare calculation on swipe reads.
                    if (!MasterApplication.useMiles)
                    {
                        // MasterApplication.bearing is divided by 1000 for kilometres. For
                        // example, 2500 gives 2.5 before the decoded format pattern is applied.
                        // The miles branch divides by 1609.34, giving about 1.55.
                        String distanceKm = String.format(StringDecoder.decode(-933010179960398L), (MasterApplication.bearing/1000f));
                        distanceText.setText(distanceKm + StringDecoder.decode(-933031654796878L) + getString(R.string.empty_km));
                    } else {
                        String distanceMiles = String.format(StringDecoder.decode(-933040244731470L), (MasterApplication.bearing/1609.34));
                        distanceText.setText(distanceMiles + StringDecoder.decode(-933061719567950L));
                    } //end if-else

                    /// Total value text
                    String totalFareAmount = String.format(StringDecoder.decode(-933083194404430L), MasterApplication.totalFare);
                    // The running total comes from MasterApplication.totalFare with the statusC
                    // prefix. The surge label below shows MasterApplication.surgeMultiplier
                    // between decoded fragments.
                    totalValueText.setText(MasterApplication.statusC + StringDecoder.decode(-933104669240910L) + totalFareAmount);

                    /// Surge text
                    dynamicText.setText(getString(R.string.SURGE_) + StringDecoder.decode(-933113259175502L) + MasterApplication.surgeMultiplier + StringDecoder.decode(-933121849110094L));
                } //end if there is no service running & else
            }
            else if (action.equals(StringDecoder.decode(-932383114735182L)))
            {
                /// Chronometer values
                tripChronometer.setBase(SystemClock.elapsedRealtime() - (MasterApplication.elapsedSeconds * 1000));
                // Same chronometer restore as the resume branch above: the base is elapsedSeconds
                // in the past, so the timer continues from the stored value.
                tripChronometer.start();

                /// Distance text
                MasterApplication.useMiles = MasterApplication.prefs.getBoolean(StringDecoder.decode(-933130439044686L), false);
                if (!MasterApplication.useMiles)
                {
                    String distanceKm = String.format(StringDecoder.decode(-933276467932750L), (MasterApplication.bearing/1000f));
                    distanceText.setText(distanceKm + StringDecoder.decode(-933297942769230L) + getString(R.string.empty_km));
                } else {
                    String distanceMiles = String.format(StringDecoder.decode(-933306532703822L), (MasterApplication.bearing/1609.34));
                    distanceText.setText(distanceMiles + StringDecoder.decode(-933328007540302L));
                } //end if-else

                /// Total value text
                String totalFareAmount = String.format(StringDecoder.decode(-933349482376782L), MasterApplication.totalFare);
                totalValueText.setText(MasterApplication.statusC + StringDecoder.decode(-933370957213262L) + totalFareAmount);

                /// Surge text
                dynamicText.setText(getString(R.string.SURGE_) + StringDecoder.decode(-933379547147854L) + MasterApplication.surgeMultiplier + StringDecoder.decode(-933388137082446L));

                /**
                 *  Extra fee tax text
                 **/
                float tempExtraFee = MasterApplication.extraFee;
                // Only a stored fee above zero changes anything. It is written back to
                // preferences, and the add-tax label shows it after the fare-plus-tax text with
                // the currency prefix. A fee of 0 leaves the label as inflated.
                if (tempExtraFee > 0)
                {
                    if (tempExtraFee > 0)
                    {
                        MasterApplication.extraFee = tempExtraFee;
                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-933396727017038L), Context.MODE_PRIVATE);
                        } //end if

                        MasterApplication.prefs.edit()
                                .putFloat(StringDecoder.decode(-933491216297550L), MasterApplication.extraFee)
                                .apply()
                        ;

                        String extraFeeAmount = String.format(StringDecoder.decode(-933628655251022L), MasterApplication.extraFee);
                        addTaxText.setText(getString(R.string.fare_plus_tax) + StringDecoder.decode(-933650130087502L) + MasterApplication.statusC + StringDecoder.decode(-933658720022094L) + extraFeeAmount);
                    }
                    else
                    {
                        MasterApplication.extraFee = 0f;
                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-933667309956686L), Context.MODE_PRIVATE);
                        } //end if

                        MasterApplication.prefs.edit()
                                .putFloat(StringDecoder.decode(-933761799237198L), MasterApplication.extraFee)
                                .apply()
                        ;

                        addTaxText.setText(getString(R.string.add_plus_tax));
                    } //end else if-else
                } //end if greater than zero
            } //end if-else action
        } //end if there is action

        // Generates the passenger receipt. The entry card and overlay close first, then the
        // receipt layout is rendered to a PDF by PdfBuilder, and the result goes to
        // ReceiptSaveCallback with the chosen file name.
        paxReceiptButton.setOnClickListener(view -> {

            blackBackFrame.setVisibility(View.GONE);
            paxDataCard.setVisibility(View.GONE);

            // The keyboard is hidden for each input's window token. Either field may have held
            // focus, and both share the same window.
            InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-939413976198734L));

            if (null != imm) {
                imm.hideSoftInputFromWindow(paxNameInput.getWindowToken(), 0);
            } //end if

            if (null != imm) {
                imm.hideSoftInputFromWindow(paxPhoneInput.getWindowToken(), 0);
            } //end if

            // MeterInfoBinder renders the receipt layout from this activity, whose public fields
            // hold the trip values the receipt shows.
            LayoutRenderer scrollViewBinder = new MeterInfoBinder(this,
                    this.getApplicationContext(),
                    R.layout.recibo
            );

            scrollViewBinder.setAllowOverlay(true);

            // The output directory defaults to app-internal files. On API 30 and above it becomes
            // the cache directory. Either way the PDF is written to app storage first.
            String tempPath = this.getApplicationContext()
                    .getFilesDir()
                    .getAbsolutePath();
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
                tempPath = this.getApplicationContext()
                        .getCacheDir()
                        .getAbsolutePath();
            } //end if

            DebugLog.log(StringDecoder.decode(-939469810773582L),StringDecoder.decode(-939512760446542L) + tempPath);

            File tempFile = new File(tempPath);
            // The file name is the current time formatted with one of two decoded patterns chosen
            // by statusA, so two receipts made in the same unit of that pattern get the same name.
            String receiptFileName = new SimpleDateFormat(MasterApplication.statusA.equals(StringDecoder.decode(-939555710119502L)) ? StringDecoder.decode(-939568595021390L) : StringDecoder.decode(-939654494367310L)).format(new Date());

            final PdfBuilder pdfBuilder = new PdfBuilder(this);
            pdfBuilder.setLayoutRenderer(scrollViewBinder);
            // The page is 1080 by 766 in portrait, and the rendered layout is laid out to that
            // size.
            pdfBuilder.setWidth(1080);
            pdfBuilder.setHeight(766);
            pdfBuilder.setOrientation(PdfBuilder.PageOrientation.PORTRAIT);
            pdfBuilder.setTitle(R.string.progressTitle);
            pdfBuilder.setMessage(R.string.progressMessage);
            pdfBuilder.setFileName(receiptFileName);
            pdfBuilder.setOutputDir(tempFile);
            pdfBuilder.setDismissOnFinish(false);
            pdfBuilder.setCallback(new ReceiptSaveCallback(this, receiptFileName));
            pdfBuilder.start(this);

            /**
             * Update analytics
             */
            AppHelper.getInstance().updateCounter(2,1, this,premiumFlag);
            // The updateCounter call just above uses index 2, the same index the receipt button
            // reads through MainActivity.getUsageCount. The receipt counter therefore feeds the
            // limit checked before the entry card opens.
            AppHelper.getInstance().postRegistration(StringDecoder.decode(-939740393713230L),this.getApplicationContext());
        });

        /**
         * Open Receipt Button
         */
        receiptButton.setOnClickListener(view -> {

            // The limit applies once usage index 2 exceeds 5, that is from a count of 6 upward,
            // and only when none of the five entitlement flags is set. Any one flag opens the
            // entry card instead.
            if ((MainActivity.getUsageCount(2, this) > 5) && !(MasterApplication.hasPromo || MasterApplication.hasSubscription || MasterApplication.hasPremium || MasterApplication.hasLicense || premiumFlag)) {
                FirebaseMessaging tempMessaging = FirebaseMessaging.getInstance();
                // Over the limit, the device is subscribed to a decoded messaging topic through
                // both AppHelper and TopicSubscriber, and a preference flag is set before the
                // upgrade prompt appears.
                AppHelper.getInstance().updateTopicSubscription(tempMessaging,true, StringDecoder.decode(-939134803324494L),this);

                TopicSubscriber.from(this)
                        .subscribe(StringDecoder.decode(-939212112735822L))
                ;

                this.getSharedPreferences(StringDecoder.decode(-939280832212558L), Context.MODE_PRIVATE).edit().putBoolean(StringDecoder.decode(-939345256721998L), true).apply();

                final AlertDialog.Builder premiumDialog = new AlertDialog.Builder(this);

                premiumDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.CANCEL)), null);

                // The positive button hands off to UpgradeClickListener. The negative button has a
                // null listener, so it only dismisses.
                premiumDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.Sign_PREMIUM)), new UpgradeClickListener(this)); //end positive

                premiumDialog.setCancelable(true);
                premiumDialog.setIcon(R.drawable.ic_recibo);
                premiumDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.Free_evaluation)));
                premiumDialog.setMessage(MainActivity.styleText(MainActivity.textStyle,getString(R.string.receipt_expired)));
                premiumDialog.show();
            } else {

                // Under the limit, the overlay and entry card open. The back key closes them again
                // before any other back handling.
                blackBackFrame.setVisibility(View.VISIBLE);
                paxDataCard.setVisibility(View.VISIBLE);
            } //end if-else

        });

        /**
         * Open Navigate Button
         */
        navigateLayout.setOnTouchListener((view, event) -> {

            // On press, the layout shrinks to 66 percent over 100 ms with an anticipate-overshoot
            // curve. PanelEntryRunnable runs only when that animation ends.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                navigateLayout.animate()
                        .withLayer()
                        .setDuration(100)
                        .scaleX(0.66f)
                        .scaleY(0.66f)
                        .setInterpolator(new AnticipateOvershootInterpolator())
                        .withEndAction(new PanelEntryRunnable(this))
                        .start();
            } //end if down

            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still run after the animation starts.
            return false;
        }); //end on touch

        /**
         * Open Extra fee Button
         */
        addTaxText.setOnClickListener(view -> {
            // Edits MasterApplication.extraFee during the trip. The value is persisted at once so
            // the fee survives a restore through the second launch action.
            final AlertDialog.Builder extraFeeDialog = new AlertDialog.Builder(this);
            extraFeeDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.add_fare_tax)));

            final EditText extraFeeInput = new EditText(this);
            // Numeric input with a decimal point and no sign flag, so the standard number keyboard
            // offers no minus sign.
            extraFeeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            extraFeeInput.setGravity(Gravity.CENTER);
            extraFeeInput.setLayoutParams(tempParams);
            extraFeeInput.setTypeface(MainActivity.textStyle);
            // An existing positive fee is prefilled as text. Otherwise only a hint is shown, made
            // of the currency prefix and a decoded suffix.
            if (MasterApplication.extraFee > 0)
            {
                extraFeeInput.setText(String.valueOf(MasterApplication.extraFee));
            }
            else
            {
                extraFeeInput.setHint(MasterApplication.statusC + StringDecoder.decode(-938138370911822L));
            } //end if-else
            extraFeeDialog.setView(extraFeeInput);

            extraFeeDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.OK)), (dialog, which) -> {

                // Text equal to the decoded value skips parsing and clears the fee in the else
                // branch below.
                if (!extraFeeInput.getText().toString().equals(StringDecoder.decode(-938275809865294L))) {

                    StringDecoder.decode(-938280104832590L);
                    float enteredFee = 0f;
                    try {
                        // A parse failure is only logged and leaves enteredFee at 0, which takes
                        // the clearing path. For example, "3.5" gives 3.5, while "." fails and
                        // clears the fee.
                        enteredFee = Float.valueOf(extraFeeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } //end try-catch
                    // Only a positive amount is stored and shown. Zero and anything unparsable
                    // reset the fee to 0 and restore the plain add-tax label.
                    if (enteredFee > 0)
                    {
                        MasterApplication.extraFee = enteredFee;

                        String extraFeeAmount = String.format(StringDecoder.decode(-938288694767182L), MasterApplication.extraFee);

                        addTaxText.setText(getString(R.string.fare_plus_tax) + StringDecoder.decode(-938310169603662L) + MasterApplication.statusC + StringDecoder.decode(-938318759538254L) + extraFeeAmount);
                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-938327349472846L), Context.MODE_PRIVATE);
                        } //end if

                        MasterApplication.prefs.edit()
                                .putFloat(StringDecoder.decode(-938421838753358L), MasterApplication.extraFee)
                                .apply();

                        InputMethodManager imm = (InputMethodManager) this.getSystemService(StringDecoder.decode(-938559277706830L));
                        if (null != imm) {
                            imm.hideSoftInputFromWindow(extraFeeInput.getWindowToken(), 0);
                        } //end if

                    } //end if not zero
                    else
                    {
                        MasterApplication.extraFee = 0f;
                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-938615112281678L), Context.MODE_PRIVATE);
                        } //end if

                        MasterApplication.prefs.edit()
                                .putFloat(StringDecoder.decode(-938709601562190L), MasterApplication.extraFee)
                                .apply();

                        addTaxText.setText(getString(R.string.add_plus_tax));
                    } //end if-else
                }
                else
                {
                    MasterApplication.extraFee = 0f;
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-938847040515662L), Context.MODE_PRIVATE);
                    } //end if
                    MasterApplication.prefs.edit()
                            .putFloat(StringDecoder.decode(-938941529796174L), MasterApplication.extraFee)
                            .apply()
                    ;

                    addTaxText.setText(getString(R.string.add_plus_tax));
                } //end if-else

                    // Every OK path ends here, so the keyboard is hidden whether the fee was set,
                    // cleared or rejected.
                    InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-939078968749646L));

                    if (null != imm) {
                        imm.hideSoftInputFromWindow(extraFeeInput.getWindowToken(), 0);
                    } //end if
            }); //end positive

            extraFeeDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.Cancel)),(dialog, which) -> {

                // Cancel hides the keyboard and leaves MasterApplication.extraFee unchanged.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(StringDecoder.decode(-938219975290446L));
                if (null != inputMethodManager) {
                    inputMethodManager.hideSoftInputFromWindow(extraFeeInput.getWindowToken(), 0);
                } //end if
                dialog.cancel();
            }); //end negative

            extraFeeDialog.show();

            // Focus and a cursor at the end let the prefilled fee be edited at once.
            extraFeeInput.requestFocus();
            extraFeeInput.setSelection(extraFeeInput.length());

            InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(StringDecoder.decode(-938164140715598L));

            // A forced show, so the keyboard
            // opens even though the field received focus programmatically.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        });

        /**
         * End Trip Swipe
         */
        finishSwipeButton.setOnActiveListener(() -> {

            // Freezes the trip. The swipe, navigate and fee controls are disabled first, so the
            // totals computed below cannot be changed by a late fee edit or a second swipe.
            MasterApplication.tripActive = true;
            finishSwipeButton.setEnabled(false);
            navigateLayout.setClickable(false);
            addTaxText.setClickable(false);

            /**
             * Set End Time
             **/
            startDateTime = formatDateTime(this);

            // The start label comes from MasterApplication.startTimeLabel, captured when the meter
            // started. The end label is the current time just formatted into startDateTime.
            if (startTimeText != null && endTimeText != null)
            {
                startTimeText.setText(MasterApplication.startTimeLabel);
                endTimeText.setText(startDateTime);
            } //end if

            /**
             * Set Travel Distance
             **/
            distanceMeters = MasterApplication.bearing;
            // distanceMeters was copied from MasterApplication.bearing just above. The label uses
            // the miles preference read directly, while the fare below uses
            // MasterApplication.useMiles.
            if (travelDistanceText != null)
            {
                if (!MasterApplication.prefs.getBoolean(StringDecoder.decode(-937485535882830L), false))
                {
                    // For example, 4200 gives 4.2 with the km suffix. The miles branch divides by
                    // 1609.34, giving about 2.61 with a decoded suffix.
                    String tempString = String.format(StringDecoder.decode(-937631564770894L),(distanceMeters/1000f));
                    travelDistanceText.setText(tempString + getString(R.string._km));
                }
                else
                {
                    String tempString = String.format(StringDecoder.decode(-937653039607374L),(distanceMeters/1609.34));
                    travelDistanceText.setText(tempString + StringDecoder.decode(-937674514443854L));
                } //end if-else
            } //end if

            /**
             * Trip duration
             **/
            startTimeSeconds = MasterApplication.startTime;
            // Current time in epoch seconds, the same unit as MasterApplication.startTime, so the
            // difference is whole seconds.
            nowSeconds = System.currentTimeMillis() / 1000;
            long TripSeconds = nowSeconds - startTimeSeconds;

            //This block properly formats the TripSeconds for use in durationText
            long seconds = TripSeconds % 60;
            // Splits the total into clock parts. For example, 3725 seconds gives 1 hour, 2 minutes
            // and 5 seconds, each followed by its abbreviation string.
            long minutes = (TripSeconds / 60) % 60;
            long hours = (TripSeconds / 60) / 60;
            String durationLabel = hours + getString(R.string.hour_abrevv) + minutes + getString(R.string.minute_abrevv) + seconds + getString(R.string.second_abrevv);

            durationText.setText(durationLabel);

            /**
             *  Set Base Fare
             **/
            baseFare = MasterApplication.baseFare * MasterApplication.surgeMultiplier;
            // The displayed base fare includes surge. For example, a base of 5 with surge 1.5
            // shows 7.5.
            String baseFareAmount = String.format(StringDecoder.decode(-937695989280334L), baseFare);
            baseFareText.setText(MasterApplication.statusC + StringDecoder.decode(-937717464116814L) + baseFareAmount);

            /**
             *  Set Travel Exceeding Fare
             **/
            float kmLeftover = 0;
            // Billable units divide by 1608 in miles mode and by 1000 otherwise. For example, 3000
            // gives 3 km, or about 1.87 miles.
            if (MasterApplication.useMiles)
            {
                kmLeftover = distanceMeters / 1608f;
            }
            else
            {
                kmLeftover = distanceMeters / 1000f;
            } //end if-else
            // Shown separately with surge applied. For example, 3 units at a rate of 2 with surge
            // 1.5 gives 9.
            distanceFare = kmLeftover * MasterApplication.distanceRate * MasterApplication.surgeMultiplier;
            String distanceFareAmount = String.format(StringDecoder.decode(-937726054051406L), distanceFare);

            totalKmText.setText(MasterApplication.statusC + StringDecoder.decode(-937747528887886L) + distanceFareAmount);

            /**
             *  Set Travel Exceeding Time Fare
             **/
            float tripSecondsFloat = TripSeconds;
            // The per-minute rate is applied per second. For example, a rate of 0.5 over 600
            // seconds gives 5, or 7.5 with surge 1.5.
            timeFare = MasterApplication.minuteRate * tripSecondsFloat / 60f * MasterApplication.surgeMultiplier;
            String timeFareAmount = String.format(StringDecoder.decode(-937756118822478L), timeFare);

            totalTimeText.setText(MasterApplication.statusC + StringDecoder.decode(-937777593658958L) + timeFareAmount);

            /**
             * Set Extra Fee
             **/
            extraTax = MasterApplication.extraFee;

            // The extra row is shown only for a positive fee. Otherwise it is hidden so the result
            // card lists only the charged parts.
            if (extraTax > 0)
            {
                String extraTaxAmount = String.format(StringDecoder.decode(-937786183593550L), extraTax);
                extraFeeText.setText(MasterApplication.statusC + StringDecoder.decode(-937807658430030L) + extraTaxAmount);
                extraFeeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                extraFeeLayout.setVisibility(View.GONE);
            } //end if-else

            /**
             * Set Total Fare
             **/
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-937816248364622L), Context.MODE_PRIVATE);
            } //end if
            // A missing minimum preference defaults to 0, so no positive fare falls below it and
            // the full calculation is used.
            Float minimumFare = MasterApplication.prefs.getFloat(StringDecoder.decode(-937910737645134L), 0f);
            // This pre-minimum value has no surge and no extra fee. For example, base 5 plus 3
            // units at 2 plus 600 seconds at 0.5 per minute gives 5 + 6 + 5 = 16.
            float tempPreMinValue = MasterApplication.baseFare + kmLeftover * MasterApplication.distanceRate + MasterApplication.minuteRate / 60f * tripSecondsFloat;
            // The surged value is compared with the minimum. With surge 1.5 the example gives 24,
            // so a minimum of 20 uses the full calculation and a minimum of 30 uses the minimum.
            if ((MasterApplication.surgeMultiplier * tempPreMinValue) < minimumFare)
            {
                // The minimum path adds the extra fee to the minimum and does not apply surge to
                // it. A minimum of 30 with an extra fee of 2 gives 32, labelled with the minimum
                // suffix.
                totalFare = minimumFare + MasterApplication.extraFee;
                String minimumFareLabel = String.format(StringDecoder.decode(-938061061500494L), totalFare) + getString(R.string._minimum);
                totalFareText.setText(getString(R.string.Total_) + StringDecoder.decode(-938082536336974L) + MasterApplication.statusC + StringDecoder.decode(-938091126271566L) + minimumFareLabel);
                finalFare = totalFare;
            }
            else
            {
                // The full path applies surge to base, distance and time, then adds the unsurged
                // extra fee. The example gives 1.5 × 16 + 2 = 26.
                totalFare = MasterApplication.baseFare + kmLeftover * MasterApplication.distanceRate;
                totalFare += tripSecondsFloat * (MasterApplication.minuteRate/60);
                totalFare = (MasterApplication.surgeMultiplier * totalFare) + MasterApplication.extraFee;
                String totalFareAmount = String.format(StringDecoder.decode(-938099716206158L), totalFare);
                totalFareText.setText(getString(R.string.Total_) + StringDecoder.decode(-938121191042638L) + MasterApplication.statusC + StringDecoder.decode(-938129780977230L) + totalFareAmount);
                finalFare = totalFare;
            } //end if-else minValue lowest approach

            /**
             * Result Card animation
             **/
            Animation collapseAnimation = new SlideWidthAnimation(finishSwipeButton, finishSwipeButton.getHeight());
            // The swipe button collapses over 150 ms. StartAnimationListener receives this
            // activity, and the result card itself is revealed later by setupMap.
            collapseAnimation.setAnimationListener(new StartAnimationListener(this));
            collapseAnimation.setDuration(150);
            finishSwipeButton.startAnimation(collapseAnimation);
        }); //end swipe button

    } //end onCreate

    @Override
    public void onBackPressed()
    {
        // Back first closes the passenger card. While the result card is visible back is ignored,
        // so the trip must be ended with the end button.
        if (paxDataCard.getVisibility() == View.VISIBLE) {
            paxDataCard.setVisibility(View.GONE);
            blackBackFrame.setVisibility(View.GONE);
        }
        else
        if (resultCard.getVisibility() == View.VISIBLE) {
            //Do nothing
        }
        else {
            // With no card open, back closes the meter only while ServiceMeter runs. Otherwise
            // back does nothing.
            if (isServiceRunning(ServiceMeter.class)) {
                finish();
            } //end if-servicerunning
        } //end if-result card
    } //end back

    @Override
    public void onDestroy() {

        // Resets the dashboard preferences only when the service has stopped. While a trip is
        // still metered in the background, the persisted state is kept for the next restore.
        if (!isServiceRunning(ServiceMeter.class)) {
            /**
             * Reset meter's dashboard info
             */
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-934556368186958L), Context.MODE_PRIVATE);
            } //end if

            MasterApplication.prefs.edit()
                    .putBoolean(StringDecoder.decode(-934650857467470L), false)
                    .putString(StringDecoder.decode(-934805476290126L), StringDecoder.decode(-934977274981966L))
                    .putBoolean(StringDecoder.decode(-934981569949262L), false)
                    .putString(StringDecoder.decode(-935183433412174L), StringDecoder.decode(-935359527071310L))
                    .putString(StringDecoder.decode(-935363822038606L), StringDecoder.decode(-935539915697742L))
                    .putString(StringDecoder.decode(-935544210665038L), StringDecoder.decode(-935698829487694L))
                    .putString(StringDecoder.decode(-935703124454990L), StringDecoder.decode(-935857743277646L))
                    .putString(StringDecoder.decode(-935862038244942L), StringDecoder.decode(-936020952034894L))
                    .putLong(StringDecoder.decode(-936025247002190L), 0)
                    .putInt(StringDecoder.decode(-936188455759438L), 0)
                    .putString(StringDecoder.decode(-936360254451278L), StringDecoder.decode(-936532053143118L))
                    .putString(StringDecoder.decode(-936536348110414L), StringDecoder.decode(-936708146802254L))
                    .putFloat(StringDecoder.decode(-936712441769550L), 0)
                    .putFloat(StringDecoder.decode(-936892830395982L), 0)
                    .putInt(StringDecoder.decode(-937038859284046L), 0)
                    .putFloat(StringDecoder.decode(-937193478106702L), 0)
                    .putFloat(StringDecoder.decode(-937330917060174L), 1)
                    .apply()
            ;
            /**
             * Current trip is finished and meter service closed
             */
            MasterApplication.tripActive = false;
        } //end if

        // Clears the keep-screen-on flag added in onCreate before the window is torn down.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();

    } //end on destroy

    /**
     * Drops the saved state
     * */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Clears the bundle after the superclass fills it, so no view or fragment state is
        // restored. A recreated instance rebuilds everything from the intent and the static
        // fields.
        outState.clear();
    } //end on save instance state

    /**
     * Date/Time formatted method
     **/
    public static String formatDateTime (Context context)
    {
        String defaultFormat = StringDecoder.decode(-923355093478990L);
        // When statusA matches the decoded constant, the device's localized date pattern is used.
        // Any other value uses the decoded default pattern.
        String format = MasterApplication.statusA.equals(StringDecoder.decode(-923402338119246L))
                ? ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern()
                : defaultFormat;

        // A time suffix chosen by the same statusA test is appended to the pattern, and the
        // current calendar time is formatted with it.
        SimpleDateFormat sdf = new SimpleDateFormat(format + (MasterApplication.statusA.equals(StringDecoder.decode(-923415223021134L)) ? StringDecoder.decode(-923428107923022L) : StringDecoder.decode(-923475352563278L)));
        Calendar currentDate = Calendar.getInstance();
        sdf.setCalendar(currentDate);
        String formattedDate = sdf.format(currentDate.getTime());
        return formattedDate;
    } //end date/time format

    /**
     * Reads the trips file, creating it first when it does not exist
     */
    public StringBuilder loadTripFile()
    {
        // The trips file lives in app-internal storage under a decoded name. The same name is
        // decoded again for reading.
        File tempFile = new File(getApplicationContext().getFilesDir() + File.separator + StringDecoder.decode(-931330847747662L));
        Boolean created = Boolean.FALSE;
        // A missing file is created with decoded initial content. If the write fails, created
        // stays false and the read below fails.
        if (!tempFile.exists())
        {
            try
            {
                FileWriter tempWriter = new FileWriter(tempFile.getAbsoluteFile());
                BufferedWriter tempWriterBuffer = new BufferedWriter(tempWriter);
                tempWriterBuffer.write(StringDecoder.decode(-931416747093582L));
                tempWriterBuffer.close();
                created = Boolean.TRUE;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } //end try-catch
        } //end if

        StringBuilder builder = new StringBuilder();
        // A newly created file is not read back. The method returns the decoded initial content
        // directly.
        if (created)
        {
            return builder.append(StringDecoder.decode(-931429631995470L));
        } //end if

        try
        {
            File readFile = new File(getApplicationContext().getFilesDir() + File.separator + StringDecoder.decode(-931442516897358L));
            FileInputStream inputStream = new FileInputStream(readFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StringDecoder.decode(-931528416243278L)));
            String line;
            // Lines are joined without separators. This is harmless for JSON text, where line
            // breaks outside strings are only whitespace.
            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }
            reader.close();
            return builder;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Returns null on any read failure, including a missing file. saveTripRecord treats
            // null as a reason to skip the save.
            return null;
        } //end try-catch
    } //end loadTripFile

    /**
     * Adds the trip record to the trips file
     * */
    public void saveTripRecord(final long datetime,
                               final float totalF,
                               final float extraF,
                               final float surgeF,
                               final float travelDF,
                               final int travelTS,
                               final float standardF,
                               final String startA,
                               final String endA,
                               final String passN,
                               final String passT,
                               final String startH,
                               final String endH,
                               final String k,
                               final String z,
                               final String duration,
                               final String distance,
                               final List<LatLng> path,
                               final String total,
                               final String base
    )
    {

        // The work runs off the UI thread. The whole file is read and parsed, one record is
        // inserted, and the whole array is written back.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground (Object... voids)
            {

                DebugLog.log(StringDecoder.decode(-953870836117070L),StringDecoder.decode(-953930965659214L) + endA);
                try
                {
                    final StringBuilder tripData = loadTripFile();
                    if (tripData == null)
                    {
                        return null;
                    } //end if
                    final String tripFileText = tripData.toString();

                    // Content that is not a JSON array throws JSONException, which the outer catch
                    // logs, so nothing is written.
                    final JSONArray tripsArray = new JSONArray(tripFileText);
                    final JSONObject tripRecord = new JSONObject();

                    // The record id is 8 random characters from AppHelper.randomString; it is not checked
                    // against existing records.
                    tripRecord.put(StringDecoder.decode(-954003980103246L),AppHelper.getInstance().randomString(8));
                    tripRecord.put(StringDecoder.decode(-954038339841614L),datetime);
                    // Amounts use two decimals, surge one and distance none. For example, a
                    // distance of 2499.6 is stored as 2500 through toScaledDecimal's half-up
                    // rounding.
                    tripRecord.put(StringDecoder.decode(-954081289514574L), MeterActivity.toScaledDecimal(totalF, 2));
                    tripRecord.put(StringDecoder.decode(-954132829122126L), MeterActivity.toScaledDecimal(extraF, 2));
                    tripRecord.put(StringDecoder.decode(-954158598925902L), MeterActivity.toScaledDecimal(surgeF, 1));
                    tripRecord.put(StringDecoder.decode(-954201548598862L), MeterActivity.toScaledDecimal(travelDF, 0));
                    // Elapsed seconds are stored as the raw int, without scaling.
                    tripRecord.put(StringDecoder.decode(-954265973108302L), travelTS);
                    tripRecord.put(StringDecoder.decode(-954300332846670L), MeterActivity.toScaledDecimal(standardF, 2));
                    tripRecord.put(StringDecoder.decode(-954347577486926L), startA);
                    tripRecord.put(StringDecoder.decode(-954420591930958L), endA);
                    tripRecord.put(StringDecoder.decode(-954485016440398L), passN);
                    tripRecord.put(StringDecoder.decode(-954519376178766L), passT);
                    tripRecord.put(StringDecoder.decode(-954558030884430L), startH);
                    tripRecord.put(StringDecoder.decode(-954609570491982L), endH);
                    tripRecord.put(StringDecoder.decode(-954652520164942L), k);
                    tripRecord.put(StringDecoder.decode(-954712649707086L), z);
                    tripRecord.put(StringDecoder.decode(-954785664151118L), duration);
                    tripRecord.put(StringDecoder.decode(-954828613824078L), distance);
                    tripRecord.put(StringDecoder.decode(-954884448398926L), total);
                    tripRecord.put(StringDecoder.decode(-954944577941070L), base);
                    // The current MasterApplication rates are stored with each record, so later
                    // rate changes do not alter how a saved trip is shown.
                    tripRecord.put(StringDecoder.decode(-955000412515918L), MeterActivity.toScaledDecimal(MasterApplication.distanceRate, 2));
                    tripRecord.put(StringDecoder.decode(-955017592385102L), MeterActivity.toScaledDecimal(MasterApplication.extraRate, 2));
                    tripRecord.put(StringDecoder.decode(-955051952123470L), MeterActivity.toScaledDecimal(MasterApplication.minuteRate, 2));
                    tripRecord.put(StringDecoder.decode(-955086311861838L), MeterActivity.toScaledDecimal(MasterApplication.baseFare, 2));
                    tripRecord.put(StringDecoder.decode(-955112081665614L), MasterApplication.statusC);

                    JSONArray locationsArray = new JSONArray();
                    // A null path gives an empty locations array. Otherwise each point becomes a
                    // two-element array of latitude then longitude.
                    if (path != null) {
                        for (LatLng latLng : path) {
                            JSONArray latLngArray = new JSONArray();
                            latLngArray.put(latLng.latitude);
                            latLngArray.put(latLng.longitude);
                            locationsArray.put(latLngArray);
                        }
                    }
                    tripRecord.put(StringDecoder.decode(-955150736371278L), locationsArray);

                    // insertJsonAt is asked to put the record at index 0. If it reports failure,
                    // the task returns before pathPoints is cleared or the file is touched.
                    if (!AppHelper.getInstance().insertJsonAt(0,tripRecord,tripsArray))
                    {
                        return null;
                    } //end if

                    // The shared path is cleared only after a successful insert. The list
                    // reference the caller passed is still used for this record.
                    MasterApplication.pathPoints = null;

                    DebugLog.log(StringDecoder.decode(-955176506175054L),tripRecord.toString());

                    final String recordLogTag = StringDecoder.decode(-955249520619086L);

                    DebugLog.log(recordLogTag,tripRecord.toString());
                    /**
                     * Write data to tripFile
                     **/
                    File tempFile = new File(getFilesDir() + File.separator + StringDecoder.decode(-955322535063118L));

                    try
                    {
                        // FileWriter without an append flag truncates the file, so the full
                        // updated array replaces the old content.
                        FileWriter tempWriter = new FileWriter(tempFile.getAbsoluteFile());
                        BufferedWriter tempWriterBuffer = new BufferedWriter(tempWriter);
                        tempWriterBuffer.write(tripsArray.toString());
                        tempWriterBuffer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    } //end try-catch-writter

                }
                catch (JSONException E)
                {
                    E.printStackTrace();
                } //end try-catch-json

                return null;
            } //end doInBackground

        }.execute(); //end asyncTask-void & execute save newTrip #1

    } //end save trip

    /**
     *  Start Meter, load current trip values and start meter service
     */
    public static void startMeterService(Context context){
                // Static, so it can be called without a MeterActivity instance. The decoded action
                // tells ServiceMeter to start metering.
                Intent myService = new Intent(context, ServiceMeter.class);
                myService.setAction(StringDecoder.decode(-934324439952974L));
                if (MainActivity.speedGauge != null)
                {
                    // When MainActivity's gauge exists, its current progress travels with the
                    // start intent as a float extra.
                    myService.putExtra(StringDecoder.decode(-934517713481294L), MainActivity.speedGauge.getProgressFloat());
                } //end if
                // ContextCompat calls startForegroundService on API 26 and above and startService
                // below.
                ContextCompat.startForegroundService(context, myService);
    } //end startMeterService

    /**
     *  Stop Meter Service
     */
    public void stopMeterService() {
        stopService(new Intent(this, ServiceMeter.class));
    } //end stopMeterService

    /**
     * Set float to scaled BigDecimal
     */
    public static BigDecimal toScaledDecimal(float value, int scale)
    {
        // Converting through Float.toString keeps the short decimal form. For example, 2.675f
        // becomes "2.675" and rounds half-up to 2.68, where the float's exact binary value would
        // round down to 2.67.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Copy receipt file
     */
    public static void copyReceiptFile(File sourceFile, File destFile, Context context) throws IOException {
        /**
         * For API level 30 and above, use the MediaStore API to copy the file into the Documents receipts folder
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, the copy goes through MediaStore into the Documents receipts
            // folder, and destFile is not used.
            String fileName = sourceFile.getName();
            String directory = Environment.DIRECTORY_DOCUMENTS + File.separator + context.getString(R.string.receipts_filepath) + File.separator;

            DebugLog.log(StringDecoder.decode(-930613588209230L), StringDecoder.decode(-930656537882190L) + directory);

            ContentValues values = new ContentValues(4);
            values.put(StringDecoder.decode(-930751027162702L), fileName);
            values.put(StringDecoder.decode(-930811156704846L), StringDecoder.decode(-930854106377806L));
            values.put(StringDecoder.decode(-930922825854542L), directory);

            DebugLog.log(StringDecoder.decode(-930982955396686L), StringDecoder.decode(-931025905069646L));
            // The insert returns the new entry's URI, and its output stream receives the bytes
            // below.
            Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri(StringDecoder.decode(-931034495004238L)), values);

            DebugLog.log(StringDecoder.decode(-931073149709902L), StringDecoder.decode(-931116099382862L));
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

            DebugLog.log(StringDecoder.decode(-931124689317454L), StringDecoder.decode(-931167638990414L));
            InputStream inputStream2 = new FileInputStream(sourceFile);

            DebugLog.log(StringDecoder.decode(-931176228925006L), StringDecoder.decode(-931219178597966L));
            int length;
            byte[] buffer = new byte[1024];

            /**
             * Copy the contents of the file to the output stream
             */
            while ((length = inputStream2.read(buffer)) > 0) {
                // Copies in 1024-byte chunks until read returns -1 at the end of the file.
                outputStream.write(buffer, 0, length);
            }

            DebugLog.log(StringDecoder.decode(-931227768532558L), StringDecoder.decode(-931270718205518L));
            outputStream.close();

            DebugLog.log(StringDecoder.decode(-931279308140110L), StringDecoder.decode(-931322257813070L));
        } else {
            /**
             * For API level below 30, use the FileInputStream and FileOutputStream to copy the file
             */
            try (InputStream inputStream = new FileInputStream(sourceFile); OutputStream outputStream = new FileOutputStream(destFile)) {
                int length;
                byte[] buffer = new byte[1024];

                /**
                 * Copy the content of the file to the output stream
                 */
                while ((length = inputStream.read(buffer)) > 0) {
                    // On older APIs the copy goes straight to destFile. try-with-resources closes
                    // both streams even when a write throws.
                    outputStream.write(buffer, 0, length);
                }
            }
        }
    } //end copyReceiptFile

    /**
     *  Check Running Services
     */

    public boolean isServiceRunning(Class<?> serviceClass)
    {

        ActivityManager manager = (ActivityManager) getSystemService(StringDecoder.decode(-923505417334350L));

        // Scans every running service the system reports and matches by fully qualified class
        // name. The first match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    } //end isServiceRunning

    /**
     * Adds the value to the settings file and closes the meter
     */
    public void uploadTrip(Float floatValue)
    {

        // Appends a fare record to the settings file in the background, then resets MainActivity's
        // button and finishes this activity on the UI thread.
        new AsyncTask<Void,Void,String>()
        {
            // Set only when appending or writing hits a NullPointerException. onPostExecute then
            // skips MainActivity.refreshTripState.
            boolean uploadRetry = false;

            @Override
            protected String doInBackground(Void... voids)
            {
                DebugLog.log(StringDecoder.decode(-597577529110094L),StringDecoder.decode(-597611888848462L));
                try
                {
                    // A null result from readSettingsFile throws when toString is called. The
                    // outer catch logs it and the preference update below still runs.
                    String settingsText = AppHelper.getInstance().readSettingsFile(MeterActivity.this).toString();

                    JSONArray settingsRecords = new JSONArray(settingsText);
                    JSONObject fareRecord = new JSONObject();

                    String recordId = AppHelper.getInstance().randomString(8);
                    // The device info is MasterApplication.deviceId, a decoded separator, and the
                    // same 8-character id stored as the record id.
                    String deviceInfo = MasterApplication.deviceId + StringDecoder.decode(-597637658652238L) + recordId;

                    // Registration time is in epoch seconds. Trip records use milliseconds
                    // instead.
                    Long regDate = System.currentTimeMillis() / 1000;
                    StringDecoder.decode(-597646248586830L);
                    String timePaid = StringDecoder.decode(-597650543554126L);

                    fareRecord.put(StringDecoder.decode(-597749327801934L),MasterApplication.maxSpeed);
                    fareRecord.put(StringDecoder.decode(-597792277474894L),MasterApplication.totalDistance);
                    fareRecord.put(StringDecoder.decode(-597835227147854L),recordId);
                    fareRecord.put(StringDecoder.decode(-597878176820814L),deviceInfo);
                    fareRecord.put(StringDecoder.decode(-597908241591886L),regDate);
                    fareRecord.put(StringDecoder.decode(-597946896297550L),0);
                    fareRecord.put(StringDecoder.decode(-597989845970510L),true);
                    fareRecord.put(StringDecoder.decode(-598041385578062L),1);
                    // The timePaid entry is added only when its decoded value differs from the
                    // decoded comparison value.
                    if (!timePaid.equals(StringDecoder.decode(-598092925185614L)))
                    {
                        fareRecord.put(StringDecoder.decode(-598097220152910L),timePaid);
                    } //end if
                    // Stores the amount the caller passed, which the end button rounds to two
                    // decimals first.
                    fareRecord.put(StringDecoder.decode(-598140169825870L),floatValue);

                    try
                    {
                        // The new record is appended at the end of the settings array, unlike trip
                        // records, which are inserted at index 0.
                        settingsRecords.put(fareRecord);

                        /**
                         * Write data to settings file
                         */
                        File tempFile = new File(getFilesDir() + File.separator + StringDecoder.decode(-598165939629646L));

                        try
                        {
                            FileWriter tempWriter = new FileWriter(tempFile.getAbsoluteFile());
                            BufferedWriter tempWriterBuffer = new BufferedWriter(tempWriter);
                            tempWriterBuffer.write(settingsRecords.toString());
                            tempWriterBuffer.close();
                            DebugLog.log(StringDecoder.decode(-598230364139086L), StringDecoder.decode(-598264723877454L));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        } //end try-catch writer
                    }
                    catch (NullPointerException np)
                    {
                        np.printStackTrace();
                        // A NullPointerException here returns before the preference flag below is
                        // set, and tells onPostExecute to skip the refresh.
                        uploadRetry = true;

                        return null;
                    } //end catch exception
                }
                catch (Exception E)
                {
                    // Other failures are only logged. Execution continues to the preference
                    // update, so the flag is set even when nothing was written.
                    E.printStackTrace();
                } //end try catch

                /**
                 * Update saved settings
                 * */
                MasterApplication.prefs.edit()
                        .putBoolean(StringDecoder.decode(-598286198713934L), true)
                        .apply()
                ;

                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Runs on the UI thread. MainActivity's start button returns to the start state,
                // then this activity always finishes, whether or not the write succeeded.
                TextView startTripText = MainActivity.startTripText;
                if (startTripText != null)
                {
                    startTripText.setTextSize(18f);
                    MainActivity.startTripText.setText(MeterActivity.this.getString(R.string.START_TRIP));
                } //end if
                if (MainActivity.startTripCard != null && MeterActivity.this.getResources() != null) {
                    MainActivity.startTripCard.setCardBackgroundColor(MeterActivity.this.getResources().getColor(R.color.motorista_top));
                } //end if

                if (!uploadRetry) {
                    MainActivity.refreshTripState();
                } //end update if true

                /**
                 * Return to the Main Activity finishing MeterActivity
                 */
                MeterActivity.this.finish();

                super.onPostExecute(result);
            } //end post execute

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
        }.execute(); //end new Async Task
    } //end upload trip

    /**
     * Resolves the trip addresses, saves a history entry and then sets up the map
     * @param context This MeterActivity
     * @param sendPoint Whether the given point is resolved too
     */
    public void resolveAddress(Context context, Boolean sendPoint, Double lat, Double lng) {

        // Resolves the origin and, when sendPoint is true, the given lat and lng into display
        // text, stores them in originAddress and pickupAddress, records a history entry, and then
        // calls setupMap.
        DebugLog.log(StringDecoder.decode(-934199885901390L),StringDecoder.decode(-934242835574350L) + sendPoint);
        new AsyncTask<Void, Void, String>() {

            // Task-local results. response and response2 hold the raw or decrypted replies, and
            // skip and url are set in onPreExecute before doInBackground reads them.
            String address = StringDecoder.decode(-335417020329550L), response = null, responseText = null, response2 = null;
            Boolean skip = false;
            String url = StringDecoder.decode(-335421315296846L);

            JSONObject jsonObject = null;

            @Override
            protected String doInBackground(Void... params) {

                // Chooses the origin payload: MasterApplication.previousLocation first, then
                // lastPoint, and otherwise the two MasterApplication values maxSpeed and
                // totalDistance.
                if (MasterApplication.previousLocation != null) {
                    try {
                        jsonObject = new JSONObject(StringDecoder.decode(-336172934573646L));
                        jsonObject.put(StringDecoder.decode(-336185819475534L), MasterApplication.previousLocation.getLatitude());
                        jsonObject.put(StringDecoder.decode(-336202999344718L), MasterApplication.previousLocation.getLongitude());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (MasterApplication.lastPoint != null) {
                    try {
                        jsonObject = new JSONObject(StringDecoder.decode(-336220179213902L));
                        jsonObject.put(StringDecoder.decode(-336233064115790L), MasterApplication.lastPoint.latitude);
                        jsonObject.put(StringDecoder.decode(-336250243984974L), MasterApplication.lastPoint.longitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        jsonObject = new JSONObject(StringDecoder.decode(-336267423854158L));
                        jsonObject.put(StringDecoder.decode(-336280308756046L), MasterApplication.maxSpeed);
                        jsonObject.put(StringDecoder.decode(-336297488625230L), MasterApplication.totalDistance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When onPreExecute set skip, no request is made and onPostExecute builds the
                // addresses locally.
                if (!skip) {
                    // The connection is restricted to TLS 1.2 with three AES-128-GCM cipher
                    // suites, so servers offering none of them fail the handshake.
                    final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                            )
                            .build();
                    // 15-second connect and read timeouts with no automatic retry. A slow or
                    // failed call leaves the response null and falls back to local text.
                    final OkHttpClient client = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();

                    final MediaType MEDIA_TYPE = MediaType.parse(StringDecoder.decode(-336314668494414L));
                    // The body is a decoded prefix followed by the encrypted JSON payload.
                    RequestBody body = RequestBody.create(MEDIA_TYPE,StringDecoder.decode(-336529416859214L) + AppHelper.getInstance().encryptPayload(jsonObject.toString()));

                    // When a proxy is detected the task returns with no request, and onPostExecute
                    // uses its fallback texts.
                    if (AppHelper.getInstance().isProxyEnabled(MeterActivity.this.getApplicationContext())) {
                        return null;
                    } //end if

                    // Four headers go with the request: the app version code, statusA, a decoded
                    // prefix joined to MainActivity.sLavaRapido, and an encrypted token.
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader(StringDecoder.decode(-336555186662990L), AppHelper.getInstance().getVersionCode2(MeterActivity.this.getPackageManager(), MeterActivity.this.getPackageName()))
                            .addHeader(StringDecoder.decode(-336606726270542L), MasterApplication.statusA)
                            .addHeader(StringDecoder.decode(-336641086008910L), StringDecoder.decode(-336701215551054L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-336731280322126L), AppHelper.getInstance().buildEncryptedToken(MeterActivity.this.getApplicationContext()))
                            .post(body)
                            .build();

                    DebugLog.log(StringDecoder.decode(-336748460191310L), url);
                    DebugLog.log(StringDecoder.decode(-336795704831566L), jsonObject.toString());

                    try
                    {
                        // Non-matching bodies are decrypted. If decryption throws, the catch
                        // leaves response holding the raw body.
                        response = client.newCall(request).execute().body().string();
                        if (!response.equals(StringDecoder.decode(-336842949471822L)))
                        {
                            response = AppHelper.getInstance().decryptString(response);
                        } //end if is not empty
                    } //end try
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    } //end catch

                    // A second request with the same client, url and headers resolves the given
                    // point. Both calls run one after the other on this background thread.
                    if (sendPoint) {
                        DebugLog.log(StringDecoder.decode(-336847244439118L),StringDecoder.decode(-336894489079374L));

                        JSONObject pointObject = null;
                        try {
                            pointObject = new JSONObject(StringDecoder.decode(-336967503523406L));
                            pointObject.put(StringDecoder.decode(-336980388425294L), lat);
                            pointObject.put(StringDecoder.decode(-336997568294478L), lng);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DebugLog.log(StringDecoder.decode(-337014748163662L),StringDecoder.decode(-337044812934734L) + url);
                        DebugLog.log(StringDecoder.decode(-337070582738510L),StringDecoder.decode(-337100647509582L) + pointObject);

                        RequestBody body2 = RequestBody.create(MEDIA_TYPE,StringDecoder.decode(-337130712280654L) + AppHelper.getInstance().encryptPayload(pointObject.toString()));

                        if (AppHelper.getInstance().isProxyEnabled(MeterActivity.this.getApplicationContext())) {
                            return null;
                        } //end if

                        Request request2 = new Request.Builder()
                                .url(url)
                                .addHeader(StringDecoder.decode(-337156482084430L), AppHelper.getInstance().getVersionCode2(MeterActivity.this.getPackageManager(), MeterActivity.this.getPackageName()))
                                .addHeader(StringDecoder.decode(-337208021691982L), MasterApplication.statusA)
                                .addHeader(StringDecoder.decode(-337242381430350L), StringDecoder.decode(-337302510972494L) + MainActivity.sLavaRapido())
                                .addHeader(StringDecoder.decode(-337332575743566L), AppHelper.getInstance().buildEncryptedToken(MeterActivity.this.getApplicationContext()))
                                .post(body2)
                                .build();

                        try
                        {
                            response2 = client.newCall(request2).execute().body().string();
                            if (!response2.equals(StringDecoder.decode(-337349755612750L)))
                            {
                                response2 = AppHelper.getInstance().decryptString(response2);
                            } //end if not empty
                        } //end try
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        } //end catch
                    } //end if-point
                } //end if skip set
                return null;
            } //end doInBackground

            @Override
            protected void onPostExecute(String result)
            {

                // Origin address
                if (!skip) {
                    // A null response, unparsable JSON or a missing key all fall back to maxSpeed
                    // and totalDistance joined by a decoded separator.
                    if (response != null)
                    {
                        JSONObject jsonObject3 = null;

                        try
                        {
                            jsonObject3 = new JSONObject(response.toString());
                            try
                            {
                                address = jsonObject3.getString(StringDecoder.decode(-337354050580046L));
                                if (address != null)
                                {
                                    // Three decoded first-match replacements rewrite the returned
                                    // address text before it is stored.
                                    address = address.replaceFirst(StringDecoder.decode(-337388410318414L), StringDecoder.decode(-337452834827854L));
                                    address = address.replaceFirst(StringDecoder.decode(-337457129795150L), StringDecoder.decode(-337543029141070L));
                                    address = address.replaceFirst(StringDecoder.decode(-337547324108366L), StringDecoder.decode(-337654698290766L));
                                }
                                else
                                {
                                    address = String.valueOf(MasterApplication.maxSpeed) + StringDecoder.decode(-337658993258062L) + String.valueOf(MasterApplication.totalDistance);
                                } //end if-else

                            }
                            catch (JSONException e)
                            {

                                address = String.valueOf(MasterApplication.maxSpeed) + StringDecoder.decode(-337667583192654L) + String.valueOf(MasterApplication.totalDistance);
                                e.printStackTrace();
                            } //end try-catch-get string
                        }
                        catch (JSONException E)
                        {
                            address = String.valueOf(MasterApplication.maxSpeed) + StringDecoder.decode(-337676173127246L) + String.valueOf(MasterApplication.totalDistance);
                            E.printStackTrace();
                        } //end try-catch
                    }
                    else
                    {
                        address = String.valueOf(MasterApplication.maxSpeed) + StringDecoder.decode(-337684763061838L) + String.valueOf(MasterApplication.totalDistance);
                    } //end if response !null

                    String originaddress;
                    // A non-null address becomes originAddress and is saved as a history entry
                    // with previousLocation's coordinates, or 0 and 0 when that location is null.
                    if (address != null)
                    {
                        originaddress = address;
                        originAddress = originaddress;

                        AppHelper.getInstance().saveHistoryEntry(originAddress == null ? StringDecoder.decode(-337693352996430L) : originAddress
                                ,StringDecoder.decode(-337701942931022L)
                                ,MasterApplication.previousLocation != null ? MasterApplication.previousLocation.getLatitude() : 0
                                ,MasterApplication.previousLocation != null ? MasterApplication.previousLocation.getLongitude() : 0
                                ,MeterActivity.this)
                        ;

                    }
                    else
                    {
                        if (MasterApplication.previousLocation != null) {

                            originAddress = String.valueOf(MasterApplication.previousLocation.getLatitude()) + StringDecoder.decode(-337706237898318L) + String.valueOf(MasterApplication.previousLocation.getLongitude());
                        }
                        else
                        {
                            originAddress = String.valueOf(MasterApplication.maxSpeed) + StringDecoder.decode(-337714827832910L) + String.valueOf(MasterApplication.totalDistance);
                        } //end if else previous location
                    } //end if-else
                }
                else
                {
                    // In skip mode the origin is plain coordinate text from previousLocation, or
                    // the maxSpeed and totalDistance fallback.
                    if (MasterApplication.previousLocation != null) {
                        originAddress = String.valueOf(MasterApplication.previousLocation.getLatitude()) + StringDecoder.decode(-337723417767502L) + String.valueOf(MasterApplication.previousLocation.getLongitude());
                    }
                    else
                    {
                        originAddress = String.valueOf(MasterApplication.maxSpeed) + StringDecoder.decode(-337732007702094L) + String.valueOf(MasterApplication.totalDistance);
                    } //end if else previous location
                } //end if-skip

                // Point address
                if (sendPoint) {
                    // Builds pickupAddress from the second reply. Every failure path uses the
                    // given lat and lng joined by a decoded separator.
                    if (!skip) {
                        if (response2 != null)
                        {
                            JSONObject jsonObject6 = null;
                            try
                            {
                                jsonObject6 = new JSONObject(response2.toString());
                                try
                                {
                                    address = jsonObject6.getString(StringDecoder.decode(-337740597636686L));
                                    responseText = address;
                                    if (address != null)
                                    {
                                        // Session state is restored before statusA is read, so the
                                        // locale-specific replacements below follow the current
                                        // setting.
                                        AppHelper.getInstance().restoreSessionState(MeterActivity.this);
                                        String tempLocale = MasterApplication.statusA;
                                        // Each of the three decoded statusA values has its own set
                                        // of first-match replacements. Other values keep the
                                        // returned text as it is.
                                        if (tempLocale.equals(StringDecoder.decode(-337774957375054L)))
                                        {
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-337813612080718L), StringDecoder.decode(-337994000707150L));
                                        }
                                        else if (tempLocale.equals(StringDecoder.decode(-337787842276942L)))
                                        {
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-337998295674446L), StringDecoder.decode(-338036950380110L));
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-338041245347406L), StringDecoder.decode(-338230223908430L));
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-338234518875726L), StringDecoder.decode(-338298943385166L));
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-338303238352462L), StringDecoder.decode(-338389137698382L));
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-338393432665678L), StringDecoder.decode(-338500806848078L));
                                        }
                                        else if (tempLocale.equals(StringDecoder.decode(-337800727178830L)))
                                        {
                                            responseText = responseText.replaceFirst(StringDecoder.decode(-338505101815374L), StringDecoder.decode(-338552346455630L));
                                        } //end if-else locale
                                    }
                                    else
                                    {
                                        responseText = String.valueOf(lat) + StringDecoder.decode(-338556641422926L) + String.valueOf(lng);
                                    } //end if-else
                                }
                                catch (JSONException E)
                                {
                                    responseText = String.valueOf(lat) + StringDecoder.decode(-338565231357518L) + String.valueOf(lng);
                                    E.printStackTrace();
                                } //end if-catch json
                            }
                            catch (JSONException E)
                            {
                                responseText = String.valueOf(lat) + StringDecoder.decode(-338582411226702L) + String.valueOf(lng);
                                E.printStackTrace();
                            } //end try-catch

                        }
                        else
                        {
                            responseText = String.valueOf(lat) + StringDecoder.decode(-338591001161294L) + String.valueOf(lng);
                        } //end if not empty

                        String destinationaddress;
                        if (responseText != null)
                        {
                            destinationaddress = responseText;
                            pickupAddress = destinationaddress;
                        }
                        else
                        {
                            pickupAddress = String.valueOf(lat) + StringDecoder.decode(-338599591095886L) + String.valueOf(lng);
                        } //end if-else
                    }
                    else
                    {
                        pickupAddress = String.valueOf(lat) + StringDecoder.decode(-338608181030478L) + String.valueOf(lng);
                    } //end if-else
                }
                else
                {
                    // Without a point to resolve, the pickup text comes from
                    // MasterApplication.savedAddress.
                    pickupAddress = MasterApplication.savedAddress;
                } //end if-else point to send

                DebugLog.log(StringDecoder.decode(-338616770965070L),StringDecoder.decode(-338664015605326L));

                // setupMap runs only after both address fields are set, so the trip record can use
                // them once the map and result card appear.
                setupMap();

                super.onPostExecute(result);
            } //end onPostExecute

            @Override
            protected void onPreExecute()
            {
                if (remoteConfig == null) {
                    remoteConfig = FirebaseRemoteConfig.getInstance();
                } //end if

                // Remote config supplies the window, in milliseconds, within which a stored
                // timestamp still counts as valid.
                long tempLong94 = remoteConfig.getLong(StringDecoder.decode(-335425610264142L));

                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-335515804577358L), Context.MODE_PRIVATE);
                } //end if

                MasterApplication.prefs.getLong(StringDecoder.decode(-335610293857870L), 0);

                // True while less time than the window has passed since the stored timestamp. For
                // example, with a window of 86400000 and a timestamp one hour old, it is true and
                // lifts the skip.
                boolean tokenExpirationFlag = (System.currentTimeMillis() - MasterApplication.prefs.getLong(StringDecoder.decode(-335799272418894L), 0)) <= tempLong94;

                DebugLog.log(StringDecoder.decode(-335988250979918L),StringDecoder.decode(-336061265423950L) + tokenExpirationFlag);

                // Skips remote lookup when usage index 2 reaches 6 or index 1 reaches 11, no
                // entitlement or premium flag is set, and the token window has expired.
                skip = (MainActivity.getUsageCount(2, MeterActivity.this) >= 6 || MainActivity.getUsageCount(1, MeterActivity.this) >= 11)
                        && !MasterApplication.hasSubscription && !MasterApplication.hasPromo && !MasterApplication.hasPremium
                        && !MasterApplication.hasLicense && !premiumFlag && !tokenExpirationFlag;

                // The endpoint is decoded from URL-safe Base64 on the UI thread before the
                // background work starts.
                url = new String(Base64.decode(MainActivity.sReverseGeocode(), Base64.URL_SAFE));
                super.onPreExecute();
            } //end onPreExecute
        }.execute(); //end new Async task
    } //end resolveAddress

    /**
    * Set marker information
    * */
    public void setupMap() {
        // Fills the map, reveals the result card and stops the meter service. It is reached at the
        // end of resolveAddress.
        mapView = findViewById(R.id.mapMeter);
        if (mapView != null) {
            // The MapView gets onCreate with no saved state. The map arrives later through
            // getMapAsync on the main thread.
            mapView.onCreate(null);
            mapView.setClickable(false);
            mapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    // The map style follows MainActivity.isDayMode, not the theme index applied
                    // in onCreate.
                    if (MainActivity.isDayMode) {
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(MeterActivity.this, R.raw.default_style));
                    } else {
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(MeterActivity.this, R.raw.night_style));
                    } //end if-else
                    // Tilt gestures are disabled so the map stays top-down.
                    googleMap.getUiSettings().setTiltGesturesEnabled(false);
                    PolylineOptions appConfig = MasterApplication.appConfig;
                    if (appConfig != null)
                    {
                        // The recorded route polyline, if present, is drawn black in day mode and
                        // white otherwise, with width 2.
                        googleMap.addPolyline(appConfig.color(MainActivity.isDayMode ? Color.BLACK : Color.WHITE).width(2));
                    } //end if

                    // With previousLocation set, the start marker goes at
                    // MasterApplication.lastLocation and the end marker at previousLocation.
                    // Otherwise both markers sit at the maxSpeed and totalDistance pair.
                    if (MasterApplication.previousLocation != null) {
                            googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(MasterApplication.lastLocation.getLatitude(), MasterApplication.lastLocation.getLongitude()))
                                .title(StringDecoder.decode(-1174962867613262L))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_start)));
                            googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(MasterApplication.previousLocation.getLatitude(), MasterApplication.previousLocation.getLongitude()))
                                .title(StringDecoder.decode(-1175027292122702L))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_end)));
                    } else {
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(MasterApplication.maxSpeed, MasterApplication.totalDistance))
                                .title(StringDecoder.decode(-1175083126697550L))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_start)));
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(MasterApplication.maxSpeed, MasterApplication.totalDistance))
                                .title(StringDecoder.decode(-1175147551206990L))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_end)));
                    } //end if

                    Double sWL, nEL, nWL, sEL;

                    if (MasterApplication.previousLocation != null) {
                        // Picks the extremes: sWL is the larger latitude, nWL the smaller, nEL the
                        // smaller longitude and sEL the larger.
                        sWL = (MasterApplication.lastLocation.getLatitude() >= MasterApplication.previousLocation.getLatitude()) ? MasterApplication.lastLocation.getLatitude() : MasterApplication.previousLocation.getLatitude();
                        nEL = (MasterApplication.lastLocation.getLongitude() <= MasterApplication.previousLocation.getLongitude()) ? MasterApplication.lastLocation.getLongitude() : MasterApplication.previousLocation.getLongitude();
                        nWL = (MasterApplication.lastLocation.getLatitude() < MasterApplication.previousLocation.getLatitude()) ? MasterApplication.lastLocation.getLatitude() : MasterApplication.previousLocation.getLatitude();
                        sEL = (MasterApplication.lastLocation.getLongitude() > MasterApplication.previousLocation.getLongitude()) ? MasterApplication.lastLocation.getLongitude() : MasterApplication.previousLocation.getLongitude();
                    } else if (MasterApplication.lastLocation != null) {
                        sWL = MasterApplication.lastLocation.getLatitude();
                        nWL = MasterApplication.lastLocation.getLatitude();
                        nEL = MasterApplication.lastLocation.getLongitude();
                        sEL = MasterApplication.lastLocation.getLongitude();
                    } else {
                        sWL = MasterApplication.maxSpeed;
                        nWL = MasterApplication.maxSpeed;
                        nEL = MasterApplication.totalDistance;
                        sEL = MasterApplication.totalDistance;
                    }

                    // For example, last (10, 20) and previous (12, 18) give corners (12, 18) and
                    // (10, 20). The builder then spans southwest (10, 18) to northeast (12, 20).
                    LatLng northArea = new LatLng(sWL, nEL);
                    LatLng southArea = new LatLng(nWL, sEL);
                    LatLngBounds.Builder boundsBuilderl = new LatLngBounds.Builder();

                    boundsBuilderl.include(northArea);
                    boundsBuilderl.include(southArea);

                    LatLngBounds bounds = boundsBuilderl.build();

                    //Log some coordinates and information for debugging
                    DebugLog.log(StringDecoder.decode(-1175203385781838L),String.valueOf(sWL));
                    DebugLog.log(StringDecoder.decode(-1175284990160462L),String.valueOf(nEL));
                    DebugLog.log(StringDecoder.decode(-1175370889506382L),String.valueOf(nWL));
                    DebugLog.log(StringDecoder.decode(-1175452493885006L),String.valueOf(sEL));
                    DebugLog.log(StringDecoder.decode(-1175538393230926L),String.valueOf(bounds.northeast.latitude));
                    DebugLog.log(StringDecoder.decode(-1175619997609550L),String.valueOf(bounds.northeast.longitude));
                    DebugLog.log(StringDecoder.decode(-1175705896955470L),String.valueOf(bounds.southwest.latitude));
                    DebugLog.log(StringDecoder.decode(-1175787501334094L),String.valueOf(bounds.southwest.longitude));

                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded()
                        {
                            // The bounds are applied only after the map has loaded, because
                            // newLatLngBounds without explicit size needs the map laid out. The
                            // 100-pixel padding keeps the markers off the edges.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // The map becomes visible 700 ms after the camera move.
                                    mapView.setVisibility(View.VISIBLE);
                                } //end run
                            }, 700); //end runnable
                        } //end complete load
                    }); //end setOnMapLoadedCallback
                } //end onMapReady
            }); //end getMapAsync
            // Initializes the Maps SDK for factory classes such as BitmapDescriptorFactory, which
            // the ready callback uses.
            MapsInitializer.initialize(this);
        }
        else
        {
            DebugLog.log(logTag,StringDecoder.decode(-933899238190670L));
        } //end if-else mapView

        /**
         * Trip Result Card pushes map view to make room
         */
        DebugLog.log(StringDecoder.decode(-934028087209550L),String.valueOf(finishSwipeButton.getTop()));
        DebugLog.log(StringDecoder.decode(-934126871457358L),String.valueOf(resultCard.getTop()));

        // The card is shrunk to 5 percent and moved to the swipe button's top before it becomes
        // visible, so it appears to grow out of the button.
        progressBar.setVisibility(View.GONE);
        resultCard.setVisibility(View.INVISIBLE);
        // The card's resting translation is saved first so the animation can return it there.
        float resultCardYPosition = resultCard.getTranslationY();

        resultCard.setScaleX(.05F);
        resultCard.setScaleY(.05F);
        resultCard.setTranslationY(finishSwipeButton.getTop());
        resultCard.setVisibility(View.VISIBLE);

        OvershootInterpolator os = new OvershootInterpolator(1.0f);
        // The swipe button is hidden and the card animates to full size with a mild overshoot,
        // after a 100 ms delay and over 600 ms.
        finishSwipeButton.setVisibility(View.INVISIBLE);
        resultCard
                .animate()
                .withLayer()
                .setInterpolator(os)
                .setStartDelay(100)
                .setDuration(600)
                .scaleY(1.0f)
                .scaleX(1.0f)
                .translationY(resultCardYPosition)
                .start();
        // The meter service stops only here, after the results are shown. onDestroy and the back
        // key then see no running service.
        stopMeterService();
    } //end setup map

    /**
     * Open GPS app to guide the driver
     */
    public Runnable openNavigationApp(Context context, LatLng latLng, Boolean state, LatLng startLatLng) {

        // Opens an external navigation app chosen by AppHelper.getNavigationApp. Type 0 only shows a
        // message, types 1 to 3 start an app, and any other value does nothing. There are three
        // cases: no target, state false, and state true with a start point; state true without a
        // start point does nothing. The method always returns null.
        final int navigationApp = AppHelper.getInstance().getNavigationApp();

        if (latLng == null)
        {
            switch (navigationApp) {
                case 0:
                    Toast.makeText(context, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.you_need_gps_app_active))),Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Without a target, case 1 builds its URI from MasterApplication.maxSpeed and
                    // totalDistance and restricts the intent to a decoded package.
                    Uri uri1 = Uri.parse(StringDecoder.decode(-923544072040014L) + MasterApplication.maxSpeed + StringDecoder.decode(-923565546876494L) + MasterApplication.totalDistance);
                    Intent intent1 = new Intent(StringDecoder.decode(-923574136811086L), uri1);
                    intent1.setPackage(StringDecoder.decode(-923690100928078L));
                    startActivity(intent1);
                    break;
                case 2:
                    try
                    {
                        String uri2 = StringDecoder.decode(-923814654979662L);
                        startActivity(new Intent(StringDecoder.decode(-923870489554510L), Uri.parse(uri2)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(context, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.waze_not_found))),Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } //end try-catch
                    break;
                case 3:
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-923986453671502L), Context.MODE_PRIVATE);
                    } //end if

                    boolean enableOption = MasterApplication.prefs.getBoolean(StringDecoder.decode(-924080942952014L), false);

                    // Case 3 checks the saved "always use" choice first, then enableOption. With
                    // neither set, it asks through a dialog.
                    if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-924235561774670L), false))
                    {
                        Uri uri3 = Uri.parse(StringDecoder.decode(-924355820858958L) + MasterApplication.maxSpeed + StringDecoder.decode(-924377295695438L) + MasterApplication.totalDistance);
                        Intent intent3 = new Intent(StringDecoder.decode(-924385885630030L), uri3);
                        intent3.setPackage(StringDecoder.decode(-924501849747022L));
                        startActivity(intent3);
                    }
                    else if (enableOption)
                    {
                        String uri3 = StringDecoder.decode(-924626403798606L);
                        try
                        {
                            startActivity(new Intent(StringDecoder.decode(-924682238373454L), Uri.parse(uri3)));
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(context, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.waze_not_found))),Toast.LENGTH_LONG).show();
                        } //end try-catch
                    }
                    else
                    {
                        // The single checkbox sets MainActivity.alwaysUseApp. Either button saves
                        // that choice into preferences when it is checked.
                        CharSequence[] items = {MainActivity.styleText(MainActivity.textStyle, getString(R.string.always_use_this))};
                        new AlertDialog.Builder(context).setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.GPS_app))).setIcon(android.R.drawable.ic_menu_mylocation).setMultiChoiceItems(items,null,new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked)
                            {
                                if (isChecked)
                                {
                                    MainActivity.alwaysUseApp = true;
                                }
                                else
                                {
                                    MainActivity.alwaysUseApp = false;
                                } //end if
                            } //end on click
                        }) //end set multichoiceitems
                                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,StringDecoder.decode(-924798202490446L)),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        if (MainActivity.alwaysUseApp)
                                        {
                                            if (MasterApplication.prefs == null) {
                                                MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-338814339460686L), Context.MODE_PRIVATE);
                                            } //end if

                                            MasterApplication.prefs.edit()
                                                    .putBoolean(StringDecoder.decode(-338908828741198L), true)
                                                    .apply()
                                            ;
                                        } //end if
                                        // The dialog is dismissed only while the activity is not
                                        // finishing, before the decoded URI is opened.
                                        if (!MeterActivity.this.isFinishing())
                                        {
                                            dialogInterface.dismiss();
                                        } //end if
                                        String uri7 = StringDecoder.decode(-339063447563854L);

                                        MeterActivity.this.startActivity(new Intent(StringDecoder.decode(-339119282138702L), Uri.parse(uri7)));
                                    } //end on click
                                }) //end positive
                                .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle,StringDecoder.decode(-924819677326926L)),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        if (MainActivity.alwaysUseApp)
                                        {
                                            if (MasterApplication.prefs == null) {
                                                MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-1350169079374L), Context.MODE_PRIVATE);
                                            } //end if

                                            MasterApplication.prefs.edit()
                                                    .putBoolean(StringDecoder.decode(-1444658359886L), true)
                                                    .apply()
                                            ;
                                        } //end if
                                        // Builds the route-option suffix. It starts from a decoded
                                        // default, switches to a decoded prefix when any of the
                                        // three flags is set, and appends one decoded part per
                                        // flag. For example, the first and third flags set give
                                        // the prefix plus those two parts.
                                        String avoidN = StringDecoder.decode(-1564917444174L);
                                        if (MasterApplication.prefs == null) {
                                            MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-1569212411470L), Context.MODE_PRIVATE);
                                        } //end if

                                        Boolean selectedN = MasterApplication.prefs.getBoolean(StringDecoder.decode(-1663701691982L), false);
                                        Boolean selectedA = MasterApplication.prefs.getBoolean(StringDecoder.decode(-1792550710862L), false);
                                        Boolean selectedB = MasterApplication.prefs.getBoolean(StringDecoder.decode(-1921399729742L), false);
                                        if (selectedN || selectedA || selectedB)
                                        {
                                            avoidN = StringDecoder.decode(-2041658814030L);
                                        } //end if
                                        if (selectedN)
                                        {
                                            avoidN += StringDecoder.decode(-2076018552398L);
                                        } //end if
                                        if (selectedA)
                                        {
                                            avoidN += StringDecoder.decode(-2084608486990L);
                                        } //end if
                                        if (selectedB)
                                        {
                                            avoidN += StringDecoder.decode(-2093198421582L);
                                        } //end if
                                        Uri uri7 = Uri.parse(StringDecoder.decode(-2101788356174L) + MasterApplication.maxSpeed + StringDecoder.decode(-2123263192654L) + MasterApplication.totalDistance + avoidN);
                                        Intent intent7 = new Intent(StringDecoder.decode(-2131853127246L), uri7);
                                        intent7.setPackage(StringDecoder.decode(-2247817244238L));
                                        MeterActivity.this.startActivity(intent7);
                                        dialogInterface.dismiss();
                                    } //end onclick
                                }) //end neutral
                                .create()
                                .show()
                        ;
                    } //end if-else
                    break;
            } //end switch
        }
        else if (!state)
        {
            // With a target and state false, the apps open straight to latLng. Case 0 only logs
            // and shows a toast.
            switch (navigationApp) {
                case 0:
                    DebugLog.log(StringDecoder.decode(-924871216934478L),getString(R.string.there_is_no_gps_app));
                    Toast.makeText(context, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.you_need_gps_app_active))),Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    String uri7 = StringDecoder.decode(-924939936411214L);
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-924944231378510L), Context.MODE_PRIVATE);
                    } //end if

                    Boolean selectedN = MasterApplication.prefs.getBoolean(StringDecoder.decode(-925038720659022L), false);
                    Boolean selectedA = MasterApplication.prefs.getBoolean(StringDecoder.decode(-925167569677902L), false);
                    Boolean selectedB = MasterApplication.prefs.getBoolean(StringDecoder.decode(-925296418696782L), false);

                    if (selectedN || selectedA || selectedB)
                    {
                        uri7 = StringDecoder.decode(-925416677781070L);
                    } //end if
                    if (selectedN)
                    {
                        uri7 += StringDecoder.decode(-925451037519438L);
                    } //end if
                    if (selectedA)
                    {
                        uri7 += StringDecoder.decode(-925459627454030L);
                    } //end if
                    if (selectedB)
                    {
                        uri7 += StringDecoder.decode(-925468217388622L);
                    } //end if
                    // The same suffix logic, with the flag parts appended after the target's
                    // latitude and longitude.
                    Uri parsedUri7 = Uri.parse(StringDecoder.decode(-925476807323214L) + latLng.latitude + StringDecoder.decode(-925567001636430L) + latLng.longitude + uri7);
                    Intent intent7 = new Intent(StringDecoder.decode(-925575591571022L), parsedUri7);
                    intent7.setPackage(StringDecoder.decode(-925691555688014L));
                    startActivity(intent7);
                    break;
                case 2:
                    String uri2 = StringDecoder.decode(-925816109739598L) + latLng.latitude + StringDecoder.decode(-925867649347150L) + latLng.longitude + StringDecoder.decode(-925880534249038L);
                    startActivity(new Intent(StringDecoder.decode(-925940663791182L), Uri.parse(uri2)));
                    break;
                case 3:
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-926056627908174L), Context.MODE_PRIVATE);
                    } //end if

                    boolean enableOption = MasterApplication.prefs.getBoolean(StringDecoder.decode(-926151117188686L), false);

                    // The saved preference opens the package-bound intent with the flag suffix.
                    // Otherwise enableOption opens a plain decoded-URI intent built around the
                    // target.
                    if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-926305736011342L), false))
                    {
                        String uri3 = StringDecoder.decode(-926425995095630L);

                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-926430290062926L), Context.MODE_PRIVATE);
                        } //end if

                        Boolean selectedNav2 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-926524779343438L), false);
                        Boolean selectedN2 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-926653628362318L), false);
                        Boolean selectedA2 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-926782477381198L), false);
                        if (selectedNav2 || selectedN2 || selectedA2)
                        {
                            uri3 = StringDecoder.decode(-926902736465486L);
                        } //end if
                        if (selectedNav2)
                        {
                            uri3 += StringDecoder.decode(-926937096203854L);
                        } //end if
                        if (selectedN2)
                        {
                            uri3 += StringDecoder.decode(-926945686138446L);
                        } //end if
                        if (selectedA2)
                        {
                            uri3 += StringDecoder.decode(-926954276073038L);
                        } //end if
                        Uri parsedUri3 = Uri.parse(StringDecoder.decode(-926962866007630L) + latLng.latitude + StringDecoder.decode(-927053060320846L) + latLng.longitude + uri3);
                        Intent intent3 = new Intent(StringDecoder.decode(-927061650255438L), parsedUri3);
                        intent3.setPackage(StringDecoder.decode(-927177614372430L));
                        startActivity(intent3);
                    }
                    else if (enableOption)
                    {
                        String uri3 = StringDecoder.decode(-927302168424014L) + latLng.latitude + StringDecoder.decode(-927353708031566L) + latLng.longitude + StringDecoder.decode(-927366592933454L);
                        startActivity(new Intent(StringDecoder.decode(-927426722475598L), Uri.parse(uri3)));
                    }
                    else
                    {
                        CharSequence[] items = {StringDecoder.decode(-927542686592590L)};
                        // A final copy of the target lets the anonymous button listeners use it
                        // after this method returns.
                        final LatLng targetLatLng = latLng;
                        new AlertDialog.Builder(context).setTitle(R.string.GPS_app).setIcon(android.R.drawable.ic_menu_mylocation).setMultiChoiceItems(items,null,new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked)
                            {
                                if (isChecked)
                                {
                                    MainActivity.alwaysUseApp = true;
                                }
                                else
                                {
                                    MainActivity.alwaysUseApp = false;
                                } //end if-else
                            } //end on click
                        }) //end set multichoiceitems
                                .setPositiveButton(StringDecoder.decode(-927641470840398L),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {

                                        if (MainActivity.alwaysUseApp)
                                        {
                                            if (MasterApplication.prefs == null) {
                                                MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-269914474098254L), Context.MODE_PRIVATE);
                                            } //end if

                                            MasterApplication.prefs.edit()
                                                    .putBoolean(StringDecoder.decode(-270008963378766L), true)
                                                    .apply()
                                            ;
                                        } //end if
                                        dialogInterface.dismiss();

                                        String uri3 = StringDecoder.decode(-270163582201422L) + targetLatLng.latitude + StringDecoder.decode(-270215121808974L) + targetLatLng.longitude + StringDecoder.decode(-270228006710862L);
                                        MeterActivity.this.startActivity(new Intent(StringDecoder.decode(-270288136253006L), Uri.parse(uri3)));
                                    }
                                }) //end positive
                                .setNeutralButton(StringDecoder.decode(-927662945676878L),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {

                                        if (MainActivity.alwaysUseApp)
                                        {
                                            if (MasterApplication.prefs == null) {
                                                MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-454812816191054L), Context.MODE_PRIVATE);
                                            } //end if

                                            MasterApplication.prefs.edit()
                                                    .putBoolean(StringDecoder.decode(-454907305471566L), true)
                                                    .apply()
                                            ;
                                        } //end if
                                        String avoidN = StringDecoder.decode(-455027564555854L);
                                        if (MasterApplication.prefs == null) {
                                            MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-455031859523150L), Context.MODE_PRIVATE);
                                        } //end if

                                        boolean selectedN3 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-455126348803662L), false);
                                        boolean selectedA3 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-455255197822542L), false);
                                        boolean selectedB3 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-455384046841422L), false);

                                        if (selectedN3 || selectedA3 || selectedB3)
                                        {
                                            avoidN = StringDecoder.decode(-455504305925710L);
                                        } //end if
                                        if (selectedN3)
                                        {
                                            avoidN += StringDecoder.decode(-455538665664078L);
                                        } //end if
                                        if (selectedA3)
                                        {
                                            avoidN += StringDecoder.decode(-455547255598670L);
                                        } //end if
                                        if (selectedB3)
                                        {
                                            avoidN += StringDecoder.decode(-455555845533262L);
                                        } //end if
                                        Uri uri3 = Uri.parse(StringDecoder.decode(-455564435467854L) + targetLatLng.latitude + StringDecoder.decode(-455654629781070L) + targetLatLng.longitude + avoidN);
                                        Intent intent3 = new Intent(StringDecoder.decode(-455663219715662L), uri3);
                                        intent3.setPackage(StringDecoder.decode(-455779183832654L));
                                        MeterActivity.this.startActivity(intent3);
                                        dialogInterface.dismiss();
                                    } //end onclick
                                }) //end neutral
                                .create()
                                .show()
                        ;
                    } //end if-else
                    break;
            } //end switch
        }
        else if (startLatLng != null)
        {
            // On the first call in this mode, the stage moves from 0 to 1 and the start point is
            // used as the target. Later calls use latLng, because nothing here sets the stage
            // back.
            if (MasterApplication.navigationStage == 0) {
                MasterApplication.navigationStage = 1;
                latLng = startLatLng;
            } //end if

            switch (navigationApp) {
                case 0:
                    DebugLog.log(StringDecoder.decode(-927714485284430L),StringDecoder.decode(-927783204761166L));
                    Toast.makeText(context, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.you_need_gps_app_active))),Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    String uri4 = StringDecoder.decode(-927937823583822L);
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-927942118551118L), Context.MODE_PRIVATE);
                    } //end if

                    Boolean selectedB = MasterApplication.prefs.getBoolean(StringDecoder.decode(-928036607831630L), false);
                    Boolean selectedA = MasterApplication.prefs.getBoolean(StringDecoder.decode(-928165456850510L), false);
                    Boolean selectedN = MasterApplication.prefs.getBoolean(StringDecoder.decode(-928294305869390L), false);

                    // Same suffix scheme as the other branches, with the flags read in reverse
                    // order: B, then A, then N.
                    if (selectedB || selectedA || selectedN)
                    {
                        uri4 = StringDecoder.decode(-928414564953678L);
                    } //end if
                    if (selectedB)
                    {
                        uri4 += StringDecoder.decode(-928448924692046L);
                    } //end if
                    if (selectedA)
                    {
                        uri4 += StringDecoder.decode(-928457514626638L);
                    } //end if
                    if (selectedN)
                    {
                        uri4 += StringDecoder.decode(-928466104561230L);
                    } //end if
                    Uri parsedUri4 = Uri.parse(StringDecoder.decode(-928474694495822L) + latLng.latitude + StringDecoder.decode(-928564888809038L) + latLng.longitude + uri4);
                    Intent intent4 = new Intent(StringDecoder.decode(-928573478743630L), parsedUri4);
                    intent4.setPackage(StringDecoder.decode(-928689442860622L));
                    startActivity(intent4);
                    break;
                case 2:
                    String uri2 = StringDecoder.decode(-928813996912206L) + latLng.latitude + StringDecoder.decode(-928865536519758L) + latLng.longitude + StringDecoder.decode(-928878421421646L);
                    startActivity(new Intent(StringDecoder.decode(-928938550963790L), Uri.parse(uri2)));
                    break;
                case 3:
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-929054515080782L), Context.MODE_PRIVATE);
                    } //end if

                    boolean enableOption = MasterApplication.prefs.getBoolean(StringDecoder.decode(-929149004361294L), false);

                    // The case 3 logic repeats for the chosen target: saved app first, then
                    // enableOption, then the dialog.
                    if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-929303623183950L), false))
                    {
                        String uri3 = StringDecoder.decode(-929423882268238L);
                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-929428177235534L), Context.MODE_PRIVATE);
                        } //end if

                        boolean selectedN2 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-929522666516046L), false);
                        boolean selectedA2 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-929651515534926L), false);
                        boolean selectedB2 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-929780364553806L), false);
                        if (selectedN2 || selectedA2 || selectedB2)
                        {
                            uri3 = StringDecoder.decode(-929900623638094L);
                        } //end if
                        if (selectedN2)
                        {
                            uri3 += StringDecoder.decode(-929934983376462L);
                        } //end if
                        if (selectedA2)
                        {
                            uri3 += StringDecoder.decode(-929943573311054L);
                        } //end if
                        if (selectedB2)
                        {
                            uri3 += StringDecoder.decode(-929952163245646L);
                        } //end if
                        Uri parsedUri3 = Uri.parse(StringDecoder.decode(-929960753180238L) + latLng.latitude + StringDecoder.decode(-930050947493454L) + latLng.longitude + uri3);
                        Intent intent3 = new Intent(StringDecoder.decode(-930059537428046L), parsedUri3);
                        intent3.setPackage(StringDecoder.decode(-930175501545038L));
                        startActivity(intent3);
                    }
                    else if (enableOption)
                    {
                        String uri3 = StringDecoder.decode(-930300055596622L) + latLng.latitude + StringDecoder.decode(-930351595204174L) + latLng.longitude + StringDecoder.decode(-930364480106062L);
                        startActivity(new Intent(StringDecoder.decode(-930424609648206L), Uri.parse(uri3)));
                    }
                    else
                    {
                        CharSequence[] items = {MainActivity.styleText(MainActivity.textStyle, getString(R.string.always_use_this))};
                        final LatLng targetLatLng = latLng;
                        new AlertDialog.Builder(context).setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.GPS_app))).setIcon(android.R.drawable.ic_menu_mylocation).setMultiChoiceItems(items,null,new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked)
                            {
                                if (isChecked)
                                {
                                    MainActivity.alwaysUseApp = true;
                                }
                                else
                                {
                                    MainActivity.alwaysUseApp = false;
                                } //end if-else
                            } //end on click
                        }) //end set multichoiceitems
                                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,StringDecoder.decode(-930540573765198L)),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        if (MainActivity.alwaysUseApp)
                                        {
                                            if (MasterApplication.prefs == null) {
                                                MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-600987733143118L), Context.MODE_PRIVATE);
                                            } //end if

                                            MasterApplication.prefs.edit()
                                                    .putBoolean(StringDecoder.decode(-601082222423630L), true)
                                                    .apply()
                                            ;
                                        } //end if
                                        dialogInterface.dismiss();

                                        String uri3 = StringDecoder.decode(-601236841246286L) + targetLatLng.latitude + StringDecoder.decode(-601288380853838L) + targetLatLng.longitude + StringDecoder.decode(-601301265755726L);
                                        MeterActivity.this.startActivity(new Intent(StringDecoder.decode(-601361395297870L), Uri.parse(uri3)));
                                    }
                                }) //end positive
                                .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle,StringDecoder.decode(-930562048601678L)),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        if (MainActivity.alwaysUseApp)
                                        {
                                            MasterApplication.prefs.edit()
                                                    .putBoolean(StringDecoder.decode(-223017726193230L), true)
                                                    .apply()
                                            ;
                                        } //end if
                                        String avoidN = StringDecoder.decode(-223137985277518L);
                                        if (MasterApplication.prefs == null) {
                                            MasterApplication.prefs = MeterActivity.this.getSharedPreferences(StringDecoder.decode(-223142280244814L), Context.MODE_PRIVATE);
                                        } //end if

                                        Boolean selectedN3 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-223236769525326L), false);
                                        Boolean selectedA3 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-223365618544206L), false);
                                        Boolean selectedB3 = MasterApplication.prefs.getBoolean(StringDecoder.decode(-223494467563086L), false);

                                        if (selectedN3 || selectedA3 || selectedB3)
                                        {
                                            avoidN = StringDecoder.decode(-223614726647374L);
                                        } //end if
                                        if (selectedN3)
                                        {
                                            avoidN += StringDecoder.decode(-223649086385742L);
                                        } //end if
                                        if (selectedA3)
                                        {
                                            avoidN += StringDecoder.decode(-223657676320334L);
                                        } //end if
                                        if (selectedB3)
                                        {
                                            avoidN += StringDecoder.decode(-223666266254926L);
                                        } //end if
                                        Uri uri3 = Uri.parse(StringDecoder.decode(-223674856189518L) + targetLatLng.latitude + StringDecoder.decode(-223765050502734L) + targetLatLng.longitude + avoidN);
                                        Intent intent3 = new Intent(StringDecoder.decode(-223773640437326L), uri3);
                                        intent3.setPackage(StringDecoder.decode(-223889604554318L));
                                        MeterActivity.this.startActivity(intent3);
                                        dialogInterface.dismiss();
                                    } //end onclick
                                }) //end neutral
                                .create()
                                .show()
                        ;
                    } //end if-else
                    break;
            } //end switch
        } //end if-else latLng

        // Navigation is started by side effect inside the method. The Runnable return type is
        // never filled, and every path returns null.
        return null;
    } //end openNavigationApp
} //end MeterActivity
