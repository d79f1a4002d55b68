/*
 * Builds the profile screen: it shows the stored profile name, photo and car-brand logo, and
 * offers edit-profile, backup, logout and back actions. onCreate binds the fixed views and wires
 * click handlers, and onPostResume does the heavy work once per activity (or again after a premium
 * upgrade): it reads MasterApplication.prefs, picks the brand drawable by region, may post the
 * profile to a server, and checks a Firebase Remote Config flag before loading raffle data. The
 * edit-profile result comes back through onActivityResult, which updates this screen and
 * MainActivity's static views together. Many methods read and write shared static state on
 * MasterApplication and MainActivity, so MainActivity's views are updated from here without going
 * through its lifecycle.
 */
package com.galroren.rebu;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.sorteio.SorteioHistActivity;
import com.galroren.rebu.sorteio.SorteioInfoActivity;

import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

/**
 * Activity for the user's profile page; no constructor logic, since all setup happens in onCreate,
 * onPostResume and onResume, and the raffle section is filled in asynchronously after a network
 * call.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * The raffle ("sorteio") views from here down to loadingProgress are not bound in onCreate;
     * they stay null until loadSorteioData's onPostExecute binds them after a usable response, so
     * any code touching them earlier would see null.
     */
    LinearLayout numbersLayout;
    TextView yourNumbersText;
    TextView numberOneText;
    TextView premiumDescText;
    LinearLayout luckyNum1Layout, luckyNum2Layout, luckyNum3Layout, luckyNum4Layout, luckyNum5Layout;
    TextView luckyNum1Text, luckyNum2Text, luckyNum3Text, luckyNum4Text, luckyNum5Text;
    TextView nextSorteioText;
    LinearLayout lastSorteioLayout;
    TextView lastSorteioText, sorteioTitleText, winningNumberText, winnerText;
    CircularImageView winnerImage; FrameLayout winnerFrame;
    View separator1, separator2, separator3, separator4, separator5;
    LinearLayout bonusesLayout;
    TextView terms1Text, terms2Text;
    ProgressBar loadingProgress;
    /**
     * Container for the whole raffle section; bound in onCreate and shown or hidden once by the
     * Remote Config check in onPostResume.
     */
    FrameLayout sorteioFrame;
    /**
     * Views bound in onCreate and used by the click handlers, by onPostResume and by
     * onActivityResult; they must be bound before either of those callbacks runs, which the
     * activity lifecycle ensures.
     */
    private CircularImageView profilePic;
    private ImageView backArrow;
    private LinearLayout editProfileLayout, confBackupLayout;
    private TextView nameText, logoutText;
    private LinearLayout premiumBadgeLayout;
    private ImageView carImage, backupLockIcon;
    /**
     * Position of the matched brand in the active region's brand list; it stays -1 until a brand
     * string matches one of the if-else chains in onPostResume or onActivityResult, and an
     * unmatched brand leaves the previous value in place.
     */
    private int carIndex = -1;
    /**
     * Set true the first time onPostResume loads the profile, so later resumes skip the reload
     * unless the premium-upgrade condition also holds.
     */
    boolean profileLoaded = false;
    /**
     * Set in onCreate when the user has neither isPremium nor isPremiumLifetime; onPostResume uses
     * it to reload the profile once the user gains any premium flag, for example after subscribing
     * from the backup prompt. No shown code clears it.
     */
    boolean showBackupPrompt = false;
    /**
     * Guards the Remote Config and raffle setup in onPostResume so it runs once per activity
     * instance, even though onPostResume fires on every return to this screen.
     */
    boolean remoteConfigChecked = false;

    /**
     * Opens ProfileEditActivity for a result, seeding it with the current profile values read from
     * MasterApplication.prefs. The edited values come back through onActivityResult rather than
     * being read here again.
     */
    private void openEditProfile(View view) {
        // MasterApplication.prefs is a shared static that may not be set yet when this activity
        // starts, so it is lazily opened here; the same guard recurs before most prefs reads in
        // this class.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-697796295994958L), MODE_PRIVATE);
        }

        Intent intent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
        // The stored int is passed through with -1 as the default when the key is absent, matching
        // the default onPostResume uses for the same key.
        intent.putExtra(StringDecoder.decode(-697890785275470L), MasterApplication.prefs.getInt(StringDecoder.decode(-697929439981134L), -1));
        // The stored brand string is read with its decoded default, logged, and forwarded so the
        // edit screen can preselect the current brand.
        String selectedBrand = MasterApplication.prefs.getString(StringDecoder.decode(-698062583967310L), StringDecoder.decode(-698225792724558L));
        DebugLog.log(StringDecoder.decode(-698230087691854L), StringDecoder.decode(-698277332332110L) + selectedBrand);
        intent.putExtra(StringDecoder.decode(-698315987037774L), selectedBrand);
        // Four more stored strings are forwarded unchanged; each falls back to its decoded default
        // when the key has not been written yet.
        intent.putExtra(StringDecoder.decode(-698337461874254L), MasterApplication.prefs.getString(StringDecoder.decode(-698363231678030L), StringDecoder.decode(-698530735402574L)));
        intent.putExtra(StringDecoder.decode(-698535030369870L), MasterApplication.prefs.getString(StringDecoder.decode(-698560800173646L), StringDecoder.decode(-698728303898190L)));
        intent.putExtra(StringDecoder.decode(-698732598865486L), MasterApplication.prefs.getString(StringDecoder.decode(-698749778734670L), StringDecoder.decode(-698908692524622L)));
        intent.putExtra(StringDecoder.decode(-698912987491918L), MasterApplication.prefs.getString(StringDecoder.decode(-698938757295694L), StringDecoder.decode(-699089081151054L)));
        // onActivityResult does not check this request code; it acts on any RESULT_OK carrying the
        // expected boolean extra.
        startActivityForResult(intent, 7315);
    }

    /**
     * Routes the backup row: any of the four premium flags opens the backup configuration screen,
     * otherwise the user is sent to the subscription flow.
     */
    private void openBackup(View view) {
        // isPremiumTrial and isPremiumGranted count as premium here as well, so a trial user
        // reaches the backup screen even though onCreate still sets showBackupPrompt for them.
        if (MasterApplication.isPremium || MasterApplication.isPremiumLifetime || MasterApplication.isPremiumTrial || MasterApplication.isPremiumGranted) {
            startActivity(new Intent(ProfileActivity.this, ConfBackupActivity.class));
        } else {
            // A boolean is written to a separately named preferences file before the subscription
            // screen opens, so that state is recorded even if the user leaves the subscription
            // flow.
            getSharedPreferences(StringDecoder.decode(-697645972139598L), MODE_PRIVATE)
                    .edit()
                    .putBoolean(StringDecoder.decode(-697710396649038L), true)
                    .apply();
            // The subscription activity is opened through the AppHelper singleton with the int
            // argument 6, passed as it stands.
            AppHelper.getInstance().openSubscribeActivity(ProfileActivity.this, 6);
        }
    }

    /**
     * Hides MainActivity's four overlay views. It is static and touches only MainActivity's static
     * fields, so it can be posted as a plain Runnable from logout without holding this activity.
     */
    private static void hideSorteioViews() {
        DebugLog.log(StringDecoder.decode(-697538597957198L), StringDecoder.decode(-697590137564750L));
        // Each overlay view is checked for null on its own, because MainActivity may not have
        // created some or all of them; missing views are skipped.
        if (MainActivity.overlayProgress != null) MainActivity.overlayProgress.setVisibility(View.GONE);
        if (MainActivity.overlayText != null) MainActivity.overlayText.setVisibility(View.GONE);
        if (MainActivity.overlayButton != null) MainActivity.overlayButton.setVisibility(View.GONE);
        if (MainActivity.overlayFrame != null) MainActivity.overlayFrame.setVisibility(View.GONE);
    }

    /**
     * Logout handler for the dialog's positive button. It clears the stored profile, resets shared
     * flags, notifies other components by broadcast, brings MainActivity to the front, cancels the
     * scheduled job, resets status views and finally closes this screen. The order ends with
     * finish() so every side effect runs while the activity context is still valid.
     */
    private void logout(DialogInterface dialog, int which) {
        // Removes two keys, resets five string keys to their decoded defaults, sets an int key to
        // -1 (the same "no profile" default onPostResume reads) and a boolean to false. apply()
        // writes asynchronously, so later reads in this process already see the new values.
        MasterApplication.prefs.edit()
                .remove(StringDecoder.decode(-692934393015886L))
                .remove(StringDecoder.decode(-693020292361806L))
                .putString(StringDecoder.decode(-693106191707726L), StringDecoder.decode(-693269400464974L))
                .putString(StringDecoder.decode(-693273695432270L), StringDecoder.decode(-693441199156814L))
                .putString(StringDecoder.decode(-693445494124110L), StringDecoder.decode(-693612997848654L))
                .putString(StringDecoder.decode(-693617292815950L), StringDecoder.decode(-693776206605902L))
                .putString(StringDecoder.decode(-693780501573198L), StringDecoder.decode(-693930825428558L))
                .putInt(StringDecoder.decode(-693935120395854L), -1)
                .putBoolean(StringDecoder.decode(-694068264382030L), false)
                .apply();
        // A second, separately named preferences file is updated too, turning one flag off and
        // resetting one string.
        getSharedPreferences(StringDecoder.decode(-694235768106574L), MODE_PRIVATE)
                .edit()
                .putBoolean(StringDecoder.decode(-694283012746830L), false)
                .putString(StringDecoder.decode(-694450516471374L), StringDecoder.decode(-694618020195918L))
                .apply();
        // Both static flags are cleared directly so code elsewhere in the process sees the
        // logged-out state at once, without waiting for the broadcasts.
        MasterApplication.autoStartEnabled = false;
        MasterApplication.isWaiting = false;
        // The action passed to the constructor is replaced by setAction; the receiving action is
        // therefore the one set on the next line.
        Intent intent = new Intent(StringDecoder.decode(-694622315163214L));
        intent.setAction(StringDecoder.decode(-694849948429902L));
        intent.putExtra(StringDecoder.decode(-695077581696590L), true);
        // setPackage limits delivery to receivers in this app, so the broadcast does not leave the
        // package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // A second broadcast with its own action and a boolean extra, also restricted to this
        // package.
        Intent intentStatus = new Intent(StringDecoder.decode(-695253675355726L));
        intentStatus.setAction(StringDecoder.decode(-695481308622414L));
        intentStatus.putExtra(StringDecoder.decode(-695708941889102L), true);
        intentStatus.setPackage(getPackageName());
        sendBroadcast(intentStatus);


        // FLAG_ACTIVITY_SINGLE_TOP reuses an existing MainActivity at the top of the task instead
        // of stacking a new one, and the int extra 1 tells it how to react.
        Intent intentMain = new Intent(ProfileActivity.this, MainActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentMain.putExtra(StringDecoder.decode(-695927985221198L), 1);
        startActivity(intentMain);

        // Cancels the job scheduled through AppHelper, using the static fallbackMode value to
        // choose which kind of job to cancel.
        AppHelper.getInstance().cancelJob(ProfileActivity.this, AppHelper.fallbackMode);

        // MainActivity's status views are statics that may be null if that activity has not built
        // its layout, hence the checks before setting the offline text and dimming the subtext to
        // 66% opacity.
        if (MainActivity.statusText != null) {
            MainActivity.statusText.setText(getString(R.string.offline_));
        }
        if (MainActivity.statusSubText != null) {
            MainActivity.statusSubText.setAlpha(0.66f);
        }
        // If an upload is in progress, the upload toggle is clicked in code, so MainActivity's own
        // click handler performs the stop rather than this class duplicating it.
        if (MasterApplication.isUploading) {
            if (MainActivity.uploadToggle != null) MainActivity.uploadToggle.callOnClick();
        }

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-695992409730638L), MODE_PRIVATE);
        }
        // Writes one more boolean as false; this is separate from the batch above and uses the
        // lazily re-checked prefs instance.
        MasterApplication.prefs.edit()
                .putBoolean(StringDecoder.decode(-696086899011150L), false)
                .apply();


        // Only when MainActivity's overlay is currently visible are the offline flag and its
        // stored boolean cleared and the overlay views hidden.
        if (MainActivity.overlayFrame != null) {
            if (MainActivity.overlayFrame.getVisibility() == View.VISIBLE) {
                MasterApplication.isOffline = false;

                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-696271582604878L), MODE_PRIVATE);
                }
                MasterApplication.prefs.edit()
                        .putBoolean(StringDecoder.decode(-696366071885390L), false)
                        .apply();

                // Hiding is posted to the overlay's message queue so it runs on the UI thread
                // after the current dialog callback returns.
                MainActivity.overlayFrame.post(ProfileActivity::hideSorteioViews);
            }
        }

        // Widget update broadcast, again with its action replaced by setAction, carrying three int
        // extras (6, 0 and 8) and limited to this package.
        Intent updateWidget = new Intent(StringDecoder.decode(-696550755479118L));
        updateWidget.setAction(StringDecoder.decode(-696744029007438L));
        updateWidget.putExtra(StringDecoder.decode(-696937302535758L), 6);
        updateWidget.putExtra(StringDecoder.decode(-696954482404942L), 0);
        updateWidget.putExtra(StringDecoder.decode(-697139165998670L), 8);
        updateWidget.setPackage(getPackageName());
        sendBroadcast(updateWidget);

        // When the app is flagged disabled or blocked, MasterService is started with a decoded
        // action so the service can react to the logout.
        if (MasterApplication.isDisabled || MasterApplication.isBlocked) {
            Intent masterIntent = new Intent(ProfileActivity.this, MasterService.class);
            masterIntent.setAction(StringDecoder.decode(-697353914363470L));
            startService(masterIntent);
        }

        // finish() is requested before the dialog is dismissed; the activity is only torn down
        // after this callback returns, so dismiss() still acts on a live dialog.
        finish();
        dialog.dismiss();
    }

    /**
     * Negative-button handler; it only dismisses, leaving all stored state untouched.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a cancelable confirmation dialog whose title, message and button labels are styled
     * through MainActivity.styleText; only the positive button reaches logout.
     */
    private void showLogoutDialog(View view) {
        new AlertDialog.Builder(ProfileActivity.this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Profile_leave)))
                .setIcon(R.drawable.ic_person_red_24dp)
                .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.wish_to_leave_profile)))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.YES_LEAVE)), (dialog, which) -> logout(dialog, which))
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.CANCEL)), (dialog, which) -> cancelDialog(dialog, which))
                .create()
                .show();
    }

    /**
     * Back arrow handler; finishing returns to whatever activity launched this one.
     */
    private void closeScreen(View view) {
        finish();
    }

    /**
     * Click handler for the raffle frame; it takes a View so it can be passed as a method
     * reference to setOnClickListener.
     */
    private void onSorteioClick(View view) {
        Intent intent = new Intent(ProfileActivity.this, SorteioInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Same launch as onSorteioClick but with no parameters, so it fits Handler.postDelayed as a
     * Runnable. FLAG_ACTIVITY_NO_ANIMATION suppresses the transition.
     */
    private void openSorteioInfo() {
        Intent intent = new Intent(ProfileActivity.this, SorteioInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Loads an image URL into profilePic (the round profile photo, not carImage) with Glide; the
     * person drawable shows while loading and the reload drawable if loading fails. Glide ties the
     * request to this activity's lifecycle.
     */
    private void loadCarImage(String imageUrl) {
        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.ic_person_320dp)
                .error(R.drawable.ic_reload)
                .into(profilePic);
    }

    /**
     * Fetches raffle data on a background thread and fills the raffle section on the UI thread.
     * doInBackground posts an encrypted request and stores the decrypted reply in response;
     * onPostExecute parses it as JSON and shows or hides each part. Nothing here retries: a failed
     * request leaves the raffle section as the layout defines it.
     */
    private void loadSorteioData() {
        new AsyncTask<Void, Void, Void>() {
            // Holds the server reply between the two threads; it keeps this initial value if the
            // proxy check returns early or the call throws.
            String response = StringDecoder.decode(-550461737872974L);

            // Handler for the first terms link: logs an analytics event, then opens a decoded URI
            // with a decoded intent action.
            private void openTerms1(View view) {
                AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-555589928824398L), ProfileActivity.this);
                try {
                    Intent intent1 = new Intent(StringDecoder.decode(-555701597974094L),
                            Uri.parse(StringDecoder.decode(-555817562091086L)));
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ProfileActivity.this, StringDecoder.decode(-555997950717518L), Toast.LENGTH_LONG).show();
                }
            }

            // Second terms link, with the same structure as openTerms1 but its own event name, URI
            // and toast text.
            private void openTerms2(View view) {
                AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-554902734057038L), ProfileActivity.this);
                try {
                    Intent intent1 = new Intent(StringDecoder.decode(-555014403206734L),
                            Uri.parse(StringDecoder.decode(-555130367323726L)));
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ProfileActivity.this, StringDecoder.decode(-555310755950158L), Toast.LENGTH_LONG).show();
                }
            }

            // Opens the raffle history screen when the last-raffle block is tapped.
            private void openResults(View view) {
                Intent intent = new Intent(ProfileActivity.this, SorteioHistActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The prefs guard is repeated here because this may run before any other path has
                // opened MasterApplication.prefs.
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = ProfileActivity.this.getSharedPreferences(StringDecoder.decode(-550466032840270L), MODE_PRIVATE);
                }

                // The stored value from AppHelper becomes the only field of the request JSON.
                String adbId = AppHelper.getInstance().getStoredValue();
                // The endpoint URL is the URL-safe Base64 decoding of the string
                // MainActivity.sSorteioNumbers() returns, turned into text with the platform
                // default charset.
                String url = new String(Base64.decode(MainActivity.sSorteioNumbers(), Base64.URL_SAFE));

                // put throws JSONException only for invalid keys or non-finite numbers, so the
                // catch only logs; jo is created before put can throw, so it is non-null
                // afterwards.
                JSONObject jo = null;
                try {
                    jo = new JSONObject();
                    jo.put(StringDecoder.decode(-550560522120782L), adbId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the plain request JSON before it is encrypted.
                DebugLog.log(StringDecoder.decode(-550586291924558L), StringDecoder.decode(-550646421466702L) + jo.toString());

                // Limits the connection to TLS 1.2 with three AES-128-GCM suites; a server that
                // offers none of these fails the handshake, and the failure surfaces as an
                // IOException at execute().
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                // A new client per call: 15-second connect and 12-second read timeouts, and no
                // automatic retry, so a dropped connection becomes one IOException.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(12, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
                // Media type for the body, parsed from a decoded string; MediaType.parse returns
                // null for text it cannot parse.
                MediaType mediaType = MediaType.parse(StringDecoder.decode(-550697961074254L));

                // The body is a decoded prefix followed by the AppHelper-encrypted JSON text.
                RequestBody body = RequestBody.create(StringDecoder.decode(-550912709439054L) + AppHelper.getInstance().encryptPayload(jo.toString()), mediaType);

                // When AppHelper reports a proxy for this context, the task returns before sending
                // anything, leaving response at its initial value for onPostExecute.
                boolean proxyEnabled = AppHelper.getInstance().isProxyEnabled(getApplicationContext());
                if (proxyEnabled) {
                    return null;
                }

                DebugLog.log(StringDecoder.decode(-550938479242830L), StringDecoder.decode(-550968544013902L) + url);
                DebugLog.log(StringDecoder.decode(-551002903752270L), StringDecoder.decode(-551032968523342L) + jo);


                // Four headers go with the POST: the app version from getVersionCode2,
                // MasterApplication.regionCode, a decoded prefix plus MainActivity.sLavaRapido(),
                // and a token built by AppHelper.
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-551071623229006L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-551123162836558L), MasterApplication.regionCode)
                        .url(url)
                        .addHeader(StringDecoder.decode(-551157522574926L), StringDecoder.decode(-551217652117070L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-551247716888142L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();

                try {
                    // execute() blocks this background thread until the reply arrives or a timeout
                    // fires; body().string() reads the whole reply into memory.
                    Response response1 = client.newCall(request).execute();
                    response = response1.body().string();
                    // Any reply other than the one decoded constant is passed through
                    // AppHelper.decryptString; that constant is kept as is, so onPostExecute can
                    // recognise it.
                    if (!response.equals(StringDecoder.decode(-551264896757326L))) {
                        response = AppHelper.getInstance().decryptString(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null reply, or one equal to the decoded constant, skips the whole update,
                // leaving the raffle views unbound and the loading spinner as the layout shows it.
                if (response != null && !response.equals(StringDecoder.decode(-551269191724622L))) {
                    DebugLog.log(StringDecoder.decode(-551273486691918L), StringDecoder.decode(-551312141397582L) + response);
                    try {
                        // A reply that is not a JSON object throws here and jumps to the outer
                        // catch, so none of the views below change.
                        JSONObject responseJSON = new JSONObject(response);
                        // Views are bound only now, on first use; this block binds every raffle
                        // field declared at the top of the class.
                        numbersLayout = findViewById(R.id.llNumbers);
                        yourNumbersText = findViewById(R.id.tvYourNumbers);
                        numberOneText = findViewById(R.id.tvNOne);
                        premiumDescText = findViewById(R.id.tvPremiumDescNums);
                        luckyNum1Layout = findViewById(R.id.llLuckyNum1);
                        luckyNum2Layout = findViewById(R.id.llLuckyNum2);
                        luckyNum3Layout = findViewById(R.id.llLuckyNum3);
                        luckyNum4Layout = findViewById(R.id.llLuckyNum4);
                        luckyNum5Layout = findViewById(R.id.llLuckyNum5);
                        luckyNum1Text = findViewById(R.id.tvLuckyNum1);
                        luckyNum2Text = findViewById(R.id.tvLuckyNum2);
                        luckyNum3Text = findViewById(R.id.tvLuckyNum3);
                        luckyNum4Text = findViewById(R.id.tvLuckyNum4);
                        luckyNum5Text = findViewById(R.id.tvLuckyNum5);
                        nextSorteioText = findViewById(R.id.tvNextSorteio);
                        lastSorteioLayout = findViewById(R.id.llLastSorteio);
                        lastSorteioText = findViewById(R.id.tvLastSorteio);
                        sorteioTitleText = findViewById(R.id.tvSorteioTitle);
                        winningNumberText = findViewById(R.id.tvNumeroSorteado);
                        winnerText = findViewById(R.id.tvSorteioGanhador);
                        winnerImage = findViewById(R.id.civGanhador);
                        winnerFrame = findViewById(R.id.flGanhador);
                        separator1 = findViewById(R.id.sep1);
                        separator2 = findViewById(R.id.sep2);
                        separator3 = findViewById(R.id.sep3);
                        separator4 = findViewById(R.id.sep4);
                        separator5 = findViewById(R.id.sep5);
                        bonusesLayout = findViewById(R.id.llBonuses);
                        terms1Text = findViewById(R.id.tvSorteioTerms1);
                        terms2Text = findViewById(R.id.tvSorteioTerms2);
                        // Method references to the anonymous task's own private methods; they keep
                        // the task instance reachable as long as the text views exist.
                        terms1Text.setOnClickListener(this::openTerms1);
                        terms2Text.setOnClickListener(this::openTerms2);
                        loadingProgress = findViewById(R.id.pbLoadingLucky);
                        // The spinner is hidden only once the reply parsed as JSON, so a failed or
                        // empty fetch leaves it as the layout sets it.
                        loadingProgress.setVisibility(View.GONE);

                        // A missing or non-object luckies entry throws from getJSONObject; the
                        // catch turns that into hasLuckies = false instead of aborting the rest of
                        // the update.
                        boolean hasLuckies = true;
                        JSONObject luckiesJO = null;
                        try {
                            luckiesJO = responseJSON.getJSONObject(StringDecoder.decode(-551342206168654L));
                        } catch (Exception e2) {
                            hasLuckies = false;
                        }

                        if (hasLuckies && luckiesJO != null) {
                            // The first number is always filled when the object exists; getString
                            // throws on a missing key, which would abort everything after it
                            // through the outer catch.
                            luckyNum1Text.setText(luckiesJO.getString(StringDecoder.decode(-551376565907022L)));
                            // Defaults to true, so a reply without the active flag is treated as
                            // active; only an explicit false hides the numbers block.
                            boolean luckyActive = true;
                            try {
                                luckyActive = luckiesJO.getBoolean(StringDecoder.decode(-551415220612686L));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (luckyActive) {
                                // The next-raffle object is required in this branch; if it is
                                // absent, getJSONObject throws and the last-raffle block below is
                                // never shown.
                                JSONObject nextSorteioJO = responseJSON.getJSONObject(StringDecoder.decode(-551445285383758L));
                                boolean nextSorteioEnabled = nextSorteioJO.getBoolean(StringDecoder.decode(-551514004860494L));
                                if (nextSorteioEnabled) {
                                    // The shown text is a decoded prefix joined with the server's
                                    // next-raffle string.
                                    String nextText = StringDecoder.decode(-551544069631566L) + nextSorteioJO.getString(StringDecoder.decode(-551621379042894L));
                                    nextSorteioText.setText(nextText);
                                    nextSorteioText.setVisibility(View.VISIBLE);
                                } else {
                                    nextSorteioText.setVisibility(View.GONE);
                                }

                                // luckyType picks the layout: 1 shows a single number, 2 shows
                                // five numbers at full opacity, 3 shows five numbers with the last
                                // four dimmed. Any other value matches no case and leaves these
                                // views as the layout defines them.
                                int luckyType = luckiesJO.getInt(StringDecoder.decode(-551681508585038L));
                                switch (luckyType) {
                                    case 1:
                                        // Type 1: premium and trial users get one text set and
                                        // non-premium users another; in both, rows 2 to 5 are
                                        // hidden, so only the first number remains.
                                        if (MasterApplication.isPremium || MasterApplication.isPremiumTrial) {
                                            yourNumbersText.setText(StringDecoder.decode(-551745933094478L));
                                            premiumDescText.setVisibility(View.VISIBLE);
                                            premiumDescText.setText(StringDecoder.decode(-551887667015246L));
                                            premiumDescText.setVisibility(View.VISIBLE);
                                            premiumDescText.setTextSize(12f);
                                            luckyNum2Layout.setVisibility(View.GONE);
                                            luckyNum3Layout.setVisibility(View.GONE);
                                            luckyNum4Layout.setVisibility(View.GONE);
                                            luckyNum5Layout.setVisibility(View.GONE);
                                        } else {
                                            yourNumbersText.setText(StringDecoder.decode(-552214084529742L));
                                            premiumDescText.setVisibility(View.VISIBLE);
                                            premiumDescText.setText(StringDecoder.decode(-552347228515918L));
                                            premiumDescText.setVisibility(View.GONE);
                                            premiumDescText.setTextSize(12f);
                                            luckyNum2Layout.setVisibility(View.GONE);
                                            luckyNum3Layout.setVisibility(View.GONE);
                                            luckyNum4Layout.setVisibility(View.GONE);
                                            luckyNum5Layout.setVisibility(View.GONE);
                                        }
                                        break;
                                    // Type 2 turns on all five separators and fills rows 2 to 5
                                    // from the reply, with the description at 10sp instead of 12sp
                                    // to fit its longer text.
                                    case 2:
                                        separator1.setVisibility(View.VISIBLE);
                                        separator2.setVisibility(View.VISIBLE);
                                        separator3.setVisibility(View.VISIBLE);
                                        separator4.setVisibility(View.VISIBLE);
                                        separator5.setVisibility(View.VISIBLE);
                                        yourNumbersText.setText(StringDecoder.decode(-552544797011534L));
                                        numberOneText.setText(StringDecoder.decode(-552686530932302L));
                                        premiumDescText.setVisibility(View.VISIBLE);
                                        premiumDescText.setTextSize(10f);

                                        // In this case the description text depends only on
                                        // isPremiumTrial; every other account, paid or free, gets
                                        // the second text.
                                        if (MasterApplication.isPremiumTrial) {
                                            premiumDescText.setText(StringDecoder.decode(-552703710801486L));
                                        } else {
                                            premiumDescText.setText(StringDecoder.decode(-552982883675726L));
                                        }

                                        // Each getString throws if its key is missing, which ends
                                        // the whole update through the outer catch, so the server
                                        // must send all four keys for type 2.
                                        luckyNum2Text.setText(luckiesJO.getString(StringDecoder.decode(-553236286746190L)));
                                        luckyNum3Text.setText(luckiesJO.getString(StringDecoder.decode(-553279236419150L)));
                                        luckyNum4Text.setText(luckiesJO.getString(StringDecoder.decode(-553322186092110L)));
                                        luckyNum5Text.setText(luckiesJO.getString(StringDecoder.decode(-553365135765070L)));
                                        luckyNum2Layout.setVisibility(View.VISIBLE);
                                        luckyNum3Layout.setVisibility(View.VISIBLE);
                                        luckyNum4Layout.setVisibility(View.VISIBLE);
                                        luckyNum5Layout.setVisibility(View.VISIBLE);
                                        break;
                                    // Type 3 also fills rows 2 to 5 but shows them faded, which
                                    // marks numbers the account does not hold while still
                                    // displaying them.
                                    case 3:
                                        separator1.setVisibility(View.VISIBLE);
                                        separator2.setVisibility(View.VISIBLE);
                                        separator3.setVisibility(View.VISIBLE);
                                        separator4.setVisibility(View.VISIBLE);
                                        separator5.setVisibility(View.VISIBLE);
                                        yourNumbersText.setText(StringDecoder.decode(-553408085438030L));
                                        numberOneText.setText(StringDecoder.decode(-553541229424206L));
                                        premiumDescText.setVisibility(View.VISIBLE);
                                        premiumDescText.setText(StringDecoder.decode(-553558409293390L));
                                        premiumDescText.setTextSize(12f);
                                        luckyNum2Text.setText(luckiesJO.getString(StringDecoder.decode(-553932071448142L)));
                                        luckyNum3Text.setText(luckiesJO.getString(StringDecoder.decode(-553975021121102L)));
                                        luckyNum4Text.setText(luckiesJO.getString(StringDecoder.decode(-554017970794062L)));
                                        luckyNum5Text.setText(luckiesJO.getString(StringDecoder.decode(-554060920467022L)));
                                        luckyNum2Layout.setVisibility(View.VISIBLE);
                                        // Alpha 0.13 renders each row at 13% opacity;
                                        // setVisibility(VISIBLE) is still needed because the rows
                                        // may have been hidden by a layout default.
                                        luckyNum2Layout.setAlpha(0.13f);
                                        luckyNum3Layout.setVisibility(View.VISIBLE);
                                        luckyNum3Layout.setAlpha(0.13f);
                                        luckyNum4Layout.setVisibility(View.VISIBLE);
                                        luckyNum4Layout.setAlpha(0.13f);
                                        luckyNum5Layout.setVisibility(View.VISIBLE);
                                        luckyNum5Layout.setAlpha(0.13f);
                                        break;
                                }
                            } else {
                                // An explicit inactive flag hides the whole numbers block and
                                // skips both the next-raffle text and the luckyType layout.
                                numbersLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // This local variable shadows the field of the same name and refers to
                            // a different view; the field, bound above, is still what the
                            // last-raffle code uses below.
                            TextView sorteioTitleText = findViewById(R.id.textView91);
                            sorteioTitleText.setVisibility(View.VISIBLE);
                            yourNumbersText.setVisibility(View.GONE);
                            luckyNum1Layout.setVisibility(View.GONE);
                        }

                        // The last-raffle object and its enabled flag are both required; if either
                        // is missing, the update stops here and bonusesLayout is not shown.
                        JSONObject lastSorteioJO = responseJSON.getJSONObject(StringDecoder.decode(-554103870139982L));
                        boolean lastSorteioEnabled = lastSorteioJO.getBoolean(StringDecoder.decode(-554168294649422L));
                        if (lastSorteioEnabled) {
                            // Built as decoded prefix + server value + decoded suffix.
                            String lastSorteioIn = StringDecoder.decode(-554198359420494L) + lastSorteioJO.getString(StringDecoder.decode(-554327208439374L)) + StringDecoder.decode(-554387337981518L);
                            lastSorteioText.setText(lastSorteioIn);
                            sorteioTitleText.setText(StringDecoder.decode(-554395927916110L) + lastSorteioJO.getString(StringDecoder.decode(-554490417196622L)));

                            // A true flag shows the winning number and winner name; false shows a
                            // decoded placeholder and hides the three winner views.
                            if (lastSorteioJO.getBoolean(StringDecoder.decode(-554529071902286L))) {
                                winningNumberText.setText(StringDecoder.decode(-554563431640654L) + lastSorteioJO.getString(StringDecoder.decode(-554640741051982L)));
                                winnerText.setVisibility(View.VISIBLE);
                                winnerText.setText(StringDecoder.decode(-554696575626830L) + lastSorteioJO.getString(StringDecoder.decode(-554743820267086L)));

                                // Starts at a decoded default so the try block can overwrite it;
                                // if the photo key is missing, getString throws and the catch
                                // skips showing the winner image and frame.
                                String photoUrl = StringDecoder.decode(-554782474972750L);
                                try {
                                    photoUrl = lastSorteioJO.getString(StringDecoder.decode(-554786769940046L));
                                    // Glide loads the photo only when the URL contains both
                                    // decoded substrings; otherwise the image view keeps its
                                    // current drawable but is still made visible.
                                    if (photoUrl.contains(StringDecoder.decode(-554821129678414L)) && photoUrl.contains(StringDecoder.decode(-554842604514894L))) {
                                        Glide.with(ProfileActivity.this).load(photoUrl)
                                                .placeholder(R.drawable.ic_person_320dp)
                                                .error(R.drawable.ic_person_320dp)
                                                .into(winnerImage);
                                    }
                                    // These run whether or not the load was started, as long as
                                    // the photo key exists.
                                    winnerImage.setVisibility(View.VISIBLE);
                                    winnerFrame.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                winningNumberText.setText(StringDecoder.decode(-554851194449486L));
                                winnerText.setVisibility(View.GONE);
                                winnerImage.setVisibility(View.GONE);
                                winnerFrame.setVisibility(View.GONE);
                            }
                            lastSorteioLayout.setVisibility(View.VISIBLE);
                            // Tapping the block opens the raffle history; the listener is set only
                            // when the block is shown.
                            lastSorteioLayout.setOnClickListener(this::openResults);
                        } else {
                            lastSorteioLayout.setVisibility(View.GONE);
                        }
                        // Shown last, so it appears only when every required lookup above
                        // succeeded.
                        bonusesLayout.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // AsyncTask's own onPostExecute does nothing visible, so calling it last changes
                // no view.
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // The boolean extra defaults to false, so a result without it changes nothing.
                if (data.getBooleanExtra(StringDecoder.decode(-680642196614734L), false)) {
                    String fName = data.getStringExtra(StringDecoder.decode(-680680851320398L));
                    DebugLog.log(StringDecoder.decode(-680702326156878L), StringDecoder.decode(-680749570797134L) + fName);
                    // A missing name extra gives null, which setText shows as empty text.
                    nameText.setText(fName);
                    // MainActivity.introText and carImageView are used here with no null check, so
                    // this path relies on MainActivity having assigned them.
                    if (data.hasExtra(StringDecoder.decode(-680788225502798L))) {
                        // When the result carries the intro extra its value is shown; otherwise a
                        // decoded default text is used.
                        String intro = data.getStringExtra(StringDecoder.decode(-680809700339278L));
                        MainActivity.introText.setText(intro);
                    } else {
                        MainActivity.introText.setText(StringDecoder.decode(-680831175175758L));
                    }
                    DebugLog.log(StringDecoder.decode(-680882714783310L), StringDecoder.decode(-680925664456270L) + MasterApplication.regionCode);
                    // MasterApplication.regionCode picks one of four brand lists; a brand is
                    // matched only within its region's list, so each region numbers carIndex
                    // independently.
                    String region = MasterApplication.regionCode;
                    // First region list, from acura to volvo, with indices 0 to 38. Each match
                    // sets the same drawable on this screen and on MainActivity, then records the
                    // index; a brand string that matches nothing leaves both images and carIndex
                    // unchanged.
                    if (region.equals(StringDecoder.decode(-680968614129230L))) {
                        // getStringExtra returns null if the extra is absent; calling equals on
                        // that null would throw, so the edit screen must always return the brand.
                        String brand = data.getStringExtra(StringDecoder.decode(-681007268834894L));
                        if (brand.equals(StringDecoder.decode(-681024448704078L))) {
                            carImage.setImageResource(R.drawable.acura);
                            MainActivity.carImageView.setImageResource(R.drawable.acura);
                            carIndex = 0;
                        } else if (brand.equals(StringDecoder.decode(-681050218507854L))) {
                            carImage.setImageResource(R.drawable.alfaromeo);
                            MainActivity.carImageView.setImageResource(R.drawable.alfaromeo);
                            carIndex = 1;
                        } else if (brand.equals(StringDecoder.decode(-681097463148110L))) {
                            carImage.setImageResource(R.drawable.audi);
                            MainActivity.carImageView.setImageResource(R.drawable.audi);
                            carIndex = 2;
                        } else if (brand.equals(StringDecoder.decode(-681118937984590L))) {
                            carImage.setImageResource(R.drawable.bentley);
                            MainActivity.carImageView.setImageResource(R.drawable.bentley);
                            carIndex = 3;
                        } else if (brand.equals(StringDecoder.decode(-681153297722958L))) {
                            carImage.setImageResource(R.drawable.bmw);
                            MainActivity.carImageView.setImageResource(R.drawable.bmw);
                            carIndex = 4;
                        } else if (brand.equals(StringDecoder.decode(-681170477592142L))) {
                            carImage.setImageResource(R.drawable.buick);
                            MainActivity.carImageView.setImageResource(R.drawable.buick);
                            carIndex = 5;
                        } else if (brand.equals(StringDecoder.decode(-681196247395918L))) {
                            carImage.setImageResource(R.drawable.byd);
                            MainActivity.carImageView.setImageResource(R.drawable.byd);
                            carIndex = 6;
                        } else if (brand.equals(StringDecoder.decode(-681213427265102L))) {
                            carImage.setImageResource(R.drawable.cadillac);
                            MainActivity.carImageView.setImageResource(R.drawable.cadillac);
                            carIndex = 7;
                        } else if (brand.equals(StringDecoder.decode(-681252081970766L))) {
                            carImage.setImageResource(R.drawable.chevrolet);
                            MainActivity.carImageView.setImageResource(R.drawable.chevrolet);
                            carIndex = 8;
                        } else if (brand.equals(StringDecoder.decode(-681295031643726L))) {
                            carImage.setImageResource(R.drawable.chrysler);
                            MainActivity.carImageView.setImageResource(R.drawable.chrysler);
                            carIndex = 9;
                        } else if (brand.equals(StringDecoder.decode(-681333686349390L))) {
                            carImage.setImageResource(R.drawable.dodge);
                            MainActivity.carImageView.setImageResource(R.drawable.dodge);
                            carIndex = 10;
                        } else if (brand.equals(StringDecoder.decode(-681359456153166L))) {
                            carImage.setImageResource(R.drawable.ford);
                            MainActivity.carImageView.setImageResource(R.drawable.ford);
                            carIndex = 11;
                        } else if (brand.equals(StringDecoder.decode(-681380930989646L))) {
                            carImage.setImageResource(R.drawable.genesis);
                            MainActivity.carImageView.setImageResource(R.drawable.genesis);
                            carIndex = 12;
                        } else if (brand.equals(StringDecoder.decode(-681415290728014L))) {
                            carImage.setImageResource(R.drawable.gmc);
                            MainActivity.carImageView.setImageResource(R.drawable.gmc);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-681432470597198L))) {
                            carImage.setImageResource(R.drawable.honda);
                            MainActivity.carImageView.setImageResource(R.drawable.honda);
                            carIndex = 14;
                        } else if (brand.equals(StringDecoder.decode(-681458240400974L))) {
                            carImage.setImageResource(R.drawable.hyundai);
                            MainActivity.carImageView.setImageResource(R.drawable.hyundai);
                            carIndex = 15;
                        } else if (brand.equals(StringDecoder.decode(-681492600139342L))) {
                            carImage.setImageResource(R.drawable.infiniti);
                            MainActivity.carImageView.setImageResource(R.drawable.infiniti);
                            carIndex = 16;
                        } else if (brand.equals(StringDecoder.decode(-681531254845006L))) {
                            carImage.setImageResource(R.drawable.jaguar);
                            MainActivity.carImageView.setImageResource(R.drawable.jaguar);
                            carIndex = 17;
                        } else if (brand.equals(StringDecoder.decode(-681561319616078L))) {
                            carImage.setImageResource(R.drawable.jeep);
                            MainActivity.carImageView.setImageResource(R.drawable.jeep);
                            carIndex = 18;
                        } else if (brand.equals(StringDecoder.decode(-681582794452558L))) {
                            carImage.setImageResource(R.drawable.kia);
                            MainActivity.carImageView.setImageResource(R.drawable.kia);
                            carIndex = 19;
                        } else if (brand.equals(StringDecoder.decode(-681599974321742L))) {
                            carImage.setImageResource(R.drawable.lamborghini);
                            MainActivity.carImageView.setImageResource(R.drawable.lamborghini);
                            carIndex = 20;
                        } else if (brand.equals(StringDecoder.decode(-681651513929294L))) {
                            carImage.setImageResource(R.drawable.landrover);
                            MainActivity.carImageView.setImageResource(R.drawable.landrover);
                            carIndex = 21;
                        } else if (brand.equals(StringDecoder.decode(-681698758569550L))) {
                            carImage.setImageResource(R.drawable.lexus);
                            MainActivity.carImageView.setImageResource(R.drawable.lexus);
                            carIndex = 22;
                        } else if (brand.equals(StringDecoder.decode(-681724528373326L))) {
                            carImage.setImageResource(R.drawable.lifan);
                            MainActivity.carImageView.setImageResource(R.drawable.lifan);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-681750298177102L))) {
                            carImage.setImageResource(R.drawable.lincoln);
                            MainActivity.carImageView.setImageResource(R.drawable.lincoln);
                            carIndex = 23;
                        } else if (brand.equals(StringDecoder.decode(-681784657915470L))) {
                            carImage.setImageResource(R.drawable.maserati);
                            MainActivity.carImageView.setImageResource(R.drawable.maserati);
                            carIndex = 24;
                        } else if (brand.equals(StringDecoder.decode(-681823312621134L))) {
                            carImage.setImageResource(R.drawable.mazda);
                            MainActivity.carImageView.setImageResource(R.drawable.mazda);
                            carIndex = 25;
                        } else if (brand.equals(StringDecoder.decode(-681849082424910L))) {
                            carImage.setImageResource(R.drawable.mercedesbenz);
                            MainActivity.carImageView.setImageResource(R.drawable.mercedesbenz);
                            carIndex = 26;
                        } else if (brand.equals(StringDecoder.decode(-681909211967054L))) {
                            carImage.setImageResource(R.drawable.mini);
                            MainActivity.carImageView.setImageResource(R.drawable.mini);
                            carIndex = 27;
                        } else if (brand.equals(StringDecoder.decode(-681930686803534L))) {
                            carImage.setImageResource(R.drawable.mitsubishi);
                            MainActivity.carImageView.setImageResource(R.drawable.mitsubishi);
                            carIndex = 28;
                        } else if (brand.equals(StringDecoder.decode(-681977931443790L))) {
                            carImage.setImageResource(R.drawable.nissan);
                            MainActivity.carImageView.setImageResource(R.drawable.nissan);
                            carIndex = 29;
                        } else if (brand.equals(StringDecoder.decode(-682007996214862L))) {
                            carImage.setImageResource(R.drawable.pontiac);
                            MainActivity.carImageView.setImageResource(R.drawable.pontiac);
                            carIndex = 30;
                        } else if (brand.equals(StringDecoder.decode(-682042355953230L))) {
                            carImage.setImageResource(R.drawable.porsche);
                            MainActivity.carImageView.setImageResource(R.drawable.porsche);
                            carIndex = 31;
                        } else if (brand.equals(StringDecoder.decode(-682076715691598L))) {
                            carImage.setImageResource(R.drawable.ram);
                            MainActivity.carImageView.setImageResource(R.drawable.ram);
                            carIndex = 32;
                        } else if (brand.equals(StringDecoder.decode(-682093895560782L))) {
                            carImage.setImageResource(R.drawable.rollsroyce);
                            MainActivity.carImageView.setImageResource(R.drawable.rollsroyce);
                            carIndex = 33;
                        } else if (brand.equals(StringDecoder.decode(-682145435168334L))) {
                            carImage.setImageResource(R.drawable.subaru);
                            MainActivity.carImageView.setImageResource(R.drawable.subaru);
                            carIndex = 34;
                        } else if (brand.equals(StringDecoder.decode(-682175499939406L))) {
                            carImage.setImageResource(R.drawable.tesla);
                            MainActivity.carImageView.setImageResource(R.drawable.tesla);
                            carIndex = 35;
                        } else if (brand.equals(StringDecoder.decode(-682201269743182L))) {
                            carImage.setImageResource(R.drawable.toyota);
                            MainActivity.carImageView.setImageResource(R.drawable.toyota);
                            carIndex = 36;
                        } else if (brand.equals(StringDecoder.decode(-682231334514254L))) {
                            carImage.setImageResource(R.drawable.volkswagen);
                            MainActivity.carImageView.setImageResource(R.drawable.volkswagen);
                            carIndex = 37;
                        } else if (brand.equals(StringDecoder.decode(-682278579154510L))) {
                            carImage.setImageResource(R.drawable.volvo);
                            MainActivity.carImageView.setImageResource(R.drawable.volvo);
                            carIndex = 38;
                        }
                    } else if (region.equals(StringDecoder.decode(-680981499031118L))) {
                        String brand = data.getStringExtra(StringDecoder.decode(-682304348958286L));
                        if (brand.equals(StringDecoder.decode(-682321528827470L))) {
                            carImage.setImageResource(R.drawable.abarth);
                            MainActivity.carImageView.setImageResource(R.drawable.abarth);
                            carIndex = 0;
                        } else if (brand.equals(StringDecoder.decode(-682351593598542L))) {
                            carImage.setImageResource(R.drawable.alfaromeo);
                            MainActivity.carImageView.setImageResource(R.drawable.alfaromeo);
                            carIndex = 1;
                        } else if (brand.equals(StringDecoder.decode(-682398838238798L))) {
                            carImage.setImageResource(R.drawable.astonmartin);
                            MainActivity.carImageView.setImageResource(R.drawable.astonmartin);
                            carIndex = 2;
                        } else if (brand.equals(StringDecoder.decode(-682454672813646L))) {
                            carImage.setImageResource(R.drawable.audi);
                            MainActivity.carImageView.setImageResource(R.drawable.audi);
                            carIndex = 3;
                        } else if (brand.equals(StringDecoder.decode(-682476147650126L))) {
                            carImage.setImageResource(R.drawable.bentley);
                            MainActivity.carImageView.setImageResource(R.drawable.bentley);
                            carIndex = 4;
                        } else if (brand.equals(StringDecoder.decode(-682510507388494L))) {
                            carImage.setImageResource(R.drawable.bmw);
                            MainActivity.carImageView.setImageResource(R.drawable.bmw);
                            carIndex = 5;
                        } else if (brand.equals(StringDecoder.decode(-682527687257678L))) {
                            carImage.setImageResource(R.drawable.citroen);
                            MainActivity.carImageView.setImageResource(R.drawable.citroen);
                            carIndex = 6;
                        } else if (brand.equals(StringDecoder.decode(-682562046996046L))) {
                            carImage.setImageResource(R.drawable.dacia);
                            MainActivity.carImageView.setImageResource(R.drawable.dacia);
                            carIndex = 7;
                        } else if (brand.equals(StringDecoder.decode(-682587816799822L))) {
                            carImage.setImageResource(R.drawable.ds);
                            MainActivity.carImageView.setImageResource(R.drawable.ds);
                            carIndex = 8;
                        } else if (brand.equals(StringDecoder.decode(-682600701701710L))) {
                            carImage.setImageResource(R.drawable.fiat);
                            MainActivity.carImageView.setImageResource(R.drawable.fiat);
                            carIndex = 9;
                        } else if (brand.equals(StringDecoder.decode(-682622176538190L))) {
                            carImage.setImageResource(R.drawable.ford);
                            MainActivity.carImageView.setImageResource(R.drawable.ford);
                            carIndex = 10;
                        } else if (brand.equals(StringDecoder.decode(-682643651374670L))) {
                            carImage.setImageResource(R.drawable.honda);
                            MainActivity.carImageView.setImageResource(R.drawable.honda);
                            carIndex = 11;
                        } else if (brand.equals(StringDecoder.decode(-682669421178446L))) {
                            carImage.setImageResource(R.drawable.hyundai);
                            MainActivity.carImageView.setImageResource(R.drawable.hyundai);
                            carIndex = 12;
                        } else if (brand.equals(StringDecoder.decode(-682703780916814L))) {
                            carImage.setImageResource(R.drawable.jaguar);
                            MainActivity.carImageView.setImageResource(R.drawable.jaguar);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-682733845687886L))) {
                            carImage.setImageResource(R.drawable.jeep);
                            MainActivity.carImageView.setImageResource(R.drawable.jeep);
                            carIndex = 14;
                        } else if (brand.equals(StringDecoder.decode(-682755320524366L))) {
                            carImage.setImageResource(R.drawable.kia);
                            MainActivity.carImageView.setImageResource(R.drawable.kia);
                            carIndex = 15;
                        } else if (brand.equals(StringDecoder.decode(-682772500393550L))) {
                            carImage.setImageResource(R.drawable.landrover);
                            MainActivity.carImageView.setImageResource(R.drawable.landrover);
                            carIndex = 16;
                        } else if (brand.equals(StringDecoder.decode(-682819745033806L))) {
                            carImage.setImageResource(R.drawable.lexus);
                            MainActivity.carImageView.setImageResource(R.drawable.lexus);
                            carIndex = 17;
                        } else if (brand.equals(StringDecoder.decode(-682845514837582L))) {
                            carImage.setImageResource(R.drawable.lifan);
                            MainActivity.carImageView.setImageResource(R.drawable.lifan);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-682871284641358L))) {
                            carImage.setImageResource(R.drawable.lotus);
                            MainActivity.carImageView.setImageResource(R.drawable.lotus);
                            carIndex = 18;
                        } else if (brand.equals(StringDecoder.decode(-682897054445134L))) {
                            carImage.setImageResource(R.drawable.mazda);
                            MainActivity.carImageView.setImageResource(R.drawable.mazda);
                            carIndex = 19;
                        } else if (brand.equals(StringDecoder.decode(-682922824248910L))) {
                            carImage.setImageResource(R.drawable.mercedesbenz);
                            MainActivity.carImageView.setImageResource(R.drawable.mercedesbenz);
                            carIndex = 20;
                        } else if (brand.equals(StringDecoder.decode(-682982953791054L))) {
                            carImage.setImageResource(R.drawable.mitsubishi);
                            MainActivity.carImageView.setImageResource(R.drawable.mitsubishi);
                            carIndex = 21;
                        } else if (brand.equals(StringDecoder.decode(-683030198431310L))) {
                            carImage.setImageResource(R.drawable.mini);
                            MainActivity.carImageView.setImageResource(R.drawable.mini);
                            carIndex = 22;
                        } else if (brand.equals(StringDecoder.decode(-683051673267790L))) {
                            carImage.setImageResource(R.drawable.nissan);
                            MainActivity.carImageView.setImageResource(R.drawable.nissan);
                            carIndex = 23;
                        } else if (brand.equals(StringDecoder.decode(-683081738038862L))) {
                            carImage.setImageResource(R.drawable.opel);
                            MainActivity.carImageView.setImageResource(R.drawable.opel);
                            carIndex = 24;
                        } else if (brand.equals(StringDecoder.decode(-683103212875342L))) {
                            carImage.setImageResource(R.drawable.peugeot);
                            MainActivity.carImageView.setImageResource(R.drawable.peugeot);
                            carIndex = 25;
                        } else if (brand.equals(StringDecoder.decode(-683137572613710L))) {
                            carImage.setImageResource(R.drawable.renault);
                            MainActivity.carImageView.setImageResource(R.drawable.renault);
                            carIndex = 26;
                        } else if (brand.equals(StringDecoder.decode(-683171932352078L))) {
                            carImage.setImageResource(R.drawable.seat);
                            MainActivity.carImageView.setImageResource(R.drawable.seat);
                            carIndex = 27;
                        } else if (brand.equals(StringDecoder.decode(-683193407188558L))) {
                            carImage.setImageResource(R.drawable.skoda);
                            MainActivity.carImageView.setImageResource(R.drawable.skoda);
                            carIndex = 28;
                        } else if (brand.equals(StringDecoder.decode(-683219176992334L))) {
                            carImage.setImageResource(R.drawable.smart);
                            MainActivity.carImageView.setImageResource(R.drawable.smart);
                            carIndex = 29;
                        } else if (brand.equals(StringDecoder.decode(-683244946796110L))) {
                            carImage.setImageResource(R.drawable.suzuki);
                            MainActivity.carImageView.setImageResource(R.drawable.suzuki);
                            carIndex = 30;
                        } else if (brand.equals(StringDecoder.decode(-683275011567182L))) {
                            carImage.setImageResource(R.drawable.tesla);
                            MainActivity.carImageView.setImageResource(R.drawable.tesla);
                            carIndex = 31;
                        } else if (brand.equals(StringDecoder.decode(-683300781370958L))) {
                            carImage.setImageResource(R.drawable.toyota);
                            MainActivity.carImageView.setImageResource(R.drawable.toyota);
                            carIndex = 32;
                        } else if (brand.equals(StringDecoder.decode(-683330846142030L))) {
                            carImage.setImageResource(R.drawable.volkswagen);
                            MainActivity.carImageView.setImageResource(R.drawable.volkswagen);
                            carIndex = 33;
                        } else if (brand.equals(StringDecoder.decode(-683378090782286L))) {
                            carImage.setImageResource(R.drawable.volvo);
                            MainActivity.carImageView.setImageResource(R.drawable.volvo);
                            carIndex = 34;
                        }
                    } else if (region.equals(StringDecoder.decode(-680994383933006L))) {
                        String brand = data.getStringExtra(StringDecoder.decode(-683403860586062L));
                        if (brand.equals(StringDecoder.decode(-683421040455246L))) {
                            carImage.setImageResource(R.drawable.audi);
                            MainActivity.carImageView.setImageResource(R.drawable.audi);
                            carIndex = 0;
                        } else if (brand.equals(StringDecoder.decode(-683442515291726L))) {
                            carImage.setImageResource(R.drawable.bmw);
                            MainActivity.carImageView.setImageResource(R.drawable.bmw);
                            carIndex = 1;
                        } else if (brand.equals(StringDecoder.decode(-683459695160910L))) {
                            carImage.setImageResource(R.drawable.chery);
                            MainActivity.carImageView.setImageResource(R.drawable.chery);
                            carIndex = 2;
                        } else if (brand.equals(StringDecoder.decode(-683485464964686L))) {
                            carImage.setImageResource(R.drawable.chevrolet);
                            MainActivity.carImageView.setImageResource(R.drawable.chevrolet);
                            carIndex = 3;
                        } else if (brand.equals(StringDecoder.decode(-683528414637646L))) {
                            carImage.setImageResource(R.drawable.chrysler);
                            MainActivity.carImageView.setImageResource(R.drawable.chrysler);
                            carIndex = 4;
                        } else if (brand.equals(StringDecoder.decode(-683567069343310L))) {
                            carImage.setImageResource(R.drawable.citroen);
                            MainActivity.carImageView.setImageResource(R.drawable.citroen);
                            carIndex = 5;
                        } else if (brand.equals(StringDecoder.decode(-683601429081678L))) {
                            carImage.setImageResource(R.drawable.fiat);
                            MainActivity.carImageView.setImageResource(R.drawable.fiat);
                            carIndex = 6;
                        } else if (brand.equals(StringDecoder.decode(-683622903918158L))) {
                            carImage.setImageResource(R.drawable.ford);
                            MainActivity.carImageView.setImageResource(R.drawable.ford);
                            carIndex = 7;
                        } else if (brand.equals(StringDecoder.decode(-683644378754638L))) {
                            carImage.setImageResource(R.drawable.honda);
                            MainActivity.carImageView.setImageResource(R.drawable.honda);
                            carIndex = 8;
                        } else if (brand.equals(StringDecoder.decode(-683670148558414L))) {
                            carImage.setImageResource(R.drawable.hyundai);
                            MainActivity.carImageView.setImageResource(R.drawable.hyundai);
                            carIndex = 9;
                        } else if (brand.equals(StringDecoder.decode(-683704508296782L))) {
                            carImage.setImageResource(R.drawable.jacmotors);
                            MainActivity.carImageView.setImageResource(R.drawable.jacmotors);
                            carIndex = 10;
                        } else if (brand.equals(StringDecoder.decode(-683751752937038L))) {
                            carImage.setImageResource(R.drawable.jeep);
                            MainActivity.carImageView.setImageResource(R.drawable.jeep);
                            carIndex = 11;
                        } else if (brand.equals(StringDecoder.decode(-683773227773518L))) {
                            carImage.setImageResource(R.drawable.kia);
                            MainActivity.carImageView.setImageResource(R.drawable.kia);
                            carIndex = 12;
                        } else if (brand.equals(StringDecoder.decode(-683790407642702L))) {
                            carImage.setImageResource(R.drawable.lexus);
                            MainActivity.carImageView.setImageResource(R.drawable.lexus);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-683816177446478L))) {
                            carImage.setImageResource(R.drawable.lifan);
                            MainActivity.carImageView.setImageResource(R.drawable.lifan);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-683841947250254L))) {
                            carImage.setImageResource(R.drawable.mazda);
                            MainActivity.carImageView.setImageResource(R.drawable.mazda);
                            carIndex = 14;
                        } else if (brand.equals(StringDecoder.decode(-683867717054030L))) {
                            carImage.setImageResource(R.drawable.mercedesbenz);
                            MainActivity.carImageView.setImageResource(R.drawable.mercedesbenz);
                            carIndex = 15;
                        } else if (brand.equals(StringDecoder.decode(-683927846596174L))) {
                            carImage.setImageResource(R.drawable.mitsubishi);
                            MainActivity.carImageView.setImageResource(R.drawable.mitsubishi);
                            carIndex = 16;
                        } else if (brand.equals(StringDecoder.decode(-683975091236430L))) {
                            carImage.setImageResource(R.drawable.nissan);
                            MainActivity.carImageView.setImageResource(R.drawable.nissan);
                            carIndex = 17;
                        } else if (brand.equals(StringDecoder.decode(-684005156007502L))) {
                            carImage.setImageResource(R.drawable.peugeot);
                            MainActivity.carImageView.setImageResource(R.drawable.peugeot);
                            carIndex = 18;
                        } else if (brand.equals(StringDecoder.decode(-684039515745870L))) {
                            carImage.setImageResource(R.drawable.renault);
                            MainActivity.carImageView.setImageResource(R.drawable.renault);
                            carIndex = 19;
                        } else if (brand.equals(StringDecoder.decode(-684073875484238L))) {
                            carImage.setImageResource(R.drawable.subaru);
                            MainActivity.carImageView.setImageResource(R.drawable.subaru);
                            carIndex = 20;
                        } else if (brand.equals(StringDecoder.decode(-684103940255310L))) {
                            carImage.setImageResource(R.drawable.suzuki);
                            MainActivity.carImageView.setImageResource(R.drawable.suzuki);
                            carIndex = 21;
                        } else if (brand.equals(StringDecoder.decode(-684134005026382L))) {
                            carImage.setImageResource(R.drawable.toyota);
                            MainActivity.carImageView.setImageResource(R.drawable.toyota);
                            carIndex = 22;
                        } else if (brand.equals(StringDecoder.decode(-684164069797454L))) {
                            carImage.setImageResource(R.drawable.volkswagen);
                            MainActivity.carImageView.setImageResource(R.drawable.volkswagen);
                            carIndex = 23;
                        } else if (brand.equals(StringDecoder.decode(-684211314437710L))) {
                            carImage.setImageResource(R.drawable.volvo);
                            MainActivity.carImageView.setImageResource(R.drawable.volvo);
                            carIndex = 24;
                        }
                    } else {
                        String brand = data.getStringExtra(StringDecoder.decode(-684237084241486L));
                        if (brand.equals(StringDecoder.decode(-684254264110670L))) {
                            carImage.setImageResource(R.drawable.audi);
                            MainActivity.carImageView.setImageResource(R.drawable.audi);
                            carIndex = 0;
                        } else if (brand.equals(StringDecoder.decode(-684275738947150L))) {
                            carImage.setImageResource(R.drawable.bmw);
                            MainActivity.carImageView.setImageResource(R.drawable.bmw);
                            carIndex = 1;
                        } else if (brand.equals(StringDecoder.decode(-684292918816334L))) {
                            carImage.setImageResource(R.drawable.chery);
                            MainActivity.carImageView.setImageResource(R.drawable.chery);
                            carIndex = 2;
                        } else if (brand.equals(StringDecoder.decode(-684318688620110L))) {
                            carImage.setImageResource(R.drawable.chevrolet);
                            MainActivity.carImageView.setImageResource(R.drawable.chevrolet);
                            carIndex = 3;
                        } else if (brand.equals(StringDecoder.decode(-684361638293070L))) {
                            carImage.setImageResource(R.drawable.chrysler);
                            MainActivity.carImageView.setImageResource(R.drawable.chrysler);
                            carIndex = 4;
                        } else if (brand.equals(StringDecoder.decode(-684400292998734L))) {
                            carImage.setImageResource(R.drawable.citroen);
                            MainActivity.carImageView.setImageResource(R.drawable.citroen);
                            carIndex = 5;
                        } else if (brand.equals(StringDecoder.decode(-684434652737102L))) {
                            carImage.setImageResource(R.drawable.fiat);
                            MainActivity.carImageView.setImageResource(R.drawable.fiat);
                            carIndex = 6;
                        } else if (brand.equals(StringDecoder.decode(-684456127573582L))) {
                            carImage.setImageResource(R.drawable.ford);
                            MainActivity.carImageView.setImageResource(R.drawable.ford);
                            carIndex = 7;
                        } else if (brand.equals(StringDecoder.decode(-684477602410062L))) {
                            carImage.setImageResource(R.drawable.honda);
                            MainActivity.carImageView.setImageResource(R.drawable.honda);
                            carIndex = 8;
                        } else if (brand.equals(StringDecoder.decode(-684503372213838L))) {
                            carImage.setImageResource(R.drawable.hyundai);
                            MainActivity.carImageView.setImageResource(R.drawable.hyundai);
                            carIndex = 9;
                        } else if (brand.equals(StringDecoder.decode(-684537731952206L))) {
                            carImage.setImageResource(R.drawable.jacmotors);
                            MainActivity.carImageView.setImageResource(R.drawable.jacmotors);
                            carIndex = 10;
                        } else if (brand.equals(StringDecoder.decode(-684584976592462L))) {
                            carImage.setImageResource(R.drawable.jeep);
                            MainActivity.carImageView.setImageResource(R.drawable.jeep);
                            carIndex = 11;
                        } else if (brand.equals(StringDecoder.decode(-684606451428942L))) {
                            carImage.setImageResource(R.drawable.kia);
                            MainActivity.carImageView.setImageResource(R.drawable.kia);
                            carIndex = 12;
                        } else if (brand.equals(StringDecoder.decode(-684623631298126L))) {
                            carImage.setImageResource(R.drawable.lexus);
                            MainActivity.carImageView.setImageResource(R.drawable.lexus);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-684649401101902L))) {
                            carImage.setImageResource(R.drawable.lifan);
                            MainActivity.carImageView.setImageResource(R.drawable.lifan);
                            carIndex = 13;
                        } else if (brand.equals(StringDecoder.decode(-684675170905678L))) {
                            carImage.setImageResource(R.drawable.mazda);
                            MainActivity.carImageView.setImageResource(R.drawable.mazda);
                            carIndex = 14;
                        } else if (brand.equals(StringDecoder.decode(-684700940709454L))) {
                            carImage.setImageResource(R.drawable.mercedesbenz);
                            MainActivity.carImageView.setImageResource(R.drawable.mercedesbenz);
                            carIndex = 15;
                        } else if (brand.equals(StringDecoder.decode(-684761070251598L))) {
                            carImage.setImageResource(R.drawable.mitsubishi);
                            MainActivity.carImageView.setImageResource(R.drawable.mitsubishi);
                            carIndex = 16;
                        } else if (brand.equals(StringDecoder.decode(-684808314891854L))) {
                            carImage.setImageResource(R.drawable.nissan);
                            MainActivity.carImageView.setImageResource(R.drawable.nissan);
                            carIndex = 17;
                        } else if (brand.equals(StringDecoder.decode(-684838379662926L))) {
                            carImage.setImageResource(R.drawable.peugeot);
                            MainActivity.carImageView.setImageResource(R.drawable.peugeot);
                            carIndex = 18;
                        } else if (brand.equals(StringDecoder.decode(-684872739401294L))) {
                            carImage.setImageResource(R.drawable.renault);
                            MainActivity.carImageView.setImageResource(R.drawable.renault);
                            carIndex = 19;
                        } else if (brand.equals(StringDecoder.decode(-684907099139662L))) {
                            carImage.setImageResource(R.drawable.subaru);
                            MainActivity.carImageView.setImageResource(R.drawable.subaru);
                            carIndex = 20;
                        } else if (brand.equals(StringDecoder.decode(-684937163910734L))) {
                            carImage.setImageResource(R.drawable.suzuki);
                            MainActivity.carImageView.setImageResource(R.drawable.suzuki);
                            carIndex = 21;
                        } else if (brand.equals(StringDecoder.decode(-684967228681806L))) {
                            carImage.setImageResource(R.drawable.toyota);
                            MainActivity.carImageView.setImageResource(R.drawable.toyota);
                            carIndex = 22;
                        } else if (brand.equals(StringDecoder.decode(-684997293452878L))) {
                            carImage.setImageResource(R.drawable.volkswagen);
                            MainActivity.carImageView.setImageResource(R.drawable.volkswagen);
                            carIndex = 23;
                        } else if (brand.equals(StringDecoder.decode(-685044538093134L))) {
                            carImage.setImageResource(R.drawable.volvo);
                            MainActivity.carImageView.setImageResource(R.drawable.volvo);
                            carIndex = 24;
                        }
                    }
                    // The image URL extra goes to loadCarImage, which targets profilePic; the
                    // catch only logs, so a failure here does not stop the header broadcast below.
                    try {
                        String imageUrl = data.getStringExtra(StringDecoder.decode(-685070307896910L));
                        loadCarImage(imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.log(StringDecoder.decode(-685096077700686L), StringDecoder.decode(-685160502210126L));
                    // Tells in-app receivers that the profile header changed, passing a boolean
                    // and one string copied straight from the result; the action set by setAction
                    // replaces the one given to the constructor.
                    Intent updateHeader = new Intent(StringDecoder.decode(-685203451883086L));
                    updateHeader.setAction(StringDecoder.decode(-685388135476814L));
                    updateHeader.putExtra(StringDecoder.decode(-685572819070542L), true);
                    updateHeader.putExtra(StringDecoder.decode(-685624358678094L), data.getStringExtra(StringDecoder.decode(-685650128481870L)));
                    updateHeader.setPackage(getPackageName());
                    sendBroadcast(updateHeader);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The raffle frame is bound here, unlike the other raffle views, because onPostResume
        // toggles it before any reply arrives.
        sorteioFrame = findViewById(R.id.flSorteio);

        // isPremiumTrial and isPremiumGranted are not checked here, so trial and granted users
        // also get the prompt flag; onPostResume then treats them as upgraded on their first
        // resume.
        if (!MasterApplication.isPremium && !MasterApplication.isPremiumLifetime) {
            DebugLog.log(StringDecoder.decode(-680564887203406L), StringDecoder.decode(-680633606680142L));
            showBackupPrompt = true;
        }

        profilePic = findViewById(R.id.ivPhotoProfilePic);
        backArrow = findViewById(R.id.arrowBack);
        confBackupLayout = findViewById(R.id.llConfBackup);
        editProfileLayout = findViewById(R.id.llEditProfile);
        logoutText = findViewById(R.id.tvLogout);
        nameText = findViewById(R.id.tvNameProfile);
        premiumBadgeLayout = findViewById(R.id.llPremiumBadge);
        carImage = findViewById(R.id.ivCarProfile);
        backupLockIcon = findViewById(R.id.backup_lock);

        // Method references bind each click to a private handler that takes the clicked View.
        editProfileLayout.setOnClickListener(this::openEditProfile);
        confBackupLayout.setOnClickListener(this::openBackup);
        logoutText.setOnClickListener(this::showLogoutDialog);
        backArrow.setOnClickListener(this::closeScreen);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        DebugLog.log(StringDecoder.decode(-685675898285646L), StringDecoder.decode(-685736027827790L) + showBackupPrompt + StringDecoder.decode(-685826222141006L) + MasterApplication.isPremium + StringDecoder.decode(-685946481225294L) + MasterApplication.isPremiumLifetime + StringDecoder.decode(-686083920178766L) + profileLoaded);
        // Example: on the first resume profileLoaded is false, so it loads. On a later resume it
        // loads again only if showBackupPrompt was set in onCreate and any premium flag is now
        // true, for example isPremiumTrial. With showBackupPrompt true and premium unchanged, the
        // else branch only logs.
        if (!profileLoaded || (showBackupPrompt && (MasterApplication.isPremium || MasterApplication.isPremiumLifetime || MasterApplication.isPremiumTrial || MasterApplication.isPremiumGranted))) {
            DebugLog.log(StringDecoder.decode(-686156934622798L), StringDecoder.decode(-686217064164942L));
            // Set before loading, so any exception further down still counts as loaded.
            profileLoaded = true;

            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-686225654099534L), MODE_PRIVATE);
            }
            // This stored value must be non-null and differ from its comparison constant for the
            // profile upload further down to run.
            String adz = AppHelper.getInstance().getStoredValue();
            // -1 means no profile number stored; the upload further down requires a value above 0.
            int numProfile = MasterApplication.prefs.getInt(StringDecoder.decode(-686320143380046L), -1);
            String photoProfile = MasterApplication.prefs.getString(StringDecoder.decode(-686453287366222L), StringDecoder.decode(-686603611221582L));
            String nameProfile = MasterApplication.prefs.getString(StringDecoder.decode(-686607906188878L), StringDecoder.decode(-686771114946126L));
            // typeAcc folds the four premium flags into 1 (any true) or 0 (all false); it drives
            // both the premium badge and the backup lock icon.
            int typeAcc = MasterApplication.isPremium || MasterApplication.isPremiumLifetime || MasterApplication.isPremiumTrial || MasterApplication.isPremiumGranted ? 1 : 0;
            String carBrand = MasterApplication.prefs.getString(StringDecoder.decode(-686775409913422L), StringDecoder.decode(-686934323703374L));

            DebugLog.log(StringDecoder.decode(-686938618670670L), StringDecoder.decode(-686998748212814L));
            DebugLog.log(StringDecoder.decode(-687063172722254L), StringDecoder.decode(-687110417362510L) + nameProfile);
            nameText.setText(nameProfile);

            // The badge and the lock icon are opposites: a premium account shows the badge and
            // hides the lock.
            premiumBadgeLayout.setVisibility(typeAcc != 0 ? View.VISIBLE : View.GONE);
            if (typeAcc != 0) {
                backupLockIcon.setVisibility(View.GONE);
            } else {
                backupLockIcon.setVisibility(View.VISIBLE);
            }

            // Same brand-to-drawable matching as onActivityResult, but only carImage is updated
            // here; MainActivity's car image is left as it is.
            String region = MasterApplication.regionCode;
            // This region's list runs from abarth to volvo with indices 0 to 34, the same order as
            // the second list in onActivityResult.
            if (region.equals(StringDecoder.decode(-687140482133582L))) {
                if (carBrand.equals(StringDecoder.decode(-687179136839246L))) {
                    carImage.setImageResource(R.drawable.abarth);
                    carIndex = 0;
                } else if (carBrand.equals(StringDecoder.decode(-687209201610318L))) {
                    carImage.setImageResource(R.drawable.alfaromeo);
                    carIndex = 1;
                } else if (carBrand.equals(StringDecoder.decode(-687256446250574L))) {
                    carImage.setImageResource(R.drawable.astonmartin);
                    carIndex = 2;
                } else if (carBrand.equals(StringDecoder.decode(-687312280825422L))) {
                    carImage.setImageResource(R.drawable.audi);
                    carIndex = 3;
                } else if (carBrand.equals(StringDecoder.decode(-687333755661902L))) {
                    carImage.setImageResource(R.drawable.bentley);
                    carIndex = 4;
                } else if (carBrand.equals(StringDecoder.decode(-687368115400270L))) {
                    carImage.setImageResource(R.drawable.bmw);
                    carIndex = 5;
                } else if (carBrand.equals(StringDecoder.decode(-687385295269454L))) {
                    carImage.setImageResource(R.drawable.citroen);
                    carIndex = 6;
                } else if (carBrand.equals(StringDecoder.decode(-687419655007822L))) {
                    carImage.setImageResource(R.drawable.dacia);
                    carIndex = 7;
                } else if (carBrand.equals(StringDecoder.decode(-687445424811598L))) {
                    carImage.setImageResource(R.drawable.ds);
                    carIndex = 8;
                } else if (carBrand.equals(StringDecoder.decode(-687458309713486L))) {
                    carImage.setImageResource(R.drawable.fiat);
                    carIndex = 9;
                } else if (carBrand.equals(StringDecoder.decode(-687479784549966L))) {
                    carImage.setImageResource(R.drawable.ford);
                    carIndex = 10;
                } else if (carBrand.equals(StringDecoder.decode(-687501259386446L))) {
                    carImage.setImageResource(R.drawable.honda);
                    carIndex = 11;
                } else if (carBrand.equals(StringDecoder.decode(-687527029190222L))) {
                    carImage.setImageResource(R.drawable.hyundai);
                    carIndex = 12;
                } else if (carBrand.equals(StringDecoder.decode(-687561388928590L))) {
                    carImage.setImageResource(R.drawable.jaguar);
                    carIndex = 13;
                } else if (carBrand.equals(StringDecoder.decode(-687591453699662L))) {
                    carImage.setImageResource(R.drawable.jeep);
                    carIndex = 14;
                } else if (carBrand.equals(StringDecoder.decode(-687612928536142L))) {
                    carImage.setImageResource(R.drawable.kia);
                    carIndex = 15;
                } else if (carBrand.equals(StringDecoder.decode(-687630108405326L))) {
                    carImage.setImageResource(R.drawable.landrover);
                    carIndex = 16;
                } else if (carBrand.equals(StringDecoder.decode(-687677353045582L))) {
                    carImage.setImageResource(R.drawable.lexus);
                    carIndex = 17;
                } else if (carBrand.equals(StringDecoder.decode(-687703122849358L))) {
                    carImage.setImageResource(R.drawable.lifan);
                    carIndex = 13;
                } else if (carBrand.equals(StringDecoder.decode(-687728892653134L))) {
                    carImage.setImageResource(R.drawable.lotus);
                    carIndex = 18;
                } else if (carBrand.equals(StringDecoder.decode(-687754662456910L))) {
                    carImage.setImageResource(R.drawable.mazda);
                    carIndex = 19;
                } else if (carBrand.equals(StringDecoder.decode(-687780432260686L))) {
                    carImage.setImageResource(R.drawable.mercedesbenz);
                    carIndex = 20;
                } else if (carBrand.equals(StringDecoder.decode(-687840561802830L))) {
                    carImage.setImageResource(R.drawable.mitsubishi);
                    carIndex = 21;
                } else if (carBrand.equals(StringDecoder.decode(-687887806443086L))) {
                    carImage.setImageResource(R.drawable.mini);
                    carIndex = 22;
                } else if (carBrand.equals(StringDecoder.decode(-687909281279566L))) {
                    carImage.setImageResource(R.drawable.nissan);
                    carIndex = 23;
                } else if (carBrand.equals(StringDecoder.decode(-687939346050638L))) {
                    carImage.setImageResource(R.drawable.opel);
                    carIndex = 24;
                } else if (carBrand.equals(StringDecoder.decode(-687960820887118L))) {
                    carImage.setImageResource(R.drawable.peugeot);
                    carIndex = 25;
                } else if (carBrand.equals(StringDecoder.decode(-687995180625486L))) {
                    carImage.setImageResource(R.drawable.renault);
                    carIndex = 26;
                } else if (carBrand.equals(StringDecoder.decode(-688029540363854L))) {
                    carImage.setImageResource(R.drawable.seat);
                    carIndex = 27;
                } else if (carBrand.equals(StringDecoder.decode(-688051015200334L))) {
                    carImage.setImageResource(R.drawable.skoda);
                    carIndex = 28;
                } else if (carBrand.equals(StringDecoder.decode(-688076785004110L))) {
                    carImage.setImageResource(R.drawable.smart);
                    carIndex = 29;
                } else if (carBrand.equals(StringDecoder.decode(-688102554807886L))) {
                    carImage.setImageResource(R.drawable.suzuki);
                    carIndex = 30;
                } else if (carBrand.equals(StringDecoder.decode(-688132619578958L))) {
                    carImage.setImageResource(R.drawable.tesla);
                    carIndex = 31;
                } else if (carBrand.equals(StringDecoder.decode(-688158389382734L))) {
                    carImage.setImageResource(R.drawable.toyota);
                    carIndex = 32;
                } else if (carBrand.equals(StringDecoder.decode(-688188454153806L))) {
                    carImage.setImageResource(R.drawable.volkswagen);
                    carIndex = 33;
                } else if (carBrand.equals(StringDecoder.decode(-688235698794062L))) {
                    carImage.setImageResource(R.drawable.volvo);
                    carIndex = 34;
                }
            } else {
                // Computed once so the next two blocks can both test it.
                boolean usRegion = region.equals(StringDecoder.decode(-687153367035470L));
                if (usRegion) {
                    if (carBrand.equals(StringDecoder.decode(-688261468597838L))) {
                        carImage.setImageResource(R.drawable.acura);
                        carIndex = 0;
                    } else if (carBrand.equals(StringDecoder.decode(-688287238401614L))) {
                        carImage.setImageResource(R.drawable.alfaromeo);
                        carIndex = 1;
                    } else if (carBrand.equals(StringDecoder.decode(-688334483041870L))) {
                        carImage.setImageResource(R.drawable.audi);
                        carIndex = 2;
                    } else if (carBrand.equals(StringDecoder.decode(-688355957878350L))) {
                        carImage.setImageResource(R.drawable.bentley);
                        carIndex = 3;
                    } else if (carBrand.equals(StringDecoder.decode(-688390317616718L))) {
                        carImage.setImageResource(R.drawable.bmw);
                        carIndex = 4;
                    } else if (carBrand.equals(StringDecoder.decode(-688407497485902L))) {
                        carImage.setImageResource(R.drawable.buick);
                        carIndex = 5;
                    } else if (carBrand.equals(StringDecoder.decode(-688433267289678L))) {
                        carImage.setImageResource(R.drawable.byd);
                        carIndex = 6;
                    } else if (carBrand.equals(StringDecoder.decode(-688450447158862L))) {
                        carImage.setImageResource(R.drawable.cadillac);
                        carIndex = 7;
                    } else if (carBrand.equals(StringDecoder.decode(-688489101864526L))) {
                        carImage.setImageResource(R.drawable.chevrolet);
                        carIndex = 8;
                    } else if (carBrand.equals(StringDecoder.decode(-688532051537486L))) {
                        carImage.setImageResource(R.drawable.chrysler);
                        carIndex = 9;
                    } else if (carBrand.equals(StringDecoder.decode(-688570706243150L))) {
                        carImage.setImageResource(R.drawable.dodge);
                        carIndex = 10;
                    } else if (carBrand.equals(StringDecoder.decode(-688596476046926L))) {
                        carImage.setImageResource(R.drawable.ford);
                        carIndex = 11;
                    } else if (carBrand.equals(StringDecoder.decode(-688617950883406L))) {
                        carImage.setImageResource(R.drawable.genesis);
                        carIndex = 12;
                    } else if (carBrand.equals(StringDecoder.decode(-688652310621774L))) {
                        carImage.setImageResource(R.drawable.gmc);
                        carIndex = 13;
                    } else if (carBrand.equals(StringDecoder.decode(-688669490490958L))) {
                        carImage.setImageResource(R.drawable.honda);
                        carIndex = 14;
                    } else if (carBrand.equals(StringDecoder.decode(-688695260294734L))) {
                        carImage.setImageResource(R.drawable.hyundai);
                        carIndex = 15;
                    } else if (carBrand.equals(StringDecoder.decode(-688729620033102L))) {
                        carImage.setImageResource(R.drawable.infiniti);
                        carIndex = 16;
                    } else if (carBrand.equals(StringDecoder.decode(-688768274738766L))) {
                        carImage.setImageResource(R.drawable.jaguar);
                        carIndex = 17;
                    } else if (carBrand.equals(StringDecoder.decode(-688798339509838L))) {
                        carImage.setImageResource(R.drawable.jeep);
                        carIndex = 18;
                    } else if (carBrand.equals(StringDecoder.decode(-688819814346318L))) {
                        carImage.setImageResource(R.drawable.kia);
                        carIndex = 19;
                    } else if (carBrand.equals(StringDecoder.decode(-688836994215502L))) {
                        carImage.setImageResource(R.drawable.lamborghini);
                        carIndex = 20;
                    } else if (carBrand.equals(StringDecoder.decode(-688888533823054L))) {
                        carImage.setImageResource(R.drawable.landrover);
                        carIndex = 21;
                    } else if (carBrand.equals(StringDecoder.decode(-688935778463310L))) {
                        carImage.setImageResource(R.drawable.lexus);
                        carIndex = 22;
                    } else if (carBrand.equals(StringDecoder.decode(-688961548267086L))) {
                        carImage.setImageResource(R.drawable.lifan);
                        carIndex = 13;
                    } else if (carBrand.equals(StringDecoder.decode(-688987318070862L))) {
                        carImage.setImageResource(R.drawable.lincoln);
                        carIndex = 23;
                    } else if (carBrand.equals(StringDecoder.decode(-689021677809230L))) {
                        carImage.setImageResource(R.drawable.maserati);
                        carIndex = 24;
                    } else if (carBrand.equals(StringDecoder.decode(-689060332514894L))) {
                        carImage.setImageResource(R.drawable.mazda);
                        carIndex = 25;
                    } else if (carBrand.equals(StringDecoder.decode(-689086102318670L))) {
                        carImage.setImageResource(R.drawable.mercedesbenz);
                        carIndex = 26;
                    } else if (carBrand.equals(StringDecoder.decode(-689146231860814L))) {
                        carImage.setImageResource(R.drawable.mini);
                        carIndex = 27;
                    } else if (carBrand.equals(StringDecoder.decode(-689167706697294L))) {
                        carImage.setImageResource(R.drawable.mitsubishi);
                        carIndex = 28;
                    } else if (carBrand.equals(StringDecoder.decode(-689214951337550L))) {
                        carImage.setImageResource(R.drawable.nissan);
                        carIndex = 29;
                    } else if (carBrand.equals(StringDecoder.decode(-689245016108622L))) {
                        carImage.setImageResource(R.drawable.pontiac);
                        carIndex = 30;
                    } else if (carBrand.equals(StringDecoder.decode(-689279375846990L))) {
                        carImage.setImageResource(R.drawable.porsche);
                        carIndex = 31;
                    } else if (carBrand.equals(StringDecoder.decode(-689313735585358L))) {
                        carImage.setImageResource(R.drawable.ram);
                        carIndex = 32;
                    } else if (carBrand.equals(StringDecoder.decode(-689330915454542L))) {
                        carImage.setImageResource(R.drawable.rollsroyce);
                        carIndex = 33;
                    } else if (carBrand.equals(StringDecoder.decode(-689382455062094L))) {
                        carImage.setImageResource(R.drawable.subaru);
                        carIndex = 34;
                    } else if (carBrand.equals(StringDecoder.decode(-689412519833166L))) {
                        carImage.setImageResource(R.drawable.tesla);
                        carIndex = 35;
                    } else if (carBrand.equals(StringDecoder.decode(-689438289636942L))) {
                        carImage.setImageResource(R.drawable.toyota);
                        carIndex = 36;
                    } else if (carBrand.equals(StringDecoder.decode(-689468354408014L))) {
                        carImage.setImageResource(R.drawable.volkswagen);
                        carIndex = 37;
                    } else if (carBrand.equals(StringDecoder.decode(-689515599048270L))) {
                        carImage.setImageResource(R.drawable.volvo);
                        carIndex = 38;
                    }
                }
                // US profiles are also matched against the following list.
                if (usRegion || region.equals(StringDecoder.decode(-687166251937358L))) {
                    // The later match wins: a brand present in both lists ends with this list's
                    // drawable and index, for example honda goes from 14 to 8.
                    if (carBrand.equals(StringDecoder.decode(-689541368852046L))) {
                        carImage.setImageResource(R.drawable.audi);
                        carIndex = 0;
                    } else if (carBrand.equals(StringDecoder.decode(-689562843688526L))) {
                        carImage.setImageResource(R.drawable.bmw);
                        carIndex = 1;
                    } else if (carBrand.equals(StringDecoder.decode(-689580023557710L))) {
                        carImage.setImageResource(R.drawable.chery);
                        carIndex = 2;
                    } else if (carBrand.equals(StringDecoder.decode(-689605793361486L))) {
                        carImage.setImageResource(R.drawable.chevrolet);
                        carIndex = 3;
                    } else if (carBrand.equals(StringDecoder.decode(-689648743034446L))) {
                        carImage.setImageResource(R.drawable.chrysler);
                        carIndex = 4;
                    } else if (carBrand.equals(StringDecoder.decode(-689687397740110L))) {
                        carImage.setImageResource(R.drawable.citroen);
                        carIndex = 5;
                    } else if (carBrand.equals(StringDecoder.decode(-689721757478478L))) {
                        carImage.setImageResource(R.drawable.fiat);
                        carIndex = 6;
                    } else if (carBrand.equals(StringDecoder.decode(-689743232314958L))) {
                        carImage.setImageResource(R.drawable.ford);
                        carIndex = 7;
                    } else if (carBrand.equals(StringDecoder.decode(-689764707151438L))) {
                        carImage.setImageResource(R.drawable.honda);
                        carIndex = 8;
                    } else if (carBrand.equals(StringDecoder.decode(-689790476955214L))) {
                        carImage.setImageResource(R.drawable.hyundai);
                        carIndex = 9;
                    } else if (carBrand.equals(StringDecoder.decode(-689824836693582L))) {
                        carImage.setImageResource(R.drawable.jacmotors);
                        carIndex = 10;
                    } else if (carBrand.equals(StringDecoder.decode(-689872081333838L))) {
                        carImage.setImageResource(R.drawable.jeep);
                        carIndex = 11;
                    } else if (carBrand.equals(StringDecoder.decode(-689893556170318L))) {
                        carImage.setImageResource(R.drawable.kia);
                        carIndex = 12;
                    } else if (carBrand.equals(StringDecoder.decode(-689910736039502L))) {
                        carImage.setImageResource(R.drawable.lexus);
                        carIndex = 13;
                    } else if (carBrand.equals(StringDecoder.decode(-689936505843278L))) {
                        carImage.setImageResource(R.drawable.lifan);
                        carIndex = 13;
                    } else if (carBrand.equals(StringDecoder.decode(-689962275647054L))) {
                        carImage.setImageResource(R.drawable.mazda);
                        carIndex = 14;
                    } else if (carBrand.equals(StringDecoder.decode(-689988045450830L))) {
                        carImage.setImageResource(R.drawable.mercedesbenz);
                        carIndex = 15;
                    } else if (carBrand.equals(StringDecoder.decode(-690048174992974L))) {
                        carImage.setImageResource(R.drawable.mitsubishi);
                        carIndex = 16;
                    } else if (carBrand.equals(StringDecoder.decode(-690095419633230L))) {
                        carImage.setImageResource(R.drawable.nissan);
                        carIndex = 17;
                    } else if (carBrand.equals(StringDecoder.decode(-690125484404302L))) {
                        carImage.setImageResource(R.drawable.peugeot);
                        carIndex = 18;
                    } else if (carBrand.equals(StringDecoder.decode(-690159844142670L))) {
                        carImage.setImageResource(R.drawable.renault);
                        carIndex = 19;
                    } else if (carBrand.equals(StringDecoder.decode(-690194203881038L))) {
                        carImage.setImageResource(R.drawable.subaru);
                        carIndex = 20;
                    } else if (carBrand.equals(StringDecoder.decode(-690224268652110L))) {
                        carImage.setImageResource(R.drawable.suzuki);
                        carIndex = 21;
                    } else if (carBrand.equals(StringDecoder.decode(-690254333423182L))) {
                        carImage.setImageResource(R.drawable.toyota);
                        carIndex = 22;
                    } else if (carBrand.equals(StringDecoder.decode(-690284398194254L))) {
                        carImage.setImageResource(R.drawable.volkswagen);
                        carIndex = 23;
                    } else if (carBrand.equals(StringDecoder.decode(-690331642834510L))) {
                        carImage.setImageResource(R.drawable.volvo);
                        carIndex = 24;
                    }
                } else {
                    if (carBrand.equals(StringDecoder.decode(-690357412638286L))) {
                        carImage.setImageResource(R.drawable.audi);
                        carIndex = 0;
                    } else if (carBrand.equals(StringDecoder.decode(-690378887474766L))) {
                        carImage.setImageResource(R.drawable.bmw);
                        carIndex = 1;
                    } else if (carBrand.equals(StringDecoder.decode(-690396067343950L))) {
                        carImage.setImageResource(R.drawable.chery);
                        carIndex = 2;
                    } else if (carBrand.equals(StringDecoder.decode(-690421837147726L))) {
                        carImage.setImageResource(R.drawable.chevrolet);
                        carIndex = 3;
                    } else if (carBrand.equals(StringDecoder.decode(-690464786820686L))) {
                        carImage.setImageResource(R.drawable.chrysler);
                        carIndex = 4;
                    } else if (carBrand.equals(StringDecoder.decode(-690503441526350L))) {
                        carImage.setImageResource(R.drawable.citroen);
                        carIndex = 5;
                    } else if (carBrand.equals(StringDecoder.decode(-690537801264718L))) {
                        carImage.setImageResource(R.drawable.fiat);
                        carIndex = 6;
                    } else if (carBrand.equals(StringDecoder.decode(-690559276101198L))) {
                        carImage.setImageResource(R.drawable.ford);
                        carIndex = 7;
                    } else if (carBrand.equals(StringDecoder.decode(-690580750937678L))) {
                        carImage.setImageResource(R.drawable.honda);
                        carIndex = 8;
                    } else if (carBrand.equals(StringDecoder.decode(-690606520741454L))) {
                        carImage.setImageResource(R.drawable.hyundai);
                        carIndex = 9;
                    } else if (carBrand.equals(StringDecoder.decode(-690640880479822L))) {
                        carImage.setImageResource(R.drawable.jacmotors);
                        carIndex = 10;
                    } else if (carBrand.equals(StringDecoder.decode(-690688125120078L))) {
                        carImage.setImageResource(R.drawable.jeep);
                        carIndex = 11;
                    } else if (carBrand.equals(StringDecoder.decode(-690709599956558L))) {
                        carImage.setImageResource(R.drawable.kia);
                        carIndex = 12;
                    } else if (carBrand.equals(StringDecoder.decode(-690726779825742L))) {
                        carImage.setImageResource(R.drawable.lexus);
                        carIndex = 13;
                    } else if (carBrand.equals(StringDecoder.decode(-690752549629518L))) {
                        carImage.setImageResource(R.drawable.lifan);
                        carIndex = 13;
                    } else if (carBrand.equals(StringDecoder.decode(-690778319433294L))) {
                        carImage.setImageResource(R.drawable.mazda);
                        carIndex = 14;
                    } else if (carBrand.equals(StringDecoder.decode(-690804089237070L))) {
                        carImage.setImageResource(R.drawable.mercedesbenz);
                        carIndex = 15;
                    } else if (carBrand.equals(StringDecoder.decode(-690864218779214L))) {
                        carImage.setImageResource(R.drawable.mitsubishi);
                        carIndex = 16;
                    } else if (carBrand.equals(StringDecoder.decode(-690911463419470L))) {
                        carImage.setImageResource(R.drawable.nissan);
                        carIndex = 17;
                    } else if (carBrand.equals(StringDecoder.decode(-690941528190542L))) {
                        carImage.setImageResource(R.drawable.peugeot);
                        carIndex = 18;
                    } else if (carBrand.equals(StringDecoder.decode(-690975887928910L))) {
                        carImage.setImageResource(R.drawable.renault);
                        carIndex = 19;
                    } else if (carBrand.equals(StringDecoder.decode(-691010247667278L))) {
                        carImage.setImageResource(R.drawable.subaru);
                        carIndex = 20;
                    } else if (carBrand.equals(StringDecoder.decode(-691040312438350L))) {
                        carImage.setImageResource(R.drawable.suzuki);
                        carIndex = 21;
                    } else if (carBrand.equals(StringDecoder.decode(-691070377209422L))) {
                        carImage.setImageResource(R.drawable.toyota);
                        carIndex = 22;
                    } else if (carBrand.equals(StringDecoder.decode(-691100441980494L))) {
                        carImage.setImageResource(R.drawable.volkswagen);
                        carIndex = 23;
                    } else if (carBrand.equals(StringDecoder.decode(-691147686620750L))) {
                        carImage.setImageResource(R.drawable.volvo);
                        carIndex = 24;
                    }
                }
            }

            // A stored photo value different from the decoded default is loaded into profilePic;
            // otherwise the person placeholder is set directly.
            if (!photoProfile.equals(StringDecoder.decode(-691173456424526L))) {
                DebugLog.log(StringDecoder.decode(-691177751391822L), StringDecoder.decode(-691242175901262L));
                DebugLog.log(StringDecoder.decode(-691302305443406L), StringDecoder.decode(-691366729952846L) + photoProfile);
                try {
                    loadCarImage(photoProfile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.log(StringDecoder.decode(-691392499756622L), StringDecoder.decode(-691456924266062L));
                // getDrawable(int) on Context needs API 21 or later.
                profilePic.setImageDrawable(getDrawable(R.drawable.ic_person_320dp));
            }
            // These three values are read on the UI thread and captured by the task below, which
            // also reads one more key from prefs itself.
            String fcmToken = MasterApplication.prefs.getString(StringDecoder.decode(-691504168906318L), StringDecoder.decode(-691658787728974L));
            String emailCustomer = MasterApplication.prefs.getString(StringDecoder.decode(-691663082696270L), StringDecoder.decode(-691813406551630L));
            String phoneCustomer = MasterApplication.prefs.getString(StringDecoder.decode(-691817701518926L), StringDecoder.decode(-691976615308878L));
            // The upload runs only when email, phone and the stored value are all non-null and
            // differ from their comparison constants, and the profile number is positive; any
            // failed check skips it silently.
            if (emailCustomer != null && !emailCustomer.equals(StringDecoder.decode(-691980910276174L)) && phoneCustomer != null && !phoneCustomer.equals(StringDecoder.decode(-691985205243470L)) && adz != null && !adz.equals(StringDecoder.decode(-691989500210766L)) && numProfile > 0) {
                // Posts the profile to the server on a background thread with the same TLS,
                // timeout, proxy and header setup as loadSorteioData; the reply is not read, so
                // nothing on screen changes.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Endpoint URL from URL-safe Base64 decoding of MainActivity.sUpGPA(), as
                        // for the raffle request.
                        String url = new String(Base64.decode(MainActivity.sUpGPA(), Base64.URL_SAFE));
                        JSONObject jo = null;
                        try {
                            jo = new JSONObject();
                            // Seven fields: profile number, stored value, one prefs string read
                            // now, phone, push token, a combined premium flag and the lifetime
                            // flag.
                            jo.put(StringDecoder.decode(-270532949388878L), numProfile);
                            jo.put(StringDecoder.decode(-270554424225358L), adz);
                            jo.put(StringDecoder.decode(-270580194029134L), MasterApplication.prefs.getString(StringDecoder.decode(-270597373898318L), StringDecoder.decode(-270747697753678L)));
                            jo.put(StringDecoder.decode(-270751992720974L), phoneCustomer);
                            jo.put(StringDecoder.decode(-270833597099598L), fcmToken);
                            // Paid, trial and granted premium are sent as one boolean; lifetime is
                            // sent on its own, so a lifetime-only user sends false then true.
                            jo.put(StringDecoder.decode(-270910906510926L), MasterApplication.isPremium || MasterApplication.isPremiumTrial || MasterApplication.isPremiumGranted);
                            jo.put(StringDecoder.decode(-270945266249294L), MasterApplication.isPremiumLifetime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DebugLog.log(StringDecoder.decode(-271001100824142L), StringDecoder.decode(-271061230366286L) + jo.toString());

                        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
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
                        MediaType mediaType = MediaType.parse(StringDecoder.decode(-271112769973838L));
                        DebugLog.log(StringDecoder.decode(-271327518338638L), StringDecoder.decode(-271357583109710L) + url);
                        DebugLog.log(StringDecoder.decode(-271391942848078L), StringDecoder.decode(-271422007619150L) + jo);

                        // Body is a decoded prefix followed by the encrypted JSON, the same format
                        // as the raffle request.
                        RequestBody body = RequestBody.create(StringDecoder.decode(-271460662324814L) + AppHelper.getInstance().encryptPayload(jo.toString()), mediaType);

                        // With a proxy active the upload is skipped with no log entry, and is not
                        // retried until onPostResume loads the profile again.
                        boolean proxyEnabled = AppHelper.getInstance().isProxyEnabled(getApplicationContext());
                        if (proxyEnabled) {
                            return null;
                        }

                        Request request = new Request.Builder()
                                .addHeader(StringDecoder.decode(-271486432128590L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                .addHeader(StringDecoder.decode(-271537971736142L), MasterApplication.regionCode)
                                .url(url)
                                .addHeader(StringDecoder.decode(-271572331474510L), StringDecoder.decode(-271632461016654L) + MainActivity.sLavaRapido())
                                .addHeader(StringDecoder.decode(-271662525787726L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                                .post(body)
                                .build();

                        try {
                            // The response is never closed or read beyond body(); success and
                            // server errors look the same here, and only IOException is logged.
                            Response response = client.newCall(request).execute();
                            response.body();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }.execute();
            }
        } else {
            DebugLog.log(StringDecoder.decode(-691993795178062L), StringDecoder.decode(-692053924720206L));
        }

        // Runs once per activity instance; rotating or recreating the activity resets the flag and
        // repeats the check.
        if (!remoteConfigChecked) {
            remoteConfigChecked = true;
            // getInstance() returns the default app's Remote Config; the null check only handles a
            // null return.
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            if (mFirebaseRemoteConfig != null) {
                // getBoolean reads the last activated value, or false if the key has no value; no
                // fetch is started here, so the result depends on earlier activation.
                if (mFirebaseRemoteConfig.getBoolean(StringDecoder.decode(-692062514654798L))) {

                    // An unset region, or one equal to the decoded constant, is resolved through
                    // AppHelper.setupRegion before the comparison below.
                    if (MasterApplication.regionCode == null || MasterApplication.regionCode.equals(StringDecoder.decode(-692165593869902L))) {
                        AppHelper.getInstance().setupRegion(ProfileActivity.this);
                    }

                    boolean sorteioEnabled = false;

                    // The raffle is enabled for exactly one region code; every other region hides
                    // the frame.
                    if (MasterApplication.regionCode.equals(StringDecoder.decode(-692169888837198L))) {
                        sorteioEnabled = true;
                    }

                    if (sorteioEnabled) {
                        // The frame becomes visible and clickable before data loads, so the user
                        // can open the info screen while the request is still running.
                        sorteioFrame.setVisibility(View.VISIBLE);
                        sorteioFrame.setOnClickListener(this::onSorteioClick);

                        // Starts the background fetch; the raffle views stay unbound until its
                        // reply arrives.
                        loadSorteioData();

                        if (MasterApplication.prefs == null) {
                            MasterApplication.prefs = ProfileActivity.this.getSharedPreferences(StringDecoder.decode(-692182773739086L), MODE_PRIVATE);
                        }
                        // The boolean is written as true before the info screen opens, so it opens
                        // automatically only the first time, even if the user leaves before it
                        // appears.
                        boolean infoShown = MasterApplication.prefs.getBoolean(StringDecoder.decode(-692277263019598L), false);
                        if (!infoShown) {
                            MasterApplication.prefs.edit()
                                    .putBoolean(StringDecoder.decode(-692354572430926L), true)
                                    .apply();
                            // The info screen opens 200 ms later through a Handler on the main
                            // looper, letting this screen finish its first layout before the new
                            // activity starts.
                            new Handler().postDelayed(this::openSorteioInfo, 200);
                        }
                    } else {
                        DebugLog.log(StringDecoder.decode(-692431881842254L), StringDecoder.decode(-692479126482510L));
                        // All three negative outcomes hide the frame; the raffle request is never
                        // sent for them.
                        sorteioFrame.setVisibility(View.GONE);
                    }
                } else {
                    DebugLog.log(StringDecoder.decode(-692487716417102L), StringDecoder.decode(-692534961057358L));
                    sorteioFrame.setVisibility(View.GONE);
                }
            } else {
                DebugLog.log(StringDecoder.decode(-692543550991950L), StringDecoder.decode(-692590795632206L));
                sorteioFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // purchaseFinished is a static flag on MainActivity, cleared here first so the handling
        // runs once even if this activity resumes again.
        if (MainActivity.purchaseFinished) {
            MainActivity.purchaseFinished = false;
            AppHelper appHelper = AppHelper.getInstance();
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = this.getSharedPreferences(StringDecoder.decode(-692599385566798L), MODE_PRIVATE);
            }
            // The timestamp is written only if the key is absent, so the first purchase time is
            // kept across later purchases.
            if (!MasterApplication.prefs.contains(StringDecoder.decode(-692693874847310L))) {
                MasterApplication.prefs.edit().putLong(StringDecoder.decode(-692758299356750L), System.currentTimeMillis()).apply();
            }
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing BuyedActivity forward instead of
            // creating a second copy.
            Intent buyIntent = new Intent(this, BuyedActivity.class);
            buyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(buyIntent);

            // The push topics are updated through AppHelper: one subscribed (true) and two
            // unsubscribed (false), each named by a decoded string.
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            appHelper.updateTopicSubscription(messaging, true, StringDecoder.decode(-692822723866190L), this);
            appHelper.updateTopicSubscription(messaging, false, StringDecoder.decode(-692869968506446L), this);
            appHelper.updateTopicSubscription(messaging, false, StringDecoder.decode(-692900033277518L), this);
        }
        // super.onResume() is called last, after the purchase handling and the activity start
        // above.
        super.onResume();
    }
}
