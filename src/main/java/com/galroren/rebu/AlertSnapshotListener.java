package com.galroren.rebu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.c_2;
import com.bumptech.glide.j_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.f0_2;
import com.google.firebase.firestore.i_2;

import app.data.AlertInfo;
import app.data.CarMember;
import app.data.InfoWrapper;

import app.log.DebugLog;

import r6.h_2;

/**
 * Finds the alerting user among the snapshot's members and fills the alert panel, or hides the
 * alert views if that user is no longer on alert.
 */
class AlertSnapshotListener implements OnSuccessListener<f0_2> {
    final MapReadyListener mapReady;
    /**
     * One-element array shared with the caller, so a found member outlives this callback. Once it
     * is set, later snapshots are ignored.
     */
    final CarMember[] carHolder;
    final String userId;
    final h_2 marker;

    AlertSnapshotListener(MapReadyListener mapReady, CarMember[] carHolder, String userId, h_2 marker) {
        this.mapReady = mapReady;
        this.carHolder = carHolder;
        this.userId = userId;
        this.marker = marker;
    }

    @Override
    public void onSuccess(f0_2 documentSnapshots) {
        DebugLog.log("FIREBASE56", "onSuccess");
        if (carHolder[0] == null) {
            for (i_2 snapshot : documentSnapshots.j()) {

                // Stops at the first member whose id matches userId; after that the break skips
                // the remaining documents.
                if (carHolder[0] == null) {

                    CarMember member = snapshot.o(CarMember.class);
                    if (member != null) {

                        if (member.getUserID().equals(userId)) {
                            carHolder[0] = member;
                            DebugLog.log("FIREBASE56", "found " + member.getName());
                            if (carHolder[0].isIs_on_alert()) {
                                String alertUserPic = carHolder[0].getPic_name();
                                String alertUserName = carHolder[0].getName();
                                // 32 is the space character, so the last word is dropped: "First
                                // Middle Last" becomes "First Middle". A one-word name stays
                                // whole.
                                int lastSpacePosition = alertUserName.lastIndexOf(32);
                                if (lastSpacePosition != -1) {
                                    alertUserName = alertUserName.substring(0, lastSpacePosition);
                                }
                                DebugLog.log("FIRESTORE40", "(2)isSocialGroupAlert, alertGroupIdToLoad: " + MasterApplication.alertGroupIdToLoad + " | alertUserIdToLoad: " + MasterApplication.alertUserIdToLoad);
                                mapReady.activity.alertTitleText.setText(alertUserName + " " + mapReady.activity.getString(R.string.sent_an_alert));
                                mapReady.activity.alertTitleText.setVisibility(View.VISIBLE);

                                MainActivity.alertButton.setVisibility(View.VISIBLE);
                                MainActivity.alertButton.setAlpha(1);
                                MainActivity.alertButton.setTranslationY(0);


                                String alertUserCarName = carHolder[0].getCar_name();
                                String alertUserCarPlate = carHolder[0].getCar_plate();
                                String alertUserCarColor = carHolder[0].getCar_color();
                                String alertUserPhone = carHolder[0].getDriver_phone();
                                String alertUserOtherPhone = carHolder[0].getOther_phone();

                                mapReady.activity.alertLoadingView.setVisibility(View.GONE);

                                // The alert position is kept in memory and in preferences. prefs
                                // is created here only if it is still null.
                                MasterApplication.lastAlertLatLng = new LatLng(carHolder[0].getLat(), carHolder[0].getLon());
                                if (MasterApplication.prefs == null)
                                    MasterApplication.prefs = mapReady.activity.getSharedPreferences(
                                            "com.galroren.rebu", Context.MODE_PRIVATE);
                                MasterApplication.prefs.edit().putString("prefsLastAlertLat", String.valueOf(MasterApplication.lastAlertLatLng.latitude)).putString("prefsLastAlertLon", String.valueOf(MasterApplication.lastAlertLatLng.longitude)).apply();


                                mapReady.activity.alertInfoLayout.setVisibility(View.GONE);
                                mapReady.activity.alertActionsLayout.setVisibility(View.VISIBLE);
                                mapReady.activity.callRow.setVisibility(View.VISIBLE);


                                // The car line is hidden when both name and plate are empty.
                                // Example: car "Sedan", colour "Red", plate "XYZ1234" gives "Sedan
                                // (Red)\n <plate label> XYZ1234". The colour appears only with a
                                // car name.
                                if (alertUserCarName.equals("") && alertUserCarPlate.equals("")) {
                                    mapReady.activity.carInfoText.setVisibility(View.GONE);
                                } else {
                                    String info = "";
                                    if (!alertUserCarName.equals("")) {
                                        info += alertUserCarName;
                                        if (!alertUserCarColor.equals(""))
                                            info += " (" + alertUserCarColor + ")";
                                    }
                                    if (!alertUserCarPlate.equals(""))
                                        info += "\n " + mapReady.activity.getString(R.string.car_plate_) + " " + alertUserCarPlate;
                                    mapReady.activity.carInfoText.setVisibility(View.VISIBLE);
                                    mapReady.activity.carInfoText.setText(info);
                                }


                                // A whitespace-only number counts as missing. The tag is then
                                // reset to "", so a number from an earlier alert does not stay on
                                // the button.
                                if (!alertUserPhone.trim().equals("")) {
                                    DebugLog.log("FIRESTORE50", "alertUserPhone: " + alertUserPhone);

                                    mapReady.activity.callButton.setTag(alertUserPhone);
                                    mapReady.activity.callButton.setText(mapReady.activity.getString(R.string.call_him));
                                    mapReady.activity.callLabel.setClickable(true);
                                    mapReady.activity.callLabel.setVisibility(View.VISIBLE);

                                } else {
                                    mapReady.activity.callLabel.setVisibility(View.GONE);
                                    mapReady.activity.callButton.setTag("");
                                    mapReady.activity.callButton.setText(R.string.no_alert_num);
                                    mapReady.activity.callLabel.setClickable(false);
                                }


                                mapReady.activity.otherPhoneRow.setVisibility(View.VISIBLE);

                                // With no second number the button is disabled, but the row and
                                // button stay visible either way.
                                if (!alertUserOtherPhone.trim().equals("")) {

                                    DebugLog.log("FIRESTORE50", "alertUserOtherPhone: " + alertUserOtherPhone);
                                    mapReady.activity.otherPhoneButton.setEnabled(true);
                                    mapReady.activity.otherPhoneButton.setText(alertUserOtherPhone);
                                } else {
                                    mapReady.activity.otherPhoneButton.setText(R.string.no_alert_num);
                                    mapReady.activity.otherPhoneButton.setEnabled(false);
                                }

                                mapReady.activity.otherPhoneButton.setVisibility(View.VISIBLE);

                                // If starting the load throws, the spinner is hidden here.
                                // Otherwise MemberPicLoadListener hides it when the load ends.
                                try {
                                    DebugLog.log("FIRESTORE58", "will try to Glide");
                                    ((j_2) c_2
                                            .u(mapReady.activity).s(alertUserPic)
                                            .placeholder(R.drawable.ic_person_320dp))
                                            .k0(new MemberPicLoadListener(this))
                                            .v0(mapReady.activity.alertPicView);
                                } catch (Exception e) {
                                    ProgressBar pb = mapReady.activity.memberPicProgress;
                                    if (pb != null) {
                                        pb.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                DebugLog.log("FIREBASE56", "not in alert anymore");

                                // Not on alert: the alert flags are cleared and each static alert
                                // view is hidden, each null-checked before use.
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

                                Toast.makeText(mapReady.activity, mapReady.activity.getString(R.string.driver_not_alert_anym), Toast.LENGTH_LONG).show();

                                // The value read from the marker must be an InfoWrapper wrapping
                                // an AlertInfo for these casts to hold.
                                InfoWrapper info = null;
                                if (marker.d() != null)
                                    info = (InfoWrapper) marker.d();

                                if (info != null) {
                                    AlertInfo hold = (AlertInfo) info.getInfo_object();
                                    String alertUserPic = hold.getAlert_user_pic();

                                    marker.j(null);

                                    // Reloads the stored picture into a blank target, and
                                    // MarkerIconLoadListener applies it to the marker. Skipped
                                    // when no picture is stored.
                                    if (alertUserPic != null)
                                        c_2
                                                .t(mapReady.activity.getApplicationContext())
                                                .m()
                                                .A0(alertUserPic)
                                                .k0(new MarkerIconLoadListener(this))
                                                .s0(new BlankDrawableTarget(this));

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
