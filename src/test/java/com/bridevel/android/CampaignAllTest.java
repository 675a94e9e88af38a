/*
 * Tests the campaign picker that follows sign-up and the push registration of a signed-in
 * MainActivity, both against the backend replacement. pickCampaigns creates an account, signs it
 * in and hands the account's campaigns to CampaignAll. It then drives the rows by click and checks
 * each effect on the server's members and shares rows and on the intents started. registerForPush
 * checks the devices row and the preferences MainActivity writes. Every test starts from the
 * server's seed state through setUp.
 */
package com.bridevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking campaigns after sign-up, and registering the device for push. */
@RunWith(RobolectricTestRunner.class)
public class CampaignAllTest {

    @Before
    public void setUp() {
        // The members, shares and devices rows that a test checks must not be left over from an
        // earlier test.
        Backend.reset();
    }

    /** The sign-in reply's campaigns: join one, set its support level, share it, then Back → scanner. */
    @Test
    public void pickCampaigns() throws Exception {
        // The create reply carries the campaign list; it is used both as the screen's data and as
        // the expected titles and ids.
        JSONArray campaigns = Backend.postObject("api/v3/users/accounts/create", "email", "new@example.com",
                "username", "newcomer", "name", "New Comer", "password", "secret123").getJSONArray("campaigns");
        Backend.signIn(RuntimeEnvironment.getApplication(), "new@example.com");
        // The list is set before CampaignAll is built, so the screen has its data when it is
        // created.
        Utils.JSON_CATEGORY = campaigns.toString();
        // Registering a ResolveInfo for a text/plain ACTION_SEND makes an app with Facebook's
        // package name appear installed; the share check later expects the started intent to
        // target that package.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);

        CampaignAll all = Robolectric.buildActivity(CampaignAll.class).setup().get();
        // Clicks tvTitle in the dialog the screen opens when it starts, before the list is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle).performClick();
        ListView list = all.findViewById(R.id.campaign_list);
        Ui.until(() -> list.getChildCount() > 0);
        // Rows are read as list children, so child 0 is campaign 0 only while the list is scrolled
        // to the top.
        View row = list.getChildAt(0);
        JSONObject first = campaigns.getJSONObject(0);
        String id = first.getString("id");
        assertEquals(first.getString("title"), ((TextView) row.findViewById(R.id.raw_camp_title)).getText().toString());
        // One adapter item per campaign in the reply, with no extra header or footer rows.
        assertEquals(campaigns.length(), list.getAdapter().getCount());

        // The info dialog opened by ivQue must close once its join button is clicked.
        row.findViewById(R.id.ivQue).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.join).performClick();
        assertFalse(info.isShowing());

        View back = all.findViewById(R.id.back);
        // Joining runs in the background; the back button being enabled again is the sign that the
        // join has ended.
        row.findViewById(R.id.raw_camp_right).performClick();
        Ui.until(back::isEnabled);
        String me = Utils.getSharedData(all, "id", "");
        JSONObject member = member(id, me);
        // The member row records where the join came from.
        assertEquals("onboarding-android", member.getString("from"));
        // a second row joined last: the first row's slider and shares still speak for the first
        String second = campaigns.getJSONObject(1).getString("id");
        list.getChildAt(1).findViewById(R.id.raw_camp_right).performClick();
        // member() returns null until the server has the second row.
        Ui.until(() -> member(second, me) != null);

        // getNextStartedActivity consumes the share intent; its text must begin with the first
        // campaign's title.
        row.findViewById(R.id.s_fb).performClick();
        Intent shared = shadowOf(all).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(first.getString("title")));
        Ui.until(() -> ServerRows.find("shares", "channel", "facebook") != null);
        JSONObject share = ServerRows.find("shares", "channel", "facebook");
        // entity_id and user_id tie the share to the first campaign and the signed-in user, even
        // though the second campaign was the last one joined.
        assertEquals(id, share.getString("entity_id"));
        assertEquals(me, share.getString("user_id"));

        ((SeekBar) row.findViewById(R.id.seekBar)).setProgress(2);
        // optInt gives 0 while the field is absent, so the condition holds only once level 2 has
        // reached the first campaign's member row.
        Ui.until(() -> member(id, me).optInt("support_level") == 2);

        // Back must start the scanner and finish the picker.
        back.performClick();
        OnboardingTest.next(all, ScanditSDKBarcodeActivity.class);
        assertTrue(all.isFinishing());
    }

    /** MainActivity of a signed-in user registers the GCM id with the server, once. */
    @Test
    public void registerForPush() throws Exception {
        // signIn stores the token and id that MainActivity needs in order to send its
        // registration.
        Backend.signIn(RuntimeEnvironment.getApplication(), "erin@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server row is looked up by the registration id the app sends; its user_id must be
        // the signed-in user's id.
        Ui.until(() -> ServerRows.find("devices", "device_token", "standin-gcm-registration-id") != null);
        JSONObject device = ServerRows.find("devices", "device_token", "standin-gcm-registration-id");
        assertEquals(Utils.getSharedData(main, "id", ""), device.getString("user_id"));
        assertEquals("android", device.getString("os"));
        // The flag and the stored token are written by the app only after the server's answer, so
        // they are checked after the row exists.
        Ui.until(() -> "true".equals(Utils.getSharedData(main, "deviceTokenSubmitted", "")));
        assertEquals("standin-gcm-registration-id", Utils.getSharedData(main, "device_token", ""));
    }

    /**
     * Scans every member row; optString turns a missing key into "", so such rows never match, and
     * null means the user is not a member of that campaign.
     */
    private static JSONObject member(String campaign, String user) {
        for (JSONObject m : ServerRows.of("members"))
            if (m.optString("campaign_id").equals(campaign) && m.optString("user_id").equals(user)) return m;
        return null;
    }
}
