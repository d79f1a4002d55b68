/*
 * Walks an accessibility node tree depth-first on a background thread and advances a step counter
 * through the texts of a ride offer screen. The expected order is an anchor view, a label, the
 * price, and then minutes, minute unit, distance and distance unit for each of two legs. Match
 * progress and parsed values live in fields inherited from RideOfferState and persist across every
 * node and recursive call of a scan. Once the price and both distances with their units are found
 * within the offer timeout, it derives a price per km and per hour, builds a TripRecord and asks
 * the service to show an overlay. A task posted to a Handler later clears the progress so the next
 * offer is matched from its anchor again.
 */
package com.galroren.rebu.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;

import com.galroren.rebu.util.AppLifecycleObserver;

import java.util.regex.Matcher;

import app.data2.AppHelper;

import app.log.DebugLog;


/**
 * A Runnable so that a scan can be handed to another thread; run() is the entry point and scanNode
 * does the recursion.
 */
public class RideOfferDetector extends RideOfferState implements Runnable {

    /**
     * Node whose text equalled the expected offerTexts entry for the current step. It is set
     * together with nodeDepth, and any later such match overwrites it.
     */
    private AccessibilityNodeInfo matchedNode;

    /**
     * Cached matchers for the shared patterns. When one is null, each check builds a new matcher
     * from the pattern on the current node text.
     */
    Matcher firstCheckMatcher;
    Matcher priceMatcher;
    Matcher etaMatcher;
    Matcher etaCheckMatcher;
    Matcher distanceMatcher;
    Matcher unitMatcher;
    /**
     * Service that supplies the application context, starts the home intent and draws the overlay.
     */
    NewAccessibilityService accessibilityService = null;

    /**
     * Start arguments captured for run(); the event type is passed unchanged to every recursive
     * call.
     */
    private AccessibilityNodeInfo rootNode;
    private int startEventType;
    private int startDepth;

    /**
     * Wall-clock milliseconds at construction.
     */
    public long createdAt = 0;
    boolean overlayScheduled = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the detector. The
     * detector must therefore be built on a Looper thread, and resetTask runs on that thread
     * rather than on the scan thread.
     */
    Handler handler = new Handler();

    /**
     * This clears the match progress (step, firstCheckDone), the prompt flags and times, so the
     * next offer is matched from its anchor. The parsed values and overlayState are left as they are.
     */
    private void resetState() {
        step = 0;
        firstCheckDone = false;
        promptTime      = -1;
        lastMatchTime   = -1;
        prompted        = false;
        inRideFlow      = false;
        priceFound      = false;
        secondDistanceFound   = false;
        firstUnitFound = false;
        overlayScheduled = false;
    }

    /**
     * The overlayScheduled flag allows only one pending reset at a time. resetState and showOverlay
     * (which cancels the pending reset) clear the flag, so a second call before then posts nothing.
     */
    private void scheduleOverlay() {
        if (!overlayScheduled) {
            overlayScheduled = true;
            handler.postDelayed(resetTask, NewAccessibilityService.resetDelay);
        }
    }
    /**
     * Posted by scheduleOverlay and cancelled by showOverlay; clears the match progress after the
     * configured delay.
     */
    Runnable resetTask = () -> {
        resetState();
    };

    String []expectedTexts;
    {expectedTexts = new String[] {
                "Não, obrigado(a)",
                "Aceitar",
                "15 s",
                "4,90",
                "41 corridas",
                "99Pop",
                "CPF e Cartão verificados",
                "R$",
                "8,03",
                "R$3,49",
                "por km",
                "Inclui R$0,03 Adicional de Combustível",
                "Inclui R$2,00 pela rota até o embarque",
                "7",
                "min",
                "906",
                "m",
                "Avenida Central, 100, Bairro Modelo",
                "6",
                "min",
                "1,4",
                "km",
                "Centro Médico Modelo, Av. Central, 200 - Bairro Modelo",
                "Aceitar",
                "15 s",
                "14 s",
                "13 s",
                "12 s",
        };
    }
    int scanCount = 0;

    /**
     * rootNode may be null, in which case run() ends at once through scanNode's null check.
     */
    public RideOfferDetector(
            NewAccessibilityService service,
            @Nullable AccessibilityNodeInfo rootNode,
            int eventType
    ) {
        this.accessibilityService = service;
        this.rootNode = rootNode;
        this.startEventType = eventType;
        this.createdAt = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread calls run(), so the tree walk yields to UI work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        scanNode(this.rootNode, this.startEventType, this.startDepth);
    }

    /**
     * Pre-order recursion: a node's own text is evaluated before its children, so step only
     * advances when the matching nodes appear in tree order. A null node ends the call. Nodes with
     * null or empty text are not evaluated but are still descended into. An exception while
     * evaluating one node is logged, and the walk continues to its children.
     */
    void scanNode(@Nullable AccessibilityNodeInfo nodeInfo, int eventType, int debugdepth) {
        // Used only for the log line.
        String eventTypeString = AccessibilityEvent.eventTypeToString(eventType);

        if (nodeInfo != null) {
            DebugLog.log("MASTERLOGGGG", "eventTypeString: " + eventTypeString
                    + " | eventType: " + eventType + " | debugdepth: " + debugdepth
                    + " | viewid: " + nodeInfo.getViewIdResourceName() + "|nodetext: " + nodeInfo.getText());
        } else {
            return;
        }

        // A click records its time in overlayClickTime while the overlay is up, and in clickTime
        // otherwise. With ignoreClicks set, the node and its whole subtree are skipped.
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            if (NewAccessibilityService.overlayShowing) {
                NewAccessibilityService.overlayClickTime = System.currentTimeMillis();
            } else {
                NewAccessibilityService.clickTime = System.currentTimeMillis();
            }
            if (NewAccessibilityService.ignoreClicks) return;
        }

        try {
            if (nodeInfo.getText() != null) {
                String viewID = nodeInfo.getViewIdResourceName();
                String text = nodeInfo.getText().toString();
                    if (!"".equals(text)) {
                        // While the overlay is showing nothing is matched, and the descent at the
                        // end of this method also stops.
                        if (NewAccessibilityService.overlayShowing) {
                            DebugLog.log("MASTERLOGGG", "showing overlay 1");
                        } else {
                            // The anchor is recognised by view id alone, so a node that has only
                            // text can never count as the anchor.
                            boolean isAnchor = (viewID != null && viewID.contains("refuse_order_text"));

                            // Once prompted, evaluation continues only while inRideFlow is true.
                            // After a completed offer clears both flags, new nodes are evaluated
                            // again.
                            boolean shouldEvaluate = !prompted || inRideFlow;

                            // 2048 is AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED. No other
                            // event type advances the steps, although the final check further down
                            // runs for any event type.
                            if (shouldEvaluate && eventType == 2048) {
                                // first check: anchor found by view id
                                if (isAnchor) {
                                    // The anchor text must equal offerTexts[0], and firstCheckDone
                                    // stops a repeated anchor from restarting the flow until
                                    // resetState clears it. step is incremented twice here, so it
                                    // goes from 0 to 2 and the step-1 regex check below is
                                    // bypassed. promptTime is only stamped if it is still -1.
                                    if (step == 0 && !firstCheckDone && text.equals(NewAccessibilityService.offerTexts[step])) {
                                        firstCheckDone = true;
                                        step++;
                                        inRideFlow = true;
                                        prompted = true;
                                        if (promptTime == -1) promptTime = System.currentTimeMillis();
                                        step++;
                                        DebugLog.log("NINENINE", "first check");
                                    }
                                } else if (viewID == null) {
                                    // double check: no view id available, regex fallback
                                    if (step == 1 && !prompted &&
                                            (firstCheckMatcher == null
                                                    ? NewAccessibilityService.doubleCheckPattern.matcher(text)
                                                    : firstCheckMatcher.reset()).matches()) {
                                        inRideFlow = true;
                                        prompted = true;
                                        if (promptTime == -1) promptTime = System.currentTimeMillis();
                                        step++;
                                        DebugLog.log("NINENINE", "double check");
                                    }
                                    // secondary checks
                                    else if (inRideFlow && text.equals(NewAccessibilityService.offerTexts[step])) {
                                        step++;
                                        nodeDepth = debugdepth;
                                        matchedNode = nodeInfo;
                                        scheduleOverlay();
                                        DebugLog.log("NINENINE", "R$");
                                    } else if (inRideFlow) {
                                        // price regex match
                                        if (!priceFound && step == 3 && (priceMatcher == null
                                                ? NewAccessibilityService.pricePattern.matcher(text)
                                                : priceMatcher.reset()).matches()) {
                                            priceFound = true;
                                            lastMatchTime = System.currentTimeMillis();
                                            step++;
                                            DebugLog.log("NINENINE", text);

                                            // Parse attempts fall through on
                                            // NumberFormatException. A decimal comma is handled by
                                            // the variant that swaps ',' for '.': for example,
                                            // 8,03 fails the earlier tries and gives 8.03. If
                                            // every attempt fails, ridePrice keeps its previous
                                            // value and an analytics event is logged.
                                            try {
                                                ridePrice = Double.parseDouble(text);
                                            } catch (NumberFormatException e) {
                                                try {
                                                    ridePrice = Double.valueOf(text);
                                                } catch (NumberFormatException e2) {
                                                    try {
                                                        ridePrice = Double.parseDouble(text.replace(".", ","));
                                                    } catch (NumberFormatException e3) {
                                                        try {
                                                            ridePrice = Double.parseDouble(text.replace(",", "."));
                                                        } catch (NumberFormatException e4) {
                                                            try {
                                                                ridePrice = Double.valueOf(text.replace(".", ","));
                                                            } catch (NumberFormatException e5) {
                                                                try {
                                                                    ridePrice = Double.valueOf(text.replace(",", "."));
                                                                } catch (NumberFormatException e6) {
                                                                    AppHelper.getInstance().logAnalyticsEvent("nnkm_reached_all_num_format_excepts_3", accessibilityService);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            DebugLog.log("NINENINE", "mainprice: " + ridePrice);
                                        } else // eta regex match
                                            if (!firstUnitFound && step == 4 && (etaMatcher == null
                                                    ? NewAccessibilityService.etaPattern.matcher(text)
                                                    : etaMatcher.reset()).matches()) {

                                                lastMatchTime = System.currentTimeMillis();
                                                step++;
                                                try {
                                                    firstTimeMinutes = Integer.parseInt(text);
                                                    DebugLog.log("NINENINE", "firstdistancetime: " + firstTimeMinutes);
                                                } catch (Exception e) {
                                                    // unparsable minutes are skipped
                                                }
                                            } else // check again
                                                if (!firstUnitFound && step == 5 && (etaCheckMatcher == null
                                                        ? NewAccessibilityService.etaUnitPattern.matcher(text)
                                                        : etaCheckMatcher.reset()).matches()) {

                                                    lastMatchTime = System.currentTimeMillis();
                                                    step++;
                                                    DebugLog.log("NINENINE", "firstdistancetime: doublecheck");
                                                } else // distance regex match
                                                    if (!firstUnitFound && step == 6 && (distanceMatcher == null
                                                            ? NewAccessibilityService.distancePattern.matcher(text)
                                                            : distanceMatcher.reset()).matches()) {

                                                        lastMatchTime = System.currentTimeMillis();
                                                        step++;
                                                        DebugLog.log("NINENINE", text);

                                                        try {
                                                            firstDistance = Double.parseDouble(text);
                                                        } catch (NumberFormatException e) {
                                                            try {
                                                                firstDistance = Double.valueOf(text);
                                                            } catch (NumberFormatException e2) {
                                                                try {
                                                                    firstDistance = Double.parseDouble(text.replace(".", ","));
                                                                } catch (NumberFormatException e3) {
                                                                    try {
                                                                        firstDistance = Double.parseDouble(text.replace(",", "."));
                                                                    } catch (NumberFormatException e4) {
                                                                        try {
                                                                            firstDistance = Double.valueOf(text.replace(".", ","));
                                                                        } catch (NumberFormatException e5) {
                                                                            try {
                                                                                firstDistance = Double.valueOf(text.replace(",", "."));
                                                                            } catch (NumberFormatException e6) {
                                                                                AppHelper.getInstance().logAnalyticsEvent("nnkm_reached_all_num_format_excepts_3", accessibilityService);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        DebugLog.log("NINENINE", "firstdistance: " + firstDistance);
                                                    } else // unit regex match
                                                        if (!firstUnitFound && step == 7 && (unitMatcher == null
                                                                ? NewAccessibilityService.distanceUnitPattern.matcher(text)
                                                                : unitMatcher.reset()).matches()) {

                                                            lastMatchTime = System.currentTimeMillis();
                                                            step++;
                                                            // Setting firstUnitFound closes steps 4 to 7, so
                                                            // later nodes can only feed the second leg.
                                                            firstUnitFound = true;

                                                            // A km unit scales the distance to metres, so 1,4
                                                            // followed by km gives 1400. Any other matching unit
                                                            // leaves the number as it is; 906 followed by m
                                                            // stays 906.
                                                            if (text.equals("km")) firstDistance *= 1000;

                                                            DebugLog.log("NINENINE", "firstdistance 2: " + firstDistance);
                                                        } else // eta regex match again...
                                                            if (!secondDistanceFound && step == 8 && (etaMatcher == null
                                                                    ? NewAccessibilityService.etaPattern.matcher(text)
                                                                    : etaMatcher.reset()).matches()) {

                                                                lastMatchTime = System.currentTimeMillis();
                                                                step++;

                                                                try {
                                                                    secondTimeMinutes = Integer.parseInt(text);
                                                                    DebugLog.log("NINENINE", "seconddistancetime: " + secondTimeMinutes);
                                                                } catch (Exception e) {
                                                                    // unparsable minutes are skipped
                                                                }
                                                            } else // eta check again for the second distance
                                                                if (!secondDistanceFound && step == 9 && (etaCheckMatcher == null
                                                                        ? NewAccessibilityService.etaUnitPattern.matcher(text)
                                                                        : etaCheckMatcher.reset()).matches()) {

                                                                    lastMatchTime = System.currentTimeMillis();
                                                                    step++;
                                                                    DebugLog.log("NINENINE", "seconddistancetime: doublcheck");
                                                                } else // second distance regex match
                                                                    if (!secondDistanceFound && step == 10 && (distanceMatcher == null
                                                                            ? NewAccessibilityService.distancePattern.matcher(text)
                                                                            : distanceMatcher.reset()).matches()) {

                                                                        lastMatchTime = System.currentTimeMillis();
                                                                        step++;
                                                                        DebugLog.log("NINENINE", "seconddistance: " + text);

                                                                        try {
                                                                            secondDistance = Double.parseDouble(text);
                                                                        } catch (NumberFormatException e) {
                                                                            try {
                                                                                secondDistance = Double.valueOf(text);
                                                                            } catch (NumberFormatException e2) {
                                                                                try {
                                                                                    secondDistance = Double.parseDouble(text.replace(".", ","));
                                                                                } catch (NumberFormatException e3) {
                                                                                    try {
                                                                                        secondDistance = Double.parseDouble(text.replace(",", "."));
                                                                                    } catch (NumberFormatException e4) {
                                                                                        try {
                                                                                            secondDistance = Double.valueOf(text.replace(".", ","));
                                                                                        } catch (NumberFormatException e5) {
                                                                                            try {
                                                                                                secondDistance = Double.valueOf(text.replace(",", "."));
                                                                                            } catch (NumberFormatException e6) {
                                                                                                AppHelper.getInstance().logAnalyticsEvent("nnkm_reached_all_num_format_excepts_3", accessibilityService);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        DebugLog.log("NINENINE", "seconddistance: " + secondDistance);
                                                                    } else // unit regex match for the second distance
                                                                        if (!secondDistanceFound && step == 11 && (unitMatcher == null
                                                                                ? NewAccessibilityService.distanceUnitPattern.matcher(text)
                                                                                : unitMatcher.reset()).matches()) {

                                                                            lastMatchTime = System.currentTimeMillis();
                                                                            step++;
                                                                            // Completes the second leg. With priceFound and
                                                                            // firstUnitFound also true, the check below can fire
                                                                            // on this same node.
                                                                            secondDistanceFound = true;

                                                                            // Same km-to-metres scaling as the first leg.
                                                                            if (text.equals("km")) secondDistance *= 1000;

                                                                            DebugLog.log("NINENINE", "seconddistance2:  " + secondDistance);
                                                                        }
                                    }

                                }
                            }

                            // Runs for every node with non-empty text while no overlay is showing,
                            // not only after a step match, so it fires on the first node once all
                            // three flags are set.
                            if (inRideFlow && !NewAccessibilityService.overlayShowing && secondDistanceFound && priceFound && firstUnitFound) {
                                // promptTime comes from the anchor and lastMatchTime from the most
                                // recent regex step. An offer that took too long drops only the
                                // price; step is not rewound.
                                if ((lastMatchTime - promptTime) >= NewAccessibilityService.offerTimeout) {
                                    // RESET
                                    priceFound = false;
                                    ridePrice = 0.0;
                                } else {
                                    try {
                                        // Price divided by the total kilometres of both legs. With
                                        // the sample texts, 8.03 / (0.906 + 1.4) ≈ 3.48. If both
                                        // distances are zero the result is Infinity or NaN, which
                                        // the range test below rejects.
                                        double kmPrice = (ridePrice / ((double) firstDistance / (double) 1000 + ((double) secondDistance / (double) 1000)));
                                        // Rate per hour over the minutes of both legs: 60 / (7 +
                                        // 6) × 8.03 ≈ 37.06. The sum is cast to double, so zero
                                        // minutes gives Infinity rather than an exception.
                                        double perHourPrice = ((double) 60 / ((double) (firstTimeMinutes + secondTimeMinutes))) * (ridePrice);
                                        DebugLog.log("VALUEKM", ridePrice + " - " + ((double) firstDistance / (double) 1000) + " - "
                                                + ((double) secondDistance / (double) 1000) + " - "
                                                + firstTimeMinutes + " - "
                                                + secondTimeMinutes + " - "
                                                + perHourPrice);

                                        // Built before the range test, so it exists even when the
                                        // offer is rejected; it is only passed on when the overlay
                                        // is shown.
                                        TripRecord trip = new TripRecord(
                                                accessibilityService.getApplicationContext(),
                                                "99",
                                                firstDistance,
                                                firstTimeMinutes,
                                                secondDistance,
                                                secondTimeMinutes,
                                                ridePrice,
                                                kmPrice,
                                                perHourPrice
                                        );

                                        // Only a per-km rate strictly between 0.3 and 18.0 is
                                        // shown. Any other value, including NaN, drops the price.
                                        if (kmPrice < 18.0 && kmPrice > 0.3) {
                                            // RESET
                                            promptTime = -1;
                                            lastMatchTime = -1;
                                            prompted = false;
                                            inRideFlow = false;
                                            priceFound = false;
                                            secondDistanceFound = false;
                                            firstUnitFound = false;
                                            overlayState   = 0;
                                            if (!NewAccessibilityService.overlayShowing) {
                                                // When the lifecycle observer reports START, a HOME
                                                // intent brings the home screen forward before the
                                                // overlay is shown. FLAG_ACTIVITY_NEW_TASK is
                                                // required to start an activity from a service
                                                // context. In every other state the overlay is shown
                                                // directly.
                                                AppLifecycleObserver App = AppLifecycleObserver.getInstance();
                                                if (App != null && App.getCurrentState() != null &&
                                                        App.getCurrentState().equals("START")) {
                                                    DebugLog.log("MASTERLOGGGG", "pre-background");
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_MAIN);
                                                    intent.addCategory(Intent.CATEGORY_HOME);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    accessibilityService.startActivity(intent);
                                                    DebugLog.log("MASTERLOGGGG", "pos-background");

                                                    // The rating and the ride-price argument are both
                                                    // passed as 0.
                                                    showOverlay(kmPrice, perHourPrice, 0, 0, trip);
                                                } else {
                                                    showOverlay(kmPrice, perHourPrice, 0, 0, trip);
                                                }
                                            }
                                            DebugLog.log("MASTERLOGGGG", "pos-showuberkmoverlay");
                                            // Called after showOverlay has cancelled any pending
                                            // reset, so this posts a fresh reset for the offer
                                            // just shown.
                                            scheduleOverlay();
                                        } else {
                                            // RESET
                                            priceFound = false;
                                            ridePrice = 0.0;
                                        }
                                    } catch (Exception e99) {
                                        // An exception from the record, the intent or the overlay
                                        // is logged, and the scan goes on to the children.
                                        DebugLog.log("MASTERLOGGGGG2222", "somewhere exception: " + e99.getLocalizedMessage());
                                    }
                                }

                            }
                        }
                }
            }
        } catch (Exception e) {
            DebugLog.log("MASTERLOGGGGG2222", "somewhere exception: " + e.getLocalizedMessage());
        }
        // Depth is capped below 1000 levels, and descent stops as soon as an overlay is showing,
        // including one opened by this very node.
        int nextDepth = debugdepth + 1;
        if (nextDepth < 1000 && !NewAccessibilityService.overlayShowing) {
            // getChild may return null, and scanNode returns on null. A NullPointerException from
            // one child is printed so that its siblings are still scanned.
            for (int i = 0; i < nodeInfo.getChildCount(); i++) {
                try {
                    scanNode(nodeInfo.getChild(i), eventType, nextDepth);
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Cancels the pending reset and clears overlayScheduled before handing this detector and the
     * trip to the service, so no reset fires during display unless one is posted again. The
     * ridePrice parameter shadows the inherited field. Exceptions from the service are printed,
     * not rethrown.
     */
    void showOverlay(double kmPrice, double perHourPrice, double ridePrice, double driverRating, TripRecord trip) {
        try {
            handler.removeCallbacks(resetTask);
            overlayScheduled = false;
            accessibilityService.showKmOverlay(kmPrice, perHourPrice, ridePrice, driverRating, this, trip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
