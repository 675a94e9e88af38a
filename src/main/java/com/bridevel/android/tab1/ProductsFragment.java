/*
 * Shows a paged grid of products fetched from the server, lets the user mark products as
 * favourites, and opens a detail screen for a tapped product. onCreateView clears the shared list
 * and runs getProducts for page 1. The first reply builds ProductAdapter and attaches the scroll
 * listener, and reaching the last cell requests the next page, which is appended to the same list.
 * Each AsyncTask builds its POST parameters in doInBackground and sends them in onPostExecute
 * through Utilities.postData, whose Handler receives a Bundle holding "error" and "data". Tapping
 * a cell runs Lookup, which opens AvoidProducts, and that screen's result flows back through
 * onActivityResult into the list.
 */
package com.bridevel.android.tab1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.R;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab3.AvoidProducts;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Holds the application context rather than the activity, and is reassigned on every
	 * onCreateView.
	 */
	private static Context mContext;
	GridView gv;
	RelativeLayout back;
	/**
	 * ProductID is the product last tapped in the grid, written by rawClick before Lookup reads
	 * it. page is the 1-based page number sent to the server.
	 */
	TextView title;ProductAdapter adp;String ProductID; int page=1;
	Typeface tf;

	private int currentScrollState;
	int currentFirstVisibleItem, currentVisibleItemCount,
	currentTotalItemCount;
	/**
	 * True while a next-page request is in flight. It blocks further page requests from
	 * isScrollCompleted and tells getProducts to append to the list rather than build a new
	 * adapter.
	 */
	boolean isLoading = false;
	/**
	 * Static, so the same list outlives a fragment instance. The adapter keeps a reference to this
	 * very list, so appended items show after notifyDataSetChanged.
	 */
	public static ArrayList<ProductItem> list = new ArrayList<ProductItem>();
	View rootView;

	@Override
	public void onResume() {
		try{
			// Redraws the cells so that favourite changes applied to list items while away, such
			// as in onActivityResult, appear when the fragment returns.
			adp.notifyDataSetChanged();
		} catch(Exception e)
		{
			// adapter may not be created yet
		}
		super.onResume();	

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.product, container, false);
		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
		mContext = getActivity().getApplicationContext();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout40);
			layout.setVisibility(View.GONE);
		}


		gv = (GridView) rootView.findViewById(R.id.gridView);	

		title =(TextView) rootView.findViewById(R.id.action_title);
		tf=Typeface.createFromAsset(this.getResources().getAssets(),
				"Biko_Regular.otf");
		title.setTypeface(tf);
		title.setText(Utilities.titleCase(Utils.TITLE));

		back = (RelativeLayout)rootView.findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The hosting activity must implement myInterface, or this cast throws
				// ClassCastException.
				myInterface ny=(myInterface)getActivity();
				ny.Back();
			}
		});

		// Drops items left in the static list by an earlier instance, so page 1 starts from an
		// empty list; the page field itself is not reset here.
		list.clear();

		new getProducts().execute();

		return rootView;

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// These values are only stored; the paging decision uses gv.getLastVisiblePosition
		// instead.
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		this.currentScrollState = scrollState;
		// Runs on every scroll state change, including when scrolling starts as well as when it
		// settles.
		this.isScrollCompleted();

	}
	private void isScrollCompleted() {
		// Example: with 20 items, a last visible position of 19 triggers a request for page+1.
		// isLoading blocks a second request until the reply clears it, and a reply with no items
		// leaves it true, so paging stops there.
		if (gv.getLastVisiblePosition() >= adp.getCount() - 1 && !isLoading) {
			{
				isLoading = true;
				page = page+1;
				new getProducts().execute();
			}
		}
	}
	/**
	 * Loads one page of products into the shared list, or builds the adapter on the first load.
	 */
	class getProducts extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair; JSONArray jAry; String id=null,name=null,positive_count=null,negative_count=null,image_url=null; JSONObject jo; String valid;
		private ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			

			// The HUD is dismissed only in the reply handler, not when the request is sent.
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The token may be empty; it is sent as is.
			String token = Utils.getSharedData(getActivity(), "token", "");


			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", token));
			pair.add(new BasicNameValuePair("page", ""+page));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The request starts here on the UI thread; doInBackground only built pair.
			Utilities.postData(Utils.URL+Utils.PRODUCTS_MORE, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// The reply can arrive after the fragment has detached, in which case
					// getActivity() is null and the reply is ignored.
					if(getActivity()==null)
						return false;
					final Bundle b=msg.getData();
					// An empty "error" string marks success; anything else shows the network error
					// dialog.
					if(b.getString("error").length()==0)
					{
						final String JsonString=b.getString("data");

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {


								// Dismissed before parsing, so the HUD closes even when the reply
								// is not valid JSON.
								mProgressHUD.dismiss();

								try {
									jAry=new JSONArray(JsonString);


								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								// Each task instance starts with jAry null, so it stays null only
								// when parsing failed.
								if(jAry==null)
								{
									Toast.makeText(getActivity(), getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									return;
								}
								// An empty array adds nothing and leaves both the adapter and
								// isLoading unchanged.
								if(jAry.length()!=0)
								{
									try {
										for(int i=0;i<jAry.length();i++)
										{
											// A missing key throws and ends the loop; items
											// already added from this page stay in the list.
											JSONObject jo=jAry.getJSONObject(i);
											id=jo.getString("id");
											name=jo.getString("name");
											positive_count=jo.getString("positive_count");
											negative_count=jo.getString("negative_count");
											image_url=jo.getString("image_url");


											list.add(new ProductItem(id, name,positive_count, negative_count,image_url,0));
										}
									} catch (Exception e) {
										AirbrakeNotifier.notify(e);
									}
									// On the first page the adapter and scroll listener are
									// created, so paging starts only after a successful first
									// load. On later pages the existing adapter, which shares
									// list, is redrawn and isLoading is cleared.
									if(!isLoading)
									{
										adp = new ProductAdapter(getActivity(), R.layout.raw_product, list);
										gv.setAdapter(adp);
										gv.setOnScrollListener(ProductsFragment.this);
									}
									else
									{
										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												isLoading = false;
												adp.notifyDataSetChanged();



											}
										});
									}
									
								}
							}
						});

					}
					else
					{
						
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());

					}
					return false;
				}
			}));
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches details for ProductID and opens AvoidProducts when the reply contains a "product"
	 * key.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {
		private ProgressHUD mProgressHUD;
		JSONObject jo; ArrayList<NameValuePair> pair; 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			String token = Utils.getSharedData(getActivity(), "token", "");

			pair=new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("product_id", ProductID));
			pair.add(new BasicNameValuePair("token", token));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL+Utils.SCAN, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Bundle b=msg.getData();
					Log.e("Response",b.toString());
					if(b.getString("error").length()==0)
					{
						final String JsonString=b.getString("data");

						if (getActivity() == null) return false;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {


								mProgressHUD.dismiss();

								try {
									jo=new JSONObject(JsonString);
									// The raw reply is kept in the static Utils.JSON_SCAN.
									Utils.JSON_SCAN = jo.toString();
									android.util.Log.e("abc", Utils.JSON_SCAN);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									if(jo.has("product"))
									{
										Intent it=new Intent(getActivity(),AvoidProducts.class);
										it.putExtra("PRODUCT_ID", ProductID);
										// Request code 1; the result comes back in
										// onActivityResult carrying PRODUCT_ID and IS_FAV.
										startActivityForResult(it, 1);
										getActivity().overridePendingTransition(R.anim.pull_in_right,
												R.anim.push_out_left); 
									}
									else
									{
										Toast.makeText(getActivity(), getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

							}
						});
					}
					else{
						mProgressHUD.dismiss();

						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
					}
					return false;
				}
			}));
		}

	}
	/**
	 * Renders each ProductItem as a cell whose size is computed from Utils.width.
	 */
	public class ProductAdapter extends BaseAdapter {

		Context context;
		int resource;
		ArrayList<ProductItem> data; 
		LayoutInflater inflater;
		imgldr il;
		Typeface tf;

		public ProductAdapter(Activity activity, int resourceId,ArrayList<ProductItem> list) {

			this.context = activity;
			this.resource = resourceId;
			this.data = list;	 
			il = new imgldr(this.context);

			tf  = Typeface.createFromAsset(activity.getResources().getAssets(),
					"Biko_Light.otf");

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
		public View getView(final int pos, View convertView, ViewGroup parent) {

			// rows are always inflated anew; convertView is not reused
			View row = null;
			final Viewholder holder;

			if (row == null) {

				inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);

				holder = new Viewholder();

				// itemholder binds this view to the item at pos, and the click handlers act on
				// that item.
				holder.itemholder = data.get(pos);

				holder.Title = (TextView) row.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar = (RelativeLayout)row.findViewById(R.id.green);
				holder.Fav = (ImageView) row.findViewById(R.id.raw_product_fav);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);
				// With a Utils.width of 720, a cell is 340 wide and 378 high, and the icon is 170
				// square.
				holder.raw.getLayoutParams().height = (Utils.width/2)+18;
				holder.raw.getLayoutParams().width = (Utils.width/2)-20;
				holder.Icon.getLayoutParams().width = ((Utils.width/2)-20)/2;
				holder.Icon.getLayoutParams().height =  ((Utils.width/2)-20)/2;
				holder.Title.setTypeface(tf);
				holder.Title.setText(holder.itemholder.getName());
				il.DisplayImage(holder.itemholder.getImage_url(), holder.Icon);


				// A fav value of 0 means not a favourite; any other value shows the selected icon.
				if (holder.itemholder.getFav() == 0)
					holder.Fav.setImageResource(R.drawable.fav_deselect);
				else
					holder.Fav.setImageResource(R.drawable.fav_select);

				// The counts are compared as strings. If either one differs from "0", the bar
				// shows the share of positive votes.
				if(!holder.itemholder.getNegative_count().toString().equals("0") || !holder.itemholder.getPositive_count().toString().equals("0"))
				{
					int positive =Integer.parseInt(holder.itemholder.getPositive_count());
					int negative =Integer.parseInt(holder.itemholder.getNegative_count());
					int total = positive+negative;
					// Integer percentage, truncated. For example, positive 3 and negative 1 give a
					// total of 4 and perpos 75, and with a width of 720, posWidth is 340*75/100 =
					// 255 pixels.
					int perpos = (positive*100)/total;
					int posWidth = (((Utils.width/2)-20)*perpos)/100;

					Log.e("Positive width", posWidth+"");
					holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
					holder.bar.getLayoutParams().width  = posWidth;
				}
				else
				{
					// With no votes, the bar is grey and spans the full cell width.
					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width  = (Utils.width/2)-20;

				}
				favClick(holder);
				rawClick(holder,pos);

			}

			return row;
		}

		class Viewholder {
			ProductItem itemholder;
			TextView  Title;
			RelativeLayout bar,raw;
			ImageView Icon,Fav;

		}

		/**
		 * Requires a stored token. Without one, it opens Login1 instead of calling the server.
		 */
		private void favClick(final Viewholder holder) {
			holder.Fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String token = Utils.getSharedData(getActivity(), "token", "");
					if(token.length()>0)
					{
						if (holder.itemholder.getFav() == 0) {
							// The icon flips at once, but the item's fav value changes only after
							// the server confirms, and the redraw then follows that item state.
							holder.Fav.setImageResource(R.drawable.fav_select);

							new addFav().execute(holder);

						} else {
							holder.Fav.setImageResource(R.drawable.fav_deselect);
							new addUnFav().execute(holder);

						}

					}
					else
					{
						Intent i = new Intent(getActivity(),Login1.class);
						startActivity(i);
						getActivity().overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left); //apply the transition
					}


				}
			});
		}

		/**
		 * Records pos in Utils.position and the id in ProductID, which Lookup reads when it runs.
		 */
		private void rawClick(final  ProductsFragment.ProductAdapter.Viewholder holder, final int pos) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.position = pos;
					ProductID= holder.itemholder.getId();
					new Lookup().execute();
				}
			});
		}

	}

	/**
	 * Marks the holder's product as a favourite on the server. When "success" equals "true", it
	 * sets fav to 1 and redraws the grid.
	 */
	class addFav extends AsyncTask<ProductAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String valid;
		ProductAdapter.Viewholder holder;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(final ProductAdapter.Viewholder... params) {
			this.holder = params[0];

			String token =  Utils.getSharedData(getActivity(), "token","");



			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", token));
			pair.add(new BasicNameValuePair("product_id", holder.itemholder.getId()));


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL+Utils.PRODUCTS_FAV, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					final Bundle b=msg.getData();
					if(b.getString("error").length()==0)
					{
						final String JsonString=b.getString("data");

						if (getActivity() == null) return false;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {


								Log.e("Response",JsonString);

								try {
									jo=new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									valid=jo.getString("success");
									// Any other value leaves fav unchanged, and the icon set on
									// click stays until the grid is redrawn from item state.
									if(valid.equals("true"))
									{
										holder.itemholder.setFav(1);
										adp.notifyDataSetChanged();
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

							}
						});
					}
					else{
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
					}
					return false;
				}
			}));
		}

	}

	/**
	 * Same flow as addFav but posts to PRODUCTS_UNFAV, and on success sets fav to 0.
	 */
	class addUnFav extends AsyncTask<ProductAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String valid;
		ProductAdapter.Viewholder holder;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(final ProductAdapter.Viewholder... params) {
			this.holder = params[0];

			String token =  Utils.getSharedData(getActivity(), "token","");



			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", token));
			pair.add(new BasicNameValuePair("product_id", holder.itemholder.getId()));

			Log.e("token", token);
			Log.e("product_id", holder.itemholder.getId());


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL+Utils.PRODUCTS_UNFAV, pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					final Bundle b=msg.getData();
					if(b.getString("error").length()==0)
					{
						final String JsonString=b.getString("data");

						if (getActivity() == null) return false;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {


								Log.e("Response",JsonString);

								try {
									jo=new JSONObject(JsonString);

								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									valid=jo.getString("success");
									if(valid.equals("true"))
									{
										holder.itemholder.setFav(0);
										adp.notifyDataSetChanged();

									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

							}
						});
					}
					else{
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
					}
					return false;
				}
			}));
		}

	}

	/**
	 * Loads the current page without clearing list or setting isLoading. The reply is therefore
	 * appended, and because isLoading is false, a new adapter is attached.
	 */
	public void loadProductList() {
		new getProducts().execute();
	}

	/**
	 * Applies the favourite state returned by AvoidProducts to the matching item. Android calls
	 * this before onResume, which then redraws the grid.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("ProductsFragment", "onActivityResult"); 

		if (resultCode == Activity.RESULT_OK) {
			String selectedProductId = data.getStringExtra("PRODUCT_ID");
			if(list != null && selectedProductId != null)
			{
				for(ProductItem item:list)
				{
					// IDs match case-insensitively, and only the first match is updated. When
					// IS_FAV is absent, fav becomes 0.
					if(item.getId().equalsIgnoreCase(selectedProductId))
					{
						item.setFav(data.getIntExtra("IS_FAV", 0));
						break;
					}
				}
			}

		}
	}

}
