package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

/** A group's link: shared through the share sheet, and replaced by a new link that is stored with the group. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareLinkActivityTest {

    private static final String LINK = "https://rebu.page.link/old";

    @Before
    public void setUp() {
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Drivers Paulista");
        group.put("join_link", LINK);
        FirebaseFirestore.getInstance().collection(StringDecoder.decode(-44841007918670L)).document("g1").set(group);
        FirebaseFirestore.getInstance().collection(StringDecoder.decode(-44965561970254L)).document("g1").set(group);
    }

    private SocialShareLinkActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialShareLinkActivity.class)
                .putExtra(StringDecoder.decode(-43406488841806L), LINK)
                .putExtra(StringDecoder.decode(-43449438514766L), "g1")
                .putExtra(StringDecoder.decode(-43483798253134L), "Drivers Paulista");
        return Robolectric.buildActivity(SocialShareLinkActivity.class, intent).setup().get();
    }

    @Test
    public void sharesTheLinkWithTheGroupName() {
        SocialShareLinkActivity activity = open();
        assertEquals(LINK, ((TextView) activity.findViewById(R.id.tvLink)).getText().toString());
        activity.findViewById(R.id.llShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(StringDecoder.decode(-45476663078478L));
        assertTrue(text.startsWith("Drivers Paulista"));
        assertTrue(text.endsWith(LINK));
    }

    @Test
    public void aNewLinkReplacesTheOldOneAndIsStoredWithTheGroup() throws Exception {
        SocialShareLinkActivity activity = open();
        activity.findViewById(R.id.llChangeLink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceTestSupport.waitFor(() -> !((TextView) activity.findViewById(R.id.tvLink)).getText().toString().equals(LINK));

        String newLink = ((TextView) activity.findViewById(R.id.tvLink)).getText().toString();
        assertNotEquals(LINK, newLink);
        DocumentSnapshot[] stored = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection(StringDecoder.decode(-44965561970254L)).document("g1").get()
                .addOnSuccessListener(snapshot -> stored[0] = snapshot);
        ServiceTestSupport.waitFor(() -> stored[0] != null);
        assertEquals(newLink, stored[0].getString(StringDecoder.decode(-44922612297294L)));
        PendingDynamicLinkData[] resolved = new PendingDynamicLinkData[1];
        FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(newLink)).addOnSuccessListener(data -> resolved[0] = data);
        ServiceTestSupport.waitFor(() -> resolved[0] != null);
        assertTrue(resolved[0].getLink().toString().contains("g1"));
    }

    @Test
    public void theBackArrowHandsTheNewLinkBack() throws Exception {
        SocialShareLinkActivity activity = open();
        activity.findViewById(R.id.llChangeLink).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceTestSupport.waitFor(() -> !((TextView) activity.findViewById(R.id.tvLink)).getText().toString().equals(LINK));

        String newLink = ((TextView) activity.findViewById(R.id.tvLink)).getText().toString();
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(newLink, shadowOf(activity).getResultIntent().getStringExtra(StringDecoder.decode(-43629827141198L)));
    }
}
