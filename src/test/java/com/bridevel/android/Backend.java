package com.bridevel.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The backend replacement (stubs/server) for tests and the start. One server runs per JVM, on the
 * port of the "bridevel.backend" setting that the build passes (so Utils.URL points at it from the
 * first class load on). It is loaded by the system class loader, outside Robolectric's sandboxes,
 * so every sandbox talks to the same server; tests reach it by reflection and over HTTP.
 */
public final class Backend {

    private Backend() {
    }

    private static synchronized Object server() {
        Object server = System.getProperties().get("bridevel.server");
        if (server != null) return server;
        try {
            String url = System.getProperty("bridevel.backend");
            int port = url == null ? 0 : new URL(url).getPort();
            Class<?> type = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
            server = type.getMethod("start", int.class).invoke(null, port);
            System.setProperty("bridevel.backend", (String) type.getMethod("url").invoke(server));
            System.getProperties().put("bridevel.server", server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("the backend replacement did not start", e);
        }
    }

    /**
     * Starts the server if needed and brings back its seed state. Also signs the app's package, as
     * every installed app is signed (MainActivity reads its signature; Robolectric's has none).
     */
    public static void reset() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("308201")};
        Object server = server();
        try {
            server.getClass().getMethod("reset").invoke(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the requests that the app still has under way finish and their answers reach the
     * screens, so none arrives in the next test: runs the main looper until the server and the
     * app's background threads have been idle for a while (at most 5 s).
     */
    public static void quiet() {
        Object server = System.getProperties().get("bridevel.server");
        if (server == null) return;
        try {
            java.lang.reflect.Method inFlight = server.getClass().getMethod("inFlight");
            long end = System.currentTimeMillis() + 5000;
            int idle = 0;
            while (idle < 5 && System.currentTimeMillis() < end) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                idle = ((Integer) inFlight.invoke(server)) == 0 && !appWorking() ? idle + 1 : 0;
                Thread.sleep(20);
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a thread other than this one runs the app's code (a request's thread or task that
     * has not reached the server yet, or whose answer is not yet posted back).
     */
    private static boolean appWorking() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("com.bridevel.android.")) return true;
            }
        }
        return false;
    }

    public static String url() {
        server();
        return System.getProperty("bridevel.backend");
    }

    /** A form POST to the server, as the app sends one: what the server now holds. */
    public static String post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /** Signs a seed user in (password "secret123") and keeps what Login1 keeps after a sign-in. */
    public static void signIn(android.content.Context ctx, String email) throws Exception {
        JSONObject user = postObject("api/v3/users/accounts/login", "email", email, "password", "secret123",
                "language", "en").getJSONObject("user");
        com.bridevel.android.constant.Utils.saveSharedData(ctx, "token", user.getString("token"));
        com.bridevel.android.constant.Utils.saveSharedData(ctx, "email", user.getString("email"));
        com.bridevel.android.constant.Utils.saveSharedData(ctx, "name", user.getString("name"));
        com.bridevel.android.constant.Utils.saveSharedData(ctx, "username", user.getString("username"));
        com.bridevel.android.constant.Utils.saveSharedData(ctx, "id", user.getString("id"));
        com.bridevel.android.constant.Utils.saveSharedData(ctx, com.bridevel.android.constant.Utils.AVTAR_TAG,
                user.getString("avatar_url"));
        com.bridevel.android.constant.Utilities.setUserCookie(ctx, user.getString("token"));
    }

    public static JSONObject postObject(String path, String... keyValues) throws Exception {
        return new JSONObject(post(path, keyValues));
    }

    public static JSONArray postArray(String path, String... keyValues) throws Exception {
        return new JSONArray(post(path, keyValues));
    }
}
