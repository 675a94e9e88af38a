// Part of the stand-in for the app's backend, which can't be had: follows and follow requests,
// profiles, blocks, the leaderboard, friends, invites and shares (2.3), direct messages (2.4).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Social extends Area {
    Social(Store s) {
        super(s);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("api/v3/users/followers", this::myFollowers);
        r.put("api/v3/users/following", this::myFollowing);
        r.put("api/v3/users/follow", this::follow);
        r.put("api/v3/users/unfollow", this::unfollow);
        r.put("api/v3/users/follow_requests/confirm", q -> answer(q, true));
        r.put("api/v3/users/follow_requests/deny", q -> answer(q, false));
        r.put("api/v3/users/profiles/*", this::profile);
        r.put("api/v3/users/profiles/*/followers", q -> people(q, "followee_id", "follower_id"));
        r.put("api/v3/users/profiles/*/following", q -> people(q, "follower_id", "followee_id"));
        r.put("api/v3/users/block", this::block);
        r.put("api/v3/users/leaderboard", this::leaderboard);
        r.put("api/v3/users/friends/explore", this::explore);
        r.put("api/v3/users/friends/invite", this::invite);
        r.put("api/v3/users/share", this::share);
        r.put("api/v3/users/messages", this::inbox);
        r.put("api/v3/users/messages/*", this::thread);
        r.put("api/v3/users/messages/with_partner", this::withPartner);
        r.put("api/v3/users/messages/send", this::send);
    }

    // ---- follows ----

    Object myFollowers(Req q) throws Exception {
        JSONArray requests = new JSONArray(), followers = new JSONArray();
        if (q.me == null) return o("success", false, "message", SIGN_IN, "follower_requests", requests, "followers", followers);
        for (JSONObject fr : newest(s.where("follow_requests", "target_id", q.uid())))
            requests.put(o("id", fr.getInt("id"), "requester", mini(user(fr.opt("requester_id")))));
        for (JSONObject f : newest(s.where("follows", "followee_id", q.uid()))) followers.put(miniF(user(f.opt("follower_id")), q));
        return o("follower_requests", requests, "followers", followers);
    }

    Object myFollowing(Req q) throws Exception {
        JSONArray out = new JSONArray();
        if (q.me != null) for (JSONObject f : newest(s.where("follows", "follower_id", q.uid()))) out.put(mini(user(f.opt("followee_id"))));
        return out;
    }

    static JSONObject refuse(String message) throws Exception {
        return o("success", false, "error", message, "message", message);
    }

    /** By user_id, or by facebook_id through the accounts linked to Facebook. */
    JSONObject target(Req q) {
        if (q.has("facebook_id")) {
            JSONObject a = s.find("social_auths", "provider", "facebook", "uid", q.s("facebook_id"));
            return a == null ? null : user(a.opt("user_id"));
        }
        return user(q.s("user_id"));
    }

    Object follow(Req q) throws Exception {
        if (q.me == null) return refuse(SIGN_IN);
        JSONObject u = target(q);
        if (u == null) return refuse("This user does not exist.");
        int me = q.uid(), id = u.getInt("id");
        if (me == id) return refuse("You can't follow yourself.");
        if (blocked(me, id)) return refuse("You can't follow this user.");
        if (follows(me, id)) return o("success", true, "error", "", "following", true, "requested", false);
        if (u.optBoolean("protected_account")) {
            if (s.find("follow_requests", "requester_id", me, "target_id", id) == null)
                s.add("follow_requests", "requester_id", me, "target_id", id);
            return o("success", true, "error", "", "following", false, "requested", true, "message", "Follow request sent");
        }
        s.add("follows", "follower_id", me, "followee_id", id);
        return o("success", true, "error", "", "following", true, "requested", false);
    }

    Object unfollow(Req q) throws Exception {
        if (q.me == null) return refuse(SIGN_IN);
        JSONObject u = target(q);
        if (u == null) return refuse("This user does not exist.");
        s.del("follows", "follower_id", q.uid(), "followee_id", u.getInt("id"));
        s.del("follow_requests", "requester_id", q.uid(), "target_id", u.getInt("id"));
        return o("success", true, "error", "", "following", false, "requested", false);
    }

    Object answer(Req q, boolean confirm) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject fr = s.find("follow_requests", "id", q.s("follower_request_id"), "target_id", q.uid());
        if (fr == null) return fail("This follow request does not exist.");
        s.all("follow_requests").remove(fr);
        if (confirm && !follows(fr.getInt("requester_id"), q.uid()))
            s.add("follows", "follower_id", fr.getInt("requester_id"), "followee_id", q.uid());
        return ok();
    }

    /** Whether the viewer may see what a user did: himself, an open account, or a follower. */
    boolean open(JSONObject u, Req q) {
        int id = u.optInt("id");
        return id == q.uid() || !u.optBoolean("protected_account") || follows(q.uid(), id);
    }

    Object profile(Req q) throws Exception {
        JSONObject u = user(q.args.get(0));
        if (u == null) return fail("This user does not exist.");
        int id = u.getInt("id");
        boolean open = open(u, q) && !blocked(q.uid(), id);
        List<JSONObject> diverted = open ? s.where("actions", "user_id", id, "type", "PurchaseDecision", "decision", -1) : new ArrayList<>();
        return o("user", mini(u), "follower_count", s.count("follows", "followee_id", id), "following_count", s.count("follows", "follower_id", id),
                "is_logged_in_user_following", follows(q.uid(), id),
                "follow_requested", s.find("follow_requests", "requester_id", q.uid(), "target_id", id) != null,
                "protected_account", u.optBoolean("protected_account"),
                "actions", open ? arr(decisionRows(id, false, q)) : new JSONArray(), "diverted", arr(divertRows(diverted)),
                "diverted_sum", sum(diverted, "price"), "messages_sent", open ? arr(decisionRows(id, true, q)) : new JSONArray());
    }

    /** Another user's followers (by: followee_id, pick follower_id) or following. */
    Object people(Req q, String by, String pick) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject u = user(q.args.get(0));
        if (u == null || !open(u, q) || blocked(q.uid(), u.optInt("id"))) return out;
        for (JSONObject f : newest(s.where("follows", by, u.getInt("id")))) {
            JSONObject p = user(f.opt(pick));
            if (!blocked(q.uid(), p.optInt("id"))) out.put(miniF(p, q));
        }
        return out;
    }

    Object block(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject u = user(q.s("user_id"));
        if (u == null || u.getInt("id") == q.uid()) return fail("This user can't be blocked.");
        int me = q.uid(), id = u.getInt("id");
        if (s.find("blocks", "blocker_id", me, "blocked_id", id) == null) s.add("blocks", "blocker_id", me, "blocked_id", id);
        for (int[] pair : new int[][] {{me, id}, {id, me}}) {
            s.del("follows", "follower_id", pair[0], "followee_id", pair[1]);
            s.del("follow_requests", "requester_id", pair[0], "target_id", pair[1]);
        }
        return o("success", true, "message", u.getString("username") + " is blocked");
    }

    // ---- leaderboard and friends ----

    /**
     * Ranks users by a score over their actions since a time, optionally in one campaign category;
     * my_achievement is the viewer's own score.
     */
    JSONObject board(String kind, long since, String category, int viewer) throws Exception {
        Map<Integer, Double> score = new HashMap<>();
        for (JSONObject a : s.all("actions")) {
            if (a.optLong("created_at") < since) continue;
            if (!category.isEmpty()) {
                JSONObject c = s.get("campaigns", campaignOfAction(a));
                if (c == null || !c.optString("category_id").equals(category)) continue;
            }
            boolean decision = a.optString("type").equals("PurchaseDecision");
            double v = kind.equals("actions") ? 1 : kind.equals("messages") ? (decision ? 0 : 1)
                    : decision && a.optInt("decision") == -1 ? a.optDouble("price", 0) : 0;
            if (v > 0) score.merge(a.optInt("user_id"), v, Double::sum);
        }
        List<Map.Entry<Integer, Double>> rows = new ArrayList<>(score.entrySet());
        rows.sort(Map.Entry.<Integer, Double>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        JSONArray top = new JSONArray();
        for (Map.Entry<Integer, Double> e : page(rows, 1, 10)) {
            double v = e.getValue();
            String text = kind.equals("dollars") ? String.format(java.util.Locale.US, "$%.2f diverted", v)
                    : (int) v + (kind.equals("actions") ? (v == 1 ? " action" : " actions") : (v == 1 ? " message sent" : " messages sent"));
            top.put(o("user", lb(user(e.getKey())), "achievement", text));
        }
        double mine = score.getOrDefault(viewer, 0.0);
        return o("my_achievement", kind.equals("dollars") ? String.format(java.util.Locale.US, "$%.2f", mine) : String.valueOf((int) mine), "top_achievements", top);
    }

    Object leaderboard(Req q) throws Exception {
        String range = q.s("time_range");
        long since = range.equals("24_hours") ? Store.now() - 86400 : range.equals("30_days") ? Store.now() - 30L * 86400 : 0;
        String cat = q.has("campaign_category_id") && !q.s("campaign_category_id").equals("0") ? q.s("campaign_category_id") : "";
        return o("most_actions", board("actions", since, cat, q.uid()), "most_dollars_diverted", board("dollars", since, cat, q.uid()),
                "most_messages_sent", board("messages", since, cat, q.uid()));
    }

    Object explore(Req q) throws Exception {
        List<JSONObject> friends = filter(s.all("actions"), a -> follows(q.uid(), a.opt("user_id")));
        List<JSONObject> users = filter(s.all("users"), u -> u.optInt("id") != q.uid() && !blocked(q.uid(), u.optInt("id")));
        users.sort(Comparator.comparingInt((JSONObject u) -> -s.count("follows", "followee_id", u.optInt("id"))).thenComparingInt(u -> u.optInt("id")));
        JSONArray popular = new JSONArray();
        for (JSONObject u : page(users, 1, 10)) popular.put(miniF(u, q));
        return o("actions", arr(actions(friends, q)), "popular_users", popular,
                "leaderboard", o("most_actions", board("actions", 0, "", q.uid()), "most_messages_sent", board("messages", 0, "", q.uid())));
    }

    Object invite(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONArray invites;
        try {
            invites = new JSONArray(q.s("invites"));
        } catch (Exception e) {
            return fail("No one to invite.");
        }
        if (invites.length() == 0) return fail("No one to invite.");
        for (int i = 0; i < invites.length(); i++) {
            JSONObject v = invites.getJSONObject(i);
            s.add("invites", "user_id", q.uid(), "name", v.optString("name"), "method", v.optString("method"), "value", v.optString("value"));
        }
        return o("success", true, "count", invites.length());
    }

    Object share(Req q) throws Exception {
        s.add("shares", "user_id", q.me == null ? null : q.uid(), "channel", q.s("channel"), "entity_type", q.s("entity_type"),
                "entity_id", q.s("entity_id"), "os", q.s("os"), "version", q.s("version"));
        return ok();
    }

    // ---- messages ----

    JSONObject message(JSONObject m, JSONObject shownSender, boolean read) throws Exception {
        return o("id", m.getInt("id"), "sender", mini(shownSender), "content", m.getString("content"), "sent_at", m.optLong("created_at"),
                "read", read);
    }

    List<JSONObject> conversation(int a, int b) {
        List<JSONObject> rows = filter(s.all("messages"), m -> (m.optInt("sender_id") == a && m.optInt("recipient_id") == b)
                || (m.optInt("sender_id") == b && m.optInt("recipient_id") == a));
        rows.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("created_at")).thenComparingInt(m -> m.optInt("id")));
        return rows;
    }

    /** The conversation oldest first; what the partner sent is marked read. */
    JSONArray readThread(int me, int partner) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : conversation(me, partner)) {
            out.put(message(m, user(m.opt("sender_id")), m.optBoolean("read") || m.optInt("sender_id") == me));
            if (m.optInt("recipient_id") == me) m.put("read", true);
        }
        return out;
    }

    /** One row per conversation (its latest message), the partner shown as sender, newest first. */
    Object inbox(Req q) throws Exception {
        JSONArray out = new JSONArray();
        if (q.me == null) return out;
        int me = q.uid();
        Map<Integer, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject m : newest(filter(s.all("messages"), m -> m.optInt("sender_id") == me || m.optInt("recipient_id") == me))) {
            int partner = m.optInt("sender_id") == me ? m.optInt("recipient_id") : m.optInt("sender_id");
            if (!latest.containsKey(partner) && !blocked(me, partner)) latest.put(partner, m);
        }
        for (Map.Entry<Integer, JSONObject> e : latest.entrySet()) {
            JSONObject m = e.getValue();
            out.put(message(m, user(e.getKey()), m.optInt("sender_id") == me || m.optBoolean("read")));
        }
        return out;
    }

    Object thread(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject m = s.get("messages", q.args.get(0));
        int me = q.uid();
        if (m == null || (m.optInt("sender_id") != me && m.optInt("recipient_id") != me)) return fail("This message does not exist.");
        JSONObject partner = user(m.optInt("sender_id") == me ? m.opt("recipient_id") : m.opt("sender_id"));
        return o("user", mini(partner), "messages", readThread(me, partner.getInt("id")));
    }

    Object withPartner(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject partner = user(q.s("user_id"));
        if (partner == null) return fail("This user does not exist.");
        return o("user", mini(partner), "messages", readThread(q.uid(), partner.getInt("id")));
    }

    Object send(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject to = user(q.s("recipient_id"));
        if (to == null || to.getInt("id") == q.uid()) return fail("Pick someone to write to.");
        if (blocked(q.uid(), to.getInt("id"))) return fail("You can't message this user.");
        if (q.s("content").trim().isEmpty()) return fail("Please write a message.");
        JSONObject m = s.add("messages", "sender_id", q.uid(), "recipient_id", to.getInt("id"), "content", q.s("content").trim(), "read", false);
        return message(m, q.me, false).put("success", true).put("recipient", mini(to));
    }
}
