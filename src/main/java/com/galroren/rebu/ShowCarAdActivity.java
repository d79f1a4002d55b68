/*
 * Shows one car ad from static fields that the caller must fill before starting the activity,
 * since onCreate reads them once to fill the views and hides any view whose value is empty. The
 * decoded webtag's first 15 characters are compared with a value saved in preferences, and that
 * decides whether the screen offers contact controls or delete controls. Contacting shares the
 * seller's details through AppHelper. Deleting asks for confirmation, then deleteAd posts the
 * encrypted webtag in an AsyncTask and closes the screen when the decrypted reply is "1". Tapping
 * the picture hands the non-empty photo URLs to ShowAdPhotosActivity through its static photoUrls
 * field.
 */
package com.galroren.rebu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import com.bumptech.glide.request.RequestOptions;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class ShowCarAdActivity extends AppCompatActivity {

    public static String adIdentifier = "";
    /**
     * Holds text that is reversed and then Base64-decoded. onCreate uses the first 15 decoded
     * characters to test ownership, and deleteAd sends the whole decoded text to the server.
     */
    public static String webtag = "";
    public static String adType = "";
    public static String adTitle = "";
    public static String price = "";
    public static String address = "";
    public static String odometer = "";
    public static String contactInfo = "";
    public static String description = "";
    public static String photoUrl1 = "";
    public static String photoUrl2 = "";
    public static String photoUrl3 = "";
    public static String photoUrl4 = "";
    public static String photoUrl5 = "";
    public static String photoUrl6 = "";
    /**
     * Seconds since the epoch. Zero or a negative value hides the date view.
     */
    public static Long createdAt = 0L;
    /**
     * When non-empty, this replaces the text set from price. Because its block runs after the
     * price block, an empty priceDisplay hides priceView even when price is set.
     */
    public static String priceDisplay = "";
    public static String sellerName = "";

    TextView typeView;
    TextView titleView;
    TextView priceView;
    TextView dateView;
    TextView addressView;
    TextView odometerView;
    TextView descriptionView;
    TextView usernameView;
    TextView userLabelView;
    TextView reportView;
    TextView addToContactsView;
    FloatingActionButton showFab;

    TextView deleteView;
    FloatingActionButton deleteFab;

    ImageView pictureView;
    FrameLayout deletingLayout;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.activity_show_car_ad);

        typeView = findViewById(R.id.tvAdShowType);
        titleView = findViewById(R.id.tvAdShowTitle);
        addressView = findViewById(R.id.tvAdShowAddress);
        descriptionView = findViewById(R.id.tvAdShowDescr);

        dateView = findViewById(R.id.tvAdShowDate);
        odometerView=findViewById(R.id.tvAdShowOdometer);
        usernameView = findViewById(R.id.tvAdShowUsername);
        userLabelView = findViewById(R.id.tvShowAdUser);
        pictureView = findViewById(R.id.ivAdShowPicture);

        priceView = findViewById(R.id.tvAdShowPrice);
        reportView = findViewById(R.id.tvAdShowDenunciar);
        addToContactsView = findViewById(R.id.tvAdAddToContacts);
        showFab = findViewById(R.id.fabAdShow);

        deleteView = findViewById(R.id.tvAdDelete);
        deleteFab = findViewById(R.id.fabAdShowDelete);
        deletingLayout = findViewById(R.id.layDeleting);


        typeView.setText(adType);
        titleView.setText(adTitle);
        addressView.setText(address);

        toolbar = findViewById(R.id.toolbarAdShow);
        setSupportActionBar(toolbar);
        // The toolbar's navigation arrow only finishes this activity.
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        DebugLog.log("deviceid JSON",webtag);
        DebugLog.log("deviceid Gallery",MasterApplication.deviceId);

        DebugLog.log("webtag", webtag);
        // Reversal comes before Base64 decoding, so "xyz" is decoded as "zyx". The decoded text
        // must hold at least 15 characters for the substring below.
        String reversed = new StringBuilder(webtag).reverse().toString();
        DebugLog.log("reversed",reversed);
         String decoded = new String(Base64.decode(reversed,Base64.DEFAULT));
         DebugLog.log("decoded",decoded);
         String credential = decoded.substring(0,15);
        DebugLog.log("DECODED",credential);

        // Preferences are fetched from the same named file if MasterApplication has not set them
        // yet.
        if (MasterApplication.prefs==null) {
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }

        // The default "0" has fewer than 15 characters, so substring throws. The fallback then
        // sets a 16-character value, which can never equal the 15-character credential, so the
        // contact controls are shown.
        String g = MasterApplication.prefs.getString("com.galroren.rebu.aid","0");
        String gg ="";
        try {
            gg = g.substring(0, 15);
        } catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
            gg ="0101010101010101";
        }

        // The ad belongs to this device: offer deletion instead of contact
        if (credential.equals(gg)){
            addToContactsView.setVisibility(View.GONE);
            showFab.hide();
            deleteView.setVisibility(View.VISIBLE);
            deleteFab.show();
        } else {
            addToContactsView.setVisibility(View.VISIBLE);
            showFab.show();
            deleteView.setVisibility(View.GONE);
            deleteFab.hide();
        }



        // This result is overwritten by the priceDisplay block further down.
        if (!price.equals("")){
            priceView.setText(price);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        if ( createdAt > 0) {
            // Converts seconds to the milliseconds that Date expects. For example, 90 becomes
            // 90,000.
            long mSecond = (long) createdAt*1000;
            Date mDate = new Date(mSecond);

            SimpleDateFormat sdf;
            // A statusA of "us" selects a month-first pattern and any other value selects
            // day-first. Month names follow the device's default locale.
            if (MasterApplication.statusA.equals("us")){
                sdf = new SimpleDateFormat("MMM dd yyyy");
            } else {
                sdf = new SimpleDateFormat("dd MMM yyyy");
            }
            String adDate = sdf.format(mDate);

            dateView.setText(adDate);

            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }

        // A value that already contains "km" or "mi" is shown as is. Otherwise a unit is added by
        // statusA, so "120000" under "us" becomes the label, then " 120000 mi.".
        if (!odometer.equals("")){
            if (odometer.contains("km")) {
                odometerView.setText(getString(R.string.Odometer__) +
                        " " + odometer);
            } else if (odometer.contains("mi")) {
                odometerView.setText(getString(R.string.Odometer__) +
                        " " +  odometer);
            } else {
                if (MasterApplication.statusA.equals("us")) {
                    odometerView.setText(getString(R.string.Odometer__) +
                            " " + odometer + " mi.");
                } else {
                    odometerView.setText(getString(R.string.Odometer__) +
                            " " + odometer + " km");
                }

            }

            odometerView.setVisibility(View.VISIBLE);
        } else {
            odometerView.setVisibility(View.GONE);
        }

        if (!description.equals("")){
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        if (!sellerName.equals("")){
            usernameView.setText(sellerName);
            usernameView.setVisibility(View.VISIBLE);
            userLabelView.setVisibility(View.VISIBLE);
        } else {
            usernameView.setVisibility(View.GONE);
            userLabelView.setVisibility(View.GONE);
        }

        if (!priceDisplay.equals("")){
            // A value that already contains "$" is shown unchanged. Otherwise statusC and a space
            // are put in front, so "5000" becomes statusC + " 5000".
            if (priceDisplay.contains("$")){
                priceView.setText(priceDisplay);
            } else {
                priceView.setText(MasterApplication.statusC  + " " + priceDisplay);
            }

            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }


        showFab.setOnClickListener(this::contactSeller);
        deleteFab.setOnClickListener(this::showDeleteDialog);

        pictureView.setOnClickListener(this::openPhotos);

        // The image URL is a prefix decoded from MainActivity.sAdPubl() with URL-safe Base64,
        // followed by photoUrl1. The placeholder drawable is shown while loading and also on
        // error.
        Glide.with(ShowCarAdActivity.this)
                .load(new String(Base64.decode(MainActivity.sAdPubl(),Base64.URL_SAFE))+photoUrl1)
                .apply(((RequestOptions) new RequestOptions()
                        .placeholder(R.drawable.ic_no_picture))
                        .error(R.drawable.ic_no_picture)
                )
                .into(pictureView);
        DebugLog.log("GLIDE",new String(Base64.decode(MainActivity.sAdPubl(),Base64.URL_SAFE))+photoUrl1);

    }


    private void onBackClicked(View v) {
        finish();
    }

    /**
     * With a seller name the title is formed with no space, so seller "S" and title "T" give
     * "S(T)". contactInfo is passed as the shared text.
     */
    private void contactSeller(View v){
        String contactTitle;
        if (!sellerName.equals("")) {
            contactTitle = sellerName + "(" + adTitle + ")";
        } else {
            contactTitle = adTitle;
        }
        AppHelper.getInstance().shareText(this,contactTitle,contactInfo);
    }

    private void showDeleteDialog(View v){
        AlertDialog dialog;

        // Because the dialog is cancelable, back or an outside tap closes it without deleting.
        // Only the positive button reaches deleteAd.
        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_this_ad_))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.DELETE), this::onConfirmDelete)
                .setNeutralButton(getString(R.string.CANCEL), ShowCarAdActivity::dismissDialog)
                .create();
        dialog.show();
    }

    private void onConfirmDelete(DialogInterface di, int i){
        // Passes the static webtag, which deleteAd decodes again on its own.
        deleteAd(webtag);
    }

    /**
     * This can be static because it only dismisses the dialog it receives.
     */
    private static void dismissDialog (DialogInterface di, int i) {
        di.dismiss();
    }

    private void openPhotos(View v) {

        // Nothing happens unless at least one of the six photo URLs is non-empty.
        if (!photoUrl1.equals("") || !photoUrl2.equals("") || !photoUrl3.equals("") || !photoUrl4.equals("")
                || !photoUrl5.equals("") || !photoUrl6.equals("")) {

            ArrayList<String> urls = new ArrayList<>();

            DebugLog.log("PICASSO Array",photoUrl1);
            DebugLog.log("PICASSO Array",photoUrl2);
            DebugLog.log("PICASSO Array",photoUrl3);
            DebugLog.log("PICASSO Array",photoUrl4);
            DebugLog.log("PICASSO Array",photoUrl5);
            DebugLog.log("PICASSO Array",photoUrl6);

            // Keeps the order 1 to 6 and skips empty entries. If only photos 1 and 3 are set, the
            // list holds two URLs in that order.
            if (!photoUrl1.equals("")){
                urls.add(photoUrl1);
            }
            if (!photoUrl2.equals("")){
                urls.add(photoUrl2);
            }
            if (!photoUrl3.equals("")){
                urls.add(photoUrl3);
            }
            if (!photoUrl4.equals("")){
                urls.add(photoUrl4);
            }
            if (!photoUrl5.equals("")){
                urls.add(photoUrl5);
            }
            if (!photoUrl6.equals("")){
                urls.add(photoUrl6);
            }
            // The list must be assigned before startActivity, because the next activity reads it
            // from this static field.
            ShowAdPhotosActivity.photoUrls = urls;

            DebugLog.log("PICASSO", String.valueOf(urls.size()));
            DebugLog.log("PICASSO", urls.toString());

            Intent nextAct = new Intent(this, ShowAdPhotosActivity.class);
            startActivity(nextAct);


        }
    }



    /**
     * The parameter shadows the static webtag. It is decoded the same way as in onCreate, but all
     * of the decoded text is sent, not just its first 15 characters.
     */
    public void deleteAd(String webtag){

        final String reversed = new StringBuilder(webtag).reverse().toString();
        final String decoded = new String(Base64.decode(reversed,Base64.DEFAULT));

        // The outcome travels through the aResponseBody field and not through the returned value.
        // doInBackground writes that field on a worker thread, and onPostExecute reads it on the
        // UI thread.
        AsyncTask<Void, Void, String> deleteOp = new AsyncTask<Void, Void, String>() {
            String aResponseBody;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the network call and shows the deleting overlay.
                deletingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Restricts the connection to TLS 1.2 and three AES-128-GCM suites. A server
                // without them fails the handshake, which ends in the failure toast.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                JSONObject jsonDeleteAdApi = null;
                try {
                    jsonDeleteAdApi = new JSONObject("{}");
                    jsonDeleteAdApi.put("webtag", decoded);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The form body is "json=" followed by the encryptPayload output of {"webtag":
                // decoded}.
                RequestBody body = RequestBody.create(
                        "json="+AppHelper.getInstance().encryptPayload(jsonDeleteAdApi.toString()), mediaType);

                boolean proxyEnabled = AppHelper.getInstance().isProxyEnabled(getApplicationContext());

                // When a proxy is enabled no request is made, aResponseBody stays null, and
                // onPostExecute reports a failure.
                if (!proxyEnabled){
                    String sUrl = new String(Base64.decode(MainActivity.sRem(),Base64.URL_SAFE));
                    // Waits 20 s to connect and 15 s to read, with no automatic retry after a
                    // connection failure.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .connectionSpecs(Collections.singletonList(spec))
                            .readTimeout(15 , TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();
                    Request request = new Request.Builder()
                            .addHeader("app_version",AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                            .addHeader("country",MasterApplication.statusA)
                            .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                            .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                            .post(body)
                            .url(sUrl)
                            .build();
                    try {
                        // The reply is decrypted before it is compared. An IOException leaves
                        // aResponseBody null, which counts as a failure.
                        aResponseBody = client.newCall(request).execute().body().string();
                        if (aResponseBody != null) {
                            aResponseBody = AppHelper.getInstance().decryptString(aResponseBody);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                // Only a decrypted reply exactly equal to "1" counts as success, and the screen
                // then closes. Any other reply hides the overlay so the user can try again.
                if (aResponseBody!=null && aResponseBody.equals("1")) {
                    Toast.makeText(ShowCarAdActivity.this,MainActivity.styleText(MainActivity.textStyle,
                            getString(R.string.Ad_deleted)), Toast.LENGTH_LONG)
                            .show();
                    finish();
                } else {
                    Toast.makeText(ShowCarAdActivity.this,MainActivity.styleText(MainActivity.textStyle,
                            getString(R.string.Fail_to_delete_ad)), Toast.LENGTH_LONG)
                            .show();
                    deletingLayout.setVisibility(View.INVISIBLE);
                }

                super.onPostExecute(s);
            }
        };
        deleteOp.execute();
    }

}
