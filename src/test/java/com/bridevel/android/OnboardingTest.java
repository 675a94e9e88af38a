/*
 * Walks the first-run screens under Robolectric: Splash into Video's three-page tour and on to
 * BoardingActivity, the guest Skip paths, and the Facebook and Twitter sign-ups that show
 * ConnectedFragment inside Boarding. Each test resets the backend replacement, builds an activity,
 * acts on it and then follows the intent it started with next, which other test classes also use.
 * Asynchronous server work is awaited with Ui.until, and tapWhere and swipe send raw MotionEvents
 * where performClick would not reach the right view. Outcomes are checked on screen, in the shared
 * preferences and on the server, by logging in with the new account.
 */
package com.bridevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevel.android.activities.BoardingActivity;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.fragments.ConnectedFragment;
import com.facebook.AccessToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First run: the tour, going on as a guest, and signing up through Facebook or Twitter on Boarding. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        // Each test starts from a reset backend and no Facebook access token.
        Backend.reset();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Splash (no token) → Video, three pages by Next and swipe → BoardingActivity. */
    @Test
    public void tourLeadsToBoarding() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With no stored token, Splash starts nothing until the parent of tvStart is clicked.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ((View) splash.findViewById(R.id.tvStart).getParent()).performClick();
        Video video = Robolectric.buildActivity(Video.class, next(splash, Video.class)).setup().get();
        TextView title = video.findViewById(R.id.t1);
        assertEquals(video.getString(R.string.onboarding_title_1), title.getText().toString());

        // Next goes from the first page to the second.
        video.findViewById(R.id.tvNext).performClick();
        assertEquals(video.getString(R.string.onboarding_title_2), title.getText().toString());
        // A finger moving from x 600 to 100 goes forward to the third page; the reverse swipe goes
        // back to the second.
        swipe(video.findViewById(R.id.videoView), 600, 100);
        assertEquals(video.getString(R.string.onboarding_title_3), title.getText().toString());
        swipe(video.findViewById(R.id.videoView), 100, 600);
        assertEquals(video.getString(R.string.onboarding_title_2), title.getText().toString());
        // Clicking saas makes tvNext2 visible, and tvNext2 leads on to Boarding.
        video.findViewById(R.id.saas).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.tvNext2).getVisibility());
        video.findViewById(R.id.tvNext2).performClick();

        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class,
                next(video, BoardingActivity.class)).setup().get();
        assertTrue(boarding.findViewById(R.id.txtSkip).isShown());
        // After the tour, the string "sec" is stored under the "trial" key.
        assertEquals("sec", Utils.getSharedData(boarding, "trial", ""));
    }

    /** Boarding's Skip opens MainActivity and closes onboarding; so does CampaignAll's skip dialog. */
    @Test
    public void guestSkipsSignIn() {
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        // Skip starts MainActivity and finishes Boarding.
        boarding.findViewById(R.id.txtSkip).performClick();
        next(boarding, MainActivity.class);
        assertTrue(boarding.isFinishing());

        // Before CampaignAll is built, the static category list is set to an empty JSON array.
        Utils.JSON_CATEGORY = "[]";
        CampaignAll all = Robolectric.buildActivity(CampaignAll.class).setup().get();
        // homebtn opens the skip dialog. Go back closes it and starts nothing; a second dialog's
        // Skip then starts MainActivity.
        all.findViewById(R.id.homebtn).performClick();
        android.app.Dialog skip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        skip.findViewById(R.id.btnGoBack).performClick();
        assertFalse(skip.isShowing());
        all.findViewById(R.id.homebtn).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).performClick();
        next(all, MainActivity.class);
    }

    /** Boarding → Facebook → ConnectedFragment → account made on the server → CampaignAll. */
    @Test
    public void facebookSignUpFromBoarding() throws Exception {
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        boarding.findViewById(R.id.btnContinueWithFb).performClick();
        // ConnectedFragment arrives in mainFrame only after the asynchronous Facebook step, so the
        // test waits for it.
        Ui.until(() -> boarding.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof ConnectedFragment);
        // a tap on the form's blank space, where Boarding's Skip lies underneath, stays on the form
        tapWhere(boarding.findViewById(R.id.txtSkip));
        assertNull(shadowOf(boarding).peekNextStartedActivity());
        EditText email = boarding.findViewById(R.id.txtEmail);
        // The email field is prefilled from the Facebook profile.
        assertEquals("pat.sample@example.com", email.getText().toString());
        View create = boarding.findViewById(R.id.btnCreateAccount);
        ((EditText) boarding.findViewById(R.id.txtPassword)).setText("short");
        // "short" is five characters, which keeps Create account disabled.
        assertFalse(create.isEnabled());
        ((EditText) boarding.findViewById(R.id.txtPassword)).setText("fbsecret1");
        create.performClick();
        // Creating the account finishes Boarding and opens CampaignAll, and Utils.JSON_CATEGORY
        // now holds at least one category.
        Ui.until(() -> boarding.isFinishing());
        next(boarding, CampaignAll.class);
        assertTrue(new JSONArray(Utils.JSON_CATEGORY).length() > 0);

        // Logging in with the password chosen on the form proves the account exists. The username
        // and name checked are the ones the server saved for it.
        JSONObject user = Backend.postObject("api/v3/users/accounts/login", "email", "pat.sample@example.com",
                "password", "fbsecret1").getJSONObject("user");
        assertEquals(user.getString("token"), Utils.getSharedData(boarding, "token", ""));
        assertEquals("pat.sample", user.getString("username"));
        assertEquals("Pat Sample", user.getString("name"));
    }

    /** Boarding → Twitter → ConnectedFragment (follow the house account) → account made → CampaignAll. */
    @Test
    public void twitterSignUpFromBoarding() throws Exception {
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        boarding.findViewById(R.id.btnContinueWithTwitter).performClick();
        Ui.until(() -> boarding.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof ConnectedFragment);
        // The follow checkbox starts out checked, and the test leaves it that way.
        assertTrue(((CheckBox) boarding.findViewById(R.id.chkFollowBridevel)).isChecked());
        ((EditText) boarding.findViewById(R.id.txtEmail)).setText("pat@example.com");
        ((EditText) boarding.findViewById(R.id.txtPassword)).setText("twsecret1");
        boarding.findViewById(R.id.btnCreateAccount).performClick();
        Ui.until(() -> boarding.isFinishing());
        next(boarding, CampaignAll.class);

        String token = Backend.postObject("api/v3/users/accounts/login", "email", "pat@example.com",
                "password", "twsecret1").getJSONObject("user").getString("token");
        assertEquals("pat_sample", Backend.postObject("api/v3/users/profile", "token", token).getString("username"));
        // Since the box stayed checked, the new account follows the "team" account.
        JSONArray following = Backend.postArray("api/v3/users/following", "token", token);
        assertEquals("team", following.getJSONObject(0).getString("username"));
    }

    /**
     * getNextStartedActivity removes the intent from the queue, unlike peekNextStartedActivity, so
     * a second call returns the activity started after it. The assertion compares the class name
     * of the intent's component.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A finger's tap on the screen at the middle of v, reaching whatever lies on top there. */
    private static void tapWhere(View v) {
        // getLocationInWindow gives window coordinates, and half the width and height are added to
        // reach v's centre. Sending the events to the root view lets whichever view is on top at
        // that point handle them, instead of v itself.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // The looper runs so that any click handler posted by the tap runs before the caller
        // checks the result.
        Ui.settle(100);
    }

    /**
     * The coordinates are local to v, at y 100: a DOWN, a MOVE at the midpoint and an UP, 40 ms
     * apart. For 600 to 100 the events fall at 600, 350 and 100.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
