/*
 * Tests the invite screen reached from Explore: contacts invited by email or text, the contact
 * search, the contacts permission request, and Facebook friends that are followed or invited.
 * AddressBook serves a fixed two-contact address book that setUp registers under the contacts
 * authority, with READ_CONTACTS granted by default. Tests sign a seed user in, open the screen
 * through invite() and check the results through the server's invites rows, dialogs, toasts and
 * started intents. tearDown puts the shared Facebook friend list and access token back, because
 * one test adds a friend to that static state.
 */
package com.bridevel.android;

import static com.bridevel.android.tab2.ExplorePeopleTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.android.activities.ContactsSearchViewActivity;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.fragments.TabFragmentMore;
import com.bridevel.android.tab2.ExplorePeopleTest;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite from the address book, Facebook or another app, and follow Facebook friends. */
@RunWith(RobolectricTestRunner.class)
public class InvitefrndTest {

    /** The device's address book: Ann has an email address, Ben a phone number. */
    public static class AddressBook extends ContentProvider {
        /**
         * Nothing to set up; returning true marks the provider as started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of query. The contacts URI lists ids "1" and "2". The email and phone
         * URIs take the contact id from args[0]: id 1 has only an email address and id 2 only a
         * phone number. Any other combination gives an empty cursor with the four columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] data = {Email.DISPLAY_NAME, Phone.DISPLAY_NAME, Email.DATA, Email.PHOTO_THUMBNAIL_URI};
            if (uri.equals(Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {Contacts._ID});
                c.addRow(new Object[] {"1"});
                c.addRow(new Object[] {"2"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(data);
            // The name fills both display-name columns, so either column the screen reads gives
            // the same name.
            if (uri.equals(Email.CONTENT_URI) && args[0].equals("1")) c.addRow(new Object[] {"Ann Lee", "Ann Lee", "ann@example.org", null});
            if (uri.equals(Phone.CONTENT_URI) && args[0].equals("2")) c.addRow(new Object[] {"Ben Ross", "Ben Ross", "555-0101", null});
            return c;
        }

        /**
         * The address book is read-only here: there is no type, inserts return null and updates or
         * deletes report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Resets the server so the invites rows hold only what the current test sends.
        Backend.reset();
        // com.android.contacts is the authority that ContactsContract URIs use, so the screen's
        // queries reach AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create("com.android.contacts");
        // Granted by default; contactsAskForThePermissionFirst denies it again at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** The Facebook stand-in as other tests expect it: its own friend, nobody signed in. */
    @After
    public void tearDown() {
        while (FacebookSdk.friends.length() > 1) FacebookSdk.friends.remove(1);
        // Drops the token so that a later test does not start with a Facebook user signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Explore's invite button opens the invite screen. */
    static Invitefrnd invite() {
        MainActivity main = ExplorePeopleTest.explore();
        main.findViewById(R.id.btnInviteFriends).performClick();
        // The screen is built from the intent that the Explore button started, so it gets whatever
        // extras MainActivity put there.
        Invitefrnd invite = Robolectric.buildActivity(Invitefrnd.class, next(main, Invitefrnd.class)).setup().get();
        Ui.settle(100);
        return invite;
    }

    static View contact(ListView list, String name) {
        // Finds the row whose raw_email_name text is the given name.
        return ExplorePeopleTest.row(list.getAdapter(), list, R.id.raw_email_name, name);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; unlike a
     * visibility-aware walk, it also looks inside hidden views.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static String invites() {
        StringBuilder s = new StringBuilder();
        for (JSONObject r : ServerRows.of("invites"))
            s.append(s.length() > 0 ? ", " : "").append(r.optInt("user_id") == 1 ? "alice" : "?").append(" invited ").append(r.optString("value"));
        return s.toString();
    }

    /** The "sent" popup the screens show on the server's success. */
    static void successShown() {
        // Passes only when the latest dialog is showing and contains the exact text, not only when
        // some dialog is open.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invitations sent"));
    }

    @Test
    public void inviteContactsByEmailOrTextAndSearchThem() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
        Invitefrnd invite = invite();
        ListView list = invite.findViewById(R.id.emailList);
        Ui.until(() -> list.getAdapter() != null);
        // Both contacts are counted, the one with an email address and the one with a phone
        // number.
        assertEquals("2 " + invite.getString(R.string.friends), ((TextView) invite.findViewById(R.id.txtTotalContacts)).getText().toString());

        contact(list, "Ann Lee").findViewById(R.id.btnInvite).performClick();
        successShown();
        // One tap sends one invite row for Ann's address.
        assertEquals("alice invited ann@example.org", invites());
        // Dismissing the popup keeps the next successShown from passing on this earlier popup.
        ShadowDialog.getLatestDialog().dismiss();
        invite.findViewById(R.id.txtInviteAll).performClick();
        AlertDialog all = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message is formatted with 1, the number of contacts that have an email
        // address.
        assertEquals(invite.getString(R.string.invite_all_friends_confirm_msg, 1),
                ((TextView) all.findViewById(android.R.id.message)).getText().toString());
        // Confirming sends the batch, which adds a second row for Ann.
        all.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        successShown();
        // "all" sends the email addresses; Ben's phone number is left out
        assertEquals("alice invited ann@example.org, alice invited ann@example.org", invites());

        contact(list, "Ben Ross").findViewById(R.id.btnInvite).performClick();
        // With no SMS app the tap only shows a toast and starts nothing.
        assertEquals(invite.getString(R.string.text) + " " + invite.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
        // Installing a package and naming it in the sms_default_application secure setting gives
        // the device a default SMS app, so the same tap now starts a text intent.
        PackageInfo sms = new PackageInfo();
        sms.packageName = "org.example.sms";
        shadowOf(invite.getPackageManager()).installPackage(sms);
        Settings.Secure.putString(invite.getContentResolver(), "sms_default_application", "org.example.sms");
        contact(list, "Ben Ross").findViewById(R.id.btnInvite).performClick();
        Intent text = next(invite, null);
        // The number is passed in the "address" extra, and the invite message is already typed in
        // the body.
        assertEquals("555-0101", text.getStringExtra("address"));
        assertEquals(invite.getString(R.string.pre_typed_invite_msg), text.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.txtSearchContacts).performClick();
        // The search screen is built from the intent the search field started.
        ContactsSearchViewActivity search = Robolectric.buildActivity(ContactsSearchViewActivity.class,
                next(invite, ContactsSearchViewActivity.class)).setup().get();
        ListView found = search.findViewById(R.id.emailList);
        ((EditText) search.findViewById(R.id.querySearchContacts)).setText("be");
        // Typing "be" must leave two results, with Ben's row at position 1.
        Ui.until(() -> found.getAdapter().getCount() == 2);
        assertEquals("Ben Ross", ((TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.raw_email_name)).getText());
    }

    @Test
    public void contactsAskForThePermissionFirst() throws Exception {
        // Denying before the screen is built makes it show the permission panel instead of the
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
        Invitefrnd invite = invite();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.layoutPermissionView).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.layoutDataView).getVisibility());
        invite.findViewById(R.id.btnRequestReadContact).performClick();
        // Robolectric records the request but shows no system prompt, so the test grants the
        // permission and delivers the result itself.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.onRequestPermissionsResult(shadowOf(invite).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // After the grant the screen finishes and starts itself again, and the new instance must
        // list the contacts.
        assertTrue(invite.isFinishing());
        Invitefrnd again = Robolectric.buildActivity(Invitefrnd.class, next(invite, Invitefrnd.class)).setup().get();
        ListView list = again.findViewById(R.id.emailList);
        Ui.until(() -> list.getAdapter() != null);
        // Ann's row can exist only if the contacts were read after the grant.
        contact(list, "Ann Lee");
    }

    @Test
    public void followFacebookFriendsAndInviteThroughOtherApps() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), "erin@example.com");
        // a second friend on Facebook who has no account here
        FacebookSdk.friends.put(new JSONObject().put("id", "100009").put("name", "Kim Elsewhere")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", ""))));
        Invitefrnd invite = invite();
        ((ViewPager) invite.findViewById(R.id.pager)).setCurrentItem(1);
        ListView friends = invite.findViewById(R.id.friendsList);
        Ui.until(() -> friends.getAdapter() != null);
        assertEquals(2, friends.getAdapter().getCount());
        // Inviting a friend without an account must end in the general error dialog.
        contact(friends, "Kim Elsewhere").findViewById(R.id.btnInvite).performClick();
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(invite.getString(R.string.general_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Sam Friend's row offers Follow; after the click its label must change to Followed and
        // the server must list dave among erin's follows.
        View sam = contact(friends, "Sam Friend");
        TextView follow = sam.findViewById(R.id.btnInvite);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        Ui.until(() -> ((TextView) contact(friends, "Sam Friend").findViewById(R.id.btnInvite)).getText().toString().equals("Followed"));
        assertTrue(ExplorePeopleTest.following("erin").contains("dave"));

        // the invite button opens the app invite dialog (the stand-in's shows nothing to a test)
        invite.findViewById(R.id.btnInvitefb).performClick();
        Ui.settle(100);
        ((ViewPager) invite.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2's TabFragmentMore has its root view clicked, and that opens a chooser that wraps
        // the pre-typed invite message.
        for (android.support.v4.app.Fragment f : invite.getSupportFragmentManager().getFragments())
            if (f instanceof TabFragmentMore) f.getView().performClick();
        Intent chooser = next(invite, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(invite.getString(R.string.pre_typed_invite_msg),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // An empty token acts as signed out: the next Follow tap must open Login1 with GO_BACK set
        // instead of calling the server.
        Utils.saveSharedData(invite, "token", "");
        contact(friends, "Sam Friend").findViewById(R.id.btnInvite).performClick();
        assertTrue(next(invite, Login1.class).getBooleanExtra("GO_BACK", false));
    }
}
