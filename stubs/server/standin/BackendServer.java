// Stand-in for the watch backend that can't be had: the JSON API under http://HOST:8001/api (every
// call a POST answered with HTTP 200 and {status 200|300, msg, data}), GETs for the files it
// stores, and the MQTT pushes that follow from the calls (see Mqtt). State lives in memory (State),
// seeded from stubs/server/seed.json. Run: mvn -q test-compile exec:java -Dexec.mainClass=standin.BackendServer
package standin;

import static standin.State.d;
import static standin.State.find;
import static standin.State.i;
import static standin.State.list;
import static standin.State.now;
import static standin.State.obj;
import static standin.State.s;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class BackendServer {
    public static final int HTTP_PORT = 8001, MQTT_PORT = 1883;
    static final String SEED = "stubs/server/seed.json";
    static final long SESSION_DAYS = 30;
    static final int PAGE = 20, MAX_MEMBERS = 10, MAX_WHITE = 50;
    static final String[] PARK = {"story", "music", "rhyme", "poetry", "custom"};
    private static final Object LOCK = new Object();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Function<JsonObject, JsonElement>> API = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static State st;
    private static HttpServer http;
    private static ScheduledExecutorService later;

    public static void main(String[] args) {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        System.out.println("[standin] backend on http://" + httpHost() + ":" + HTTP_PORT + "/api, MQTT on " + mqttHost() + ":" + MQTT_PORT);
    }

    static String httpHost() {
        return System.getProperty("watch.http.host", "127.0.0.1");
    }

    static String mqttHost() {
        return System.getProperty("watch.mqtt.host", "127.0.0.1");
    }

    /** Loads the seed and, if not yet running, opens HTTP 8001 and MQTT 1883. */
    public static synchronized void start() {
        reset();
        if (http != null) return;
        try {
            Mqtt.start(mqttHost(), MQTT_PORT);
            http = HttpServer.create(new InetSocketAddress(httpHost(), HTTP_PORT), 0);
            http.createContext("/", BackendServer::serve);
            http.start();
            later = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "standin-watch");
                t.setDaemon(true);
                return t;
            });
        } catch (IOException e) {
            stop();
            throw new IllegalStateException(e);
        }
    }

    /** Frees both ports; safe to call twice. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        if (later != null) later.shutdownNow();
        later = null;
        Mqtt.stop();
    }

    /** Drops all state and verification codes and reloads the seed. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                st = State.load(Paths.get(SEED));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            lastCodes.clear();
        }
    }

    /** The last verification code "sent by SMS" to the phone, or null. */
    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return lastCodes.get(phone);
        }
    }

    /** Switches the watch off until the next reset: it no longer answers /baby/Immediate. */
    public static void watchOff(String imei) {
        synchronized (LOCK) {
            st.babies.getAsJsonObject(imei).addProperty("off", 1);
        }
    }

    /** The watch's own network link: a file it ended over Bluetooth goes into its send history. */
    public static void bluetoothReceipt(String mac, String title, boolean done) {
        synchronized (LOCK) {
            for (Map.Entry<String, JsonElement> e : st.babies.entrySet()) {
                JsonObject baby = e.getValue().getAsJsonObject();
                if (s(baby, "bluemac").equalsIgnoreCase(mac.replace(":", "")))
                    baby.getAsJsonArray("history").add(obj("name", title, "pattern", 1, "time", now(), "status", done ? 1 : 0));
            }
        }
    }

    // ---- HTTP
    /** Ends a call with status 300 and a code from HttpEvent.ERROR_MSG_STRING. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(String code) {
        return new Fail(code);
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("POST") && path.startsWith("/api")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(call(path.substring(4), body)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/activate")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>手表联网</title></head>"
                        + "<body><h3>手表联网卡自助开通</h3><p>请将手表开机并插入联网卡，开通后返回应用扫描手表二维码绑定。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data;
                synchronized (LOCK) {
                    data = path.equals("/api/family/MessageContent") ? chatAudio(query(ex)) : st.file(path);
                }
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", data);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static JsonObject call(String path, String body) {
        JsonObject reply = new JsonObject();
        Function<JsonObject, JsonElement> h = API.get(path);
        try {
            JsonElement req = JsonParser.parseString(body.isEmpty() ? "{}" : body);
            if (h == null) throw fail("10010");
            if (!req.isJsonObject()) throw fail("10030");
            JsonElement data;
            synchronized (LOCK) {
                data = h.apply(req.getAsJsonObject());
            }
            reply.addProperty("status", 200);
            reply.addProperty("msg", "20000");
            if (data != null) reply.add("data", data);
        } catch (Fail f) {
            reply.addProperty("status", 300);
            reply.addProperty("msg", f.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("status", 300);
            reply.addProperty("msg", e instanceof com.google.gson.JsonParseException ? "10030" : "10010");
        }
        System.out.println("[standin] POST /api" + path + " -> " + reply.get("status") + " " + reply.get("msg"));
        return reply;
    }

    // ---- session, family and baby checks
    static JsonObject me(JsonObject b) {
        JsonObject u = st.bySession(s(b, "session"));
        if (u == null) throw fail("10014");
        if (now() - (long) d(u, "sessiontime") > SESSION_DAYS * 86400) throw fail("10016");
        return u;
    }

    static JsonObject fam(JsonObject u) {
        JsonObject f = st.family(u);
        if (f == null) throw fail("10024");
        return f;
    }

    static JsonObject admin(JsonObject u) {
        if (i(u, "admin") != 1) throw fail("10041");
        return fam(u);
    }

    static JsonObject baby(JsonObject b) {
        JsonObject f = fam(me(b));
        String imei = s(b, "imei");
        if (!f.getAsJsonArray("babies").contains(new com.google.gson.JsonPrimitive(imei))) throw fail("10021");
        return st.babies.getAsJsonObject(imei);
    }

    static void pushAll(JsonObject fam, String mtype, JsonObject payload, String exceptUserid) {
        for (JsonObject u : st.members(fam))
            if (!s(u, "userid").equals(exceptUserid)) Mqtt.push(u, mtype, payload.deepCopy());
    }

    static String time() { // epoch seconds: the login reply loses every space, so no date-time text
        return String.valueOf(now());
    }

    static JsonObject login(JsonObject u) {
        u.addProperty("lasttime", time());
        return st.loginData(u);
    }

    static void checkCode(JsonObject b) {
        String phone = s(b, "phone"), code = st.codes.get(phone);
        if (code == null || !code.equals(s(b, "verifycode"))) throw fail("10015");
        st.codes.remove(phone);
    }

    static JsonObject remind(JsonObject b) { // by remindid within the caller's family
        for (JsonElement imei : fam(me(b)).getAsJsonArray("babies")) {
            JsonObject r = find(st.babies.getAsJsonObject(imei.getAsString()).getAsJsonArray("reminds"), "remindid", s(b, "remindid"));
            if (r != null) return r;
        }
        throw fail("10025");
    }

    static void setRemind(JsonObject r, JsonObject b) {
        for (String k : new String[]{"title", "time", "modelid", "status"}) if (!s(b, k).isEmpty()) r.addProperty(k, s(b, k));
        for (String k : new String[]{"weekday", "userlist"}) if (b.has(k)) r.add(k, list(s(b, k)));
        if (!s(b, "audio").isEmpty()) {
            st.files.addProperty("remind:" + s(r, "remindid"), s(b, "audio").replaceAll("\\s", ""));
            r.addProperty("length", i(b, "length"));
        }
    }

    static byte[] chatAudio(Map<String, String> q) {
        JsonObject u = st.bySession(q.getOrDefault("session", ""));
        return u == null ? null : st.file("audio:" + q.get("audioid"));
    }

    static JsonObject mover(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) if (!s(from, k).isEmpty()) to.addProperty(k, s(from, k));
        return to;
    }

    static JsonArray page(JsonArray all, int page, int num) { // newest num entries first, skipping page*num
        JsonArray a = new JsonArray();
        for (int n = all.size() - 1 - page * num; n >= 0 && a.size() < num; n--) a.add(all.get(n));
        return a;
    }

    static void on(String path, Function<JsonObject, JsonElement> h) {
        API.put(path, h);
    }

    static {
        // ---- user / app
        on("/user/Verifycode", b -> {
            String phone = s(b, "phone");
            if (phone.isEmpty()) throw fail("10010");
            String code = String.format("%06d", new Random().nextInt(1000000));
            st.codes.put(phone, code);
            lastCodes.put(phone, code);
            System.out.println("[standin] SMS to " + phone + ": verification code " + code);
            return null;
        });
        on("/user/Regist", b -> {
            if (st.byPhone(s(b, "phone")) != null) throw fail("20001");
            checkCode(b);
            String id = st.next();
            JsonObject u = obj("userid", id, "phone", s(b, "phone"), "password", s(b, "password"), "relate", "",
                    "portrait", s(b, "portrait").isEmpty() ? "" : st.saveFile("files", "png", s(b, "portrait")), "admin", 0, "family", 0);
            st.users.add(id, u);
            st.newSession(u);
            return login(u);
        });
        on("/user/Login", b -> {
            JsonObject u;
            if (s(b, "type").equals("2")) u = me(b);
            else {
                u = st.byPhone(s(b, "phone"));
                if (u == null) throw fail("10012");
                // The app sends the md5 with is_encrypt 1; otherwise the password is the plain text.
                String pw = i(b, "is_encrypt") == 1 ? s(b, "password") : com.elmerex.watch.util.Md5Utils.encode(s(b, "password"));
                if (!s(u, "password").equals(pw)) throw fail("10011");
                st.newSession(u);
            }
            return login(u);
        });
        on("/user/ForgetPassword", b -> {
            JsonObject u = st.byPhone(s(b, "phone"));
            if (u == null) throw fail("10012");
            checkCode(b);
            u.addProperty("password", s(b, "password"));
            return null;
        });
        on("/user/Modify", b -> {
            JsonObject u = me(b);
            if (!s(b, "password").isEmpty()) {
                if (!s(u, "password").equals(s(b, "oldpassword"))) throw fail("10051");
                u.addProperty("password", s(b, "password"));
            }
            mover(u, b, "relate");
            if (!s(b, "portrait").isEmpty()) u.addProperty("portrait", st.saveFile("files", "png", s(b, "portrait")));
            if (st.family(u) != null) pushAll(st.family(u), "newfamily", obj("userid", s(u, "userid")), "");
            return null;
        });
        on("/user/AuthList", b -> admin(me(b)).get("auths").deepCopy());
        on("/app/UploadEvent", b -> {
            JsonObject baby = baby(b);
            long ts = s(b, "timestamp").isEmpty() ? now() : (long) d(b, "timestamp");
            if (s(b, "type").equals("babykeep")) State.record(baby, "keep", ts, d(b, "value"), "app");
            else if (s(b, "type").equals("bluetooth"))
                baby.getAsJsonArray("msgcenter").add(obj("type", "bluetooth", "timestamp", ts, "value", obj("event", s(b, "value"), "userid", s(me(b), "userid"))));
            else throw fail("10010");
            return null;
        });

        // ---- family
        on("/family/Baby", b -> st.babyList(st.family(me(b))));
        on("/family/User", b -> st.userList(st.family(me(b)), me(b)));
        on("/family/RelateList", b -> {
            JsonArray a = new JsonArray();
            State.RELATES.forEach((k, v) -> a.add(obj("relate", k, "value", v)));
            return a;
        });
        on("/family/Confirm", b -> {
            JsonObject me = me(b), f = admin(me), auth = find(f.getAsJsonArray("auths"), "userid", s(b, "userid"));
            if (auth == null) throw fail("10020");
            f.getAsJsonArray("auths").remove(auth);
            JsonObject u = st.users.getAsJsonObject(s(b, "userid"));
            u.addProperty("family", i(f, "id"));
            u.addProperty("admin", 0);
            u.add("authing", new JsonArray());
            u.add("authresult", new JsonArray());
            u.getAsJsonArray("authresult").add(obj("id", st.next(), "result", "success", "time", time(), "phone", s(me, "phone")));
            f.getAsJsonArray("members").add(s(u, "userid"));
            pushAll(f, "newfamily", obj("userid", s(u, "userid")), "");
            return null;
        });
        on("/family/Disavow", b -> {
            JsonObject me = me(b), f = admin(me), auth = find(f.getAsJsonArray("auths"), "userid", s(b, "userid"));
            if (auth == null) throw fail("10020");
            f.getAsJsonArray("auths").remove(auth);
            JsonObject u = st.users.getAsJsonObject(s(b, "userid"));
            u.add("authing", new JsonArray());
            u.add("authresult", new JsonArray());
            u.getAsJsonArray("authresult").add(obj("id", st.next(), "result", "failed", "time", time(), "phone", s(me, "phone")));
            return null;
        });
        on("/family/Exile", b -> {
            JsonObject me = me(b), f = admin(me);
            String id = s(b, "userid");
            if (id.equals(s(me, "userid"))) throw fail("10048");
            if (!f.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(id))) throw fail("10020");
            JsonObject u = st.users.getAsJsonObject(id);
            u.addProperty("family", 0);
            u.add("authresult", new JsonArray());
            Mqtt.push(u, "outfamily", obj("userid", id));
            pushAll(f, "outfamily", obj("userid", id), "");
            return null;
        });
        on("/family/Getout", b -> {
            JsonObject me = me(b), f = fam(me);
            if (i(me, "admin") == 1) throw fail("10048");
            f.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive(s(me, "userid")));
            me.addProperty("family", 0);
            me.add("authresult", new JsonArray());
            pushAll(f, "outfamily", obj("userid", s(me, "userid")), "");
            return null;
        });
        on("/family/Invite", b -> {
            JsonObject me = me(b), f = admin(me), u = st.byPhone(s(b, "phone"));
            if (s(b, "phone").isEmpty() || s(b, "password").isEmpty()) throw fail("10010");
            if (find(f.getAsJsonArray("auths"), "phone", s(b, "phone")) != null) throw fail("10046");
            if (u != null && st.family(u) != null) throw fail("10045");
            if (u != null && !s(u, "password").equals(s(b, "password"))) throw fail("10044");
            if (f.getAsJsonArray("members").size() >= MAX_MEMBERS) throw fail("10047");
            if (u == null) {
                String id = st.next();
                st.users.add(id, u = obj("userid", id, "phone", s(b, "phone"), "password", s(b, "password"), "portrait", ""));
            }
            mover(u, b, "relate");
            if (!s(b, "portrait").isEmpty()) u.addProperty("portrait", st.saveFile("files", "png", s(b, "portrait")));
            u.addProperty("admin", 0);
            u.addProperty("family", i(f, "id"));
            f.getAsJsonArray("members").add(s(u, "userid"));
            pushAll(f, "newfamily", obj("userid", s(u, "userid")), "");
            return null;
        });
        on("/family/AddBaby", b -> {
            JsonObject me = me(b), baby = st.babies.getAsJsonObject(s(b, "imei")), f = st.family(me);
            if (baby == null) throw fail("10021");
            if (!s(baby, "authcode").isEmpty() && !s(baby, "authcode").equals(s(b, "authcode"))) throw fail("10053");
            JsonObject owner = st.families.has(s(baby, "family")) ? st.families.getAsJsonObject(s(baby, "family")) : null;
            mover(me, b, "relate");
            if (owner != null) { // the watch has a family: ask its admin to let this user join
                if (owner == f) throw fail("10042");
                if (f != null) throw fail("10043");
                JsonObject admin = st.users.getAsJsonObject(s(owner, "admin"));
                owner.getAsJsonArray("auths").add(obj("userid", s(me, "userid"), "phone", s(me, "phone"), "relate", s(me, "relate"), "time", time()));
                me.add("authing", new JsonArray());
                me.add("authresult", new JsonArray());
                me.getAsJsonArray("authing").add(obj("phone", s(admin, "phone"), "admin", s(admin, "userid")));
                Mqtt.push(admin, "newauth", obj("relate", s(me, "relate"), "phone", s(me, "phone"), "userid", s(me, "userid")));
                throw fail("20003"); // 300: the join waits for the admin
            }
            if (f == null) { // a new family with this user as its admin
                String id = st.next();
                st.families.add(id, f = obj("id", Integer.parseInt(id), "admin", s(me, "userid"), "members", new JsonArray(), "babies", new JsonArray(),
                        "white", new JsonArray(), "auths", new JsonArray(), "messages", new JsonArray(), "custom", new JsonArray()));
                f.getAsJsonArray("members").add(s(me, "userid"));
                f.getAsJsonArray("white").add(obj("name", s(me, "relate"), "phone", s(me, "phone"), "type", 1));
                me.addProperty("family", Integer.parseInt(id));
                me.addProperty("admin", 1);
            } else admin(me);
            mover(baby, b, "name", "height", "sex", "weight", "birthday");
            if (!s(b, "babyphone").isEmpty()) baby.addProperty("phone", s(b, "babyphone"));
            if (!s(b, "babyportrait").isEmpty()) baby.addProperty("portrait", st.saveFile("files", "png", s(b, "babyportrait")));
            baby.addProperty("family", i(f, "id"));
            baby.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            f.getAsJsonArray("babies").add(s(baby, "imei"));
            pushAll(f, "newbaby", obj("imei", s(baby, "imei")), "");
            return null;
        });
        on("/family/DelBaby", b -> {
            JsonObject baby = baby(b), f = admin(me(b));
            f.getAsJsonArray("babies").remove(baby.get("imei"));
            baby.addProperty("family", 0);
            pushAll(f, "outbaby", obj("imei", s(baby, "imei")), "");
            if (f.getAsJsonArray("babies").size() == 0) { // a family lives around its watches
                for (JsonObject u : st.members(f)) {
                    u.addProperty("family", 0);
                    u.addProperty("admin", 0);
                    u.add("authresult", new JsonArray());
                }
                st.families.remove(s(f, "id"));
            }
            return null;
        });
        on("/family/PhoneGet", b -> obj("white", fam(me(b)).get("white").deepCopy()));
        on("/family/PhoneAdd", b -> {
            JsonArray white = admin(me(b)).getAsJsonArray("white");
            if (s(b, "phone").isEmpty()) throw fail("10010");
            if (find(white, "phone", s(b, "phone")) != null) throw fail("10090");
            if (white.size() >= MAX_WHITE) throw fail("10091");
            white.add(obj("name", s(b, "name"), "phone", s(b, "phone"), "type", 0));
            return null;
        });
        on("/family/PhoneDel", b -> {
            JsonArray white = admin(me(b)).getAsJsonArray("white");
            JsonObject w = find(white, "phone", s(b, "phone"));
            if (w == null) throw fail("10010");
            if (i(w, "type") == 1) throw fail("10041");
            white.remove(w);
            return null;
        });
        on("/family/MessageRecv", b -> {
            JsonArray a = page(fam(me(b)).getAsJsonArray("messages"), i(b, "page"), PAGE), asc = new JsonArray();
            for (int n = a.size() - 1; n >= 0; n--) asc.add(a.get(n));
            return asc;
        });
        on("/family/MessageSend", b -> {
            JsonObject me = me(b), f = fam(me);
            if (s(b, "content").isEmpty()) throw fail("10010");
            for (JsonElement imei : f.getAsJsonArray("babies")) State.record(st.babies.getAsJsonObject(imei.getAsString()), "take", now(), 1, "app");
            message(f, "UserAudio", s(me, "userid"), (long) d(b, "length"), s(b, "content").replaceAll("\\s", ""), s(me, "userid"));
            return null;
        });

        // ---- baby
        on("/baby/Index", b -> st.index(baby(b)));
        for (String kind : State.KINDS) {
            String path = "/baby/" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            on(path, b -> State.series(baby(b), kind, i(b, "year"), i(b, "month"), i(b, "day"), s(b, "detailday").equals("1")));
        }
        on("/baby/Rank", b -> {
            JsonObject baby = baby(b);
            String type = s(b, "type");
            double mine = d(st.index(baby), type);
            int rank = 1;
            for (Map.Entry<String, JsonElement> e : st.babies.entrySet())
                if (d(st.index(e.getValue().getAsJsonObject()), type) > mine) rank++;
            return obj("rank", rank, "total", st.babies.size());
        });
        on("/baby/Info", b -> State.pick(baby(b), "portrait", "name", "height", "weight", "birthday", "phone"));
        on("/baby/Modify", b -> {
            JsonObject baby = baby(b);
            mover(baby, b, "phone", "name", "height", "sex", "weight", "birthday");
            if (!s(b, "portrait").isEmpty()) baby.addProperty("portrait", st.saveFile("files", "png", s(b, "portrait")));
            pushAll(fam(me(b)), "modifybaby", obj("imei", s(baby, "imei")), "");
            return null;
        });
        on("/baby/Immediate", b -> { // the watch answers over MQTT: online, then its position
            JsonObject me = me(b), baby = baby(b);
            String imei = s(baby, "imei"), session = s(me, "session");
            if (i(baby, "off") == 1) return null; // a switched-off watch never answers
            later.schedule(() -> watch(session, () -> Mqtt.push(me, "status", obj("imei", imei, "status", "online"))), 300, TimeUnit.MILLISECONDS);
            later.schedule(() -> watch(session, () -> { // the watch's fix where it is now becomes its last location
                // The watch takes no real fix here: the reported place is the seeded "position"
                // object, or the last location when the baby has none, stamped with the current
                // time, so repeated Immediate calls report the same coordinates.
                JsonObject loc = baby.getAsJsonObject(baby.has("position") ? "position" : "lastlocate").deepCopy();
                loc.addProperty("timestamp", now());
                baby.add("lastlocate", loc);
                baby.getAsJsonArray("track").add(obj("lat", loc.get("lat"), "lon", loc.get("lon"), "address", s(loc, "address"),
                        "timestamp", String.valueOf(now()), "behavior", "", "trackid", st.next(), "trackstamp", "2"));
                JsonObject push = loc.deepCopy();
                push.addProperty("imei", imei);
                Mqtt.push(me, "locate", push);
            }), 1000, TimeUnit.MILLISECONDS);
            return null;
        });
        on("/baby/LastLocate", b -> baby(b).get("lastlocate").deepCopy());
        on("/baby/TrackLocate", b -> {
            JsonArray a = new JsonArray();
            for (JsonElement t : baby(b).getAsJsonArray("track"))
                if (State.sameDay((long) d(t.getAsJsonObject(), "timestamp"), s(b, "date"))) a.add(t);
            return a;
        });
        on("/baby/LocateIntervalGet", b -> obj("minute", i(baby(b), "minute")));
        on("/baby/LocateIntervalSet", b -> {
            if (i(b, "minute") <= 0) throw fail("10010");
            baby(b).addProperty("minute", i(b, "minute"));
            return null;
        });
        on("/baby/MuteGet", b -> State.pick(baby(b).getAsJsonObject("mute"), "status", "starttime", "endtime"));
        on("/baby/MuteSet", b -> {
            mover(baby(b).getAsJsonObject("mute"), b, "status", "starttime", "endtime", "weekday");
            return null;
        });
        on("/baby/RegularGet", b -> State.pick(baby(b), "regularon", "regularoff"));
        on("/baby/RegularSet", b -> {
            JsonObject baby = baby(b);
            for (String w : new String[]{"on", "off"}) {
                JsonObject r = baby.getAsJsonObject("regular" + w);
                if (!s(b, w + "_time").isEmpty()) r.addProperty("time", s(b, w + "_time"));
                if (!s(b, w + "_status").isEmpty()) r.addProperty("status", s(b, w + "_status"));
                if (!list(s(b, w + "_weekday")).isEmpty()) r.add("weekday", list(s(b, w + "_weekday")));
            }
            return null;
        });
        on("/baby/RemindGet", b -> {
            JsonArray a = new JsonArray(), all = baby(b).getAsJsonArray("reminds");
            for (int n = 0; n < all.size() && (i(b, "num") <= 0 || n < i(b, "num")); n++) a.add(all.get(n));
            return a;
        });
        on("/baby/RemindSet", b -> {
            JsonObject baby = baby(b), me = me(b);
            if (s(b, "title").isEmpty() || s(b, "time").isEmpty()) throw fail("10010");
            if (s(b, "modelid").isEmpty() && s(b, "audio").isEmpty()) throw fail("10010");
            JsonObject r = obj("remindid", st.next(), "modelid", "", "status", "on", "mood", "", "length", 0, "type", i(b, "type"),
                    "weekday", new JsonArray(), "userlist", new JsonArray());
            setRemind(r, b);
            baby.getAsJsonArray("reminds").add(r);
            // The reminder also shows in the family chat as a reminder card.
            fam(me).getAsJsonArray("messages").add(obj("type", "BabyRemind", "timestamp", now(), "sender", s(baby, "imei"), "length", i(r, "length"),
                    "messageid", "remind" + s(r, "remindid"), "reminddata", State.pick(r, "userlist", "title", "time", "mood", "length", "modelid", "remindid", "type")));
            return null;
        });
        on("/baby/RemindMod", b -> {
            setRemind(remind(b), b);
            return null;
        });
        on("/baby/RemindDel", b -> {
            JsonObject r = remind(b);
            for (Map.Entry<String, JsonElement> e : st.babies.entrySet()) e.getValue().getAsJsonObject().getAsJsonArray("reminds").remove(r);
            st.files.remove("remind:" + s(r, "remindid"));
            return null;
        });
        on("/baby/RemindAudio", b -> {
            JsonElement audio = st.files.get("remind:" + s(remind(b), "remindid"));
            if (audio == null) throw fail("10025");
            return obj("content", audio);
        });
        on("/baby/SaferegionGet", b -> baby(b).get("regions").deepCopy());
        on("/baby/SaferegionAdd", b -> {
            JsonObject baby = baby(b);
            if (s(b, "name").isEmpty() || i(b, "radius") <= 0) throw fail("10010");
            baby.getAsJsonArray("regions").add(obj("id", Integer.parseInt(st.next()), "name", s(b, "name"), "address", s(b, "address"),
                    "radius", i(b, "radius"), "lat", d(b, "lat"), "lon", d(b, "lon")));
            return null;
        });
        on("/baby/SaferegionModify", b -> {
            JsonObject r = find(baby(b).getAsJsonArray("regions"), "id", String.valueOf(i(b, "saferegionid")));
            if (r == null) throw fail("10010");
            mover(r, b, "name", "address");
            if (i(b, "radius") > 0) r.addProperty("radius", i(b, "radius"));
            if (d(b, "lat") != 0 && d(b, "lon") != 0) {
                r.addProperty("lat", d(b, "lat"));
                r.addProperty("lon", d(b, "lon"));
            }
            return null;
        });
        on("/baby/SaferegionDel", b -> {
            JsonArray regions = baby(b).getAsJsonArray("regions");
            if (!regions.remove(find(regions, "id", String.valueOf(i(b, "saferegionid"))))) throw fail("10010");
            return null;
        });
        on("/baby/MessageCenter", b -> {
            JsonArray a = new JsonArray();
            for (JsonElement m : baby(b).getAsJsonArray("msgcenter"))
                if (State.sameDay((long) d(m.getAsJsonObject(), "timestamp"), s(b, "date"))) a.add(m);
            return a;
        });
        on("/baby/Tape", b -> { // the watch records its surroundings, then sends the recording as a BabyTape message
            JsonObject me = me(b), baby = baby(b), f = fam(me);
            if (i(baby, "off") == 1) return null; // a switched-off watch never answers
            later.schedule(() -> watch(s(me, "session"), () -> {
                byte[] amr = Arrays.copyOf("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 56);
                Arrays.fill(amr, 6, 56, (byte) 0x7C); // a second of silence: 50 AMR frames of 20 ms with no data
                message(f, "BabyTape", s(baby, "imei"), 1, Base64.getEncoder().encodeToString(amr), "");
            }), 1000, TimeUnit.MILLISECONDS);
            return null;
        });
        on("/baby/Lookup", b -> { // finds a watch by imei before binding (LoginScanQRcodeFragment)
            me(b);
            if (!st.babies.has(s(b, "imei"))) throw fail("10021");
            return State.pick(st.babies.getAsJsonObject(s(b, "imei")), "imei", "name");
        });
        on("/baby/Kursaal", b -> page(baby(b).getAsJsonArray("history"), i(b, "page"), i(b, "num") > 0 ? i(b, "num") : PAGE));

        // ---- park and device
        for (String type : PARK) {
            on("/" + type + "/Get", b -> {
                JsonObject me = me(b);
                JsonArray items = type.equals("custom") ? fam(me).getAsJsonArray("custom") : st.park.getAsJsonArray(type), a = new JsonArray();
                for (int n = 0; n < items.size() && (i(b, "num") <= 0 || n < i(b, "num")); n++) {
                    JsonObject it = items.get(n).getAsJsonObject(), o = State.pick(it, "id", "title", "image");
                    o.addProperty("audioURL", "http://" + httpHost() + ":" + HTTP_PORT + s(it, "audio"));
                    a.add(o);
                }
                return a;
            });
            on("/" + type + "/Put", b -> { // sent to the watch over its network link
                JsonObject baby = baby(b);
                JsonArray items = type.equals("custom") ? fam(me(b)).getAsJsonArray("custom") : st.park.getAsJsonArray(type);
                JsonObject it = find(items, "id", s(b, "id"));
                if (it == null) throw fail("10084");
                // Nothing is transmitted to any watch: the call only appends a history entry with
                // pattern 2 and status 1, so the transfer counts as finished as soon as the call
                // returns.
                baby.getAsJsonArray("history").add(obj("name", s(it, "title"), "pattern", 2, "time", now(), "status", 1));
                return null;
            });
        }
        on("/custom/Add", b -> {
            JsonObject f = fam(me(b));
            if (s(b, "title").isEmpty() || s(b, "audio").isEmpty()) throw fail("10010");
            f.getAsJsonArray("custom").add(obj("id", st.next(), "title", s(b, "title"), "type", i(b, "type"), "length", i(b, "length"),
                    "image", "", "audio", st.saveFile("custom", "amr", s(b, "audio"))));
            return null;
        });
        on("/custom/Del", b -> {
            JsonArray custom = fam(me(b)).getAsJsonArray("custom");
            JsonObject it = find(custom, "id", s(b, "id"));
            if (it == null) throw fail("10084");
            custom.remove(it);
            st.files.remove(s(it, "audio"));
            return null;
        });
        on("/hardware/Info", b -> {
            JsonObject o = st.hardware.deepCopy();
            o.addProperty("voltage", (int) d(baby(b), "voltage") + "%");
            return o;
        });
        on("/software/Update", b -> {
            JsonObject baby = baby(b);
            if (s(st.firmware, "version").compareTo(s(baby, "version")) <= 0) throw fail("10083");
            return obj("url", s(st.firmware, "url"), "version", s(st.firmware, "version"));
        });
        on("/feedback", b -> {
            me(b);
            st.feedback.add(b);
            System.out.println("[standin] feedback from " + s(b, "name") + ": " + s(b, "content"));
            return null;
        });
    }

    /** A voice message: its audio stored, the message added to the family's and pushed to all but one member. */
    static void message(JsonObject f, String type, String sender, long length, String audio, String exceptUserid) {
        String id = st.next();
        st.files.addProperty("audio:" + id, audio);
        JsonObject m = obj("type", type, "timestamp", now(), "sender", sender, "length", length, "messageid", id, "content", id);
        f.getAsJsonArray("messages").add(m);
        pushAll(f, "message", pushMessage(m), exceptUserid);
    }

    static JsonObject pushMessage(JsonObject m) {
        return State.pick(m, "type", "timestamp", "sender", "length", "content");
    }

    /** Runs a watch's answer under the state lock, unless the state was reset since it was asked. */
    static void watch(String session, Runnable r) {
        synchronized (LOCK) {
            if (st.bySession(session) != null) r.run();
        }
    }
}
