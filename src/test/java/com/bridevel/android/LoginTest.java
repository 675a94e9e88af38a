/*
 * Drives the sign-up, sign-in, password-reset, Facebook and terms flows of Login1 and
 * BridevelActivity under Robolectric, against the backend replacement that setUp resets before
 * each test. Each test builds an activity, fills its EditTexts through type, clicks, and then
 * waits with Ui.until for the asynchronous server answer to reach the screen, following the intent
 * that was started with OnboardingTest.next. typeUsername and errorShown turn the availability
 * icon and the error dialog into things a test can wait on. Results are checked on screen, in the
 * shared preferences through Utils, and on the server through Backend and ServerRows.
 */
package com.bridevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.android.activities.BoardingActivity;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab5.Terms;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, sign-in, password reset, Facebook and the terms on Login1 and BridevelActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Resets the backend and clears the current Facebook access token, so server rows and a
     * Facebook session from one test are not there for the next.
     */
    @Before
    public void setUp() {
        Backend.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Boarding → Login1 sign-up (username checked as typed) → CampaignAll; Boarding closes. */
    @Test
    public void signUpWithEmail() throws Exception {
        // Boarding's "sign up with email" link starts Login1; the intent is kept in open because
        // receiveResult further down has to pass that same intent back to Boarding.
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        boarding.findViewById(R.id.txtSignUpWithEmail).performClick();
        Intent open = OnboardingTest.next(boarding, Login1.class);
        Login1 login = Robolectric.buildActivity(Login1.class, open).setup().get();
        // Without the SHOW_LOGIN extra, Login1 shows its sign-up panel.
        assertTrue(login.findViewById(R.id.signup).isShown());
        type(login, R.id.edEmail1, "newbie@example.com");
        type(login, R.id.edFullName1, "New Bie");
        type(login, R.id.edPass1, "newpass1");
        // The name is checked on the server as it is typed, and correct1 is the icon for a free
        // name; only after this does the Sign up button enable.
        typeUsername(login, "newbie", R.drawable.correct1);
        assertTrue(login.findViewById(R.id.btnSignUp).isEnabled());
        login.findViewById(R.id.btnSignUp).performClick();
        // Sign up is an asynchronous request, so the main looper is spun until Login1 finishes on
        // the answer.
        Ui.until(login::isFinishing);
        // Login1 returns RESULT_OK and starts CampaignAll; passing that result back to Boarding is
        // what makes Boarding finish.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        OnboardingTest.next(login, CampaignAll.class);
        shadowOf(boarding).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(boarding.isFinishing());

        // The login endpoint accepts the new username in its email field; the token it returns
        // must be the one Login1 saved.
        String token = Backend.postObject("api/v3/users/accounts/login", "email", "newbie",
                "password", "newpass1").getJSONObject("user").getString("token");
        assertEquals(token, Utils.getSharedData(login, "token", ""));

        // the same form on BridevelActivity, from MainActivity's Account tab with no token
        Utils.saveSharedData(login, "token", "");
        // With the stored token emptied just above, the Account tab button of MainActivity starts
        // BridevelActivity, which shows the same sign-up form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn5).performClick();
        BridevelActivity account = Robolectric.buildActivity(BridevelActivity.class,
                OnboardingTest.next(main, BridevelActivity.class)).setup().get();
        type(account, R.id.edEmail1, "newbie2@example.com");
        type(account, R.id.edFullName1, "New Bie Two");
        type(account, R.id.edPass1, "newpass2");
        typeUsername(account, "newbie2", R.drawable.correct1);
        assertTrue(account.findViewById(R.id.btnSignUp).isEnabled());
        // "newbie" was registered earlier in this test, so the check returns unavailable and Sign
        // up disables; switching back to "newbie2" enables it again.
        typeUsername(account, "newbie", R.drawable.unavailable);
        assertFalse(account.findViewById(R.id.btnSignUp).isEnabled());
        typeUsername(account, "newbie2", R.drawable.correct1);
        account.findViewById(R.id.btnSignUp).performClick();
        // BridevelActivity is not waited on to finish; the wait is for the activity it starts.
        Ui.until(() -> shadowOf(account).peekNextStartedActivity() != null);
        OnboardingTest.next(account, CampaignAll.class);
        // Besides the token, a successful sign-up stores the chosen username in the shared
        // preferences.
        assertEquals("newbie2", Utils.getSharedData(account, "username", ""));
    }

    /** Sign-up's checks: the info dialog, bad email, taken username, short password; the server refuses a taken name. */
    @Test
    public void signUpChecksAndTakenUsername() throws Exception {
        // A bare intent opens the sign-up panel. ivWhat first acts as the info button, then shows
        // the email's validity icon.
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        View signUp = login.findViewById(R.id.btnSignUp);
        login.findViewById(R.id.ivWhat).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvEmailInfo));
        type(login, R.id.edEmail1, "not-an-email");
        assertEquals(R.drawable.unavailable, icon(login, R.id.ivWhat));
        // Both names come back unavailable, so Sign up stays disabled although every other field
        // is filled.
        typeUsername(login, "Alice", R.drawable.unavailable);
        typeUsername(login, "no spaces", R.drawable.unavailable);
        type(login, R.id.edFullName1, "Fresh One");
        type(login, R.id.edPass1, "123456");
        // The email and both usernames are invalid here. The enabled state is asserted again only
        // after all three fields are fixed and the password is seven characters long.
        assertFalse(signUp.isEnabled());

        type(login, R.id.edEmail1, "fresh@example.com");
        assertEquals(R.drawable.correct1, icon(login, R.id.ivWhat));
        typeUsername(login, "fresh1", R.drawable.correct1);
        type(login, R.id.edPass1, "1234567");
        assertTrue(signUp.isEnabled());
        // someone else takes the name before the user taps Sign up
        Backend.post("api/v3/users/accounts/create", "email", "other@example.com", "username", "fresh1",
                "name", "Other", "password", "secret123", "language", "en");
        // The form passed the as-typed check, but the create request now hits the name taken on
        // the server.
        signUp.performClick();
        Ui.until(() -> errorShown() != null);
        // The dialog shows the server's message; no activity starts and no token is saved.
        assertEquals("This username is already taken.", errorShown());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Utils.getSharedData(login, "token", ""));
    }

    /** Sign in on Login1 (SHOW_LOGIN, from Boarding) and on BridevelActivity → CampaignAll. */
    @Test
    public void signInWithEmail() throws Exception {
        // The "log in with email" link opens Login1 with its sign-in panel showing.
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        boarding.findViewById(R.id.txtLoginWithEmail).performClick();
        Login1 login = Robolectric.buildActivity(Login1.class, OnboardingTest.next(boarding, Login1.class)).setup().get();
        assertTrue(login.findViewById(R.id.signin).isShown());
        type(login, R.id.edEmail2, "alice@example.com");
        type(login, R.id.edPass2, "secret123");
        login.findViewById(R.id.btnSignIn).performClick();
        Ui.until(login::isFinishing);
        OnboardingTest.next(login, CampaignAll.class);
        // These are the token and username the backend replacement holds for that account, saved
        // once sign-in succeeds.
        assertEquals("tok-alice", Utils.getSharedData(login, "token", ""));
        assertEquals("alice", Utils.getSharedData(login, "username", ""));

        // The stored token is emptied before BridevelActivity is built, so it starts from a
        // signed-out state.
        Utils.saveSharedData(login, "token", "");
        BridevelActivity account = Robolectric.buildActivity(BridevelActivity.class).setup().get();
        // sw11 switches BridevelActivity from its sign-up form to the sign-in fields edEmail2 and
        // edPass2.
        account.findViewById(R.id.sw11).performClick();
        type(account, R.id.edEmail2, "bob@example.com");
        type(account, R.id.edPass2, "secret123");
        account.findViewById(R.id.btnSignIn).performClick();
        Ui.until(() -> shadowOf(account).peekNextStartedActivity() != null);
        OnboardingTest.next(account, CampaignAll.class);
        assertEquals("tok-bob", Utils.getSharedData(account, "token", ""));
    }

    /** Sign-in's checks (bad email, short password) and the server's message for a wrong password. */
    @Test
    public void signInChecksAndWrongPassword() throws Exception {
        // The SHOW_LOGIN extra opens the sign-in panel directly; with both fields empty, Sign in
        // is disabled.
        Login1 login = Robolectric.buildActivity(Login1.class, new Intent().putExtra("SHOW_LOGIN", true)).setup().get();
        View signIn = login.findViewById(R.id.btnSignIn);
        assertFalse(signIn.isEnabled());
        // "alice@" has no domain, so the button stays disabled even with a nine-character
        // password.
        type(login, R.id.edEmail2, "alice@");
        type(login, R.id.edPass2, "secret123");
        assertFalse(signIn.isEnabled());
        type(login, R.id.edEmail2, "alice@example.com");
        // "12345" is five characters and keeps the button off; "wrong-password" enables it, so the
        // password itself is judged only by the server.
        type(login, R.id.edPass2, "12345");
        assertFalse(signIn.isEnabled());
        type(login, R.id.edPass2, "wrong-password");
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        // errorShown returns null until an error dialog is showing, which makes it usable as the
        // wait condition.
        Ui.until(() -> errorShown() != null);
        assertEquals("The email or password you entered is incorrect.", errorShown());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Utils.getSharedData(login, "token", ""));
    }

    /** Forgot password: an unknown address shows the server's message; a known one is sent. */
    @Test
    public void resetPassword() throws Exception {
        Login1 login = Robolectric.buildActivity(Login1.class, new Intent().putExtra("SHOW_LOGIN", true)).setup().get();
        // Forgot password opens a dialog with a text box, add_fb_ed, and a submit button,
        // add_fb_submit.
        login.findViewById(R.id.tvForgotPass).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.add_fb_ed)).setText("nobody@example.com");
        reset.findViewById(R.id.add_fb_submit).performClick();
        Ui.until(() -> errorShown() != null);
        assertEquals("We couldn't find an account with that email address.", errorShown());
        // btnok closes only the error dialog. The reset dialog kept in reset stays open and is
        // reused for the second try.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();

        ((EditText) reset.findViewById(R.id.add_fb_ed)).setText("carol@example.com");
        reset.findViewById(R.id.add_fb_submit).performClick();
        // A known address closes the reset dialog. The request is confirmed through a
        // password_resets row, read by ServerRows because no endpoint returns it.
        Ui.until(() -> !reset.isShowing());
        assertNotNull(ServerRows.find("password_resets", "email", "carol@example.com"));
    }

    /** The Facebook buttons of Login1 (sign-up) and BridevelActivity (sign-in, same account). */
    @Test
    public void facebookOnLoginScreens() throws Exception {
        // Login1's sign-up Facebook button finishes Login1 and opens CampaignAll. The new
        // account's profile email and a social_auths row for the Facebook uid show that the server
        // linked the two.
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        login.findViewById(R.id.btnfbUp).performClick();
        Ui.until(login::isFinishing);
        OnboardingTest.next(login, CampaignAll.class);
        String token = Utils.getSharedData(login, "token", "");
        assertEquals("pat.sample@example.com",
                Backend.postObject("api/v3/users/profile", "token", token).getString("email"));
        assertNotNull(ServerRows.find("social_auths", "uid", "100001"));

        // Emptying the token signs the app out, so BridevelActivity's sign-in Facebook button must
        // sign in again.
        Utils.saveSharedData(login, "token", "");
        BridevelActivity account = Robolectric.buildActivity(BridevelActivity.class).setup().get();
        account.findViewById(R.id.btnfbin).performClick();
        Ui.until(() -> shadowOf(account).peekNextStartedActivity() != null);
        OnboardingTest.next(account, CampaignAll.class);
        // The social_auths row points to the user id stored by the first sign-up, so sign-in
        // reused that account instead of making a second one. The "?" default fails the check if
        // no id was ever saved.
        assertEquals(Utils.getSharedData(login, "id", "?"), ServerRows.find("social_auths", "uid", "100001").getString("user_id"));
    }

    /** The terms open from Login1 and BridevelActivity, on the server's terms page. */
    @Test
    public void readTerms() throws Exception {
        // The same check runs for both screens, since each has its own tvTerms link to Terms.
        Activity[] screens = {Robolectric.buildActivity(Login1.class).setup().get(),
                Robolectric.buildActivity(BridevelActivity.class).setup().get()};
        for (Activity screen : screens) {
            screen.findViewById(R.id.tvTerms).performClick();
            Terms terms = Robolectric.buildActivity(Terms.class, OnboardingTest.next(screen, Terms.class)).setup().get();
            // Terms puts a single WebView as the first child of the content view, and that
            // WebView's last loaded URL is read here.
            WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(Backend.url() + "android/terms", shadowOf(page).getLastLoadedUrl());
        }
        // The server serves the terms page itself, and the page contains the heading.
        assertTrue(Backend.post("android/terms").contains("Terms of use"));
    }

    /**
     * setText fires the field's text watchers synchronously, which is how these screens validate
     * and check input as it is typed.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types a username and waits for the server's check to set the icon beside it. */
    private static void typeUsername(Activity a, String name, int expectedIcon) {
        ((ImageView) a.findViewById(R.id.ivWhat1)).setImageDrawable(null);
        // The icon is cleared first so the wait below ends on the icon set by this name's check,
        // not the icon left by the previous name.
        type(a, R.id.edUsername1, name);
        Ui.until(() -> ((ImageView) a.findViewById(R.id.ivWhat1)).getDrawable() != null);
        // After the first icon appears, the looper runs a while longer so that any further update
        // is in place before the icon is read.
        Ui.settle(100);
        assertEquals(expectedIcon, icon(a, R.id.ivWhat1));
    }

    private static int icon(Activity a, int id) {
        // The shadow gives the resource id the drawable was inflated from, so icons are compared
        // by R.drawable id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The message of the error dialog on screen, or null. */
    private static String errorShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This is null when there is no dialog, the latest dialog is closed, or it has no
        // tvErrorMsg, as with the email info dialog.
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvErrorMsg);
        return msg == null ? null : msg.getText().toString();
    }
}
