package com.galroren.rebu.util;

import android.content.Context;

/**
 * The app-wide services that the screens reach through the application.
 */
public class ServiceHolder {

    public final BillingManager billingManager;

    public ServiceHolder(Context context) {
        billingManager = new BillingManager(context);
    }
}
