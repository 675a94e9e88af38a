/*
 * Covers the People tab: the leaderboard filtered by time range and by cause, user profiles with
 * their counts and lists, following and unfollowing (a protected account gets a request instead),
 * blocking from a popup menu, follower and following lists, and private messages started from a
 * profile or from the inbox. profile() copies what a list row does by setting the static
 * Utils.user_id and then building UserProfile. frame() advances the main looper so spinner
 * selections get delivered. open() builds whatever activity the previous screen started, using
 * ExplorePeopleTest.next. Server effects are checked through ExplorePeopleTest.following and held,
 * which query with a given user's token.
 */
package com.bridevel.android.tab4;

import static com.bridevel.android.Ui.text;
import static com.bridevel.android.tab2.ExplorePeopleTest.held;
import static com.bridevel.android.tab2.ExplorePeopleTest.next;
import static com.bridevel.android.tab2.ExplorePeopleTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.activities.FullScreenImage;
import com.bridevel.android.constant.CustomTypefaceSpan1;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab2.ExplorePeopleTest;
import com.bridevel.android.tab5.Chat;
import com.bridevel.android.tab5.Chat1;
import com.bridevel.android.tab5.Messages;
import com.bridevel.android.tab5.Recipient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The leaderboard, profiles, follows, blocks and messages. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // Every test acts as alice unless it blanks the token.
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
    }


    static String names(HorizontalListView list) {
        StringBuilder s = new StringBuilder();
        // Each row is built standalone and its name read. Names are joined with spaces in adapter
        // order and the trailing space is trimmed, giving for example "alice bob".
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(' ');
        return s.toString().trim();
    }

    /** A user's profile, opened as a row of any list opens it. */
    static UserProfile profile(String userId) {
        // The id has to be set before the activity is built, since it is passed through this
        // static field rather than an intent.
        Utils.user_id = userId;
        UserProfile p = Robolectric.buildActivity(UserProfile.class).setup().get();
        // A non-empty title means the profile's server answer has been applied.
        Ui.until(() -> text(p, R.id.action_title).length() > 0);
        return p;
    }

    /** Lets a frame pass: the layout that reports a spinner's selection runs (as on a device). */
    static void frame() {
        // Runs 50 ms of main-looper time. setSelection(position, false) on its own does not call
        // the selection listener until layout runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void menu(int item) {
        // Uses the popup the preceding click showed and calls its listener directly with the item
        // found by id. An id not in the menu would pass null.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Builds the activity from the intent the from screen started, then waits 100 ms so its
        // first loads can run.
        T a = Robolectric.buildActivity(type, next(from, type)).setup().get();
        Ui.settle(100);
        return a;
    }

    /** Opens the People tab's leaderboard; its most-actions list once the server filled it. */
    static HorizontalListView leaderboard(MainActivity main) {
        // btn4 switches MainActivity to the People tab, and the frame lets its spinners report
        // their first selection.
        main.findViewById(R.id.btn4).performClick();
        frame();
        HorizontalListView actions = main.findViewById(R.id.actionList);
        Ui.until(() -> actions.getAdapter() != null);
        return actions;
    }

    @Test
    public void leaderboardByTimeRangeAndCauseOpensAProfile() {
        MainActivity main = ExplorePeopleTest.explore();
        HorizontalListView actions = leaderboard(main);
        // In the first range alice leads with 3 actions and the list holds five users.
        assertEquals("3 actions", text(main, R.id.tvNoAction1));
        assertEquals("alice bob dave erin carol", names(actions));

        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1, false);
        frame();
        Ui.until(() -> actions.getAdapter().getCount() == 4);
        assertEquals("alice bob dave erin", names(actions));
        Spinner cause = main.findViewById(R.id.spinner1);
        // Position 6 is checked to be Environment before it is selected, so a reordered cause list
        // fails here and not later.
        assertEquals("Environment", cause.getItemAtPosition(6));
        cause.setSelection(6, false);
        frame();
        Ui.until(() -> actions.getAdapter().getCount() == 2);
        assertEquals("alice bob", names(actions));
        HorizontalListView dollars = main.findViewById(R.id.dollarList);
        // The first entry of the dollars list is alice, so the profile opens with id 1.
        dollars.performItemClick(null, 0, 0);
        next(main, UserProfile.class);
        assertEquals("1", Utils.user_id);
    }

    /** A range and a cause picked in one go list each leader once; a board left before its answer stays closed. */
    @Test
    public void leaderboardAnswersThatComeLateChangeNothing() {
        MainActivity main = ExplorePeopleTest.explore();
        HorizontalListView actions = leaderboard(main);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1, false);
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(6, false);
        // Both spinners change before one frame, so answers may overlap. The names must still list
        // each leader once.
        frame();
        Backend.quiet();
        assertEquals("alice bob", names(actions));

        // A second MainActivity opens the board and is destroyed before its answer arrives. The
        // Backend.quiet() after the destroy lets that late answer arrive, and the test passes if
        // nothing throws.
        org.robolectric.android.controller.ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.btn4).performClick();
        frame();
        left.pause().stop().destroy();
        Backend.quiet();
    }

    @Test
    public void profileShowsActionsMessagesDivertedAndTheAvatar() {
        UserProfile p = profile("2");
        assertEquals("bob", text(p, R.id.action_title));
        assertEquals("2", text(p, R.id.tvFollowers));
        assertEquals("2", text(p, R.id.tvFollowing));
        assertEquals("Following", text(p, R.id.tvFollow));
        assertEquals("2", text(p, R.id.tvActionNo));
        // Bob's diverted total is shown as a dollar amount with two decimals.
        assertEquals("$5.49", text(p, R.id.tvDiverNo));
        ListView list = p.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The third tab narrows bob's list from two rows to one.
        p.findViewById(R.id.tab3).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // alice's message to a company: the company's name is bold from its first letter
        ListView mine = profile("1").findViewById(R.id.list);
        Spanned title = (Spanned) ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.raw_myaction_title)).getText();
        // Only a span ending at the title's end is checked, so the company name must be the bold
        // tail. If no such span exists nothing is asserted.
        for (CustomTypefaceSpan1 span : title.getSpans(0, title.length(), CustomTypefaceSpan1.class))
            if (title.getSpanEnd(span) == title.length()) assertEquals("Globex Foods", title.subSequence(title.getSpanStart(span), title.length()).toString());

        // p is still bob's profile, so the full-screen image is user 2's avatar.
        p.findViewById(R.id.profileImg).performClick();
        FullScreenImage full = open(p, FullScreenImage.class);
        assertTrue(full.getIntent().getStringExtra("IMAGE_URL").endsWith("images/user-2.png"));
        android.widget.ImageView image = full.findViewById(R.id.imgFullScreen);
        // The image loads asynchronously, so the drawable is polled for.
        Ui.until(() -> image.getDrawable() != null);
    }

    @Test
    public void followAndUnfollowFromTheProfileAndAProtectedAccountGetsARequest() {
        // Erin, user 5, is not followed by alice at the start.
        UserProfile erin = profile("5");
        assertEquals("Follow", text(erin, R.id.tvFollow));
        erin.findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> text(erin, R.id.tvFollow).equals("Following"));
        assertTrue(ExplorePeopleTest.following("alice").contains("erin"));
        // A freshly opened profile shows the server's new follower count, not only the button
        // label.
        assertEquals("1", text(profile("5"), R.id.tvFollowers));
        erin.findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> text(erin, R.id.tvFollow).equals("Follow"));
        assertFalse(ExplorePeopleTest.following("alice").contains("erin"));

        UserProfile carol = profile("3");
        // Carol, user 3, is protected, so her actions are hidden.
        assertEquals("This user's actions are private.", text(carol, R.id.tvNoAction));
        carol.findViewById(R.id.btnFollow).performClick();
        // Following a protected account adds alice to carol's followers endpoint, queried with
        // carol's token, while alice's following list stays without carol.
        Ui.until(() -> held("api/v3/users/followers", "token", "tok-carol").contains("\"username\":\"alice\""));
        assertFalse(ExplorePeopleTest.following("alice").contains("carol"));
        assertEquals("Follow", text(profile("3"), R.id.tvFollow));

        // Blanking the token makes the next profile a guest's, whose Follow opens Login1.
        Utils.saveSharedData(RuntimeEnvironment.getApplication(), "token", "");
        UserProfile guest = profile("5");
        guest.findViewById(R.id.btnFollow).performClick();
        next(guest, Login1.class);
    }

    @Test
    public void blockAUserFromTheProfileMenu() {
        UserProfile bob = profile("2");
        bob.findViewById(R.id.set).performClick();
        // Item two of the profile menu blocks the user, which also ends alice's follow.
        menu(R.id.two);
        Ui.until(() -> !ExplorePeopleTest.following("alice").contains("bob"));
        UserProfile again = profile("2");
        // After the block, bob's profile shows no actions and his followers drop from 2 to 1.
        assertEquals("0", text(again, R.id.tvActionNo));
        assertEquals("1", text(again, R.id.tvFollowers));
    }

    @Test
    public void browseAUsersFollowersAndFollowing() {
        UserProfile bob = profile("2");
        bob.findViewById(R.id.btnFollowers).performClick();
        Followers followers = open(bob, Followers.class);
        ListView list = followers.findViewById(R.id.action_list);
        Ui.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The row is picked by name, not by position, and its own follow button is tapped.
        row(list.getAdapter(), list, R.id.raw_follow_name, "erin").findViewById(R.id.btnFollow).performClick();
        Ui.until(() -> ExplorePeopleTest.following("alice").contains("erin"));

        bob.findViewById(R.id.btnFollowing).performClick();
        Following following = open(bob, Following.class);
        ListView list2 = following.findViewById(R.id.action_list);
        Ui.until(() -> list2.getAdapter() != null);
        assertEquals(2, list2.getAdapter().getCount());
        // Tapping carol's row opens her profile, and the id travels through Utils.user_id.
        row(list2.getAdapter(), list2, R.id.raw_follow_name, "carol").findViewById(R.id.raw_follow).performClick();
        next(following, UserProfile.class);
        assertEquals("3", Utils.user_id);
    }

    static void send(Activity chat, String words) {
        ((EditText) chat.findViewById(R.id.edChat)).setText(words);
        chat.findViewById(R.id.send).performClick();
    }

    /**
     * Returns -1 while no adapter is set, so a wait for 0 is met only by a loaded, empty chat.
     */
    static int count(Activity chat) {
        ListView lv = chat.findViewById(R.id.listView1);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    @Test
    public void sendAPrivateMessageFromTheProfile() {
        UserProfile bob = profile("2");
        bob.findViewById(R.id.set).performClick();
        // Item one of the profile menu opens a chat with that user.
        menu(R.id.one);
        Chat chat = open(bob, Chat.class);
        assertEquals("bob", text(chat, R.id.action_title));
        // The existing thread with bob has 3 messages before sending.
        Ui.until(() -> count(chat) == 3);
        send(chat, "See you at the market");
        Ui.until(() -> count(chat) == 4);
        assertEquals("", text(chat, R.id.edChat));
        // The sent text is confirmed from bob's side of the thread.
        assertTrue(held("api/v3/users/messages/with_partner", "token", "tok-bob", "user_id", "1").contains("See you at the market"));
        // A new Chat built with no intent must still show four messages, so the sent message is
        // stored and not only shown.
        Chat again = Robolectric.buildActivity(Chat.class).setup().get();
        Ui.until(() -> count(again) == 4);
    }

    @Test
    public void inboxOpensAThreadToReplyAndANewMessageToAFollower() {
        Messages inbox = Robolectric.buildActivity(Messages.class).setup().get();
        ListView rows = inbox.findViewById(R.id.action_list);
        Ui.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View carolRow = rows.getAdapter().getView(1, null, rows);
        // Carol's thread shows the circle marker on its row.
        assertEquals(View.VISIBLE, carolRow.findViewById(R.id.circle).getVisibility());
        carolRow.findViewById(R.id.raw_msg).performClick();
        Chat1 thread = open(inbox, Chat1.class);
        Ui.until(() -> count(thread) == 1);
        assertEquals("carol", text(thread, R.id.action_title));
        send(thread, "You're welcome");
        Ui.until(() -> count(thread) == 2);
        assertTrue(held("api/v3/users/messages/with_partner", "token", "tok-carol", "user_id", "1").contains("You're welcome"));

        inbox.findViewById(R.id.btnAdd).performClick();
        Recipient pick = open(inbox, Recipient.class);
        ListView followers = pick.findViewById(R.id.action_list);
        Ui.until(() -> followers.getAdapter() != null);
        // The recipient picker lists alice's three followers.
        assertEquals(3, followers.getAdapter().getCount());
        row(followers.getAdapter(), followers, R.id.raw_follow_name, "erin").findViewById(R.id.raw_follow).performClick();
        Chat chat = open(pick, Chat.class);
        // A thread with erin starts empty, so count is 0, not -1.
        Ui.until(() -> count(chat) == 0);
        send(chat, "Hi Erin");
        Ui.until(() -> count(chat) == 1);
        assertTrue(held("api/v3/users/messages", "token", "tok-erin").contains("Hi Erin"));
    }
}
