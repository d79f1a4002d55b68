package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import backend.CarAdsEndpoints;

/** One ad, opened from the car ads list: its details, its photos, its seller, its removal. */
@RunWith(RobolectricTestRunner.class)
public class ShowCarAdActivityTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        CarAdsEndpoints.ads.clear();
        MasterApplication.maxSpeed = -23.55;
        MasterApplication.totalDistance = -46.63;
        AddCarAdActivityTest.picture(AmazonS3Client.objectFile("carads", "front.png"), 0xFF1565C0);
        AddCarAdActivityTest.picture(AmazonS3Client.objectFile("carads", "side.png"), 0xFFC62828);
        CarAdsEndpoints.ads.add(CarAdsctivityTest.ad("1a2b3c4d5e6f7081", "Civic", -23.551, -46.631, "front.png", "side.png"));
    }

    /** Taps the list's row of that title; the ad screen it opens. */
    private static ShowCarAdActivity open(String title) throws Exception {
        CarAdsctivity list = CarAdsctivityTest.openList();
        int row = CarAdsctivityTest.rows(list).indexOf(title + " / R$ 500 / week");
        ((ViewGroup) list.findViewById(R.id.listAds)).getChildAt(row).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ShowCarAdActivity.class, next).setup().get();
    }

    private static String text(ShowCarAdActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The ad's details, then its photos in the gallery.
    @Test
    public void opensAnAdAndItsPhotoGallery() throws Exception {
        ShowCarAdActivity screen = open("Civic");
        assertEquals("Civic", text(screen, R.id.tvAdShowTitle));
        assertEquals("R$ 500 / week", text(screen, R.id.tvAdShowPrice));
        assertEquals(screen.getString(R.string.Odometer__) + " 52000 km", text(screen, R.id.tvAdShowOdometer));
        assertEquals("Ann", text(screen, R.id.tvAdShowUsername));
        assertEquals(View.GONE, screen.findViewById(R.id.fabAdShowDelete).getVisibility());

        screen.findViewById(R.id.ivAdShowPicture).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        ShowAdPhotosActivity photos = Robolectric.buildActivity(ShowAdPhotosActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup gallery = photos.findViewById(R.id.scroll_gallery_view);
        assertNotNull(((ImageView) gallery.getChildAt(0)).getDrawable());
        ViewGroup thumbnails = (ViewGroup) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0);
        assertEquals(2, thumbnails.getChildCount());
        assertNotNull(((ImageView) thumbnails.getChildAt(1)).getDrawable());
    }

    // The gallery keeps its photos when the screen is turned, and opens empty, without a crash,
    // when the system restores it in a new process.
    @Test
    public void theGalleryOutlivesARotationAndANewProcess() throws Exception {
        ShowAdPhotosActivity.photoUrls = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg"));
        ActivityController<ShowAdPhotosActivity> turned = Robolectric.buildActivity(ShowAdPhotosActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, turned.get().photoItems.size());

        ShowAdPhotosActivity.photoUrls = null;
        Robolectric.buildActivity(ShowAdPhotosActivity.class).setup().destroy();
    }

    // Contacting the seller offers the contact to the apps that take it.
    @Test
    public void contactsTheSeller() throws Exception {
        ShowCarAdActivity screen = open("Civic");
        screen.findViewById(R.id.fabAdShow).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("+55 11 98888-0000", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Ann(Civic)", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // One's own ad offers removal and is removed; the backend removes no one else's.
    @Test
    public void deletesOnlyOnesOwnAd() throws Exception {
        CarAdsEndpoints.ads.add(CarAdsctivityTest.ad(MasterApplication.deviceId, "Corolla", -23.552, -46.632, "", ""));
        ShowCarAdActivity own = open("Corolla");
        assertEquals(View.GONE, own.findViewById(R.id.fabAdShow).getVisibility());
        own.findViewById(R.id.fabAdShowDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServiceTestSupport.waitFor(own::isFinishing);
        assertEquals(own.getString(R.string.Ad_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CarAdsEndpoints.ads.size());

        ShowCarAdActivity other = open("Civic");
        other.deleteAd(ShowCarAdActivity.webtag);
        ServiceTestSupport.waitFor(() -> other.findViewById(R.id.layDeleting).getVisibility() == View.INVISIBLE);
        assertEquals(other.getString(R.string.Fail_to_delete_ad), ShadowToast.getTextOfLatestToast());
        assertEquals("Civic", CarAdsEndpoints.ads.get(0).getString("title"));
    }
}
