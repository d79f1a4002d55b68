/*
 * Stand-in for the app's backend, the groups part: keeps the groups that were created and
 * answers the group search by name (or by a link that holds the group's id) within the asked
 * distance, nearest first; serves the uploaded group pictures. Field names are the app's own
 * (its hidden strings, as the app sends them).
 */
package backend;

import android.location.Location;
import android.util.Base64;

import app.data2.AppHelper;
import com.galroren.rebu.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import strings.StringDecoder;

public final class GroupsBackend {

    /** The groups created, in order. */
    public static final List<JSONObject> groups = new ArrayList<>();

    static void register() {
        BackendServer.register("addSocialGroup", request -> add(request.body));
        BackendServer.register("searchSocialGroups", request -> search(request.body));
        // The group pictures, where the upload puts them, under both paths that the app loads them from.
        String pictures = new String(Base64.decode(MainActivity.sGroupsPicturesBuc(), Base64.URL_SAFE));
        BackendServer.serveBucket("files/groups_pictures/", pictures);
        BackendServer.serveBucket("files/groups/", pictures);
    }

    private static JSONObject payload(String body, long prefixKey) throws Exception {
        String prefix = StringDecoder.decode(prefixKey);
        String data = body.startsWith(prefix) ? body.substring(prefix.length()) : body;
        return new JSONObject(AppHelper.getInstance().decryptString(data));
    }

    // addSocialGroup: stores the new group where its creator stands.
    static synchronized String add(String body) throws Exception {
        JSONObject in = payload(body, -1150185201282638L);
        JSONObject group = new JSONObject();
        group.put("id", in.getString(StringDecoder.decode(-1150133661675086L)));
        group.put("name", in.getString(StringDecoder.decode(-1150112186838606L)));
        group.put("lat", Double.parseDouble(in.getString(StringDecoder.decode(-1150095006969422L))));
        group.put("lon", Double.parseDouble(in.getString(StringDecoder.decode(-1150077827100238L))));
        group.put("pic", in.optString(StringDecoder.decode(-1150168021413454L)));
        group.put("creation", System.currentTimeMillis());
        group.put("members", 1);
        groups.add(group);
        return AppHelper.getInstance().encryptPayload("ok");
    }

    // searchSocialGroups: the groups whose name holds the text, or whose id the text holds (a
    // link), within the radius in meters of the asker, nearest first.
    static synchronized String search(String body) throws Exception {
        JSONObject in = payload(body, -1118234939567694L);
        String text = in.getString(StringDecoder.decode(-1118106090548814L));
        double lat = Double.parseDouble(in.getString(StringDecoder.decode(-1118058845908558L)));
        double lon = Double.parseDouble(in.getString(StringDecoder.decode(-1118041666039374L)));
        double radius = in.getDouble(StringDecoder.decode(-1118076025777742L));
        List<JSONObject> found = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        for (JSONObject group : groups) {
            boolean byLink = text.contains(group.getString("id"));
            float[] distance = new float[1];
            Location.distanceBetween(lat, lon, group.getDouble("lat"), group.getDouble("lon"), distance);
            boolean byName = group.getString("name").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
            if (!byLink && !(byName && distance[0] <= radius)) continue;
            JSONObject out = new JSONObject();
            out.put(StringDecoder.decode(-1118939314204238L), group.getLong("creation"));
            out.put(StringDecoder.decode(-1118990853811790L), byLink);
            out.put(StringDecoder.decode(-1119042393419342L), group.getInt("members"));
            out.put(StringDecoder.decode(-1119098227994190L), group.getString("id"));
            out.put(StringDecoder.decode(-1119136882699854L), "");
            out.put(StringDecoder.decode(-1119179832372814L), group.getDouble("lat"));
            out.put(StringDecoder.decode(-1119235666947662L), group.getDouble("lon"));
            out.put(StringDecoder.decode(-1119291501522510L), group.getString("pic"));
            out.put(StringDecoder.decode(-1119330156228174L), group.getString("name"));
            int at = 0;
            while (at < found.size() && distances.get(at) <= distance[0]) at++;
            found.add(at, out);
            distances.add(at, distance[0]);
        }
        return AppHelper.getInstance().encryptPayload(new JSONArray(found).toString());
    }
}
