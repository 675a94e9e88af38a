/*
 * Opens from a push notification, loads the campaign target named by Utils.campaign_target_id from
 * the server, and hands the result to the YesNo screen. onCreate records the push through
 * PushTokenizer when extras exist, clears the shared Utils lists, then starts getTargetMsg. That
 * task builds the request pairs off the UI thread and posts them in onPostExecute. The response
 * handler copies JSON fields into static Utils fields, then rebuilds them into extras for YesNo
 * and finishes this activity. Since the data passes through Utils statics, the lists must be
 * cleared before each load, or messages from earlier runs would be appended.
 */
package com.bridevel.android.gcm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bridevel.android.R;
import com.bridevel.android.bean.CampaignMessage;
import com.bridevel.android.bean.CompanyItem;
import com.bridevel.android.bean.ContactInfo;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.YesNo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class notification_campaign_target extends Activity {
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras exist only when the starting intent carried them; readPush gets the "push_id"
		// extra, which Bundle.getString returns as null if that key is absent.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			PushTokenizer tokenizer = new PushTokenizer(
					notification_campaign_target.this);
			tokenizer.readPush(bundle.getString("push_id"));
		}

		// The handler only appends, and title and msgs are later read in parallel by index, so all
		// three lists must start empty together.
		Utils.title.clear();
		Utils.msgs.clear();
		Utils.campaign_target_ids.clear();
		new getTargetMsg().execute();
	}

	/**
	 * The background step only reads the stored token and builds the form pairs; the network call
	 * itself starts in onPostExecute through Utilities.postData, which reports back through the
	 * Handler.
	 */
	class getTargetMsg extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		JSONArray jAry;
		private ProgressHUD mProgressHUD;
		String valid;

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(notification_campaign_target.this,
					"", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		protected Void doInBackground(Void... unused) {
			// An empty string is sent as the token when none has been saved.
			String token = Utils.getSharedData(notification_campaign_target.this, "token", "");
			// BUILD NAME VALUE PAIR
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("campaign_target_id",
					Utils.campaign_target_id));
			pair.add(new BasicNameValuePair("token", token));
			return (null);
		}

		protected void onPostExecute(Void unused) {
			// DO SERVER REQUEST
			Utilities.postData(Utils.URL + Utils.TARGET_MSG, pair, new Handler(
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();

							// An empty "error" string marks success; the response body is then
							// read from "data".
							if (bundle.getString("error").length() == 0) {

								final String JsonString = bundle
										.getString("data");
								Log.e("Response", JsonString);
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();
										try {
											// If parsing fails, jo keeps its earlier value (null
											// on the first run), so getJSONArray below fails and
											// the catch path finishes without opening YesNo.
											jo = new JSONObject(JsonString);

										} catch (final Exception e) {
											AirbrakeNotifier.notify(e);
										}

										try {
											jAry = jo
													.getJSONArray("campaign_messages");
											// Each entry adds one message and one title at the
											// same index; two entries give msgs and title a size
											// of 2 each.
											for (int i = 0; i < jAry.length(); i++) {
												final JSONObject jo1 = jAry
														.getJSONObject(i);
												Utils.msgs.add(jo1
														.getString("campaign_message"));
												Utils.title.add(jo1
														.getString("campaign_title"));

											}

											final JSONObject contact_info = jo
													.getJSONObject("contact_info");
											Utils.contact_info_email = contact_info
													.getString("email");
											Utils.contact_info_fb = contact_info
													.getString("facebook");
											Utils.contact_info_twitter = contact_info
													.getString("twitter");

											final JSONObject user_authentications = jo
													.getJSONObject("user_authentications");
											Utils.user_fb = user_authentications
													.getString("facebook");
											Utils.user_twitter = user_authentications
													.getString("twitter");

											final JSONObject campaign_target = jo
													.getJSONObject("campaign_target");

											// campaign_type "1", "-1" and "0" each pick a color;
											// any other value leaves YesNoColor as it was, because
											// it is a shared static.
											if (campaign_target.getString(
													"campaign_type").equals("1")) { // yes
												Utils.YesNoColor = "#48b9a7";
											}

											if (campaign_target.getString(
													"campaign_type").equals(
													"-1")) {// no
												Utils.YesNoColor = "#E5222f";
											}

											if (campaign_target.getString(
													"campaign_type").equals(
													"0")) {// na
												Utils.YesNoColor = "#FF5C33";
											}

											final JSONObject target = campaign_target
													.getJSONObject("target");
											Utils.company_name = target
													.getString("name");
											Utils.company_id = target
													.getString("id");

										} catch (final Exception e) {
											AirbrakeNotifier.notify(e);
											finish();
											return;
										}
										// YesNo opens only when parsing succeeded, with the shared
										// fields handed over as the extras it reads.
										finish();
										Intent i = new Intent(
												notification_campaign_target.this,
												YesNo.class);
										ContactInfo info = new ContactInfo();
										info.hasEmail = "true".equals(Utils.contact_info_email);
										info.hasFacebook = "true".equals(Utils.contact_info_fb);
										info.hasTwitter = "true".equals(Utils.contact_info_twitter);
										info.isHasUserAuthenticatedFacebook = "true".equals(Utils.user_fb);
										info.hasUserAuthenticatedTwitter = "true".equals(Utils.user_twitter);
										ArrayList<CampaignMessage> messages = new ArrayList<CampaignMessage>();
										for (int k = 0; k < Utils.msgs.size(); k++) {
											CampaignMessage m = new CampaignMessage();
											m.campaignTitle = Utils.title.get(k);
											m.campaignMessage = Utils.msgs.get(k);
											// parseInt needs campaign_target_id to be decimal
											// digits; every message gets the same target id.
											m.campaignTargetId = Integer.parseInt(Utils.campaign_target_id);
											messages.add(m);
										}
										i.putExtra("CONTACT_INFO", info);
										i.putExtra("CAMPAIGN_MESSAGES", messages);
										i.putExtra("COMPANY", new CompanyItem(Utils.company_id, Utils.company_name, ""));
										// True when YesNoColor holds the value that the
										// campaign_type "1" branch sets.
										i.putExtra("IS_SUPPORT", "#48b9a7".equals(Utils.YesNoColor));
										startActivity(i);
									}
								});

							} else {
								// On failure the HUD is dismissed and an error dialog shown, and
								// this activity stays open.
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												notification_campaign_target.this);
								return false;
							}
							return false;
						}
					}));
			super.onPostExecute(unused);
		}
	}

}
