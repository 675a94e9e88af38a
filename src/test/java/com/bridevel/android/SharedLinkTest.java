/*
 * Checks that shared links open their screens. The package manager offers an activity for VIEW
 * links only on the backend's host; Splash or BridevelActivity route a campaign link to
 * CampaignDetailActivity, any other path to MainActivity, and a decision's sharing_url to
 * CommentActivity. showsText builds the routed screen from the started intent and waits until
 * shows, which searches the view tree recursively, finds the expected text.
 */
package com.bridevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared campaign and action links open their screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void linksOpenTheirItem() throws Exception {
        // Android offers the app for links to the code's own host only
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Exactly one activity resolves a link to this host, and none resolves the same path on
        // another host.
        assertEquals(1, pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("https://backend.example/campaign/3")), 0).size());
        assertEquals(0, pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/campaign/3")), 0).size());
        Splash splash = Robolectric.buildActivity(Splash.class, view("campaign/3")).setup().get();
        showsText(OnboardingTest.next(splash, CampaignDetailActivity.class), "Cage-Free Eggs Now");
        // The campaign id from the link's last path segment is left in the static Utils.camp_id.
        assertEquals("3", Utils.camp_id);

        // From here on the app is signed in, and BridevelActivity is the router; it finishes after
        // forwarding.
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
        BridevelActivity router = Robolectric.buildActivity(BridevelActivity.class, view("campaign/6")).setup().get();
        showsText(OnboardingTest.next(router, CampaignDetailActivity.class), "Equal Pay for Women");
        assertTrue(router.isFinishing());
        // a link to anything else opens the app's home
        router = Robolectric.buildActivity(BridevelActivity.class, view("x/5")).setup().get();
        OnboardingTest.next(router, MainActivity.class);
        assertTrue(router.isFinishing());

        // a new decision's link carries a two-letter code
        JSONObject made = Backend.postObject("api/v3/users/purchase_decisions/create", "token", "tok-alice",
                "product_id", "5", "decision", "-1");
        // The create answer carries the sharing link and the action id; opening the link puts that
        // id into Utils.ACTIONID.
        String link = made.getString("sharing_url");
        router = Robolectric.buildActivity(BridevelActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent open = OnboardingTest.next(router, CommentActivity.class);
        assertEquals(made.getString("action_id"), Utils.ACTIONID);
        // find compares as text, so the int 5 matches the product row's id.
        String product = ServerRows.find("products", "id", 5).getString("name");
        showsText(open, product);
    }

    private static Intent view(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.url() + path));
    }

    /** Opens the screen and waits until it shows the text. */
    @SuppressWarnings("unchecked")
    private static void showsText(Intent intent, String text) throws Exception {
        // The activity class is loaded from the routed intent's component name, so one helper
        // serves every target.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                intent).setup().get();
        Ui.until(() -> shows(a.getWindow().getDecorView(), text));
    }

    public static boolean shows(View v, String text) {
        // This is a substring match, searched depth first, and it returns on the first TextView
        // that contains the text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
