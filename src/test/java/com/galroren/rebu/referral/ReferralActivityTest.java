package com.galroren.rebu.referral;

import static com.galroren.rebu.referral.ReferralTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galroren.rebu.CreateProfileActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;

import backend.BackendServer;
import backend.ReferralEndpoints;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void newDriverSeesTheBonusTableAndOptsInWithAProfile() throws Exception {
        ReferralEndpoints.monthBonus = 7;
        ReferralActivity referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.llBonuses).getVisibility() == View.VISIBLE);
        ReferralEndpoints.monthBonus = 5;

        DecimalFormat format = new DecimalFormat(StringDecoder.decode(-173097321311822L));
        assertEquals(StringDecoder.decode(-173118796148302L) + format.format(7f), text(referral, R.id.tvMonthBonus));
        assertEquals(StringDecoder.decode(-173170335755854L) + format.format(40f), text(referral, R.id.tvLifetimeBonus));
        assertEquals(1, BackendServer.receivedOn("referral/bonuses").size());

        // With a profile the card leads to the opt-in; without one, to creating a profile.
        MasterApplication.autoStartEnabled = true;
        referral.findViewById(R.id.cvOptIn).performClick();
        assertEquals(OptInReferralActivity.class.getName(), shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
        MasterApplication.autoStartEnabled = false;
        referral.findViewById(R.id.cvOptIn).performClick();
        assertEquals(CreateProfileActivity.class.getName(), shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optedInDriverSeesStatsReferredDriversAndBonuses() throws Exception {
        optedIn();
        ReferralEndpoints.referral(DEVICE, "Ana", "available", 3, 25);
        ReferralEndpoints.referral(DEVICE, "Bruno", "installed", 0, 0);
        ReferralActivity referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.clDoneCreate).getVisibility() == View.VISIBLE);

        DecimalFormat format = new DecimalFormat(StringDecoder.decode(-176309956849230L));
        assertEquals(StringDecoder.decode(-176365791424078L) + format.format(25f), text(referral, R.id.tvAvailable));
        assertEquals(StringDecoder.decode(-176576244821582L) + "rABC", text(referral, R.id.tvLink));
        ViewGroup users = referral.findViewById(R.id.rvRefferedUsers);
        assertEquals(2, users.getChildCount());
        assertEquals("Ana", text(users.getChildAt(0), R.id.tvName));
        assertEquals("R$ 25", text(users.getChildAt(0), R.id.tvPlan));
        assertTrue(text(users.getChildAt(1), R.id.tvRefExpireIn).startsWith("Expira em 6 dias"));

        // The bonus table from the options menu (its extra read under the key the bonuses screen reads).
        Intent bonuses = pickOption(referral, R.id.bonuses);
        bonuses.putExtra(StringDecoder.decode(-164928293514830L), bonuses.getStringExtra(StringDecoder.decode(-178294231739982L)));
        RefBonusesActivity table = start(RefBonusesActivity.class, bonuses);
        assertEquals(StringDecoder.decode(-165160221748814L) + new DecimalFormat(StringDecoder.decode(-165121567043150L)).format(15f),
                text(table, R.id.tvSixmonthBonus));
    }

    @Test
    public void statsThatCannotBeHadCloseTheScreen() throws Exception {
        // Opted in as this device remembers, but the backend knows no such driver.
        MasterApplication.prefs.edit().putString(StringDecoder.decode(-173634192223822L), "rABC").apply();
        ReferralActivity referral = openReferral();
        waitFor(referral::isFinishing);
        assertEquals(StringDecoder.decode(-183349408247374L), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackendServer.receivedOn("referral/bonuses").size());
    }
}
