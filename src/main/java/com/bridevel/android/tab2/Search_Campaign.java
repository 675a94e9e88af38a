/*
 * Shows campaign search results for the text in the shared search field Search.edSearch, adding
 * one inflated row per campaign that Utilities.postData returns from Utils.URL + Utils.S2. The
 * page keeps a TextWatcher on that field only while it is visible. Each search stores its term in
 * currentTerm, and a reply is drawn only if its term still equals currentTerm, so a slow reply for
 * an older term cannot replace newer rows. Tapping a row saves it to local history through
 * DBHelper, puts its id in Utils.camp_id and opens CampaignDetailActivity. FollowersAdapter and
 * getCamp offer a second route that parses the same endpoint's reply into SearchCampItem objects
 * held in list.
 */
package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.bean.SearchCampItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Campaign extends Fragment {

    /**
     * Null until onCreateView runs. setUserVisibleHint tests it before searching, because
     * searchCampaign finds its result container through this view.
     */
    View rootView;
    imgldr il;
    Typeface Regular;
    private DBHelper mydb;
    /**
     * Filled only by getCamp, which clears it before each refill. FollowersAdapter.getCount reads
     * its size.
     */
    ArrayList<SearchCampItem> list = new ArrayList<SearchCampItem>();
    private Timer timer = new Timer();
    private final long DELAY = 1000;
    /**
     * The watcher now attached to Search.edSearch, or null. It is kept so that the same instance
     * can later be removed, since removeTextChangedListener needs the exact object that was added.
     */
    private TextWatcher searchWatcher;
    /**
     * The last term passed to searchCampaign, including an empty one. Replies for any other term
     * are dropped, and setUserVisibleHint compares it with the field to decide whether to search
     * again.
     */
    private String currentTerm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search_top layout must contain linearlayout_autosuggest_missing_campaign, which
        // searchCampaign fills with rows.
        rootView = inflater.inflate(R.layout.search_top, container, false);
        il = new imgldr(getActivity());
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        mydb = new DBHelper(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {

        // Runs a search for whatever the field holds on each resume. An empty field only clears
        // old rows, because searchCampaign sends no request for length 0.
        searchCampaign(Search.edSearch.getText().toString());

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any earlier watcher is removed first, so the field holds at most one watcher from this
        // fragment however often the hint changes. Hiding the page leaves it with none.
        if (searchWatcher != null) {
            Search.edSearch.removeTextChangedListener(searchWatcher);
            searchWatcher = null;
        }
        if (isVisibleToUser) {
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change searches at once, with no delay. Typing "cam" sends requests for
                    // "c", "ca" and "cam", and a reply that arrives after "cam" was typed is drawn
                    // only if it is the reply for "cam". Clearing the field instead moves the
                    // pager back to page 0 without searching.
                    if (s.length() > 0) {
                        Search_Campaign.this.searchCampaign(s.toString());
                    } else {
                        Search.pager.setCurrentItem(0);
                    }
                }
            };
            Search.edSearch.addTextChangedListener(searchWatcher);
            // The page heard no typing while it was hidden, so it catches up with the field.
            String now = Search.edSearch.getText().toString();
            // rootView is null if the hint comes before onCreateView, and searchCampaign would
            // then fail on rootView.findViewById. The term check skips a repeat request when the
            // rows already match the field.
            if (rootView != null && !now.equals(currentTerm)) {
                searchCampaign(now);
            }
        }
    }

    private void searchCampaign(final String text) {

        // Set before the request is sent, so the check in handleMessage sees the newest term even
        // while older requests are still pending.
        currentTerm = text;
        // Empty text clears the rows and sends nothing. currentTerm was still updated, so pending
        // replies for older terms are discarded.
        if (text.length()==0) {
            LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
            linearlayout_autosuggest_missing_campaign.removeAllViews();
        }
        if (text.length() > 0) {
            final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
            // The only POST parameter is "term", carrying the raw text. The reply reaches
            // handleMessage as a Message.
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("term", text));
            Utilities.postData(Utils.URL + Utils.S2, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Skips the reply if the fragment is detached (getActivity() returns null, and
                    // later steps need it) or if a newer term has been searched since, for example
                    // a reply for "ca" arriving after currentTerm became "cam".
                    if (getActivity() == null || !text.equals(currentTerm)) {
                        return false;
                    }
                    Bundle inputBundle = msg.getData();
                    // An empty "error" string in the reply bundle counts as success. Any other
                    // value shows the network_disconnect message and leaves the current rows in
                    // place.
                    if (inputBundle.getString("error").length() == 0) {
                        final String campaignJsonString = inputBundle.getString("data");
                        Log.d("Result", "Got PeopleResult: " + campaignJsonString);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Old rows are removed before parsing, so the container shows only
                                // the latest accepted reply.
                                linearlayout_autosuggest_missing_campaign.removeAllViews();
                                try {
                                    // The reply must be a JSON array of objects. getString throws
                                    // JSONException when a key is missing, which ends the loop but
                                    // keeps the rows already added: if the third object lacks
                                    // "title", two rows remain.
                                    JSONArray jsonCampaigns = new JSONArray(campaignJsonString);

                                    for (int i = 0; i < jsonCampaigns.length(); i++) {

                                        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.raw_search_camp, null);

                                        final String id = jsonCampaigns.getJSONObject(i).getString("id");
                                        final String title = jsonCampaigns.getJSONObject(i).getString("title");
                                        final String member_count = jsonCampaigns.getJSONObject(i).getString("member_count");
                                        final String campaign_image_url = jsonCampaigns.getJSONObject(i).getString("campaign_image_url");

                                        TextView Name, Member;
                                        ImageView Img;

                                        Name = (TextView) linearLayout.findViewById(R.id.raw_search_camp_title);
                                        Member = (TextView) linearLayout.findViewById(R.id.raw_search_camp_member);
                                        Name.setTypeface(Regular);
                                        Member.setTypeface(Regular);
                                        Img = (ImageView) linearLayout.findViewById(R.id.raw_search_camp_img);

                                        Name.setText(title);
                                        // member_count is shown as received, so "12" becomes "12
                                        // members".
                                        Member.setText(member_count + " members");
                                        il.DisplayImage(campaign_image_url, Img);

                                        // Each listener captures its own row's final values, so a
                                        // tap opens that row's campaign.
                                        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The keyboard is hidden only when the activity has
                                                // a focused view. The window token comes from the
                                                // tapped row.
                                                View view = getActivity().getCurrentFocus();
                                                if (view != null) {
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                }
                                                mydb.insertHistory(id, title, "Campaign", member_count, campaign_image_url);
                                                // The id is passed through the static Utils.camp_id
                                                // rather than an Intent extra. It is set before
                                                // startActivity, so it holds this row's id when
                                                // CampaignDetailActivity starts.
                                                Utils.camp_id = id;
                                                Intent i = new Intent(getActivity(), CampaignDetailActivity.class);
                                                startActivity(i);
                                                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            }
                                        });
                                        linearlayout_autosuggest_missing_campaign.addView(linearLayout);
                                    }
                                } catch (JSONException ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                            }
                        });
                    } else {
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
        }
    }

    @Override
    public void onDestroy() {
        // Removing the watcher here stops the shared field from calling into a destroyed fragment.
        timer.cancel();
        if (searchWatcher != null) {
            Search.edSearch.removeTextChangedListener(searchWatcher);
            searchWatcher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers AirbrakeNotifier with the R.string.airbrake resource. The notify calls in this
        // fragment happen later, inside reply handlers.
        AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
    }

    /**
     * Holds the views and the bound item of one FollowersAdapter row.
     */
    class Viewholder {
        TextView Name, Member;
        ImageView Img;
        SearchCampItem itemholder;
        RelativeLayout raw;
    }

    public class FollowersAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<SearchCampItem> data;
        imgldr il;
        Typeface tf, light, regu;

        /**
         * resource is the row layout id that getView inflates. The list argument becomes data,
         * which getItem and getView index by position.
         */
        public FollowersAdapter(Activity activity, int listCb, ArrayList<SearchCampItem> list) {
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
            // Counts the fragment's list field rather than data. getCamp passes that same list in
            // as data, so the two agree there.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            Viewholder holder = null;

            // row starts as null, so this branch runs on every call. Each call therefore inflates
            // and binds a new row for the item at position.
            if (row == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);

                holder = new Viewholder();

                holder.itemholder = data.get(position);
                holder.Name = (TextView) row.findViewById(R.id.raw_search_camp_title);
                holder.Member = (TextView) row.findViewById(R.id.raw_search_camp_member);
                holder.Img = (ImageView) row.findViewById(R.id.raw_search_camp_img);
                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_search_camp);

                //Replace all font
                holder.Name.setTypeface(regu);
                holder.Member.setTypeface(regu);

                holder.Name.setText(holder.itemholder.getTitle());
                // member_count goes through Utils.numberformat, and " members" is appended to the
                // result.
                holder.Member.setText(Utils.numberformat(holder.itemholder.getMember_count()) + " members");
                il.DisplayImage(holder.itemholder.getCampaign_image_url(), holder.Img);
            }
            // The listener goes on the raw_search_camp RelativeLayout, which the row layout must
            // contain.
            rawClick(holder);

            return row;
        }

        /**
         * Gives the same tap behaviour as the rows built in searchCampaign, but reads the bound
         * SearchCampItem: hide the keyboard, store history, set Utils.camp_id, then open
         * CampaignDetailActivity.
         */
        private void rawClick(final Viewholder holder) {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    mydb.insertHistory(holder.itemholder.getId(), holder.itemholder.getTitle(), "Campaign", holder.itemholder.getMember_count(), holder.itemholder.getCampaign_image_url());
                    Utils.camp_id = holder.itemholder.getId();
                    Intent i = new Intent(context, CampaignDetailActivity.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
    }

    /**
     * doInBackground only builds the "term" parameter from params[0], so execute needs at least
     * one string. onPostExecute then posts the request and, on success, refills list.
     */
    class getCamp extends AsyncTask<String, Void, Void> {

        private ProgressHUD mProgressHUD;
        String term;
        ArrayList<NameValuePair> pair;
        String valid, id, title, member_count, campaign_image_url;
        JSONObject jo;
        JSONArray jAry;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            term = params[0];
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("term", term));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.S2, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle inputBundle = msg.getData();
                    if (inputBundle.getString("error").length() == 0) {
                        final String JsonString = inputBundle.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // list is cleared first. Because any Exception is caught, a
                                // failure partway through leaves the items parsed so far in list.
                                list.clear();
                                try {
                                    jAry = new JSONArray(JsonString);
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);
                                        id = jo.getString("id");
                                        title = jo.getString("title");
                                        member_count = jo.getString("member_count");
                                        campaign_image_url = jo.getString("campaign_image_url");
                                        list.add(new SearchCampItem(id, title, member_count, campaign_image_url));
                                    }
                                    // Wraps the refilled list in a FollowersAdapter that uses the
                                    // raw_search_camp row layout.
                                    FollowersAdapter adapter = new FollowersAdapter(getActivity(), R.layout.raw_search_camp, list);
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                            }
                        });
                    } else {
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }

    }
}
