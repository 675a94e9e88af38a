/*
 * Opens EditProfile from the account screen or from MainActivity's account tab and checks each
 * action on it: saving the form with its gender, birth date and protected switch, local checks and
 * server refusals, a new picture from the gallery, clearing the local search history and logging
 * out. open() waits for the full-name field to fill because the form loads from the server.
 * Results are read back through the profile endpoint with profile(), or from stored server rows
 * with device(). signedOut() hands EditProfile's result back to its host and checks that the host
 * goes to the sign-in screen.
 */
package com.bridevel.android.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.bridevel.android.Backend;
import com.bridevel.android.BridevelActivity;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.ServerRows;
import com.bridevel.android.Ui;
import com.bridevel.android.activities.UserAccountActivity;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Edit profile: save the form, a new picture, clear the search history, log out. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.signIn(RuntimeEnvironment.getApplication(), "alice@example.com");
    }

    /** The account's profile row opens EditProfile (for a result, from the hosting activity). */
    static EditProfile open(Activity account) {
        // The account screen must have loaded before its profile row is clicked.
        MyAccountTest.loaded(account);
        account.findViewById(R.id.rlProfile).performClick();
        // EditProfile is started for a result, so its intent comes from the for-result queue and
        // is reused to build it.
        Intent next = shadowOf(account).getNextStartedActivityForResult().intent;
        EditProfile e = Robolectric.buildActivity(EditProfile.class, next).setup().get();
        Ui.until(() -> field(e, R.id.edFullName).length() > 0);
        return e;
    }

    static EditProfile open() {
        return open(Robolectric.buildActivity(UserAccountActivity.class).setup().get());
    }

    static String field(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject profile() throws Exception {
        // Reads alice's profile back from the server as a JSON object.
        return Backend.postObject(Utils.PROFILE, "token", "tok-alice");
    }

    static void save(EditProfile e) {
        // Clears old toasts so the wait below ends only on this save's toast. Without this, a
        // toast from an earlier save would end the wait at once.
        ShadowToast.reset();
        e.findViewById(R.id.btnSave).performClick();
        Ui.until(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void editProfileSavesTheForm() throws Exception {
        EditProfile e = open();
        assertEquals("Alice Green|alice|alice@example.com|Female", field(e, R.id.edFullName) + "|" + field(e, R.id.edUsername)
                + "|" + field(e, R.id.edEmail) + "|" + field(e, R.id.edGender));
        ((EditText) e.findViewById(R.id.edFullName)).setText("Alice Brown");
        ((EditText) e.findViewById(R.id.edUsername)).setText("alice_b");
        e.findViewById(R.id.edGender).performClick();
        // The first gender option is the one saved as "m", as the later check shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        e.findViewById(R.id.edBirth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is May and the field shows "May 17, 1992".
        date.updateDate(1992, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle(50);
        assertEquals("May 17, 1992", field(e, R.id.edBirth));
        e.findViewById(R.id.edBirth).performClick(); // the picker opens again on the date picked
        android.widget.DatePicker again = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals("1992 4 17", again.getYear() + " " + again.getMonth() + " " + again.getDayOfMonth());
        // Tapping the switch sets protected_account to true for alice.
        e.findViewById(R.id.sw).performClick(); // make the account protected
        save(e);
        assertEquals("Profile updated...", ShadowToast.getTextOfLatestToast());
        JSONObject p = profile();
        assertEquals("Alice Brown|alice_b|m|true", p.getString("full_name") + "|" + p.getString("username") + "|"
                + p.getString("gender") + "|" + p.getBoolean("protected_account"));
        // e.getDate formats the server's stored dob back into the same text.
        assertEquals("May 17, 1992", e.getDate(p.getLong("dob")));
        // the avatar's blurred copy is the header's background
        Ui.until(() -> e.findViewById(R.id.cover).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void aProfileWithoutBirthDateOrGender() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication(), "carol@example.com");
        EditProfile e = open();
        assertEquals("", field(e, R.id.edBirth));
        // Carol is already protected, so the switch starts on. Saving without touching it keeps
        // the account protected.
        assertEquals(R.drawable.on, shadowOf(((android.widget.ImageView) e.findViewById(R.id.sw)).getDrawable()).getCreatedFromResId());
        save(e);
        assertTrue(Backend.postObject(Utils.PROFILE, "token", "tok-carol").getBoolean("protected_account"));
        // a profile without a gender shows none
        Backend.signIn(RuntimeEnvironment.getApplication(), "erin@example.com");
        // Erin's profile has no gender, so the field stays empty.
        assertEquals("", field(open(), R.id.edGender));
    }

    @Test
    public void editProfileRefusesWhatTheCodeChecks() throws Exception {
        EditProfile e = open();
        ((EditText) e.findViewById(R.id.edUsername)).setText("");
        // An empty username is refused before anything is sent.
        save(e);
        assertEquals(e.getString(R.string.usernameValid), ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.edUsername)).setText("alice");
        ((EditText) e.findViewById(R.id.edEmail)).setText("alice@");
        save(e);
        assertEquals(e.getString(R.string.emailValid), ShadowToast.getTextOfLatestToast());
        // a name someone else has: the server's message
        ((EditText) e.findViewById(R.id.edEmail)).setText("alice@example.com");
        ((EditText) e.findViewById(R.id.edUsername)).setText("bob");
        // A taken username reaches the server, whose message is toasted, and the stored username
        // stays alice.
        save(e);
        assertEquals("This username is already taken.", ShadowToast.getTextOfLatestToast());
        assertEquals("alice", profile().getString("username"));
    }

    @Test
    public void newPictureFromTheGallery() throws Exception {
        EditProfile e = open();
        e.findViewById(R.id.profileImg).performClick();
        Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // the gallery hands back a picture of the phone's
        Uri picture = Uri.parse("content://media/external/images/media/42");
        // An 8x8 PNG is registered under the content URI so the screen can read real image bytes
        // from it.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        shadowOf(e.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Utils.user_image changes to a name containing avatar-1- once the upload is done, and it
        // must match the server's image_url.
        Ui.until(() -> Utils.user_image != null && Utils.user_image.contains("avatar-1-"));
        assertEquals(Utils.user_image, profile().getString("image_url"));
    }

    @Test
    public void clearSearchHistory() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // One history row exists before the screen opens, so zero afterwards proves the delete.
        db.insertHistory("7", "PureLeaf Green Tea", "Product", "", "");
        EditProfile e = open();
        e.findViewById(R.id.rlDelete).performClick();
        // The count is checked right after the click with no wait, so the delete runs
        // synchronously.
        assertEquals(0, db.numberOfRows());
    }

    @Test
    public void logOutClearsTheTokenAndUnregistersTheDevice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the push device registration that MainActivity starts, so logging out has a
        // device to deactivate.
        Ui.until(() -> Utilities.getSharedData(main, "deviceTokenSubmitted").equals("true")); // push registration
        Ui.until(() -> ((android.widget.TextView) main.findViewById(R.id.tvUser1)).length() > 0);
        // btn5 opens the account tab, which becomes the host of EditProfile.
        main.findViewById(R.id.btn5).performClick();
        EditProfile e = open(main);
        e.findViewById(R.id.rlLogout).performClick();
        assertEquals("", Utils.getSharedData(e, "token", ""));
        assertTrue(e.isFinishing());
        // Logging out removes the submitted flag, and the server's row for the device turns
        // inactive.
        Ui.until(() -> Utilities.getSharedData(main, "deviceTokenSubmitted") == null);
        assertEquals("false", device("standin-gcm-registration-id").optString("active"));
        // back in the app, signed out: the sign-in form the Account tab shows with no token
        signedOut(main);
    }

    @Test
    public void logOutFromTheAccountScreen() {
        Activity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
        open(account).findViewById(R.id.rlLogout).performClick();
        signedOut(account);
    }

    /** EditProfile's Log out result reaches the account's host: it shows the sign-in form and closes. */
    static void signedOut(Activity host) {
        // An intent naming EditProfile is returned with RESULT_OK and no data. The host must then
        // start BridevelActivity and finish.
        shadowOf(host).receiveResult(new Intent(host, EditProfile.class), Activity.RESULT_OK, null);
        assertEquals(BridevelActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    /** The server's row for a push device (no endpoint shows devices). */
    static JSONObject device(String deviceToken) {
        JSONObject row = ServerRows.find("devices", "device_token", deviceToken);
        // A missing row fails with the token in the message, so the failure shows which device was
        // missing.
        if (row == null) throw new AssertionError("no device " + deviceToken);
        return row;
    }
}
