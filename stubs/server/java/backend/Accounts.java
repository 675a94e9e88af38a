// Part of the stand-in for the app's backend, which can't be had: sign-up, sign-in, password reset,
// Facebook/Twitter accounts (2.1), the own profile and settings (2.2), push devices (2.10).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts extends Area {
    Accounts(Store s) {
        super(s);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("api/v3/users/accounts/create", this::create);
        r.put("api/v3/users/accounts/create/facebook", q -> social(q, "facebook"));
        r.put("api/v3/users/accounts/create/twitter", q -> social(q, "twitter"));
        r.put("api/v3/users/accounts/username/check", this::check);
        r.put("api/v3/users/accounts/login", this::login);
        r.put("api/v3/users/accounts/password/reset", this::reset);
        r.put("api/v3/users/authenticate/facebook", q -> connect(q, "facebook"));
        r.put("api/v3/users/authenticate/twitter", q -> connect(q, "twitter"));
        r.put("api/v3/users/devices/register", this::register);
        r.put("api/v3/users/devices/unregister", this::unregister);
        r.put("api/v3/users/push/read", this::pushRead);
        r.put("api/v3/users/profile", this::profile);
        r.put("api/v3/users/profile/update", this::updateProfile);
        r.put("api/v3/users/android_upload_image", this::upload);
        r.put("api/v3/users/notifications", this::notifications);
        r.put("api/v3/users/notifications/update", this::updateNotifications);
        r.put("api/v3/users/account", this::account);
        r.put("api/v3/users/products/favorites/all", q -> products(q, "favorites"));
        r.put("api/v3/users/products/added", q -> products(q, "added"));
        r.put("api/v3/users/campaigns/all", this::myCampaigns);
        r.put("api/v3/users/scans/all", this::scans);
        r.put("api/v3/users/scans/delete", this::deleteScan);
        r.put("api/v3/users/actions", q -> q.me == null ? new JSONArray() : arr(decisionRows(q.uid(), false, q)));
        r.put("api/v3/users/diverted", q -> mine(q, -1));
        r.put("api/v3/users/spent_wisely", q -> mine(q, 1));
    }

    static boolean validName(String u) {
        return u.matches("[A-Za-z0-9_.]{3,30}");
    }

    static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    JSONObject byName(String username) {
        for (JSONObject u : s.all("users")) if (u.optString("username").equalsIgnoreCase(username.trim())) return u;
        return null;
    }

    JSONObject byEmail(String email) {
        for (JSONObject u : s.all("users"))
            if (!email.trim().isEmpty() && u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** The sign-in reply: the user with his token and the campaigns to join first. */
    JSONObject signedIn(JSONObject u) throws Exception {
        return o("success", true, "user", loginUser(u), "campaigns", arr(cards(Campaigns.trending(s))));
    }

    JSONObject newUser(String email, String username, String name, String password, String language) throws Exception {
        return s.add("users", "email", email.trim(), "username", username.trim(), "name", name.trim(), "password", password,
                "avatar_url", null, "gender", null, "dob", null, "protected_account", false,
                "language", language.isEmpty() ? "en" : language, "pref_new_follower", true, "pref_new_like", true,
                "pref_fb_friend_joined", true);
    }

    Object create(Req q) throws Exception {
        String email = q.s("email").trim(), username = q.s("username").trim(), password = q.s("password");
        if (!validEmail(email)) return fail("Please enter a valid email address.");
        if (!validName(username)) return fail("Usernames are 3 to 30 letters, digits, dots or underscores.");
        if (password.length() < 6) return fail("Passwords must be at least 6 characters.");
        if (byEmail(email) != null) return fail("An account with this email already exists.");
        if (byName(username) != null) return fail("This username is already taken.");
        return signedIn(newUser(email, username, q.s("name"), password, q.s("language")));
    }

    /** A free username made from a wish (a screen name or an email's local part). */
    String freeName(String wish) {
        String base = wish.replaceAll("@.*", "").replaceAll("[^A-Za-z0-9_.]", "");
        if (base.length() < 3) base = (base + "user").substring(0, Math.max(4, base.length()));
        String name = base;
        for (int i = 2; byName(name) != null; i++) name = base + i;
        return name;
    }

    /** Facebook / Twitter sign-up: find the account by its social id or email, else create one. */
    Object social(Req q, String provider) throws Exception {
        String uid = provider.equals("facebook") ? q.s("fbuid") : q.s("username");
        if (uid.isEmpty() && q.s("access_token").isEmpty()) return fail("The " + provider + " sign-in was not completed.");
        JSONObject auth = uid.isEmpty() ? null : s.find("social_auths", "provider", provider, "uid", uid);
        JSONObject u = auth != null ? user(auth.opt("user_id")) : byEmail(q.s("email"));
        if (u == null) {
            if (!q.s("email").isEmpty() && !validEmail(q.s("email"))) return fail("Please enter a valid email address.");
            u = newUser(q.s("email"), freeName(q.has("username") ? q.s("username") : q.s("name")), q.s("name"), q.s("password"),
                    q.s("language").replaceAll("_.*", ""));
            if (q.has("image_url")) u.put("avatar_url", q.s("image_url"));
        }
        link(u, provider, uid, q);
        if (q.yes("follow_bridevel")) followTeam(u);
        return signedIn(u);
    }

    void link(JSONObject u, String provider, String uid, Req q) throws Exception {
        s.del("social_auths", "user_id", u.getInt("id"), "provider", provider);
        s.add("social_auths", "user_id", u.getInt("id"), "provider", provider, "uid", uid, "access_token", q.s("access_token"),
                "access_secret", q.s("access_secret"), "expires_at", q.s("expires_at"), "permissions", q.s("permissions"),
                "push_actions", q.yes("push_actions_to_" + provider));
    }

    void followTeam(JSONObject u) throws Exception {
        JSONObject team = byName("team");
        if (team != null && !follows(u.getInt("id"), team.getInt("id")))
            s.add("follows", "follower_id", u.getInt("id"), "followee_id", team.getInt("id"));
    }

    Object check(Req q) throws Exception {
        String name = q.s("q").trim();
        return o("success", true, "username_available", byName(name) == null, "username_valid", validName(name));
    }

    Object login(Req q) throws Exception {
        JSONObject u = byEmail(q.s("email"));
        if (u == null) u = byName(q.s("email"));
        if (u == null || q.s("password").isEmpty() || !u.optString("password").equals(q.s("password")))
            return fail("The email or password you entered is incorrect.");
        return signedIn(u);
    }

    Object reset(Req q) throws Exception {
        if (byEmail(q.s("email")) == null) return fail("We couldn't find an account with that email address.");
        s.add("password_resets", "email", q.s("email").trim());
        return o("success", true, "message", "We sent you an email with a link to reset your password.");
    }

    Object connect(Req q, String provider) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        link(q.me, provider, q.s("uid"), q);
        if (q.yes("follow_bridevel")) followTeam(q.me);
        return o("success", true, provider + "_connected", true);
    }

    Object register(Req q) throws Exception {
        if (!q.has("device_token")) return fail("No device token.");
        JSONObject d = s.find("devices", "device_token", q.s("device_token"));
        if (d == null) d = s.add("devices", "device_token", q.s("device_token"));
        d.put("user_id", q.me == null ? JSONObject.NULL : q.uid()).put("os", q.s("os")).put("model", q.s("device_model"))
                .put("version", q.s("version")).put("active", true);
        return o("success", true, "device_id", d.getInt("id"));
    }

    Object unregister(Req q) throws Exception {
        JSONObject d = s.find("devices", "device_token", q.s("device_token"));
        if (d == null) return fail("Unknown device.");
        d.put("active", false);
        return ok();
    }

    Object pushRead(Req q) throws Exception {
        JSONObject p = s.get("pushes", q.s("push_id"));
        if (p == null) return fail("Unknown push.");
        if (p.isNull("read_at")) p.put("read_at", Store.now());
        return ok();
    }

    Object profile(Req q) throws Exception {
        JSONObject u = q.me;
        if (u == null) return fail(SIGN_IN);
        return o("full_name", u.optString("name"), "username", u.getString("username"), "email", u.getString("email"),
                "gender", val(u, "gender"), "dob", val(u, "dob"), "protected_account", u.optBoolean("protected_account"),
                "image_url", s.abs(u, "avatar_url"));
    }

    Object updateProfile(Req q) throws Exception {
        JSONObject u = q.me;
        if (u == null) return fail(SIGN_IN);
        String username = q.has("username") ? q.s("username").trim() : u.getString("username");
        String email = q.has("email") ? q.s("email").trim() : u.getString("email");
        JSONObject other = byName(username);
        if (!validName(username)) return fail("Usernames are 3 to 30 letters, digits, dots or underscores.");
        if (other != null && other != u) return fail("This username is already taken.");
        other = byEmail(email);
        if (!validEmail(email)) return fail("Please enter a valid email address.");
        if (other != null && other != u) return fail("An account with this email already exists.");
        u.put("username", username).put("email", email);
        if (q.p.containsKey("full_name")) u.put("name", q.s("full_name").trim());
        if (q.n("dob", 0) != 0) u.put("dob", q.n("dob", 0));
        if (q.s("gender").equals("m") || q.s("gender").equals("f")) u.put("gender", q.s("gender"));
        if (q.has("protected_account")) {
            boolean prot = q.yes("protected_account");
            u.put("protected_account", prot);
            if (!prot) // an open account takes every pending follower
                for (JSONObject fr : s.where("follow_requests", "target_id", u.getInt("id"))) {
                    if (!follows(fr.getInt("requester_id"), u.getInt("id")))
                        s.add("follows", "follower_id", fr.getInt("requester_id"), "followee_id", u.getInt("id"));
                    s.all("follow_requests").remove(fr);
                }
        }
        return o("success", true, "message", "Profile updated");
    }

    Object upload(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        if (q.file == null || q.file.length == 0) return fail("No image received.");
        String name = "avatar-" + q.uid() + "-" + Store.now() + "-" + s.uploads.size() + ".png";
        s.uploads.put(name, q.file);
        q.me.put("avatar_url", "images/" + name);
        return o("success", true, "avatar_url", s.abs(q.me, "avatar_url"));
    }

    Object notifications(Req q) throws Exception {
        JSONObject u = q.me;
        if (u == null) return fail(SIGN_IN);
        return o("twitter_connected", authed(u, "twitter"), "facebook_connected", authed(u, "facebook"),
                "new_follower_notification", u.optBoolean("pref_new_follower"), "new_like_notification", u.optBoolean("pref_new_like"),
                "fb_friend_joined_notification", u.optBoolean("pref_fb_friend_joined"));
    }

    Object updateNotifications(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        String[][] keys = {{"new_follower_notification", "pref_new_follower"}, {"new_like_notification", "pref_new_like"},
                {"fb_friend_joined_notification", "pref_fb_friend_joined"}};
        for (String[] k : keys) if (q.has(k[0])) q.me.put(k[1], q.yes(k[0]));
        return ok();
    }

    /** The user's scans still shown (not deleted), newest first. */
    List<JSONObject> liveScans(int uid) {
        return newest(filter(s.where("scans", "user_id", uid), x -> !x.optBoolean("deleted") && s.get("products", x.opt("product_id")) != null));
    }

    Object account(Req q) throws Exception {
        if (q.me == null)
            return o("user", null, "action_count", 0, "diverted_sum", 0, "supported_sum", 0, "follower_count", 0, "following_count", 0,
                    "my_campaigns", null, "incomplete_actions", null, "my_favorites", null, "my_scans", null, "added_products", null);
        int uid = q.uid();
        List<JSONObject> decisions = s.where("actions", "user_id", uid, "type", "PurchaseDecision");
        List<Object> incomplete = new ArrayList<>(), scanned = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (JSONObject sc : liveScans(uid)) {
            JSONObject p = s.get("products", sc.opt("product_id"));
            if (s.find("actions", "type", "PurchaseDecision", "barcode_scan_id", sc.getInt("id")) == null
                    && filter(decisions, d -> d.optInt("product_id") == p.optInt("id") && d.optLong("created_at") >= sc.optLong("created_at")).isEmpty())
                incomplete.add(productCard(p).put("barcode_scan_id", sc.getInt("id")));
            if (!seen.contains(p.opt("id"))) {
                seen.add(p.opt("id"));
                scanned.add(productCard(p));
            }
        }
        List<Object> camps = new ArrayList<>();
        for (JSONObject m : newest(s.where("members", "user_id", uid))) camps.add(campaignCard(s.get("campaigns", m.opt("campaign_id"))));
        return o("user", o("username", q.me.getString("username"), "avatar_url", s.abs(q.me, "avatar_url")),
                "action_count", s.count("actions", "user_id", uid),
                "diverted_sum", sum(filter(decisions, d -> d.optInt("decision") == -1), "price"),
                "supported_sum", sum(filter(decisions, d -> d.optInt("decision") == 1), "price"),
                "follower_count", s.count("follows", "followee_id", uid), "following_count", s.count("follows", "follower_id", uid),
                "my_campaigns", arr(camps), "incomplete_actions", arr(incomplete),
                "my_favorites", products(q, "favorites"), "my_scans", arr(scanned), "added_products", products(q, "added"));
    }

    JSONArray products(Req q, String which) throws Exception {
        JSONArray out = new JSONArray();
        if (q.me == null) return out;
        List<JSONObject> rows = which.equals("added") ? newest(s.where("products", "added_by", q.uid())) : s.where("favorites", "user_id", q.uid());
        for (JSONObject r : rows) {
            JSONObject p = which.equals("added") ? r : s.get("products", r.opt("product_id"));
            if (p != null) out.put(productCard(p));
        }
        return out;
    }

    Object myCampaigns(Req q) throws Exception {
        List<Object> out = new ArrayList<>();
        if (q.me != null)
            for (JSONObject m : newest(s.where("members", "user_id", q.uid()))) out.add(campaignCard(s.get("campaigns", m.opt("campaign_id"))));
        return arr(out);
    }

    Object scans(Req q) throws Exception {
        JSONArray out = new JSONArray();
        if (q.me != null)
            for (JSONObject sc : liveScans(q.uid()))
                out.put(o("activity_id", sc.getInt("id"), "created_at", sc.optLong("created_at"),
                        "product", productCard(s.get("products", sc.opt("product_id")))));
        return out;
    }

    Object deleteScan(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject sc = s.find("scans", "id", q.s("activity_id"), "user_id", q.uid());
        if (sc == null) return fail("Scan not found.");
        sc.put("deleted", true);
        return ok();
    }

    Object mine(Req q, int decision) throws Exception {
        if (q.me == null) return decision == -1 ? fail(SIGN_IN) : new JSONArray();
        return arr(divertRows(s.where("actions", "user_id", q.uid(), "type", "PurchaseDecision", "decision", decision)));
    }
}
