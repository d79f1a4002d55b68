/*
 * Shows an edit form for one stored place from the Intent extras, with a map you can pan to move
 * the place, and sends the result. In onCreate the form is filled from the extras, the map loads
 * on its own schedule, and setupMap centres it on the opening lat/lon. The edit button runs
 * showEditConfirm, and its dialog calls confirmEdit, which calls submitEdit(false). The delete
 * button marks the place inactive and calls submitEdit(true). submitEdit builds one JSON record,
 * replaces the matching entry in private_lava.json, then posts an encrypted copy with extra fields
 * on a background task.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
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
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;

import app.log.DebugLog;

/**
 * Activity for editing a place. Form fields, the map and the active flag make up the state that
 * submitEdit reads when building the record.
 */
public class EditLavaActivity extends AppCompatActivity {

    /**
     * Stays null until getMapAsync delivers the map to setupMap, so submitEdit has to handle the
     * null case.
     */
    GoogleMap googleMap;
    MapView mapView;
    EditText priceEdit;
    EditText nameEdit;
    Spinner hoursSpinner;
    CheckBox sundayCheck, higienCheck;
    Button closeButton, editButton;
    private Button deleteButton, activateButton;
    private LinearLayout editInfoLayout;
    private ImageView markerImage;
    /**
     * Goes into the record's "active" field. It is set from the "active" extra and changed by the
     * activate and delete dialogs.
     */
    boolean active = true;

    /**
     * Position the screen opened with, from the "lat"/"lon" extras. It is the starting camera
     * target, the fallback when the map is not ready, and the reference point for the
     * is_far_editing check.
     */
    private double lat = 0, lon = 0;
    /**
     * Key that finds this place's entry in private_lava.json. It is also sent as "unique_id".
     */
    private String uniqueId = "";

    /**
     * isRemove only chooses which endpoint the payload goes to. Removal itself is expressed by the
     * "active" field, which the delete path sets to false before calling here.
     */
    private void submitEdit(boolean isRemove) {
        try {

            JSONObject json = new JSONObject("{}");
            json.put("type", 2);
            json.put("unique_id", uniqueId);
            json.put("name", nameEdit.getText().toString());
            json.put("open_hours", hoursSpinner.getSelectedItemPosition());
            json.put("open_sundays", sundayCheck.isChecked());

            // Drops the first three characters, the "R$ " prefix that the TextWatcher keeps in
            // place. For example, "R$ 25.5" becomes "25.5". Text such as "R$ 2,5" makes
            // Double.valueOf throw, and the catch at the end stops before the file is written or
            // anything is sent.
            String priceStr = priceEdit.getText().toString().substring(3);

            if (priceStr.equals("")) {
                json.put("price", 0.);
            } else {
                json.put("price", Double.valueOf(priceStr));
            }

            // The submitted position is the current map centre, not the lat/lon the screen opened
            // with, so panning the map moves the place. Until the map is ready, that lat/lon stands in.
            CameraPosition position = googleMap == null ? new CameraPosition(new LatLng(lat, lon), 17.25f, 0, 0) : googleMap.getCameraPosition();
            json.put("lat", position.target.latitude);
            json.put("lon", position.target.longitude);
            json.put("has_higien", higienCheck.isChecked());
            json.put("active", active);

            // Reads the saved list so this place's entry can be swapped for the new record.
            String jsonString = AppHelper.getInstance().readNamedFileUtf8(EditLavaActivity.this, "private_lava.json").toString();

            JSONArray privateArray = new JSONArray(jsonString);
            // Only the first entry with the same unique_id is removed. Breaking out right after
            // the remove keeps the shifted indexes from being walked over.
            for (int i = 0; i < privateArray.length(); i++) {
                JSONObject pPlace = new JSONObject(privateArray.getJSONObject(i).toString());
                if (pPlace.getString("unique_id").equals(uniqueId)) {
                    privateArray.remove(i);
                    break;
                }
            }

            // The new record goes at the end of the array, so an edited place moves to the end of
            // the list.
            privateArray.put(json);

            // The file is written before the fields below are added, so is_near, premium, device
            // and country data are sent but not stored locally.
            AppHelper.getInstance().writeJsonToFile(this, privateArray, "private_lava.json");

            // is_near is true when the planar distance between the pair
            // (MasterApplication.maxSpeed, totalDistance) and the map centre is below .0009.
            boolean diff = Math.abs(Math.hypot(MasterApplication.maxSpeed - position.target.latitude, MasterApplication.totalDistance - position.target.longitude)) < .0009f;

            json.put("is_near", diff);
            json.put("premium", MasterApplication.premiumActive || MasterApplication.isPremiumGranted);
            json.put("first_run", MainActivity.firstRun);
            json.put("has_profile", MasterApplication.autoStartEnabled);
            json.put("android_id", MasterApplication.deviceId);
            json.put("country", MasterApplication.countryCode);

            //Check if is far from point, set a flag
            float dist = AppHelper.getInstance().greatCircleMeters(lat, lon, position.target.latitude, position.target.longitude);
            if (dist > 1000) {
                json.put("is_far_editing", true);
            } else {
                json.put("is_far_editing", false);
            }

            // Final copy so the anonymous AsyncTask can capture the finished payload.
            final String finalJsonString = json.toString();

            // Picks the remove or edit endpoint. Each is a URL-safe Base64 string from
            // MainActivity, decoded into the request URL.
            String requestUrl = isRemove ? new String(Base64.decode(MainActivity.sSendRemovePlace(), Base64.URL_SAFE))
                    : new String(Base64.decode(MainActivity.sSendEditPlace(), Base64.URL_SAFE));

            // execute() returns at once, so callers such as confirmEdit finish the activity while
            // the request is still running.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {

                    // Build client with modern cipher suites
                    ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256

                            )
                            .build();

                    // No automatic retry, and 10-second connect and read limits, so a failed send
                    // is attempted only once.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectionSpecs(Collections.singletonList(spec))
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();

                    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                    // The encrypted JSON goes as the single form field "json".
                    okhttp3.RequestBody body = okhttp3.RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(finalJsonString),
                            mediaType);

                    // When the helper reports a proxy, nothing is sent, although the local file
                    // has already been updated.
                    if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                        return null;
                    }

                    // Adds app version, country, a token-based Authorization value and an
                    // encrypted Key header to the POST.
                    okhttp3.Request request = new okhttp3.Request.Builder()
                            .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader("country", MasterApplication.countryCode)
                            .url(requestUrl)
                            .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                            .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                            .post(body)
                            .build();

                    DebugLog.log("add_sssanit", requestUrl);
                    DebugLog.log("add_sssanit", finalJsonString);

                    try {

                        okhttp3.Response response;
                        // Blocking call, which is fine here because doInBackground runs off the
                        // main thread.
                        response = client.newCall(request).execute();

                        // The body is read to the end and thrown away. The result is never
                        // checked, and the task always returns null.
                        response.body().string();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                // The null result is not used, so the user gets no feedback about the server
                // outcome.
                @Override
                protected void onPostExecute(String responseString) {
                    super.onPostExecute(responseString);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
            }.execute();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Target of the close button's lambda. It finishes without saving.
     */
    private void closeActivity(View v) {
        finish();
    }

    /**
     * Negative button handler of the edit confirmation. It only closes the dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Checks the name and price, then shows a summary for the user to confirm. Saving happens only
     * through the positive button.
     */
    private void showEditConfirm(View v) {

        if (nameEdit.getText().toString().equals("")) {
            Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.insert_name_for_drivers)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The field always keeps the "R$ " prefix, so an empty price is an empty remainder
        if (priceEdit.getText().toString().substring(3).equals("")) {
            Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.input_basic_wash_price)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        String message = "";

        // The Sunday line appears only when the box is checked. The hygiene option is not part of
        // the summary.
        message += getString(R.string.nName_) + nameEdit.getText() + getString(R.string.nHour_)
                + hoursSpinner.getSelectedItem().toString() + "\n" + (sundayCheck.isChecked() ? sundayCheck.getText() + "\n" : "") +
                getString(R.string.basic_wash_price_) + priceEdit.getText();

        String finalMessage = message;

        new AlertDialog.Builder(this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Data_is_correct_)))
                .setMessage(MainActivity.styleText(MainActivity.textStyle, finalMessage))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.YES_EDIT)), (dialog, which) -> confirmEdit(dialog, which))
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)), (dialog, which) -> cancelDialog(dialog, which))
                .create().show();
    }

    /**
     * Shows the success toast and finishes right after starting the background send, without
     * waiting for the server.
     */
    private void confirmEdit(DialogInterface dialog, int which) {
        submitEdit(false);
        Toast.makeText(EditLavaActivity.this,
                MainActivity.styleText(MainActivity.textStyle, "Lava-rápido editado"),
                Toast.LENGTH_LONG).show();

        finish();
        dialog.dismiss();
    }

    /**
     * Receives the map from getMapAsync, stores it for submitEdit, and centres it on the opening
     * position. Pan and zoom stay enabled because panning is how the place's position is changed.
     */
    private void setupMap(GoogleMap handle) {
        MapsInitializer.initialize(this);
        googleMap = handle;

        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);

        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);

        googleMap.setBuildingsEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.setMapType(4);
        googleMap.setTrafficEnabled(false);
        // Turning on the my-location layer requires location permission. Android throws a
        // SecurityException if it has not been granted.
        googleMap.setMyLocationEnabled(true);

        // Zoom 17.25 matches the fallback CameraPosition in submitEdit.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17.25f);

        googleMap.moveCamera(update);
        mapView.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Binds views and wires the dialogs and price prefix. Only when extras are present does it
     * fill the form, attach the close and edit handlers, and start the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_lava);

        overridePendingTransition(R.anim.enter, R.anim.exit);

        mapView = findViewById(R.id.mapView);
        editButton = findViewById(R.id.editLavaBtn);
        closeButton = findViewById(R.id.closeBtn);
        nameEdit = findViewById(R.id.etLavaName);
        hoursSpinner = findViewById(R.id.spHours);
        sundayCheck = findViewById(R.id.cbSunday);
        priceEdit = findViewById(R.id.etLavaPrice);
        higienCheck = findViewById(R.id.cbHigien);
        deleteButton = findViewById(R.id.deleteLava);
        activateButton = findViewById(R.id.activateLava);
        editInfoLayout = findViewById(R.id.layEditInfo);
        markerImage = findViewById(R.id.lavaMarker);

        // Reactivation only changes the UI and the active flag. Nothing is saved until the user
        // confirms an edit.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditLavaActivity.this)
                        .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.there_is_wash_here_)))
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.place_will_be_shown)))
                        .setIcon(R.drawable.ic_lava)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, "SIM"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markerImage.setImageResource(R.drawable.ic_lava);
                                deleteButton.setVisibility(View.VISIBLE);
                                activateButton.setVisibility(View.GONE);
                                active = true;
                                editInfoLayout.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.NO)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        // Sets active to false before submitEdit(true), so both the stored entry and the sent
        // payload carry active=false.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(EditLavaActivity.this)
                        .setTitle(MainActivity.styleText(MainActivity.titleStyle, "Sem Lava-rápido aqui?"))
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.place_will_be_hided)))
                        .setIcon(R.drawable.ic_delete_forever_red_24dp)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, "SIM"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markerImage.setImageResource(R.drawable.ic_lava_off);
                                deleteButton.setVisibility(View.GONE);
                                activateButton.setVisibility(View.VISIBLE);
                                active = false;
                                submitEdit(true);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.NO)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        // Puts the prefix in place and moves the cursor after it, so typing starts after "R$ ".
        this.priceEdit.setText("R$ ");
        Selection.setSelection(priceEdit.getText(), priceEdit.getText()
                .length());
        // Any change that breaks the prefix resets the whole field. For example, deleting the
        // space in "R$ 12" gives "R$12", which is replaced by "R$ " and loses the digits.
        priceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!s.toString().startsWith("R$ ")) {
                    priceEdit.setText("R$ ");
                    Selection.setSelection(priceEdit.getText(), priceEdit.getText()
                            .length());

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        Intent intent = getIntent();

        //Populate activity with extras
        if (intent != null && intent.getExtras() != null) {

            String name = intent.getStringExtra("name");
            nameEdit.setText(name);

            // Missing hours default to spinner position 1.
            int hours = intent.getIntExtra("open_hours", 1);
            hoursSpinner.setSelection(hours);

            boolean sundays = intent.getBooleanExtra("open_sundays", false);
            sundayCheck.setChecked(sundays);

            double price = intent.getDoubleExtra("price", 0);
            // String.valueOf on a double always adds a decimal part, so a price of 15 shows as "R$
            // 15.0", which submitEdit parses back to 15.0.
            priceEdit.setText("R$ " + String.valueOf(price));

            boolean higien = intent.getBooleanExtra("has_higien", false);
            higienCheck.setChecked(higien);

            uniqueId = intent.getStringExtra("unique_id");

            // This local shadows the field, so each branch also sets this.active explicitly.
            boolean active = intent.getBooleanExtra("active", true);
            if (active) {
                this.markerImage.setImageResource(R.drawable.ic_lava);
                this.deleteButton.setVisibility(View.VISIBLE);
                this.activateButton.setVisibility(View.GONE);
                this.active = true;
                this.editInfoLayout.setVisibility(View.VISIBLE);
            } else {
                this.editInfoLayout.setVisibility(View.GONE);
                this.markerImage.setImageResource(R.drawable.ic_lava_off);
                this.deleteButton.setVisibility(View.GONE);
                this.activateButton.setVisibility(View.VISIBLE);
                this.active = false;
            }

            lat = intent.getDoubleExtra("lat", 0);
            lon = intent.getDoubleExtra("lon", 0);

            uniqueId = intent.getStringExtra("unique_id");

            // finish() does not return from onCreate, so the rest of the setup still runs before
            // the activity closes.
            if (uniqueId.equals("") || lat == 0) {
                finish();
            }

            nameEdit.setSelection(nameEdit.length());

            closeButton.setOnClickListener((v) -> closeActivity(v));

            // The MapView must get onCreate before getMapAsync, which is called below.
            mapView.onCreate(savedInstanceState);

            editButton.setOnClickListener((v) -> showEditConfirm(v));

            mapView.getMapAsync(handle -> setupMap(handle));
        }

    }

    /**
     * Hides the keyboard for both text fields and forwards the pause to the MapView, as MapView
     * requires.
     */
    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
        mapView.onPause();
        super.onPause();
    }

    /**
     * Forwards resume to the MapView. setupMap also calls onResume after the map arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * MapView is destroyed before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
