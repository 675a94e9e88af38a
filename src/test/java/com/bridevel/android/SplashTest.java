/*
 * Checks Splash at launch: the manifest's launcher intent resolves first to Splash, a fresh
 * install shows "Get started" and starts nothing, and a stored token makes Splash start the
 * scanner activity, or MainActivity once "scan" is "0". launch builds Splash from that launcher
 * intent, and next turns the started intent into its class, or null when nothing was started.
 */
package com.bridevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start's path: the launcher opens Splash; a stored token sends it on by the "scan" setting. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Context context;

    @Before
    public void setUp() {
        Backend.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // The first activity resolved for the launcher intent must be Splash.
        assertEquals(Splash.class.getName(), found.get(0).activityInfo.name);
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    private Class<?> next(Activity activity) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : Class.forName(started.getComponent().getClassName());
    }

    @Test
    public void aNewUserSeesTheSplash() throws Exception {
        Activity splash = launch();
        assertEquals("Get started", ((TextView) splash.findViewById(R.id.tvStart)).getText().toString());
        assertFalse(splash.isFinishing());
        assertNull(next(splash));
    }

    @Test
    public void aSignedInUserGoesToTheScannerOrHomeByTheScanSetting() throws Exception {
        // Only the token is stored and "scan" is left unset, so Splash goes to the scanner and
        // finishes.
        Utils.saveSharedData(context, "token", "tok-alice");
        Activity splash = launch();
        assertEquals(ScanditSDKBarcodeActivity.class, next(splash));
        assertTrue(splash.isFinishing());

        // With "scan" set to "0", a new launch starts MainActivity instead.
        Utils.saveSharedData(context, "scan", "0");
        assertEquals(MainActivity.class, next(launch()));
    }
}
