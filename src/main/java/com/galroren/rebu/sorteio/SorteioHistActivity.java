/*
 * Fetches the draw history from a server in a background task and fills a vertical list with one
 * card per result. onCreate wires the views and calls loadResults once. doInBackground decodes the
 * endpoint, sends a GET with the app's usual headers and decrypts the body. onPostExecute parses a
 * "resultados" array and inflates either one past_sorteio card per entry or a single empty_sorteio
 * view. The progress bar is hidden and the list shown on every path; after a failed request or
 * parse the list is simply empty.
 */
package com.galroren.rebu.sorteio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

public class SorteioHistActivity extends AppCompatActivity {

    /**
     * Every card is inserted at index 0, so the list shows the array in reverse order.
     */
    LinearLayout resultsLayout;
    ProgressBar progressBar;
    ImageView backArrow;

    private void closeScreen(View view){
        finish();
    }

    private void loadResults(){
        new AsyncTask<Void, Void, Void>(){

            // Stays "" when the proxy check skips the request or the call throws, and
            // onPostExecute then adds no views.
            String response = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The static preferences may be unset when this screen is opened first, so they
                // are created here before any helper call reads them.
                if (MasterApplication.prefs == null) {
                    MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                }

               AppHelper.getInstance().getStoredValue();
                // The endpoint is stored Base64 URL-safe encoded and decoded here.
                String encodedUrl = MainActivity.sSorteioResults();
                byte[] byteDataDecoded = Base64.decode(encodedUrl, Base64.URL_SAFE);
                final String sorteioUrl = new String(byteDataDecoded);
                DebugLog.log("NEWPHP", "url17 sorteio: " + sorteioUrl);
                // When isProxyEnabled reports true, no request is sent, and the screen ends with
                // an empty list.
                if(AppHelper.getInstance().isProxyEnabled(getApplicationContext())){
                    return null;
                }
                OkHttpClient client;

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                OkHttpClient.Builder cb = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec));
                // 15 s connect and 12 s read timeouts, with no retry on connection failure.
                client = cb.connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(12, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .build();
                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8;");

                // No body or method is set, so OkHttp sends this request as a GET.
                Request.Builder req = new Request.Builder()
                            .addHeader("app_version", AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                            .addHeader("country", MasterApplication.statusA)
                            .url(sorteioUrl)
                            .addHeader("Authorization", "Token " + MainActivity.sLavaRapido())
                            .addHeader("Key",AppHelper.getInstance().buildEncryptedToken(getApplicationContext()));


                Request requ = req.build();
                try {
                            Response resp = client.newCall(requ).execute();
                            response = resp.body().string();
                            // An empty body is left as is, and onPostExecute then skips parsing.
                            if(!response.equals("")) {
                                response = AppHelper.getInstance().decryptString(response);
                            }
                }catch (IOException e){
                            e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A JSONException on any entry stops the loop, but cards already added stay on
                // screen.
                if(response != null && !response.equals("")) {
                    DebugLog.log("SORTEIOO", "resp: " + response);
                    try {
                        // Expects the decrypted text to be a JSON object holding a "resultados"
                        // array.
                        JSONArray resultsArray = new JSONObject(response).getJSONArray("resultados");
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // An empty array gets a single placeholder view instead of cards.
                        if(resultsArray.length() <= 0){
                            View emptyV = getLayoutInflater().inflate(R.layout.empty_sorteio, null);
                            resultsLayout.addView(emptyV, 0, params);
                        }else {
                            // Because each card goes in at index 0, entries A, B, C appear on
                            // screen as C, B, A.
                            for (int i = 0; i < resultsArray.length(); i++) {
                                JSONObject aSorteio = resultsArray.getJSONObject(i);
                                View sorteioV = getLayoutInflater().inflate(R.layout.past_sorteio, null);
                                TextView lastSorteio = sorteioV.findViewById(R.id.tvLastSorteio);
                                TextView numberSince = sorteioV.findViewById(R.id.tvSorteioSerie);
                                TextView ganhadorTV = sorteioV.findViewById(R.id.tvSorteioGanhador);
                                TextView numeroSorteadoTV = sorteioV.findViewById(R.id.tvNumeroSorteado);
                                FrameLayout flG = sorteioV.findViewById(R.id.flGanhador);
                                CircularImageView ganhCiv = sorteioV.findViewById(R.id.civGanhador);
                                TextView titleSorteio = sorteioV.findViewById(R.id.tvSorteioTitle);
                                String d = "Sorteio " + aSorteio.getString("data_extracao");
                                lastSorteio.setText(d);
                                String n = "Lotomania - Concurso " + aSorteio.getString("concurso");
                                titleSorteio.setText(n);

                                // When "apurado" is false, only the status text is shown: the
                                // winner and result lines are hidden and the winner image frame is
                                // left as the layout defines it.
                                if (!aSorteio.getBoolean("apurado")) {
                                    numeroSorteadoTV.setText("EM APURAÇÃO");
                                    ganhadorTV.setVisibility(View.GONE);
                                    numberSince.setVisibility(View.GONE);

                                } else {
                                    String numberA = "Número premiado: " + aSorteio.getString("serie_numero");
                                    numeroSorteadoTV.setText(numberA);
                                    ganhadorTV.setVisibility(View.VISIBLE);
                                    ganhadorTV.setText("Ganhador: " + aSorteio.getString("ganhador"));
                                    String totadZerados = "Resultado: " + aSorteio.getString("resultado_sequencia");
                                    numberSince.setText(totadZerados);
                                    // A missing "picture" key throws inside this inner try. The
                                    // card is still added, but the frame is not made visible. A
                                    // value without "http" and ":" skips loading, yet the frame
                                    // still becomes visible.
                                    try {
                                        String avatarURL = aSorteio.getString("picture");
                                        if (avatarURL.contains("http") && avatarURL.contains(":")) {
                                            Glide
                                                    .with(SorteioHistActivity.this)
                                                    .load(avatarURL)
                                                    .placeholder(R.drawable.ic_person_320dp)
                                                    .error(R.drawable.ic_person_320dp)
                                                    .into(ganhCiv);
                                        }
                                        ganhCiv.setVisibility(View.VISIBLE);
                                        flG.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                resultsLayout.addView(sorteioV, 0, params);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not the response parsed, so the spinner never stays up after the
                // task ends.
                progressBar.setVisibility(View.GONE);
                resultsLayout.setVisibility(View.VISIBLE);
                super.onPostExecute(aVoid);
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorteio_hist);
        resultsLayout = findViewById(R.id.llHistorySorteio);
        progressBar = findViewById(R.id.pbLoadingSorteios);
        backArrow = findViewById(R.id.arrowBack);
        backArrow.setOnClickListener(this::closeScreen);

        // Starts the only fetch; the list is filled once per activity creation.
        loadResults();
    }
}
