/*
 * Reports errors. register stores the key and setExtraData stores a map, and both go into each
 * later report. notify builds a form from the key, the error's class, message and backtrace, plus
 * the global and per-call extras, and passes it to Utilities.postData with a main-looper Handler.
 */
package com.bridevel.android.constant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's error reporter. notify logs the error and posts it as a form to the backend's
 * "api/v3/errors"; it never throws and may be called on any thread.
 */
public class AirbrakeNotifier {

	private static final String TAG = "AirbrakeNotifier";
	/**
	 * Reports sent before register runs carry this initial value.
	 */
	private static String apiKey = "";
	private static Map<String, String> extraData;

	/**
	 * Only the key is kept; call this before the first report so that the key goes with it.
	 */
	public static void register(Context context, String key) {
		apiKey = key;
	}

	/** Sent with every later report. */
	public static void setExtraData(Map<String, String> extra) {
		extraData = extra;
	}

	public static void notify(Throwable t) {
		notify(t, null);
	}

	public static void notify(Throwable t, Map<String, String> extra) {
		try {
			Log.e(TAG, "reported", t);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("api_key", apiKey));
			params.add(new BasicNameValuePair("error_class", t.getClass().getName()));
			// String.valueOf turns a null message into the text "null", so the field is always
			// present.
			params.add(new BasicNameValuePair("error_message", String.valueOf(t.getMessage())));
			params.add(new BasicNameValuePair("backtrace", Log.getStackTraceString(t)));
			// Global extras go first, then the per-call ones; a key in both maps is added twice,
			// once from each.
			addParams(params, extraData);
			addParams(params, extra);
			// The Handler is bound to the main looper, so creating it works even on a thread that
			// has no looper of its own.
			Utilities.postData(Utils.URL + "api/v3/errors", params, new Handler(Looper.getMainLooper()));
		} catch (Throwable e) {
		}
	}

	/**
	 * A null map adds nothing.
	 */
	private static void addParams(List<NameValuePair> params, Map<String, String> map) {
		if (map == null)
			return;
		// Each key is wrapped as params[key]; for example, {"screen": "home"} becomes
		// params[screen]=home.
		for (Map.Entry<String, String> e : map.entrySet())
			params.add(new BasicNameValuePair("params[" + e.getKey() + "]", e.getValue()));
	}
}
