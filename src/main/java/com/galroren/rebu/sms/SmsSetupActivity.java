/*
 * Screen where the user saves or removes the phone number that receives panic-alert SMS messages,
 * and sends a test SMS to a number. Input from the two EditText fields goes through
 * validatePhoneNumber, which checks Brazilian mobile formats. It then reaches one of three
 * AsyncTasks that POST an encrypted JSON body to a backend URL and update views and shared
 * preferences on the main thread. Shared state includes savedNumber, which drives the save/remove
 * toggle, the LastSmsTestSent timestamp behind a 241-second test cooldown, and testInProgress,
 * which decides what back does. A decorative intro animation is started once from onPostResume and
 * looped by the listener chain rooted at StartAnimationListener.
 */
package com.galroren.rebu.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.auth.api.credentials.Credential;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data2.AppHelper;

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

import app.log.DebugLog;
import app.log.DensityBuckets;

public class SmsSetupActivity
        extends AppCompatActivity
{
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    Toolbar toolbar;
    LinearLayout premiumLayout;
    CardView numberTestCard;
    View testBackground;
    LinearLayout saveButtonLayout;
    LinearLayout saveNumberLayout;
    LinearLayout removeNumberLayout;
    ImageView actionIcon;
    LottieAnimationView animation1;
    LottieAnimationView animation2;
    LottieAnimationView animation3;
    LottieAnimationView animation4;
    ImageView tagIcon;
    EditText phoneInput;
    EditText testPhoneInput;
    Button testButton;
    LinearLayout addPhoneLayout;
    LinearLayout sendingLayout;
    TextView sendingText;
    ProgressBar saveProgress;
    CardView saveCard;
    CardView testSmsCard;
    /**
     * Number currently stored for alerts, or empty when none. afterTextChanged compares the input
     * against it to choose between the save and remove controls.
     */
    String savedNumber = "";

    /**
     * Minimum gap, in seconds, between test SMS sends. It is compared against LastSmsTestSent,
     * which is stored in milliseconds and divided by 1000 before each comparison.
     */
    final long COOLDOWN_SECONDS = 241;
    /**
     * Guards onPostResume so that the intro animation, the cooldown dimming and the premium check
     * run once per activity instance, not on every resume.
     */
    boolean animationStarted = false;
    /**
     * Wall-clock milliseconds of the last cancelled phone-hint picker. onBackPressed treats a back
     * press within 900 ms of it as part of that cancel.
     */
    long lastCancelTime = 0L;
    /**
     * Pending callback that restores the test button's opacity when the cooldown expires. Any
     * earlier callback is removed before a new one is posted, so only one is live at a time.
     */
    Handler cooldownHandler = null;

    /**
     * True while the test card overlay is open. It makes onBackPressed close the overlay instead
     * of leaving the screen.
     */
    boolean testInProgress = false;
    boolean unusedFlag = false;

    /**
     * Binds views, loads any stored alert number into the input, and wires the click and text
     * listeners. Animation playback and premium visibility wait for onPostResume.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_sms_setup);

        // The shared preferences live in a static field on MasterApplication. Here and before each
        // later use, it is filled lazily in case it is still null.
        if(MasterApplication.prefs == null){
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }

        this.saveNumberLayout = this.findViewById(R.id.llSaveNum);
        this.removeNumberLayout = this.findViewById(R.id.llRemoveNum);

        this.actionIcon = this.findViewById(R.id.ivNumAction);

        this.toolbar = this.findViewById(R.id.toolbarConfig);
        this.setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));

        this.testPhoneInput = this.findViewById(R.id.etPhonenumberTest);
        this.testButton = this.findViewById(R.id.btSmsTest);
        this.addPhoneLayout = this.findViewById(R.id.layAddPhone);
        this.phoneInput = this.findViewById(R.id.etPhonenumber);
        this.saveCard = this.findViewById(R.id.btnSave);
        this.testSmsCard = this.findViewById(R.id.btnTestSms);
        this.numberTestCard = this.findViewById(R.id.cvAddPhoneNumberTest);
        this.testBackground = this.findViewById(R.id.testBackground);
        this.sendingLayout = this.findViewById(R.id.llSendingSMS);
        this.sendingText = this.findViewById(R.id.tvSendingFor);
        this.premiumLayout = this.findViewById(R.id.llPremiumFunc);
        this.saveProgress = this.findViewById(R.id.pbSave);
        this.saveButtonLayout = this.findViewById(R.id.llSave);
        savedNumber = MasterApplication.prefs.getString("alertSmsNum", "");
        // The stored number is copied into the input before the TextWatcher is attached, so this
        // setText does not reach afterTextChanged. savedNumber is then cleared, and the field
        // reads as unsaved until onPostResume reloads savedNumber for premium users.
        if(!savedNumber.equals("")){
            this.phoneInput.setText(savedNumber);
            savedNumber = "";
        }

        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Picks the save controls (check icon) or the remove controls (close icon). Remove is
            // shown only when the input is empty while a number is saved, or when the input equals
            // a non-empty savedNumber. For example, with savedNumber "11987654321", typing
            // "1198765432" shows save, and clearing the field shows remove.
            @Override
            public void afterTextChanged(Editable editable) {
                if (savedNumber.equals("") && editable.toString().equals("")){
                    saveNumberLayout.setVisibility(View.VISIBLE);
                    removeNumberLayout.setVisibility(View.GONE);
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_check_black_24dp));
                    DebugLog.log("TEXTXXT","1");
                }else if(savedNumber.equals("") && !editable.toString().equals("")){
                    saveNumberLayout.setVisibility(View.VISIBLE);
                    removeNumberLayout.setVisibility(View.GONE);
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_check_black_24dp));
                    DebugLog.log("TEXTXXT","2");
                }else if(!savedNumber.equals("") && editable.toString().equals("")){
                    saveNumberLayout.setVisibility(View.GONE);
                    removeNumberLayout.setVisibility(View.VISIBLE);
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_close_white_24dp));
                    DebugLog.log("TEXTXXT","3");
                }else if(savedNumber.equals(editable.toString())){
                    saveNumberLayout.setVisibility(View.GONE);
                    removeNumberLayout.setVisibility(View.VISIBLE);
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_close_white_24dp));
                    DebugLog.log("TEXTXXT","4");
                }else{
                    removeNumberLayout.setVisibility(View.GONE);
                    saveNumberLayout.setVisibility(View.VISIBLE);
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_check_black_24dp));
                    DebugLog.log("TEXTXXT","5");
                }
            }
        });

        this.saveCard.setOnClickListener(view -> onSaveClick(view));
        this.testSmsCard.setOnClickListener(view -> onTestSmsClick(view));
        this.tagIcon = this.findViewById(R.id.ivITAG);

        this.animation2 = this.findViewById(R.id.la2);
        this.animation3 = this.findViewById(R.id.la3);
        this.animation4 = this.findViewById(R.id.la4);

        this.animation1 = this.findViewById(R.id.la1);

        // Caps the first animation at frame 176 so its end callback fires there. Playback itself
        // starts in onPostResume.
        this.animation1.setMinAndMaxFrame(0,176);
        // Starts the listener chain that plays the four Lottie views in turn and loops back to
        // this view.
        this.animation1.addAnimatorListener(new StartAnimationListener(this));
        this.testButton.setOnClickListener(view -> onTestNumberClick(view));
    }
    
    
    /**
     * End actions of the overlay's close animations in onBackPressed. They set the views to GONE
     * only after they have shrunk or faded out.
     */
    private void hideTestCard(){
        numberTestCard.setVisibility(View.GONE);
    }
    
    private void hideTestBackground(){
        testBackground.setVisibility(View.GONE);
    }

    private void onNavigateBack(View view)
    {
        finish();
    }

    private void onSaveClick(View view)
    {
        // A saved number shown with an empty input means the user wants to remove it
        if (this.removeNumberLayout.getVisibility() == View.VISIBLE || (!savedNumber.equals("") && this.phoneInput.getText().toString().equals(""))) {
            removeAlertNumber();
            return;
        }

        // A visible progress bar means a save or remove request is still running, so another save
        // click is ignored until onPostExecute hides it.
        if( saveProgress.getVisibility() != View.GONE)
            return;

        String number = this.phoneInput.getText().toString();
        // The input is only checked here. The raw text, not the form returned by
        // validatePhoneNumber, is what saveAlertNumber sends and stores.
        Pair<Boolean,String> validation = validatePhoneNumber(number);
        if( !validation.first ) {
            Toast.makeText(this, validation.second, Toast.LENGTH_SHORT).show();
            return;
        }

        if(MasterApplication.prefs == null){
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }
        boolean tokenB = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
        boolean tagA = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);

        // If none of these flags or stored booleans is set, the user is sent to the subscription
        // screen with code 7 instead of saving.
        if( !MasterApplication.flagD1 && !MasterApplication.flagF1 && !MasterApplication.flagC1 && !MasterApplication.flagE1 && !tokenB && !tagA)
        {
            AppHelper.getInstance().openSubscribeActivity(SmsSetupActivity.this,7);
            return;
        }
        saveAlertNumber(number);
    }

    private void onTestSmsClick(View view)
    {
        // Both times are reduced to whole seconds. With no stored send, lastSend is 0, so the
        // difference far exceeds the cooldown and the check passes.
        final long now = System.currentTimeMillis() / 1000;
        if(MasterApplication.prefs == null){
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }
        final long lastSend = MasterApplication.prefs.getLong("LastSmsTestSent", 0L) / 1000;

        if( now - lastSend < COOLDOWN_SECONDS )
        {
            // Shows the remaining wait. For example, a send 100 seconds ago gives 241 - 100 = 141
            // seconds.
            Toast.makeText(this, "Aguarde " + (COOLDOWN_SECONDS-(now - lastSend)) + " segundos para testar novamente", Toast.LENGTH_LONG).show();
            return;
        }

        // The card starts at zero scale so that the animator grows it to full size over the dimmed
        // background.
        numberTestCard.setScaleX(0);
        numberTestCard.setScaleY(0);
        numberTestCard.setVisibility(View.VISIBLE);
        numberTestCard.animate().withLayer().scaleX(1).scaleY(1).start();
        testInProgress = true;

        testBackground.setVisibility(View.VISIBLE);
        testBackground.setAlpha(0f);
        testBackground.animate().withLayer().alpha(1).start();

        // Opens the phone-number hint picker with request code 2847. Its result arrives in
        // onActivityResult, which fills the test field and submits it.
        AppHelper.getInstance().requestPhoneHint(2847,this);
        // Autofill is switched off for the main input while the picker is open. The hint result
        // handler and sendTestSms switch it back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            phoneInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private void onTestNumberClick(View view) {
        // Strips brackets, dots, spaces, the letter N, dial symbols, slashes, commas and dashes.
        // For example, "(11) 98765-4321" becomes "11987654321" before validation.
        submitPhoneNumber(this.testPhoneInput.getText().toString().trim().replace("(","")
                .replace(")","").replace(".","")
                .replace(" ","").replace("N","")
                .replace("*","").replace("#","")
                .replace(";","").replace("/","")
                .replace(",","").replace("-",""));
    }

    /**
     * Run by cooldownHandler when the cooldown ends, undoing the 0.2 alpha that marks the test
     * button as blocked.
     */
    private void restoreTestButton(){
        testSmsCard.setAlpha(1);
    }

    /**
     * Accepts Brazilian mobile numbers by length and returns either (true, number to send) or
     * (false, message to show). Eleven digits need two non-zero area-code digits followed by 9;
     * for example, "11987654321" becomes "+5511987654321". Twelve digits must be that form with a
     * leading 0, which is dropped. Thirteen digits must start with 55 and are returned unchanged.
     * Lengths of 10, or under 11, get an area-code message.
     */
    public Pair<Boolean,String> validatePhoneNumber( String num )
    {
        DebugLog.log("PHONEMATCH4","insert: "  + num + " - " + num.length() + " digits");
        if( num.length() == 10 )
        {
            return new Pair<Boolean, String>(false, "Insira um número válido de celular com o DDD");
        }else if( num.length() < 11 ) {
            return new Pair<Boolean, String>(false, "Insira um número de celular com o DDD");
        } else if( num.length() == 11 ) {
            Pattern pattern = Pattern.compile("^[1-9][1-9][9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(num);
            if (matcher.find())
                return new Pair<Boolean, String>(true, "+55" + num);

            return new Pair<Boolean, String>(false, "Insira um número válido de celular");
        } else if( num.length() == 12 && num.charAt(0) == '0') {
            Pattern pattern = Pattern.compile("^[0][1-9][1-9][9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(num);

            if (matcher.find())
                return new Pair<Boolean, String>(true, "+55"+num.substring(1));

            return new Pair<Boolean, String>(false, "Insira um número válido de celular");
        } else if( num.length() == 13 && num.startsWith("55")) {
            Pattern pattern = Pattern.compile("^[5][5][1-9][1-9][9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(num);
            if (matcher.find())
                return new Pair<Boolean, String>(true, num);

            return new Pair<Boolean, String>(false, "Insira um número válido de celular");
        } else if( num.length() == 15 && num.startsWith("+550")) {
            String up2 = num.substring(0,2);
            Pattern pattern = Pattern.compile("^+[5][5][0][1-9][1-9][9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(up2);

            if (matcher.find()){
                String res = num.substring(1);
                return new Pair<Boolean, String>(true, num);
            }

            return new Pair<Boolean, String>(false, "Insira um número válido de celular");
        } else if( num.length() == 14) {
            DebugLog.log("PHONEMATCH4","1");

            // For 14 characters, the first form is 550 followed by the eleven-digit mobile
            // pattern, and it is returned unchanged.
            Pattern pattern = Pattern.compile("^550[1-9][1-9][9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(num);

            if( num.startsWith("550") && matcher.find()) {
                DebugLog.log("PHONEMATCH4","2");
                return new Pair<Boolean, String>(true, num);
            }else{
                DebugLog.log("PHONEMATCH4","3");

                if( !num.startsWith("+55")){
                    DebugLog.log("PHONEMATCH4","5");

                    return new Pair<Boolean, String>(false, "Insira um número válido de celular");
                }else{
                    DebugLog.log("PHONEMATCH4","4");

                    String up2 = num;
                    // The plus sign is escaped so it matches literally. A matching "+55" number is
                    // returned as typed.
                    pattern = Pattern.compile("^\\+55[1-9][1-9][9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]", Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(up2);

                    if (matcher.find()){
                        return new Pair<Boolean, String>(true, num);
                    }
                }
            }
        }
        // Reached for any length not handled above, and for 14-character input starting with +55
        // that fails the pattern.
        DebugLog.log("PHONEMATCH4","6");

        return new Pair<Boolean, String>(false, "Número de celular inválido" );
    }

    /**
     * On success, the value returned by validatePhoneNumber is sent rather than the raw input. The
     * keyboard hide is wrapped in a try so that a failure there does not affect the request
     * already started.
     */
    public void submitPhoneNumber(String num) {
        final Pair<Boolean,String> validationResult = validatePhoneNumber( num );
        if( validationResult.first )
        {
            sendTestSms( validationResult.second );
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(testPhoneInput.getWindowToken(), 0);
            }catch(Exception e){e.printStackTrace();}
        }
        else
            Toast.makeText(this, validationResult.second, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles two request codes. Code 7125 is a contact pick whose number fills the main input.
     * Code 2847 is the phone-hint picker, whose number fills the test field and is submitted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("PHONEMATCH4","onActivityResult("+requestCode+","+resultCode+","+data);

        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 7125)
            {
                try {
                    // Reads the NUMBER column of the first row. A failure such as an empty cursor
                    // or a missing column is caught and only printed.
                    Uri contactData = data.getData();
                    Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                    cur.moveToFirst();
                    int column = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phone = cur.getString(column);
                    // Only spaces and dashes are removed here, so brackets or a leading + remain
                    // for validatePhoneNumber to accept or reject at save time.
                    phone = phone.replace(" ","").replace("-","");
                    phoneInput.setText(phone);
                }catch(Exception e){e.printStackTrace();}
            }
        } else {
            // After a cancelled contact pick, the cursor moves to the end of the input and the
            // keyboard is forced open so the user can type instead.
            if (requestCode == 7125 && resultCode == RESULT_CANCELED) {
                phoneInput.requestFocus();
                phoneInput.setSelection(phoneInput.length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        // Checked separately from the 7125 branch above, so a hint result passes through the first
        // block with no effect.
        if (requestCode == 2847) {
            if (resultCode == RESULT_OK && data != null) {
                // obtain the phone number from the result
                try {
                    // The Credential under this extra key carries the chosen number in getId(). It
                    // is cleaned with the same character stripping as onTestNumberClick before
                    // being shown and submitted.
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");

                    DebugLog.log("PHONEMATCH4","asdasd: " + credential.toString());
                    String phone = ((Credential) credential).getId().trim().replace("(","")
                            .replace(")","").replace(".","")
                            .replace(" ","").replace("N","")
                            .replace("*","").replace("#","")
                            .replace(";","").replace("/","")
                            .replace(",","").replace("-","");
                    DebugLog.log("PHONEMATCH4","phone: " + phone);

                    testPhoneInput.setText(phone);
                    submitPhoneNumber(phone);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        phoneInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
                    }
                }catch(Exception e){e.printStackTrace();}
                // Returning here skips super.onActivityResult for a handled hint result. Every
                // other path reaches it at the end.
                return;
            }else if (resultCode == RESULT_CANCELED) {
                DebugLog.log("PHONEMATCH4","RESULT_CANCELED");
                // Recorded so that a back press arriving just after the picker is dismissed does
                // not close the screen; see onBackPressed.
                lastCancelTime = System.currentTimeMillis();
            }else if(resultCode == 1001){
                DebugLog.log("PHONEMATCH4","1001");

                testPhoneInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        DebugLog.log("PHONEMATCH4","onBackPressed");

        if(testInProgress)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                phoneInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
            }
            testInProgress = false;
            // The card shrinks and the dim background fades out. Each is set to GONE by its end
            // action once it is no longer visible.
            numberTestCard.animate().withLayer().scaleY(0).scaleX(0).withEndAction(SmsSetupActivity.this::hideTestCard);
            testBackground.animate().withLayer().alpha(0f).withEndAction(SmsSetupActivity.this::hideTestBackground).start();
            return;
        }

        // A back press within 900 ms of a hint-picker cancel is absorbed: the screen stays, and
        // the keyboard opens on the test field. Otherwise the default back behaviour runs.
        if( System.currentTimeMillis() - lastCancelTime > 900) {
            super.onBackPressed();
        }else{
            testPhoneInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void onSetupComplete()
    {
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // animationStarted makes this block run once per instance. It starts the intro animation,
        // dims the test button if the cooldown is still running, and shows the premium controls.
        if(!animationStarted) {
            animationStarted = true;
            animation1.playAnimation();

            final long now      = System.currentTimeMillis() / 1000;
            if(MasterApplication.prefs == null){
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
            }
            final long lastSend = MasterApplication.prefs.getLong("LastSmsTestSent", 0L) / 1000;

            // For example, if a test was sent 60 seconds ago, the button stays dimmed and
            // restoreTestButton is posted 1000 × (241 − 60) = 181000 ms later.
            if( now - lastSend < COOLDOWN_SECONDS )
            {
                testSmsCard.setAlpha(0.2f);
                if( cooldownHandler != null )
                {
                    try {
                        // Removing with a null token clears every pending callback and message on
                        // that handler.
                        cooldownHandler.removeCallbacksAndMessages(null);
                    }catch(Exception e){e.printStackTrace();}
                    cooldownHandler = null;
                }
                // The no-argument Handler binds to the current thread's looper, which here is the
                // main thread, so restoreTestButton runs on the UI thread.
                cooldownHandler = new Handler();
                cooldownHandler.postDelayed(() -> restoreTestButton(), 1000 * (COOLDOWN_SECONDS-(now - lastSend)) );
            }

            if(MasterApplication.prefs == null){
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
            }
            boolean tokenB = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
            boolean tagA = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            // Only users with one of these flags or stored booleans see the premium section.
            // savedNumber is reloaded here, so the text watcher and the save click know a number
            // exists.
            if(MasterApplication.flagD1 || MasterApplication.flagF1 || MasterApplication.flagC1 || MasterApplication.flagE1 || tokenB || tagA)
            {
                this.premiumLayout.setVisibility(View.VISIBLE);

                savedNumber = MasterApplication.prefs.getString("alertSmsNum","");
                if(savedNumber.equals("")){
                    this.saveNumberLayout.setVisibility(View.VISIBLE);
                    this.removeNumberLayout.setVisibility(View.GONE);
                }else{
                    this.saveNumberLayout.setVisibility(View.GONE);
                    this.removeNumberLayout.setVisibility(View.VISIBLE);
                    DebugLog.log("TEXTXXT","wtf4");
                }
            }

            onSetupComplete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public void removeAlertNumber() {
        // Posts an empty new_number to the save endpoint. Only a response body of exactly "1"
        // clears the stored preference and returns the controls to save mode.
        AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {
            String response = "";

            @Override
            protected void onPreExecute() {
                // The progress bar replaces the button row. This also makes onSaveClick ignore
                // save clicks until onPostExecute restores the row.
                saveProgress.setVisibility(View.VISIBLE);
                saveButtonLayout.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The endpoint URL is kept in URL-safe Base64 and decoded on each request, off the
                // main thread.
                String url = new String(Base64.decode(MainActivity.sSaveNumber(), Base64.URL_SAFE));
                if(MasterApplication.prefs == null){
                    MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
                }
                final String userEmail = AppHelper.getInstance().getStoredValue();
                JSONObject jsonParam = null;
                try {
                    jsonParam = new JSONObject();
                    jsonParam.put("email", userEmail);
                    jsonParam.put("device_id", AppHelper.getInstance().getAndroidId(SmsSetupActivity.this));
                    jsonParam.put("new_number", "");//For remove it
                    jsonParam.put("lat",MasterApplication.maxSpeed);
                    jsonParam.put("lon",MasterApplication.totalDistance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.log("PHONEMATCH4", "data send: " + jsonParam.toString());

                // The connection is limited to TLS 1.2 with three AES-128-GCM suites. If the
                // handshake fails, it throws an IOException, which leaves response empty.
                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // Retries are disabled, so one failed attempt is final. Timeouts are 15 s to
                // connect and 12 s to read.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(12, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                // The JSON is encrypted and sent as a single form field named json.
                RequestBody finalJsonParam = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jsonParam.toString()),DensityBuckets.REQUEST_MEDIA_TYPE);
                DebugLog.log("PHONEMATCH4", "url30: " + url);
                DebugLog.log("PHONEMATCH4", "send30: " + jsonParam);
                // Headers carry the app version, a country value, an authorization token, and a
                // key built on every request from the application context.
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                        .addHeader("country",MasterApplication.statusA)
                        .url(url)
                        .addHeader("Authorization","Token " + MainActivity.sLavaRapido())
                        .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(finalJsonParam)
                        .build();

                Response okHttpResponse = null;
                try {
                    okHttpResponse = client.newCall(request).execute();
                    response = okHttpResponse.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // response stays "" when the call threw. Both a network failure and any body other
                // than "1" therefore end in the toast branch.
                if (response != null && response.equals("1")) {
                    if(MasterApplication.prefs == null){
                        MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
                    }
                    // The preference is cleared so that a later onPostResume also shows save mode.
                    MasterApplication.prefs.edit().putString("alertSmsNum", "").apply();
                    saveNumberLayout.setVisibility(View.VISIBLE);
                    removeNumberLayout.setVisibility(View.GONE);
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_check_black_24dp));
                    savedNumber = "";
                    // savedNumber is emptied before the input, so this setText makes
                    // afterTextChanged take its first branch and keep the save controls.
                    phoneInput.setText("");

                    saveProgress.setVisibility(View.GONE);
                    saveButtonLayout.setVisibility(View.VISIBLE);

                    // The dialog is built and shown only while the activity is not finishing,
                    // since the request can complete after the user leaves the screen.
                    if( !isFinishing()) {
                        Dialog d = new AlertDialog.Builder(SmsSetupActivity.this)
                                .setIcon(R.drawable.ic_baseline_location_disabled_24)
                                .setTitle(MainActivity.styleText(MainActivity.titleStyle,"Número removido com sucesso"))
                                .setMessage(MainActivity.styleText(MainActivity.textStyle,"Nenhum número irá receber seus Alertas agora."))
                                .setCancelable(false)
                                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,"OK"), (dia, w) -> { if( !isFinishing()) dia.dismiss(); })
                                .create();
                        if( !isFinishing() )
                            d.show();
                    }
                }else{
                    // On failure, the stored number and the controls stay as they were; only the
                    // button row is restored.
                    Toast.makeText(SmsSetupActivity.this, getString(R.string.fail_store_new_num), Toast.LENGTH_LONG).show();
                    saveProgress.setVisibility(View.GONE);
                    saveButtonLayout.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(result);
            }

        };

        loginTask.execute();
    }
    public void sendTestSms(final String phoneNum)
    {
        // Sends a test alert SMS to phoneNum through the backend. Unlike the save and remove
        // calls, the body is decrypted, and both "1" and "10" count as success.
        AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {
            String response = "";

            @Override
            protected void onPreExecute() {
                // The input row and the test button give way to a sending line. They return in
                // onPostExecute on failure, or when the overlay's fade ends on success.
                testButton.setVisibility(View.GONE);
                addPhoneLayout.setVisibility(View.GONE);
                sendingText.setText("Enviando SMS para " + phoneNum);
                sendingLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    phoneInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if(MasterApplication.prefs == null){
                    MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
                }
                final String userEmail = AppHelper.getInstance().getStoredValue();
                final String url = new String(Base64.decode(MainActivity.smsTest(), Base64.URL_SAFE));

                final String testFirstName;
                // With autoStartEnabled, the first word of the stored profile name is used; for
                // example, "First Last" gives "First", and a missing name gives "default".
                // Otherwise a fixed name is sent. Either way, the name is cut to at most 15
                // characters.
                if (MasterApplication.autoStartEnabled) {
                    String name = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileName", "default").trim();
                    int spaceInd = name.indexOf(' ');
                    testFirstName = spaceInd != -1? name.substring(0,spaceInd):name;
                } else {
                    testFirstName = "Antonio";
                }
                String limitedTestFirstName = testFirstName.length() > 15 ? testFirstName.substring(0,15):testFirstName;
                DebugLog.log("PHONEMATCH4", "testFirstName: " + limitedTestFirstName);

                JSONObject jsonParam = null;
                try {
                    jsonParam = new JSONObject();
                    jsonParam.put("name", AppHelper.getInstance().replaceSymbols(limitedTestFirstName));
                    jsonParam.put("phonenumber", phoneNum);
                    jsonParam.put("email", userEmail);
                    jsonParam.put("device_id", AppHelper.getInstance().getAndroidId(SmsSetupActivity.this));
                    jsonParam.put("lat",MasterApplication.maxSpeed);
                    jsonParam.put("lon",MasterApplication.totalDistance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.log("PHONEMATCH4", "data send: " + jsonParam.toString());

                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(12, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();


                MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                RequestBody finalJsonParam = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jsonParam.toString()),DensityBuckets.REQUEST_MEDIA_TYPE);
                DebugLog.log("PHONEMATCH4", "url30: " + url);
                DebugLog.log("PHONEMATCH4", "send30: " + jsonParam);
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                        .addHeader("country",MasterApplication.statusA)
                        .url(url)
                        .addHeader("Authorization","Token " + MainActivity.sLavaRapido())
                        .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(finalJsonParam)
                        .build();

                Response okHttpResponse = null;
                try {
                    okHttpResponse = client.newCall(request).execute();
                    response = okHttpResponse.body().string();
                    // Only this request's body is decrypted before it is compared with the success
                    // codes.
                    response = AppHelper.getInstance().decryptString(response);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // spfail gathers both failure cases so the input row is restored in one place. An
                // empty body, as left by a network exception, shows no toast; an unexpected code
                // does.
                boolean spfail = false;
                if (response != null && !response.equals("")) {
                    if(response.equals("10") || response.equals("1")) {
                        Toast.makeText(SmsSetupActivity.this,"Alerta teste enviado para \n"+phoneNum,Toast.LENGTH_LONG).show();

                        // Stored in milliseconds. Readers divide by 1000 before comparing with
                        // COOLDOWN_SECONDS.
                        MasterApplication.prefs.edit().putLong("LastSmsTestSent", System.currentTimeMillis()).apply();
                        testSmsCard.setAlpha(0.2f);

                        if( cooldownHandler != null )
                        {
                            try {
                                cooldownHandler.removeCallbacksAndMessages(null);
                            }catch(Exception e){e.printStackTrace();}
                            cooldownHandler = null;
                        }
                        // Replaces any earlier cooldown callback with a fresh full wait of 241000
                        // ms.
                        cooldownHandler = new Handler();
                        cooldownHandler.postDelayed(() -> restoreTestButton(), 1000 * COOLDOWN_SECONDS);
                        numberTestCard.animate().withLayer().scaleX(0).scaleY(0).start();
                        // testInProgress clears only when the fade ends. Until then, a back press
                        // still takes the overlay-closing branch of onBackPressed.
                        testBackground.animate().withLayer().alpha(0f).withEndAction(() ->{

                            testInProgress = false;
                            numberTestCard.setVisibility(View.GONE);
                            testBackground.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            addPhoneLayout.setVisibility(View.VISIBLE);
                            sendingLayout.setVisibility(View.GONE);
                        }).start();

                    }else{
                        spfail = true;

                        Toast.makeText(SmsSetupActivity.this,"Falha na requisição, verifique sua conexão ou envie um e-mail para nosso suporte",Toast.LENGTH_LONG).show();
                    }
                    DebugLog.log("PHONEMATCH4", "resp: " + response);
                } else {
                    spfail=true;
                }
                if(spfail)
                {
                    testButton.setVisibility(View.VISIBLE);
                    addPhoneLayout.setVisibility(View.VISIBLE);
                    sendingLayout.setVisibility(View.GONE);
                }

                super.onPostExecute(result);
            }

        };

        loginTask.execute();
    }

    // Stores the alert number on the backend
    public void saveAlertNumber(final String phoneNum) {
        // Same request shape as removeAlertNumber, but with new_number set to phoneNum. A body of
        // "1" stores the number in alertSmsNum and in savedNumber and switches the controls to
        // remove mode.
        AsyncTask<Void, Void, Void> loginTask = new AsyncTask<Void, Void, Void>() {
            String response = "";

            @Override
            protected void onPreExecute() {
                saveProgress.setVisibility(View.VISIBLE);
                saveButtonLayout.setVisibility(View.GONE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                String url = new String(Base64.decode(MainActivity.sSaveNumber(), Base64.URL_SAFE));
                if(MasterApplication.prefs == null){
                    MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
                }
                final String userEmail = AppHelper.getInstance().getStoredValue();
                JSONObject jsonParam = null;
                try {
                    jsonParam = new JSONObject();
                    jsonParam.put("email", userEmail);
                    jsonParam.put("device_id", AppHelper.getInstance().getAndroidId(SmsSetupActivity.this));
                    jsonParam.put("new_number", phoneNum);
                    jsonParam.put("lat",MasterApplication.maxSpeed);
                    jsonParam.put("lon",MasterApplication.totalDistance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog.log("PHONEMATCH4", "data send: " + jsonParam.toString());

                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(12, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                MediaType JSON = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                RequestBody finalJsonParam = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jsonParam.toString()),DensityBuckets.REQUEST_MEDIA_TYPE);
                DebugLog.log("PHONEMATCH4", "url30: " + url);
                DebugLog.log("PHONEMATCH4", "send30: " + jsonParam);
                Request request = new Request.Builder()
                        .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(),getPackageName()))
                        .addHeader("country",MasterApplication.statusA)
                        .url(url)
                        .addHeader("Authorization","Token " + MainActivity.sLavaRapido())
                        .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(finalJsonParam)
                        .build();

                Response okHttpResponse = null;
                try {
                    okHttpResponse = client.newCall(request).execute();
                    response = okHttpResponse.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (response != null && response.equals("1")) {
                    if(MasterApplication.prefs == null){
                        MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
                    }
                    // Setting savedNumber to the sent text makes it equal to the input, so
                    // afterTextChanged stays in remove mode until the user edits the field.
                    MasterApplication.prefs.edit().putString("alertSmsNum", phoneNum).apply();
                    saveNumberLayout.setVisibility(View.GONE);
                    removeNumberLayout.setVisibility(View.VISIBLE);
                    DebugLog.log("TEXTXXT","wtf3");
                    actionIcon.setImageDrawable(AppCompatResources.getDrawable(SmsSetupActivity.this,R.drawable.ic_close_white_24dp));
                    savedNumber = phoneNum;

                    saveProgress.setVisibility(View.GONE);
                    saveButtonLayout.setVisibility(View.VISIBLE);

                    if( !isFinishing()) {
                        Dialog d = new AlertDialog.Builder(SmsSetupActivity.this)
                                .setIcon(R.drawable.ic_my_location_black_24dp)
                                .setTitle(MainActivity.styleText(MainActivity.titleStyle,"Número salvo com sucesso"))
                                .setMessage(MainActivity.styleText(MainActivity.textStyle,"A partir de agora quando você emitir um Alerta de Pânico este número passará a receber um SMS para visualizar o seu alerta em tempo real."))
                                .setCancelable(false)
                                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,"OK"), (dia, w) -> { if( !isFinishing()) dia.dismiss(); })
                                .create();
                        if( !isFinishing() )
                            d.show();
                    }
                }else{
                    Toast.makeText(SmsSetupActivity.this, getString(R.string.fail_store_new_num), Toast.LENGTH_LONG).show();
                    saveProgress.setVisibility(View.GONE);
                    saveButtonLayout.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(result);
            }

        };

        loginTask.execute();
    }

}
