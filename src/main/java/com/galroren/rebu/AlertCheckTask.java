/*
 * Asks the server whether this device and user already have an active alert, then shows the alert
 * form, a delete prompt or closes the screen. RouboInformarActivity starts it from onResume until
 * alertChecked is set. doInBackground posts the encrypted android_id and saved email over TLS 1.2
 * and leaves the decrypted reply in the response field. onPostExecute sets alertChecked, then
 * reveals the form on "1", or reads an alert id from a JSON reply and offers to delete it.
 * Deleting goes through activity.changeAlert with status 0, which starts AlertChangeTask.
 */
package com.galroren.rebu;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

class AlertCheckTask extends AsyncTask<Void, Void, String> {
    final RouboInformarActivity activity;
    /**
     * Decrypted reply shared from doInBackground to onPostExecute; null when the request is
     * skipped or ends in an IOException.
     */
    String response = null;
    final String url;

    AlertCheckTask(RouboInformarActivity activity) {
        this.activity = activity;
        // The URL is decoded once, at construction on the calling thread, from URL-safe Base64
        // into UTF-8 text.
        this.url = new String(Base64.decode(MainActivity.sCheckHasAlert(), Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    @Override
    protected String doInBackground(Void... voids) {
        ConnectionSpec spec = new ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();
        MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("android_id", MasterApplication.deviceId);
            // MasterApplication.prefs is a shared static that may not be set yet, so it is loaded
            // from the app's private preferences before the saved email is read; with no saved
            // email the default address string is sent.
            if (MasterApplication.prefs == null) MasterApplication.prefs = activity.getSharedPreferences("com.galroren.rebu", MainActivity.MODE_PRIVATE);
            data.put("email", MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "default@email.com"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single form field, json, holding the encrypted JSON text with android_id and email.
        RequestBody requestBody = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), MEDIA_TYPE_FORM);
        // With a proxy reported, no request is made; response stays null, so onPostExecute shows
        // the failure toast and finishes the activity.
        if (AppHelper.getInstance().isProxyEnabled(activity.getApplicationContext())) {
            return null;
        }
        try {
            // Unlike the client in AlertChangeTask, this one lets OkHttp retry after a connection
            // failure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request request = new Request.Builder()
                    .addHeader("app_version", AppHelper.getInstance().getVersionCode2(activity.getPackageManager(), activity.getPackageName()))
                    .addHeader("country", MasterApplication.statusA)
                    .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                    .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(activity.getApplicationContext()))
                    .post(requestBody)
                    .url(url)
                    .build();

            // Logs the request JSON before encryption, not the encrypted body that is sent.
            DebugLog.log("IHUDLASDASd", "send: " + data.toString());
            response = client.newCall(request).execute().body().string();
            if (response != null) response = AppHelper.getInstance().decryptString(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String s) {
        DebugLog.log("LOGDGDGDGdddd", "resp: " + response);

        // Set before looking at the reply, so a later onResume never starts a second check,
        // whether this one succeeded or not.
        activity.alertChecked = true;
        // A null or empty reply ends the screen with a long toast.
        if (response == null || response.equals("")) {
            Toast.makeText(activity, "Falha na conexão com o servidor", Toast.LENGTH_LONG).show();
            activity.finish();
        } else if (response.equals("1")) {
            ProgressBar pb = activity.findViewById(R.id.pbChecking);
            ScrollView sc = activity.findViewById(R.id.svMessages);
            FrameLayout btn = activity.findViewById(R.id.btnSignup);
            ConstraintLayout cl = activity.findViewById(R.id.constraintLayout);

            pb.setVisibility(View.GONE);
            cl.setVisibility(View.VISIBLE);
            sc.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);

            activity.brandSpinner.post(this::attachBrandListener);
            activity.plateEdit.requestFocus();
        } else {
            // Any other reply must be a JSON object with an "id"; text that is not JSON, or has no
            // id, goes to the JSONException branch, which closes the activity.
            String alertId = "";
            try {
                JSONObject alertObj = new JSONObject(response);
                alertId = alertObj.getString("id");

            AlertDialog.Builder builder;

            // A final copy, so the positive-button lambda can capture the parsed id.
            final String finalAlertId = alertId;
            builder = new AlertDialog.Builder(activity);
            // setCancelable(false) blocks the back button and outside touches, so the two buttons
            // are the only way out of the dialog.
            builder.setTitle(MainActivity.styleText(MainActivity.titleStyle, "ALERTA ATIVO"))
                    .setMessage(MainActivity.styleText(MainActivity.textStyle, "Você já possui um alerta ativo, para criar outro é necessário apagar o atual."))
                    .setIcon(R.drawable.roubomarker)
                    .setCancelable(false)
                    .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, "APAGAR ALERTA"), (dialog, which) -> deleteAlert(finalAlertId, dialog, which))
                    .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, activity.getString(R.string.Cancel)), (dialog, which) -> onCancelClicked(dialog, which))
                    .create()
                    .show();
            } catch (JSONException e) {
                Toast.makeText(activity, "Falha na conexão com o servidor", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
        super.onPostExecute(s);
    }

    private void attachBrandListener() {
        activity.brandSpinner.setOnItemSelectedListener(new CheckBrandSelectListener(this));
    }

    /**
     * Closes the dialog and the screen; it does nothing if the activity is already finishing.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            dialog.dismiss();
            activity.finish();
        }
    }

    /**
     * Asks the activity to set the active alert to status 0; that starts an AlertChangeTask, whose
     * reply of "1" then reveals the form.
     */
    private void deleteAlert(String finalAlertId, DialogInterface dialog, int which) {
        activity.changeAlert(finalAlertId, 0);
    }

}
