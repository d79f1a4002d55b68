/*
 * Handles the price-estimate response for one SurgeFetchTask on the HTTP client's background
 * thread and writes every result back into that task. The multiplier comes from the first prices
 * entry whose display name contains the checked substring, otherwise from entry 0. Rate-limit,
 * error and empty bodies count as a problem and end with the task's defaultSurge. Only readings
 * without a problem are appended to markerArray. The color fields are then set from the final
 * multiplier before the UI work is handed to the main thread.
 */
package com.galroren.rebu;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;

/**
 * Parses the price response, stores the surge, picks the marker color and posts
 * SurgeMarkerRunnable to the main thread.
 */
class SurgeCallback implements Callback {

    /**
     * The task whose activity, latLng, index and defaultSurge are read here, and whose body,
     * multiplier and color fields are written.
     */
    final SurgeFetchTask task;

    SurgeCallback(SurgeFetchTask task) {
        this.task = task;
    }

    /**
     * A failed request changes nothing: responseCount is not incremented and no marker runnable is
     * posted.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException // Runs on background thread
    {
        // The count is raised before the visibility check, so it also includes responses that are
        // discarded below.
        task.mainActivity.responseCount++;
        // If the activity is not resumed or the analyze area is hidden, the body is closed unread
        // and nothing is stored or posted.
        if (!task.mainActivity.isResumed || !task.mainActivity.analyzeAreaShown) {
            response.close();
            return;
        }
        // The raw text is stored on the task so the fallback paths below can parse it again.
        SurgeFetchTask.setResponseJson(task, response.body().string());
        DebugLog.log("NEWSURGEANALYSIS", "resp 3: " + SurgeFetchTask.getSurgeMultiplier(task));
        boolean problem = false;
        try {
            // A body that is not JSON, or has no prices array, throws here and goes straight to
            // the catch below.
            JSONArray prodArray = (JSONArray) (new JSONObject(SurgeFetchTask.getSurgeMultiplier(task))).getJSONArray("prices");
            for (int i = 0; i < prodArray.length(); i++) {
                JSONObject prod = prodArray.getJSONObject(i);
                String displayName = prod.getString("display_name");

                displayName = displayName.toLowerCase().trim();
                // Names are lower-cased and trimmed first, so the substring match ignores case and
                // surrounding spaces.
                if (displayName.contains("uberx"))
                {
                    DebugLog.log("UBERRSURGEEEEWEWE", "========== PRODUCT " + i + " CONTAINS UBERX ==============");

                    try {
                        // The body is parsed again to read entry i. On success the reading is
                        // recorded unless the analysis was cancelled, and the loop stops at the
                        // first match.
                        SurgeFetchTask.setSurgeMultiplier(task, ((JSONObject) (new JSONObject(SurgeFetchTask.getSurgeMultiplier(task))).getJSONArray("prices").get(i)).getDouble("surge_multiplier"));

                        DebugLog.log("NEWSURGEANALYSISS", "Ok (Analyze) " + task.index);
                        if (!task.mainActivity.isCancelled) {
                            MainActivity.recordSurge(task.mainActivity, task.latLng, SurgeFetchTask.getResponseJson(task), task.index);
                        }
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } // for loop end

            // The multiplier is still at its 0.0 start value when no entry matched or no matched
            // value parsed; a matched entry that reports 0.0 also lands here. Unlike a match, this
            // fallback does not call recordSurge.
            if (SurgeFetchTask.getResponseJson(task).doubleValue() == 0.0) {
                // There's no UberX blue product here, let's return the data for the first listed product
                SurgeFetchTask.setSurgeMultiplier(task, ((JSONObject) (new JSONObject(SurgeFetchTask.getSurgeMultiplier(task))).getJSONArray("prices").get(0)).getDouble("surge_multiplier"));
            }
        } // outer try End
        catch (JSONException e) {
            e.printStackTrace();
            // Example: with an empty prices list the loop never runs, so get(0) above throws and
            // this exact comparison marks a problem. Rate-limit and generic error bodies are
            // detected by substring instead.
            if (SurgeFetchTask.getSurgeMultiplier(task).equals("{\"prices\":[]}") || SurgeFetchTask.getSurgeMultiplier(task).contains("Exceeded rate limit") ||
                    SurgeFetchTask.getSurgeMultiplier(task).contains("We have experienced a problem.")) {
                problem = true;
                if (SurgeFetchTask.getSurgeMultiplier(task).contains("Exceeded rate limit"))
                    DebugLog.log("NEWSURGEANALYSISS", "Exceeded (Analyze) " + task.index);
                else
                    DebugLog.log("NEWSURGEANALYSISS", "OTHER PROBLEM! (Analyze) " + task.index);
            }
            if (problem) {
                // This value is temporary: because problem is true, it is replaced further down
                // with defaultSurge before the color is chosen.
                SurgeFetchTask.setSurgeMultiplier(task, 1.0);
                if (MasterApplication.prefs == null)
                    MasterApplication.prefs = task.mainActivity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                boolean surgeFreeWeek = MasterApplication.prefs.getBoolean("com.galroren.rebu.prefsSurgeFreeWeek", false);

                if (MasterApplication.isSubscriber || MasterApplication.isLifetime || MasterApplication.isPremium || surgeFreeWeek) {
                    if (MasterApplication.prefs == null)
                        MasterApplication.prefs = task.mainActivity.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
                    // For any of these account flags or the surge-free-week preference, the check
                    // timestamp is stored as 199 seconds before now.
                    MasterApplication.prefs.edit().putLong("LastSurgeHexCheck3", System.currentTimeMillis() - 199000).apply();
                }
                task.mainActivity.surgeUnavailable = true;
            } else {
                DebugLog.log("NEWSURGEANALYSISS", "Ok (Analyze) " + task.index);
                // This path handles JSON that failed for another reason, such as an entry with no
                // display_name. It reads entry 0 and records it; if that read also fails, the
                // response becomes a problem.
                try {
                    SurgeFetchTask.setSurgeMultiplier(task, ((JSONObject) (new JSONObject(SurgeFetchTask.getSurgeMultiplier(task))).getJSONArray("prices").get(0)).getDouble("surge_multiplier"));
                    if (!task.mainActivity.isCancelled)
                        MainActivity.recordSurge(task.mainActivity, task.latLng, SurgeFetchTask.getResponseJson(task), task.index);
                } catch (JSONException f) {
                    f.printStackTrace();
                    SurgeFetchTask.setSurgeMultiplier(task, 1.0);
                    problem = true;
                }
            }
        } // catch end

        DebugLog.log("UBERRSURGEEEEWEWE - 1", "Surge got: " + SurgeFetchTask.getResponseJson(task));
        // A marker object with surge, lat and lon is appended only for readings without a problem,
        // and only when markerArray exists.
        if (!problem) {
            double surge = SurgeFetchTask.getResponseJson(task);
            JSONObject obj = new JSONObject();
            try {
                obj.put("surge", surge);
                obj.put("lat", task.latLng.latitude);
                obj.put("lon", task.latLng.longitude);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (task.mainActivity.markerArray != null) {
                try {
                    task.mainActivity.markerArray.put(obj);
                    DebugLog.log("NEWSURGEANALYSIS", "adding marker " + task.index + ", found: " + surge);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

        if (problem) // If something went wrong, reset the surge to the default
            SurgeFetchTask.setSurgeMultiplier(task, task.defaultSurge);

        // Each tenth from 1.0 to 2.7 has a band of plus or minus 0.01; for example, 1.5 gives
        // (245,255,70). Any value of 2.80 or more gives (255,195,0). Values between bands, such as
        // 1.05 or 2.75, and anything below 0.99 fall to the final else and get (155,255,182).
        if (SurgeFetchTask.getResponseJson(task) >= 0.99 && SurgeFetchTask.getResponseJson(task) <= 1.01) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 190;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.09 && SurgeFetchTask.getResponseJson(task) <= 1.11){
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 120;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.19 && SurgeFetchTask.getResponseJson(task) <= 1.21){
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 100;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.29 && SurgeFetchTask.getResponseJson(task) <= 1.31){
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 80;
            // Only the 1.3 band writes colorAlpha, and it sets it to 0.
            task.colorAlpha = 0;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.39 && SurgeFetchTask.getResponseJson(task) <= 1.41) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 76;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.49 && SurgeFetchTask.getResponseJson(task) <= 1.51) {
            task.colorRed = 245;
            task.colorGreen = 255;
            task.colorBlue = 70;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.59 && SurgeFetchTask.getResponseJson(task) <= 1.61){
            task.colorRed = 250;
            task.colorGreen = 255;
            task.colorBlue = 64;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.69 && SurgeFetchTask.getResponseJson(task) <= 1.71) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 56;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.79 && SurgeFetchTask.getResponseJson(task) <= 1.81) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 48;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.89 && SurgeFetchTask.getResponseJson(task) <= 1.91){
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 40;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 1.99 && SurgeFetchTask.getResponseJson(task) <= 2.01) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 32;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.09 && SurgeFetchTask.getResponseJson(task) <= 2.11) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 24;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.19 && SurgeFetchTask.getResponseJson(task) <= 2.21) {
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 16;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.29 && SurgeFetchTask.getResponseJson(task) <= 2.31){
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 8;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.39 && SurgeFetchTask.getResponseJson(task) <= 2.41){
            task.colorRed = 255;
            task.colorGreen = 255;
            task.colorBlue = 0;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.49 && SurgeFetchTask.getResponseJson(task) <= 2.51) {
            task.colorRed = 255;
            task.colorGreen = 240;
            task.colorBlue = 0;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.59 && SurgeFetchTask.getResponseJson(task) <= 2.61) {
            task.colorRed = 255;
            task.colorGreen = 225;
            task.colorBlue = 0;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.69 && SurgeFetchTask.getResponseJson(task) <= 2.71) {
            task.colorRed = 255;
            task.colorGreen = 210;
            task.colorBlue = 0;
        }
        else if(SurgeFetchTask.getResponseJson(task) >= 2.80) {
            task.colorRed = 255;
            task.colorGreen = 195;
            task.colorBlue = 0;
        }
        else
        {
            task.colorRed = 155;
            task.colorGreen = 255;
            task.colorBlue = 182;
        }

        DebugLog.log("UBERRSURGE 1", SurgeFetchTask.getResponseJson(task).toString());

        // The handler uses the main looper, so SurgeMarkerRunnable runs on the UI thread after
        // every field above has been set.
        SurgeFetchTask.getHandler(task).post(new SurgeMarkerRunnable(this));

    } // onResponse end

} // Class end
