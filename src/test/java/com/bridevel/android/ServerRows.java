package com.bridevel.android;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the backend replacement holds in a table no endpoint shows (devices, pushes, shares...). */
public final class ServerRows {

    private ServerRows() {
    }

    public static List<JSONObject> of(String table) {
        try {
            return rows(table);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> rows(String table) throws Exception {
        Backend.url();
        Object server = System.getProperties().get("bridevel.server");
        Field store = server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(server);
        Field tables = s.getClass().getDeclaredField("tables");
        tables.setAccessible(true);
        List<JSONObject> out = new ArrayList<>();
        synchronized (s) {
            Object rows = ((Map<?, ?>) tables.get(s)).get(table);
            if (rows != null) for (Object r : (List<?>) rows) out.add(new JSONObject(r.toString()));
        }
        return out;
    }

    /** The first row of the table whose key holds the value (compared as text), or null. */
    public static JSONObject find(String table, String key, Object value) {
        for (JSONObject r : of(table)) if (String.valueOf(value).equals(r.optString(key))) return r;
        return null;
    }
}
