package com.galroren.rebu.mileage_tracking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.switchmaterial.SwitchMaterial;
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

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

/**
 * Screen for choosing a mileage deduction rate: either the default rate or a custom rate in
 * per-mile or per-km units. Each change is sent to the server, and the stored config is loaded
 * once on create.
 */
public class DeductionConfigActivity extends AppCompatActivity {

    ToggleButton perMileToggle, perKmToggle;
    ProgressBar loadingProgress;
    EditText rateInput;
    CardView configCard, countryCard, moreCard;
    ImageView backButton;
    SwitchMaterial defaultRateSwitch;
    ProgressBar updatingProgress;

    String baseUrl = StringDecoder.decode(-593420000767566L);
    String taxInfoUrl = StringDecoder.decode(-593424295734862L);

    private void onBackClick(View view) {
        finish();
    }

    private void onTaxInfoClick(View view) {
        startActivity(new Intent(StringDecoder.decode(-595812297551438L), Uri.parse(taxInfoUrl)));
    }

    private void onPerKmChecked(CompoundButton button, boolean checked) {
        perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
        perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
        // Every unit change uploads right away, including changes made by the presets in
        // onDefaultRateChecked.
        uploadDeductionConfig();
    }

    private void onPerMileChecked(CompoundButton button, boolean checked) {
        perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
        perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
        uploadDeductionConfig();
    }

    private void onDefaultRateChecked(CompoundButton button, boolean checked) {
        if (!checked) {
            //uncheck
            configCard.setVisibility(View.VISIBLE);
            defaultRateSwitch.setChecked(false);
            rateInput.setEnabled(true);
            perMileToggle.setEnabled(true);
            perKmToggle.setEnabled(true);
            // The status must be loaded before it is compared below. A null or sentinel value
            // triggers a session reload.
            if (MasterApplication.statusA == null || MasterApplication.statusA.equals(StringDecoder.decode(-595717808270926L))) {
                AppHelper.getInstance().loadSessionToken(this);
            }
            //Preset rate and unit chosen by status
            String status = MasterApplication.statusA;
            // Each listed status sets a preset rate and unit, for example 0.56 per mile or 0.59
            // per km. Any other status leaves the current rate and unit unchanged.
            if (status.equals(StringDecoder.decode(-595722103238222L))) {
                rateInput.setText(String.valueOf(0.56));
                // setChecked fires the toggle's own listener when the state changes, and that
                // listener uploads as well.
                perMileToggle.setChecked(true);
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            } else if (status.equals(StringDecoder.decode(-595734988140110L))) {
                rateInput.setText(String.valueOf(0.59));
                perKmToggle.setChecked(true);
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            } else if (status.equals(StringDecoder.decode(-595747873041998L))) {
                rateInput.setText(String.valueOf(0.45));
                perMileToggle.setChecked(true);
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            } else if (status.equals(StringDecoder.decode(-595760757943886L))) {
                rateInput.setText(String.valueOf(0.72));
                perKmToggle.setChecked(true);
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            } else if (status.equals(StringDecoder.decode(-595773642845774L))) {
                rateInput.setText(String.valueOf(0.601));
                perKmToggle.setChecked(true);
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            } else if (status.equals(StringDecoder.decode(-595786527747662L))) {
                rateInput.setText(String.valueOf(0.79));
                perKmToggle.setChecked(true);
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            } else if (status.equals(StringDecoder.decode(-595799412649550L))) {
                // This preset also clears per-mile explicitly before the upload below.
                rateInput.setText(String.valueOf(0.89384));
                perKmToggle.setChecked(true);
                perMileToggle.setChecked(false);
                perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
            }
            uploadDeductionConfig();
        } else {
            //check
            defaultRateSwitch.setChecked(true);
            // The default rate hides the custom config and locks its inputs, then uploads with the
            // default flag set.
            configCard.setVisibility(View.GONE);
            rateInput.setEnabled(false);
            perMileToggle.setEnabled(false);
            perKmToggle.setEnabled(false);
            uploadDeductionConfig();
        }
    }

    /**
     * Loads the saved deduction config for this device and user in the background and applies it
     * to the screen: tax message, link, unit, rate and default flag.
     */
    private void loadDeductionConfig() {
        String name = StringDecoder.decode(-593733533380174L);
        SharedPreferences sharedPreferences = getSharedPreferences(StringDecoder.decode(-593737828347470L), MODE_PRIVATE);
        if (sharedPreferences.contains(StringDecoder.decode(-593785072987726L))) {
            // If neither preference file has the name, it keeps its initial value.
            name = sharedPreferences.getString(StringDecoder.decode(-594553872133710L), StringDecoder.decode(-594721375858254L));
        } else {
            //Falls back to the application preferences and copies the value over
            if (MasterApplication.prefs == null) {
                // The shared application preferences are opened lazily when nothing has set them
                // yet.
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-593952576712270L), MODE_PRIVATE);
            }
            if (MasterApplication.prefs.contains(StringDecoder.decode(-594047065992782L))) {
                name = MasterApplication.prefs.getString(StringDecoder.decode(-594214569717326L), StringDecoder.decode(-594382073441870L));
                // After this copy, later reads find the name in the activity's own preferences and
                // take the first branch.
                sharedPreferences.edit().putString(StringDecoder.decode(-594386368409166L), name).apply();
            }
        }
        final String userName = name;

        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            String response = StringDecoder.decode(-586217340612174L);

            @Override
            protected Void doInBackground(Void... params) {
                //Creates DeductionConfig object
                JSONObject obDedux = null;
                try {
                    obDedux = new JSONObject();
                    obDedux.put(StringDecoder.decode(-586225930546766L), AppHelper.getInstance().getAndroidId(DeductionConfigActivity.this));
                    obDedux.put(StringDecoder.decode(-586273175187022L), userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.log(StringDecoder.decode(-586298944990798L), StringDecoder.decode(-586359074532942L) + obDedux.toString());
                //Triggers the upload to the url
                OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).build();
                MediaType mediaType;
                String content;
                boolean proxyEnabled;
                String url;

                mediaType = MediaType.parse(StringDecoder.decode(-586402024205902L));
                // The body is a fixed prefix followed by the encrypted JSON payload.
                content= StringDecoder.decode(-586548053093966L)+AppHelper.getInstance().encryptPayload(obDedux.toString());
                proxyEnabled = AppHelper.getInstance().isProxyEnabled(getApplicationContext());
                // With a proxy enabled, no request is made and response keeps its initial value.
                // onPostExecute still runs with that value.
                if(proxyEnabled) return null;
                // Flag 8 is Base64.URL_SAFE, so the encoded URL uses '-' and '_' in place of '+'
                // and '/'.
                url=new String(Base64.decode(MainActivity.sGetDeductionConfig(),8),StandardCharsets.UTF_8);

                RequestBody body = RequestBody.create(mediaType, content);
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-586573822897742L), AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                        .addHeader(StringDecoder.decode(-586625362505294L), MasterApplication.statusA)
                        .url(url)
                        .method(StringDecoder.decode(-586659722243662L), body)
                        .addHeader(StringDecoder.decode(-586681197080142L), StringDecoder.decode(-586737031654990L))
                        .addHeader(StringDecoder.decode(-586883060543054L), StringDecoder.decode(-586943190085198L)+MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-586973254856270L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();
                try {
                    //Parses response
                    response = client.newCall(request).execute().body().string();
                    if(response!=null){
                        // The body is decrypted only when one was read. An IOException leaves
                        // response at its initial value.
                        response = AppHelper.getInstance().decryptString(response);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                DebugLog.log(StringDecoder.decode(-586990434725454L), StringDecoder.decode(-587050564267598L) + response);
                // The screen is filled in only when the response has all three markers and parses
                // as JSON. Otherwise the loading spinner stays, the switch and country card stay
                // hidden, and the default-rate listener is never bound.
                if(response!=null && response.contains(StringDecoder.decode(-587106398842446L)) && response.contains(StringDecoder.decode(-587114988777038L)) && response.contains(StringDecoder.decode(-587123578711630L))){
                    try {
                        JSONObject obRes = new JSONObject(response);
                        // From here on, the more-info card opens the link supplied by the server.
                        taxInfoUrl = obRes.getString(StringDecoder.decode(-587188003221070L));

                        TextView tvTaxMsg = findViewById(R.id.tvTaxMsg);
                        tvTaxMsg.setText(obRes.getString(StringDecoder.decode(-587222362959438L)));

                        // Unit code 0 means per mile and any other value means per km, matching
                        // what uploadDeductionConfig sends. Only the tints change here; the
                        // toggles' checked state is left as it was.
                        if(obRes.getInt(StringDecoder.decode(-587256722697806L))==0){
                            //per mile
                            perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                            perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
                        }else{
                            //per km
                            perMileToggle.setBackgroundTintList(getResources().getColorStateList(R.color.unselected_rate));
                            perKmToggle.setBackgroundTintList(getResources().getColorStateList(R.color.selected_rate));
                        }
                        // The rate is shown as Double.toString, so 0.601 appears as "0.601".
                        rateInput.setText(String.valueOf(obRes.getDouble(StringDecoder.decode(-587321147207246L))));
                        if (!obRes.getBoolean(StringDecoder.decode(-587346917011022L))) {
                            //not default value
                            //Display custom rate config
                            configCard.setVisibility(View.VISIBLE);
                            defaultRateSwitch.setChecked(false);
                            //enables
                            rateInput.setEnabled(true);
                            perMileToggle.setEnabled(true);
                            perKmToggle.setEnabled(true);
                        } else {
                            //default value
                            defaultRateSwitch.setChecked(true);
                            configCard.setVisibility(View.GONE);
                            //disables
                            rateInput.setEnabled(false);
                            perMileToggle.setEnabled(false);
                            perKmToggle.setEnabled(false);
                        }
                        // Bound only after the loaded state is applied, so the setChecked calls
                        // above don't reach onDefaultRateChecked and upload.
                        // setOnCheckedChangeListener replaces any earlier listener, so a repeat
                        // load never stacks listeners.
                        bindDefaultRateListener();
                        defaultRateSwitch.setVisibility(View.VISIBLE);
                        countryCard.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                super.onPostExecute(unused);
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before doInBackground, so the session
                // status is reloaded before it is put in a request header.
                if(MasterApplication.statusA==null|| MasterApplication.statusA.equals(StringDecoder.decode(-586221635579470L))){
                    AppHelper.getInstance().loadSessionToken(DeductionConfigActivity.this);
                }
                super.onPreExecute();
            }
        };
        async.execute();
    }

    /**
     * Sends the current unit, rate and default flag, together with the device id and user name.
     * The server reply is only logged.
     */
    private void uploadDeductionConfig() {
        String name = StringDecoder.decode(-594725670825550L);
        SharedPreferences sharedPreferences = getSharedPreferences(StringDecoder.decode(-594729965792846L), MODE_PRIVATE);
        if (sharedPreferences.contains(StringDecoder.decode(-594777210433102L))) {
            // Same name lookup and copy-over as in loadDeductionConfig.
            name = sharedPreferences.getString(StringDecoder.decode(-595546009579086L), StringDecoder.decode(-595713513303630L));
        } else {
            //Falls back to the application preferences and copies the value over
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-594944714157646L), MODE_PRIVATE);
            }
            if (MasterApplication.prefs.contains(StringDecoder.decode(-595039203438158L))) {
                name = MasterApplication.prefs.getString(StringDecoder.decode(-595206707162702L), StringDecoder.decode(-595374210887246L));
                sharedPreferences.edit().putString(StringDecoder.decode(-595378505854542L), name).apply();
            }
        }
        final String userName = name;

        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            String response = StringDecoder.decode(-588502263213646L);

            @Override
            protected Void doInBackground(Void... params) {
                //Creates DeductionConfig object
                JSONObject obDedux = null;
                try {
                    obDedux = new JSONObject();
                    obDedux.put(StringDecoder.decode(-588510853148238L), AppHelper.getInstance().getAndroidId(DeductionConfigActivity.this));
                    obDedux.put(StringDecoder.decode(-588558097788494L), userName);
                    // The unit is sent as 0 for per mile and 1 otherwise, the same encoding
                    // loadDeductionConfig reads back.
                    obDedux.put(StringDecoder.decode(-588583867592270L), perMileToggle.isChecked() ? 0 : 1);
                    // The rate, unit and default flag are read from the views when the task runs,
                    // not when it was started.
                    obDedux.put(StringDecoder.decode(-588648292101710L), Double.parseDouble(rateInput.getText().toString()));
                    obDedux.put(StringDecoder.decode(-588674061905486L), defaultRateSwitch.isChecked());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.log(StringDecoder.decode(-588708421643854L), StringDecoder.decode(-588768551185998L) + obDedux.toString());
                //Triggers the upload to the url
                OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).build();
                MediaType mediaType;
                String content;
                boolean proxyEnabled;
                String url;

                mediaType = MediaType.parse(StringDecoder.decode(-588811500858958L));
                content= StringDecoder.decode(-588957529747022L)+AppHelper.getInstance().encryptPayload(obDedux.toString());
                proxyEnabled = AppHelper.getInstance().isProxyEnabled(getApplicationContext());
                // With a proxy enabled, no request is made. onPostExecute still hides the updating
                // spinner.
                if(proxyEnabled) return null;
                url=new String(Base64.decode(MainActivity.sGetDeductionConfig(),8),StandardCharsets.UTF_8);

                RequestBody body = RequestBody.create(mediaType, content);
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-588983299550798L), AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                        .addHeader(StringDecoder.decode(-589034839158350L), MasterApplication.statusA)
                        .url(url)
                        .method(StringDecoder.decode(-589069198896718L), body)
                        .addHeader(StringDecoder.decode(-589090673733198L), StringDecoder.decode(-589146508308046L))
                        .addHeader(StringDecoder.decode(-589292537196110L), StringDecoder.decode(-589352666738254L)+MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-589382731509326L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .build();
                try {
                    //Parses response
                    response = client.newCall(request).execute().body().string();
                    if(response!=null){
                        response = AppHelper.getInstance().decryptString(response);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // Hidden whatever the outcome, including when no request was made.
                updatingProgress.setVisibility(View.GONE);
                DebugLog.log(StringDecoder.decode(-589399911378510L), StringDecoder.decode(-589460040920654L) + response);
                if(response!=null && response.contains(StringDecoder.decode(-589515875495502L))){
                }
                super.onPostExecute(unused);
            }

            @Override
            protected void onPreExecute() {
                // Reloads the session status before the background request reads it for a header.
                if(MasterApplication.statusA==null || MasterApplication.statusA.equals(StringDecoder.decode(-588506558180942L))){
                    AppHelper.getInstance().loadSessionToken(DeductionConfigActivity.this);
                }
                // Shown before the request, one spinner shared by all uploads.
                updatingProgress.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        };
        async.execute();
    }

    /**
     * Hooks the default-rate switch to onDefaultRateChecked. Called only after a config has loaded
     * successfully.
     */
    public void bindDefaultRateListener() {
        defaultRateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onDefaultRateChecked(buttonView, isChecked);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deduction_config);
        perMileToggle = findViewById(R.id.per_mile);
        perKmToggle = findViewById(R.id.per_km);
        loadingProgress = findViewById(R.id.pbLoadingDeduction);
        rateInput = findViewById(R.id.etDedux);
        configCard = findViewById(R.id.cvDeductionConfig);
        countryCard = findViewById(R.id.cvDeductionByCountry);
        moreCard = findViewById(R.id.cvMoreDedux);
        backButton = findViewById(R.id.ivBack);
        updatingProgress = findViewById(R.id.pbUpdatingDeduction);

        backButton.setOnClickListener((view) -> {
            onBackClick(view);
        });
        defaultRateSwitch = findViewById(R.id.swDefaultRate);
        rateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        moreCard.setOnClickListener((view) -> {
            onTaxInfoClick(view);
        });

        // The unit toggles are bound before loading, but the load only changes tints and not
        // checked state, so it triggers no upload.
        perKmToggle.setOnCheckedChangeListener((button, checked) -> {
            onPerKmChecked(button, checked);
        });
        perMileToggle.setOnCheckedChangeListener((button, checked) -> {
            onPerMileChecked(button, checked);
        });

        // Loading starts last, after the views and listeners above are in place.
        loadDeductionConfig();
    }
}
