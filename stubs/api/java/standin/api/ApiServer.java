package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in of the app's web API (not the real service). A small HTTP/1.1 proxy server on 127.0.0.1: start() points the
 * JVM's default ProxySelector at it for every host under ".example" (other hosts keep the previous selector) and makes
 * HttpsURLConnection trust its certificate (stubs/api/standin.p12), so the app's own URLs reach it unchanged.
 * Plain http requests arrive with an absolute URI; https hosts arrive as CONNECT host:443 and are served over TLS.
 * Paths /index.php/Api/&lt;Module&gt;/&lt;action&gt; go to the registered actions (case ignored); image paths get the stored
 * upload or a placeholder PNG; anything else is a 404 logged to stderr.
 */
public final class ApiServer {

    /**
     * Modules: each is a class standin.api.&lt;Name&gt;Actions with {@code public static void register(ApiServer s)}.
     * Classes named *Actions in this package are also found by scanning the package folder.
     */
    static final String[] MODULES = { "Home", "Near", "Store", "Me" };

    static final String KEYSTORE_PASSWORD = "standin";
    private static final String TAG = "[standin-api] ";
    private static final Object LOCK = new Object();
    private static volatile ApiServer running;

    private final Map<String, Action> routes = new ConcurrentHashMap<>();
    private final State state;
    private final ServerSocket server;
    private final ThreadPoolExecutor pool;
    private final SSLSocketFactory serverTls;
    private final ProxySelector previousSelector;
    private final SSLSocketFactory previousHttpsFactory;
    private final SSLContext previousDefaultContext;
    private final boolean verbose = Boolean.getBoolean("standin.api.verbose");
    private volatile boolean stopped;

    /** starts the server once (later calls return the running one and point the proxy setting at it again) */
    public static ApiServer start() {
        synchronized (LOCK) {
            if (running == null) {
                try {
                    running = new ApiServer();
                } catch (Exception e) {
                    throw new IllegalStateException("stand-in API failed to start", e);
                }
            }
            running.install();
            return running;
        }
    }

    private ApiServer() throws Exception {
        state = new State();
        serverTls = serverContext().getSocketFactory();
        previousSelector = ProxySelector.getDefault();
        previousHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        previousDefaultContext = SSLContext.getDefault();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool = new ThreadPoolExecutor(8, 8, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(256), r -> {
            Thread t = new Thread(r, "standin-api-worker");
            t.setDaemon(true);
            return t;
        });
        pool.allowCoreThreadTimeOut(true);
        registerModules();
        Thread acceptor = new Thread(this::acceptLoop, "standin-api-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.err.println(TAG + "listening on 127.0.0.1:" + port() + " (" + routes.size() + " actions)");
    }

    /** points the JVM's proxy setting (for *.example) and default https trust at this server */
    private void install() {
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port()));
        final ProxySelector fallback = previousSelector;
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
                if (host != null && isStandinHost(host) && (scheme.equals("http") || scheme.equals("https")))
                    return Collections.singletonList(proxy);
                return fallback != null ? fallback.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                System.err.println(TAG + "proxy connect failed for " + uri + ": " + ioe);
            }
        });
        try {
            SSLContext client = clientContext();
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in API: cannot set https trust", e);
        }
    }

    static boolean isStandinHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.endsWith(".example") || h.equals("example");
    }

    public int port() {
        return server.getLocalPort();
    }

    public State state() {
        return state;
    }

    /** the state of the running server (starts it when needed) */
    public static State data() {
        return start().state;
    }

    /** registers an action for /index.php/Api/&lt;module&gt;/&lt;action&gt; (case ignored); a later call replaces it */
    public void route(String module, String action, Action handler) {
        String key = key(module, action);
        if (routes.put(key, handler) != null)
            System.err.println(TAG + "action " + module + "/" + action + " registered twice (the later one wins)");
    }

    private static String key(String module, String action) {
        return (module + "/" + action).toLowerCase(Locale.ROOT);
    }

    /** stops this server and restores the proxy and TLS settings */
    public void stop() {
        synchronized (LOCK) {
            stopped = true;
            try {
                server.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
            ProxySelector.setDefault(previousSelector);
            HttpsURLConnection.setDefaultSSLSocketFactory(previousHttpsFactory);
            SSLContext.setDefault(previousDefaultContext);
            if (running == this) running = null;
        }
    }

    // ---------------------------------------------------------------- modules

    private void registerModules() {
        Set<String> names = new LinkedHashSet<>();
        for (String m : MODULES)
            names.add("standin.api." + m + "Actions");
        names.addAll(scanActionClasses());
        for (String cn : names) {
            try {
                Class<?> c = Class.forName(cn, true, ApiServer.class.getClassLoader());
                c.getMethod("register", ApiServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                System.err.println(TAG + "module class missing: " + cn);
            } catch (NoSuchMethodException e) {
                System.err.println(TAG + "module " + cn + " has no public static register(ApiServer)");
            } catch (Exception e) {
                throw new IllegalStateException("stand-in API: module " + cn + " failed to register", e);
            }
        }
    }

    private static List<String> scanActionClasses() {
        List<String> r = new ArrayList<>();
        try {
            URL u = ApiServer.class.getResource("ApiServer.class");
            if (u != null && "file".equals(u.getProtocol())) {
                File[] fs = new File(u.toURI()).getParentFile().listFiles();
                if (fs != null) {
                    Arrays.sort(fs);
                    for (File f : fs) {
                        String n = f.getName();
                        if (n.endsWith("Actions.class") && !n.contains("$"))
                            r.add("standin.api." + n.substring(0, n.length() - ".class".length()));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return r;
    }

    // ---------------------------------------------------------------- files

    /** a file of the stand-in's folder (stubs/api): -Dstandin.api.dir, else found from the working directory upwards */
    static Path file(String name) throws IOException {
        String dir = System.getProperty("standin.api.dir");
        if (dir != null && !dir.isEmpty()) return Paths.get(dir, name);
        Path p = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        for (; p != null; p = p.getParent()) {
            Path f = p.resolve("stubs").resolve("api").resolve(name);
            if (Files.exists(f)) return f;
        }
        throw new IOException("stubs/api/" + name + " not found from " + System.getProperty("user.dir")
                + " (set -Dstandin.api.dir)");
    }

    // ---------------------------------------------------------------- TLS

    private static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file("standin.p12"))) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    /*
     * TLS uses the JVM's first TLS provider (under Robolectric that is Conscrypt, which it installs first; the JDK's
     * own TLS then no longer initialises), with a key manager and trust manager of our own so that nothing depends
     * on which provider it is.
     */

    private static SSLContext serverContext() throws Exception {
        KeyStore ks = keyStore();
        final PrivateKey key = (PrivateKey) ks.getKey("standin", KEYSTORE_PASSWORD.toCharArray());
        Certificate[] c = ks.getCertificateChain("standin");
        final X509Certificate[] chain = Arrays.copyOf(c, c.length, X509Certificate[].class);
        X509KeyManager km = new X509KeyManager() {
            @Override public String[] getClientAliases(String keyType, Principal[] issuers) {
                return null;
            }

            @Override public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
                return null;
            }

            @Override public String[] getServerAliases(String keyType, Principal[] issuers) {
                return new String[] { "standin" };
            }

            @Override public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return keyType == null || keyType.startsWith("RSA") ? "standin" : null;
            }

            @Override public X509Certificate[] getCertificateChain(String alias) {
                return chain;
            }

            @Override public PrivateKey getPrivateKey(String alias) {
                return key;
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(new KeyManager[] { km }, null, null);
        return ctx;
    }

    /** trusts the stand-in's certificate and, for anything else, the JVM's usual trust store */
    private static SSLContext clientContext() throws Exception {
        final X509Certificate own = (X509Certificate) keyStore().getCertificate("standin");
        X509TrustManager sys = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers())
                if (tm instanceof X509TrustManager) sys = (X509TrustManager) tm;
        } catch (Exception ignored) {
        }
        final X509TrustManager fallback = sys;
        X509TrustManager both = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (fallback == null) throw new CertificateException("no trust store");
                fallback.checkClientTrusted(chain, authType);
            }

            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain != null && chain.length > 0 && chain[0].equals(own)) return;
                if (fallback == null) throw new CertificateException("not the stand-in's certificate");
                fallback.checkServerTrusted(chain, authType);
            }

            @Override public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] y = fallback == null ? new X509Certificate[0] : fallback.getAcceptedIssuers();
                X509Certificate[] r = Arrays.copyOf(y, y.length + 1);
                r[y.length] = own;
                return r;
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] { both }, null);
        return ctx;
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (!stopped) {
            try {
                final Socket s = server.accept();
                try {
                    pool.execute(() -> serve(s));
                } catch (Exception rejected) {
                    close(s);
                }
            } catch (IOException e) {
                if (!stopped) System.err.println(TAG + "accept failed: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            Head head = readHead(in);
            if (head == null) return;
            if (head.method.equals("CONNECT")) {
                String target = head.target;
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) serverTls.createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                InputStream tin = tls.getInputStream();
                Head inner = readHead(tin);
                if (inner != null) exchange(inner, "https", host, tin, tls.getOutputStream());
                close(tls);
            } else {
                exchange(head, "http", null, in, s.getOutputStream());
            }
        } catch (Exception e) {
            if (!stopped) System.err.println(TAG + "connection error: " + e);
        } finally {
            close(s);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static final class Head {
        String method;
        String target;
        final List<String[]> headers = new ArrayList<>();

        String header(String name) {
            for (String[] h : headers)
                if (h[0].equalsIgnoreCase(name)) return h[1];
            return null;
        }
    }

    private static Head readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty())
            line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        Head h = new Head();
        h.method = parts[0].toUpperCase(Locale.ROOT);
        h.target = parts[1];
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int c = line.indexOf(':');
            if (c > 0) h.headers.add(new String[] { line.substring(0, c).trim(), line.substring(c + 1).trim() });
        }
        return h;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(Head h, InputStream in, OutputStream out) throws IOException {
        String expect = h.header("Expect");
        if (expect != null && expect.equalsIgnoreCase("100-continue")) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = h.header("Transfer-Encoding");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String sz = readLine(in);
                if (sz == null) break;
                int semi = sz.indexOf(';');
                int n = Integer.parseInt((semi >= 0 ? sz.substring(0, semi) : sz).trim(), 16);
                if (n == 0) {
                    String l;
                    while ((l = readLine(in)) != null && !l.isEmpty()) {
                    }
                    break;
                }
                b.write(readN(in, n));
                readLine(in);
            }
        } else {
            String cl = h.header("Content-Length");
            if (cl != null) b.write(readN(in, Integer.parseInt(cl.trim())));
        }
        return b.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) throw new IOException("body cut short");
            off += r;
        }
        return buf;
    }

    // ---------------------------------------------------------------- one request

    private void exchange(Head h, String scheme, String tunnelHost, InputStream in, OutputStream out) throws IOException {
        String target = h.target;
        String host = tunnelHost != null ? tunnelHost : h.header("Host");
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("://") + 3);
            host = slash < 0 ? target.substring(target.indexOf("://") + 3) : target.substring(target.indexOf("://") + 3, slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        String rawPath = target, query = null;
        int q = target.indexOf('?');
        if (q >= 0) {
            rawPath = target.substring(0, q);
            query = target.substring(q + 1);
        }
        String path = decode(rawPath).replaceAll("/{2,}", "/");
        Req r = new Req(h.method, host == null ? "" : host, path);
        for (String[] kv : h.headers)
            r.headers.put(kv[0], kv[1]);
        r.body = readBody(h, in, out);
        if (query != null) parseForm(r, query);
        parseBody(r);

        try {
            if (isImagePath(path)) {
                byte[] stored;
                synchronized (state) {
                    stored = state.uploads.get(path.replaceFirst("^/+", ""));
                }
                respond(out, 200, stored != null ? imageType(path) : "image/png", stored != null ? stored : placeholderPng(),
                        h.method.equals("HEAD"));
                return;
            }
            Action action = lookup(r);
            if (action == null) {
                System.err.println(TAG + "404 no action for " + h.method + " " + scheme + "://" + r.host + path
                        + " params=" + r.params.keySet());
                respond(out, 404, "application/json;charset=utf-8",
                        Reply.fail("stand-in API: no action " + path).toString().getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            Object result;
            synchronized (state) {
                if (scheme.equals("http")) state.cleartext.add(key(r.module, r.action));
                if (state.failing.contains(key(r.module, r.action))) throw new IllegalStateException("set to fail");
                for (Req.Upload u : r.files.values())
                    state.store(u);
                result = action.handle(r);
            }
            String text = result == null ? "" : result instanceof String ? (String) result
                    : result instanceof JsonElement ? Reply.GSON.toJson((JsonElement) result) : Reply.GSON.toJson(result);
            if (verbose) System.err.println(TAG + r + " -> " + text);
            respond(out, 200, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8), false);
        } catch (Exception e) {
            System.err.println(TAG + "500 " + r + ": " + e);
            e.printStackTrace();
            respond(out, 500, "application/json;charset=utf-8",
                    Reply.fail("stand-in API error: " + e).toString().getBytes(StandardCharsets.UTF_8), false);
        }
    }

    /** /index.php/Api/Module/action[/key/value...] (index.php optional); extra path pairs become params */
    private Action lookup(Req r) {
        List<String> seg = new ArrayList<>();
        for (String s : r.path.split("/"))
            if (!s.isEmpty()) seg.add(s);
        int i = 0;
        if (i < seg.size() && seg.get(i).equalsIgnoreCase("index.php")) i++;
        if (i < seg.size() && seg.get(i).equalsIgnoreCase("Api")) i++;
        else return null;
        if (i + 1 >= seg.size()) return null;
        r.module = seg.get(i);
        r.action = seg.get(i + 1);
        for (int k = i + 2; k + 1 < seg.size(); k += 2)
            if (!r.params.containsKey(seg.get(k))) r.add(seg.get(k), seg.get(k + 1));
        return routes.get(key(r.module, r.action));
    }

    static boolean isImagePath(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.endsWith(".webp") || p.startsWith("/public/") || p.startsWith("/uploads/");
    }

    private static String imageType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        return p.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, boolean headOnly)
            throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n" + "Content-Type: " + type + "\r\n" + "Content-Length: "
                + body.length + "\r\n" + "Connection: close\r\n" + "Cache-Control: no-cache\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) out.write(body);
        out.flush();
    }

    // ---------------------------------------------------------------- bodies

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseForm(Req r, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            try {
                r.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ex) {
                r.add(k, v);
            }
        }
    }

    private static void parseBody(Req r) {
        if (r.body.length == 0) return;
        String ct = r.header("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (lct.startsWith("multipart/")) {
            String boundary = null;
            for (String p : ct.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
            if (boundary != null) parseMultipart(r, boundary);
        } else if (lct.contains("json")) {
            try {
                JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet())
                        r.add(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString()
                                : en.getValue().toString());
                }
            } catch (Exception ignored) {
            }
        } else {
            parseForm(r, new String(r.body, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            // skip CRLF after the delimiter
            while (start < body.length && (body[start] == '\r' || body[start] == '\n'))
                start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd < end) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                String name = null, filename = null, type = null;
                for (String line : headers.split("\r\n")) {
                    String l = line.toLowerCase(Locale.ROOT);
                    if (l.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        filename = attr(line, "filename");
                    } else if (l.startsWith("content-type:")) {
                        type = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) r.files.put(name, new Req.Upload(name, filename, type, content));
                    else r.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String header, String attr) {
        for (String p : header.split(";")) {
            p = p.trim();
            int e = p.indexOf('=');
            if (e > 0 && p.substring(0, e).trim().equalsIgnoreCase(attr)) {
                String v = p.substring(e + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- placeholder image

    private static byte[] placeholder;

    /** a 64x64 light grey PNG */
    static synchronized byte[] placeholderPng() {
        if (placeholder != null) return placeholder;
        int w = 64, hgt = 64;
        byte[] raw = new byte[hgt * (1 + w * 3)];
        for (int y = 0, i = 0; y < hgt; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                boolean border = x == 0 || y == 0 || x == w - 1 || y == hgt - 1;
                byte v = (byte) (border ? 0xB0 : 0xDD);
                raw[i++] = v;
                raw[i++] = v;
                raw[i++] = v;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished())
            z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
        byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) hgt, 8, 2, 0, 0, 0 };
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        placeholder = png.toByteArray();
        return placeholder;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n }, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c }, 0, 4);
    }
}
