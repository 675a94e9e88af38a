/*
 * Tests the settings screen and its effect on where the app starts, with the Backend helper reset
 * before each test. open signs in, builds the account activity, taps its settings row and builds
 * Settings from the intent that tap started. It returns the controller so that a test can pause
 * and resume the screen. Switch state is read from the resource the ImageView's drawable came
 * from. Server state comes from the notification settings Backend returns for a token, and the
 * start from the activity a new Splash launches.
 */
package com.bridevel.android.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bridevel.android.Backend;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Splash;
import com.bridevel.android.Ui;
import com.bridevel.android.activities.UserAccountActivity;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.ConnectTwitter;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings and what the "scan" setting does to the start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // No one is signed in here; each test signs in through open or stores a token itself.
        Backend.reset();
    }

    /** Signs in, opens the account and its settings, and waits for the switches the server sets. */
    static ActivityController<Settings> open(String email) throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), email);
        Activity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        MyAccountTest.loaded(account);
        account.findViewById(R.id.set).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        // A controller, not the activity, is returned so the Twitter test can pause and resume the
        // screen.
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, next).setup();
        // The new_like_notification field becoming non-null is taken as the sign that the server's
        // settings have arrived.
        Ui.until(() -> c.get().new_like_notification != null);
        return c;
    }

    static boolean on(Activity a, int id) {
        // A switch counts as on only when its drawable was made from R.drawable.on; any other
        // drawable reads as off.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.on;
    }

    static JSONObject settings(String token) throws Exception {
        return Backend.postObject(Utils.USERNOTI, "token", token);
    }

    static Class<?> next(Activity a) {
        try {
            // Like MyAccountTest.activity, but it reads and consumes the next intent of a itself.
            return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void notificationSwitches() throws Exception {
        Settings s = open("bob@example.com").get();
        // For bob, sw2 starts on and sw3 off; sw2 drives new_follower_notification and sw3
        // new_like_notification, as the polls below check.
        assertEquals("true false", on(s, R.id.sw2) + " " + on(s, R.id.sw3));
        s.findViewById(R.id.sw2).performClick();
        Ui.until(() -> {
            try {
                return !settings("tok-bob").getBoolean("new_follower_notification");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        s.findViewById(R.id.sw3).performClick();
        Ui.until(() -> {
            try {
                return settings("tok-bob").getBoolean("new_like_notification");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("false true", on(s, R.id.sw2) + " " + on(s, R.id.sw3));
        // The Facebook-friend setting is untouched by both taps.
        assertTrue(settings("tok-bob").getBoolean("fb_friend_joined_notification"));
    }

    @Test
    public void aSignInTheServerNoLongerKnowsLeavesTheSwitchesOff() throws Exception {
        // A token the server does not know is stored directly, with no sign-in, and Settings is
        // built without an intent.
        Utils.saveSharedData(RuntimeEnvironment.getApplication(), "token", "tok-gone");
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        Backend.quiet();
        s.findViewById(R.id.sw2).performClick();
        s.findViewById(R.id.sw3).performClick();
        Backend.quiet();
        // Every switch stays off after both taps, including the Twitter one, sw5.
        assertEquals("false false false", on(s, R.id.sw2) + " " + on(s, R.id.sw3) + " " + on(s, R.id.sw5));
    }

    @Test
    public void scanSettingDecidesWhereTheAppOpens() throws Exception {
        Settings s = open("alice@example.com").get();
        // Each Splash is a new activity, so it decides its start again; with sw6 on, alice starts
        // at the scanner.
        assertEquals(ScanditSDKBarcodeActivity.class, next(Robolectric.buildActivity(Splash.class).setup().get()));
        assertTrue(on(s, R.id.sw6));
        s.findViewById(R.id.sw6).performClick();
        // No wait follows the tap: the switch and the Splash choice are checked at once.
        assertTrue(!on(s, R.id.sw6));
        assertEquals(MainActivity.class, next(Robolectric.buildActivity(Splash.class).setup().get()));
        s.findViewById(R.id.sw6).performClick();
        assertEquals(ScanditSDKBarcodeActivity.class, next(Robolectric.buildActivity(Splash.class).setup().get()));
    }

    @Test
    public void connectFacebook() throws Exception {
        Settings s = open("bob@example.com").get();
        assertTrue(!on(s, R.id.sw4));
        s.findViewById(R.id.sw4).performClick();
        Ui.until(() -> on(s, R.id.sw4));
        assertTrue(settings("tok-bob").getBoolean("facebook_connected"));
    }

    @Test
    public void connectTwitterAndFollowTheTeam() throws Exception {
        ActivityController<Settings> c = open("dave@example.com");
        assertTrue(!on(c.get(), R.id.sw5));
        c.get().findViewById(R.id.sw5).performClick();
        Intent twitter = shadowOf(c.get()).getNextStartedActivity();
        // Settings is paused while the Twitter screen runs, as when another activity covers it.
        c.pause();
        ConnectTwitter t = Robolectric.buildActivity(ConnectTwitter.class, twitter).setup().get();
        t.findViewById(R.id.twitter_login_button).performClick();
        Ui.until(t::isFinishing);
        c.resume(); // back on the settings, which reload
        Ui.until(() -> on(c.get(), R.id.sw5));
        assertTrue(settings("tok-dave").getBoolean("twitter_connected"));
        // Connecting Twitter also leaves dave following the team account, as the raw following
        // answer shows.
        assertTrue(Backend.post(Utils.FOLLOWING, "token", "tok-dave").contains("\"team\""));
    }

    @Test
    public void helpPrivacyAndTermsPages() throws Exception {
        Settings s = open("alice@example.com").get();
        int[] rows = {R.id.rlContactUs, R.id.rlPrivacy, R.id.rlTerms};
        String[] pages = {"faq", "privacy", "terms"};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            Intent page = shadowOf(s).getNextStartedActivity();
            Activity p = Robolectric.buildActivity(MyAccountTest.activity(page), page).setup().get();
            // The page's WebView is taken as the first child of the content root.
            WebView web = (WebView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
            // Each row loads Backend.url() plus "android/" and its page name, e.g. "android/faq".
            assertEquals(Backend.url() + "android/" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
        assertTrue(Backend.post("android/faq").contains("Help"));
    }

    @Test
    public void rateFollowAndShareTheApp() throws Exception {
        Settings s = open("alice@example.com").get();
        int[] rows = {R.id.rlRate, R.id.rlFb, R.id.rlTwitter, R.id.rlInstagram};
        String links = "";
        for (int row : rows) {
            s.findViewById(row).performClick();
            // Only the host of each view intent's data is kept, in row order.
            links += shadowOf(s).getNextStartedActivity().getData().getHost() + " ";
        }
        assertEquals("play.google.com www.facebook.com www.twitter.com instagram.com ", links);
        s.findViewById(R.id.rlShare).performClick();
        // Share starts a chooser, whose EXTRA_INTENT carries the intent with the text: the
        // download string, a space and Utils.URL.
        Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s.getString(R.string.download_bridevel) + " " + Utils.URL, share.getStringExtra(Intent.EXTRA_TEXT));
        // without a network the links say so
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the tap shows this toast.
        s.findViewById(R.id.rlRate).performClick();
        assertEquals("Check your internet Connection and try again!", ShadowToast.getTextOfLatestToast());
    }
}
