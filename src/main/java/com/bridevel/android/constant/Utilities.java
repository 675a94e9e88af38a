/*
 * Extends Utils with helpers shared across screens. Each network call runs on its own new thread
 * and ends in request, which sends at most one Message to the caller's Handler, with "error" and
 * "data" in its Bundle; results therefore arrive on that Handler's thread. The user token is kept
 * through the inherited shared-data methods and appended to URLs by AddUserToken. The other
 * helpers build dialogs, measure the screen, convert between dp and px, open other screens and
 * round bitmap corners.
 */
package com.bridevel.android.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridevel.android.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers of the old and the new screens: backend requests answered through a Handler,
 * dialogs, the stored user token and screen measures.
 */
public class Utilities extends Utils {

	private static final String TAG = "Utilities";
	private static final String USER_COOKIE = "user_cookie";

	/**
	 * Form POST on a worker thread. The Handler gets a Bundle with "error" ("" when the request
	 * went through) and "data" (the body). After abort() on the returned post nothing is delivered.
	 */
	public static HttpPost postData(final String url, final List<NameValuePair> params,
			final Handler handler) {
		// The HttpPost acts only as a cancellation flag. The request itself goes through
		// HttpURLConnection in request, which checks isAborted after the response is in. If
		// URI.create rejects the url, the post is left without a URI, and request still tries the
		// url itself.
		final HttpPost post = new HttpPost();
		try {
			post.setURI(URI.create(url));
		} catch (Exception e) {
		}
		new Thread(new Runnable() {
			public void run() {
				// Builds an application/x-www-form-urlencoded body: name "q" with value "a b" plus
				// "page" with a null value gives "q=a+b&page=". If encoding throws, the part built
				// so far is sent.
				StringBuilder form = new StringBuilder();
				try {
					for (NameValuePair p : params) {
						if (form.length() > 0)
							form.append('&');
						form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
						if (p.getValue() != null)
							form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
					}
				} catch (Exception e) {
				}
				request(url, form.toString(), handler, post);
			}
		}).start();
		return post;
	}

	/** GET of the url (any query is already in it), answered like postData. */
	public static void getData(final String url, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				request(url, null, handler, null);
			}
		}).start();
	}

	private static void request(String url, String form, Handler handler, HttpPost post) {
		String error = "", data = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A null form means GET. A non-null form, even an empty one, makes it a POST, because
			// setDoOutput switches the method.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Error responses are read from the error stream so their body still reaches the
			// handler: a 404 gives error "HTTP 404" and the server's page in data. getErrorStream
			// may return null, which leaves data empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				CopyStream(in, body);
				in.close();
				data = body.toString("UTF-8");
			}
			if (code >= 400)
				error = "HTTP " + code;
		} catch (Exception e) {
			error = e.toString();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// This check comes after the network work, so an abort stops only the delivery, not the
		// request already made.
		if (post != null && post.isAborted())
			return;
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		bundle.putString("data", data);
		Message msg = Message.obtain();
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** Error dialog with an OK button; ctx must be an Activity. */
	public static void ShowErrorMessage(final String title, final String message, Context ctx) {
		// The cast throws for a non-Activity context. The dialog is posted to the UI thread and
		// skipped when the Activity is already finishing.
		final Activity a = (Activity) ctx;
		a.runOnUiThread(new Runnable() {
			public void run() {
				if (!a.isFinishing())
					new AlertDialog.Builder(a).setTitle(title).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** Shown, centred, untitled dialog of the layout. */
	public static Dialog ShowStaticDialog(Activity a, int layoutId) {
		Dialog dialog = new Dialog(a);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.show();
		return dialog;
	}

	/** Full-screen dialog anchored to the top; keys are swallowed so only its controls close it. */
	public static Dialog ShowMenuDialog(Activity a, int layoutId) {
		Dialog dialog = new Dialog(a, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				return true;
			}
		});
		int[] s = GetScreenDimensions(a);
		// The window attributes are edited in place before show, so the full-screen size and top
		// gravity apply when the window first appears.
		dialog.getWindow().getAttributes().width = s[0];
		dialog.getWindow().getAttributes().height = s[1];
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		dialog.show();
		return dialog;
	}

	/** {width, height} in pixels. */
	public static int[] GetScreenDimensions(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** Appends the stored user token as the "token" query parameter; no token leaves url as is. */
	public static String AddUserToken(String url, Context ctx) {
		String token = getUserCookie(ctx);
		if (token == null || token.length() == 0)
			return url;
		// The separator depends on whether url already has a query: "a/b" gives "a/b?token=x" and
		// "a/b?p=1" gives "a/b?p=1&token=x". Uri.encode percent-encodes the token.
		return url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(token);
	}

	public static String getUserCookie(Context ctx) {
		return getSharedData(ctx, USER_COOKIE, null);
	}

	public static void setUserCookie(Context ctx, String token) {
		saveSharedData(ctx, USER_COOKIE, token);
	}

	public static void removeUserCookie(Context ctx) {
		clearSharedData(ctx, USER_COOKIE);
	}

	/** null when the key holds nothing. */
	public static String getSharedData(Context ctx, String key) {
		return getSharedData(ctx, key, null);
	}

	public static String titleCase(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		// Capitalises the first character and each one that follows whitespace, and lowercases the
		// rest: "hELLO wORLD" becomes "Hello World", and "o'neil-smith" becomes "O'neil-smith".
		boolean start = true;
		for (char c : s.toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			start = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	/** Downloads the url, sets the bitmap on the view, then tells the handler. */
	public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView target;
		private final Handler handler;

		public DownloadImageTask(ImageView target, Handler handler) {
			this.target = target;
			this.handler = handler;
		}

		/**
		 * Runs off the UI thread. Any failure is logged and yields null, which onPostExecute
		 * treats as nothing to show, so the handler hears only about a successful set.
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				Log.d(TAG, "image download failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			target.setImageBitmap(bitmap);
			if (handler != null)
				handler.sendEmptyMessage(0);
		}
	}

	/**
	 * The cast truncates toward zero: 10.6 dp at density 1.5 is 15.9, giving 15 px.
	 */
	public static int convertDpToPixel(float dp, Context ctx) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density);
	}

	public static float convertPixelToDp(float px, Context ctx) {
		return px / ctx.getResources().getDisplayMetrics().density;
	}

	/** Opens the sign-up (page 0) or login (page 1) screen. */
	public static void showSignupScreen(Activity a, int page, String redirectTo) {
		Intent intent = new Intent().setClassName(a, "com.bridevel.android.LoginActivity");
		intent.putExtra("page", page);
		if (redirectTo != null)
			intent.putExtra("redirectTo", redirectTo);
		a.startActivity(intent);
	}

	/** The layout with a scan button laid over its bottom right corner. */
	public static View addScanButton(final Activity a, int layoutId) {
		// The inflated layout and the button's holder share one FrameLayout. The holder is added
		// last, so it draws above the layout's content in the bottom-right corner.
		FrameLayout root = new FrameLayout(a);
		a.getLayoutInflater().inflate(layoutId, root);
		FrameLayout scan = new FrameLayout(a);
		scan.setId(R.id.framelayout_scan_button);
		Button button = new Button(a);
		button.setText("Scan");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				a.startActivity(new Intent().setClassName(a, "com.bridevel.android.ScanditSDKBarcodeActivity"));
			}
		});
		scan.addView(button);
		root.addView(scan, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		return root;
	}

	/** Family-tree page of the backend: URL + "api/v3/tree/{company|product|brand}/{id}". */
	public static String getTree(String id, String treeType) {
		// Lowercasing with Locale.US keeps the path the same whatever the device language: type
		// "Brand" with id "42" gives URL + "api/v3/tree/brand/42".
		return Utils.URL + "api/v3/tree/" + treeType.toLowerCase(Locale.US) + "/" + id;
	}

	public static void showOldFamilyTree(Activity a, String id, String type) {
		a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTree(id, type))));
	}

	public static void submitShareAnalytics(Activity a, String category, String action,
			String label, String id) {
		Log.d(TAG, "share event: " + category + "/" + action + "/" + label + "/" + id);
	}

	/** Sends the user to the store when the backend names another current version. */
	public static void checkCurrentVersion(final Activity a) {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the UI thread, where the callback then runs.
		getData(Utils.URL + "api/v3/app/version", new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				try {
					// Any failure is ignored, such as a body that is not JSON or a missing
					// package. An empty or absent "version" never leads to the store.
					String current = new JSONObject(msg.getData().getString("data")).optString("version");
					String mine = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
					if (current.length() > 0 && !current.equals(mine))
						a.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + a.getPackageName())));
				} catch (Exception e) {
				}
				return false;
			}
		}));
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		// The corner radius is an eighth of the shorter side: 37.5 px for a 400x300 bitmap. The
		// rounded rectangle is drawn first as a mask, and SRC_IN then keeps source pixels only
		// where that mask is opaque.
		float radius = Math.min(src.getWidth(), src.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return out;
	}
}
