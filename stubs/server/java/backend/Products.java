// Part of the stand-in for the app's backend, which can't be had: product lookup and verdicts,
// scans, favourites, added products, categories, reports, purchase decisions and messages to
// companies (2.5), brand and company pages (2.6), search (2.9).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Products extends Area {
    Products(Store s) {
        super(s);
    }

    @Override
    void routes(Map<String, Handler> r) {
        r.put("api/v3/products/lookup", this::lookup);
        r.put("api/v3/products/random", this::random);
        r.put("api/v3/products/trending/more", q -> cardsOf(page(Feed.trendingProducts(s, null, null), q.n("page", 1), 10)));
        r.put("api/v3/products/category", this::byCategory);
        r.put("api/v3/products/favorite", q -> favorite(q, true));
        r.put("api/v3/products/unfavorite", q -> favorite(q, false));
        r.put("api/v3/products/add", this::add);
        r.put("api/v3/products/conflicts", q -> conflicts(q, "Product", q.s("product_id")));
        r.put("api/v3/companies/conflicts", q -> conflicts(q, "Company", q.s("company_id")));
        r.put("api/v3/brands/conflicts", q -> conflicts(q, "Brand", q.s("brand_id")));
        r.put("api/v3/products/categories", this::categories);
        r.put("api/v3/products/subcategories", this::subcategories);
        r.put("api/v3/products/suggest_category", this::suggestCategory);
        r.put("api/v3/products/categorize", this::categorize);
        r.put("api/v3/products/flag", q -> flag(q, "Product", q.s("product_id")));
        r.put("api/v3/companies/flag", q -> q.has("brand_id") ? flag(q, "Brand", q.s("brand_id")) : flag(q, "Company", q.s("company_id")));
        r.put("api/v3/brands/flag", q -> flag(q, "Brand", q.s("brand_id")));
        r.put("api/v3/users/purchase_decisions/create", this::decide);
        r.put("api/v3/users/purchase_decisions/update", this::credit);
        r.put("api/v3/users/company_notifications/create", this::notifyCompany);
        r.put("api/v3/users/company_contact/add", this::addContact);
        r.put("api/v3/companies/*", this::company);
        r.put("api/v3/brands/*", this::brand);
        r.put("api/v3/companies/autocomplete", this::companyAutocomplete);
        r.put("api/v3/brands/autocomplete", this::brandAutocomplete);
        r.put("api/v3/search/top", q -> search(q, "top"));
        r.put("api/v3/search/campaigns", q -> search(q, "campaigns"));
        r.put("api/v3/search/people", q -> search(q, "people"));
        r.put("api/v3/search/products", q -> search(q, "products"));
    }

    JSONArray cardsOf(List<JSONObject> products) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : products) out.put(productCard(p));
        return out;
    }

    // ---- categories ----

    String breadcrumbs(JSONObject cat) {
        List<String> names = new ArrayList<>();
        for (int i = 0; cat != null && i < 10; i++, cat = s.get("product_categories", cat.opt("parent_id"))) names.add(0, cat.optString("name"));
        return String.join(" > ", names);
    }

    JSONObject categoryShape(JSONObject cat) throws Exception {
        return cat == null ? null : o("id", cat.getInt("id"), "name", cat.getString("name"), "breadcrumbs", breadcrumbs(cat));
    }

    boolean under(JSONObject cat, String ancestorId) {
        for (int i = 0; cat != null && i < 10; i++, cat = s.get("product_categories", cat.opt("parent_id")))
            if (cat.optString("id").equals(ancestorId)) return true;
        return false;
    }

    JSONObject topCategory(JSONObject cat) {
        while (cat != null && s.get("product_categories", cat.opt("parent_id")) != null) cat = s.get("product_categories", cat.opt("parent_id"));
        return cat;
    }

    Object byCategory(Req q) throws Exception {
        return cardsOf(filter(s.all("products"), p -> under(s.get("product_categories", p.opt("category_id")), q.s("category_id"))));
    }

    Object categories(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.all("product_categories")) if (like(c.optString("name"), q.s("term"))) out.put(categoryShape(c));
        return out;
    }

    Object subcategories(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.where("product_categories", "parent_id", q.s("category_id"))) out.put(categoryShape(c));
        return out;
    }

    /** Categories of the brand's other products and those named in the product's name; else all sub-categories. */
    Object suggestCategory(Req q) throws Exception {
        JSONObject p = s.get("products", q.s("product_id"));
        Set<JSONObject> found = new LinkedHashSet<>();
        if (p != null) {
            for (JSONObject o : s.where("products", "brand_id", p.opt("brand_id")))
                if (o != p && s.get("product_categories", o.opt("category_id")) != null) found.add(s.get("product_categories", o.opt("category_id")));
            for (JSONObject c : s.all("product_categories"))
                for (String w : c.optString("name").split("[^A-Za-z]+"))
                    if (w.length() > 2 && like(p.optString("name"), w)) found.add(c);
        }
        if (found.isEmpty()) found.addAll(filter(s.all("product_categories"), c -> !c.isNull("parent_id")));
        JSONArray out = new JSONArray();
        for (JSONObject c : found) out.put(categoryShape(c));
        return out;
    }

    Object categorize(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject p = s.get("products", q.s("product_id")), c = s.get("product_categories", q.s("category_id"));
        if (p == null || c == null) return fail("Pick a category from the list.");
        p.put("category_id", c.getInt("id"));
        s.add("category_votes", "product_id", p.getInt("id"), "category_id", c.getInt("id"), "user_id", q.uid());
        return o("success", true, "category", categoryShape(c));
    }

    // ---- lookup ----

    /** A scanned code in the form products store it: digits, UPC-A widened to EAN-13. */
    static String gtin(String code) {
        String g = code.replaceAll("\\s", "");
        return g.length() == 12 ? "0" + g : g;
    }

    Object lookup(Req q) throws Exception {
        JSONObject scan = null, p;
        if (q.has("barcode_number")) {
            String g = gtin(q.s("barcode_number"));
            if (!g.matches("\\d{8}|\\d{13}|\\d{14}")) return o("product", null, "message", "This barcode is not valid.");
            p = s.find("products", "gtin", g);
            scan = s.add("scans", "user_id", q.me == null ? null : q.uid(), "gtin", g, "barcode_type", q.s("barcode_type"),
                    "product_id", p == null ? null : p.getInt("id"), "lat", q.d("lat"), "lng", q.d("lng"), "manual", q.yes("read"), "deleted", false);
            if (p == null) return notFound(scan);
        } else if (q.has("barcode_scan_id")) {
            scan = s.get("scans", q.s("barcode_scan_id"));
            if (scan == null) return o("product", null, "message", "This scan does not exist.");
            p = s.get("products", scan.opt("product_id"));
            if (p == null) p = s.find("products", "gtin", scan.opt("gtin"));
            if (p == null) return notFound(scan);
            scan.put("product_id", p.getInt("id"));
        } else {
            p = s.get("products", q.s("product_id"));
            if (p == null) return o("product", null, "message", "This product could not be found.");
        }
        return lookupResult(p, scan, q);
    }

    /** status 2 with suggestions when the code's company prefix (7 digits) is known, else status 0. */
    JSONObject notFound(JSONObject scan) throws Exception {
        String g = scan.getString("gtin");
        JSONObject kin = null;
        for (JSONObject p : s.all("products"))
            if (g.length() == 13 && p.optString("gtin").length() == 13 && p.optString("gtin").startsWith(g.substring(0, 7))) kin = p;
        JSONObject j = o("status", kin == null ? 0 : 2, "gtin", g, "barcode_scan_id", scan.getInt("id"));
        if (kin != null) j.put("suggested", o("company", idName(companyOf(kin)), "brand", idName(brandOf(kin)), "product", null));
        return j;
    }

    List<JSONObject> stance(List<JSONObject> targets, int st) {
        return filter(targets, t -> t.optInt("stance") == st);
    }

    JSONArray ids(List<JSONObject> targets) {
        JSONArray a = new JSONArray();
        for (JSONObject t : targets) a.put(t.optInt("id"));
        return a;
    }

    JSONArray messages(List<JSONObject> targets) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : targets) {
            JSONObject c = s.get("campaigns", t.opt("campaign_id"));
            a.put(o("campaign_target_id", t.getInt("id"), "campaign_id", c.getInt("id"), "campaign_title", c.getString("title"),
                    "campaign_note", val(t, "note"), "campaign_image_url", s.abs(c, "image_url"), "campaign_message", val(t, "message")));
        }
        return a;
    }

    /** Products of the same top category that no campaign asks to avoid. */
    List<JSONObject> alternatives(JSONObject p) {
        JSONObject top = topCategory(s.get("product_categories", p.opt("category_id")));
        if (top == null) return new ArrayList<>();
        return filter(s.all("products"), o -> o != p && under(s.get("product_categories", o.opt("category_id")), top.optString("id"))
                && stance(targetsOf("Product", o.opt("id")), -1).isEmpty());
    }

    JSONObject lookupResult(JSONObject p, JSONObject scan, Req q) throws Exception {
        int id = p.getInt("id");
        List<JSONObject> targets = targetsOf("Product", id);
        JSONObject top = topTarget(targets, q);
        JSONObject company = companyOf(p);
        JSONObject added = user(p.opt("added_by"));
        JSONObject product = o("id", id, "name", p.getString("name"), "gtin", val(p, "gtin"), "image_url", s.abs(p, "image_url"),
                "price", val(p, "price"), "company", idName(company), "brand", idName(brandOf(p)),
                "category", categoryShape(s.get("product_categories", p.opt("category_id"))),
                "added_by", added == null ? null : mini(added));
        JSONObject camps = o("positive_campaign_target_ids", ids(stance(targets, 1)), "negative_campaign_target_ids", ids(stance(targets, -1)),
                "other_campaign_target_ids", ids(stance(targets, 0)), "top_campaign_target", topTargetShape(top),
                "avoid_support_or_neutral", top == null ? 0 : top.optInt("stance"),
                "positive_campaign_messages", messages(stance(targets, 1)), "negative_campaign_messages", messages(stance(targets, -1)),
                "navigation_bar_title", navTitle(top));
        JSONArray related = new JSONArray();
        Set<Object> seen = new LinkedHashSet<>();
        for (JSONObject t : targets)
            if (seen.add(t.opt("campaign_id"))) {
                JSONObject c = s.get("campaigns", t.opt("campaign_id"));
                related.put(o("id", c.getInt("id"), "title", c.getString("title"), "campaign_image_url", s.abs(c, "image_url"),
                        "domainant_image_color", c.optString("color"), "campaign_category", category(c.opt("category_id")),
                        "avoid_or_support", t.optInt("stance")));
            }
        JSONObject j = o("product", product, "campaigns", camps,
                "user_favorite", s.find("favorites", "user_id", q.uid(), "product_id", id) != null,
                "sharing_url", "/products/" + id, "contact_info", contactInfo(company), "user_authentications", userAuths(q),
                "other_related_campaigns", related, "suggested_products", cardsOf(page(alternatives(p), 1, 10)));
        if (scan != null) j.put("barcode_scan_id", scan.getInt("id"));
        return j;
    }

    Object random(Req q) throws Exception {
        List<JSONObject> all = new ArrayList<>(s.all("products"));
        Collections.shuffle(all);
        return all.isEmpty() ? o("product", null, "message", "No products yet.") : lookupResult(all.get(0), null, q);
    }

    Object favorite(Req q, boolean on) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject p = s.get("products", q.s("product_id"));
        if (p == null) return fail("This product could not be found.");
        s.del("favorites", "user_id", q.uid(), "product_id", p.getInt("id"));
        if (on) s.add("favorites", "user_id", q.uid(), "product_id", p.getInt("id"));
        return o("success", true, "user_favorite", on);
    }

    JSONObject named(String table, String name) {
        for (JSONObject r : s.all(table)) if (r.optString("name").equalsIgnoreCase(name.trim())) return r;
        return null;
    }

    /** The add-product wizard: a new product (or the one it added before) under a found or new brand and company. */
    Object add(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        String name = q.s("product_name").trim(), g = gtin(q.s("gtin"));
        if (name.isEmpty()) return fail("Please enter the product name.");
        if (!g.matches("\\d{8}|\\d{13}|\\d{14}")) return fail("This barcode is not valid.");
        JSONObject p = q.has("product_id") ? s.get("products", q.s("product_id")) : null;
        JSONObject other = s.find("products", "gtin", g);
        if (other != null && other != p) return fail("This barcode already belongs to " + other.getString("name") + ".");
        JSONObject brand = q.has("brand_id") ? s.get("brands", q.s("brand_id")) : null;
        if (brand == null) {
            if (!q.has("brand_name")) return fail("Please enter the brand name.");
            JSONObject company = q.has("company_id") ? s.get("companies", q.s("company_id")) : null;
            if (company == null && q.has("company_name")) {
                company = named("companies", q.s("company_name"));
                if (company == null) company = s.add("companies", "name", q.s("company_name").trim(), "parent_id", null, "image_url", null,
                        "wikitext", null, "email", "", "facebook", "", "twitter", "", "added_by", q.uid());
            }
            brand = named("brands", q.s("brand_name"));
            if (brand == null && company == null) return fail("Please tell us which company owns this brand.");
            if (brand == null || (company != null && brand.optInt("company_id") != company.getInt("id"))) {
                JSONObject mine = company == null ? null : s.find("brands", "company_id", company.getInt("id"), "name", q.s("brand_name").trim());
                brand = mine != null ? mine : s.add("brands", "name", q.s("brand_name").trim(), "company_id", company.getInt("id"),
                        "image_url", null, "wikitext", null);
            }
        }
        if (p == null) p = s.add("products", "gtin", g, "name", name, "brand_id", brand.getInt("id"), "category_id", null,
                "price", null, "image_url", null, "added_by", q.uid());
        p.put("name", name).put("gtin", g).put("brand_id", brand.getInt("id"));
        for (JSONObject sc : s.where("scans", "gtin", g)) sc.put("product_id", p.getInt("id"));
        return o("success", true, "product", o("id", p.getInt("id"), "name", name));
    }

    Object conflicts(Req q, String type, String id) throws Exception {
        JSONArray out = new JSONArray();
        long st = q.n("campaign_type", 9);
        for (JSONObject t : targetsOf(type, id)) if (t.optInt("stance") == st) out.put(conflictRow(t));
        return out;
    }

    Object flag(Req q, String type, String id) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        if (s.get(type.equals("Brand") ? "brands" : type.equals("Company") ? "companies" : "products", id) == null)
            return fail("Nothing to report.");
        s.add("flags", "user_id", q.uid(), "flaggable_type", type, "flaggable_id", Integer.parseInt(id), "field_name", q.s("field_name"),
                "value", q.s("value"), "os", q.s("os"), "version", q.s("version"));
        return o("success", true, "message", "Thanks for the report");
    }

    // ---- decisions and messages to companies ----

    /** barcode_scan_id may be a scan id, a barcode or a product id: tried in that order. */
    Object decide(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        long decision = q.n("decision", 0);
        if (decision != 1 && decision != -1) return fail("The decision is 1 or -1.");
        JSONObject scan = null, p = null;
        if (q.has("barcode_scan_id")) {
            String v = q.s("barcode_scan_id");
            scan = s.get("scans", v);
            p = scan != null ? s.get("products", scan.opt("product_id")) : s.find("products", "gtin", gtin(v));
            if (p == null) p = s.get("products", v);
        }
        if (p == null) p = s.get("products", q.s("product_id"));
        if (p == null) return fail("This product could not be found.");
        JSONObject a = scan == null ? null : s.find("actions", "type", "PurchaseDecision", "user_id", q.uid(), "barcode_scan_id", scan.getInt("id"));
        JSONObject top = topTarget(targetsOf("Product", p.getInt("id")), q);
        if (a == null)
            a = s.add("actions", "type", "PurchaseDecision", "user_id", q.uid(), "product_id", p.getInt("id"), "price", val(p, "price"),
                    "campaign_id", top == null ? null : top.opt("campaign_id"), "barcode_scan_id", scan == null ? null : scan.getInt("id"),
                    "lat", val(scan, "lat"), "lng", val(scan, "lng"));
        a.put("decision", (int) decision);
        return o("success", true, "purchase_decision_id", a.getInt("id"), "action_id", a.getInt("id"),
                "sharing_url", s.base + "a/" + code(a.getInt("id")));
    }

    Object credit(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        JSONObject a = s.find("actions", "id", q.s("purchase_decision_id"), "type", "PurchaseDecision", "user_id", q.uid());
        JSONObject c = s.get("campaigns", q.s("campaign_id"));
        if (a == null || c == null) return fail("This decision could not be updated.");
        a.put("campaign_id", c.getInt("id"));
        return ok();
    }

    Object notifyCompany(Req q) throws Exception {
        if (q.me == null) return o("error", SIGN_IN, "success", false, "message", SIGN_IN);
        JSONObject company = s.get("companies", q.s("company_id"));
        if (company == null) return o("error", "Unknown company.", "success", false, "message", "Unknown company.");
        if (q.s("message").trim().isEmpty()) return o("error", "Please write a message.", "success", false, "message", "Please write a message.");
        JSONArray methods = new JSONArray();
        if (q.yes("send_email")) methods.put("email");
        if (q.yes("send_facebook_post")) methods.put("facebook");
        if (q.yes("send_twitter_post")) methods.put("twitter");
        JSONObject decision = s.find("actions", "id", q.s("purchase_decision_id"), "type", "PurchaseDecision", "user_id", q.uid());
        JSONObject target = s.get("targets", q.s("campaign_target_id"));
        JSONObject a = s.add("actions", "type", "CompanyNotification", "user_id", q.uid(), "company_id", company.getInt("id"),
                "message", q.s("message").trim(), "contact_methods", methods, "public", q.yes("show_on_bridevel"),
                "purchase_decision_id", decision == null ? null : decision.getInt("id"), "campaign_target_id", target == null ? null : target.getInt("id"),
                "lat", val(decision, "lat"), "lng", val(decision, "lng"));
        String url = s.base + "a/" + code(a.getInt("id"));
        return o("error", "", "success", true, "data", o("id", a.getInt("id"), "sharing_url", url,
                "sharing_message", "I just contacted " + company.getString("name")));
    }

    Object addContact(Req q) throws Exception {
        if (q.me == null) return fail(SIGN_IN);
        String f = q.s("field_name");
        if (s.get("companies", q.s("company_id")) == null || !(f.equals("email") || f.equals("facebook") || f.equals("twitter")) || !q.has("value"))
            return fail("Please enter the company's contact.");
        s.add("company_contacts", "company_id", Integer.parseInt(q.s("company_id")), "user_id", q.uid(), "field_name", f, "value", q.s("value").trim());
        return ok();
    }

    // ---- brands and companies ----

    JSONArray shapes(List<JSONObject> rows) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(idNameImg(r));
        return a;
    }

    static Object text(JSONObject r, String k) {
        return r == null ? null : val(r, k);
    }

    Object company(Req q) throws Exception {
        JSONObject c = s.get("companies", q.args.get(0));
        if (c == null) return o("wikitext", null, "company", null, "campaigns", null, "subsidiaries", null, "brands", null, "parent_company", null);
        int id = c.getInt("id");
        return o("wikitext", text(c, "wikitext"), "company", idNameImg(c), "campaigns", verdictCounts(targetsOf("Company", id), q),
                "subsidiaries", shapes(s.where("companies", "parent_id", id)), "brands", shapes(s.where("brands", "company_id", id)),
                "products", cardsOf(filter(s.all("products"), p -> companyOf(p) == c)),
                "parent_company", idName(s.get("companies", c.opt("parent_id"))));
    }

    Object brand(Req q) throws Exception {
        JSONObject b = s.get("brands", q.args.get(0));
        if (b == null) return o("wikitext", null, "brand", null, "campaigns", null, "parent", null, "products", null);
        return o("wikitext", text(b, "wikitext"), "brand", idNameImg(b), "campaigns", verdictCounts(targetsOf("Brand", b.getInt("id")), q),
                "parent", idName(s.get("companies", b.opt("company_id"))), "products", cardsOf(s.where("products", "brand_id", b.getInt("id"))));
    }

    Object companyAutocomplete(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.all("companies"))
            if (like(c.optString("name"), q.s("term")))
                out.put(idNameImg(c).put("url", s.abs(c, "image_url")).put("company_roots", new JSONArray().put(idName(root(c)))));
        return out;
    }

    Object brandAutocomplete(Req q) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : s.all("brands"))
            if (like(b.optString("name"), q.s("term")))
                out.put(idNameImg(b).put("immediate_parents", new JSONArray().put(idName(s.get("companies", b.opt("company_id"))))));
        return out;
    }

    // ---- search ----

    Object search(Req q, String scope) throws Exception {
        String term = q.s("term");
        JSONArray out = new JSONArray();
        if (term.trim().isEmpty()) return out;
        boolean top = scope.equals("top"), prod = scope.equals("products");
        if (top || scope.equals("campaigns"))
            for (JSONObject c : s.all("campaigns"))
                if (like(c.optString("title"), term))
                    out.put(o("id", c.getInt("id"), "class", "Campaign", "title", c.getString("title"), "campaign_image_url", s.abs(c, "image_url"),
                            "member_count", s.count("members", "campaign_id", c.getInt("id"))));
        if (top || scope.equals("people"))
            for (JSONObject u : s.all("users"))
                if ((like(u.optString("username"), term) || like(u.optString("name"), term)) && !blocked(q.uid(), u.optInt("id"))) {
                    JSONObject j = lb(u);
                    if (top) j.put("class", "People").put("name", u.getString("username")).put("image_url", s.abs(u, "avatar_url"));
                    out.put(j);
                }
        if (top || prod) {
            for (JSONObject p : s.all("products"))
                if (like(p.optString("name"), term))
                    out.put(o("id", p.getInt("id"), "class", "Product", "name", p.getString("name"), "image_url", s.abs(p, "image_url"),
                            "breadcrumbs", breadcrumbs(s.get("product_categories", p.opt("category_id")))));
            for (String table : new String[] {"brands", "companies"})
                for (JSONObject b : s.all(table))
                    if (like(b.optString("name"), term))
                        out.put(idNameImg(b).put("class", table.equals("brands") ? "Brand" : "Company").put("product_count",
                                filter(s.all("products"), p -> table.equals("brands") ? p.optInt("brand_id") == b.optInt("id") : companyOf(p) == b).size()));
            for (JSONObject c : s.all("product_categories"))
                if (like(c.optString("name"), term))
                    out.put(categoryShape(c).put("class", "Category").put("image_url", JSONObject.NULL));
        }
        return out;
    }
}
