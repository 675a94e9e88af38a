/*
 * Tests the older campaign, category and profile screens under Robolectric against the Backend
 * server. Each test builds an activity with an id extra and waits with Ui.until for the content
 * that loads later. It then acts through clicks and dialogs and checks the result both on screen
 * and by querying the server through Backend. setUp signs alice in by cookie and by a local user
 * row before any screen opens. campaign, details and tab are the shared helpers for the campaign
 * page.
 */
package com.bridevel.android.old;

import static com.bridevel.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.CampaignActivity;
import com.bridevel.android.CampaignCategoryActivity;
import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.Models.User;
import com.bridevel.android.ProfileActivity;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.Utilities;
import com.facebook.Session;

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

/** The older campaign page (O8), campaign category (O9) and user profile (O10). */
@RunWith(RobolectricTestRunner.class)
public class OldCampaignTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Clears any Facebook session left by an earlier test, then signs alice in twice over: by
        // cookie and by a row in the local user database, both with token tok-alice.
        Session.setActiveSession(null);
        Utilities.setUserCookie(RuntimeEnvironment.getApplication(), "tok-alice");
        new UserDBHandler(RuntimeEnvironment.getApplication()).addUser(
                new User("1", "Alice Green", "alice", "alice@example.com", "", "tok-alice", "", "", ""));
    }


    private static CampaignActivity campaign(String id, String title) {
        CampaignActivity c = Robolectric.buildActivity(CampaignActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waiting for the header title makes sure the campaign details have loaded before the
        // caller touches the page.
        Ui.until(() -> text(c, R.id.txt_additional_header_page_title).equals(title));
        return c;
    }

    /** What the server holds on the campaign, with alice's membership when she is a member. */
    private static JSONObject details(String id) {
        try {
            return Backend.postObject("api/v2/campaigns/details", "id", id, "token", "tok-alice");
        } catch (Exception e) {
            // Rethrows any failure unchecked, which lets the Ui.until conditions below call it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clicks a campaign sub-menu entry by position; the tests use 1 for targets and 2 for
     * comments.
     */
    private static void tab(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.campaign_details_sub_menu)).getChildAt(index).performClick();
    }

    /** O8: alice joins the clean-water campaign and sets her support level in the settings. */
    @Test
    public void joinCampaignAndSetSupportLevel() throws Exception {
        CampaignActivity c = campaign("4", "Clean Water for Everyone");
        assertTrue(text(c, R.id.label_created_by).contains("dave"));
        c.findViewById(R.id.btn_join_campaign).performClick();
        Ui.until(() -> text(c, R.id.label_join_date).equals("You just joined"));
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SeekBar) settings.findViewById(R.id.seekbar_campaign_strength)).setProgress(30);
        // Joining opens the settings dialog. Once it closes, the test expects a seekbar progress
        // of 30 to be saved on the server as support level 2.
        settings.findViewById(R.id.button_settings_close).performClick();
        Ui.until(() -> details("4").optJSONObject("member").optInt("support_level") == 2);
    }

    @Test
    public void targetsAndCommentsTabs() throws Exception {
        CampaignActivity c = campaign("1", "Save the Rainforest");
        JSONArray targets = Backend.postArray("api/v2/campaigns/targets", "id", "1");
        tab(c, 1);
        ViewGroup focus = c.findViewById(R.id.linearlayout_campaign_details_focus);
        // The targets answer is two arrays, and the screen lists both, the first then the second.
        // So the second array's first target sits at child index supported: with 2 and 3 targets
        // there are 5 rows, and that one is at index 2.
        int supported = targets.getJSONArray(0).length(), all = supported + targets.getJSONArray(1).length();
        Ui.until(() -> focus.getChildCount() == all);
        assertEquals(targets.getJSONArray(1).getJSONObject(0).getJSONObject("target").getString("name"),
                ((TextView) focus.getChildAt(supported).findViewById(R.id.campaign_target_list_title)).getText().toString());

        // The comment count is read from the server first so the list can be compared with it, and
        // the new comment later found at count + 1.
        int comments = Backend.postArray("api/v2/campaigns/comments", "id", "1").length();
        tab(c, 2);
        ViewGroup list = c.findViewById(R.id.linearlayout_campaign_contents);
        Ui.until(() -> list.getChildCount() == comments);
        // a comment opens its author's profile: bob wrote "Glad this campaign exists."
        for (int i = 0; i < comments; i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_desc_layout_list_campaign_content)).getText().toString()
                    .equals("Glad this campaign exists.")) list.getChildAt(i).performClick();
        // The click starts bob's profile with id 2, and getNextStartedActivity takes that intent
        // off the queue.
        assertEquals("2", shadowOf(c).getNextStartedActivity().getStringExtra("id"));
        c.findViewById(R.id.btn_write_comment).performClick();
        ((EditText) c.findViewById(R.id.txt_write_comment)).setText("Switched to PureLeaf today.");
        // The send button is found by position inside the composer: the second child of its second
        // child.
        ViewGroup composer = c.findViewById(R.id.linearlayout_write_comment);
        ((ViewGroup) composer.getChildAt(1)).getChildAt(1).performClick();
        // A new comment goes on top of the list, and the server likewise returns it first.
        Ui.until(() -> list.getChildCount() == comments + 1 && list.getChildAt(0).getVisibility() == View.VISIBLE);
        assertEquals("Switched to PureLeaf today.",
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_desc_layout_list_campaign_content)).getText().toString());
        assertEquals("Switched to PureLeaf today.", Backend.postArray("api/v2/campaigns/comments", "id", "1")
                .getJSONObject(0).getString("content"));
    }

    @Test
    public void shareInviteFriendsThenLeave() throws Exception {
        CampaignActivity c = campaign("1", "Save the Rainforest");
        View share = c.findViewById(R.id.additional_header_gear_icon);
        // The test waits for the share icon to show before clicking it.
        Ui.until(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        // Sharing starts a chooser; the text to share is inside the intent it wraps as
        // EXTRA_INTENT.
        Intent sent = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I joined Save the Rainforest"));

        // Tapping the join date opens the settings dialog again; the invite and the leave are each
        // done from their own dialog.
        c.findViewById(R.id.layout_campaign_joindate_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings_invite_friends).performClick();
        Ui.until(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()));
        c.findViewById(R.id.layout_campaign_joindate_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings_leave_campaign).performClick();
        // Leaving closes the page, and the server then holds no membership for alice.
        Ui.until(() -> c.isFinishing());
        assertTrue(!details("1").has("member"));
    }

    /** O9: a campaign category lists its campaigns under a gallery; a row opens the campaign. */
    @Test
    public void categoryListsItsCampaigns() {
        CampaignCategoryActivity c = Robolectric.buildActivity(CampaignCategoryActivity.class,
                new Intent().putExtra("id", "6").putExtra("name", "Environment")).setup().get();
        ListView list = c.findViewById(R.id.list_campaigns);
        Ui.until(() -> list.getAdapter() != null);
        // Position 1 of the adapter is the rainforest campaign; getView is called directly instead
        // of waiting for the ListView to lay out rows.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Save the Rainforest", ((TextView) row.findViewById(R.id.campaign_list_title)).getText().toString());
        // a row handed back for reuse loads the picture of the campaign it now shows
        ImageView picture = row.findViewById(R.id.campaign_list_icon);
        Ui.until(() -> picture.getDrawable() != null);
        android.graphics.drawable.Drawable first = picture.getDrawable();
        // Passing the row back as convertView must start a fresh picture load, so the drawable is
        // expected to be replaced.
        list.getAdapter().getView(1, row, list);
        Ui.until(() -> picture.getDrawable() != first);
        row.performClick();
        assertEquals("1", shadowOf(c).getNextStartedActivity().getStringExtra("id"));
        // The trending gallery is added later than the list, so its title view may not exist yet.
        Ui.until(() -> c.findViewById(R.id.txtTrendingCampaignTitle) != null);
        TextView gallery = c.findViewById(R.id.txtTrendingCampaignTitle);
        assertEquals("Save the Rainforest", gallery.getText().toString());
        ((View) gallery.getParent()).performClick();
        // The gallery title's parent is the clickable card, and it opens the same campaign id as
        // the row.
        assertEquals("1", shadowOf(c).getNextStartedActivity().getStringExtra("id"));
    }

    /** O10: alice looks at bob's profile and sends him a message. */
    @Test
    public void profileAndSendAMessage() throws Exception {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("id", "2").putExtra("username", "bob")).setup().get();
        int count = Backend.postObject("api/v2/users/profile", "id", "2").getJSONArray("joined_campaigns").length();
        ViewGroup joined = p.findViewById(R.id.linearlayout_profile_joined_campaigns);
        // The list holds a header row before the campaigns, hence count + 1 children, with the
        // count in the header's title.
        Ui.until(() -> joined.getChildCount() == count + 1);
        assertEquals("SUPPORTS " + count + " CAMPAIGNS", ((TextView) joined.getChildAt(0).findViewById(R.id.campaign_list_title)).getText().toString());
        p.findViewById(R.id.btn_profile_send_message).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.txt_send_message)).setText("Hi Bob, thanks for the campaign!");
        write.findViewById(R.id.btn_send_message).performClick();
        Ui.until(() -> "Message sent to bob".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the thread from bob's side with partner user_id 1, alice, and checks that its last
        // message is the one just sent.
        JSONObject thread = Backend.postObject("api/v3/users/messages/with_partner", "token", "tok-bob", "user_id", "1");
        JSONObject last = thread.getJSONArray("messages").getJSONObject(thread.getJSONArray("messages").length() - 1);
        assertEquals("Hi Bob, thanks for the campaign!", last.getString("content"));
    }
}
