package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in backend (test path only; not the real servers): one small server on the JDK's
 * com.sun.net.httpserver that answers the placeholder *.example hosts the code calls, over http on
 * 127.0.0.1:80 and https on 127.0.0.1:443. The test JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and trusts its certificate through javax.net.ssl.trustStore
 * (pom.xml; tools/backend-keys.sh makes the keys with keytool). BackendListener starts it before
 * the first test and stops it after the last.
 *
 * One registry maps "host/path" to a handler; each area's class adds its handlers in register(),
 * and start() calls each register(). Every request is kept, so a test can read what an endpoint
 * received (received()).
 *
 * A Robolectric sandbox loads its own copy of these classes; the copy held by the system class
 * loader runs the server, and the public methods of a sandbox copy hand their call to it (home()).
 */
public final class Backend {

    /** Answers one request: a Map or List goes back as JSON, a String as text, a byte[] as a file. */
    public interface Handler {
        Object answer(Call call) throws Exception;
    }

    /** One request: its method, host, path and the parameters of its query and of its body. */
    public static final class Call {
        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The request body as sent (a file, for the log upload). */
        public final byte[] body;
        /** The request's headers (a download's Range, say). */
        public final Headers headers;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            this.body = readAll(exchange.getRequestBody());
            String body = new String(this.body, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
                for (String part : body.split(Pattern.quote(boundary))) {
                    int split = part.indexOf("\r\n\r\n");
                    Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                    if (name.find()) {
                        params.put(name.group(1), part.substring(split + 4).replaceFirst("\r\n$", ""));
                    }
                }
            } else if (type != null && type.contains("json")) {
                params.put("body", body);
            } else {
                try {
                    parseForm(body);
                } catch (IllegalArgumentException notAForm) {
                    // a file sent as the raw body: it stays in body
                }
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** The parameter's value, or "" when the request has none. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer with its own status and headers, whose body goes out as it is read, in small flushed pieces. */
    public static final class Reply {
        final int status;
        final Map<String, String> headers;
        final InputStream body;
        final long length;

        public Reply(int status, Map<String, String> headers, InputStream body, long length) {
            this.status = status;
            this.headers = headers;
            this.body = body;
            this.length = length;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private Backend() {
    }

    /** Adds a handler for "host/path", e.g. "update.example/mbapkurl/"; both http and https reach it. */
    public static void handle(String hostAndPath, Handler handler) {
        HANDLERS.put(hostAndPath, handler);
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() throws Exception {
        if (!atHome()) {
            home(Backend.class, "start");
            return;
        }
        if (http != null) {
            return;
        }
        VipPortal.register();
        UpdateServer.register();
        CloudPhoto.register();
        NewsFeed.register();
        AppCatalogue.register();
        AppService.register();
        ToolsService.register();
        FileHost.register();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        SSLContext tls = tls();
        // Sets up the JDK's TLS now, before Robolectric puts Conscrypt first among the providers:
        // the JDK's TLS classes can't initialise through Conscrypt.
        tls.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stand-in backend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    public static synchronized void stop() throws Exception {
        if (!atHome()) {
            home(Backend.class, "stop");
            return;
        }
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /** The parameters of each request that reached "host/path", oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String hostAndPath) throws Exception {
        if (!atHome()) {
            return (List<Map<String, String>>) home(Backend.class, "received", hostAndPath);
        }
        List<Map<String, String>> calls = RECEIVED.get(hostAndPath);
        return calls == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(calls);
    }

    /** A JSON object from name, value, name, value, ... */
    static Map<String, Object> json(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static String md5(byte[] data) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(data));
    }

    static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** Whether this copy of the class is the system class loader's, the one that runs the server. */
    static boolean atHome() {
        return Backend.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    /** Calls the public static method of the system class loader's copy of the class. */
    static Object home(Class<?> type, String method, Object... args) throws Exception {
        Class<?> copy = Class.forName(type.getName(), true, ClassLoader.getSystemClassLoader());
        for (Method candidate : copy.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                return candidate.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + method);
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Call call = new Call(exchange);
            String key = call.host + call.path;
            RECEIVED.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(call.params);
            Handler handler = HANDLERS.get(key);
            if (handler == null) {
                status = 404;
                answer = "no stand-in for " + key;
            } else {
                answer = handler.answer(call);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        if (answer instanceof Reply) {
            Reply reply = (Reply) answer;
            reply.headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(reply.status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] piece = new byte[1024];
                for (int n; (n = reply.body.read(piece)) > 0; ) {
                    out.write(piece, 0, n);
                    out.flush();
                }
            }
            return;
        }
        byte[] body;
        String type;
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "application/octet-stream";
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            body = toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
