/*
 * Handles taps on map polygons, and only while MainActivity.isPlacingSurge is set. It drops any
 * previous hex overlay and records the tapped polygon, then computes the hex centre from its first
 * vertex and writes that centre as text. It then pops the centre pin in at the centre's screen
 * position and passes the centre to showSurgeInfo. Taps at other times do nothing.
 */
package com.galroren.rebu;

import android.graphics.Point;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Polygon;

class AreaMarkerListener implements GoogleMap.OnPolygonClickListener {
    final MapReadyListener mapReady;

    AreaMarkerListener(MapReadyListener mapReady) {
        this.mapReady = mapReady;
    }

    @Override
    public void onPolygonClick(Polygon polygon) {

    if (MainActivity.isPlacingSurge) {
        if (mapReady.mainActivity.hexOverlay != null) {
            mapReady.mainActivity.hexOverlay.remove();
            mapReady.mainActivity.latText = "";
            mapReady.mainActivity.lngText = "";
        }
        // The centre computed below is the first vertex moved south by 500/√3/100000 ≈ 0.0028868
        // degrees of latitude, with the longitude unchanged.
        mapReady.mainActivity.selectedHex=polygon;

        // the hex centre lies one radius south of the first vertex
        LatLng center = new LatLng(((LatLng) polygon.getPoints().get(0)).latitude - (500.0 / Math.sqrt(3.0)) / 100000.0, ((LatLng) polygon.getPoints().get(0)).longitude);
        // Up to seven fraction digits, with any comma turned into a dot so locales with a comma
        // decimal separator still give strings such as "32.0851234".
        DecimalFormat df2 = new DecimalFormat("###.#######");
        mapReady.mainActivity.latText = df2.format(center.latitude).replace(",", ".");
        mapReady.mainActivity.lngText = df2.format(center.longitude).replace(",", ".");
        // The projection turns the centre into screen pixels; subtracting pinOffsetX/Y puts the
        // pin's anchor point on the centre rather than its top-left corner.
        Point result = MainActivity.googleMap.getProjection().toScreenLocation(center);

        mapReady.mainActivity.centerPin.setY(result.y - mapReady.mainActivity.pinOffsetY);
        mapReady.mainActivity.centerPin.setX(result.x - mapReady.mainActivity.pinOffsetX);

        // The pin starts at scale 0 and grows to 1 with an overshoot tension of 2, which gives a
        // pop-in; withLayer draws it on a hardware layer while the animation runs.
        mapReady.mainActivity.centerPin.setScaleX(0f);
        mapReady.mainActivity.centerPin.setScaleY(0f);
        mapReady.mainActivity.centerPin.setVisibility(View.VISIBLE);
        mapReady.mainActivity.centerPin.animate()
                .scaleY(1).scaleX(1)
                .withLayer()
                .setInterpolator(new OvershootInterpolator(2))
                .start();
        mapReady.mainActivity.showSurgeInfo(center);

    }
    }
}
