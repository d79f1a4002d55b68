/*
 * Lets the user rename a group and replace its picture, then saves both to Firestore. onCreate
 * fills the form from the launching intent and shows the current picture from S3 or a default
 * drawable. Tapping the picture checks permissions and opens the file picker, whose result starts
 * a PictureUploadTask. That task and UploadAndShowTask write the uploaded key and URLs into this
 * activity's fields, which onSaveClicked reads to decide whether the picture field is written. A
 * successful commit hands off to SaveSuccessListener, and back returns RESULT_CANCELED.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import app.data2.AppHelper;
import app.log.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import dk.nodes.filepicker.uriHelper.FilePickerUriHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

public class SocialEditGroupActivity extends AppCompatActivity {

    ImageView backButton;
    ImageView groupPicView;
    EditText groupNameEdit;
    TextView remainingCharsView;
    ProgressBar progressBar;
    FloatingActionButton editFab;
    FirebaseFirestore firestore;
    /**
     * Firestore document id of the group, read from the launching intent; it also prefixes
     * uploaded object keys.
     */
    String groupId;
    /**
     * Decoded base prefix that, joined with picturePath, gives the URL of the current picture.
     */
    String s3GroupsPath;
    /**
     * Picture key passed in by the caller; SaveSuccessListener returns it when the key it receives
     * matches its decoded constant.
     */
    String picturePath;

    /**
     * Request codes that tie the picker result and the permission prompt back to this screen.
     */
    final int PICK_PHOTO_REQUEST_CODE = 11547;
    final int PERMISSION_REQUEST_CODE = 25407;

    /**
     * Upload state below starts as decoded constants and is overwritten by PictureUploadTask and
     * UploadAndShowTask.
     */
    String uploadedFileName = StringDecoder.decode(-1096055728451150L);
    String s3ObjectKey = StringDecoder.decode(-1096060023418446L);
    String picUrl = StringDecoder.decode(-1096064318385742L);
    /**
     * Changed only after a successful upload; onSaveClicked compares it with a decoded constant to
     * decide whether to write the picture key.
     */
    String remotePicUrl = StringDecoder.decode(-1096068613353038L);
    String previousPicUrl = StringDecoder.decode(-1096072908320334L);
    /**
     * The key written to Firestore and returned to the caller; set from s3ObjectKey when an upload
     * succeeds.
     */
    String pendingPicKey = StringDecoder.decode(-1096077203287630L);

    /**
     * Checks the name, locks the form and commits one Firestore batch; the form stays locked until
     * the commit fails or the activity finishes.
     */
    private void onSaveClicked(View v) {

        if (groupNameEdit.getText().toString().length() == 0) {

            Toast.makeText(this, getString(R.string.insert_group_name),Toast.LENGTH_LONG).show();
            return;
        }

        // Names of 1 to 3 characters are rejected; a 4-character name such as "Team" passes.
        if (groupNameEdit.getText().toString().length() <= 3) {

            Toast.makeText(this, getString(R.string.insert_bigger_name),Toast.LENGTH_LONG).show();
            return;
        }

        String newGroupName = groupNameEdit.getText().toString();
        // Read once, so the key put in the batch and the one passed to SaveSuccessListener are the
        // same value even if an upload finishes during the commit.
        String newPictureKey = pendingPicKey;

        // Every input is disabled so the user cannot edit, pick or save again while the commit is
        // pending.
        groupPicView.setEnabled(false);
        groupPicView.setClickable(false);
        groupNameEdit.setEnabled(false);
        groupNameEdit.setFocusable(false);
        groupNameEdit.setClickable(false);
        editFab.setEnabled(false);
        editFab.setClickable(false);

        progressBar.setVisibility(View.VISIBLE);

        AppHelper appHelper = AppHelper.getInstance();
        // Firestore is created on the first save if onCreate did not set it, while
        // restoreSessionState runs on every save before the batch is built.
        if(firestore == null) {
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());

        WriteBatch batch = firestore.batch();

        DocumentReference docRef =  firestore.collection(StringDecoder.decode(-1096979146419790L)).document(groupId);

        Map<String, Object> group = new HashMap<>();
        group.put(StringDecoder.decode(-1097060750798414L), newGroupName);

        // A Firestore update requires the document to exist; if it does not, the whole batch fails
        // and the failure listener below runs.
        batch.update(docRef, group);

        // the picture is only written when a new one was uploaded
        if(!remotePicUrl.equals(StringDecoder.decode(-1097082225634894L)))
        {
            // The picture field gets its own map and update, committed atomically with the name
            // update in the same batch.
            group = new HashMap<>();
            group.put(StringDecoder.decode(-1097086520602190L), newPictureKey);
            batch.update(docRef, group);

            DebugLog.log(StringDecoder.decode(-1097125175307854L),StringDecoder.decode(-1097176714915406L) + picUrl);
            DebugLog.log(StringDecoder.decode(-1097245434392142L),StringDecoder.decode(-1097296973999694L) + newPictureKey);
        }

        // On success the listener sets the result and finishes; on failure the inputs are unlocked
        // so the user can try again.
        batch.commit().addOnSuccessListener(new SaveSuccessListener(this,newPictureKey, newGroupName))
                .addOnFailureListener(e -> {
                    progressBar.setVisibility(View.GONE);
                    groupPicView.setEnabled(true);
                    groupPicView.setClickable(true);
                    groupNameEdit.setEnabled(true);
                    groupNameEdit.setFocusable(true);
                    // The earlier setFocusable(false) also cleared focusable-in-touch-mode, so it
                    // must be turned back on here for the field to take taps again.
                    groupNameEdit.setFocusableInTouchMode(true);
                    groupNameEdit.setClickable(true);
                    editFab.setEnabled(true);
                    editFab.setClickable(true);
                    Toast.makeText(SocialEditGroupActivity.this,
                            MainActivity.styleText(MainActivity.textStyle, getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();
                });
    }

    private void onBackClicked(View v) {

        // A cancelled result with no data tells the caller nothing changed.
        setResult(RESULT_CANCELED);

        finish();
    }

    private void onPickPhotoClicked(View v) {

        // Three decoded permission names are used on older releases, while Android 11 (R) and
        // later use a single decoded permission instead.
        String[] permissions = {StringDecoder.decode(-1096309131521614L), StringDecoder.decode(-1096485225180750L), StringDecoder.decode(-1096665613807182L)};
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            permissions = new String[]{StringDecoder.decode(-1096777282956878L)};
        }

        // The picker opens only if every listed permission is granted; otherwise the system prompt
        // is shown with PERMISSION_REQUEST_CODE and no picker starts on this tap.
        boolean hasAllRequiredPermissions = AppHelper.getInstance().hasPermissions(this, permissions);

        if (hasAllRequiredPermissions) {

            Intent intent = new Intent(this, FilePickerActivity.class);
            intent.putExtra(StringDecoder.decode(-1096888952106574L), getString(R.string.Select_photo));
            intent.putExtra(StringDecoder.decode(-1096944786681422L), true);

            startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);

        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugLog.log(StringDecoder.decode(-1096214642241102L),StringDecoder.decode(-1096249001979470L) + requestCode);

        // Only a successful pick for this screen's request code starts an upload; a cancelled pick
        // or other request is ignored.
        if (requestCode == PICK_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {

            if (data == null) {
                return;
            }
            File file = FilePickerUriHelper.getFile(this, data);
            // A file URI, which PictureUploadTask turns back into a File through getPath.
            Uri uri = Uri.fromFile(file);
            if (uri == null) {
                return;
            }
            // The upload starts right after the pick, before the user presses save.
            new PictureUploadTask(this,uri).execute();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_edit_group);

        backButton = findViewById(R.id.btnBackToSocial);
        groupPicView = findViewById(R.id.ivGroupPic);
        groupNameEdit = findViewById(R.id.etGroupName);
        remainingCharsView = findViewById(R.id.tvNameRemainChars);
        progressBar = findViewById(R.id.pbEditing);
        editFab = findViewById(R.id.fabEditGroup);

        // Decoded before the intent is read, because picUrl below is built from it.
        s3GroupsPath = new String(Base64.decode(MainActivity.sS3GroupsPath(), Base64.URL_SAFE));
        
        editFab.setOnClickListener(v -> onSaveClicked(v));

        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts against a 25-character budget: 20 typed characters show 5, and at 25 or
                // more the counter hides.
                int remainingChars = 25 - s.length();

                if(remainingChars > 0) {
                    remainingCharsView.setVisibility(View.VISIBLE);
                    remainingCharsView.setText(String.valueOf(remainingChars));
                } else {
                    remainingCharsView.setVisibility(View.GONE);
                }
            }
        });

        backButton.setOnClickListener(v -> onBackClicked(v));

        Intent intent = getIntent();
        
        // Name, group id and picture key come from extras under decoded keys; groupId later
        // addresses the Firestore document on save.
        groupNameEdit.setText(intent.getStringExtra(StringDecoder.decode(-1096081498254926L)));

        groupId = intent.getStringExtra(StringDecoder.decode(-1096124447927886L));

        picturePath = intent.getStringExtra(StringDecoder.decode(-1096158807666254L));

        groupPicView.setOnClickListener(v -> onPickPhotoClicked(v));

        // A null picture key, or one equal to a decoded constant, falls through to the default
        // drawable.
        if(picturePath != null && !picturePath.equals(StringDecoder.decode(-1096197462371918L))) {

            // picUrl holds the current picture's URL until a successful upload replaces it.
            picUrl = s3GroupsPath + picturePath;

            try {
                Glide.with(SocialEditGroupActivity.this).
                        load(picUrl).
                        listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                Toast.makeText(SocialEditGroupActivity.this,
                                        MainActivity.styleText(MainActivity.textStyle, getString(R.string.fail_sent_check_internet)), Toast.LENGTH_LONG).show();

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                DebugLog.log(StringDecoder.decode(-186063827578446L), StringDecoder.decode(-186115367185998L) + picUrl);

                                return false;
                            }

                        }).
                        into(groupPicView);
            } catch (IllegalArgumentException e) {
            }
        } else {
            // The default drawable depends on whether MasterApplication.countryCode equals a
            // decoded value.
            groupPicView.setImageDrawable(
                    getDrawable(MasterApplication.countryCode.equals(StringDecoder.decode(-1096201757339214L)) ?
                            R.drawable.ic_group_default_pic_usa :
                            R.drawable.ic_group_icon_hands_blue));
        }
    }
}
