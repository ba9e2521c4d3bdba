package standin.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parsed request to the stand-in API: query, form and multipart fields in one map, uploaded files apart. */
public class Req {

    /** One uploaded file (multipart part with a filename). storedPath is where the stand-in keeps it (served back by GET). */
    public static class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;
        public String storedPath;

        Upload(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String host;
    /** path as sent, e.g. /index.php/Api/User1/app_index */
    public final String path;
    public String module = "";
    public String action = "";
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** raw body (empty for GET) */
    public byte[] body = new byte[0];

    Req(String method, String host, String path) {
        this.method = method;
        this.host = host;
        this.path = path;
    }

    void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** first value or null */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** first value, or def when absent or empty */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public double doubleParam(String name, double def) {
        String v = param(name);
        if (v == null) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Upload file(String name) {
        return files.get(name);
    }

    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet())
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(method).append(' ').append(host).append(path);
        if (!params.isEmpty()) b.append(' ').append(params);
        if (!files.isEmpty()) b.append(" files=").append(files.keySet());
        return b.toString();
    }
}
