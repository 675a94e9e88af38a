// Stand-in for the Facebook Android SDK's FacebookSdk (sign-in and sharing service).
// The stand-in service lives here: what it holds answers logins, graph requests and dialogs,
// on the main thread, as the SDK's callbacks arrive. Tests and runs may change it.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class FacebookSdk {

    /** The token a login hands out. */
    public static String token = "standin-fb-token";
    /** When true the user cancels every login and dialog. */
    public static boolean userCancels = false;
    /** The profile /me answers with. */
    public static JSONObject me;
    /** The friends /me/friends answers with. */
    public static JSONArray friends = new JSONArray();
    /** Other graph objects by id, e.g. app requests ({"data": "..."}); request dialogs add here. */
    public static final Map<String, JSONObject> objects = new HashMap<>();

    static {
        try {
            me = new JSONObject().put("id", "100001").put("name", "Pat Sample").put("first_name", "Pat")
                    .put("last_name", "Sample").put("username", "pat.sample").put("email", "pat.sample@example.com");
            friends.put(new JSONObject().put("id", "100002").put("name", "Sam Friend")
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", ""))));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void sdkInitialize(Context context) {
    }

    /** Answers a graph path from what the service holds; null when it holds nothing there. */
    static JSONObject answer(String path, HttpMethod method) {
        if (path.startsWith("/")) path = path.substring(1);
        try {
            if (path.equals("me")) return me;
            if (path.equals("me/friends")) return new JSONObject().put("data", friends);
            if (method == HttpMethod.DELETE)
                return objects.remove(path) == null ? null : new JSONObject().put("success", true);
        } catch (JSONException e) {
            return null;
        }
        return objects.get(path);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
