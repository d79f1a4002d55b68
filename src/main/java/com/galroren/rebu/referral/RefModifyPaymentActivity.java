/*
 * Shows the user's current pix key as returned by a server and lets the user choose a key type,
 * type a new key with live validation, and submit it. onCreate binds the views and click handlers,
 * then calls loadCurrentPix. loadCurrentPix's background task posts device and stored-key data to
 * a server and fills in the current-key text. Choosing a type sets pixKeyType, reconfigures the
 * input through configureInputType and slides the input panel in. Tapping the submit card runs
 * createPix, which posts the same data plus the new key, plays the creating animation, and then
 * shows the saved key or an error. Both tasks share MasterApplication's static flags and prefs and
 * a local preferences file that caches the stored key.
 */
package com.galroren.rebu.referral;

import android.animation.Animator;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

/**
 * Holds the view references found in onCreate and the selection state that the click handlers, the
 * text watchers and the two network tasks share.
 */
public class RefModifyPaymentActivity extends AppCompatActivity {

    ImageView backImage;
    /**
     * The three panels swap places on screen: pixTypesLayout lists the key types, insertPixLayout
     * holds the input, and creatingLayout covers both while a submit is in progress.
     */
    LinearLayout cpfOption, phoneOption, emailOption, cnpjOption, randomOption, creatingLayout,
    pixTypesLayout, insertPixLayout;
    EditText pixInput;
    Button modifyButton;
    /**
     * The key type sent by createPix. It starts at a fixed default and is overwritten by whichever
     * select handler ran last.
     */
    String pixKeyType = StringDecoder.decode(-165439394623054L);
    TextView pixTypeText;
    /**
     * Set only by the active text watcher: true when the typed text passes the validator for the
     * chosen type. The card's alpha mirrors it, 1 for valid and 0.30 otherwise.
     */
    boolean keyValid = false;
    CardView optInCard;
    LottieAnimationView creatingAnimation;
    ConstraintLayout currentPixLayout;
    TextView currentPixText;
    /**
     * Set to true once the input panel has been slid in. Nothing shown here reads it.
     */
    boolean inputShown = false;
    /**
     * The watcher currently attached to pixInput. configureInputType keeps it so it can detach it
     * before attaching a new one; otherwise watchers from earlier type choices would keep running
     * and overwrite keyValid.
     */
    TextWatcher keyWatcher;

    /**
     * Slides the type list off to the left while the input panel slides in from the right. Both
     * animations run for 350 ms at the same time.
     */
    private void slideToInsertPix() {

        inputShown = true;

        insertPixLayout.setVisibility(View.VISIBLE);
        // Starts the input panel exactly one panel width to the right, so animating its
        // translationX to 0 brings it into place. The widths are real only after layout, which has
        // happened by the time a type option can be clicked.
        insertPixLayout.setTranslationX(pixTypesLayout.getWidth());

        // Moves the type list to minus its own width, which is fully off screen. onModifyClicked
        // resets this offset to 0 when the list is shown again.
        pixTypesLayout.animate()
                .withLayer()
                .setDuration(350)
                .translationX(-pixTypesLayout.getWidth())
                .start();

        insertPixLayout.animate()
                .withLayer()
                .setDuration(350)
                .translationX(0)
                .start();

    }


    /**
     * Acts as a back step. While the input panel is visible it only hides the keyboard; otherwise
     * it closes the screen.
     */
    private void handleBack(View view) {
        if (insertPixLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
        } else {
            finish();
        }
    }

    /**
     * Handler for the submit card. It sends whatever pixInput holds together with the type stored
     * by the last select handler. The keyboard is hidden first so it does not cover the creating
     * animation that createPix shows.
     */
    private void submitPix(View view) {
        hideKeyboard();
        createPix(pixInput.getText().toString(), pixKeyType);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Returns from the current-key view to the type list. The translationX reset is needed because
     * slideToInsertPix left the list shifted off screen; without it the list would become visible
     * but stay out of view.
     */
    private void onModifyClicked(View view) {
        currentPixLayout.setVisibility(View.GONE);
        pixTypesLayout.setTranslationX(0);
        pixTypesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each of the five select handlers follows the same three steps: store the type value for
     * createPix, configure the input for its own type value, then slide the input panel in.
     */
    private void selectCpfType(View view) {

        pixKeyType = StringDecoder.decode(-169485253815886L);
        configureInputType(StringDecoder.decode(-169502433685070L));
        slideToInsertPix();

    }

    private void selectPhoneType(View view) {

        pixKeyType = StringDecoder.decode(-169416534339150L);
        configureInputType(StringDecoder.decode(-169450894077518L));
        slideToInsertPix();

    }

    private void selectEmailType(View view) {

        pixKeyType = StringDecoder.decode(-169364994731598L);
        configureInputType(StringDecoder.decode(-169390764535374L));
        slideToInsertPix();

    }

    private void selectCnpjType(View view) {

        pixKeyType = StringDecoder.decode(-169322045058638L);
        configureInputType(StringDecoder.decode(-169343519895118L));
        slideToInsertPix();

    }

    private void selectRandomType(View view) {

        pixKeyType = StringDecoder.decode(-169261915516494L);
        configureInputType(StringDecoder.decode(-169291980287566L));
        slideToInsertPix();

    }



    /**
     * Fetches the key the server holds for this device and shows it. It runs once, from the end of
     * onCreate. The result reaches the UI only in onPostExecute: either the key and the modify
     * button are shown, or the screen closes with a toast.
     */
    private void loadCurrentPix() {

        boolean flagA = false;
        boolean flagB = false;
        int flag = 0;

        // The enabled value sent to the server is true if either static flag is set, or else if
        // either of the two booleans stored under MasterApplication.tokenB and tagA is true. When
        // neither flag is set, both keys read as false if missing, so enabled stays false.
        if (MasterApplication.flagD1||MasterApplication.flagF1) {
            flag += 1;
        } else {

            // Creates the shared preferences handle lazily, because the reads just below would
            // fail on a null handle.
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-165443689590350L), MODE_PRIVATE);
            }
            flagA = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
            flagB = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            if (flagA || flagB) {
                flag += 1;
            }

        }

        String currentPIX = StringDecoder.decode(-165538178870862L);
        boolean enabled = false;

        if (MasterApplication.flagD1||MasterApplication.flagF1||flag > 0) {
            enabled = true;
        }

        // A local preferences file caches the stored key. When that file lacks the entry, the
        // value is read from the shared preferences and copied into the local file, so later calls
        // take the else branch. When neither file has the entry, currentPIX keeps the fixed
        // default set above.
        SharedPreferences prefs = getSharedPreferences(StringDecoder.decode(-165542473838158L), MODE_PRIVATE);

        if (!prefs.contains(StringDecoder.decode(-165589718478414L))) {

            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-165757222202958L), MODE_PRIVATE);
            }

            if (MasterApplication.prefs.contains(StringDecoder.decode(-165851711483470L))) {
                currentPIX = MasterApplication.prefs.getString(StringDecoder.decode(-166019215208014L), StringDecoder.decode(-166186718932558L));
                prefs.edit().putString(StringDecoder.decode(-166191013899854L), currentPIX).apply();
            }

        } else {
            currentPIX = prefs.getString(StringDecoder.decode(-166358517624398L), StringDecoder.decode(-166526021348942L));
        }

        // Copied into final locals so the anonymous task can capture them. The task reads them on
        // a background thread after this method has returned.
        final String finalCurrentPix = currentPIX;
        final boolean finalEnabled = enabled;

        new AsyncTask<Void, Void, Void>() {

            // Keeps its initial fixed value when the request is skipped or fails, so onPostExecute
            // must tell a real reply from this default by looking for marker substrings.
            String resultA = StringDecoder.decode(-159460800147022L);

            @Override
            protected Void doInBackground(Void... voids) {

                // All fields go into one JSON object, which is encrypted as a whole and placed
                // after a fixed prefix as the request body.
                JSONObject jsonBody = null;

                try {

                    jsonBody = new JSONObject();
                    jsonBody.put(StringDecoder.decode(-159469390081614L), AppHelper.getInstance().getAndroidId(RefModifyPaymentActivity.this));
                    jsonBody.put(StringDecoder.decode(-159516634721870L), finalCurrentPix);
                    jsonBody.put(StringDecoder.decode(-159542404525646L), finalEnabled);

                    jsonBody.put(StringDecoder.decode(-159576764264014L), MasterApplication.maxSpeed);
                    jsonBody.put(StringDecoder.decode(-159593944133198L), MasterApplication.totalDistance);

                    // Reads MasterApplication.prefs on the background thread. A missing entry
                    // falls back to a fixed default string.
                    jsonBody.put(StringDecoder.decode(-159611124002382L), MasterApplication.prefs.getString(StringDecoder.decode(-159675548511822L), StringDecoder.decode(-159782922694222L)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log(StringDecoder.decode(-159787217661518L), StringDecoder.decode(-159825872367182L) + jsonBody.toString());

                // Each call builds a new client with a 15-second connect timeout and a 40-second
                // read timeout.
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.connectTimeout(15, TimeUnit.SECONDS);
                builder.readTimeout(40, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                MediaType mediaTypeA = MediaType.parse(StringDecoder.decode(-159881706942030L));
                String bodyString = StringDecoder.decode(-160027735830094L) + AppHelper.getInstance().encryptPayload(jsonBody.toString());

                // When the proxy check reports true, no request is sent. resultA then keeps its
                // initial value, and onPostExecute takes the failure branch unless that value
                // contains both markers.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) return null;

                // The target URL is not a literal. It is the URL-safe Base64 decoding of the
                // string MainActivity.sCheckPix returns, read as UTF-8.
                byte[] data = Base64.decode(MainActivity.sCheckPix(), Base64.URL_SAFE);
                String text = new String(data, StandardCharsets.UTF_8);

                RequestBody bodyA = RequestBody.create(bodyString, mediaTypeA);
                // The headers carry the app version, the session value MasterApplication.statusA,
                // one fixed value, one value built from a fixed prefix plus
                // MainActivity.sLavaRapido(), and an encrypted token. The method name and the
                // encoded body go in as well.
                Request requestA = new Request.Builder()
                        .addHeader(StringDecoder.decode(-160053505633870L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-160105045241422L), MasterApplication.statusA)
                        .url(text)
                        .method(StringDecoder.decode(-160139404979790L), bodyA)
                        .addHeader(StringDecoder.decode(-160160879816270L), StringDecoder.decode(-160216714391118L))
                        .addHeader(StringDecoder.decode(-160362743279182L), StringDecoder.decode(-160422872821326L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-160452937592398L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();

                try {

                    // The call is synchronous, so it blocks this worker thread for up to the
                    // timeouts above. Only a non-null body string is passed to decryptString. An
                    // IOException is only printed, which leaves resultA as it was.
                    Response responseA = client.newCall(requestA).execute();
                    resultA = responseA.body().string();
                    if (resultA != null) resultA = AppHelper.getInstance().decryptString(resultA);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {

                DebugLog.log(StringDecoder.decode(-160470117461582L), StringDecoder.decode(-160508772167246L) + resultA);

                if ((resultA != null) && (resultA.contains(StringDecoder.decode(-160564606742094L)) && resultA.contains(StringDecoder.decode(-160603261447758L)))) {

                    JSONObject jsonObject;

                    try {

                        // A reply that has the markers but is not valid JSON, or lacks either
                        // field read below, throws JSONException. That leads to the
                        // toast-and-finish path in the catch block.
                        jsonObject = new JSONObject(resultA);

                        ProgressBar progressBar = findViewById(R.id.pbLoadingPIX);
                        progressBar.setVisibility(View.GONE);

                        currentPixText.setVisibility(View.VISIBLE);

                        String currentPix = jsonObject.getString(StringDecoder.decode(-160637621186126L));
                        String currentPixType = jsonObject.getString(StringDecoder.decode(-160671980924494L));

                        // Resolve the key type by hash first, then by exact match
                        int typeIndex = -1;
                        // Switching on hashCode first and then checking with equals picks one of
                        // five indexes. An unknown type, including one that only shares a hash,
                        // keeps -1 and gets the default suffix below. In this method the cases map
                        // to 4, 0, 1, 3 and 2 in the order listed.
                        switch (currentPixType.hashCode()) {
                            case -938285885:
                                if (currentPixType.equals(StringDecoder.decode(-160809419877966L))) typeIndex = 4;
                                break;
                            case 98713:
                                if (currentPixType.equals(StringDecoder.decode(-160710635630158L))) typeIndex = 0;
                                break;
                            case 3058597:
                                if (currentPixType.equals(StringDecoder.decode(-160727815499342L))) typeIndex = 1;
                                break;
                            case 96619420:
                                if (currentPixType.equals(StringDecoder.decode(-160783650074190L))) typeIndex = 3;
                                break;
                            case 663428178:
                                if (currentPixType.equals(StringDecoder.decode(-160749290335822L))) typeIndex = 2;
                                break;
                            default:
                                break;
                        }

                        String pixResultString;
                        // The label shown is the key followed by a fixed suffix for its type
                        // index. For example, a reply whose type matches the 98713 case gets index
                        // 0 and so the suffix of case 0.
                        switch(typeIndex) {
                            case 0:
                                pixResultString = currentPix + StringDecoder.decode(-160839484649038L);
                                break;
                            case 1:
                                pixResultString = currentPix + StringDecoder.decode(-160869549420110L);
                                break;
                            case 2:
                                pixResultString = currentPix + StringDecoder.decode(-160903909158478L);
                                break;
                            case 3:
                                pixResultString = currentPix + StringDecoder.decode(-160951153798734L);
                                break;
                            case 4:
                                pixResultString = currentPix + StringDecoder.decode(-160994103471694L);
                                break;
                            default:
                                pixResultString = currentPix + StringDecoder.decode(-161075707850318L);
                                break;
                        }

                        currentPixText.setText(pixResultString);

                        // The modify button appears only after a successful parse, so the type
                        // list cannot be opened before the current key is known.
                        modifyButton.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RefModifyPaymentActivity.this, StringDecoder.decode(-161088592752206L), Toast.LENGTH_LONG).show();
                        finish();
                    }

                } else {
                    Toast.makeText(RefModifyPaymentActivity.this, StringDecoder.decode(-161359175691854L), Toast.LENGTH_LONG).show();
                    finish();
                }

                super.onPostExecute(aVoid);

            }

            @Override
            protected void onPreExecute() {

                if ((MasterApplication.statusA == null) || (MasterApplication.statusA.equals(StringDecoder.decode(-159465095114318L))))
                    AppHelper.getInstance().loadSessionToken(RefModifyPaymentActivity.this);

                super.onPreExecute();

            }

        }.execute();


    }

    /**
     * Sets up pixInput for one key type: the accepted characters, the keyboard type, the type
     * label, cleared text, a hint, and exactly one validating watcher. An unknown type string gets
     * index -1, matches no case, and leaves the old watcher detached without attaching a new one.
     */
    private void configureInputType(String keyType) {
        if (keyWatcher != null) pixInput.removeTextChangedListener(keyWatcher);
        // Resolve the key type by hash first, then by exact match
        int typeIndex;
        // Uses the same hash values as loadCurrentPix but assigns its own indexes, 4, 0, 3, 2 and
        // 1 in case order. The index numbering is local to this method.
        switch (keyType.hashCode()) {
            case -938285885:
                typeIndex = keyType.equals(StringDecoder.decode(-166629100564046L)) ? 4 : -1;
                break;
            case 98713:
                typeIndex = keyType.equals(StringDecoder.decode(-166530316316238L)) ? 0 : -1;
                break;
            case 3058597:
                typeIndex = keyType.equals(StringDecoder.decode(-166607625727566L)) ? 3 : -1;
                break;
            case 96619420:
                typeIndex = keyType.equals(StringDecoder.decode(-166581855923790L)) ? 2 : -1;
                break;
            case 663428178:
                typeIndex = keyType.equals(StringDecoder.decode(-166547496185422L)) ? 1 : -1;
                break;
            default:
                typeIndex = -1;
                break;
        }

        switch (typeIndex) {
            case 0:
                // DigitsKeyListener.getInstance limits typing to the characters in the decoded
                // string. The text is then replaced before the new watcher is attached, so this
                // reset is not validated by it.
                pixInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-166659165335118L)));
                pixInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                pixTypeText.setText(StringDecoder.decode(-166706409975374L));
                pixInput.setText(StringDecoder.decode(-166792309321294L));
                pixInput.setHint(StringDecoder.decode(-166796604288590L));
                pixInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // The CPF-type watcher validates in afterTextChanged through
                        // AppHelper.isValidCpf. It sets keyValid and the card alpha together on
                        // every edit.
                        if (AppHelper.getInstance().isValidCpf(s.toString())) {
                            optInCard.setAlpha(1);
                            keyValid = true;
                        } else {
                            optInCard.setAlpha(0.30f);
                            keyValid = false;
                        }
                    }
                });
                break;
            case 1:
                pixInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-166861028798030L)));
                pixInput.setInputType(InputType.TYPE_CLASS_PHONE);
                pixInput.setText(StringDecoder.decode(-166908273438286L));
                pixTypeText.setText(StringDecoder.decode(-166912568405582L));
                pixInput.setHint(StringDecoder.decode(-167015647620686L));
                pixInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Phone-type input is checked by AppHelper.isMatchingPattern after each
                        // edit.
                        if (AppHelper.getInstance().isMatchingPattern(s.toString())) {
                            optInCard.setAlpha(1);
                            keyValid = true;
                        } else {
                            optInCard.setAlpha(0.30f);
                            keyValid = false;
                        }
                    }
                });
                break;
            case 2:
                pixInput.setText(StringDecoder.decode(-167084367097422L));
                pixTypeText.setText(StringDecoder.decode(-167088662064718L));
                pixInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-167187446312526L)));
                // The email case validates in onTextChanged rather than afterTextChanged. The
                // effect is the same, because both run on every edit with the full current text.
                pixInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                pixInput.setHint(StringDecoder.decode(-167363539971662L));
                pixInput.addTextChangedListener(keyWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (AppHelper.getInstance().isMatchingFormat(s.toString())) {
                            optInCard.setAlpha(1);
                            keyValid = true;
                        } else {
                            optInCard.setAlpha(0.30f);
                            keyValid = false;
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case 3:
                pixInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-167440849382990L)));
                // setRawInputType changes only the keyboard shown and leaves the digit-only key
                // listener set just above in place.
                pixInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                pixTypeText.setText(StringDecoder.decode(-167488094023246L));
                pixInput.setText(StringDecoder.decode(-167608353107534L));
                pixInput.setHint(StringDecoder.decode(-167612648074830L));
                pixInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // CNPJ-type input is checked by AppHelper.isValidCnpj after each edit.
                        if (AppHelper.getInstance().isValidCnpj(s.toString())) {
                            optInCard.setAlpha(1);
                            keyValid = true;
                        } else {
                            optInCard.setAlpha(0.30f);
                            keyValid = false;
                        }
                    }
                });
                break;
            case 4:

                pixInput.setKeyListener(DigitsKeyListener.getInstance(StringDecoder.decode(-167698547420750L)));
                pixInput.setInputType(InputType.TYPE_CLASS_TEXT);
                pixTypeText.setText(StringDecoder.decode(-167866051145294L));
                pixInput.setText(StringDecoder.decode(-167977720294990L));
                pixInput.setHint(StringDecoder.decode(-167982015262286L));
                pixInput.addTextChangedListener(keyWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // A random-type key is accepted only when all three tests hold: it
                        // contains a fixed substring, it is longer than 25 characters, and it
                        // passes isMatchingPatternRnd. For example, a 25-character key fails on
                        // length alone.
                        String key = s.toString();

                        if (key.contains(StringDecoder.decode(-159452210212430L)) && key.length() > 25
                                && AppHelper.getInstance().isMatchingPatternRnd(key)) {
                            optInCard.setAlpha(1);
                            keyValid = true;
                        } else {
                            optInCard.setAlpha(0.30f);
                            keyValid = false;
                        }
                    }
                });
                break;
        }
    }


    /**
     * Submits a new key of the given type. It builds the same enabled flag and cached key as
     * loadCurrentPix and sends them together with pixString and pixType. The UI then moves through
     * three states: creating animation, then the result view, the input panel with a dialog, or
     * the input panel with a toast.
     */
    private void createPix(String pixString, String pixType) {

        boolean flagA = false;
        boolean flagB = false;
        boolean flag = false;

        // Same enabled rule as loadCurrentPix, kept here as a boolean. The extra check below
        // cannot change it, since flag is already true in every case that check covers.
        if (MasterApplication.flagD1||MasterApplication.flagF1) {
            flag = true;
        } else {

            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-168175288790606L), MODE_PRIVATE);
            }
            flagA = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
            flagB = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            if (flagA || flagB) {
                flag = true;
            }

        }

        String currentPIX = StringDecoder.decode(-168269778071118L);

        if (MasterApplication.flagD1||MasterApplication.flagF1||flag) {
            flag = true;
        }

        // Same lookup as loadCurrentPix: prefer the local cache, otherwise copy the value from the
        // shared preferences into the cache.
        SharedPreferences prefs = getSharedPreferences(StringDecoder.decode(-168274073038414L), MODE_PRIVATE);

        if (!prefs.contains(StringDecoder.decode(-168321317678670L))) {

            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-168488821403214L), MODE_PRIVATE);
            }

            if (MasterApplication.prefs.contains(StringDecoder.decode(-168583310683726L))) {
                currentPIX = MasterApplication.prefs.getString(StringDecoder.decode(-168750814408270L), StringDecoder.decode(-168918318132814L));
                prefs.edit().putString(StringDecoder.decode(-168922613100110L), currentPIX).apply();
            }

        } else {
            currentPIX = prefs.getString(StringDecoder.decode(-169090116824654L), StringDecoder.decode(-169257620549198L));
        }

        final String finalCurrentPix = currentPIX;
        final boolean finalEnabled = flag;

        new AsyncTask<Void, Void, Void>() {

            // Starts at a fixed default and is overwritten only by a decrypted reply. This is how
            // onPostExecute tells a skipped or failed request from a real answer.
            String resultB = StringDecoder.decode(-161509499547214L);

            @Override
            protected Void doInBackground(Void... voids) {

                JSONObject jsonBody = null;

                try {

                    jsonBody = new JSONObject();
                    jsonBody.put(StringDecoder.decode(-161518089481806L), AppHelper.getInstance().getAndroidId(RefModifyPaymentActivity.this));
                    jsonBody.put(StringDecoder.decode(-161565334122062L), finalCurrentPix);
                    jsonBody.put(StringDecoder.decode(-161591103925838L), finalEnabled);
                    jsonBody.put(StringDecoder.decode(-161625463664206L), MasterApplication.maxSpeed);
                    jsonBody.put(StringDecoder.decode(-161642643533390L), MasterApplication.totalDistance);

                    // Only the new key and its type distinguish this body from the one
                    // loadCurrentPix sends.
                    jsonBody.put(StringDecoder.decode(-161659823402574L), pixString);
                    jsonBody.put(StringDecoder.decode(-161694183140942L), pixType);
                    jsonBody.put(StringDecoder.decode(-161732837846606L), MasterApplication.prefs.getString(StringDecoder.decode(-161797262356046L), StringDecoder.decode(-161904636538446L)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log(StringDecoder.decode(-161908931505742L), StringDecoder.decode(-161947586211406L) + jsonBody.toString());

                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                // The connect timeout here is 10 seconds, not the 15 used by loadCurrentPix; the
                // read timeout is still 40 seconds.
                builder.connectTimeout(10, TimeUnit.SECONDS);
                builder.readTimeout(40, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                MediaType mediaTypeB = MediaType.parse(StringDecoder.decode(-162003420786254L));
                String bodyString = StringDecoder.decode(-162149449674318L) + AppHelper.getInstance().encryptPayload(jsonBody.toString());

                // With the proxy check true, the task returns without any request, and
                // onPostExecute handles resultB's initial value.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) return null;

                // The URL comes from the URL-safe Base64 decoding of
                // MainActivity.sCheckPixCreateCode(), which differs from the lookup URL.
                byte[] data = Base64.decode(MainActivity.sCheckPixCreateCode(), Base64.URL_SAFE);
                String text = new String(data, StandardCharsets.UTF_8);

                RequestBody bodyB = RequestBody.create(bodyString, mediaTypeB);

                Request requestB = new Request.Builder()
                        .addHeader(StringDecoder.decode(-162175219478094L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-162226759085646L), MasterApplication.statusA)
                        .url(text)
                        .method(StringDecoder.decode(-162261118824014L), bodyB)
                        .addHeader(StringDecoder.decode(-162282593660494L), StringDecoder.decode(-162338428235342L))
                        .addHeader(StringDecoder.decode(-162484457123406L), StringDecoder.decode(-162544586665550L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-162574651436622L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();

                try {

                    // Blocks this worker thread. On IOException, resultB keeps its previous value
                    // and the error is only printed.
                    Response responseB = client.newCall(requestB).execute();
                    resultB = responseB.body().string();
                    if (resultB != null) resultB = AppHelper.getInstance().decryptString(resultB);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {

                DebugLog.log(StringDecoder.decode(-162591831305806L), StringDecoder.decode(-162630486011470L) + resultB);

                if ((resultB != null) && (resultB.contains(StringDecoder.decode(-162686320586318L)))) {

                    JSONObject jsonObject;

                    try {

                        // Parsed now but read only later, when showResult runs after the animation
                        // and fade. A reply that has the marker but is not JSON is only printed,
                        // which leaves the creating panel on screen.
                        jsonObject = new JSONObject(resultB);

                        // Extends the frame range from the 0–19 set in onPreExecute to 0–36, so
                        // the animation continues into its remaining frames.
                        creatingAnimation.setMinAndMaxFrame(0, 36);
                        creatingAnimation.addAnimatorListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // Each repeat callback pauses the animation once it reaches frame
                                // 35 or later. It then schedules an 800 ms delay, followed by a
                                // 350 ms fade of the creating panel, before showResult runs.
                                if (creatingAnimation.getFrame() >= 35) {
                                    creatingAnimation.pauseAnimation();
                                }
                                Handler delayA = new Handler();
                                delayA.postDelayed(() -> {
                                    creatingLayout.animate().alpha(0).setDuration(350).withEndAction(() -> showResult(jsonObject)).start();
                                }, 800);
                            }

                            // Uses the same hash-then-equals lookup and suffix table as
                            // loadCurrentPix to label the returned key. It then shows the
                            // current-key view and the back image again.
                            private void showResult(JSONObject jsonObject) {

                                currentPixText.setVisibility(View.VISIBLE);

                                try {

                                    String currentPix = jsonObject.getString(StringDecoder.decode(-152730586394190L));
                                    String currentPixType = jsonObject.getString(StringDecoder.decode(-152769241099854L));

                                    // Resolve the key type by hash first, then by exact match
                                    int typeIndex = -1;
                                    switch (currentPixType.hashCode()) {
                                        case -938285885:
                                            if (currentPixType.equals(StringDecoder.decode(-152906680053326L))) typeIndex = 4;
                                            break;
                                        case 98713:
                                            if (currentPixType.equals(StringDecoder.decode(-152807895805518L))) typeIndex = 0;
                                            break;
                                        case 3058597:
                                            if (currentPixType.equals(StringDecoder.decode(-152825075674702L))) typeIndex = 1;
                                            break;
                                        case 96619420:
                                            if (currentPixType.equals(StringDecoder.decode(-152880910249550L))) typeIndex = 3;
                                            break;
                                        case 663428178:
                                            if (currentPixType.equals(StringDecoder.decode(-152846550511182L))) typeIndex = 2;
                                            break;
                                        default:
                                            break;
                                    }

                                    String pixResultString;
                                    switch(typeIndex) {
                                        case 0:
                                            pixResultString = currentPix + StringDecoder.decode(-152936744824398L);
                                            break;
                                        case 1:
                                            pixResultString = currentPix + StringDecoder.decode(-152966809595470L);
                                            break;
                                        case 2:
                                            pixResultString = currentPix + StringDecoder.decode(-153001169333838L);
                                            break;
                                        case 3:
                                            pixResultString = currentPix + StringDecoder.decode(-153048413974094L);
                                            break;
                                        case 4:
                                            pixResultString = currentPix + StringDecoder.decode(-153091363647054L);
                                            break;
                                        default:
                                            pixResultString = currentPix + StringDecoder.decode(-153172968025678L);
                                            break;
                                    }

                                    currentPixText.setText(pixResultString);

                                    currentPixLayout.setVisibility(View.VISIBLE);

                                    backImage.setVisibility(View.VISIBLE);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // These two lines run even if the reply lacks a field, so the
                                // screen never stays stuck on the creating panel.
                                modifyButton.setVisibility(View.VISIBLE);
                                creatingLayout.setVisibility(View.GONE);

                            }

                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (resultB != null && resultB.contains(StringDecoder.decode(-162737860193870L))) {
                    // This branch means the server refused the key. Clearing the text and setting
                    // keyValid to false puts the input back in an unvalidated state before the
                    // panel is shown again.
                    pixInput.setText(StringDecoder.decode(-162789399801422L));
                    keyValid = false;
                    creatingLayout.setVisibility(View.GONE);
                    insertPixLayout.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(RefModifyPaymentActivity.this)
                            .setTitle(MainActivity.styleText(MainActivity.titleStyle, StringDecoder.decode(-162793694768718L)))
                            .setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-162853824310862L)))
                            .setCancelable(true)
                            .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, RefModifyPaymentActivity.this.getString(R.string.OK)),
                                    (dialog, id) -> dismissDialog(dialog, id))
                            .create().show();
                } else {
                    // Covers a null reply, a skipped request, or any reply without either marker.
                    // The user is returned to the input with the text they typed left unchanged.
                    creatingLayout.setVisibility(View.GONE);
                    insertPixLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(RefModifyPaymentActivity.this, StringDecoder.decode(-163132997185102L), Toast.LENGTH_LONG).show();
                }

                super.onPostExecute(aVoid);

            }

            private void dismissDialog(DialogInterface dialog, int id) {
                if (!isFinishing()) dialog.dismiss();
            }

            @Override
            protected void onPreExecute() {

                if ((MasterApplication.statusA == null) || (MasterApplication.statusA.equals(StringDecoder.decode(-161513794514510L))))
                    AppHelper.getInstance().loadSessionToken(RefModifyPaymentActivity.this);

                creatingLayout.setVisibility(View.VISIBLE);
                insertPixLayout.setVisibility(View.GONE);
                creatingAnimation.setMinAndMaxFrame(0, 19);
                creatingAnimation.setVisibility(View.VISIBLE);
                creatingAnimation.playAnimation();
                backImage.setVisibility(View.GONE);

                super.onPreExecute();

            }

        }.execute();

    }

    /**
     * Hides the soft keyboard for pixInput's window. Any exception, including a failed cast or a
     * null manager, is caught and printed, so callers such as submitPix always continue to their
     * next step.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(StringDecoder.decode(-168119454215758L));
        try {
            inputManager.hideSoftInputFromWindow(pixInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All the findViewById calls below depend on this layout. Every field must be assigned
        // before loadCurrentPix, because its onPostExecute touches currentPixText and
        // modifyButton.
        setContentView(R.layout.activity_ref_modify_payment);

        backImage = findViewById(R.id.ivRefBack4);
        // The listener set here is replaced a few lines below, so a click on the back image calls
        // onCloseClicked.
        backImage.setOnClickListener(this::handleBack);
        pixTypeText = findViewById(R.id.tvPixType);
        creatingAnimation = findViewById(R.id.laCreating);

        cpfOption = findViewById(R.id.llPixCPF);
        phoneOption = findViewById(R.id.llPixCelular);
        emailOption = findViewById(R.id.llPixEmail);
        cnpjOption = findViewById(R.id.llPixCNPJ);
        randomOption = findViewById(R.id.llPixRandom);
        creatingLayout = findViewById(R.id.llCreating);
        pixTypesLayout = findViewById(R.id.llPixTypes);
        insertPixLayout = findViewById(R.id.llInsertPix);

        pixInput = findViewById(R.id.etPix);
        optInCard = findViewById(R.id.cvOptIn);
        optInCard.setOnClickListener(this::submitPix);

        // Replaces the back handler set above
        backImage.setOnClickListener(this::onCloseClicked);

        currentPixText = findViewById(R.id.tvNowPIX);

        modifyButton = findViewById(R.id.btModifyPix);
        currentPixLayout = findViewById(R.id.clActualPix);
        modifyButton.setOnClickListener(this::onModifyClicked);

        // Each option is bound to its own select handler, and each handler stores a different type
        // value.
        final View.OnClickListener cpfClickListener = this::selectCpfType;
        final View.OnClickListener phoneClickListener = this::selectPhoneType;
        final View.OnClickListener emailClickListener = this::selectEmailType;
        final View.OnClickListener cnpjClickListener = this::selectCnpjType;
        final View.OnClickListener randomClickListener = this::selectRandomType;

        cpfOption.setOnClickListener(cpfClickListener);
        phoneOption.setOnClickListener(phoneClickListener);
        emailOption.setOnClickListener(emailClickListener);
        cnpjOption.setOnClickListener(cnpjClickListener);
        randomOption.setOnClickListener(randomClickListener);

        // Started last so that every view field the task's callbacks use has already been bound.
        loadCurrentPix();

    }

}
