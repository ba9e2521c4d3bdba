package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's data: seed.json loaded into one JsonObject whose top-level fields are collections (JsonArrays of
 * JsonObjects: "users", "shops", ...) or settings (JsonObjects). Actions run one at a time (ApiServer holds the lock),
 * so they may read and change it freely. A collection that the seed lacks is created empty on first use.
 */
public class State {

    private JsonObject root = new JsonObject();
    /** stored uploads: path (no leading slash, e.g. Uploads/standin/3_a.jpg) -> bytes */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** "module/action" keys (lower case) that came over plain http, and those that answer a server error, until reset */
    public final Set<String> cleartext = new HashSet<>(), failing = new HashSet<>();
    private int uploadSeq;

    State() {
        reset();
    }

    /** back to the seed file's content; stored uploads dropped */
    public synchronized void reset() {
        try {
            Path seed = ApiServer.file("seed.json");
            root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stand-in API: cannot read stubs/api/seed.json: " + e.getMessage(), e);
        }
        uploads.clear();
        uploadSeq = 0;
        cleartext.clear();
        failing.clear();
    }

    /** the whole data */
    public JsonObject root() {
        return root;
    }

    /** a collection (created empty when missing) */
    public JsonArray list(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            root.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** a settings object (created empty when missing) */
    public JsonObject obj(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(name, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    /** items of a collection as JsonObjects */
    public List<JsonObject> all(String name) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : list(name))
            if (e.isJsonObject()) r.add(e.getAsJsonObject());
        return r;
    }

    /** first item whose field equals value (compared as strings), or null */
    public JsonObject find(String name, String field, Object value) {
        String v = String.valueOf(value);
        for (JsonObject o : all(name))
            if (v.equals(Reply.str(o, field))) return o;
        return null;
    }

    /** items whose field equals value (compared as strings) */
    public List<JsonObject> where(String name, String field, Object value) {
        String v = String.valueOf(value);
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : all(name))
            if (v.equals(Reply.str(o, field))) r.add(o);
        return r;
    }

    /** next free numeric id in a collection (max of the field + 1, at least 1) */
    public int nextId(String name, String field) {
        int max = 0;
        for (JsonObject o : all(name)) {
            try {
                max = Math.max(max, Integer.parseInt(Reply.str(o, field)));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    /** appends an item to a collection and returns it */
    public JsonObject add(String name, JsonObject item) {
        list(name).add(item);
        return item;
    }

    /** removes the items whose field equals value; returns how many */
    public int remove(String name, String field, Object value) {
        JsonArray a = list(name);
        String v = String.valueOf(value);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonElement e = a.get(i);
            if (e.isJsonObject() && v.equals(Reply.str(e.getAsJsonObject(), field))) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    /** the user with this user_id, or null */
    public JsonObject user(String userId) {
        return userId == null ? null : find("users", "user_id", userId);
    }

    /** keeps an uploaded file and returns its relative path (Uploads/standin/N_name), which GET serves back */
    public String store(Req.Upload u) {
        String name = u.filename == null || u.filename.isEmpty() ? "file" : u.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "Uploads/standin/" + (++uploadSeq) + "_" + name;
        uploads.put(path, u.bytes);
        u.storedPath = path;
        return path;
    }
}
