// Stand-in for the app's own backend, which can't be had: a small JDK HTTP server on 127.0.0.1.
// Each part registers handlers by path (see the static block); they do the real work from the
// request (store, list, compute). start() binds a free port and points MainActivity.backendUrl, the
// one setting that the URL getters read, at it. Every request is kept in `received` for tests.
package backend;

import com.galroren.rebu.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One endpoint: answers a request with a body (null answers 404). A path registered with a
     *  trailing "/" answers every path under it. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** A received request. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;
        public int status = 200;
        /** Set by a handler that answers with bytes (a file) instead of text. */
        public byte[] answerBytes;

        Request(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** The query string and form body parameters. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            for (String part : ((query == null ? "" : query) + "&" + (body == null ? "" : body)).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(decode(part.substring(0, eq)), decode(part.substring(eq + 1)));
                }
            }
            return params;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public static final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static final java.util.Set<Integer> extraPorts = new java.util.HashSet<>();

    static {
        // Each part adds its handlers here, one line each.
        ServicesEndpoints.register();
        MileageEndpoints.register();
        GroupsBackend.register();
        PlacesEndpoints.register();
        MainScreenEndpoints.register();
        PlaceEditEndpoints.register();
        ProfileEndpoints.register();
        ReferralEndpoints.register();
        PromoEndpoints.register();
    }

    public static void register(String path, Handler handler) {
        handlers.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** Starts the server (once) and points the app's base URL at it. */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", BackendServer::serve);
            server.start();
        }
        MainActivity.backendUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        received.clear();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received on a path, oldest first. */
    public static List<Request> receivedOn(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path.startsWith("/") ? path : "/" + path)) list.add(r);
            }
        }
        return list;
    }

    /** Serves the same handlers on one more port too (for code that names its own port). */
    public static synchronized void serveOn(int port) throws IOException {
        if (!extraPorts.add(port)) return;
        HttpServer extra = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        extra.createContext("/", BackendServer::serve);
        extra.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), bytes.toString("UTF-8"), exchange.getRequestHeaders());
        received.add(request);
        Handler handler = handlers.get(request.path);
        for (String p = request.path; handler == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            handler = handlers.get(p + "/");
        }
        String answer;
        try {
            answer = handler == null ? null : handler.handle(request);
        } catch (Exception e) {
            request.status = 500;
            answer = String.valueOf(e);
        }
        if (answer == null && request.answerBytes == null) {
            request.status = request.status == 200 ? 404 : request.status;
            answer = "";
        }
        byte[] out = request.answerBytes != null ? request.answerBytes : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(request.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
