package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

/** Joining a group by its link, typed on the found group's info screen: the user becomes a member and the chat opens; past the group cap it is refused, unless the user subscribes. */
@RunWith(RobolectricTestRunner.class)
public class SocialJoinGroupViaLinkActivityTest {

    // long enough to count as a group id; the link's path holds it and its sub id, split where the code splits them
    private static final String GROUP = "nightdrivers2024";
    private String link;

    @Before
    public void setUp() throws Exception {
        MasterApplication.autoStartEnabled = true;
        MasterApplication.pendingCount = 1;
        MasterApplication.isReady = false;
        // the profile the join screen reads the user from, and a known server time
        MasterApplication.prefs.edit().putBoolean(StringDecoder.decode(-1163821722447438L), true)
                .putLong(StringDecoder.decode(-1165715803024974L), 1700000000000L).apply();
        remoteSettings(5);
        Map<String, Object> group = GroupTestData.group(GROUP, "Night drivers", GroupTestData.member("admin1", "Bruno"));
        group.put("link_subid", "sub42");
        // where the info screen, its link check and the join screen read the group
        GroupTestData.store(GROUP, group, -1105861138787918L, -630717496766030L, -631580785192526L, -632749016297038L, -1162786635329102L, -1167249106349646L);
        Uri target = Uri.parse("https://rebu.example/" + GROUP + StringDecoder.decode(-1163181772320334L) + "sub42");
        link = Tasks.await(FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(target)
                .setDomainUriPrefix("https://rebu.page.link").buildShortDynamicLink()).getShortLink().toString();
    }

    /** The remote settings: the group caps of the info screen's buttons and of the join screen, and the member cap. */
    private static void remoteSettings(int joinScreenGroupCap) {
        Map<String, Object> config = new HashMap<>();
        for (long key : new long[]{-632392534011470L, -630670252125774L, -633066843876942L, -632701771656782L}) {
            config.put(StringDecoder.decode(key), 5);
        }
        config.put(StringDecoder.decode(-1166896919031374L), joinScreenGroupCap);
        config.put(StringDecoder.decode(-1105663570292302L), 80);
        config.put(StringDecoder.decode(-1167068717723214L), 80);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
    }

    /** The found group's info, its link panel with the link typed, and the join screen it starts. */
    private SocialJoinGroupViaLinkActivity joinWith(String typed) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SocialSearchGroupInfoActivity.class)
                .putExtra(StringDecoder.decode(-1105775239441998L), GROUP);
        SocialSearchGroupInfoActivity info = Robolectric.buildActivity(SocialSearchGroupInfoActivity.class, open).setup().get();
        ServiceTestSupport.waitFor(() -> info.findViewById(R.id.svAllData).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.btnJoinWithLink).performClick();
        ServiceTestSupport.waitFor(() -> info.findViewById(R.id.cvJoin).getVisibility() == View.VISIBLE);
        ((TextView) info.findViewById(R.id.etLink)).setText(typed);
        info.findViewById(R.id.btJoinNow).performClick();
        ServiceTestSupport.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent started = GroupTestData.rekey(shadowOf(info).getNextStartedActivity(),
                new long[]{-629806963699278L, -629837028470350L}, new long[]{-1162524642324046L, -1162554707095118L});
        SocialJoinGroupViaLinkActivity join = Robolectric.buildActivity(SocialJoinGroupViaLinkActivity.class, started).setup().get();
        GroupTestData.settle();
        return join;
    }

    @Test
    public void joinsTheGroupOfTheLinkAndOpensItsChat() throws Exception {
        SocialJoinGroupViaLinkActivity join = joinWith(link);

        Intent chat = shadowOf(join).getNextStartedActivity();
        assertEquals(SocialChatActivity.class.getName(), chat.getComponent().getClassName());
        DocumentSnapshot group = GroupTestData.stored(StringDecoder.decode(-1167249106349646L), GROUP);
        assertNotNull(group.get(StringDecoder.decode(-1167210451643982L) + MasterApplication.encryptedUserKey));
        assertEquals(chat.getStringExtra(StringDecoder.decode(-1167670013144654L)),
                GroupTestData.stored(StringDecoder.decode(-1167446674845262L) + "/" + MasterApplication.encryptedUserKey + "/" + StringDecoder.decode(-1167493919485518L), GROUP).getString("id"));
    }

    @Test
    public void aUserAtTheJoinScreensGroupCapIsRefusedWithTheSubscriptionOffer() throws Exception {
        // the join screen counts the user's groups (none here) against a cap of none
        remoteSettings(0);
        SocialJoinGroupViaLinkActivity join = joinWith(link);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(join.getString(R.string.group_full_buy), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(join).getNextStartedActivity());
        assertNull(GroupTestData.stored(StringDecoder.decode(-1167249106349646L), GROUP).get(StringDecoder.decode(-1167210451643982L) + MasterApplication.encryptedUserKey));
    }

    @Test
    public void aSubscriberJoinsPastTheFreeCap() throws Exception {
        remoteSettings(0);
        // the flag the subscription's purchase flow stores
        MasterApplication.prefs.edit().putBoolean(MasterApplication.tokenB, true).apply();
        SocialJoinGroupViaLinkActivity join = joinWith(link);

        assertEquals(SocialChatActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(GroupTestData.stored(StringDecoder.decode(-1167249106349646L), GROUP).get(StringDecoder.decode(-1167210451643982L) + MasterApplication.encryptedUserKey));
    }

    @Test
    public void aLinkThatNamesNoGroupIsRefused() throws Exception {
        SocialJoinGroupViaLinkActivity join = joinWith("https://rebu.page.link/unknown");

        assertEquals(join.getString(R.string.failed_check_link), ShadowToast.getTextOfLatestToast().toString());
        assertFalse(shadowOf(join).getNextStartedActivity() != null);
    }
}
