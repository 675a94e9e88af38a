/*
 * Shows a list of purchases. Each row reads "Spent $price on product" and has a time and a product
 * image. onCreate sets up the header and back button, clears the shared list and starts getSpent.
 * getSpent reads the stored token, posts it to the spent endpoint, and turns the returned JSON
 * array into SpentItem objects appended to the list. It then installs a SpentAdapter over that
 * same list, and both the back button and system back leave with a left-slide transition.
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

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.SpentItem;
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

public class Spent extends ParentActivity {
	RelativeLayout back;

    ListView lv;
    TextView title;
    Typeface tf;

    /**
     * Only getSpent's response handler fills this list, and SpentAdapter reads it by reference;
     * onCreate clears it before each load so rows are not added twice.
     */
    ArrayList<SpentItem> list = new ArrayList<SpentItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverted);

        AirbrakeNotifier.register(this,getResources().getString(R.string.airbrake));

        // FLAG_TRANSLUCENT_STATUS exists from API 19; on older versions the layout
        // relativeLayout40 is hidden instead of making the status bar translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayout40);
            layout.setVisibility(View.GONE);
        }

        lv = (ListView) findViewById(R.id.action_list);

        title = (TextView) findViewById(R.id.action_title);
        title.setText(getResources().getString(R.string.spent_wisely));
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        title.setTypeface(tf);

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		list.clear();
		// The task's background step only builds the request parameters; the network request
		// itself is issued from its onPostExecute.
		new getSpent().execute();
	}

    /**
     * Sets or clears only the translucent-status bit and leaves every other window flag as it was.
     * The params must be written back with setAttributes for the window to apply them.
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
		// super runs first so the activity finishes, then the override replaces the default exit
		// animation with the left-to-right slide.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}

    /**
     * Adapter over the activity's list. getItemId returns 0 for every row, and each row binds the
     * item at its position when the row is built.
     */
    public class SpentAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<SpentItem> data;

		LayoutInflater inflater;
        imgldr imageLoader;

		Typeface tf;
		Typeface light,regu;

		public SpentAdapter(Activity act,int resource,ArrayList<SpentItem> data)
		{
			this.context = act;
			this.resource = resource;
			this.data = data;

            imageLoader = new imgldr(context);

			tf = Typeface.createFromAsset(context.getResources().getAssets(),"Biko_Bold.otf");
			light = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
			regu = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are always inflated fresh; convertView is not reused
			View row = null;
			Viewholder holder = null;
			if (row == null) {

				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();

				holder.itemholder = data.get(position);

				holder.Msg = (TextView) row.findViewById(R.id.raw_div_msg);

				holder.Time = (TextView) row.findViewById(R.id.raw_div_time);

                holder.Img = (ImageView) row.findViewById(R.id.raw_div_img);

                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_div);

				holder.Time.setTypeface(light);

                // The spans below are placed by character index, so their bounds depend on this
                // prefix, the " $" before the price and the " on " before the product name.
                String avoid = "Spent";
				String price = holder.itemholder.getPrice();

				String prdct = holder.itemholder.getProduct_name();

				String temp = avoid + " $" + price  + " on " + prdct;
				SpannableStringBuilder SS = new SpannableStringBuilder(temp);
				// The four spans split the text. For price "12.50" and product "Shoes", temp is
				// "Spent $12.50 on Shoes" (21 chars): "Spent" (0-5) is dark, "$12.50 " (6-13)
				// teal, "on " (13-16) dark, and the product (16-21) bold. The space at index 5
				// gets no span.
				SS.setSpan (new CustomTypefaceSpan1("", light, "#1E1E1E"), 0, avoid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SS.setSpan (new CustomTypefaceSpan1("", light, "#69C5B5"), avoid.length() + 1, avoid.length() + 2 + price.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SS.setSpan (new CustomTypefaceSpan1("", light, "#1E1E1E"), avoid.length() + 2 + price.length() + 1, avoid.length() + 2 + price.length() + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SS.setSpan (new CustomTypefaceSpan1("", tf, "#1E1E1E"), temp.length() - prdct.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				holder.Msg.setText(SS);

                // created_at must be the decimal text of a long, otherwise Long.parseLong throws
                // NumberFormatException here and the row is not returned.
                holder.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(holder.itemholder.getCreated_at())));

                // All rows share the adapter's single imgldr instance, which gets the product
                // image URL and the row's ImageView.
                imageLoader.DisplayImage(holder.itemholder.getProduct_image_url(), holder.Img);
			}
			return row;
		}
		class Viewholder {
			TextView Msg;
			TextView Time;

            RelativeLayout raw;
			ImageView Img;

			SpentItem itemholder;
		}
	}
	/**
	 * onPreExecute shows the progress dialog, doInBackground only builds the token parameter, and
	 * onPostExecute sends the request and handles the reply.
	 */
	class getSpent extends AsyncTask<Void, Void, Void> {
		JSONObject jo;
		JSONArray jAry;

		private ProgressHUD mProgressHUD;

		ArrayList<NameValuePair> pair;
		String valid;

		/**
		 * Scratch fields, overwritten for each JSON element just before that element's SpentItem
		 * is constructed.
		 */
		String price,product_id,product_name,product_image_url,user_id,username,
                avatar_url,decision,created_at;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cancel listener is empty, so cancelling the dialog does not stop the request or
			// the list update that follows it.
			mProgressHUD = ProgressHUD.show(Spent.this, "",
					true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {

            pair = new ArrayList<>();
            // The token comes from shared data and defaults to an empty string when none is
            // stored. It is the request's only parameter.
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Spent.this, "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

            // The Handler is created here in onPostExecute, on the main thread, so its callback
            // runs on the main looper whenever Utilities.postData sends it a message.
            Utilities.postData(Utils.URL + Utils.SPENT, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    // An empty "error" string marks success. Any other text dismisses the dialog
                    // and shows the network_disconnect message instead of a list.
                    if (bundle.getString("error").length() == 0) {

                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mProgressHUD.dismiss();

                                // A parse failure is only reported to Airbrake; no message is
                                // shown to the user.
                                try {
                                    jAry = new JSONArray(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {

                                    // Each element needs "product" and "user" objects plus
                                    // "price", "decision" and "created_at". A missing key throws
                                    // out of the loop, so the rows parsed so far stay in the list
                                    // but no adapter is set.
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);

                                        JSONObject Prdct = jo.getJSONObject("product");
                                        JSONObject User = jo.getJSONObject("user");

                                        product_id = Prdct.getString("id");
                                        product_name = Prdct.getString("name");
                                        product_image_url = Prdct.getString("image_url");

                                        user_id = User.getString("id");
                                        username = User.getString("username");
                                        avatar_url = User.getString("avatar_url");

                                        price = jo.getString("price");
                                        decision = jo.getString("decision");
                                        created_at = jo.getString("created_at");
                                        list.add(new SpentItem(price,product_id,product_name,product_image_url,user_id,username,
                                                avatar_url,decision,created_at));
                                    }

                                    // The adapter wraps the activity's list itself, so it shows
                                    // exactly the rows appended above.
                                    SpentAdapter adp = new SpentAdapter(Spent.this,
                                            R.layout.raw_diverted, list);
                                    lv.setAdapter(adp);

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),Spent.this);
                    }
                    return false;
                }
            }));

			super.onPostExecute(result);
		}
	}

}
