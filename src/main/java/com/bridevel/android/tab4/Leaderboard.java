/*
 * Shows three horizontal leaderboards (most actions, most dollars diverted and most messages
 * sent), filtered by a time-range spinner and a campaign-category spinner whose choices come from
 * a bundled JSON asset. Picking a value in either spinner clears the three shared static lists and
 * starts a getLeader task. That task builds the request parameters, posts them to the server and,
 * from the reply, fills the lists and gives each list view a new adapter. The fields range,
 * campaign_category_id, flag and fetches carry state between the listeners and the tasks. Only the
 * newest task's reply is applied, and the time-range spinner stays inert until one reply has been
 * parsed in full.
 */
package com.bridevel.android.tab4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridevel.android.Invitefrnd;
import com.bridevel.android.R;
import com.bridevel.android.bean.MostAction;
import com.bridevel.android.bean.MostDollar;
import com.bridevel.android.bean.MostMsg;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Leaderboard extends Fragment {
    private static Context mContext;
    HorizontalListView lv1, lv2, lv3;
    View rootView;
    CustomImage P1, P2, P3;
    imgldr img;
    Typeface Bold, Regular;
    RelativeLayout Main;
    TextView title;
    TextView tvAction, tvDollar, tvMsg;
    Spinner sp;
    Spinner sp1;
    /**
     * Sent as time_range; starts at the first entry of rangeAry, which the time spinner's position
     * indexes into.
     */
    String range = "all_time";
    /**
     * "0" stands for All Campaigns and means no campaign_category_id parameter is sent.
     */
    String campaign_category_id = "0";
    ArrayList<String> list_name = new ArrayList<String>();
    final ArrayList<String> list_id = new ArrayList<String>();
    /**
     * Indexed by the time spinner's position, so its order must match the first three entries of
     * R.array.timeRange: 0 is all_time, 1 is 30_days, 2 is 24_hours.
     */
    String rangeAry[] = {"all_time", "30_days", "24_hours"};
    /**
     * Set true only after a reply has been parsed without exception; until then the time spinner's
     * selection callbacks are ignored, so that spinner's own initial selection does not start a
     * fetch.
     */
    boolean flag = false;
    /** The number of the newest fetch; an older fetch's answer is dropped. */
    int fetches = 0;
    /**
     * Static, so these lists are shared by every instance of this fragment; the spinner listeners
     * clear them before each fetch and the adapters below read these same list objects.
     */
    public static ArrayList<MostAction> actionList = new ArrayList<MostAction>();
    public static ArrayList<MostDollar> dollarList = new ArrayList<MostDollar>();
    public static ArrayList<MostMsg> msgList = new ArrayList<MostMsg>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the error reporter with the key in R.string.airbrake, so the notify calls
        // throughout this class have a destination.
        AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.leaderboard, container, false);
        // On KitKat and later the status bar is made translucent; on older releases the
        // relativeLayout34 view is hidden instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout mBar = (RelativeLayout) rootView.findViewById(R.id.relativeLayout34);
            mBar.setVisibility(View.GONE);
        }

        mContext = getActivity().getApplicationContext();
        img = new imgldr(getActivity());
        Main = (RelativeLayout) rootView.findViewById(R.id.main);
        title = (TextView) rootView.findViewById(R.id.action_title);
        // These two typefaces are also used by the three row adapters, so they must be loaded
        // before any list draws rows.
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");

        title.setTypeface(Bold);
        title.setText(title.getText().toString().toUpperCase());
        TextView h1 = (TextView) rootView.findViewById(R.id.h1);
        h1.setTypeface(Regular);
        TextView h2 = (TextView) rootView.findViewById(R.id.h2);
        h2.setTypeface(Regular);
        TextView h3 = (TextView) rootView.findViewById(R.id.h3);
        h3.setTypeface(Regular);
        TextView tvu1 = (TextView) rootView.findViewById(R.id.tvu1);
        tvu1.setTypeface(Bold);
        TextView tvu2 = (TextView) rootView.findViewById(R.id.tvu2);
        tvu2.setTypeface(Bold);
        TextView tvu3 = (TextView) rootView.findViewById(R.id.tvu3);
        tvu3.setTypeface(Bold);

        tvAction = (TextView) rootView.findViewById(R.id.tvNoAction1);
        tvDollar = (TextView) rootView.findViewById(R.id.tvNoAction2);
        tvMsg = (TextView) rootView.findViewById(R.id.tvNoAction3);
        tvAction.setTypeface(Regular);
        tvDollar.setTypeface(Regular);
        tvMsg.setTypeface(Regular);

        // The invite entry is hidden below Android M; the click listener below is attached in both
        // cases.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rootView.findViewById(R.id.add_user).setVisibility(View.GONE);
        }
        RelativeLayout add_user = (RelativeLayout) rootView.findViewById(R.id.add_user);
        add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), Invitefrnd.class);
                startActivity(i);
                getActivity().overridePendingTransition(
                        R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // An empty stored token hides the u, u1 and u2 sections.
        String token = Utils.getSharedData(getActivity(), "token", "");
        if (token.length() <= 0) {
            RelativeLayout u = (RelativeLayout) rootView.findViewById(R.id.u);
            u.setVisibility(View.GONE);
            RelativeLayout u1 = (RelativeLayout) rootView.findViewById(R.id.u1);
            u1.setVisibility(View.GONE);
            RelativeLayout u2 = (RelativeLayout) rootView.findViewById(R.id.u2);
            u2.setVisibility(View.GONE);
        }
        P1 = (CustomImage) rootView.findViewById(R.id.profileImg);
        P2 = (CustomImage) rootView.findViewById(R.id.profileImg1);
        P3 = (CustomImage) rootView.findViewById(R.id.profileImg2);

        // Each of the three horizontal lists gets a 5-pixel divider; their adapters are set only
        // when a reply arrives.
        lv1 = (HorizontalListView) rootView.findViewById(R.id.actionList);
        lv1.setDividerWidth(5);
        lv2 = (HorizontalListView) rootView.findViewById(R.id.dollarList);
        lv2.setDividerWidth(5);
        lv3 = (HorizontalListView) rootView.findViewById(R.id.msgList);
        lv3.setDividerWidth(5);

        sp = (Spinner) rootView.findViewById(R.id.spinner);
        sp1 = (Spinner) rootView.findViewById(R.id.spinner1);
        // A Spinner reports its initial selection once laid out, so filling sp1 here leads its
        // listener to start the first fetch with All Campaigns; getLeader is started only from the
        // two spinner listeners.
        getCampaignCategories();

        // Only the first three entries are shown, so R.array.timeRange needs at least three or
        // indexing throws ArrayIndexOutOfBoundsException.
        String time_range[] = getResources().getStringArray(R.array.timeRange);
        ArrayList<String> list = new ArrayList<String>();
        list.add(time_range[0]);
        list.add(time_range[1]);
        list.add(time_range[2]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking position 1 after a successful load sets range to "30_days" and
                // refetches with the current category.
                if (flag) {
                    range = rangeAry[position];
                    actionList.clear();
                    dollarList.clear();
                    msgList.clear();
                    new getLeader().execute();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The same stored avatar is loaded into all three profile images.
        img.DisplayImage(Utils.getSharedData(getActivity(), Utils.AVTAR_TAG, ""), P1);
        img.DisplayImage(Utils.getSharedData(getActivity(), Utils.AVTAR_TAG, ""), P2);
        img.DisplayImage(Utils.getSharedData(getActivity(), Utils.AVTAR_TAG, ""), P3);

        return rootView;
    }

    /**
     * Reads categories.json from the app assets into one string and hands it to Parsedata. Lines
     * are appended without separators, which does not change the meaning of JSON. An error while
     * reading is reported and the partial text is still parsed; the reader is closed in the
     * finally block, and a failure to open or close the asset is reported by the outer catch,
     * which skips parsing.
     */
    private void getCampaignCategories() {
        AssetManager am = getActivity().getAssets();
        InputStream csv = null;
        try {
            csv = am.open("categories.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    csv));
            String line = "";
            StringBuilder total = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) {
                    total.append(line);
                }
            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            } finally {
                reader.close();
            }

            Parsedata(total.toString());

        } catch (IOException e) {
            AirbrakeNotifier.notify(e);
        }
    }

    /**
     * Builds the category spinner from a JSON array of objects with name and id, prepending All
     * Campaigns with id "0" so position 0 means no filter and item i of the array lands at
     * position i + 1. Example: [{"id":"7","name":"X"}] gives names [All Campaigns, X] and ids [0,
     * 7], and picking X sets campaign_category_id to "7". The listener captures these local lists.
     * If parsing throws before setAdapter, sp1 gets no listener and no fetch is started from it.
     */
    private void Parsedata(String j) {
        final ArrayList<String> list_name = new ArrayList<String>();
        final ArrayList<String> list_id = new ArrayList<String>();
        try {
            JSONArray ja = new JSONArray(j);
            list_name.add("All Campaigns");
            list_id.add("0");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                list_name.add(jo.getString("name"));
                list_id.add(jo.getString("id"));
            }
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item1, list_name);
            sp1.setAdapter(adapter1);

            sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike the time spinner's listener, this one is not gated by flag, so its
                    // initial selection triggers a fetch.
                    campaign_category_id = list_id.get(position).toString();
                    actionList.clear();
                    dollarList.clear();
                    msgList.clear();
                    new getLeader().execute();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            AirbrakeNotifier.notify(e);
        }
    }

    /**
     * Adapter for the most-messages list; each row shows username, achievement text and avatar,
     * with a medal or rank badge by position. It styles text with the fragment's Regular and Bold
     * typefaces and gets its inflater through getActivity().
     */
    public class MsgAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<MostMsg> data;
        imgldr imageLoader;
        Typeface tf;

        public MsgAdapter(Activity activity, int layoutResourceId,
                          ArrayList<MostMsg> data) {
            super();
            this.context = activity;
            this.resource = layoutResourceId;
            this.data = data;
            this.imageLoader = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
        }

        /**
         * Counts the backing list as it stands, which is the shared static msgList passed in by
         * getLeader.
         */
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * Every row reports id 0; the click handlers look entries up by position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            class Viewholder {
                TextView Name, No, Rank;
                CustomImage Profile;
                ImageView Medal;
                RelativeLayout raw;
                MostMsg itemholder;

            }
            // Rows are always inflated anew; convertView is not reused.
            if (row == null) {
                inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                row = inflater.inflate(resource, parent, false);
                Viewholder holder = new Viewholder();
                holder.itemholder = data.get(position);

                holder.No = (TextView) row.findViewById(R.id.no);
                holder.Name = (TextView) row.findViewById(R.id.name);
                holder.Profile = (CustomImage) row.findViewById(R.id.profileImg);
                holder.Rank = (TextView) row.findViewById(R.id.tvNo);
                holder.Rank.setTypeface(Regular);
                holder.Medal = (ImageView) row.findViewById(R.id.medal);
                // Positions 0 to 2 get gold, silver and bronze medals with no rank text; from
                // position 3 on a round badge shows the 1-based rank, e.g. position 3 shows "4".
                if (position == 0) {
                    holder.Medal.setImageResource(R.drawable.gold);
                } else if (position == 1) {
                    holder.Medal.setImageResource(R.drawable.silver);
                } else if (position == 2) {
                    holder.Medal.setImageResource(R.drawable.bronze);
                } else {
                    holder.Medal.setImageResource(R.drawable.round);
                    holder.Rank.setText("" + (position + 1));
                }
                holder.Name.setTypeface(Regular);
                holder.Name.setText(holder.itemholder.getUsername());
                holder.No.setTypeface(Bold);
                holder.No.setText(holder.itemholder.getAchievement());
                // The avatar is loaded by this adapter's own imgldr, not the fragment's.
                imageLoader.DisplayImage(holder.itemholder.getAvatar_url(), holder.Profile);
            }
            return row;
        }
    }

    /**
     * Same row layout, typefaces and medal rules as MsgAdapter, over the dollars list.
     */
    public class DollarAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<MostDollar> data;
        imgldr imageLoader;
        Typeface tf;

        public DollarAdapter(Activity activity, int layoutResourceId,
                             ArrayList<MostDollar> data) {
            super();
            this.context = activity;
            this.resource = layoutResourceId;
            this.data = data;
            this.imageLoader = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            class Viewholder {
                TextView Name, No, Rank;
                CustomImage Profile;
                ImageView Medal;
                RelativeLayout raw;
                MostDollar itemholder;

            }
            // Rows are always inflated anew; convertView is not reused.
            if (row == null) {
                inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                row = inflater.inflate(resource, parent, false);
                Viewholder holder = new Viewholder();
                holder.itemholder = data.get(position);

                holder.No = (TextView) row.findViewById(R.id.no);
                holder.Name = (TextView) row.findViewById(R.id.name);
                holder.Profile = (CustomImage) row.findViewById(R.id.profileImg);
                holder.Rank = (TextView) row.findViewById(R.id.tvNo);
                holder.Rank.setTypeface(Regular);
                holder.Medal = (ImageView) row.findViewById(R.id.medal);
                if (position == 0) {
                    holder.Medal.setImageResource(R.drawable.gold);
                } else if (position == 1) {
                    holder.Medal.setImageResource(R.drawable.silver);
                } else if (position == 2) {
                    holder.Medal.setImageResource(R.drawable.bronze);
                } else {
                    holder.Medal.setImageResource(R.drawable.round);
                    holder.Rank.setText("" + (position + 1));
                }
                holder.Name.setTypeface(Regular);
                holder.Name.setText(holder.itemholder.getUsername());
                holder.No.setTypeface(Bold);
                holder.No.setText(holder.itemholder.getAchievement());

                imageLoader.DisplayImage(holder.itemholder.getAvatar_url(), holder.Profile);
            }
            return row;
        }
    }

    /**
     * Same row layout, typefaces and medal rules as MsgAdapter, over the actions list.
     */
    public class ActionAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<MostAction> data;
        imgldr imageLoader;
        Typeface tf;

        public ActionAdapter(Activity activity, int layoutResourceId,
                             ArrayList<MostAction> data) {
            super();
            this.context = activity;
            this.resource = layoutResourceId;
            this.data = data;
            this.imageLoader = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            class Viewholder {
                TextView Name, No, Rank;
                CustomImage Profile;
                ImageView Medal;
                RelativeLayout raw;
                MostAction itemholder;

            }
            // Rows are always inflated anew; convertView is not reused.
            if (row == null) {
                inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                row = inflater.inflate(resource, parent, false);
                Viewholder holder = new Viewholder();
                holder.itemholder = data.get(position);

                holder.No = (TextView) row.findViewById(R.id.no);
                holder.Name = (TextView) row.findViewById(R.id.name);
                holder.Rank = (TextView) row.findViewById(R.id.tvNo);
                holder.Profile = (CustomImage) row.findViewById(R.id.profileImg);
                holder.Rank.setTypeface(Regular);
                holder.Medal = (ImageView) row.findViewById(R.id.medal);

                if (position == 0) {
                    holder.Medal.setImageResource(R.drawable.gold);
                } else if (position == 1) {
                    holder.Medal.setImageResource(R.drawable.silver);
                } else if (position == 2) {
                    holder.Medal.setImageResource(R.drawable.bronze);
                } else {
                    holder.Medal.setImageResource(R.drawable.round);
                    holder.Rank.setText("" + (position + 1));
                }
                holder.Name.setTypeface(Regular);
                holder.Name.setText(holder.itemholder.getUsername());
                holder.No.setTypeface(Bold);
                holder.No.setText(holder.itemholder.getAchievement());

                imageLoader.DisplayImage(holder.itemholder.getAvatar_url(), holder.Profile);
            }
            return row;
        }
    }

    /**
     * Sets or clears the FLAG_TRANSLUCENT_STATUS bit on the window attributes, leaving other flags
     * untouched; setAttributes applies the change. It is only called with true here.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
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
     * One leaderboard fetch, started with execute() from a spinner listener after the lists are
     * cleared. The request itself is posted from onPostExecute and its reply arrives through the
     * Handler callback.
     */
    class getLeader extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;
        /**
         * Runs when the task object is constructed, so each task takes the next number in creation
         * order. For example, the second task gets 2, and if a third is created before the
         * second's reply arrives, the second's reply is dropped.
         */
        final int fetch = ++fetches;
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        /**
         * Scratch fields overwritten for each parsed entry before it is copied into a list item.
         */
        String id, username, avatar_url, follower_count, achievement;

        protected void onPreExecute() {
            super.onPreExecute();
            // The cancel listener is empty, so cancelling the HUD does not stop the task or its
            // request.
            mProgressHUD = ProgressHUD.show(getActivity(), "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        /**
         * Only assembles the parameters: the stored token, time_range, and campaign_category_id
         * unless it is "0". Example: range "30_days" with All Campaigns gives two pairs, token and
         * time_range.
         */
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(getActivity(), "token", "")));
            pair.add(new BasicNameValuePair("time_range", range));
            if (!campaign_category_id.equals("0")) {
                pair.add(new BasicNameValuePair("campaign_category_id", campaign_category_id));
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Posts to Utils.URL + Utils.U29; the reply comes back as a Message whose data bundle
            // carries error and data strings.
            Utilities.postData(Utils.URL + Utils.U29, pair, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // A reply arriving after the fragment has lost its activity is ignored.
                    if (getActivity() == null) return false;
                    // Two fetches can overlap (a range and a cause picked quickly): both cleared
                    // the lists, so only the newer one fills them.
                    if (fetch != fetches) {
                        // A superseded task still dismisses its own HUD before its reply is
                        // dropped.
                        mProgressHUD.dismiss();
                        return false;
                    }
                    Bundle b = msg.getData();
                    // An empty error string means success and data holds the JSON text; otherwise
                    // the HUD is dismissed and a network error is shown.
                    if (b.getString("error").length() == 0) {
                        String JsonString = b.getString("data");
                        // View updates go through runOnUiThread so they happen on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressHUD.dismiss();
                                // The main layout is made visible once a successful reply arrives,
                                // even if parsing then fails.
                                Main.setVisibility(View.VISIBLE);
                                try {
                                    jo = new JSONObject(JsonString);

                                    JSONObject T1 = jo.getJSONObject("most_actions");
                                    JSONObject T2 = jo.getJSONObject("most_dollars_diverted");
                                    JSONObject T3 = jo.getJSONObject("most_messages_sent");

                                    // Each section's my_achievement is shown followed by its label
                                    // string.
                                    tvAction.setText(T1.getString("my_achievement") + " " + getResources().getString(R.string.actions));
                                    tvDollar.setText(T2.getString("my_achievement") + " " + getResources().getString(R.string.diverted));
                                    tvMsg.setText(T3.getString("my_achievement") + " " + getResources().getString(R.string.messages_sent));

                                    JSONArray ja1 = T1.getJSONArray("top_achievements");
                                    // An empty top_achievements array hides that list; a non-empty
                                    // one shows it again after an earlier empty reply.
                                    if (ja1.length() == 0) {
                                        lv1.setVisibility(View.GONE);
                                    } else {
                                        lv1.setVisibility(View.VISIBLE);
                                    }
                                    // Entries are appended in reply order, and the adapter ranks
                                    // rows by that order, so the first entry gets the gold medal.
                                    for (int i = 0; i < ja1.length(); i++) {
                                        JSONObject obj = ja1.getJSONObject(i);
                                        JSONObject user = obj.getJSONObject("user");
                                        id = user.getString("id");
                                        username = user.getString("username");
                                        avatar_url = user.getString("avatar_url");
                                        follower_count = user.getString("follower_count");
                                        achievement = obj.getString("achievement");

                                        actionList.add(new MostAction(id, username, avatar_url, follower_count, achievement));
                                    }
                                    // A new adapter is attached on every reply, over the same
                                    // static list object.
                                    ActionAdapter adp1 = new ActionAdapter(getActivity(), R.layout.raw_leader, actionList);
                                    lv1.setAdapter(adp1);
                                    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The tapped row's user id is handed to UserProfile
                                            // through the static Utils.user_id, set before the
                                            // activity starts.
                                            Utils.user_id = actionList.get(position).getId().toString();
                                            Intent i = new Intent(getActivity(), UserProfile.class);
                                            startActivity(i);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }
                                    });
                                    JSONArray ja2 = T2.getJSONArray("top_achievements");
                                    if (ja2.length() == 0) {
                                        lv2.setVisibility(View.GONE);
                                    } else {
                                        lv2.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < ja2.length(); i++) {
                                        JSONObject obj = ja2.getJSONObject(i);
                                        JSONObject user = obj.getJSONObject("user");
                                        id = user.getString("id");
                                        username = user.getString("username");
                                        avatar_url = user.getString("avatar_url");
                                        follower_count = user.getString("follower_count");
                                        achievement = obj.getString("achievement");

                                        dollarList.add(new MostDollar(id, username, avatar_url, follower_count, achievement));
                                    }
                                    DollarAdapter adp2 = new DollarAdapter(getActivity(), R.layout.raw_leader, dollarList);
                                    lv2.setAdapter(adp2);
                                    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Same hand-off as the actions list, reading from
                                            // dollarList by position.
                                            Utils.user_id = dollarList.get(position).getId().toString();
                                            Intent i = new Intent(getActivity(), UserProfile.class);
                                            startActivity(i);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }
                                    });
                                    JSONArray ja3 = T3.getJSONArray("top_achievements");
                                    if (ja3.length() == 0) {
                                        lv3.setVisibility(View.GONE);
                                    } else {
                                        lv3.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < ja3.length(); i++) {
                                        JSONObject obj = ja3.getJSONObject(i);
                                        JSONObject user = obj.getJSONObject("user");
                                        id = user.getString("id");
                                        username = user.getString("username");
                                        avatar_url = user.getString("avatar_url");
                                        follower_count = user.getString("follower_count");
                                        achievement = obj.getString("achievement");

                                        msgList.add(new MostMsg(id, username, avatar_url, follower_count, achievement));
                                    }
                                    MsgAdapter adp3 = new MsgAdapter(getActivity(), R.layout.raw_leader, msgList);
                                    lv3.setAdapter(adp3);
                                    lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Same hand-off as the actions list, reading from
                                            // msgList by position.
                                            Utils.user_id = msgList.get(position).getId().toString();
                                            Intent i = new Intent(getActivity(), UserProfile.class);
                                            startActivity(i);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                                        }
                                    });
                                    // Reached only if all three sections parsed; a JSON error
                                    // skips it and leaves the lists partly filled, and before the
                                    // first success this keeps the time spinner inert.
                                    flag = true;
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // On this path the lists stay empty, since the listener cleared them
                        // before starting the task.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),
                                getActivity());
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }
}
