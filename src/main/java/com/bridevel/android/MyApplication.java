/*
 * On start, onCreate loads four typefaces from the app's assets into static fields and builds the
 * shared image loader that ParentActivity holds, so both exist before any screen reads them. The
 * Volley queue is created on first use and then reused, and each request queued through it gets a
 * tag.
 */
package com.bridevel.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bridevel.android.imageloader.imgldr;

/**
 * The application: the app's typefaces, the shared image loader and the Volley request queue.
 */
public class MyApplication extends Application {

	public static final String TAG = "MyApplication";
	public static Typeface BIKO_REGULAR, BIKO_BOLD, BIKO_LIGHT, CORBERT_REGULAR;
	private static MyApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns this static field, so it is null until onCreate has run.
		instance = this;
		BIKO_REGULAR = Typeface.createFromAsset(getAssets(), "Biko_Regular.otf");
		BIKO_BOLD = Typeface.createFromAsset(getAssets(), "Biko_Bold.otf");
		BIKO_LIGHT = Typeface.createFromAsset(getAssets(), "Biko_Light.otf");
		CORBERT_REGULAR = Typeface.createFromAsset(getAssets(), "Corbert_Regular.otf");
		ParentActivity.imageLoader = new imgldr(this);
	}

	public static Context getContext() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// Built once, from the application context, and returned by every later call.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so every queued request carries one; for example,
		// tag "" becomes "MyApplication".
		req.setTag(tag == null || tag.length() == 0 ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		addToRequestQueue(req, TAG);
	}
}
