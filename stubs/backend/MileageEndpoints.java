// Stand-in for the app's backend, part of BackendServer: mileage tracking's vehicles, kept per
// user. Requests carry their JSON as "json=" + URL-safe Base64 (AppHelper.encryptPayload) and get
// their answer the same way (AppHelper.decryptString).
package backend;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MileageEndpoints {
    /** Vehicles by user e-mail, each {"id", "make", "model", "year", "primary", "notes"}. */
    public static final Map<String, JSONArray> vehicles = new HashMap<>();
    private static int nextId = 1;

    static void register() {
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
