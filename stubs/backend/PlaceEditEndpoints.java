// Stand-in for the app's backend, part of BackendServer: the places that users add, edit and hide
// (GNV stations, places to eat, restrooms, car washes), kept in MainScreenEndpoints.places, which
// the main screen lists by category.
package backend;

import org.json.JSONObject;

import java.util.Iterator;

public class PlaceEditEndpoints {
    /** The kind of place a payload's "type" names (0 restroom, 1 GNV, 2 car wash, 3 eat) → its main-menu category. */
    static final int[] CATEGORY_OF_TYPE = {8, 6, 9, 7};
    private static int lastId;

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
