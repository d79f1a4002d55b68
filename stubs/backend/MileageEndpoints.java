// Stand-in for the app's backend, part of BackendServer: mileage tracking's vehicles and tracked
// trips, kept per user, with the totals and monthly/yearly summaries computed from the trips. Requests carry their JSON as "json=" + URL-safe Base64 (AppHelper.encryptPayload) and get
// their answer the same way (AppHelper.decryptString).
package backend;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MileageEndpoints {
    /** Vehicles by user e-mail, each {"id", "make", "model", "year", "primary", "notes"}. */
    public static final Map<String, JSONArray> vehicles = new HashMap<>();
    private static int nextId = 1;
    /** Tracked trips by user e-mail, as the app uploads them; "type" is set once classified. */
    public static final Map<String, JSONArray> trips = new HashMap<>();
    /** When each user was first seen; the free period runs TRIAL_MILLIS from then. */
    public static final Map<String, Long> firstSeen = new HashMap<>();
    public static final long TRIAL_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /** The reports e-mailed, as "e-mail: year or month". */
    public static final java.util.List<String> reportsSent = new java.util.ArrayList<>();
    /** The deduction rate (money per mile or km) and unit (0 miles, 1 km) of every user. */
    public static double valueType = 0.56;
    public static int distanceType = 0;

    static void register() {
        registerTrips();
        BackendServer.register("mileage/vehicles", request -> answer(vehiclesOf(payload(request).optString("email"))));
        // Adds (no id), updates or deletes one vehicle; a primary one makes the others not primary.
        BackendServer.register("mileage/vehicle", request -> {
            JSONObject asked = payload(request);
            JSONArray list = vehiclesOf(asked.optString("email"));
            String id = asked.optString("id", "");
            int index = -1;
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(id)) index = i;
            }
            if ("delete".equals(asked.optString("action"))) {
                if (index >= 0) list.remove(index);
                return answer(list);
            }
            JSONObject car = index >= 0 ? list.getJSONObject(index) : new JSONObject().put("id", String.valueOf(nextId++));
            for (String key : new String[]{"make", "model", "year", "primary", "notes"}) car.put(key, asked.opt(key));
            if (car.getBoolean("primary")) {
                for (int i = 0; i < list.length(); i++) list.getJSONObject(i).put("primary", false);
                car.put("primary", true);
            }
            if (index < 0) list.put(car);
            return answer(list);
        });
    }

    private static void registerTrips() {
        // Stores the uploaded trips and answers the totals, the vehicles and the unclassified trips.
        // A user without the paid flag whose free period is over gets "expired".
        BackendServer.register("mileage/unclassifiedTrips", request -> {
            JSONObject asked = payload(request);
            String email = asked.optString("email");
            JSONArray list = tripsOf(email);
            JSONArray inserted = new JSONArray();
            JSONArray insert = asked.optJSONArray("insert");
            for (int i = 0; insert != null && i < insert.length(); i++) {
                JSONObject trip = insert.getJSONObject(i);
                if (find(list, trip.getString("local_cache_id")) == null) list.put(trip);
                inserted.put(new JSONObject().put("local_cache_id", trip.getString("local_cache_id")));
            }
            long since = firstSeen.computeIfAbsent(email, e -> System.currentTimeMillis());
            JSONObject answer = new JSONObject()
                    .put("expired", !asked.optBoolean("premium") && System.currentTimeMillis() - since > TRIAL_MILLIS)
                    .put("distance_type", distanceType).put("value_type", valueType)
                    .put("inserted", inserted).put("cars", vehiclesOf(email));
            double meters = 0, dedux = 0, potential = 0;
            int drives = 0;
            JSONArray unclassified = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject trip = list.getJSONObject(i);
                if (!trip.has("type")) {
                    unclassified.put(trip);
                    potential += dedux(trip.optDouble("distance_in_meters"));
                    continue;
                }
                drives++;
                meters += trip.optDouble("distance_in_meters");
                if ("BUSINESS".equals(trip.getString("type"))) dedux += dedux(trip.optDouble("distance_in_meters"));
            }
            return answer(answer.put("total_dedux_til_now", dedux).put("total_drives", drives).put("total_tracked_meters", meters)
                    .put("unclassified_potential_dedux", potential).put("unclassified", unclassified));
        });
        // Classifies a trip (BUSINESS or PERSONAL, with its car and costs), deletes one (DELETE), or
        // resets the listed ones to unclassified (action "reset").
        BackendServer.register("mileage/classifyTrip", request -> {
            JSONObject asked = payload(request);
            JSONArray list = tripsOf(asked.optString("email"));
            if ("reset".equals(asked.optString("action"))) {
                JSONArray done = new JSONArray();
                JSONArray ids = asked.getJSONArray("id");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject trip = find(list, ids.getString(i));
                    if (trip == null) continue;
                    trip.remove("type");
                    done.put(new JSONObject().put("local_cache_id", ids.getString(i)).put("reset", 1));
                }
                return answer(done);
            }
            String id = asked.getString("local_cache_id");
            JSONObject trip = find(list, id);
            if (trip == null) return answer(new JSONObject().put("local_cache_id", id).put("found", 0));
            if ("DELETE".equals(asked.optString("type"))) {
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i) == trip) list.remove(i);
                }
            } else {
                for (String key : new String[]{"type", "car", "parking", "toll", "memo"}) trip.put(key, asked.opt(key));
            }
            return answer(new JSONObject().put("local_cache_id", id).put("found", 1));
        });
        // This and last year (YTD, PY, a bar per month) and this year's months (MTD, PM).
        BackendServer.register("mileage/summary", request -> {
            JSONArray list = tripsOf(payload(request).optString("email"));
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
            JSONArray summaries = new JSONArray().put(yearSummary(list, year, month, "YTD"));
            for (int m = month; m >= 1; m--) summaries.put(monthSummary(list, year, m, m == month ? "MTD" : "PM"));
            return answer(summaries.put(yearSummary(list, year - 1, 12, "PY")));
        });
        // E-mails the report of one month (1-12) or one year to the user.
        BackendServer.register("mileage/summaryReport", request -> {
            JSONObject asked = payload(request);
            if (asked.optString("email").isEmpty()) return answer("0");
            reportsSent.add(asked.getString("email") + ": " + asked.getInt("year_or_month"));
            return answer("1");
        });
    }

    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

    private static JSONObject yearSummary(JSONArray list, int year, int lastMonth, String type) throws Exception {
        JSONObject summary = totals(list, year, 0).put("type", type).put("year_title", String.valueOf(year));
        double max = 0;
        for (int m = 1; m <= 12; m++) {
            double dedux = totals(list, year, m).getDouble("total_dedux");
            max = Math.max(max, dedux);
            summary.put(MONTHS[m - 1], new JSONObject().put("dedux_month", dedux).put("started", m <= lastMonth));
        }
        return summary.put("max_dedux_month", (int) Math.ceil(max));
    }

    private static JSONObject monthSummary(JSONArray list, int year, int month, String type) throws Exception {
        return totals(list, year, month).put("type", type).put("month", month).put("distance_type", distanceType);
    }

    /** Totals of the trips of a year, or of one month of it (month 1-12; 0 for the whole year). */
    private static JSONObject totals(JSONArray list, int year, int month) throws Exception {
        JSONArray inPeriod = new JSONArray();
        double meters = 0, classified = 0, dedux = 0, potential = 0;
        int business = 0, personal = 0;
        Calendar when = Calendar.getInstance();
        for (int i = 0; i < list.length(); i++) {
            JSONObject trip = list.getJSONObject(i);
            when.setTimeInMillis(trip.getLong("start_time"));
            if (when.get(Calendar.YEAR) != year || (month != 0 && when.get(Calendar.MONTH) + 1 != month)) continue;
            String type = trip.optString("type", "UNCLASSIFIED");
            double distance = trip.optDouble("distance_in_meters");
            inPeriod.put(new JSONObject(trip.toString()).put("type", type));
            meters += distance;
            if (!type.equals("UNCLASSIFIED")) classified += distance;
            if (type.equals("BUSINESS")) { business++; dedux += dedux(distance); }
            if (type.equals("PERSONAL")) personal++;
            if (!type.equals("PERSONAL")) potential += dedux(distance);
        }
        return new JSONObject().put("drives", inPeriod.length()).put("total_distance", meters).put("total_dedux", dedux)
                .put("total_potential_dedux", potential).put("percentage_value_classified", meters > 0 ? (int) (100 * classified / meters) : 0)
                .put("business", business).put("personal", personal).put("unclassified", inPeriod.length() - business - personal)
                .put("trips", sortedByEnd(inPeriod));
    }

    private static JSONArray sortedByEnd(JSONArray trips) throws Exception {
        java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
        for (int i = 0; i < trips.length(); i++) sorted.add(trips.getJSONObject(i));
        sorted.sort((a, b) -> Long.compare(a.optLong("end_time"), b.optLong("end_time")));
        return new JSONArray(sorted);
    }

    private static double dedux(double meters) {
        return meters * (distanceType == 0 ? 0.000621371 : 0.001) * valueType;
    }

    private static JSONObject find(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("local_cache_id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    private static synchronized JSONArray tripsOf(String email) {
        return trips.computeIfAbsent(email, e -> new JSONArray());
    }

    private static synchronized JSONArray vehiclesOf(String email) {
        return vehicles.computeIfAbsent(email, e -> new JSONArray());
    }

    static JSONObject payload(BackendServer.Request request) throws Exception {
        return new JSONObject(new String(Base64.decode(request.params().get("json"), Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    static String answer(Object json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
