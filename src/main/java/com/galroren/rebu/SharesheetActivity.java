/*
 * Lets the user share text received from another app into one or more of their chat groups.
 * onCreate binds the views, stores the shared text and may start a background fetch of link
 * metadata. It then calls openSocial, which rebuilds the user's identity fields from preferences
 * when needed and reads the user's groups from the Firestore cache first, falling back to the
 * server. Taps in the adapter update two selection maps that are keyed the same way and drive the
 * bottom bar. The floating button then writes one message per selected group in a single batch and
 * closes the screen once the commit succeeds. The text, title, description and thumbnail fields
 * are shared between onCreate, the background fetch tasks and sendToGroups.
 */
package com.galroren.rebu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;

import app.data.ChatMessage;
import app.data.UserStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.DebugLog;

import app.adapters.SocialGroupShareAdapter;

/**
 * The fields below are read and written on the main thread, except mainTitle, mainDescription and
 * mainThumb, which the fetch tasks also assign from a background thread.
 */
public class SharesheetActivity extends AppCompatActivity
{
    // UI REFERENCES
    RecyclerView mGroupsList;
    ImageView mBackButton;
    ProgressBar mLoadingGroups;


    //CHAT BOTTOM BAR
    FloatingActionButton shareFab;
    LinearLayout shareBottomBar;
    TextView tvGroupsNames, tvSending;
    ProgressBar pbSending;
    ImageView ivArrow;

    //Group
    SocialGroupShareAdapter mGroupAdapter;
    /**
     * Handed to the adapter when it is built in initSharesheet; this class never adds to it
     * directly and fills the list only through the adapter's addGroup.
     */
    private List<UserStatus> mGroupList = new ArrayList<>();
    /**
     * Keyed by group id; its size decides when the bottom bar animates in or out and whether a
     * button tap sends anything.
     */
    Map<String, UserStatus> selectedsGroups = new HashMap<String, UserStatus>();
    /**
     * Same keys as selectedsGroups, mapped to display names; sendToGroups and onSendSuccess
     * iterate it, so HashMap iteration order sets both the send order and the order of names in
     * the label.
     */
    Map<String, String> selectedsNames = new HashMap<String, String>();
    /**
     * Full shared text; while it is empty, sendToGroups does nothing.
     */
    String mainText = "";
    /**
     * If any of title, description or thumbnail is non-empty, sendToGroups uses message type 12
     * instead of 2.
     */
    String mainTitle = "";
    String mainDescription = "";
    String mainThumb = "";

    //FIRESTORE VAR
    FirebaseFirestore mFirestore;


    //FIRESTORE SEND
    boolean isSending = false;

    /**
     * Success listener of the batch commit in sendToGroups; it runs once for the whole batch, not
     * once per group, and then closes the screen.
     */
    private void onSendSuccess(Void aVoid) {
        // for each group selected send the message
        for(Map.Entry<String, String> entry : selectedsNames.entrySet())
        {
            String groupId = entry.getKey();
            String groupName = entry.getValue();

            // Uses the same isReady guard as the batch writes, so events are posted only when
            // those writes were actually queued.
            if(!MasterApplication.isReady) {AppHelper.getInstance().postEvent(groupId, groupName, MasterApplication.encryptedUserSecret, MasterApplication.encryptedUserKey, false, mainText, SharesheetActivity.this);}
        }

        //UNLOCK CHAT
        tvSending.setVisibility(View.GONE);
        // The arrow and group names stay hidden here, unlike in onSendFailed, because the screen
        // finishes a few lines later.
        pbSending.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        tvGroupsNames.setVisibility(View.GONE);

        //GET NORPHONE MODE AND PLAY SENT SUCESS SOUDN
        int mode = 2;
        // mode starts at 2, so if reading zen_mode throws (for example SettingNotFoundException),
        // no sound plays; only a value of 0 plays it.
        try
        {
            mode = Settings.Global.getInt(SharesheetActivity.this.getContentResolver(), "zen_mode");
        }
        catch(Exception e){}
        if(tvGroupsNames != null)
            if (mode == 0){AppHelper.getInstance().playRawAudio(SharesheetActivity.this, R.raw.send_message);}


        Toast.makeText(SharesheetActivity.this, getString(R.string.sent_success), Toast.LENGTH_SHORT).show();
        // Reset before finish so a send that reaches here never leaves the flag set.
        isSending = false;
        finish();
    }

    /**
     * Puts the bottom bar back in its pre-send state and clears isSending so a new tap on the
     * button can retry; the selection maps are kept, so the retry goes to the same groups.
     */
    private void onSendFailed(Exception e) {
        isSending = false;
        tvSending.setVisibility(View.GONE);
        pbSending.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        tvGroupsNames.setVisibility(View.VISIBLE);

        // e.g. connection failed
        Toast.makeText(SharesheetActivity.this, getString(R.string.fail_to_conect), Toast.LENGTH_SHORT).show();
    }

    /**
     * Success listener only for the server retry started from the RuntimeExecutionException catch
     * in onGroupsResult. Unlike that method, it never retries on an empty result and shows
     * fail_try_again instead of you_have_no_group.
     */
    private void onGroupsLoaded(QuerySnapshot queryDocumentSnapshots) {

        // pendingCount is set to the number of group documents, including zero, before any branch
        // is taken.
        if(queryDocumentSnapshots != null)
            MasterApplication.pendingCount = queryDocumentSnapshots.getDocuments().size();


        if(queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size()>0  ) {

            // SAVE HAS ONE GROUP STATE
            if(MasterApplication.prefs == null) {MasterApplication.prefs=SharesheetActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);}
            MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HAS_ONE_GROUP", true).apply();

            mGroupsList.setVisibility(View.VISIBLE);
            mLoadingGroups.setVisibility(View.GONE);

            // Clearing first makes a second delivery replace the list instead of appending
            // duplicates.
            mGroupAdapter.clearGroups();

            List<UserStatus> groupsList = new ArrayList<>();

            for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments())
            {
                // toObject maps each document's fields onto a UserStatus; each document becomes
                // one entry, in query order.
                UserStatus groups = document.toObject(UserStatus.class);
                groupsList.add(groups);
            }

            for (UserStatus groupItem : groupsList) {
                mGroupAdapter.addGroup(groupItem);
            }

            // One notify after every add, so the list redraws once for the whole set.
            mGroupAdapter.notifyDataSetChanged();

        }
        else
        {

            // The flag is stored as false only for a real, empty result; a null snapshot closes
            // the screen and leaves the stored flag untouched.
            if(queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size()==0  ) {
                // SAVE HAS ONE GROUP STATE
                if(MasterApplication.prefs == null) {MasterApplication.prefs=SharesheetActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);}
                MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HAS_ONE_GROUP", false).apply();
            }

            Toast.makeText(this, getString(R.string.fail_try_again), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Failure listener for both server queries (the empty-cache retry and the exception retry); it
     * always closes the screen.
     */
    private void onConnectionFailed(Exception failure) {
        // e.g. connection failed
        Toast.makeText(this, "Falha na conex\u00e3o", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * A cache read failure closes the screen at once. The server retries in onGroupsResult only
     * cover an empty cache result and a RuntimeExecutionException thrown while reading the result.
     */
    private void onGroupsCacheFailed(Exception e) {
        // error getting the groups from cache
        Toast.makeText(this, getString(R.string.fail_try_again), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Handles the cache read. Any group documents fill the list and store HAS_ONE_GROUP=true. Zero
     * cached documents are read again from the server; zero server documents store false, show
     * "no group" and close.
     */
    private void onGroupsResult(QuerySnapshot queryDocumentSnapshots) {

        // The whole handler sits inside the try so a RuntimeExecutionException thrown while
        // reading the snapshot reaches the server retry in the catch.
        try {

            if (queryDocumentSnapshots != null)
                MasterApplication.pendingCount = queryDocumentSnapshots.getDocuments().size();


            if (queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size() > 0) {

                // SAVE HAS ONE GROUP STATE
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = SharesheetActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                }
                MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HAS_ONE_GROUP", true).apply();

                mGroupsList.setVisibility(View.VISIBLE);
                mLoadingGroups.setVisibility(View.GONE);

                mGroupAdapter.clearGroups();

                List<UserStatus> groupsList = new ArrayList<>();

                for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                    UserStatus groups = document.toObject(UserStatus.class);
                    groupsList.add(groups);
                }

                for (UserStatus groupItem : groupsList) {
                    mGroupAdapter.addGroup(groupItem);
                }
                mGroupAdapter.notifyDataSetChanged();

            } else

            {
                // The isFromCache check stops a loop: this server query uses onGroupsResult again,
                // and its empty result is not from cache. It therefore falls through to the false
                // flag and the no-group toast instead of asking the server again.
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.isEmpty() && queryDocumentSnapshots.getMetadata().isFromCache()) {
                    // the cache may simply not hold the groups yet, so ask the server
                    mFirestore.collection("users_data").document( MasterApplication.encryptedUserKey).collection("groups").get(Source.SERVER).addOnFailureListener(this::onConnectionFailed).addOnSuccessListener(this::onGroupsResult);
                    // Returning here keeps the toast and finish from running while the server
                    // query is still pending.
                    return;
                }
                // Reached for an empty server result, or for a null snapshot, which only gets the
                // toast and finish below.
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size() == 0) {
                    // SAVE HAS ONE GROUP STATE
                    if (MasterApplication.prefs == null) {
                        MasterApplication.prefs = SharesheetActivity.this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                    }
                    MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HAS_ONE_GROUP", false).apply();
                }

                Toast.makeText(this, getString(R.string.you_have_no_group), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        catch(RuntimeExecutionException e)
        {
            // The retry uses onGroupsLoaded rather than this method, so a second failure ends the
            // screen instead of starting another round.
            e.printStackTrace();
            // re-try the operation against the server
            mFirestore.collection("users_data").document( MasterApplication.encryptedUserKey).collection("groups").get(Source.SERVER).addOnFailureListener(this::onConnectionFailed).addOnSuccessListener(this::onGroupsLoaded);
        }
    }

    /**
     * End action of the bottom bar slide-in, so the button pops up only after the bar is in place.
     */
    private void showFab()
    {
        // animate floating button
        shareFab.setScaleY(0);
        shareFab.setScaleX(0);
        shareFab.setVisibility(View.VISIBLE);
        shareFab.animate()
                .withLayer()
                .setDuration(150)
                .scaleY(1)
                .scaleX(1)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    /**
     * End action of the shrink animation; setting GONE only afterwards lets the shrink be seen and
     * stops the hidden button from taking taps.
     */
    private void hideFab()
    {
        shareFab.setVisibility(View.GONE);
    }

    private void hideBottomBar()
    {
        shareBottomBar.setVisibility(View.GONE);
    }

    /**
     * Closes the screen unless the UserHasProfileV2 preference is set. Otherwise it fills any
     * missing identity fields from preferences and then starts the group query, which needs
     * encryptedUserKey for its document path.
     */
    public void openSocial()
    {
        if(MasterApplication.prefs == null) {MasterApplication.prefs= getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);}
        MasterApplication.autoStartEnabled = MasterApplication.prefs.getBoolean("com.galroren.rebu.UserHasProfileV2", false);

        if(MasterApplication.autoStartEnabled) {

            DebugLog.log("FIRESTORE109", "openSocial");

            // first, create group user identity node
            if ((MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals("") || MasterApplication.storedName == null || MasterApplication.storedName.equals("") || MasterApplication.encryptedUserSecret == null || MasterApplication.encryptedUserSecret.equals(""))) {
                if (MasterApplication.prefs.getBoolean("com.galroren.rebu.UserHasProfileV2", false))
                {
                    String userType = String.valueOf(MasterApplication.prefs.getInt("com.galroren.rebu.UserType", -1));
                    String userProfileEmail = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileEmail", "default@email");

                    // The key is userType followed by the profile email, Base64-encoded and passed
                    // through stripUnsafeChars. With no stored values this gives "-1" +
                    // "default@email". The same key names the users_data document read in
                    // createGroupsListener and is written as the sender id in sendToGroups.
                    MasterApplication.encryptedUserKey = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((userType + userProfileEmail).getBytes(), Base64.DEFAULT));
                    DebugLog.log("FIRESTORE109", userType + userProfileEmail);

                    String userProfileName = MasterApplication.prefs.getString("com.galroren.rebu.UserProfileName", "default");

                    // Holds the profile name; sendToGroups writes it as the sender name and as the
                    // prefix of last_message.
                    MasterApplication.encryptedUserSecret = userProfileName;

                    String userPhotoURL = MasterApplication.prefs.getString("com.galroren.rebu.UserPhotoURL", "https://user-photos.example/default_user_pic.jpeg");
                    // Holds the photo URL; a stored value is kept only if it contains
                    // "user-photos", otherwise the default picture URL is used.
                    if (userPhotoURL.contains("user-photos")) {
                        MasterApplication.storedName = userPhotoURL;
                    } else {
                        MasterApplication.storedName = "https://user-photos.example/default_user_pic.jpeg";
                    }
                    DebugLog.log("FIRESTORE109", "userPic: " + MasterApplication.storedName);
                }
            }


            // Runs whether or not the identity was rebuilt above.
            createGroupsListener();
        }
        else
        {
            Toast.makeText(this, getString(R.string.youre_not_logged), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Keeps both selection maps in step with the adapter, animates the bottom bar on the first
     * selection and the last deselection, and rebuilds the comma-separated label of chosen names.
     */
    private void onGroupSelectionChanged(View view, UserStatus group, int groupPosition, boolean isSelected, String groupName)
    {

        DebugLog.log("FIRESTORE110", "groupID: " + group.getId() + " | pos: " + groupPosition + " | mGroupAdapter.getSelectedItemCount = " + mGroupAdapter.getSelectedCount());

        for (String key: selectedsNames.keySet())
        {
            DebugLog.log("FIRESTORE111", "keys before: " + key);
        }

        //in every case, modify the map
        String groupId = group.getId();

        // A repeated select of the same id overwrites its entry, so the map size does not change.
        if(isSelected)
        {
            DebugLog.log("FIRESTORE111", "adding: " + groupId);
            selectedsNames.put(groupId, groupName);
            selectedsGroups.put(groupId, group);
        }
        else
        {
            //remove the group
            DebugLog.log("FIRESTORE111", "removing: " + groupId);
            selectedsNames.remove(groupId);
            selectedsGroups.remove(groupId);
        }

        for (String key: selectedsNames.keySet())
        {
            DebugLog.log("FIRESTORE111", "keys after: " + key);
        }
        DebugLog.log("FIRESTORE111", "selectedsNames size after: " + selectedsNames.size());

        // Worked cases: selecting the first group gives size 1 with isSelected and slides the bar
        // in; selecting a second gives size 2 and no animation. Deselecting from 2 to 1 gives size
        // 1 but not selected, so nothing moves; deselecting the last gives size 0 and hides both.
        if(selectedsGroups.size() == 1 && isSelected)
        {
            // The bar starts 200 pixels below its resting place and slides up to 0 in 100 ms.
            shareBottomBar.setTranslationY(200);
            shareBottomBar.setVisibility(View.VISIBLE);
            shareBottomBar.animate()
                    .translationY(0)
                    .setDuration(100)
                    .withLayer()
                    .withEndAction(this::showFab)
                    .start();
        }
        else
        {
            // Button and bar animate out together over 200 ms; each end action sets its view to
            // GONE once its animation is done.
            if(selectedsGroups.size() == 0 && !isSelected) {

                // animate floating button
                shareFab.animate()
                        .setDuration(200)
                        .withLayer()
                        .scaleX(0)
                        .scaleY(0)
                        .withEndAction(this::hideFab)
                        .start();

                shareBottomBar.animate()
                        .withLayer()
                        .setDuration(200)
                        .translationY(200)
                        .withEndAction(this::hideBottomBar)
                        .start();


            }
        }

        // Builds the label by joining names with ", ", for example "A, B" for two groups; with
        // nothing selected the label becomes empty.
        StringBuilder strBuilder = new StringBuilder();
        if(selectedsNames.size() > 0)
        {
            for(Iterator<Map.Entry<String, String>> it = selectedsNames.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, String> entry = it.next();
                strBuilder.append(entry.getValue());
                // The separator is added only when another entry follows, so there is no trailing
                // comma.
                if (it.hasNext()) {
                    strBuilder.append(", ");
                }
            }
        }

        tvGroupsNames.setText(strBuilder.toString());
    }

    private void onFabClick(View v)
    {
        // A tap with an empty selection is only logged.
        if(selectedsGroups.size() > 0) {
            sendToGroups();
        }else
        {
            DebugLog.log("FIRESTORE112", "selectedss.size() == 0");
        }
    }

    private void onBackClick(View v)
    {
        finish();
    }

    /**
     * Must run before openSocial and before any selection callback, because those methods touch
     * the views bound here.
     */
    private void initSharesheet()
    {
        //bindings
        mBackButton = findViewById(R.id.btnBackSocial);
        mLoadingGroups = findViewById(R.id.pbLoadingGroups);
        shareFab = findViewById(R.id.fabShareToGroups);
        shareBottomBar = findViewById(R.id.llShareBottom);
        tvGroupsNames = findViewById(R.id.tvGroupsNames);
        tvSending = findViewById(R.id.tvSending);
        pbSending = findViewById(R.id.pbSending);
        ivArrow = findViewById(R.id.ivArrow);

        mGroupsList = findViewById(R.id.rvGroups);
        // The layout manager is set before the adapter so the list can lay out its first rows.
        mGroupsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // group list
        mGroupAdapter = new SocialGroupShareAdapter(SharesheetActivity.this, mGroupList);
        mGroupsList.setAdapter(mGroupAdapter);
        // The adapter's selection callback is forwarded with all five arguments unchanged.
        mGroupAdapter.setSelectionListener(((view, group, position, isSelected, groupName) -> onGroupSelectionChanged(view, group, position, isSelected, groupName)));

        shareFab.setOnClickListener(v -> onFabClick(v));
        mBackButton.setOnClickListener(v -> onBackClick(v));
    }

    /**
     * Locks the bottom bar, builds one write batch holding, for each selected group, a new chat
     * message and an update of the group's last_message, then commits it. The outcome goes to
     * onSendSuccess or onSendFailed.
     */
    public void sendToGroups()
    {
        // if text is blank or message is already being sent, ignore
        if(!mainText.equals("") && !isSending)
        {
            //LOCK CHAT
            tvSending.setVisibility(View.VISIBLE);
            pbSending.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            tvGroupsNames.setVisibility(View.GONE);

            // Set before the asynchronous commit so further taps are ignored until one of the
            // callbacks clears it.
            isSending = true;

            // initialize app helper
            AppHelper appHelperInstance = AppHelper.getInstance();
            // init firestore
            if( mFirestore == null) {
                mFirestore = appHelperInstance.initFirestore(this.getApplicationContext());
            }

            //restore session state
            appHelperInstance.restoreSessionState(this.getApplicationContext());

            // Get a new write batch
            WriteBatch batch = mFirestore.batch();

            //int messgae type
            int msgType = 2;
            // Example: a shared YouTube link already set mainThumb in onCreate, so its message is
            // type 12 even if the metadata fetch failed or has not finished yet.
            if(!mainTitle.equals("") || !mainDescription.equals("") || !mainThumb.equals("")) {
                msgType = 12;
            }

            // first, create user identity node
            SocialChatActivity.ensureUserIdentity(this.getApplicationContext());

            // create message info
            for(Map.Entry<String, String> entry : selectedsNames.entrySet())
            {
                String groupId = entry.getKey();
                // msgId names the chat document and is also stored on the message, so each group
                // gets its own new document.
                String msgId = appHelperInstance.randomHex(8);


                //CREATE NEW SOCIAL MESSAGE OBJECT
                ChatMessage socialMessage = new ChatMessage();
                // A separate random id from msgId, drawn for each group.
                socialMessage.setId(appHelperInstance.randomHex(16));
                socialMessage.setMsgId(msgId);
                socialMessage.setFromUserId(MasterApplication.encryptedUserKey);
                socialMessage.setFromUserName(MasterApplication.encryptedUserSecret);
                socialMessage.setReadByAnyone(false);
                socialMessage.setType(msgType);
                // These values are copied from MasterApplication as they are when the send
                // happens.
                socialMessage.setCurrentUserLat(MasterApplication.maxSpeed);
                socialMessage.setCurrentUserLon(MasterApplication.totalDistance);
                socialMessage.setContent1(mainText);

                // Optional parts are set only when non-empty; otherwise those fields keep whatever
                // ChatMessage holds by default.
                if(!mainDescription.equals("")){socialMessage.setContent2(mainDescription);}
                if(!mainTitle.equals("")){socialMessage.setContent3(mainTitle);}
                if(!mainThumb.equals("")){socialMessage.setmContent4(mainThumb);}

                socialMessage.setmGroupId(groupId);



                // ADD MESSAGE INFO TO SOCIAL GROUP MESSAGES
                DocumentReference messageRef = mFirestore.collection("social_groups_content").document(groupId).collection("chat").document(msgId);
                if(!MasterApplication.isReady) {batch.set(messageRef, socialMessage);}



                // acess the `social_groups_info` node data
                DocumentReference groupRef = mFirestore.collection("social_groups_info").document(groupId);

                //CREATE UPDATE HASHMAP
                Map<String, Object> updates = new HashMap<>();
                // Formatted as sender name, colon, text; for example secret "X" and text "hi" give
                // "X: hi".
                updates.put("last_message", MasterApplication.encryptedUserSecret +": " + mainText);

                // ADD LAST MESSAGE TO SOCIAL GROUP INFO
                if(!MasterApplication.isReady) {batch.update(groupRef, updates);}
            }


            // Commit applies all queued writes or none; with isReady set nothing is queued, and
            // the empty commit still reaches onSendSuccess.
            batch.commit().addOnFailureListener(this::onSendFailed).addOnSuccessListener(this::onSendSuccess);
        }
        else
        {
            DebugLog.log("FIRESTORE112", "mainText.equals()");
        }
    }



    /**
     * Asks the urlmeta service about a generic link on a background thread and, when it reports
     * status OK, fills description, title and thumbnail. It runs alongside the group loading, so a
     * send before it finishes uses whatever values are present at that moment.
     */
    public void fetchUrlMeta(String url)
    {
        DebugLog.log("FIRESTORE113", "tryGetMetaData: " + url);

        // Make the request for info
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> getMetaTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params)
            {
                // Connects within 15 seconds, reads within 12, and does not retry a failed
                // connection, so a slow service gives up rather than hold the task.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
                String apiKey = MainActivity.MetaTagAPIkey();
                Request request = new Request.Builder()
                        .url("https://api.urlmeta.org/?url="+url)
                        .addHeader("Authorization", "Basic "+ apiKey)
                        .build();


                String resp;
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    resp = response.body().string();

                    // decryptString is applied only to a non-empty body; the next check also
                    // covers a null result from it.
                    if(!resp.equals("")) {resp = AppHelper.getInstance().decryptString(resp);}
                    DebugLog.log("FIRESTORE113", "resp: " + resp);

                    if(resp!=null && !resp.equals("")) {
                        JSONObject jsonObject = new JSONObject(resp);// parse the response

                        JSONObject result = jsonObject.getJSONObject("result");
                        DebugLog.log("FIRESTORE113", "result: " + result.get("status").toString());
                        // Only status "OK" changes the fields. Any exception, such as a network
                        // error or a missing key, is logged and leaves all three as they were.
                        if (result.get("status").toString().equals("OK")) {
                            JSONObject metaObject = jsonObject.getJSONObject("meta");
                            mainDescription = metaObject.getString("description");
                            mainTitle = metaObject.getString("title");
                            mainThumb = metaObject.getString("image");
                            DebugLog.log("FIRESTORE113", "metaDescr: " + mainDescription);
                            DebugLog.log("FIRESTORE113", "metaTitle: " + mainTitle);
                            DebugLog.log("FIRESTORE113", "metaThumb: " + mainThumb);
                        }
                    }


                } catch (Exception e) {
                    DebugLog.log("FIRESTORE113", "e :" + e.getMessage());
                    e.printStackTrace();
                }
                // There is no onPostExecute, so the task never touches the views; its only effect
                // is on the three fields.
                return null;
            }

        };

        getMetaTask.execute();
    }

    /**
     * Same pattern as fetchUrlMeta for YouTube. It queries the videos endpoint by id and copies
     * items[0].snippet title and description; the thumbnail is already set in onCreate and is not
     * changed here.
     */
    public void fetchYoutubeMeta(String videoID) {

        DebugLog.log("FIRESTORE115", "tryGetMetaData: " + videoID);

        // Make the request for info
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> getMetaTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(12, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
                // The decoded value is appended straight after the video id, with no separator
                // added here.
                String apiKey = new String(Base64.decode(MainActivity.YoutubeMetaTagAPIkey(), Base64.URL_SAFE));
                Request request = new Request.Builder()
                        .url("https://www.googleapis.com/youtube/v3/videos?part=snippet&id="+ videoID + apiKey)
                        .build();


                String resp;
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    resp = response.body().string();

                    if (!resp.equals("")) {
                        resp = AppHelper.getInstance().decryptString(resp);
                    }
                    DebugLog.log("FIRESTORE115", "resp: " + resp);

                    if (resp != null && !resp.equals("")) {

                        try {
                            JSONObject jsonObject = new JSONObject(resp);// parse the response

                            JSONArray itemsObject = jsonObject.getJSONArray("items");
                            // An empty items array, as for an unknown id, makes this throw; the
                            // inner catch then leaves title and description unchanged.
                            JSONObject item0Objct = itemsObject.getJSONObject(0);
                            JSONObject snippetObject = item0Objct.getJSONObject("snippet");

                            mainTitle = snippetObject.getString("title");
                            mainDescription = snippetObject.getString("description");

                            DebugLog.log("FIRESTORE115", "metaTitle: " + mainTitle+" | metaDescr: " + mainDescription);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log("FIRESTORE113", "e :" + e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }
        };

            getMetaTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only ACTION_SEND with a text type loads groups. A missing action or a non-text type
        // closes the screen, and ACTION_MAIN stays open without calling openSocial, so no groups
        // are loaded.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sharesheet);
        initSharesheet();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (action != null)
        {
            if (action.equals(Intent.ACTION_SEND))
            {
                DebugLog.log("FIRESTORE109", "content is being shared: " + type);

                // type contains "text" for values such as "text/plain"; images and other types end
                // the activity.
                if (type != null && type.contains("text"))
                {
                    String receivedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (receivedText != null)
                    {
                        mainText = receivedText;

                        // An empty result is taken to mean the text holds no link, and then no
                        // metadata is fetched.
                        String getURLregex = AppHelper.getInstance().extractMatch(mainText);

                        //if contains http://
                        if(!getURLregex.equals(""))
                        {
                            //FETCH META TAGS

                            if(getURLregex.contains("youtube.com") || getURLregex.contains("youtu.be"))
                            {
                                // YOUTUBE META
                                String YTurl = AppHelper.getInstance().extractGroup(getURLregex);
                                DebugLog.log("FIRESTORE115", "YTurl: " + YTurl);

                                // The thumbnail is built from the video id before the fetch
                                // starts, so it is present even if the fetch fails.
                                mainThumb = "https://img.youtube.com/vi/" + YTurl + "/mqdefault.jpg";
                                fetchYoutubeMeta(YTurl);
                            }
                            else
                            // FROM OUTSIDE
                            if(getURLregex.contains("social-share.example"))
                            {
                                // Shared links of the app's own form need no network call: the
                                // thumbnail is a fixed file under a decoded path. The title is the
                                // shared text with the link and both open-in-app suffixes removed.
                                mainThumb = new String(Base64.decode(MainActivity.sS3GroupsPicturesPath(), Base64.URL_SAFE)) + "meta_thumb.webp";
                                mainDescription = getString(R.string.group_rebu_app);
                                mainTitle = mainText.replace(getURLregex, "");
                                mainTitle = mainTitle.replace("(abrir no aplicativo rebU)", "");
                                mainTitle = mainTitle.replace("(open in rebU App)", "");
                            }
                            else
                            //META GENERIC METADATA FROM LINK
                            {
                                // Any other link goes to the generic metadata service.
                                fetchUrlMeta(getURLregex);
                            }
                        }
                        DebugLog.log("FIRESTORE109", "receivedText: " + receivedText);
                        // Group loading starts at once; any metadata fetch started above keeps
                        // running alongside it.
                        openSocial();
                    }
                }
                else
                {
                    DebugLog.log("FIRESTORE109", "finishing becoz receivedType == null || !receivedType.contains(text)");
                    finish();
                }
            }
            else if (action.equals(Intent.ACTION_MAIN))
            {
                DebugLog.log("FIRESTORE109", "app has been launched directly, not from share list");
            }
        }
        else
        {
            DebugLog.log("FIRESTORE109", "finishing becoz receivedAction == null");
            finish();
        }
    }

    /**
     * Reads users_data/{encryptedUserKey}/groups from the offline cache first. Firestore is
     * created only if it is still null, and the session state is restored before the query.
     * Results go to onGroupsResult and failures to onGroupsCacheFailed.
     */
    public void createGroupsListener()
    {
        DebugLog.log("FIRESTORE109", "createSocialGroupsInfoListener");

        // initialize app helper
        AppHelper appHelperInstance = AppHelper.getInstance();
        // init firestore
        if( mFirestore == null) {
            mFirestore = appHelperInstance.initFirestore(this.getApplicationContext());
        }

        //restore session state
        appHelperInstance.restoreSessionState(this.getApplicationContext());

        // Source can be CACHE, SERVER, or DEFAULT.
        Source source = Source.CACHE;

        // Get the groups, forcing the SDK to use the offline cache
        mFirestore.collection("users_data").document( MasterApplication.encryptedUserKey).collection("groups").get(source).addOnFailureListener(this::onGroupsCacheFailed).addOnSuccessListener(this::onGroupsResult);
    }

}
