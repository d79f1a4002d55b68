/*
 * Shows a login card over a list of past alerts and, once an email and four-digit PIN are accepted
 * by a remote login endpoint, reads that login's alert documents from Firestore into a recycler
 * list. sendLogin runs the HTTP call off the main thread; on a matching reply it hides the card
 * and overlay and calls loadAlerts, whose success and failure callbacks (onAlertsLoaded,
 * onAlertsFailed) set the final screen state. The show button, autofill, the example text and the
 * first-run tutorial listeners all lead into sendLogin. The noAlertsShown flag lets the back
 * button return from the empty-result screen to the login card instead of closing the activity.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.adapters.AlertHistoryAdapter;
import app.data.Trip;
import app.data2.AppHelper;
import app.log.DebugLog;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class AlertsHistoryActivity extends AppCompatActivity {

    Button showButton;
    ProgressBar loginProgress;
    EditText emailField;
    EditText pinField;
    CardView loginCard;
    FrameLayout darkenOverlay;
    ProgressBar searchProgress;
    RecyclerView alertsList;
    AlertHistoryAdapter alertsAdapter;
    TextView showExampleText;
    TextView premiumText;
    TextView setPasswordText;
    LinearLayout extraButtons;
    LinearLayout noAlertsLayout;
    /**
     * Set only when a query returns zero documents; onBackPressed reads it to choose between
     * restoring the login form and closing the activity.
     */
    boolean noAlertsShown = false;
    /**
     * Created by loadAlerts on the first query and reused for every later one.
     */
    FirebaseFirestore firestoreDb;
    /**
     * Guards setupRecycler so the adapter and layout manager are built once, on the first
     * non-empty result, rather than in onCreate.
     */
    boolean recyclerReady = false;

    /**
     * Sends the credentials on a background thread and loads that login's alerts if the reply
     * matches the expected value. The form is locked in onPreExecute and unlocked only in the
     * failure branch of onPostExecute, so it cannot be resubmitted while a request is running.
     * AsyncTask runs onPreExecute and onPostExecute on the main thread, so they may touch views.
     */
    private void sendLogin(final String login, final String pass){
        new AsyncTask<Void, Void, Void>(){

            // Default reply. doInBackground replaces it only when a response is read, so after an
            // IOException or the proxy early return, onPostExecute judges this initial value.
            String response = StringDecoder.decode(-2935012011598L);

            @Override
            protected void onPreExecute() {

                AppHelper.getInstance().hideKeyboard(AlertsHistoryActivity.this, pinField);
                pinField.setEnabled(false);
                emailField.setEnabled(false);
                loginProgress.setVisibility(View.VISIBLE);
                showButton.setVisibility(View.GONE);
                showExampleText.setVisibility(View.INVISIBLE);
                setPasswordText.setVisibility(View.INVISIBLE);

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Flag 8 is Base64.URL_SAFE, so the endpoint is decoded from the URL-safe
                // alphabet.
                String loginAddress = new String(Base64.decode(MainActivity.sLoginPin(), 8));
                // The JSONObject is created before the put calls, so a JSONException leaves a
                // non-null payload that lacks one or both fields, and the request is still sent.
                JSONObject payloadJson = null;
                try {
                    payloadJson = new JSONObject();
                    payloadJson.put(StringDecoder.decode(-2939306978894L), login);
                    payloadJson.put(StringDecoder.decode(-2965076782670L), pass);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Limits connections to TLS 1.2 and three AES-128-GCM suites; a server that offers
                // none of them fails the handshake, which surfaces as the IOException caught
                // below.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // A single attempt with 20-second connect and read timeouts, so an unreachable
                // endpoint ends in the IOException path rather than a retry.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false).build();

                MediaType mediaType = MediaType.parse(StringDecoder.decode(-2982256651854L));
                DebugLog.log(StringDecoder.decode(-3201299983950L),
                        StringDecoder.decode(-3231364755022L) + loginAddress);
                DebugLog.log(StringDecoder.decode(-3261429526094L),
                        StringDecoder.decode(-3291494297166L) + login);

                // The body is a fixed prefix followed by the encrypted JSON text.
                RequestBody body = RequestBody.create(StringDecoder.decode(-3325854035534L) +
                        AppHelper.getInstance().encryptPayload(payloadJson.toString()), mediaType);

                // When a proxy is detected the task returns before any request is built or sent,
                // leaving response at its initial value.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                    return null;

                DebugLog.log(StringDecoder.decode(-3351623839310L),
                        StringDecoder.decode(-3420343316046L) + login);

                // Headers carry the app version code, MasterApplication.statusA, a value built
                // from sLavaRapido, and device info.
                Request request = new Request.Builder().addHeader(StringDecoder.decode(-3450408087118L),
                        AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader(StringDecoder.decode(-3501947694670L), MasterApplication.statusA)
                            .url(loginAddress)
                            .addHeader(StringDecoder.decode(-3536307433038L),
                                StringDecoder.decode(-3596436975182L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-3626501746254L),
                                AppHelper.getInstance().getDeviceInfo(getApplicationContext()))
                            .post(body).build();

                try {
                    // Reads the whole body as a string. Only a reply that differs from one fixed
                    // value goes through decryptString, so that value reaches onPostExecute as
                    // plain text.
                    if (!(response = client.newCall(request).execute().body().string()).equals(StringDecoder.decode(-3643681615438L))) {
                        response = AppHelper.getInstance().decryptString(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                DebugLog.log(StringDecoder.decode(-3647976582734L), StringDecoder.decode(-3678041353806L) + response);
                String result = response;
                // Success needs a reply that is non-null, differs from one fixed value and equals
                // another. Any other reply, including the initial value, shows the
                // wrong-credentials toast and re-enables the form.
                if (result != null && !result.equals(StringDecoder.decode(-3712401092174L)) && response.equals(StringDecoder.decode(-3716696059470L))) {
                    loginCard.animate().setDuration(200)
                            .setInterpolator(new AnticipateInterpolator())
                            .withEndAction(() -> loginCard.setVisibility(View.GONE)).start();
                    // ViewPropertyAnimator starts on the next frame even without start(), so the
                    // overlay fades to transparent over 200 ms and is then removed.
                    darkenOverlay.animate().setDuration(200).alpha(0.0f)
                            .withEndAction(() -> darkenOverlay.setVisibility(View.GONE));
                    // The alerts are keyed by the login string that was sent, not by anything in
                    // the reply.
                    loadAlerts(login);
                } else {
                    Activity activity = AlertsHistoryActivity.this;
                    Toast.makeText(activity, activity.getString(R.string.wrong_email_or_pass), Toast.LENGTH_LONG).show();
                    setPasswordText.setVisibility(View.VISIBLE);
                    pinField.setEnabled(true);
                    emailField.setEnabled(true);
                    loginProgress.setVisibility(View.GONE);
                    showButton.setVisibility(View.VISIBLE);
                    showExampleText.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(v);
            }
        }.execute();
    }

    /**
     * Builds a one-column vertical grid. With the item animator removed, the clear-and-refill in
     * onAlertsLoaded redraws without per-item animations.
     */
    private void setupRecycler() {
        GridLayoutManager manager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        alertsList = findViewById(R.id.rvAlerts);
        alertsAdapter = new AlertHistoryAdapter(this);
        alertsList.setLayoutManager(manager);
        alertsList.setAdapter(alertsAdapter);
        alertsList.setItemAnimator(null);
        recyclerReady = true;
    }

    /**
     * Fills the list when the query returns documents, or switches to the no-alerts layout when it
     * returns none. A null snapshot is only logged, and searchProgress stays visible.
     */
    private void onAlertsLoaded(QuerySnapshot snapshot) {
        DebugLog.log(StringDecoder.decode(-947329600925262L), StringDecoder.decode(-947394025434702L));
        if (snapshot != null) {
            if (snapshot.getDocuments().size() > 0) {
                if (!recyclerReady) {
                    setupRecycler();
                }
                // Clearing first makes a repeated login replace the list rather than append to it.
                alertsAdapter.clear();
                for (DocumentSnapshot document : snapshot.getDocuments()) {
                    // Each document is mapped onto Trip and added in the query's descending order.
                    alertsAdapter.addAlert(document.toObject(Trip.class));
                    DebugLog.log(StringDecoder.decode(-947415500271182L), StringDecoder.decode(-947479924780622L));
                }
                alertsAdapter.notifyDataSetChanged();
                searchProgress.setVisibility(View.GONE);
            } else {
                // Hides the extra buttons and shows the empty layout; onBackPressed undoes exactly
                // these steps.
                noAlertsShown = true;
                extraButtons.setVisibility(View.GONE);
                noAlertsLayout.setVisibility(View.VISIBLE);
                searchProgress.setVisibility(View.GONE);
            }
        } else {
            DebugLog.log(StringDecoder.decode(-947488514715214L), StringDecoder.decode(-947552939224654L));
        }
    }

    /**
     * Restores the whole login form that a successful login hid, so the user can retry. The
     * exception is neither shown nor logged.
     */
    private void onAlertsFailed(Exception e) {
        Toast.makeText(this, getString(R.string.fail_to_commu) + StringDecoder.decode(-947312421056078L), Toast.LENGTH_LONG).show();
        emailField.setEnabled(true);
        pinField.setEnabled(true);
        loginProgress.setVisibility(View.GONE);
        showButton.setVisibility(View.VISIBLE);
        searchProgress.setVisibility(View.GONE);
        loginCard.setVisibility(View.VISIBLE);
        darkenOverlay.setVisibility(View.VISIBLE);
        darkenOverlay.setAlpha(1.0f);
        showExampleText.setVisibility(View.VISIBLE);
        setPasswordText.setVisibility(View.VISIBLE);
    }

    /**
     * The boolean extra is true only when statusA equals one fixed value; the result arrives under
     * request code 1657.
     */
    private void onSetPasswordClick(View view) {
        Intent intent = new Intent(this, ConfigActivity.class);
        intent.putExtra(StringDecoder.decode(-947913716477518L), MasterApplication.statusA.equals(StringDecoder.decode(-947965256085070L)));
        startActivityForResult(intent, 1657);
    }

    /**
     * Saves a true flag in a private preferences file before opening the subscription screen with
     * argument 7.
     */
    private void onPremiumClick(View view) {
        getSharedPreferences(StringDecoder.decode(-947789162425934L), MODE_PRIVATE).edit()
                .putBoolean(StringDecoder.decode(-947853586935374L), true).apply();
        AppHelper.getInstance().openSubscribeActivity(this, 7);
    }

    /**
     * Acts only on ACTION_DOWN, so each touch sequence starts one login even though move and up
     * events also arrive. Returning false leaves the view's normal touch handling in place. The
     * email constant is chosen from statusA, like the tutorial listeners.
     */
    private boolean onShowExampleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendLogin(StringDecoder.decode(MasterApplication.statusA.equals(StringDecoder.decode(-947600183864910L)) ? -947613068766798L : -947686083210830L),
                    StringDecoder.decode(-947767687589454L));
        }
        return false;
    }

    /**
     * Checks the input locally before contacting the server: the PIN must be exactly 4 characters,
     * and the email longer than 6 characters and contain two fixed substrings. A 6-character email
     * is rejected whatever it contains.
     */
    private void onShowClick(View view) {
        if (pinField.getText().toString().length() == 4 && emailField.getText().toString().length() > 6
                && emailField.getText().toString().contains(StringDecoder.decode(-947583003995726L))
                && emailField.getText().toString().contains(StringDecoder.decode(-947591593930318L))) {
            sendLogin(emailField.getText().toString(), pinField.getText().toString());
        } else {
            Toast.makeText(this, getString(R.string.insert_corect_emailpin), Toast.LENGTH_LONG).show();
        }
    }

    // Same tutorial as showTutorial, with force dark disabled on the overlay view
    private void showTutorialNoDark(Typeface titleFont, Typeface descriptionFont) {
        // showFor returns the created view, so setForceDarkAllowed can be called on it. That
        // method exists from API 29, which is why onPostResume calls this variant only on Q and
        // later.
        TapTargetView.showFor(this,
                TapTarget.forView(showExampleText, getString(R.string.reg_alert), getString(R.string.registry_tap_n_target))
                .outerCircleColor(R.color.motorista_top).outerCircleAlpha(0.85f).targetCircleColor(R.color.motorista_top3).titleTextSize(24).titleTextColor(android.R.color.white).descriptionTextSize(16)
                .textColor(android.R.color.white).descriptionTextColor(android.R.color.white).textTypeface(titleFont).descriptionTextAlpha(1.0f).textTypeface(titleFont).descriptionTypeface(descriptionFont)
                .dimColor(android.R.color.black).drawShadow(true).cancelable(true).targetRadius(85).transparentTarget(true), new TapTargetLoginListener(this))
                .setForceDarkAllowed(false);
    }

    /**
     * Used below Android Q; a tap on the target goes to TapTargetLoginListenerAlt instead of
     * TapTargetLoginListener.
     */
    private void showTutorial(Typeface titleFont, Typeface descriptionFont) {
        TapTargetView.showFor(this,
                TapTarget.forView(showExampleText, getString(R.string.reg_alert), getString(R.string.registry_tap_n_target))
                .outerCircleColor(R.color.motorista_top).outerCircleAlpha(0.85f).targetCircleColor(R.color.motorista_top3).titleTextSize(24).titleTextColor(android.R.color.white).descriptionTextSize(16)
                .textColor(android.R.color.white).descriptionTextColor(android.R.color.white).textTypeface(titleFont).descriptionTextAlpha(1.0f).textTypeface(titleFont).descriptionTypeface(descriptionFont)
                .dimColor(android.R.color.black).drawShadow(true).cancelable(true).targetRadius(85).transparentTarget(true), new TapTargetLoginListenerAlt(this));
    }

    /**
     * The document id is the login encoded with Base64.DEFAULT, which adds a trailing newline and
     * may contain '+', '/' and '='. stripUnsafeChars runs on that string before it becomes a
     * Firestore path segment.
     */
    private void loadAlerts(String login) {
        String documentId = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString(login.getBytes(), Base64.DEFAULT));
        DebugLog.log(StringDecoder.decode(-946526442040910L), StringDecoder.decode(-946590866550350L) + documentId);
        searchProgress.setVisibility(View.VISIBLE);
        if (firestoreDb == null) {
            firestoreDb = AppHelper.getInstance().initFirestore(getApplicationContext());
        }
        // Reads a subcollection under that document, newest first by one field. Success and
        // failure are routed to this activity's callbacks.
        firestoreDb.collection(StringDecoder.decode(-946672470928974L)).document(documentId).collection(StringDecoder.decode(-946728305503822L))
                .orderBy(StringDecoder.decode(-946758370274894L), Query.Direction.DESCENDING)
                .get().addOnSuccessListener(this::onAlertsLoaded).addOnFailureListener(this::onAlertsFailed);
    }

    /**
     * From the empty-result screen, back returns to a fully enabled login card instead of leaving
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (noAlertsShown) {
            noAlertsShown = false;
            noAlertsLayout.setVisibility(View.GONE);
            extraButtons.setVisibility(View.VISIBLE);
            darkenOverlay.setVisibility(View.VISIBLE);
            darkenOverlay.setAlpha(1.0f);
            loginCard.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);
            emailField.setEnabled(true);
            pinField.setEnabled(true);
            loginProgress.setVisibility(View.GONE);
            showButton.setVisibility(View.VISIBLE);
            showExampleText.setVisibility(View.VISIBLE);
            setPasswordText.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_history);
        showButton = findViewById(R.id.btShow);
        loginProgress = findViewById(R.id.pbLogin);
        emailField = findViewById(R.id.etEmail);
        pinField = findViewById(R.id.etPassword);
        loginCard = findViewById(R.id.cardLogin);
        darkenOverlay = findViewById(R.id.flDarken);
        searchProgress = findViewById(R.id.pbSearching);
        showExampleText = findViewById(R.id.tvShowExample);
        extraButtons = findViewById(R.id.llExtraButtons);
        premiumText = findViewById(R.id.tvPremium);
        setPasswordText = findViewById(R.id.tvSetPassword);
        noAlertsLayout = findViewById(R.id.llNoAlerts);
        // AutofillManager exists only from API 26, so older devices get no automatic submit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Submits the form automatically once autofill has filled in valid credentials
            getSystemService(AutofillManager.class).registerCallback(new AutofillManager.AutofillCallback() {
                // Uses the same checks as onShowClick, so any click it triggers passes that
                // validation too.
                private void submitIfFilled() {
                    if (pinField.getText().toString().length() == 4
                            && emailField.getText().toString().length() > 6
                            && emailField.getText().toString().contains(StringDecoder.decode(-347357029412430L))
                            && emailField.getText().toString().contains(StringDecoder.decode(-347365619347022L))) {
                        InputMethodManager inputManager = (InputMethodManager) AlertsHistoryActivity.this.getSystemService(StringDecoder.decode(-347374209281614L));
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                        }
                        // Goes through onShowClick rather than calling sendLogin directly.
                        showButton.callOnClick();
                    }
                }

                @Override
                public void onAutofillEvent(@NonNull View view, int event) {
                    super.onAutofillEvent(view, event);
                    // Only the input-hidden event triggers a check. It is posted 95 ms later on a
                    // Handler bound to the main thread's looper.
                    if (event == EVENT_INPUT_HIDDEN) {
                        new Handler().postDelayed(() -> submitIfFilled(), 95);
                    }
                }
            });
        }
        setPasswordText.setOnClickListener(this::onSetPasswordClick);
        premiumText.setOnClickListener(this::onPremiumClick);
        showExampleText.setOnTouchListener(this::onShowExampleTouch);
        showButton.setOnClickListener(this::onShowClick);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Creates the shared preferences here if MasterApplication has not set them yet.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-946805614915150L), MODE_PRIVATE);
        }
        // Shows the tutorial while a stored boolean is false, and saves a boolean as true before
        // it appears.
        if (!MasterApplication.prefs.getBoolean(StringDecoder.decode(-946900104195662L), false)) {
            MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-947106262625870L), true).apply();
            final Typeface titleFont = ResourcesCompat.getFont(this, R.font.gsansbold);
            final Typeface descriptionFont = ResourcesCompat.getFont(this, R.font.gsansmedium);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // TapTarget.forView needs the view's position on screen, so the tutorial is posted
                // on showExampleText with a 350 ms delay instead of running immediately.
                showExampleText.postDelayed(() -> showTutorialNoDark(titleFont, descriptionFont), 350);
            } else {
                showExampleText.postDelayed(() -> showTutorial(titleFont, descriptionFont), 350);
            }
        }
    }

    /**
     * Lets the tutorial listeners, which live in other classes of this package, reach the private
     * sendLogin.
     */
    static void loginFromTutorial(AlertsHistoryActivity activity, String login, String pass) {
        activity.sendLogin(login, pass);
    }
}
