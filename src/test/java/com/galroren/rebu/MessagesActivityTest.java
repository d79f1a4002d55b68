package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    // A pushed message as the inbox file keeps it (its keys are the app's hidden names).
    private static JSONObject message(long id, String action, String link, String title) throws Exception {
        return new JSONObject().put(StringDecoder.decode(-1094848842640974L), action).put(StringDecoder.decode(-1094878907412046L), link)
                .put(StringDecoder.decode(-1094969101725262L), false).put(StringDecoder.decode(-1094990576561742L), id)
                .put(StringDecoder.decode(-607481723694670L), id).put(StringDecoder.decode(-1095205324926542L), title)
                .put(StringDecoder.decode(-1095231094730318L), "sub " + title);
    }

    private static MessagesActivity openFromMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btMessages).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, next).setup().get();
        waitFor(() -> activity.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        return activity;
    }

    private static String stored(MessagesActivity activity) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), StringDecoder.decode(-607408709250638L)).toPath()));
    }

    @Test
    public void listsMarksReadAndDeletes() throws Exception {
        File inbox = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), StringDecoder.decode(-607408709250638L));
        Files.write(inbox.toPath(), new JSONArray().put(message(1000, "https://example.org/promo", "https://example.org/promo", "Promo"))
                .put(message(2000, StringDecoder.decode(-1095377123618382L), "https://example.org/faq", "FAQ")).toString().getBytes());
        MessagesActivity activity = openFromMain();
        LinearLayout list = activity.findViewById(R.id.llMessages);
        assertEquals(2, list.getChildCount());
        assertEquals("FAQ", ((TextView) list.getChildAt(0).findViewById(R.id.tvFcmTitle)).getText().toString());
        View promo = list.getChildAt(1);
        assertEquals("Promo", ((TextView) promo.findViewById(R.id.tvFcmTitle)).getText().toString());

        // Opening a message opens its link and marks it read in the inbox file.
        promo.performClick();
        assertEquals("https://example.org/promo", shadowOf(activity).getNextStartedActivity().getData().toString());
        waitFor(() -> { try { return new JSONArray(stored(activity)).getJSONObject(0).optBoolean(StringDecoder.decode(-607524673367630L)); } catch (Exception e) { return false; } });
        assertEquals(0.4f, promo.getAlpha(), 0.001);

        // The FAQ message opens the FAQ page at its link.
        list.getChildAt(0).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        FaqActivity page = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        assertEquals("https://example.org/faq", shadowOf((WebView) page.findViewById(R.id.faqWebView)).getLastLoadedUrl());

        // A long press asks, then deletes the message from the list and from the file.
        promo.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        waitFor(() -> { try { return new JSONArray(stored(activity)).length() == 1; } catch (Exception e) { return false; } });
        assertFalse(stored(activity).contains("Promo"));
    }

    @Test
    public void emptyInboxSaysSo() throws Exception {
        MessagesActivity activity = openFromMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoMsgs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.svMessages).getVisibility());
    }
}
