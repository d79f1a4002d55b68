package com.galroren.rebu.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galroren.rebu.CreateProfileActivity;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.PlacesEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ShareLocationActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        PlacesEndpoints.locationLinks.clear();
        MasterApplication.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        MasterApplication.encryptedUserKey = null;
        MasterApplication.autoStartEnabled = false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ShareLocationActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btShareLocation).performClick();
        return Robolectric.buildActivity(ShareLocationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Intent lastServiceBroadcast() {
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theLinkIsSharedAndContinuousSendingSwitchesOnAndOff() throws Exception {
        // A user with a profile.
        MasterApplication.autoStartEnabled = true;
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", true).putInt("com.galroren.rebu.UserType", 1)
                .putString("com.galroren.rebu.UserProfileEmail", "ana@mail.com").apply();
        ShareLocationActivity activity = openFromMain();
        CheckBox sending = activity.findViewById(R.id.cbActivateShareLocation);
        TextView link = activity.findViewById(R.id.tvLink);
        waitFor(() -> link.getText().toString().startsWith("http"));
        assertEquals(PlacesEndpoints.locationLinks.get(MasterApplication.encryptedUserKey), link.getText().toString());
        assertTrue(sending.isEnabled());

        activity.findViewById(R.id.btnShareLink).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link.getText().toString()));
        assertTrue(sending.isChecked());
        assertTrue(MasterApplication.prefs.getBoolean("sendLocationAllTime", false));
        assertTrue(lastServiceBroadcast().getBooleanExtra("com.galroren.rebu.action.SEND_LOCATION_V2", false));

        sending.performClick();
        assertFalse(MasterApplication.prefs.getBoolean("sendLocationAllTime", true));
        assertFalse(lastServiceBroadcast().getBooleanExtra("com.galroren.rebu.action.SEND_LOCATION_V2", true));
    }

    @Test
    public void withoutAProfileThereIsNoLinkAndTheProfileIsOffered() {
        ShareLocationActivity activity = openFromMain();
        TextView link = activity.findViewById(R.id.tvLink);
        assertEquals(activity.getString(R.string.have_no_act_pr), link.getText().toString());
        assertFalse(activity.findViewById(R.id.cbActivateShareLocation).isEnabled());
        assertEquals(0, BackendServer.receivedOn("getLocationLink").size());
        link.performClick();
        assertEquals(CreateProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
