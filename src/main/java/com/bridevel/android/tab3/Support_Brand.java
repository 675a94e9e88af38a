/*
 * Shows one brand's profile. On creation getBRAND posts the brand id held in Utils.brand_id, and
 * its reply handler fills in the header, the wikitext, the campaign counts, the stance colours,
 * the parent company and the product strip. Taps on rows write the static fields in Utils
 * (brand_id, campaign_type, treeType) before the next activity starts. ReportInaccuracy runs a
 * chain of dialogs that ends in one correction post. Lookup posts a tapped product's id and opens
 * AvoidProducts when the reply has a "product" key. ProductAdapter draws each strip item with a
 * bar sized by its share of positive ratings.
 */
package com.bridevel.android.tab3;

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
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomTypefaceSpan;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every row registered in initComp, and it tells them apart by comparing
 * view references, so a new clickable row needs both a registration and a branch there.
 */
public class Support_Brand extends ParentActivity implements View.OnClickListener {
	/**
	 * Set by the product strip's item click just before a Lookup starts, and read by
	 * Lookup.doInBackground, so it always holds the most recently tapped product's id.
	 */
	String ProductID ;
  TextView More;
	RelativeLayout back, Natural, NoAlter, Support, main , w1 , w2 , p1 , relhor ;
	imgldr il;
	SystemBarTintManager tintManager;
	ImageView productIcon, backIcon;
	TextView tvHeader, tvSupp, tvSuppNo, tvConfNo, tvOther, tvOtherNo,
			tvConf, tvSupp1, tvSuppNo1, tvConfNo1, tvConf1, tvOther1, tvOther2,
			tvOtherNo1, tvOther3, tvInfo, tvPro, tvSee1, tvFamily, tvCmp, tvReport, tvWiki;
	RelativeLayout Bar, btnSee1, A2 ;
	RelativeLayout rlCmp, rlFamily, rlSupport, rlConflict, rlOther,
			rlSupport1, rlConflict1, rlOther1, A, rlReport;
	Typeface Bold, Regualar;
    private WebView webView;
	/**
	 * Content keeps the raw wikitext HTML so the More toggle can re-parse it. It stays null when
	 * the reply has no wikitext. Brand_id comes from the reply's brand.id and is null until that
	 * reply is parsed. TopCampId holds the top campaign target's id.
	 */
	String Content,about=null, TopCampId, Brand_id;
	TextView html;
	/**
	 * Holds the current report flow. The correction dialog's back button reopens the menu through
	 * this field, so the field must point at a live ReportInaccuracy while those dialogs are open.
	 */
	ReportInaccuracy r;
	/**
	 * Filled from the reply's products array. The adapter and the item click listener share this
	 * same list, so a clicked position indexes straight into it.
	 */
	ArrayList<ProductItem> list = new ArrayList<ProductItem>() ;
	HorizontalListView lvPro ;
    TextView tvTitle;
    String  web ;
    private Dialog webViewDialog;
	 /**
	  * 0 means the wikitext is collapsed to 3 lines and 1 means it is expanded to 500. Each More
	  * click flips the value.
	  */
	 int more = 0 ;
    private RelativeLayout btClose;
    /**
     * Taken from campaigns.navigation_bar_title in the brand reply. Until that reply arrives it is
     * null, and showHideActionMenuLogin then falls back to the no_campaign_matches text.
     */
    private String actionTitle;
    private ImageView imgActionLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComp, because initComp finds every view by id and then
		// starts the network request whose handler writes into those views.
		setContentView(R.layout.support_brand);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
        initComp();

        // Kept as a field so the brand reply handler can later recolour the system bar to match
        // the brand's stance.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        // Translucent status bar from KitKat on; older versions hide the status bar spacer
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            ((RelativeLayout) findViewById(R.id.asdf)).setVisibility(View.GONE);
        }
	}

    /**
     * Sets or clears only the translucent-status bit, OR-ing it in or AND-ing with its complement,
     * so other window flags are left unchanged. The attributes then have to be written back with
     * setAttributes to take effect.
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
     * Binds every view and font, registers the click targets, and then starts getBRAND as the very
     * last step. That order ensures every view field is assigned before the reply handler writes
     * into it.
     */
    void initComp() {
		il = new imgldr(Support_Brand.this);
		backIcon = (ImageView) findViewById(R.id.close);
		// Both typefaces are created once here and reused by the report dialogs and the reply
		// handler through the outer instance.
		Regualar = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		html = (TextView) findViewById(R.id.html);
		html.setTypeface(Regualar);
		// Without a LinkMovementMethod, links in the HTML parsed from the wikitext would render
		// but would not respond to taps.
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
		tvOtherNo = (TextView) findViewById(R.id.a_tvOtherNo);
		tvOtherNo.setTypeface(Bold);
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
		
		rlReport = (RelativeLayout) findViewById(R.id.rlReport);
		tvOther = (TextView) findViewById(R.id.a_tvOther1);
		tvOther.setTypeface(Bold);
		tvInfo = (TextView) findViewById(R.id.a_tvInfo);
		tvInfo.setTypeface(Regualar);
		((TextView) findViewById(R.id.a2_tvBrandOwner)).setTypeface(Regualar);
		
		
		tvPro = (TextView) findViewById(R.id.a_tvPro);
		tvPro.setTypeface(Regualar);
		tvSee1 = (TextView) findViewById(R.id.a2_tvSee1);
		tvSee1.setTypeface(Bold);
		tvFamily = (TextView) findViewById(R.id.a2_tvFamily);
		tvFamily.setTypeface(Regualar);
		tvCmp = (TextView) findViewById(R.id.a2_tvCmp);
		tvCmp.setTypeface(Regualar);
		More = (TextView) findViewById(R.id. wiki_more);
		More.setTypeface(Regualar);
		tvReport = (TextView) findViewById(R.id.a2_tvReport);
		tvReport.setTypeface(Regualar);
		Bar = (RelativeLayout) findViewById(R.id.header);
		productIcon = (ImageView) findViewById(R.id.a_ivProduct);
		btnSee1 = (RelativeLayout) findViewById(R.id.a1_rlSeePro);
		A = (RelativeLayout) findViewById(R.id.A);
		rlCmp = (RelativeLayout) findViewById(R.id.a_rlCmp);
		rlSupport = (RelativeLayout) findViewById(R.id.rlSupport);
		rlConflict = (RelativeLayout) findViewById(R.id.rlConflict);
		rlOther = (RelativeLayout) findViewById(R.id.rlOther);
		rlSupport1 = (RelativeLayout) findViewById(R.id.rlSupport1);
		rlConflict1 = (RelativeLayout) findViewById(R.id.rlConflict1);
		rlOther1 = (RelativeLayout) findViewById(R.id.rlOther1);
		rlFamily = (RelativeLayout) findViewById(R.id.a2_rlFamily);
		main = (RelativeLayout) findViewById(R.id.SupportBrand);
		w1 = (RelativeLayout) findViewById(R.id.w1);
		w2 = (RelativeLayout) findViewById(R.id.w2);
		p1 = (RelativeLayout) findViewById(R.id.p1);

		imgActionLogin = (ImageView) findViewById(R.id.imgActionLogin);

		// These rows send their clicks to this activity's onClick. Later, setClickable(false) in
		// the reply handler can switch off a row whose count is zero, because it runs after this
		// registration has made the row clickable.
		rlSupport.setOnClickListener(this);
		rlConflict.setOnClickListener(this);
		rlOther.setOnClickListener(this);

		rlSupport1.setOnClickListener(this);
		rlConflict1.setOnClickListener(this);
		rlOther1.setOnClickListener(this);
		rlFamily.setOnClickListener(this);
		More.setOnClickListener(this);
		rlCmp.setOnClickListener(this);
		rlReport.setOnClickListener(this);
		imgActionLogin.setOnClickListener(this);
		 
		back = (RelativeLayout) findViewById(R.id.back);
		// Routing through onBackPressed gives this button the same reverse slide animation as the
		// hardware back key.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		relhor =(RelativeLayout)findViewById(R.id.relhor);
		// The strip's height is half the screen width stored in Utils.width, so a width of 1080
		// gives a height of 540.
		relhor.getLayoutParams().height = Utils.width/2;

		lvPro =(HorizontalListView)findViewById(R.id.a2_lvPro);

		
		// Runs last so that every field the reply handler touches has already been assigned.
		new getBRAND().execute();

	}

	@Override
	protected void onResume() {
		// Re-checks the login state on every return to the screen, for example after Login1
		// finishes, so the title and the login icon reflect the current token.
		super.onResume();

		showHideActionMenuLogin();
	}

	/**
	 * A non-empty stored token counts as logged in. In that case the login icon is hidden and the
	 * campaign title is shown. Otherwise the icon is shown and the title invites the user to sign
	 * up.
	 */
	private void showHideActionMenuLogin() {
		String token = Utils.getSharedData(this, "token", "");
		if (token.length() > 0) {
			imgActionLogin.setVisibility(View.GONE);
			tvTitle.setText(actionTitle != null ? actionTitle : getString(R.string.no_campaign_matches));
		} else {
			imgActionLogin.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.sign_up_to_find_conflicts);
		}

	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Copied before any branch so that every target screen sees this brand's id. Until the
		// brand reply sets Brand_id, the value copied is null.
		Utils.brand_id = Brand_id;
		 if (v == rlCmp) {
			 i = new Intent(Support_Brand.this, AvoidCompany.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);

		} else  if (v == rlFamily) {
			 Utils.treeType = "Brand";
			 Utils.brand_id = Brand_id;
			 i = new Intent(Support_Brand.this, Tree.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			
		}else if( v == rlSupport || v == rlSupport1 ){
			Utils.campaign_type = "1";
			i =new Intent(Support_Brand.this , Brand_Conflict.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
		}else if( v == rlConflict || v == rlConflict1 ){
			Utils.campaign_type = "-1";
			i =new Intent(Support_Brand.this , Brand_Conflict.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
		}else if( v == rlOther || v == rlOther1 ){
			Utils.campaign_type = "0";
			i =new Intent(Support_Brand.this , Brand_Conflict.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
		}else if (v == rlReport){
			String token = Utils.getSharedData(this, "token", "");
	  
			   if( token.length() > 0 ){
			
			  Utils.brand_id = Brand_id ;
			   
				   // The new flow is stored in r because its correction dialog later calls
				   // r.showReportInaccuracies to go back to the menu.
				   r =  new ReportInaccuracy(Support_Brand.this ,"Brand" ,Utils.brand_id);
			   		r.showReportInaccuracies();
				 
			   }else{
				   i =new Intent(Support_Brand.this , Login1.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			   }
		}else if( v == More ){
			if( more == 0 ){
				more = 1 ;
				html.setText(Html.fromHtml(Content));
				More.setText(getResources().getString(R.string.show_less));
				html.setMaxLines(500);
			}else{
				more = 0 ;
				html.setMaxLines(3);
				html.setText(Html.fromHtml(Content));
				More.setText(getResources().getString(R.string.show_more));
			}

		}else if (v.getId() == R.id.imgActionLogin) {
			i = new Intent(this, Login1.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
	}

	/**
	 * Builds a title-less dialog that fills the screen and is anchored at the top. Its key
	 * listener returns true for every key, which consumes the back key too, so only an explicit
	 * dismiss closes it. From GetScreenDimensions, index 0 is used as the width and index 1 as the
	 * height.
	 */
	public Dialog ShowMenuDialog(Activity activity, int layout) {
		final Dialog dialog = new Dialog(activity, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		int size[] = Utilities.GetScreenDimensions(activity);

		// The window attributes are edited in place before show, so the size and gravity apply
		// when the dialog first appears.
		dialog.getWindow().getAttributes().width = size[0];
		dialog.getWindow().getAttributes().height = size[1];
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		dialog.show();
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Adds the left-to-right transition to the normal finish, mirroring the forward transition
		// used when screens open.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}



	/**
	 * Drives the brand report flow. A menu offers a name correction, a campaign correction or an
	 * incorrect-image report. The first two open a correction dialog, the image option reports at
	 * once, and every path ends in addReport. As an inner class it uses the outer typefaces,
	 * resources, package manager and the field r.
	 */
	public class ReportInaccuracy{
		private Activity activity;
		private String TAG = "ReportInaccuracy";
		private Dialog dialog_settings;
		private Dialog dialog_add_campaign;
		TextView tvPrice;
		private String flaggable, flaggableId;
		/**
		 * flaggableId is what addReport sends as brand_id. The activity passes in Utils.brand_id,
		 * which onClick has just refreshed from Brand_id.
		 */
		public ReportInaccuracy (Activity activity ,String flagabble ,String flaggableId){
			this.activity = activity ;
			this.flaggable = flagabble;
			this.flaggableId = flaggableId;
			
		}

		public void showReportInaccuracies() {



			// The menu is stored so that addReport can dismiss it whichever option led there.
			dialog_settings = ShowMenuDialog(activity, R.layout.brand_report);

			((TextView) dialog_settings.findViewById(R.id.report_tvName)).setTypeface(Regualar);
			((TextView) dialog_settings.findViewById(R.id.report_tvImage)).setTypeface(Regualar);
			((TextView) dialog_settings.findViewById(R.id.report_tvConflict)).setTypeface(Regualar);




			dialog_settings.findViewById(R.id.report_ivClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_settings.dismiss();
				}
			});
			// The menu closes before the correction dialog opens, so only one full-screen dialog
			// is up at a time.
			dialog_settings.findViewById(R.id.report_rlConflict).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_settings.dismiss();
					showCorrecterDialog("Campaign");
				}
			});
			dialog_settings.findViewById(R.id.report_rlName).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				dialog_settings.dismiss();

					showCorrecterDialog("Name");
				}
			});
			// This option does not dismiss the menu itself, because addReport dismisses
			// dialog_settings first. The value sent is an empty string.
			dialog_settings.findViewById(R.id.report_rlImage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					addReport("", "incorrect_image");
				}
			});




		}




		/**
		 * Builds the correction dialog from an inflated layout. For type "Campaign" it wires live
		 * search suggestions. For "Name" it shows a submit button that sends the typed text. Any
		 * other type gets neither.
		 */
		public void showCorrecterDialog(final String type){
			dialog_add_campaign = new Dialog(activity, R.style.ThemeDialogCustom);
			dialog_add_campaign.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_add_campaign.getWindow().setWindowAnimations(R.style.DialogAnimation);
			final	LinearLayout layout_messages = (LinearLayout) View.inflate(
					activity,
					R.layout.layout_report_inaccuracies_add_campaign,
					null);
			layout_messages.findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);

			// Back closes this dialog and reopens the menu through the outer field r rather than
			// through this instance.
			layout_messages.findViewById(R.id.linearlayout_additional_header_back_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_add_campaign.dismiss();
					r.showReportInaccuracies();
				}
			});

            ImageView Close = (ImageView)layout_messages.findViewById(R.id.ivCloseDia);
            Close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog_add_campaign.dismiss();

                }
            });

			// Sized like ShowMenuDialog but without its key listener, so key events here get
			// Dialog's default handling.
			dialog_add_campaign.setContentView(layout_messages);
			int size[] = Utilities.GetScreenDimensions(activity);

			dialog_add_campaign.getWindow().getAttributes().width = size[0];
			dialog_add_campaign.getWindow().getAttributes().height = size[1];
			dialog_add_campaign.getWindow().getAttributes().gravity = Gravity.TOP;
			dialog_add_campaign.show();

			// The remaining setup runs after show and finds its views in layout_messages, which is
			// the dialog's content view.
			if(type.equals("Campaign")) {
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.missing_campaign_conflict));
				addTextListener(type);
			}else if(type.equals("Name")){

				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
				((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.enter_brand_name));
				((TextView) layout_messages.findViewById(R.id.tvsubmit)).setTypeface(Bold);
				RelativeLayout additional_header_gear_icon = (RelativeLayout) layout_messages.findViewById(R.id.submit);
				additional_header_gear_icon.setVisibility(View.VISIBLE);
				additional_header_gear_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// An empty field sends nothing. Non-empty text is sent as the value, with
						// field_name "name" because type is "Name".
						if( ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().length() > 0){
							addReport(((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().toString(),type);
						}
					}
				});
			}
		}






		/**
		 * Every text change starts a new search with the field's full current text. Overlapping
		 * replies are sorted out in searchCampaigns' callback, which drops any reply whose term no
		 * longer matches the field.
		 */
		private void addTextListener(final String type) {
			final EditText txt_missing_campaign = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
			txt_missing_campaign.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

					Log.d(TAG, "Text changed to: " + txt_missing_campaign.getText());

					searchCampaigns(txt_missing_campaign.getText().toString(),type);

				}
			});

		}

		/**
		 * Searches only for terms longer than 2 characters, so "ab" sends nothing and "abc" posts.
		 * The endpoint depends on type, and a type that matches no branch leaves url empty. Within
		 * this class only "Campaign" reaches this method, through addTextListener.
		 */
		private void searchCampaigns(final String searchTerm, final String type) {





			if(searchTerm.length() > 2) {

				final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) dialog_add_campaign.findViewById(R.id.linearlayout_autosuggest_missing_campaign);


				String url = "";
				if(type.equals("Campaign")) {
					url = Utils.URL + Utils.C12;
				}else if(type.equals("CompanyOwnership")) {
					url = Utils.URL + Utils.ALTER;
				}else if(type.equals("Owner")) {
					url = Utils.URL + Utils.B2;
				}
				// The request carries a single "term" pair.
				List<NameValuePair> params = new ArrayList<NameValuePair>(1);
				params.add(new BasicNameValuePair("term", searchTerm));
				// The callback treats an empty "error" string in the reply bundle as success and
				// reads the JSON array text from "data". Any other outcome shows the
				// network_disconnect message.
				Utilities.postData(url, params, new android.os.Handler(new android.os.Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {


						Bundle response = msg.getData();
						if(response.getString("error").length() ==0) {

							final String campaignJsonString = response.getString("data");
							Log.d(TAG, "Got campaignJson: " + campaignJsonString);

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A reply for a term that no longer matches the field is
									// ignored, so only the latest term's results are listed.
									EditText field = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
									if (!field.getText().toString().equals(searchTerm))
										return;
									// Old suggestions are cleared only once a reply for the
									// current term has arrived, so the list never mixes two terms.
									linearlayout_autosuggest_missing_campaign.removeAllViews();
									JSONArray jsonCampaigns = null;
									try {
										jsonCampaigns = new JSONArray(campaignJsonString);
										for (int i = 0; i < jsonCampaigns.length(); i++) {
											final LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_list_search_results, null);
											layout.findViewById(R.id.search_result_icon).setBackgroundResource(R.drawable.campaign_new);
											TextView Name = (TextView) layout.findViewById(R.id.search_result_title);
											Name.setTypeface(Regualar);
											// A row's label uses "title" when the entry has one
											// and falls back to "name". The entry's "id" becomes
											// the value sent if the row is tapped.
											if (jsonCampaigns.getJSONObject(i).has("title")) {
												 Name.setText(jsonCampaigns.getJSONObject(i).getString("title"));
											} else
												 Name.setText(jsonCampaigns.getJSONObject(i).getString("name"));


											final String campaignId = jsonCampaigns.getJSONObject(i).getString("id");

											layout.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Tapping a suggestion reports that campaign's id
													// with type "Campaign", which addReport maps to
													// field_name "should_conflict".
													addReport(campaignId, type);
												}
											});
											linearlayout_autosuggest_missing_campaign.addView(layout);
										}
									} catch (JSONException e) {
										// A malformed reply is reported to AirbrakeNotifier. Rows
										// added before the failing entry stay in the list.
										AirbrakeNotifier.notify(e);
									}
								}
								});
			}else
							Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect), activity);
						// Returning false lets the Handler's own handleMessage run as well, which
						// does nothing for a plain Handler.
						return false;

					}
				}));

			}


		}


		/**
		 * Closes the menu, shows a non-cancelable progress dialog and posts the report to
		 * Utils.URL + Utils.Co4. On success it shows a toast and closes the correction dialog. On
		 * failure it shows an error, and the correction dialog stays open.
		 */
		private void addReport(String value, final String type) {
			if( dialog_settings != null)
				dialog_settings.dismiss();
			final  ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("");
			progressDialog.setMessage("Reporting");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Stays null if the package lookup throws, because the exception is swallowed and the
			// version pair is still added.
			String currentAppVersion = null;
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				currentAppVersion = pInfo.versionName;
			} catch (Exception e) {}

			final String url = Utils.URL + Utils.Co4;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("value", value));
			params.add(new BasicNameValuePair("brand_id", flaggableId));
			params.add(new BasicNameValuePair("token", Utils.getSharedData(Support_Brand.this, "token", "")));
			params.add(new BasicNameValuePair("version", currentAppVersion));
			params.add(new BasicNameValuePair("os", "android"));

			// Types map to field names as follows: "Name" to "name", "Campaign" to
			// "should_conflict", and "incorrect_image" to itself. Any other type sends no
			// field_name pair.
			if(type.equals("Name"))
				params.add(new BasicNameValuePair("field_name", "name"));
			 if(type.equals("Campaign"))
				params.add(new BasicNameValuePair("field_name", "should_conflict"));
			if(type.equals("incorrect_image"))
				params.add(new BasicNameValuePair("field_name", "incorrect_image"));

			Utilities.postData(url, params, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Bundle response = msg.getData();
					// The progress dialog is dismissed before the branch, so it closes on both
					// success and failure.
					progressDialog.dismiss();
					if (response.getString("error").length() == 0) {

						activity.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(activity, getResources().getString(R.string.reported), Toast.LENGTH_SHORT);
								// The toast is centred at the bottom and raised 150 pixels from
								// the bottom edge.
								toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 150);
								toast.show();
							}
						});
						// This can be null when no correction dialog has ever been opened, for
						// example when the image option was the first choice.
						if(dialog_add_campaign != null) {
							dialog_add_campaign.dismiss();
						}
					}else {
						Utilities.ShowErrorMessage(getResources().getString(R.string.error), getResources().getString(R.string.Could), activity);
					}
					return false;
				}
			}));
		}


		}




	/**
	 * Looks up a tapped product. doInBackground only builds the product_id and token pairs, and
	 * the actual post starts from onPostExecute on the UI thread. A reply containing "product" is
	 * stored and opens AvoidProducts. Any other successful reply shows the tryAgain toast.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Support_Brand.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<>();
			
			pair.add(new BasicNameValuePair("product_id",ProductID));
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Support_Brand.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The post targets Utils.URL + Utils.SCAN, with the same "error" and "data" bundle
			// keys as the other requests.
			Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle response = msg.getData();
							if (response.getString("error").length() == 0) {
								final String JsonString = response.getString("data");

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mProgressHUD.dismiss();
										try {
											// If parsing fails, jo stays as it was (null on the
											// first lookup). The has check below then throws, and
											// the second try reports it, so no screen opens.
											jo = new JSONObject(JsonString);
											// The whole reply is kept in the static
											// Utils.JSON_SCAN before AvoidProducts starts.
											Utils.JSON_SCAN = jo.toString();
										} catch (Exception e) {AirbrakeNotifier.notify(e);}



										try {
											if ( jo.has("product")) {

												Intent i = new Intent(Support_Brand.this,
														AvoidProducts.class);
												startActivity(i);
												overridePendingTransition(R.anim.pull_in_right,
														R.anim.push_out_left);

											} else {
												Toast.makeText(Support_Brand.this,
														getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e1) {AirbrakeNotifier.notify(e1);}

									}
								});

							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect), Support_Brand.this);
							}
							return false;
						}
					}));

		}

	}

	/**
	 * Loads the brand shown on this screen. The request is built in doInBackground and posted from
	 * onPostExecute. The reply handler then fills each section in turn, and each section is
	 * guarded by a has check and a "null" text check. The fields id, name, positive_count,
	 * negative_count and image_url are reused for every product in the loop.
	 */
	class getBRAND extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		
		String id = null,  name = null, positive_count = null, negative_count = null,
                image_url = null ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Support_Brand.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<>();

			String token = Utils.getSharedData(Support_Brand.this, "token", "");
			// The token is added only when one is stored, so an anonymous request carries only
			// brand_id.
			if (token.length() > 0)
				pair.add(new BasicNameValuePair("token", Utils.getSharedData(Support_Brand.this,	"token", "")));
            pair.add(new BasicNameValuePair("brand_id",Utils.brand_id));
            return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The brand id appears in the path as well as in the body. For a brand_id of "42" the
			// URL is Utils.URL + "api/v3/brands/42".
			Utilities.postData(Utils.URL + "api/v3/brands/"+Utils.brand_id, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle response = msg.getData();
							if (response.getString("error").length() == 0) {
								final String JsonString = response.getString("data");

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mProgressHUD.dismiss();
										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
                                            AirbrakeNotifier.notify(e);
                                        }



										// The main layout is made visible only on this success
										// path, after the HUD has closed.
										main.setVisibility(View.VISIBLE);
										try {
											// org.json returns the text "null" for a JSON null,
											// hence the string comparison. When wikitext is absent
											// or null, w1 and w2 are hidden and Content stays
											// null.
											if ( !jo.has("wikitext") || jo.getString("wikitext")
                                                    .toString().equals("null")) {

                                                w1.setVisibility(View.GONE);
												w2.setVisibility(View.GONE);
												
                                               
                                            } else {
												 Content = jo.getString("wikitext").toString();
				    					            html.setText(Html.fromHtml(Content )) ;
                                            }


                                            // Brand_id is set here, and onClick copies it into
                                            // Utils.brand_id for every later screen and report.
                                            if (jo.has("brand") && !jo.getString("brand")
                                                    .equals("null")) {
												JSONObject cmp = jo.getJSONObject("brand");
												Brand_id = cmp.getString("id");
												 tvHeader.setText(cmp.getString("name"));
				    					        il.DisplayImage(cmp.getString("image_url"), productIcon);

				    					        

                                            }
                                            if (!jo.has("campaigns") || jo.getString("campaigns")
                                                    .equals("null")) {

                                            } else {
												// Each count is shown in both row sets. A count of
												// "0" disables both rows of that kind, so
												// Brand_Conflict is never opened for an empty list.
												JSONObject Camp = jo.getJSONObject("campaigns");
					    								          tvSuppNo.setText(Camp.getString("supporting_count"));
					    					        tvConfNo.setText(Camp.getString("negative_count"));
					    					        tvOtherNo.setText(Camp.getString("other_count"));
                                               String token = Utils.getSharedData(Support_Brand.this, "token", "");
					    					    // actionTitle is saved so that onResume can restore
					    					    // it after a login. The title and the login icon are
					    					    // also set here right away, because onResume already
					    					    // ran before this reply arrived.
					    					    actionTitle = Camp.getString("navigation_bar_title");
					    					    tvTitle.setText(token.length() > 0 ? actionTitle : getString(R.string.sign_up_to_find_conflicts));
                                                imgActionLogin.setVisibility(token.length() > 0 ? View.GONE : View.VISIBLE);
					    					        if(Camp.getString("supporting_count").equals("0")) {
                                                        rlSupport.setClickable(false);
					    					            rlSupport1.setClickable(false);
					    					        }
				    					            if(Camp.getString("negative_count").equals("0")) {
                                                        rlConflict.setClickable(false);
					    					        	rlConflict1.setClickable(false);
				    					            }
				    					            if(Camp.getString("other_count").equals("0")) {
                                                        rlOther.setClickable(false);
					    					            rlOther1.setClickable(false);
				    					            }
                                                    tvSuppNo1.setText(Camp.getString("supporting_count"));
                                                    tvConfNo1.setText(Camp.getString("negative_count"));
                                                    tvOtherNo1.setText(Camp.getString("other_count"));


                                                    // Only the values "0", "1" and "-1" restyle the
                                                    // screen. Each one recolours the header, the status
                                                    // spacer and the tint, picks a back drawable and
                                                    // sets Utils.campaign_type. "0" shows Natural and
                                                    // hides Support, while the other two do the reverse.
                                                    // Any other value leaves the default styling.
                                                    if(Camp.getString("avoid_support_or_neutral").equals("0")){
                                                        Natural.setVisibility(View.VISIBLE);
                                                        Support.setVisibility(View.GONE);
                                                        Bar.setBackgroundColor(Color.parseColor("#FF5C33"));
														((RelativeLayout) findViewById(R.id.asdf)).setBackgroundColor(Color.parseColor("#FF5C33"));
                                                        backIcon.setImageResource(R.drawable.back_icon);
                                                        tintManager.setTintColor(Color
                                                                .parseColor("#FF5C33"));
                                                        tvTitle.setTextColor(Color.parseColor("#ffffff"));
                                                        back.setBackgroundResource(R.drawable.back1);
                                                        Utils.campaign_type = "0";
                                                    }
                                                    if(Camp.getString("avoid_support_or_neutral").equals("1")){
                                                        Natural.setVisibility(View.GONE);
                                                        Support.setVisibility(View.VISIBLE);
                                                        Bar.setBackgroundColor(Color.parseColor("#48b9a7"));
														((RelativeLayout) findViewById(R.id.asdf)).setBackgroundColor(Color.parseColor("#48b9a7"));
                                                        backIcon.setImageResource(R.drawable.back_icon);
                                                        tintManager.setTintColor(Color
                                                                .parseColor("#48b9a7"));
                                                        tvTitle.setTextColor(Color.parseColor("#ffffff"));
                                                        back.setBackgroundResource(R.drawable.back3);
                                                        Utils.campaign_type = "1";
                                                    }
                                                    if(Camp.getString("avoid_support_or_neutral").equals("-1")){


                                                        Natural.setVisibility(View.GONE);
                                                        Support.setVisibility(View.VISIBLE);
                                                        Bar.setBackgroundColor(Color.parseColor("#E5222f"));
                                                        ((RelativeLayout) findViewById(R.id.asdf)).setBackgroundColor(Color.parseColor("#E5222f"));
                                                        backIcon.setImageResource(R.drawable.back_icon);
                                                        tintManager.setTintColor(Color
                                                                .parseColor("#E5222f"));
                                                        tvTitle.setTextColor(Color.parseColor("#ffffff"));
                                                        back.setBackgroundResource(R.drawable.back2);
                                                        Utils.campaign_type = "-1";
                                                    }

                                                    // tvInfo is set only when a top campaign target is
                                                    // present. Otherwise it keeps its layout text.
                                                    if (!Camp.getString("top_campaign_target").equals("null")) {

                                                        JSONObject jo5 = Camp.getJSONObject("top_campaign_target");
                                                        TopCampId = jo5.getString("campaign_id");

														if( jo5.getString("campaign_note").equals("null")){
															 SpannableStringBuilder SS = new SpannableStringBuilder( jo5.getString("campaign_title"));
														    SS.setSpan( new CustomTypefaceSpan("", Bold), 0,
														    		 jo5.getString("campaign_title").toString().length(),
												    				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
														    tvInfo.setText(SS);
														}else{
																    // Title in bold, note after the separating space in regular
																    SpannableStringBuilder SS = new SpannableStringBuilder( jo5.getString("campaign_title") +(" ")+ jo5.getString("campaign_note"));
																    SS.setSpan( new CustomTypefaceSpan("", Bold), 0,
														    		 jo5.getString("campaign_title").toString().length(),
												    				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
															    // With a title "Abc" and a note "de", the text is
															    // "Abc de". Bold covers 0 to 3 and regular covers 4
															    // to 6, which skips the space at index 3.
															    SS.setSpan(new CustomTypefaceSpan("", Regualar), jo5.getString("campaign_title").toString().length()+1,
														    		 jo5.getString("campaign_title").toString().length()+1 + jo5.getString("campaign_note").toString().length(),
												    				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
														   
														    tvInfo.setText(SS);
														}
													}
                                            }
                                            // Shows the owning company's name and stores its id in
                                            // the static Utils.company_id.
                                            if (jo.has("parent") && !jo.getString("parent")
                                                    .equals("null")) {

                                                JSONObject Parent = jo.getJSONObject("parent");
                                                tvCmp.setText(Parent.getString("name"));
                                                Utils.company_id = Parent.getString("id");

                                            }
                                            // A missing or null products array, or an empty one,
                                            // hides relhor and p1. With an empty array the loop
                                            // runs zero times, but the adapter and click listener
                                            // are still set on the empty list.
                                            if (!jo.has("products") || jo.getString("products")
                                                    .equals("null")) {

                                                relhor.setVisibility(View.GONE);
                                                p1.setVisibility(View.GONE);

                                            } else {

                                                JSONArray jsonCompany = jo.getJSONArray("products");
                                                if (jsonCompany.length() == 0) {
                                                    relhor.setVisibility(View.GONE);
                                                    p1.setVisibility(View.GONE);
                                                }

                                                    for (int i = 0; i < jsonCompany.length(); i++) {
                                                        // This local jo shadows the field jo for the rest of
                                                        // the loop body. A product without "image_url" is
                                                        // stored with the text "null".
                                                        JSONObject jo = jsonCompany.getJSONObject(i);

                                                    id = jo.getString("id");
                                                    name = jo.getString("name");
                                                    positive_count = jo.getString("positive_count");
                                                    negative_count = jo.getString("negative_count");
                                                    if (jo.has("image_url"))
                                                        image_url = jo.getString("image_url");
                                                    else
                                                        image_url = "null";


                                                    list.add(new ProductItem(id, name, positive_count, negative_count,
                                                            image_url, 0));

                                                }
                                                // The list is appended to and never cleared.
                                                // getBRAND runs once per onCreate, so each activity
                                                // instance fills it once.
                                                ProductAdapter adp = new ProductAdapter(Support_Brand.this,
                                                        R.layout.raw_prdct, list);
                                                lvPro.setAdapter(adp);
                                                lvPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                        // The position matches list because the adapter
                                                        // displays that same list in the same order.
                                                        ProductID = list.get(position).getId().toString();
                                                        new Lookup().execute();


                                                    }
                                                });

                                            }
                                        } catch (Exception e1) {
												// Any exception in the parsing sections lands here,
												// so every section after the failing one is skipped.
												// The report sent to AirbrakeNotifier carries the
												// brand id and the stored token.
												HashMap<String, String> map = new HashMap<String ,String>();
												map.put("brand_id", String.valueOf(Brand_id));
												String token = Utils.getSharedData(Support_Brand.this, "token", "");
												if (token != null)
													map.put("token", token.toString());
												AirbrakeNotifier.notify(e1, map);
											}
									}
								});

							} else {
								// The HUD is also dismissed on the error path, before the network
								// message is shown.
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect), Support_Brand.this);
							}
							return false;
						}
					}));

		}

	}

	/**
	 * Adapts the product list for the horizontal strip. Every size is derived from half of
	 * Utils.width, and the adapter holds its own imgldr and the light typeface.
	 */
	public class ProductAdapter extends BaseAdapter{

		int resource ;
		ArrayList<ProductItem> data;
		LayoutInflater inflater;
		imgldr il;
		Context context;
		Typeface tf;
		  public ProductAdapter(Activity activity, int listCb , ArrayList<ProductItem> list) {
				this.context = activity;
				this.resource = listCb ;
				this.data = list;
				il = new imgldr(context);
				tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");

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
			// Every item reports id 0. The strip's click listener uses the position, so the id is
			// never needed.
			return 0;
		}

		/**
		 * Each call inflates a new row from resource and fills it from the item at position. The
		 * row's height and width, the icon's size, the title and the rating bar are all set here.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null ;
		if( row == null){
			inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent , false);

			Viewholder holder = new Viewholder();
			holder.itemholder = data.get(position);

			holder.Title = (TextView) row.findViewById( R.id.raw_product_title);
			holder.raw =(RelativeLayout)row.findViewById(R.id.raw_prdct1);
			holder.bar =(RelativeLayout)row.findViewById(R.id.green);
			holder.Icon = (ImageView) row.findViewById( R.id.raw_product_img);

			// With Utils.width at 1080, a row is 558 high and 520 wide, and its icon is 260 by
			// 260.
			holder.raw.getLayoutParams().height = (Utils.width / 2) + 18;
			holder.raw.getLayoutParams().width = (Utils.width/2)-20;
			holder.Icon.getLayoutParams().width = ((Utils.width/2)-20)/2 ;
			holder.Icon.getLayoutParams().height = ((Utils.width/2)-20)/2 ;
			holder.Title.setTypeface(tf);

			holder.Title.setText(holder.itemholder.getName());

					il.DisplayImage(holder.itemholder.getImage_url(), holder.Icon);

			// Bar width shows the share of positive ratings; grey when there are none
			if (holder.itemholder.getNegative_count()
					.toString().equals("0") && holder.itemholder.getPositive_count()
					.toString().equals("0")) {
				// When neither rating count is above zero, the bar spans the full row width of
				// (Utils.width/2)-20.
				holder.bar
				.setBackgroundColor(Color.parseColor("#d3d3d3"));
			holder.bar.getLayoutParams().width = ((Utils.width/2)-20);
			
			}else{
				
				// The percentage is integer-truncated. With p=3 and n=1, total is 4 and pos is 75,
				// so a 1080 screen gives w = 520*75/100 = 390.
				int p =	Integer.parseInt(holder.itemholder.getPositive_count());
				int n = Integer.parseInt(holder.itemholder.getNegative_count());
				int total = p + n ;
				int pos = ( p * 100 ) /  total ;
				int w = (((Utils.width/2)-20) * pos ) / 100 ;
				
				holder.bar
				.setBackgroundColor(Color.parseColor("#48B9A7"));
			holder.bar.getLayoutParams().width = w ;
			}

			}
				
			return row;

		}
		
		 /**
		  * Groups the row's views with the item they display while getView fills them.
		  */
		 class Viewholder{
			 
			 RelativeLayout raw ,  bar ;
			 ImageView Icon;
			 TextView Title; 
			 ProductItem itemholder;
	    }
	}

}
