package com.galroren.rebu.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.galroren.rebu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The ride-offer overlay: an offer on a driver app's screen shows its price per km and per hour. */
@RunWith(RobolectricTestRunner.class)
public class NewAccessibilityServiceTest {
    private NewAccessibilityService service;

    @Before
    public void create() {
        service = Robolectric.buildService(NewAccessibilityService.class).create().get();
    }

    @After
    public void reset() {
        NewAccessibilityService.overlayShowing = false;
    }

    /** A window whose nodes hold the texts in order; the first may carry a view id ("id=text"). */
    private List<View> show(String app, String... texts) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (String text : texts) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            int eq = text.indexOf("=");
            if (eq > 0 && text.startsWith("com.")) {
                node.setViewIdResourceName(text.substring(0, eq));
                text = text.substring(eq + 1);
            }
            node.setText(text);
            shadowOf(root).addChild(node);
        }
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(app);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private static final String[] OFFER = {"com.app99.driver:id/refuse_order_text=Não, obrigado(a)", "Aceitar", "15 s",
            "4,90", "99Pop", "R$", "8,03", "R$3,49", "por km", "7", "min", "906", "m", "Avenida Central, 100",
            "6", "min", "1,4", "km", "Centro Médico Modelo"};

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void anOfferCardShowsItsPricePerKmAndPerHour() {
        List<View> views = show("com.app99.driver", OFFER);

        assertEquals(1, views.size());
        // 8.03 / (0.906 km + 1.4 km) and 8.03 × 60 / (7 + 6 minutes)
        assertEquals("R$ 3.48/km", text(views.get(0), R.id.tvPricePerKm));
        assertEquals("R$ 37.06/h", text(views.get(0), R.id.tvPricePerHour));
        assertTrue(NewAccessibilityService.overlayShowing);
    }

    @Test
    public void aSecondOfferOfTheAppGetsItsOverlayToo() {
        show("com.app99.driver", OFFER);
        // The first overlay is hidden and the detector reset after their delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NewAccessibilityService.resetDelay));
        assertEquals(false, NewAccessibilityService.overlayShowing);

        assertEquals(1, show("com.app99.driver", OFFER).size());
    }

    @Test
    public void aTripSummaryIsReadLikewise() {
        List<View> views = show("com.ubercab.driver",
                "UberX", "Viagem de 62 minutos (5.7 km)", "R$ 39,23", "2 minutos (0.9km) de distância", "Aceitar");

        assertEquals(1, views.size());
        // 39.23 / (5.7 + 0.9) km and 39.23 × 60 / (62 + 2) minutes
        assertEquals("R$ 5.94/km", text(views.get(0), R.id.tvPricePerKm));
        assertEquals("R$ 36.78/h", text(views.get(0), R.id.tvPricePerHour));
    }

    @Test
    public void aScreenWithoutAnOfferShowsNothing() {
        List<View> views = show("com.ubercab.driver", "Você está online", "Procurando viagens", "R$ 120,50 hoje");

        assertTrue(views.isEmpty());
        assertEquals(false, NewAccessibilityService.overlayShowing);
    }
}
