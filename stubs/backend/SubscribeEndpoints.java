// Stand-in for the subscription backend, part of BackendServer: the student price asked by e-mail.
// The body is the app's encoded JSON (Base64, URL-safe); the answer, encoded the same way, is the
// state that the backend holds for that e-mail, empty for an e-mail it doesn't know.
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscribeEndpoints {
    /** The student e-mails that the backend knows, each with the state it answers. */
    public static final Map<String, String> students = new ConcurrentHashMap<>();

    static void register() {
        BackendServer.register("requestEmailAluno", request -> {
            String json = new String(Base64.getUrlDecoder().decode(request.body.trim()), StandardCharsets.UTF_8);
            String state = students.get(new JSONObject(json).getString("email"));
            return state == null ? "" : Base64.getUrlEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8));
        });
    }
}
