/*
 * Stand-in for the app's backend, the referral part of BackendServer: keeps each driver's opt-in
 * (Pix key and type, referral code), the drivers who came through the code, and the payouts.
 * Answers the bonus table (or the stats once opted in), the stats, the Pix key, the payout request
 * and the payment history. Field names are the app's own (its hidden strings, as each call site
 * sends and reads them); requests carry a prefix and the payload as AppHelper.encryptPayload makes it.
 */
package backend;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

public final class ReferralEndpoints {

    /** The bonus paid for a referred driver's plan: month, six months, year, lifetime. */
    public static double monthBonus = 5, sixMonthBonus = 15, yearBonus = 25, lifetimeBonus = 40;

    /** Opted-in drivers by device id: {"pix", "type", "code", "transferred"}. */
    public static final Map<String, JSONObject> drivers = new HashMap<>();
    /** The drivers referred by each referrer's device id, each a {"name", "status", "has_name",
     *  "buy_type", "value", "timestamp_referr", "timestamp_update"}. */
    public static final Map<String, List<JSONObject>> referred = new HashMap<>();
    /** Payouts by device id: {"key", "value", "timestamp"}. */
    public static final Map<String, List<JSONObject>> payments = new HashMap<>();

    // The Pix key types by the text each screen sends for them: opt-in screen, then key screen.
    private static final String[][] TYPES = {
            {"cpf", StringDecoder.decode(-157373446041166L), StringDecoder.decode(-169485253815886L)},
            {"celular", StringDecoder.decode(-157304726564430L), StringDecoder.decode(-169416534339150L)},
            {"email", StringDecoder.decode(-157253186956878L), StringDecoder.decode(-169364994731598L)},
            {"cnpj", StringDecoder.decode(-157210237283918L), StringDecoder.decode(-169322045058638L)},
            {"random", StringDecoder.decode(-157150107741774L), StringDecoder.decode(-169261915516494L)}};

    // How long a referred install has to buy a plan.
    private static final long INSTALL_WINDOW = 7L * 24 * 60 * 60 * 1000;

    static void register() {
        BackendServer.register("referral/bonuses", request -> {
            JSONObject in = payload(request.body, -172302752362062L);
            String device = in.getString(StringDecoder.decode(-171740111646286L));
            if (drivers.containsKey(device)) return answer(stats(device));
            JSONObject out = bonusTable(-172964177325646L, -172989947129422L, -173028601835086L, -173058666606158L,
                    -173187515625038L, -173239055232590L);
            return answer(out.put(StringDecoder.decode(-172839623274062L), true));
        });
        BackendServer.register("referral/stats", request -> {
            JSONObject in = payload(request.body, -182494709755470L);
            String device = in.getString(StringDecoder.decode(-181936364006990L));
            return answer(drivers.containsKey(device) ? stats(device) : new JSONObject());
        });
        // Opt-in (opt-in screen) and key replacement (key screen): the key is checked for its type.
        BackendServer.register("referral/optIn", request -> {
            boolean optIn = request.body.startsWith(StringDecoder.decode(-184131092295246L));
            JSONObject in = optIn ? payload(request.body, -184131092295246L) : payload(request.body, -162149449674318L);
            String device = in.getString(StringDecoder.decode(optIn ? -183504027070030L : -161518089481806L));
            String key = in.getString(StringDecoder.decode(optIn ? -183641466023502L : -161659823402574L));
            String sentType = in.getString(StringDecoder.decode(optIn ? -183675825761870L : -161694183140942L));
            String type = null;
            for (String[] t : TYPES) {
                if (t[optIn ? 1 : 2].equals(sentType)) type = t[0];
            }
            if (type == null || !validKey(type, key)) {
                return answer(new JSONObject().put(StringDecoder.decode(-185239193857614L), true)
                        .put(StringDecoder.decode(-162737860193870L), true));
            }
            JSONObject driver;
            synchronized (drivers) {
                driver = drivers.get(device);
                if (driver == null) {
                    driver = new JSONObject().put("code", "r" + Integer.toHexString(device.hashCode())).put("transferred", false);
                    drivers.put(device, driver);
                }
                driver.put("pix", key).put("type", type);
            }
            JSONObject out = stats(device);
            out.put(StringDecoder.decode(-184762452487758L), true)
                    .put(StringDecoder.decode(-184852646800974L), device)
                    .put(StringDecoder.decode(-184874121637454L), driver.getString("code"))
                    .put(StringDecoder.decode(-162686320586318L), true)
                    .put(StringDecoder.decode(-152730586394190L), key)
                    .put(StringDecoder.decode(-152769241099854L), type);
            return answer(out);
        });
        BackendServer.register("referral/pix", request -> {
            JSONObject in = payload(request.body, -160027735830094L);
            JSONObject driver = drivers.get(in.getString(StringDecoder.decode(-159469390081614L)));
            if (driver == null) return answer(new JSONObject());
            return answer(new JSONObject().put(StringDecoder.decode(-160564606742094L), true)
                    .put(StringDecoder.decode(-160603261447758L), true)
                    .put(StringDecoder.decode(-160637621186126L), driver.getString("pix"))
                    .put(StringDecoder.decode(-160671980924494L), driver.getString("type")));
        });
        // Pays out what is available to the driver's Pix key; the bonuses paid are marked paid.
        BackendServer.register("referral/requestPayment", request -> {
            JSONObject in = payload(request.body, -158296864009806L);
            String device = in.getString(StringDecoder.decode(-157811532705358L));
            JSONObject driver = drivers.get(device);
            double available = 0;
            synchronized (referred) {
                for (JSONObject user : referredOf(device)) {
                    if (user.getString("status").equals("available")) {
                        available += user.getDouble("value");
                        user.put("status", "paid").put("timestamp_update", System.currentTimeMillis());
                    }
                }
            }
            if (driver == null || available <= 0) return answer(StringDecoder.decode(-159138677599822L));
            driver.put("transferred", true);
            synchronized (payments) {
                payments.computeIfAbsent(device, d -> new ArrayList<>()).add(new JSONObject().put("key", driver.getString("pix"))
                        .put("value", available).put("timestamp", System.currentTimeMillis()));
            }
            return answer(StringDecoder.decode(-158868094660174L));
        });
        BackendServer.register("referral/payments", request -> {
            JSONObject in = payload(request.body, -170086549237326L);
            JSONArray out = new JSONArray();
            synchronized (payments) {
                for (JSONObject payment : payments.getOrDefault(in.getString(StringDecoder.decode(-169528203488846L)), new ArrayList<>())) {
                    out.put(new JSONObject().put(StringDecoder.decode(-170627715116622L), true)
                            .put(StringDecoder.decode(-170636305051214L), true)
                            .put(StringDecoder.decode(-170644894985806L), false)
                            .put(StringDecoder.decode(-170898298056270L), payment.getDouble("value"))
                            .put(StringDecoder.decode(-171353564589646L), payment.getString("key"))
                            .put(StringDecoder.decode(-171400809229902L), payment.getLong("timestamp")));
                }
            }
            return answer(out);
        });
    }

    /** A driver who installed through the referrer's code ("installed"), or whose plan's bonus
     *  moved on ("approved", "available", "refunded", ...). */
    public static synchronized void referral(String referrerDevice, String name, String status, int buyType, double value) {
        JSONObject user = null;
        for (JSONObject u : referredOf(referrerDevice)) {
            if (u.optString("name").equals(name)) user = u;
        }
        try {
            if (user == null) {
                user = new JSONObject().put("name", name).put("has_name", true).put("timestamp_referr", System.currentTimeMillis());
                referredOf(referrerDevice).add(user);
            }
            user.put("status", status).put("buy_type", buyType).put("value", value).put("timestamp_update", System.currentTimeMillis());
            // New money to take out: the payout button unlocks again.
            if (status.equals("available") && drivers.containsKey(referrerDevice)) drivers.get(referrerDevice).put("transferred", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> referredOf(String device) {
        synchronized (referred) {
            return referred.computeIfAbsent(device, d -> new ArrayList<>());
        }
    }

    private static boolean validKey(String type, String key) {
        AppHelper check = AppHelper.getInstance();
        switch (type) {
            case "cpf": return check.isValidCpf(key);
            case "cnpj": return check.isValidCnpj(key);
            case "celular": return check.isMatchingPattern(key);
            case "email": return check.isMatchingFormat(key);
            default: return check.isMatchingPatternRnd(key);
        }
    }

    // The bonus table under the given field names.
    private static JSONObject bonusTable(long month, long six, long year, long lifetime, long hasUser, long user) throws Exception {
        return new JSONObject().put(StringDecoder.decode(month), monthBonus).put(StringDecoder.decode(six), sixMonthBonus)
                .put(StringDecoder.decode(year), yearBonus).put(StringDecoder.decode(lifetime), lifetimeBonus)
                .put(StringDecoder.decode(hasUser), false).put(StringDecoder.decode(user), 0);
    }

    // The driver's referral stats: sums by status, the referral code, the referred drivers, and
    // the bonus table (as the bonuses screen reads it).
    private static synchronized JSONObject stats(String device) throws Exception {
        double potential = 0, approved = 0, available = 0;
        JSONArray users = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject u : referredOf(device)) {
            String status = u.getString("status");
            double value = u.getDouble("value");
            if (status.equals("installed")) potential += lifetimeBonus;
            if (status.equals("approved")) approved += value;
            if (status.equals("available")) available += value;
            users.put(new JSONObject().put(StringDecoder.decode(-176687913971278L), u.getString("name"))
                    .put(StringDecoder.decode(-176709388807758L), status)
                    .put(StringDecoder.decode(-176739453578830L), u.getBoolean("has_name"))
                    .put(StringDecoder.decode(-176778108284494L), u.getInt("buy_type"))
                    .put(StringDecoder.decode(-176816762990158L), value)
                    .put(StringDecoder.decode(-176842532793934L), u.getLong("timestamp_referr"))
                    .put(StringDecoder.decode(-176924137172558L), u.getLong("timestamp_update"))
                    .put(StringDecoder.decode(-176997151616590L), Math.max(0, u.getLong("timestamp_referr") + INSTALL_WINDOW - now)));
        }
        JSONObject driver = drivers.get(device);
        return new JSONObject()
                .put(StringDecoder.decode(-172839623274062L), true)
                .put(StringDecoder.decode(-172878277979726L), true).put(StringDecoder.decode(-172921227652686L), true)
                .put(StringDecoder.decode(-183031580667470L), true).put(StringDecoder.decode(-183074530340430L), true)
                .put(StringDecoder.decode(-176103798419022L), driver.getBoolean("transferred"))
                .put(StringDecoder.decode(-176185402797646L), potential + approved + available)
                .put(StringDecoder.decode(-176228352470606L), approved)
                .put(StringDecoder.decode(-176267007176270L), available)
                .put(StringDecoder.decode(-179458167877198L), available)
                .put(StringDecoder.decode(-176382971293262L), driver.getString("code"))
                .put(StringDecoder.decode(-176653554232910L), users)
                .put(StringDecoder.decode(-178354361282126L), bonusTable(-164988423056974L, -165014192860750L, -165052847566414L,
                        -165082912337486L, -165211761356366L, -165263300963918L));
    }

    private static JSONObject payload(String body, long prefixKey) throws Exception {
        String prefix = StringDecoder.decode(prefixKey);
        String data = body.startsWith(prefix) ? body.substring(prefix.length()) : body;
        return new JSONObject(AppHelper.getInstance().decryptString(data));
    }

    private static String answer(Object json) {
        return AppHelper.getInstance().encryptPayload(json.toString());
    }
}
