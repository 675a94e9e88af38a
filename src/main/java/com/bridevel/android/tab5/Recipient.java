/*
 * Lists the user's followers and opens a chat with the one tapped. On create, getFollowers posts
 * the saved token to the followers endpoint and parses the "followers" array into list. It then
 * copies list into search, which FollowersAdapter displays, and installs a search box filter that
 * rebuilds search from list on each text change. A tap on a row puts the follower's id and
 * username in static fields of Utils and then starts Chat.
 */
package com.bridevel.android.tab5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.FollowersItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Recipient extends ParentActivity {
	FollowersAdapter adp;

	EditText edSearch;
	ListView lv;
	TextView title;
	Typeface tf, regu;
	RelativeLayout back;
	/**
	 * Master copy of every follower from the reply; the filter reads it but never changes it.
	 */
	ArrayList<FollowersItem> list = new ArrayList<FollowersItem>();
	/**
	 * The filtered rows given to the adapter. The filter clears and refills this same object, so
	 * the adapter never needs a new list.
	 */
	ArrayList<FollowersItem> search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipient);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
		}else
		{
			RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout40);
			relativeLayout2.setVisibility(View.GONE);
		}

		lv = (ListView) findViewById(R.id.action_list);
		edSearch = (EditText) findViewById(R.id.edSearch);
		title = (TextView) findViewById(R.id.action_title);

		tf = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");

		regu = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");

		title.setTypeface(regu);
		edSearch.setTypeface(regu);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		list.clear();
		// list is emptied first so it holds only followers from this reply.
		new getFollowers().execute();
	}
	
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Loads followers. doInBackground only builds the token parameter, and onPostExecute sends it
	 * through Utilities.postData. The Handler is created on the main thread, so the reply is
	 * handled there.
	 */
	class getFollowers extends AsyncTask<Void, Void, Void> {
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		JSONArray followers;
		String valid, id, username, avatar_url, is_logged_in_user_following;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressHUD = ProgressHUD.show(Recipient.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					Recipient.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.postData(Utils.URL + Utils.FOLLOWERS, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();

							// Success is an empty "error" string in the bundle; the JSON text is
							// under "data".
							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");

								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();

										try {
											jo = new JSONObject(JsonString);
											followers = jo
													.getJSONArray("followers");

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										;

										try {
											// If the reply failed to parse or lacked "followers",
											// this loop throws into the catch below. That shows
											// the network error, and no adapter or search listener
											// is set.
											for (int i = 0; i < followers
													.length(); i++) {
												JSONObject jo = followers
														.getJSONObject(i);
												id = jo.getString("id");
												username = jo
														.getString("username");
												avatar_url = jo
														.getString("avatar_url");
												is_logged_in_user_following = jo
														.getString("is_logged_in_user_following");
												list.add(new FollowersItem(id,
														username, avatar_url,
														is_logged_in_user_following));
											}

											// search starts as a full copy, so every follower
											// shows before anything is typed.
											search = new ArrayList<FollowersItem>(
													list);
											adp = new FollowersAdapter(
													Recipient.this,
													R.layout.raw_followers,
													search);
											lv.setAdapter(adp);

											// Installed only after a successful load, so filtering
											// works only once the list exists.
											edSearch.addTextChangedListener(new TextWatcher() {
												public void onTextChanged(
														CharSequence s,
														int start,
														int before, int count) {
													// A case-insensitive prefix match on usernames. For
													// example, the query "jo" keeps "John" and "Jo" but
													// skips "j", whose length 1 is less than 2. An empty
													// query has length 0 and matches every name, so the
													// full list comes back.
													String searchString = edSearch
															.getText()
															.toString();
													int textLength = searchString
															.length();
													search.clear();
													for (int i = 0; i < list
															.size(); i++) {
														String playerName = list
																.get(i)
																.getUsername();
														// Names shorter than the query are skipped, which
														// also keeps substring within range.
														if (textLength <= playerName
																.length()) {
															// compare the
															// String in
															// EditText with
															// Names in the
															// ArrayList
															if (searchString
																	.equalsIgnoreCase(playerName
																			.substring(
																					0,
																					textLength)))
																search.add(list
																		.get(i));
														}
													}
													// Redraws from the refilled search list.
													adp.notifyDataSetChanged();
												}

												public void beforeTextChanged(
														CharSequence s,
														int start, int count,
														int after) {
												}

												public void afterTextChanged(
														Editable s) {
												}
											});
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
											Utilities
													.ShowErrorMessage(
															"Error",
															getString(R.string.network_disconnect),
															Recipient.this);
										}
										;
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												Recipient.this);
							}
							// Returning false lets dispatchMessage go on to the plain Handler's
							// handleMessage, which does nothing.
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows each follower's username and avatar from the list it is given (search here). Tapping a
	 * row opens Chat.
	 */
	public class FollowersAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		int resource;
		ArrayList<FollowersItem> data;
		Typeface tf, light, regu;
		imgldr imageLoader;

		public FollowersAdapter(Activity activity, int resource,
				ArrayList<FollowersItem> data) {
			this.context = activity;
			this.resource = resource;
			this.data = data;
			imageLoader = new imgldr(context);

			tf = Typeface
					.createFromAsset(context.getResources().getAssets(),
							"Biko_Bold.otf");

			light = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Light.otf");

			regu = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Regular.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are looked up by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			Viewholder holder = null;
			// Rows are never recycled; a fresh view is inflated every time.
			if (true) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = (FollowersItem) data.get(position);

				holder.Name = (TextView) row
						.findViewById(R.id.raw_follow_name);
				holder.Img = (CustomImage) row
						.findViewById(R.id.raw_follo_img);
				holder.raw = (RelativeLayout) row
						.findViewById(R.id.raw_follow);

				holder.Name.setTypeface(regu);
				holder.Name.setText(holder.itemholder.getUsername());

				imageLoader.DisplayImage(holder.itemholder.getAvatar_url(),
						holder.Img);
			}

			// Attached on every call because each call builds a new row.
			rawClick(holder);

			return row;
		}

		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen follower reaches Chat through these static Utils fields, not
					// through intent extras, so they are set before startActivity.
					Utils.another_user_id = holder.itemholder.getId();
					Utils.another_user_name = holder.itemholder.getUsername();

					Intent i = new Intent(context, Chat.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
		}

		class Viewholder {
			TextView Name;
			CustomImage Img;
			RelativeLayout raw;
			FollowersItem itemholder;
		}
	}
}
