package com.galroren.rebu.services;

import android.content.Context;

/**
 * One ride offer as read from a driver app's screen: its two legs (distance, minutes), its price
 * and the price per km and per hour computed from them.
 */
public class TripRecord {
    public final Context context;
    public final String app;
    public final double firstDistance;
    public final int firstTimeMinutes;
    public final double secondDistance;
    public final int secondTimeMinutes;
    public final double price;
    public final double pricePerKm;
    public final double pricePerHour;

    public TripRecord(Context context, String app, double firstDistance, int firstTimeMinutes, double secondDistance,
                      int secondTimeMinutes, double price, double pricePerKm, double pricePerHour) {
        this.context = context;
        this.app = app;
        this.firstDistance = firstDistance;
        this.firstTimeMinutes = firstTimeMinutes;
        this.secondDistance = secondDistance;
        this.secondTimeMinutes = secondTimeMinutes;
        this.price = price;
        this.pricePerKm = pricePerKm;
        this.pricePerHour = pricePerHour;
    }
}
