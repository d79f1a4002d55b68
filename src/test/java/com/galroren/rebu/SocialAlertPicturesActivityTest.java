package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import strings.StringDecoder;

/** An alert's picture, fetched from the group storage by the reference the alert carries. */
@RunWith(RobolectricTestRunner.class)
public class SocialAlertPicturesActivityTest {

    private SocialAlertPicturesActivity open(String reference) {
        Intent intent = new Intent().setClassName("com.galroren.rebu", SocialAlertPicturesActivity.class.getName());
        if (reference != null) intent.putExtra(StringDecoder.decode(-141232958942798L), reference);
        SocialAlertPicturesActivity activity = Robolectric.buildActivity(SocialAlertPicturesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheAlertPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Tasks.await(FirebaseStorage.getInstance("gs://rebu-storage").getReference(StringDecoder.decode(-141254433779278L))
                .child("alert1.png").putBytes(png.toByteArray()));

        SocialAlertPicturesActivity activity = open("alert1.png");

        assertNotNull(((ImageView) activity.findViewById(R.id.ivPic)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
    }

    @Test
    public void closesWhenTheAlertHasNoPictureOrItIsNotStored() {
        assertTrue(open(null).isFinishing());
        assertTrue(open("missing.png").isFinishing());
    }
}
