// Part of the stand-in for the app's backend, which can't be had: the home tab, the action feed,
// likes and comments (2.7).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Feed extends Area {
    Feed(Store s) {
        super(s);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("api/v3/users/home", this::home);
        r.put("api/v3/actions/more", q -> arr(actions(nearActions(q), q)));
        r.put("api/v3/actions/comments", this::actionComments);
        r.put("api/v3/actions/like", q -> like(q, true));
        r.put("api/v3/actions/unlike", q -> like(q, false));
        r.put("api/v3/users/comments/post", this::post);
        r.put("api/v3/users/comments/like", q -> commentLike(q, true));
        r.put("api/v3/users/comments/unlike", q -> commentLike(q, false));
        r.put("api/v3/users/comments/vote", this::vote);
    }

    /** All actions, or with lat/lng those made within reach; blocked users' actions left out. */
    List<JSONObject> nearActions(Req q) {
        Double lat = q.d("lat"), lng = q.d("lng");
        return filter(s.all("actions"), a -> !blocked(q.uid(), a.optInt("user_id")) && (lat == null || lng == null || near(a, lat, lng)));
    }

    /** Products by scans and decisions in the last 30 days (near lat/lng when given). */
    static List<JSONObject> trendingProducts(Store s, Double lat, Double lng) {
        long month = Store.now() - 30L * 86400;
        List<JSONObject> out = new ArrayList<>();
        Map<JSONObject, Integer> rank = new java.util.IdentityHashMap<>();
        for (JSONObject p : s.all("products")) {
            int n = 0;
            for (JSONObject x : s.where("scans", "product_id", p.optInt("id")))
                if (x.optLong("created_at") > month && (lat == null || near(x, lat, lng))) n++;
            for (JSONObject x : s.where("actions", "product_id", p.optInt("id")))
                if (x.optLong("created_at") > month && (lat == null || near(x, lat, lng))) n++;
            rank.put(p, n);
            if (lat == null || n > 0) out.add(p);
        }
        out.sort(Comparator.comparingInt((JSONObject p) -> -rank.get(p)).thenComparingInt(p -> p.optInt("id")));
        return out;
    }

    Object home(Req q) throws Exception {
        Double lat = q.d("lat"), lng = q.d("lng");
        List<JSONObject> camps = Campaigns.trending(s);
        if (lat != null && lng != null) camps = nearCampaigns(camps, lat, lng);
        JSONArray products = new JSONArray();
        for (JSONObject p : page(trendingProducts(s, lat == null || lng == null ? null : lat, lng), 1, 10)) products.put(productCard(p));
        return o("success", true, "recent_actions", arr(page(actions(nearActions(q), q), 1, 10)),
                "trending_campaigns", arr(cards(page(camps, 1, 8))), "trending_products", products);
    }

    JSONObject visibleAction(Req q) {
        JSONObject a = s.get("actions", q.s("action_id"));
        return a != null && visible(a, q) ? a : null;
    }

    Object actionComments(Req q) throws Exception {
        JSONObject a = visibleAction(q);
        if (a == null) return fail("This action does not exist.");
        List<JSONObject> rows = s.where("comments", "commentable_type", "Action", "commentable_id", a.getInt("id"));
        rows.sort(Comparator.comparingLong(c -> c.optLong("created_at")));
        JSONArray comments = new JSONArray();
        for (JSONObject c : rows)
            comments.put(o("id", c.getInt("id"), "content", c.getString("content"), "created_at", c.optLong("created_at"),
                    "user", mini(user(c.opt("user_id"))), "like_count", s.count("comment_likes", "comment_id", c.getInt("id")),
                    "user_has_liked", s.find("comment_likes", "comment_id", c.getInt("id"), "user_id", q.uid()) != null));
        return o("action", action(a, q), "comments", comments);
    }

    Object like(Req q, boolean on) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject a = visibleAction(q);
        if (a == null) return fail("This action does not exist.");
        s.del("action_likes", "action_id", a.getInt("id"), "user_id", q.uid());
        if (on) s.add("action_likes", "action_id", a.getInt("id"), "user_id", q.uid());
        return o("success", true, "like_count", s.count("action_likes", "action_id", a.getInt("id")), "user_has_liked", on);
    }

    Object post(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        String type = q.s("commentable_type");
        if (q.s("content").trim().isEmpty()) return fail("Please write a comment.");
        JSONObject target = type.equals("Action") ? s.get("actions", q.s("commentable_id"))
                : type.equals("Campaign") ? s.get("campaigns", q.s("commentable_id")) : null;
        if (target == null) return fail("Nothing to comment on.");
        JSONObject parent = q.has("parent_id") ? s.find("comments", "id", q.s("parent_id"), "commentable_type", type,
                "commentable_id", target.getInt("id")) : null;
        if (q.has("parent_id") && parent == null) return fail("The comment you reply to does not exist.");
        JSONObject c = s.add("comments", "commentable_type", type, "commentable_id", target.getInt("id"),
                "parent_id", parent == null ? null : parent.getInt("id"), "user_id", q.uid(), "content", q.s("content").trim());
        return o("id", c.getInt("id"), "content", c.getString("content"), "parent_id", val(c, "parent_id"),
                "created_at", c.getLong("created_at"), "user", mini(q.me));
    }

    Object commentLike(Req q, boolean on) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject c = s.get("comments", q.s("comment_id"));
        if (c == null) return fail("This comment does not exist.");
        s.del("comment_likes", "comment_id", c.getInt("id"), "user_id", q.uid());
        if (on) s.add("comment_likes", "comment_id", c.getInt("id"), "user_id", q.uid());
        return o("success", true, "like_count", s.count("comment_likes", "comment_id", c.getInt("id")));
    }

    Object vote(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject c = s.get("comments", q.s("comment_id"));
        if (c == null) return fail("This comment does not exist.");
        long value = q.n("value", 0);
        if (value != 1 && value != -1) return fail("A vote is 1 or -1.");
        s.del("comment_votes", "comment_id", c.getInt("id"), "user_id", q.uid());
        s.add("comment_votes", "comment_id", c.getInt("id"), "user_id", q.uid(), "value", (int) value);
        int score = 0;
        for (JSONObject v : s.where("comment_votes", "comment_id", c.getInt("id"))) score += v.optInt("value");
        return o("success", true, "like_count", score);
    }
}
