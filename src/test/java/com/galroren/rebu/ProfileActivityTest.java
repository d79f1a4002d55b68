package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @After
    public void unpaid() {
        MasterApplication.isPremium = false;
        MainActivity.purchaseFinished = false;
    }

    // The profile as the main screen's Profile button opens it.
    private ActivityController<ProfileActivity> openProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btProfile).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, next).setup();
    }

    @Test
    public void profileShowsTheDriversNameAndOpensItsEditor() {
        MasterApplication.prefs.edit().putString(StringDecoder.decode(-686607906188878L), "Ana Souza").apply();
        ProfileActivity profile = openProfile().get();
        assertEquals("Ana Souza", ((TextView) profile.findViewById(R.id.tvNameProfile)).getText().toString());

        profile.findViewById(R.id.llEditProfile).performClick();
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupAsksForTheSubscriptionWhenUnpaid() {
        ProfileActivity profile = openProfile().get();
        profile.findViewById(R.id.llConfBackup).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra(StringDecoder.decode(-1122117590003278L)));

        MasterApplication.isPremium = true;
        profile.findViewById(R.id.llConfBackup).performClick();
        assertEquals(ConfBackupActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postPurchaseScreenOpensOnlyAfterAPurchase() {
        ActivityController<ProfileActivity> controller = openProfile();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The flag that the paywall's purchase handling sets.
        MainActivity.purchaseFinished = true;
        controller.pause().resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BuyedActivity.class.getName(), next.getComponent().getClassName());

        // The post-purchase screen's OK button carries its word, and a tap closes the screen.
        BuyedActivity buyed = Robolectric.buildActivity(BuyedActivity.class, next).setup().get();
        TextView ok = (TextView) ((ViewGroup) buyed.findViewById(R.id.buttonOk)).getChildAt(0);
        assertEquals(buyed.getString(R.string.OK), ok.getText().toString());
        assertTrue(ok.isShown());
        buyed.findViewById(R.id.buttonOk).performClick();
        assertTrue(buyed.isFinishing());
    }
}
