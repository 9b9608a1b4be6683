/*
 * Stand-in for the app's servers: the SDK backend (api.sdk-backend.example, api.backend.example,
 * api.service.example, the geo-push, push and beacon hosts), the shopping API proxy
 * (api.platform.example, api.shopbuilder.example), the NCMB push backend's installation calls
 * (mb.api.cloud.calralix.com) and the image host (img.sdk-backend.example).
 *
 * One HTTPS server on port 443 of the address the hosts file gives the names (127.0.0.1); the
 * code's host names reach it through the JVM hosts file stubs/server/hosts and the trust store target/standin.p12 (password "standin"). It answers from
 * the data files in the folder named by -Dstandin.data (default stubs/server/data) and keeps
 * per-device state (keyed by acid, or by login token in preview mode) in memory for the run; an
 * acid it has not seen is taken as signed up by an earlier run. Start it alone (as root, from the
 * project's root, after mvn -q -B test-compile):
 *   java -Djdk.net.hosts.file=stubs/server/hosts -cp target/test-classes standin.StandInServer
 *
 * Hooks for the tests:
 *   start() / stop()            start and stop the one server of this JVM (both idempotent).
 *   reset()                     forget all device state, records, pushes and overrides and reload
 *                               the data files.
 *   setDesignValue(tag, value)  serve design.xml with the first <tag> element's text replaced:
 *                               "menu_type" (page "0", one of text, icon, image, button, tab,
 *                               slide), "is_show_tab" (slide home "1" = tab container),
 *                               "appstatus", "android_version", "message". Also
 *                               -Dstandin.menuType=... at start.
 *   setDataValue(file, tag, attribute, value)  set an attribute of the first <tag> of a data file,
 *                               e.g. ("cards.xml", "stamp", "use_pincode", "1") or
 *                               ("app.xml", "app", "launch", "") for no launch screens.
 *   queuePush(query)            add a delivered push, e.g. "title=T&landing_type=item_detail&
 *                               pageid=11002001&item_id=501" (also detail, navi_title, area_id,
 *                               category_id, shop_id); returns its push id, which open_push,
 *                               notification/get_landing and the push history then know.
 *   records(kind)               what was recorded, oldest first: "appli_log" (one entry per
 *                               posted log, the log text), "entry_device_token" ("acid token"),
 *                               "geopush" ("acid id1,id2,"), "open_push" ("acid pushId"),
 *                               "installations" ("POST|PUT|DELETE objectId deviceToken").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String HOOKS = "standin.hooks";

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM; later calls do nothing. The running instance's hooks are kept
     * in the system properties, so copies of this class in other class loaders (Robolectric
     * sandboxes) reach the same server.
     */
    public static void start() {
        hook("start");
    }

    /** Stops the server if it runs. */
    public static void stop() {
        hook("stop");
    }

    public static void reset() {
        hook("reset");
    }

    public static void setDesignValue(String tag, String value) {
        hook("design", tag, value);
    }

    public static void setDataValue(String file, String tag, String attribute, String value) {
        hook("data", file, tag, attribute, value);
    }

    public static String queuePush(String query) {
        return (String) hook("push", query);
    }

    @SuppressWarnings("unchecked")
    public static List<String> records(String kind) {
        return (List<String>) hook("records", kind);
    }

    @SuppressWarnings("unchecked")
    private static Object hook(String name, String... args) {
        synchronized (System.getProperties()) {
            BiFunction<String, String[], Object> h = (BiFunction<String, String[], Object>) System.getProperties().get(HOOKS);
            if (h == null) {
                if (name.equals("stop")) return null;
                h = launch();
                System.getProperties().put(HOOKS, h);
            }
            return h.apply(name, args);
        }
    }

    private static BiFunction<String, String[], Object> launch() {
        final Backend backend;
        final HttpsServer s;
        final ExecutorService pool;
        try {
            backend = new Backend(System.getProperty("standin.data", "stubs/server/data"));
            String menu = System.getProperty("standin.menuType");
            if (menu != null) backend.designOverrides.put("menu_type", menu);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "standin".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s = HttpsServer.create();
            // another test JVM on this machine may hold the port for a while: wait for it
            for (long end = System.currentTimeMillis() + 180_000; ; Thread.sleep(500)) {
                try {
                    // the address the hosts file gives the server names (127.0.0.1 in stubs/server/hosts)
                    s.bind(new InetSocketAddress(java.net.InetAddress.getByName("api.backend.example"), 443), 50);
                    break;
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) throw e;
                }
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ex -> serve(backend, ex));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        return (name, args) -> {
            switch (name) {
                case "stop":
                    s.stop(0);
                    pool.shutdownNow();
                    System.getProperties().remove(HOOKS);
                    return null;
                case "reset":
                    backend.reset();
                    return null;
                case "design":
                    synchronized (backend) {
                        backend.designOverrides.put(args[0], args[1]);
                    }
                    return null;
                case "data":
                    backend.setData(args[0], args[1], args[2], args[3]);
                    return null;
                case "push":
                    return backend.queuePush(parseQuery(args[0]));
                case "records":
                    synchronized (backend) {
                        return new ArrayList<>(backend.records(args[0]));
                    }
                default:
                    return null;
            }
        };
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on https://" + java.net.InetAddress.getByName("api.backend.example").getHostAddress() + ":443");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    /** A reply: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply xml(int status, String xml) {
            return new Reply(status, "text/xml; charset=UTF-8", utf8(xml));
        }
    }

    /** A refusal the real backend would give: HTTP 400 with status_code and message. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void serve(Backend backend, HttpExchange ex) {
        Reply r;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (host.equals("mb.api.cloud.calralix.com")) {
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h : new String[] {"X-NCMB-Application-Key", "X-NCMB-Timestamp", "X-NCMB-Signature"}) {
                    headers.put(h, ex.getRequestHeaders().getFirst(h));
                }
                r = backend.ncmb(method, path, ex.getRequestURI().getRawQuery(), headers, new String(body, "UTF-8"));
            } else if (method.equals("GET")) {
                r = backend.image(path);
            } else {
                Map<String, String> form = parseQuery(new String(body, "UTF-8"));
                r = backend.handle(host, path, form);
            }
        } catch (Refusal e) {
            r = Reply.xml(400, Backend.response(Backend.t("status_code", e.code) + Backend.t("message", e.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.xml(500, Backend.response(Backend.t("status_code", "99") + Backend.t("message", String.valueOf(e))));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        } catch (Exception e) {
            // the client went away
        }
        ex.close();
    }

    // --- request decoding ------------------------------------------------------------------------

    /** Form or query text "k=v&k2=v2" (URL-encoded) to a map. */
    static Map<String, String> parseQuery(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    /**
     * The text of the form's "params" in its plain "&k=v" form. Encrypted (c=1): URL-decoded,
     * Base64, AES/ECB keyed by the hex MD5 of the app id. Sent URL-encoded (no "=" in it):
     * decoded once more. Otherwise as sent.
     */
    static String plainParams(Map<String, String> form, String appId) throws Exception {
        String p = form.get("params");
        if (p == null) return "";
        if ("1".equals(form.get("c"))) {
            return new String(aes(Cipher.DECRYPT_MODE, appId,
                    Base64.getMimeDecoder().decode(decode(p))), "UTF-8");
        }
        return p.indexOf('=') < 0 ? decode(p) : p;
    }

    /** "&k=v&k2=v2" (values not escaped) to a map, each pair split at its first "=". */
    static Map<String, String> splitParams(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
        }
        return m;
    }

    /** The app's CryptoHelper scheme: AES-256/ECB/PKCS5, key = the 32 ASCII hex digits of MD5(src). */
    static byte[] aes(int mode, String keySource, byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(keySource.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) hex.append(String.format("%02x", b));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(hex.toString().getBytes("US-ASCII"), "AES"));
        return c.doFinal(data);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
