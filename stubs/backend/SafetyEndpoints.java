// Stand-in for the app's backend, part of BackendServer: the safety endpoints. It keeps the robbery
// alerts (one active alert per user), the accounts of the alert history (e-mail and PIN), the
// original panic buttons, the alert SMS number of each device and the test SMS sent (the SMS
// itself goes out from the real backend; here it is only recorded).
package backend;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import strings.StringDecoder;

public class SafetyEndpoints {
    /** Robbery alerts by id, as sent, with "id" and "status" (1 active, 0 deleted). */
    public static final Map<Integer, JSONObject> alerts = new ConcurrentHashMap<>();
    /** Accounts of the alert history: e-mail → PIN. */
    public static final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** MACs (upper case, no separators) of the original panic buttons. */
    public static final Set<String> buttons = ConcurrentHashMap.newKeySet();
    /** The alert SMS number of each device id. */
    public static final Map<String, String> smsNumbers = new ConcurrentHashMap<>();
    /** Test SMS sent, as requested. */
    public static final List<JSONObject> testSms = Collections.synchronizedList(new ArrayList<>());

    static void register() {
        // "1" when the user (by e-mail or device) has no active alert, else the active alert's id.
        BackendServer.register("safety/checkHasAlert", request -> {
            JSONObject asked = PlacesEndpoints.payload(request);
            for (JSONObject alert : alerts.values()) {
                if (alert.getInt("status") == 1 && (alert.optString("email").equals(asked.optString("email"))
                        || alert.optString("android_id").equals(asked.optString("android_id")))) {
                    return PlacesEndpoints.answer(new JSONObject().put("id", String.valueOf(alert.getInt("id"))).toString());
                }
            }
            return PlacesEndpoints.answer("1");
        });
        BackendServer.register("safety/sendRoubo", request -> {
            JSONObject alert = PlacesEndpoints.payload(request);
            synchronized (alerts) {
                alert.put("id", alerts.size() + 1).put("status", 1);
                alerts.put(alert.getInt("id"), alert);
            }
            return PlacesEndpoints.answer("1");
        });
        BackendServer.register("safety/changeRoubos", request -> {
            JSONObject change = PlacesEndpoints.payload(request);
            JSONObject alert = alerts.get(change.getInt("id"));
            if (alert == null) return PlacesEndpoints.answer("0");
            alert.put("status", change.getInt("status"));
            return PlacesEndpoints.answer("1");
        });
        // The app sends the encoded e-mail and PIN after the body prefix it names, under the fields it
        // names, and takes the answer it names as a right login; a wrong one gets "0".
        BackendServer.register("safety/loginPin", request -> {
            String encoded = request.body.substring(StringDecoder.decode(-3325854035534L).length());
            JSONObject login = new JSONObject(new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8));
            String pin = accounts.get(login.optString(StringDecoder.decode(-2939306978894L)));
            boolean right = pin != null && pin.equals(login.optString(StringDecoder.decode(-2965076782670L)));
            return PlacesEndpoints.answer(right ? StringDecoder.decode(-3716696059470L) : "0");
        });
        BackendServer.register("safety/checkMAC", request -> {
            String mac = PlacesEndpoints.payload(request).getString("mac");
            return PlacesEndpoints.answer(String.valueOf(buttons.contains(mac)));
        });
        // Saves the device's number, or removes it when "new_number" is empty; answered in clear.
        BackendServer.register("safety/saveNumber", request -> {
            JSONObject asked = PlacesEndpoints.payload(request);
            String number = asked.getString("new_number");
            if (number.isEmpty()) smsNumbers.remove(asked.optString("device_id"));
            else smsNumbers.put(asked.optString("device_id"), number);
            return "1";
        });
        BackendServer.register("safety/smsTest", request -> {
            testSms.add(PlacesEndpoints.payload(request));
            return PlacesEndpoints.answer("1");
        });
    }
}
