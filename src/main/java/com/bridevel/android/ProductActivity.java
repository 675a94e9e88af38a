/*
 * Shows one product's details screen, taking the product JSON either from the intent or from the
 * server's product-details endpoint, looked up by barcode. That JSON goes to buildProductPage. It
 * fills a tabbed layout with a banner image, personal and other campaign targets, and a
 * support/avoid summary for signed-in users. It also adds company rows, some of which need more
 * network calls, and sets up a screenshot share action. When the server reports the product as not
 * found, a signed-in user gets a full-screen add-product dialog with autocomplete. That dialog is
 * checked step by step by addProductValidate and posted by addProductSubmit. A conflict reply
 * opens a "Did you mean?" picker, and a clean success reloads the details. Fields shared across
 * these callbacks carry the state: Id, Gtin, ScanType, the addProduct ids and the bln flags.
 * blnLoadedProductDetails keeps the details from being fetched more than once at a time.
 */
package com.bridevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.mics.ReportInaccuracy;
import com.bridevel.android.mics.TabBarBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bridevel.android.constant.Appirater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends Activity {
	/**
	 * Height of the banner image in pixels: 20% of the screen height, set in onCreate. For a
	 * 1920-pixel-tall screen it is 384. It also sets the tab bar header height, converted to dp.
	 */
	private float BannerHeight;
	private TabBarBuilder tabBarBuilder;

	/**
	 * Id is the product id, set from the intent and then from the parsed product JSON. Gtin is the
	 * barcode the details are fetched by. ScanType goes to the server as "type" when fetching and
	 * as "barcode_type" when adding.
	 */
	private String Id, Gtin, ScanType;
	/**
	 * Set true before a fetch starts, so repeated triggers do not fetch twice. Reset to false when
	 * the product is not found and after a successful add, so that getProductDetails can run
	 * again.
	 */
	private boolean blnLoadedProductDetails = false;
	/**
	 * True when the intent has any non-null "fromScan" extra. It sets add_barcode_scan in the
	 * details request and decides whether the rating prompt gets a significant event.
	 */
	private boolean blnFromScan = false;
	private String productName;

	private String TAG = "ProductActivity";
	private Dialog dialog_add_product, dialog_add_campaign;
	/**
	 * Screen dimensions from Utilities.GetScreenDimensions. Index 1 is used as the height (banner,
	 * off-screen slide target) and index 0 as the width (static map).
	 */
	private int[] size;
	private LinearLayout linearlayout_product_details, layout_add_product;

	private boolean blnInitAddProduct = false;
	/**
	 * Ids come from the server's suggestions, an autocomplete pick or a conflict pick. While an id
	 * is null or empty, addProductSubmit sends the typed name instead. addProductName mirrors the
	 * product name field.
	 */
	private String addProductBrandId = null, addProductCompanyId = null, addProductName = null;
	/**
	 * Screen x and y of the brand row, refreshed by a global layout listener in addNewProduct. The
	 * y value is the base position the autocomplete list slides to and from.
	 */
	private int[] addProductAutoSuggestLocation = {
			0,
			0
	};
	/**
	 * The inputs autoSuggest checks for focus. The company field is added only when the server did
	 * not suggest a company with an id, so a locked company field never triggers lookups.
	 */
	private List<EditText> addProductInputs;
	/**
	 * blnCompanySelected is true after a company is picked from autocomplete. The company field's
	 * watcher clears it, along with the picked id, once the text differs from the picked name.
	 */
	private boolean blnBrandSelected = false, blnCompanySelected = false;
	/**
	 * True while the exit confirmation is open, so further back-key events do not stack more
	 * confirmation dialogs.
	 */
	private boolean blnShowExitConfirm = false;
	/**
	 * The last term sent to autocomplete, or the last picked name. autoSuggest skips a request
	 * when the focused text equals it, and the company watcher compares against it to detect edits
	 * after a pick.
	 */
	private String addProductPreviousSearch = "";
	/**
	 * Becomes true once the company is accepted: the name matched the pattern, the user confirmed
	 * it, a brand was picked, or a company was picked. addProductValidate then stops asking about
	 * the company.
	 */
	private boolean blnCompanyNameValidated = false;
	/**
	 * The autocomplete request in flight. It is aborted when a newer lookup starts and cleared
	 * when any response arrives.
	 */
	private HttpPost addProductAutoSuggestPost = null;
	/**
	 * Set when the user keeps their own typed name in the conflict dialog. addProductSubmit then
	 * sends override_company_search or override_brand_search as "true" on the retry.
	 */
	private boolean blnOverrideCompanyConflict = false;
	private boolean blnOverrideBrandConflict = false;
	private int LOGIN_CALL_BACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utilities.addScanButton wraps the product layout before it is installed, so every
		// findViewById below searches that wrapped view tree.
		setContentView(Utilities.addScanButton(this,R.layout.layout_product));

		// The header icon stays hidden until buildProductPage has parsed the conflicts and turns
		// it into the share button.
		findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);

		linearlayout_product_details = (LinearLayout) findViewById(R.id.linearlayout_product_details);

		size = Utilities.GetScreenDimensions(ProductActivity.this);
		// Math.round on a double gives a long, which is widened to float here. For example, 1280 *
		// 0.2 = 256.0.
		BannerHeight = Math.round(size[1] * 0.2);

		addProductInputs = new ArrayList<EditText>();

		// Only the presence of the extra matters; its value is never read.
		try {
			if (getIntent().getStringExtra("fromScan") != null)
				blnFromScan = true;
		} catch (Exception e) {
		}

		// Set up TabBar and handlers of functions
		tabBarBuilder = new TabBarBuilder();
		tabBarBuilder.headerHeightInDP = Utilities.convertPixelToDp(BannerHeight, this);
		List<TabBarBuilder.Tab> tabs = new ArrayList<TabBarBuilder.Tab>(4);

		// Info tab. Its handler asks for the details, and blnLoadedProductDetails makes every call
		// after the first do nothing until the flag is reset.
		tabs.add(new TabBarBuilder.Tab(R.layout.layout_product_details_info, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				getProductDetails();
				return false;
			}
		})));
		// Campaigns tab. Its rows are already added by buildProductPage, so selecting it needs no
		// work.
		tabs.add(new TabBarBuilder.Tab(R.layout.layout_product_details_campaigns, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				// Already actually showing the campaigns
				return false;
			}
		})));
		// The family tree tab never stays selected. Its handler opens the family tree screen for
		// the current Id through Utilities and then selects the info tab again.
		tabs.add(new TabBarBuilder.Tab(R.layout.layout_product_details_family_tree,
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						Log.d(TAG, "Calling old family tree");
						Utilities.showOldFamilyTree(ProductActivity.this, Id, "product");
						tabBarBuilder.selectTab(0);
						return false;
					}
				})));

		tabBarBuilder.buildTabBar(this, linearlayout_product_details,
				R.layout.layout_tab_bar_buttons_product_details, tabs);

		tabBarBuilder.selectTab(0);

		// Two ways in. With JSON supplied, the page is built directly and marked as loaded so the
		// info tab will not fetch. Otherwise the id, barcode and scan type are read from the
		// intent and the details are fetched.
		if (getIntent().hasExtra("productJson")) {
			Log.d(TAG, "Got productJson: " + getIntent().getStringExtra("productJson"));
			blnLoadedProductDetails = true;
			buildProductPage(getIntent().getStringExtra("productJson"));
		} else {
			Id = getIntent().getStringExtra("");
			Gtin = getIntent().getStringExtra("gtin");
			ScanType = getIntent().getStringExtra("scanType");

			getProductDetails();
		}

		// Only users with a stored cookie can report inaccuracies. The click reads Id when it
		// happens, so it uses the id parsed from the built page.
		String token = Utilities.getUserCookie(ProductActivity.this);
		if (token != null) {
			findViewById(R.id.btn_report_inaccuracies).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReportInaccuracy reportInaccuracy = new ReportInaccuracy(ProductActivity.this,
							"Product", Id);
					reportInaccuracy.showReportInaccuracies();
				}
			});
		} else {
			findViewById(R.id.btn_report_inaccuracies).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop, so every visible period of
		// this activity is tracked.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Takes a View so it can be bound as an onClick handler from a layout.
	 */
	public void GoBack(View v) {
		finish();
	}

	/**
	 * Jumps to the campaigns tab. Like GoBack, its View parameter fits a layout onClick binding.
	 */
	public void ShowCampaigns(View view) {
		tabBarBuilder.selectTab(1);
	}

	/**
	 * Runs only while blnLoadedProductDetails is false. It shows a progress dialog that cannot be
	 * cancelled and sends a GET for the product by Gtin. On success it builds the page on the UI
	 * thread; on failure it hides the dialog and shows the server's error.
	 */
	private void getProductDetails() {
		if (blnLoadedProductDetails == false) {
			blnLoadedProductDetails = true;

			final ProgressDialog progressDialog = new ProgressDialog(ProductActivity.this);
			progressDialog.setTitle("");
			progressDialog.setMessage(getResources().getString(R.string.Loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Example: Gtin 0123 reached from a scan, with ScanType QR, gives
			// ".../api/v2/products/details/0123?add_barcode_scan=true&type=QR" before the token is
			// added.
			String url = BridevelActivity.hostUrl + "/api/v2/products/details/" + Gtin;
			if (blnFromScan) {
				url = url + "?add_barcode_scan=true&type=" + ScanType;
			} else {
				url = url + "?add_barcode_scan=false&type=" + ScanType;
			}
			// Log before the user token is appended
			Log.d(TAG, "Post url: " + url);
			url = Utilities.AddUserToken(url, ProductActivity.this);
			Utilities.getData(url, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle response = msg.getData();
					// An empty "error" string in the response bundle means success, and "data"
					// then holds the JSON body.
					if (response.getString("error").length() == 0) {
						final String productJsonString = response.getString("data");
						Log.d(TAG, "Got product data back: " + productJsonString);

						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.hide();

								buildProductPage(productJsonString);

								// Show rating dialog
								if (blnFromScan) {
									// Only products reached by scanning count as significant
									// events toward the rating prompt.
									Appirater.significantEvent(ProductActivity.this);
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.hide();
							}
						});
						Utilities.ShowErrorMessage("error", response.getString("error"),
								ProductActivity.this);
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Fills the page from the details JSON. A not-found reply either opens the add dialog (signed
	 * in) or asks the user to log in. Otherwise it fills the banner, title, campaign targets,
	 * conflict summary, share action and company rows, in that order.
	 */
	private void buildProductPage(String productJsonString) {
		linearlayout_product_details.setVisibility(View.VISIBLE);
		JSONObject jsonReturn, jsonProduct;
		try {
			// JSON that cannot be parsed returns at once, leaving the details layout visible but
			// unfilled.
			jsonReturn = new JSONObject(productJsonString);
		} catch (JSONException e1) {
			return;
		}
		// A missing required key ends the rest of the page build silently through the outer catch.
		// Required keys are product, its name, its companies, its image_url, and each company's
		// name.
		try {
			// getString coerces values, so both the string "true" and a JSON boolean true select
			// the not-found path.
			if (jsonReturn.has("product_not_found")
					&& jsonReturn.getString("product_not_found").equals("true")) {
				// Well reset the fact that we loaded the details as we are adding it now
				blnLoadedProductDetails = false;

				// Check if logged in
				if (Utilities.getUserCookie(ProductActivity.this) != null) {
					// The whole reply is passed on, because addNewProduct reads its gtin and
					// suggested objects.
					addNewProduct(jsonReturn);
				} else {
					// User not logged in
					Dialog dialog = Utilities.ShowStaticDialog(ProductActivity.this,
							R.layout.layout_not_logged_in_add_product);

					// The login prompt cannot be dismissed. Cancel finishes this screen. Login
					// opens LoginActivity with redirectTo set and also finishes this screen.
					dialog.setCancelable(false);
					dialog.findViewById(R.id.btn_dialog_login_signup_cancel).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
					dialog.findViewById(R.id.btn_dialog_login_signup).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ProductActivity.this,
											LoginActivity.class);
									intent.putExtra("redirectTo", "ProductActivity");
									startActivity(intent);
									finish();
								}
							});
				}

			} else {

				// The tab container becomes visible only for a product that was found.
				findViewById(R.id.framelayout_tab_style_layout).setVisibility(View.VISIBLE);
				jsonProduct = jsonReturn.getJSONObject("product");
				Id = jsonProduct.getString("");
				// These counters count personal targets only. The other targets below add rows but
				// never change the summary or the share text.
				int support = 0;
				int avoid = 0;
				int neutral = 0;
				JSONArray jsonCompanies = jsonProduct.getJSONArray("companies");
				String image_url = jsonProduct.getString("image_url");

				final ImageView image = (ImageView) findViewById(R.id.img_product_details_banner);
				image.getLayoutParams().height = (int) BannerHeight;
				// getString returns JSON null as the string "null", so both that and an empty URL
				// show the placeholder image.
				if (image_url.equals("null") || image_url.length() == 0) {
					image.setImageDrawable(getResources().getDrawable(
							R.drawable.brand_noimage_new));
				} else {
					Log.d(TAG, "Image before: " + image_url);
					// Size segments in the URL are rewritten to request the full image. For
					// example, ".../medium/x.jpg" becomes ".../original/x.jpg".
					image_url = image_url.replace("s_thumb", "original");
					image_url = image_url.replace("medium", "original");
					Log.d(TAG, "Image after: " + image_url);
					// The image stays invisible until the download handler runs and fades it in.
					image.setVisibility(View.INVISIBLE);
					new Utilities.DownloadImageTask(image, new Handler(new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							Animation fade_in = AnimationUtils.loadAnimation(ProductActivity.this,
									R.anim.fade_in);
							image.setAnimation(fade_in);
							image.setVisibility(View.VISIBLE);
							return false;
						}
					})).execute(image_url);
				}

				productName = jsonProduct.getString("name");
				((TextView) findViewById(R.id.txt_additional_header_page_title))
						.setText(productName);

				LinearLayout linearlayout_product_details_rows = (LinearLayout) findViewById(R.id.linearlayout_product_details_rows);

				LinearLayout linearlayout_product_details_campaign_target = (LinearLayout) findViewById(R.id.linearlayout_product_details_campaign_target);

				// A reply without campaign_targets jumps to the catch below. That skips both
				// conflict sections, the summary and the share icon reveal, but the share click
				// listener is still attached after it.
				try {
					JSONArray jsonCampaignTarget = jsonReturn.getJSONArray("campaign_targets");

					/*
					 * Create personal conflicts
					 */
					JSONArray jsonPersonalCampaignTarget = new JSONArray();
					// user_campaign_targets is optional. When it is absent, the empty default
					// shows the NO PERSONAL CONFLICTS header.
					if (jsonReturn.has("user_campaign_targets")) {
						jsonPersonalCampaignTarget = jsonReturn
								.getJSONArray("user_campaign_targets");
					}
					if (jsonPersonalCampaignTarget.length() > 0) {
						TextView layout = new TextView(ProductActivity.this);
						layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						layout.setText("PERSONAL CONFLICTS");
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setTextSize(18);
						layout.setTextColor(getResources().getColor(R.color.bridevel_grey));
						layout.setPadding(0, 20, 0, 20);
						linearlayout_product_details_campaign_target.addView(layout);
					} else {
						TextView layout = new TextView(ProductActivity.this);
						layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						layout.setText("NO PERSONAL CONFLICTS");
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setTextSize(18);
						layout.setTextColor(getResources().getColor(R.color.bridevel_grey));
						layout.setPadding(0, 20, 0, 20);
						linearlayout_product_details_campaign_target.addView(layout);
					}
					// Hold the highest support_level target of each kind, for the summary text.
					JSONObject supportCampaignJson = null, avoidCampaignJson = null;

					for (int i = 0; i < jsonPersonalCampaignTarget.length(); i++) {
						JSONObject curObj = jsonPersonalCampaignTarget.getJSONObject(i);

						try {
							String action;
							// getString also coerces numbers, so campaign_type 0 or "0" means
							// avoid, 1 or "1" means support, and any other value means neutral.
							if (curObj.getString("campaign_type").equals("0")) {
								avoid++;
								action = "avoid";
								// The first target of a kind seeds the pick, and only a strictly
								// higher level replaces it. With levels 2, 5, 5, the first target
								// at 5 is kept.
								if (avoidCampaignJson == null) {
									avoidCampaignJson = curObj;
								}
								if (curObj.getInt("support_level") > avoidCampaignJson
										.getInt("support_level")) {
									avoidCampaignJson = curObj;
								}
							} else if (curObj.getString("campaign_type").equals("1")) {
								support++;
								action = "support";
								if (supportCampaignJson == null) {
									supportCampaignJson = curObj;
								}
								if (curObj.getInt("support_level") > supportCampaignJson
										.getInt("support_level")) {
									supportCampaignJson = curObj;
								}
							} else {
								neutral++;
								action = "neutral";
							}

							String campaignNote = "";
							if (curObj.has("note")) {
								campaignNote = curObj.getString("note");
							}

							// A target missing campaign_title or campaign_id throws here. The
							// catch below then drops its row and moves on to the next target.
							linearlayout_product_details_campaign_target.addView(buildCampaigns(
									action, curObj.getString("campaign_title"), campaignNote,
									curObj.getString("campaign_id")));
						} catch (JSONException e) {
						}
					}

					/*
					 * Other (non-personal) conflicts
					 */

					if (jsonCampaignTarget.length() > 0) {
						TextView layout = new TextView(ProductActivity.this);
						layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						layout.setText("OTHER CONFLICTS");
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						layout.setTextSize(18);
						layout.setTextColor(getResources().getColor(R.color.bridevel_grey));
						layout.setPadding(0, 20, 0, 20);
						linearlayout_product_details_campaign_target.addView(layout);
					}

					// Other targets only add rows, with the same type mapping as above.
					for (int i = 0; i < jsonCampaignTarget.length(); i++) {
						JSONObject curObj = jsonCampaignTarget.getJSONObject(i);
						try {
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

							linearlayout_product_details_campaign_target.addView(buildCampaigns(
									action, curObj.getString("campaign_title"), campaignNote,
									curObj.getString("campaign_id")));
						} catch (JSONException e) {
						}
					}

					LinearLayout linearlayout_show_targets = (LinearLayout) findViewById(R.id.linearlayout_show_targets);
					Button btnShowAvoid = (Button) findViewById(R.id.btn_show_conflicts);
					TextView txt_conflict_details = (TextView) findViewById(R.id.txt_conflict_details);
					TextView txt_conflict_numbers = (TextView) findViewById(R.id.txt_conflict_numbers);
					// The difference decides the banner. With support 2 and avoid 2 it is 0, so
					// the product shows as avoided. With support 3 and avoid 1 it is 2, so it
					// shows as supported.
					int totalConflicts = support - avoid;
					// Only signed-in users see the personal summary; others get a sign-in button
					// in its place.
					if (Utilities.getUserCookie(ProductActivity.this) != null) {
						// Only neutral personal targets, or none at all, gives no summary, just
						// the no-conflicts button.
						if ((support == 0) && (avoid == 0)) {
							linearlayout_show_targets.setVisibility(View.GONE);
							findViewById(R.id.btn_no_personal_conflicts).setVisibility(
									View.VISIBLE);
						} else {

							// Reaching this branch means support + avoid > 0. So totalConflicts <=
							// 0 implies avoid > 0 and avoidCampaignJson is set, while the else
							// branch implies support > avoid and supportCampaignJson is set.
							if (totalConflicts <= 0) {
								btnShowAvoid.setBackgroundResource(R.drawable.btn_bridevel_red);
								btnShowAvoid.setText(getResources().getString(
										R.string.you_are_avoiding_product));
								// The detail line is the campaign title plus ": note" when a note
								// exists and is not "null". It goes through Html.fromHtml, so
								// markup in either part is rendered.
								String text = "" + avoidCampaignJson.getString("campaign_title")
										+ "";
								if (avoidCampaignJson.has("note")
										&& !avoidCampaignJson.getString("note").equals("null")) {
									text = text + ": " + avoidCampaignJson.getString("note");
								}
								txt_conflict_details.setText(Html.fromHtml(text));
							} else {
								// Personal conflict mode
								String text = "" + supportCampaignJson.getString("campaign_title")
										+ "";
								if (supportCampaignJson.has("note")
										&& !supportCampaignJson.getString("note").equals("null")) {
									text = text + ": " + supportCampaignJson.getString("note");
								}
								txt_conflict_details.setText(Html.fromHtml(text));
								btnShowAvoid.setBackgroundResource(R.drawable.btn_bridevel);
								btnShowAvoid.setText(getResources().getString(
										R.string.you_are_supporting_product));
								txt_conflict_details.setText(Html.fromHtml(text));
							}

							// Builds the coloured count line. Support 2 and avoid 1 give "2
							// <supporting>, 1 <conflicting_campaigns>". Support 2 and avoid 0 give
							// "2 <supporting>" followed by " <campaigns>". Support 0 and avoid 3
							// give "3 <conflicting_campaigns>". Bracketed words are string
							// resources.
							String numberText = "";
							if (support > 0) {
								numberText = numberText + "<font color='#01cad7'>" + support + " "
										+ getResources().getString(R.string.supporting)
										+ "</font>";
							}
							if (avoid > 0) {
								if (numberText.length() > 0) {
									numberText = numberText
											+ ", <font color='#ff0000'>"
											+ avoid
											+ " "
											+ getResources().getString(
													R.string.conflicting_campaigns) + "</font>";
								} else {
									numberText = "<font color='#ff0000'>"
											+ avoid
											+ " "
											+ getResources().getString(
													R.string.conflicting_campaigns) + "</font>";
								}
							} else {
								numberText = numberText + "<font color='#01cad7'> "
										+ getResources().getString(R.string.campaigns) + "</font>";
							}

							txt_conflict_numbers.setText(Html.fromHtml(numberText));

						}
					} else {
						linearlayout_show_targets.setVisibility(View.GONE);
						// User not logged in
						findViewById(R.id.btn_signin_to_see_conflicts).setVisibility(View.VISIBLE);

						// Signed-out users can open the signup screen from here, in place of the
						// summary.
						findViewById(R.id.btn_signin_to_see_conflicts).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										Utilities.showSignupScreen(ProductActivity.this, 0, null);
									}
								});
					}

					try {
						// The share icon is revealed only when both conflict lists parsed.
						findViewById(R.id.additional_header_gear_icon)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.img_header_gear_icon).setBackground(
								getResources().getDrawable(R.drawable.share));

					} catch (NoSuchMethodError e) {
						// This needed for Android < API level 16
						findViewById(R.id.img_header_gear_icon).setBackgroundDrawable(
								getResources().getDrawable(R.drawable.share));
					}

				} catch (JSONException e1) {
					Log.d(TAG, "Could not find conflicts");
				}
				// Copied into finals so the share listener can read the counts after the method
				// returns.
				final int finalSupport = support;
				final int finalAvoid = avoid;
				// Share takes a snapshot of the root view's drawing cache and writes it as a JPEG
				// at the root of external storage. It also adds the image to the media store, then
				// offers an ACTION_SEND chooser with a text line chosen from the counts.
				findViewById(R.id.additional_header_gear_icon).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {

								// Share a screenshot of the product page
								View v1 = findViewById(R.id.framelayout_product).getRootView();
								v1.setDrawingCacheEnabled(true);
								Bitmap b = v1.getDrawingCache();

								String root = Environment.getExternalStorageDirectory().toString()
										+ "/";
								// Spaces and path separators in the name become underscores. "Oat
								// Bar/Large" becomes "Oat_Bar_Large.jpg".
								File myPath = new File(root, productName.replace(" ", "_")
										.replace(File.separatorChar, '_') + ".jpg");

								// Write and insert failures are only printed. The share intent
								// below is still sent with the file URI.
								try {
									FileOutputStream fos = new FileOutputStream(myPath);
									b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.flush();
									fos.close();
									MediaStore.Images.Media.insertImage(getContentResolver(), b,
											"Screen", "screen");
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
								share.putExtra(Intent.EXTRA_SUBJECT, productName);
								// Avoid wins ties. Support 1 and avoid 1 share as avoiding;
								// support 2 and avoid 1 as supporting; no personal counts as
								// looked up.
								if (finalAvoid > 0 && finalSupport <= finalAvoid) {
									share.putExtra(Intent.EXTRA_TEXT, "I'm avoiding " + productName
											+ " @ScanApp " + "http://scanapp.example/");
								} else if (finalSupport > 0) {
									share.putExtra(Intent.EXTRA_TEXT, "I'm supporting "
											+ productName + " @ScanApp " + "http://scanapp.example/");
								} else {
									share.putExtra(Intent.EXTRA_TEXT, "I looked up " + productName
											+ " @ScanApp " + "http://scanapp.example/");
								}
								startActivity(Intent.createChooser(share, productName));

							}
						});

				// Each company gets a row that opens CompanyActivity with its id. Rows for that
				// company's data_edits follow it.
				for (int i = 0; i < jsonCompanies.length(); i++) {

					LinearLayout layoutCompany = (LinearLayout) ViewGroup.inflate(
							ProductActivity.this, R.layout.layout_product_info_element, null);

					ImageView imgFriend = (ImageView) layoutCompany
							.findViewById(R.id.img_product_info_icon);
					TextView txtLabelText = (TextView) layoutCompany
							.findViewById(R.id.label_product_info_title_text);
					TextView txtCompany = (TextView) layoutCompany
							.findViewById(R.id.label_product_info_text);

					// Kept final so the map click handler can label the location with it.
					final String companyName = jsonCompanies.getJSONObject(i).getString("name");
					imgFriend.setImageDrawable(getResources().getDrawable(
							R.drawable.company_listing));
					txtLabelText.setText(getResources().getString(R.string.Company));
					txtCompany.setText(companyName);

					final String CompanyId = jsonCompanies.getJSONObject(i).getString("");

					layoutCompany.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "Will open company page here, company id: " + CompanyId);
							Intent intent = new Intent(ProductActivity.this, CompanyActivity.class);
							intent.putExtra("", CompanyId);
							startActivity(intent);
						}
					});

					linearlayout_product_details_rows.addView(layoutCompany);

					// Get addition company detials and add to layout
					String field_name = "";

					try {
						JSONArray jsonDataEdits = jsonCompanies.getJSONObject(i).getJSONArray(
								"data_edits");
						for (int j = 0; j < jsonDataEdits.length(); j++) {
							LinearLayout layoutCompany1 = (LinearLayout) ViewGroup.inflate(
									ProductActivity.this, R.layout.layout_product_info_element,
									null);
							ImageView imgFriend1 = (ImageView) layoutCompany1
									.findViewById(R.id.img_product_info_icon);
							TextView txtLabelText1 = (TextView) layoutCompany1
									.findViewById(R.id.label_product_info_title_text);
							TextView txtCompany1 = (TextView) layoutCompany1
									.findViewById(R.id.label_product_info_text);
							field_name = jsonDataEdits.getJSONObject(j).getString("field_name");

							// The phone row shows formatted_phone_number, but dialling uses the
							// raw value.
							if (field_name.equals("phone_number")) {
								imgFriend1.setImageDrawable(getResources().getDrawable(
										R.drawable.phone));
								final String phoneNumber = jsonDataEdits.getJSONObject(j)
										.getString("value");

								txtLabelText1.setText(getResources().getString(R.string.Phone));
								txtCompany1.setText(jsonDataEdits.getJSONObject(j).getString(
										"formatted_phone_number"));
								layoutCompany1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent callIntent = new Intent(Intent.ACTION_DIAL);
										callIntent.setData(Uri
												.parse("" + phoneNumber));
										startActivity(callIntent);
									}
								});

								linearlayout_product_details_rows.addView(layoutCompany1);
							} else if (field_name.equals("facebook_url")) {
								imgFriend1
										.setImageDrawable(getResources().getDrawable(R.drawable.site));
								final String url = jsonDataEdits.getJSONObject(j).getString(
										"value");
								txtLabelText1.setText("Facebook");
								// Need to set the width of label text to wrap
								// to content so that the additional
								// columns don't overlap
								txtLabelText1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
								layoutCompany1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									}
								});
								linearlayout_product_details_rows.addView(layoutCompany1);
							} else if (field_name.equals("twitter_id")) {
								imgFriend1
										.setImageDrawable(getResources().getDrawable(R.drawable.site));
								// The stored handle is appended to the profile base address to
								// form the link.
								final String url = "http://twitter.com/"
										+ jsonDataEdits.getJSONObject(j).getString("value");
								txtLabelText1.setText(getResources().getString(R.string.Twitter));
								txtLabelText1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
								layoutCompany1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									}
								});

								linearlayout_product_details_rows.addView(layoutCompany1);
							} else if (field_name.equals("website_url")) {
								imgFriend1
										.setImageDrawable(getResources().getDrawable(R.drawable.site));
								final String url = jsonDataEdits.getJSONObject(j).getString(
										"value");
								txtLabelText1.setText(getResources().getString(R.string.Website));
								txtLabelText1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
								layoutCompany1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									}
								});

								linearlayout_product_details_rows.addView(layoutCompany1);
							} else if (field_name.equals("wikipedia_url")) {
								imgFriend1.setImageDrawable(getResources().getDrawable(
										R.drawable.wikipedia));
								final String url = jsonDataEdits.getJSONObject(j).getString(
										"value");
								txtLabelText1.setText(getResources().getString(R.string.Wikipedia));
								txtLabelText1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
								layoutCompany1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									}
								});
								linearlayout_product_details_rows.addView(layoutCompany1);

							} else if (field_name.equals("address")) {
								// The address value is itself a JSON string, parsed here. Parts
								// are joined with commas, and each part that is missing, or empty
								// after street1, is left out. Example: street1 "1 Main St", city
								// "Springfield", country_code "US" gives "1 Main
								// St,Springfield,US".
								final JSONObject jsonAddress = new JSONObject(jsonDataEdits
										.getJSONObject(j).getString("value"));

								String address = "";

								try {
									address = address + jsonAddress.getString("street1");
								} catch (JSONException e) {
								}
								try {
									if (jsonAddress.getString("street2").length() > 0) {
										address = address + "," + jsonAddress.getString("street2");
									}
								} catch (JSONException e) {
								}
								try {
									if (jsonAddress.getString("city").length() > 0) {
										address = address + "," + jsonAddress.getString("city");
									}
								} catch (JSONException e) {
								}
								try {
									if (jsonAddress.getString("state").length() > 0) {
										address = address + "," + jsonAddress.getString("state");
									}
								} catch (JSONException e) {
								}
								try {
									if (jsonAddress.getString("postal_code").length() > 0) {
										address = address + ","
												+ jsonAddress.getString("postal_code");
									}
								} catch (JSONException e) {
								}
								try {
									if (jsonAddress.getString("country_code").length() > 0) {
										address = address + ","
												+ jsonAddress.getString("country_code");
									}
								} catch (JSONException e) {
								}
								String urlSafeAddress = "";
								try {
									// If encoding fails, the address stays empty in the query.
									urlSafeAddress = URLEncoder.encode(address, "utf-8");
								} catch (Exception e) {
								}

								// Geocodes the address through the public geocoding service. The
								// address row is added only when that reply and the map image
								// arrive, so it can end up after rows added later in the loop.
								String geoEncodeUrl = "http://maps.googleapis.com/maps/api/geocode/json?address="
										+ urlSafeAddress + "&sensor=true";

								final String finalAddress = address;

								Utilities.getData(geoEncodeUrl, new Handler(new Handler.Callback() {
									@Override
									public boolean handleMessage(Message msg) {
										Bundle response = msg.getData();
										if (response.getString("error").length() == 0) {
											String locationJsonString = response.getString("data");
											// Uses the first result's geometry.location. A reply
											// with no results throws here, is logged, and no
											// address row is added.
											try {
												JSONObject jsonLocation = new JSONObject(
														locationJsonString)
														.getJSONArray("results")
														.getJSONObject(0)
														.getJSONObject("geometry")
														.getJSONObject("location");

												Log.d(TAG,
														"got location lat: "
																+ jsonLocation.getString("lat")
																+ " long: "
																+ jsonLocation.getString("lng"));

												// The map row is 200dp tall in pixels. The same
												// value goes in the static map size and in the row's
												// layout height.
												final int ht = Utilities.convertDpToPixel(200,
														ProductActivity.this);

												final String lat = jsonLocation.getString("lat");
												final String lng = jsonLocation.getString("lng");

												// The static map request combines the screen width,
												// that height, the coordinates and a blue marker.
												final String imageUrl = "http://maps.googleapis.com/maps/api/staticmap?"
														+ "zoom="
														+ "16&size="
														+ (size[0])
														+ ""
														+ ht
														+ "&sensor=true&markers=color:blue%7Clabel:H%7C"
														+ lat + "," + lng;

												imgFriend1.setImageDrawable(getResources()
														.getDrawable(R.drawable.location));
												txtLabelText1.setText(getResources().getString(
														R.string.Headquarters));
												// Need to set the width of label text to wrap to
												// content so that the additional columns don't
												// overlap
												txtLabelText1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
												txtCompany1.setText(finalAddress);

												// The map image comes over the network, so it is fetched off the main thread
												// and shown from it.
												new Thread(new Runnable() {
													@Override
													public void run() {
														final BitmapDrawable drawableBitmap = new BitmapDrawable(
																null, getBitmap(imageUrl));
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// The row takes the map height and uses the map
																// bitmap as its background. The API-level check
																// picks setBackground from 16 up and
																// setBackgroundDrawable below that.
																layoutCompany1
																		.setLayoutParams(new LayoutParams(
																				LayoutParams.MATCH_PARENT,
																				ht));
																if (Build.VERSION.SDK_INT < 16) {
																	layoutCompany1
																			.setBackgroundDrawable(drawableBitmap);
																} else {
																	layoutCompany1
																			.setBackground(drawableBitmap);
																}

																// Add on click for map
																layoutCompany1
																		.setOnClickListener(new OnClickListener() {
																			@Override
																			public void onClick(View v) {
																				// open google maps and
																				// center on this location
																				String uriBegin = ""
																						.concat(lat)
																						.concat(",")
																						.concat(lng);
																				String query = lat
																						+ ","
																						+ lng
																						+ "("
																						+ companyName
																						+ ")";
																				String encodedQuery = Uri
																						.encode(query);
																				String uriString = ""
																						.concat(uriBegin)
																						.concat(encodedQuery)
																						.concat("");
																				Uri uri = Uri
																						.parse(uriString);
																				Intent intent = new Intent(
																						Intent.ACTION_VIEW,
																						uri);
																				startActivity(intent);
																			}
																		});

																// The row joins the list only now, on the UI thread,
																// once the map image has loaded.
																linearlayout_product_details_rows
																		.addView(layoutCompany1);
															}
														});
													}
												}).start();
											} catch (JSONException e) {
												Log.d(TAG,
														"Error parsing google geo location data");
											}
										} else {
											// A failed geocoding request shows an error dialog,
											// and the address row is never added.
											Utilities.ShowErrorMessage("Error",
													response.getString("error"),
													ProductActivity.this);
										}
										return false;
									}
								}));

							}

						}
					} catch (JSONException e1) {
						Log.d(TAG, "Error parsing data_edits");
					}
				}
			}
		} catch (JSONException e1) {
		}
	}

	/**
	 * Posts product_id with decision "1" for true or "-1" for false. The progress dialog is
	 * dismissed on any reply, and a successful body is only logged.
	 */
	private void submitPurchaseDesicion(boolean desicion) {
		final ProgressDialog progressDialog = new ProgressDialog(ProductActivity.this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.Loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		String url = BridevelActivity.hostUrl + "/api/v2/users/decision/";
		// Log before the user token is appended
		Log.d(TAG, "Post url: " + url);
		url = Utilities.AddUserToken(url, ProductActivity.this);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("product_id", Id));
		if (desicion) {
			params.add(new BasicNameValuePair("decision", "1"));
		} else {
			params.add(new BasicNameValuePair("decision", "-1"));
		}

		Utilities.postData(url, params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle response = msg.getData();
				progressDialog.dismiss();
				if (response.getString("error").length() == 0) {
					String productJsonString = response.getString("data");
					Log.d(TAG, "Got decision data back: " + productJsonString);
				}
				return false;
			}
		}));
	}

	/**
	 * Walks the add-product form in order: brand, product name, company. It focuses the first
	 * field that is unsatisfied and submits only when submit is true and all three pass. Text
	 * watchers call it with false; the gear and dialog buttons call it with true.
	 */
	private void addProductValidate(boolean submit) {
		final LinearLayout scrollview_autosuggest_add_product = (LinearLayout) layout_add_product
				.findViewById(R.id.scrollview_autosuggest_add_product);

		// Reset the auto suggest
		if (scrollview_autosuggest_add_product.getVisibility() == View.VISIBLE) {
			// Slides the open suggestion list from its shown position down to the screen height
			// while fading it out, and sets it GONE at the end.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(scrollview_autosuggest_add_product,
					"translationY", addProductAutoSuggestLocation[1] - 30, size[1]),
					ObjectAnimator.ofFloat(scrollview_autosuggest_add_product, "alpha", 1, 0));

			set.setDuration(300);
			set.start();
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					scrollview_autosuggest_add_product.clearAnimation();
					scrollview_autosuggest_add_product.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		}

		// Check if we need to display brand or product name
		LinearLayout linearlayout_add_brand_name = (LinearLayout) layout_add_product
				.findViewById(R.id.linearlayout_add_brand_name);
		LinearLayout linearlayout_add_product_name = (LinearLayout) layout_add_product
				.findViewById(R.id.linearlayout_add_product_name);
		// If not visible then show them
		if (linearlayout_add_brand_name.getVisibility() != View.VISIBLE) {
			linearlayout_add_product_name.setVisibility(View.VISIBLE);
			linearlayout_add_brand_name.setVisibility(View.VISIBLE);
		}

		EditText txt_add_brand_name = (EditText) layout_add_product
				.findViewById(R.id.txt_add_brand_name);

		// The brand counts as present with either a chosen brand id or any typed brand text.
		if ((addProductBrandId != null && addProductBrandId.length() > 0)
				|| (txt_add_brand_name.getText().length() > 0)) {
			Log.d(TAG, "Found Brand ID");
			// So we have a BrandID do we have a productId?
			((EditText) layout_add_product.findViewById(R.id.txt_add_product_name)).clearFocus();

			// Need to check we have product Name
			if (addProductName != null && addProductName.length() > 0) {
				Log.d(TAG, "Found productName so check companyId");
				// So we have an product name but do we have an Company ID?

				// either we have a selected company id or the user confirmed
				// imprecise company name
				if (((addProductCompanyId != null && addProductCompanyId.length() > 0) || blnCompanyNameValidated)) {
					// Change gear icon to Done
					((ImageView) layout_add_product.findViewById(R.id.img_header_gear_icon))
							.setBackgroundResource(R.drawable.done_comment);
					focusEditText((EditText) layout_add_product.findViewById(R.id.txt_add_product_name));

					if (submit) {
						addProductSubmit();
					}
				} else {
					Log.d(TAG, "No company id found, so validate company Name");
					// No company Id so does company txt field have text lets validate
					String companyName = ((EditText) layout_add_product
							.findViewById(R.id.txt_add_company_name)).getText().toString();
					if (companyName.length() > 0) {
						// Validate the company name
						// Check if it matches validation for imprecise company
						// Name
						Pattern p = Pattern.compile(
								"",
								Pattern.CASE_INSENSITIVE);
						Matcher m = p.matcher(companyName);
						if (m.find()) {
							blnCompanyNameValidated = true;
							addProductValidate(submit);
						} else {
							showConfirmationNewCompanyNameDialog();
						}
					} else {
						// No Company text found so focus on company
						Log.d(TAG, "No Company text found so focus on company");
						focusEditText((EditText) layout_add_product
								.findViewById(R.id.txt_add_company_name));
					}
				}
			} else {
				Log.d(TAG, "Did not find Product Name so focus on product name");
				focusEditText((EditText) layout_add_product.findViewById(R.id.txt_add_product_name));
			}
		} else {
			// Need to focus on brand
			Log.d(TAG,
					"Did not find BrandID and brandname lenght is 0 so need to focus on Brand");
			// With no brand yet, focus is not taken from the product name field. The product
			// watcher calls this on every keystroke, and moving focus would interrupt typing
			// there.
			if (!((EditText) layout_add_product.findViewById(R.id.txt_add_product_name))
					.isFocused()) {
				focusEditText((EditText) layout_add_product.findViewById(R.id.txt_add_brand_name));
			}
		}
	}

	/**
	 * "Proceed anyway" marks the company name validated and validates again with submit true,
	 * which posts the product. "Go back and edit" only closes the dialog.
	 */
	private void showConfirmationNewCompanyNameDialog() {
		final Dialog dialog = new Dialog(ProductActivity.this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_add_product_conrimation);
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

		((TextView) dialog.findViewById(R.id.lbl_add_product_confirm_title))
				.setText("Company Name does not include Inc or LLC as suffix!");

		Button btn_add_product_green_button = (Button) dialog
				.findViewById(R.id.btn_add_product_green_button);
		btn_add_product_green_button.setText("Proceed anyway");
		btn_add_product_green_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				blnCompanyNameValidated = true;
				dialog.dismiss();
				addProductValidate(true);
			}
		});
		Button btn_add_product_grey = (Button) dialog.findViewById(R.id.btn_add_product_grey);
		btn_add_product_grey.setText("Go back and edit");

		btn_add_product_grey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Hides the keyboard that the product name field opened, so the dialog is not covered.
		runOnUiThread(new Runnable() {
			public void run() {
				EditText txtSearchBox = (EditText) layout_add_product
						.findViewById(R.id.txt_add_product_name);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtSearchBox.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Builds the "Did you mean?" picker. The grey button shows the user's own text and keeps it by
	 * setting the matching override flag. Each conflict with a name becomes a button that adopts
	 * that entry's id. Both resubmit through addProductValidate(true).
	 */
	private void showConflictsDialog(final String type, final JSONArray conflicts) {
		final Dialog dialog = new Dialog(ProductActivity.this, R.style.MyDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_add_product_conrimation);
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

		((TextView) dialog.findViewById(R.id.lbl_add_product_confirm_title))
				.setText("Did you mean?");

		LinearLayout linearlayout_add_product_confirm_actions = (LinearLayout) dialog
				.findViewById(R.id.linearlayout_add_product_confirm_actions);
		linearlayout_add_product_confirm_actions.removeAllViews();
		// Add the confirm as is button
		Button btn_add_product_grey = (Button) dialog.findViewById(R.id.btn_add_product_grey);
		// The keep-as-typed button shows the company field for type "company" and the brand field
		// for anything else.
		if (type.equals("company")) {
			btn_add_product_grey.setText(((EditText) layout_add_product
					.findViewById(R.id.txt_add_company_name)).getText().toString());
		} else {
			btn_add_product_grey.setText(((EditText) layout_add_product
					.findViewById(R.id.txt_add_brand_name)).getText().toString());
		}
		btn_add_product_grey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type.equals("company")) {
					blnOverrideCompanyConflict = true;
				} else {
					blnOverrideBrandConflict = true;
				}
				addProductValidate(true);
				dialog.dismiss();
			}
		});

		// Add the suggestions so the user can pick one of them
		for (int i = 0; i < conflicts.length(); i++) {
			try {
				// Entries without a name are skipped, and so is any entry whose id lookup throws.
				if (conflicts.getJSONObject(i).has("name")) {
					Button conflict = new Button(ProductActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					int p = Utilities.convertDpToPixel(10, this);
					params.setMargins(0, 0, 0, p);
					conflict.setLayoutParams(params);
					conflict.setPadding(p, p, p, p);
					conflict.setBackgroundResource(R.drawable.btn_bridevel);
					conflict.setTextSize(Utilities.convertDpToPixel(13, this));
					conflict.setTextAppearance(this, R.style.ButtonText);
					conflict.setText(conflicts.getJSONObject(i).getString("name"));
					final String selectedId = conflicts.getJSONObject(i).getString("");
					conflict.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Picking sets only the id for the given type. Override flags set
							// earlier stay as they are for the retry.
							if (type.equals("company")) {
								addProductCompanyId = selectedId;
							}
							if (type.equals("brand")) {
								addProductBrandId = selectedId;
							}
							addProductValidate(true);
							dialog.dismiss();
						}
					});
					linearlayout_add_product_confirm_actions.addView(conflict);
				}
			} catch (JSONException e) {
			}
		}

		dialog.show();
	}

	/**
	 * Posts the new product. A chosen brand id is sent alone. Otherwise the brand name goes with a
	 * company id or company name. The product name, gtin, barcode_type and any override flags are
	 * always added.
	 */
	private void addProductSubmit() {
		runOnUiThread(new Runnable() {
			public void run() {
				EditText txtSearchBox = (EditText) layout_add_product
						.findViewById(R.id.txt_add_brand_name);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtSearchBox.getWindowToken(), 0);
			}
		});
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Check if we have selected a brand if not we use brand Name
		if ((addProductBrandId != null) && (addProductBrandId.length() > 0)) {
			params.add(new BasicNameValuePair("brand_id", addProductBrandId));
		} else {
			params.add(new BasicNameValuePair("brand_name",
					((EditText) layout_add_product.findViewById(R.id.txt_add_brand_name)).getText()
							.toString()));
			// Check if selected company, if not add company name
			if ((addProductCompanyId != null) && (addProductCompanyId.length() > 0)) {
				params.add(new BasicNameValuePair("company_id", addProductCompanyId));
			} else {
				params.add(new BasicNameValuePair("company_name",
						((EditText) layout_add_product.findViewById(R.id.txt_add_company_name))
								.getText().toString()));
			}
		}
		params.add(new BasicNameValuePair("product_name",
				((EditText) layout_add_product.findViewById(R.id.txt_add_product_name)).getText()
						.toString()));
		params.add(new BasicNameValuePair("gtin", Gtin));
		params.add(new BasicNameValuePair("barcode_type", ScanType));
		if (blnOverrideBrandConflict) {
			params.add(new BasicNameValuePair("override_brand_search", "true"));
		}
		if (blnOverrideCompanyConflict) {
			params.add(new BasicNameValuePair("override_company_search", "true"));
		}
		final ProgressDialog progressDialog = new ProgressDialog(ProductActivity.this);
		progressDialog.setTitle("");
		progressDialog.setMessage("Adding product");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		String url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/api/v2/products/add",
				ProductActivity.this);

		Utilities.postData(url, params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				progressDialog.dismiss();
				Bundle response = msg.getData();
				if (response.getString("error").length() == 0) {
					Log.d(TAG, "got submit data: " + response.getString("data"));
					try {
						JSONObject output = new JSONObject(response.getString("data"));

						// Brand conflicts are checked before company conflicts, so one reply opens
						// at most one picker. Neither kind means the add worked. The loaded flag
						// is reset and the details are fetched again, replacing the dialog.
						if (output.has("success") && output.getString("success").equals("true")) {

							// Check if there are brand or company conflicts we
							// want user to confirm
							if (output.has("brand_conflicts")) {
								final JSONArray brands = output.getJSONArray("brand_conflicts");

								// Show the conflict message
								runOnUiThread(new Runnable() {
									public void run() {
										showConflictsDialog("brand", brands);
									}
								});

							} else if (output.has("company_conflicts")) {
								final JSONArray companies = output
										.getJSONArray("company_conflicts");

								// Show the conflict message
								runOnUiThread(new Runnable() {
									public void run() {
										showConflictsDialog("company", companies);
									}
								});
							} else {
								blnLoadedProductDetails = false;
								// Close the dialog and reload the product data
								// from the endpoint
								runOnUiThread(new Runnable() {
									public void run() {
										dialog_add_product.dismiss();
										dialog_add_product = null;
										getProductDetails();
									}
								});
							}
						} else {
							// A reply whose success is not "true" shows the server's message.
							Utilities.ShowErrorMessage("Failed", output.getString("message"),
									ProductActivity.this);
						}
					} catch (JSONException ex) {
						Log.d(TAG, "Got json exception ex:" + ex.getMessage());
					}
				} else {
					Utilities.ShowErrorMessage("Error", "Error while submitting ex: "
							+ response.getString("error"), ProductActivity.this);
				}
				return false;
			}
		}));
	}

	/**
	 * Builds the full-screen add-product dialog, which cannot be cancelled. Back and cancel go to
	 * a confirmation, the gear validates and submits, and tapping a row focuses its field. Fields
	 * are pre-filled from the reply's "suggested" object, then watchers are attached that drive
	 * autocomplete and validation.
	 */
	private void addNewProduct(JSONObject jsonProduct) {
		try {
			// A gtin in the reply replaces the one taken from the intent, so the add request
			// carries the server's value.
			if (jsonProduct.has("gtin")) {
				Gtin = jsonProduct.getString("gtin");
			}
		} catch (JSONException e1) {
		}
		dialog_add_product = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		dialog_add_product.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_add_product.getWindow().setWindowAnimations(R.style.DialogAnimation);

		layout_add_product = (LinearLayout) ViewGroup.inflate(ProductActivity.this,
				R.layout.layout_add_new_product, null);

		dialog_add_product.setCancelable(false);

		// If user presses back button then prompt
		// If user confirms then close screen
		// Else ignore back button
		dialog_add_product.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(android.content.DialogInterface arg0, int Key, KeyEvent event) {
				boolean handled = false;
				if (Key == KeyEvent.KEYCODE_BACK) {
					// prompt
					if (blnShowExitConfirm == false)
						handleProductBack();
					handled = true;
				}
				return handled;
			}
		});

		((TextView) layout_add_product.findViewById(R.id.txt_additional_header_page_title))
				.setText(getResources().getString(R.string.add_new_product));

		((ImageView) layout_add_product.findViewById(R.id.img_header_gear_icon))
				.setBackgroundResource(R.drawable.done_comment);
		// The gear button validates and submits the product
		layout_add_product.findViewById(R.id.additional_header_gear_icon).setVisibility(
				View.VISIBLE);
		layout_add_product.findViewById(R.id.additional_header_gear_icon).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						addProductValidate(true);
					}
				});

		final LinearLayout linearlayout_add_brand_name = (LinearLayout) layout_add_product
				.findViewById(R.id.linearlayout_add_brand_name);
		final LinearLayout linearlayout_add_company_name = (LinearLayout) layout_add_product
				.findViewById(R.id.linearlayout_add_company_name);
		final EditText txt_add_brand_name = (EditText) layout_add_product
				.findViewById(R.id.txt_add_brand_name);
		final EditText txt_add_product_name = (EditText) layout_add_product
				.findViewById(R.id.txt_add_product_name);
		final EditText txt_add_company_name = (EditText) layout_add_product
				.findViewById(R.id.txt_add_company_name);

		layout_add_product.findViewById(R.id.img_additional_header_back_button)
				.setBackgroundResource(R.drawable.cancel);
		layout_add_product.findViewById(R.id.linearlayout_additional_header_back_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						handleProductBack();
					}
				});

		layout_add_product.findViewById(R.id.linearlayout_add_brand_name).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Need to make edit text fields in focus
						focusEditText(txt_add_brand_name);
					}
				});
		layout_add_product.findViewById(R.id.linearlayout_add_product_name).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Need to make edit text fields in focus

						focusEditText(txt_add_product_name);
					}
				});
		layout_add_product.findViewById(R.id.linearlayout_add_company_name).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Need to make edit text fields in focus

						focusEditText(txt_add_company_name);
					}
				});

		dialog_add_product.setContentView(layout_add_product);

		// This local size hides the field of the same name. It only sizes the dialog window to the
		// full screen.
		int[] size = Utilities.GetScreenDimensions(ProductActivity.this);
		dialog_add_product.getWindow().getAttributes().width = size[0];
		dialog_add_product.getWindow().getAttributes().height = size[1];

		dialog_add_product.getWindow().getAttributes().gravity = Gravity.TOP;

		JSONObject suggested;
		// A reply without "suggested" skips all pre-fill and the layout listener. addProductInputs
		// then stays empty, so autoSuggest finds no focused input and never sends a lookup.
		try {
			suggested = jsonProduct.getJSONObject("suggested");
			// Check for suggested brand
			try {
				// Brand and product inputs are always registered for autocomplete when suggestions
				// exist.
				addProductInputs.add(txt_add_brand_name);
				if (suggested.has("brand")) {
					JSONObject brand = suggested.getJSONObject("brand");
					if (brand.has("")) {
						addProductBrandId = brand.getString("");
					}
					if (brand.has("name") && !(brand.getString("name").equals("null"))) {
						txt_add_brand_name.setText(brand.getString("name"));
					}
				}
			} catch (JSONException e1) {
			}

			// Check for suggested product name
			try {
				addProductInputs.add(txt_add_product_name);
				if (suggested.has("product")) {
					JSONObject product = suggested.getJSONObject("product");
					// addProductName is set too, so validation sees a suggested name before the
					// user types anything.
					if (product.has("name") && !product.getString("name").equals("null")) {
						txt_add_product_name.setText(product.getString("name"));
						addProductName = product.getString("name");
					}
				}
			} catch (JSONException e1) {
			}

			// Check for suggested company
			try {
				if (suggested.has("company")) {
					JSONObject company = suggested.getJSONObject("company");
					// A suggested company with an id locks and hides the company field and stores
					// the id. The field is never registered, so it cannot autocomplete.
					if (company.has("")) {
						txt_add_company_name.setEnabled(false);
						addProductCompanyId = company.getString("");
						linearlayout_add_company_name.setVisibility(View.GONE);
					} else {
						addProductInputs.add(txt_add_company_name);
					}
					// A suggested name shows as an "Owner:" label and is copied into the field,
					// even when that field is hidden.
					if (company.has("name") && !company.getString("name").equals("null")) {
						layout_add_product.findViewById(
								R.id.lbl_add_product_have_suggested_company).setVisibility(
								View.VISIBLE);
						((TextView) layout_add_product
								.findViewById(R.id.lbl_add_product_have_suggested_company))
								.setText(Html.fromHtml("Owner: <b>" + company.getString("name")
										+ ""));
						txt_add_company_name.setText(company.getString("name"));
					}
				} else {
					addProductInputs.add(txt_add_company_name);
				}
			} catch (JSONException e1) {
			}

			final LinearLayout scrollview_autosuggest_add_product = (LinearLayout) layout_add_product
					.findViewById(R.id.scrollview_autosuggest_add_product);
			// Work out the location of the auto suggest results so can animate
			// the popup window
			scrollview_autosuggest_add_product.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							linearlayout_add_brand_name
									.getLocationOnScreen(addProductAutoSuggestLocation);
							Log.d(TAG, "" + addProductAutoSuggestLocation[0] + ""
									+ addProductAutoSuggestLocation[1]);
						}
					});

		} catch (JSONException e1) {
		}

		// Add on text changed to the brand so we can start auto suggest
		txt_add_brand_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "Changed After changed: " + s.toString());
				// autoSuggest acts on whichever registered field has focus, not necessarily the
				// brand field.
				autoSuggest("brand");
			}
		});
		// Keep the product name in sync and revalidate
		txt_add_product_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				addProductName = txt_add_product_name.getText().toString();

				addProductValidate(false);
			}

			@Override
			public void afterTextChanged(Editable s) {
				addProductName = txt_add_product_name.getText().toString();
			}
		});
		// Add on text changed to the company name so we can start auto suggest
		txt_add_company_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing over a picked company drops the pick, so the new name is looked up and
				// sent instead of the picked company's id.
				if (blnCompanySelected && !s.toString().equals(addProductPreviousSearch)) {
					blnCompanySelected = false;
					addProductCompanyId = null;
				}
				// After a pick, the setText of the picked name equals addProductPreviousSearch.
				// The selection therefore survives that change and no new lookup is sent.
				if (blnCompanySelected == false) {
					autoSuggest("company");
				}
			}
		});
		dialog_add_product.show();
	}

	/**
	 * Looks up suggestions for the focused registered input, and the last focused match wins. The
	 * text needs at least three characters and must differ from the previous search. The term is
	 * posted to the brand or company autocomplete endpoint and the results are listed. A pick
	 * fills the matching ids and flags.
	 */
	private void autoSuggest(String type) {
		final LinearLayout scrollview_autosuggest_add_product = (LinearLayout) layout_add_product
				.findViewById(R.id.scrollview_autosuggest_add_product);

		EditText tmpSelectedTextBox = null;
		for (int i = 0; i < addProductInputs.size(); i++) {
			if (addProductInputs.get(i).isFocused()) {
				tmpSelectedTextBox = addProductInputs.get(i);
			}
		}
		final EditText selectedTextBox = tmpSelectedTextBox;

		// Example: "Ac" hides the list; "Acm" sends a request; the same "Acm" again hides the list
		// without a request.
		if ((selectedTextBox == null)
				|| (selectedTextBox.getText().length() < 3 || selectedTextBox.getText().toString()
						.equals(addProductPreviousSearch))) {
			scrollview_autosuggest_add_product.setVisibility(View.GONE);
			return;
		}
		addProductPreviousSearch = selectedTextBox.getText().toString();
		final LinearLayout linearlayout_autosuggest_add_product = (LinearLayout) layout_add_product
				.findViewById(R.id.linearlayout_autosuggest_add_product);
		String url = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);

		if (type.equals("brand")) {
			url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/autocomplete/brand",
					ProductActivity.this);
			// A known company id goes along with brand lookups.
			if (addProductCompanyId != null) {
				params.add(new BasicNameValuePair("", addProductCompanyId));
			}
		} else if (type.equals("company")) {
			url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/autocomplete/company",
					ProductActivity.this);
		}

		// The term comes from the focused field, while the endpoint comes from the type passed by
		// the calling watcher.
		params.add(new BasicNameValuePair("term", tmpSelectedTextBox.getText().toString()));

		// The url carries the user token, so only the search type is logged
		Log.d(TAG, "search type: " + type);

		// If we have a request running abort
		if (addProductAutoSuggestPost != null) {
			// Only the newest lookup may finish, so an older request is aborted before the new one
			// is sent.
			addProductAutoSuggestPost.abort();
		}
		addProductAutoSuggestPost = Utilities.postData(url, params, new Handler(
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						Bundle response = msg.getData();
						// Cleared on every reply, so the next lookup does not abort a request that
						// has already finished.
						addProductAutoSuggestPost = null;

						if (response.getString("error").length() == 0) {
							final String campaignJsonString = response.getString("data");
							Log.d(TAG, "Got campaignJson: " + campaignJsonString);

							runOnUiThread(new Runnable() {
								public void run() {
									linearlayout_autosuggest_add_product.removeAllViews();

									try {
										JSONArray jsonCampaigns = new JSONArray(campaignJsonString);
										// don't show if empty
										if (jsonCampaigns.length() > 0) {
											// Company results hide the brand and product rows to
											// give the list room. addProductValidate shows them
											// again.
											if (type.equals("company")) {
												LinearLayout linearlayout_add_brand_name = (LinearLayout) layout_add_product
														.findViewById(R.id.linearlayout_add_brand_name);
												LinearLayout linearlayout_add_product_name = (LinearLayout) layout_add_product
														.findViewById(R.id.linearlayout_add_product_name);
												linearlayout_add_product_name
														.setVisibility(View.GONE);
												linearlayout_add_brand_name
														.setVisibility(View.GONE);
											}
											for (int i = 0; i < jsonCampaigns.length(); i++) {
												LinearLayout layout = (LinearLayout) getLayoutInflater()
														.inflate(
																R.layout.layout_list_search_results,
																null);
												layout.findViewById(
														R.id.img_search_result_arrow).setVisibility(
														View.GONE);
												layout.findViewById(R.id.search_result_icon)
														.setBackgroundResource(R.drawable.product);

												String tmpName = jsonCampaigns.getJSONObject(i)
														.getString("name");

												final String name = tmpName;

												((TextView) layout
														.findViewById(R.id.search_result_title))
														.setText(name);

												final String selectedId = jsonCampaigns
														.getJSONObject(i).getString("");

												// The list becomes VISIBLE inside this check, so the
												// entry animation runs only for the first result.
												// Alpha is set to 0 first, then the list slides from
												// 100 pixels below the brand row to 30 above it
												// while fading in.
												if (scrollview_autosuggest_add_product
														.getVisibility() != View.VISIBLE) {
													Log.d(TAG, "Making auto suggest visible");
													// Make visible and move
													// into place
													ObjectAnimator.ofFloat(
															scrollview_autosuggest_add_product,
															"alpha", 0, 0).start();

													scrollview_autosuggest_add_product
															.setVisibility(View.VISIBLE);
													AnimatorSet set = new AnimatorSet();
													set.playTogether(
															ObjectAnimator
																	.ofFloat(
																			scrollview_autosuggest_add_product,
																			"translationY",
																			addProductAutoSuggestLocation[1] + 100,
																			addProductAutoSuggestLocation[1] - 30),
															ObjectAnimator
																	.ofFloat(
																			scrollview_autosuggest_add_product,
																			"alpha", 0, 1));

													set.setDuration(400);
													set.start();
												}

												String tmpCompanyId = "";
												String tmpCompanyName = "";
												// Only the first parent is read, and only if it has
												// an id. Its name then appears as the row's
												// secondary text.
												try {
													if (jsonCampaigns.getJSONObject(i).has(
															"parents")) {
														JSONArray parents = jsonCampaigns
																.getJSONObject(i).getJSONArray(
																		"parents");
														if (parents.length() > 0) {
															// Since it's a list I am going read in
															// the first one
															if (parents.getJSONObject(0).has("")) {
																tmpCompanyId = parents
																		.getJSONObject(0)
																		.getString("");
																if (parents.getJSONObject(0).has(
																		"name")) {
																	tmpCompanyName = parents
																			.getJSONObject(0)
																			.getString("name");
																}
															}
														}
													}
												} catch (JSONException e) {
												}
												final String companyId = tmpCompanyId;
												final String companyName = tmpCompanyName;
												if (companyName.length() > 0) {
													TextView search_result_additional = (TextView) layout
															.findViewById(R.id.search_result_additional);
													search_result_additional
															.setVisibility(View.VISIBLE);
													search_result_additional.setText(companyName);
												}

												layout.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// addProductPreviousSearch is set to the name first,
														// so the setText below does not start another
														// lookup. Picking a brand also accepts the company,
														// and adopts the brand's parent company id when
														// there is one, hiding the company row.
														addProductPreviousSearch = name;
														if (type.equals("brand")) {
															blnBrandSelected = true;
															addProductBrandId = selectedId;
															// We have selected a
															// brand, this means
															// that company name
															// doesn't need to
															// be validated
															blnCompanyNameValidated = true;
															// We have found the
															// company name so
															// we override the
															// chosen company
															if (companyId.length() > 0) {
																Log.d(TAG,
																		"Found company id: "
																				+ companyId);
																addProductCompanyId = companyId;
																layout_add_product
																		.findViewById(
																				R.id.linearlayout_add_company_name)
																		.setVisibility(View.GONE);
															}
														}
														// A company pick sets the selection flag that the
														// company watcher uses to keep this id until the
														// text is edited.
														if (type.equals("company")) {
															blnCompanySelected = true;
															// Use the id of the
															// selected company
															addProductCompanyId = selectedId;
															blnCompanyNameValidated = true;
														}
														scrollview_autosuggest_add_product
																.clearAnimation();
														scrollview_autosuggest_add_product
																.setVisibility(View.GONE);
														// setText fires the field's watcher. For brand it
														// calls autoSuggest, which sees the unchanged term
														// and keeps the list hidden.
														selectedTextBox.setText(name);
														addProductValidate(false);

													}
												});

												linearlayout_autosuggest_add_product
														.addView(layout);
											}
										} else {
											// close auto suggest
											scrollview_autosuggest_add_product.clearAnimation();
											scrollview_autosuggest_add_product
													.setVisibility(View.GONE);
										}
									} catch (JSONException ex) {
										Log.d(TAG,
												"Trapped JSONException on line 1011: "
														+ ex.getMessage());
									}
								}
							});
						} else {
							Log.d(TAG, "Error getting auto suggest");
						}
						return false;
					}
				}));
	}

	/**
	 * "Yes" hides the keyboard, dismisses and drops the add dialog, and finishes the screen. "No"
	 * only clears the flag so the back key can ask again.
	 */
	private void handleProductBack() {
		blnShowExitConfirm = true;
		new AlertDialog.Builder(ProductActivity.this)
				.setTitle(getResources().getString(R.string.hey))
				.setMessage(getResources().getString(R.string.cancel_adding_product_text))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						runOnUiThread(new Runnable() {
							public void run() {
								EditText txtSearchBox = (EditText) layout_add_product
										.findViewById(R.id.txt_add_brand_name);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(txtSearchBox.getWindowToken(), 0);
							}
						});
						dialog_add_product.dismiss();
						dialog_add_product = null;
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						blnShowExitConfirm = false;
					}
				}).show();
	}

	/**
	 * Focuses the field, puts the cursor at the end of its text and forces the keyboard open.
	 */
	private void focusEditText(EditText txt) {
		txt.requestFocus();
		txt.setSelection(txt.getText().length());
		InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(txt, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Builds one campaign row. The icon follows the action: avoid, support, or anything else as
	 * neutral. The note shows only when it is non-empty and not "null". A tap opens
	 * CampaignActivity with the campaign id, and any failure to start it is ignored.
	 */
	private LinearLayout buildCampaigns(String action, String campaignTitle,
			final String campaignNote, final String id) {
		LinearLayout layoutCompany = (LinearLayout) ViewGroup.inflate(ProductActivity.this,
				R.layout.layout_product_campaign_target, null);

		ImageView imgFriend = (ImageView) layoutCompany.findViewById(R.id.img_product_info_icon);
		TextView txtCompany = (TextView) layoutCompany.findViewById(R.id.label_product_info_text);
		TextView label_product_info_note_text = (TextView) layoutCompany
				.findViewById(R.id.label_product_info_note_text);

		if (action.equals("avoid")) {
			imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.product_avoid));
		} else if (action.equals("support")) {
			imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.product_support));
		} else {
			imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.product));
		}

		imgFriend.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

		if (campaignNote.length() > 0 && !campaignNote.equals("null")) {
			label_product_info_note_text.setVisibility(View.VISIBLE);
			label_product_info_note_text.setText(campaignNote);
		}

		txtCompany.setGravity(Gravity.LEFT);
		txtCompany.setText(campaignTitle);
		txtCompany.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

		layoutCompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(ProductActivity.this, CampaignActivity.class);
					intent.putExtra("", id);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		return layoutCompany;
	}

	/**
	 * Downloads and decodes an image in a blocking call, with 30-second connect and read timeouts
	 * and redirects followed. It returns null on any exception, and also when the data does not
	 * decode. Android blocks network calls on the main thread, so callers must run it on a worker
	 * thread, as the map code does.
	 */
	private Bitmap getBitmap(String url) {
		Bitmap bitmap;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

		} catch (Exception ex) {
			ex.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

}
