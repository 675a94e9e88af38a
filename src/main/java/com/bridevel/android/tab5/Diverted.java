/*
 * Lists the user's avoided purchases. onCreate sets up the title and back button and starts
 * getDiverted, which posts the saved token to Utils.DIVERTED. On the UI thread the reply either
 * yields a toast of the server's message or becomes a DivertedItem per array entry in the list
 * field. DivertAdapter then renders each item as a styled sentence with a formatted time and the
 * product image.
 */
package com.bridevel.android.tab5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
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
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.DivertedItem;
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
import org.json.JSONTokener;

public class Diverted extends ParentActivity {

	ListView lv;
	RelativeLayout back;
	TextView title;

	Typeface tf;

	ArrayList<DivertedItem> list = new ArrayList<DivertedItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverted);

		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		// On KitKat and up the status bar is made translucent and relativeLayout40 stays visible;
		// older versions hide that layout instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		} else {
			((RelativeLayout) findViewById(R.id.relativeLayout40))
					.setVisibility(View.GONE);

		}

		lv = (ListView) findViewById(R.id.action_list);
		title = (TextView) findViewById(R.id.action_title);
		
		// Capitalizes only the first letter: a resource value of "DIVERTED" becomes "Diverted".
		// The string must be non-empty or substring throws.
		title.setText(getResources().getString(R.string.diverted)
				.substring(0, 1).toUpperCase()
				+ getResources().getString(R.string.diverted)
						.substring(1).toLowerCase());
	
		tf = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		title.setTypeface(tf);
		
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		list.clear();
		new getDiverted().execute();

	}

	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, leaving other flags as they are, then
	 * hands the attributes to setAttributes so the window applies them.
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

	class getDiverted extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		String price, product_id, product_name, product_image_url,
				user_id, username, avatar_url, decision, created_at,
				valid;
		JSONArray jAry;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressHUD = ProgressHUD.show(Diverted.this, "", true, true,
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
					Diverted.this, "token", "")));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {
			// Only the parameter list is built in doInBackground; the request starts here, and an
			// empty "error" string in the reply Bundle counts as success.
			Utilities.postData(Utils.URL + Utils.DIVERTED, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							Bundle data = msg.getData();
							if (data.getString("error").length() == 0) {

								final String JsonString = data
										.getString("data");

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										mProgressHUD.dismiss();

										try {

											// The response is either an object with a message or an array of entries
											Object json = new JSONTokener(
													JsonString).nextValue();
											// An object reply only shows its message, if any, and
											// leaves the list empty; any other JSON type is
											// ignored.
											if (json instanceof JSONObject) {

												JSONObject JO = new JSONObject(
														JsonString);
												if (JO.has("message")) {
													Toast.makeText(
															Diverted.this,
															JO.getString("message"),
															Toast.LENGTH_LONG)
															.show();
												}

											} else if (json instanceof JSONArray) {

												jAry = new JSONArray(
														JsonString);
												// Each entry needs product and user objects plus
												// price, decision and created_at; a missing key
												// throws and no adapter is set, even for entries
												// already added.
												for (int i = 0; i < jAry
														.length(); i++) {
													JSONObject jo = jAry.getJSONObject(i);

													JSONObject Prdct = jo
															.getJSONObject("product");
													JSONObject User = jo
															.getJSONObject("user");

													product_id = Prdct
															.getString("id");
													product_name = Prdct
															.getString("name");
													product_image_url = Prdct
															.getString("image_url");

													user_id = User
															.getString("id");
													username = User
															.getString("username");
													avatar_url = User
															.getString("avatar_url");

													price = jo.getString("price");
													decision = jo.getString("decision");
													created_at = jo.getString("created_at");

													list.add(new DivertedItem(
															price, product_id,
															product_name,
															product_image_url,
															user_id, username, avatar_url, decision, created_at));

												}

												// The adapter is created once after the loop, over
												// the same list reference.
												DivertAdapter adp = new DivertAdapter(
														Diverted.this,
														R.layout.raw_diverted, list);
												lv.setAdapter(adp);
												
											}

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {

								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										Diverted.this.getString(R.string.network_disconnect),
										Diverted.this);
							}
							return false;
						}
					}));

			super.onPostExecute(result1);
		}

	}

	public class DivertAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		int resource;

		ArrayList<DivertedItem> data;

		imgldr il;

		Typeface tf, light, regu;

		public DivertAdapter(Activity context, int resource,
				ArrayList<DivertedItem> data) {

			this.context = context;
			this.resource = resource;
			this.data = data;

			il = new imgldr(this.context);

			tf = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Bold.otf");
			light = Typeface.createFromAsset(
					context.getResources().getAssets(), "Biko_Light.otf");
			regu = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Regular.otf");

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int location) {
			return data.get(location);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Viewholder holder = null;

			// A new row is inflated for every position; convertView is not reused
			inflater = (LayoutInflater) Diverted.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(resource, parent, false);

			holder = new Viewholder();

			holder.itemholder = data.get(position);

			holder.Msg = (TextView) row
					.findViewById(R.id.raw_div_msg);
			holder.Time = (TextView) row
					.findViewById(R.id.raw_div_time);
			holder.Img = (ImageView) row.findViewById(R.id.raw_div_img);
			holder.raw = (RelativeLayout) row
					.findViewById(R.id.raw_div);

			holder.Time.setTypeface(light);

			// avoider only supplies a length for the span offsets, so it must match the prefix of
			// s exactly.
			String avoider = "Avoided spending";
			String price = holder.itemholder.getPrice();
			String prdct = holder.itemholder.getProduct_name();
			String s = "Avoided spending $" + price + " on "
					+ prdct;

			final Spannable spannable = new SpannableStringBuilder(s);
			// With price "25", s is "Avoided spending $25 on X": spans cover 0 to 16 "Avoided
			// spending", 17 to 21 "$25 ", 21 to 24 "on ", and the product name from 24 to the end
			// in the tf face; index 16, the space, is left unstyled.
			spannable.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"), 0,
					avoider.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannable.setSpan(
					new CustomTypefaceSpan1("", light, "#69C5B5"),
					avoider.length() + 1, avoider.length() + 2
							+ price.length() + 1,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannable.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
					avoider.length() + 2 + price.length() + 1, avoider.length()
							+ 2 + price.length() + 4,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannable.setSpan(new CustomTypefaceSpan1("", tf, "#1E1E1E"),
					s.length() - prdct.length(), s.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			holder.Msg.setText(spannable);

			// created_at must parse as a long; a non-numeric value throws NumberFormatException
			// inside getView.
			holder.Time.setText(Utils.getDateCurrentTimeZone(Long
					.parseLong(holder.itemholder.getCreated_at())));
			
			// The product image URL and the row's ImageView are passed to il.DisplayImage.
			il.DisplayImage(
					holder.itemholder.getProduct_image_url(),
					holder.Img);

			return row;
		}

		class Viewholder {

			DivertedItem itemholder;

			RelativeLayout raw;
			
			TextView Time, Msg;
			
			ImageView Img;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed so the finishing activity leaves with the slide-in-left
		// and push-out-right animations.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
