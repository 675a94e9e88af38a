/*
 * Shows one scanned product's verdict screen, built from the scan JSON held in the shared
 * Utils.JSON_SCAN string. onCreate or onResume starts getLookup, which parses that string off the
 * UI thread and hands it to loadData. loadData fills the header, colors, counts, related campaigns
 * and suggested products, and leaves ids and flags in fields and in static Utils members for the
 * click handlers. Tapping a suggestion runs Lookup, which posts a scan request, stores the reply
 * in Utils.JSON_SCAN and opens a new instance of this screen that reads it. Yes/No, favourite and
 * report actions post to the server and need a stored login token; the favourite state goes back
 * to the caller through onBackPressed.
 */
package com.bridevel.android.tab3;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.Login1;
import com.bridevel.android.MyApplication;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.activities.YesNoDecisionScreen;
import com.bridevel.android.adapters.CampaignHorizontalListAdapter;
import com.bridevel.android.bean.AlterItem;
import com.bridevel.android.bean.CampaignMessage;
import com.bridevel.android.bean.CompanyItem;
import com.bridevel.android.bean.ContactInfo;
import com.bridevel.android.bean.ProductCampItem;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Appirater;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.parser.DataParser;
import com.bridevel.android.parser.JSONParser;
import com.bridevel.android.tab1.ProductsFragment;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.adapter.SuggestedProductAdapter;
import com.bridevel.android.tab4.UserProfile;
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
 * Implements View.OnClickListener, so the single onClick method handles every view that initComp
 * registers with this; the two list views and the back layout use their own listeners.
 */
public class AvoidProducts extends ParentActivity implements View.OnClickListener {

    /**
     * Id of the user who added the product, taken from added_by in loadData. It stays null when
     * added_by is JSON null, but rlAdded is hidden in that case, so the profile tap that copies it
     * into Utils.user_id cannot fire.
     */
    String User_Id;
    /**
     * Built by loadData from the "product" object. The share button and the Yes/No response read
     * its name, so both need loadData to have reached this assignment first.
     */
    private ProductItem product;
    /**
     * Stays null unless the product JSON carries a company object; the rlCmp tap returns early
     * while it is null, and the Yes/No response passes it on as it stands.
     */
    private CompanyItem company;
    /**
     * Each instance has its own lists, so a verdict opened from a suggestion does not change what
     * the earlier one's taps index into. Suggestion taps index into this list by adapter position.
     */
    public ArrayList<ProductItem> prdctList = new ArrayList<>();
    /**
     * Related-campaign items appended by loadData; a tap on lv1 indexes into it by adapter
     * position and copies that item's id to Utils.camp_id.
     */
    public ArrayList<ProductCampItem> prdctcamp = new ArrayList<>();
    RelativeLayout Bar;
    /**
     * Most recent report helper created by the report tap; the back button in its correction
     * dialog reopens the report menu through this field.
     */
    ReportInaccuracy r;
    /**
     * Tints the status and navigation bars; loadData sets the tint color to match the verdict
     * header.
     */
    SystemBarTintManager tintManager;
    /**
     * Parsed from the campaigns object only when present and non-null, otherwise null; the Yes/No
     * response passes the positive or negative list according to the choice.
     */
    private ArrayList<CampaignMessage> negativeCampaignMessages;
    private ArrayList<CampaignMessage> positiveCampaignMessages;
    /**
     * 1 when the product is a favourite of the user, 0 otherwise. Set from user_favorite in
     * loadData and changed only after a favourite call reports success; onClick reads it to choose
     * add or remove, and onBackPressed returns it as IS_FAV.
     */
    int fav = 0;
    HorizontalListView lv1, productList;
    CustomImage user;
    ImageView Fav, backIcon, productIcon, productIcon1;
    TextView tvSuppNo1, tvConfNo1, tvOtherNo1, tvCmp, tvSeeAlter, tvHeader, tvRela, tvAlter1, tvAlter2, tvAlter3, tvSupp, tvConf, tvOther, tvSuppNo, tvConfNo, tvOtherNo, tvSupp1, tvConf1, tvOther1, tvOther2, tvOther3, tvInfo, tvWill, tvFamily, tvParent, tvSugg, tvContact, tvPrdctInfo, tvFave, tvShare, tvSnack, tvAddedby, tvReport;
    RelativeLayout btnYes, btnNo, btnShare, btnFav, btnProduct, rlAdded, rlTree, rlCmp, rlReport, layoutRelatedCampaign, NoAlter, layoutSuggestedProduct, rlSupport, rlConflict, rlOther, rlSupport1, rlConflict1, rlOther1, c1, Natural, Main, Support;
    Typeface Bold, Regualar;
    Bundle b;
    RelativeLayout back;
    MyApplication myApplication;
    /**
     * Null until a Yes/No request succeeds; then it records which side was chosen so onResume can
     * re-apply the disabled look after the decision screen returns.
     */
    private BtnYesNoStatus btnYesNoStatus;
    private enum BtnYesNoStatus {
        BTN_YES_SELECTED, BTN_NO_SELECTED
    }
    private String purchaseDecisionId;
    /**
     * Which contact and sharing channels are available, read from contact_info and
     * user_authentications in loadData and passed to the decision screen.
     */
    private ContactInfo contactInfo;
    /**
     * Product_Id is the id of the product shown here, while ProductID holds the id of a tapped
     * suggestion for Lookup. share_url is the path part of the sharing link, and barcode_scan_id
     * is the value sent with a decision when this screen was opened from a scan.
     */
    String share_url, ProductID, Product_Id, Category_Id, barcode_scan_id;
    /**
     * Starts empty and is replaced by the barcode_scan_id extra when the intent has extras;
     * Bundle.getString returns null for a missing key, so it can become null. An empty or null
     * value makes a Yes/No decision send product_id instead of barcode_scan_id.
     */
    String scanId = "";
    /**
     * optInt gives 0 when the top campaign has no campaign_id, and the field keeps its default 0
     * when there is no top campaign at all.
     */
    int TopCampId;
    /**
     * Set true when an add or remove favourite call comes back without a transport error. Only
     * then does onBackPressed return the product id, so the caller can tell whether to refresh
     * that row.
     */
    private boolean isFavChanged;
    /**
     * The PRODUCT_ID extra the caller passed in, echoed back unchanged in the result when the
     * favourite state changed.
     */
    private String selectedProductId;

    /**
     * init and initComp must run before any data is loaded, because loadData writes into the views
     * that initComp looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.avoid_products);
        init();
        initComp();
        // The shared ALTER flag decides which callback loads the data. With "no", onCreate clears
        // the lists and loads here. With "yes", onCreate skips, and onResume, which always follows
        // onCreate, resets the flag to "no" and loads instead. Either path loads exactly once on
        // creation.
        String aleter = Utils.getSharedData(AvoidProducts.this, "ALTER", "no");
        if (aleter.equals("no")) {
            // These Utils lists and the static list are shared with other screens, so they are
            // emptied before a fresh load instead of being appended to.
            Utils.title.clear();
            Utils.msgs.clear();
            Utils.campaign_target_ids.clear();
            prdctcamp.clear();
            prdctList.clear();
            list.clear();
            new getLookup().execute();
        }
    }

    /**
     * Reads the intent extras, resets the global share and title fields that loadData fills later,
     * and sets up the system bar tint.
     */
    private void init() {
        selectedProductId = getIntent().getStringExtra("PRODUCT_ID");
        // Counts this view as a significant event for the rating prompt helper.
        Appirater.significantEvent(this);
        Log.e("ON CREATE", getApplicationContext().getClass().getSimpleName());
        // Cleared here so a title left by an earlier verdict is not shown before loadData sets it
        // from navigation_bar_title.
        Utils.YesNoTitle = "";
        Utils.share_text = "";
        // Default share link, used until loadData replaces it with the product's own sharing URL.
        Utils.share_url = "http://app.example/get";
        myApplication = (MyApplication) getApplication();
        // An intent without extras leaves b null and scanId as the empty string, which is the case
        // when Lookup opens this screen.
        b = getIntent().getExtras();
        if (b != null) {
            scanId = b.getString("barcode_scan_id");
        }
        // Global flag read by other screens; this screen always sets it to "yes".
        Utils.NoShare = "yes";
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // From KitKat on, the status bar is made translucent so the asdf view can sit under it and
        // be colored with the header. On older versions that view is hidden, since no content
        // draws under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setTranslucentStatus(true);
        else
            findViewById(R.id.asdf).setVisibility(View.GONE);
    }

    /**
     * Runs after onCreate and again each time the user returns, for example from the decision,
     * login or alternatives screens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The disabled Yes/No look is re-applied on every return once a decision exists; any
            // exception here is reported rather than allowed to stop onResume.
            if (btnYesNoStatus == BtnYesNoStatus.BTN_NO_SELECTED || btnYesNoStatus == BtnYesNoStatus.BTN_YES_SELECTED)
                enableDisableButtons();
        } catch (Exception e) {
            AirbrakeNotifier.notify(e);
        }

        // Login can happen on another screen, so the login icon and title are refreshed on every
        // resume from the stored token.
        showHideActionMenuLogin();
        String alter = Utils.getSharedData(AvoidProducts.this, "ALTER", "no");
        // Another screen sets ALTER to "yes" to ask for a reload. The flag is reset before the
        // reload so later resumes do not reload again.
        if (alter.equals("yes")) {
            Utils.saveSharedData(AvoidProducts.this, "ALTER", "no");
            Log.e("AvoidProduct", "Resume If");
            prdctList.clear();
            list.clear();
            prdctcamp.clear();
            new getLookup().execute();
        }
    }

    /**
     * A non-empty stored token counts as logged in. Before loadData has run, actionTitle is null
     * and the no-match string is shown in its place.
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

    /**
     * Shows the check image for the chosen side, then disables both buttons so only one decision
     * is sent per visit. The setBackgroundColor calls run last, so the solid colors replace the
     * drawables set just before them.
     */
    private void enableDisableButtons() {
        if (btnYesNoStatus == BtnYesNoStatus.BTN_YES_SELECTED)
            findViewById(R.id.imageView64).setVisibility(View.VISIBLE);
        else if (btnYesNoStatus == BtnYesNoStatus.BTN_NO_SELECTED)
            findViewById(R.id.imageView65).setVisibility(View.VISIBLE);
        btnYes.setEnabled(false);
        btnYes.setBackgroundResource(R.drawable.yes_select);
        btnNo.setEnabled(false);
        btnNo.setBackgroundResource(R.drawable.no_select);
        btnYes.setBackgroundColor(Color.parseColor("#95D3C2"));
        btnNo.setBackgroundColor(Color.parseColor("#F69993"));
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag: with on,
     * flags |= bit; with off, flags &= ~bit.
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

    imgldr il;

    /**
     * Looks up every view, applies the two asset fonts and registers the click listeners; loadData
     * and the click handlers depend on the fields assigned here.
     */
    void initComp() {
        // Image loader used by loadData for the product and uploader images.
        il = new imgldr(this);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both typefaces are also used by the report dialogs in ReportInaccuracy, so they must be
        // loaded before those dialogs open.
        Regualar = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        ((TextView) findViewById(R.id.tvYes)).setTypeface(Bold);
        ((TextView) findViewById(R.id.tvNo)).setTypeface(Bold);
        // The title view is found here because showHideActionMenuLogin and loadData set its text
        // and color.
        tvTitle = (TextView) findViewById(R.id.action_title);
        tvTitle.setTypeface(Bold);
        tvHeader = (TextView) findViewById(R.id.a_tvHeader);
        tvHeader.setTypeface(Regualar);
        tvRela = (TextView) findViewById(R.id.tvRela);
        tvRela.setTypeface(Regualar);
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
        tvOther1 = (TextView) findViewById(R.id.a_tvOther1);
        tvOther1.setTypeface(Bold);
        tvOtherNo1 = (TextView) findViewById(R.id.a_tvOtherNo1);
        tvOtherNo1.setTypeface(Bold);
        tvSeeAlter = (TextView) findViewById(R.id.tv_seeAlter);
        tvSeeAlter.setTypeface(Bold);
        tvAlter1 = (TextView) findViewById(R.id.tvAlter1);

        // Last two words of the message are shown on a new line in the accent color
        String temp = getResources().getString(R.string.no_product_suggestions);
        try {
            // inter becomes the character offset where the last two words start: the lengths of
            // all earlier words plus one separator after each. For "We found no matches" the first
            // two words give 2 + 5 = 7, plus 2 separators, so inter = 9. The grey part is "We
            // found " and "no matches" goes on the new line. The offset is exact only for single
            // spaces between words and no leading whitespace.
            String[] a = temp.split("\\s+");
            int inter = 0;
            // For a message with fewer than two words, a.length - 2 is negative, inter ends below
            // zero, substring throws, and the catch leaves the layout's own text in place.
            for (int i = 0; i < a.length - 2; i++) {
                inter += a[i].length();
            }
            inter += a.length - 2;
            tvAlter1.setText(Html
                    .fromHtml("<font color=\"#525150\">" + temp.substring(0, inter)
                            + "<b></font><font color=\"#48b9a7\"><br>" + temp.substring(inter, temp.length()) + "</font></b>"
                    ));
        } catch (Exception e) {
        }
        tvAlter1.setTypeface(Bold);
        tvAlter2 = (TextView) findViewById(R.id.tvAlter2);
        tvAlter2.setTypeface(Bold);
        tvOther2 = (TextView) findViewById(R.id.a_tvOther2);
        tvOther2.setTypeface(Bold);
        tvOther3 = (TextView) findViewById(R.id.a_tvOther3);
        tvOther3.setTypeface(Bold);
        tvInfo = (TextView) findViewById(R.id.a_tvInfo);
        tvInfo.setTypeface(Regualar);
        tvWill = (TextView) findViewById(R.id.a_tvWill);
        tvWill.setTypeface(Regualar);
        tvSugg = (TextView) findViewById(R.id.a_tvSugg);
        tvSugg.setTypeface(Regualar);
        tvParent = (TextView) findViewById(R.id.a_tvParent);
        tvParent.setTypeface(Regualar);
        tvFamily = (TextView) findViewById(R.id.a_tvFamily);
        tvFamily.setTypeface(Regualar);
        tvCmp = (TextView) findViewById(R.id.a_tvCmp);
        tvCmp.setTypeface(Regualar);
        tvContact = (TextView) findViewById(R.id.a_tvContact);
        tvContact.setTypeface(Regualar);
        tvPrdctInfo = (TextView) findViewById(R.id.a_tvPrdctInfo);
        tvPrdctInfo.setTypeface(Regualar);
        tvFave = (TextView) findViewById(R.id.a_tvFave);
        tvFave.setTypeface(Regualar);
        tvShare = (TextView) findViewById(R.id.a_tvShare);
        tvShare.setTypeface(Regualar);
        tvSnack = (TextView) findViewById(R.id.a_tvSnack);
        tvSnack.setTypeface(Regualar);
        tvAddedby = (TextView) findViewById(R.id.a_tvAddedby);
        tvAddedby.setTypeface(Regualar);
        tvReport = (TextView) findViewById(R.id.a_tvReport);
        tvReport.setTypeface(Regualar);

        btnYes = (RelativeLayout) findViewById(R.id.btnYes);
        btnNo = (RelativeLayout) findViewById(R.id.btnNo);

        productIcon = (ImageView) findViewById(R.id.a_ivProduct);
        productIcon1 = (ImageView) findViewById(R.id.a_ivProduct1);
        Fav = (ImageView) findViewById(R.id.ivFav);
        backIcon = (ImageView) findViewById(R.id.close);
        productList = (HorizontalListView) findViewById(R.id.productList);
        // The suggestion row is the only path that opens another verdict from this screen.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The id comes from this screen's list at the tapped position.
                ProductID = prdctList.get(arg2).getId().toString();
                // The tapped position is also left in the shared Utils.position for other screens.
                Utils.position = arg2;
                // Lookup fetches the tapped product and, if the reply has a product, opens a new
                // instance of this activity on top of this one.
                new Lookup().execute();
            }
        });
        lv1 = (HorizontalListView) findViewById(R.id.campList);
        // A campaign tap passes the campaign id through the shared Utils.camp_id instead of an
        // intent extra, so CampaignDetailActivity must read that field.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Utils.camp_id = prdctcamp.get(arg2).getId().toString();
                Intent inte = new Intent(AvoidProducts.this, CampaignDetailActivity.class);
                startActivity(inte);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        user = (CustomImage) findViewById(R.id.a_ivUser);
        btnFav = (RelativeLayout) findViewById(R.id.a_rlFav);
        btnShare = (RelativeLayout) findViewById(R.id.a_rlShare);
        btnProduct = (RelativeLayout) findViewById(R.id.a_rlProduct);
        rlAdded = (RelativeLayout) findViewById(R.id.a_rlAdded);
        layoutRelatedCampaign = (RelativeLayout) findViewById(R.id.layoutRelatedCampaign);
        NoAlter = (RelativeLayout) findViewById(R.id.NoAlter);
        rlSupport = (RelativeLayout) findViewById(R.id.rlSupport);
        rlConflict = (RelativeLayout) findViewById(R.id.rlConflict);
        rlOther = (RelativeLayout) findViewById(R.id.rlOther);
        rlSupport1 = (RelativeLayout) findViewById(R.id.rlSupport1);
        rlConflict1 = (RelativeLayout) findViewById(R.id.rlConflict1);
        rlOther1 = (RelativeLayout) findViewById(R.id.rlOther1);
        rlCmp = (RelativeLayout) findViewById(R.id.a_rlCmp);
        layoutSuggestedProduct = (RelativeLayout) findViewById(R.id.layoutSuggestedProduct);
        c1 = (RelativeLayout) findViewById(R.id.c1);
        Natural = (RelativeLayout) findViewById(R.id.natural);
        Support = (RelativeLayout) findViewById(R.id.relativeLayout13);
        Main = (RelativeLayout) findViewById(R.id.AvoidProduct);
        rlReport = (RelativeLayout) findViewById(R.id.a_rlReport);
        rlTree = (RelativeLayout) findViewById(R.id.rlTree);
        Bar = (RelativeLayout) findViewById(R.id.header);
        imgActionLogin = (ImageView) findViewById(R.id.imgActionLogin);
        btnFav.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnProduct.setOnClickListener(this);
        rlReport.setOnClickListener(this);
        rlTree.setOnClickListener(this);
        tvSeeAlter.setOnClickListener(this);
        NoAlter.setOnClickListener(this);
        rlSupport.setOnClickListener(this);
        rlConflict.setOnClickListener(this);
        rlOther.setOnClickListener(this);
        rlCmp.setOnClickListener(this);
        rlSupport1.setOnClickListener(this);
        rlConflict1.setOnClickListener(this);
        rlOther1.setOnClickListener(this);
        rlAdded.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        imgActionLogin.setOnClickListener(this);
    }

    /**
     * Single dispatcher for all registered views, compared by identity. Actions that need an
     * account first check the stored token and open Login1 when it is empty.
     */
    @Override
    public void onClick(View v) {
        // Other verdicts opened from here set the global id to their product: take this one's back.
        Utils.product_id = Product_Id;

        // Yes and No share one path: with a token the choice is posted, otherwise the login screen
        // opens and nothing is sent.
        if (v == btnYes || v == btnNo) {
            String token = Utils.getSharedData(this, "token", "");
            if (token.length() > 0) {
                submitYesNoRequestToServer(v == btnYes ? true : false);
            } else {
                Intent i = new Intent(this, Login1.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else if (v == rlCmp) {
            // No company object was in the product JSON, so there is no company screen to open.
            if (company == null) return;
            // The company screen reads its id from the shared Utils.company_id.
            Utils.company_id = company.getCmp_id();
            Intent i = new Intent(this, com.bridevel.android.tab3.AvoidCompany.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == rlAdded) {
            Utils.user_id = User_Id;
            Intent i = new Intent(this, UserProfile.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == tvSeeAlter || v == NoAlter) {
            String token = Utils.getSharedData(this, "token", "");
            if (token.length() > 0) {
                Intent i = new Intent(this, Alternatives.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
                Intent i = new Intent(this, Login1.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else if (v == rlTree) {
            Utils.product_id = Product_Id;
            // Tree reads the entity type and id from Utils; "Product" makes it show this product's
            // ownership tree.
            Utils.treeType = "Product";
            Intent i = new Intent(this, Tree.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == rlReport) {
            String token = Utils.getSharedData(this, "token", "");
            if (token.length() > 0) {
                // Utils.product_id was set to Product_Id at the top of onClick, so the report is
                // filed against the product shown here even if another verdict changed the global.
                r = new ReportInaccuracy(this, "Product", Utils.product_id);
                r.showReportInaccuracies();
            } else {
                Intent i = new Intent(this, Login1.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else if (v == btnProduct) {
            Intent i = new Intent(this, Product_Category.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == rlSupport || v == rlSupport1) {
            Utils.campaign_type = "1";
            Intent i = new Intent(this, Conflict.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == rlConflict || v == rlConflict1) {
            Utils.campaign_type = "-1";
            Intent i = new Intent(this, Conflict.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == rlOther || v == rlOther1) {
            Utils.campaign_type = "0";
            Intent i = new Intent(this, Conflict.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else if (v == btnShare) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_message_sent_subject));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.i_researched) + " " + product.getName() + " " + getResources().getString(R.string.with_bridevel) + " https://www.app.example" + share_url));
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        } else if (v == btnFav) {
            String token = Utils.getSharedData(this, "token", "");
            if (token.length() > 0) {
                // The icon flips at once. fav itself changes only when the add or remove call
                // reports success, and those calls set the icon again from the result.
                if (fav == 1) {

                    Fav.setImageResource(R.drawable.fav_deselect);
                    new addUnFav().execute();
                } else {
                    Fav.setImageResource(R.drawable.fav_select);
                    Log.e("data", "" + ProductsFragment.list + ProductsFragment.list.size());
                    new addFav().execute();
                }
            } else {
                Intent i = new Intent(this, Login1.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else if (v.getId() == R.id.imgActionLogin) {
            Intent i = new Intent(this, Login1.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

    }

    /**
     * Posts the purchase decision as a JSON body through the app's Volley queue under the tag
     * "submit_yes_no". On success it opens the decision screen with the product, campaign
     * messages, company and contact data, then locks both buttons. On error it only hides the
     * progress view, so the buttons stay enabled for another try.
     */
    private void submitYesNoRequestToServer(final boolean isSupport) {
        String userToken = Utils.getSharedData(this, "token", "");
        String requestUrl = Utils.URL + Utils.PURCHASE;
        HashMap<String, String> requestParams = new HashMap<>();
        // A scan-started screen reports against the scan record, otherwise against the product.
        // For example, scanId "" sends product_id = Product_Id.
        if (scanId == null || scanId.isEmpty()) {
            requestParams.put("product_id", Product_Id);
        } else {
            requestParams.put("barcode_scan_id", barcode_scan_id);
        }
        // The decision is encoded as text: true sends "1" and false sends "-1".
        requestParams.put("decision", (isSupport ? 1 : -1) + "");
        requestParams.put("token", userToken);

        Log.e("AvoidProducts", requestUrl);
        showProgress();
        JsonObjectRequest sbumitRequest = new JsonObjectRequest(requestUrl, new JSONObject(requestParams),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("AvoidProducts", "yes no response: " + response);
                        // optString gives "" when the reply has no purchase_decision_id, so the
                        // decision screen then receives an empty id rather than null.
                        purchaseDecisionId = response.optString("purchase_decision_id");
                        // The share text is built from the choice (bought or avoided), the product
                        // name and the reply's sharing_url, and left in Utils.share_all for the
                        // next screen.
                        Utils.share_all = getResources().getString(isSupport ? R.string.i_bought : R.string.i_avoided) + " " + product.getName() + " " + getResources().getString(R.string.with_bridevel) + " " + response.optString("sharing_url");
                        // The decision screen reads the entity it acts on from these two globals.
                        Utils.entity_type = "PurchaseDecision";
                        Utils.entity_id = purchaseDecisionId;
                        Intent intent = new Intent(AvoidProducts.this, YesNoDecisionScreen.class);
                        intent.putExtra("PRODUCT", product);
                        intent.putExtra("PURCHASE_DECISION_ID", purchaseDecisionId);
                        intent.putExtra("PURCHASE_DECISION_SHARE_URL", response.optString("sharing_url"));
                        intent.putExtra("IS_SUPPORT", isSupport);
                        // Support passes the positive messages and avoid passes the negative ones;
                        // either list may be null if the scan JSON had none.
                        intent.putExtra("CAMPAIGN_MESSAGES", isSupport ? positiveCampaignMessages : negativeCampaignMessages);
                        intent.putExtra("CONTACT_INFO", contactInfo);
                        intent.putExtra("COMPANY", company);
                        intent.putExtra("TOP_CAMPAIGN_ID", TopCampId);
                        startActivity(intent);
                        // The status is recorded after the next screen starts so onResume can
                        // re-apply the locked state when the user comes back.
                        btnYesNoStatus = isSupport ? BtnYesNoStatus.BTN_YES_SELECTED : BtnYesNoStatus.BTN_NO_SELECTED;
                        enableDisableButtons();
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("AvoidProducts", "yes no error response: " + error);
                hideProgress();
            }
        });
        myApplication.addToRequestQueue(sbumitRequest, "submit_yes_no");
    }

    /**
     * Fills the screen from one scan reply. getString and getJSONObject throw on a missing key, so
     * an absent field stops the fill at that point, leaves the later views unchanged and reports
     * the error in the catch. Runs on the UI thread from getLookup.onPostExecute.
     */
    private void loadData(JSONObject jo) {
        try {
            // The product fields are kept in a ProductItem so the share and decision actions can
            // use the name and image later.
            JSONObject jo1 = jo.getJSONObject("product");
            product = new ProductItem();
            product.setId(jo1.optString("id"));
            product.setName(jo1.optString("name"));
            product.setImage_url(jo1.optString("image_url"));
            Product_Id = jo1.getString("id");
            // The global product id is set here and restored by onClick, because other screens
            // read it.
            Utils.product_id = Product_Id;
            if (!jo1.getString("name").equals("null")) {
            }
            // The name goes through Html.fromHtml so HTML entities in it are shown as characters.
            tvHeader.setText(Html.fromHtml(jo1.getString("name")));
            Utils.looks_product = jo1.getString("name");
            // org.json's getString turns a JSON null into the text "null", so each of these checks
            // tests for that text to detect a missing image, company, category or uploader.
            if (!jo1.getString("image_url").equals("null")) {
                il.DisplayImage(jo1.getString("image_url"), productIcon);
                il.DisplayImage(jo1.getString("image_url"), productIcon1);
                Utils.looks_img = jo1.getString("image_url");
            }
            // With a null company the company field stays null, which the rlCmp tap relies on.
            if (!jo1.getString("company").equals("null")) {
                JSONObject jo2 = jo1.getJSONObject("company");
                company = new CompanyItem();
                company.setCmp_id(jo2.optString("id"));
                company.setCmp_name(jo2.optString("name"));
                tvCmp.setText(Html.fromHtml(jo2.getString("name")));
            }
            // Without a category there is nothing to browse, so the category button is hidden.
            if (!jo1.getString("category").equals("null")) {
                JSONObject jo3 = jo1.getJSONObject("category");
                Category_Id = jo3.getString("id");
                // Category id and name are left in Utils for the category screen that btnProduct
                // opens.
                Utils.CATID = Category_Id;
                Utils.CATNAME = jo3.getString("name");
                tvSnack.setText(jo3.getString("breadcrumbs"));
            } else {
                btnProduct.setVisibility(View.GONE);
            }
            if (!jo1.getString("added_by").equals("null")) {
                JSONObject jo4 = jo1.getJSONObject("added_by");
                User_Id = jo4.getString("id");
                il.DisplayImage(jo4.getString("avatar_url"), user);
                // The prefix and the username get two colors through HTML font tags; the SPANNABLE
                // buffer type keeps those spans editable.
                String text = "<font color='#a1998a'>" + getResources().getString(R.string.product_added_by) + " </font><font color='#48b9a7'>" + jo4.getString("username") + "</font>";
                tvAddedby.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            } else {
                rlAdded.setVisibility(View.GONE);
            }
            // The report dialog shows "$ " followed by this value, so a product with no price
            // shows the placeholder text instead of a number.
            if (jo1.getString("price").equals("null")) {
                Utils.price = "Tell Us Price";
            } else {
                Utils.price = jo1.getString("price");
            }
            // getJSONArray throws instead of returning null, so a missing or null id array ends
            // loadData in the catch; the null checks only supply 0 as a default.
            JSONObject Camp = jo.getJSONObject("campaigns");
            JSONArray pos = Camp.getJSONArray("positive_campaign_target_ids");
            JSONArray nag = Camp.getJSONArray("negative_campaign_target_ids");
            JSONArray oth = Camp.getJSONArray("other_campaign_target_ids");
            int positiveIdsLen = pos != null ? pos.length() : 0;
            int negativeIdsLen = nag != null ? nag.length() : 0;
            int othersLen = oth != null ? oth.length() : 0;
            // Each count is written to two sets of views, the normal and the alternate layout,
            // since loadData may show either.
            tvSuppNo.setText(positiveIdsLen + "");
            tvConfNo.setText(negativeIdsLen + "");
            tvOtherNo.setText(othersLen + "");
            tvSuppNo1.setText(positiveIdsLen + "");
            tvConfNo1.setText(negativeIdsLen + "");
            tvOtherNo1.setText(othersLen + "");

            // A group with zero campaigns cannot be tapped, so the Conflict screen is never opened
            // for an empty list.
            if (positiveIdsLen == 0) {
                rlSupport.setClickable(false);
                rlSupport1.setClickable(false);
            }
            if (negativeIdsLen == 0) {
                rlConflict.setClickable(false);
                rlConflict1.setClickable(false);
            }
            if (othersLen == 0) {
                rlOther.setClickable(false);
                rlOther1.setClickable(false);
            }
           
            // The top campaign line is shown with its title in bold. When a note follows, it comes
            // after a space in the regular face.
            if (!Camp.getString("top_campaign_target").equals("null")) {
                JSONObject jo5 = Camp.getJSONObject("top_campaign_target");
                // Kept for the decision screen; optInt gives 0 when campaign_id is absent.
                TopCampId = jo5.optInt("campaign_id");
                if (jo5.getString("campaign_note").equals("null")) {
                    SpannableStringBuilder SS = new SpannableStringBuilder(jo5.getString("campaign_title"));
                    SS.setSpan(new com.bridevel.android.constant.CustomTypefaceSpan("", Bold), 0, jo5.getString("campaign_title").toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvInfo.setText(SS);
                } else {
                    // Span offsets for title "Abc" and note "xy": the text is "Abc xy", bold
                    // covers 0 to 3, regular covers 4 to 6, and index 3 is the unstyled space.
                    SpannableStringBuilder SS = new SpannableStringBuilder(jo5.getString("campaign_title") + " " + jo5.getString("campaign_note"));
                    SS.setSpan(new com.bridevel.android.constant.CustomTypefaceSpan("", Bold), 0, jo5.getString("campaign_title").toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new com.bridevel.android.constant.CustomTypefaceSpan("", Regualar), jo5.getString("campaign_title").toString().length() + 1, jo5.getString("campaign_title").toString().length() + 1 + jo5.getString("campaign_note").toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvInfo.setText(SS);
                }
            }
            // avoid_support_or_neutral picks the color scheme and the default Utils.campaign_type:
            // "0", "1" and "-1" each get their own header, bar tint and back drawable. Any other
            // value leaves the layout defaults. Only "0" also hides the info line and the two
            // message layouts.
            if (Camp.getString("avoid_support_or_neutral").equals("0")) {
                Natural.setVisibility(View.VISIBLE);
                Support.setVisibility(View.GONE);
                Bar.setBackgroundColor(Color.parseColor("#FF5C33"));
                ((RelativeLayout) findViewById(R.id.asdf)).setBackgroundColor(Color.parseColor("#FF5C33"));
                backIcon.setImageResource(R.drawable.back_icon);
                tintManager.setTintColor(Color.parseColor("#FF5C33"));
                tvTitle.setTextColor(Color.parseColor("#ffffff"));
                back.setBackgroundResource(R.drawable.back1);
                tvInfo.setVisibility(View.GONE);
                Utils.campaign_type = "0";
                findViewById(R.id.msgLay).setVisibility(View.GONE);
                findViewById(R.id.relativeLayout14).setVisibility(View.GONE);
            }
            if (Camp.getString("avoid_support_or_neutral").equals("1")) {
                Natural.setVisibility(View.GONE);
                Support.setVisibility(View.VISIBLE);
                Bar.setBackgroundColor(Color.parseColor("#48b9a7"));
                ((RelativeLayout) findViewById(R.id.asdf)).setBackgroundColor(Color.parseColor("#48b9a7"));
                backIcon.setImageResource(R.drawable.back_icon);
                tintManager.setTintColor(Color.parseColor("#48b9a7"));
                tvTitle.setTextColor(Color.parseColor("#ffffff"));
                back.setBackgroundResource(R.drawable.back3);
                Utils.campaign_type = "1";
            }
            if (Camp.getString("avoid_support_or_neutral").equals("-1")) {
                Natural.setVisibility(View.GONE);
                Support.setVisibility(View.VISIBLE);
                Bar.setBackgroundColor(Color.parseColor("#E5222f"));
                ((RelativeLayout) findViewById(R.id.asdf)).setBackgroundColor(Color.parseColor("#E5222f"));
                backIcon.setImageResource(R.drawable.back_icon);
                tintManager.setTintColor(Color.parseColor("#E5222f"));
                tvTitle.setTextColor(Color.parseColor("#ffffff"));
                back.setBackgroundResource(R.drawable.back2);
                Utils.campaign_type = "-1";
            }
            // Each message list is parsed only when the key exists and is not JSON null, so the
            // fields otherwise keep their earlier value.
            if (Camp.has("positive_campaign_messages") && !Camp.getString("positive_campaign_messages").equals("null")) {
                positiveCampaignMessages = DataParser.parseCampaignMessages(Camp.getJSONArray("positive_campaign_messages"));
            }
            if (Camp.has("negative_campaign_messages") && !Camp.getString("negative_campaign_messages").equals("null")) {
                negativeCampaignMessages = DataParser.parseCampaignMessages(Camp.getJSONArray("negative_campaign_messages"));
            }
            String token = Utils.getSharedData(this, "token", "");
            // Stored so showHideActionMenuLogin can show it again after a later login; logged-out
            // users see the sign-up prompt instead.
            actionTitle = Camp.getString("navigation_bar_title");
            tvTitle.setText(token.length() > 0 ? actionTitle : getString(R.string.sign_up_to_find_conflicts));
            imgActionLogin.setVisibility(token.length() > 0 ? View.GONE : View.VISIBLE);
            Utils.YesNoTitle = Camp.getString("navigation_bar_title");
            // The server sends user_favorite as a boolean; getString returns "true" for true,
            // which sets fav to 1.
            if (jo.getString("user_favorite").equals("true")) {
                Fav.setImageResource(R.drawable.fav_select);
                fav = 1;
            } else {
                fav = 0;
                Fav.setImageResource(R.drawable.fav_deselect);
            }
            share_url = jo.getString("sharing_url");
            // share_url is a path. The full link is built here for other screens, and the
            // ProductItem gets a link built on Utils.URL for the decision screen.
            Utils.share_url = "https://www.app.example" + share_url;
            contactInfo = new ContactInfo();
            // Missing flags read as false through optBoolean, but both objects must exist or
            // getJSONObject throws.
            JSONObject contactInfoObj = jo.getJSONObject("contact_info");
            contactInfo.hasEmail = contactInfoObj.optBoolean("email");
            contactInfo.hasFacebook = contactInfoObj.optBoolean("facebook");
            contactInfo.hasTwitter = contactInfoObj.optBoolean("twitter");
            product.setSharingUrl(Utils.URL + share_url);
            JSONObject user_authentications = jo.getJSONObject("user_authentications");
            contactInfo.hasUserAuthenticatedTwitter = user_authentications.optBoolean("twitter");
            contactInfo.isHasUserAuthenticatedFacebook = user_authentications.optBoolean("facebook");
            // The scan id used for decisions comes from the reply first, then from the intent
            // extra, and finally falls back to the product id.
            if (jo.has("barcode_scan_id")) {
                barcode_scan_id = jo.getString("barcode_scan_id");
            } else {
                if (scanId != null && !scanId.isEmpty())
                    barcode_scan_id = scanId;
                else
                    barcode_scan_id = Product_Id;
            }

            // Related campaigns are hidden when the array is null or empty; otherwise each entry
            // becomes a ProductCampItem for the horizontal list.
            if (jo.getString("other_related_campaigns").equals("null")) {
                layoutRelatedCampaign.setVisibility(View.GONE);
            } else {
                JSONArray campa = jo.getJSONArray("other_related_campaigns");
                Log.e("LENGTH CAMPAIGN", "" + campa.length());
                if (campa.length() == 0) {
                    layoutRelatedCampaign.setVisibility(View.GONE);
                } else {
                    layoutRelatedCampaign.setVisibility(View.VISIBLE);
                    for (int i = 0; i < campa.length(); i++) {
                        JSONObject campaignObj = campa.getJSONObject(i);
                        // Defaults used when an entry has no campaign_category: an empty name and
                        // the color string "00000000".
                        String Name = "", Color1 = "00000000";
                        if (campaignObj.has("campaign_category")) {
                            JSONObject campaign_category = campaignObj.getJSONObject("campaign_category");
                            Name = campaign_category.getString("name");
                            Color1 = campaign_category.getString("color");
                        }

                        ProductCampItem campItem = new ProductCampItem(campaignObj.getString("id"), campaignObj.getString("title"), campaignObj.getString("campaign_image_url"), Name, Color1, campaignObj.getString("domainant_image_color"));
                        // optInt gives 0 when avoid_or_support is absent.
                        campItem.setAvoidOrSupport(campaignObj.optInt("avoid_or_support"));
                        // Items are appended to prdctcamp; this method never clears it.
                        prdctcamp.add(campItem);
                    }
                }
                CampaignHorizontalListAdapter adp1 ;
                // The adapter gets the prdctcamp list itself, so lv1 tap positions line up with
                // indexes into that list.
                adp1 = new CampaignHorizontalListAdapter(this, R.layout.raw_prdct_camp, prdctcamp, true);
                lv1.setAdapter(adp1);
            }
            // 100 density-independent pixels converted to pixels: at density 2.0 this is 200 px.
            // The suggestion area is set to this height when there is nothing to show and the
            // empty panel appears.
            int intToDpi = ((int) (100 * getResources().getDisplayMetrics().density));
            if (jo.getString("suggested_products").equals("null")) {
                NoAlter.setVisibility(View.VISIBLE);
                layoutSuggestedProduct.getLayoutParams().height=intToDpi;
            } else {
                JSONArray Product = jo.getJSONArray("suggested_products");
                if (Product.length() == 0) {
                    NoAlter.setVisibility(View.VISIBLE);
                    layoutSuggestedProduct.getLayoutParams().height=intToDpi;
                } else {
                    NoAlter.setVisibility(View.GONE);
                    layoutSuggestedProduct.setVisibility(View.VISIBLE);
                    for (int i = 0; i < Product.length(); i++) {
                        JSONObject j = Product.getJSONObject(i);
                        // Each suggestion needs id, name, both counts and image_url as strings; a
                        // missing field throws and ends the fill.
                        prdctList.add(new ProductItem(j.getString("id"), j.getString("name"), j.getString("positive_count"), j.getString("negative_count"), j.getString("image_url"), 0));
                    }
                }
                // As with campaigns, the adapter is given prdctList itself, which keeps suggestion
                // positions equal to list indexes.
                SuggestedProductAdapter adapter = new SuggestedProductAdapter(this, prdctList);
                productList.setAdapter(adapter);
            }

        } catch (Exception e) {
            // The report carries the current global product id, when set, as barcode_number for
            // context.
            HashMap<String, String> map = new HashMap<String, String>();
            if (Utils.product_id != null) {
                map.put("barcode_number", Utils.product_id.toString());
            }
            AirbrakeNotifier.notify(e, map);
        }
    }

    /**
     * Shows a title-less dialog sized from Utilities.GetScreenDimensions and pinned to the top.
     * The key listener returns true for every key, back included, so the dialog closes only
     * through its own controls. The window attributes are changed in place before show.
     */
    public Dialog ShowMenuDialog(Activity c, int layout) {
        final Dialog dialog = new Dialog(c, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        /**
         * Setting dialog width and height
         */
        int s[] = Utilities.GetScreenDimensions(c);
        dialog.getWindow().getAttributes().width = s[0];
        dialog.getWindow().getAttributes().height = s[1];
        dialog.getWindow().getAttributes().gravity = Gravity.TOP;

        dialog.show();
        return dialog;
    }

    /**
     * Reads the already fetched scan JSON from Utils.JSON_SCAN; no network call is made here. The
     * progress view can be cancelled, but cancelling only hides it and does not stop the load.
     */
    class getLookup extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(AvoidProducts.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // If the string is null or not valid JSON, jo stays null; loadData then fails on
                // its first lookup and reports the error through its own catch.
                jo = new JSONObject(Utils.JSON_SCAN);
                Log.e("Avoid Product", "Called");
                Log.e("PRODUCT", Utils.JSON_SCAN);
            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The main layout is shown before loadData fills it, so even a failed parse shows the
            // screen with its default texts.
            Main.setVisibility(View.VISIBLE);
            loadData(jo);
            mProgressHUD.dismiss();
        }
    }

    TextView tvTitle;
    private ImageView imgActionLogin;
    /**
     * Set by loadData from navigation_bar_title and reused by showHideActionMenuLogin.
     */
    private String actionTitle;

    /**
     * Returns the result to the caller: PRODUCT_ID holds the starting id only when a favourite
     * call went through, otherwise null, and IS_FAV carries the current fav value.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("PRODUCT_ID", isFavChanged ? selectedProductId : null);
        intent.putExtra("IS_FAV", fav);
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    /**
     * Static, so it is shared by every instance and by other classes; this screen only clears it
     * before each load.
     */
    public static ArrayList<AlterItem> list = new ArrayList<>();

    /**
     * Removes the product from favourites. doInBackground only builds the parameters, including
     * the stored token. The post is made from onPostExecute on the UI thread through
     * Utilities.postData, whose Handler is created there.
     */
    class addUnFav extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        private ProgressHUD mProgressHUD;
        String valid;
        ArrayList<NameValuePair> pair;

        @Override
        protected Void doInBackground(Void... params) {

            pair = new ArrayList<>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(AvoidProducts.this, "token", "")));
            pair.add(new BasicNameValuePair("product_id", Product_Id));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Utilities.postData(Utils.URL + Utils.PRODUCTS_UNFAV, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    // An empty error string means the request got a reply. isFavChanged is set
                    // even if the reply later says success is not "true".
                    if (data.getString("error").length() == 0) {
                        isFavChanged = true;
                        final String JsonString = data.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A reply that is not valid JSON leaves jo null; the next
                                    // block then fails and reports the error, and fav keeps its
                                    // value.
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    valid = jo.getString("success");
                                    if (valid.equals("true")) {
                                        // Only a "true" success clears fav, so the state
                                        // onBackPressed returns matches the server.
                                        fav = 0;
                                        Fav.setImageResource(R.drawable.fav_deselect);
                                    }
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AvoidProducts.this);
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Mirrors addUnFav but posts to the add endpoint and sets fav to 1 on a "true" success.
     */
    class addFav extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        private ProgressHUD mProgressHUD;
        String valid;
        ArrayList<NameValuePair> pair;

        @Override
        protected Void doInBackground(Void... params) {

            String token = Utils.getSharedData(AvoidProducts.this, "token", "");
            pair = new ArrayList<>();
            pair.add(new BasicNameValuePair("token", token));

            pair.add(new BasicNameValuePair("product_id", Product_Id));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Utilities.postData(Utils.URL + Utils.PRODUCTS_FAV, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    if (data.getString("error").length() == 0) {
                        isFavChanged = true;
                        final String JsonString = data.getString("data");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    valid = jo.getString("success");
                                    if (valid.equals("true")) {
                                        fav = 1;
                                        Fav.setImageResource(R.drawable.fav_select);
                                    }
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AvoidProducts.this);
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Loads a tapped suggestion. doInBackground posts the scan request synchronously and stores
     * the reply in Utils.JSON_SCAN. onPostExecute then posts the same parameters through
     * Utilities.postData; that reply replaces the stored value and alone decides whether the next
     * screen opens.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(AvoidProducts.this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<>();
            pair.add(new BasicNameValuePair("product_id", ProductID));
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(AvoidProducts.this, "token", "")));

            JSONParser jp = new JSONParser();
            try {
                jo = jp.makeHttpRequest(Utils.URL + Utils.SCAN, "POST", pair);
                // If the request fails, jo stays null and toString throws; the catch reports it
                // and Utils.JSON_SCAN keeps its earlier value.
                Utils.JSON_SCAN = jo.toString();
            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress view shown in onPreExecute is dismissed on both the success and the
            // error path of this post.
            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle data = msg.getData();

                    if (data.getString("error").length() == 0) {
                        final String JsonString = data.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    Utils.JSON_SCAN = jo.toString();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    // A reply with a product opens a fresh AvoidProducts, which
                                    // reads Utils.JSON_SCAN in its getLookup. That intent has no
                                    // extras, so the new screen's scanId stays "" and its
                                    // decisions use product_id. Any other reply only shows a
                                    // toast.
                                    if (jo.has("product")) {
                                        Intent i = new Intent(AvoidProducts.this, AvoidProducts.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    } else {
                                        Toast.makeText(AvoidProducts.this, "Try again!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AvoidProducts.this);
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Inner class, not static: it uses this activity's typefaces, ShowMenuDialog, resources and
     * the r field. flaggableId is the product id sent with every report.
     */
    public class ReportInaccuracy {
        private String TAG = "ReportInaccuracy";
        private String flaggable, flaggableId;
        private Dialog dialog_settings, dialog_add_campaign;
        private Activity activity;
        TextView tvPrice;

        public ReportInaccuracy(Activity activity, String flagabble, String flaggableId) {
            this.activity = activity;
            this.flaggable = flagabble;
            this.flaggableId = flaggableId;
        }

        /**
         * Opens the report menu. Each row either opens a correction dialog for one field or, for
         * the image row, sends a report at once with an empty value; addReport closes this menu
         * first.
         */
        public void showReportInaccuracies() {

            dialog_settings = ShowMenuDialog(activity, R.layout.report);
            ((TextView) dialog_settings.findViewById(R.id.report_tvPrice)).setTypeface(Regualar);
            ((TextView) dialog_settings.findViewById(R.id.report_tvName)).setTypeface(Regualar);
            ((TextView) dialog_settings.findViewById(R.id.report_tvImage)).setTypeface(Regualar);
            ((TextView) dialog_settings.findViewById(R.id.report_tvCategory)).setTypeface(Regualar);
            ((TextView) dialog_settings.findViewById(R.id.report_tvConflict)).setTypeface(Regualar);
            ((TextView) dialog_settings.findViewById(R.id.report_tvProduct)).setTypeface(Regualar);

            dialog_settings.findViewById(R.id.report_ivClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    dialog_settings.dismiss();
                }
            });
            dialog_settings.findViewById(R.id.report_rlConflict).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    dialog_settings.dismiss();
                    showCorrecterDialog("Campaign");
                }
            });
            dialog_settings.findViewById(R.id.report_rlCategory).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    dialog_settings.dismiss();
                    showCorrecterDialog("CompanyOwnership");
                }
            });
            dialog_settings.findViewById(R.id.report_rlName).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    dialog_settings.dismiss();
                    showCorrecterDialog("Name");
                }
            });
            dialog_settings.findViewById(R.id.report_rlPrice).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    dialog_settings.dismiss();
                    showCorrecterDialog("Price");
                }
            });
            dialog_settings.findViewById(R.id.report_rlProduct).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    showCorrecterDialog("Owner");
                }
            });
            dialog_settings.findViewById(R.id.report_rlImage).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vw) {
                    addReport("", "incorrect_image");
                }
            });
            tvPrice = (TextView) dialog_settings.findViewById(R.id.report_tvPriceVal);
            tvPrice.setTypeface(Regualar);
            // Utils.price holds either the product's price text or the placeholder set by
            // loadData, shown after a dollar sign.
            tvPrice.setText("$ " + Utils.price);
        }

        /**
         * Builds a full-width correction dialog for one field type. Campaign, CompanyOwnership and
         * Owner get live search, where a result tap sends that result's id. Name and Price get a
         * submit button that sends the typed text when it is not empty. The type setup runs after
         * show, on the same inflated layout.
         */
        public void showCorrecterDialog(final String type) {
            dialog_add_campaign = new Dialog(activity, R.style.ThemeDialogCustom);
            dialog_add_campaign.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_add_campaign.getWindow().setWindowAnimations(R.style.DialogAnimation);
            final LinearLayout layout_messages = (LinearLayout) ViewGroup.inflate(activity, R.layout.layout_report_inaccuracies_add_campaign, null);
            layout_messages.findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);

            layout_messages.findViewById(R.id.linearlayout_additional_header_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_add_campaign.dismiss();
                    // Going back closes this dialog and rebuilds the report menu through the
                    // stored reporter r.
                    r.showReportInaccuracies();
                }
            });

            ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivCloseDia);
            Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_add_campaign.dismiss();
                }
            });
            dialog_add_campaign.setContentView(layout_messages);
            int s[] = Utilities.GetScreenDimensions(activity);
            dialog_add_campaign.getWindow().getAttributes().width = s[0];
            dialog_add_campaign.getWindow().getAttributes().height = s[1];
            dialog_add_campaign.getWindow().getAttributes().gravity = Gravity.TOP;
            dialog_add_campaign.show();

            if (type.equals("Campaign")) {
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.missing_campaign_conflict));
                // Each keystroke calls searchCampaigns, which sends nothing until the text has
                // more than two characters.
                addTextListener(type);
            } else if (type.equals("CompanyOwnership")) {
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.change_product_category));
                addTextListener(type);
            } else if (type.equals("Owner")) {
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.enter_brand_name));
                addTextListener(type);
            } else if (type.equals("Name")) {
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.enter_product_name));
                ((TextView) layout_messages.findViewById(R.id.tvsubmit)).setTypeface(Bold);
                RelativeLayout additional_header_gear_icon = (RelativeLayout) layout_messages.findViewById(R.id.submit);
                additional_header_gear_icon.setVisibility(View.VISIBLE);
                additional_header_gear_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().length() > 0) {
                            addReport(((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().toString(), type);
                        }
                    }
                });
            } else if (type.equals("Price")) {
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setTypeface(Regualar);
                ((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint(getResources().getString(R.string.enter_price));
                ((TextView) layout_messages.findViewById(R.id.tvsubmit)).setTypeface(Bold);
                RelativeLayout additional_header_gear_icon = (RelativeLayout) layout_messages.findViewById(R.id.submit);
                additional_header_gear_icon.setVisibility(View.VISIBLE);
                additional_header_gear_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().length() > 0) {
                            addReport(((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().toString(), type);
                        }
                    }
                });
            }
        }

        /**
         * Looks up the field through the dialog, so the dialog's content view must already be set,
         * as showCorrecterDialog does before calling this.
         */
        private void addTextListener(final String type) {
            final EditText txt_missing_campaign = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);

            txt_missing_campaign.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    Log.d(TAG, "Text changed to: " + txt_missing_campaign.getText());
                    searchCampaigns(txt_missing_campaign.getText().toString(), type);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        /**
         * Searches as the user types, but only from three characters on: "ab" sends nothing and
         * "abc" sends term=abc. Each result row sends a report with that result's id when tapped.
         */
        private void searchCampaigns(final String text, final String type) {
            if (text.length() > 2) {

                final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) dialog_add_campaign.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
                String url = "";


                // The search endpoint depends on the field type; it is called only for the three
                // types that attach the text listener.
                if (type.equals("Campaign"))
                    url = Utils.URL + Utils.C12;
                else if (type.equals("CompanyOwnership"))
                    url = Utils.URL + Utils.ALTER;
                else if (type.equals("Owner"))
                    url = Utils.URL + Utils.B2;


                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("term", text));
                Utilities.postData(url, params, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle data = msg.getData();
                        if (data.getString("error").length() == 0) {
                            final String campaignJsonString = data.getString("data");

                            Log.d(TAG, "Got campaignJson: " + campaignJsonString);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply for a term that no longer matches the field is ignored. The old
                                    // results are cleared before parsing, so a malformed reply leaves the list empty.
                                    EditText field = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
                                    if (!field.getText().toString().equals(text))
                                        return;
                                    linearlayout_autosuggest_missing_campaign.removeAllViews();
                                    try {
                                        // Each result must have an id and either a title or a
                                        // name; rows are built in array order.
                                        final JSONArray jsonCampaigns = new JSONArray(campaignJsonString);

                                        for (int i = 0; i < jsonCampaigns.length(); i++) {
                                            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_list_search_results, null);
                                            layout.findViewById(R.id.search_result_icon).setBackgroundResource(R.drawable.campaign_new);
                                            TextView Name = ((TextView) layout.findViewById(R.id.search_result_title));
                                            Name.setTypeface(Regualar);
                                            // Campaign results carry a title while other searches
                                            // give a name, so the label falls back to name.
                                            if (jsonCampaigns.getJSONObject(i).has("title"))
                                                Name.setText(jsonCampaigns.getJSONObject(i).getString("title"));
                                            else
                                                Name.setText(jsonCampaigns.getJSONObject(i).getString("name"));

                                            final String campaignId;
                                            campaignId = jsonCampaigns.getJSONObject(i).getString("id");

                                            layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    addReport(campaignId, type);
                                                }
                                            });
                                            linearlayout_autosuggest_missing_campaign.addView(layout);
                                        }

                                    } catch (JSONException e) {
                                        AirbrakeNotifier.notify(e);
                                    }
                                }
                            });
                        } else {
                            Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), activity);
                        }
                        return false;
                    }
                }));
            }
        }

        /**
         * Files one report. It closes the report menu, shows a progress dialog that cannot be
         * cancelled, and posts the value, product id, token, app version and platform. The
         * progress dialog is dismissed on any reply; success shows a toast and closes the
         * correction dialog, and an error shows a message.
         */
        private void addReport(String reasonValue, final String type) {
            if (dialog_settings != null)
                dialog_settings.dismiss();
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("");
            progressDialog.setMessage("Reporting");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The version stays null if the package lookup fails, and is then sent as a null
            // value.
            String currentAppVersion = null;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentAppVersion = pInfo.versionName;
            } catch (Exception e) {
            }

            String url = Utils.URL + Utils.P8;
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("value", reasonValue));
            params.add(new BasicNameValuePair("product_id", flaggableId));
            params.add(new BasicNameValuePair("token", Utils.getSharedData(AvoidProducts.this, "token", "")));
            params.add(new BasicNameValuePair("version", currentAppVersion));
            params.add(new BasicNameValuePair("os", "android"));

            // field_name maps the dialog type to the server field, for example "CompanyOwnership"
            // becomes "product_category_id". An unknown type sends no field_name.
            if (type.equals("Price"))
                params.add(new BasicNameValuePair("field_name", "price"));
            if (type.equals("Name"))
                params.add(new BasicNameValuePair("field_name", "name"));
            if (type.equals("Campaign"))
                params.add(new BasicNameValuePair("field_name", "should_conflict"));
            if (type.equals("CompanyOwnership"))
                params.add(new BasicNameValuePair("field_name", "product_category_id"));
            if (type.equals("incorrect_image"))
                params.add(new BasicNameValuePair("field_name", "incorrect_image"));
            if (type.equals("Owner"))
                params.add(new BasicNameValuePair("field_name", "owner"));
            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    progressDialog.dismiss();

                    if (data.getString("error").length() == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(activity, getResources().getString(R.string.reported), Toast.LENGTH_SHORT);
                                // The toast sits centered near the bottom, lifted 150 pixels so it
                                // clears the bottom controls.
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
                                toast.show();
                            }
                        });
                        if (dialog_add_campaign != null)
                            dialog_add_campaign.dismiss();
                    } else {
                        Utilities.ShowErrorMessage(getResources().getString(R.string.error), getResources().getString(R.string.Could), activity);
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Progress view for the Yes/No request only; the tasks use their own fields of the same name.
     */
    ProgressHUD mProgressHUD;

    /**
     * Creates the progress view only when none exists; a later call while the field is set does
     * nothing.
     */
    private void showProgress() {
        if (mProgressHUD == null) {
            mProgressHUD = ProgressHUD.getProgressDialogOnly(this);
        }
    }

    /**
     * Dismisses the view but keeps the reference in the field.
     */
    private void hideProgress() {
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

}
