/*
 * Ties Facebook session changes to Bridevel sign-in. onCreate builds the UiLifecycleHelper around
 * the shared callback field, and each lifecycle method forwards to it, which is how state changes
 * reach onSessionStateChange. An opened session with no stored Bridevel cookie starts
 * getFBUserDetails. That method shows a blocking progress dialog, asks Facebook for the current
 * user, and passes the Facebook id, email, name, username, token, expiry and a random string to
 * User.CreateLoginUser. The Handler reply stores the returned user in the local database, saves
 * the Bridevel token as the user cookie and moves to BridevelActivity through goHome.
 */
package com.bridevel.android.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.Models.User;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives Facebook login through UiLifecycleHelper. When a session opens and no Bridevel token is
 * stored, it fetches the Facebook user and creates a Bridevel login.
 */
public class MainFragment extends Fragment {

	public String[] fbRequestId;
	private ProgressDialog progressDialog;
	private static final String TAG = "MainFragment";
	private UiLifecycleHelper uiHelper;
	/**
	 * Forwards every session state change to onSessionStateChange, so all session handling lives
	 * in one method.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private Button sendRequestButton;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returns null, so the fragment adds no views of its own. Only its dialogs and activity
		// switches are visible.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The helper must exist before onResume, onPause, onDestroy and onSaveInstanceState run,
		// because each of them calls it without a null check.
		uiHelper = new UiLifecycleHelper(this.getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}


	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.d(TAG,"onSessionStateChange received: " + state.toString());
		
		if (state.isOpened()) {
			Log.d(TAG,"Session is now Open");
			String bridevel_access_token = Utilities.getUserCookie(getActivity());
			// The user fetch runs only when the stored token is null or empty. A user who already
			// has a Bridevel token is not registered again each time the session opens.
			if (bridevel_access_token == null || bridevel_access_token.length() == 0)
				getFBUserDetails();
			
		} else if (state.isClosed()) {
			if (exception != null)
				Log.d(TAG,"FB Exception: " + exception.getMessage());
			
			Log.d(TAG,"Session is now closed");
		} else if (state.toString().equals("CLOSED_LOGIN_FAILED")) {
			if (exception != null)
				Log.d(TAG,"FB Exception: " + exception.getMessage());
			Log.d(TAG,"Login failed");
		}
	}
	

	public void goHome() {
		Intent i  = new Intent(getActivity(), BridevelActivity.class);
		// CLEAR_TOP together with finishing the current activity keeps the login screen off the
		// back stack once BridevelActivity starts.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		getActivity().finish();
		startActivity(i);
	}

	public void getFBUserDetails() {

		Log.d(TAG,"Working on getting getFBUserDetails");
		Session session = Session.getActiveSession();
		// The dialog cannot be cancelled by the user, so each outcome below either dismisses it or
		// leaves through goHome, which finishes the activity.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.Loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		Log.d(TAG,"Executing Me Request");
		Request.executeMeRequestAsync(session,
				new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser curUser, Response response) {
				FacebookRequestError error = response.getError();
				Log.d(TAG,"Got response back from FB Me");
				
				// A Graph error or a missing user ends the attempt with only the dialog dismissed.
				// The Facebook session stays open and no cookie is written.
				if (error != null || curUser == null)  {
					Log.d(TAG,"Got error: " + error);
					progressDialog.dismiss();
					
				} else {
					final String accessToken = Session.getActiveSession().getAccessToken();
					Log.d(TAG,"Got access token back");
					Date expDate = Session.getActiveSession().getExpirationDate();
					Log.d(TAG,"Got data back");
					Message m = new Message();
					final Map fbUserDetails = curUser.asMap();
					String email = "";
					// If the user map has no email, get returns null and toString throws. The
					// catch then leaves email as "", which leads to the unverified-account branch
					// below.
					try {
						email = fbUserDetails.get("email").toString();
					} catch (Exception e) {
					}
					if (email.length() > 0) {

						User.CreateLoginUser(curUser.getId(),email,
								curUser.getName(),curUser.getUsername(),
								accessToken,expDate.toString(),generateString(), new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(final Message msg) {
								String error = msg.getData().getString("error");
								Log.d(TAG,"CreatedLoginUser: " + error);
								// An empty error string means success. The reply bundle then holds
								// the Bridevel token under "token" and the user record as JSON
								// text under "data".
								if (error.length() == 0) {
									
									String bridevel_access_token = msg.getData().getString("token");

									UserDBHandler usersDB = new UserDBHandler(getActivity());
									JSONObject UserItem = null;

									try {
										UserItem = new JSONObject((String) msg.getData().get("data"));
									} catch(JSONException e) {
									}

									// The user data holds tokens, so only its presence is logged
									Log.d(TAG,"Got user data: " + (UserItem.length() > 0));
									try {
										// All nine keys must be present. If one is missing,
										// getString throws JSONException and the user is not
										// stored locally, but the cookie is still set and goHome
										// still runs.
										User user = new User(UserItem.getString("user_id"), UserItem.getString("name"), UserItem.getString("username"), UserItem.getString("email"),
												UserItem.getString("avatar_url"), UserItem.getString("token"), UserItem.getString("fbuid"), UserItem.getString("fb_access_token"), 
												UserItem.getString("fb_expires_at"));
										usersDB.addUser(user);
										Log.d(TAG,"User added");
									} catch (JSONException e) {
										
									}

									Log.d(TAG,"Access_token received");
									// onSessionStateChange checks this cookie, so later session
									// openings skip the Facebook user fetch.
									Utilities.setUserCookie(getActivity(), bridevel_access_token);
									bridevel_access_token = Utilities.getUserCookie(getActivity());

									goHome();
								} else  {
									progressDialog.dismiss();
								}
								return true; 
							}
						}));
					} else {
						// Closing and clearing the token information means the next login starts
						// from a new session instead of reopening this account.
						Session session = Session.getActiveSession();
						if (session != null)
							session.closeAndClearTokenInformation();
						
						progressDialog.dismiss();
						
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						 
						alert.setTitle("Unverified Facebook Account");
						alert.setMessage("This facebook account is not verified so you will not be able to use it with Bridevel. Please use regular sign up process to register.");
						alert.setIcon(R.drawable.icon);

						alert.setNegativeButton("Close", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});	 
						alert.show();
					}
				}
			}
		});
	}
	
	/**
	 * Builds a 10-character string. Each character is drawn uniformly by SecureRandom from 36
	 * lowercase letters and digits, which gives 36^10, about 3.66 × 10^15, possible values.
	 */
	private String generateString() {
	    
		int length = 10;
		SecureRandom rng = new SecureRandom();
	    
		String characters = "abcdefghijklmnopqrstuvwxyz0123456789";

		char[] text = new char[length];
	    for (int i = 0; i < length; i++)
	    	text[i] = characters.charAt(rng.nextInt(characters.length()));
	    
		return new String(text);
	}

}
