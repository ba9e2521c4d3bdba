package standin.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Collection;

/**
 * Reply shapes the app reads: {"status":1,"msg":"...","data":...}; status 1 = success, 0 = failure
 * (a few callers read "code" or "result" instead: add those fields to the returned object).
 */
public final class Reply {

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Reply() {
    }

    /** {"status":1,"msg":"成功"} */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", "成功");
        return o;
    }

    /** {"status":1,"msg":"成功","data":data} */
    public static JsonObject ok(Object data) {
        JsonObject o = ok();
        o.add("data", tree(data));
        return o;
    }

    /** {"status":1,"msg":msg,"data":data} */
    public static JsonObject ok(String msg, Object data) {
        JsonObject o = ok(data);
        o.addProperty("msg", msg);
        return o;
    }

    /** {"status":1,"msg":"成功",key:value} - for callers that read another field than data (e.g. "result") */
    public static JsonObject okWith(String key, Object value) {
        JsonObject o = ok();
        o.add(key, tree(value));
        return o;
    }

    /** {"status":0,"msg":msg} */
    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    /** {"status":status,"msg":msg} */
    public static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    /** JsonObject from key/value pairs: obj("a", 1, "b", "x", "c", someJsonElement) */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2)
            o.add(String.valueOf(kv[i]), tree(kv[i + 1]));
        return o;
    }

    /** JsonArray of the given items (JsonElements, strings, numbers or objects) */
    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object it : items)
            a.add(tree(it));
        return a;
    }

    public static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object it : items)
            a.add(tree(it));
        return a;
    }

    /** any value as a JsonElement (null -> JsonNull) */
    public static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        return GSON.toJsonTree(v);
    }

    /** "http://&lt;host the request came to&gt;/path" for callers that load an image URL as given (absolute paths kept) */
    public static String abs(Req r, String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return "http://" + r.host + "/" + path.replaceFirst("^/+", "");
    }

    /** deep copy of an object, e.g. to hand out a state record with fields added or removed */
    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** copy of o with only the named fields (missing ones as "") */
    public static JsonObject pick(JsonObject o, String... fields) {
        JsonObject r = new JsonObject();
        for (String f : fields)
            r.add(f, o.has(f) ? o.get(f) : new com.google.gson.JsonPrimitive(""));
        return r;
    }

    /** string value of a field ("" when missing or null) */
    public static String str(JsonObject o, String field) {
        if (o == null || !o.has(field) || o.get(field).isJsonNull()) return "";
        JsonElement e = o.get(field);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** double value of a field (def when missing or not a number) */
    public static double num(JsonObject o, String field, double def) {
        try {
            return Double.parseDouble(str(o, field));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
