/*
 * Lists the user's recorded actions, each being either a company notification or a product
 * campaign entry. onCreate starts a getAction task, which posts the stored token to the actions
 * endpoint. In the main-thread handler it flattens every JSON entry into a MyActionItem with
 * "y"/"n" flags, then installs MyActionAdaptera over the shared list. The adapter picks one of
 * four verbs from the notification flag and the decision value. It then styles the title with
 * typeface spans at computed character offsets.
 */
package com.bridevel.android.tab5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.bridevel.android.bean.MyActionItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomTypefaceSpan1;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyActions extends ParentActivity {
	RelativeLayout back;
	TextView title;
	ListView listView;

	Typeface boldTypeface;

	/**
	 * Filled by getAction and read directly by MyActionAdaptera, which keeps this same reference.
	 */
	ArrayList<MyActionItem> list = new ArrayList<MyActionItem>();

	int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;
	private int currentScrollState;
	boolean isLoading = false;
	String last_action_id = "";

	String post_id, Schedule, Schedule_date, Schedule_time, NextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action);
		AirbrakeNotifier.register(MyActions.this, getResources().getString(
				R.string.airbrake));
		// API 19 and later get a translucent status bar through setTranslucentStatus; on older
		// versions the relativeLayout40 view is hidden instead.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);

		} else {
			RelativeLayout air = (RelativeLayout) findViewById(R.id.relativeLayout40);
			air.setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.action_list);
		title = (TextView) findViewById(R.id.action_title);

		boldTypeface = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		title.setTypeface(boldTypeface);

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyActions.this.onBackPressed();
			}
		});

		// Must come after the view lookups, because the task's handler sets the adapter on
		// listView.
		new getAction().execute();

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean b) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (b) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Builds each action row from a MyActionItem: share icons from the fb/twitter/email flags, a
	 * styled title and message chosen by the Noti and decision pair, a formatted time, and an
	 * image loaded by imgldr.
	 */
	public class MyActionAdaptera extends BaseAdapter {
		ArrayList<MyActionItem> data;
		Typeface boldTypeface, light, regu;
		int resource;
		Context context;
		imgldr imageLoader;
		LayoutInflater inflater;

		public MyActionAdaptera(Activity activity, int layoutCb,
				ArrayList<MyActionItem> listCb) {
			this.resource = layoutCb;
			this.data = listCb;
			this.context = activity;
			imageLoader = new imgldr(this.context);
			boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(),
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

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String temp, temp1;
			// row starts null, so every call inflates a new row and runs all the view lookups
			// below; convertView is not reused.
			View row = null;
			Viewholder holder = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = data.get(position);

				holder.title = (TextView) row
						.findViewById(R.id.raw_myaction_title);
				holder.msg = (TextView) row.findViewById(R.id.raw_myaction_msg);
				holder.time = (TextView) row
						.findViewById(R.id.raw_myaction_time);

				holder.Img = (ImageView) row.findViewById(R.id.raw_myaction_img);
				holder.fb = (ImageView) row.findViewById(R.id.raw_myaction_fb);
				holder.twitter = (ImageView) row
						.findViewById(R.id.raw_myaction_twitter);
				holder.email = (ImageView) row
						.findViewById(R.id.raw_myaction_mail);

				holder.raw = (RelativeLayout) row
						.findViewById(R.id.raw_myaction);
				holder.msg.setTypeface(regu);
				holder.time.setTypeface(regu);

				// Icons are only ever made visible here. For any value other than "y" they keep
				// the visibility the inflated layout gives them.
				if (holder.itemholder.getFb().equals("y")) {
					holder.fb.setVisibility(View.VISIBLE);
				}

				if (holder.itemholder.getTwitter().equals("y")) {
					holder.twitter.setVisibility(View.VISIBLE);
				}

				if (holder.itemholder.getEmail().equals("y")) {
					holder.email.setVisibility(View.VISIBLE);
				}

				// Styles the verb, the "$price", the "to" and the company name separately
				if (holder.itemholder.getNoti().equals("y")
						&& holder.itemholder.getDecision().equals("1")) {

					// Worked offsets for temp "Contributed" (11 chars), price "25" and title
					// "Foo", giving "Contributed $25 to Foo". Span 0-11 is the verb, 12-15 is
					// "$25", 16-18 is "to", and 19 to the end is "Foo". The ranges assume single
					// spaces and a leading "$", so changing the sentence shape means updating all
					// four.
					temp = "Contributed";
					String p = holder.itemholder.getPrice();
					temp1 = temp + " " + "$" + p + " to "
							+ holder.itemholder.getTitle();
					// Company notification rows show the notification text unchanged; the product
					// rows below prefix it with the verb.
					holder.msg.setText(holder.itemholder.getMsg());
					SpannableStringBuilder SS = new SpannableStringBuilder(
							temp1);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
							0, temp.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#69C5B5"),
							temp.length() + 1, temp.length() + 1 + p.length()
									+ 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
							temp.length() + 1 + p.length() + 2, temp.length()
									+ 1 + p.length() + 4,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(new CustomTypefaceSpan1("", boldTypeface,
							"#1E1E1E"), temp.length() + 1 + p.length() + 4 + 1,
							temp1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					holder.title.setText(SS);
				}
				if (holder.itemholder.getNoti().equals("y")
						&& holder.itemholder.getDecision().equals("-1")) {

					// Same sentence shape with the 8-letter "Diverted". With price "5", the "$5"
					// span runs 9-11, "to" runs 12-14, and the title runs from 15.
					temp = "Diverted";
					String p = holder.itemholder.getPrice();
					temp1 = temp + " " + "$" + p + " to "
							+ holder.itemholder.getTitle();
					holder.msg.setText(holder.itemholder.getMsg());
					SpannableStringBuilder SS = new SpannableStringBuilder(
							temp1);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
							0, temp.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#69C5B5"),
							temp.length() + 1, temp.length() + 1 + p.length()
									+ 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
							temp.length() + 1 + p.length() + 2, temp.length()
									+ 1 + p.length() + 4,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(new CustomTypefaceSpan1("", boldTypeface,
							"#1E1E1E"), temp.length() + 1 + p.length() + 4 + 1,
							temp1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					holder.title.setText(SS);
				}

				// Product rows have no price in the title. For "Supported Foo", the light verb
				// spans 0-9 and the bold name runs from 10 to the end.
				if (holder.itemholder.getNoti().equals("n")
						&& holder.itemholder.getDecision().equals("1")) {

					temp = "Supported";
					temp1 = temp + " " + holder.itemholder.getTitle();
					holder.msg.setText(temp + " " + holder.itemholder.getMsg());
					SpannableStringBuilder SS = new SpannableStringBuilder(
							temp1);
					SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
							0, temp.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(
							new CustomTypefaceSpan1("", boldTypeface, "#1E1E1E"),
							temp.length() + 1, temp1.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					holder.title.setText(SS);
				}

				if (holder.itemholder.getNoti().equals("n")
						&& holder.itemholder.getDecision().equals("-1")) {

					// Mirrors Supported with a 7-letter verb. If Noti and decision match none of
					// the four pairs, for example decision "0", no block runs and title and msg
					// keep the layout's text.
					temp = "Avoided";
					temp1 = temp + " " + holder.itemholder.getTitle();

					SpannableStringBuilder SS = new SpannableStringBuilder(
							temp1);

					holder.msg.setText(temp + " " + holder.itemholder.getMsg());
					SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
							0, temp.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					SS.setSpan(
							new CustomTypefaceSpan1("", boldTypeface, "#1E1E1E"),
							temp.length() + 1, temp1.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.title.setText(SS);
				}

				// Runs for every row whatever the decision. created_at must be all digits, or
				// Long.parseLong throws NumberFormatException.
				holder.time.setText(Utils.getDateCurrentTimeZone(Long
						.parseLong(holder.itemholder.getCreated_at())));

				imageLoader.DisplayImage(holder.itemholder.getImg(),
						holder.Img);
			}
			return row;
		}

		class Viewholder {
			MyActionItem itemholder;
			RelativeLayout raw;

			TextView title, msg, time;
			ImageView Img, fb, twitter, email;

		}
	}

	/**
	 * Fetches the action list. doInBackground only builds the token parameter, and the request is
	 * sent from onPostExecute. Both branches of the parse loop reassign every String field, so no
	 * value leaks from one entry to the next. Inside this task, title is the task's own String and
	 * shadows the activity's title TextView.
	 */
	class getAction extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		JSONObject jsonObject;
		JSONArray jsonArray;
		private ProgressHUD mProgressHUD;

		String valid, id, title, msg, fb, twitter, email, img, created_at,
				decision, price, Noti;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cancel listener is empty, so cancelling the dialog leaves the request running
			// and the handler still fills the list.
			mProgressHUD = ProgressHUD.show(MyActions.this, "", true, true,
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
					MyActions.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Handler is created on the main thread here, so its callback runs there when
			// postData returns.
			Utilities.postData(Utils.URL + Utils.MYACTION, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message message) {
							Bundle response = message.getData();
							// An empty "error" string marks success, and "data" holds the JSON
							// array text.
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								MyActions.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();
										// A parse failure is only reported. jsonArray stays null,
										// and the loop's NullPointerException is caught below
										// without any message to the user.
										try {
											jsonArray = new JSONArray(
													JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject jo = jsonArray
														.getJSONObject(i);
												// Company notifications carry contact methods; product actions do not
												if (jo.has("company_notification")) {
													JSONObject jo1 = jo
															.getJSONObject("company_notification");
													// Company entries need company_notification.company
													// with image_url, name and id, plus message and
													// contact_methods. In both branches, price,
													// created_at and decision come from the outer entry.
													JSONObject CMP = jo1
															.getJSONObject("company");
													Noti = "y";
													price = jo
															.getString("price");
													img = CMP
															.getString("image_url");
													title = CMP
															.getString("name");
													id = CMP.getString("id");
													msg = jo1
															.getString("message");
													JSONArray ja = jo1
															.getJSONArray("contact_methods");
													// Matching is a substring search over the array's
													// JSON text. For example, ["email","twitter"] gives
													// fb "n", twitter "y" and email "y", and a word
													// appearing inside any value also counts.
													if (ja.toString().contains(
															"facebook")) {
														fb = "y";
													} else {
														fb = "n";
													}
													if (ja.toString().contains(
															"twitter")) {
														twitter = "y";
													} else {
														twitter = "n";
													}
													if (ja.toString().contains(
															"email")) {
														email = "y";
													} else {
														email = "n";
													}
													created_at = jo
															.getString("created_at");

													decision = jo
															.getString("decision");

												} else {
													// Any entry without company_notification must have
													// product and campaign objects. If either is
													// missing, getJSONObject throws and parsing stops at
													// that entry.
													JSONObject Prdct = jo
															.getJSONObject("product");
													JSONObject Camp = jo
															.getJSONObject("campaign");
													Noti = "n";
													price = jo
															.getString("price");
													img = Prdct
															.getString("image_url");
													title = Prdct
															.getString("name");
													id = Prdct.getString("id");
													msg = Camp
															.getString("title");
													// Product entries carry no share flags, so their
													// rows show no share icons.
													fb = "n";
													twitter = "n";
													email = "n";
													created_at = jo
															.getString("created_at");
													decision = jo
															.getString("decision");
												}
												list.add(new MyActionItem(id,
														price, img, title, msg,
														created_at, fb,
														twitter, email, Noti,
														decision));
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										// Set outside the try, so rows parsed before a failure are
										// still shown; an empty list gives an empty ListView.
										MyActionAdaptera adp = new MyActionAdaptera(
												(Activity) MyActions.this,
												R.layout.raw_my_action, list);
										listView.setAdapter(adp);
									}
								});

							} else {
								// On a server or network error the dialog is dismissed and no
								// adapter is set, so the ListView stays empty.
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),
										MyActions.this);
							}
							// Returning false lets the Handler's own handleMessage run too, and
							// that does nothing for a plain Handler.
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
