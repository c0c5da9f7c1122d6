// Stand-in for the Qualadex server: every host *.example that network.NetworkClient, Picasso and the player call
// (api.sync-service, api.backend, service, web-service, backend, api-host, search-service, fdb-service, mathml-*,
// media). One HTTPS origin on 127.0.0.1:443 serves them all; the JVM of the tests and of the start command resolves
// those names to this machine (jdk.net.hosts.file = stubs/backend/hosts) and trusts its certificate
// (javax.net.ssl.trustStore, made by stubs/backend/keystore.sh). Accounts, states and posts live in memory; the
// content comes from resources/backend/content.json.
package com.qualadex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server: {@link #start()} once per JVM, {@link #reset()} between tests.
 */
public final class Backend {

    /** Keystore with the server's key (made by keystore.sh), and its password. */
    public static final String KEYSTORE = System.getProperty("qualadex.backend.keystore", "target/backend/server.p12");
    private static final char[] PASSWORD = "qualadex".toCharArray();

    private static Backend sInstance;

    private final HttpsServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    /** Content records by path, each with "id"; "_updated" is when the server last changed it (epoch s). */
    private final Map<String, List<JsonObject>> mContent = new LinkedHashMap<>();
    private final List<JsonObject> mDiscussions = new ArrayList<>();
    private JsonObject mData;
    private long mNextId = 1000;

    /** One user of the server. */
    static final class Account {
        JsonObject user = new JsonObject();
        String salt;
        String passwordHash;
        String resetToken;
        JsonObject profile = new JsonObject();
        /** User-state records by path. */
        final Map<String, List<JsonObject>> states = new LinkedHashMap<>();
    }

    private Backend() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        reset();
        mServer.start();
    }

    /**
     * Starts the server (once per JVM) and returns it.
     */
    public static synchronized Backend start() {
        if (sInstance == null) {
            try {
                sInstance = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("Backend stand-in can't start", e);
            }
        }
        return sInstance;
    }

    /**
     * Forgets accounts, states and posts and reloads the content.
     */
    public synchronized void reset() {
        mAccounts.clear();
        mDiscussions.clear();
        mContent.clear();
        try (InputStreamReader reader = new InputStreamReader(
                Backend.class.getResourceAsStream("/backend/content.json"), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, JsonElement> path : mData.getAsJsonObject("content").entrySet()) {
            List<JsonObject> records = new ArrayList<>();
            for (JsonElement record : path.getValue().getAsJsonArray()) {
                records.add(record.getAsJsonObject().deepCopy());
            }
            mContent.put(path.getKey(), records);
        }
    }

    /**
     * Deletes a content record: the next sync after this gives it as deleted.
     */
    public synchronized void deleteContent(String path, long id) {
        for (JsonObject record : mContent.get(path)) {
            if (record.get("id").getAsLong() == id) {
                record.entrySet().clear();
                record.addProperty("id", id);
                record.addProperty("deleted", true);
                record.addProperty("_updated", now() + 1);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String method = exchange.getRequestMethod();
            if (host.startsWith("mathml")) {
                send(exchange, 200, "text/plain", mathml(query.get("content")).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("media.example")) {
                media(exchange, path);
            } else if (path.startsWith("/v1/apps/1/")) {
                String name = path.substring("/v1/apps/1/".length());
                JsonObject out = new JsonObject();
                out.add(name, mData.getAsJsonObject("fdb").get(name));
                send(exchange, out.get(name) == null ? 404 : 200, out);
            } else if (path.startsWith("/api/v3/")) {
                api(exchange, method, path.substring("/api/v3/".length()), query, json);
            } else {
                send(exchange, 404, error("Not found"));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e)));
        }
    }

    private void api(HttpExchange exchange, String method, String path, Map<String, String> query, JsonObject body)
            throws IOException {
        Account account = authenticated(exchange);
        String email = field(body, "email");
        switch (method + " " + path) {
            case "POST registrations": {
                if (email == null || field(body, "password") == null) {
                    send(exchange, 422, error("Email and password can't be blank"));
                } else if (mAccounts.containsKey(email.toLowerCase(Locale.ROOT))) {
                    send(exchange, 422, error("Email has already been taken"));
                } else {
                    Account created = new Account();
                    created.user.addProperty("id", mNextId++);
                    created.user.addProperty("email", email);
                    created.user.addProperty("first_name", field(body, "first_name"));
                    created.user.addProperty("sign_in_count", 1);
                    created.user.addProperty("authentication_token", token());
                    setPassword(created, field(body, "password"));
                    mAccounts.put(email.toLowerCase(Locale.ROOT), created);
                    send(exchange, 201, created.user);
                }
                return;
            }
            case "POST sessions": {
                Account found = email == null ? null : mAccounts.get(email.toLowerCase(Locale.ROOT));
                String facebookToken = field(body, "facebook_token");
                if (found == null && facebookToken != null) {
                    JsonObject none = new JsonObject();
                    none.addProperty("id", 0);
                    send(exchange, 200, none);
                } else if (found == null) {
                    send(exchange, 422, error("User does not exist"));
                } else if (!hash(found.salt, field(body, "password")).equals(found.passwordHash)) {
                    send(exchange, 401, error("Invalid email or password"));
                } else {
                    found.user.addProperty("sign_in_count", found.user.get("sign_in_count").getAsInt() + 1);
                    send(exchange, 200, found.user);
                }
                return;
            }
            case "POST send_reset_email": {
                Account found = email == null ? null : mAccounts.get(email.toLowerCase(Locale.ROOT));
                if (found == null) {
                    send(exchange, 422, error("Email not found"));
                } else {
                    found.resetToken = token();
                    send(exchange, 200, new JsonObject());
                }
                return;
            }
            case "PUT passwords": {
                String resetToken = field(body, "reset_password_token");
                for (Account candidate : mAccounts.values()) {
                    if (resetToken != null && resetToken.equals(candidate.resetToken)) {
                        candidate.resetToken = null;
                        setPassword(candidate, field(body, "password"));
                        candidate.user.addProperty("authentication_token", token());
                        JsonObject out = new JsonObject();
                        out.add("authentication_token", candidate.user.get("authentication_token"));
                        send(exchange, 200, out);
                        return;
                    }
                }
                send(exchange, 422, error("Reset password token is invalid"));
                return;
            }
            case "GET app":
                send(exchange, 200, mData.getAsJsonObject("app"));
                return;
            case "GET searches":
                send(exchange, 200, search(query.get("q")));
                return;
            case "GET discussions":
                send(exchange, 200, list("discussions", filter(mDiscussions, query), 0, 0));
                return;
            default:
                break;
        }
        if (mContent.containsKey(path) || mContent.containsKey(path.replaceAll("/\\d+$", ""))) {
            content(exchange, path, query);
            return;
        }
        if (account == null) {
            send(exchange, 401, error("You need to sign in or sign up before continuing."));
            return;
        }
        switch (method + " " + path) {
            case "GET user":
                send(exchange, 200, account.user);
                return;
            case "PUT user": {
                JsonObject changes = body.has("user") ? body.getAsJsonObject("user") : body;
                for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                    if (!change.getKey().equals("id") && !change.getKey().equals("authentication_token")) {
                        account.user.add(change.getKey(), change.getValue());
                    }
                }
                send(exchange, 200, account.user);
                return;
            }
            case "POST user/reset":
                account.user.addProperty("last_reset_at", now());
                account.states.clear();
                send(exchange, 200, account.user);
                return;
            case "POST passwords": {
                account.resetToken = token();
                JsonObject out = new JsonObject();
                out.addProperty("reset_password_token", account.resetToken);
                send(exchange, 200, out);
                return;
            }
            case "GET user_profile": {
                JsonObject out = new JsonObject();
                out.add("user_profile", account.profile);
                send(exchange, 200, out);
                return;
            }
            case "PUT user_profile":
                account.profile = body.getAsJsonObject("user_profile");
                send(exchange, 200, body);
                return;
            case "POST discussions": {
                JsonObject post = body.deepCopy();
                long id = mNextId++;
                post.addProperty("id", id);
                post.addProperty("user_id", account.user.get("id").getAsLong());
                post.add("user_first_name", account.user.get("first_name"));
                post.add("user_last_name", account.user.get("last_name"));
                String parentPath = null;
                for (JsonObject other : mDiscussions) {
                    if (post.has("parent_id") && !post.get("parent_id").isJsonNull()
                            && other.get("id").getAsLong() == post.get("parent_id").getAsLong()) {
                        parentPath = other.get("path").getAsString();
                    }
                }
                post.addProperty("path", parentPath == null ? String.valueOf(id) : parentPath + "." + id);
                post.addProperty("created_at", now());
                post.addProperty("updated_at", now());
                post.remove("replies");
                mDiscussions.add(post);
                send(exchange, 201, post);
                return;
            }
            default:
                states(exchange, account, method, path, body);
        }
    }

    /**
     * A user's states: a POST stores the records of its body (by "id" or, for receipts, by
     * "platform_receipt"), a DELETE of path/id marks one deleted, a GET gives those changed since
     * the last-updated header.
     */
    private void states(HttpExchange exchange, Account account, String method, String path, JsonObject body)
            throws IOException {
        String table = path.replaceAll("/\\d+$", "");
        List<JsonObject> records = account.states.computeIfAbsent(table, k -> new ArrayList<>());
        if (method.equals("DELETE")) {
            long id = Long.parseLong(path.substring(table.length() + 1));
            for (JsonObject record : records) {
                if (record.has("id") && record.get("id").getAsLong() == id) {
                    record.addProperty("deleted", true);
                    record.addProperty("_updated", now());
                }
            }
            send(exchange, 200, new JsonObject());
            return;
        }
        if (method.equals("GET")) {
            long since = lastUpdated(exchange);
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject record : records) {
                if (record.get("_updated").getAsLong() >= since) {
                    changed.add(record);
                }
            }
            send(exchange, 200, list(table, changed, 0, 0));
            return;
        }
        JsonObject saved = null;
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            JsonArray items = entry.getValue().isJsonArray() ? entry.getValue().getAsJsonArray() : new JsonArray();
            if (entry.getValue().isJsonObject()) {
                items.add(entry.getValue());
            }
            for (JsonElement item : items) {
                JsonObject record = item.getAsJsonObject().deepCopy();
                String key = record.has("platform_receipt") ? "platform_receipt" : "id";
                if (!record.has(key) || record.get(key).isJsonNull()
                        || (key.equals("id") && record.get("id").getAsLong() == 0)) {
                    record.addProperty("id", mNextId++);
                }
                records.removeIf(old -> old.has(key) && old.get(key).equals(record.get(key)));
                record.addProperty("user_id", account.user.get("id").getAsLong());
                record.addProperty("_updated", now());
                records.add(record);
                saved = record;
            }
        }
        send(exchange, 201, saved == null ? new JsonObject() : strip(saved));
    }

    /** Content: a page of a path's records changed since the last-updated header, or one record by id. */
    private void content(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!mContent.containsKey(path)) {
            String table = path.replaceAll("/\\d+$", "");
            long id = Long.parseLong(path.substring(table.length() + 1));
            for (JsonObject record : mContent.get(table)) {
                if (record.get("id").getAsLong() == id) {
                    send(exchange, 200, strip(record));
                    return;
                }
            }
            send(exchange, 404, error("Not found"));
            return;
        }
        long since = lastUpdated(exchange);
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject record : filter(mContent.get(path), query)) {
            long updated = record.has("_updated") ? record.get("_updated").getAsLong() : 0;
            boolean deleted = record.has("deleted") && record.get("deleted").getAsBoolean();
            if (since == 0 ? !deleted : updated >= since) {
                changed.add(record);
            }
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 0;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        send(exchange, 200, list(path, changed, limit, offset));
    }

    /** The records whose fields equal the query's other parameters. */
    private static List<JsonObject> filter(List<JsonObject> records, Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records) {
            boolean matches = true;
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                if (record.has(parameter.getKey()) && record.get(parameter.getKey()).isJsonPrimitive()) {
                    matches &= record.get(parameter.getKey()).getAsString().equals(parameter.getValue());
                }
            }
            if (matches) {
                found.add(record);
            }
        }
        return found;
    }

    /** {"path": [page], "meta": {"total_records": n}} */
    private static JsonObject list(String path, List<JsonObject> records, int limit, int offset) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < records.size() && (limit <= 0 || i < offset + limit); i++) {
            page.add(strip(records.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add(path.substring(path.lastIndexOf('/') + 1), page);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_records", records.size());
        out.add("meta", meta);
        return out;
    }

    private static JsonObject strip(JsonObject record) {
        JsonObject out = record.deepCopy();
        out.remove("_updated");
        return out;
    }

    /** Search over the content's categories, monographs and topics: the ids of those whose text has the words. */
    private JsonObject search(String q) {
        JsonObject out = new JsonObject();
        String words = q == null ? "" : q.toLowerCase(Locale.ROOT);
        for (String type : new String[] {"categories", "monographs", "topics"}) {
            JsonArray hits = new JsonArray();
            int rank = 0;
            for (JsonObject record : mContent.getOrDefault(type, new ArrayList<>())) {
                if (!words.isEmpty() && record.toString().toLowerCase(Locale.ROOT).contains(words)) {
                    JsonObject hit = new JsonObject();
                    hit.add("id", record.get("id"));
                    hit.addProperty("rank", ++rank);
                    hits.add(hit);
                }
            }
            out.add(type, hits);
        }
        out.add("suggest", com.google.gson.JsonNull.INSTANCE);
        return out;
    }

    private static String mathml(String math) {
        String text = math == null ? "" : math.replaceAll("<[^>]+>", " ").trim();
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"24\"><text x=\"0\" y=\"18\" fill=\"#000000\">"
                + text + "</text></svg>";
    }

    /** Images are a blank 1x1 PNG; other media an empty body of their type. */
    private void media(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith(".png") || path.endsWith(".jpg")) {
            byte[] png = java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");
            send(exchange, 200, "image/png", png);
        } else {
            send(exchange, 200, "application/octet-stream", new byte[0]);
        }
    }

    private Account authenticated(HttpExchange exchange) {
        String email = exchange.getRequestHeaders().getFirst("X-User-Email");
        String token = exchange.getRequestHeaders().getFirst("X-User-Token");
        Account account = email == null ? null : mAccounts.get(email.toLowerCase(Locale.ROOT));
        return account != null && token != null
                && token.equals(account.user.get("authentication_token").getAsString()) ? account : null;
    }

    private static long lastUpdated(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("HLT-Last-Updated-At");
        return value == null ? 0 : Long.parseLong(value);
    }

    /** A string field of the body, at its top or one object down (the request objects wrap their fields). */
    private static String field(JsonObject body, String name) {
        if (body.has(name) && body.get(name).isJsonPrimitive()) {
            return body.get(name).getAsString();
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                String value = field(entry.getValue().getAsJsonObject(), name);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    private void setPassword(Account account, String password) {
        account.salt = token();
        account.passwordHash = hash(account.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return hex(digest);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(new JsonPrimitive(message));
        out.add("errors", errors);
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
