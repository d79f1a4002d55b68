/*
 * Shows one stored meter trip, chosen by the trip_id extra. RouteMapLoader fills the text views
 * and the map. A scale-animated panel collects the passenger's name and phone, and
 * ReceiptClickListener turns that data into a PDF receipt. A confirmed delete removes the trip
 * from meter_trips_v2.json. The fields are package-visible because the loader, renderer and
 * callback classes read and write them directly. panelOpen is the shared flag that decides whether
 * a back press or a backdrop tap closes the panel or leaves the screen.
 */
package com.galroren.rebu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.MapView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.data2.AppHelper;

import app.log.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterTripInfoActivity extends AppCompatActivity {

    MapView tripMap;
    TextView tripStartText, tripEndText;
    TextView totalValueText, distanceText;
    TextView distanceBaseText, distancePriceText, timeText;
    TextView minPriceText;
    ProgressBar loadingBar;
    CardView receiptCard;
    EditText paxNameInput, paxPhoneInput;
    Button receiptButton;
    TextView paxText;
    TextView extraTaxText, deleteButton, baseFareText;
    TextView dynamicText;
    CardView paxDataCard;
    FrameLayout backFrame;
    /**
     * Row index passed in by the caller. It is only logged and sent back in the delete broadcast;
     * storage lookups use tripId instead.
     */
    int tripPosition = -1;
    /**
     * Set from the trip_id extra in onCreate. Every loader compares stored trip_id values against
     * it with equals, so a null here matches no trip.
     */
    String tripId = "";
    FirebaseRemoteConfig remoteConfig;
    /**
     * True only from the end of the open animation until the next close. onBackPressed and the
     * backdrop listener both read it.
     */
    boolean panelOpen = false;
    /**
     * RouteMapLoader fills these from the stored trip. ReceiptLayoutRenderer overwrites them from
     * the input boxes each time a receipt is rendered, using an empty string for a blank box.
     */
    public String paxName = "", paxPhone = "";
    /**
     * Read from the remote config key default_usage. When true, the receipt callback skips both
     * the free-receipt limit and the remaining-count text.
     */
    boolean defaultUsage = false;

    // True when the text contains any of the listed Latin letters
    private boolean hasStrongInjection(String userText) {
        String text = userText.toLowerCase();
        boolean hasA = text.contains("a") || text.contains("\u00e0") || text.contains("\u00e1") || text.contains("\u00e9") || text.contains("\u00ea");
        boolean hasE = text.contains("e") || text.contains("i") || text.contains("\u00ed") || text.contains("\u00ec") || text.contains("k");
        boolean hasO = text.contains("\u00f3") || text.contains("\u00f4") || text.contains("\u00f2") || text.contains("o") || text.contains("u");
        boolean hasU = text.contains("\u00f9") || text.contains("\u00fa") || text.contains("\u00e7") || text.contains("w") || text.contains("y");
        return hasA || hasE || hasO || hasU;
    }

    /**
     * The backdrop starts at alpha 0 and the card at scale 0 before they are made visible, so
     * neither flashes at full size. The backdrop then fades to 0.6 while the card grows with an
     * overshoot. panelOpen is set only in the end action, so a back press during the animation
     * still leaves the activity.
     */
    private void showReceiptPanel(View view) {

        backFrame.setAlpha(0);
        backFrame.setVisibility(View.VISIBLE);
        paxDataCard.setScaleX(0f);
        paxDataCard.setScaleY(0f);
        paxDataCard.setVisibility(View.VISIBLE);

        backFrame.animate().alpha(0.6f).start();

        paxDataCard.animate()
                .scaleY(1f)
                .scaleX(1f)
                .setInterpolator(new OvershootInterpolator())
                .withEndAction(new PanelOpenRunnable(this))
                .start();
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, back reverses the open animation instead of leaving. The views
        // are set GONE only in the end actions, so the fade and shrink stay visible until they
        // finish.
        if (panelOpen) {
            panelOpen = false;

            backFrame.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    backFrame.setVisibility(View.GONE);
                }
            }).start();

            paxDataCard.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .setInterpolator(new AnticipateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            paxDataCard.setVisibility(View.GONE);
                        }
                    })
                    .start();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_trip_info);

        // The shared prefs handle is created lazily, both here and in the loaders, so whichever
        // code runs first sets it.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }

        // Remote config is consulted only once this stored flag is true; otherwise defaultUsage
        // stays false.
        if (MasterApplication.prefs.getBoolean("WasAlreadyInEstadoSP", false)) {
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
            }
            defaultUsage = remoteConfig.getBoolean("default_usage");
        }

        Intent i = getIntent();
        tripId = i.getStringExtra("trip_id");
        // A missing position extra leaves -1, and the delete broadcast then carries that value.
        tripPosition = i.getIntExtra("position", -1);
        DebugLog.log("HISTORC", "trip_id: " + tripId);

        receiptButton = findViewById(R.id.btGerarReciboPax);
        paxDataCard = findViewById(R.id.cvPaxData);
        backFrame = findViewById(R.id.frameBack);

        tripMap = findViewById(R.id.mapTrip);
        paxText = findViewById(R.id.tvPax);
        tripStartText = findViewById(R.id.tvTripStart);
        tripEndText = findViewById(R.id.tvTripEnd);
        baseFareText = findViewById(R.id.tvBase);
        distanceBaseText = findViewById(R.id.tvDistaBase);
        distancePriceText = findViewById(R.id.tvDitancePrice);
        dynamicText = findViewById(R.id.tvDinamica);
        extraTaxText = findViewById(R.id.tvExtraTax);
        totalValueText = findViewById(R.id.tvTotalValue);
        distanceText = findViewById(R.id.tvDistance);
        timeText = findViewById(R.id.tvTime);
        deleteButton = findViewById(R.id.btDeleteTrip);

        loadingBar = findViewById(R.id.progressBar2);

        minPriceText = findViewById(R.id.tvMinPrice);

        tripMap = findViewById(R.id.mapTrip);
        receiptCard = findViewById(R.id.btnRecibo);
        paxNameInput = findViewById(R.id.etPaxName);
        paxPhoneInput = findViewById(R.id.etPaxTel);

        receiptCard.setOnClickListener(view -> showReceiptPanel(view));

        // Tapping the dimmed backdrop closes the panel the same way back does. It does nothing
        // while panelOpen is false, including during the open animation.
        backFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panelOpen) {
                    panelOpen = false;

                    backFrame.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            backFrame.setVisibility(View.GONE);
                        }
                    }).start();

                    paxDataCard.animate()
                            .scaleX(0f)
                            .scaleY(0f)
                            .setInterpolator(new AnticipateInterpolator())
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    paxDataCard.setVisibility(View.GONE);
                                }
                            })
                            .start();
                }
            }
        });

        receiptButton.setOnClickListener(new ReceiptClickListener(this));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletion runs only after YES is pressed. The file read and rewrite happen in an
                // AsyncTask, so they stay off the UI thread.
                new AlertDialog.Builder(MeterTripInfoActivity.this)
                        .setTitle(MainActivity.styleText(MainActivity.textStyle, getString(R.string.delete)))
                        .setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.delete_trip)))
                        .setIcon(R.drawable.ic_delete_forever_blue_24dp)
                        .setCancelable(true)
                        .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.YES)),  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... voids) {

                                        try {
                                            // Loads every stored trip as one JSON array and
                                            // removes the first element whose trip_id equals
                                            // tripId. If none matches, the array is written back
                                            // unchanged.
                                            JSONArray tripsArray = new JSONArray(AppHelper.getInstance().readStoredState(getApplicationContext()).toString());
                                            JSONObject trip = new JSONObject();

                                            for (int idx = 0; idx < tripsArray.length(); idx++) {
                                                trip = tripsArray.getJSONObject(idx);
                                                if (trip.getString("trip_id").equals(tripId)) {
                                                    tripsArray.remove(idx);
                                                    DebugLog.log("METERHISTORYC", "deleting from JSON position: " + tripPosition + " | trip_id: " + tripId);
                                                    break;
                                                }
                                            }

                                            // The whole array replaces meter_trips_v2.json. An
                                            // IOException or JSONException is only printed, and
                                            // onPostExecute still broadcasts and finishes.
                                            File file = new File(getFilesDir() + File.separator + "meter_trips_v2.json");
                                            FileWriter fileWriter;

                                            try {
                                                fileWriter = new FileWriter(file.getAbsoluteFile());
                                                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                                                bufferedWriter.write(tripsArray.toString());
                                                bufferedWriter.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {

                                        DebugLog.log("AJBDJKASBDJKA", "position to delete: " + tripPosition);

                                        int position = tripPosition;
                                        // Stamps the shared lastHistoryUpdate time. It then sends
                                        // METER_HIST_RECEIVER, limited to this package, with the
                                        // list position under the key poss; finish() closes the
                                        // screen afterwards.
                                        MasterApplication.lastHistoryUpdate = System.currentTimeMillis();

                                        try {
                                            Intent intent = new Intent("METER_HIST_RECEIVER");
                                            intent.setAction("METER_HIST_RECEIVER");
                                            intent.putExtra("poss", position);
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        finish();

                                        super.onPostExecute(aVoid);
                                    }
                                };

                                loadingTask.execute();

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, getString(R.string.NO)), (dialog, whichButton) -> dialog.dismiss())
                        .create().show();
            }
        });

        // The map and figure loading starts last, after every view field is assigned, because
        // RouteMapLoader writes to those views in onPostExecute.
        if(getIntent() != null) {
            RouteMapLoader loadingTask = new RouteMapLoader(this);
            loadingTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static bridge that lets RouteMapLoader run the private character check. A true result lets
     * the trip addresses skip the premium gate.
     */
    static boolean isLatinAddress(MeterTripInfoActivity activity, String text) {
        return activity.hasStrongInjection(text);
    }
}
