/*
 * Robolectric tests for what follows a buy-or-avoid choice: the decision screen and its campaign
 * pager, the message to the company on YesNo, and the Share screen. They also cover the Wheel
 * message picker and the permissions screen. Most tests start from a scanned product, pass screen
 * to screen with ScanTest.next, and check the server rows the app wrote through lastAction and
 * VerdictTest.row. Static fields of Utils carry state between screens and tests (share_all, msgs,
 * msg, gotoTwitter), so setUp resets gotoTwitter and the wheel test refills msgs. connectTwitter
 * and addContact are used only by eachWayOfContactingTheCompany.
 */
package com.bridevel.android.tab3;

import static com.bridevel.android.tab3.ScanTest.app;
import static com.bridevel.android.tab3.ScanTest.next;
import static com.bridevel.android.tab3.ScanTest.scan;
import static com.bridevel.android.Ui.text;
import static com.bridevel.android.tab3.VerdictTest.nextClass;
import static com.bridevel.android.tab3.VerdictTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bridevel.android.Backend;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.bridevel.android.activities.PermissionActivity;
import com.bridevel.android.activities.YesNoDecisionScreen;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Buy-or-avoid decisions, messages to the company and sharing, the wheel and the permissions screen. */
@RunWith(RobolectricTestRunner.class)
public class DecisionTest {

    @Before
    public void setUp() {
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Utils.gotoTwitter is static, so a value left by an earlier test in the same JVM would
        // otherwise carry into this one.
        Utils.gotoTwitter = 0;
    }

    /** Scans a product and records the decision with the Yes or No button. */
    static YesNoDecisionScreen decide(String code, int button) {
        // The product's verdict is opened from the scanner first; the decision screen is whatever
        // the button then starts.
        AvoidProducts p = scan(code);
        p.findViewById(button).performClick();
        return next(p);
    }

    /** The newest row of the user's decisions and messages on the server. */
    static JSONObject lastAction(String token) throws Exception {
        // The server's first array entry is taken as the newest action; on an empty array
        // getJSONObject(0) throws JSONException.
        return Backend.postArray("api/v3/users/actions", "token", token).getJSONObject(0);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks posted within that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void recordADecisionCreditACampaignAndShareIt() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        AvoidProducts p = scan("5012345000015");
        // A second verdict is opened and left, so the No click on p must record p's product, not
        // the last scanned one.
        scan("4012345000016"); // another product looked at, then Back
        p.findViewById(R.id.btnNo).performClick();
        YesNoDecisionScreen d = next(p);
        assertTrue(Utils.share_all.startsWith("I avoided Crunchy O's Cereal")); // what the Share screen falls back on
        assertEquals(app().getString(R.string.i_avoided), text(d, R.id.txtToolbarTitle));
        assertEquals("Crunchy O's Cereal", text(d, R.id.txtProductTitle));
        // Choosing No, the avoid button, stores decision -1 for alice's newest action.
        assertEquals(-1, lastAction("tok-alice").getInt("decision"));
        // the top campaign comes first and is credited; the user credits the other one instead
        idle(600);
        // The tag "android:switcher:<pager id>:<position>" is how FragmentPagerAdapter tags its
        // pages, so position 0 is the first campaign card.
        TextView first = d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.decisionSupportPager + ":0")
                .getView().findViewById(R.id.txtCampaignTitle);
        assertEquals("Save the Rainforest", first.getText().toString());
        d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.decisionSupportPager + ":1")
                .getView().findViewById(R.id.chkCampaign).performClick();
        // The check needs the server's newest action to carry the second campaign; lastAction's
        // checked exception is rethrown as unchecked inside the lambda.
        Ui.until(() -> {
            try {
                return lastAction("tok-alice").getJSONObject("campaign").getString("title").equals("Cage-Free Eggs Now");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // shared through the Facebook app, which reports the share; Twitter is not installed
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new android.content.pm.ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "ShareActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        d.findViewById(R.id.actionShareFacebook).performClick();
        Intent fb = shadowOf(d).getNextStartedActivity();
        assertEquals("com.facebook.katana", fb.getPackage());
        // The shared text must carry a "/a/" link; after the intent starts, the app also records a
        // share row for the facebook channel.
        assertTrue(fb.getStringExtra(Intent.EXTRA_TEXT).contains("/a/"));
        Ui.until(() -> row("shares", "channel", "facebook") != null);
        d.findViewById(R.id.actionShareTwitter).performClick();
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.actionShareMore).performClick();
        // The More button starts a chooser, which carries the real share intent in EXTRA_INTENT;
        // its text falls back on Utils.share_all.
        Intent more = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).startsWith("I avoided Crunchy O's Cereal"));
    }

    @Test
    public void messageTheCompanyThenShareTheMessage() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        YesNoDecisionScreen d = decide("5012345000015", R.id.btnNo);
        d.findViewById(R.id.txtShareWithCompany).performClick();
        // YesNo opens showing the campaign the decision credited, Save the Rainforest.
        YesNo y = next(d);
        assertEquals("Save the Rainforest", text(y, R.id.txtMsg));
        // the campaign picker opens on the campaign shown
        y.findViewById(R.id.spin).performClick();
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.slot_1);
        // The picker dialog's wheel must start on the index in y.cities that holds the campaign
        // already shown.
        assertEquals("Save the Rainforest", y.cities[wheel.getCurrentItem()]);
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        // the campaign's message is pasted; alice's Facebook account is already connected
        y.findViewById(R.id.pasteHint).performClick();
        assertEquals("Please commit to deforestation-free palm oil.", text(y, R.id.edMessage));
        // Email is enabled at once because alice's Facebook account is already linked, so a
        // contact method is on.
        assertTrue(y.findViewById(R.id.btnEmail).isEnabled());
        y.findViewById(R.id.btnEmail).performClick();
        Share share = next(y);
        // Sending records a company_notification whose contact_methods hold only facebook and
        // whose company is Globex Foods.
        JSONObject sent = lastAction("tok-alice").getJSONObject("company_notification");
        assertEquals("Please commit to deforestation-free palm oil.", sent.getString("message"));
        assertEquals("[\"facebook\"]", sent.getJSONArray("contact_methods").toString());
        assertEquals("Globex Foods", sent.getJSONObject("company").getString("name"));
        // Facebook's share dialog and the Twitter app report the share; Tumblr is missing
        share.findViewById(R.id.imageView50).performClick();
        Ui.until(() -> row("shares", "channel", "facebook") != null);
        assertEquals("PurchaseDecision", row("shares", "channel", "facebook").getString("entity_type"));
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // The Twitter package is installed only now, so the Twitter button starts its app instead
        // of showing a toast.
        shadowOf(app().getPackageManager()).installPackage(twitter);
        share.findViewById(R.id.imageView51).performClick();
        assertEquals("com.twitter.android", shadowOf(share).getNextStartedActivity().getPackage());
        Ui.until(() -> row("shares", "channel", "twitter") != null);
        share.findViewById(R.id.imageView52).performClick();
        assertEquals("Tumblr is not installed", ShadowToast.getTextOfLatestToast());
        // done: back through the message screen to the verdict
        share.findViewById(R.id.tvSkip).performClick();
        assertTrue(share.isFinishing());
        // Returning RESULT_OK from Share to YesNo makes YesNo finish too, which leads back to the
        // verdict.
        shadowOf(y).receiveResult(new Intent(y, Share.class), Activity.RESULT_OK, null);
        assertTrue(y.isFinishing());
    }

    /** Turns Twitter on: the user signs in on ConnectTwitter and comes back to the message. */
    static void connectTwitter(YesNo y) {
        // Turning the Twitter switch on with no linked account starts ConnectTwitter.
        y.findViewById(R.id.swTw).performClick();
        ConnectTwitter t = next(y);
        t.findViewById(R.id.twitter_login_button).performClick();
        Ui.until(t::isFinishing);
        // YesNo is resumed by hand after ConnectTwitter finishes; only then is its Twitter flag
        // checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(y);
        assertTrue(y.Twitter);
    }

    @Test
    public void eachWayOfContactingTheCompany() throws Exception {
        Backend.signIn(app(), "carol@example.com");
        // Carol buys product 7612345000015, whose company, id 7, starts with no contacts.
        YesNoDecisionScreen d = decide("7612345000015", R.id.btnYes);
        d.findViewById(R.id.txtShareWithCompany).performClick();
        YesNo y = next(d);
        // the company has no contacts: the user adds its email, then turns email on
        assertEquals(app().getString(R.string.add_email), text(y, R.id.tvMail));
        // Each contact row opens the same add dialog; the stored value is checked later in
        // company_contacts.
        addContact(y, R.id.rlEMAIL, "hello@basics.example");
        assertTrue(y.findViewById(R.id.swMail).isEnabled());
        y.findViewById(R.id.swMail).performClick();
        // With email turned on, the channel prompt is checked to use the grey label colour.
        assertEquals(ContextCompat.getColor(y, R.color.color_txt_grey_label), ((TextView) y.findViewById(R.id.chooseChannels)).getCurrentTextColor());
        // Facebook: add the page, then connect carol's account through the Facebook login
        addContact(y, R.id.rlFB, "facebook.com/basics");
        y.findViewById(R.id.swFb).performClick();
        // Facebook is linked through its login flow, which ends asynchronously, so the Fb flag is
        // waited for.
        Ui.until(() -> y.Fb);
        // Twitter: add the handle, then connect carol's account on ConnectTwitter
        addContact(y, R.id.rlTWITTER, "basicsltd");
        connectTwitter(y);
        // turned off, it stays off when the screen comes back; turned on again, it is sent
        y.findViewById(R.id.swTw).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(y);
        assertFalse(y.Twitter);
        connectTwitter(y);
        // not shown on the app's feed
        y.findViewById(R.id.swBridevel).performClick();
        long now = SystemClock.uptimeMillis();
        // A touch-down at (1, 1) is sent to relativeLayout28 before the message is typed.
        y.findViewById(R.id.relativeLayout28).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((EditText) y.findViewById(R.id.edMessage)).setText("Please publish your suppliers.");
        y.findViewById(R.id.btnEmail).performClick();
        assertEquals(Share.class.getName(), nextClassWhenStarted(y));
        JSONObject sent = lastAction("tok-carol").getJSONObject("company_notification");
        // All three channels are sent, listed in the order email, facebook, twitter.
        assertEquals("[\"email\",\"facebook\",\"twitter\"]", sent.getJSONArray("contact_methods").toString());
        assertFalse(row("actions", "message", "Please publish your suppliers.").getBoolean("public"));
        assertEquals("basicsltd", row("company_contacts", "field_name", "twitter").getString("value"));
        assertEquals("7", row("company_contacts", "field_name", "email").getString("company_id"));
        // Carol's Facebook uid 100001 and her Twitter login are both stored as social_auths of
        // user 3.
        assertEquals(3, row("social_auths", "uid", "100001").getInt("user_id"));
        assertEquals(3, row("social_auths", "provider", "twitter").getInt("user_id"));
    }

    /**
     * Waits until the screen has started an activity, since sending starts Share only after the
     * server answers, then returns its class name.
     */
    static String nextClassWhenStarted(Activity a) {
        Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextClass(a);
    }

    /** Adds a missing contact of the company through its dialog. */
    static void addContact(YesNo y, int row, String value) {
        y.findViewById(row).performClick();
        // The add dialog uses add_fb_ed and add_fb_submit for every kind of contact.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.add_fb_ed)).setText(value);
        add.findViewById(R.id.add_fb_submit).performClick();
        // Returns only once the dialog has closed, so the next step sees the saved contact.
        Ui.until(() -> !add.isShowing());
    }

    @Test
    public void theWheelPicksAMessage() {
        // The Wheel screen reads its choices from the static Utils.msgs, which is emptied first so
        // only these three messages show.
        Utils.msgs.clear();
        Utils.msgs.addAll(Arrays.asList("Please pay a living wage.", "Please stop draining water.", "Please go cage-free."));
        Wheel w = Robolectric.buildActivity(Wheel.class).setup().get();
        WheelView wheel = w.findViewById(R.id.slot_1);
        long t = SystemClock.uptimeMillis();
        // A drag from y=300 to y=180 over 150 ms scrolls the wheel up by 120 pixels.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 180, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 180, 0));
        // One second of looper time lets the wheel settle before the choice is read.
        idle(1000);
        // The settled item is copied into Utils.msg and shown in a toast.
        assertEquals(Utils.msgs.get(wheel.getCurrentItem()), Utils.msg);
        assertEquals(Utils.msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePermissionsScreenAsksThenOpensTheScanner() {
        // Both permissions start denied, so neither row is activated and each click asks for its
        // own permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.txtScannerPermission).isActivated());
        a.findViewById(R.id.txtScannerPermission).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.findViewById(R.id.txtReadContactPermission).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // After camera is granted, a resume marks only the scanner row as activated; contacts
        // stays off.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertTrue(a.findViewById(R.id.txtScannerPermission).isActivated());
        assertFalse(a.findViewById(R.id.txtReadContactPermission).isActivated());
        a.findViewById(R.id.imgSkip).performClick();
        Intent scanner = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanditSDKBarcodeActivity.class.getName(), scanner.getComponent().getClassName());
        // Skip opens the scanner with FLAG_ACTIVITY_CLEAR_TASK set, tested as a bit of the
        // intent's flags.
        assertTrue((scanner.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
