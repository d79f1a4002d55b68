// Stand-in for the app's own backend, which can't be had: a small JDK HTTPS server on 127.0.0.1.
// Each part registers handlers by path (see the static block); they do the real work from the
// request (store, list, compute). start() binds a free port and points MainActivity.backendUrl, the
// one setting that the URL getters read, at it; it serves the signal monitor's ports (38321-38326)
// over plain HTTP too. Every request is kept in `received` for tests.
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
    private static com.sun.net.httpserver.HttpsServer secureServer;
    /** A self-signed EC key and certificate for 127.0.0.1 (PKCS12, password "changeit"), for the TLS port. */
    private static final String KEYSTORE = "MIIEAgIBAzCCA6wGCSqGSIb3DQEHAaCCA50EggOZMIIDlTCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTlQafDcJC2UxyDjiThZY1V+ca4mQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEICU1lUYcBw+H/nhbes4oksEUIyxxbFNN8JTpduPFollcZT52780XzZkeTR76orOQsh3jNXMIMi6O+V7IXOq6wDJN+deEMAs0es1ZNyHeP0oYnGfIwy3H+l/+2o8DjhMmifrMUIwHQYJKoZIhvcNAQkUMRAeDgBiAGEAYwBrAGUAbgBkMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTcyMjMyMDY2MzQwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUx76rUzOEu1kPe+fAaXwF441SIC0CAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBDidqMF9ecy+bfDvywIvOpDgIIB0AXZ2CeGPZ9aFJGZxXvJwRT6pnL2rdknPVJSXg/AQkItpsHUoZp/gA0hH7+7SiqK6/yLKlxNuBUaI0k22U6ktLJAS4kaMu5DcLGatZ5odDBMzOTjn4NhNRCoO6tnal0+VLRdturilbSoSejle4V5IUvOY+P4SwKIk5KIbZzQQLi1zODPx0XqhiWbwoNclrle1mVb0b/75WQ1CTUTuy67W5btUAN4ISUYf4qxBVD81BKGc4MTi7UE1IdeBqyYcI20RKjhAZ6cR2d9p6rshGXmLbFdeKFzQlqZa0l/nClFgU7rQUiWxvhjmRxDmI9BOY+nLE6Lu4amHHFCcndstoHb23tniCageZ3BoBt9ORZWWnrgvTudYw3jJrgDFybFcbQh9+SMFbM8R6YNLASCelPxlaxVQWyWVe+uiC3J/n8Hm5K/36VgP/REfliipkuCP/KY/ywlEbfp96pP/yPxseaumz6LPc3DQji4eUmVKnOUr69SJ8NI2+h8s2D3vE+OcjRdnlCp2j8/od6bJlewPzaYKyBd6uAvaTFt0p3LLPz+hbVqUoQ2H4z/BP+994fqMA6BkjUmxmmiW46OhY2f9OtEa5KSlnpWuneICUObeZLBco9sME0wMTANBglghkgBZQMEAgEFAAQg4wwoZlJjTCQ9LkMqpD+5LDMV0cfigm0er1W9QNkcpoAEFPdtVS79wS5w1xgPGeltBhphChD+AgInEA==";
    private static final java.util.Set<Integer> extraPorts = new java.util.HashSet<>();

    static {
        // Each part adds its handlers here, one line each.
        ServicesEndpoints.register();
        MileageEndpoints.register();
        GroupsBackend.register();
        PlacesEndpoints.register();
        MainScreenEndpoints.register();
        SafetyEndpoints.register();
        PlaceEditEndpoints.register();
        SubscribeEndpoints.register();
        CarAdsEndpoints.register();
        ProfileEndpoints.register();
        ReferralEndpoints.register();
        PromoEndpoints.register();
    }

    public static void register(String path, Handler handler) {
        handlers.put(path.startsWith("/") ? path : "/" + path, handler);
    }

    /** Starts the server (once) and points the app's base URL at it. */
    public static synchronized void start() {
        MainActivity.backendUrl = "https://127.0.0.1:" + startSecure() + "/";
        for (int port = 38321; port <= 38326; port++) serveOn(port);
        received.clear();
    }

    /** The server, over TLS as the app's clients allow only TLS 1.2 (its certificate is made this
     *  JVM's trust store); the port. */
    private static int startSecure() {
        if (secureServer == null) {
            try {
                char[] password = "changeit".toCharArray();
                byte[] keystore = java.util.Base64.getDecoder().decode(KEYSTORE);
                java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
                keys.load(new java.io.ByteArrayInputStream(keystore), password);
                javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
                keyManagers.init(keys, password);
                javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLSv1.2");
                tls.init(keyManagers.getKeyManagers(), null, null);
                java.io.File trustStore = java.io.File.createTempFile("backend", ".p12");
                trustStore.deleteOnExit();
                java.nio.file.Files.write(trustStore.toPath(), keystore);
                System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                // HttpsURLConnection keeps the factory of its first use, which may come before this.
                javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                trust.init((java.security.KeyStore) null);
                javax.net.ssl.SSLContext client = javax.net.ssl.SSLContext.getInstance("TLS");
                client.init(null, trust.getTrustManagers(), null);
                javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
                secureServer = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                secureServer.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            secureServer.createContext("/", BackendServer::serve);
            secureServer.start();
        }
        return secureServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (secureServer != null) {
            secureServer.stop(0);
            secureServer = null;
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

    /** Serves the same handlers over plain HTTP on a port that the code names itself (the signal
     *  monitor's); a port already taken on this machine (another backend's) is left to it. */
    private static void serveOn(int port) {
        if (!extraPorts.add(port)) return;
        try {
            HttpServer extra = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            extra.createContext("/", BackendServer::serve);
            extra.start();
        } catch (IOException e) {
            System.err.println("port " + port + ": " + e);
        }
    }

    /** Serves the S3 stand-in's objects of a bucket under a path, as the app builds their URLs. */
    static void serveBucket(String path, String bucket) {
        register(path, request -> {
            java.io.File file = com.amazonaws.services.s3.AmazonS3Client.objectFile(bucket, request.path.substring(path.length() + 1));
            if (!file.isFile()) return null;
            request.answerBytes = java.nio.file.Files.readAllBytes(file.toPath());
            return "";
        });
    }

    private static void serve(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), bytes.toString("UTF-8"), exchange.getRequestHeaders());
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
        // Kept once handled, so a test that waits for the request sees what it did.
        received.add(request);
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
