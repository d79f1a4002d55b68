package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.Map;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class SubscribeNewActivityTest {

    @After
    public void remoteConfigAsksNothing() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("social_enabled", false, "subsV3", false));
        MasterApplication.statusA = "";
    }

    // The shop of the button screen opens it in Brazil when Remote Config asks for it.
    private SubscribeNewActivity openFromTheButtonShop() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("social_enabled", true, "subsV3", true));
        MasterApplication.statusA = "br";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btPanicButton).performClick();
        BluetoothButtonActivity buttonScreen = Robolectric.buildActivity(BluetoothButtonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        buttonScreen.findViewById(R.id.btShop).performClick();
        Intent next = shadowOf(buttonScreen).getNextStartedActivity();
        assertEquals(SubscribeNewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SubscribeNewActivity.class, next).setup().get();
    }

    // The payment sends back the chosen card: the wait ends and the address card slides in over the plans.
    @Test
    public void theCardSentBackBringsInTheAddressCard() {
        SubscribeNewActivity screen = openFromTheButtonShop();
        screen.findViewById(R.id.btnMore).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flDialog).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbDialog).getVisibility());

        screen.sendBroadcast(new Intent(StringDecoder.decode(-583223748406862L)).putExtra(StringDecoder.decode(-583395547098702L), 4242L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(View.GONE, screen.findViewById(R.id.pbDialog).getVisibility());
        assertEquals(4242L, screen.cardId);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cvAddress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.firstPanel2).getVisibility());
        assertFalse(MainActivity.isPremium);
    }
}
