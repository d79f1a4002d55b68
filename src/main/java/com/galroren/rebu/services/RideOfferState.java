/*
 * Holds the mutable match progress and parsed offer values that RideOfferDetector reads and
 * advances across the nodes of a scan: the step counter, progress flags, the price, two distances
 * in metres after unit scaling, two minute counts and the prompt and match timestamps.
 */
package com.galroren.rebu.services;

public abstract class RideOfferState {
    boolean prompted = false;
    boolean inRideFlow = false;
    int step = 0;
    boolean firstCheckDone = false;
    boolean priceFound = false;
    boolean secondDistanceFound = false;
    boolean firstUnitFound = false;
    int nodeDepth = -1;
    int pendingIndex = -1;
    int pendingStep = -1;
    double	ridePrice = 0;
    double	firstDistance = 0;
    double	secondDistance = 0;
    int	firstTimeMinutes = 0;
    int	secondTimeMinutes = 0;
    long promptTime = -1;
    long lastMatchTime = -1;
    int pendingDelay = -1;
    String defaultPriceText = "R$"+" "+"0,00";
    int overlayState   = 0;
    boolean pickupFound = false;
    int pendingTimeRetry = -1;
    int priceNodeDepth = -1;
    int pickupNodeDepth = -1;
}
