/*
 * Shows live search suggestions for the text in the shared Search.edSearch field, one row per
 * result from the Utils.S4 endpoint, and opens a matching screen when a row is tapped.
 * searchProducts posts the term, ignores any reply whose term is no longer currentTerm, and
 * rebuilds the suggestion layout from the returned JSON array. setUserVisibleHint attaches a
 * TextWatcher to the shared field only while this page is visible; onResume re-runs the search and
 * onDestroy detaches the watcher. Tapping a row records it in the DBHelper history and writes the
 * chosen id into a static Utils field before starting the next activity. Product rows run Lookup
 * instead, which stores the scan reply in Utils.JSON_SCAN and then opens AvoidProducts.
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
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.R;
import com.bridevel.android.bean.SearchProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab3.Support_Brand;
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Product extends Fragment {
	View rootView;
	/**
	 * Results collected by getProduct. Each run appends to this list, and the list is passed to a
	 * FollowersAdapter.
	 */
	ArrayList<SearchProductItem> list = new ArrayList<SearchProductItem>();
	getProduct productTask;
	/**
	 * Id of the tapped Product row. Both click handlers set it just before starting Lookup, and
	 * Lookup.doInBackground reads it when building its request.
	 */
	String ProductID;
	imgldr imageLoader;
	Typeface Regular;
	private DBHelper mydb;
	// Delay in milli seconds
	private final long DELAY = 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout must contain linearlayout_autosuggest_missing_campaign, because
		// searchProducts looks that view up on rootView every time it runs.
		rootView = inflater.inflate(R.layout.search_top, container, false);

		imageLoader = new imgldr(getActivity());
		Regular = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");

		// Both click paths use this helper to record each tapped result in the search history.
		mydb = new DBHelper(getActivity());
		
		return rootView;
	}

	@Override
	public void onResume() {
		// Refreshes the list from the shared field's current text. An empty field only clears the
		// rows and sends no request.
		searchProducts(Search.edSearch.getText().toString());
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The watcher is removed from the shared field so that later typing no longer calls into
		// this fragment after it is destroyed.
		timer.cancel();
		if (searchWatcher != null) {
			Search.edSearch.removeTextChangedListener(searchWatcher);
			searchWatcher = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
	}
	
	private Timer timer = new Timer();
	/**
	 * The listener currently attached to Search.edSearch, or null. It is kept so it can be removed
	 * on hide or destroy, which keeps at most one attached.
	 */
	private TextWatcher searchWatcher;
	/**
	 * The last term passed to searchProducts. Replies for any other term are dropped, and
	 * setUserVisibleHint compares the field against it to skip a repeat query.
	 */
	private String currentTerm;
	
	/**
	 * Clears the suggestion rows for an empty term; otherwise posts the term and later replaces
	 * the rows with the parsed reply. The requests are asynchronous, so replies can arrive in any
	 * order and currentTerm decides which one is kept.
	 */
	private void searchProducts(final String text) {

		// This is recorded before the request is sent. A reply for an older term fails the equals
		// check in the callback and is discarded, for example "ap" answered after "app" was sent.
		currentTerm = text;
		// An empty term removes every row and returns without contacting the server.
		if (text.length() == 0) {
			final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView
					.findViewById(R.id.linearlayout_autosuggest_missing_campaign);

			linearlayout_autosuggest_missing_campaign.removeAllViews();
		}
		if (text.length() > 0) {

			final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView
					.findViewById(R.id.linearlayout_autosuggest_missing_campaign);

			final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("term", text));

			// postData reports back through this Handler. The Bundle carries an "error" string,
			// which is empty on success, and the response body under "data".
			Utilities.postData(Utils.URL+Utils.S4, params, new Handler (new Handler.Callback() {
				@Override	
				public boolean handleMessage(Message message) {
					// Nothing is touched when the fragment has no activity or the user has typed
					// something else since this request went out.
					if (getActivity() == null || !text.equals(currentTerm)) {
						return false;
					}
					Bundle response = message.getData();
			        if (response.getString("error").length() == 0){
			            final String campaignJsonString = response.getString("data");
						Log.d("Result", "Got PeopleResult: "+ campaignJsonString);
						// Views change only on the UI thread. All existing rows are removed first,
						// so each accepted reply replaces the list instead of adding to it.
						getActivity().runOnUiThread(new Runnable() {
			
									
								@Override
								public void run() {
									linearlayout_autosuggest_missing_campaign
											.removeAllViews();

									try {
										JSONArray campaigns = new JSONArray(
												campaignJsonString);

									// Each array element becomes one inflated raw_search_camp row,
									// added in array order.
									for (int i = 0; i < campaigns.length(); i++) {

										LinearLayout linearlayout_camp_detail = (LinearLayout) getActivity()
												.getLayoutInflater()
												.inflate(
														R.layout.raw_search_camp,
														null);

										TextView Name = (TextView) linearlayout_camp_detail
												.findViewById(R.id.raw_search_camp_title);
										TextView Member = (TextView) linearlayout_camp_detail
												.findViewById(R.id.raw_search_camp_member);
										ImageView Img = (ImageView) linearlayout_camp_detail
												.findViewById(R.id.raw_search_camp_img);

										Name.setTypeface(Regular);
										Member.setTypeface(Regular);

										final String id;
										final String type;
										final String name;
										final String image_url;
										final String subtitle;

										// "id" and "class" are read with getString, so an element
										// missing either one throws JSONException. That ends the
										// loop, but the rows already added stay on screen.
										id = campaigns.getJSONObject(i)
												.getString("id");
										// Result kinds label themselves with either "name" or
										// "title". The first key present is used, and when neither
										// exists the label is empty.
										if (campaigns.getJSONObject(i).has(
												"name")) {
											name = campaigns.getJSONObject(i)
													.getString("name");
										} else if (campaigns.getJSONObject(i)
												.has("title")) {
											name = campaigns.getJSONObject(i)
													.getString("title");
										} else {
											name = "";
										}
										Name.setText(name);

										// "image_url" takes priority over "campaign_image_url".
										// When neither is present, an empty string is handed to
										// DisplayImage.
										if (campaigns.getJSONObject(i).has(
												"image_url")) {
											image_url = campaigns
													.getJSONObject(i).getString(
															"image_url");
										} else if (campaigns.getJSONObject(i)
												.has("campaign_image_url")) {
											image_url = campaigns
													.getJSONObject(i)
													.getString(
															"campaign_image_url");
										} else {
											image_url = "";
										}

										// The subtitle comes from the first key found in this
										// order. An element with both "breadcrumbs" and
										// "product_count" therefore shows the breadcrumbs.
										if (campaigns.getJSONObject(i).has(
												"breadcrumbs")) {
											subtitle = campaigns
													.getJSONObject(i).getString(
															"breadcrumbs");
										} else if (campaigns.getJSONObject(i)
												.has("product_count")) {
											subtitle = campaigns
													.getJSONObject(i).getString(
															"product_count");
										} else if (campaigns.getJSONObject(i)
												.has("member_count")) {
											subtitle = campaigns
													.getJSONObject(i).getString(
															"member_count");
										} else if (campaigns.getJSONObject(i)
												.has("follower_count")) {
											subtitle = campaigns
													.getJSONObject(i).getString(
															"follower_count");
										} else {
											subtitle = "";
										}
										type = campaigns.getJSONObject(i)
												.getString("class");

										// The suffix depends on the class. A Brand whose
										// product_count is "12" shows "12 products". Company and
										// Product rows get an empty subtitle, and any class not
										// listed keeps the layout's own text.
										if (type.equals("Brand")) {
											Member.setText(subtitle
													+ " products");
										}
										if (type.equals("Company")) {
											Member.setText("");
										}
										if (type.equals("Campaign")) {
											Member.setText(subtitle
													+ " members");
										}
										if (type.equals("Category")) {
											Member.setText(subtitle);
										}
										if (type.equals("Product")) {
											Member.setText("");
										}
										if (type.equals("People")) {
											Member.setText(subtitle
													+ " followers");
										}

										imageLoader
												.DisplayImage(image_url, Img);
										linearlayout_camp_detail
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View view) {

														View focused = getActivity()
																.getCurrentFocus();

														// Hide the keyboard if a
														// view has focus:
														if (focused != null) {
															InputMethodManager inputManager = (InputMethodManager) getActivity()
																	.getSystemService(
																			Context.INPUT_METHOD_SERVICE);
															inputManager
																	.hideSoftInputFromWindow(
																			view.getWindowToken(),
																			0);
														}
														// Every tap is saved to history with the same five
														// values the row displays, whatever its class.
														mydb.insertHistory(id,
																name, type,
																subtitle,
																image_url);
														// Each class is routed by setting its static Utils
														// field and then starting that class's screen. The
														// Intent carries no extras.
														if (type.equals("Brand")) {
															Utils.brand_id = id;
															Intent i = new Intent(
																	getActivity(),
																	Support_Brand.class);
															startActivity(i);
															getActivity()
																	.overridePendingTransition(
																			R.anim.pull_in_right,
																			R.anim.push_out_left);
														}
														if (type.equals("Product")) {
															// A Product row does not open a screen directly.
															// Lookup first fetches the product and opens
															// AvoidProducts only if the reply has a "product"
															// key.
															ProductID = id;
															new Lookup()
																	.execute();
														}
														if (type.equals("Category")) {
															Utils.prdct_list_title = name;
															Utils.prdct_list_id = id;
															Intent i = new Intent(
																	getActivity(),
																	ProductDetail.class);
															startActivity(i);
															getActivity()
																	.overridePendingTransition(
																			R.anim.pull_in_right,
																			R.anim.push_out_left);
														}
														if (type.equals("Company")) {
															Utils.company_id = id;
															Intent i = new Intent(
																	getActivity(),
																	AvoidCompany.class);
															startActivity(i);
															getActivity()
																	.overridePendingTransition(
																			R.anim.pull_in_right,
																			R.anim.push_out_left);
														}
														if (type.equals("People")) {
															Utils.user_id = id;
															Intent i = new Intent(
																	getActivity(),
																	UserProfile.class);
															startActivity(i);
															getActivity()
																	.overridePendingTransition(
																			R.anim.pull_in_right,
																			R.anim.push_out_left);
														}
														if (type.equals("Campaign")) {
															Utils.camp_id = id;
															Intent i = new Intent(
																	getActivity(),
																	CampaignDetailActivity.class);
															startActivity(i);
															getActivity()
																	.overridePendingTransition(
																			R.anim.pull_in_right,
																			R.anim.push_out_left);
														}
													}
												});

										linearlayout_autosuggest_missing_campaign
												.addView(linearlayout_camp_detail);

									}
									} catch (JSONException e) {
										
										// Parse failures are reported, not shown to the user. Rows
										// built before the failure remain.
										AirbrakeNotifier.notify(e);
									}
								}

							});
			        } else {
			        	// Any non-empty error string is shown to the user as a network-disconnect
			        	// message.
			        	Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
			        }
					// Returning false lets the Handler's own handleMessage run. For a plain
					// Handler that method does nothing.
					return false;
				}
			}));
		}
	}
	
	 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Besides swapping the watcher, this catches up with text typed while the page was hidden.
		// rootView is null if this is called before onCreateView, and searchProducts needs
		// rootView, so in that case the catch-up is left to onResume.
		super.setUserVisibleHint(isVisibleToUser);
		// The watcher is added only while this page is visible, and removed when it is hidden.
		if (searchWatcher != null) {
			Search.edSearch.removeTextChangedListener(searchWatcher);
			searchWatcher = null;
		}
		if (isVisibleToUser) {
			searchWatcher = new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Clearing the field sends the pager back to its first page instead of
					// searching with an empty term.
					if(s.length() > 0){
						searchProducts(s.toString());
					}else{
						Search.pager.setCurrentItem(0);
					}
			  }
			};
			Search.edSearch.addTextChangedListener(searchWatcher);
			// The page heard no typing while it was hidden, so it catches up with the field.
			String now = Search.edSearch.getText().toString();
			// The comparison with currentTerm avoids sending the same query again when nothing
			// changed while the page was hidden.
			if (rootView != null && !now.equals(currentTerm)) {
				searchProducts(now);
			}
		}
	}

	/**
	 * A list adapter over SearchProductItem values. It uses the same row layout and subtitle rules
	 * as searchProducts, and getProduct builds one over the fragment's list.
	 */
	public class FollowersAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<SearchProductItem> data;
		LayoutInflater inflater;
		imgldr imageLoader;
		Typeface tf, light, regu;

		public FollowersAdapter(Activity activity, int listCb,
				ArrayList<SearchProductItem> list) {
			super();
			context = activity;
			resource = listCb;
			data = list;
			imageLoader = new imgldr(context);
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
			// Every item reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are always inflated anew; convertView is not reused
			View row = null;
			Viewholder holder = null;
			// row was just set to null, so this branch runs on every call, and the holder is never
			// stored on the row.
			if (row == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Activity.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = data.get(position);
				holder.Name = (TextView) row
						.findViewById(R.id.raw_search_camp_title);
				holder.Member = (TextView) row
						.findViewById(R.id.raw_search_camp_member);
				holder.Img = (ImageView) row
						.findViewById(R.id.raw_search_camp_img);

				holder.raw = (RelativeLayout) row
						.findViewById(R.id.raw_search_camp);

				holder.Name.setTypeface(regu);
				holder.Member.setTypeface(regu);

				holder.Name.setText(holder.itemholder.getName());

				if (holder.itemholder.getType().equals("Brand")) {
					holder.Member.setText(holder.itemholder.getSubtitle()
							+ " products");
				}
				if (holder.itemholder.getType().equals("Company")) {
					holder.Member.setText("");
				}
				if (holder.itemholder.getType().equals("Campaign")) {
					holder.Member.setText(holder.itemholder.getSubtitle()
							+ " members");
				}
				if (holder.itemholder.getType().equals("Category")) {
					holder.Member.setText(holder.itemholder.getSubtitle());
				}
				if (holder.itemholder.getType().equals("Product")) {
					holder.Member.setText("");
				}
				if (holder.itemholder.getType().equals("People")) {
					holder.Member.setText(holder.itemholder.getSubtitle()
							+ " followers");
				}

				imageLoader.DisplayImage(holder.itemholder.getImage_url(),
						holder.Img);

			}
			// The click listener is set on the raw_search_camp RelativeLayout inside the row, not
			// on the row itself.
			rawClick(holder);
			return row;
		}

		/**
		 * This mirrors the click handler in searchProducts but routes only Brand, Product,
		 * Category and Company. Other classes are still written to history but open no screen.
		 */
		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					View focused = getActivity().getCurrentFocus();

					// Hide the keyboard if a view has focus:
					if (focused != null) {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
					mydb.insertHistory(holder.itemholder.getId(),
							holder.itemholder.getName(),
							holder.itemholder.getType(),
							holder.itemholder.getSubtitle(),
							holder.itemholder.getImage_url());
					if (holder.itemholder.getType().equals("Brand")) {
						Utils.brand_id = holder.itemholder.getId().toString();
						Intent i = new Intent(getActivity(), Support_Brand.class);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
					if (holder.itemholder.getType().equals("Product")) {
						ProductID = holder.itemholder.getId().toString();
						new Lookup().execute();
					}
					if (holder.itemholder.getType().equals("Category")) {
						Utils.prdct_list_title = holder.itemholder.getName();
						Utils.prdct_list_id = holder.itemholder.getId();
						Intent i = new Intent(getActivity(),
								ProductDetail.class);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
					if (holder.itemholder.getType().equals("Company")) {
						Utils.company_id = holder.itemholder.getId();
						Intent i = new Intent(getActivity(),
								AvoidCompany.class);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}

				}
			});

		}
	}

	/**
	 * Holds the views of one inflated row and the item it shows, so rawClick can read the item
	 * when the row is tapped.
	 */
	class Viewholder {
		public TextView Name, Member;
		ImageView Img;
		SearchProductItem itemholder;
		RelativeLayout raw;
	}
	
	/**
	 * Searches for the term given to execute and appends the parsed results to list. execute must
	 * be called with the term as its first argument. doInBackground only builds the request
	 * parameters; the request itself is sent from onPostExecute through postData.
	 */
	class getProduct extends AsyncTask<String, Void, Void> {
		String term,id,name,image_url,type,subtitle;
		JSONObject jo;
		JSONArray jAry;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		String valid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... param) {
			term = param[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("term", term));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// pair is filled in doInBackground, which finishes before onPostExecute runs, so the
			// term is always present here.
			Utilities.postData(Utils.URL+Utils.S4, pair, new Handler(new Handler.Callback(){
			
				@Override
				public boolean handleMessage(Message message) {
					Bundle response = message.getData();
			        if (response.getString("error").length() == 0){
			        	final String JsonString = response.getString("data");
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {

								try {
									jAry = new JSONArray(JsonString);

									for (int i = 0; i < jAry.length(); i++) {
										JSONObject jo = jAry.getJSONObject(i);

										// Unlike searchProducts, "name" and "image_url" are
										// required here. An element lacking either throws, and the
										// catch below reports it, but items parsed before it stay
										// in list.
										id = jo.getString("id");
										name = jo.getString("name");
										image_url = jo.getString("image_url");
										type = jo.getString("class");
										if (jo.has("breadcrumbs")) {
											subtitle = jo.getString("breadcrumbs");
										} else if (jo.has("product_count")) {
											subtitle = jo.getString("product_count");
										} else if (jo.has("member_count")) {
											subtitle = jo.getString("member_count");
										} else if (jo.has("follower_count")) {
											subtitle = jo.getString("follower_count");
										} else {
											subtitle = "";
										}

										// Results are appended, so items from earlier runs stay in
										// list.
										list.add(new SearchProductItem(id, name,
												image_url, type, subtitle));

									}

									new FollowersAdapter(getActivity(),
											R.layout.raw_search_camp, list);

								} catch (Exception e) {
									
									AirbrakeNotifier.notify(e);
								}

							}
							
						});
					} else {
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
					}
					return false;
				}
			}));
			
			super.onPostExecute(aVoid);
		}
	}
	
	/**
	 * Fetches scan data for ProductID and opens AvoidProducts when the reply contains a product. A
	 * ProgressHUD is shown from onPreExecute until the reply arrives. The request also carries the
	 * token stored in shared data under "token".
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});

		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			// ProductID is read when the task runs, so it must be set before execute, as both
			// click handlers do.
			pair.add(new BasicNameValuePair("product_id", ProductID));

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// As in getProduct, the network call is made from onPostExecute. The request goes to
			// the SCAN endpoint rather than S4.
			Utilities.postData(Utils.URL+Utils.SCAN, pair, new Handler(new Handler.Callback(){
			
				@Override
				public boolean handleMessage(Message message) {
					Bundle response = message.getData();
			        if (response.getString("error").length() == 0){
			        	final String JsonString = response.getString("data");
						getActivity().runOnUiThread(new Runnable() {
						
									
								@Override
								public void run() {
									// The HUD is dismissed on both the success branch and the
									// error branch of this callback.
									mProgressHUD.dismiss();
									try {
										jo = new JSONObject(JsonString);
										// The raw reply is saved in the static Utils.JSON_SCAN
										// before AvoidProducts is started. The Intent itself
										// carries no data.
										Utils.JSON_SCAN = jo.toString();

									} catch (Exception e) {
										
										AirbrakeNotifier.notify(e);
									}

									try {
										// A parse failure leaves jo at its initial null. The has
										// call then throws, and the second catch reports it
										// instead of showing the toast.
										if (jo.has("product")) {
											Intent i = new Intent(getActivity(),
													AvoidProducts.class);
											startActivity(i);
											getActivity()
													.overridePendingTransition(
															R.anim.pull_in_right,
															R.anim.push_out_left);
										} else {
											// A duration of 1 is the value of Toast.LENGTH_LONG.
											Toast.makeText(
													getActivity(),
													getResources().getString(
															R.string.tryAgain),
													1).show();
										}
									} catch (Exception e) {
										
										AirbrakeNotifier.notify(e);
									}
								}
								
							});
			        } else {
			        	mProgressHUD.dismiss();
			        	Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
			        }
					return false;
				}
			}));
			}
	}

}
