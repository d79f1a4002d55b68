/*
 * Runs the sign-up screen, which offers three ways in: Facebook, Google and email. It records in
 * static MasterApplication flags which of four intent extras started it, then wires the buttons.
 * The Facebook result goes to FacebookLoginCallback through the CallbackManager, and the Google
 * result arrives in onActivityResult. Both paths call requestProfileStatus, which posts an
 * encrypted JSON payload on an AsyncTask and waits for it: 0 leads to InsertProfileActivity, and 1
 * stores the returned profile and moves on from onPostExecute. The email path opens
 * InsertProfileActivity straight away with values already stored in preferences. The loading
 * overlay is shown and hidden through static helpers so FacebookLoginCallback can reach it.
 */
package com.galroren.rebu;

import com.facebook.CallbackManager;

import com.facebook.login.LoginManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.data2.AppHelper;

import app.log.DebugLog;

import topics.TopicSubscriber;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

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

public class CreateProfileActivity extends AppCompatActivity {

    /**
     * Source codes passed as an intent extra to InsertProfileActivity. The Google path also sends
     * the literal 1 and the Facebook callbacks send 2 to requestProfileStatus, matching these
     * values.
     */
    public static int googleSourceType = 1;
    public static int facebookSourceType = 2;
    public static int emailSourceType = 3;
    CardView btnFacebook, btnGoogle, btnEmail;
    TextView tvTerms;
    LottieAnimationView animationView;
    public RelativeLayout loadingLayout;
    /**
     * Request code for the Google sign-in intent; onActivityResult only handles a Google result
     * when the code matches this value.
     */
    int GOOGLE_SIGN_IN_REQUEST = 6546;
    /**
     * Must receive every onActivityResult call, or the Facebook login never reaches
     * FacebookLoginCallback.
     */
    CallbackManager callbackManager;
    /**
     * onPostResume runs on every resume, so this flag keeps the intro animation to one start per
     * activity instance.
     */
    Boolean animationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final CreateProfileActivity activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        loadingLayout = findViewById(R.id.loadingLayout);
        // These flags are static and outlive the activity, so all four are cleared before the
        // checks. Because the checks form an else-if chain, at most one flag is set, in the order
        // first to fourth.
        MasterApplication.startedWithFirstExtra = false;
        MasterApplication.startedWithSecondExtra = false;
        MasterApplication.startedWithThirdExtra = false;
        MasterApplication.startedWithFourthExtra = false;
        if (getIntent() != null && getIntent().hasExtra(StringDecoder.decode(-576850016939598L))) {
            MasterApplication.startedWithFirstExtra = true;
        } else if (getIntent() != null && getIntent().hasExtra(StringDecoder.decode(-576901556547150L))) {
            MasterApplication.startedWithSecondExtra = true;
        } else if (getIntent() != null && getIntent().hasExtra(StringDecoder.decode(-576991750860366L))) {
            MasterApplication.startedWithThirdExtra = true;
        } else if (getIntent() != null && getIntent().hasExtra(StringDecoder.decode(-577112009944654L))) {
            MasterApplication.startedWithFourthExtra = true;
        }
        callbackManager = CallbackManager.Factory.create();

        // Registered before any button can start a login, so the callback is in place when the
        // result comes back.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        btnFacebook = findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay shown here is hidden by FacebookLoginCallback on error, cancel or a
                // declined permission.
                showLoadingFor(activity);
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(StringDecoder.decode(-914709324312142L), StringDecoder.decode(-914773748821582L)));
            }
        });
        tvTerms = findViewById(R.id.tvTerms);
        // Makes links in the terms text clickable.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        btnGoogle = findViewById(R.id.btnGoogle);
        // The handlers call private methods through the captured activity reference.
        btnGoogle.setOnClickListener(view -> activity.startGoogleSignIn(view));
        btnEmail = findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(view -> activity.openEmailProfile(view));
        animationView = findViewById(R.id.animation_view);


    }


    @Override
    protected void onPostResume() {


        super.onPostResume();
        if (!animationStarted) {
            animationStarted = true;
            // Playback starts first and is then capped at frame 89, so the animation stops there
            // instead of running to the end.
            animationView.playAnimation();
            animationView.setMaxFrame(89);
        }

    }


    /**
     * Shows the overlay, then launches the Google account picker with email, ID and profile
     * requested. The chosen account comes back in onActivityResult under GOOGLE_SIGN_IN_REQUEST.
     */
    private void startGoogleSignIn(View view) {
        showLoading();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        DebugLog.log(StringDecoder.decode(-579156414377550L), StringDecoder.decode(-579233723788878L));
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST);
        DebugLog.log(StringDecoder.decode(-579272378494542L), StringDecoder.decode(-579349687905870L));
    }


    /**
     * Skips any server check. It forwards emailSourceType and four stored preference strings (each
     * with a default when absent) to InsertProfileActivity, then finishes so Back does not return
     * here.
     */
    private void openEmailProfile(View view) {
        Intent intent = new Intent(this, InsertProfileActivity.class);
        intent.putExtra(StringDecoder.decode(-578005363142222L), emailSourceType);

        // Preferences are opened lazily because MasterApplication.prefs may not have been set yet.
        if (MasterApplication.prefs == null)
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-578026837978702L), MODE_PRIVATE);
        intent.putExtra(StringDecoder.decode(-578121327259214L), MasterApplication.prefs.getString(StringDecoder.decode(-578172866866766L), StringDecoder.decode(-578336075624014L)));
        intent.putExtra(StringDecoder.decode(-578340370591310L), MasterApplication.prefs.getString(StringDecoder.decode(-578366140395086L), StringDecoder.decode(-578533644119630L)));
        intent.putExtra(StringDecoder.decode(-578537939086926L), MasterApplication.prefs.getString(StringDecoder.decode(-578563708890702L), StringDecoder.decode(-578731212615246L)));
        intent.putExtra(StringDecoder.decode(-578735507582542L), MasterApplication.prefs.getString(StringDecoder.decode(-578752687451726L), StringDecoder.decode(-578911601241678L)));
        DebugLog.log(StringDecoder.decode(-578915896208974L), StringDecoder.decode(-578993205620302L));
        DebugLog.log(StringDecoder.decode(-579040450260558L), StringDecoder.decode(-579117759671886L));
        startActivity(intent);

        finish();

    }

    /**
     * Returns 1 when the server knows the email, 0 when it does not, and -1 when a proxy is
     * detected, the request fails, the reply matches neither case, or the wait is interrupted.
     * Only result 1 is acted on inside this method; callers handle 0 themselves.
     */
    private Integer requestProfileStatus(String mail, int type) {
        loadingLayout.setVisibility(View.VISIBLE);
        AsyncTask<Object, Void, Integer> postRequest = new AsyncTask<Object, Void, Integer>() {
            // Holds the server reply for onPostExecute; it is replaced only when the result is 1.
            String profileResponse = StringDecoder.decode(-619799689899598L);

            @Override
            protected Integer doInBackground(Object... params) {

                String mail = (String) params[0];
                Integer type = (Integer) params[1];


                // The endpoint URL is the URL-safe Base64 decoding of MainActivity.sCheckEmail().
                String value = new String(android.util.Base64.decode(MainActivity.sCheckEmail(), Base64.URL_SAFE));
                JSONObject jsonObjectSend = null;
                // The object is created before any put, so a failed put is only logged and a
                // partial payload is still sent.
                try {
                    jsonObjectSend = new JSONObject();
                    jsonObjectSend.put(StringDecoder.decode(-619803984866894L), mail);
                    jsonObjectSend.put(StringDecoder.decode(-619829754670670L), type);

                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-619851229507150L), Context.MODE_PRIVATE);

                    jsonObjectSend.put(StringDecoder.decode(-619945718787662L), MasterApplication.prefs.getString(StringDecoder.decode(-620010143297102L), StringDecoder.decode(-620117517479502L)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Restricts the connection to TLS 1.2 and three AES-GCM suites. A server that
                // supports none of them fails the handshake, which lands in the IOException branch
                // and yields -1.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
                // Connect and read each time out after 15 seconds, and retries are off, so one
                // failed connection goes straight to the catch.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false).build();
                MediaType JSON = MediaType.parse(StringDecoder.decode(-620121812446798L));
                // The body is a literal prefix followed by the encrypted JSON text.
                RequestBody body = RequestBody.create(StringDecoder.decode(-620336560811598L) + AppHelper.getInstance().encryptPayload(jsonObjectSend.toString()), JSON);

                // Abort without a request when a proxy is detected
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext()))
                    return -1;

                // Headers carry the app version code, MasterApplication.statusA, a prefixed value
                // from MainActivity.sLavaRapido() and an encrypted token built from the context.
                final Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-620362330615374L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-620413870222926L), MasterApplication.statusA)
                        .url(value)
                        .addHeader(StringDecoder.decode(-620448229961294L), StringDecoder.decode(-620508359503438L) + MainActivity.sLavaRapido()) // add request headers
                        .addHeader(StringDecoder.decode(-620538424274510L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext()))
                        .post(body)
                        .build();
                try {
                    // A blocking call, which is allowed here because doInBackground runs off the
                    // main thread.
                    Response response = client.newCall(request).execute();
                    if (response.body() == null)
                        return -1;
                    String string = response.body().string();
                    // Every reply except one specific literal is decrypted first; that literal is
                    // compared as-is in the checks below.
                    if (!string.equals(StringDecoder.decode(-620555604143694L)))
                        string = AppHelper.getInstance().decryptString(string);
                    // A reply containing both markers counts as an existing profile and is kept
                    // for onPostExecute. A reply equal to one exact literal means no profile, and
                    // anything else is logged and counted as failure.
                    if (string.contains(StringDecoder.decode(-620559899110990L)) && string.contains(StringDecoder.decode(-620577078980174L))) {
                        String tag = StringDecoder.decode(-620602848783950L);
                        DebugLog.log(tag, StringDecoder.decode(-620662978326094L) + string);

                        profileResponse = string;
                        return 1;
                    } else if (string.equals(StringDecoder.decode(-620735992770126L)))
                        return 0;
                    else {
                        String tag = StringDecoder.decode(-620761762573902L);
                        DebugLog.log(tag, StringDecoder.decode(-620821892116046L) + string);

                        return -1;
                    }
                } catch (IOException e) {
                    String tag = StringDecoder.decode(-620839071985230L);
                    DebugLog.log(tag, StringDecoder.decode(-620899201527374L));
                    e.printStackTrace();
                }

                // Reached only when the call threw an IOException.
                return -1;
            }

            @Override
            protected void onPostExecute(final Integer result) {

                loadingLayout.setVisibility(View.GONE);

                // Statuses 0 and -1 do nothing here. For 0 the caller opens the sign-up form.
                if (result == 1) {

                    try {
                        JSONObject jsonObject = new JSONObject(profileResponse);

                        if (MasterApplication.prefs == null)
                            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-620907791461966L), Context.MODE_PRIVATE);


                        // This flag is set before any field is read, so it stays true even if a
                        // later getString throws.
                        MasterApplication.autoStartEnabled = true;
                        // Only the user name has a fallback. Every other field uses getString or
                        // getInt, which throw JSONException when the key is missing; the whole
                        // chain then aborts before apply(), so nothing is written.
                        String userName = StringDecoder.decode(-621002280742478L);
                        if (jsonObject.has(StringDecoder.decode(-621006575709774L)))
                            userName = jsonObject.getString(StringDecoder.decode(-621032345513550L));
                        MasterApplication.prefs
                                .edit()
                                .putBoolean(StringDecoder.decode(-621058115317326L), true)
                                .putString(StringDecoder.decode(-621225619041870L), jsonObject.getString(StringDecoder.decode(-621388827799118L)))
                                .putString(StringDecoder.decode(-621410302635598L), jsonObject.getString(StringDecoder.decode(-621577806360142L)))
                                .putString(StringDecoder.decode(-621603576163918L), userName)
                                .putString(StringDecoder.decode(-621771079888462L), jsonObject.getString(StringDecoder.decode(-621929993678414L)))
                                .putString(StringDecoder.decode(-621947173547598L), jsonObject.getString(StringDecoder.decode(-622097497402958L)))
                                .putInt(StringDecoder.decode(-622123267206734L), jsonObject.getInt(StringDecoder.decode(-622256411192910L)))
                                .apply();
                        // A second, separate preferences file receives one more field from the
                        // reply plus a true flag.
                        getSharedPreferences(StringDecoder.decode(-622277886029390L), Context.MODE_PRIVATE)
                                .edit()
                                .putString(StringDecoder.decode(-622325130669646L), jsonObject.getString(StringDecoder.decode(-622492634394190L)))
                                .putBoolean(StringDecoder.decode(-622518404197966L), true)
                                .apply();
                        String tag = StringDecoder.decode(-622685907922510L);
                        DebugLog.log(tag, StringDecoder.decode(-622746037464654L));
                        try {
                            // The broadcast is limited to this app's package, and its boolean
                            // extra mirrors the server flag. Failures are caught here so
                            // navigation below still runs.
                            if (jsonObject.getBoolean(StringDecoder.decode(-622754627399246L))) {

                                DebugLog.log(StringDecoder.decode(-622814756941390L), StringDecoder.decode(-622874886483534L));
                                Intent intent = new Intent(StringDecoder.decode(-622883476418126L));
                                intent.setAction(StringDecoder.decode(-623068160011854L));
                                intent.putExtra(StringDecoder.decode(-623252843605582L), true);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            } else {
                                DebugLog.log(StringDecoder.decode(-623304383213134L), StringDecoder.decode(-623377397657166L));
                                Intent intent = new Intent(StringDecoder.decode(-623471886937678L));
                                intent.setAction(StringDecoder.decode(-623656570531406L));
                                intent.putExtra(StringDecoder.decode(-623841254125134L), false);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // If the activity started with none of the extras or only the first, it
                        // opens MainActivity with the profile data. If it started with the second,
                        // third or fourth, it returns RESULT_OK to its caller and finishes.
                        if (!MasterApplication.startedWithSecondExtra && !MasterApplication.startedWithThirdExtra && !MasterApplication.startedWithFourthExtra) {
                            final Intent registration_Completion_Intent = new Intent(CreateProfileActivity.this, MainActivity.class);
                            // With FLAG_ACTIVITY_SINGLE_TOP, a
                            // MainActivity already on top receives this through onNewIntent.
                            registration_Completion_Intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-623952923274830L), 1);
                            // Carries the source code the caller passed in, 1 for Google or 2 for
                            // Facebook.
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-624021642751566L), type);
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-624060297457230L), jsonObject.getString(StringDecoder.decode(-624086067261006L)));
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-624111837064782L), jsonObject.getString(StringDecoder.decode(-624133311901262L)));
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-624154786737742L), jsonObject.getString(StringDecoder.decode(-624180556541518L)));
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-624206326345294L), userName);
                            registration_Completion_Intent.putExtra(StringDecoder.decode(-624232096149070L), jsonObject.getString(StringDecoder.decode(-624249276018254L)));
                            DebugLog.log(StringDecoder.decode(-624266455887438L), StringDecoder.decode(-624343765298766L));
                            startActivity(registration_Completion_Intent);
                        } else {
                            CreateProfileActivity.this.setResult(RESULT_OK);
                            DebugLog.log(StringDecoder.decode(-624391009939022L), StringDecoder.decode(-624433959611982L));
                            finish();
                        }

                        // The analytics event and topic subscription run after either branch, but
                        // only when every JSON read above succeeded.
                        AppHelper helper = AppHelper.getInstance();
                        helper.logAnalyticsEvent(StringDecoder.decode(-624476909284942L), CreateProfileActivity.this);
                        helper.updateTopicSubscription(FirebaseMessaging.getInstance(), true, StringDecoder.decode(-624545628761678L), CreateProfileActivity.this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                super.onPostExecute(result);
            }

        };
        // Stays -1 when get() throws, so callers then see a failure.
        Integer status = Integer.valueOf(-1);
        try {
            // get() waits on the calling thread until doInBackground finishes. When this is called
            // from the main thread, onPostExecute is queued there and runs only after this method
            // has returned its status.
            status = postRequest.execute(mail, type).get();
            DebugLog.log(StringDecoder.decode(-577219384127054L), StringDecoder.decode(-577279513669198L) + status);
            // Hides the overlay here as well as in onPostExecute, so a 0 or -1 result does not
            // leave it showing.
            loadingLayout.setVisibility(View.GONE);
        } catch (ExecutionException e) {
            DebugLog.log(StringDecoder.decode(-577313873407566L), StringDecoder.decode(-577374002949710L));
            e.printStackTrace();
        } catch (InterruptedException e2) {
            DebugLog.log(StringDecoder.decode(-577382592884302L), StringDecoder.decode(-577442722426446L));
            e2.printStackTrace();
        }
        return status;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first and for every request code, so the Facebook SDK can pick out its own
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        // The Google result is read only on RESULT_OK. A cancel just hides the overlay, and any
        // other code leaves it as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // A null account hides the overlay and keeps the user on this screen.
                if (task.getResult() != null) {
                    TopicSubscriber.from(this).subscribe(StringDecoder.decode(-577451312361038L));

                    // Only status 0 opens the sign-up form here. Status 1 navigates from
                    // onPostExecute, and -1 leaves this screen open.
                    if (requestProfileStatus(task.getResult().getEmail(), 1) == 0) {
                        Intent registerProfile = new Intent(this, InsertProfileActivity.class);
                        registerProfile.putExtra(StringDecoder.decode(-577485672099406L), googleSourceType);
                        String username = task.getResult().getDisplayName();
                        // A null display name, or one equal to this literal, is replaced with a
                        // fallback.
                        if (username == null || username.equals(StringDecoder.decode(-577558686543438L)))
                            username = StringDecoder.decode(-577562981510734L);
                        registerProfile.putExtra(StringDecoder.decode(-577507146935886L), username);
                        registerProfile.putExtra(StringDecoder.decode(-577571571445326L), task.getResult().getEmail());
                        registerProfile.putExtra(StringDecoder.decode(-577597341249102L), MasterApplication.prefs.getString(StringDecoder.decode(-577623111052878L), StringDecoder.decode(-577790614777422L)));
                        // Sends the photo URL, or a literal fallback when the account has no
                        // photo.
                        registerProfile.putExtra(StringDecoder.decode(-577794909744718L), task.getResult().getPhotoUrl() != null ? task.getResult().getPhotoUrl().toString() : StringDecoder.decode(-577820679548494L));
                        registerProfile.putExtra(StringDecoder.decode(-577824974515790L), MasterApplication.prefs.getString(StringDecoder.decode(-577842154384974L), StringDecoder.decode(-578001068174926L)));
                        startActivity(registerProfile);
                        finish();
                    }
                } else {
                    CreateProfileActivity.hideLoadingFor(CreateProfileActivity.this);

                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            CreateProfileActivity.hideLoadingFor(CreateProfileActivity.this);
        }
    }

    /**
     * Makes the overlay visible, then fades it to full opacity.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.animate().alphaBy(0f).alpha(1f).start();

    }

    /**
     * Static wrappers let FacebookLoginCallback, in the same package, reach the private overlay
     * methods.
     */
    static void showLoadingFor(CreateProfileActivity activity) {
        activity.showLoading();
    }

    static void hideLoadingFor(CreateProfileActivity activity) {
        activity.hideLoading();
    }

    /**
     * The view is set to GONE only in the end action, after the fade to transparent has finished.
     */
    private void hideLoading() {
        loadingLayout.animate().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Package-level entry used by the Facebook callbacks. It blocks the same way
     * requestProfileStatus does.
     */
    static Integer runProfileRequest(CreateProfileActivity activity, String email, int type) {
        return activity.requestProfileStatus(email, type);
    }
}
