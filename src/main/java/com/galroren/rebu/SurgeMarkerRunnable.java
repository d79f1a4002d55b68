/*
 * Draws one surge spot on the map: a clickable 300-metre circle and a marker at the task's
 * position, labelled with the response text followed by "x". Each shape goes into the first free
 * slot that findFreeSlot returns for its activity array. Nothing is drawn until the map exists and
 * the activity reports it loaded.
 */
package com.galroren.rebu;

import android.graphics.Color;

import app.data2.AppHelper;

import app.log.DebugLog;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

class SurgeMarkerRunnable implements Runnable {
    final SurgeCallback surgeCallback;

    SurgeMarkerRunnable(SurgeCallback callback) { surgeCallback = callback; }

    @Override
    public void run() {
        // Returns without drawing if the map is missing or not yet loaded.
        if (MainActivity.googleMap == null || !surgeCallback.task.mainActivity.mapLoaded) {
            return;
        }
        DebugLog.log("NEWSURGEANALYSIS", "addCircle/Marker done");
        int nextCircleId = surgeCallback.task.mainActivity.findFreeSlot(surgeCallback.task.mainActivity.circles);
        // The stroke uses the same last three color channels as the fill but at full opacity
        // (255).
        surgeCallback.task.mainActivity.circles[nextCircleId] = MainActivity.googleMap.addCircle(new CircleOptions()
                .zIndex(4.0f)
                .clickable(true)
                .center(surgeCallback.task.latLng)
                .radius(300.0)
                .strokeWidth(2.0f)
                .strokeColor(Color.argb(255, surgeCallback.task.colorGreen, surgeCallback.task.colorBlue, surgeCallback.task.colorAlpha))
                .fillColor(Color.argb(surgeCallback.task.colorRed, surgeCallback.task.colorGreen, surgeCallback.task.colorBlue, surgeCallback.task.colorAlpha))
        );
        int nextMarkerSlot = surgeCallback.task.mainActivity.findFreeSlot(surgeCallback.task.mainActivity.markerList);
        surgeCallback.task.mainActivity.markerList[nextMarkerSlot] = MainActivity.googleMap.addMarker(new MarkerOptions()
                .zIndex(5.0f)
                .title("d\u00efn" + String.valueOf(surgeCallback.task.index))
                .position(surgeCallback.task.latLng)
                .anchor(0.48f, 0.6f)
                .icon(AppHelper.getInstance().textToBitmap(SurgeFetchTask.getResponseJson(surgeCallback.task).toString() + "x"))
        );
    }
}
