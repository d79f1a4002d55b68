// Stand-in for the app's backend, part of BackendServer: the support topics, places, quotes and
// safety endpoints.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlacesEndpoints {
    /** The support files by name (support_pt-BR.json, ...), as published. */
    public static final Map<String, String> supportFiles = new ConcurrentHashMap<>();

    static void register() {
        BackendServer.register("support/", request -> supportFiles.get(request.path.substring("/support/".length())));
    }
}
