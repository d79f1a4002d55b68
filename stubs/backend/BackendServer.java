/*
 * Stand-in for the app's own backend, which can't be had: a small JDK HTTP server on 127.0.0.1
 * that serves the endpoints the screens call, doing the work from the request (store, list,
 * compute). start() points MainActivity.backendUrl, the one base that every URL getter is built
 * from, at it. Handlers are kept by path (relative to that base); each job adds its own.
 */
package backend;

import com.galroren.rebu.MainActivity;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Headers headers;

        Received(HttpExchange exchange, String path, String body) {
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            this.headers = exchange.getRequestHeaders();
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** A parameter of the query string or of a form body. */
        public String param(String name) {
            for (String source : new String[]{query, body}) {
                if (source == null) continue;
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }
    }

    /** Answers one request: the body of the reply, or null for 404. */
    public interface Handler {
        String handle(Received request) throws Exception;
    }

    private static final Map<String, Handler> handlers = new LinkedHashMap<>();

    /** Every request received, in order. */
    public static final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    /** Files the backend serves as they are (path under the base → content). */
    public static final Map<String, String> files = new ConcurrentHashMap<>();

    private static HttpServer server;

    static {
        // path (the longest matching prefix wins) → handler
        handlers.put("files/", BackendServer::file);
    }

    /** Starts the server (once) on a free port of 127.0.0.1 and empties its stores. */
    public static synchronized void start() {
        received.clear();
        files.clear();
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", BackendServer::serve);
            server.start();
        }
        MainActivity.backendUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last request received on a path that starts with this prefix, or null. */
    public static Received last(String pathPrefix) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.startsWith(pathPrefix)) return received.get(i);
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        try (InputStream body = exchange.getRequestBody()) {
            body.transferTo(in);
        }
        Received request = new Received(exchange, path, in.toString(StandardCharsets.UTF_8));
        received.add(request);
        String key = null;
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix) && (key == null || prefix.length() > key.length())) key = prefix;
        }
        String reply;
        int code = 200;
        try {
            reply = key == null ? null : handlers.get(key).handle(request);
        } catch (Exception e) {
            reply = String.valueOf(e);
            code = 500;
        }
        if (reply == null) {
            reply = "";
            code = 404;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // files/<name>: GET serves a stored file, PUT or POST stores it.
    private static String file(Received request) {
        if (request.method.equals("GET")) return files.get(request.path);
        files.put(request.path, request.body);
        return "ok";
    }
}
