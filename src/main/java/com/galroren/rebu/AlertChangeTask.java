/*
 * Sends a request that changes the status of one existing alert, then updates the
 * RouboInformarActivity form from the reply. The activity builds the task with an alert id, a
 * target status and an already decoded URL, then runs it. onPreExecute stores a just_reload
 * activity result. doInBackground posts an encrypted form body over a TLS 1.2 OkHttp client and
 * keeps the decrypted reply in the response field. onPostExecute reads that field on the UI thread
 * and, on a reply of "1", installs ChangeBrandSelectListener on the brand spinner.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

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

class AlertChangeTask extends AsyncTask<Void, Void, String> {
    /**
     * Activity that started the task; its views and fields are changed only from the UI-thread
     * callbacks, and ChangeBrandSelectListener reaches it through this field.
     */
    final RouboInformarActivity activity;
    final String alertId;
    final int status;
    /**
     * Decrypted server reply, written in doInBackground and read in onPostExecute; it stays null
     * when the request is skipped or ends in an IOException, and onPostExecute then leaves the
     * screen as it is.
     */
    String response = null;
    final String url;

    AlertChangeTask(RouboInformarActivity activity, String alertId, int status, String url) {
        this.activity = activity;
        this.alertId = alertId;
        this.status = status;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        DebugLog.log("LOGDGDGDGdddd", "change " + alertId + " to: " + status);
        // Limits the connection to TLS 1.2 and these three AES-128-GCM suites; a server that
        // offers none of them makes the call fail with an IOException, caught below.
        ConnectionSpec spec = new ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();
        MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
        JSONObject data = null;
        try {
            data = new JSONObject();
            // Integer.valueOf turns the id text into a JSON number, so "12" is sent as 12; text
            // that is not a decimal integer throws NumberFormatException, which this catch does
            // not handle.
            data.put("id", Integer.valueOf(alertId));
            data.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.log("LOGDGDGDGdddd", "resp: " + AppHelper.getInstance().encryptPayload(data.toString()));
        // The body is one form field named json whose value is the encrypted JSON text, for
        // example json= followed by the encrypted form of {"id":12,"status":0}.
        RequestBody requestBody = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), MEDIA_TYPE_FORM);
        // When AppHelper reports a proxy, the task returns before any network call, so response
        // stays null and onPostExecute changes nothing.
        if (AppHelper.getInstance().isProxyEnabled(activity.getApplicationContext())) {
            return null;
        }
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("app_version", AppHelper.getInstance().getVersionCode2(activity.getPackageManager(), activity.getPackageName()))
                    .addHeader("country", MasterApplication.statusA)
                    .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                    .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(activity.getApplicationContext()))
                    .post(requestBody)
                    .url(url)
                    .build();
            // execute() blocks this background thread for up to the 20-second connect and read
            // timeouts; connection retries are off, so one failed attempt ends the request.
            response = client.newCall(request).execute().body().string();
            if (response != null) response = AppHelper.getInstance().decryptString(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts, so the activity result carries
        // just_reload=true even when the request later fails and the activity is finished.
        Intent result = new Intent();
        result.putExtra("just_reload", true);
        result.setPackage(activity.getPackageName());
        activity.setResult(Activity.RESULT_OK, result);

        DebugLog.log("LOGDGDGDGdddd", "setResult");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        DebugLog.log("LOGDGDGDGdddd", "resp: " + response);
        // A null or empty reply leaves the screen unchanged, "1" reveals the hidden form, and any
        // other text counts as a failure.
        if (response == null || response.equals("")) {
        } else if (response.equals("1")) {
            ProgressBar pb = activity.findViewById(R.id.pbChecking);
            ScrollView sc = activity.findViewById(R.id.svMessages);
            FrameLayout btn = activity.findViewById(R.id.btnSignup);
            ConstraintLayout cl = activity.findViewById(R.id.constraintLayout);

            pb.setVisibility(View.GONE);
            cl.setVisibility(View.VISIBLE);
            sc.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);

            // Posting attaches the brand listener in a later UI-thread message instead of during
            // this callback.
            activity.brandSpinner.post(this::attachBrandListener);
            activity.plateEdit.requestFocus();
        } else {
            // Any reply other than "1" shows a long toast and closes the activity, unless it is
            // already finishing.
            Toast.makeText(activity, "Falha ao comunicar com o servidor.", Toast.LENGTH_LONG).show();
            if (!activity.isFinishing())
                activity.finish();
        }
        super.onPostExecute(s);
    }

    /**
     * Hands this task to the listener, which reaches the activity through the activity field.
     */
    private void attachBrandListener() {
        activity.brandSpinner.setOnItemSelectedListener(new ChangeBrandSelectListener(this));
    }
}
