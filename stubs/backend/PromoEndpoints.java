// Stand-in for the app's backend, part of BackendServer: the sponsored places (fuel stations that
// give a discount), each user's balance of discounted refuels there, and the discount codes.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PromoEndpoints {
    /** The sponsored places as the app shows them ("id", "title", "lat", "lon", ...) plus their
     *  fuel prices ("valor_etanol", "valor_gasolina", "valor_gasolina_aditivada"), their discount
     *  per litre ("discount_per_liter") and the refuels each user may make ("refuels"). */
    public static final JSONArray places = new JSONArray();
    /** Each user's account by e-mail: "place" (the sponsored place last opened), "used" (refuels
     *  made with a code) and "code" (the pending code, if any). */
    public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private static int lastCode = 100000;

    static void register() {
        BackendServer.register("promo/places", request -> {
            synchronized (places) {
                return places.toString();
            }
        });
        // The place's prices and the user's balance there; a pending code comes back with them.
        BackendServer.register("promo/balance", request -> {
            JSONObject asked = PlacesEndpoints.payload(request);
            JSONObject user = user(asked.getString("email"));
            user.put("place", asked.getString("id"));
            JSONObject place = place(asked.getString("id"));
            int left = place.getInt("refuels") - user.getInt("used");
            JSONObject answer = new JSONObject().put("valor_etanol", place.getDouble("valor_etanol"))
                    .put("valor_gasolina", place.getDouble("valor_gasolina")).put("valor_gasolina_aditivada", place.getDouble("valor_gasolina_aditivada"))
                    .put("allow", left > 0 || user.has("code")).put("show_remaining", true).put("remaining_int", left)
                    .put("remaining_msg", "Saldo: " + left + (left == 1 ? " abastecimento" : " abastecimentos") + " com desconto");
            if (user.has("code")) {
                JSONObject code = user.getJSONObject("code");
                for (java.util.Iterator<String> keys = code.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, code.get(key));
                }
                answer.put("has_pending_code", true);
            }
            return PlacesEndpoints.answer(answer.toString());
        });
        // A code for the amount of the fuel at the place last opened: the litres at its price, the
        // discount per litre; one refuel of the balance is used. A pending code is given again.
        BackendServer.register("promo/code", request -> {
            JSONObject asked = PlacesEndpoints.payload(request);
            JSONObject user = user(asked.getString("email"));
            if (user.has("code")) {
                return PlacesEndpoints.answer(new JSONObject(user.getJSONObject("code").toString()).put("has_pending_code", true).toString());
            }
            JSONObject place = place(user.getString("place"));
            if (place.getInt("refuels") - user.getInt("used") <= 0) return PlacesEndpoints.answer("");
            String fuel = asked.getString("fuel_type");
            double price = place.getDouble(fuel.equals("ETANOL") ? "valor_etanol" : fuel.equals("GASOLINA") ? "valor_gasolina" : "valor_gasolina_aditivada");
            double value = asked.getDouble("value");
            double liters = value / price;
            double discount = Math.round(liters * place.getDouble("discount_per_liter") * 100) / 100.0;
            JSONObject code = new JSONObject().put("code", String.format(java.util.Locale.ROOT, "RB%04d", ++lastCode % 10000)).put("fuel_type", fuel).put("liters", liters)
                    .put("value", value).put("discount", discount).put("value_discount", value - discount).put("time_to_expire", 600);
            user.put("code", code).put("used", user.getInt("used") + 1);
            return PlacesEndpoints.answer(code.toString());
        });
        // Cancelling gives the refuel back ("1"); without a pending code there is nothing to cancel ("2").
        BackendServer.register("promo/cancel", request -> {
            JSONObject user = user(PlacesEndpoints.payload(request).getString("email"));
            if (user.remove("code") == null) return PlacesEndpoints.answer("2");
            user.put("used", user.getInt("used") - 1);
            return PlacesEndpoints.answer("1");
        });
    }

    private static JSONObject user(String email) {
        return users.computeIfAbsent(email, e -> new JSONObject(java.util.Collections.singletonMap("used", 0)));
    }

    private static JSONObject place(String id) throws Exception {
        synchronized (places) {
            for (int i = 0; i < places.length(); i++) {
                if (places.getJSONObject(i).getString("id").equals(id)) return places.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no sponsored place " + id);
    }
}
