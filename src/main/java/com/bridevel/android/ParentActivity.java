package com.bridevel.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

/**
 * Base of the app's screens. Also holds the statics that older code reaches as BridevelActivity.X.
 */
public class ParentActivity extends FragmentActivity {

	/** The backend setting (Utils.URL) without its trailing slash. */
	public static String hostUrl = Utils.URL.endsWith("/") ? Utils.URL.substring(0, Utils.URL.length() - 1) : Utils.URL;
	/** Set up by MyApplication. */
	public static imgldr imageLoader;
	public static final int NOTIFICATION_ID = 1;
	public static String GCMProjectNumber = Utils.GCMProjectNumber;
	public static String airbreakApiKey = "YOUR_AIRBRAKE_API_KEY";

	/**
	 * Clears the stored user and cookie, then restarts the login screen as a fresh task.
	 */
	public static void signOut(Activity activity) {
		Utilities.removeUserCookie(activity);
		new UserDBHandler(activity).deleteAllUsers();
		Intent intent = new Intent().setClassName(activity, "com.bridevel.android.LoginActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
