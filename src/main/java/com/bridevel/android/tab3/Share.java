/*
 * Shows a screen of share targets and sends the shared text, held in msg and taken from
 * Utils.share_all, to whichever target icon is tapped. onCreate reads the IS_SUPPORT extra to pick
 * the header colour, binds the views and builds a ShareDialog whose results come back through
 * callbackManager. onClick matches the tapped view against the image fields. For each target it
 * checks that the target's package is installed and starts an ACTION_SEND intent bound to that
 * package, or shows a "not installed" toast. Some branches also record the share with
 * PushTokenizer.share using Utils.entity_id and Utils.entity_type, while the link-dialog branch
 * records only when the dialog reports success.
 */
package com.bridevel.android.tab3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.MyApplication;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class Share extends ParentActivity implements OnClickListener {


	/**
	 * Tints the status and navigation bars with the fixed red set in onCreate.
	 */
	SystemBarTintManager tintManager;
	/**
	 * Read from the IS_SUPPORT intent extra in initData; its only use is to choose colorResId.
	 */
	private boolean isSupport;
	private int colorResId;
	LinearLayout l;
	TextView edMessage;
	/**
	 * Text sent as EXTRA_TEXT by every intent branch and used as the link description in the
	 * dialog branch; it is set once in initViews.
	 */
	String msg;

	/**
	 * Receives the ShareDialog's activity results; the callback registered in onCreate only fires
	 * if onActivityResult forwards results here.
	 */
	CallbackManager callbackManager;
	/**
	 * Key read from Settings.Secure to get the package name of the device's default SMS app for
	 * the text branch.
	 */
	public static final String SMS_DEFAULT_APPLICATION = "sms_default_application";

	ShareDialog shareDialog;


	/**
	 * onClick compares the clicked view against these fields by reference, so each must be bound
	 * before a click can arrive.
	 */
	ImageView TextShare, InstaShare, EmailShare, LineShare, FbShare, WhatsappShare, Twitter, Fb, Tumblr;
	TextView tvSkip, tvShare, tvText, tvInsta, tvLine, tvEmail,
			tvFb1, tvFb2, tvWhats, tvFb3, tvTwitter, tvTumblr;
	RelativeLayout back;
	TextView Title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		// initData must run before initViews, because initViews colours views with colorResId;
		// with it still 0, ContextCompat.getColor would throw Resources.NotFoundException.
		initData();
		initViews();
		shareDialog = new ShareDialog(this);

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#E5222F"));
		shareDialog = new ShareDialog(this);
		callbackManager = CallbackManager.Factory.create();
		// Only success does anything: it records a "facebook" share, while cancel and error are
		// ignored, so nothing is recorded unless the dialog completes.
		shareDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(final Sharer.Result result) {

						// Posts the PushTokenizer call to the main thread rather than running it
						// directly inside the SDK callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PushTokenizer p = new PushTokenizer(Share.this);
								p.share("facebook", Utils.entity_id, Utils.entity_type);
							}
						});
					}

					@Override
					public void onCancel() {}

					@Override
					public void onError(FacebookException error) {}

				}
		);

	}

	/**
	 * Runs before the ShareDialog is built in onCreate, so the Facebook SDK is initialised by
	 * then. AirbrakeNotifier is also registered here, before isAppInstalled can report to it.
	 */
	private void initData(){
		isSupport = getIntent().getBooleanExtra("IS_SUPPORT", false);
		FacebookSdk.sdkInitialize(getApplicationContext());

		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		// A missing extra defaults to false, so a plain launch gets the avoid-product colour; only
		// IS_SUPPORT=true gives the light blue.
		if (!isSupport) {
			colorResId = R.color.color_bg_avoid_product;
		} else {
			colorResId = R.color.color_bg_blue_light;
		}

	}

	private void initViews() {
		back = (RelativeLayout) findViewById(R.id.back);
		// On KitKat and later the status bar is made translucent; below that relativeLayout34 is
		// hidden. It is still given the background colour in both cases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		} else {
			findViewById(R.id.relativeLayout34).setVisibility(View.GONE);
		}
		findViewById(R.id.relativeLayout34).setBackgroundColor(
				ContextCompat.getColor(this, colorResId));

		findViewById(R.id.header).setBackgroundColor(
				ContextCompat.getColor(this, colorResId));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		edMessage =(TextView) findViewById(R.id.edMessage);
		edMessage.setTypeface(MyApplication.BIKO_REGULAR);
		l = (LinearLayout) findViewById(R.id.l);
		Title = (TextView) findViewById(R.id.action_title);
		Title.setTypeface(MyApplication.BIKO_BOLD);
		Title.setText("Share");

		try {
			msg = Utils.share_all;
		} catch (Exception e) {
		}

		tvShare = (TextView) findViewById(R.id.tvShare);
		tvText = (TextView) findViewById(R.id.tvText);
		tvInsta = (TextView) findViewById(R.id.tvInsta);
		tvLine = (TextView) findViewById(R.id.tvLine);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvFb1 = (TextView) findViewById(R.id.tvFbmsg1);
		tvFb2 = (TextView) findViewById(R.id.tvFbmsg2);
		tvWhats = (TextView) findViewById(R.id.tvWhatsapp);
		tvFb3 = (TextView) findViewById(R.id.tvfb1);
		tvTwitter = (TextView) findViewById(R.id.tvTwitter);
		tvTumblr = (TextView) findViewById(R.id.tvTumbler);
		tvSkip = (TextView) findViewById(R.id.tvSkip);


		tvShare.setTypeface(MyApplication.BIKO_REGULAR);
		tvText.setTypeface(MyApplication.BIKO_REGULAR);
		tvInsta.setTypeface(MyApplication.BIKO_REGULAR);
		tvLine.setTypeface(MyApplication.BIKO_REGULAR);
		tvEmail.setTypeface(MyApplication.BIKO_REGULAR);
		tvFb1.setTypeface(MyApplication.BIKO_REGULAR);
		tvFb2.setTypeface(MyApplication.BIKO_REGULAR);
		tvWhats.setTypeface(MyApplication.BIKO_REGULAR);
		tvFb3.setTypeface(MyApplication.BIKO_REGULAR);
		tvTwitter.setTypeface(MyApplication.BIKO_REGULAR);
		tvTumblr.setTypeface(MyApplication.BIKO_REGULAR);
		tvSkip.setTypeface(MyApplication.BIKO_REGULAR);

		TextShare = (ImageView) findViewById(R.id.imageView35);
		InstaShare = (ImageView) findViewById(R.id.imageView36);
		EmailShare = (ImageView) findViewById(R.id.imageView37);
		LineShare = (ImageView) findViewById(R.id.imageView32);
		FbShare = (ImageView) findViewById(R.id.imageView33);
		WhatsappShare = (ImageView) findViewById(R.id.imageView34);
		Fb = (ImageView) findViewById(R.id.imageView50);
		Twitter = (ImageView) findViewById(R.id.imageView51);
		Tumblr = (ImageView) findViewById(R.id.imageView52);

		// All nine icons share this activity as listener and are told apart in onClick.
		TextShare.setOnClickListener(this);
		InstaShare.setOnClickListener(this);
		EmailShare.setOnClickListener(this);
		LineShare.setOnClickListener(this);
		FbShare.setOnClickListener(this);
		WhatsappShare.setOnClickListener(this);
		Fb.setOnClickListener(this);
		Twitter.setOnClickListener(this);
		Tumblr.setOnClickListener(this);

		// Skip behaves exactly like back, so it also returns RESULT_OK to the caller.
		tvSkip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in a copy of the window attributes and writes it
	 * back; the change takes effect only through setAttributes. Here it is only ever called with
	 * true.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Treats a package as installed when getPackageInfo succeeds. NameNotFoundException gives
	 * false and is also passed to AirbrakeNotifier, so every tap on a missing target sends a
	 * report as well as showing the toast.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
			AirbrakeNotifier.notify(e);
		}
		return installed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the FacebookCallback never runs, so a completed dialog share
		// would not be recorded.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The branches are independent ifs, but v is a single view, so at most one of them runs per
	 * click.
	 */
	@Override
	public void onClick(View v) {

		if (v == Fb) {
			// When the dialog cannot show link content nothing happens at all, with no toast. The
			// title comes from the mail subject string and the URL from Utils.share_url.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentTitle(getResources().getString(R.string.mail_message_sent_subject))
						.setContentUrl(Uri.parse(Utils.share_url))
						.setContentDescription(msg)
						.build();

				shareDialog.show(linkContent);
			}
		}

		if (v == Twitter) {

			// The "twitter" share is recorded as soon as the intent is started, not when the user
			// actually posts. The tumblr, email and text branches do the same.
			if (isAppInstalled("com.twitter.android")) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.twitter.android");
				startActivity(sendIntent);
				PushTokenizer p = new PushTokenizer(Share.this);
				p.share("twitter", Utils.entity_id, Utils.entity_type);

			} else {

				Toast.makeText(
						this,
						getResources().getString(R.string.twitter) + " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}

		}
		if (v == Tumblr) {

			if (isAppInstalled("com.tumblr")) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.tumblr");
				startActivity(sendIntent);
				PushTokenizer p = new PushTokenizer(Share.this);
				p.share("tumblr", Utils.entity_id, Utils.entity_type);

			} else {

				Toast.makeText(
						this,
						getResources().getString(R.string.tumblr) + " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}
		}
		// This branch and the next three (messenger, line, instagram) record nothing through
		// PushTokenizer, unlike twitter, tumblr, email and text.
		if (v == WhatsappShare) {

			if (isAppInstalled("com.whatsapp")) {

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.whatsapp");
				startActivity(sendIntent);

			} else {

				Toast.makeText(
						this,
						getResources().getString(R.string.whatsapp) + " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}
		}
		// FbShare sends to the com.facebook.orca package; its toast joins three strings, for
		// example "<facebook> <messenger> <not_installed>".
		if (v == FbShare) {

			if (isAppInstalled("com.facebook.orca")) {

				 Intent sendIntent = new Intent();
			        sendIntent.setAction(Intent.ACTION_SEND);
			                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
			                sendIntent.setType("text/plain");
			                sendIntent.setPackage("com.facebook.orca");
			                startActivity(sendIntent);
				
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.facebook) + " "
								+ getResources().getString(R.string.messenger)
								+ " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}
		}
		if (v == LineShare) {

			if (isAppInstalled("jp.naver.line.android")) {

				Intent sendIntent = new Intent();
		        sendIntent.setAction(Intent.ACTION_SEND);
		                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		                sendIntent.setType("text/plain");
		                sendIntent.setPackage("jp.naver.line.android");
		                startActivity(sendIntent);
				
				
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.line)
								+ " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}

		}
		if (v == InstaShare) {

			// Points at the app's own icon by a resource URI built on the package name
			// com.bridevel.android, so it follows that package name.
			Uri imageUri = Uri.parse("android.resource://com.bridevel.android/drawable/icon");
			if (isAppInstalled("com.instagram.android")) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("image/*");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				sendIntent.setPackage("com.instagram.android");
				startActivity(sendIntent);
			} else {

				Toast.makeText(
						this,
						getResources().getString(R.string.instagram) + " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}
		}
		if (v == EmailShare) {

			// The package check only gates this branch; the intent has no package set, so a
			// chooser lists every app that handles message/rfc822.
			if (isAppInstalled("com.google.android.gm")) {

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_message_sent_subject));
				i.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(i, "Send mail..."));
				PushTokenizer p = new PushTokenizer(Share.this);
				p.share("email", Utils.entity_id, Utils.entity_type);
			} else {

				Toast.makeText(
						this,
						getResources().getString(R.string.email) + " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}
		}
		if (v == TextShare) {

			// Share through the device's default SMS app
			if (isAppInstalled(Settings.Secure.getString(getContentResolver(), SMS_DEFAULT_APPLICATION))) {

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
				sendIntent.setType("text/plain");
				sendIntent.setPackage(Settings.Secure.getString(getContentResolver(), SMS_DEFAULT_APPLICATION));
				startActivity(sendIntent);
				PushTokenizer p = new PushTokenizer(Share.this);
				p.share("text", Utils.entity_id, Utils.entity_type);

			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.text) + " "
								+ getResources().getString(R.string.not_installed), Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * setResult must come before super.onBackPressed, which finishes the activity, so that
	 * RESULT_OK reaches the caller. The reverse slide animation is applied after.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
