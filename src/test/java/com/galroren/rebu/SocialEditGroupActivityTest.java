package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.firestore.DocumentSnapshot;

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

import strings.StringDecoder;

/** Editing a group, from its info screen: a new name and picture are stored and shown; a short name is refused. */
@RunWith(RobolectricTestRunner.class)
public class SocialEditGroupActivityTest {

    // The info screen's extras (name, id, picture) and the keys the edit screen reads them under.
    private static final long[] INFO_KEYS = {-678584907279950L, -678550547541582L, -678627856952910L};
    private static final long[] EDIT_KEYS = {-1096081498254926L, -1096124447927886L, -1096158807666254L};

    private SocialGroupInfoActivity info;
    private Intent editIntent;

    @Before
    public void setUp() throws Exception {
        MasterApplication.encryptedUserKey = "me1";
        MasterApplication.encryptedUserSecret = "Ana";
        GroupTestData.storeNightDrivers(Map.of());
        GroupTestData.store("g1", GroupTestData.group("g1", "Night drivers", GroupTestData.member("me1", "Ana")), -1096979146419790L);
    }

    private SocialEditGroupActivity openFromInfo() throws Exception {
        info = GroupTestData.openInfoFromChat();
        info.findViewById(R.id.ivEditName).performClick();
        editIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(SocialEditGroupActivity.class.getName(), editIntent.getComponent().getClassName());
        return Robolectric.buildActivity(SocialEditGroupActivity.class, GroupTestData.rekey(editIntent, INFO_KEYS, EDIT_KEYS)).setup().get();
    }

    @Test
    public void storesTheNewNameAndPictureAndTheInfoScreenShowsThem() throws Exception {
        SocialEditGroupActivity edit = openFromInfo();
        assertEquals("Night drivers", ((EditText) edit.findViewById(R.id.etGroupName)).getText().toString());
        // a picture picked from the device's files
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringDecoder.decode(-1096777282956878L));
        edit.findViewById(R.id.ivGroupPic).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(edit.getCacheDir(), "bridge.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String key = "g1" + StringDecoder.decode(-454744096714318L) + "bridge.png";
        String bucket = new String(Base64.decode(MainActivity.sGroupsPicturesBuc(), Base64.URL_SAFE));
        ServiceTestSupport.waitFor(() -> AmazonS3Client.objectFile(bucket, key).exists() && key.equals(edit.pendingPicKey));

        ((EditText) edit.findViewById(R.id.etGroupName)).setText("Night riders");
        edit.findViewById(R.id.fabEditGroup).performClick();
        ServiceTestSupport.waitFor(edit::isFinishing);

        DocumentSnapshot group = GroupTestData.stored(StringDecoder.decode(-1096979146419790L), "g1");
        assertEquals("Night riders", group.getString(StringDecoder.decode(-1097060750798414L)));
        assertEquals(key, group.getString(StringDecoder.decode(-1097086520602190L)));
        // the result goes back to the info screen, which shows the new name
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = GroupTestData.rekey(shadowOf(edit).getResultIntent(),
                new long[]{-1268564700750L, -1268564700750L, -1311514373710L}, new long[]{-676372999122510L, -676415948795470L, -676458898468430L});
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, result);
        assertEquals("Night riders", ((TextView) info.findViewById(R.id.tvGroupName)).getText().toString());
    }

    @Test
    public void aNameOfThreeLettersIsRefused() throws Exception {
        SocialEditGroupActivity edit = openFromInfo();
        ((EditText) edit.findViewById(R.id.etGroupName)).setText("Bus");
        edit.findViewById(R.id.fabEditGroup).performClick();
        GroupTestData.settle();

        assertEquals(edit.getString(R.string.insert_bigger_name), ShadowToast.getTextOfLatestToast().toString());
        assertTrue(edit.findViewById(R.id.fabEditGroup).isEnabled());
        assertFalse(edit.isFinishing());
        assertEquals("Night drivers", GroupTestData.stored(StringDecoder.decode(-1096979146419790L), "g1").getString("name"));
    }
}
