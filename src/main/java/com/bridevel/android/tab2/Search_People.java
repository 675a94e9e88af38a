/*
 * Shows people search results for the text in the shared field Search.edSearch, adding one
 * raw_followers row per user that Utilities.postData returns from Utils.URL + Utils.S3. The page
 * attaches its TextWatcher only while visible and records each searched term in currentTerm. A
 * reply is drawn only when its term still equals currentTerm, so replies for older terms are
 * dropped. Tapping a user stores the entry in local history with type "People", sets Utils.user_id
 * and opens UserProfile. PeopleAdapter and getPeople give a second route that parses the same
 * endpoint's reply into SearchPeopleItem objects in list.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.bean.SearchPeopleItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.db.DBHelper;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_People extends Fragment {

    /**
     * Null until onCreateView runs. setUserVisibleHint checks it because searchPeople finds the
     * result container through this view.
     */
    View rootView;
    imgldr il;
    Typeface Regular;
    private DBHelper mydb;
    private Timer timer = new Timer();
    private final long DELAY = 1000;
    /**
     * Kept so that the exact watcher instance can be removed from the shared field later.
     */
    private TextWatcher searchWatcher;
    /**
     * The last term passed to searchPeople. A reply for a different term is ignored.
     */
    private String currentTerm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same search_top layout as the campaign page, so people rows also go into
        // linearlayout_autosuggest_missing_campaign.
        rootView = inflater.inflate(R.layout.search_top, container, false);
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        mydb = new DBHelper(getActivity());
        il = new imgldr(getActivity());
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Removing the previous watcher first leaves at most one watcher from this page on the
        // field. A hidden page keeps none.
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
                    // Every edit starts a request at once. An empty field sends the pager back to
                    // page 0 instead of searching.
                    if (s.length() > 0) {
                        searchPeople(s.toString());
                    } else {
                        Search.pager.setCurrentItem(0);
                    }
                }
            };
            Search.edSearch.addTextChangedListener(searchWatcher);
            // The page heard no typing while it was hidden, so it catches up with the field.
            String now = Search.edSearch.getText().toString();
            // Catches up with text typed while another page was visible. The rootView test avoids
            // a NullPointerException when the hint comes before onCreateView.
            if (rootView != null && !now.equals(currentTerm)) {
                searchPeople(now);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the watcher keeps the shared field from calling searchPeople after this
        // fragment is gone.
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
        // Registration happens in onCreate, before any reply handler can call
        // AirbrakeNotifier.notify.
        AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
    }

    @Override
    public void onResume() {
        // Searches for the current field text on every resume. Empty text only clears the rows.
        searchPeople(Search.edSearch.getText().toString());
        super.onResume();
    }

    private void searchPeople(final String text) {
        // Updated before the request, so any older request still pending fails the check in
        // handleMessage.
        currentTerm = text;
        // No request is sent for empty text, but the rows from the previous term are cleared.
        if (text.length()==0) {
            LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
            linearlayout_autosuggest_missing_campaign.removeAllViews();
        }
        if (text.length() > 0) {
            final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) rootView.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("term", text));
            // Posts the single parameter "term" to Utils.URL + Utils.S3.
            Utilities.postData(Utils.URL + Utils.S3, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Drops the reply if the fragment is detached or a newer term was searched. A
                    // reply for "jo" that arrives after "joh" was typed is ignored.
                    if (getActivity() == null || !text.equals(currentTerm)) {
                        return false;
                    }
                    Bundle inputBundle = msg.getData();
                    // An empty "error" string means success. Anything else shows the
                    // network_disconnect message and keeps the old rows.
                    if (inputBundle.getString("error").length() == 0) {
                        final String campaignJsonString = inputBundle.getString("data");
                        Log.d("Result", "Got PeopleResult: " + campaignJsonString);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the previous rows so that only this reply's users are
                                // shown.
                                linearlayout_autosuggest_missing_campaign.removeAllViews();
                                try {
                                    // Each object needs "username", "avatar_url", "follower_count"
                                    // and "id". "id" is read after the name and image are set, so
                                    // if it is missing, that row has been filled but is never
                                    // added, and the loop stops there.
                                    JSONArray jsonCampaigns = new JSONArray(campaignJsonString);

                                    for (int i = 0; i < jsonCampaigns.length(); i++) {

                                        // raw_followers must contain raw_follow_name and a
                                        // CustomImage with id raw_follo_img.
                                        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.raw_followers, null);

                                        TextView Name;
                                        CustomImage Img;

                                        Name = (TextView) linearLayout.findViewById(R.id.raw_follow_name);
                                        Name.setTypeface(Regular);
                                        Img = (CustomImage) linearLayout.findViewById(R.id.raw_follo_img);

                                        final String username = jsonCampaigns.getJSONObject(i).getString("username");
                                        final String avatar_url = jsonCampaigns.getJSONObject(i).getString("avatar_url");
                                        // follower_count is not displayed in the row. It is only
                                        // stored with the history entry on tap.
                                        final String follower_count = jsonCampaigns.getJSONObject(i).getString("follower_count");

                                        Name.setText(username);
                                        il.DisplayImage(avatar_url, Img);
                                        final String id = jsonCampaigns.getJSONObject(i).getString("id");

                                        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                View view = getActivity().getCurrentFocus();
                                                if (view != null) {
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                }
                                                // Stores the user in history with type "People",
                                                // using follower_count as the count value.
                                                mydb.insertHistory(id, username, "People", follower_count, avatar_url);
                                                // The user id reaches UserProfile through the static
                                                // Utils.user_id, set before startActivity.
                                                Utils.user_id = id;
                                                Intent inte = new Intent(getActivity(), UserProfile.class);
                                                startActivity(inte);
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

    /**
     * Filled only by getPeople, which clears it before refilling.
     */
    ArrayList<SearchPeopleItem> list = new ArrayList<SearchPeopleItem>();

    /**
     * Builds one raw_followers row per SearchPeopleItem in data. Unlike FollowersAdapter, its
     * count comes from data.
     */
    public class PeopleAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<SearchPeopleItem> data;
        imgldr il;
        Typeface tf, light, regu;

        public PeopleAdapter(Activity activity, int listCb, ArrayList<SearchPeopleItem> list) {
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
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            Viewholder holder = null;

            // row is always null at this point, so every call inflates and binds a new row for the
            // item at position.
            if (row == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);

                holder = new Viewholder();

                holder.itemholder = data.get(position);
                holder.Name = (TextView) row.findViewById(R.id.raw_follow_name);
                holder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);
                // The click target is the RelativeLayout raw_follow inside the row layout.
                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_follow);

                //Replace all font
                holder.Name.setTypeface(regu);

                holder.Name.setText(holder.itemholder.getUsername());
                il.DisplayImage(holder.itemholder.getAvatar_url(), holder.Img);
            }
            rawClick(holder);

            return row;
        }

        /**
         * Row views for PeopleAdapter, using a CustomImage for the avatar instead of an ImageView.
         */
        class Viewholder {
            TextView Name;
            CustomImage Img;
            SearchPeopleItem itemholder;
            RelativeLayout raw;
        }

        /**
         * Gives the same tap behaviour as the rows built in searchPeople, read from the bound
         * SearchPeopleItem.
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
                    mydb.insertHistory(holder.itemholder.getId(), holder.itemholder.getUsername(), "People", holder.itemholder.getFollower_count(), holder.itemholder.getAvatar_url());
                    Utils.user_id = holder.itemholder.getId();
                    Intent inte = new Intent(getActivity(), UserProfile.class);
                    startActivity(inte);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
    }

    /**
     * doInBackground only wraps params[0] as the "term" parameter, so execute needs at least one
     * argument. The request itself is sent from onPostExecute.
     */
    class getPeople extends AsyncTask<String, Void, Void> {

        private ProgressHUD mProgressHUD;
        String term;
        ArrayList<NameValuePair> pair;
        String valid, id, username, avatar_url, follower_count;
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
            // Same endpoint as searchPeople. A successful reply refills list instead of drawing
            // rows.
            Utilities.postData(Utils.URL + Utils.S3, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle inputBundle = msg.getData();
                    if (inputBundle.getString("error").length() == 0) {
                        final String JsonString = inputBundle.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // list is emptied first. Since any Exception is caught, a parse
                                // failure leaves the items read before it.
                                list.clear();
                                try {
                                    jAry = new JSONArray(JsonString);
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);
                                        id = jo.getString("id");
                                        username = jo.getString("username");
                                        avatar_url = jo.getString("avatar_url");
                                        follower_count = jo.getString("follower_count");
                                        list.add(new SearchPeopleItem(id, username, avatar_url, follower_count));
                                    }
                                    // Wraps the refilled list in a PeopleAdapter that uses the
                                    // raw_followers layout.
                                    PeopleAdapter adapter = new PeopleAdapter(getActivity(), R.layout.raw_followers, list);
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
