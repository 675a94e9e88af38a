/*
 * Robolectric tests for the company and brand screens reached from a scanned product's verdict,
 * run against a backend that is reset and signed in as alice before each test. The helpers chain
 * screens the same way: click a row, follow the activity it started with ScanTest.next, and wait
 * until the new screen's header has text. The tests check the shown company and brand data,
 * navigation between parent, subsidiary, brand and product screens, and conflict lists with their
 * source page and campaign. They also cover reports stored as server flag rows and the family-tree
 * page each screen loads.
 */
package com.bridevel.android.tab3;

import static com.bridevel.android.tab3.ScanTest.app;
import static com.bridevel.android.tab3.ScanTest.next;
import static com.bridevel.android.tab3.ScanTest.scan;
import static com.bridevel.android.Ui.text;
import static com.bridevel.android.tab3.ScanTest.verdict;
import static com.bridevel.android.tab3.VerdictTest.nextClass;
import static com.bridevel.android.tab3.VerdictTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.Login1;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Company and brand verdicts and their family trees. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    @Before
    public void setUp() throws Exception {
        // Camera and coarse location are granted up front so the scanner opened by scan() does not
        // stop on a permission request.
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Signed in, so the verdicts include conflicts and the report buttons open their dialogs
        // instead of Login1.
        Backend.signIn(app(), "alice@example.com");
    }

    /** The company verdict opened from a product's verdict, once it shows the company. */
    static AvoidCompany company(Activity from, int companyRow) {
        from.findViewById(companyRow).performClick();
        // The company screen is built from the intent the clicked row started, so the caller must
        // pass the screen that owns companyRow.
        AvoidCompany c = next(from);
        // The header is filled after the screen is built, so returning before this wait would let
        // tests read an empty header.
        Ui.until(() -> text(c, R.id.a_tvHeader).length() > 0);
        return c;
    }

    /**
     * Clicks the brand at the given position in the company's horizontal brand list and returns
     * the brand screen once its header is filled.
     */
    static Support_Brand brand(AvoidCompany c, int position) {
        ((HorizontalListView) c.findViewById(R.id.a1_lvBrand)).performItemClick(null, position, 0);
        Support_Brand b = next(c);
        Ui.until(() -> text(b, R.id.a_tvHeader).length() > 0);
        return b;
    }

    /** Opens a conflict list and the source and campaign of its first row. */
    static void conflicts(Activity from, int counter, String title) {
        from.findViewById(counter).performClick();
        Activity list = next(from);
        // The conflict list screen is whichever activity the counter started; its rows live in the
        // ListView R.id.listconf.
        ListView lv = list.findViewById(R.id.listconf);
        Ui.until(() -> lv.getAdapter() != null);
        // The first row is built directly from the adapter, so the test reads row 0 without
        // depending on list layout.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(title, ((TextView) row.findViewById(R.id.raw_conf_title)).getText().toString());
        TextView source = row.findViewById(R.id.raw_conf_url);
        // The source link is exercised only when the row has a URL; with none there is no dialog
        // to look up.
        if (source.getText().length() > 0) {
            source.performClick();
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wb_webview);
            // Clicking the source opens a dialog whose WebView must have loaded exactly the URL
            // the row shows.
            assertEquals(source.getText().toString(), shadowOf(web).getLastLoadedUrl());
        }
        row.findViewById(R.id.rlcamp).performClick();
        assertEquals(CampaignDetailActivity.class.getName(), nextClass(list));
    }

    @Test
    public void aCompanysVerdict() {
        // Barcode 5012345000015 is Crunchy O's Cereal, made by Globex Foods, whose parent is
        // Globex Holdings.
        AvoidCompany c = company(scan("5012345000015"), R.id.a_rlCmp);
        assertEquals("Globex Foods", text(c, R.id.a_tvHeader));
        assertEquals("Globex Holdings", text(c, R.id.a1_tvCmp));
        assertEquals("Avoid \u2013 Save the Rainforest", text(c, R.id.action_title));
        assertEquals("1", text(c, R.id.a_tvConfNo));
        assertEquals(2, ((HorizontalListView) c.findViewById(R.id.a1_lvBrand)).getAdapter().getCount());
        // its parent company, and the parent's subsidiary leads back here
        AvoidCompany parent = company(c, R.id.a_rlCmp);
        assertEquals("Globex Holdings", text(parent, R.id.a_tvHeader));
        ((HorizontalListView) parent.findViewById(R.id.a1_lvsub)).performItemClick(null, 0, 0);
        assertEquals(AvoidCompany.class.getName(), nextClass(parent));
        // The subsidiary click leaves id "2" in the static Utils.company_id, the same id Globex
        // Foods has in the tree URL and flag row further down.
        assertEquals("2", Utils.company_id);
    }

    @Test
    public void campaignsAboutACompanyAndABrand() {
        AvoidCompany c = company(scan("5012345000015"), R.id.a_rlCmp);
        // A second chain is opened from another product before going back to the first company, so
        // each screen must keep its own data.
        Support_Brand b = brand(company(scan("4012345000016"), R.id.a_rlCmp), 0);
        // back on the first company, then on the brand after another brand: each lists its own
        conflicts(c, R.id.rlConflict, "Save the Rainforest");
        conflicts(c, R.id.rlSupport, "Books for Every School");
        // Opening another brand from the first company must not change what the already open brand
        // screen b shows.
        brand(c, 0);
        assertEquals("PureLeaf", text(b, R.id.a_tvHeader));
        conflicts(b, R.id.rlOther, "Cage-Free Eggs Now");
    }

    @Test
    public void aBrandsVerdictAndItsProducts() {
        // Brand 0 of Globex Foods is Crunchy O's, which has two products in its list.
        Support_Brand b = brand(company(scan("5012345000015"), R.id.a_rlCmp), 0);
        assertEquals("Crunchy O's", text(b, R.id.a_tvHeader));
        assertEquals("Globex Foods", text(b, R.id.a2_tvCmp));
        HorizontalListView products = b.findViewById(R.id.a2_lvPro);
        assertEquals(2, products.getAdapter().getCount());
        // Position 1 is the second product, Crunchy O's Honey Clusters, and its verdict then leads
        // to Globex Foods.
        products.performItemClick(null, 1, 0);
        assertEquals("Crunchy O's Honey Clusters", text(verdict(b), R.id.a_tvHeader));
        assertEquals("Globex Foods", text(company(b, R.id.a_rlCmp), R.id.a_tvHeader));
    }

    @Test
    public void reportWrongCompanyOrBrandData() throws Exception {
        AvoidCompany c = company(scan("5012345000015"), R.id.a_rlCmp);
        c.findViewById(R.id.rlReport).performClick();
        // The report dialog offers a choice; report_rlName opens a second dialog where the right
        // name is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_rlName).performClick();
        Dialog fix = ShadowDialog.getLatestDialog();
        ((EditText) fix.findViewById(R.id.txt_missing_campaign)).setText("Globex Food Co");
        fix.findViewById(R.id.submit).performClick();
        // The submit is confirmed by the R.string.reported toast, which must come before the flag
        // row is read.
        Ui.until(() -> app().getString(R.string.reported).equals(ShadowToast.getTextOfLatestToast()));
        // The flag row is found by its value, then checked as type, id and field, giving "Company
        // 2 name" for Globex Foods.
        JSONObject flag = row("flags", "value", "Globex Food Co");
        assertEquals("Company 2 name", flag.getString("flaggable_type") + " " + flag.getInt("flaggable_id") + " " + flag.getString("field_name"));
        Support_Brand b = brand(c, 0);
        b.findViewById(R.id.rlReport).performClick();
        // Choosing the image report needs no text, so only a row with field_name incorrect_image
        // is waited for and checked as "Brand 1".
        ShadowDialog.getLatestDialog().findViewById(R.id.report_rlImage).performClick();
        Ui.until(() -> row("flags", "field_name", "incorrect_image") != null);
        assertEquals("Brand 1", row("flags", "field_name", "incorrect_image").getString("flaggable_type") + " "
                + row("flags", "field_name", "incorrect_image").getInt("flaggable_id"));
        // a guest is sent to sign in
        Utils.saveSharedData(b, "token", "");
        b.findViewById(R.id.rlReport).performClick();
        assertEquals(Login1.class.getName(), nextClass(b));
        c.findViewById(R.id.rlReport).performClick();
        assertEquals(Login1.class.getName(), nextClass(c));
    }

    @Test
    public void familyTreesOfACompanyAndABrand() throws Exception {
        AvoidCompany c = company(scan("5012345000015"), R.id.a_rlCmp);
        // relativeLayout21 opens the Tree screen, whose WebView loads the tree of company 2 from
        // the backend base URL.
        c.findViewById(R.id.relativeLayout21).performClick();
        Tree t = next(c);
        assertEquals(Backend.url() + "api/v3/tree/company/2", shadowOf((WebView) t.findViewById(R.id.webTree)).getLastLoadedUrl());
        // Brand position 1 of Globex Foods has id 5, as the brand tree URL shows.
        Support_Brand b = brand(c, 1);
        b.findViewById(R.id.a2_rlFamily).performClick();
        t = next(b);
        assertEquals(Backend.url() + "api/v3/tree/brand/5", shadowOf((WebView) t.findViewById(R.id.webTree)).getLastLoadedUrl());
        // The same tree page fetched straight from the backend must name the parent, the brand and
        // a product.
        String page = Backend.post("api/v3/tree/brand/5");
        assertTrue(page.contains("Globex Holdings") && page.contains("Globex Snacks") && page.contains("Crunchy O's"));
    }
}
