package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.PlacesEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Before
    public void startBackend() {
        BackendServer.start();
        PlacesEndpoints.supportFiles.clear();
    }

    private static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(visibility, view.getVisibility());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SupportActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btSupport).performClick();
        return next(main, SupportActivity.class);
    }

    private static String rowTitle(Activity activity, int index) {
        LinearLayout rows = activity.findViewById(R.id.sup_items_list);
        return ((TextView) rows.getChildAt(index).findViewById(R.id.sup_item_title)).getText().toString();
    }

    @Test
    public void topicArticleAndEmail() throws Exception {
        PlacesEndpoints.supportFiles.put("support_pt-BR.json", "[{\"title\":\"Pagamentos\",\"icon\":1,\"subs\":"
                + "[{\"title\":\"Como pagar\",\"desc\":\"Pague com o cartão.\",\"show_email\":true}]},"
                + "{\"title\":\"Sobre\",\"desc\":\"O app.\"}]");
        SupportActivity root = openFromMain();
        waitFor(root.findViewById(R.id.svItems), View.VISIBLE);
        assertEquals("Pagamentos", rowTitle(root, 0));
        assertEquals("Sobre", rowTitle(root, 1));
        assertNotNull(BackendServer.receivedOn("support/support_pt-BR.json").get(0).headers.get("app_version"));

        ((LinearLayout) root.findViewById(R.id.sup_items_list)).getChildAt(0).performClick();
        SupportActivity topic = next(root, SupportActivity.class);
        assertEquals("Como pagar", rowTitle(topic, 0));

        ((LinearLayout) topic.findViewById(R.id.sup_items_list)).getChildAt(0).performClick();
        SupportActivity article = next(topic, SupportActivity.class);
        assertEquals("Como pagar", ((TextView) article.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Pague com o cartão.", ((TextView) article.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(View.VISIBLE, article.findViewById(R.id.flEmail).getVisibility());

        article.findViewById(R.id.tvEmail).performClick();
        Intent mail = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getData().toString());
    }

    @Test
    public void missingTopicsShowRetryUntilTheyCome() throws Exception {
        SupportActivity root = openFromMain();
        waitFor(root.findViewById(R.id.llFailInternet), View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.svItems).getVisibility());

        PlacesEndpoints.supportFiles.put("support_pt-BR.json", "[{\"title\":\"Sobre\",\"desc\":\"O app.\"}]");
        root.findViewById(R.id.btnTryAgain).performClick();
        waitFor(root.findViewById(R.id.svItems), View.VISIBLE);
        assertEquals("Sobre", rowTitle(root, 0));
    }
}
