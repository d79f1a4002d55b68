/*
 * Loads the stored trip matching activity.tripId on a background thread and turns it into display
 * strings and a route polyline. On the UI thread it then fills the activity's views and sets up
 * the MapView. doInBackground writes only this task's fields, plus passenger values handed to
 * runOnUiThread, and onPostExecute reads them. A field left unset by a JSONException shows as
 * blank text or as null inside concatenations. It also refreshes MasterApplication.useMiles, which
 * ReceiptLayoutRenderer later reads.
 */
package com.galroren.rebu;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.log.DebugLog;

class RouteMapLoader extends AsyncTask<Void, Void, Void> {
    final MeterTripInfoActivity activity;
    /**
     * Display strings and figures built in doInBackground and read in onPostExecute. Any not
     * reached before a JSONException keep their defaults of null or 0.
     */
    String paxInfo = null, fareText, dynamicLabel, baseFareLabel;
    double minimumFare, totalFare, baseTotal, totalFinal, dynamicRate;
    String startAddressText, totalKmLabel, totalTimeLabel, endAddressText, currency;
    String distanceLabel, durationLabel;

    /**
     * routeLine and boundsBuilder exist only for a non-empty stored route, and hasRoute tells
     * configureMap to use them. startLat and startLng stay 0.0 unless the route has exactly one
     * point.
     */
    JSONArray routeArray;
    PolylineOptions routeLine;
    LatLngBounds.Builder boundsBuilder;
    boolean hasRoute = false;
    double startLat = 0.0, startLng = 0.0;
    LatLng startPoint = null, endPoint = null;

    RouteMapLoader(MeterTripInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * The same view swap as MapRevealRunnable; configureMap posts it as a method reference.
     */
    private void hideLoadingShowMap() {
        activity.loadingBar.setVisibility(View.GONE);
        activity.tripMap.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the view swap through MapRevealRunnable 50 ms later when loadingVisible[0] is true,
     * then sets isDone[0].
     */
    private void finishMapSetup(boolean[] isDone, boolean[] loadingVisible) {
        if (loadingVisible[0])
            activity.tripMap.postDelayed(new MapRevealRunnable(this), 50);
        isDone[0] = true;
    }

    /**
     * Runs on the UI thread once getMapAsync delivers the map. It turns off zoom, compass, toolbar
     * and rotation, and picks the day or night raw style from MainActivity.isDayMode. It then
     * frames the camera and adds the start and end markers.
     */
    private void configureMap(boolean[] loadingVisible, boolean[] isDone, GoogleMap mapHandle) {

        mapHandle.getUiSettings().setZoomControlsEnabled(false);
        mapHandle.getUiSettings().setCompassEnabled(false);
        mapHandle.getUiSettings().setMapToolbarEnabled(false);
        mapHandle.getUiSettings().setRotateGesturesEnabled(false);


        if (MainActivity.isDayMode) {
            mapHandle.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.default_style));
        } else {
            mapHandle.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.night_style));
        }

        // With a route, the camera fits all points with 80 px padding and the polyline is drawn.
        // Without one, the camera centres on startLat/startLng at zoom 16, which is 0,0 when no
        // point was stored.
        if (hasRoute) {
            mapHandle.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 80));
            mapHandle.addPolyline(routeLine);
        } else {
            try {
                mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLng), 16f));
            } catch (Exception e) {
                mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.0, 0.0), 16f));
            }
        }

        if (startPoint != null) {
            mapHandle.addMarker(new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_start)));
        }

        if (endPoint != null) {
            // The anchor (0.5, 0.85) pins the end icon at its horizontal centre, 85% down its
            // height, instead of the default bottom centre.
            mapHandle.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.meter_end)).anchor(0.5f, 0.85f));
        }

        if (loadingVisible[0])
            activity.tripMap.postDelayed(this::hideLoadingShowMap, 50);
        isDone[0] = true;

        // A second callback fires once the map finishes loading and runs finishMapSetup with the
        // same shared flag arrays.
        mapHandle.setOnMapLoadedCallback(() -> {
            finishMapSetup(loadingVisible, isDone);
        });
    }

    @Override
    protected Void doInBackground(Void... voids) {

        JSONObject trip;

        try {

            // Walks the stored trips until a trip_id equals activity.tripId. With an empty array,
            // trip stays an empty object, so the getString below throws and every field keeps its
            // default.
            JSONArray tripsArray = new JSONArray(AppHelper.getInstance().readStoredState(activity).toString());
            trip = new JSONObject();

            for (int idx = 0; idx < tripsArray.length(); idx++) {
                trip = tripsArray.getJSONObject(idx);
                if (trip.getString("trip_id").equals(activity.tripId)) {
                    break;
                }
            }

            DebugLog.log("HISTORC", "trip: " + trip.toString());

            currency = trip.getString("currency");

            // Copies the stored passenger values into the activity. Non-empty ones are pushed into
            // the input boxes through runOnUiThread, because views may only be touched on the UI
            // thread.
            activity.paxName = trip.getString("paxname");
            if (activity.paxName != null && !activity.paxName.equals("")) {
                activity.runOnUiThread(() -> activity.paxNameInput.setText(activity.paxName));
            }

            activity.paxPhone = trip.getString("paxphone");
            if (activity.paxPhone != null && !activity.paxPhone.equals("")) {
                activity.runOnUiThread(() -> activity.paxPhoneInput.setText(activity.paxPhone));
            }

            // Addresses are shown directly when the start address contains any character from the
            // activity's check. Otherwise they need premium status or a recent premium check.
            if (MeterTripInfoActivity.isLatinAddress(activity, trip.getString("startTripAddress"))) {
                startAddressText = trip.getString("startTripAddress") + " (" + trip.getString("tvStartTime") + ")";
                endAddressText = trip.getString("endTripAddress") + " (" + trip.getString("tvEndTime") + ")";
            } else {
                boolean isPremium = false;

                if ((MasterApplication.isPremium || MasterApplication.isPremiumLifetime || MasterApplication.isPremiumYearly)) {
                    isPremium = true;
                } else {
                    if (activity.remoteConfig == null) {
                        activity.remoteConfig = FirebaseRemoteConfig.getInstance();
                    }

                    // Premium is assumed when the last stored premium check is newer than
                    // time_to_keep_premium, in milliseconds. Example: a window of 86,400,000 with
                    // the last check 3,600,000 ms ago counts as premium. A missing pref reads as
                    // 0, which makes the elapsed time the whole epoch.
                    long gracePeriod = activity.remoteConfig.getLong("time_to_keep_premium");

                    if(MasterApplication.prefs == null) {
                        MasterApplication.prefs = activity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                    }

                    long lastCheckTime = MasterApplication.prefs.getLong("com.galroren.rebu.prefsLastPremiumCheck", 0);


                    long timeSinceLastCheck = System.currentTimeMillis() - lastCheckTime;

                    if (timeSinceLastCheck < gracePeriod) {
                        isPremium = true;
                    }
                }

                if (isPremium) {
                    try {
                        startAddressText = trip.getString("startTripAddress") + " (" + trip.getString("tvStartTime") + ")";
                        endAddressText = trip.getString("endTripAddress") + " (" + trip.getString("tvEndTime") + ")";
                    } catch (Exception e) {
                        startAddressText = activity.getString(R.string.must_be_premium_addresses);
                    }
                } else {
                    // Without premium, only the start field gets the notice string. endAddressText
                    // stays null, so its view shows empty.
                    startAddressText = activity.getString(R.string.must_be_premium_addresses);
                }

                DebugLog.log("JDASJD", "startTripAddress: " + trip.getString("startTripAddress"));
            }

            fareText = currency + " " + trip.getDouble("sTaxa");

            DebugLog.log("BIBDSAKJDBJK", "tvStartTime: " + startAddressText + " | tvEndTime :" + endAddressText);

            dynamicRate = trip.getDouble("sDinamico");
            dynamicLabel = dynamicRate + "x";

            baseTotal = trip.getDouble("sBase") * dynamicRate;
            baseFareLabel = trip.getString("tvTarifaBase");

            totalFinal = trip.getDouble("fTotalFinal");

            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = activity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }

            // useMiles is refreshed here and later read by ReceiptLayoutRenderer, so the receipt
            // uses the unit that was current when this screen loaded.
            MasterApplication.useMiles = MasterApplication.prefs.getBoolean("com.galroren.rebu.MeasureUnit", false);

            float totalDistance;

            // Metres become km (÷1000) or miles (÷1609.34); 5000 m is 5.0 km or about 3.11 mi. The
            // label asks roundFloatValue for 1 digit in km and 2 in miles.
            if (!MasterApplication.useMiles) {
                totalDistance = (float) (trip.getDouble("totalTravelled") / 1000);
            } else {
                totalDistance = (float) (trip.getDouble("totalTravelled") / 1609.34);
            }

            distanceLabel = String.valueOf(AppHelper.getInstance().roundFloatValue(totalDistance, MasterApplication.useMiles ? 2 : 1));

            durationLabel = AppHelper.getInstance().formatDuration(trip.getInt("seconds"));

            totalFare = trip.getDouble("fTotalTrip");
            minimumFare = trip.getDouble("sMinimo");

            paxInfo = trip.getString("paxname");

            if (trip.getString("paxphone") != null)
                paxInfo = paxInfo + "\n" + trip.getString("paxphone");

            totalKmLabel = trip.getString("tvTotalKM");
            totalTimeLabel = trip.getString("tvTotalTempo");

            // Each route element is a [lat, lon] pair. Every parsed point goes into both the
            // polyline and the bounds; the first becomes the start marker and the last the end
            // marker.
            routeArray = trip.getJSONArray("route");

            if (routeArray.length() > 0) {
                boundsBuilder = new LatLngBounds.Builder();

                int mapColor = MainActivity.isDayMode ? Color.BLACK : Color.WHITE;

                routeLine = new PolylineOptions().color(mapColor);

                for (int i = 0; i < routeArray.length(); i++) {
                    // A malformed element is logged and skipped, so one bad entry does not drop
                    // the rest of the route.
                    try {
                        JSONArray latLng = routeArray.getJSONArray(i);
                        try {
                            double lat = latLng.getDouble(0);
                            double lon = latLng.getDouble(1);

                            routeLine.add(new LatLng(lat, lon));
                            boundsBuilder.include(new LatLng(lat, lon));

                            hasRoute = true;

                            if (i == 0) {
                                startPoint = new LatLng(lat, lon);
                            } else if (i == routeArray.length() - 1) {
                                endPoint = new LatLng(lat, lon);
                            }

                            // A single-point route stores that point as the camera centre and
                            // stops. It gets a start marker but no end marker.
                            if (routeArray.length() == 1) {
                                startLat = lat;
                                startLng = lon;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        activity.tripStartText.setText(startAddressText);
        activity.tripEndText.setText(endAddressText);
        activity.extraTaxText.setText(fareText);
        activity.dynamicText.setText(dynamicLabel);
        activity.baseFareText.setText(baseFareLabel);

        if (!MasterApplication.useMiles) {
            activity.distanceText.setText(distanceLabel + " km");
        } else {
            activity.distanceText.setText(distanceLabel + " mi.");
        }
        activity.timeText.setText(durationLabel);

        activity.distanceBaseText.setText(totalKmLabel);
        activity.distancePriceText.setText(totalTimeLabel);

        // Numbers are concatenated raw, not formatted, so currency R$ and a total of 24.5 show as
        // "R$ 24.5".
        activity.totalValueText.setText(currency + " " + totalFinal);

        if (paxInfo != null) {
            activity.paxText.setText(paxInfo);
            activity.paxText.setVisibility(View.VISIBLE);
        } else {
            activity.paxText.setVisibility(View.GONE);
        }

        activity.minPriceText.setText(currency + " " + minimumFare);

        // The MapView receives onCreate only here, after the data is ready, and is made
        // non-clickable. The one-element arrays let the map callbacks share mutable flags.
        activity.tripMap.onCreate(null);
        activity.tripMap.setClickable(false);
        boolean[] loadingSuppressed = {false};
        boolean[] configDone = {false};
        activity.tripMap.getMapAsync((map) -> { configureMap(loadingSuppressed, configDone, map);
        });

        super.onPostExecute(aVoid);
    }
}
