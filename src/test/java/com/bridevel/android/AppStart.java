/*
 * Launches the app the way a home-screen tap would and records what the user ends up seeing. It
 * resets the backend, asks the package manager for the app's MAIN/LAUNCHER activity and builds it
 * with Robolectric. It then follows up to three activities that each screen starts in turn. It
 * prints every visible non-empty text of the last screen and draws its window into
 * target/start.png. show() is the single place where activities are built, and each one is
 * followed by a pass of the main looper.
 */
package com.bridevel.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): starts the backend replacement, launches the manifest's launcher activity
 * as a user's tap would, follows
 * the activity it starts, prints the texts on screen and writes target/start.png.
 * Run with: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Reset comes first so the launched screens see the seed data and a signed package.
        Backend.reset();
        System.out.println("== backend replacement at " + Backend.url());
        // setPackage limits resolution to this app's own activities, so a launcher entry of
        // another installed package can never be picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Without this check an empty result would fail later on get(0) with an index error
        // instead of a readable message.
        if (found.isEmpty()) {
            throw new AssertionError("No launcher activity: the manifest declares none yet"
                    + " (Splash and the rest of the program are not in the build yet).");
        }
        // Only the first match is used; Class.forName fails with ClassNotFoundException if the
        // manifest names a class that is not on the test classpath.
        Class<?> first = Class.forName(found.get(0).activityInfo.name);
        // The launch intent is made explicit so that show() can read the class from
        // getComponent(), the same way it does for the intents that follow.
        Activity activity = show(launch.setClassName(RuntimeEnvironment.getApplication(), first.getName()));
        // Each hop takes the intent that the current screen started and builds it. For example
        // launcher → A → B stops at B, while a chain longer than three hops ends on the third
        // started activity, so a screen that keeps redirecting cannot loop forever.
        for (int hop = 0; hop < 3; hop++) {
            // getNextStartedActivity removes the intent it returns, and null means the screen
            // started nothing. An implicit intent has no component that could be built, so the
            // loop stops there too.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println("-> started " + next.getComponent().getClassName());
            activity = show(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        printTexts(root);
        // An unlaid-out view reports 0×0, and createBitmap rejects zero sizes, so each side is
        // clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes this draw real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws
        // FileNotFoundException if target/ is missing.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
        assertNotNull(activity);
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        // The class is resolved from the intent's component, so the intent must be explicit;
        // callers check for a null component before calling.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs what the screen posted to the main looper, so a start posted from there is
        // recorded before the caller asks for the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so their labels and contents are
        // printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is depth-first in child order, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
