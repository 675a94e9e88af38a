/*
 * Tests the older onboarding screens (intro, how-to, login and sign-up) under Robolectric against
 * the Backend server. open builds each screen through a controller it records, and tearDown takes
 * every recorded screen through pause, stop and destroy. Tests act by clicks and wait with
 * Ui.until for answers that arrive later. They check results in three places: the activity started
 * next, the stored user cookie and local databases, and the server's own records.
 */
package com.bridevel.android.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.Backend;
import com.bridevel.android.BridevelActivity;
import com.bridevel.android.DBHandlers.CampaignDBHandler;
import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.HowToActivity;
import com.bridevel.android.IntroActivity;
import com.bridevel.android.LoginActivity;
import com.bridevel.android.Models.User;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.Utilities;
import com.facebook.FacebookSdk;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The older onboarding screens: intro (O1), how-to (O2), login (O3). */
@RunWith(RobolectricTestRunner.class)
public class OldOnboardingTest {

    /** Screens of a test, closed after it so their Facebook callbacks don't hear later logins. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test starts from reset server rows and no Facebook session.
        Backend.reset();
        Session.setActiveSession(null);
    }

    @After
    public void tearDown() {
        // Each controller here came from open, so it was already set up and resumed before it is
        // paused.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static String started(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue. Each call therefore
        // returns the next start, or fails with a null pointer when nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** O1: dave dismisses the welcome, joins the first trending campaign, starts scanning, then leaves it again. */
    @Test
    public void introJoinsTrendingCampaigns() throws Exception {
        // The intro acts for dave, chosen by his token in the user cookie.
        Utilities.setUserCookie(RuntimeEnvironment.getApplication(), "tok-dave");
        IntroActivity intro = open(IntroActivity.class, new Intent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_intro_dialog_dismiss).performClick();
        LinearLayout list = intro.findViewById(R.id.intro_list_trending);
        // More than one child means the trending rows have arrived; the first row is compared with
        // the server's first trending campaign.
        Ui.until(() -> list.getChildCount() > 1);
        JSONObject first = Backend.postArray("api/v2/campaigns/intro_trending").getJSONObject(0);
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        assertEquals(first.getString("title"), ((TextView) row.findViewById(R.id.txt_intro_campaign_name)).getText().toString());
        Button join = row.findViewById(R.id.btn_intro_join_campaign);
        join.performClick();
        // The join button toggles. After a successful join it reads Leave, the server lists dave
        // as a member and the local campaign database holds one campaign.
        Ui.until(() -> join.getText().toString().equals("Leave"));
        assertTrue(Backend.postObject("api/v2/campaigns/details", "id", first.getString("id"), "token", "tok-dave").has("member"));
        assertEquals(1, new CampaignDBHandler(intro).getCampaignsCount());
        intro.findViewById(R.id.btn_intro_start_scanning).performClick();
        assertEquals(BridevelActivity.class.getName(), started(intro));

        // Tapping the row opens an info dialog whose join button now leaves the campaign. That
        // flips both labels back to Join and empties the local campaign table.
        row.performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(first.getString("title"), ((TextView) info.findViewById(R.id.intro_dialog_title)).getText().toString());
        info.findViewById(R.id.btn_intro_info_join).performClick();
        Ui.until(() -> join.getText().toString().equals("Join"));
        assertEquals("Join", ((TextView) info.findViewById(R.id.lbl_intro_info_button_text)).getText().toString());
        assertFalse(Backend.postObject("api/v2/campaigns/details", "id", first.getString("id"), "token", "tok-dave").has("member"));
        assertEquals(0, new CampaignDBHandler(intro).getCampaignsCount());
    }

    /** O2: on the how-to pages a new user signs up with Facebook and lands on the main screen. */
    @Test
    public void howToSignsUpWithFacebook() throws Exception {
        HowToActivity howTo = open(HowToActivity.class, new Intent());
        // The how-to pager has four pages; the actions row's first child is the Facebook sign-up.
        assertEquals(4, ((ViewPager) howTo.findViewById(R.id.pager)).getAdapter().getCount());
        ViewGroup actions = howTo.findViewById(R.id.linearlayout_how_to_actions);
        actions.getChildAt(0).performClick();
        Ui.until(() -> howTo.isFinishing());
        assertEquals(BridevelActivity.class.getName(), started(howTo));
        // The sign-up stores one user locally whose token is the cookie, and the server knows that
        // user by the same username.
        User me = new UserDBHandler(howTo).getAllUsers().get(0);
        assertEquals(me.token, Utilities.getUserCookie(howTo));
        JSONObject profile = Backend.postObject("api/v2/users/profile", "id", me.id).getJSONObject("user");
        assertEquals(me.username, profile.getString("username"));
    }

    /** O3: alice logs in with her email on the older login screen. */
    @Test
    public void loginWithEmail() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("page", 1));
        ((EditText) login.findViewById(R.id.txt_login_email)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("secret123");
        login.findViewById(R.id.btn_login_signin).performClick();
        // Signing in finishes the login screen, starts the main screen, and stores alice's token
        // as the cookie and her user row locally.
        Ui.until(() -> login.isFinishing());
        assertEquals(BridevelActivity.class.getName(), started(login));
        assertEquals("tok-alice", Utilities.getUserCookie(login));
        assertEquals("alice", new UserDBHandler(login).getAllUsers().get(0).username);
    }

    @Test
    public void facebookLoginFindsTheLinkedAccount() throws Exception {
        JSONObject stranger = FacebookSdk.me;
        // FacebookSdk.me is static, so it is swapped for alice's Facebook profile and restored in
        // the finally block even when the wait fails.
        FacebookSdk.me = new JSONObject().put("id", "fb-1001").put("name", "Alice Green").put("username", "alice.green")
                .put("email", "alice@example.com");
        try {
            // The Facebook button is found by position: the second child of the pager's parent.
            LoginActivity login = open(LoginActivity.class, new Intent());
            ((ViewGroup) login.findViewById(R.id.viewpager_login).getParent()).getChildAt(1).performClick();
            Ui.until(() -> login.isFinishing());
        } finally {
            FacebookSdk.me = stranger;
        }
        // The profile carries alice's email, and the test expects the login to end with her token
        // as the cookie.
        assertEquals("tok-alice", Utilities.getUserCookie(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loginRefusesAWrongPasswordAndSignUpATakenName() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("page", 1));
        ((EditText) login.findViewById(R.id.txt_login_email)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("wrong");
        login.findViewById(R.id.btn_login_signin).performClick();
        // the progress dialog is an alert dialog too: wait for the answer's dialog
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !shadowOf(ShadowAlertDialog
                .getLatestAlertDialog()).getMessage().toString().startsWith("Loading"));
        // A wrong password leaves the login screen open and shows this message in an alert dialog.
        assertEquals("Incorrect login, please try again!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.txt_signup_email)).setText("new@example.com");
        EditText username = login.findViewById(R.id.txt_signup_username);
        // bob is a taken username, so the server's refusal shows as an error on the username field
        // rather than as a dialog.
        username.setText("bob");
        ((EditText) login.findViewById(R.id.txt_signup_password)).setText("secret123");
        login.findViewById(R.id.btn_signup_submit).performClick();
        Ui.until(() -> username.getError() != null);
        assertEquals("Username has already been taken", username.getError().toString());
    }

    @Test
    public void signUpShowsTermsAndForgottenPasswordOpensTheSite() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.lbl_signup_terms).performClick();
        WebView terms = (WebView) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
        // The terms dialog's WebView is the first child of the alert's custom frame and loads the
        // terms page under the Backend's url.
        assertEquals(Backend.url() + "android/terms", shadowOf(terms).getLastLoadedUrl());
        login.findViewById(R.id.btn_login_forgot).performClick();
        // Forgotten password starts a view of the server's password/new page, read from the
        // started intent's data.
        assertEquals(Backend.url() + "password/new", shadowOf(login).getNextStartedActivity().getData().toString());

        ((EditText) login.findViewById(R.id.txt_signup_name)).setText("Nina New");
        ((EditText) login.findViewById(R.id.txt_signup_email)).setText("nina@example.com");
        ((EditText) login.findViewById(R.id.txt_signup_username)).setText("nina");
        ((EditText) login.findViewById(R.id.txt_signup_password)).setText("secret123");
        login.findViewById(R.id.btn_signup_submit).performClick();
        Ui.until(() -> login.isFinishing());
        assertEquals(BridevelActivity.class.getName(), started(login));
        // Logging in with the new credentials shows that the server created the account with
        // username nina.
        assertEquals("nina", Backend.postObject("api/v3/users/accounts/login", "email", "nina@example.com", "password", "secret123")
                .getJSONObject("user").getString("username"));
    }
}
