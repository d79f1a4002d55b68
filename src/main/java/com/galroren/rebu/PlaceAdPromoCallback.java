/*
 * Map camera callback tied to one promo entry. If the animation is cancelled, isPromoOpen is
 * cleared. When the animation finishes, PlaceAdPromoActivity is started by class name with the
 * entry at index in promoArray, serialised under the "json" extra.
 */
package com.galroren.rebu;

import android.content.Intent;


import org.json.JSONException;

import com.google.android.gms.maps.GoogleMap;

class PlaceAdPromoCallback implements GoogleMap.CancelableCallback {
    final MapReadyListener mapReady;
    /**
     * Position of the promo entry in promoArray that is sent when the animation finishes.
     */
    final int index;

    PlaceAdPromoCallback(MapReadyListener mapReady, int index) {
        this.mapReady = mapReady;
        this.index = index;
    }

    @Override
    public void onCancel() {
        mapReady.mainActivity.isPromoOpen = false;
    }

    @Override
    public void onFinish() {
        Intent promo = new Intent().setClassName(mapReady.mainActivity, "com.galroren.rebu.promo.PlaceAdPromoActivity");
        // If promoArray has no JSON object at index, the JSONException is printed and no activity
        // starts.
        try {
            promo.putExtra("json", mapReady.mainActivity.promoArray.getJSONObject(index).toString());
            mapReady.mainActivity.startActivity(promo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
