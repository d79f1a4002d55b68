/*
 * Handles the group document fetched when the activity opens: it fills the info views, rebuilds
 * the admin list, decides which join buttons show, and only then attaches the click handlers that
 * drive the invite-link panel and the request-message panel. Each panel opens with a fade of its
 * backdrop and a pop of its card, and closes with the reverse, setting the views GONE in end
 * actions. Every click handler first checks autoStartEnabled, and most then compare the user's
 * pending count against a cap from remote config before touching Firestore. All state lives on the
 * owner activity and on MasterApplication statics; the helper listener and runnable classes reach
 * it through the owner field.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.data.Group2;
import app.data.GroupMember;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;

import strings.StringDecoder;

import app.log.DebugLog;

class GroupLoadListener implements OnSuccessListener<DocumentSnapshot> {

    /**
     * Activity whose views and fields every handler here reads and writes; the helper callback
     * classes also reach the activity through this field, so it must stay non-private.
     */
    final SocialSearchGroupInfoActivity owner;
    GroupLoadListener (SocialSearchGroupInfoActivity owner) {
        this.owner = owner;
    }

    /**
     * Backdrop tap on the invite-link panel: clears showingLinkPanel so a back press no longer
     * targets the panel, hides the keyboard, then fades the backdrop over 250 ms and shrinks the
     * card over 150 ms, setting each view GONE only when its own animation ends.
     */
    private void closeLinkPanel(View view) {

        // When autoStartEnabled is false the create-profile dialog is shown and the panel is left
        // open.
        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        owner.showingLinkPanel = false;

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager)
                owner.getSystemService(StringDecoder.decode(-632929404923470L));
        // getSystemService can return null, so the keyboard is hidden only when a manager was
        // obtained.
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(
                    owner.linkInput.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
            );
        }

        // Visibility is changed in end actions rather than at once, otherwise the fade and
        // anticipate shrink would never be seen; the two animations run in parallel with different
        // durations.
        owner.joinWithLinkLayout.animate().withLayer().alpha(0).setStartDelay(0).setDuration(250).withEndAction(() -> hideLinkPanel()).start();
        owner.joinWithLinkCard.animate().withLayer().scaleX(0).scaleY(0).setStartDelay(0).setInterpolator(new AnticipateInterpolator()).setDuration(150).withEndAction(() -> hideJoinCardView()).start();
    }

    /**
     * Join button inside the link panel: after the pending-count cap check it refetches the group
     * document, and LinkJoinSuccessListener then chooses between a group-full toast and the
     * via-link screen; a failed fetch is only logged by JoinFetchFailureListener.
     */
    private void joinNow(View view) {

        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        // The cap starts from the app default, is replaced by the remote-config value when remote
        // config exists, and full or unlimited access raises it to 40. Example: remote cap 5 with
        // pendingCount 5 shows the regular limit dialog, while a user with access and pendingCount
        // 40 gets the max-limit dialog.
        int firstCap = MasterApplication.maxRetries;

        if (owner.remoteMan != null) {
            firstCap = (int) owner.remoteMan.getLong(StringDecoder.decode(-632701771656782L));
        }

        if (MasterApplication.hasUnlimitedAccess || MasterApplication.hasFullAccess) {
            firstCap = 40;
        }

        // At or above the cap the join is refused: counts of 40 or more get the max-limit dialog,
        // counts between the cap and 40 get the regular limit dialog.
        if (MasterApplication.pendingCount >= firstCap) {

            if (MasterApplication.pendingCount >= 40) {
                MainActivity.showMaxLimitDialog(owner, owner);
            } else {
                MainActivity.showLimitDialog(owner, owner, false);
            }
        } else {

            AppHelper appHelper = AppHelper.getInstance();

            // Firestore is created lazily on the owner, so whichever path needs it first
            // initialises it for all later handlers.
            if (owner.firestore == null) {
                owner.firestore = appHelper.initFirestore(owner.getApplicationContext());
            }

            appHelper.restoreSessionState(owner.getApplicationContext());

            DocumentReference ref = owner.firestore.collection(StringDecoder.decode(-632749016297038L)).document(owner.groupId);

            DebugLog.log(StringDecoder.decode(-632830620675662L), StringDecoder.decode(-632882160283214L));
            ref.get()
                    .addOnFailureListener(new JoinFetchFailureListener(this))
                    .addOnSuccessListener(new LinkJoinSuccessListener(this));
        }
    }

    /**
     * End action of the backdrop fade in closeLinkPanel.
     */
    private void hideLinkPanel() {
        owner.joinWithLinkLayout.setVisibility(View.GONE);
    }

    /**
     * End action of the card shrink in closeLinkPanel.
     */
    private void hideJoinCardView() {
        owner.joinWithLinkCard.setVisibility(View.GONE);
    }

    /**
     * Backdrop tap on the request-message panel; unlike closeLinkPanel it runs the pending-count
     * cap check first, so at the cap the limit dialog shows and the panel stays open.
     */
    private void closeMsgPanel(View view) {

        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        int firstCap = MasterApplication.maxRetries;

        if (owner.remoteMan != null) {
            firstCap = (int) owner.remoteMan.getLong(StringDecoder.decode(-632598692441678L));
        }

        if (MasterApplication.hasUnlimitedAccess || MasterApplication.hasFullAccess) {
            firstCap = 40;
        }

        if (MasterApplication.pendingCount >= firstCap) {

            if (MasterApplication.pendingCount >= 40) {
                MainActivity.showMaxLimitDialog(owner, owner);
            } else {
                MainActivity.showLimitDialog(owner, owner, false);
            }
        } else {
            // Cleared before the close animation starts, so a back press during it is no longer
            // routed to this panel.
            owner.showingMsgPanel = false;

            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    owner.getSystemService(StringDecoder.decode(-632645937081934L));
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                        owner.msgInput.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN
                );
            }

            // Same 250 ms fade and 150 ms anticipate shrink as the link panel, with the GONE step
            // done by HideMsgLayoutRunnable and HideMsgCardRunnable.
            owner.joinWithMsgLayout.animate().withLayer().alpha(0).setStartDelay(0).setDuration(250).withEndAction(new HideMsgLayoutRunnable(this)).start();
            owner.joinWithMsgCard.animate().withLayer().scaleX(0).scaleY(0).setStartDelay(0).setInterpolator(new AnticipateInterpolator()).setDuration(150).withEndAction(new HideMsgCardRunnable(this)).start();
        }
    }

    /**
     * Neutral button of the group-full dialog opened from onRequestJoinClick; it only closes the
     * dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Positive button of the same dialog: opens the subscribe screen with request value 7, then
     * closes the dialog.
     */
    private void openPremium(DialogInterface dialog, int id) {
        AppHelper.getInstance().openSubscribeActivity(owner, 7);
        dialog.dismiss();
    }

    /**
     * End action of the message card pop-in, so focus lands only once the card is fully shown.
     */
    private void focusMsgInput() {
        owner.msgInput.requestFocus();
    }

    /**
     * Main join button: after the profile and cap checks it joins at once through owner.joinGroup
     * when directJoin came in the intent, otherwise it opens the invite-link panel.
     */
    private void onJoinClick(Group2 group, View v) {

        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        int firstCap = MasterApplication.maxRetries;

        if (owner.remoteMan != null) {
            firstCap = (int) owner.remoteMan.getLong(StringDecoder.decode(-633066843876942L));
        }

        if (MasterApplication.hasUnlimitedAccess || MasterApplication.hasFullAccess) {
            firstCap = 40;
        }

        if (MasterApplication.pendingCount >= firstCap) {

            if (MasterApplication.pendingCount >= 40) {
                MainActivity.showMaxLimitDialog(owner, owner);
            } else {
                MainActivity.showLimitDialog(owner, owner, false);
            }

        } else {

            // The group id comes from the loaded document captured when the handler was attached,
            // not from owner.groupId.
            if (owner.directJoin) {
                owner.joinGroup(group.getGroup_id());
            } else {
                // The backdrop is set transparent and the card to zero scale before they are made
                // visible, so they grow in from nothing instead of flashing at full size for one
                // frame.
                owner.showingLinkPanel = true;
                owner.joinWithLinkLayout.setAlpha(0);
                owner.joinWithLinkLayout.setVisibility(View.VISIBLE);

                owner.joinWithLinkCard.setScaleY(0);
                owner.joinWithLinkCard.setScaleX(0);
                owner.joinWithLinkCard.setVisibility(View.VISIBLE);

                owner.joinWithLinkLayout.animate().withLayer().alpha(1).setStartDelay(0).setDuration(150).start();
                // The card pops with an overshoot over 250 ms while the backdrop fades in over 150
                // ms; FocusInputRunnable focuses the link field when the card animation ends.
                owner.joinWithLinkCard.animate().withLayer().scaleX(1).scaleY(1).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setDuration(250).withEndAction(new FocusInputRunnable(this)).start();

            }
        }
    }

    /**
     * Opens the via-link screen directly with a flag, the typed link text and the group id, then
     * finishes this screen; it skips the cap check and the group refetch that joinNow performs.
     */
    private void joinViaLink(View v) {


        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        Intent openJoinWithLink = new Intent(owner, SocialJoinGroupViaLinkActivity.class);
        openJoinWithLink.putExtra(StringDecoder.decode(-632985239498318L), true);
        openJoinWithLink.putExtra(StringDecoder.decode(-633015304269390L), owner.linkInput.getText().toString());
        openJoinWithLink.putExtra(StringDecoder.decode(-633036779105870L), owner.groupId);
        owner.startActivity(openJoinWithLink);
        owner.finish();
    }

    /**
     * Request-to-join button: logs an analytics event, decides whether the group is exempt through
     * a remote-config list, applies the cap check unless exempt, then either shows the group-full
     * dialog or opens the message panel.
     */
    private void onRequestJoinClick(View v) {

        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-632117656104526L), owner);

        // Set when the group id is found in the remote-config list; an exempt group skips both the
        // cap check and the member-count gate below.
        boolean exception = false;

        try {
            // Remote config is obtained on demand in case onCreate left the field null.
            if (owner.remoteMan == null) {
                owner.remoteMan = FirebaseRemoteConfig.getInstance();
            }

            String text01 = owner.remoteMan.getString(StringDecoder.decode(-632199260483150L));
            // The remote value must parse as a JSON array; if it does not, the JSONException is
            // caught, the stack trace printed, and the group counts as not exempt.
            JSONArray arrCCC = new JSONArray(text01);

            // The loop stops at the first entry that contains or equals the group id.
            for (int ig = 0; ig < arrCCC.length(); ig++) {

                if (arrCCC.getString(ig).contains(owner.groupId)) {
                    DebugLog.log(StringDecoder.decode(-632280864861774L), StringDecoder.decode(-632332404469326L) + owner.groupId);
                    exception = true;
                    break;
                }

                if (arrCCC.getString(ig).equals(owner.groupId)) {
                    DebugLog.log(StringDecoder.decode(-632280864861774L), StringDecoder.decode(-632332404469326L) + owner.groupId);
                    exception = true;
                    break;
                }
            }

        } catch (JSONException ex15) {
            ex15.printStackTrace();
        }

        if (!exception) {
            int firstCap = MasterApplication.maxRetries;

            if (owner.remoteMan != null) {
                firstCap = (int) owner.remoteMan.getLong(StringDecoder.decode(-632392534011470L));
            }

            if (MasterApplication.hasUnlimitedAccess || MasterApplication.hasFullAccess) {
                firstCap = 40;
            }

            // Same cap rule as in joinNow, but here reaching the cap returns at once so neither
            // the dialog below nor the panel can open.
            if (MasterApplication.pendingCount >= firstCap ) {
                if (MasterApplication.pendingCount >= 40) {
                    MainActivity.showMaxLimitDialog(owner, owner);
                } else {
                    MainActivity.showLimitDialog(owner, owner, false);
                }

                return;
            }

        }

        // memberCount stays -1 until onSuccess stores the size, so before the group loads this
        // gate cannot fire. Example: with minAccuracy 80 and no access flag, an 81-member group
        // shows the group-full dialog while an 80-member group opens the message panel.
        if (owner.memberCount >= 0 &&
                owner.memberCount > MasterApplication.minAccuracy && !MasterApplication.hasUnlimitedAccess && !MasterApplication.hasFullAccess && !MasterApplication.hasGroupAccess && !exception) {

            SharedPreferences settings = owner.getSharedPreferences(StringDecoder.decode(-632439778651726L), Context.MODE_PRIVATE);
            // A boolean is set in the owner's private preferences before the dialog is built.
            settings.edit().putBoolean(StringDecoder.decode(-632504203161166L), true).apply();

            AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                    .setTitle(MainActivity.styleText(MainActivity.titleStyle, owner.getString(R.string.groups)))
                    .setIcon(R.drawable.ic_group_add_red_24dp)
                    .setMessage(MainActivity.styleText(MainActivity.textStyle, owner.getString(R.string.group_full_buy)))
                    .setCancelable(true)
                    .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, owner.getString(R.string.OK)),
                            (dialog, id) -> dismissDialog(dialog, id))
                    .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, owner.getString(R.string.Sign_PREMIUM)),
                            (dialog, id) -> openPremium(dialog, id));

            AlertDialog alert11 = builder.create();
            alert11.show();

        } else {

            // Opens the message panel the same way onJoinClick opens the link panel: reset to
            // invisible and zero scale, then fade in and overshoot, ending with focus on the
            // message input.
            owner.showingMsgPanel = true;
            owner.joinWithMsgLayout.setAlpha(0);
            owner.joinWithMsgLayout.setVisibility(View.VISIBLE);

            owner.joinWithMsgCard.setScaleY(0);
            owner.joinWithMsgCard.setScaleX(0);
            owner.joinWithMsgCard.setVisibility(View.VISIBLE);

            owner.joinWithMsgLayout.animate().withLayer().alpha(1).setStartDelay(0).setDuration(150).start();
            owner.joinWithMsgCard.animate().withLayer().scaleX(1).scaleY(1).setStartDelay(0).setInterpolator(new OvershootInterpolator()).setDuration(250).withEndAction(() -> focusMsgInput()).start();
        }
    }

    /**
     * Logs a failed group fetch from requestToJoin together with the exception's message.
     */
    private static void logError(Exception e) {
        DebugLog.log(StringDecoder.decode(-632040346693198L), StringDecoder.decode(-632091886300750L) + e.getMessage());
    }

    private static void dismissAlert(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void openPremiumFromAlert(DialogInterface dialog, int id) {
        AppHelper.getInstance().openSubscribeActivity(owner, 7);
        dialog.dismiss();
    }

    /**
     * Runs on the freshly fetched group: when it has at most minAccuracy members, or the user
     * holds any of the three access flags, a pending-approval entry for the current user is
     * written into the group document; otherwise the group-full dialog shows. A document that maps
     * to null also ends in the dialog.
     */
    private void sendJoinRequest(DocumentSnapshot snapshot) {

        Group2 group = snapshot.toObject(Group2.class);
        if (group != null) {
            DebugLog.log(StringDecoder.decode(-630897885392462L), StringDecoder.decode(-630962309901902L) + group.getMembers().size() + StringDecoder.decode(-630996669640270L) + MasterApplication.minAccuracy);
        } else {
            DebugLog.log(StringDecoder.decode(-631116928724558L), StringDecoder.decode(-631181353233998L));
        }

        // Example: with minAccuracy 80, a 90-member group still accepts the request when
        // hasGroupAccess is set, and a 79-member group accepts it for anyone.
        if (group != null && (group.getMembers().size() <= MasterApplication.minAccuracy || MasterApplication.hasUnlimitedAccess || MasterApplication.hasFullAccess || MasterApplication.hasGroupAccess)) {
            DebugLog.log(StringDecoder.decode(-631220007939662L), StringDecoder.decode(-631284432449102L));

            // Preferences are loaded lazily into the shared static because the Firebase token
            // below is read from them.
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = owner.getSharedPreferences(StringDecoder.decode(-631293022383694L), Context.MODE_PRIVATE);
            }

            String gid = owner.groupId;

            // The entry takes its identity and location values from MasterApplication statics, the
            // group id being viewed, and starts with bearing and last-read at zero.
            GroupMember mem = new GroupMember();
            mem.setName(MasterApplication.encryptedUserSecret);
            mem.setLat(MasterApplication.maxSpeed);
            mem.setLon(MasterApplication.totalDistance);
            mem.setBear(0f);
            mem.setUserID(MasterApplication.encryptedUserKey);
            mem.setPic_name(MasterApplication.storedName);
            mem.setLast_read((long) 0);
            mem.setGroupIdViewing(gid);

            Random rG = new Random();
            // nextInt(20) yields 0 to 19, so the +1 gives a name colour from 1 to 20 inclusive.
            int colorG = rG.nextInt(20) + 1;
            mem.setName_color(colorG);

            // The request message is whatever the user typed in the message panel, possibly empty.
            mem.setEntry_msg(owner.msgInput.getText().toString());
            mem.setFirebase_token(MasterApplication.prefs.getString(StringDecoder.decode(-631387511664206L), StringDecoder.decode(-631494885846606L)));
            // The key is a fixed prefix plus the user's key, and Firestore's update treats map
            // keys as field paths, so a repeated request by the same user writes to that same
            // field.
            Map<String, Object> pendingMap = new HashMap<>();
            pendingMap.put(StringDecoder.decode(-631499180813902L) + MasterApplication.encryptedUserKey, mem);

            // On success RequestSuccessListener disables the buttons and closes the panel; on
            // failure RequestFailureListener re-enables the send button and shows a retry toast.
            owner.firestore.collection(StringDecoder.decode(-631580785192526L)).document(owner.groupId).update(pendingMap)
                    .addOnSuccessListener(new RequestSuccessListener(this))
                    .addOnFailureListener(new RequestFailureListener(this));

        } else {
            // Same group-full dialog as in onRequestJoinClick, preceded by a boolean preference
            // write.
            SharedPreferences settingsG = owner.getSharedPreferences(StringDecoder.decode(-631662389571150L), Context.MODE_PRIVATE);
            settingsG.edit().putBoolean(StringDecoder.decode(-631726814080590L), true).apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                    .setTitle(MainActivity.styleText(MainActivity.titleStyle, owner.getString(R.string.groups)))
                    .setIcon(R.drawable.ic_group_add_red_24dp)
                    .setMessage(MainActivity.styleText(MainActivity.textStyle, owner.getString(R.string.group_full_buy)))
                    .setCancelable(true)
                    .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, owner.getString(R.string.OK)),
                            (dialog, id) -> dismissAlert(dialog, id))
                    .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, owner.getString(R.string.Sign_PREMIUM)),
                            (dialog, id) -> openPremiumFromAlert(dialog, id));

            AlertDialog alert11 = builder.create();
            alert11.show();

            // The log is written only when a group object exists, since its member count is part
            // of the message.
            if (group != null) {
                DebugLog.log(StringDecoder.decode(-631821303361102L), StringDecoder.decode(-631885727870542L) + group.getMembers().size() + StringDecoder.decode(-631920087608910L) + MasterApplication.minAccuracy);
            }
        }
    }

    /**
     * Send button in the message panel: repeats the exemption and cap checks of
     * onRequestJoinClick, disables itself, then refetches the group so sendJoinRequest checks the
     * member count on current data rather than on the count loaded with the screen.
     */
    private void requestToJoin(View v) {


        if (!MasterApplication.autoStartEnabled){
            owner.requestCreateProfile();
            return;
        }

        boolean exception = false;

        try {
            if (owner.remoteMan == null) {
                owner.remoteMan = FirebaseRemoteConfig.getInstance();
            }

            String text01 = owner.remoteMan.getString(StringDecoder.decode(-630476978597454L));
            JSONArray arrCCC = new JSONArray(text01);

            for (int ig = 0; ig < arrCCC.length(); ig++) {

                if (arrCCC.getString(ig).contains(owner.groupId)) {
                    DebugLog.log(StringDecoder.decode(-630558582976078L), StringDecoder.decode(-630610122583630L) + owner.groupId);
                    exception = true;
                    break;
                }

                if (arrCCC.getString(ig).equals(owner.groupId)) {
                    DebugLog.log(StringDecoder.decode(-630558582976078L), StringDecoder.decode(-630610122583630L) + owner.groupId);
                    exception = true;
                    break;
                }
            }


        } catch (JSONException ex15) {
            ex15.printStackTrace();
        }

        if (!exception ) {
            int firstCap = MasterApplication.maxRetries;

            if (owner.remoteMan != null) {
                firstCap = (int) owner.remoteMan.getLong(StringDecoder.decode(-630670252125774L));
            }

            if (MasterApplication.hasUnlimitedAccess || MasterApplication.hasFullAccess) {
                firstCap = 40;
            }

            if (MasterApplication.pendingCount >= firstCap ) {
                if (MasterApplication.pendingCount >= 40) {
                    MainActivity.showMaxLimitDialog(owner, owner);
                } else {
                    MainActivity.showLimitDialog(owner, owner, false);
                }
                return;
            }

        }

        // Disabled before the fetch so repeated taps cannot start several requests; the fetch
        // failure handler here and RequestFailureListener enable it again.
        owner.sendJoinRequest.setEnabled(false);

        AppHelper appHelper = AppHelper.getInstance();

        if (owner.firestore == null) {
            owner.firestore = appHelper.initFirestore(owner.getApplicationContext());
        }

        appHelper.restoreSessionState(owner.getApplicationContext());

        DocumentReference ref = owner.firestore.collection(StringDecoder.decode(-630717496766030L)).document(owner.groupId);

        DebugLog.log(StringDecoder.decode(-630799101144654L), StringDecoder.decode(-630850640752206L));
        // Failure logs the error and re-enables the send button; success hands the snapshot to
        // sendJoinRequest.
        ref.get()
                .addOnFailureListener(e -> {
                    logError(e);
                    owner.sendJoinRequest.setEnabled(true);
                })
                .addOnSuccessListener(snapshot -> sendJoinRequest(snapshot));

    }

    /**
     * Fills the screen from the group document once it loads and stores the member count on the
     * owner for the later gate in onRequestJoinClick. The current user is matched by user ID among
     * admins and members; a match hides the join buttons, otherwise the buttons follow directJoin.
     * Click handlers are attached only here, so the join buttons do nothing until the group has
     * loaded. When the snapshot maps to null nothing is changed and the loading bar stays.
     */
    @Override
    public void onSuccess(DocumentSnapshot snapshot) {
        Group2 group = snapshot.toObject(Group2.class);
        if (group != null) {
            owner.nameView.setText(group.getName());

            // The count shown is the size of the members map, which also becomes
            // owner.memberCount.
            owner.membersCountView.setText(owner.getString(R.string.members_) + StringDecoder.decode(-630270820167246L) + group.getMembers().size());
            owner.memberCount = group.getMembers().size();

            // The admin's message is shown only when present and different from a fixed decoded
            // string; otherwise the view is hidden.
            if (group.getEntry_msg() != null && !group.getEntry_msg().equals(StringDecoder.decode(-630279410101838L))) {
                owner.msgFromAdminView.setText(group.getEntry_msg());
                owner.msgFromAdminView.setVisibility(View.VISIBLE);
            } else {
                owner.msgFromAdminView.setVisibility(View.GONE);
            }

            // The creation time is used only when positive, so a zero time leaves the founded-in
            // view as the layout has it.
            long dateCreation = 0;

            if (group.getCreation().getTime() > 0) {
                dateCreation = group.getCreation().getTime();
            }

            if (dateCreation > 0) {

                Date d = new Date(dateCreation);
                Calendar c = Calendar.getInstance();
                c.setTime(d);

                String pattern = StringDecoder.decode(-630283705069134L);

                // For one value of statusA the device's localized date pattern replaces the
                // default pattern; a second comparison on statusA chooses which suffix is appended
                // before formatting.
                if (MasterApplication.statusA.equals(StringDecoder.decode(-630330949709390L))) {
                    java.text.DateFormat df = DateFormat.getDateFormat(owner);
                    SimpleDateFormat dfo = (SimpleDateFormat)df;
                    pattern = dfo.toLocalizedPattern();
                }

                SimpleDateFormat format =
                        new SimpleDateFormat(pattern + StringDecoder.decode(MasterApplication.statusA.equals(StringDecoder.decode(-630343834611278L)) ? -630356719513166L : -630412554088014L));

                String dateString = format.format(d);

                owner.foundationView.setText(owner.getString(R.string.created_in_) + StringDecoder.decode(-630451208793678L) + dateString);
                owner.foundationView.setVisibility(View.VISIBLE);
            }

            // Plural label for more than one admin, singular for one or none.
            if (group.getAdmins().size() > 1) {
                owner.adminQuantView.setText(owner.getString(R.string.admins));
            } else {
                owner.adminQuantView.setText(owner.getString(R.string.admin));
            }

            String picName = StringDecoder.decode(-630459798728270L);
            picName = group.getPic_name();

            // The picture URL is the URL-safe Base64 decoding of the groups path followed by the
            // picture name; the small progress bar shows until GroupPicLoadListener hides it on
            // either outcome.
            if (picName != null && !picName.equals(StringDecoder.decode(-630464093695566L))) {
                String picturesURL = new String(Base64.decode(MainActivity.sS3GroupsPath(), Base64.URL_SAFE));
                owner.picLoadingBar.setVisibility(View.VISIBLE);
                Glide.with(owner.getApplicationContext()).load(picturesURL + picName).listener(new GroupPicLoadListener(this)).into(owner.groupPicView);
            } else {
                owner.picLoadingBar.setVisibility(View.GONE);
            }

            Map<String, GroupMember> getAdmins = group.getAdmins();

            boolean isAdminUser = false;

            // Called before the admin scan so encryptedUserKey can be filled; both scans skip null
            // entries, values and keys.
            SocialChatActivity.ensureUserIdentity(owner);

            for(Map.Entry<String, GroupMember> entry : getAdmins.entrySet()) {
                if (entry != null && entry.getValue() != null && MasterApplication.encryptedUserKey != null && MasterApplication.encryptedUserKey.equals(entry.getValue().getUserID())) {
                    isAdminUser = true;
                    break;
                }
            }

            boolean isMemberUser = false;

            Map<String, GroupMember> getMembers = group.getMembers();

            for(Map.Entry<String, GroupMember> entry : getMembers.entrySet()) {
                if (entry != null && entry.getValue() != null && MasterApplication.encryptedUserKey != null) {
                    if (entry.getValue().getUserID() != null && entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)) {
                        isMemberUser = true;
                        break;
                    }
                }
            }

            // Admins and members alike see the in-group label instead of any join button.
            if (isAdminUser || isMemberUser) {
                owner.requestJoinButton.setVisibility(View.GONE);
                owner.joinWithLinkButton.setVisibility(View.GONE);
                owner.isInGroupView.setVisibility(View.VISIBLE);

                // When the snapshot came from the local cache the label is hidden again, so it is
                // shown only for data confirmed by the server.
                if (snapshot.getMetadata().isFromCache()) {
                    owner.isInGroupView.setVisibility(View.GONE);
                }

            } else {

                // directJoin turns the link button into a plain join button and hides
                // request-to-join; otherwise both ways of joining are offered.
                if (owner.directJoin) {
                    owner.joinWithLinkButton.setText(owner.getString(R.string.join_group));
                    owner.requestJoinButton.setVisibility(View.GONE);
                } else {
                    owner.joinWithLinkButton.setText(owner.getString(R.string.join_w_invite_link));
                    owner.requestJoinButton.setVisibility(View.VISIBLE);

                }

                owner.joinWithLinkButton.setVisibility(View.VISIBLE);
                owner.isInGroupView.setVisibility(View.GONE);
            }

            // The list is cleared and rebuilt from admins only; ordinary members are never added
            // to it.
            owner.adapter.clearMembers();

            // Each admin is copied into a new GroupMember taking only usable fields: member-since
            // when its time is positive and name colour when above -1. The user ID is left unset
            // for the current user's own entry, so the adapter gets no ID for them.
            for(Map.Entry<String, GroupMember> entry : getAdmins.entrySet()) {
                GroupMember mem = new GroupMember();

                if (entry.getValue().getName() != null) {
                    mem.setName(entry.getValue().getName());
                }

                if (entry.getValue().getPic_name() != null) {
                    mem.setPic_name(entry.getValue().getPic_name());
                }

                if (entry.getValue().getMember_since().getTime() > 0) {
                    mem.setMember_since(entry.getValue().getMember_since());
                }

                if (entry.getValue().getName_color() > -1) {
                    mem.setName_color(entry.getValue().getName_color());
                }

                if (entry.getValue().getUserID() != null && !entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)) {
                    mem.setUserID(entry.getValue().getUserID());
                }

                owner.adapter.addMember(mem);
            }

            owner.adapter.notifyDataSetChanged();

            // onJoinClick captures this group object, so a later direct join uses this document's
            // group id.
            owner.joinWithLinkButton.setOnClickListener(v -> onJoinClick(group, v));
            owner.justJoinButton.setOnClickListener(v->joinViaLink(v));
            owner.joinWithLinkLayout.setOnClickListener(v-> closeLinkPanel(v));

            owner.loadingBar.setVisibility(View.GONE);
            owner.allDataScroll.setVisibility(View.VISIBLE);

            // The watcher enables joinNow only while the link text qualifies.
            owner.linkInput.addTextChangedListener(new LinkTextWatcher(this));

            owner.joinNow.setOnClickListener(v -> {
                joinNow(v);
            });

            owner.joinWithMsgLayout.setOnClickListener(v-> closeMsgPanel(v));

            owner.requestJoinButton.setOnClickListener(v-> onRequestJoinClick(v));

            owner.sendJoinRequest.setOnClickListener(v-> requestToJoin(v));

            //disable button is pending
            boolean isPending = false;

            // Pending approvals may be absent; when the current user's key is found among them,
            // request-to-join is disabled so a second request cannot be sent.
            if (group.getPending_approvals() != null) {
                Map<String,GroupMember> pendingApprovers = group.getPending_approvals();

                if (pendingApprovers.size() > 0) {

                    // The identity is regenerated when the key is null or equals a fixed decoded
                    // string, and the search runs only if the key is afterwards neither.
                    if (MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals(StringDecoder.decode(-630468388662862L))) {
                        SocialChatActivity.ensureUserIdentity(owner);
                    }

                    if (MasterApplication.encryptedUserKey != null && !MasterApplication.encryptedUserKey.equals(StringDecoder.decode(-630472683630158L))) {
                        for(Map.Entry<String, GroupMember> entry : pendingApprovers.entrySet()) {
                            if (entry != null && entry.getValue() != null) {
                                if (entry.getValue().getUserID() != null) {
                                    if (entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)) {
                                        isPending = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (isPending) {
                owner.requestJoinButton.setEnabled(false);
            } else {
                owner.requestJoinButton.setEnabled(true);
            }

            // When isReady is set both join buttons are hidden and justJoinButton shown,
            // overriding every visibility choice made above, membership included.
            if (MasterApplication.isReady) {
                owner.joinWithLinkButton.setVisibility(View.GONE);
                owner.requestJoinButton.setVisibility(View.GONE);
                owner.justJoinButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
