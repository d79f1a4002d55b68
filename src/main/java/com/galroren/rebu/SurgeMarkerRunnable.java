package com.galroren.rebu;

import android.graphics.Color;

import app.data2.AppHelper;

import app.log.DebugLog;

import r6.CircleOptions;
import r6.MarkerOptions;

class SurgeMarkerRunnable implements Runnable {
    final SurgeCallback surgeCallback;

    SurgeMarkerRunnable(SurgeCallback callback) { surgeCallback = callback; }

    @Override
    public void run() {
        // Skipped if the map has gone or is not loaded yet, so no circle or marker is added.
        if (MainActivity.googleMap == null || !surgeCallback.fetchTask.mainActivity.mapLoaded) {
            return;
        }
        DebugLog.log("NEWSURGEANALYSIS", "addCircle/Marker done");
        int nextCircleId = surgeCallback.fetchTask.mainActivity.nextCircleSlot(surgeCallback.fetchTask.mainActivity.circles);
        // The first colour is fully opaque. The second takes its alpha from colorRed, and both
        // pass the remaining three fields in argb order.
        surgeCallback.fetchTask.mainActivity.circles[nextCircleId] = MainActivity.googleMap.addCircle(new CircleOptions()
                .K(4.0f)
                .v(true)
                .t(surgeCallback.fetchTask.get_position())
                .radius(300.0)
                .J(2.0f)
                .I(Color.argb(255, surgeCallback.fetchTask.colorGreen, surgeCallback.fetchTask.colorBlue, surgeCallback.fetchTask.colorAlpha))
                .w(Color.argb(surgeCallback.fetchTask.colorRed, surgeCallback.fetchTask.colorGreen, surgeCallback.fetchTask.colorBlue, surgeCallback.fetchTask.colorAlpha))
        );
        int nextMarkerSlot = surgeCallback.fetchTask.mainActivity.nextMarkerSlot(surgeCallback.fetchTask.mainActivity.markerList);
        surgeCallback.fetchTask.mainActivity.markerList[nextMarkerSlot] = MainActivity.googleMap.addMarker(new MarkerOptions()
                .R(5.0f)
                .P("d\u00efn" + String.valueOf(surgeCallback.fetchTask.get_index()))
                .M(surgeCallback.fetchTask.get_position())
                .t(0.48f, 0.6f)
                .I(AppHelper.getInstance().textToBitmap(SurgeFetchTask.getResponseJson(surgeCallback.fetchTask).toString() + "x"))
        );
    }
}
