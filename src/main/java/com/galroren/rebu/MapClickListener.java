/*
 * Handles taps on the map for the listener's main screen, taking the first matching case in order.
 * While a surge is being placed, the tap is snapped to the hex grid and the center pin pops in
 * there. In map mode 2 with nothing selected, a marker is dropped in the next free slot and a
 * naming dialog opens. With a marker selected, the tap clears the selection. Any open search or
 * menu is closed first, and a tap that closed a menu never drops a marker. The dialog passes the
 * marker's slot index to SurgePointSaveListener, MarkerDeleteListener and MarkerCancelListener,
 * which either name and persist that marker or remove it and null its slot.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import topics.TopicSubscriber;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

import app.data2.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

class MapClickListener implements GoogleMap.OnMapClickListener{

	/**
	 * Route to the main screen, whose marker slots, views and flags every branch below reads and
	 * writes.
	 */
	final MapReadyListener mapReadyListener;

	MapClickListener(MapReadyListener mapReadyListener) {
		this.mapReadyListener = mapReadyListener;
	}

	@Override
	public void onMapClick(final LatLng point) {

		if(mapReadyListener.mainActivity.searchOpen){
			mapReadyListener.mainActivity.setSearchOpen(false);
		}

		//menu open?
		boolean hadOpenMenu=false;
		// hadOpenMenu records that this tap was spent closing the menu, so the marker-dropping
		// branch is skipped for it.
		if (MainActivity.hasOpenMenu) {
			mapReadyListener.mainActivity.hideMenuPanels(mapReadyListener.mainActivity,mapReadyListener.mainActivity);

			hadOpenMenu=true;
		}

		// A previous hex overlay is removed and the coordinate texts are cleared before the new
		// snapped point is written.
		if (MainActivity.isPlacingSurge){
			if(mapReadyListener.mainActivity.hexOverlay!=null){
				mapReadyListener.mainActivity.hexOverlay.remove();
				mapReadyListener.mainActivity.latText="";
				mapReadyListener.mainActivity.lngText="";
			}
			LatLng hexCenter=mapReadyListener.mainActivity.snapToGrid(point.latitude,point.longitude);
			//noinspection SpellCheckingInspection
			DecimalFormat form = new DecimalFormat("###.#######");
			// Up to seven fraction digits are kept, and commas become dots because DecimalFormat
			// uses the device locale's separator: a locale that formats 13.405 as "13,405" still
			// stores "13.405".
			mapReadyListener.mainActivity.latText=form.format(hexCenter.latitude).replace(",",".");
			mapReadyListener.mainActivity.lngText=form.format(hexCenter.longitude).replace(",",".");
			// The projection reflects the camera at the moment of the tap, so the pin's screen
			// position is computed for the map as it is currently shown.
			Point targetPoint = MainActivity.googleMap.getProjection().toScreenLocation(hexCenter);
			float targetFinalY = targetPoint.y-mapReadyListener.mainActivity.pinOffsetY;
			float targetX = targetPoint.x-mapReadyListener.mainActivity.pinOffsetX;
			mapReadyListener.mainActivity.centerPin.setY(targetFinalY);
			mapReadyListener.mainActivity.centerPin.setX(targetX);

			// The scale is reset to 0 before showing, so the overshoot animation (tension 2) grows
			// the pin from nothing past full size and back on every tap, even when the pin was
			// already visible.
			mapReadyListener.mainActivity.centerPin.setScaleX(0);
			mapReadyListener.mainActivity.centerPin.setScaleY(0);
			mapReadyListener.mainActivity.centerPin.setVisibility(View.VISIBLE);

			mapReadyListener.mainActivity.centerPin.animate().scaleY(1f).scaleX(1f).withLayer()
					.setInterpolator(new OvershootInterpolator(2))
					.start();
			mapReadyListener.mainActivity.showSurgeInfo(hexCenter);

		} else if(MainActivity.mapMode==2 && !MainActivity.markerSelected && !hadOpenMenu){

			int surgesArrayLength = MainActivity.getSurgePoints(mapReadyListener.mainActivity).length();
			// Any one of the five access flags raises the limit from 4 to 50 markers.
			int maxMarkers = (MasterApplication.isSubscriber || MasterApplication.isSubscriberPlus || MasterApplication.hasExtraAccess || MasterApplication.hasBonusAccess || MasterApplication.hasFullAccess) ? 50:4;

			// At or over the limit no marker is added: for example, a free user with 4 saved
			// points gets 4 >= 4.
			if(MainActivity.getSurgePoints(mapReadyListener.mainActivity).length() >= maxMarkers){

				AppHelper appHelper = AppHelper.getInstance();

				if(MasterApplication.isSubscriber || MasterApplication.isSubscriberPlus){
					mapReadyListener.mainActivity.showMessage(mapReadyListener.mainActivity.getString(R.string.max_marker_number),R.drawable.ic_filter_center_focus_black_24dp);
					appHelper.updateTopicSubscription(FirebaseMessaging.getInstance(), true, "surge_marker_expired_1", mapReadyListener.mainActivity);
				} else {

					// Non-subscribers reaching this point always have 4 or more points, since the
					// limit is 4 or 50. One of the two checks below therefore always opens the
					// subscription screen with argument 3.
					TopicSubscriber.from(mapReadyListener.mainActivity).subscribe("surge_marker_expired");
					mapReadyListener.mainActivity.getSharedPreferences("prefsMainLight", Context.MODE_PRIVATE).edit().putBoolean("surge_marker_expired", true).apply();

					if(MainActivity.getSurgePoints(mapReadyListener.mainActivity).length() == 4){
						appHelper.openSubscribeActivity(mapReadyListener.mainActivity, 3);
					} else if(MainActivity.getSurgePoints(mapReadyListener.mainActivity).length() > 4){
						appHelper.openSubscribeActivity(mapReadyListener.mainActivity, 3);
					}

				}

			} else
				{

				//create markers
				try {
					// The new marker takes the slot right after the saved points: with 3 saved
					// points it goes to markers[3] and is later titled "#4 …". This index stays
					// fixed for all three dialog listeners.
					int mCount = surgesArrayLength;
					mapReadyListener.mainActivity.markers[mCount] = MainActivity.googleMap.addMarker(new MarkerOptions()
							.position(point)
							.draggable(false)
							.title("Marc\u00e4dor")
							.anchor(0.5f, 0.5f)

							.icon(AppHelper.getInstance().drawableToBitmap(mapReadyListener.mainActivity,R.drawable.ic_filter_center_focus_black_24dp))
							.visible(true));

				} catch (Exception e){
					// Any failure while adding the marker, including an index past the end of the
					// markers array, shows a toast and returns before any dialog opens.
					Toast.makeText(mapReadyListener.mainActivity, mapReadyListener.mainActivity.getString(R.string.fail_identify_marker), Toast.LENGTH_SHORT).show();
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mapReadyListener.mainActivity);

				builder.setTitle(MainActivity.styleText(MainActivity.textStyle, mapReadyListener.mainActivity.getString(R.string.insert_name_)));

				//set input layout
				final EditText input = new EditText(mapReadyListener.mainActivity);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				input.setGravity(Gravity.CENTER);
				input.setLayoutParams(lp);
				input.setTypeface(MainActivity.inputTypeface);
				input.setText("");

				//set dialog buttons
				builder.setView(input);
				// All three listeners get the same slot, so however the dialog closes, it resolves
				// exactly that marker.
				final int finalMCount = surgesArrayLength;
				builder.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mapReadyListener.mainActivity.getString(R.string.OK)), new SurgePointSaveListener(this, input, finalMCount, point));
				builder.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mapReadyListener.mainActivity.getString(R.string.Cancel)), new MarkerDeleteListener(MapClickListener.this, finalMCount, input));
				builder.setOnCancelListener(new MarkerCancelListener(MapClickListener.this, finalMCount, input));

				//show dialog, focus the name input and open keyboard
				input.requestFocus();
				// The keyboard is forced open here, and each dialog listener hides it again
				// through the name input's window token.
				InputMethodManager inputMethodManager = (InputMethodManager) mapReadyListener.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				builder.show();
			}

		} else if(MainActivity.markerSelected){

			// A tap on the map while a marker is selected only deselects it, because the marker
			// branch above requires markerSelected to be false; -1 is passed to selectMarker for
			// no selection.
			mapReadyListener.mainActivity.surgeControls.setVisibility(View.GONE);
			mapReadyListener.mainActivity.surgeHint.setVisibility(View.VISIBLE);
			MainActivity.markerSelected = false;
			MainActivity.selectMarker(-1);

		}
	}

	/**
	 * Runs the same steps as SurgePointSaveListener.onClick with the position passed in: it checks
	 * the typed name, then either names, selects and persists the marker at index, or removes it.
	 */
	private void saveSurgePoint(EditText input, int index, LatLng latLng, DialogInterface dialog, int which){
		boolean hasSameName = false;
		// Each non-null title loses its first three characters ("#1 " for one-digit numbers; for
		// "#10 " the leftover space is trimmed) and is compared without case to the trimmed input.
		// The marker just dropped is in the array too, still under its placeholder title.
		for(Marker marker : mapReadyListener.mainActivity.markers) {
			if (marker != null) {
				if (marker.getTitle().substring(3).trim().toUpperCase().equals(input.getText().toString().trim().toUpperCase())) {
					hasSameName = true;
					break;
				}
			}
		}
		if (!hasSameName) {
			if (!input.getText().toString().trim().equals("")) {

				// '#' is stripped so the name cannot be confused with the "#N " prefix added
				// below.
				String putName = input.getText().toString().trim().replaceAll("#", "");

				mapReadyListener.mainActivity.activeToggle.setChecked(true);
				mapReadyListener.mainActivity.activeToggle.setText(mapReadyListener.mainActivity.getString(R.string._Active));

				// Label and title both become "#"+(index+1)+" "+name, so index 0 with "Airport"
				// gives "#1 Airport".
				mapReadyListener.mainActivity.markerLabel.setText("#"+String.valueOf(index+1)+" "+putName);
				mapReadyListener.mainActivity.markers[index].setTitle("#"+String.valueOf(index+1)+" "+putName);
				mapReadyListener.mainActivity.markers[index].showInfoWindow();

				MainActivity.googleMap.getUiSettings().setMapToolbarEnabled(false);

				//hide map hint
				mapReadyListener.mainActivity.surgeHint.setVisibility(View.GONE);

				// hide control panels
				if (mapReadyListener.mainActivity.menuOpen) {
					mapReadyListener.mainActivity.menuOpen = false;
					mapReadyListener.mainActivity.menuIcon.setRotation(0);
					mapReadyListener.mainActivity.menuPanel.setVisibility(View.GONE);
				}

				mapReadyListener.mainActivity.surgeControls.setVisibility(View.VISIBLE);
				MainActivity.markerSelected = true;
				MainActivity.selectMarker(index);


				mapReadyListener.mainActivity.surgeProgress.setProgress(1.1f);
				mapReadyListener.mainActivity.statusText.setText(mapReadyListener.mainActivity.getString(R.string.notify_when_reach_1x));


				//write json file local backup
				try {

					// The record is marked active and holds the name, tap coordinates and a
					// min_surge value from roundDouble(1.11f, 1).
					JSONObject jsonObject = new JSONObject("{}");
					jsonObject.put("active", true);
					jsonObject.put("title", putName);
					jsonObject.put("lat", latLng.latitude);
					jsonObject.put("lon", latLng.longitude);
					jsonObject.put("min_surge", AppHelper.getInstance().roundDouble(1.11f, 1));

					// Appended before the file check below, so the point joins the in-memory array
					// even when the method then returns early.
					MainActivity.getSurgePoints(mapReadyListener.mainActivity).put(jsonObject);

					File dir = new File(mapReadyListener.mainActivity.getFilesDir() + File.separator + "surgepoints.json");

					// The main screen creates the backup file at its start; without it the method
					// returns here: no broadcast is sent and the keyboard hide at the end is
					// skipped.
					if (!dir.exists())
						return;

					FileWriter fw;
					try {
						// FileWriter without the append flag truncates the file, so every save
						// rewrites the whole array. An IOException is only printed, and the
						// broadcast below still follows.
						fw = new FileWriter(dir.getAbsoluteFile());
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(MainActivity.getSurgePoints(mapReadyListener.mainActivity).toString());
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Only while MasterService is running, a broadcast limited by setPackage to
					// this app asks it to reload surge markers.
					if(AppHelper.getInstance().isServiceRunning(MasterService.class, mapReadyListener.mainActivity)) {
						Intent binderIntent = new Intent("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
						binderIntent.setAction("com.galroren.rebu.action.MASTER_SERVICE_RECEIVER");
						binderIntent.putExtra("com.galroren.rebu.action.RELOAD_SURGE_MARKERS", true);
						binderIntent.setPackage(mapReadyListener.mainActivity.getPackageName());
						mapReadyListener.mainActivity.sendBroadcast(binderIntent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A blank or all-space name discards the pending marker and frees its slot for the
				// next drop.
				if (mapReadyListener.mainActivity.markers[index] != null) {
					mapReadyListener.mainActivity.markers[index].remove();
					mapReadyListener.mainActivity.markers[index] = null;
				}
			}
		} else {
			// A duplicate name also discards the pending marker before the toast explains why.
			if (mapReadyListener.mainActivity.markers[index] != null) {
				mapReadyListener.mainActivity.markers[index].remove();
				mapReadyListener.mainActivity.markers[index] = null;
			}
			Toast.makeText(mapReadyListener.mainActivity, MainActivity.styleText(MainActivity.textStyle,mapReadyListener.mainActivity.getString(R.string.there_is_marker_same_name)), Toast.LENGTH_SHORT).show();
		}
		// Hide keyboard
		InputMethodManager mgr = (InputMethodManager) mapReadyListener.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reached on every path except the early return when the backup file is missing.
		if (mgr != null) {
			mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	}
}
