/*
 * Handles map taps in modes checked in a fixed order. In drawing mode, drawing elements are
 * removed first and the tap is marked as handled. In surge mode, the tap is snapped to a hex
 * centre, and a matching entry in hexVotes is removed, the hex redrawn and a zero vote posted;
 * surge mode always returns after that check. Otherwise, with surgeState 2 and no hint shown, the
 * next surgeMarkers slot is filled within a plan-based cap and a name dialog opens whose outcomes
 * SurgePointSaveListener, MarkerDeleteListener and MarkerCancelListener handle by that slot's
 * index. While a hint is visible, the tap only dismisses it.
 */
package com.galroren.rebu;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.log.DebugLog;
import topics.TopicSubscriber;
import app.data2.AppHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import p6.c_2;

import r6.i_2;

class MapClickListener2 implements c_2.i_2 {
    final MapReadyListener mapReady;

    MapClickListener2(MapReadyListener mapReady) {
        this.mapReady = mapReady;
    }




    @Override
    public void a(LatLng point) {
        // Set when drawing elements were removed on this tap, so the surge-marker branch below is
        // skipped; surge mode does not look at it.
        boolean clicked=false;
        if (MainActivity.isDrawingMode){
            mapReady.activity.removeDrawingElements(mapReady.activity, mapReady.activity);

            clicked=true;
        }

        // The previous overlay and hex coordinates are cleared before the new centre is computed,
        // so stale values never mix with the new ones.
        if (MainActivity.isSurgeMode) {
            if (mapReady.activity.hexOverlay != null) {
                mapReady.activity.hexOverlay.c();
                mapReady.activity.hexLat = "";
                mapReady.activity.hexLon = "";
            }
            LatLng center = mapReady.activity.toHexCenter(point.latitude, point.longitude);
            // Seven fraction digits with commas turned into dots, so votes compare as exact
            // strings; with the default half-even rounding, 34.12345678 becomes "34.1234568".
            DecimalFormat df2 = new DecimalFormat("###.#######");

            mapReady.activity.hexLat = df2.format(center.latitude).replace(",", ".");
            mapReady.activity.hexLon = df2.format(center.longitude).replace(",", ".");

            if (mapReady.activity.hexVotes != null) {

                // pendingPoint is set before the search; the hex redraw after a vote removal uses
                // it.
                MainActivity.pendingPoint = new LatLng(MainActivity.googleMap.g().j.latitude, MainActivity.googleMap.g().j.longitude);


                // A match needs both the lon and the lat strings to equal the tapped hex's; a
                // JSONException on one entry is printed and the loop moves on to the next entry.
                for (int i = 0; i < mapReady.activity.hexVotes.length(); i++) {
                    try {
                        String votedLon = mapReady.activity.hexVotes.getJSONObject(i).getString("hexLon");
                        if (votedLon.equals(mapReady.activity.hexLon)) {
                            String votedLat = mapReady.activity.hexVotes.getJSONObject(i).getString("hexLat");
                            if (votedLat.equals(mapReady.activity.hexLat)) {
                                // Only the first match is removed, and the method returns right
                                // after, so removing during the loop never shifts an index that is
                                // read later.
                                mapReady.activity.hexVotes.remove(i);

                                Toast.makeText(mapReady.activity, MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.vote_removed)), Toast.LENGTH_SHORT).show();
                                DebugLog.log("POLYCLICK", mapReady.activity.hexVotes.toString());


                                if (MainActivity.pendingPoint != null)
                                    mapReady.activity.showHexAt(MainActivity.pendingPoint.latitude, MainActivity.pendingPoint.longitude, false,false);
                                else {
                                    mapReady.activity.showHexAt(MasterApplication.fallbackLat, MasterApplication.fallbackLon,false,false);

                                }
                                // send a zero vote for the removed hex
                                try {
                                    // A vote of 0 is posted for the removed hex, reusing its
                                    // stored lat and lon strings. When deviceId equals the fixed
                                    // value, android_id is "testerebu" plus seven random
                                    // characters instead of the device id.
                                    JSONObject vote = new JSONObject("{}");
                                    vote.put("hexLat", votedLat);
                                    vote.put("hexLon", votedLon);
                                    vote.put("vote", 0);
                                    if (MasterApplication.deviceId.equals("f311bb3951616483"))
                                        vote.put("android_id", "testerebu" + AppHelper.getInstance().generateRandomString(7));
                                    else
                                        vote.put("android_id", MasterApplication.deviceId);
                                    mapReady.activity.postVote(vote.toString(), mapReady.activity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            // Surge mode returns here even when hexVotes is null or nothing matched, so a
            // surge-mode tap never reaches the marker branch.
            return;
        }


        // The marker branch needs surgeState 2, no visible hint and no drawing removal on this
        // tap.
        if (MainActivity.surgeState == 2 && !MainActivity.isHintVisible&& !clicked) {


            if (MainActivity.getSurgeArray(mapReady.activity) != null) {
                // The new marker's index is the current number of saved surge points, so it takes
                // the next slot of surgeMarkers and is passed on to the dialog listeners.
                int index = MainActivity.getSurgeArray(mapReady.activity).length();

                // The cap is 50 for any top or mid plan, including the Other variants, or for
                // premium, and 4 otherwise; for example, a user with none of these and 4 saved
                // points hits the cap.
                int max = 50;
                if (MasterApplication.hasTopPlan || MasterApplication.hasTopPlanOther || MasterApplication.hasMidPlan || MasterApplication.hasMidPlanOther || mapReady.activity.isPremium)
                    max = 50;
                else
                    max = 4;

                if (MainActivity.getSurgeArray(mapReady.activity).length() >= max) {
                    // At the cap no marker is added. Top-plan users get a message and a topic
                    // subscription update for "surge_marker_expired_1". Everyone else is
                    // subscribed to "surge_marker_expired", gets a flag in prefsMainLight, and is
                    // sent to the subscribe screen with argument 3, since the length is at least 4
                    // here.
                    if (MasterApplication.hasTopPlan || MasterApplication.hasTopPlanOther) {

                        mapReady.activity.showMessage(mapReady.activity.getString(R.string.max_marker_number), R.drawable.ic_filter_center_focus_black_24dp);

                        FirebaseMessaging firebasemessaging = FirebaseMessaging.n();
                        AppHelper.getInstance().updateTopicSubscription(firebasemessaging, true, "surge_marker_expired_1", mapReady.activity);


                    } else {
                        TopicSubscriber.from(mapReady.activity).subscribe("surge_marker_expired");

                        mapReady.activity.getSharedPreferences("prefsMainLight", 0).edit().putBoolean("surge_marker_expired", true).apply();

                        if (MainActivity.getSurgeArray(mapReady.activity).length() == 4) {
                            AppHelper.getInstance().openSubscribeActivity(mapReady.activity, 3);
                        } else if (MainActivity.getSurgeArray(mapReady.activity).length() > 4) {
                            AppHelper.getInstance().openSubscribeActivity(mapReady.activity, 3);
                        }
                    }
                    return;


                }
                // If storing the new surgeMarkers entry throws, a toast is shown and the method
                // returns before any dialog opens.
                try {
                    mapReady.activity.surgeMarkers[index] = MainActivity.googleMap.b(new i_2()
                            .M(point)
                            .v(false)
                            .P("Marc\u00e4dor")
                            .t(0.5f, 0.5f)
                            .I(AppHelper.getInstance().drawableToBitmap(mapReady.activity, R.drawable.ic_filter_center_focus_black_24dp))
                            .Q(true)
                    );


                } catch (Exception e) {
                    Toast.makeText(mapReady.activity, mapReady.activity.getString(R.string.fail_identify_marker), Toast.LENGTH_SHORT).show();

                    return;
                }


                // Name dialog: a full-size, centred EditText that capitalises words and uses
                // MainActivity.inputTypeface, starting empty.
                AlertDialog.Builder alert = new AlertDialog.Builder(mapReady.activity);


                alert.setTitle(MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.insert_name_)));


                final EditText input = new EditText(mapReady.activity);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                LinearLayout.LayoutParams paramsx = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                input.setGravity(Gravity.CENTER);
                input.setLayoutParams(paramsx);
                input.setTypeface(MainActivity.inputTypeface);


                input.setText("");
                alert.setView(input);


                // OK, Cancel and dismissal each get the same index and EditText so they act on the
                // marker just stored; only the save listener also gets the tapped point.
                alert.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.OK)), new SurgePointSaveListener(this, input, index, point));

                alert.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, mapReady.activity.getString(R.string.Cancel)), new MarkerDeleteListener(this, index, input));
                alert.setOnCancelListener(new MarkerCancelListener(this, index, input));


                // The field takes focus and the soft keyboard is forced open so typing can start
                // at once.
                input.requestFocus();

                InputMethodManager keyboard = (InputMethodManager) mapReady.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                alert.show();


            }
        } else if (MainActivity.isHintVisible) {

            // A tap while the hint is visible hides the vote layout, shows hintView, clears
            // isHintVisible and sets the hint state to -1.
            mapReady.activity.voteLayout.setVisibility(View.GONE);
            mapReady.activity.hintView.setVisibility(View.VISIBLE);
            MainActivity.isHintVisible = false;
            MainActivity.setHintState(-1);

        }
    }
}
