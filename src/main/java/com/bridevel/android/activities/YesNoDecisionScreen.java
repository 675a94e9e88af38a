/*
 * Shows the outcome of a buy-or-avoid decision for a product: its name and image, a pager with one
 * page per campaign message, share actions, and a way to notify the company. All data arrives as
 * Intent extras read in initData. initViews then wires the views, and loadData fills them. The
 * campaign matching TOP_CAMPAIGN_ID is moved to the first page and marked through
 * DecisionSupportFragment.setChecked, and each selected page rechecks its own campaign. Pager
 * fragments read their message through getCampaignMessageAtPosition. An OK result from the YesNo
 * screen closes this one.
 */
package com.bridevel.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.adapters.DecisionSupportPagerAdapter;
import com.bridevel.android.bean.CampaignMessage;
import com.bridevel.android.bean.CompanyItem;
import com.bridevel.android.bean.ContactInfo;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.fragments.DecisionSupportFragment;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.utils.CampaignShareUtils;
import com.bridevel.android.tab3.YesNo;
import com.bridevel.android.views.CustomTextView;

import java.util.ArrayList;

public class YesNoDecisionScreen extends ParentActivity implements View.OnClickListener {

    private DecisionSupportPagerAdapter mDecisionSupportPagerAdapter;
    private ViewPager mDecisionSupportPager;
    private ArrayList<CampaignMessage> campaignMessagesList;
    private boolean isSupport;
    private TextView txtToolbarTitle;
    private TextView txtProductTitle;
    private ImageView imgProductImage;
    private ProductItem selectedProduct;
    private ImageView imgClose;
    public String purchaseDecisionId;
    public String purchaseDecisionShareUrl;
    /**
     * Id of the campaign to highlight, taken from TOP_CAMPAIGN_ID; it is 0 when that extra is
     * absent.
     */
    public int selectedCampaignId;
    private imgldr imgLoader;
    private ContactInfo contactInfo;
    private CompanyItem company;

    private CustomTextView actionShareFacebook, actionShareTwitter,
            actionShareMore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yesno_decision);
        initData();
        initViews();
        loadData();
    }

    /**
     * The PRODUCT and CAMPAIGN_MESSAGES extras must be present, since later code calls methods on
     * both without null checks.
     */
    private void initData() {
        selectedProduct = (ProductItem) getIntent().getSerializableExtra(
                "PRODUCT");
        isSupport = getIntent().getBooleanExtra("IS_SUPPORT", false);
        campaignMessagesList = (ArrayList<CampaignMessage>) getIntent()
                .getSerializableExtra("CAMPAIGN_MESSAGES");
        purchaseDecisionId = getIntent().getStringExtra("PURCHASE_DECISION_ID");
        purchaseDecisionShareUrl = getIntent().getStringExtra("PURCHASE_DECISION_SHARE_URL");

        Log.e("purchaseyesnodes",purchaseDecisionId);
        contactInfo = (ContactInfo) getIntent().getSerializableExtra("CONTACT_INFO");
        company = (CompanyItem) getIntent().getSerializableExtra("COMPANY");
        selectedCampaignId = getIntent().getIntExtra(
                "TOP_CAMPAIGN_ID", 0);
        imgLoader = new imgldr(this);
        // The adapter's page count is fixed here from the list size. The reordering in loadData
        // keeps the size, so the count still matches the list.
        mDecisionSupportPagerAdapter = new DecisionSupportPagerAdapter(
                getSupportFragmentManager(), campaignMessagesList.size());

    }

    private void initViews() {
        txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        txtProductTitle = (TextView) findViewById(R.id.txtProductTitle);
        imgProductImage = (ImageView) findViewById(R.id.imgProductImage);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        mDecisionSupportPager = (ViewPager) findViewById(R.id.decisionSupportPager);
        findViewById(R.id.txtShareWithCompany).setOnClickListener(this);
        imgClose.setOnClickListener(this);
        actionShareFacebook = (CustomTextView) findViewById(R.id.actionShareFacebook);
        actionShareTwitter = (CustomTextView) findViewById(R.id.actionShareTwitter);
        actionShareMore = (CustomTextView) findViewById(R.id.actionShareMore);
        actionShareFacebook.setOnClickListener(this);
        actionShareTwitter.setOnClickListener(this);
        actionShareMore.setOnClickListener(this);
    }

    private void loadData() {
        // Only the avoided case replaces the toolbar title; for a supported purchase the layout's
        // own title stays.
        if (!isSupport) {
            txtToolbarTitle.setText(getString(R.string.i_avoided));
        }
        txtProductTitle.setText(selectedProduct.getName());
        imgLoader.DisplayImage(selectedProduct.getImage_url(), imgProductImage);

        mDecisionSupportPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // A newly selected page rechecks its own campaign against
                        // selectedCampaignId, with isUpdate false.
                        setResetTopCampaignSelection(position, false);
                    }
                });

        // With an empty list no adapter is set, and the pager's parent view is hidden entirely.
        if (campaignMessagesList.size() != 0) {

            boolean containsTopCampaign = false;
            CampaignMessage temp = null;

            // The search stops at the first message whose campaignId equals selectedCampaignId.
            // For example, ids [5, 9, 3] with 9 selected become [9, 5, 3] after the move below.
            // When nothing matches, the order is untouched and nothing is marked at start.
            for (CampaignMessage campaignMessage : campaignMessagesList) {
                Log.e("campaignid", campaignMessage.campaignId + "==" + selectedCampaignId);
                if (campaignMessage.campaignId == selectedCampaignId) {
                    containsTopCampaign = true;
                    temp = campaignMessage;
                    break;
                }
            }
            if (containsTopCampaign) {
                // Move the top campaign to the first page
                campaignMessagesList.remove(temp);
                campaignMessagesList.add(0, temp);
            }

            // The adapter is attached only after the reordering, so page 0 is created for the
            // moved campaign.
            mDecisionSupportPager.setAdapter(mDecisionSupportPagerAdapter);

            if (containsTopCampaign) {
                // Mark the top campaign once the pager has created its first page
                mDecisionSupportPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pager builds its first fragment asynchronously, so the 500 ms delay
                        // gives it time. If the fragment is still missing, the lookup only logs
                        // and nothing is marked.
                        setResetTopCampaignSelection(0, true);
                    }
                }, 500);

            }

        } else {
            ((View) mDecisionSupportPager.getParent()).setVisibility(View.GONE);
        }

    }

    /**
     * Finds a page's fragment by the tag form "android:switcher:<pager id>:<position>", which
     * FragmentPagerAdapter assigns. The page is checked only when its campaign id equals
     * selectedCampaignId.
     */
    private void setResetTopCampaignSelection(int position, boolean isUpdate) {
        Fragment currentPageFragment = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.decisionSupportPager + ":" + position);
        if (currentPageFragment != null) {
            Log.e("fragment", "not null");
            ((DecisionSupportFragment) currentPageFragment)
                    .setChecked(selectedCampaignId == campaignMessagesList
                            .get(position).campaignId, isUpdate);
        } else {
            Log.e("fragment", "null " + position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtShareWithCompany:
                Intent intentNotifyCompany = new Intent(this, YesNo.class);
                // The value sent as SELECTED_INDEX is a campaign id, not a list position. The list
                // sent is the reordered one.
                intentNotifyCompany.putExtra("SELECTED_INDEX", selectedCampaignId);
                intentNotifyCompany.putExtra("IS_SUPPORT", isSupport);
                intentNotifyCompany.putExtra("CAMPAIGN_MESSAGES", campaignMessagesList);
                intentNotifyCompany.putExtra("PURCHASE_DECISION_ID", purchaseDecisionId);
                intentNotifyCompany.putExtra("CONTACT_INFO", contactInfo);
                intentNotifyCompany.putExtra("COMPANY", company);
                // Request code 1 is started here, and onActivityResult acts on any OK result.
                startActivityForResult(intentNotifyCompany, 1);
                Log.e("SELECTED_INDEX", "" + selectedCampaignId);
                break;

            case R.id.imgClose:
                finish();
                break;

            case R.id.actionShareFacebook:
                // Facebook sharing passes only the share URL, with no text.
                String urlToShareFacebook = purchaseDecisionShareUrl;
                new CampaignShareUtils().FbClick(this, urlToShareFacebook);
                break;
            case R.id.actionShareTwitter:
                // The text is the bought or avoided string, a space, the product name, a newline,
                // then the URL. For example, a supported product named Milk gives the i_bought
                // text plus " Milk", then the URL on the next line.
                String urlToShareTwitter = (isSupport ? getResources().getString(
                        R.string.i_bought)
                        : getResources().getString(R.string.i_avoided))
                        + " "
                        + selectedProduct.getName()
                        + "\n"
                        + purchaseDecisionShareUrl;
                new CampaignShareUtils().TwitterClick(this, urlToShareTwitter);
                break;
            case R.id.actionShareMore:
                String urlToShare = (isSupport ? getResources().getString(
                        R.string.i_bought)
                        : getResources().getString(R.string.i_avoided))
                        + " "
                        + selectedProduct.getName()
                        + "\n"
                        + purchaseDecisionShareUrl;
                new CampaignShareUtils().ShareMore(this, urlToShare);

                break;

        }
    }

    /**
     * Positions index the reordered list, so position 0 is the top campaign whenever one matched.
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public CampaignMessage getCampaignMessageAtPosition(int position) {
        return campaignMessagesList.get(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result closes this screen whatever the request code, so a completed company
        // notification returns past the decision screen.
        if (resultCode == Activity.RESULT_OK) {
            finish();
		}
	}
}
