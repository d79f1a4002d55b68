/*
 * Searches a remote service for groups that match typed text and lists them in a RecyclerView.
 * onCreate wires the views, a debounced text watcher and an editor-action handler, then runs a
 * first search. Each search is an AsyncTask: the background step builds an encrypted JSON request,
 * sends it with OkHttp and decrypts the reply. onPostExecute then parses the reply as a JSON array
 * of NearbyGroup objects that replace the adapter's contents. The search reads, and may fill, the
 * shared static fields MasterApplication.statusA and MasterApplication.prefs.
 */
package com.galroren.rebu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.NearbyGroup;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

import app.adapters.SocialSearchGroupAdapter;

public class SocialSearchGroupActivity extends AppCompatActivity {

    EditText searchInput;
    RecyclerView groupsList;
    /**
     * Made visible in onPreExecute; every branch of onPostExecute hides it again.
     */
    CardView searchProgress;
    TextView noneFoundText;

    /**
     * Changed only in onPostExecute, where it is cleared before an empty or parsed result is
     * applied and holds at most 50 groups.
     */
    SocialSearchGroupAdapter groupsAdapter;

    /**
     * Static, so it is shared by all instances; onPause sets it to true only when
     * MasterApplication.autoStartEnabled is false, and nothing here resets it.
     */
    public static boolean wasPaused = false;
    ImageView backButton;

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Reacts to the search action, the done action or an Enter key-down. It hides the soft
     * keyboard and consumes the event unless Shift is held. Any other case returns false so other
     * listeners still see the event. It starts no search itself; the text watcher does that.
     */
    private static boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            if (event==null || !event.isShiftPressed()) {

                // The system service is cast to InputMethodManager so the keyboard can be closed
                // with this view's window token.
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(StringDecoder.decode(-915151705943630L));
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // hide

                return true; // consume.
            }
        }
        return false; // pass on to other listeners.
    }


    /**
     * Starts one asynchronous search for searchTextSub; onPreExecute and onPostExecute run on the
     * UI thread and doInBackground on a worker thread. Each call starts its own task. A task whose
     * reply parses as a JSON array, even an empty one, replaces the adapter contents when it
     * finishes.
     */
    public void searchGroups(String searchTextSub){
        new AsyncTask<Void,Void,Void>(){
            // resultText keeps this starting value if doInBackground returns early or the network
            // call throws.
            String searchText = StringDecoder.decode(-1117388831010382L);
            String resultText = StringDecoder.decode(-1117384536043086L);

            @Override
            protected void onPreExecute() {

                searchProgress.setVisibility(View.VISIBLE);
                noneFoundText.setVisibility(View.GONE);

                // A search text equal to one decoded value is swapped for another before sending;
                // any other text is sent unchanged.
                if(searchTextSub.equals(StringDecoder.decode(-1117393125977678L))){
                    searchText = StringDecoder.decode(-1117397420944974L);
                }else{
                    searchText = searchTextSub;
                }

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg) {

                // The lat and lon strings are String.valueOf of MasterApplication.maxSpeed and
                // totalDistance, each with one substring replaced.
                String lat  = String.valueOf(MasterApplication.maxSpeed)
                        .replace(StringDecoder.decode(-1117461845454414L), StringDecoder.decode(-1117470435389006L));

                String lon = String.valueOf(MasterApplication.totalDistance)
                        .replace(StringDecoder.decode(-1117479025323598L), StringDecoder.decode(-1117487615258190L));

                // A new OkHttpClient is built for every search.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse(StringDecoder.decode(-1117496205192782L));

                // If statusA is null or equals one decoded value, it is read back from shared
                // preferences, but only when a boolean preference is true. prefs is opened lazily
                // and stored on the static MasterApplication.prefs.
                if(MasterApplication.statusA == null || MasterApplication.statusA.equals(StringDecoder.decode(-1117642234080846L))){

                    if (MasterApplication.prefs == null) MasterApplication.prefs =
                            SocialSearchGroupActivity.this.getSharedPreferences(StringDecoder.decode(-1117646529048142L), 0);

                    if(MasterApplication.prefs.getBoolean(StringDecoder.decode(-1117741018328654L), false)){
                        MasterApplication.statusA = MasterApplication.prefs.getString(StringDecoder.decode(-1117899932118606L), StringDecoder.decode(-1118028781137486L));
                    }
                }

                // Without a statusA no request is made, and onPostExecute still runs with the
                // starting resultText.
                if (MasterApplication.statusA == null) return null;

                // The body holds lon, lat, the number 50000, the search text, a true flag and
                // statusA in upper case.
                JSONObject data = new JSONObject();

                try {
                    data.put(StringDecoder.decode(-1118041666039374L), lon);
                    data.put(StringDecoder.decode(-1118058845908558L), lat);
                    data.put(StringDecoder.decode(-1118076025777742L), 50000);
                    data.put(StringDecoder.decode(-1118106090548814L), searchText);
                    data.put(StringDecoder.decode(-1118127565385294L),true);
                    data.put(StringDecoder.decode(-1118200579829326L), MasterApplication.statusA.toUpperCase());

                    // The serialized JSON is encrypted by AppHelper and prefixed with a decoded
                    // string before it is sent with the parsed media type.
                    RequestBody body = RequestBody.create(mediaType, StringDecoder.decode(-1118234939567694L) +
                            AppHelper.getInstance().encryptPayload(data.toString()));

                    // The URL is the URL-safe Base64 decoding of
                    // MainActivity.sSearchSocialGroups(). The headers carry a version code, the
                    // raw statusA, a decoded constant, a value built from
                    // MainActivity.sLavaRapido() and an encrypted token from AppHelper.
                    Request request = new Request.Builder()
                            .addHeader(StringDecoder.decode(-1118260709371470L), AppHelper.getInstance()
                                    .getVersionCode2(getPackageManager(),getPackageName()))
                            .addHeader(StringDecoder.decode(-1118312248979022L), MasterApplication.statusA)
                            .url(new String(Base64.decode(MainActivity.sSearchSocialGroups(), Base64.URL_SAFE), StandardCharsets.UTF_8))
                            .method(StringDecoder.decode(-1118346608717390L), body)
                            .addHeader(StringDecoder.decode(-1118368083553870L), StringDecoder.decode(-1118423918128718L))
                            .addHeader(StringDecoder.decode(-1118569947016782L), StringDecoder.decode(-1118630076558926L) + MainActivity.sLavaRapido())
                            .addHeader(StringDecoder.decode(-1118660141329998L), AppHelper.getInstance().buildEncryptedToken(SocialSearchGroupActivity.this
                                    .getApplicationContext()))
                            .build();

                    try {
                        // execute() blocks this worker thread until the reply arrives; an
                        // IOException is only printed and leaves resultText as it was.
                        Response response = client.newCall(request).execute();

                        resultText = response.body().string();

                        // Only replies that differ from one decoded value are decrypted; that
                        // value passes through unchanged.
                        if (!resultText.equals(StringDecoder.decode(-1118677321199182L))) {
                            resultText = AppHelper.getInstance().decryptString(resultText);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                DebugLog.log(StringDecoder.decode(-1118681616166478L), StringDecoder.decode(-1118737450741326L)+ resultText);

                // A null or matching reply shows the none-found text and a no-connection toast,
                // but the adapter keeps the groups it already had.
                if(resultText == null || resultText.equals(StringDecoder.decode(-1118767515512398L))){
                    searchProgress.setVisibility(View.GONE);
                    noneFoundText.setVisibility(View.VISIBLE);
                    groupsList.setVisibility(View.VISIBLE);
                    Toast.makeText(SocialSearchGroupActivity.this, getString(R.string.no_connection2), Toast.LENGTH_LONG).show();
                }else {

                    // A reply that cannot be parsed leaves jArray null and is handled like an
                    // empty result.
                    JSONArray jArray = null;
                    try {
                        jArray = new JSONArray(resultText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jArray == null || jArray.length() == 0) {
                        searchProgress.setVisibility(View.GONE);
                        noneFoundText.setVisibility(View.VISIBLE);
                        groupsAdapter.clearGroups();
                        groupsAdapter.notifyDataSetChanged();
                        groupsList.setVisibility(View.VISIBLE);
                        DebugLog.log(StringDecoder.decode(-1118771810479694L), StringDecoder.decode(-1118827645054542L));
                    } else {

                        // Each element becomes a NearbyGroup. An element that lacks one of the
                        // nine fields, or has one that cannot be read as the requested type,
                        // throws JSONException and is skipped, so groups can be shorter than
                        // jArray.
                        List<NearbyGroup> groups = new ArrayList<>();

                        for (int i = 0; i < jArray.length(); i++) {
                            DebugLog.log(StringDecoder.decode(-1118857709825614L), StringDecoder.decode(-1118913544400462L) + i);

                            final NearbyGroup group = new NearbyGroup();

                            try {
                                JSONObject filledGroup = jArray.getJSONObject(i);

                                long creationString = filledGroup.getLong(StringDecoder.decode(-1118939314204238L));
                                // The creation value is read as a long and passed to Date as
                                // milliseconds since the epoch.
                                Date creation = new Date(creationString);
                                boolean foundByLink = filledGroup.getBoolean(StringDecoder.decode(-1118990853811790L));
                                int membersCount = filledGroup.getInt(StringDecoder.decode(-1119042393419342L));
                                String groupId = filledGroup.getString(StringDecoder.decode(-1119098227994190L));
                                String joinLink = filledGroup.getString(StringDecoder.decode(-1119136882699854L));
                                double latCreation = filledGroup.getDouble(StringDecoder.decode(-1119179832372814L));
                                double lonCreation = filledGroup.getDouble(StringDecoder.decode(-1119235666947662L));
                                String picName = filledGroup.getString(StringDecoder.decode(-1119291501522510L));
                                String groupName = filledGroup.getString(StringDecoder.decode(-1119330156228174L));

                                group.setFoundByLink(foundByLink);
                                group.setMembers_count(membersCount);
                                group.setGroup_id(groupId);
                                group.setJoin_link(joinLink);
                                group.setLat_creation(latCreation);
                                group.setLng_creation(lonCreation);
                                group.setPic_name(picName);
                                group.setName(groupName);
                                group.setCreation(creation);

                                groups.add(group);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter is cleared even when every element was skipped. In that case
                        // countToShow becomes 0, nothing is added, and noneFoundText stays hidden
                        // as onPreExecute left it.
                        groupsAdapter.clearGroups();

                        // show at most 50 groups
                        int countToShow = 50;
                        // For example, 80 parsed groups keep countToShow at 50 and only the first
                        // 50 are added, while 12 groups set it to 12.
                        if (groups.size() <= countToShow) {
                            countToShow = groups.size();
                        }

                        if (countToShow > 0) {
                            for (int i = 0; i < countToShow; i++) {
                                groupsAdapter.addGroup(groups.get(i));
                            }
                            noneFoundText.setVisibility(View.GONE);
                        }

                        groupsAdapter.notifyDataSetChanged();

                        if (groupsList != null) {
                            groupsList.scrollToPosition(0);
                        }

                        searchProgress.setVisibility(View.GONE);
                        groupsList.setVisibility(View.VISIBLE);

                    }
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * The views and groupsAdapter must be assigned before the final searchGroups call, because
     * onPreExecute runs at once and onPostExecute uses the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_search_group);

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        searchInput = findViewById(R.id.etSearchGroup);
        searchProgress = findViewById(R.id.pbSearching);
        noneFoundText = findViewById(R.id.tvNoneFound);

        backButton = findViewById(R.id.btnBackToSocial2);
        backButton.setOnClickListener(v -> onBackClick(v));

        groupsList = findViewById(R.id.rvGroupsFound);

        groupsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));

        searchInput.addTextChangedListener(new TextWatcher() {
            // Each edit cancels the pending timer and schedules a new one, so a search starts only
            // after 750 ms with no further edits.
            private Timer debounceTimer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A cancelled java.util.Timer cannot schedule again, which is why a fresh instance
                // replaces it.
                debounceTimer.cancel();
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the length check and the
                        // search are posted to the UI thread, where AsyncTask must be started. The
                        // Editable is read when the task runs: "a" starts nothing, "ab" searches.
                        runOnUiThread(() -> {
                            if (((s.toString()).length() > 1)) {
                                searchGroups(s.toString());
                            }
                        });
                    }
                }, 750);
            }
        });

        groupsAdapter = new SocialSearchGroupAdapter(this);
        groupsList.setAdapter(groupsAdapter);

        searchGroups(StringDecoder.decode(-915147410976334L));
    }

    @Override
    protected void onPause() {
        if(!MasterApplication.autoStartEnabled) wasPaused = true;
        super.onPause();
    }
}
