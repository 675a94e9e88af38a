/*
 * Robolectric tests for the Search activity opened from Explore's search box, and for the
 * product-category grid on Explore's pager item 2. Each search types into the static
 * Search.edSearch, switches Search.pager to a page (0 companies and products, 1 campaigns, 2
 * people, 3 categories) and reads that page's result rows. Taps must start the matching activity
 * with ids set in Utils. Picked results are recorded as recent searches in the DBHelper database,
 * which is shown again when the box is emptied.
 */
package com.bridevel.android.tab2;

import static com.bridevel.android.tab2.ExplorePeopleTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search with its recent-search history, and product categories, from the Explore tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Backend.reset();
        // The history database is separate from Backend. It is cleared here, otherwise picks from
        // an earlier test would show up in the recent list.
        new DBHelper(RuntimeEnvironment.getApplication()).deleteHistory();
    }

    static Search openSearch() {
        MainActivity main = ExplorePeopleTest.explore();
        // The click only records an intent, so Search is built from that intent.
        main.findViewById(R.id.explore_ed_search).performClick();
        Search search = Robolectric.buildActivity(Search.class, next(main, Search.class)).setup().get();
        Ui.settle(100);
        return search;
    }

    /** The result rows of a search page. */
    static LinearLayout rows(Search s, int page) {
        // Uses the FragmentPagerAdapter tag for the given position.
        Fragment f = s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return f.getView().findViewById(R.id.linearlayout_autosuggest_missing_campaign);
    }

    static View row(LinearLayout rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            // Rows use two layouts, campaign-style titles and people names, so both ids are
            // checked. The first matching row is returned.
            for (int id : new int[] {R.id.raw_search_camp_title, R.id.raw_follow_name}) {
                TextView t = r.findViewById(id);
                if (t != null && t.getText().toString().equals(text)) return r;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.raw_search_camp_title)).getText().toString();
    }

    @Test
    public void searchEachTabOpensResultsAndKeepsRecentSearches() throws Exception {
        Search s = openSearch();
        assertEquals(View.VISIBLE, Search.tvRecent.getVisibility());
        Ui.type(Search.edSearch, "acme");
        // "acme" gives 4 rows on page 0. A company row opens AvoidCompany and a product row opens
        // AvoidProducts.
        Ui.until(() -> rows(s, 0).getChildCount() == 4);
        assertEquals(View.VISIBLE, Search.tabs.getVisibility());
        row(rows(s, 0), "Acme Beverages").performClick();
        next(s, AvoidCompany.class);
        assertEquals("4", Utils.company_id);
        row(rows(s, 0), "Acme Spring Water").performClick();
        next(s, AvoidProducts.class);

        Search.pager.setCurrentItem(1);
        Ui.type(Search.edSearch, "pay");
        Ui.until(() -> rows(s, 1).getChildCount() == 2);
        row(rows(s, 1), "Equal Pay for Women").performClick();
        next(s, CampaignDetailActivity.class);
        assertEquals("6", Utils.camp_id);

        Search.pager.setCurrentItem(2);
        Ui.type(Search.edSearch, "er");
        Ui.until(() -> rows(s, 2).getChildCount() == 1);
        row(rows(s, 2), "erin").performClick();
        next(s, UserProfile.class);
        assertEquals("5", Utils.user_id);

        Search.pager.setCurrentItem(3);
        Ui.type(Search.edSearch, "tea");
        Ui.until(() -> rows(s, 3).getChildCount() == 3);
        // A category row shows its path in the member field.
        assertEquals("Food > Beverages > Tea", ((TextView) row(rows(s, 3), "Tea").findViewById(R.id.raw_search_camp_member))
                .getText().toString());
        row(rows(s, 3), "Tea").performClick();
        next(s, ProductDetail.class);

        // the recent searches come back, in the order they were picked, when the box is emptied
        Search.pager.setCurrentItem(0);
        Ui.type(Search.edSearch, "");
        // The five picks, in order, were Acme Beverages, Acme Spring Water, Equal Pay for Women,
        // erin and Tea. The first is at index 0 and the last at index 4, and the person row is
        // found through raw_follow_name.
        Ui.until(() -> rows(s, 0).getChildCount() == 5);
        assertEquals("Acme Beverages", title(rows(s, 0).getChildAt(0)));
        assertEquals("Tea", title(rows(s, 0).getChildAt(4)));
        row(rows(s, 0), "erin").performClick();
        next(s, UserProfile.class);
    }

    @Test
    public void aSearchWithNoResultsShowsNoRowsAndARepeatIsKeptOnce() throws Exception {
        Search s = openSearch();
        Ui.type(Search.edSearch, "fizz");
        // FizzUp is picked through two different queries.
        Ui.until(() -> rows(s, 0).getChildCount() == 3);
        row(rows(s, 0), "FizzUp").performClick();
        next(s, com.bridevel.android.tab3.Support_Brand.class);
        Ui.type(Search.edSearch, "fizzup");
        Ui.until(() -> rows(s, 0).getChildCount() == 3);
        row(rows(s, 0), "FizzUp").performClick();
        next(s, com.bridevel.android.tab3.Support_Brand.class);

        Ui.type(Search.edSearch, "zzyzx");
        Ui.until(() -> rows(s, 0).getChildCount() == 0);
        // The count may already be 0 just after typing, so it is checked again after a pause to
        // make sure no rows arrive late.
        Ui.settle(200);
        assertEquals(0, rows(s, 0).getChildCount());
        Ui.type(Search.edSearch, "");
        Ui.until(() -> rows(s, 0).getChildCount() == 1);
        assertEquals("FizzUp", title(rows(s, 0).getChildAt(0)));
        // Picking FizzUp twice leaves a single history row.
        assertEquals(1, new DBHelper(s).numberOfRows());
    }

    @Test
    public void productCategoryOpensItsProductsAndAVerdict() throws Exception {
        MainActivity main = ExplorePeopleTest.explore();
        Explore.pager.setCurrentItem(2);
        Ui.settle(100);
        GridView grid = main.findViewById(R.id.tab3_grid);
        // The grid binds 17 categories. Position 0 is Food, whose detail page binds 8 products.
        assertEquals(17, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.raw_camp_cat).performClick();
        ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, next(main, ProductDetail.class)).setup().get();
        assertEquals("Food", ((TextView) detail.findViewById(R.id.action_title)).getText().toString());
        GridView products = detail.findViewById(R.id.gridView);
        Ui.until(() -> products.getAdapter() != null);
        assertEquals(8, products.getAdapter().getCount());
        View first = products.getAdapter().getView(0, null, products);
        assertEquals("Crunchy O's Cereal", ((TextView) first.findViewById(R.id.raw_product_title)).getText().toString());
        first.findViewById(R.id.raw_prdct1).performClick();
        next(detail, AvoidProducts.class);
        assertTrue(Utils.JSON_SCAN.contains("Crunchy O's Cereal"));
    }
}
