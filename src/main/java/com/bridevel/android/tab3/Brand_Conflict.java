/*
 * Shows a list of campaigns tied to one brand, fetched from the server with a POST of the stored
 * token, Utils.brand_id and Utils.campaign_type. onCreate colours the header and status areas by
 * campaign type, then starts getConf. getConf requests a JSON array in the background, then on the
 * UI thread turns each object into a ConflictItem and binds the list to ConflictAdapter. Tapping a
 * row's campaign area opens CampaignDetailActivity, and tapping its source text opens that URL in
 * a full-screen dialog WebView.
 */
package com.bridevel.android.tab3;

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

public class Brand_Conflict extends ParentActivity {
	RelativeLayout back,action,status;
	SystemBarTintManager tintManager;
	Typeface Bold,Regular;
	TextView title,header;
	ListView lv;
	/**
	 * Owned by the activity and passed by reference to ConflictAdapter, so the adapter reads the
	 * same items getConf appended.
	 */
	ArrayList<ConflictItem> list=new ArrayList<ConflictItem>();
	/**
	 * These four fields are overwritten on every link tap, so they only ever refer to the most
	 * recently opened web dialog.
	 */
	private Dialog webViewDialog;
	private WebView webView;
	String link;
	private RelativeLayout btClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conflict);
		// Registers the notifier with a key from resources, so the later AirbrakeNotifier.notify
		// calls in getConf can report exceptions.
		AirbrakeNotifier.register(this,this.getResources().getString(R.string.airbrake));
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#FF5C33"));
		// From KitKat on, the status bar is made translucent so the coloured relativeLayout34
		// shows behind it; on older versions that view is hidden, though it is still fetched and
		// coloured below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
		    setTranslucentStatus(true);
		} else {((RelativeLayout)findViewById(R.id.relativeLayout34)).setVisibility(View.GONE);}
		 back=(RelativeLayout)findViewById(R.id.back);
		 back.setOnClickListener(new View.OnClickListener() {
			
         @Override
         public void onClick(View arg0) {
                     Brand_Conflict.this.onBackPressed();
        
         }
		 });
		  action=(RelativeLayout)findViewById(R.id.header);
		  status =(RelativeLayout)findViewById(R.id.relativeLayout34);
		  Bold=Typeface.createFromAsset(getResources().getAssets(),"Biko_Bold.otf");
			Regular=Typeface.createFromAsset(getResources().getAssets(),"Biko_Regular.otf");
			
			title=(TextView)findViewById(R.id.action_title);
			header=(TextView)findViewById(R.id.tvHeader);
			
			title.setTypeface(Bold);
			header.setTypeface(Bold);
			
			
			
			
		// Type "0" gives the orange theme with back1, "1" the teal theme with back3, and any other
		// value, including null, the red theme with back2.
		if("0".equals(Utils.campaign_type))
		{
		back.setBackgroundResource(R.drawable.back1);
		action.setBackgroundColor(Color.parseColor("#FF5C33"));
		status.setBackgroundColor(Color.parseColor("#FF5C33"));
		title.setTextColor(Color.parseColor("#ffffff"));
		title.setText(getResources().getString(R.string.other_campaign_conflicts));
		}
		else if("1".equals(Utils.campaign_type))
		{
		back.setBackgroundResource(R.drawable.back3);
		action.setBackgroundColor(Color.parseColor("#48b9a7"));
		status.setBackgroundColor(Color.parseColor("#48b9a7"));
		title.setTextColor(Color.parseColor("#ffffff"));
		title.setText(getResources().getString(R.string.supporting_matches));
		}
		else
		{
		back.setBackgroundResource(R.drawable.back2);
		action.setBackgroundColor(Color.parseColor("#E5222f"));
		status.setBackgroundColor(Color.parseColor("#E5222f"));
		title.setTextColor(Color.parseColor("#ffffff"));
		title.setText(getResources().getString(R.string.conflicting_campaigns));
		}
	
		 lv=(ListView)findViewById(R.id.listconf);
		 // getConf appends to this list rather than replacing it, so it is emptied before the
		 // fetch starts.
		 list.clear();
		new getConf().execute();
		
	}
	
	
	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were; onCreate only calls it with true.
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
	
	class getConf extends AsyncTask<Void, Void, Void>
	{
		  private ProgressHUD mProgressHUD;
		  ArrayList<NameValuePair>pair;
		 

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // The cancel listener does nothing, so cancelling hides the spinner but the
		        // request keeps running and onPostExecute still runs.
		        mProgressHUD = ProgressHUD.show(Brand_Conflict.this, "",
		                true, true, new DialogInterface.OnCancelListener() {

		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                    }
		                });
		    }
		/**
		 * Written by doInBackground and read by onPostExecute. If the request threw, it stays
		 * null, the loop's length call throws, and that catch reports the error without setting an
		 * adapter.
		 */
		JSONArray jAry;
		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			 // The token is sent only when a non-empty value is stored; brand_id and campaign_type
			 // are always sent.
			 String token=Utils.getSharedData(Brand_Conflict.this,"token","");
				if(token.length()>0)
				{
				pair.add(new BasicNameValuePair("token",token));
				}
				Log.e("barcode_scan_id",String.valueOf(Utils.campaign_type));
				
			pair.add(new BasicNameValuePair("brand_id", Utils.brand_id));
			pair.add(new BasicNameValuePair("campaign_type", Utils.campaign_type));
			JSONParser1 jp=new JSONParser1();
	
			// Any exception from the request is reported rather than rethrown, so onPostExecute
			// still runs.
			try {jAry=jp.makeHttpRequest(Utils.URL + Utils.BRA_CONFLICT , "POST", pair);
			
			
			} catch (Exception e) {AirbrakeNotifier.notify(e);}
		
		 
		
			return null;
			
		}
		/**
		 * These fields are reused for each JSON object in turn and are only used to build the
		 * ConflictItem.
		 */
		String domainant_image_color=null;

		String id,campaign_id,campaign_image_url,campaign_title,campaign_note,campaign_source,avoid_or_support;
		@Override
		protected void onPostExecute(Void result) {
			mProgressHUD.dismiss();
		
			
			try {
				for(int i=0; i<jAry.length();i++)
				{
					JSONObject jo=jAry.getJSONObject(i);
					id=jo.getString("id");
					campaign_id=jo.getString("campaign_id");
					// A JSON null comes back from getString as the text "null", so that value is
					// stored as an empty string. The adapter relies on this to hide the note and
					// link rows; id, campaign_id and avoid_or_support are kept as returned.
					if (!jo.getString("campaign_image_url").equals("null")) 
					{
						campaign_image_url=jo.getString("campaign_image_url");
					}else {campaign_image_url="";}
					if (!jo.getString("campaign_title").equals("null")) 
					{
					campaign_title=jo.getString("campaign_title");
					}else {campaign_title="";}
					if (!jo.getString("campaign_note").equals("null")) 
					{
					campaign_note=jo.getString("campaign_note");
					}else {campaign_note="";}
					if (!jo.getString("campaign_source").equals("null")) 
					{
					campaign_source=jo.getString("campaign_source");
					}else {campaign_source="";}
					avoid_or_support=jo.getString("avoid_or_support");
					list.add(new ConflictItem(id, campaign_id, campaign_image_url, campaign_title, campaign_note, campaign_source, avoid_or_support));
	
				}
				// The adapter is built once, after every object has parsed. A failure partway
				// through leaves the earlier items in list but shows nothing.
				ConflictAdapter adp=new ConflictAdapter(Brand_Conflict.this, R.layout.raw_conf, list);
				lv.setAdapter(adp);
				
			} catch (Exception e) {
				AirbrakeNotifier.notify(e);
			}
		}
	}
	public class ConflictAdapter extends BaseAdapter
	{	Context context;
		LayoutInflater inflater;
		int resource;
		ArrayList<ConflictItem> data;
		Typeface tf;
		imgldr il;
		/**
		 * inflater is not set here; getView fetches it on each call.
		 */
		public ConflictAdapter(Activity activity, int layoutResource, ArrayList<ConflictItem> list) {
			context=activity;
			resource=layoutResource;
		    data=list;
			il=new imgldr(context);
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
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// row is null just before the check, so the block runs on every call. Each row is
			// inflated fresh, and convertView is never reused.
			View row = null;
			Viewholder holder = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = data.get(position);
				
				holder.Title = (TextView) row.findViewById(R.id.raw_conf_title);
				holder.Note=(TextView) row.findViewById(R.id.raw_conf_note);
				holder.Link=(TextView) row.findViewById(R.id.raw_conf_url);
				holder.web=(RelativeLayout) row.findViewById(R.id.link);
				holder.rlNote=(RelativeLayout) row.findViewById(R.id.rlNote);
				holder.rlCamp=(RelativeLayout) row.findViewById(R.id.rlcamp);
				
				holder.Title.setTypeface(Bold);
				holder.Note.setTypeface(Regular);
				holder.Link.setTypeface(Regular);
				
				holder.Icon = (ImageView) row.findViewById(R.id.raw_conf_icon);
				
				holder.Title.setTypeface(Bold);
				
				holder.Title.setText(holder.itemholder.getCampaign_title());
				// An empty note hides its container, but the text is still set.
				if (holder.itemholder.getCampaign_note().equals(""))
				{
					holder.rlNote.setVisibility(View.GONE);
					
				} 
				holder.Note.setText(holder.itemholder.getCampaign_note());
				// An empty source hides the link container, so its click listener cannot be
				// reached.
				if (holder.itemholder.getCapaign_source().equals("")) 
				{
					holder.web.setVisibility(View.GONE);
					
				}
				holder.Link.setText(holder.itemholder.getCapaign_source());
				
				il.DisplayImage(holder.itemholder.getCampaign_image_url(), holder.Icon);
				
				
				}
			// holder is always non-null here because the inflate block always runs. Listeners are
			// attached to each new row.
			bannerClick(holder);

			
			webClick(holder);
			
			return row;
		}
		/**
		 * The campaign id is passed through the static Utils.camp_id rather than through the
		 * Intent. It must be set before startActivity.
		 */
		private void bannerClick(final Viewholder holder) {
			holder.rlCamp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Utils.camp_id=holder.itemholder.getCampaign_id();
					Intent i=new Intent(ConflictAdapter.this.context,CampaignDetailActivity.class);
					startActivity(i);
					// The slide-in-from-right animation is reversed by the animation in
					// onBackPressed.
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}
		
		private void webClick(final Viewholder holder) {
			holder.Link.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                  // Each tap builds a new full-screen dialog and WebView, replacing the
	                  // activity's fields. Back dismisses the dialog because it is cancelable, and
	                  // the close button dismisses it too.
	                  link=holder.itemholder.getCapaign_source().toString();
	                  webViewDialog=new Dialog(Brand_Conflict.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	                  webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                  webViewDialog.setContentView(R.layout.webviewdialog);
	                  webViewDialog.setCancelable(true);
	 	    		btClose=(RelativeLayout) webViewDialog.findViewById(R.id.close);
	 	    		btClose.setOnClickListener(new View.OnClickListener() {
	 					@Override
	 					public void onClick(View arg0) {
	 						webViewDialog.dismiss();
	 					}
	 				});
	 	    		webView=(WebView) webViewDialog.findViewById(R.id.wb_webview);
	 	    		
					webView.setScrollbarFadingEnabled(true);
					webView.setHorizontalScrollBarEnabled(true);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setUserAgentString("AndroidWebView");
					// The cache is cleared before every load, so the source page is fetched again
					// each time.
					webView.clearCache(true);
					webView.loadUrl(link);
	                
	                    webViewDialog.show();
					
				}
			});
		}
		
		
		/**
		 * Holds one row's views and its item. A new one is made per getView call and is not stored
		 * on the row, so the click listeners capture it directly.
		 */
		class Viewholder
		{
			TextView Title,Note,Link;
			ConflictItem itemholder;
			ImageView Icon;
			RelativeLayout web,rlNote,rlCamp;
		
		}
	
	}
	/**
	 * Also reached from the header back button. It plays the reverse of the transition used when
	 * opening CampaignDetailActivity.
	 */
	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	  overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	 }

}
