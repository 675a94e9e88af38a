/*
 * Tests the older scanner, product and company pages under Robolectric against the Backend server,
 * signed in as alice by cookie unless a test changes it. scan plays the camera. It sets the code
 * the ZBar screen will return and builds ScanActivity, then builds the scanner from the intent
 * ScanActivity started. It feeds the scanner's result back and returns whatever ScanActivity
 * started next. product and the company tests wait for the header title, which they treat as the
 * sign the page has loaded, before reading verdicts, rows and share texts.
 */
package com.bridevel.android.old;

import static com.bridevel.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.CompanyActivity;
import com.bridevel.android.LoginActivity;
import com.bridevel.android.ProductActivity;
import com.bridevel.android.R;
import com.bridevel.android.ScanActivity;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.Utilities;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older scanner (O4), product page (O5, O6) and company page (O7). */
@RunWith(RobolectricTestRunner.class)
public class OldProductTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Each test starts from reset server rows with alice signed in by her token cookie.
        Utilities.setUserCookie(RuntimeEnvironment.getApplication(), "tok-alice");
    }


    private static ProductActivity product(Intent intent, String name) {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // Waiting for the page title keeps later reads from running before the product has loaded.
        Ui.until(() -> text(p, R.id.txt_additional_header_page_title).equals(name));
        return p;
    }

    /** The camera sees a code: ScanActivity hands it through the ZBar screen; returns what it started. */
    private static Intent scan(String code) {
        // The code is static, so it must be set before the scanner activity is built.
        ZBarScannerActivity.code = code;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent()).setup().get();
        Intent toScanner = shadowOf(scan).getNextStartedActivity();
        ZBarScannerActivity zbar = Robolectric.buildActivity(ZBarScannerActivity.class, toScanner).setup().get();
        // receiveResult hands the scanner's result code and intent to ScanActivity as if the
        // scanner had returned, after which ScanActivity is finished.
        shadowOf(scan).receiveResult(toScanner, shadowOf(zbar).getResultCode(), shadowOf(zbar).getResultIntent());
        assertTrue(scan.isFinishing());
        // May be null when the code starts nothing.
        return shadowOf(scan).getNextStartedActivity();
    }

    /** O4: alice scans a cereal box; the product page opens and the server keeps her scan. */
    @Test
    public void scanOpensTheProductPage() throws Exception {
        // The server's scan count is read before and after, so a successful scan adds exactly one.
        int before = Backend.postArray("api/v3/users/scans/all", "token", "tok-alice").length();
        product(scan("5012345000015"), "Crunchy O's Cereal");
        assertEquals(before + 1, Backend.postArray("api/v3/users/scans/all", "token", "tok-alice").length());
    }

    @Test
    public void scanningABookShowsTheCodesToast() {
        // This code is refused: nothing is started after the scanner, and a toast explains why.
        assertNull(scan("9780306406157"));
        assertEquals("Sorry, we do not support that barcode. Please try scanning another one.", ShadowToast.getTextOfLatestToast());
    }

    /** O5: the product page tells alice she avoids the cereal through her rainforest campaign. */
    @Test
    public void productShowsPersonalConflicts() {
        ProductActivity p = product(new Intent().putExtra("gtin", "5012345000015"), "Crunchy O's Cereal");
        // Alice's campaign conflict decides the verdict, and the details line is the campaign
        // title, a colon and its reason.
        assertEquals("You are avoiding this product", text(p, R.id.btn_show_conflicts));
        assertEquals("Save the Rainforest: Sources palm oil from cleared rainforest.", text(p, R.id.txt_conflict_details));
        LinearLayout targets = p.findViewById(R.id.linearlayout_product_details_campaign_target);
        // The first child of the targets layout is the section header.
        assertEquals("PERSONAL CONFLICTS", ((TextView) targets.getChildAt(0)).getText().toString());
    }

    /** O5: an unknown barcode opens the add-product form; the new product is then shown. */
    @Test
    public void unknownBarcodeAddsTheProduct() throws Exception {
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("gtin", "4006381333931")).setup().get();
        // An unknown gtin opens the add-product dialog after the lookup fails; the test waits
        // until the latest dialog is that one.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_add_brand_name) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txt_add_brand_name)).setText("Nordic Oats");
        ((EditText) add.findViewById(R.id.txt_add_company_name)).setText("Nordic Mills Inc");
        ((EditText) add.findViewById(R.id.txt_add_product_name)).setText("Oat");
        Backend.quiet(); // a half-typed name is not sent
        // With only the half name typed, the server still has no such product.
        assertTrue(Backend.post("api/v2/products/details/4006381333931").contains("product_not_found"));
        ((EditText) add.findViewById(R.id.txt_add_product_name)).setText("Oat Crisps");
        // The dialog's header gear icon submits the form. The page then reloads with the new
        // product name, and the server records its company.
        add.findViewById(R.id.additional_header_gear_icon).performClick();
        Ui.until(() -> text(p, R.id.txt_additional_header_page_title).equals("Oat Crisps"));
        assertEquals("Nordic Mills Inc", Backend.postObject("api/v2/products/details/4006381333931")
                .getJSONObject("product").getJSONArray("companies").getJSONObject(0).getString("name"));
    }

    @Test
    public void guestIsAskedToSignIn() {
        // Without a cookie the page shows a sign-in prompt in place of conflicts and hides
        // reporting.
        Utilities.removeUserCookie(RuntimeEnvironment.getApplication());
        ProductActivity p = product(new Intent().putExtra("gtin", "5012345000015"), "Crunchy O's Cereal");
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_signin_to_see_conflicts).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.btn_report_inaccuracies).getVisibility());

        ProductActivity unknown = Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("gtin", "4006381333931")).setup().get();
        // For a guest, the unknown gtin leads to a login dialog instead of the add form.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_login_signup) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_login_signup).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    /** O6: alice reports a missing campaign, shares the page and calls the company. */
    @Test
    public void productReportShareAndContact() throws Exception {
        ProductActivity p = product(new Intent().putExtra("gtin", "5012345000015"), "Crunchy O's Cereal");
        p.findViewById(R.id.btn_report_inaccuracies).performClick();
        // Report opens a menu dialog; its wrong-campaign choice opens a second dialog holding the
        // search field.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wrong_campaign).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.txt_missing_campaign)).setText("Equal");
        LinearLayout found = report.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
        // Suggestions arrive from the server after typing, so the test waits for the first one to
        // appear.
        Ui.until(() -> found.getChildCount() > 0);
        assertEquals("Equal Pay for Women", ((TextView) found.getChildAt(0).findViewById(R.id.search_result_title)).getText().toString());
        found.getChildAt(0).performClick();
        Ui.until(() -> "Reported Successfuly!".equals(ShadowToast.getTextOfLatestToast()));

        p.findViewById(R.id.additional_header_gear_icon).performClick();
        Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text uses the verdict word avoiding and the product name.
        assertEquals("I'm avoiding Crunchy O's Cereal @ScanApp http://scanapp.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        ViewGroup rows = p.findViewById(R.id.linearlayout_product_details_rows);
        View phone = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.label_product_info_text)).getText().toString().equals("+1 555 0100"))
                phone = rows.getChildAt(i);
        // phone stays null, and this click throws, if no row shows the company's number.
        phone.performClick();
        // Tapping the number starts a dial intent, not a call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(p).getNextStartedActivity().getAction());

        // two of alice's campaigns support the spring water, one avoids its owner: the share says supporting
        ProductActivity water = product(new Intent().putExtra("gtin", "0612345000036"), "Acme Spring Water");
        assertEquals("You are supporting this product", text(water, R.id.btn_show_conflicts));
        water.findViewById(R.id.additional_header_gear_icon).performClick();
        share = shadowOf(water).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm supporting Acme Spring Water @ScanApp http://scanapp.example/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** O7: the company page of Globex Foods: its owner, its campaigns and alice's verdict. */
    @Test
    public void companyPageShowsOwnerAndVerdict() throws Exception {
        CompanyActivity c = Robolectric.buildActivity(CompanyActivity.class, new Intent().putExtra("id", "2")).setup().get();
        Ui.until(() -> text(c, R.id.txt_additional_header_page_title).equals("Globex Foods"));
        // The verdict word follows the page type: company here, and brand for the brand page
        // below.
        assertEquals("You are avoiding this company", text(c, R.id.btn_show_conflicts));
        ViewGroup rows = c.findViewById(R.id.linearlayout_product_details_rows);
        assertEquals("Globex Holdings", ((TextView) rows.getChildAt(0).findViewById(R.id.label_product_info_text)).getText().toString());
        // The first info row is the parent company; tapping it starts another company page for it.
        rows.getChildAt(0).performClick();
        Intent owner = shadowOf(c).getNextStartedActivity();
        CompanyActivity parent = Robolectric.buildActivity(CompanyActivity.class, owner).setup().get();
        Ui.until(() -> text(parent, R.id.txt_additional_header_page_title).equals("Globex Holdings"));

        // The action extra brand makes the same activity show the brand with the given id.
        CompanyActivity brand = Robolectric.buildActivity(CompanyActivity.class,
                new Intent().putExtra("id", "1").putExtra("action", "brand")).setup().get();
        Ui.until(() -> text(brand, R.id.txt_additional_header_page_title).equals("Crunchy O's"));
        assertEquals("You are avoiding this brand", text(brand, R.id.btn_show_conflicts));

        // carol joins the cage-free campaign, neutral on PureLeaf: no verdict either way
        Backend.post("api/v2/campaigns/join", "id", "3", "token", "tok-carol");
        // The join was made on the server as carol before her token becomes the cookie, so this
        // page loads for her.
        Utilities.setUserCookie(RuntimeEnvironment.getApplication(), "tok-carol");
        CompanyActivity pureLeaf = Robolectric.buildActivity(CompanyActivity.class,
                new Intent().putExtra("id", "3").putExtra("action", "brand")).setup().get();
        Ui.until(() -> text(pureLeaf, R.id.txt_additional_header_page_title).equals("PureLeaf"));
        // No verdict either way shows as the visible no-personal-conflicts element.
        assertEquals(View.VISIBLE, pureLeaf.findViewById(R.id.btn_no_personal_conflicts).getVisibility());
    }
}
