package com.galroren.rebu.sorteio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galroren.rebu.ProfileActivity;
import com.galroren.rebu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SorteioInfoActivityTest {

    @Test
    public void drawPanelOpensTheTermsAndTheirRegulation() {
        ProfileActivity profile = SorteioHistActivityTest.openProfile();
        // On a first visit the terms open on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(SorteioInfoActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.flSorteio).performClick();
        Intent terms = shadowOf(profile).getNextStartedActivity();
        assertEquals(SorteioInfoActivity.class.getName(), terms.getComponent().getClassName());

        SorteioInfoActivity info = Robolectric.buildActivity(SorteioInfoActivity.class, terms).setup().get();
        info.findViewById(R.id.tvSorteioTerms2).performClick();
        Intent regulation = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, regulation.getAction());
        assertEquals("http://app-site.example/regulamento-secap/", regulation.getDataString());

        info.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(info.isFinishing());
    }
}
