/*
 * Runs one group's chat screen on Firestore. onCreate binds views and listeners and resolves the
 * group, loadGroupChat shows a cached page of messages, and onMessagesQueryComplete then attaches
 * messagesListener, whose snapshots reach onMessagesLoaded to refill chatAdapter with the newest
 * messageLimit documents. The scroll listener resizes that window in steps of 50 from
 * latestSnapshot. Text, voice notes, alert cancellations and leaving are each one WriteBatch,
 * whose message write is added only while MasterApplication.isReady is false. processLink fills
 * the link preview fields that sendTextMessage reads, and onDestroy removes the listeners and
 * releases the wake lock taken in onCreate.
 */
package com.galroren.rebu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.data.CarMember;
import app.data.ChatMessage;
import app.data.Group2;
import app.data.GroupMember;
import app.data.UserStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

import app.adapters.SocialChatAdapter;

public class SocialChatActivity extends AppCompatActivity {

    /**
     * Read by the text watcher set up in onCreate, where it selects between two branches that each
     * choose the mic or send icon from the current input text.
     */
    boolean isVoiceMode = false;
    /**
     * Becomes true after a live snapshot is handled and again whenever a send commit completes;
     * sendTextMessage and sendMediaMessage set it false first. onMessagesLoaded plays the incoming
     * cue only while it is true, so the first snapshot after opening is silent unless a send has
     * already completed.
     */
    boolean isReady = false;
    /**
     * Set true at the end of every onMessagesLoaded call and cleared 800 ms later by
     * resetLoadingFlag. A snapshot that lands inside that window skips the incoming cue, so of two
     * snapshots 500 ms apart only the first can play it.
     */
    boolean isLoading = false;
    /**
     * Set by showRecordingUi while a voice note uploads and cleared by resetInputView; while it is
     * true onMicTouch returns at once, so the button can start neither a new recording nor a text
     * send.
     */
    boolean isSending = false;
    boolean needsScrollToTop = false;
    ConstraintLayout rootLayout;
    FloatingActionButton sendButton;
    public RecyclerView chatRecyclerView;
    public SocialChatAdapter chatAdapter;
    EditText messageInput;
    LinearLayoutManager layoutManager;
    FirebaseFirestore firestore;
    ProgressBar chatProgressBar;
    ProgressBar sendProgressBar;
    ProgressBar sendingTextProgressBar;
    ProgressBar cancellingAlertProgressBar;
    TextView cancelSendAudioText;
    LinearLayout backToSocialButton;
    CircularImageView groupPicView;
    LinearLayout recordingStatsLayout;
    ImageView micRecordingIcon;
    /**
     * audioFileName is eight random hex characters plus a decoded suffix, built on each
     * ACTION_DOWN; it names the storage object and becomes the media message's first content
     * field. audioFilePath is the cache file the recorder writes and stopRecordingAndUpload reads
     * back.
     */
    private String audioFileName;
    private String audioFilePath;
    /**
     * Created on ACTION_DOWN, started by startRecorder, and stopped and released in
     * stopRecordingAndUpload or in any error path, each of which sets it to null so later checks
     * skip it.
     */
    private MediaRecorder mediaRecorder;
    /**
     * isRecording marks a press in progress and is cleared on every ending action.
     * isRecordingActive is cleared at the start and end of every press; on ACTION_UP it decides
     * between stopping and uploading (true) and the error cue with the text field restored
     * (false).
     */
    boolean isRecording = false;
    boolean isRecordingActive = false;
    /**
     * Cached grant state for audio recording, set in onCreate and refreshed in
     * onRequestPermissionsResult; while it is false, onMicTouch requests the permission instead of
     * recording.
     */
    boolean hasRecordPermission = false;
    /**
     * Identity and header data of the open group. groupId keys every Firestore path used here and
     * must be set before loadGroupChat, which finishes the activity when it is null or equals a
     * decoded value. The others come from the intent, a cached group document or the info screen's
     * result.
     */
    String groupId;
    String groupName;
    String groupJoinLink;
    String groupPicName;
    TextView groupNameView;
    /**
     * The link fields start at decoded values. sendTextMessage picks type 12 as soon as any of
     * them differs from its decoded comparison value, and it resets them after sending.
     */
    String linkTitle = StringDecoder.decode(-365571985714766L);
    String linkDescription = StringDecoder.decode(-365576280682062L);
    String linkImageUrl = StringDecoder.decode(-365580575649358L);
    /**
     * Runs a BlinkTimerTask once a second while a press records. Every path that ends a press
     * cancels it and sets it to null, and ACTION_DOWN cancels any leftover one before scheduling a
     * new one.
     */
    Timer recordingTimer;
    /**
     * The most recent full message snapshot, newest first. The scroll listener rebuilds the
     * adapter from it when it grows or shrinks messageLimit, so loading older messages depends on
     * it holding more documents than are shown. onMessagesLoaded does not replace it on the branch
     * taken within 300 ms of a send.
     */
    QuerySnapshot latestSnapshot;
    FloatingActionButton scrollDownButton;
    /**
     * True selects the menus with a reactivate entry in showGroupMenu. onMemberInfoLoaded sets it
     * from the user's group record and onActivityResult takes it back from the info screen's
     * result.
     */
    boolean isAlertOn;
    FrameLayout quotedMsgContainer;
    TextView quotedUserNameText;
    TextView quotedMessageText;
    View quoteLineView;
    ImageView closeQuoteButton;
    /**
     * Filled from a swiped row in the item touch callback and reset by clearQuote and
     * sendTextMessage. sendTextMessage attaches them to the outgoing message only when none of the
     * three equals its decoded default.
     */
    String quotedUserId;
    String quotedUserName;
    String quotedContent;

    /**
     * True from the moment sendTextMessage builds its batch until 400 ms after the commit
     * completes; onMessagesLoaded plays no incoming cue while it is set, so the snapshot caused by
     * the user's own message stays silent.
     */
    boolean justSentMessage;

    /**
     * Sets the defaults the rest of the class compares against: the quote fields start at decoded
     * defaults so sendTextMessage treats the first message as unquoted, alertMember stays null
     * until the roles listener finds a member on alert, and isAdmin stays false until
     * watchGroupRoles matches the user among the admins.
     */
    public SocialChatActivity() {
        isAlertOn = false;
        // 13 equals the limit of the cached query in loadGroupChat; onMessagesQueryComplete keeps
        // it because it is above that method's floor of 12, so up to all 13 cached messages show.
        // The first full rebuild in onMessagesLoaded then lifts it to 50.
        messageLimit = 13;
        isAdmin = false;
        alertMember = null;
        quotedUserId = StringDecoder.decode(-365584870616654L);
        quotedUserName = StringDecoder.decode(-365589165583950L);
        quotedContent = StringDecoder.decode(-365593460551246L);
        justSentMessage = false;
    }

    /**
     * Both layouts are shown and hidden only by the listeners that watchGroupRoles registers for
     * admins, and removeMemberFromGroup hides the approvals banner; for other users they keep
     * their layout state.
     */
    LinearLayout alertOnLayout;
    FrameLayout pendingApprovalsLayout;

    ImageView moreGroupButton;
    boolean isAdmin;
    /**
     * Both registrations are made only for a user found among the admins and are removed in
     * onDestroy.
     */
    ListenerRegistration pendingApprovalsListener;
    CarMember alertMember;
    ListenerRegistration groupRolesListener;
    /**
     * Shows elapsed recording time from a base reset to SystemClock.elapsedRealtime on each
     * ACTION_DOWN and stops in stopRecordingAndUpload.
     */
    Chronometer recordingChronometer;
    /**
     * A partial wake lock acquired in onCreate and released in onDestroy, so it is held for the
     * whole life of the screen.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    /**
     * The attach card and its three items are animated by showAttachMenu and hideAttachMenu.
     * isAttachMenuOpen turns true only when the gallery item's pop-in ends and false only when the
     * closing reveal ends, so during either animation it still holds the old state.
     */
    CardView attachCard;
    ImageView attachButton;
    LinearLayout attachAudioItem;
    LinearLayout attachGalleryItem;
    LinearLayout attachCameraItem;
    ConstraintLayout messageBoxLayout;
    boolean isAttachMenuOpen = false;
    /**
     * Shrinks the card with a circular reveal from a full radius down to 0 around a point on its
     * bottom edge, then marks it INVISIBLE and closed when the animation ends. INVISIBLE rather
     * than GONE keeps the card measured, which showAttachMenu relies on when it reads the size.
     */
    private void hideAttachMenu() {
        // Dividing by 1.95 puts the centre just right of the middle: a 390 px wide, 150 px tall
        // card gives centerX 200, centerY 150 and a start radius of hypot(200, 150) = 250.
        int centerX = (int) (attachCard.getWidth() / 1.95);
        int centerY = attachCard.getHeight();
        float fallbackRadius = (float)Math.hypot(centerX, centerY);
        final Animator anim = ViewAnimationUtils.createCircularReveal(attachCard, centerX, centerY, fallbackRadius, 0f);
        anim.setDuration(200);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                attachCard.setVisibility(View.INVISIBLE);
                isAttachMenuOpen = false;
            }
        });
        // The start is posted to the card's message queue so the animator begins on the UI thread
        // after any pending layout pass rather than inside the caller.
        attachCard.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
    }

    /**
     * Called from the text watcher when one edit inserts more than two characters. It fills
     * linkTitle, linkDescription and linkImageUrl directly or through a background request, and
     * sendTextMessage later turns any changed field into a type 12 message. Nothing happens unless
     * the text contains a decoded marker and extractMatch returns something other than a decoded
     * no-match value.
     */
    private void processLink(String content) {
        if (content.contains(StringDecoder.decode(-370266384969294L))) {
            String urlMatch = appHelper.extractMatch(content);
            if (!urlMatch.equals(StringDecoder.decode(-370287859805774L))) {
                // Two decoded substrings select this branch: the id from extractGroup goes into an
                // image URL built from a decoded prefix and suffix, and fetchVideoMetadata fills
                // the title and description in the background.
                if (urlMatch.contains(StringDecoder.decode(-370292154773070L)) || urlMatch.contains(StringDecoder.decode(-370343694380622L))){
                    String youtubeId = appHelper.extractGroup(urlMatch);
                    DebugLog.log(StringDecoder.decode(-370382349086286L), StringDecoder.decode(-370438183661134L) + youtubeId);
                    linkImageUrl = StringDecoder.decode(-370472543399502L) + youtubeId + StringDecoder.decode(-370592802483790L);
                    fetchVideoMetadata(youtubeId);
                    DebugLog.log(StringDecoder.decode(-370657226993230L), StringDecoder.decode(-370713061568078L));
                } else if (urlMatch.contains(StringDecoder.decode(-370807550848590L))) {
                    linkImageUrl = new String(Base64.decode(MainActivity.sS3GroupsPicturesPath(), Base64.URL_SAFE)) + StringDecoder.decode(-370897745161806L);
                    linkDescription = StringDecoder.decode(-370966464638542L);
                    linkTitle = content.replace(urlMatch, StringDecoder.decode(-371073838820942L)).replace(StringDecoder.decode(-371078133788238L), StringDecoder.decode(-371202687839822L));
                } else {
                    DebugLog.log(StringDecoder.decode(-371206982807118L), StringDecoder.decode(-371262817381966L));
                    fetchMetaTags(urlMatch);
                }
            }
        }
    }

    /**
     * Creates the destination's parent folders and file when absent, then copies the source
     * through FileChannel.transferFrom from offset 0 for the source's size. If the transfer
     * throws, both channels are closed and the error is rethrown; any Exception from the whole
     * method ends in the outer catch, where it is logged and not passed to the caller.
     */
    public static void copyFile(File src, File dst) {
        try {
            if (!dst.getParentFile().exists()){
                dst.getParentFile().mkdirs();
            }
            if (!dst.exists()){
                dst.createNewFile();
            }
            // The input channel is opened outside the inner try, so a missing source throws
            // FileNotFoundException straight to the outer catch while no channel is open yet.
            FileChannel in = new FileInputStream(src).getChannel();
            FileChannel out = null;
            try {
                out = new FileOutputStream(dst).getChannel();

                out.transferFrom(in, 0, in.size());
                DebugLog.log(StringDecoder.decode(-366229115711054L), StringDecoder.decode(-366315015056974L));
            } catch (Throwable t) {
                in.close();
                DebugLog.log(StringDecoder.decode(-366662907407950L), StringDecoder.decode(-366748806753870L));
                if (out != null) {
                    out.close();
                    DebugLog.log(StringDecoder.decode(-366804641328718L), StringDecoder.decode(-366890540674638L));
                }
                throw t;
            }
            in.close();
            DebugLog.log(StringDecoder.decode(-366357964729934L), StringDecoder.decode(-366443864075854L));
            out.close();
            DebugLog.log(StringDecoder.decode(-366499698650702L), StringDecoder.decode(-366585597996622L));
        } catch (Exception e){
            DebugLog.log(StringDecoder.decode(-366967850085966L), StringDecoder.decode(-367053749431886L));
            e.printStackTrace();
        }
    }

    /**
     * Drops one key from the JSON object kept in the local cache file. On API 23 exactly, the
     * whole object is replaced by an empty one instead. The write takes effect because
     * readLocalCache, called first, creates the file when absent, and writeLocalCache alone skips
     * a missing file. Text that does not parse as JSON is logged and left unchanged.
     */
    private void removeFromCache(String url) {
        DebugLog.log(StringDecoder.decode(-372864840183374L), StringDecoder.decode(-372916379790926L) + url);
        try {
            JSONObject localJSON = new JSONObject(readLocalCache(SocialChatActivity.this).toString());
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
                writeLocalCache(SocialChatActivity.this, new JSONObject());
            } else {
                localJSON.remove(url);
                writeLocalCache(SocialChatActivity.this, localJSON);
                DebugLog.log(StringDecoder.decode(-373028048940622L), StringDecoder.decode(-373079588548174L) + localJSON.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds and joins them with decoded
     * separators. The hour part appears only when hours exceed 0, minutes are not padded and
     * seconds below 10 get a decoded prefix. Example: 3,725,000 ms gives hours 1, minutes 2 and
     * seconds 5, so the result is the hour part, then 2, then the prefixed 5.
     */
    public static String formatDuration(long durationMillis) {
        String durationFormatted = StringDecoder.decode(-365911288131150L);
        String secondsFormatted = StringDecoder.decode(-365915583098446L);
        // Integer division truncates and the remainders keep minutes and seconds within 0 to 59:
        // 59,999 ms gives 0 minutes and 59 seconds.
        int hours = (int) (durationMillis / (60 * 60 * 1000));
        int minutes = (int) ((durationMillis % (60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) ((durationMillis % (60 * 1000)) / 1000);

        if (hours > 0) {
            durationFormatted = hours + StringDecoder.decode(-365919878065742L);
        }
        secondsFormatted = seconds < 10 ? StringDecoder.decode(-365928468000334L) + seconds : StringDecoder.decode(-365937057934926L) + seconds;
        durationFormatted += minutes + StringDecoder.decode(-365941352902222L) + secondsFormatted;

        return durationFormatted;
    }

    /**
     * Reads the file's duration metadata and formats it with formatDuration. A null or non-numeric
     * duration makes Long.parseLong throw NumberFormatException, which extends
     * IllegalArgumentException, so it also returns the decoded fallback, as does an
     * IllegalArgumentException from setDataSource.
     */
    public static String formatAudioDuration(File audioFile) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audioFile.getAbsolutePath());
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationMillis = Long.parseLong(durationStr);

            return formatDuration(durationMillis);
        } catch (IllegalArgumentException e) {
            return StringDecoder.decode(-365949942836814L);
        }
    }
    /**
     * Returns the metadata duration in milliseconds, or 60000 when the value is missing or not a
     * number, since Long.parseLong(null) also throws NumberFormatException. Exceptions from
     * setDataSource are not caught and reach the caller.
     */
    public static long getAudioDurationMillis(File audioFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        DebugLog.log(StringDecoder.decode(-365971417673294L), StringDecoder.decode(-366057317019214L) + audioFile.getAbsolutePath() + StringDecoder.decode(-366177576103502L) + audioFile.exists());
        retriever.setDataSource(audioFile.getAbsolutePath());
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long durationMillis = 60000;
        try {
            durationMillis = Long.parseLong(durationStr);
        } catch(NumberFormatException ex) {}
        return durationMillis;
    }

    /**
     * Toggles on isAttachMenuOpen, which changes only at the end of each animation, so a tap
     * during the opening animation starts the opening again.
     */
    private void onAttachButtonClick(View view) {
        if (!isAttachMenuOpen){
            showAttachMenu();
        } else {
            hideAttachMenu();
        }
    }

    /**
     * Acts only on ACTION_DOWN. From API 30 one decoded permission replaces the list of three.
     * With permission it opens FilePickerActivity under fileRequestCode and closes the menu;
     * without it, it requests them under filePermissionRequestCode, and onRequestPermissionsResult
     * opens the same picker after a grant. Returning false leaves the touch unconsumed.
     */
    private boolean onAttachCameraTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            String[] permissionsToCheck = new String[]{
                    StringDecoder.decode(-387257275592270L),
                    StringDecoder.decode(-387433369251406L),
                    StringDecoder.decode(-387613757877838L)
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissionsToCheck = new String[] {
                        StringDecoder.decode(-387725427027534L)
                };
            }
            if (appHelper.hasPermissions(SocialChatActivity.this, permissionsToCheck)) {
                Intent intentShareFile = new Intent(SocialChatActivity.this, FilePickerActivity.class);
                intentShareFile.putExtra(StringDecoder.decode(-387837096177230L), getString(R.string.Select_photo));
                intentShareFile.putExtra(StringDecoder.decode(-387892930752078L), true);
                startActivityForResult(intentShareFile, fileRequestCode);
                hideAttachMenu();
            } else {
                ActivityCompat.requestPermissions(SocialChatActivity.this, permissionsToCheck, filePermissionRequestCode);
            }
        }
        return false;
    }

    /**
     * Chooses one of four menus from isAdmin and isAlertOn, so admins and members each get a
     * variant with a reactivate entry while alerts are on. Every title is restyled with
     * MainActivity.styleText, and clicks go to onGroupMenuItemClick.
     */
    private void showGroupMenu(View view) {
        int menuID;
        if (isAdmin){
            menuID = isAlertOn ? R.menu.social_group_options_for_admin_with_reactivate : R.menu.social__group_options_for_admin;
        } else {
            menuID = isAlertOn ? R.menu.social_group_options_with_reactivate : R.menu.social__group_options;
        }
        PopupMenu popup = new PopupMenu(SocialChatActivity.this, moreGroupButton);
        popup.getMenuInflater().inflate(menuID, popup.getMenu());
        popup.setOnMenuItemClickListener(menuItem -> { return onGroupMenuItemClick(menuItem);});
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setTitle(MainActivity.styleText(MainActivity.textStyle, menuItem.getTitle()));
            if (menuItem.getItemId() == R.id.leave_group){
                // The red span covers the whole already-styled leave title, from 0 to its length,
                // and the result passes through styleText once more.
                SpannableString s = new SpannableString(menuItem.getTitle());
                s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                menuItem.setTitle(MainActivity.styleText(MainActivity.textStyle, s));
            }
        }
        popup.show();
    }

    /**
     * Prepares and starts the recorder configured on ACTION_DOWN, 150 ms after the press; a null
     * recorder is skipped. Either failure, IllegalStateException or IOException, undoes the press:
     * the timer stops, the recorder is released and nulled, the text field returns, the recording
     * layout hides and the send button shrinks back.
     */
    private void startRecorder(int systemSounds) {
        try {
            if (mediaRecorder != null){
                mediaRecorder.prepare();
                mediaRecorder.start();
            }
        } catch (final java.lang.IllegalStateException e) {
            e.printStackTrace();
            isRecording = false;
            if (recordingTimer != null){
                recordingTimer.cancel();
                recordingTimer = null;
            }
            messageInput.setVisibility(View.VISIBLE);
            recordingStatsLayout.setVisibility(View.GONE);
            isRecordingActive = false;
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            // systemSounds is the Settings.Global value read in onMicTouch, defaulting to 2 when
            // the read fails; the start, stop and error cues play only at 0, so a failed read
            // silences them.
            if (recordingStatsLayout != null && systemSounds == 0) {
                appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_error);
            }
            sendButton.animate().setDuration(150).scaleX(1f).scaleY(1f)
                    .setInterpolator(new BounceInterpolator()).start();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            isRecording = false;
            if (recordingTimer != null){
                recordingTimer.cancel();
                DebugLog.log(StringDecoder.decode(-383116927118926L), StringDecoder.decode(-383181351628366L));
                recordingTimer = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            messageInput.setVisibility(View.VISIBLE);
            recordingStatsLayout.setVisibility(View.GONE);
            isRecordingActive = false;
            if (recordingStatsLayout != null && systemSounds == 0) {
                appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_error);
            }
            sendButton.animate().setDuration(150).scaleX(1f).scaleY(1f)
                    .setInterpolator(new BounceInterpolator()).start();
            e.printStackTrace();
        }
    }

    /**
     * Logs the failed upload's message; the failure listener in stopRecordingAndUpload also calls
     * resetInputView so the input comes back.
     */
    private static void logUploadError(Exception exception) {
        DebugLog.log(StringDecoder.decode(-382996668034638L), StringDecoder.decode(-383065387511374L) + exception.getMessage());
    }
    /**
     * Sends the voice note message once the bytes are stored: the first argument becomes content2,
     * audioFileName content1 and the formatted duration content3. stopRecordingAndUpload passes
     * its decoded bucket name as the first argument.
     */
    private void onAudioUploadSuccess(String downloadURL, String durationStr, UploadTask.TaskSnapshot taskSnapshot) {
        DebugLog.log(StringDecoder.decode(-382884998884942L), StringDecoder.decode(-382953718361678L) + taskSnapshot.getTotalByteCount());
        sendMediaMessage(downloadURL, audioFileName, durationStr);
    }
    /**
     * Logs the bytes sent so far; it touches no UI, so the progress bar from showRecordingUi stays
     * until the send finishes or fails.
     */
    private static void onAudioUploadProgress(UploadTask.TaskSnapshot taskSnapshot) {
        DebugLog.log(StringDecoder.decode(-382769034767950L), StringDecoder.decode(-382837754244686L) + taskSnapshot.getBytesTransferred());
    }
    /**
     * Runs 150 ms after ACTION_UP on an active recording. It stops and releases the recorder,
     * switches the UI to sending with showRecordingUi, reads the whole cache file into memory and
     * uploads it under a decoded folder named by audioFileName. Success leads to sendMediaMessage;
     * an empty file, a read error or a failed upload restore the input through resetInputView.
     */
    private void stopRecordingAndUpload(int systemSounds) {
        recordingChronometer.stop();
        try {
            // MediaRecorder.stop throws when no audio was captured or the recorder never started,
            // and a null recorder throws here too; the catch releases whatever exists.
            mediaRecorder.stop();
        } catch (final Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        // This release covers the normal path; after a caught failure the field is already null,
        // so it is skipped.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        showRecordingUi();
        // The bucket name is URL-safe Base64-decoded from MainActivity.sFirebaseStorage and
        // selects the FirebaseStorage instance for that bucket.
        String bucketName = new String(Base64.decode(MainActivity.sFirebaseStorage(), Base64.URL_SAFE));
        final StorageReference f_r = FirebaseStorage.getInstance(bucketName).getReference(StringDecoder.decode(-382713200193102L)).child(audioFileName);
        final File file = new File(audioFilePath);
        // The duration is read before the upload so it can go into the message and the group
        // status; formatAudioDuration returns a decoded fallback when the metadata is unreadable.
        String durationStr = formatAudioDuration(file);

        // The buffer is sized from file.length() cast to int and filled by one read call; a file
        // that does not exist throws FileNotFoundException when opened and goes to the first
        // catch.
        byte[] bytes = new byte[(int) file.length()];

        BufferedInputStream buf = null;

        try {
            buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            // A zero-length file, as when the recorder wrote nothing, takes the error path instead
            // of uploading an empty object.
            if (bytes.length>0) {
                // Uploads the recording to storage
                f_r.putBytes(bytes)
                        .addOnFailureListener((exception) -> { logUploadError(exception); resetInputView(); })
                        .addOnSuccessListener((taskSnapshot) -> onAudioUploadSuccess(bucketName, durationStr, taskSnapshot))
                        .addOnProgressListener((taskSnapshot) -> onAudioUploadProgress(taskSnapshot));
            } else {
                messageInput.setVisibility(View.VISIBLE);
                recordingStatsLayout.setVisibility(View.GONE);
                if (recordingStatsLayout != null && systemSounds == 0){
                    appHelper.playRawAudio(this, R.raw.voice_note_error);
                }
                resetInputView();
            }
        } catch (final FileNotFoundException e) {
            resetInputView();
            messageInput.setVisibility(View.VISIBLE);
            recordingStatsLayout.setVisibility(View.GONE);
            if (recordingStatsLayout != null && systemSounds == 0) {
                appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_error);
            }
            e.printStackTrace();
        } catch (final IOException e) {
            resetInputView();
            messageInput.setVisibility(View.VISIBLE);
            recordingStatsLayout.setVisibility(View.GONE);
            if (recordingStatsLayout != null && systemSounds == 0) {
                appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_error);
            }
            e.printStackTrace();
        }
    }
    /**
     * The send button's touch handler does double duty. When the input text equals the decoded
     * value that resetInputView and the text watcher also test for the mic icon, a press records a
     * voice note: ACTION_DOWN sets up and schedules the recorder and ACTION_UP stops and uploads
     * it. With any other text, ACTION_UP sends the text and every event is consumed.
     */
    private boolean onMicTouch(View view, MotionEvent event) {
        if (isSending){
            return false;
        }
        if (messageInput.getText().toString().equals(StringDecoder.decode(-382068955098702L))){
            // The cue setting defaults to 2 when Settings.Global has no readable value under the
            // decoded name, and the recording cues play only when it reads 0.
            int systemSounds = 2;
            try {
                systemSounds = Settings.Global.getInt(getContentResolver(), StringDecoder.decode(-382073250065998L));
            } catch (Exception e){}
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press while the attach menu is open only starts closing the menu, and a
                    // press without record permission only asks for it; neither builds a recorder.
                    if (isAttachMenuOpen){
                        hideAttachMenu();
                        return false;
                    }
                    if (!hasRecordPermission){
                        ActivityCompat.requestPermissions(SocialChatActivity.this, new String[]{StringDecoder.decode(-382111904771662L)}, REQUEST_CODE_RECORD_AUDIO);
                        return false;
                    }
                    isRecording = true;
                    DebugLog.log(StringDecoder.decode(-382249343725134L), StringDecoder.decode(-382313768234574L));
                    if (recordingStatsLayout != null && systemSounds == 0){
                        appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_start);
                    }
                    // The button grows to 1.75 times its size while recording, and every ending
                    // path scales it back to 1.
                    sendButton.animate().setDuration(150).scaleX(1.75f).scaleY(1.75f).setInterpolator(new DecelerateInterpolator()).start();
                    if (recordingTimer != null){
                        recordingTimer.cancel();
                        DebugLog.log(StringDecoder.decode(-382326653136462L), StringDecoder.decode(-382391077645902L));
                        recordingTimer = null;
                    }
                    isRecordingActive = false;
                    messageInput.setVisibility(View.GONE);
                    recordingStatsLayout.setVisibility(View.VISIBLE);
                    // The chronometer base is reset to now, so it counts from zero for each note.
                    recordingChronometer.setBase(SystemClock.elapsedRealtime());
                    recordingChronometer.start();
                    long[] iterations = new long[1];
                    iterations[0] = 1000;
                    recordingTimer = new Timer();
                    // The blink task is scheduled at a fixed 1000 ms rate with its first run after
                    // 1000 ms, and gets a one-element array set to 1000.
                    recordingTimer.scheduleAtFixedRate(new BlinkTimerTask(SocialChatActivity.this, iterations), 1000, 1000);
                    // Each press gets a fresh eight-hex-character name in the app cache, so each
                    // note normally writes its own file.
                    audioFileName = appHelper.randomHex(8) + StringDecoder.decode(-382399667580494L);
                    audioFilePath = AppHelper.getInstance().getCacheFile(audioFileName, SocialChatActivity.this);

                    // A recorder left from an earlier press, such as one ended by ACTION_CANCEL,
                    // is stopped and released first. stop throws when it never started, and the
                    // catch releases it then; the second check releases it after a clean stop.
                    if (mediaRecorder != null) {
                        try {
                            mediaRecorder.stop();
                        } catch (final Exception e) {
                            e.printStackTrace();
                            if (mediaRecorder != null) {
                                mediaRecorder.release();
                                mediaRecorder = null;
                            }
                        }
                        if (mediaRecorder != null) {
                            mediaRecorder.release();
                            mediaRecorder = null;
                        }
                    }

                    // MediaRecorder needs the audio source and output format set before the output
                    // file and encoder; this builds a mono recorder at 22,050 Hz and 96,000 bit/s
                    // with the platform default format and encoder.
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    mediaRecorder.setOutputFile(audioFilePath);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mediaRecorder.setAudioChannels(1);
                    mediaRecorder.setAudioSamplingRate(22050);
                    mediaRecorder.setAudioEncodingBitRate(96000);

                    final int startSounds = systemSounds;
                    // prepare and start run 150 ms later through startRecorder on the main looper;
                    // startSounds carries the cue setting into the lambda because systemSounds is
                    // reassigned and so not effectively final.
                    new Handler().postDelayed(() -> startRecorder(startSounds), 150);


                    return false;
                // ACTION_CANCEL, ACTION_OUTSIDE and ACTION_HOVER_EXIT only stop the timer, clear
                // both flags and shrink the button. A started recorder is not stopped here and the
                // recording layout stays as it is; the next ACTION_DOWN stops and releases that
                // recorder before building a new one.
                case MotionEvent.ACTION_CANCEL:
                    isRecording = false;
                    if (recordingTimer != null){
                        recordingTimer.cancel();
                        DebugLog.log(StringDecoder.decode(-382421142416974L), StringDecoder.decode(-382485566926414L));
                        recordingTimer = null;
                    }
                    isRecordingActive = false;
                    sendButton.animate().setDuration(300).scaleX(1f).scaleY(1f).setInterpolator(new BounceInterpolator()).start();
                    return false;
                case MotionEvent.ACTION_OUTSIDE:
                    isRecording = false;
                    if (recordingTimer != null){
                        recordingTimer.cancel();
                        DebugLog.log(StringDecoder.decode(-382494156861006L), StringDecoder.decode(-382558581370446L));
                        recordingTimer = null;
                    }
                    isRecordingActive = false;
                    sendButton.animate().setDuration(300).scaleX(1f).scaleY(1f).setInterpolator(new BounceInterpolator()).start();
                    return false;
                case MotionEvent.ACTION_HOVER_EXIT:
                    isRecording = false;
                    if (recordingTimer != null){
                        recordingTimer.cancel();
                        DebugLog.log(StringDecoder.decode(-382567171305038L), StringDecoder.decode(-382631595814478L));
                        recordingTimer = null;
                    }
                    isRecordingActive = false;
                    sendButton.animate().setDuration(300).scaleX(1f).scaleY(1f).setInterpolator(new BounceInterpolator()).start();
                    return false;
                // ACTION_UP ends the press. purge then cancel clears the timer, and the mic icon
                // returns to full opacity. With isRecordingActive false the text field returns
                // with the error cue; otherwise the stop cue plays and stopRecordingAndUpload runs
                // 150 ms later, or the error path runs if no recorder exists.
                case MotionEvent.ACTION_UP:
                    if (isAttachMenuOpen){
                        return false;
                    }
                    isRecording = false;
                    if (!hasRecordPermission){
                        return false;
                    }
                    if (recordingTimer != null){
                        recordingTimer.purge();
                        recordingTimer.cancel();
                        DebugLog.log(StringDecoder.decode(-382640185749070L), StringDecoder.decode(-382704610258510L));
                        recordingTimer = null;
                    }
                    micRecordingIcon.setAlpha(1f);
                    if (!isRecordingActive) {
                        messageInput.setVisibility(View.VISIBLE);
                        recordingStatsLayout.setVisibility(View.GONE);
                        if (recordingStatsLayout != null && systemSounds == 0){
                            appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_error);
                        }
                    } else {
                        if (mediaRecorder != null) {
                            if (recordingStatsLayout != null && systemSounds == 0){
                                appHelper.playRawAudio(this, R.raw.voice_note_stop);
                            }
                            final int stopSounds = systemSounds;
                            new Handler().postDelayed(() -> stopRecordingAndUpload(stopSounds), 150);

                        } else {
                            messageInput.setVisibility(View.VISIBLE);
                            recordingStatsLayout.setVisibility(View.GONE);
                            if (recordingStatsLayout != null && systemSounds == 0) {
                                appHelper.playRawAudio(SocialChatActivity.this, R.raw.voice_note_error);
                            }
                        }
                    }
                    // Both flags end cleared and the button back at scale 1 whichever branch ran;
                    // the switch has no default, so ACTION_MOVE and other actions fall through to
                    // the final return false.
                    isRecordingActive = false;
                    sendButton.animate().setDuration(300).scaleX(1f).scaleY(1f).setInterpolator(new BounceInterpolator()).start();
            }
        } else { // Is Text Mode
            // Text mode consumes every event and sends only on ACTION_UP, so a press that ends in
            // ACTION_CANCEL sends nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                sendTextMessage();
            }
            return true;
        }
        return false;
    }
    /**
     * Leaves the screen on ACTION_DOWN rather than on release; the isFinishing check keeps
     * repeated presses from calling finish again.
     */
    private boolean onBackTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isFinishing())
                    finish();
                break;
        }
        return false;
    }

    /**
     * Position 0 is the newest message at the bottom because the layout manager is reversed. The
     * button then scales to zero and HideViewRunnable runs when that animation ends.
     */
    private void onScrollDownClick(View view) {
        if (chatRecyclerView != null){
            chatRecyclerView.scrollToPosition(0);
        }
        scrollDownButton.animate().withLayer().scaleY(0).scaleX(0).withEndAction(new HideViewRunnable(this)).start();
    }

    /**
     * Acts on ACTION_DOWN. From API 30 the permission check is skipped; below it both decoded
     * permissions must be held. With access it opens a chooser over an intent with decoded type
     * and action under galleryRequestCode and closes the menu; without it, it requests
     * galleryPermissionRequestCode.
     */
    private boolean onGalleryTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                String[] permissionsToCheck = new String[]{
                        StringDecoder.decode(-386686044941902L),
                        StringDecoder.decode(-386862138601038L)
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || appHelper.hasPermissions(SocialChatActivity.this, permissionsToCheck)) {
                    Intent intent = new Intent();
                    intent.setType(StringDecoder.decode(-387042527227470L));
                    intent.setType(StringDecoder.decode(-387076886965838L));
                    intent.setAction(StringDecoder.decode(-387111246704206L));
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.Select_photo)), galleryRequestCode);
                    hideAttachMenu();
                } else {
                    ActivityCompat.requestPermissions(SocialChatActivity.this, permissionsToCheck, galleryPermissionRequestCode);
                }
                break;
        }
        return false;
    }

    /**
     * Same pattern as onGalleryTouch with its own decoded type and action, under audioRequestCode,
     * falling back to a request under audioPermissionRequestCode.
     */
    private boolean onAudioAttachTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                String[] permissionsToCheck = new String[]{
                        StringDecoder.decode(-386149174029902L),
                        StringDecoder.decode(-386325267689038L)
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || appHelper.hasPermissions(SocialChatActivity.this, permissionsToCheck)) {
                    Intent intent = new Intent();
                    intent.setType(StringDecoder.decode(-386505656315470L));
                    intent.setAction(StringDecoder.decode(-386540016053838L));
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.Select_photo)), audioRequestCode);
                    hideAttachMenu();
                } else {
                    ActivityCompat.requestPermissions(SocialChatActivity.this, permissionsToCheck, audioPermissionRequestCode);
                }
                break;
        }
        return false;
    }

    /**
     * When the newest message is fully visible and the field already has focus, a tap schedules
     * ScrollToTopRunnable 300 ms later; otherwise nothing happens.
     */
    private void onMessageBoxClick(View view) {
        DebugLog.log(StringDecoder.decode(-386037504880206L), StringDecoder.decode(-386114814291534L));
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && messageInput.hasFocus()){
            chatRecyclerView.postDelayed(new ScrollToTopRunnable(this), 300);
        }
    }

    /**
     * Same test as onMessageBoxClick, run when the field gains focus, with ScrollToTopCallback
     * after 200 ms; losing focus does nothing.
     */
    private void onMessageFocusChanged(View view, boolean hasFocus) {
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && hasFocus){
            chatRecyclerView.postDelayed(new ScrollToTopCallback(this), 200);
        }
    }
    /**
     * Returns the three quote fields to their decoded defaults and hides the bar, so the next
     * sendTextMessage builds a type 2 or 12 message without quote data.
     */
    private void clearQuote(View view) {
        quotedUserId = StringDecoder.decode(-386024619978318L);
        quotedUserName = StringDecoder.decode(-386028914945614L);
        quotedContent = StringDecoder.decode(-386033209912910L);
        quotedMsgContainer.setVisibility(View.GONE);
    }

    /**
     * Posted by onMessagesLoaded 800 ms after each snapshot to end the window in which incoming
     * cues stay silent.
     */
    private void resetLoadingFlag(){
        isLoading = false;
    }
    /**
     * A window size rather than a count: the adapter shows min(messageLimit, snapshot size)
     * documents. onMessagesLoaded keeps it at least 50, and the scroll listener adds 50 near the
     * oldest shown message or resets it to 50 at the newest.
     */
    int messageLimit; // Number of messages currently shown in the list

    /**
     * Handles every live snapshot of the group's message query, which is ordered newest first with
     * no limit. An error finishes the activity. Within 300 ms of a text send the snapshot goes to
     * LoadMessagesTask; otherwise it becomes latestSnapshot and the adapter is refilled from its
     * start. It then may play the incoming cue and opens the 800 ms silent window.
     */
    private void onMessagesLoaded(QuerySnapshot snapshot, FirebaseFirestoreException e) {
        if (e != null) {
            DebugLog.log(StringDecoder.decode(-384560036130382L), StringDecoder.decode(-384607280770638L));
            finish();
            return;
        }
        DebugLog.log(StringDecoder.decode(-384156309204558L), StringDecoder.decode(-384229323648590L) + snapshot.getDocuments().size() + StringDecoder.decode(-384332402863694L));
        DebugLog.log(StringDecoder.decode(-384409712275022L), StringDecoder.decode(-384474136784462L));
        messageBoxLayout.setVisibility(View.VISIBLE);
        // pendingMemberCheck, set when onCreate read the group from cache, is cleared by the first
        // snapshot that comes from the server rather than the local cache.
        if (pendingMemberCheck && !snapshot.getMetadata().isFromCache()) {
            pendingMemberCheck = false;
            DebugLog.log(StringDecoder.decode(-384671705280078L), StringDecoder.decode(-384710359985742L));
        }
        if (chatRecyclerView != null){
            chatRecyclerView.setVisibility(View.VISIBLE);
        }
        DebugLog.log(StringDecoder.decode(-384843503971918L), StringDecoder.decode(-384890748612174L));
        // lastSendTime is 0 until the first send, so diff starts huge. Firestore reports a local
        // write to listeners at once, so the snapshot caused by the user's own text usually
        // arrives within 300 ms and takes the LoadMessagesTask branch.
        Long diff = Long.valueOf(System.currentTimeMillis()) - lastSendTime;
        if (diff<300){
            DebugLog.log(StringDecoder.decode(-385028187565646L), StringDecoder.decode(-385105496976974L));
            new LoadMessagesTask(this, snapshot).execute(new Void[0]);
        } else {
            DebugLog.log(StringDecoder.decode(-385260115799630L), StringDecoder.decode(-385337425210958L));
            latestSnapshot = snapshot;
            try {
                chatAdapter.clearMessages();
                // Worked case: messageLimit 13 and a 30-document snapshot give count 50, capped to
                // 30, and messageLimit becomes 50. With messageLimit 100 and 80 documents, all 80
                // show and the limit stays 100.
                int count = 50;
                if (messageLimit >= 50){
                    count = messageLimit;
                } else {
                    messageLimit = 50;
                }
                if (snapshot.size() <= count){
                    count = snapshot.size();
                }
                for (int i = 0; i < count; i++) {
                    ChatMessage newMessage = snapshot.getDocuments().get(i).toObject(ChatMessage.class);
                    chatAdapter.addMessage(newMessage);
                }
                chatAdapter.notifyDataSetChanged();
            } catch (RuntimeException e2){
                e2.printStackTrace();
            }
            needsScrollToTop = true;
            // Scrolling to position 0 brings the newest message into view after every full refill,
            // even if the user had scrolled back.
            if (chatRecyclerView != null){
                chatRecyclerView.scrollToPosition(0);
            }
        }
        DebugLog.log(StringDecoder.decode(-385406144687694L), StringDecoder.decode(-385453389327950L));
        // Runs only when snapshot.getMetadata().isFromCache() is false. The user's key and groupId select the
        // document, and snapshot.size() is the value passed in.
        if (!snapshot.getMetadata().isFromCache()) {
            SocialChatActivity.ensureUserIdentity(SocialChatActivity.this);
            firestore.collection(StringDecoder.decode(-385565058477646L))
                    .document(MasterApplication.encryptedUserKey)
                    .collection(StringDecoder.decode(-385612303117902L)).document(groupId)
                    .update(StringDecoder.decode(-385642367888974L), snapshot.size());
        }
        // The cue needs isReady, no snapshot in the last 800 ms and no own send pending. Its
        // threshold differs from the other cues: it plays when the setting reads 0 or 1, and the
        // default of 2 silences it.
        if (isReady && !isLoading && !justSentMessage) {
            int systemSounds = 2;
            try {
                systemSounds = Settings.Global.getInt(getContentResolver(), StringDecoder.decode(-385685317561934L));
            } catch (Exception f){}
            if (recordingStatsLayout != null && systemSounds <= 1) {
                appHelper.playRawAudio(SocialChatActivity.this, R.raw.incoming);
            }
            DebugLog.log(StringDecoder.decode(-385723972267598L), StringDecoder.decode(-385779806842446L));
        }
        // isLoading and its delayed reset come after the cue check, so the flag a snapshot sets
        // only affects snapshots after it.
        isLoading = true;
        Handler loadingHandler = new Handler();
        long resetDelay = 800;
        loadingHandler.postDelayed(() -> resetLoadingFlag(), resetDelay);
        isReady = true;
        DebugLog.log(StringDecoder.decode(-385818461548110L), StringDecoder.decode(-385870001155662L) + chatAdapter.getItemCount());
    }

    /**
     * Handles the group menu items and always returns true. The info item opens
     * SocialGroupInfoActivity under request 3648, read back in onActivityResult. Silence and
     * reactivate write true and false into a decoded field of the user's record for this group,
     * with SetTrueOnSuccess or SetFalseOnSuccess on success. Leave goes through leaveGroup's
     * checks, and share sends a text through a chooser.
     */
    private boolean onGroupMenuItemClick(MenuItem item) {
        ensureUserIdentity(SocialChatActivity.this);
        switch (item.getItemId()) {
            case R.id.group_data:
                Intent intent = new Intent(SocialChatActivity.this, SocialGroupInfoActivity.class);
                intent.putExtra(StringDecoder.decode(-383189941562958L), groupId);
                intent.putExtra(StringDecoder.decode(-383245776137806L), groupName);
                intent.putExtra(StringDecoder.decode(-383310200647246L), groupJoinLink);
                intent.putExtra(StringDecoder.decode(-383374625156686L), MasterApplication.encryptedUserKey);
                intent.putExtra(StringDecoder.decode(-383426164764238L), isAdmin);
                intent.putExtra(StringDecoder.decode(-383481999339086L), isAlertOn);
                startActivityForResult(intent, 3648);
                break;
            case R.id.silence_group:
                if (firestore == null){
                    firestore = appHelper.initFirestore(getApplicationContext());
                }
                appHelper.restoreSessionState(getApplicationContext());
                DocumentReference userGroupReference = firestore.collection(StringDecoder.decode(-383924380970574L))
                        .document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-383971625610830L)).document(groupId);
                Map<String, Object> status = new HashMap<>();
                status.put(StringDecoder.decode(-384001690381902L), true);
                userGroupReference.update(status).addOnSuccessListener(new SetTrueOnSuccess(this));
                break;
            case R.id.reactivate_group:
                if (firestore == null){
                    firestore = appHelper.initFirestore(getApplicationContext());
                }
                appHelper.restoreSessionState(getApplicationContext());
                DocumentReference userGroupReference2 = firestore.collection(StringDecoder.decode(-384040345087566L))
                        .document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-384087589727822L)).document(groupId);
                Map<String, Object> status2 = new HashMap<>();
                status2.put(StringDecoder.decode(-384117654498894L), false);
                userGroupReference2.update(status2).addOnSuccessListener(new SetFalseOnSuccess(this));
                break;
            case R.id.leave_group:
                leaveGroup(MasterApplication.encryptedUserKey, groupId);
                break;
            case R.id.share_group_link:
                appHelper.logAnalyticsEvent(StringDecoder.decode(-383550718815822L), SocialChatActivity.this);
                Intent sendIntent = new Intent(StringDecoder.decode(-383632323194446L));
                sendIntent.setType(StringDecoder.decode(-383748287311438L));
                // The share text joins the group name, the open_in_rebu string and the join link
                // with two decoded separators.
                String completeShareText = groupName + StringDecoder.decode(-383795531951694L) + getString(R.string.open_in_rebu) + StringDecoder.decode(-383804121886286L) + groupJoinLink;
                sendIntent.putExtra(StringDecoder.decode(-383812711820878L), completeShareText);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
                break;
        }
        return true;
    }

    /**
     * Success handler of sendMediaMessage's commit. It hides both progress bars, scrolls to the
     * newest message, clears the field, restores the input with resetInputView and calls postEvent
     * with true and the comment, which holds the voice note's formatted duration. The send cue
     * plays only when the setting reads 0.
     */
    private void onTextMessageSent(String comment, Void aVoid) {
        sendProgressBar.setVisibility(View.GONE);
        sendingTextProgressBar.setVisibility(View.GONE);
        if (chatRecyclerView != null){
            chatRecyclerView.scrollToPosition(0);
        }
        messageInput.setText(StringDecoder.decode(-379990190927438L));
        messageInput.requestFocus();
        isReady = true;
        resetInputView();
        appHelper.postEvent(groupId, groupName, MasterApplication.encryptedUserSecret, MasterApplication.encryptedUserKey, true, comment, SocialChatActivity.this);
        isReady = true;
        int systemSounds = 2;
        try {
            systemSounds = Settings.Global.getInt(getContentResolver(), StringDecoder.decode(-379994485894734L));
        } catch (Exception f){}
        if (messageInput != null && systemSounds == 0) {
            appHelper.playRawAudio(this, R.raw.send_msg_5);
        }
    }

    /**
     * Success handler of sendTextMessage's commit; once chatRecyclerView is null, as after
     * onDestroy, it only logs. Otherwise it scrolls to the newest message and calls postEvent with
     * false only while MasterApplication.isReady is false, the same condition that let the batch
     * carry the message. The progress bar is shown and hidden in the same pass.
     */
    private void onTextMessageSaved(String comment, Void aVoid) {
        if (chatRecyclerView != null){
            chatRecyclerView.scrollToPosition(0);
            sendingTextProgressBar.setVisibility(View.VISIBLE);
            if (!MasterApplication.isReady){
                appHelper.postEvent(groupId, groupName, MasterApplication.encryptedUserSecret, MasterApplication.encryptedUserKey, false, comment, SocialChatActivity.this);
            }
            sendingTextProgressBar.setVisibility(View.GONE);
            isReady = true;
            int systemSounds = 2;
            try {
                systemSounds = Settings.Global.getInt(getContentResolver(), StringDecoder.decode(-379749672758862L));
            } catch (Exception e){}
            if (sendingTextProgressBar != null && systemSounds == 0){
                appHelper.playRawAudio(this, R.raw.send_msg_5);
            }
            DebugLog.log(StringDecoder.decode(-379788327464526L), StringDecoder.decode(-379844162039374L));
        } else {
            DebugLog.log(StringDecoder.decode(-379865636875854L), StringDecoder.decode(-379921471450702L));
        }
    }

    private static void logError(Exception e){
        DebugLog.log(StringDecoder.decode(-381995940654670L), StringDecoder.decode(-382047480262222L) + e.getMessage());
    }
    /**
     * A missing or true value sets isAlertOn. Only an explicit false clears it and calls
     * push.subscribeToTopic(groupId). isAlertOn decides which menu showGroupMenu inflates.
     */
    private void onMemberInfoLoaded(DocumentSnapshot document) {
        try {
            Boolean isOn = (Boolean)document.get(StringDecoder.decode(-381957285949006L));
            FirebaseMessaging push = FirebaseMessaging.getInstance();
            if (isOn == null || isOn){
                isAlertOn = true;
                return;
            }
            isAlertOn = false;
            push.subscribeToTopic(groupId);
        } catch (RuntimeExecutionException e){
            e.printStackTrace();
        }
    }
    /**
     * Starts watchGroupRoles and sets the header from the group document, then checks membership
     * by comparing each member's userID with the current user key. A member, or any user while
     * MasterApplication.isReady is true, gets the alert state read from cache. Anyone else sees a
     * toast and the activity finishes. Both outcomes require document.getMetadata().isFromCache() to be false. A null
     * group only logs.
     */
    private void onGroupLoaded(boolean fromService, DocumentSnapshot document) {
        Group2 group = document.toObject(Group2.class);
        if (group != null) {
            watchGroupRoles(group);
            groupNameView.setText(group.getName());
            Map<String, GroupMember> members = group.getMembers();
            boolean isMember = false;
            ensureUserIdentity(SocialChatActivity.this.getApplicationContext());
            for (Map.Entry<String, GroupMember> entry : members.entrySet()) {
                // Entries with a null value or null userID, or a null user key, are skipped rather
                // than compared.
                if (entry != null && entry.getValue() != null && MasterApplication.encryptedUserKey != null && entry.getValue().getUserID() != null){
                    if (entry.getValue().getUserID().equals(MasterApplication.encryptedUserKey)){
                        isMember = true;
                        break;
                    }
                }
            }
            if (!document.getMetadata().isFromCache() && (isMember || MasterApplication.isReady ) ) {
                ensureUserIdentity(this);
                DocumentReference memberRef = firestore.collection(StringDecoder.decode(-381575033859662L))
                        .document(MasterApplication.encryptedUserKey).collection(StringDecoder.decode(-381622278499918L)).document(groupId);
                DebugLog.log(StringDecoder.decode(-381652343270990L), StringDecoder.decode(-381703882878542L));
                memberRef.get(Source.CACHE).addOnFailureListener((exception) -> logError(exception))
                        .addOnSuccessListener((document2) -> onMemberInfoLoaded(document2));
            } else if (!document.getMetadata().isFromCache()) {
                Toast.makeText(SocialChatActivity.this, getString(R.string.youre_not_member), Toast.LENGTH_LONG).show();
                finish();
            }
            // fromService, taken from the intent, makes it broadcast an intent with a decoded
            // action and a decoded extra set to true, whatever the membership outcome.
            if (fromService){
                Intent notifyService = new Intent(StringDecoder.decode(-381746832551502L));
                notifyService.putExtra(StringDecoder.decode(-381824141962830L), true);
                sendBroadcast(notifyService);
            }
        } else {
            DebugLog.log(StringDecoder.decode(-381897156406862L), StringDecoder.decode(-381948696014414L));
        }
    }
    /**
     * Completion of the cached first-page query from loadGroupChat. A readable result fills the
     * adapter with up to max(messageLimit, 12) documents, shows the list and becomes
     * latestSnapshot. A failed task makes getResult throw RuntimeExecutionException, recorded as
     * resultFailed. Every path, including any other throwable before it is rethrown, then attaches
     * messagesListener to the full newest-first message query, as long as the listener exists.
     */
    private void onMessagesQueryComplete(Task task) {
        boolean resultFailed = false;
        try {
            try {
                QuerySnapshot result = (QuerySnapshot) task.getResult();
                messageBoxLayout.setVisibility(View.VISIBLE);
                if (result != null) {
                    latestSnapshot = result;
                    DebugLog.log(StringDecoder.decode(-380033140600398L), StringDecoder.decode(-380071795306062L) + result.getMetadata().isFromCache());
                    DebugLog.log(StringDecoder.decode(-380286543670862L), StringDecoder.decode(-380333788311118L));
                    if (chatAdapter != null) {
                        chatAdapter.clearMessages();
                        // With the constructor's messageLimit of 13 and 13 cached documents, count
                        // stays 13; a limit below 12 would first be raised to 12.
                        int count = 12;
                        if (messageLimit >= 12) {
                            count = messageLimit;
                        } else {
                            messageLimit = 12;
                        }
                        if (result.size() <= count) {
                            count = result.size();
                        }
                        for (int i = 0; i < count; i++) {
                            ChatMessage newMessage = result.getDocuments().get(i).toObject(ChatMessage.class);
                            chatAdapter.addMessage(newMessage);
                        }
                        chatAdapter.notifyDataSetChanged();
                        if (chatRecyclerView != null) {
                            chatRecyclerView.scrollToPosition(0);
                            chatRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                    DebugLog.log(StringDecoder.decode(-380466932297294L), StringDecoder.decode(-380514176937550L));
                }
            } catch (RuntimeExecutionException e) {
                e.printStackTrace();
                resultFailed = true;
            }
        } catch (Throwable t) {
            Query query = firestore.collection(StringDecoder.decode(-381257206279758L)).document(groupId).collection(StringDecoder.decode(-381351695560270L))
                    .orderBy(StringDecoder.decode(-381373170396750L), Query.Direction.DESCENDING);
            DebugLog.log(StringDecoder.decode(-381420415037006L), StringDecoder.decode(-381467659677262L));
            if (messagesListener != null) {
                messagesQueryListener = query.addSnapshotListener(messagesListener);
            }
            throw t;
        }
        // Listen for live updates once the cached messages are shown
        if (resultFailed) {
            Query query = firestore.collection(StringDecoder.decode(-380939378699854L)).document(groupId).collection(StringDecoder.decode(-381033867980366L))
                    .orderBy(StringDecoder.decode(-381055342816846L), Query.Direction.DESCENDING);
            DebugLog.log(StringDecoder.decode(-381102587457102L), StringDecoder.decode(-381149832097358L));
            if (messagesListener != null) {
                messagesQueryListener = query.addSnapshotListener(messagesListener);
            }
        } else {
            Query query = firestore.collection(StringDecoder.decode(-380621551119950L)).document(groupId).collection(StringDecoder.decode(-380716040400462L))
                    .orderBy(StringDecoder.decode(-380737515236942L), Query.Direction.DESCENDING);
            DebugLog.log(StringDecoder.decode(-380784759877198L), StringDecoder.decode(-380832004517454L));
            if (messagesListener != null) {
                messagesQueryListener = query.addSnapshotListener(messagesListener);
            }
        }
    }
    /**
     * Returns the cache file's text from the app files folder. When the file is absent it is
     * created with decoded initial content and that decoded value is returned without reading.
     * Lines are joined without separators. A read error returns null; if creation failed, the read
     * that follows throws FileNotFoundException, so the result is null too.
     */
    private StringBuilder readLocalCache(Context context){
        StringBuilder text = null;
        FileInputStream is = null;
        BufferedReader reader = null;
        boolean firstRun = false;
        File outFileCache = new File(context.getFilesDir() + File.separator + StringDecoder.decode(-373204142599758L));
        if (!outFileCache.exists()){
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(outFileCache.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fileWriter);
                bw.write(StringDecoder.decode(-373290041945678L));
                bw.close();
                firstRun = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        text = new StringBuilder();
        if (firstRun){
            text.append(StringDecoder.decode(-373302926847566L));
            return text;
        }
        try {

            File outFile = new File(context.getFilesDir() + File.separator + StringDecoder.decode(-373315811749454L));
            is = new FileInputStream(outFile);
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            String line;
            while((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return text;
    }
    /**
     * Makes the card visible at near-zero alpha, then on the next message turns it opaque and
     * grows a circular reveal from radius 0 around the middle of its bottom edge over 300 ms. When
     * the reveal starts, the camera item pops in after 50 ms and the audio and gallery items after
     * 120 ms, each over 240 ms, so isAttachMenuOpen turns true about 360 ms after the start.
     */
    private void showAttachMenu(){
        // A 400 by 150 px card gives centerX 200, centerY 150 and an end radius of hypot(200, 150)
        // = 250, exactly the distance to both top corners.
        int centerX = attachCard.getWidth() / 2;
        int centerY = attachCard.getHeight();

        float fallbackRadius = (float)Math.hypot(centerX, centerY);
        final Animator anim = ViewAnimationUtils.createCircularReveal(attachCard, centerX, centerY, 0f, fallbackRadius);
        anim.setDuration(300);

        // Items start at scale 0 so each opening pops them in from nothing.
        attachAudioItem.setScaleX(0f);
        attachAudioItem.setScaleY(0f);
        attachCameraItem.setScaleX(0f);
        attachCameraItem.setScaleY(0f);
        attachGalleryItem.setScaleX(0f);
        attachGalleryItem.setScaleY(0f);
        // Animate each item with a delay
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

                attachAudioItem.animate().withLayer().setStartDelay(120).setDuration(240).scaleX(1).scaleY(1).setInterpolator(overshootInterpolator).start();
                attachCameraItem.animate().withLayer().setStartDelay(50).setDuration(240).scaleX(1).scaleY(1).setInterpolator(overshootInterpolator).start();
                attachGalleryItem.animate().withLayer().setStartDelay(120).setDuration(240).scaleX(1).scaleY(1).setInterpolator(overshootInterpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        isAttachMenuOpen = true;
                    }
                }).start();
            }
        });

        // The near-zero alpha lets the card become visible for the reveal without showing its full
        // content before the posted runnable starts the animation.
        attachCard.setAlpha(.01f);
        attachCard.setVisibility(View.VISIBLE);
        attachCard.post(new Runnable() {
            @Override
            public void run() {
                attachCard.setAlpha(1);
                anim.start();
            }
        });
    }
    /**
     * Overwrites the cache file with the object's JSON text, but only if the file already exists;
     * readLocalCache is the method that creates it. A write error is logged only.
     */
    private void writeLocalCache(Context context, JSONObject object){
        BufferedWriter bw = null;
        FileWriter fileWriter = null;
        File outFileCache = new File(context.getFilesDir() + File.separator + StringDecoder.decode(-373118243253838L));
        if (!outFileCache.exists()){
            return;
        }
        try {
            fileWriter = new FileWriter(outFileCache.getAbsoluteFile());
            bw = new BufferedWriter(fileWriter);
            bw.write(object.toString());
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading for groupId; the gid parameter is only logged. It finishes the activity for a
     * null groupId or one equal to a decoded value, shows the known name and picture, reads the
     * group document from the default source into onGroupLoaded, and reads the newest 13 messages
     * from cache only into onMessagesQueryComplete, which attaches the live listener.
     */
    private void loadGroupChat(String gid, boolean fromService) {
        DebugLog.log(StringDecoder.decode(-372169055481422L), StringDecoder.decode(-372216300121678L));
        DebugLog.log(StringDecoder.decode(-372263544761934L), StringDecoder.decode(-372323674304078L) + gid);
        if (groupId == null || groupId.equals(StringDecoder.decode(-372375213911630L))){
            finish();
            return;
        }
        if (groupPicName != null){
            if (!groupPicName.equals(StringDecoder.decode(-372379508878926L))){
                String bucketName = new String(Base64.decode(MainActivity.sS3GroupsPath(), Base64.URL_SAFE));
                // The picture URL is the URL-safe Base64-decoded groups path from MainActivity
                // followed by groupPicName; a null name or one equal to the decoded default is not
                // loaded.
                Glide.with(this.getApplicationContext()).load(bucketName+groupPicName).into(groupPicView);
            }
        }
        if (groupName != null && !groupName.equals(StringDecoder.decode(-372383803846222L))){
            groupNameView.setText(groupName);
        }
        if (firestore == null){
            firestore = FirebaseFirestore.getInstance();
        }
        if (groupId == null || groupId.equals(StringDecoder.decode(-372388098813518L))){
            finish();
        }
        DocumentReference doc = firestore.collection(StringDecoder.decode(-372392393780814L)).document(groupId);
        DebugLog.log(StringDecoder.decode(-372473998159438L), StringDecoder.decode(-372525537766990L));
        doc.get().addOnSuccessListener(
                (document) -> onGroupLoaded(fromService, document)
        );
        if (firestore == null){
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());
        Query query = firestore.collection(StringDecoder.decode(-372568487439950L)).document(groupId).collection(StringDecoder.decode(-372662976720462L));
        DebugLog.log(StringDecoder.decode(-372684451556942L), StringDecoder.decode(-372731696197198L));
        // limit(13) matches the constructor's messageLimit; Source.CACHE answers from local data
        // only, so the first page can show before any network reply.
        query.limit(13L).orderBy(StringDecoder.decode(-372817595543118L), Query.Direction.DESCENDING)
                .get(Source.CACHE).addOnCompleteListener((task) -> onMessagesQueryComplete(task));
    }

    /**
     * Rebuilds MasterApplication.encryptedUserKey and encryptedUserSecret from SharedPreferences
     * when they are null or equal decoded placeholders. The key is the Base64 of the stored int id
     * (default -1) as text followed by the stored name, passed through stripUnsafeChars, and is
     * set only when neither part equals its decoded sentinel. The secret is re-read from a decoded
     * preference whenever it is null or equals either decoded value.
     */
    public static void ensureUserIdentity(Context appContext) {
        if (MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals(StringDecoder.decode(-371327241891406L))) {
            try {
                if (MasterApplication.prefs == null && appContext != null) {
                    MasterApplication.prefs = appContext.getSharedPreferences(StringDecoder.decode(-371331536858702L), Context.MODE_PRIVATE);
                }
                if (MasterApplication.prefs != null) {
                    String clearId = String.valueOf(MasterApplication.prefs.getInt(StringDecoder.decode(-371426026139214L), -1));
                    String clearNamer = MasterApplication.prefs.getString(StringDecoder.decode(-371559170125390L), StringDecoder.decode(-371726673849934L));
                    if (!clearId.equals(StringDecoder.decode(-371786803392078L)) && !clearNamer.equals(StringDecoder.decode(-371799688293966L))) {
                        // Example: id 42 and a stored name give the Base64 of the text 42 followed
                        // by that name; Base64.DEFAULT wraps long output and ends with a line
                        // feed, and all of it goes through stripUnsafeChars.
                        MasterApplication.encryptedUserKey = AppHelper.getInstance().stripUnsafeChars(Base64.encodeToString((clearId + clearNamer).getBytes(), Base64.DEFAULT));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            DebugLog.log(StringDecoder.decode(-371859817836110L), StringDecoder.decode(-371894177574478L) + MasterApplication.encryptedUserKey);
        }

        // The secret check runs whether or not the key was rebuilt above.
        if (MasterApplication.encryptedUserSecret == null || MasterApplication.encryptedUserSecret.equals(StringDecoder.decode(-371932832280142L)) || MasterApplication.encryptedUserSecret.equals(StringDecoder.decode(-371937127247438L))) {
            MasterApplication.encryptedUserSecret = MasterApplication.prefs.getString(StringDecoder.decode(-371971486985806L), StringDecoder.decode(-372134695743054L));
        }
    }



    /**
     * Starts an AsyncTask that fetches metadata for the id passed by processLink, since the
     * parameter holds an id rather than a URL: the request URL is a decoded base, the id and a
     * URL-safe Base64-decoded key. Timeouts are 15 s with no retry. The body is decrypted unless
     * it equals a decoded value, and all errors are logged only.
     */
    public void fetchVideoMetadata(String videoURL) {
        DebugLog.log(StringDecoder.decode(-365597755518542L), StringDecoder.decode(-365653590093390L) + videoURL);
        AsyncTask<Void, Void, Void> aT = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(StringDecoder.decode(-626864911101518L) + videoURL
                                + new String(Base64.decode(MainActivity.YoutubeMetaTagAPIkey(), Base64.URL_SAFE)))
                        .build();
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    String responseJSON = response.body().string();
                    if (!responseJSON.equals(StringDecoder.decode(-627131199073870L))){
                        responseJSON = AppHelper.getInstance().decryptString(responseJSON);
                    }
                    DebugLog.log(StringDecoder.decode(-627135494041166L), StringDecoder.decode(-627191328616014L) + responseJSON);
                    if (responseJSON != null && !responseJSON.equals(StringDecoder.decode(-627221393387086L))){
                        try {
                            JSONObject jsonObject = new JSONObject(responseJSON);
                            // The first element of a decoded array gives a nested object whose two
                            // decoded fields become linkTitle and linkDescription.
                            jsonObject = jsonObject.getJSONArray(StringDecoder.decode(-627225688354382L))
                                    .getJSONObject(0)
                                    .getJSONObject(StringDecoder.decode(-627251458158158L));
                            // These fields are assigned on the background thread; a message sent
                            // before the response arrives carries only the image URL that
                            // processLink already set.
                            linkTitle = jsonObject.getString(StringDecoder.decode(-627285817896526L));
                            linkDescription = jsonObject.getString(StringDecoder.decode(-627311587700302L));

                            DebugLog.log(StringDecoder.decode(-627363127307854L), StringDecoder.decode(-627418961882702L) + linkTitle + StringDecoder.decode(-627470501490254L) + linkDescription);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(StringDecoder.decode(-627534925999694L), StringDecoder.decode(-627590760574542L) + e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }
        };
        aT.execute();
    }

    /**
     * Returns the input area to idle after a voice note send or failure: it clears isSending,
     * which unblocks onMicTouch, hides the send progress and recording layout, shows the field,
     * and picks the mic icon when the text equals the decoded idle value and the send icon
     * otherwise.
     */
    public void resetInputView(){
        isSending = false;
        sendProgressBar.setVisibility(View.GONE);
        recordingStatsLayout.setVisibility(View.GONE);
        if (messageInput.getText().toString().equals(StringDecoder.decode(-367105289039438L))){
            sendButton.setImageResource(R.drawable.ic_mic_black_24dp);
        } else {
            sendButton.setImageResource(R.drawable.ic_send_black_24dp);
        }
        messageInput.setVisibility(View.VISIBLE);
    }
    /**
     * messagesListener is built in onCreate and nulled in onDestroy; onMessagesQueryComplete
     * registers it only when non-null, and messagesQueryListener keeps that registration for
     * onDestroy to remove.
     */
    EventListener<QuerySnapshot> messagesListener;
    ListenerRegistration messagesQueryListener;
    /**
     * Set when onCreate obtained the group from cache and cleared by the first server snapshot in
     * onMessagesLoaded.
     */
    boolean pendingMemberCheck = false;
    /**
     * Called from onGroupLoaded with the loaded group. Only when the user's key matches an admin's
     * userID does it set isAdmin and add two listeners, then stop at that first match. The first
     * watches the group document and shows pendingApprovalsLayout while approvals are pending. The
     * second watches a decoded member subcollection as CarMember objects and shows alertOnLayout,
     * with a cancel action, while any member is on alert.
     */
    public void watchGroupRoles(Group2 group){
        if (group!=null && group.getMembers() != null){
            String groupDocId = group.getGroup_id();
            Map<String,GroupMember> membersMap = group.getAdmins();
            SocialChatActivity.ensureUserIdentity(SocialChatActivity.this);
            for (GroupMember groupMember : membersMap.values()){
                DebugLog.log(StringDecoder.decode(-374746035859022L), StringDecoder.decode(-374797575466574L) + groupMember.getName());
                if (groupMember.getUserID().equals(MasterApplication.encryptedUserKey)){
                    DebugLog.log(StringDecoder.decode(-374831935204942L), StringDecoder.decode(-374883474812494L));
                    isAdmin = true;
                    pendingApprovalsListener = firestore.collection(StringDecoder.decode(-374995143962190L))
                            .document(groupDocId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                // alertShown makes the click listener be attached once, on the
                                // first event with pending approvals; the layout's visibility
                                // still follows every later event.
                                boolean alertShown = false;
                                @Override
                                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {

                                    if (snapshot != null){
                                        Group2 group = snapshot.toObject(Group2.class);

                                        // An event whose group or pending list is null leaves the
                                        // layout as it was; only an empty list hides it.
                                        if (group != null && group.getPending_approvals() != null){
                                            if (group.getPending_approvals().size() > 0){
                                                pendingApprovalsLayout.setVisibility(View.VISIBLE);
                                                if (!alertShown){
                                                    pendingApprovalsLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(SocialChatActivity.this, SocialPendingUsersActivity.class);
                                                            intent.putExtra(StringDecoder.decode(-1173420974353998L), groupDocId);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    alertShown = true;
                                                }
                                            } else {
                                                pendingApprovalsLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            });
                    Query query = firestore.collection(StringDecoder.decode(-375076748340814L)).document(groupDocId)
                            .collection(StringDecoder.decode(-375158352719438L));

                    DebugLog.log(StringDecoder.decode(-375231367163470L), StringDecoder.decode(-375282906771022L));

                    groupRolesListener = query.addSnapshotListener((snapshot, e) -> {
                        boolean alert_on = false;
                        // A null or empty snapshot changes nothing. Otherwise the first member
                        // with is_on_alert set becomes alertMember; with none, the layout hides
                        // and the previous alertMember is kept.
                        if (snapshot != null && snapshot.getDocuments().size()>0) {
                            List<CarMember> membersList = snapshot.toObjects(CarMember.class);
                            for (CarMember alertMember2 : membersList){
                                if (alertMember2.isIs_on_alert()){
                                    alert_on = true;
                                    alertMember = alertMember2;
                                    break;
                                }
                            }
                            if (!alert_on){
                                alertOnLayout.setVisibility(View.GONE);
                                return;
                            }
                            alertOnLayout.setVisibility(View.VISIBLE);
                            cancellingAlertProgressBar.setVisibility(View.GONE);
                            // The click listener is replaced on each event with an alert and reads
                            // alertMember when clicked, so it acts on the member found by the
                            // latest event.
                            alertOnLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (alertMember!=null){
                                        cancellingAlertProgressBar.setVisibility(View.VISIBLE);
                                        firestore.collection(StringDecoder.decode(-643615283555918L))
                                                .document(groupDocId).collection(StringDecoder.decode(-643696887934542L)).document(alertMember.getUserID()).get()
                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onSuccess(DocumentSnapshot memberDocument) {
                                                        // The cancel reads the alert member's current
                                                        // document, then builds one batch: the member's
                                                        // record gets its getLast_online value and false
                                                        // under two decoded keys, a type 21 message names
                                                        // the current user and group, and the group's
                                                        // decoded status field becomes the admin_cancel
                                                        // text. All three writes are added only while
                                                        // MasterApplication.isReady is false.
                                                        CarMember groupMember = memberDocument.toObject(CarMember.class);
                                                        if (groupMember!=null) {
                                                            String fbToken = groupMember.getFb_token();
                                                            DocumentReference userReference = firestore.collection(StringDecoder.decode(-566207087980110L)).document(groupDocId).collection(StringDecoder.decode(-566288692358734L)).document(groupMember.getUserID());
                                                            WriteBatch batch = firestore.batch();
                                                            Map<String, Object> alertStatus = new HashMap<>();
                                                            alertStatus.put(StringDecoder.decode(-566361706802766L), groupMember.getLast_online());
                                                            alertStatus.put(StringDecoder.decode(-566413246410318L), false);
                                                            SocialChatActivity.ensureUserIdentity(SocialChatActivity.this);
                                                            // randomID, eight hex characters, is both the
                                                            // message's msgId and its document id; setId gets a
                                                            // separate 16-character value.
                                                            String randomID = appHelper.randomHex(8);

                                                            ChatMessage newMessage = new ChatMessage();

                                                            newMessage.setId(appHelper.randomHex(16));
                                                            newMessage.setMsgId(randomID);
                                                            newMessage.setFromUserId(MasterApplication.encryptedUserKey);
                                                            newMessage.setFromUserName(MasterApplication.encryptedUserSecret);
                                                            newMessage.setReadByAnyone(false);
                                                            newMessage.setType(21);
                                                            newMessage.setCurrentUserLat(MasterApplication.maxSpeed);
                                                            newMessage.setCurrentUserLon(MasterApplication.totalDistance);
                                                            newMessage.setContent1(MasterApplication.encryptedUserKey);
                                                            newMessage.setContent2(groupId);
                                                            newMessage.setmGroupId(groupId);
                                                            DocumentReference messageRef = firestore.collection(StringDecoder.decode(-566464786017870L)).document(groupId).collection(StringDecoder.decode(-566559275298382L)).document(randomID);
                                                            if (!MasterApplication.isReady){
                                                                batch.set(messageRef, newMessage);
                                                            }

                                                            DocumentReference groupRef = firestore.collection(StringDecoder.decode(-566580750134862L)).document(groupId);
                                                            Map<String, Object> groupStatus = new HashMap<>();
                                                            groupStatus.put(StringDecoder.decode(-566662354513486L), SocialChatActivity.this.getString(R.string.admin_cancel));
                                                            if (!MasterApplication.isReady){
                                                                batch.update(groupRef, groupStatus);
                                                            }
                                                            if (!MasterApplication.isReady){
                                                                batch.update(userReference, alertStatus);
                                                            }
                                                            // After a successful commit the layout hides,
                                                            // sendPushNotification receives the member's fb
                                                            // token as its groupId2 argument, and the progress
                                                            // bar hides; a failed commit leaves the progress bar
                                                            // showing.
                                                            batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void unused) {
                                                                    alertOnLayout.setVisibility(View.GONE);
                                                                    sendPushNotification(fbToken);
                                                                    cancellingAlertProgressBar.setVisibility(View.GONE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });

                                    }
                                }
                            });
                        }
                    });

                    break;
                }
            }
        }
    }

    /**
     * Decides whether the user may leave, from the group document in the local cache. One member,
     * a sole admin other than userKey, or several admins lead to showLeaveDialog; a sole admin
     * equal to userKey only sees a decoded notice with an OK button. A failed cache read is only
     * logged, and a RuntimeExecutionException during the decision repeats it on a server read.
     */
    public void leaveGroup(String userKey, String groupKey){
        if (firestore == null){
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());
        firestore.collection(StringDecoder.decode(-375325856443982L)).document(groupKey).get(Source.CACHE).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                DebugLog.log(StringDecoder.decode(-573079035653710L), StringDecoder.decode(-573130575261262L) + e.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot document) {
                try {
                    Group2 group = document.toObject(Group2.class);
                    if (group != null){
                        ArrayList<GroupMember> membersArray = new ArrayList<>(group.getMembers().values());
                        int membersLength = membersArray.size();
                        if (membersLength == 1){ // last user in group
                            showLeaveDialog();
                        } else {
                            ArrayList<GroupMember> adminsArray = new ArrayList<>(group.getAdmins().values());
                            // Example: 5 members and one admin whose userID equals userKey give
                            // the notice; 5 members and two admins give the leave dialog.
                            if (adminsArray.size() == 1){ // only one admin left
                                if (adminsArray.get(0).getUserID().equals(userKey)) {
                                    Dialog alert = new AlertDialog.Builder(SocialChatActivity.this)
                                            .setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-922749503090254L)))
                                            .setCancelable(true)
                                            .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.OK)), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create();
                                    // The notice is shown only while the activity is not
                                    // finishing, so no window is added to an activity on its way
                                    // out.
                                    if (!SocialChatActivity.this.isFinishing()) {
                                        alert.show();
                                    }
                                } else {
                                    showLeaveDialog();
                                }
                            } else {
                                showLeaveDialog();
                            }
                        }
                    } else {
                        DebugLog.log(StringDecoder.decode(-923191884721742L), StringDecoder.decode(-923243424329294L));
                    }

                } catch (RuntimeExecutionException e){
                    e.printStackTrace();

                    if (firestore == null){
                        firestore = appHelper.initFirestore(getApplicationContext());
                    }
                    appHelper.restoreSessionState(getApplicationContext());
                    // The fallback reads Source.SERVER and repeats the same three-way decision on
                    // that copy; its failure is only logged.
                    firestore.collection(StringDecoder.decode(-923252014263886L)).document(groupKey).get(Source.SERVER).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            DebugLog.log(StringDecoder.decode(-202543617093198L), StringDecoder.decode(-202595156700750L) + e.getMessage());
                        }
                    }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot doc) {
                            Group2 group = doc.toObject(Group2.class);
                            if (group != null){
                                ArrayList<GroupMember> membersArray = new ArrayList<>(group.getMembers().values());
                                int membersLength = membersArray.size();
                                if (membersLength == 1){ // last user in group
                                    showLeaveDialog();
                                } else {
                                    ArrayList<GroupMember> adminsArray = new ArrayList<>(group.getAdmins().values());
                                    if (adminsArray.size() == 1){ // only one admin left
                                        if (adminsArray.get(0).getUserID().equals(userKey)) {
                                            Dialog alert = new AlertDialog.Builder(SocialChatActivity.this)
                                                    .setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-334914509155918L)))
                                                    .setCancelable(true)
                                                    .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.OK)), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create();
                                            if (!SocialChatActivity.this.isFinishing()) {
                                                alert.show();
                                            }
                                        } else {
                                            showLeaveDialog();
                                        }
                                    } else {
                                        showLeaveDialog();
                                    }
                                }
                            } else {
                                DebugLog.log(StringDecoder.decode(-335356890787406L), StringDecoder.decode(-335408430394958L));
                            }
                        }
                    });

                }
            }
        });
    }
    /**
     * Removes the group from MasterApplication.accounts by matching getId() against groupKey. When
     * none remain, MasterService is running and isDisabled is set, it broadcasts to this package
     * only. It then hides the group controls and builds one batch from both member references,
     * both member fields keyed by a decoded prefix plus userKey, and a type 4 message. The
     * activity finishes once the batch completes, whether it succeeded or not; push.unsubscribeFromTopic(groupKey)
     * runs only on success.
     */
    public void removeMemberFromGroup(String userKey, String groupKey){
        if (MasterApplication.accounts != null){
            Iterator<UserStatus> iterator = MasterApplication.accounts.iterator();
            while (iterator.hasNext()) {
                // Only the first account whose getId equals groupKey is removed; removing through
                // the iterator keeps the loop valid while the list changes.
                if (iterator.next().getId().equals(groupKey)) {
                    iterator.remove();
                    break;
                }
            }
            if (MasterApplication.accounts.size() == 0 && appHelper.isServiceRunning(MasterService.class, SocialChatActivity.this)) {
                if (MasterApplication.isDisabled){
                    Intent output = new Intent(StringDecoder.decode(-373401711095374L));
                    output.setAction(StringDecoder.decode(-373629344362062L));
                    output.putExtra(StringDecoder.decode(-373856977628750L), true);
                    output.setPackage(getPackageName());
                    sendBroadcast(output);
                }
            }
        }
        // The menu button, approvals banner and message box hide before the batch is built, so no
        // further message can be typed while it commits.
        moreGroupButton.setVisibility(View.GONE);
        pendingApprovalsLayout.setVisibility(View.GONE);
        messageBoxLayout.setVisibility(View.GONE);
        if (firestore == null){
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());

        // One batch keeps both deletes and both field removals together: Firestore commits all of
        // them or none.
        WriteBatch removeFromGroup = firestore.batch();
        DocumentReference userRef = firestore.collection(StringDecoder.decode(-374033071287886L))
                .document(userKey).collection(StringDecoder.decode(-374080315928142L)).document(groupKey);
        removeFromGroup.delete(userRef);
        DocumentReference groupRef = firestore.collection(StringDecoder.decode(-374110380699214L)).document(groupKey)
                .collection(StringDecoder.decode(-374191985077838L)).document(userKey);
        removeFromGroup.delete(groupRef);

        DocumentReference groupDocRef = firestore.collection(StringDecoder.decode(-374264999521870L)).document(groupKey);
        Map<String, Object> removeData = new HashMap<>();
        removeData.put(StringDecoder.decode(-374346603900494L) + userKey, FieldValue.delete());
        removeFromGroup.update(groupDocRef, removeData);

        DocumentReference groupDocRef2 = firestore.collection(StringDecoder.decode(-374380963638862L)).document(groupKey);
        Map<String, Object> removeData2 = new HashMap<>();
        removeData2.put(StringDecoder.decode(-374462568017486L) + userKey, FieldValue.delete() );
        removeFromGroup.update(groupDocRef2, removeData2);

        ensureUserIdentity(SocialChatActivity.this);
        String uuid = appHelper.randomHex(8);
        ChatMessage newMessage = new ChatMessage();
        newMessage.setId(appHelper.randomHex(16));
        newMessage.setFromUserId(MasterApplication.encryptedUserKey);
        newMessage.setFromUserName(MasterApplication.encryptedUserSecret);
        newMessage.setReadByAnyone(false);
        newMessage.setType(4);
        newMessage.setCurrentUserLat(MasterApplication.maxSpeed);
        newMessage.setCurrentUserLon(MasterApplication.totalDistance);
        newMessage.setmGroupId(groupKey);
        DocumentReference messageRef = firestore.collection(StringDecoder.decode(-374501222723150L)).document(groupKey).collection(StringDecoder.decode(-374595712003662L)).document(uuid);
        if (!MasterApplication.isReady){
            removeFromGroup.set(messageRef, newMessage);
        }
        DebugLog.log(StringDecoder.decode(-374617186840142L), StringDecoder.decode(-374668726447694L));

        removeFromGroup.commit()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        finish();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        FirebaseMessaging push = FirebaseMessaging.getInstance();
                        push.unsubscribeFromTopic(groupKey);
                    }
                });
    }
    AppHelper appHelper;

    /**
     * Result code 5414 finishes this screen whatever request it answers. An OK result for request
     * 3648 refreshes the header when a decoded extra is present: join link, name, picture name and
     * isAlertOn, which falls back to false when missing. A null or default picture name shows one
     * of two drawables, chosen by whether MasterApplication.statusA equals a decoded value; any
     * other name is loaded with Glide.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log(StringDecoder.decode(-367109584006734L), StringDecoder.decode(-367156828646990L) + resultCode);
        if (resultCode == 5414){
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 3648){
            if (data != null){
                if (data.getStringExtra(StringDecoder.decode(-367212663221838L))!=null){
                    groupJoinLink = data.getStringExtra(StringDecoder.decode(-367255612894798L));
                    groupName = data.getStringExtra(StringDecoder.decode(-367298562567758L));
                    groupNameView.setText(groupName);
                    groupPicName = data.getStringExtra(StringDecoder.decode(-367341512240718L));
                    DebugLog.log(StringDecoder.decode(-367380166946382L), StringDecoder.decode(-367431706553934L) + isAlertOn);
                    isAlertOn = data.getBooleanExtra(StringDecoder.decode(-367504720997966L), false);
                    DebugLog.log(StringDecoder.decode(-367543375703630L), StringDecoder.decode(-367594915311182L) + isAlertOn);
                    String bucketName = new String(Base64.decode(MainActivity.sS3GroupsPath(), Base64.URL_SAFE));
                    DebugLog.log(StringDecoder.decode(-367667929755214L), StringDecoder.decode(-367715174395470L) + bucketName + groupPicName);
                    if (groupPicName == null || groupPicName.equals(StringDecoder.decode(-367792483806798L))){
                        groupPicView.setImageDrawable(getDrawable(MasterApplication.statusA.equals(StringDecoder.decode(-367796778774094L)) ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue));
                    } else {
                        Glide.with(getApplicationContext()).load(bucketName+groupPicName).into(groupPicView);
                    }
                    DebugLog.log(StringDecoder.decode(-367809663675982L), StringDecoder.decode(-367856908316238L) + groupJoinLink);
                }
            }
        }
    }

    /**
     * The first back press while the attach menu is open only closes it. Otherwise any voice note
     * on SocialChatAdapter's shared static player is stopped, its progress handler callbacks are
     * removed, and the playing name, position -1 and isPlaying false are reset before the screen
     * closes.
     */
    @Override
    public void onBackPressed() {
        if (isAttachMenuOpen){
            DebugLog.log(StringDecoder.decode(-379126902500942L), StringDecoder.decode(-379161262239310L));
            hideAttachMenu();
        } else { // Stops a voice note that may still be playing
            DebugLog.log(StringDecoder.decode(-379169852173902L), StringDecoder.decode(-379204211912270L));
            if (SocialChatAdapter.mediaPlayer != null) {
                SocialChatAdapter.mediaPlayer.stop();
                SocialChatAdapter.mediaPlayer = null;
                if (SocialChatAdapter.progressHandler != null) {
                    SocialChatAdapter.progressHandler.removeCallbacksAndMessages(null);
                    SocialChatAdapter.progressHandler = null;
                }
                SocialChatAdapter.playingFileName = StringDecoder.decode(-379212801846862L);
                SocialChatAdapter.playingPosition = -1;
                SocialChatAdapter.isPlaying = false;
            }
            super.onBackPressed();
        }
    }

    /**
     * Binds views and listeners, restores the user identity, then opens the group from the intent.
     * With a decoded boolean extra set, the group is read from the local cache to fill the header
     * before loadGroupChat; otherwise id, picture, name and join link come from extras and
     * loadGroupChat is told whether a decoded service extra is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_chat);
        appHelper = AppHelper.getInstance();
        getWindow().setBackgroundDrawableResource(R.drawable.social_background);
        powerManager =  (PowerManager) getSystemService(StringDecoder.decode(-367904152956494L));
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running while this screen exists, until onDestroy
            // releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode(-367929922760270L));
            wakeLock.acquire();
            DebugLog.log(StringDecoder.decode(-368045886877262L), StringDecoder.decode(-368123196288590L));
        }
        // MasterApplication.flagE2 is true only when MainActivity.getDisplayMode returns 2.
        MasterApplication.flagE2 = MainActivity.getDisplayMode(SocialChatActivity.this) == 2;
        DebugLog.log(StringDecoder.decode(-368191915765326L), StringDecoder.decode(-368247750340174L) + MasterApplication.flagE2);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        attachButton = findViewById(R.id.ivAttach);
        attachCard = findViewById(R.id.cvAttach);
        // Posting the hide lets the card be laid out first; INVISIBLE keeps its size, which both
        // reveal animations need for their centre and radius.
        attachCard.post(new Runnable() {
            @Override
            public void run() {
                attachCard.setVisibility(View.INVISIBLE);
            }
        });

        attachAudioItem = findViewById(R.id.llAttachAudio);
        attachCameraItem = findViewById(R.id.llAttachCamera);
        attachGalleryItem = findViewById(R.id.llAttachGallery);
        messageBoxLayout = findViewById(R.id.clMessageBox);
        backToSocialButton = findViewById(R.id.btnBackToSocial);
        groupPicView = findViewById(R.id.ivGroupPic);
        rootLayout = findViewById(R.id.rootChat);
        sendButton = findViewById(R.id.fabSend);
        groupNameView = findViewById(R.id.tvGroupName);
        moreGroupButton = findViewById(R.id.ivMoreGroup);
        pendingApprovalsLayout = findViewById(R.id.flPendingApprovals);
        alertOnLayout = findViewById(R.id.llAlertOn);
        cancellingAlertProgressBar = findViewById(R.id.pbCancellingAlert);
        quotedMsgContainer = findViewById(R.id.flQuotedMsg);
        recordingStatsLayout = findViewById(R.id.llRecordingStats);
        micRecordingIcon = findViewById(R.id.ivMicRecording);
        recordingChronometer = findViewById(R.id.chRecording);
        cancelSendAudioText = findViewById(R.id.tvCancelSendAudio);
        closeQuoteButton = findViewById(R.id.ivCloseQuote);
        sendingTextProgressBar = findViewById(R.id.pbSendingText);
        messageInput = findViewById(R.id.etMessage);
        chatProgressBar = findViewById(R.id.pbChat);
        sendProgressBar = findViewById(R.id.pbSend);
        scrollDownButton = findViewById(R.id.fabScrollDown);
        quotedUserNameText = findViewById(R.id.tvUserNameQuoted);
        quotedMessageText = findViewById(R.id.tvMessageQuoted);
        quoteLineView = findViewById(R.id.vLeftLine);

        attachButton.setOnClickListener((view)->onAttachButtonClick(view));
        attachCameraItem.setOnTouchListener((view, motionEvent)->onAttachCameraTouch(view, motionEvent));
        attachGalleryItem.setOnTouchListener((view, motionEvent)->onGalleryTouch(view, motionEvent));
        attachAudioItem.setOnTouchListener((view, motionEvent)->onAudioAttachTouch(view, motionEvent));
        messageInput.setOnClickListener((view)-> onMessageBoxClick(view));
        messageInput.setOnFocusChangeListener((view, hasFocus)-> onMessageFocusChanged(view, hasFocus));
        closeQuoteButton.setOnClickListener(view -> clearQuote(view));

        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-368294994980430L), MODE_PRIVATE);
        }
        // With no user key and a false decoded registration flag, onCreate returns here:
        // firestore, messagesListener, the send button and the list are never set up, and no group
        // is loaded.
        if (MasterApplication.encryptedUserKey == null || MasterApplication.encryptedUserKey.equals(StringDecoder.decode(-368389484260942L))) {
            boolean didReg = false;
            didReg = MasterApplication.prefs.getBoolean(StringDecoder.decode(-368393779228238L), false);
            if (!didReg) {
                return;
            }
            String clearId = String.valueOf(MasterApplication.prefs.getInt(StringDecoder.decode(-368561282952782L), -1));
            String clearNamer = MasterApplication.prefs.getString(StringDecoder.decode(-368694426938958L), StringDecoder.decode(-368861930663502L));
            // The key is built as in ensureUserIdentity, from the stored id and name, but without
            // the sentinel checks.
            MasterApplication.encryptedUserKey = appHelper.stripUnsafeChars(Base64.encodeToString((clearId + clearNamer).getBytes(), Base64.DEFAULT));
            MasterApplication.encryptedUserSecret = MasterApplication.prefs.getString(StringDecoder.decode(-368922060205646L), StringDecoder.decode(-369085268962894L));
        }

        if (firestore == null){
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());

        messagesListener = (snapshot, e) -> onMessagesLoaded(snapshot, e);

        // Checked once here; onRequestPermissionsResult refreshes it after the permission prompt.
        if (ContextCompat.checkSelfPermission(SocialChatActivity.this, StringDecoder.decode(-369119628701262L)) == PackageManager.PERMISSION_GRANTED) {
            hasRecordPermission = true;
        } else {
            hasRecordPermission = false;
        }

        moreGroupButton.setOnClickListener(this::showGroupMenu);
        sendButton.setOnTouchListener((view, event) -> onMicTouch(view, event));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (isVoiceMode){
                    if (s.toString().equals(StringDecoder.decode(-564570705440334L))){
                        sendButton.setImageResource(R.drawable.ic_mic_black_24dp);
                    } else {
                        sendButton.setImageResource(R.drawable.ic_send_black_24dp);
                    }
                } else {
                    if (s.toString().equals(StringDecoder.decode(-564575000407630L))) {
                        sendButton.setImageResource(R.drawable.ic_mic_black_24dp);
                    } else {
                        sendButton.setImageResource(R.drawable.ic_send_black_24dp);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DebugLog.log(StringDecoder.decode(-564338777206350L), StringDecoder.decode(-564394611781198L) + s + StringDecoder.decode(-564459036290638L) + start + StringDecoder.decode(-564489101061710L) + before + StringDecoder.decode(-564523460800078L) + count);
                // count is the number of characters this change inserted, so single keystrokes
                // never reach processLink while a paste of three or more characters does;
                // processLink then scans the whole text.
                if (count>2){
                    processLink(s.toString());
                }
            }

        });
        backToSocialButton.setOnTouchListener((view, event) -> onBackTouch(view, event));
        scrollDownButton.setOnClickListener(view -> onScrollDownClick(view));

        chatRecyclerView = findViewById(R.id.rvChat);
        chatRecyclerView.setVisibility(View.INVISIBLE);
        chatRecyclerView.setAlwaysDrawnWithCacheEnabled(true);
        chatRecyclerView.setItemViewCacheSize(50);
        chatRecyclerView.setDrawingCacheEnabled(true);
        chatRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // Runs on scroll state changes, not on every scrolled pixel. It resizes the window of
        // messages drawn from latestSnapshot and shows or hides the scroll-down button.
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int snapshotSize = -1;
                if (latestSnapshot != null){
                    snapshotSize = latestSnapshot.size();
                }
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                DebugLog.log(StringDecoder.decode(-442756842991182L), StringDecoder.decode(-442812677566030L) + lastCompletelyVisibleItemPosition + StringDecoder.decode(-442902871879246L) + snapshotSize + StringDecoder.decode(-442963001421390L) + messageLimit + StringDecoder.decode(-443091850440270L) + firstCompletelyVisibleItemPosition);
                final int preloadSize = 50;
                final int preloadOffset = 2;
                // At the newest message with a window above 50, the list is rebuilt from the
                // newest 50 documents and the limit returns to 50.
                if (firstCompletelyVisibleItemPosition == 0 && messageLimit>preloadSize){
                    DebugLog.log(StringDecoder.decode(-443173454818894L), StringDecoder.decode(-443229289393742L));
                    try {
                        messageLimit = preloadSize;
                        int before = latestSnapshot.size()>preloadSize ? preloadSize : latestSnapshot.size();
                        chatAdapter.clearMessages();
                        for (int i = 0; i < before; i++) {
                            ChatMessage newMessage = latestSnapshot.getDocuments().get(i).toObject(ChatMessage.class);
                            if (newMessage!=null){
                                newMessage.setLoadFromCache(false);
                                chatAdapter.addMessage(newMessage);
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                        if (chatRecyclerView != null){
                            chatRecyclerView.scrollToPosition(0);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else  if (messageLimit - preloadOffset < lastCompletelyVisibleItemPosition && snapshotSize + 1 >= messageLimit ){
                    if (latestSnapshot != null){
                        DebugLog.log(StringDecoder.decode(-443302303837774L), StringDecoder.decode(-443358138412622L));
                        try {
                            messageLimit += preloadSize;
                            int before = latestSnapshot.size()>messageLimit ?  messageLimit : latestSnapshot.size();
                            chatAdapter.clearMessages();
                            for (int i = 0; i < before; i++) {
                                ChatMessage newMessage = latestSnapshot.getDocuments().get(i).toObject(ChatMessage.class);
                                if (newMessage!=null){
                                    newMessage.setLoadFromCache(false);
                                    chatAdapter.addMessage(newMessage);
                                }
                            }
                            chatAdapter.notifyDataSetChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With the reversed layout, canScrollVertically(1) is false at the newest message;
                // there, once scrolling is idle, the button shrinks and hides, and anywhere else
                // it pops in if not already visible.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    scrollDownButton.animate().withLayer().scaleY(0).scaleX(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            scrollDownButton.setVisibility(View.GONE);
                        }
                    }).start();
                } else {
                    if (scrollDownButton.getVisibility() != View.VISIBLE){
                        scrollDownButton.setScaleX(0);
                        scrollDownButton.setScaleY(0);
                        scrollDownButton.setVisibility(View.VISIBLE);
                        scrollDownButton.animate().withLayer().scaleY(1).scaleX(1).start();
                    }
                }
            }
        });

        // Reverse layout with stack-from-end puts adapter position 0, the newest document, at the
        // bottom next to the input, which is why every jump to the newest message targets position
        // 0.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        // Item animations are off, so the full notifyDataSetChanged refills replace rows without
        // animating them.
        chatRecyclerView.setItemAnimator(null);
        chatAdapter = new SocialChatAdapter(SocialChatActivity.this);
        chatAdapter.setHasStableIds(true); // Enable stable IDs

        // A swipe toward the end edge turns a row into a quote. getSwipeDirs allows it only for
        // view types 2, 3, 5, 6 and 25 to 28 and returns 0 for all others.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.END) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int viewType = viewHolder.getItemViewType();
                switch (viewType) {
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    default:
                        return 0;
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The drawn offset is two thirds of the finger's travel: a 300 px drag moves the
                // row 200 px.
                dX = (float) (dX / 1.5);
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false; // No item move on drag
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                final int viewType = viewHolder.getItemViewType();
                DebugLog.log(StringDecoder.decode(-228661313220174L), StringDecoder.decode(-228712852827726L) + viewType);
                // notifyItemChanged rebinds the swiped row, which brings it back into place since
                // nothing is removed from the adapter.
                chatAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                chatRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The quote bar is shown before the type switch. Types 3, 6, 25 and 26 use
                        // the other-user colour and show the row's user name; types 2, 5, 27 and
                        // 28 use the own colour and a decoded label. The user id comes from the
                        // row's view tag, and audio rows quote their length text between decoded
                        // fragments.
                        quotedMsgContainer.setVisibility(View.VISIBLE);
                        switch (viewType) {
                            case 3:

                                quoteLineView.setBackgroundColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_other));
                                quotedUserNameText.setTextColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_other));
                                SocialChatAdapter.MessageViewHolder mR_h = (SocialChatAdapter.MessageViewHolder) viewHolder;
                                quotedUserId = (String)viewHolder.itemView.getTag();
                                quotedUserName = mR_h.userNameText.getText().toString();
                                quotedContent = mR_h.messageText.getText().toString();
                                quotedUserNameText.setText(quotedUserName);
                                quotedMessageText.setText(quotedContent);
                                break;
                            case 2:
                                quoteLineView.setBackgroundColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_me));
                                quotedUserNameText.setTextColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_me));
                                SocialChatAdapter.MessageViewHolder mS_h = (SocialChatAdapter.MessageViewHolder) viewHolder;
                                quotedUserId = (String)viewHolder.itemView.getTag();
                                quotedUserName = mS_h.userNameText.getText().toString();
                                quotedContent = mS_h.messageText.getText().toString();
                                quotedUserNameText.setText(StringDecoder.decode(-1099581896601166L));
                                quotedMessageText.setText(quotedContent);
                                break;
                            case 5:
                                quoteLineView.setBackgroundColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_me));
                                quotedUserNameText.setTextColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_me));
                                SocialChatAdapter.AudioViewHolder aS_h = (SocialChatAdapter.AudioViewHolder) viewHolder;
                                quotedUserId = (String)viewHolder.itemView.getTag();
                                quotedUserName = aS_h.userNameText.getText().toString();
                                quotedContent = StringDecoder.decode(-1099362853269070L) + aS_h.audioLengthText.getText() + StringDecoder.decode(-1099453047582286L);
                                quotedUserNameText.setText(StringDecoder.decode(-1099461637516878L));
                                quotedMessageText.setText(quotedContent);
                                break;
                            case 6:
                                quoteLineView.setBackgroundColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_other));
                                quotedUserNameText.setTextColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_other));
                                SocialChatAdapter.AudioViewHolder aR_h = (SocialChatAdapter.AudioViewHolder) viewHolder;
                                quotedUserId = (String)viewHolder.itemView.getTag();
                                quotedUserName = aR_h.userNameText.getText().toString();
                                quotedContent = StringDecoder.decode(-1099483112353358L) + aR_h.audioLengthText.getText() + StringDecoder.decode(-1099573306666574L);
                                quotedUserNameText.setText(quotedUserName);
                                quotedMessageText.setText(quotedContent);
                                break;
                            case 25:
                            case 26:
                                quoteLineView.setBackgroundColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_other));
                                quotedUserNameText.setTextColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_other));
                                SocialChatAdapter.QuoteViewHolder qR_h = (SocialChatAdapter.QuoteViewHolder) viewHolder;
                                quotedUserId = (String)viewHolder.itemView.getTag();
                                quotedUserName = qR_h.userNameText.getText().toString();
                                quotedContent = qR_h.messageText.getText().toString();
                                quotedUserNameText.setText(quotedUserName);
                                quotedMessageText.setText(quotedContent);
                                break;
                            case 27:
                            case 28:
                                quoteLineView.setBackgroundColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_me));
                                quotedUserNameText.setTextColor(ContextCompat.getColor(SocialChatActivity.this, R.color.quote_me));
                                SocialChatAdapter.QuoteViewHolder qS_h = (SocialChatAdapter.QuoteViewHolder) viewHolder;
                                quotedUserId = (String)viewHolder.itemView.getTag();
                                quotedUserName = qS_h.userNameText.getText().toString();
                                quotedContent = qS_h.messageText.getText().toString();
                                quotedUserNameText.setText(StringDecoder.decode(-1099603371437646L));
                                quotedMessageText.setText(quotedContent);
                                break;
                            default: // view type that cannot be quoted
                                return;
                        }
                        // Show keyboard:
                        messageInput.requestFocus();
                        // Focus is requested again 100 ms later, followed by showSoftInput when an
                        // InputMethodManager was found.
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(StringDecoder.decode(-1099624846274126L));
                        messageInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messageInput.requestFocus();
                                if (inputMethodManager != null) {
                                    inputMethodManager.showSoftInput(messageInput, 0);
                                }
                            }
                        }, 100);

                    }
                });

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(chatRecyclerView);
        chatRecyclerView.setAdapter(chatAdapter);

        Intent data = getIntent();
        if (data != null) {
            // A decoded boolean extra selects the cache path, where the group document is read
            // from local data to fill the header first.
            if (data.getBooleanExtra(StringDecoder.decode(-369257067654734L), false)) {
                groupId = data.getStringExtra(StringDecoder.decode(-369381621706318L));
                DebugLog.log(StringDecoder.decode(-369441751248462L), StringDecoder.decode(-369488995888718L));
                DocumentReference groupRef = firestore.collection(StringDecoder.decode(-369609254973006L)).document(groupId);
                DebugLog.log(StringDecoder.decode(-369690859351630L), StringDecoder.decode(-369742398959182L));
                groupRef.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        try {
                            // getResult throws RuntimeExecutionException when the cache read
                            // failed; the catch then loads the chat with only the id from the
                            // intent, without the header and without setting pendingMemberCheck.
                            DocumentSnapshot groupSnapshot = task.getResult();
                            if (groupSnapshot != null){
                                Group2 group = groupSnapshot.toObject(Group2.class);
                                if (group != null){
                                    groupPicName = group.getPic_name();
                                    groupName = group.getName();
                                    groupJoinLink = group.getJoin_link();
                                    groupNameView.setText(groupName);
                                    groupNameView.setVisibility(View.VISIBLE);
                                    if (groupPicName != null && !groupPicName.equals(StringDecoder.decode(-583704784744014L))){
                                        String bucketName = new String(Base64.decode(MainActivity.sS3GroupsPath(), Base64.URL_SAFE));
                                        try {
                                            Glide.with(getApplicationContext()).load(bucketName+groupPicName).into(groupPicView);
                                        } catch (IllegalArgumentException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            chatProgressBar.setVisibility(View.VISIBLE);
                            needsScrollToTop = false;
                            // The assignment inside the call stores groupId in
                            // MasterApplication.labelD2 and passes the same id to removeFromCache.
                            removeFromCache(MasterApplication.labelD2 = groupId);
                            // pendingMemberCheck is set before loadGroupChat; onMessagesLoaded
                            // clears it on the first server snapshot.
                            pendingMemberCheck = true;
                            DebugLog.log(StringDecoder.decode(-583709079711310L), StringDecoder.decode(-583756324351566L));
                            loadGroupChat(StringDecoder.decode(-583764914286158L), false);
                            // The progress bar shows and hides within this synchronous pass, since
                            // loadGroupChat only starts asynchronous reads.
                            chatProgressBar.setVisibility(View.GONE);
                        } catch (RuntimeExecutionException | NullPointerException e){
                            e.printStackTrace();
                            groupId = data.getStringExtra(StringDecoder.decode(-583889468337742L));
                            chatProgressBar.setVisibility(View.VISIBLE);
                            needsScrollToTop = false;
                            removeFromCache(MasterApplication.labelD2 = groupId);
                            DebugLog.log(StringDecoder.decode(-583949597879886L), StringDecoder.decode(-583996842520142L));
                            loadGroupChat(StringDecoder.decode(-584005432454734L), false);
                            chatProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                DebugLog.log(StringDecoder.decode(-369785348632142L), StringDecoder.decode(-369836888239694L));
                groupId = data.getStringExtra(StringDecoder.decode(-369845478174286L));
                groupPicName = data.getStringExtra(StringDecoder.decode(-369909902683726L));
                groupName = data.getStringExtra(StringDecoder.decode(-369978622160462L));
                groupJoinLink = data.getStringExtra(StringDecoder.decode(-370051636604494L));
                needsScrollToTop = false;
                removeFromCache(MasterApplication.labelD2 = groupId);
                DebugLog.log(StringDecoder.decode(-370141830917710L), StringDecoder.decode(-370189075557966L));
                // fromService is true whenever the decoded extra is present, whatever its value;
                // onGroupLoaded then sends its broadcast.
                loadGroupChat(StringDecoder.decode(-370197665492558L), data.hasExtra(StringDecoder.decode(-370223435296334L)));
            }
        }
    }

    /**
     * Releases the wake lock, sets MasterApplication.labelD2 to a decoded value, removes every
     * snapshot listener registered here, and drops the adapter, list and listener so late
     * callbacks find nulls; onTextMessageSaved and onScrollDownClick check chatRecyclerView before
     * use.
     */
    @Override
    protected void onDestroy() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        MasterApplication.labelD2 = StringDecoder.decode(-379277226356302L);
        if (messagesQueryListener!=null){
            messagesQueryListener.remove();
        }
        if (pendingApprovalsListener!=null){
            pendingApprovalsListener.remove();
            DebugLog.log(StringDecoder.decode(-379281521323598L), StringDecoder.decode(-379358830734926L));
        }
        if (groupRolesListener!=null){
            groupRolesListener.remove();
            DebugLog.log(StringDecoder.decode(-379526334459470L), StringDecoder.decode(-379603643870798L));
        }
        if (chatAdapter != null){
            chatAdapter.clearMessages();
            chatAdapter = null;
        }
        if (chatRecyclerView != null){
            chatRecyclerView.setVisibility(View.INVISIBLE);
            chatRecyclerView = null;
        }
        messagesListener = null;
        super.onDestroy();
        if (!isDestroyed()) {
            Glide.with(this).pauseRequests();
        }
    }

    @Override
    protected void onPause() {
        // labelD2 holds this group's id only while the screen is resumed: onResume sets it and
        // onPause resets it to a decoded value.
        MasterApplication.labelD2 = StringDecoder.decode(-379217096814158L);
        super.onPause();
    }

    /**
     * Request codes pair by leading digit: 1176 and 1415 for the file picker, 2176 and 2415 for
     * the gallery, 3176 and 3415 for audio; 1191 is the record permission and 3648 the group info
     * screen. They must stay distinct because onRequestPermissionsResult and onActivityResult
     * branch on them.
     */
    private final int fileRequestCode = 1176;
    private final int galleryRequestCode = 2176;
    private final int audioRequestCode = 3176;
    private final int filePermissionRequestCode = 1415;
    private final int galleryPermissionRequestCode = 2415;
    private final int audioPermissionRequestCode = 3415;
    private static final int REQUEST_CODE_RECORD_AUDIO = 1191;
    /**
     * Every branch checks the permissions again rather than reading grantResults, and a denial
     * does nothing. The gallery case opens FilePickerActivity with a third extra, not the chooser
     * onGalleryTouch starts, under the same galleryRequestCode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_RECORD_AUDIO){
            if (ContextCompat.checkSelfPermission(SocialChatActivity.this, StringDecoder.decode(-377305836367438L)) == PackageManager.PERMISSION_GRANTED) {
                hasRecordPermission = true;
            } else {
                hasRecordPermission = false;
            }
        } else if (requestCode == filePermissionRequestCode) {
            String[] permissionsToCheck = new String[]{
                    StringDecoder.decode(-377443275320910L),
                    StringDecoder.decode(-377619368980046L),
                    StringDecoder.decode(-377799757606478L)
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissionsToCheck = new String[] {
                        StringDecoder.decode(-377911426756174L)
                };
            }
            if (appHelper.hasPermissions(SocialChatActivity.this, permissionsToCheck)){
                Intent intentShareFile = new Intent(SocialChatActivity.this, FilePickerActivity.class);
                intentShareFile.putExtra(StringDecoder.decode(-378023095905870L), getString(R.string.Select_photo));
                intentShareFile.putExtra(StringDecoder.decode(-378078930480718L), true);
                startActivityForResult(intentShareFile, fileRequestCode);
            }
        } else if (requestCode == galleryPermissionRequestCode) {
            String[] permissionsToCheck = new String[]{
                    StringDecoder.decode(-378108995251790L),
                    StringDecoder.decode(-378285088910926L)
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || appHelper.hasPermissions(SocialChatActivity.this, permissionsToCheck)) {
                Intent intentShareFile = new Intent(SocialChatActivity.this, FilePickerActivity.class);
                intentShareFile.putExtra(StringDecoder.decode(-378465477537358L), getString(R.string.Select_photo));
                intentShareFile.putExtra(StringDecoder.decode(-378521312112206L), true);
                intentShareFile.putExtra(StringDecoder.decode(-378555671850574L), true);
                startActivityForResult(intentShareFile, galleryRequestCode);
            }
        } else if (requestCode == audioPermissionRequestCode) {
            String[] permissionsToCheck = new String[]{
                    StringDecoder.decode(-378590031588942L),
                    StringDecoder.decode(-378766125248078L)
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || appHelper.hasPermissions(SocialChatActivity.this, permissionsToCheck)) {
                Intent intent = new Intent();
                intent.setType(StringDecoder.decode(-378946513874510L));
                intent.setAction(StringDecoder.decode(-378980873612878L));
                startActivityForResult(Intent.createChooser(intent, getString(R.string.Select_photo)), audioRequestCode);
            }
        }
    }

    /**
     * Restores labelD2 to this group and cancels the notification with id groupId.hashCode() + 1;
     * int addition wraps, so a hash of Integer.MAX_VALUE gives Integer.MIN_VALUE.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MasterApplication.labelD2 = groupId;
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-379221391781454L));
        if (notificationManager != null && groupId != null) {
            notificationManager.cancel(groupId.hashCode() + 1);
        }
    }

    /**
     * Builds a type 5 message with the file name as content1, the first argument as content2 and
     * the duration as content3, and sets the group's decoded status field to the user secret, a
     * decoded separator and that duration. Both writes join the batch only while
     * MasterApplication.isReady is false. Success goes to onTextMessageSent; failure hides the
     * progress and restores the input.
     */
    public void sendMediaMessage(final String pContent2, final String p_content1, final String pContent3){
        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-375587849449038L), SocialChatActivity.this);
        if (firestore == null){
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());
        final WriteBatch batch = firestore.batch();
        SocialChatActivity.ensureUserIdentity(getApplicationContext());
        String randomID = appHelper.randomHex(8);

        ChatMessage newMessage = new ChatMessage();

        newMessage.setId(appHelper.randomHex(16));
        newMessage.setMsgId(randomID);
        newMessage.setFromUserId(MasterApplication.encryptedUserKey);
        newMessage.setFromUserName(MasterApplication.encryptedUserSecret);
        newMessage.setReadByAnyone(false);
        newMessage.setType(5);
        newMessage.setCurrentUserLat(MasterApplication.maxSpeed);
        newMessage.setCurrentUserLon(MasterApplication.totalDistance);
        newMessage.setContent1(p_content1);
        DebugLog.log(StringDecoder.decode(-375665158860366L), StringDecoder.decode(-375720993435214L) + p_content1);
        newMessage.setContent2(pContent2);
        newMessage.setContent3(pContent3);
        newMessage.setmGroupId(groupId);
        DocumentReference messageRef = firestore.collection(StringDecoder.decode(-375815482715726L)).document(groupId).collection(StringDecoder.decode(-375909971996238L)).document(randomID);
        if (!MasterApplication.isReady){
            batch.set(messageRef, newMessage);
        }
        DebugLog.log(StringDecoder.decode(-375931446832718L), StringDecoder.decode(-375982986440270L));
        // A failed commit does not set isReady back, so the next snapshot plays no incoming cue
        // before onMessagesLoaded sets it true again.
        isReady = false;
        DocumentReference groupRef = firestore.collection(StringDecoder.decode(-376060295851598L)).document(groupId);
        Map<String, Object> groupStatus = new HashMap<>();
        groupStatus.put(StringDecoder.decode(-376141900230222L), MasterApplication.encryptedUserSecret + StringDecoder.decode(-376197734805070L) + pContent3);
        if (!MasterApplication.isReady){
            batch.update(groupRef, groupStatus);
        }

        batch.commit()
            .addOnSuccessListener(command -> onTextMessageSent(pContent3, command))
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    sendProgressBar.setVisibility(View.GONE);
                    resetInputView();
                }
            });
    }

    /**
     * Returns at once while MasterApplication.isReady is true, and in the background also when a
     * proxy is enabled. It posts a body concatenated from decoded fragments, groupId2, the group
     * name twice, the user key and the secret to a URL Base64-decoded from MainActivity.sFBURL.
     * The client allows only TLS 1.2 with three AES-128-GCM suites, 20 s timeouts and retries; an
     * IOException is logged.
     */
    public void sendPushNotification(String groupId2){
        if (MasterApplication.isReady){
            return;
        }
        AsyncTask<Void, Void, Void> aT = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (AppHelper.getInstance().isProxyEnabled(SocialChatActivity.this.getApplicationContext())){
                    return null;
                }
                String[] urls = new String[1];
                String bucketName = new String(Base64.decode(MainActivity.sFBURL(), Base64.URL_SAFE));
                urls[0] = bucketName;

                String authToken = AppHelper.getInstance().buildFirebaseUrl();

                ConnectionSpec spec = new ConnectionSpec
                        .Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                String pushNotificationData = StringDecoder.decode(-640784900107854L) + groupId2 + StringDecoder.decode(-640832144748110L) +
                        groupName + StringDecoder.decode(-641386195529294L)+
                        StringDecoder.decode(-641802807357006L)+ StringDecoder.decode(-641832872128078L)
                        +groupName+
                        StringDecoder.decode(-642172174544462L) + MasterApplication.encryptedUserKey + StringDecoder.decode(-642262368857678L) + MasterApplication.encryptedUserSecret + StringDecoder.decode(-642361153105486L);
                DebugLog.log(StringDecoder.decode(-642593081339470L), StringDecoder.decode(-642666095783502L) + pushNotificationData);
                MediaType mediaType = MediaType.parse(StringDecoder.decode(-642691865587278L));
                RequestBody body = RequestBody.create(mediaType, pushNotificationData);
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                // Three headers go with the request: the version code from getVersionCode2, the
                // token from buildFirebaseUrl and a fixed decoded header.
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader(StringDecoder.decode(-642833599508046L), appHelper.getVersionCode2(SocialChatActivity.this.getPackageManager(), SocialChatActivity.this.getPackageName()))
                        .url(urls[0])
                        .addHeader(StringDecoder.decode(-642885139115598L), authToken)
                        .addHeader(StringDecoder.decode(-642945268657742L), StringDecoder.decode(-643001103232590L))
                        .post(body)
                        .build();
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    String jsonResponse = response.body().string();
                    if (!jsonResponse.equals(StringDecoder.decode(-643074117676622L))){
                        AppHelper.getInstance().decryptString(jsonResponse);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        aT.execute();
    }
    /**
     * Builds one batch from the input text. The type is 25 when the quote bar is showing with its
     * id and name set, otherwise 12 when any preview field differs from its decoded comparison
     * value, otherwise 2. Every batch step is skipped while MasterApplication.isReady is true. The
     * link preview fields are reset here after the message is built.
     */
    public void sendTextMessage(){
        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-376223504608846L), SocialChatActivity.this);
        String content3 = messageInput.getText().toString();
        // An input equal to the decoded idle value sends nothing, matching the value that turns
        // the button into the mic.
        if (content3.equals(StringDecoder.decode(-376296519052878L))){
            return;
        }
        if (firestore == null){
            firestore = appHelper.initFirestore(getApplicationContext());
        }
        appHelper.restoreSessionState(getApplicationContext());
        final WriteBatch batch = firestore.batch();
        int newType = 2;
        // Type 25 requires the quote bar to be visible and both the user id and name to differ
        // from their decoded defaults; the preview fields are tested only when that fails.
        if (quotedMsgContainer.getVisibility() == View.VISIBLE && (!quotedUserId.equals(StringDecoder.decode(-376300814020174L)) && !quotedUserName.equals(StringDecoder.decode(-376305108987470L)))){
            newType = 25;
        } else if (!linkTitle.equals(StringDecoder.decode(-376309403954766L)) || !linkDescription.equals(StringDecoder.decode(-376313698922062L)) || !linkImageUrl.equals(StringDecoder.decode(-376317993889358L))){
            newType = 12;
        }
        SocialChatActivity.ensureUserIdentity(getApplicationContext());
        String randomID = appHelper.randomHex(8);

        ChatMessage newMessage = new ChatMessage();

        newMessage.setId(appHelper.randomHex(16));
        newMessage.setMsgId(randomID);
        newMessage.setFromUserId(MasterApplication.encryptedUserKey);
        newMessage.setFromUserName(MasterApplication.encryptedUserSecret);
        newMessage.setReadByAnyone(false);
        newMessage.setType(newType);
        newMessage.setCurrentUserLat(MasterApplication.maxSpeed);
        newMessage.setCurrentUserLon(MasterApplication.totalDistance);
        newMessage.setContent1(content3);
        newMessage.setmGroupId(groupId);
        // Quote data is attached when all three quote fields differ from their defaults, and
        // preview data otherwise, each preview field only when changed. Example: a plain message
        // whose only changed preview field is linkImageUrl gets type 12 and only mContent4.
        if (quotedUserId.equals(StringDecoder.decode(-376322288856654L)) || quotedUserName.equals(StringDecoder.decode(-376326583823950L)) || quotedContent.equals(StringDecoder.decode(-376330878791246L))){
            if (!linkDescription.equals(StringDecoder.decode(-376335173758542L))){
                newMessage.setContent2(linkDescription);
            }
            if (!linkTitle.equals(StringDecoder.decode(-376339468725838L))){
                newMessage.setContent3(linkTitle);
            }
            if (!linkImageUrl.equals(StringDecoder.decode(-376343763693134L))){
                newMessage.setmContent4(linkImageUrl);
            }
        } else {
            newMessage.setmQuotedUserId(quotedUserId);
            newMessage.setmQuotedUserName(quotedUserName);
            newMessage.setmQuotedContent1(quotedContent);
        }
        DocumentReference messageRef = firestore.collection(StringDecoder.decode(-376348058660430L)).document(groupId).collection(StringDecoder.decode(-376442547940942L)).document(randomID);
        if (!MasterApplication.isReady){
            batch.set(messageRef, newMessage);
        }
        DebugLog.log(StringDecoder.decode(-376464022777422L), StringDecoder.decode(-376515562384974L));
        // isReady stays false until the commit completes, which keeps incoming cues off for
        // snapshots in between.
        isReady = false;
        DocumentReference groupRef = firestore.collection(StringDecoder.decode(-376592871796302L)).document(groupId);
        Map<String, Object> groupStatus = new HashMap<>();
        groupStatus.put(StringDecoder.decode(-376674476174926L), MasterApplication.encryptedUserSecret + StringDecoder.decode(-376730310749774L) + content3);
        if (!MasterApplication.isReady){
            batch.update(groupRef, groupStatus);
        }

        // The field and the quote and preview fields are reset before the commit starts; content3
        // already holds the text for the message and for onTextMessageSaved.
        messageInput.setText(StringDecoder.decode(-376743195651662L));
        messageInput.requestFocus();
        quotedUserId = StringDecoder.decode(-376747490618958L);
        quotedUserName = StringDecoder.decode(-376751785586254L);
        quotedContent = StringDecoder.decode(-376756080553550L);
        linkTitle = StringDecoder.decode(-365571985714766L);
        linkDescription = StringDecoder.decode(-365576280682062L);
        linkImageUrl = StringDecoder.decode(-365580575649358L);
        quotedMsgContainer.setVisibility(View.GONE);
        scrollDownButton.setVisibility(View.GONE);
        // justSentMessage silences the incoming cue, and lastSendTime routes snapshots within 300
        // ms to LoadMessagesTask in onMessagesLoaded.
        justSentMessage = true;
        lastSendTime = System.currentTimeMillis();

        if (MasterApplication.encryptedUserSecret != null && !MasterApplication.encryptedUserSecret.equals(StringDecoder.decode(-376760375520846L)) && MasterApplication.storedName != null && MasterApplication.encryptedUserKey != null && !MasterApplication.encryptedUserKey.equals(StringDecoder.decode(-376764670488142L))) {
            if (groupId != null && !groupId.equals(StringDecoder.decode(-376768965455438L))) {
                // On about one send in five, when nextInt(5) returns 0, the same batch also
                // refreshes two member fields of the group document keyed by the user key between
                // decoded fragments: one with the secret and one with
                // MasterApplication.storedName.
                if ((new Random()).nextInt(5) == 0) {
                    Map<String, Object> groupMemberData = new HashMap<>();
                    groupMemberData.put(StringDecoder.decode(-376773260422734L) + MasterApplication.encryptedUserKey + StringDecoder.decode(-376811915128398L), MasterApplication.encryptedUserSecret);
                    groupMemberData.put(StringDecoder.decode(-376837684932174L) + MasterApplication.encryptedUserKey + StringDecoder.decode(-376876339637838L), MasterApplication.storedName);
                    DocumentReference groupDocRef = firestore.collection(StringDecoder.decode(-376919289310798L)).document(groupId);
                    if (!MasterApplication.isReady) {
                        batch.update(groupDocRef, groupMemberData);
                    }
                    DebugLog.log(StringDecoder.decode(-377000893689422L), StringDecoder.decode(-377073908133454L) + groupId + StringDecoder.decode(-377194167217742L) + MasterApplication.encryptedUserKey + StringDecoder.decode(-377245706825294L) + MasterApplication.encryptedUserSecret);
                }
            }
        }
        // On completion, success or failure, isReady returns to true and justSentMessage clears
        // 400 ms later; onTextMessageSaved runs only on success.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                isReady = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        justSentMessage = false;
                    }
                }, 400);
            }
        })
                .addOnSuccessListener(command -> onTextMessageSaved(content3, command));
    }
    /**
     * Wall-clock time of the last text send, read by onMessagesLoaded; 0 until the first send.
     */
    Long lastSendTime = 0L;
    /**
     * Asks to confirm leaving. The positive button carries the NO text and only dismisses; the
     * negative button, with a decoded label, shows the progress bar and calls
     * removeMemberFromGroup for the current user and group. Nothing shows if the activity is
     * finishing.
     */
    public void showLeaveDialog(){
        Dialog alert = new AlertDialog.Builder(SocialChatActivity.this)
                .setTitle(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-375407460822606L)))
                .setIcon(R.drawable.ic_leave_group)
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-375527719906894L)),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                chatProgressBar.setVisibility(View.VISIBLE);
                                removeMemberFromGroup(MasterApplication.encryptedUserKey, groupId);
                                dialog.dismiss();
                            }
                        })
                .create();
        if (!isFinishing()) {
            alert.show();
        }
    }
    /**
     * Marks a voice note send in progress: isSending blocks onMicTouch until resetInputView, the
     * button image becomes blank, and the progress bar and recording layout show.
     */
    public void showRecordingUi(){
        isSending = true;
        sendButton.setImageResource(R.drawable.ic_blank);
        sendProgressBar.setVisibility(View.VISIBLE);
        recordingStatsLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Fetches preview data on a background AsyncTask from a decoded base URL followed by the raw
     * page URL, with a decoded header carrying a decoded prefix and MainActivity.MetaTagAPIkey.
     * Timeouts are 15 s with no retry. The body is decrypted unless it equals a decoded value; any
     * error, including a missing field, is logged, and fields assigned before it stay assigned.
     */
    public void fetchMetaTags(String pageURL){
        DebugLog.log(StringDecoder.decode(-365756669308494L), StringDecoder.decode(-365812503883342L) + pageURL);
        AsyncTask<Void, Void, Void> aT = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(false)
                        .build();
                okhttp3.Request request;

                String apiKey = MainActivity.MetaTagAPIkey();
                String url = StringDecoder.decode(-1108730176941646L) + pageURL;
                request = new okhttp3.Request.Builder()
                        .url(url)
                        .addHeader(StringDecoder.decode(-1108859025960526L), StringDecoder.decode(-1108919155502670L) + apiKey)
                        .build();
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    String responseJSON = response.body().string();
                    if (!responseJSON.equals(StringDecoder.decode(-1108949220273742L))){
                        responseJSON = AppHelper.getInstance().decryptString(responseJSON);
                    }
                    DebugLog.log(StringDecoder.decode(-1108953515241038L), StringDecoder.decode(-1109009349815886L) + responseJSON);
                    if (responseJSON != null && !responseJSON.equals(StringDecoder.decode(-1109039414586958L))){
                        JSONObject jsonObject = new JSONObject(responseJSON);
                        DebugLog.log(StringDecoder.decode(-1109043709554254L), StringDecoder.decode(-1109099544129102L) + jsonObject.getJSONObject(StringDecoder.decode(-1109138198834766L)).get(StringDecoder.decode(-1109168263605838L)).toString());
                        // Only when a nested decoded status field equals a decoded value are the
                        // description, title and image read from a decoded result object into the
                        // three link fields.
                        if (jsonObject.getJSONObject(StringDecoder.decode(-1109198328376910L)).get(StringDecoder.decode(-1109228393147982L)).toString().equals(StringDecoder.decode(-1109258457919054L))){
                            JSONObject resultJSON = jsonObject.getJSONObject(StringDecoder.decode(-1109271342820942L));
                            linkDescription = resultJSON.getString(StringDecoder.decode(-1109292817657422L));
                            linkTitle = resultJSON.getString(StringDecoder.decode(-1109344357264974L));
                            linkImageUrl = resultJSON.getString(StringDecoder.decode(-1109370127068750L));
                            DebugLog.log(StringDecoder.decode(-1109395896872526L), StringDecoder.decode(-1109451731447374L) + linkDescription);
                            DebugLog.log(StringDecoder.decode(-1109503271054926L), StringDecoder.decode(-1109559105629774L) + linkTitle);
                            DebugLog.log(StringDecoder.decode(-1109610645237326L), StringDecoder.decode(-1109666479812174L) + linkImageUrl);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(StringDecoder.decode(-1109718019419726L), StringDecoder.decode(-1109773853994574L) + e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }
        };
        aT.execute();
    }

}
