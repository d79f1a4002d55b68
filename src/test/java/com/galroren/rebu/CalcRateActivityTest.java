package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalcRateActivityTest {

    private ActivityController<CalcRateActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btCalcRate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CalcRateActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CalcRateActivity.class, next).setup();
    }

    private static String score(CalcRateActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvUberScore)).getText().toString();
    }

    @Test
    public void ratingFromTheStarCounts() {
        CalcRateActivity activity = open().get();
        assertEquals("0", score(activity));
        activity.findViewById(R.id.plus5).performClick();
        activity.findViewById(R.id.plus1).performClick();
        activity.findViewById(R.id.plus1).performClick();
        assertEquals("2.33", score(activity));
        assertEquals("1 x 2", ((TextView) activity.findViewById(R.id.tv1Stars)).getText().toString());
        activity.findViewById(R.id.tvResetStars).performClick();
        assertEquals("0", score(activity));
    }

    @Test
    public void countsStayBetweenZeroAndFiveHundredAndAreKept() {
        MasterApplication.prefs.edit().putInt("starcalc5", 300).putInt("starcalc4", 0).putInt("starcalc3", 0)
                .putInt("starcalc2", 0).putInt("starcalc1", 200).apply();
        ActivityController<CalcRateActivity> controller = open();
        CalcRateActivity activity = controller.get();
        assertEquals("3.4", score(activity));
        // At the cap a +1 moves one rating from another group.
        activity.findViewById(R.id.plus5).performClick();
        assertEquals(301, ((SeekBar) activity.findViewById(R.id.seekBar5s)).getProgress());
        assertEquals(199, ((SeekBar) activity.findViewById(R.id.seekBar1s)).getProgress());
        assertEquals("3.41", score(activity));
        // An empty group does not go below zero.
        activity.findViewById(R.id.less3).performClick();
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar3s)).getProgress());
        controller.pause().stop().destroy();
        assertEquals("3.41", score(open().get()));
    }

    @Test
    public void draggingPastTheCapIsKeptAfterAPause() {
        MasterApplication.prefs.edit().putInt("starcalc5", 300).putInt("starcalc4", 200).putInt("starcalc3", 0)
                .putInt("starcalc2", 0).putInt("starcalc1", 0).apply();
        ActivityController<CalcRateActivity> controller = open();
        CalcRateActivity activity = controller.get();
        SeekBar five = activity.findViewById(R.id.seekBar5s);
        five.setProgress(350);
        shadowOf(five).getOnSeekBarChangeListener().onProgressChanged(five, 350, true);
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.seekBar4s)).getProgress());
        controller.pause().resume();
        assertEquals(350, five.getProgress());
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.seekBar4s)).getProgress());
    }
}
