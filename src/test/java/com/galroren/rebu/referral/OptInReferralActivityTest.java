package com.galroren.rebu.referral;

import static com.galroren.rebu.referral.ReferralTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;

import backend.BackendServer;
import backend.ReferralEndpoints;
import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class OptInReferralActivityTest {

    @Before
    public void setUp() {
        reset();
        MasterApplication.autoStartEnabled = true;
    }

    @After
    public void tearDown() {
        MasterApplication.autoStartEnabled = false;
    }

    /** The opt-in screen as the referral screen's card opens it, with a key type picked. The type's
     *  row passes its type under one hidden-string id and the input set-up compares another (the
     *  string table's stand-in gives each id its own text), so the set-up is handed the text it
     *  compares, as the real strings do. */
    private ReferralActivity referral;

    private OptInReferralActivity optInWith(int typeRow, long typeChecked) throws Exception {
        referral = openReferral();
        waitFor(() -> referral.findViewById(R.id.cvOptIn).getVisibility() == View.VISIBLE);
        referral.findViewById(R.id.cvOptIn).performClick();
        Intent next = shadowOf(referral).getNextStartedActivityForResult().intent;
        OptInReferralActivity optIn = start(OptInReferralActivity.class, next);
        optIn.findViewById(typeRow).performClick();
        Method configure = OptInReferralActivity.class.getDeclaredMethod("configureInput", String.class);
        configure.setAccessible(true);
        configure.invoke(optIn, StringDecoder.decode(typeChecked));
        return optIn;
    }

    @Test
    public void optInWithACpfKeyGivesTheShareLink() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(StringDecoder.decode(-157407805779534L), "Baixe o rebU:"));
        OptInReferralActivity optIn = optInWith(R.id.llPixCPF, -154281069588046L);
        ((EditText) optIn.findViewById(R.id.etPix)).setText("529.982.247-25");
        optIn.findViewById(R.id.cvOptIn).performClick();
        waitFor(() -> ReferralEndpoints.drivers.containsKey(DEVICE) && MasterApplication.prefs.contains(StringDecoder.decode(-185075985100366L)));

        String code = ReferralEndpoints.drivers.get(DEVICE).getString("code");
        assertEquals("529.982.247-25", ReferralEndpoints.drivers.get(DEVICE).getString("pix"));
        assertEquals("cpf", ReferralEndpoints.drivers.get(DEVICE).getString("type"));
        String link = StringDecoder.decode(-185161884446286L) + code;
        assertEquals(link, ((TextView) optIn.findViewById(R.id.tvLink)).getText().toString());

        optIn.findViewById(R.id.cvLinkShare).performClick();
        Intent share = shadowOf(optIn).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Baixe o rebU:" + StringDecoder.decode(-157682683686478L) + link, share.getStringExtra(StringDecoder.decode(-157691273621070L)));

        // "My panel" hands the answer back; the referral screen (given it under the key it reads) shows the stats.
        optIn.findViewById(R.id.tvPainel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(optIn).getResultCode());
        String answer = shadowOf(optIn).getResultIntent().getStringExtra(StringDecoder.decode(-186042352741966L));
        referral.onActivityResult(2474, Activity.RESULT_OK, new Intent().putExtra(StringDecoder.decode(-175558337572430L), answer));
        assertEquals(View.VISIBLE, referral.findViewById(R.id.clDoneCreate).getVisibility());
        assertEquals(StringDecoder.decode(-176576244821582L) + code, ((TextView) referral.findViewById(R.id.tvLink)).getText().toString());
    }

    @Test
    public void anInvalidCpfIsNotSent() throws Exception {
        OptInReferralActivity optIn = optInWith(R.id.llPixCPF, -154281069588046L);
        ((EditText) optIn.findViewById(R.id.etPix)).setText("529.982.247-26");
        assertEquals(0.3f, optIn.findViewById(R.id.cvOptIn).getAlpha(), 0.01f);
        optIn.findViewById(R.id.cvOptIn).performClick();
        Thread.sleep(200);
        assertEquals(0, BackendServer.receivedOn("referral/optIn").size());
        assertTrue(ReferralEndpoints.drivers.isEmpty());
    }
}
