/*
 * Serves a JSON HTTP API with com.sun.net.httpserver. Every request passes through one
 * synchronized handle method, which routes auth paths by exact match, per-account paths by
 * USER_PATH plus the HTTP method, and /media/ paths to stored profile pictures. Accounts sit in an
 * insertion-ordered map keyed by a numeric string id, and each holds its token, profile fields,
 * picture bytes and two reading lists whose entries take ids from one shared counter. The legacy
 * array is reloaded by reset and marked in place with a moved property as old accounts and family
 * members are migrated, so each moves at most once per reset. Any exception thrown while handling
 * becomes an empty 500.
 */
package com.ixtevio.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement for the account server the app talks to through
 * CasHttpServiceInterface (the real one can't be had here): in memory, on 127.0.0.1, under
 * /api/v1/. It keeps accounts, profiles, profile pictures, readings, unidentified readings and
 * password-reset requests, and it moves the old accounts of legacy-accounts.json on request.
 * Run alone with: java com.ixtevio.server.CasServer [port]
 */
public class CasServer {

    /**
     * apiDecode hashes this key with SHA-256 and keeps 16 bytes as the AES key, so decryption only
     * succeeds for text encrypted under the same key.
     */
    static final String API_ENCODE_KEY = "YOUR_API_ENCODE_KEY";
    /**
     * Group 1 is the account id and group 2 the optional sub-path with its slash, and both
     * /api/v1/user/ and /api/v1/users/ match. For example, /api/v1/users/3/weight gives 3 and
     * /weight, while /api/v1/users/3 leaves group 2 null, which handle turns into the
     * password-change route.
     */
    private static final Pattern USER_PATH = Pattern.compile("/api/v1/users?/([^/]+)(/[^/?]*)?");

    /**
     * One registered user. The token is drawn once per Account, as 32 hex characters, and never
     * changes, so every login to that account returns the same token until reset drops the
     * account.
     */
    public static class Account {
        public final String id;
        public final String email;
        public String password;
        public final String token = UUID.randomUUID().toString().replace("-", "");
        public String username;
        public String birthday;
        public int gender;
        public float height;
        public byte[] image;
        /**
         * Both lists hold readings as stored JSON objects, each given an id and a Z-suffixed
         * measured time by reading(). weights also receives the readings moved from legacy
         * accounts.
         */
        public final List<JsonObject> weights = new ArrayList<>();
        public final List<JsonObject> unknownWeights = new ArrayList<>();

        Account(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private JsonArray legacy;
    /**
     * Ids are assigned as size + 1 in register. They stay unique only because accounts are never
     * removed one by one; reset clears them all at once.
     */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * E-mails that asked for a password reset, in arrival order with duplicates kept. Nothing here
     * acts on them; the list is public so that it can be read from outside.
     */
    public final List<String> passwordRequests = new ArrayList<>();
    /**
     * A single counter serves both reading lists and migrations, and reset does not rewind it, so
     * reading ids keep rising across resets.
     */
    private int nextReadingId = 1;

    public CasServer(int port) throws IOException {
        // reset runs before the server starts, so the legacy data is present for the first
        // request. If legacy-accounts.json is missing beside this class, construction fails with
        // an exception.
        reset();
        // Port 0 lets the system pick a free port, which baseUrl then reports from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, null);
            }
        });
        server.start();
    }

    /** The base URL the app's cas.base_url setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    /** Forgets every account and request, and brings the old accounts back. */
    public synchronized void reset() throws IOException {
        accounts.clear();
        passwordRequests.clear();
        // The legacy array is parsed afresh from the resource, so every moved marker set by
        // earlier migrations is lost and those old accounts can be moved again.
        try (InputStream in = CasServer.class.getResourceAsStream("legacy-accounts.json")) {
            legacy = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class)
                    .getAsJsonArray("accounts");
        }
    }

    /**
     * A linear search by exact, case-sensitive e-mail. It returns null when nothing matches,
     * including for a null e-mail.
     */
    public Account account(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equals(email)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Synchronized on this, as reset is, so a request never runs while reset swaps the data, and
     * the counter and lists are changed by one request at a time.
     */
    private synchronized void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        // The raw, still-encoded query is passed on, so the URL decoding happens exactly once, in
        // parseForm.
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/media/")) {
            // Picture URLs have the form /media/<id>.jpg, as image() builds them, so stripping the
            // prefix and .jpg leaves the account id. This path checks no token.
            Account a = accounts.get(path.substring(7).replace(".jpg", ""));
            if (a == null || a.image == null) {
                send(ex, 404, null);
            } else {
                ex.getResponseHeaders().add("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, a.image.length);
                ex.getResponseBody().write(a.image);
                ex.close();
            }
            return;
        }
        // The body is read in full before routing. Form routes decode it as UTF-8, while the
        // picture upload keeps the raw bytes.
        byte[] body = readAll(ex.getRequestBody());
        switch (path) {
            case "/api/v1/auth/registration/":
                register(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
                return;
            case "/api/v1/auth/login/":
                login(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
                return;
            case "/api/v1/auth/password-request/":
                String email = parseForm(new String(body, StandardCharsets.UTF_8)).get("email");
                // Only known e-mails are recorded. An unknown e-mail gets a 400 with the message
                // listed under email.
                if (account(email) != null) {
                    passwordRequests.add(email);
                    send(ex, 200, new JsonObject());
                } else {
                    send(ex, 400, error("email", "등록되지 않은 이메일입니다."));
                }
                return;
        }
        Matcher m = USER_PATH.matcher(path);
        if (!m.matches()) {
            send(ex, 404, null);
            return;
        }
        // Access needs both an existing account id in the path and the exact header "Token <that
        // account's token>". Using another account's token also gives 401.
        Account a = accounts.get(m.group(1));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null || auth == null || !auth.equals("Token " + a.token)) {
            send(ex, 401, error("detail", "인증 정보가 없습니다."));
            return;
        }
        String sub = m.group(2) == null ? "" : m.group(2);
        // The route key is the method plus the sub-path, as in "PUT /weight". An empty sub-path
        // yields "PATCH " with a trailing space, which is the password change.
        String route = method + " " + sub;
        switch (route) {
            case "GET /profile":
                send(ex, 200, profile(a));
                break;
            case "PATCH /profile":
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                a.username = form.get("username");
                a.birthday = form.get("birthday");
                // gender and height must be present and numeric; if either is missing or
                // malformed, parsing throws and the request ends as a 500. A missing username or
                // birthday simply becomes null.
                a.gender = Integer.parseInt(form.get("gender"));
                a.height = Float.parseFloat(form.get("height"));
                send(ex, 200, profile(a));
                break;
            case "GET /image":
                send(ex, 200, image(a));
                break;
            case "POST /image":
                // The stored picture is replaced even when no image part is found. In that case
                // the picture is cleared and the answer is a 400 whose image URL is null.
                a.image = multipartPart(ex.getRequestHeaders().getFirst("Content-Type"), body, "image");
                send(ex, a.image == null ? 400 : 200, image(a));
                break;
            case "PATCH ":
                a.password = parseForm(new String(body, StandardCharsets.UTF_8)).get("password");
                send(ex, 200, new JsonObject());
                break;
            case "GET /weight":
                send(ex, 200, period(a.weights, query));
                break;
            case "PUT /weight":
                store(a.weights, body);
                send(ex, 200, new JsonObject());
                break;
            case "DELETE /weight":
                // ids is a comma-separated list. Ids that match no reading are ignored, and the
                // answer is 204 either way.
                delete(a.weights, query.get("ids"));
                send(ex, 204, null);
                break;
            case "GET /averageweight":
                JsonArray averages = averages(a.weights, query);
                // If the period has no readings, the answer is 204, and send then writes no body.
                send(ex, averages.size() == 0 ? 204 : 200, averages);
                break;
            case "PUT /weight_unknown":
                store(a.unknownWeights, body);
                JsonObject ok = new JsonObject();
                ok.addProperty("result", true);
                send(ex, 200, ok);
                break;
            case "GET /weight_unknown":
                JsonArray found = new JsonArray();
                for (JsonObject w : a.unknownWeights) {
                    // Only readings whose device_id equals the ?device_id= value are returned.
                    // Without that query value, nothing matches.
                    if (w.has("device_id") && w.get("device_id").getAsString().equals(query.get("device_id"))) {
                        found.add(w);
                    }
                }
                send(ex, 200, found);
                break;
            case "DELETE /weight_unknown":
                delete(a.unknownWeights, query.get("ids"));
                send(ex, 200, new JsonObject());
                break;
            case "POST /migrateOldAccount":
                send(ex, 200, migrateOldAccount(a, parseForm(new String(body, StandardCharsets.UTF_8))));
                break;
            case "POST /migrateOldFamilyMember":
                send(ex, 200, migrateOldFamilyMember(a, parseForm(new String(body, StandardCharsets.UTF_8))));
                break;
            default:
                send(ex, 404, null);
        }
    }

    private void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String email = form.get("email");
        String password = form.get("password");
        if (email == null || password == null || password.isEmpty()) {
            send(ex, 400, error("email", "이메일과 비밀번호가 필요합니다."));
        } else if (account(email) != null) {
            send(ex, 400, error("email", "이미 가입된 이메일입니다."));
        } else {
            // Ids count up from 1 by map size, so the third account registered gets "3". The
            // password must be non-empty, but the e-mail is only checked for presence and
            // uniqueness.
            Account a = new Account(String.valueOf(accounts.size() + 1), email, password);
            accounts.put(a.id, a);
            JsonObject out = new JsonObject();
            out.addProperty("account_id", a.id);
            send(ex, 201, out);
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        Account a = account(form.get("email"));
        if (a != null && a.password.equals(form.get("password"))) {
            JsonObject out = new JsonObject();
            out.addProperty("token", a.token);
            out.addProperty("account_id", a.id);
            send(ex, 200, out);
        } else {
            JsonObject out = new JsonObject();
            // login_status 1 means the e-mail has no account here but belongs to a legacy account
            // not yet moved. Every other failure, including a wrong password on an existing
            // account, gives 0.
            out.addProperty("login_status", a == null && legacy(form.get("email")) != null ? 1 : 0);
            send(ex, 400, out);
        }
    }

    private JsonObject profile(Account a) {
        JsonObject p = new JsonObject();
        p.addProperty("account_id", a.id);
        p.addProperty("email", a.email);
        p.addProperty("username", a.username);
        p.addProperty("birthday", a.birthday);
        p.addProperty("gender", a.gender);
        p.addProperty("height", a.height);
        p.addProperty("state", true);
        return p;
    }

    private JsonObject image(Account a) {
        JsonObject out = new JsonObject();
        // The URL points back at this server's /media/ path, which handle serves without a token.
        out.addProperty("image", a.image == null ? null
                : "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + a.id + ".jpg");
        return out;
    }

    /** Stores a JSON list of readings, giving each an id and the time zone marker the app reads. */
    private void store(List<JsonObject> into, byte[] body) {
        // The body must be a JSON array of objects. An empty body or any other shape throws, and
        // the request ends as a 500.
        for (JsonElement e : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonArray.class)) {
            into.add(reading(e.getAsJsonObject()));
        }
    }

    private JsonObject reading(JsonObject w) {
        // Any id the client sent is overwritten. A measured value such as yyyy-MM-dd HH:mm:ss
        // gains a trailing Z, while one already ending in Z is kept as is.
        w.addProperty("id", String.valueOf(nextReadingId++));
        if (w.has("measured") && !w.get("measured").getAsString().endsWith("Z")) {
            w.addProperty("measured", w.get("measured").getAsString() + "Z");
        }
        return w;
    }

    private void delete(List<JsonObject> from, String ids) {
        List<String> gone = Arrays.asList(ids == null ? new String[0] : ids.split(","));
        // Every stored reading got an id from reading(), so the lookup always finds one. Matching
        // is by exact string.
        from.removeIf(w -> gone.contains(w.get("id").getAsString()));
    }

    /** The readings whose date starts with ?month=yyyy-MM or ?year=yyyy, oldest first. */
    private JsonArray period(List<JsonObject> weights, Map<String, String> query) {
        // month wins when both parameters are given. With neither, prefix is null and no reading
        // matches.
        String prefix = query.containsKey("month") ? query.get("month") : query.get("year");
        // Keying on the full measured string sorts the readings by that string, which is oldest
        // first as long as all times share one format. Readings with identical times keep their
        // stored order.
        TreeMap<String, List<JsonObject>> sorted = new TreeMap<>();
        for (JsonObject w : weights) {
            String measured = w.has("measured") ? w.get("measured").getAsString() : "";
            if (prefix != null && measured.startsWith(prefix)) {
                sorted.computeIfAbsent(measured, k -> new ArrayList<>()).add(w);
            }
        }
        JsonArray out = new JsonArray();
        sorted.values().forEach(l -> l.forEach(out::add));
        return out;
    }

    /** One entry a day for ?month=, one a month for ?year=, averaged over that period's readings. */
    private JsonArray averages(List<JsonObject> weights, Map<String, String> query) {
        boolean daily = query.containsKey("month");
        TreeMap<String, List<JsonObject>> groups = new TreeMap<>();
        for (JsonElement e : period(weights, query)) {
            String measured = e.getAsJsonObject().get("measured").getAsString();
            // With ?month= the first 10 characters, the day, form the group; with ?year= the first
            // 7, the month.
            groups.computeIfAbsent(measured.substring(0, daily ? 10 : 7), k -> new ArrayList<>()).add(e.getAsJsonObject());
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            JsonObject avg = new JsonObject();
            avg.addProperty(daily ? "day" : "month", g.getKey());
            // min and max cover only weight, and max starts at 0. For example, readings of 70 and
            // 72 give minWeight 70 and maxWeight 72.
            double min = Double.MAX_VALUE, max = 0;
            for (JsonObject w : g.getValue()) {
                min = Math.min(min, w.get("weight").getAsDouble());
                max = Math.max(max, w.get("weight").getAsDouble());
            }
            avg.addProperty("minWeight", min);
            avg.addProperty("maxWeight", max);
            String[][] fields = {{"averageWeight", "weight"}, {"averageBMI", "BMI"}, {"averageBFR", "BFR"},
                    {"averageBWR", "BWR"}, {"averageMMR", "MMR"}, {"averageBD", "BD"}};
            for (String[] f : fields) {
                double sum = 0;
                for (JsonObject w : g.getValue()) {
                    // A reading that lacks a field counts as 0 but still adds to the divisor. So
                    // BMI 22 and a missing BMI give an averageBMI of 11, while weights 70 and 72
                    // give an averageWeight of 71.
                    sum += w.has(f[1]) ? w.get(f[1]).getAsDouble() : 0;
                }
                avg.addProperty(f[0], sum / g.getValue().size());
            }
            out.add(avg);
        }
        return out;
    }

    private JsonObject legacy(String email) {
        for (JsonElement e : legacy) {
            JsonObject o = e.getAsJsonObject();
            // Only entries not yet marked moved are found. A moved old account therefore can no
            // longer be migrated, and it no longer triggers login_status 1.
            if (o.get("email").getAsString().equals(email) && !o.has("moved")) {
                return o;
            }
        }
        return null;
    }

    /**
     * A single old account is found by the typed e-mail and its MD5 password; a family account by
     * the e-mail encrypted with the API key and its SHA-256 password.
     */
    private JsonObject migrateOldAccount(Account a, Map<String, String> form) {
        JsonObject out = new JsonObject();
        out.addProperty("accountConfirmed", false);
        // The single-account attempt comes first. health_password is compared as a string to the
        // stored md5 value without any hashing here, so the client must send the digest itself.
        JsonObject single = legacy(form.get("health_email"));
        if (single != null && single.get("type").getAsInt() == 1
                && single.get("md5").getAsString().equals(form.get("health_password"))) {
            moveReadings(a, single.getAsJsonArray("readings"));
            // The moved marker makes a second attempt find nothing, so that attempt answers
            // accountConfirmed false.
            single.addProperty("moved", true);
            out.addProperty("accountConfirmed", true);
            out.addProperty("accountType", 1);
            return out;
        }
        // The family e-mail arrives encrypted. If decoding fails, apiDecode gives null, and
        // legacy(null) matches nothing.
        JsonObject family = legacy(apiDecode(form.get("healthplus_email")));
        if (family != null && family.get("type").getAsInt() == 2
                && family.get("sha256").getAsString().equals(form.get("healthplus_password"))) {
            // This call moves no readings. It lists the family's unmoved members, with secret 1
            // for those that have their own password, and each member is then moved through
            // migrateOldFamilyMember.
            JsonArray members = new JsonArray();
            for (JsonElement e : family.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("moved")) {
                    continue;
                }
                JsonObject member = new JsonObject();
                member.add("profile_id", m.get("profile_id"));
                member.add("member_name", m.get("member_name"));
                member.addProperty("secret", m.has("sha256") ? 1 : 0);
                members.add(member);
            }
            out.addProperty("accountConfirmed", true);
            out.addProperty("accountType", 2);
            out.add("familyMembers", members);
        }
        return out;
    }

    private JsonObject migrateOldFamilyMember(Account a, Map<String, String> form) {
        JsonObject out = new JsonObject();
        out.addProperty("familyMemberConfirmed", false);
        JsonObject family = legacy(apiDecode(form.get("family_email")));
        // Unlike migrateOldAccount, this does not check the entry's type. The entry must carry a
        // sha256 field.
        if (family == null || !family.get("sha256").getAsString().equals(form.get("family_password"))) {
            return out;
        }
        for (JsonElement e : family.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            // A member without its own sha256 gets an empty secret. It therefore matches only when
            // member_password is sent empty, as member_password= with nothing after it.
            String secret = m.has("sha256") ? m.get("sha256").getAsString() : "";
            // Every unmoved member whose name and secret match is moved, so two members with the
            // same name and secret would both move in one call.
            if (m.get("member_name").getAsString().equals(form.get("member_name")) && !m.has("moved")
                    && secret.equals(form.get("member_password"))) {
                moveReadings(a, m.getAsJsonArray("readings"));
                m.addProperty("moved", true);
                out.addProperty("familyMemberConfirmed", true);
            }
        }
        return out;
    }

    private void moveReadings(Account a, JsonArray readings) {
        for (JsonElement e : readings) {
            // deepCopy leaves the legacy reading untouched, because reading() adds an id to the
            // object it gets and may change its measured time.
            a.weights.add(reading(e.getAsJsonObject().deepCopy()));
        }
    }

    /** Reverses the app's CryptoUtils.aesEncode(text, false): Base64 of IV and AES-128/CBC text. */
    static String apiDecode(String encoded) {
        try {
            // The first 16 bytes are the IV and the rest is the ciphertext. Bad Base64, a null
            // argument, input shorter than 16 bytes or a wrong key all land in the catch and give
            // null.
            byte[] in = Base64.getDecoder().decode(encoded);
            // The AES-128 key is the first 16 bytes of the SHA-256 digest of API_ENCODE_KEY
            // encoded in UTF-8.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(API_ENCODE_KEY.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Errors take the shape {field: [message]}, a one-element list of messages under the field
     * name.
     */
    private static JsonObject error(String field, String message) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        out.add(field, list);
        return out;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no = or an empty name are skipped, and a repeated name keeps its last
                // value. For example, a=1&b=&=x&c gives a as 1 and b as an empty string.
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        // The boundary is everything after boundary= to the end of the header, prefixed with --.
        // ISO-8859-1 maps each byte to one char, so string positions equal byte offsets into body.
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(b, at)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf(b, at + b.length());
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            // The first part whose header block contains name="<name>" wins. Its bytes run from
            // after the blank line to just before the CRLF that precedes the next boundary, hence
            // next - 2.
            if (text.substring(at, headersEnd).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // A length of -1 tells HttpServer there is no body. 204 and empty bodies always use it, so
        // a 204 never carries content.
        ex.sendResponseHeaders(code, code == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0 && code != 204) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        // When no port argument is given, the server uses 8000.
        CasServer server = new CasServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("account server replacement at " + server.baseUrl());
    }
}
