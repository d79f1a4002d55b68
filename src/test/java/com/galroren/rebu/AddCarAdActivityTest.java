package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amazonaws.services.s3.AmazonS3Client;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;
import backend.CarAdsEndpoints;

/** The new-ad form, reached from the car ads list. */
@RunWith(RobolectricTestRunner.class)
public class AddCarAdActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        CarAdsEndpoints.ads.clear();
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.UserHasProfileV2", true).apply();
        MasterApplication.maxSpeed = -23.55;
        MasterApplication.totalDistance = -46.63;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A picture among the device's files, where the picker lists them. */
    static void picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps "add photo", picks the named file in the picker and hands the pick back to the form. */
    private static void addPhoto(AddCarAdActivity form, String name) {
        form.findViewById(R.id.btAddPhoto).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, asked.intent).setup().get();
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(name)) files.performItemClick(null, i, i);
        }
        shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void fill(AddCarAdActivity form, String title, String contact) {
        ((EditText) form.findViewById(R.id.tvAdTitle)).setText(title);
        ((EditText) form.findViewById(R.id.tvAdOdometer)).setText("52000");
        ((EditText) form.findViewById(R.id.tvAdAddress)).setText("Rua Augusta 100");
        ((EditText) form.findViewById(R.id.tvAdContact)).setText(contact);
        ((EditText) form.findViewById(R.id.tvAdDescr)).setText("Flex, air conditioning");
        ((EditText) form.findViewById(R.id.tvAdValue)).setText("500");
    }

    // From the list: the form with two photos is posted, the photos are stored, and the ad is listed.
    @Test
    public void createsAnAdWithTwoPhotosThenItIsListed() throws Exception {
        picture(new File(Environment.getExternalStorageDirectory(), "DCIM/front.png"), 0xFF1565C0);
        picture(new File(Environment.getExternalStorageDirectory(), "DCIM/side.png"), 0xFFC62828);
        CarAdsctivity list = CarAdsctivityTest.openList();
        CarAdsctivityTest.rows(list);
        list.findViewById(R.id.btAddAd).performClick();
        ServiceTestSupport.waitFor(() -> !list.loading);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddCarAdActivity.class.getName(), next.getComponent().getClassName());
        AddCarAdActivity form = Robolectric.buildActivity(AddCarAdActivity.class, next).setup().get();

        fill(form, "Civic", "+55 11 98888-0000");
        addPhoto(form, "front.png");
        ServiceTestSupport.waitFor(() -> form.findViewById(R.id.pbPhoto1).getVisibility() == View.GONE);
        addPhoto(form, "side.png");
        ServiceTestSupport.waitFor(() -> form.findViewById(R.id.pbPhoto2).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.carPhoto1).getVisibility());
        assertTrue(AmazonS3Client.objectFile("carads", "front.png").exists());
        assertTrue(AmazonS3Client.objectFile("carads", "side.png").exists());

        form.findViewById(R.id.fabCriar).performClick();
        ServiceTestSupport.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.ad_created), ShadowToast.getTextOfLatestToast());
        JSONObject posted = CarAdsEndpoints.ads.get(0);
        assertEquals("side.png", posted.getString("pic2"));
        assertEquals("500 / week", posted.getString("value"));
        assertTrue(AmazonS3Client.objectFile("carads", posted.getString("thumb")).exists());

        assertEquals(List.of("Civic / 500 / week"), CarAdsctivityTest.rows(CarAdsctivityTest.openList()));
    }

    // A form with a required field left empty is not sent.
    @Test
    public void aFormWithAMissingFieldIsRefused() {
        AddCarAdActivity form = Robolectric.buildActivity(AddCarAdActivity.class).setup().get();
        fill(form, "Civic", "");
        form.findViewById(R.id.fabCriar).performClick();
        assertEquals(form.getString(R.string.complete_necessary_data), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(BackendServer.receivedOn("carAds/add").isEmpty());
    }
}
