/*
 * Shows one campaign, picked by the static Utils.camp_id, and lets a signed-in user join or leave
 * it, set a support level, switch push notifications and email updates, and share it. onCreate
 * binds the views and starts getCampaign. The parsed reply fills the screen and sets the
 * membership state (join, notifications, email_updates, support_level1) that the click handlers
 * and SupportDialog read later. Each server call is an AsyncTask whose doInBackground only builds
 * form pairs; onPostExecute passes them to Utilities.postData with a Handler, and the callback
 * applies the JSON reply on the UI thread. The intents started here carry no extras, so values
 * meant for the next screen are left in static Utils fields.
 */
package com.bridevel.android.tab2.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.MyApplication;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.GPSTracker;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.Cam_cmnt;
import com.bridevel.android.tab2.CampaignList;
import com.bridevel.android.tab2.CompaniesList;
import com.bridevel.android.tab2.PplTalk;
import com.bridevel.android.tab2.utils.CampaignShareUtils;
import com.bridevel.android.tab4.UserProfile;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A single onClick serves the main-screen rows, the join button and the show-more link by
 * comparing the clicked view with stored fields. Back and Setting get their own listeners.
 */
public class CampaignDetailActivity extends ParentActivity implements View.OnClickListener {

	CustomImage ProfilePic,Avtar;
	SystemBarTintManager tintManager;
	RelativeLayout rlCmp,rlCampOrga,rlFrnd,rlCategory,w1,w2,rlSpent,rlNewCmp,rlPplJoin,rlCreator;
	LinearLayout rlMain;
	TextView tvNewCmp, tvPplJoin,tvTitle, tvSpent, tvMore, tvCmpNotify, tvCmp, tvMember,tvAddress,tvPpl,tvUser,tvContent,tvFrnd,tvCreator,tvOrganizer;
	TextView tvInvol,tvActivity,tvJoin,tvDesc,tvCampOrga,html;
	ImageView icon;
	imgldr il;
	String about = null;
	/**
	 * 1 while the user counts as a member, 0 otherwise. It is set from the reply's "member" object
	 * and flipped locally on join or leave, before the server answers.
	 */
	int join = 0;
	String campaign_category_name = null,campaign_category_id = null;
	GPSTracker gpsTracker;
	Bundle b;
	Typeface Regular, Bold;
	CheckBox chkAllowEmailUpdate;
	/**
	 * Holds "true" or "false" as text, because server member fields are copied in as strings. The
	 * email switch and Noti1 compare against these exact words.
	 */
	String email_updates = "false";

	RelativeLayout Back,Setting, btnJoin;
	Dialog SupportLevel,InviteFrnds;
	/**
	 * 0 while the description is clamped to three lines, 1 while it is expanded.
	 */
	int more = 0;
	/**
	 * noti carries "1" or "0" for the next Noti request. notifications mirrors the confirmed push
	 * setting as "true" or "false". support_level is the value the next Support request sends.
	 */
	String noti,support_level, notifications, web;
	/**
	 * Text form of the support level for the seek bar, such as "5" or "7.0". It must be non-null
	 * before SupportDialog runs.
	 */
	String support_level1;
	String noti1;
	/**
	 * Receives the campaign's "sharing_url" and is appended to every share message built in
	 * SupportDialog.
	 */
	String email_goal_msg = "";
	int sw = 0;
	RelativeLayout rlCmpNotify,rlPpl;
	RelativeLayout layoutJoinCampaign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_campain_detail);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
		// Extras are optional. Without them the push step is skipped, and the campaign to show
		// still comes from Utils.camp_id.
		b = getIntent().getExtras();
		if (b != null) {
			PushTokenizer p = new PushTokenizer(this);
			p.readPush(b.getString("push_id"));
		}
		// Created here so that Join can ask for coordinates when the user joins later.
		gpsTracker = new GPSTracker(this);

		// Views must be bound before getCampaign starts, because its reply writes straight into
		// these fields.
		initCompo();

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);

		// The translucent-status flag needs API 19. On older versions the asdf view is hidden
		// instead.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		else {
			RelativeLayout asdf = (RelativeLayout)findViewById(R.id.asdf);
			asdf.setVisibility(View.GONE);
		}
		// Nothing campaign-specific is shown until this load answers; its callback sets rlMain
		// visible.
		new getCampaign().execute();

	}
	
	/**
	 * Binds every view the class uses and applies the two asset fonts and the listeners. It must
	 * run before any task or click handler touches these fields.
	 */
	private void initCompo() {

		il = new imgldr(this);

		// Both faces are created once from the app's assets and reused for labels here and in
		// SupportDialog.
		Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
		tvTitle = (TextView) findViewById(R.id.action_title);
		tvMember = (TextView) findViewById(R.id.tv_member);
		icon = (ImageView) findViewById(R.id.camp_img);
		html=(TextView) findViewById(R.id.html);
		html.setTypeface(Regular);
		// LinkMovementMethod makes links inside the rendered HTML description tappable.
		html.setMovementMethod(LinkMovementMethod.getInstance());
		tvJoin = (TextView)findViewById(R.id.tvJoin);
		tvJoin.setTypeface(Bold);
		tvDesc = (TextView)findViewById(R.id.tvDes);
		tvActivity = (TextView)findViewById(R.id.tvActivity);
		tvInvol = (TextView)findViewById(R.id.tvInvolved);
		tvPpl = (TextView)findViewById(R.id.tvPpl);
		tvCmp = (TextView)findViewById(R.id.tvCmp);
		tvCmpNotify = (TextView)findViewById(R.id.tvCmpNotify);
		tvMore = (TextView)findViewById(R.id.wiki_more);
		tvSpent = (TextView)findViewById(R.id.tvSpentNo);
		tvNewCmp = (TextView)findViewById(R.id.tvNewCmp);
		tvPplJoin = (TextView)findViewById(R.id.tvPplJoin);
		tvUser = (TextView)findViewById(R.id.tvUser);
		tvCampOrga = (TextView)findViewById(R.id.tvCampOrga);
		tvContent = (TextView)findViewById(R.id.tvContent);
		tvFrnd = (TextView)findViewById(R.id.tvfrnd);
		tvCreator = (TextView)findViewById(R.id.tvCreator);
		tvAddress = (TextView)findViewById(R.id.tvAddress);
		tvOrganizer = (TextView)findViewById(R.id.tvOrganizer);
		tvOrganizer.setTypeface(Regular);
		tvFrnd.setTypeface(Regular);
		tvCreator.setTypeface(Regular);
		tvAddress.setTypeface(Regular);
		tvUser.setTypeface(Regular);
		tvCampOrga.setTypeface(Regular);
		tvContent.setTypeface(Regular);
		tvTitle.setTypeface(Regular);
		tvMember.setTypeface(Regular);
		tvDesc.setTypeface(Regular);
		tvActivity.setTypeface(Regular);
		tvInvol.setTypeface(Regular);
		tvPpl.setTypeface(Regular);
		tvCmp.setTypeface(Regular);
		tvCmpNotify.setTypeface(Regular);
		tvMore.setTypeface(Regular);
		tvSpent.setTypeface(Regular);
		tvNewCmp.setTypeface(Regular);
		tvPplJoin.setTypeface(Regular);
		Avtar = (CustomImage)findViewById(R.id.Avtar);
		ProfilePic = (CustomImage)findViewById(R.id.ProfilePic);
		rlCmp = (RelativeLayout)findViewById(R.id.rlCmp);
		rlMain = (LinearLayout)findViewById(R.id.main);
		rlFrnd = (RelativeLayout) findViewById(R.id.rlFrnd);
		rlCampOrga = (RelativeLayout) findViewById(R.id.rlCampOrga);
		rlPpl = (RelativeLayout) findViewById(R.id.rlppl);
		rlCmpNotify = (RelativeLayout)findViewById(R.id.rlCmpNotify);
		rlCategory = (RelativeLayout)findViewById(R.id.rlCategory);
		w1 = (RelativeLayout)findViewById(R.id.w1);
		w2 = (RelativeLayout)findViewById(R.id.w2);
		rlSpent = (RelativeLayout)findViewById(R.id.rlSpent);
		rlNewCmp = (RelativeLayout)findViewById(R.id.rlNewCmp);
		rlPplJoin = (RelativeLayout)findViewById(R.id.rlPplJoin);
		rlCreator = (RelativeLayout)findViewById(R.id.rlCreator);
		rlCmp.setOnClickListener(this);
		rlCmpNotify.setOnClickListener(this);
		rlPpl.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		rlCategory.setOnClickListener(this);
		rlCreator.setOnClickListener(this);
		btnJoin = (RelativeLayout)findViewById(R.id.btnJoin);
		layoutJoinCampaign = (RelativeLayout) findViewById(R.id.layoutJoinCampaign);
		// btnJoin and layoutJoinCampaign are shown and hidden together everywhere in this class.
		btnJoin.setOnClickListener(this);

		chkAllowEmailUpdate = (CheckBox) findViewById(R.id.rbAllowEmailUpdate);
		chkAllowEmailUpdate.setTypeface(MyApplication.BIKO_REGULAR);
		
		Back = (RelativeLayout)findViewById(R.id.back);
		Setting = (RelativeLayout)findViewById(R.id.setting);

		Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		
		// Setting reopens the support dialog. It is made visible only once the user counts as a
		// member.
		Setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SupportDialog();
			}
		});
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if(on)
			winParams.flags |= bits;
		else
			winParams.flags &= ~bits;
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {

		// These are separate ifs rather than else-ifs, but each compares the clicked view by
		// identity, so at most one branch runs per click.
		if(v == rlCategory){

			// CampaignList is started without extras, so its title, endpoint and id are first left
			// in these static Utils fields.
			Utils.pop = 1;

			Utils.camp_list_title = campaign_category_name;
			Utils.camp_list_url = Utils.CAMPAIGN_CAT;
			Utils.camp_list_id = campaign_category_id;

			Intent i = new Intent(CampaignDetailActivity.this,CampaignList.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		}if(v == rlCmp){
			Intent i = new Intent(CampaignDetailActivity.this,CompaniesList.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}if(v == rlCreator){
			// The creator's id was stored in the static Utils.user_id during the campaign load.
			// This intent itself carries nothing.
			Intent i = new Intent(CampaignDetailActivity.this,UserProfile.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}if(v == rlPpl){
			Intent i = new Intent(CampaignDetailActivity.this,PplTalk.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}if(v == rlCmpNotify){
			Intent i = new Intent(CampaignDetailActivity.this,Cam_cmnt.class);
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}if(v == btnJoin){
			// An empty stored token sends the user to Login1. Only a non-empty token allows
			// joining or leaving.
			String token = Utils.getSharedData(CampaignDetailActivity.this, "token", "");
			if (token.length() > 0) {
				// Joining is optimistic. State and views switch to member at once while the Join
				// task is still in flight, and the support dialog opens immediately.
				if(join == 0){
					new Join().execute();
					join = 1;
					Setting.setVisibility(View.VISIBLE);
					notifications = "true";
					// The checkbox is copied here so the email switch in the dialog opening next
					// starts in the same position that the Join request sends.
					email_updates = chkAllowEmailUpdate.isChecked() ? "true" : "false";
					btnJoin.setVisibility(View.GONE);
					layoutJoinCampaign.setVisibility(View.GONE);
					SupportDialog();
				}
				else{
					// Leaving also resets state without waiting for UnJoin's reply. The join views
					// come back only if a support dialog was ever created, because SupportLevel
					// stays null until then.
					new UnJoin().execute();
					tvJoin.setText(getResources().getString(R.string.join_campaign));
					join = 0;
					Setting.setVisibility(View.GONE);
					if (SupportLevel != null) {
						SupportLevel.dismiss();
						btnJoin.setVisibility(View.VISIBLE);
						layoutJoinCampaign.setVisibility(View.VISIBLE);
					}
				}
			}
			else{

				Intent i = new Intent(CampaignDetailActivity.this, Login1.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

			}
		}if(v == tvMore){
			// The first tap allows 500 lines and shows "show less"; the next tap clamps the text
			// back to three lines. The about text is set again on each tap.
			if(more == 0){
				more = 1;
				html.setText(Html.fromHtml(about));
				tvMore.setText(getResources().getString(R.string.show_less).toUpperCase());
				html.setMaxLines(500);

			}else{
				more = 0;
				html.setMaxLines(3);
				html.setText(Html.fromHtml(about));
				tvMore.setText(getResources().getString(R.string.show_more).toUpperCase());

			}

		}
	}

	/**
	 * Builds a fresh dialog on every call and stores it in SupportLevel, so only the latest dialog
	 * can be dismissed through that field. support_level1 must already be set by the campaign
	 * load, or the parse below throws.
	 */
	public void SupportDialog() {

		SupportLevel = new Dialog(this, R.style.ThemeDialogCustom);
		SupportLevel.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SupportLevel.getWindow().setWindowAnimations(R.style.DialogAnimation);

		final RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(
				CampaignDetailActivity.this, R.layout.support_dialog, null);

		final SeekBar sb = (SeekBar) layout_messages.findViewById(R.id.seekBar);

		// Decimal text is handled by cutting the last two characters, which assumes exactly one
		// digit after the point. For "7.0" (length 3), substring(0, 1) gives "7", so progress
		// becomes 7. Plain text such as "5" is parsed as it is.
		if (support_level1.contains(".")) {
			sb.setProgress(Integer.parseInt(support_level1.substring(0, support_level1.length()-2)));
		}
		else {
			sb.setProgress(Integer.parseInt(support_level1));
		}

		// The listener is attached after the initial setProgress, so filling in the stored level
		// does not start a Support request.
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

				// onProgressChanged fires for every step of a drag. Dragging from 2 to 8 starts
				// six Support tasks, each sending the support_level value present when its
				// doInBackground runs.
				support_level = "" + i;
				support_level1 = "" + i;
				new Support().execute();

			}
		});

		TextView tv1 = (TextView) layout_messages.findViewById(R.id.Supporttv1);
		tv1.setTypeface(Regular);
		TextView tv2 = (TextView) layout_messages.findViewById(R.id.Supporttv2);
		tv2.setTypeface(Regular);
		TextView tv3 = (TextView) layout_messages.findViewById(R.id.Supporttv3);
		tv3.setTypeface(Regular);
		TextView tv4 = (TextView) layout_messages.findViewById(R.id.Supporttv4);
		tv4.setTypeface(Regular);
		final TextView tv5 = (TextView) layout_messages.findViewById(R.id.Supporttv5);
		TextView tv6 = (TextView) layout_messages.findViewById(R.id.Supporttv6);
		tv6.setTypeface(Regular);
		final TextView tv7 = (TextView) layout_messages.findViewById(R.id.Supporttv7);
		tv7.setTypeface(Regular);
		TextView tvInviteFrnds = (TextView) layout_messages.findViewById(R.id.tvInviteFrnds);
		tvInviteFrnds.setTypeface(Bold);
		final TextView tvLeaveCamp = (TextView) layout_messages.findViewById(R.id.tvLeaveCamp);
		final LinearLayout layoutEmailUpdate = (LinearLayout) layout_messages.findViewById(R.id.layoutEmailUpdate);

		final TextView moreSupportDialogView = (TextView) layout_messages.findViewById(R.id.moreSupportDialogView);
		tv5.setTypeface(Regular);
		tvLeaveCamp.setTypeface(Regular);
		moreSupportDialogView.setTypeface(Regular);
		// Reveals the email-update section and the leave option, then hides this link. It can act
		// once per dialog.
		moreSupportDialogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutEmailUpdate.setVisibility(View.VISIBLE);
				moreSupportDialogView.setVisibility(View.GONE);
				tvLeaveCamp.setVisibility(View.VISIBLE);
			}
		});

		ImageView cross = (ImageView) layout_messages.findViewById(R.id.report_ivClose);
		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SupportLevel.dismiss();
			}
		});

		// The invite option is hidden below API 23 (Android 6.0).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			layout_messages.findViewById(R.id.btnInvited).setVisibility(View.GONE);
		}
		// Invite Friends...
		RelativeLayout btninvited = (RelativeLayout) layout_messages.findViewById(R.id.btnInvited);
		btninvited.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SupportLevel.dismiss();
				Intent i = new Intent(CampaignDetailActivity.this, Invitefrnd.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

			}
		});

		// Performs the same reset as the leave branch of onClick, but from inside the dialog.
		RelativeLayout btnleave = (RelativeLayout) layout_messages.findViewById(R.id.btnLeave);
		btnleave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new UnJoin().execute();
						tvJoin.setText(getResources().getString(R.string.join_campaign));
						join = 0;
						Setting.setVisibility(View.GONE);
						if (SupportLevel != null) {
							SupportLevel.dismiss();
							btnJoin.setVisibility(View.VISIBLE);
							layoutJoinCampaign.setVisibility(View.VISIBLE);
						}
					}
				});

		final ImageView sw_noti = (ImageView) layout_messages.findViewById(R.id.swNoti);
		final ImageView sw_noti1 = (ImageView) layout_messages.findViewById(R.id.swNoti1);
		// Only the exact text "true" shows the push switch as on. Null or any other value shows it
		// off.
		if("true".equals(notifications)){
			sw_noti.setImageResource(R.drawable.on);
			tv5.setText(getResources().getString(R.string.on));
		}else{
			sw_noti.setImageResource(R.drawable.off);
			tv5.setText(getResources().getString(R.string.off));
		}

		// The email switch shows on when the stored flag is "true" or the main-screen checkbox is
		// ticked, so a ticked box overrides a stored "false".
		if ("true".equals(email_updates) || chkAllowEmailUpdate.isChecked()) {
			sw_noti1.setImageResource(R.drawable.on);
			tv7.setText(getResources().getString(R.string.on));
		}else{
			sw_noti1.setImageResource(R.drawable.off);
			tv7.setText(getResources().getString(R.string.off));
		}
		
		sw_noti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The requested value follows the last confirmed state: when notifications is
				// "false", the request asks for "1". The image and label change at once, but
				// notifications itself flips only when Noti's reply reports success. After a
				// failed request, the next tap asks for the same value again.
				if("false".equals(notifications)){
					noti = "1";
					tv5.setText(getResources().getString(R.string.on));
					sw_noti.setImageResource(R.drawable.on);
					new Noti().execute();


				}else{
					noti = "0";
					sw_noti.setImageResource(R.drawable.off);
					tv5.setText(getResources().getString(R.string.off));
					new Noti().execute();
				}
			}
		});

		sw_noti1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same pattern for email updates, keyed on email_updates and sent through
				// Noti1 as noti1.
				if("false".equals(email_updates)){
					noti1 = "1";
					tv7.setText(getResources().getString(R.string.on));
					sw_noti1.setImageResource(R.drawable.on);
					new Noti1().execute();


				}else{
					noti1 = "0";
					sw_noti1.setImageResource(R.drawable.off);
					tv7.setText(getResources().getString(R.string.off));

					new Noti1().execute();

				}
			}
		});

		// Share with Mail
		layout_messages.findViewById(R.id.imgDialogMail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SupportLevel.dismiss();
						// The mail, Twitter and Messenger shares send the campaign title, the
						// localized join text and, on a new line, the sharing URL. The Facebook
						// share sends only the URL.
						String urlToShare = Utils.camp_title + " -" +
								getResources().getString(R.string.join_the_campaign_parameterized)
								+ "\n" + email_goal_msg;
						CampaignShareUtils campaignShareUtils = new CampaignShareUtils();
						campaignShareUtils.EmailClick(CampaignDetailActivity.this, urlToShare);
					}
				});

		// Share with Facebook
		layout_messages.findViewById(R.id.imgDialogFbShare).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SupportLevel.dismiss();
						String urlToShare = email_goal_msg;
						CampaignShareUtils campaignShareUtils = new CampaignShareUtils();
						campaignShareUtils.FbClick(CampaignDetailActivity.this, urlToShare);
					}
				});

		// Share with Twitter
		layout_messages.findViewById(R.id.imgDialogTwitter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SupportLevel.dismiss();
						String urlToShare = Utils.camp_title + " -" +
								getResources().getString(R.string.join_the_campaign_parameterized)
								+ "\n" + email_goal_msg;
						CampaignShareUtils campaignShareUtils = new CampaignShareUtils();
						campaignShareUtils.TwitterClick(CampaignDetailActivity.this, urlToShare);
					}
				});

		// Share with Facebook Messenger
		layout_messages.findViewById(R.id.imgDialogMessenger).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SupportLevel.dismiss();
						String urlToShare = Utils.camp_title + " -" +
								getResources().getString(R.string.join_the_campaign_parameterized)
								+ "\n" + email_goal_msg;
						CampaignShareUtils campaignShareUtils = new CampaignShareUtils();
						campaignShareUtils.FbMessengerClick(CampaignDetailActivity.this, urlToShare);
					}
				});

		// The content is set only after every listener on the inflated layout is wired.
		SupportLevel.setContentView(layout_messages);

		// Sizes the dialog from GetScreenDimensions, reading index 0 as width and index 1 as
		// height, and pins it to the top. These attributes are set before show().
		int[] size = Utilities.GetScreenDimensions(CampaignDetailActivity.this);

		SupportLevel.getWindow().getAttributes().width = size[0];
		SupportLevel.getWindow().getAttributes().height = size[1];
		SupportLevel.getWindow().getAttributes().gravity = Gravity.TOP;
		SupportLevel.show();
	}

	/**
	 * Loads the campaign detail. The progress HUD from onPreExecute is dismissed on both the
	 * success path and the error path of the reply.
	 */
	class getCampaign extends AsyncTask<Void, Void, Void>{
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		/**
		 * Parsed reply values are kept as text. Missing nested objects are recorded as the literal
		 * "null".
		 */
		String id = null,title = null,campaign_image_url = null,goal = null,member_count = null;
		String created_at = null,created_by_id = null,created_by_username = null,created_by_avatar_url = null,custom_updates_content = null;
		String targets_count = null,comments_count = null,spent_in_support = null,joins_landmark = null,companies_contacted_landmark = null;
		String targets_landmark = null,organizer_updates_id = null,organizer_updates_user_id = null,valid;
		String organizer_updates_username = null,organizer_updates_avatar_url = null,organizer_updates_content = null, domainant_image_color = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cancel listener is empty, so cancelling the HUD does not stop the request.
			mProgressHUD = ProgressHUD.show(CampaignDetailActivity.this,"", true,true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only builds the token and campaign_id pairs. The post itself starts in
			// onPostExecute.
			pair = new ArrayList<>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(CampaignDetailActivity.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_id",Utils.camp_id));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// postData receives a Handler. Its callback reads "error" and "data" from the message
			// bundle, and an empty "error" string counts as success.
			Utilities.postData(Utils.URL+Utils.CAMPAIGN_DETAIL,pair,new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(final Message message) {
					Bundle response = message.getData();
					if(response.getString("error").length() == 0){
						final String JsonString = response.getString("data");
						Log.e("Response", JsonString);
						// The reply is applied inside runOnUiThread because every step below
						// touches views.
						CampaignDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								rlMain.setVisibility(View.VISIBLE);
								mProgressHUD.dismiss();

								// An unparsable reply is reported and ends the update, leaving the
								// main view visible but unfilled.
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									return;
								}

								try{
									id = jo.getString("id");
									title = jo.getString("title");
									Utils.camp_title = title;
									campaign_image_url = jo.getString("campaign_image_url");
									domainant_image_color = jo.getString("domainant_image_color");
									goal = jo.getString("sharing_url");
									email_goal_msg = goal;
									about = jo.getString("about");
									// Drops an embedded style block by cutting everything up to
									// and including "</style>" (8 characters). For
									// "<style>p{}</style><p>Hi</p>", indexOf gives 10, so
									// substring(18) leaves "<p>Hi</p>". The description colour is
									// set as well.
									if (about.contains("<style>")) {
										int temp = about.indexOf("</style>");
										html.setTextColor(Color.parseColor("#A79C88"));
										about = about.substring(temp + 8);
									}
									member_count = jo.getString("member_count");
									created_at = jo.getString("created_at");
									// Without a "created_by" object, the creator fields hold the
									// literal "null" and the creator row keeps its layout text.
									if (jo.has("created_by")) {
										JSONObject jo1 = jo.getJSONObject("created_by");
										created_by_id = jo1.getString("id");
										Utils.user_id = created_by_id;
										created_by_username = jo1.getString("username");
										created_by_avatar_url = jo1.getString("avatar_url");
										tvCreator.setText(getResources().getString(R.string.created_by_parameterized) + " " + created_by_username);
										il.DisplayImage(created_by_avatar_url, ProfilePic);
										tvAddress.setText("");
									}
									else {
										created_by_id = "null";
										created_by_username = "null";
										created_by_avatar_url = "null";
									}
									custom_updates_content = jo.getString("custom_updates_content");
									targets_count = jo.getString("targets_count");
									comments_count = jo.getString("comments_count");
									spent_in_support = jo.getString("spent_in_support");
									joins_landmark = jo.getString("joins_landmark");
									companies_contacted_landmark = jo.getString("companies_contacted_landmark");
									targets_landmark = jo.getString("targets_landmark");

									// Android's JSONObject.getString returns "null" for a JSON
									// null value. So a missing key and an explicit null both hide
									// the organizer-update row.
									if(jo.has("organizer_updates") && !jo.getString("organizer_updates").equals("null")){
										JSONObject jo2 = jo.getJSONObject("organizer_updates");
										organizer_updates_id = jo2.getString("id");
										organizer_updates_content = jo2.getString("content");
										tvContent.setText(organizer_updates_content);

										if (jo2.has("user")) {
											JSONObject jo3 = jo2.getJSONObject("user");
											organizer_updates_user_id = jo3.getString("id");
											organizer_updates_username = jo3.getString("username");
											organizer_updates_avatar_url = jo3.getString("avatar_url");
											tvUser.setText(organizer_updates_username);

											il.DisplayImage(organizer_updates_avatar_url, Avtar);
										}
										else {
											organizer_updates_user_id = "null";
											organizer_updates_username = "null";
											organizer_updates_avatar_url = "null";
										}
									}else{
										organizer_updates_id = "null";
										organizer_updates_content = "null";
										rlCampOrga.setVisibility(View.GONE);
									}
									// Only the absence of "friends_who_joined" matters here; its
									// contents are never read.
									if (!jo.has("friends_who_joined")) {
										rlFrnd.setVisibility(View.GONE);
									}
									// "campaign_category" is required. If it is missing,
									// getJSONObject throws, the catch below skips every later step
									// of this block, and the membership fields keep their earlier
									// values.
									campaign_category_name = jo.getJSONObject("campaign_category").getString("name");
									campaign_category_id = jo.getJSONObject("campaign_category").getString("id");

									layoutJoinCampaign.setVisibility(View.VISIBLE);
									Log.e("jo.optBoolean(show_e", "WHA" + jo.optBoolean("show_email_updates"));

									// This is the same checkbox as chkAllowEmailUpdate. optBoolean
									// yields false when "show_email_updates" is absent, so the box
									// is hidden unless the server sets it.
									CheckBox rbAllowEmailUpdate = (CheckBox) findViewById(R.id.rbAllowEmailUpdate);
									rbAllowEmailUpdate.setVisibility(jo.optBoolean("show_email_updates")
											? View.VISIBLE : View.GONE);
									// A "member" object marks the user as joined: join becomes 1,
									// the join controls hide and Setting shows. Each member
									// setting that comes back null takes a default: notifications
									// "true", support level "5", email updates "true".
									if(jo.has("member")){
										tvJoin.setText(getResources().getString(R.string.leave_campaign));
										JSONObject Member = jo.getJSONObject("member");
										Setting.setVisibility(View.VISIBLE);
										Log.e("SET VISIBILITY GONE", "SET VISIBILITY GONE");
										btnJoin.setVisibility(View.GONE);
										layoutJoinCampaign.setVisibility(View.GONE);
										join = 1;
										if (Member.getString("notifications").toString().equals("null")) {
											notifications = "true";
										}
										else {
											notifications = Member.getString("notifications").toString();
										}

										if (Member.getString("support_level").toString().equals("null")) {
											support_level1 = "5";
										}
										else {
											support_level1 = Member.getString("support_level").toString();
										}

										if (Member.getString("email_updates").toString().equals("null")) {
											email_updates = "true";
										}
										else {
											email_updates = Member.getString("email_updates").toString();
										}

									}
									else {
										// Non-members start with push off and support level "5"
										// for the dialog. email_updates keeps its current value.
										tvJoin.setText(getResources().getString(R.string.join_campaign));
										notifications = "false";
										support_level1 = "5";
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								// The display steps run after the parse try, so they use whatever
								// fields were filled before any exception.
								tvTitle.setText(title);
								tvMember.setText(Utils.numberformat(member_count)
										+ " " + getResources().getString(R.string.number_of_members_parameterized));
								il.DisplayImageWithDominantColor(campaign_image_url, icon, domainant_image_color);
								// A literal "null" description hides both w1 and w2. Otherwise the
								// HTML is rendered as spannable text so its links stay clickable.
								if(about.equals("null")){
									w1.setVisibility(View.GONE);
									w2.setVisibility(View.GONE);
								}else{
									html.setText(Html.fromHtml(about),
											TextView.BufferType.SPANNABLE);
								}
								tvCmp.setText(Utils.numberformat(targets_count) + " "
										+ getResources().getString(R.string.number_of_companies_parameterized));

								// Uses singular wording when the formatted count is exactly "1".
								if(Utils.numberformat(comments_count).equals("1")){
									tvPpl.setText(Utils.numberformat(comments_count) + " person talking");
								}else{
									tvPpl.setText(Utils.numberformat(comments_count) + " "
											+ getResources().getString(R.string.people_talking_parameterized));
								}

								tvCmpNotify.setText(companies_contacted_landmark);
								Utils.camp_notify_no = companies_contacted_landmark;
								tvSpent.setText("$" + Utils.numberformat(spent_in_support) + " "
										+ getResources().getString(R.string.spent_in_support_parameterized));

								// "null" hides the row, "0" gets fixed text without formatting,
								// and any other value is formatted first.
								if(targets_landmark.equals("null")){
									rlNewCmp.setVisibility(View.GONE);
								}else if(targets_landmark.equals("0")){
									tvNewCmp.setText("0 New company target(s) added to campaign last month");
								}else{
									tvNewCmp.setText(Utils.numberformat(targets_landmark) + " New company target(s) added to campaign last month");
								}

								if(joins_landmark.equals("null")){
									rlPplJoin.setVisibility(View.GONE);
								}else{
									tvPplJoin.setText(joins_landmark);
								}
								TextView tv_category = (TextView) findViewById(R.id.tvCategory);
								tv_category.setTypeface(Regular);
								tv_category.setText(getResources().getString(R.string.category_parameterized)
										+ " " + campaign_category_name);

								CustomImage catImg = (CustomImage) findViewById(R.id.imageView58);

								// The category name picks the icon through loadCategoryImage. A
								// null name from a failed parse reaches it as well.
								catImg.setImageResource(loadCategoryImage(campaign_category_name));
							}
						});
					}else{
						// On a transport error the HUD is dismissed and a network message is
						// shown. Nothing on the screen is filled.
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), CampaignDetailActivity.this);
					}
					return false;
				}
			}));
			super.onPostExecute(result);
		}
	}

	/**
	 * Lower-cases the name with Locale.ENGLISH, so the result does not depend on the device
	 * locale, and turns spaces into underscores. "LGBTQ Rights" becomes "lgbtq_rights" and maps to
	 * R.drawable.lgbtq. Any unlisted name, including an empty one, falls through to
	 * R.drawable.women_right; a null name throws.
	 */
	private int loadCategoryImage(String category_name) {
		String category_name1 = category_name.toLowerCase(Locale.ENGLISH).replace(" ", "_");

		return category_name1.equals("animal_welfare")
				? R.drawable.animal_welfare : (
				category_name1.equals("civil_rights")
						? R.drawable.civil_rights : (
						category_name1.equals("criminal_justice")
								? R.drawable.criminal_justice : (
								category_name1.equals("economic_justice")
										? R.drawable.economic_justice : (
										category_name1.equals("education")
												? R.drawable.education : (
												category_name1.equals("environment")
														? R.drawable.environment : (
														category_name1.equals("food")
																? R.drawable.food : (
																category_name1.equals("health")
																		? R.drawable.health : (
																		category_name1.equals("human_rights")
																				? R.drawable.human_rights : (
																				category_name1.equals("human_trafficking")
																						? R.drawable.human_trafficking : (
																						category_name1.equals("immigration")
																								? R.drawable.immigration : (
																								category_name1.equals("labor")
																										? R.drawable.labor : (
																										category_name1.equals("lgbtq_rights")
																												? R.drawable.lgbtq : (
																												category_name1.equals("other")
																														? R.drawable.other : (
																														category_name1.equals("social_responsibility")
																																? R.drawable.social_responsibility : (
																																category_name1.equals("veterans")
																																		? R.drawable.veterans : R.drawable.women_right)))))))))))))));
	}

	/**
	 * Posts the current support level. On failure the server's "message" is toasted; on success
	 * nothing changes locally, because the seek bar already shows the value.
	 */
	class Support extends AsyncTask<Void, Void, Void>{

		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String sucess;

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(CampaignDetailActivity.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_id",Utils.camp_id));
			pair.add(new BasicNameValuePair("support_level",support_level));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.postData(Utils.URL + Utils.SUPPORT_LEVEL,pair, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(final Message message) {
					Bundle response = message.getData();
					if(response.getString("error").length() == 0){
						final String JsonString = response.getString("data");
						CampaignDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								// If the parse above failed, jo is still null and the getString
								// throws, which this catch reports instead of toasting.
								try{
									sucess = jo.getString("success");

									if(!sucess.equals("true")){
										Toast.makeText(CampaignDetailActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					}else{
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), CampaignDetailActivity.this);
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Sends noti to the campaign-notification endpoint and flips notifications on success. This is
	 * why Join sets notifications to "false" before asking for "1".
	 */
	class Noti extends AsyncTask<Void, Void, Void>{

		ArrayList<NameValuePair> pair;
		ProgressHUD mProgressHUD;
		JSONObject jo;
		String sucess;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(CampaignDetailActivity.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_id",Utils.camp_id));

			pair.add(new BasicNameValuePair("value",noti));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.postData(Utils.URL + Utils.CAMPAIGN_NOTI, pair,new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(final Message message) {
					Bundle response = message.getData();
					if(response.getString("error").length() == 0){
						final String JsonString = response.getString("data");
						CampaignDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									jo = new JSONObject(JsonString);

								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try{
									sucess = jo.getString("success");

									// Flips the value instead of setting it from noti, because
									// success means the setting moved away from its last confirmed
									// value.
									if(sucess.equals("true")){
										if("false".equals(notifications)){
											notifications = "true";
										}else{
											notifications = "false";
										}
									}else{
										if(jo.has("message")){
											Toast.makeText(CampaignDetailActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					}else{
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), CampaignDetailActivity.this);
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Mirrors Noti for email updates: it sends noti1 to the email-update endpoint and flips
	 * email_updates when the reply reports success.
	 */
	class Noti1 extends AsyncTask<Void, Void, Void>{

		ArrayList<NameValuePair> pair;
		ProgressHUD mProgressHUD;
		JSONObject jo;
		String sucess;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<>();
			pair.add(new BasicNameValuePair("token",
					Utils.getSharedData(CampaignDetailActivity.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
			pair.add(new BasicNameValuePair("value", noti1));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.postData(Utils.URL + Utils.EMAIL_UPDATE, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(final Message message) {
							Bundle response = message.getData();
							Log.e("Response:", "" + response);
							if (response.getString("error").length() == 0) {
								final String JsonString = response.getString("data");
								CampaignDetailActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											jo = new JSONObject(JsonString);
											Log.e("Response", JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											sucess = jo.getString("success");
											if(sucess.equals("true")){

												if ("false".equals(email_updates)) {
													email_updates = "true";
												} else {
													email_updates = "false";
												}
											} else {
												if (jo.has("message")) {
													Toast.makeText(CampaignDetailActivity.this,
															jo.getString("message"),
															Toast.LENGTH_LONG).show();
												}
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										CampaignDetailActivity.this);
							}
							return false;
						}
					}
			));
		}
	}

	/**
	 * Plays the reverse of the forward slide used when screens are opened from here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	//Unjoin...
	class UnJoin extends AsyncTask<Void, Void, Void>{

		ArrayList<NameValuePair> pair;
		ProgressHUD mProgressHUD;
		JSONObject jo;
		String sucess;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(CampaignDetailActivity.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_id", Utils.camp_id));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Posts token and campaign id to the unjoin endpoint. The reply's message, if present,
			// is toasted whether or not it succeeded; the caller has already reset local state.
			Utilities.postData(Utils.URL + Utils.CAMPAIGN_UNJOIN, pair,new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(final Message message) {
					Bundle response = message.getData();
					if(response.getString("error").length() == 0){
						final String JsonString = response.getString("data");
						CampaignDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try{
									sucess = jo.getString("success");
									if(sucess.equals("true")){
										if(jo.has("message")){
											Toast.makeText(CampaignDetailActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}else{
										if(jo.has("message")){
											Toast.makeText(CampaignDetailActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					}else{
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), CampaignDetailActivity.this);
					}
					return false;
				}
			}));
		}
	}

	/**
	 * Joins the campaign, sending the token, the campaign id, the "campaign-android" source tag
	 * and the email choice. Coordinates are added only when gpsTracker reports that a location is
	 * available.
	 */
	class Join extends AsyncTask<Void, Void, Void>{
		ArrayList<NameValuePair> pair;
		ProgressHUD mProgressHUD;
		JSONObject jo;
		String sucess;
		boolean isAllowEmailUpdate;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The checkbox is read in onPreExecute, which runs on the UI thread, so doInBackground
			// works from the captured boolean instead of touching the view.
			isAllowEmailUpdate = chkAllowEmailUpdate.isChecked();
		}

		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(CampaignDetailActivity.this, "token", "")));
			if(gpsTracker.canGetLocation()){
				pair.add(new BasicNameValuePair("lat", String.valueOf(gpsTracker.getLatitude())));
				pair.add(new BasicNameValuePair("lng", String.valueOf(gpsTracker.getLongitude())));
			}
			pair.add(new BasicNameValuePair("campaign_id",Utils.camp_id));
			pair.add(new BasicNameValuePair("from","campaign-android"));
			// "" + boolean yields the text "true" or "false".
			pair.add(new BasicNameValuePair("email_updates", "" + isAllowEmailUpdate));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The reply's message is toasted on both success and failure. The follow-up Noti
			// request is made only on success.
			Utilities.postData(Utils.URL + Utils.CAMPAIGN_JOIN, pair,new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(final Message message) {
					Bundle response = message.getData();
					if(response.getString("error").length() == 0){
						final String JsonString = response.getString("data");
						CampaignDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try{
									sucess = jo.getString("success");
									if(sucess.equals("true")){
										// After a successful join, a request with value "1" is
										// sent so the new member starts with notifications on.
										// Noti flips the flag on success, so it must start off.
										notifications = "false";
										noti = "1";
										new Noti().execute();

										if(jo.has("message")){
											Toast.makeText(CampaignDetailActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}else{
										if(jo.has("message")){
											Toast.makeText(CampaignDetailActivity.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});
					}else{
						Utilities.ShowErrorMessage("Error",
								getString(R.string.network_disconnect), CampaignDetailActivity.this);
					}
					return false;
				}
			}));
		}
	}
}
