/*
 * Stand-in for the app maker's REST API server (accounts, WeChat sign-in, word books, learning
 * turns, check-in, usage tracking), for local runs and tests. It answers the 25 calls the watch app
 * makes, as server-api.md specifies: plain JSON without an envelope, a session cookie, state in
 * memory, catalogue from apistandin/seed.json. It also serves the tag icons (PNG) and word audio
 * (silent MP3) that the seed's URLs point at. JDK HttpServer + Gson; listens on 127.0.0.1 only.
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvilix.bays4.Bays4Handler;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApiStandIn {

    static final String APP_NAME = "watchapp_word_child";
    static final String SIGN_APP = "com.example.words";
    static final String SESSION_COOKIE = "sessionid";
    /** The one WeChat account the sign-in stand-in stands for. */
    static final String WECHAT_OPENID = "openid-standin";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Catalogue catalogue;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private boolean verbose;

    // State (guarded by this).
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, UserState> usersByOpenId = new HashMap<>();
    private final Map<String, UserState> sessions = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, Integer> faults = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private int nextUserId = 1001;
    private int nextUserBookId = 1;

    private byte[] png;
    private byte[] mp3;

    private ApiStandIn(HttpServer server) throws IOException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.catalogue = Catalogue.load(baseUrl);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static ApiStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ApiStandIn standIn;
        try {
            standIn = new ApiStandIn(server);
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw e;
        }
        server.start();
        return standIn;
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The next request to the path (e.g. "bayuser/user_detail") fails with the status. */
    public synchronized void failNext(String path, int status) {
        faults.put(path, status);
    }

    /** Tracking events received so far (#25), oldest first; each {"event_code", "event_value"}. */
    public synchronized List<JsonObject> events() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject e : events) copy.add(e.deepCopy());
        return copy;
    }

    /** Requests received so far, oldest first: "request" = "METHOD /path", then each header's first value by lower-case name. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.verbose = true;
        System.out.println(s.baseUrl());
        System.out.flush();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A response: status, content type, body, optional Set-Cookie. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request, parsed. */
    private static final class Req {
        String method;
        String[] seg;
        Map<String, String> query = new HashMap<>();
        Headers headers;
        byte[] body;
        UserState user;

        String q(String name) {
            return query.get(name);
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) throw new BadRequest("request body missing");
            try {
                JsonElement e = new JsonParser().parse(text);
                if (!e.isJsonObject()) throw new BadRequest("a JSON object is expected");
                return e.getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof BadRequest) throw e;
                throw new BadRequest("malformed JSON");
            }
        }

        String field(String name) {
            JsonElement v = json().get(name);
            if (v == null || v.isJsonNull() || v.getAsString().isEmpty()) {
                throw new BadRequest(name + " is required");
            }
            return v.getAsString();
        }
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String msg) {
            super(msg);
        }
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(JsonElement body) {
        return json(200, body);
    }

    private Reply error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        return json(status, o);
    }

    private static JsonObject objects(List<JsonObject> list, int total) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : list) arr.add(o);
        JsonObject o = new JsonObject();
        o.add("objects", arr);
        o.addProperty("total", total);
        return o;
    }

    private void exchange(HttpExchange ex) {
        Reply reply;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String[] raw = path.replaceAll("^/+|/+$", "").split("/+");
            req.seg = new String[raw.length];
            for (int i = 0; i < raw.length; i++) req.seg[i] = decode(raw[i]);
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    req.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            req.headers = ex.getRequestHeaders();
            req.body = readAll(ex.getRequestBody());
            synchronized (this) {
                Map<String, String> seen = new HashMap<>();
                req.headers.forEach((name, values) -> seen.put(name.toLowerCase(), values.get(0)));
                seen.put("request", req.method + " " + path);
                requests.add(seen);
                req.user = sessions.get(sessionId(req.headers));
                Integer fault = faults.remove(String.join("/", req.seg));
                reply = fault != null ? error(fault, "stand-in fault") : route(req, String.join("/", req.seg));
            }
        } catch (BadRequest e) {
            reply = error(400, e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            reply = error(500, "server error: " + t);
        }
        try {
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String sessionId(Headers headers) {
        List<String> cookies = headers.get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) return kv[1];
            }
        }
        return null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- routes (server-api.md §2)

    private Reply route(Req r, String path) {
        String m = r.method;
        String[] s = r.seg;
        switch (path) {
            case "bayuser/user_detail":                                     // #1
                if (!m.equals("GET")) return notAllowed();
                return r.user == null ? error(401, "请先登录") : ok(r.user.toJson());
            case "bayuser/logout":                                          // #2
                return m.equals("POST") ? logout(r) : notAllowed();
            case "bayuser/wechat/sdkconfig":                                // #3
                return m.equals("GET") ? sdkConfig(r) : notAllowed();
            case "bayuser/auth/wechat/callback":                            // #4
                return m.equals("POST") ? wechatCallback(r) : notAllowed();
            case "wordsapp/tags":                                           // #5
                return m.equals("GET") ? tags(r) : notAllowed();
            case "wordsapp/material_books":                                 // #6
                return m.equals("GET") ? books(r) : notAllowed();
            case "wordsapp/material_book_learning_tasks":                   // #7
                return m.equals("GET") ? tasks(r) : notAllowed();
            case "wordsapp/words/vocab_examples":                           // #18
            case "wordsapp/words/vocab_senses":                             // #19
                return m.equals("GET") ? vocab(r, s[2].equals("vocab_senses")) : notAllowed();
            case "words-common/words-databeats":                            // #25
                return m.equals("POST") ? track(r) : notAllowed();
            default:
                break;
        }
        if (s.length == 2 && (s[0].equals("static") && s[1].endsWith(".png"))) {
            return m.equals("GET") ? new Reply(200, "image/png", png()) : notAllowed();
        }
        if (s.length == 2 && (s[0].equals("audio") && s[1].endsWith(".mp3"))) {
            return m.equals("GET") ? new Reply(200, "audio/mpeg", mp3()) : notAllowed();
        }
        if (s.length >= 2 && s[0].equals("wordsapp") && s[1].equals("user_material_books")) {
            if (r.user == null) return error(401, "请先登录");
            return userBooks(r);
        }
        if (s.length == 3 && s[0].equals("uc") && s[1].equals("checkin")) {
            if (r.user == null) return error(401, "请先登录");
            return checkin(r, s[2]);
        }
        return error(404, "no such route: " + r.method + " /" + path);
    }

    private Reply notAllowed() {
        return error(405, "method not allowed");
    }

    // #2
    private Reply logout(Req r) {
        sessions.remove(sessionId(r.headers));
        Reply reply = ok(new JsonObject());
        reply.cookie = SESSION_COOKIE + "=; Path=/; Max-Age=0";
        return reply;
    }

    // #3: a nonce the callback will accept once, as "code-" + nonce.
    private Reply sdkConfig(Req r) {
        if (!APP_NAME.equals(r.q("app_name"))) return error(400, "unknown app_name");
        String nonce = randomHex(8);
        nonces.add(nonce);
        long timestamp = System.currentTimeMillis() / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("appid", "wx-standin");
        o.addProperty("noncestr", nonce);
        o.addProperty("signature", sha1("appid=wx-standin&noncestr=" + nonce + "&timestamp=" + timestamp));
        o.addProperty("scope", "snsapi_login");
        o.addProperty("timestamp", timestamp);
        return ok(o);
    }

    // #4
    private Reply wechatCallback(Req r) {
        JsonObject body = r.json();
        JsonElement code = body.get("oauth_code");
        String c = code == null || code.isJsonNull() ? "" : code.getAsString();
        if (!c.startsWith("code-") || !nonces.remove(c.substring("code-".length()))) {
            return error(401, "认证失败");
        }
        UserState user = usersByOpenId.get(WECHAT_OPENID);
        if (user == null) {
            user = new UserState(String.valueOf(nextUserId++), "Watch Learner");
            usersByOpenId.put(WECHAT_OPENID, user);
        }
        String sid = randomHex(16);
        sessions.put(sid, user);
        Reply reply = ok(user.toJson());
        reply.cookie = SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly";
        return reply;
    }

    // #5
    private Reply tags(Req r) {
        String type = r.q("tag_type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : catalogue.tags) {
            if (type == null || t.get("tag_type").getAsString().equals(type)) out.add(t);
        }
        return ok(objects(out, out.size()));
    }

    // #6
    private Reply books(Req r) {
        String bookType = r.q("book_type");
        int page = intParam(r, "page", 1);
        int ipp = intParam(r, "ipp", 10);
        if (page < 1 || ipp < 1) return error(400, "page and ipp must be positive");
        List<Catalogue.Book> all = new ArrayList<>();
        for (Catalogue.Book b : catalogue.listedBooks(r.q("tag_names"))) {
            if (bookType == null || String.valueOf(b.bookType).equals(bookType)) all.add(b);
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = (page - 1) * ipp; i < all.size() && i < page * ipp; i++) out.add(all.get(i).toJson());
        return ok(objects(out, all.size()));
    }

    private static int intParam(Req r, String name, int dflt) {
        String v = r.q(name);
        if (v == null || v.isEmpty()) return dflt;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " must be a number");
        }
    }

    // #7
    private Reply tasks(Req r) {
        Catalogue.Book b = catalogue.books.get(r.q("materialbook_id"));
        if (b == null) return error(404, "词书不存在");
        return ok(objects(b.tasks, b.tasks.size()));
    }

    // #18, #19: {"data": Bays4Handler.handle(Objects JSON)}, one entry per id in vocab_ids order.
    private Reply vocab(Req r, boolean senses) {
        String ids = r.q("vocab_ids");
        if (ids == null || ids.isEmpty()) return error(400, "vocab_ids is required");
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            JsonObject o = senses ? catalogue.sense(id) : catalogue.examples(id);
            if (o != null) out.add(o);
        }
        String data;
        try {
            data = Bays4Handler.handle(gson.toJson(objects(out, out.size())));
        } catch (Exception e) {
            return error(500, "encoding failed: " + e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("data", data);
        return ok(o);
    }

    // #25
    private Reply track(Req r) {
        JsonElement list = r.json().get("events");
        if (list == null || !list.isJsonArray()) return error(400, "events is required");
        for (JsonElement e : list.getAsJsonArray()) {
            if (e.isJsonObject()) events.add(e.getAsJsonObject());
        }
        return ok(new JsonObject());
    }

    // #8 - #17 under /wordsapp/user_material_books
    private Reply userBooks(Req r) {
        String m = r.method;
        String[] s = r.seg;
        UserState u = r.user;
        if (s.length == 2) {                                                // #9
            if (!m.equals("POST")) return notAllowed();
            Catalogue.Book book = catalogue.books.get(r.field("materialbook_id"));
            if (book == null) return error(404, "词书不存在");
            JsonElement t = r.json().get("learning_task_id");
            String taskId = t == null || t.isJsonNull() ? book.tasks.get(0).get("id").getAsString() : t.getAsString();
            if (book.task(taskId) == null) return error(400, "learning_task_id does not belong to the book");
            UserState.UserBook ub = u.books.get(book.id);
            if (ub == null) {
                ub = new UserState.UserBook("ub" + nextUserBookId++, book, taskId);
                u.books.put(book.id, ub);
            }
            u.currentBookId = book.id;
            return ok(ub.toJson());
        }
        if (s.length == 3 && s[2].equals("current")) {
            if (m.equals("GET")) {                                          // #10
                UserState.UserBook ub = u.currentBookId == null ? null : u.books.get(u.currentBookId);
                return ub == null ? error(404, "no current book") : ok(ub.toJson());
            }
            if (m.equals("PUT")) {                                          // #11
                String id = r.field("materialbook_id");
                if (!u.books.containsKey(id)) return error(404, "book not added");
                u.currentBookId = id;
                return ok(new JsonObject());
            }
            return notAllowed();
        }
        UserState.UserBook ub = u.books.get(s[2]);
        if (ub == null) return error(404, "book not added");
        String rest = String.join("/", java.util.Arrays.copyOfRange(s, 3, s.length));
        switch (rest) {
            case "":
                if (m.equals("GET")) return ok(ub.toJson());                // #8
                if (m.equals("PUT")) {                                      // #12
                    String taskId = r.field("learning_task_id");
                    if (ub.book.task(taskId) == null) return error(400, "learning_task_id does not belong to the book");
                    ub.taskId = taskId;
                    return ok(ub.toJson());
                }
                return notAllowed();
            case "reinit":                                                  // #13
                if (!m.equals("POST")) return notAllowed();
                ub.reinit();
                return ok(ub.toJson());
            case "learning/statuses":                                       // #14
                return m.equals("GET") ? ok(ub.statusJson()) : notAllowed();
            case "learning/next_turn":                                      // #15
                if (!m.equals("POST")) return notAllowed();
                ub.nextTurn();
                return ok(new JsonObject());
            case "learning/items/sync":
                if (m.equals("GET")) {                                      // #16
                    ub.ensureDay();
                    if (ub.turnEmpty()) return error(412, "本组已完成，请先开始下一组");
                    return ok(ub.wordTaskJson());
                }
                if (m.equals("PUT")) {                                      // #17
                    ub.applySnapshot(r.json());
                    return ok(new JsonObject());
                }
                return notAllowed();
            default:
                return error(404, "no such route: " + m + " /" + String.join("/", s));
        }
    }

    // #20 - #24 under /uc/checkin
    private Reply checkin(Req r, String what) {
        UserState u = r.user;
        String m = r.method;
        JsonObject o = new JsonObject();
        switch (what) {
            case "status":                                                  // #20
                if (!m.equals("GET")) return notAllowed();
                o.addProperty("status", u.checkinStatus());
                return ok(o);
            case "days_num":                                                // #21
                if (!m.equals("GET")) return notAllowed();
                o.addProperty("checkin_days_num", u.checkins.size());
                return ok(o);
            case "log":                                                     // #22
                if (!m.equals("GET")) return notAllowed();
                o.addProperty("date", u.checkins.isEmpty() ? UserState.today() : u.checkins.last());
                return ok(o);
            case "token":                                                   // #23
                if (!m.equals("GET")) return notAllowed();
                u.checkinToken = randomHex(16);
                o.addProperty("token", u.checkinToken);
                return ok(o);
            case "logs":                                                    // #24 (body not read)
                if (!m.equals("POST")) return notAllowed();
                String problem = verifySignature(r.headers.getFirst("X-API-TOKEN"), u.checkinToken);
                if (problem != null) return error(403, problem);
                u.checkinToken = null;
                String today = UserState.today();
                u.checkins.add(today);
                o.addProperty("date", today);
                return ok(o);
            default:
                return error(404, "no such route: " + m + " /uc/checkin/" + what);
        }
    }

    /**
     * X-API-TOKEN = "a:com.example.words:" + base64(IV) + ":" + Bays4Handler.handle(base64(
     * AES/CBC/PKCS5Padding(token))), key = the 32 ASCII bytes of md5hex("com.example.words").
     * Returns null if it signs the expected token, else what is wrong.
     */
    static String verifySignature(String header, String expectedToken) {
        if (expectedToken == null) return "打卡令牌无效，请重新获取";
        if (header == null || header.isEmpty()) return "缺少签名";
        String[] p = header.split(":", -1);
        if (p.length != 4 || !p[0].equals("a") || !p[1].equals(SIGN_APP)) return "签名格式错误";
        try {
            byte[] iv = Base64.getDecoder().decode(p[2]);
            byte[] cipherText = Base64.getDecoder().decode(Bays4Handler.convert(p[3]).trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(md5Hex(SIGN_APP).getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(iv));
            String token = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
            return token.equals(expectedToken) ? null : "签名错误";
        } catch (Exception e) {
            return "签名错误";
        }
    }

    static String md5Hex(String s) {
        return hex("MD5", s);
    }

    private static String sha1(String s) {
        return hex("SHA-1", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- media

    /** A 48x48 PNG: a solid teal disc on transparency (the tag icon). */
    private byte[] png() {
        if (png == null) {
            try {
                int size = 48;
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (int y = 0; y < size; y++) {
                    raw.write(0); // filter: none
                    for (int x = 0; x < size; x++) {
                        double dx = x + 0.5 - size / 2.0, dy = y + 0.5 - size / 2.0;
                        boolean in = dx * dx + dy * dy <= (size / 2.0 - 2) * (size / 2.0 - 2);
                        raw.write(in ? 0x26 : 0);
                        raw.write(in ? 0xA6 : 0);
                        raw.write(in ? 0x9A : 0);
                        raw.write(in ? 0xFF : 0);
                    }
                }
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(z);
                deflater.write(raw.toByteArray());
                deflater.close();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0};
                chunk(out, "IHDR", ihdr);
                chunk(out, "IDAT", z.toByteArray());
                chunk(out, "IEND", new byte[0]);
                png = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** About half a second of silence: MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, all-zero data. */
    private byte[] mp3() {
        if (mp3 == null) {
            int frame = 417;
            byte[] b = new byte[frame * 20];
            for (int i = 0; i < b.length; i += frame) {
                b[i] = (byte) 0xFF;
                b[i + 1] = (byte) 0xFB;
                b[i + 2] = (byte) 0x90;
                b[i + 3] = (byte) 0xC4; // mono
            }
            mp3 = b;
        }
        return mp3;
    }
}
