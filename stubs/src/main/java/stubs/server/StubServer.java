/*
 * Stand-in for the app's servers, on 127.0.0.1. Requests arrive through the tsdk.server redirect with
 * X-Original-Host naming the real host: apigw.example -> the backend API (BackendApi),
 * upload.example -> StorageHandler (cloud upload), appapi.vendor.example -> the log upload,
 * any other host -> files the server holds (the upgrade APK under /files/app/, uploaded logs, the seed's pictures).
 * Run alone: java -cp ... stubs.server.StubServer [port [upgradeVersion [forced]]]
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    record Part(String name, String fileName, byte[] data) {}

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final StorageHandler storage = new StorageHandler();
    private final BackendApi api = new BackendApi(files, storage::stored);
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::route);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Makes ias/aus/update/check offer this version (to clients on an older one) with its APK;
     * updateType 2 = forced; windowNum / windowInterval (hours) as the app's strategy reads them, -1 = no limit.
     */
    public void setUpgrade(String version, int updateType, int windowNum, int windowInterval, String title, String remark) {
        api.setUpgrade(version, updateType, windowNum, windowInterval, title, remark);
    }

    /** No newer version from now on. */
    public void clearUpgrade() { api.setUpgrade(null, 0, 0, 0, null, null); }

    /** JSON array of what the server kept: "plans", "feedback", "submissions", "updateReports", "deviceReports", "logs". */
    public String records(String kind) { return api.records(kind); }

    private void route(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("X-Original-Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (host.equals("upload.example")) {
                storage.handle(ex);
            } else if ((host.equals("apigw.example") || host.isEmpty()) && path.startsWith("/cgi/")) {
                String res = api.handle(path.substring(5), params(ex, ex.getRequestBody().readAllBytes()));
                send(ex, 200, "application/json; charset=utf-8", res.getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("appapi.vendor.example") && path.equals("/api/applog/upload")) {
                JsonObject fields = new JsonObject();
                Part file = null;
                for (Part p : multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes()))
                    if (p.fileName() == null) fields.addProperty(p.name(), new String(p.data(), StandardCharsets.UTF_8));
                    else file = p;
                String res = api.uploadLog(fields, file == null ? null : file.fileName(), file == null ? null : file.data());
                send(ex, 200, "application/json; charset=utf-8", res.getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } catch (RuntimeException e) {
            JsonObject env = new JsonObject();
            env.addProperty("status", 500);
            env.addProperty("errorMsg", String.valueOf(e));
            send(ex, 500, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** GET/HEAD of a held file, with "Range: bytes=N-" for resumed downloads. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = files.get(path);
        if (data == null) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        // Only the open-ended "bytes=N-" form is honoured: for "bytes=N-M" any end M is ignored
        // and the reply runs from N to the last byte, and a suffix range such as "bytes=-500"
        // fails the pattern and gets the whole file. An HTTP server following the Range rules
        // would send only bytes N through M, or the last 500 bytes.
        if (range != null && range.matches("bytes=\\d+-.*")) {
            from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        byte[] body = Arrays.copyOfRange(data, from, data.length);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().add("Content-Type", type);
            ex.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(range != null ? 206 : 200, -1);
        } else {
            send(ex, range != null ? 206 : 200, type, body);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string plus body: JSON object, multipart fields or url-encoded form. */
    private static JsonObject params(HttpExchange ex, byte[] body) {
        JsonObject top = new JsonObject();
        form(ex.getRequestURI().getRawQuery(), top);
        String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = rawType.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            if (!text.isEmpty()) JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> top.add(e.getKey(), e.getValue()));
        } else if (type.startsWith("multipart/")) {
            for (Part p : multipart(rawType, body))
                if (p.fileName() == null) top.addProperty(p.name(), new String(p.data(), StandardCharsets.UTF_8));
        } else {
            form(text, top);
        }
        return top;
    }

    private static void form(String raw, JsonObject into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
        if (!m.find()) return parts;
        byte[] dash = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = head < 0 ? -1 : indexOf(body, next, head + 4);
            if (end < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            parts.add(new Part(attr(headers, "name"), attr(headers, "filename"), Arrays.copyOfRange(body, head + 4, end)));
            pos = end + 2;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        if (args.length > 1)
            server.setUpgrade(args[1], args.length > 2 && args[2].equals("forced") ? 2 : 1, -1, -1, null,
                    "修复已知问题，提升签到与录音的稳定性。");
        System.out.println("StubServer listening on " + server.baseUrl());
    }
}
