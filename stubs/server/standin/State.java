// Stand-in for the watch backend's storage (users, families, babies, park catalogue, stored files),
// held in memory as JSON and loaded from stubs/server/seed.json; the reply shapes follow
// /work/shared/notes/E-api.md.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend data held in memory, built from one seed object. The users, families, babies and files
 * objects are changed in place by record, newSession and saveFile, so every later reply sees those
 * changes.
 */
final class State {
    /**
     * The order in which the constructor and index() visit the figure kinds. total() averages
     * "mood" and sums the other three.
     */
    static final String[] KINDS = {"step", "keep", "mood", "take"};
    /**
     * Supplies userOut's "value" label for a user's relate key. A key not in the map is sent back
     * unchanged.
     */
    static final Map<String, String> RELATES = Map.of("mother", "妈妈", "father", "爸爸", "grandpa", "爷爷",
            "grandma", "奶奶", "uncle", "叔叔", "aunt", "阿姨");
    static final ZoneId ZONE = ZoneId.systemDefault();

    /**
     * Each field is the seed's own member object, not a copy. A section missing from the seed
     * leaves its field null.
     */
    final JsonObject users, families, babies, park, files, hardware, firmware;
    final JsonArray feedback = new JsonArray();
    final Map<String, String> codes = new HashMap<>();
    /**
     * Counter behind next(). It starts from the seed's "seq", or 0 when that key is absent.
     */
    int seq;

    State(JsonObject seed) {
        users = seed.getAsJsonObject("users");
        families = seed.getAsJsonObject("families");
        babies = seed.getAsJsonObject("babies");
        park = seed.getAsJsonObject("park");
        files = seed.getAsJsonObject("files");
        hardware = seed.getAsJsonObject("hardware");
        firmware = seed.getAsJsonObject("firmware");
        seq = i(seed, "seq");
        // The seed's index figures become today's records, so the figures and the charts agree.
        for (Map.Entry<String, JsonElement> e : babies.entrySet()) {
            JsonObject b = e.getValue().getAsJsonObject();
            // Removing "index" means babyOut never echoes the seed's figure and always recomputes
            // it from records. For example, an index with step 3000 becomes one step record of
            // 3000 stamped now, so index() reports step 3000 today.
            JsonObject index = (JsonObject) b.remove("index");
            // Only positive figures become records. A zero or missing kind adds nothing and still
            // reads 0.
            if (index != null) for (String k : KINDS)
                if (d(index, k) > 0) record(b, k, now(), d(index, k), "baby");
            // The seed's message-centre times count from today's midnight.
            for (JsonElement m : b.getAsJsonArray("msgcenter"))
                m.getAsJsonObject().addProperty("timestamp", epoch(LocalDate.now(ZONE)) + (long) d(m.getAsJsonObject(), "timestamp"));
        }
    }

    static State load(Path seed) throws IOException {
        // The file is read whole as UTF-8, and its top level must be a JSON object.
        return new State(JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    // ---- body values: the app sends the same key as a number in one request and a string in another
    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // A missing key or JSON null gives "", so callers test isEmpty() rather than null. A
        // number comes back as its text, and an object or array value throws.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        // An empty value gives 0, and text that is not a number throws NumberFormatException.
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static int i(JsonObject o, String k) {
        // Truncates toward zero, so "2.9" gives 2.
        return (int) d(o, k);
    }

    static JsonArray list(String comma) {
        JsonArray a = new JsonArray();
        // Splitting " a, ,b" gives ["a","b"]. Blank parts are dropped, so an empty string gives an
        // empty array.
        for (String p : comma.split(",")) if (!p.trim().isEmpty()) a.add(p.trim());
        return a;
    }

    static long now() {
        // Unix seconds, the unit every timestamp in this class uses.
        return System.currentTimeMillis() / 1000;
    }

    String next() {
        // Pre-increments, so a seq of 41 hands out "42", and a seed without seq starts at "1".
        return String.valueOf(++seq);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key, value, and every key must be a String. A JsonElement value is
        // added as is, a Number as a number, null as "" and anything else by toString().
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            if (v instanceof JsonElement) o.add((String) kv[n], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[n], (Number) v);
            else o.addProperty((String) kv[n], v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        // A missing key becomes "", so a reply always carries every listed key. Present values are
        // deep-copied, so later edits to the reply leave storage untouched.
        for (String k : keys) o.add(k, src.has(k) ? src.get(k).deepCopy() : new com.google.gson.JsonPrimitive(""));
        return o;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        // Returns the first object whose value matches, or null when none does.
        for (JsonElement e : a) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    // ---- lookups
    JsonObject byPhone(String phone) {
        for (Map.Entry<String, JsonElement> e : users.entrySet())
            if (s(e.getValue().getAsJsonObject(), "phone").equals(phone)) return e.getValue().getAsJsonObject();
        return null;
    }

    JsonObject bySession(String session) {
        // Without this guard, an empty session would match the first user who has no session,
        // since s() gives "" for them too.
        if (session.isEmpty()) return null;
        for (Map.Entry<String, JsonElement> e : users.entrySet())
            if (s(e.getValue().getAsJsonObject(), "session").equals(session)) return e.getValue().getAsJsonObject();
        return null;
    }

    JsonObject family(JsonObject u) {
        JsonElement f = families.get(s(u, "family"));
        // A user with no family, or one naming an unknown family, gives null.
        return f == null ? null : f.getAsJsonObject();
    }

    List<JsonObject> members(JsonObject fam) {
        List<JsonObject> l = new ArrayList<>();
        // An id that names no user adds null to the list.
        for (JsonElement id : fam.getAsJsonArray("members")) l.add(users.getAsJsonObject(id.getAsString()));
        return l;
    }

    String newSession(JsonObject u) {
        String session = java.util.UUID.randomUUID().toString().replace("-", "");
        // Replaces any earlier session, so bySession no longer finds the old one.
        u.addProperty("session", session);
        u.addProperty("sessiontime", now());
        return session;
    }

    // ---- stored files: Base64 as the app sent it, served back by path
    String saveFile(String dir, String ext, String b64) {
        // Every save takes a fresh sequence number, for example "/portrait/43.png", so stored
        // files never overwrite each other.
        String path = "/" + dir + "/" + next() + "." + ext;
        files.addProperty(path, b64.replaceAll("\\s", ""));
        return path;
    }

    byte[] file(String path) {
        JsonElement e = files.get(path);
        // The MIME decoder tolerates line breaks in stored text. An unknown path gives null.
        return e == null ? null : Base64.getMimeDecoder().decode(e.getAsString());
    }

    // ---- output shapes
    static JsonObject userOut(JsonObject u) {
        JsonObject o = pick(u, "userid", "phone", "relate", "portrait");
        o.addProperty("admin", i(u, "admin"));
        o.addProperty("value", RELATES.getOrDefault(s(u, "relate"), s(u, "relate")));
        return o;
    }

    JsonObject babyOut(JsonObject b) {
        JsonObject o = pick(b, "imei", "name", "phone", "sex", "addtime", "bluemac", "portrait", "version");
        o.addProperty("voltage", d(b, "voltage"));
        o.addProperty("theme", i(b, "theme"));
        o.add("index", index(b));
        // Every baby must carry "lastlocate", because a missing one leaves nothing to deep-copy.
        o.add("lastlocate", b.get("lastlocate").deepCopy());
        return o;
    }

    JsonArray babyList(JsonObject fam) {
        JsonArray a = new JsonArray();
        if (fam != null) for (JsonElement imei : fam.getAsJsonArray("babies")) a.add(babyOut(babies.getAsJsonObject(imei.getAsString())));
        return a;
    }

    /** The other members: the app puts the signed-in user first itself (AppData.setFamilyUsers). */
    JsonArray userList(JsonObject fam, JsonObject me) {
        JsonArray a = new JsonArray();
        // The identity check works because members() returns the stored user objects, the same
        // ones callers get from the lookups.
        if (fam != null) for (JsonObject u : members(fam)) if (u != me) a.add(userOut(u));
        return a;
    }

    /** The login block shared by Login (both types) and Regist. */
    JsonObject loginData(JsonObject u) {
        JsonObject fam = family(u);
        JsonObject o = pick(u, "session", "userid", "phone", "relate", "portrait", "lasttime");
        o.addProperty("admin", i(u, "admin"));
        // Reports 0 whenever family() finds nothing, even if the user holds a family id that
        // points nowhere.
        o.addProperty("family", fam == null ? 0 : i(u, "family"));
        o.addProperty("locate_offset", 0);
        // Only an admin of an existing family receives the family's pending auths. Everyone else
        // gets an empty list.
        o.add("authlist", fam != null && i(u, "admin") == 1 ? fam.get("auths").deepCopy() : new JsonArray());
        o.add("authresult", u.has("authresult") ? u.get("authresult").deepCopy() : new JsonArray());
        o.add("authing", u.has("authing") ? u.get("authing").deepCopy() : new JsonArray());
        o.add("userlist", userList(fam, u));
        o.add("babylist", babyList(fam));
        return o;
    }

    // ---- figures: each record is {kind, timestamp, count, who}; the index is today's total
    static void record(JsonObject b, String kind, long ts, double count, String who) {
        if (!b.has("records")) b.add("records", new JsonArray());
        b.getAsJsonArray("records").add(obj("kind", kind, "timestamp", ts, "count", count, "who", who));
    }

    static float total(String kind, List<JsonObject> recs) {
        double sum = 0;
        for (JsonObject r : recs) sum += d(r, "count");
        // Mood records 4 and 2 give 3, while step records 4000 and 1000 give 5000. An empty list
        // gives 0, which also keeps the mood average from dividing by zero.
        return recs.isEmpty() ? 0 : (float) (kind.equals("mood") ? sum / recs.size() : sum);
    }

    static List<JsonObject> records(JsonObject b, String kind, long from, long to) {
        List<JsonObject> l = new ArrayList<>();
        if (b.has("records")) for (JsonElement e : b.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            long t = (long) d(r, "timestamp");
            // The window includes from and excludes to, so a record stamped exactly at midnight
            // counts only toward the new day.
            if (s(r, "kind").equals(kind) && t >= from && t < to) l.add(r);
        }
        return l;
    }

    static long epoch(LocalDate day) {
        return day.atStartOfDay(ZONE).toEpochSecond();
    }

    JsonObject index(JsonObject b) {
        LocalDate today = LocalDate.now(ZONE);
        JsonObject o = new JsonObject();
        for (String k : KINDS) {
            float v = total(k, records(b, k, epoch(today), epoch(today.plusDays(1))));
            // Mood keeps its fraction, and the other kinds are truncated to whole numbers.
            if (k.equals("mood")) o.addProperty(k, v);
            else o.addProperty(k, (int) v);
        }
        return o;
    }

    /** 12 entries for a year, one per day for a month, and at most 24 (never 12) hourly points for a day. */
    static JsonArray series(JsonObject b, String kind, int year, int month, int day, boolean detail) {
        JsonArray a = new JsonArray();
        // A month of 0 asks for a year view. Otherwise a day of 0 asks for a month view, and
        // anything else asks for a single day.
        if (month == 0) {
            for (int m = 1; m <= 12; m++) {
                LocalDate from = LocalDate.of(year, m, 1);
                a.add(obj("count", total(kind, records(b, kind, epoch(from), epoch(from.plusMonths(1)))), "timestamp", epoch(from)));
            }
        } else if (day == 0) {
            // A 30-day month yields 30 entries, including days with a count of 0.
            for (int n = 1; n <= YearMonth.of(year, month).lengthOfMonth(); n++) {
                LocalDate from = LocalDate.of(year, month, n);
                a.add(obj("count", total(kind, records(b, kind, epoch(from), epoch(from.plusDays(1)))), "timestamp", epoch(from)));
            }
        } else {
            long from = epoch(LocalDate.of(year, month, day));
            if (detail && kind.equals("take")) {
                // The detailed take view lists each record separately and puts its "who" in the
                // count field instead of a number.
                for (JsonObject r : records(b, kind, from, from + 86400)) a.add(obj("timestamp", r.get("timestamp"), "count", s(r, "who")));
                return a;
            }
            for (int h = 0; h < 24; h++) {
                List<JsonObject> l = records(b, kind, from + h * 3600L, from + (h + 1) * 3600L);
                // Hours without records are skipped, and each kept hour is stamped with its first
                // record's time.
                if (!l.isEmpty()) a.add(obj("count", total(kind, l), "timestamp", l.get(0).get("timestamp")));
            }
            if (a.size() == 12) { // 12 entries would read as a year: fold the last two hours into one
                // For example, twelve hours holding data give 11 entries: last counts of 5 and 3
                // become 8, and for mood, 4 and 2 become 3.
                JsonObject last = a.remove(11).getAsJsonObject(), prev = a.get(10).getAsJsonObject();
                double c = d(prev, "count") + d(last, "count");
                prev.addProperty("count", kind.equals("mood") ? c / 2 : c);
            }
        }
        return a;
    }

    static boolean sameDay(long ts, String date) { // date as the app sends it: "yyyy-M-d"
        LocalDate day = Instant.ofEpochSecond(ts).atZone(ZONE).toLocalDate();
        // Month and day have no leading zeros, so a padded form such as "03" never matches.
        return (day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth()).equals(date);
    }
}
