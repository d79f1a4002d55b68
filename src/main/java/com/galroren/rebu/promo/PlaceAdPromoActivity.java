/*
 * Shows one sponsored fuel station, passed in as a JSON string extra, and lets the signed-in user
 * get, view and cancel a fuel discount code for it. onCreate parses the extra into fields, binds
 * the views and click handlers, and starts loadBalance unless the voucher is hidden. onPostResume
 * fills and animates the card once. The stage field tracks the code flow (initial, fuel list,
 * value entry, requesting, code shown), and onBackPressed steps back through it. Three AsyncTasks
 * (loadBalance, requestPromoCode, cancelCode) POST an encrypted JSON payload and update views in
 * onPostExecute, while generationBlocked, set by their answers and by code expiry, decides whether
 * the refuel button opens the fuel list.
 */
package com.galroren.rebu.promo;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skydoves.balloon.Balloon;
import com.galroren.rebu.CreateProfileActivity;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.ProfileEditActivity;
import com.galroren.rebu.R;

import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.BalloonAnimation;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class PlaceAdPromoActivity extends AppCompatActivity {

    FrameLayout mainContainer;

    ProgressBar pbRemaining;
    TextView tvRemaining;
    Chronometer chExpireTime;

    TextView tvCombusTypeFinal;
    ProgressBar pbLoadingSaldo;

    TextView tvLitros;
    TextView tvOriginalPrice;
    TextView tvWillPay;
    TextView tvSaving;
    TextView tvCode;
    TextView tvHint;

    LinearLayout llOpen;
    ImageView ivCircleOpen;
    TextView tvOpenOrClosed;

    LinearLayout llDismiss;
    FrameLayout mainLayout;
    ImageView ivLogo;
    LinearLayout llCreditInfo;

    FloatingActionButton fabVideo;
    Button btDrive;

    TextView tvAddress;
    TextView tvTitle;
    TextView tvDesc;
    CardView cvActions;

    FrameLayout flAbastecer;
    LinearLayout llInputFuel;
    Button btEtanol;
    Button btGasolinaCom;
    Button btGasolinaAditiv;

    FrameLayout llInputValue;
    LinearLayout flValueInner;
    TextView tvFuelType;
    EditText etValue;
    FrameLayout ll20;
    FrameLayout ll30;
    FrameLayout ll50;
    FrameLayout ll70;
    FrameLayout ll100;
    FrameLayout ll120;

    ImageView ivClear;
    TextView tvGenerateCode;
    LinearLayout llGeneratingCode;
    LinearLayout llCode;
    TextView tvCancelCode;


    // 0: initial state
    // 1: stage of selecting the Fuel type
    // 2: selected fuel, waiting user to type in a value to generate a code
    // 3: loading code
    // 4: code generated
    int stage = 0;

    /**
     * Amount in currency units sent as "value" by requestPromoCode. The text watcher sets it to
     * the typed digits divided by 100, and setAmount sets it from the preset buttons or to 0 on
     * clear, cancel and expiry.
     */
    double fuelAmount = 0.0;
    /**
     * Last currency string this activity wrote into etValue. The watcher compares the current text
     * against it so that it ignores its own writes and the ones made by setAmount.
     */
    private String formattedAmount = "";

    /**
     * Stays null when the "json" extra is absent or is not valid JSON. onPostResume and
     * getOpenStatus read the display fields from it.
     */
    JSONObject placeJson = null;
    /**
     * Assigned only when the "json" extra is present. onPostResume reads the optional "saldo_hint"
     * extra from it.
     */
    Intent launchIntent;

    /**
     * Stays null unless both "lat" and "lon" parse. The drive button hands it to the maps
     * navigation helper.
     */
    LatLng placeLocation = null;
    /**
     * The three prices are filled by loadBalance from the "valor_*" keys and keep 0.0 when a key
     * is missing.
     */
    double ethanolPrice = 0.0;
    double gasolinePrice = 0.0;
    double additiveGasolinePrice = 0.0;

    /**
     * Server code for the chosen fuel, set by selectFuelType and sent as "fuel_type" with the code
     * request.
     */
    String fuelType = "";
    /**
     * Station id from the extra, sent as "id" in the balance request. It stays empty when the key
     * is missing.
     */
    String placeId = "";
    /**
     * Created only when the video hint is shown. customAction dismisses it when the balloon is
     * tapped.
     */
    Balloon videoHintBalloon;
    /**
     * The fab opens this URL. The hint balloon appears only when the URL contains "http".
     */
    String videoUrl = null;
    /**
     * From "completely_hide_voucher". When true, loadBalance is never called and the action card
     * is hidden, so generationBlocked keeps its initial true.
     */
    boolean hideVoucher = false;
    /**
     * Set from "hide_create_voucher_button". A refuel tap then only shows voucherDisabledMessage
     * in a dialog.
     */
    boolean voucherDisabled = false;
    String voucherDisabledMessage = "";

    /**
     * Makes the card setup in onPostResume run once per activity instance, even though
     * onPostResume runs on every resume, for example on return from the profile screens.
     */
    boolean alreadyShown = false;
    /**
     * Set to true when getOpenStatus returns 0.
     */
    boolean isClosed = false;

    /**
     * Code shown to the user. When the server's code has at least six characters it is stored as
     * "ABC DEF".
     */
    String promoCode = "";

    /**
     * Starts as true, so a refuel tap only shows a "wait" toast until loadBalance gets allow=true,
     * a cancel gets an answer, or a code expires. A cancel answer of "2" or allow=false sets it
     * back to true.
     */
    boolean generationBlocked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById call below. The extra is read first, but its
        // values go to fields only.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_place_ad_promo);

        // Without the extra, finish() only schedules the close; onCreate still runs to the end,
        // binding views and possibly starting loadBalance.
        if (getIntent() != null && getIntent().getStringExtra("json") != null) {

            String jsonExtra = getIntent().getStringExtra("json");
            launchIntent = getIntent();
            try {
                placeJson = new JSONObject(jsonExtra);
                DebugLog.log("FUELLLLLPROMO", "json: " + placeJson.toString());

                // Each optional key sits in its own try block, so a missing key (JSONObject.getX
                // throws JSONException) leaves that field's default and does not skip the keys
                // after it.
                try {
                    placeId = placeJson.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    videoUrl = placeJson.getString("video_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    voucherDisabledMessage = placeJson.getString("voucher_disabled_message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    hideVoucher = placeJson.getBoolean("completely_hide_voucher");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Both coordinates are needed. If either key is missing, the exception is
                    // thrown before the LatLng is built and placeLocation stays null.
                    placeLocation = new LatLng(placeJson.getDouble("lat"),placeJson.getDouble("lon"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                // Reached only when the whole extra fails to parse. All the fields then keep their
                // defaults.
                e.printStackTrace();
            }

        } else {
            finish();
        }

        mainContainer = findViewById(R.id.main);

        pbRemaining = findViewById(R.id.pbRemaining);
        tvRemaining = findViewById(R.id.tvRemaining);
        chExpireTime = findViewById(R.id.chExpireTime);
        tvCombusTypeFinal = findViewById(R.id.tvCombusTypeFinal);

        tvLitros = findViewById(R.id.tvLitros);
        tvOriginalPrice = findViewById(R.id.tvOriginalPrice);
        tvWillPay = findViewById(R.id.tvWillPay);
        tvSaving = findViewById(R.id.tvSaving);
        tvCode = findViewById(R.id.tvCode);
        tvHint = findViewById(R.id.tvHint);

        pbLoadingSaldo = findViewById(R.id.pbLoadingSaldo);

        llOpen = findViewById(R.id.llOpen);
        ivCircleOpen = findViewById(R.id.ivCircleOpen);
        tvOpenOrClosed = findViewById(R.id.tvOpenOrClosed);

        llDismiss = findViewById(R.id.llDismiss);

        mainLayout = findViewById(R.id.mainLayout);
        fabVideo = findViewById(R.id.fabVideo);
        btDrive = findViewById(R.id.btDrive);
        cvActions = findViewById(R.id.cvActions);

        llCreditInfo = findViewById(R.id.llCreditInfo);

        // generate code section
        flAbastecer = findViewById(R.id.flAbastecer);
        llInputFuel = findViewById(R.id.llInputFuel);
        btEtanol = findViewById(R.id.btEtanol);
        btGasolinaCom = findViewById(R.id.btGasolinaCom);
        btGasolinaAditiv = findViewById(R.id.btGasolinaAditiv);

        llInputValue = findViewById(R.id.llInputValue);
        tvFuelType = findViewById(R.id.tvFuelType);
        etValue = findViewById(R.id.etValue);

        ll20 = findViewById(R.id.ll20);
        ll30 = findViewById(R.id.ll30);
        ll50 = findViewById(R.id.ll50);
        ll70 = findViewById(R.id.ll70);
        ll100 = findViewById(R.id.ll100);
        ll120 = findViewById(R.id.ll120);

        ivClear = findViewById(R.id.ivClear);
        tvGenerateCode = findViewById(R.id.tvGenerateCode);

        flValueInner = findViewById(R.id.flValueInner);
        llGeneratingCode = findViewById(R.id.llGeneratingCode);

        llCode = findViewById(R.id.llCode);
        tvCancelCode = findViewById(R.id.tvCancelCode);

        ivLogo = findViewById(R.id.ivLogo);
        tvAddress = findViewById(R.id.tvAddress);
        tvTitle = findViewById(R.id.tvTitle);
        tvDesc = findViewById(R.id.tvDesc);

        // Each lambda forwards to a private handler, so the click logic lives in named methods
        // further down.
        tvCancelCode.setOnClickListener(view -> { onCancelCodeClick(view); });
        btDrive.setOnClickListener(view -> { onDriveClick(view); });
        fabVideo.setOnClickListener(view -> { onVideoClick(view); });
        tvGenerateCode.setOnClickListener(view -> { onGenerateCodeClick(view); });
        ll20.setOnClickListener(view -> { onAmount20Click(view); });
        ll30.setOnClickListener(view -> { onAmount30Click(view); });
        ll50.setOnClickListener(view -> { onAmount50Click(view); });
        ll70.setOnClickListener(view -> { onAmount70Click(view); });
        ll100.setOnClickListener(view -> { onAmount100Click(view); });
        ll120.setOnClickListener(view -> { onAmount120Click(view); });
        ivClear.setOnClickListener(view -> { onClearClick(view); });
        btEtanol.setOnClickListener(view -> { onEthanolClick(view); });
        btGasolinaCom.setOnClickListener(view -> { onGasolineClick(view); });
        btGasolinaAditiv.setOnClickListener(view -> { onAdditiveGasolineClick(view); });

        // Keeps etValue formatted as currency while the user types. Digits fill in from the right
        // like a cash register, in cents.
        etValue.addTextChangedListener(new TextWatcher(){

            @Override public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {

                // Skips text this code wrote itself. setAmount stores formattedAmount before its
                // setText, so preset buttons don't trigger a second reformat.
                if(!charSequence.toString().equals(formattedAmount))
                {
                    // Detached during the rewrite so that the setText below does not call back
                    // into this method recursively.
                    etValue.removeTextChangedListener(this);

                    // The regex already keeps only digits, so the currency symbol, separators and
                    // spaces from the previous format drop out. Example: "R$ 12,34" with a typed
                    // "5" becomes "12345".
                    String cleanString = charSequence.toString().replaceAll("[^0-9]", "")
                            .replace("(", "")
                            .replace(")", "")
                            .replace("+", "")
                            .replace("-", "")
                            .replace(",", "")
                            .replace(".", "")
                            .replace("N","")
                            .replace("/","")
                            .replace("*","")
                            .replace("#","")
                            .replace(" ","")
                            .replace("\u00A0","")
                            .trim();

                    // When every digit is deleted, cleanString is empty, both parse attempts
                    // throw, a format-error toast is shown, and the amount becomes 0.
                    double parsed = 0.0;

                    try {
                        parsed = Double.parseDouble(cleanString.trim());
                    } catch(NumberFormatException ex) {
                        try
                        {
                            parsed = Double.valueOf(cleanString.trim());
                        } catch(NumberFormatException exx)
                        {
                            exx.printStackTrace();
                            try {
                                Toast.makeText(PlaceAdPromoActivity.this,"Erro de formato do numero.",Toast.LENGTH_LONG).show();
                            }catch (NumberFormatException nexx)
                            {
                                nexx.printStackTrace();
                            }
                        }

                    }

                    // The digits are read as cents. Example: "12345" gives a parsed value of 12345
                    // and a fuelAmount of 123.45.
                    fuelAmount = (parsed/100.0);

                    // Only a positive amount shows the clear icon and enables the generate button.
                    // Zero turns both off.
                    if(parsed > 0)
                    {
                        ivClear.setVisibility(View.VISIBLE);

                        tvGenerateCode.setBackgroundColor(getColor(R.color.generate_code_on));
                        tvGenerateCode.setEnabled(true);
                    }
                    else {
                        ivClear.setVisibility(View.GONE);

                        tvGenerateCode.setBackgroundColor(getColor(R.color.generate_code_off));
                        tvGenerateCode.setEnabled(false);
                    }

                    // Uses the default locale's currency format. formattedAmount is stored before
                    // setText so the guard above recognises the new text.
                    String formatted = NumberFormat.getCurrencyInstance().format((parsed/100.0));
                    formattedAmount = formatted;

                    etValue.setText(formatted);
                    try
                    {
                        // Puts the cursor at the end so the next typed digit appends and shifts
                        // the value left.
                        etValue.setSelection(formatted.length());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    // Re-attached last, after the text and cursor are settled.
                    etValue.addTextChangedListener(this);
                }
            }

        });



        flAbastecer.setOnClickListener(view -> { onRefuelClick(view); });

        // With a hidden voucher no balance is fetched, so generationBlocked stays true.
        if(!hideVoucher)
            loadBalance();
    }

    @Override
    protected void onPostResume() {
        // The card is filled here rather than in onCreate. The alreadyShown guard keeps the entry
        // animation from replaying after another screen closes.
        super.onPostResume();
        if(!alreadyShown)
        {
            alreadyShown = true;
            try {
                // Glide loads the logo URL from the JSON into ivLogo. A missing key just leaves
                // the view empty.
                Glide.with(this).load(placeJson.getString("logo_url")).into(ivLogo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tvAddress.setText(placeJson.getString("address"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tvTitle.setText(placeJson.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tvDesc.setText(placeJson.getString("desc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // These visibility flags use getBoolean. A missing key leaves the layout's default
                // visibility for that view.
                fabVideo.setVisibility((placeJson.getBoolean("show_video_button") ? View.VISIBLE : View.GONE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                btEtanol.setVisibility((placeJson.getBoolean("etanol") ? View.VISIBLE : View.GONE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                btGasolinaCom.setVisibility((placeJson.getBoolean("gas_com") ? View.VISIBLE : View.GONE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                btGasolinaAditiv.setVisibility((placeJson.getBoolean("gas_aditiv") ? View.VISIBLE : View.GONE));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty hint hides tvHint. When the extra is absent, the layout's default
            // visibility is kept.
            if(launchIntent.getStringExtra("saldo_hint") != null)
            {
                String hintMsg = launchIntent.getStringExtra("saldo_hint");
                if(hintMsg != null && !hintMsg.equals("")) {
                    tvHint.setText(hintMsg);
                    tvHint.setVisibility(View.VISIBLE);
                }
                else
                    tvHint.setVisibility(View.GONE);
            }

            int isOpen = -1;

            // -1 means the opening hours could not be read, which hides the open/closed badge.
            // Values 2, 1 and 0 pick the open, closing-soon and closed label and drawable.
            isOpen = getOpenStatus(placeJson);

            if(isOpen != -1)
            {
                switch (isOpen)
                {
                    case 2:
                    {
                        llOpen.setVisibility(View.VISIBLE);
                        tvOpenOrClosed.setText(getString(R.string.OPEN));
                        ivCircleOpen.setBackground(ContextCompat.getDrawable(this,R.drawable.open_sponsor));
                    }break;

                    case 1:
                    {
                        llOpen.setVisibility(View.VISIBLE);
                        tvOpenOrClosed.setText(getString(R.string.CLOSING_SOON));
                        ivCircleOpen.setBackground(ContextCompat.getDrawable(this,R.drawable.neartoclose_sponsor));
                    }break;

                    case 0:
                    {
                        llOpen.setVisibility(View.VISIBLE);
                        tvOpenOrClosed.setText(getString(R.string.CLOSED));
                        ivCircleOpen.setBackground(ContextCompat.getDrawable(this,R.drawable.closed_sponsor));

                        isClosed = true;
                    }break;
                }
            }
            else
            {
                llOpen.setVisibility(View.GONE);
            }

            try {
                // The button is only dimmed, not disabled. A tap still reaches onRefuelClick,
                // which shows the voucher-disabled message because voucherDisabled is set here.
                if(placeJson.getBoolean("hide_create_voucher_button")) {
                    flAbastecer.setAlpha(0.33f);
                    voucherDisabled = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Fades the dismiss area in over 350 ms while the content scales in.
            llDismiss.animate().alpha(1.0f).setDuration(350).setStartDelay(0).start();

            // Scales Y from 0 to 1 with the pivot at the horizontal centre and top edge (0f). The
            // card drops down from its top, and the overshoot of 1.2 bounces slightly past full
            // size.
            ScaleAnimation scaleAnimationContent =
                    new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
            scaleAnimationContent.setInterpolator(new OvershootInterpolator(1.2f));
            scaleAnimationContent.setDuration(460);
            // fillAfter keeps the final full-size state once the animation ends.
            scaleAnimationContent.setFillAfter(true);

            scaleAnimationContent.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {

                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    // The hint runs only after the entry animation ends, so the fab anchor is
                    // already at its final size and place. It is shown once per install, tracked
                    // by the "AlreadySawVideoHint" preference.
                    if(videoUrl != null && videoUrl.contains("http") && !MasterApplication.prefs.getBoolean("AlreadySawVideoHint",false)) {

                        // The balloon sits under the fab with its arrow centred on it, dismisses
                        // itself after 4000 ms, and closes on tap through customAction.
                        videoHintBalloon = new Balloon.Builder(PlaceAdPromoActivity.this)
                                .setArrowSize(10)
                                .setArrowOrientation(ArrowOrientation.TOP)
                                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                                .setArrowPosition(0.5f)
                                .setArrowTopPadding(2)
                                .setPaddingBottom(4)
                                .setPaddingTop(4)
                                .setAutoDismissDuration(4000)
                                .setPaddingLeft(1)
                                .setPaddingRight(1)
                                .setWidth(Integer.MIN_VALUE)
                                .setHeight(Integer.MIN_VALUE)
                                .setTextSize(12f)
                                .setCornerRadius(6f)
                                .setAlpha(0.9f)
                                .setText(MainActivity.styleText(MainActivity.textStyle,"Saiba mais no video"))
                                .setTextColor(ContextCompat.getColor(PlaceAdPromoActivity.this, R.color.black))
                                .setBackgroundColor(ContextCompat.getColor(PlaceAdPromoActivity.this, R.color.generate_code_on))
                                .setOnBalloonClickListener(view -> customAction(view))
                                .setBalloonAnimation(BalloonAnimation.FADE)
                                .build();

                        videoHintBalloon.showAlignBottom(fabVideo);

                        if(MasterApplication.prefs == null)
                            MasterApplication.prefs = PlaceAdPromoActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

                        // The flag is written here so later visits skip the hint. apply() writes
                        // it asynchronously.
                        MasterApplication.prefs.edit().putBoolean("AlreadySawVideoHint",true).apply();
                    }
                }
            });

            // The view is made visible before the animation is attached, so the animation starts
            // from a scale of 0 on screen.
            mainLayout.setVisibility(View.VISIBLE);
            mainLayout.setAnimation(scaleAnimationContent);

            // The action card grows upward from its bottom edge (pivot 1f) with a stronger
            // overshoot of 1.5, over 450 ms. When the voucher is hidden, the card is removed from
            // layout.
            if(!hideVoucher)
            {
                ScaleAnimation scaleAnimationContent2 =
                        new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
                scaleAnimationContent2.setInterpolator(new OvershootInterpolator(1.5f));
                scaleAnimationContent2.setDuration(450);
                scaleAnimationContent2.setFillAfter(true);

                cvActions.setVisibility(View.VISIBLE);
                cvActions.setAnimation(scaleAnimationContent2);
            }
            else
            {
                cvActions.setVisibility(View.GONE);
            }


            // Logged once per instance together with the rest of the first-resume setup.
            AppHelper.getInstance().logAnalyticsEvent("promo_fuel_screen_show",this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Stages 0 and 4 fade the screen out over 150 ms and then finish. Stage 1 returns to the
        // initial panel and stage 2 returns to the fuel list. Stage 3 has no case, so back does
        // nothing while a code request runs.
        switch (stage)
        {
            case 0:
            {
                // withLayer renders the fade on a hardware layer. finish runs only after the fade
                // ends.
                mainContainer.animate()
                        .withLayer()
                        .setDuration(150)
                        .setStartDelay(0)
                        .alpha(0.f)
                        .withEndAction(this::finish)
                        .start();
            }break;
            case 1:
            {
                // Undoes onRefuelClick: the fuel list is hidden and the balance, progress and
                // refuel views are restored.
                llInputFuel.setVisibility(View.GONE);
                --stage;
                pbRemaining.setVisibility(View.VISIBLE);
                tvRemaining.setVisibility(View.VISIBLE);
                flAbastecer.setVisibility(View.VISIBLE);
                llCreditInfo.setVisibility(View.VISIBLE);
            }break;

            case 2:
            {
                // Undoes selectFuelType: the value panel is hidden and the fuel list comes back.
                pbRemaining.setVisibility(View.GONE);
                tvRemaining.setVisibility(View.GONE);
                flAbastecer.setVisibility(View.GONE);
                llCreditInfo.setVisibility(View.GONE);
                llInputFuel.setVisibility(View.VISIBLE);
                llInputValue.setVisibility(View.GONE);

                --stage;
            }break;

            case 4:
            {
                mainContainer.animate()
                        .withLayer()
                        .setDuration(150)
                        .setStartDelay(0)
                        .alpha(0.f)
                        .withEndAction(this::finish)
                        .start();
            }break;

        }
    }

    private void onCancelCodeClick(View view) {
        cancelCode();
    }

    private void onDriveClick(View view) {
        // Uses the coordinates read from "lat" and "lon" in onCreate.
        AppHelper.getInstance().launchMapsNavigation(placeLocation.latitude, placeLocation.longitude,this);
    }

    private void onClearClick(View view) {
        // setAmount enables the clear icon and the button, so the three lines after it must follow
        // it to switch both off for a zero amount.
        setAmount(0.0);
        ivClear.setVisibility(View.GONE);
        tvGenerateCode.setBackgroundColor(getColor(R.color.generate_code_off));
        tvGenerateCode.setEnabled(false);
    }

    private void onEthanolClick(View view) {
        // Passes the button's visible label. selectFuelType maps it to the server code by text.
        selectFuelType(btEtanol.getText().toString());
    }

    private void onGasolineClick(View view) {
        selectFuelType(btGasolinaCom.getText().toString());
    }

    private void onAdditiveGasolineClick(View view) {
        selectFuelType(btGasolinaAditiv.getText().toString());
    }

    private void onCreateProfileClick(DialogInterface dialogInterface, int which) {
        // Positive button of the missing-profile dialog shown by onRefuelClick.
        startActivity(new Intent(this, CreateProfileActivity.class));
    }

    private void onAddPhoneClick(DialogInterface dialogInterface, int which) {
        if (MasterApplication.prefs == null)
            MasterApplication.prefs = PlaceAdPromoActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        // Opens profile editing in phone-entry mode, with the saved type, name, email, car and
        // photo, so the other screen starts from the current profile values.
        Intent updateIntent = new Intent(this, ProfileEditActivity.class);

        updateIntent.putExtra("insert_phone", true);

        updateIntent.putExtra("acc_type",MasterApplication.prefs.getInt("com.galroren.rebu.UserType",-1));
        updateIntent.putExtra("name",MasterApplication.prefs.getString("com.galroren.rebu.UserProfileName",""));
        updateIntent.putExtra("email",MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail",""));
        updateIntent.putExtra("car",MasterApplication.prefs.getString("com.galroren.rebu.UserProfileCar",""));
        updateIntent.putExtra("photo",MasterApplication.prefs.getString("com.galroren.rebu.UserPhotoURL",""));

        startActivity(updateIntent);

        dialogInterface.dismiss();
    }

    private void onVoucherDisabledOk(DialogInterface dialogInterface, int which) {
        // Dismisses only while the activity is alive, so the dialog is not dismissed during
        // finish.
        if(!isFinishing())
            dialogInterface.dismiss();
    }

    /**
     * Runs four checks in order: a profile exists, a phone is saved, the voucher is not disabled,
     * and generation is not blocked. Each failed check shows a dialog or toast and returns. Only
     * when all four pass does it open the fuel list at stage 1.
     */
    private void onRefuelClick(View view) {

        if(!MasterApplication.autoStartEnabled)
        {
            if(MasterApplication.prefs == null)
                MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

            // The cached flag is reread from preferences only while it is false. Once true, it
            // stays true for the process and this block is skipped.
            MasterApplication.autoStartEnabled = MasterApplication.prefs.getBoolean("com.galroren.rebu.UserHasProfileV2",false);

            if(!MasterApplication.autoStartEnabled)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.YES)), (dialogInterface, which) -> onCreateProfileClick(dialogInterface,which))

                        .setCancelable(true)
                        .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.createprofile)))
                        .setIcon(R.drawable.ic_person_320dp)
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.still_no_profile_create)));

                Dialog dialog = builder.create();
                if(!isFinishing())
                    dialog.show();

                return;
            }
        }

        if(MasterApplication.prefs == null)
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        String phone = MasterApplication.prefs.getString("com.galroren.rebu.UserProfilePhone","");
        // An empty saved phone blocks the flow. The dialog can't be cancelled, so the user must go
        // through onAddPhoneClick.
        if(phone.equals(""))
        {
            Dialog dialog =  new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_whatsapp)
                    .setTitle(MainActivity.styleText(MainActivity.titleStyle,"Informe seu celular"))
                    .setMessage(MainActivity.styleText(MainActivity.textStyle,"Complete seu Perfil com o seu número do WhatsApp para prosseguir com o desconto no abastecimento."))
                    .setCancelable(false)
                    .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,"OK"),(dialogInterface, which) -> onAddPhoneClick(dialogInterface,which))
                    .create();
            if(!isFinishing())
                dialog.show();

            return;
        }

        if(voucherDisabled)
        {
            Dialog d =  new AlertDialog.Builder(this)
                    .setIcon(R.drawable.fuel_pump)
                    .setMessage(MainActivity.styleText(MainActivity.textStyle,voucherDisabledMessage))
                    .setCancelable(true)
                    .setNeutralButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.OK)), (dialogInterface, which) -> onVoucherDisabledOk(dialogInterface,which))
                    .create();
            if(!isFinishing())
                d.show();
            return;
        }

        // When the balance has not loaded yet or was refused, only a "wait for balance or code"
        // toast is shown.
        if(!generationBlocked)
        {
            llInputFuel.setVisibility(View.VISIBLE);

            pbRemaining.setVisibility(View.GONE);
            tvRemaining.setVisibility(View.GONE);
            flAbastecer.setVisibility(View.GONE);
            llCreditInfo.setVisibility(View.GONE);

            stage = 1;
        }
        else
        {
            Toast.makeText(this,"Aguarde carregar o Saldo ou Código...",Toast.LENGTH_LONG).show();
        }
    }

    private void onVideoClick(View view) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(videoUrl)));
    }

    private void onGenerateCodeClick(View view) {
        // The comparison is strict: 400.00 goes through, while 400.01 or 450.00 only shows the
        // limit toast.
        if(fuelAmount > 400) {
            Toast.makeText(this, "Abastecimento limitado a 400 reais no valor total", Toast.LENGTH_SHORT).show();
            return;
        }
        requestPromoCode(fuelAmount);
    }

    private void onAmount20Click(View view) {
        setAmount(20.0);
    }

    private void onAmount30Click(View view) {
        setAmount(30.0);
    }

    private void onAmount50Click(View view) {
        setAmount(50.0);
    }

    private void onAmount70Click(View view) {
        setAmount(70.0);
    }

    private void onAmount100Click(View view) {
        setAmount(100.0);
    }

    private void onAmount120Click(View view) {
        setAmount(120.0);
    }

    private void setAmount(double newAmount) {
        // Stores formattedAmount before setText, so the text watcher sees its own string and
        // leaves the text alone. Example: 50.0 becomes "R$ 50,00" under a Brazilian default
        // locale.
        fuelAmount = newAmount;
        final String formatted = NumberFormat.getCurrencyInstance().format(newAmount);
        formattedAmount = formatted;
        etValue.setText(formatted);
        etValue.setSelection(formatted.length());

        // The clear icon and button are always enabled here, even for 0. Callers that pass 0.0
        // switch them off again afterwards.
        ivClear.setVisibility(View.VISIBLE);
        tvGenerateCode.setBackgroundColor(getColor(R.color.generate_code_on));
        tvGenerateCode.setEnabled(true);

        // Hiding the keyboard can throw. Any failure is only logged, and the amount is already set
        // by then.
        try
        {
            AppHelper.getInstance().hideKeyboard(this,etValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the fuelType field, hence this.fuelType. The label is matched
     * case-insensitively: "gasolina com" gives GASOLINA, "etanol" gives ETANOL, "gasolina adit"
     * gives GASOLINA_ADITIVADA. Any other label is just uppercased, for example "Diesel" becomes
     * "DIESEL".
     */
    private void selectFuelType(String fuelType) {
        if(fuelType.toLowerCase().contains("gasolina com")) {
            this.fuelType = "GASOLINA";
        } else if(fuelType.toLowerCase().contains("etanol")) {
            this.fuelType = "ETANOL";
        } else if(fuelType.toLowerCase().contains("gasolina adit")) {
            this.fuelType = "GASOLINA_ADITIVADA";
        } else
            this.fuelType = fuelType.toUpperCase();

        // Shows the value panel. tvFuelType displays the original label, not the server code.
        flValueInner.setVisibility(View.VISIBLE);
        llInputFuel.setVisibility(View.GONE);
        llInputValue.setVisibility(View.VISIBLE);
        tvFuelType.setText(fuelType);

        // Stage 2 makes back return to the fuel list. The cursor goes to the end of any existing
        // amount, and SHOW_IMPLICIT asks for the soft keyboard.
        stage = 2;
        etValue.requestFocus();
        etValue.setSelection(etValue.getText().length());
        ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etValue, InputMethodManager.SHOW_IMPLICIT);
    }

    private void requestPromoCode(double value) {
        // The saved profile email is required. Without it, a toast is shown, no request is sent
        // and the stage stays at 2.
        if(MasterApplication.prefs == null)
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        String UserProfileFiscalOrEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");

        if(UserProfileFiscalOrEmail == null || UserProfileFiscalOrEmail.equals("")) {
            Toast.makeText(this,"Falha: e-mail vazio ou sem Perfil",Toast.LENGTH_LONG).show();
            return;
        }

        // Each call starts a new task. responseText stays "" unless a non-empty body arrives,
        // which onPostExecute treats as the failure signal.
        new AsyncTask<Void, Void, Void>() {
            String responseText = "";

            @Override
            protected void onPreExecute() {
                llGeneratingCode.setVisibility(View.VISIBLE);
                flValueInner.setVisibility(View.INVISIBLE);

                // Stage 3 has no case in onBackPressed, so back is ignored while the request is in
                // flight.
                stage = 3;
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String URL_address = "";

                // The endpoint is two strings from MainActivity joined together, each
                // Base64-decoded with the URL-safe alphabet.
                URL_address += new String(Base64.decode(MainActivity.sBaseRequest(), Base64.URL_SAFE));
                URL_address += new String(Base64.decode(MainActivity.sRequestPromoCode(), Base64.URL_SAFE));


                JSONObject jsonObj = null;
                try
                {
                    jsonObj = new JSONObject();

                    // The payload carries the amount, the device id, the email, the fuel code, the
                    // push token, the last known coordinates and a premium flag.
                    jsonObj.put("value",value);
                    jsonObj.put("device_id", AppHelper.getInstance().getAndroidId(PlaceAdPromoActivity.this));

                    if(MasterApplication.prefs == null)
                        MasterApplication.prefs = PlaceAdPromoActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

                    jsonObj.put("email",MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail",""));

                    jsonObj.put("fuel_type",fuelType);
                    jsonObj.put("fb_token",MasterApplication.prefs.getString("FIREBASE_REBU_USER_TOKEN",""));

                    jsonObj.put("lat",MasterApplication.latitude);
                    jsonObj.put("lon",MasterApplication.longitude);

                    // Premium is true when any one of the three subscription flags is set.
                    jsonObj.put("premium",MasterApplication.isPremium || MasterApplication.isSubscriberPlus || MasterApplication.isSubscriber);

                } catch (JSONException e){e.printStackTrace();}

                // the payload carries the push token, so it is not written to the log
                DebugLog.log("FUELLLLLPROMO", "data send");

                // Only TLS 1.2 with these three AES-128-GCM suites is offered. A server that
                // supports none of them fails the handshake, which ends up as an IOException and
                // an empty response.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // The connect timeout is 15 s and the read timeout 12 s. Retries are off, so a
                // failed POST is not sent again on its own.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))


                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(12, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                // The body is form-encoded as a single "json" field holding the encrypted JSON
                // text.
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jsonObj.toString()), JSON);

                // When AppHelper reports a proxy, the task returns before sending. responseText
                // stays empty and onPostExecute takes the failure path.
                if(AppHelper.getInstance().isProxyEnabled(PlaceAdPromoActivity.this.getApplicationContext())) {
                    return null;
                }

                // Every request carries the app version, country, a fixed token and an encrypted
                // key built by AppHelper.
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .url(URL_address)
                        .addHeader("Authorization","Token " + MainActivity.sLavaRapido())
                        .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(PlaceAdPromoActivity.this.getApplicationContext()))
                        .post(body)
                        .build();
                Response response;

                try {
                    // The HTTP status is not checked. Any non-empty body is passed to
                    // decryptString and then parsed as JSON in onPostExecute.
                    response = okHttpClient.newCall(request).execute();

                    responseText = response.body().string();
                    if(!responseText.equals("")) {
                        responseText = AppHelper.getInstance().decryptString(responseText);
                    }

                } catch (IOException e)
                {
                    // A network error or timeout leaves responseText empty.
                    e.printStackTrace();
                }

                return null;
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            protected void onPostExecute(Void voids) {
                // On failure the value panel returns at stage 2 with the typed amount kept, so the
                // user can retry.
                if (responseText == null || responseText.equals("")) {
                    llGeneratingCode.setVisibility(View.GONE);
                    flValueInner.setVisibility(View.VISIBLE);
                    stage = 2;
                    Toast.makeText(PlaceAdPromoActivity.this, "Falha ao gerar o código. Tente novamente.", Toast.LENGTH_LONG).show();
                    return;
                }

                flValueInner.setVisibility(View.GONE);
                llGeneratingCode.setVisibility(View.GONE);

                // Stage 4 is set before the response body is parsed, so from here the back key
                // closes the screen.
                stage = 4;

                // Starts from alpha 0 so the code panel fades in over 300 ms.
                llCode.setAlpha(0);
                llCode.setVisibility(View.VISIBLE);
                llCode.animate().setDuration(300).alpha(1).setStartDelay(0).start();

                if (responseText != null && !responseText.equals("")) {
                    DebugLog.log("FUELLLLLPROMO", "resp: " + responseText);
                    try {
                        JSONObject respJSON = new JSONObject(responseText);

                        boolean hasPendingCode = false;

                        // A pending code means the server returned an existing code instead of a
                        // new one. The dialog asks the user to cancel it, while the fields below
                        // still show that code. The analytics event is logged only for new codes.
                        if(respJSON.has("has_pending_code")) {
                            hasPendingCode = respJSON.getBoolean("has_pending_code");
                        }

                        if(hasPendingCode) {
                            // The negative button has a null listener. AlertDialog buttons dismiss
                            // the dialog by default, so it still closes.
                            Dialog dialog = new AlertDialog.Builder(PlaceAdPromoActivity.this)
                                    .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.OK)), (dialogInterface, which) -> dismissDialog(dialogInterface,which))
                                    .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle,getString(R.string.NO)), null)
                                    .setCancelable(false)
                                    .setTitle(MainActivity.styleText(MainActivity.titleStyle,"Código pendente"))
                                    .setIcon(R.drawable.ic_barcode_grey)
                                    .setMessage(MainActivity.styleText(MainActivity.textStyle,"Cancele o código atual para gerar um novo"))
                                    .create();

                            if(!isFinishing())
                                dialog.show();
                        } else {

                            AppHelper.getInstance().logAnalyticsEvent("promo_fuel_code_generated",PlaceAdPromoActivity.this);

                        }

                        // "code" is required. If it is missing, the outer catch skips every field
                        // below, and the panel stays visible with its previous contents.
                        promoCode = respJSON.getString("code");

                        try {
                            // A six-character code "123456" becomes "123 456", and characters
                            // after the sixth are dropped. A code shorter than six characters
                            // throws, and the raw code is kept.
                            promoCode = promoCode.substring(0, 3) + " " + promoCode.substring(3, 6);
                        }catch (Exception e)
                        {

                        }

                        tvCode.setText(promoCode);

                        try {
                            tvCombusTypeFinal.setText(respJSON.getString("fuel_type"));
                        } catch (JSONException e) {
                            // Without "fuel_type", the line is hidden instead of showing stale
                            // text.
                            tvCombusTypeFinal.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                        try {
                            // One decimal in the default locale. Example: 12.345 is shown as "12,3
                            // litros" under a Brazilian locale.
                            tvLitros.setText(String.format(Locale.getDefault(), "%.1f", respJSON.getDouble("liters")) + " litros");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tvOriginalPrice.setText("R$ " + String.format(Locale.getDefault(), "%.2f", respJSON.getDouble("value")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tvWillPay.setText("R$ " + String.format(Locale.getDefault(), "%.2f", respJSON.getDouble("value_discount")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            tvSaving.setText("R$ " + String.format(Locale.getDefault(), "%.2f", respJSON.getDouble("discount")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // time_to_expire is in seconds. Example: 600 gives 600000 ms, so the
                            // code expires ten minutes from now. elapsedRealtime is not affected
                            // by changes to the wall clock.
                            long millis = respJSON.getLong("time_to_expire") * 1000;
                            long expire = SystemClock.elapsedRealtime() + millis;
                            DebugLog.log("FUELLLLLPROMO", "EXXXPIRRE base:" + expire);

                            // setCountDown needs API 24. Older devices get a fixed text and no
                            // expiry tick.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                chExpireTime.setFormat("Expira em %s (caso expire ou seja cancelado, não será considerado)");
                                chExpireTime.setBase(expire);
                                chExpireTime.setCountDown(true);
                                chExpireTime.start();
                                // The listener fires about once per second and compares against
                                // the captured expire value. When it is reached, onChronometerTick
                                // stops the chronometer and resets the screen.
                                chExpireTime.setOnChronometerTickListener(chronometer -> onChronometerTick(expire, chronometer));
                            }
                            else
                            {
                                chExpireTime.setText("O código expira após 10 minutos, caso expire ou seja cancelado, não será considerado.");
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            // Also covers a missing "time_to_expire". No countdown or automatic
                            // reset happens in that case.
                            chExpireTime.setText("O código expira após 10 minutos, caso expire ou seja cancelado, não será considerado.");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
                super.onPostExecute(voids);
            }
        }.execute();
    }

    private void cancelCode() {
        // Hides every code and input panel and shows the loading spinner while the cancel request
        // runs. The reply is a plain string ("1", "0" or "2") rather than JSON.
        new AsyncTask<Void, Void, Void>() {
            String responseText = "";

            @Override
            protected void onPreExecute() {

                llCode.setVisibility(View.GONE);
                llGeneratingCode.setVisibility(View.GONE);
                llInputValue.setVisibility(View.GONE);
                llInputFuel.setVisibility(View.GONE);

                pbLoadingSaldo.setVisibility(View.VISIBLE);

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String URL_address = "";

                URL_address += new String(Base64.decode(MainActivity.sBaseRequest(), Base64.URL_SAFE));
                // Same base string as the other requests, followed by the cancel path from
                // MainActivity.
                URL_address += new String(Base64.decode(MainActivity.sCancelCode(), Base64.URL_SAFE));

                JSONObject jsonObj = null;
                try
                {
                    jsonObj = new JSONObject();
                    // The cancel payload identifies the user only by device id, email and
                    // coordinates. It sends no code, so the server must resolve the user's pending
                    // code from these.
                    jsonObj.put("device_id", AppHelper.getInstance().getAndroidId(PlaceAdPromoActivity.this));

                    if(MasterApplication.prefs == null)
                        MasterApplication.prefs = PlaceAdPromoActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

                    jsonObj.put("email", MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail",""));

                    jsonObj.put("lat",MasterApplication.latitude);
                    jsonObj.put("lon",MasterApplication.longitude);

                } catch (JSONException e){e.printStackTrace();}

                DebugLog.log("FUELLLLLPROMO", "data send: " + jsonObj.toString());

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))


                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(12, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jsonObj.toString()), JSON);

                // Same proxy early exit as in requestPromoCode. The empty response shows the
                // failure toast and brings the code back.
                if(AppHelper.getInstance().isProxyEnabled(PlaceAdPromoActivity.this.getApplicationContext())) {
                    return null;
                }

                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .url(URL_address)
                        .addHeader("Authorization","Token " + MainActivity.sLavaRapido())
                        .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(PlaceAdPromoActivity.this.getApplicationContext()))
                        .post(body)
                        .build();
                Response response;

                try {
                    response = okHttpClient.newCall(request).execute();

                    responseText = response.body().string();
                    if(!responseText.equals("")) {
                        responseText = AppHelper.getInstance().decryptString(responseText);
                    }

                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                DebugLog.log("FUELLLLLPROMO","resp cancel: " + responseText);

                // On failure the code panel comes back and the stage stays 4, so the user can try
                // cancelling again.
                if (responseText == null || responseText.equals("")) {
                    llCode.setVisibility(View.VISIBLE);
                    pbLoadingSaldo.setVisibility(View.GONE);
                    Toast.makeText(PlaceAdPromoActivity.this, "Falha ao cancelar o código. Tente novamente.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Generation is unblocked before the answer's value is read. Only answer "2"
                // blocks it again.
                generationBlocked=false;

                if (responseText != null && !responseText.equals(""))
                {
                    AppHelper.getInstance().logAnalyticsEvent("promo_fuel_code_cancelled",PlaceAdPromoActivity.this);

                    // "1" means the code was cancelled. The screen resets to the initial panel at
                    // stage 0 with a zero amount. The code panel stays hidden from onPreExecute.
                    if(responseText.equals("1")) {

                        pbLoadingSaldo.setVisibility(View.GONE);
                        stage = 0;
                        setAmount(0.0);
                        ivClear.setVisibility(View.GONE);
                        tvGenerateCode.setBackgroundColor(getColor(R.color.generate_code_off));
                        tvGenerateCode.setEnabled(false);

                        llCreditInfo.setVisibility(View.VISIBLE);

                        pbRemaining.setVisibility(View.VISIBLE);
                        tvRemaining.setVisibility(View.VISIBLE);
                        flAbastecer.setVisibility(View.VISIBLE);
                    }
                    else if(responseText.equals("0")) {

                        Toast.makeText(PlaceAdPromoActivity.this, "Aguarde o frentista confirmar o abastecimento", Toast.LENGTH_LONG).show();


                        llCode.setVisibility(View.VISIBLE);
                        llCreditInfo.setVisibility(View.GONE);
                        pbLoadingSaldo.setVisibility(View.GONE);
                    }
                    else if (responseText.equals("2"))
                    {
                        llCode.setVisibility(View.VISIBLE);
                        llCreditInfo.setVisibility(View.GONE);
                        pbLoadingSaldo.setVisibility(View.GONE);

                        flAbastecer.setVisibility(View.VISIBLE);
                        flAbastecer.setAlpha(0.33f);
                        generationBlocked = true;
                    }
                }
                // For any other non-empty answer, none of the branches match: the spinner stays
                // visible, the code panel stays hidden and generation stays unblocked.
                super.onPostExecute(voids);
            }
        }.execute();
    }


    private void onChronometerTick(long expire, Chronometer chronometer) {
        // The expire value comes from the lambda that registered this listener, so a later code's
        // countdown uses its own deadline.
        if (SystemClock.elapsedRealtime() >= expire) {
            chExpireTime.stop();
            codeTimeExpired();
        }
    }

    private void codeTimeExpired() {
        // Resets the screen locally to the initial panel, just like a cancel answer of "1". No
        // server call is made.
        DebugLog.log("FUELLLLLPROMO","codeTimeExpired");

        // Unblocked so the next refuel tap opens the fuel list without waiting for a new balance
        // load.
        generationBlocked = false;

        llCode.setVisibility(View.GONE);
        llGeneratingCode.setVisibility(View.GONE);
        llInputValue.setVisibility(View.GONE);
        llInputFuel.setVisibility(View.GONE);

        pbLoadingSaldo.setVisibility(View.GONE);
        stage = 0;
        // Called with 0.0, so the lines after it switch the clear icon and the generate button off
        // again.
        setAmount(0.0);
        ivClear.setVisibility(View.GONE);
        tvGenerateCode.setBackgroundColor(getColor(R.color.generate_code_off));
        tvGenerateCode.setEnabled(false);

        llCreditInfo.setVisibility(View.VISIBLE);
        pbRemaining.setVisibility(View.VISIBLE);
        tvRemaining.setVisibility(View.VISIBLE);
        flAbastecer.setVisibility(View.VISIBLE);
    }

    private void dismissDialog(DialogInterface dialogInterface, int which) {
        // Shared by the pending-code and deny-message dialogs. It dismisses only when the activity
        // is not finishing.
        if(!isFinishing())
            dialogInterface.dismiss();
    }

    private void loadBalance() {
        // Called only from onCreate. Its reply sets the prices, an optional deny message, whether
        // generation is allowed, any pending code, and the remaining-credit display.
        new AsyncTask<Void, Void, Void>() {
            String responseText = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String URL_address = "";

                URL_address += new String(Base64.decode(MainActivity.sBaseRequest(), Base64.URL_SAFE));
                URL_address += new String(Base64.decode(MainActivity.sGetBalance(), Base64.URL_SAFE));


                String UserProfileFiscalOrEmail = "";

                if(MasterApplication.prefs == null)
                    MasterApplication.prefs = PlaceAdPromoActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

                // Read before the payload is built. An empty email is sent as-is, because this
                // request has no profile check.
                UserProfileFiscalOrEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");

                JSONObject jsonObj = null;
                try
                {
                    jsonObj = new JSONObject();
                    jsonObj.put("device_id", AppHelper.getInstance().getAndroidId(PlaceAdPromoActivity.this));
                    jsonObj.put("email",UserProfileFiscalOrEmail);
                    jsonObj.put("fb_token",MasterApplication.prefs.getString("FIREBASE_REBU_USER_TOKEN",""));

                    jsonObj.put("lat",MasterApplication.latitude);
                    jsonObj.put("lon",MasterApplication.longitude);

                    // The station id ties the balance and allow flag to this place.
                    jsonObj.put("id",placeId);

                    jsonObj.put("premium", MasterApplication.isPremium || MasterApplication.isSubscriberPlus || MasterApplication.isSubscriber);
                } catch (JSONException e){e.printStackTrace();}

                // the payload carries the push token, so it is not written to the log
                DebugLog.log("FUELLLLLPROMO", "data send");

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))


                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(12, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

                final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jsonObj.toString()), JSON);

                // When a proxy is detected, the task returns before sending, so the balance never
                // arrives and generationBlocked stays true.
                if(AppHelper.getInstance().isProxyEnabled(PlaceAdPromoActivity.this.getApplicationContext())) {
                    return null;
                }

                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .url(URL_address)
                        .addHeader("Authorization","Token " + MainActivity.sLavaRapido())
                        .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(PlaceAdPromoActivity.this.getApplicationContext()))
                        .post(body)
                        .build();
                Response response;

                try {
                    response = okHttpClient.newCall(request).execute();

                    responseText = response.body().string();
                    if(!responseText.equals("")) {
                        responseText = AppHelper.getInstance().decryptString(responseText);
                    }

                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            protected void onPostExecute(Void voids) {

                // The spinner is hidden and the credit area shown even on failure.
                pbLoadingSaldo.setVisibility(View.GONE);
                llCreditInfo.setVisibility(View.VISIBLE);

                // An empty reply (network error, timeout or proxy) leaves generationBlocked true,
                // so refuel taps only show the wait toast.
                if (responseText != null && !responseText.equals("")) {

                    DebugLog.log("FUELLLLLPROMOOOO", "resp Saldo: " + responseText);
                    try {
                        JSONObject respJSON = new JSONObject(responseText);

                        try
                        {
                            ethanolPrice = respJSON.getDouble("valor_etanol");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            gasolinePrice = respJSON.getDouble("valor_gasolina");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            additiveGasolinePrice = respJSON.getDouble("valor_gasolina_aditivada");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // ERRO: MESSAGE
                        try {
                            // A missing "deny_msg" throws and is caught below. A non-empty one
                            // disables the refuel button so taps no longer reach onRefuelClick,
                            // and shows the message in a dialog that can't be cancelled.
                            if (respJSON.getString("deny_msg") != null)
                            {
                                String Deny_msg = respJSON.getString("deny_msg");
                                if(!Deny_msg.equals(""))
                                {
                                    flAbastecer.setClickable(false);
                                    flAbastecer.setEnabled(false);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaceAdPromoActivity.this)
                                            .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), (dialogInterface, which) -> dismissDialog(dialogInterface,which))
                                            .setCancelable(false)
                                            .setIcon(R.drawable.ic_warning_black_24dp)
                                            .setMessage(MainActivity.styleText(MainActivity.titleStyle, Deny_msg));

                                    Dialog dialog = builder.create();
                                    if(!isFinishing())
                                        dialog.show();
                                }
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        //CREDITOS ou BLOQUEADO
                        try {
                            // allow=false dims the button, blocks generation and returns before
                            // the remaining-credit section. A missing "allow" throws into the
                            // catch below, which also returns with generation still blocked.
                            if(!respJSON.getBoolean("allow"))
                            {
                                flAbastecer.setAlpha(0.33f);
                                flAbastecer.setVisibility(View.VISIBLE);

                                generationBlocked = true;
                                return;
                            }

                            // Cleared only after allow=true has been read, so an earlier exception
                            // keeps it blocked.
                            generationBlocked = false;
                            boolean hasPendingCode = false;
                            if(respJSON.has("has_pending_code")) {
                                hasPendingCode = respJSON.getBoolean("has_pending_code");
                            }

                            // A code created earlier and still open is shown right away and the
                            // refuel button is hidden. The stage is not changed and stays 0, so
                            // back closes the screen just as it does at stage 4.
                            if(hasPendingCode) {
                                flAbastecer.setAlpha(1.0f);
                                flAbastecer.setVisibility(View.GONE);
                                llInputValue.setVisibility(View.GONE);

                                llCode.setVisibility(View.VISIBLE);
                                llCreditInfo.setVisibility(View.GONE);

                                // Same "code" handling as in requestPromoCode: a missing key jumps
                                // to the catch, which returns and skips the remaining-credit
                                // section.
                                promoCode = respJSON.getString("code");

                                try {
                                    // "123456" becomes "123 456". A code with fewer than six
                                    // characters throws here and is shown unchanged.
                                    promoCode = promoCode.substring(0, 3) + " " + promoCode.substring(3, 6);
                                }catch(Exception e)
                                {

                                }

                                tvCode.setText(promoCode);

                                try {
                                    tvCombusTypeFinal.setText(respJSON.getString("fuel_type"));
                                } catch (JSONException e) {
                                    tvCombusTypeFinal.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }

                                //LITROS ABAST
                                try
                                {
                                    tvLitros.setText(String.format(Locale.getDefault(),"%.1f",respJSON.getDouble("liters")) + " litros");
                                }catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                //PRECO ORIG
                                try
                                {
                                    tvOriginalPrice.setText("R$ " + String.format(Locale.getDefault(),"%.2f",respJSON.getDouble("value")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //PREço agora
                                try
                                {
                                    tvWillPay.setText("R$ " + String.format(Locale.getDefault(),"%.2f",respJSON.getDouble("value_discount")));
                                }catch(JSONException e1)
                                {
                                    e1.printStackTrace();
                                }
                                //Economia
                                try {
                                    tvSaving.setText("R$ " + String.format(Locale.getDefault(),"%.2f",respJSON.getDouble("discount")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Seconds are turned into an elapsedRealtime deadline.
                                    // Example: a remaining 300 s gives a countdown of 5:00 ending
                                    // in codeTimeExpired.
                                    long millis = respJSON.getLong("time_to_expire") * 1000;
                                    long expire = SystemClock.elapsedRealtime() + millis;
                                    DebugLog.log("EXXXPIRRE", "base:" + expire);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        chExpireTime.setFormat("Expira em %s (caso expire ou seja cancelado, não será considerado)");
                                        chExpireTime.setBase(expire);
                                        chExpireTime.setCountDown(true);
                                        chExpireTime.start();
                                        chExpireTime.setOnChronometerTickListener(chronometer -> onChronometerTick(expire, chronometer));
                                    }
                                    else
                                    {
                                        chExpireTime.setText("O código expira após 10 minutos, caso expire ou seja cancelado, seu abastecimento não será afetado.");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    chExpireTime.setText("O código expira após 10 minutos, caso expire ou seja cancelado, seu abastecimento não será afetado.");
                                }
                            }
                            else {
                                // With no pending code the button is shown at full opacity, which
                                // reverses any dimming from hide_create_voucher_button.
                                flAbastecer.setAlpha(1.0f);
                                flAbastecer.setVisibility(View.VISIBLE);
                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                            return;
                        }

                        //SALDO
                        boolean show_remaining = false;

                        // A missing or false "show_remaining" hides the progress bar with
                        // INVISIBLE, so it keeps its space, and leaves tvRemaining as it is.
                        try {
                           show_remaining = respJSON.getBoolean("show_remaining");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(show_remaining) {

                            int remaining_int = 0;

                            try {
                               remaining_int =  respJSON.getInt("remaining_int");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String remaining_msg = "";

                            try {
                                remaining_msg = respJSON.getString("remaining_msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Values up to 100 animate the bar to ten times the value. Example: 7
                            // animates to 70 over 950 ms. Larger values leave the bar as it was.
                            if (remaining_int <= 100) {
                                pbRemaining.setVisibility(View.VISIBLE);
                                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(pbRemaining, "progress", remaining_int * 10);
                                progressAnimator.setDuration(950);
                                progressAnimator.setInterpolator(new DecelerateInterpolator());
                                progressAnimator.start();
                            }

                            // An empty message hides the text while keeping its space. Otherwise
                            // the text fades in over 500 ms.
                            if (!remaining_msg.equals("")) {
                                tvRemaining.setText(remaining_msg);
                                tvRemaining.setVisibility(View.VISIBLE);
                                tvRemaining.setAlpha(0.0f);
                                tvRemaining.animate().setDuration(500).alpha(1.0f).start();
                            } else {
                                tvRemaining.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            pbRemaining.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                super.onPostExecute(voids);
            }
        }.execute();
    }

    private void customAction(View view)
    {
        // Tapping the hint closes it right away instead of waiting for the 4000 ms auto-dismiss.
        videoHintBalloon.dismiss();
    }

    /**
     * Reads today's "<day>_open" and "<day>_close" strings, such as "mon_open", in HH:mm:ss form.
     * Returns 2 for open, 1 for the last 40 minutes before closing, 0 outside the hours, and -1
     * when a key is missing or a time fails to parse.
     */
    public int getOpenStatus(JSONObject json)
    {
        try
        {
            Calendar newCalendar = Calendar.getInstance();
            // Both calendars hold the current moment. newCalendar supplies the weekday and
            // calendar supplies the time of day.
            Calendar calendar = Calendar.getInstance();
            java.util.Date currentTime = calendar.getTime();

            int iDayOfWeek = newCalendar.get(Calendar.DAY_OF_WEEK);

            String sDayOfWeek = "";

            // Calendar.DAY_OF_WEEK always returns one of the seven constants, so sDayOfWeek always
            // gets a prefix.
            switch (iDayOfWeek) {

                case Calendar.MONDAY:
                    sDayOfWeek = "mon_";
                    break;
                case Calendar.TUESDAY:
                    sDayOfWeek = "tue_";
                    break;
                case Calendar.WEDNESDAY:
                    sDayOfWeek = "wed_";
                    break;
                case Calendar.THURSDAY:
                    sDayOfWeek = "thu_";
                    break;
                case Calendar.FRIDAY:
                    sDayOfWeek = "fri_";
                    break;
                case Calendar.SATURDAY:
                    sDayOfWeek = "sat_";
                    break;
                case Calendar.SUNDAY:
                    sDayOfWeek = "sun_";
                    break;
            }

            DebugLog.log("FUELLLLLPROMOT","iDayOfWeek: " + sDayOfWeek);

            String openHour1 = json.getString(sDayOfWeek + "open");
            String closedHour1 = json.getString(sDayOfWeek + "close");

            DebugLog.log("FUELLLLLPROMOT","openHour1: " + openHour1);
            DebugLog.log("FUELLLLLPROMOT","closedHour1: " + closedHour1);

            // All three times go through the same "HH:mm:ss" pattern with no date, so they parse
            // to the same base day and their millisecond values compare directly.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");


            java.util.Date date1 = format.parse(openHour1);
            java.util.Date date2 = format2.parse(closedHour1);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            final String strDate = sdf.format(calendar.getTime());
            DebugLog.log("FUELLLLLPROMOT","nowTime: " + strDate);

            // Formatting and then parsing the current time drops the date part, leaving only the
            // time of day on that same base day.
            java.util.Date now = sdf.parse(strDate);
            long open1 = date1.getTime();
            // 40 minutes is 2,400,000 ms. Example: with open "06:00:00" and close "22:00:00",
            // 21:30 returns 1, 21:00 returns 2, and 23:00 returns 0.
            long near1 = (date2.getTime() - (40* 60 * 1000));
            long close1 = date2.getTime();

            DebugLog.log("FUELLLLLPROMOT","open1: " + open1);
            DebugLog.log("FUELLLLLPROMOT","near1: " + near1);
            DebugLog.log("FUELLLLLPROMOT","close1: " + close1);

            long n = now.getTime();

            DebugLog.log("FUELLLLLPROMOT","now: " + n);

            // Both bounds are strict, so the exact opening or closing second counts as closed (0).
            if (n > open1 && n < close1) {
                DebugLog.log("FUELLLLLPROMOT","1");
                if (n > near1) {
                    DebugLog.log("FUELLLLLPROMOT","2");
                    // ABERTO MAS PROXIMO DO FECHAMENTO
                    return 1;
                }
                else
                {
                    DebugLog.log("FUELLLLLPROMOT","3");
                    // ABERTO
                    return 2;
                }
            }
            else
            {
                DebugLog.log("FUELLLLLPROMOT","4 FECHADO");
                //FECHADO
                return 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
}
