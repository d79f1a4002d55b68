/*
 * Shows a group's share link and lets the user copy it, share it through a chooser or through the
 * WhatsApp option, or replace it with a new link. onCreate reads the link URL, id and title from
 * intent extras into fields that the share actions use. Replacing the link is a chain: a confirm
 * dialog calls generateNewLink, which requests a Firebase short dynamic link. onNewLinkGenerated
 * then commits a Firestore batch of two updates keyed by linkId, and applyNewLink shows the new
 * URL. Leaving by the back button or onBackPressed returns the current linkUrl as the result.
 */
package com.galroren.rebu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.Map;

import app.data2.AppHelper;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import strings.StringDecoder;

import app.log.DebugLog;

public class SocialShareLinkActivity extends AppCompatActivity {

    /**
     * Starting values only; onCreate overwrites all three with intent extras, which are null when
     * an extra is absent.
     */
    String linkUrl = StringDecoder.decode(-43393603939918L);
    String linkId = StringDecoder.decode(-43397898907214L);
    String linkTitle = StringDecoder.decode(-43402193874510L);

    /**
     * Created lazily in onNewLinkGenerated through AppHelper.initFirestore and reused after that.
     */
    FirebaseFirestore firestore;

    ImageView backButton;
    FrameLayout shareLinkLayout;
    LinearLayout whatsappShareLayout;
    LinearLayout copyLinkLayout;
    LinearLayout shareLayout;
    LinearLayout changeLinkLayout;
    TextView linkText;
    /**
     * Progress overlay shown while a new link is generated and saved; each failure handler and
     * applyNewLink hide it again.
     */
    FrameLayout changingLinkLayout;

    /**
     * Puts linkUrl on the clipboard with linkTitle as its label; if the clipboard service is null,
     * nothing is copied and no toast is shown.
     */
    private void copyLink(View view) {
        ClipboardManager clipboardManager =
                (ClipboardManager) getSystemService(StringDecoder.decode(-45588332228174L));
        ClipData clipData = ClipData.newPlainText(linkTitle, linkUrl);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs an analytics event, then joins linkTitle, the open_in_rebu string and linkUrl with
     * decoded separators and opens a chooser so the user can pick an app to send the text.
     */
    private void shareLink(View view) {

        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-45214670073422L), this);

        Intent shareIntent = new Intent(StringDecoder.decode(-45296274452046L));
        shareIntent.setType(StringDecoder.decode(-45412238569038L));
        String defaultText = linkTitle + StringDecoder.decode(-45459483209294L) + getString(R.string.open_in_rebu) + StringDecoder.decode(-45468073143886L) + linkUrl;

        shareIntent.putExtra(StringDecoder.decode(-45476663078478L), defaultText);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    }

    private void onWhatsappClick(View view) {
        shareToWhatsapp();
    }

    /**
     * Goes through onBackPressed so the current link is returned as the result.
     */
    private void closeScreen(View view) {
        onBackPressed();
    }

    private void onSwitchLinkFailure(Exception e) {
        Toast.makeText(SocialShareLinkActivity.this,
                getString(R.string.failed_switch_link) + StringDecoder.decode(-45193195236942L),
                Toast.LENGTH_SHORT).show();
        changingLinkLayout.setVisibility(View.GONE);
    }

    /**
     * imagePath is the random name from generateNewLink, and this is called on every completion,
     * successful or not. On success, restoreSessionState runs before one batch updates two
     * collections, both using linkId as the document id: one gets the name and the other gets the
     * new short link. A Firestore batch commits atomically, so both writes succeed or neither
     * does.
     */
    private void onNewLinkGenerated(String imagePath, Task task) {
        if (task.isSuccessful()) {
            final String newLink = ((ShortDynamicLink) task.getResult()).getShortLink().toString();

            AppHelper helper = AppHelper.getInstance();

            if (firestore == null) firestore = helper.initFirestore(getApplicationContext());

            helper.restoreSessionState(getApplicationContext());

            WriteBatch batch = firestore.batch();

            Map<String, Object> updates = new HashMap<>();
            updates.put(StringDecoder.decode(-44793763278414L), imagePath);

            batch.update(firestore
                            .collection(StringDecoder.decode(-44841007918670L))
                            .document(linkId),
                    updates);

            Map<String, Object> userUpdate = new HashMap<>();
            userUpdate.put(StringDecoder.decode(-44922612297294L), newLink);

            batch.update(firestore
                            .collection(StringDecoder.decode(-44965561970254L))
                            .document(linkId),
                    userUpdate);

            DebugLog.log(StringDecoder.decode(-45047166348878L), StringDecoder.decode(-45098705956430L));

            // Success passes the new link to applyNewLink; on failure onSwitchLinkFailure hides
            // the overlay and linkUrl keeps its old value.
            batch.commit()
                    .addOnSuccessListener(v -> applyNewLink(newLink, v))
                    .addOnFailureListener(e -> onSwitchLinkFailure(e));

        } else {
            Toast.makeText(SocialShareLinkActivity.this,
                    getString(R.string.failed_switch_link) + StringDecoder.decode(-45171720400462L),
                    Toast.LENGTH_SHORT).show();
            changingLinkLayout.setVisibility(View.GONE);
        }
    }

    private void onGenerateFailure(Exception e) {
        Toast.makeText(SocialShareLinkActivity.this,
                getString(R.string.failed_switch_link) + StringDecoder.decode(-44772288441934L),
                Toast.LENGTH_SHORT).show();
        changingLinkLayout.setVisibility(View.GONE);
    }

    private void dismissSuccessDialog(DialogInterface dialog, int id) {
        if (!isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * linkUrl is replaced only after the batch commit succeeds, so the value onBackPressed returns
     * changes only once both writes are stored. The confirmation dialog is shown only while the
     * activity is not finishing.
     */
    private void applyNewLink(String link, Void v) {
        changingLinkLayout.setVisibility(View.GONE);
        linkUrl = link;
        linkText.setText(linkUrl);

        Dialog createDialog = new AlertDialog.Builder(this)
                .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.link_changed_done)))
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)),
                        (dialog, id) -> dismissSuccessDialog(dialog, id))
                .create();
        if (!isFinishing()) {
            createDialog.show();
        }
    }

    private void cancelLinkChange(DialogInterface dialog, int id) {
        if (!isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only the dismiss is guarded by isFinishing; generateNewLink runs either way.
     */
    private void confirmLinkChange(DialogInterface dialog, int id) {

        if (!isFinishing()) {
            dialog.dismiss();
        }

        generateNewLink();
    }

    /**
     * Asks for confirmation first, with linkTitle formatted into the warning; only the positive
     * button leads to generateNewLink.
     */
    private void onChangeLinkClick(View v) {
        Dialog warnDialog = new AlertDialog.Builder(this)
                .setMessage(MainActivity.styleText(MainActivity.textStyle, String.format(getString(R.string.link_change_warn), linkTitle)))
                .setCancelable(true)
                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.CANCEL)),
                        (dialog, id) -> cancelLinkChange(dialog, id))
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, StringDecoder.decode(-45631281901134L)),
                        (dialog, id) -> confirmLinkChange(dialog, id))
                .create();
        if (!isFinishing()) {
            warnDialog.show();
        }

    }

    /**
     * A click on the link area runs the share button's click listener, so both act the same.
     */
    private void triggerShare(View v){
        shareLayout.callOnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social_share_link);

        backButton = findViewById(R.id.btnBack);
        shareLinkLayout = findViewById(R.id.flShareLink);
        whatsappShareLayout = findViewById(R.id.llShareOnWhatsapp);
        copyLinkLayout = findViewById(R.id.llCopyLink);
        shareLayout = findViewById(R.id.llShare);
        changeLinkLayout = findViewById(R.id.llChangeLink);
        linkText = findViewById(R.id.tvLink);
        changingLinkLayout = findViewById(R.id.flChangingLink);

        // The WhatsApp option is hidden when MasterApplication.whatsappAvailable is false.
        if (!MasterApplication.whatsappAvailable) {
            whatsappShareLayout.setVisibility(View.GONE);
        }

        changeLinkLayout.setOnClickListener(v -> onChangeLinkClick(v));
        shareLinkLayout.setOnClickListener(v -> triggerShare(v));
        copyLinkLayout.setOnClickListener(v -> copyLink(v));
        shareLayout.setOnClickListener(v -> shareLink(v));
        whatsappShareLayout.setOnClickListener(v -> onWhatsappClick(v));
        backButton.setOnClickListener(v -> closeScreen(v));

        Intent intent = getIntent();

        linkUrl = intent.getStringExtra(StringDecoder.decode(-43406488841806L));
        linkId = intent.getStringExtra(StringDecoder.decode(-43449438514766L));
        linkTitle = intent.getStringExtra(StringDecoder.decode(-43483798253134L));

        linkText.setText(linkUrl);

        DebugLog.log(StringDecoder.decode(-43526747926094L),StringDecoder.decode(-43573992566350L) + linkUrl);
    }

    /**
     * Builds the same kind of text as shareLink and sends it to one fixed package. If no activity
     * handles that intent, it falls back to viewing linkUrl with a decoded action; if that also
     * throws, a toast with the nedd_wp_inst string is shown.
     */
    public void shareToWhatsapp() {
        String defaultText;
        Intent sendIntent = new Intent(StringDecoder.decode(-44308431973966L));
        sendIntent.setType(StringDecoder.decode(-44424396090958L));
        sendIntent.setPackage(StringDecoder.decode(-44471640731214L));
        defaultText = linkTitle + StringDecoder.decode(-44527475306062L) + getString(R.string.open_in_rebu) + StringDecoder.decode(-44536065240654L) + linkUrl;
        sendIntent.putExtra(StringDecoder.decode(-44544655175246L),
                defaultText);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex1) {
            try {
                startActivity(new Intent(StringDecoder.decode(-44656324324942L), Uri
                        .parse(linkUrl)));
            } catch (Exception ex2) {
                Toast.makeText(this, getString(R.string.nedd_wp_inst),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Picks a name from randomHex(8), shows the overlay and asks Firebase Dynamic Links for a
     * short link whose target combines linkId and that name. The preview uses linkTitle and an
     * image URL made from the Base64-decoded MainActivity.sS3GroupsPicturesPath() plus a decoded
     * suffix. The Android parameters set minimum version 214. The result arrives later in
     * onNewLinkGenerated with the same name.
     */
    public void generateNewLink() {

        String newName = AppHelper.getInstance().randomHex(8);

        changingLinkLayout.setVisibility(View.VISIBLE);

        String uriPath = new String(Base64.decode(MainActivity.sS3GroupsPicturesPath(), Base64.URL_SAFE));
        Uri uri = Uri.parse(uriPath+StringDecoder.decode(-43767266094670L));

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(StringDecoder.decode(-43835985571406L) +
                        linkId +
                        StringDecoder.decode(-43973424524878L) +
                        newName))
                .setNavigationInfoParameters(new DynamicLink.NavigationInfoParameters.Builder()
                        .setForcedRedirectEnabled(true).build())
                .setDomainUriPrefix(StringDecoder.decode(-43982014459470L))
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(linkTitle)
                        .setImageUrl(uri)
                        .setDescription(StringDecoder.decode(-44106568511054L))
                        .build())
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(StringDecoder.decode(-44213942693454L))
                        .setMinimumVersion(214)
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> onNewLinkGenerated(newName, task))
                .addOnFailureListener(e -> onGenerateFailure(e));
    }


    /**
     * Puts linkUrl under a decoded extra key with RESULT_OK before super.onBackPressed finishes
     * the activity, so the caller receives the latest link. The result intent is tied to this
     * app's package.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra(StringDecoder.decode(-43629827141198L), linkUrl);
        DebugLog.log(StringDecoder.decode(-43672776814158L),StringDecoder.decode(-43720021454414L) + linkUrl);
        returnIntent.setPackage(this.getPackageName());
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
