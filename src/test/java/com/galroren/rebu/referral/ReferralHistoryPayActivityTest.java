package com.galroren.rebu.referral;

import static com.galroren.rebu.referral.ReferralTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.ReferralEndpoints;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ReferralHistoryPayActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
        optedIn();
        ReferralEndpoints.referral(DEVICE, "Ana", "available", 3, 25);
    }

    private static ReferralActivity availableCard() throws Exception {
        ReferralActivity referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.clDoneCreate).getVisibility() == View.VISIBLE);
        referral.findViewById(R.id.llAvailable).performClick();
        return referral;
    }

    @Test
    public void aPayoutShowsInThePaymentHistory() throws Exception {
        // The account the payout is asked for, kept where the button reads it.
        String account = "ana" + StringDecoder.decode(-164357062864462L);
        MasterApplication.prefs.edit().putString(StringDecoder.decode(-163596853653070L), account)
                .putString(StringDecoder.decode(-163764357377614L), account).apply();
        ReferralActivity referral = availableCard();
        Button transfer = referral.findViewById(R.id.btTransf);
        assertTrue(transfer.isEnabled());
        transfer.performClick();
        waitFor(() -> StringDecoder.decode(-158876684594766L).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("paid", ReferralEndpoints.referred.get(DEVICE).get(0).getString("status"));

        ReferralHistoryPayActivity history = start(ReferralHistoryPayActivity.class, pickOption(referral, R.id.payment_history));
        LinearLayout rows = history.findViewById(R.id.llRefPayHist);
        waitFor(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(1);
        assertEquals(StringDecoder.decode(-170881118187086L) + 25.0, ((TextView) row.findViewById(R.id.tvPayValue)).getText().toString());
        assertEquals(StringDecoder.decode(-171190355832398L) + "52998224725" + StringDecoder.decode(-171387924328014L),
                ((TextView) row.findViewById(R.id.tvPayKey)).getText().toString());
    }

    @Test
    public void aPayoutWithoutTheAccountIsNotAsked() throws Exception {
        ReferralActivity referral = availableCard();
        referral.findViewById(R.id.btTransf).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(StringDecoder.decode(-164365652799054L)));
        Thread.sleep(200);
        assertEquals(0, BackendServer.receivedOn("referral/requestPayment").size());
    }
}
