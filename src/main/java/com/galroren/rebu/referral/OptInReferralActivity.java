/*
 * A screen that collects a payout key of one of five types, checks it as the user types, and sends
 * it with device and usage data to a server that returns a referral link. onCreate binds the views
 * and click handlers. Each type handler sets pixType, calls configureInput to swap in a matching
 * text watcher, and slides the insert panel over the type list. The watcher keeps inputValid and
 * the button's opacity in step with the text, and onOptInClicked submits only while inputValid is
 * true. createReferral reads flags and a stored code, then an AsyncTask posts an encrypted body
 * and, on a matching reply, stores and shows the link; onBackPressed returns that reply to the
 * caller as the activity result.
 */
package com.galroren.rebu.referral;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.data2.AppHelper;

import app.log.DebugLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

/**
 * Holds the view references and the flow state that the click handlers, the text watchers and the
 * task callbacks read and write on the main thread.
 */
public class OptInReferralActivity extends AppCompatActivity {

    LinearLayout randomOption;
    LinearLayout cnpjOption;
    LinearLayout emailOption;
    LinearLayout phoneOption;
    LinearLayout creatingLayout;
    LinearLayout cpfOption;
    LinearLayout doneLayout;
    LottieAnimationView creatingAnimation;

    TextView typeLabel;

    CardView optInButton;
    CardView linkShareCard;

    EditText keyInput;

    ImageView backButton;

    /**
     * Set only in onPostExecute from the parsed reply; onBackPressed and the panel text's click
     * handler send it back as the activity result.
     */
    JSONObject response;

    LinearLayout typesLayout;
    LinearLayout insertLayout;

    /**
     * Replaced by each type handler before a submit and sent to the server as the type field of
     * the request.
     */
    String pixType = StringDecoder.decode(-154272479653454L);

    /**
     * Written only by the active text watcher and by the rejected-key branch of onPostExecute;
     * onOptInClicked reads it to decide whether to submit.
     */
    boolean inputValid = false;
    /**
     * Rebuilt from a prefix plus the returned url after a successful reply; shareLink appends
     * whatever value it holds at the time of the tap.
     */
    String referralLink = StringDecoder.decode(-154276774620750L);
    boolean linkCreated = false;
    /**
     * True from the moment a type is picked until back slides to the type list; onBackPressed uses
     * it to choose between sliding back and leaving.
     */
    boolean insertShown = false;
    /**
     * The one watcher currently attached to keyInput, kept so configureInput can detach it before
     * attaching the next.
     */
    TextWatcher keyWatcher;

    /**
     * Hides the soft keyboard using keyInput's window token; any exception is printed and
     * swallowed so the caller's remaining steps still run.
     */
    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(StringDecoder.decode(-155840142716494L));
        try {
            mgr.hideSoftInputFromWindow(keyInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only binds views and listeners; which panel shows first is decided by the layout, not by
     * code here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_in_referral);

        linkShareCard = findViewById(R.id.cvLinkShare);
        linkShareCard.setOnClickListener(this::shareLink);

        backButton = findViewById(R.id.ivPixBack);
        typeLabel = findViewById(R.id.tvPixType);

        creatingAnimation = findViewById(R.id.laCreating);
        cpfOption = findViewById(R.id.llPixCPF);
        phoneOption = findViewById(R.id.llPixCelular);
        emailOption = findViewById(R.id.llPixEmail);
        cnpjOption = findViewById(R.id.llPixCNPJ);
        randomOption = findViewById(R.id.llPixRandom);
        creatingLayout = findViewById(R.id.llCreating);
        typesLayout = findViewById(R.id.llPixTypes);
        insertLayout = findViewById(R.id.llInsertPix);
        doneLayout = findViewById(R.id.llDone);

        optInButton = findViewById(R.id.cvOptIn);


        optInButton.setOnClickListener(this::onOptInClicked);
        keyInput = findViewById(R.id.etPix);


        backButton.setOnClickListener(this::onBackClicked);
        cpfOption.setOnClickListener(this::onCpfSelected);
        phoneOption.setOnClickListener(this::onPhoneSelected);
        emailOption.setOnClickListener(this::onEmailSelected);
        cnpjOption.setOnClickListener(this::onCnpjSelected);
        randomOption.setOnClickListener(this::onRandomSelected);
    }

    /**
     * Takes the message text from remote config, joins it with referralLink, and opens a system
     * chooser for a plain send intent.
     */
    private void shareLink(View view) {
        String shareMsg = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(-157407805779534L));

        Intent sendIntent = new Intent(StringDecoder.decode(-157519474929230L));
        sendIntent.setType(StringDecoder.decode(-157635439046222L));
        String sendBody = shareMsg + StringDecoder.decode(-157682683686478L) + referralLink;
        sendIntent.putExtra(StringDecoder.decode(-157691273621070L), sendBody);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
    }

    /**
     * The keyboard is hidden on every tap, but a request starts only when the current watcher last
     * judged the text valid; otherwise the tap has no further effect.
     */
    private void onOptInClicked(View view) {
        hideKeyboard();
        if(inputValid){
            createReferral(keyInput.getText().toString(),pixType);
        }
    }

    /**
     * While the insert panel is visible this slides back like onBackPressed; otherwise it finishes
     * without setting a result, even after a link was created.
     */
    private void onBackClicked(View view) {
        if(insertLayout.getVisibility() == View.VISIBLE){
            insertShown = false;
            showTypesPanel();
            hideKeyboard();
        }else{
            finish();
        }
    }

    /**
     * All five type handlers follow this order: set the value sent to the server, configure the
     * field for the matching type constant, then slide the insert panel in.
     */
    private void onCpfSelected(View view) {
        pixType = StringDecoder.decode(-157373446041166L);
        configureInput(StringDecoder.decode(-157390625910350L));
        showInsertPanel();
    }

    private void onPhoneSelected(View view) {
        pixType = StringDecoder.decode(-157304726564430L);
        configureInput(StringDecoder.decode(-157339086302798L));
        showInsertPanel();
    }

    private void onEmailSelected(View view) {
        pixType = StringDecoder.decode(-157253186956878L);
        configureInput(StringDecoder.decode(-157278956760654L));
        showInsertPanel();
    }

    private void onCnpjSelected(View view) {
        pixType = StringDecoder.decode(-157210237283918L);
        configureInput(StringDecoder.decode(-157231712120398L));
        showInsertPanel();
    }

    private void onRandomSelected(View view) {
        pixType = StringDecoder.decode(-157150107741774L);
        configureInput(StringDecoder.decode(-157180172512846L));
        showInsertPanel();
    }

    /**
     * Places the insert panel one type-list width to the right, then animates both panels left
     * over 350 ms so the insert panel lands at 0 and the type list moves off-screen. If the type
     * list has not been measured its width is 0 and the panels change with no visible slide.
     */
    private void showInsertPanel(){
        insertShown = true;
        insertLayout.setVisibility(View.VISIBLE);
        insertLayout.setTranslationX(typesLayout.getWidth());
        typesLayout.animate().withLayer().setDuration(350).translationX(-typesLayout.getWidth()).start();
        insertLayout.animate().withLayer().setDuration(350).translationX(0).start();
    }

    /**
     * Reverse of showInsertPanel: the type list comes in from the left while the insert panel
     * moves right by the same width.
     */
    private void showTypesPanel(){
        typesLayout.setVisibility(View.VISIBLE);
        typesLayout.setTranslationX(-typesLayout.getWidth());
        typesLayout.animate().withLayer().setDuration(350).translationX(0).start();
        // The insert panel is set GONE only in the end action, so it stays drawn while it slides
        // out.
        insertLayout.animate().withLayer().setDuration(350).translationX(typesLayout.getWidth()).withEndAction(this::hideInsertPanel).start();
    }

    private void hideInsertPanel(){
        insertLayout.setVisibility(View.GONE);
    }

    // Sets up the key field's filter, labels and validation for the chosen key type
    private void configureInput(String type){
        // Detaching the old watcher first keeps validators from earlier choices from firing. Each
        // branch resets the text before attaching its new watcher, so the reset does not run the
        // new validator, and inputValid and the button alpha keep their earlier values until the
        // next edit.
        if (keyWatcher != null) keyInput.removeTextChangedListener(keyWatcher);
        // The type is compared against five constants in turn; a type that matches none leaves the
        // field with no watcher because the old one was already removed.
        if (type.equals(StringDecoder.decode(-154281069588046L))) {
                keyInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-154409918606926L)));
                keyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                typeLabel.setText(StringDecoder.decode(-154457163247182L));
                keyInput.setText(StringDecoder.decode(-154543062593102L));
                keyInput.setHint(StringDecoder.decode(-154547357560398L));
                keyInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Validity is judged on the whole text after each change: valid makes the
                        // button fully opaque and sets the flag, otherwise the button is dimmed to
                        // 0.3 alpha and the flag cleared.
                        if(AppHelper.getInstance().isValidCpf(editable.toString())){
                            optInButton.setAlpha(1.0f);
                            inputValid = true;
                        }else{
                            inputValid = false;
                            optInButton.setAlpha(.3f);
                        }
                    }
                });
        } else if (type.equals(StringDecoder.decode(-154298249457230L))) {
                keyInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-154611782069838L)));
                keyInput.setInputType(InputType.TYPE_CLASS_PHONE);
                keyInput.setText(StringDecoder.decode(-154659026710094L));
                typeLabel.setText(StringDecoder.decode(-154663321677390L));
                keyInput.setHint(StringDecoder.decode(-154766400892494L));
                keyInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Same opacity and flag rule as the first branch, using the helper's
                        // pattern check on the full text.
                        if(AppHelper.getInstance().isMatchingPattern(editable.toString())){
                            optInButton.setAlpha(1.0f);
                            inputValid = true;
                        }else{
                            inputValid = false;
                            optInButton.setAlpha(.3f);
                        }
                    }
                });
        } else if (type.equals(StringDecoder.decode(-154332609195598L))) {
                keyInput.setText(StringDecoder.decode(-154835120369230L));
                typeLabel.setText(StringDecoder.decode(-154839415336526L));
                keyInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-154938199584334L)));
                keyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                keyInput.setHint(StringDecoder.decode(-155114293243470L));
                keyInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // This branch validates in onTextChanged from the sequence passed in
                        // instead of afterTextChanged; it still runs once per edit with the same
                        // effect on the flag and button.
                        if(AppHelper.getInstance().isMatchingFormat(charSequence.toString())){
                            optInButton.setAlpha(1.0f);
                            inputValid = true;
                        }else{
                            optInButton.setAlpha(.3f);
                            inputValid = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
        } else if (type.equals(StringDecoder.decode(-154358378999374L))) {
                keyInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-155191602654798L)));
                // setRawInputType changes the keyboard class without touching other state of the
                // field, unlike setInputType used in the other branches.
                keyInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                typeLabel.setText(StringDecoder.decode(-155238847295054L));
                keyInput.setText(StringDecoder.decode(-155329041608270L));
                keyInput.setHint(StringDecoder.decode(-155333336575566L));
                keyInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if(AppHelper.getInstance().isValidCnpj(editable.toString())){
                            optInButton.setAlpha(1.0f);
                            inputValid = true;
                        }else{
                            inputValid = false;
                            optInButton.setAlpha(.3f);
                        }
                    }
                });
        } else if (type.equals(StringDecoder.decode(-154379853835854L))) {
                keyInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-155419235921486L)));
                keyInput.setInputType(InputType.TYPE_CLASS_TEXT);
                typeLabel.setText(StringDecoder.decode(-155586739646030L));
                keyInput.setText(StringDecoder.decode(-155698408795726L));
                keyInput.setHint(StringDecoder.decode(-155702703763022L));
                keyInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String pixToTest = editable.toString();
                        // All three conditions must hold: the text contains a marker string, is
                        // longer than 25 characters, and matches the helper's pattern. A
                        // 25-character text fails even if the other two checks pass; a
                        // 26-character one can pass.
                        if (pixToTest.contains(StringDecoder.decode(-164490206850638L)) && pixToTest.length() > 25 && AppHelper.getInstance().isMatchingPatternRnd(pixToTest)) {
                            optInButton.setAlpha(1.0f);
                            inputValid = true;
                        } else {
                            inputValid = false;
                            optInButton.setAlpha(0.3f);
                        }
                    }
                });
        }
    }

    /**
     * Logs an analytics event, puts the full server reply as JSON text into a RESULT_OK intent and
     * finishes. It is attached only after a successful reply, so response is set when it runs.
     */
    private void onReferralCardClicked(View view) {
        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-185784654704206L), this);
        Intent intent = new Intent(StringDecoder.decode(-185896323853902L));
        intent.setAction(StringDecoder.decode(-185969338297934L));
        intent.putExtra(StringDecoder.decode(-186042352741966L), response.toString());
        // Limits the result intent to this app's own package.
        intent.setPackage(getPackageName());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Works out the active flag and the stored code on the main thread, then runs the request in
     * an AsyncTask whose callbacks drive the screen.
     */
    private void createReferral(final String key, final String type){
        final boolean active;
        boolean hasToken = false;
        // If either application flag is set, the preferences are not read and active is true from
        // the flags. Otherwise either of two stored booleans being true gives hasToken; for
        // example both flags false and the first boolean true yields active true.
        if(!MasterApplication.flagD1 && !MasterApplication.flagF1){
            // Lazily creates the shared preferences the application class holds, since the next
            // line dereferences it.
            if(MasterApplication.prefs == null){
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-155895977291342L), MODE_PRIVATE);
            }
            if(MasterApplication.prefs.getBoolean(MasterApplication.tokenB,false) || MasterApplication.prefs.getBoolean(MasterApplication.tagA, false)){
                hasToken = true;
            }
        }
        active = MasterApplication.flagD1 || MasterApplication.flagF1 || hasToken;
        final String code;
        final SharedPreferences sharedPreferences;
        String code1 = StringDecoder.decode(-155990466571854L);
        sharedPreferences = getSharedPreferences(StringDecoder.decode(-155994761539150L), MODE_PRIVATE);
        // If the local preferences lack the code, it is copied from the shared preferences when
        // present and stored locally so later calls read it here; if neither has it, the default
        // code1 is used and not stored.
        if(!sharedPreferences.contains(StringDecoder.decode(-156042006179406L))){
            if(MasterApplication.prefs == null){
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-156209509903950L), MODE_PRIVATE);
            }
            if(MasterApplication.prefs.contains(StringDecoder.decode(-156303999184462L))){
                code = MasterApplication.prefs.getString(StringDecoder.decode(-156471502909006L),StringDecoder.decode(-156639006633550L));
                sharedPreferences.edit().putString(StringDecoder.decode(-156643301600846L),code).apply();
            }else{
                code = code1;
            }
        }else{
            code = sharedPreferences.getString(StringDecoder.decode(-156810805325390L), StringDecoder.decode(-156978309049934L));
        }

        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker;
        // the anonymous task holds the activity through its outer reference.
        new AsyncTask<Void, Void, Void>() {

            // Starts at a default value and is replaced only by a reply body; onPostExecute
            // chooses its branch from this string.
            String result = StringDecoder.decode(-183495437135438L);
            @Override
            protected void onPreExecute(){
                // A session token is loaded when the shared status is missing or equal to a
                // marker; the status is sent later as a request header.
                if(MasterApplication.statusA == null || MasterApplication.statusA.equals(StringDecoder.decode(-183499732102734L))){
                    AppHelper.getInstance().loadSessionToken(OptInReferralActivity.this);
                }
                // Replaces the insert panel with the progress layout, plays frames 0 to 19, and
                // hides the on-screen back button; it is not shown again by the reply branches.
                creatingLayout.setVisibility(View.VISIBLE);
                insertLayout.setVisibility(View.GONE);
                creatingAnimation.setMinAndMaxFrame( 0, 19);
                creatingAnimation.setVisibility(View.VISIBLE);
                creatingAnimation.playAnimation();
                backButton.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                OkHttpClient client;
                RequestBody body;
                MediaType mediaType;
                Request request;
                // The object is created before any put, so data is non-null after this block even
                // if a put throws; it is then sent with the fields added before the failure.
                JSONObject data = null;
                try {

                    data = new JSONObject();
                    // Eight fields go into the body: device id, referral code, active flag, speed
                    // and distance from the application class, the key, its type and one stored
                    // preference string.
                    data.put(StringDecoder.decode(-183504027070030L), AppHelper.getInstance().getAndroidId(OptInReferralActivity.this));
                    data.put(StringDecoder.decode(-183546976742990L),code);
                    data.put(StringDecoder.decode(-183572746546766L),active);
                    data.put(StringDecoder.decode(-183607106285134L),MasterApplication.maxSpeed);
                    data.put(StringDecoder.decode(-183624286154318L),MasterApplication.totalDistance);
                    data.put(StringDecoder.decode(-183641466023502L),key);
                    data.put(StringDecoder.decode(-183675825761870L),type);
                    data.put(StringDecoder.decode(-183714480467534L), MasterApplication.prefs.getString(StringDecoder.decode(-183778904976974L),StringDecoder.decode(-183886279159374L)));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                DebugLog.log(StringDecoder.decode(-183890574126670L), StringDecoder.decode(-183929228832334L) + data.toString());
                // Connect timeout is 10 seconds and read timeout 40 seconds.
                client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).build();
                mediaType = MediaType.parse(StringDecoder.decode(-183985063407182L));
                // The body is a fixed prefix followed by the helper's encrypted form of the JSON
                // text.
                String dateToEncrypt = StringDecoder.decode(-184131092295246L)+AppHelper.getInstance().encryptPayload(data.toString());
                // When the helper reports a proxy, no request is built and the task returns at
                // once, so result keeps its default and onPostExecute runs with that.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                    return null;
                }else{
                    // The endpoint comes from a value supplied by MainActivity, decoded with flag
                    // 8, which is Base64.URL_SAFE, then read as UTF-8.
                    String url = new String(Base64.decode(MainActivity.sCheckPixCreateCode(),8), StandardCharsets.UTF_8);
                    body = RequestBody.create(dateToEncrypt, mediaType);
                    // Headers carry the app version code, the shared status, a fixed header pair,
                    // a prefixed value from MainActivity and an encrypted token built by the
                    // helper.
                    request = new Request.Builder().addHeader(StringDecoder.decode(-184156862099022L), AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName())).addHeader(StringDecoder.decode(-184208401706574L),MasterApplication.statusA).url(url).method(StringDecoder.decode(-184242761444942L), body)
                            .addHeader(StringDecoder.decode(-184264236281422L), StringDecoder.decode(-184320070856270L))
                            .addHeader(StringDecoder.decode(-184466099744334L), StringDecoder.decode(-184526229286478L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-184556294057550L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext())).build();

                }

                try {
                    // execute blocks the worker until the reply arrives; an IOException is printed
                    // and leaves result at its previous value.
                    result = client.newCall(request).execute().body().string();
                    if(result != null){
                        // Only a non-null body is passed to the helper to decrypt.
                        result = AppHelper.getInstance().decryptString(result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DebugLog.log(StringDecoder.decode(-184573473926734L), StringDecoder.decode(-184612128632398L) + result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-184667963207246L), StringDecoder.decode(-184706617912910L) + result);
                // Three outcomes are picked by substring: a success marker, a second marker for a
                // rejected key, and anything else, which falls to the toast.
                if(result != null && result.contains(StringDecoder.decode(-184762452487758L))){
                    FirebaseMessaging mFcm = FirebaseMessaging.getInstance();
                    // On success the device is subscribed to a messaging topic through the helper.
                    AppHelper.getInstance().updateTopicSubscription(mFcm,true,StringDecoder.decode(-184813992095310L), OptInReferralActivity.this);
                    try {
                        // response is assigned before the field reads, so if a field is missing
                        // the JSONException leaves response set but linkCreated false.
                        response = new JSONObject(result);
                        if(response != null){
                            // The returned value is unused; the call only makes a missing field
                            // abort the rest of the block.
                            response.getString(StringDecoder.decode(-184852646800974L));
                            String url = response.getString(StringDecoder.decode(-184874121637454L));
                            if(MasterApplication.prefs == null){
                                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-184895596473934L),MODE_PRIVATE);
                            }
                            // Stores a success flag and the returned url in the shared preferences
                            // in one edit.
                            MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-184990085754446L),true).putString(StringDecoder.decode(-185075985100366L),url).apply();
                            linkCreated = true;
                            referralLink = StringDecoder.decode(-185161884446286L)+url;
                            TextView referralText = findViewById(R.id.tvLink);
                            referralText.setText(referralLink);
                            TextView myReferralText = findViewById(R.id.tvPainel);
                            // The panel text becomes clickable only here, after the link has been
                            // shown.
                            myReferralText.setOnClickListener(view -> onReferralCardClicked(view));
                            backButton.setVisibility(View.GONE);
                            // Extends the running animation's range to frame 36; the completion
                            // steps live in onAnimationRepeat, so they run only when the animation
                            // repeats.
                            creatingAnimation.setMinAndMaxFrame( 0, 36);
                            creatingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                    // Pauses once the frame reaches 35 or more; each repeat posts
                                    // showDone after 800 ms whether or not it paused.
                                    if(creatingAnimation.getFrame() >=(36 -1) ){
                                        creatingAnimation.pauseAnimation();
                                    }
                                    new Handler().postDelayed(this::showDone,800);
                                }

                                // Cross-fades over 350 ms: the done layout goes from alpha 0 to 1
                                // while the progress layout fades to 0 and is then set GONE.
                                private void showDone(){
                                    doneLayout.setAlpha(0);
                                    doneLayout.setVisibility(View.VISIBLE);
                                    creatingLayout.animate().alpha(0).setDuration(350).withEndAction(this::hideCreating).start();
                                    doneLayout.animate().alpha(1).setDuration(350).start();
                                }

                                private void hideCreating(){
                                    creatingLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (result != null && result.contains(StringDecoder.decode(-185239193857614L))){
                    // For a rejected key the field is cleared, the flag reset and the insert panel
                    // shown again without animation, followed by a dialog explaining the
                    // rejection.
                    keyInput.setText(StringDecoder.decode(-185290733465166L));
                    inputValid = false;
                    creatingLayout.setVisibility(View.GONE);
                    insertLayout.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(OptInReferralActivity.this)
                            .setTitle(MainActivity.styleText(MainActivity.titleStyle, StringDecoder.decode(-185295028432462L)))
                            .setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-185355157974606L)))
                            .setCancelable(true)
                            .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.OK)), (dialogInterface, i) -> {
                                // Dismisses only while the activity is not finishing.
                                if (!isFinishing()) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create().show();

                }else{
                    // Any other reply, including a null body or the untouched default, returns to
                    // the insert panel and shows a long toast.
                    creatingLayout.setVisibility(View.GONE);
                    insertLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(OptInReferralActivity.this, StringDecoder.decode(-185634330848846L), Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Chooses among three cases: return the server reply after success, slide back to the type
     * list, or the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        // After a successful reply this returns the same result intent as the panel click and
        // finishes.
        if(linkCreated && response != null){
            Intent intent = new Intent(StringDecoder.decode(-156982604017230L));
            intent.setAction(StringDecoder.decode(-157055618461262L));
            intent.putExtra(StringDecoder.decode(-157128632905294L), response.toString());
            intent.setPackage(getPackageName());
            setResult(RESULT_OK, intent);
            finish();
        }else if(insertShown){
            if(insertLayout.getVisibility() == View.VISIBLE){
                insertShown = false;
                showTypesPanel();
                hideKeyboard();
            }
        }else{
            // Reached only when no type was picked, or after sliding back to the type list.
            super.onBackPressed();
        }
    }
}
