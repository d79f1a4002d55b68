package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.data.ChatMessage;
import app.data.Group;
import app.data.UserStatus;

/** The main screen's groups place: the user's groups with their last message and unread count; a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGroupsTest {

    @Before
    public void setUp() {
        MasterApplication.encryptedUserKey = "user9";
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        UserStatus status = new UserStatus();
        status.setId("g1");
        status.setLast_seen(1);
        firestore.collection("users_data").document("user9").collection("groups").document("g1").set(status);
        Group group = new Group();
        group.setName("Drivers Paulista");
        group.setLast_message("Grupo criado");
        firestore.collection("social_groups_info").document("g1").set(group);
        Group other = new Group();
        other.setName("Not mine");
        other.setLast_message("Grupo criado");
        firestore.collection("social_groups_info").document("g2").set(other);
        long now = System.currentTimeMillis();
        addMessage("m1", "Bruno", "Good morning", new Date(now - 60000));
        addMessage("m2", "Carla", "Traffic on the bridge", new Date(now));
    }

    private static void addMessage(String id, String from, String text, Date time) {
        ChatMessage message = new ChatMessage();
        message.setFromUserName(from);
        message.setType(2);
        message.setContent1(text);
        message.setTimestampp(time);
        FirebaseFirestore.getInstance().collection("social_groups_content").document("g1").collection("chat").document(id).set(message);
    }

    @Test
    public void listsTheUsersGroupsWithLastMessageAndUnreadCountAndOpensTheChat() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvMyGroups);
        ServiceTestSupport.waitFor(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.tvLastMsg)).getText().toString().startsWith("Carla"));

        View row = list.getChildAt(0);
        assertEquals(1, list.getChildCount());
        assertEquals("Drivers Paulista", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Carla: Traffic on the bridge", ((TextView) row.findViewById(R.id.tvLastMsg)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.flMsgCount).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvMsgCount)).getText().toString());

        row.findViewById(R.id.llGroup).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupID_intent"));
        assertEquals("Drivers Paulista", chat.getStringExtra("groupNAME_intent"));
    }
}
