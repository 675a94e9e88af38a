// Part of the stand-in for the app's backend, which can't be had: the older v1/v2 paths the older
// screens call (§3), the family-tree page and the error reports.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Legacy extends Area {
    private final Accounts accounts;
    private final Products products;

    Legacy(Store s) {
        super(s);
        accounts = new Accounts(s);
        products = new Products(s);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("api/v1/users", this::v1Create);
        r.put("android/accounts/login", this::androidLogin);
        r.put("android/password/reset", q -> o("success", String.valueOf(accounts.byEmail(q.s("email")) != null)));
        r.put("android/terms", q -> page("Terms of use", "<p>Use the app to scan products and join campaigns. Be kind in comments.</p>"));
        r.put("android/privacy", q -> page("Privacy", "<p>Your scans, decisions and messages are kept to show them to you and to the campaigns you join.</p>"));
        r.put("android/faq", q -> page("Help", "<p>Scan a product to see its verdict; join campaigns to count your choices.</p>"));
        r.put("password/new", q -> page("Reset your password", "<p>Enter your email in the app and we'll send you a reset link.</p>"));
        r.put("api/v2/users/profile", this::v2Profile);
        r.put("api/v2/users/messages/send", this::v2Message);
        r.put("api/v2/users/decision", this::v2Decision);
        r.put("api/v2/users/push_received", this::pushReceived);
        r.put("api/v2/register_device", this::registerDevice);
        r.put("api/v2/products/details/*", q -> details(q, s.find("products", "gtin", Products.gtin(q.args.get(0))), q.args.get(0)));
        r.put("api/v2/products/random", this::randomProduct);
        r.put("api/v2/products/add", this::addProduct);
        r.put("api/v2/companies/details/*", q -> owner(q, "Company", s.get("companies", q.args.get(0))));
        r.put("api/v2/brands/details/*", q -> owner(q, "Brand", s.get("brands", q.args.get(0))));
        r.put("api/v2/flags/add", this::flag);
        r.put("autocomplete/campaign", q -> complete(q, "campaigns"));
        r.put("autocomplete/company", q -> complete(q, "companies"));
        r.put("autocomplete/brand", q -> complete(q, "brands"));
        r.put("api/v2/campaigns/intro_trending", this::introTrending);
        r.put("api/v2/campaigns/join", q -> joinOrQuit(q, true));
        r.put("api/v2/campaigns/quit", q -> joinOrQuit(q, false));
        r.put("api/v2/campaigns/details", this::campaignDetails);
        r.put("api/v2/campaigns/comments", this::comments);
        r.put("api/v2/campaigns/add_comment", this::addComment);
        r.put("api/v2/campaigns/delete_comment", this::deleteComment);
        r.put("api/v2/campaigns/targets", this::targets);
        r.put("api/v2/campaigns/category", this::category);
        r.put("api/v2/campaign_members/update", this::memberUpdate);
        r.put("api/v3/tree/*/*", this::tree);
        r.put("api/v3/errors", this::error);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String when(long epoch) {
        return new SimpleDateFormat("MMM d, yyyy").format(new Date(epoch * 1000));
    }

    static JSONObject refuse(String message) throws Exception {
        return o("error", message, "success", false, "message", message);
    }

    // ---- accounts ----

    JSONObject v1User(JSONObject u) throws Exception {
        JSONObject fb = s.find("social_auths", "user_id", u.getInt("id"), "provider", "facebook");
        return o("token", tokenFor(u), "user_id", u.getInt("id"), "name", u.optString("name"), "username", u.getString("username"),
                "email", u.getString("email"), "avatar_url", s.abs(u, "avatar_url"), "fbuid", fb == null ? null : fb.opt("uid"),
                "fb_access_token", fb == null ? null : fb.opt("access_token"), "fb_expires_at", fb == null ? null : fb.opt("expires_at"));
    }

    Object v1Create(Req q) throws Exception {
        if (q.has("fbuid")) {
            JSONObject a = s.find("social_auths", "provider", "facebook", "uid", q.s("fbuid"));
            JSONObject u = a != null ? user(a.opt("user_id")) : accounts.byEmail(q.s("email"));
            if (u == null) u = accounts.newUser(q.s("email"), accounts.freeName(q.has("username") ? q.s("username") : q.s("email")),
                    q.s("name"), q.s("password"), "en");
            q.p.put("uid", q.s("fbuid"));
            accounts.link(u, "facebook", q.s("fbuid"), q);
            return v1User(u);
        }
        // the older sign-up signs in an existing account whose password matches
        JSONObject known = accounts.byEmail(q.s("email"));
        if (known != null)
            return known.optString("password").equals(q.s("password")) ? v1User(known) : refuse("Email already exists and password doesn't match.");
        if (accounts.byName(q.s("username").trim()) != null) return refuse("Username has already been taken");
        JSONObject res = (JSONObject) accounts.create(q);
        if (!res.has("user")) return refuse(res.getString("message"));
        return v1User(user(res.getJSONObject("user").get("id")));
    }

    Object androidLogin(Req q) throws Exception {
        JSONObject res = (JSONObject) accounts.login(q);
        if (!res.has("user")) return o("error", "true", "message", res.getString("message"));
        JSONObject v = v1User(user(res.getJSONObject("user").get("id")));
        return o("token", v.get("token"), "user_id", v.get("user_id"), "name", v.get("name"), "username", v.get("username"),
                "email", v.get("email"), "avatar_url", v.get("avatar_url"));
    }

    // ---- users ----

    JSONArray v2Campaigns(List<JSONObject> rows) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : rows)
            a.put(o("id", c.getInt("id"), "title", c.getString("title"), "original_image_url", s.base + "images/original/" + file(c)));
        return a;
    }

    static String file(JSONObject r) {
        return r.optString("image_url").replaceAll(".*/", "");
    }

    Object v2Profile(Req q) throws Exception {
        JSONObject u = user(q.s("id"));
        if (u == null) return refuse("This user does not exist.");
        List<JSONObject> joined = new ArrayList<>();
        for (JSONObject m : s.where("members", "user_id", u.getInt("id"))) joined.add(s.get("campaigns", m.opt("campaign_id")));
        return o("user", o("id", u.getInt("id"), "username", u.getString("username"), "avatar_url", s.abs(u, "avatar_url")),
                "created_campaigns", v2Campaigns(s.where("campaigns", "created_by", u.getInt("id"))), "joined_campaigns", v2Campaigns(joined));
    }

    Object v2Message(Req q) throws Exception {
        q.p.put("recipient_id", q.s("recipient_user_id"));
        return new Social(s).send(q);
    }

    Object v2Decision(Req q) throws Exception {
        q.p.remove("barcode_scan_id");
        return products.decide(q);
    }

    Object pushReceived(Req q) throws Exception {
        JSONObject p = s.get("pushes", q.s("id"));
        if (p == null) return refuse("Unknown push.");
        p.put("received_at", Store.now());
        return ok();
    }

    Object registerDevice(Req q) throws Exception {
        q.p.put("version", q.s("app_version"));
        q.p.put("os", q.s("device_type"));
        return accounts.register(q);
    }

    // ---- products, brands, companies ----

    /** A legacy id'd object: the old screens read the id under both "id" and "". */
    static JSONObject ids(JSONObject j) throws Exception {
        return j == null ? null : j.put("", j.get("id"));
    }

    JSONArray v2Targets(List<JSONObject> targets, Req q, boolean mine) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : targets) {
            JSONObject m = member(t.opt("campaign_id"), q.uid());
            if (mine && m == null) continue;
            JSONObject c = s.get("campaigns", t.opt("campaign_id"));
            // the older pages read campaign_type 0 as avoid, 1 as support, anything else as neutral
            int st = t.optInt("stance");
            JSONObject row = o("campaign_type", st == -1 ? 0 : st == 1 ? 1 : 2, "campaign_title", c.getString("title"), "note", val(t, "note"),
                    "campaign_id", c.getInt("id"));
            if (mine) row.put("support_level", m.optInt("support_level", 5));
            a.put(row);
        }
        return a;
    }

    JSONArray dataEdits(JSONObject c) throws Exception {
        JSONArray a = new JSONArray();
        String[][] fields = {{"phone", "phone_number"}, {"website", "website_url"}, {"facebook", "facebook_url"}, {"twitter", "twitter_id"}};
        for (String[] f : fields) {
            String v = c.optString(f[0]);
            if (v.isEmpty() || v.equals("null")) continue;
            JSONObject e = o("field_name", f[1], "value", f[0].equals("facebook") ? "https://facebook.com/" + v : v);
            if (f[0].equals("phone")) e.put("formatted_phone_number", v);
            a.put(e);
        }
        return a;
    }

    Object details(Req q, JSONObject p, String code) throws Exception {
        String g = Products.gtin(code);
        JSONObject scan = q.yes("add_barcode_scan") ? s.add("scans", "user_id", q.me == null ? null : q.uid(), "gtin", g,
                "barcode_type", q.s("type"), "product_id", p == null ? null : p.getInt("id"), "lat", null, "lng", null, "manual", false, "deleted", false) : null;
        if (p == null) {
            JSONObject sug = products.notFound(scan != null ? scan : o("gtin", g, "id", 0));
            JSONObject hint = sug.optJSONObject("suggested");
            return o("product_not_found", true, "gtin", g, "suggested", o("brand", hint == null ? null : ids(hint.optJSONObject("brand")),
                    "product", null, "company", hint == null ? null : ids(hint.optJSONObject("company"))));
        }
        JSONArray companies = new JSONArray();
        for (JSONObject c : chain(companyOf(p))) companies.put(ids(idName(c)).put("data_edits", dataEdits(c)));
        List<JSONObject> targets = targetsOf("Product", p.getInt("id"));
        return o("product", ids(o("id", p.getInt("id"), "name", p.getString("name"), "image_url", s.abs(p, "image_url"),
                "gtin", val(p, "gtin"), "companies", companies)), "campaign_targets", v2Targets(targets, q, false),
                "user_campaign_targets", v2Targets(targets, q, true));
    }

    Object randomProduct(Req q) throws Exception {
        List<JSONObject> all = s.all("products");
        JSONObject p = all.get((int) (Math.random() * all.size()));
        return details(q, p, p.getString("gtin"));
    }

    JSONArray similar(String table, String name) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : s.all(table)) {
            String n = r.optString("name").toLowerCase(), w = name.trim().toLowerCase();
            if (!n.equals(w) && (n.contains(w) || w.contains(n))) a.put(ids(idName(r)));
        }
        return a;
    }

    /** Similar names come back as conflicts until the user picks one or overrides the search. */
    Object addProduct(Req q) throws Exception {
        if (q.me == null) return refuse(SIGN_IN);
        if (!q.has("brand_id") && q.has("brand_name") && !q.yes("override_brand_search")) {
            JSONArray like = similar("brands", q.s("brand_name"));
            if (like.length() > 0) return o("success", true, "brand_conflicts", like);
        }
        if (!q.has("company_id") && q.has("company_name") && !q.yes("override_company_search")) {
            JSONArray like = similar("companies", q.s("company_name"));
            if (like.length() > 0) return o("success", true, "company_conflicts", like);
        }
        q.p.remove("product_id");
        JSONObject res = (JSONObject) products.add(q);
        return res.optBoolean("success") ? ok() : res;
    }

    Object owner(Req q, String type, JSONObject e) throws Exception {
        if (e == null) return refuse("Not found.");
        boolean brand = type.equals("Brand");
        JSONArray parents = new JSONArray();
        JSONObject parent = s.get("companies", e.opt(brand ? "company_id" : "parent_id"));
        if (parent != null) parents.put(idName(parent));
        List<JSONObject> targets = targetsOf(type, e.getInt("id"));
        Object img = s.abs(e, "image_url");
        return o("id", e.getInt("id"), "name", e.getString("name"), "image_url", img == JSONObject.NULL ? "/img/no_image.png" : img,
                "parents", parents, "campaign_targets", v2Targets(targets, q, false), "user_campaign_targets", v2Targets(targets, q, true),
                "data_edits", brand ? new JSONArray() : dataEdits(e));
    }

    Object flag(Req q) throws Exception {
        if (q.me == null) return refuse(SIGN_IN);
        s.add("flags", "user_id", q.uid(), "flaggable_type", q.s("flaggable_type"), "flaggable_id", q.s("flaggable_id"),
                "field_name", q.s("flag_reason_type"), "value", q.s("flag_reason_value"), "os", "android", "version", "");
        return ok();
    }

    Object complete(Req q, String table) throws Exception {
        JSONArray out = new JSONArray();
        if (q.s("term").trim().length() < 3) return out;
        boolean camps = table.equals("campaigns");
        for (JSONObject r : s.all(table)) {
            if (!like(r.optString(camps ? "title" : "name"), q.s("term"))) continue;
            JSONObject j = ids(o("id", r.getInt("id"), "name", r.optString(camps ? "title" : "name")));
            if (table.equals("brands")) j.put("parents", new JSONArray().put(ids(idName(s.get("companies", r.opt("company_id"))))));
            out.put(j);
        }
        return out;
    }

    // ---- campaigns ----

    Object introTrending(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : Campaigns.trending(s))
            out.put(o("id", c.getInt("id"), "campaign_image", s.abs(c, "image_url"), "title", c.getString("title"),
                    "member_count", s.count("members", "campaign_id", c.getInt("id")), "about", val(c, "about"),
                    "popularity_rating", val(c, "popularity_rating")));
        return out;
    }

    Object joinOrQuit(Req q, boolean join) throws Exception {
        q.p.put("campaign_id", q.s("id"));
        if (!q.has("from")) q.p.put("from", "legacy-android");
        return join ? new Campaigns(s).join(q) : new Campaigns(s).unjoin(q);
    }

    Object campaignDetails(Req q) throws Exception {
        JSONObject c = s.get("campaigns", q.s("id"));
        if (c == null) return refuse("This campaign does not exist.");
        JSONObject creator = user(c.opt("created_by"));
        JSONObject j = o("id", c.getInt("id"), "title", c.getString("title"), "about", val(c, "about"), "campaign_image", s.abs(c, "image_url"),
                "member_count", s.count("members", "campaign_id", c.getInt("id")), "created_at", when(c.optLong("created_at")),
                "created_by", creator == null ? null : o("id", creator.getInt("id"), "username", creator.getString("username")),
                "custom_updates_content", val(c, "custom_updates_content"), "email_updates", c.optBoolean("show_email_updates"));
        JSONObject m = member(c.getInt("id"), q.uid());
        if (m != null)
            j.put("member", o("email_updates", val(m, "email_updates"), "joined_date", when(m.optLong("created_at")),
                    "notifications", val(m, "notifications"), "support_level", val(m, "support_level")));
        return j;
    }

    Object comments(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : newest(s.where("comments", "commentable_type", "Campaign", "commentable_id", q.s("id")))) {
            JSONObject u = user(c.opt("user_id"));
            out.put(o("id", c.getInt("id"), "user_id", u.getInt("id"), "parent_id", val(c, "parent_id"), "username", u.getString("username"),
                    "avatar_url", s.abs(u, "avatar_url"), "created_at", when(c.optLong("created_at")), "content", c.getString("content")));
        }
        return out;
    }

    Object addComment(Req q) throws Exception {
        if (!q.has("commentable_type")) q.p.put("commentable_type", "Campaign");
        Object res = new Feed(s).post(q);
        JSONObject j = (JSONObject) res;
        if (!j.has("id")) return refuse(j.optString("message"));
        return o("id", j.get("id"), "username", q.me.getString("username"), "content", j.get("content"), "created_at", when(j.getLong("created_at")));
    }

    Object deleteComment(Req q) throws Exception {
        if (q.me == null) return refuse(SIGN_IN);
        JSONObject c = s.find("comments", "id", q.s("comment_id"), "user_id", q.uid());
        if (c == null) return refuse("You can only delete your own comments.");
        s.all("comments").remove(c);
        s.del("comments", "parent_id", c.getInt("id"));
        return ok();
    }

    Object targets(Req q) throws Exception {
        JSONArray support = new JSONArray(), avoid = new JSONArray();
        for (JSONObject t : s.where("targets", "campaign_id", q.s("id"))) {
            if (t.optInt("stance") == 0 || t.optString("type").equals("Product")) continue;
            JSONObject e = s.get(Campaigns.table(t), t.opt("target_id"));
            (t.optInt("stance") == 1 ? support : avoid).put(o("target", idName(e),
                    "campaign_target", o("targetable_type", t.getString("type"), "targetable_id", t.getInt("target_id"),
                            "note", val(t, "note"), "source", val(t, "source")), "thumbnail", s.abs(e, "image_url")));
        }
        return new JSONArray().put(support).put(avoid);
    }

    Object category(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : Campaigns.popular(s))
            if (c.optString("category_id").equals(q.s("id")))
                out.put(o("id", c.getInt("id"), "name", c.getString("title"), "member_count", s.count("members", "campaign_id", c.getInt("id")),
                        "campaign_image", s.abs(c, "image_url")));
        return out;
    }

    Object memberUpdate(Req q) throws Exception {
        if (q.me == null) return refuse(SIGN_IN);
        JSONObject m = member(q.s("id"), q.uid());
        if (m == null) return refuse("Join the campaign first.");
        if (q.has("email_updates")) m.put("email_updates", q.yes("email_updates"));
        if (q.has("campaign_notifications")) m.put("notifications", q.yes("campaign_notifications"));
        if (q.has("support_level")) m.put("support_level", (int) q.n("support_level", 5));
        return ok();
    }

    // ---- family tree and error reports ----

    /** The family tree of a company, brand or product: its top company and everything under it. */
    Object tree(Req q) throws Exception {
        String type = q.args.get(0).toLowerCase();
        JSONObject focus = s.get(type.startsWith("brand") ? "brands" : type.startsWith("product") ? "products" : "companies", q.args.get(1));
        if (focus == null) return page("Family tree", "<p>Nothing found.</p>");
        JSONObject company = type.startsWith("brand") ? s.get("companies", focus.opt("company_id"))
                : type.startsWith("product") ? companyOf(focus) : focus;
        JSONObject root = root(company);
        String body = root == null ? "<ul><li><strong>" + esc(focus.optString("name")) + "</strong></li></ul>" : branch(root, focus);
        return page("Family tree", body);
    }

    String branch(JSONObject company, JSONObject focus) {
        StringBuilder b = new StringBuilder("<ul><li>").append(mark(company, focus, "Company"));
        StringBuilder inner = new StringBuilder();
        for (JSONObject br : s.where("brands", "company_id", company.optInt("id"))) {
            inner.append("<li>").append(mark(br, focus, "Brand"));
            List<JSONObject> prods = s.where("products", "brand_id", br.optInt("id"));
            if (!prods.isEmpty()) {
                inner.append("<ul>");
                for (JSONObject p : prods) inner.append("<li>").append(mark(p, focus, "Product")).append("</li>");
                inner.append("</ul>");
            }
            inner.append("</li>");
        }
        if (inner.length() > 0) b.append("<ul>").append(inner).append("</ul>");
        for (JSONObject sub : s.where("companies", "parent_id", company.optInt("id"))) b.append(branch(sub, focus));
        return b.append("</li></ul>").toString();
    }

    static String mark(JSONObject r, JSONObject focus, String kind) {
        String t = esc(r.optString("name")) + " <small>(" + kind + ")</small>";
        return r == focus ? "<strong>" + t + "</strong>" : t;
    }

    Object error(Req q) throws Exception {
        s.add("errors", "body", new String(q.body, java.nio.charset.StandardCharsets.UTF_8), "params", new JSONObject(q.p));
        return ok();
    }
}
