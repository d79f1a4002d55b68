package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import app.log.CarBrand;
import backend.BackendServer;
import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class CreateProfileActivityTest {

    @Before
    public void startBackend() {
        BackendServer.start();
        ProfileEndpoints.pending.clear();
        FirebaseAuth.getInstance().getOutbox().clear();
        MasterApplication.statusA = "";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    // The main screen's sign-up button, then the sign-up chooser's e-mail button: the profile form.
    private static InsertProfileActivity openEmailForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btSignUp).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        CreateProfileActivity chooser = Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
        chooser.findViewById(R.id.btnEmail).performClick();
        Intent form = shadowOf(chooser).getNextStartedActivity();
        assertEquals(InsertProfileActivity.class.getName(), form.getComponent().getClassName());
        // The form reads the e-mail sign-up's extras under its own (undecoded) keys.
        form.putExtra("-735188281273934", "").putExtra("-735214051077710", 3)
                .putExtra("-735914130746958", "").putExtra("-735965670354510", "").putExtra("-735991440158286", "");
        return Robolectric.buildActivity(InsertProfileActivity.class, form).setup().get();
    }

    private static void fill(InsertProfileActivity form, String name, String email, String phone) {
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.etPhone)).setText(phone);
    }

    @Test
    public void emailSignUpSendsTheProfileAndTheSignInLink() throws Exception {
        InsertProfileActivity form = openEmailForm();
        fill(form, "Ana Souza", "ana@example.com", "11 98765 4321");
        // The photo: picked with the file picker, then uploaded to the photos bucket.
        shadowOf(form.getApplication()).grantPermissions("-741007961960014");
        form.findViewById(R.id.addPic).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(form.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> form.photoUrl.endsWith("_face.png"));
        Spinner brands = form.findViewById(R.id.spinner_montadora);
        brands.setSelection(3);
        ShadowLooper.idleMainLooper();
        String brand = ((CarBrand) brands.getItemAtPosition(3)).getName().toString();
        form.findViewById(R.id.btnSignup).performClick();

        waitFor(() -> !FirebaseAuth.getInstance().getOutbox().isEmpty());
        assertEquals("ana@example.com", FirebaseAuth.getInstance().getOutbox().get(0).email);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(EmailSentActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        JSONObject sent = ProfileEndpoints.pending.get("ana@example.com");
        assertEquals("Ana Souza", sent.getString("-38170923707982"));
        assertEquals("11 98765 4321", sent.getString("-38359902269006"));
        assertEquals(brand, sent.getString("-38385672072782"));
        assertEquals(3, sent.getInt("-38149448871502"));
        String photoUrl = URLDecoder.decode(sent.getString("-38785104031310"), "UTF-8");
        assertTrue(AmazonS3Client.objectFile("photos", photoUrl.substring(photoUrl.lastIndexOf('/') + 1)).exists());
    }

    @Test
    public void invalidEmailOrPhoneIsRefusedWithItsMessage() throws Exception {
        // The phone is checked where the app's variant asks for it; the watcher and the check name
        // that variant under two (undecoded) keys.
        MasterApplication.statusA = "-597306946170446";
        InsertProfileActivity form = openEmailForm();
        fill(form, "Ana Souza", "ana@example", "");
        for (char c : "9876".toCharArray()) ((EditText) form.findViewById(R.id.etPhone)).append(String.valueOf(c));
        form.findViewById(R.id.btnSignup).performClick();
        assertEquals(form.getString(R.string.put_email_correctly), ShadowToast.getTextOfLatestToast().toString());

        ((EditText) form.findViewById(R.id.etEmail)).setText("ana@example.com");
        MasterApplication.statusA = "-913197495823950";
        form.findViewById(R.id.btnSignup).performClick();
        assertEquals(form.getString(R.string.invalid_numphone), ShadowToast.getTextOfLatestToast().toString());
        Thread.sleep(100);
        assertTrue(BackendServer.receivedOn("createPsswlessProfile").isEmpty());
    }
}
