package com.galroren.rebu;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.util.PurchaseV4;

import java.nio.charset.StandardCharsets;

import strings.StringDecoder;

/**
 * The subscribe screen that BluetoothButtonActivity opens in Brazil when Remote Config asks for
 * it. It holds what its helpers work on: the plan panel with the student e-mail form that
 * SubscribeRequestTask sends, the restore card, the payment dialog and the address card that the
 * slide runnables bring in, and the card id that ResultReceiver hands on.
 */
public class SubscribeNewActivity extends AppCompatActivity {

    View firstPanel2, pager, bottomText, basicCard, restoreCard, btnMore, layPricesFree, layPricesAluno, dialogLayout, busyIndicator;
    TextView actionButtonLabel, errorText3, ctaLabelText;
    EditText editEmail;
    View dialogFrame, dialogProgress, addressCard, addressFormPanel, addressBoletoFrame, addressProgress, infoLayout, bottomCard;

    FirebaseRemoteConfig remoteConfig;

    // Play purchases of each plan; the billing stand-in reports none.
    PurchaseV4 monthlyPurchase, annualPurchase, familyPlanPurchase, premiumPlanPurchase;
    boolean autoRenewThird, consumeInProgress, isAnnualSelected, isPageListenerActive, isNewPricing, isFirstLaunch;
    boolean restoreMode, cpfValidated, formValid, dismissed;
    String nextScreen;
    long cardId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_new);

        firstPanel2 = findViewById(R.id.firstPanel2);
        pager = findViewById(R.id.slideViewPager);
        bottomText = findViewById(R.id.tvBottomText);
        basicCard = findViewById(R.id.cvBasic);
        restoreCard = findViewById(R.id.cvRestore);
        btnMore = findViewById(R.id.btnMore);
        layPricesFree = findViewById(R.id.layPrices_FREE);
        layPricesAluno = findViewById(R.id.layPrices_ALUNO);
        errorText3 = findViewById(R.id.tvError3);
        ctaLabelText = findViewById(R.id.tvCtaLabel);
        dialogLayout = findViewById(R.id.layDialog);
        editEmail = findViewById(R.id.editEmail);
        actionButtonLabel = findViewById(R.id.tvEnviar);
        busyIndicator = findViewById(R.id.pbLoading);
        dialogFrame = findViewById(R.id.flDialog);
        dialogProgress = findViewById(R.id.pbDialog);
        addressCard = findViewById(R.id.cvAddress);
        addressFormPanel = findViewById(R.id.layAddressForm);
        addressBoletoFrame = findViewById(R.id.flAddressBoleto);
        addressProgress = findViewById(R.id.pbAddress);
        infoLayout = findViewById(R.id.layInfo);
        bottomCard = findViewById(R.id.cvBottom);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The action button sends the typed e-mail to ask for the student price.
        findViewById(R.id.btnAction).setOnClickListener(v -> {
            String email = editEmail.getText().toString().trim().toLowerCase();
            if (!email.isEmpty()) {
                String url = new String(Base64.decode(MainActivity.sRequestEmailAluno(), Base64.URL_SAFE), StandardCharsets.UTF_8);
                new SubscribeRequestTask(this, email, url).execute();
            }
        });
        btnMore.setOnClickListener(v -> handler.post(new SlideInFirstRunnable(this)));
        restoreCard.setOnClickListener(v -> handler.post(new ResetStateRunnable(this)));
        findViewById(R.id.btnAddressBack).setOnClickListener(v -> closeAddress(addressFormPanel, new SimpleAnimationListener(this)));
        findViewById(R.id.btnBoletoBack).setOnClickListener(v -> closeAddress(addressBoletoFrame, new VisibilityAnimationListener(this)));

        resultReceiver = new ResultReceiver(this);
        registerReceiver(resultReceiver, new IntentFilter(StringDecoder.decode(-583223748406862L)));
    }

    private void closeAddress(View panel, Animation.AnimationListener listener) {
        Animation fade = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fade.setAnimationListener(listener);
        panel.startAnimation(fade);
    }

    /**
     * Brings the form back as the screen opens: the plans and the e-mail form, usable again.
     */
    void resetState() {
        restoreMode = false;
        dialogLayout.setAlpha(1.0F);
        dialogLayout.setVisibility(View.VISIBLE);
        editEmail.setEnabled(true);
        editEmail.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        bottomText.setVisibility(View.VISIBLE);
        basicCard.setVisibility(View.VISIBLE);
        layPricesFree.setVisibility(View.GONE);
        restoreCard.setVisibility(View.VISIBLE);
        restoreCard.setClickable(true);
        actionButtonLabel.setText(getString(R.string.subscribe_old_screen));
    }

    /**
     * Shows the server's reply to the user.
     */
    static void relayStatus(SubscribeNewActivity activity, String status) {
        Toast.makeText(activity, status, Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps the card that the payment sent back and brings in the address card for it.
     */
    static void processCardId(SubscribeNewActivity activity, Context context, long cardId) {
        activity.cardId = cardId;
        activity.handler.post(new SlideInSecondRunnable(activity));
    }

    @Override
    protected void onDestroy() {
        dismissed = true;
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }
}
