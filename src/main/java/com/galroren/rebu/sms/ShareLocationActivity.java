/*
 * Shows the user's location-sharing link, lets them send it through the system share chooser, and
 * switches continuous location sending on or off. On create, a link cached in preferences under
 * "locationShareLink" is shown if it passes the validity test used throughout: not empty, not "-"
 * or "0", and containing "http". Otherwise updateLinkState decides whether to ask the server for a
 * link or to disable sharing. requestShareLink runs a background task that ensures a user key,
 * posts an encrypted JSON payload, and then shows either the returned link or a retry symbol.
 * State is shared through MasterApplication statics: prefs, encryptedUserKey, autoStartEnabled and
 * statusA.
 */
package com.galroren.rebu.sms;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.util.Collections;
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

public class ShareLocationActivity extends AppCompatActivity {

    Toolbar toolbar;
    CheckBox shareCheckBox;
    CardView shareLinkButton;
    TextView linkText;
    ProgressBar progressBar;
    /**
     * Link currently shown, or "" when there is none; every share action applies the same
     * four-part validity test to this field before doing anything.
     */
    String shareLink = "";
    /**
     * True from onPreExecute until onPostExecute of the request task, so a tap on the share card
     * during a request shows a toast instead of starting a second request.
     */
    boolean creatingLink = false;

    private void openCreateProfile(View view){
        startActivity(new Intent(this, com.galroren.rebu.CreateProfileActivity.class));
    }


    private void closeScreen(View view){
        finish();
    }

    /**
     * Lets a tap on the link text behave exactly like a tap on the share card by firing the card's
     * click listener.
     */
    private void clickShareButton(View view){
                                             shareLinkButton.callOnClick();
    }

    /**
     * With autoStartEnabled set, it makes sure a user key exists, turns continuous sending off in
     * preferences and requests a fresh link. Otherwise it shows a text that opens profile
     * creation, then unchecks and disables the checkbox. shareLink is cleared before
     * setChecked(false), so onShareAllTimeChanged fails its validity test and neither writes
     * preferences nor broadcasts.
     */
    private void updateLinkState(){
           if(MasterApplication.autoStartEnabled) {
                if ((MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals(""))) {
                    if (MasterApplication.prefs.getBoolean("com.galroren.rebu.UserHasProfileV2", false)) {
                        String userType = String.valueOf(MasterApplication.prefs.getInt("com.galroren.rebu.UserType", -1));
                        String email = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "default@email");
                        String id1 = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((userType + email).getBytes(), Base64.DEFAULT));
                        MasterApplication.encryptedUserKey = id1;
                    }
                }
                MasterApplication.prefs.edit().putBoolean("sendLocationAllTime", false).apply();
                requestShareLink();
           }else{
               linkText.setText(getString(R.string.have_no_act_pr));
               shareLink = "";
               linkText.setTextSize(10f);
               linkText.setOnClickListener(this::openCreateProfile);
               shareCheckBox.setChecked(false);
               MasterApplication.prefs.edit().putBoolean("sendLocationAllTime", false).apply();
               shareCheckBox.setEnabled(false);
           }
    }


    /**
     * Fires on every change, including the programmatic check made by onShareButtonClick. It
     * stores the preference and broadcasts only while a valid link is held; without one the box
     * changes on screen but nothing is saved or sent.
     */
    private void onShareAllTimeChanged(CompoundButton buttonView, boolean isChecked){
        linkText.getText().toString();
        if(!shareLink.equals("") && !shareLink.equals("-") && !shareLink.equals("0") && shareLink.contains("http")) {
            // The static preferences may not be set yet, so they are created here with the same
            // file name that onCreate uses.
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            MasterApplication.prefs.edit().putBoolean("sendLocationAllTime", isChecked).apply();

            Intent serviceIntent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            serviceIntent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            serviceIntent.putExtra("com.galroren.rebu.action.SEND_LOCATION_V2", isChecked);
            // setPackage limits delivery to receivers in this app; the boolean extra carries the
            // new checked state.
            serviceIntent.setPackage(this.getPackageName());
            this.sendBroadcast(serviceIntent);
        }
    }


    /**
     * With a valid link, it logs an analytics event, opens the chooser with a prefix string
     * followed by the link, and checks the box, which turns continuous sending on through
     * onShareAllTimeChanged. Without a valid link, it either reports that a link is being created
     * or retries through updateLinkState.
     */
    private void onShareButtonClick(View view){
        if(!shareLink.equals("") && !shareLink.equals("-") && !shareLink.equals("0") && shareLink.contains("http")) {
            AppHelper.getInstance().logAnalyticsEvent("realtime_location_share_link", this);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // linkText holds the same value as shareLink whenever the validity test passes,
            // because both are set together in onCreate and onPostExecute.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.watch_my_location) + " \n" + linkText.getText().toString());
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
            if(!shareCheckBox.isChecked()){
                shareCheckBox.setChecked(true);
            }
        }else{
            if(creatingLink){
                Toast.makeText(this, getString(R.string.lin_being_created), Toast.LENGTH_LONG).show();
            }else{
                updateLinkState();
            }
        }
    }

    /**
     * Called from the background thread in doInBackground. It fills encryptedUserKey only when the
     * key is empty and the profile flag is set, so an existing key is never replaced.
     */
    public void ensureUserId(){
        if ((MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals(""))) {
            if (MasterApplication.prefs.getBoolean("com.galroren.rebu.UserHasProfileV2", false)) {
                String userType = String.valueOf(MasterApplication.prefs.getInt("com.galroren.rebu.UserType", -1));
                String email = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "default@email");
                String id1 = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((userType + email).getBytes(), Base64.DEFAULT));
                MasterApplication.encryptedUserKey = id1;
            }
        }
    }//ensureUserId()


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        toolbar = findViewById(R.id.toolbarConfig);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::closeScreen);

        shareCheckBox = findViewById(R.id.cbActivateShareLocation);
        shareLinkButton  = findViewById(R.id.btnShareLink);
        linkText = findViewById(R.id.tvLink);
        progressBar = findViewById(R.id.pbCreatingLink);

        // Must run before the first preference read below, since the static may still be null on
        // first launch.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }

        shareLink = MasterApplication.prefs.getString("locationShareLink", "");
        if(!shareLink.equals("") && !shareLink.equals("-") && !shareLink.equals("0") && shareLink.contains("http")){
            linkText.setText(shareLink);
            linkText.setTextSize(15f);
            progressBar.setVisibility(View.GONE);
            linkText.setVisibility(View.VISIBLE);
            linkText.setOnClickListener(this::clickShareButton);
            shareCheckBox.setEnabled(true);
        }else{
            // With no usable cached link, this may start a network request at once. That is why
            // the views are looked up above before it runs.
            updateLinkState();
        }

        // The saved state is restored before the listener is attached on the next line, so
        // restoring does not rewrite preferences or send a broadcast.
        shareCheckBox.setChecked(MasterApplication.prefs.getBoolean("sendLocationAllTime", false));
        shareCheckBox.setOnCheckedChangeListener(this::onShareAllTimeChanged);

        shareLinkButton.setOnClickListener(this::onShareButtonClick);

    }


    /**
     * Each call creates and runs a new task. The anonymous class keeps the response between the
     * background phase and the main-thread phase.
     */
    public void requestShareLink(){

        new AsyncTask<Void, Void, Void>(){

            // Stays "" when the request is skipped or throws, and onPostExecute treats that as a
            // failure.
            String response = "";

            private void replayShareClick(View view){
                shareLinkButton.callOnClick();
            }

            // Retry path behind the ⟳ text. It goes through updateLinkState, so the autoStart
            // check is applied again.
            private void refreshAfterError(View view){
                refreshState(ShareLocationActivity.this);
            }


            @Override
            protected void onPreExecute() {
                // Set before any background work so that clicks during the request already see it.
                creatingLink = true;
               linkText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                String encodedUrl = MainActivity.sGetLocationLink();
                byte[] byteDataDecoded = Base64.decode(encodedUrl, Base64.URL_SAFE);
                final String getLocURL = new String(byteDataDecoded);
                String userProfileEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");

                // Without a key no request is made; response stays "" and the retry symbol
                // appears.
                ensureUserId();
                if ((MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals(""))) {
                    return null;
                }
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject();
                    jobj.put("user_id", MasterApplication.encryptedUserKey);
                    jobj.put("email",userProfileEmail);
                    jobj.put("device_id", AppHelper.getInstance().getAndroidId(ShareLocationActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OkHttpClient client;

                // Connections are limited to TLS 1.2 with three AES-128-GCM suites. A server
                // offering none of them fails with an IOException, which is caught below.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .cipherSuites(
                                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                .build();

                OkHttpClient.Builder cb = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec));
                client = cb.connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                String js = jobj.toString();
                // The body is form-encoded: the JSON text is encrypted by encryptPayload and sent
                // as the value of a single "json" field.
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(js),  JSON);
                Request.Builder req;
                // When isProxyEnabled reports true, no request is sent and the task ends as a
                // failure.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())){
                    return null;
                }

                req = new Request.Builder()
                            .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader("country", MasterApplication.statusA)
                            .url(getLocURL)
                            .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                            .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                            .post(body);


                Request requ = req.build();
                try {
                            Response resp = client.newCall(requ).execute();
                            // An empty body skips decryption; otherwise the decrypted text becomes
                            // the candidate link.
                            response = resp.body().string();
                            DebugLog.log("SMSMSMSMSSS", "resp link: " + response);
                            if(!response.equals("")) {
                                response = AppHelper.getInstance().decryptString(response);
                            }
                }catch (IOException e){
                            e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground, including on every early-return
                // path.
                creatingLink = false;
                progressBar.setVisibility(View.GONE);
                linkText.setVisibility(View.VISIBLE);

                // Success requires "http" in the decrypted text; for example, a body that decrypts
                // to "-" shows the retry symbol. The new link goes only into the field, and the
                // preference read by onCreate is not written here.
                if(response != null && !response.equals("") && response.contains("http")){
                    linkText.setText(response);
                    shareLink = response;
                    linkText.setTextSize(15f);
                    linkText.setOnClickListener(this::replayShareClick);
                    shareCheckBox.setEnabled(true);
                }else{
                    // Failure state: a larger retry glyph that reruns updateLinkState when tapped,
                    // with the checkbox disabled.
                    linkText.setText("\u27f3");
                    linkText.setTextSize(21f);
                    linkText.setOnClickListener(this::refreshAfterError);
                    shareCheckBox.setEnabled(false);
                }
                super.onPostExecute(aVoid);
            }
        }.execute();



    }

    /**
     * Lets the anonymous task rerun updateLinkState on the given activity.
     */
    static void refreshState(ShareLocationActivity activity){
          activity.updateLinkState();
    }




}
