package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.BackendServer;
import backend.GroupsBackend;
import strings.StringDecoder;

/** Group creation: a named group is stored with its link and creator, the backend learns of it, and the chat opens; a picked picture shows in the preview and the chat; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class SocialAddGroupActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        GroupsBackend.groups.clear();
        MasterApplication.encryptedUserSecret = "Ana";
        MasterApplication.maxSpeed = -23.55;
        MasterApplication.totalDistance = -46.63;
        // The profile the app keeps once the user has one.
        MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-388322427481678L), true).apply();
    }

    private SocialAddGroupActivity openFromMainScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnCreateGroup).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SocialAddGroupActivity.class, intent).setup().get();
    }

    @Test
    public void createsTheGroupWithItsLinkAndOpensItsChat() throws Exception {
        SocialAddGroupActivity activity = openFromMainScreen();
        ((EditText) activity.findViewById(R.id.etGroupName)).setText("Night Drivers");
        activity.findViewById(R.id.fabCreateGroup).performClick();
        ServiceTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && !GroupsBackend.groups.isEmpty());

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialChatActivity.class.getName(), chat.getComponent().getClassName());
        String groupId = activity.groupId;
        assertEquals(groupId, chat.getStringExtra(StringDecoder.decode(-390886522957390L)));
        assertTrue(activity.isFinishing());

        DocumentSnapshot[] stored = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection(StringDecoder.decode(-390598760148558L)).document(groupId).get()
                .addOnSuccessListener(snapshot -> stored[0] = snapshot);
        ServiceTestSupport.waitFor(() -> stored[0] != null);
        assertEquals("Night Drivers", stored[0].getString("name"));
        assertEquals(1, ((Map<?, ?>) stored[0].get("admins")).size());
        // The link made for the group resolves back to the group.
        String link = stored[0].getString("join_link");
        assertEquals(link, chat.getStringExtra(StringDecoder.decode(-391092681387598L)));
        PendingDynamicLinkData[] resolved = new PendingDynamicLinkData[1];
        FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(link)).addOnSuccessListener(data -> resolved[0] = data);
        ServiceTestSupport.waitFor(() -> resolved[0] != null);
        assertTrue(resolved[0].getLink().toString().contains(groupId));
        // The backend keeps it for the search, where it was created.
        assertEquals("Night Drivers", GroupsBackend.groups.get(0).getString("name"));
        assertEquals(-23.55, GroupsBackend.groups.get(0).getDouble("lat"), 1e-9);
    }

    @Test
    public void aPickedPictureShowsInThePreviewAndInTheChat() throws Exception {
        SocialAddGroupActivity activity = openFromMainScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringDecoder.decode(-922466035248718L));
        activity.findViewById(R.id.ivGroupPic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File photo = new File(activity.getCacheDir(), "bridge.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView preview = activity.findViewById(R.id.ivGroupPic);
        ServiceTestSupport.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());
        assertNull(ShadowToast.getLatestToast());

        ((EditText) activity.findViewById(R.id.etGroupName)).setText("Night Drivers");
        activity.findViewById(R.id.fabCreateGroup).performClick();
        ServiceTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // the chat that opens, its extras under the keys the chat reads (id, picture, name)
        Intent started = GroupTestData.rekey(shadowOf(activity).getNextStartedActivity(),
                new long[]{-390886522957390L, -390950947466830L, -391019666943566L}, new long[]{-369845478174286L, -369909902683726L, -369978622160462L});
        SocialChatActivity chat = Robolectric.buildActivity(SocialChatActivity.class, started).setup().get();
        ImageView chatPic = chat.findViewById(R.id.ivGroupPic);
        ServiceTestSupport.waitFor(() -> chatPic.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) chatPic.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void anEmptyNameIsRefused() {
        SocialAddGroupActivity activity = openFromMainScreen();
        activity.findViewById(R.id.fabCreateGroup).performClick();

        assertEquals(activity.getString(R.string.insert_group_name), ShadowToast.getTextOfLatestToast().toString());
        assertTrue(activity.findViewById(R.id.fabCreateGroup).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
