/*
 * Stand-in for the app's backend, the profile part: keeps the profiles that sign up (an e-mail
 * sign-up waits for its link first) and the prize draws, and answers the draw history and the
 * driver's last-draw panel from them; serves the uploaded profile photos. Requests carry their
 * JSON after a fixed prefix, encoded as AppHelper.encryptPayload does; answers are encoded the
 * same way. Field names are the app's own (its hidden strings, as the app sends and reads them).
 */
package backend;

import android.util.Base64;

import app.data2.AppHelper;
import com.galroren.rebu.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import strings.StringDecoder;

public final class ProfileEndpoints {

    /** The profiles signed up, by e-mail. */
    public static final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    /** The e-mail sign-ups waiting for their link to be opened, by e-mail. */
    public static final Map<String, JSONObject> pending = new LinkedHashMap<>();
    /** The prize draws, oldest first, each {"data_extracao", "concurso", "apurado", "serie_numero",
     *  "ganhador", "resultado_sequencia", "picture"}. */
    public static final JSONArray draws = new JSONArray();

    static void register() {
        BackendServer.register("createPsswlessProfile", request -> createProfile(request.body));
        BackendServer.register("sorteioResults", request -> encode(new JSONObject().put("resultados", draws).toString()));
        BackendServer.register("sorteioNumbers", request -> lastDraw());
        BackendServer.serveBucket("files/photos/", new String(Base64.decode(MainActivity.sPhotoBuc(), Base64.URL_SAFE)));
    }

    private static String encode(String text) {
        return AppHelper.getInstance().encryptPayload(text);
    }

    // createPsswlessProfile: a Google or Facebook profile (its e-mail already confirmed) is stored;
    // an e-mail sign-up waits for its link, which is sent once (a repeated sign-up is told so).
    static synchronized String createProfile(String body) throws Exception {
        String prefix = StringDecoder.decode(-40279752650318L);
        String data = body.startsWith(prefix) ? body.substring(prefix.length()) : body;
        JSONObject in = new JSONObject(AppHelper.getInstance().decryptString(data));
        String email = in.getString(StringDecoder.decode(-38192398544462L));
        if (in.getInt(StringDecoder.decode(-38149448871502L)) <= 2) {
            profiles.put(email, in);
            return encode(StringDecoder.decode(-40597580230222L));
        }
        if (pending.containsKey(email)) {
            return encode(StringDecoder.decode(-42805193420366L));
        }
        pending.put(email, in);
        return encode(StringDecoder.decode(-42564675251790L));
    }

    // sorteioNumbers: the profile's lottery panel, with the latest draw.
    static synchronized String lastDraw() throws Exception {
        JSONObject last = new JSONObject().put(StringDecoder.decode(-554168294649422L), draws.length() > 0);
        if (draws.length() > 0) {
            JSONObject draw = draws.getJSONObject(draws.length() - 1);
            last.put(StringDecoder.decode(-554327208439374L), draw.getString("data_extracao"));
            last.put(StringDecoder.decode(-554490417196622L), draw.getString("concurso"));
            last.put(StringDecoder.decode(-554529071902286L), draw.getBoolean("apurado"));
            last.put(StringDecoder.decode(-554640741051982L), draw.optString("serie_numero"));
            last.put(StringDecoder.decode(-554743820267086L), draw.optString("ganhador"));
            last.put(StringDecoder.decode(-554786769940046L), draw.optString("picture"));
        }
        return encode(new JSONObject().put(StringDecoder.decode(-554103870139982L), last).toString());
    }
}
