/*
 * Shows a list of campaigns loaded from the server, in either a global mode or a near-me mode
 * chosen with two header buttons. onCreateView starts a global load. Tapping the near button
 * checks the fine-location permission and requests it if needed; once it is granted, a GPS fix is
 * read into latitude/longitude and Near is set before the near load starts. Both loads post the
 * stored token to the same endpoint, parse the JSON array reply into the shared list and set a new
 * CampaignAdapter on the list view. Tapping a row stores its id in Utils.camp_id and opens
 * CampaignDetailActivity.
 */
package com.bridevel.android.tab1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.CampaignItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.GPSTracker;
import com.bridevel.android.constant.PermissionUtil;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignFragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	View rootView;
	ListView lv;
	
	RelativeLayout btnGlobal, btnNear, back;
	TextView tvNear, tvGlobal,title;
	ImageView header;
	Typeface tf;
	
	/**
	 * latitude and longitude hold the GPS fix as decimal strings. initializeNearMeTab sets them,
	 * and they are sent as form values only while Near is true.
	 */
	String ProductID, latitude, longitude;
	/**
	 * Both load tasks share this list, and each CampaignAdapter gets it by reference, so it is
	 * cleared and refilled in place on every successful load.
	 */
	ArrayList<CampaignItem> list = new ArrayList<CampaignItem>();
	/**
	 * Set to true only after a GPS fix is read, and to false when global is tapped.
	 * getCampaignNearMe reads it in doInBackground to decide whether coordinates are sent.
	 */
	boolean Near = false;
	/**
	 * Request code that routes the permission answer to the location branch of
	 * onRequestPermissionsResult; any other code goes to the superclass.
	 */
	private static final int REQUEST_LOCATION = 4;
	private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        rootView = inflater.inflate(R.layout.campaign, container, false);
	        AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
	        // Below API 19, relativeLayout40 is set to GONE, so it takes no space in the layout.
	        if (Build.VERSION.SDK_INT < 19) {
	        	RelativeLayout rL = (RelativeLayout)rootView.findViewById(R.id.relativeLayout40);
	        	rL.setVisibility(View.GONE);
			}
	        
	        mContext = getActivity();
	        lv = (ListView) rootView.findViewById(R.id.campaign_list);
	        
	        tvNear = (TextView) rootView.findViewById(R.id.tvNear);
			tvGlobal = (TextView) rootView.findViewById(R.id.tvGlobal);
			btnGlobal = (RelativeLayout)rootView.findViewById(R.id.btnGlobal);
			btnNear = (RelativeLayout) rootView.findViewById(R.id.btnNear);
			header = (ImageView)rootView.findViewById(R.id.sw);
			header.setImageResource(R.drawable.switch_global);
			btnGlobal.setOnClickListener(this);
			btnNear.setOnClickListener(this);
	        
			back = (RelativeLayout)rootView.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The host activity must implement myInterface, otherwise this cast throws
					// ClassCastException when back is tapped.
					myInterface ny = (myInterface)getActivity();
					ny.Back();
				}
			});
			
	        // The list is an instance field that survives the view, so it is cleared before the
	        // first load of a newly created view.
	        list.clear();
	        new getCampaign().execute();
	        
	        
	        return rootView;
	    }
	 
	 private void setTranslucentStatus(boolean on) {
		 Window win = getActivity().getWindow();
		 WindowManager.LayoutParams winParams = win.getAttributes();
		 // OR-ing sets only the translucent-status bit and AND-ing with its complement clears only
		 // that bit, so all other window flags keep their values.
		 final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
		 if (on) {    
			 winParams.flags |= bits;
	    	}
		 else {    
			 winParams.flags &= ~bits;
		    }
		 win.setAttributes(winParams);
	 }
	 
	 public void requestLocationPermissions() {
			Log.e("whats the activity: ", " activity: " + getActivity().toString());
			// Whether or not a rationale applies, the same request is made; the answer arrives in
			// onRequestPermissionsResult with REQUEST_LOCATION.
			if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
				requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);

			} else {	
				// Location permission has not been granted yet, request it.
				requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
			}

		}
	 
	 public void initializeNearMeTab() {
		 Log.e("initilize NEAR ME TAB", "initalize near me tab");
		 GPSTracker gpsTracker = new GPSTracker(getActivity());

			// If the tracker cannot give a location, its settings alert is shown and no load
			// starts, so the header and colours stay as they were.
			if (gpsTracker.canGetLocation()) {
				Log.e("CAN GET LOCATION", "can get location: " + String.valueOf(gpsTracker.getLatitude() + gpsTracker.getLongitude()));

				tvNear.setTextColor(Color.parseColor("#ffffff"));
				tvGlobal.setTextColor(Color.parseColor("#EBB2A9"));

				// Coordinates are stored and Near is set before execute because getCampaignNearMe
				// reads them on its background thread; a fix of 40.5, -3.7 is sent as lat=40.5 and
				// lng=-3.7.
				latitude = String.valueOf(gpsTracker.getLatitude());
				longitude = String.valueOf(gpsTracker.getLongitude());
				Near = true;
				header.setImageResource(R.drawable.switch_near);
				new getCampaignNearMe().execute();
			}
			else {
				// Can't get user's current location
				gpsTracker.showSettingsAlert();
			}
	 }
	 
	 @Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
											   @NonNull int[] grantResults) {	
			Log.e("on request permission:","permission request");
			if (requestCode == REQUEST_LOCATION) {

				// PermissionUtil.verifyPermissions judges the grant results; on success the near
				// tab starts, otherwise the GPS settings alert is shown.
				if (PermissionUtil.verifyPermissions(grantResults)) {
					// Location permissions have now been granted.
					initializeNearMeTab();


				} else {
					// Location permissions were NOT granted.
					GPSTracker gpsTracker = new GPSTracker(getActivity());
					gpsTracker.showSettingsAlert();
				}

			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	 
	@Override
	public void onClick(View v) {
		// Any tooltip held by MainActivity is removed before the mode changes, whichever view was
		// tapped.
		removeTool();
		  
		// Global mode swaps the text colours, clears Near and starts a load that sends no
		// coordinates.
		if (v == btnGlobal) {
			tvGlobal.setTextColor(Color.parseColor("#ffffff"));
			tvNear.setTextColor(Color.parseColor("#EBB2A9"));
			Near = false;
			header.setImageResource(R.drawable.switch_global);
			new getCampaign().execute();
		}
		if (v == btnNear) {
			// Without fine location a runtime request is made and the near load waits for its
			// callback; with it, the near tab starts at once.
			if (ActivityCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				requestLocationPermissions();
			}
			else {
				// Permission has already been granted, initialize the near me Tab
								initializeNearMeTab();
			}//else
		} //if
	}//onclick
	
	  public void removeTool() {
			// toolTipView is a static field of MainActivity; the null check skips removal when no
			// tooltip is set.
			if (MainActivity.toolTipView != null) {
				MainActivity.toolTipView.remove();
			}
		}
	
	/**
	 * Global load: builds a form holding only the token, posts it and replaces the list from the
	 * JSON array reply. Each object supplies seven item fields; the other fields stay null when
	 * passed to CampaignItem.
	 */
	class getCampaign extends AsyncTask<Void, Void, Void> {
			ArrayList<NameValuePair> pair;
			/**
			 * Shown in onPreExecute and dismissed on both success and error replies; its cancel
			 * listener does nothing.
			 */
			private ProgressHUD mProgressHUD;
			JSONObject jo;
			JSONArray jAry;
			String valid;
			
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

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				this.mProgressHUD = ProgressHUD.show(getActivity(), "", true,
						true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				
				pair = new ArrayList<NameValuePair>();
				// The token is read from shared data under key "token", defaulting to an empty
				// string.
				String token = Utils.getSharedData(getActivity(), "token", "");
				pair.add(new BasicNameValuePair("token", token));
			
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// The Handler is created here on the main thread, so it is bound to the main
				// looper and handleMessage runs there.
				Utilities.postData(Utils.URL + Utils.CAMPAIGN_MORE, pair, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// A reply that arrives after the fragment is detached is dropped because
						// getActivity() returns null, and the HUD is not dismissed.
						if (getActivity() == null) {
							return false;
						}
						Bundle bundle = msg.getData();
						// An empty error string marks success; any other value dismisses the HUD
						// and shows the network-disconnect message.
						if (bundle.getString("error").length()==0) {
							final String JsonString = bundle.getString("data");
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressHUD.dismiss();
									try {
										// If parsing fails, the error is shown and the current
										// list is kept.
										jAry = new JSONArray(JsonString);
									} 
									catch (Exception e) {
										AirbrakeNotifier.notify(e);
										Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
										return;
									}
									// replace the entries of a previous load instead of appending to them
									list.clear();
									try {
										// getString throws when a key is missing, and the catch
										// below ends the loop but keeps earlier items: if the
										// third object lacks "about", the list holds two items and
										// is still shown.
										for (int i = 0; i < jAry.length(); i++) {
											jo = jAry.getJSONObject(i);
											
											id = jo.getString("id");
											title = jo.getString("title");
											campaign_image_url = jo.getString("campaign_image_url");
											domainant_image_color = jo.getString("domainant_image_color");
											about = jo.getString("about");
											member_count = jo.getString("member_count");
											created_at = jo.getString("created_at");
											// goal, the created_by_* values, the counts, the
											// landmarks and the organizer_updates_* values are
											// never assigned, so they are passed as null.
											list.add(new CampaignItem(id, title, campaign_image_url, goal, about, 
													member_count, created_at, created_by_id, created_by_username, 
													created_by_avatar_url, custom_updates_content, email_updates, 
													targets_count, comments_count, spent_in_support,
													joins_landmark, companies_contacted_landmark, targets_landmark,
													organizer_updates_id, organizer_updates_user_id, organizer_updates_username,
													organizer_updates_avatar_url, organizer_updates_content, domainant_image_color));
											
										}//for loop
									} //try
									catch (Exception e) {
										AirbrakeNotifier.notify(e);
									}
									
									// A new adapter is made on every load and shares list by
									// reference.
									CampaignAdapter adp = new CampaignAdapter(getActivity(), R.layout.raw_campaign, list);
									lv.setAdapter(adp);
								}
							});//runOnUi
						} //if bundle
						else {
							mProgressHUD.dismiss();
							Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
						}
						return false;
					} //handler message
				}));
				
				super.onPostExecute(result);
			}
		}
	
	/**
	 * Near-me load: same endpoint and parsing as getCampaign, with lat and lng added to the form
	 * while Near is true.
	 */
	class getCampaignNearMe extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		JSONObject jo;
		JSONArray jAry;
		String valid;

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




		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.mProgressHUD = ProgressHUD.show(getActivity(), "", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			pair = new ArrayList<NameValuePair>();
			String token = Utils.getSharedData(getActivity(), "token", "");
			pair.add(new BasicNameValuePair("token", token));
			// Near is read on the background thread; initializeNearMeTab sets it and the
			// coordinates before execute, so they are in place here.
			if (Near == true){
				pair.add(new BasicNameValuePair("lat", latitude));
				pair.add(new BasicNameValuePair("lng", longitude));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.postData(Utils.URL + Utils.CAMPAIGN_MORE, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (getActivity() == null) {
						return false;
					}
					Bundle bundle = msg.getData();
					if (bundle.getString("error").length()==0) {
						final String JsonString = bundle.getString("data");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressHUD.dismiss();
								try {
									// A reply body that is not a JSON array shows the error and
									// leaves both the list and the current adapter untouched.
									jAry = new JSONArray(JsonString);
								}
								catch (Exception e) {
									AirbrakeNotifier.notify(e);
									Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
									return;
								}
								// replace the entries of a previous load instead of appending to them
								list.clear();
								try {
									for (int i = 0; i < jAry.length(); i++) {
										jo = jAry.getJSONObject(i);

										id = jo.getString("id");
										title = jo.getString("title");
										campaign_image_url = jo.getString("campaign_image_url");
										domainant_image_color = jo.getString("domainant_image_color");
										about = jo.getString("about");
										member_count = jo.getString("member_count");
										created_at = jo.getString("created_at");
										list.add(new CampaignItem(id, title, campaign_image_url, goal, about,
												member_count, created_at, created_by_id, created_by_username,
												created_by_avatar_url, custom_updates_content, email_updates,
												targets_count, comments_count, spent_in_support,
												joins_landmark, companies_contacted_landmark, targets_landmark,
												organizer_updates_id, organizer_updates_user_id, organizer_updates_username,
												organizer_updates_avatar_url, organizer_updates_content, domainant_image_color));

									}//for loop
								} //try
								catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								CampaignAdapter adp = new CampaignAdapter(getActivity(), R.layout.raw_campaign, list);
								lv.setAdapter(adp);
							}
						});//runOnUi
					} //if bundle
					else {
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
					}
					return false;
				} //handler message
			}));

			super.onPostExecute(result);
		}
	}
		
		/**
		 * Renders each CampaignItem as a row showing the title, the formatted member count and the
		 * image, reading the list it was given by reference.
		 */
		public class CampaignAdapter extends BaseAdapter{
			LayoutInflater inflater;
			Context context;
			int resource;
			ArrayList<CampaignItem> data;
			imgldr il;
			Typeface tf;
			
			public CampaignAdapter(Activity a, int resource, ArrayList<CampaignItem> d) {
				this.context = a;
				this.resource = resource;
				data = d;
				// One image loader and one typeface are made per adapter, so once per load, and
				// all rows of that adapter share them.
				il=new imgldr(context);
				tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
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
				// Every row reports id 0, so item ids cannot tell rows apart.
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// rows are always inflated anew, convertView is not reused
				View loginView = null;
				Viewholder holder = null;
				
				if(loginView == null) {
					inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					loginView = inflater.inflate(resource, parent, false);
					holder = new Viewholder();
					
					// The item for this position is kept in the holder so the row's click listener
					// can read its id.
					holder.itemholder = data.get(position);
					holder.Title = (TextView)loginView.findViewById(R.id.raw_camp_title);
					holder.MemberCount = (TextView)loginView.findViewById(R.id.raw_camp_user_count);
					holder.CampImg = (ImageView)loginView.findViewById(R.id.raw_camp_img);
					holder.raw = (RelativeLayout)loginView.findViewById(R.id.raw_camp);
					

					
					holder.Title.setTypeface(tf);
					holder.MemberCount.setTypeface(tf);
					
					holder.Title.setText(holder.itemholder.getTitle());
					// The member count string goes through Utils.numberformat; the image loader
					// gets the item's dominant colour along with the image URL.
					holder.MemberCount.setText(Utils.numberformat(holder.itemholder.getMember_count()));
					il.DisplayImageWithDominantColor(holder.itemholder.getCampaign_image_url(), holder.CampImg, holder.itemholder.getDomainant_image_color());
					
				}
				// A listener is attached on every getView call, to the row just inflated.
				rawClick(holder);
				return loginView;
			}
			
			/**
			 * The campaign id reaches the detail screen only through the static Utils.camp_id, not
			 * Intent extras, so it is set before startActivity.
			 */
			private void rawClick(final Viewholder holder){
				holder.raw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.camp_id = holder.itemholder.getId();
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent i = new Intent(context, CampaignDetailActivity.class);
								startActivity(i);
								// Called right after startActivity so the slide animations apply
								// to this transition.
								getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
							}
						});
					}
				});
			}
			
			/**
			 * Groups a row's views and its item; a new one is made for each row and is never
			 * stored as a view tag.
			 */
			class Viewholder{
				TextView Title, MemberCount;
				ImageView CampImg;
				CampaignItem itemholder;
				RelativeLayout raw;
			}
		}//adapter
}//main class
