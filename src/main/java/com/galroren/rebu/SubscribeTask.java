package com.galroren.rebu;

import android.os.AsyncTask;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;
import app.log.DebugLog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the student's e-mail to the backend to ask for the student price; the backend's answer
 * is the student state that the paywall then shows.
 */
class SubscribeTask extends AsyncTask<Void, Void, String> {

    final SubscribeActivity activity;
    final String email;
    final String url;

    SubscribeTask(SubscribeActivity activity, String email, String url) {
        this.activity = activity;
        this.email = email;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingBar.setVisibility(View.VISIBLE);
        activity.actionButtonText.setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("email", email);
            requestBody.put("deviceId", MasterApplication.deviceId);
            RequestBody body = RequestBody.create(AppHelper.getInstance().encryptPayload(requestBody.toString()), MediaType.parse("application/json; charset=utf-8"));
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + MainActivity.sLavaRapido())
                    .url(url)
                    .post(body)
                    .build();
            return AppHelper.getInstance().decryptString(client.newCall(request).execute().body().string());
        } catch (IOException | JSONException e) {
            DebugLog.log("SubscribeTask", String.valueOf(e));
            return null;
        }
    }

    @Override
    protected void onPostExecute(String state) {
        activity.loadingBar.setVisibility(View.GONE);
        activity.actionButtonText.setVisibility(View.VISIBLE);
        if (state != null) {
            activity.onAlunoStateChanged(state);
        }
    }
}
