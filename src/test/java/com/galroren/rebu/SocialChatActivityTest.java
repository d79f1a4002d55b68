package com.galroren.rebu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

/** The group chat: its messages from the store, in order, a text message and a voice note sent into the group. */
@RunWith(RobolectricTestRunner.class)
public class SocialChatActivityTest {
    private static final String GROUP = "g1";
    private FirebaseFirestore firestore;

    @Before
    public void signedIn() {
        MasterApplication.encryptedUserKey = "me1";
        MasterApplication.encryptedUserSecret = "Ana";
        MasterApplication.storedName = null;
        MasterApplication.isReady = false;
        firestore = FirebaseFirestore.getInstance();
    }

    // The chat as the group screens open it: the group's id and name in the extras it reads.
    private SocialChatActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.galroren.rebu", SocialChatActivity.class.getName());
        intent.putExtra(StringDecoder.decode(-369845478174286L), GROUP);
        intent.putExtra(StringDecoder.decode(-369978622160462L), "Night drivers");
        ActivityController<SocialChatActivity> controller = Robolectric.buildActivity(SocialChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Map<String, Object> message(String from, String name, String text, long time) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", 3L);
        m.put("fromUserId", from);
        m.put("fromUserName", name);
        m.put("content1", text);
        m.put("mGroupId", GROUP);
        m.put("timestamp", new Date(time));
        m.put("timestampp", new Date(time));
        // the live query orders by this field (its name is behind the decoder)
        m.put(StringDecoder.decode(-380737515236942L), time);
        return m;
    }

    // The rows' texts from the top of the screen down.
    private List<String> shownTexts(SocialChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rvChat);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        List<String> texts = new ArrayList<>();
        for (View row : rows) texts.add(((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        return texts;
    }

    // The group's document, kept on the device, names its members.
    private void groupMembers() throws Exception {
        Map<String, Object> group = new HashMap<>();
        group.put("mMembers_ids", List.of("u2", "u3"));
        group.put("mMembers_names", List.of("Bia", "Caio"));
        Tasks.await(firestore.collection("social_groups_info").document(GROUP).set(group));
    }

    @Test
    public void opensTheGroupChatWithItsMessagesOldestFirst() throws Exception {
        groupMembers();
        String chat = StringDecoder.decode(-380621551119950L) + "/" + GROUP + "/" + StringDecoder.decode(-380716040400462L);
        Tasks.await(firestore.collection(chat).document("m2").set(message("u2", "Bia", "second", 2000)));
        Tasks.await(firestore.collection(chat).document("m1").set(message("u3", "Caio", "first", 1000)));
        Tasks.await(firestore.collection(chat).document("m3").set(message("u2", "Bia", "third", 3000)));

        SocialChatActivity activity = open();

        assertEquals("Night drivers", ((TextView) activity.findViewById(R.id.tvGroupName)).getText().toString());
        // The newest message sits at the bottom of the list.
        assertEquals(List.of("first", "second", "third"), shownTexts(activity));
        RecyclerView list = activity.findViewById(R.id.rvChat);
        assertEquals("Caio", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Bia", ((TextView) list.getChildAt(2).findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void sendsATextMessageIntoTheGroup() throws Exception {
        // The group documents that the send updates together with the new message.
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Night drivers");
        Tasks.await(firestore.collection(StringDecoder.decode(-376592871796302L)).document(GROUP).set(group));
        SocialChatActivity activity = open();

        ((EditText) activity.findViewById(R.id.etMessage)).setText("Police at the airport exit");
        View send = activity.findViewById(R.id.fabSend);
        long now = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        String chat = StringDecoder.decode(-376348058660430L) + "/" + GROUP + "/" + StringDecoder.decode(-376442547940942L);
        QuerySnapshot sent = Tasks.await(firestore.collection(chat).get());
        assertEquals(1, sent.size());
        DocumentSnapshot message = sent.getDocuments().get(0);
        assertEquals("Police at the airport exit", message.getString("content1"));
        assertEquals("me1", message.getString("fromUserId"));
        assertEquals("Ana", message.getString("fromUserName"));
        DocumentSnapshot groupDoc = Tasks.await(firestore.collection(StringDecoder.decode(-376592871796302L)).document(GROUP).get());
        assertEquals("Ana" + StringDecoder.decode(-376730310749774L) + "Police at the airport exit",
                groupDoc.getString(StringDecoder.decode(-376674476174926L)));
    }

    @Test
    public void playsAnAlertVideoSentToTheGroup() throws Exception {
        groupMembers();
        byte[] video = "a short alert video".getBytes();
        Tasks.await(FirebaseStorage.getInstance("gs://rebu-storage").getReference("social_alert_videos").child("v1.mp4").putBytes(video));
        Map<String, Object> alert = message("u2", "Bia", "", 1000);
        alert.put("type", 40L);
        alert.put("content1", "v1.mp4");
        String chat = StringDecoder.decode(-380621551119950L) + "/" + GROUP + "/" + StringDecoder.decode(-380716040400462L);
        Tasks.await(firestore.collection(chat).document("a1").set(alert));
        SocialChatActivity activity = open();

        RecyclerView list = activity.findViewById(R.id.rvChat);
        list.getChildAt(0).findViewById(R.id.ivPlayBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The video is fetched to the device and handed to the player screen.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialAlertVideoActivity.class.getName(), player.getComponent().getClassName());
        assertArrayEquals(video, Files.readAllBytes(new File(player.getStringExtra("url")).toPath()));
    }

    @Test
    public void showsMessagesWhenTheGroupIsNotKeptOnTheDevice() throws Exception {
        String chat = StringDecoder.decode(-380621551119950L) + "/" + GROUP + "/" + StringDecoder.decode(-380716040400462L);
        Tasks.await(firestore.collection(chat).document("m1").set(message("u3", "Caio", "first", 1000)));
        Map<String, Object> alert = message("u2", "Bia", "", 2000);
        alert.put("type", 40L);
        alert.put("content1", "v1.mp4");
        Tasks.await(firestore.collection(chat).document("a1").set(alert));

        SocialChatActivity activity = open();

        // With no group document to read the members from, the rows keep the names the messages carry.
        RecyclerView list = activity.findViewById(R.id.rvChat);
        assertEquals(2, list.getChildCount());
        assertEquals("Caio", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Bia", ((TextView) list.getChildAt(1).findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void showsALinkMessageWithItsPreview() throws Exception {
        groupMembers();
        Map<String, Object> link = message("me1", "Ana", "Road closed: https://news.example/road", 1000);
        link.put("type", 12L);
        link.put("content2", "The avenue is closed until noon");
        link.put("content3", "Road closed");
        String chat = StringDecoder.decode(-380621551119950L) + "/" + GROUP + "/" + StringDecoder.decode(-380716040400462L);
        Tasks.await(firestore.collection(chat).document("l1").set(link));

        SocialChatActivity activity = open();

        View row = ((RecyclerView) activity.findViewById(R.id.rvChat)).getChildAt(0);
        assertEquals("Road closed: https://news.example/road", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Road closed", ((TextView) row.findViewById(R.id.tvUrlTitle)).getText().toString());
        assertEquals("The avenue is closed until noon", ((TextView) row.findViewById(R.id.tvUrlDescr)).getText().toString());
    }

    @Test
    public void recordsAVoiceNoteAndSendsItToTheGroup() throws Exception {
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Night drivers");
        Tasks.await(firestore.collection(StringDecoder.decode(-376060295851598L)).document(GROUP).set(group));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringDecoder.decode(-369119628701262L));
        SocialChatActivity activity = open();
        // the send button records while the box holds the text the code takes for empty
        ((EditText) activity.findViewById(R.id.etMessage)).setText(StringDecoder.decode(-382068955098702L));
        View send = activity.findViewById(R.id.fabSend);
        long now = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // What the microphone would give: Robolectric's recorder writes nothing, so the test writes the recording.
        Field path = SocialChatActivity.class.getDeclaredField("audioFilePath");
        path.setAccessible(true);
        File recording = new File((String) path.get(activity));
        byte[] voice = "a four second voice note".getBytes();
        Files.write(recording.toPath(), voice);
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Thread.sleep(1300);
        send.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String chat = StringDecoder.decode(-375815482715726L) + "/" + GROUP + "/" + StringDecoder.decode(-375909971996238L);
        ServiceTestSupport.waitFor(() -> !firestore.collection(chat).get().getResult().isEmpty());

        DocumentSnapshot message = Tasks.await(firestore.collection(chat).get()).getDocuments().get(0);
        assertEquals(5L, message.getLong("type").longValue());
        assertEquals(recording.getName(), message.getString("content1"));
        assertEquals(SocialChatActivity.formatDuration(4000), message.getString("content3"));
        // the recording is kept in the storage, under its name
        String bucket = new String(Base64.decode(MainActivity.sFirebaseStorage(), Base64.URL_SAFE));
        File copy = new File(activity.getCacheDir(), "downloaded");
        Tasks.await(FirebaseStorage.getInstance(bucket).getReference(StringDecoder.decode(-382713200193102L)).child(recording.getName()).getFile(copy));
        assertArrayEquals(voice, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        SocialChatActivity activity = open();
        // the text the code compares with for an empty box (the hidden empty string, as the decoder stand-in gives it)
        ((EditText) activity.findViewById(R.id.etMessage)).setText(StringDecoder.decode(-376296519052878L));
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.fabSend).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        String chat = StringDecoder.decode(-376348058660430L) + "/" + GROUP + "/" + StringDecoder.decode(-376442547940942L);
        assertTrue(Tasks.await(firestore.collection(chat).get()).isEmpty());
        assertEquals(StringDecoder.decode(-376296519052878L), ((EditText) activity.findViewById(R.id.etMessage)).getText().toString());
    }
}
