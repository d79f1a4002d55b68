/*
 * Registers a Bluetooth button and then walks the user through a three-step press test. On start
 * it shows either a "button added" view or a "no button" view, depending on whether shared
 * preferences hold a non-empty ORIGINAL_BUTTON_MAC. When a candidate MAC arrives, from the scan
 * callback or from onNewIntent, a background task posts the normalized MAC to a server. The MAC is
 * stored only if the decrypted reply is exactly "true". Every exchange with the app's service is a
 * broadcast with the MASTER_SERVICE_RECEIVER action, limited to this package and carrying one
 * boolean extra that names the request. The test phase is driven by BLE_NOTIFY broadcasts, with
 * the fields lockTestPress, lastClickTime and testStep acting as a small state machine.
 */
package com.galroren.rebu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import ble.BleManager;
import bledata.BleDevice;
import bledata.ScanFailure;
import blescan.BleScanCallback;
import blescan.ScanListener;

import app.log.DebugLog;
import app.log.DensityBuckets;

public class BluetoothButtonActivity extends AppCompatActivity {
    FrameLayout tutorialLayout;
    FrameLayout stepsLayout;
    Button finishTestButton;
    TextView placingBleMessage;
    TextView testMessage2;
    TextView testTitleText;
    ImageView testImage;
    LinearLayout finishAddingLayout;
    TextView testMessage1;
    FrameLayout testOneLayout;
    LottieAnimationView firstTestAnimation;
    FrameLayout testTwoLayout;
    LottieAnimationView secondTestAnimation;
    FrameLayout testThreeLayout;
    LottieAnimationView thirdTestAnimation;
    FrameLayout oneToTwoLayout;
    FrameLayout twoToThreeLayout;
    ImageView moreButton;
    BroadcastReceiver bleNotifyReceiver;
    FirebaseRemoteConfig remoteConfig;
    LinearLayout noButtonLayout;
    CardView addButtonCard;
    ConstraintLayout checkingLayout;
    TextView pairingMessage;
    ProgressBar firstCheckProgress;
    ProgressBar secondCheckProgress;
    LottieAnimationView checkedAnimation;
    Button okButton;
    LinearLayout buttonAddedLayout;
    CardView shopCard;
    ConstraintLayout pairingLayout;
    BleScanCallback scanCallback;
    /**
     * Set true when verifyButton's server check succeeds. onDestroy then sends BLE_JUST_CONNECT.
     * onOkClick clears it once the tutorial starts, so that broadcast is skipped in that case.
     */
    boolean justConfirmed = false;
    boolean testStarted = false;
    /**
     * Becomes true only when the confirmation animation started by verifyButton ends. onOkClick
     * reads it to choose between starting the tutorial and closing the screen. A confirmation from
     * the scan-callback path leaves it false.
     */
    boolean readyForTutorial = false;
    /**
     * Set true when verifyButton starts checking a MAC and reset to false by startPairing before a
     * new search.
     */
    boolean deviceFound = false;
    /**
     * Starts true, so button presses are ignored until a BLE_CONNECTED broadcast unlocks them. It
     * is also set true while each step's animation plays, so presses during an animation cannot
     * skip a step.
     */
    boolean lockTestPress = true;
    String buttonMac = "";
    /**
     * Time in milliseconds of the first press of a pending pair. A value of 0 means no press is
     * pending; the difference from the current time is then far above 1300, so the next press
     * counts as a first press.
     */
    long lastClickTime = 0L;
    /**
     * Current test step, 1 to 3. Each step advances only when its success animation ends.
     */
    int testStep = 1;
    /**
     * True between a first press and the press that completes the step. The delayed hint reads it
     * to decide whether to show the "just one click" message.
     */
    AtomicBoolean waitingSecondClick = new AtomicBoolean(false);
    /**
     * Set when the user removes the button through the menu; onCreate checks it to ask the service
     * to clear its alert.
     */
    boolean buttonRemoved = false;

    /**
     * Checks a MAC delivered through onNewIntent against the server. It first switches the UI to
     * its second progress stage and stops the activity's own scan, so the scan callback cannot
     * start a parallel check.
     */
    private void verifyButton(String mac) {
        this.deviceFound = true;
        this.firstCheckProgress.setVisibility(View.GONE);
        this.secondCheckProgress.setVisibility(View.VISIBLE);
        BleManager.getInstance().stopScan(this.scanCallback);
        this.pairingMessage.setText(R.string.butn_found);
        // The server gets the MAC without separators and in upper case, for example
        // "aa:bb:cc:11:22:33" becomes "AABBCC112233". The original form is what gets stored on
        // success.
        String normalizedMac = mac.replace(":", "").replace(" ", "").toUpperCase();
        // The request runs on a background thread in doInBackground. The UI is only changed in
        // onPostExecute, which runs on the main thread after the request finishes.
        new AsyncTask<Void, Void, Void>() {
            String response;

            @Override
            protected Void doInBackground(Void... voids) {
                // The endpoint comes from MainActivity.sCheckMAC(), decoded with flag 8, which is
                // Base64.URL_SAFE, and read as UTF-8.
                String url = new String(Base64.decode(MainActivity.sCheckMAC(), 8), StandardCharsets.UTF_8);
                // Limits the connection to TLS 1.2 and three AES-128-GCM suites. If the server
                // offers none of them, the handshake fails with an IOException, the response stays
                // null and onPostExecute changes nothing.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
                JSONObject jSONObject = null;
                try {
                    // The request body is the JSON object {"mac": normalizedMac}, encrypted by
                    // AppHelper before sending.
                    jSONObject = new JSONObject("{}");
                    jSONObject.put("mac", normalizedMac);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Connect and read each time out after 20 seconds; a timeout also ends up in the
                // IOException branch below.
                OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
                // The body is sent as the text "json=" followed by the encrypted payload, using
                // the media type from DensityBuckets.
                RequestBody body = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jSONObject.toString()), DensityBuckets.MEDIA_TYPE);
                // When AppHelper reports a proxy, the task returns before sending anything.
                // response stays null, so the UI is left in its checking state.
                if (AppHelper.getInstance().isProxyEnabled(BluetoothButtonActivity.this.getApplicationContext())) {
                    return null;
                }
                DebugLog.log("NEWPHP", "url11: " + url);
                DebugLog.log("NEWPHP", "send11: " + jSONObject);
                // Adds four headers: the app version code, the country code held in
                // MasterApplication.statusA, a "Token"-prefixed Authorization value and a "Key"
                // value built by AppHelper.
                Request request = new Request.Builder().addHeader("app_version", AppHelper.getInstance().getVersionCode2(BluetoothButtonActivity.this.getPackageManager(), BluetoothButtonActivity.this.getPackageName())).addHeader("country", MasterApplication.statusA).url(url).addHeader("Authorization", "Token " + MainActivity.sLavaRapido()).addHeader("Key", AppHelper.getInstance().buildEncryptedToken(BluetoothButtonActivity.this.getApplicationContext())).post(body).build();
                try {
                    // An empty reply body is kept as "" without decryption; "" is not "true", so
                    // it takes the rejection path. Any non-empty body is decrypted first.
                    String string = client.newCall(request).execute().body().string();
                    this.response = string;
                    if (!string.equals("")) {
                        this.response = AppHelper.getInstance().decryptString(this.response);
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                DebugLog.log("NEWPHP", "resp11: " + this.response);
                String result = this.response;
                // A null response, from a network error or the proxy case, leaves the screen
                // unchanged, with the second progress bar still showing.
                if (result != null) {
                    if (result.equals("true")) {
                        // MasterApplication.prefs is created on demand wherever it is used,
                        // because any of these entry points may be the first to need it.
                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = BluetoothButtonActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                        }
                        // Stores the MAC in its received form. A non-empty ORIGINAL_BUTTON_MAC is
                        // what makes onCreate show the "button added" layout next time.
                        MasterApplication.prefs.edit().putString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", mac).apply();
                        BluetoothButtonActivity bluetoothButtonActivity = BluetoothButtonActivity.this;
                        bluetoothButtonActivity.justConfirmed = true;
                        bluetoothButtonActivity.pairingMessage.setText(R.string.btn_confirmed);
                        BluetoothButtonActivity bluetoothButtonActivity2 = BluetoothButtonActivity.this;
                        bluetoothButtonActivity2.pairingMessage.setTextColor(ContextCompat.getColor(bluetoothButtonActivity2, R.color.green_check));
                        BluetoothButtonActivity.this.secondCheckProgress.setVisibility(View.INVISIBLE);
                        BluetoothButtonActivity.this.checkedAnimation.setVisibility(View.VISIBLE);
                        // Only after the check animation ends does OK appear, labeled "next".
                        // Tapping it then starts the tutorial, because readyForTutorial is now
                        // true.
                        BluetoothButtonActivity.this.checkedAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                BluetoothButtonActivity.this.readyForTutorial = true;
                                BluetoothButtonActivity.this.okButton.setText(R.string.NEXT_);
                                BluetoothButtonActivity.this.okButton.setVisibility(View.VISIBLE);
                                DebugLog.log("BLE03", "onAnimationEnd");
                            }
                        });
                        BluetoothButtonActivity.this.checkedAnimation.playAnimation();
                        return;
                    }
                    // Any reply other than "true" puts the screen back in the same no-button state
                    // onCreate sets up when no MAC is stored, then tells the user the button was
                    // not accepted.
                    BluetoothButtonActivity.this.noButtonLayout.setVisibility(View.VISIBLE);
                    BluetoothButtonActivity.this.buttonAddedLayout.setVisibility(View.GONE);
                    BluetoothButtonActivity.this.addButtonCard.setVisibility(View.VISIBLE);
                    BluetoothButtonActivity.this.shopCard.setVisibility(View.VISIBLE);
                    BluetoothButtonActivity.this.checkingLayout.setVisibility(View.GONE);
                    BluetoothButtonActivity.this.pairingMessage.setText(R.string.searching_itag_bt);
                    BluetoothButtonActivity.this.firstCheckProgress.setVisibility(View.VISIBLE);
                    BluetoothButtonActivity.this.secondCheckProgress.setVisibility(View.GONE);

                    Dialog dialog = new AlertDialog.Builder(BluetoothButtonActivity.this).setTitle(MainActivity.styleText(MainActivity.titleStyle, "Ops....")).setMessage(MainActivity.styleText(MainActivity.textStyle, BluetoothButtonActivity.this.getString(R.string.not_original_ble))).setCancelable(true).
                            setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, BluetoothButtonActivity.this.getString(R.string.OK)), (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                            }).create();
                    // The dialog is shown only while the activity is not finishing, because the
                    // reply may arrive after the user has left the screen.
                    if (!BluetoothButtonActivity.this.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Closing triggers onDestroy, which tells the service to stop add mode and unregisters the
     * press receiver.
     */
    private void onFinishTestClick(View view) {
        finish();
    }

    /**
     * In the "us" market the shop card opens a link from remote config with the system's
     * ACTION_VIEW handler. Everywhere else it opens a subscription screen.
     */
    private void onShopClick(View view) {
        if (MasterApplication.statusA.equals("us")) {
            if (this.remoteConfig == null) {
                this.remoteConfig = FirebaseRemoteConfig.getInstance();
            }
            // The shop link is stored URL-safe Base64 encoded in remote config
            String encodedUrl = this.remoteConfig.getString("usa_itag_url");
            DebugLog.log("usa_itag_url", "encoded_url: " + encodedUrl);
            // Decodes with flag 8 (Base64.URL_SAFE). new String without a charset uses the
            // platform default charset.
            String str = new String(Base64.decode(encodedUrl, 8));
            DebugLog.log("usa_itag_url", "usa_itag_url: " + str);
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        } else {
            Intent intent = new Intent(this, SubscribeActivity.class);
            if (this.remoteConfig == null) {
                this.remoteConfig = FirebaseRemoteConfig.getInstance();
            }
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", 0);
            }
            boolean showCashBack = this.remoteConfig.getBoolean("subsV3");
            // Uses SubscribeNewActivity only when social_enabled and subsV3 are both true, the
            // country upper-cased is "BR", and either flagC2 is set or none of isSynced, the
            // stored detection flag and flagB2 is set. For example, BR with flagC2 true and both
            // config flags on picks the new screen; otherwise SubscribeActivity stays.
            intent = (this.remoteConfig.getBoolean("social_enabled") && ((!MasterApplication.isSynced && !MasterApplication.prefs.getBoolean("com.galroren.rebu.prefsDetectedInGgleBlding", false) && !MasterApplication.flagB2) || MasterApplication.flagC2) && showCashBack && MasterApplication.statusA.toUpperCase().equals("BR")) ? new Intent(this, SubscribeNewActivity.class) : intent;
            startActivity(intent);
        }
    }

    /**
     * Handles the popup menu. Removing the button clears the stored MAC to "", the same value
     * onCreate treats as "no button", and switches the layouts at once.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.remove_button) {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            MasterApplication.prefs.edit().putString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", "").apply();
            this.buttonAddedLayout.setVisibility(View.GONE);
            this.noButtonLayout.setVisibility(View.VISIBLE);
            this.buttonRemoved = true;
            // The service is told about the removal only if it is running; otherwise the cleared
            // preference is enough. The method returns true for every item, marking the click as
            // handled.
            if (AppHelper.getInstance().isServiceRunning(MasterService.class, getApplicationContext())) {
                Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
                intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
                intent.putExtra("com.galroren.rebu.action.BLE_REMOVED_WHILE_SERVICE_ON", true);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }
        return true;
    }

    /**
     * Builds the popup anchored on the "more" icon. The titles are styled before showing, so every
     * menu item uses the app's text style.
     */
    private void showMoreMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, this.moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.social__ble_added, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemClick(menuItem));
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setTitle(MainActivity.styleText(MainActivity.textStyle, item.getTitle()));
            // The remove item is wrapped again with a red span over its already styled title, so
            // it keeps the style and also shows in red.
            if (item.getItemId() == R.id.remove_button) {
                SpannableString spannableString = new SpannableString(item.getTitle());
                // The span covers the whole title.
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                item.setTitle(MainActivity.styleText(MainActivity.textStyle, spannableString));
            }
        }
        popupMenu.show();
    }

    /**
     * OK has two roles. After a confirmation from verifyButton it moves to the tutorial; in every
     * other case, including a confirmation from the scan callback, it closes the screen.
     */
    private void onOkClick(View view) {
        if (this.readyForTutorial) {
            this.buttonAddedLayout.setVisibility(View.GONE);
            this.noButtonLayout.setVisibility(View.GONE);
            this.checkingLayout.setVisibility(View.GONE);
            this.okButton.setVisibility(View.GONE);
            this.pairingLayout.setVisibility(View.VISIBLE);
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            MasterApplication.prefs.getString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", "");
            // Marks the tutorial as running for the rest of the app; onDestroy sets it back to
            // false.
            MasterApplication.bleTutorialActive = true;
            IntentFilter intentFilter = new IntentFilter("com.galroren.rebu.action.BLE_NOTIFY");
            // The press receiver is registered only here, when the tutorial starts. So onDestroy
            // may try to unregister a receiver that was never registered, which is why it catches
            // IllegalArgumentException.
            registerReceiver(this.bleNotifyReceiver, intentFilter);
            Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            // Asks the service to start the tutorial. The service's BLE_CONNECTED and press
            // notifications then come back through bleNotifyReceiver.
            intent.putExtra("com.galroren.rebu.action.BLE_START_TUTORIAL_IN_OTHER_ACTIVITY", true);
            intent.putExtra("ITAG", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            // Cleared so that leaving after the tutorial starts does not also send
            // BLE_JUST_CONNECT from onDestroy.
            this.justConfirmed = false;
            return;
        }
        finish();
    }

    /**
     * On API 31 and above, pairing needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT. requestPermissions
     * returns before the user answers, so the second check normally still fails, and pairing
     * resumes from onRequestPermissionsResult with code 45178. Below API 31, pairing starts at
     * once.
     */
    private void onAddButtonClick(View view) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= 31) {
            String[] bluetoothPermissions = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            if (!AppHelper.getInstance().hasPermissions(this, bluetoothPermissions)) {
                DebugLog.log("BLUET12", "requestPermissions");
                requestPermissions(bluetoothPermissions, 45178);
                if (!AppHelper.getInstance().hasPermissions(this, bluetoothPermissions)) {
                    granted = false;
                }
            }
        }
        if (granted) {
            startPairing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        DebugLog.log("onActivityResultBLE", "requestCode: " + requestCode + " | resultCode: " + resultCode);
        if (requestCode == 5127 && resultCode == RESULT_OK) {
            this.addButtonCard.callOnClick();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bluetooth_button);
        if (this.remoteConfig == null) {
            this.remoteConfig = FirebaseRemoteConfig.getInstance();
        }
        // The "us" market swaps an image, hides the warning text, relabels the add button and
        // takes the shop title from remote config.
        if (MasterApplication.statusA.equals("us")) {
            findViewById(R.id.imageView25).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageView34)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvblewarn)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvAddBLEButton)).setText(R.string.parear_bot_o);
            TextView textView = findViewById(R.id.tvShop);
            textView.setText(this.remoteConfig.getString("usa_itag_title"));
            textView.setTextSize(14.0f);
        }
        // All views are bound before any listener or receiver can run, because those handlers use
        // the fields without null checks.
        this.noButtonLayout = findViewById(R.id.llNoButtonYet);
        this.addButtonCard = findViewById(R.id.btAddBLEButton);
        this.checkingLayout = findViewById(R.id.clCheckingBLE);
        this.pairingMessage = findViewById(R.id.tvPairingMsg);
        this.firstCheckProgress = findViewById(R.id.pbFirstCheck);
        this.secondCheckProgress = findViewById(R.id.pbSecondCheck);
        this.checkedAnimation = findViewById(R.id.lavChecked);
        this.okButton = findViewById(R.id.btOk);
        this.buttonAddedLayout = findViewById(R.id.llButtonAlreadyAdded);
        this.moreButton = findViewById(R.id.ivMoreBLE);
        this.shopCard = findViewById(R.id.btShop);
        this.pairingLayout = findViewById(R.id.clPairing);
        this.tutorialLayout = findViewById(R.id.flTutorial);
        this.testOneLayout = findViewById(R.id.flTestOne);
        this.firstTestAnimation = findViewById(R.id.lavFirstTest);
        this.testTwoLayout = findViewById(R.id.flTestTwo);
        this.secondTestAnimation = findViewById(R.id.lavSecondTest);
        this.testThreeLayout = findViewById(R.id.flTestThree);
        this.thirdTestAnimation = findViewById(R.id.lavThirdTest);
        this.finishTestButton = findViewById(R.id.btFinishTest);
        this.placingBleMessage = findViewById(R.id.tvPlacingBleMsg);
        this.stepsLayout = findViewById(R.id.flSteps);
        this.testMessage2 = findViewById(R.id.tvTestMsg2);
        this.testTitleText = findViewById(R.id.textView43);
        this.testImage = findViewById(R.id.imageView20);
        this.finishAddingLayout = findViewById(R.id.llFinishAddingBle);
        this.testMessage1 = findViewById(R.id.tvTestMsg1);
        this.oneToTwoLayout = findViewById(R.id.flOneToTwo);
        this.twoToThreeLayout = findViewById(R.id.flTwoToThree);
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }
        // Asks the service to clear its alert and update when a removal was recorded in
        // buttonRemoved.
        if (this.buttonRemoved) {
            Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.putExtra("com.galroren.rebu.action.CLEAR_ALERT_AND_UPDATE", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // Button presses forwarded by the service: two presses within 1300 ms complete the current test step
        this.bleNotifyReceiver = new BroadcastReceiver() {

            // Runs 1280 ms after a first press, just before the 1300 ms window closes. If the step
            // has not completed by then, it shows the "just one click" hint, but only while the
            // view exists and the activity is not finishing.
            private void showOneClickHint() {
                if (BluetoothButtonActivity.this.waitingSecondClick.get()) {
                    BluetoothButtonActivity activity = BluetoothButtonActivity.this;
                    if (activity.testMessage2 != null && !activity.isFinishing()) {
                        BluetoothButtonActivity.this.testMessage2.setText(R.string.just_one_click_detect);
                    }
                }
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without the BLE_CONNECTED extra is a button press; one with the extra
                // means the service has connected, and the tutorial is revealed.
                if (intent == null || !intent.hasExtra("BLE_CONNECTED")) {
                    DebugLog.log("BLEEEEEEEEE", "onCharacteristicChanged from Broadcast");
                    if (BluetoothButtonActivity.this.lockTestPress) {
                        DebugLog.log("BLE03", "lockTestPress = true");
                        return;
                    } else if (System.currentTimeMillis() - BluetoothButtonActivity.this.lastClickTime < 1300) {
                        DebugLog.log("BLE03", "less than 1500 click");
                        // Reset to 0 so that a third quick press starts a new pair instead of
                        // completing another step.
                        BluetoothButtonActivity.this.lastClickTime = 0;
                        int i = BluetoothButtonActivity.this.testStep;
                        if (i == 1) {
                            BluetoothButtonActivity.this.waitingSecondClick.set(false);
                            AppHelper.getInstance().playRawAudio(BluetoothButtonActivity.this.getApplicationContext(), R.raw.ble_click);
                            BluetoothButtonActivity.this.testMessage2.setText(R.string.first_success);
                            // Presses are locked while the animation plays. The listener unlocks
                            // them and moves testStep on only when the animation ends, so each
                            // step needs its own double press.
                            BluetoothButtonActivity.this.lockTestPress = true;
                            BluetoothButtonActivity.this.firstTestAnimation.setVisibility(View.VISIBLE);
                            BluetoothButtonActivity.this.firstTestAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    BluetoothButtonActivity.this.firstTestAnimation.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.testOneLayout.setBackground(BluetoothButtonActivity.this.getDrawable(R.drawable.ate_1200_metros_button));
                                    BluetoothButtonActivity.this.oneToTwoLayout.setBackgroundColor(BluetoothButtonActivity.this.getColor(R.color.motorista_top));
                                    super.onAnimationEnd(animator);
                                    // Step 2 becomes active, and the connector between the first
                                    // two step markers is recolored to show progress.
                                    BluetoothButtonActivity.this.testStep = 2;
                                    BluetoothButtonActivity.this.lockTestPress = false;
                                }
                            });
                            BluetoothButtonActivity.this.firstTestAnimation.playAnimation();
                        } else if (i == 2) {
                            BluetoothButtonActivity.this.waitingSecondClick.set(false);
                            AppHelper.getInstance().playRawAudio(BluetoothButtonActivity.this.getApplicationContext(), R.raw.ble_click);
                            BluetoothButtonActivity.this.testMessage2.setText(R.string.second_test_success);
                            BluetoothButtonActivity.this.lockTestPress = true;
                            BluetoothButtonActivity.this.secondTestAnimation.setVisibility(View.VISIBLE);
                            BluetoothButtonActivity.this.secondTestAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    BluetoothButtonActivity.this.secondTestAnimation.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.testTwoLayout.setBackground(BluetoothButtonActivity.this.getDrawable(R.drawable.ate_1200_metros_button));
                                    BluetoothButtonActivity.this.twoToThreeLayout.setBackgroundColor(BluetoothButtonActivity.this.getColor(R.color.motorista_top));
                                    super.onAnimationEnd(animator);
                                    // Step 3 becomes active, following the same pattern as step 1.
                                    BluetoothButtonActivity.this.testStep = 3;
                                    BluetoothButtonActivity.this.lockTestPress = false;
                                }
                            });
                            BluetoothButtonActivity.this.secondTestAnimation.playAnimation();
                        } else if (i == 3) {
                            BluetoothButtonActivity.this.waitingSecondClick.set(false);
                            AppHelper.getInstance().playRawAudio(BluetoothButtonActivity.this.getApplicationContext(), R.raw.ble_click);
                            BluetoothButtonActivity.this.testMessage2.setText(R.string.all_test_done);
                            // After the third step lockTestPress is never cleared, so further
                            // presses are ignored for the rest of the screen's life.
                            BluetoothButtonActivity.this.lockTestPress = true;
                            BluetoothButtonActivity.this.thirdTestAnimation.setVisibility(View.VISIBLE);
                            BluetoothButtonActivity.this.thirdTestAnimation.addAnimatorListener(new AnimatorListenerAdapter() {

                                // Called 25 seconds after the final animation. It shows the finish
                                // button only if the activity is still alive and the button is
                                // bound.
                                private void showFinishButton() {
                                    if (!BluetoothButtonActivity.this.isFinishing()) {
                                        Button button = BluetoothButtonActivity.this.finishTestButton;
                                        if (button != null) {
                                            button.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    BluetoothButtonActivity.this.thirdTestAnimation.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.testThreeLayout.setBackground(BluetoothButtonActivity.this.getDrawable(R.drawable.ate_1200_metros_button));
                                    BluetoothButtonActivity.this.testTitleText.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.placingBleMessage.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.testMessage2.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.stepsLayout.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.testImage.setVisibility(View.GONE);
                                    BluetoothButtonActivity.this.testMessage1.setVisibility(View.GONE);
                                    // INVISIBLE keeps the button's space in the layout while it is
                                    // hidden, so the layout does not shift when it appears later.
                                    BluetoothButtonActivity.this.finishTestButton.setVisibility(View.INVISIBLE);
                                    BluetoothButtonActivity.this.finishAddingLayout.setVisibility(View.VISIBLE);
                                    // The Handler is created on the main thread, where the
                                    // animation callback runs, so the delayed action may change
                                    // views.
                                    new Handler().postDelayed(() -> showFinishButton(), 25000L);
                                    super.onAnimationEnd(animator);
                                }
                            });
                            BluetoothButtonActivity.this.thirdTestAnimation.playAnimation();
                        }
                    } else {
                        // Press outside the window, or the first press at all: it records the
                        // time, marks a second press as awaited and schedules the hint check.
                        DebugLog.log("BLE03", "> than 1500 click");
                        BluetoothButtonActivity.this.lastClickTime = System.currentTimeMillis();
                        BluetoothButtonActivity.this.waitingSecondClick.set(true);
                        new Handler().postDelayed(() -> showOneClickHint(), 1280L);
                    }
                } else {
                    // On connection, the pairing panel is replaced by the tutorial. The tutorial
                    // fades in from transparent over 300 ms, and presses are unlocked so step 1
                    // can begin.
                    BluetoothButtonActivity.this.pairingLayout.setVisibility(View.GONE);
                    BluetoothButtonActivity.this.tutorialLayout.setAlpha(0.0f);
                    BluetoothButtonActivity.this.tutorialLayout.setVisibility(View.VISIBLE);
                    BluetoothButtonActivity.this.tutorialLayout.animate().withLayer().alpha(1.0f).setDuration(300L).start();
                    BluetoothButtonActivity.this.lockTestPress = false;
                }
            }
        };
        // Listeners are attached after the receiver is built, so onOkClick always has a receiver
        // to register.
        this.finishTestButton.setOnClickListener(v -> onFinishTestClick(v));
        this.shopCard.setOnClickListener(v -> onShopClick(v));
        this.moreButton.setOnClickListener(this::showMoreMenu);
        this.okButton.setOnClickListener(v -> onOkClick(v));
        this.addButtonCard.setOnClickListener(v -> onAddButtonClick(v));
        // An empty or missing stored MAC means no button is registered. In that case the add and
        // shop cards show, and the pairing message and progress bars are reset to the first stage.
        if (!MasterApplication.prefs.getString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", "").equals("")) {
            this.noButtonLayout.setVisibility(View.GONE);
            this.checkingLayout.setVisibility(View.GONE);
            this.okButton.setVisibility(View.GONE);
            this.buttonAddedLayout.setVisibility(View.VISIBLE);
        } else {
            this.noButtonLayout.setVisibility(View.VISIBLE);
            this.buttonAddedLayout.setVisibility(View.GONE);
            this.addButtonCard.setVisibility(View.VISIBLE);
            this.shopCard.setVisibility(View.VISIBLE);
            this.checkingLayout.setVisibility(View.GONE);
            this.pairingMessage.setText(R.string.searching_itag_bt);
            this.firstCheckProgress.setVisibility(View.VISIBLE);
            this.secondCheckProgress.setVisibility(View.GONE);
        }
        // Only builds the scan callback; stopScan in both confirmation paths uses this same
        // instance.
        startDeviceSearch();
    }

    @Override
    protected void onDestroy() {
        BroadcastReceiver broadcastReceiver = this.bleNotifyReceiver;
        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
        }
        if (this.justConfirmed) {
            Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.putExtra("com.galroren.rebu.action.BLE_JUST_CONNECT", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        Intent intent2 = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
        intent2.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
        intent2.putExtra("com.galroren.rebu.action.BLE_STOP_ADD_IN_OTHER_ACTIVITY", true);
        intent2.setPackage(getPackageName());
        sendBroadcast(intent2);
        super.onDestroy();
        MasterApplication.bleTutorialActive = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.log("BLEEEEEEEEE", "onNewIntent");
        if (intent != null && intent.hasExtra("ITAG")) {
            String stringExtra = intent.getStringExtra("ITAG");
            DebugLog.log("BLEEEEEEEEE", "from Intent: " + stringExtra);
            if (stringExtra != null) {
                verifyButton(stringExtra);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45178 && Build.VERSION.SDK_INT >= 31) {
            String[] bluetoothPermissions = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            if (AppHelper.getInstance().hasPermissions(this, bluetoothPermissions)) {
                startPairing();
            }
        }
    }

    /**
     * There are three outcomes. With no adapter, a toast says Bluetooth is unsupported. With an
     * enabled adapter, the checking layout shows and the service is asked to start add mode. With
     * a disabled adapter, the system is asked to enable it, and the answer comes back in
     * onActivityResult with code 5127.
     */
    public void startPairing() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            Toast.makeText(this, getString(R.string.no_bt_support), Toast.LENGTH_LONG).show();
        } else if (defaultAdapter.isEnabled()) {
            this.noButtonLayout.setVisibility(View.GONE);
            this.checkingLayout.setVisibility(View.VISIBLE);
            this.deviceFound = false;
            Intent intent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
            intent.putExtra("com.galroren.rebu.action.BLE_START_ADD_IN_OTHER_ACTIVITY", true);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            DebugLog.log("BLEEEEEEEEE", "sen Intent to masterservice to start scanning");
        } else {
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 5127);
        }
    }

    /**
     * Builds the callback that handles scan results. A device is accepted only when its name is
     * non-null and occurs as a substring of MasterApplication.appVersion; others are only logged.
     */
    public void startDeviceSearch() {
        this.scanCallback = new BleScanCallback(new ScanListener() {
            @Override
            public void onDeviceFound(BleDevice sDevice) {
                if (sDevice != null && sDevice.getName() != null) {
                    DebugLog.log("BLEREBU2", "onDeviceFound FOUND: " + sDevice.getName().toUpperCase() + " | MAC: " + sDevice.getMac());
                }
                if (sDevice != null && sDevice.getName() != null && (MasterApplication.appVersion.contains(sDevice.getName()))) {
                    BluetoothButtonActivity.this.firstCheckProgress.setVisibility(View.GONE);
                    BluetoothButtonActivity.this.secondCheckProgress.setVisibility(View.VISIBLE);
                    DebugLog.log("BLEREBU", "onDeviceFound ITAG FOUND: " + sDevice.getName() + " | MAC: " + sDevice.getMac());
                    BleManager.getInstance().stopScan(BluetoothButtonActivity.this.scanCallback);
                    BluetoothButtonActivity.this.pairingMessage.setText(R.string.butn_found);
                    String mac = sDevice.getMac();
                    // Same normalization as in verifyButton, for example "aa:bb:cc:11:22:33"
                    // becomes "AABBCC112233". This form is saved as LAST_MAC_TRY before the server
                    // is asked.
                    String normalizedMac = sDevice.getMac().replace(":", "").replace(" ", "").toUpperCase();
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = BluetoothButtonActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                    }
                    MasterApplication.prefs.edit().putString("com.galroren.rebu.LAST_MAC_TRY", normalizedMac).apply();
                    new AsyncTask<Void, Void, Void>() {
                        String response;

                        @Override
                        protected Void doInBackground(Void... voids) {
                            String str = new String(Base64.decode(MainActivity.sCheckMAC(), 8), StandardCharsets.UTF_8);
                            ConnectionSpec build = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
                            JSONObject jSONObject = null;
                            try {
                                jSONObject = new JSONObject("{}");
                                jSONObject.put("mac", normalizedMac);
                                if (MasterApplication.prefs == null) {
                                    MasterApplication.prefs = BluetoothButtonActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                                }
                                jSONObject.put("email", MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "default@email.com"));
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            OkHttpClient build2 = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(build)).connectTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
                            DebugLog.log("NEWPHP", "url12: " + str);
                            DebugLog.log("NEWPHP", "send12: " + jSONObject);
                            RequestBody create = RequestBody.create("json=" + AppHelper.getInstance().encryptPayload(jSONObject.toString()), DensityBuckets.MEDIA_TYPE);
                            // Here the proxy check comes after the body is built; when it is true,
                            // response stays null and the screen stays in its checking state.
                            if (AppHelper.getInstance().isProxyEnabled(BluetoothButtonActivity.this.getApplicationContext())) {
                                return null;
                            }
                            Request build3 = new Request.Builder().addHeader("app_version", AppHelper.getInstance().getVersionCode2(BluetoothButtonActivity.this.getPackageManager(), BluetoothButtonActivity.this.getPackageName())).addHeader("country", MasterApplication.statusA).url(str).addHeader("Authorization", "Token " + MainActivity.sLavaRapido()).addHeader("Key", AppHelper.getInstance().buildEncryptedToken(BluetoothButtonActivity.this.getApplicationContext())).post(create).build();
                            try {
                                String string = build2.newCall(build3).execute().body().string();
                                this.response = string;
                                if (!string.equals("")) {
                                    this.response = AppHelper.getInstance().decryptString(this.response);
                                }
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            super.onPostExecute(unused);
                            DebugLog.log("NEWPHP", "resp: " + this.response);
                            String result = this.response;
                            if (result != null) {
                                if (result.equals("true")) {
                                    if (MasterApplication.prefs == null) {
                                        MasterApplication.prefs = BluetoothButtonActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                                    }
                                    // The MAC is stored in the form the scan reported it, not the
                                    // normalized form sent to the server.
                                    MasterApplication.prefs.edit().putString("com.galroren.rebu.ORIGINAL_BUTTON_MAC", mac).apply();
                                    BluetoothButtonActivity.this.pairingMessage.setText(R.string.btn_confirmed);
                                    BluetoothButtonActivity bluetoothButtonActivity = BluetoothButtonActivity.this;
                                    bluetoothButtonActivity.pairingMessage.setTextColor(ContextCompat.getColor(bluetoothButtonActivity, R.color.green_check));
                                    BluetoothButtonActivity.this.secondCheckProgress.setVisibility(View.INVISIBLE);
                                    BluetoothButtonActivity.this.checkedAnimation.setVisibility(View.VISIBLE);
                                    BluetoothButtonActivity.this.checkedAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            super.onAnimationEnd(animator);
                                            BluetoothButtonActivity.this.okButton.setVisibility(View.VISIBLE);
                                            DebugLog.log("BLEREBU", "onAnimationEnd");
                                        }
                                    });
                                    BluetoothButtonActivity.this.checkedAnimation.playAnimation();
                                    return;
                                }
                                // A rejected device resets the screen to the no-button state and
                                // shows the same "not original" dialog as verifyButton.
                                BluetoothButtonActivity.this.noButtonLayout.setVisibility(View.VISIBLE);
                                BluetoothButtonActivity.this.buttonAddedLayout.setVisibility(View.GONE);
                                BluetoothButtonActivity.this.addButtonCard.setVisibility(View.VISIBLE);
                                BluetoothButtonActivity.this.shopCard.setVisibility(View.VISIBLE);
                                BluetoothButtonActivity.this.checkingLayout.setVisibility(View.GONE);
                                BluetoothButtonActivity.this.pairingMessage.setText(R.string.searching_itag_bt);
                                BluetoothButtonActivity.this.firstCheckProgress.setVisibility(View.VISIBLE);
                                BluetoothButtonActivity.this.secondCheckProgress.setVisibility(View.GONE);

                                Dialog a2 = new AlertDialog.Builder(BluetoothButtonActivity.this).setTitle(MainActivity.styleText(MainActivity.titleStyle, "Ops...")).setMessage(MainActivity.styleText(MainActivity.textStyle, BluetoothButtonActivity.this.getString(R.string.not_original_ble))).setCancelable(true).
                                        setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, BluetoothButtonActivity.this.getString(R.string.OK)), (dialog, which) -> {
                                            dialog.dismiss();

                                        }).create();
                                if (!BluetoothButtonActivity.this.isFinishing()) {
                                    a2.show();
                                }
                            }
                        }
                    }.execute(new Void[0]);
                } else {
                    DebugLog.log("BLEREBU", "-");
                }
            }

            @Override
            public void onScanFinished() {
            }

            @Override
            public void onScanFailed(ScanFailure failure) {
            }
        });
    }
}
