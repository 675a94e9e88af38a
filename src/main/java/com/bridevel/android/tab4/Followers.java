/*
 * Shows the users who follow the account whose id is in the static Utils.user_id, and lets the
 * viewer follow or unfollow each one or open their profile. onCreate starts getFollowers, which
 * posts the session token, parses the returned JSON array into FollowersItem objects in the shared
 * list and binds a FollowersAdapter to the ListView. Each row reads its item's following flag to
 * choose between the request panel and the follow button. A tap on the button runs addFollow or
 * addUnFollow, which flip the flag and refresh the adapter, and a tap on the row opens
 * UserProfile. Every task posts through Utilities.postData and reads "error" and "data" from the
 * Bundle its Handler receives.
 */
package com.bridevel.android.tab4;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

/**
 * Activity that owns the list data, the adapter and the network tasks, which all share its fields
 * as inner classes.
 */
public class Followers extends ParentActivity {

	ListView lv;
	RelativeLayout back;
	FollowersAdapter adp;
	/**
	 * Backing list shared by the adapter and every task; getFollowers only appends to it, so each
	 * reload clears it first.
	 */
	ArrayList<FollowersItem> list = new ArrayList<FollowersItem>();
	TextView title;
	Typeface tf;
	/**
	 * Request id read by getDeny and getConfirm when they build their post parameters.
	 */
	String follower_request_id;

	/**
	 * Sets up the screen, then starts the first load; the list stays empty until the getFollowers
	 * callback fills it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverted);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		// Translucent status is applied only from API 19; on older versions the relativeLayout40
		// view is hidden instead.
		if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout relativeLayout40 = (RelativeLayout) findViewById(R.id.relativeLayout40);
            relativeLayout40.setVisibility(View.GONE);
        }

		lv = (ListView) findViewById(R.id.action_list);
		title = (TextView) findViewById(R.id.action_title);
		// Capitalises only the first letter of the string resource, so "FOLLOWERS" becomes
		// "Followers".
		title.setText(getResources().getString(R.string.followers).substring(0, 1).toUpperCase()
				+ (getResources().getString(R.string.followers).substring(1)).toLowerCase());
		tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
		title.setTypeface(tf);

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Clears the list before loading, because getFollowers appends to whatever the list
		// already holds.
		list.clear();
		new getFollowers().execute();
	}

	/**
	 * Sets or clears the FLAG_TRANSLUCENT_STATUS bit in the window flags with a bitmask, leaving
	 * the other flags as they were, then writes the attributes back to the window.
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
	 * Uses the same back transition whether the user presses the system back key or the back view
	 * in the layout.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Loads the followers of the user whose id is in Utils.user_id. doInBackground only builds the
	 * parameters; the request itself is sent from onPostExecute.
	 */
	class getFollowers extends AsyncTask<Void, Void, Void> {
		JSONArray followers;
		String id, username, avatar_url, is_logged_in_user_following;
		ArrayList<NameValuePair> pair;
		String valid;
		JSONObject jo;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The HUD can be cancelled, but the empty cancel listener does not stop the request,
			// so the callback still runs afterwards.
			mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		/**
		 * Puts only the stored token in the parameters; if none is stored, the default value is
		 * sent.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The URL takes Utils.user_id at call time, so whichever id was stored last, for
			// example by a row tap in rawClick, decides whose followers load.
			Utilities.postData(Utils.URL + Utils.U45 + Utils.user_id + "/followers", pair, new Handler(
					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							Bundle bnd = msg.getData();
							// An empty "error" string counts as success. Any other value dismisses
							// the HUD and shows the network error dialog instead.
							if (bnd.getString("error").length() == 0) {
								final String JsonString = bnd.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();
										try {
											// If parsing fails, followers stays unset, and the
											// loop below throws inside the second try, which
											// reports the error and leaves the list unbound.
											followers = new JSONArray(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											for (int i = 0; i < followers.length(); i++) {
												JSONObject jo = followers.getJSONObject(i);
												id = jo.getString("id");
												username = jo.getString("username");
												avatar_url = jo.getString("avatar_url");

												// A follower without this key gets "no", which makes
												// the adapter show the request panel rather than the
												// follow button.
												if (jo.has("is_logged_in_user_following"))
													is_logged_in_user_following = jo
															.getString("is_logged_in_user_following");
												else
													is_logged_in_user_following = "no";
												
												
												list.add(new FollowersItem(id, username, avatar_url,
														is_logged_in_user_following));
											}
											// A new adapter is built on each load around the same
											// list instance, so the later notifyDataSetChanged
											// calls refresh this adapter.
											adp = new FollowersAdapter(Followers.this, R.layout.raw_followers, list);
											lv.setAdapter(adp);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
							}
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter over the activity's list; getView builds each row from the item at its position.
	 */
	public class FollowersAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<FollowersItem> data;
		Typeface tf, light, regu;
		imgldr il;
		LayoutInflater inflater;

		/**
		 * Loads the three Biko typefaces from assets once per adapter; only the regular face is
		 * applied to rows.
		 */
		public FollowersAdapter(Activity activity, int listCb, ArrayList<FollowersItem> list) {
			context = activity;
			resource = listCb;
			data = list;
			il = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
			light = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
			regu = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		/**
		 * Every row reports id 0; rows are found by position instead.
		 */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a row and fills a Viewholder for the item at the position, then attaches both
		 * click handlers to that holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			Viewholder holder = null;

			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = data.get(position);
				holder.Name = (TextView) row.findViewById(R.id.raw_follow_name);
				holder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_follow);
				holder.request = (RelativeLayout) row.findViewById(R.id.request);
				holder.btnConfirm = (ImageView) row.findViewById(R.id.btnConfirm);
				holder.btnDeny = (ImageView) row.findViewById(R.id.btnDenny);
				holder.btnFollow = (ImageView) row.findViewById(R.id.btnFollow);
				
				
				// "no" shows the request panel. Any other value shows the follow button: "true"
				// gets the follow_true image, and anything else gets follow_false.
				if (holder.itemholder.getIs_logged_in_user_following().equals("no")) {
					holder.request.setVisibility(View.VISIBLE);
				} else {
					holder.btnFollow.setVisibility(View.VISIBLE);
					if(holder.itemholder.getIs_logged_in_user_following().equals("true")){
						holder.btnFollow.setImageResource(R.drawable.follow_true);
					}
					else{
						holder.btnFollow.setImageResource(R.drawable.follow_false);
					}
				}

				holder.Name.setTypeface(regu);
				holder.Name.setText(holder.itemholder.getUsername());
				il.DisplayImage(holder.itemholder.getAvatar_url(), holder.Img);
			}
			// The listeners capture the holder, and with it the item, so a later click acts on
			// that row's item.
			followClick(holder);
			rawClick(holder);
			return row;
		}

		/**
		 * Opens the tapped follower's profile with a forward slide transition.
		 */
		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Writes the follower's id into the static Utils.user_id before starting
					// UserProfile, so the id travels through shared state rather than through the
					// Intent.
					Utils.user_id = holder.itemholder.getId();
					Intent i = new Intent(Followers.this, UserProfile.class);
					context.startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		/**
		 * Row views plus the item they show; the click handlers read the item's flag through
		 * itemholder at click time.
		 */
		class Viewholder {
			TextView Name;
			RelativeLayout request;
			RelativeLayout raw;
			ImageView btnDeny, btnConfirm, btnFollow;
			CustomImage Img;
			FollowersItem itemholder;
		}

		/**
		 * Reads the flag when the button is clicked rather than when the row is built, so a row
		 * refreshed after a toggle sends the opposite request next time.
		 */
		private void followClick(final Viewholder holder) {
			holder.btnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
						// Only "false" follows; "true", or any other value, sends an unfollow.
						if (holder.itemholder.getIs_logged_in_user_following().equals("false")) {
							new addFollow().execute(holder);
						} else {
							new addUnFollow().execute(holder);
						}
				}
			});
		}

	}

	/**
	 * Follows the row's user; once a response arrives it marks the item as followed and redraws
	 * the list.
	 */
	class addFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {
		ArrayList<NameValuePair> pair;
		String valid;
		JSONObject jo;
		private ProgressHUD mProgressHUD;
		FollowersAdapter.Viewholder holder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		/**
		 * Keeps the holder so the callback can update the same item, and posts the token and that
		 * item's user id.
		 */
		@Override
		protected Void doInBackground(FollowersAdapter.Viewholder... params) {
			holder = params[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
			pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The Handler is created in onPostExecute, which runs on the main thread.
			Utilities.postData(Utils.URL + Utils.FOLLOW, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Bundle bnd = msg.getData();
					if (bnd.getString("error").length() == 0) {
						final String JsonString = bnd.getString("data");

						runOnUiThread(new Runnable() {

							public void run() {
								mProgressHUD.dismiss();
								try {
									// The body is only checked for valid JSON; if parsing throws,
									// the flag stays unchanged, and otherwise it becomes "true"
									// whatever the body contains.
									jo = new JSONObject(JsonString);
										holder.itemholder.setIs_logged_in_user_following("true");
										adp.notifyDataSetChanged();
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}

						});
					} else {
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
					}
					return false;
				}
			}));
		}
	}
	
	/**
	 * Mirror of addFollow that posts to the unfollow endpoint and sets the flag to "false".
	 */
	class addUnFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {
		ArrayList<NameValuePair> pair;
		String valid;
		JSONObject jo;
		private ProgressHUD mProgressHUD;
		FollowersAdapter.Viewholder holder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(FollowersAdapter.Viewholder... params) {
			holder = params[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
			pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Bundle bnd = msg.getData();
					if (bnd.getString("error").length() == 0) {
						final String JsonString = bnd.getString("data");

						runOnUiThread(new Runnable() {

							public void run() {
								mProgressHUD.dismiss();
								try {
									jo = new JSONObject(JsonString);
										// notifyDataSetChanged makes getView rebuild the rows, so
										// the button switches to the follow_false image.
										holder.itemholder.setIs_logged_in_user_following("false");
										adp.notifyDataSetChanged();
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}

						});
					} else {
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Sends a deny for follower_request_id; if the server replies with success "true", the
	 * followers list reloads.
	 */
	class getDeny extends AsyncTask<Void, Void, Void> {
		JSONArray jAry;
		String valid;
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
			// Uses the activity-level follower_request_id as it is when doInBackground runs.
			pair.add(new BasicNameValuePair("follower_request_id", follower_request_id));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Utilities.postData(Utils.URL + Utils.DENY, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Bundle bnd = msg.getData();
					if (bnd.getString("error").length() == 0) {
						final String JsonString = bnd.getString("data");

						runOnUiThread(new Runnable() {

							public void run() {
								mProgressHUD.dismiss();
								try {
									jo = new JSONObject(JsonString);

									// The list is cleared before getFollowers runs again; without
									// that, the reload would append duplicates of every follower.
									if (jo.getString("success").equals("true")) {
										list.clear();
										new getFollowers().execute();
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					} else {
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
					}
					return false;
				}
			}));
			super.onPostExecute(result);
		}

	}

	/**
	 * Confirms follower_request_id and reloads the list on success; unlike the other tasks it
	 * shows no progress HUD.
	 */
	class getConfirm extends AsyncTask<Void, Void, Void> {
		JSONArray jAry;
		String valid;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
			pair.add(new BasicNameValuePair("follower_request_id", follower_request_id));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A success reply with any "success" value other than "true" leaves the list as it is,
			// with no message.
			Utilities.postData(Utils.URL + Utils.CONFIRM, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Bundle bnd = msg.getData();
					if (bnd.getString("error").length() == 0) {
						final String JsonString = bnd.getString("data");

						runOnUiThread(new Runnable() {

							public void run() {
								try {
									jo = new JSONObject(JsonString);
									if (jo.getString("success").equals("true")) {
										list.clear();
										new getFollowers().execute();
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

							}
						});
					} else {
						// This task never shows a HUD, so mProgressHUD is checked for null before
						// it is dismissed.
						if (mProgressHUD != null)
							mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
					}
					return false;
				}
			}));
			super.onPostExecute(result);
		}

	}
}
