/*
 * Runs a combined sign-up and sign-in screen, with Facebook login and a password-reset dialog.
 * Text watchers on each field set 0/1 flags, and isValid and isValidEmailAndPasswordCombo turn
 * those flags into enabled or disabled submit buttons. A button press starts an AsyncTask:
 * doInBackground only gathers field values into name/value pairs, and onPostExecute posts them
 * with Utilities.postData. The Handler callback then parses the JSON reply on the UI thread. A
 * reply holding a "user" object stores the account values in shared data, sets a cookie, keeps the
 * "campaigns" string in Utils.JSON_CATEGORY and opens CampaignAll. onCreate must run first,
 * because it creates callbackmanager and binds every view the tasks read.
 */
package com.bridevel.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab5.Terms;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity holds both panels and swaps them in place, so both sets of fields and flags live
 * side by side for its whole life.
 */
public class Login1 extends ParentActivity implements View.OnClickListener {

	Typeface Bold, Regular;
	RelativeLayout btnFbSignIn, btnFbSignUp, btnSignIn, btnSignUp, btnClose;
	Dialog add_mail;
	EditText edFullname, edUsername, edEmail, edPass, edPass1, edEmail1;
	TextView tvSignIn, tvSignUp;
	TextView btnForgotPass, btnTerms;
	/**
	 * 0 while the sign-up panel is shown and 1 while the sign-in panel is shown; only the
	 * switchButton branch of onClick changes it.
	 */
	int isSignInShown = 0;
	/**
	 * emailValid, usernameValid, fullNameFilled and signUpPasswordValid together gate btnSignUp
	 * through isValid. Each holds 0 or 1.
	 */
	int emailValid = 0;
	int usernameValid = 0;
	int fullNameFilled = 0;
	int signUpPasswordValid = 0;
	/**
	 * These two flags gate btnSignIn through isValidEmailAndPasswordCombo, and both start at 0.
	 */
	int signInEmailValid = 0;
	int signInPasswordValid = 0;
	ImageView switchButton;
	RelativeLayout signUpView, signInView;
	/**
	 * Static and recreated in every onCreate. onActivityResult forwards to it, which is how the
	 * LoginManager callback registered in onFblogin gets its result.
	 */
	public static CallbackManager callbackmanager;
	/**
	 * f_name and f_email start as "" so the emptiness check after a Graph reply works even if
	 * parsing threw before setting them. The other Facebook fields start null.
	 */
	String f_name = "", f_id, f_email = "", f_raw_data, f_token, expires_at;
	Set<String> permissions;
	String locale;
	/**
	 * Written by the reset dialog's submit click just before callResetPass reads it in
	 * doInBackground.
	 */
	String email;
	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		Utils.from = "login";

		// The SDK is initialised before the CallbackManager is created and before onFblogin
		// touches AccessToken.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackmanager = CallbackManager.Factory.create();

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#FF5C33"));
		// On KitKat and later the status bar is made translucent. On older releases
		// relativeLayout34 is hidden instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setTranslucentStatus(true);
		else
			((RelativeLayout) findViewById(R.id.relativeLayout34)).setVisibility(View.GONE);

		Locale current = getResources().getConfiguration().locale;

		Log.e("Locale", current.toString());
		// Keeps the first two characters of Locale.toString(), for example "en_US" becomes "en".
		// The result is sent as "language" by every sign-up and sign-in request.
		locale = ("" + current).substring(0, 2);

		AirbrakeNotifier.register(this,
				getResources().getString(R.string.airbrake));

		Bold = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		Regular = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");

		tvSignIn = (TextView) findViewById(R.id.tvSignIn);
		tvSignUp = (TextView) findViewById(R.id.tvSignUp);

		tvSignIn.setTypeface(Bold);
		tvSignUp.setTypeface(Bold);

		((TextView) findViewById(R.id.tvEmail2)).setTypeface(Regular);
		((TextView) findViewById(R.id.tvPass1)).setTypeface(Regular);
		((TextView) findViewById(R.id.txtSubmit)).setTypeface(Regular);

		((TextView) findViewById(R.id.tvForgotPass)).setTypeface(Regular);
		((TextView) findViewById(R.id.tvTerms)).setTypeface(Regular);

		((TextView) findViewById(R.id.tvEmail1)).setTypeface(Regular);
		((TextView) findViewById(R.id.tvUser1)).setTypeface(Regular);
		((TextView) findViewById(R.id.tvFullName1)).setTypeface(Regular);
		((TextView) findViewById(R.id.tvPass)).setTypeface(Regular);
		((TextView) findViewById(R.id.txtSubmit1)).setTypeface(Regular);

		((TextView) findViewById(R.id.edPass1)).setTypeface(Regular);
		((TextView) findViewById(R.id.edPass2)).setTypeface(Regular);

		// Field names and view ids are crossed: edEmail1/edPass1 are the sign-in fields (ids
		// edEmail2/edPass2), while edEmail/edPass are the sign-up fields (ids edEmail1/edPass1).
		edEmail1 = (EditText) findViewById(R.id.edEmail2);
		edEmail1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// setText re-enters this watcher with the stripped text. On that second pass there
				// are no spaces, so the equality check ends the recursion and validation runs
				// on the cleaned value.
				String result = editable.toString().replaceAll(" ", "");
				if (!editable.toString().equals(result)) {
					edEmail1.setText(result);
					edEmail1.setSelection(result.length());
					return;
				}

				// Runs only on the space-free pass. It sets the right-hand icon and
				// signInEmailValid, then re-evaluates the sign-in button.
				if (Login1.isValidEmail(editable.toString())) {
					edEmail1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.correct1, 0);
					signInEmailValid = 1;
				} else {
					edEmail1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.unavailable, 0);
					signInEmailValid = 0;
				}
				isValidEmailAndPasswordCombo();
			}
		});

		edPass1 = (EditText) findViewById(R.id.edPass2);
		edPass1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// More than 5 means at least 6 characters: "abcde" leaves the flag at 0, "abcdef"
				// sets it to 1.
				if (editable.toString().length() > 5) {
					signInPasswordValid = 1;
				} else {
					signInPasswordValid = 0;
				}
				isValidEmailAndPasswordCombo();
			}
		});

		edEmail = (EditText) findViewById(R.id.edEmail1);
		edEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String result = editable.toString().replaceAll(" ", "");
				if (!editable.toString().equals(result)) {
					edEmail.setText(result);
					edEmail.setSelection(result.length());
					return;
				}

				// An empty sign-up email shows the question icon and leaves it clickable, so
				// tapping it opens InfoDialog. Any text disables that tap and shows a correct or
				// unavailable icon instead.
				if (editable.toString().length() == 0) {
					emailValid = 0;
					((ImageView) findViewById(R.id.ivWhat)).setEnabled(true);
					((ImageView) findViewById(R.id.ivWhat))
							.setImageResource(R.drawable.qu_icon);
				} else {
					((ImageView) findViewById(R.id.ivWhat)).setEnabled(false);
					if (Login1.isValidEmail(editable.toString())) {

						((ImageView) findViewById(R.id.ivWhat))
								.setImageResource(R.drawable.correct1);

						emailValid = 1;
					} else {

						((ImageView) findViewById(R.id.ivWhat))
								.setImageResource(R.drawable.unavailable);

						emailValid = 0;
					}
				}

				// Every email edit re-checks all four sign-up flags, not just the email one.
				isValid();
			}
		});

		edUsername = (EditText) findViewById(R.id.edUsername1);
		edUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every change clears usernameValid until a reply for the current text arrives.
				// A change that leaves 3 or more characters starts a separate availability
				// request. Shorter input sends nothing.
				usernameValid = 0;
				if (editable.toString().length() >= 3) {
					new callUser().execute();
				}

				isValid();
			}
		});

		edPass = (EditText) findViewById(R.id.edPass1);
		edPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The sign-up password needs at least 7 characters, one more than sign-in.
				// "abcdefg" sets the flag, "abcdef" clears it.
				if (editable.toString().length() > 6) {
					signUpPasswordValid = 1;
				} else {
					signUpPasswordValid = 0;
				}

				isValid();
			}
		});

		edFullname = (EditText) findViewById(R.id.edFullName1);
		edFullname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any single character counts as filled, including a space.
				if (editable.toString().length() >= 1) {
					fullNameFilled = 1;
				} else {
					fullNameFilled = 0;
				}
				isValid();
			}
		});

		btnForgotPass = (TextView) findViewById(R.id.tvForgotPass);
		btnTerms = (TextView) findViewById(R.id.tvTerms);
		btnFbSignIn = (RelativeLayout) findViewById(R.id.btnfbin);
		btnSignIn = (RelativeLayout) findViewById(R.id.btnSignIn);
		btnFbSignUp = (RelativeLayout) findViewById(R.id.btnfbUp);
		btnSignUp = (RelativeLayout) findViewById(R.id.btnSignUp);
		btnClose = (RelativeLayout) findViewById(R.id.back);
		btnClose.setOnClickListener(this);

		btnForgotPass.setOnClickListener(this);
		btnTerms.setOnClickListener(this);

		btnFbSignIn.setOnClickListener(this);
		btnSignIn.setOnClickListener(this);

		btnFbSignUp.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		// Sign-up starts disabled with its background alpha at 100 of 255. It is re-enabled only
		// by isValid.
		btnSignUp.setEnabled(false);
		btnSignUp.setBackgroundResource(R.drawable.leave_press);

		// This enabled state is overridden a few lines down. isValidEmailAndPasswordCombo sees
		// both sign-in flags at 0, so sign-in also starts disabled.
		btnSignIn.setEnabled(true);
		btnSignIn.setBackgroundResource(R.drawable.leave_btn);

		btnSignUp.getBackground().setAlpha(100);

		switchButton = (ImageView) findViewById(R.id.sw11);
		switchButton.setOnClickListener(this);

		signUpView = (RelativeLayout) findViewById(R.id.signup);
		signInView = (RelativeLayout) findViewById(R.id.signin);

		isValidEmailAndPasswordCombo();

		((ImageView) findViewById(R.id.ivWhat))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						InfoDialog();
					}
				});
		
		// The SHOW_LOGIN extra fires the same click path the toggle uses. With isSignInShown at 0,
		// one click opens the screen on the sign-in panel.
		if (getIntent() != null && getIntent().getBooleanExtra("SHOW_LOGIN", false)) {
			switchButton.performClick();
		}
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window attributes. setAttributes is
	 * needed for the change to reach the window.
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
	 * Has two paths to the same Graph "me" request. With a current unexpired token it asks
	 * straight away. Otherwise it starts a login with read permissions and asks from onSuccess.
	 * Both paths store the reply in the f_* fields and then start callSignupFB on the UI thread.
	 */
	private void onFblogin() {

		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
			GraphRequest r = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
					// Any exception here, such as getString on a missing field, is swallowed.
					// Fields assigned before the failure keep their new values and later ones keep
					// their old ones, so the emptiness check below decides what happens next.
					try {
						f_id = jsonObject.getString("id");
						f_email = jsonObject.getString("email");
						// Builds the name as first name, a space, then last name; for example
						// "Ann" and "Lee" give "Ann Lee".
						f_name = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name");
						f_raw_data = jsonObject.toString();
						f_token = AccessToken.getCurrentAccessToken().getToken();
						// The token expiry is sent as milliseconds since the epoch in string form.
						expires_at = "" + AccessToken.getCurrentAccessToken().getExpires().getTime();
						permissions = AccessToken.getCurrentAccessToken().getPermissions();

					} catch (Exception e) {

					}

					// Moves to the UI thread before starting an AsyncTask or showing a dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Both email and name must be non-empty to start the Facebook sign-up.
							// Otherwise the facebook_login_error dialog is shown.
							if (!f_email.equalsIgnoreCase("") && !f_name.equalsIgnoreCase("")) {
								new callSignupFB().execute();
							} else {
								ErrorDialog(getString(R.string.facebook_login_error));
							}
						}
					});

				}
			});
			Bundle parameters = new Bundle();
			// Requests exactly the four fields read in onCompleted; a field left out here would
			// make its getString throw.
			parameters.putString("fields", "id, first_name, last_name, email");
			r.setParameters(parameters);
			r.executeAsync();
		} else {
			// The login is started before the callback is registered. This still works because the
			// result only arrives later through onActivityResult and callbackmanager. Each tap
			// registers the callback again on the same manager.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
			LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {

					// Uses the token from the login result, mirroring the first branch.
					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
							try {
								f_id = jsonObject.getString("id");
								f_email = jsonObject.getString("email");
								f_name = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name");
								f_raw_data = jsonObject.toString();
								f_token = loginResult.getAccessToken().getToken();
								expires_at = "" + AccessToken.getCurrentAccessToken().getExpires().getTime();
								permissions = loginResult.getAccessToken().getPermissions();

							} catch (Exception e) {

							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!f_email.equalsIgnoreCase("") && !f_name.equalsIgnoreCase("")) {
										new callSignupFB().execute();
									} else {
										ErrorDialog(getString(R.string.facebook_login_error));
									}
								}
							});

						}
					});
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id, first_name, last_name, email");
					request.setParameters(parameters);
					request.executeAsync();
				}

				// A cancel or an error is only logged; the user sees no dialog.
				@Override
				public void onCancel() {
					Log.d("fb", "On cancel");
				}

				@Override
				public void onError(FacebookException error) {
					Log.d("fb", error.toString());
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the FacebookCallback registered in onFblogin would never be
		// called.
		callbackmanager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Compares the clicked view against each known view in turn. Each view matches at most one
	 * branch because they are distinct objects.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnFbSignUp || v == btnFbSignIn) {
			onFblogin();
		}

		if (v == btnForgotPass) {
			MailDialog();
		}

		// Reachable only after isValid has enabled the button, since a disabled view delivers no
		// clicks. The task reads the sign-up fields as they stand at that moment.
		if (v == btnSignUp) {
			new callSignup().execute();
		}

		if (v == btnSignIn) {
			new callSignIn().execute();
		}

		if (v == btnClose) {
			finish();
		}

		// Opens Terms with the same slide animation used when leaving for CampaignAll.
		if (v == btnTerms) {
			Intent i = new Intent(this, Terms.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		// Swaps the panels and the header colours. The sign-up panel is hidden with GONE, while
		// the sign-in panel is hidden with INVISIBLE, which keeps its layout space.
		if (v == switchButton) {

			if (isSignInShown == 0) {
				isSignInShown = 1;

				switchButton.setImageResource(R.drawable.sign_in);

				signUpView.setVisibility(View.GONE);
				signInView.setVisibility(View.VISIBLE);

				tvSignIn.setTextColor(Color.parseColor("#FF5B33"));
				tvSignUp.setTextColor(Color.parseColor("#91918A"));
			} else {
				isSignInShown = 0;

				switchButton.setImageResource(R.drawable.sign_up);

				signInView.setVisibility(View.INVISIBLE);
				signUpView.setVisibility(View.VISIBLE);

				tvSignUp.setTextColor(Color.parseColor("#FF5B33"));
				tvSignIn.setTextColor(Color.parseColor("#91918A"));
			}
		}
	}

	/**
	 * Builds a title-less dialog from the emainfo layout, sized to the screen and pinned to the
	 * top. Only its okbtn dismisses it.
	 */
	public void InfoDialog() {
		final Dialog info = new Dialog(this, R.style.ThemeDialogCustom);
		info.requestWindowFeature(Window.FEATURE_NO_TITLE);
		info.getWindow().setWindowAnimations(R.style.DialogAnimation);

		RelativeLayout layout_messages = (RelativeLayout) View.inflate(this, R.layout.emainfo, null);

		TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvWhy);
		tv2.setTypeface(Bold);

		((TextView) layout_messages.findViewById(R.id.tvEmailInfo)).setTypeface(Regular);
		((TextView) layout_messages.findViewById(R.id.tvOk)).setTypeface(Bold);

		RelativeLayout Close = (RelativeLayout) layout_messages.findViewById(R.id.okbtn);
		Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				info.dismiss();
			}
		});

		info.setContentView(layout_messages);

		// The returned array is used as width at index 0 and height at index 1.
		int[] size = Utilities.GetScreenDimensions(this);

		info.getWindow().getAttributes().width = size[0];
		info.getWindow().getAttributes().height = size[1];
		info.getWindow().getAttributes().gravity = Gravity.TOP;
		info.show();
	}

	/**
	 * Uses the same top-anchored, screen-sized dialog pattern as InfoDialog, with msg placed in
	 * tvErrorMsg. The tasks use it for a server "message" and for Facebook profile failures.
	 */
	public void ErrorDialog(String msg) {
		final Dialog errorDia = new Dialog(this, R.style.ThemeDialogCustom);
		errorDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDia.getWindow().setWindowAnimations(R.style.DialogAnimation);

		RelativeLayout layout_messages = (RelativeLayout) View.inflate(this, R.layout.error_dia, null);

		TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvErrorTitle);
		tv2.setTypeface(Bold);

		((TextView) layout_messages.findViewById(R.id.tvErrorMsg)).setTypeface(Regular);
		((TextView) layout_messages.findViewById(R.id.tvErrorMsg)).setText(msg);
		((TextView) layout_messages.findViewById(R.id.tvok)).setTypeface(Bold);

		RelativeLayout Close = (RelativeLayout) layout_messages.findViewById(R.id.btnok);
		Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				errorDia.dismiss();
			}
		});

		errorDia.setContentView(layout_messages);

		int[] size = Utilities.GetScreenDimensions(this);

		errorDia.getWindow().getAttributes().width = size[0];
		errorDia.getWindow().getAttributes().height = size[1];
		errorDia.getWindow().getAttributes().gravity = Gravity.TOP;
		errorDia.show();
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
	}

	/**
	 * Enables sign-up only when all four flags are 1. Any other mix disables it and dims its
	 * background to alpha 100.
	 */
	public void isValid() {
		if (emailValid == 1 && usernameValid == 1 && fullNameFilled == 1
				&& signUpPasswordValid == 1) {
			btnSignUp.setBackgroundResource(R.drawable.leave_btn);
			btnSignUp.setEnabled(true);
		} else {
			btnSignUp.setEnabled(false);
			btnSignUp.setBackgroundResource(R.drawable.leave_press);
			btnSignUp.getBackground().setAlpha(100);
		}
	}

	/**
	 * Applies the same rule to sign-in using its two flags, and is called from both sign-in
	 * watchers and once from onCreate.
	 */
	public void isValidEmailAndPasswordCombo() {

		if (signInEmailValid == 1 && signInPasswordValid == 1) {
			btnSignIn.setBackgroundResource(R.drawable.leave_btn);
			btnSignIn.setEnabled(true);

		} else {
			btnSignIn.setEnabled(false);
			btnSignIn.setBackgroundResource(R.drawable.leave_press);
			btnSignIn.getBackground().setAlpha(100);
		}
	}

	/**
	 * The dialog is kept in add_mail, not a local, so callResetPass can dismiss it when the reset
	 * succeeds.
	 */
	public void MailDialog() {

		add_mail = new Dialog(Login1.this, R.style.ThemeDialogCustom);
		add_mail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		add_mail.getWindow().setWindowAnimations(R.style.DialogAnimation);

		RelativeLayout layout_messages = (RelativeLayout) View.inflate(
				Login1.this, R.layout.reset_pass, null);
		final RelativeLayout btnSubmit = (RelativeLayout) layout_messages
				.findViewById(R.id.add_fb_submit);

		// Submit starts enabled before any text is typed; the watcher below toggles it from the
		// first edit on.
		btnSubmit.setEnabled(true);
		btnSubmit.setBackgroundResource(R.drawable.leave_btn);

		TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvfb);
		tv2.setTypeface(Regular);

		final EditText ed = (EditText) layout_messages
				.findViewById(R.id.add_fb_ed);
		ed.setTypeface(Regular);

		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Uses the same space-stripping loop as the email fields: setText re-enters the
				// watcher, and the second pass finds nothing to strip.
				String result = editable.toString().replaceAll(" ", "");
				if (!editable.toString().equals(result)) {
					ed.setText(result);
					ed.setSelection(result.length());
					return;
				}

				// trim also removes non-space whitespace such as tabs or newlines before the
				// pattern check.
				if (isValidEmail(editable.toString().trim())) {
					ed.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.correct1, 0);
					btnSubmit.setBackgroundResource(R.drawable.leave_btn);
					btnSubmit.setEnabled(true);
				} else {
					ed.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.unavailable, 0);
					btnSubmit.setEnabled(false);
				}
			}
		});

		((TextView) layout_messages.findViewById(R.id.tvsubmit))
				.setTypeface(Bold);

		ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivClose);
		Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				add_mail.dismiss();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against empty text even if submit is enabled, then hands the text to
				// callResetPass through the email field.
				if (!ed.getText().toString().equalsIgnoreCase("")) {
					email = ed.getText().toString();
					new callResetPass().execute();
				}
			}
		});

		add_mail.setContentView(layout_messages);

		int[] size = Utilities.GetScreenDimensions(Login1.this);

		add_mail.getWindow().getAttributes().width = size[0];
		add_mail.getWindow().getAttributes().height = size[1];
		add_mail.getWindow().getAttributes().gravity = Gravity.TOP;
		add_mail.show();
	}

	/**
	 * Back kills the whole app process instead of returning to a previous screen, so nothing after
	 * this line runs.
	 */
	@Override
	public void onBackPressed() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Checks whether a username is available. doInBackground only snapshots the text into pair,
	 * and the post is made from onPostExecute on the UI thread. No progress HUD is shown for this
	 * check.
	 */
	class callUser extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			// The username is sent under the key "q", and pair.get(0) later serves as the record
			// of which text this request was for.
			pair.add(new BasicNameValuePair("q", edUsername.getText().toString()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.U6, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();
							// An empty "error" string in the reply bundle means the request went
							// through and "data" holds the body. Otherwise a network-disconnect
							// message is shown.
							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								Log.e("Response", JsonString);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										try {
											// Drops replies for out-of-date text. Typing "abc" and
											// then "abcd" starts two requests, and if the "abc"
											// reply arrives while the field shows "abcd", it
											// returns without touching the flag.
											if (!pair.get(0).getValue().equals(
													edUsername.getText().toString())) {
												return;
											}
											jObj = new JSONObject(JsonString);
											// usernameValid becomes 1 only when success,
											// username_available and username_valid are all the
											// string "true". If success is not "true", the icon
											// and flag are left as they were, but isValid still
											// runs.
											if (jObj.getString("success")
													.equals("true")) {
												if (jObj.getString(
														"username_available")
														.equals("true")
														&& jObj.getString(
																"username_valid")
																.equals("true")) {

													usernameValid = 1;

													((ImageView) findViewById(R.id.ivWhat1))
															.setImageResource(R.drawable.correct1);
												} else {
													usernameValid = 0;

													((ImageView) findViewById(R.id.ivWhat1))
															.setImageResource(R.drawable.unavailable);
												}
											}
											isValid();

										} catch (Exception e) {
											// JSON errors, including missing keys, are reported to
											// AirbrakeNotifier and nothing else changes on screen.
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												Login1.this);
							}
							return false;
						}
					}));
		}
	}

	/**
	 * Creates the account from the five sign-up fields. The progress HUD shown in onPreExecute is
	 * dismissed on both the reply and the network-error path.
	 */
	class callSignup extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Login1.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", edEmail.getText()
					.toString()));
			pair.add(new BasicNameValuePair("username", edUsername.getText()
					.toString()));
			pair.add(new BasicNameValuePair("name", edFullname.getText()
					.toString()));
			pair.add(new BasicNameValuePair("password", edPass.getText()
					.toString()));
			pair.add(new BasicNameValuePair("language", locale));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.U4, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();
							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										// The HUD is dismissed before parsing, so it closes even
										// when the JSON throws.
										mProgressHUD.dismiss();
										try {
											jObj = new JSONObject(JsonString);
											// Having a "user" object counts as success whatever
											// "success" says. Without it, only success "false"
											// shows the server message, and any other reply
											// changes nothing visible.
											if (jObj.has("user")) {
												JSONObject jo = jObj.getJSONObject("user");
												// getString throws on a missing key, jumping to the
												// catch. Keys saved before that point stay saved,
												// and CampaignAll is not opened.
												Utils.saveSharedData(Login1.this, "token", jo.getString("token"));
												Utils.saveSharedData(Login1.this, "email", jo.getString("email"));
												Utils.saveSharedData(Login1.this, "name", jo.getString("name"));
												Utils.saveSharedData(Login1.this, "username", jo.getString("username"));
												Utils.saveSharedData(Login1.this, "id", jo.getString("id"));
												Utils.saveSharedData(Login1.this, Utils.AVTAR_TAG, jo.getString("avatar_url"));
												Utilities.setUserCookie(getApplicationContext(), jo.getString("token"));
												Utils.JSON_CATEGORY = jObj
														.getString("campaigns");

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Intent i = new Intent(
																Login1.this,
																CampaignAll.class);

														// Passes the caller's GO_BACK flag on to
														// CampaignAll.
														if (getIntent() != null && getIntent().getBooleanExtra("GO_BACK", false)) {
															i.putExtra("GO_BACK", true);
															Log.e("goback", "true");
														}
														
														startActivity(i);
														overridePendingTransition(
																R.anim.pull_in_right,
																R.anim.push_out_left);
														// RESULT_OK tells a caller that used
														// startActivityForResult that login succeeded, and
														// finish removes this screen from the back stack.
														setResult(RESULT_OK);
														finish();
													}
												});
											} else if (jObj.getString("success")
														.equals("false")) {
												ErrorDialog(jObj
														.getString("message"));
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												Login1.this);
							}
							return false;
						}
					}));
		}
	}

	/**
	 * Registers or logs in with the Facebook profile stored by onFblogin. It handles the reply
	 * exactly as callSignup does.
	 */
	class callSignupFB extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Login1.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", f_email));
			// The Facebook email doubles as the username, and the password is sent empty.
			pair.add(new BasicNameValuePair("username", f_email));
			pair.add(new BasicNameValuePair("name", f_name));
			pair.add(new BasicNameValuePair("password", ""));
			pair.add(new BasicNameValuePair("language", locale));
			pair.add(new BasicNameValuePair("fbuid", f_id));
			pair.add(new BasicNameValuePair("access_token", f_token));
			pair.add(new BasicNameValuePair("expires_at", expires_at));
			pair.add(new BasicNameValuePair("raw_response", f_raw_data));
			// Sends the permissions through Set.toString, for example "[email, public_profile]".
			// If permissions was never set, the string is "null".
			pair.add(new BasicNameValuePair("permissions", "" + permissions));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.URL_CREATE_ACCOUNT_FACEBOOK,
					pair, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();
							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										mProgressHUD.dismiss();
										try {
											jObj = new JSONObject(JsonString);
											if (jObj.has("user")) {
												JSONObject jo = jObj.getJSONObject("user");
												Utils.saveSharedData(Login1.this, "token", jo.getString("token"));
												Utils.saveSharedData(Login1.this, "email", jo.getString("email"));
												Utils.saveSharedData(Login1.this, "name", jo.getString("name"));
												Utils.saveSharedData(Login1.this, "username", jo.getString("username"));
												Utils.saveSharedData(Login1.this, "id", jo.getString("id"));
												Utils.saveSharedData(Login1.this, Utils.AVTAR_TAG, jo.getString("avatar_url"));
												Utilities.setUserCookie(getApplicationContext(), jo.getString("token"));
												Utils.JSON_CATEGORY = jObj
														.getString("campaigns");
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Intent i = new Intent(
																Login1.this,
																CampaignAll.class);

														if (getIntent() != null && getIntent().getBooleanExtra("GO_BACK", false)) {
															i.putExtra("GO_BACK", true);
															Log.e("goback", "true");
														}
														
														startActivity(i);
														overridePendingTransition(
																R.anim.pull_in_right,
																R.anim.push_out_left);
														setResult(RESULT_OK);
														finish();
													}
												});
											} else if (jObj.getString("success")
														.equals("false")) {
												ErrorDialog(jObj
														.getString("message"));
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												Login1.this);
							}
							return false;
						}
					}));
		}
	}

	/**
	 * Signs in with the sign-in email and password fields. The reply handling matches callSignup,
	 * including the GO_BACK passthrough and RESULT_OK.
	 */
	class callSignIn extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Login1.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", edEmail1.getText()
					.toString()));
			pair.add(new BasicNameValuePair("password", edPass1.getText()
					.toString()));
			// Sends the same two-letter language code as the sign-up requests.
			pair.add(new BasicNameValuePair("language", locale));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.U7, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();
							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										mProgressHUD.dismiss();
										try {
											jObj = new JSONObject(JsonString);
											if (jObj.has("user")) {
												JSONObject jo = jObj.getJSONObject("user");
												Utils.saveSharedData(Login1.this, "token", jo.getString("token"));
												Utils.saveSharedData(Login1.this, "email", jo.getString("email"));
												Utils.saveSharedData(Login1.this, "name", jo.getString("name"));
												Utils.saveSharedData(Login1.this, "username", jo.getString("username"));
												Utils.saveSharedData(Login1.this, "id", jo.getString("id"));
												Utils.saveSharedData(Login1.this, Utils.AVTAR_TAG, jo.getString("avatar_url"));
												Utilities.setUserCookie(getApplicationContext(), jo.getString("token"));
												Utils.JSON_CATEGORY = jObj
														.getString("campaigns");

												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Intent i = new Intent(
																Login1.this,
																CampaignAll.class);
														
														if (getIntent() != null && getIntent().getBooleanExtra("GO_BACK", false)) {
															i.putExtra("GO_BACK", true);
															Log.e("goback", "true");
														}
														
														startActivity(i);
														overridePendingTransition(
																R.anim.pull_in_right,
																R.anim.push_out_left);
														setResult(RESULT_OK);
														finish();
													}
												});

											} else if (jObj.getString("success")
														.equals("false")) {
												ErrorDialog(jObj.getString("message"));
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												Login1.this);
							}
							return false;
						}
					}

			));
		}
	}

	/**
	 * Requests a password reset for the address typed in the MailDialog. On success it closes that
	 * dialog, and on a "false" reply it leaves the dialog open and shows the message.
	 */
	class callResetPass extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Login1.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", email));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.U8, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();
							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								Log.e("Response", JsonString);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										mProgressHUD.dismiss();
										try {
											jObj = new JSONObject(JsonString);
											// A "false" reply without a "message" key shows
											// nothing, and the HUD has already been dismissed
											// above.
											if (jObj.getString("success")
													.equals("false")) {
												if (jObj.has("message")) {
													ErrorDialog(jObj
															.getString("message"));
												}
											}
											// This is a separate check, so a success value other
											// than "true" or "false" leaves the reset dialog open
											// with no message.
											if (jObj.getString("success")
													.equals("true")) {
												add_mail.dismiss();
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												Login1.this);
							}
							return false;
						}
					}));
		}
	}
}
