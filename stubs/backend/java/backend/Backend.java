/*
 * Backend stand-in: a small server that replaces the app's own server (rides.example, maps.example,
 * news.example, quabelia.example), which can't be had here. It serves HTTPS on 443 (a self-signed
 * certificate made with keytool at the first start) and HTTP on 80,
 * from one route table. Its starting data is the plain data files in stubs/backend/data/ (one JSON
 * object a file; their top-level keys are tables, merged); every other answer is computed from that
 * data and from what the app sends.
 * Run it alone: see README.md. Tests and the start command call Backend.start() in their own JVM.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /**
     * What a route does with a request: the value returned is sent (a String raw, as text/html when it is
     * an HTML document, anything else as JSON).
     */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A reply with its own HTTP status. */
    public static final class Status {
        final int code;
        final Object body;

        Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static final String PASSWORD = "changeit";
    /** The names the certificate is made for. */
    private static final List<String> NAMES = List.of("rides.example", "maps.example", "news.example", "quabelia.example");
    private static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final JsonObject DATA = new JsonObject();
    private static boolean started;

    private Backend() {
    }

    public static synchronized void start() {
        // one server a JVM, whichever class loader asks (Robolectric gives each sandbox its own)
        if (started || System.getProperty("backend.started") != null) return;
        try {
            load(new File(System.getProperty("backend.data", "stubs/backend/data")));
            CoreApi.register();
            // each area's endpoints
            SignInApi.register();
            RideApi.register();
            ShopApi.register();
            HomeApi.register();
            NewsApi.register();
            ServiceApi.register();
            OrderApi.register();
            AccountApi.register();
            RulesApi.register();

            HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("backend.http", 80)), 50);
            http.createContext("/", Backend::serve);
            http.setExecutor(Executors.newCachedThreadPool(daemon()));
            http.start();

            HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("backend.https", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(System.getProperty("backend.keystore", "target/backend.jks")))));
            https.createContext("/", Backend::serve);
            https.setExecutor(Executors.newCachedThreadPool(daemon()));
            https.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        started = true;
        System.setProperty("backend.started", "true");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in: https on 443, http on 80");
        Thread.currentThread().join();
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        };
    }

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    public static Status status(int code, Object body) {
        return new Status(code, body);
    }

    /** The live data tree: synchronize on it while changing it. */
    public static JsonObject data() {
        return DATA;
    }

    public static JsonArray table(String name) {
        synchronized (DATA) {
            if (!DATA.has(name)) DATA.add(name, new JsonArray());
            return DATA.getAsJsonArray(name);
        }
    }

    /** The first row of the table whose field equals the value, or null. */
    public static JsonObject find(String table, String field, String value) {
        synchronized (DATA) {
            for (JsonElement e : table(table)) {
                JsonObject row = e.getAsJsonObject();
                if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) return row;
            }
            return null;
        }
    }

    /** A field of a row as text, "" when it is missing or null. */
    public static String str(JsonObject row, String key) {
        synchronized (DATA) {
            return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
        }
    }

    /** A reply: each key followed by its value, in that order. */
    public static Map<String, Object> answer(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    /** The text as a number, 0 when it is none. */
    public static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Whether the array of texts holds the value. */
    public static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    /** The great-circle distance between two points, in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The largest numeric id of the table, plus one. */
    public static String nextId(String table, String field) {
        synchronized (DATA) {
            long max = 0;
            for (JsonElement e : table(table)) {
                JsonObject row = e.getAsJsonObject();
                if (row.has(field)) {
                    try {
                        max = Math.max(max, Long.parseLong(row.get(field).getAsString()));
                    } catch (NumberFormatException ignored) {
                        // ids that aren't numbers don't count
                    }
                }
            }
            return String.valueOf(max + 1);
        }
    }

    private static void load(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no data folder: " + dir.getAbsolutePath());
        java.util.Arrays.sort(files);
        synchronized (DATA) {
            for (File file : files) {
                JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                    if (DATA.has(e.getKey()) && DATA.get(e.getKey()).isJsonArray() && e.getValue().isJsonArray()) {
                        DATA.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        DATA.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        if (!keystore.exists()) {
            keystore.getParentFile().mkdirs();
            Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=rides.example", "-ext", "SAN=dns:" + String.join(",dns:", NAMES),
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex);
            Handler handler = ROUTES.get(req.path);
            if (handler == null) {
                code = 404;
                body = "{\"error\":\"no such endpoint: " + req.path + "\"}";
            } else {
                body = handler.handle(req);
                if (body instanceof Status) {
                    code = ((Status) body).code;
                    body = ((Status) body).body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{\"error\":\"" + e + "\"}";
        }
        byte[] out;
        if (body instanceof byte[]) {
            out = (byte[]) body;
            type = "application/octet-stream";
        } else {
            out = (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
            if (body instanceof String && ((String) body).startsWith("<!DOCTYPE html>")) type = "text/html; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
