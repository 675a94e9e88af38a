/*
 * Shows a tab that lists the user's friends from the Facebook Graph API and has a button that
 * opens the app invite dialog. Both paths first check for a current, unexpired access token.
 * Without one, they start a read-permission login and go on from that login's success callback.
 * The static callbackmanager is created again each time the tab becomes visible, and
 * onActivityResult forwards login results to it. Friends come from /me/friends, are parsed by
 * DataParser into facebookFriendsList, and are bound to the ListView through a new adapter.
 */
package com.bridevel.android.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.adapters.FacebookFriendsListAdapter;
import com.bridevel.android.bean.FacebookFriendItem;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.parser.DataParser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public  class TabFragmentFacebookInvite extends Fragment{
	   View rootView;
	   ListView lv;
	   /**
	    * Static, so every instance shares one manager. setUserVisibleHint replaces it on each
	    * visibility, and onActivityResult forwards results to whichever one is current.
	    */
	   public static CallbackManager callbackmanager;

	  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	   
	   // attachToRoot is false because the fragment manager attaches the returned view to the
	   // container itself.
	   rootView = inflater.inflate(R.layout.tab_fb, container,false);
	   rootView.findViewById(R.id.btnInvitefb).setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			   inviteFacebookFriends();
		   } });
	   listFriends = (ListView)rootView.findViewById(R.id.friendsList);
	   txtEmptyView=(TextView)rootView.findViewById(R.id.empty);
	   // The ListView shows txtEmptyView while it has no adapter or the adapter has no rows, which
	   // covers the time before the friends request completes.
	   listFriends.setEmptyView( txtEmptyView);
	   return rootView;
	  }
	    private ListView listFriends;
		private ProgressHUD mProgressHUD;
		private FacebookFriendsListAdapter fbFriendsListAdapter;

		private ArrayList<FacebookFriendItem> facebookFriendsList;
		private TextView txtEmptyView;
		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);


			// Starts empty, and setUserVisibleHint treats an empty list as not loaded, so the
			// friends request still runs when the tab is shown.
			facebookFriendsList = new ArrayList<>();

			// Created once here and reused by every friends request to show and hide progress.
			mProgressHUD = ProgressHUD.getProgressDialogOnly(getActivity());
	        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		}


		private void loadFacebookFriends() {
			if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
				graphRequestFriendsList();
	        }else{
			// The login opens another screen. Its result comes back later through
			// onActivityResult, so the callback registered just below is already in place when it
			// arrives.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
            LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					graphRequestFriendsList();


				}

				@Override
				public void onCancel() {
					// On cancel or error the list stays empty, so login is attempted again the
					// next time the tab becomes visible.
					Log.d("fb", "On cancel");
				}

				@Override
				public void onError(FacebookException error) {
					Log.d("fb", error.toString());
				}
			});
    }
		}
	    String f_id;
		/**
		 * Same token check and login fallback as loadFacebookFriends, but it goes on to the invite
		 * dialog instead of the friends list.
		 */
		private void inviteFacebookFriends() {
			if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
				graphRequestInviteFriends();
	        }else{
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
				LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						graphRequestInviteFriends();


					}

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
		
		
		/**
		 * The /me response is not read. The invite dialog opens once the request completes, and
		 * any exception while building or showing it is logged.
		 */
		private void graphRequestInviteFriends(){
			GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					try {
						String sharelink = "https://applink.example/invite";
						String previewImageUrl = "https://cdn.example/images/app/preview.png";
						AppInviteContent content = new AppInviteContent.Builder()
								.setApplinkUrl(sharelink)
								.setPreviewImageUrl(previewImageUrl)
								.build();

						AppInviteDialog appInviteDialog = new AppInviteDialog(getActivity());
						// This callback is registered on a freshly created CallbackManager,
						// separate from the static callbackmanager.
						appInviteDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<AppInviteDialog.Result>() {
							@Override
							public void onSuccess(AppInviteDialog.Result result) {




								// Switches to the UI thread before building the success Dialog,
								// because views must be created and shown there.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {




										final Dialog dialog1=new Dialog(getActivity());
										dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

										dialog1.setContentView(R.layout.sucess);
										dialog1.show();
										// Close the success dialog automatically after two seconds
										final Handler handler = new Handler();
										final Runnable runnable = new Runnable() {
											@Override
											public void run() {
												// The check skips dismissing when the user has
												// already closed the dialog within the two seconds.
												if (dialog1.isShowing()){
													dialog1.dismiss();
												}
											}
										};
										handler.postDelayed(runnable, 2000);
									}
								});


							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onError(FacebookException e) {

								Log.e("AAA", "onError message = " + e.getMessage());
							}
						});
						// The static show call displays the invite with the content built above.
						AppInviteDialog.show(getActivity(), content);


					} catch (Exception e) {
						Log.e("fb", "Invite dialog failed", e);
					}

				}
			});
			Bundle parameters = new Bundle();
			// These fields only shape the /me request; the callback ignores the returned object.
			parameters.putString("fields", "id, first_name, last_name, email");
			graphRequest.setParameters(parameters);
			graphRequest.executeAsync();
		}


		private void graphRequestFriendsList() {
			// The check avoids calling show again while the progress dialog is already visible
			// from an earlier request.
			if(mProgressHUD!=null&&!mProgressHUD.isShowing())
			mProgressHUD.show();
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET,new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {
					// The progress dialog is hidden before the response is inspected, so it also
					// goes away on errors or empty responses.
					if(mProgressHUD!=null)
						mProgressHUD.hide();
					Log.e("facebook friends",""+response);
					if(response!=null){
						JSONObject responseObj = response.getJSONObject();
						if(responseObj!=null){
							// Replaces the list with the parsed result. If the parse yields no
							// friends, the next visibility change triggers another request.
							facebookFriendsList = DataParser.parseFacebookFriends(responseObj);
							loadFacebookFriendsList();
						}
					}
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id, name, email, picture");
			request.setParameters(parameters);
			request.executeAsync();
		}

		private void loadFacebookFriendsList() {
			// A new adapter is built on every load, with resource id 0, and is bound to the
			// freshly parsed list.
			fbFriendsListAdapter = new FacebookFriendsListAdapter(getActivity(), 0, facebookFriendsList);
			listFriends.setAdapter(fbFriendsListAdapter);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Forwarding is needed so the login callbacks registered on callbackmanager receive
			// the result of the login screen.
			callbackmanager.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Work happens only when the tab becomes visible. Each time, the SDK is initialized
			// and a new callbackmanager replaces the previous one before any login can start.
			if (isVisibleToUser) {
				FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
				callbackmanager = CallbackManager.Factory.create();
				if (facebookFriendsList == null || facebookFriendsList.size() == 0) {
					loadFacebookFriends();
				}
			}
		}
}
