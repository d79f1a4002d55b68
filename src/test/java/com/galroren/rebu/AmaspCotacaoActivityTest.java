package com.galroren.rebu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.PlacesEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AmaspCotacaoActivityTest {

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        PlacesEndpoints.plates.clear();
        PlacesEndpoints.plates.put("ABC1D23", "FIAT UNO 2015");
        PlacesEndpoints.vehicles = new JSONObject().put("Fiat", new JSONObject().put("Uno",
                new JSONObject().put("2015", new JSONArray().put("Vivace 1.0"))));
        synchronized (PlacesEndpoints.quotes) {
            while (PlacesEndpoints.quotes.length() > 0) PlacesEndpoints.quotes.remove(0);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static AmaspCotacaoActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btAmasp).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AmaspCotacaoActivity.class, next).setup().get();
    }

    private static JSONObject sentQuote() throws Exception {
        waitFor(() -> PlacesEndpoints.quotes.length() == 1);
        return PlacesEndpoints.quotes.getJSONObject(0);
    }

    @Test
    public void plateLookupFillsTheVehicleAndSendsTheQuote() throws Exception {
        AmaspCotacaoActivity activity = openFromMain();
        String plate = "ABC1D23";
        int[] cells = {R.id.tvLetter1, R.id.tvLetter2, R.id.tvLetter3, R.id.tvLetter4, R.id.tvLetter5, R.id.tvLetter6, R.id.tvLetter7};
        for (int i = 0; i < 7; i++) ((EditText) activity.findViewById(cells[i])).setText(plate.substring(i, i + 1));
        TextView found = activity.findViewById(R.id.tvFoundCarro);
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals("FIAT UNO 2015", found.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWhatsapp).getVisibility());
        EditText phone = activity.findViewById(R.id.etWhatsApp);
        phone.setText("1198765432");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cvDone).getVisibility());
        phone.setText("11987654321");
        activity.findViewById(R.id.cvDone).performClick();

        JSONObject quote = sentQuote();
        assertEquals(plate, quote.getString("placa"));
        assertTrue(quote.getString("nome").endsWith("FIAT UNO 2015"));
        assertEquals("11987654321", quote.getString("whatsapp"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Pedido enviado com sucesso!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void vehicleChosenByHandAndPhoneFromTheHint() throws Exception {
        AmaspCotacaoActivity activity = openFromMain();
        activity.findViewById(R.id.tvNoPlaca).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSelectCarro).getVisibility());

        ((Spinner) activity.findViewById(R.id.spinner_carros_amasp)).setSelection(7);
        waitFor(() -> activity.findViewById(R.id.llModelo).getVisibility() == View.VISIBLE);
        Spinner models = activity.findViewById(R.id.spinner_modelos_amasp);
        assertEquals("Uno", models.getItemAtPosition(1));
        models.setSelection(1);
        waitFor(() -> activity.findViewById(R.id.llAno).getVisibility() == View.VISIBLE);
        ((Spinner) activity.findViewById(R.id.spinner_ano_amasp)).setSelection(1);
        waitFor(() -> activity.findViewById(R.id.llVersao).getVisibility() == View.VISIBLE);
        ((Spinner) activity.findViewById(R.id.spinner_versao_amasp)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWhatsapp).getVisibility());

        activity.onActivityResult(1850, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.credentials.Credential", new Credential("+5511987654321")));
        assertEquals("11987654321", ((EditText) activity.findViewById(R.id.etWhatsApp)).getText().toString());
        activity.findViewById(R.id.cvDone).performClick();

        JSONObject quote = sentQuote();
        assertEquals("Fiat", quote.getString("carro"));
        assertEquals("Uno", quote.getString("modelo"));
        assertEquals("2015", quote.getString("ano"));
        assertEquals("Vivace 1.0", quote.getString("versao"));
    }
}
