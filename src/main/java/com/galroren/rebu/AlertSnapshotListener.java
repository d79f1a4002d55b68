/*
 * Handles a Firestore query of car members by finding the first member whose user ID equals userId
 * and storing it in the shared one-element carHolder array. If that member is on alert, it fills
 * MainActivity's alert panel with the title, car details and call buttons. It also saves the alert
 * position in MasterApplication and in shared preferences, and starts a Glide load of the member
 * picture; MemberPicLoadListener hides the progress bar when that load ends. If the member is no
 * longer on alert, it hides the static alert overlay, shows a toast and reloads the picture stored
 * on the marker so MarkerIconLoadListener can set the marker icon. When carHolder already holds a
 * member on entry, the call only logs.
 */
package com.galroren.rebu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;

import app.data.AlertInfo;
import app.data.CarMember;
import app.data.InfoWrapper;

import app.log.DebugLog;

import com.google.android.gms.maps.model.Marker;

/**
 * Success listener for one query; everything it updates lives on mapReady.mainActivity,
 * MainActivity statics or MasterApplication statics.
 */
class AlertSnapshotListener implements OnSuccessListener<QuerySnapshot> {
    final MapReadyListener mapReady;
    /**
     * One-element array used as a mutable holder shared with whoever created this listener; once
     * slot 0 is set, the search loop stops and later calls skip the search entirely.
     */
    final CarMember[] carHolder;
    /**
     * Compared with each member's getUserID to pick the member to show.
     */
    final String userId;
    /**
     * Marker whose tag is read and cleared in the not-on-alert branch; MarkerIconLoadListener
     * later sets its icon.
     */
    final Marker marker;

    AlertSnapshotListener(MapReadyListener mapReady, CarMember[] carHolder, String userId, Marker marker) {
        this.mapReady = mapReady;
        this.carHolder = carHolder;
        this.userId = userId;
        this.marker = marker;
    }

    @Override
    public void onSuccess(QuerySnapshot documentSnapshots) {
        DebugLog.log("FIREBASE56", "onSuccess");
        // Skip all work if a member was already found, for example by an earlier delivery to this
        // same listener.
        if (carHolder[0] == null) {
            for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {

                // After a match fills slot 0, the next document reaches the else branch and
                // breaks, so only the first matching document is used.
                if (carHolder[0] == null) {

                    // Documents that convert to null are logged and skipped, and the search
                    // continues.
                    CarMember member = snapshot.toObject(CarMember.class);
                    if (member != null) {

                        if (member.getUserID().equals(userId)) {
                            carHolder[0] = member;
                            DebugLog.log("FIREBASE56", "found " + member.getName());
                            if (carHolder[0].isIs_on_alert()) {
                                String alertUserPic = carHolder[0].getPic_name();
                                String alertUserName = carHolder[0].getName();
                                // Drops the last word of the name by cutting at the last space
                                // (char 32), so "First Middle Last" becomes "First Middle"; a name
                                // with no space is kept whole.
                                int lastSpacePosition = alertUserName.lastIndexOf(32);
                                if (lastSpacePosition != -1) {
                                    alertUserName = alertUserName.substring(0, lastSpacePosition);
                                }
                                DebugLog.log("FIRESTORE40", "(2)isSocialGroupAlert, alertGroupIdToLoad: " + MasterApplication.alertGroupIdToLoad + " | alertUserIdToLoad: " + MasterApplication.alertUserIdToLoad);
                                mapReady.mainActivity.alertTitleText.setText(alertUserName + " " + mapReady.mainActivity.getString(R.string.sent_an_alert));
                                mapReady.mainActivity.alertTitleText.setVisibility(View.VISIBLE);

                                // Setting alpha to 1 and translation to 0 makes the static alert
                                // button fully shown in its layout position even if those
                                // properties were changed earlier.
                                MainActivity.alertButton.setVisibility(View.VISIBLE);
                                MainActivity.alertButton.setAlpha(1);
                                MainActivity.alertButton.setTranslationY(0);


                                String alertUserCarName = carHolder[0].getCar_name();
                                String alertUserCarPlate = carHolder[0].getCar_plate();
                                String alertUserCarColor = carHolder[0].getCar_color();
                                String alertUserPhone = carHolder[0].getDriver_phone();
                                String alertUserOtherPhone = carHolder[0].getOther_phone();

                                mapReady.mainActivity.alertLoadingView.setVisibility(View.GONE);

                                // The alert position is kept in memory and also persisted as
                                // strings under prefsLastAlertLat and prefsLastAlertLon; prefs is
                                // created from the activity here if it was not set yet.
                                MasterApplication.lastAlertLatLng = new LatLng(carHolder[0].getLat(), carHolder[0].getLon());
                                if (MasterApplication.prefs == null)
                                    MasterApplication.prefs = mapReady.mainActivity.getSharedPreferences(
                                            "com.galroren.rebu", Context.MODE_PRIVATE);
                                MasterApplication.prefs.edit().putString("prefsLastAlertLat", String.valueOf(MasterApplication.lastAlertLatLng.latitude)).putString("prefsLastAlertLon", String.valueOf(MasterApplication.lastAlertLatLng.longitude)).apply();


                                mapReady.mainActivity.alertInfoLayout.setVisibility(View.GONE);
                                mapReady.mainActivity.alertActionsLayout.setVisibility(View.VISIBLE);
                                mapReady.mainActivity.callRow.setVisibility(View.VISIBLE);


                                // With both name and plate empty, the car text is hidden;
                                // otherwise, for name "Sedan", colour "Red" and plate "123" the
                                // text is "Sedan (Red)", a newline, then the plate label and
                                // "123". The colour is shown only together with a name.
                                if (alertUserCarName.equals("") && alertUserCarPlate.equals("")) {
                                    mapReady.mainActivity.carInfoText.setVisibility(View.GONE);
                                } else {
                                    String info = "";
                                    if (!alertUserCarName.equals("")) {
                                        info += alertUserCarName;
                                        if (!alertUserCarColor.equals(""))
                                            info += " (" + alertUserCarColor + ")";
                                    }
                                    if (!alertUserCarPlate.equals(""))
                                        info += "\n " + mapReady.mainActivity.getString(R.string.car_plate_) + " " + alertUserCarPlate;
                                    mapReady.mainActivity.carInfoText.setVisibility(View.VISIBLE);
                                    mapReady.mainActivity.carInfoText.setText(info);
                                }


                                // A number that is blank after trimming, such as "   ", counts as
                                // missing. A real number is stored as the call button's tag and
                                // the label is made clickable; otherwise the tag is emptied and
                                // the button shows the no-number text.
                                if (!alertUserPhone.trim().equals("")) {
                                    DebugLog.log("FIRESTORE50", "alertUserPhone: " + alertUserPhone);

                                    mapReady.mainActivity.callButton.setTag(alertUserPhone);
                                    mapReady.mainActivity.callButton.setText(mapReady.mainActivity.getString(R.string.call_him));
                                    mapReady.mainActivity.callLabel.setClickable(true);
                                    mapReady.mainActivity.callLabel.setVisibility(View.VISIBLE);

                                } else {
                                    mapReady.mainActivity.callLabel.setVisibility(View.GONE);
                                    mapReady.mainActivity.callButton.setTag("");
                                    mapReady.mainActivity.callButton.setText(R.string.no_alert_num);
                                    mapReady.mainActivity.callLabel.setClickable(false);
                                }


                                // The second-phone row is always shown; its button is enabled only
                                // when a number exists, and it shows the number itself as its
                                // text.
                                mapReady.mainActivity.otherPhoneRow.setVisibility(View.VISIBLE);

                                if (!alertUserOtherPhone.trim().equals("")) {

                                    DebugLog.log("FIRESTORE50", "alertUserOtherPhone: " + alertUserOtherPhone);
                                    mapReady.mainActivity.otherPhoneButton.setEnabled(true);
                                    mapReady.mainActivity.otherPhoneButton.setText(alertUserOtherPhone);
                                } else {
                                    mapReady.mainActivity.otherPhoneButton.setText(R.string.no_alert_num);
                                    mapReady.mainActivity.otherPhoneButton.setEnabled(false);
                                }

                                mapReady.mainActivity.otherPhoneButton.setVisibility(View.VISIBLE);

                                // The picture URL is stored as the image view's tag before the
                                // load. If building the Glide request throws, the progress bar is
                                // hidden here, because the listener that normally hides it would
                                // never be called.
                                try {
                                    DebugLog.log("FIRESTORE58", "will try to Glide");
                                    mapReady.mainActivity.alertPicView.setTag(alertUserPic);
                                    ((RequestBuilder<Drawable>) Glide
                                            .with(mapReady.mainActivity).load(alertUserPic)
                                            .placeholder(R.drawable.ic_person_320dp))
                                            .listener(new MemberPicLoadListener(this))
                                            .into(mapReady.mainActivity.alertPicView);
                                } catch (Exception e) {
                                    ProgressBar pb = mapReady.mainActivity.memberPicProgress;
                                    if (pb != null) {
                                        pb.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                DebugLog.log("FIREBASE56", "not in alert anymore");

                                // Not on alert any more: the offline flag is cleared and
                                // IsShowingSocialAlert is saved as false. Each static overlay view
                                // is hidden only if it is non-null.
                                MasterApplication.isOffline = false;

                                MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.IsShowingSocialAlert", false).apply();

                                DebugLog.log("FIRESTORE57", "trying hide4");

                                ProgressBar pb = MainActivity.hidePicProgress;

                                if (pb != null) {

                                    pb.setVisibility(View.GONE);
                                }
                                TextView title = MainActivity.hideTitleView;
                                if (title != null)
                                    title.setVisibility(View.GONE);
                                Button uberBtn = MainActivity.alertButton;
                                if (uberBtn != null) {

                                    uberBtn.setVisibility(View.GONE);

                                }
                                FrameLayout cover = MainActivity.hideFrame;
                                if (cover != null)
                                    cover.setVisibility(View.GONE);

                                Toast.makeText(mapReady.mainActivity, mapReady.mainActivity.getString(R.string.driver_not_alert_anym), Toast.LENGTH_LONG).show();

                                // The marker tag is expected to be an InfoWrapper whose info
                                // object is an AlertInfo. The tag is cleared before the picture
                                // reload starts.
                                InfoWrapper info = null;
                                if (marker.getTag() != null)
                                    info = (InfoWrapper) marker.getTag();

                                if (info != null) {
                                    AlertInfo hold = (AlertInfo) info.getInfo_object();
                                    String alertUserPic = hold.getAlert_user_pic();

                                    marker.setTag(null);

                                    // The drawable goes into a BlankDrawableTarget, which ignores
                                    // it; the marker icon is set from
                                    // MarkerIconLoadListener.onResourceReady instead.
                                    if (alertUserPic != null)
                                        Glide
                                                .with(mapReady.mainActivity.getApplicationContext())
                                                .asDrawable()
                                                .load(alertUserPic)
                                                .listener(new MarkerIconLoadListener(this))
                                                .into(new BlankDrawableTarget(this));

                                }
                            }
                        }
                    } else {
                        DebugLog.log("FIREBASE56", "null");
                    }
                } else {
                    break;
                }
            }
        } else
            DebugLog.log("FIREBASE64", "member not found[0]");


    }
}
