/*
 * Drives a push end to end under Robolectric. deliver turns a server push row into a GCM broadcast
 * and lets the main looper run the receiver. It then runs the GcmIntentService the receiver
 * started by hand and returns the one notification posted. fire sends that notification's content
 * intent and returns the activity it started, and open also builds that activity from the intent.
 * read checks the server row's read_at, which the tests expect the target screens to set.
 */
package com.bridevel.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridevel.android.Backend;
import com.bridevel.android.CampaignAll;
import com.bridevel.android.ServerRows;
import com.bridevel.android.SharedLinkTest;
import com.bridevel.android.Splash;
import com.bridevel.android.Ui;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;
import com.bridevel.android.tab3.YesNo;
import com.bridevel.android.tab4.UserProfile;
import com.bridevel.android.tab5.Chat1;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push reaches the receiver, the service posts a notification, its tap opens the push's target. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one starts from the same server rows with alice signed
        // in.
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        Backend.signIn(app, "alice@example.com");
    }

    /** Receiver → service → notification → CampaignDetailActivity for campaign 1, and the push read on the server. */
    @Test
    public void pushOpensItsTarget() throws Exception {
        Notification n = deliver(1);
        assertEquals("New update in Save the Rainforest", shadowOf(n).getContentText().toString());
        Activity target = open(n, CampaignDetailActivity.class);
        // The tap stored the campaign id in the static Utils.camp_id before the screen loads it.
        assertEquals("1", Utils.camp_id);
        Ui.until(() -> shows(target, "Save the Rainforest"));
        Ui.until(() -> read(1));
    }

    /** Each route the service knows opens its screen with its item; the targets report the push read. */
    @Test
    public void routes() throws Exception {
        open(deliver(2), Chat1.class);
        assertEquals("3", Utils.msgId);
        Ui.until(() -> read(2));

        // Push 3 is checked through its intent: it opens CampaignAll with straightToScanner set,
        // and the campaign list must fill before the read is reported.
        Intent suggested = fire(deliver(3));
        assertEquals(CampaignAll.class.getName(), suggested.getComponent().getClassName());
        assertTrue(suggested.getBooleanExtra("straightToScanner", false));
        CampaignAll all = Robolectric.buildActivity(CampaignAll.class, suggested).setup().get();
        Ui.until(() -> ((android.widget.ListView) all.findViewById(com.bridevel.android.R.id.campaign_list)).getCount() > 0);
        Ui.until(() -> read(3));

        Notification message = deliver(4);
        assertEquals("Clean Water for Everyone has a new goal ", shadowOf(message).getContentText().toString());
        // For push 4 the test checks only the notification text and its target, not its read
        // state.
        assertEquals(CampaignAll.class.getName(), fire(message).getComponent().getClassName());

        Activity company = open(deliver(5), notification_campaign_target.class);
        Ui.until(() -> read(5));
        // This target reports the read, stores the company name and colour in Utils, finishes, and
        // starts YesNo, which the test then builds from that started intent.
        Ui.until(company::isFinishing);
        assertEquals("Globex Holdings", Utils.company_name);
        assertEquals("#E5222f", Utils.YesNoColor);
        YesNo yesNo = Robolectric.buildActivity(YesNo.class, shadowOf(company).getNextStartedActivity()).setup().get();
        Ui.until(() -> shows(yesNo, "Globex Holdings") && shows(yesNo, "Save the Rainforest"));

        open(deliver(6), UserProfile.class);
        assertEquals("2", Utils.user_id);
        Ui.until(() -> read(6));

        open(deliver(7), ScanditSDKBarcodeActivity.class);
        Ui.until(() -> read(7));

        open(deliver(8), CommentActivity.class);
        assertEquals("3", Utils.ACTIONID);
        Ui.until(() -> read(8));

        assertEquals(Splash.class.getName(), fire(deliver(9)).getComponent().getClassName());
        // The Splash route is the one case here where the push stays unread.
        assertFalse(read(9));
    }

    /** The server's push row as GCM hands it over: a broadcast to the receiver; runs the service it starts. */
    private Notification deliver(int pushId) throws Exception {
        JSONObject push = ServerRows.find("pushes", "id", pushId);
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("push_id", String.valueOf(pushId)).putExtra("push_title", push.getString("title"))
                .putExtra("route", push.getString("route"));
        // url is optional in the push row and is passed on only when present.
        if (push.has("url")) gcm.putExtra("url", push.getString("url"));
        app.sendBroadcast(gcm);
        // The broadcast reaches the receiver only once the main looper idles; the service start
        // the receiver made is then read off the shadow application.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications from earlier deliveries, so the count of one below belongs to this
        // push.
        nm.cancelAll();
        // onHandleIntent is called directly on a created service, so the notification is posted
        // synchronously here.
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().get().onHandleIntent(handed);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps the notification: the intent it starts. */
    private Intent fire(Notification n) throws Exception {
        n.contentIntent.send();
        // Idling lets the start made by the pending intent reach the shadow application.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Notification n, Class<T> expected) throws Exception {
        Intent i = fire(n);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // Builds the target from the started intent so it sees the extras the notification
        // carried.
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    private static boolean shows(Activity a, String text) {
        return SharedLinkTest.shows(a.getWindow().getDecorView(), text);
    }

    private static boolean read(int pushId) {
        // A push counts as read once its server row has a non-null read_at.
        return !ServerRows.find("pushes", "id", pushId).isNull("read_at");
    }
}
