/*
 * Shows two lists on a friends tab: popular users the signed-in user can follow or unfollow, and a
 * feed of other users' purchase and company-contact actions that can be liked, commented on or
 * opened. The first time the tab becomes visible with a stored token, getFollowers posts that
 * token and parses the "actions" and "popular_users" arrays into list1 and list. It then binds
 * them to ActionAdapter and FollowersAdapter and stretches each ListView to its full content
 * height. Row clicks start small AsyncTasks (addFollow, addUnFollow, addLike, addUnLike, Lookup)
 * that post one request and then update the shared item and refresh the matching adapter, or open
 * another screen. Ids for other screens travel through static fields on Utils that are set just
 * before each startActivity call, not through Intent extras.
 */
package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.R;
import com.bridevel.android.bean.ActionItem;
import com.bridevel.android.bean.FollowersItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_frnds extends Fragment {

	View rootView;
	ListView lvUser, lvAction;
	FollowersAdapter adp;
	/**
	 * Popular users from the last successful load; FollowersAdapter holds this same list, so
	 * setting a field on an item followed by adp.notifyDataSetChanged() redraws that row.
	 */
	ArrayList<FollowersItem> list = new ArrayList<FollowersItem>();
	/**
	 * Static, so the scroll view found by the most recent onCreateView is reachable without a
	 * fragment reference.
	 */
	public static ScrollView sv;
	ActionAdapter adp1;
	/**
	 * Static, so one action list is shared by every instance of this fragment and stays alive
	 * after the fragment is destroyed; getFollowers clears and refills it, and ActionAdapter reads
	 * it directly.
	 */
	public static ArrayList<ActionItem> list1 = new ArrayList<ActionItem>();
	/**
	 * Set by ActionAdapter.cmpClick just before it starts Lookup, which reads it in doInBackground
	 * as the product_id parameter.
	 */
	String ProductID;
	Typeface Bold, Regular;

	TextView t1, t2, t3, t4, t5, t6;
	RelativeLayout btnContinue, NoFrndAct;
	/**
	 * Becomes true only inside the success handler of getFollowers. A failed request leaves it
	 * false, so the next time the tab becomes visible the load is tried again.
	 */
	boolean wsload=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only inflates the layout, binds views and sets fonts; no data is requested here, because
		// loading waits for setUserVisibleHint.
		rootView = inflater.inflate(R.layout.tab_frnds, container, false);

		Regular = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");

		t1 = (TextView) rootView.findViewById(R.id.t1);
		t2 = (TextView) rootView.findViewById(R.id.t2);
		t3 = (TextView) rootView.findViewById(R.id.t3);
		t4 = (TextView) rootView.findViewById(R.id.t4);
		t5 = (TextView) rootView.findViewById(R.id.t5);
		t6 = (TextView) rootView.findViewById(R.id.t6);

		t1.setTypeface(Regular);
		t2.setTypeface(Regular);
		t3.setTypeface(Regular);
		t4.setTypeface(Bold);
		t5.setTypeface(Regular);
		t6.setTypeface(Bold);

		lvAction = (ListView) rootView.findViewById(R.id.list_action);
		lvUser = (ListView) rootView.findViewById(R.id.list_users);
		btnContinue = (RelativeLayout) rootView.findViewById(R.id.btnConti);

		// The empty-feed panel; getFollowers shows it in place of the header texts and continue
		// button when the server returns no actions.
		NoFrndAct = (RelativeLayout) rootView.findViewById(R.id.rlNoFrndAct);
		TextView tvNoAction = (TextView) rootView
				.findViewById(R.id.tvNoAction);
		TextView tvNoAction0 = (TextView) rootView
				.findViewById(R.id.tvNoAction0);
		tvNoAction.setTypeface(Regular);
		tvNoAction0.setTypeface(Bold);

		sv = (ScrollView) rootView.findViewById(R.id.scrl);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Drives the only automatic load: it runs once the tab is visible and no load has succeeded
	 * yet. Both branches start a new screen or task through getActivity(), so an activity must be
	 * attached when this is called with true.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser && !wsload) {
			// Records this tab as the current one in shared preferences under "tabValue" before
			// any network work starts.
			Utils.saveSharedData(getActivity(), "tabValue", "1");

			String token = Utils.getSharedData(getActivity(), "token", "");

			// An empty stored token means nobody is signed in: Utils.frnd_tab is set to 0 and the
			// login screen opens instead of requesting data.
			if (token.length() > 0) {
				// Lists are emptied before the request so stale rows from an earlier load are not
				// shown while it runs.
				list.clear();
				list1.clear();

				Utils.frnd_tab = 1;
				new getFollowers().execute();
			} else {
				Utils.frnd_tab = 0;
				Intent i = new Intent(getActivity(), Login1.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}

		}
	}

	/**
	 * Fetches the friends feed. doInBackground only builds the token parameter; the request itself
	 * is issued from onPostExecute through Utilities.postData, and the Handler callback receives
	 * the result as a Bundle holding "error" and "data" strings.
	 */
	class getFollowers extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		JSONArray actions, followers;
		String valid;
		/**
		 * Working fields for the parse loop, reused for every follower or action entry rather than
		 * declared per iteration.
		 */
		String id, username, avatar_url, is_logged_in_user_following,
				campTile = null;

		/**
		 * Per-action working values passed to the ActionItem constructor. Each handled action type
		 * assigns all of them before the item is built, so no value carries over from the previous
		 * action.
		 */
		String Task, User, UserId, Created, Company, cmpid, Info, Img, Logo,
				Logo1 = "no", Logo2 = "no", Id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog can be cancelled by the user, but its cancel listener does
			// nothing, so the request goes on and its handler still runs.
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Utilities.postData(Utils.URL + Utils.U43,
					pair, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							Bundle bb = msg.getData();
							// An empty error string means the request succeeded and "data" holds
							// the response body; otherwise the dialog is dismissed and a
							// network-disconnect message is shown.
							if (bb.getString("error").length() == 0) {
								final String JsonString = bb.getString("data");

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {

                                        // Set before parsing, so even a malformed body marks the
                                        // tab as loaded and stops automatic retries.
                                        wsload=true;

										mProgressHUD.dismiss();

										// Cleared again here so only entries from this response
										// remain, even if the lists changed while the request was
										// in flight.
										list.clear();
										list1.clear();

										// If the body is not valid JSON or lacks either array, the
										// catch reports it and actions stays null. The next block
										// then throws at its first use of actions, its own catch
										// reports that, and neither list is built.
										try {

											jo = new JSONObject(JsonString);

											actions = jo
													.getJSONArray("actions");

											followers = jo
													.getJSONArray("popular_users");

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

										try {

											// With no actions, the header texts and continue
											// button are hidden and the empty panel becomes a
											// shortcut to the invite-friends screen. Followers are
											// still bound below.
											if (actions.length() == 0) {
												t1.setVisibility(View.GONE);
												t2.setVisibility(View.GONE);
												btnContinue
														.setVisibility(View.GONE);
												NoFrndAct
														.setVisibility(View.VISIBLE);
												NoFrndAct
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																Intent i = new Intent(
																		getActivity(),
																		Invitefrnd.class);
																startActivity(i);
																getActivity()
																		.overridePendingTransition(
																				R.anim.pull_in_right,
																				R.anim.push_out_left);
															}
														});

											}

											// Every follower entry must have id, username,
											// avatar_url and is_logged_in_user_following; a
											// missing key throws, and the rest of the response,
											// actions included, is dropped by the catch.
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

												// The follow flag is kept as the string "true" or
												// "false", which is what FollowersAdapter and
												// followClick compare against.
												list.add(new FollowersItem(id,
														username, avatar_url,
														is_logged_in_user_following));
											}

											adp = new FollowersAdapter(
													getActivity(),
													R.layout.raw_followers,
													list);
											lvUser.setAdapter(adp);
											// Called after setAdapter because it reads the adapter
											// back from the ListView and returns without resizing
											// when there is none.
											setListViewHeightBasedOnChildren(lvUser);

											for (int i = 0; i < actions
													.length(); i++) {

												JSONObject jo = actions
														.getJSONObject(i);

												String ActionType = jo
														.getString("action_type");

												// Only "CompanyNotification" and "PurchaseDecision"
												// actions are shown; any other action_type reaches
												// the final else and is skipped by continue.
												if (ActionType
														.equals("CompanyNotification")) {

													JSONObject cmp = jo
															.getJSONObject("company");
													Company = cmp
															.getString("name");
													cmpid = cmp
															.getString("id");

													Created = jo
															.getString("created_at");

													JSONObject user = jo
															.getJSONObject("user");
													User = user
															.getString("username");
													UserId = user
															.getString("id");
													Img = user
															.getString("avatar_url");

													Info = jo
															.getString("message");

													JSONArray ja = jo
															.getJSONArray("contact_methods");

													// Up to three contact methods fill the three logo
													// slots in order, and unused slots get "no" so the
													// row hides that icon. Example: ["email","twitter"]
													// gives Logo "email", Logo1 "twitter", Logo2 "no".
													// An empty array, or one with more than three
													// entries, leaves all three as "no".
													if (ja.length() == 3) {
														Logo = (String) ja
																.get(0)
																.toString();
														Logo1 = (String) ja
																.get(1)
																.toString();
														Logo2 = (String) ja
																.get(2)
																.toString();

													}

													else if (ja.length() == 2) {
														Logo = (String) ja
																.get(0)
																.toString();
														Logo1 = (String) ja
																.get(1)
																.toString();
														Logo2 = "no";

													}

													else if (ja.length() == 1) {
														Logo = (String) ja
																.get(0)
																.toString();
														Logo1 = "no";
														Logo2 = "no";
													} else {
														Logo = "no";
														Logo1 = "no";
														Logo2 = "no";
													}

													Id = jo.getString("action_id");

													// Task is both the verb shown in the row and the
													// value cmpClick checks to send the company link to
													// the company screen instead of a product lookup.
													Task = "contacted";
												}

												else if (ActionType
														.equals("PurchaseDecision")) {
													JSONObject user = jo
															.getJSONObject("user");

													JSONObject P = jo
															.getJSONObject("product");

													User = user
															.getString("username");
													UserId = user
															.getString("id");
													Img = user
															.getString("avatar_url");

													String Price = jo
															.getString("price");

													Company = P
															.getString("name");

													cmpid = P.getString("id");

													String Decision = jo
															.getString("decision");

													Log.e("CAMP",
															jo.getString("campaign"));

													// org.json's getString returns the text "null" for a
													// JSON null, so this comparison detects an action
													// with no campaign, and campTile becomes empty.
													if (!jo.getString(
															"campaign").equals(
															"null")) {
														JSONObject campaign = jo
																.getJSONObject("campaign");
														campTile = campaign
																.getString("title");
													} else {
														campTile = "";
													}

													Created = jo
															.getString("created_at");

													Id = jo.getString("action_id");

													// A decision of "1" means the product was bought;
													// any other value is shown as avoided. Example:
													// Price "12.50", campaign title "Clean Water",
													// decision "1" gives "Decision contributes
													// $12.50\nSupports Clean Water". A null price gives
													// just "Supports Clean Water".
													if (Decision.equals("1")) {
														Task = "bought";
														if (Price.equals("null")) {
															Info = "Supports "
																	+ campTile;
														} else
															Info = "Decision contributes $"
																	+ Price
																	+ "\nSupports "
																	+ campTile;
													} else {
														Task = "avoided";
														if (Price.equals("null")) {
															Info = "Supports "
																	+ campTile;
														} else {
															Info = "Decision diverts $"
																	+ Price
																	+ "\nSupports "
																	+ campTile;
														}
													}

													// Purchase actions never show contact icons, so all
													// three slots are "no".
													Logo = "no";
													Logo1 = "no";
													Logo2 = "no";

												} else {
													continue;
												}

												// The last two constructor arguments are constants,
												// so every action starts with the same like state;
												// the response is not consulted for it.
												list1.add(new ActionItem(Id,
														User, Task, UserId,
														Created, Company, Info,
														Img, Logo, Logo1,
														Logo2, cmpid, 1, 0));

											}

											adp1 = new ActionAdapter(
													getActivity(),
													R.layout.raw_actions, list1);
											lvAction.setAdapter(adp1);
											setListViewHeightBasedOnChildren(lvAction);

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							// Returning false reports the message as not handled by this callback.
							return false;
						}
					}));
			super.onPostExecute(result);
		}

	}

	/**
	 * Binds FollowersItem entries to rows showing name, avatar and a follow toggle. Clicking the
	 * toggle runs addFollow or addUnFollow, which change the item and call
	 * adp.notifyDataSetChanged(), and clicking the row opens that user's profile.
	 */
	public class FollowersAdapter extends BaseAdapter {
		LayoutInflater inflater;
		int resource;
		Context context;
		ArrayList<FollowersItem> data;
		Typeface tf, light, regu;
		imgldr il;

		public FollowersAdapter(Activity activity, int listCb,
				ArrayList<FollowersItem> list) {
			/********** Take passed values **********/
			this.context = activity;
			this.resource = listCb;
			this.data = list;

			il = new imgldr(context);

			tf = Typeface.createFromAsset(context.getResources().getAssets(),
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
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// rows are always inflated fresh, convertView is not reused
			View row = null;
			Viewholder holder = null;

			// This branch runs on every call, so each getView binds the current item state again;
			// that is how a notifyDataSetChanged after follow or unfollow shows the new icon.
			if (row == null) {

				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);

				holder = new Viewholder();

				holder.itemholder = data.get(position);

				holder.Name = (TextView) row.findViewById(R.id.raw_follow_name);

				holder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_follow);
				holder.request = (RelativeLayout) row
						.findViewById(R.id.request);

				holder.btnConfirm = (ImageView) row
						.findViewById(R.id.btnConfirm);
				holder.btnDeny = (ImageView) row.findViewById(R.id.btnDenny);
				holder.btnFollow = (ImageView) row.findViewById(R.id.btnFollow);

				holder.btnFollow.setVisibility(View.VISIBLE);

				// Any value other than the exact string "true" shows the not-following icon.
				if (holder.itemholder.getIs_logged_in_user_following().equals(
						"true")) {
					holder.btnFollow
							.setImageResource(R.drawable.follow_true);
				} else {
					holder.btnFollow
							.setImageResource(R.drawable.follow_false);
				}

				holder.Name.setTypeface(regu);

				holder.Name.setText(holder.itemholder.getUsername());

				il.DisplayImage(holder.itemholder.getAvatar_url(), holder.Img);

			}

			// Listeners are attached on every bind so they capture the holder of the row being
			// returned.
			followClick(holder);

			rawClick(holder);

			return row;
		}

		class Viewholder {
			FollowersItem itemholder;
			TextView Name;
			ImageView btnConfirm, btnDeny, btnFollow;
			CustomImage Img;
			RelativeLayout raw, request;
		}

		/**
		 * Only the exact string "false" sends a follow request; any other value, including "true",
		 * sends an unfollow request.
		 */
		private void followClick(final Viewholder holder) {
			holder.btnFollow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (holder.itemholder.getIs_logged_in_user_following()
							.equals("false")) {
						new addFollow().execute(holder);
					} else {
						new addUnFollow().execute(holder);
					}
				}
			});
		}

		/**
		 * The selected user id is passed to UserProfile through the static Utils.user_id, which
		 * must be set before startActivity.
		 */
		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Utils.user_id = holder.itemholder.getId();
					Intent i = new Intent(getActivity(), UserProfile.class);
					startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

	}

	/**
	 * Follows the user in the holder's row. The request goes to Utils.FOLLOW with the token and
	 * the item's id, and on success the item is marked "true" and the followers list is refreshed.
	 */
	class addFollow extends
			AsyncTask<FollowersAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		String valid;
		JSONObject jo;
		FollowersAdapter.Viewholder holder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(FollowersAdapter.Viewholder... params) {

			// The holder is kept in a field because the response handler, which runs later, needs
			// it to update the same item.
			holder = params[0];

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			pair.add(new BasicNameValuePair("user_id", holder.itemholder
					.getId()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.FOLLOW, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bb = msg.getData();
							if (bb.getString("error").length() == 0) {
								final String JsonString = bb.getString("data");

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();

										try {

											// The body is only checked to be valid JSON; a parse
											// failure skips the state change below because both
											// sit in the same try.
											jo = new JSONObject(JsonString);

											holder.itemholder
													.setIs_logged_in_user_following("true");

											// adp is the adapter built by the latest getFollowers
											// run, and its list holds the same item objects as the
											// holder, so the changed flag shows up on the next
											// bind.
											adp.notifyDataSetChanged();

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							return false;
						}
					}));

		}

	}

	/**
	 * Mirror of addFollow that posts to Utils.UNFOLLOW and, on any valid JSON reply, marks the
	 * item as not followed.
	 */
	class addUnFollow extends
			AsyncTask<FollowersAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		String valid;
		JSONObject jo;
		FollowersAdapter.Viewholder holder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(FollowersAdapter.Viewholder... params) {

			holder = params[0];

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			pair.add(new BasicNameValuePair("user_id", holder.itemholder
					.getId()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bb = msg.getData();
							if (bb.getString("error").length() == 0) {
								final String JsonString = bb.getString("data");

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();

										try {

											jo = new JSONObject(JsonString);

											// Sets the flag to "false", the exact value
											// followClick checks, so the next click on this row
											// sends a follow request.
											holder.itemholder
													.setIs_logged_in_user_following("false");

											adp.notifyDataSetChanged();

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							return false;
						}
					}));

		}

	}

	/**********
	 * Action
	 * 
	 ******************/
	public class ActionAdapter extends BaseAdapter {
		/**
		 * Binds ActionItem entries to feed rows with user, verb, company or product name, info
		 * text, time, avatar, up to three contact icons and a like label. Its click handlers open
		 * profiles, comments or company and product screens, or toggle the like.
		 */
		LayoutInflater inflater;
		int resource;
		Context context;
		ArrayList<ActionItem> data;
		Typeface tf, light, regu;
		imgldr il;

		public ActionAdapter(Activity activity, int listCb,
				ArrayList<ActionItem> list) {
			/********** Take passed values **********/
			this.context = activity;
			this.resource = listCb;
			this.data = list;

			il = new imgldr(context);

			tf = Typeface.createFromAsset(context.getResources().getAssets(),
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
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// rows are always inflated fresh, convertView is not reused
			View row = null;
			Viewholder holder;

			// As in FollowersAdapter, every call inflates and binds a new row from the current
			// item, so changes made by addLike or addUnLike show after
			// adp1.notifyDataSetChanged().
			if (row == null) {

				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);

				holder = new Viewholder();

				holder.itemholder = data.get(position);

				holder.User = (TextView) row
						.findViewById(R.id.raw_action_tvUser1);

				holder.Task = (TextView) row
						.findViewById(R.id.raw_action_tvActiondone1);

				holder.Company = (TextView) row
						.findViewById(R.id.raw_action_tvCmp1);

				holder.Info = (TextView) row
						.findViewById(R.id.raw_action_tvInfo1);

				holder.Time = (TextView) row
						.findViewById(R.id.raw_action_tvTime1);

				holder.Comment = (TextView) row
						.findViewById(R.id.raw_action_tvComment1);

				holder.Like = (TextView) row.findViewById(R.id.raw_action_tvLike1);

				holder.Img = (CustomImage) row
						.findViewById(R.id.raw_action_avtar1);

				holder.Logo11 = (ImageView) row
						.findViewById(R.id.raw_action_logo11);

				holder.Logo12 = (ImageView) row
						.findViewById(R.id.raw_action_logo12);

				holder.Logo13 = (ImageView) row
						.findViewById(R.id.raw_action_logo13);

				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_act);

				holder.User.setTypeface(tf);
				holder.Task.setTypeface(light);
				holder.Company.setTypeface(tf);
				holder.Info.setTypeface(light);
				holder.Time.setTypeface(light);
				holder.Like.setTypeface(regu);
				holder.Comment.setTypeface(regu);

				// If both like and unlike are 1, the unlike text wins because it is set second; if
				// neither is 1, the label keeps whatever text the layout gives it.
				if (holder.itemholder.getLike() == 1) {
					holder.Like.setText(getResources().getString(R.string.like));
				}

				if (holder.itemholder.getUnlike() == 1) {
					holder.Like.setText(getResources()
							.getString(R.string.unlike));
				}

				holder.User.setText(holder.itemholder.getUser());
				holder.Task.setText(holder.itemholder.getTask());
				holder.Company.setText(holder.itemholder.getCompany());
				holder.Info.setText(holder.itemholder.getInfo());
				// created_at must be a numeric string; Long.parseLong throws NumberFormatException
				// otherwise, and nothing in getView catches it.
				holder.Time.setText(Utils.getDateCurrentTimeZone(Long
						.parseLong(holder.itemholder.getCreated())));

				il.DisplayImage(holder.itemholder.getImg(), holder.Img);

				// "no" hides the icon but keeps its space (INVISIBLE, not GONE). A value other
				// than "no", "facebook", "twitter" or "email" leaves the layout's own image
				// unchanged.
				if (holder.itemholder.getLogo().equals("no")) {
					holder.Logo11.setVisibility(View.INVISIBLE);
				} else if (holder.itemholder.getLogo().equals("facebook")) {
					holder.Logo11.setImageResource(R.drawable.fb_icon);
				} else if (holder.itemholder.getLogo().equals("twitter")) {
					holder.Logo11.setImageResource(R.drawable.twitter_icon);
				} else if (holder.itemholder.getLogo().equals("email")) {
					holder.Logo11.setImageResource(R.drawable.email);
				}

				if (holder.itemholder.getLogo1().equals("no")) {
					holder.Logo12.setVisibility(View.INVISIBLE);
				}

				else if (holder.itemholder.getLogo1().equals("facebook")) {
					holder.Logo12.setImageResource(R.drawable.fb_icon);
				} else if (holder.itemholder.getLogo1().equals("twitter")) {
					holder.Logo12.setImageResource(R.drawable.twitter_icon);
				} else if (holder.itemholder.getLogo1().equals("email")) {
					holder.Logo12.setImageResource(R.drawable.email);
				}

				if (holder.itemholder.getLogo2().equals("no")) {
					holder.Logo13.setVisibility(View.INVISIBLE);
				}

				else if (holder.itemholder.getLogo2().equals("facebook")) {
					holder.Logo13.setImageResource(R.drawable.fb_icon);
				} else if (holder.itemholder.getLogo2().equals("twitter")) {
					holder.Logo13.setImageResource(R.drawable.twitter_icon);
				} else if (holder.itemholder.getLogo2().equals("email")) {
					holder.Logo13.setImageResource(R.drawable.email);
				}

				likeClick(holder);

				rawClick(holder, position);

				avtarClick(holder);

				userClick(holder);

				cmpClick(holder);

			}
			return row;
		}

		class Viewholder {
			ActionItem itemholder;
			TextView User, Task, Company, Info, Time, Comment, Like;
			CustomImage Img;
			ImageView Logo11, Logo12, Logo13;
			RelativeLayout raw;
		}

		/**
		 * Actions with the task "contacted" carry a company id and open the company screen. Bought
		 * and avoided actions carry a product id in the same cmpid field, so it goes to ProductID
		 * and Lookup fetches the product before its screen opens.
		 */
		private void cmpClick(final Viewholder holder) {
			holder.Company.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (holder.itemholder.getTask() == "contacted") {
						Utils.company_id = holder.itemholder.getCmpid();
						Intent i = new Intent(getActivity(),
								AvoidCompany.class);
						startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.pull_in_right, R.anim.push_out_left);

					} else {
						ProductID = holder.itemholder.getCmpid();
						new Lookup().execute();
					}

				}
			});
		}

		private void avtarClick(final Viewholder holder) {
			holder.Img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same profile hand-off as userClick: the id goes through the static
					// Utils.user_id before the activity starts.
					Utils.user_id = holder.itemholder.getUserId();
					Intent i = new Intent(getActivity(), UserProfile.class);
					startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		private void userClick(final Viewholder holder) {
			holder.User.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Utils.user_id = holder.itemholder.getUserId();
					Intent i = new Intent(getActivity(), UserProfile.class);
					startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		/**
		 * CommentActivity receives the row position, the fixed action code 2 and the action id
		 * through static Utils fields, all set before the activity starts.
		 */
		private void rawClick(final Viewholder holder, final int position) {
			holder.raw.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Utils.position = position;
					Utils.action = 2;
					Utils.ACTIONID = holder.itemholder.getId();
					Intent i = new Intent(context, CommentActivity.class);
					context.startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		/**
		 * The choice depends on the label's current text matching the literal "Like", so the like
		 * path is only taken when R.string.like shows exactly that text. The action id is stored
		 * in Utils.ACTIONID first because both like tasks read it from there, not from the holder.
		 */
		private void likeClick(final Viewholder holder) {
			holder.Like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Utils.ACTIONID = holder.itemholder.getId();
					if (holder.Like.getText().toString().equals("Like")) {
						new addLike().execute(holder);
					} else {
						new addUnLike().execute(holder);
					}

				}
			});
		}

	}

	/**
	 * Likes the action in Utils.ACTIONID by posting to Utils.ACTION_LIKE, with no progress dialog.
	 * When the reply's "success" is "true", it sets like to 0 and unlike to 1 and refreshes adp1
	 * so the label switches to the unlike text.
	 */
	class addLike extends AsyncTask<ActionAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		String valid;
		JSONObject jo;
		ActionAdapter.Viewholder holder;

		@Override
		protected Void doInBackground(ActionAdapter.Viewholder... params) {

			holder = params[0];

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_LIKE, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bb = msg.getData();
							if (bb.getString("error").length() == 0) {
								final String JsonString = bb.getString("data");

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

										// If the body failed to parse, jo is null and the
										// getString call throws; the catch reports it and the item
										// is left unchanged.
										try {

											valid = jo.getString("success");

											// A reply whose success is anything but "true" changes
											// nothing and shows no message.
											if (valid.equals("true")) {

												holder.itemholder.setLike(0);
												holder.itemholder.setUnlike(1);

												adp1.notifyDataSetChanged();
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							return false;
						}
					}));

		}
	}

	/**
	 * Mirror of addLike that posts to Utils.ACTION_UNLIKE and, on success, sets like to 1 and
	 * unlike to 0, turning the label back to the like text.
	 */
	class addUnLike extends AsyncTask<ActionAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		String valid;
		JSONObject jo;
		ActionAdapter.Viewholder holder;

		@Override
		protected Void doInBackground(ActionAdapter.Viewholder... params) {

			holder = params[0];

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_UNLIKE, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bb = msg.getData();
							if (bb.getString("error").length() == 0) {
								final String JsonString = bb.getString("data");

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

										try {

											valid = jo.getString("success");

											if (valid.equals("true")) {
												holder.itemholder.setLike(1);
												holder.itemholder.setUnlike(0);
												adp1.notifyDataSetChanged();
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							return false;
						}
					}));

		}
	}

	@Override
	public void onResume() {

		try {
			// adp1 is null until the first successful load has built it, so the empty catch
			// absorbs the NullPointerException on resumes before that.
			adp1.notifyDataSetChanged();
		} catch (Exception e) {
		}

		super.onResume();
	}

	/**
	 * Looks up the product in ProductID by posting product_id and token to Utils.SCAN. A reply
	 * with a "product" key opens AvoidProducts; any other reply shows a try-again toast.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("product_id", ProductID));

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							final Bundle bb = msg.getData();
							if (bb.getString("error").length() == 0) {
								final String JsonString = bb.getString("data");

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();
										try {
											jo = new JSONObject(JsonString);

											// The whole reply is stored in the static
											// Utils.JSON_SCAN before AvoidProducts starts, so it
											// must be set first; the product data reaches that
											// screen through this field.
											Utils.JSON_SCAN = jo.toString();

											Log.e("abc", Utils.JSON_SCAN);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

										try {

											// If parsing failed, jo is null, has() throws, and the
											// catch reports it without opening anything or showing
											// the toast.
											if (jo.has("product")) {
												Intent i = new Intent(
														getActivity(),
														AvoidProducts.class);
												startActivity(i);
												getActivity()
														.overridePendingTransition(
																R.anim.pull_in_right,
																R.anim.push_out_left);
											} else {
												Toast.makeText(
														getActivity(),
														getResources()
																.getString(
																		R.string.tryAgain),
														Toast.LENGTH_LONG)
														.show();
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
										getActivity());
							}
							return false;
						}
					}));
		}

	}

	/**
	 * Sets the ListView's height to the sum of all its rows plus the dividers between them, so the
	 * list's own height fits every row. Example: three rows measuring 120px each with a 2px
	 * divider give 360 + 2 × 2 = 364.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// The width spec uses UNSPECIFIED mode, so rows are measured with no width limit; if the
		// list has not been laid out yet, getWidth() is 0.
		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(),
				MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row is passed back as convertView. Both adapters here ignore it and
			// inflate a new row for every position, so each measurement uses a new view.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new LayoutParams(desiredWidth,
						LayoutParams.WRAP_CONTENT));
			view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider fewer than rows is added, because dividers only sit between rows.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// Asks for a new layout pass so the new height applies right away rather than waiting for
		// some later change.
		listView.requestLayout();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers the error notifier with a key from resources when the fragment is created, so
		// the AirbrakeNotifier.notify calls in the tasks above report through it.
		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));

	}
}
