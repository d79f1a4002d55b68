package com.galroren.rebu;

import android.graphics.Point;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

import p6.c_2;

import r6.k_2;

class AreaMarkerListener implements c_2.k_2 {
    final MapReadyListener mapReady;

    AreaMarkerListener(MapReadyListener mapReady) {
        this.mapReady = mapReady;
    }

    @Override
    public void a(k_2 polygon) {

    // Polygon taps do nothing outside surge mode.
    if (MainActivity.isSurgeMode) {
        if (mapReady.activity.hexOverlay != null) {
            mapReady.activity.hexOverlay.c();
            mapReady.activity.hexLat = "";
            mapReady.activity.hexLon = "";
        }
        // The centre below is 500 / sqrt(3) / 100000 ≈ 0.0028868 degrees of latitude from the
        // first vertex, with the vertex longitude kept.
        mapReady.activity.selectedHex=polygon;

        // the hex centre lies one radius south of the first vertex
        LatLng center = new LatLng(((LatLng) polygon.b().get(0)).latitude - (500.0 / Math.sqrt(3.0)) / 100000.0, ((LatLng) polygon.b().get(0)).longitude);
        DecimalFormat df2 = new DecimalFormat("###.#######");
        mapReady.activity.hexLat = df2.format(center.latitude).replace(",", ".");
        mapReady.activity.hexLon = df2.format(center.longitude).replace(",", ".");
        // The pin goes at the centre's screen point minus the icon offsets, so its anchor sits on
        // the centre. It then scales up from 0 with an overshoot of 2.
        Point result = MainActivity.googleMap.h().a(center);

        mapReady.activity.pinView.setY(result.y - mapReady.activity.iconOffsetY);
        mapReady.activity.pinView.setX(result.x - mapReady.activity.iconOffsetX);

        mapReady.activity.pinView.setScaleX(0f);
        mapReady.activity.pinView.setScaleY(0f);
        mapReady.activity.pinView.setVisibility(View.VISIBLE);
        mapReady.activity.pinView.animate()
                .scaleY(1).scaleX(1)
                .withLayer()
                .setInterpolator(new OvershootInterpolator(2))
                .start();
        mapReady.activity.showAreaDetails(center);

    }
    }
}
