/*
 * Runs a screen where the user picks a campaign message, edits it in a field that highlights
 * @[name] company mentions, chooses delivery channels and posts a notification about a company.
 * onCreate reads the intent extras in initData, binds views and listeners through initViews and
 * initComp, fills cities from campaignMessagesList and applies the preselected campaign, whose
 * message goes to the clipboard so the paste hint can move it into edMessage. The Fb, Twitter,
 * Mail and Bridevel flags are shared by onClick, onResume, the Facebook login callback and AuthFb.
 * btnEnable and btnDisable recompute the Send button from those flags and the text. Channel rows
 * for a company without that contact open dialogs whose input travels through the shared value
 * field to AddEmail, AddFacebook or AddTwitter, and Send posts one JSON request, stores sharing
 * texts in Utils and opens Share.
 */
package com.bridevel.android.tab3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.MyApplication;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.CampaignMessage;
import com.bridevel.android.bean.CompanyItem;
import com.bridevel.android.bean.ContactInfo;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomTypefaceSpan1;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.wheel.ArrayWheelAdapter;
import com.bridevel.android.wheel.OnWheelScrollListener;
import com.bridevel.android.wheel.WheelView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Lets the user pick a campaign message, edit it, choose channels (Facebook, Twitter, email,
 * Bridevel) and send a notification to the company.
 */
public class YesNo extends ParentActivity implements OnClickListener {
    /**
     * Channel switch images. Each shows an on or off drawable that matches its flag, but when the
     * company lacks that contact the image is disabled and its surrounding row (rlFb, rlTwitter,
     * rlEmail) becomes the clickable entry to an add dialog instead.
     */
    ImageView btnFb, btnTwitter, btnMail, btnBridevel;
    /**
     * Noti and Title are both bound to R.id.action_title in initComp, so they refer to the same
     * view and the later Title.setText is what it shows.
     */
    TextView Noti;
    /**
     * f_id, f_token, f_raw_data, expires_at and permissions are filled by the Facebook Graph
     * callback in onFblogin and read by AuthFb.doInBackground, so they are only meaningful after a
     * successful login on this screen.
     */
    String f_id;
    long t_id;
    /**
     * Channel flags sent with the notification. Bridevel starts on, and the others start off until
     * initViews applies contactInfo.
     */
    boolean Fb = false;
    boolean Twitter = false;
    boolean Mail = false;
    boolean Bridevel = true;
    Dialog auth_dialog;
    /**
     * Static, so it is shared by every instance of this screen; set from the current access
     * token's expired state and sent to the server as the "expires" parameter.
     */
    static boolean expires1 = false;
    static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Recreated in each initViews call; onActivityResult forwards every result to it so the
     * Facebook login result reaches the callback registered in onFblogin.
     */
    public static CallbackManager callbackmanager;
    RelativeLayout btnSend, back,spin,spin1,layout_messages,rlFb,rlTwitter,rlEmail;
    EditText edMessage;
    TextView txtMsg,Mention,fb,twitter,mail,bridevel, infoHint, pasteHint;
    String f_token, f_raw_data;
    SharedPreferences pref;
    TextView Title;
    ProgressDialog progress;
    Dialog Spin_dialog,add_fb,add_twitter,add_mail;
    ClipboardManager clipboard;
    /**
     * Index into both campaignMessagesList and cities for the current campaign. onCreate seeds it
     * from selectedCampaignId, scrolledListener updates it when the wheel stops, and
     * setSelectedCampaign and the dialog buttons read it.
     */
    int temp_pos;
    Typeface Regualar, Bold, Light;
    Set<String> permissions;
    /**
     * value holds the text of whichever add dialog was last submitted; AddEmail, AddFacebook and
     * AddTwitter read it in doInBackground, so it must be assigned before the task is executed.
     */
    String expires_at, oauth_verifier, profile_url,t_raw_data,t_token,t_secret,oauth_url,value;
    /**
     * Campaign titles in the same order as campaignMessagesList, so a wheel position equals a list
     * index.
     */
    String[] cities;
    Spinner sp;
    WebView web;
    private MyApplication myApplication;
    SystemBarTintManager tintManager;
    private ContactInfo contactInfo;

    /**
     * Read from the intent in initData; initViews hides the campaign picker when this is null or
     * has no entries.
     */
    private ArrayList<CampaignMessage> campaignMessagesList;
    private WheelView wheel;
    /**
     * True between onScrollingStarted and onScrollingFinished.
     */
    private boolean wheelScrolled = false;
    private CompanyItem company;
    /**
     * Sent as campaign_target_id only when greater than zero, so the default 0 leaves the
     * parameter out of the request.
     */
    private int selectedCampaignTargetId;
    /**
     * Sent as purchase_decision_id only when present and non-empty.
     */
    private String purchaseDecisionId;

    private TextView lblChooseCampaign,lblMessage,lblChooseChannel;
    /**
     * Holds a campaignId, not a list position, even though it comes from the "SELECTED_INDEX"
     * extra; onCreate searches the list for the entry with this id. It defaults to 0 when the
     * extra is missing.
     */
    private int selectedCampaignId;

    /**
     * temp_pos changes only when scrolling finishes, so a select or copy tap made while the wheel
     * is still moving uses the last settled position.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            temp_pos = wheel.getCurrentItem();
        }
    };

    /**
     * Chooses the header colour in initData and is passed on to Share.
     */
    private boolean isSupport;
    private int colorResId;

    /**
     * The order matters: initData must run before initViews because initViews reads contactInfo,
     * company and colorResId. initViews must run before setSelectedCampaign because that method
     * writes into views that initComp binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yesno);

        // Registers the error reporter first, so the AirbrakeNotifier.notify calls made later by
        // the request callbacks have a registration to report through.
        AirbrakeNotifier.register(this, getResources().getString(
                R.string.airbrake));

        initData();

        initViews();

        // cities is rebuilt here from the list after the views exist; SpinDialog hands it to the
        // wheel adapter each time the dialog opens.
        cities = new String[campaignMessagesList.size()];

        // Position 0 is kept when no campaign matches. For ids 4, 7 and 9 with selectedCampaignId
        // 7, the loop sets temp_pos to 1, and when ids repeat, the last match wins.
        temp_pos = 0;
        for (int i = 0; i < campaignMessagesList.size(); i++){
            cities[i] = campaignMessagesList.get(i).campaignTitle;
            if(campaignMessagesList.get(i).campaignId == selectedCampaignId){
                temp_pos = i;
            }
        }

        // Applies the campaign at temp_pos to the label, the clipboard and the hint views without
        // opening the wheel dialog.
        setSelectedCampaign();
    }

    /**
     * Does nothing for an empty list. Otherwise it stores the campaign message in msg and on the
     * clipboard, records its target id, shows the title, clears and hides the editor, and shows
     * both hints.
     */
    private void setSelectedCampaign() {
        if(campaignMessagesList.size() > 0) {
            msg = campaignMessagesList.get(temp_pos).campaignMessage;
            // The message goes to the clipboard rather than straight into edMessage; the pasteHint
            // click handler reads it back from there.
            ClipData clip = ClipData.newPlainText("label", msg);
            selectedCampaignTargetId = campaignMessagesList.get(temp_pos).campaignTargetId;
            clipboard.setPrimaryClip(clip);
            spin.setVisibility(View.VISIBLE);
            txtMsg.setText(campaignMessagesList.get(temp_pos).campaignTitle);

            lblChooseCampaign.setTextColor(ContextCompat.getColor(YesNo.this, R.color.color_txt_grey_label));

            pasteHint.setVisibility(View.VISIBLE);
            infoHint.setVisibility(View.VISIBLE);
            // Clearing the text fires the initComp watcher: onTextChanged disables Send, and
            // afterTextChanged sees empty text, hides Mention and the editor, and shows pasteHint
            // because msg is now non-empty.
            edMessage.setText("");
            edMessage.setVisibility(View.GONE);
            infoHint.setText("or type message for "
                    + company.getCmp_name());

            // Registered here only, after the clearing setText, so the label colouring is active
            // only when at least one campaign exists, and that first clear does not trigger it.
            edMessage.addTextChangedListener(new MessageTextChangeWatcher());

        }
    }

    /**
     * Recolours lblMessage: grey once the editor has any text, back to the primary colour when it
     * becomes empty again.
     */
    class MessageTextChangeWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Uses the length of the new text, so deleting the last character restores the primary
         * colour straight away.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            lblMessage.setTextColor(ContextCompat.getColor(YesNo.this, s.length() > 0 ? R.color.color_txt_grey_label: R.color.colorPrimary));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Reads every input of the screen from the launching intent; nothing is read from saved
     * instance state.
     */
    private void initData() {
        myApplication = (MyApplication) getApplication();

        isSupport = getIntent().getBooleanExtra("IS_SUPPORT", false);
        // Unchecked cast of the serialized extra; it yields null when the extra is missing, which
        // initViews checks for.
        campaignMessagesList = (ArrayList<CampaignMessage>) getIntent().getSerializableExtra("CAMPAIGN_MESSAGES");
        purchaseDecisionId = getIntent().getStringExtra("PURCHASE_DECISION_ID");
        contactInfo = (ContactInfo) getIntent().getSerializableExtra("CONTACT_INFO");
        company = (CompanyItem) getIntent().getSerializableExtra("COMPANY");
        selectedCampaignId = getIntent().getIntExtra("SELECTED_INDEX", 0);
        Log.e("SELECTED_INDEX", "" + selectedCampaignId);

        // The same resource later colours both relativeLayout35 and the header, so the support
        // flag switches the whole top bar's colour.
        colorResId = isSupport ? R.color.color_bg_blue_light : R.color.color_bg_avoid_product;
    }

    /**
     * Binds views, sets up Facebook and the system bar tint, then sets each channel row from
     * contactInfo and starts the Fb and Twitter flags from the user's authentication state.
     */
    private void initViews() {
        lblChooseCampaign = (TextView) findViewById(R.id.chooseCampaign);
        lblMessage = (TextView) findViewById(R.id.setMessage);
        lblChooseChannel = (TextView) findViewById(R.id.chooseChannels);

        // With no campaigns, the picker row and relativeLayout60 are removed, so SpinDialog cannot
        // be reached from the spin row.
        if(campaignMessagesList == null || campaignMessagesList.size() == 0){
            findViewById(R.id.spin).setVisibility(View.GONE);
            findViewById(R.id.relativeLayout60).setVisibility(View.GONE);
        }

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The Facebook SDK is initialized before the CallbackManager is created, since the factory
        // relies on the initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackmanager = CallbackManager.Factory.create();

        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#E5222F"));
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat). Below that, relativeLayout35 is
        // hidden instead, and later only its background is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout l2 = (RelativeLayout) findViewById(R.id.relativeLayout35);
            l2.setVisibility(View.GONE);
        }

        // Must run before the contactInfo block below, because it binds rlEmail, btnMail, rlFb and
        // the other views that block changes.
        initComp();

        ((RelativeLayout)findViewById(R.id.relativeLayout35)).setBackgroundColor(ContextCompat.getColor(this, colorResId));
        ((RelativeLayout)findViewById(R.id.header)).setBackgroundColor(ContextCompat.getColor(this, colorResId));

        // For each channel, a missing company contact makes the row enabled (a tap opens the add
        // dialog), disables the switch and shows the placeholder image on a tinted row. An
        // existing contact makes the switch usable and the row inert.
        if (!contactInfo.hasEmail) {
            rlEmail.setEnabled(true);
            btnMail.setEnabled(false);
            btnMail.setImageResource(R.drawable.e);
            rlEmail.setBackgroundColor(Color.parseColor("#f1efe7"));
            mail.setText(getResources().getString(R.string.add_email));
        } else {
            btnMail.setEnabled(true);
            rlEmail.setEnabled(false);
            rlEmail.setBackgroundColor(Color.parseColor("#ffffff"));
            mail.setText(getResources().getString(R.string.email));
            btnMail.setImageResource(R.drawable.mail_off);
        }
        if (!contactInfo.hasFacebook) {
            rlFb.setEnabled(true);
            btnFb.setEnabled(false);
            btnFb.setImageResource(R.drawable.f);
            rlFb.setBackgroundColor(Color.parseColor("#f1efe7"));
            fb.setText(getResources().getString(R.string.add_facebook));
        } else {
            rlFb.setEnabled(false);
            btnFb.setEnabled(true);
            rlFb.setBackgroundColor(Color.parseColor("#ffffff"));
            fb.setText(getResources().getString(R.string.facebook));
            btnFb.setImageResource(R.drawable.fb_off);
        }
        if (!contactInfo.hasTwitter) {
            rlTwitter.setEnabled(true);
            btnTwitter.setEnabled(false);
            btnTwitter.setImageResource(R.drawable.t);
            rlTwitter.setBackgroundColor(Color.parseColor("#f1efe7"));
            twitter.setText(getResources().getString(R.string.add_twitter));
        } else {
            btnTwitter.setEnabled(true);
            rlTwitter.setEnabled(false);
            rlTwitter.setBackgroundColor(Color.parseColor("#ffffff"));
            twitter.setText(getResources().getString(R.string.twitter));
            btnTwitter.setImageResource(R.drawable.twitter_off);
        }


        // Fb and Twitter start from whether the user has authenticated those accounts. Mail is not
        // set here, so it keeps its false starting value, and Bridevel keeps true.
        Fb = contactInfo.isHasUserAuthenticatedFacebook;

        Twitter = contactInfo.hasUserAuthenticatedTwitter;

        if (Fb) btnFb.setImageResource(R.drawable.fb_on);
        if (Twitter) btnTwitter.setImageResource(R.drawable.twitter_on);

        // edMessage was cleared in initComp, so this falls through to btnDisable and leaves Send
        // disabled, highlighting the channel label if no channel is on.
        btnEnable();
    }

    /**
     * Sets or clears only the translucent status bit and keeps the other window flags; the shown
     * code calls it with true only.
     */
    @TargetApi(19)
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
     * Runs when returning from ConnectTwitter and on every other resume; the flag check happens
     * before super.onResume.
     */
    @Override
    protected void onResume() {
        // A value of 1 turns Twitter on when returning here, once.
        if (Utils.gotoTwitter == 1) {
            Utils.gotoTwitter = 0;
            Twitter = true;
            btnTwitter.setImageResource(R.drawable.twitter_on);
            // Twitter is now on, so Send becomes enabled if the editor already has text.
            btnEnable();
        }
        super.onResume();
    }

    /**
     * Loads the typefaces and binds the header, editor, hints, channel views and Send button, and
     * attaches their listeners. Send starts disabled.
     */
    public void initComp() {

        // Each call reads the font file from the app assets; the three typefaces are kept in
        // fields and shared by every view on the screen and in the dialogs.
        Regualar = Typeface.createFromAsset(getResources().getAssets(),"Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(),"Biko_Bold.otf");
        Light = Typeface.createFromAsset(getResources().getAssets(),"Biko_Light.otf");

        btnFb = (ImageView) findViewById(R.id.swFb);
        btnTwitter = (ImageView) findViewById(R.id.swTw);
        btnMail = (ImageView) findViewById(R.id.swMail);
        btnBridevel = (ImageView) findViewById(R.id.swBridevel);
        btnSend = (RelativeLayout) findViewById(R.id.btnEmail);
        // Gives Send the disabled-state colour from the start; btnDisable applies the same colour
        // later.
        btnSend.setBackgroundColor(Color.parseColor("#95D3C2"));
        ((TextView)findViewById(R.id.tvSend)).setTypeface(Bold);

        spin1 = (RelativeLayout) findViewById(R.id.spin1);

        spin = (RelativeLayout) findViewById(R.id.spin);
        // Opens the wheel dialog only when campaigns exist; otherwise it shows a toast.
        spin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(campaignMessagesList.size() > 0){
                    SpinDialog();
                }else{
                    Toast.makeText(YesNo.this, "No Message Available.", Toast.LENGTH_LONG).show();
                }
            }
        });

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        edMessage = (EditText) findViewById(R.id.edMessage);
        edMessage.setText("");
        edMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Registers the editor for a context menu.
        registerForContextMenu(edMessage);

        pasteHint = (TextView) findViewById(R.id.pasteHint);
        infoHint = (TextView) findViewById(R.id.infoHint);
        pasteHint.setTypeface(Bold);
        infoHint.setTypeface(Regualar);

        fb = (TextView) findViewById(R.id.tvFb);
        twitter = (TextView) findViewById(R.id.tvTwitter);
        mail = (TextView) findViewById(R.id.tvMail);
        bridevel = (TextView) findViewById(R.id.tvBridevel);
        Noti = (TextView) findViewById(R.id.action_title);
        // Same id as Noti, so both fields point at one TextView.
        Title = (TextView) findViewById(R.id.action_title);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        Mention = (TextView) findViewById(R.id.tvMention);
        Mention.setTypeface(Regualar);
        // substring(1) drops the first character of the mention_company string before it is shown.
        Mention.setText(getString(R.string.mention_company).substring(1));

        txtMsg.setTypeface(Regualar);
        fb.setTypeface(Regualar);
        twitter.setTypeface(Regualar);
        mail.setTypeface(Regualar);
        bridevel.setTypeface(Regualar);
        Noti.setTypeface(Bold);
        Title.setTypeface(Bold);

        RelativeLayout r6 = (RelativeLayout) findViewById(R.id.relativeLayout28);
        // Touching this area reveals and focuses the editor and the Mention button in place of the
        // hints. Returning true consumes the touch, so the area itself gets no click.
        r6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                pasteHint.setVisibility(View.GONE);
                infoHint.setVisibility(View.GONE);
                edMessage.setVisibility(View.VISIBLE);
                edMessage.requestFocus();
                Mention.setVisibility(View.VISIBLE);

                // Consuming the event means views underneath do not receive this touch.
                return true;

            }
        });

        edMessage.setTypeface(Regualar);
        // Keeps Send's state in step with typing and, after each change, restyles an @[name]
        // mention inside the text.
        edMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Mention.setVisibility(View.VISIBLE);
                // Send is enabled only when there is text and at least one of Facebook, Twitter or
                // Mail is on. The Bridevel toggle does not count.
                if (edMessage.getText().toString().length() > 0) {
                    if (!Fb && !Twitter && !Mail) {
                        btnSend.setBackgroundResource(R.drawable.send_select);
                        btnSend.setBackgroundColor(Color.parseColor("#95D3C2"));
                        btnSend.setEnabled(false);
                    } else {
                        btnSend.setEnabled(true);
                        btnSend.setBackgroundResource(R.drawable.send);
                    }
                } else {
                    btnSend.setBackgroundResource(R.drawable.send_select);
                    btnSend.setBackgroundColor(Color.parseColor("#95D3C2"));
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 0){
                    Mention.setVisibility(View.GONE);
                    edMessage.setVisibility(View.GONE);
                    if(msg.length() == 0) {
                        infoHint.setVisibility(View.VISIBLE);
                    } else{
                        pasteHint.setVisibility(View.VISIBLE);
                        infoHint.setVisibility(View.VISIBLE);
                    }
                }
                else{

                    // temp is the text with every @, [ and ] removed, and it becomes the new
                    // content. The span offsets below are computed on the original text temp1, so
                    // the -1 and -2 shifts account for the removed marker characters.
                    String temp = editable.toString().replace("@","");
                    temp = temp.replace("[","");
                    temp = temp.replace("]","");

                    // atIndex and bracketIndex are the first @ and the first ] in the unstripped
                    // text, or -1 when absent.
                    String temp1 = editable.toString();
                    int atIndex = temp1.indexOf("@");
                    int bracketIndex = temp1.indexOf("]");
                    // Mention at the start. For "@[Acme] hi", bracketIndex is 6, so Acme is
                    // coloured over 0 to 4 of "Acme hi" and the rest over 4 to 7.
                    if(temp1.substring(0,1).equals("@")){
                        try {
                            SpannableStringBuilder SS = new SpannableStringBuilder(temp);
                            // If an offset is negative or out of range, setSpan throws, the empty
                            // catch swallows it, and the text is left unchanged.
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#FF6600"), 0, bracketIndex - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#938e86"), bracketIndex - 2, temp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            edMessage.setText(SS);
                        } catch (Exception e) {
                        }
                    }

                    else if(temp1.substring(temp1.length()-1,temp1.length()).equals("]")){
                        // Mention at the end. For "hi @[Acme]", atIndex is 3 and bracketIndex is
                        // 9, so "hi" gets the grey span over 0 to 2 and " Acme" the orange span
                        // over 2 to 7.
                        try {
                            SpannableStringBuilder SS = new SpannableStringBuilder(temp);
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#938e86"), 0, atIndex - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#FF6600"), atIndex - 1, bracketIndex - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            // setText here fires this watcher again on the stripped text. Without
                            // markers the indices are -1, setSpan throws, and no further setText
                            // happens, which ends the recursion.
                            edMessage.setText(SS);
                        } catch (Exception e) {
                        }
                    }

                    else{
                        // Mention in the middle. For "hi @[Acme] x", the spans are grey 0 to 2,
                        // orange 2 to 7 and grey 7 to 9 on "hi Acme x".
                        try {
                            SpannableStringBuilder SS = new SpannableStringBuilder(temp);
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#938e86"), 0, atIndex - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#FF6600"), atIndex - 1, bracketIndex - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            SS.setSpan(new CustomTypefaceSpan1("", Regualar, "#938e86"), bracketIndex - 2, temp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            edMessage.setText(SS);
                        } catch (Exception e) {
                        }
                    }
                    // Any non-empty text keeps the Mention button visible, whether or not the
                    // restyling succeeded.
                    Mention.setVisibility(View.VISIBLE);
                }
            }

        });

        Title.setText("Notify The Company");
        btnFb.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // Send stays disabled until text and a channel flag enable it through the watcher or
        // btnEnable.
        btnSend.setEnabled(false);
        btnBridevel.setOnClickListener(this);
        btnMail.setOnClickListener(this);
        // The Mention view and the three channel rows share this activity's onClick, which tells
        // them apart by identity.
        Mention.setOnClickListener(this);
        rlFb  = (RelativeLayout) findViewById(R.id.rlFB);
        rlTwitter  = (RelativeLayout) findViewById(R.id.rlTWITTER);
        rlEmail  = (RelativeLayout) findViewById(R.id.rlEMAIL);

        // The rows react only while enabled, and initViews enables them only for channels where
        // the company has no contact.
        rlFb.setOnClickListener(this);
        rlTwitter.setOnClickListener(this);
        rlEmail.setOnClickListener(this);


        // The initial hint; setSelectedCampaign and the wheel dialog buttons replace it with the
        // shorter "or type message" text once a campaign is chosen.
        infoHint.setText("Paste or type message for "
                + company.getCmp_name());

        infoHint.setTypeface(Light);

        // Pastes the first item of the primary clip, normally the campaign message placed there by
        // setSelectedCampaign or the wheel dialog. The setText fires the watchers, which restyle
        // any mention and update Send.
        pasteHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whatever is currently on the clipboard, so text copied elsewhere in the
                // meantime is pasted instead of the campaign message.
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                CharSequence pasteData = item.getText();

                pasteHint.setVisibility(View.GONE);
                infoHint.setVisibility(View.GONE);
                edMessage.setVisibility(View.VISIBLE);
                edMessage.setText(pasteData);
            }
        });
    }

    /**
     * Clears the channel label highlight and enables Send whenever the editor has text; it does
     * not check the channel flags itself, so callers use it when a channel is on or still on.
     */
    void btnEnable() {

        lblChooseChannel.setTextColor(ContextCompat.getColor(this, R.color.color_txt_grey_label));

        // Empty text defers to btnDisable, which also re-highlights the channel label if no
        // channel is on.
        if (edMessage.getText().length() > 0) {
            btnSend.setEnabled(true);
            btnSend.setBackgroundResource(R.drawable.send);

        } else
            btnDisable();
    }

    /**
     * Greys out and disables Send, and calls attention to the channel label when Fb, Twitter and
     * Mail are all off.
     */
    void btnDisable() {

        // The channel label is highlighted only when no channel is on.
        if(!Fb && !Twitter && !Mail) lblChooseChannel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        btnSend.setBackgroundResource(R.drawable.send_select);
        btnSend.setBackgroundColor(Color.parseColor("#95D3C2"));
        btnSend.setEnabled(false);
    }

    /**
     * Sets up the wheel in the freshly inflated dialog: the titles adapter, the starting position
     * temp_pos, five visible rows, no wrap-around, and the shared scroll listener.
     */
    private void initWheel(int id, String[] cities) {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities);
        wheel = getWheel(id);
        wheel.setViewAdapter(adapter);
        // Starts the wheel on the selected campaign; scrolledListener updates temp_pos when
        // scrolling finishes.
        wheel.setCurrentItem(temp_pos);
        // Shows five entries at a time.
        wheel.setVisibleItems(5);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(false);
        wheel.setEnabled(true);
        // Tapping the wheel shows the current temp_pos in a toast.
        wheel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(YesNo.this, temp_pos + "", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Searches layout_messages, so it works only after SpinDialog has inflated that layout into
     * the field.
     */
    private WheelView getWheel(int id) {
        return (WheelView) layout_messages.findViewById(id);
    }

    /**
     * Animates a scroll of the wheel with the given id.
     */
    private void mixWheel(int id) {

        WheelView wheel = getWheel(id);
        // (int)(50 * Math.random()) is 0 to 49, so the first argument is between -350 and -301;
        // the second argument is 2000.
        wheel.scroll((int) (50 * Math.random()) - 350, 2000);
    }

    /**
     * Builds a new full-screen dialog on each call and reuses the layout_messages field, so
     * getWheel always sees the dialog currently shown.
     */
    public void SpinDialog() {
        Spin_dialog = new Dialog(this, R.style.ThemeDialogCustom1);
        Spin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent and then set as the dialog's content view.
        layout_messages = (RelativeLayout) ViewGroup.inflate(YesNo.this,
                R.layout.spin_dia, null);
        Spin_dialog.setContentView(layout_messages);

        initWheel(R.id.slot_1, cities);

        TextView t = (TextView) layout_messages.findViewById(R.id.txtMsg1);
        t.setTypeface(Regualar);

        RelativeLayout btnComplete = (RelativeLayout) layout_messages.findViewById(R.id.select);
        btnComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then applies temp_pos with the same steps as
                // setSelectedCampaign, except that no new text watcher is added.
                Spin_dialog.dismiss();

                // msg changes here, so afterTextChanged will offer pasteHint when the editor is
                // emptied.
                msg = campaignMessagesList.get(temp_pos).campaignMessage;
                ClipData clip = ClipData.newPlainText("label", msg);
                selectedCampaignTargetId = campaignMessagesList.get(temp_pos).campaignTargetId;
                clipboard.setPrimaryClip(clip);
                spin.setVisibility(View.VISIBLE);
                txtMsg.setText(campaignMessagesList.get(temp_pos).campaignTitle);

                lblChooseCampaign.setTextColor(ContextCompat.getColor(YesNo.this, R.color.color_txt_grey_label));
                pasteHint.setVisibility(View.VISIBLE);
                infoHint.setVisibility(View.VISIBLE);
                // As in setSelectedCampaign, this clear runs the watchers, which disable Send and
                // restore the hints.
                edMessage.setText("");
                edMessage.setVisibility(View.GONE);
                infoHint.setText("or type message for "
                        + company.getCmp_name());
            }

        });

        ImageView ivClose = (ImageView) layout_messages.findViewById(R.id.close);
        ivClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Spin_dialog.dismiss();
            }

        });

        // The copy button has the same effect as select: it copies the message at temp_pos to the
        // clipboard and resets the editor.
        ImageView ivCopy = (ImageView) layout_messages.findViewById(R.id.right);
        ivCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Spin_dialog.dismiss();
                // Reads the message straight from the list and does not update msg.
                ClipData clip = ClipData.newPlainText("label", campaignMessagesList.get(temp_pos).campaignMessage);
                clipboard.setPrimaryClip(clip);
                spin.setVisibility(View.VISIBLE);
                selectedCampaignTargetId = campaignMessagesList.get(temp_pos).campaignTargetId;
                txtMsg.setText(campaignMessagesList.get(temp_pos).campaignTitle);

                lblChooseCampaign.setTextColor(ContextCompat.getColor(YesNo.this, R.color.color_txt_grey_label));
                pasteHint.setVisibility(View.VISIBLE);
                infoHint.setVisibility(View.VISIBLE);
                edMessage.setText("");
                edMessage.setVisibility(View.GONE);
                infoHint.setText("or type message for "
                        + company.getCmp_name());
            }

        });
        // Sizes the dialog window to the values returned by Utilities.GetScreenDimensions and pins
        // it to the top.
        int[] size = Utilities.GetScreenDimensions(this);
        Spin_dialog.getWindow().getAttributes().width = size[0];
        Spin_dialog.getWindow().getAttributes().height = size[1];
        Spin_dialog.getWindow().getAttributes().gravity = Gravity.TOP;
        Spin_dialog.show();

    }

    /**
     * Starts a Facebook login. The result comes back through onActivityResult to callbackmanager,
     * which calls the callback registered below. On success, the profile is fetched and AuthFb
     * sends the token to the server, and only AuthFb's success sets Fb.
     */
    private void onFblogin() {


        // Sets EVERYONE as the default audience on the shared LoginManager before the login calls.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);

        // Publish permissions are requested first and read permissions right after, both through
        // the same LoginManager instance.
        LoginManager.getInstance().logInWithPublishPermissions(YesNo.this, Arrays.asList(new String[]{"publish_actions"}));

        LoginManager.getInstance().logInWithReadPermissions(YesNo.this, Arrays.asList(new String[]{"email", "public_profile", "user_friends"}));

        // Registered on the activity's current callbackmanager, which is the one onActivityResult
        // forwards to.
        LoginManager.getInstance().registerCallback(callbackmanager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                                // Any exception while reading the profile is swallowed, and AuthFb
                                // still runs below with whatever fields were set.
                                try{

                                    f_id = jsonObject.getString("id");
                                    f_raw_data = jsonObject.toString();
                                    f_token = loginResult.getAccessToken().getToken();
                                    // Date.getTime gives milliseconds since the epoch; the value
                                    // is sent as a decimal string.
                                    expires_at = "" + AccessToken.getCurrentAccessToken().getExpires().getTime();
                                    permissions = loginResult.getAccessToken().getPermissions();

                                    // expires1 mirrors the token's expired state at this moment
                                    // and is sent as "expires".
                                    if(AccessToken.getCurrentAccessToken().isExpired()) expires1 = true;
                                    else expires1 = false;

                                    // Called before Fb becomes true, so Send is enabled here if
                                    // the editor has text.
                                    btnEnable();

                                }
                                catch (Exception e){}

                                // AsyncTask.execute must be called on the main thread, so the task
                                // is started through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("Response", String.valueOf(jsonObject));

                                        new AuthFb().execute();
                                    }
                                });

                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, last_name, email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("fb", "On cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("fb", error.toString());
            }
        });
    }


    /**
     * The message of the last chosen campaign, or empty before any choice; the editor's
     * afterTextChanged reads it to decide whether to show pasteHint.
     */
    String msg = "";


    /**
     * Passes every result to the Facebook callback manager first. Then any RESULT_OK, whatever its
     * requestCode, including the Share screen started with code 1, makes this screen return OK and
     * close.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackmanager.onActivityResult(requestCode, resultCode, data);
        // Checks resultCode only, so an OK from the Facebook login activity also finishes this
        // screen.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatch is by view identity. The rows open the add dialogs, and each switch toggles its
        // flag, updates its image and recomputes Send.
        if(v == rlFb)FBDialog();
        else if(v == rlEmail)MailDialog();
        else if(v == rlTwitter)TwitterDialog();

       else if (v == btnFb) {
            // Turning Facebook off keeps Send enabled only if Mail or Twitter is still on;
            // otherwise btnDisable greys it out.
            if (Fb) {
                Fb = false;
                btnFb.setImageResource(R.drawable.fb_off);
                if (Mail || Twitter)
                    btnEnable();
                else
                    btnDisable();
            } else {
                // Uses the authentication state passed in with contactInfo, so an unauthenticated
                // user goes through onFblogin, and Fb is set later by AuthFb rather than here.
                if (!contactInfo.isHasUserAuthenticatedFacebook) {
                    onFblogin();
                } else {
                    Fb = true;
                    btnFb.setImageResource(R.drawable.fb_on);
                    btnEnable();
                }
            }
        } else if (v == btnTwitter) {
            if (Twitter) {
                Twitter = false;
                btnTwitter.setImageResource(R.drawable.twitter_off);
                if (Fb || Mail)
                    btnEnable();
                else
                    btnDisable();
            } else {
                // Without Twitter authentication, opens ConnectTwitter; onResume then turns
                // Twitter on when Utils.gotoTwitter is 1.
                if (!contactInfo.hasUserAuthenticatedTwitter) {
                    Intent i = new Intent(YesNo.this, ConnectTwitter.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    Twitter = true;
                    btnTwitter.setImageResource(R.drawable.twitter_on);
                    btnEnable();
                }
            }
        } else if (v == btnMail) {
            // Mail needs no authentication, so turning it on takes effect immediately.
            if (Mail) {
                Mail = false;
                btnMail.setImageResource(R.drawable.mail_off);
                if (Fb || Twitter)
                    btnEnable();
                else
                    btnDisable();
            } else {
                Mail = true;
                btnMail.setImageResource(R.drawable.mail_on);
                btnEnable();
            }
        } else if (v == btnBridevel) {
            // The Bridevel toggle only sets show_on_bridevel and never changes whether Send is
            // enabled.
            if (Bridevel) {
                Bridevel = false;
                btnBridevel.setImageResource(R.drawable.off);
            } else {
                Bridevel = true;
                btnBridevel.setImageResource(R.drawable.on);
            }

        } else if (v == btnSend) {
            // Sends with the current text and flags; Send is reachable only while enabled.
            sendRequestToServer();
        } else if (v == Mention) {
            // Html.fromHtml turns &nbsp; into a non-breaking space, so the appended name is
            // separated from the preceding text and shown in the mention colour.
            if (company.getCmp_name() != null && !company.getCmp_name().isEmpty()) {
                edMessage.append(Html.fromHtml("<font color=\"#FF6600\">&nbsp;"
                        + company.getCmp_name() + "</font>"));
            }
        }
    }

    /**
     * Shows a progress overlay and posts the notification as JSON through the app's Volley queue.
     * On success it stores the sharing texts in Utils and opens Share for a result; on failure it
     * shows the network error.
     */
    private void sendRequestToServer() {
        final ProgressHUD mProgressHUD = ProgressHUD.show(this, "", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

        // Every value, including the channel flags, is sent as a string, so the flags arrive as
        // "true" or "false".
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", Utils.getSharedData(this, "token", ""));
        // Every plain occurrence of the company name is wrapped as a mention. With company "Acme",
        // "Hi Acme" becomes "Hi @[Acme]".
        requestParams.put("message", edMessage.getText().toString().replace(company.getCmp_name(), "@[" + company.getCmp_name() + "]"));
        requestParams.put("company_id", company.getCmp_id());
        requestParams.put("send_email", Mail + "");
        requestParams.put("send_facebook_post", Fb + "");
        requestParams.put("send_twitter_post", Twitter + "");
        requestParams.put("show_on_bridevel", Bridevel + "");
        // The two optional ids are added only when they hold usable values.
        if(purchaseDecisionId != null && !purchaseDecisionId.isEmpty()) requestParams.put("purchase_decision_id", purchaseDecisionId);
        if(selectedCampaignTargetId > 0) requestParams.put("campaign_target_id", selectedCampaignTargetId + "");

        String requestUrl = Utils.URL + Utils.NOTIFICATION;

        // A JsonObjectRequest with a non-null body is sent by Volley as a POST of that JSON
        // object.
        JsonObjectRequest sbumitRequest = new JsonObjectRequest(requestUrl, new JSONObject(requestParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("YesNo", "SendResponse: " + response);
                mProgressHUD.dismiss();
                // optString returns "" when "error" is missing, so an absent or empty error means
                // success.
                String error = response.optString("error");
                if (error.length() == 0) {
                    try {
                        JSONObject dataObj = response.getJSONObject("data");
                        // If "data" or one of its fields is missing, the exception is reported and
                        // Share opens with whatever Utils already held.
                        Utils.share_text = dataObj.getString("sharing_message");
                        Utils.share_url = dataObj.getString("sharing_url");
                        Utils.share_all = dataObj.getString("sharing_message")
                                + " " + getResources().getString(R.string.with_bridevel)
                                + "\n" + dataObj.getString("sharing_url");
                    } catch (Exception e) {
                        AirbrakeNotifier.notify(e);
                    }
                    // Share receives isSupport. An OK result from it comes back through
                    // onActivityResult and closes this screen.
                    Intent i = new Intent(YesNo.this, Share.class);
                    i.putExtra("IS_SUPPORT", isSupport);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    mProgressHUD.dismiss();
                    Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), YesNo.this);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("YesNo", "sendResponse: " + error);
                mProgressHUD.dismiss();
                Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), YesNo.this);
            }
        });

        // Queued under the "sendNotify" tag through MyApplication.
        myApplication.addToRequestQueue(sbumitRequest, "sendNotify");
    }

    /**
     * Asks for the company's Facebook address. An empty submit is ignored, and non-empty text goes
     * into value for AddFacebook, which dismisses the dialog only on success.
     */
    public void FBDialog() {
        add_fb = new Dialog(this, R.style.ThemeDialogCustom);
        add_fb.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_fb.getWindow().setWindowAnimations(R.style.DialogAnimation);

        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(
                YesNo.this, R.layout.add_fb, null);

        TextView tv1 = (TextView) layout_messages.findViewById(R.id.tvCmpName);
        tv1.setTypeface(Regualar);
        tv1.setText(company.getCmp_name());

        TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvfb);
        tv2.setTypeface(Regualar);

        final EditText ed = (EditText) layout_messages.findViewById(R.id.add_fb_ed);
        ed.setTypeface(Regualar);
        // The hint suggests a web address, but the input is sent as typed without validation.
        ed.setHint("http://");

        TextView tv3 = (TextView) layout_messages.findViewById(R.id.tvsubmit);
        tv3.setTypeface(Bold);

        ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivClose);
        Close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                add_fb.dismiss();
            }
        });

        RelativeLayout btnSubmit = (RelativeLayout) layout_messages.findViewById(R.id.add_fb_submit);
        // The dialog stays open during the request, so a second tap starts another AddFacebook
        // with the current text.
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ed.getText().toString().equalsIgnoreCase("")) {
                    value = ed.getText().toString();
                    new AddFacebook().execute();
                }
            }
        });

        add_fb.setContentView(layout_messages);
        int[] size = Utilities.GetScreenDimensions(this);
        add_fb.getWindow().getAttributes().width = size[0];
        add_fb.getWindow().getAttributes().height = size[1];
        add_fb.getWindow().getAttributes().gravity = Gravity.TOP;
        add_fb.show();
    }

    /**
     * Asks for the company's email address; the flow matches FBDialog but runs AddEmail.
     */
    public void MailDialog() {
        add_mail = new Dialog(this, R.style.ThemeDialogCustom);
        add_mail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_mail.getWindow().setWindowAnimations(R.style.DialogAnimation);

        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(
                YesNo.this, R.layout.add_email, null);

        TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvfb);
        tv2.setTypeface(Regualar);
        tv2.setText("Email for " + company.getCmp_name());

        final EditText ed = (EditText) layout_messages.findViewById(R.id.add_fb_ed);
        ed.setTypeface(Regualar);

        TextView tv3 = (TextView) layout_messages.findViewById(R.id.tvsubmit);
        tv3.setTypeface(Bold);

        ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivClose);
        Close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                add_mail.dismiss();
            }
        });

        // An empty input does nothing; otherwise value is set before the task starts, because the
        // task reads it in doInBackground.
        RelativeLayout btnSubmit = (RelativeLayout) layout_messages.findViewById(R.id.add_fb_submit);
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ed.getText().toString().equalsIgnoreCase("")) {
                    value = ed.getText().toString();
                    new AddEmail().execute();
                }
            }
        });

        add_mail.setContentView(layout_messages);
        int[] size = Utilities.GetScreenDimensions(this);
        add_mail.getWindow().getAttributes().width = size[0];
        add_mail.getWindow().getAttributes().height = size[1];
        add_mail.getWindow().getAttributes().gravity = Gravity.TOP;
        add_mail.show();
    }

    /**
     * Asks for the company's Twitter username; the flow matches FBDialog but runs AddTwitter.
     */
    public void TwitterDialog() {
        add_twitter = new Dialog(this, R.style.ThemeDialogCustom);
        add_twitter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_twitter.getWindow().setWindowAnimations(R.style.DialogAnimation);

        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(YesNo.this, R.layout.add_twitter, null);

        TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvfb);
        tv2.setTypeface(Regualar);
        tv2.setText("Twitter username for " + company.getCmp_name());

        final EditText ed = (EditText) layout_messages.findViewById(R.id.add_fb_ed);
        ed.setTypeface(Regualar);
        ed.setHint("@");

        TextView tv3 = (TextView) layout_messages.findViewById(R.id.tvsubmit);
        tv3.setTypeface(Bold);

        ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivClose);
        Close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                add_twitter.dismiss();
            }
        });

        // Submits the typed username through value and AddTwitter; an empty input is ignored.
        RelativeLayout btnSubmit = (RelativeLayout) layout_messages.findViewById(R.id.add_fb_submit);
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ed.getText().toString().equalsIgnoreCase("")) {
                    value = ed.getText().toString();
                    new AddTwitter().execute();
                }
            }
        });

        add_twitter.setContentView(layout_messages);
        int[] size = Utilities.GetScreenDimensions(this);
        add_twitter.getWindow().getAttributes().width = size[0];
        add_twitter.getWindow().getAttributes().height = size[1];
        add_twitter.getWindow().getAttributes().gravity = Gravity.TOP;
        add_twitter.show();
    }

    /**
     * Sends the Facebook login data to the server. doInBackground only builds the parameter list;
     * the post is made in onPostExecute by Utilities.postData, which reports back through the
     * Handler.
     */
    class AuthFb extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        JSONObject jo;
        private ProgressHUD mProgressHUD;

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(YesNo.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        /**
         * Reads the fields set by the Graph callback; the strings become "null" when a field was
         * never set.
         */
        protected Void doInBackground(Void... voids) {

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(YesNo.this, "token", "")));
            pair.add(new BasicNameValuePair("access_token", f_token));
            pair.add(new BasicNameValuePair("uid", f_id + ""));
            pair.add(new BasicNameValuePair("raw_data", f_raw_data));
            pair.add(new BasicNameValuePair("expires", expires1 + ""));
            pair.add(new BasicNameValuePair("expires_at", expires_at + ""));
            // The permission set is sent in its toString form.
            pair.add(new BasicNameValuePair("permissions", permissions + ""));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The Handler is created in onPostExecute on the main thread, so handleMessage runs on
            // the main looper.
            Utilities.postData(Utils.URL + Utils.FBAUTH, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle1 = msg.getData();
                    // An empty "error" string in the returned bundle means success; the JSON text
                    // is under "data".
                    if (bundle1.getString("error").length() == 0) {
                        final String JsonString = bundle1.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // A parse failure is reported but does not stop the UI update
                                    // that follows.
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                                // Fb becomes true only here, after the server has accepted the
                                // Facebook data.
                                Fb = true;
                                btnFb.setImageResource(R.drawable.fb_on);
                            }
                        });
                    } else {
                        // On failure Fb is reset to false and the shared network error dialog is
                        // shown.
                        mProgressHUD.dismiss();
                        Fb = false;
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), YesNo.this);
                    }

                    return false;
                }
            }));

        }
    }

    /**
     * Saves the email typed in MailDialog as the company's "email" field. On success it turns the
     * email row into a normal channel: switch enabled, row inert, and Mail still off until the
     * user taps the switch.
     */
    class AddEmail extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        JSONObject jo;
        private ProgressHUD mProgressHUD;

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(YesNo.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        /**
         * value is read here, so it must hold the dialog's text when execute is called.
         */
        protected Void doInBackground(Void... voids) {

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(YesNo.this, "token", "")));
            pair.add(new BasicNameValuePair("company_id", company.getCmp_id()));
            pair.add(new BasicNameValuePair("field_name", "email"));
            pair.add(new BasicNameValuePair("value", value));
            return null;
        }

        /**
         * The request goes to Utils.ADD_AC, the same endpoint as AddFacebook and AddTwitter;
         * field_name tells them apart.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Utilities.postData(Utils.URL + Utils.ADD_AC, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle1 = msg.getData();
                    if (bundle1.getString("error").length() == 0) {
                        final String JsonString = bundle1.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                                // add_mail is the dialog that started this task, and it is
                                // dismissed only on success.
                                add_mail.dismiss();
                                rlEmail.setBackgroundColor(Color.parseColor("#ffffff"));
                                mail.setText(getResources().getString(R.string.email));
                                btnMail.setImageResource(R.drawable.mail_off);
                                btnMail.setEnabled(true);
                                rlEmail.setEnabled(false);
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), YesNo.this);
                    }

                    return false;
                }
            }));

        }
    }

    /**
     * Saves the address typed in FBDialog as the company's "facebook" field. On success the
     * Facebook row becomes a normal channel, while Fb is left unchanged.
     */
    class AddFacebook extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        JSONObject jo;
        private ProgressHUD mProgressHUD;

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(YesNo.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        /**
         * The parameters match AddEmail except for field_name "facebook".
         */
        protected Void doInBackground(Void... voids) {

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(YesNo.this, "token", "")));
            pair.add(new BasicNameValuePair("company_id", company.getCmp_id()));
            pair.add(new BasicNameValuePair("field_name", "facebook"));
            pair.add(new BasicNameValuePair("value", value));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.ADD_AC, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle1 = msg.getData();
                    if (bundle1.getString("error").length() == 0) {
                        final String JsonString = bundle1.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                // Enables the switch and disables the row, the same states
                                // initViews gives a company that already has Facebook.
                                add_fb.dismiss();
                                btnFb.setEnabled(true);
                                rlFb.setEnabled(false);
                                rlFb.setBackgroundColor(Color.parseColor("#ffffff"));
                                fb.setText(getResources().getString(R.string.facebook));
                                btnFb.setImageResource(R.drawable.fb_off);
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), YesNo.this);
                    }

                    return false;
                }
            }));
        }
    }

    /**
     * Saves the username typed in TwitterDialog as the company's "twitter" field. On success the
     * Twitter row becomes a normal channel, while Twitter is left unchanged.
     */
    class AddTwitter extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        JSONObject jo;
        private ProgressHUD mProgressHUD;

        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(YesNo.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        protected Void doInBackground(Void... voids) {

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(YesNo.this, "token", "")));
            pair.add(new BasicNameValuePair("company_id", company.getCmp_id()));
            pair.add(new BasicNameValuePair("field_name", "twitter"));
            pair.add(new BasicNameValuePair("value", value));
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Posts through Utilities.postData, and the Handler runs on the main thread that
            // created it in onPostExecute.
            Utilities.postData(Utils.URL + Utils.ADD_AC, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle1 = msg.getData();
                    if (bundle1.getString("error").length() == 0) {
                        final String JsonString = bundle1.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                // Enables the switch and disables the row, the same states
                                // initViews gives a company that already has Twitter.
                                add_twitter.dismiss();
                                btnTwitter.setEnabled(true);
                                rlTwitter.setEnabled(false);
                                rlTwitter.setBackgroundColor(Color.parseColor("#ffffff"));
                                twitter.setText(getResources().getString(R.string.twitter));
                                btnTwitter.setImageResource(R.drawable.twitter_off);
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), YesNo.this);
                    }

                    return false;
                }
            }));

        }
    }

    /**
     * The slide animation is the reverse of the one used when opening Share or ConnectTwitter.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
