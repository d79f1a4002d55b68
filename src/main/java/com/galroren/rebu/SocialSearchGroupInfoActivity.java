/*
 * Screen that shows one group's public information and lets the user join it. onCreate reads the
 * group id and directJoin from the intent, sets minAccuracy from remote config, binds the views
 * and fetches the group document, handing the result to GroupLoadListener, which fills the views
 * and wires the join buttons. joinGroup performs a direct join with one Firestore batch and opens
 * the chat on success. The two panel flags let a back press close an open panel before leaving,
 * and the fields are package-private because the listener classes read and write them.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.data.ChatMessage;
import app.data.Group;
import app.data.GroupMember;
import app.data.UserStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.data2.AppHelper;

import strings.StringDecoder;

import app.log.DebugLog;

import app.adapters.MemberAdapter;

public class SocialSearchGroupInfoActivity extends AppCompatActivity {

    ProgressBar loadingBar;
    ScrollView allDataScroll;
    TextView nameView, membersCountView, foundationView;
    /**
     * -1 until the group loads; the member-count gate in onRequestJoinClick requires it to be
     * non-negative.
     */
    int memberCount = -1;
    CircularImageView groupPicView;
    Button requestJoinButton, justJoinButton;
    TextView adminQuantView;
    ProgressBar picLoadingBar;
    ImageView back;
    Button joinWithLinkButton;
    TextView isInGroupView;
    MemberAdapter adapter;
    RecyclerView admins;
    FirebaseFirestore firestore;
    /**
     * Replaced in onCreate by the intent extra.
     */
    String groupId = StringDecoder.decode(-1105659275325006L);
    /**
     * From the intent; when true the main button joins at once through joinGroup instead of
     * opening the link panel.
     */
    boolean directJoin = false;
    //joining group loading
    FrameLayout joiningGroupLayout;
    //join via link
    FrameLayout joinWithLinkLayout;
    /**
     * True while the link panel is open; onBackPressed then closes the panel instead of leaving.
     */
    boolean showingLinkPanel = false;
    CardView joinWithLinkCard;
    EditText linkInput;
    Button joinNow;
    //join with msg
    TextView msgFromAdminView;
    FrameLayout joinWithMsgLayout;
    /**
     * True while the message panel is open; handled by onBackPressed after the link panel.
     */
    boolean showingMsgPanel = false;
    CardView joinWithMsgCard;
    TextView msgInput;
    Button sendJoinRequest;
    /**
     * Stays null if getInstance throws in onCreate; the handlers null-check it or obtain it again.
     */
    FirebaseRemoteConfig remoteMan;


    /**
     * Joins the group without approval: checks a profile flag in preferences, rebuilds the user's
     * identity statics, refetches the group and, if it has at most minAccuracy members, commits
     * one batch that adds the member, posts a join message, sets a system message and writes the
     * user's status for the group. Success opens the chat for this group and finishes the screen;
     * every failure path goes through showJoinFailed.
     */
    public void joinGroup(String groupId2) {

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1106153196564046L), MODE_PRIVATE);
        }

        // Without the flag the info view is restored and a no-profile toast shows; no Firestore
        // call is made.
        if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-1106247685844558L), false)) {

            // The info view is swapped for the joining overlay while the fetch and batch run.
            allDataScroll.setVisibility(View.GONE);
            joiningGroupLayout.setVisibility(View.VISIBLE);

            // The key is the stored int (or -1 when absent) followed by the stored name,
            // Base64-encoded and passed through stripUnsafeChars, so the same preferences always
            // produce the same key.
            String userKey = String.valueOf(MasterApplication.prefs.getInt(StringDecoder.decode(-1106415189569102L), -1));
            String name = MasterApplication.prefs.getString(StringDecoder.decode(-1106548333555278L), StringDecoder.decode(-1106715837279822L));
            MasterApplication.encryptedUserKey = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((userKey + name).getBytes(), Base64.DEFAULT));
            MasterApplication.encryptedUserSecret = MasterApplication.prefs.getString(StringDecoder.decode(-1106775966821966L), StringDecoder.decode(-1106939175579214L));
            MasterApplication.storedName = MasterApplication.prefs.getString(StringDecoder.decode(-1106973535317582L), StringDecoder.decode(-1107123859172942L));

            // A stored name that lacks a fixed decoded substring is replaced by a fixed decoded
            // default.
            if (!MasterApplication.storedName.contains(StringDecoder.decode(-1107476046491214L))) {
                MasterApplication.storedName = StringDecoder.decode(-1107553355902542L);
            }

            DebugLog.log(StringDecoder.decode(-1107905543220814L), StringDecoder.decode(-1107952787861070L) + MasterApplication.storedName);

            String id = groupId2;

            AppHelper appHelper = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper.initFirestore(getApplicationContext());
            }

            appHelper.restoreSessionState(getApplicationContext());

            DocumentReference ref = firestore.collection(StringDecoder.decode(-1107995737534030L)).document(id);

            DebugLog.log(StringDecoder.decode(-1108077341912654L), StringDecoder.decode(-1108128881520206L));
            ref.get()
                    .addOnFailureListener(e -> {
                        DebugLog.log(StringDecoder.decode(-921297804144206L), StringDecoder.decode(-921349343751758L) + e.getMessage());
                        showJoinFailed();
                    })
                    .addOnSuccessListener(snapshot -> {

                        Group group = snapshot.toObject(Group.class);
                        if (group != null) {
                            DebugLog.log(StringDecoder.decode(-615835435085390L), StringDecoder.decode(-615878384758350L) + group.getMembers().size());

                            // Example: with minAccuracy 80 a group of 80 members is joined, while
                            // one of 81 ends in showJoinFailed.
                            if (group.getMembers().size() <= MasterApplication.minAccuracy) {

                                //join group and add added as member message and set last read.
                                //add user to members list and add added as member message

                                WriteBatch rc = firestore.batch();

                                // The writes gather in one WriteBatch, which Firestore commits all
                                // together or not at all, so a failed commit leaves no partial
                                // join behind.
                                GroupMember memberToAdd = new GroupMember();
                                memberToAdd.setName(MasterApplication.encryptedUserSecret);
                                memberToAdd.setUserID(MasterApplication.encryptedUserKey);
                                memberToAdd.setPic_name(MasterApplication.storedName);

                                memberToAdd.setLast_read((long) 0);
                                Random r = new Random();
                                // nextInt(20) yields 0 to 19, so the +1 gives a name colour from 1
                                // to 20.
                                int color = r.nextInt(20) + 1;
                                memberToAdd.setName_color(color);

                                Map<String, Object> membersToAdd = new HashMap<>();

                                // The key is a fixed prefix plus the user's key; update treats it
                                // as a field path, so rejoining writes the same field.
                                membersToAdd.put(StringDecoder.decode(-615994348875342L) + MasterApplication.encryptedUserKey, memberToAdd);
                                DocumentReference grre = firestore.collection(StringDecoder.decode(-616033003581006L)).document(id);

                                // When isReady is set the member, message and system-message
                                // writes are all skipped, leaving only the status write in the
                                // batch.
                                if (!MasterApplication.isReady) {
                                    rc.update(grre, membersToAdd);
                                }

                                //create user added message
                                AppHelper appHelper2 = AppHelper.getInstance();

                                // The message document id is 8 random characters while the
                                // message's own id field gets 16.
                                String messageId = appHelper2.randomString(8);
                                Map<String, Object> messageToAdd = new HashMap<>();

                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setId(appHelper2.randomString(16));
                                chatMessage.setFromUserId(MasterApplication.encryptedUserKey);
                                chatMessage.setFromUserName(MasterApplication.encryptedUserSecret);
                                chatMessage.setReadByAnyone(false);
                                chatMessage.setType(1);
                                chatMessage.setmGroupName(group.getName());
                                chatMessage.setCurrentUserLat(MasterApplication.maxSpeed);
                                chatMessage.setCurrentUserLon(MasterApplication.totalDistance);
                                chatMessage.setmGroupId(groupId2);


                                messageToAdd.put(messageId, chatMessage);

                                DocumentReference userWasAdded = firestore.collection(StringDecoder.decode(-616114607959630L)).document(id).collection(StringDecoder.decode(-616209097240142L)).document(messageId);

                                if (!MasterApplication.isReady) {
                                    rc.set(userWasAdded, chatMessage);
                                }

                                DocumentReference groupSystemMsg = firestore.collection(StringDecoder.decode(-616230572076622L)).document(id);
                                Map<String, Object> systemMsg = new HashMap<>();
                                // The system message is encryptedUserSecret, a fixed decoded
                                // separator and the localized joined-with-link text.
                                systemMsg.put(StringDecoder.decode(-616312176455246L), MasterApplication.encryptedUserSecret + StringDecoder.decode(-616368011030094L) + getString(R.string.joined_w_link));

                                if (!MasterApplication.isReady) {
                                    rc.update(groupSystemMsg, systemMsg);
                                }

                                //update user status
                                UserStatus status = new UserStatus();
                                status.setId(id);
                                status.setDeactivated(false);
                                status.setSilenced(false);
                                status.setLast_seen(1);

                                // The status document sits under the user's key and the group id,
                                // so joining the same group again overwrites that one document;
                                // this write is made whether or not isReady is set.
                                DocumentReference addedToGroupEvent = firestore.collection(StringDecoder.decode(-616376600964686L)).document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-616423845604942L)).document(id);
                                rc.set(addedToGroupEvent, status);

                                DebugLog.log(StringDecoder.decode(-616453910376014L), StringDecoder.decode(-616505449983566L));

                                // On commit the chat screen opens with this group's id and this
                                // screen finishes; a failed commit restores the info view with a
                                // toast.
                                rc.commit().addOnSuccessListener(aVoid -> {

                                    Intent finishThis = new Intent(SocialSearchGroupInfoActivity.this, SocialChatActivity.class);
                                    finishThis.putExtra(StringDecoder.decode(-346549575560782L), id);
                                    startActivity(finishThis);
                                    finish();

                                }).addOnFailureListener(e -> {
                                    showJoinFailed();
                                });


                            } else {
                                showJoinFailed();
                            }

                        } else {
                            showJoinFailed();
                        }
                    });

        } else {
            allDataScroll.setVisibility(View.VISIBLE);
            joiningGroupLayout.setVisibility(View.GONE);

            Toast.makeText(SocialSearchGroupInfoActivity.this, getString(R.string.still_no_profile), Toast.LENGTH_LONG).show();
        }
    }

    // A join that could not be done: the group's info is shown again with a message.
    private void showJoinFailed() {
        allDataScroll.setVisibility(View.VISIBLE);
        joiningGroupLayout.setVisibility(View.GONE);
        Toast.makeText(SocialSearchGroupInfoActivity.this, getString(R.string.fail_join_group), Toast.LENGTH_LONG).show();
    }

    /**
     * Prompts the user to create a profile; accepting finishes this screen and opens
     * CreateProfileActivity. The join handlers in GroupLoadListener call this whenever
     * autoStartEnabled is false.
     */
    void requestCreateProfile() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.create_profile)))
                .setIcon(R.drawable.ic_person_blue_64dp)
                .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.need_profile_groups)))
                .setCancelable(true)
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.cancel_float)),
                        (dialog, id) -> dialog.dismiss())
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Create_Profile)),
                        (dialog, id) -> {
                            dialog.dismiss();

                            Intent openProfile = new Intent(SocialSearchGroupInfoActivity.this, CreateProfileActivity.class);
                            finish();
                            startActivity(openProfile);
                    });

        AlertDialog alert11 = builder.create();

        // The dialog is shown only while the activity is not finishing, since showing a dialog on
        // a finishing activity's window can fail.
        if (!isFinishing()) {
            alert11.show();
        }
    }

    /**
     * A back press closes an open link panel first, then an open message panel, and only otherwise
     * leaves the screen; the close animations match those in GroupLoadListener but skip the
     * profile check.
     */
    @Override
    public void onBackPressed() {

        if (showingLinkPanel) {
            showingLinkPanel = false;

            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(StringDecoder.decode(-1106041527414350L));
            // getSystemService can return null, so the keyboard is hidden only when a manager was
            // obtained.
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                        linkInput.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN
                );
            }

            // Views are set GONE only in end actions so the 250 ms fade and 150 ms shrink stay
            // visible.
            joinWithLinkLayout.animate().withLayer().alpha(0).setStartDelay(0).setDuration(250).withEndAction(() -> joinWithLinkLayout.setVisibility(View.GONE)).start();
            joinWithLinkCard.animate().withLayer().scaleX(0).scaleY(0).setStartDelay(0).setInterpolator(new AnticipateInterpolator()).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    joinWithLinkCard.setVisibility(View.GONE);
                }
            }).start();

        } else if (showingMsgPanel) {
            showingMsgPanel = false;

            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(StringDecoder.decode(-1106097361989198L));
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(
                        msgInput.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN
                );
            }

            joinWithMsgLayout.animate().withLayer().alpha(0).setStartDelay(0).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    joinWithMsgLayout.setVisibility(View.GONE);
                }
            }).start();
            joinWithMsgCard.animate().withLayer().scaleX(0).scaleY(0).setStartDelay(0).setInterpolator(new AnticipateInterpolator()).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    joinWithMsgCard.setVisibility(View.GONE);
                }
            }).start();

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_search_group_info);

        // If getInstance throws, minAccuracy falls back to 80 and remoteMan stays null.
        try {
            if (remoteMan == null) {
                remoteMan = FirebaseRemoteConfig.getInstance();
            }
        } catch (Exception e) {
            MasterApplication.minAccuracy = 80;
            e.printStackTrace();
        }

        // The remote long becomes minAccuracy, the member limit read by every join check on this
        // screen and its listeners.
        try {
            if (remoteMan != null) {
                MasterApplication.minAccuracy = remoteMan.getLong(StringDecoder.decode(-1105663570292302L));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingBar = findViewById(R.id.pbLoading);
        allDataScroll = findViewById(R.id.svAllData);
        nameView = findViewById(R.id.tvName);
        membersCountView = findViewById(R.id.tvMembersCount);
        foundationView = findViewById(R.id.tvFoundation);
        groupPicView = findViewById(R.id.ivGroupPic);
        requestJoinButton = findViewById(R.id.btnRequestJoin);
        justJoinButton = findViewById(R.id.btnJustJoin);

        adminQuantView = findViewById(R.id.tvAdminQuant);
        picLoadingBar = findViewById(R.id.pbLoadingPic);
        back = findViewById(R.id.btnBackToSocial);
        back.setOnClickListener(v -> {
            finish();
        });
        isInGroupView = findViewById(R.id.tvIsInGroup);
        joinWithLinkButton = findViewById(R.id.btnJoinWithLink);

        joiningGroupLayout = findViewById(R.id.flJoiningGroup);

        //joinNow, declare
        joinWithLinkLayout = findViewById(R.id.flJoinWithLink);
        joinWithLinkCard = findViewById(R.id.cvJoin);
        linkInput = findViewById(R.id.etLink);
        joinNow = findViewById(R.id.btJoinNow);

        //join with msg
        msgFromAdminView = findViewById(R.id.tvMsgFromAdmin);
        joinWithMsgLayout = findViewById(R.id.flJoinWithMsg);
        joinWithMsgCard = findViewById(R.id.cvJoinWithMsg);
        msgInput = findViewById(R.id.etMsg);
        sendJoinRequest = findViewById(R.id.btJoinRequest);


        admins = findViewById(R.id.rvAdmins);
        // The admins list is laid out vertically and filled by GroupLoadListener once the group
        // loads.
        admins.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new MemberAdapter(this);
        admins.setAdapter(adapter);

        Intent ex = getIntent();
        // getStringExtra returns null when the extra is missing, so groupId relies on the caller
        // always supplying it.
        groupId = ex.getStringExtra(StringDecoder.decode(-1105775239441998L));
        directJoin = ex.getBooleanExtra(StringDecoder.decode(-1105809599180366L), false);

        AppHelper appHelper = AppHelper.getInstance();

        // Firestore is created here unless a handler already did, and shared with
        // GroupLoadListener through the field.
        if (firestore == null) {
            firestore = appHelper.initFirestore(getApplicationContext());
        }

        appHelper.restoreSessionState(getApplicationContext());

        DocumentReference ref = firestore.collection(StringDecoder.decode(-1105861138787918L)).document(groupId);

        DebugLog.log(StringDecoder.decode(-1105942743166542L), StringDecoder.decode(-1105994282774094L));
        // A failed fetch is only logged, leaving the loading bar showing; on success
        // GroupLoadListener fills the views and attaches all join handlers.
        ref.get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        DebugLog.log(StringDecoder.decode(-1101716495347278L), StringDecoder.decode(-1101768034954830L) + e.getMessage());
                    }
                })
                .addOnSuccessListener(
                    new GroupLoadListener(
                            this
                    ));
    }
}
