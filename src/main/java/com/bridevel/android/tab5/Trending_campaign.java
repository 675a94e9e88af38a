/*
 * Shows a list of campaigns with title, member count and image, and opens the campaign detail
 * screen when a row is tapped. onCreate sets the header from Utils.TITLE, clears the shared list
 * and starts getCampaign. getCampaign posts the stored token to the MYCAMP endpoint, turns each
 * element of the returned JSON array into a CampaignItem and installs a CampaignAdapter over the
 * list. Tapping a row writes the campaign id into the static Utils.camp_id before starting
 * CampaignDetailActivity.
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

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.CampaignItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Trending_campaign extends ParentActivity {

	RelativeLayout back;
	ListView lv;
	TextView title;
	Typeface tf;
    /**
     * Only getCampaign's response handler fills this list, and CampaignAdapter reads it by
     * reference; onCreate clears it before each load so rows are not added twice.
     */
    ArrayList<CampaignItem> list = new ArrayList<CampaignItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign);
        AirbrakeNotifier.register(this,getResources().getString(R.string.airbrake));

        // FLAG_TRANSLUCENT_STATUS exists from API 19; below that the layout relativeLayout40 is
        // hidden instead.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.relativeLayout40);
            layout.setVisibility(View.GONE);
        }

		lv = (ListView) findViewById(R.id.campaign_list);
        title = (TextView) findViewById(R.id.action_title);
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        title.setTypeface(tf);
        // The header text is not fixed: it comes from the static Utils.TITLE, passed through
        // Utilities.titleCase.
        title.setText(Utilities.titleCase(Utils.TITLE));

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		list.clear();
		// The background step only prepares the token parameter; the request is sent from
		// onPostExecute.
		new getCampaign().execute();
	}

    /**
     * Sets or clears only the translucent-status bit, leaves every other window flag as it was,
     * and writes the params back so the window applies them.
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
	 * Uses one regular typeface for both text views. getItemId returns 0 for every row, and
	 * getView attaches a click handler to each row it builds.
	 */
	public class CampaignAdapter extends BaseAdapter {
		Context context;
		int resource;
        ArrayList<CampaignItem> data;

		LayoutInflater inflater;
		imgldr imageLoader;
		Typeface tf;

		public CampaignAdapter(Activity act, int resource, ArrayList<CampaignItem> data) {
			this.context = act;
			this.resource = resource;
			this.data = data;

			imageLoader = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(),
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

                holder.Title = (TextView) row.findViewById(R.id.raw_camp_title);

                holder.MemberCount = (TextView) row.findViewById(R.id.raw_camp_user_count);

                holder.CampImg = (ImageView) row.findViewById(R.id.raw_camp_img);

                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_camp);

				holder.Title.setTypeface(tf);

				holder.MemberCount.setTypeface(tf);

				holder.Title.setText(holder.itemholder.getTitle());
				// The item's member count is shown after formatting by Utils.numberformat.
				holder.MemberCount.setText(Utils.numberformat(holder.itemholder.getMember_count()));

				// The campaign's dominant colour string from the response goes to the loader
				// together with the image URL and the row's ImageView.
				imageLoader.DisplayImageWithDominantColor(
                        holder.itemholder.getCampaign_image_url(), holder.CampImg,holder.itemholder.getDomainant_image_color());
			}
            // This runs after the if block, so every returned row gets a listener bound to its own
            // holder and item.
            rawClick(holder);
			return row;
		}
        /**
         * Stores the tapped campaign's id in the static Utils.camp_id, and only then starts
         * CampaignDetailActivity with an Intent that has no extras. The static field is the only
         * thing that carries the selection. The right-to-left slide then replaces the default
         * enter animation.
         */
        private void rawClick(final Viewholder holder)
        {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.camp_id = holder.itemholder.getId();
                    Intent i = new Intent(context, CampaignDetailActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
		class Viewholder {
            TextView Title,MemberCount;
            ImageView CampImg;

            RelativeLayout raw;
			CampaignItem itemholder;
		}
	}
	/**
	 * onPreExecute shows the progress dialog, doInBackground only builds the token parameter, and
	 * onPostExecute sends the request and fills the list from the reply.
	 */
	class getCampaign extends AsyncTask<Void, Void, Void> {

		JSONObject jo;
		JSONArray jAry;

		private ProgressHUD mProgressHUD;

		ArrayList<NameValuePair> pair;
		String valid;

		/**
		 * Most of these stay null and go to CampaignItem unchanged. Only id, title,
		 * campaign_image_url, member_count and domainant_image_color are read from each element,
		 * and about and created_at are set to empty strings.
		 */
		String id = null, title = null, campaign_image_url = null;
		String goal = null, about = null, member_count = null;
		String created_at = null, created_by_id = null,
				created_by_username = null, created_by_avatar_url = null;
		String custom_updates_content = null, email_updates = null,
				targets_count = null, comments_count = null;
		String spent_in_support = null, joins_landmark = null,
				companies_contacted_landmark = null, targets_landmark = null;
		String organizer_updates_id = null, organizer_updates_user_id = null,
				organizer_updates_username = null;
		String organizer_updates_avatar_url = null,
				organizer_updates_content = null,
                domainant_image_color = null;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // The cancel listener is empty, so cancelling the dialog does not stop the request or
            // the list update after it.
            mProgressHUD = ProgressHUD.show(Trending_campaign.this, "",
					true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {

            pair = new ArrayList<>();
            // The token comes from shared data, defaulting to an empty string, and is the
            // request's only parameter.
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Trending_campaign.this, "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

            // The Handler is created in onPostExecute on the main thread, so its callback runs on
            // the main looper when Utilities.postData sends it a message.
            Utilities.postData(Utils.URL + Utils.MYCAMP, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    // An empty "error" string marks success. Any other text dismisses the dialog
                    // and shows the network_disconnect message.
                    if (bundle.getString("error").length() == 0) {

                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mProgressHUD.dismiss();

                                // Unlike the loop's catch below, a parse failure here also shows
                                // the network_disconnect error, after the dialog has already been
                                // dismissed.
                                try {
                                    jAry = new JSONArray(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                    Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),Trending_campaign.this);
                                }
                                try {


                                    // Each element needs "id", "title", "campaign_image_url",
                                    // "domainant_image_color" and "member_count". A missing key
                                    // throws out of the loop, and the rows added before it stay in
                                    // the list.
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);

                                        id = jo.getString("id");
                                        title = jo.getString("title");
                                        campaign_image_url = jo.getString("campaign_image_url");
                                        domainant_image_color = jo.getString("domainant_image_color");
                                        about = "";
                                        member_count = jo.getString("member_count");
                                        created_at = "";

                                        list.add(new CampaignItem(id, title, campaign_image_url,
                                                goal, about, member_count, created_at,
                                                created_by_id, created_by_username,
                                                created_by_avatar_url, custom_updates_content,
                                                email_updates, targets_count, comments_count,
                                                spent_in_support, joins_landmark,
                                                companies_contacted_landmark, targets_landmark,
                                                organizer_updates_id,
                                                organizer_updates_user_id, organizer_updates_username,
                                                organizer_updates_avatar_url,
                                                organizer_updates_content,domainant_image_color));
                                    }

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                                // The adapter is set outside the try, so the list view is filled
                                // even when parsing stops partway. It shows every row added before
                                // the exception, or none.
                                CampaignAdapter adp = new CampaignAdapter(Trending_campaign.this, R.layout.raw_campaign, list);
                                lv.setAdapter(adp);
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),Trending_campaign.this);
                    }
                    return false;
                }
            }));

			super.onPostExecute(result);
		}
	}
}
