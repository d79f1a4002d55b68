package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoAcceptFilterActivityTest {

    @Test
    public void theMainScreensButtonOpensTheFilterScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.autoAcceptFilterButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AutoAcceptFilterActivity.class.getName(), next.getComponent().getClassName());

        AutoAcceptFilterActivity filter = Robolectric.buildActivity(AutoAcceptFilterActivity.class, next).setup().get();
        assertEquals(false, filter.isFinishing());
    }
}
