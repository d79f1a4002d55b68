/*
 * Requests a single location fix and delivers it to a LocationCallback as a GeoPoint.
 * requestLocation uses a first provider when it is enabled and otherwise falls back to a second
 * one, each with Criteria adjusted by API level; when neither is enabled it returns without
 * calling back. Each listener sets a mock fix to 0,0 unless MasterApplication.deviceId matches one
 * of five listed ids, copies a nonzero fix into static fields of MasterApplication, sets
 * MainActivity.v8, calls MainActivity.S8 and then calls the callback. A SecurityException from
 * either request goes to onNoPermission, which shows a toast and passes a fixed fallback point
 * instead.
 */
package com.galroren.rebu;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import static strings.StringDecoder.decode;

import app.log.DebugLog;

public class LocationHelper {

    @SuppressWarnings("deprecation")
    public static void requestLocation(Context ctx, LocationCallback callback) {
        // A null context or a missing LocationManager ends the call without invoking the callback,
        // so callers cannot rely on it always firing.
        if (ctx == null) return;

        DebugLog.log(decode(-1150597518143054L), decode(-1150679122521678L));

        LocationManager locationManager = (LocationManager) ctx.getSystemService(decode(-1150687712456270L));
        if (locationManager == null) return;

        // Taken when the first provider is off: the second provider must then be enabled,
        // otherwise the method returns with no callback.
        if (!locationManager.isProviderEnabled(decode(-1150726367161934L))) {
            if (!locationManager.isProviderEnabled(decode(-1150795086638670L))) return;

            DebugLog.log(decode(-1150829446377038L), decode(-1150872396049998L));
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            // Below API 26 further limits are set; API 23 also lowers vertical and horizontal
            // accuracy and replaces the ACCURACY_LOW bearing set just before with NO_REQUIREMENT.
            if (currentApiVersion < 26) {
                criteria.setAltitudeRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
                if (currentApiVersion == 23) {
                    criteria.setVerticalAccuracy(Criteria.ACCURACY_LOW);
                    criteria.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
                    criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
                }
            }
            try {
            // With a null Looper the fix is delivered on the calling thread's Looper, so this
            // method must be called from a thread that has one, such as the main thread.
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    DebugLog.log(decode(-395765605805646L), decode(-395808555478606L));
                    // Mock locations are zeroed unless the device is on the allow list
                    if (location.isFromMockProvider()) {
                        if (!MasterApplication.deviceId.equals(decode(-395894454824526L)) &&
                                !MasterApplication.deviceId.equals(decode(-395967469268558L)) &&
                                !MasterApplication.deviceId.equals(decode(-396040483712590L)) &&
                                !MasterApplication.deviceId.equals(decode(-396113498156622L)) &&
                                !MasterApplication.deviceId.equals(decode(-396186512600654L))) {
                            location.setLatitude(0);
                            location.setLongitude(0);
                        }
                    }
                    // A zero longitude, as left by the mock check, skips the stored-state update.
                    // Otherwise latitude goes into maxSpeed, longitude into totalDistance, bearing
                    // into speedA and speed into speedC.
                    if (location.getLongitude() != 0) {
                        MasterApplication.maxSpeed = location.getLatitude();
                        MasterApplication.totalDistance = location.getLongitude();
                        MasterApplication.speedA = location.getBearing();
                        MasterApplication.speedC = location.getSpeed();
                        DebugLog.log(decode(-396259527044686L), decode(-396311066652238L) + MasterApplication.speedC);
                        DebugLog.log(decode(-396366901227086L), decode(-396418440834638L) + location.getSpeed());

                        // Above 2.444 m/s, gpsLevel resets to 0 and speedB becomes 2.1. At or
                        // below it, gpsLevel rises by one per fix, and speedB becomes 0.9 only
                        // when gpsLevel was already 2 or more. Starting from 0, three slow fixes
                        // take it to 1, 2, then 3, and speedB is set on the third. Since the
                        // fields are static, the count carries over between calls.
                        if (location.getSpeed() > 2.444) {
                            MasterApplication.gpsLevel = 0;
                            MasterApplication.speedB = 2.1f;
                            DebugLog.log(decode(-396500045213262L), decode(-396551584820814L));
                        } else {
                            if (MasterApplication.gpsLevel >= 2) {
                                MasterApplication.gpsLevel++;
                                MasterApplication.speedB = 0.9f;
                            } else {
                                MasterApplication.gpsLevel++;
                            }
                        }
                    }

                    // Runs even for a zeroed fix, in which case MainActivity.S8 receives the
                    // MasterApplication values stored earlier rather than 0,0.
                    MainActivity.v8 = location.getBearing();
                    MainActivity.S8(MasterApplication.maxSpeed, MasterApplication.totalDistance, false);

                    DebugLog.log(decode(-396633189199438L), decode(-396697613708878L));
                    // The callback gets the coordinates as they stand, so a rejected mock fix
                    // arrives as 0,0.
                    callback.onLocation(new GeoPoint(location.getLatitude(), location.getLongitude()));
                    // For a zeroed fix, removeUpdates is skipped.
                    if (location.getLongitude() != 0)
                        locationManager.removeUpdates(this);
                }


                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    DebugLog.log(decode(-396727678479950L), decode(-396770628152910L));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    DebugLog.log(decode(-396847937564238L), decode(-396890887237198L));
                    MainActivity.S8 = true;
                }

                @Override
                public void onProviderDisabled(String provider) {
                    DebugLog.log(decode(-396976786583118L), decode(-397019736256078L));
                    MainActivity.S8 = false;
                    DebugLog.log(decode(-397109930569294L), decode(-397182945013326L));
                }
            }, null);
            } catch (SecurityException e) {
                onNoPermission(ctx, callback, e);
            }
            return;
        }

        // Reached only when the first provider is enabled; the second provider is not checked on
        // this path.
        DebugLog.log(decode(-1150743547031118L), decode(-1150786496704078L));
        Criteria criteria = new Criteria();

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // From API 26, POWER_LOW is passed to setAccuracy and no other limits are set; lower
        // levels get the same limits as the fallback branch.
        if (currentApiVersion >= android.os.Build.VERSION_CODES.O) {
            criteria.setAccuracy(Criteria.POWER_LOW);
        } else {
            criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setAltitudeRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
            if (currentApiVersion == 23) {
                criteria.setVerticalAccuracy(Criteria.ACCURACY_LOW);
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
                criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
            }
        }

        try {
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    DebugLog.log(decode(-224014158605902L), decode(-224057108278862L));
                    // Mock locations are zeroed unless the device is on the allow list
                    if (location.isFromMockProvider()) {
                        if (!MasterApplication.deviceId.equals(decode(-224143007624782L)) &&
                                !MasterApplication.deviceId.equals(decode(-224216022068814L)) &&
                                !MasterApplication.deviceId.equals(decode(-224289036512846L)) &&
                                !MasterApplication.deviceId.equals(decode(-224362050956878L)) &&
                                !MasterApplication.deviceId.equals(decode(-224435065400910L))) {
                            location.setLatitude(0);
                            location.setLongitude(0);
                        }
                    }
                    // Unlike the fallback listener, this one stores no bearing in speedA and
                    // leaves gpsLevel and speedB unchanged.
                    if (location.getLongitude() != 0) {
                        MasterApplication.maxSpeed = location.getLatitude();
                        MasterApplication.totalDistance = location.getLongitude();
                        MasterApplication.speedC = location.getSpeed();
                        DebugLog.log(decode(-224508079844942L), decode(-224559619452494L) + MasterApplication.speedC);
                    }
                    // As in the other listener, this runs for a zeroed fix too and then reuses the
                    // previously stored values.
                    MainActivity.v8 = location.getBearing();
                    MainActivity.S8(MasterApplication.maxSpeed, MasterApplication.totalDistance, false);
                    DebugLog.log(decode(-224615454027342L), decode(-224679878536782L));
                    callback.onLocation(new GeoPoint(location.getLatitude(), location.getLongitude()));
                    if (location.getLongitude() != 0)
                        locationManager.removeUpdates(this);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    DebugLog.log(decode(-224830202392142L), decode(-224873152065102L));
                    MainActivity.S8 = true;
                }

                @Override
                public void onProviderDisabled(String provider) {
                    MainActivity.S8 = false;
                    DebugLog.log(decode(-224959051411022L), decode(-225032065855054L));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    DebugLog.log(decode(-224709943307854L), decode(-224752892980814L));
                }
            }, null);

        } catch (SecurityException e) {
            // Both request paths send a missing permission here, so the callback still runs once,
            // with the fallback point.
            onNoPermission(ctx, callback, e);
        }
    }

    // Without the location permission the user is told so and the default point is handed on.
    private static void onNoPermission(Context ctx, LocationCallback callback, SecurityException e) {
        e.printStackTrace();
        Toast.makeText(ctx, ctx.getString(R.string.no_location_perm),
                Toast.LENGTH_LONG).show();
        // The fallback point goes through GeoPoint like any real fix, so both doubles are narrowed
        // to float.
        callback.onLocation(new GeoPoint(-23.550463, -46.633911));
    }



    /**
     * Called with a real fix, possibly 0,0 after a rejected mock, or with the permission fallback;
     * it is not called when the context is null, no LocationManager exists or neither provider is
     * enabled.
     */
    public interface LocationCallback {
        void onLocation(GeoPoint geoPoint);
    }

    /**
     * Stores coordinates as float, so values from Location keep only about seven significant
     * digits; the -1 defaults are always overwritten because the single constructor sets both
     * fields.
     */
    public static class GeoPoint {
        public float longitude = -1;
        public float latitude = -1;

        public GeoPoint(double lat, double lng) {
            longitude = (float) lng;
            latitude = (float) lat;
        }
    }
}
