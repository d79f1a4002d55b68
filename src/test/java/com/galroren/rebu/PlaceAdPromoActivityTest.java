package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galroren.rebu.promo.PlaceAdPromoActivity;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.time.Duration;

import backend.PromoEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PlaceAdPromoActivityTest {

    private JSONObject station;

    @Before
    public void sponsoredStationAndADriverWithAProfile() throws Exception {
        PlacesTestSupport.startBackendWith();
        PromoEndpoints.users.clear();
        station = new JSONObject().put("id", "sp1").put("title", "Posto Parceiro").put("address", "Rua A, 1").put("desc", "Desconto no abastecimento")
                .put("lat", 0.001).put("lon", 0.002).put("etanol", true).put("gas_com", true).put("gas_aditiv", false)
                .put("valor_etanol", 4.0).put("valor_gasolina", 5.0).put("valor_gasolina_aditivada", 5.5).put("discount_per_liter", 0.2).put("refuels", 2);
        synchronized (PromoEndpoints.places) {
            PromoEndpoints.places.put(station);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE).edit()
                .putBoolean("com.galroren.rebu.UserHasProfileV2", true).putString("com.galroren.rebu.UserProfileEmail", "ana@example.com")
                .putString("com.galroren.rebu.UserProfilePhone", "11999990000").commit();
        MasterApplication.autoStartEnabled = false;
    }

    // The station's marker on the main screen opens its screen.
    private PlaceAdPromoActivity openFromMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PlacesTestSupport.waitFor(() -> main.promoArray.length() == 1);
        Point at = MainActivity.googleMap.getProjection().toScreenLocation(new LatLng(0.001, 0.002));
        MapView map = main.findViewById(R.id.mapView);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceAdPromoActivity.class.getName(), next.getComponent().getClassName());
        PlaceAdPromoActivity activity = Robolectric.buildActivity(PlaceAdPromoActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String text(PlaceAdPromoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The balance shows; fuel and amount give a code with the litres and the discount; cancelling
    // it gives the refuel back.
    @Test
    public void balanceAndDiscountCodeForFuelAndAmount() throws Exception {
        PlaceAdPromoActivity activity = openFromMap();
        assertEquals("Posto Parceiro", text(activity, R.id.tvTitle));
        PlacesTestSupport.waitFor(() -> activity.findViewById(R.id.tvRemaining).getVisibility() == View.VISIBLE);
        assertEquals("Saldo: 2 abastecimentos com desconto", text(activity, R.id.tvRemaining));

        activity.findViewById(R.id.flAbastecer).performClick();
        activity.findViewById(R.id.btGasolinaCom).performClick();
        activity.findViewById(R.id.ll50).performClick();
        activity.findViewById(R.id.tvGenerateCode).performClick();
        PlacesTestSupport.waitFor(() -> activity.findViewById(R.id.llCode).getVisibility() == View.VISIBLE && !text(activity, R.id.tvCode).isEmpty());
        assertTrue(text(activity, R.id.tvCode).matches("RB\\d \\d{3}"));
        assertEquals("10.0 litros", text(activity, R.id.tvLitros));
        assertEquals("R$ 2.00", text(activity, R.id.tvSaving));
        assertEquals("R$ 48.00", text(activity, R.id.tvWillPay));
        assertEquals(1, PromoEndpoints.users.get("ana@example.com").getInt("used"));

        activity.findViewById(R.id.tvCancelCode).performClick();
        PlacesTestSupport.waitFor(() -> activity.findViewById(R.id.flAbastecer).getVisibility() == View.VISIBLE);
        assertEquals(0, PromoEndpoints.users.get("ana@example.com").getInt("used"));
    }

    // Each typed digit is added to the amount shown in the locale's currency form.
    @Test
    public void typedDigitsBuildTheAmount() throws Exception {
        PlaceAdPromoActivity activity = openFromMap();
        PlacesTestSupport.waitFor(() -> activity.findViewById(R.id.tvRemaining).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.flAbastecer).performClick();
        activity.findViewById(R.id.btGasolinaCom).performClick();
        EditText value = activity.findViewById(R.id.etValue);
        value.setText("5");
        value.append("0");
        assertEquals(NumberFormat.getCurrencyInstance().format(0.5), value.getText().toString());
        assertTrue(activity.findViewById(R.id.tvGenerateCode).isEnabled());
    }

    // Without a profile the refuel asks to create one; past 400 reais no code is asked for.
    @Test
    public void refuelNeedsAProfileAndAnAmountWithinTheCap() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE).edit()
                .putBoolean("com.galroren.rebu.UserHasProfileV2", false).commit();
        PlaceAdPromoActivity activity = openFromMap();
        activity.findViewById(R.id.flAbastecer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.still_no_profile_create), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llInputFuel).getVisibility());

        RuntimeEnvironment.getApplication().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE).edit()
                .putBoolean("com.galroren.rebu.UserHasProfileV2", true).commit();
        PlacesTestSupport.waitFor(() -> activity.findViewById(R.id.tvRemaining).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.flAbastecer).performClick();
        activity.findViewById(R.id.btEtanol).performClick();
        ((EditText) activity.findViewById(R.id.etValue)).setText("45000");
        activity.findViewById(R.id.tvGenerateCode).performClick();
        assertEquals("Abastecimento limitado a 400 reais no valor total", ShadowToast.getTextOfLatestToast());
        assertTrue(PromoEndpoints.users.get("ana@example.com").getInt("used") == 0);
    }
}
