package com.galroren.rebu.sorteio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.ProfileActivity;
import com.galroren.rebu.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SorteioHistActivityTest {

    @Before
    public void drawsOnTheServer() throws Exception {
        while (ProfileEndpoints.draws.length() > 0) ProfileEndpoints.draws.remove(0);
        ProfileEndpoints.draws.put(new JSONObject().put("data_extracao", "03/12/2026").put("concurso", "2650")
                .put("apurado", true).put("serie_numero", "042").put("ganhador", "Ana Souza")
                .put("resultado_sequencia", "12 zeros").put("picture", ""));
        ProfileEndpoints.draws.put(new JSONObject().put("data_extracao", "10/12/2026").put("concurso", "2651")
                .put("apurado", false));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    // The profile as the main screen's Profile button opens it, where the prize draw is served:
    // to one region, as the app's remote config and the device's region say.
    static ProfileActivity openProfile() {
        BackendServer.start();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("-692062514654798", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MasterApplication.regionCode = "-692169888837198";
        main.findViewById(R.id.btProfile).performClick();
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void lastDrawOfTheProfileOpensTheDrawHistory() throws Exception {
        ProfileActivity profile = openProfile();
        View lastDraw = profile.findViewById(R.id.llLastSorteio);
        waitFor(lastDraw::hasOnClickListeners);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        while (shadowOf(profile).getNextStartedActivity() != null) ; // the draw's terms, opened once on its own
        lastDraw.performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SorteioHistActivity.class.getName(), next.getComponent().getClassName());

        SorteioHistActivity history = Robolectric.buildActivity(SorteioHistActivity.class, next).setup().get();
        LinearLayout rows = history.findViewById(R.id.llHistorySorteio);
        View loading = history.findViewById(R.id.pbLoadingSorteios);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(2, rows.getChildCount());
        // The newest draw is on top, still being counted.
        assertEquals("Lotomania - Concurso 2651", text(rows.getChildAt(0), R.id.tvSorteioTitle));
        assertEquals("EM APURAÇÃO", text(rows.getChildAt(0), R.id.tvNumeroSorteado));
        assertEquals("Número premiado: 042", text(rows.getChildAt(1), R.id.tvNumeroSorteado));
        assertEquals("Ganhador: Ana Souza", text(rows.getChildAt(1), R.id.tvSorteioGanhador));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
