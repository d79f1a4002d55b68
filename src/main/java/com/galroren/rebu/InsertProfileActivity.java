/*
 * Collects a user's name, email, optional phone, car brand and photo, registers them with a remote
 * endpoint, and acts on the reply. onCreate binds the views and attaches the listeners. The text
 * watchers copy field text into the name, email and phone fields, and the spinner writes carModel.
 * onPostResume reads the launch intent once to set userType and to prefill or lock fields. The
 * signup click validates the form, then an AsyncTask posts an encrypted JSON payload. Its
 * onPostExecute saves the profile and runs a backup check, sends a Firebase sign-in link, or opens
 * EmailSentActivity; busy and the progress bar state are shared across these steps.
 */
package com.galroren.rebu;

import static com.galroren.rebu.MainActivity.styleText;
import static com.galroren.rebu.MainActivity.textStyle;
import static com.galroren.rebu.MainActivity.titleStyle;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import app.log.CarBrand;
import app.log.DebugLog;
import app.log.MakerSpinnerAdapter;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

/**
 * Views are bound in onCreate, and the phone box is hidden in onResume for some statusA values.
 * Launch data is applied in onPostResume, so the spinner and its adapter already exist when a
 * position is selected there.
 */
public class InsertProfileActivity extends AppCompatActivity {



    /**
     * Read-only labels that stand in for the editable fields in launch modes 1 and 2; onPostResume
     * hides one view of each pair and fills the other from intent extras.
     */
    TextView nameFixed;
    TextView emailFixed;
    TextView phoneFixed;
    /**
     * Editable inputs. Their text watchers copy each change into name, email and phone, so the
     * submit path reads those fields rather than the views.
     */
    EditText nameField;
    EditText emailField;
    EditText phoneField;
    /**
     * Opens the photo picker through pickPhoto. onPostResume hides it in modes 1 and 2, where
     * Glide loads the photo from the intent, and shows it in mode 3.
     */
    ImageView addPicButton;
    /**
     * Outline containers whose background is switched to outline_box_gray once their content
     * passes a check; no method in this class sets another background on them afterwards.
     */
    LinearLayout nameBox;
    LinearLayout emailBox;
    LinearLayout carBox;
    LinearLayout phoneBox;
    /**
     * Starts submission on click. The spinner listener also shakes it after a late brand choice
     * when name and email already look complete.
     */
    CardView signupButton;
    /**
     * progressBar and sendText are swapped: the bar shows while the request runs, and the text
     * returns wherever busy is cleared.
     */
    ProgressBar progressBar;
    TextView sendText;
    CardView confirmationWarn;
    /**
     * Glide fills it from the intent's photo extra in modes 1 and 2.
     */
    CircularImageView profilePhoto;


    /**
     * Launch mode from the intent, left at -1 until onPostResume reads a value of at least 1. With
     * mode 3 and no car extra, the name box is shaken instead of the car box.
     */
    int carMode = -1;

    /**
     * Set once the user has been steered to the spinner: by an IME Next action, a touch after the
     * first 400 ms, or a matched car extra. onActivityResult opens the spinner after a phone hint
     * only while this is false.
     */
    boolean carSelected = false;

    /**
     * Cached in onPostResume so that every extra lookup there reads the same intent.
     */
    Intent launchIntent;
    RelativeLayout loadingLayout;

    /**
     * Built by loadCarBrands before the adapter is created. List positions are the spinner
     * positions that onPostResume selects, either by index or by matching a display name.
     */
    private ArrayList<CarBrand> carBrands;
    Spinner brandSpinner;
    private MakerSpinnerAdapter carAdapter;

    /**
     * Guards the signup click against a second submission. It is set before the request task
     * starts and cleared on a failed or unrecognised reply, on a Firebase failure, and on the
     * email-sent paths. The default-email shortcut runs before this check.
     */
    boolean busy = false;


    /**
     * Set to 1, 2 or 3 when onPostResume handles modes 1 to 3, otherwise -1. It is sent to the
     * server and prefixes the backup file names. The click hides the keyboard only for 3, and the
     * accepted-profile branch runs only while it is at most 2.
     */
    int userType = -1;
    /**
     * Current form values. They start from StringDecoder values and are overwritten by the text
     * watchers, by the intent extras in onPostResume and, for carModel, by the spinner. The submit
     * check rejects a name, email or carModel equal to specific values.
     */
    String name = StringDecoder.decode(-733251251023438L);
    String email = StringDecoder.decode(-733255545990734L);
    String phone = StringDecoder.decode(-733259840958030L);
    String carModel = StringDecoder.decode(-733264135925326L);
    String photoUrl = StringDecoder.decode(-733268430892622L);

    /**
     * Request code that identifies the picker result in onActivityResult; the phone hint flow uses
     * the literal 1869 instead of a field.
     */
    private  final int pickPhotoRequestCode = 7176;

    /**
     * Separate codes let onRequestPermissionsResult tell the photo request apart from the request
     * made by requestCallPermissions.
     */
    private final int photoPermissionRequestCode = 7415;
    private final int callPermissionRequestCode = 7416;

    String placeholderP = StringDecoder.decode(-733272725859918L);
    String placeholderQ = StringDecoder.decode(-733277020827214L);

    /**
     * Set when the phone hint is cancelled, so that the next back press is swallowed once and the
     * activity stays open.
     */
    boolean ignoreBackPress = false;
    /**
     * Makes the onPostResume body run once per instance. Returning from the picker or the hint
     * screen therefore does not reapply the intent and overwrite what the user typed.
     */
    boolean postResumeDone = false;
    /**
     * Result of the phone rule in the phone watcher. It is read at submit only under one statusA
     * value, and only when the phone field is not at a fixed value.
     */
    boolean phoneValid = false;

    /**
     * Binds views and attaches listeners, then builds carBrands and the spinner adapter.
     * onPostResume depends on brandSpinner and carBrands already existing, so this setup must
     * finish first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_insert_profile);

        profilePhoto =  findViewById(R.id.profile_Photo);



        nameField = findViewById(R.id.etName);
        emailField = findViewById(R.id.etEmail);
        phoneField = findViewById(R.id.etPhone);

        // setAutofillHints exists only from API 26, so older devices skip the hints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nameField.setAutofillHints(StringDecoder.decode(-735085202058830L));
            emailField.setAutofillHints(StringDecoder.decode(-735106676895310L));
            phoneField.setAutofillHints(StringDecoder.decode(-735162511470158L));
        }

        nameFixed = findViewById(R.id.tvNameFixed);
        emailFixed = findViewById(R.id.tvEmailFixed);
        phoneFixed = findViewById(R.id.tvPhoneFixed);



        // Gaining focus on the phone field may start the phone-number hint flow in
        // onPhoneFocusChanged.
        phoneField.setOnFocusChangeListener(this::onPhoneFocusChanged);

        addPicButton = findViewById(R.id.addPic);
        addPicButton.setOnClickListener(this::pickPhoto);

        nameBox = findViewById(R.id.boxName);
        emailBox = findViewById(R.id.boxEmail);
        phoneBox = findViewById(R.id.ll20);
        carBox =  findViewById(R.id.boxCar);
        signupButton =  findViewById(R.id.btnSignup);

        progressBar = findViewById(R.id.pbCreateProfile);
        sendText = findViewById(R.id.tvEnviar);

        confirmationWarn = findViewById(R.id.confirmation_warn);

        this.loadingLayout = findViewById(R.id.loadingLayout);


        // Grays the name box once the name reaches three characters: for 'Ana', numLeft is 3 - 3 =
        // 0. Shorter text leaves the background as it was.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int numLeft = 0;

                numLeft = 3 - s.length();

                if (numLeft <= 0) {
                    nameBox.setBackgroundResource(R.drawable.outline_box_gray);
                }
            }
        });

        // Grays the email box when the text has at least three characters and AppHelper's
        // validateEmail accepts it. On each email change it also grays the phone box if the phone
        // field differs from a fixed value.
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int numLeft = 0;

                numLeft = 3 - s.length();

                if (numLeft <= 0) {
                    if(AppHelper.getInstance().validateEmail(InsertProfileActivity.this, s.toString())) {
                        emailBox.setBackgroundResource(R.drawable.outline_box_gray);
                    }
                }
                // Because this runs on email edits, a phone number filled in earlier, for example
                // from the hint, has its box grayed as soon as the email changes.
                if(!phoneField.getText().toString().equals(StringDecoder.decode(-1174958572645966L))) {
                    phoneBox.setBackgroundResource(R.drawable.outline_box_gray);
                }
            }
        });

        // Both IME handlers move the user on to the brand spinner, each under the opposite statusA
        // condition.
        emailField.setOnEditorActionListener(this::onEmailEditorAction);

        phoneField.setOnEditorActionListener(this::onPhoneEditorAction);


        // Tracks phone validity and mirrors the text into phone. afterTextChanged copies the text
        // even when phoneValid is false, so phone holds whatever the field shows.
        phoneField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // A number is valid with 11 or more digits, or 9 digits starting with '9'
                if (MasterApplication.statusA.equals(StringDecoder.decode(-597306946170446L))) {
                    // Edits away from position 0 re-evaluate the rule. For example, when 912345678
                    // is typed key by key, the first key (start 0, count 1) is skipped and later
                    // keys have start > 0. After the ninth key countDigits gives 9 with a leading
                    // '9', so phoneValid becomes true.
                    if (start > 0) {
                        DebugLog.log(StringDecoder.decode(-597319831072334L),
                                StringDecoder.decode(-597388550549070L) + countDigits(s.toString()));
                        // The nine-digit rule reads the raw first character, not the first digit:
                        // '(912...' fails it even with nine digits.
                        if (countDigits(s.toString()) >= 11) {
                            phoneValid = true;
                        } else if (countDigits(s.toString()) == 9 && s.charAt(0) == '9') {
                            phoneValid = true;
                        } else {
                            phoneValid = false;
                        }
                    } else if (start == 0 && count >= 11) {
                        // Reached when at least 11 characters were inserted at position 0, as in a
                        // paste or setText. For example, '(11) 98765-4321' gives start 0, count 15
                        // and 11 digits, so phoneValid becomes true. A single key typed at the
                        // start leaves phoneValid untouched.
                        if (countDigits(s.toString()) >= 11) {
                            phoneValid = true;
                        } else if (countDigits(s.toString()) == 9 && s.charAt(0) == '9') {
                            phoneValid = true;
                        } else {
                            phoneValid = false;
                        }
                    }
                } else {
                    // For other statusA values, any phone text counts as valid.
                    phoneValid = true;
                }
            }

            public void afterTextChanged(Editable s) {
                Log.e(StringDecoder.decode(-597440090156622L), StringDecoder.decode(-597508809633358L) + s.toString());
                // doInBackground stores and normalises phone, so it must follow the field after
                // every change.
                phone = s.toString();
            }
        });

        // A second watcher on emailField. Watchers run in the order they were added, so the
        // outline watcher above runs first and this one then stores the text.
        emailField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                Log.e(StringDecoder.decode(-953733397163598L), StringDecoder.decode(-953802116640334L) + s.toString());
                email = s.toString();
            }
        });




        // Second name watcher; it stores the text in name after the outline watcher has run.
        nameField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                Log.e(StringDecoder.decode(-601477359414862L), StringDecoder.decode(-601546078891598L) + s.toString());
                name = s.toString();
            }
        });


        // Runs the default-email shortcut, then validation, then the network task. Each failed
        // check shows a toast and returns before busy is set.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Remote Config value is read on every click. An email equal to it bypasses
                // busy, validation and the server call, and is stored as a userType 3 profile with
                // fixed values.
                String defaultEmail = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(-910586155707982L));
                // if is default email make the auto login
                if (email.equals(defaultEmail)) {
                    // Preferences are created here when MasterApplication.prefs is still null,
                    // before anything is written to them.
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-910641990282830L),
                                Context.MODE_PRIVATE);
                    }
                    MasterApplication.autoStartEnabled = true;
                    MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-910736479563342L), true)
                            .putString(StringDecoder.decode(-910903983287886L), StringDecoder.decode(-911067192045134L))
                            .putString(StringDecoder.decode(-911131616554574L), defaultEmail)
                            .putString(StringDecoder.decode(-911299120279118L), StringDecoder.decode(-911458034069070L))
                            .putString(StringDecoder.decode(-911488098840142L), StringDecoder.decode(-911638422695502L))
                            .putInt(StringDecoder.decode(-911943365373518L), 3).apply();

                    // A second preferences file receives the completion flag and the email, kept
                    // apart from MasterApplication.prefs.
                    SharedPreferences prefsC = getSharedPreferences(StringDecoder.decode(-912076509359694L), Context.MODE_PRIVATE);
                    prefsC.edit().putBoolean(StringDecoder.decode(-912123753999950L), true)
                            .putString(StringDecoder.decode(-912291257724494L), defaultEmail)
                            .apply();

                    AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-912458761449038L), InsertProfileActivity.this);

                    Intent intent = new Intent(InsertProfileActivity.this, MainActivity.class);

                    // FLAG_ACTIVITY_SINGLE_TOP reuses a MainActivity already at the top of the
                    // task instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(StringDecoder.decode(-912523185958478L), 1);
                    intent.putExtra(StringDecoder.decode(-912591905435214L), 3);
                    intent.putExtra(StringDecoder.decode(-912630560140878L), StringDecoder.decode(-912652034977358L));
                    intent.putExtra(StringDecoder.decode(-912716459486798L), StringDecoder.decode(-912742229290574L));

                    intent.putExtra(StringDecoder.decode(-912793768898126L), defaultEmail);
                    intent.putExtra(StringDecoder.decode(-912819538701902L), StringDecoder.decode(-912836718571086L));
                    intent.putExtra(StringDecoder.decode(-912866783342158L), StringDecoder.decode(-912892553145934L));

                    InsertProfileActivity.this.startActivity(intent);
                    // finish() removes this form from the back stack, so going back from
                    // MainActivity does not return to it.
                    finish();

                    return;
                }

                // Reached only after the shortcut; a click while the task is running returns here.
                if (busy) return;

                if(!AppHelper.getInstance().validateEmail(InsertProfileActivity.this, email)) {
                    Toast.makeText(InsertProfileActivity.this, styleText(textStyle, getString(R.string.put_email_correctly)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Phone validation applies only for one statusA value, and only when the field
                // differs from a fixed value; a field holding that value skips the check.
                if(MasterApplication.statusA.equals(StringDecoder.decode(-913197495823950L))) {
                    if(!phoneField.getText().toString().equals(StringDecoder.decode(-913210380725838L))) {
                        if (!phoneValid) {
                            Toast.makeText(InsertProfileActivity.this, styleText(textStyle, getString(R.string.invalid_numphone)), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                // Requests the permissions handled under callPermissionRequestCode when neither of
                // two permissions is granted. The request is asynchronous and does not stop
                // submission; the answer arrives in onRequestPermissionsResult.
                if (
                        ContextCompat.checkSelfPermission(InsertProfileActivity.this, StringDecoder.decode(-913214675693134L)) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(InsertProfileActivity.this, StringDecoder.decode(-913390769352270L)) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (hasBothPermissions()) {
                        Log.d(StringDecoder.decode(-913571157978702L), StringDecoder.decode(-913657057324622L));
                    } else {
                        requestCallPermissions();
                    }
                }

                // phone is not part of this check, so submission goes ahead with whatever the
                // phone field holds.
                if (name == null || email == null || carModel == null
                        || name.equals(StringDecoder.decode(-913687122095694L))
                        || email.equals(StringDecoder.decode(-913691417062990L))
                        || carModel.equals(StringDecoder.decode(-913695712030286L))) {
                    Toast.makeText(InsertProfileActivity.this, getString(R.string.complete_info), Toast.LENGTH_LONG).show();
                    return;
                }

                // Hides the keyboard from the name and email fields for userType 3, the mode in
                // which onPostResume leaves those fields editable.
                if(userType == 3) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(StringDecoder.decode(-913700006997582L));
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                    }

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                    }
                }

                // Set before execute(); onPreExecute sets it again and swaps the button text for
                // the progress bar.
                busy = true;

                // doInBackground builds and sends the payload and leaves the reply in a.
                // onPostExecute, back on the UI thread, branches on a. The anonymous task keeps a
                // reference to the activity until it finishes.
                new AsyncTask<Void, Void, Void>() {

                    // Reply text. It keeps this initial value when the proxy check skips the call,
                    // when the photo URL is rejected, or when the call throws IOException;
                    // onPostExecute compares it against fixed values.
                    String a = StringDecoder.decode(-37668412534350L);
                    // Set only in doInBackground's encoding fallback, so that onPostExecute can
                    // show the photo URL message instead of the connection message.
                    boolean photoUrlError = false;

                    // Called by the completion listener for either outcome, but it acts only on
                    // success. It clears busy, saves the email to preferences, opens
                    // EmailSentActivity and finishes; on failure, the failure listener restores
                    // the button.
                    private void onSignInLinkSent(Task task) {
                        if (task.isSuccessful()) {
                            sendText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            busy = false;
                            if (MasterApplication.prefs == null) {
                                MasterApplication.prefs = InsertProfileActivity.this.getSharedPreferences(StringDecoder.decode(-42826668256846L), Context.MODE_PRIVATE);
                            }
                            Log.d(StringDecoder.decode(-42921157537358L), StringDecoder.decode(-42981287079502L) + email);
                            MasterApplication.prefs.edit().putString(StringDecoder.decode(-43114431065678L), email).apply();
                            Log.d(StringDecoder.decode(-43281934790222L), StringDecoder.decode(-43342064332366L));
                            Intent intent = new Intent(InsertProfileActivity.this, EmailSentActivity.class);
                            InsertProfileActivity.this.startActivity(intent);
                            InsertProfileActivity.this.finish();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        busy = true;
                        sendText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    }

                    // Runs off the UI thread and touches no views. MasterApplication.prefs is
                    // dereferenced directly here, so it must already be set before the click.
                    @Override
                    protected Void doInBackground(Void... params) {

                        // name, carModel and phone are saved before the call, so they stay stored
                        // even if the request fails.
                        MasterApplication.prefs.edit().putString(StringDecoder.decode(-37672707501646L), name).apply();
                        MasterApplication.prefs.edit().putString(StringDecoder.decode(-37831621291598L), carModel).apply();
                        MasterApplication.prefs.edit().putString(StringDecoder.decode(-37986240114254L), phone).apply();


                        // The endpoint URL is the URL-safe Base64 decoding of
                        // MainActivity.sCreatePsswlessProfile().
                        String addR = new String(Base64.decode(MainActivity.sCreatePsswlessProfile(), Base64.URL_SAFE));

                        // A JSONException from any put is only printed; the request still goes out
                        // with the keys added before the failure.
                        JSONObject jsonObject = null;

                        try{
                            jsonObject = new JSONObject();

                            jsonObject.put(StringDecoder.decode(-38149448871502L), userType);
                            jsonObject.put(StringDecoder.decode(-38170923707982L), name);
                            jsonObject.put(StringDecoder.decode(-38192398544462L), email);

                            // Applies eleven fixed replacements to phone in sequence, then trims
                            // the result. The order matters whenever one replacement's output
                            // could match a later one's input.
                            String phoneForm = phone.replace(StringDecoder.decode(-38218168348238L),StringDecoder.decode(-38226758282830L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38231053250126L),StringDecoder.decode(-38239643184718L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38243938152014L),StringDecoder.decode(-38252528086606L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38256823053902L),StringDecoder.decode(-38265412988494L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38269707955790L),StringDecoder.decode(-38278297890382L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38282592857678L),StringDecoder.decode(-38291182792270L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38295477759566L),StringDecoder.decode(-38304067694158L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38308362661454L),StringDecoder.decode(-38316952596046L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38321247563342L),StringDecoder.decode(-38329837497934L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38334132465230L),StringDecoder.decode(-38342722399822L));
                            phoneForm = phoneForm.replace(StringDecoder.decode(-38347017367118L),StringDecoder.decode(-38355607301710L)).trim();

                            jsonObject.put(StringDecoder.decode(-38359902269006L), phoneForm);
                            jsonObject.put(StringDecoder.decode(-38385672072782L), carModel);
                            // statusA is sent both as a body field and as a request header.
                            jsonObject.put(StringDecoder.decode(-38402851941966L), MasterApplication.statusA);
                            jsonObject.put(StringDecoder.decode(-38437211680334L),MasterApplication.prefs.getString(StringDecoder.decode(-38501636189774L),StringDecoder.decode(-38609010372174L)));

                            DebugLog.log(StringDecoder.decode(-38613305339470L), StringDecoder.decode(-38673434881614L) + photoUrl);

                            // The photo URL is sent URL-encoded as UTF-8; the log line encodes it
                            // a second time only for output.
                            try {
                                jsonObject.put(StringDecoder.decode(-38785104031310L), URLEncoder.encode(photoUrl, StandardCharsets.UTF_8.toString()));
                                DebugLog.log(StringDecoder.decode(-38810873835086L), StringDecoder.decode(-38871003377230L) + URLEncoder.encode(photoUrl, StandardCharsets.UTF_8.toString()));
                            } catch (Exception e2) { // Flag photo URLs that cannot be encoded
                                DebugLog.log(StringDecoder.decode(-38978377559630L), StringDecoder.decode(-39042802069070L) + photoUrl);
                                // In the fallback, a URL containing any of five fixed substrings
                                // sets photoUrlError and ends the task without sending. Any other
                                // URL is sent unencoded.
                                if (
                                        photoUrl.contains(StringDecoder.decode(-39102931611214L))
                                            || photoUrl.contains(StringDecoder.decode(-39111521545806L))
                                            || photoUrl.contains(StringDecoder.decode(-39120111480398L))
                                            ||
                                                photoUrl.contains(StringDecoder.decode(-39128701414990L))
                                                    || photoUrl.contains(StringDecoder.decode(-39137291349582L))
                                ) {
                                    photoUrlError = true;
                                    return null;
                                }
                                jsonObject.put(StringDecoder.decode(-39145881284174L), photoUrl);
                            }
                            // The payload ends with two stored preference values, the premium and
                            // subscription flags, the device id, and a timestamp in milliseconds.
                            jsonObject.put(StringDecoder.decode(-39171651087950L),MasterApplication.prefs.getString(StringDecoder.decode(-39188830957134L),StringDecoder.decode(-39339154812494L)));
                            jsonObject.put(StringDecoder.decode(-39343449779790L),MasterApplication.prefs.getString(StringDecoder.decode(-39425054158414L),StringDecoder.decode(-39583967948366L)));
                            jsonObject.put(StringDecoder.decode(-39588262915662L), MasterApplication.premiumActive);
                            jsonObject.put(StringDecoder.decode(-39622622654030L), MasterApplication.subscriptionActive);

                            jsonObject.put(StringDecoder.decode(-39678457228878L), MasterApplication.deviceId);

                            jsonObject.put(StringDecoder.decode(-39725701869134L), System.currentTimeMillis());
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DebugLog.log(StringDecoder.decode(-39768651542094L), StringDecoder.decode(-39828781084238L) + jsonObject.toString());

                        // The version string is logged here and sent again as a header below.
                        String debug = AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName());
                        DebugLog.log(StringDecoder.decode(-39880320691790L), debug);

                        // Restrict the client to TLS 1.2 with the listed cipher suites
                        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .cipherSuites(
                                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                                .build();
                        // Connect and read timeouts are 15 s and 12 s. With
                        // retryOnConnectionFailure(false), one failed attempt surfaces as the
                        // IOException caught below.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectionSpecs(Collections.singletonList(spec))
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(12, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(false)
                                .build();

                        MediaType mediaType = MediaType.parse(StringDecoder.decode(-39931860299342L));

                        DebugLog.log(StringDecoder.decode(-40146608664142L), StringDecoder.decode(-40176673435214L) + addR);
                        DebugLog.log(StringDecoder.decode(-40211033173582L), StringDecoder.decode(-40241097944654L) + jsonObject);

                        // The body is a fixed prefix followed by encryptPayload's output for the
                        // serialized JSON, not the JSON itself.
                        RequestBody body = RequestBody.create(StringDecoder.decode(-40279752650318L) + AppHelper.getInstance().encryptPayload(jsonObject.toString()), mediaType);

                        // When AppHelper reports a proxy, the task ends without sending; a keeps
                        // its initial value, and onPostExecute handles it from there.
                        if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())) {
                            return null;
                        } else {

                            // The headers carry the version string, statusA, a value built from a
                            // fixed prefix and MainActivity.sLavaRapido(), and the output of
                            // buildEncryptedToken.
                            Request request = new Request.Builder()
                                    .addHeader(StringDecoder.decode(-40305522454094L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                    .addHeader(StringDecoder.decode(-40357062061646L), MasterApplication.statusA)
                                    .url(addR)

                                    .addHeader(StringDecoder.decode(-40391421800014L), StringDecoder.decode(-40451551342158L) + MainActivity.sLavaRapido())
                                    .addHeader(StringDecoder.decode(-40481616113230L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                                    .post(body)
                                    .build();

                            try {
                                // execute() blocks this background thread until the reply arrives
                                // or a timeout hits; string() reads the whole body and closes it.
                                Response response = client.newCall(request).execute();
                                a = response.body().string();
                                // A reply equal to one fixed value is kept as it is; any other
                                // reply passes through decryptString before onPostExecute compares
                                // it.
                                if(!a.equals(StringDecoder.decode(-40498795982414L))) {
                                    a = AppHelper.getInstance().decryptString(a);
                                }
                            } catch (IOException e1) {
                                // A network failure leaves a at its initial value, and
                                // onPostExecute branches on that value like any other reply.
                                e1.printStackTrace();
                            }
                        }

                        return null;
                    }

                    // Three reply values are recognised. The first saves the profile, starts
                    // MainActivity and launches the backup check; the second sends a Firebase
                    // sign-in link; the third opens EmailSentActivity. A null reply, or one fixed
                    // value, shows a toast and restores the button. A non-null reply matching none
                    // of these leaves the progress bar shown and busy set.
                    @Override
                    protected void onPostExecute(Void result) {

                        DebugLog.log(StringDecoder.decode(-40503090949710L), StringDecoder.decode(-40563220491854L) + a);

                        if (a != null && !a.equals(StringDecoder.decode(-40593285262926L))) {

                            if (a.equals(StringDecoder.decode(-40597580230222L))) {
                                // Only userType values up to 2, including -1, run this branch.
                                if (userType <= 2) {

                                if (MasterApplication.prefs == null) {
                                    MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-40619055066702L), Context.MODE_PRIVATE);
                                }

                                // autoStartEnabled and the stored flag mark the profile as
                                // complete; the stored strings mirror the fields sent to the
                                // server.
                                MasterApplication.autoStartEnabled = true;

                                MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-40713544347214L), true)
                                        .putString(StringDecoder.decode(-40881048071758L), name)
                                        .putString(StringDecoder.decode(-41044256829006L), email)
                                        .putString(StringDecoder.decode(-41211760553550L), phone)
                                        .putString(StringDecoder.decode(-41379264278094L), carModel)
                                        .putString(StringDecoder.decode(-41538178068046L), photoUrl)

                                        .putInt(StringDecoder.decode(-41688501923406L),userType).apply();

                                // The flag and the email also go to the second preferences file,
                                // as in the default-email shortcut.
                                SharedPreferences prefsC = InsertProfileActivity.this.getSharedPreferences(StringDecoder.decode(-41821645909582L), Context.MODE_PRIVATE);
                                prefsC.edit().putBoolean(StringDecoder.decode(-41868890549838L), true)
                                        .putString(StringDecoder.decode(-42036394274382L), email)
                                        .apply();


                                // MainActivity also receives the profile through extras. This
                                // activity is not finished here, but after the backup check.
                                Intent intent = new Intent(InsertProfileActivity.this,MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra(StringDecoder.decode(-42203897998926L), 1);
                                intent.putExtra(StringDecoder.decode(-42272617475662L), userType);
                                intent.putExtra(StringDecoder.decode(-42311272181326L), photoUrl);
                                intent.putExtra(StringDecoder.decode(-42337041985102L), name);
                                intent.putExtra(StringDecoder.decode(-42358516821582L), email);
                                intent.putExtra(StringDecoder.decode(-42384286625358L), phone);
                                intent.putExtra(StringDecoder.decode(-42410056429134L), carModel);

                                InsertProfileActivity.this.startActivity(intent);

                                // Logs an analytics event, then calls updateTopicSubscription with
                                // FirebaseMessaging, true and a fixed topic string.
                                final AppHelper fh = AppHelper.getInstance();
                                fh.logAnalyticsEvent(StringDecoder.decode(-42427236298318L), InsertProfileActivity.this);
                                fh.updateTopicSubscription(FirebaseMessaging.getInstance(), true, StringDecoder.decode(-42495955775054L), InsertProfileActivity.this);

                                // Check whether backup files exist for this account
                                new AsyncTask<Void, Void, Void>() {
                                    // -1 when the check could not complete, 0 when no file holds
                                    // data, 1 when at least one does. It is written in
                                    // doInBackground and read in onPostExecute.
                                    private int backupState = -1;

                                    // Object paths computed on the UI thread in onPreExecute and
                                    // read in doInBackground.
                                    String path1;
                                    String path2;
                                    String path3;
                                    String path4;
                                    String path5;

                                    @Override
                                    protected void onPreExecute() {

                                        DebugLog.log(StringDecoder.decode(-617184054816334L), StringDecoder.decode(-617261364227662L));

                                        // userType and email are copied here, so the paths use the
                                        // values current when the check starts.
                                        int type = userType;
                                        StringDecoder.decode(-617355853508174L);
                                        String mail = email;

                                        // Each name is userType, a fixed separator and the email;
                                        // the five variants differ only in the separator.
                                        String fileName1 = type + StringDecoder.decode(-617360148475470L) + mail;
                                        String fileName2 = type + StringDecoder.decode(-617424572984910L) + mail;
                                        String fileName3 = type + StringDecoder.decode(-617497587428942L) + mail;
                                        String fileName4 = type + StringDecoder.decode(-617583486774862L) + mail;
                                        String fileName5 = type + StringDecoder.decode(-617660796186190L) + mail;

                                        // Base64.DEFAULT wraps long output and ends it with a
                                        // newline; AppHelper's normalizeSpaces is applied to each
                                        // result before it becomes part of a URL.
                                        String res1 = Base64.encodeToString(fileName1.getBytes(), Base64.DEFAULT).toString();
                                        String res2 = Base64.encodeToString(fileName2.getBytes(), Base64.DEFAULT).toString();
                                        String res3 = Base64.encodeToString(fileName3.getBytes(), Base64.DEFAULT).toString();
                                        String res4 = Base64.encodeToString(fileName4.getBytes(), Base64.DEFAULT).toString();
                                        String res5 = Base64.encodeToString(fileName5.getBytes(), Base64.DEFAULT).toString();

                                        res1 = AppHelper.getInstance().normalizeSpaces(res1);
                                        res2 = AppHelper.getInstance().normalizeSpaces(res2);
                                        res3 = AppHelper.getInstance().normalizeSpaces(res3);
                                        res4 = AppHelper.getInstance().normalizeSpaces(res4);
                                        res5 = AppHelper.getInstance().normalizeSpaces(res5);

                                        // A fixed suffix completes each object path.
                                        path1 = res1 + StringDecoder.decode(-617746695532110L);
                                        path2 = res2 + StringDecoder.decode(-617772465335886L);
                                        path3 = res3 + StringDecoder.decode(-617798235139662L);
                                        path4 = res4 + StringDecoder.decode(-617824004943438L);
                                        path5 = res5 + StringDecoder.decode(-617849774747214L);

                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        int count_new = -1;

                                        DebugLog.log(StringDecoder.decode(-617875544550990L), StringDecoder.decode(-617952853962318L));

                                        try {
                                            // The base URL is the URL-safe Base64 decoding of
                                            // MainActivity.sBAKBucket(), and each path is appended
                                            // to it.
                                            String fullPath1 = new String(Base64.decode(MainActivity.sBAKBucket(), Base64.URL_SAFE));


                                            URL url1 = new URL(fullPath1 + path1);
                                            URL url2 = new URL(fullPath1 + path2);
                                            URL url3 = new URL(fullPath1 + path3);
                                            URL url4 = new URL(fullPath1 + path4);
                                            URL url5 = new URL(fullPath1 + path5);

                                            // Open a connection to that URL
                                            URLConnection ucon1 = url1.openConnection();
                                            URLConnection ucon2 = url2.openConnection();
                                            URLConnection ucon3 = url3.openConnection();
                                            URLConnection ucon4 = url4.openConnection();
                                            URLConnection ucon5 = url5.openConnection();
                                            // Connections open one after another. The first
                                            // IOException skips the rest and leaves the state at
                                            // -1.
                                            ucon1.connect();
                                            ucon2.connect();
                                            ucon3.connect();
                                            ucon4.connect();
                                            ucon5.connect();

                                            // BuyedActivity.backupLength reads a length from each
                                            // connection; a value of 2 or less counts as no data.
                                            int len1 = BuyedActivity.backupLength(ucon1);
                                            int len2 = BuyedActivity.backupLength(ucon2);
                                            int len3 = BuyedActivity.backupLength(ucon3);
                                            int len4 = BuyedActivity.backupLength(ucon4);
                                            int len5 = BuyedActivity.backupLength(ucon5);

                                            DebugLog.log(StringDecoder.decode(-618055933177422L), StringDecoder.decode(-618133242588750L) + len1);
                                            DebugLog.log(StringDecoder.decode(-618193372130894L), StringDecoder.decode(-618270681542222L) + len2);
                                            DebugLog.log(StringDecoder.decode(-618335106051662L), StringDecoder.decode(-618412415462990L) + len3);
                                            DebugLog.log(StringDecoder.decode(-618472545005134L), StringDecoder.decode(-618549854416462L) + len4);
                                            DebugLog.log(StringDecoder.decode(-618627163827790L), StringDecoder.decode(-618704473239118L) + len5);

                                            // For example, lengths 0, 2, 1, 0, 0 give 0; if any
                                            // one length is 3 or more, the result is 1.
                                            if (len1 <= 2 && len2 <= 2 && len3 <= 2  && len4 <= 2  && len5 <= 2) {
                                                count_new = 0; // There is no backup
                                            } else {
                                                count_new = 1;  // Backup present
                                            }

                                        } catch (IOException e1) {
                                            // A malformed URL is also an IOException, so it ends
                                            // here as state -1 too.
                                            count_new = -1;
                                            e1.printStackTrace();
                                        }


                                        DebugLog.log(StringDecoder.decode(-618781782650446L), StringDecoder.decode(-618859092061774L) + count_new);

                                        // Copied to the field so that onPostExecute, on the UI
                                        // thread, can read it.
                                        backupState = count_new;

                                        return null;
                                    }

                                    // Each outcome writes a boolean preference under its own key.
                                    // The no-backup case finishes the activity at once; the other
                                    // cases show a dialog, and dismissing it finishes the
                                    // activity.
                                    @Override
                                    protected void onPostExecute(Void result) {


                                        if (backupState != -1) {
                                            if (backupState != 0) {

                                                if (backupState == 1) {

                                                    MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-619361603235406L), true).apply();

                                                    // Users with neither premium nor subscription get a
                                                    // notice with a close button only; the others can
                                                    // also open ConfBackupActivity.
                                                    if (!MasterApplication.premiumActive && !(MasterApplication.subscriptionActive)) {

                                                        AlertDialog dialogBackup = new AlertDialog.Builder(InsertProfileActivity.this)
                                                                .setTitle(styleText(titleStyle,getString(R.string.WARN)))
                                                                .setMessage(styleText(textStyle,getString(R.string.backup_found_free)))
                                                                .setIcon(R.drawable.ic_warning_black_24dp)
                                                                .setNegativeButton(styleText(titleStyle,getString(R.string.CLOSE)), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .setCancelable(true).create();

                                                        // A dialog cannot be shown on a finishing activity.
                                                        // In that case the dialog is skipped, and its
                                                        // dismiss listener with it.
                                                        if(!InsertProfileActivity.this.isFinishing()) {
                                                            dialogBackup.setOnDismissListener(dialog -> InsertProfileActivity.this.finish());
                                                            dialogBackup.show();
                                                        }

                                                    } else {

                                                        AlertDialog dialogBackup = new AlertDialog.Builder(InsertProfileActivity.this)
                                                                .setTitle(styleText(titleStyle,getString(R.string.WARN)))
                                                                .setMessage(styleText(textStyle,getString(R.string.backup_found)))
                                                                .setIcon(R.drawable.ic_warning_black_24dp)
                                                                .setNegativeButton(styleText(titleStyle,getString(R.string.IGNORE)), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .setCancelable(true)
                                                                .setPositiveButton(styleText(titleStyle,getString(R.string.backup_config)), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {

                                                                        // ConfBackupActivity starts first; dismiss() then
                                                                        // fires the listener that finishes this activity
                                                                        // underneath it.
                                                                        Intent intent = new Intent(InsertProfileActivity.this, ConfBackupActivity.class);
                                                                        intent.putExtra(StringDecoder.decode(-723467315523150L), StringDecoder.decode(-723505970228814L));

                                                                        InsertProfileActivity.this.startActivity(intent);

                                                                        dialog.dismiss();
                                                                    }
                                                                }).create();

                                                        if(!InsertProfileActivity.this.isFinishing()) {
                                                            dialogBackup.setOnDismissListener(dialog -> InsertProfileActivity.this.finish());
                                                            dialogBackup.show();
                                                        }
                                                    }

                                                }

                                            } else {
                                                // the backup is not found
                                                MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-619206984412750L), false).apply();

                                                // No dialog in this case: after refreshState, the
                                                // activity finishes at once.
                                                AppHelper.getInstance().refreshState();

                                                InsertProfileActivity.this.finish();
                                            }
                                        } else {
                                            // backup check failed

                                            if (MasterApplication.prefs == null) {
                                                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-618957876309582L), Context.MODE_PRIVATE);
                                            }

                                            MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-619052365590094L), true).apply();

                                            // backup_not_possible tells the user the check failed.
                                            // Both the OK button and a cancel dismiss the dialog,
                                            // which finishes the activity.
                                            AlertDialog dialogBackup = new AlertDialog.Builder(InsertProfileActivity.this)
                                                    .setTitle(styleText(titleStyle,getString(R.string.WARN)))
                                                    .setMessage(styleText(textStyle,getString(R.string.backup_not_possible)))
                                                    .setIcon(R.drawable.ic_warning_black_24dp)
                                                    .setCancelable(true)
                                                    .setNeutralButton(styleText(titleStyle,getString(R.string.OK)), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();

                                            if(!InsertProfileActivity.this.isFinishing()) {
                                                dialogBackup.setOnDismissListener(dialog -> InsertProfileActivity.this.finish());
                                                dialogBackup.show();
                                            }
                                        }

                                        super.onPostExecute(result);
                                    }
                                }.execute();

                                }
                            }
                            else if (a.equals(StringDecoder.decode(-42564675251790L))) {
                                // Send password-less login email
                                final ActionCodeSettings actionCodeSettings =
                                        ActionCodeSettings.newBuilder()
                                                .setUrl(a)
                                                .setHandleCodeInApp(true)
                                                .setAndroidPackageName(StringDecoder.decode(-42697819237966L),
                                                        true,
                                                        StringDecoder.decode(-42792308518478L))
                                                .build();

                                // The reply string itself is the link URL (setUrl(a)), and the
                                // link is handled in the app. The Android package is set with
                                // install enabled and a minimum version. The failure listener
                                // restores the button, and the completion listener forwards to
                                // onSignInLinkSent.
                                FirebaseAuth.getInstance().sendSignInLinkToEmail(email, actionCodeSettings)
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                sendText.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                busy = false;
                                            }
                                        })
                                        .addOnCompleteListener(task -> onSignInLinkSent(task));

                            } else if (a.equals(StringDecoder.decode(-42805193420366L))) {

                                // Restores the button state, then leaves for EmailSentActivity
                                // without sending a link from here.
                                sendText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                busy = false;

                                Intent intent = new Intent(InsertProfileActivity.this, EmailSentActivity.class);
                                InsertProfileActivity.this.startActivity(intent);
                                InsertProfileActivity.this.finish();
                            }
                        } else {
                            // First, check for photo URL errors
                            if(!photoUrlError) {
                                // photoUrlError is set only when the encoding fallback rejected
                                // the URL; any other null or fixed reply is reported as a
                                // connection failure.
                                Toast.makeText(InsertProfileActivity.this, getString(R.string.fail_check_your_connection), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(InsertProfileActivity.this, getString(R.string.photo_URL_fail), Toast.LENGTH_LONG).show();
                            }

                            // Restoring the button and clearing busy lets the user submit again.
                            sendText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            busy = false;
                        }

                        super.onPostExecute(result);
                    }
                }.execute();

            }

        });


        // CHOOSE CAR MARK

        loadCarBrands();

        // carBrands is filled just above, before the adapter below is built from it.
        brandSpinner = findViewById(R.id.spinner_montadora);

        brandSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return ignoreTouch(v, event);
            }
        });

        // The adapter gets the list built by loadCarBrands, and onPostResume selects positions in
        // that same list.
        carAdapter = new MakerSpinnerAdapter(this, carBrands);
        brandSpinner.setAdapter(carAdapter);

        // Time at which the listeners are set up. Touches within 400 ms and selections within 900
        // ms of it are treated as part of setup rather than as the user's choice.
        long openedAt = System.currentTimeMillis();
        // onSpinnerTouch marks the car step for touches after the first 400 ms. It returns false,
        // so the spinner still opens.
        brandSpinner.setOnTouchListener((v, event) -> onSpinnerTouch(openedAt, v, event));

        // A Spinner reports its initial selection once the adapter is laid out. Selections within
        // the first 900 ms, including that one and a setSelection from onPostResume if it falls in
        // that window, only record carModel.
        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // For example, a choice 2 s after openedAt, with the name 'Mariana' (7 characters)
                // and a valid email, shakes the signup button. With 'Maria' (5 characters), the
                // length check stops it.
                if(Math.abs(System.currentTimeMillis() - openedAt) > 900) {
                    CarBrand brand = (CarBrand) parent.getItemAtPosition(position);
                    carModel = brand.getName().toString();

                    if (name == null || emailField == null || name.equals(StringDecoder.decode(-548284189453902L)) || name.length() <= 5 || !AppHelper.getInstance().validateEmail(InsertProfileActivity.this, emailField.getText().toString())) {

                    } else {
                        signupButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked inside the runnable because it runs 250 ms later.
                                if (signupButton != null) {
                                    // Animates a property through the listed offsets over 300 ms,
                                    // ending at 0 so the button comes back to rest.
                                    ObjectAnimator.ofFloat(signupButton, StringDecoder.decode(-716363439615566L),
                                            new float[]{0f, 25f, -25f, 25f, -25f, 15f, -15f, 9f, -9f, 0f})
                                            .setDuration(300)
                                            .start();
                                }
                            }
                        }, 250);

                    }
                } else {
                    CarBrand brand = (CarBrand) parent.getItemAtPosition(position);
                    carModel = brand.getName().toString();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });



    }




    /**
     * Same shake as the signup button, with smaller offsets over 280 ms. onPostResume posts it
     * when no car extra is given, and the null check covers the delay.
     */
    private void shakeCarBox() {
        if (carBox != null) {
            ObjectAnimator.ofFloat(carBox, StringDecoder.decode(-740346536996430L),
                    new float[]{0f, 20f, -20f, 20f, -20f, 12f, -12f, 5f, -5f, 0f})
                    .setDuration(280)
                    .start();
        }
    }



    /**
     * Requests two permissions under callPermissionRequestCode. The answer arrives in
     * onRequestPermissionsResult, which may ask again.
     */
    private void requestCallPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{ StringDecoder.decode(-733951330692686L), StringDecoder.decode(-734131719319118L) },
                callPermissionRequestCode
        );
    }
        /**
         * True only when both permissions checked here are granted.
         */
        private boolean hasBothPermissions() {
        int p1 = ContextCompat.checkSelfPermission(this, StringDecoder.decode(-733594848407118L));
        int p2 = ContextCompat.checkSelfPermission(this, StringDecoder.decode(-733775237033550L));
        return p1 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Chooses one of four fixed lists by statusA. Three specific values get lists of 26, 36 and 40
     * entries; any other value gets the 26-entry default. Each entry pairs a styled display name
     * with a drawable. The order matters, because onPostResume selects by index and matches extras
     * against the display names.
     */
    private void loadCarBrands(){
        carBrands = new ArrayList<>();

        // statusA is dereferenced directly, so it must be set before onCreate reaches this call.
        String status = MasterApplication.statusA;
        if (status.equals(StringDecoder.decode(-736313562705486L))) {
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736352217411150L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736373692247630L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736390872116814L)), R.drawable.z_chery));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736416641920590L)), R.drawable.z_chevrolet));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736459591593550L)), R.drawable.z_chrysler));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736498246299214L)), R.drawable.z_citroen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736532606037582L)), R.drawable.z_fiat));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736554080874062L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736575555710542L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736601325514318L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736635685252686L)), R.drawable.z_jacmotors));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736682929892942L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736704404729422L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736721584598606L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736747354402382L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736773124206158L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736798894009934L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736859023552078L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736906268192334L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736936332963406L)), R.drawable.z_peugeot));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-736970692701774L)), R.drawable.z_renault));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737005052440142L)), R.drawable.z_subaru));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737035117211214L)), R.drawable.z_suzuki));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737065181982286L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737095246753358L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737142491393614L)), R.drawable.z_volvo));
        } else if (status.equals(StringDecoder.decode(-736326447607374L))) {
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737168261197390L)), R.drawable.z_abarth));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737198325968462L)), R.drawable.z_alfaromeo));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737245570608718L)), R.drawable.z_astonmartin));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737301405183566L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737322880020046L)), R.drawable.z_bentley));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737357239758414L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737374419627598L)), R.drawable.z_citroen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737408779365966L)), R.drawable.z_dacia));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737434549169742L)), R.drawable.z_ds));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737447434071630L)), R.drawable.z_fiat));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737468908908110L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737490383744590L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737516153548366L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737550513286734L)), R.drawable.z_jaguar));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737580578057806L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737602052894286L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737619232763470L)), R.drawable.z_landrover));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737666477403726L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737692247207502L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737718017011278L)), R.drawable.z_lotus));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737743786815054L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737769556618830L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737829686160974L)), R.drawable.z_mini));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737851160997454L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737898405637710L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737928470408782L)), R.drawable.z_opel));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737949945245262L)), R.drawable.z_peugeot));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-737984304983630L)), R.drawable.z_renault));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738018664721998L)), R.drawable.z_seat));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738040139558478L)), R.drawable.z_skoda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738065909362254L)), R.drawable.z_smart));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738091679166030L)), R.drawable.z_suzuki));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738121743937102L)), R.drawable.z_tesla));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738147513740878L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738177578511950L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738224823152206L)), R.drawable.z_volvo));
        } else if (status.equals(StringDecoder.decode(-736339332509262L))) {
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738250592955982L)), R.drawable.z_acura));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738276362759758L)), R.drawable.z_alfaromeo));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738323607400014L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738345082236494L)), R.drawable.z_bentley));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738379441974862L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738396621844046L)), R.drawable.z_buick));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738422391647822L)), R.drawable.z_byd));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738439571517006L)), R.drawable.z_cadillac));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738478226222670L)), R.drawable.z_chevrolet));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738521175895630L)), R.drawable.z_chrysler));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738559830601294L)), R.drawable.z_dodge));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738585600405070L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738607075241550L)), R.drawable.z_genesis));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738641434979918L)), R.drawable.z_gmc));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738658614849102L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738684384652878L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738718744391246L)), R.drawable.z_infiniti));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738757399096910L)), R.drawable.z_jaguar));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738787463867982L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738808938704462L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738826118573646L)), R.drawable.z_lamborghini));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738877658181198L)), R.drawable.z_landrover));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738924902821454L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738950672625230L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-738976442429006L)), R.drawable.z_lincoln));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739010802167374L)), R.drawable.z_maserati));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739049456873038L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739075226676814L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739135356218958L)), R.drawable.z_mini));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739156831055438L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739204075695694L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739234140466766L)), R.drawable.z_pontiac));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739268500205134L)), R.drawable.z_porsche));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739302859943502L)), R.drawable.z_ram));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739320039812686L)), R.drawable.z_rollsroyce));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739371579420238L)), R.drawable.z_subaru));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739401644191310L)), R.drawable.z_tesla));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739427413995086L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739457478766158L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739504723406414L)), R.drawable.z_volvo));
        } else {
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739530493210190L)), R.drawable.z_audi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739551968046670L)), R.drawable.z_bmw));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739569147915854L)), R.drawable.z_chery));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739594917719630L)), R.drawable.z_chevrolet));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739637867392590L)), R.drawable.z_chrysler));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739676522098254L)), R.drawable.z_citroen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739710881836622L)), R.drawable.z_fiat));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739732356673102L)), R.drawable.z_ford));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739753831509582L)), R.drawable.z_honda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739779601313358L)), R.drawable.z_hyundai));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739813961051726L)), R.drawable.z_jacmotors));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739861205691982L)), R.drawable.z_jeep));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739882680528462L)), R.drawable.z_kia));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739899860397646L)), R.drawable.z_lexus));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739925630201422L)), R.drawable.z_lifan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739951400005198L)), R.drawable.z_mazda));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-739977169808974L)), R.drawable.z_mercedesbenz));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740037299351118L)), R.drawable.z_mitsubishi));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740084543991374L)), R.drawable.z_nissan));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740114608762446L)), R.drawable.z_peugeot));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740148968500814L)), R.drawable.z_renault));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740183328239182L)), R.drawable.z_subaru));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740213393010254L)), R.drawable.z_suzuki));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740243457781326L)), R.drawable.z_toyota));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740273522552398L)), R.drawable.z_volkswagen));
            carBrands.add(new CarBrand(styleText(textStyle,StringDecoder.decode(-740320767192654L)), R.drawable.z_volvo));
        }
    }

    /**
     * Shows the keyboard for phoneField. It is posted after requestFocus, so the field already has
     * focus when SHOW_IMPLICIT is applied.
     */
    private void showPhoneKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(StringDecoder.decode(-741282839866958L));
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * When the phone field gains focus while holding a fixed value and statusA matches, it
     * launches the phone-number hint with request code 1869 and shows a toast; the result returns
     * in onActivityResult.
     */
    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            if (phoneField.getText().toString().equals(StringDecoder.decode(-741209825422926L))) {
                if(MasterApplication.statusA.equals(StringDecoder.decode(-741214120390222L))){
                    AppHelper.getInstance().requestPhoneHint(1869, InsertProfileActivity.this);
                    Toast.makeText(InsertProfileActivity.this, getString(R.string.select_your_num), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Before API 30 (R), three permissions are required; from then on, a single one. If they are
     * held, FilePickerActivity opens with a title extra and a boolean extra. If not, a request is
     * made, and onRequestPermissionsResult re-checks and opens the picker.
     */
    private void pickPhoto(View view) {
        String[] permissions = {StringDecoder.decode(-740539810524750L), StringDecoder.decode(-740715904183886L), StringDecoder.decode(-740896292810318L)
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{StringDecoder.decode(-741007961960014L)
            };
        }

        if (AppHelper.getInstance().hasPermissions(this, permissions)) {
            Intent intent = new Intent(this, FilePickerActivity.class);
            intent.putExtra(StringDecoder.decode(-741119631109710L), getString(R.string.Select_photo));
            intent.putExtra(StringDecoder.decode(-741175465684558L), true);
            startActivityForResult(intent, pickPhotoRequestCode);
        } else {
            ActivityCompat.requestPermissions(this, permissions, photoPermissionRequestCode);
        }
    }

    /**
     * On the Next action, unless statusA matches a fixed value, hides the keyboard, opens the
     * brand spinner and marks the car step as reached. Returning false lets the default action
     * handling run too.
     */
    private boolean onEmailEditorAction(TextView view, int actionId, KeyEvent event) {
        if (!MasterApplication.statusA.equals(StringDecoder.decode(-740471091048014L))) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager)getSystemService(StringDecoder.decode(-740483975949902L));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                }

                if (imm != null) {
                    imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                }

                brandSpinner.performClick();
                carSelected = true;
                carBox.setBackgroundResource(R.drawable.outline_box_gray);
                TextView warn = findViewById(R.id.warnSelectCar);
                warn.setVisibility(View.GONE);
            }
        }

        return false;
    }

    /**
     * Counterpart of onEmailEditorAction for the phone field. It is active only when statusA
     * matches a fixed value, and it also grays the phone box.
     */
    private boolean onPhoneEditorAction(TextView view, int actionId, KeyEvent event) {
        if (MasterApplication.statusA.equals(StringDecoder.decode(-740402371571278L))) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-740415256473166L));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0);
                }

                brandSpinner.performClick();

                carSelected = true;
                carBox.setBackgroundResource(R.drawable.outline_box_gray);
                phoneBox.setBackgroundResource(R.drawable.outline_box_gray);
                TextView warn = findViewById(R.id.warnSelectCar);
                warn.setVisibility(View.GONE);
            }
        }

        return false;
    }


    /**
     * Returns false so the touch is not consumed.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) { return false; }

    /**
     * Marks the car step as reached: sets the flag, grays the box and hides the warning.
     * onSpinnerTouch calls it with a delay.
     */
    private void markCarSelected() {
        carSelected = true;
        carBox.setBackgroundResource(R.drawable.outline_box_gray);
        TextView warn = findViewById(R.id.warnSelectCar);
        warn.setVisibility(View.GONE);
    }

    /**
     * Touches in the first 400 ms after setup are ignored; later ones mark the car step 220 ms on.
     * Returning false lets the spinner handle the touch and open.
     */
    private boolean onSpinnerTouch(long openedAt, View v, MotionEvent event) {
        if (Math.abs(System.currentTimeMillis() - openedAt) > 400) {
            carBox.postDelayed(this::markCarSelected, 220);
        }
        return false;
    }

    /**
     * Counts the characters that Character.isDigit accepts, which include non-ASCII decimal
     * digits. For example, '(11) 98765-4321' gives 11.
     */
    public int countDigits(String input){
        int countDigits = 0;
        for(int i=0;i<input.length();i++) {
            if (Character.isDigit(input.charAt(i)))
                ++countDigits;
        }
        return countDigits;
    }


    /**
     * Calls only super, without setIntent, so getIntent keeps returning the intent that created
     * this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Handles three flows: the photo picker result, which goes to UploadTask, and the phone hint
     * under code 1869, with RESULT_OK, result code 1001 or RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == pickPhotoRequestCode && resultCode == RESULT_OK) {
            // A picker result without data is ignored.
            if (data == null) {
                return;
            }
            // UploadTask receives this activity and the picker data.
            new UploadTask(this, data).execute();
        } else if (resultCode  == Activity.RESULT_OK && requestCode == 1869) {
            if (data != null) {
                try {
                    // Any exception here, including a missing credential, is printed, and
                    // phoneField keeps its previous text.
                    Credential credential = (Credential) data.getParcelableExtra(StringDecoder.decode(-733281315794510L));

                    String selectedPhoneNumberE164 = credential.getId();
                    // Two fixed replacements turn the credential id into the text shown in
                    // phoneField.
                    String replace1 = selectedPhoneNumberE164.replace(StringDecoder.decode(-733478884290126L), StringDecoder.decode(-733496064159310L));
                    String replace2 = replace1.replace(StringDecoder.decode(-733500359126606L), StringDecoder.decode(-733521833963086L));

                    // setText fires the phone watcher at position 0, with count equal to the new
                    // length. Eleven or more characters re-evaluate phoneValid, while a shorter
                    // number leaves it as it was; phone is updated either way.
                    phoneField.setText(replace2);
                    phoneField.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-733526128930382L));

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                    }

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                    }

                    if (imm != null) {
                        imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0);
                    }

                    // The spinner opens automatically only if the user has not reached the car
                    // step yet.
                    if(!carSelected) {
                        brandSpinner.performClick();
                        carSelected = true;
                        carBox.setBackgroundResource(R.drawable.outline_box_gray);
                        phoneBox.setBackgroundResource(R.drawable.outline_box_gray);
                        TextView warn = findViewById(R.id.warnSelectCar);
                        warn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == 1001 && requestCode == 1869) {
            // For result code 1001, focus moves to the phone field and the keyboard is shown 200
            // ms later.
            phoneField.requestFocus();
            phoneField.postDelayed(this::showPhoneKeyboard, 200);
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1869) {
            // Arms ignoreBackPress so that the next back press returns without closing the
            // activity. Then it focuses the field and shows the keyboard 200 ms later.
            ignoreBackPress = true;
            phoneField.requestFocus();

            phoneField.postDelayed(this::showPhoneKeyboardDelayed, 200);
        }
    }

    /**
     * Same as showPhoneKeyboard; it is posted after a cancelled hint.
     */
    private void showPhoneKeyboardDelayed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(-741227005292110L));
        if (imm != null) imm.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public void onBackPressed() {

        // One back press is consumed and the flag is cleared, so a second press closes the
        // activity normally.
        if (ignoreBackPress) {
            ignoreBackPress = false;
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onResume() {

        // Runs on every resume. For any statusA other than one value, the phone box is hidden,
        // disabled and made unfocusable.
        if (!MasterApplication.statusA.equals(StringDecoder.decode(-733581963505230L))) {
            phoneBox.setVisibility(View.GONE);
            phoneBox.setEnabled(false);
            phoneBox.setFocusable(false);
        }
        super.onResume();
    }


    /**
     * Runs after onCreate's setup, so brandSpinner, carBrands and all bound views exist. It
     * applies the launch intent once, and proceeds only when one string extra is present and the
     * mode extra is at least 1. It then sets userType, fills or locks the fields, and selects a
     * brand.
     */
    @Override
    protected void onPostResume() {

        super.onPostResume();

        if (postResumeDone) return; // run only once
        postResumeDone = true;

        launchIntent = getIntent();

        if(launchIntent.getStringExtra(StringDecoder.decode(-735188281273934L)) != null) {

            // A missing mode extra defaults to 0, which skips all launch handling. Modes above 3
            // set carMode but match no case, so userType stays -1.
            int mode = launchIntent.getIntExtra(StringDecoder.decode(-735214051077710L), 0);

            if(mode >= 1) {
                carMode = mode;

                // Preselect a default brand position
                if (MasterApplication.statusA.equals(StringDecoder.decode(-735235525914190L))) {
                    if(MasterApplication.useBrandPreset6) {
                        brandSpinner.setSelection(6);
                    } else if(MasterApplication.useBrandPreset7){
                        brandSpinner.setSelection(7);
                    } else if(MasterApplication.useBrandPreset23) {
                        brandSpinner.setSelection(23);
                    }
                }

                switch (mode) {
                    case 1:

                        userType = 1;
                        // Mode 1 takes name, email, phone and photo from the extras and shows them
                        // as fixed labels; a name equal to one fixed value is swapped for another.
                        // The name and phone extras must be present, since equals is called on
                        // them.
                        name = launchIntent.getStringExtra(StringDecoder.decode(-735248410816078L));
                        if (name.equals(StringDecoder.decode(-735299950423630L))) {
                            name = StringDecoder.decode(-735304245390926L);
                        }

                        email = launchIntent.getStringExtra(StringDecoder.decode(-735312835325518L));
                        phone = launchIntent.getStringExtra(StringDecoder.decode(-735338605129294L));
                        photoUrl = launchIntent.getStringExtra(StringDecoder.decode(-735364374933070L));

                        nameField.setVisibility(View.GONE);
                        emailField.setVisibility(View.GONE);

                        nameFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-735390144736846L)));
                        emailFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-735441684344398L)));

                        // A phone extra equal to a fixed value leaves the phone editable; any
                        // other value is shown as a label.
                        if (phone.equals(StringDecoder.decode(-735467454148174L))) {
                            // allow phone editing
                            phoneField.setVisibility(View.VISIBLE);
                            phoneFixed.setVisibility(View.GONE);
                        } else {
                            phoneFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-735471749115470L)));
                            phoneField.setVisibility(View.GONE);
                            phoneFixed.setVisibility(View.VISIBLE);
                        }

                        // The add-picture button is hidden, and Glide loads the photo extra into
                        // profilePhoto.
                        addPicButton.setVisibility(View.GONE);
                        Glide.with(getApplicationContext()).load(launchIntent.getStringExtra(StringDecoder.decode(-735497518919246L))).into(profilePhoto);

                        break;
                    // Mode 2 follows mode 1, except that the name is used as given.
                    case 2:

                        userType = 2;
                        name = launchIntent.getStringExtra(StringDecoder.decode(-735523288723022L));
                        email = launchIntent.getStringExtra(StringDecoder.decode(-735574828330574L));
                        phone = launchIntent.getStringExtra(StringDecoder.decode(-735600598134350L));
                        photoUrl = launchIntent.getStringExtra(StringDecoder.decode(-735626367938126L));

                        nameField.setVisibility(View.GONE);
                        emailField.setVisibility(View.GONE);

                        nameFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-735652137741902L)));
                        emailFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-735703677349454L)));

                        if (phone.equals(StringDecoder.decode(-735729447153230L))) {
                            // allow phone editing
                            phoneField.setVisibility(View.VISIBLE);
                            phoneFixed.setVisibility(View.GONE);
                        } else {
                            phoneFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-735733742120526L)));
                            phoneField.setVisibility(View.GONE);
                            phoneFixed.setVisibility(View.VISIBLE);
                        }

                        addPicButton.setVisibility(View.GONE);
                        Glide.with(getApplicationContext()).load(launchIntent.getStringExtra(StringDecoder.decode(-735759511924302L))).into(profilePhoto);

                        launchIntent.getBooleanExtra(StringDecoder.decode(-735785281728078L), false);

                        DebugLog.log(StringDecoder.decode(-735836821335630L), StringDecoder.decode(-735905540812366L));


                        break;
                    // Mode 3 keeps name and email editable and prefills them with setText, which
                    // runs the watchers so that name, email and the outlines update. photoUrl is
                    // not read from the intent in this mode.
                    case 3:

                        userType = 3;
                        name = launchIntent.getStringExtra(StringDecoder.decode(-735914130746958L));
                        phone = launchIntent.getStringExtra(StringDecoder.decode(-735965670354510L));
                        email = launchIntent.getStringExtra(StringDecoder.decode(-735991440158286L));

                        nameFixed.setVisibility(View.GONE);
                        emailFixed.setVisibility(View.GONE);

                        nameField.setText(launchIntent.getStringExtra(StringDecoder.decode(-736017209962062L)));
                        emailField.setText(launchIntent.getStringExtra(StringDecoder.decode(-736068749569614L)));

                        if (phone.equals(StringDecoder.decode(-736094519373390L))) {
                            // allow phone editing
                            phoneField.setVisibility(View.VISIBLE);
                            phoneFixed.setVisibility(View.GONE);
                            phoneFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-736098814340686L)));
                        } else {
                            phoneFixed.setText(launchIntent.getStringExtra(StringDecoder.decode(-736124584144462L)));
                            phoneField.setVisibility(View.GONE);
                            phoneFixed.setVisibility(View.VISIBLE);
                        }

                        // The keyboard starts hidden in this mode.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


                        addPicButton.setVisibility(View.VISIBLE);

                        break;
                }

                // The car extra chooses the brand; a fixed value is used when it is absent.
                String carStr;

                DebugLog.log(StringDecoder.decode(-736150353948238L), StringDecoder.decode(-736219073424974L) + launchIntent.getStringExtra(StringDecoder.decode(-736244843228750L)));
                if(launchIntent.getStringExtra(StringDecoder.decode(-736262023097934L)) != null){
                    carStr = launchIntent.getStringExtra(StringDecoder.decode(-736279202967118L));
                } else {
                    carStr = StringDecoder.decode(-736296382836302L);
                }

                // Sets spinner according to carStr
                if (carStr != null && !carStr.equals(StringDecoder.decode(-736300677803598L))) {

                    for (int i = 0; i <= carBrands.size() - 1; i++) {

                        if (!carStr.equals(carBrands.get(i).getName().toString())) {

                            continue;
                        } else {

                            brandSpinner.setSelection(i);

                            carSelected = true;
                            carBox.setBackgroundResource(R.drawable.outline_box_gray);
                            TextView warn = findViewById(R.id.warnSelectCar);
                            warn.setVisibility(View.GONE);


                            carModel = carBrands.get(i).getName().toString();

                            break;
                        }

                    }

                    nameBox.setBackgroundResource(R.drawable.outline_box_gray);
                    emailBox.setBackgroundResource(R.drawable.outline_box_gray);

                    if (!phoneField.getText().toString().equals(StringDecoder.decode(-736304972770894L))) {
                        phoneBox.setBackgroundResource(R.drawable.outline_box_gray);
                    }
                } else {

                    // Without a car extra, mode 3 shakes the name box after 300 ms. Other modes
                    // gray the filled boxes and shake the car box after 280 ms.
                    if (carMode == 3) {

                        nameBox.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (nameBox != null) {
                                    ObjectAnimator.ofFloat(nameBox, StringDecoder.decode(-221651926593102L),
                                                    new float[]{0f, 20f, -20f, 20f, -20f, 12f, -12f, 5f, -5f, 0f})
                                            .setDuration(280)
                                            .start();
                                }
                            }
                        }, 300);
                    } else {
                        nameBox.setBackgroundResource(R.drawable.outline_box_gray);
                        emailBox.setBackgroundResource(R.drawable.outline_box_gray);
                        if (!phoneField.getText().toString().equals(StringDecoder.decode(-736309267738190L))) {
                            phoneBox.setBackgroundResource(R.drawable.outline_box_gray);
                        }

                        carBox.postDelayed(this::shakeCarBox, 280);

                    }
                }
            }
        }
    }

    /**
     * For the photo code, it re-checks the same permission set as pickPhoto instead of reading
     * grantResults, and opens the picker if every permission is held. For the call code, a grant
     * of the first permission is only logged. A denial for which a rationale should be shown calls
     * requestCallPermissions again at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == photoPermissionRequestCode) {
            String[] permissions2 = {StringDecoder.decode(-734307812978254L), StringDecoder.decode(-734483906637390L), StringDecoder.decode(-734664295263822L)
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions2 = new String[]{StringDecoder.decode(-734775964413518L)
                };
            }

            if (AppHelper.getInstance().hasPermissions(this, permissions2)) {
                Intent intent = new Intent(this, FilePickerActivity.class);
                intent.putExtra(StringDecoder.decode(-734887633563214L), getString(R.string.Choose_a_PHOTO));
                intent.putExtra(StringDecoder.decode(-734943468138062L), true);
                startActivityForResult(intent, pickPhotoRequestCode);
            }
        }
        if (requestCode == callPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(StringDecoder.decode(-734977827876430L), StringDecoder.decode(-735003597680206L));
            } else if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                requestCallPermissions();
            }
        }
    }


}
