/*
 * Shows a list of campaigns fetched from the server and opens a campaign's detail screen when a
 * row is tapped. onCreate sets up the header, clears the shared static list and starts
 * getCampaign. getCampaign builds the request parameters on a background thread, posts them in
 * onPostExecute, parses the returned JSON array into CampaignItem objects appended to the list,
 * and then binds a new CampaignAdapter. The sort popup either fetches again (trending) or re-sorts
 * the loaded list in place by member count or creation time. Because the list is static, every
 * instance of this screen shares it.
 */
package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.CampaignItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignList extends ParentActivity {
	ListView listView;
	/**
	 * Shared by every instance of this screen and by the adapter, which keeps this same reference.
	 * Clearing or sorting it changes what the list view shows once notifyDataSetChanged runs or a
	 * new adapter is set.
	 */
	static ArrayList<CampaignItem> list = new ArrayList<CampaignItem>();
	CampaignAdapter adapter;
	SystemBarTintManager tintManager;
	RelativeLayout back;
	Typeface typeface, Regular;
	TextView title;
	/**
	 * Sent to the server as the sort parameter, but only for category requests. Choosing members
	 * or created only re-sorts the list locally, so the new value takes effect on the next fetch.
	 */
	String sort = "trending";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
		tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		} else {
			((RelativeLayout) findViewById(R.id.relativeLayout40)).setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.campaign_list);
		title = (TextView) findViewById(R.id.action_title);
		// When no title is stored, the layout's own title text stays.
		if (Utils.camp_list_title != null) {
			title.setText(Utils.camp_list_title);
		}
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.headerOptionsLayout).setVisibility(View.GONE);
		typeface = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// getCampaign appends to the static list, so the list must be cleared first or rows from
		// an earlier visit would remain.
		list.clear();
		new getCampaign().execute();
	}
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window. onCreate calls it only on KitKat and
	 * later, where that flag exists.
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

		// The flag change only reaches the window when the modified attributes are passed back
		// through setAttributes.
		win.setAttributes(winParams);
	}

	/**
	 * Shows three sort choices as a dropdown under anchorView. The choice stored in Utils.pop is
	 * highlighted: 2 or 3 pick the second or third option, and any other value picks the first.
	 */
	private void displayPopupWindow(View anchorView) {
		final PopupWindow popup = new PopupWindow(CampaignList.this);
		View layout = getLayoutInflater().inflate(R.layout.popup_content, null);
		popup.setContentView(layout);
		// Set content width and height
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		// Closes the popup window when touch outside of it - when looses focus
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// Outside touches can dismiss a PopupWindow only when it has a background, so an empty
		// BitmapDrawable is set.
		popup.setBackgroundDrawable(new BitmapDrawable());
		final TextView t1 = (TextView) layout.findViewById(R.id.pop1);
		final TextView t2 = (TextView) layout.findViewById(R.id.pop2);
		final TextView t3 = (TextView) layout.findViewById(R.id.pop3);
		t1.setTypeface(Regular);
		t2.setTypeface(Regular);
		t3.setTypeface(Regular);
		RelativeLayout rl1 = (RelativeLayout) layout.findViewById(R.id.rlPop1);
		RelativeLayout rl2 = (RelativeLayout) layout.findViewById(R.id.rlPop2);
		RelativeLayout rl3 = (RelativeLayout) layout.findViewById(R.id.rlPop3);
		final ImageView R1 = (ImageView) layout.findViewById(R.id.R1);
		final ImageView R2 = (ImageView) layout.findViewById(R.id.R2);
		final ImageView R3 = (ImageView) layout.findViewById(R.id.R3);

		// Utils.pop is static, so the last choice stays highlighted when the popup is opened
		// again, even from another instance.
		if (Utils.pop == 2) {
			t2.setTextColor(Color.parseColor("#FF5C33"));
			t1.setTextColor(Color.parseColor("#a1998a"));
			t3.setTextColor(Color.parseColor("#a1998a"));
			R2.setVisibility(View.VISIBLE);
			R1.setVisibility(View.GONE);
			R3.setVisibility(View.GONE);

		} else if (Utils.pop == 3) {
			t3.setTextColor(Color.parseColor("#FF5C33"));
			t2.setTextColor(Color.parseColor("#a1998a"));
			t1.setTextColor(Color.parseColor("#a1998a"));
			R3.setVisibility(View.VISIBLE);
			R1.setVisibility(View.GONE);
			R2.setVisibility(View.GONE);
		}
		else {
			t1.setTextColor(Color.parseColor("#FF5C33"));
			t2.setTextColor(Color.parseColor("#a1998a"));
			t3.setTextColor(Color.parseColor("#a1998a"));
			R1.setVisibility(View.VISIBLE);
			R2.setVisibility(View.GONE);
			R3.setVisibility(View.GONE);
		}
		// The first option fetches again from the server with sort set to trending. The list is
		// cleared first because getCampaign only appends.
		rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t1.setTextColor(Color.parseColor("#FF5C33"));
				t2.setTextColor(Color.parseColor("#a1998a"));
				t3.setTextColor(Color.parseColor("#a1998a"));
				Utils.pop = 1;
				sort = "trending";
				list.clear();
				popup.dismiss();
				new getCampaign().execute();
			}
		});
		// The second option re-sorts the rows already loaded, without a request. adapter must
		// already be set, which happens only after a fetch has finished.
		rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t2.setTextColor(Color.parseColor("#FF5C33"));
				t1.setTextColor(Color.parseColor("#a1998a"));
				t3.setTextColor(Color.parseColor("#a1998a"));
				Utils.pop = 2;
				sort = "members";
				popup.dismiss();
				Collections.sort(list, new CustomComparator());
				adapter.notifyDataSetChanged();
			}
		});
		// The third option re-sorts the loaded rows locally by creation value, newest first.
		rl3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t3.setTextColor(Color.parseColor("#FF5C33"));
				t2.setTextColor(Color.parseColor("#a1998a"));
				t1.setTextColor(Color.parseColor("#a1998a"));
				Utils.pop = 3;
				sort = "created";
				popup.dismiss();
				Collections.sort(list, new CustomComparator1());
				adapter.notifyDataSetChanged();
			}
		});
		popup.showAsDropDown(anchorView);
	}


	/**
	 * Orders items by created_at, read as an integer, in descending order. For example, 1500
	 * against 1200 returns -1, so 1500 comes first. A value that is not a whole number in int
	 * range makes Integer.parseInt throw, which aborts the sort.
	 */
	public class CustomComparator1 implements Comparator<CampaignItem> {
		@Override
		public int compare(CampaignItem o1, CampaignItem o2) {
			int a = Integer.parseInt(o1.getCreated_at());
			int b = Integer.parseInt(o2.getCreated_at());
			if (a > b) {
				return -1;
			} else if (a < b) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	/**
	 * Orders items by member count, largest first. Parsing to int matters here: "12" sorts before
	 * "5", whereas comparing the strings would put "5" first.
	 */
	public class CustomComparator implements Comparator<CampaignItem> {
		@Override
		public int compare(CampaignItem o1, CampaignItem o2) {
			int a = Integer.parseInt(o1.getMember_count());
			int b = Integer.parseInt(o2.getMember_count());
			if (a > b) {
				return -1;
			} else if (a < b) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	/**
	 * Binds CampaignItem rows to the list view. data is the list passed in, not a copy, so the
	 * sorts and clears above show up after a refresh.
	 */
	public class CampaignAdapter extends BaseAdapter {
		Typeface tf;
		ArrayList<CampaignItem> data;
		Context context;
		int resource;
		imgldr imageLoader;
		LayoutInflater inflater;

		public CampaignAdapter(Activity activity, int listCb, ArrayList<CampaignItem> list) {
			context = activity;
			resource = listCb;
			data = list;
			imageLoader = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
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
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		/**
		 * item starts as null, so the branch always runs. Each call creates a new holder for the
		 * item at position and fills the title, the member count formatted by Utils.numberformat,
		 * and the image, loaded with the item's dominant colour. The tap handler is then attached
		 * to that row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// rows are always inflated anew; convertView is not reused
			View item = null;
			Viewholder holder = null;
			if (item == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = data.get(position);

				holder.Title = (TextView) item.findViewById(R.id.raw_camp_title);
				holder.MemberCount = (TextView) item.findViewById(R.id.raw_camp_user_count);
				holder.raw = (RelativeLayout) item.findViewById(R.id.raw_camp);
				holder.CampImg = (ImageView) item.findViewById(R.id.raw_camp_img);

				holder.Title.setTypeface(tf);
				holder.MemberCount.setTypeface(tf);

				holder.Title.setText(holder.itemholder.getTitle());
				holder.MemberCount.setText(Utils.numberformat(holder.itemholder.getMember_count()));
				imageLoader.DisplayImageWithDominantColor(holder.itemholder.getCampaign_image_url(), holder.CampImg, holder.itemholder.getDomainant_image_color());
			}
			rawClick(holder);
			return item;
		}

		/**
		 * A tap passes the campaign id through the static Utils.camp_id, not through intent
		 * extras, and then opens CampaignDetailActivity with a slide-in animation.
		 */
		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.camp_id = holder.itemholder.getId().toString();
					Intent i = new Intent(context, CampaignDetailActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		class Viewholder {
			TextView Title, MemberCount;
			CampaignItem itemholder;
			ImageView CampImg;
			RelativeLayout raw;
		}
	}

	/**
	 * Loads the campaign list. doInBackground only builds the parameters. The actual post happens
	 * in onPostExecute through Utilities.postData, whose Handler callback parses the response on
	 * the UI thread.
	 */
	class getCampaign extends AsyncTask<Void, Void, Void> {
		private ProgressHUD mProgressHUD;
		List<NameValuePair> pair;
		String valid;

		/**
		 * Scratch fields that are overwritten for each JSON element before being copied into a new
		 * CampaignItem. Nested objects that are absent are filled with the string "null".
		 */
		String id = null;
		String title = null;
		String campaign_image_url = null;
		String goal = null;
		String about = null;
		String member_count = null;
		String created_at = null;
		String created_by_id = null;
		String created_by_username = null;
		String created_by_avatar_url = null;
		String custom_updates_content = null;
		String email_updates = null;
		String targets_count = null;
		String comments_count = null;
		String spent_in_support = null;
		String joins_landmark = null;
		String companies_contacted_landmark = null;
		String targets_landmark = null;
		String organizer_updates_id = null;
		String organizer_updates_user_id = null;
		String organizer_updates_username = null;
		String organizer_updates_avatar_url = null;
		String organizer_updates_content = null;
		String domainant_image_color = null;
		JSONArray jsonArray;
		JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a cancelable progress indicator. Its cancel listener does nothing, so
			// cancelling it does not stop the request.
			mProgressHUD = ProgressHUD.show(CampaignList.this, "", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			// Utils.camp_list_id must not be null. The value "N" sends the user's stored token;
			// any other value is sent as category_id together with the current sort.
			if (Utils.camp_list_id.equals("N")) {
				pair.add(new BasicNameValuePair("token", Utils.getSharedData(CampaignList.this, "token", "")));
			}
			else {
				pair.add(new BasicNameValuePair("category_id", Utils.camp_list_id));
				pair.add(new BasicNameValuePair("sort", sort));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The response Bundle carries "error" and "data". An empty error string means success.
			// The error key must be present, because length() is called on it directly.
			Utilities.postData(Utils.URL + Utils.camp_list_url, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Bundle b = msg.getData();
					if (b.getString("error").length() == 0) {
						final String campaignJsonString = b.getString("data");
						runOnUiThread(new Runnable() {
							public void run() {
								mProgressHUD.dismiss();
								try {
									// Any required key missing from an element throws, and the
									// catch below reports it. Items parsed before the failure stay
									// in the list; the failing element and all later ones are
									// dropped.
									jsonArray = new JSONArray(campaignJsonString);
									for (int i = 0; i < jsonArray.length(); i++) {
										jsonObject = jsonArray.getJSONObject(i);
										id = jsonObject.getString("id");
										title = jsonObject.getString("title");
										campaign_image_url = jsonObject.getString("campaign_image_url");
										domainant_image_color = jsonObject.getString("domainant_image_color");
										goal = jsonObject.getString("goal");
										about = jsonObject.getString("about");
										member_count = jsonObject.getString("member_count");
										created_at = jsonObject.getString("created_at");
										// created_by is optional. When it is absent, its three
										// fields become the string "null".
										if (jsonObject.has("created_by")) {
											JSONObject jo1 = jsonObject.getJSONObject("created_by");
											created_by_id = jo1.getString("id");
											created_by_username = jo1.getString("username");
											created_by_avatar_url = jo1.getString("avatar_url");
										}
										else {
											created_by_id = "null";
											created_by_username = "null";
											created_by_avatar_url = "null";
										}
										custom_updates_content = jsonObject.getString("custom_updates_content");
										email_updates = jsonObject.getString("email_updates");
										targets_count = jsonObject.getString("targets_count");
										comments_count = jsonObject.getString("comments_count");
										spent_in_support = jsonObject.getString("spent_in_support");
										joins_landmark = jsonObject.getString("joins_landmark");
										companies_contacted_landmark = jsonObject.getString("companies_contacted_landmark");
										targets_landmark = jsonObject.getString("targets_landmark");
										// organizer_updates can be absent or JSON null. getString
										// returns "null" for a JSON null, which is why that string
										// is checked before reading it as an object.
										if (jsonObject.has("organizer_updates") && !jsonObject.getString("organizer_updates").equals("null")) {
											JSONObject jo2 = jsonObject.getJSONObject("organizer_updates");
											organizer_updates_id = jo2.getString("id");
											organizer_updates_content = jo2.getString("content");
											if (jo2.has("user")) {
												JSONObject jo3 = jo2.getJSONObject("user");
												organizer_updates_user_id = jo3.getString("id");
												organizer_updates_username = jo3.getString("username");
												organizer_updates_avatar_url = jo3.getString("avatar_url");
											}
											else {
												organizer_updates_user_id = "null";
												organizer_updates_username = "null";
												organizer_updates_avatar_url = "null";
											}
										}
										else {
											organizer_updates_id = "null";
											organizer_updates_content = "null";
											organizer_updates_user_id = "null";
											organizer_updates_username = "null";
											organizer_updates_avatar_url = "null";
										}
										list.add(new CampaignItem(id, title, campaign_image_url, goal, about, member_count, created_at, created_by_id, created_by_username, created_by_avatar_url, custom_updates_content, email_updates, targets_count, comments_count, spent_in_support, joins_landmark, companies_contacted_landmark, targets_landmark, organizer_updates_id, organizer_updates_user_id, organizer_updates_username, organizer_updates_avatar_url, organizer_updates_content, domainant_image_color));
									}
								}
								catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
								// The adapter is built even after a parse error, so whatever items
								// were parsed are still shown.
								adapter = new CampaignAdapter(CampaignList.this, R.layout.raw_campaign, list);
								listView.setAdapter(adapter);
							}
						});
					}
					else {
						// On a request error, the progress indicator is closed and a network error
						// dialog is shown. The list stays as it was.
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), CampaignList.this);
					}
					return false;
				}
			}));
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide used to open screens.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}


}
