// Stand-in for the Qualadex server: every host *.example that network.NetworkClient, Picasso and the player call
// (api.sync-service, api.backend, service, web-service, backend, api-host, search-service, fdb-service, mathml-*,
// media). One HTTPS origin on 127.0.0.1:443 serves them all; the JVM of the tests and of the start command resolves
// those names to this machine (jdk.net.hosts.file = stubs/backend/hosts) and trusts its certificate
// (javax.net.ssl.trustStore, made by stubs/backend/keystore.sh). Accounts, states and posts live in memory; the
// content comes from resources/backend/content.json.
//
// Standalone: bash stubs/backend/keystore.sh /tmp/kst, then run a class calling Backend.start() with
// -Dqualadex.backend.keystore=/tmp/kst/server.p12 (gson and this class on the classpath), then e.g.
//   curl -k --resolve api.sync-service.example:443:127.0.0.1 https://api.sync-service.example/api/v3/categories
//
// What the app sends and reads (model classes and R strings of src/main): requests carry the headers X-User-Email,
// X-User-Token and HLT-Last-Updated-At (epoch seconds, 0 = everything); account bodies are {"user": {...}}
// (model.user.*); errors are {"errors": ["message"]} and sign-up compares the message with "has already been
// taken"; state bodies are the StatesHolder fields; lists are {"<last segment of the path>": [...], "meta":
// {"total_records": n}} and single assets a bare object. Times: content created_at/updated_at and user
// last_reset_at are epoch seconds; receipts, user certifications, posts (DiscussionAdapter) and states'
// mobile_created_at are milliseconds.
package com.qualadex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server: {@link #start()} once per JVM, {@link #reset()} between tests.
 */
public final class Backend {

    /** Keystore with the server's key (made by keystore.sh), and its password. */
    public static final String KEYSTORE = System.getProperty("qualadex.backend.keystore", "target/backend/server.p12");
    private static final char[] PASSWORD = "qualadex".toCharArray();

    /** Header names, as R.string.api_header_x_user_email / _x_user_token / _hlt_last_updated_at. */
    private static final String HEADER_USER_EMAIL = "X-User-Email";
    private static final String HEADER_USER_TOKEN = "X-User-Token";
    private static final String HEADER_LAST_UPDATED_AT = "HLT-Last-Updated-At";

    /** Error texts; sign-up looks for R.string.api_user_account_email_has_already_been_taken ("has already been taken"). */
    private static final String ERROR_EMAIL_TAKEN = "Email has already been taken";
    private static final String ERROR_BLANK = "Email and password can't be blank";
    private static final String ERROR_NO_USER = "User does not exist";
    private static final String ERROR_BAD_PASSWORD = "Invalid email or password";
    private static final String ERROR_EMAIL_NOT_FOUND = "Email not found";
    private static final String ERROR_BAD_RESET_TOKEN = "Reset password token is invalid";
    private static final String ERROR_SIGN_IN = "You need to sign in or sign up before continuing.";
    private static final String ERROR_RECEIPT_NOT_VERIFIED = "Receipt could not be verified with the store";

    /**
     * The fields that identify a user-state record within its endpoint (the unique keys of the app's local tables);
     * an empty list means one record per user.
     */
    private static final Map<String, List<String>> STATE_KEYS = new HashMap<>();

    static {
        STATE_KEYS.put("flashcard_states", Arrays.asList("flashcard_id", "category_id"));
        STATE_KEYS.put("category_states", Collections.singletonList("category_id"));
        STATE_KEYS.put("user_states", Collections.emptyList());
        STATE_KEYS.put("bookmarks", Arrays.asList("bookmarkable_id", "bookmarkable_type", "context_id", "context_type"));
        STATE_KEYS.put("highlights", Arrays.asList("highlight_text", "occurrence", "section_id", "resource_id", "resource_type"));
        STATE_KEYS.put("notes", Arrays.asList("notable_id", "notable_type", "context_id", "context_type"));
        STATE_KEYS.put("topic_states", Collections.singletonList("topic_id"));
        STATE_KEYS.put("asset_association_states", Collections.singletonList("asset_association_id"));
        STATE_KEYS.put("attachment_states", Collections.singletonList("attachment_id"));
        STATE_KEYS.put("purchase_receipts", Collections.singletonList("platform_receipt"));
        STATE_KEYS.put("user_quizzes", Collections.singletonList("quiz_id"));
        STATE_KEYS.put("user_data", Collections.emptyList());
    }

    /** The states "Reset progress" (POST user/reset) clears, as SyncUtils.deleteStates does on the device. */
    private static final List<String> PROGRESS_STATES = Arrays.asList("flashcard_states", "category_states", "user_states",
            "bookmarks", "notes", "topic_states", "asset_association_states", "attachment_states");

    /** User fields the server owns: a PUT of the user does not change them. */
    private static final List<String> SERVER_USER_FIELDS = Arrays.asList("id", "email", "authentication_token",
            "reset_password_token", "last_reset_at", "sign_in_count", "tester", "previewer",
            "last_forced_mobile_data_reset_at");

    /**
     * Content the app downloads whole each time (@Api(deltas = false)): it wipes the table before inserting, so the
     * last-updated header is ignored.
     */
    private static final List<String> WHOLE_CONTENT = Collections.singletonList("app_dashboards");

    /** Types of the media placeholders, by file extension. */
    private static final Map<String, String> MEDIA_TYPES = Map.of("png", "image/png", "wav", "audio/wav", "mp4", "video/mp4",
            "pdf", "application/pdf");

    /** Offset of the category ids the server gives custom quizzes (content categories stay below it). */
    private static final int USER_QUIZ_CATEGORY_BASE = 1000000;

    private static Backend sInstance;

    private final HttpsServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    /** Content records by path, each with "id"; "_updated" is when the server last changed it (epoch s). */
    private final Map<String, List<JsonObject>> mContent = new LinkedHashMap<>();
    private final List<JsonObject> mDiscussions = new ArrayList<>();
    /** Images the users uploaded (scratch-pad drawings), by path on the media host. */
    private final Map<String, byte[]> mMedia = new HashMap<>();
    /** The paths on the media host that the content names. */
    private final Set<String> mMediaPaths = new HashSet<>();
    private JsonObject mData;
    private long mNextId = 1000;

    /** One user of the server. */
    static final class Account {
        JsonObject user = new JsonObject();
        /** When the user last changed, and when GET user last answered (epoch ms). */
        long userUpdatedMs;
        long userServedMs;
        String salt;
        String passwordHash;
        String resetToken;
        String adminLoginToken;
        String facebookToken;
        JsonObject profile = new JsonObject();
        /** User-state records by path. */
        final Map<String, List<JsonObject>> states = new LinkedHashMap<>();
        /** Questions answered per day (yyyy-MM-dd). */
        final Map<String, Integer> answeredByDate = new TreeMap<>();
        /** The user's certifications (UserCertificationAsset JSON), by certification id. */
        final Map<Long, JsonObject> certifications = new LinkedHashMap<>();
        /** Questionnaire progress by questionnaire id: {"last_delivered_question_id": n, "state": [...]}. */
        final Map<Long, JsonObject> questionnaires = new HashMap<>();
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
        mServer = HttpsServer.create(new InetSocketAddress(System.getProperty("qualadex.backend.address", "127.0.0.1"), 443), 0);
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
        mMedia.clear();
        mMediaPaths.clear();
        String text;
        try (InputStream in = Backend.class.getResourceAsStream("/backend/content.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mData = JsonParser.parseString(text).getAsJsonObject();
        Matcher media = Pattern.compile("https://media\\.example(/[^\"\\\\\\s]*)").matcher(text);
        while (media.find()) {
            mMediaPaths.add(media.group(1));
        }
        for (Map.Entry<String, JsonElement> path : mData.getAsJsonObject("content").entrySet()) {
            List<JsonObject> records = new ArrayList<>();
            for (JsonElement record : path.getValue().getAsJsonArray()) {
                records.add(record.getAsJsonObject().deepCopy());
            }
            mContent.put(path.getKey(), records);
        }
        serveMastery(Boolean.getBoolean("qualadex.backend.mastery"));
    }

    /**
     * Serves the content as a mastery product (product var is_mastery_app "true", the dashboard and journey app) or as
     * the classic one ("false", as the content has it). The start command sets it with -Dqualadex.backend.mastery=true.
     */
    public synchronized void serveMastery(boolean mastery) {
        JsonObject var = productVar("is_mastery_app");
        var.addProperty("value", String.valueOf(mastery));
        var.addProperty("_updated", now());
    }

    /** The product var of a key (product_var_types). */
    private JsonObject productVar(String key) {
        for (JsonObject type : mContent.get("product_var_types")) {
            for (JsonObject var : mContent.get("product_vars")) {
                if (key.equals(text(type, "key")) && var.get("product_var_type_id").equals(type.get("id"))) {
                    return var;
                }
            }
        }
        return null;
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

    /**
     * Issues the one-time token of an admin login link ({@code .../login?otp=<token>}) for an account.
     *
     * @return the token, or null when there is no such account.
     */
    public synchronized String adminLoginToken(String email) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null) {
            return null;
        }
        account.adminLoginToken = token();
        return account.adminLoginToken;
    }

    /**
     * Links a Facebook access token to an account, so that signing in with that token opens it.
     */
    public synchronized void linkFacebook(String email, String facebookToken) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ROOT));
        if (account != null) {
            account.facebookToken = facebookToken;
        }
    }

    /**
     * The token of the last password-reset email sent to an account (what the email's link carries).
     */
    public synchronized String resetPasswordToken(String email) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ROOT));
        return account == null ? null : account.resetToken;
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
            JsonElement parsed = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            JsonObject json = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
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
                String password = field(body, "password");
                if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                    send(exchange, 422, error(ERROR_BLANK));
                } else if (mAccounts.containsKey(email.trim().toLowerCase(Locale.ROOT))) {
                    send(exchange, 422, error(ERROR_EMAIL_TAKEN));
                } else {
                    send(exchange, 201, register(email.trim(), field(body, "first_name"), password).user);
                }
                return;
            }
            case "POST sessions": {
                signIn(exchange, body, email);
                return;
            }
            case "POST send_reset_email": {
                Account found = email == null ? null : mAccounts.get(email.trim().toLowerCase(Locale.ROOT));
                if (found == null) {
                    send(exchange, 422, error(ERROR_EMAIL_NOT_FOUND));
                } else {
                    found.resetToken = token();
                    send(exchange, 200, new JsonObject());
                }
                return;
            }
            case "PUT passwords": {
                String resetToken = field(body, "reset_password_token");
                String password = field(body, "password");
                for (Account candidate : mAccounts.values()) {
                    if (resetToken != null && resetToken.equals(candidate.resetToken) && password != null) {
                        candidate.resetToken = null;
                        setPassword(candidate, password);
                        candidate.user.addProperty("authentication_token", token());
                        candidate.userUpdatedMs = System.currentTimeMillis();
                        JsonObject out = new JsonObject();
                        out.add("authentication_token", candidate.user.get("authentication_token"));
                        send(exchange, 200, out);
                        return;
                    }
                }
                send(exchange, 422, error(ERROR_BAD_RESET_TOKEN));
                return;
            }
            case "GET app":
                send(exchange, 200, mData.getAsJsonObject("app"));
                return;
            case "POST questionnaires":
                send(exchange, 200, answerQuestionnaire(body));
                return;
            default:
                break;
        }
        if (method.equals("GET") && path.matches("questionnaire/\\d+/questionnaire_user_states")) {
            send(exchange, 200, questionnaireUserState(Long.parseLong(path.split("/")[1]), query.get("hlt_user_id")));
            return;
        }
        if (method.equals("GET") && path.matches("flashcard_meta_data/\\d+")) {
            send(exchange, 200, flashcardMetaData(Long.parseLong(path.substring(path.indexOf('/') + 1))));
            return;
        }
        if (mContent.containsKey(path) || mContent.containsKey(path.replaceAll("/\\d+$", ""))) {
            content(exchange, path, query);
            return;
        }
        if (account == null) {
            send(exchange, 401, error(ERROR_SIGN_IN));
            return;
        }
        switch (method + " " + path) {
            case "GET user": {
                // only when changed after the app's time: after its second, or within it after the answer it then had
                boolean changed = account.userUpdatedMs > Math.min(account.userServedMs, (lastUpdated(exchange) + 1) * 1000 - 1);
                account.userServedMs = System.currentTimeMillis();
                if (changed) {
                    send(exchange, 200, account.user);
                } else {
                    send(exchange, 204, "application/json", new byte[0]);
                }
                return;
            }
            case "PUT user": {
                JsonObject changes = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : body;
                for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                    if (SERVER_USER_FIELDS.contains(change.getKey())) {
                        continue;
                    }
                    if (change.getKey().equals("longest_streak") && account.user.has("longest_streak")
                            && change.getValue().isJsonPrimitive()) {
                        account.user.addProperty("longest_streak", Math.max(change.getValue().getAsInt(),
                                account.user.get("longest_streak").getAsInt()));
                    } else {
                        account.user.add(change.getKey(), change.getValue());
                    }
                }
                account.userUpdatedMs = System.currentTimeMillis();
                send(exchange, 200, account.user);
                return;
            }
            case "POST user/reset":
                account.user.addProperty("last_reset_at", now());
                account.userUpdatedMs = System.currentTimeMillis();
                for (String table : PROGRESS_STATES) {
                    account.states.remove(table);
                }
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
            case "PUT user_profile": {
                if (body.has("user_profile") && body.get("user_profile").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("user_profile").entrySet()) {
                        account.profile.add(entry.getKey(), entry.getValue());
                    }
                }
                JsonObject out = new JsonObject();
                out.add("user_profile", account.profile);
                send(exchange, 200, out);
                return;
            }
            case "GET user_stats":
                send(exchange, 200, userStats(account));
                return;
            case "GET user_certifications":
                send(exchange, 200, list("user_certifications", userCertifications(account), 0, 0));
                return;
            case "GET questionnaires":
                send(exchange, 200, questionnaires(account));
                return;
            case "GET searches":
                send(exchange, 200, search(query.get("q")));
                return;
            case "GET discussions":
                send(exchange, 200, list("discussions", discussions(query), 0, 0));
                return;
            case "POST discussions": {
                JsonObject post = discuss(account, body);
                if (post == null) {
                    send(exchange, 422, error("Parent not found"));
                } else {
                    send(exchange, 201, post);
                }
                return;
            }
            default:
                states(exchange, account, method, path, body);
        }
    }

    /**
     * Creates an account with a token, the receipts of its free purchase orders and the certifications whose category
     * is in one of those orders.
     */
    private Account register(String email, String firstName, String password) {
        Account created = new Account();
        created.user.addProperty("id", mNextId++);
        created.user.addProperty("email", email);
        created.user.addProperty("first_name", firstName);
        created.user.addProperty("sign_in_count", 1);
        created.user.addProperty("longest_streak", 0);
        created.user.addProperty("last_reset_at", 0);
        created.user.addProperty("authentication_token", token());
        created.userUpdatedMs = System.currentTimeMillis();
        setPassword(created, password);
        mAccounts.put(email.toLowerCase(Locale.ROOT), created);
        // The free tier of the app (a free purchase order for no particular classification) comes with the account;
        // classification tiers are taken by the questionnaire on the device.
        Set<String> ownedCategoryIds = new HashSet<>();
        for (JsonObject purchaseOrder : mContent.getOrDefault("purchase_orders", Collections.emptyList())) {
            if (bool(purchaseOrder, "is_free") && text(purchaseOrder, "user_classification") == null) {
                JsonObject receipt = new JsonObject();
                receipt.add("purchase_order_id", purchaseOrder.get("id"));
                receipt.addProperty("platform", "web_app");
                receipt.addProperty("platform_receipt", UUID.randomUUID().toString());
                receipt.addProperty("payment_method", "unknown");
                receipt.addProperty("purchased_price", 0);
                receipt.addProperty("purchased_currency", "USD");
                receipt.addProperty("purchased_at", System.currentTimeMillis());
                receipt.addProperty("mobile_created_at", System.currentTimeMillis());
                receipt.addProperty("trial_mode", false);
                receipt.addProperty("starts_at", System.currentTimeMillis());
                // the membership runs a year, as the certifications it enrols the account in do, and renews
                receipt.addProperty("expires_at", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
                receipt.addProperty("auto_renew", true);
                receipt.addProperty("user_id", created.user.get("id").getAsLong());
                receipt.addProperty("_updated", now());
                created.states.computeIfAbsent("purchase_receipts", k -> new ArrayList<>()).add(receipt);
                for (JsonElement categoryId : purchaseOrder.getAsJsonArray("category_ids")) {
                    ownedCategoryIds.add(categoryId.getAsString());
                }
            }
        }
        for (JsonObject certification : mContent.getOrDefault("certifications", Collections.emptyList())) {
            if (ownedCategoryIds.contains(certification.get("category_id").getAsString())) {
                enroll(created, certification);
            }
        }
        return created;
    }

    /** POST sessions: by email and password, by a linked Facebook token, or by an admin login token. */
    private void signIn(HttpExchange exchange, JsonObject body, String email) throws IOException {
        String facebookToken = field(body, "facebook_authentication_token");
        String adminToken = field(body, "admin_login_token");
        Account found = null;
        if (adminToken != null) {
            for (Account candidate : mAccounts.values()) {
                if (adminToken.equals(candidate.adminLoginToken)) {
                    found = candidate;
                }
            }
            if (found == null) {
                send(exchange, 401, error(ERROR_BAD_PASSWORD));
                return;
            }
            found.adminLoginToken = null;
        } else if (facebookToken != null) {
            for (Account candidate : mAccounts.values()) {
                if (facebookToken.equals(candidate.facebookToken)) {
                    found = candidate;
                }
            }
            if (found == null) {
                // No account for this Facebook login: the app reads id 0 as "no account".
                JsonObject none = new JsonObject();
                none.addProperty("id", 0);
                send(exchange, 200, none);
                return;
            }
        } else {
            found = email == null ? null : mAccounts.get(email.trim().toLowerCase(Locale.ROOT));
            if (found == null) {
                send(exchange, 422, error(ERROR_NO_USER));
                return;
            }
            String password = field(body, "password");
            if (password == null || !hash(found.salt, password).equals(found.passwordHash)) {
                send(exchange, 401, error(ERROR_BAD_PASSWORD));
                return;
            }
        }
        found.user.addProperty("sign_in_count", found.user.get("sign_in_count").getAsInt() + 1);
        found.userUpdatedMs = System.currentTimeMillis();
        send(exchange, 200, found.user);
    }

    /**
     * A user's states: a POST (or PUT) stores the records of its body, replacing the one with the same key fields
     * (purchase receipts only those of free orders: the store can't be asked about paid ones, so they are refused
     * with 422); a DELETE marks the records of its body (or of path/id) deleted; a GET gives those changed since the
     * last-updated header (custom quizzes: all of them, the app replaces its set with them).
     */
    private void states(HttpExchange exchange, Account account, String method, String path, JsonObject body)
            throws IOException {
        String table = path.replaceAll("/\\d+$", "");
        List<String> keys = STATE_KEYS.getOrDefault(table, Collections.singletonList("id"));
        List<JsonObject> records = account.states.computeIfAbsent(table, k -> new ArrayList<>());
        if (method.equals("GET")) {
            long since = lastUpdated(exchange);
            List<JsonObject> changed = new ArrayList<>();
            for (JsonObject record : records) {
                if (table.equals("user_quizzes") ? !bool(record, "deleted") : record.get("_updated").getAsLong() >= since) {
                    changed.add(record);
                }
            }
            send(exchange, 200, list(table, changed, 0, 0));
            return;
        }
        if (method.equals("DELETE")) {
            List<JsonObject> gone = new ArrayList<>();
            if (!table.equals(path)) {
                String id = path.substring(table.length() + 1);
                String key = keys.size() == 1 ? keys.get(0) : "id";
                for (JsonObject record : records) {
                    if (record.has(key) && record.get(key).getAsString().equals(id)) {
                        gone.add(record);
                    }
                }
            }
            for (JsonObject item : items(body)) {
                for (JsonObject record : records) {
                    if (sameKey(keys, record, item)) {
                        gone.add(record);
                    }
                }
            }
            for (JsonObject record : gone) {
                record.addProperty("deleted", true);
                record.addProperty("_updated", now());
            }
            send(exchange, 200, new JsonObject());
            return;
        }
        JsonObject saved = null;
        boolean refused = false;
        for (JsonObject item : items(body)) {
            JsonObject record = item.deepCopy();
            if (table.equals("purchase_receipts")) {
                JsonObject purchaseOrder = record("purchase_orders", integer(record, "purchase_order_id"));
                if (purchaseOrder == null || !bool(purchaseOrder, "is_free")) {
                    refused = true;
                    continue;
                }
            }
            if (table.equals("user_quizzes") && (!record.has("quiz_id") || record.get("quiz_id").getAsLong() == 0)) {
                long quizId = mNextId++;
                record.addProperty("quiz_id", quizId);
                record.addProperty("category_id", USER_QUIZ_CATEGORY_BASE + quizId);
            }
            if (keys.contains("id") && (!record.has("id") || record.get("id").isJsonNull() || record.get("id").getAsLong() == 0)) {
                record.addProperty("id", mNextId++);
            }
            if (table.equals("flashcard_states")) {
                answered(account, record);
            }
            records.removeIf(old -> sameKey(keys, old, record));
            record.addProperty("user_id", account.user.get("id").getAsLong());
            record.addProperty("_updated", now());
            records.add(record);
            saved = record;
        }
        if (refused) {
            send(exchange, 422, error(ERROR_RECEIPT_NOT_VERIFIED));
        } else {
            send(exchange, 201, saved == null ? new JsonObject() : strip(saved));
        }
    }

    /** The records of a state body: each object, or object in an array, of its top-level fields. */
    private static List<JsonObject> items(JsonObject body) {
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                items.add(entry.getValue().getAsJsonObject());
            } else if (entry.getValue().isJsonArray()) {
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    if (element.isJsonObject()) {
                        items.add(element.getAsJsonObject());
                    }
                }
            }
        }
        return items;
    }

    private static boolean sameKey(List<String> keys, JsonObject a, JsonObject b) {
        for (String key : keys) {
            JsonElement left = a.get(key);
            JsonElement right = b.get(key);
            if (left == null || right == null || left.isJsonNull() || right.isJsonNull()
                    || !left.getAsString().equals(right.getAsString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts an answered flashcard for the day it was answered and keeps an uploaded scratch-pad drawing
     * ("data:image/png;base64,...") as an image of the media host.
     */
    private void answered(Account account, JsonObject state) {
        long answeredAt = state.has("mobile_created_at") && !state.get("mobile_created_at").isJsonNull()
                ? state.get("mobile_created_at").getAsLong() : System.currentTimeMillis();
        String day = day(answeredAt);
        account.answeredByDate.merge(day, 1, Integer::sum);
        String drawing = text(state, "scratch_pad_image");
        if (drawing != null && drawing.startsWith("data:image/png;base64,")) {
            String name = "/drawings/" + account.user.get("id").getAsLong() + "_" + text(state, "flashcard_id") + "_"
                    + text(state, "category_id") + ".png";
            mMedia.put(name, Base64.getDecoder().decode(drawing.substring(drawing.indexOf(',') + 1)));
            state.remove("scratch_pad_image");
            state.addProperty("image_url", "https://media.example" + name);
        }
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** {"questionsAnsweredCountStates": [{"date": "yyyy-MM-dd", "count": n}]} */
    private static JsonObject userStats(Account account) {
        JsonArray counts = new JsonArray();
        for (Map.Entry<String, Integer> entry : account.answeredByDate.entrySet()) {
            JsonObject count = new JsonObject();
            count.addProperty("date", entry.getKey());
            count.addProperty("count", entry.getValue());
            counts.add(count);
        }
        JsonObject out = new JsonObject();
        out.add("questionsAnsweredCountStates", counts);
        return out;
    }

    /** Starts a user certification: its first cycle and its first questions. Times are epoch ms. */
    private void enroll(Account account, JsonObject certification) {
        long nowMs = System.currentTimeMillis();
        long period = TimeUnit.DAYS.toMillis(Math.max(1, integer(certification, "days_in_period")));
        JsonObject userCertification = new JsonObject();
        userCertification.addProperty("id", mNextId++);
        userCertification.add("certification_id", certification.get("id"));
        userCertification.add("user_id", account.user.get("id"));
        userCertification.addProperty("started_at", nowMs);
        userCertification.addProperty("paused_at", 0);
        userCertification.addProperty("expires_at", nowMs + TimeUnit.DAYS.toMillis(365));
        userCertification.addProperty("certification_earned_at", 0);
        userCertification.addProperty("credits_earned", 0);
        userCertification.addProperty("cycle_starts_at", nowMs);
        userCertification.addProperty("cycle_ends_at", nowMs + period);
        userCertification.addProperty("next_questions_delivery_date", nowMs);
        userCertification.add("questions_delivered", new JsonArray());
        account.certifications.put(certification.get("id").getAsLong(), userCertification);
    }

    /**
     * The user's certifications, brought up to date: the questions of each period that has begun are delivered
     * (up to the certification's maximum), credits are the delivered questions answered correctly in the
     * certification's category, and the certification is earned once they reach the minimum.
     */
    private List<JsonObject> userCertifications(Account account) {
        long nowMs = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject certification : mContent.getOrDefault("certifications", Collections.emptyList())) {
            JsonObject userCertification = account.certifications.get(certification.get("id").getAsLong());
            if (userCertification == null) {
                continue;
            }
            long period = TimeUnit.DAYS.toMillis(Math.max(1, integer(certification, "days_in_period")));
            int perPeriod = Math.max(1, integer(certification, "questions_per_period"));
            int maximum = integer(certification, "maximum_questions");
            JsonArray questionIds = certification.has("_flashcard_ids") ? certification.getAsJsonArray("_flashcard_ids") : new JsonArray();
            JsonArray delivered = userCertification.getAsJsonArray("questions_delivered");
            long next = userCertification.get("next_questions_delivery_date").getAsLong();
            while (next != 0 && next <= nowMs) {
                for (int i = 0; i < perPeriod && delivered.size() < Math.min(maximum, questionIds.size()); i++) {
                    JsonObject question = new JsonObject();
                    long flashcardId = questionIds.get(delivered.size()).getAsLong();
                    question.addProperty("id", flashcardId);
                    // A question delivered in its period is "core" content (missed ones coming back would be "remedial").
                    question.addProperty("question_type", "core");
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    question.addProperty("delivery_date", format.format(new Date(next)));
                    delivered.add(question);
                }
                userCertification.addProperty("cycle_starts_at", next);
                userCertification.addProperty("cycle_ends_at", next + period);
                next = delivered.size() < Math.min(maximum, questionIds.size()) ? next + period : 0;
            }
            userCertification.addProperty("next_questions_delivery_date", next);
            int credits = 0;
            for (JsonObject state : account.states.getOrDefault("flashcard_states", Collections.emptyList())) {
                for (JsonElement question : delivered) {
                    if (text(state, "flashcard_id") != null
                            && text(state, "flashcard_id").equals(question.getAsJsonObject().get("id").getAsString())
                            && String.valueOf(integer(state, "category_id")).equals(certification.get("category_id").getAsString())
                            && bool(state, "correct") && !bool(state, "deleted")) {
                        credits++;
                    }
                }
            }
            userCertification.addProperty("credits_earned", credits);
            if (credits >= integer(certification, "minimum_credits_required")
                    && userCertification.get("certification_earned_at").getAsLong() == 0) {
                userCertification.addProperty("certification_earned_at", nowMs);
            }
            out.add(userCertification);
        }
        return out;
    }

    /** Answer statistics of a flashcard over every user's latest answer to it. */
    private JsonObject flashcardMetaData(long flashcardId) {
        int answered = 0;
        int correct = 0;
        Map<Long, Integer> picks = new LinkedHashMap<>();
        for (JsonObject answer : mContent.getOrDefault("answers", Collections.emptyList())) {
            if (answer.has("flashcard_id") && answer.get("flashcard_id").getAsLong() == flashcardId) {
                picks.put(answer.get("id").getAsLong(), 0);
            }
        }
        for (Account account : mAccounts.values()) {
            for (JsonObject state : account.states.getOrDefault("flashcard_states", Collections.emptyList())) {
                if (!String.valueOf(flashcardId).equals(text(state, "flashcard_id")) || bool(state, "deleted")) {
                    continue;
                }
                answered++;
                if (bool(state, "correct")) {
                    correct++;
                }
                if (state.has("answer_ids") && state.get("answer_ids").isJsonArray()) {
                    for (JsonElement answerId : state.getAsJsonArray("answer_ids")) {
                        picks.computeIfPresent(answerId.getAsLong(), (k, v) -> v + 1);
                    }
                }
            }
        }
        JsonArray stats = new JsonArray();
        for (Map.Entry<Long, Integer> pick : picks.entrySet()) {
            JsonObject stat = new JsonObject();
            stat.addProperty("answer_id", pick.getKey());
            stat.addProperty("percentage", answered == 0 ? 0 : Math.round(100f * pick.getValue() / answered));
            stats.add(stat);
        }
        JsonObject out = new JsonObject();
        out.addProperty("num_answered", answered);
        out.addProperty("num_answered_correctly", correct);
        out.add("answer_stats", stats);
        return out;
    }

    /** GET questionnaires: {"records": [{"id", "name", "questionnaire_user_state"}]}. */
    private JsonObject questionnaires(Account account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("questionnaires")) {
            JsonObject questionnaire = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", questionnaire.get("id"));
            item.add("name", questionnaire.get("name"));
            item.add("questionnaire_user_state", userState(account, questionnaire.get("id").getAsLong()));
            out.add(item);
        }
        return list("records", out, 0, 0);
    }

    /**
     * GET questionnaire/{id}/questionnaire_user_states: {"id", "name", "questionnaire_user_state"}; the state is
     * left out for a user who never started the questionnaire, or who is to take it again.
     */
    private JsonObject questionnaireUserState(long questionnaireId, String userId) {
        JsonObject questionnaire = questionnaire(questionnaireId);
        JsonObject out = new JsonObject();
        out.addProperty("id", questionnaireId);
        out.add("name", questionnaire == null ? JsonNull.INSTANCE : questionnaire.get("name"));
        Account account = accountById(userId);
        if (account != null && userState(account, questionnaireId) != null) {
            out.add("questionnaire_user_state", userState(account, questionnaireId));
        }
        return out;
    }

    /**
     * The user's state of a questionnaire, or null when they never started it or are to take it again: when their
     * journey reached one of its transitions (product var transitions_config_mobile), that is their classification is
     * one of the transition's, the date in its date field has passed (and was not answered so, already passed, in
     * these answers) and its status field is not set. The answers they give then replace the old ones.
     */
    private JsonObject userState(Account account, long questionnaireId) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = day.format(new Date());
        JsonObject state = account.questionnaires.get(questionnaireId);
        JsonObject config = JsonParser.parseString(text(productVar("transitions_config_mobile"), "value")).getAsJsonObject();
        for (JsonElement element : config.getAsJsonArray("questionnaires")) {
            JsonObject transition = element.getAsJsonObject();
            String date = text(account.profile, text(transition, "date_field"));
            boolean answeredPassed = false;
            for (JsonElement answer : state == null ? new JsonArray() : state.getAsJsonArray("state")) {
                answeredPassed |= date != null && date.equals(text(answer.getAsJsonObject(), "response"))
                        && day.format(new Date(answer.getAsJsonObject().get("timestamp").getAsLong() * 1000)).compareTo(date) > 0;
            }
            if (integer(transition, "questionnaire_id") == questionnaireId && account.user.get("classification") != null
                    && transition.getAsJsonArray("classifications").contains(account.user.get("classification"))
                    && date != null && date.compareTo(today) < 0 && !answeredPassed
                    && text(account.profile, text(transition, "status_field")) == null) {
                return null;
            }
        }
        return state;
    }

    /**
     * POST questionnaires: records the response to a question and answers the next question (0: finished), the
     * classification the responses give, and the state so far. A body without a response (the welcome screen)
     * asks for the first question not answered yet. The questionnaire's "profile_columns" name the user profile
     * entry a question stands for, per classification: the answer sets it, as the user profile of the account.
     */
    private JsonObject answerQuestionnaire(JsonObject body) {
        long questionnaireId = Long.parseLong(text(body, "id"));
        JsonObject questionnaire = questionnaire(questionnaireId);
        if (questionnaire == null) {
            throw new IllegalArgumentException("No questionnaire " + questionnaireId);
        }
        List<Long> questionIds = new ArrayList<>();
        for (JsonElement id : questionnaire.getAsJsonArray("question_ids")) {
            questionIds.add(id.getAsLong());
        }
        JsonArray state = body.has("current_state") && body.get("current_state").isJsonArray()
                ? body.getAsJsonArray("current_state").deepCopy() : new JsonArray();
        long answeredId = 0;
        JsonElement response = body.get("response");
        if (response != null && response.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : response.getAsJsonObject().entrySet()) {
                answeredId = Long.parseLong(entry.getKey());
                JsonElement answer = entry.getValue();
                String text = answer == null || answer.isJsonNull() ? null
                        : answer.isJsonPrimitive() ? answer.getAsString() : answer.toString();
                for (int i = state.size() - 1; i >= 0; i--) {
                    if (state.get(i).getAsJsonObject().get("question_id").getAsLong() == answeredId) {
                        state.remove(i);
                    }
                }
                JsonObject entryState = new JsonObject();
                entryState.addProperty("question_id", answeredId);
                entryState.addProperty("timestamp", now());
                entryState.addProperty("response", text);
                state.add(entryState);
            }
        }
        // Keep the state in questionnaire order.
        List<JsonObject> ordered = new ArrayList<>();
        for (JsonElement element : state) {
            ordered.add(element.getAsJsonObject());
        }
        ordered.sort((a, b) -> Integer.compare(questionIds.indexOf(a.get("question_id").getAsLong()),
                questionIds.indexOf(b.get("question_id").getAsLong())));
        JsonArray sorted = new JsonArray();
        Set<Long> answeredIds = new LinkedHashSet<>();
        for (JsonObject element : ordered) {
            sorted.add(element);
            answeredIds.add(element.get("question_id").getAsLong());
        }
        String classification = null;
        JsonObject classifications = questionnaire.getAsJsonObject("classifications");
        for (JsonObject element : ordered) {
            if (questionnaire.has("classification_question_id") && element.get("question_id").getAsLong()
                    == questionnaire.get("classification_question_id").getAsLong() && text(element, "response") != null) {
                for (Map.Entry<String, JsonElement> entry : classifications.entrySet()) {
                    if (text(element, "response").contains(entry.getKey())) {
                        classification = entry.getValue().getAsString();
                    }
                }
            }
        }
        // A question that stands for a profile column is asked only of the classifications it has a column for.
        JsonObject columns = questionnaire.has("profile_columns") ? questionnaire.getAsJsonObject("profile_columns") : new JsonObject();
        List<Long> asked = new ArrayList<>();
        for (Long id : questionIds) {
            if (!columns.has(String.valueOf(id)) || columns.getAsJsonObject(String.valueOf(id)).has(String.valueOf(classification))) {
                asked.add(id);
            }
        }
        long next = 0;
        if (answeredId != 0) {
            int index = asked.indexOf(answeredId);
            next = index >= 0 && index + 1 < asked.size() ? asked.get(index + 1) : 0;
        } else {
            for (Long id : asked) {
                if (!answeredIds.contains(id)) {
                    next = id;
                    break;
                }
            }
        }
        Account account = accountById(text(body, "hlt_user_id") != null ? text(body, "hlt_user_id") : text(body, "user_id"));
        if (account != null) {
            // The user profile entries the answers stand for, as answered (a date picker answers yyyy-MM-dd).
            for (JsonObject element : ordered) {
                JsonObject column = columns.getAsJsonObject(element.get("question_id").getAsString());
                String key = column == null ? null : text(column, String.valueOf(classification));
                if (key != null && text(element, "response") != null) {
                    account.profile.addProperty(key, text(element, "response"));
                }
            }
            JsonObject userState = new JsonObject();
            userState.addProperty("last_delivered_question_id", next);
            userState.add("state", sorted);
            account.questionnaires.put(questionnaireId, userState);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(questionnaireId));
        out.add("user_id", body.get("user_id"));
        out.add("hlt_user_id", body.get("hlt_user_id"));
        out.addProperty("next_question", next);
        out.addProperty("classification", classification);
        out.add("current_state", sorted);
        return out;
    }

    private JsonObject questionnaire(long id) {
        for (JsonElement element : mData.getAsJsonArray("questionnaires")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private Account accountById(String id) {
        for (Account account : mAccounts.values()) {
            if (id != null && account.user.get("id").getAsString().equals(id)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject record(String path, long id) {
        for (JsonObject record : mContent.getOrDefault(path, Collections.emptyList())) {
            if (record.get("id").getAsLong() == id) {
                return record;
            }
        }
        return null;
    }

    /**
     * Content: a page of a path's records changed since the last-updated header, or one record by id. Records
     * marked "_on_demand" (certification questions) are left out of full listings: they come by id, or by a
     * query such as answers?flashcard_id=. The paths of WHOLE_CONTENT always come whole.
     */
    private void content(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!mContent.containsKey(path)) {
            String table = path.replaceAll("/\\d+$", "");
            JsonObject found = record(table, Long.parseLong(path.substring(table.length() + 1)));
            if (found != null) {
                send(exchange, 200, strip(found));
            } else {
                send(exchange, 404, error("Not found"));
            }
            return;
        }
        long since = WHOLE_CONTENT.contains(path) ? 0 : lastUpdated(exchange);
        boolean filtered = false;
        for (String parameter : query.keySet()) {
            filtered |= !parameter.equals("limit") && !parameter.equals("offset");
        }
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject record : filter(mContent.get(path), query)) {
            long updated = record.has("_updated") ? record.get("_updated").getAsLong() : 0;
            boolean deleted = bool(record, "deleted");
            if ((filtered || !bool(record, "_on_demand")) && (since == 0 ? !deleted : updated >= since)) {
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

    /** A record without the server's own fields (those starting with "_"). */
    private static JsonObject strip(JsonObject record) {
        JsonObject out = record.deepCopy();
        for (String key : new ArrayList<>(out.keySet())) {
            if (key.startsWith("_")) {
                out.remove(key);
            }
        }
        return out;
    }

    /**
     * Search over the content's categories, monographs and topics, as model.ResponseSearchAssetDeserializer reads
     * it: {"suggest": "did-you-mean text" or null, "hits": [{"type": "category" | "monograph" | "topic", "id": n}]},
     * best hits first (title matches before text matches). A record is a hit when its text has every word; the
     * suggestion (only when nothing matches) replaces each unknown word with the closest word of the content.
     */
    private JsonObject search(String q) {
        List<String> words = new ArrayList<>();
        for (String word : (q == null ? "" : q.toLowerCase(Locale.ROOT)).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        JsonArray titleHits = new JsonArray();
        JsonArray textHits = new JsonArray();
        Set<String> vocabulary = new LinkedHashSet<>();
        String[][] sources = {{"categories", "category", "name"}, {"monographs", "monograph", "description"},
                {"topics", "topic", "title"}};
        for (String[] source : sources) {
            for (JsonObject record : mContent.getOrDefault(source[0], Collections.emptyList())) {
                if (bool(record, "deleted") || bool(record, "_on_demand")) {
                    continue;
                }
                String title = String.valueOf(text(record, source[2])).toLowerCase(Locale.ROOT);
                String all = (title + " " + strip(record).toString().replaceAll("<[^>]+>", " ")).toLowerCase(Locale.ROOT);
                vocabulary.addAll(Arrays.asList(all.split("[^\\p{L}\\p{N}]+")));
                boolean inTitle = !words.isEmpty();
                boolean inText = !words.isEmpty();
                for (String word : words) {
                    inTitle &= title.contains(word);
                    inText &= all.contains(word);
                }
                if (inText) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("type", source[1]);
                    hit.add("id", record.get("id"));
                    (inTitle ? titleHits : textHits).add(hit);
                }
            }
        }
        titleHits.addAll(textHits);
        String suggestion = null;
        if (titleHits.size() == 0 && !words.isEmpty()) {
            List<String> suggested = new ArrayList<>();
            boolean changed = false;
            for (String word : words) {
                String best = word;
                int bestDistance = vocabulary.contains(word) ? 0 : 3;
                for (String candidate : vocabulary) {
                    int distance = distance(word, candidate);
                    if (candidate.length() > 2 && distance < bestDistance) {
                        best = candidate;
                        bestDistance = distance;
                    }
                }
                changed |= !best.equals(word);
                suggested.add(best);
            }
            suggestion = changed ? String.join(" ", suggested) : null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("suggest", suggestion);
        out.add("hits", titleHits);
        return out;
    }

    /** Levenshtein distance. */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }

    /** The posts about a resource (resource_type and resource_id), each thread's top level before its replies. */
    private List<JsonObject> discussions(Map<String, String> query) {
        List<JsonObject> found = filter(mDiscussions, query);
        found.sort((a, b) -> {
            String[] left = a.get("path").getAsString().split("\\.");
            String[] right = b.get("path").getAsString().split("\\.");
            int thread = Long.compare(Long.parseLong(left[0]), Long.parseLong(right[0]));
            return thread != 0 ? thread : Integer.compare(left.length, right.length) != 0
                    ? Integer.compare(left.length, right.length) : a.get("id").getAsString().compareTo(b.get("id").getAsString());
        });
        return found;
    }

    /**
     * POST discussions (a DiscussionAsset serialised with all its fields): keeps its resource, message and parent;
     * a reply's path is "<thread>.<id>".
     *
     * @return the post, or null when its parent does not exist.
     */
    private JsonObject discuss(Account account, JsonObject body) {
        JsonObject post = new JsonObject();
        long id = mNextId;
        post.addProperty("id", id);
        post.add("user_id", account.user.get("id"));
        post.add("resource_id", body.get("resource_id"));
        post.add("resource_type", body.get("resource_type"));
        post.add("message", body.get("message"));
        post.add("user_first_name", account.user.get("first_name"));
        post.add("user_last_name", account.user.get("last_name"));
        String thread = null;
        if (body.has("parent_id") && !body.get("parent_id").isJsonNull() && body.get("parent_id").getAsLong() != 0) {
            for (JsonObject other : mDiscussions) {
                if (other.get("id").getAsLong() == body.get("parent_id").getAsLong()) {
                    thread = other.get("path").getAsString().split("\\.")[0];
                    post.add("parent_id", other.get("id"));
                }
            }
            if (thread == null) {
                return null;
            }
        }
        mNextId++;
        post.addProperty("path", thread == null ? String.valueOf(id) : thread + "." + id);
        post.addProperty("created_at", System.currentTimeMillis());
        post.addProperty("updated_at", System.currentTimeMillis());
        mDiscussions.add(post);
        return post;
    }

    private static String mathml(String math) {
        String text = math == null ? "" : math.replaceAll("<[^>]+>", " ").trim();
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"24\"><text x=\"0\" y=\"18\" fill=\"#000000\">"
                + text + "</text></svg>";
    }

    /**
     * Uploaded drawings as stored; the media the content names as a placeholder of their type (resources
     * backend/media/blank.*: a 200x120 PNG of one colour, 0.25 s of silent PCM WAV, a 1 s black H.264 MP4, a
     * one-page PDF; an empty body for other names); 404 for other paths.
     */
    private void media(HttpExchange exchange, String path) throws IOException {
        String extension = path.substring(path.lastIndexOf('.') + 1);
        if (mMedia.containsKey(path)) {
            send(exchange, 200, "image/png", mMedia.get(path));
        } else if (mMediaPaths.contains(path) && MEDIA_TYPES.containsKey(extension)) {
            try (InputStream in = Backend.class.getResourceAsStream("/backend/media/blank." + extension)) {
                send(exchange, 200, MEDIA_TYPES.get(extension), in.readAllBytes());
            }
        } else if (mMediaPaths.contains(path)) {
            send(exchange, 200, "application/octet-stream", new byte[0]);
        } else {
            send(exchange, 404, error("Not found"));
        }
    }

    private Account authenticated(HttpExchange exchange) {
        String email = exchange.getRequestHeaders().getFirst(HEADER_USER_EMAIL);
        String token = exchange.getRequestHeaders().getFirst(HEADER_USER_TOKEN);
        Account account = email == null ? null : mAccounts.get(email.trim().toLowerCase(Locale.ROOT));
        return account != null && token != null
                && token.equals(account.user.get("authentication_token").getAsString()) ? account : null;
    }

    private static long lastUpdated(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst(HEADER_LAST_UPDATED_AT);
        return value == null || value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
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

    private static String text(JsonObject record, String name) {
        JsonElement value = record.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject record, String name) {
        JsonElement value = record.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsString().equalsIgnoreCase("true");
    }

    private static int integer(JsonObject record, String name) {
        JsonElement value = record.get(name);
        return value == null || !value.isJsonPrimitive() ? 0 : value.getAsInt();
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
        Gson gson = new GsonBuilder().serializeNulls().create();
        send(exchange, status, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
