package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A text shared from another app: the share sheet lists the user's groups and posts the text into the chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class SharesheetActivityTest {

    private static final String TEXT = "Accident on the bridge, take the tunnel";

    @Before
    public void setUp() throws Exception {
        MasterApplication.encryptedUserKey = "me1";
        MasterApplication.encryptedUserSecret = "Ana";
        MasterApplication.storedName = "https://user-photos.example/ana.jpeg";
        MasterApplication.isReady = false;
        for (String[] group : new String[][]{{"g1", "Night drivers"}, {"g2", "Airport queue"}}) {
            GroupTestData.store(group[0], Map.of("id", group[0]), "users_data/me1/groups");
            GroupTestData.store(group[0], Map.of("name", group[1], "last_message", "Grupo criado"), "social_groups_info");
        }
    }

    /** The share intent of another app, resolved to the screen that takes it. */
    private SharesheetActivity share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, TEXT);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(SharesheetActivity.class.getName(), target.activityInfo.name);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(SharesheetActivity.class, send).setup().get();
    }

    @Test
    public void postsTheSharedTextIntoTheChosenGroup() throws Exception {
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", true).apply();
        SharesheetActivity sheet = share();
        RecyclerView list = sheet.findViewById(R.id.rvGroups);
        ServiceTestSupport.waitFor(() -> list.getChildCount() == 2);
        View night = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals("Night drivers")) night = list.getChildAt(i);
        }
        night.findViewById(R.id.llGroup).performClick();
        assertEquals("Night drivers", ((TextView) sheet.findViewById(R.id.tvGroupsNames)).getText().toString());
        sheet.findViewById(R.id.fabShareToGroups).performClick();
        ServiceTestSupport.waitFor(sheet::isFinishing);

        assertEquals(sheet.getString(R.string.sent_success), ShadowToast.getTextOfLatestToast().toString());
        List<DocumentSnapshot> sent = Tasks.await(FirebaseFirestore.getInstance().collection("social_groups_content/g1/chat").get()).getDocuments();
        assertEquals(1, sent.size());
        assertEquals(TEXT, sent.get(0).getString("content1"));
        assertEquals("me1", sent.get(0).getString("fromUserId"));
        assertEquals("Ana: " + TEXT, GroupTestData.stored("social_groups_info", "g1").getString("last_message"));
        assertTrue(Tasks.await(FirebaseFirestore.getInstance().collection("social_groups_content/g2/chat").get()).isEmpty());
    }

    @Test
    public void withoutAProfileTheSheetClosesWithItsMessage() throws Exception {
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", false).apply();
        SharesheetActivity sheet = share();

        assertEquals(sheet.getString(R.string.youre_not_logged), ShadowToast.getTextOfLatestToast().toString());
        assertTrue(sheet.isFinishing());
    }
}
