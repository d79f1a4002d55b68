// Stand-in for the app's backend, part of BackendServer: the places that users add, edit and hide
// (GNV stations, places to eat, restrooms, car washes), kept in MainScreenEndpoints.places, which
// the main screen lists by category; and the place search's suggestions, from a list of addresses.
package backend;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceEditEndpoints {
    /** The kind of place a payload's "type" names (0 restroom, 1 GNV, 2 car wash, 3 eat) → its main-menu category. */
    static final int[] CATEGORY_OF_TYPE = {8, 6, 9, 7};
    private static int lastId;
    /** The addresses that the place search suggests, each {"text", "place_name", "lat", "lng"}. */
    public static final JSONArray addresses = new JSONArray();

    static void register() {
        // A new place gets the server's id, which the app puts in place of its temporary one.
        BackendServer.register("places/add", request -> {
            JSONObject place = placeFields(PlacesEndpoints.payload(request));
            place.put("unique_id", "pl" + (++lastId));
            synchronized (MainScreenEndpoints.places) {
                MainScreenEndpoints.places.put(place);
            }
            return new JSONObject().put("unique_id", place.getString("unique_id")).toString();
        });
        // Edit and remove (hide) both send the whole place, removal with "active" false.
        BackendServer.Handler update = request -> {
            JSONObject sent = placeFields(PlacesEndpoints.payload(request));
            synchronized (MainScreenEndpoints.places) {
                for (int i = 0; i < MainScreenEndpoints.places.length(); i++) {
                    JSONObject place = MainScreenEndpoints.places.getJSONObject(i);
                    if (place.optString("unique_id").equals(sent.optString("unique_id"))) {
                        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            place.put(key, sent.get(key));
                        }
                        return "1";
                    }
                }
            }
            request.status = 404;
            return "0";
        };
        BackendServer.register("places/edit", update);
        BackendServer.register("places/remove", update);
        // Up to 10 addresses whose text or place name holds the typed words (the app sends them
        // lower case, without commas, hyphens and periods), nearest to the user first; "0" for none.
        BackendServer.register("places/autocomplete", request -> {
            JSONObject asked = PlacesEndpoints.payload(request);
            String words = asked.getString("text");
            List<JSONObject> found = new ArrayList<>();
            synchronized (addresses) {
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = addresses.getJSONObject(i);
                    String text = (address.getString("text") + " " + address.getString("place_name")).toLowerCase().replace(",", "").replace("-", "").replace(".", "");
                    if (text.contains(words)) found.add(address);
                }
            }
            float[] a = new float[1], b = new float[1];
            found.sort((x, y) -> {
                Location.distanceBetween(asked.optDouble("lat"), asked.optDouble("lon"), x.optDouble("lat"), x.optDouble("lng"), a);
                Location.distanceBetween(asked.optDouble("lat"), asked.optDouble("lon"), y.optDouble("lat"), y.optDouble("lng"), b);
                return Float.compare(a[0], b[0]);
            });
            if (found.isEmpty()) return PlacesEndpoints.answer("0");
            return PlacesEndpoints.answer(new JSONObject().put("suggests", new JSONArray(found.subList(0, Math.min(10, found.size())))).toString());
        });
    }

    // The place as stored: its category and the fields that describe it, without the sender's
    // details (device, profile, premium, distance flags) that come with each request.
    private static JSONObject placeFields(JSONObject sent) throws Exception {
        JSONObject place = new JSONObject(sent.toString());
        for (String key : new String[]{"type", "is_near", "premium", "first_run", "has_profile", "android_id", "firebase_token", "country", "is_far_editing"}) {
            place.remove(key);
        }
        place.put("category", CATEGORY_OF_TYPE[sent.getInt("type")]);
        return place;
    }
}
