// Stand-in for the cloud storage behind the upload SDK (host upload.example): it issues upload
// signatures, checks them on upload, keeps the files in memory and serves them back; private files
// only through a signed URL it issued.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StorageHandler implements HttpHandler {
    static final String HOST = "https://upload.example";
    private static final String ACCESS_ID = "stub-storage";
    private static final Gson GSON = new Gson();

    private record StoredObject(byte[] data, String contentType, boolean isPrivate) {
    }

    private final byte[] secret = new byte[32];
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    public StorageHandler() {
        new SecureRandom().nextBytes(secret);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && path.equals("/oss/client/permission/sign")) {
                signUpload(ex);
            } else if ("POST".equals(method) && path.equals("/oss/client/permission/signUrl")) {
                signUrl(ex);
            } else if ("POST".equals(method) && path.equals("/")) {
                upload(ex);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serve(ex, path.substring(1));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Signs a policy naming the object key, its access type and when it expires. */
    private void signUpload(HttpExchange ex) throws Exception {
        JsonObject dto = dto(ex);
        String key = dto == null || !dto.has("path") ? "" : dto.get("path").getAsString();
        if (key.isEmpty() || key.startsWith("/") || key.contains("..")) {
            envelopeError(ex, 400, "invalid object path");
            return;
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("key", key);
        policy.addProperty("accessType", dto.has("accessType") ? dto.get("accessType").getAsString() : "public");
        policy.addProperty("expiration", System.currentTimeMillis() + expireSeconds(dto) * 1000L);
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject result = new JsonObject();
        result.addProperty("accessId", ACCESS_ID);
        result.addProperty("policy", encoded);
        result.addProperty("signature", hmac(encoded));
        result.addProperty("host", HOST);
        envelope(ex, result);
    }

    /** A temporary URL for an object: its key and expiry, signed. */
    private void signUrl(HttpExchange ex) throws Exception {
        JsonObject dto = dto(ex);
        String key = dto == null || !dto.has("path") ? "" : dto.get("path").getAsString();
        if (key.isEmpty()) {
            envelopeError(ex, 400, "invalid object path");
            return;
        }
        long expires = System.currentTimeMillis() / 1000 + expireSeconds(dto);
        JsonObject result = new JsonObject();
        result.addProperty("url", HOST + "/" + key + "?Expires=" + expires + "&Signature="
                + URLEncoder.encode(hmac(key + "\n" + expires), StandardCharsets.UTF_8));
        envelope(ex, result);
    }

    private void upload(HttpExchange ex) throws Exception {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            send(ex, 400, "text/plain", "multipart form expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "");
        Map<String, String> fields = new HashMap<>();
        byte[] fileData = null;
        String fileType = "application/octet-stream";
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text and turned back into bytes.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headerValue(headers, "name=\"");
            if ("file".equals(name)) {
                fileData = content.getBytes(StandardCharsets.ISO_8859_1);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) fileType = line.substring(13).trim();
                }
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String policy = fields.getOrDefault("policy", "");
        String signature = fields.getOrDefault("Signature", "");
        if (policy.isEmpty() || !MessageDigest.isEqual(hmac(policy).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8))) {
            send(ex, 403, "text/plain", "signature does not match".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject terms = GSON.fromJson(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8), JsonObject.class);
        String key = fields.get("key");
        if (key == null || !key.equals(terms.get("key").getAsString())
                || terms.get("expiration").getAsLong() < System.currentTimeMillis()) {
            send(ex, 403, "text/plain", "policy expired or key mismatch".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (fileData == null) {
            send(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        objects.put(key, new StoredObject(fileData, fileType, "private".equals(terms.get("accessType").getAsString())));
        send(ex, "200".equals(fields.get("success_action_status")) ? 200 : 204, "text/plain", new byte[0]);
    }

    private void serve(HttpExchange ex, String key) throws Exception {
        StoredObject object = objects.get(key);
        if (object == null) {
            send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (object.isPrivate()) {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String expires = query.getOrDefault("Expires", "");
            boolean valid = expires.matches("\\d+") && Long.parseLong(expires) >= System.currentTimeMillis() / 1000
                    && MessageDigest.isEqual(hmac(key + "\n" + expires).getBytes(StandardCharsets.UTF_8),
                    query.getOrDefault("Signature", "").getBytes(StandardCharsets.UTF_8));
            if (!valid) {
                send(ex, 403, "text/plain", "access denied".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, object.contentType(), object.data());
    }

    /** The bytes of the object that a URL of this storage names (query ignored), or null. */
    byte[] stored(String url) {
        String key = url.startsWith(HOST + "/") ? url.substring(HOST.length() + 1).replaceFirst("\\?.*", "") : "";
        StoredObject object = objects.get(key);
        return object == null ? null : object.data();
    }

    private static JsonObject dto(HttpExchange ex) throws IOException {
        JsonObject body = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        return body == null ? null : body.getAsJsonObject("clientAuthenticateAndSignDTO");
    }

    private static long expireSeconds(JsonObject dto) {
        return dto.has("expire") ? dto.get("expire").getAsLong() : 3600;
    }

    private static String headerValue(String headers, String prefix) {
        int i = headers.indexOf(prefix);
        if (i < 0) return null;
        int start = i + prefix.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void envelope(HttpExchange ex, JsonObject result) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("result", result);
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void envelopeError(HttpExchange ex, int status, String msg) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("errorMsg", msg);
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = data.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, noBody ? -1 : data.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
