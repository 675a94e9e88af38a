/*
 * Shows the details screen for one company or brand, chosen by the launching intent's "id" and
 * optional "action" extras. onCreate sets up the header, the banner height and a tab bar, then
 * calls getCompanyDetails, which fetches the details JSON once and fills the views from it on the
 * UI thread. The response drives several sections: the banner image, a row for the first parent
 * company, the public campaign target rows, a personal support/avoid summary for signed-in users,
 * and link rows built from "data_edits". An address entry starts a geocoding request and a static
 * map download, so its row is added later than the others.
 */
package com.bridevel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.mics.ReportInaccuracy;
import com.bridevel.android.mics.TabBarBuilder;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single company or brand record; the same class is reused for a parent company
 * when its row is tapped.
 */
public class CompanyActivity extends Activity {
	
	// Logging info - defines the log tag for the current activity
	private String TAG = "CompanyActivity";
	/**
	 * Guard set on the first call to getCompanyDetails, so the details request is sent at most
	 * once per activity instance. It stays true even when the request fails, so later calls do not
	 * retry.
	 */
	private boolean blnLoadedCompanyDetails = false;
	/**
	 * Record id taken from the intent; it ends the details endpoint URL and is also passed to the
	 * report-inaccuracy dialog.
	 */
	private String Id = "";
	/**
	 * Starts as the intent's "name" extra and is replaced by the "name" field of the response. It
	 * is also used as the label in the map intent.
	 */
	private String Name = "";
	private ProgressBar progressBar;
	/**
	 * Banner height in pixels, set in onCreate to 20% of size[1].
	 */
	private int BannerHeight;
	private Animation fade_in;
	/**
	 * Screen dimensions from Utilities; size[1] sets the banner height and size[0] sets the static
	 * map width.
	 */
	private int[] size;
	private String ImageUrl = "";
	/**
	 * Either "Company" or "Brand". It picks the endpoint, the placeholder image, the button
	 * wording and the family-tree id, and it is the type passed to the report dialog.
	 */
	private String action = "Company";
	/**
	 * Id of the first parent in the response. It is empty until details load and is used by the
	 * family-tree tab in brand mode.
	 */
	private String companyId;
	/**
	 * Endpoint prefix that the record id is appended to; onCreate switches it to the brands
	 * endpoint in brand mode.
	 */
	private String API_PATH = "/api/v2/companies/details/";
	private TabBarBuilder tabBarBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utilities.addScanButton(this, R.layout.layout_company));
		findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);
		// Either extra may be missing; in that case setText receives null until the response
		// supplies a name.
		Id = getIntent().getStringExtra("id");
		Name = getIntent().getStringExtra("name");
		((TextView)findViewById(R.id.txt_additional_header_page_title)).setText(Name);
		this.size = Utilities.GetScreenDimensions(this);
		// Example: a size[1] of 1920 gives round(384.0) = 384 pixels.
		BannerHeight = (int)Math.round(size[1] * .2);
		try {
			Log.d(TAG, "End point: " + getIntent().getStringExtra("action"));
			// Only the exact lowercase value "brand" switches to brand mode. Any other value,
			// including the "company" sent by parent rows, keeps company mode.
			if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("brand")) {
				action = "Brand";	
				API_PATH = "/api/v2/brands/details/";
			}
		} catch (Exception ex) {}
		progressBar = (ProgressBar)findViewById(R.id.company_details_progressbar);
		fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		LinearLayout linearlayout_company_content = (LinearLayout)findViewById(R.id.linearlayout_company_details);

		tabBarBuilder = new TabBarBuilder();
		// The banner height, converted from pixels to dp, is handed to the builder before the bar
		// is built.
		tabBarBuilder.headerHeightInDP = Utilities.convertPixelToDp(BannerHeight, this);
		List<TabBarBuilder.Tab> tabs = new ArrayList<TabBarBuilder.Tab>(4);
		// Tab 0 handler: it calls getCompanyDetails again, which the load flag turns into a no-op
		// after the first request.
		tabs.add(new TabBarBuilder.Tab(R.layout.layout_product_details_info, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				getCompanyDetails();
				return false;
			}
		})));
		// The campaigns tab handler does nothing beyond returning false.
		tabs.add(new TabBarBuilder.Tab(R.layout.layout_product_details_campaigns, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		})));
		// Family-tree tab: it opens the tree and then reselects tab 0, so this tab never stays
		// selected. In brand mode it uses the parent id from the response, so that id must already
		// be loaded to be meaningful.
		tabs.add(new TabBarBuilder.Tab(R.layout.layout_product_details_family_tree, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (action.equals("Brand")) {
					Utilities.showOldFamilyTree(CompanyActivity.this, companyId, "company");					
				} else {
					Utilities.showOldFamilyTree(CompanyActivity.this, Id, "company");
				}
				tabBarBuilder.selectTab(0);
				return false;
			}
		})));
		tabBarBuilder.buildTabBar(this, linearlayout_company_content, R.layout.layout_tab_bar_buttons_product_details, tabs);
		tabBarBuilder.selectTab(0);
		// Called directly as well as through tab 0's handler. The load flag keeps this to one
		// request whichever runs first.
		getCompanyDetails();
	}
	
	@Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }

	/**
	 * Builds the details URL as host + API_PATH + Id, adds the user token, and requests it through
	 * Utilities.getData. The reply handler treats an empty "error" string in the message bundle as
	 * success and then parses and renders the JSON. Any other error string is shown in an error
	 * dialog.
	 */
	private void getCompanyDetails() {
		if (!blnLoadedCompanyDetails) {
			blnLoadedCompanyDetails = true;
			// get the company
			String strURL = Utilities.AddUserToken(BridevelActivity.hostUrl + API_PATH + Id, this);
			Log.d(TAG, "End point: " + strURL);
			Utilities.getData(strURL, new Handler(new Handler.Callback() {                 
	            public boolean handleMessage(Message msg) {
	            	Bundle bundle = msg.getData();
					
					// The bundle must always carry a non-null "error" string; an empty one means
					// success.
					if (bundle.getString("error").length() == 0) {
						// get the data
						final String companyJsonString = bundle.getString("data");
						Log.d(TAG, "Got data back: " + companyJsonString);
						// The parsing and all view changes run through runOnUiThread, which runs
						// at once when the caller is already on the UI thread.
						runOnUiThread(new Runnable(){
							public void run(){
								try {
									// parse the JSON
									JSONObject jsonCompany = new JSONObject(companyJsonString);
									// getString throws if "image_url" or "name" is missing. That
									// sends control to the outer catch, which skips every section
									// below, although the report button is still wired.
									ImageUrl = jsonCompany.getString("image_url");
									Name = jsonCompany.getString("name");
									((TextView)findViewById(R.id.txt_additional_header_page_title)).setText(Name);
									// set the banner image
									final ImageView img = (ImageView)findViewById(R.id.img_company_details_banner);
									// A local animation is created here, so the banner and content
									// fades do not share the activity's field instance.
									final Animation fade_in = AnimationUtils.loadAnimation(CompanyActivity.this, R.anim.fade_in);
									// The banner's height is set before any image is loaded, so it
									// keeps the same 20% height either way.
									img.getLayoutParams().height = BannerHeight;
									// For this placeholder path no download is made. The spinner
									// is hidden and a local placeholder matching the mode is shown
									// instead.
									if (!ImageUrl.equals("/img/no_image.png")) {
										// The download callback fades the banner in and hides its
										// spinner only after the image task reports back.
										new Utilities.DownloadImageTask(img, new Handler(new Handler.Callback() {
											@Override
											public boolean handleMessage(Message msg) {
												img.setAnimation(fade_in);
												img.setVisibility(View.VISIBLE);
												findViewById(R.id.company_image_progressbar).setVisibility(View.GONE);
												return false;
											}
										})) .execute(ImageUrl);
									} else {
										findViewById(R.id.company_image_progressbar).setVisibility(View.GONE);
										if (action.equals("Company")) {
											img.setImageDrawable(getResources().getDrawable(R.drawable.company_noimage));
										} else {
											img.setImageDrawable(getResources().getDrawable(R.drawable.brand_noimage));
										}
									}

									((TextView)findViewById(R.id.txt_additional_header_page_title)).setText(jsonCompany.getString("name"));
									progressBar.setVisibility(View.GONE);
									LinearLayout linearlayout_product_details_rows = (LinearLayout)findViewById(R.id.linearlayout_product_details_rows);
									FrameLayout linearlayout_company_details = (FrameLayout)findViewById(R.id.framelayout_company_parent);
									LinearLayout linearlayout_product_details_campaign_target = (LinearLayout)findViewById(R.id.linearlayout_product_details_campaign_target);
									
									// The content container starts hidden and fades in once the
									// response has parsed.
									linearlayout_company_details.setAnimation(fade_in);
									linearlayout_company_details.setVisibility(View.VISIBLE);
									
									// get the parent companies
									if (jsonCompany.has("parents")) {
										try {
											JSONArray jsonParents = jsonCompany.getJSONArray("parents");
											if (jsonParents.length() > 0) {
												JSONObject jsonParent = jsonParents.getJSONObject(0);
												LinearLayout layoutCompany = (LinearLayout)ViewGroup.inflate(CompanyActivity.this, R.layout.layout_product_info_element, null);
												ImageView imgFriend = (ImageView)layoutCompany.findViewById(R.id.img_product_info_icon);
												TextView txtLabelText = (TextView)layoutCompany.findViewById(R.id.label_product_info_title_text);
												TextView txtCompany = (TextView)layoutCompany.findViewById(R.id.label_product_info_text);
												imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.company_listing));
												txtLabelText.setText(getResources().getString(R.string.Company));
												txtCompany.setText(jsonParent.getString("name"));
												companyId = jsonParent.getString("id");
												layoutCompany.setOnClickListener(new View.OnClickListener() {
											        // Opens another instance of this activity with the
											        // parent id and action "company". No name extra is
											        // passed, so that screen's title comes from its own
											        // response.
											        public void onClick(View v) {
											        	Intent i = new Intent(CompanyActivity.this, CompanyActivity.class);
														i.putExtra("id", companyId);
														i.putExtra("action", "company");
														startActivity(i);
											        }
											    });
												// add the view
												linearlayout_product_details_rows.addView(layoutCompany);
											}
										} catch (JSONException ex) {}
									}
									
									// get the campaign targets
									try {
										// A missing "campaign_targets" array throws here and skips
										// the whole personal summary block.
										// "user_campaign_targets" is optional and defaults to an
										// empty array.
										JSONArray jsonCampaignTarget = jsonCompany.getJSONArray("campaign_targets");
										JSONArray jsonPersonalCampaignTarget = new JSONArray();
										if (jsonCompany.has("user_campaign_targets")) {
											jsonPersonalCampaignTarget = jsonCompany.getJSONArray("user_campaign_targets");
										}
										
										int countSupport = 0;
										int countAvoid = 0;
										JSONObject supportCampaignJson = null;
										JSONObject avoidCampaignJson = null;
										
										// Personal targets are counted here. Type "0" is avoid and
										// "1" is support; neutral is not counted. For each side, the entry
										// with the highest support_level is kept for the summary
										// text.
										for(int i=0; i < jsonPersonalCampaignTarget.length(); i++) {
											// Entries are counted even without "support_level".
											// Only entries that have it compete for the summary
											// slot.
											if (jsonPersonalCampaignTarget.getJSONObject(i).getString("campaign_type").equals("0")) {
												countAvoid++;
												if (jsonPersonalCampaignTarget.getJSONObject(i).has("support_level")) {
													try {
														// The first entry with a support_level becomes the
														// candidate. It is then compared with itself, so
														// only a strictly higher level replaces it, and on a
														// tie the earlier entry wins.
														if (avoidCampaignJson == null) {
															avoidCampaignJson = jsonPersonalCampaignTarget.getJSONObject(i);
														}
														
														// A getInt failure on a non-numeric level is
														// swallowed, leaving the current candidate
														// unchanged.
														if (jsonPersonalCampaignTarget.getJSONObject(i).getInt("support_level") > avoidCampaignJson.getInt("support_level")) {
															avoidCampaignJson = jsonPersonalCampaignTarget.getJSONObject(i);
														}
													} catch (JSONException e) {}
												}
											} else if (jsonPersonalCampaignTarget.getJSONObject(i).getString("campaign_type").equals("1")) {
												countSupport++;
												if (jsonPersonalCampaignTarget.getJSONObject(i).has("support_level")) {
													try {
														if (supportCampaignJson == null) {
															supportCampaignJson = jsonPersonalCampaignTarget.getJSONObject(i);
														}
														
														if (jsonPersonalCampaignTarget.getJSONObject(i).getInt("support_level") > supportCampaignJson.getInt("support_level")) {
															supportCampaignJson = jsonPersonalCampaignTarget.getJSONObject(i);
														}
													} catch (JSONException e) {}
												}
											}
										}
										// Public campaign targets use three cases: "0" is avoid,
										// "1" is support, and anything else is neutral.
										for(int i=0; i < jsonCampaignTarget.length(); i++) {
											JSONObject curObj = jsonCampaignTarget.getJSONObject(i);
											// This local "action" holds the row style and shadows
											// the field only inside this loop. The button wording
											// below still reads the field.
											String action;
											if (curObj.getString("campaign_type").equals("0")) {
												action = "avoid";
											} else if (curObj.getString("campaign_type").equals("1")) {
												action = "support";
											} else {
												action = "neutral";
											}
											String campaignNote = "";
											if (curObj.has("note")) {
												campaignNote = curObj.getString("note");
											}
											// Each public target becomes a row in the campaigns
											// container, built by buildCampaigns with its title,
											// note and campaign id.
											linearlayout_product_details_campaign_target.addView(buildCampaigns(action, curObj.getString("campaign_title"), campaignNote, curObj.getString("campaign_id")));
										}
										LinearLayout linearlayout_show_targets = (LinearLayout)findViewById(R.id.linearlayout_show_targets);
										Button btnShowAvoid = (Button)findViewById(R.id.btn_show_conflicts);						
										TextView txt_conflict_details = ((TextView)findViewById(R.id.txt_conflict_details));
										TextView txt_conflict_numbers = ((TextView)findViewById(R.id.txt_conflict_numbers));
										// Net score: support count minus avoid count. Example: 2
										// support and 3 avoid give -1, so the red avoid button is
										// shown. A tie such as 2 and 2 gives 0 and also shows
										// avoid.
										int totalConflicts = countSupport - countAvoid;
										// A null user cookie means not signed in. In that case the
										// summary area is hidden and a sign-in button is shown
										// instead.
										if (!(Utilities.getUserCookie(CompanyActivity.this) == null)) {
											// With no personal targets at all, the summary is
											// replaced by a no-conflicts button.
											if (countSupport == 0 && countAvoid == 0) {
												linearlayout_show_targets.setVisibility(View.GONE);
												findViewById(R.id.btn_no_personal_conflicts).setVisibility(View.VISIBLE);
											} else {
												if (totalConflicts <= 0) {
													btnShowAvoid.setBackgroundResource(R.drawable.btn_bridevel_red);
													if (action.equals("Brand")) {
														btnShowAvoid.setText(getResources().getString(R.string.you_avoiding_this) + " " + getResources().getString(R.string.brand));													
													} else {
														btnShowAvoid.setText(getResources().getString(R.string.you_avoiding_this) + " " + getResources().getString(R.string.company));
													}
													String text = "";
													if (avoidCampaignJson != null) {
														text = "<b>" + avoidCampaignJson.getString("campaign_title") + "</b>";
														// org.json returns the text "null" for a JSON null
														// value, so that string is filtered out as well as a
														// missing key.
														if (avoidCampaignJson.has("note") && !(avoidCampaignJson.getString("note").equals("null"))) {
															text += ": " + avoidCampaignJson.getString("note");
														}
													}
													// If no avoid entry had a support_level, text stays
													// empty and the details line is cleared.
													txt_conflict_details.setText(Html.fromHtml(text));
												} else {
													String text = "";
													if (supportCampaignJson != null) {
														text = "<b>" + supportCampaignJson.getString("campaign_title") + "</b>";
														if (supportCampaignJson.has("note") && !(supportCampaignJson.getString("note").equals("null"))) {
															text += ": " + supportCampaignJson.getString("note");
														}
													}
													txt_conflict_details.setText(Html.fromHtml(text));
													btnShowAvoid.setBackgroundResource(R.drawable.btn_bridevel);
													// The field holds "Company" or "Brand", so the
													// lowercased value gives "company" or "brand" after
													// the localized prefix.
													btnShowAvoid.setText(getResources().getString(R.string.you_supporting_this) + " " + action.toLowerCase());
													txt_conflict_details.setText(Html.fromHtml(text));
												}
												
												// Example: 2 support and 0 avoid give the supporting
												// part followed by the campaigns word. 2 support and
												// 1 avoid give the supporting part, a comma, then
												// the conflicting part. 0 support and 1 avoid give
												// only the conflicting part.
												String numberText = "";
												if (countSupport > 0) {
													numberText += "<font color='#01cad7'>" + countSupport + " " + getResources().getString(R.string.supporting) + "</font>";
												}
												if (countAvoid > 0) {
													if (numberText.length() > 0) {
														numberText += ", <font color='#ff0000'>" + countAvoid + " " + getResources().getString(R.string.conflicting_campaigns) + "</font>";
													} else {
														numberText = "<font color='#ff0000'>" + countAvoid + " " + getResources().getString(R.string.conflicting_campaigns) + "</font>";
													}
												} else {
													numberText += "<font color='#01cad7'> " + getResources().getString(R.string.campaigns) + "</font>";
												}
												txt_conflict_numbers.setText(Html.fromHtml(numberText));
											}
										} else {
											linearlayout_show_targets.setVisibility(View.GONE);
											findViewById(R.id.btn_signin_to_see_conflicts).setVisibility(View.VISIBLE);
											findViewById(R.id.btn_signin_to_see_conflicts).setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													// Opens the sign-up screen through Utilities with
													// mode 0 and no extra argument.
													Utilities.showSignupScreen(CompanyActivity.this, 0, null);
												}
											});
										}												
									} catch (JSONException e) {}
									
									// get the data edits
									try {					
										
										// Each edit is a field_name/value pair. Every edit gets an
										// inflated row, but rows with an unrecognized field_name
										// are never added.
										JSONArray jsonDataEdits = jsonCompany.getJSONArray("data_edits");
										for(int i=0; i < jsonDataEdits.length(); i++) {
											LinearLayout layoutCompany = (LinearLayout)ViewGroup.inflate(CompanyActivity.this, R.layout.layout_product_info_element, null);
											ImageView imgFriend = (ImageView)layoutCompany.findViewById(R.id.img_product_info_icon);
											TextView txtLabelText = (TextView)layoutCompany.findViewById(R.id.label_product_info_title_text);
											TextView txtCompany = (TextView)layoutCompany.findViewById(R.id.label_product_info_text);
											String field_name = jsonDataEdits.getJSONObject(i).getString("field_name");
											// The row shows formatted_phone_number, while a tap
											// dials the raw "value". ACTION_DIAL only opens the
											// dialer and does not place the call.
											if (field_name.equals("phone_number")) {
												imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.phone));
												final String phoneNumber = jsonDataEdits.getJSONObject(i).getString("value");
												txtLabelText.setText(getResources().getString(R.string.Phone));
												txtCompany.setText(jsonDataEdits.getJSONObject(i).getString("formatted_phone_number"));
												layoutCompany.setOnClickListener(new View.OnClickListener() {
											        public void onClick(View v) {
														Intent callIntent = new Intent(Intent.ACTION_DIAL);
														callIntent.setData(Uri.parse("tel:" + phoneNumber));
														startActivity(callIntent);
											        }
											    });
												//Add the view
												linearlayout_product_details_rows.addView(layoutCompany);
											} else if (field_name.equals("facebook_url")) {
												imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
												final String url = jsonDataEdits.getJSONObject(i).getString("value");
												txtLabelText.setText("Facebook");
												// The label is widened to wrap_content so its longer
												// text is not cut to the layout's fixed width.
												txtLabelText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
												layoutCompany.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW);
														browserIntent.setData(Uri.parse(url));
														startActivity(browserIntent);
													}
												});
												//Add the view
												linearlayout_product_details_rows.addView(layoutCompany);
											} else if (field_name.equals("twitter_id")) {
												imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
												// The stored value is a handle, so the profile URL
												// is built by prefixing the site's base address.
												final String url = "http://twitter.com/" + jsonDataEdits.getJSONObject(i).getString("value");
												txtLabelText.setText(getResources().getString(R.string.Twitter));
												txtLabelText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
												layoutCompany.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW);
														browserIntent.setData(Uri.parse(url));
														startActivity(browserIntent);
													}
												});
												//Add the view
												linearlayout_product_details_rows.addView(layoutCompany);
											} else if (field_name.equals("website_url")) {
												imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.site));
												final String url = jsonDataEdits.getJSONObject(i).getString("value");
												txtLabelText.setText(getResources().getString(R.string.Website));
												txtLabelText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
												layoutCompany.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW);
														browserIntent.setData(Uri.parse(url));
														startActivity(browserIntent);
													}
												});
												//Add the view
												linearlayout_product_details_rows.addView(layoutCompany);
											} else if (field_name.equals("wikipedia_url")) {
												imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.wikipedia));
												final String url = jsonDataEdits.getJSONObject(i).getString("value");
												txtLabelText.setText(getResources().getString(R.string.Wikipedia));
												txtLabelText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
												layoutCompany.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														Intent browserIntent = new Intent(Intent.ACTION_VIEW);
														browserIntent.setData(Uri.parse(url));
														startActivity(browserIntent);
													}
												});
												//Add the view
												linearlayout_product_details_rows.addView(layoutCompany);
											} else if (field_name.equals("address")) {
												// The address value is itself a JSON string, so it
												// is parsed a second time.
												JSONObject jsonAddress = new JSONObject(jsonDataEdits.getJSONObject(i).getString("value"));
												// Parts are joined with commas and no spaces, and
												// each key is read in its own try so a missing key
												// skips only that part. Example: street1 "1 Main",
												// an empty street2 and city "Springfield" give "1
												// Main,Springfield".
												String address = "";
												try {
													 // street1 is appended without a length check or a
													 // leading comma, so when it is missing the result
													 // starts with a comma.
													 address += jsonAddress.getString("street1");
												} catch (JSONException ex) {}
												try {
													if (jsonAddress.getString("street2").length() > 0) {
														address += "," + jsonAddress.getString("street2");
													}
												} catch (JSONException ex) {}
												try {
													if (jsonAddress.getString("city").length() > 0) {
														address += "," + jsonAddress.getString("city");
													}
												} catch (JSONException ex) {}
												try {
													if (jsonAddress.getString("state").length() > 0) {
														address += "," + jsonAddress.getString("state");
													}
												} catch (JSONException ex) {}
												try {
													if (jsonAddress.getString("postal_code").length() > 0) {
														address += "," + jsonAddress.getString("postal_code");
													}
												} catch (JSONException ex) {}
												try {
													if (jsonAddress.getString("country_code").length() > 0) {
														address += "," + jsonAddress.getString("country_code");
													}
												} catch (JSONException ex) {}
												
												// get the location 
												String encodedAddress = "";
												// encode the address to make it url safe
												try {
													// If encoding fails, encodedAddress stays empty and
													// the geocoder is queried with an empty address.
													encodedAddress = URLEncoder.encode(address, "utf-8");
												} catch (Exception ex) {}
												// Geocoding request for the joined address; its
												// handler fills and adds the headquarters row only
												// when a location comes back.
												String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + encodedAddress + "&sensor=true";
												final String finalAddress = address;
												Utilities.getData(url, new Handler(new Handler.Callback() {                 
										            public boolean handleMessage(Message msg) {
										            	Bundle bundle = msg.getData();
										            	// On a geocoding error the row is never added and
										            	// the message is shown in a dialog.
										            	if (bundle.getString("error").length() == 0) {
										            		String locationJsonString = bundle.getString("data");
										            		try {
										            			JSONObject jsonLocation = new JSONObject(locationJsonString);
										            			// Uses only the first result's geometry.location. An
										            			// empty results array throws, and the catch below
										            			// only logs it.
										            			jsonLocation = jsonLocation.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
										            			Log.d(TAG, "got location lat: " + jsonLocation.getString("lat") + " long: " + jsonLocation.getString("lng"));
										            			
										            			// The map is 200dp tall converted to pixels, and
										            			// that same height is later given to the row.
										            			int ht = Utilities.convertDpToPixel(200, CompanyActivity.this); 
										            			final int height = ht;
										            			final String lat = jsonLocation.getString("lat");
										            			final String lng = jsonLocation.getString("lng");										            			
										            			// get the map for the image
										            			String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=" + size[0] + "x" + height + "&sensor=true&markers=color:blue%7Clabel:H%7C" + lat + "," + lng;
										            			
										            			// The map image is downloaded on a background thread below.
										            			
										            			imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.location));
																// The row's icon and text are filled here inside the
																// callback, because the row is not shown until the
																// map arrives.
																txtLabelText.setText(getResources().getString(R.string.Headquarters));
																txtLabelText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
																txtCompany.setText(finalAddress);
																
																
										            			final LinearLayout finalLL = layoutCompany;
										            			// The map bitmap is fetched on a new thread because
										            			// getBitmap does blocking network I/O, which Android
										            			// does not allow on the main thread.
										            			new Thread(new Runnable(){
										            				public void run(){
										            			// getBitmap returns null on any failure. The
										            			// drawable is then empty, but the row is still
										            			// added.
										            			final BitmapDrawable drawableBitmap = new BitmapDrawable(null, getBitmap(imageUrl));
										            			runOnUiThread(new Runnable(){
																	public void run(){
										            					// The row becomes full width and map height so the
										            					// map background fills it.
										            					finalLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
										            					// setBackground exists only from API 16, so older
										            					// versions use the earlier setBackgroundDrawable.
										            					if (Build.VERSION.SDK_INT < 16) {
										            						finalLL.setBackgroundDrawable(drawableBitmap);
										            					} else {
										            						finalLL.setBackground(drawableBitmap);
										            					}
										            					finalLL.setOnClickListener(new View.OnClickListener() {
																	        public void onClick(View v) {
																	        	// Example: lat "40.1", lng "-75.2" and Name "Shop"
																	        	// give "geo:40.1,-75.2?q=40.1%2C-75.2(Shop)&z=16".
																	        	// Uri.encode escapes the comma but leaves the
																	        	// parentheses as they are.
																	        	String uriBegin = "geo:" + lat + "," + lng;
															                	String query = lat + "," + lng + "(" + Name + ")";
															                	String encodedQuery = Uri.encode(query);
															                	String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
															                	Uri uri = Uri.parse(uriString);
															                	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
															                	startActivity(intent);
																	        }
																	    });
										            					//Add the view
										            					linearlayout_product_details_rows.addView(finalLL);
																    }
										            			});
										            				}
										            			}).start();
										            		} catch (JSONException ex) {
										            			Log.d(TAG, "Error parsing google geo location data");
											            	}
										            	} else {
										            		Utilities.ShowErrorMessage("Error", bundle.getString("error"), CompanyActivity.this);
										            	}
										            	return false;
										            }
												}));
											}
										}											
									} catch (JSONException e) {
										Log.d(TAG, "Error parsing data_edits");
									}
								} catch (JSONException e) {
									Log.d(TAG, "Json exception: " + e.getMessage());
								}
								// set up the "report an inaccuracy" button
								findViewById(R.id.btn_report_inaccuracies).setOnClickListener(new View.OnClickListener() {
							        public void onClick(View v) {
							        	ReportInaccuracy reportInaccuracy = new ReportInaccuracy(CompanyActivity.this, action, Id);
								    	reportInaccuracy.showReportInaccuracies();
							        }
							    });
							}
						});
					} else {
						Utilities.ShowErrorMessage("error", bundle.getString("error"), CompanyActivity.this);						
					}
	            	return false;
	            }
			}));
		}
	}

	/**
	 * Inflates one campaign target row. The icon is picked by "avoid", "support" or any other
	 * value for neutral. The note is shown only when present, and a tap opens CampaignActivity
	 * with the campaign id.
	 */
	private LinearLayout buildCampaigns(String action, final String campaignTitle, String campaignNote, final String id) {
		LinearLayout layoutCompany = (LinearLayout)ViewGroup.inflate(this, R.layout.layout_product_campaign_target, null);
        ImageView imgFriend = (ImageView)layoutCompany.findViewById(R.id.img_product_info_icon);
        TextView txtCompany = (TextView)layoutCompany.findViewById(R.id.label_product_info_text);
        TextView label_product_info_note_text = (TextView)layoutCompany.findViewById(R.id.label_product_info_note_text);
        
        if (action.equals("avoid")) {
        	imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.product_avoid));
        } else if (action.equals("support")) {
        	imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.product_support));
        } else {
        	imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.product));
        }
        imgFriend.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
		// The note view stays in its inflated state unless the note is non-empty and is not the
		// text "null" that org.json gives for JSON null.
		if (campaignNote.length() > 0 && (!campaignNote.equals("null"))) {
			label_product_info_note_text.setVisibility(View.VISIBLE);
			label_product_info_note_text.setText(campaignNote);
		}
        
		txtCompany.setGravity(Gravity.LEFT);
		txtCompany.setText(campaignTitle);
		txtCompany.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutCompany.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Any exception thrown while starting the campaign screen is swallowed, so a tap
	        	// may simply do nothing.
	        	try {
	        	Intent i = new Intent(CompanyActivity.this, CampaignActivity.class);
				    	i.putExtra("id", id);
						startActivity(i);
	        	} catch (Exception ex) {}
	        }
	    });
		return layoutCompany;
	}

	/**
	 * The public (View) signature is the form a layout onClick attribute needs. It selects tab 1,
	 * the campaigns tab.
	 */
	public void ShowCampaigns(View view) {
		tabBarBuilder.selectTab(1);
	}	


	/**
	 * Downloads and decodes an image URL. It uses 30-second connect and read timeouts and follows
	 * redirects. Any exception is printed and gives null, and the stream and connection are always
	 * closed in finally. It must not run on the main thread.
	 */
	private Bitmap getBitmap(String url)
    {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try
        {
            URL aURL = new URL(url);
            conn = (HttpURLConnection)aURL.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            // decodeStream also returns null when the data is not a decodable image.
            bm = BitmapFactory.decodeStream(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (is != null) {
                try { is.close(); } catch (Exception e) {}
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bm;
    }
	
	/**
	 * Layout-style click handler that closes this screen and returns to the previous one.
	 */
	public void GoBack(View view) {
		finish();
    }
	
}
