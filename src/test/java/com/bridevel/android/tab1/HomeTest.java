/*
 * Runs the Home tab end to end under Robolectric: each test resets the backend, then drives
 * MainActivity, CommentActivity and the screens they open, and checks them against the backend's
 * own answers. main() reproduces the Splash-to-MainActivity start and waits for the feed, and
 * later tests in this and other classes reuse it together with at(), row(), next() and likes().
 * Sign-in must come before main() for the feed to be built with a token. Expected values are
 * either read back from the same endpoints the app calls or are fixed names and counts from the
 * backend's seeded data.
 */
package com.bridevel.android.tab1;

import static com.bridevel.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.BridevelActivity;
import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Splash;
import com.bridevel.android.Ui;
import com.bridevel.android.activities.UserAccountActivity;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.AvoidProducts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Home tab: the feed, its lists, likes and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // The assertions compare against fixed names, ids and counts, so each test needs the
        // backend back in the same starting state before it runs.
        Backend.reset();
    }



    /** MainActivity as Splash starts it for a returning user who turned the scanner start off. */
    public static MainActivity main() {
        // Both values are stored before Splash is built so that its setup already sees them.
        Utils.saveSharedData(RuntimeEnvironment.getApplication(), "trial", "sec");
        Utils.saveSharedData(RuntimeEnvironment.getApplication(), "scan", "0");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The intent Splash started is replayed into MainActivity, so Home gets whatever extras
        // Splash put on it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first action's user name is filled only once the feed answer has arrived, so a
        // non-empty tvUser1 is the sign that Home has loaded.
        Ui.until(() -> text(m, R.id.tvUser1).length() > 0);
        return m;
    }

    static void signIn(String email) throws Exception {
        // Tests that need a token call this before building an activity, since the screens take
        // the sign-in state at setup.
        Backend.signIn(RuntimeEnvironment.getApplication(), email);
    }

    /** The device is at lat/lng and the app may read it. */
    public static void at(double lat, double lng) {
        // The permission is granted first; otherwise a Near request would still ask for it instead
        // of reading the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location is simulated, so the fix is reported
        // through an active provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** The row views a list shows, waiting until it shows at least n. */
    public static View row(AdapterView<?> list, int i) {
        // The condition childCount > i needs at least i + 1 rows; for example, row(list, 0) waits
        // for one row and row(list, 2) for three.
        Ui.until(() -> list.getAdapter() != null && list.getChildCount() > i);
        return list.getChildAt(i);
    }

    public static Intent next(Activity a, Class<?> expected) {
        // Pops the next started intent, so a second call sees the one after it; the class name
        // check fails the test if a different screen was opened.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    public static int likes(String actionId) {
        try {
            // The like count is read from the server's comments answer for the action, which holds
            // an "action" object with like_count.
            return Backend.postObject("api/v3/actions/comments", "action_id", actionId).getJSONObject("action").getInt("like_count");
        } catch (Exception e) {
            // Checked JSON and network exceptions are rethrown unchecked so this can be used
            // directly inside Ui.until conditions.
            throw new IllegalStateException(e);
        }
    }

    /** The feed shows the server's newest actions, trending campaigns and products; pull to refresh. */
    @Test
    public void browseHomeFeed() throws Exception {
        MainActivity m = main();
        JSONObject home = Backend.postObject("api/v3/users/home");
        JSONArray actions = home.getJSONArray("recent_actions");
        // The first action's user comes from the server, while its verb and target are seeded
        // values.
        assertEquals(actions.getJSONObject(0).getJSONObject("user").getString("username"), text(m, R.id.tvUser1));
        assertEquals("contacted", text(m, R.id.tvActiondone1));
        assertEquals("Globex Foods", text(m, R.id.tvCmp1));
        assertEquals("alice avoided Crunchy O's Cereal", text(m, R.id.tvUser2) + " " + text(m, R.id.tvActiondone2) + " " + text(m, R.id.tvCmp2));
        assertEquals("Decision contributes $3.79\nSupports Save the Rainforest", text(m, R.id.tvInfo3));
        JSONArray campaigns = home.getJSONArray("trending_campaigns");
        assertEquals(campaigns.getJSONObject(0).getString("title"), text(m, R.id.t1_title));
        assertEquals(campaigns.getJSONObject(4).getString("title"), text(m, R.id.t5_title));
        // Both adapters must hold every item the server returned, not only the five tiles or the
        // rows on screen.
        assertEquals(campaigns.length(), ((AdapterView<?>) m.findViewById(R.id.campList)).getAdapter().getCount());
        assertEquals(home.getJSONArray("trending_products").length(), ((AdapterView<?>) m.findViewById(R.id.prdctlist)).getAdapter().getCount());

        // someone decides meanwhile; pulling down shows it on top
        Backend.post("api/v3/users/purchase_decisions/create", "token", "tok-dave", "product_id", "8", "decision", "1");
        SwipeRefreshLayout swipe = m.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout has no public getter for its listener, so the test reads the private
        // field and calls onRefresh itself instead of simulating a pull gesture.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // Dave's new decision is the newest action, so once refresh lands it takes the first row;
        // the product with id 8 is the one expected in tvCmp1.
        Ui.until(() -> text(m, R.id.tvUser1).equals("dave"));
        assertEquals("PureLeaf Chamomile Tea", text(m, R.id.tvCmp1));

        // a tile opens its campaign
        m.findViewById(R.id.t2).performClick();
        next(m, CampaignDetailActivity.class);
        // Tile t2 is the second tile, so it maps to index 1 of trending_campaigns; the tap stores
        // that campaign's id in Utils.camp_id.
        assertEquals(campaigns.getJSONObject(1).getString("id"), Utils.camp_id);
        // profile icon: no token → sign-in screen; "Invite friends" → Invitefrnd
        m.findViewById(R.id.imgUserProfile).performClick();
        next(m, BridevelActivity.class);
        m.findViewById(R.id.layoutInviteFriends).performClick();
        // Building Invitefrnd from the intent checks that the screen sets up from what Home passes
        // it.
        Robolectric.buildActivity(Invitefrnd.class, next(m, Invitefrnd.class)).setup();
        // signed in, the icon opens the account
        signIn("alice@example.com");
        m.findViewById(R.id.imgUserProfile).performClick();
        Activity account = Robolectric.buildActivity(UserAccountActivity.class, next(m, UserAccountActivity.class)).setup().get();
        // The account screen fills its title asynchronously, so the test waits until it shows
        // alice.
        Ui.until(() -> account.findViewById(R.id.action_title) != null && text(account, R.id.action_title).equals("alice"));
    }

    /** Near me sends the device's position: the lists hold only what happened near it (London: two actions, four
     *  campaigns; the rows and tiles left over are hidden, also when Home is built again); Global brings all back. */
    @Test
    public void nearAndGlobal() throws Exception {
        MainActivity m = main();
        AdapterView<?> products = m.findViewById(R.id.prdctlist);
        // With no position sent, the product list holds all ten trending products.
        assertEquals(10, products.getAdapter().getCount());
        // Near asks for the location first; once granted it sends where the device is
        m.findViewById(R.id.btnNear).performClick();
        // Near without the permission only asks for it; the request is captured so the grant can
        // be answered with the same code.
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The position is set before the grant arrives, so the permission callback finds a London
        // fix to send.
        at(51.5, -0.12);
        // A granted result is fed straight into the activity's callback, as the system would
        // deliver it.
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Right after the grant the campaign list is empty while the near answer is still pending,
        // so old global rows do not linger.
        assertEquals(0, ((AdapterView<?>) m.findViewById(R.id.campList)).getAdapter().getCount());
        Ui.until(() -> products.getAdapter().getCount() == 2);
        JSONObject near = Backend.postObject("api/v3/users/home", "lat", "51.5", "lng", "-0.12");
        // The near products must match the server's near answer item by item, in order.
        for (int i = 0; i < 2; i++)
            assertEquals(near.getJSONArray("trending_products").getJSONObject(i).getString("name"), ((com.bridevel.android.bean.ProductItem) products.getAdapter().getItem(i)).getName());
        // The switch image shows which mode is active: switch_near here and switch_global after
        // Global.
        assertEquals(R.drawable.switch_near, shadowOf(((ImageView) m.findViewById(R.id.sw)).getDrawable()).getCreatedFromResId());
        showsLondon(m, near);
        // Explore and back: Home is built again from the kept answer
        m.findViewById(R.id.btn2).performClick();
        // Switching to Explore and back rebuilds Home; bob is the first near action, so seeing him
        // on top shows the kept near answer was reused rather than the global feed.
        m.findViewById(R.id.btn1).performClick();
        Ui.until(() -> text(m, R.id.tvUser1).equals("bob"));
        showsLondon(m, near);
        m.findViewById(R.id.btnGlobal).performClick();
        // As with Near, the campaign list is emptied first while the global answer loads.
        assertEquals(0, ((AdapterView<?>) m.findViewById(R.id.campList)).getAdapter().getCount());
        Ui.until(() -> ((AdapterView<?>) m.findViewById(R.id.prdctlist)).getAdapter().getCount() == 10);
        // Global brings back all ten products and eight campaigns, and the rows and tiles hidden
        // for London are shown again.
        assertEquals(8, ((AdapterView<?>) m.findViewById(R.id.campList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, m.findViewById(R.id.act3).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.t5).getVisibility());
        assertEquals(R.drawable.switch_global, shadowOf(((ImageView) m.findViewById(R.id.sw)).getDrawable()).getCreatedFromResId());
    }

    /**
     * London has two actions and four campaigns: act3 and tile t5 have nothing to show and must be
     * GONE, and t4 carries the fourth near campaign.
     */
    static void showsLondon(MainActivity m, JSONObject near) throws Exception {
        assertEquals("Decision diverts $5.49\nSupports Cage-Free Eggs Now", text(m, R.id.tvInfo1));
        assertEquals("erin", text(m, R.id.tvUser2));
        assertEquals(View.GONE, m.findViewById(R.id.act3).getVisibility());
        assertEquals(4, ((AdapterView<?>) m.findViewById(R.id.campList)).getAdapter().getCount());
        assertEquals(near.getJSONArray("trending_campaigns").getJSONObject(3).getString("title"), text(m, R.id.t4_title));
        assertEquals(View.GONE, m.findViewById(R.id.t5).getVisibility());
    }

    /** All recent actions, then near me; a row opens its comments. */
    @Test
    public void allRecentActions() throws Exception {
        // Signed in before main(), so the full list is fetched with alice's token and rows show
        // her likes.
        signIn("alice@example.com");
        MainActivity m = main();
        m.findViewById(R.id.tvSeemoreAction).performClick();
        // The list view is created only once the see-more screen replaces the feed, so the test
        // waits for it to exist.
        Ui.until(() -> m.findViewById(R.id.action_list) != null);
        AdapterView<?> list = m.findViewById(R.id.action_list);
        View first = row(list, 0);
        // The expected rows come from the same call with tok-alice, the token these tests use for
        // alice.
        JSONArray all = Backend.postArray("api/v3/actions/more", "token", "tok-alice");
        assertEquals(all.length(), list.getAdapter().getCount());
        assertEquals("alice", text(first, R.id.raw_action_tvUser1));
        assertEquals("Globex Foods", text(first, R.id.raw_action_tvCmp1));
        first.findViewById(R.id.raw_action_tvLike1).performClick();
        // The first row is action 2; the like is checked on the server before the label is
        // checked.
        Ui.until(() -> likes("2") == 1);
        // The row is looked up again instead of reusing first, because the list may replace its
        // row views when it refreshes.
        Ui.until(() -> text(row(list, 0), R.id.raw_action_tvLike1).equals("Unlike"));
        row(list, 0).findViewById(R.id.raw_action_tvLike1).performClick();
        Ui.until(() -> likes("2") == 0);
        // at() already grants the permission, so Near here sends the position at once with no
        // request.
        at(51.5, -0.12);
        m.findViewById(R.id.btnNear).performClick();
        Ui.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("bob", text(row(list, 0), R.id.raw_action_tvUser1));
        assertEquals("Crunchy O's Honey Clusters", text(row(list, 0), R.id.raw_action_tvCmp1));
        // Tapping the second near row opens that action's comments; the row stores the action's id
        // ("4") in Utils.ACTIONID before starting the screen.
        row(list, 1).findViewById(R.id.raw_act).performClick();
        Activity c = Robolectric.buildActivity(CommentActivity.class, next(m, CommentActivity.class)).setup().get();
        assertEquals("4", Utils.ACTIONID);
        Ui.until(() -> text(c, R.id.action_tvUser1).length() > 0);
        // This action has no campaign, so the info line ends right after "Supports ".
        assertEquals("Decision diverts $6.99\nSupports ", text(c, R.id.action_tvInfo1));
    }

    /** Trending campaigns → a campaign's page. */
    @Test
    public void trendingCampaigns() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.tvSeemoreCampaigns).performClick();
        Ui.until(() -> m.findViewById(R.id.campaign_list) != null);
        AdapterView<?> list = m.findViewById(R.id.campaign_list);
        // The second row (index 1) is taken so the test does not pass just by opening the first
        // campaign.
        View second = row(list, 1);
        JSONArray trending = Backend.postArray("api/v3/campaigns/trending");
        assertEquals(trending.length(), list.getAdapter().getCount());
        String title = trending.getJSONObject(1).getString("title");
        assertEquals(title, text(second, R.id.raw_camp_title));
        second.findViewById(R.id.raw_camp).performClick();
        Intent detail = next(m, CampaignDetailActivity.class);
        Activity d = Robolectric.buildActivity(CampaignDetailActivity.class, detail).setup().get();
        // The detail screen loads the tapped campaign by the id the row stored, and its title must
        // match the server's.
        Ui.until(() -> text(d, R.id.action_title).equals(title));
    }

    /** Trending products → a product's verdict (SCAN by product id). */
    @Test
    public void trendingProducts() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.tvSeemoreProducts).performClick();
        Ui.until(() -> m.findViewById(R.id.gridView) != null);
        AdapterView<?> grid = m.findViewById(R.id.gridView);
        View first = row(grid, 0);
        // The expected first product comes from page 1 of the same paged call the grid uses.
        JSONObject p = Backend.postArray("api/v3/products/trending/more", "page", "1").getJSONObject(0);
        assertEquals(p.getString("name"), text(first, R.id.raw_product_title));
        first.findViewById(R.id.raw_prdct1).performClick();
        // The verdict screen starts only after the scan answer comes back, so the test waits for a
        // started activity before reading it.
        Ui.until(() -> shadowOf(m).peekNextStartedActivity() != null);
        next(m, AvoidProducts.class);
        // Utils.JSON_SCAN keeps the raw scan answer; its product id must be the tapped product's
        // id.
        assertEquals(p.getString("id"), new JSONObject(Utils.JSON_SCAN).getJSONObject("product").getString("id"));
    }

    /** Like and unlike an action on Home; without a token Like opens the sign-in. */
    @Test
    public void likeOnHome() throws Exception {
        MainActivity guest = main();
        guest.findViewById(R.id.tvLike1).performClick();
        Intent login = next(guest, Login1.class);
        // GO_BACK tells the sign-in screen to return to Home afterwards rather than go elsewhere.
        assertTrue(login.getBooleanExtra("GO_BACK", false));

        signIn("bob@example.com");
        // A fresh Home is built after sign-in so the like row carries bob's token; action 2 is the
        // first Home action.
        MainActivity m = main();
        TextView like = m.findViewById(R.id.tvLike1);
        like.performClick();
        Ui.until(() -> like.getText().toString().equals("Unlike"));
        assertEquals(1, likes("2"));
        like.performClick();
        Ui.until(() -> like.getText().toString().equals("Like"));
        assertEquals(0, likes("2"));
    }

    /** Likes count once per user: the comment screen shows the server's count after each like and unlike. */
    @Test
    public void likeCounting() throws Exception {
        signIn("alice@example.com");
        // Set before CommentActivity is built, since that screen reads the action to show from
        // Utils.ACTIONID.
        Utils.ACTIONID = "1"; // liked by bob and erin
        Activity c = Robolectric.buildActivity(CommentActivity.class).setup().get();
        Ui.until(() -> text(c, R.id.action_tvFav).equals("2"));
        c.findViewById(R.id.action_fav).performClick();
        // Two earlier likes plus alice's make 3.
        Ui.until(() -> text(c, R.id.action_tvFav).equals("3"));
        // the same like again (Home posts each like twice) changes nothing
        Backend.post("api/v3/actions/like", "token", "tok-alice", "action_id", "1");
        assertEquals(3, likes("1"));
        Backend.post("api/v3/actions/unlike", "token", "tok-dave", "action_id", "1");
        // Dave never liked action 1, so his unlike must not lower the count.
        assertEquals(3, likes("1"));
        c.findViewById(R.id.action_fav).performClick();
        // Alice's unlike takes it from 3 to 2.
        Ui.until(() -> text(c, R.id.action_tvFav).equals("2"));
        Backend.post("api/v3/actions/unlike", "token", "tok-bob", "action_id", "1");
        Backend.post("api/v3/actions/unlike", "token", "tok-erin", "action_id", "1");
        // After bob and erin also unlike, the count is 0, which a freshly loaded screen shows as
        // "Be the first to like".
        Activity again = Robolectric.buildActivity(CommentActivity.class).setup().get();
        Ui.until(() -> text(again, R.id.action_tvFav).equals("Be the first to like"));
    }

    /** Comment on an action and like a comment; an empty comment is not sent. */
    @Test
    public void commentOnAction() throws Exception {
        signIn("dave@example.com");
        Utils.ACTIONID = "1";
        Activity c = Robolectric.buildActivity(CommentActivity.class).setup().get();
        AdapterView<?> list = c.findViewById(R.id.list_cmnt);
        assertEquals("Good call!", text(row(list, 0), R.id.raw_cmnt_cmnt));
        assertEquals(2, list.getAdapter().getCount());
        c.findViewById(R.id.tvPost).performClick();
        // An empty comment gives nothing to wait for, so the test lets the looper settle briefly
        // and then checks the server still holds two comments.
        Ui.settle(300);
        assertEquals(2, Backend.postObject("api/v3/actions/comments", "action_id", "1").getJSONArray("comments").length());
        ((TextView) c.findViewById(R.id.edPost)).setText("Me too");
        c.findViewById(R.id.tvPost).performClick();
        Ui.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Me too", text(row(list, 2), R.id.raw_cmnt_cmnt));
        // The input is cleared after a successful post.
        assertEquals("", text(c, R.id.edPost));
        JSONArray held = Backend.postObject("api/v3/actions/comments", "action_id", "1").getJSONArray("comments");
        // New comments go to the end: the third comment (index 2) on the server is dave's.
        assertEquals("dave", held.getJSONObject(2).getJSONObject("user").getString("username"));

        // like bob's comment (liked by alice): the count shows 2, and the server holds it
        row(list, 0).findViewById(R.id.raw_cmnt_fav).performClick();
        // Bob's comment starts with one like (alice's); dave's like makes 2 on screen and on the
        // server, and his unlike brings it back to 1.
        Ui.until(() -> text(row(list, 0), R.id.raw_cmnt_no).equals("2"));
        Ui.until(() -> commentLikes(0) == 2);
        row(list, 0).findViewById(R.id.raw_cmnt_fav).performClick();
        Ui.until(() -> commentLikes(0) == 1);
        assertEquals("1", text(row(list, 0), R.id.raw_cmnt_no));
    }

    static int commentLikes(int i) {
        try {
            // Reads the like count of comment i of action 1, in the server's order; checked
            // exceptions are rethrown unchecked for use inside Ui.until.
            return Backend.postObject("api/v3/actions/comments", "action_id", "1").getJSONArray("comments").getJSONObject(i).getInt("like_count");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
