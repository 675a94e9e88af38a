package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.bean.ActionItem;
import com.bridevel.android.bean.FollowersItem;
import com.bridevel.android.bean.MostAction;
import com.bridevel.android.bean.MostMsg;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab2.adapter.AdapterFriendsAction;
import com.bridevel.android.tab2.adapter.AdapterMostMessaged;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted as a child of the Explore fragment, because showProgress casts
 * getParentFragment() to Explore to read enableProgressOnTabs; any other parent would throw
 * ClassCastException the first time a request starts.
 */
public class ExploreTabPeople extends Fragment {
    View rootView;
    ListView lvAction, lvUser;
    TextView t1, t2, t3, t4, t5, t6;
    Typeface Bold, Regular;
    /**
     * Popular users parsed from "popular_users"; initUserData only appends to it, so a second
     * successful load without a clear in between would show each user twice.
     */
    ArrayList<FollowersItem> list = new ArrayList<>();
    FollowersAdapter adp;
    RelativeLayout btnContinue, NoFrndAct;
    /**
     * Becomes true the first time the tab turns visible with a token, so the list clearing in
     * setUserVisibleHint runs at most once per fragment instance.
     */
    boolean wsload = false;
    /**
     * Static so the visibility of the latest created view doubles as a "data already loaded" flag:
     * initUserData returns at once while it is VISIBLE, and only a successful response makes it
     * visible.
     */
    public static ScrollView sv;
    /**
     * Both leaderboard lists are static, so they are shared by every instance and keep their
     * contents across view recreation until setUserVisibleHint clears them; the item click
     * listeners index into these same lists by position.
     */
    public static ArrayList<MostAction> actionList = new ArrayList<>();
    public static ArrayList<MostMsg> msgList = new ArrayList<>();
    /**
     * Feed items backing ActionAdapter; static like the leaderboard lists and cleared at the same
     * point in setUserVisibleHint.
     */
    public static ArrayList<ActionItem> list1 = new ArrayList<ActionItem>();
    /**
     * Horizontal strips for the two leaderboards; lv1 shows most actions and lv3 most messages
     * sent, and each is hidden when its top_achievements array is empty.
     */
    private HorizontalListView lv1, lv3;
    /**
     * Created lazily by showProgress and reused for every request made from this fragment and its
     * adapters, so one dialog is shown and dismissed repeatedly.
     */
    ProgressHUD mProgressHUD;

    /**
     * Inflates the layout, applies the Biko fonts to the static labels and caches the lists and
     * panels that initUserData fills later; no network call is made here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explore_people, container, false);
        // Regular and Bold must be created before initUiView runs, since it applies Bold to the
        // leaderboard headings.
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");

        t1 = (TextView) rootView.findViewById(R.id.t1);
        t2 = (TextView) rootView.findViewById(R.id.t2);
        t3 = (TextView) rootView.findViewById(R.id.t3);
        t4 = (TextView) rootView.findViewById(R.id.t4);
        t5 = (TextView) rootView.findViewById(R.id.t5);
        t6 = (TextView) rootView.findViewById(R.id.t6);

        t1.setTypeface(Regular);
        t2.setTypeface(Regular);
        t3.setTypeface(Regular);
        t4.setTypeface(Bold);
        t5.setTypeface(Regular);
        t6.setTypeface(Bold);

        lvAction = (ListView) rootView.findViewById(R.id.list_action);
        lvUser = (ListView) rootView.findViewById(R.id.list_users);
        btnContinue = (RelativeLayout) rootView.findViewById(R.id.btnConti);
        NoFrndAct = (RelativeLayout) rootView.findViewById(R.id.rlNoFrndAct);

        TextView tv = (TextView) rootView.findViewById(R.id.tvNoAction);
        tv.setTypeface(Regular);
        TextView tv0 = (TextView) rootView.findViewById(R.id.tvNoAction0);
        tv0.setTypeface(Bold);

        // Overwrites the static reference with this view's scroll view; its initial visibility
        // from the layout decides whether the first initUserData call fetches at all.
        sv = (ScrollView) rootView.findViewById(R.id.scrl);

        // Needs rootView and the fonts already set, so it has to stay after the inflate and the
        // two createFromAsset calls.
        initUiView();

        return rootView;
    }

    /**
     * Styles the two leaderboard headings and looks up the horizontal lists; the adapters and
     * click listeners for these lists are attached only once data arrives in initUserData.
     */
    private void initUiView() {
        TextView h1 = (TextView) rootView.findViewById(R.id.h1);
        TextView h3 = (TextView) rootView.findViewById(R.id.h3);

        h1.setTypeface(Bold);
        h3.setTypeface(Bold);

        lv1 = (HorizontalListView) rootView.findViewById(R.id.actionList);
        // A 5-pixel gap between leaderboard cards; lv3 below gets the same spacing.
        lv1.setDividerWidth(5);

        lv3 = (HorizontalListView) rootView.findViewById(R.id.msgList);
        lv3.setDividerWidth(5);
    }

    /**
     * Fetches everything the screen shows in one request and binds it in the response callback,
     * then reveals sv. Calling it again after a success does nothing because sv is then visible;
     * after a network error sv stays hidden, so a later call retries.
     */
    public void initUserData() {
        // Acts as the load-once guard: a visible scroll view means a previous response was already
        // bound.
        if (sv.getVisibility() != View.VISIBLE) {

            // The progress dialog is shown before the token check so that both the request path
            // and the empty-token path end in hideProgress.
            showProgress();

            final String token = Utils.getSharedData(getActivity(), "token", "");
            // An empty or missing token ends in the "Invalid User Request" toast instead of a
            // request.
            if (!TextUtils.isEmpty(token) && token != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("os", "android");
                Log.e("PARAM-", "" + params);
                String URL = Utils.URL_EXPLORER_PEOPLE;
                Log.e("URL-", URL);

                // Volley sends a JsonObjectRequest with a non-null body as a POST, so the token
                // and the "os" marker travel as a JSON body; both listeners are delivered on the
                // main thread, which lets them touch views directly.
                JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("response ::", "" + response);
                                try {
                                    String Id = "", User = "", Task = "", UserId = "", Company = "", Info = "", Img = "";
                                    String Logo = "", Logo1 = "no", Logo2 = "no";
                                    String Created = "";
                                    String cmpid = "";
                                    // Read before anything else: if the reply has no "actions" key
                                    // the JSONException jumps straight to the catch, and neither
                                    // the popular users nor the feed are bound, though the
                                    // leaderboard block below still runs.
                                    JSONArray actions = response.getJSONArray("actions");
                                    // An empty feed hides the two headings and the continue button
                                    // and turns the placeholder panel into a link to Invitefrnd;
                                    // the loop below then adds nothing, so the feed list is bound
                                    // empty.
                                    if (actions.length() <= 0) {
                                        t1.setVisibility(View.GONE);
                                        t2.setVisibility(View.GONE);
                                        btnContinue.setVisibility(View.GONE);
                                        NoFrndAct.setVisibility(View.VISIBLE);
                                        NoFrndAct.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent i = new Intent(getActivity(), Invitefrnd.class);
                                                startActivity(i);
                                                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            }
                                        });
                                    }

                                    // Each popular user keeps is_logged_in_user_following as the
                                    // raw string, which FollowersAdapter later compares with
                                    // "true" and "false".
                                    JSONArray followers = response.getJSONArray("popular_users");
                                    for (int i = 0; i < followers.length(); i++) {
                                        JSONObject jo = followers.getJSONObject(i);
                                        String id = jo.getString("id");
                                        String username = jo.getString("username");
                                        String avatar_url = jo.getString("avatar_url");
                                        String is_logged_in_user_following = jo.getString("is_logged_in_user_following");
                                        list.add(new FollowersItem(id, username, avatar_url, is_logged_in_user_following));
                                    }
                                    // The list view sits inside the ScrollView, so its height is
                                    // fixed to the sum of its rows right after binding to let the
                                    // scroll view scroll all of it.
                                    adp = new FollowersAdapter(getActivity(), R.layout.raw_followers, list);
                                    lvUser.setAdapter(adp);
                                    setListViewHeightBasedOnChildren(lvUser);

                                    // The temporary strings are declared outside the loop, but
                                    // each handled branch assigns every one of them before the
                                    // add, so no value leaks from a previous item.
                                    for (int i = 0; i < actions.length(); i++) {
                                        JSONObject jo = actions.getJSONObject(i);
                                        String ActionType = jo.getString("action_type");
                                        // A company notification means the user contacted a
                                        // company; cmpid keeps the company id, which cmpClick
                                        // later hands to AvoidCompany.
                                        if (ActionType.equals("CompanyNotification")) {
                                            JSONObject cmp = jo.getJSONObject("company");
                                            Company = cmp.getString("name");
                                            cmpid = cmp.getString("id");
                                            Created = jo.getString("created_at");

                                            JSONObject user = jo.getJSONObject("user");
                                            User = user.getString("username");
                                            UserId = user.getString("id");
                                            Img = user.getString("avatar_url");
                                            Info = jo.getString("message");

                                            // contact_methods fills the three logo slots in order
                                            // and pads the rest with "no". For example
                                            // ["twitter","email"] gives Logo "twitter", Logo1
                                            // "email", Logo2 "no", so ActionAdapter shows two
                                            // icons and hides the third; arrays of four or more
                                            // fall to the else branch and hide all three.
                                            JSONArray ja = jo.getJSONArray("contact_methods");
                                            if (ja.length() == 3) {
                                                Logo = ja.get(0).toString();
                                                Logo1 = ja.get(1).toString();
                                                Logo2 = ja.get(2).toString();
                                            } else if (ja.length() == 2) {
                                                Logo = ja.get(0).toString();
                                                Logo1 = ja.get(1).toString();
                                                Logo2 = "no";
                                            } else if (ja.length() == 1) {
                                                Logo = ja.get(0).toString();
                                                Logo1 = "no";
                                                Logo2 = "no";
                                            } else {
                                                Logo = "no";
                                                Logo1 = "no";
                                                Logo2 = "no";
                                            }
                                            Id = jo.getString("action_id");
                                            Task = "contacted";
                                        } else if (ActionType.equals("PurchaseDecision")) {
                                            JSONObject user = jo.getJSONObject("user");
                                            JSONObject P = jo.getJSONObject("product");
                                            User = user.getString("username");
                                            UserId = user.getString("id");
                                            Img = user.getString("avatar_url");
                                            String Price = jo.getString("price");
                                            Company = P.getString("name");
                                            cmpid = P.getString("id");
                                            String Decision = jo.getString("decision");
                                            String campTile = "";
                                            Log.e("CAMP", jo.getString("campaign"));
                                            // Android's org.json getString turns a JSON null into
                                            // the text "null", so this test tells an absent
                                            // campaign from a real object; with no campaign
                                            // campTile stays empty and Info reads "Supports "
                                            // alone.
                                            if (!jo.getString("campaign").equals("null")) {
                                                JSONObject campaign = jo.getJSONObject("campaign");
                                                campTile = campaign.getString("title");
                                            }
                                            Created = jo.getString("created_at");
                                            Id = jo.getString("action_id");
                                            // Decision "1" means bought and any other value means
                                            // avoided. For example price "12" and campaign "Clean
                                            // Water" give "Decision contributes $12\nSupports
                                            // Clean Water" when bought, or "Decision diverts
                                            // $12..." when avoided; a null price drops the first
                                            // line.
                                            if (Decision.equals("1")) {
                                                Task = "bought";
                                                if (Price.equals("null")) {
                                                    Info = "Supports " + campTile;
                                                } else {
                                                    Info = "Decision contributes $" + Price + "\nSupports " + campTile;
                                                }
                                            } else {
                                                Task = "avoided";
                                                if (Price.equals("null")) {
                                                    Info = "Supports " + campTile;
                                                } else {
                                                    Info = "Decision diverts $" + Price + "\nSupports " + campTile;
                                                }
                                            }
                                            Logo = "no";
                                            Logo1 = "no";
                                            Logo2 = "no";
                                        } else {
                                            // Any other action_type is skipped before the add, so
                                            // the feed holds only the two handled kinds.
                                            continue;
                                        }
                                        // The trailing 1 and 0 are the like and unlike flags; like
                                        // == 1 makes ActionAdapter label the row with the like
                                        // string, and addLike swaps them after the server
                                        // confirms.
                                        list1.add(new ActionItem(Id, User, Task, UserId, Created, Company, Info, Img, Logo, Logo1, Logo2, cmpid, 1, 0));
                                    }
                                    // Assigns the field adp1 that onResume and the like tasks
                                    // refresh, so those refreshes only take effect once this line
                                    // has run.
                                    adp1 = new ActionAdapter(getActivity(), R.layout.raw_actions, list1);
                                    lvAction.setAdapter(adp1);
                                    setListViewHeightBasedOnChildren(lvAction);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Kept in a separate try so that a malformed feed does not stop
                                // the leaderboards and the reverse; both arrays are looked up
                                // before either list is built, so a missing most_messages_sent key
                                // also leaves the most-actions strip unbound.
                                try {
                                    JSONObject action = response.getJSONObject("leaderboard").getJSONObject("most_actions");
                                    JSONObject msg = response.getJSONObject("leaderboard").getJSONObject("most_messages_sent");

                                    JSONArray topActions = action.getJSONArray("top_achievements");
                                    // An empty leaderboard hides the strip entirely instead of
                                    // showing an empty row.
                                    if (topActions.length() == 0) {
                                        lv1.setVisibility(View.GONE);
                                    } else {
                                        lv1.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < topActions.length(); i++) {
                                        JSONObject jObj = topActions.getJSONObject(i);
                                        JSONObject User = jObj.getJSONObject("user");
                                        String id = User.getString("id");
                                        String username = User.getString("username");
                                        String avatar_url = User.getString("avatar_url");
                                        String follower_count = User.getString("follower_count");
                                        String achievement = jObj.getString("achievement");

                                        actionList.add(new MostAction(id, username, avatar_url, follower_count, achievement));
                                    }
                                    Log.e("response ::actionList", "" + actionList);
                                    // This local adp1 is a separate variable from the
                                    // ActionAdapter field of the same name, so onResume never
                                    // refreshes the leaderboard.
                                    AdapterFriendsAction adp1 = new AdapterFriendsAction(getActivity(), R.layout.raw_leader, actionList);
                                    lv1.setAdapter(adp1);

                                    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                            // The tapped position indexes the static actionList,
                                            // and the chosen id reaches UserProfile through
                                            // Utils.user_id rather than through Intent extras.
                                            Utils.user_id = actionList.get(i).getId().toString();

                                            final Intent inte = new Intent(getActivity(), UserProfile.class);
                                            startActivity(inte);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }
                                    });


                                    // Built the same way as the most-actions strip, with MostMsg
                                    // items and AdapterMostMessaged; taps again open UserProfile
                                    // by way of Utils.user_id.
                                    JSONArray topMessages = msg.getJSONArray("top_achievements");
                                    if (topMessages.length() == 0) {
                                        lv3.setVisibility(View.GONE);
                                    } else {
                                        lv3.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < topMessages.length(); i++) {
                                        JSONObject jObj = topMessages.getJSONObject(i);
                                        JSONObject User = jObj.getJSONObject("user");
                                        String id = User.getString("id");
                                        String username = User.getString("username");
                                        String avatar_url = User.getString("avatar_url");
                                        String follower_count = User.getString("follower_count");
                                        String achievement = jObj.getString("achievement");

                                        msgList.add(new MostMsg(id, username, avatar_url, follower_count, achievement));
                                    }
                                    Log.e("response ::msgList", "" + msgList);
                                    AdapterMostMessaged adp3 = new AdapterMostMessaged(getActivity(), R.layout.raw_leader, msgList);
                                    lv3.setAdapter(adp3);

                                    lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                                            Utils.user_id = msgList.get(i).getId().toString();

                                            final Intent inte = new Intent(getActivity(), UserProfile.class);
                                            startActivity(inte);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Reached whether or not either parse block threw, so a partly bad
                                // reply still dismisses the dialog and marks the data as loaded.
                                hideProgress();
                                sv.setVisibility(View.VISIBLE);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network or HTTP error only the dialog is dismissed; sv
                                // stays hidden, which leaves the next initUserData call free to
                                // try again.
                                VolleyLog.e("Error: ", "" + error.getMessage());
                                hideProgress();
                            }
                        });

                // Adding request to request queue
                ((MyApplication) getActivity().getApplication()).addToRequestQueue(req);
            } else {
                // The dialog was already shown above, so it has to be dismissed here as well.
                Toast.makeText(getActivity(), "Invalid User Request", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The pager calls this on each visibility change; the block below only prepares state and
     * opens login, while the actual fetch is left to initUserData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With a token this branch runs once per instance (wsload): it clears the follower and
        // action lists and sets frnd_tab to 1. Without one it sets frnd_tab to 0 and opens Login1.
        if (isVisibleToUser && !wsload) {
            // Stored each time the tab becomes visible before the first load, including the
            // no-token case that then opens Login1.
            Utils.saveSharedData(getActivity(), "tabValue", "1");
            String token = Utils.getSharedData(getActivity(), "token", "");
            // getSharedData is given "" as its default, so an absent token reads as length 0 and
            // takes the login branch.
            if (token.length() > 0) {
                list.clear();
                list1.clear();
                actionList.clear();
                msgList.clear();
                Utils.frnd_tab = 1;
                wsload = true;
            } else {
                Utils.frnd_tab = 0;
                Intent i = new Intent(getActivity(), Login1.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    }

    /**
     * Refreshes the feed when returning from a pushed activity, such as comments, that may have
     * changed items; before the first response adp1 is still null and the resulting exception is
     * swallowed.
     */
    @Override
    public void onResume() {
        try {
            adp1.notifyDataSetChanged();
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Fixes a ListView's height to fit every row so it can live inside a ScrollView, which would
     * otherwise measure it at about one row. It measures each adapter view in turn, adds their
     * heights and adds one divider between each pair of rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // The width spec is built with UNSPECIFIED mode around the list's current width;
            // before layout getWidth() is 0, so the measured heights reflect unconstrained row
            // widths.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // The previously measured view is passed back as convertView so adapters that
                // recycle it avoid inflating a new row each time; both adapters here inflate a
                // fresh row regardless.
                view = listAdapter.getView(i, view, listView);
                // Only the first row gets explicit layout params; any reused view keeps them for
                // later measurements.
                if (i == 0) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Rows are separated by count minus one dividers. For example three rows of 100 pixels
            // with a 2-pixel divider give 300 + 2 * 2 = 304 pixels.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Registers the Airbrake error reporter with the key from the string resource, so the
     * AirbrakeNotifier.notify calls in the tasks below have somewhere to send exceptions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
    }

    /**
     * The dialog is created on the first call and reused afterwards; it is only shown when the
     * parent Explore fragment allows progress on tabs, though hideProgress dismisses it either
     * way.
     */
    private void showProgress() {
        if (null == mProgressHUD) {
            mProgressHUD = ProgressHUD.getProgressDialogOnly(getActivity());
        }
        if (((Explore) getParentFragment()).enableProgressOnTabs) {
            mProgressHUD.show();
        }
    }

    /**
     * Safe to call before any showProgress, since a dialog that was never created is simply
     * skipped.
     */
    private void hideProgress() {
        if (null != mProgressHUD) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Binds popular users to rows with a username, avatar and a follow toggle; tapping the row
     * opens that user's profile, and tapping the toggle posts a follow or unfollow and flips the
     * item's flag on success.
     */
    public class FollowersAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        int resource;
        imgldr imageLoader;
        ArrayList<FollowersItem> data;
        Typeface typeface, light, regu;

        /**
         * Loads its three Biko typefaces once per adapter instance instead of once per row; only
         * regu is applied in getView.
         */
        public FollowersAdapter(Activity a, int resource, ArrayList<FollowersItem> list1) {
            context = a;
            this.resource = resource;
            data = list1;
            imageLoader = new imgldr(context);
            typeface = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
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

        /**
         * Every row reports id 0, so stable ids cannot be used to tell rows apart.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * row is always null at the check, so every call inflates and binds a new row and
         * convertView is not reused; the listeners are then attached to that new holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            Viewholder holder = null;
            if (row == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                holder.itemholder = data.get(position);

                holder.Name = (TextView) row.findViewById(R.id.raw_follow_name);
                holder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);

                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_follow);
                holder.request = (RelativeLayout) row.findViewById(R.id.request);

                holder.btnConfirm = (ImageView) row.findViewById(R.id.btnConfirm);
                holder.btnDeny = (ImageView) row.findViewById(R.id.btnDenny);
                holder.btnFollow = (ImageView) row.findViewById(R.id.btnFollow);
                holder.btnFollow.setVisibility(View.VISIBLE);

                // The flag is a string, so only the exact text "true" shows the followed image;
                // any other value shows the not-followed one.
                if (holder.itemholder.getIs_logged_in_user_following().equals("true")) {
                    holder.btnFollow.setImageResource(R.drawable.follow_true);
                } else {
                    holder.btnFollow.setImageResource(R.drawable.follow_false);
                }

                holder.Name.setTypeface(regu);

                holder.Name.setText(holder.itemholder.getUsername());
                imageLoader.DisplayImage(holder.itemholder.getAvatar_url(), holder.Img);
            }
            // Attached on every getView so each fresh row gets listeners bound to its own holder
            // and item.
            followClick(holder);
            rawClick(holder);
            return row;
        }

        private void followClick(final Viewholder holder) {
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the exact text "false" triggers a follow; any other value, including
                    // "true", sends an unfollow.
                    if (holder.itemholder.getIs_logged_in_user_following().equals("false")) {
                        new addFollow().execute(holder);
                    } else {
                        new addUnFollow().execute(holder);
                    }
                }
            });
        }

        /**
         * Passes the user id through the static Utils.user_id before starting UserProfile, so the
         * profile screen reads whatever id was set last.
         */
        private void rawClick(final Viewholder holder) {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.user_id = holder.itemholder.getId();
                    Intent i = new Intent(getActivity(), UserProfile.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        /**
         * Despite being an AsyncTask, the background step only builds the form pairs; the network
         * call is made from onPostExecute through Utilities.postData, and its reply comes back as
         * a Handler message.
         */
        class addFollow extends AsyncTask<Viewholder, Void, Void> {
            ArrayList<NameValuePair> pair;
            JSONObject jo;
            String valid;
            Viewholder holder;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Void doInBackground(Viewholder... params) {
                // The holder is kept so the reply handler can update the same FollowersItem that
                // was tapped.
                holder = params[0];
                String token = Utils.getSharedData(getActivity(), "token", "");
                pair = new ArrayList<>();
                pair.add(new BasicNameValuePair("token", token));
                pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The reply Bundle carries an "error" string and a "data" string; an empty error
                // is treated as success.
                Utilities.postData(Utils.URL + Utils.FOLLOW, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle response = msg.getData();
                        // Any non-empty error text dismisses the dialog and shows the generic
                        // network-disconnect message, whatever the server actually reported.
                        if ((response.getString("error").length() == 0)) {
                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    hideProgress();
                                    try {
                                        jo = new JSONObject(JsonString);
                                        // The flag is changed only after the reply parses as JSON,
                                        // and notifyDataSetChanged redraws the row with the
                                        // followed image; a parse failure goes to Airbrake and
                                        // leaves the flag unchanged.
                                        holder.itemholder.setIs_logged_in_user_following("true");
                                        adp.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }
                                }
                            });
                        } else {
                            hideProgress();
                            Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                        }
                        return false;
                    }
                }));
            }
        }

        /**
         * Mirror of addFollow that posts to Utils.UNFOLLOW and, on a parsable reply, sets the flag
         * back to "false" so the next tap follows again.
         */
        class addUnFollow extends AsyncTask<Viewholder, Void, Void> {
            ArrayList<NameValuePair> pair;
            JSONObject jo;
            String valid;
            Viewholder holder;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Void doInBackground(Viewholder... params) {
                holder = params[0];
                String token = Utils.getSharedData(getActivity(), "token", "");
                pair = new ArrayList<>();
                pair.add(new BasicNameValuePair("token", token));
                pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle response = msg.getData();
                        if ((response.getString("error").length() == 0)) {
                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    hideProgress();
                                    try {
                                        jo = new JSONObject(JsonString);
                                        holder.itemholder.setIs_logged_in_user_following("false");
                                        adp.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }
                                }
                            });
                        } else {
                            hideProgress();
                            Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                        }
                        return false;
                    }
                }));
            }
        }

        /**
         * Groups the views of one follower row with the item it shows; request, btnConfirm and
         * btnDeny are looked up but not otherwise used in this adapter.
         */
        class Viewholder {
            FollowersItem itemholder;
            CustomImage Img;
            RelativeLayout raw, request;
            TextView Name;
            ImageView btnFollow, btnConfirm, btnDeny;
        }
    }

    /**
     * The feed adapter; it stays null until the first response is bound, which is why onResume
     * guards its refresh.
     */
    ActionAdapter adp1;
    /**
     * Hand-off between cmpClick and Lookup: it is set just before the task starts and read in its
     * background step, so a second tap before that read would replace the id.
     */
    String ProductID;

    /**
     * Binds feed items to rows showing user, verb, company or product, info text, time, contact
     * icons and a like label, and wires five tap targets per row: like, row, avatar, user name and
     * company.
     */
    public class ActionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        int resource;
        imgldr imageLoader;
        ArrayList<ActionItem> data;
        Typeface typeface, light, regu;

        public ActionAdapter(Activity a, int resource, ArrayList<ActionItem> list1) {
            context = a;
            this.resource = resource;
            data = list1;
            imageLoader = new imgldr(context);
            typeface = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;
            Viewholder holder = null;
            if (row == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                holder.itemholder = data.get(position);

                holder.User = (TextView) row.findViewById(R.id.raw_action_tvUser1);
                holder.Task = (TextView) row.findViewById(R.id.raw_action_tvActiondone1);
                holder.Company = (TextView) row.findViewById(R.id.raw_action_tvCmp1);
                holder.Info = (TextView) row.findViewById(R.id.raw_action_tvInfo1);
                holder.Time = (TextView) row.findViewById(R.id.raw_action_tvTime1);

                holder.Comment = (TextView) row.findViewById(R.id.raw_action_tvComment1);
                holder.Like = (TextView) row.findViewById(R.id.raw_action_tvLike1);

                holder.Img = (CustomImage) row.findViewById(R.id.raw_action_avtar1);

                holder.Logo11 = (ImageView) row.findViewById(R.id.raw_action_logo11);
                holder.Logo12 = (ImageView) row.findViewById(R.id.raw_action_logo12);
                holder.Logo13 = (ImageView) row.findViewById(R.id.raw_action_logo13);

                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_act);

                holder.User.setTypeface(typeface);
                holder.Task.setTypeface(light);
                holder.Company.setTypeface(typeface);
                holder.Info.setTypeface(light);
                holder.Time.setTypeface(light);
                holder.Like.setTypeface(regu);
                holder.Comment.setTypeface(regu);

                // Both flags are checked in turn, so when both are 1 the unlike text wins; the
                // label text is what likeClick later reads to pick the request.
                if (holder.itemholder.getLike() == 1) {
                    holder.Like.setText(getResources().getString(R.string.like));
                }
                if (holder.itemholder.getUnlike() == 1) {
                    holder.Like.setText(getResources().getString(R.string.unlike));
                }
                holder.User.setText(holder.itemholder.getUser());
                holder.Task.setText(holder.itemholder.getTask());
                holder.Company.setText(holder.itemholder.getCompany());
                holder.Info.setText(holder.itemholder.getInfo());

                // created_at is expected to be a numeric timestamp string; Long.parseLong throws
                // NumberFormatException for anything else, including the empty default, and that
                // exception escapes getView.
                holder.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(holder.itemholder.getCreated())));

                imageLoader.DisplayImage(holder.itemholder.getImg(), holder.Img);

                // Each logo slot maps "no" to INVISIBLE, which keeps its space in the layout, and
                // "facebook", "twitter" or "email" to an icon; any other value leaves the image
                // set in the row layout.
                if (holder.itemholder.getLogo().equals("no")) {
                    holder.Logo11.setVisibility(View.INVISIBLE);
                } else if (holder.itemholder.getLogo().equals("facebook")) {
                    holder.Logo11.setImageResource(R.drawable.fb_icon);
                } else if (holder.itemholder.getLogo().equals("twitter")) {
                    holder.Logo11.setImageResource(R.drawable.twitter_icon);
                } else if (holder.itemholder.getLogo().equals("email")) {
                    holder.Logo11.setImageResource(R.drawable.email);
                }

                if (holder.itemholder.getLogo1().equals("no")) {
                    holder.Logo12.setVisibility(View.INVISIBLE);
                } else if (holder.itemholder.getLogo1().equals("facebook")) {
                    holder.Logo12.setImageResource(R.drawable.fb_icon);
                } else if (holder.itemholder.getLogo1().equals("twitter")) {
                    holder.Logo12.setImageResource(R.drawable.twitter_icon);
                } else if (holder.itemholder.getLogo1().equals("email")) {
                    holder.Logo12.setImageResource(R.drawable.email);
                }

                if (holder.itemholder.getLogo2().equals("no")) {
                    holder.Logo13.setVisibility(View.INVISIBLE);
                } else if (holder.itemholder.getLogo2().equals("facebook")) {
                    holder.Logo13.setImageResource(R.drawable.fb_icon);
                } else if (holder.itemholder.getLogo2().equals("twitter")) {
                    holder.Logo13.setImageResource(R.drawable.twitter_icon);
                } else if (holder.itemholder.getLogo2().equals("email")) {
                    holder.Logo13.setImageResource(R.drawable.email);
                }

                // Each row gets its own listeners because rows are never reused; rawClick also
                // receives the position so CommentActivity can tell which feed entry was opened.
                likeClick(holder);
                rawClick(holder, position);
                avtarClick(holder);
                userClick(holder);
                cmpClick(holder);
            }
            return row;
        }

        /**
         * A contacted entry opens the company screen with its id in Utils.company_id; any other
         * entry is looked up as a product through Lookup before AvoidProducts can open.
         */
        private void cmpClick(final Viewholder holder) {
            holder.Company.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.itemholder.getTask() == "contacted") {
                        Utils.company_id = holder.itemholder.getCmpid();
                        Intent i = new Intent(getActivity(), AvoidCompany.class);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else {
                        // Stored in the fragment field because Lookup takes no arguments and reads
                        // the id from there.
                        ProductID = holder.itemholder.getCmpid();
                        new Lookup().execute();
                    }
                }
            });
        }

        /**
         * Posts the product id and token to the scan endpoint and, when the reply contains a
         * "product" key, stores the whole reply in Utils.JSON_SCAN and opens AvoidProducts, which
         * reads it from there.
         */
        class Lookup extends AsyncTask<Void, Void, Void> {
            ArrayList<NameValuePair> pair;
            JSONObject jo;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                pair = new ArrayList<>();
                // Both values are read in the background step: ProductID at that moment, and the
                // token from shared data with "" as default.
                pair.add(new BasicNameValuePair("product_id", ProductID));
                pair.add(new BasicNameValuePair("token", Utils.getSharedData(getActivity(), "token", "")));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle response = msg.getData();
                        if ((response.getString("error").length() == 0)) {

                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    hideProgress();
                                    try {
                                        jo = new JSONObject(JsonString);
                                        // The raw JSON is saved before the "product" check, so
                                        // Utils.JSON_SCAN holds the latest reply even when the
                                        // lookup ends in the try-again toast.
                                        Utils.JSON_SCAN = jo.toString();
                                        Log.e("abc", Utils.JSON_SCAN);
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }

                                    try {
                                        // Kept in a separate try because jo stays null when the
                                        // reply failed to parse; the resulting exception is
                                        // reported to Airbrake instead of crashing the callback.
                                        if (jo.has("product")) {
                                            Intent i = new Intent(getActivity(), AvoidProducts.class);
                                            startActivity(i);
                                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }
                                }
                            });
                        } else {
                            hideProgress();
                            Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                        }
                        return false;
                    }
                }));
            }
        }

        /**
         * Avatar taps open the author's profile using getUserId, not the action id, by way of
         * Utils.user_id.
         */
        private void avtarClick(final Viewholder holder) {
            holder.Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.user_id = holder.itemholder.getUserId();

                    Intent i = new Intent(getActivity(), UserProfile.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        /**
         * Same target as the avatar tap, so both the picture and the name lead to the author's
         * profile.
         */
        private void userClick(final Viewholder holder) {
            holder.User.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.user_id = holder.itemholder.getUserId();

                    Intent i = new Intent(getActivity(), UserProfile.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        /**
         * The choice between like and unlike is made from the label currently shown, so it depends
         * on the like string resource reading exactly "Like"; the action id goes through
         * Utils.ACTIONID, which the task reads in its background step.
         */
        private void likeClick(final Viewholder holder) {
            holder.Like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.ACTIONID = holder.itemholder.getId();
                    if (holder.Like.getText().toString().equals("Like")) {
                        new addLike().execute(holder);
                    } else {
                        new addUnLike().execute(holder);
                    }
                }
            });
        }

        /**
         * Posts the token and Utils.ACTIONID to the like endpoint; unlike the follow tasks it
         * shows no progress dialog.
         */
        class addLike extends AsyncTask<Viewholder, Void, Void> {
            ArrayList<NameValuePair> pair;
            JSONObject jo;
            String valid;
            Viewholder holder;

            @Override
            protected Void doInBackground(Viewholder... params) {
                holder = params[0];
                pair = new ArrayList<>();
                pair.add(new BasicNameValuePair("token", Utils.getSharedData(getActivity(), "token", "")));
                // ACTIONID is read here rather than passed in, so another tap that changes it
                // before this runs sends the later action's id.
                pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Utilities.postData(Utils.URL + Utils.ACTION_LIKE, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle response = msg.getData();
                        if ((response.getString("error").length() == 0)) {
                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        jo = new JSONObject(JsonString);
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }

                                    try {
                                        valid = jo.getString("success");

                                        if (valid.equals("true")) {
                                            // The flags flip only when the reply's "success" field
                                            // reads "true"; then the row is redrawn with the
                                            // unlike label, so the next tap sends an unlike.
                                            holder.itemholder.setLike(0);
                                            holder.itemholder.setUnlike(1);
                                            adp1.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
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
         * Mirror of addLike against the unlike endpoint, with no progress dialog either.
         */
        class addUnLike extends AsyncTask<Viewholder, Void, Void> {
            ArrayList<NameValuePair> pair;
            JSONObject jo;
            String valid;
            Viewholder holder;

            @Override
            protected Void doInBackground(Viewholder... params) {
                holder = params[0];
                pair = new ArrayList<>();
                pair.add(new BasicNameValuePair("token", Utils.getSharedData(getActivity(), "token", "")));
                pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Utilities.postData(Utils.URL + Utils.ACTION_UNLIKE, pair, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle response = msg.getData();
                        if ((response.getString("error").length() == 0)) {
                            final String JsonString = response.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        jo = new JSONObject(JsonString);
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }

                                    try {
                                        valid = jo.getString("success");
                                        if (valid.equals("true")) {
                                            // On a "true" success field the flags return to like 1
                                            // and unlike 0, so the redrawn row offers Like again.
                                            holder.itemholder.setLike(1);
                                            holder.itemholder.setUnlike(0);
                                            adp1.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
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
         * Row taps open CommentActivity with the target passed through static fields: the list
         * position, action set to 2 and the action id in Utils.ACTIONID; they must be set before
         * startActivity so the new screen reads these values.
         */
        private void rawClick(final Viewholder holder, final int position) {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the adapter index captured when the row was bound; since the
                    // static list is only appended to or cleared, it still matches list1 unless
                    // the list is cleared before the tap.
                    Utils.position = position;
                    Utils.action = 2;
                    Utils.ACTIONID = holder.itemholder.getId();
                    Intent i = new Intent(context, CommentActivity.class);
                    context.startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        /**
         * Holds the views of one feed row together with the item they show; the listeners capture
         * this holder, so taps and reply handlers always act on the same ActionItem.
         */
        class Viewholder {
            ActionItem itemholder;
            TextView User, Task, Company, Info, Time, Comment, Like;
            ImageView Logo11, Logo12, Logo13;
            CustomImage Img;
            RelativeLayout raw;
        }
    }
}
