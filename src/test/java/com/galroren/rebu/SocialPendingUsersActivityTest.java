package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A join request waiting for approval: the admin sees it from the chat and accepts or rejects it. */
@RunWith(RobolectricTestRunner.class)
public class SocialPendingUsersActivityTest {

    @Before
    public void setUp() throws Exception {
        MasterApplication.encryptedUserKey = "me1";
        MasterApplication.encryptedUserSecret = "Ana";
        MasterApplication.isReady = false;
        Map<String, Object> request = GroupTestData.member("u4", "Davi");
        request.put("entry_msg", "I drive at night");
        request.put("firebase_token", "");
        // where the chat's bar and the pending screen read the group
        GroupTestData.storeNightDrivers(Map.of("pending_approvals", Map.of("u4", request)));
        GroupTestData.store("g1", Map.of("pending_approvals", Map.of("u4", request), "members", Map.of()), -374995143962190L, -392398351445582L);
    }

    private SocialPendingUsersActivity openFromChat() throws Exception {
        SocialChatActivity chat = GroupTestData.openChat("g1", "Night drivers");
        View bar = chat.findViewById(R.id.flPendingApprovals);
        ServiceTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(SocialPendingUsersActivity.class.getName(), started.getComponent().getClassName());
        SocialPendingUsersActivity pending = Robolectric.buildActivity(SocialPendingUsersActivity.class,
                GroupTestData.rekey(started, new long[]{-1173420974353998L}, new long[]{-392359696739918L})).setup().get();
        ServiceTestSupport.waitFor(() -> ((RecyclerView) pending.findViewById(R.id.rvPendings)).getChildCount() == 1);
        return pending;
    }

    @Test
    public void theAdminAcceptsTheRequestAndTheUserBecomesAMember() throws Exception {
        SocialPendingUsersActivity pending = openFromChat();
        View row = ((RecyclerView) pending.findViewById(R.id.rvPendings)).getChildAt(0);
        assertEquals("Davi", ((TextView) row.findViewById(R.id.tvMemberName)).getText().toString());
        assertEquals(pending.getString(R.string.message_) + "I drive at night", ((TextView) row.findViewById(R.id.tvMemberMessage)).getText().toString());

        row.findViewById(R.id.btAccept).performClick();
        GroupTestData.settle();

        DocumentSnapshot group = GroupTestData.stored("social_groups_info", "g1");
        assertTrue(((Map<?, ?>) group.get("members")).containsKey("u4"));
        assertTrue(((Map<?, ?>) group.get("pending_approvals")).isEmpty());
        assertEquals("Davi " + pending.getString(R.string.was_approved_join), group.getString("last_message"));
        assertTrue(GroupTestData.stored("users_data/u4/groups", "g1").exists());
    }

    @Test
    public void aRejectedRequestIsDroppedWithoutMembership() throws Exception {
        SocialPendingUsersActivity pending = openFromChat();
        ((RecyclerView) pending.findViewById(R.id.rvPendings)).getChildAt(0).findViewById(R.id.btReject).performClick();
        GroupTestData.settle();

        DocumentSnapshot group = GroupTestData.stored("social_groups_info", "g1");
        assertTrue(((Map<?, ?>) group.get("pending_approvals")).isEmpty());
        assertFalse(((Map<?, ?>) group.get("members")).containsKey("u4"));
        assertFalse(GroupTestData.stored("users_data/u4/groups", "g1").exists());
    }
}
