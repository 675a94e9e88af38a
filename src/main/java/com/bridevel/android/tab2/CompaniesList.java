/*
 * Lists the targets of the campaign in Utils.camp_id and lets the user vote on each. onResume
 * calls load, which posts the token and campaign id to COMPANIES and rebuilds one row for each
 * element of the array in the reply. Each row's thumbs send a vote to CMP_VOTE and then call load
 * again, so the counts refresh. Because loading happens in onResume, the list also refreshes after
 * returning from AddCompany, login or a verdict screen.
 */
package com.bridevel.android.tab2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.Support_Brand;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The companies that the campaign in Utils.camp_id targets (COMPANIES), with up and down votes
 * (CMP_VOTE); a company or brand opens its verdict, and "Suggest a company" opens AddCompany.
 */
public class CompaniesList extends ParentActivity {

	/**
	 * Holds the rows, which are emptied and refilled on every successful load.
	 */
	LinearLayout companies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companies_list);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
		companies = (LinearLayout) findViewById(R.id.companies);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.suggest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CompaniesList.this, AddCompany.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	/**
	 * These are the base parameters for both requests; when the user is not logged in, the token
	 * is sent as an empty string.
	 */
	private List<NameValuePair> params() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", Utils.getSharedData(this, "token", "")));
		params.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
		return params;
	}

	private void load() {
		Utilities.postData(Utils.URL + Utils.COMPANIES, params(), new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The handler reads an "error" string and a "data" string from the message; a
				// non-empty error keeps the rows from the last load and shows a dialog.
				if (msg.getData().getString("error").length() != 0) {
					Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), CompaniesList.this);
					return false;
				}
				// The old rows are removed before parsing, so a reply that fails partway leaves
				// only the rows added before the failure.
				companies.removeAllViews();
				try {
					JSONArray rows = new JSONArray(msg.getData().getString("data"));
					for (int i = 0; i < rows.length(); i++)
						companies.addView(row(rows.getJSONObject(i)));
				} catch (Exception e) {
					AirbrakeNotifier.notify(e);
				}
				return false;
			}
		}));
	}

	private View row(JSONObject item) throws Exception {
		View row = getLayoutInflater().inflate(R.layout.raw_search_cmp, companies, false);
		final JSONObject target = item.getJSONObject("target");
		// This is the id of the campaign-target row, which votes use; the click opens the target's
		// own id instead.
		final String targetId = item.getString("id");
		// campaign_type 1 marks a support target and -1 an avoid target; any other value adds no
		// suffix.
		int type = item.getInt("campaign_type");
		((TextView) row.findViewById(R.id.raw_search_cmp_tv)).setText(target.getString("name")
				+ (type == 1 ? " (support)" : type == -1 ? " (avoid)" : ""));
		row.findViewById(R.id.rlCount).setVisibility(View.VISIBLE);
		((TextView) row.findViewById(R.id.like_count)).setText(item.getString("like_count"));
		((TextView) row.findViewById(R.id.unlike_count)).setText(item.getString("dislike_count"));
		row.findViewById(R.id.raw_search_cmp_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only targets of type Company or Brand open a screen; a target of any other type
				// ignores the click.
				if (target.optString("type").equals("Company")) {
					Utils.company_id = target.optString("id");
					startActivity(new Intent(CompaniesList.this, AvoidCompany.class));
				} else if (target.optString("type").equals("Brand")) {
					Utils.brand_id = target.optString("id");
					startActivity(new Intent(CompaniesList.this, Support_Brand.class));
				}
			}
		});
		// The like image sends value "1" and the dislike image sends "-1".
		vote((ImageView) row.findViewById(R.id.ivLike), targetId, "1");
		vote((ImageView) row.findViewById(R.id.ivDisLike), targetId, "-1");
		return row;
	}

	private void vote(ImageView button, final String targetId, final String value) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a token, the user goes to Login1 and no vote is sent.
				if (Utils.getSharedData(CompaniesList.this, "token", "").equals("")) {
					startActivity(new Intent(CompaniesList.this, Login1.class));
					return;
				}
				List<NameValuePair> params = params();
				params.add(new BasicNameValuePair("campaign_target_id", targetId));
				params.add(new BasicNameValuePair("value", value));
				Utilities.postData(Utils.URL + Utils.CMP_VOTE, params, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// Reloads whatever the vote's answer was, so the counts shown come from
						// the server.
						load();
						return false;
					}
				}));
			}
		});
	}
}
