/*
 * Stand-in for the maker's servers (not to be had): the Parse server's cloud functions that ParseCloud and
 * FeedbackActivity call (getOSSUploadPolicy, saveFileRecord, submitFeedback, smartUpdate), the object-storage
 * upload (an OSS PostObject form: policy signed with HMAC-SHA1, files stored under their key, served back at
 * host/key) and the static files of stubs/config/ at GET /app/<name> (the remote switch file china2.json).
 * Parse objects live in memory, uploaded files in a temporary folder.
 * Start from the project root (two runs: exec.args would also replace the build's aapt arguments):
 *   mvn -B -q compile && mvn -B -q exec:java -Dexec.mainClass=com.jallerel.stub.LocalServer [-Dexec.args=PORT]
 * (default port 8787), then point the app at it with -Dtank.parseUrl=http://127.0.0.1:8787/parse.
 */
package com.jallerel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jallerel.sdk.ParseCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {
    public static final int DEFAULT_PORT = 8787;
    static final String ACCESS_ID = "LOCALOSSKEYID";
    static final String DIR = "feedback/";
    static final long MAX_SIZE = 10 * 1024 * 1024;
    static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    final HttpServer http;
    /** Uploaded objects, one file per key. */
    public final Path store;
    /** Parse classes: class name -> objectId -> object. */
    public final Map<String, Map<String, JsonObject>> classes = new ConcurrentHashMap<>();
    final byte[] secret = new byte[20];
    final SecureRandom random = new SecureRandom();

    static class Fail extends Exception {
        final int status;
        final String body;

        Fail(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }

        /** A Parse error: {code, error}. */
        static Fail parse(int status, int code, String error) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("error", error);
            return new Fail(status, o.toString());
        }

        /** An OSS error: its XML body. */
        static Fail oss(int status, String code, String message) {
            return new Fail(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                    + "</Code><Message>" + message + "</Message></Error>");
        }
    }

    LocalServer(int port) throws IOException {
        random.nextBytes(secret);
        store = Files.createTempDirectory("tank-oss");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Local server on http://127.0.0.1:" + s.port() + "  Parse: /parse  upload: /oss  files: /app/<name>"
                + "  store: " + s.store);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/parse/functions/")) {
                send(ex, 200, "application/json", function(ex, path.substring(17), body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/oss") && "POST".equals(ex.getRequestMethod())) {
                upload(ex, body);
            } else if (path.startsWith("/oss/") && "GET".equals(ex.getRequestMethod())) {
                // Every object is served as application/octet-stream here, whereas OSS returns the
                // Content-Type stored with the object.
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file(store, path.substring(5))));
            } else if (path.startsWith("/app/") && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, "application/json", Files.readAllBytes(file(Paths.get("stubs/config"), path.substring(5))));
            } else {
                throw new Fail(404, "Not Found");
            }
        } catch (Fail f) {
            send(ex, f.status, f.body.startsWith("<") ? "application/xml" : "application/json",
                    f.body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static Path file(Path root, String name) throws Fail {
        Path p = root.resolve(name).normalize();
        if (!p.startsWith(root.normalize()) || !Files.isRegularFile(p)) throw new Fail(404, "Not Found");
        return p;
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---------------- Parse ----------------

    String function(HttpExchange ex, String name, byte[] body) throws Fail {
        if (!ParseCloud.APP_ID.equals(ex.getRequestHeaders().getFirst("X-Parse-Application-Id"))
                || !ParseCloud.APP_KEY.equals(ex.getRequestHeaders().getFirst("X-Parse-REST-API-Key"))) {
            throw new Fail(403, "{\"error\":\"unauthorized\"}");
        }
        JsonObject in;
        try {
            in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw Fail.parse(400, 107, "Invalid JSON");
        }
        JsonObject result;
        switch (name) {
            case "getOSSUploadPolicy":
                result = policy("http://" + ex.getRequestHeaders().getFirst("Host") + "/oss");
                break;
            case "saveFileRecord": {
                String key = need(in, "key");
                if (!Files.isRegularFile(store.resolve(key).normalize())) throw Fail.parse(400, 141, "File not uploaded: " + key);
                JsonObject f = new JsonObject();
                f.addProperty("key", key);
                f.addProperty("name", need(in, "name"));
                f.addProperty("mime_type", need(in, "mime_type"));
                f.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/oss/" + key);
                create("FileRecord", f);
                result = new JsonObject();
                result.addProperty("id", f.get("objectId").getAsString());
                result.add("url", f.get("url"));
                break;
            }
            case "submitFeedback": {
                JsonObject fb = new JsonObject();
                for (String k : new String[]{"title", "desc", "contact", "apkName", "apkVersion", "osVersion", "device"}) {
                    if (in.has(k)) fb.add(k, in.get(k));
                }
                need(in, "title");
                need(in, "desc");
                JsonArray images = in.has("images") && in.get("images").isJsonArray() ? in.getAsJsonArray("images") : new JsonArray();
                for (JsonElement id : images) {
                    if (!classes.getOrDefault("FileRecord", Map.of()).containsKey(id.getAsString())) {
                        throw Fail.parse(400, 141, "Image not found: " + id.getAsString());
                    }
                }
                fb.add("images", images);
                result = create("Feedback", fb);
                break;
            }
            case "smartUpdate": {
                JsonObject o = classes.getOrDefault(need(in, "className"), Map.of()).get(need(in, "objectId"));
                if (o == null) throw Fail.parse(400, 101, "Object not found.");
                if (!in.has("fieldsMap") || !in.get("fieldsMap").isJsonObject()) throw Fail.parse(400, 141, "fieldsMap is required");
                synchronized (o) {
                    for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("fieldsMap").entrySet()) {
                        o.add(e.getKey(), e.getValue());
                    }
                    o.addProperty("updatedAt", Instant.now().toString());
                    result = o.deepCopy();
                }
                break;
            }
            default:
                throw Fail.parse(400, 141, "Invalid function: \"" + name + "\"");
        }
        JsonObject out = new JsonObject();
        out.add("result", result);
        return out.toString();
    }

    static String need(JsonObject in, String k) throws Fail {
        JsonElement e = in.get(k);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) throw Fail.parse(400, 141, k + " is required");
        return e.getAsString();
    }

    JsonObject create(String className, JsonObject o) {
        String id;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
            id = sb.toString();
        } while (classes.computeIfAbsent(className, c -> new ConcurrentHashMap<>()).putIfAbsent(id, o) != null);
        String now = Instant.now().toString();
        o.addProperty("objectId", id);
        o.addProperty("createdAt", now);
        o.addProperty("updatedAt", now);
        return o;
    }

    // ---------------- OSS ----------------

    JsonObject policy(String host) {
        JsonObject p = new JsonObject();
        p.addProperty("expiration", Instant.now().plusSeconds(3600).toString());
        JsonArray conditions = JsonParser.parseString("[[\"starts-with\",\"$key\",\"" + DIR + "\"],"
                + "[\"content-length-range\",0," + MAX_SIZE + "]]").getAsJsonArray();
        p.add("conditions", conditions);
        String policy = Base64.getEncoder().encodeToString(p.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject r = new JsonObject();
        r.addProperty("host", host);
        r.addProperty("dir", DIR);
        r.addProperty("policy", policy);
        r.addProperty("accessid", ACCESS_ID);
        r.addProperty("signature", sign(policy));
        return r;
    }

    String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void upload(HttpExchange ex, byte[] body) throws Fail, IOException {
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        for (String k : new String[]{"key", "policy", "OSSAccessKeyId", "signature", "file"}) {
            if (!form.containsKey(k)) throw Fail.oss(400, "InvalidArgument", "The form field " + k + " is missing.");
        }
        String key = new String(form.get("key"), StandardCharsets.UTF_8);
        String policy = new String(form.get("policy"), StandardCharsets.UTF_8);
        byte[] data = form.get("file");
        if (!ACCESS_ID.equals(new String(form.get("OSSAccessKeyId"), StandardCharsets.UTF_8))) {
            throw Fail.oss(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        if (!MessageDigest.isEqual(sign(policy).getBytes(StandardCharsets.UTF_8), form.get("signature"))) {
            throw Fail.oss(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (Instant.parse(p.get("expiration").getAsString()).isBefore(Instant.now())) {
            throw Fail.oss(403, "AccessDenied", "Invalid according to Policy: Policy expired.");
        }
        for (JsonElement c : p.getAsJsonArray("conditions")) {
            JsonArray a = c.getAsJsonArray();
            // Only starts-with and the upper bound of content-length-range are checked here; OSS
            // also enforces the lower bound and other condition types such as eq, which this loop
            // lets through.
            if (a.get(0).getAsString().equals("starts-with") && !key.startsWith(a.get(2).getAsString())
                    || a.get(0).getAsString().equals("content-length-range") && data.length > a.get(2).getAsLong()) {
                throw Fail.oss(403, "AccessDenied", "Invalid according to Policy: Policy Condition failed: " + a);
            }
        }
        Path target = store.resolve(key).normalize();
        if (!target.startsWith(store) || key.endsWith("/")) throw Fail.oss(400, "InvalidObjectName", "The specified object is not valid.");
        Files.createDirectories(target.getParent());
        Files.write(target, data);
        String status = form.containsKey("success_action_status") ? new String(form.get("success_action_status"), StandardCharsets.UTF_8) : "";
        // A success here always has an empty body, whereas with success_action_status 201 OSS
        // returns an XML body describing the uploaded object.
        send(ex, status.equals("200") || status.equals("201") ? Integer.parseInt(status) : 204, "application/xml", new byte[0]);
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> out = new HashMap<>();
        Matcher bm = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (bm == null || !bm.find()) return out;
        String b = "--" + bm.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int i = s.indexOf(b);
        while (i >= 0 && !s.startsWith("--", i + b.length())) {
            int start = i + b.length() + 2, next = s.indexOf("\r\n" + b, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int sep = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(sep < 0 ? "" : part.substring(0, sep));
            if (m.find()) out.put(m.group(1), part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1));
            i = next + 2;
        }
        return out;
    }
}
