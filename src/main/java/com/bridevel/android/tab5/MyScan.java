/*
 * Shows the signed-in user's scan history and lets them delete an entry or open a scanned product.
 * On create, getScan posts the saved token to the scan-list endpoint and turns the JSON array
 * reply into MyScanItem objects in list, which myScanAdapter displays. A row's delete control runs
 * getDelete, and a tap on the row runs Lookup, which stores the product reply in Utils.JSON_SCAN
 * and opens AvoidProducts. The click handlers pass ids through the outer activity_id and ProductID
 * fields, which the tasks read when building their requests. Each task shows a ProgressHUD before
 * sending and dismisses it when the reply arrives.
 */
package com.bridevel.android.tab5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.MyScanItem;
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

public class MyScan extends ParentActivity {
	ListView lv;
	TextView title;
	Typeface tf;
	RelativeLayout back;

	/**
	 * Set by a row's click handler just before getDelete or Lookup runs, and read in that task's
	 * doInBackground; inside getScan, the task's own activity_id field hides this one.
	 */
	String activity_id, ProductID;
	/**
	 * Backing list for the adapter: getScan fills it and getDelete shrinks it. The adapter gets
	 * this same object, so any change shows once notifyDataSetChanged is called.
	 */
	ArrayList<MyScanItem> list = new ArrayList<MyScanItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverted);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
		// From KitKat on, the status bar is made translucent; on older versions the view
		// relativeLayout40 is hidden instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
		}else
		{
			RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout40);
			relativeLayout2.setVisibility(View.GONE);
		}
		
		lv = (ListView)findViewById(R.id.action_list);
		title = (TextView) findViewById(R.id.action_title);

		title.setText(Utilities.titleCase(getString(R.string.my_scans)));

		tf = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		title.setTypeface(tf);
		
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Emptied before the fetch so the list holds only rows from this reply.
		list.clear();
		new getScan().execute();
	}
	
	/**
	 * Changes only the FLAG_TRANSLUCENT_STATUS bit and leaves other window flags as they were:
	 * true does flags |= bit, false does flags &= ~bit. The changed attributes must be set back on
	 * the window to take effect.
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
		// Runs after super.onBackPressed so the closing screen slides out to the right, the
		// reverse of the pull_in_right transition that Lookup uses.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Loads the scan list. doInBackground only builds the token parameter. The request itself goes
	 * out from onPostExecute through Utilities.postData, and its reply comes back as a Message.
	 */
	class getScan extends AsyncTask<Void, Void, Void> {
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		JSONArray jAry;
		String valid, activity_id, product_id, product_name, positive_count,
				negative_count, image_url, created_at;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The HUD stays up until a reply is handled; its cancel listener does nothing.
			mProgressHUD = ProgressHUD.show(MyScan.this, "", true, true,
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
					MyScan.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Handler is built in onPostExecute, which runs on the main thread, so
			// handleMessage runs there too. Success is an empty "error" string in the bundle, with
			// the JSON text under "data".
			Utilities.postData(Utils.URL + Utils.MYSCAN, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();

							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();

										try {
											jAry = new JSONArray(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										;

										try {
											// If parsing failed above, jAry is unset and this loop
											// throws into the catch below, which shows the network
											// error. A missing key in any element also stops the
											// loop there: items added before it stay in list, but
											// no adapter is set.
											for (int i = 0; i < jAry.length(); i++) {
												JSONObject jo = jAry
														.getJSONObject(i);
												JSONObject Prdct = jo
														.getJSONObject("product");

												product_id = Prdct
														.getString("id");
												product_name = Prdct
														.getString("name");
												positive_count = Prdct
														.getString("positive_count");
												negative_count = Prdct
														.getString("negative_count");
												image_url = Prdct
														.getString("image_url");
												activity_id = jo
														.getString("activity_id");
												created_at = jo
														.getString("created_at");

												// Each element yields one item: id, name, counts and
												// image come from its nested "product" object, while
												// activity_id and created_at come from the element
												// itself.
												list.add(new MyScanItem(
														activity_id, product_id,
														product_name,
														positive_count,
														negative_count,
														image_url, created_at));

											}
											myScanAdapter adp = new myScanAdapter(
													MyScan.this,
													R.layout.raw_mysacn, list);
											lv.setAdapter(adp);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
											Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), MyScan.this);
										}
										;
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												MyScan.this);
							}
							// Returning false lets Handler.dispatchMessage go on to the Handler's
							// own handleMessage, which does nothing for a plain Handler.
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows one row per MyScanItem with its product name, scan time and image. It wires each row's
	 * delete control to getDelete and a tap on the row to Lookup.
	 */
	public class myScanAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		int resource;
		ArrayList<MyScanItem> data;
		Typeface tf, light, regu;
		imgldr imageLoader;

		public myScanAdapter(Activity activity, int resource,
				ArrayList<MyScanItem> data) {
			this.context = activity;
			this.resource = resource;
			this.data = data;
			imageLoader = new imgldr(context);

			tf = Typeface
					.createFromAsset(context.getResources().getAssets(),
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
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			Viewholder holder = null;
			// Rows are never recycled; a fresh view is inflated every time.
			if (true) {

				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = (MyScanItem) data.get(position);

				holder.Msg = (TextView) row
						.findViewById(R.id.raw_scan_msg);
				holder.Time = (TextView) row
						.findViewById(R.id.raw_scan_time);
				holder.Img = (ImageView) row.findViewById(R.id.raw_scan_img);
				holder.btnDelete = (RelativeLayout) row
						.findViewById(R.id.btnDelete);
				holder.raw = (RelativeLayout) row
						.findViewById(R.id.raw_scan);

				holder.Time.setTypeface(light);

				holder.Msg.setTypeface(tf);
				holder.Msg.setText(holder.itemholder.getProduct_name());

				// created_at must be a numeric string that parses to a long. Any other value is
				// reported, and the time view keeps its layout text.
				try {
					String time = holder.itemholder.getCreated_at();
					long date = Long.parseLong(time);
					holder.Time.setText(Utils.getDateCurrentTimeZone(date));
				} catch (Exception e) {
					AirbrakeNotifier.notify(e);
				};

				imageLoader.DisplayImage(holder.itemholder.getImage_url(),
						holder.Img);
			}

			// Listeners are attached on every call, because each call builds a new row.
			clickDelete(holder);
			rawClick(holder);

			return row;
		}

		private void clickDelete(final Viewholder holder) {
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id reaches getDelete through the outer activity_id field. The holder is
					// passed so the reply handler can hide this row and drop its item.
					activity_id = holder.itemholder.getActivity_id();
					new getDelete().execute(holder);
				}
			});
		}

		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Lookup reads ProductID when it builds its request, so it is set before
					// execute.
					ProductID = holder.itemholder.getProduct_id().toString();
					new Lookup().execute();
				}
			});
		}

		class Viewholder {
			TextView Msg, Time;
			ImageView Img;
			RelativeLayout btnDelete,raw;
			MyScanItem itemholder;
		}
	}

	/**
	 * Deletes one scan entry by posting the token and the outer activity_id. On a reply that
	 * parses, it hides the row and removes its item from list.
	 */
	class getDelete extends AsyncTask<myScanAdapter.Viewholder, Void, Void> {
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		JSONArray jAry;
		String valid;
		myScanAdapter.Viewholder holder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressHUD = ProgressHUD.show(MyScan.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(myScanAdapter.Viewholder... arg0) {
			// Only the first holder is used; clickDelete always passes exactly one.
			holder = arg0[0];
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					MyScan.this, "token", "")));
			pair.add(new BasicNameValuePair("activity_id", activity_id));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.postData(Utils.URL + Utils.SCAN_DELETE, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();

							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();

										try {
											jo = new JSONObject(JsonString);
											// The item is removed and its row hidden only when
											// the reply parses as a JSON object.
											holder.raw.setVisibility(View.GONE);
											// ArrayList.remove(Object) drops the first element
											// equal to this row's item. Notifying the adapter then
											// redraws the list without it.
											list.remove(holder.itemholder);
											((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										;
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												MyScan.this);
							}
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches details for ProductID and opens AvoidProducts when the reply has a "product" key;
	 * otherwise it shows a try-again toast.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressHUD = ProgressHUD.show(MyScan.this, "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("product_id", ProductID));
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					MyScan.this, "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Unlike the other two tasks, super runs before the request is sent; the base
			// AsyncTask.onPostExecute does nothing, so the order has no effect.
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle bundle = msg.getData();

							if (bundle.getString("error").length() == 0) {
								final String JsonString = bundle
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();

										try {
											jo = new JSONObject(JsonString);
											// The reply is kept in the static Utils.JSON_SCAN; the
											// intent below carries no extras.
											Utils.JSON_SCAN = jo.toString();
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
											Toast.makeText(MyScan.this, getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
											// Skips the product check when the reply is not a JSON
											// object.
											return;
										}
										;

										try {
											if (jo.has("product")) {
												Intent i = new Intent(
														MyScan.this,
														AvoidProducts.class);
												startActivity(i);
												overridePendingTransition(
														R.anim.pull_in_right,
														R.anim.push_out_left);
											} else {
												Toast.makeText(
														MyScan.this,
														getResources()
																.getString(
																		R.string.tryAgain),
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										;
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												MyScan.this);
							}
							return false;
						}
					}));
		}
	}
}
