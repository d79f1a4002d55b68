package com.galroren.rebu.services;

import android.accessibilityservice.AccessibilityService;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.galroren.rebu.R;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Reads the ride offers that the driver apps show: each window's node tree goes to the matcher of
 * its app (RideOfferDetector for 99, TripNodeScanner for Uber), which calls back to show the
 * overlay with the offer's price per km and per hour.
 */
public class NewAccessibilityService extends AccessibilityService {

    // Overlay state and the times of the last clicks, read by the matchers.
    public static boolean overlayShowing = false;
    public static boolean paused = false;
    public static boolean ignoreClicks = false;
    public static boolean skipEvents = false;
    public static long clickTime = 0;
    public static long overlayClickTime = 0;
    public static long lastEventTime = 0;
    public static long lastEventTimeAlt = 0;

    // Milliseconds: the overlay's time on screen, the reset of a half-read offer, an offer's life.
    public static long overlayDelay = 9000;
    public static long resetDelay = 9000;
    public static long offerTimeout = 15000;
    public static long maxDurationMs = 15000;

    // 99: the texts expected at each step of the card (read by step): the refuse button's text, the
    // card's start and the currency; the later steps are read by the patterns below.
    public static String[] offerTexts = {"Não, obrigado(a)", "Aceitar", "R$", "", "", "", "", "", "", "", "", "", ""};
    public static Pattern doubleCheckPattern = Pattern.compile("Não, obrigado\\(a\\)");
    public static Pattern pricePattern = Pattern.compile("\\d+([.,]\\d{1,2})?");
    public static Pattern etaPattern = Pattern.compile("\\d{1,3}");
    public static Pattern etaUnitPattern = Pattern.compile("min");
    public static Pattern distancePattern = Pattern.compile("\\d+([.,]\\d+)?");
    public static Pattern distanceUnitPattern = Pattern.compile("k?m");

    // Uber: "Viagem de 62 minutos (5.7 km)", "R$ 39,23", "2 minutos (0.9km) de distância".
    public static String kmPrefix = "R$";
    public static Pattern tripSummaryPattern = Pattern.compile("Viagem de \\d+ minutos? \\(\\d+([.,]\\d+)?\\s?km\\)");
    public static String tripTimeRegex = "^(Viagem)( de )(\\d+)( minutos? .*)$";
    public static String tripStripRegex = "^Viagem de \\d+ minutos? ";
    public static Pattern priceValuePattern = Pattern.compile("R\\$[\\s\u00A0]?\\d+([.,]\\d{1,2})?");
    public static Pattern pickupPattern = Pattern.compile("\\d+ minutos? \\(\\d+([.,]\\d+)?\\s?km\\) de dist\u00e2ncia");
    public static String pickupTimeRegex = "^(\\d+) minutos? .*$";
    public static String pickupStripRegex = "^\\d+ minutos? \\(|km\\).*$";
    public static String pickupCleanRegex = "[^0-9.,]";
    public static double minPrice = 3.0;
    // The driver's own rate for the "PLP" values: per hour, less the discount on the app's fee.
    public static double hourlyRate = 30.0;
    public static double discountPercent = 0;
    public static double feePercent = 25;

    private RideOfferDetector offerDetector;
    private TripNodeScanner tripScanner;
    private View overlay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::hideOverlay;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null || event.getPackageName() == null) return;
        String app = event.getPackageName().toString();
        if (app.startsWith("com.app99")) {
            if (offerDetector == null) offerDetector = new RideOfferDetector(this, root, event.getEventType());
            offerDetector.scanNode(root, event.getEventType(), 0);
        } else if (app.startsWith("com.ubercab")) {
            if (tripScanner == null) tripScanner = new TripNodeScanner(this, root, event.getEventType());
            tripScanner.scanNode(root, event.getEventType(), 0);
        }
    }

    @Override
    public void onInterrupt() {
    }

    void showKmOverlay(double kmPrice, double perHourPrice, double ridePrice, double driverRating, RideOfferDetector detector, TripRecord trip) {
        showOverlay(kmPrice, perHourPrice);
    }

    void showRideOverlay(double valuePerKm, double valuePerHour, double valuePerKmPLP, double valuePerHourPLP, TripNodeScanner scanner, TripRecord trip) {
        showOverlay(valuePerKm, valuePerHour);
    }

    // Shows the two prices on top of the driver app; a tap or overlayDelay hides them.
    private void showOverlay(double perKm, double perHour) {
        handler.post(() -> {
            hideOverlay();
            overlay = LayoutInflater.from(this).inflate(R.layout.ride_offer_overlay, null);
            ((TextView) overlay.findViewById(R.id.tvPricePerKm)).setText(String.format(Locale.US, "R$ %.2f/km", perKm));
            ((TextView) overlay.findViewById(R.id.tvPricePerHour)).setText(String.format(Locale.US, "R$ %.2f/h", perHour));
            overlay.setOnClickListener(v -> hideOverlay());
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
            overlayShowing = true;
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, overlayDelay);
        });
    }

    private void hideOverlay() {
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
        overlayShowing = false;
    }
}
