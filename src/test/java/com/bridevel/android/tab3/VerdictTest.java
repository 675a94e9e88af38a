/*
 * Scans a barcode into the product verdict screen through ScanTest's helpers, then drives each
 * control on it and checks the screen or server change that follows: suggested products,
 * conflicting campaigns, the category grid, favourites, recategorising, reports, the ownership
 * tree, sharing and the company and user links. Every test starts from a reset backend and a
 * sign-in as alice. Server results are read back either through Backend.post calls or through the
 * row helper, which reads stored tables directly. Ui.until polls until asynchronous answers have
 * landed, so each assertion about loaded data follows such a wait. Several tests end by blanking
 * the stored token to check that a guest is sent to Login1.
 */
package com.bridevel.android.tab3;

import static com.bridevel.android.tab3.ScanTest.app;
import static com.bridevel.android.tab3.ScanTest.next;
import static com.bridevel.android.tab3.ScanTest.scan;
import static com.bridevel.android.Ui.text;
import static com.bridevel.android.tab3.ScanTest.verdict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bridevel.android.Backend;
import com.bridevel.android.Login1;
import com.bridevel.android.R;
import com.bridevel.android.ServerRows;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab4.UserProfile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The product verdict and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class VerdictTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Camera and coarse location are granted before any test runs, so the scanning screens
        // that ScanTest.scan opens find them already held.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // favourites() and other calls post the token tok-alice, so they assume it belongs to the
        // account signed in here.
        Backend.signIn(app(), "alice@example.com");
    }

    /** The last row of a server table no endpoint shows whose key holds the value, or null. */
    static JSONObject row(String table, String key, Object value) {
        // Walks the rows from the end, so the newest match wins. String.valueOf lets a number such
        // as 3 match a stored "3". optString gives "" for a missing key, so a row lacking the key
        // matches only an empty value.
        List<JSONObject> rows = ServerRows.of(table);
        for (int i = rows.size() - 1; i >= 0; i--)
            if (String.valueOf(value).equals(rows.get(i).optString(key))) return rows.get(i);
        return null;
    }

    static String nextClass(Activity a) {
        // This takes the next started activity off the shadow's queue, so a second call sees the
        // next one. If nothing was started it returns null and the line below throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Intents with no component, such as a chooser, are reported by their action string
        // instead of a class name.
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    static String favourites() {
        try {
            // Returns the raw response body. The checked exception is wrapped so the call can be
            // used inside Ui.until lambdas.
            return Backend.post("api/v3/users/products/favorites/all", "token", "tok-alice");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aSuggestedProductOpensItsVerdict() {
        AvoidProducts p = scan("5012345000015");
        HorizontalListView suggested = p.findViewById(R.id.productList);
        // A null view at position 0 stands for a tap on the first suggested product.
        suggested.performItemClick(null, 0, 0);
        assertEquals("PureLeaf Green Tea", text(verdict(p), R.id.a_tvHeader));
        // back on the cereal, its own first suggestion still opens, not the tea's
        suggested.performItemClick(null, 0, 0);
        assertEquals("PureLeaf Green Tea", text(verdict(p), R.id.a_tvHeader));
    }

    @Test
    public void conflictsListTheCampaignsAgainstIt() {
        AvoidProducts p = scan("5012345000015");
        // Conflicts are opened only after returning from a suggestion, so they must still belong
        // to the cereal.
        backFromASuggestedProduct(p);
        p.findViewById(R.id.rlConflict).performClick();
        Conflict c = next(p);
        ListView list = c.findViewById(R.id.listconf);
        // The list gets its adapter only after the server answers, so the count waits for it.
        Ui.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the second row on its own, outside the list, but its click handlers still
        // run when performClick is called on them.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Save the Rainforest", ((TextView) row.findViewById(R.id.raw_conf_title)).getText().toString());
        // the source opens in the web view dialog
        row.findViewById(R.id.raw_conf_url).performClick();
        // getLatestDialog is the web view dialog that the source link's click just showed.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wb_webview);
        assertEquals("https://example.org/reports/palm-oil", shadowOf(web).getLastLoadedUrl());
        row.findViewById(R.id.rlcamp).performClick();
        assertEquals(CampaignDetailActivity.class.getName(), nextClass(c));
        // The campaign reaches the detail screen through the static Utils.camp_id, so that field
        // is what gets checked.
        assertEquals("1", Utils.camp_id);
    }

    /** Opens the verdict's first suggested product; the user then presses Back. */
    static void backFromASuggestedProduct(AvoidProducts p) {
        ((HorizontalListView) p.findViewById(R.id.productList)).performItemClick(null, 0, 0);
        // verdict(p) is called only to open the suggestion's screen. Its result is dropped and the
        // caller keeps using p's views.
        verdict(p);
    }

    @Test
    public void theCategoryListsItsProductsAndFavourites() throws Exception {
        AvoidProducts p = scan("5012345000015");
        // The product's category row opens Product_Category for the cereal's category.
        p.findViewById(R.id.a_rlProduct).performClick();
        Product_Category c = next(p);
        assertEquals("Breakfast Cereal", text(c, R.id.action_title));
        GridView grid = c.findViewById(R.id.gridView);
        Ui.until(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Crunchy O's Honey Clusters", ((TextView) second.findViewById(R.id.raw_product_title)).getText().toString());
        second.findViewById(R.id.raw_product_fav).performClick();
        // The favourite tap is confirmed on the server by polling the favourites list until it
        // names the product.
        Ui.until(() -> favourites().contains("Honey Clusters"));
        second.findViewById(R.id.raw_prdct1).performClick();
        // The grid row's tap opens a verdict from the category screen, not from the scan.
        assertEquals("Crunchy O's Honey Clusters", text(verdict(c), R.id.a_tvHeader));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        AvoidProducts p = scan("5012345000015");
        // The fixture already holds the cereal as a favourite, so the first tap removes it and the
        // second adds it back.
        assertTrue(favourites().contains("Crunchy O's Cereal"));
        p.findViewById(R.id.a_rlFav).performClick();
        // Both the local p.fav flag and the server must agree before the next tap is made.
        Ui.until(() -> p.fav == 0 && !favourites().contains("Crunchy O's Cereal"));
        p.findViewById(R.id.a_rlFav).performClick();
        Ui.until(() -> p.fav == 1 && favourites().contains("Crunchy O's Cereal"));
        // a guest is sent to sign in
        Utils.saveSharedData(p, "token", "");
        p.findViewById(R.id.a_rlFav).performClick();
        assertEquals(Login1.class.getName(), nextClass(p));
    }

    @Test
    public void recategoriseAProduct() throws Exception {
        // This barcode's product has no suggestions, so the NoAlter view shows instead.
        assertTrue(scan("7612345000015").findViewById(R.id.NoAlter).isShown()); // no suggestions: it offers the same
        AvoidProducts p = scan("5012345000015");
        // The related-campaign count is saved now so that after the resume it can be checked that
        // those campaigns were not added a second time.
        int related = ((HorizontalListView) p.findViewById(R.id.campList)).getAdapter().getCount();
        backFromASuggestedProduct(p);
        p.findViewById(R.id.tv_seeAlter).performClick();
        Alternatives a = next(p);
        ViewGroup found = a.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
        // The category list fills before typing, so the filter acts on loaded entries.
        Ui.until(() -> found.getChildCount() > 0);
        Ui.type(a.findViewById(R.id.alter_ed_search), "Bags");
        // The filter must narrow the list to exactly one entry, named "Bags".
        Ui.until(() -> found.getChildCount() == 1
                && ((TextView) found.getChildAt(0).findViewById(R.id.raw_alter_name)).getText().toString().equals("Bags"));
        found.getChildAt(0).performClick();
        Dialog looks = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the chosen category with its parent as a breadcrumb.
        assertEquals("Home & Kitchen > Bags", ((TextView) looks.findViewById(R.id.looks_bread)).getText().toString());
        looks.findViewById(R.id.looksbtn).performClick();
        // Confirming finishes Alternatives once the change is sent.
        Ui.until(a::isFinishing);
        assertEquals("Bags", Backend.postObject("api/v3/products/lookup", "product_id", "1").getJSONObject("product")
                .getJSONObject("category").getString("name"));
        // back on the verdict, it shows the new category and its related campaigns once
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
        Ui.until(() -> text(p, R.id.a_tvSnack).equals("Home & Kitchen > Bags"));
        assertEquals(related, ((HorizontalListView) p.findViewById(R.id.campList)).getAdapter().getCount());
    }

    @Test
    public void reportWrongProductData() throws Exception {
        AvoidProducts p = scan("5012345000015");
        backFromASuggestedProduct(p);
        p.findViewById(R.id.a_rlReport).performClick();
        // The report dialog's name option opens a second dialog with a text field.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_rlName).performClick();
        Dialog fix = ShadowDialog.getLatestDialog();
        ((EditText) fix.findViewById(R.id.txt_missing_campaign)).setText("Crunchy O's Original");
        fix.findViewById(R.id.submit).performClick();
        // The reported toast is the sign that the flag was sent.
        Ui.until(() -> app().getString(R.string.reported).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject flag = row("flags", "value", "Crunchy O's Original");
        // "name 1" means the flag is on the name field of product 1.
        assertEquals("name 1", flag.getString("field_name") + " " + flag.getInt("flaggable_id"));
        assertEquals("1.0", flag.getString("version")); // the manifest's versionName
        // a campaign the product should conflict with, picked from the autocomplete
        p.findViewById(R.id.a_rlReport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_rlConflict).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ((EditText) pick.findViewById(R.id.txt_missing_campaign)).setText("Cage");
        ViewGroup results = pick.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
        Ui.until(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        Ui.until(() -> row("flags", "field_name", "should_conflict") != null);
        // The flag's value is the chosen campaign's id, 3, stored as text.
        assertEquals("3", row("flags", "field_name", "should_conflict").getString("value"));
        // a guest is sent to sign in
        Utils.saveSharedData(p, "token", "");
        p.findViewById(R.id.a_rlReport).performClick();
        assertEquals(Login1.class.getName(), nextClass(p));
    }

    @Test
    public void familyTreeShareAndLinks() throws Exception {
        // This barcode is the socks product whose id is 10, as the tree URL below shows.
        AvoidProducts p = scan("8712345000028");
        p.findViewById(R.id.rlTree).performClick();
        Tree tree = next(p);
        String url = shadowOf((WebView) tree.findViewById(R.id.webTree)).getLastLoadedUrl();
        // The tree page is the backend base URL plus the product's tree path.
        assertEquals(Backend.url() + "api/v3/tree/product/10", url);
        assertTrue(Backend.post("api/v3/tree/product/10").contains("FairWear Inc"));
        // Scanning another product must not change p: its share text still names the socks.
        scan("5012345000015"); // another product looked at, then Back
        p.findViewById(R.id.a_rlShare).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        // Share starts a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("EcoThread Wool Socks"));
        p.findViewById(R.id.a_rlCmp).performClick();
        assertEquals(AvoidCompany.class.getName(), nextClass(p));
        // The company link passes its id through the static Utils.company_id.
        assertEquals("6", Utils.company_id);
        p.findViewById(R.id.a_rlAdded).performClick();
        assertEquals(UserProfile.class.getName(), nextClass(p));
        // The added-by link opens the profile of user 1 through Utils.user_id.
        assertEquals("1", Utils.user_id);
    }
}
