/*
 * Robolectric tests for scanning: the Scan tab, codes seen by the camera or typed, the verdict,
 * shaking for a random product, and adding a product the server does not know. They also hold the
 * static helpers CompanyTest and DecisionTest import. The helpers build a scanner, feed it a code
 * through ScanditSDKAutoAdjustingBarcodePicker.cameraSees, and follow each started intent with
 * next, so a chain of screens runs one at a time without a real task stack. Each test resets the
 * backend and grants camera and location first; tests that need a user sign in themselves.
 */
package com.bridevel.android.tab3;

import static com.bridevel.android.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bridevel.android.Backend;
import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.Ui;
import com.mirasense.scanditsdk.ScanditSDKAutoAdjustingBarcodePicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Scanning: the Scan tab, the camera or a typed code, the verdict, adding a product. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() {
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The Robolectric application, used for resources, shared preferences, the package manager and
     * the sensor service.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }


    /** Waits for the scanner's message dialog to show the text. */
    static void dialogSays(int text) {
        // A missing or hidden dialog counts as not yet, so the wait continues until the latest
        // shown dialog's tvEmailInfo holds the string with id text.
        Ui.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvEmailInfo);
            return t != null && t.getText().toString().equals(app().getString(text));
        });
    }

    /** Follows the activity a screen started, once it has started one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // The wait guarantees getNextStartedActivity returns an intent; it also removes that
        // intent, so a second call follows a later start.
        Ui.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // The screen is built from the started intent itself, so its extras reach the new
            // activity; setup() takes it through create, start and resume.
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new scanner is built on each call, so earlier codes and dialogs stay with the old
     * instance.
     */
    static ScanditSDKBarcodeActivity scanner() {
        return Robolectric.buildActivity(ScanditSDKBarcodeActivity.class).setup().get();
    }

    /** The verdict screen once it shows its product. */
    static AvoidProducts verdict(Activity from) {
        AvoidProducts p = next(from);
        // Returns only once the header holds the product name, which is filled after the screen is
        // built.
        Ui.until(() -> text(p, R.id.a_tvHeader).length() > 0);
        return p;
    }

    /** Points the camera at a code and opens the verdict it leads to. */
    static AvoidProducts scan(String code) {
        ScanditSDKBarcodeActivity s = scanner();
        // The code is handed to the scanner as an EAN13 read; the boolean it returns is not needed
        // here.
        ScanditSDKAutoAdjustingBarcodePicker.cameraSees(code, "EAN13");
        return verdict(s);
    }

    @Test
    public void scanFromTheScanTabShowsTheVerdict() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        // Camera is denied only for this test, so the scanner opened from the tab asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn3).performClick();
        ScanditSDKBarcodeActivity s = next(main);
        // the first time the scanner asks for the camera in the system's dialog; the user allows it
        assertEquals(Manifest.permission.CAMERA, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the activity the scanner started along with the request, so the next(s) inside
        // verdict(s) follows the verdict.
        shadowOf(s).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(s);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered with request code 3 between a pause and a resume, as the system
        // dialog would return it.
        s.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(s);
        assertTrue(ScanditSDKAutoAdjustingBarcodePicker.cameraSees("5012345000015", "EAN13"));
        // One scan is counted under event_count in the appirater preferences.
        assertEquals(1, app().getSharedPreferences("appirater", 0).getInt("event_count", 0));
        AvoidProducts p = verdict(s);
        assertEquals("Crunchy O's Cereal", text(p, R.id.a_tvHeader));
        assertEquals("Globex Foods", text(p, R.id.a_tvCmp));
        assertEquals("Avoid \u2013 Save the Rainforest", text(p, R.id.action_title));
        // Globex Foods shows 2 conflicts and 1 supported campaign for alice on this product.
        assertEquals("2", text(p, R.id.a_tvConfNo));
        assertEquals("1", text(p, R.id.a_tvSuppNo));
        assertTrue(p.findViewById(R.id.layoutRelatedCampaign).isShown());
        assertTrue(p.prdctList.size() > 0);
        // the server keeps the scan
        assertEquals(1, Backend.postArray("api/v3/users/scans/all", "token", "tok-alice").getJSONObject(0)
                .getJSONObject("product").getInt("id"));
    }

    @Test
    public void foundAndNotFoundWithAndWithoutAToken() throws Exception {
        // a guest sees the product but not his conflicts; deciding or the sign-in icon lead to Login1
        AvoidProducts p = scan("0612345000012");
        assertEquals("FizzUp Cola 12-pack", text(p, R.id.a_tvHeader));
        assertEquals(app().getString(R.string.sign_up_to_find_conflicts), text(p, R.id.action_title));
        p.findViewById(R.id.btnYes).performClick();
        assertEquals(Login1.class.getName(), VerdictTest.nextClass(p));
        p.findViewById(R.id.imgActionLogin).performClick();
        assertEquals(Login1.class.getName(), VerdictTest.nextClass(p));
        // a code the server doesn't know: the guest is told so; books are refused
        ScanditSDKBarcodeActivity s = scanner();
        ScanditSDKAutoAdjustingBarcodePicker.cameraSees("4006381333931", "EAN13");
        dialogSays(R.string.product_not_found);
        // This code begins with 978, the ISBN prefix, so it is refused as a book instead of being
        // looked up.
        ScanditSDKAutoAdjustingBarcodePicker.cameraSees("9780306406157", "EAN13");
        dialogSays(R.string.isbn_error);
        // typed codes: an empty one is refused, an unknown one is not offered for adding
        EditText ed = s.findViewById(R.id.edBarcode);
        // Done with an empty field is refused with the enterBarcode message.
        ed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialogSays(R.string.enterBarcode);
        ed.setText("4006381333931");
        ed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A typed unknown code gets the general error; only the camera path offers to add a
        // product, and only when signed in.
        dialogSays(R.string.general_barcode_error);
        ed.setText("8712345000011");
        ed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("EcoThread Organic T-Shirt", text(verdict(s), R.id.a_tvHeader));
        // signed in, the unknown code leads to adding it
        Backend.signIn(app(), "bob@example.com");
        s = scanner();
        ScanditSDKAutoAdjustingBarcodePicker.cameraSees("4006381333931", "EAN13");
        // The same unknown code seen by the camera after signing in starts Step1 of adding the
        // product.
        assertTrue(next(s) instanceof Step1);
    }

    @Test
    public void shakeOpensARandomProduct() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer is registered on the shadow sensor manager, so the scanner can listen
        // for shakes.
        shadowOf(sm).addSensor(acc);
        ScanditSDKBarcodeActivity s = scanner();
        for (int i = 0; i < 3; i++) {
            // Three readings of 25, 5 and 9.8 are sent 150 ms of real time apart; together they
            // count as a shake.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {25f, 5f, 9.8f}).build());
            Thread.sleep(150);
        }
        AvoidProducts p = verdict(s);
        // Searching by the shown name finds exactly one product, so the random pick is a real
        // product.
        assertEquals(1, Backend.postArray("api/v3/search/products", "term", text(p, R.id.a_tvHeader)).length());
    }

    @Test
    public void addAProductTheServerDoesNotKnow() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        ScanditSDKBarcodeActivity s = scanner();
        ScanditSDKAutoAdjustingBarcodePicker.cameraSees("4006381333931", "EAN13");
        Step1 step1 = next(s);
        // Each step's Next with an empty field only shows a toast and stays on the same step.
        step1.findViewById(R.id.btnNext).performClick();
        assertEquals(app().getString(R.string.enter_product_name), ShadowToast.getTextOfLatestToast());
        ((EditText) step1.findViewById(R.id.step1_ed1)).setText("Morning Muesli");
        step1.findViewById(R.id.btnNext).performClick();
        Step2 step2 = next(step1);
        step2.findViewById(R.id.btnNext).performClick();
        assertEquals(app().getString(R.string.enter_brand_name), ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.step2_ed1)).setText("Sunrise Mills");
        step2.findViewById(R.id.btnNext).performClick();
        Step3 step3 = next(step2);
        step3.findViewById(R.id.btnNext).performClick();
        assertEquals(app().getString(R.string.enter_company_name), ShadowToast.getTextOfLatestToast());
        // the company autocomplete offers the known company; the user picks it
        ((EditText) step3.findViewById(R.id.step3_ed1)).setText("Acme Bev");
        ListView list = step3.findViewById(R.id.cmplist);
        // The autocomplete list fills after the typed text is sent, so the wait needs the adapter
        // and exactly one company.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's rlBrand view is the clickable area, even in the company list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlBrand).performClick();
        step3.findViewById(R.id.btnNext).performClick();
        AvoidProducts p = verdict(step3);
        assertEquals("Morning Muesli", text(p, R.id.a_tvHeader));
        assertEquals("Acme Beverages", text(p, R.id.a_tvCmp));
        // the server now knows the barcode
        JSONObject known = Backend.postObject("api/v3/products/lookup", "barcode_number", "4006381333931");
        assertEquals("Morning Muesli", known.getJSONObject("product").getString("name"));
        assertEquals("Acme Beverages", known.getJSONObject("product").getJSONObject("company").getString("name"));
    }

    @Test
    public void aCompanyTypedAfterAPickIsTheOneAdded() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        Step2 step2 = toStep2("4006381333931", "Morning Muesli");
        ((EditText) step2.findViewById(R.id.step2_ed1)).setText("Sunrise Mills");
        step2.findViewById(R.id.btnNext).performClick();
        Step3 step3 = next(step2);
        EditText company = step3.findViewById(R.id.step3_ed1);
        company.setText("Acme Bev");
        ListView list = step3.findViewById(R.id.cmplist);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlBrand).performClick();
        // the user thinks again and types another company at once
        company.setText("Sunrise Foods");
        step3.findViewById(R.id.btnNext).performClick();
        assertEquals("Sunrise Foods", text(verdict(step3), R.id.a_tvCmp));
    }

    /** Steps 1 and 2 of adding the code, with the product's name typed. */
    static Step2 toStep2(String code, String name) {
        ScanditSDKBarcodeActivity s = scanner();
        ScanditSDKAutoAdjustingBarcodePicker.cameraSees(code, "EAN13");
        Step1 step1 = next(s);
        ((EditText) step1.findViewById(R.id.step1_ed1)).setText(name);
        step1.findViewById(R.id.btnNext).performClick();
        return next(step1);
    }

    @Test
    public void aSuggestedOrPickedBrandAddsTheProductFromStep2() throws Exception {
        Backend.signIn(app(), "alice@example.com");
        // the code's company prefix is known: its brand is suggested and confirmed
        Step2 step2 = toStep2("5012345000091", "Globex Pretzels");
        // The code's company prefix is known, so Step2 suggests Globex Snacks before any brand is
        // typed.
        assertEquals("Globex Snacks", text(step2, R.id.step2_tv2));
        // Confirming the suggestion adds the product from Step2 without Step3; its company is that
        // of the brand.
        step2.findViewById(R.id.btnCorrect).performClick();
        AvoidProducts p = verdict(step2);
        assertEquals("Globex Pretzels", text(p, R.id.a_tvHeader));
        assertEquals("Globex Foods", text(p, R.id.a_tvCmp));
        // a code with nothing to suggest shows no earlier suggestion; the brand is picked from the autocomplete
        step2 = toStep2("4006381333931", "FizzUp Cherry");
        // A code with no known prefix hides the suggestion row, including any left from the
        // earlier code.
        assertFalse(step2.findViewById(R.id.rlStep21).isShown());
        ((EditText) step2.findViewById(R.id.step2_ed1)).setText("Fizz");
        ListView list = step2.findViewById(R.id.brandlist);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Picking a brand from the list adds the product directly on Next, with the brand's
        // company Acme Beverages.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlBrand).performClick();
        step2.findViewById(R.id.btnNext).performClick();
        p = verdict(step2);
        assertEquals("FizzUp Cherry", text(p, R.id.a_tvHeader));
        assertEquals("Acme Beverages", text(p, R.id.a_tvCmp));
    }
}
