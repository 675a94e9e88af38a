/*
 * Drives the campaign screens under Robolectric with a reset backend: Explore lists, the campaign
 * page, joining with its support dialog, sharing, discussions, votes, the actions members took and
 * target companies. Most tests set Utils.camp_id (through detail() or comments()) and build the
 * screen with no intent, because these screens read the campaign from that shared static field.
 * The helpers details(), member(), score() and suggestion() read back through the same endpoints
 * the app uses, so screen state can be checked against server state. main(), next() and row() are
 * borrowed from HomeTest.
 */
package com.bridevel.android.tab2;

import static com.bridevel.android.tab1.HomeTest.main;
import static com.bridevel.android.tab1.HomeTest.next;
import static com.bridevel.android.tab1.HomeTest.row;
import static com.bridevel.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.ServerRows;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab4.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The campaign screens: explore, details, join, share, discuss, companies. */
@RunWith(RobolectricTestRunner.class)
public class CampaignsTest {

    @Before
    public void setUp() {
        // Votes, memberships and likes persist on the backend, so each test starts from the same
        // seeded state.
        Backend.reset();
    }

    static void signIn(String email) throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), email);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent may be null; screens opened that way get their ids from Utils static fields
        // instead.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The campaign page, loaded. */
    static CampaignDetailActivity detail(String id) throws Exception {
        // Must be set before the activity is built, because the page loads the campaign from
        // Utils.camp_id; the server's title is the sign that loading finished.
        Utils.camp_id = id;
        String title = details(id).getString("title");
        CampaignDetailActivity d = open(CampaignDetailActivity.class, null);
        Ui.until(() -> text(d, R.id.action_title).equals(title));
        return d;
    }

    static JSONObject details(String id, String... token) throws Exception {
        // The token is optional: with none, an empty string is sent, as for a guest.
        return Backend.postObject("api/v3/campaigns/details", "campaign_id", id, "token", token.length > 0 ? token[0] : "");
    }

    static String titles(AdapterView<?> list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((com.bridevel.android.bean.CampaignItem) list.getAdapter().getItem(i)).getTitle()).append('|');
        return s.toString();
    }

    static String titles(JSONArray campaigns) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < campaigns.length(); i++) s.append(campaigns.getJSONObject(i).getString("title")).append('|');
        return s.toString();
    }

    /** Explore → Trending, Most popular and a cause, each listing the server's campaigns. */
    @Test
    public void exploreCampaigns() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.btn2).performClick();
        // Explore's cause grid appears once the tab switch has built it.
        Ui.until(() -> m.findViewById(R.id.tab1_grid) != null);
        m.findViewById(R.id.tab1_trand_now).performClick();
        CampaignList trending = open(CampaignList.class, next(m, CampaignList.class));
        AdapterView<?> list = trending.findViewById(R.id.campaign_list);
        Ui.until(() -> list.getAdapter() != null);
        assertEquals(titles(Backend.postArray("api/v3/campaigns/trending")), titles(list));
        assertEquals("Trending Now", text(trending, R.id.action_title));

        m.findViewById(R.id.tab1_most_pop).performClick();
        CampaignList popular = open(CampaignList.class, next(m, CampaignList.class));
        AdapterView<?> list2 = popular.findViewById(R.id.campaign_list);
        Ui.until(() -> list2.getAdapter() != null);
        assertEquals(titles(Backend.postArray("api/v3/campaigns/popular")), titles(list2));
        // Popular is ordered differently from trending; the first two titles pin that order.
        assertTrue(titles(list2).startsWith("Save the Rainforest|Fair Pay for Farm Workers|"));

        // the causes come from the app's categories.json; Environment is the sixth
        AdapterView<?> grid = m.findViewById(R.id.tab1_grid);
        // Index 5 is the sixth cause in the grid.
        View environment = row(grid, 5);
        assertEquals("Environment", text(environment, R.id.raw_camp_cat_name));
        environment.findViewById(R.id.raw_camp_cat).performClick();
        CampaignList cause = open(CampaignList.class, next(m, CampaignList.class));
        AdapterView<?> list3 = cause.findViewById(R.id.campaign_list);
        Ui.until(() -> list3.getAdapter() != null);
        // Only one seeded campaign is in the Environment cause.
        assertEquals("Save the Rainforest|", titles(list3));
        row(list3, 0).findViewById(R.id.raw_camp).performClick();
        next(cause, CampaignDetailActivity.class);
        assertEquals("1", Utils.camp_id);
    }

    /** A campaign's page shows the server's figures; creator and cause open their screens. */
    @Test
    public void viewCampaign() throws Exception {
        CampaignDetailActivity d = detail("1");
        JSONObject c = details("1");
        // The label is normalized so either wording, "N member(s)" or "N members", compares equal.
        assertEquals(c.getInt("member_count") + " members", text(d, R.id.tv_member).replace(" member(s)", " members"));
        // Only the leading count is checked; the words after it are not part of the assertion.
        assertTrue(text(d, R.id.tvCmp).startsWith(c.getInt("targets_count") + " "));
        assertTrue(text(d, R.id.tvPpl).startsWith(c.getInt("comments_count") + " "));
        assertEquals(c.getString("companies_contacted_landmark"), text(d, R.id.tvCmpNotify));
        assertTrue(text(d, R.id.tvCategory).endsWith("Environment"));
        assertTrue(text(d, R.id.tvCreator).endsWith("alice"));
        assertEquals("Five of us now! Next step: contacting Globex.", text(d, R.id.tvContent));
        d.findViewById(R.id.rlCreator).performClick();
        next(d, UserProfile.class);
        // The creator row stores the creator's user id (alice, id 1) before starting the profile.
        assertEquals("1", Utils.user_id);
        d.findViewById(R.id.rlCategory).performClick();
        next(d, CampaignList.class);
        // The cause row passes the category id through Utils.camp_list_id, as the cause tiles in
        // Explore do.
        assertEquals("6", Utils.camp_list_id);
    }

    /** Join (with the location), set the support level and updates, leave; guests go to sign-in. */
    @Test
    public void joinAndLeave() throws Exception {
        CampaignDetailActivity guest = detail("2");
        guest.findViewById(R.id.btnJoin).performClick();
        next(guest, Login1.class);

        signIn("dave@example.com");
        // Dave is placed in Tokyo before the page opens, so the join can carry that position.
        com.bridevel.android.tab1.HomeTest.at(35.68, 139.69);
        CampaignDetailActivity d = detail("2");
        // Campaign 2 starts with two members, so a successful join makes three.
        assertEquals(2, details("2").getInt("member_count"));
        d.findViewById(R.id.btnJoin).performClick();
        // Joining turns on push notifications for the new member, so the wait ends only when both
        // the membership and that flag are on the server.
        Ui.until(() -> member("2", "tok-dave") != null && member("2", "tok-dave").optBoolean("notifications"));
        Backend.quiet(); // the answers reach the screen too (the push switch's state)
        assertEquals(3, details("2").getInt("member_count"));
        // the join carried where dave is: the campaign now trends near him
        assertEquals("Fair Pay for Farm Workers|", titles(Backend.postArray("api/v3/campaigns/trending", "lat", "35.68", "lng", "139.69")));
        // A successful join opens the support dialog, which is the latest dialog shown.
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(support.isShowing());
        ((SeekBar) support.findViewById(R.id.seekBar)).setProgress(9);
        Ui.until(() -> member("2", "tok-dave").optInt("support_level") == 9);
        support.findViewById(R.id.swNoti1).performClick(); // email updates: off → on
        Ui.until(() -> member("2", "tok-dave").optBoolean("email_updates"));
        Backend.quiet();
        support.findViewById(R.id.swNoti).performClick(); // push notifications: on → off
        Ui.until(() -> !member("2", "tok-dave").optBoolean("notifications"));
        // The push switch's label turns to the "off" string.
        assertEquals(d.getString(R.string.off), text(support.findViewById(R.id.Supporttv5).getRootView(), R.id.Supporttv5));
        support.findViewById(R.id.btnLeave).performClick();
        Ui.until(() -> member("2", "tok-dave") == null);
        // Leaving takes the count back from 3 to 2, and the button turns back to Join.
        assertEquals(2, details("2").getInt("member_count"));
        assertEquals(d.getString(R.string.join_campaign), text(d, R.id.tvJoin));

        // joined with "Send me email updates" ticked: the e-mail switch's first tap turns them off
        CampaignDetailActivity eggs = detail("3");
        // Ticking this before Join makes the membership start with email updates on, so the
        // switch's first tap turns them off, the reverse of campaign 2.
        eggs.findViewById(R.id.rbAllowEmailUpdate).performClick();
        eggs.findViewById(R.id.btnJoin).performClick();
        Ui.until(() -> member("3", "tok-dave") != null && member("3", "tok-dave").optBoolean("email_updates"));
        Backend.quiet();
        ShadowDialog.getLatestDialog().findViewById(R.id.swNoti1).performClick();
        Ui.until(() -> !member("3", "tok-dave").optBoolean("email_updates"));
    }

    static JSONObject member(String campaign, String token) {
        try {
            // optJSONObject gives null when the answer has no member object, which is how the
            // tests tell that the token's user is not a member.
            return details(campaign, token).optJSONObject("member");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Joining counts a member once; leaving removes only one's own membership. */
    @Test
    public void joinLeaveCounting() throws Exception {
        signIn("dave@example.com");
        Backend.post("api/v3/campaigns/join", "token", "tok-dave", "campaign_id", "3");
        // The second join by the same user must not add a second membership.
        Backend.post("api/v3/campaigns/join", "token", "tok-dave", "campaign_id", "3");
        Backend.post("api/v3/campaigns/unjoin", "token", "tok-erin", "campaign_id", "3");
        CampaignDetailActivity d = detail("3");
        // Dave counts once: the page shows 2 while he is a member and 1 after he leaves, and his
        // second unjoin removes nothing more.
        assertTrue(text(d, R.id.tv_member).startsWith("2 "));
        assertEquals(View.VISIBLE, d.findViewById(R.id.setting).getVisibility()); // a member sees the settings
        d.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeave).performClick();
        Ui.until(() -> member("3", "tok-dave") == null);
        Ui.until(() -> "You left Cage-Free Eggs Now".equals(ShadowToast.getTextOfLatestToast()));
        Backend.post("api/v3/campaigns/unjoin", "token", "tok-dave", "campaign_id", "3");
        assertTrue(text(detail("3"), R.id.tv_member).startsWith("1 "));
        JSONObject anonymous = Backend.postObject("api/v3/campaigns/join", "campaign_id", "3");
        // Without a token the server refuses the join.
        assertEquals(false, anonymous.getBoolean("success"));
    }

    /** Share from the support dialog through the apps found; each share is reported. */
    @Test
    public void shareCampaign() throws Exception {
        signIn("alice@example.com");
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.Share";
        // Registers Facebook as a handler for plain-text ACTION_SEND, so the share code finds it
        // among the apps; no Twitter handler is registered, which leads to the toast below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        CampaignDetailActivity d = detail("1");
        d.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgDialogFbShare).performClick();
        // The Facebook share is sent straight to that package with the campaign's sharing_url as
        // its text.
        Intent fb = shadowOf(d).getNextStartedActivity();
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals(details("1").getString("sharing_url"), fb.getStringExtra(Intent.EXTRA_TEXT));
        // The share is logged on the server after the app starts, so the test waits for the
        // facebook entry.
        Ui.until(() -> shares().contains("\"channel\":\"facebook\""));

        // The support dialog is opened again from the settings icon before each share button is
        // tapped.
        d.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgDialogTwitter).performClick();
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgDialogMail).performClick();
        Intent mail = shadowOf(d).getNextStartedActivity();
        // Email goes through the system chooser instead of a chosen package.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Ui.until(() -> shares().contains("\"channel\":\"email\""));
        assertTrue(shares().contains("\"entity_type\":\"Campaign\""));
        d.findViewById(R.id.setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInvited).performClick();
        next(d, Invitefrnd.class);
    }

    /** The server's share log, as text. */
    static String shares() {
        // Returns the whole shares table as text; the tests look for JSON fragments in it, such as
        // the channel and entity type.
        return ServerRows.of("shares").toString();
    }

    /** People talking: post, vote, open a comment and reply. */
    @Test
    public void discussCampaign() throws Exception {
        signIn("dave@example.com");
        CampaignDetailActivity d = detail("1");
        d.findViewById(R.id.rlppl).performClick();
        PplTalk talk = open(PplTalk.class, next(d, PplTalk.class));
        AdapterView<?> list = talk.findViewById(R.id.lv_cmnt);
        assertEquals("Which brands are safe to buy?", text(row(list, 0), R.id.raw_cam_cmnt));
        // The first discussion starts with two replies.
        assertEquals("2", text(row(list, 0), R.id.raw_cam_cmnt_chat_count));
        ((TextView) talk.findViewById(R.id.edCmnt)).setText("Count me in");
        talk.findViewById(R.id.tvPost).performClick();
        Ui.until(() -> list.getAdapter().getCount() == 3);
        JSONArray held = Backend.postArray("api/v3/campaigns/comments", "campaign_id", "1");
        // The server lists the newest comment first, so dave's post is at index 0.
        assertEquals("Count me in", held.getJSONObject(0).getString("content"));

        // "Which brands are safe to buy?" stands at -1; dave's up vote makes it 0
        talkRow(list, "Which").findViewById(R.id.up).performClick();
        Ui.until(() -> score("4") == 0);
        Ui.until(() -> text(talkRow(list, "Which"), R.id.raw_cam_cmnt_count).equals("0"));

        talkRow(list, "Which").findViewById(R.id.raw_div).performClick();
        PplTalkInfo info = open(PplTalkInfo.class, next(talk, PplTalkInfo.class));
        AdapterView<?> replies = info.findViewById(R.id.lv_cmnt);
        assertEquals("PureLeaf is certified.", text(row(replies, 0), R.id.raw_cmnt_cmnt));
        ((TextView) info.findViewById(R.id.edCmnt)).setText("Thanks!");
        info.findViewById(R.id.tvPost).performClick();
        // The comment has two replies; the new one is third and last on the server (index 2).
        Ui.until(() -> replies.getAdapter().getCount() == 3);
        JSONArray held2 = Backend.postArray("api/v3/campaigns/comments/replies", "comment_id", "4");
        assertEquals("Thanks!", held2.getJSONObject(2).getString("content"));
    }

    /** The row of the comment that starts with start. */
    static View talkRow(AdapterView<?> list, String start) {
        // Scans every row, waiting for each through row(), and returns the first whose text starts
        // with start; if none does, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text(row(list, i), R.id.raw_cam_cmnt).startsWith(start)) return row(list, i);
        throw new AssertionError("no comment " + start);
    }

    static int score(String commentId) {
        try {
            // Looks comment commentId up in campaign 1's discussion; Integer.MIN_VALUE stands for
            // a missing comment, so a wait on any real score keeps waiting.
            JSONArray all = Backend.postArray("api/v3/campaigns/comments", "campaign_id", "1");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("id").equals(commentId)) return all.getJSONObject(i).getInt("like_count");
            return Integer.MIN_VALUE;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The comments on the first campaign, as the user sees them in people talking. */
    static AdapterView<?> comments(String email) throws Exception {
        signIn(email);
        // PplTalk is built with no intent, so it reads the campaign's id and title from these
        // fields, which must be set first.
        Utils.camp_id = "1";
        Utils.camp_title = "Save the Rainforest";
        return open(PplTalk.class, null).findViewById(R.id.lv_cmnt);
    }

    /** A user's vote counts once and in one direction: a new vote replaces the old; only 1 and -1 count. */
    @Test
    public void voteDirections() throws Exception {
        AdapterView<?> list = comments("bob@example.com");
        // Comment 4 begins at -1, which is bob's own down vote.
        View which = row(list, 0); // bob voted it down: -1
        assertEquals("-1", text(which, R.id.raw_cam_cmnt_count));
        which.findViewById(R.id.up).performClick();
        // His vote is replaced, not added to: -1 becomes +1, a change of two.
        Ui.until(() -> score("4") == 1); // his -1 became +1
        // Waits until the down button is enabled, so the second vote is made only once the screen
        // is ready for it.
        Ui.until(() -> which.findViewById(R.id.down).isEnabled());
        which.findViewById(R.id.down).performClick();
        Ui.until(() -> score("4") == -1);
        // A vote of 0 is rejected and leaves the score at -1.
        JSONObject zero = Backend.postObject("api/v3/users/comments/vote", "token", "tok-bob", "comment_id", "4", "value", "0");
        assertEquals(false, zero.getBoolean("success"));
        assertEquals(-1, score("4"));

        // target companies: an up vote then a down vote by the same user leaves one down vote
        Backend.post("api/v3/campaigns/companies/vote", "token", "tok-bob", "campaign_target_id", "1", "value", "1");
        Backend.post("api/v3/campaigns/companies/vote", "token", "tok-bob", "campaign_target_id", "1", "value", "-1");
        JSONObject t = Backend.postArray("api/v3/campaigns/companies", "campaign_id", "1").getJSONObject(0);
        // The later down vote replaces the up vote, leaving 0 up and 1 down.
        assertEquals(0, t.getInt("like_count"));
        assertEquals(1, t.getInt("dislike_count"));
    }

    /** A vote turned the other way moves the count on screen by two, as on the server. */
    @Test
    public void aTurnedVoteCountsAsTheServerDoes() throws Exception {
        AdapterView<?> list = comments("dave@example.com");
        // Dave has not voted on comment 4 yet: his up vote moves -1 to 0.
        row(list, 0).findViewById(R.id.up).performClick();
        Ui.until(() -> score("4") == 0 && row(list, 0).findViewById(R.id.down).isEnabled());
        // Turning his vote down replaces +1 with -1, so the score goes from 0 to -2, and the
        // screen must show the same -2 and not -1.
        row(list, 0).findViewById(R.id.down).performClick();
        Ui.until(() -> score("4") == -2 && row(list, 0).findViewById(R.id.up).isEnabled());
        assertEquals("-2", text(row(list, 0), R.id.raw_cam_cmnt_count));
    }

    /** The actions members took for the campaign, with likes and product links. */
    @Test
    public void companiesContacted() throws Exception {
        signIn("erin@example.com");
        CampaignDetailActivity d = detail("1");
        d.findViewById(R.id.rlCmpNotify).performClick();
        Cam_cmnt actions = open(Cam_cmnt.class, next(d, Cam_cmnt.class));
        AdapterView<?> list = actions.findViewById(R.id.listView);
        View first = row(list, 0);
        // The screen must hold every action the server returns for campaign 1.
        assertEquals(Backend.postArray("api/v3/campaigns/companies/notifications", "campaign_id", "1").length(), list.getAdapter().getCount());
        assertEquals("Globex Foods", text(first, R.id.raw_action_tvCmp1));
        first.findViewById(R.id.raw_action_tvLike1).performClick();
        // The first row is action 2, the same one liked on Home.
        Ui.until(() -> com.bridevel.android.tab1.HomeTest.likes("2") == 1);
        row(list, 1).findViewById(R.id.raw_action_tvCmp1).performClick(); // alice's cereal decision → its verdict
        // The product's verdict starts only after an asynchronous lookup, so the test waits for a
        // started activity.
        Ui.until(() -> shadowOf(actions).peekNextStartedActivity() != null);
        next(actions, com.bridevel.android.tab3.AvoidProducts.class);
        assertEquals("1 company contacted this week", text(actions, R.id.tv_member));

        // another campaign's page lists only its own actions
        Utils.camp_id = "2";
        // Built with no intent, so the list follows the newly set Utils.camp_id.
        Cam_cmnt other = open(Cam_cmnt.class, null);
        AdapterView<?> list2 = other.findViewById(R.id.listView);
        Ui.until(() -> list2.getAdapter() != null);
        assertEquals(2, list2.getAdapter().getCount());
        assertEquals("EcoThread Organic T-Shirt", text(row(list2, 0), R.id.raw_action_tvCmp1));
    }

    /** Target companies with votes; suggest a company for the campaign and vote on suggestions. */
    @Test
    public void targetCompanies() throws Exception {
        signIn("dave@example.com");
        CampaignDetailActivity d = detail("1");
        d.findViewById(R.id.rlCmp).performClick();
        CompaniesList companies = open(CompaniesList.class, next(d, CompaniesList.class));
        android.widget.LinearLayout rows = companies.findViewById(R.id.companies);
        // Campaign 1 has two target companies; the rows are added into a LinearLayout, not an
        // adapter, so children are counted.
        Ui.until(() -> rows.getChildCount() == 2);
        assertEquals("Globex Holdings (avoid)", text(rows.getChildAt(0), R.id.raw_search_cmp_tv));
        rows.getChildAt(0).findViewById(R.id.raw_search_cmp_tv).performClick();
        next(companies, com.bridevel.android.tab3.AvoidCompany.class);
        // The tapped company's id goes to Utils.company_id before the company screen opens.
        assertEquals("1", Utils.company_id);
        rows.getChildAt(1).findViewById(R.id.ivLike).performClick();
        Ui.until(() -> text(rows.getChildAt(1), R.id.like_count).equals("1"));

        companies.findViewById(R.id.suggest).performClick();
        AddCompany add = open(AddCompany.class, next(companies, AddCompany.class));
        android.widget.LinearLayout found = add.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
        // Before anything is typed, the screen lists two companies.
        Ui.until(() -> found.getChildCount() == 2);
        assertEquals("Acme Corp", text(found.getChildAt(0), R.id.raw_search_cmp_tv));
        Ui.type(add.findViewById(R.id.alter_ed_search), "Fair");
        // Typing "Fair" narrows the matches to one, FairWear Inc.
        Ui.until(() -> found.getChildCount() == 1 && text(found.getChildAt(0), R.id.raw_search_cmp_tv).equals("FairWear Inc"));
        found.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the include-parents switch shows what the code starts it as, and that is what is sent
        assertEquals(add.getString(R.string.yes), ((TextView) dialog.findViewById(R.id.add_cmp_dia_tv2)).getText().toString());
        ((TextView) dialog.findViewById(R.id.add_cmp_dia_ed)).setText("Sources cotton from cleared land.");
        dialog.findViewById(R.id.add_cmp_dia_btn_submit).performClick();
        // After submit, the new suggestion joins the two listed, making three rows, and the server
        // lists it first.
        Ui.until(() -> found.getChildCount() == 3);
        JSONObject s = Backend.postArray("api/v3/campaigns/companies/suggestions", "campaign_id", "1").getJSONObject(0);
        assertEquals("FairWear Inc", s.getJSONObject("target").getString("name"));
        // The stored row is found by its note, and include_parents is true, matching the switch's
        // initial "yes".
        assertTrue(ServerRows.find("suggestions", "note", "Sources cotton from cleared land.").getBoolean("include_parents"));

        // up vote on Acme Beverages (2 up, 1 down): sent once its animation ends
        View acme = found.getChildAt(2);
        assertEquals("Acme Beverages", text(acme, R.id.raw_search_cmp_tv));
        acme.findViewById(R.id.ivLike).performClick();
        // The vote is sent only after the like animation finishes, so the main looper is advanced
        // two seconds to let it end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Acme Beverages starts with two up votes; dave's makes 3 on the server and on screen.
        Ui.until(() -> suggestion("1").optInt("like_count") == 3);
        assertEquals("3", text(acme, R.id.like_count));
    }

    static JSONObject suggestion(String id) {
        try {
            JSONArray all = Backend.postArray("api/v3/campaigns/companies/suggestions", "campaign_id", "1");
            // Returns the suggestion with this id from campaign 1, or null when there is none;
            // checked exceptions are rethrown unchecked.
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
