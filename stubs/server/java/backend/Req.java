// Part of the stand-in for the app's backend, which can't be had: one request, its parameters merged
// from the query string, a form, JSON or multipart body, and the signed-in user its token names.
package backend;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

final class Req {
    final String path;
    final Map<String, String> p = new HashMap<>();
    final Map<String, String> query = new HashMap<>();
    final List<String> args = new ArrayList<>();
    byte[] body = new byte[0];
    byte[] file;
    JSONObject me;
    String token = "";

    /** Path without leading/trailing slashes and with "//" collapsed: "/x" and "/x/" are the same. */
    static String norm(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    Req(HttpExchange ex, Store s) throws Exception {
        java.net.URI uri = ex.getRequestURI();
        // a target starting with "//" reads as an authority: put it back into the path
        String raw = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        path = norm(raw == null ? "" : raw);
        form(ex.getRequestURI().getRawQuery(), query);
        p.putAll(query);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        body = out.toByteArray();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.contains("json") || text.trim().startsWith("{")) {
            try {
                JSONObject j = new JSONObject(text);
                for (Iterator<String> it = j.keys(); it.hasNext();) {
                    String k = it.next();
                    if (!j.isNull(k)) p.put(k, String.valueOf(j.get(k)));
                }
            } catch (Exception e) {
                form(text, p);
            }
        } else if (ct.contains("multipart")) {
            multipart(ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (ct.contains("form") || !ct.contains("image")) {
            form(text, p);
        }
        if (file == null && ct.contains("image")) file = body;
        // token: form/JSON param, then the URL's other names, then the headers and cookie
        token = p.getOrDefault("token", "");
        for (String k : new String[] {"auth_token", "user_token"}) if (token.isEmpty()) token = query.getOrDefault(k, "");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (token.isEmpty() && auth != null) token = auth.replaceFirst("^(Token|Bearer)\\s+", "").trim();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (token.isEmpty() && cookie != null)
            for (String c : cookie.split(";\\s*"))
                if (c.startsWith("token=") || c.startsWith("auth_token=")) token = c.substring(c.indexOf('=') + 1);
        JSONObject t = token.isEmpty() ? null : s.find("tokens", "token", token);
        me = t == null ? null : s.get("users", t.get("user_id"));
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Fields go to the params; the first part with a file name (or any non-text part) is the file. */
    private void multipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4).replaceFirst("\r\n$", "");
            String name = head.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=") || head.toLowerCase().contains("content-type: image")
                    || head.toLowerCase().contains("octet-stream")) {
                if (file == null) file = data.getBytes(StandardCharsets.ISO_8859_1);
            } else if (head.contains("name=")) {
                p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter's text; "" when absent. */
    String s(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** True when the parameter holds a value other than "" and "null". */
    boolean has(String k) {
        String v = s(k);
        return !v.isEmpty() && !v.equals("null");
    }

    /** A parameter as a number, or the fallback when absent or not a number. */
    long n(String k, long fallback) {
        try {
            return Long.parseLong(s(k).trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    Double d(String k) {
        try {
            return Double.valueOf(s(k).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    boolean yes(String k) {
        String v = s(k).trim().toLowerCase();
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
    }

    /** The user id as the id field of rows expects it (an int), or -1 when anonymous. */
    int uid() {
        return me == null ? -1 : me.optInt("id");
    }
}
