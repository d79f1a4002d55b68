/*
 * Lists nearby car ads fetched from a server and lets a user with a profile ask to post a new one.
 * loadAds posts an encrypted JSON body over OkHttp on an AsyncTask and decrypts the reply, then
 * showAds parses it into AdItem objects. Each AdItem is appended later through addAdAsync, and the
 * RecyclerView is told about each insertion. The ads list is shared by loadAds, showAds, addAd and
 * the adapter. The loading flag links the add-ad button to requestAdPermission, so only one
 * permission request runs at a time.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class CarAdsctivity extends AppCompatActivity {
    /**
     * Backing list for the adapter. loadAds replaces it with a new list, showAds clears it, and
     * addAd appends to it; all of these run on the UI thread.
     */
    public List<AdItem> ads;
    private RecyclerView adsList;
    public FrameLayout progressBar;
    /**
     * Set true in requestAdPermission's onPreExecute and false in its onPostExecute; the button
     * click handler ignores taps while it is true.
     */
    boolean loading = false;
    public TextView adButton;
    /**
     * Exactly one of adsList, noAdsView and failView is made visible, depending on whether the
     * load succeeded and returned any ads.
     */
    ConstraintLayout noAdsView, failView;



    /**
     * Plain holder for one ad. Its constructor takes the same parameters in the same order as
     * addAd and addAdAsync, so a change to one must be made to all three.
     */
    class AdItem{
        String address;
        String pic1;
        String pic2;
        String pic3;
        String pic4;
        String pic5;
        String pic6;
        String description;
        String adType;
        String title;
        String value;
        String odometer;
        String webTag;
        String contact;
        String label;
        String thumbnail;
        String username;
        Long date;

        AdItem(String label, String webTag, String adType, String title, String odometer, String address,  String contact, String description, String pic1, String pic2, String pic3, String pic4, String pic5, String pic6, String thumbnail, Long date, String value, String username){
            this.label = label;
            this.webTag = webTag;
            this.adType = adType;
            this.title = title;
            this.odometer = odometer;
            this.address = address;
            this.contact = contact;
            this.description = description;
            this.pic1 = pic1;
            this.pic2 = pic2;
            this.pic3 = pic3;
            this.pic4 = pic4;
            this.pic5 = pic5;
            this.pic6 = pic6;
            this.thumbnail = thumbnail;
            this.date = date;
            this.value = value;
            this.username = username;
        }
    }

    /**
     * Asks the server whether this device may post an ad now. A decrypted reply of "0" opens
     * AddCarAdActivity; any other reply shows the one-ad-per-day message; no reply shows a
     * connection-failure toast.
     */
    private void requestAdPermission(String androidID, Context context) {
        new AsyncTask<Void, Void, String>() {
            String response;
            @Override
            protected String doInBackground(Void... voids) {
                // Only TLS 1.2 and these three AES-128-GCM suites are allowed. A server that
                // offers none of them fails the handshake with an IOException, which leaves
                // response null.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                // The body is form-encoded as a single json= field holding the encrypted JSON
                // text.
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                JSONObject data = null;

                try {

                    data = new JSONObject("{}");
                    data.put("androidid", androidID);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create("json="+ AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                // With a proxy active the task returns before any network call, so response stays
                // null and onPostExecute shows the connection-failure toast.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())){
                    return null;
                }
                // The endpoint is Base64 text decoded with the URL-safe alphabet; the device id is
                // sent both in this query string and inside the encrypted body.
                String url = new String(Base64.decode(MainActivity.sRequestCouldCreateAd(),Base64.URL_SAFE), StandardCharsets.UTF_8)+"?androidid="+androidID;
                DebugLog.log("NEWPHP", "url13: "+url);
                DebugLog.log("NEWPHP", "send13: "+data);
                // Connect waits up to 10 s and each read up to 8 s; a timeout surfaces as an
                // IOException in the try block below.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(10,TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.countryCode)
                        .addHeader("Authorization", "Token "+MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .url(url)
                        .build();

                try {
                    // The raw body is read as a string and then decrypted, so the field holds
                    // plain text by the time onPostExecute checks it.
                    response = client.newCall(request)
                            .execute().body().string();
                    if(response != null){
                        response = AppHelper.getInstance().decryptString(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The result is always null; the reply travels to onPostExecute through the
                // response field, not through the return value.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Cleared before any branch, so the button accepts taps again whatever the
                // outcome.
                loading = false;
                if(response == null || response.toString() == null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CarAdsctivity.this, getString(R.string.fail_check_your_connection), Toast.LENGTH_LONG).show();
                }else{
                    // A reply of "0" grants permission; any other non-null text, including an
                    // error body, counts as a refusal.
                    if(response.toString().equals("0")){

                        Intent intent = new Intent(CarAdsctivity.this, AddCarAdActivity.class);
                        startActivity(intent);

                        // The progress overlay stays up for 500 ms after startActivity, so it is
                        // still covering this screen while AddCarAdActivity opens.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 500);


                    } else {
                        Toast.makeText(CarAdsctivity.this, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.only_1_ad_per_day))), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so loading is already true by the
                // time a second tap could arrive.
                progressBar.setVisibility(View.VISIBLE);
                loading = true;
                super.onPreExecute();
            }
        }.execute();

    }

    /**
     * Appends to ads only and does not notify the adapter; addAdAsync sends the insertion
     * notification after calling it.
     */
    public void addAd(String label, String webTag, String adType, String title, String odometer, String address,  String contact, String description, String pic1,String pic2,String pic3,String pic4,String pic5,String pic6,String thumbnail, Long date, String value, String username){
        ads.add(new AdItem(label,webTag,adType,title, odometer, address,contact,description,pic1,pic2,pic3,pic4,pic5,pic6,thumbnail,date,value, username));
        DebugLog.log("RECYCLER", "INSERIU!!!!!!!!!!!!!!!");
    }
    
    /**
     * Fetches the ad list for the given position and hands the decrypted reply to showAds, or
     * shows failView if there is no reply.
     */
    public void loadAds(String latitude, String longitude, Activity activity){
        new AsyncTask<Void, Void, String>() {
            String response = null;
            // Decoded with Base64.DEFAULT when the task object is built on the calling thread,
            // before doInBackground runs.
            String url = new String(Base64.decode(MainActivity.sRequestListaJSON(),Base64.DEFAULT), StandardCharsets.UTF_8);
            @Override
            protected String doInBackground(Void... voids) {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                JSONObject data = null;

                try {

                    data = new JSONObject("{}");
                    // Both coordinates are sent as strings, just as the caller formatted them.
                    data.put("lat", latitude);
                    data.put("lon", longitude);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.log("DASDASDASDsss", "send: "+data.toString());

                RequestBody body = RequestBody.create("json="+AppHelper.getInstance().encryptPayload(data.toString()), mediaType);

                // As in requestAdPermission, an active proxy skips the request; response stays
                // null and failView is shown.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())){
                    return null;
                }
                DebugLog.log("NEWPHP", "url14: "+url);
                DebugLog.log("NEWPHP", "send14: "+data);
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(10,TimeUnit.SECONDS)
                            .readTimeout(8, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();
                    Request request = new Request.Builder()
                            .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader("country", MasterApplication.countryCode)
                            .addHeader("Authorization", "Token "+MainActivity.sLavaRapido())
                            .addHeader("Key", (AppHelper.getInstance().buildEncryptedToken(getApplicationContext())))
                            .post(body)
                            .url(url)
                            .build();
                    response = client.newCall(request)
                            .execute().body().string();
                    if(response != null){
                        response = AppHelper.getInstance().decryptString(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Any non-null text goes to showAds, which itself falls back to noAdsView when the
                // text is not a non-empty JSON array.
                if(response != null){
                    showAds(response, activity);
                }else{
                    //Something went wrong
                    adsList.setVisibility(View.GONE);
                    noAdsView.setVisibility(View.GONE);
                    failView.setVisibility(View.VISIBLE);
                    DebugLog.log("FALHOU","kkkk");
                }
                progressBar.setVisibility(View.INVISIBLE);
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                // Replacing ads here means showAds and addAd always work on a non-null list, even
                // on the first load.
                progressBar.setVisibility(View.VISIBLE);
                //create a list
                ads = new ArrayList<>();
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Adds one ad on the UI thread once its task runs. AsyncTask.execute runs tasks one after
     * another, so ads are appended in the order of these calls.
     */
    public void addAdAsync(String label, String webTag, String adType, String title, String odometer, String address,  String contact, String description, String pic1,String pic2,String pic3,String pic4,String pic5,String pic6,String thumbnail, Long date, String value, String username){
        // The background step does nothing; the task exists only to run the append in
        // onPostExecute, on the UI thread after earlier queued tasks.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                addAd(label, webTag, adType, title, odometer, address, contact,description, pic1, pic2, pic3, pic4, pic5, pic6, thumbnail, date, value, username);
                // ads.size() - 1 is the index of the item just appended. For example, on the third
                // queued call the list has 3 items, so position 2 is reported.
                RecyclerView.Adapter<?> adapter = adsList.getAdapter();
                if (adapter != null) {
                    adapter.notifyItemInserted(ads.size() - 1);
                }
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Parses the reply into ads and shows either the list or the no-ads view. It never shows
     * failView; unreadable JSON is treated as an empty result.
     */
    public void showAds(String response, Activity activity){
        DebugLog.log("ADS","1");
        JSONArray array = null;

        // On a parse failure array stays null, and the code falls through to the no-ads branch
        // below.
        try {
            array = new JSONArray(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared before the loop so a reload does not keep items from an earlier reply.
        ads.clear();
        if(array != null && array.length() > 0){
            DebugLog.log("JSON recebido", array.toString());
            String address = "";
            String pic1 = "";
            String pic2 = "";
            String pic3 = "";
            String pic4 = "";
            String pic5 = "";
            String pic6 = "";
            String description = "";
            String adType = "";
            String title = "";
            String value = "";
            String odometer = "";
            String webTag = "";
            String contact = "";
            String thumbnail = "";
            String username = "";
            // Declared outside the loop and reset at the start of each object, so a key missing
            // from an object leaves its field "" (or 0 for date).
            long date = 0;

            for (int i = 0; i < array.length(); i++) {
                // Every field is reset at the start of each object, so values never carry over
                // from the previous ad.
                address = pic1 = pic2 = pic3 = pic4 = pic5 = pic6 = description = adType = title = "";
                value = odometer = webTag = contact = thumbnail = username = "";
                date = 0;

                try {
                    // Each key is read in its own try, so a missing or mistyped key only leaves
                    // that field at its reset value and the other fields are still read.
                    webTag = array.getJSONObject(i).getString("webtag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    adType = array.getJSONObject(i).getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    title = array.getJSONObject(i).getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    odometer = array.getJSONObject(i).getString("odometer");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    address = array.getJSONObject(i).getString("address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    contact = array.getJSONObject(i).getString("contact");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    description = array.getJSONObject(i).getString("description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    pic1 = array.getJSONObject(i).getString("pic1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    pic2 = array.getJSONObject(i).getString("pic2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    pic3 = array.getJSONObject(i).getString("pic3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    pic4 = array.getJSONObject(i).getString("pic4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    pic5 = array.getJSONObject(i).getString("pic5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    pic6 = array.getJSONObject(i).getString("pic6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The thumbnail is read from the "pic1" key, so it always equals pic1.
                    thumbnail = array.getJSONObject(i).getString("pic1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A date that is missing or not numeric leaves date at 0.
                    date = array.getJSONObject(i).getLong("date");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    value = array.getJSONObject(i).getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    username = array.getJSONObject(i).getString("username");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log("RECYCLERVIEW", "VAI INSERIR");
                // The item is queued rather than added right away; label is always passed as "".
                addAdAsync( "",webTag,adType,title, odometer, address, contact, description, pic1, pic2, pic3, pic4, pic5, pic6, thumbnail, date, value, username);
            }

            // The adapter is attached while the queued items are still pending. Each queued task
            // then appends one ad and notifies this adapter.
            CarAdAdapter adapter = new CarAdAdapter(ads, this);
            adsList.setAdapter(adapter);
            adsList.setVisibility(View.VISIBLE);
        }else{
            adsList.setVisibility(View.GONE);
            noAdsView.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
        // Hidden here as well as in loadAds, so a direct call to showAds also removes the overlay.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below; otherwise they return
        // null.
        setContentView(R.layout.activity_car_adsctivity);

        noAdsView = findViewById(R.id.ivNoAds);
        failView = findViewById(R.id.ivFail);
        adsList = findViewById(R.id.listAds);

        adsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adsList.setLayoutManager(layoutManager);
        adButton = findViewById(R.id.btAddAd);

        // Hides the add button when the list is scrolled to the bottom, so it does not cover the
        // last item. It shows the button again on any other scroll state change.
        adsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only at the bottom edge. Lists of 5 or fewer
                // items never hide the button.
                if(!recyclerView.canScrollVertically(1) && adsList.getAdapter().getItemCount() > 5){
                    // The button shrinks to zero scale and then becomes INVISIBLE; the else branch
                    // below looks for that INVISIBLE state to know when to bring it back.
                    adButton.animate().setDuration(220).setInterpolator(new AnticipateInterpolator(3f)).scaleX(0).scaleY(0)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    adButton.setVisibility(View.INVISIBLE);
                                }
                            }).start();
                }else{
                    // The scale is reset to 0 before growing, so the overshoot animation always
                    // starts from nothing.
                    if(adButton.getVisibility() == View.INVISIBLE){
                        adButton.setVisibility(View.VISIBLE);
                        adButton.setScaleX(0);
                        adButton.setScaleY(0);
                        adButton.animate().setDuration(220).setInterpolator(new OvershootInterpolator(3f)).scaleX(1).scaleY(1).start();
                    }
                }
            }
        });

        progressBar = findViewById(R.id.progressBarAds);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A permission request is already running; a second tap is ignored.
                if(loading){
                    return;
                }
                // Without the profile flag no request is sent, and the user is told to create a
                // profile first.
                if(MasterApplication.prefs.getBoolean("com.galroren.rebu.UserHasProfileV2", false)){
                    requestAdPermission(MasterApplication.deviceId, CarAdsctivity.this);
                }else{
                    Toast.makeText(CarAdsctivity.this, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, getString(R.string.must_create_profile_ad))), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The stored maxSpeed and totalDistance values are passed as the latitude and longitude
        // strings.
        loadAds(String.valueOf(MasterApplication.maxSpeed), String.valueOf(MasterApplication.totalDistance),this);

    }

    @Override
    protected void onDestroy() {
        // Resets the shared flag so that other code sees this screen as closed.
        MainActivity.isCarAdsOpen = false;
        super.onDestroy();
    }

}
