/*
 * Shows a list of campaign entries fetched from the server for the current product and campaign
 * type. onCreate styles the header bar and title according to Utils.campaign_type and then starts
 * getConf. getConf posts the request on a background thread, turns each JSON object into a
 * ConflictItem in the shared list on the UI thread, and attaches a ConflictAdapter. Tapping a
 * row's campaign area opens CampaignDetailActivity, passing the id through Utils.camp_id. Tapping
 * its source link opens a full-screen dialog whose WebView loads that URL, reusing the activity's
 * link, webViewDialog, webView and btClose fields.
 */
package com.bridevel.android.tab3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ConflictItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.parser.JSONParser1;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Conflict extends ParentActivity {

	RelativeLayout back, action;
	TextView header, title;
	Typeface Bold, Regular;
	ListView lv;
	/**
	 * Filled by getConf and handed by reference to ConflictAdapter as its data, so the adapter
	 * reads the same entries.
	 */
	ArrayList<ConflictItem> list = new ArrayList<ConflictItem>();
	RelativeLayout status;
	private Dialog webViewDialog;
	private WebView webView;
	private RelativeLayout btClose;
	String link;
	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conflict);

		//For airbrake
				AirbrakeNotifier.register( this, getResources().getString( R.string.airbrake ) );

		// Sets both the status bar and the navigation bar tint to one colour.
		tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#FF5C33"));

		// Translucent status needs API 19 (KitKat). On older versions the relativeLayout34 view,
		// also held as status, is hidden instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		} else {
			((RelativeLayout) findViewById(R.id.relativeLayout34))
					.setVisibility(View.GONE);
		}

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		action = (RelativeLayout) findViewById(R.id.header);
		status = (RelativeLayout) findViewById(R.id.relativeLayout34);
		Bold = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		Regular = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		title = (TextView) findViewById(R.id.action_title);
		header = (TextView) findViewById(R.id.tvHeader);
		title.setTypeface(Regular);
		header.setTypeface(Bold);
		// Picks the bar colour, back icon and title string. The checks are for "0" and "1"; any
		// other outcome falls through to the third branch.
		if (Utils.campaign_type == "0") {
			back.setBackgroundResource(R.drawable.back1);
			action.setBackgroundColor(Color.parseColor("#FF5C33"));
			status.setBackgroundColor(Color.parseColor("#FF5C33"));
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setText(getResources().getString(R.string.other_campaign_conflicts));
		} else if (Utils.campaign_type == "1") {
			back.setBackgroundResource(R.drawable.back3);
			action.setBackgroundColor(Color.parseColor("#48b9a7"));
			status.setBackgroundColor(Color.parseColor("#48b9a7"));
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setText(getResources().getString(R.string.supporting_matches));
		} else {
			back.setBackgroundResource(R.drawable.back2);
			action.setBackgroundColor(Color.parseColor("#E5222f"));
			status.setBackgroundColor(Color.parseColor("#E5222f"));
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setText(getResources().getString(R.string.conflicting_campaigns));
		}
		lv = (ListView) findViewById(R.id.listconf);
		// Starts the fetch from an empty list, because getConf only appends to it.
		list.clear();
		new getConf().execute();

	}

	/**
	 * Runs the request in doInBackground and parses and displays the result in onPostExecute, so
	 * list and lv are only touched on the UI thread.
	 */
	class getConf extends AsyncTask<Void, Void, Void> {

		/**
		 * Scratch fields overwritten on every loop pass and then copied into a new ConflictItem.
		 */
		String id, campaign_id, campaign_image_url, campaign_title,
				campaign_note, campaign_source, avoid_or_support;
		ArrayList<NameValuePair> pair;
		JSONArray jAry;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The cancel listener is empty, so cancelling the HUD does not stop the task.
			mProgressHUD = ProgressHUD.show(Conflict.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			String token = Utils.getSharedData(Conflict.this, "token",
					"");
			// The stored token defaults to "" when absent, and it is only sent when non-empty.
			// product_id and campaign_type are always sent.
			if (token.length() > 0)
				pair.add(new BasicNameValuePair("token", token));
			pair.add(new BasicNameValuePair("product_id", Utils.product_id));
			pair.add(new BasicNameValuePair("campaign_type",
					Utils.campaign_type));

			JSONParser1 jp = new JSONParser1();

			try {
				// If the request throws, the error is reported and jAry stays unset. The loop in
				// onPostExecute then fails inside its own try, that failure is reported too, and
				// no adapter is attached.
				jAry = jp.makeHttpRequest(Utils.URL + Utils.CONFLICT, "POST",
						pair);

			} catch (Exception e) {
				//For airbrake
				AirbrakeNotifier.notify(e);
			}
			return null;
		}

		String domainant_image_color = null;

		@Override
		protected void onPostExecute(Void result) {
			// The HUD is dismissed before parsing, so it closes even when parsing fails.
			mProgressHUD.dismiss();
			try {
				for (int i = 0; i < jAry.length(); i++) {
					JSONObject jo = jAry.getJSONObject(i);
					id = jo.getString("id");
					campaign_id = jo.getString("campaign_id");

					// org.json returns a JSON null as the text "null". Such values are turned into
					// "" here; for example a null campaign_note becomes "", and getView then hides
					// rlNote.
					if (!jo.getString("campaign_image_url").equals("null")) {
						campaign_image_url = jo
								.getString("campaign_image_url");
					} else {
						campaign_image_url = "";
					}

					if (!jo.getString("campaign_title").equals("null")) {
						campaign_title = jo.getString("campaign_title");
					} else {
						campaign_title = "";
					}

					if (!jo.getString("campaign_note").equals("null")) {
						campaign_note = jo.getString("campaign_note");
					} else {
						campaign_note = "";
					}

					if (!jo.getString("campaign_source").equals("null")) {
						campaign_source = jo.getString("campaign_source");
					} else {
						campaign_source = "";
					}

					// id, campaign_id and avoid_or_support are taken without the null mapping. If
					// a key is missing, getString throws and the catch skips setAdapter, leaving
					// the items parsed so far in list but not shown.
					avoid_or_support = jo.getString("avoid_or_support");

					list.add(new ConflictItem(id, campaign_id,
							campaign_image_url, campaign_title, campaign_note,
							campaign_source, avoid_or_support));
				}
				// The adapter is built once, after every item has been added.
				ConflictAdapter adp = new ConflictAdapter(Conflict.this,
						R.layout.raw_conf, list);
				lv.setAdapter(adp);
			} catch (Exception e) {
				//For airbrake
				AirbrakeNotifier.notify(e);
			}
		}

	}

	/**
	 * Builds one row per ConflictItem in data and wires each row's two click targets.
	 */
	public class ConflictAdapter extends BaseAdapter {

		imgldr imageLoader;
		Context context;
		int resource;
		ArrayList<ConflictItem> data;
		LayoutInflater inflater;

		public ConflictAdapter(Activity activity, int resource,
				ArrayList<ConflictItem> data) {
			this.context = activity;
			this.resource = resource;
			this.data = data;

			imageLoader = new imgldr(context);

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
			// Every row reports the same id, 0.
			return 0;
		}

		Typeface tf = null;

		class Viewholder {
			TextView Title, Note, Link;
			RelativeLayout web, rlNote, rlCamp;
			ImageView Icon;
			ConflictItem itemholder;

		}

		/**
		 * rowView starts as null, so the if-branch always runs. Each call binds data.get(position)
		 * into a fresh holder and then attaches listeners that capture that holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// rows are always inflated anew; convertView is not reused
			View rowView = null;
			Viewholder holder = null;
			if (rowView == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resource, parent, false);

				holder = new Viewholder();
				holder.itemholder = (ConflictItem) data.get(position);
				holder.Title = (TextView) rowView
						.findViewById(R.id.raw_conf_title);
				holder.Note = (TextView) rowView
						.findViewById(R.id.raw_conf_note);
				holder.Link = (TextView) rowView.findViewById(R.id.raw_conf_url);
				holder.web = (RelativeLayout) rowView.findViewById(R.id.link);
				holder.rlNote = (RelativeLayout) rowView.findViewById(R.id.rlNote);
				holder.rlCamp = (RelativeLayout) rowView.findViewById(R.id.rlcamp);
				holder.Title.setTypeface(Bold);
				holder.Note.setTypeface(Regular);
				holder.Link.setTypeface(Regular);

				holder.Icon = (ImageView) rowView
						.findViewById(R.id.raw_conf_icon);

				holder.Title.setTypeface(Bold);
				holder.Title.setText(holder.itemholder.getCampaign_title());
				// An empty note, including one that was null on the server, hides the note
				// container. An empty source likewise hides the link container.
				if(holder.itemholder.getCampaign_note().equals("")){
					holder.rlNote.setVisibility(View.GONE);
				}
				holder.Note.setText(holder.itemholder.getCampaign_note());
				if(holder.itemholder.getCapaign_source().equals("")){
					holder.web.setVisibility(View.GONE);
				}
				holder.Link.setText(holder.itemholder.getCapaign_source());

				// An empty URL is still passed to the loader when the server sent null.
				imageLoader.DisplayImage(
						holder.itemholder.getCampaign_image_url(), holder.Icon);
			}

			// Listeners are attached after binding, so each one reads the item stored in its own
			// holder.
			bannerClick(holder);
			webClick(holder);
			return rowView;
		}
		
		/**
		 * The Intent carries no extras. CampaignDetailActivity gets the chosen campaign only
		 * through the static Utils.camp_id, set just before the start.
		 */
		private void bannerClick(Viewholder holder) {
			holder.rlCamp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.camp_id = holder.itemholder.getCampaign_id();
					Intent i = new Intent(context, CampaignDetailActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
				}
			});
		}

		/**
		 * Each tap builds a new dialog and reassigns the activity's link, webViewDialog, webView
		 * and btClose fields.
		 */
		private void webClick(Viewholder holder) {

			holder.Link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					link = holder.itemholder.getCapaign_source().toString();

					// ====================================================== for
					// web view =================================
					webViewDialog = new Dialog(Conflict.this,
							android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					// requestWindowFeature has to run before setContentView, or Android rejects
					// it.
					webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					webViewDialog.setContentView(R.layout.webviewdialog);
					webViewDialog.setCancelable(true);

					btClose = (RelativeLayout) webViewDialog
							.findViewById(R.id.close);

					// The close button dismisses the dialog. Because setCancelable is true, back
					// also closes it.
					btClose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							webViewDialog.dismiss();
						}
					});

					webView = (WebView) webViewDialog
							.findViewById(R.id.wb_webview);
					webView.setScrollbarFadingEnabled(true);
					webView.setHorizontalScrollBarEnabled(true);
					// JavaScript is enabled and a fixed user-agent string is set. The cache is
					// cleared before loading, so the page is fetched again each time.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setUserAgentString("AndroidWebView");
					webView.clearCache(true);
					webView.loadUrl(link);

					webViewDialog.show();
				}
			});

		}
	}

	/**
	 * Plays the reverse of the slide used when detail screens open.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left,
				R.anim.push_out_right);
	}

	/**
	 * Sets or clears only the translucent-status bit and keeps the other window flags; this
	 * activity passes only true.
	 */
	@TargetApi(19)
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

}
