/*
 * Hosts a search screen with a text field above a four-tab pager. Its first tab, Search_Top, shows
 * suggestions for the typed term, fetched from the server, or recent history from the local
 * database when the field is empty. Each tab change and each edit flows through one watcher on the
 * shared search field. That watcher toggles between the tab strip and the "recent" label, then
 * calls searchTop or callHistory to rebuild one LinearLayout of rows. Tapping any row saves it to
 * history and opens a detail screen, handing over the chosen id through static fields on Utils.
 * Product rows first make a separate lookup request through the Lookup task.
 */
package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.R;
import com.bridevel.android.bean.SearchTopItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.PagerSlidingTabStrip;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab3.Support_Brand;
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the search field, tab strip, pager and "recent" label; the nested fragment
 * reaches them only through the static fields below.
 */
public class Search extends FragmentActivity {
    RelativeLayout back;
    TextView title;
    Typeface tf, Regular;
    /**
     * These views are static so the nested static fragment class can use them without a reference
     * to the activity. They are valid only after onCreate has assigned them, and each new Search
     * instance overwrites them.
     */
    public static EditText edSearch;
    public static PagerSlidingTabStrip tabs;
    public static TextView tvRecent;
    static ViewPager pager;
    private static Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // Registers the error reporter so that later calls to AirbrakeNotifier.notify in the
        // fragment and tasks have somewhere to send caught exceptions.
        AirbrakeNotifier.register(this,getResources().getString(R.string.airbrake));

        // From API 19 the status bar is made translucent over the layout. On older versions the
        // view relativeLayout34 is hidden instead.
        if(Build.VERSION.SDK_INT>=19){
            setTranslucentStatus(true);
        }else{
            RelativeLayout notification=(RelativeLayout)findViewById(R.id.relativeLayout34);
            notification.setVisibility(View.GONE);
        }

        Regular = Typeface.createFromAsset(getResources().getAssets(),"Biko_Regular.otf");
        edSearch = (EditText)findViewById(R.id.explore_ed_search);
        // The field starts with the last term kept in Utils.search_key. That is why
        // Search_Top.onResume can run a search at once rather than showing history.
        edSearch.setText(Utils.search_key);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type immediately; onBackPressed and the
        // row click handlers close it again.
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        pager =(ViewPager)findViewById(R.id.pager);
        tvRecent = (TextView)findViewById(R.id.tvRecent);
        tvRecent.setTypeface(Regular);
        TextView btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter must be set before tabs.setViewPager, because the strip builds its tabs from
        // the pager's adapter and page titles.
        pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
    }

    /**
     * Sets or clears only the translucent-status bit in the window's flags, then writes the
     * attributes back. The window does not see the change until setAttributes runs.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR adds the bit and leaves the other flags as they were.
            winParams.flags |= bits;
        } else {
            // AND with the inverted mask clears just this bit.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onBackPressed() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onBackPressed();
        // Must follow super.onBackPressed(), because the transition override applies to the finish
        // it triggers.
        overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
    }

    /**
     * First tab of the pager. It shows server suggestions while the shared field holds text and
     * saved history while it is empty. Results are drawn straight into one LinearLayout rather
     * than a list view.
     */
    public static class Search_Top extends Fragment {
        View rootView;
        imgldr il;
        Typeface Regular;
        private Timer timer=new Timer();
        private TextWatcher searchWatcher;
        private final long DELAY = 1000;
        /**
         * Filled only by getProduct, which appends to it and hands it to FollowersAdapter;
         * searchTop and callHistory do not use it.
         */
        ArrayList<SearchTopItem> list=new ArrayList<SearchTopItem>();
        FollowersAdapter adp;
        String ProductID;
        // 1 once the search field has been cleared: pending results are discarded and history is shown
        int stop=0;
        /**
         * Set in onCreateView and replaced again on each callHistory. Click handlers use whichever
         * instance is current to insert history.
         */
        private DBHelper mydb;

        @Override
        public void onDestroy() {
            timer.cancel();
            if (searchWatcher != null) {
                edSearch.removeTextChangedListener(searchWatcher);
                searchWatcher = null;
            }
            super.onDestroy();
        }

        @Override
        public void onResume() {
            if(edSearch.getText().toString().length()>0){
                searchTop(edSearch.getText().toString());
            }else{
                tabs.setVisibility(View.GONE);
                tvRecent.setVisibility(View.VISIBLE);
                callHistory();
            }
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.search_top, container, false);
            il = new imgldr(getActivity());
            Regular = Typeface.createFromAsset(getResources().getAssets(),"Biko_Regular.otf");
            mydb = new DBHelper(getActivity());
            return rootView;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // The watcher is attached to the shared search field once, when this tab first
            // becomes visible to the user. It stays while other tabs show, as it also switches
            // between the tabs and the recent searches.
            if (isVisibleToUser && searchWatcher == null) {
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any non-empty text shows the tabs and searches. Typing "c" then "ca"
                        // fires two searches, one per change. Clearing the field sets stop, hides
                        // the tabs and shows history.
                        if(s.length()>0){
                            stop=0;
                            tabs.setVisibility(View.VISIBLE);
                            tvRecent.setVisibility(View.GONE);
                            searchTop(s.toString());
                        }else{
                            stop=1;
                            tabs.setVisibility(View.GONE);
                            tvRecent.setVisibility(View.VISIBLE);
                            callHistory();
                        }
                    }
                };
                edSearch.addTextChangedListener(searchWatcher);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AirbrakeNotifier.register(getActivity(),getResources().getString(R.string.airbrake));
        }

        /**
         * Posts the term to the server and, on a reply, replaces the rows of the result container
         * with one row per returned JSON object. Empty text only clears the container and sends
         * nothing.
         */
        private void searchTop(final String text){
            if(text.length()==0){
                LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
                linearlayout_autosuggest_missing_campaign.removeAllViews();
            }
            if (text.length() > 0) {
                final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);

                List<NameValuePair> params = new ArrayList<>(1);
                params.add(new BasicNameValuePair("term", text));
                // The Handler is created on the calling thread's looper, which here is the main
                // thread, since searchTop runs from onResume and the text watcher. handleMessage
                // therefore runs on the main thread.
                Utilities.postData(Utils.URL + Utils.S1, params, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // Drops replies whose term no longer matches the field. Typing "ca" then
                        // "cat" sends two requests; if the "ca" reply arrives last, the field
                        // reads "cat" and that reply is ignored. It is also dropped once the
                        // fragment is detached from its activity.
                        if (getActivity() == null || !text.equals(edSearch.getText().toString())) {
                            return false;
                        }
                        Bundle response = message.getData();
                        // An empty "error" string marks success, with the body in "data"; any
                        // other value shows the network error dialog instead of rows.
                        if (response.getString("error").length() == 0) {
                            final String campaignJsonString = response.getString("data");
                            Log.d("Result", "Got PeopleResult: " + campaignJsonString);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each handled response replaces the rows of the one before
                                    // it. A response whose term no longer matches the field is
                                    // not handled, so the rows shown belong to the current text.
                                    linearlayout_autosuggest_missing_campaign.removeAllViews();

                                    try {
                                        // The body must be a JSON array of objects. A parse
                                        // failure, or a missing "id" or "class" in any object,
                                        // throws JSONException. That ends the loop and is
                                        // reported, and rows added before it stay on screen.
                                        JSONArray jsonCampaigns = new JSONArray(campaignJsonString);

                                        for (int i = 0; i < jsonCampaigns.length(); i++) {
                                            // Checked on every item so that clearing the field
                                            // part-way through rebuilding stops it and empties the
                                            // container. History is shown after the loop.
                                            if(stop==1){
                                                linearlayout_autosuggest_missing_campaign.removeAllViews();
                                                break;
                                            }
                                            LinearLayout layout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.raw_search_camp, null);
                                            TextView Name=(TextView)layout.findViewById(R.id.raw_search_camp_title);
                                            TextView Member=(TextView)layout.findViewById(R.id.raw_search_camp_member);
                                            ImageView Img=(ImageView)layout.findViewById(R.id.raw_search_camp_img);

                                            Name.setTypeface(Regular);
                                            Member.setTypeface(Regular);

                                            final String id=jsonCampaigns.getJSONObject(i).getString("id");

                                            // The display name comes from "name", or from "title"
                                            // when "name" is absent, or else stays empty.
                                            String name="";
                                            if(jsonCampaigns.getJSONObject(i).has("name")){
                                                name=jsonCampaigns.getJSONObject(i).getString("name");
                                            }else if(jsonCampaigns.getJSONObject(i).has("title")){
                                                name=jsonCampaigns.getJSONObject(i).getString("title");
                                            }
                                            String image_url="";
                                            if(jsonCampaigns.getJSONObject(i).has("image_url")){
                                                image_url=jsonCampaigns.getJSONObject(i).getString("image_url");
                                            }else if(jsonCampaigns.getJSONObject(i).has("campaign_image_url")){
                                                image_url=jsonCampaigns.getJSONObject(i).getString("campaign_image_url");
                                            }
                                            // The first key present wins, in this order:
                                            // breadcrumbs, product_count, member_count,
                                            // follower_count. For
                                            // {"class":"Brand","product_count":12} the subtitle is
                                            // "12", and the row later reads "12 products".
                                            String subtitle="";
                                            if(jsonCampaigns.getJSONObject(i).has("breadcrumbs")){
                                                subtitle=jsonCampaigns.getJSONObject(i).getString("breadcrumbs");
                                            }else if(jsonCampaigns.getJSONObject(i).has("product_count")){
                                                subtitle=jsonCampaigns.getJSONObject(i).getString("product_count");
                                            }else if(jsonCampaigns.getJSONObject(i).has("member_count")){
                                                subtitle=jsonCampaigns.getJSONObject(i).getString("member_count");
                                            }else if(jsonCampaigns.getJSONObject(i).has("follower_count")){
                                                subtitle=jsonCampaigns.getJSONObject(i).getString("follower_count");
                                            }
                                            final String type;
                                            type=jsonCampaigns.getJSONObject(i).getString("class");


                                            Name.setText(name);

                                            // Only one branch can match, since class is a single
                                            // string. A class outside these six leaves the member
                                            // line as the layout inflated it.
                                            if(type.equals("Brand")){
                                                Member.setText(subtitle+" products");
                                            }if(type.equals("Company")){
                                                Member.setText("");
                                            }if(type.equals("Campaign")){
                                                Member.setText(subtitle+" members");
                                            }if(type.equals("Category")){
                                                Member.setText(subtitle);
                                            }if(type.equals("Product")){
                                                Member.setText("");
                                            }if(type.equals("People")){
                                                Member.setText(subtitle+" followers");
                                            }

                                            il.DisplayImage(image_url, Img);

                                            jsonCampaigns.getJSONObject(i).getString("id");
                                            // Copies into final locals so the click listener below
                                            // can capture them.
                                            final String finalName = name;
                                            final String finalSubtitle = subtitle;
                                            final String finalImage_url = image_url;
                                            layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The focused view is only tested for null; the
                                                    // keyboard is hidden using the window token of the
                                                    // tapped row.
                                                    View view = getActivity().getCurrentFocus();
                                                    if (view != null) {
                                                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                    }
                                                    // The tapped row is written to history before
                                                    // navigation, so callHistory lists it the next time
                                                    // the field is empty.
                                                    mydb.insertHistory(id, finalName, type, finalSubtitle, finalImage_url);
                                                    // Each type stores its id in a static Utils field
                                                    // rather than in the Intent, then starts its screen.
                                                    // Product is the exception: it starts Lookup, which
                                                    // opens a screen only after the server replies.
                                                    // Category also stores the name as the list title.
                                                    if(type.equals("Brand")){
                                                        Utils.brand_id=id;
                                                        Intent i=new Intent(getActivity(), Support_Brand.class);
                                                        startActivity(i);
                                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                    }
                                                    if(type.equals("Product")){
                                                        ProductID=id;
                                                        new Lookup().execute();
                                                    }
                                                    if(type.equals("People")){
                                                        Utils.user_id=id;
                                                        Intent i=new Intent(getActivity(),UserProfile.class);
                                                        startActivity(i);
                                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                    }
                                                    if(type.equals("Campaign")){
                                                        Utils.camp_id=id;
                                                        Intent i=new Intent(getActivity(),CampaignDetailActivity.class);
                                                        startActivity(i);
                                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                    }
                                                    if(type.equals("Category")){
                                                        Utils.prdct_list_title=finalName;
                                                        Utils.prdct_list_id=id;
                                                        Intent i=new Intent(getActivity(),ProductDetail.class);
                                                        startActivity(i);
                                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                    }if(type.equals("Company")){
                                                        Utils.company_id=id;
                                                        Intent i=new Intent(getActivity(),AvoidCompany.class);
                                                        startActivity(i);
                                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                    }
                                                }
                                            });
                                            linearlayout_autosuggest_missing_campaign.addView(layout);
                                        }
                                        // When the field was cleared during the rebuild, history
                                        // replaces the partial results.
                                        if(stop==1){
                                            callHistory();
                                        }
                                    } catch (JSONException e) {
                                        AirbrakeNotifier.notify(e);
                                    }
                                }
                            });
                        }else{
                            // Runs on the main thread through the Handler, so the dialog can be
                            // shown directly.
                            Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect), getActivity());
                        }
                        return false;
                    }
                }));
            }
        }
        /**
         * Looks up the product in ProductID on the server, stores the raw reply in
         * Utils.JSON_SCAN, and opens AvoidProducts when the reply contains a "product" key. The
         * caller must set ProductID before calling execute().
         */
        class Lookup extends AsyncTask<Void, Void, Void>{
            JSONObject jo;
            private ProgressHUD mProgressHUD;
            ArrayList<NameValuePair> pair;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress HUD is shown before the request; both the success and error replies
                // below dismiss it.
                mProgressHUD = ProgressHUD.show(getActivity(), "", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
            @Override
            protected Void doInBackground(Void... param) {
                pair = new ArrayList<>();
                pair.add(new BasicNameValuePair("product_id",ProductID));
                pair.add(new BasicNameValuePair("token",Utils.getSharedData(getActivity(),"token","")));
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Utilities.postData is called on the main thread here, so its Handler also
                // delivers replies on the main thread.
                Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        // If the fragment has left its activity, the reply is dropped and the HUD
                        // is not dismissed here.
                        if (getActivity() == null) {
                            return false;
                        }
                        Bundle response = message.getData();
                        if(response.getString("error").length()==0){
                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressHUD.dismiss();
                                    try{
                                        jo = new JSONObject(JsonString);
                                        // The reply is kept as a string in a static field rather
                                        // than passed in the Intent to AvoidProducts.
                                        Utils.JSON_SCAN = jo.toString();
                                        Log.e("abc",Utils.JSON_SCAN);
                                    }catch(Exception e){
                                        AirbrakeNotifier.notify(e);}
                                    try{
                                        // A reply object without "product" shows the "try again"
                                        // toast instead of opening the product screen.
                                        if(jo.has("product")){
                                            Intent i=new Intent(getActivity(), AvoidProducts.class);
                                            startActivity(i);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }else{
                                            Toast.makeText(getActivity(), getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
                                        }
                                    }catch(Exception e){
                                        AirbrakeNotifier.notify(e);}
                                }
                            });
                        }else{
                            // On a network error the HUD is closed before the error dialog is
                            // shown.
                            mProgressHUD.dismiss();
                            Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                        }
                        return false;
                    }
                }));
            }
        }

        /**
         * Rebuilds the result container from the local history table. Rows look and navigate like
         * search results, and a tap records the entry again. Any exception ends the rebuild
         * silently, leaving the rows drawn so far.
         */
        void callHistory()
        {	try{
            // A fresh helper is created on each call, and it replaces the field that click
            // handlers use for insertHistory.
            mydb = new DBHelper(getActivity());
            Log.e("Error",""+mydb.numberOfRows());
            // The return value is ignored; the loop below reads the static Utils.History* lists
            // right after this call.
            mydb.getAllHistory();
            LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
            // Old rows, whether search results or earlier history, are removed before the history
            // rows are added.
            linearlayout_autosuggest_missing_campaign.removeAllViews();
            // Reads five parallel lists at the same index, so HistoryTitle, HistoryUrl,
            // HistoryAction and HistoryType must be at least as long as HistoryId.
            for (int i = 0; i < Utils.HistoryId.size(); i++) {
                LinearLayout layout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.raw_search_camp, null);
                TextView Name=(TextView)layout.findViewById(R.id.raw_search_camp_title);
                TextView Member=(TextView)layout.findViewById(R.id.raw_search_camp_member);
                ImageView Img=(ImageView)layout.findViewById(R.id.raw_search_camp_img);

                Name.setTypeface(Regular);
                Member.setTypeface(Regular);

                final String id=Utils.HistoryId.get(i);

                final String name=Utils.HistoryTitle.get(i);

                final String image_url=Utils.HistoryUrl.get(i);

                // The stored subtitle is the same value saved from a search row, so a Brand entry
                // with "12" still shows "12 products".
                final String subtitle=Utils.HistoryAction.get(i);


                final String type =Utils.HistoryType.get(i);


                Name.setText(name);

                if(type.equals("Brand")){
                    Member.setText(subtitle+" products");
                }
                if(type.equals("Company")){
                    Member.setText("");
                }
                if(type.equals("Campaign")){
                    Member.setText(subtitle+" members");
                }
                if(type.equals("Category")){
                    Member.setText(subtitle);
                }
                if(type.equals("Product")){
                    Member.setText("");
                }
                if(type.equals("People")){
                    Member.setText(subtitle+" followers");
                }

                il.DisplayImage(image_url, Img);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        // Tapping a history row inserts it into history again before navigating.
                        mydb.insertHistory(id,name,type,subtitle,image_url);
                        // Same routing as search rows: ids go into static Utils fields, and
                        // products go through Lookup first.
                        if(type.equals("Brand")){
                            Utils.brand_id=id;
                            Intent i=new Intent(getActivity(),Support_Brand.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        if(type.equals("Product")){
                            ProductID=id;
                            new Lookup().execute();
                        }
                        if(type.equals("Category")){
                            Utils.prdct_list_title=name;
                            Utils.prdct_list_id=id;
                            Intent i=new Intent(getActivity(),ProductDetail.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }if(type.equals("Company")){
                            Utils.company_id=id;
                            Intent i=new Intent(getActivity(),AvoidCompany.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }if(type.equals("People")){
                            Utils.user_id=id;
                            Intent i=new Intent(getActivity(),UserProfile.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }if(type.equals("Campaign")){
                            Utils.camp_id=id;
                            Intent i=new Intent(getActivity(),CampaignDetailActivity.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }
                });
                linearlayout_autosuggest_missing_campaign.addView(layout);
            }
        }catch (Exception e){
        }
        }
        /**
         * Fetches suggestions for a term and turns each JSON object into a SearchTopItem appended
         * to list, then builds a FollowersAdapter over that list. The term must be passed as the
         * first execute argument.
         */
        class getProduct extends AsyncTask<String, Void, Void>{
            String id,image_url,name,subtitle,type,term,valid;
            JSONArray jAry;
            JSONObject jo;
            private ProgressHUD mProgressHUD;
            ArrayList<NameValuePair> pair;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(String... param) {
                // Only the first argument is used; calling execute() with no arguments throws
                // ArrayIndexOutOfBoundsException here.
                this.term = param[0];
                pair = new ArrayList<>();
                pair.add(new BasicNameValuePair("term",term));
                pair.add(new BasicNameValuePair("token",Utils.getSharedData(getActivity(),"token","")));
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Unlike searchTop, this request carries the token as well as the term, and its
                // replies are not checked against the current field text.
                Utilities.postData(Utils.URL + Utils.S1, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        Bundle response = message.getData();
                        if(response.getString("error").length()==0){
                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        jAry = new JSONArray(JsonString);
                                        for(int i=0;i<jAry.length();i++){
                                            JSONObject jo=jAry.getJSONObject(i);
                                            id=jo.getString("id");
                                            // Here "title" is read after "name", so it wins when
                                            // both are present. When neither is present, name
                                            // keeps its value from the previous item.
                                            if(jo.has("name")){
                                                name=jo.getString("name");
                                            }
                                            if(jo.has("title")){
                                                name=jo.getString("title");
                                            }
                                            if(jo.has("image_url")){
                                                image_url=jo.getString("image_url");
                                            }else if(jo.has("campaign_image_url")){
                                                image_url=jo.getString("campaign_image_url");
                                            }else{
                                                image_url="";
                                            }
                                            // Same precedence as in searchTop, but every field is
                                            // reset to empty when no key matches, so values do not
                                            // carry over between items.
                                            if(jo.has("breadcrumbs")){
                                                subtitle=jo.getString("breadcrumbs");
                                            }else if(jo.has("product_count")){
                                                subtitle=jo.getString("product_count");
                                            }else if(jo.has("member_count")){
                                                subtitle=jo.getString("member_count");
                                            }else if(jo.has("follower_count")){
                                                subtitle=jo.getString("follower_count");
                                            }else{
                                                subtitle="";
                                            }
                                            type=jo.getString("class");
                                            // list is not cleared in this method, so each run
                                            // appends to the items already there.
                                            list.add(new SearchTopItem(id,name,image_url,subtitle,type));
                                        }
                                        // The adapter is only built while the field still holds
                                        // text; it is stored in adp and not attached to any view
                                        // here.
                                        if(edSearch.getText().length()>0){
                                            adp = new FollowersAdapter(getActivity(), R.layout.raw_search_camp, list);
                                        }

                                    }catch(Exception e){
                                        AirbrakeNotifier.notify(e);}
                                }
                            });
                        }else{
                            Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect), getActivity());
                        }
                        return false;
                    }
                }));
                super.onPostExecute(aVoid);
            }
        }
        /**
         * Adapter over SearchTopItem rows. Each row shows a name and a type-based label, and a tap
         * saves it to history and opens its screen.
         */
        public class FollowersAdapter extends BaseAdapter {
            Context context;
            int resource;
            ArrayList<SearchTopItem> data;
            imgldr il;
            LayoutInflater inflater;
            Typeface tf, light, regu;
            /**
             * Loads three fonts from assets, but getView applies only the regular one.
             */
            public FollowersAdapter(Activity activity, int listCb,ArrayList<SearchTopItem> list)
            {
                this.context = activity;
                this.resource = listCb;
                this.data = list;
                il = new imgldr(context);
                tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
                light = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
                regu = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
            }
            @Override
            public int getCount() {
                // Counts the outer fragment's list field, not data. These are the same list when
                // getProduct builds the adapter.
                return list.size();
            }
            @Override
            public Object getItem(int arg0) {
                return data.get(arg0);
            }
            @Override
            public long getItemId(int arg0) {
                // Every item reports id 0.
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = null;
                Viewholder holder = null;
                if(row == null)
                {
                    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(resource, parent, false);
                    holder = new Viewholder();
                    holder.itemholder = data.get(position);
                    holder.Name=(TextView)row.findViewById(R.id.raw_search_camp_title);
                    holder.Member=(TextView)row.findViewById(R.id.raw_search_camp_member);
                    holder.Img=(ImageView)row.findViewById(R.id.raw_search_camp_img);
                    holder.raw=(RelativeLayout)row.findViewById(R.id.raw_search_camp);

                    holder.Name.setTypeface(regu);
                    holder.Member.setTypeface(regu);

                    holder.Name.setText(holder.itemholder.getName());

                    // Same type-to-label mapping as searchTop, so a Campaign with subtitle "40"
                    // shows "40 members".
                    if(holder.itemholder.getType().equals("Brand")){
                        holder.Member.setText(holder.itemholder.getSubtitle()+" products");
                    }
                    if(holder.itemholder.getType().equals("Company")){
                        holder.Member.setText("");
                    }
                    if(holder.itemholder.getType().equals("Campaign")){
                        holder.Member.setText(holder.itemholder.getSubtitle()+" members");
                    }
                    if(holder.itemholder.getType().equals("Category")){
                        holder.Member.setText(holder.itemholder.getSubtitle());
                    }
                    if(holder.itemholder.getType().equals("Product")){
                        holder.Member.setText("");
                    }
                    if(holder.itemholder.getType().equals("People")){
                        holder.Member.setText(holder.itemholder.getSubtitle()+" followers");
                    }

                    il.DisplayImage(holder.itemholder.getImage_url(), holder.Img);
                    // The listener is attached to the row's raw_search_camp layout, so taps
                    // outside that view do nothing.
                    rawClick(holder);
                }
                return row;
            }
            private void rawClick(final Viewholder holder)
            {
                holder.raw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        mydb.insertHistory(holder.itemholder.getId(), holder.itemholder.getName(), holder.itemholder.getType(), holder.itemholder.getSubtitle(), holder.itemholder.getImage_url());
                        if(holder.itemholder.getType().equals("People")){
                            Utils.user_id=holder.itemholder.getId();
                            Intent i=new Intent(getActivity(),UserProfile.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        if(holder.itemholder.getType().equals("Category")){
                            Utils.prdct_list_title=holder.itemholder.getName();
                            Utils.prdct_list_id=holder.itemholder.getId();
                            Intent i=new Intent(getActivity(),ProductDetail.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        if(holder.itemholder.getType().equals("Product")){
                            ProductID=holder.itemholder.getId();
                            new Lookup().execute();
                        }
                        if(holder.itemholder.getType().equals("Campaign")){
                            Utils.camp_id=holder.itemholder.getId();
                            Intent i=new Intent(getActivity(),CampaignDetailActivity.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        if(holder.itemholder.getType().equals("Brand")){
                            Utils.brand_id=holder.itemholder.getId();
                            Intent i=new Intent(getActivity(),Support_Brand.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        if(holder.itemholder.getType().equals("Company")){
                            Utils.company_id=holder.itemholder.getId();
                            Intent i=new Intent(getActivity(),AvoidCompany.class);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }
                });
            }
        }

        /**
         * Groups one row's views with its item so rawClick can read the item when the row is
         * tapped.
         */
        class Viewholder{
            TextView Name,Member;
            ImageView Img;
            SearchTopItem itemholder;
            RelativeLayout raw;
        }

    }
    /**
     * Supplies the pager's four tabs in a fixed order: top results, campaigns, people, products.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 4;
        /**
         * Built when the adapter is constructed, using the activity's resources. Titles are
         * uppercased in the default locale.
         */
        private String titles[] = {getResources().getString(R.string.search_top).toUpperCase(), getResources().getString(R.string.campaigns).toUpperCase(), getResources().getString(R.string.search_people).toUpperCase(), getResources().getString(R.string.product).toUpperCase()};

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new Search_Top();
                    break;
                case 1:
                    Search_Campaign fragmenttab1 = new Search_Campaign();
                    fragment = fragmenttab1;
                    break;
                case 2:
                    Search_People fragmenttab2 = new Search_People();
                    fragment = fragmenttab2;
                    break;
                case 3:
                    Search_Product fragmenttab3 = new Search_Product();
                    fragment = fragmenttab3;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The position must be 0 to 3, matching PAGE_COUNT; larger values throw
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }
    }
}
