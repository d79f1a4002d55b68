/*
 * Lets the user edit, hide or re-show a stored place on a map and sends the change to a server.
 * onCreate fills the form and the active state from the intent extras and starts the map, and
 * onMapReady centres the camera on the given position; the camera target later becomes the saved
 * position. The edit, hide and show buttons each open a confirmation dialog. Confirming an edit or
 * a hide calls sendSanit, which upserts the place into a local JSON list file, adds app state and,
 * unless a proxy is reported, posts an encrypted payload from a background task while the activity
 * finishes. The activity forwards its lifecycle calls to the map view.
 */
package com.galroren.rebu;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;

import strings.StringDecoder;

import app.log.DebugLog;

public class EditSanitActivity extends AppCompatActivity {

    private MapView mapView;
    /**
     * Null until onMapReady runs; sendSanit checks it and falls back to the intent position, so a
     * save before the map loads still has coordinates.
     */
    public GoogleMap googleMap;
    private Button editSanitBtn, closeBtn, deleteSanit, activateSanit;
    private EditText etSanitName;
    private Spinner spHours;
    private CheckBox cbSunday, cbFree;
    private LinearLayout layEditInfo;
    private ImageView sanitMarker;
    /**
     * Sent as the place's active state. onCreate sets it from the intent, and the show and hide
     * confirmations flip it; it stays true when the intent has no extras.
     */
    boolean sanitActive = true;

    /**
     * Position from the intent; stays 0.0 without extras, and onCreate finishes the activity when
     * lat is exactly 0.0.
     */
    private double lat = 0.0, lon = 0.0;
    /**
     * Replaced by the intent value in onCreate; it is the key used to find and replace the
     * matching entry in the local list.
     */
    private String idPlace = StringDecoder.decode(-741471818427982L);

    /**
     * Builds the place JSON from the form, saves it in the local list file, adds app state and
     * posts it to one of two endpoints: removalB picks the removal URL, otherwise the edit URL is
     * used. A JSONException from the template, a put or a malformed stored list aborts the whole
     * method, so nothing is stored or sent.
     */
    private void sendSanit(boolean removalB) {
        JSONObject clientSanit = null;
        try {
            // Starts from a decoded template parsed as a JSON object; the puts below add or
            // overwrite its keys.
            clientSanit = new JSONObject(StringDecoder.decode(-741776761105998L));

            clientSanit.put(StringDecoder.decode(-741789646007886L), 0);
            clientSanit.put(StringDecoder.decode(-741811120844366L), idPlace);
            clientSanit.put(StringDecoder.decode(-741854070517326L), etSanitName.getText().toString());

            // The spinner position, not its label, is stored, matching how onCreate passes the
            // extra straight to setSelection.
            clientSanit.put(StringDecoder.decode(-741875545353806L), spHours.getSelectedItemPosition());
            clientSanit.put(StringDecoder.decode(-741922789994062L), cbSunday.isChecked());
            clientSanit.put(StringDecoder.decode(-741978624568910L), cbFree.isChecked());
            // The saved position is the map's camera target, not the lat/lon from the intent, so
            // moving the map moves the place. Until the map is ready, that lat/lon stands in.
            CameraPosition cameraPosition = googleMap == null ? new CameraPosition(new LatLng(lat, lon), 17.5f, 0, 0) : googleMap.getCameraPosition();

            clientSanit.put(StringDecoder.decode(-742000099405390L), cameraPosition.target.latitude);
            clientSanit.put(StringDecoder.decode(-742017279274574L), cameraPosition.target.longitude);
            clientSanit.put(StringDecoder.decode(-742034459143758L), sanitActive);

            // The file's whole contents are parsed as an array. The loop stops at the first entry
            // whose id equals idPlace, so that entry is replaced instead of duplicated; only that
            // first match is removed, and a place with no match is simply appended.
            JSONArray list = new JSONArray(AppHelper.getInstance().readNamedFileUtf8(this, StringDecoder.decode(-742064523914830L)).toString());
            int pos = -1;
            for (int a = 0; a < list.length(); a++) {

                JSONObject whereSanit = list.getJSONObject(a);
                String place_id = whereSanit.getString(StringDecoder.decode(-742150423260750L));
                if (place_id.equals(idPlace)) {
                    pos = a;
                    break;
                }
            }
            if (pos != -1) {
                list.remove(pos);
            }
            // The edited entry moves to the end of the list. Example: ids [a, b, c] with b edited
            // become [a, c, b].
            list.put(clientSanit);
            // The file is written here, so only the keys added so far reach local storage; the
            // flags put afterwards go only into the network payload.
            AppHelper.getInstance().writeJsonToFile(this, list, StringDecoder.decode(-742193372933710L));

            // Planar distance in degrees between the camera target and the point
            // (MasterApplication.maxSpeed, MasterApplication.totalDistance). Offsets of 0.0003 and
            // 0.0004 give 0.0005, under 0.0009, so the flag is true.
            double dist = Math.hypot(MasterApplication.maxSpeed - cameraPosition.target.latitude, MasterApplication.totalDistance - cameraPosition.target.longitude);
            if (Math.abs(dist) < 0.0009f) {
                clientSanit.put(StringDecoder.decode(-742279272279630L), true);
            } else {
                clientSanit.put(StringDecoder.decode(-742279272279630L), false);
            }

            // These static fields are read at call time, so they reflect app state when the user
            // confirmed, not when the activity opened.
            clientSanit.put(StringDecoder.decode(-742313632017998L), MasterApplication.flagD1 || MasterApplication.flagF1);
            clientSanit.put(StringDecoder.decode(-742347991756366L), MainActivity.firstRun);
            clientSanit.put(StringDecoder.decode(-742390941429326L), MasterApplication.autoStartEnabled);
            clientSanit.put(StringDecoder.decode(-742442481036878L), MasterApplication.deviceId);
            clientSanit.put(StringDecoder.decode(-742489725677134L), MasterApplication.statusA);


            // Compares the intent position with the camera target using AppHelper's great-circle
            // measure. A value over 500 puts true, and anything else takes the else branch, so
            // dragging the map far from the starting point shows up in the payload.
            if (AppHelper.getInstance().greatCircleMeters(lat, lon, cameraPosition.target.latitude, cameraPosition.target.longitude) > 500) {
                clientSanit.put(StringDecoder.decode(-742524085415502L), true);
            } else {
                clientSanit.put(StringDecoder.decode(-742588509924942L), false);
            }


            // The JSON is turned into a string on the main thread, so the background task sends
            // exactly this text.
            final String clientSanitS = clientSanit.toString();
            // The endpoint is Base64-decoded with the URL-safe alphabet from MainActivity before
            // the task starts.
            String url2 = (removalB) ? new String(android.util.Base64.decode(MainActivity.sSendRemovePlace(), android.util.Base64.URL_SAFE)) : new String(android.util.Base64.decode(MainActivity.sSendEditPlace(), android.util.Base64.URL_SAFE));
            // The anonymous task holds an implicit reference to this activity. doInBackground uses
            // that reference for contexts and package info even after a dialog handler has called
            // finish().
            @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, String> mAuthTask2 = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Restricts the connection to TLS 1.2 and three AES-128-GCM suites. A server
                    // that offers none of them fails the handshake, and that exception is only
                    // printed below.
                    ConnectionSpec spec = new
                            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)

                            .build();
                    // A new client is built for each send, with 10-second connect and read
                    // timeouts and no automatic retry, so one failed attempt drops the update.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();

                    RequestBody body = null;
                    MediaType JSON = MediaType.parse(StringDecoder.decode(-230104422231630L));
                    // The body is a decoded prefix followed by AppHelper's encryption of the JSON
                    // text, sent with the decoded media type.
                    String payload = StringDecoder.decode(-230319170596430L) + AppHelper.getInstance().encryptPayload(clientSanitS);
                    body = RequestBody.create(payload, JSON);

                    // When AppHelper reports a proxy, the task returns before building the
                    // request. Nothing is sent, although the local file was already updated.
                    if (AppHelper.getInstance().isProxyEnabled(EditSanitActivity.this.getApplicationContext())) {
                        return null;
                    }

                    // The headers carry the app version code, MasterApplication.statusA, a decoded
                    // prefix joined to MainActivity.sLavaRapido(), and a token AppHelper builds
                    // from the application context.
                    Request request = new Request.Builder()
                            .addHeader(StringDecoder.decode(-230344940400206L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader(StringDecoder.decode(-230396480007758L), MasterApplication.statusA)
                            .url(url2)
                            .addHeader(StringDecoder.decode(-230430839746126L), StringDecoder.decode(-230490969288270L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-230521034059342L), AppHelper.getInstance().buildEncryptedToken(EditSanitActivity.this.getApplicationContext()))
                            .post(body)
                            .build();
                    DebugLog.log(StringDecoder.decode(-230538213928526L), url2);

                    DebugLog.log(StringDecoder.decode(-230589753536078L), clientSanitS);
                    try {
                        // Runs synchronously on the background thread. The body is read fully and
                        // discarded, and the status is never checked, so a server rejection looks
                        // the same as success.
                        Response response2 = okHttpClient.newCall(request).execute();
                        if (response2.body() != null) {
                            response2.body().string();
                        }
                    } catch (Exception e) {
                        // Failures are only printed; the caller has already moved on or finished.
                        e.printStackTrace();
                    }
                    // Always null, and onPostExecute ignores it, so the UI never learns the
                    // outcome of the send.
                    return null;
                }

                @Override
                protected void onPostExecute(String string) {
                    super.onPostExecute(string);
                }
            };
            mAuthTask2.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the reverse slide after super, so the closing transition replaces the default
        // one.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Only restores the visible state and sets sanitActive. Nothing is saved or sent until the
     * user later confirms an edit, and that edit carries the active state.
     */
    private void onActivateConfirmed(DialogInterface dialog, int which) {
        sanitMarker.setImageResource(R.drawable.ic_sanit);
        deleteSanit.setVisibility(View.VISIBLE);
        activateSanit.setVisibility(View.GONE);
        sanitActive = true;
        layEditInfo.setVisibility(View.VISIBLE);
        // Dismissal is skipped once the activity is already finishing.
        if (!this.isFinishing()) {
            dialog.dismiss();
        }
    }

    private void onActivateCancelled(DialogInterface dialog, int which) {
        if (!this.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Asks for confirmation before re-showing a hidden place; YES runs onActivateConfirmed and NO
     * only dismisses the dialog.
     */
    private void showActivateDialog(View view) {
        new AlertDialog.Builder(EditSanitActivity.this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.has_sanitary_here_)))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.place_will_be_shown)))
                .setIcon(R.drawable.ic_sanit)
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.YES)), (dialog, which) -> EditSanitActivity.this.onActivateConfirmed(dialog, which))
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.NO)), (dialog, which) -> EditSanitActivity.this.onActivateCancelled(dialog, which))
                .create()
                .show();
    }

    /**
     * sanitActive must be false before sendSanit(true) reads it, so both the stored entry and the
     * removal payload mark the place inactive. The activity then finishes while the background
     * send may still be running.
     */
    private void onDeactivateConfirmed(DialogInterface dialog, int which) {
        sanitMarker.setImageResource(R.drawable.ic_sanit_off);
        deleteSanit.setVisibility(View.GONE);
        activateSanit.setVisibility(View.VISIBLE);
        sanitActive = false;
        sendSanit(true);
        if (!this.isFinishing()) {
            dialog.dismiss();
        }
        finish();
    }

    private void onDeactivateCancelled(DialogInterface dialog, int which) {
        if (!this.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Asks for confirmation before hiding the place; YES runs onDeactivateConfirmed.
     */
    private void showDeactivateDialog(View view) {
        new AlertDialog.Builder(EditSanitActivity.this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.has_sanitary_here_)))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.place_will_be_hided)))
                .setIcon(R.drawable.ic_delete_forever_red_24dp)
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.YES)), (dialog, which) -> EditSanitActivity.this.onDeactivateConfirmed(dialog, which))
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.NO)), (dialog, which) -> EditSanitActivity.this.onDeactivateCancelled(dialog, which))
                .create()
                .show();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * The toast appears right after the background task starts, before any server answer, and then
     * the activity finishes.
     */
    private void onEditConfirmed(DialogInterface dialog, int which) {
        sendSanit(false);
        Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.sanitary_edited)), Toast.LENGTH_LONG).show();
        if (!this.isFinishing()) {
            dialog.dismiss();
        }
        finish();
    }

    private void onEditCancelled(DialogInterface dialog, int which) {
        if (!this.isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows a toast and stops when the name equals the decoded comparison string. Otherwise it
     * shows the name, the hours label and the checked box labels for confirmation.
     */
    private void showEditDialog(View view) {
        if (etSanitName.getText().toString().equals(StringDecoder.decode(-742708769009230L))) {
            Toast.makeText(EditSanitActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.insert_name_for_drivers)), Toast.LENGTH_LONG).show();
            return;
        }

        // Each checkbox adds its own label text when checked and a decoded fallback string when
        // not.
        String  SndPlace = getString(R.string.Name_) + etSanitName.getText() +
                getString(R.string.nHour_) + spHours.getSelectedItem().toString() +
                StringDecoder.decode(-742713063976526L) +
                (cbSunday.isChecked() ? cbSunday.getText() + StringDecoder.decode(-742721653911118L) : StringDecoder.decode(-742730243845710L)) +
                (cbFree.isChecked()?cbFree.getText() : StringDecoder.decode(-742734538813006L));

        new AlertDialog.Builder(EditSanitActivity.this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.this_data_is_correct)))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, SndPlace))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.YES_EDIT)), (dialog, which) -> EditSanitActivity.this.onEditConfirmed(dialog, which))
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)), (dialog, which) -> EditSanitActivity.this.onEditCancelled(dialog, which))
                .create()
                .show();
    }

    /**
     * Binds the views, then reads the extras. Without extras only the show and hide listeners are
     * set: the close and edit buttons get no listener, and the map is never created or loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sanit);

        overridePendingTransition(R.anim.enter, R.anim.exit);

        mapView = findViewById(R.id.mapView);
        editSanitBtn = findViewById(R.id.editSanitBtn);
        closeBtn = findViewById(R.id.closeBtn);
        etSanitName = findViewById(R.id.etSanitName);
        spHours = findViewById(R.id.spHours);
        cbSunday = findViewById(R.id.cbSunday);
        cbFree = findViewById(R.id.cbFree);
        deleteSanit = findViewById(R.id.deleteSanit);
        activateSanit = findViewById(R.id.activateSanit);
        layEditInfo = findViewById(R.id.layEditInfo);
        sanitMarker = findViewById(R.id.sanitMarker);

        activateSanit.setOnClickListener(v -> EditSanitActivity.this.showActivateDialog(v));

        deleteSanit.setOnClickListener(v -> EditSanitActivity.this.showDeactivateDialog(v));

        //Get data from intent
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String sName = intent.getStringExtra(StringDecoder.decode(-741476113395278L));
            etSanitName.setText(sName);

            // When the extra is absent, the default 1 is used as the spinner position.
            int sHour = intent.getIntExtra(StringDecoder.decode(-741497588231758L), 1);
            spHours.setSelection(sHour);

            boolean sSunday = intent.getBooleanExtra(StringDecoder.decode(-741544832872014L), false);
            cbSunday.setChecked(sSunday);

            boolean sFree = intent.getBooleanExtra(StringDecoder.decode(-741600667446862L), false);
            cbFree.setChecked(sFree);

            // idPlace is read from the extras twice, here and below, and the later read is the one
            // kept.
            idPlace = intent.getStringExtra(StringDecoder.decode(-741622142283342L));

            boolean active = intent.getBooleanExtra(StringDecoder.decode(-741665091956302L), true);
            // Sets the same UI state as the activate and deactivate handlers; an inactive place
            // hides the edit section.
            if (active) {
                sanitMarker.setImageResource(R.drawable.ic_sanit);
                deleteSanit.setVisibility(View.VISIBLE);
                activateSanit.setVisibility(View.GONE);
                sanitActive = true;
                layEditInfo.setVisibility(View.VISIBLE);
            } else {
                layEditInfo.setVisibility(View.GONE);
                sanitMarker.setImageResource(R.drawable.ic_sanit_off);
                deleteSanit.setVisibility(View.GONE);
                activateSanit.setVisibility(View.VISIBLE);
                sanitActive = false;
            }

            lat = intent.getDoubleExtra(StringDecoder.decode(-741695156727374L), 0.0);
            lon = intent.getDoubleExtra(StringDecoder.decode(-741712336596558L), 0.0);
            idPlace = intent.getStringExtra(StringDecoder.decode(-741729516465742L));

            // finish() does not return from onCreate, so the rest of the setup still runs and the
            // activity closes afterwards.
            if (idPlace.equals(StringDecoder.decode(-741772466138702L)) || lat == 0.0) finish();

            // Puts the cursor at the end of the prefilled name.
            etSanitName.setSelection(etSanitName.length());

            closeBtn.setOnClickListener(v -> EditSanitActivity.this.onCloseClicked(v));

            // mapView.onCreate must come before getMapAsync, whose callback runs onMapReady.
            mapView.onCreate(savedInstanceState);
            editSanitBtn.setOnClickListener(v -> EditSanitActivity.this.showEditDialog(v));

            mapView.getMapAsync(googleMap -> EditSanitActivity.this.onMapReady(googleMap));
        }
    }

    /**
     * Stores the map so sendSanit can read its camera. It keeps the map flat with north up,
     * allowing only pan and zoom, and centres it on the intent position at the same zoom that
     * sendSanit uses as its fallback.
     */
    private void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(EditSanitActivity.this);

        EditSanitActivity.this.googleMap = googleMap;
        EditSanitActivity.this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
        EditSanitActivity.this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
        EditSanitActivity.this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        EditSanitActivity.this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        EditSanitActivity.this.googleMap.setBuildingsEnabled(false);
        EditSanitActivity.this.googleMap.setIndoorEnabled(false);
        EditSanitActivity.this.googleMap.setMapType(4);
        EditSanitActivity.this.googleMap.setTrafficEnabled(false);
        EditSanitActivity.this.googleMap.setMyLocationEnabled(true);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(EditSanitActivity.this.lat, EditSanitActivity.this.lon), 17.5f);
        EditSanitActivity.this.googleMap.moveCamera(update);
        // Resumes the map view once it is configured.
        EditSanitActivity.this.mapView.onResume();
    }

    @Override
    public void onPause() {
        // Hides the keyboard using the name field's window token, before the map and the activity
        // pause.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(StringDecoder.decode(-742652934434382L));
        if (imm != null) {
            imm.hideSoftInputFromWindow(etSanitName.getWindowToken(), 0);
        }
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the map view after the activity has resumed.
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

}
