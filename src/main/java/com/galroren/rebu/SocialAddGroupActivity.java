/*
 * Screen for creating a chat group: the user picks a picture, types a name and taps the create
 * button. onCreate derives the group and user ids from preferences, or finishes if a flag is
 * unset. A picked picture is compressed and uploaded by GroupPicUploadTask, which writes its
 * results into this activity's string fields. A valid name starts a chain: a Firebase short
 * dynamic link is built, then saveGroupToFirestore notifies the backend through sendGroupToServer
 * and commits one Firestore batch, and onCreateGroupComplete opens the chat. The inputs are
 * disabled while creation runs and are re-enabled on each failure path.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.data.ChatMessage;
import app.data.Group2;
import app.data.UserStatus;
import app.data.GroupMember;

import app.data2.AppHelper;

import dk.nodes.filepicker.uriHelper.FilePickerUriHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import strings.StringDecoder;

import app.log.DebugLog;

public class SocialAddGroupActivity extends AppCompatActivity {

    CircularImageView groupPicView;
    EditText groupNameEdit;
    TextView remainCharsText;
    FloatingActionButton createGroupButton;
    ProgressBar progressBar;
    ImageView backButton;
    FirebaseFirestore firestore;
    /**
     * Overwritten from the edit text only after the name passes validation in
     * onCreateGroupClicked.
     */
    String groupName = StringDecoder.decode(-388288067743310L);

    /**
     * uploadedPicUrl, picUrl, picName, s3Key and fileName are written by the picture upload tasks.
     * After a successful upload, picName holds the S3 key, which goes into the group record and
     * the chat intent.
     */
    String uploadedPicUrl = StringDecoder.decode(-388313837547086L);
    String defaultPicName = StringDecoder.decode(-388318132514382L);
    String joinLink = StringDecoder.decode(-388292362710606L);
    String picUrl = StringDecoder.decode(-388296657677902L);
    String picName = StringDecoder.decode(-388300952645198L);
    String s3Key = StringDecoder.decode(-388309542579790L);
    String fileName = StringDecoder.decode(-388305247612494L);
    /**
     * groupId, userId, creatorName and userPicName are replaced in onCreate only when the
     * preference flag is set.
     */
    String groupId = StringDecoder.decode(-387922995523150L);
    String userId = StringDecoder.decode(-387927290490446L);
    String creatorName = StringDecoder.decode(-387931585457742L);
    String userPicName = StringDecoder.decode(-387935880425038L);
    /**
     * Request codes for requestPermissions and startActivityForResult; onActivityResult acts only
     * on pickPhotoRequestCode.
     */
    final int permissionRequestCode = 15407;
    final int pickPhotoRequestCode = 51547;
/**
 * Completion of the Firestore batch commit. On success it opens SocialChatActivity with the group
 * id, picture name, title and join link, then closes this screen. On failure it logs the exception
 * and unlocks the form so the user can retry.
 */
private void onCreateGroupComplete(Task task) {
        if (task.isSuccessful()) {
            progressBar.setVisibility(View.GONE);
            Intent intent;
            intent = new Intent(SocialAddGroupActivity.this, SocialChatActivity.class);
            intent.putExtra(StringDecoder.decode(-390886522957390L), groupId);
            intent.putExtra(StringDecoder.decode(-390950947466830L), picName);
            String groupTitleKey = StringDecoder.decode(-391019666943566L);
            String groupTitle = groupName;
            if (groupTitle == null) {
                groupTitle = SocialAddGroupActivity.this.getString(R.string.group_message_msg);
            }
            intent.putExtra(groupTitleKey, groupTitle);
            intent.putExtra(StringDecoder.decode(-391092681387598L), joinLink);
            startActivity(intent);
            DebugLog.log(StringDecoder.decode(-391182875700814L), StringDecoder.decode(-391230120341070L) + intent.toString());
            // Finishing after starting the chat keeps this creation form out of the back stack.
            finish();
            return;
        }
        DebugLog.log(StringDecoder.decode(-391290249883214L), StringDecoder.decode(-391350379425358L) + task.getException().toString());
        task.getException().printStackTrace();
        groupPicView.setEnabled(true);
        groupPicView.setClickable(true);
        groupNameEdit.setEnabled(true);
        groupNameEdit.setFocusable(true);
        groupNameEdit.setClickable(true);
        createGroupButton.setEnabled(true);
        createGroupButton.setClickable(true);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, SocialAddGroupActivity.this.getString(R.string.failed_gr_try_again), Toast.LENGTH_LONG).show();
    }

    /**
     * Completion of the dynamic-link request. On success the short link becomes joinLink, the
     * Group2 record gets the creator as both admin and member, and the backend is notified. The
     * group document, an optional first message and the creator's status are then queued in one
     * WriteBatch so they are stored together. On failure the form is unlocked.
     */
    private void saveGroupToFirestore(GroupMember groupMember, Task task) {
        if (task.isSuccessful()) {
            Uri mDownloadUrl = ((ShortDynamicLink) task.getResult()).getShortLink();
            Uri mThumbUrl = ((ShortDynamicLink) task.getResult()).getPreviewLink();
            // joinLink must be set before the Group2 record and sendGroupToServer read it.
            joinLink = mDownloadUrl.toString();
            DebugLog.log(StringDecoder.decode(-390285227535950L), StringDecoder.decode(-390328177208910L) + mDownloadUrl.toString());
            DebugLog.log(StringDecoder.decode(-390375421849166L), StringDecoder.decode(-390418371522126L) + mThumbUrl.toString());
            Group2 group1 = new Group2();
            group1.setName(groupName);
            group1.setJoin_link(joinLink);
            group1.setPic_name(picName);
            group1.setGroup_id(groupId);
            group1.setLink_subid(groupId);
            group1.setCreator(creatorName);
            group1.setLast_message(SocialAddGroupActivity.this.getString(R.string.group_created));
            group1.getAdmins().put(userId, groupMember);
            group1.getMembers().put(userId, groupMember);
            group1.setPending_approvals(null);
            // The creation coordinates are MasterApplication.maxSpeed and totalDistance, the same
            // values sendGroupToServer puts in its request.
            group1.setLat_creation(MasterApplication.maxSpeed);
            group1.setLng_creation(MasterApplication.totalDistance);

            // Returns at once after starting its own AsyncTask; nothing here waits for or reads
            // the backend reply, so the batch proceeds whatever the server answers.
            sendGroupToServer(MasterApplication.maxSpeed, MasterApplication.totalDistance, groupName, groupId, joinLink, picName);

            ChatMessage chatMessage1 = new ChatMessage();
            String randomChatId = AppHelper.getInstance().randomHex(16);
            chatMessage1.setId(randomChatId);
            chatMessage1.setCurrentUserLat(MasterApplication.maxSpeed);
            chatMessage1.setCurrentUserLon(MasterApplication.totalDistance);
            chatMessage1.setType(0);
            chatMessage1.setFromUserName(MasterApplication.encryptedUserSecret);
            chatMessage1.setmGroupName(groupName);
            chatMessage1.setFromUserId(userId);
            chatMessage1.setmGroupId(groupId);
            AppHelper appHelper = AppHelper.getInstance();
            // firestore is not assigned in onCreate, so it is created lazily on the first save.
            if (firestore == null) {
                firestore = appHelper.initFirestore(getApplicationContext());
            }
            appHelper.restoreSessionState(getApplicationContext());
            DocumentReference groupDocument = firestore.collection(StringDecoder.decode(-390482796031566L)).document(groupId);
            WriteBatch batch = firestore.batch();
            // The message document sits in a subcollection of the group document, under an id from
            // randomHex(8).
            DocumentReference gMDocument = groupDocument.collection(StringDecoder.decode(-390577285312078L)).document(appHelper.randomHex(8));
            // The first chat message is queued only while MasterApplication.isReady is false;
            // otherwise the batch holds just the group and status writes.
            if (!MasterApplication.isReady) {
                batch.set(gMDocument, chatMessage1);
            }
            batch.set(firestore.collection(StringDecoder.decode(-390598760148558L)).document(groupId), group1);
            UserStatus gStatus1 = new UserStatus();
            gStatus1.setId(groupId);
            gStatus1.setDeactivated(false);
            gStatus1.setSilenced(false);
            gStatus1.setLast_seen(1L);
            // Per-user status entry stored under the user's document and keyed by groupId, so the
            // group can be found from the creator's side.
            batch.set(firestore.collection(StringDecoder.decode(-390680364527182L)).document(userId).collection(StringDecoder.decode(-390727609167438L)).document(groupId), gStatus1);
            DebugLog.log(StringDecoder.decode(-390757673938510L), StringDecoder.decode(-390809213546062L));
            final SocialAddGroupActivity activity = this;
            // The commit is asynchronous and a Firestore batch applies all of its writes or none;
            // the outcome reaches onCreateGroupComplete.
            batch.commit().addOnCompleteListener(task2 -> activity.onCreateGroupComplete(task2));
        } else {
            groupPicView.setEnabled(true);
            groupPicView.setClickable(true);
            groupNameEdit.setEnabled(true);
            groupNameEdit.setFocusable(true);
            groupNameEdit.setClickable(true);
            createGroupButton.setEnabled(true);
            createGroupButton.setClickable(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_to_create_link), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Failure listener for the dynamic-link request. It runs in addition to the completion
     * listener, which also sees the failed task, and unlocks the form.
     */
    private void onCreateGroupFailed(Exception ex) {
        Toast.makeText(this, getString(R.string.failed_to_create_link), Toast.LENGTH_LONG).show();
        groupPicView.setEnabled(true);
        groupPicView.setClickable(true);
        groupNameEdit.setEnabled(true);
        groupNameEdit.setFocusable(true);
        groupNameEdit.setClickable(true);
        createGroupButton.setEnabled(true);
        createGroupButton.setClickable(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks the typed name in order: forbidden substrings and exact values first, then emptiness,
     * then length. The first failing check shows its toast and stops. For example, "abc" (length
     * 3) is rejected as too short, while "abcd" proceeds to group creation.
     */
    private void onCreateGroupClicked(View view) {
        if (SocialAddGroupActivity.this.groupNameEdit.getText().toString().contains(StringDecoder.decode(-389799896231502L)) || ((SocialAddGroupActivity.this.groupNameEdit.getText().toString().equals(StringDecoder.decode(-389812781133390L)) || SocialAddGroupActivity.this.groupNameEdit.getText().toString().equals(StringDecoder.decode(-389821371067982L))))) {
            Toast.makeText(SocialAddGroupActivity.this, getString(R.string.insert_valid_name_group), Toast.LENGTH_SHORT).show();
        } else if (SocialAddGroupActivity.this.groupNameEdit.getText().toString().contains(StringDecoder.decode(-389834255969870L))) {
            Toast.makeText(SocialAddGroupActivity.this, getString(R.string.do_not_use_gr_name), Toast.LENGTH_LONG).show();
        } else if (SocialAddGroupActivity.this.groupNameEdit.getText().toString().contains(StringDecoder.decode(-389842845904462L))) {
            Toast.makeText(SocialAddGroupActivity.this, getString(R.string.dot_not_use_2), Toast.LENGTH_LONG).show();
        } else if (SocialAddGroupActivity.this.groupNameEdit.getText().toString().length() == 0) {
            Toast.makeText(SocialAddGroupActivity.this, getString(R.string.insert_group_name), Toast.LENGTH_LONG).show();
        } else if (SocialAddGroupActivity.this.groupNameEdit.getText().toString().length() <= 3) {
            Toast.makeText(SocialAddGroupActivity.this, getString(R.string.insert_bigger_name), Toast.LENGTH_LONG).show();
        } else {
            // From here the form stays locked until a success finishes the activity or a failure
            // path re-enables it.
            groupName = groupNameEdit.getText().toString();
            groupPicView.setEnabled(false);
            groupPicView.setClickable(false);
            groupNameEdit.setEnabled(false);
            groupNameEdit.setFocusable(false);
            groupNameEdit.setClickable(false);
            createGroupButton.setEnabled(false);
            createGroupButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);
            final GroupMember groupMember1 = new GroupMember();
            groupMember1.setName(creatorName);
            groupMember1.setUserID(userId);
            groupMember1.setPic_name(userPicName);
            groupMember1.setLast_read(0L);
            // nextInt(20) yields 0 to 19, so the name colour is a value from 1 to 20.
            groupMember1.setName_color(new Random().nextInt(20) + 1);

            // The link preview image is built from the group-pictures base path and a fixed
            // string, independent of any picture uploaded on this screen.
            Uri uri = Uri.parse(new String(Base64.decode(MainActivity.sS3GroupsPicturesPath(), Base64.URL_SAFE)) + StringDecoder.decode(-389851435839054L));

            // The deep link embeds groupId twice, forces redirect and requires minimum Android
            // version 214. The completion listener is bound to this activity and is removed when
            // the activity stops. Completion goes to saveGroupToFirestore, and a failure also
            // reaches onCreateGroupFailed.
            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink().setLink(Uri.parse(StringDecoder.decode(-389920155315790L) + groupId + StringDecoder.decode(-390057594269262L) + groupId)).setNavigationInfoParameters(new DynamicLink.NavigationInfoParameters.Builder().setForcedRedirectEnabled(true).build()).setDomainUriPrefix(StringDecoder.decode(-390066184203854L)).setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(groupName).setImageUrl(uri).setDescription(getString(R.string.group_rebu_app)).build()).setAndroidParameters(new DynamicLink.AndroidParameters.Builder(StringDecoder.decode(-390190738255438L)).setMinimumVersion(214).build()).buildShortDynamicLink()
                    .addOnCompleteListener(SocialAddGroupActivity.this, task -> saveGroupToFirestore(groupMember1, task))
                    .addOnFailureListener(exception -> onCreateGroupFailed(exception));
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    // Registers the new group with the backend; the lat/lon arguments are not used, the current location is sent
    public void sendGroupToServer(final double lat, final double lon, final String groupNo, final String groupIdS, final String groupImgUrl, final String groupImgPic) {

        // Sends the POST off the main thread. The reply is kept only in serverRes, and
        // onPostExecute does nothing with it.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            String serverRes = StringDecoder.decode(-1149893143506510L);

            @Override
            protected Void doInBackground(Void... params) {
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse(StringDecoder.decode(-1149897438473806L));

                JSONObject postdataParams = new JSONObject();
                try {

                    // Both coordinates are turned into text with String.valueOf and passed through
                    // a fixed string replacement before they go into the JSON.
                    String LatTemp1 = String.valueOf(MasterApplication.maxSpeed).replace(StringDecoder.decode(-1150043467361870L), StringDecoder.decode(-1150052057296462L));
                    String LngTemp1 = String.valueOf(MasterApplication.totalDistance).replace(StringDecoder.decode(-1150060647231054L), StringDecoder.decode(-1150069237165646L));
                    postdataParams.put(StringDecoder.decode(-1150077827100238L), LngTemp1);
                    postdataParams.put(StringDecoder.decode(-1150095006969422L), LatTemp1);
                    postdataParams.put(StringDecoder.decode(-1150112186838606L), groupNo);
                    postdataParams.put(StringDecoder.decode(-1150133661675086L), groupIdS);
                    postdataParams.put(StringDecoder.decode(-1150146546576974L), groupImgUrl);
                    postdataParams.put(StringDecoder.decode(-1150168021413454L), groupImgPic);

                    // The whole JSON payload is encrypted by AppHelper and sent after a fixed
                    // prefix, using the media type parsed above.
                    String encData = AppHelper.getInstance().encryptPayload(postdataParams.toString());

                    RequestBody body = RequestBody.create(mediaType, StringDecoder.decode(-1150185201282638L) + encData);
                    // Headers carry the app version code, a fixed value, a value built from
                    // MainActivity.sLavaRapido() and a token from AppHelper. The URL is the
                    // URL-safe Base64-decoded endpoint.
                    Request request = new Request.Builder()
                            .addHeader(StringDecoder.decode(-1150210971086414L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .url(new String(Base64.decode(MainActivity.sAddSocialGroup(), Base64.URL_SAFE), StandardCharsets.UTF_8))
                            .method(StringDecoder.decode(-1150262510693966L), body)
                            .addHeader(StringDecoder.decode(-1150283985530446L), StringDecoder.decode(-1150339820105294L))
                            .addHeader(StringDecoder.decode(-1150485848993358L), StringDecoder.decode(-1150545978535502L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-1150576043306574L), AppHelper.getInstance().buildEncryptedToken(SocialAddGroupActivity.this.getApplicationContext()))
                            .build();
                    try {
                        Response response = client.newCall(request).execute();
                        serverRes = response.body().string();

                        // The reply is decrypted unless it equals one fixed string. An IOException
                        // leaves serverRes at its initial value.
                        if (!serverRes.equals(StringDecoder.decode(-1150593223175758L))) {
                            serverRes = AppHelper.getInstance().decryptString(serverRes);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    // A JSONException skips the request entirely, because the request is only
                    // built after all the puts succeed.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // execute() uses AsyncTask's serial executor, so this request waits behind other
        // AsyncTasks started the same way, such as the picture upload tasks.
        asyncTask.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(StringDecoder.decode(-389705406950990L), StringDecoder.decode(-389739766689358L) + requestCode);
        if (requestCode == pickPhotoRequestCode && resultCode == RESULT_OK) {
            if (data == null) return;
            Uri uri = Uri.fromFile(FilePickerUriHelper.getFile(this, data));
            if (uri == null) return;
            // Each pick starts a new upload. A later upload overwrites s3Key, picName and picUrl
            // when it finishes.
            GroupPicUploadTask groupPicUploadTask = new GroupPicUploadTask(SocialAddGroupActivity.this, uri);
            groupPicUploadTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_add_group);
        this.groupPicView = findViewById(R.id.ivGroupPic);
        this.createGroupButton = findViewById(R.id.fabCreateGroup);
        this.groupNameEdit = findViewById(R.id.etGroupName);
        this.remainCharsText = findViewById(R.id.tvNameRemainChars);
        this.progressBar = findViewById(R.id.pbCreating);
        this.backButton = findViewById(R.id.btnBackToSocial);
        // When the flag is false, finish() is called, but the rest of onCreate still runs and the
        // listeners are still wired.
        if (MasterApplication.prefs.getBoolean(StringDecoder.decode(-388322427481678L), false)) {
            // A fresh group id is made for each screen before any upload, so the picture's S3 key
            // can include it.
            this.groupId = AppHelper.getInstance().randomHex(8);
            // userId is the Base64 of the stored int (default -1) joined with a stored string,
            // with characters removed by stripUnsafeChars. For example, an int of 7 and the string
            // "ab" give the Base64 of the bytes of "7ab".
            this.userId = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((String.valueOf(MasterApplication.prefs.getInt(StringDecoder.decode(-388489931206222L), -1)) + MasterApplication.prefs.getString(StringDecoder.decode(-388623075192398L), StringDecoder.decode(-388790578916942L))).getBytes(), Base64.DEFAULT));
            this.creatorName = MasterApplication.prefs.getString(StringDecoder.decode(-388850708459086L), StringDecoder.decode(-389013917216334L));
            this.userPicName = MasterApplication.prefs.getString(StringDecoder.decode(-389018212183630L), StringDecoder.decode(-389168536038990L));
            DebugLog.log(StringDecoder.decode(-389520723357262L), StringDecoder.decode(-389555083095630L) + this.groupId);
            DebugLog.log(StringDecoder.decode(-389632392506958L), StringDecoder.decode(-389666752245326L) + this.userId);
        } else {
            SocialAddGroupActivity.this.finish();
        }
        final SocialAddGroupActivity activity = this;
        // Lambdas route the clicks to private methods; activity is the same object as this.
        this.createGroupButton.setOnClickListener(view -> activity.onCreateGroupClicked(view));
        this.groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                // The counter counts down from 25. For example, 20 typed characters show 5, and at
                // 25 or more characters the counter is hidden.
                int charLimit = 25 - s.length();
                if (charLimit > 0) {
                    SocialAddGroupActivity.this.remainCharsText.setVisibility(View.VISIBLE);
                    SocialAddGroupActivity.this.remainCharsText.setText(String.valueOf(charLimit));
                    return;
                }
                SocialAddGroupActivity.this.remainCharsText.setVisibility(View.GONE);
            }
            @Override
            // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.groupPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 30 three permissions are needed; from API 30 the list is replaced by a
                // single permission.
                String[] perms = {StringDecoder.decode(-921997883813454L), StringDecoder.decode(-922173977472590L), StringDecoder.decode(-922354366099022L)};


                if (Build.VERSION.SDK_INT >= 30) {
                    perms = new String[]{StringDecoder.decode(-922466035248718L)};
                }
                // With every permission granted the file picker opens for a result. Otherwise the
                // permissions are requested and this click does not open the picker.
                if (AppHelper.getInstance().hasPermissions(SocialAddGroupActivity.this, perms)) {

                    Intent intent = new Intent(SocialAddGroupActivity.this, FilePickerActivity.class);
                    intent.putExtra(StringDecoder.decode(-922577704398414L), SocialAddGroupActivity.this.getString(R.string.Select_photo));
                    intent.putExtra(StringDecoder.decode(-922633538973262L), true);
                    startActivityForResult(intent, pickPhotoRequestCode);
                } else {
                    ActivityCompat.requestPermissions(SocialAddGroupActivity.this, perms, permissionRequestCode);
                }
            }
        });
        this.backButton.setOnClickListener(view -> activity.onBackClicked(view));
    }
}
