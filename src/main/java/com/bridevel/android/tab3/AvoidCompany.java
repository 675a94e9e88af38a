/*
 * Shows one company's profile, fetched by the nested getCMP task. getCMP posts the id in
 * Utils.company_id, plus the login token when present, to the companies endpoint. Its reply fills
 * the header, the wiki text, the three campaign counts, a colour theme, the subsidiary and brand
 * strips and the parent-company row. Clicks pass their target to the next screen through static
 * Utils fields (company_id, campaign_type, treeType, brand_id), which are set just before
 * startActivity. ReportInaccuracy chains a menu dialog, a correction dialog and a POST to report
 * wrong data, and Lookup posts a product id to the scan endpoint.
 */
package com.bridevel.android.tab3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.BraItem;
import com.bridevel.android.bean.SubItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomTypefaceSpan;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance reads the company to show from the static Utils.company_id when getCMP runs during
 * onCreate. Any code opening this screen, including this class's own parent and subsidiary clicks,
 * must set that field first.
 */
public class AvoidCompany extends ParentActivity implements OnClickListener {
	RelativeLayout	sectionA, sectionA2, NoAlter, brandsSection, subsidiariesSection, wikiSection,wikiDivider;
	TextView		tvFamily, tvCmp, tvReport, tvSee1, tvSee2, More;
	RelativeLayout	btnSee1, btnSee2;
	TextView		tvSupp, tvSuppNo, tvConf, tvConfNo, tvSupp1, tvSuppNo1, tvConf1,
	tvConfNo1, tvOther1, tvOtherNo1, tvOther, tvOtherNo, tvOther2, tvOther3, tvBrand, tvSub, tvWiki, tvInfo,
	tvHeader,tvTitle;
	RelativeLayout	Support, rlOther, rlConflict, rlSupport, Tree, Natural, rlSupport1, rlConflict1, rlOther1, rlReport,rlCmp,Bar,
	main,relhor,back,relhor1;
	/**
	 * Content keeps the raw wikitext HTML so the More toggle can re-render it. Company_id and
	 * Parent_id stay null until getCMP's reply has been parsed.
	 */
	String			Content, ProductID, Company_id,TopCampId,Parent_id;
	/**
	 * Kept as a field so the back button inside the correction dialog can reopen the report menu
	 * through it.
	 */
	ReportInaccuracy r;
	imgldr			il;
	Typeface		Regualar, Bold;
	private Dialog webViewDialog;

	ImageView		backIcon, productIcon;
	HorizontalListView	lvSub,lvBrand;
	/**
	 * Filled by getCMP in reply order and indexed directly by the click listeners, so list index
	 * and adapter position always match.
	 */
	ArrayList<BraItem>		BraList	= new ArrayList<BraItem>();
	ArrayList<SubItem>		SubList	= new ArrayList<SubItem>();
	SystemBarTintManager	tintManager;
	/**
	 * Expand state of the wiki text: 0 means collapsed to three lines, 1 means expanded.
	 */
	int more = 0;
	TextView html;
	String web;
	private WebView webView;
	String About=null;
	/**
	 * Navigation bar title from the campaigns object; it stays null until the reply arrives, and
	 * showHideActionMenuLogin then falls back to the no_campaign_matches string.
	 */
	private String actionTitle;
	private ImageView imgActionLogin;
	private RelativeLayout btClose;

	/**
	 * initComp starts getCMP before tintManager is assigned. This still works because AsyncTask
	 * posts onPostExecute to the main looper, so the request, and its callback that sets the tint
	 * colour, only begin after onCreate has returned.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avoidcmp);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		initComp();
		Log.e("Called", "Avoid Company");
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		// The view with id asdf is kept only where the status bar is made translucent (API 19 and
		// up) and is hidden on older versions.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		else {
			RelativeLayout scan = (RelativeLayout) findViewById(R.id.asdf);
			scan.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume so that returning from Login1 updates the title and the login
		// icon without refetching the company.
		showHideActionMenuLogin();
	}

	/**
	 * A non-empty stored token counts as logged in: the login icon is hidden and the server title
	 * is shown; otherwise the icon is shown with a sign-up prompt.
	 */
	private void showHideActionMenuLogin() {
		String token = Utils.getSharedData(this, "token", "");
		if (token.length()>0) {
			imgActionLogin.setVisibility(View.GONE);
			tvTitle.setText(actionTitle!=null?actionTitle:getString(R.string.no_campaign_matches));
		} else {
			imgActionLogin.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.sign_up_to_find_conflicts);
		}
	}

	/**
	 * Only called from API 19 upward, where FLAG_TRANSLUCENT_STATUS exists.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears just this one flag bit and leaves the other window flags as they are.
			winParams.flags |= bits;
		}
		else {
			winParams.flags &= ~bits;
		}
		// Writing the attributes back is what applies the change; editing winParams alone does not
		// update the window.
		win.setAttributes(winParams);
	}

	/**
	 * Binds every view, loads the two fonts once and wires the click listeners. getCMP is started
	 * last, so every field its callback touches is already bound.
	 */
	void initComp() {
		il = new imgldr(this);
		backIcon = (ImageView) findViewById(R.id.close);

		Regualar = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
		html = (TextView) findViewById(R.id.html);
		html.setTypeface(Regualar);
		
		// Lets links inside the rendered wiki HTML respond to taps.
		html.setMovementMethod(LinkMovementMethod.getInstance());

		
		tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setTypeface(Bold);
		
		tvHeader = (TextView) findViewById(R.id.a_tvHeader);
		tvHeader.setTypeface(Regualar);

		tvSupp = (TextView) findViewById(R.id.a_tvSupp);
		tvSupp.setTypeface(Bold);

		tvSuppNo = (TextView) findViewById(R.id.a_tvSuppNo);
		tvSuppNo.setTypeface(Bold);

		tvConfNo = (TextView) findViewById(R.id.a_tvConfNo);
		tvConfNo.setTypeface(Bold);
		
		tvConf = (TextView) findViewById(R.id.a_tvConf);
		tvConf.setTypeface(Bold);

		tvOther = (TextView) findViewById(R.id.a_tvOther);
		tvOther.setTypeface(Bold);
		
		tvOther1 = (TextView) findViewById(R.id.a_tvOther1);
		tvOther1.setTypeface(Bold);

		tvOtherNo = (TextView) findViewById(R.id.a_tvOtherNo);
		tvOtherNo.setTypeface(Bold);

		tvInfo = (TextView) findViewById(R.id.a_tvInfo);
		tvInfo.setTypeface(Regualar);

		tvWiki = (TextView) findViewById(R.id.a_tvWiki);
		tvWiki.setTypeface(Regualar);
		
		tvSub = (TextView) findViewById(R.id.a_tvsub);
		tvSub.setTypeface(Regualar);

		tvSee1 = (TextView) findViewById(R.id.a1_tvSee1);
		tvSee1.setTypeface(Bold);

		tvSee2 = (TextView) findViewById(R.id.a1_tvSee2);
		tvSee2.setTypeface(Bold);
		
		tvBrand = (TextView) findViewById(R.id.a1_tvBrand);
		tvBrand.setTypeface(Regualar);
		
		tvFamily = (TextView) findViewById(R.id.a1_tvFamily);
		tvFamily.setTypeface(Regualar);

		tvCmp = (TextView) findViewById(R.id.a1_tvCmp);
		tvCmp.setTypeface(Regualar);
		
		More = (TextView) findViewById(R.id.wiki_more);
		More.setTypeface(Regualar);
		
		tvSupp1 = (TextView) findViewById(R.id.a_tvSupp1);
		tvSupp1.setTypeface(Bold);

		tvSuppNo1 = (TextView) findViewById(R.id.a_tvSuppNo1);
		tvSuppNo1.setTypeface(Bold);

		tvConfNo1 = (TextView) findViewById(R.id.a_tvConfNo1);
		tvConfNo1.setTypeface(Bold);

		tvConf1 = (TextView) findViewById(R.id.a_tvConf1);
		tvConf1.setTypeface(Bold);
		
		tvOther2 = (TextView) findViewById(R.id.a_tvOther1);
		tvOther2.setTypeface(Bold);
		
		tvOther3 = (TextView) findViewById(R.id.a_tvOther3);
		tvOther3.setTypeface(Bold);

		tvOtherNo1 = (TextView) findViewById(R.id.a_tvOtherNo1);
		tvOtherNo1.setTypeface(Bold);

		Natural = (RelativeLayout) findViewById(R.id.natural);
		Support = (RelativeLayout) findViewById(R.id.relativeLayout13);

		tvReport = (TextView) findViewById(R.id.a1_tvReport);
		tvReport.setTypeface(Regualar);

		((TextView) findViewById(R.id.a1_tvCmpDetail)).setTypeface(Regualar);

		productIcon = (ImageView) findViewById(R.id.a_ivProduct);

		btnSee1 = (RelativeLayout) findViewById(R.id.a1_rlSeesub);
		btnSee2 = (RelativeLayout) findViewById(R.id.a1_rlSeeBrand);

		Tree = (RelativeLayout) findViewById(R.id.relativeLayout21);
		rlCmp = (RelativeLayout) findViewById(R.id.a_rlCmp);
		wikiSection = (RelativeLayout) findViewById(R.id.w1);
		wikiDivider= (RelativeLayout) findViewById(R.id.w2);
		subsidiariesSection = (RelativeLayout) findViewById(R.id.s);
		brandsSection = (RelativeLayout) findViewById(R.id.b);
		sectionA = (RelativeLayout) findViewById(R.id.A);
		rlSupport = (RelativeLayout) findViewById(R.id.rlSupport);
		rlConflict = (RelativeLayout) findViewById(R.id.rlConflict);
		rlOther = (RelativeLayout) findViewById(R.id.rlOther);
		rlSupport1 = (RelativeLayout) findViewById(R.id.rlSupport1);
		rlConflict1 = (RelativeLayout) findViewById(R.id.rlConflict1);
		rlOther1 = (RelativeLayout) findViewById(R.id.rlOther1);
		rlReport = (RelativeLayout) findViewById(R.id.rlReport);
		main = (RelativeLayout) findViewById(R.id.AvoidCompany);
		Bar = (RelativeLayout) findViewById(R.id.header);
		imgActionLogin = (ImageView) findViewById(R.id.imgActionLogin);

		rlSupport.setOnClickListener(this);
		rlConflict.setOnClickListener(this);
		rlOther.setOnClickListener(this);
		rlSupport1.setOnClickListener(this);
		rlConflict1.setOnClickListener(this);
		rlOther1.setOnClickListener(this);
		More.setOnClickListener(this);
		Tree.setOnClickListener(this);
		rlCmp.setOnClickListener(this);
		rlReport.setOnClickListener(this);
		imgActionLogin.setOnClickListener(this);
		
		relhor = (RelativeLayout) findViewById(R.id.relhor);
		// Both horizontal strips are half the stored screen width in pixels; for example, a
		// Utils.width of 1080 gives a height of 540.
		relhor.getLayoutParams().height = Utils.width/ 2;
		
		relhor1 = (RelativeLayout) findViewById(R.id.relhor1);
		relhor1.getLayoutParams().height = Utils.width/ 2;
		
		lvBrand = (HorizontalListView) findViewById(R.id.a1_lvBrand);
		lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The brand id goes into a static field, not the Intent, so Support_Brand is
				// opened without extras.
				Utils.brand_id = BraList.get(i).getId().toString();
				Intent i1 = new Intent(AvoidCompany.this, Support_Brand.class);
				startActivity(i1);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

			}
		});
		lvSub = (HorizontalListView) findViewById(R.id.a1_lvsub);
		
		back= (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		// Fixed height in pixels, since layout params are not scaled by density.
		wikiDivider.getLayoutParams().height=200;
		
		new getCMP().execute();
	}

	@Override
	public void onClick(View v) {
		// Restores this screen's own company id first, because another screen may have overwritten
		// the shared field since this one was created. It is null if the reply has not arrived
		// yet.
		Utils.company_id = Company_id;
		if (v == rlCmp) {
			// The parent row opens a new instance of this same screen, which fetches whatever id
			// is in Utils.company_id at its creation.
			Utils.company_id = Parent_id;
			Intent i = new Intent(this, AvoidCompany.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		else if (v == Tree) {
			// Tree reads its mode and company from static fields, so both are set before the
			// Intent is sent.
			Utils.treeType = "Company";
			Utils.company_id = Company_id;
			Intent i = new Intent(this, Tree.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		else if (v == rlSupport || v == rlSupport1) {
			// Each row pair maps to one campaign_type for Company_Conflict: support rows to "1",
			// conflict rows to "-1", other rows to "0". Rows whose count was "0" were made
			// unclickable by getCMP and never reach these branches.
			Utils.campaign_type = "1";
			Intent i = new Intent(this, Company_Conflict.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		else if (v == rlConflict || v == rlConflict1) {
			Utils.campaign_type = "-1";
			Intent i = new Intent(this, Company_Conflict.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		else if (v == rlOther || v == rlOther1) {
			Utils.campaign_type = "0";
			Intent i = new Intent(this, Company_Conflict.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		else if (v == rlReport) {
			String token = Utils.getSharedData(this, "token", "");
			// Reporting needs a login; without a stored token the user is sent to Login1 instead
			// of seeing the report menu.
			if (token.length() > 0) {
				Utils.company_id = Company_id;
				// A new ReportInaccuracy is made per tap and kept in r, so the correction dialog's
				// back button returns to this same reporter.
				r = new ReportInaccuracy(this, "Company", Utils.company_id);
				r.showReportInaccuracies();
			}
			else {
				Intent i = new Intent(this, Login1.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}

		}
		else if(v == More) {
            // Both branches re-render Content from HTML and only switch the line limit (500 or 3)
            // and the button label between show-less and show-more.
            if(more==0){
                more =1;
                html.setText(Html.fromHtml(Content));
                More.setText(getResources().getString(R.string.show_less));
                html.setMaxLines(500);
            }else {
                more =0;
                html.setMaxLines(3);
                html.setText(Html.fromHtml(Content));
                More.setText(getResources().getString(R.string.show_more));
            }

        } else if (v.getId()==R.id.imgActionLogin) {
			Intent i = new Intent(this, Login1.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

	}

	// ----------------------------------------------------PopupDialog---------------------------------------------------

	public Dialog ShowMenuDialog(Activity A, int View1) {
		// Builds a full-window, title-less dialog from a layout id. The key listener returns true
		// for every key, including Back, so only the dialog's own buttons can close it. Width and
		// height come from Utilities.GetScreenDimensions (index 0 is width, index 1 is height),
		// and the attributes are changed before show.
		final Dialog dialog = new Dialog(A, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(View1);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				return true;
			}
		});
		int[] size = Utilities.GetScreenDimensions(A);
		dialog.getWindow().getAttributes().width = size[0];
		dialog.getWindow().getAttributes().height = size[1];
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		dialog.show();
		return dialog;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Plays the reverse slide after finishing, to mirror the push animation used when this
		// screen was opened.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Reports wrong data for one company. showReportInaccuracies opens a menu; the name and
	 * campaign options lead to showCorrecterDialog, and the image option goes straight to
	 * addReport. flaggableId is sent as company_id in every report.
	 */
	public class ReportInaccuracy {
		private Activity	activity;
		private Dialog		dialog_add_campaign, dialog_settings;
		private String	flaggable;
		private String	flaggableId;
		private String	TAG	= "ReportInaccuracy";
		TextView       tvPrice;

		public ReportInaccuracy(Activity activity, String flagabble, String flaggableId) {
			this.activity = activity;
			this.flaggable = flagabble;
			this.flaggableId = flaggableId;
		}

		public void showReportInaccuracies() {
			// The menu layout is inflated by the outer ShowMenuDialog, so it cannot be closed with
			// Back and relies on report_ivClose.
			dialog_settings = ShowMenuDialog(activity, R.layout.company_report);

			((TextView) dialog_settings.findViewById(R.id.report_tvName)).setTypeface(Regualar);
			((TextView) dialog_settings.findViewById(R.id.report_tvImage)).setTypeface(Regualar);
			((TextView) dialog_settings.findViewById(R.id.report_tvConflict)).setTypeface(Regualar);

			dialog_settings.findViewById(R.id.report_ivClose).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_settings.dismiss();
				}
			});
			dialog_settings.findViewById(R.id.report_rlConflict).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is dismissed before the correction dialog opens, so only one of the
					// two is showing at a time.
					dialog_settings.dismiss();
					showCorrecterDialog("Campaign");
				}
			});
			dialog_settings.findViewById(R.id.report_rlName).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_settings.dismiss();
					showCorrecterDialog("Name");
				}
			});
		
			dialog_settings.findViewById(R.id.report_rlImage).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image report has no user input, so it sends an empty value; addReport
					// closes the menu itself.
					addReport("", "incorrect_image");
				}
			});
		}

		/**
		 * Builds the full-screen correction dialog and then configures it for the mode. "Campaign"
		 * attaches a live search whose results report a campaign id. "Name" reveals a submit
		 * button that sends the typed text. Any other type gets neither.
		 */
		public void showCorrecterDialog(final String type) {
			dialog_add_campaign = new Dialog(activity, R.style.ThemeDialogCustom);
			dialog_add_campaign.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_add_campaign.getWindow().setWindowAnimations(R.style.DialogAnimation);

			final LinearLayout layout_messages = (LinearLayout) ViewGroup.inflate(activity,
			                                                                      R.layout.layout_report_inaccuracies_add_campaign,
			                                                                      null);
			layout_messages.findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);
			layout_messages.findViewById(R.id.linearlayout_additional_header_back_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_add_campaign.dismiss();
					// Back reopens the menu through the outer field r, which is the reporter that
					// opened this dialog.
					r.showReportInaccuracies();
				}
			});
			ImageView Close= (ImageView) layout_messages.findViewById(R.id.ivCloseDia);
			Close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog_add_campaign.dismiss();
					
				}
			});
			
			dialog_add_campaign.setContentView(layout_messages);
			int[] size = Utilities.GetScreenDimensions(activity);
			dialog_add_campaign.getWindow().getAttributes().width = size[0];
			dialog_add_campaign.getWindow().getAttributes().height = size[1];
			dialog_add_campaign.getWindow().getAttributes().gravity = Gravity.TOP;
			// The dialog is shown before the mode-specific setup; addTextListener looks the field
			// up through the dialog, which works only after setContentView.
			dialog_add_campaign.show();

			if (type.equals("Campaign")) {
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.missing_campaign_conflict));
				addTextListener(type);
			}
			else if (type.equals("Name")) {
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.enter_company_name));
				((TextView) layout_messages.findViewById(R.id.tvsubmit)).setTypeface(Bold);
				RelativeLayout additional_header_gear_icon = (RelativeLayout) layout_messages.findViewById(R.id.submit);
				additional_header_gear_icon.setVisibility(View.VISIBLE);
				additional_header_gear_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input is ignored; nothing is sent and the dialog stays open.
						if (((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().length() > 0) {
							addReport(((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().toString(),
							          type);
						}
					}
				});
			}

		}

		/**
		 * Every text change triggers searchCampaigns with the field's whole current text, so each
		 * keystroke can start a request.
		 */
		private void addTextListener(final String type) {
			final EditText txt_missing_campaign = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
			txt_missing_campaign.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Log.d(TAG, "Text changed to: " + txt_missing_campaign.getText());
					searchCampaigns(txt_missing_campaign.getText().toString(), type);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		private void searchCampaigns(final String searchText, final String type) {
			// Only terms of three or more characters are sent. The URL depends on type;
			// addTextListener only passes "Campaign" here, which selects Utils.C12.
			if (searchText.length() > 2) {
				final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) dialog_add_campaign.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
				String url = "";
				if (type.equals("Campaign")) {
					url = Utils.URL + Utils.C12;
				}
				else if (type.equals("CompanyOwnership")) {
					url = Utils.URL + Utils.ALTER;
				}
				else if (type.equals("Owner")) {
					url = Utils.URL + Utils.B2;
				}

				ArrayList<NameValuePair> 	nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("term", searchText));

				Utilities.postData(url, nameValuePairs, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						final Bundle response = msg.getData();
						// An empty "error" string in the reply bundle is treated as success, and
						// "data" then holds a JSON array of matches.
						if (response.getString("error").length() == 0) {
							final String campaignJsonString = response.getString("data");
							Log.d(TAG, "Got campaignJson: " + campaignJsonString);
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// A reply for a term that no longer matches the field is ignored, and
									// the list is cleared before refilling, so results never pile up.
									EditText field = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
									if (!field.getText().toString().equals(searchText))
										return;
									// Old suggestions are dropped before refilling, so a reply
									// replaces the list rather than adding to it.
									linearlayout_autosuggest_missing_campaign.removeAllViews();
									try {
										JSONArray jsonCampaigns = new JSONArray(campaignJsonString);
										for (int i = 0; i < jsonCampaigns.length(); i++) {
											LinearLayout layout_search_results_list_campaign = (LinearLayout) activity.getLayoutInflater()
											                                                                         .inflate(R.layout.layout_list_search_results,
											                                                                                  null);
											layout_search_results_list_campaign.findViewById(R.id.search_result_icon)
											                                   .setBackgroundResource(R.drawable.campaign_new);
											TextView Name= (TextView) layout_search_results_list_campaign.findViewById(R.id.search_result_title);
											Name.setTypeface(Regualar);
											// Rows show "title" when the object has one and "name"
											// otherwise; the "id" string is what a tap reports.
											if (jsonCampaigns.getJSONObject(i).has("title")) {
												Name.setText(jsonCampaigns.getJSONObject(i)
												                                                                        .getString("title"));
											}
											else{
												Name.setText(jsonCampaigns.getJSONObject(i)
												                                                                        .getString("name"));
											}
											
											final String campaignId = jsonCampaigns.getJSONObject(i)
											                                       .getString("id");
											layout_search_results_list_campaign.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Tapping a suggestion reports its id as the value,
													// and with type "Campaign" addReport sends
													// field_name should_conflict.
													addReport(campaignId, type);
												}
											});
											linearlayout_autosuggest_missing_campaign.addView(layout_search_results_list_campaign);
										}
									}
									catch (JSONException e) {
										// A malformed reply stops filling the list part way; rows
										// added before the bad entry stay visible.
										AirbrakeNotifier.notify(e);
									}
								}
							});
						}
						else {
							Utilities.ShowErrorMessage("Error",
							                           getString(R.string.network_disconnect),
							                           activity);
						} return false;
					}
				}));
			}
		}

		/**
		 * Shows a non-cancelable progress dialog while the report is posted. The app version is
		 * read from the package manager; if that lookup throws, version is sent as null.
		 * field_name is set from type: "Name" sends name, "Campaign" sends should_conflict,
		 * "incorrect_image" sends incorrect_image, and any other type sends no field_name.
		 */
		private void addReport(final String reasonValue, final String type) {
			// The menu may still be open when called from the image option, so it is closed here;
			// dismissing an already dismissed dialog is harmless.
			if (dialog_settings != null) {
				dialog_settings.dismiss();
			}
			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("");
			progressDialog.setMessage("Reporting");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			String currentAppVersion = null;
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				currentAppVersion = pInfo.versionName;
			}
			catch (Exception e) {
			}

			String url =  Utils.URL + Utils.Co4;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("value", reasonValue));
			nameValuePairs.add(new BasicNameValuePair("company_id", flaggableId));
			nameValuePairs.add(new BasicNameValuePair("token", Utils.getSharedData(AvoidCompany.this, "token", "")));
			nameValuePairs.add(new BasicNameValuePair("version", currentAppVersion));
			nameValuePairs.add(new BasicNameValuePair("os", "android"));
			if (type.equals("Name")) {
				nameValuePairs.add(new BasicNameValuePair("field_name", "name"));
			} if (type.equals("Campaign")) {
				nameValuePairs.add(new BasicNameValuePair("field_name", "should_conflict"));
			}
			if (type.equals("incorrect_image")) {
				nameValuePairs.add(new BasicNameValuePair("field_name", "incorrect_image"));
			}
			Utilities.postData(url, nameValuePairs, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle response = msg.getData();
					// The progress dialog is closed on both success and error, so the screen never
					// stays blocked.
					progressDialog.dismiss();
					if (response.getString("error").length() == 0) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(activity,
								                             getResources().getString(R.string.reported),
								                             Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
								toast.show();
							}
						});
						// On success the correction dialog closes too; on error it stays open so
						// the user can retry.
						if (dialog_add_campaign != null) {
							dialog_add_campaign.dismiss();
						}
					}
					else {
						String title = getResources().getString(R.string.error);
						String message = getResources().getString(R.string.Could);
						Utilities.ShowErrorMessage(title, message, activity);
					} return false;
				}
			}));
		}
	}

	/**
	 * Posts ProductID and the token to the scan endpoint. doInBackground only builds the
	 * parameters, and the request itself starts from onPostExecute on the main thread. A reply
	 * containing "product" is stored in Utils.JSON_SCAN and opens AvoidProducts; otherwise a
	 * try-again toast is shown.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair>	pair;
		private ProgressHUD			mProgressHUD;
		JSONObject					jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(AvoidCompany.this, "", true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("product_id", ProductID));
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(AvoidCompany.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.SCAN, pair,
			                   new Handler(new Handler.Callback() {
				                   @Override
				                   public boolean handleMessage(Message msg) {
					                   Bundle res = msg.getData();

					                   if (res.getString("error").length() == 0) {
						                   final String JsonString = res.getString("data");
						                   AvoidCompany.this.runOnUiThread(new Runnable() {
							                   @Override
							                   public void run() {
								                   mProgressHUD.dismiss();
								                   try {
									                   // If parsing throws, jo keeps its earlier value
									                   // (null on a new task). The has check then throws,
									                   // and the second catch reports it without
									                   // navigating.
									                   jo = new JSONObject(JsonString);
									                   Utils.JSON_SCAN = jo.toString();
								                   }
								                   catch (Exception e) {
									                   AirbrakeNotifier.notify(e);
								                   }

								                   try {
									                   if (jo.has("product")) {

										                   Intent i = new Intent(AvoidCompany.this, AvoidProducts.class);
										                   startActivity(i);
										                   overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

									                   }
									                   else {

										                   Toast.makeText(AvoidCompany.this,AvoidCompany.this.getResources().getString(R.string.tryAgain),Toast.LENGTH_LONG)
										                        .show();
									                   }
								                   }
								                   catch (Exception e) {
									                   AirbrakeNotifier.notify(e);
								                   }
							                   }
						                   });
					                   }
					                   else {
						                   mProgressHUD.dismiss();
						                   Utilities.ShowErrorMessage("Error",
						                                              getString(R.string.network_disconnect),
						                                              AvoidCompany.this);
					                   } return false;
				                   }
			                   }));

		}
	}

	/**
	 * Adapter for the subsidiary strip. getItemId returns 0 for every row, and click handling uses
	 * the list index instead. Each row is sized from Utils.width: with a width of 1080, the row is
	 * 550 tall and 480 wide and the icon is 260 square.
	 */
	public class SubAdapter extends BaseAdapter {
		Context				context;
		int					resource;
		ArrayList<SubItem>	data;
		Typeface			tf;
		LayoutInflater		inflater;
		imgldr				il;

		public SubAdapter(Activity a, int listCb, ArrayList<SubItem> List) {
			context = a;
			resource = listCb;
			data = List;
			// Each adapter makes its own image loader, separate from the activity's il.
			il = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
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
			// Rows are always inflated anew; convertView is not reused
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();
				holder.itemholder = data.get(position);
				holder.Title = (TextView) row.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);
				holder.raw.getLayoutParams().height = Utils.width / 2 + 10;
				holder.raw.getLayoutParams().width = Utils.width / 2 - 60;
				holder.Icon.getLayoutParams().width = (Utils.width / 2 - 20) / 2;
				holder.Icon.getLayoutParams().height = (Utils.width / 2 - 20) / 2;
				holder.Title.setTypeface(tf);
				holder.Title.setText(holder.itemholder.getName());

				il.DisplayImage(holder.itemholder.getImage_url(), holder.Icon);

			}
			return row;
		}

		class Viewholder {
			SubItem			itemholder;
			RelativeLayout	raw;
			TextView		Title;
			ImageView		Icon;
		}
	}

	/**
	 * Adapter for the brand strip, built exactly like SubAdapter; brand taps are handled by the
	 * listener set on lvBrand in initComp.
	 */
	public class BraAdapter extends BaseAdapter {

		Context				context;
		int					resource;
		ArrayList<BraItem>	data;
		Typeface			tf;
		LayoutInflater		inflater;
		imgldr				il;

		public BraAdapter(Activity a, int listCb, ArrayList<BraItem> List) {
			context = a;
			resource = listCb;
			data = List;
			il = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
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
			// Rows are always inflated anew; convertView is not reused
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();

				holder.itemholder = data.get(position);

				holder.Title = (TextView) row.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);
				holder.raw.getLayoutParams().height = Utils.width / 2 + 10;
				holder.raw.getLayoutParams().width = Utils.width / 2 - 60;
				holder.Icon.getLayoutParams().width = (Utils.width / 2 - 20) / 2;
				holder.Icon.getLayoutParams().height = (Utils.width / 2 - 20) / 2;
				holder.Title.setTypeface(tf);
				holder.Title.setText(holder.itemholder.getName());

				il.DisplayImage(holder.itemholder.getImage_url(), holder.Icon);
			}
			return row;
		}

		class Viewholder {
			BraItem			itemholder;
			RelativeLayout	raw;
			TextView		Title;
			ImageView		Icon;

		}
	}

	/**
	 * Loads the company for this screen. doInBackground builds the parameters: the token only when
	 * one is stored, and company_id always from Utils.company_id. onPostExecute posts them to
	 * api/v3/companies/ followed by that same id.
	 */
	class getCMP extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair>	pair;
		private ProgressHUD			mProgressHUD;
		JSONObject					jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(AvoidCompany.this, "", true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			
			String token = Utils.getSharedData(AvoidCompany.this, "token", "");
			if (token.length() > 0) {
				pair.add(new BasicNameValuePair("token", token));
			}

			pair.add(new BasicNameValuePair("company_id", Utils.company_id));

			Log.e("CMPID", Utils.company_id);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Utilities.postData(Utils.URL + "api/v3/companies/" + Utils.company_id, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Bundle res = msg.getData();

					if (res.getString("error").length() == 0) {
						final String JsonString = res.getString("data");
						AvoidCompany.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressHUD.dismiss();
								// The main layout becomes visible only once a successful reply
								// arrives; on the error path it stays as the layout left it.
								main.setVisibility(View.VISIBLE);

								try {
									Log.e("Response", JsonString);
									jo = new JSONObject(JsonString);
								}
								catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									// org.json's getString returns the text "null" for a JSON
									// null, so this check and those below compare against that
									// string. Missing or empty wikitext hides both the wiki
									// section and its divider.
									if(!jo.getString("wikitext").equals("null") && !jo.getString("wikitext").isEmpty() && jo.getString("wikitext").length() != 0){
									Content = jo.getString("wikitext").toString();
									html.setText(Html.fromHtml(Content));
									}
									else{
										wikiSection.setVisibility(View.GONE);
										wikiDivider.setVisibility(View.GONE);
									}

									if (!jo.getString("company").equals("null")) {
										JSONObject cmp = jo.getJSONObject("company");
										// This id is what onClick copies back into
										// Utils.company_id before opening other screens.
										Company_id = cmp.getString("id");
										tvHeader.setText(cmp.getString("name"));
										il.DisplayImage(cmp.getString("image_url"), productIcon);
									}

									if (!jo.getString("campaigns").equals("null")) {

										JSONObject Camp = jo.getJSONObject("campaigns");
										// Counts are kept as strings, both for display and for the
										// "0" comparisons below.
										tvSuppNo.setText(Camp.getString("supporting_count"));
										tvConfNo.setText(Camp.getString("negative_count"));
										tvOtherNo.setText(Camp.getString("other_count"));

										String token = Utils.getSharedData(AvoidCompany.this, "token", "");
										actionTitle = Camp.getString("navigation_bar_title");
										// The title follows the same login rule as
										// showHideActionMenuLogin, now with the server's title
										// available.
										tvTitle.setText(token.length()>0?actionTitle:getString(R.string.sign_up_to_find_conflicts));
										imgActionLogin.setVisibility(token.length()>0?View.GONE:View.VISIBLE);
										
										tvSuppNo1.setText(Camp.getString("supporting_count"));
										tvConfNo1.setText(Camp.getString("negative_count"));
										tvOtherNo1.setText(Camp.getString("other_count"));

										// A zero count makes both matching rows unclickable, so
										// onClick never opens an empty Company_Conflict list.
										if (Camp.getString("supporting_count").equals("0")) {
											rlSupport.setClickable(false);
											rlSupport1.setClickable(false);
										}
										if (Camp.getString("negative_count").equals("0")) {
											rlConflict.setClickable(false);
											rlConflict1.setClickable(false);
										}
										if (Camp.getString("other_count").equals("0")) {
											rlOther.setClickable(false);
											rlOther1.setClickable(false);
										}

										// "0", "1" and "-1" each pick a theme: bar, asdf view,
										// status tint, back button drawable and
										// Utils.campaign_type. "0" shows the Natural block and
										// hides Support; the other two do the reverse. Any other
										// value leaves the layout's default colours.
										if (Camp.getString("avoid_support_or_neutral").equals("0")) {
											Natural.setVisibility(View.VISIBLE);
											Support.setVisibility(View.GONE);
											Bar.setBackgroundColor(Color.parseColor("#FF5C33"));
											RelativeLayout scan=(RelativeLayout)findViewById(R.id.asdf);
											scan.setBackgroundColor(Color.parseColor("#FF5C33"));
											backIcon.setImageResource(R.drawable.back_icon);
											tintManager.setTintColor(Color.parseColor("#FF5C33"));
											tvTitle.setTextColor(Color.parseColor("#ffffff"));
											back.setBackgroundResource(R.drawable.back1);
											Utils.campaign_type="0";
										}
										if (Camp.getString("avoid_support_or_neutral").equals("1")) {
											Natural.setVisibility(View.GONE);
											Support.setVisibility(View.VISIBLE);
											Bar.setBackgroundColor(Color.parseColor("#48b9a7"));
											RelativeLayout scan=(RelativeLayout)findViewById(R.id.asdf);
											scan.setBackgroundColor(Color.parseColor("#48b9a7"));
											backIcon.setImageResource(R.drawable.back_icon);
											tintManager.setTintColor(Color.parseColor("#48b9a7"));
											tvTitle.setTextColor(Color.parseColor("#ffffff"));
											back.setBackgroundResource(R.drawable.back3);
											Utils.campaign_type="1";
										}
										if (Camp.getString("avoid_support_or_neutral").equals("-1")) {
											Natural.setVisibility(View.GONE);
											Support.setVisibility(View.VISIBLE);
											Bar.setBackgroundColor(Color.parseColor("#E5222f"));
											RelativeLayout scan=(RelativeLayout)findViewById(R.id.asdf);
											scan.setBackgroundColor(Color.parseColor("#E5222f"));
											backIcon.setImageResource(R.drawable.back_icon);
											tintManager.setTintColor(Color.parseColor("#E5222f"));
											tvTitle.setTextColor(Color.parseColor("#ffffff"));
											back.setBackgroundResource(R.drawable.back2);
											Utils.campaign_type="-1";
										}
										// With no note, the whole title is bold. With a note, the
										// text is title + space + note: the bold span covers the
										// title and the regular span starts one past it. For a
										// 5-character title and a 4-character note, bold covers 0
										// to 5 and regular covers 6 to 10.
										if (!Camp.getString("top_campaign_target").equals("null")) {
											JSONObject jo5 = Camp.getJSONObject("top_campaign_target");
											TopCampId=jo5.getString("campaign_id");
											if(jo5.getString("campaign_note").equals("null")){
												SpannableStringBuilder SS = new SpannableStringBuilder(jo5.getString("campaign_title"));
                                                SS.setSpan(new CustomTypefaceSpan("", Bold), 0, jo5.getString("campaign_title").toString().length(),
                                                           Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                                tvInfo.setText(SS);
											}
											else{
	 	  										SpannableStringBuilder SS = new SpannableStringBuilder(jo5.getString("campaign_title") + " "
	 												+ jo5.getString("campaign_note"));
	 	  										SS.setSpan(new CustomTypefaceSpan("", Bold), 0, jo5.getString("campaign_title").toString().length(),
	 	  												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	 	  										SS.setSpan(new CustomTypefaceSpan("", Regualar), jo5.getString("campaign_title").toString().length() + 1,
	 	  												jo5.getString("campaign_title").toString().length() + 1 + jo5.getString("campaign_note").toString().length(),
	 	  												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	 	  										tvInfo.setText(SS);
											}
		 	  							}
									}

									// A JSON null or an empty array hides both the subsidiary
									// section and its strip. Otherwise each entry is appended to
									// SubList before the adapter is attached.
									if (jo.getString("subsidiaries").equals("null")) {
										relhor.setVisibility(View.GONE);
										subsidiariesSection.setVisibility(View.GONE);
									}
									else {
										JSONArray Sub = jo.getJSONArray("subsidiaries");
										Log.e("SUBD",""+Sub.length()); 
										if(Sub.length()==0){
											subsidiariesSection.setVisibility(View.GONE);
											relhor.setVisibility(View.GONE);
										}else{
											for (int i = 0; i < Sub.length(); i++) {
												JSONObject j = Sub.getJSONObject(i);
												SubList.add(new SubItem(j.getString("id"), j.getString("name"), j.getString("image_url")));
											}
											SubAdapter adp1 = new SubAdapter(AvoidCompany.this, R.layout.raw_bar, SubList);
											lvSub.setAdapter(adp1);
											lvSub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
													// A tapped subsidiary opens another instance of this
													// screen for that subsidiary's id.
													Utils.company_id = SubList.get(i).getId().toString();
													Intent i1 = new Intent(AvoidCompany.this, AvoidCompany.class);
													startActivity(i1);
													overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

												}
											});
										}

									}

									// Same rule as for subsidiaries: a null or empty brand list
									// hides the section and its strip.
									if (jo.getString("brands").equals("null")) {
										relhor1.setVisibility(View.GONE);
										brandsSection.setVisibility(View.GONE);
									}
									else {
										
										JSONArray Brand = jo.getJSONArray("brands");
										if(Brand.length()==0){
											relhor1.setVisibility(View.GONE);
											brandsSection.setVisibility(View.GONE);
										}else{
											for (int i = 0; i < Brand.length(); i++) {
												JSONObject j = Brand.getJSONObject(i);
												BraList.add(new BraItem(j.getString("id"), j.getString("name"), j.getString("image_url")));
											}
											BraAdapter adp = new BraAdapter(AvoidCompany.this, R.layout.raw_bar, BraList);
											lvBrand.setAdapter(adp);
										}
									}

									// Without a parent company the row is hidden, so the rlCmp
									// click, which needs Parent_id, cannot be reached.
									if (!jo.getString("parent_company").equals("null")) {
										JSONObject parent=jo.getJSONObject("parent_company");
										tvCmp.setText(parent.getString("name"));
										Parent_id=parent.getString("id");
									}
									else {
										rlCmp.setVisibility(View.GONE);
									}

								}
								catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					}
					else {
						// On a failed request the HUD is closed and a network error is shown; the
						// main layout is not made visible here.
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AvoidCompany.this);
					} return false;
				}
			}));
		}
	}

}
