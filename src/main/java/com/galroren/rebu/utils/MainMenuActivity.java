/*
 * Shows a main menu whose entries mostly report a choice back to the screen that started it. Each
 * entry puts a numbered action_type into an Intent, returns it through setResult with result code
 * 51510, then fades the root layout out and finishes. onCreate binds the views and listeners and
 * loads the four remote-config distances, and onPostResume applies the per-region visibility and
 * plays the entry animation once. The otpLayout entry depends on a stored expiry counter and
 * bypass flags. When it is allowed, onOtpClick fades the rows out and slides in the distance
 * options, and back press reverses this through handleExit, showOtpButtons and
 * HideDistanceOptionsTask.
 */
package com.galroren.rebu.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.CarAdsctivity;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.data2.AppHelper;

public class MainMenuActivity extends AppCompatActivity {

    ConstraintLayout rootLayout;
    /**
     * Filled in onCreate from FirebaseRemoteConfig.getInstance(), and supplies default_usage and
     * the four otp_option_meters values.
     */
    FirebaseRemoteConfig remoteConfig;

    //CARDVIEW
    CardView subsCard;

    //MAIN MENU ELEMENTS
    FrameLayout clickArea, otpLayout, contentFrame;
    TextView dist1Text, dist2Text, dist3Text, dist4Text, searchText;
    LinearLayout otpDescLayout, dangerLayout, gnvLayout, eatLayout, sanitLayout, washLayout, tireLayout, rentLayout,
        bottomFuncLayout, meterLayout, tripEstimateLayout;
    /**
     * distanceOptionsFrame holds the four distance choices; animateDistanceOptionsIn shows it, and
     * HideDistanceOptionsTask, which reads it and subsCard directly, collapses it again.
     */
    FrameLayout distanceOptionsFrame, dist4Frame, dist3Frame, dist2Frame, dist1Frame;
    View optionsDivider;

    ImageView otpLockIcon, dangerIcon;

    /**
     * Guards onPostResume so the region layout and entry animation run once per activity instance,
     * not on every resume.
     */
    boolean animationPlayed = false;
    Intent launchIntent;

    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult compares against
     * the literal values 51511, 51512 and 51513, so changing a value here means changing it there
     * as well.
     */
    private final int requestBackgroundCode = 51511, requestQCode = 51512, requestStorageCode = 51513;

    /**
     * Read from remote config in onCreate only when the stored WasAlreadyInEstadoSP flag is true;
     * when set, it lets onOtpClick open the distance options even past the expiry threshold.
     */
    boolean defaultUsage = false;
    /**
     * True while the distance options are showing; handleExit uses it to decide whether back
     * collapses the options or closes the menu.
     */
    boolean optionsExpanded = false;

    //METHODS
    @Override
    public void onBackPressed() {
        // Back never finishes directly: handleExit first collapses expanded options, and only a
        // later back press fades out and finishes.
        handleExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);

        //INITIALIZE
        rootLayout = findViewById(R.id.main);
        contentFrame = findViewById(R.id.asd);

        clickArea = findViewById(R.id.click_area);
        otpLockIcon = findViewById(R.id.ivOtpLock);
        subsCard = findViewById(R.id.subs_mainLayout);
        otpDescLayout = findViewById(R.id.llOtpDesc);
        searchText = findViewById(R.id.tvSearch2);

        otpLayout = findViewById(R.id.llOTP);
        distanceOptionsFrame = findViewById(R.id.flOTPDistanceOptions);
        dist1Frame = findViewById(R.id.flOtpDist1);
        dist2Frame = findViewById(R.id.flOtpDist2);
        dist3Frame = findViewById(R.id.flOtpDist3);
        dist4Frame = findViewById(R.id.flOtpDist4);

        dangerLayout = findViewById(R.id.llDANGER);
        dangerIcon = findViewById(R.id.ivDanger);
        gnvLayout = findViewById(R.id.llGNV);
        eatLayout = findViewById(R.id.llEAT);
        sanitLayout = findViewById(R.id.llSANIT);
        washLayout = findViewById(R.id.llWASH);
        tireLayout = findViewById(R.id.llTIRE);
        rentLayout = findViewById(R.id.llRENT);
        optionsDivider = findViewById(R.id.view);

        bottomFuncLayout = findViewById(R.id.llThreeBottomFunc);
        dist4Text = findViewById(R.id.tvOtpDist4);
        dist3Text = findViewById(R.id.tvOtpDist3);
        dist2Text = findViewById(R.id.tvOtpDist2);
        dist1Text = findViewById(R.id.tvOtpDist1);

        meterLayout = findViewById(R.id.flMeterMain);
        tripEstimateLayout = findViewById(R.id.llTripEstimate);

        //INITIALIZE INTENT
        if(getIntent()!= null)
            launchIntent = getIntent();

        //REMOTE CONFIG
        if(MasterApplication.prefs == null)
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        // remoteConfig is a fresh field on this path, so the Firebase singleton is always fetched
        // here; the distance lookups at the end of onCreate depend on it being set.
        if (remoteConfig == null)
            remoteConfig = FirebaseRemoteConfig.getInstance();

        //FADE OUT ON CLICK
        clickArea.setOnClickListener(this::fadeOutOnClick);

        //SHOW EXPIRED
        if ( (MasterApplication.prefs.getInt("com.galroren.rebu.Expired", 0)>=12)
              && !MasterApplication.bypassExpiryFirst && !MasterApplication.bypassExpirySecond && !MasterApplication.bypassExpiryThird &&
                !MasterApplication.bypassExpiryFourth && !defaultUsage)
        {
            // Expired path: the counter under com.galroren.rebu.Expired has reached 12 or more and
            // no bypass flag is set. defaultUsage is still its initial false here because it is
            // read from remote config only further down, so it never blocks this branch during
            // creation. Example: a stored count of 12 with all four bypass flags false enters
            // here, while 11 does not.
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            // The boolean is passed as true for expired and all and false for tester and
            // subscriber; AppHelper decides what each flag does to the topic.
            AppHelper.getInstance().updateTopicSubscription(firebaseMessaging, true, "expired", this);
            AppHelper.getInstance().updateTopicSubscription(firebaseMessaging, false, "tester", this);
            AppHelper.getInstance().updateTopicSubscription(firebaseMessaging, false, "subscriber", this);
            AppHelper.getInstance().updateTopicSubscription(firebaseMessaging, true, "all", this);
            // Records the expired state as best_region_expired in the separate prefsMainLight
            // file, not in MasterApplication.prefs.
            getSharedPreferences("prefsMainLight", Context.MODE_PRIVATE).edit().putBoolean("best_region_expired", true).apply();

            // The icon only marks the entry; onOtpClick repeats the same expiry test on every tap
            // rather than relying on this visibility.
            otpLockIcon.setVisibility(View.VISIBLE);
        }

        //OTP MENU
        otpLayout.setOnClickListener(this::onOtpClick);

        // The distance labels use touch listeners instead of click listeners, so they can show
        // press feedback on ACTION_DOWN and act on ACTION_UP.
        dist1Text.setOnTouchListener(this::onDist1Touch);

        dist2Text.setOnTouchListener(this::onDist2Touch);

        dist3Text.setOnTouchListener(this::onDist3Touch);

        dist4Text.setOnTouchListener(this::onDist4Touch);

        dangerLayout.setOnClickListener(this::onDangerClick);

        gnvLayout.setOnClickListener(this::onGnvClick);

        eatLayout.setOnClickListener(this::onEatClick);

        sanitLayout.setOnClickListener(this::onSanitClick);

        washLayout.setOnClickListener(this::onWashClick);

        tireLayout.setOnClickListener(this::onTireClick);

        // rentLayout is the only row that starts another activity itself instead of returning an
        // action_type.
        rentLayout.setOnClickListener(this::openCarAds);

        meterLayout.setOnClickListener(this::onMeterClick);

        tripEstimateLayout.setOnClickListener(this::onTripEstimateClick);

        AppHelper helper = AppHelper.getInstance();

        if(MasterApplication.prefs == null)
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        // default_usage is honoured only after WasAlreadyInEstadoSP has been stored as true;
        // otherwise defaultUsage is forced to false whatever remote config holds.
        if (MasterApplication.prefs.getBoolean("WasAlreadyInEstadoSP", false)) {
            if (remoteConfig == null)
                remoteConfig = FirebaseRemoteConfig.getInstance();

            //DEFAULT USAGE
            defaultUsage = remoteConfig.getBoolean("default_usage");
            // With default usage on, the lock icon that the expiry branch may have shown is hidden
            // again.
            if(defaultUsage) otpLockIcon.setVisibility(View.GONE);
        }else
            defaultUsage=false;

        //OTP DISTANCES UPDATE
        int otpOption1 = (int)remoteConfig.getLong("otp_option_meters_1");
        // Each remote-config long is narrowed to int before formatting, so a value above
        // Integer.MAX_VALUE would wrap on the cast; keys 1 to 4 feed dist1Text to dist4Text in
        // order.
        dist1Text.setText(helper.formatOtpDistance(otpOption1, this, false));

        int otpOption2 = (int)remoteConfig.getLong("otp_option_meters_2");
        dist2Text.setText(helper.formatOtpDistance(otpOption2, this, false));

        int otpOption3 = (int)remoteConfig.getLong("otp_option_meters_3");
        dist3Text.setText(helper.formatOtpDistance(otpOption3, this, false));

        int otpOption4 = (int)remoteConfig.getLong("otp_option_meters_4");
        dist4Text.setText(helper.formatOtpDistance(otpOption4, this, false));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // onPostResume runs on every return to the activity; the flag limits the region layout and
        // the entry animation to the first one.
        if (!animationPlayed) {
            animationPlayed = true;

            // Region visibility is applied before the card animates, so rows hidden for the region
            // never show during the scale-in.
            applyRegionLayout();

            // Scales from 0 to full size with the pivot at x 0 and y 1 relative to the card, its
            // bottom-left corner, so it grows upward and to the right from there.
            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 1f);
            // Tension 1.0 overshoots slightly past full size before settling over 280 ms;
            // fillAfter false leaves no transform once it ends.
            scale.setInterpolator(new OvershootInterpolator(1.0f));
            scale.setDuration(280);
            scale.setFillAfter(false);

            //BACKGROUND FADEIN ANIMATION
            contentFrame.animate()
                    .alpha(1.0f)
                    .setDuration(250)
                    .withLayer()
                    .start();

            // setAnimation attaches the scale without an explicit start, so it begins when the
            // card is next drawn, alongside the 250 ms background fade.
            subsCard.setAnimation(scale);
        }
    }

    private void applyRegionLayout() {
        // setupRegion is asked to fill in MasterApplication.regionCode when it is null or empty,
        // because the switch below reads it.
        if (MasterApplication.regionCode == null || MasterApplication.regionCode.equals(""))
            AppHelper.getInstance().setupRegion(this);

        //---------------------------HIDDEN IN EVERY REGION----------------------------
        tireLayout.setVisibility(View.GONE);
        // Tire and eat rows are set GONE for every region; onOtpClick and showOtpButtons only
        // touch VISIBLE or INVISIBLE rows, so these stay hidden.
        eatLayout.setVisibility(View.GONE);

        //---------------------------SWITCH----------------------------
        String estado = MasterApplication.regionCode;
        // Only pt and us change anything, and any other code leaves the rows as laid out. pt hides
        // danger and gnv; us swaps the danger icon for its own gradient drawable and hides gnv.
        switch (estado) {
            //PORTUGAL
            case "pt":
                dangerLayout.setVisibility(View.GONE);
                gnvLayout.setVisibility(View.GONE);
                break;
            //USA
            case "us":
                dangerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gradient_danger_button_usa));
                gnvLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void fadeOutOnClick(View view) {
        // Fades the whole root to transparent over 180 ms and calls finish in the end action, so
        // the activity closes only after the fade completes.
        rootLayout.animate()
                .withLayer()
                .setDuration(180)
                .setStartDelay(0)
                .alpha(0)
                .withEndAction(this::finish)
                .start();
    }

    private void hideSearchText(){
        // INVISIBLE rather than GONE keeps the view's space in the layout, and it is the state
        // showOtpButtons looks for when restoring rows.
        searchText.setVisibility(View.INVISIBLE);
    }

    private void hideBottomFunctions(){
        bottomFuncLayout.setVisibility(View.INVISIBLE);
    }

    private void animateDistanceOptionsIn(){
        // Runs as the end action of the divider's fade in onOtpClick, so the divider is already at
        // alpha 0 and is now hidden outright.
        optionsDivider.setVisibility(View.INVISIBLE);

        LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();

        // All four frames start transparent and pushed down, further for later rows. Example:
        // dist4 travels 1000 px in 305 ms (about 3.3 px per ms) and dist1 travels 250 px in 260 ms
        // (about 1 px per ms), so the rows arrive staggered.
        dist4Frame.setAlpha(0);
        dist3Frame.setAlpha(0);
        dist2Frame.setAlpha(0);
        dist1Frame.setAlpha(0);

        dist4Frame.setTranslationY(1000);
        dist3Frame.setTranslationY(750);
        dist2Frame.setTranslationY(500);
        dist1Frame.setTranslationY(250);

        // The container must be VISIBLE at alpha 1 before its children animate, because
        // HideDistanceOptionsTask leaves it GONE at alpha 0 after each collapse.
        distanceOptionsFrame.setVisibility(View.VISIBLE);
        distanceOptionsFrame.setAlpha(1);

        dist4Frame.animate()
                .withLayer()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .setDuration(305)
                .translationY(0)
                .alpha(1)
                .start();

        dist3Frame.animate()
                .withLayer()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .setDuration(290)
                .translationY(0)
                .alpha(1)
                .start();

        dist2Frame.animate()
                .withLayer()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .setDuration(275)
                .translationY(0)
                .alpha(1)
                .start();

        dist1Frame.animate()
                .withLayer()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .setDuration(260)
                .translationY(0)
                .alpha(1)
                .start();

        // Undoes HideDistanceOptionsTask's setClickable(false) from the previous collapse.
        distanceOptionsFrame.setClickable(true);

        // onOtpClick set this to alpha 0; it fades back in over 310 ms, ending just after the
        // slowest frame at 305 ms.
        otpDescLayout.animate()
                .withLayer()
                .setStartDelay(0)
                .setDuration(310)
                .alpha(1)
                .start();
    }

    private void onOtpClick(View view){
        if (MasterApplication.prefs == null)
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        // Exact negation of the expiry test in onCreate: the options open when the stored count is
        // below 12, any bypass flag is set, or defaultUsage is true. Unlike the onCreate test,
        // defaultUsage already holds its remote-config value here.
        if ( ((MasterApplication.prefs.getInt("com.galroren.rebu.Expired", 0)<12)
            || MasterApplication.bypassExpiryFirst || MasterApplication.bypassExpirySecond || MasterApplication.bypassExpiryThird ||
              MasterApplication.bypassExpiryFourth || defaultUsage))
        {
            // Set before the fades start, so a back press during the transition already collapses
            // instead of exiting.
            optionsExpanded = true;
            // Zeroed so that animateDistanceOptionsIn can fade the description in from
            // transparent.
            otpDescLayout.setAlpha(0);

            if(searchText != null && searchText.getVisibility() == View.VISIBLE){
                // Each visible row fades in 16 ms, about one frame at 60 Hz, and is set INVISIBLE
                // in its end action; rows that are already GONE or INVISIBLE are skipped.
                searchText.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideSearchText)
                        .start();
            }

            if(otpLayout != null && otpLayout.getVisibility() == View.VISIBLE){
                otpLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideOtpLayout)
                        .start();
            }

            if(dangerLayout != null && dangerLayout.getVisibility() == View.VISIBLE){
                dangerLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideDangerLayout)
                        .start();
            }

            if(gnvLayout != null && gnvLayout.getVisibility() == View.VISIBLE){
                gnvLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideGnvLayout)
                        .start();
            }

            if(eatLayout != null && eatLayout.getVisibility() == View.VISIBLE){
                eatLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideEatLayout)
                        .start();
            }

            if(tireLayout != null && tireLayout.getVisibility() == View.VISIBLE){
                tireLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideTireLayout)
                        .start();
            }

            if(sanitLayout != null && sanitLayout.getVisibility() == View.VISIBLE){
                sanitLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideSanitLayout)
                        .start();
            }

            if(rentLayout != null && rentLayout.getVisibility() == View.VISIBLE){
                rentLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideRentLayout)
                        .start();
            }

            if(washLayout != null && washLayout.getVisibility() == View.VISIBLE){
                washLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideWashLayout)
                        .start();
            }

            if(bottomFuncLayout != null && bottomFuncLayout.getVisibility() == View.VISIBLE){
                bottomFuncLayout.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::hideBottomFunctions)
                        .start();
            }

            if(optionsDivider != null && optionsDivider.getVisibility() == View.VISIBLE){
                // The divider's fade is the only path into animateDistanceOptionsIn, so the
                // options panel appears only if the divider is VISIBLE at tap time.
                optionsDivider.animate()
                        .withLayer()
                        .setDuration(16)
                        .alpha(0)
                        .withEndAction(this::animateDistanceOptionsIn)
                        .start();
            }
        } else {

            // Locked path: the icon is forced visible even if onCreate hid it, and AppHelper opens
            // its subscribe screen with argument 0.
            otpLockIcon.setVisibility(View.VISIBLE);

            AppHelper.getInstance().openSubscribeActivity(this, 0);
        }
    }

    /**
     * Returning false leaves the touch unconsumed; only ACTION_DOWN and ACTION_UP are acted on,
     * and other actions such as moves change nothing.
     */
    private boolean onDist1Touch(View view, MotionEvent motionEvent) {
        Intent sendIntent;
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Press feedback: the label shrinks to 90% over 80 ms and its frame dims to alpha
                // 0.66.
                dist1Text.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(80)
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setStartDelay(0)
                        .start();

                dist1Frame.setAlpha(0.66f);
                break;
            case MotionEvent.ACTION_UP:
                // Release restores the scale with a bounce and full alpha, then returns
                // action_type 1 under result code 51510 and finishes with the 10 ms fade.
                dist1Text.animate()
                        .setInterpolator(new BounceInterpolator())
                        .setDuration(80)
                        .scaleX(1)
                        .scaleY(1)
                        .setStartDelay(0)
                        .start();

                dist1Frame.setAlpha(1f);

                // setPackage limits the intent to this app's package; it goes back to the caller
                // as result data through setResult.
                sendIntent = new Intent("MAINMENUACTION");
                sendIntent.putExtra("action_type", 1);
                sendIntent.setPackage(getPackageName());
                setResult(51510, sendIntent);
                fadeOutAndFinish(0, true);
                break;
        }

        return false;
    }

    /**
     * Same press and release handling as onDist1Touch, returning action_type 2.
     */
    private boolean onDist2Touch(View view, MotionEvent motionEvent){
        Intent sendIntent;
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                dist2Text.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(80)
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setStartDelay(0)
                        .start();

                dist2Frame.setAlpha(0.66f);
                break;
            case MotionEvent.ACTION_UP:
                dist2Text.animate()
                        .setInterpolator(new BounceInterpolator())
                        .setDuration(80)
                        .scaleX(1)
                        .scaleY(1)
                        .setStartDelay(0)
                        .start();

                dist2Frame.setAlpha(1f);

                sendIntent = new Intent("MAINMENUACTION");
                sendIntent.putExtra("action_type", 2);
                sendIntent.setPackage(getPackageName());
                setResult(51510, sendIntent);
                fadeOutAndFinish(0, true);
                break;
        }

        return false;
    }

    /**
     * Same press and release handling as onDist1Touch, returning action_type 3.
     */
    private boolean onDist3Touch(View view, MotionEvent motionEvent){
        Intent sendIntent;
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                dist3Text.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(80)
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setStartDelay(0)
                        .start();

                dist3Frame.setAlpha(0.66f);
                break;
            case MotionEvent.ACTION_UP:
                dist3Text.animate()
                        .setInterpolator(new BounceInterpolator())
                        .setDuration(80)
                        .scaleX(1)
                        .scaleY(1)
                        .setStartDelay(0)
                        .start();

                dist3Frame.setAlpha(1f);

                sendIntent = new Intent("MAINMENUACTION");
                sendIntent.putExtra("action_type", 3);
                sendIntent.setPackage(getPackageName());
                setResult(51510, sendIntent);
                fadeOutAndFinish(0, true);
                break;
        }

        return false;
    }

    /**
     * Same press and release handling as onDist1Touch, returning action_type 4.
     */
    private boolean onDist4Touch(View view, MotionEvent motionEvent){
        Intent sendIntent;
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                dist4Text.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(80)
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setStartDelay(0)
                        .start();

                dist4Frame.setAlpha(0.66f);
                break;
            case MotionEvent.ACTION_UP:
                dist4Text.animate()
                        .setInterpolator(new BounceInterpolator())
                        .setDuration(80)
                        .scaleX(1)
                        .scaleY(1)
                        .setStartDelay(0)
                        .start();

                dist4Frame.setAlpha(1f);

                sendIntent = new Intent("MAINMENUACTION");
                sendIntent.putExtra("action_type", 4);
                sendIntent.setPackage(getPackageName());
                setResult(51510, sendIntent);
                fadeOutAndFinish(0, true);
                break;
        }

        return false;
    }

    /**
     * Category rows share one result code with fixed action_type values: danger 5, gnv 6, eat 7,
     * sanit 8, wash 9 and tire 10. They finish with the 80 ms fade because changesActivities is
     * false.
     */
    private void onDangerClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        sendIntent.putExtra("action_type", 5);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, false);
    }

    /**
     * action_type 6; same flow as onDangerClick.
     */
    private void onGnvClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        sendIntent.putExtra("action_type", 6);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, false);
    }

    /**
     * action_type 7; same flow as onDangerClick.
     */
    private void onEatClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        sendIntent.putExtra("action_type", 7);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, false);
    }

    /**
     * action_type 8; same flow as onDangerClick.
     */
    private void onSanitClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        sendIntent.putExtra("action_type", 8);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, false);
    }

    /**
     * action_type 9; same flow as onDangerClick.
     */
    private void onWashClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        sendIntent.putExtra("action_type", 9);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, false);
    }

    /**
     * action_type 10; same flow as onDangerClick.
     */
    private void onTireClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        sendIntent.putExtra("action_type", 10);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, false);
    }

    private void openCarAds(View view){
        // The new activity starts before this menu fades; the 200 ms start delay plus the 80 ms
        // fade means finish runs about 280 ms after the tap.
        startActivity(new Intent(this, CarAdsctivity.class));

        fadeOutAndFinish(200, false);
    }

    private void openAppSettingsFromPermissionDialog(DialogInterface dialogInterface, int which) {
        // Builds a package URI from this app's own package name, so system settings opens on this
        // app's details page, where permissions can be changed by hand.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void openAppSettingsFromLocationDialog(DialogInterface dialogInterface, int which) {
        // Same settings target as openAppSettingsFromPermissionDialog; the location dialog in
        // onMeterClick routes here.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void onMeterClick(View view){
        // Captured so that the dialog lambdas can reach the settings helpers.
        final MainMenuActivity outerClass = this;
        // On API 29 (Android 10) and above, background location is checked first; without it the
        // user only gets a dialog pointing to app settings, and the menu stays open.
        if (Build.VERSION.SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(MainActivity.styleText(MainActivity.textStyle, getString(R.string.local_all_time)))
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.local_all_time_desc_two)))
                        .setCancelable(true)
                        .setIcon(R.drawable.ic_baseline_location_on_24_new)
                        .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.give_perm)),
                                (dialog1, which) -> {
                                    outerClass.openAppSettingsFromPermissionDialog(dialog1, which);
                                })
                        .create();

                // Skipped if the activity is already finishing, for example during a fade-out.
                if(!isFinishing())
                    dialog.show();
                return;
            }
        }

        // Second check: fine location must be granted, and below API 29 coarse location as well.
        // Example: on API 28 with fine granted and coarse denied, the inner term is !(false ||
        // false), which is true, so the dialog shows; from API 29 the SDK term makes it false and
        // coarse is ignored.
        if ( !(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (
                        !(ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                Build.VERSION.SDK_INT >= 29) ) ) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(MainActivity.styleText(MainActivity.textStyle, getString(R.string.local_all_time)))
                    .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.local_all_time_desc_two)))
                    .setCancelable(true)
                    .setIcon(R.drawable.ic_baseline_location_on_24_new)
                    .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.give_perm)),
                            (dialog1, which) -> {
                                outerClass.openAppSettingsFromLocationDialog(dialog1, which);
                            })
                    .create();

            if(!isFinishing())
                dialog.show();

            return;
        } else{
            // Storage is requested only when read and write are both denied and the API level is
            // 29 or below. The request is not awaited, so the menu returns its result and finishes
            // right after.
            if ( !(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT <= 29) {
                if (hasStoragePermissions())
                    Log.d("permissionReadWrite", "Já tem");
                else
                    requestStoragePermissions();
            }

            // Once the location checks pass, the meter entry returns action_type 12 with the 10 ms
            // fade.
            Intent sendIntent = new Intent("MAINMENUACTION");
            sendIntent.putExtra("action_type", 12);
            sendIntent.setPackage(getPackageName());
            setResult(51510, sendIntent);
            fadeOutAndFinish(0, true);
        }
    }

    private void onTripEstimateClick(View view){
        Intent sendIntent = new Intent("MAINMENUACTION");
        // Trip estimate returns action_type 14 with the same result code and the 10 ms fade.
        sendIntent.putExtra("action_type", 14);
        sendIntent.setPackage(getPackageName());
        setResult(51510, sendIntent);
        fadeOutAndFinish(0, true);
    }

    private void hideOtpLayout(){
        // Each hide helper is a fade end action from onOtpClick; INVISIBLE marks the row for
        // showOtpButtons to restore.
        otpLayout.setVisibility(View.INVISIBLE);
    }

    private void hideDangerLayout(){
        dangerLayout.setVisibility(View.INVISIBLE);
    }

    private void hideGnvLayout(){
        gnvLayout.setVisibility(View.INVISIBLE);
    }

    private void hideEatLayout(){
        eatLayout.setVisibility(View.INVISIBLE);
    }

    private void hideTireLayout(){
        tireLayout.setVisibility(View.INVISIBLE);
    }

    private void hideSanitLayout(){
        sanitLayout.setVisibility(View.INVISIBLE);
    }

    private void hideRentLayout(){
        rentLayout.setVisibility(View.INVISIBLE);
    }

    private void hideWashLayout(){
        washLayout.setVisibility(View.INVISIBLE);
    }

    private void showOtpButtons(){
        // Restores only rows that onOtpClick left INVISIBLE, starting each at alpha 0 so the fades
        // below bring it in; GONE rows, such as those hidden by region, are left alone.
        if(searchText.getVisibility() == View.INVISIBLE){
            searchText.setAlpha(0);
            searchText.setVisibility(View.VISIBLE);
        }
        if(otpLayout.getVisibility() == View.INVISIBLE){
            otpLayout.setAlpha(0);
            otpLayout.setVisibility(View.VISIBLE);
        }
        if(dangerLayout.getVisibility() == View.INVISIBLE){
            dangerLayout.setAlpha(0);
            dangerLayout.setVisibility(View.VISIBLE);
        }
        if(gnvLayout.getVisibility() == View.INVISIBLE){
            gnvLayout.setAlpha(0);
            gnvLayout.setVisibility(View.VISIBLE);
        }
        if(eatLayout.getVisibility() == View.INVISIBLE){
            eatLayout.setAlpha(0);
            eatLayout.setVisibility(View.VISIBLE);
        }
        if(tireLayout.getVisibility() == View.INVISIBLE){
            tireLayout.setAlpha(0);
            tireLayout.setVisibility(View.VISIBLE);
        }
        if(sanitLayout.getVisibility() == View.INVISIBLE){
            sanitLayout.setAlpha(0);
            sanitLayout.setVisibility(View.VISIBLE);
        }
        if(rentLayout.getVisibility() == View.INVISIBLE){
            rentLayout.setAlpha(0);
            rentLayout.setVisibility(View.VISIBLE);
        }
        if(washLayout.getVisibility() == View.INVISIBLE){
            washLayout.setAlpha(0);
            washLayout.setVisibility(View.VISIBLE);
        }
        if(optionsDivider.getVisibility() == View.INVISIBLE){
            optionsDivider.setAlpha(0);
            optionsDivider.setVisibility(View.VISIBLE);
        }
        if(bottomFuncLayout.getVisibility() == View.INVISIBLE){
            bottomFuncLayout.setAlpha(0);
            bottomFuncLayout.setVisibility(View.VISIBLE);
        }

        //Start transitions
        if(searchText != null && searchText.getVisibility() == View.VISIBLE){
            // Every row that is now visible fades to alpha 1 over 100 ms.
            searchText.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(otpLayout != null && otpLayout.getVisibility() == View.VISIBLE){
            otpLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(dangerLayout != null && dangerLayout.getVisibility() == View.VISIBLE){
            dangerLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(gnvLayout != null && gnvLayout.getVisibility() == View.VISIBLE){
            gnvLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(eatLayout != null && eatLayout.getVisibility() == View.VISIBLE){
            eatLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(tireLayout != null && tireLayout.getVisibility() == View.VISIBLE){
            tireLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(sanitLayout != null && sanitLayout.getVisibility() == View.VISIBLE){
            sanitLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(rentLayout != null && rentLayout.getVisibility() == View.VISIBLE){
            rentLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(washLayout != null && washLayout.getVisibility() == View.VISIBLE){
            washLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        if(optionsDivider != null && optionsDivider.getVisibility() == View.VISIBLE){
            optionsDivider.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .start();
        }

        // This fade carries HideDistanceOptionsTask as its end action, so the options panel leaves
        // the layout only after the rows are back. If bottomFuncLayout is not VISIBLE here, the
        // panel stays at alpha 0 but is never set GONE.
        if(bottomFuncLayout != null && bottomFuncLayout.getVisibility() == View.VISIBLE){
            bottomFuncLayout.animate()
                    .withLayer()
                    .setDuration(100)
                    .alpha(1)
                    .withEndAction(new HideDistanceOptionsTask(this))
                    .start();
        }
    }

    private void requestBackgroundLocation() {
        // Requests background location alone under requestBackgroundCode;
        // onRequestPermissionsResult asks again if it is denied.
        String BACKGROUND_LOCATION = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
        ActivityCompat.requestPermissions(this, new String[] { BACKGROUND_LOCATION },
                requestBackgroundCode);
    }

    /**
     * True only when write and read storage are both granted; if either one is missing, the result
     * is false.
     */
    private boolean hasStoragePermissions(){
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(writePermission!=PackageManager.PERMISSION_GRANTED || readPermission!=PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }

    private void requestStoragePermissions() {
        String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Write is listed first, so grantResults[0] in onRequestPermissionsResult reflects write
        // access only.
        ActivityCompat.requestPermissions(this, new String[] { WRITE_STORAGE, READ_STORAGE },
                requestStorageCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Each branch looks only at the first grant result; an empty array, as when the prompt is
        // interrupted, counts as denied and triggers another request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==51511)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Log.d("permissions", "PERMISSION GRANTED");
            else
                requestBackgroundLocation();
        // Code 51512 is also answered with a background location request when denied.
        if(requestCode==51512)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Log.d("permissionsQ", "PERMISSION GRANTED");
            else
                requestBackgroundLocation();
        if(requestCode==51513)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Log.d("permissionsWRITEREAD", "PERMISSION GRANTED");
            else
                requestStoragePermissions();
    }

    private void fadeOutAndFinish(int startDelay, boolean changesActivities){
        // changesActivities selects a 10 ms fade for hand-offs to another screen and 80 ms
        // otherwise; finish runs in the end action, so setResult must be called beforehand, as
        // every caller does.
        rootLayout.animate()
                .withLayer()
                .setDuration(changesActivities?10:80)
                .setStartDelay(startDelay)
                .alpha(0)
                .withEndAction(this::finish)
                .start();
    }

    private void handleExit(){
        // Back press with the options open fades the panel out over 180 ms, then showOtpButtons
        // restores the rows and chains into HideDistanceOptionsTask.
        if(optionsExpanded) {
            optionsExpanded = false;

            distanceOptionsFrame.animate()
                    .withLayer()
                    .setStartDelay(0)
                    .setDuration(180)
                    .alpha(0)
                    .withEndAction(this::showOtpButtons)
                    .start();
        } else {
            // With nothing expanded, back fades the root out over 180 ms and finishes, the same as
            // tapping the click area.
            rootLayout.animate()
                    .withLayer()
                    .setDuration(180)
                    .setStartDelay(0)
                    .alpha(0)
                    .withEndAction(this::finish)
                    .start();
        }
    }
}
