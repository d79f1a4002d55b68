// Stand-in for the app's backend, part of BackendServer: the support topics, places, quotes and
// safety endpoints.
package backend;

import android.util.Base64;

import com.galroren.rebu.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlacesEndpoints {
    /** The support files by name (support_pt-BR.json, ...), as published. */
    public static final Map<String, String> supportFiles = new ConcurrentHashMap<>();
    /** The vehicle catalogue of the insurance quote: brand → model → year → versions. */
    public static JSONObject vehicles = new JSONObject();
    /** Registered plates → vehicle name. */
    public static final Map<String, String> plates = new ConcurrentHashMap<>();
    /** Quote requests received, as sent. */
    public static final JSONArray quotes = new JSONArray();

    /** Location-share links made, by user id. */
    public static final Map<String, String> locationLinks = new ConcurrentHashMap<>();

    static void register() {
        // One link per user, made on the first request and given again after.
        BackendServer.register("getLocationLink", request -> {
            String user = payload(request).getString("user_id").trim();
            return answer(locationLinks.computeIfAbsent(user, u -> MainActivity.backendUrl + "loc/" + Integer.toHexString(u.hashCode())));
        });
        BackendServer.register("support/", request -> supportFiles.get(request.path.substring("/support/".length())));
        // The catalogue level asked for by "tipo": a brand's models, a model's years, a year's versions.
        BackendServer.register("amasp/dados", request -> {
            JSONObject asked = payload(request);
            JSONObject level = child(vehicles, asked.getString("carro"));
            if (!asked.getString("tipo").equals("carro")) level = child(level, asked.getString("modelo"));
            JSONArray list = new JSONArray().put("Selecionar");
            if (asked.getString("tipo").equals("ano")) {
                JSONArray versions = level.optJSONArray(asked.getString("ano"));
                for (int i = 0; versions != null && i < versions.length(); i++) list.put(versions.get(i));
            } else {
                for (Iterator<String> keys = level.keys(); keys.hasNext(); ) list.put(keys.next());
            }
            return answer(list.toString());
        });
        // A registered plate answers with its vehicle's name, any other with the marker alone.
        BackendServer.register("amasp/placa", request -> {
            String name = plates.get(payload(request).getString("placa").toUpperCase());
            return answer("föund:" + (name == null ? "" : name));
        });
        BackendServer.register("amasp/cotar", request -> {
            synchronized (quotes) {
                quotes.put(payload(request));
            }
            return answer("done");
        });
    }

    // The request's "json" parameter, sent encoded as the app's encryptPayload does.
    static JSONObject payload(BackendServer.Request request) throws Exception {
        return new JSONObject(new String(Base64.decode(request.params().get("json"), Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    // An answer encoded as the app's decryptString reads it.
    static String answer(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static JSONObject child(JSONObject level, String name) {
        for (Iterator<String> keys = level.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) return level.optJSONObject(key);
        }
        return new JSONObject();
    }
}
