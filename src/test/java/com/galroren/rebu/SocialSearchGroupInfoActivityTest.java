package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

/** A found group's info: its details, and joining it by request (waits for approval), by link, or refused at the group cap. */
@RunWith(RobolectricTestRunner.class)
public class SocialSearchGroupInfoActivityTest {

    // The group collections as each step of the screen names them.
    private static final long[] GROUP_COLLECTIONS = {-1105861138787918L, -630717496766030L, -631580785192526L, -632749016297038L};

    @Before
    public void setUp() {
        MasterApplication.autoStartEnabled = true;
        MasterApplication.encryptedUserKey = "user9";
        MasterApplication.encryptedUserSecret = "Ana";
        MasterApplication.pendingCount = 2;
        // The remote settings: the group caps of the join buttons and the member cap of a group.
        Map<String, Object> config = new HashMap<>();
        for (long key : new long[]{-632392534011470L, -630670252125774L, -633066843876942L, -632701771656782L}) {
            config.put(StringDecoder.decode(key), 5);
        }
        config.put(StringDecoder.decode(-1105663570292302L), 80);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        Map<String, Object> member = new HashMap<>();
        member.put("userID", "admin1");
        member.put("name", "Bruno");
        member.put("member_since", new Date(1700000000000L));
        Map<String, Object> members = new HashMap<>();
        members.put("admin1", member);
        members.put("user2", new HashMap<>(Map.of("userID", "user2", "name", "Carla", "member_since", new Date(1700000000000L))));
        Map<String, Object> group = new HashMap<>();
        group.put("group_id", "g1");
        group.put("name", "Drivers Paulista");
        group.put("creation", new Date(1700000000000L));
        group.put("members", members);
        group.put("admins", new HashMap<>(Map.of("admin1", member)));
        for (long collection : GROUP_COLLECTIONS) {
            FirebaseFirestore.getInstance().collection(StringDecoder.decode(collection)).document("g1").set(group);
        }
    }

    private SocialSearchGroupInfoActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialSearchGroupInfoActivity.class)
                .putExtra(StringDecoder.decode(-1105775239441998L), "g1");
        SocialSearchGroupInfoActivity activity = Robolectric.buildActivity(SocialSearchGroupInfoActivity.class, intent).setup().get();
        ServiceTestSupport.waitFor(() -> activity.findViewById(R.id.svAllData).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheGroupAndSendsAJoinRequestThatWaitsForApproval() throws Exception {
        SocialSearchGroupInfoActivity activity = open();
        assertEquals("Drivers Paulista", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals(activity.getString(R.string.members_) + StringDecoder.decode(-630270820167246L) + 2,
                ((TextView) activity.findViewById(R.id.tvMembersCount)).getText().toString());

        activity.findViewById(R.id.btnRequestJoin).performClick();
        ServiceTestSupport.waitFor(() -> activity.findViewById(R.id.cvJoinWithMsg).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.etMsg)).setText("I drive at night");
        activity.findViewById(R.id.btJoinRequest).performClick();
        ServiceTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.ask_sent_wait), ShadowToast.getTextOfLatestToast().toString());
        DocumentSnapshot[] stored = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection(StringDecoder.decode(-631580785192526L)).document("g1").get()
                .addOnSuccessListener(snapshot -> stored[0] = snapshot);
        ServiceTestSupport.waitFor(() -> stored[0] != null);
        Map<?, ?> request = (Map<?, ?>) stored[0].get(StringDecoder.decode(-631499180813902L) + "user9");
        assertEquals("I drive at night", request.get("entry_msg"));
        assertEquals("user9", request.get("userID"));
        // The request waits: the user is not a member yet.
        assertEquals(2, ((Map<?, ?>) stored[0].get("members")).size());
        assertTrue(!activity.findViewById(R.id.btnRequestJoin).isEnabled());
    }

    @Test
    public void joinByLinkOpensTheLinkJoinScreenWithTheTypedLink() throws Exception {
        SocialSearchGroupInfoActivity activity = open();
        activity.findViewById(R.id.btnJoinWithLink).performClick();
        ServiceTestSupport.waitFor(() -> activity.findViewById(R.id.cvJoin).getVisibility() == View.VISIBLE);
        ((TextView) activity.findViewById(R.id.etLink)).setText("https://rebu.page.link/abc");
        activity.findViewById(R.id.btJoinNow).performClick();
        ServiceTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialJoinGroupViaLinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://rebu.page.link/abc", next.getStringExtra(StringDecoder.decode(-629837028470350L)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void joiningPastTheGroupCapIsRefusedWithTheSubscriptionOffer() throws Exception {
        MasterApplication.pendingCount = 5;
        SocialSearchGroupInfoActivity activity = open();
        activity.findViewById(R.id.btnRequestJoin).performClick();
        ServiceTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.group_full_buy),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.flJoinWithMsg).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
