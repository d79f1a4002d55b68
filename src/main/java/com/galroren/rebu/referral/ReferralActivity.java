/*
 * Runs the referral screen: onCreate checks a key in MasterApplication.prefs and picks one of two
 * startup paths. If the key is present, it hides the intro views and calls loadReferralStats;
 * otherwise loadReferralData fetches the bonus table, then either builds the stats screen or shows
 * the bonuses and an opt-in card. Each request runs on an AsyncTask: it builds a JSON body,
 * encrypts it through AppHelper, sends it with OkHttp, decrypts the reply and handles it on the UI
 * thread. Replies, and the JSON returned by OptInReferralActivity, are stored in the shared
 * referralData field, which initViews turns into amounts, the link, the referred-users list and
 * click handlers. The transfer button and the info card share the transferred flag.
 */
package com.galroren.rebu.referral;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.CreateProfileActivity;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.adapters.ReferredUsersAdapter;
import app.data.PurchaseRecord;
import app.data2.AppHelper;
import app.log.DebugLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

/**
 * View fields are found in onCreate, but the fields declared further down (info card, ok button,
 * transfer views, users list) are only assigned in initViews or setupUsersList, so they are null
 * until the stats screen has been built.
 */
public class ReferralActivity extends AppCompatActivity {

    // Views
    LottieAnimationView moneyAnimation;
    /**
     * Filled with formatted amounts only in the bonus branch of loadReferralData's onPostExecute.
     */
    TextView monthBonusText, sixMonthBonusText, annualBonusText, lifetimeBonusText;
    /**
     * Shown only when the bonus response's boolean flag is true; hidden otherwise.
     */
    TextView lifetimeBonusUserText;
    ProgressBar loadingBar;
    LinearLayout bonusesLayout;

    FrameLayout bonusListLayout;
    TextView termsText;
    /**
     * Made visible only after the bonus amounts are shown; hideLoadingViews hides it again by its
     * layout id, and a click goes to onOptInClick.
     */
    CardView optInCard;
    /**
     * The transfer layout and its value text are shown only by onAvailableClick; onPotentialClick
     * and onApprovedClick hide them.
     */
    FrameLayout transferLayout;
    TextView transferValueText;
    Button transferButton;
    ImageView moreButton;

    Intent launchIntent;
    /**
     * Read from referralData in initViews and set to true when the transfer request returns the
     * success value; showInfoCard uses it to lock the transfer button and swap the info text.
     */
    boolean transferred = false;
    RecyclerView usersList;
    ReferredUsersAdapter usersAdapter;

    /**
     * Maps popup menu ids to activities. The bonuses entry passes a nested object from
     * referralData as a JSON string extra. If that key is missing, the JSONException is only
     * printed and nothing opens. It returns true for every id, unknown ones included, so the popup
     * always treats the click as consumed.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bonuses:
                Intent bonusesIntent = new Intent(this, RefBonusesActivity.class);
                try {
                    // referralData is assigned before initViews wires moreButton, so the menu can
                    // only be opened once referralData holds a parsed reply.
                    bonusesIntent.putExtra(StringDecoder.decode(-178294231739982L), referralData.getJSONObject(StringDecoder.decode(-178354361282126L)).toString());
                    startActivity(bonusesIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.payment_history:
                startActivity(new Intent(this, ReferralHistoryPayActivity.class));
                break;
            case R.id.pix:
                startActivity(new Intent(this, RefModifyPaymentActivity.class));
                break;
            case R.id.terms:
                startActivity(new Intent(this, RefTermsActivity.class));
                break;
        }
        return true;
    }
    /**
     * The popup is anchored to moreButton rather than to the clicked view passed in; both come
     * from the same listener in initViews.
     */
    private void showOptionsMenu(View view) {
        PopupMenu popup = new PopupMenu(this, moreButton);
        popup.getMenuInflater().inflate(R.menu.referral_options, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> this.handleMenuItem(item));

        // Translate the menu titles
        Menu menu = popup.getMenu();
        // Each inflated title is restyled through MainActivity.styleText with the current
        // textStyle before the popup is shown.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setTitle(MainActivity.styleText(MainActivity.textStyle, menuItem.getTitle()));
        }

        popup.show();
    }


    /**
     * Replaced by every successful parse of a reply or of the opt-in result. initViews, the menu
     * handler and onAvailableClick read it without re-fetching.
     */
    JSONObject referralData;
    /**
     * Built in initViews as a prefix plus the server's referral key. It stays null if that key is
     * missing, and onShareClick then appends null to the shared text.
     */
    String referralLink;

    /**
     * Fetches the bonus table. It derives a boolean flag and a string value p from premium state
     * and preferences, then sends them with device and usage data. The reply decides whether to
     * build the stats screen directly or to show bonus amounts and the opt-in card.
     */
    private void loadReferralData() {
        boolean isTransferring = false;
        boolean isRemoving = false;
        boolean isPauseLill = false;
        boolean isPt = false;
        // Premium or subscribed users skip the preference reads entirely. Otherwise the flags
        // stored under MasterApplication.tokenB and tagA are read, and isPt becomes true if either
        // is set.
        if (!(MasterApplication.isPremium) && !(MasterApplication.subscriptionActive)) {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-177207605014094L), Context.MODE_PRIVATE);
            }
            isTransferring = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
            isRemoving = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            isPt = isTransferring || isRemoving;
        }

        // The net effect of these steps is f = isPremium || subscriptionActive || tokenB flag ||
        // tagA flag. For example, with both premium flags false and only the tagA preference true,
        // isPauseLill is true and isPt ends up true.
        isPauseLill = isPt;
        isPt = false;
        if (MasterApplication.isPremium || MasterApplication.subscriptionActive || isPauseLill) {
            isPt = true;
        }

        // p is looked up in a separate preferences file first. If that file lacks the key, the
        // value is copied from MasterApplication.prefs into it, so later lookups take the first
        // branch. If neither file has the key, pt keeps its decoded default.
        String pt = StringDecoder.decode(-177302094294606L);
        SharedPreferences prefsT = getSharedPreferences(StringDecoder.decode(-177306389261902L), Context.MODE_PRIVATE);
        if (prefsT.contains(StringDecoder.decode(-177353633902158L))) {
            pt = prefsT.getString(StringDecoder.decode(-178122433048142L), StringDecoder.decode(-178289936772686L));
        } else {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-177521137626702L), Context.MODE_PRIVATE);
            }
            if (MasterApplication.prefs.contains(StringDecoder.decode(-177615626907214L))) {
                pt = MasterApplication.prefs.getString(StringDecoder.decode(-177783130631758L), StringDecoder.decode(-177950634356302L));
                // apply() writes asynchronously, which is enough here because the value is already
                // held in pt for this request.
                prefsT.edit().putString(StringDecoder.decode(-177954929323598L), pt).apply();
            }
        }

        // Effectively final copies, so the anonymous AsyncTask can capture the values computed
        // above.
        String p = pt;
        boolean f = isPt;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // result keeps this initial value if the proxy check aborts the request or the network
            // call throws before the body is read.
            String result = StringDecoder.decode(-171731521711694L);

            @Override
            protected Void doInBackground(Void... voids) {
                // Let's build our JSON-formatted POST String.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put(StringDecoder.decode(-171740111646286L),
                            AppHelper.getInstance().getAndroidId(ReferralActivity.this));
                    // Unlike loadReferralStats, p is left out of the body when it equals a
                    // specific decoded value.
                    if (!(p.equals(StringDecoder.decode(-171787356286542L))))
                        jsonObject.put(StringDecoder.decode(-171791651253838L), p);
                    jsonObject.put(StringDecoder.decode(-171817421057614L), f);
                    jsonObject.put(StringDecoder.decode(-171851780795982L), MasterApplication.maxSpeed);
                    jsonObject.put(StringDecoder.decode(-171868960665166L), MasterApplication.totalDistance);
                    jsonObject.put(StringDecoder.decode(-171886140534350L), MasterApplication.prefs.getString(StringDecoder.decode(-171950565043790L), StringDecoder.decode(-172057939226190L)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log(StringDecoder.decode(-172062234193486L), StringDecoder.decode(-172100888899150L) + jsonObject.toString());

                // Here we begin the sync using OkHttp library.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();

                MediaType mediaType = MediaType.parse(StringDecoder.decode(-172156723473998L));
                // The body is a decoded prefix followed by the encrypted JSON text, sent with the
                // media type parsed above.
                String payloadString = StringDecoder.decode(-172302752362062L) +
                        AppHelper.getInstance().encryptPayload(jsonObject.toString());

                // We have a proxy, so abort communication
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) return null;

                // The endpoint URL comes from MainActivity.sGetReferralBonuses as URL-safe Base64
                // and is decoded as UTF-8 text.
                String endpoint = new String(Base64.decode(MainActivity.sGetReferralBonuses(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                RequestBody body = RequestBody.create(payloadString, mediaType);
                // The headers carry the app version code, the session value in
                // MasterApplication.statusA, two fixed values, one value with
                // MainActivity.sLavaRapido appended, and a token built by AppHelper from the
                // application context.
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-172328522165838L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-172380061773390L), MasterApplication.statusA)
                        .url(endpoint)
                        .method(StringDecoder.decode(-172414421511758L), body)
                        .addHeader(StringDecoder.decode(-172435896348238L), StringDecoder.decode(-172491730923086L))
                        .addHeader(StringDecoder.decode(-172637759811150L), StringDecoder.decode(-172697889353294L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-172727954124366L),
                                AppHelper.getInstance().buildEncryptedToken(ReferralActivity.this.getApplicationContext()))
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    // The body string is passed through AppHelper.decryptString before
                    // onPostExecute inspects it. An IOException only prints the stack trace.
                    result = response.body().string();

                    if (result != null) result = AppHelper.getInstance().decryptString(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground. When statusA is null or equals a
                // decoded value, AppHelper.loadSessionToken is called first; the request builder
                // reads statusA afterward on the worker thread.
                if (MasterApplication.statusA == null ||
                        MasterApplication.statusA.equals(StringDecoder.decode(-171735816678990L))) {
                    AppHelper.getInstance().loadSessionToken(ReferralActivity.this);
                }

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-172745133993550L), StringDecoder.decode(-172783788699214L) + result);

                // The reply is used only if it contains a decoded marker; any other reply shows a
                // toast and closes the activity.
                if (result != null && result.contains(StringDecoder.decode(-172839623274062L))) {
                    try {
                        referralData = new JSONObject(result);
                        if (referralData != null) {
                            // When two more markers are present, the reply is handled like a stats
                            // reply: intro views are hidden and initViews builds the stats screen
                            // from referralData, through the static helpers at the end of the
                            // class.
                            if (result.contains(StringDecoder.decode(-172878277979726L)) && result.contains(StringDecoder.decode(-172921227652686L))) {
                                hideLoadingViewsFor(ReferralActivity.this);
                                initViewsFor(ReferralActivity.this);
                            } else {
                                // Otherwise four bonus amounts are read. A missing key throws into
                                // the outer catch, which skips the rest, so the loading bar stays
                                // visible and the bonus layout stays hidden.
                                float monthBonus = (float)referralData.getDouble(StringDecoder.decode(-172964177325646L));
                                float sixMonthBonus = (float)referralData.getDouble(StringDecoder.decode(-172989947129422L));
                                float annualBonus = (float)referralData.getDouble(StringDecoder.decode(-173028601835086L));
                                float lifetimeBonus = (float)referralData.getDouble(StringDecoder.decode(-173058666606158L));

                                // One pattern formats all four amounts, each put after its own
                                // decoded prefix.
                                DecimalFormat df = new DecimalFormat(StringDecoder.decode(-173097321311822L));
                                monthBonusText.setText(StringDecoder.decode(-173118796148302L) + df.format(monthBonus));
                                sixMonthBonusText.setText(StringDecoder.decode(-173135976017486L) + df.format(sixMonthBonus));
                                annualBonusText.setText(StringDecoder.decode(-173153155886670L) + df.format(annualBonus));
                                lifetimeBonusText.setText(StringDecoder.decode(-173170335755854L) + df.format(lifetimeBonus));

                                // The user-specific lifetime line has its own try, so a missing
                                // amount leaves the line visible without aborting the opt-in card
                                // and layout changes below.
                                boolean hasBonus = referralData.getBoolean(StringDecoder.decode(-173187515625038L));
                                if (hasBonus) {
                                    try {
                                        lifetimeBonusUserText.setVisibility(View.VISIBLE);
                                        float bonus = (float)referralData.getDouble(StringDecoder.decode(-173239055232590L));

                                        DecimalFormat df2 = new DecimalFormat(StringDecoder.decode(-173277709938254L));

                                        lifetimeBonusUserText.setText(StringDecoder.decode(-173286299872846L) + df2.format(bonus) + StringDecoder.decode(-173294889807438L));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    lifetimeBonusUserText.setVisibility(View.GONE);
                                }



                                optInCard.setVisibility(View.VISIBLE);

                                // textView70 receives the referral_marketing resource, formatted
                                // with a single argument: a prefix plus the lifetime bonus in a
                                // second decimal pattern.
                                TextView tempTV = findViewById(R.id.textView70);
                                DecimalFormat df2 = new DecimalFormat(StringDecoder.decode(-173415148891726L));

                                String lifeBonusStr = StringDecoder.decode(-173428033793614L) + df2.format(lifetimeBonus);
                                tempTV.setText(String.format(getString(R.string.referral_marketing), lifeBonusStr));

                                // The loading bar is swapped for the bonus layout only after every
                                // view above has been filled.
                                loadingBar.setVisibility(View.GONE);
                                bonusesLayout.setVisibility(View.VISIBLE);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null reply or one without the marker ends the screen: the loading bar is
                    // hidden, a toast is shown and the activity finishes.
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(ReferralActivity.this, StringDecoder.decode(-183349408247374L), Toast.LENGTH_LONG).show();
                    finish();
                }

                super.onPostExecute(aVoid);
            }
        };

        task.execute();
    }

    /**
     * Fetches the stats for the stored referral state. p and the flag are derived exactly as in
     * loadReferralData, but p is always sent. progressBar5 is shown during the request, and the
     * activity closes unless the reply has both markers and parses.
     */
    private void loadReferralStats() {
        boolean isTransferring = false;
        boolean isRemoving = false;
        boolean isPauseLill = false;
        boolean isPt = false;
        if (!(MasterApplication.isPremium) && !(MasterApplication.subscriptionActive)) {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-174471710846542L), Context.MODE_PRIVATE);
            }
            // Same preference flags as in loadReferralData; they are read only for users who are
            // neither premium nor subscribed.
            isTransferring = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false);
            isRemoving = MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            isPt = isTransferring || isRemoving;
        }

        // Same combination as in loadReferralData: f is true when premium, subscribed, or either
        // preference flag is set.
        isPauseLill = isPt;
        isPt = false;
        if (MasterApplication.isPremium || MasterApplication.subscriptionActive || isPauseLill) {
            isPt = true;
        }

        // Same two-file lookup for p as in loadReferralData, including the copy into the separate
        // file when only MasterApplication.prefs has the value.
        String pt = StringDecoder.decode(-174566200127054L);
        SharedPreferences prefsT = getSharedPreferences(StringDecoder.decode(-174570495094350L), Context.MODE_PRIVATE);
        if (prefsT.contains(StringDecoder.decode(-174617739734606L))) {
            pt = prefsT.getString(StringDecoder.decode(-175386538880590L), StringDecoder.decode(-175554042605134L));
        } else {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-174785243459150L), Context.MODE_PRIVATE);
            }
            if (MasterApplication.prefs.contains(StringDecoder.decode(-174879732739662L))) {
                pt = MasterApplication.prefs.getString(StringDecoder.decode(-175047236464206L), StringDecoder.decode(-175214740188750L));
                prefsT.edit().putString(StringDecoder.decode(-175219035156046L), pt).apply();
            }
        }

        // Looked up once on the UI thread and captured by the task for both onPreExecute and
        // onPostExecute.
        ProgressBar progressBar = findViewById(R.id.progressBar5);
        String p = pt;
        boolean f = isPt;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String result = StringDecoder.decode(-181927774072398L);

            @Override
            protected Void doInBackground(Void... voids) {
                // Let's build our JSON-formatted POST String.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put(StringDecoder.decode(-181936364006990L),
                            AppHelper.getInstance().getAndroidId(ReferralActivity.this));
                    jsonObject.put(StringDecoder.decode(-181983608647246L), p);
                    jsonObject.put(StringDecoder.decode(-182009378451022L), f);
                    jsonObject.put(StringDecoder.decode(-182043738189390L), MasterApplication.maxSpeed);
                    jsonObject.put(StringDecoder.decode(-182060918058574L), MasterApplication.totalDistance);
                    jsonObject.put(StringDecoder.decode(-182078097927758L), MasterApplication.prefs.getString(StringDecoder.decode(-182142522437198L), StringDecoder.decode(-182249896619598L)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log(StringDecoder.decode(-182254191586894L), StringDecoder.decode(-182292846292558L) + jsonObject.toString());

                // Here we begin the sync using OkHttp library.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();

                MediaType mediaType = MediaType.parse(StringDecoder.decode(-182348680867406L));
                String payloadString = StringDecoder.decode(-182494709755470L) +
                        AppHelper.getInstance().encryptPayload(jsonObject.toString());

                // We have a proxy, so abort communication
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) return null;

                // Same request shape and headers as the bonus call, but the endpoint is decoded
                // from MainActivity.sRefStats.
                String endpoint = new String(Base64.decode(MainActivity.sRefStats(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                RequestBody body = RequestBody.create(payloadString, mediaType);
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-182520479559246L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-182572019166798L), MasterApplication.statusA)
                        .url(endpoint)
                        .method(StringDecoder.decode(-182606378905166L), body)
                        .addHeader(StringDecoder.decode(-182627853741646L), StringDecoder.decode(-182683688316494L))
                        .addHeader(StringDecoder.decode(-182829717204558L), StringDecoder.decode(-182889846746702L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-182919911517774L),
                                AppHelper.getInstance().buildEncryptedToken(ReferralActivity.this.getApplicationContext()))
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    result = response.body().string();

                    if (result != null) result = AppHelper.getInstance().decryptString(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                if (MasterApplication.statusA == null ||
                        MasterApplication.statusA.equals(StringDecoder.decode(-181932069039694L))) {
                    AppHelper.getInstance().loadSessionToken(ReferralActivity.this);
                }

                // The progress bar is shown on the UI thread before the background request starts.
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DebugLog.log(StringDecoder.decode(-182937091386958L), StringDecoder.decode(-182975746092622L) + result);
                // Hidden before the reply is checked, so it disappears on success and on failure.
                progressBar.setVisibility(View.GONE);

                // Both markers must be present, unlike loadReferralData, which needs only the
                // first one to show bonuses.
                if (result != null && result.contains(StringDecoder.decode(-183031580667470L)) && result.contains(StringDecoder.decode(-183074530340430L))) {
                    try {
                        referralData = new JSONObject(result);
                        if (referralData != null) {
                            initViewsFor(ReferralActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Here a reply that fails to parse as JSON also closes the activity, after
                        // a distinct toast.
                        Toast.makeText(ReferralActivity.this, StringDecoder.decode(-183113185046094L), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(ReferralActivity.this, StringDecoder.decode(-183349408247374L), Toast.LENGTH_LONG).show();
                    finish();
                }

                super.onPostExecute(aVoid);
            }
        };

        task.execute();
    }

    /**
     * Hides the intro animation and texts, the bonus list, the opt-in card and one more layout, so
     * the stats views in the same layout stand alone.
     */
    private void hideLoadingViews() {
        moneyAnimation.setVisibility(View.GONE);
        findViewById(R.id.textView71).setVisibility(View.GONE);
        findViewById(R.id.textView72).setVisibility(View.GONE);

        findViewById(R.id.textView70).setVisibility(View.GONE);
        findViewById(R.id.textView78).setVisibility(View.GONE);
        findViewById(R.id.flBonusList).setVisibility(View.GONE);
        findViewById(R.id.cvOptIn).setVisibility(View.GONE);
        findViewById(R.id.linearLayout16).setVisibility(View.GONE);
    }

    /**
     * Info overlay views, assigned in initViews; showInfoCard and onInfoOkClick need them to be
     * non-null.
     */
    FrameLayout darkenLayer;
    TextView infoText;
    Button okButton;
    CardView infoCard;
    /**
     * Sets the transfer button state and animates the info card in. The button is enabled only
     * when enableProceed is true and transferred is false. For example, onAvailableClick with 12.5
     * available and no transfer yet enables it at full opacity; if already transferred, it stays
     * disabled and its text is replaced.
     */
    private void showInfoCard(boolean enableProceed) {
        if (enableProceed) {
            if (transferred) {
                transferButton.setEnabled(false);
                transferButton.setAlpha(0.25f);
                transferButton.setClickable(false);
            } else {
                transferButton.setEnabled(true);
                transferButton.setAlpha(1f);
                transferButton.setClickable(true);
            }
        } else {
            transferButton.setEnabled(false);
            transferButton.setAlpha(0.25f);
            transferButton.setClickable(false);
        }

        if (transferred) {
            try {
                // When a transfer has happened, the text set by the click handler is replaced by a
                // Remote Config string. Any exception falls back to a decoded default.
                String str = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(-175579812408910L));
                infoText.setText(str);
            } catch (Exception e) {
                infoText.setText(StringDecoder.decode(-175678596656718L));
            }
            transferButton.setText(StringDecoder.decode(-176060848746062L));
            // Opacity is reset to 1 after the disabled state set above, so the replaced button
            // text is fully visible while the button still cannot be clicked.
            transferButton.setAlpha(1f);
        } else {
            transferButton.setText(StringDecoder.decode(-176069438680654L));
        }

        // The card starts at one tenth scale and grows to full size with an overshoot over 300 ms,
        // while the darken layer fades in over 250 ms.
        infoCard.setScaleX(0.1f);
        infoCard.setScaleY(0.1f);
        infoCard.setVisibility(View.VISIBLE);
        darkenLayer.animate().alpha(1f).setDuration(250).start();
        infoCard.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(new OvershootInterpolator(1f)).start();
    }

    TextView potentialValueText, approvedValueText, availableValueText;
    /**
     * Builds the stats screen from referralData, which must already hold a parsed reply. It can
     * run more than once, for example after onActivityResult: listeners are replaced, the list is
     * set up only once, and the adapter is cleared before it is refilled. Each section has its own
     * try, so one missing key does not block the others.
     */
    private void initViews() {

        // Bottom layout for transfer button
        transferValueText = findViewById(R.id.tvTotalValueAvailable);
        transferLayout = findViewById(R.id.flTransf);

        // Set transfer button listener
        transferButton = findViewById(R.id.btTransf);
        // Resolves p with the same two-file lookup as the load methods, checks it, then sends the
        // payment request. A successful reply marks transferred and closes the info card.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String p = StringDecoder.decode(-163283321040462L);
                SharedPreferences prefsT = getSharedPreferences(StringDecoder.decode(-163287616007758L), Context.MODE_PRIVATE);
                if (prefsT.contains(StringDecoder.decode(-163334860648014L))) {
                    p = prefsT.getString(StringDecoder.decode(-164103659793998L), StringDecoder.decode(-164271163518542L));
                } else {
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-163502364372558L), Context.MODE_PRIVATE);
                    }
                    if (MasterApplication.prefs.contains(StringDecoder.decode(-163596853653070L))) {
                        p = MasterApplication.prefs.getString(StringDecoder.decode(-163764357377614L), StringDecoder.decode(-163931861102158L));
                        prefsT.edit().putString(StringDecoder.decode(-163936156069454L), p).apply();
                    }
                }

                // p is rejected if it equals either of two decoded values or lacks a decoded
                // substring. The toast shows the rejected value, and no request is made.
                if (p.equals(StringDecoder.decode(-164275458485838L)) || p.equals(StringDecoder.decode(-164279753453134L)) || !(p.contains(StringDecoder.decode(-164357062864462L)))) {
                    Toast.makeText(ReferralActivity.this, StringDecoder.decode(-164365652799054L) + p, Toast.LENGTH_LONG).show();
                    return;
                }

                ProgressBar progressBar = findViewById(R.id.pbTransfer);
                // Final copy so the nested AsyncTask can capture the checked value.
                String pF = p;
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    String result = StringDecoder.decode(-157802942770766L);

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Let's build our JSON-formatted POST String.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put(StringDecoder.decode(-157811532705358L),
                                    AppHelper.getInstance().getAndroidId(ReferralActivity.this));
                            jsonObject.put(StringDecoder.decode(-157854482378318L), pF);

                            // Unlike the load requests, this body carries only the device id, p
                            // and one preference string.
                            jsonObject.put(StringDecoder.decode(-157880252182094L), MasterApplication.prefs.getString(StringDecoder.decode(-157944676691534L), StringDecoder.decode(-158052050873934L)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        DebugLog.log(StringDecoder.decode(-158056345841230L), StringDecoder.decode(-158095000546894L) + jsonObject.toString());

                        // Here we begin the sync using OkHttp library.
                        OkHttpClient client = new OkHttpClient().newBuilder()
                                .connectTimeout(180, TimeUnit.SECONDS)
                                .readTimeout(180, TimeUnit.SECONDS)
                                .build();

                        MediaType mediaType = MediaType.parse(StringDecoder.decode(-158150835121742L));
                        String payloadString = StringDecoder.decode(-158296864009806L) +
                                AppHelper.getInstance().encryptPayload(jsonObject.toString());

                        // We have a proxy, so abort communication
                        if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) return null;

                        // The endpoint is decoded from MainActivity.sRefRequestPayment in the same
                        // URL-safe Base64 form as the other endpoints.
                        String endpoint = new String(Base64.decode(MainActivity.sRefRequestPayment(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                        RequestBody body = RequestBody.create(payloadString, mediaType);
                        Request request = new Request.Builder()
                                .addHeader(StringDecoder.decode(-158322633813582L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                                .addHeader(StringDecoder.decode(-158374173421134L), MasterApplication.statusA)
                                .url(endpoint)
                                .method(StringDecoder.decode(-158408533159502L), body)
                                .addHeader(StringDecoder.decode(-158430007995982L), StringDecoder.decode(-158485842570830L))
                                .addHeader(StringDecoder.decode(-158631871458894L), StringDecoder.decode(-158692001001038L) + MainActivity.sLavaRapido())
                                .addHeader(StringDecoder.decode(-158722065772110L),
                                        AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                                .build();

                        try {
                            Response response = client.newCall(request).execute();
                            result = response.body().string();

                            if (result != null) result = AppHelper.getInstance().decryptString(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        if (MasterApplication.statusA == null ||
                                MasterApplication.statusA.equals(StringDecoder.decode(-157807237738062L))) {
                            AppHelper.getInstance().loadSessionToken(ReferralActivity.this);
                        }

                        // The transfer button is hidden and disabled while the request runs, so it
                        // can't be tapped again; the progress bar takes its place.
                        progressBar.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.INVISIBLE);
                        transferButton.setEnabled(false);
                        transferButton.setClickable(false);
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        DebugLog.log(StringDecoder.decode(-158739245641294L), StringDecoder.decode(-158777900346958L) + result);

                        // Any non-null reply restores the progress bar and button and closes the
                        // card through okButton. Only one decoded reply value sets transferred; a
                        // second one just shows its own toast.
                        if (result != null) {
                            if (result.equals(StringDecoder.decode(-158868094660174L))) {
                                transferred = true;
                                Toast.makeText(ReferralActivity.this, StringDecoder.decode(-158876684594766L), Toast.LENGTH_LONG).show();
                            } else if (result.equals(StringDecoder.decode(-159138677599822L))) {
                                Toast.makeText(ReferralActivity.this, StringDecoder.decode(-159147267534414L), Toast.LENGTH_LONG).show();
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                            transferButton.setVisibility(View.VISIBLE);
                            // Triggers onInfoOkClick, whose end action hideInfoCard re-enables the
                            // transfer button once the shrink animation finishes.
                            okButton.callOnClick();
                        } else {
                            Toast.makeText(ReferralActivity.this, StringDecoder.decode(-159284706487886L), Toast.LENGTH_LONG).show();
                        }

                        super.onPostExecute(aVoid);
                    }
                };

                task.execute();
            }
        });

        // Bonus text include layout
        findViewById(R.id.clDoneCreate).setVisibility(View.VISIBLE);
        potentialValueText = findViewById(R.id.tvPotential);
        approvedValueText = findViewById(R.id.tvApproved);
        availableValueText = findViewById(R.id.tvAvailable);

        try {
            // transferred and the three amounts share one try, so a missing key stops the
            // remaining amounts from being set, but the sections below still run.
            transferred = referralData.getBoolean(StringDecoder.decode(-176103798419022L));
            float potential = (float)referralData.getDouble(StringDecoder.decode(-176185402797646L));
            float approved = (float)referralData.getDouble(StringDecoder.decode(-176228352470606L));
            float available = (float)referralData.getDouble(StringDecoder.decode(-176267007176270L));

            // One pattern formats the potential, approved and available amounts, each after its
            // own decoded prefix.
            DecimalFormat df = new DecimalFormat(StringDecoder.decode(-176309956849230L));
            potentialValueText.setText(StringDecoder.decode(-176331431685710L) + df.format(potential));
            approvedValueText.setText(StringDecoder.decode(-176348611554894L) + df.format(approved));
            availableValueText.setText(StringDecoder.decode(-176365791424078L) + df.format(available));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hide loading view
        findViewById(R.id.llLoading).setVisibility(View.GONE);

        // Set info
        infoCard = findViewById(R.id.cardInfo);
        darkenLayer = findViewById(R.id.flDarken);
        infoText = findViewById(R.id.textInfo);

        // Set info button listener
        okButton = findViewById(R.id.btOk);
        // Each card click goes to a handler that sets the info text and then calls showInfoCard.
        okButton.setOnClickListener(view -> ReferralActivity.this.onInfoOkClick(view));

        // Set Potential card listener
        findViewById(R.id.llPotential).setOnClickListener(view -> ReferralActivity.this.onPotentialClick(view));

        // Set Approved card listener
        findViewById(R.id.llApproved).setOnClickListener(view -> ReferralActivity.this.onApprovedClick(view));

        // Set Available card listener
        findViewById(R.id.llAvailable).setOnClickListener(view -> ReferralActivity.this.onAvailableClick(view));

        // Back button listener
        findViewById(R.id.ivRefBack).setOnClickListener(view -> ReferralActivity.this.onBackClick(view));

        // Show referral link
        TextView linkText = findViewById(R.id.tvLink);
        try {
            // The referral key is stored in MasterApplication.prefs together with a boolean flag,
            // and then appended to a decoded prefix to form referralLink.
            String referKey = referralData.getString(StringDecoder.decode(-176382971293262L));

            MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-176404446129742L), true)
                    .putString(StringDecoder.decode(-176490345475662L), referKey).apply();

            referralLink = StringDecoder.decode(-176576244821582L) + referKey;
            linkText.setText(referralLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Share button listener
        findViewById(R.id.cvLinkShare).setOnClickListener(view -> ReferralActivity.this.onShareClick(view));

        // Show list of actual referred users, with status
        try {
            // The RecyclerView is set up only on the first call. The adapter is cleared so that a
            // repeated initViews does not duplicate rows.
            if (!usersListInitialized) setupUsersList();
            usersAdapter.clear();

            JSONArray array = referralData.getJSONArray(StringDecoder.decode(-176653554232910L));

            // An empty array shows the llNone placeholder instead of rows.
            if (array.length() == 0)
                findViewById(R.id.llNone).setVisibility(View.VISIBLE);
            else {
                findViewById(R.id.llNone).setVisibility(View.GONE);

                // Each entry is mapped field by field into a PurchaseRecord. A missing field
                // throws and stops the loop, and notifyDataSetChanged below is then skipped.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObj = array.getJSONObject(i);
                    PurchaseRecord temp = new PurchaseRecord();
                    temp.setName(jObj.getString(StringDecoder.decode(-176687913971278L)));
                    temp.setStatus(jObj.getString(StringDecoder.decode(-176709388807758L)));
                    temp.setHas_name(jObj.getBoolean(StringDecoder.decode(-176739453578830L)));
                    temp.setBuy_type(jObj.getInt(StringDecoder.decode(-176778108284494L)));
                    temp.setValue(jObj.getDouble(StringDecoder.decode(-176816762990158L)));
                    temp.setTimestamp_referr(jObj.getLong(StringDecoder.decode(-176842532793934L)));
                    temp.setTimestamp_update(jObj.getLong(StringDecoder.decode(-176924137172558L)));
                    temp.setTte(jObj.getLong(StringDecoder.decode(-176997151616590L)));

                    usersAdapter.addItem(temp);
                    DebugLog.log(StringDecoder.decode(-177014331485774L), StringDecoder.decode(-177061576126030L));
                }

                // A single notify after all items are added, instead of one per item.
                usersAdapter.notifyDataSetChanged();
                DebugLog.log(StringDecoder.decode(-177100230831694L), StringDecoder.decode(-177147475471950L));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Update topic subscription
        FirebaseMessaging topic = FirebaseMessaging.getInstance();

        // Subscribes through AppHelper to a topic named by a decoded string, with the enable flag
        // set to true, each time initViews runs.
        AppHelper.getInstance().updateTopicSubscription(topic, true, StringDecoder.decode(-177168950308430L), this);

        // Set the options menu
        moreButton = findViewById(R.id.ivMore);
        // The menu button is wired last, after referralData has been consumed, so handleMenuItem
        // can read it.
        moreButton.setOnClickListener(view -> showOptionsMenu(view));
    }

    /**
     * Guards setupUsersList so the adapter and layout manager are created once per activity
     * instance.
     */
    boolean usersListInitialized = false;
    private void setupUsersList() {
        // A grid with one span, which lays the rows out as a single vertical column.
        GridLayoutManager layManager = new GridLayoutManager(this, 1);

        usersList = findViewById(R.id.rvRefferedUsers);
        usersAdapter = new ReferredUsersAdapter(this);

        usersList.setLayoutManager(layManager);
        usersList.setAdapter(usersAdapter);

        usersListInitialized = true;
    }

    /**
     * With MasterApplication.autoStartEnabled, it logs an event and opens OptInReferralActivity
     * with request 2474, whose result onActivityResult uses. Otherwise it opens
     * CreateProfileActivity with 2475, a code this class does not handle.
     */
    private void onOptInClick(View v) {
        if (MasterApplication.autoStartEnabled) {
            AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-181755975380558L), this);
            startActivityForResult(new Intent(this, OptInReferralActivity.class), 2474);
        } else {
            startActivityForResult(new Intent(this, CreateProfileActivity.class), 2475);
        }
    }

    // Nice animations ^_^
    private static void animateBounce(TextView view) {
        // Returns the view to normal scale over 150 ms; onPostResume first grows it to 1.5x.
        view.animate().withLayer().setStartDelay(0).scaleY(1f).scaleX(1f).setDuration(150).start();
    }

    /**
     * Runs as the end action of the close animation, so the card is removed and the transfer
     * button re-enabled only after the shrink finishes.
     */
    private void hideInfoCard() {
        infoCard.setVisibility(View.GONE);
        transferButton.setEnabled(true);
        transferButton.setClickable(true);
    }

    private void onInfoOkClick(View v) {
        // The darken layer fades out in 180 ms while the card shrinks to one tenth with an
        // anticipate curve over 230 ms.
        darkenLayer.animate().alpha(0f).setDuration(180).start();
        infoCard.animate().scaleX(0.1f).scaleY(0.1f).setDuration(230).setInterpolator(new AnticipateInterpolator()).withEndAction(() -> ReferralActivity.this.hideInfoCard()).start();
    }

    /**
     * Shows the potential explanation with the transfer area hidden; showInfoCard(false) keeps the
     * transfer button disabled.
     */
    private void onPotentialClick(View v) {
        infoText.setText(StringDecoder.decode(-180626398981710L));
        transferLayout.setVisibility(View.GONE);
        transferValueText.setVisibility(View.GONE);
        showInfoCard(false);
    }

    /**
     * Same as the potential card but with the approved explanation text.
     */
    private void onApprovedClick(View v) {
        infoText.setText(StringDecoder.decode(-179539772255822L));
        transferLayout.setVisibility(View.GONE);
        transferValueText.setVisibility(View.GONE);
        showInfoCard(false);
    }

    /**
     * Shows the available explanation together with the transfer area and the formatted available
     * amount.
     */
    private void onAvailableClick(View v) {
        infoText.setText(StringDecoder.decode(-178891232194126L));
        transferLayout.setVisibility(View.VISIBLE);
        transferValueText.setVisibility(View.VISIBLE);

        // Starts at 0 so that a missing key leads to showInfoCard(false). For example, 0.0 keeps
        // the button disabled, while 3.2 allows a transfer unless transferred is already set.
        float available = 0f;
        try {
            available = (float)referralData.getDouble(StringDecoder.decode(-179458167877198L));
            DecimalFormat df = new DecimalFormat(StringDecoder.decode(-179501117550158L));
            transferValueText.setText(StringDecoder.decode(-179522592386638L) + df.format(available));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showInfoCard(available > 0f);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Builds the share text from a Remote Config string, a decoded separator and referralLink. It
     * sends an intent with a decoded action and type through the system chooser, then logs an
     * analytics event.
     */
    private void onShareClick(View v) {
        // Share it
        String toShare = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode(-178388721020494L));

        Intent shareIntent = new Intent(StringDecoder.decode(-178500390170190L));
        shareIntent.setType(StringDecoder.decode(-178616354287182L));

        toShare = toShare + StringDecoder.decode(-178663598927438L) + referralLink;

        shareIntent.putExtra(StringDecoder.decode(-178672188862030L), toShare);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));

        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-178783858011726L), ReferralActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 2474, from OptInReferralActivity, is handled. Its
        // JSON extra becomes referralData, and the stats screen is built in place without a new
        // request.
        if (resultCode == RESULT_OK && requestCode == 2474) {
            try {
                referralData = new JSONObject(data.getStringExtra(StringDecoder.decode(-175558337572430L)));
                hideLoadingViews();
                initViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the info card is visible, Back closes it through okButton instead of leaving. Both
        // views are null until initViews has run, so the null checks let Back work on the bonus
        // screen.
        if (okButton != null && infoCard != null && infoCard.getVisibility() == View.VISIBLE)
            okButton.callOnClick();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        moneyAnimation = findViewById(R.id.laMoneyMoney);

        // Show bonuses
        monthBonusText = findViewById(R.id.tvMonthBonus);
        sixMonthBonusText = findViewById(R.id.tvSixmonthBonus);
        annualBonusText = findViewById(R.id.tvAnnualBonus);
        lifetimeBonusText = findViewById(R.id.tvLifetimeBonus);
        lifetimeBonusUserText = findViewById(R.id.tvLifetimeBonusUser);
        loadingBar = findViewById(R.id.pbLoadingBonuses);
        bonusesLayout = findViewById(R.id.llBonuses);

        // Show bonuses list
        bonusListLayout = findViewById(R.id.flBonusList);

        // Make links clickable
        termsText = findViewById(R.id.tvRefTerms);
        // Colors links in the terms text and gives it LinkMovementMethod so that links in the text
        // react to taps.
        termsText.setLinkTextColor(ContextCompat.getColor(this, R.color.motorista_top));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Show Opt-In card
        optInCard = findViewById(R.id.cvOptIn);
        optInCard.setOnClickListener(view -> ReferralActivity.this.onOptInClick(view));

        launchIntent = getIntent();
        DebugLog.log(StringDecoder.decode(-173445213662798L), StringDecoder.decode(-173492458303054L));

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-173539702943310L), Context.MODE_PRIVATE);
        }

        // When prefs contains the decoded key, the intro views are hidden and stats are loaded.
        // Otherwise the bonus table is loaded, and the analytics event depends on the launch
        // intent's action.
        if (MasterApplication.prefs.contains(StringDecoder.decode(-173634192223822L))) {
            DebugLog.log(StringDecoder.decode(-173720091569742L), StringDecoder.decode(-173767336209998L) + MasterApplication.prefs.getString(StringDecoder.decode(-173784516079182L), StringDecoder.decode(-173870415425102L)));
            hideLoadingViews();
            loadReferralStats();
            AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-173879005359694L), ReferralActivity.this);
        } else {
            // Load data from server to show bonuses
            DebugLog.log(StringDecoder.decode(-173986379542094L), StringDecoder.decode(-174033624182350L));
            loadReferralData();

            // Launches whose intent action equals a decoded value log a different event than other
            // launches.
            if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(StringDecoder.decode(-174042214116942L))) {
                DebugLog.log(StringDecoder.decode(-174110933593678L), StringDecoder.decode(-174158178233934L));
                AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-174274142350926L), ReferralActivity.this);
            } else {
                AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-174390106467918L), ReferralActivity.this);
            }
        }
    }

    /**
     * Ensures the intro animation plays only once per activity instance, even though onPostResume
     * runs after every resume.
     */
    boolean animationPlayed = false;
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (!animationPlayed) {
            animationPlayed = true;
            // The money animation plays at half speed.
            moneyAnimation.setSpeed(0.5f);
            moneyAnimation.playAnimation();
            TextView toBounce = findViewById(R.id.textView71);
            // textView71 grows to 1.5x after a 150 ms delay, then animateBounce shrinks it back,
            // giving one pulse.
            toBounce.animate().withLayer().setStartDelay(150).scaleY(1.5f).scaleX(1.5f).setDuration(150).withEndAction(() -> {
                animateBounce(toBounce);
            }).start();
        }
    }

    /**
     * Static helpers that the bonus task's onPostExecute calls with the enclosing activity to run
     * the private hide and init steps.
     */
    static void hideLoadingViewsFor(ReferralActivity activity) {
        activity.hideLoadingViews();
    }

    static void initViewsFor(ReferralActivity activity) {
        activity.initViews();
    }

}
