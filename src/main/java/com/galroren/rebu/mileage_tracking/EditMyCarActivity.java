/*
 * Edits or deletes one saved vehicle by posting its fields to a server. On a reply shaped like a
 * list, it broadcasts the new car list inside the app and closes. onCreate fills the form from the
 * launching intent's extras and wires the buttons. Save and delete both go through submit and
 * differ only in the action field. submit resolves the user's email from preferences, then an
 * AsyncTask hides the controls, posts an encrypted JSON form body and decrypts the reply. Any
 * other reply restores the controls so the user can retry.
 */
package com.galroren.rebu.mileage_tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import app.log.DebugLog;

public class EditMyCarActivity extends AppCompatActivity {

    TextView tvCancel;
    TextView tvSave;
    EditText etMake;
    EditText etModel;
    EditText etYear;
    SwitchMaterial swPrimary;
    EditText etNotes;
    ProgressBar pbAddingCar;
    Button btDeleteVehicle;

    /**
     * Filled from the vehicle_id extra in onCreate and sent as the id field, so the server knows
     * which vehicle to change or remove.
     */
    String vehicleId = "";

    private void onDeleteClick(View rootView) {
        DebugLog.log("MILEAGELOG", "id: " + vehicleId);
        // Delete reuses the update request, with the action field set to delete; the current form
        // values are sent along too.
        submit(true);
    }

    private void onCancelClick(View rootView) {
        finish();
    }

    private void onBackClick(View rootView) {
        finish();
    }

    private void onSaveClick(View rootView) {
        // The warning shows only when make, model and year are all empty. With only the year
        // filled in, the save still goes ahead.
        if (etMake.getText().toString().equals("") && etModel.getText().toString().equals("") && etYear.getText().toString().equals("")) {
            Toast.makeText(this, "Insert vehicle basic info.", Toast.LENGTH_LONG).show();
        } else {
            submit(false);
        }
    }

    private void submit(boolean delete) {

        String email = "";
        // The email is looked up first in the quick_load store, then in the main store. If neither
        // has it, an empty string is sent.
        SharedPreferences prefs = getSharedPreferences("quick_load", Context.MODE_PRIVATE);
        if (prefs.contains("com.galroren.rebu.UserProfileEmail")) {
            email = prefs.getString("com.galroren.rebu.UserProfileEmail", "");
        } else {
            // Fall back to the main preferences and copy the value into the quick-load store
            if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            if (MasterApplication.prefs.contains("com.galroren.rebu.UserProfileEmail")) {
                email = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
                prefs.edit().putString("com.galroren.rebu.UserProfileEmail", email).apply();
            }
        }
        // email is reassigned above, so the anonymous AsyncTask needs this effectively final copy
        // to capture it.
        String emailValue = email;
        new AsyncTask<Void, Void, Void>() {

            // Written on the background thread and read in onPostExecute. It stays empty when no
            // request is made or the call fails.
            String response = "";

            @Override
            protected void onPreExecute() {
                // Disabling the delete and save controls while the request runs keeps a second
                // submit from starting a parallel request.
                btDeleteVehicle.setEnabled(false);
                pbAddingCar.setVisibility(View.VISIBLE);
                tvSave.setVisibility(View.INVISIBLE);
                tvSave.setEnabled(false);

                // statusA is later sent as the country header. When it is unset, the session token
                // is loaded first, on the UI thread.
                String statusA = MasterApplication.statusA;
                if (statusA == null || statusA.equals("")) {
                    AppHelper.getInstance().loadSessionToken(EditMyCarActivity.this);
                }

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void res) {


                DebugLog.log("MILEAGELOAD16", "resp final: " + response);

                // Success is judged only by the decrypted reply containing both a [ and a ], and
                // the reply is then taken as the new car list. Any other reply, including an empty
                // one, goes to the else branch.
                if (response != null && response.contains("[") && response.contains("]")) {

                    Intent intent = new Intent("MILEAGE_EDITING_CAR_LIST_CHANGED");
                    intent.setAction("MILEAGE_EDITING_CAR_LIST_CHANGED");
                    intent.putExtra("NEW_CAR_LIST", response);

                    Intent intent3 = new Intent("MILEAGE_TRACKING_RECEIVER");
                    intent3.setAction("MILEAGE_TRACKING_RECEIVER");
                    intent3.putExtra("NEW_CAR_LIST", response);


                    // Setting the package limits both broadcasts to receivers inside this app.
                    intent.setPackage(getPackageName());
                    intent3.setPackage(getPackageName());

                    // Both broadcasts carry the same list string under NEW_CAR_LIST. The activity
                    // closes only after sending them.
                    sendBroadcast(intent3);

                    sendBroadcast(intent);
                    finish();
                } else  {
                    // Restores the controls hidden in onPreExecute so the user can try again.
                    btDeleteVehicle.setEnabled(true);
                    pbAddingCar.setVisibility(View.GONE);
                    tvSave.setVisibility(View.VISIBLE);
                    tvSave.setEnabled(true);
                }

                super.onPostExecute(res);
            }

            @Override
            protected Void doInBackground(Void... args) {
                String responseStr = null;
                JSONObject payload = null;
                try {
                    payload = new JSONObject();

                    payload.put("email", emailValue);
                    payload.put("android_id", AppHelper.getInstance().getAndroidId(EditMyCarActivity.this));
                    payload.put("id", vehicleId );

                    payload.put("action", delete ? "delete" : "update" );

                    payload.put("make", etMake.getText().toString());
                    payload.put("model", etModel.getText().toString());
                    payload.put("year", etYear.getText().toString());
                    payload.put("primary", swPrimary.isChecked());
                    payload.put("notes", etNotes.getText().toString());

                } catch (JSONException e) {
                    // A JSONException is only logged, and the code goes on to send whatever was
                    // built.
                    e.printStackTrace();
                }

                DebugLog.log("MILEAGELOAD16", "car: " + payload.toString());

                // A new client is made for each submit. It waits up to 10 s to connect and 40 s
                // for the reply.
                OkHttpClient client = new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

                // The whole JSON text is encrypted and sent as a single json form field.
                String regexStr = "json=" + AppHelper.getInstance().encryptPayload(payload.toString());
                RequestBody body = RequestBody.create(mediaType, regexStr);

                // With the proxy setting on, no request is sent and response stays empty, so
                // onPostExecute just re-enables the form.
                if (!AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                    // The endpoint URL is held as URL-safe Base64 and decoded to a UTF-8 string
                    // before use.
                    byte[] addLink = Base64.decode(MainActivity.sAddNewVehicle(), Base64.URL_SAFE);
                    String addLink2 = new String(addLink, StandardCharsets.UTF_8);

                    Request request = new Request.Builder()
                            .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader("country", MasterApplication.statusA)
                            .url(addLink2)
                            .method("POST", body)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                            .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                            .build();
                    try {
                        // Runs synchronously on the AsyncTask's worker thread. The reply body is
                        // decrypted before onPostExecute inspects it.
                        responseStr = client.newCall(request).execute().body().string();
                        if (responseStr != null) this.response = AppHelper.getInstance().decryptString(responseStr);
                    } catch (IOException ignored) {
                        // A network failure leaves response empty, which onPostExecute treats as a
                        // failure.
                        ignored.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_car);

        tvCancel = findViewById(R.id.tvCancel);
        tvSave = findViewById(R.id.tvSave);
        etMake = findViewById(R.id.etDedux);
        etModel = findViewById(R.id.etModel);
        etYear = findViewById(R.id.etYear);
        swPrimary = findViewById(R.id.swPrimary);
        etNotes = findViewById(R.id.etNotes);
        pbAddingCar = findViewById(R.id.pbAddingCar);
        btDeleteVehicle = findViewById(R.id.btDeleteVehicle);

        // Only vehicle_id, make, model, year and primary come from extras. The notes field is not
        // prefilled.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        etMake.setText(getIntent().getStringExtra("make"));
        etModel.setText(getIntent().getStringExtra("model"));
        etYear.setText(getIntent().getStringExtra("year"));
        swPrimary.setChecked(getIntent().getBooleanExtra("primary", false));

        btDeleteVehicle.setOnClickListener(v -> {
            onDeleteClick(v);
        });
        tvCancel.setOnClickListener(v -> {
            onCancelClick(v);
        });
        // setOnClickListener keeps a single listener, so this one replaces the one set just above.
        // Either way, a tap ends the activity without saving.
        tvCancel.setOnClickListener(v -> {
            onBackClick(v);
        });
        tvSave.setOnClickListener(v -> {
            onSaveClick(v);
        });
    }
}
