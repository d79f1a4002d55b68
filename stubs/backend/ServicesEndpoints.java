// Stand-in for the app's backend, part of BackendServer: the endpoints of the background services
// (car-taxi trace uploads, danger zones near a point, the backup bucket's public files, the signal
// monitor's probe).
package backend;

import android.location.Location;
import android.util.Base64;

import com.galroren.rebu.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicesEndpoints {
    /** Traces received from drivers, each {"driver_email", "trace"}. */
    public static final JSONArray traces = new JSONArray();
    /** Known danger zones, each {"hexLat", "hexLon", "str"}. */
    public static JSONArray dangerZones = new JSONArray();

    static void register() {
        BackendServer.register("receiveMovingData", request -> {
            JSONObject upload = new JSONObject(request.params().get("json"));
            synchronized (traces) {
                traces.put(upload);
            }
            return upload.getJSONArray("trace").length() > 0 ? "1" : "0";
        });
        // The zones within 60 km of the asked point.
        BackendServer.register("getAreas", request -> {
            JSONObject asked = new JSONObject(request.params().get("json"));
            JSONArray near = new JSONArray();
            float[] meters = new float[1];
            for (int i = 0; i < dangerZones.length(); i++) {
                JSONObject zone = dangerZones.getJSONObject(i);
                Location.distanceBetween(asked.getDouble("hexLat"), asked.getDouble("hexLon"),
                        zone.getDouble("hexLat"), zone.getDouble("hexLon"), meters);
                if (meters[0] < 60000) near.put(zone);
            }
            return near.toString();
        });
        BackendServer.serveBucket("bak/", new String(Base64.decode(MainActivity.sBackup(), Base64.URL_SAFE)));
        // The signal monitor's probe, on its own ports: answered after a network round trip's time,
        // as the remote host answers (the monitor counts a reply within 100 ms as a bad signal).
        BackendServer.register("/", request -> {
            Thread.sleep(300);
            return "ok";
        });
    }
}
