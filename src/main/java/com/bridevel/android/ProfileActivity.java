/*
 * Shows one user's profile. onCreate reads the user id, and an optional username for the title,
 * from the launching intent and calls getUserInfo, which requests the profile from the server
 * behind a blocking progress dialog. The response handler sets the header title, starts the avatar
 * download, and for each non-empty campaign array (created or joined) adds a count header plus one
 * row per campaign built by BuildCampaigns. Each row opens CampaignActivity for its campaign id.
 * The username saved from the response is later handed to User.showSendMessage.
 */
package com.bridevel.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.Models.User;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {
	private String TAG = "ProfileActivity";
	/**
	 * Profile id from the "id" intent extra; it becomes the id query parameter of the profile
	 * request and is passed to the send-message flow.
	 */
	private String userId;
	private Dialog dialog_messages;
	private LinearLayout layout_messages;
	/**
	 * Keeps onCreate from issuing the profile request twice; getUserInfo sets it as soon as the
	 * request is sent, not when the response arrives.
	 */
	private boolean blnLoadedDate = false;
	/**
	 * Username from the last profile response; it stays null until the response is parsed, so
	 * showSendMessage passes null before then.
	 */
	private String _userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utilities.addScanButton(this, R.layout.layout_profile));
		this.findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);

		Bundle bundle = this.getIntent().getExtras();
		// getExtras() is null when the intent carries no extras, so this activity must be started
		// with a bundle holding "id".
		this.userId = bundle.getString("id");
		Log.d(TAG, "Got userId back: " + this.userId);

		// The passed username fills the title at once; the response handler later overwrites it
		// with the server's username.
		if (bundle.getString("username") != null && bundle.getString("username").length() > 0) {
			((TextView) this.findViewById(R.id.txt_additional_header_page_title)).setText(bundle.getString("username"));
		}

		if (!blnLoadedDate) {
			this.getUserInfo();
		}
	}

	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void getUserInfo() {
		// A non-cancelable dialog blocks the screen until the handler dismisses it, which it does
		// on success and on error alike.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The body is empty; every argument travels in the URL.
		List<NameValuePair> params = new ArrayList<NameValuePair>(0);

		String url = BridevelActivity.hostUrl + "/api/v2/users/profile?id=" + userId;
		url = Utilities.AddUserToken(url, this);
		Log.d(TAG, "url: " + url);

		// The Handler is built here on the main thread, so its callback runs there when postData
		// delivers a message carrying "error" and "data" strings.
		Utilities.postData(url, params, new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String postError = msg.getData().getString("error");
				String response = msg.getData().getString("data");
				Log.d(TAG, "Got info: " + response);
				progressDialog.dismiss();

				// An empty error string means success; any other value skips parsing and is shown
				// in an error message.
				if (postError.length() == 0) {
					try {
						// A missing "user", "created_campaigns", "joined_campaigns", "avatar_url"
						// or "username" key throws before any view is changed, and the catch below
						// reports it.
						JSONObject jsonResponse = new JSONObject(response);
						JSONObject jsonUser = jsonResponse.getJSONObject("user");
						final JSONArray createdCampaigns = jsonResponse.getJSONArray("created_campaigns");
						final JSONArray joinedCampaigns = jsonResponse.getJSONArray("joined_campaigns");

						final String avatarUrl = jsonUser.getString("avatar_url");
						final String username = jsonUser.getString("username");
						_userName = username;

						runOnUiThread(new Runnable() {
							public void run() {
								((TextView) ProfileActivity.this.findViewById(R.id.txt_additional_header_page_title)).setText(username);
	
								// org.json's getString turns a JSON null into the text "null", so
								// both checks are needed to skip an absent avatar.
								if (null != avatarUrl && !avatarUrl.equals("null")) {
									final ImageView img_user_profile = (ImageView) ProfileActivity.this.findViewById(R.id.img_user_profile);
	
									// The download targets an off-screen ImageView; the callback
									// then copies its bitmap, with rounded corners, into the
									// visible profile image, which stays hidden if no bitmap
									// arrived.
									final ImageView image = new ImageView(ProfileActivity.this);
									Utilities.DownloadImageTask dit = new Utilities.DownloadImageTask(image, new Handler(new Handler.Callback() {
										public boolean handleMessage(Message message) {
											if (((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
												img_user_profile.setImageBitmap(Utilities.getRoundedCornerBitmap(((BitmapDrawable) image.getDrawable()).getBitmap()));
	
												img_user_profile.setVisibility(View.VISIBLE);
											} else {
												Log.d(TAG, "Image bitmap is null");
											}
	
											return false;
										}
									}));
	
									dit.execute(avatarUrl);
								}
	
							}
						});

						// Each header row lands above its campaign rows because runOnUiThread runs
						// at once on the main thread (or queues in order otherwise), and
						// BuildCampaigns posts its rows the same way afterwards.
						if (createdCampaigns.length() > 0) {
							final LinearLayout linearlayout_profile_created_campaigns = (LinearLayout) ProfileActivity.this.findViewById(R.id.linearlayout_profile_created_campaigns);
							final int countCreatedCampaigns = createdCampaigns.length();

							runOnUiThread(new Runnable() {
								public void run() {
									linearlayout_profile_created_campaigns.setVisibility(View.VISIBLE);

									// The campaign row layout doubles as a header, with its icon
									// and arrow hidden so only the centred title shows.
									LinearLayout layout_List_campaigns_header = (LinearLayout) ViewGroup.inflate(ProfileActivity.this, R.layout.layout_list_campaigns, null);
									layout_List_campaigns_header.findViewById(R.id.campaign_list_icon).setVisibility(View.GONE);
									layout_List_campaigns_header.findViewById(R.id.img_list_campaign_right_arrow).setVisibility(View.GONE);
									TextView txtTitle = ((TextView) layout_List_campaigns_header.findViewById(R.id.campaign_list_title));
									// With 3 created campaigns the title is the Manages string,
									// then "3", then the campaigns string, joined by spaces.
									txtTitle.setText(getResources().getString(R.string.Manages) + " " + countCreatedCampaigns + " " + getResources().getString(R.string.campaigns));
									// The two gravity flags share no bits, so their sum equals
									// Gravity.CENTER.
									txtTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
									linearlayout_profile_created_campaigns.addView(layout_List_campaigns_header);
								}
							});

							for (int i = 0; i < createdCampaigns.length(); i++) {
								BuildCampaigns(createdCampaigns.getJSONObject(i), linearlayout_profile_created_campaigns);
							}
						}

						if (joinedCampaigns.length() > 0) {
							final LinearLayout linearlayout_profile_joined_campaigns = (LinearLayout) ProfileActivity.this.findViewById(R.id.linearlayout_profile_joined_campaigns);
							final int countJoinedCampaigns = joinedCampaigns.length();
							runOnUiThread(new Runnable() {
								public void run() {
									linearlayout_profile_joined_campaigns.setVisibility(View.VISIBLE);

									LinearLayout layout_List_campaigns_header = (LinearLayout) ViewGroup.inflate(ProfileActivity.this, R.layout.layout_list_campaigns, null);
									layout_List_campaigns_header.findViewById(R.id.campaign_list_icon).setVisibility(View.GONE);
									layout_List_campaigns_header.findViewById(R.id.img_list_campaign_right_arrow).setVisibility(View.GONE);
									TextView txtTitle = ((TextView) layout_List_campaigns_header.findViewById(R.id.campaign_list_title));
									// For example, 2 joined campaigns give "SUPPORTS 2 CAMPAIGNS".
									txtTitle.setText("SUPPORTS " + countJoinedCampaigns + " CAMPAIGNS");
									txtTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
									linearlayout_profile_joined_campaigns.addView(layout_List_campaigns_header);
								}
							});

							for (int i = 0; i < joinedCampaigns.length(); i++) {
								BuildCampaigns(joinedCampaigns.getJSONObject(i), linearlayout_profile_joined_campaigns);
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "Error parsing user profile", e);
						Utilities.ShowErrorMessage("Error", "Error getting user profile: " + e.getMessage(), ProfileActivity.this);
					}
				} else {
					Utilities.ShowErrorMessage("Error", "Error getting user profile: " + postError, ProfileActivity.this);
				}
				return false;
			}
		}));

		// Set right after the request is queued, while the response is still pending.
		blnLoadedDate = true;
	}

	/**
	 * Builds one clickable row from a campaign object that has "original_image_url", "title" and
	 * "id". It then queues the thumbnail download and the append to layout_destination on the UI
	 * thread. If any key is missing, the JSONException is caught here, that campaign gets no row,
	 * and the caller goes on with the rest.
	 */
	private void BuildCampaigns(JSONObject campaign, final LinearLayout layout_destination) {
		try {
			final LinearLayout layout_List_campaigns = (LinearLayout) ViewGroup.inflate(ProfileActivity.this, R.layout.layout_list_campaigns, null);

			final ImageView campaign_list_icon = (ImageView) layout_List_campaigns.findViewById(R.id.campaign_list_icon);
			// Swaps the image size folder in the URL, e.g. "img/original/a.png" becomes
			// "img/s_thumb/a.png".
			final String avatar_url = campaign.getString("original_image_url").replace("original/", "s_thumb/");
			((TextView) layout_List_campaigns.findViewById(R.id.campaign_list_title)).setText(campaign.getString("title"));

			final String campaignId = campaign.getString("id");
			// Passes the campaign id under "id", the key that this activity also reads for its own
			// user id.
			layout_List_campaigns.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ProfileActivity.this, CampaignActivity.class);
					intent.putExtra("id", campaignId);
					ProfileActivity.this.startActivity(intent);
				}
			});

			runOnUiThread(new Runnable() {
				public void run() {
					Utilities.DownloadImageTask dit = new Utilities.DownloadImageTask(campaign_list_icon, new Handler(new Handler.Callback() {
						public boolean handleMessage(Message message) {
							// The icon is shown only once the download task reports back.
							campaign_list_icon.setVisibility(View.VISIBLE);
							return false;
						}
					}));
					dit.execute(avatar_url);

					layout_destination.addView(layout_List_campaigns);
				}
			});
		} catch (JSONException e) {
		}
	}

	public void GoBack(View v) {
		// Back first closes an open message dialog and clears the reference; only when none is
		// open does it finish the activity.
		if (dialog_messages != null) {// if currently on popup send message,
										// view then clear it
			dialog_messages.dismiss();
			dialog_messages = null;
		} else {
			this.finish();
		}
	}

	public void showSendMessage(View v) {
		User user = new User();
		// The callback ignores whatever the send-message flow reports.
		user.showSendMessage(userId, _userName, this, new Handler(new Handler.Callback() {
			public boolean handleMessage(Message message) {
				return false;
			}
		}));
	}

	public void SendMessage(View v) {
	}

	private void hideKeyBoard() {
		EditText txtSearchBox = (EditText) layout_messages.findViewById(R.id.txt_send_message);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtSearchBox.getWindowToken(), 0);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
		return true;
	}

}
