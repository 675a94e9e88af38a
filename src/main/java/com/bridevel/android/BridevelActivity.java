/*
 * Runs the login and sign-up screen, or forwards an already signed-in user elsewhere. When shared
 * data holds a token, onCreate reads the launch URI: a campaign link goes to
 * CampaignDetailActivity, an "a" link to CommentActivity, and anything else to MainActivity.
 * Otherwise it builds both forms, whose text watchers set the e1–e6 flags that enable the submit
 * buttons. Each button starts an AsyncTask that builds its parameters in doInBackground and posts
 * them from onPostExecute through Utilities.postData. A reply carrying "user" stores the profile,
 * sets the cookie and opens CampaignAll. Facebook login fills the f_* fields and then runs
 * callSignupFB.
 */
package com.bridevel.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab5.Terms;
import com.bridevel.android.utils.GeneralUtils;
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
 * Every button and the sw toggle share one listener, so onClick tells them apart by comparing the
 * clicked view with each field.
 */
public class BridevelActivity extends ParentActivity implements OnClickListener {

	Typeface Bold, Regular;
	TextView tvSignIn, tvSignUp;

	SystemBarTintManager tintManager;
	static boolean expires1 = false;

	/**
	 * The names cross over: edEmail, edPass, edUsername and edFullname sit in the sign-up form
	 * under layout ids ending in 1, while edEmail1 and edPass1 sit in the sign-in form under ids
	 * ending in 2.
	 */
	EditText edEmail;
	EditText edEmail1;

	EditText edPass;
	EditText edPass1;

	EditText edUsername;

	EditText edFullname;

	TextView btnTerms;
	RelativeLayout btnFbSignIn, btnSignIn, btnFbSignUp, btnSignUp;
	TextView btnForgotPass;
	RelativeLayout btnClose;

	ImageView sw;
	/**
	 * 0 means the next tap on sw shows the sign-in form (v2) and hides sign-up (v1); 1 means the
	 * next tap swaps them back.
	 */
	int sw1 = 0;
	/**
	 * Validation flags, 1 when the field passes. e1 is the sign-up email, e2 the username (set to
	 * 1 only from callUser's reply), e3 the full name and e4 the sign-up password. e5 is the sign-in
	 * email and e6 the sign-in password.
	 */
	int e1 = 0;
	int e2 = 0;
	int e3 = 0;
	int e4 = 0;
	int e5 = 0;
	int e6 = 0;

	RelativeLayout v1;
	RelativeLayout v2;

	/** Facebook Authentication Tokens Start*/
	String f_id ;
	/**
	 * Starts as "" so the check after each Graph reply can call equalsIgnoreCase without a null.
	 * If the reply lacks "email", getString throws, the catch leaves this value unchanged and the
	 * error dialog appears.
	 */
	String f_email = "";
	String f_name = "";
	/**
	 * The whole Graph reply as a JSON string, sent to the server as raw_response.
	 */
	String f_raw_data ;
	String f_token ;
	/**
	 * Expiry time in epoch milliseconds, kept as a decimal string.
	 */
	String expires_at;
	/**
	 * Sent as "" + permissions, so the server gets the Set's toString form, for example "[email,
	 * public_profile]", or "null" if it was never set.
	 */
	Set<String> permissions;
	/** Facebook Authentication Tokens End */

	String email;
	/**
	 * The first two characters of the device locale, for example "en_US" becomes "en". Both
	 * sign-in and sign-up send it as "language".
	 */
	String locale;

	String[] ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".split("");

	/**
	 * Reads a short code as a base-62 number, most significant character first: "ba" gives
	 * 1 * 62 + 0 = 62. A character that is not found adds digit
	 * 0. Codes longer than five characters pass 2^31 and wrap the int silently.
	 */
	private int bijective_decode(String i) {
		Log.d("Alphabet", "len: " + ALPHABET.length);
		int val = 0;
		// split("") puts no empty string first (Java 8 on), so each character sits at its digit
		// value and the base is the array length, 62.
		int base = ALPHABET.length;
		for (int i1 = 0; i1 < i.length(); i1++) {
			int digit = 0;
			// The inner loop has no break and checks all 62 entries. The entries are distinct, so
			// at most one matches and digit keeps that index.
			for (int j = 0; j < base; j++) {
				// Skipping empty entries keeps charAt(0) from throwing if split ever yields an
				// empty string.
				if (ALPHABET[j].length() > 0)
					if (ALPHABET[j].charAt(0) == i.charAt(i1)) {
						digit = j;
					}
			}
			// Horner's step, for example "b1": 'b' is index 1, so val = 1; then '1' is index 53
			// (digits begin at 52), so val = 1 * 62 + 53 = 115.
			val = (val * base) + digit;
		}
		return val;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		Utils.from = "login";

		// A non-empty token means a signed-in user. This branch never builds the forms and only
		// routes the launch URI.
		String token = Utils.getSharedData(this, "token", "");

		if (token.length() > 0) {
			Intent intent = getIntent();
			// getData() is null when the screen starts without a link. The uri.toString() call
			// then throws, and the catch below sends the user to openHome.
			Uri uri = intent.getData();

			try {
				Log.d("URL", "url received: " + uri.toString());
				Log.d("URL path", uri.getPath());
				// A path such as "/campaign/42" splits into ["", "campaign", "42"], so path[1] is
				// the first segment and path[2] the second. A link with no second segment throws
				// ArrayIndexOutOfBoundsException, which also ends in openHome.
				String[] path = uri.getPath().split("/");
				Log.d("URL path", uri.getPath());

				// contains() rather than equals(), so any first segment holding "campaign"
				// matches. Like the action branch, this one finishes.
				if (path[1].contains("campaign")) {
					// The campaign id is passed through the static Utils.camp_id, not as an intent
					// extra, so it must be set before startActivity.
					Utils.camp_id = path[2];

					Intent intent1 = new Intent(this,
							CampaignDetailActivity.class);
					startActivity(intent1);
					finish();
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				} else if (path[1].equals("a")) {
					Log.d("Open actions screen", uri.getPath());
					// The short code is stored as a decimal string, so "/a/ba" sets ACTIONID to
					// "62".
					Utils.ACTIONID = Integer.toString(bijective_decode(path[2]));

					Intent intent1 = new Intent(this, CommentActivity.class);
					startActivity(intent1);
					finish();
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				} else {
					openHome();
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				openHome();
			}

		} else {
			// The SDK and callbackmanager are set up only on this path. onFblogin and
			// onActivityResult both use callbackmanager, and neither can be reached from the token
			// branch because that branch finishes.
			FacebookSdk.sdkInitialize(this.getApplicationContext());
			callbackmanager = CallbackManager.Factory.create();

			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#FF5C33"));

			// FLAG_TRANSLUCENT_STATUS exists from API 19. On older versions the view
			// relativeLayout34 is hidden instead.
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(true);
			} else {
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.relativeLayout34);
				rel.setVisibility(View.GONE);
			}

			Locale current = getResources().getConfiguration().locale;
			Log.e("Locale", current.toString());
			locale = (current + "").substring(0, 2);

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

			// for Email id
			edEmail1 = (EditText) findViewById(R.id.edEmail2);
			// The sign-in email watcher sets e5 and then re-checks the sign-in button.
			edEmail1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// Strips spaces as they are typed. setText runs this watcher again with the
					// stripped text. This call does not return, so it also validates str, and both
					// runs reach the same result.
					String str = s.toString().replaceAll(" ", "");
					if (!(s.toString()).equals(str)) {
						edEmail1.setText(str);
						edEmail1.setSelection(str.length());
					}

					if (GeneralUtils.isValidEmail(str)) {
						edEmail1.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.correct1, 0);
						e5 = 1;
					} else {
						edEmail1.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.unavailable, 0);
						e5 = 0;
					}
					isValidEmailAndPasswordCombo();
				}
			});

			edPass1 = (EditText) findViewById(R.id.edPass2);
			edPass1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// The length must be greater than 6, so "abcdef" (6) fails and "abcdefg" (7)
					// passes. The sign-up password at e4 uses the same rule.
					if (s.toString().length() > 6) {
						e6 = 1;
					} else {
						e6 = 0;
					}
					isValidEmailAndPasswordCombo();
				}
			});

			// for Email id
			edEmail = (EditText) findViewById(R.id.edEmail1);
			edEmail.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					String str = s.toString().replaceAll(" ", "");
					if (!(s.toString()).equals(str)) {
						edEmail.setText(str);
						edEmail.setSelection(str.length());
						// Returning here is safe because setText has already re-entered this
						// watcher with the stripped text, and that nested call did the validation.
						return;
					}

					// When empty, ivWhat shows the question icon and stays clickable so it can
					// open InfoDialog. Once text exists the icon only shows validity and clicks
					// are disabled.
					if ((s.toString()).length() == 0) {
						e1 = 0;
						((ImageView) findViewById(R.id.ivWhat)).setEnabled(true);
						((ImageView) findViewById(R.id.ivWhat))
						.setImageResource(R.drawable.qu_icon);
					} else {
						((ImageView) findViewById(R.id.ivWhat)).setEnabled(false);
						if (GeneralUtils.isValidEmail(str)) {
							((ImageView) findViewById(R.id.ivWhat))
							.setImageResource(R.drawable.correct1);
							e1 = 1;
						} else {
							((ImageView) findViewById(R.id.ivWhat)).setImageResource(R.drawable.unavailable);
							e1 = 0;
						}
					}
					isValid();
				}
			});

			edUsername = (EditText) findViewById(R.id.edUsername1);
			edUsername.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Lookups start at three characters, and each further edit sends another
					// request; its reply runs isValid() again.
					e2 = 0;
					if ((s.toString()).length() >= 3) {
						(new callUser()).execute();
					}
					isValid();
				}
			});

			edPass = (EditText) findViewById(R.id.edPass1);
			edPass.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					if (s.toString().length() > 6) {
						e4 = 1;
					} else {
						e4 = 0;
					}
					isValid();
				}
			});

			edFullname = (EditText) findViewById(R.id.edFullName1);
			edFullname.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Any single character counts, including a space, because the text is not
					// trimmed.
					if ((s.toString()).length() >= 1) {
						e3 = 1;
					} else {
						e3 = 0;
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
			// Register buttons event

			btnClose.setOnClickListener(this);
			btnForgotPass.setOnClickListener(this);
			btnTerms.setOnClickListener(this);
			btnFbSignIn.setOnClickListener(this);
			btnSignIn.setOnClickListener(this);
			btnFbSignUp.setOnClickListener(this);
			btnSignUp.setOnClickListener(this);
			// Both submit buttons start disabled, with the pressed background at alpha 100 out of
			// 255.
			btnSignUp.setEnabled(false);
			btnSignUp.setBackgroundResource(R.drawable.leave_press);
			btnSignIn.setEnabled(false);
			btnSignIn.setBackgroundResource(R.drawable.leave_press);
			btnSignIn.getBackground().setAlpha(100);
			btnSignUp.getBackground().setAlpha(100);

			sw = (ImageView) findViewById(R.id.sw11);
			sw.setOnClickListener(this);

			v1 = (RelativeLayout) findViewById(R.id.signup);
			v2 = (RelativeLayout) findViewById(R.id.signin);

			// isValid1 enables sign-in again at once. It stays enabled until the first edit in
			// edEmail1 or edPass1 calls isValidEmailAndPasswordCombo.
			isValid1();

			((ImageView) findViewById(R.id.ivWhat))
			.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					InfoDialog();
				}
			});
		}
	}

	/** Opens MainActivity over whatever the task holds, and closes this screen. */
	private void openHome() {
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task. The back
		// button path in onClick uses CLEAR_TASK instead.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
	}

	/**
	 * Sets or clears only the translucent-status bit in the window flags, leaves the other bits as
	 * they are, and writes the attributes back.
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
	 * Login with facebook
	 */
	private void onFblogin() {
		// If a current token exists and has not expired, this skips the login UI and asks the
		// Graph API for the profile straight away. Otherwise it starts a login and sends the same
		// request from onSuccess.
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {

			GraphRequest r =  GraphRequest.newMeRequest( AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted( JSONObject jsonObject, GraphResponse graphResponse) {
					// Fields are filled in order. If a key is missing, getString throws and the
					// empty catch stops the remaining assignments, so those fields keep their
					// earlier values.
					try {
						f_id = jsonObject.getString("id");
						f_email = jsonObject.getString("email");
						f_name = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name");
						f_raw_data = jsonObject.toString();
						f_token = AccessToken.getCurrentAccessToken().getToken();
						expires_at = "" + AccessToken.getCurrentAccessToken().getExpires().getTime();
						permissions = AccessToken.getCurrentAccessToken().getPermissions();

					} catch (Exception e) {

					}
					// Signup goes ahead only when both email and name are non-empty. Otherwise the
					// shared error dialog is shown.
					runOnUiThread( new Runnable() {
						@Override
						public void run() {
							if (!f_email.equalsIgnoreCase("") && !f_name.equalsIgnoreCase("")) {
								(new callSignupFB()).execute();
							} else {
								ErrorDialog(getString(R.string.facebook_login_error));
							}
						}
					});
				}
			});
			Bundle p = new Bundle();
			// Limits the Graph reply to the four fields the callback reads.
			p.putString("fields", "id, first_name, last_name, email");
			r.setParameters(p);
			r.executeAsync();
		}
		else{

			// The login result arrives later through onActivityResult, which passes it to
			// callbackmanager. Registering the callback right after starting the login therefore
			// still catches it.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email" ,"public_profile","user_friends"));
			
			LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted( JSONObject jsonObject, GraphResponse graphResponse) {
							try {
								f_id = jsonObject.getString("id");
								f_email = jsonObject.getString("email");
								f_name = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name");
								f_raw_data = jsonObject.toString();
								f_token = loginResult.getAccessToken().getToken();
								// The expiry is read from the SDK's current token, not from
								// loginResult, while the token string and permissions come from
								// loginResult.
								expires_at = "" + AccessToken.getCurrentAccessToken().getExpires().getTime();
								permissions = loginResult.getAccessToken().getPermissions();

							} catch (Exception e) {

							}
							runOnUiThread( new Runnable() {
								@Override
								public void run() {
									if (!f_email.equalsIgnoreCase("") && !f_name.equalsIgnoreCase("")) {
										(new callSignupFB()).execute();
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

				// Cancel and error are only logged. No dialog appears, and no progress HUD was
				// opened that would need closing.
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

	/** ActivityForResult called after authenticating user from facebook */
	public static CallbackManager callbackmanager;
	/**
	 * Results go to the Facebook CallbackManager first. After that, any RESULT_OK closes this
	 * screen, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackmanager.onActivityResult(requestCode, resultCode, data);

		Log.e("BridevelActivity", "onACtivityResult called");

		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		// The sign-up and sign-in Facebook buttons run the same flow, because the server call in
		// callSignupFB covers both cases.
		if (v == btnFbSignUp) {
			onFblogin();
		}
		if (v == btnFbSignIn) {
			onFblogin();
		}

		if (v == btnForgotPass) {
			MailDialog();
		}
		
		// Reachable only after isValid has enabled the button, which needs e1 through e4 all equal
		// to 1.
		if (v == btnSignUp) {

			(new callSignup()).execute();
		}

		if (v == btnSignIn) {

			(new callSignIn()).execute();
		}

		if (v == btnClose) {

			// Closes this screen and starts MainActivity with NEW_TASK and CLEAR_TASK, so
			// MainActivity becomes the only activity in a new task.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					BridevelActivity.this.finish();
					Intent i = new Intent(BridevelActivity.this,
							MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);

				}
			});

		}

		if (v == btnTerms) {

			Intent i = new Intent(BridevelActivity.this, Terms.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
		}

		// Swaps the visible form and the title colours. Going back to sign-up hides v2 with
		// INVISIBLE rather than GONE, so the sign-in form still takes up layout space.
		if (v == sw) {

			if (sw1 == 0) {
				sw1 = 1;

				sw.setImageResource(R.drawable.sign_in);
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.VISIBLE);
				tvSignIn.setTextColor(Color.parseColor("#FF5B33"));
				tvSignUp.setTextColor(Color.parseColor("#91918A"));

			} else {

				sw1 = 0;

				sw.setImageResource(R.drawable.sign_up);
				v2.setVisibility(View.INVISIBLE);
				v1.setVisibility(View.VISIBLE);
				tvSignUp.setTextColor(Color.parseColor("#FF5B33"));
				tvSignIn.setTextColor(Color.parseColor("#91918A"));
			}
		}
	}

	/**
	 * A borderless dialog that explains the email field. It is sized to the full width and height
	 * from Utilities.GetScreenDimensions and anchored to the top.
	 */
	public void InfoDialog() {

		final Dialog info = new Dialog(BridevelActivity.this,
				R.style.ThemeDialogCustom);
		info.requestWindowFeature(Window.FEATURE_NO_TITLE);
		info.getWindow().setWindowAnimations(R.style.DialogAnimation);
		RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(
				BridevelActivity.this, R.layout.emainfo, null);

		TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvWhy);
		tv2.setTypeface(Bold);

		((TextView) layout_messages.findViewById(R.id.tvEmailInfo))
		.setTypeface(Regular);
		((TextView) layout_messages.findViewById(R.id.tvOk))
		.setTypeface(Bold);

		RelativeLayout Close = (RelativeLayout) layout_messages
		.findViewById(R.id.okbtn);
		Close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				info.dismiss();

			}
		});

		info.setContentView(layout_messages);

		int[] size = Utilities.GetScreenDimensions(BridevelActivity.this);

		// The window attributes are changed after setContentView and before show, and size[0] is
		// taken as width and size[1] as height.
		info.getWindow().getAttributes().width = size[0];
		info.getWindow().getAttributes().height = size[1];
		info.getWindow().getAttributes().gravity = Gravity.TOP;

		info.show();
	}

	/**
	 * Kept as a field so callResetPass can close the reset dialog once the server reports success.
	 */
	Dialog add_mail;

	/**
	 * Shows msg in a full-size dialog anchored to the top. The error paths of the network tasks
	 * and the Facebook flow all use it.
	 */
	public void ErrorDialog(String msg) {

		final Dialog errorDia = new Dialog(BridevelActivity.this,
				R.style.ThemeDialogCustom);
		errorDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDia.getWindow().setWindowAnimations(R.style.DialogAnimation);
		RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(
				BridevelActivity.this, R.layout.error_dia, null);

		TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvErrorTitle);
		tv2.setTypeface(Bold);

		((TextView) layout_messages.findViewById(R.id.tvErrorMsg))
		.setTypeface(Regular);
		((TextView) layout_messages.findViewById(R.id.tvErrorMsg)).setText(msg);
		((TextView) layout_messages.findViewById(R.id.tvok)).setTypeface(Bold);

		RelativeLayout Close = (RelativeLayout) layout_messages.findViewById(R.id.btnok);
		Close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				errorDia.dismiss();

			}
		});

		errorDia.setContentView(layout_messages);

		int[] size = Utilities.GetScreenDimensions(BridevelActivity.this);

		errorDia.getWindow().getAttributes().width = size[0];
		errorDia.getWindow().getAttributes().height = size[1];
		errorDia.getWindow().getAttributes().gravity = Gravity.TOP;

		errorDia.show();
	}

	/**
	 * Enables sign-up only when all four sign-up flags are 1. e2 reaches 1 only from a callUser
	 * reply, so the button waits for the username lookup.
	 */
	public void isValid() {
		if (e1 == 1 && e2 == 1 && e3 == 1 && e4 == 1) {
			btnSignUp.setBackgroundResource(R.drawable.leave_btn);
			btnSignUp.setEnabled(true);
		} else {
			btnSignUp.setEnabled(false);
			btnSignUp.setBackgroundResource(R.drawable.leave_press);
			btnSignUp.getBackground().setAlpha(100);
		}

	}

	/**
	 * The sign-in check: needs a valid email (e5) and a password longer than six characters (e6).
	 */
	public void isValidEmailAndPasswordCombo() {
		if (e5 == 1 && e6 == 1) {
			btnSignIn.setBackgroundResource(R.drawable.leave_btn);
			btnSignIn.setEnabled(true);
		} else {
			btnSignIn.setEnabled(false);
			btnSignIn.setBackgroundResource(R.drawable.leave_press);
			btnSignIn.getBackground().setAlpha(100);
		}

	}

	/**
	 * Enables sign-in without checking e5 or e6.
	 */
	public void isValid1() {
		btnSignIn.setBackgroundResource(R.drawable.leave_btn);
		btnSignIn.setEnabled(true);
	}

	/**
	 * Builds the reset-password dialog. Its field validates the email live, and submit hands the
	 * trimmed address to callResetPass through the email field.
	 */
	public void MailDialog() {

		add_mail = new Dialog(BridevelActivity.this, R.style.ThemeDialogCustom);
		add_mail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		add_mail.getWindow().setWindowAnimations(R.style.DialogAnimation);

		RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(
				BridevelActivity.this, R.layout.reset_pass, null);

		final RelativeLayout btnSubmit = (RelativeLayout) layout_messages
		.findViewById(R.id.add_fb_submit);

		// The button starts disabled but with the active background. Only setEnabled blocks taps
		// until a valid email is typed.
		btnSubmit.setEnabled(false);
		btnSubmit.setBackgroundResource(R.drawable.leave_btn);

		TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvfb);
		tv2.setTypeface(Regular);
		btnSubmit.setAlpha(1.0f);

		final EditText ed = (EditText) layout_messages
		.findViewById(R.id.add_fb_ed);
		ed.setTypeface(Regular);
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String str = s.toString().replaceAll(" ", "");
				if (!(s.toString()).equals(str)) {
					ed.setText(str);
					ed.setSelection(str.length());
					// Returns because setText has already run this watcher again with the stripped
					// text.
					return;
				}

				if (GeneralUtils.isValidEmail((s.toString()).trim())) {
					ed.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.correct1, 0);
					btnSubmit.setBackgroundResource(R.drawable.leave_btn);
					btnSubmit.setEnabled(true);
				} else {
					ed.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.unavailable, 0);
					// An invalid address disables the button but leaves its background unchanged.
					btnSubmit.setEnabled(false);
				}

			}
		});

		((TextView) layout_messages.findViewById(R.id.tvsubmit))
		.setTypeface(Bold);
		((TextView) layout_messages.findViewById(R.id.tvsubmit))
		.setText("SEND EMAIL");

		ImageView Close = (ImageView) layout_messages
		.findViewById(R.id.ivClose);
		Close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				add_mail.dismiss();

			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(ed.getText().toString()).equalsIgnoreCase("")) {
					// Stored in the activity field because callResetPass reads email in
					// doInBackground instead of taking it as a parameter.
					email = ed.getText().toString().trim();

					(new callResetPass()).execute();

				}
			}
		});

		add_mail.setContentView(layout_messages);

		int[] size = Utilities.GetScreenDimensions(BridevelActivity.this);

		add_mail.getWindow().getAttributes().width = size[0];
		add_mail.getWindow().getAttributes().height = size[1];
		add_mail.getWindow().getAttributes().gravity = Gravity.TOP;

		add_mail.show();

	}

	/**
	 * doInBackground only builds the parameter list. The request itself is sent from onPostExecute
	 * through Utilities.postData, and the result comes back as a Message whose Bundle holds
	 * "error" and "data".
	 */
	class callResetPass extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(BridevelActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", email));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The Handler is created here on the main thread, so handleMessage runs there too, and
			// runOnUiThread inside it runs its body immediately.
			Utilities.postData(Utils.URL + Utils.U8, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							Bundle b = msg.getData();

							// An empty "error" string counts as a reply. Any other value closes
							// the HUD and shows the network error.
							if (b.getString("error").length() == 0) {

								final String JsonString = b.getString("data");
								Log.e("Response", JsonString);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										mProgressHUD.dismiss();

										try {

											jObj = new JSONObject(JsonString);

											// A reply with success "false" and a message shows
											// that message. A reply with success "true" closes the
											// reset dialog. A missing "success" key throws and is
											// passed to AirbrakeNotifier.
											if (jObj.getString("success")
													.equals("false")
													&& jObj.has("message")) {

												ErrorDialog(jObj.getString("message"));

											}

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

								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										BridevelActivity.this);
							}

							// Returning false means the message is not marked as handled, so the
							// Handler's own handleMessage also runs, and that does nothing here.
							return false;
						}
					}));

		}
	}

	class callSignIn extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(BridevelActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			// Sends the sign-in fields edEmail1 and edPass1, not the sign-up edEmail and edPass.
			pair.add(new BasicNameValuePair("email", edEmail1.getText().toString()));
			pair.add(new BasicNameValuePair("password", edPass1.getText().toString()));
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
							Bundle b = msg.getData();
							if (b.getString("error").length() == 0) {
								final String JsonString = b.getString("data");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();
										try {

											jObj = new JSONObject(JsonString);
											// Any reply containing "user" counts as a login,
											// whatever its "success" value.
											if (jObj.has("user")) {

												JSONObject jo = jObj.getJSONObject("user");

												// Keys are saved one at a time. If one is missing,
												// getString throws: the keys before it stay saved,
												// and CampaignAll does not open.
												Utils.saveSharedData(BridevelActivity.this, "token", jo.getString("token"));
												Utils.saveSharedData(BridevelActivity.this, "email", jo.getString("email"));
												Utils.saveSharedData(BridevelActivity.this, "name", jo.getString("name"));
												Utils.saveSharedData(BridevelActivity.this, "username", jo.getString("username"));
												Utils.saveSharedData(BridevelActivity.this, "id", jo.getString("id"));

												Utils.saveSharedData(BridevelActivity.this, Utils.AVTAR_TAG, jo.getString("avatar_url"));

												Utilities.setUserCookie(getApplicationContext(), jo.getString("token"));

												// The campaigns value is kept as a raw JSON string
												// in the static Utils.JSON_CATEGORY for the next
												// screen.
												Utils.JSON_CATEGORY = jObj.getString("campaigns");

												// This code is already on the main thread, so this
												// runnable runs at once. finish() comes after
												// startActivity so the transition can play.
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Intent i = new Intent(BridevelActivity.this,	CampaignAll.class);
														startActivity(i);
														overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
														finish();
													}
												});
											} else if (jObj.getString("success").equals("false")) {
												ErrorDialog(jObj.getString("message"));
												
											}

										} catch (Exception e) {

											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								mProgressHUD.dismiss();

								Utilities.ShowErrorMessage("Error",	getString(R.string.network_disconnect),	BridevelActivity.this);
							}
							return false;
						}
					}));

		}
	}

	/**
	 * Checks a username without a progress HUD, because the username watcher starts one of these
	 * on every edit from three characters up.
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
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();
			pair
			.add(new BasicNameValuePair("q", edUsername.getText()
					.toString()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.U6, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							Bundle b = msg.getData();

							if (b.getString("error").length() == 0) {

								final String JsonString = b.getString("data");
								Log.e("Response", JsonString);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Drops stale replies. For example, after typing "ann" and
										// then "anna", the reply for "ann" no longer matches the
										// field and is ignored, and e2 stays 0 until the reply for
										// "anna" arrives.
										if (!pair.get(0).getValue().equals(edUsername.getText().toString())) {
											return;
										}
										try {

											jObj = new JSONObject(JsonString);
											if (jObj.getString("success").equals(
													"true")) {

												// The name must be both available and valid.
												// Otherwise ivWhat1 shows the unavailable icon.
												if (jObj.getString(
														"username_available")
														.equals("true")
														&& jObj.getString(
																"username_valid")
																.equals("true")) {
													e2 = 1;
													((ImageView) findViewById(R.id.ivWhat1))
													.setImageResource(R.drawable.correct1);

												} else {
													e2 = 0;
													((ImageView) findViewById(R.id.ivWhat1))
													.setImageResource(R.drawable.unavailable);

												}

											}
											// If success is not "true", e2 keeps the 0 that the
											// watcher set, so sign-up stays disabled.
											isValid();

										} catch (Exception e) {

											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								// Every failed lookup shows the network error, and with several
								// edits in flight that can mean several messages.
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										BridevelActivity.this);
							}

							return false;
						}
					}));

		}
	}

	class callSignup extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(BridevelActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the four sign-up fields plus language. These are the fields that e1–e4
			// validated.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", edEmail.getText().toString()));
			pair.add(new BasicNameValuePair("username", edUsername.getText().toString()));
			pair.add(new BasicNameValuePair("name", edFullname.getText().toString()));
			pair.add(new BasicNameValuePair("password", edPass.getText().toString()));
			pair.add(new BasicNameValuePair("language", locale));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.U4, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					Bundle b = msg.getData();

					if (b.getString("error").length() == 0) {

						final String JsonString = b.getString("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mProgressHUD.dismiss();
								try {

									jObj = new JSONObject(JsonString);
									// Uses the same success rule and the same save order as
									// callSignIn, so a missing key leaves the profile partly
									// saved.
									if (jObj.has("user")) {

										JSONObject jo = jObj.getJSONObject("user");

										Utils.saveSharedData(BridevelActivity.this, "token", jo.getString("token"));
										Utils.saveSharedData(BridevelActivity.this, "email", jo.getString("email"));
										Utils.saveSharedData(BridevelActivity.this, "name", jo.getString("name"));
										Utils.saveSharedData(BridevelActivity.this, "username", jo.getString("username"));
										Utils.saveSharedData(BridevelActivity.this, "id", jo.getString("id"));

										Utils.saveSharedData(BridevelActivity.this, Utils.AVTAR_TAG, jo.getString("avatar_url"));

										Utilities.setUserCookie(getApplicationContext(), jo.getString("token"));

										Utils.JSON_CATEGORY = jObj.getString("campaigns");

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												Intent i = new Intent(BridevelActivity.this,	CampaignAll.class);
												startActivity(i);
												overridePendingTransition(R.anim.pull_in_right,	R.anim.push_out_left);
												finish();
											}
										});
									} else {

										// Shows the server's message only when success is "false".
										// Any other reply without "user" changes nothing on
										// screen.
										if (jObj.getString("success").equals("false")) {

											ErrorDialog(jObj.getString("message"));
										} 
									}

								} catch (Exception e) {

									AirbrakeNotifier.notify(e);
								}
							}
						});

					} else {
						mProgressHUD.dismiss();

						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect),
								BridevelActivity.this);
					}

					return false;
				}
			}));

		}
	}

	class callSignupFB extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jObj;
		JSONArray Jary;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(BridevelActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Uses the Facebook email as the username too and sends an empty password, plus the
			// Facebook id, token, expiry, raw reply and permissions.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", f_email));
			pair.add(new BasicNameValuePair("username", f_email));
			pair.add(new BasicNameValuePair("name", f_name));
			pair.add(new BasicNameValuePair("password", ""));
			pair.add(new BasicNameValuePair("language", locale));
			pair.add(new BasicNameValuePair("fbuid", f_id));
			pair.add(new BasicNameValuePair("access_token", f_token));
			pair.add(new BasicNameValuePair("expires_at", expires_at));
			pair.add(new BasicNameValuePair("raw_response", f_raw_data));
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

							Bundle b = msg.getData();

							if (b.getString("error").length() == 0) {

								final String JsonString = b.getString("data");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();
										try {

											jObj = new JSONObject(JsonString);
											// A reply containing "user" is handled exactly as in
											// callSignup: profile saved, cookie set and
											// CampaignAll opened.
											if (jObj.has("user")) {

												JSONObject jo = jObj.getJSONObject("user");

												Utils.saveSharedData(BridevelActivity.this, "token", jo.getString("token"));
												Utils.saveSharedData(BridevelActivity.this, "email", jo.getString("email"));
												Utils.saveSharedData(BridevelActivity.this, "name", jo.getString("name"));
												Utils.saveSharedData(BridevelActivity.this, "username", jo.getString("username"));
												Utils.saveSharedData(BridevelActivity.this, "id", jo.getString("id"));

												Utils.saveSharedData(BridevelActivity.this, Utils.AVTAR_TAG, jo.getString("avatar_url"));

												Utilities.setUserCookie(getApplicationContext(), jo.getString("token"));

												Utils.JSON_CATEGORY = jObj.getString("campaigns");

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Intent i = new Intent(BridevelActivity.this,	CampaignAll.class);
														startActivity(i);
														overridePendingTransition(R.anim.pull_in_right,	R.anim.push_out_left);
														finish();
													}
												});
											} else {
												if (jObj.getString("success").equals("false")) {
													ErrorDialog(jObj.getString("message"));
												} 
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								mProgressHUD.dismiss();

								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										BridevelActivity.this);
							}

							return false;
						}
					}));

		}
	}

	/**
	 * Back ends the whole app process instead of finishing this activity, so no activity below it
	 * is shown.
	 */
	@Override
	public void onBackPressed() {
		android.os.Process.killProcess(android.os.Process.myPid());
		overridePendingTransition(R.anim.push_out_left, R.anim.push_out_right);

	}

}
