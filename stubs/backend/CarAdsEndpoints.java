// Stand-in for the app's backend, part of BackendServer: the car ads. Ads are stored as posted; the
// list answers those within 100 km of the asked point, nearest first; a device may post one ad in
// 24 hours; an ad is removed only at the request of the device that posted it. Requests and answers
// are coded as in MileageEndpoints ("json=" + URL-safe Base64).
package backend;

import android.location.Location;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CarAdsEndpoints {
    /** The stored ads as posted, each with "posted" (server time, ms) added. */
    public static final List<JSONObject> ads = new ArrayList<>();
    static final long DAY = 24 * 60 * 60 * 1000L;
    static final float RADIUS = 100000;

    static void register() {
        BackendServer.register("carAds/list", request -> {
            JSONObject asked = MileageEndpoints.payload(request);
            double lat = Double.parseDouble(asked.getString("lat")), lon = Double.parseDouble(asked.getString("lon"));
            List<Object[]> near = new ArrayList<>();
            float[] meters = new float[1];
            synchronized (ads) {
                for (JSONObject ad : ads) {
                    Location.distanceBetween(lat, lon, ad.optDouble("DriverLat", 0), ad.optDouble("DriverLon", 0), meters);
                    if (meters[0] <= RADIUS) near.add(new Object[]{meters[0], ad});
                }
            }
            near.sort((a, b) -> Float.compare((Float) a[0], (Float) b[0]));
            JSONArray list = new JSONArray();
            for (Object[] entry : near) {
                JSONObject ad = (JSONObject) entry[1];
                // The webtag goes out as the app reads it: Base64 of the ad's webtag, reversed.
                String webtag = Base64.encodeToString(ad.getString("webtag").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                JSONObject item = new JSONObject().put("webtag", new StringBuilder(webtag).reverse().toString())
                        .put("address", ad.opt("addr")).put("description", ad.opt("descr")).put("date", ad.opt("date"));
                for (String key : new String[]{"type", "title", "odometer", "contact", "value", "username", "pic1", "pic2", "pic3", "pic4", "pic5", "pic6"}) {
                    item.put(key, ad.opt(key));
                }
                list.put(item);
            }
            return MileageEndpoints.answer(list);
        });
        // "0" when the device has posted no ad in the last 24 hours.
        BackendServer.register("carAds/canCreate", request ->
                MileageEndpoints.answer(postedToday(MileageEndpoints.payload(request).optString("androidid")) ? "1" : "0"));
        // Stores the ad; a second one of the device within the day is refused with an empty answer.
        BackendServer.register("carAds/add", request -> {
            JSONObject ad = MileageEndpoints.payload(request);
            synchronized (ads) {
                if (postedToday(ad.optString("androidID"))) return "";
                ads.add(ad.put("posted", System.currentTimeMillis()));
            }
            return MileageEndpoints.answer("1");
        });
        // "1" when the ad was removed: its webtag begins with the id of the device that asks (the Key header).
        BackendServer.register("carAds/remove", request -> {
            String webtag = MileageEndpoints.payload(request).getString("webtag");
            String device = new String(Base64.decode(request.headers.get("Key").get(0), Base64.URL_SAFE), StandardCharsets.UTF_8);
            synchronized (ads) {
                for (JSONObject ad : ads) {
                    if (ad.getString("webtag").equals(webtag) && !device.isEmpty() && webtag.startsWith(device + "-")) {
                        ads.remove(ad);
                        return MileageEndpoints.answer("1");
                    }
                }
            }
            return MileageEndpoints.answer("0");
        });
    }

    private static boolean postedToday(String device) {
        synchronized (ads) {
            for (JSONObject ad : ads) {
                if (ad.optString("androidID").equals(device) && System.currentTimeMillis() - ad.optLong("posted") < DAY) return true;
            }
        }
        return false;
    }
}
