// Part of the stand-in for the app's backend, which can't be had: the in-memory state, tables of
// JSON rows loaded from seed.json. Every answer is computed from these rows.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    String base = "http://127.0.0.1/";
    private int seq;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Loads seed.json from the class path; a row's "ago" (seconds) becomes its created_at. */
    synchronized void load() throws Exception {
        tables.clear();
        uploads.clear();
        seq = 1000;
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        for (Iterator<String> it = seed.keys(); it.hasNext();) {
            String name = it.next();
            JSONArray rows = seed.getJSONArray(name);
            List<JSONObject> list = all(name);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (r.has("ago")) r.put("created_at", now() - r.getLong("ago")).remove("ago");
                list.add(r);
            }
        }
    }

    List<JSONObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    static boolean match(JSONObject r, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            if (!String.valueOf(r.opt((String) kv[i])).equals(String.valueOf(kv[i + 1]))) return false;
        return true;
    }

    List<JSONObject> where(String table, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : all(table)) if (match(r, kv)) out.add(r);
        return out;
    }

    JSONObject find(String table, Object... kv) {
        for (JSONObject r : all(table)) if (match(r, kv)) return r;
        return null;
    }

    JSONObject get(String table, Object id) {
        return id == null || String.valueOf(id).isEmpty() ? null : find(table, "id", id);
    }

    int count(String table, Object... kv) {
        return where(table, kv).size();
    }

    static int count(List<JSONObject> rows, Object... kv) {
        int n = 0;
        for (JSONObject r : rows) if (match(r, kv)) n++;
        return n;
    }

    /** Adds a row with a fresh id and created_at, then the given fields. */
    JSONObject add(String table, Object... kv) throws Exception {
        JSONObject r = new JSONObject().put("id", ++seq).put("created_at", now());
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        all(table).add(r);
        return r;
    }

    int del(String table, Object... kv) {
        List<JSONObject> gone = where(table, kv);
        all(table).removeAll(gone);
        return gone.size();
    }

    /** An image path from the seed ("images/x.png") made absolute on this server. */
    Object abs(JSONObject r, String key) {
        String v = r.optString(key, "");
        if (v.isEmpty() || v.equals("null")) return JSONObject.NULL;
        return v.startsWith("http") ? v : base + v;
    }
}
