/*
 * Counts app launches and significant events in a private preferences file, and shows a
 * three-button rating dialog once launches reach 10 or events reach 5. Both public entry points go
 * through count, which does nothing once the "dont_show" flag is set. Rating or declining sets
 * that flag for good. "Remind me later" sets both counters to zero, so the prompt returns only
 * after a threshold is reached again.
 */
package com.bridevel.android.constant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Rate-this-app prompt. Launches and significant events are counted in preferences; once either
 * reaches its limit the prompt shows, until the user rates or declines.
 */
public class Appirater {

	private static final String PREFS = "appirater";
	private static final int LAUNCHES_UNTIL_PROMPT = 10;
	private static final int EVENTS_UNTIL_PROMPT = 5;

	public static void appLaunched(Context context) {
		count(context, "launch_count");
	}

	public static void significantEvent(Context context) {
		count(context, "event_count");
	}

	/**
	 * The increment is committed before the threshold test, so the test sees the count just
	 * stored: the tenth launch reads 10 and prompts. While either counter stays at or above its
	 * limit, every later call shows the dialog again.
	 */
	private static void count(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dont_show", false))
			return;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
		if (prefs.getInt("launch_count", 0) >= LAUNCHES_UNTIL_PROMPT
				|| prefs.getInt("event_count", 0) >= EVENTS_UNTIL_PROMPT)
			showRateDialog(context, prefs);
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		new AlertDialog.Builder(context)
				.setTitle("Rate " + name)
				.setMessage("If you enjoy using " + name + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dont_show", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt("launch_count", 0).putInt("event_count", 0).commit();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dont_show", true).commit();
					}
				})
				.show();
	}
}
