/*
 * Shows the products of one category in a grid, loads them from the server one page at a time, and
 * lets the user mark favourites or open a product's details. getProducts builds its request pairs
 * in doInBackground and sends them from onPostExecute through Utilities.postData. The Handler
 * callback parses the JSON array into the shared list that ProductAdapter draws. Tapping a row
 * stores the item's id in ProductID and starts Lookup, and tapping the favourite icon starts
 * addFav or addUnFav with that row's holder. The paging check raises page and fetches again, and
 * isLoading stops a second fetch while one is running.
 */
package com.bridevel.android.tab3;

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
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Product_Category extends ParentActivity implements OnScrollListener{

	RelativeLayout back;
	Typeface tf;
	TextView title;
	/**
	 * Single list shared by the adapter and getProducts. Each page is appended here, and the
	 * adapter keeps this same reference, so notifyDataSetChanged is enough to show new items.
	 */
	ArrayList<ProductItem> list = new ArrayList<ProductItem>();
	ProductAdapter adp;
	/**
	 * Static, set to this activity in onCreate. The tasks, progress dialogs and click handlers use
	 * it as their Context.
	 */
	private static Context mContext;
	GridView gv;
	/**
	 * Id of the most recently tapped row, written by rawClick and read by Lookup when it builds
	 * its request.
	 */
	String ProductID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		mContext = this;
		AirbrakeNotifier.register(mContext, this.getResources().getString(R.string.airbrake));
		// From API 19 the status bar is made translucent; on older versions the view
		// relativeLayout40 is hidden instead.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}else{
			RelativeLayout Rltv = (RelativeLayout) findViewById(R.id.relativeLayout40);
			Rltv.setVisibility(View.GONE);
			
		}
		gv = (GridView) findViewById(R.id.gridView);
		title = (TextView) findViewById(R.id.action_title);
		tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
		title.setTypeface(tf);
		// Category name and id come from static fields in Utils: the name titles the screen here,
		// and the id goes into every product request.
		title.setText(Utils.CATNAME);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {				
				onBackPressed();
			}
		});
		list.clear();
		// First load, with page still at 1. Because isLoading is false, the result creates the
		// adapter rather than refreshing an existing one.
		new getProducts().execute();
	}

	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves every other window flag as it
	 * was. The changed attributes take effect only once they are written back with setAttributes.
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
	 * Grid adapter over the activity's product list. Each cell shows the name, the image, the
	 * favourite state and a bar whose width is the share of positive votes.
	 */
	public class ProductAdapter extends BaseAdapter {

		ArrayList<ProductItem> data;
		Context context;
		imgldr il;
		int resource;
		Typeface tf;
		LayoutInflater inflater;

		/**
		 * listCb is the layout inflated for each cell, and list is kept by reference. The image
		 * loader and the light typeface are built once per adapter, not once per cell.
		 */
		public ProductAdapter(Activity activity, int listCb,
				ArrayList<ProductItem> list) {
			this.context = activity;
			this.resource = listCb;
			this.data = list;
			il = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated for every position; convertView is not reused.
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();
				holder.itemholder = data.get(position);
				holder.Title = (TextView) row.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar   = (RelativeLayout) row.findViewById(R.id.green);
				holder.Fav = (ImageView) row.findViewById(R.id.raw_product_fav);				
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);

				// Cell sizes are derived from Utils.width. With a width of 720, the cell is 340
				// wide and 378 high, and the image is 170 square.
				holder.raw.getLayoutParams().height = ((Utils.width/2)+18);
				holder.raw.getLayoutParams().width = ((Utils.width/2)-20);
				holder.Icon.getLayoutParams().width = ((Utils.width/2)-20)/2;
				holder.Icon.getLayoutParams().height = ((Utils.width/2)-20)/2;

				holder.Title.setTypeface(tf);
				holder.Title.setText(holder.itemholder.getName());
				il.DisplayImage(holder.itemholder.getImage_url(), holder.Icon);
				if (holder.itemholder.getFav() == 0) {	
					holder.Fav.setImageResource(R.drawable.fav_deselect);
				} else {
					holder.Fav.setImageResource(R.drawable.fav_select);
				}
				// Both counts arrive as strings. When both are "0", the bar is grey and spans the
				// full cell width, which also keeps the division below from running with a total
				// of zero.
				if(holder.itemholder.getNegative_count().toString().equals("0") && holder.itemholder.getPositive_count().toString().equals("0")){
					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width = (Utils.width/2)-20;
				}else{
					int pos = Integer.parseInt(holder.itemholder.getPositive_count());
					int neg = Integer.parseInt(holder.itemholder.getNegative_count());
					int com = pos + neg;
					// Computes the integer percentage of positive votes, then applies that share
					// to the cell width. With a width of 720, 3 positive and 1 negative give per
					// 75 and sum 340*75/100 = 255. With 1 and 2, per is rounded down to 33 and sum
					// is 112.
					int per = (pos*100)/com;
					int sum = (((Utils.width/2)-20)*per)/100;
					Log.e("Positive width", ""+sum);
					holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
					holder.bar.getLayoutParams().width = sum;
				}
				// Both listeners capture this row's holder, so a tap acts on the item the row was
				// built for.
				favClick(holder);	
				rawClick(holder);
			}
			return row;
		}

		private void favClick(final Viewholder holder) {
			holder.Fav.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					String token = Utils.getSharedData(mContext, "token", "");
					// An empty stored token means nobody is logged in, so the tap opens Login1
					// instead of changing the favourite.
					if (token.length() > 0) {
						// The icon flips at once. The item's fav value changes only when the
						// server answers success "true", and notifyDataSetChanged then redraws the
						// row from that value once the request ends.
						if (holder.itemholder.getFav() == 0) {
							holder.Fav.setImageResource(R.drawable.fav_select);
							new addFav().execute(holder);
						} else {
							holder.Fav.setImageResource(R.drawable.fav_deselect);
							new addUnFav().execute(holder);
						}
					} else {
						Intent i = new Intent(mContext, Login1.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				}
			});
		}
		
		private void rawClick(final Viewholder holder){
			holder.raw.setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					// ProductID is activity-wide state. Lookup reads it in its doInBackground, so
					// the request carries the id from the latest tap.
					ProductID = holder.itemholder.getId().toString();
					new Lookup().execute();
				}
			});
		}

		/**
		 * Holds a row's views together with the ProductItem it was built for. addFav and addUnFav
		 * receive the holder so they know which item to update.
		 */
		class Viewholder {
			RelativeLayout raw,bar;
			ProductItem itemholder;
			TextView Title;
			ImageView Fav, Icon;
		}
	}
	
	/**
	 * Fetches one page of the current category, using the current value of page, and appends the
	 * parsed items to list.
	 */
	class getProducts extends AsyncTask<Void, Void, Void> {
		String id = null, name = null, positive_count = null,
				negative_count = null, image_url = null, valid;
		JSONArray jAry;
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(mContext, "", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface arg0) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String token = Utils.getSharedData(Product_Category.this, "token","");
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", token));
			// The page counter goes with the category, as in ProductsFragment.
			pair.add(new BasicNameValuePair("category_id", ""+Utils.CATID));
			pair.add(new BasicNameValuePair("page", ""+page));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Handler is created in onPostExecute on the main thread, so handleMessage runs on
			// the main looper. An empty "error" string in the reply bundle marks success, and
			// "data" carries the response body.
			Utilities.postData(Utils.URL + Utils.PRODUCTS_CAT, pair, new Handler(new Callback() {

				public boolean handleMessage(Message message) {
					Bundle data = message.getData();
					if (data.getString("error").length() == 0) {
						final String JsonString = data.getString("data");

						runOnUiThread(new Runnable() {

							public void run() {
								mProgressHUD.dismiss();
								try {
									// A parse failure is reported and leaves jAry null, so the
									// block below is skipped and nothing is added.
									jAry = new JSONArray(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
								
								if(jAry != null && jAry.length()!=0){
									try {
										for (int i = 0; i < jAry.length(); i++) {
											JSONObject jo = jAry.getJSONObject(i);
											id = jo.getString("id");
											name = jo.getString("name");
											positive_count = jo.getString("positive_count");
											negative_count = jo.getString("negative_count");
											image_url = jo.getString("image_url");
			
											// Every product starts with fav 0, so each cell first
											// shows the unselected favourite icon. If a key is
											// missing, getString throws and the loop stops, but
											// items already added from this page stay in the list.
											list.add(new ProductItem(id, name, positive_count, negative_count, image_url,0));
										}
									} catch (Exception e) {
										AirbrakeNotifier.notify(e);
									}
									// isLoading is true only for pages requested by the paging
									// check, so those pages refresh the existing adapter, while
									// the first page creates the adapter. An empty array leaves
									// isLoading set, so no further page is requested.
									if(isLoading){
										runOnUiThread(new Runnable(){

											public void run() {
												isLoading = false;
												adp.notifyDataSetChanged();											
											}
										});
									}else{
										adp = new ProductAdapter(Product_Category.this, R.layout.raw_product, list);
										gv.setAdapter(adp);
									}
								}
							}
						});

					} else {
						// On a failed request the progress dialog is closed and the network error
						// message is shown; list is left unchanged.
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), mContext);
					}

					return false;
				}
			}) );
			super.onPostExecute(result);
		}
	}

	/**
	 * Marks one product as a favourite on the server. The holder passed to execute identifies the
	 * item, and only a success value of "true" sets its fav to 1.
	 */
	class addFav extends AsyncTask<ProductAdapter.Viewholder, Void, Void> {
		String valid;
		JSONObject jo;
		ProductAdapter.Viewholder holder;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(ProductAdapter.Viewholder... arg0) {
			holder = arg0[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Product_Category.this, "token", "")));
			pair.add(new BasicNameValuePair("product_id", holder.itemholder.getId()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.PRODUCTS_FAV, pair, new Handler(new Callback() {

				public boolean handleMessage(Message message) {
					Bundle data = message.getData();
					if (data.getString("error").length() == 0) {
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {
							
							public void run() {
								Log.e("Response", JsonString);
								try {
									// If parsing fails, jo stays null, the getString below throws
									// and is reported, and fav stays unchanged, so the redraw puts
									// the old icon back.
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
								
								try {
									valid = jo.getString("success");
									if (valid.equals("true")) {
										holder.itemholder.setFav(1);
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
								adp.notifyDataSetChanged();
							}
						});
					} else {
						// On a network error the redraw likewise restores the icon from the
						// unchanged fav value before the error message is shown.
						adp.notifyDataSetChanged();
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), mContext);
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Mirrors addFav against PRODUCTS_UNFAV: only a success value of "true" sets fav back to 0,
	 * and every outcome redraws the grid.
	 */
	class addUnFav extends AsyncTask<ProductAdapter.Viewholder, Void, Void> {
		String valid;
		JSONObject jo;
		ProductAdapter.Viewholder holder;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(ProductAdapter.Viewholder... arg0) {
			holder = arg0[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Product_Category.this, "token", "")));
			pair.add(new BasicNameValuePair("product_id", holder.itemholder.getId()));
			Log.e("token", Utils.getSharedData(Product_Category.this, "token", ""));
			Log.e("product_id", holder.itemholder.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.PRODUCTS_UNFAV, pair, new Handler(new Callback() {

				public boolean handleMessage(Message message) {
					Bundle data = message.getData();
					if (data.getString("error").length() == 0) {
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {
							
							public void run() {
								Log.e("Response", JsonString);
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e1) {
									AirbrakeNotifier.notify(e1);
								}
								
								try {
									valid = jo.getString("success");
									if (valid.equals("true")) {
										holder.itemholder.setFav(0);
									}
								} catch (Exception e1) {
									AirbrakeNotifier.notify(e1);
								}
								adp.notifyDataSetChanged();
							}
						});
					} else {
						adp.notifyDataSetChanged();
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), mContext);
					}
					return false;
				}
			}));
		}
	}
	
	/**
	 * onScroll records the grid's scroll position in these fields. The paging check below uses the
	 * grid's last visible position instead.
	 */
	int currentFirstVisibleItem,currentTotalItemCount,currentVisibleItemCount;
	private int currentScrollState;
	/**
	 * page starts at 1 for the first load and is raised before each further fetch. isLoading
	 * blocks another fetch until a non-empty page arrives.
	 */
	int page = 1;
	boolean isLoading = false;
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}
	
	/**
	 * When the last visible cell is at or past the last item and no load is running, the next page
	 * is requested; with 20 items, that means position 19. The check calls adp.getCount, so the
	 * first page must have created the adapter.
	 */
	private void isScrollCompleted() {
		if (this.gv.getLastVisiblePosition() >= adp.getCount() - 1) {
			
			if(isLoading==false){
				isLoading = true;
				page = page+1;
				new getProducts().execute();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the reverse of the animation pair used when opening Login1 and AvoidProducts.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * Looks up the tapped product on the SCAN endpoint using ProductID, and opens AvoidProducts
	 * when the reply contains a "product" key.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(mContext, "", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface arg0) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("product_id", ProductID));
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Product_Category.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Callback() {

				public boolean handleMessage(Message message) {
					Bundle data = message.getData();
					Log.e("Response", data.toString());
					if (data.getString("error").length() == 0) {
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {

							public void run() {
								mProgressHUD.dismiss();
								try {
									jo = new JSONObject(JsonString);
									// The whole reply is stored in Utils.JSON_SCAN before
									// AvoidProducts is started.
									Utils.JSON_SCAN = jo.toString();
									Log.e("abc", Utils.JSON_SCAN);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}							
								try {
									// A reply without "product" shows the try-again toast. If
									// parsing failed, jo is null, so this call throws and the
									// error is only reported.
									if (jo.has("product")) {
										Intent i = new Intent(mContext, AvoidProducts.class);
										startActivity(i);
										overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
									} else {
										
										Toast.makeText(mContext,getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					} else {
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), mContext);
					}

					return false;
				}
			}) );
		}
	}
}
