/*
 * Runs the account screens in Robolectric against the Backend helper, which setUp resets and signs
 * in as alice before every test. Most tests go through open. It builds UserAccountActivity, waits
 * for its counters, taps a row and builds the screen that tap started from the captured intent.
 * The test then compares what that screen shows, flattened by shown, to one expected string. Tests
 * that change data then query Backend directly to see the change on the server side.
 */
package com.bridevel.android.tab5;

import static com.bridevel.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.activities.UserAccountActivity;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab1.CampaignFragment;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Account tab: the dashboard and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    @Before
    public void setUp() throws Exception {
        // Reset comes before the sign-in, so every test starts signed in as alice; tests that need
        // another user (team, carol) sign in again on top of this.
        Backend.reset();
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
    }


    /** The texts a user sees under v, joined by "|". */
    static String shown(View v) {
        // A hidden view yields nothing, and neither do any of its children, so GONE placeholders
        // and sections drop out of the text.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Each text ends with a bar, so a row holding "Delete" and "FizzUp Cola 12-pack" gives
        // "Delete|FizzUp Cola 12-pack|"; a Button is a TextView, so button labels are included
        // too.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(shown(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** Waits until the account counters came from the server. */
    static void loaded(Activity a) {
        // findViewById gives null while the view is not in the hierarchy, so that is checked
        // before the text is read; val2 beginning with "$" (as in "$4.99") is what marks the
        // counters as filled.
        Ui.until(() -> a.findViewById(R.id.val2) != null && text(a, R.id.val2).startsWith("$"));
    }

    /** Opens the account, taps one of its rows and opens the screen that starts, once its list is filled. */
    static Activity open(int row, int list) {
        Activity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        loaded(account);
        account.findViewById(row).performClick();
        // Takes the next intent this activity started that has not been handed out yet, that is,
        // the one the row click fired.
        Intent next = shadowOf(account).getNextStartedActivity();
        // The intent is passed on so the new screen gets its extras; its class comes from the
        // intent's component via activity.
        Activity screen = Robolectric.buildActivity(activity(next), next).setup().get();
        // Waits for laid-out child rows, not just adapter items, since the tests read and click
        // the row views.
        Ui.until(() -> ((AdapterView<?>) screen.findViewById(list)).getChildCount() > 0);
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activity(Intent i) {
        try {
            // Resolves the target class name of an explicit intent; a name that cannot be loaded
            // fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The row of a list whose text holds the given text. */
    static View row(AdapterView<?> list, String holding) {
        // Only rows currently laid out are searched, and the first match wins; null when none
        // matches, which the follower test uses to see a row removed.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shown(list.getChildAt(i)).contains(holding)) return list.getChildAt(i);
        return null;
    }

    static String names(JSONArray users) throws Exception {
        String out = "";
        // Follow-request entries keep the username under "requester", plain entries keep it at top
        // level; e.g. [{requester:{username:dave}}, {username:bob}] gives "dave bob".
        for (int i = 0; i < users.length(); i++) out += users.getJSONObject(i).optJSONObject("requester") != null
                ? users.getJSONObject(i).getJSONObject("requester").getString("username") + " " : users.getJSONObject(i).getString("username") + " ";
        return out.trim();
    }

    @Test
    public void dashboardShowsCountersSectionsAndBlurredHeader() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.until(() -> text(a, R.id.tvUser1).length() > 0); // the home feed is in
        a.findViewById(R.id.btn5).performClick();
        loaded(a);
        assertEquals("alice", text(a, R.id.action_title));
        assertEquals("3|$4.99|$19.99|3|3", text(a, R.id.val1) + "|" + text(a, R.id.val2) + "|" + text(a, R.id.val3)
                + "|" + text(a, R.id.val4) + "|" + text(a, R.id.val5));
        String counts = "";
        // Each list's adapter count is appended as text: campList 3, lv0 1, lv2 2, lv3 2, lv4 1
        // give "31221"; this reading holds only while every count is one digit.
        for (int id : new int[] {R.id.campList, R.id.lv0, R.id.lv2, R.id.lv3, R.id.lv4})
            counts += ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
        assertEquals("31221", counts);
        assertEquals("Crunchy O's Cereal|PureLeaf Green Tea|", shown(a.findViewById(R.id.lv2)));
        assertEquals("EcoThread Wool Socks|", shown(a.findViewById(R.id.lv4)));
        // the avatar arrives and its blurred copy becomes the header's background
        Ui.until(() -> a.findViewById(R.id.cover).getBackground() instanceof BitmapDrawable);
    }

    /** The account closed before its answer came: the answer is dropped. */
    @Test
    public void anAccountLeftBeforeItsAnswerStaysClosed() {
        // The test has no assertion; it passes when creating, destroying and the Backend.quiet()
        // call all finish without an exception.
        Robolectric.buildActivity(UserAccountActivity.class).setup().pause().stop().destroy();
        Backend.quiet();
    }

    @Test
    public void emptySectionsShowTheirPlaceholders() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), "team@example.com");
        Activity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        loaded(a);
        for (int id : new int[] {R.id.noCamp, R.id.noFav, R.id.noScan}) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.r0).getVisibility()); // nothing left to decide on: no section
        assertEquals(View.GONE, a.findViewById(R.id.relhor2).getVisibility()); // nor for added products
        a.findViewById(R.id.noScan).performClick();
        assertEquals(ScanditSDKBarcodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.noCamp).performClick(); // the trending campaigns instead
        // The campaigns placeholder shows a CampaignFragment in contentFrame of the same activity,
        // so the fragment manager is polled.
        Ui.until(() -> ((UserAccountActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof CampaignFragment);
    }

    @Test
    public void myActionsShowDecisionsAndMessages() {
        // Actions, diverted and spent purchases, scans, followers and following all show their
        // rows in a list with the id action_list.
        Activity s = open(R.id.rlActions, R.id.action_list);
        assertEquals("Diverted $4.99 to Globex Foods|@[Globex Foods] please commit to deforestation-free palm oil.|1 hr ago|"
                + "Supported EcoThread Organic T-Shirt|Supported Fair Pay for Farm Workers|1 wk ago|", shown(s.findViewById(R.id.action_list)));
    }

    @Test
    public void divertedPurchases() {
        Activity s = open(R.id.rlDiverted, R.id.action_list);
        assertEquals("Avoided spending $4.99 on Crunchy O's Cereal|1 hr ago|", shown(s.findViewById(R.id.action_list)));
    }

    @Test
    public void moneySpentWisely() {
        Activity s = open(R.id.rlSpent, R.id.action_list);
        assertEquals("Spent $19.99 on EcoThread Organic T-Shirt|1 wk ago|", shown(s.findViewById(R.id.action_list)));
    }

    @Test
    public void favouritesUnfavouriteAndAddedProducts() throws Exception {
        Activity s = open(R.id.FavSee, R.id.gridView);
        AdapterView<?> grid = s.findViewById(R.id.gridView);
        // The decor view also holds the title bar, hence "Back" and the screen title ahead of the
        // products.
        assertEquals("Back|My Favorites|Crunchy O's Cereal|PureLeaf Green Tea|", shown(s.getWindow().getDecorView()));
        // every row starts unmarked: the first tap on the heart marks it, the second takes it off
        View heart = grid.getChildAt(0).findViewById(R.id.raw_product_fav);
        heart.performClick();
        Ui.until(() -> ((ProductItem) grid.getAdapter().getItem(0)).getFav() == 1);
        heart.performClick();
        // Two favourites were shown and the server is expected to keep one, so the second tap
        // removes the product; a failing request ends the test as an AssertionError rather than
        // counting as not yet.
        Ui.until(() -> {
            try {
                return Backend.postArray(Utils.MYFAV, "token", "tok-alice").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        s = open(R.id.AddedSee, R.id.gridView);
        assertEquals("Back|Added Products|EcoThread Wool Socks|", shown(s.getWindow().getDecorView()));
    }

    @Test
    public void myCampaignsOpenTheCampaign() {
        Activity s = open(R.id.CampSee, R.id.campaign_list);
        AdapterView<?> list = s.findViewById(R.id.campaign_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(shown(list).startsWith("Eat Organic|2|Fair Pay for Farm Workers|2|"));
        // Tapping the second campaign's row stores its id, "2", in the static Utils.camp_id and
        // starts the detail screen.
        list.getChildAt(1).findViewById(R.id.raw_camp).performClick();
        assertEquals(CampaignDetailActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", Utils.camp_id);
    }

    @Test
    public void myScansDeleteOne() throws Exception {
        Activity s = open(R.id.ScanSee, R.id.action_list);
        AdapterView<?> list = s.findViewById(R.id.action_list);
        assertEquals("Delete|FizzUp Cola 12-pack|30 mins ago|Delete|Crunchy O's Cereal|1 hr ago|", shown(list));
        // Deletes the first row, FizzUp; the list is polled until it is gone, and the server is
        // then asked what remains.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        Ui.until(() -> !shown(list).contains("FizzUp"));
        JSONArray left = Backend.postArray(Utils.MYSCAN, "token", "tok-alice");
        assertEquals(1, left.length());
        assertEquals("Crunchy O's Cereal", left.getJSONObject(0).getJSONObject("product").getString("name"));
    }

    @Test
    public void followRequestsConfirmAndDeny() throws Exception {
        // carol has pending requests from erin and dave and already has bob as a follower.
        Backend.signIn(RuntimeEnvironment.getApplication(), "carol@example.com");
        Activity s = open(R.id.rlFollowers, R.id.action_list);
        AdapterView<?> list = s.findViewById(R.id.action_list);
        assertEquals("Back|Followers|erin|dave|bob|", shown(s.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, row(list, "dave").findViewById(R.id.request).getVisibility());
        row(list, "dave").findViewById(R.id.raw_follow).performClick(); // the request's row opens dave
        assertEquals("4", Utils.user_id);
        row(list, "dave").findViewById(R.id.btnConfirm).performClick();
        // The row is looked up again on each poll, since the list may rebuild its rows when the
        // answer comes; the follow button appears once dave is a follower.
        Ui.until(() -> row(list, "dave") != null && row(list, "dave").findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE);
        row(list, "erin").findViewById(R.id.btnDenny).performClick();
        Ui.until(() -> row(list, "erin") == null && list.getChildCount() == 2);
        JSONObject mine = Backend.postObject(Utils.FOLLOWERS, "token", "tok-carol");
        assertEquals("", names(mine.getJSONArray("follower_requests")));
        assertEquals("dave bob", names(mine.getJSONArray("followers")));
    }

    @Test
    public void followingUnfollow() throws Exception {
        Activity s = open(R.id.rlFollowing, R.id.action_list);
        AdapterView<?> list = s.findViewById(R.id.action_list);
        assertEquals("team|dave|bob|", shown(list));
        // The follow button of a followed user's row unfollows; afterwards the server's following
        // list is team and dave.
        row(list, "bob").findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> {
            try {
                return names(Backend.postArray(Utils.FOLLOWING, "token", "tok-alice")).equals("team dave");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
