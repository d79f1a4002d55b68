package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import strings.StringDecoder;

/** A group's info, opened from its chat's menu: its members, and an admin removing one of them. */
@RunWith(RobolectricTestRunner.class)
public class SocialGroupInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        MasterApplication.encryptedUserKey = "me1";
        MasterApplication.encryptedUserSecret = "Ana";
        MasterApplication.isReady = false;
        GroupTestData.storeNightDrivers(Map.of());
        GroupTestData.store("g1", Map.of("id", "g1"), "users_data/u3/groups");
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvMemberName)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void listsTheMembersAndTheAdminRemovesOne() throws Exception {
        SocialGroupInfoActivity info = GroupTestData.openInfoFromChat();
        assertEquals("Night drivers", ((TextView) info.findViewById(R.id.tvGroupName)).getText().toString());
        assertEquals("3" + StringDecoder.decode(-677335071796814L) + info.getString(R.string.members),
                ((TextView) info.findViewById(R.id.tvMemberQuant)).getText().toString());
        RecyclerView members = info.findViewById(R.id.rvMembers);
        assertTrue(row(members, info.getString(R.string.you_)) != null && row(members, "Bia") != null);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ivEditName).getVisibility());

        row(members, "Caio").findViewById(R.id.flMember).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GroupTestData.settle();

        DocumentSnapshot group = GroupTestData.stored("social_groups_info", "g1");
        assertEquals(Map.of("me1", "Ana", "u2", "Bia").keySet(), ((Map<?, ?>) group.get("members")).keySet());
        assertFalse(GroupTestData.stored("users_data/u3/groups", "g1").exists());
        // the group's chat tells of the removal
        DocumentSnapshot notice = Tasks.await(FirebaseFirestore.getInstance().collection("social_groups_content/g1/chat").get()).getDocuments().get(0);
        assertEquals(7L, notice.getLong("type").longValue());
        assertEquals("Caio", notice.getString("fromUserName"));
    }

    @Test
    public void aMemberWhoIsNotAdminGetsNoAdminControls() throws Exception {
        MasterApplication.encryptedUserKey = "u2";
        SocialGroupInfoActivity info = GroupTestData.openInfoFromChat();

        assertEquals(View.GONE, info.findViewById(R.id.ivEditName).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.flShareLink).getVisibility());
        View caio = row(info.findViewById(R.id.rvMembers), "Caio");
        caio.findViewById(R.id.flMember).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
