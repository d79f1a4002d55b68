package com.galroren.rebu.referral;

import static com.galroren.rebu.referral.ReferralTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galroren.rebu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.ReferralEndpoints;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class RefModifyPaymentActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
        optedIn();
    }

    /** The key screen from the referral screen's menu, its current key shown, a new key typed in. */
    private static RefModifyPaymentActivity typeNewKey(int typeRow, String key) throws Exception {
        ReferralActivity referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.clDoneCreate).getVisibility() == View.VISIBLE);
        RefModifyPaymentActivity modify = start(RefModifyPaymentActivity.class, pickOption(referral, R.id.pix));
        TextView current = modify.findViewById(R.id.tvNowPIX);
        waitFor(() -> current.getVisibility() == View.VISIBLE);
        assertEquals("52998224725" + StringDecoder.decode(-161075707850318L), current.getText().toString());
        modify.findViewById(R.id.btModifyPix).performClick();
        modify.findViewById(typeRow).performClick();
        ((EditText) modify.findViewById(R.id.etPix)).setText(key);
        modify.findViewById(R.id.cvOptIn).performClick();
        return modify;
    }

    @Test
    public void replacesTheKey() throws Exception {
        typeNewKey(R.id.llPixEmail, "ana@example.com");
        waitFor(() -> "ana@example.com".equals(ReferralEndpoints.drivers.get(DEVICE).optString("pix")));
        assertEquals("email", ReferralEndpoints.drivers.get(DEVICE).getString("type"));

        ReferralActivity referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.clDoneCreate).getVisibility() == View.VISIBLE);
        RefModifyPaymentActivity again = start(RefModifyPaymentActivity.class, pickOption(referral, R.id.pix));
        TextView current = again.findViewById(R.id.tvNowPIX);
        waitFor(() -> current.getVisibility() == View.VISIBLE);
        assertEquals("ana@example.com" + StringDecoder.decode(-161075707850318L), current.getText().toString());
    }

    @Test
    public void anInvalidKeyIsRefusedWithItsMessage() throws Exception {
        RefModifyPaymentActivity modify = typeNewKey(R.id.llPixCPF, "111.111.111-11");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(StringDecoder.decode(-162793694768718L), shadowOf(dialog).getTitle().toString());
        assertEquals(StringDecoder.decode(-162853824310862L), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, modify.findViewById(R.id.llInsertPix).getVisibility());
        assertEquals("52998224725", ReferralEndpoints.drivers.get(DEVICE).getString("pix"));
    }
}
