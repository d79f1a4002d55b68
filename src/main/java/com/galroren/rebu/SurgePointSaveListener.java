/*
 * Handles the naming dialog's OK button for a marker dropped by a map tap. A name already carried
 * by another marker, or a blank one, removes the pending marker. Otherwise the marker is titled
 * "#N name", selected and given its controls, and a JSON record is appended to the shared surge
 * point array. The surgepoints.json backup in app storage is then rewritten and, when
 * MasterService runs, told by broadcast to reload markers. index is the slot fixed when the marker
 * was dropped, and point is its tapped position.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.data2.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.model.Marker;

import app.log.DebugLog;

class SurgePointSaveListener implements DialogInterface.OnClickListener {

    final MapClickListener clickListener2;

    final EditText input;
    final int index;
    /**
     * The marker was placed at this position, and the stored lat and lon are taken from it.
     */
    final LatLng point;

    SurgePointSaveListener(MapClickListener mapClickListener2, EditText input, int finalMCount, LatLng point) {
        this.clickListener2 = mapClickListener2;
        this.input = input;
        this.index = finalMCount;
        this.point = point;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean hasSameName = false;
        // Titles lose their "#N " prefix through substring(3) and are compared without case to the
        // trimmed input, so an existing "#2 Airport" matches a typed " airport ".
        for(Marker marker : clickListener2.mapReadyListener.mainActivity.markers) {
            if (marker != null) {
                if (marker.getTitle().substring(3).trim().toUpperCase().equals(input.getText().toString().trim().toUpperCase())) {
                    hasSameName = true;
                    break;
                }
            }
        }
        if (!hasSameName) {
            if (!input.getText().toString().trim().equals("")) {

                // A name like "Gate #5" is stored as "Gate 5", keeping '#' only in the numeric
                // prefix.
                String putName = input.getText().toString().trim().replaceAll("#", "");

                clickListener2.mapReadyListener.mainActivity.activeToggle.setChecked(true);
                clickListener2.mapReadyListener.mainActivity.activeToggle.setText(clickListener2.mapReadyListener.mainActivity.getString(R.string._Active));

                // Index 2 with "Station" gives "#3 Station" on both the label and the marker
                // title, the form the duplicate check strips again.
                clickListener2.mapReadyListener.mainActivity.markerLabel.setText("#"+String.valueOf(index+1)+" "+putName);
                clickListener2.mapReadyListener.mainActivity.markers[index].setTitle("#"+String.valueOf(index+1)+" "+putName);
                clickListener2.mapReadyListener.mainActivity.markers[index].showInfoWindow();

                MainActivity.googleMap.getUiSettings().setMapToolbarEnabled(false);

                //hide map hint
                clickListener2.mapReadyListener.mainActivity.surgeHint.setVisibility(View.GONE);

                // hide control panels
                if (clickListener2.mapReadyListener.mainActivity.menuOpen) {
                    clickListener2.mapReadyListener.mainActivity.menuOpen = false;
                    clickListener2.mapReadyListener.mainActivity.menuIcon.setRotation(0);
                    clickListener2.mapReadyListener.mainActivity.menuPanel.setVisibility(View.GONE);
                }

                // The saved marker becomes the selected one, so the next tap on empty map
                // deselects it instead of dropping another marker.
                clickListener2.mapReadyListener.mainActivity.surgeControls.setVisibility(View.VISIBLE);
                MainActivity.markerSelected = true;
                MainActivity.selectMarker(index);

                clickListener2.mapReadyListener.mainActivity.surgeProgress.setProgress(1.1f);

                clickListener2.mapReadyListener.mainActivity.statusText.setText(clickListener2.mapReadyListener.mainActivity.getString(R.string.notify_when_reach_1x));


                //write json file local backup
                try {

                    // The new point starts active with its name, tap coordinates and a min_surge
                    // value from roundDouble(1.11f, 1).
                    JSONObject jsonObject = new JSONObject("{}");
                    jsonObject.put("active", true);
                    jsonObject.put("title", putName);
                    jsonObject.put("lat", point.latitude);
                    jsonObject.put("lon", point.longitude);
                    jsonObject.put("min_surge", AppHelper.getInstance().roundDouble(1.11f, 1));

                    // Appended and logged before the file check, so the in-memory array grows even
                    // if the method returns early below.
                    MainActivity.getSurgePoints(clickListener2.mapReadyListener.mainActivity).put(jsonObject);
                    DebugLog.log("BACKUP", "surgesJsonArray: " + MainActivity.getSurgePoints(clickListener2.mapReadyListener.mainActivity).toString());

                    File dir = new File(clickListener2.mapReadyListener.mainActivity.getFilesDir() + File.separator + "surgepoints.json");

                    // The main screen creates the backup file at its start; without it the method
                    // returns here, skipping the write, the service broadcast and the keyboard hide.
                    if (!dir.exists())
                        return;

                    FileWriter fw;
                    try {
                        // FileWriter without the append flag truncates, so the file always holds
                        // the full current array. An IOException is only printed.
                        fw = new FileWriter(dir.getAbsoluteFile());
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(MainActivity.getSurgePoints(clickListener2.mapReadyListener.mainActivity).toString());
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only while MasterService runs, a broadcast limited to this package carries
                    // the flag that asks it to reload surge markers.
                    if(AppHelper.getInstance().isServiceRunning(MasterService.class, clickListener2.mapReadyListener.mainActivity)) {
                        Intent binderIntent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
                        binderIntent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
                        binderIntent.putExtra("com.galroren.rebu.action.RELOAD_SURGE_MARKERS", true);
                        binderIntent.setPackage(clickListener2.mapReadyListener.mainActivity.getPackageName());
                        clickListener2.mapReadyListener.mainActivity.sendBroadcast(binderIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A blank or all-space name discards the pending marker and frees its slot.
                if (clickListener2.mapReadyListener.mainActivity.markers[index] != null) {
                    clickListener2.mapReadyListener.mainActivity.markers[index].remove();
                    clickListener2.mapReadyListener.mainActivity.markers[index] = null;
                }
            }
        } else {
            // A duplicate name discards the pending marker, and the toast tells the user why.
            if (clickListener2.mapReadyListener.mainActivity.markers[index] != null) {
                clickListener2.mapReadyListener.mainActivity.markers[index].remove();
                clickListener2.mapReadyListener.mainActivity.markers[index] = null;
            }
            Toast.makeText(clickListener2.mapReadyListener.mainActivity, MainActivity.styleText(MainActivity.textStyle,clickListener2.mapReadyListener.mainActivity.getString(R.string.there_is_marker_same_name)), Toast.LENGTH_SHORT).show();
        }
        // Hide keyboard
        InputMethodManager mgr = (InputMethodManager) clickListener2.mapReadyListener.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reached on every path except the early return when the backup file is missing.
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
