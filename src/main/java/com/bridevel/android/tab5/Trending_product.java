/*
 * Shows a grid of trending products loaded from the server and lets the user mark favourites or
 * open a product lookup. onCreate sets up the header and starts getProducts, which posts the
 * stored token through Utilities.postData and receives the reply in a Handler; the reply is parsed
 * into the shared list that ProductAdapter displays. Each cell's favourite icon starts addFav or
 * addUnFav for that cell's holder. Tapping a cell stores its id in ProductID and starts Lookup,
 * which saves the reply in Utils.JSON_SCAN and opens AvoidProducts when the reply holds a
 * "product" key.
 */
package com.bridevel.android.tab5;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab3.AvoidProducts;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Trending_product extends ParentActivity {
	private static Context mContext;
	 TextView title;
	GridView gv;
	ProductAdapter adp;
	/**
	 * Written by a cell's click listener just before Lookup starts, and read by
	 * Lookup.doInBackground, so each lookup uses the most recently tapped cell.
	 */
	String ProductID;
	/**
	 * The adapter keeps this same object as its data, so items appended here show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	ArrayList<ProductItem> list = new ArrayList<ProductItem>();
	private int currentScrollState;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	int page = 1;
	/**
	 * Decides in getProducts whether parsed items refresh the existing adapter (true) or a new
	 * adapter is created and attached (false).
	 */
	boolean isLoading = false;
	RelativeLayout back;

	Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices hide the layout's top
		// view instead.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		} else {
			RelativeLayout Top = (RelativeLayout) findViewById(R.id.relativeLayout40);
			Top.setVisibility(View.GONE);
		}

		gv = (GridView) findViewById(R.id.gridView);

		title = (TextView) findViewById(R.id.action_title);
		tf = Typeface.createFromAsset(Trending_product.this.getResources().getAssets(),
				"Biko_Bold.otf");
		title.setTypeface(tf);
		title.setText(Utilities.titleCase(Utils.TITLE));

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// getProducts only appends, so the list is emptied before the first fetch.
		list.clear();
		new getProducts().execute();
	}

	/**
	 * The flag bit is set or cleared on a copy of the window attributes, and the change takes
	 * effect only when setAttributes writes them back.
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the exit animation replaces the default transition for the closing
		// screen.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * doInBackground only builds the request parameters; the post itself is started from
	 * onPostExecute, and the reply arrives later through the Handler callback.
	 */
	class getProducts extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		String valid;
		JSONObject jo;
		JSONArray jAry;
		String id = null;
		String name = null;
		String positive_count = null;
		String negative_count = null;
		String image_url = null;		
		private ProgressHUD mProgressHUD;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// The cancel callback is empty, so cancelling the dialog starts no other action in
			// this class.
			mProgressHUD = ProgressHUD.show(Trending_product.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			// An empty token is sent when none is stored under "token".
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					Trending_product.this, "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Handler is created in onPostExecute, which runs on the main thread, so
			// handleMessage also runs there; the bundle carries "error" (empty on success) and
			// "data" (the response body).
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// accessing data object from the message
					Bundle data = msg.getData();
					// checking if error string is blank, if yes it means the post succeeded
					if (data.getString("error").length() == 0) {

						// successful, get your JSON string from data
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {
							public void run() {
								mProgressHUD.dismiss();					
								try {
									// A body that is not a JSON array is reported and a retry
									// toast is shown; the list stays unchanged and no adapter is
									// attached.
									jAry = new JSONArray(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									Toast.makeText(Trending_product.this,getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									return;
								}

								// An empty array leaves the grid without an adapter, so nothing is
								// shown.
								if (jAry.length() != 0) {
									// One try wraps the whole loop, so a missing key in item k
									// stops parsing there; items 0 to k-1 stay in the list and are
									// still shown.
									try {
										for (int i = 0; i < jAry
												.length(); i++) {
											JSONObject jo = jAry.getJSONObject(i);
											id = jo
													.getString("id");
											name = jo
													.getString("name");
											positive_count = jo
													.getString("positive_count");
											negative_count = jo
													.getString("negative_count");
											image_url = jo
													.getString("image_url");
	
											// Every item starts with a favourite flag of 0,
											// whatever its state on the server.
											list.add(new ProductItem(id, name, positive_count, negative_count,image_url,0));
											}
									}catch (Exception e) {
										AirbrakeNotifier.notify(e);
									}

									if (isLoading) {
										runOnUiThread(new Runnable() {
											public void run() {
												isLoading = false;
												adp.notifyDataSetChanged();
											}
										});
									} else {
										adp = new ProductAdapter(Trending_product.this,R.layout.raw_product,
												list);
										gv.setAdapter(adp);
										
								
									}
								}
							}
						});
						// error, get your error string
					} else {
						// On a failed post the progress dialog is closed and a network error
						// message is shown; the list is left as it was.
						mProgressHUD.dismiss();
						// in this case the error string will have post error message, handler it the way you might want
						Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect),Trending_product.this);
					}
					return false;
				}
			});
			Utilities.postData(Utils.URL + Utils.Trending_product,
					pair, handler);

			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one grid cell per ProductItem, sizing it from the screen width in Utils.width and
	 * drawing a bar for the share of positive votes.
	 */
	public class ProductAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<ProductItem> data;
		imgldr imageLoader;
		LayoutInflater inflater;
		Typeface tf;

		/**
		 * The list is stored by reference, not copied, so changes the activity makes to its list
		 * are what getCount and getView see.
		 */
		public ProductAdapter(Activity activity, int listCb,
				ArrayList<ProductItem> list) {
			context = activity;
			resource = listCb;
			data = list;
			imageLoader=new imgldr(context);
			// The light font is loaded once per adapter and reused for every cell title.
			tf = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Light.otf");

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// a fresh row is always inflated; convertView is not reused
			View row = null;

			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);

				final Viewholder holder = new Viewholder();
				// The item for this position is captured in the holder, and the click listeners
				// use it later to read the id and change the favourite flag.
				holder.itemholder = data.get(position);

				holder.Title = (TextView) row
						.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar = (RelativeLayout) row.findViewById(R.id.green);
				
				holder.Fav = (ImageView) row.findViewById(R.id.raw_product_fav);
				// The icon follows the item's local flag, which addFav and addUnFav update only
				// after the server reports success.
				holder.Fav.setImageResource(holder.itemholder.getFav() == 1 ? R.drawable.fav_select : R.drawable.fav_deselect);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);
				// With Utils.width 1080 the cell is 520 wide and 558 high, and the icon is 260 by
				// 260.
				holder.raw.getLayoutParams().height=(Utils.width/2)+18;
				holder.raw.getLayoutParams().width=(Utils.width/2)-20;
				holder.Icon.getLayoutParams().width=((Utils.width/2)-20)/2;
				holder.Icon.getLayoutParams().height=((Utils.width/2)-20)/2;

				holder.Title.setTypeface(tf);
				holder.Title.setText(holder.itemholder.getName());

				// loading an ImageView
				imageLoader.DisplayImage(holder.itemholder.getImage_url(), // image url
						holder.Icon); // ImageView to load the image to
				
				// Counts are compared as strings, so only two exact "0" values select the grey
				// full-width bar; this branch also keeps the division below from running when both
				// counts are zero.
				if(holder.itemholder.getNegative_count().toString().equals("0") && holder.itemholder.getPositive_count().toString().equals("0"))
				{
					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width=(Utils.width/2)-20;
				}
				else
				{
				// Counts must be integer strings here, because parseInt throws on anything else.
				int p=Integer.parseInt(holder.itemholder.getPositive_count());
				int n=Integer.parseInt(holder.itemholder.getNegative_count());
				int t=p+n;
				
				// Integer division truncates; with p=1 and n=2, per is 33, and a 520-wide cell
				// gives w1 = 520*33/100 = 171. With p=3 and n=1, per is 75 and w1 is 390.
				int per=p*100/t;
				int w1=((Utils.width/2)-20)*per/100;
				
				
				holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
				holder.bar.getLayoutParams().width=w1;
				}
				
				
				// Listeners are attached each time a cell is inflated, so each one is bound to
				// that cell's holder.
				favClick(holder);
				rawClick(holder);

			}
			return row;
		}

		/**
		 * The icon changes at once, before the request finishes, and the item's flag changes only
		 * when the reply has "success" equal to "true". The current flag decides whether addFav or
		 * addUnFav runs.
		 */
		private void favClick(final Viewholder holder) {
			holder.Fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.itemholder.getFav() == 0) {
						holder.Fav.setImageResource(R.drawable.fav_select);
						
						new addFav().execute(holder);

					} else {
						holder.Fav.setImageResource(R.drawable.fav_deselect);
						
						new addUnFav().execute(holder);
					}

				}
			});

		}

		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				

					// Stored on the activity because Lookup takes no parameters and reads
					// ProductID when it runs.
					ProductID = holder.itemholder.getId().toString();
					new Lookup().execute();

				}
			});

		}

		class Viewholder {
			ProductItem itemholder;
			TextView Title;
			ImageView Fav, Icon;
			RelativeLayout raw,bar;
		}

	}

	/**
	 * Sends the product id and token to the scan endpoint; on success it keeps the whole reply
	 * globally and opens the next screen.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {

		ArrayList<NameValuePair> pair;
		JSONObject jo;
		private ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			mProgressHUD = ProgressHUD.show(Trending_product.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}
		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();
			// ProductID is read here, on the background thread, so it holds the id of the cell
			// tapped last before this point.
			pair.add(new BasicNameValuePair("product_id", ProductID));

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					Trending_product.this, "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// accessing data object from the message
					Bundle data = msg.getData();
					// checking if error string is blank, if yes it means the post succeeded
					if (data.getString("error").length() == 0) {

						// successful, get your JSON string from data
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {
							public void run() {
								mProgressHUD.dismiss();

								try {
									jo = new JSONObject(JsonString);
									// The reply is saved in Utils.JSON_SCAN as soon as it parses,
									// even if it lacks "product"; the Intent below carries no
									// extras, so this field is the only way this code hands the
									// reply on.
									Utils.JSON_SCAN = jo.toString();
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									Toast.makeText(Trending_product.this,getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									return;
								}
								try {
									// With no "product" key the user stays on this screen and sees
									// the retry toast.
									if (jo.has("product")) {
										Intent i = new Intent(Trending_product.this,AvoidProducts.class);
										startActivity(i);
										overridePendingTransition(
												R.anim.pull_in_right,
												R.anim.push_out_left);
									} else {
										Toast.makeText(Trending_product.this,getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show(); 
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
						// error, get your error string
					} else {
						mProgressHUD.dismiss();
	                    // in this case the error string will have post error message, handler it the way you might want
						Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect),Trending_product.this);
					}
					return false;
				}
			});
			Utilities.postData(Utils.URL + Utils.SCAN, pair, handler);

			super.onPostExecute(result);
		}

	}

	/**
	 * Marks the holder's product as a favourite on the server; no progress dialog is shown, so the
	 * icon changed in favClick is the only immediate feedback.
	 */
	class addFav extends AsyncTask<ProductAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		ProductAdapter.Viewholder holder;
		JSONObject jo;
		String valid;
		private ProgressHUD mProgressHUD;
		
		@Override
		protected Void doInBackground(ProductAdapter.Viewholder... arg0) {
			// The holder is kept in a field so that the reply callback can reach the same cell and
			// item.
			holder = arg0[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					Trending_product.this, "token", "")));

			pair.add(new BasicNameValuePair("product_id", holder.itemholder
					.getId()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// accessing data object from the message
					Bundle data = msg.getData();
					// checking if error string is blank, if yes it means the post succeeded
					if (data.getString("error").length() == 0) {
						
						
						// successful, get your JSON string from data
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {
							public void run() {
							
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									// Restores the deselected icon that favClick set before the
									// request, because the reply could not be parsed.
									holder.Fav.setImageResource(R.drawable.fav_deselect);
									Toast.makeText(Trending_product.this,getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									return;
								}

								try {
									valid = jo.getString("success");

									// Only the exact string "true" sets the flag to 1; any other
									// value leaves the flag at 0, so the next tap runs addFav
									// again.
									if (valid.equals("true")) {
										holder.itemholder.setFav(1);
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
						// error, get your error string
					} else {
						
						// in this case the error string will have post error message, handler it the way you might want
						Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect),Trending_product.this);
					}
					return false;
				}
			});
			Utilities.postData(Utils.URL + Utils.PRODUCTS_FAV, pair, handler);

			super.onPostExecute(result);
		}

	}

	/**
	 * Mirrors addFav for removal: same parameters, the PRODUCTS_UNFAV endpoint, and the flag is
	 * set to 0 on success.
	 */
	class addUnFav extends AsyncTask<ProductAdapter.Viewholder, Void, Void> {

		ArrayList<NameValuePair> pair;
		ProductAdapter.Viewholder holder;
		JSONObject jo;
		String valid;
		private ProgressHUD mProgressHUD;
		
		@Override
		protected Void doInBackground(ProductAdapter.Viewholder... arg0) {
			holder = arg0[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					Trending_product.this, "token", "")));

			pair.add(new BasicNameValuePair("product_id", holder.itemholder
					.getId()));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// accessing data object from the message
					Bundle data = msg.getData();
					// checking if error string is blank, if yes it means the post succeeded
					if (data.getString("error").length() == 0) {
					
						
						// successful, get your JSON string from data
						final String JsonString = data.getString("data");
						runOnUiThread(new Runnable() {
							public void run() {
						
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									// Puts the selected icon back, because favClick cleared it
									// optimistically and the reply could not be parsed.
									holder.Fav.setImageResource(R.drawable.fav_select);
									Toast.makeText(Trending_product.this,getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
									return;
								}

								try {
									valid = jo.getString("success");

									if (valid.equals("true")) {
										// Only the exact string "true" clears the flag; otherwise
										// it stays at 1 and the next tap runs addUnFav again.
										holder.itemholder.setFav(0);
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
						// error, get your error string
					} else {
						
						// in this case the error string will have post error message, handler it the way you might want
						Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect),Trending_product.this);
					}
					return false;
				}
			});
			Utilities.postData(Utils.URL + Utils.PRODUCTS_UNFAV, pair, handler);

			super.onPostExecute(result);
		}

	}
}
