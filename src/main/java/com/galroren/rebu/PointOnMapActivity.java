/*
 * Lets the user tap a point on a map and returns it to the caller as an activity result. onCreate
 * sets up the MapView, notes whether a point was preset and an optional zoom, then requests the
 * map. onMapReady centres on the app's current location and wires the tap and OK handlers. A tap
 * stores latitude and longitude and leaves a single marker. OK either finishes at once with the
 * coordinates or, when a remote-config flag is on and no point was preset, first posts the
 * coordinates to a reverse-geocoding endpoint on a background task and finishes with the resolved
 * address.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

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

import strings.StringDecoder;

public class PointOnMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    FirebaseRemoteConfig remoteConfig;

    /**
     * Zero means no zoom came with the intent; onMapReady then falls back to 13.5.
     */
    float zoomLevel = 0;
    MapView mapView;
    GoogleMap googleMap;
    Button okButton;
    double latitude, longitude;
    ProgressBar addressProgressBar;
    /**
     * Set in onCreate when the launching intent carries a particular extra; when true, OK skips
     * the address lookup and returns raw coordinates.
     */
    boolean hasPresetPoint = false;


    @Override
    public void onMapReady(GoogleMap googleMapHandle) {
        this.googleMap = googleMapHandle;
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        // The camera starts at MasterApplication's current coordinates, not at any preset point; a
        // zoom of 16 from the intent is used as is, while the default 0 becomes 13.5.
        CameraPosition cp = new CameraPosition.Builder()
                .target(new LatLng(MasterApplication.currentLatitude, MasterApplication.currentLongitude))
                .zoom(zoomLevel > 0 ? zoomLevel : 13.5f).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

        // The listener is registered before okButton is assigned, but both happen in this one
        // main-thread call, so no tap can reach onMapPointSelected while okButton is still null.
        googleMapHandle.setOnMapClickListener(this::onMapPointSelected);

        okButton = findViewById(R.id.btnOk);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(this::onOkClicked);
    }

    private void onMapPointSelected(LatLng point) {
        okButton.setEnabled(true);
        // clear removes every earlier marker, so at most one marker is ever shown.
        googleMap.clear();
        latitude = point.latitude;
        longitude = point.longitude;
        MarkerOptions options = new MarkerOptions().position(point).draggable(false);
        googleMap.addMarker(options);
    }

    private void onOkClicked(View view) {
        // remoteConfig is set in onCreate, and the flag is read on each click, so a value fetched
        // since then takes effect.
        boolean shouldFetchAddress = remoteConfig.getBoolean(StringDecoder.decode(-716165871119950L));
        DebugLog.log(StringDecoder.decode(-716256065433166L), StringDecoder.decode(-716281835236942L) + shouldFetchAddress);
        if (shouldFetchAddress && !hasPresetPoint) {
            fetchAddress();
        } else {
            Intent intent = new Intent();
            // The first extra joins latitude and longitude into one string with a separator; the
            // next two carry the same values as doubles.
            intent.putExtra(StringDecoder.decode(-716299015106126L), latitude + StringDecoder.decode(-716320489942606L) + longitude);
            intent.putExtra(StringDecoder.decode(-716329079877198L), latitude);
            intent.putExtra(StringDecoder.decode(-716346259746382L), longitude);
            // Restricts the result intent to this app's own package.
            intent.setPackage(getPackageName());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Runs the reverse-geocode round trip as an AsyncTask. onPreExecute runs on the main thread,
     * shows progress, hides OK and builds the JSON body from the tapped coordinates.
     * doInBackground posts the body. onPostExecute parses the reply and finishes the activity with
     * the result.
     */
    public void fetchAddress() {
        new AsyncTask<Void, Void, String>() {
            // These fields are shared between the background and main-thread callbacks; AsyncTask
            // makes the writes from doInBackground visible to onPostExecute.
            final boolean[] failed = {false};
            String address = null;
            String response = null;
            JSONObject jsonRequest = null;
            // This starting value is replaced in onPreExecute before any request is built.
            String fullAddressUrl = StringDecoder.decode(-186626468294222L);

            @Override
            protected void onPreExecute() {
                addressProgressBar.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
                // The endpoint URL is the URL-safe Base64 decoding of
                // MainActivity.sReverseGeocode(), turned into text with the platform default
                // charset.
                fullAddressUrl = new String(Base64.decode(MainActivity.sReverseGeocode(), Base64.URL_SAFE));
                DebugLog.log(StringDecoder.decode(-186630763261518L), StringDecoder.decode(-186665122999886L));
                try {
                    // Starts from a template object and adds the tapped latitude and longitude
                    // under their own keys.
                    jsonRequest = new JSONObject(StringDecoder.decode(-186720957574734L));
                    jsonRequest.put(StringDecoder.decode(-186733842476622L), latitude);
                    jsonRequest.put(StringDecoder.decode(-186751022345806L), longitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Connections are limited to TLS 1.2 with three AES-128-GCM ECDHE/DHE suites. A
                // server offering none of them fails the handshake inside execute, which the catch
                // below turns into failed.
                final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // With 15-second connect and read timeouts and no automatic retry, a single failed
                // attempt ends the lookup.
                OkHttpClient httpClient = new OkHttpClient.Builder().
                        connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                MediaType mediaType = MediaType.parse(StringDecoder.decode(-186768202214990L));
                // The body is a decoded prefix followed by the JSON encrypted by AppHelper, sent
                // with the parsed media type.
                RequestBody requestBody = RequestBody.create(StringDecoder.decode(-186982950579790L) + AppHelper.getInstance().encryptPayload(jsonRequest.toString()), mediaType);
                // When AppHelper reports a proxy, the task returns before any request is made.
                // failed stays false and response stays null, so onPostExecute only hides the
                // progress bar, and the activity stays open with OK hidden.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                    return null;
                }
                // The headers carry the app version code, the region code, a prefixed value from
                // MainActivity.sLavaRapido() and an encrypted token from AppHelper.
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-187008720383566L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-187060259991118L), MasterApplication.regionCode)
                        .url(fullAddressUrl)
                        .addHeader(StringDecoder.decode(-187094619729486L), StringDecoder.decode(-187154749271630L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-187184814042702L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(requestBody)
                        .build();
                try {
                    // The body is read fully into a string, and any exception, including timeouts,
                    // sets failed. A reply equal to one decoded constant is kept as is; any other
                    // reply is decrypted before parsing.
                    response = httpClient.newCall(request).execute().body().string();
                    if (!response.equals(StringDecoder.decode(-187201993911886L))) {
                        response = AppHelper.getInstance().decryptString(response);
                    }
                } catch (Exception e) {
                    failed[0] = true;
                    e.printStackTrace();
                }
                // The result travels through the response field, not the return value, so the
                // argument s in onPostExecute carries nothing.
                return null;
            }


            @Override
            protected void onPostExecute(String s) {
                addressProgressBar.setVisibility(View.GONE);
                // On failure OK is shown again so the user can retry, and the activity stays open.
                if (failed[0]) {
                    okButton.setVisibility(View.VISIBLE);
                    return;
                }
                if (response != null) {
                    try {
                        // The outer catch covers an unparsable reply and the inner catch a reply
                        // without the address key. Both fall back to the app's current
                        // coordinates, not the tapped ones.
                        JSONObject responseObject = new JSONObject(response.toString());
                        try {
                            address = responseObject.getString(StringDecoder.decode(-187206288879182L));
                            DebugLog.log(StringDecoder.decode(-187240648617550L), StringDecoder.decode(-187292188225102L) + address);
                            if (address != null) {
                                // pick the address rewrite rules for the configured region
                                String region = MasterApplication.regionCode;
                                int variant = -1;
                                // hashCode picks a candidate region and equals confirms it, so a
                                // hash collision can't select the wrong rules. A region that
                                // matches nothing leaves variant at -1 and the address unchanged.
                                switch (region.hashCode()) {
                                    case 3742:
                                        if (region.equals(StringDecoder.decode(-187322252996174L))) {
                                            variant = 0;
                                        }
                                        break;
                                    case 3152:
                                        if (region.equals(StringDecoder.decode(-187335137898062L))) {
                                            variant = 1;
                                        }
                                        break;
                                    case 3588:
                                        if (region.equals(StringDecoder.decode(-187348022799950L))) {
                                            variant = 2;
                                        }
                                        break;
                                }
                                // replaceFirst treats each pattern as a regular expression and
                                // rewrites only its first match. Variant 1 applies five rewrites
                                // in a chain, each working on the result of the one before.
                                switch (variant) {
                                    case 0: {
                                        address = address.replaceFirst(StringDecoder.decode(-187360907701838L),
                                                StringDecoder.decode(-187541296328270L));
                                        break;
                                    }
                                    case 1: {
                                        address = address.replaceFirst(StringDecoder.decode(-187545591295566L),
                                                StringDecoder.decode(-187584246001230L)).
                                                replaceFirst(StringDecoder.decode(-187588540968526L),
                                                        StringDecoder.decode(-187777519529550L)).
                                                replaceFirst(StringDecoder.decode(-187781814496846L),
                                                        StringDecoder.decode(-187846239006286L)).
                                                replaceFirst(StringDecoder.decode(-187850533973582L),
                                                        StringDecoder.decode(-187936433319502L)).
                                                replaceFirst(StringDecoder.decode(-187940728286798L),
                                                        StringDecoder.decode(-188048102469198L));
                                        break;
                                    }
                                    case 2: {
                                        address = address.replaceFirst(StringDecoder.decode(-188052397436494L),
                                                StringDecoder.decode(-188099642076750L));
                                        break;
                                    }
                                }
                            } else {
                                DebugLog.log(StringDecoder.decode(-188103937044046L), StringDecoder.decode(-188189836389966L));
                                address = String.valueOf(MasterApplication.currentLatitude) + StringDecoder.decode(-188241375997518L) +
                                        String.valueOf(MasterApplication.currentLongitude);
                            }
                        } catch (JSONException e) {
                            DebugLog.log(StringDecoder.decode(-188249965932110L), StringDecoder.decode(-188335865278030L));
                            address = String.valueOf(MasterApplication.currentLatitude) + StringDecoder.decode(-188387404885582L) +
                                    String.valueOf(MasterApplication.currentLongitude);
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        address = String.valueOf(MasterApplication.currentLatitude) + StringDecoder.decode(-188404584754766L) +
                                String.valueOf(MasterApplication.currentLongitude);
                        e.printStackTrace();
                    }

                    DebugLog.log(StringDecoder.decode(-188413174689358L), StringDecoder.decode(-188499074035278L) + address);
                    Intent intent = new Intent();
                    // A non-null address, including the coordinate fallback, goes into the first
                    // extra; the tapped latitude and longitude always go with it. The else branch
                    // keeps the same layout as onOkClicked.
                    if (address != null) {
                        intent.putExtra(StringDecoder.decode(-188507663969870L), address);
                        intent.putExtra(StringDecoder.decode(-188529138806350L), latitude);
                        intent.putExtra(StringDecoder.decode(-188546318675534L), longitude);
                    } else {
                        intent.putExtra(StringDecoder.decode(-188563498544718L), latitude + StringDecoder.decode(-188584973381198L) + longitude);
                        intent.putExtra(StringDecoder.decode(-188593563315790L), latitude);
                        intent.putExtra(StringDecoder.decode(-188610743184974L), longitude);
                    }
                    intent.setPackage(getPackageName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_on_map);
        addressProgressBar = findViewById(R.id.pbGetAddress);

        mapView = findViewById(R.id.mapViewPoint);

        // Only fetched when unset, so a value already assigned is kept.
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        mapView.onCreate(savedInstanceState);


        if (getIntent() != null) {
            Intent intent = getIntent();
            // Only the presence of the extra matters; its value is never read.
            if (intent.hasExtra(StringDecoder.decode(-716075676806734L))) {
                hasPresetPoint = true;
            }
            if (intent.hasExtra(StringDecoder.decode(-716122921446990L))) {
                // Presence was already checked, so the default of 14 applies only when the extra
                // exists but isn't a float.
                zoomLevel = intent.getFloatExtra(StringDecoder.decode(-716144396283470L), 14f);
            }
        }

        // Requested after mapView.onCreate, as MapView requires; onMapReady runs later on the main
        // thread.
        mapView.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle event forwarded to it; it resumes after the activity and
        // pauses and is destroyed before it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
