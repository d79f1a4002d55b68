/*
 * Collects the details of a car theft (plate, brand, model, color, date, time, place and contact
 * phone) and posts them to the server as an encrypted alert. onCreate wires the views, fills both
 * spinners and prefills fields from saved preferences. onResume runs AlertCheckTask until a reply
 * has been handled; that task either reveals the form or offers to delete an existing alert
 * through changeAlert and AlertChangeTask. The helper listeners and tasks write the
 * package-private fields, onSubmitClick validates them and asks for confirmation, and sendAlert
 * posts them. On success sendAlert returns the chosen coordinates as the activity result.
 */
package com.galroren.rebu;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data2.AppHelper;

import app.log.CarBrand;
import common.ColorItem;
import app.log.DebugLog;
import app.log.ImageSpinnerAdapter;
import app.log.MakerSpinnerAdapter;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class RouboInformarActivity extends AppCompatActivity{
    CardView submitButton;
    Button locationButton;
    /**
     * Private, so DateSetListener and TimeSetListener reach these labels through the static
     * getters at the end of the class.
     */
    private TextView dateText, timeText;
    LinearLayout protectedLayout;
    ProgressBar progressBar;
    TextView sendStatusText;
    EditText plateEdit, phoneEdit, modelEdit, moreInfoEdit;
    Spinner brandSpinner, colorSpinner;
    MakerSpinnerAdapter brandAdapter; ImageSpinnerAdapter colorAdapter;
    ArrayList<CarBrand> brands; ArrayList<ColorItem> colors;
    TextView locationText;
    private Calendar calendar;
    private DateFormat dateFormat;
    /**
     * Parts of the theft date, with month zero-based as in Calendar; onCreate sets them to today
     * and DateSetListener replaces them.
     */
    int year = 0, month = 0, day = 0;
    private SimpleDateFormat timeFormat;
    /**
     * TimeSetListener changes only hour and minute, so second keeps the value it got when the
     * screen was created.
     */
    int hour = 0, minute = 0, second = 0;
    /**
     * Values that sendAlert posts: onSubmitClick copies plate, model and contact after validating
     * them, the spinner listeners or the prefill set brand and color, and onActivityResult sets
     * location.
     */
    String location = "", plate = "", brand = "", model = "", color = "", contact = "";;
    double latitude = 0.0, longitude=0.0;
    /**
     * Set by a touch, a listener or the prefill; onSubmitClick accepts brand or color whenever the
     * matching flag is true, even if the stored name is short.
     */
    boolean brandTouched = false, colorTouched = false;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Becomes true in AlertCheckTask.onPostExecute, after which onResume starts no further check.
     */
    boolean alertChecked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roubo_informar);
        moreInfoEdit = findViewById(R.id.etMoreInfo);
        protectedLayout = findViewById(R.id.protege);
        locationButton = findViewById(R.id.btLocation);
        dateText = findViewById(R.id.tvDate);
        timeText = findViewById(R.id.tvTime);
        phoneEdit = findViewById(R.id.etTelefone);
        progressBar = findViewById(R.id.pbLoading);
        sendStatusText = findViewById(R.id.tvEnviar);
        submitButton = findViewById(R.id.btnSignup);
        // Each click handler is a private method of this class, passed as a method reference.
        submitButton.setOnClickListener(this::onSubmitClick);

        locationButton.setOnClickListener(this::onLocationClick);
        dateText.setOnClickListener(this::onDateClick);
        timeText.setOnClickListener(this::onTimeClick);
        plateEdit = findViewById(R.id.etPlaca);
        modelEdit = findViewById(R.id.etModelo);
        locationText = findViewById(R.id.tvLocationSelected);
        brandSpinner = findViewById(R.id.spinner_montadora);
        // populateBrands must run before the adapter is created, because the adapter receives the
        // brands list it fills.
        populateBrands();
        brandSpinner = findViewById(R.id.spinner_montadora);
        brandAdapter = new MakerSpinnerAdapter(this, brands);
        brandSpinner.setAdapter(brandAdapter);

        colorSpinner = findViewById(R.id.spinner_cor);
        populateColors();
        colorSpinner = findViewById(R.id.spinner_cor);
        colorAdapter = new ImageSpinnerAdapter(this, colors);
        colorSpinner.setAdapter(colorAdapter);

        // The touch handlers return false, so the spinner still opens normally; they only record
        // that the user touched it.
        brandSpinner.setOnTouchListener(this::onBrandTouch);
        colorSpinner.setOnTouchListener(this::onColorTouch);
        // Posting attaches the color listener in a later UI-thread message instead of during
        // onCreate.
        colorSpinner.post(this::attachColorListener);


        /**
         * Depois dos 3 primeiros caracteres da placa eh inserido automaticamente um "-"
         */
        plateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Adds the dash only when the text has exactly three characters, has no dash, and
                // the change replaced two old characters. setText calls this watcher again, but
                // the new four-character text fails the length test, so it does not loop.
                if (s.toString().length() == 3 && !s.toString().contains("-")
                        && before == 2
                ) {
                    // For example, "ABC" becomes "ABC-".
                    plateEdit.setText(plateEdit.getText() + "-");
                    // Moves the cursor past the added dash so that typing continues after it.
                    Selection.setSelection(plateEdit.getText(), plateEdit.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        plateEdit.setOnEditorActionListener(this::onPlateEditorAction);
        modelEdit.setOnEditorActionListener(this::onModelEditorAction);


        // The form defaults to the current date and time. The date and time dialogs also open on
        // this calendar, which a pick never updates.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR); // Current year
        month = calendar.get(Calendar.MONTH); // Current month
        day = calendar.get(Calendar.DAY_OF_MONTH); // Current day
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateText.setText(dateFormat.format(calendar.getTime()));
        timeText.setText(timeFormat.format(calendar.getTime()));

        // The shared static prefs may not be loaded yet, so it is filled from the private
        // preferences before any prefill reads it.
        if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MainActivity.MODE_PRIVATE);
        String yourNumber = MasterApplication.prefs.getString("com.galroren.rebu.YOUR_NUMBER", "");
        if (!yourNumber.equals("")) {
            phoneEdit.setText(yourNumber);
        }

        String userCarBrand = MasterApplication.prefs.getString("com.galroren.rebu.CAR_NAME", "");
        String userCarBrandLowerCase = userCarBrand.toLowerCase();
        // Prefill picks the first brand, in list order, whose lowercase name appears inside the
        // saved car name, selects it, and puts the rest of the name in the model field. For
        // example, "Fiat Uno" matches Fiat at index 6 and leaves "Uno".
        if (!userCarBrandLowerCase.equals("")) {
            boolean done = false;
            for (int i = 0; i < brandAdapter.getCount(); i++) {
                // busca na lista pelo nome da marca
                String userCarBrandUpper = brandAdapter.getItem(i).getName().toString();
                String userCarBrandLower = brandAdapter.getItem(i).getName().toString().toLowerCase();
                if (userCarBrandLowerCase.contains(userCarBrandLower)) {
                    brandSpinner.setSelection(i);
                    brand = ((CarBrand)brandSpinner.getSelectedItem()).getName().toString();
                    brandTouched = true;
                    done = true;

                    // Removes the brand in both its listed and lowercase spelling before trimming,
                    // so "Fiat Uno" and "fiat Uno" both leave "Uno".
                    userCarBrand = userCarBrand.replace(userCarBrandUpper, "");
                    userCarBrand = userCarBrand.replace(userCarBrandLower, "");
                    userCarBrand = userCarBrand.trim();
                    modelEdit.setText(userCarBrand);
                    break;
                }
            }

            // When no brand name occurs in it, the whole saved name becomes the model. The spinner
            // then selects the brand whose name exactly equals UserProfileCar, if one does; this
            // path does not itself set brand or brandTouched.
            if (!done) {
                userCarBrand = userCarBrand.trim();
                modelEdit.setText(userCarBrand);

                String userProfileCar = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileCar", "");
                for (int i = 0; i <= (brands.size() - 1); i++) {
                    if (userProfileCar.equals(brands.get(i).getName().toString())) {
                        brandSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        String userCarColor = MasterApplication.prefs.getString("com.galroren.rebu.CAR_COLOR", "");
        userCarColor = userCarColor.toLowerCase();
        if (!userCarColor.equals("")) {
            // A trailing 'a' is dropped before matching, so "preta" becomes "pret" and matches
            // "Preto", and "branca" becomes "branc" and matches "Branco".
            if( userCarColor.charAt(userCarColor.length()-1) == 'a' ) {
                userCarColor = userCarColor.substring(0, userCarColor.length() - 1);
                DebugLog.log("ADSADASD", "carColor: " + userCarColor);
            }

            // Selects the first color whose lowercase name contains the saved text and sets
            // colorTouched; color itself is filled only when ColorSelectListener reports the
            // selection.
            for (int i = 0; i < colorAdapter.getCount(); i++) {
                // busca na lista pelo nome da cor
                String col = colorAdapter.getItem(i).getName().toString();
                col = col.toLowerCase();
                if (col.contains(userCarColor)) {
                    colorSpinner.setSelection(i);
                    colorTouched = true;
                    break;
                }
            }
        }

        String yourPlate = MasterApplication.prefs.getString("com.galroren.rebu.CAR_PLATE", "");
        if (!yourPlate.equals("")) {
            if (!yourPlate.contains("-")) {
                // A saved plate without a dash gets one after the third character, so "ABC1234" is
                // shown as "ABC-1234"; at eight characters the plate watcher leaves it unchanged.
                yourPlate = yourPlate.substring(0, 3)+ "-" + yourPlate.substring(3);
            }
            plateEdit.setText(yourPlate);
        }

        // protectedLayout is shown only when autoStartEnabled is set and the remote config string
        // special_thief_alert_tag contains the saved email; in every other case it is hidden.
        if (MasterApplication.autoStartEnabled) {
            if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MainActivity.MODE_PRIVATE);
            String myEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "");
            if (remoteConfig == null) remoteConfig = FirebaseRemoteConfig.getInstance();

            if (remoteConfig.getString("special_thief_alert_tag").contains(myEmail))
                protectedLayout.setVisibility(View.VISIBLE);
            else protectedLayout.setVisibility(View.GONE);
        } else  protectedLayout.setVisibility(View.GONE);

    } /* End onCreate() */


    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the screen comes back from the map picker or a dialog, so this
        // flag stops the check from repeating once a reply has been handled.
        if (alertChecked) return;
        AlertCheckTask alertCheckTask = new AlertCheckTask(this);
        alertCheckTask.execute();
    }


    /**
     * Envia o alerta de roubo ao servidor.
     */
    private void sendAlert() {
        // The anonymous task reads this activity's fields on its background thread, so the values
        // stay as onSubmitClick left them only while no other code changes them.
        AsyncTask<Void, Void, Void> sendAlert = new AsyncTask<Void, Void, Void>() {
            // Stays "" when the request is skipped or throws, and onPostExecute reports that as a
            // failure.
            String response = "";

            @Override
            protected void onPreExecute() {
                // A visible progress bar also makes onSubmitClick ignore further taps while the
                // send runs.
                progressBar.setVisibility(View.VISIBLE);
                sendStatusText.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String decodedUrl = new String(Base64.decode(MainActivity.sSendRoubo(), Base64.URL_SAFE));
                JSONObject data = null;
                try {
                    data = new JSONObject();
                    if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MainActivity.MODE_PRIVATE);
                    data.put("email", AppHelper.getInstance().getStoredValue());
                    data.put("android_id", MasterApplication.deviceId);
                    data.put("placa", plate);
                    data.put("marca", brand);
                    data.put("modelo", model);
                    data.put("cor", color);
                    Calendar cal = Calendar.getInstance();
                    // Builds the theft time from the picked parts in the device's default time
                    // zone and sends it as epoch milliseconds. The millisecond field is not reset
                    // by set, so it keeps the value of the moment this runs.
                    cal.set(year, month, day, hour, minute, second);
                    data.put("hora", cal.getTimeInMillis());
                    data.put("lat", latitude);
                    data.put("lon", longitude);
                    data.put("local", location);
                    data.put("telefone", contact);
                    // extra_info is added only when the field holds text, so an empty note leaves
                    // the key out.
                    if (moreInfoEdit.getText() != null && !moreInfoEdit.getText().toString().equals(""))
                        data.put("extra_info", moreInfoEdit.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
                // As in the other tasks, the body is one json form field holding the encrypted
                // JSON text.
                MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(data.toString()), MEDIA_TYPE_FORM);

                // With a proxy reported, no request is sent; response stays "" and the failure
                // branch restores the send label.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                    return null;
                }

                DebugLog.log("SENDSDSDSDSDSDS", "body: " + data.toString());
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader("country", MasterApplication.statusA)
                        .url(decodedUrl)
                        .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                        .addHeader("Key", AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try {
                    response = client.newCall(request).execute().body().string();
                    // Only a non-empty reply is decrypted; an empty reply stays "" and counts as a
                    // failure.
                    if (!response.equals("")) response = AppHelper.getInstance().decryptString(response);
                 } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log("SENDSDSDSDSDSDS", "resp: " + response);
                // Success requires the decrypted reply to be exactly "1"; any other result shows a
                // long toast and shows the send label again, so the user can retry.
                if (response == null || response.equals("") || !response.equals("1")) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RouboInformarActivity.this, getString(R.string.fail_to_commu), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    sendStatusText.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(RouboInformarActivity.this);
                    builder.setTitle(MainActivity.styleText(MainActivity.titleStyle, "Alerta criado"));
                    builder.setIcon(R.drawable.ic_check_circle_blue_24dp);
                    builder.setMessage(MainActivity.styleText(MainActivity.textStyle, "Seu alerta foi criado com sucesso, os motoristas desta região receberam uma notificação e irão visualizar o alerta no mapa."));
                    builder.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, "OK"), (dialog, which) -> finishWithResult(dialog, which));
                    builder.show();
                }
                super.onPostExecute(aVoid);
            }

            // Runs when the success dialog's OK is pressed: it turns on SHOW_THIEF_ALERTS and
            // returns the alert coordinates with RESULT_OK. That result replaces any just_reload
            // result stored earlier by AlertChangeTask, because both use setResult.
            private void finishWithResult(DialogInterface dialog, int which) {
                if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MainActivity.MODE_PRIVATE);
                MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.SHOW_THIEF_ALERTS", true).apply();

                if (!RouboInformarActivity.this.isFinishing())
                    dialog.dismiss();

                Intent result = new Intent();
                result.putExtra("lat", latitude);
                result.putExtra("lon", longitude);
                result.setPackage(RouboInformarActivity.this.getPackageName());
                RouboInformarActivity.this.setResult(RESULT_OK, result);
                RouboInformarActivity.this.finish();
            }
        };
        sendAlert.execute();
    }


    /**
     * Cria um dialogo de confirmacao
     */
    private void onSubmitClick(View v) {
        // Ignores taps while a send is in progress, which is signalled by the visible progress
        // bar.
        if (progressBar.getVisibility() == View.VISIBLE)
            return;

        String plate2 = plateEdit.getText().toString();
        try {
            // Rejects plates shorter than seven characters before the substring calls below, which
            // need at least three characters.
            if (plate2.length() < 7) {
                Toast.makeText(this, "Insira a placa corretamente", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (StringIndexOutOfBoundsException SIOOBE) {
            Toast.makeText(this, "Insira a placa corretamente", Toast.LENGTH_LONG).show();
            return;
        }

        /* Insere o traço caso o usuário não tenha digitado */
        if (!plate2.contains("-"))
            plate2 = plate2.substring(0,3) + "-" + plate2.substring(3);

        // Requires three letters, a dash, a digit, a letter or digit, then two digits at the start
        // of the text, so both "ABC-1234" and "abc-1d23" pass. find() looks only for this pattern,
        // so extra trailing characters are allowed.
        Pattern pattern = Pattern.compile("^[a-zA-Z]{3}-[0-9]{1}[A-Za-z0-9]{1}[0-9]{2}",Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(plate2);
        if (matcher.find()) {
            plate = plate2;
        } else {
            Toast.makeText(this, "Insira a placa corretamente", Toast.LENGTH_LONG).show();
            return;
        }

        // A brand is required unless the spinner was touched or prefilled, which sets
        // brandTouched.
        if ((brand.equals("") || brand.length() < 3) && !brandTouched) {
            Toast.makeText(this, "Insira a marca do carro", Toast.LENGTH_LONG).show();
            return;
        }

        // The same rule as for brand, using colorTouched.
        if ((color.equals("") || color.length() < 3) && !colorTouched) {
            Toast.makeText(this, "Insira a cor do carro", Toast.LENGTH_LONG).show();
            return;
        }
        // The model must have at least two characters and is copied into model only after it
        // passes.
        if (modelEdit.getText().toString().equals("") || modelEdit.getText().toString().length() < 2) {
            Toast.makeText(this, "Insira o modelo do carro", Toast.LENGTH_LONG).show();
            return;
        } else {
            model = modelEdit.getText().toString();
        }

        // location is set only by onActivityResult, so a place must be picked on the map first.
        if (location.equals("")) {
            Toast.makeText(this, "Insira a localização do roubo", Toast.LENGTH_LONG).show();
            return;
        }

        // The phone needs at least eight characters; only then is it copied into contact.
        if (phoneEdit.getText().toString().equals("") || phoneEdit.getText().toString().length() < 8) {
            Toast.makeText(this, "Insira o telefone para contato", Toast.LENGTH_LONG).show();
            return;
        } else {
            contact = phoneEdit.getText().toString();
        }

        // Nothing is sent until the user presses OK on this summary, which calls sendAlert; Cancel
        // only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RouboInformarActivity.this);
        dialogBuilder.setTitle(MainActivity.styleText(MainActivity.titleStyle, "Confirme os dados do roubo"));
        dialogBuilder.setIcon(R.drawable.ic_warning_red_24dp);
        dialogBuilder.setMessage(MainActivity.styleText(MainActivity.textStyle, "Placa: " + plate +
                        "\nMarca/modelo: " + brand + " " + model + " " + color +
                        "\nData/hora: " + dateText.getText().toString() + " às " + timeText.getText().toString() +
                        "\nLocal: " + location +
                        "\nContato: " + contact
        ));
        dialogBuilder.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, "OK"), (dialog, which) -> onConfirmPositive(dialog, which));
        dialogBuilder.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Cancel)), (dialog, which) -> onConfirmNegative(dialog, which));
        dialogBuilder.show();
    }

    private void onConfirmNegative(DialogInterface dialog, int which) {
        if (!isFinishing()) dialog.dismiss();
    }

    private void onConfirmPositive(DialogInterface dialog, int which) {
        sendAlert();
    }

    private void onLocationClick(View v) {
        Intent intent = new Intent(this, GooglePointOnMapActivity.class);
        intent.putExtra("zoom", 15.5f);
        // Request code 331 is the one onActivityResult checks to read the picked place.
        RouboInformarActivity.this.startActivityForResult(intent,331);
    }

    private void onDateClick(View v) {
        // Opens on the date held by the onCreate calendar, not on the last picked date.
        new DatePickerDialog(RouboInformarActivity.this, new DateSetListener(this) , calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void onTimeClick(View v) {
        new TimePickerDialog(RouboInformarActivity.this, new TimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
                .show();
    }

    /**
     * On the keyboard's Next action, hides the keyboard for both text fields and opens the color
     * spinner; returning false still lets the default action run.
     */
    private boolean onModelEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(plateEdit.getWindowToken(), 0);
            if (imm != null)
                imm.hideSoftInputFromWindow(modelEdit.getWindowToken(), 0);

            colorSpinner.performClick();
        }
        return false;
    }

    /**
     * Same as the model handler, but Next from the plate field opens the brand spinner.
     */
    private boolean onPlateEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(plateEdit.getWindowToken(), 0);
            if (imm != null)
                imm.hideSoftInputFromWindow(modelEdit.getWindowToken(), 0);

            brandSpinner.performClick();
        }
        return false;
    }

    private void attachColorListener() {
        colorSpinner.setOnItemSelectedListener(new ColorSelectListener(this));
    }

    private boolean onColorTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            colorTouched = true;
        }
        return false;
    }

    private boolean onBrandTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            brandTouched = true;
        }
        return false;
    }

    /**
     * The list order matters: prefill selects the first brand whose name appears in the saved car
     * name, and every setSelection index follows this order.
     */
    private void populateBrands() {
        brands = new ArrayList<>();
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Audi"), R.drawable.z_audi));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "BMW"), R.drawable.z_bmw));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Chery"), R.drawable.z_chery));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Chevrolet"), R.drawable.z_chevrolet));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Chrysler"), R.drawable.z_chrysler));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Citroën"), R.drawable.z_citroen));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Fiat"), R.drawable.z_fiat));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Ford"), R.drawable.z_ford));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Honda"), R.drawable.z_honda));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Hyundai"), R.drawable.z_hyundai));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Jac Motors"), R.drawable.z_jacmotors));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "JEEP"), R.drawable.z_jeep));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "KIA"), R.drawable.z_kia));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Lexus"), R.drawable.z_lexus));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Lifan"), R.drawable.z_lifan));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Mazda"), R.drawable.z_mazda));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Mercedes-Benz"), R.drawable.z_mercedesbenz));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Mitsubishi"), R.drawable.z_mitsubishi));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Nissan"), R.drawable.z_nissan));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Peugeot"), R.drawable.z_peugeot));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Renault"), R.drawable.z_renault));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Subaru"), R.drawable.z_subaru));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Suzuki"), R.drawable.z_suzuki));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Toyota"), R.drawable.z_toyota));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Volkswagen"), R.drawable.z_volkswagen));
        brands.add(new CarBrand(MainActivity.styleText(MainActivity.textStyle, "Volvo"), R.drawable.z_volvo));
    }

    /**
     * Color order decides which entry the prefill picks first when several names contain the saved
     * text.
     */
    private void populateColors() {
        colors = new ArrayList<>();
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Amarelo"), R.drawable.square_yellow));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Azul"), R.drawable.square_blue));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Bege"), R.drawable.square_beige));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Branco"), R.drawable.square_white));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Bronze"), R.drawable.square_bronze));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Cinza"), R.drawable.square_grey));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Dourado"), R.drawable.square_gold));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Laranja"), R.drawable.square_orange));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Marrom"), R.drawable.square_brown));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Prata"), R.drawable.square_silver));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Preto"), R.drawable.square_black));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Rosa"), R.drawable.square_pink));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Roxo"), R.drawable.square_purple));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Verde"), R.drawable.square_green));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Vermelho"), R.drawable.square_red));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Vinho"), R.drawable.square_wine));
        colors.add(new ColorItem(MainActivity.styleText(MainActivity.textStyle, "Outra"), R.drawable.square_other));
    }

    /** Respond to the user's selection. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (resultCode == RESULT_OK) {
            // Only request code 331 is handled. It reads lat and lon, with 0.0 when missing, and
            // the place name, then shows that name under the location button.
            if (requestCode == 331) {
                // Get the result lat/lon from the returned Intent
                latitude = data.getDoubleExtra("lat", 0.0d);
                longitude = data.getDoubleExtra("lon", 0.0d);
                location = data.getStringExtra("name");
                locationText.setText(location);
                locationText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from AlertCheckTask's delete button with status 0; it decodes the change URL from
     * URL-safe Base64 and starts an AlertChangeTask for the given alert.
     */
    public void changeAlert(String alertId, int status) {
        String decodedUrl = new String(Base64.decode(MainActivity.sChangeRoubos(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        AlertChangeTask alertChange = new AlertChangeTask(this, alertId, status, decodedUrl);
        alertChange.execute();
    }

    /**
     * Static accessors let the listener classes in this package read the private format and label
     * fields.
     */
    static DateFormat getDateFormat(RouboInformarActivity activity) {
        return activity.dateFormat;
    }

    static SimpleDateFormat getTimeFormat(RouboInformarActivity activity) {
        return activity.timeFormat;
    }

    static TextView getDateText(RouboInformarActivity activity) {
        return activity.dateText;
    }

    static TextView getTimeText(RouboInformarActivity activity) {
        return activity.timeText;
    }

} /* End class */
