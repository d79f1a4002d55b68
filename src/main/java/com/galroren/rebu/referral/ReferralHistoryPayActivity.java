/*
 * Fetches the user's referral payment history from a server and lists it. onCreate binds the views
 * and calls loadHistory once. loadHistory gathers an auth flag and a user id from static
 * MasterApplication state and two preference files. An AsyncTask then posts an encrypted JSON
 * request, decrypts the reply and, on the main thread, inflates one row per payment. When the list
 * is non-empty or empty, a header row is inserted above the rows or above an empty placeholder.
 * MasterApplication.prefs and statusA are shared static state, which this class may initialise or
 * refresh before use.
 */
package com.galroren.rebu.referral;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

public class ReferralHistoryPayActivity extends AppCompatActivity {
    LinearLayout historyList;
    ProgressBar loadingProgress;

    ImageView backButton;

    private void onBackClick(View view){
        finish();
    }

    private void loadHistory(){

        // The preference flags are only consulted when both static flags are false, and
        // MasterApplication.prefs is created here lazily if it is still null.
        boolean isAuthenticated = MasterApplication.flagD1 || MasterApplication.flagF1;
        if (!isAuthenticated) {
            if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-153185852927566L), 0);
            isAuthenticated = MasterApplication.prefs.getBoolean(MasterApplication.tokenB, false) || MasterApplication.prefs.getBoolean(MasterApplication.tagA, false);
        }
        // Final copies are needed because the anonymous AsyncTask captures them; OR-ing the static
        // flags again yields the same value as isAuthenticated.
        final boolean finalIsAuthenticated = isAuthenticated || MasterApplication.flagD1 || MasterApplication.flagF1;
        // This default id stays in use when neither preference file holds one.
        String userI = StringDecoder.decode(-153280342208078L);

        SharedPreferences refCodePref = getSharedPreferences(StringDecoder.decode(-153284637175374L), 0);
        // The referral preference file is checked first; on a miss, the id is taken from
        // MasterApplication.prefs and copied here, so later loads take this first branch.
        if (refCodePref.contains(StringDecoder.decode(-153331881815630L))) {
            userI = refCodePref.getString(StringDecoder.decode(-154100680961614L), StringDecoder.decode(-154268184686158L));
        } else {
            // This separate lazy init is needed because the one above runs only when both static
            // flags are false.
            if (MasterApplication.prefs == null) MasterApplication.prefs = getSharedPreferences(StringDecoder.decode(-153499385540174L), 0);
            if (MasterApplication.prefs.contains(StringDecoder.decode(-153593874820686L))) {
                userI = MasterApplication.prefs.getString(StringDecoder.decode(-153761378545230L), StringDecoder.decode(-153928882269774L));
                // apply writes the copy asynchronously; finalUserId already holds the value, so
                // this load does not wait on it.
                refCodePref.edit().putString(StringDecoder.decode(-153933177237070L), userI).apply();
            }
        }
        final String finalUserId = userI;

        // onPreExecute and onPostExecute run on the main thread and doInBackground off it, so
        // views are touched only in the first two.
        new AsyncTask<Void, Void, Void>(){

            // This initial value remains if the request is skipped or throws IOException.
            String responseText = StringDecoder.decode(-169519613554254L);

            @Override
            protected void onPreExecute() {
                // statusA is sent later as a request header, so the session token is reloaded
                // first when statusA is null or equals the sentinel value.
                if (MasterApplication.statusA == null || MasterApplication.statusA.equals(StringDecoder.decode(-169523908521550L))) {
                    AppHelper.getInstance().loadSessionToken(ReferralHistoryPayActivity.this);
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                JSONObject reqObj = null;
                // reqObj is created before any put, so it is never null below; a failing put
                // leaves only the fields added before it.
                try {
                    reqObj = new JSONObject();
                    reqObj.put(StringDecoder.decode(-169528203488846L), AppHelper.getInstance().getAndroidId(ReferralHistoryPayActivity.this));
                    reqObj.put(StringDecoder.decode(-169575448129102L), finalUserId);
                    reqObj.put(StringDecoder.decode(-169601217932878L), finalIsAuthenticated);
                    reqObj.put(StringDecoder.decode(-169635577671246L), MasterApplication.maxSpeed);
                    reqObj.put(StringDecoder.decode(-169652757540430L), MasterApplication.totalDistance);
                    reqObj.put(StringDecoder.decode(-169669937409614L), MasterApplication.prefs.getString(StringDecoder.decode(-169734361919054L), StringDecoder.decode(-169841736101454L)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.log(StringDecoder.decode(-169846031068750L), StringDecoder.decode(-169884685774414L) + reqObj.toString());

                // A fresh client per load, with a 15-second connect and 40-second read timeout.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(40, TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse(StringDecoder.decode(-169940520349262L));

                // The request body is a fixed prefix followed by the encrypted JSON text.
                String privateSessionKey = StringDecoder.decode(-170086549237326L) + AppHelper.getInstance().encryptPayload(reqObj.toString());
                // When a proxy is reported, the task returns before any network call;
                // onPostExecute still runs, with responseText at its initial value.
                if (AppHelper.getInstance().isProxyEnabled(getApplicationContext())) return null;
                // The endpoint comes from MainActivity.sRefPayGet as URL-safe Base64 and is
                // decoded to a UTF-8 string.
                String url = new String(Base64.decode(MainActivity.sRefPayGet(), Base64.URL_SAFE), StandardCharsets.UTF_8);

                RequestBody body = RequestBody.create(privateSessionKey, mediaType);
                // The request carries the app version code, the statusA session token, a header
                // built from a prefix plus MainActivity.sLavaRapido and an encrypted token; the
                // HTTP method is a constant and takes the body.
                Request request = new Request.Builder()
                        .addHeader(StringDecoder.decode(-170112319041102L), AppHelper.getInstance().getVersionCode2(getPackageManager(), getPackageName()))
                        .addHeader(StringDecoder.decode(-170163858648654L), MasterApplication.statusA).url(url)
                        .method(StringDecoder.decode(-170198218387022L), body).addHeader(StringDecoder.decode(-170219693223502L), StringDecoder.decode(-170275527798350L))
                        .addHeader(StringDecoder.decode(-170421556686414L), StringDecoder.decode(-170481686228558L) + MainActivity.sLavaRapido())
                        .addHeader(StringDecoder.decode(-170511750999630L), AppHelper.getInstance().buildEncryptedToken(getApplicationContext())).build();
                try {
                    Response response = client.newCall(request).execute();
                    // The whole body is read as one string and then replaced by its decrypted
                    // form; an IOException skips both steps.
                    responseText = response.body().string();
                    if(responseText != null){
                        responseText = AppHelper.getInstance().decryptString(responseText);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The progress bar is hidden whatever the outcome, including a skipped or failed
                // request.
                loadingProgress.setVisibility(View.GONE);
                DebugLog.log(StringDecoder.decode(-170528930868814L), StringDecoder.decode(-170571880541774L) + responseText);
                // Parsing is attempted only when the text contains both marker strings; otherwise
                // no view is added to the list.
                if(responseText != null && responseText.contains(StringDecoder.decode(-170627715116622L)) && responseText.contains(StringDecoder.decode(-170636305051214L))){
                    try {
                        JSONArray payments = new JSONArray(responseText);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        View paymentView = null;
                        // For an empty array, the placeholder goes to index 0 and the loop does
                        // not run; the header is then inserted at 0 above it, giving header then
                        // placeholder.
                        if (payments.length() <= 0) {
                            paymentView = getLayoutInflater().inflate(R.layout.empty, null);
                            historyList.addView(paymentView,0, layoutParams);
                            DebugLog.log(StringDecoder.decode(-171645622365774L), StringDecoder.decode(-171679982104142L));
                        }
                        // Rows are appended in array order, and the header is later inserted above
                        // them; with three payments, the list reads header, p0, p1, p2.
                        for (int i = 0; i < payments.length(); i++) {
                            JSONObject payment = payments.getJSONObject(i);
                            paymentView = getLayoutInflater().inflate(R.layout.referral_payment, null);

                            TextView historyDesc = paymentView.findViewById(R.id.tvPayKey);
                            TextView historyDate = paymentView.findViewById(R.id.tvPayDate);
                            TextView historyValue = paymentView.findViewById(R.id.tvPayValue);

                            boolean isBonus = false;
                            // A missing or non-boolean bonus field counts as false, so the entry
                            // is shown as a payout.
                            try { isBonus = payment.getBoolean(StringDecoder.decode(-170644894985806L)); } catch (JSONException e) { e.printStackTrace(); }
                            if(isBonus){
                                historyValue.setTextColor(ContextCompat.getColor(ReferralHistoryPayActivity.this, R.color.green_add_ganho));
                                historyDesc.setText(StringDecoder.decode(-170674959756878L) + payment.getString(StringDecoder.decode(-170700729560654L)) + StringDecoder.decode(-170735089299022L));
                                // The double is appended by string concatenation, so 12.5 shows as
                                // "12.5" and 10 shows as "10.0".
                                historyValue.setText(StringDecoder.decode(-170743679233614L) + payment.getDouble(StringDecoder.decode(-170760859102798L)));
                                DebugLog.log(StringDecoder.decode(-170786628906574L), StringDecoder.decode(-170820988644942L));
                            } else {
                                String paymentError = null;
                                // A missing error field leaves paymentError null, which selects
                                // the light-green success styling below.
                                try { paymentError = payment.getString(StringDecoder.decode(-170833873546830L)); } catch (JSONException e) { e.printStackTrace(); }
                                historyValue.setText(StringDecoder.decode(-170881118187086L) + payment.getDouble(StringDecoder.decode(-170898298056270L)));
                                // A null error or one of two accepted values counts as success;
                                // any other value turns the amount red and puts the error text in
                                // front of the description.
                                if(paymentError == null || paymentError.equals(StringDecoder.decode(-170924067860046L)) || paymentError.equals(StringDecoder.decode(-170928362827342L))){
                                    historyValue.setTextColor(ContextCompat.getColor(ReferralHistoryPayActivity.this, R.color.quantum_lightgreen));
                                    DebugLog.log(StringDecoder.decode(-171117341388366L), StringDecoder.decode(-171151701126734L));
                                    historyDesc.setText(StringDecoder.decode(-171190355832398L) + payment.getString(StringDecoder.decode(-171353564589646L)) + StringDecoder.decode(-171387924328014L));
                                } else {
                                    historyValue.setTextColor(ContextCompat.getColor(ReferralHistoryPayActivity.this, R.color.red));
                                    DebugLog.log(StringDecoder.decode(-170949837663822L), StringDecoder.decode(-170984197402190L) + paymentError);
                                    historyDesc.setText(paymentError + StringDecoder.decode(-171031442042446L) + payment.getString(StringDecoder.decode(-171070096748110L)) + StringDecoder.decode(-171104456486478L));
                                }
                            }

                            // A missing timestamp throws here and jumps to the outer catch, which
                            // skips the remaining rows and the header; rows already added stay in
                            // the list.
                            long timestamp = payment.getLong(StringDecoder.decode(-171400809229902L));
                            // Zero shows a placeholder text; any other value is treated as epoch
                            // milliseconds by Date.
                            if(timestamp == 0){
                                historyDate.setText(StringDecoder.decode(-171495298510414L));
                            } else {
                                try {
                                    Date paymentDate = new Date(timestamp);
                                    // The pattern is formatted with the default locale and time
                                    // zone; if formatting throws, for example on an invalid
                                    // pattern, a fallback text is shown.
                                    historyDate.setText(new SimpleDateFormat(StringDecoder.decode(-171503888445006L)).format(paymentDate) + StringDecoder.decode(-171585492823630L));
                                } catch (Exception e){
                                    historyDate.setText(StringDecoder.decode(-171594082758222L));
                                }
                            }

                            historyList.addView(paymentView,layoutParams);
                            DebugLog.log(StringDecoder.decode(-171602672692814L), StringDecoder.decode(-171637032431182L));
                        }
                        // Header row at the top of the list, without date and spacer
                        paymentView = getLayoutInflater().inflate(R.layout.referral_payment, null);
                        TextView historyDate = paymentView.findViewById(R.id.tvPayDate);
                        historyDate.setVisibility(View.GONE);
                        paymentView.findViewById(R.id.spacer).setVisibility(View.GONE);
                        // The header is inserted only after the loop, so index 0 places it above
                        // every row and above the empty placeholder; it keeps the layout's default
                        // texts because no data is bound to it.
                        historyList.addView(paymentView,0, layoutParams);
                        DebugLog.log(StringDecoder.decode(-171688572038734L), StringDecoder.decode(-171722931777102L));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_history_pay);

        backButton = findViewById(R.id.ivRefHistBack);
        backButton.setOnClickListener(view -> onBackClick(view));

        historyList = findViewById(R.id.llRefPayHist);
        loadingProgress = findViewById(R.id.pbLoadingBonuses);
        // The history is fetched only here, so it reloads only when the activity is created again.
        loadHistory();
    }
}
