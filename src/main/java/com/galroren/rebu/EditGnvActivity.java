/*
 * Shows an editing screen for one GNV place whose fields and coordinates arrive as Intent extras
 * in onCreate, with a MapView whose camera marks the place position. Confirming an edit or a
 * delete runs sendPlace. sendPlace packs the form values, the current camera target and the active
 * flag into a JSONObject and replaces the entry with the same id in a local JSON file. It then
 * adds device and status fields and posts the encrypted result to one of two server URLs on a
 * background AsyncTask. The map field is set only once getMapAsync calls setupMap, so sendPlace
 * falls back to the extras' coordinates before that. The activate and delete dialogs change the
 * active flag and the visibility of buttons, marker and edit layout through static accessors.
 */
package com.galroren.rebu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.Collections;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;

import strings.StringDecoder;

import app.log.DebugLog;
import app.log.FlagSpinnerAdapter;
import app.log.FlagItem;

public class EditGnvActivity extends AppCompatActivity {

    EditText nameInput,priceInput;
    Spinner flagSpinner;

    Button editGnvButton;

    Button closeButton;

    private ImageView markerImage;

    Spinner hoursSpinner;
    CheckBox sundayCheckBox;


    /**
     * Holds the ten entries built by populateFlags. sendPlace stores the spinner position as an
     * index into this list, so the order of items is part of the saved data.
     */
    private ArrayList<FlagItem> flags;
    private FlagSpinnerAdapter flagAdapter;
    /**
     * Name of the selected flag. It starts as a decoded default, is replaced by onItemSelected,
     * and is then put into the payload and the confirmation summary.
     */
    SpannableString flagText = new SpannableString(StringDecoder.decode(-556277123591758L));
    MapView mapView;
    GoogleMap map;
    /**
     * Whether the place is shown. It is set from an extra in onCreate, toggled by the activate and
     * delete dialogs, and sent as a field by sendPlace.
     */
    boolean active=true;
    /**
     * Place coordinates taken from the extras. A latitude of exactly 0 makes onCreate finish.
     * sendPlace uses these values as the fallback camera target and as the reference point for the
     * 600 distance check.
     */
    private double latitude=0,longitude=0;
    /**
     * Id of the entry being edited. sendPlace puts it in the payload and also uses it to find the
     * record to replace in the local file.
     */
    private String gnvId =StringDecoder.decode(-556281418559054L);

    private Button deleteButton,activateButton;

    /**
     * remove selects the removal URL instead of the edit URL; the payload is built the same way in
     * both cases. The network call runs asynchronously, so callers that call finish() right after
     * still get the request sent. A JSONException anywhere stops the whole method before the file
     * write or the request.
     */
    private void sendPlace(final boolean remove) {
        try {
            // Despite its name, this object is the outgoing record; it is created from a decoded
            // JSON text and filled field by field.
            final JSONObject error = new JSONObject(StringDecoder.decode(-556659375681102L));
            error.put(StringDecoder.decode(-556672260582990L), 1);
            error.put(StringDecoder.decode(-556693735419470L),gnvId);
            error.put(StringDecoder.decode(-556736685092430L),flagText );
            // Spinner positions, not labels, are stored for the flag and the hours.
            error.put(StringDecoder.decode(-556762454896206L),flagSpinner.getSelectedItemPosition());
            error.put(StringDecoder.decode(-556805404569166L),nameInput.getText().toString());
            error.put(StringDecoder.decode(-556826879405646L),hoursSpinner.getSelectedItemPosition());
            error.put(StringDecoder.decode(-556874124045902L),sundayCheckBox.isChecked());
            // Drops the first three characters, the prefix that the watcher in onCreate keeps in
            // front of the price. The text must be at least three characters long, or substring
            // throws StringIndexOutOfBoundsException, which is not caught here.
            String gnv = priceInput.getText().toString().substring(3);
            // A price text equal to the decoded marker is stored as 0.0 without parsing.
            if(gnv.equals(StringDecoder.decode(-556929958620750L))){error.put(StringDecoder.decode(-556934253588046L),0.0d);}
            else{
                // Each failed parse falls through to another attempt, on a copy of the text with
                // one decoded substring replaced by another, for up to nine attempts. The first
                // attempt that parses is stored, so the order of attempts decides which rewrite
                // wins.
                try {
                    double gnvPrice = Double.parseDouble(gnv);
                    error.put(StringDecoder.decode(-556960023391822L),gnvPrice);

                } catch(NumberFormatException nfe) {// It's not a number!
                    try {
                        double gnvPrice2 = Double.valueOf(gnv);
                        error.put(StringDecoder.decode(-556985793195598L),gnvPrice2);

                    } catch(NumberFormatException nfe2) {// It's not a number!
                        nfe2.printStackTrace();

                        try {
                            double gnvPrice3 = Double.valueOf(gnv.replace(StringDecoder.decode(-557037332803150L),StringDecoder.decode(-557050217705038L)));
                            error.put(StringDecoder.decode(-557011562999374L),gnvPrice3);


                        } catch(NumberFormatException nfe3) {// It's not a number!
                            nfe3.printStackTrace();
                            try {
                                double gnvPrice4= Double.valueOf(gnv.replace(StringDecoder.decode(-557084577443406L),StringDecoder.decode(-557093167377998L)));
                                error.put(StringDecoder.decode(-557058807639630L),gnvPrice4);
                            } catch(NumberFormatException nfe4) {// It's not a number!
                                try {
                                    double gnvPrice5= Double.valueOf(gnv.replace(StringDecoder.decode(-557127527116366L),StringDecoder.decode(-557136117050958L)));
                                    error.put(StringDecoder.decode(-557101757312590L),gnvPrice5);
                                } catch(NumberFormatException nfe5) {// It's not a number!
                                    try {
                                        double gnvPrice6= Double.valueOf(gnv.replace(StringDecoder.decode(-557170476789326L),StringDecoder.decode(-557183361691214L)));
                                        error.put(StringDecoder.decode(-557144706985550L),gnvPrice6);
                                    } catch(NumberFormatException nfe6) {// It's not a number!
                                        try {
                                            double gnvPrice7= Double.valueOf(gnv.replace(StringDecoder.decode(-557217721429582L),StringDecoder.decode(-557230606331470L)));
                                            error.put(StringDecoder.decode(-557191951625806L),gnvPrice7);
                                        } catch(NumberFormatException nfe7) {// It's not a number!
                                            try {
                                                double gnvPrice8= Double.valueOf(gnv.replace(StringDecoder.decode(-557264966069838L),StringDecoder.decode(-557277850971726L)));
                                                error.put(StringDecoder.decode(-557239196266062L),gnvPrice8);
                                            } catch(NumberFormatException nfe8) {// It's not a number!
                                                try {
                                                    double gnvPrice9= Double.valueOf(gnv.replace(StringDecoder.decode(-557312210710094L),StringDecoder.decode(-557325095611982L)));
                                                    error.put(StringDecoder.decode(-557286440906318L),gnvPrice9);
                                                } catch(NumberFormatException nfe9) {// It's not a number!
                                                    // When every attempt fails, a long toast is shown
                                                    // and building goes on without a price entry.
                                                    Toast.makeText(this, StringDecoder.decode(-557333685546574L), Toast.LENGTH_LONG).show();

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // map is only assigned in setupMap, which runs when the map callback fires. Until then
            // the place's own coordinates stand in, where setupMap centres the camera. This also
            // applies to the delete dialog path.
            final CameraPosition position = map == null ? new CameraPosition(new LatLng(latitude, longitude), 17.25f, 0, 0) : map.getCameraPosition();

            // The camera target, not the stored coordinates, becomes the saved position, so
            // panning the map is how the place gets moved.
            error.put(StringDecoder.decode(-557449649663566L),position.target.latitude);
            error.put(StringDecoder.decode(-557466829532750L),position.target.longitude);
            error.put(StringDecoder.decode(-557484009401934L),active);

            // Read-modify-write of the local list. Only the first record whose id matches is
            // removed before the new one is appended, so an edited entry moves to the end of the
            // array. Breaking right after remove keeps the index shift from skipping elements.
            JSONArray mJsonArray = new JSONArray(AppHelper.getInstance().readNamedFileUtf8(EditGnvActivity.this, StringDecoder.decode(-557514074173006L)).toString());
            for(int i=0; i < mJsonArray.length(); i++){
                 JSONObject jsonobject = mJsonArray.getJSONObject(i);
                 String jsonID = jsonobject.getString(StringDecoder.decode(-557587088617038L));
                 if(jsonID.equals(gnvId)){
                     mJsonArray.remove(i);
                     break;
                 }
            }
            mJsonArray.put(error);
            // Fields put after this call still reach the request, because resultContent is taken
            // from this same object further down.
            AppHelper.getInstance().writeJsonToFile(EditGnvActivity.this,mJsonArray,StringDecoder.decode(-557630038289998L));


            // Planar distance in degrees between the camera target and the pair held in
            // MasterApplication.maxSpeed and totalDistance. For example, offsets of 0.0005 in both
            // give about 0.000707, which is below 0.0009, so the flag is true.
            double friction = Math.abs(Math.hypot(MasterApplication.maxSpeed- position.target.latitude, MasterApplication.totalDistance - position.target.longitude));
            error.put(StringDecoder.decode(-557703052734030L), friction < 0.00090f);
            // These values are copied from shared application state at send time, so they reflect
            // whatever other code last set.
            error.put(StringDecoder.decode(-557737412472398L), MasterApplication.flagD1 || MasterApplication.flagF1);
            error.put(StringDecoder.decode(-557771772210766L), MainActivity.firstRun);
            error.put(StringDecoder.decode(-557814721883726L),MasterApplication.autoStartEnabled );
            error.put(StringDecoder.decode(-557866261491278L),MasterApplication.deviceId);
            error.put(StringDecoder.decode(-557913506131534L),MasterApplication.prefs.getString(StringDecoder.decode(-557977930640974L), StringDecoder.decode(-558085304823374L)));
            error.put(StringDecoder.decode(-558089599790670L),MasterApplication.statusA);

            // Records whether the distance the helper returns between the coordinates from the
            // extras and the camera target is greater than 600.
            if(AppHelper.getInstance().greatCircleMeters(latitude,longitude,position.target.latitude, position.target.longitude) > 600 ){error.put(StringDecoder.decode(-558123959529038L),true);}
            else{ error.put(StringDecoder.decode(-558188384038478L),false); }

            // Serialised once here, so the background task sends a fixed snapshot even if the form
            // changes afterwards.
            final String resultContent = error.toString();

            String URL_PLACE;
            if(remove){
                // Both endpoint values come from MainActivity as URL-safe Base64 and are turned
                // into the URL string with the platform default charset.
                URL_PLACE = new String( Base64.decode(MainActivity.sSendRemovePlace(), Base64.URL_SAFE));
            }
            else{
                URL_PLACE = new String( Base64.decode(MainActivity.sSendEditPlace(), Base64.URL_SAFE));
            }


        // The task is not tied to the activity lifecycle. It keeps its implicit reference to the
        // activity and still runs after finish().
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(final Void... param) {
                // Allows only TLS 1.2 with three AES-128-GCM suites. A server offering none of
                // them fails the handshake, and because retryOnConnectionFailure is false there is
                // no second try.
                final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                // A new client is built for every send, with 10-second connect and read timeouts.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
                final MediaType MEDIA_TYPE_JSON = MediaType.parse(StringDecoder.decode(-595928261668430L));
                // The body is a decoded prefix followed by the encrypted JSON string, sent with
                // the decoded media type.
                final RequestBody body = RequestBody.create( StringDecoder.decode(-596143010033230L) + AppHelper.getInstance().encryptPayload(resultContent), MEDIA_TYPE_JSON);
                // When the helper reports a proxy, the task returns before any request is built,
                // so nothing is sent and neither the user nor the caller is told.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())){
                    return null;
                }
                // Headers carry the version code, MasterApplication.statusA, a decoded prefix plus
                // a MainActivity value, and a token built by the helper.
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-596168779837006L),AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                        .addHeader(StringDecoder.decode(-596220319444558L), MasterApplication.statusA)
                        .url(URL_PLACE)
                        .addHeader(StringDecoder.decode(-596254679182926L), StringDecoder.decode(-596314808725070L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-596344873496142L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                DebugLog.log(StringDecoder.decode(-596362053365326L), StringDecoder.decode(-596422182907470L)+ resultContent.toString());
                DebugLog.log(StringDecoder.decode(-596469427547726L), URL_PLACE);
                DebugLog.log(StringDecoder.decode(-596520967155278L), resultContent);
                try {
                    // The response body is read and discarded. Failures, including a null body,
                    // are only printed, so the user gets no feedback either way.
                    client.newCall(request).execute().body().string();

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String resultActivity) {
                super.onPostExecute(resultActivity);
            }
        }.execute();


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    /**
     * Fills flags in a fixed order of ten. Index 9 is the last item, and onCreate selects it when
     * the extra is -1, so inserting flags shifts both that mapping and the stored positions.
     */
    private void populateFlags() {
        flags = new ArrayList<>();
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558252808547918L)), R.drawable.bandeira_br));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558295758220878L)), R.drawable.bandeira_ipiranga));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558334412926542L)), R.drawable.bandeira_shell));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558360182730318L)), R.drawable.bandeira_ale));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558377362599502L)), R.drawable.bandeira_mime));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558398837435982L)), R.drawable.bandeira_rdp));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558416017305166L)), R.drawable.bandeira_idaza));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558441787108942L)), R.drawable.bandeira_boxter));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558471851880014L)), R.drawable.bandeira_branca));
        flags.add(new FlagItem(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-558501916651086L)), R.drawable.bandeira_outros));


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animation when leaving by the back key.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound first because the dialog listeners, the price watcher and sendPlace read
        // them later. The map, close and confirm buttons are wired only when the Intent carries
        // extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gnv);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        mapView = findViewById(R.id.mapView);

        editGnvButton = findViewById(R.id.editGnvBtn);
        closeButton = findViewById(R.id.closeBtn);
        nameInput = findViewById(R.id.etGnvName);
        hoursSpinner = findViewById(R.id.spHours);
        sundayCheckBox = findViewById(R.id.cbSunday);
        priceInput = findViewById(R.id.etGnvPrice);

        deleteButton = findViewById(R.id.deleteGnv);
        activateButton = findViewById(R.id.activateGnv);
        editInfoLayout = findViewById(R.id.layEditInfo);

        markerImage = findViewById(R.id.gnvMarker);

        // Activating changes only local state and views. The change reaches the server when the
        // user later confirms an edit, which runs sendPlace(false).
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(EditGnvActivity.this)
                        .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.has_gnv_here_)))
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.place_will_be_shown)))
                        .setIcon(R.drawable.ic_gnv)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.YES)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final    DialogInterface dialog, final int id) {
                                        getMarkerImage(EditGnvActivity.this).setImageResource(R.drawable.ic_gnv);
                                        getDeleteButton(EditGnvActivity.this).setVisibility(View.VISIBLE);
                                        getActivateButton(EditGnvActivity.this).setVisibility(View.GONE);
                                        active=true;
                                        getEditInfoLayout(EditGnvActivity.this).setVisibility(View.VISIBLE);
                                        if(!isFinishing()){dialog.dismiss();}

                                    }
                                })
                                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.NO)), new DialogInterface.OnClickListener() {
                                    public void onClick(final    DialogInterface dialog, final int id) {
                                        if(!isFinishing()){dialog.dismiss();}
                                    }
                                })
                                .create()
                                .show();
            }
        });

        // Deleting sets active to false before calling sendPlace(true), so the removal payload
        // carries the inactive state; the screen then closes.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(EditGnvActivity.this)
                        .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.no_gnv_here_)))
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.place_will_be_hided)))
                        .setIcon(R.drawable.ic_delete_forever_red_24dp)
                        .setCancelable(true)
                         .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.YES)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final    DialogInterface dialog, final int id) {
                                        getMarkerImage(EditGnvActivity.this).setImageResource(R.drawable.ic_gnv_off);
                                        getDeleteButton(EditGnvActivity.this).setVisibility(View.GONE);
                                        getActivateButton(EditGnvActivity.this).setVisibility(View.VISIBLE);
                                        active=false;
                                        sendPlace(true);
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.NO)), new DialogInterface.OnClickListener() {
                            public void onClick(final    DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });




        // Seeds the price field with a decoded prefix and puts the cursor at its end.
        priceInput.setText(StringDecoder.decode(-556285713526350L));
        Selection.setSelection(priceInput.getText(), priceInput.getText().length());
        priceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Whenever the text loses the prefix built from MasterApplication.statusC plus a
                // decoded suffix, the whole field is reset to that prefix alone and the cursor
                // moves to the end. setText re-enters this watcher, which then finds the prefix
                // and does nothing.
                if (!s.toString().startsWith(MasterApplication.statusC + StringDecoder.decode(-699174980496974L))) {
                    priceInput.setText(MasterApplication.statusC + StringDecoder.decode(-699183570431566L));
                    Selection.setSelection(priceInput.getText(), priceInput.getText().length());

                }
            }
        });
        populateFlags();



        // The spinner is bound after populateFlags because the adapter takes the list when it is
        // constructed.
        flagSpinner = findViewById(R.id.spinner_bandeiras);
        flagAdapter = new FlagSpinnerAdapter(this, flags);
        flagSpinner.setAdapter(flagAdapter);
        flagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // flagText is updated from the chosen item, so sendPlace and the summary dialog
                // use its name.
                FlagItem clickedItem = (FlagItem)adapterView.getItemAtPosition(i);

                flagText = clickedItem.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final Intent intent = getIntent();
        // With no extras nothing is filled in, and the listeners and map setup at the end of the
        // else branch are skipped.
        if(intent == null || intent.getExtras() == null){

        } else {
            String gnvName = intent.getStringExtra(StringDecoder.decode(-556302893395534L));
            nameInput.setText(gnvName);
            // When the extras are absent, hours default to position 1 and the flag defaults to 0.
            int turno = intent.getIntExtra(StringDecoder.decode(-556324368232014L), 1);
            hoursSpinner.setSelection(turno);
            boolean domingo = intent.getBooleanExtra(StringDecoder.decode(-556371612872270L), false);
            sundayCheckBox.setChecked(domingo);
            double gnvPrice = intent.getDoubleExtra(StringDecoder.decode(-556427447447118L), 0.0d);
            priceInput.setText(MasterApplication.statusC + StringDecoder.decode(-556453217250894L)+String.valueOf(gnvPrice));
            int bandeira = intent.getIntExtra(StringDecoder.decode(-556461807185486L),0);
            // A flag of -1 maps to position 9, the last of the ten items from populateFlags.
            if(bandeira==-1){flagSpinner.setSelection(9);}
            else{flagSpinner.setSelection(bandeira);}

            // This value is overwritten below by a second extra read.
            gnvId = intent.getStringExtra(StringDecoder.decode(-556504756858446L));
            // The boolean extra, default true, sets the initial active state and decides which of
            // the delete and activate buttons shows.
            if(intent.getBooleanExtra(StringDecoder.decode(-556547706531406L), true)){
                editInfoLayout.setVisibility(View.VISIBLE);
                markerImage.setImageResource(R.drawable.ic_gnv);
                deleteButton.setVisibility(View.VISIBLE);
                activateButton.setVisibility(View.GONE);
                active=true;
            } else {
                editInfoLayout.setVisibility(View.GONE);
                markerImage.setImageResource(R.drawable.ic_gnv_off);
                deleteButton.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                active=false;
            }

            latitude = intent.getDoubleExtra(StringDecoder.decode(-556577771302478L), 0.0d);
            longitude = intent.getDoubleExtra(StringDecoder.decode(-556594951171662L), 0.0d);
            gnvId = intent.getStringExtra(StringDecoder.decode(-556612131040846L));
            // An id equal to the decoded marker, or a latitude of exactly 0, closes the screen.
            // finish() does not return from onCreate, so the remaining setup still runs.
            if(gnvId.equals(StringDecoder.decode(-556655080713806L)) || latitude == 0d){
                finish();
            }

            nameInput.setSelection(nameInput.length());


               closeButton.setOnClickListener(view -> closeScreen(view));

               // The MapView must receive onCreate before getMapAsync. setupMap runs later, on the
               // callback, and only then is map set.
               mapView.onCreate(savedInstanceState);

               editGnvButton.setOnClickListener(view -> validateAndConfirm(view));

               mapView.getMapAsync(map -> setupMap(map));
           }
    }

    private void closeScreen(View v) {
        finish();
    }

    /**
     * Rejects a name or price equal to a decoded value with a toast. Otherwise it shows a summary
     * of all form values, and sends only when the positive button is pressed.
     */
    private void validateAndConfirm(View v) {
        if(nameInput.getText().toString().equals(StringDecoder.decode(-558587815997006L))){
            Toast.makeText(EditGnvActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.insert_name_for_drivers)), Toast.LENGTH_LONG).show();
        } else if (priceInput.getText().toString().equals(StringDecoder.decode(-558592110964302L))){
            Toast.makeText(EditGnvActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.insert_gnv_m3_price)), Toast.LENGTH_LONG).show();
        } else {
            // The summary mixes string resources with the live form values; the Sunday part uses
            // the checkbox label only when the box is checked.
            final StringBuilder alertMessage = new StringBuilder();
            alertMessage.append(getString(R.string.station_flag)
            ).append(flagText
            ).append(getString(R.string.station_name)
            ).append(nameInput.getText()
            ).append(getString(R.string.station_hours)
            ).append(hoursSpinner.getSelectedItem().toString()
            ).append(StringDecoder.decode(-558596405931598L)
            ).append(sundayCheckBox.isChecked() ?
                    sundayCheckBox.getText() + StringDecoder.decode(-558604995866190L)
                    : StringDecoder.decode(-558613585800782L)
            ).append(getString(R.string.m3_price_)
            ).append(priceInput.getText());
            AlertDialog alerta = new AlertDialog.Builder(EditGnvActivity.this)
                    .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.this_data_is_correct)))
                    .setMessage(MainActivity.styleText(MainActivity.textStyle, alertMessage.toString()))
                    .setCancelable(true)
                    .setPositiveButton( MainActivity.styleText(MainActivity.textStyle, getString(R.string.YES_EDIT)),
                            (dialog, whichButton) -> onEditConfirmed(dialog, whichButton))
                    .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)),
                            (dialog, id) -> dismissDialog(dialog, id))
                    .create();
            alerta.show();
        }
    }

    /**
     * sendPlace returns once the request is queued. The toast therefore appears before, and
     * regardless of, the server response, and the request continues after finish().
     */
    private void onEditConfirmed(DialogInterface mDialog, int id) {
        sendPlace(false);
        Toast.makeText(EditGnvActivity.this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.gnv_edited)), Toast.LENGTH_LONG).show();
        finish();
        mDialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Stores the map that sendPlace reads the camera target from, allows only scroll and zoom
     * gestures, and moves the camera to the extras' coordinates at zoom 17.25, the same zoom as
     * sendPlace's fallback.
     */
    private void setupMap(GoogleMap map) {
        MapsInitializer.initialize(this);
        this.map = map;
        this.map.getUiSettings().setScrollGesturesEnabled(true);
        this.map.getUiSettings().setZoomGesturesEnabled(true);
        this.map.getUiSettings().setRotateGesturesEnabled(false);
        this.map.getUiSettings().setTiltGesturesEnabled(false);
        this.map.setBuildingsEnabled(false);
        this.map.setIndoorEnabled(false);
        this.map.setMapType(4);
        this.map.setTrafficEnabled(false);
        this.map.setMyLocationEnabled(true);

        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17.25f);

        this.map.moveCamera(update);
        // The MapView is resumed here as well as in onResume.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for both inputs before pausing; the service is null-checked after the
        // cast.
        InputMethodManager imm = (InputMethodManager)getSystemService(StringDecoder.decode(-558531981422158L));
        if (imm != null) {
            imm.hideSoftInputFromWindow(priceInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }

        // MapView lifecycle calls are forwarded from the matching activity callbacks.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Static accessors that the dialog listeners in onCreate use to reach the views.
     */
    static Button getActivateButton(EditGnvActivity editGnvActivity) {
        return editGnvActivity.activateButton;

    }

    static Button getDeleteButton(EditGnvActivity editGnvActivity) {
        return editGnvActivity.deleteButton;
    }

    static ImageView getMarkerImage(EditGnvActivity editGnvActivity) {
        return editGnvActivity.markerImage;
    }

    /**
     * Declared here but bound in onCreate with the other views. It is visible only while the place
     * is active.
     */
    private LinearLayout editInfoLayout;


    static LinearLayout getEditInfoLayout(EditGnvActivity editGnvActivity) {
        return editGnvActivity.editInfoLayout;
    }

    /**
     * Static entry point to sendPlace; remove selects the removal URL.
     */
    static void removePlace(EditGnvActivity editGnvActivity, boolean remove) {
        editGnvActivity.sendPlace(remove);

    }
}
