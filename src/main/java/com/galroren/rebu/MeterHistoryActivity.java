/*
 * Shows stored trips as a list that grows in pages as the user scrolls. loadTrips parses the whole
 * stored JSON array on a background thread, turns a slice into FinanceEntry objects and appends
 * them to trips, which TripAdapter displays. A scroll listener, attached once, requests the next
 * slice when the last row is fully visible. A broadcast receiver removes trips by position, and a
 * timestamp in MasterApplication drops loads started within 350 ms of the last one.
 */
package com.galroren.rebu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import app.log.FinanceEntry;
import app.log.TripAdapter;

public class MeterHistoryActivity extends AppCompatActivity {
    public TripAdapter adapter;
    public List<FinanceEntry> trips;
    BroadcastReceiver tripReceiver;
    LinearLayout noTripsLayout;
    private RecyclerView tripList;
    private GridLayoutManager layoutManager;
    boolean scrollListenerAdded = false;
    FrameLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_history);
        // For update_pic1 broadcasts, removes the trip at position poss and notifies the adapter
        // of the removal and of sizee changed rows from there, so later rows rebind with their
        // shifted positions. A missing poss gives -1, and the out-of-range removal is caught and
        // printed.
        tripReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.hasExtra("update_pic1")) {
                    int prevPosition = intent.getIntExtra("poss", -1);
                    int size = intent.getIntExtra("sizee", -1);
                    try {
                        trips.remove(prevPosition);
                        adapter.notifyItemRemoved(prevPosition);
                        adapter.notifyItemRangeChanged(prevPosition, size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        IntentFilter applyChangesIntent = new IntentFilter("METER_HIST_RECEIVER");
        registerReceiver(tripReceiver, applyChangesIntent);
        noTripsLayout = findViewById(R.id.no_trips);
        loadingLayout = findViewById(R.id.flLoadingMeterHistory);
        tripList = findViewById(R.id.tripHistory);
        tripList.setDrawingCacheEnabled(true);
        trips = new ArrayList<>();
        // The views and the empty list must exist before this call. onPreExecute runs at once and
        // shows loadingLayout, and onPostExecute runs on the main thread after onCreate returns,
        // when the adapter below is set.
        loadTrips(0);
        layoutManager = new GridLayoutManager(this, 1);
        tripList.setLayoutManager(layoutManager);

        adapter = new TripAdapter(this, trips);
        tripList.setAdapter(adapter);
    }

    /**
     * Appends the page that follows index i, or the first page when i is 0. A call within 350 ms
     * of the previous load's start returns at once, so repeated onScrolled callbacks at the bottom
     * start at most one load per 350 ms.
     */
    private void loadTrips(final int i) {
        DebugLog.log("METERHISTORYC", "loading id: " + i);
        if (MasterApplication.lastHistoryLoadTime > 0 && (System.currentTimeMillis() - MasterApplication.lastHistoryLoadTime) < 350) {
            DebugLog.log("METERHISTORYC", "has just loaded");
            return;
        }
        // This is a one-element array because the anonymous task cannot assign a captured local.
        // It becomes true once a page index is accepted, even if nothing then parses, and it gates
        // notifyDataSetChanged.
        final boolean[] allGood = {false};
        MasterApplication.lastHistoryLoadTime = System.currentTimeMillis();
        new AsyncTask<Integer, Void, Void>() {
            boolean showingTrips = true;
            // Filled in the background and moved into trips in onPostExecute, so this task changes
            // trips only on the main thread.
            final List<FinanceEntry> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Integer... integers) {
                JSONArray finalJSONArray = new JSONArray();
                JSONArray startJSONArray = null;
                try {
                    // If the stored state is not a JSON array, the exception is printed,
                    // showingTrips stays true and nothing is loaded. An empty array sets
                    // showingTrips false.
                    startJSONArray = new JSONArray(AppHelper.getInstance().readStoredState(MeterHistoryActivity.this).toString());
                    DebugLog.log("METERHISTORYC", "startList: " + startJSONArray.length());
                    if (!startJSONArray.toString().equals("[]")) {
                        if (startJSONArray.length() > 0) {
                            // Refuses a page when i is not 0 and nothing follows index i. With 5
                            // stored trips, i = 3 passes (5 > 4) and i = 4 stops (5 <= 5).
                            if (!(startJSONArray.length() <= i + 1 && i != 0)) {
                                allGood[0] = true;
                                DebugLog.log("METERHISTORYCC", "length: " + startJSONArray.length());
                                DebugLog.log("METERHISTORYCC", "id = " + i);
                                String itsId = "";
                                // the first page starts at 0, later pages start after the last loaded id
                                final int i2;
                                if (i != 0)
                                    i2 = i + 1;
                                else i2 = i;
                                // The first page reads indices 0 to 3, and later pages read i + 1
                                // to i + 3. Past the end, getJSONObject throws and that index is
                                // skipped, so with 5 trips and i = 3 only index 4 loads.
                                for (int j = i2; j < i + 4; j++) {
                                    try {
                                        JSONObject jsonObject = startJSONArray.getJSONObject(j);
                                        // The index is stored as id and read back as the second
                                        // FinanceEntry argument.
                                        jsonObject.put("id", j);
                                        finalJSONArray.put(jsonObject);
                                        itsId += j;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                DebugLog.log("METERHISTORYCC", "adding: " + itsId);
                                try {
                                    for (int k = 0; k < finalJSONArray.length(); k++) {
                                        JSONObject jsonObject = finalJSONArray.getJSONObject(k);
                                        FinanceEntry finance = new FinanceEntry(
                                                jsonObject.getString("trip_id"),
                                                jsonObject.getInt("id"),
                                                jsonObject.getString("currency"),
                                                jsonObject.getLong("timestamp"),
                                                jsonObject.getDouble("fTotalFinal"),
                                                jsonObject.getDouble("totalTravelled"),
                                                jsonObject.getInt("seconds"),
                                                jsonObject.getJSONArray("route"));
                                        loaded.add(finance);
                                    }

                                    DebugLog.log("METERHISTORYC", "finalList: " + finalJSONArray.length());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                DebugLog.log("METERHISTORYC", "No more trips to load 1");
                            }
                        } else showingTrips = false;
                    } else showingTrips = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                loadingLayout.setVisibility(View.GONE);
                // showingTrips is false only for an empty stored array, so a page that adds
                // nothing leaves no_trips hidden.
                if (showingTrips) {
                    DebugLog.log("METERHISTORYC", "no_trips.setVisibility(View.GONE);");
                    noTripsLayout.setVisibility(View.INVISIBLE);
                } else {
                    noTripsLayout.setVisibility(View.VISIBLE);
                }
                trips.addAll(loaded);
                if (allGood[0]) {
                    adapter.notifyDataSetChanged();
                }
                if (showingTrips && !scrollListenerAdded) {
                    scrollListenerAdded = true;
                    tripList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            if (layoutManager.findLastCompletelyVisibleItemPosition() == trips.size() - 1) {
                                DebugLog.log("METERHISTORYC", "need to load, findLastCompletelyVisibleItemPosition: " + layoutManager.findLastCompletelyVisibleItemPosition() + " | data_list.size: " + trips.size());
                                // An empty list gives -1 == 0 - 1 and passes the check above; in
                                // that case no_trips is shown instead of loading.
                                if (layoutManager.findLastCompletelyVisibleItemPosition() == -1 && trips.size() == 0) {
                                    DebugLog.log("METERHISTORYC", "no_trips.setVisibility(View.VISIBLE);");
                                    noTripsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // The last entry's getType() value becomes i, the index the
                                    // next page follows.
                                    loadTrips(trips.get(trips.size() - 1).getType());
                                }
                            }
                        }
                    });
                }
            }
        }.execute(i);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and printed.
        if (tripReceiver != null) {
            try {
                unregisterReceiver(tripReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
