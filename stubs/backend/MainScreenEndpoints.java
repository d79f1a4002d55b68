// Stand-in for the backends of the main screen, part of BackendServer: the price estimates that the
// surge analysis reads (the surge of the stored area that holds the asked point), the places of a
// category around a point that the main menu shows, and the surge votes of the hexes.
package backend;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class MainScreenEndpoints {
    /** Surge areas, each {"lat", "lon", "radius" (m), "surge"}. */
    public static final JSONArray surgeAreas = new JSONArray();
    /** Places, each {"category" (5 to 10, as the main menu numbers them), "name", "lat", "lon"}. */
    public static final JSONArray places = new JSONArray();
    /** Votes received, each {"hexLat", "hexLon", "vote", "android_id"}. */
    public static final JSONArray votes = new JSONArray();

    static void register() {
        // The highest surge of the areas that hold the start point, 1.0 outside them.
        BackendServer.register("v1/estimates/price", request -> {
            Map<String, String> asked = request.params();
            double lat = Double.parseDouble(asked.get("start_latitude"));
            double lon = Double.parseDouble(asked.get("start_longitude"));
            double surge = 1.0;
            float[] meters = new float[1];
            synchronized (surgeAreas) {
                for (int i = 0; i < surgeAreas.length(); i++) {
                    JSONObject area = surgeAreas.getJSONObject(i);
                    Location.distanceBetween(lat, lon, area.getDouble("lat"), area.getDouble("lon"), meters);
                    if (meters[0] <= area.getDouble("radius")) surge = Math.max(surge, area.getDouble("surge"));
                }
            }
            JSONObject price = new JSONObject().put("display_name", "UberX").put("surge_multiplier", surge);
            return new JSONObject().put("prices", new JSONArray().put(price)).toString();
        });
        // The places of a category within 50 km of the asked point (all of them without a point).
        BackendServer.register("places", request -> {
            Map<String, String> asked = request.params();
            int category = Integer.parseInt(asked.get("category"));
            JSONArray found = new JSONArray();
            float[] meters = {0};
            synchronized (places) {
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    if (asked.containsKey("lat")) {
                        Location.distanceBetween(Double.parseDouble(asked.get("lat")), Double.parseDouble(asked.get("lon")), place.getDouble("lat"), place.getDouble("lon"), meters);
                    }
                    if (place.getInt("category") == category && meters[0] <= 50000) found.put(place);
                }
            }
            return found.toString();
        });
        BackendServer.register("surge/vote", request -> {
            synchronized (votes) {
                votes.put(new JSONObject(request.body));
            }
            return "1";
        });
    }
}
