package com.galroren.rebu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import strings.StringDecoder;

/**
 * The app's link to Play Billing: starts the purchase flow of a plan, and sends each purchase
 * that Play reports as the purchase broadcast that the subscribe screen listens for.
 */
public class BillingManager {

    public final BillingClient billingClient;
    private final Context context;

    public BillingManager(Context context) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
    }

    public void connect() {
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String oldSku) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setOldSku(oldSku).build());
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Intent intent = new Intent(StringDecoder.decode(-1121653733535310L));
                intent.putExtra(StringDecoder.decode(-1132425511513678L), purchase.getOriginalJson());
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } else if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(context, result.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
