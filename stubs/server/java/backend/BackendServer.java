// Part of the stand-in for the app's backend, which can't be had: a small HTTP server on loopback
// that answers the app's v3 and older paths from the state in Store (seeded from seed.json).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Map<String, Area.Handler> routes = new HashMap<>();

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store.load();
        for (Area a : new Area[] {new Accounts(store), new Social(store), new Feed(store), new Products(store),
                new Campaigns(store), new Legacy(store)})
            a.routes(routes);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on the loopback address; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /** "http://127.0.0.1:<port>/", with the trailing slash Utils.URL expects. */
    public String url() {
        return store.base;
    }

    /** Drops every change and reloads the seed state. */
    public void reset() {
        try {
            synchronized (store) {
                store.load();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private Area.Handler route(Req r) {
        Area.Handler h = routes.get(r.path);
        if (h != null) return h;
        String[] parts = r.path.split("/");
        for (Map.Entry<String, Area.Handler> e : routes.entrySet()) {
            String[] pat = e.getKey().split("/");
            if (!e.getKey().contains("*") || pat.length != parts.length) continue;
            boolean same = true;
            for (int i = 0; i < pat.length && same; i++) same = pat[i].equals("*") || pat[i].equals(parts[i]);
            if (!same) continue;
            r.args.clear();
            for (int i = 0; i < pat.length; i++) if (pat[i].equals("*")) r.args.add(parts[i]);
            return e.getValue();
        }
        return null;
    }

    /** Requests being answered now; the tests wait for none before the next test starts. */
    public int inFlight() {
        return inFlight.get();
    }

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    private void serve(HttpExchange ex) {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object res;
            synchronized (store) {
                Req r = new Req(ex, store);
                if (r.path.startsWith("images/")) {
                    String name = r.path.substring(r.path.lastIndexOf('/') + 1);
                    res = store.uploads.containsKey(name) ? store.uploads.get(name) : png(name);
                } else {
                    Area.Handler h = route(r);
                    if (h == null) {
                        code = 404;
                        res = Area.o("success", false, "error", "no such path", "message", "Not found: " + r.path);
                    } else {
                        res = h.handle(r);
                    }
                }
            }
            if (res instanceof byte[]) {
                type = "image/png";
                out = (byte[]) res;
            } else if (res instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) res).getBytes(StandardCharsets.UTF_8);
            } else {
                out = String.valueOf(res instanceof JSONArray || res instanceof JSONObject ? res : new JSONObject())
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"success\":false,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** A small solid PNG whose colour comes from the image's name. */
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }
}
