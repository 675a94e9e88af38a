/*
 * Shows the campaigns of one category, identified by the "id" extra and titled by the "name"
 * extra. onCreate fills the header and then calls getCategoryDetails, which requests the
 * category's campaigns from the server and, in the response callback, parses the JSON array into
 * Campaign objects. The first three entries that parse feed a trending pager shown as the list
 * header, and every parsed entry fills the list below it. The progress bar is hidden on success or
 * on a parse failure. loadCampaignDetails opens CampaignActivity for the campaign id held in a
 * clicked view.
 */
package com.bridevel.android;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.Models.Campaign;
import com.bridevel.android.adapters.CampaignAdapter;
import com.bridevel.android.adapters.TrendingCampaignImagePagerAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignCategoryActivity extends FragmentActivity {

    private String Id;
    private String Name;
    private String TAG = "CampaignCategoryActivity";
    /**
     * Set on the first call to getCategoryDetails, so the request goes out at most once per
     * activity instance; a re-created activity starts again with false.
     */
    private boolean blnLoadedCategory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utilities.addScanButton(this, R.layout.layout_campaign_category_activity));

        // Id becomes the id query parameter of the request URL, while Name only sets the header
        // title; either is null if the starting intent lacks that extra.
        Id =  this.getIntent().getStringExtra("id");
        Name =  this.getIntent().getStringExtra("name");

        TextView pageTitle = (TextView) findViewById(R.id.txt_additional_header_page_title);
        pageTitle.setText(Name);

        View icon = findViewById(R.id.additional_header_gear_icon);
        // INVISIBLE rather than GONE, so the hidden gear icon still takes its space in the header.
        icon.setVisibility(View.INVISIBLE);


        getCategoryDetails();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics tracking starts and stops in step with the activity's visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void getCategoryDetails()
    {
        if (blnLoadedCategory)
            return;

        blnLoadedCategory = true;

        String url = BridevelActivity.hostUrl + "/api/v2/campaigns/category?id=" + Id;

        // AddUserToken returns a new string, so the result must be reassigned for the token to
        // reach the request.
        url = Utilities.AddUserToken(url, this);

        // The Handler is created here on the main thread, so handleMessage runs on the main looper
        // when a message reaches it; the message's data bundle carries "error" and "data" strings.
        Utilities.getData(url, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                String error = msg.getData().getString("error");
                final String response = msg.getData().getString("data");

                Log.d(TAG, "Category got back: " + response);

                // An empty error string counts as success; any other value shows an error dialog
                // and leaves the progress bar as it is.
                if (error.length() == 0) {

                    // Parsing and view building are wrapped in runOnUiThread because they create
                    // and change views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONArray jsonCategories = new JSONArray(response);

                                JSONObject category;

                                JSONArray jsonTrendingCategories = new JSONArray();

                                List<Campaign> campaignList = new ArrayList<Campaign>();

                                Campaign campaignStruct;

                                int trendingCount = 0;

                                // Each element needs id, name, member_count and campaign_image. An
                                // element missing any of them throws, is caught below, and is left
                                // out of both the list and the trending array. Example: with five
                                // elements where the second lacks member_count, the list gets four
                                // campaigns and the trending array holds elements one, three and
                                // four.
                                for (int i = 0; i < jsonCategories.length(); i++)
                                {
                                    try
                                    {
                                        campaignStruct = new Campaign();
                                        category = jsonCategories.getJSONObject(i);

                                        campaignStruct.id = category.getString("id");

                                        category.getString("id");

                                        campaignStruct.name = category.getString("name");
                                        campaignStruct.member_count = category.getString("member_count");
                                        campaignStruct.campaign_image = category.getString("campaign_image");

                                        campaignList.add(campaignStruct);

                                        // trendingCount counts only elements that parsed, not loop
                                        // positions, so the pager never holds more than three.
                                        if (trendingCount < 3) {
                                            jsonTrendingCategories.put(category);
                                            trendingCount++;
                                        }

                                    }catch(JSONException e){}
                                }

                                // Inflated with no parent so the pager layout can be added to the
                                // list as a header.
                                FrameLayout gallary = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_campaign_category_view_pager, null);

                                ViewPager viewPager = (ViewPager) gallary.findViewById(R.id.gal_trending_campaigns);
                                // The pager adapter receives the raw JSON objects of the trending
                                // entries, not Campaign objects.
                                TrendingCampaignImagePagerAdapter trendingCampaignImagePagerAdapter = new TrendingCampaignImagePagerAdapter(getSupportFragmentManager(), jsonTrendingCategories);
                                viewPager.setAdapter(trendingCampaignImagePagerAdapter);

                                // Asking the pager's parents not to intercept down, move and up
                                // events keeps the ListView from taking horizontal swipes as list
                                // scrolls; returning false leaves each event to the ViewPager
                                // itself.
                                viewPager.setOnTouchListener(new View.OnTouchListener() {

                                    public boolean onTouch(View v, MotionEvent event) {
                                        PointF downP = new PointF();
                                        PointF curP = new PointF();

                                        int act = event.getAction();
                                        if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE || act == MotionEvent.ACTION_UP) {
                                            ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                                            if (downP.x == curP.x && downP.y == curP.y) {

                                            }

                                        }
                                        return false;
                                    }
                                });

                                CirclePageIndicator mIndicator = (CirclePageIndicator) gallary.findViewById(R.id.gal_ind_trending_campaigns);

                                mIndicator.setViewPager(viewPager);

                                ListView list_campaigns = (ListView) findViewById(R.id.list_campaigns);
                                // The header is added before setAdapter, the order that older
                                // ListView versions require.
                                list_campaigns.addHeaderView(gallary);
                                CampaignAdapter adapter = new CampaignAdapter(CampaignCategoryActivity.this, campaignList);
                                list_campaigns.setAdapter(adapter);

                                // The list is revealed only after the response parsed as an
                                // array.
                                findViewById(R.id.linearlayout_tab_style_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.campaign_category_progressbar).setVisibility(View.GONE);

                            }catch(JSONException e){
                                // A response that is not a JSON array ends here: the spinner is
                                // hidden and the parser's message is shown in a dialog.
                                Log.e(TAG, "Category response could not be parsed", e);
                                findViewById(R.id.campaign_category_progressbar).setVisibility(View.GONE);
                                Utilities.ShowErrorMessage("Error", "Error occured while loading: " + e.getMessage(), CampaignCategoryActivity.this);
                            }

                        }
                    });

                } else {
                    Utilities.ShowErrorMessage("Error", "Error occured while saving: " + error, CampaignCategoryActivity.this);
                }

                return false;
            }
        }));
    }

    public void GoBack(View v)
    {
        finish();
    }

    public void loadCampaignDetails(View v)
    {
        // The campaign id is read from a TextView inside the clicked view, then passed to
        // CampaignActivity as the "id" extra.
        String campaignId = ((TextView) v.findViewById(R.id.txtTrendingCampaignId)).getText().toString();

        Intent intent = new Intent(this, CampaignActivity.class);
        intent.putExtra("id", campaignId);
        startActivity(intent);
    }
}
