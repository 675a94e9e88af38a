// Part of the stand-in for the app's backend, which can't be had: what every area shares, the
// envelopes and the object shapes the app parses (UserMini, CampaignCard, ProductCard, Action...).
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class Area {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    final Store s;

    Area(Store s) {
        this.s = s;
    }

    abstract void routes(Map<String, Handler> r);

    // ---- envelopes ----

    /** A JSON object from key/value pairs; a Java null becomes JSON null. */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return j;
    }

    static JSONObject ok() throws Exception {
        return o("success", true);
    }

    static JSONObject fail(String message) throws Exception {
        return o("success", false, "message", message);
    }

    static final String SIGN_IN = "Please sign in";

    static JSONArray arr(Collection<?> items) {
        return new JSONArray(items);
    }

    static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("created_at")).reversed()
                .thenComparing(Comparator.comparingInt((JSONObject r) -> r.optInt("id")).reversed()));
        return rows;
    }

    static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) if (keep.test(r)) out.add(r);
        return out;
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> rows, long page, int size) {
        int from = (int) Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    static boolean like(String text, String term) {
        return text != null && text.toLowerCase().contains(term.trim().toLowerCase());
    }

    /** True when the row has coordinates within 50 km of lat/lng. */
    static boolean near(JSONObject r, Double lat, Double lng) {
        if (r.isNull("lat") || r.isNull("lng") || !r.has("lat")) return false;
        double dy = (r.optDouble("lat") - lat) * 111, dx = (r.optDouble("lng") - lng) * 111 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dx * dx + dy * dy) <= 50;
    }

    static Object val(JSONObject r, String k) {
        return r == null || r.isNull(k) ? JSONObject.NULL : r.opt(k);
    }

    // ---- users ----

    JSONObject user(Object id) {
        return s.get("users", id);
    }

    JSONObject mini(JSONObject u) throws Exception {
        return o("id", u.getInt("id"), "username", u.getString("username"), "avatar_url", s.abs(u, "avatar_url"));
    }

    JSONObject lb(JSONObject u) throws Exception {
        return mini(u).put("follower_count", s.count("follows", "followee_id", u.getInt("id")));
    }

    boolean follows(int follower, Object followee) {
        return s.find("follows", "follower_id", follower, "followee_id", followee) != null;
    }

    boolean blocked(int a, int b) {
        return s.find("blocks", "blocker_id", a, "blocked_id", b) != null
                || s.find("blocks", "blocker_id", b, "blocked_id", a) != null;
    }

    /** UserMini + whether the signed-in user follows that user. */
    JSONObject miniF(JSONObject u, Req r) throws Exception {
        return mini(u).put("is_logged_in_user_following", follows(r.uid(), u.getInt("id")));
    }

    String tokenFor(JSONObject u) throws Exception {
        JSONObject t = s.find("tokens", "user_id", u.getInt("id"));
        if (t == null) t = s.add("tokens", "token", "tok-" + java.util.UUID.randomUUID(), "user_id", u.getInt("id"));
        return t.getString("token");
    }

    JSONObject loginUser(JSONObject u) throws Exception {
        return o("id", u.getInt("id"), "token", tokenFor(u), "email", u.getString("email"), "name", u.optString("name"),
                "username", u.getString("username"), "avatar_url", s.abs(u, "avatar_url"));
    }

    boolean authed(JSONObject u, String provider) {
        return u != null && s.find("social_auths", "user_id", u.optInt("id"), "provider", provider) != null;
    }

    // ---- products, brands, companies ----

    JSONObject productCard(JSONObject p) throws Exception {
        int id = p.getInt("id");
        return o("id", id, "name", p.getString("name"),
                "positive_count", s.count("actions", "type", "PurchaseDecision", "product_id", id, "decision", 1),
                "negative_count", s.count("actions", "type", "PurchaseDecision", "product_id", id, "decision", -1),
                "image_url", s.abs(p, "image_url"));
    }

    JSONObject idName(JSONObject r) throws Exception {
        return r == null ? null : o("id", r.getInt("id"), "name", r.getString("name"));
    }

    JSONObject idNameImg(JSONObject r) throws Exception {
        return r == null ? null : idName(r).put("image_url", s.abs(r, "image_url"));
    }

    JSONObject brandOf(JSONObject p) {
        return s.get("brands", p.opt("brand_id"));
    }

    JSONObject companyOf(JSONObject p) {
        JSONObject b = brandOf(p);
        return s.get("companies", b != null ? b.opt("company_id") : p.opt("company_id"));
    }

    /** The company and its parents, nearest first. */
    List<JSONObject> chain(JSONObject company) {
        List<JSONObject> out = new ArrayList<>();
        while (company != null && !out.contains(company)) {
            out.add(company);
            company = s.get("companies", company.opt("parent_id"));
        }
        return out;
    }

    JSONObject root(JSONObject company) {
        List<JSONObject> c = chain(company);
        return c.isEmpty() ? null : c.get(c.size() - 1);
    }

    /** The campaign targets that hit a product, a brand or a company (through its parents). */
    List<JSONObject> targetsOf(String type, Object id) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject company = null;
        if (type.equals("Product")) {
            JSONObject p = s.get("products", id);
            if (p == null) return out;
            out.addAll(s.where("targets", "type", "Product", "target_id", id));
            JSONObject b = brandOf(p);
            if (b != null) out.addAll(s.where("targets", "type", "Brand", "target_id", b.opt("id")));
            company = companyOf(p);
        } else if (type.equals("Brand")) {
            JSONObject b = s.get("brands", id);
            if (b == null) return out;
            out.addAll(s.where("targets", "type", "Brand", "target_id", id));
            company = s.get("companies", b.opt("company_id"));
        } else {
            company = s.get("companies", id);
        }
        for (JSONObject c : chain(company)) out.addAll(s.where("targets", "type", "Company", "target_id", c.opt("id")));
        return out;
    }

    JSONObject member(Object campaignId, int userId) {
        return s.find("members", "campaign_id", campaignId, "user_id", userId);
    }

    /**
     * The top target: for a signed-in user the one of his joined campaigns with the highest
     * support level (none if he joined none of them); for a guest the one whose campaign has the
     * most members.
     */
    JSONObject topTarget(List<JSONObject> targets, Req r) {
        JSONObject best = null;
        int bestScore = -1;
        for (JSONObject t : targets) {
            int score;
            if (r.me != null) {
                JSONObject m = member(t.opt("campaign_id"), r.uid());
                if (m == null) continue;
                score = m.optInt("support_level", 5) * 2 + (t.optInt("stance") != 0 ? 1 : 0);
            } else {
                score = s.count("members", "campaign_id", t.opt("campaign_id")) * 2 + (t.optInt("stance") != 0 ? 1 : 0);
            }
            if (score > bestScore) {
                best = t;
                bestScore = score;
            }
        }
        return best;
    }

    String navTitle(JSONObject top) {
        if (top == null) return "No conflicts found";
        JSONObject c = s.get("campaigns", top.opt("campaign_id"));
        int st = top.optInt("stance");
        return (st == 1 ? "Support" : st == -1 ? "Avoid" : "Neutral") + " \u2013 " + c.optString("title");
    }

    JSONObject topTargetShape(JSONObject t) throws Exception {
        if (t == null) return null;
        JSONObject c = s.get("campaigns", t.opt("campaign_id"));
        return o("campaign_id", c.getInt("id"), "campaign_title", c.getString("title"), "campaign_note", val(t, "note"));
    }

    /** The campaigns block of companies/{id} and brands/{id}: counts instead of id lists. */
    JSONObject verdictCounts(List<JSONObject> targets, Req r) throws Exception {
        JSONObject top = topTarget(targets, r);
        return o("supporting_count", Store.count(targets, "stance", 1), "negative_count", Store.count(targets, "stance", -1),
                "other_count", Store.count(targets, "stance", 0), "navigation_bar_title", navTitle(top),
                "avoid_support_or_neutral", top == null ? 0 : top.optInt("stance"), "top_campaign_target", topTargetShape(top));
    }

    JSONObject conflictRow(JSONObject t) throws Exception {
        JSONObject c = s.get("campaigns", t.opt("campaign_id"));
        return o("id", t.getInt("id"), "campaign_id", c.getInt("id"), "campaign_image_url", s.abs(c, "image_url"),
                "campaign_title", c.getString("title"), "campaign_note", val(t, "note"), "campaign_source", val(t, "source"),
                "avoid_or_support", t.optInt("stance"));
    }

    /** Contact channels known for a company (its own fields or contacts users added). */
    JSONObject contactInfo(JSONObject company) throws Exception {
        JSONObject j = new JSONObject();
        for (String f : new String[] {"email", "facebook", "twitter"}) {
            boolean known = company != null && (company.optString(f).length() > 0
                    || s.find("company_contacts", "company_id", company.opt("id"), "field_name", f) != null);
            j.put(f, known);
        }
        return j;
    }

    JSONObject userAuths(Req r) throws Exception {
        return o("facebook", authed(r.me, "facebook"), "twitter", authed(r.me, "twitter"));
    }

    // ---- campaigns ----

    JSONObject category(Object id) throws Exception {
        JSONObject c = s.get("categories", id);
        return c == null ? null : o("id", c.getInt("id"), "name", c.getString("name"), "color", c.getString("color"));
    }

    /** The full campaign card every campaign list emits. */
    JSONObject campaignCard(JSONObject c) throws Exception {
        int id = c.getInt("id");
        long month = Store.now() - 30L * 86400;
        int joins = filter(s.where("members", "campaign_id", id), m -> m.optLong("created_at") > month).size();
        List<JSONObject> targets = s.where("targets", "campaign_id", id);
        int newTargets = filter(targets, t -> t.optLong("created_at") > month).size();
        Set<Object> contacted = new LinkedHashSet<>();
        double spent = 0;
        for (JSONObject a : s.all("actions")) {
            if (a.optString("type").equals("CompanyNotification") && (campaignOfAction(a) == id)
                    && a.optLong("created_at") > Store.now() - 7L * 86400) contacted.add(a.opt("company_id")); // Cam_cmnt adds " contacted this week"
            if (a.optString("type").equals("PurchaseDecision") && a.optInt("decision") == 1 && a.optInt("campaign_id") == id)
                spent += a.optDouble("price", 0);
        }
        JSONObject upd = newest(s.where("organizer_updates", "campaign_id", id)).stream().findFirst().orElse(null);
        JSONObject creator = user(c.opt("created_by"));
        JSONObject j = o("id", id, "title", c.getString("title"), "campaign_image_url", s.abs(c, "image_url"),
                "domainant_image_color", c.optString("color", "888888"), "sharing_url", s.base + "campaign/" + id,
                "goal", c.optString("goal"), "about", val(c, "about"), "member_count", s.count("members", "campaign_id", id),
                "created_at", c.optLong("created_at"), "popularity_rating", val(c, "popularity_rating"),
                "custom_updates_content", val(c, "custom_updates_content"), "email_updates", c.optBoolean("show_email_updates"),
                "targets_count", targets.size(),
                "comments_count", s.count("comments", "commentable_type", "Campaign", "commentable_id", id, "parent_id", null),
                "spent_in_support", Math.round(spent * 100) / 100.0,
                "joins_landmark", joins == 0 ? null : joins + (joins == 1 ? " person" : " people") + " joined in the last 30 days",
                "companies_contacted_landmark", contacted.size() + (contacted.size() == 1 ? " company" : " companies"),
                "targets_landmark", newTargets == 0 ? null : newTargets,
                "organizer_updates", upd == null ? null : o("id", upd.getInt("id"), "content", upd.getString("content"),
                        "user", mini(user(upd.opt("user_id")))),
                "campaign_category", category(c.opt("category_id")));
        if (creator != null) j.put("created_by", mini(creator));
        return j;
    }

    List<Object> cards(List<JSONObject> campaigns) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JSONObject c : campaigns) out.add(campaignCard(c));
        return out;
    }

    /** Campaigns with a member who joined, or an action credited, within reach of lat/lng. */
    List<JSONObject> nearCampaigns(List<JSONObject> list, Double lat, Double lng) {
        return filter(list, c -> !filter(s.where("members", "campaign_id", c.optInt("id")), m -> near(m, lat, lng)).isEmpty()
                || !filter(s.all("actions"), a -> campaignOfAction(a) == c.optInt("id") && near(a, lat, lng)).isEmpty());
    }

    /** The campaign an action is credited to: its own, or the one of its campaign target. */
    int campaignOfAction(JSONObject a) {
        if (!a.isNull("campaign_id") && a.has("campaign_id")) return a.optInt("campaign_id");
        JSONObject t = s.get("targets", a.opt("campaign_target_id"));
        return t == null ? -1 : t.optInt("campaign_id");
    }

    // ---- actions ----

    boolean visible(JSONObject a, Req r) {
        return !a.optString("type").equals("CompanyNotification") || a.optBoolean("public", true) || a.optInt("user_id") == r.uid();
    }

    /** Bijective base-62 code of an action id (alphabet a..zA..Z0..9, a = 0), for /a/{code}. */
    static String code(long n) {
        String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        String out = "";
        do {
            out = abc.charAt((int) (n % 62)) + out;
            n /= 62;
        } while (n > 0);
        return out;
    }

    JSONArray methods(JSONObject a) {
        JSONArray m = a.optJSONArray("contact_methods");
        return m == null ? new JSONArray() : m;
    }

    JSONObject action(JSONObject a, Req r) throws Exception {
        int id = a.getInt("id");
        JSONObject j = o("action_id", id, "action_type", a.getString("type"), "created_at", a.optLong("created_at"),
                "user", mini(user(a.opt("user_id"))), "like_count", s.count("action_likes", "action_id", id),
                "user_has_liked", s.find("action_likes", "action_id", id, "user_id", r.uid()) != null,
                "comments_count", s.count("comments", "commentable_type", "Action", "commentable_id", id),
                "sharing_url", s.base + "a/" + code(id));
        if (a.getString("type").equals("CompanyNotification")) {
            j.put("company", idName(s.get("companies", a.opt("company_id")))).put("message", a.optString("message"))
                    .put("contact_methods", methods(a));
        } else {
            JSONObject c = s.get("campaigns", a.opt("campaign_id"));
            j.put("product", idName(s.get("products", a.opt("product_id")))).put("price", val(a, "price"))
                    .put("decision", a.optInt("decision")).put("campaign", c == null ? JSONObject.NULL : o("id", c.getInt("id"), "title", c.getString("title")));
        }
        return j;
    }

    List<Object> actions(List<JSONObject> rows, Req r) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JSONObject a : newest(rows)) if (visible(a, r)) out.add(action(a, r));
        return out;
    }

    JSONObject notificationShape(JSONObject n) throws Exception {
        return o("message", n.optString("message"), "contact_methods", methods(n),
                "company", idNameImg(s.get("companies", n.opt("company_id"))));
    }

    /**
     * A user's decisions (with the company message they led to) and his messages to companies not
     * tied to a decision, newest first; messages kept off the app show only to their sender.
     * withMessage keeps only rows carrying a company message.
     */
    List<Object> decisionRows(int userId, boolean withMessage, Req r) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JSONObject a : newest(s.where("actions", "user_id", userId))) {
            boolean decision = a.getString("type").equals("PurchaseDecision");
            if (!decision && (s.get("actions", a.opt("purchase_decision_id")) != null || !visible(a, r))) continue;
            JSONObject n = decision ? s.find("actions", "type", "CompanyNotification", "purchase_decision_id", a.getInt("id")) : a;
            if (n != null && !visible(n, r)) n = null;
            if (withMessage && n == null) continue;
            JSONObject p = decision ? s.get("products", a.opt("product_id")) : null;
            JSONObject c = s.get("campaigns", a.opt("campaign_id"));
            JSONObject j = o("price", val(a, "price"), "decision", decision ? a.optInt("decision") : null,
                    "created_at", a.optLong("created_at"), "product", p == null ? null : idNameImg(p),
                    "campaign", c == null ? o("id", null, "title", "") : o("id", c.getInt("id"), "title", c.getString("title")));
            if (n != null) j.put("company_notification", notificationShape(n));
            out.add(j);
        }
        return out;
    }

    /** Purchase decisions of one sign (-1 diverted, 1 spent wisely) as DivertRows. */
    List<Object> divertRows(List<JSONObject> decisions) throws Exception {
        List<Object> out = new ArrayList<>();
        for (JSONObject a : newest(decisions))
            out.add(o("price", val(a, "price"), "decision", a.optInt("decision"), "created_at", a.optLong("created_at"),
                    "product", idNameImg(s.get("products", a.opt("product_id"))), "user", mini(user(a.opt("user_id")))));
        return out;
    }

    double sum(List<JSONObject> rows, String key) {
        double t = 0;
        for (JSONObject r : rows) t += r.optDouble(key, 0);
        return Math.round(t * 100) / 100.0;
    }
}
