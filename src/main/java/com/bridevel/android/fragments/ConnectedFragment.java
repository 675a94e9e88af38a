/*
 * Finishes account creation after a Facebook or Twitter login. The arguments choose the provider
 * and prefill the email, and initViews then picks the endpoint and sets up the checkboxes for that
 * provider. Two text watchers enable the create button only while the email is valid and the
 * trimmed password is longer than six characters. A click reads the fields, builds a parameter map
 * from the provider session and the host BoardingActivity's profile data, and processLoginRequest
 * posts it as JSON. A response holding "user" stores the session fields and replaces the activity
 * with CampaignAll; any other outcome shows an error dialog.
 */
package com.bridevel.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.CampaignAll;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.activities.BoardingActivity;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.utils.GeneralUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedFragment extends Fragment {

	private Context context;
	/**
	 * mRequestUrl is set once in initViews according to the provider; email starts as the argument
	 * value and, like password, is overwritten with the trimmed field text on each create click.
	 */
	private String mRequestUrl, email, password;
	private EditText txtEmail, txtPassword;
	private TextView btnCreateAccount;
	/**
	 * The two validity flags are written only by the text watchers and combined by
	 * enableDisableCreateBtn; isFacebookLogin comes from the arguments and selects the provider
	 * branch everywhere.
	 */
	private boolean isEmailValid, isPasswordValid, isFacebookLogin;
	/**
	 * chkFollow is looked up only on the Twitter branch, which is also the only branch that reads
	 * it.
	 */
	private CheckBox chkPushAction, chkFollow;
	/**
	 * Rebuilt from scratch on every create click, so values from an earlier attempt do not carry
	 * over.
	 */
	private Map<String, String> requestParams;
	private ProgressHUD mProgressHUD;

	/**
	 * The arguments are read back in onCreate, where missing values fall back to false and an
	 * empty email.
	 */
	public static ConnectedFragment newInstance(boolean isFacebook, String email) {

		ConnectedFragment fragment = new ConnectedFragment();
		Bundle args = new Bundle();
		args.putBoolean("IS_FACEBOOK", isFacebook);
		args.putString("EMAIL", email);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFacebookLogin = getArguments().getBoolean("IS_FACEBOOK", false);
		email = getArguments().getString("EMAIL", "");
		context = getActivity();
		mProgressHUD = ProgressHUD.getProgressDialogOnly(context);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View parentView = inflater.inflate(R.layout.fragment_connected,
				container, false);
		initViews(parentView);

		return parentView;
	}

	/**
	 * initializing and setting views data
	 */
	private void initViews(View parentView) {

		txtEmail = (EditText) parentView.findViewById(R.id.txtEmail);
		txtPassword = (EditText) parentView.findViewById(R.id.txtPassword);
		btnCreateAccount = (TextView) parentView
				.findViewById(R.id.btnCreateAccount);
		txtEmail.requestFocus();

		chkPushAction = (CheckBox) parentView.findViewById(R.id.chkPushActions);
		chkPushAction.setTypeface(MyApplication.BIKO_BOLD);

		if (isFacebookLogin) {
			chkPushAction.setOnClickListener(onPushToFacebookClicked);
			// Starts the box in step with whether the current Facebook token already holds
			// publish_actions.
			chkPushAction.setChecked(AccessToken.getCurrentAccessToken()
					.getPermissions().contains("publish_actions"));
			mRequestUrl = Utils.URL + Utils.URL_CREATE_ACCOUNT_FACEBOOK;

		} else {
			chkFollow = (CheckBox) parentView.findViewById(R.id.chkFollowBridevel);
			chkFollow.setTypeface(MyApplication.BIKO_BOLD);
			chkFollow.setVisibility(View.VISIBLE);

			// On the Twitter branch the push checkbox is relabelled for Twitter, and both it and
			// the follow box start checked.
			chkPushAction.setText(getString(R.string.push_actions_to_twitter));
			chkFollow.setChecked(true);
			chkPushAction.setChecked(true);
			
			mRequestUrl =  Utils.URL + "api/v3/users/accounts/create/twitter";
		}

		btnCreateAccount.setOnClickListener(onAccountCreateClicked);
		txtEmail.addTextChangedListener(new EmailTextChangedListener());
		txtPassword.addTextChangedListener(new PasswordTextChangedListener());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after initViews has registered the watchers, so setting the prefilled email fires
		// EmailTextChangedListener and the icon and button state match it straight away.
		txtEmail.setText(email);

	}

	private View.OnClickListener onPushToFacebookClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Asks only when the box has just been checked and the permission is missing;
			// unchecking it sends no request.
			if (chkPushAction.isChecked()
					&& !AccessToken.getCurrentAccessToken().getPermissions()
							.contains("publish_actions")) {

				requestFacebookPublishPermission();
			}

		}
	};

	/**
	 * Asks Facebook for the publish permission; unchecks the box if it is not granted
	 */
	private void requestFacebookPublishPermission() {

		LoginManager.getInstance().logInWithPublishPermissions(getActivity(),
				Arrays.asList("publish_actions"));

		// The login result arrives through BoardingActivity's CallbackManager. On success the box
		// stays checked only if publish_actions was granted.
		LoginManager.getInstance().registerCallback(
				((BoardingActivity) getActivity()).getCallbackManager(),
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						chkPushAction.setChecked(loginResult.getAccessToken()
								.getPermissions().contains("publish_actions"));
					}

					@Override
					public void onCancel() {

						// Cancel and error both uncheck the box, so it never shows a permission
						// that was not granted.
						chkPushAction.setChecked(false);

					}

					@Override
					public void onError(FacebookException error) {

						chkPushAction.setChecked(false);
						Log.e("fberror", "" + error);

					}
				});

	}

	private View.OnClickListener onAccountCreateClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Trimming the password matches the watcher, which also measures the trimmed length;
			// the email watcher already removes spaces, so trimming the email changes nothing.
			email = txtEmail.getText().toString().trim();
			password = txtPassword.getText().toString().trim();

			if (isFacebookLogin) {

				createAccountWithFacebookData();

			} else {

				createAccountWithTwitterData();
			}

		}
	};

	private void createAccountWithFacebookData() {

		JSONObject userDataObj = ((BoardingActivity) getActivity())
				.getFbUserDataObj();

		requestParams = new HashMap<>();

		requestParams.put("email", email);
		// username repeats the typed email.
		requestParams.put("username", email);
		// optString gives an empty string for a missing key, so first_name "Ann" with no last_name
		// sends "Ann " with a trailing space.
		requestParams.put("name", userDataObj.optString("first_name") + " " + userDataObj.optString("last_name"));
		requestParams.put("password", password);
		// Concatenation uses Locale.toString, giving a value such as "en_US".
		requestParams.put("language", getResources().getConfiguration().locale
				+ "");
		requestParams.put("fbuid", userDataObj.optString("id"));
		requestParams.put("access_token", AccessToken
				.getCurrentAccessToken().getToken());
		// The expiry Date is sent as epoch milliseconds.
		requestParams.put("expires_at", AccessToken
				.getCurrentAccessToken().getExpires().getTime()
				+ "");
		// The permission set is sent in its toString form, for example "[email, publish_actions]".
		requestParams.put("permissions", AccessToken
				.getCurrentAccessToken().getPermissions()
				+ "");
		// Checkbox states are sent as the strings "true" or "false".
		requestParams.put("push_actions_to_facebook", chkPushAction.isChecked() +"");

		processLoginRequest();
	}

	private void createAccountWithTwitterData() {

		User userData = ((BoardingActivity) getActivity())
				.getTwitterUserData();

		TwitterSession session = (TwitterSession) Twitter.getSessionManager()
				.getActiveSession();

		requestParams = new HashMap<>();

		requestParams.put("email", email);
		requestParams.put("password", password);
		// On this branch username comes from the Twitter session handle, not from the typed email.
		requestParams.put("username", session.getUserName());	
		requestParams.put("name", userData.name);
		requestParams.put("language", getResources().getConfiguration().locale
				+ "");
		
		requestParams.put("image_url", userData.profileImageUrl);
		// Both the token and the secret come from the active session's auth token.
		requestParams.put("access_token",  ((TwitterAuthToken) session.getAuthToken()).token);
		requestParams.put("access_secret", ((TwitterAuthToken) session.getAuthToken()).secret);
		requestParams.put("push_actions_to_twitter", chkPushAction.isChecked() +"");
		requestParams.put("follow_bridevel", chkFollow.isChecked() +"");

		processLoginRequest();
	}

	/**
	 * This Method is used to process request
	 */
	private void processLoginRequest() {

		// The HUD is shown before the request is queued and is dismissed in both the response and
		// error listeners.
		mProgressHUD.show();

		// The body is non-null, so Volley sends this request as a POST with the map as a JSON
		// object.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mRequestUrl,
				new JSONObject(requestParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						mProgressHUD.dismiss();
						// Success is judged only by the presence of a "user" key, and the body's
						// message, if there is one, is shown otherwise.
						if (response.has("user")) {
							try {
								JSONObject jo = response.getJSONObject("user");
								// getString throws on a missing key, which stops the remaining
								// steps and shows the network message; any values saved before
								// that point stay saved.
								Utils.saveSharedData(context, "token",
										jo.getString("token"));
								Utils.saveSharedData(context, "email",
										jo.getString("email"));
								Utils.saveSharedData(context, "name",
										jo.getString("name"));
								Utils.saveSharedData(context, "username",
										jo.getString("username"));
								Utils.saveSharedData(context, "id",
										jo.getString("id"));
								Utils.saveSharedData(context, Utils.AVTAR_TAG,
										jo.getString("avatar_url"));

								Utilities.setUserCookie(getActivity(),
										jo.getString("token"));
								// The raw campaigns JSON text is kept in a static field for the
								// next screen to read.
								Utils.JSON_CATEGORY = response
										.getString("campaigns");

								Intent i = new Intent(getActivity(),
										CampaignAll.class);
								getActivity().startActivity(i);
								getActivity().overridePendingTransition(
										R.anim.pull_in_right,
										R.anim.push_out_left);
								// Finishing the activity keeps the back button from returning to
								// this sign-up screen.
								getActivity().finish();

							} catch (JSONException e) {
								e.printStackTrace();
								// show error message to user
								Utilities.ShowErrorMessage("Error", 
										 getString(R.string.network_disconnect), getActivity());

							}

						} else {
							// show error message to user
							Utilities.ShowErrorMessage("Error", 
							response.has("message") ? response
									.optString("message"): 
									getString(R.string.network_disconnect) , getActivity());

						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network failures and HTTP error statuses both end here with the generic
						// disconnect message.
						mProgressHUD.dismiss();

						// show error message to user
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), getActivity());

					}
				});

		((MyApplication) getActivity().getApplication())
				.addToRequestQueue(jsonObjectRequest);

	}

	/**
	 * This listener is used to handle email text change
	 */
	private class EmailTextChangedListener implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {

			// Spaces are stripped and the text is written back; setText runs this watcher again on
			// the cleaned text, so the return avoids validating twice, and the cursor moves to the
			// end.
			String result = s.toString().replaceAll(" ", "");
			if (!s.toString().equals(result)) {
				txtEmail.setText(result);
				txtEmail.setSelection(result.length());
				return;
			}
			// Empty text shows the question icon, valid text the correct icon and anything else
			// the unavailable icon; every branch updates the button.
			if (result.length() == 0) {
				txtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.qu_icon, 0);
				isEmailValid = false;
				enableDisableCreateBtn();
			} else if (GeneralUtils.isValidEmail(s.toString())) {
				isEmailValid = true;
				enableDisableCreateBtn();
				txtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.correct1, 0);
			} else {
				isEmailValid = false;
				enableDisableCreateBtn();
				txtEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.unavailable, 0);
			}
		}

	}

	/**
	 * This listener is used to handle password text change
	 */
	private class PasswordTextChangedListener implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {

			// Requires at least seven characters after trimming, so "abcdef" fails and "abcdefg"
			// passes.
			if (s.toString().trim().length() > 6) {
				isPasswordValid = true;
			} else {
				isPasswordValid = false;
			}
			enableDisableCreateBtn();
		}

	}

	/**
	 * enable or disable the create account button
	 */
	private void enableDisableCreateBtn() {

		if (isEmailValid && isPasswordValid) {
			btnCreateAccount.setEnabled(true);
		} else {
			btnCreateAccount.setEnabled(false);
		}

	}

}
