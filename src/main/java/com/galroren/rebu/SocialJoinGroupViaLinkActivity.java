/*
 * Lets a user join a group from an invite: onCreate takes the group id either straight from an
 * intent extra or from a link that Firebase Dynamic Links resolves, and processLink splits that
 * link's path into a group id and a sub-id. When a stored profile flag is set, the user's key,
 * secret and picture name are loaded from shared preferences into MasterApplication statics before
 * joinGroup fetches the group document. onGroupLoaded then picks one of two paths: groups listed
 * in a remote config array are joined at once, while others go through onMembersLoaded, which
 * applies member limits first. Each path commits one Firestore batch and then opens
 * SocialChatActivity with the groupId field, which must be set before joinGroup runs because every
 * later step reads it.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.data.ChatMessage;
import app.data.Group2;
import app.data.UserStatus;
import app.data.GroupMember;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import strings.StringDecoder;

import static app.log.DebugLog.log;

public class SocialJoinGroupViaLinkActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * Target group's document id. It starts as a fixed string and is replaced either by the intent
     * extra or by the first path token of a resolved link. joinGroup, the batch writes and both
     * navigate methods all read it.
     */
    String groupId = StringDecoder.decode(-1159647014235726L);
    FirebaseFirestore firestore;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Set true only after processLink accepts a group id of at least 15 characters; the shown code
     * only logs it.
     */
    boolean isLinkValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_join_group_via_link);

        progressBar = findViewById(R.id.pbJoiningGroup);
        // Opens shared preferences when the application has not set MasterApplication.prefs yet,
        // so the put below and the later reads never dereference null.
        if(MasterApplication.prefs==null){
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1159651309203022L), Context.MODE_PRIVATE);
        }
        // Written true on every launch before any branching; apply() saves it asynchronously.
        MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-1159745798483534L), true).apply();

        log(StringDecoder.decode(-1159926187109966L), StringDecoder.decode(-1159969136782926L)
        );

        // There are three entry routes: an explicit group id extra, a boolean extra carrying a
        // deep link string, or the launch intent itself handed to Dynamic Links.
        final Intent intent = getIntent();
        if (intent != null) {
            log(StringDecoder.decode(-1160007791488590L), StringDecoder.decode(-1160050741161550L));

            if (intent.getStringExtra(StringDecoder.decode(-1160119460638286L))!=null) {
                groupId = intent.getStringExtra(StringDecoder.decode(-1160149525409358L));

                log(StringDecoder.decode(-1160179590180430L), StringDecoder.decode(-1160222539853390L) + isLinkValid);

                if(MasterApplication.prefs==null){
                    MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1160299849264718L), Context.MODE_PRIVATE);
                }

                // The profile flag gates joining. Without it the user gets a toast and is sent to
                // CreateProfileActivity.
                if(MasterApplication.prefs.getBoolean(StringDecoder.decode(-1160394338545230L), false)) {
                    progressBar.setVisibility(View.VISIBLE);

                    final UserStatus userStatus = new UserStatus();
                    userStatus.setId(groupId);
                    userStatus.setDeactivated(false);
                    userStatus.setSilenced(false);
                    userStatus.setLast_seen(1L);

                    log(StringDecoder.decode(-1160561842269774L), StringDecoder.decode(-1160634856713806L) + groupId);

                    // The user key is built from the stored int (default -1) concatenated with a
                    // stored string, Base64-encoded and then passed through stripUnsafeChars. For
                    // example, 42 and "ab" give "42ab", which Base64.DEFAULT turns into "NDJhYg=="
                    // plus a trailing newline before stripping.
                    int encryptedUserIdInt = MasterApplication.prefs.getInt(StringDecoder.decode(-1160707871157838L), -1);
                    String encryptedUserIdIntStr = String.valueOf(encryptedUserIdInt);

                    String encryptedAmid = MasterApplication.prefs.getString(StringDecoder.decode(-1160841015144014L), StringDecoder.decode(-1161008518868558L));
                    MasterApplication.encryptedUserKey = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((encryptedUserIdIntStr+encryptedAmid).getBytes(), Base64.DEFAULT));
                    MasterApplication.encryptedUserSecret = MasterApplication.prefs.getString(StringDecoder.decode(-1161068648410702L), StringDecoder.decode(-1161231857167950L));
                    String picName = MasterApplication.prefs.getString(StringDecoder.decode(-1161266216906318L), StringDecoder.decode(-1161416540761678L));
                    // storedName takes the stored picture name only when it contains a given
                    // substring; otherwise it takes a fixed fallback.
                    if(picName.contains(StringDecoder.decode(-1161768728079950L))){
                        MasterApplication.storedName = picName;
                    }else{
                        MasterApplication.storedName = StringDecoder.decode(-1161846037491278L);
                    }

                    log(StringDecoder.decode(-1162198224809550L),StringDecoder.decode(-1162245469449806L) + MasterApplication.storedName);

                    // When lastTripId is 0 and a stored long is also 0, syncServerTime is started
                    // and joining waits 3 seconds. In every other case joinGroup runs immediately
                    // with a fixed sub-id rather than one taken from a link.
                    if (MasterApplication.lastTripId == 0) {
                        if (MasterApplication.prefs.getLong(StringDecoder.decode(-1162288419122766L), 0)== 0) {
                            AppHelper.getInstance().syncServerTime(getApplicationContext());
                            // new Handler() binds to the current thread's looper, here the main
                            // thread, so joinAfterDelay runs on the UI thread after 3000 ms.
                            new Handler().postDelayed(() -> joinAfterDelay(), 3000);
                        } else {
                            joinGroup(StringDecoder.decode(-1162464512781902L));
                        }
                    }else {
                        joinGroup(StringDecoder.decode(-1162494577552974L));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.create_prof_join), Toast.LENGTH_LONG).show();
                    // finish() only schedules this activity's teardown, so the startActivity call
                    // below still launches the profile screen from this context.
                    finish();
                    Intent createProfileIntent = new Intent(this, CreateProfileActivity.class);
                    startActivity(createProfileIntent);
                }
            } else if(intent.getBooleanExtra(StringDecoder.decode(-1162524642324046L), false)) {
                String deepLink = intent.getStringExtra(StringDecoder.decode(-1162554707095118L));
                Uri deepLinkUri = Uri.parse(deepLink);
                log(StringDecoder.decode(-1162576181931598L), StringDecoder.decode(-1162627721539150L) +deepLinkUri);

                // Listeners registered with this activity are removed when it stops, so a result
                // that arrives after onStop is dropped.
                FirebaseDynamicLinks.getInstance().getDynamicLink(deepLinkUri).addOnSuccessListener(this, this::handleDynamicLink)
                        .addOnFailureListener(this, this::handleDynamicLinkFailure);
            } else{
                // Resolves a link carried by the launch intent. With no link the result can be
                // null, which processLink handles by finishing.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnSuccessListener(this, this::handleIntentLink)
                        .addOnFailureListener(this, this::handleIntentLinkFailure);


            }

        }
    }

    /**
     * Target of the delayed post in onCreate; it joins with a fixed sub-id once the server time
     * sync has had 3 seconds to run.
     */
    private void joinAfterDelay() {

        joinGroup(StringDecoder.decode(-1168176819285582L));
    }




    private void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {

        log(StringDecoder.decode(-1168013610528334L), StringDecoder.decode(-1168065150135886L) + pendingDynamicLinkData);
        processLink(pendingDynamicLinkData);
    }

    /**
     * The toast adds a fixed suffix to the resource text, then the activity closes.
     */
    private void handleDynamicLinkFailure(Exception e) {

        Toast.makeText(this, getString(R.string.failed_recover_id_gr) + StringDecoder.decode(-1167992135691854L), Toast.LENGTH_LONG).show();

        finish();
    }

    private void handleIntentLink(PendingDynamicLinkData dynamicLinkData) {

        log(StringDecoder.decode(-1167828926934606L), StringDecoder.decode(-1167880466542158L) + dynamicLinkData);
        processLink(dynamicLinkData);
    }

    /**
     * Same outcome as handleDynamicLinkFailure, for links read from the launch intent.
     */
    private void handleIntentLinkFailure(Exception e) {

        Toast.makeText(this, getString(R.string.failed_recover_id_gr) + StringDecoder.decode(-1167807452098126L), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Turns a resolved link into groupId and a sub-id, then repeats the profile checks and join
     * scheduling from onCreate using the link's own sub-id.
     */
    private void processLink(PendingDynamicLinkData deepLink) {

        // Extract invite
        if (deepLink != null) {

            Uri deepLinkUri = deepLink.getLink();
            log(StringDecoder.decode(-1163070103170638L), StringDecoder.decode(-1163121642778190L) + deepLinkUri.toString());
            // A path of 2 characters or fewer shows a toast and finishes.
            if(deepLinkUri.getPath() != null && deepLinkUri.getPath().length() > 2) {

                String replaceable = StringDecoder.decode(-1163168887418446L);
                String replacement = StringDecoder.decode(-1163177477353038L);
                // One substring of the path is replaced, then the result is split. String.split
                // treats the delimiter as a regular expression. For a path that splits into [G,
                // S], G becomes the group id and S the sub-id; a path that yields a single token
                // fails at tokens[1].
                String shortPath = deepLinkUri.getPath().replace(replaceable, replacement);
                String delims = StringDecoder.decode(-1163181772320334L);
                String[] tokens = shortPath.split(delims);

                String actualGroupIdCandidate;
                try {
                    actualGroupIdCandidate = tokens[1];
                }catch (ArrayIndexOutOfBoundsException e){

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(StringDecoder.decode(-1163190362254926L), StringDecoder.decode(-1163250491797070L) + deepLinkUri.getPath().toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    AppHelper.getInstance().sendDeviceInfo(jsonObject, SocialJoinGroupViaLinkActivity.this);
                    Toast.makeText(this, getString(R.string.failed_to_join), Toast.LENGTH_LONG).show();
                    finish();
                }
                String longGroupId = tokens[0];

                try {
                    actualGroupIdCandidate = tokens[1];
                }catch (ArrayIndexOutOfBoundsException e){

                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.invalid_link), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                String subid = actualGroupIdCandidate;

                // Replaces one fixed substring inside the group id before it is checked or used.
                if(longGroupId.contains(StringDecoder.decode(-1163310621339214L))){
                    longGroupId = longGroupId.replace(StringDecoder.decode(-1163340686110286L), StringDecoder.decode(-1163370750881358L));
                }

                log(StringDecoder.decode(-1163375045848654L), StringDecoder.decode(-1163426585456206L) + longGroupId);


                // Ids shorter than 15 characters fall through every branch here, with no toast and
                // no finish.
                if(longGroupId.length() >= 15){

                    log(StringDecoder.decode(-1163460945194574L), StringDecoder.decode(-1163503894867534L) + longGroupId);
                    log(StringDecoder.decode(-1163533959638606L), StringDecoder.decode(-1163576909311566L) + subid);

                    // group full id
                    isLinkValid = true;
                    groupId = longGroupId;

                    log(StringDecoder.decode(-1163606974082638L), StringDecoder.decode(-1163649923755598L) + isLinkValid);

                    if(MasterApplication.prefs==null){
                        MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1163727233166926L), Context.MODE_PRIVATE);
                    }
                    if(MasterApplication.prefs.getBoolean(StringDecoder.decode(-1163821722447438L), false)) {
                        progressBar.setVisibility(View.VISIBLE);

                        final UserStatus userStatus = new UserStatus();
                        userStatus.setId(groupId);
                        userStatus.setDeactivated(false);
                        userStatus.setSilenced(false);
                        userStatus.setLast_seen(1L);

                        log(StringDecoder.decode(-1163989226171982L), StringDecoder.decode(-1164062240616014L) + groupId);

                        // Rebuilds the user key and the other profile statics the same way as
                        // onCreate, since this path can run without onCreate's branch having done
                        // it.
                        int encryptedUserIdInt = MasterApplication.prefs.getInt(StringDecoder.decode(-1164135255060046L), -1);
                        String encryptedUserIdIntStr = String.valueOf(encryptedUserIdInt);

                        String encryptedAmid = MasterApplication.prefs.getString(StringDecoder.decode(-1164268399046222L), StringDecoder.decode(-1164435902770766L));
                        MasterApplication.encryptedUserKey = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((encryptedUserIdIntStr+encryptedAmid).getBytes(), Base64.DEFAULT));
                        MasterApplication.encryptedUserSecret = MasterApplication.prefs.getString(StringDecoder.decode(-1164496032312910L), StringDecoder.decode(-1164659241070158L));
                        String picName = MasterApplication.prefs.getString(StringDecoder.decode(-1164693600808526L), StringDecoder.decode(-1164843924663886L));
                        if(picName.contains(StringDecoder.decode(-1165196111982158L))){

                            MasterApplication.storedName = picName;
                        }else{
                            MasterApplication.storedName = StringDecoder.decode(-1165273421393486L);

                        }

                        log(StringDecoder.decode(-1165625608711758L),StringDecoder.decode(-1165672853352014L) + MasterApplication.storedName);

                        // Both conditions must hold to wait for the time sync; otherwise joinGroup
                        // runs at once with the link's sub-id.
                        if (MasterApplication.lastTripId == 0 && MasterApplication.prefs.getLong(StringDecoder.decode(-1165715803024974L), 0) == 0) {
                            AppHelper.getInstance().syncServerTime(getApplicationContext());
                            // subid is effectively final, so the lambda can capture it for the
                            // delayed call.
                            new Handler().postDelayed(() -> retryJoinGroup(subid), 3000);
                        } else {
                            joinGroup(subid);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.create_prof_join), Toast.LENGTH_LONG).show();
                        finish();
                        Intent createProfileIntent = new Intent(this, CreateProfileActivity.class);
                        startActivity(createProfileIntent);
                    }
                }
            }else{

                Toast.makeText(this, getString(R.string.failed_recover_id_gr) + StringDecoder.decode(-1165891896684110L), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // No link.
            log(StringDecoder.decode(-1162967023955534L), StringDecoder.decode(-1163018563563086L));
            Toast.makeText(this, getString(R.string.failed_check_link), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Creates the Firestore instance lazily and restores session state, then reads the group
     * document named by groupId. On failure the error is only logged, so the progress bar stays
     * visible; on success the sub-id and helper are passed on to onGroupLoaded.
     */
    private void joinGroup(String subid) {

        AppHelper appHelper = AppHelper.getInstance();
        if (firestore == null) {
            firestore = appHelper.initFirestore(getApplicationContext());
        }

        appHelper.restoreSessionState(getApplicationContext());

        log(StringDecoder.decode(-1162662081277518L), StringDecoder.decode(-1162709325917774L) + groupId);
        DocumentReference groupRef = firestore.collection(StringDecoder.decode(-1162786635329102L)).document(groupId);

        log(StringDecoder.decode(-1162868239707726L), StringDecoder.decode(-1162919779315278L));
        groupRef.get()
                .addOnFailureListener(SocialJoinGroupViaLinkActivity::logError)
                .addOnSuccessListener(documentSnapshot -> onGroupLoaded(subid, appHelper, documentSnapshot));

    }

    private void retryJoinGroup(String subid) {
        joinGroup(subid);
    }

    /**
     * Shows a toast without finishing, which leaves the user on this screen after a failed commit.
     */
    private void showJoinError(Exception e) {

        Toast.makeText(this, getString(R.string.failed_join_try) + StringDecoder.decode(-1166768070012494L), Toast.LENGTH_LONG).show();

    }

    /**
     * Uses the loaded group to choose between joining directly and checking member limits first.
     */
    private void onGroupLoaded(String subid, AppHelper appHelper, DocumentSnapshot documentSnapshot) {

        // toObject returns null for a document that does not exist, and in that case nothing
        // further happens.
        final Group2 found = documentSnapshot.toObject(Group2.class);

        if (found != null) {

            final String linkedGroupId = found.getGroup_id();

            log(StringDecoder.decode(-1165913371520590L), StringDecoder.decode(-1165960616160846L) + linkedGroupId);

            boolean isSocial = false;
            try {
                if (remoteConfig == null) {
                    remoteConfig = FirebaseRemoteConfig.getInstance();
                }
                // Parses a remote config string as a JSON array. An entry matches when it contains
                // linkedGroupId, which includes exact equality. Malformed JSON is caught and
                // leaves isSocial false, which sends the flow through the member-limit path.
                JSONArray jArray = new JSONArray(remoteConfig.getString(StringDecoder.decode(-1166029335637582L)));

                for (int i = 0; i < jArray.length(); i++) {

                    if (jArray.getString(i).contains(linkedGroupId) || jArray.getString(i).equals(linkedGroupId)) {

                        isSocial = true;
                        log(StringDecoder.decode(-1166110940016206L), StringDecoder.decode(-1166162479623758L) + linkedGroupId);

                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            SocialChatActivity.ensureUserIdentity(SocialJoinGroupViaLinkActivity.this);
            if (!isSocial) {

                SocialChatActivity.ensureUserIdentity(SocialJoinGroupViaLinkActivity.this);
                // Reads a collection under the user's key from the server only, bypassing the
                // local cache. onMembersLoaded compares its size against the member limits. No
                // failure listener is attached.
                firestore.collection(StringDecoder.decode(-1166222609165902L)).document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-1166269853806158L)).get(Source.SERVER)
                        .addOnSuccessListener(result -> onMembersLoaded(found, subid, appHelper, result));
            } else {

                String linkSubid = found.getLink_subid();

                // && binds tighter than ||, so this accepts either a non-null link_subid that
                // contains subid, or a subid equal to a fixed value.
                if(linkSubid != null && linkSubid.contains(subid) || subid.equals(StringDecoder.decode(-1166299918577230L))) {

                    final WriteBatch writeBatch = firestore.batch();
                    final GroupMember groupMember = new GroupMember();
                    groupMember.setName(MasterApplication.encryptedUserSecret);
                    groupMember.setUserID(MasterApplication.encryptedUserKey);
                    groupMember.setPic_name(MasterApplication.storedName);
                    groupMember.setLast_read(0L);
                    Random rand = new Random();
                    // nextInt(20) gives 0 to 19, so name colours range from 1 to 20.
                    int name_color = rand.nextInt(20) + 1;
                    groupMember.setName_color(name_color);

                    final Map<String, Object> members = new HashMap<>();
                    // The map key is a fixed prefix followed by the user key. update() sets only
                    // the fields named by its keys and leaves the rest of the group document
                    // alone.
                    members.put(StringDecoder.decode(-1166329983348302L) + groupMember.getUserID(), groupMember);

                    DocumentReference doc = firestore.collection(StringDecoder.decode(-1166368638053966L)).document(groupId);
                    // The group update and the first message are added only while
                    // MasterApplication.isReady is false. The user status write below is always
                    // added, so the batch is never empty.
                    if(!MasterApplication.isReady) {

                        writeBatch.update(doc, members);
                    }

                    // The value from randomHex(8) names the message document; this is separate
                    // from the message's own id, which comes from randomHex(16).
                    final String ts = appHelper.randomHex(8);
                    final ChatMessage firstMessage = new ChatMessage();
                    firstMessage.setId(appHelper.randomHex(16));
                    firstMessage.setFromUserId(MasterApplication.encryptedUserKey);
                    firstMessage.setFromUserName(MasterApplication.encryptedUserSecret);
                    firstMessage.setReadByAnyone(false);
                    firstMessage.setType(1);
                    firstMessage.setmGroupName(found.getName());
                    firstMessage.setCurrentUserLat(MasterApplication.maxSpeed);
                    firstMessage.setCurrentUserLon(MasterApplication.totalDistance);
                    firstMessage.setmGroupId(groupId);
                    DocumentReference firstMessageRef = firestore.collection(StringDecoder.decode(-1166450242432590L))
                            .document(groupId)
                            .collection(StringDecoder.decode(-1166544731713102L)).document(ts);
                    if(!MasterApplication.isReady) {

                        writeBatch.set(firstMessageRef, firstMessage);
                    }

                    // Records the group under the user's key with last_seen 1, not active, not
                    // silenced.
                    final UserStatus userStatus = new UserStatus();
                    userStatus.setId(groupId);
                    userStatus.setDeactivated(false);
                    userStatus.setSilenced(false);
                    userStatus.setLast_seen(1L);

                    DocumentReference ref = firestore.collection(StringDecoder.decode(-1166566206549582L))
                            .document(MasterApplication.encryptedUserKey)
                            .collection(StringDecoder.decode(-1166613451189838L))
                            .document(groupId);
                    writeBatch.set(ref, userStatus);

                    log(StringDecoder.decode(-1166643515960910L), StringDecoder.decode(-1166695055568462L));
                    // A batch commit applies all of its writes or none of them. Success opens the
                    // chat with the joined flag; failure only shows a toast.
                    writeBatch.commit()
                            .addOnSuccessListener(SocialJoinGroupViaLinkActivity.this::navigateToChatAsJoined)
                            .addOnFailureListener(this::showJoinError);
                }
                else {

                    // The sub-id does not match the group's link_subid, so the join is refused.
                    Toast.makeText(SocialJoinGroupViaLinkActivity.this, getString(R.string.link_modified), Toast.LENGTH_LONG).show();

                    finish();
                }
            }
        }
    }

    /**
     * Shows a toast without finishing, for commits that fail on the limit-checked path.
     */
    private void showJoinFailure(Exception e) {

        Toast.makeText(SocialJoinGroupViaLinkActivity.this, getString(R.string.failed_join_try) + StringDecoder.decode(-1167648538308174L), Toast.LENGTH_LONG).show();
    }

    /**
     * result.size() is stored as pendingCount. The limit comes from remote config, cast to int,
     * and rises to 40 for premium, premium plus or either paid flag. For example, with a limit of
     * 5, a free user at 5 sees showLimitDialog, while a paid user at 40 sees showMaxLimitDialog.
     */
    private void onMembersLoaded(Group2 found, String subid, AppHelper appHelper, QuerySnapshot result) {

        if (result != null) {

            MasterApplication.pendingCount = result.size();
            int concurrent = MasterApplication.maxRetries;
            if(remoteConfig==null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
            }
            int maxGroupMembers = (int) remoteConfig.getLong(StringDecoder.decode(-1166896919031374L));

            boolean hasD1F1Paid = false;
            if(!MasterApplication.hasPremium && !MasterApplication.hasPremiumPlus ) {
                if(MasterApplication.prefs==null){
                    MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-1166944163671630L), Context.MODE_PRIVATE);
                }
                // The paid flags are read only when neither premium status is set; in that case
                // premium already lifts the limit.
                hasD1F1Paid = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false) || MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
            }
            if (MasterApplication.hasPremium || MasterApplication.hasPremiumPlus || hasD1F1Paid) {

                maxGroupMembers = 40;
            }
            if (MasterApplication.pendingCount >= maxGroupMembers) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (MasterApplication.pendingCount >= 40) {
                    MainActivity.showMaxLimitDialog(SocialJoinGroupViaLinkActivity.this, this);
                } else {
                    MainActivity.showLimitDialog(SocialJoinGroupViaLinkActivity.this, this, true);
                }
            } else {
                String linkSubid = found.getLink_subid();

                if(linkSubid != null && linkSubid.contains(subid) || subid.equals(StringDecoder.decode(-1167038652952142L))) {

                    if(remoteConfig==null) {
                        remoteConfig = FirebaseRemoteConfig.getInstance();
                    }
                    MasterApplication.minAccuracy = remoteConfig.getLong(StringDecoder.decode(-1167068717723214L));

                    // A group counts as full when its members map is larger than the remote value
                    // stored in minAccuracy, the sub-id is not the fixed value, and the user has
                    // no paid status. For example, with a value of 10, an 11-member group rejects
                    // a free user.
                    if (found.getMembers().size() > MasterApplication.minAccuracy && !subid.equals(StringDecoder.decode(-1167180386872910L)) && !MasterApplication.hasPremium && !MasterApplication.hasPremiumPlus && !hasD1F1Paid) {

                        Toast.makeText(SocialJoinGroupViaLinkActivity.this, getString(R.string.group_full), Toast.LENGTH_LONG).show();

                        finish();
                    } else {

                        final WriteBatch writeBatch = firestore.batch();
                        final GroupMember groupMember = new GroupMember();
                        groupMember.setName(MasterApplication.encryptedUserSecret);
                        groupMember.setUserID(MasterApplication.encryptedUserKey);
                        groupMember.setPic_name(MasterApplication.storedName);
                        groupMember.setLast_read(0L);
                        Random rand = new Random();
                        int name_color = rand.nextInt(20) + 1;
                        groupMember.setName_color(name_color);

                        final Map<String, Object> members = new HashMap<>();
                        members.put(StringDecoder.decode(-1167210451643982L) + groupMember.getUserID(), groupMember);
                        // Apart from its success handler, this batch is built the same way as the
                        // one in onGroupLoaded, including the isReady guards.
                        DocumentReference groupRef = firestore.collection(StringDecoder.decode(-1167249106349646L)).document(groupId);

                        if(!MasterApplication.isReady) {
                            writeBatch.update(groupRef, members);
                        }

                        final String ts = appHelper.randomHex(8);
                        final ChatMessage firstMessage = new ChatMessage();
                        firstMessage.setId(appHelper.randomHex(16));
                        firstMessage.setFromUserId(MasterApplication.encryptedUserKey);
                        firstMessage.setFromUserName(MasterApplication.encryptedUserSecret);
                        firstMessage.setReadByAnyone(false);
                        firstMessage.setType(1);
                        firstMessage.setmGroupName(found.getName());
                        firstMessage.setCurrentUserLat(MasterApplication.maxSpeed);
                        firstMessage.setCurrentUserLon(MasterApplication.totalDistance);
                        firstMessage.setmGroupId(groupId);

                        DocumentReference firstMessageRef = firestore.collection(StringDecoder.decode(-1167330710728270L))
                                .document(groupId)
                                .collection(StringDecoder.decode(-1167425200008782L)).document(ts);

                        if(!MasterApplication.isReady) {
                            writeBatch.set(firstMessageRef, firstMessage);
                        }

                        final UserStatus userStatus = new UserStatus();
                        userStatus.setId(groupId);
                        userStatus.setDeactivated(false);
                        userStatus.setSilenced(false);
                        userStatus.setLast_seen(1L);

                        DocumentReference ref = firestore.collection(StringDecoder.decode(-1167446674845262L))
                                .document(MasterApplication.encryptedUserKey)
                                .collection(StringDecoder.decode(-1167493919485518L))
                                .document(groupId);
                        writeBatch.set(ref, userStatus);

                        log(StringDecoder.decode(-1167523984256590L), StringDecoder.decode(-1167575523864142L));
                        writeBatch.commit()
                                .addOnSuccessListener(SocialJoinGroupViaLinkActivity.this::navigateToChat)
                                .addOnFailureListener(SocialJoinGroupViaLinkActivity.this::showJoinFailure);

                    }
                }
                else {

                    Toast.makeText(SocialJoinGroupViaLinkActivity.this, getString(R.string.link_modified), Toast.LENGTH_LONG).show();

                    finish();
                }
            }
        }
    }

    /**
     * Opens the chat for groupId and closes this screen. A notice is shown first when
     * MasterService is running and MasterApplication.isDisabled is set.
     */
    private void navigateToChat(Void aVoid) {

        final Intent intent = new Intent(SocialJoinGroupViaLinkActivity.this, SocialChatActivity.class);
        intent.putExtra(StringDecoder.decode(-1167670013144654L), groupId);

        AppHelper appHelper = AppHelper.getInstance();
        if (appHelper.isServiceRunning(MasterService.class, getApplicationContext()) && MasterApplication.isDisabled) {

            Toast.makeText(getApplicationContext(), getString(R.string.go_off_online), Toast.LENGTH_LONG).show();
        }
        startActivity(intent);
        SocialJoinGroupViaLinkActivity.this.finish();
    }

    /**
     * Same as navigateToChat, but adds a true boolean extra. It is reached only from the
     * remote-config group path in onGroupLoaded.
     */
    private void navigateToChatAsJoined(Void aVoid) {

        final Intent intent = new Intent(SocialJoinGroupViaLinkActivity.this, SocialChatActivity.class);
        intent.putExtra(StringDecoder.decode(-1166789544848974L), groupId);
        intent.putExtra(StringDecoder.decode(-1166853969358414L), true);

        AppHelper appHelper = AppHelper.getInstance();
        if (appHelper.isServiceRunning(MasterService.class, getApplicationContext()) && MasterApplication.isDisabled) {

            Toast.makeText(getApplicationContext(), getString(R.string.go_off_online), Toast.LENGTH_LONG).show();
        }
        startActivity(intent);
        SocialJoinGroupViaLinkActivity.this.finish();
    }

    /**
     * Static, so it can serve as a method reference for the group read's failure listener; it only
     * logs the message.
     */
    private static void logError(Exception err) {
        log(StringDecoder.decode(-1167734437654094L), StringDecoder.decode(-1167785977261646L) + err.getMessage());
    }
}
