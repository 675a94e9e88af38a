/*
 * Lists the campaigns that conflict with or support the current company. onCreate picks a header
 * colour and title from Utils.campaign_type, loads the fonts and then starts getConf. getConf
 * posts the token, company id and campaign type to the conflict endpoint off the main thread and
 * turns the JSON array it gets back into ConflictItem entries in the activity's list. It then
 * hands that list to ConflictAdapter. Each row opens the campaign detail screen or a full-screen
 * WebView of the campaign's source. The rows read state the activity shares: the fonts, the list
 * and the Utils statics.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Company_Conflict extends ParentActivity {
	ListView lv;

	/**
	 * Loaded once in onCreate and reused by the adapter for every row, so they are set before the
	 * task can build the adapter.
	 */
	Typeface Regular, Bold;
	TextView title, header;
	RelativeLayout action, status;
	RelativeLayout back;
	/**
	 * The dialog, its WebView and its close button are kept on the activity and replaced each time
	 * a source link is tapped.
	 */
	private WebView webView;
	private Dialog webViewDialog;
	private RelativeLayout btClose;

	/**
	 * The adapter holds this same list, not a copy, and getConf appends to it.
	 */
	ArrayList<ConflictItem> list = new ArrayList<ConflictItem>();
	/**
	 * Holds the URL of the most recently tapped source link.
	 */
	String link;
	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conflict);
		AirbrakeNotifier.register(this,getResources().getString(R.string.airbrake));
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#FF5C33"));
		// Translucent status bars exist from API 19 (KitKat) on; older devices hide the spacer
		// layout that sits under the status bar instead.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		} else {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout34);
			rl.setVisibility(View.GONE);
		}
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

				
			}
		});
		action = (RelativeLayout) findViewById(R.id.header);
		status = (RelativeLayout) findViewById(R.id.relativeLayout34);
		Bold =  Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		
		Regular =  Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		
		
		
		title = (TextView)findViewById(R.id.action_title);
		header = (TextView)findViewById(R.id.tvHeader);
		title.setTypeface(Bold);
		header.setTypeface(Bold);
		// Three colour schemes: the "0" branch is orange, the "1" branch is teal, and anything
		// else, including an unset value, gets the red scheme. Each scheme has its own back arrow
		// and title.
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
		// Emptied before the task runs, because getConf only appends.
		list.clear();
		new getConf().execute();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT) private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets the translucent-status bit with OR or clears it with AND-NOT, leaving the other
		// window flags alone. The change only takes effect once the attributes are written back.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}

	public void onBackPressed() {
		super.onBackPressed();
		// Slides the screen out to the right, the reverse of the animation used when a row opens
		// the detail screen.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	// Loads the campaign conflicts for the current company and fills the list.
	class getConf extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed first in onPostExecute, so it covers the whole
		 * request.
		 */
		private ProgressHUD mProgressHUD;
		JSONArray jAry;
		ArrayList<NameValuePair> pair;
		/**
		 * Scratch fields reused for each JSON object in turn; each ConflictItem takes their values
		 * at construction time.
		 */
		String id, campaign_id, campaign_image_url, campaign_title,
				campaign_note, campaign_source, avoid_or_support;
		String domainant_image_color = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Company_Conflict.this, "", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			String token = Utils.getSharedData(Company_Conflict.this, "token",
					"");
			// The token is sent only when a non-empty one is stored, so the request can still go
			// out without one.
			if (token.length() > 0) {
				pair.add(new BasicNameValuePair("token", token));
			}
			Log.e("barcode_scan_id", String.valueOf(Utils.campaign_type));
			pair.add(new BasicNameValuePair("company_id", Utils.company_id));
			pair.add(new BasicNameValuePair("campaign_type",
					Utils.campaign_type));
			JSONParser1 jp = new JSONParser1();
			// A network or parse failure is reported to Airbrake and leaves jAry unset.
			// onPostExecute then fails on its first access, reports that too, and installs no
			// adapter.
			try {
				jAry = jp.makeHttpRequest(Utils.URL + Utils.CMP_CONFLICT,
						"POST", pair);
			} catch (Exception e) {
				AirbrakeNotifier.notify(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
			try {

				for (int i = 0; i < jAry.length(); i++) {
					JSONObject jo = jAry.getJSONObject(i);

					id = jo.getString("id");
					campaign_id = jo.getString("campaign_id");

					// The server sends a missing value as the text "null". It is turned into ""
					// here because the adapter hides a row section when its text is empty, e.g. a
					// note of "null" becomes "" and the note block is set to GONE.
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
					avoid_or_support = jo.getString("avoid_or_support");
					list.add(new ConflictItem(id, campaign_id,
							campaign_image_url, campaign_title, campaign_note,
							campaign_source, avoid_or_support));
				}
				// The adapter is built only after every object has parsed. A bad field in any
				// entry jumps to the catch and leaves the list view empty.
				ConflictAdapter adp = new ConflictAdapter(
						Company_Conflict.this, R.layout.raw_conf, list);
				lv.setAdapter(adp);

			} catch (Exception e) {
				AirbrakeNotifier.notify(e);
			}

		}
	}

	/**
	 * Binds ConflictItem entries to R.layout.raw_conf rows and attaches the row click handlers.
	 */
	public class ConflictAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<ConflictItem> data;
		LayoutInflater inflater;
		Typeface tf;
		imgldr imageLoader;

		public ConflictAdapter(Activity activity, int resourced,
				ArrayList<ConflictItem> data) {
			context = activity;
			resource = resourced;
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
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates and fills a row for the item at this position, with the title, the note, the
		 * source link and the image loaded by imgldr. The click handlers are attached after the
		 * view is bound, so each one captures this row's item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemview = null;
			Viewholder viewholder = null;
			if (itemview == null) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				itemview = inflater.inflate(resource, parent, false);
				viewholder = new Viewholder();
				viewholder.itemholder = data.get(position);

				viewholder.Title = (TextView) itemview
						.findViewById(R.id.raw_conf_title);
				viewholder.Note = (TextView) itemview
						.findViewById(R.id.raw_conf_note);
				viewholder.Link = (TextView) itemview
						.findViewById(R.id.raw_conf_url);
				viewholder.web = (RelativeLayout) itemview
						.findViewById(R.id.link);
				viewholder.rlNote = (RelativeLayout) itemview
						.findViewById(R.id.rlNote);
				viewholder.rlCamp = (RelativeLayout) itemview
						.findViewById(R.id.rlcamp);
				viewholder.Title.setTypeface(Bold);
				viewholder.Note.setTypeface(Regular);
				viewholder.Link.setTypeface(Regular);
				viewholder.Icon = (ImageView) itemview
						.findViewById(R.id.raw_conf_icon);
				viewholder.Title.setTypeface(Bold);
				viewholder.Title.setText(viewholder.itemholder
						.getCampaign_title());
				// An empty note hides the whole note layout; the text is still set on the hidden
				// view.
				if (viewholder.itemholder.getCampaign_note().equals("")) {
					viewholder.rlNote.setVisibility(View.GONE);
				}
				viewholder.Note.setText(viewholder.itemholder
						.getCampaign_note());
				// An empty source hides the link container, so the web dialog can't be opened for
				// items without a URL.
				if (viewholder.itemholder.getCapaign_source().equals("")) {
					viewholder.web.setVisibility(View.GONE);
				}
				viewholder.Link.setText(viewholder.itemholder
						.getCapaign_source());

				imageLoader.DisplayImage(viewholder.itemholder
						.getCampaign_image_url(), viewholder.Icon);
			}
			bannerClick(viewholder);
			webClick(viewholder);

			return itemview;
		}

		private void bannerClick(final Viewholder holder) {

			holder.rlCamp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen campaign id goes through the static Utils field rather than an
					// Intent extra, so it has to be set before the activity starts.
					Utils.camp_id = holder.itemholder.getCampaign_id();
					Intent i = new Intent(context, CampaignDetailActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});

		}

		private void webClick(final Viewholder holder) {
			holder.Link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					link = holder.itemholder.getCapaign_source().toString();
					// A new full-screen dialog is built on every tap and replaces the activity's
					// dialog and WebView fields.
					webViewDialog = new Dialog(
							Company_Conflict.this,
							android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					webViewDialog.setContentView(R.layout.webviewdialog);
					webViewDialog.setCancelable(true);

					btClose = (RelativeLayout) webViewDialog
							.findViewById(R.id.close);
					btClose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							webViewDialog.dismiss();
						}
					});
					webView = (WebView) webViewDialog
							.findViewById(R.id.wb_webview);

					webView.setScrollbarFadingEnabled(true);
					webView.setHorizontalScrollBarEnabled(true);
					// JavaScript is on and a fixed "AndroidWebView" user agent is sent. Clearing
					// the cache first makes each open fetch the page again instead of reusing
					// stored copies.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings()
							.setUserAgentString("AndroidWebView");
					
					
					webView.clearCache(true);					
					webView.loadUrl(link);
					webViewDialog.show();
				}
			});
		}

		/**
		 * Keeps one row's item together with the views its click handlers need.
		 */
		class Viewholder {
			ConflictItem itemholder;
			TextView Title, Note, Link;
			ImageView Icon;
			RelativeLayout web, rlCamp, rlNote;
		}

	}

}
