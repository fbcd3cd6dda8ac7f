package com.callalin.standin;

import com.davidehrmann.vcdiff.VCDiffEncoderBuilder;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the patcher's servers, reached through {@link StandInHosts}: the version-check API
 * (api.patcher.example), the CDN (cdn.patcher.example: static version JSON, build group data,
 * patch manifests, binary-diff manifests and files, with range requests), the report collector
 * (api-pub.example) and the IP lookup (api.example).
 * <p>
 * The host gives it one game ({@link #setGame}) and the file trees of its patch versions
 * ({@link #publish}: "group/relative/path" to content). Manifests, sizes and MD5s are computed from
 * the trees, and a file that changed between two versions gets a VCDIFF delta from the older one.
 * {@link #setDown} makes the API answer 503, which the patcher reads as 80004 and then uses the
 * CDN's static JSON.
 */
public final class PatchRoutes implements StandInServer.Routes {

    private static final String API = "/api.patcher.example";
    private static final String CDN = "/cdn.patcher.example";
    private static final String BUILD_GROUP = "release";

    private static String appId;
    private static int latestBuild;
    private static int minBuild;
    private static boolean down;
    private static boolean chunked;
    private static String manifestVersion;
    private static final TreeMap<Integer, Map<String, byte[]>> versions = new TreeMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final List<JSONObject> reports = new ArrayList<>();
    private static CountDownLatch hold;

    @Override
    public void register(StandInServer server) {
        StandInHosts.resolveTo(server.url());
        server.route(API + "/patch/v1.1/version-check", this::versionCheck);
        server.route(CDN + "/", this::cdn);
        server.route("/api-pub.example/patch/v1.1/report", this::report);
        server.route("/api.example/ip", exchange -> StandInServer.respondJson(exchange, 200,
                "{\"result\":{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}}"));
    }

    /** The game the servers know: its app id and the latest and the lowest build still allowed. */
    public static synchronized void setGame(String gameAppId, int latestBuildNumber, int minBuildNumber) {
        appId = gameAppId;
        latestBuild = latestBuildNumber;
        minBuild = minBuildNumber;
        down = false;
        chunked = false;
        manifestVersion = null;
        versions.clear();
        requests.clear();
        reports.clear();
    }

    /** Publishes a patch version from a file tree: "group/relative/path" to content. */
    public static synchronized void publish(int patchVersion, Map<String, byte[]> tree) {
        versions.put(patchVersion, new TreeMap<>(tree));
    }

    public static synchronized void setDown(boolean apiDown) {
        down = apiDown;
    }

    /** Files are sent from now in chunks, with no length. */
    public static synchronized void setChunked(boolean sendChunked) {
        chunked = sendChunked;
    }

    /** Patch manifests name this version from now (a stale copy on the CDN), or their own when null. */
    public static synchronized void setManifestVersion(String version) {
        manifestVersion = version;
    }

    /** File downloads wait from now until {@link #release()}. */
    public static synchronized void hold() {
        hold = new CountDownLatch(1);
    }

    public static synchronized void release() {
        if (hold != null) {
            hold.countDown();
        }
    }

    /** The requests served so far, e.g. "GET /cdn.patcher.example/game/patch/1/a.bin bytes=10-". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The report events received so far. */
    public static synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    private void versionCheck(HttpExchange exchange) throws IOException {
        JSONObject request = json(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        synchronized (PatchRoutes.class) {
            log(exchange);
            if (down) {
                StandInServer.respondJson(exchange, 503, "{}");
            } else if (!request.optString("market_game_id").equals(appId)) {
                StandInServer.respondJson(exchange, 400, "{\"error\":{\"code\":90103,\"type\":\"client\",\"message\":\"unknown game\",\"is_transient\":false}}");
            } else {
                JSONObject answer = builds();
                put(answer, "id", request.optString("advertising_id"));
                put(answer, "api_version", "1.1");
                put(answer, "patch", patch());
                StandInServer.respondJson(exchange, 200, answer.toString());
            }
        }
    }

    /**
     * /APP/BUILD/version-check.json, /APP/group/group-data.json, /APP/patch/V/resources.json,
     * /APP/patch/V/FILE, /APP/bdiff/FROM/V/resources.json and /APP/bdiff/FROM/V/FILE.xd3.
     */
    private void cdn(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(CDN.length() + 1).split("/", 5);
        CountDownLatch wait;
        byte[] file;
        boolean sendChunked;
        synchronized (PatchRoutes.class) {
            log(exchange);
            if (!path[0].equals(appId) || path.length < 3) {
                StandInServer.respond(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if (path.length == 3 && path[2].equals("version-check.json")) {
                JSONObject answer = new JSONObject();
                put(answer, "group", put(new JSONObject(), "name", BUILD_GROUP));
                put(answer, "patch", patch());
                StandInServer.respondJson(exchange, 200, answer.toString());
                return;
            }
            if (path[1].equals("group") && path[2].equals("group-data.json")) {
                StandInServer.respondJson(exchange, 200, put(new JSONObject(), BUILD_GROUP, builds()).toString());
                return;
            }
            Map<String, byte[]> files = path[1].equals("patch") ? versions.get(number(path[2]))
                    : path[1].equals("bdiff") && path.length > 4 ? deltas(number(path[2]), number(path[3])) : null;
            String name = path[1].equals("patch") && path.length > 3 ? path[3] + (path.length > 4 ? "/" + path[4] : "") : path.length > 4 ? path[4] : "";
            if (files != null && name.equals("resources.json")) {
                JSONObject manifest = manifest(files);
                if (path[1].equals("patch")) {
                    put(manifest, "patch_version", manifestVersion != null ? manifestVersion : path[2]);
                }
                StandInServer.respondJson(exchange, 200, manifest.toString());
                return;
            }
            file = files == null ? null : byName(files, name);
            wait = hold;
            sendChunked = chunked;
        }
        if (file == null) {
            StandInServer.respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        await(wait);
        if (sendChunked) {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        serveRange(exchange, file);
    }

    private void report(HttpExchange exchange) throws IOException {
        JSONObject report = json(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        synchronized (PatchRoutes.class) {
            log(exchange);
            reports.add(report);
        }
        StandInServer.respondJson(exchange, 200, "{\"result\":\"received\"}");
    }

    private static JSONObject builds() {
        JSONObject builds = new JSONObject();
        put(builds, "latest_build_version", "1." + latestBuild);
        put(builds, "latest_build_number", String.valueOf(latestBuild));
        put(builds, "min_build_version", "1." + minBuild);
        put(builds, "min_build_number", String.valueOf(minBuild));
        put(builds, "debug_device", false);
        return builds;
    }

    /** The latest patch with its manifest URL and one binary-diff manifest per older version. */
    private static Object patch() {
        if (versions.isEmpty()) {
            return JSONObject.NULL;
        }
        int latest = versions.lastKey();
        String cdn = "https://cdn.patcher.example/" + appId;
        JSONArray bdiffs = new JSONArray();
        for (int older : versions.headMap(latest).keySet()) {
            bdiffs.put(put(new JSONObject(), String.valueOf(older), cdn + "/bdiff/" + older + "/" + latest + "/resources.json"));
        }
        JSONObject patch = new JSONObject();
        put(patch, "patch_version", latest);
        put(patch, "resource_path", cdn + "/patch/" + latest + "/resources.json");
        put(patch, "bdiff_path", bdiffs);
        return patch;
    }

    /** The deltas from one version to another of the files that both hold and that changed. */
    private static Map<String, byte[]> deltas(int from, int to) throws IOException {
        Map<String, byte[]> older = versions.get(from);
        Map<String, byte[]> newer = versions.get(to);
        if (older == null || newer == null) {
            return null;
        }
        Map<String, byte[]> deltas = new TreeMap<>();
        for (Map.Entry<String, byte[]> file : newer.entrySet()) {
            byte[] old = older.get(file.getKey());
            if (old != null && !Arrays.equals(old, file.getValue())) {
                ByteArrayOutputStream delta = new ByteArrayOutputStream();
                VCDiffEncoderBuilder.builder().withDictionary(old).withInterleaving(false).withChecksum(false)
                        .buildSimple().encode(file.getValue(), delta);
                deltas.put(file.getKey() + ".xd3", delta.toByteArray());
            }
        }
        return deltas;
    }

    private static JSONObject manifest(Map<String, byte[]> files) {
        JSONArray resources = new JSONArray();
        TreeSet<String> groups = new TreeSet<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String[] groupAndName = file.getKey().split("/", 2);
            groups.add(groupAndName[0]);
            JSONObject entry = new JSONObject();
            put(entry, "resource_path", groupAndName[1]);
            put(entry, "group", groupAndName[0]);
            put(entry, "size", file.getValue().length);
            put(entry, "md5", md5(file.getValue()));
            resources.put(entry);
        }
        groups.remove("default");
        JSONObject manifest = new JSONObject();
        put(manifest, "resources", resources);
        put(manifest, "category", put(new JSONObject(), "group", new JSONArray(groups)));
        return manifest;
    }

    private static byte[] byName(Map<String, byte[]> files, String name) {
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (file.getKey().split("/", 2)[1].equals(name)) {
                return file.getValue();
            }
        }
        return null;
    }

    /** Answers "Range: bytes=N-" with the rest (206), or 416 when nothing is left. */
    private static void serveRange(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) {
            StandInServer.respond(exchange, 200, "application/octet-stream", file);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.length() - 1));
        if (from >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            StandInServer.respond(exchange, 416, "application/octet-stream", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        StandInServer.respond(exchange, 206, "application/octet-stream", Arrays.copyOfRange(file, from, file.length));
    }

    private static void log(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (range == null ? "" : " " + range));
    }

    private static void await(CountDownLatch wait) {
        try {
            if (wait != null) {
                wait.await(20, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int number(String text) {
        return text.matches("\\d{1,9}") ? Integer.parseInt(text) : -1;
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject put(JSONObject json, String name, Object value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
