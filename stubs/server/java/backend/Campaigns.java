// Part of the stand-in for the app's backend, which can't be had: campaign lists, details, joining
// and member settings, discussion, target companies and suggestions (2.8).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Campaigns extends Area {
    Campaigns(Store s) {
        super(s);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("api/v3/campaigns/trending", this::trending);
        r.put("api/v3/campaigns/popular", q -> arr(cards(popular(s))));
        r.put("api/v3/campaigns/category", this::category);
        r.put("api/v3/campaigns/details", this::details);
        r.put("api/v3/campaigns/join", this::join);
        r.put("api/v3/campaigns/unjoin", this::unjoin);
        r.put("api/v3/campaigns/support_level", q -> setting(q, "support_level"));
        r.put("api/v3/campaigns/notifications", q -> setting(q, "notifications"));
        r.put("api/v3/campaigns/email_updates", q -> setting(q, "email_updates"));
        r.put("api/v3/campaigns/comments", this::comments);
        r.put("api/v3/campaigns/comments/replies", this::replies);
        r.put("api/v3/campaigns/companies", this::companies);
        r.put("api/v3/campaigns/companies/vote", this::targetVote);
        r.put("api/v3/campaigns/companies/notifications", this::campaignActions);
        r.put("api/v3/campaigns/companies/suggestions", this::suggestions);
        r.put("api/v3/campaigns/companies/suggestions/vote", this::suggestionVote);
        r.put("api/v3/campaigns/companies/suggestions/add", this::suggest);
        r.put("api/v3/campaigns/companies/target_messages", this::targetMessages);
        r.put("api/v3/campaigns/autocomplete", this::autocomplete);
    }

    /** Campaigns by joins in the last 30 days, then popularity rating. */
    static List<JSONObject> trending(Store s) {
        long month = Store.now() - 30L * 86400;
        List<JSONObject> out = new ArrayList<>(s.all("campaigns"));
        out.sort(Comparator.comparingInt((JSONObject c) -> -filter(s.where("members", "campaign_id", c.optInt("id")),
                m -> m.optLong("created_at") > month).size())
                .thenComparingDouble(c -> -c.optDouble("popularity_rating", 0)).thenComparingInt(c -> c.optInt("id")));
        return out;
    }

    static List<JSONObject> popular(Store s) {
        List<JSONObject> out = new ArrayList<>(s.all("campaigns"));
        out.sort(Comparator.comparingInt((JSONObject c) -> -s.count("members", "campaign_id", c.optInt("id")))
                .thenComparingInt(c -> c.optInt("id")));
        return out;
    }

    Object trending(Req q) throws Exception {
        Double lat = q.d("lat"), lng = q.d("lng");
        return arr(cards(lat != null && lng != null ? nearCampaigns(trending(s), lat, lng) : trending(s)));
    }

    Object category(Req q) throws Exception {
        String sort = q.s("sort");
        List<JSONObject> list = sort.equals("members") ? popular(s) : trending(s);
        if (sort.equals("created")) newest(list);
        return arr(cards(filter(list, c -> c.optString("category_id").equals(q.s("category_id")))));
    }

    Object details(Req q) throws Exception {
        JSONObject c = s.get("campaigns", q.s("campaign_id"));
        if (c == null) return fail("This campaign does not exist.");
        JSONObject j = campaignCard(c).put("show_email_updates", c.optBoolean("show_email_updates"));
        JSONObject m = member(c.getInt("id"), q.uid());
        if (m != null)
            j.put("member", o("notifications", val(m, "notifications"), "support_level", val(m, "support_level"),
                    "email_updates", val(m, "email_updates")));
        List<Object> friends = new ArrayList<>();
        for (JSONObject x : s.where("members", "campaign_id", c.getInt("id")))
            if (follows(q.uid(), x.opt("user_id"))) friends.add(mini(user(x.opt("user_id"))));
        if (!friends.isEmpty()) j.put("friends_who_joined", arr(friends));
        return j;
    }

    Object join(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject c = s.get("campaigns", q.s("campaign_id"));
        if (c == null) return fail("This campaign does not exist.");
        if (member(c.getInt("id"), q.uid()) == null)
            s.add("members", "campaign_id", c.getInt("id"), "user_id", q.uid(), "support_level", 5, "notifications", true,
                    "email_updates", !q.has("email_updates") || q.yes("email_updates"), "from", q.s("from"), "lat", q.d("lat"), "lng", q.d("lng"));
        return o("success", true, "message", "You joined " + c.getString("title"), "member_count", s.count("members", "campaign_id", c.getInt("id")));
    }

    Object unjoin(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject c = s.get("campaigns", q.s("campaign_id"));
        if (c == null) return fail("This campaign does not exist.");
        s.del("members", "campaign_id", c.getInt("id"), "user_id", q.uid());
        return o("success", true, "message", "You left " + c.getString("title"), "member_count", s.count("members", "campaign_id", c.getInt("id")));
    }

    /** support_level (an int), notifications / email_updates ("1" / "0") of the user's membership. */
    Object setting(Req q, String key) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject m = member(q.s("campaign_id"), q.uid());
        if (m == null) return fail("Join the campaign first.");
        if (key.equals("support_level")) {
            long level = q.n("support_level", -1);
            if (level < 0 || level > 100) return fail("Please pick a support level.");
            m.put(key, (int) level);
        } else {
            m.put(key, q.yes("value"));
        }
        return o("success", true, "message", key.equals("support_level") ? "Support level saved" : "Settings saved");
    }

    int score(JSONObject comment) {
        int n = 0;
        for (JSONObject v : s.where("comment_votes", "comment_id", comment.optInt("id"))) n += v.optInt("value");
        return n;
    }

    JSONObject campaignComment(JSONObject c, Req q, boolean reply) throws Exception {
        JSONObject v = s.find("comment_votes", "comment_id", c.getInt("id"), "user_id", q.uid());
        Object vote = reply ? (Object) (v != null && v.optInt("value") == 1) : v == null ? null : v.optInt("value");
        return o("id", c.getInt("id"), "content", c.getString("content"), "parent_id", val(c, "parent_id"),
                "created_at", c.optLong("created_at"), "user", mini(user(c.opt("user_id"))), "like_count", score(c),
                "logged_in_user_vote", vote, "reply_count", s.count("comments", "parent_id", c.getInt("id")));
    }

    Object comments(Req q) throws Exception {
        List<Object> out = new ArrayList<>();
        List<JSONObject> top = newest(s.where("comments", "commentable_type", "Campaign", "commentable_id", q.s("campaign_id"), "parent_id", null));
        for (JSONObject c : page(top, q.n("page", 1), 20)) out.add(campaignComment(c, q, false));
        return arr(out);
    }

    Object replies(Req q) throws Exception {
        List<JSONObject> rows = s.where("comments", "parent_id", q.s("comment_id"));
        rows.sort(Comparator.comparingLong(c -> c.optLong("created_at")));
        List<Object> out = new ArrayList<>();
        for (JSONObject c : rows) out.add(campaignComment(c, q, true));
        return arr(out);
    }

    Object companies(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.where("targets", "campaign_id", q.s("campaign_id"))) {
            JSONObject e = s.get(table(t), t.opt("target_id"));
            JSONObject v = s.find("target_votes", "target_id", t.getInt("id"), "user_id", q.uid());
            out.put(o("id", t.getInt("id"), "campaign_type", t.optInt("stance"), "note", val(t, "note"), "source", val(t, "source"),
                    "target", idNameImg(e).put("type", t.getString("type")),
                    "like_count", s.count("target_votes", "target_id", t.getInt("id"), "value", 1),
                    "dislike_count", s.count("target_votes", "target_id", t.getInt("id"), "value", -1),
                    "logged_in_user_vote", v == null ? null : v.optInt("value")));
        }
        return out;
    }

    static String table(JSONObject target) {
        String type = target.optString("type");
        return type.equals("Brand") ? "brands" : type.equals("Product") ? "products" : "companies";
    }

    /** One vote per user and item, replaced by a new one; value 1 or -1. */
    Object vote(Req q, String table, String key, Object id) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        long value = q.n("value", 0);
        if (value != 1 && value != -1) return fail("A vote is 1 or -1.");
        s.del(table, key, id, "user_id", q.uid());
        s.add(table, key, id, "user_id", q.uid(), "value", (int) value);
        return o("success", true, "message", "Thanks for voting");
    }

    Object targetVote(Req q) throws Exception {
        JSONObject t = s.get("targets", q.s("campaign_target_id"));
        return t == null ? fail("Unknown company target.") : vote(q, "target_votes", "target_id", t.getInt("id"));
    }

    Object campaignActions(Req q) throws Exception {
        int id = (int) q.n("campaign_id", -1);
        List<JSONObject> rows = filter(s.all("actions"), a -> campaignOfAction(a) == id && visible(a, q));
        List<Object> out = new ArrayList<>();
        for (JSONObject a : page(newest(rows), q.n("page", 1), 20)) out.add(action(a, q));
        return arr(out);
    }

    Object suggestions(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject x : newest(s.where("suggestions", "campaign_id", q.s("campaign_id"))))
            out.put(o("id", x.getInt("id"), "target", idNameImg(s.get("companies", x.opt("company_id"))), "note", val(x, "note"),
                    "like_count", s.count("suggestion_votes", "suggestion_id", x.getInt("id"), "value", 1),
                    "dislike_count", s.count("suggestion_votes", "suggestion_id", x.getInt("id"), "value", -1)));
        return out;
    }

    Object suggestionVote(Req q) throws Exception {
        JSONObject x = s.get("suggestions", q.s("campaign_target_suggestion_id"));
        return x == null ? fail("Unknown suggestion.") : vote(q, "suggestion_votes", "suggestion_id", x.getInt("id"));
    }

    Object suggest(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject c = s.get("campaigns", q.s("campaign_id")), co = s.get("companies", q.s("company_id"));
        if (c == null || co == null) return fail("Pick a company from the list.");
        if (s.find("suggestions", "campaign_id", c.getInt("id"), "company_id", co.getInt("id")) != null)
            return fail(co.getString("name") + " has already been suggested.");
        JSONObject x = s.add("suggestions", "campaign_id", c.getInt("id"), "company_id", co.getInt("id"),
                "include_parents", q.yes("include_parents"), "note", q.s("note"), "user_id", q.uid());
        return o("success", true, "id", x.getInt("id"), "message", "Thanks for your suggestion");
    }

    Object targetMessages(Req q) throws Exception {
        JSONObject t = s.get("targets", q.s("campaign_target_id"));
        if (t == null) return fail("Unknown company target.");
        JSONObject e = s.get(table(t), t.opt("target_id"));
        JSONObject company = t.getString("type").equals("Company") ? e
                : t.getString("type").equals("Brand") ? s.get("companies", e.opt("company_id")) : companyOf(e);
        JSONObject c = s.get("campaigns", t.opt("campaign_id"));
        JSONArray msgs = new JSONArray();
        if (!t.isNull("message")) msgs.put(o("campaign_message", t.getString("message"), "campaign_title", c.getString("title")));
        return o("campaign_messages", msgs, "contact_info", contactInfo(company), "user_authentications", userAuths(q),
                "campaign_target", o("id", t.getInt("id"), "campaign_type", t.optInt("stance"), "target", idName(company)));
    }

    Object autocomplete(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.all("campaigns"))
            if (like(c.optString("title"), q.s("term"))) out.put(o("id", c.getInt("id"), "title", c.getString("title")));
        return out;
    }
}
