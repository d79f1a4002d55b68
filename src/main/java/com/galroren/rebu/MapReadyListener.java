/*
 * Configures the Google map once it is ready, then turns camera-idle events and marker taps into
 * changes on the activity's screen and shared state. onMapReady stores the map in the static
 * MainActivity.googleMap and turns off every gesture, so the camera moves only from code. It
 * places the camera at the current fix or at a saved position, and it registers the listeners
 * last. onCameraIdle acts on the first mode flag that is set, and onMarkerClick dispatches on the
 * marker's InfoWrapper type or on substrings of its title. Flags set in one handler steer another:
 * pendingScaleAnim is set by a tap and used by the next idle event.
 */
package com.galroren.rebu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.CollectionReference;

import app.data.AlertInfo;
import app.data.CarMember;
import app.data.InfoWrapper;
import org.json.JSONObject;
import app.data.UserStatus;
import app.data.VehicleSighting;

import app.data2.AppHelper;

import app.log.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;

/**
 * Keeps only the activity; every handler below works through it and through MainActivity's static
 * fields.
 */
class MapReadyListener implements OnMapReadyCallback {
    final MainActivity mainActivity;

    MapReadyListener(MainActivity activity) { mainActivity = activity; }

    @Override
    public void onMapReady(GoogleMap map) {
        // Initializes the Maps SDK before any CameraUpdateFactory call below or in the handlers.
        MapsInitializer.initialize(mainActivity);
        // Stored statically so other classes can reach the map, which is why SurgeMarkerRunnable
        // checks it for null.
        MainActivity.googleMap = map;
        MainActivity.googleMap.setMinZoomPreference(6.5f);
        mainActivity.markerManager.clear();
        // Together with the calls that follow, this disables zoom, scroll, rotate and tilt
        // gestures and hides all map buttons, so the user cannot move the camera. Map type 1 is
        // the normal road map.
        MainActivity.googleMap.getUiSettings().setZoomGesturesEnabled(false);
        MainActivity.googleMap.setMapType(1);
        MainActivity.googleMap.setBuildingsEnabled(false);
        MainActivity.googleMap.setIndoorEnabled(false);
        MainActivity.googleMap.setTrafficEnabled(false);
        MainActivity.googleMap.getUiSettings().setCompassEnabled(false);
        MainActivity.googleMap.getUiSettings().setZoomControlsEnabled(false);
        MainActivity.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        MainActivity.googleMap.getUiSettings().setMapToolbarEnabled(false);
        MainActivity.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        MainActivity.googleMap.getUiSettings().setScrollGesturesEnabled(false);
        MainActivity.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        MainActivity.googleMap.getUiSettings().setZoomGesturesEnabled(false);
        MainActivity.setupMapLayers(mainActivity);
        // A non-zero MasterApplication.maxSpeed is treated as a known position: it is used as the
        // latitude and totalDistance as the longitude. The locationRequested flag keeps this
        // request to one per activity.
        if (!mainActivity.locationRequested) {
            if (MasterApplication.maxSpeed != 0.0) {
                mainActivity.locationRequested = true;
                mainActivity.requestLocationUpdate(MasterApplication.maxSpeed, MasterApplication.totalDistance, mainActivity, 55);
            }
        }
        // locationUiShown works the same way, so showMapStatus runs at most once per activity.
        if (!mainActivity.locationUiShown) {
            if (MasterApplication.maxSpeed != 0.0) {
                mainActivity.locationUiShown = true;
                mainActivity.showMapStatus(mainActivity, false);
            }
        }
        DebugLog.log("asdasdasdsad22", ":" + MainActivity.defaultLocation.latitude);
        DebugLog.log("asdasdasdsad22", ":" + MainActivity.defaultLocation.longitude);
        // initialFixDone is set only when a fix exists; the restore branch below checks it before
        // it starts the map refresh.
        if (MasterApplication.maxSpeed != 0.0) {
            MainActivity.initialFixDone = true;
            MainActivity.moveCameraTo(MasterApplication.maxSpeed, MasterApplication.totalDistance, false);
        } else {
            MainActivity.moveCameraTo(MainActivity.defaultLocation.latitude, MainActivity.defaultLocation.longitude, false);
        }
        // With a fix, the position is saved to preferences as two strings so a later start without
        // a fix can read it back. Without a fix, the last saved position becomes defaultLocation
        // instead.
        if (!MainActivity.restoredFromPrefs) {
            if (MasterApplication.maxSpeed != 0.0) {
                mainActivity.moveCamera(MasterApplication.maxSpeed, MasterApplication.totalDistance, 13.5f, false);
                MasterApplication.prefs.edit().putString("com.galroren.rebu.LastLat", String.valueOf(MasterApplication.maxSpeed)).putString("com.galroren.rebu.LastLon", String.valueOf(MasterApplication.totalDistance)).apply();
                MainActivity.restoredFromPrefs = true;
                MainActivity.moveCameraTo(MasterApplication.maxSpeed, MasterApplication.totalDistance, false);
            } else {
                // With nothing saved, the "0" default gives 0.0, so defaultLocation becomes (0.0,
                // 0.0).
                double latitude = Double.valueOf(MasterApplication.prefs.getString("com.galroren.rebu.LastLat", "0"));
                double longitude = Double.valueOf(MasterApplication.prefs.getString("com.galroren.rebu.LastLon", "0"));
                MainActivity.defaultLocation = new LatLng(latitude, longitude);
                MainActivity.usingSavedLocation = true;
                // The camera is not moved here when hasSavedCenter is set, because the delayed
                // runnable below handles that case.
                if (!mainActivity.hasSavedCenter) mainActivity.moveCamera(latitude, longitude, 13.5f, false);
                MainActivity.restoredFromPrefs = false;
                // Refresh starts only when no map layer exists yet and a fix was already taken.
                if (mainActivity.mapLayer == null && MainActivity.initialFixDone) mainActivity.startMapRefresh(mainActivity);
            }
        }
        if (mainActivity.hasSavedCenter) {
            // Runs DelayedCameraRunnable 420 ms later on the current thread's looper.
            new Handler().postDelayed(new DelayedCameraRunnable(this), 420);
        }
        // Listeners are attached after the initial camera setup, and each one forwards to a
        // handler in this class or a small listener class that holds this instance.
        MainActivity.googleMap.setOnCameraIdleListener(() -> this.onCameraIdle());
        MainActivity.googleMap.setOnCameraMoveStartedListener(new CameraMoveStartListener(this));
        MainActivity.googleMap.setOnCameraMoveCanceledListener(new CameraMoveEndListener(this));
        MainActivity.googleMap.setOnMapClickListener(new MapClickListener(this));
        MainActivity.googleMap.setOnCircleClickListener(new DriveAreaListener(this));
        MainActivity.googleMap.setOnPolygonClickListener(new AreaMarkerListener(this));
        MainActivity.googleMap.setOnMarkerClickListener(marker -> this.onMarkerClick(marker));
    }

    // MAP LISTENERS ////////////

    private void onCameraIdle() {
        // Only the first matching mode runs, in this order: waiting for a center marker, editing,
        // following, then a pending pin animation. The camera-center update at the end runs in
        // every case.
        if (mainActivity.awaitingCenterMarker) {
            DebugLog.log("SEEEEDASDASD", "setOnCameraIdleListener openCenterMarker");
            double lat = MainActivity.googleMap.getCameraPosition().target.latitude;
            double lon = MainActivity.googleMap.getCameraPosition().target.longitude;
            // Looks for a marker whose position lies within 10 of the camera target, as measured
            // by MainActivity.calculateDistance. Null slots in the array are logged and skipped.
            for (int i = 0; i < mainActivity.markers.length; ++i) {
                if (mainActivity.markers[i] != null && mainActivity.markers[i].getPosition() != null) {
                    if (MainActivity.calculateDistance(mainActivity.markers[i].getPosition().latitude, mainActivity.markers[i].getPosition().longitude, lat, lon) < 10) {
                        DebugLog.log("SEEEEDASDASD", "marker in center found, will slide in notif");
                        // The flag is cleared before the alert is shown, so a later idle event
                        // does not open it again.
                        mainActivity.awaitingCenterMarker = false;
                        try {
                            // A marker without a tag throws NullPointerException on
                            // getInfo_object; that is caught and reported as a cancelled alert.
                            VehicleSighting tMarker = (VehicleSighting) ((InfoWrapper) mainActivity.markers[i].getTag()).getInfo_object();
                            MainActivity.showThiefAlert(mainActivity, tMarker);
                        } catch (NullPointerException e) {
                            Toast.makeText(mainActivity, mainActivity.getString(R.string.this_alert_cancelled), Toast.LENGTH_LONG).show();
                        }
                        // Stops at the first marker found near the center.
                        break;
                    }
                } else {
                    DebugLog.log("SEEEEDASDASD", "marker [" + i + "] null");
                }
            }
        } else if (MainActivity.isEditing) {
            DebugLog.log("SEEEE", "isEditing");
            mainActivity.editPanel.setVisibility(View.INVISIBLE);
            // The edit coordinates are cleared only when an overlay existed to remove.
            if (mainActivity.areaOverlay != null) {
                mainActivity.areaOverlay.remove();
                mainActivity.editLat = "";
                mainActivity.editLon = "";
            }
            // Remembers the zoom and center where the user stopped so that moveToLocation starts
            // from them.
            CameraPosition pos = MainActivity.googleMap.getCameraPosition();
            mainActivity.currentZoom = pos.zoom;
            MainActivity.lastCenter = pos.target;
            mainActivity.moveToLocation(MainActivity.lastCenter.latitude, MainActivity.lastCenter.longitude, false, false);
        } else if (MainActivity.isFollowing) {
            DebugLog.log("SEEEE", "!isEditing");
            MainActivity.cameraCenter = MainActivity.googleMap.getCameraPosition().target;
            // Throttles refreshSelection to once per 100 ms. For example, two idle events 60 ms
            // apart refresh only on the first.
            if (System.currentTimeMillis() - MainActivity.lastCameraMs > 100) {
                MainActivity.lastCameraMs = System.currentTimeMillis();
                mainActivity.refreshSelection();
            }
        } else if (mainActivity.pendingScaleAnim) {
            // Cleared first so the pop-in plays once per marker tap that requested it.
            mainActivity.pendingScaleAnim = false;
            // The pin starts at scale 0 and grows to 1 over 200 ms; the overshoot interpolator
            // makes it pass full size briefly before settling.
            MainActivity.centerPin.setScaleX(0.0f);
            MainActivity.centerPin.setScaleY(0.0f);
            MainActivity.centerPin.setVisibility(View.VISIBLE);
            MainActivity.centerPin.animate()
                    .withLayer()
                    .setDuration(200)
                    .setInterpolator(new OvershootInterpolator())
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .start();
        }
        // Both center fields are updated after every branch, so they always hold the latest camera
        // target.
        MainActivity.prevCenter = MainActivity.cameraCenter = MainActivity.googleMap.getCameraPosition().target;
        MainActivity.applyCameraState(4, false);
    }

    // CONFIRM DRIVE DIALOG BUTTONS ////////////

    private void confirmDrive(Marker marker, DialogInterface dialog, int which) {
        // Dismiss is skipped while the activity is finishing; the target is still stored and the
        // drive still starts.
        if (!mainActivity.isFinishing()) dialog.dismiss();
        // The target is kept as strings of the marker's coordinates, which startDrive then uses.
        mainActivity.targetLat = String.valueOf(marker.getPosition().latitude);
        mainActivity.targetLon = String.valueOf(marker.getPosition().longitude);
        mainActivity.startDrive();
    }

    /**
     * Only closes the dialog; the stored target and the mode stay as they were.
     */
    private void cancelDrive(DialogInterface dialog, int which) {
        if (!mainActivity.isFinishing()) dialog.dismiss();
    }

    // MARKER CLICKS ////////////

    private boolean onMarkerClick(Marker marker) {
        // The return value tells the map whether the tap was consumed. True suppresses the default
        // behaviour of centring on the marker and opening its info window, and false lets it run.
        // Tagged markers are handled by InfoWrapper type first. Types 4 and 6, and type 7 when
        // openPlace returns false, then also fall through to the title checks below.
        InfoWrapper pinfo = null;
        if (marker.getTag() != null) {
            pinfo = (InfoWrapper) marker.getTag();
        }
        if (pinfo != null) {
            // For type 6 the info object is an int index that is handed to PlaceAdPromoCallback
            // once the camera has arrived.
            if (pinfo.getInfo_type() == 6) {
                int adIndex = (int) pinfo.getInfo_object();
                double marker_latitude = marker.getPosition().latitude;
                double marker_longitude = marker.getPosition().longitude;
                // Adds 0.0001 degrees of latitude to the target, so the camera settles just north
                // of the marker at zoom 17.
                CameraUpdate cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(new LatLng(marker_latitude + 0.0001, marker_longitude), 17);
                // The movingToMarker flag is set before the 300 ms animation starts.
                mainActivity.movingToMarker = true;
                MainActivity.googleMap.animateCamera(cameraUpdate14, 300, new PlaceAdPromoCallback(this, adIndex));
            } else if (pinfo.getInfo_type() == 4) {
                VehicleSighting tMarker = (VehicleSighting) ((InfoWrapper) marker.getTag()).getInfo_object();
                DebugLog.log("IHUDLASDASd", "tMarker: " + tMarker.getModelo());
                DebugLog.log("DASDSDASDSAD", "calling slideInThiefAlertNotification 1");
                MainActivity.showThiefAlert(mainActivity, tMarker);
                CameraUpdate cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 16);
                MainActivity.googleMap.animateCamera(cameraUpdate14, 750, null);
            } else if (pinfo.getInfo_type() == 7 && mainActivity.openPlace((JSONObject) pinfo.getInfo_object())) {
                return true;
            } else if (pinfo.getInfo_type() == 5) {
                marker.showInfoWindow();
                // The panel is set up and the lookup below starts only when the alert panel is
                // hidden. If it is already visible, the tap is just consumed after the info window
                // opens.
                if (MainActivity.alertPanel.getVisibility() != View.VISIBLE) {
                    String alertedUserID = ((AlertInfo) pinfo.getInfo_object()).getAlert_user_id();
                    MainActivity.alertPanelAlt.setVisibility(View.GONE);
                    MainActivity.alertPanel.setVisibility(View.VISIBLE);
                    mainActivity.alertRow2.setVisibility(View.INVISIBLE);
                    mainActivity.alertRow3.setVisibility(View.INVISIBLE);
                    mainActivity.alertRow4.setVisibility(View.INVISIBLE);
                    mainActivity.alertRow5.setVisibility(View.VISIBLE);
                    MainActivity.alertPanel.setTranslationY(0);
                    MainActivity.alertPanel.setAlpha(1.0f);
                    MainActivity.alertPanelAlt.setTranslationY(0);
                    mainActivity.alertRow6.setVisibility(View.GONE);
                    mainActivity.alertRow7.setVisibility(View.GONE);
                    mainActivity.alertRow8.setVisibility(View.INVISIBLE);
                    mainActivity.alertRow9.setVisibility(View.INVISIBLE);
                    mainActivity.alertRow10.setVisibility(View.VISIBLE);
                    mainActivity.alertRow1.setVisibility(View.INVISIBLE);
                    DebugLog.log("FIREBASE56", "alertedUserID: " + alertedUserID);
                    // A one-element array, so AlertSnapshotListener can record the member it
                    // finds. Once it is set, the loop below starts no more reads and returns.
                    CarMember[] lastKnownCarMember = {null};
                    // Starts one asynchronous read of members_position for each account that is
                    // not deactivated. The results arrive later in AlertSnapshotListener, together
                    // with the alerted user's id and the marker.
                    for (UserStatus account_status : MasterApplication.accounts) {
                        if (!account_status.isDeactivated()) {
                            if (lastKnownCarMember[0] == null) {
                                DebugLog.log("FIREBASE56", "for - " + account_status.getId());
                                CollectionReference carPositionsCollection = mainActivity.firestore.collection("social_groups_info").document(account_status.getId()).collection("members_position");
                                DebugLog.log("FIRESTORE61", "reading 17");
                                carPositionsCollection.get().addOnSuccessListener(new AlertSnapshotListener(this, lastKnownCarMember, alertedUserID, marker));
                            } else {
                                return true;
                            }
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            }
        } else {
            // A marker with no tag and z-index 32 only opens its info window.
            if (marker.getZIndex() == 32.0f) {
                marker.showInfoWindow();
                return true;
            }
        }
        // A marker with this exact title is consumed without any other action.
        if (marker.getTitle().equals("Marc\u00e4dor")) {
            return true;
        }
        if (mainActivity.currentArea != null && !mainActivity.currentArea.equals("") || marker.getTitle().contains("\u00f6sp") && !marker.getTitle().contains("#") || marker.getTitle().contains("myRebuL\u00f6cal")) {
            switch (marker.getTitle()) {
                case "m\u00eb0":
                    if (MainActivity.isCompact) {
                        mainActivity.collapseSheet(mainActivity, mainActivity);
                    }
                    mainActivity.btnA.setAlpha(1.0f);
                    mainActivity.btnB.setAlpha(0.7f);
                    mainActivity.btnC.setAlpha(0.7f);
                    mainActivity.titleView.setText(mainActivity.titleTextA);
                    mainActivity.subtitleView.setText(mainActivity.currentArea);
                    mainActivity.selectedMode = 1;
                    CameraUpdate cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mainActivity.currentZoom);
                    MainActivity.googleMap.animateCamera(cameraUpdate14, 600, null);
                    break;
                case "m\u00eb1":
                    if (MainActivity.isCompact) {
                        mainActivity.collapseSheet(mainActivity, mainActivity);
                    }
                    mainActivity.btnB.setAlpha(1.0f);
                    mainActivity.btnA.setAlpha(0.7f);
                    mainActivity.btnC.setAlpha(0.7f);
                    mainActivity.titleView.setText(mainActivity.titleTextB);
                    mainActivity.subtitleView.setText(mainActivity.subtitleTextB);
                    mainActivity.selectedMode = 2;
                    cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mainActivity.currentZoom);
                    MainActivity.googleMap.animateCamera(cameraUpdate14, 600, null);
                    break;
                case "m\u00eb2":
                    if (MainActivity.isCompact) {
                        mainActivity.collapseSheet(mainActivity, mainActivity);
                    }
                    mainActivity.btnC.setAlpha(1.0f);
                    mainActivity.btnA.setAlpha(0.7f);
                    mainActivity.btnB.setAlpha(0.7f);
                    mainActivity.titleView.setText(mainActivity.titleTextC);
                    mainActivity.subtitleView.setText(mainActivity.subtitleTextC);
                    mainActivity.selectedMode = 3;
                    cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mainActivity.currentZoom);
                    MainActivity.googleMap.animateCamera(cameraUpdate14, 600, null);
                    break;
                // This title is consumed with no action.
                case "myRebuL\u00f6cal":
                    break;
                default:
                    // The surge area is used only when MasterApplication.statusA is not "1". Its
                    // code is the first six characters of the title, so a title shorter than six
                    // characters would throw StringIndexOutOfBoundsException.
                    if (!"1".equals(MasterApplication.statusA) && marker.getTitle().contains("sp\u00f6ns\u00f5r")) {
                        MainActivity.selectedSurgeCode = marker.getTitle().substring(0, 6);
                        mainActivity.showSurgeArea(MainActivity.selectedSurgeCode);
                        cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 14.0f);
                        MainActivity.googleMap.animateCamera(cameraUpdate14, 750, null);
                        mainActivity.selLat = String.valueOf(marker.getPosition().latitude);
                        mainActivity.selLon = String.valueOf(marker.getPosition().longitude);
                        mainActivity.selectedMode = 5;
                    } else if (marker.getTitle().contains("d\u00efn")) {
                        new AlertDialog.Builder(mainActivity).setTitle(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.drive_to_this_area_))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.YES)),
                                (dialog, which) -> this.confirmDrive(marker, dialog, which)
                        ).setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.NO)),
                                (dialog, which) -> this.cancelDrive(dialog, which)).create().show();
                    }
                    break;
            }
        } else {
            // A snippet counts as a multiplier when it holds a space, a digit from 1 to 9, a dot,
            // a digit and "x". For example, "area 1.5x" matches and "area 0.9x" does not.
            boolean new_model_found = false;
            if (marker.getSnippet() != null && !marker.getSnippet().equals("")) {
                Pattern pattern;
                Matcher matcher;
                pattern = Pattern.compile("\\s[1-9]\\.[0-9]x");
                matcher = pattern.matcher(marker.getSnippet());
                new_model_found = matcher.find();
            }
            if (marker.getTitle().contains("_gl\u00e4")) {
                if (MainActivity.isCompact) {
                    mainActivity.collapseSheet(mainActivity, mainActivity);
                }
                int index;
                // If the second character is "s", "g" or "l", the index is the single leading
                // digit; otherwise it is the first two characters. For example, "3s_..." gives 3
                // and "12g_..." gives 12.
                String si = marker.getTitle().substring(1, 2);
                if (si.equals("s") || si.equals("g") || si.equals("l")) {
                    index = Integer.valueOf(marker.getTitle().substring(0, 1));
                } else {
                    index = Integer.valueOf(marker.getTitle().substring(0, 2));
                }
                // The index selects an entry from statusTitles and statusSubtitles, so it must be
                // within those arrays.
                mainActivity.titleView.setText(mainActivity.statusTitles[index]);
                mainActivity.subtitleView.setText(mainActivity.statusSubtitles[index]);
                mainActivity.statusIndex = index;
                // The sub-status is 0, 1 or 2 for "s_", "g_" or "l_". If none of these is found,
                // the earlier value stays.
                if (marker.getTitle().contains("s_")) {
                    mainActivity.statusSub = 0;
                } else if (marker.getTitle().contains("g_")) {
                    mainActivity.statusSub = 1;
                } else if (marker.getTitle().contains("l_")) {
                    mainActivity.statusSub = 2;
                }
                MainActivity.centerPin.setVisibility(View.VISIBLE);
                mainActivity.selectedMode = 4;
                mainActivity.targetLat = String.valueOf(marker.getPosition().latitude);
                mainActivity.targetLon = String.valueOf(marker.getPosition().longitude);
                float z = mainActivity.currentZoom;
                CameraUpdate cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), z);
                // The flag is set before the 250 ms animation, so the next idle event pops the pin
                // in, unless an earlier mode flag takes precedence.
                mainActivity.pendingScaleAnim = true;
                MainActivity.googleMap.animateCamera(cameraUpdate14, 250, null);
            } else if (marker.getTitle().contains("d\u00efn")) {
                new AlertDialog.Builder(mainActivity).setTitle(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.drive_to_this_area_))).setCancelable(true).setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.YES)),
                        new ConfirmDriveListener(this, marker)
                ).setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.NO)),
                        new CancelDriveListener(this)).create().show();
            } else if (marker.getSnippet() != null && new_model_found) {
                Dialog selectedAreaDialog = new AlertDialog.Builder(mainActivity).setTitle(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.drive_to_this_area_))).setMessage(marker.getTitle() + " (" + marker.getSnippet() + ")").setCancelable(true).setNeutralButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.DISMISS)),
                        new DismissListener(this)).setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.YES)),
                        new ConfirmDriveListener(this, marker)
                ).setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mainActivity.getString(R.string.NO)),
                        new CancelAreaListener(this)).create();
                if (!mainActivity.isFinishing()) {
                    selectedAreaDialog.show();
                }
            } else if (marker.getTitle().contains("sp\u00f6ns\u00f5r")) {
                MainActivity.selectedSurgeCode = marker.getTitle().substring(0, 6);
                mainActivity.showSurgeArea(MainActivity.selectedSurgeCode);
                CameraUpdate cameraUpdate14 = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 14.0f);
                MainActivity.googleMap.animateCamera(cameraUpdate14, 850, null);
                mainActivity.selLat = String.valueOf(marker.getPosition().latitude);
                mainActivity.selLon = String.valueOf(marker.getPosition().longitude);
                mainActivity.selectedMode = 5;
            } else if ((Pattern.compile("#[0-9][0-9]?\\s(.)*", Pattern.CASE_INSENSITIVE).matcher(marker.getTitle()).matches())) {
                MainActivity.isSurgeMarker = true;
                String inputString = marker.getTitle();
                // The title is reduced to its number, so "#7 North" becomes "7" and selectMarker
                // receives 6, a zero-based index.
                inputString = inputString.replaceAll("#([0-9][0-9]?)\\s(.)*", "$1");
                mainActivity.surgeControls.setVisibility(View.VISIBLE);
                mainActivity.surgeHint.setVisibility(View.GONE);
                // An open menu is closed so it does not cover the surge controls.
                if (mainActivity.menuOpen) {
                    mainActivity.menuOpen = false;
                    mainActivity.menuIcon.setRotation(0f);
                    mainActivity.menuPanel.setVisibility(View.GONE);
                }
                mainActivity.markerLabel.setText(marker.getTitle());
                MainActivity.selectMarker(Integer.valueOf(inputString) - 1);
                DebugLog.log("Surge", "SelectedDinMarker" + MainActivity.getSelectedSurge());
                // If either JSON read fails, the defaults of 1.1 and inactive remain. A failure
                // after "active" has been read keeps that value and uses 1.1 for min_surge.
                double min_surge = 1.1;
                boolean active = false;
                try {
                    active = MainActivity.getSurgePoints(mainActivity).getJSONObject(MainActivity.getSelectedSurge()).getBoolean("active");
                    min_surge = MainActivity.getSurgePoints(mainActivity).getJSONObject(MainActivity.getSelectedSurge()).getDouble("min_surge");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mainActivity.activeToggle.setChecked(active);
                if (active) {
                    mainActivity.activeToggle.setText(mainActivity.getString(R.string._Active));
                } else {
                    mainActivity.activeToggle.setText(mainActivity.getString(R.string.Inactive));
                }
                // The progress control shows min_surge rounded to one decimal, while the status
                // text shows the unrounded value followed by "x".
                mainActivity.surgeProgress.setProgress((float) AppHelper.getInstance().roundDouble(min_surge, 1));
                mainActivity.statusText.setText(mainActivity.getString(R.string.notify_when_reach_) + " " + min_surge + "" + "x");
                // Returns false so the map still applies its default marker-click behaviour after
                // the surge controls open.
                return false;
            }
        }
        // Every other path consumes the tap.
        return true;
    }

}
