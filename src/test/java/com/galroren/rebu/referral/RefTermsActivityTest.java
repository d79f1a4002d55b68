package com.galroren.rebu.referral;

import static com.galroren.rebu.referral.ReferralTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.galroren.rebu.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class RefTermsActivityTest {

    @Test
    public void termsComeFromRemoteConfig() throws Exception {
        reset();
        optedIn();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(StringDecoder.decode(-164498796785230L),
                "1. O bônus vale por indicação." + StringDecoder.decode(-164563221294670L) + "2. Pago via Pix."));
        ReferralActivity referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.clDoneCreate).getVisibility() == View.VISIBLE);
        RefTermsActivity terms = start(RefTermsActivity.class, pickOption(referral, R.id.terms));
        assertEquals("1. O bônus vale por indicação." + StringDecoder.decode(-164576106196558L) + "2. Pago via Pix.",
                ((TextView) terms.findViewById(R.id.textView80)).getText().toString());
    }
}
