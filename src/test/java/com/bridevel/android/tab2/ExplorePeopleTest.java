/*
 * Robolectric tests that drive MainActivity to the Explore tab's People page, which is pager item
 * 1, and to the Tab_frnds fragment. They check list sizes against the seeded Backend data and
 * check that follow taps reach the server, read back through `following`. They also check that row
 * taps start the expected activities after setting static fields in Utils, and that guests are
 * sent to Login1. The public static helpers `explore`, `row`, `held`, `following` and `next` are
 * reused by SearchTest. Explore.pager, ExploreTabPeople.sv and the Utils fields are static, so the
 * tests read them without holding the fragments.
 */
package com.bridevel.android.tab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Explore's People page (and the older Tab_frnds, attached as a pager page). */
@RunWith(RobolectricTestRunner.class)
public class ExplorePeopleTest {

    @Before
    public void setUp() {
        // Resetting before each test lets the fixed counts below (5 users, 4 actions) hold
        // whatever order the tests run in.
        Backend.reset();
    }

    /** MainActivity with the Explore tab tapped (other tabs are tapped from there). */
    public static MainActivity explore() {
        // setup() takes the activity through create, start and resume. The returned activity has
        // the Explore tab attached, so callers can go straight to Explore.pager.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the user sees Home fill before tapping the Explore tab
        Ui.until(() -> ((TextView) main.findViewById(R.id.tvUser1)).getText().length() > 0);
        main.findViewById(R.id.btn2).performClick();
        Ui.settle(100);
        return main;
    }

    /** The row of an adapter whose TextView id shows text (bound as the list binds it). */
    public static View row(ListAdapter a, ViewGroup parent, int id, String text) {
        // Each position is bound with a null convertView, so every match is a freshly inflated
        // view carrying the listeners the adapter set for that position. With duplicate text the
        // first position wins, and no match fails the test.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, parent);
            TextView t = v.findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no row " + text);
    }

    /** What the server answers to a request, as text; for waiting on it. */
    public static String held(String path, String... keyValues) {
        // Checked exceptions are wrapped so this can be called inside the lambdas given to
        // Ui.until, which cannot throw them.
        try {
            return Backend.post(path, keyValues);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String following(String who) {
        // The token is built from the name, so following("alice") posts token "tok-alice". Callers
        // test the raw answer with contains.
        return held("api/v3/users/following", "token", "tok-" + who);
    }

    /** The activity a started (checked to be of type, unless null). */
    public static Intent next(Activity a, Class<?> type) {
        // The peek only watches for a start, while getNextStartedActivity consumes it. That way a
        // later call to next sees the following start, not this one again.
        Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        if (type != null) assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The row is rebound on each call, so the label reflects the adapter's current data rather
     * than a view captured earlier.
     */
    static String like(ListView actions, String company) {
        return ((TextView) row(actions.getAdapter(), actions, R.id.raw_action_tvCmp1, company).findViewById(R.id.raw_action_tvLike1)).getText().toString();
    }

    @Test
    public void discoverPeopleFollowAndOpenFriendsActions() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
        MainActivity main = explore();
        // Item 1 is People. The page's scroll view turning visible is the sign that its data has
        // loaded.
        Explore.pager.setCurrentItem(1);
        Ui.until(() -> ExploreTabPeople.sv.getVisibility() == View.VISIBLE);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. The page lives in the child fragment manager of the fragment in R.id.container.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView users = page.getView().findViewById(R.id.list_users);
        ListView actions = page.getView().findViewById(R.id.list_action);
        assertEquals(5, users.getAdapter().getCount());
        assertEquals(4, actions.getAdapter().getCount());
        assertEquals(View.GONE, page.getView().findViewById(R.id.rlNoFrndAct).getVisibility());
        assertEquals(5, ((HorizontalListView) page.getView().findViewById(R.id.actionList)).getAdapter().getCount());
        // People → Campaigns → People in the same visit: the lists are still shown
        Explore.pager.setCurrentItem(0);
        Ui.settle(100);
        Explore.pager.setCurrentItem(1);
        Backend.quiet();
        assertEquals(5, users.getAdapter().getCount());
        assertEquals(4, actions.getAdapter().getCount());

        // erin starts unfollowed and bob followed, so each button tap toggles the relationship.
        // The result is polled from the server instead of read from the button.
        row(users.getAdapter(), users, R.id.raw_follow_name, "erin").findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> following("alice").contains("erin"));
        row(users.getAdapter(), users, R.id.raw_follow_name, "bob").findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> !following("alice").contains("bob"));
        // Tapping dave's row stores his id, "4", in Utils.user_id before UserProfile starts.
        row(users.getAdapter(), users, R.id.raw_follow_name, "dave").findViewById(R.id.raw_follow).performClick();
        next(main, UserProfile.class);
        assertEquals("4", Utils.user_id);

        // dave told Acme Beverages and bought a T-shirt; bob avoided Crunchy O's Honey Clusters
        View told = row(actions.getAdapter(), actions, R.id.raw_action_tvCmp1, "Acme Beverages");
        // `told` is kept and clicked again further down, after other rows have been bound and
        // clicked.
        told.findViewById(R.id.raw_action_tvCmp1).performClick();
        next(main, AvoidCompany.class);
        assertEquals("4", Utils.company_id);
        row(actions.getAdapter(), actions, R.id.raw_action_tvCmp1, "EcoThread Organic T-Shirt")
                .findViewById(R.id.raw_action_tvLike1).performClick();
        // The like is confirmed through the comments endpoint for action 6, the T-shirt action.
        Ui.until(() -> held("api/v3/actions/comments", "token", "tok-alice", "action_id", "6").contains("\"user_has_liked\":true"));
        // unliked on its comment screen, the row's label turns back to Like
        Ui.until(() -> like(actions, "EcoThread Organic T-Shirt").equals("Unlike"));
        row(actions.getAdapter(), actions, R.id.raw_action_tvCmp1, "EcoThread Organic T-Shirt").findViewById(R.id.raw_act).performClick();
        // Robolectric only records the started intent, so CommentActivity is built from that
        // intent to run it.
        Activity comments = Robolectric.buildActivity(CommentActivity.class, next(main, CommentActivity.class)).setup().get();
        // "1" is alice's own like. After she unlikes it, the count text becomes the prompt.
        Ui.until(() -> ((TextView) comments.findViewById(R.id.action_tvFav)).getText().toString().equals("1"));
        comments.findViewById(R.id.action_fav).performClick();
        Ui.until(() -> ((TextView) comments.findViewById(R.id.action_tvFav)).getText().toString().equals("Be the first to like"));
        // No wait is used here: once the comment screen shows the prompt, the list row must
        // already say Like.
        assertEquals("Like", like(actions, "EcoThread Organic T-Shirt"));
        told.findViewById(R.id.raw_act).performClick();
        next(main, CommentActivity.class);
        // "5" is the Acme Beverages action's id.
        assertEquals("5", Utils.ACTIONID);
        row(actions.getAdapter(), actions, R.id.raw_action_tvCmp1, "Crunchy O's Honey Clusters")
                .findViewById(R.id.raw_action_tvCmp1).performClick();
        next(main, AvoidProducts.class);
        // The picked product's data is passed through Utils.JSON_SCAN for AvoidProducts to show.
        assertTrue(Utils.JSON_SCAN.contains("Crunchy O's Honey Clusters"));

        // back to Home and to Explore's People page again: the page is filled anew, not added to
        main.findViewById(R.id.btn1).performClick();
        Ui.until(() -> ((TextView) main.findViewById(R.id.tvUser1)).getText().length() > 0);
        main.findViewById(R.id.btn2).performClick();
        Ui.settle(100);
        Explore.pager.setCurrentItem(1);
        Ui.until(() -> ExploreTabPeople.sv.getVisibility() == View.VISIBLE);
        // Views are looked up from main again, and the counts of 5 rather than 10 show that the
        // page was refilled, not appended to.
        assertEquals(5, ((ListView) main.findViewById(R.id.list_users)).getAdapter().getCount());
        assertEquals(5, ((HorizontalListView) main.findViewById(R.id.actionList)).getAdapter().getCount());
        assertEquals(3, ((HorizontalListView) main.findViewById(R.id.msgList)).getAdapter().getCount());
    }

    @Test
    public void guestsGoToLoginAndPeopleWithoutFriendsToInvite() throws Exception {
        // No signIn has happened, so this MainActivity runs as a guest.
        MainActivity guest = explore();
        Explore.pager.setCurrentItem(1);
        next(guest, Login1.class);
        assertEquals("Invalid User Request", ShadowToast.getTextOfLatestToast());

        Backend.signIn(RuntimeEnvironment.getApplication(), "carol@example.com");
        MainActivity carol = explore();
        Explore.pager.setCurrentItem(1);
        Ui.until(() -> ExploreTabPeople.sv.getVisibility() == View.VISIBLE);
        // carol has no friend actions, so the no-friends panel shows, and tapping it starts
        // Invitefrnd.
        View panel = carol.findViewById(R.id.rlNoFrndAct);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        next(carol, Invitefrnd.class);
    }

    @Test
    public void olderFriendsTabWorksTheSameWhenAttached() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
        MainActivity main = explore();
        Tab_frnds tab = new Tab_frnds();
        // commitNow makes getView usable on the next lines. The visible hint stands in for the
        // pager marking the page as shown, which starts its load.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, tab).commitNow();
        tab.setUserVisibleHint(true);
        ListView users = tab.getView().findViewById(R.id.list_users);
        ListView actions = tab.getView().findViewById(R.id.list_action);
        Ui.until(() -> actions.getAdapter() != null);
        assertEquals(5, users.getAdapter().getCount());
        assertEquals(4, actions.getAdapter().getCount());
        row(users.getAdapter(), users, R.id.raw_follow_name, "erin").findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> following("alice").contains("erin"));
        // Only erin was added, so carol, whom alice did not follow, stays absent.
        assertFalse(following("alice").contains("carol"));
    }
}
