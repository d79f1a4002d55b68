package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class SubscribeNewActivityTest {

    // The payment sends back the chosen card: the wait ends and the address card slides in over the plans.
    @Test
    public void theCardSentBackBringsInTheAddressCard() {
        SubscribeNewActivity screen = Robolectric.buildActivity(SubscribeNewActivity.class).setup().get();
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
