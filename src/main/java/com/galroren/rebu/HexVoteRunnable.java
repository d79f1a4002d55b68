/*
 * Handles a -1 vote for a map hexagon. It hides the vote progress view, removes the current hex
 * overlay, parses the typed coordinates, replaces the pending overlay with one drawn at that
 * point, and posts the vote as JSON with the device id. Parsing happens before the pending overlay
 * is removed, so text that is not a number leaves that overlay in place and sends nothing.
 */
package com.galroren.rebu;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

class HexVoteRunnable implements Runnable {

    final MainActivity activity;

    HexVoteRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.voteProgress.setVisibility(View.GONE);

        if (activity.hexOverlay != null) {
            activity.hexOverlay.remove();
        }

        double voteLat = 0.0;
        double voteLon = 0.0;
        try {
            double parsedLat = new Double(activity.latText);
            voteLon = new Double(activity.lngText);
            voteLat = parsedLat;
        } catch (NumberFormatException e) {
            // Invalid input: nothing is drawn or posted
            return;
        }

        if (activity.pendingHexOverlay != null) {
            activity.pendingHexOverlay.remove();
        }
        // The -1 passed to addHexOverlay matches the vote value posted below, and the size comes
        // from computeHexSize applied to the activity's hexSize.
        activity.addHexOverlay(activity, new LatLng(voteLat, voteLon), -1, false, activity.computeHexSize(activity.hexSize));

        try {
            // The outer catch covers the JSONObject constructor and the inner catch covers put;
            // the body is handed to postVote as a string together with the activity.
            JSONObject jsonObject = new JSONObject("{}");
            try {
                jsonObject.put("hexLat", voteLat);
                jsonObject.put("hexLon", voteLon);
                jsonObject.put("vote", -1);
                jsonObject.put("android_id", MasterApplication.deviceId);
                activity.postVote(jsonObject.toString(), activity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
