package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SponsorActivityTest {

    // The sample ad: played from the screen's button, its marker drops where the driver is; a tap
    // on it opens the sample place's card, whose call button dials the advertiser's number.
    @Test
    public void sampleAdShowsTheSponsoredPlaceCard() {
        MasterApplication.maxSpeed = 0.01;
        MasterApplication.totalDistance = 0.02;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btSponsor).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SponsorActivity activity = Robolectric.buildActivity(SponsorActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.findViewById(R.id.btnVisualize).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Point at = activity.googleMap.getProjection().toScreenLocation(new LatLng(0.01, 0.02));
        MapView map = activity.findViewById(R.id.mapViewSponsor);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clayoutSponsor_t).getVisibility());
        TextView address = activity.findViewById(R.id.textSponsorAddress);
        assertEquals(activity.getString(R.string.address_ad_sample), address.getText().toString());
        activity.findViewById(R.id.fabSponsorCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(activity.getString(R.string.uri_phone_sample), dial.getData().toString());
    }
}
