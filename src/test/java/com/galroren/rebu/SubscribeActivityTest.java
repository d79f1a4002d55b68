package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.data2.AppHelper;
import backend.BackendServer;
import backend.SubscribeEndpoints;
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

    // The student price: the typed e-mail goes to the backend, whose answer for a known student shows the student plan.
    @Test
    public void aStudentEmailAsksTheBackendForTheStudentPrice() throws Exception {
        BackendServer.start();
        SubscribeEndpoints.students.put("ana@usp.br", StringDecoder.decode(-1130655984987726L));
        SubscribeActivity paywall = openPaywall(0);
        ((EditText) paywall.findViewById(R.id.editEmail)).setText(" Ana@USP.br");
        paywall.findViewById(R.id.btnSignup).performClick();
        ServiceTestSupport.waitFor(() -> paywall.findViewById(R.id.pbLoading).getVisibility() == View.GONE);

        String sent = new String(Base64.decode(BackendServer.receivedOn("requestEmailAluno").get(0).body, Base64.URL_SAFE));
        assertEquals("ana@usp.br", new JSONObject(sent).getString("email"));
        assertEquals(paywall.getString(R.string.subscribe_old_screen), ((TextView) paywall.findViewById(R.id.tvEnviar)).getText().toString());
        assertEquals(View.GONE, paywall.findViewById(R.id.layEmail).getVisibility());
        assertFalse(MainActivity.isPremium);
    }
}
