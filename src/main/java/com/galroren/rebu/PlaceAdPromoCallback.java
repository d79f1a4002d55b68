package com.galroren.rebu;

import android.content.Intent;

import com.galroren.rebu.promo.PlaceAdPromoActivity;

import org.json.JSONException;

import p6.c_2;

class PlaceAdPromoCallback implements c_2.a_2 {
    final MapReadyListener mapReady;
    final int index;

    PlaceAdPromoCallback(MapReadyListener mapReady, int index) {
        this.mapReady = mapReady;
        this.index = index;
    }

    @Override
    public void onCancel() {
        mapReady.activity.isPromoOpen = false;
    }

    /**
     * The index captured at construction must still exist in promoArray. If it does not, the
     * JSONException is logged and no activity starts.
     */
    @Override
    public void onFinish() {
        Intent promo = new Intent(mapReady.activity, PlaceAdPromoActivity.class);
        try {
            promo.putExtra("json", mapReady.activity.promoArray.getJSONObject(index).toString());
            mapReady.activity.startActivity(promo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
