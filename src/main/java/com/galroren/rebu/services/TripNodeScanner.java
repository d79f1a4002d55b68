/*
 * Reads the text of an accessibility node tree to pick out three parts of a ride offer: the trip
 * time and distance, the price, and the pickup time and distance. Each match is stored in state
 * inherited from RideOfferState. Once all three parts are found within a time window, it works out
 * value per km and per hour plus a second, rate-based pair of figures, and hands them to the
 * service's ride overlay. Timed reset tasks on a Handler clear the partial state if a full offer
 * never arrives. run() starts a depth-first scan from the root node passed to the constructor.
 */
package com.galroren.rebu.services;

import android.content.Intent;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;

import com.galroren.rebu.util.AppLifecycleObserver;

import java.util.regex.Matcher;

import app.data2.AppHelper;

import app.log.DebugLog;


/**
 * Each instance scans one event's tree, but the match flags, parsed numbers and timestamps live in
 * inherited fields that every scan step reads and writes.
 */
public class TripNodeScanner extends RideOfferState implements Runnable {
    /**
     * Supplies the context for analytics, trip records, launching the home screen and showing the
     * overlay.
     */
    NewAccessibilityService service = null;
    private AccessibilityNodeInfo rootNode;
    private int eventType;
    private int startDepth = 0;
    public long creationTime = 0;
    /**
     * Lets only the first scheduling call post a reset, so a short delay posted after a price
     * match is not replaced by the longer one later. Only resetState sets it back to false.
     */
    boolean overlayScheduled = false;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds this object, so
     * reset tasks run there even when run() is called on another thread.
     */
    Handler handler = new Handler();
    /**
     * With this field null, a new matcher over the current text is built from the service's shared
     * pattern each time.
     */
    Matcher pickupMatcher;
    Matcher priceMatcher;
    Matcher tripSummaryMatcher;
    /**
     * Last node whose text was accepted by any of the three matchers.
     */
    private AccessibilityNodeInfo matchedNode;

    /**
     * The root node may be null, in which case the scan returns at once. The creation time is
     * recorded when the object is built.
     */
    public TripNodeScanner(NewAccessibilityService service, @Nullable AccessibilityNodeInfo rootNode, int eventType) {
        this.service = service;
        this.rootNode = rootNode;
        this.eventType = eventType;
        creationTime = System.currentTimeMillis();
    }

    /**
     * Drops a half-built offer by clearing the match flags and timestamps and allowing a new reset
     * to be posted. Parsed numbers, ridePrice and overlayState keep their values.
     */
    private void resetState() {
        lastMatchTime = -1;
        promptTime = -1;
        prompted = false;
        inRideFlow = false;
        priceFound = false;
        secondDistanceFound = false;
        pickupFound = false;
        overlayScheduled = false;
    }

    private void scheduleDelayed() {
        if (!overlayScheduled) {
            overlayScheduled = true;
            // The reset clears partial matches if the rest of the offer does not show up within
            // overlayDelay.
            handler.postDelayed(resetTask, NewAccessibilityService.overlayDelay);
        }
    }

    private void scheduleShortDelay() {
        if (!overlayScheduled) {
            overlayScheduled = true;
            try {
                // Uses a shorter wait than scheduleDelayed; for example, an overlayDelay of 5000
                // ms gives 2000 ms.
                handler.postDelayed(resetTask, (long) (NewAccessibilityService.overlayDelay / 2.5));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Runnable resetTask = () -> resetState();

    String[] sampleTexts = {"Viagem de 62 minutos (5.7 km)", "R$ 39,23", "2 minutos (0.9km) de dist\u00e2ncia"};
    int sampleIndex = 0;

    /**
     * Checks one node, then recurses into its children. debugDepth counts the levels below the
     * starting node; it caps the recursion and is stored as the depth of the price or pickup node.
     */
    void scanNode(@Nullable AccessibilityNodeInfo node, int eventType, int debugDepth) {
        String eventTypeString = AccessibilityEvent.eventTypeToString(eventType);

        if (node == null) {
            return;
        }

        DebugLog.log("MASTERLOGGGG", "eventTypeString: " + eventTypeString + " | eventType: " + eventType + " | debugdepth: " + debugDepth + " | nodetext: " + node.getText());

        // Click events only refresh one of two static timestamps, picked by the paused flag. When
        // skipEvents is set, the scan stops here and the node's children are not visited.
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (NewAccessibilityService.paused) {
                NewAccessibilityService.lastEventTimeAlt = System.currentTimeMillis();
            } else {
                NewAccessibilityService.lastEventTime = System.currentTimeMillis();
            }
            if (NewAccessibilityService.skipEvents) {
                return;
            }
        }

        try {
            if (node.getText() != null) {
                String viewId = node.getViewIdResourceName();

                String text = node.getText().toString();

                // A node with empty text is only logged, and the scan goes on to its children.
                if("".equals(text)) {
                    DebugLog.log("MASTERLOGGG", "showing overlay 1");
                } else {
                    // Matching runs only when the service is not paused, the node has no resource
                    // id, and the event is a content change. It is also skipped while a prompt
                    // flag is set outside a ride flow. Each of the three parts is accepted once,
                    // until its flag is cleared.
                    if (!NewAccessibilityService.paused && !(prompted && !inRideFlow) && viewId == null && eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                        if (!secondDistanceFound && (tripSummaryMatcher == null ? NewAccessibilityService.tripSummaryPattern.matcher(text) : tripSummaryMatcher.reset()).matches()) {
                            prompted = true;
                            // lastMatchTime keeps the time of the first part found, which opens
                            // the window that maxDurationMs limits.
                            if (lastMatchTime == -1) {
                                lastMatchTime = System.currentTimeMillis();
                            }
                            inRideFlow = true;
                            secondDistanceFound = true;
                            // The depth of the trip-summary node is stored as pendingDelay.
                            pendingDelay = debugDepth;
                            matchedNode = node;
                            scheduleDelayed();
                            DebugLog.log("MASTERLOGGGGTT", "MATCH Viagem de R$..., start_record = true");
                            // Capture group 3 of tripTimeRegex gives the minutes. The stripped
                            // text then has its parentheses, non-breaking spaces, "km)" and spaces
                            // removed, leaving only the distance number.
                            String timeToClient = text.replaceAll(NewAccessibilityService.tripTimeRegex, "$3");
                            String valueToRider = text.replaceAll(NewAccessibilityService.tripStripRegex, "");
                            DebugLog.log("MASTERLOGGGGTT", "reach rider parse vall: " + valueToRider + "  time " + timeToClient);
                            valueToRider = valueToRider
                                    .replace("(", "")
                                    .replaceAll(String.valueOf((char) 160), "")
                                    .replace("km)", "")
                                    .replaceAll("\u00A0", "")
                                    .replace(String.valueOf((char) 160), "")
                                    .replace("km)", "")
                                    .replace(" ", "")
                                    .replace(")", "")
                                    .trim();
                            promptTime = System.currentTimeMillis();
                            try {
                                // If the minutes are not an integer, the error is swallowed and
                                // firstTimeMinutes keeps its earlier value.
                                firstTimeMinutes = Integer.parseInt(timeToClient);
                            } catch (Exception e) {

                            }
                            try {
                                // Tries the cleaned text as it is, then with dots and commas
                                // swapped. If every form fails, an analytics event is logged and
                                // firstDistance keeps its earlier value.
                                firstDistance = Double.parseDouble(valueToRider);
                            } catch (NumberFormatException e) {
                                try {
                                    firstDistance = Double.valueOf(valueToRider);
                                } catch (NumberFormatException e1) {
                                    try {
                                        firstDistance = Double.parseDouble(valueToRider.replace(".", ","));
                                    } catch (NumberFormatException e2) {
                                        try {
                                            firstDistance = Double.parseDouble(valueToRider.replace(",", "."));
                                        } catch (NumberFormatException e3) {
                                            try {
                                                firstDistance = Double.valueOf(valueToRider.replace(".", ","));
                                            } catch (NumberFormatException e4) {
                                                try {
                                                    firstDistance = Double.valueOf(valueToRider.replace(",", "."));
                                                } catch (NumberFormatException e5) {
                                                    AppHelper.getInstance().logAnalyticsEvent("uberkm_reached_all_num_format_excepts_3", service);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (!priceFound && text.startsWith(NewAccessibilityService.kmPrefix) && eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                                && (priceMatcher == null ? NewAccessibilityService.priceValuePattern.matcher(text) : priceMatcher.reset()).matches()) {
                            // Removes the prefix and non-breaking spaces and turns a decimal comma
                            // into a dot; a remainder of "39,23" becomes "39.23" and parses as
                            // 39.23.
                            String valueBlock = text.trim();
                            valueBlock = valueBlock
                                    .replace(NewAccessibilityService.kmPrefix, "")
                                    .replace((String.valueOf((char) 160)), "")
                                    .replace("&nbsp;", "")
                                    .replace(String.valueOf((char) 160), "")
                                    .trim()
                                    .replace(",", ".")
                                    .trim();
                            // v stays 0 when no form parses, so the minPrice check below rejects
                            // the text unless minPrice is zero or less.
                            double v = 0;
                            try {
                                v = Double.parseDouble(valueBlock);
                            } catch (NumberFormatException e) {
                                try {
                                    v = Double.valueOf(valueBlock);
                                } catch (NumberFormatException e1) {
                                    try {
                                        v = Double.valueOf(valueBlock.replace(".", ","));
                                    } catch (NumberFormatException e2) {
                                        e2.printStackTrace();
                                        try {
                                            v = Double.valueOf(valueBlock.replace(",", "."));
                                        } catch (NumberFormatException e3) {
                                            try {
                                                v = Double.parseDouble(valueBlock.replace(",", "."));
                                            } catch (NumberFormatException e4) {
                                                try {
                                                    v = Double.parseDouble(valueBlock.replace(".", ","));
                                                } catch (NumberFormatException e5) {
                                                    AppHelper.getInstance().logAnalyticsEvent("uberkm_reached_all_num_format_excepts_2", service);
                                                }
                                            }
                                        }
                                    }

                                }

                            }
                            if (v >= NewAccessibilityService.minPrice) {
                                boolean sameValueAgain = false;
                                // the same price text repeated: dropped once seen twice in a row
                                if (text.equals(defaultPriceText)) {
                                    // overlayState counts how many times in a row the same price
                                    // text was accepted. After a new text it is 0, a first repeat
                                    // makes it 1 and is still accepted, and a second repeat makes
                                    // it 2, which drops the price.
                                    overlayState += 1;
                                    DebugLog.log("RECTYEAHMONEY", "match SAME value: " + defaultPriceText);
                                    if (overlayState >= 2) {
                                        priceFound = false;
                                        pendingTimeRetry = debugDepth;
                                        DebugLog.log("MASTERLOGGGG", "setting hasMainPrice = false 6");
                                        ridePrice = 0;
                                        sameValueAgain = true;
                                    }
                                } else {
                                    overlayState = 0;
                                }
                                if (!sameValueAgain) {
                                    // The accepted text is kept so the next price match can be
                                    // compared with it.
                                    defaultPriceText = text;
                                    priceNodeDepth = debugDepth;
                                    prompted = true;
                                    if (lastMatchTime == -1) {
                                        lastMatchTime = System.currentTimeMillis();
                                    }
                                    // A price match posts the shorter reset, but only if no
                                    // earlier part has already posted one.
                                    scheduleShortDelay();
                                    inRideFlow = true;
                                    priceFound = true;

                                    promptTime = System.currentTimeMillis();
                                    matchedNode = node;
                                    ridePrice = v;
                                    DebugLog.log("RECTYEAHMONEY", "MATCH R$ XX,XX" + " VALUE: " + v + " | " + (node.getViewIdResourceName() != null ? node.getViewIdResourceName() : "null id"));
                                }
                            }
                        } else if (!pickupFound && eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                                && (pickupMatcher == null ? NewAccessibilityService.pickupPattern.matcher(text) : pickupMatcher.reset()).matches()) {
                            prompted = true;
                            if (lastMatchTime == -1) {
                                lastMatchTime = System.currentTimeMillis();
                            }
                            scheduleDelayed();
                            inRideFlow = true;
                            pickupFound = true;
                            pickupNodeDepth = debugDepth;
                            matchedNode = node;
                            // Capture group 1 of pickupTimeRegex gives the minutes. The distance
                            // is left after stripping with two regexes and removing non-breaking
                            // spaces and plain spaces.
                            String timeToClient = text.replaceFirst(NewAccessibilityService.pickupTimeRegex, "$1");
                            String valueToRider = text.replaceAll(NewAccessibilityService.pickupStripRegex, "");
                                    valueToRider = valueToRider.replaceAll(NewAccessibilityService.pickupCleanRegex, "");
                            DebugLog.log("MASTERLOGGGGTTRR", "reach rider parse vall: " + valueToRider + " (from: " + text + ") --- " + timeToClient);
                            valueToRider = valueToRider
                                    .replaceAll("\u00A0", "")
                                    .replace(String.valueOf((char) 160), "")
                                    .replace(" ", "")
                                    .trim();
                            promptTime = System.currentTimeMillis();
                            try {
                                // If the minutes do not parse, secondTimeMinutes keeps its earlier
                                // value.
                                secondTimeMinutes = Integer.parseInt(timeToClient);
                            } catch (Exception e) {

                            }
                            try {
                                // Uses the same fallback order as the trip distance. If every form
                                // fails, secondDistance keeps its earlier value and an analytics
                                // event is logged.
                                secondDistance = Double.parseDouble(valueToRider);
                            } catch (NumberFormatException e) {
                                try {
                                    secondDistance = Double.valueOf(valueToRider);
                                } catch (NumberFormatException e1) {
                                    try {
                                        secondDistance = Double.parseDouble(valueToRider.replace(".", ","));
                                    } catch (NumberFormatException e2) {
                                        try {
                                            secondDistance = Double.parseDouble(valueToRider.replace(",", "."));
                                        } catch (NumberFormatException e3) {
                                            try {
                                                secondDistance = Double.valueOf(valueToRider.replace(".", ","));
                                            } catch (NumberFormatException e4) {
                                                try {
                                                    secondDistance = Double.valueOf(valueToRider.replace(",", "."));
                                                } catch (NumberFormatException e5) {
                                                    AppHelper.getInstance().logAnalyticsEvent("uberkm_reached_all_num_format_excepts_1", service);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This check runs for every node with text once all three parts are set, so
                    // the offer may be finished by a node that matched nothing itself.
                    if (inRideFlow && !NewAccessibilityService.paused && secondDistanceFound && priceFound && pickupFound) {

                        try {
                            // The gap between the first and the latest match must stay under
                            // maxDurationMs; otherwise only the price is dropped, and the two
                            // distances wait for a new price.
                            if (promptTime - lastMatchTime < NewAccessibilityService.maxDurationMs) {
                                double totalKm = 0;
                                double valuePerKm = 0;
                                double valuePerHour = 0;
                                double value = ridePrice;
                                double distance1 = firstDistance;
                                double distance2 = secondDistance;

                                totalKm = distance1 + distance2;
                                double averageMinutes = 0;

                                // Gives 60 divided by the total minutes. For example, 10 + 20
                                // minutes gives 2.0, so a price of 30 gives valuePerHour 60, and 5
                                // + 10 km gives valuePerKm 2.0.
                                averageMinutes = 60.0 / (firstTimeMinutes + secondTimeMinutes);

                                valuePerKm = value / totalKm;
                                valuePerHour = value * averageMinutes;

                                // Works out the hourly rate for the trip's total minutes, then
                                // subtracts discountPercent of it scaled by feePercent. For
                                // example, 30 minutes at a rate of 30 gives 15; with 10 and 20
                                // percent that becomes 15 - 1.5 × 0.2 = 14.7, or 0.98 per km over
                                // 15 km.
                                double valuePerHourPLP = ((firstTimeMinutes + secondTimeMinutes) * NewAccessibilityService.hourlyRate / 60.0);
                                valuePerHourPLP = valuePerHourPLP - ((NewAccessibilityService.discountPercent / 100.0) * valuePerHourPLP) * (NewAccessibilityService.feePercent / 100.0);

                                double valuePerKmPLP = valuePerHourPLP / totalKm;

                                DebugLog.log("VALUEKM HOUR PLP", String.valueOf(valuePerHourPLP));
                                DebugLog.log("VALUEKM PLP", String.valueOf(valuePerKmPLP));

                                DebugLog.log("VALUEKM", value + " - " + distance1 + " - " + distance2 + " - " + firstTimeMinutes + " - " + secondTimeMinutes + " - " + valuePerHour);

                                // The record is built before the range check, so one is made even
                                // when the figures are rejected.
                                TripRecord trip = new TripRecord(service.getApplicationContext(), "uber", firstDistance, firstTimeMinutes, secondDistance, secondTimeMinutes, ridePrice, valuePerKm, valuePerHour);

                                // Only values strictly between 0.3 and 18 per km are shown. A zero
                                // total distance gives Infinity or NaN, which fails this check and
                                // leads to the price being dropped.
                                if (valuePerKm < 18 && valuePerKm > 0.3) {
                                    // The flags are cleared before the overlay is shown, so the
                                    // next offer starts from nothing. The parsed numbers stay
                                    // until they are overwritten.
                                    lastMatchTime = -1;
                                    promptTime = -1;
                                    prompted = false;
                                    inRideFlow = false;
                                    priceFound = false;
                                    secondDistanceFound = false;
                                    pickupFound = false;

                                    overlayState = 0;

                                    if(!NewAccessibilityService.paused) {
                                        AppLifecycleObserver r = AppLifecycleObserver.getInstance();
                                        // When the lifecycle observer reports "START", the home
                                        // screen is launched first, and the overlay is shown
                                        // afterwards. NEW_TASK is needed to start an activity from
                                        // a service context.
                                        if (r != null && r.getCurrentState() != null && r.getCurrentState().equals("START")) {
                                            DebugLog.log("MASTERLOGGGG", "pre-background");
                                            Intent startMain = new Intent();
                                            startMain.setAction(Intent.ACTION_MAIN);
                                            startMain.addCategory(Intent.CATEGORY_HOME);
                                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            service.startActivity(startMain);

                                            DebugLog.log("MASTERLOGGGG", "pos-background");

                                            showOverlay(valuePerKm, valuePerHour, valuePerKmPLP, valuePerHourPLP, trip);
                                        } else {
                                            showOverlay(valuePerKm, valuePerHour, valuePerKmPLP, valuePerHourPLP, trip);
                                        }
                                    }

                                    DebugLog.log("MASTERLOGGGG", "pos-showuberkmoverlay");

                                    // This posts a reset only if overlayScheduled is still false,
                                    // since only resetState clears that flag.
                                    scheduleDelayed();

                                } else {
                                    // An out-of-range result drops just the price, so a new price
                                    // text can finish the offer with the distances already found.
                                    priceFound = false;
                                    ridePrice = 0;
                                }
                            } else {
                                priceFound = false;
                                ridePrice = 0;
                            }
                        } catch (Exception e) {
                            DebugLog.log("MASTERLOGGGGG2222", "somewhere exception: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log("MASTERLOGGGGG2222", "somewhere exception: " + e.getLocalizedMessage());
        }

        // Children are not visited from depth 999 or deeper, so a scan started at depth 0 reaches
        // at most 1000 levels.
        if (debugDepth + 1 >= 1000) {
            return;
        }

        // While paused, children are skipped. A NullPointerException while scanning one child is
        // printed, and the loop goes on to the next child.
        if(!NewAccessibilityService.paused) {
            for (int i = 0; i < node.getChildCount(); i++) {
                try {

                    scanNode(node.getChild(i), eventType, debugDepth + 1);
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            }
        }
    }


    /**
     * Removes the pending reset task before showing the overlay, so a reset that was about to fire
     * cannot clear state while the overlay opens. This object is passed along with the trip
     * record.
     */
    void showOverlay(double valuePerKm, double valuePerHour,  double valuePerKmPLP, double valuePerHourPLP, TripRecord trip) {

        try {
            handler.removeCallbacks(resetTask);
            service.showRideOverlay(valuePerKm, valuePerHour, valuePerKmPLP, valuePerHourPLP, this, trip);
        } catch (Exception e) { e.printStackTrace();}

    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread calls run before it scans the whole tree.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        scanNode(rootNode, eventType, startDepth);
    }
}
