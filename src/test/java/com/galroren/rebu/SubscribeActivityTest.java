package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.data2.AppHelper;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @After
    public void unpaid() {
        BillingClient.setTestPurchases(Collections.emptyList());
        MainActivity.isPremium = false;
    }

    private SubscribeActivity openPaywall(int screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHelper.getInstance().openSubscribeActivity(main, screen);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        SubscribeActivity paywall = Robolectric.buildActivity(SubscribeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return paywall;
    }

    @Test
    public void paywallOpensOnTheSlideOfTheFeatureThatAskedForIt() {
        SubscribeActivity paywall = openPaywall(6);
        ViewPager pager = paywall.findViewById(R.id.slideViewPager);
        assertEquals(5, pager.getCurrentItem());
        TextView heading = pager.findViewById(R.id.slide_heading);
        assertEquals(paywall.getString(R.string.backup_in_cloud), heading.getText().toString());

        SubscribeActivity fromMenu = openPaywall(0);
        ViewPager first = fromMenu.findViewById(R.id.slideViewPager);
        assertEquals(0, first.getCurrentItem());
        assertEquals(fromMenu.getString(R.string.best_region_subs_titlee),
                ((TextView) first.findViewById(R.id.slide_heading)).getText().toString());
    }

    @Test
    public void choosingAPlanStartsBillingWhichAnswersUnpaid() {
        SubscribeActivity paywall = openPaywall(2);
        paywall.findViewById(R.id.lay_12MO).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isPremium);
        assertFalse(MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false));
    }

    @Test
    public void aPurchaseThatTheStoreReportsUnlocksThePlan() throws Exception {
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.galroren.rebu\",\"productIds\":[\""
                + StringDecoder.decode(-1145293233532494L) + "\"],\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true}";
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(json, "")));
        openPaywall(0);
        assertTrue(MainActivity.isPremium);
        assertTrue(MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false));
    }
}
