package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class PointOnMapWithRadiusActivityTest {

    @Test
    public void pickedPointAndRadiusComeBackAsTheResult() {
        MasterApplication.currentLatitude = -23.55;
        MasterApplication.currentLongitude = -46.63;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btPointRadius).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        PointOnMapWithRadiusActivity activity = Robolectric.buildActivity(PointOnMapWithRadiusActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        View ok = activity.findViewById(R.id.btnOk);
        assertEquals(View.VISIBLE, ok.getVisibility());

        // A tap on the map puts the point there, with its circle.
        View map = activity.findViewById(R.id.mapViewPoint);
        int x = map.getWidth() / 3, y = map.getHeight() / 3;
        LatLng tapped = activity.googleMap.getProjection().fromScreenLocation(new Point(x, y));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ok.isEnabled());
        assertEquals(2000, activity.radiusCircle.getRadius(), 0.1);

        // The bar sets the radius in steps of 500 m.
        ((SeekBar) activity.findViewById(R.id.sbMapRadius)).setProgress(1);
        assertEquals(1000, activity.radiusCircle.getRadius(), 0.1);
        assertTrue(((TextView) activity.findViewById(R.id.tvRadius)).getText().toString().contains("1.0"));

        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(tapped.latitude, result.getDoubleExtra(StringDecoder.decode(-226565369179726L), 0), 1e-9);
        assertEquals(tapped.longitude, result.getDoubleExtra(StringDecoder.decode(-226582549048910L), 0), 1e-9);
        assertEquals(1000, result.getIntExtra(StringDecoder.decode(-226599728918094L), 0));
        assertTrue(activity.isFinishing());
    }
    @Test
    public void theRadiusCanBeChosenBeforeTheMapIsReady() {
        MasterApplication.currentLatitude = -23.55;
        MasterApplication.currentLongitude = -46.63;
        ActivityController<PointOnMapWithRadiusActivity> controller = Robolectric.buildActivity(PointOnMapWithRadiusActivity.class).create();
        PointOnMapWithRadiusActivity activity = controller.get();

        // The bar is on screen at once; the map comes later.
        ((SeekBar) activity.findViewById(R.id.sbMapRadius)).setProgress(1);
        assertTrue(((TextView) activity.findViewById(R.id.tvRadius)).getText().toString().contains("1.0"));

        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        View map = activity.findViewById(R.id.mapViewPoint);
        int x = map.getWidth() / 3, y = map.getHeight() / 3;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1000, activity.radiusCircle.getRadius(), 0.1);
    }
}
