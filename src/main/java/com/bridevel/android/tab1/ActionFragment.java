/*
 * Shows a feed of user actions in a list, loaded from the server either globally or near the
 * device's location. The loader tasks post the stored token, plus latitude and longitude for the
 * near feed. They parse the returned JSON array into ActionItem objects in the static shared list,
 * then either build a new ActionAdapter or refresh the current one when a page was appended after
 * scrolling to the end. The adapter draws each row and wires its taps: like and unlike requests,
 * comments, user profiles, a company screen or a product lookup. The Near and Global buttons
 * switch mode, asking for location permission first when needed, and values for the next screens
 * travel through static fields on Utils.
 */
package com.bridevel.android.tab1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ActionItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.GPSTracker;
import com.bridevel.android.constant.PermissionUtil;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActionFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener
{
    RelativeLayout back;
    /**
     * This list is static, so every instance of this fragment shares it. Both loaders fill it,
     * and the adapter reads this same object.
     */
    public static ArrayList<ActionItem> list = new ArrayList<ActionItem>();


    View rootView;

    ListView lv;
    /**
     * True while a page is being appended after the user reached the end of the list. The loaders
     * then keep the existing items instead of clearing them, and the flag is reset once the
     * adapter has been refreshed.
     */
    boolean isLoading=false;
    ImageView header;
    private int currentScrollState;
    /**
     * Updated by onScroll. After a full reload the list is scrolled back to this position, so the
     * user stays near the row they were looking at.
     */
    int currentFirstVisibleItem;
    int currentVisibleItemCount;
    int currentTotalItemCount;
    /**
     * Set to the id of the last item that either loader added to the list.
     */
    String last_action_id = "";
    /**
     * Product id chosen by a row tap; Lookup reads it when it builds its request, so it must be
     * set before Lookup runs.
     */
    String ProductID;
    /**
     * Null until a loader's callback builds it. Paging, the like and unlike tasks, and onResume
     * all call notifyDataSetChanged on this instance.
     */
    ActionAdapter adp;
    ActionAdapter.Viewholder holder = null;
    Typeface tf;
    TextView tvNear,tvGlobal;
    RelativeLayout btnGlobal,btnNear;
    /**
     * True in near mode. initializeNearMeTab sets it and the Global button clears it;
     * getActionNearMe adds coordinates only while it is true.
     */
    boolean Near = false;
    /**
     * Coordinates as strings from GPSTracker, written just before getActionNearMe is started.
     */
    String latitude,longitude;
    /**
     * Holds the application context rather than the activity; it is set when the view is first
     * built.
     */
    private static Context mContext;

    //Constants
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code that onRequestPermissionsResult matches to tell the location request apart from
     * any other.
     */
    private static final int REQUEST_LOCATION = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is built once per fragment instance and reused when the fragment comes back.
        // Inflation, error registration, listener wiring and the first load therefore run only on
        // the first call.
        if (rootView==null)
        {
            rootView = inflater.inflate(R.layout.action,container, false);

            // Registers the error reporter with a key from string resources; later failures in the
            // loaders are sent through AirbrakeNotifier.notify.
            AirbrakeNotifier.register(getActivity(),getResources().getString(R.string.airbrake));

            // Below API level 19 the layout with id relativeLayout40 is hidden.
            if(Build.VERSION.SDK_INT < 19)
            {
                RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.relativeLayout40);
                rl.setVisibility(View.GONE);
            }
            mContext = getActivity().getApplicationContext();
            tvNear = (TextView)rootView.findViewById(R.id.tvNear);
            tvGlobal = (TextView)rootView.findViewById(R.id.tvGlobal);
            btnGlobal = (RelativeLayout)rootView.findViewById(R.id.btnGlobal);
            btnNear = (RelativeLayout)rootView.findViewById(R.id.btnNear);
            header = (ImageView) rootView.findViewById(R.id.sw);
            // Global mode is the starting state, matching Near being false and the first load
            // using getAction.
            header.setImageResource(R.drawable.switch_global);
            btnGlobal.setOnClickListener(this);
            btnNear.setOnClickListener(this);
            lv = (ListView) rootView.findViewById(R.id.action_list);
            back = (RelativeLayout) rootView.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The host activity must implement myInterface, or this cast throws
                    // ClassCastException when back is tapped.
                    myInterface ny=(myInterface) getActivity();
                    ny.Back();

                }
            });
            // First load in global mode. isLoading is false here, so the callback clears the list
            // and creates the adapter.
            new getAction().execute();

        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        try
        {
            // adp stays null until the first load finishes, so this call can throw and the catch
            // ignores that case. Once set, the call redraws the rows from the current contents of
            // the shared list.
            adp.notifyDataSetChanged();
        }
        catch(Exception ex)
        {

        }

        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // Sets the slide-back transition on the host activity as this view is torn down.
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);
    }

    /**
     * Sets or clears only the translucent status bar bit. OR-ing with the bit turns it on, and
     * AND-ing with its complement turns it off, so every other window flag keeps its value.
     */
    private void setTranslucentStatus(boolean on)
    {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
    {
            // Keeps the latest window of visible rows; currentFirstVisibleItem is the value the
            // loaders read later to restore the position after a reload.
            this.currentFirstVisibleItem = firstVisibleItem;
            this.currentVisibleItemCount = visibleItemCount;
            this.currentTotalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The end-of-list check runs on every scroll state change, including when scrolling stops.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();

    }

    private void isScrollCompleted()
    {


        // Starts the next page once the last row is on screen and no page is already loading. With
        // 20 items, getCount()-1 is 19, so the load starts when getLastVisiblePosition() reaches
        // 19. isLoading then blocks further starts until the callback clears it.
        if (this.lv.getLastVisiblePosition() >= adp.getCount()-1 && !this.isLoading)
        {

            this.isLoading = true;
            // The appended page comes from getAction, which sends only the token.
            new getAction().execute();

        }
    }

    /**
     * Draws ActionItem rows from the list it was given. The loaders pass the shared static list,
     * so items appended there appear after notifyDataSetChanged without a new adapter.
     */
    public class ActionAdapter extends BaseAdapter
    {
        Context context;
        int resource;
        ArrayList<ActionItem> data;
        LayoutInflater inflater;
        imgldr il;
        Typeface tf,light,regu;

        /**
         * Loads the three fonts from assets once per adapter, and a new adapter is built on each
         * full reload.
         */
        public ActionAdapter(Activity activity, int listCb, ArrayList<ActionItem> list)
        {
            super();
            context = activity;
            resource = listCb;
            data = list;
            il = new imgldr(context);
            tf=Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
            light=Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
            regu=Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
        }

        @Override
        public int getCount()
        {
            // The count follows the backing list, so appending to the shared list grows the row
            // count on the next redraw.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position gives id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh row and holder are made on every call, so icon visibility and click
            // listeners never carry over from an earlier item.
            View row = null;
            if (row == null)
            {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                Viewholder holder = new Viewholder();
                // The holder keeps the item itself. The click handlers and the like tasks read and
                // change the item through this reference, and the shared list sees those changes.
                holder.itemholder = (ActionItem) data.get(position);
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
                holder.User.setTypeface(tf);
                holder.Task.setTypeface(light);
                holder.Company.setTypeface(tf);
                holder.Info.setTypeface(light);
                holder.Time.setTypeface(light);
                holder.Like.setTypeface(regu);
                holder.Comment.setTypeface(regu);

                // getLike() equal to 1 shows the like label and getUnlike() equal to 1 shows the
                // unlike label; if both are 1 the second check wins. addLike and addUnLike swap
                // these two values on success, which flips the label on the next redraw.
                if(holder.itemholder.getLike() == 1 )
                {
                    holder.Like.setText(getResources().getString(R.string.like));
                }
                if(holder.itemholder.getUnlike() == 1 )
                {
                    holder.Like.setText(getResources().getString(R.string.unlike));
                }

                holder.User.setText(holder.itemholder.getUser());
                holder.Task.setText(holder.itemholder.getTask());
                holder.Company.setText(holder.itemholder.getCompany());
                holder.Info.setText(holder.itemholder.getInfo());
                // created_at must be a decimal string that Long.parseLong accepts; any other text
                // throws here while the row is being drawn.
                holder.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(holder.itemholder.getCreated())));
                // The avatar URL is handed to the adapter's image loader, which fills the
                // CustomImage view.
                il.DisplayImage(holder.itemholder.getImg(), holder.Img);

                // All three logo slots follow the same mapping. "no" hides the icon; facebook,
                // twitter and email pick their drawables; any other value leaves whatever the row
                // layout sets. Purchase rows always carry "no" in all three slots.
                if (holder.itemholder.getLogo().equals("no"))
                {
                    holder.Logo11.setVisibility(View.INVISIBLE);
                }

                else if (holder.itemholder.getLogo().equals("facebook")) {
                    holder.Logo11.setImageResource(R.drawable.fb_icon);
                } else if (holder.itemholder.getLogo().equals("twitter")) {
                    holder.Logo11.setImageResource(R.drawable.twitter_icon);
                } else if (holder.itemholder.getLogo().equals("email")) {
                    holder.Logo11.setImageResource(R.drawable.email);
                }

                if (holder.itemholder.getLogo1().equals("no"))
                {
                    holder.Logo12.setVisibility(View.INVISIBLE);
                }

                else if (holder.itemholder.getLogo1().equals("facebook"))
                {
                    holder.Logo12.setImageResource(R.drawable.fb_icon);
                }
                else if (holder.itemholder.getLogo1().equals("twitter"))
                {
                    holder.Logo12.setImageResource(R.drawable.twitter_icon);
                }
                else if (holder.itemholder.getLogo1().equals("email"))
                {
                    holder.Logo12.setImageResource(R.drawable.email);
                }

                if (holder.itemholder.getLogo2().equals("no"))
                {
                    holder.Logo13.setVisibility(View.INVISIBLE);
                }
                else if (holder.itemholder.getLogo2().equals("facebook"))
                {
                    holder.Logo13.setImageResource(R.drawable.fb_icon);
                }

                else if (holder.itemholder.getLogo2().equals("twitter"))
                {
                    holder.Logo13.setImageResource(R.drawable.twitter_icon);
                }
                else if (holder.itemholder.getLogo2().equals("email"))
                {
                    holder.Logo13.setImageResource(R.drawable.email);
                }

                // Attaches the tap handlers. Each one captures this holder, and rawClick also
                // captures the row position.
                likeClick(holder);

                rawClick(holder, position);

                avtarClick(holder);

                userClick(holder);

                cmpClick(holder);

            }
            return row;

        }

        /**
         * Company or product name tap. The item's cmpid is a company id for contact rows and a
         * product id for purchase rows, so the branch picks the screen to match.
         */
        private void cmpClick(final Viewholder holder)
        {
            holder.Company.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    // When the task is the "contacted" string, the id goes to Utils.company_id and
                    // AvoidCompany opens. Other tasks store it in ProductID and run Lookup, which
                    // opens AvoidProducts only if the server returns a product.
                    if(holder.itemholder.getTask()=="contacted")
                    {
                        Utils.company_id= holder.itemholder.getCmpid();
                        Intent i=new Intent(getActivity(),AvoidCompany.class);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                    }
                    else
                    {
                        ProductID=holder.itemholder.getCmpid();
                        new Lookup().execute();
                    }

                }

            });

        }

        /**
         * Avatar tap: the user id is passed in the static Utils.user_id field, not as an Intent
         * extra, before UserProfile starts.
         */
        private void avtarClick(final Viewholder holder)
        {
            holder.Img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Utils.user_id=holder.itemholder.getUserId();
                    Intent i=new Intent(getActivity(),UserProfile.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            });
        }

        /**
         * Username tap: the same hand-off as the avatar, so either view opens the same profile.
         */
        private void userClick(final Viewholder holder)
        {
            holder.User.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Utils.user_id=holder.itemholder.getUserId();
                    Intent i=new Intent(getActivity(),UserProfile.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            });
        }

        /**
         * Like and unlike tap. A signed-in user sends the request that matches the current label;
         * otherwise the login screen opens instead.
         */
        private void likeClick(final Viewholder holder)
        {
            holder.Like.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The stored token defaults to an empty string, which is treated as signed
                    // out.
                    String token = Utils.getSharedData(getActivity(), "token", "");

                    if (token.length()>0)
                    {
                        // Utils.ACTIONID is set before either request, while the tasks themselves
                        // send the id taken from the holder they receive.
                        Utils.ACTIONID = holder.itemholder.getId();

                        // The label on screen decides the request, so it must match the like
                        // resource string exactly. The like label sends addLike, and any other
                        // text sends addUnLike.
                        if(holder.Like.getText().toString().equals(getResources().getString(R.string.like)))
                        {
                            new addLike().execute(holder);
                        }
                        else
                        {
                            new addUnLike().execute(holder);
                        }

                    }
                    else
                    {

                        Intent i=new Intent(getActivity(),Login1.class);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);

                    }

                }
            });
        }

        /**
         * Row tap opens CommentActivity through the adapter's context. The row position, action
         * value 0 and action id are passed in static Utils fields.
         */
        private void rawClick(final Viewholder holder, final int position) {
            holder.raw.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    Utils.position=position;
                    Utils.action=0;
                    Utils.ACTIONID = holder.itemholder.getId();

                    Intent i=new Intent(context,CommentActivity.class);

                    context.startActivity(i);

                    getActivity().overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);

                }
            });
        }

        /**
         * Bundles one row's item and views, so the click helpers and the like tasks can reach both
         * from one object.
         */
        class Viewholder
        {
            ActionItem itemholder;
            TextView User, Task, Company, Info, Time,Comment,Like;
            CustomImage Img;
            ImageView Logo11,Logo12,Logo13;
            RelativeLayout raw;

        }
    }

    /**
     * Loads the global feed. doInBackground only builds the form fields; onPostExecute starts the
     * request through Utilities.postData, and the answer comes back through a Handler.
     */
    class getAction extends AsyncTask<Void, Void, Void>
    {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        String valid;
        private ProgressHUD mProgressHUD;
        JSONArray jAry;
        /**
         * Per-item values reused across loop iterations. Each branch that keeps an item assigns
         * every value passed to ActionItem, so nothing carries over from the previous entry.
         */
        String Id,User,Company,cmpid,Info,Created,Img,Task,Logo,Logo1="no",Logo2="no",UserId,campTile=null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The cancel listener is empty, so cancelling the HUD leaves the request running and
            // the callback still fills the list.
            mProgressHUD = ProgressHUD.show(getActivity(), "", true, true, new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // The token is read from shared data and defaults to an empty string; the request is
            // sent either way.
            String token = Utils.getSharedData(getActivity(), "token", "");

            pair=new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",token));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The Handler is created here on the main thread, so handleMessage runs on the main
            // looper. The bundle holds an empty "error" string on success and the response body
            // under "data".
            Utilities.postData(Utils.URL+Utils.ACTION_MORE, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg)
                {
                    final Bundle response = msg.getData();
                    if (response.getString("error").length() == 0) {

                        final String JsonString = response.getString("data");
                        // If the fragment is no longer attached when the answer arrives, the
                        // response is dropped and nothing is drawn.
                        if (getActivity() == null) return false;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                mProgressHUD.dismiss();
                                try {
                                    // A parse failure is reported and leaves jAry null, so the
                                    // loop below throws at once and its own catch reports again.
                                    jAry = new JSONArray(JsonString);
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }

                                try {
                                    // A full reload replaces the shared list, while a page load,
                                    // with isLoading true, appends to it.
                                    if (!isLoading) list.clear();
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);
                                        String ActionType = jo.getString("action_type");
                                        // Contact actions take the company, the user, the message
                                        // text and up to three contact methods, and get the task
                                        // "contacted".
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
                                            JSONArray ja = jo.getJSONArray("contact_methods");
                                            // Up to three contact methods fill the logo slots in
                                            // order, with "no" for each unused slot. For example
                                            // ["email","twitter"] gives email, twitter, no. Any
                                            // other length, including more than three, leaves all
                                            // three as "no".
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
                                            Created = jo.getString("created_at");
                                        } else if (ActionType.equals("PurchaseDecision"))
                                        {
                                            JSONObject user = jo.getJSONObject("user");
                                            JSONObject P = jo.getJSONObject("product");
                                            User = user.getString("username");
                                            UserId = user.getString("id");
                                            Img = user.getString("avatar_url");
                                            String Price = jo.getString("price");
                                            Company = P.getString("name");
                                            cmpid = P.getString("id");
                                            String Decision = jo.getString("decision");
                                            Log.e("CAMP", jo.getString("campaign"));
                                            // org.json returns the text "null" for a JSON null, so
                                            // that string marks a missing campaign, which then
                                            // shows an empty title.
                                            if (!jo.getString("campaign").equals("null"))
                                            {
                                                JSONObject campaign = jo.getJSONObject("campaign");
                                                campTile = campaign.getString("title");
                                            }
                                            else
                                            {
                                                campTile = "";
                                            }
                                            Created = jo.getString("created_at");
                                            Id = jo.getString("action_id");
                                            // Decision "1" is a purchase and any other value an
                                            // avoidance. With decision "1", price "5" and campaign
                                            // title "X", the task is "bought" and the info is
                                            // "Decision contributes $5\nSupports X". A price of
                                            // "null" drops the amount and leaves only "Supports
                                            // X".
                                            if (Decision.equals("1"))
                                            {
                                                Task = "bought";
                                                if (Price.equals("null"))
                                                {
                                                    Info = "Supports " + campTile;
                                                }
                                                else
                                                {
                                                    Info = "Decision contributes $" + Price + "\nSupports " + campTile;
                                                }

                                            }
                                            else
                                            {
                                                Task = "avoided";
                                                if (Price.equals("null"))
                                                {
                                                    Info = "Supports " + campTile;
                                                }
                                                else
                                                {
                                                    Info = "Decision diverts $" + Price + "\nSupports " + campTile;
                                                }
                                            }

                                            // Purchase rows show no contact icons.
                                            Logo = "no";
                                            Logo1 = "no";
                                            Logo2 = "no";
                                        }
                                        else
                                        {
                                            // Any other action type is skipped: no item is added
                                            // and last_action_id keeps its earlier value.
                                            continue;
                                        }
                                        // Every added item gets 1 and 0 as its last two arguments.
                                        list.add(new ActionItem(Id, User, Task, UserId, Created, Company, Info, Img, Logo, Logo1, Logo2, cmpid, 1, 0));
                                        last_action_id = Id;
                                        Log.e("lastID", last_action_id);
                                    }
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }

                                // After a page, the flag is cleared so the next end-of-list can
                                // load again, and the existing adapter redraws. After a full
                                // reload, a new adapter wraps the shared list and the view scrolls
                                // back to the first row seen before.
                                if (isLoading)
                                {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            isLoading = false;
                                            adp.notifyDataSetChanged();

                                        }
                                    });

                                }
                                else
                                {
                                    adp = new ActionAdapter(getActivity(), R.layout.raw_actions, list);
                                    lv.setAdapter(adp);
                                    lv.setSelectionFromTop(currentFirstVisibleItem, 0);

                                }




                            }
                        });

                    } else {
                        // On a transport error the HUD is closed and a network message is shown;
                        // the list is left as it was.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect), getActivity());
                    }

                    return false;
                }
            }));

            super.onPostExecute(result);
        }

    }


    /**
     * Posts the chosen product id and token to the scan endpoint, then opens AvoidProducts with
     * the answer.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        private ProgressHUD mProgressHUD;
        JSONObject jo;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mProgressHUD = ProgressHUD
                    .show(getActivity(), "", true, true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String token = Utils.getSharedData(getActivity(), "token", "");
            pair = new ArrayList<NameValuePair>();

            // ProductID must have been set by the company tap before this task runs, because it is
            // read here while the fields are built.
            pair.add(new BasicNameValuePair("product_id",ProductID));
            pair.add(new BasicNameValuePair("token", token));


            Log.e("ProductID,Token",ProductID+","+latitude+","+longitude);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Utilities.postData(Utils.URL+Utils.SCAN, pair, new Handler(new Handler.Callback() {

                public boolean handleMessage(Message msg)
                {
                    final Bundle response = msg.getData();
                    if (response.getString("error").length() == 0)
                    {
                        final String JsonString = response.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // The whole response is kept as a string in Utils.JSON_SCAN,
                                    // which is how the answer reaches the product screen in this
                                    // code.
                                    Utils.JSON_SCAN = jo.toString();

                                    Log.e("abc", Utils.JSON_SCAN);

                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }

                                try
                                {
                                    // jo stays null if parsing failed. That case and an answer
                                    // without a "product" key both show the try-again toast.
                                    if (jo != null && jo.has("product"))
                                    {
                                        Intent i = new Intent(getActivity(), AvoidProducts.class);
                                        startActivity(i);
                                        getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.tryAgain),Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }

                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect), getActivity());
                    }

                    return false;
                }
            }));

        }

    }

    /**
     * Sends an unlike request for the holder's action id. The holder is kept so the row can be updated
     * once the server answers.
     */
    class addUnLike extends AsyncTask<ActionAdapter.Viewholder, Void, Void>
    {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        String valid;
        private ProgressHUD mProgressHUD;
        ActionAdapter.Viewholder holder;


        @Override
        protected Void doInBackground(ActionAdapter.Viewholder... params)
        {
            // The holder is kept so that the callback can change this row's item and redraw it.
            holder=params[0];

            pair = new ArrayList<NameValuePair>();
            String token = Utils.getSharedData(getActivity(), "token", "");
            pair.add(new BasicNameValuePair("token",token));
            pair.add(new BasicNameValuePair("action_id",holder.itemholder.getId()));

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);


            // Unlike request: the token and the action id go to the unlike endpoint.
            Utilities.postData(Utils.URL + Utils.ACTION_UNLIKE, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    final Bundle response = msg.getData();
                    if (response.getString("error").length() == 0)
                    {
                        final String JsonString = response.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                {
                                    try {
                                        jo = new JSONObject(JsonString);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    try {
                                        valid = jo.getString("success");
                                        // Only a "success" value of "true" flips the item back to
                                        // offering like. Any other answer leaves the row as it
                                        // was. A failed parse leaves jo null, and the getString
                                        // call then lands in the catch.
                                        if (valid.equals("true"))
                                        {

                                            holder.itemholder.setLike(1);
                                            holder.itemholder.setUnlike(0);
                                            adp.notifyDataSetChanged();

                                        }

                                    } catch (Exception ex) {
                                        AirbrakeNotifier.notify(ex);
                                    }
                                }
                            }
                        });

                    } else {
                        // A transport error shows the network message and leaves the like state
                        // unchanged.
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),getActivity());
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Sends a like request for the row's action. On success the row flips to offer unlike.
     */
    class addLike extends AsyncTask<ActionAdapter.Viewholder, Void, Void>
    {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        String valid;
        private ProgressHUD mProgressHUD;
        ActionAdapter.Viewholder holder;

        @Override
        protected Void doInBackground(ActionAdapter.Viewholder... params)
        {
            String token = Utils.getSharedData(getActivity(), "token", "");
            // The holder is kept so that the callback can change this row's item and redraw it.
            holder=params[0];

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",token));
            pair.add(new BasicNameValuePair("action_id",holder.itemholder.getId()));

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Like request: the token and the action id go to the like endpoint.
            Utilities.postData(Utils.URL + Utils.ACTION_LIKE, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final Bundle response = msg.getData();
                    if (response.getString("error").length() == 0)
                    {

                        final String JsonString = response.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);

                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }

                                try {
                                    valid = jo.getString("success");
                                    // Only a "success" value of "true" switches the item to
                                    // offering unlike. Because the item lives in the shared list,
                                    // the redraw shows the new label on that row.
                                    if (valid.equals("true"))
                                    {
                                        holder.itemholder.setLike(0);
                                        holder.itemholder.setUnlike(1);
                                        adp.notifyDataSetChanged();
                                    }

                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                            }
                        });

                    } else {
                        Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
        }
    }

    /**
     * Asks for fine location through the fragment's own request, so the result returns to this
     * fragment's onRequestPermissionsResult with REQUEST_LOCATION.
     */
    public void requestLocationPermissions()
    {
        Log.e("whats the activity: "," activity: " + getActivity().toString());

        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
        else
        {
            // Location permission has not been granted yet. Request it directly.
            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Switches to near mode when a location is available: it recolours the tabs, stores the
     * coordinates, sets Near, swaps the header image and loads the near feed. Otherwise it shows
     * the location settings prompt.
     */
    public void initializeNearMeTab()
    {
        Log.e("initilize NEAR ME TAB","initalize near me tab");
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        if(gpsTracker.canGetLocation()) {
            // The logged number is latitude plus longitude added together; for example 10.5 and
            // 20.25 log 30.75.
            Log.e("CAN GET LOCATION","can get location: "+String.valueOf(gpsTracker.getLatitude()+gpsTracker.getLongitude()));
            tvNear.setTextColor(Color.parseColor("#ffffff"));
            tvGlobal.setTextColor(Color.parseColor("#EBB2A9"));
            // Stored as strings because getActionNearMe sends them as form values.
            latitude = String.valueOf(gpsTracker.getLatitude());
            longitude = String.valueOf(gpsTracker.getLongitude());
            //call action near me
            Near = true;
            header.setImageResource(R.drawable.switch_near);
            new getActionNearMe().execute();
        }else{
            gpsTracker.showSettingsAlert();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.e("on request permission:","permission request");
        // Only the location request code is handled here; other codes go to the superclass.
        if (requestCode == REQUEST_LOCATION) {
            // When PermissionUtil.verifyPermissions accepts the results, the near tab is set up at
            // once; otherwise the settings prompt is shown.
            if (PermissionUtil.verifyPermissions(grantResults))
            {
                initializeNearMeTab();
            } else {
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                gpsTracker.showSettingsAlert();
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Any tap first removes the main activity's tooltip if one is shown.
        removeTool();
        // Global tap: recolours the tabs, clears Near, swaps the header image and reloads the
        // global feed. isLoading is normally false here, so the list is replaced.
        if(v == btnGlobal){
            tvGlobal.setTextColor(Color.parseColor("#ffffff"));
            tvNear.setTextColor(Color.parseColor("#EBB2A9"));
            Near = false;
            header.setImageResource(R.drawable.switch_global);
            new getAction().execute();
        }
        if(v == btnNear){

            // Near tap: with permission already granted, the tab is set up directly; without it,
            // the permission request runs and the result callback continues the setup.
            boolean gotLocationPermissions = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if(gotLocationPermissions){
                initializeNearMeTab();
            }else{
                requestLocationPermissions();
            }
        }
    }

    /**
     * MainActivity.toolTipView is a static field and may be null when no tooltip is shown, hence
     * the check.
     */
    public void removeTool()
    {
        if (MainActivity.toolTipView!=null)
        {
            MainActivity.toolTipView.remove();
        }
    }

    /**
     * Same parsing and adapter handling as getAction, except that the request also carries lat and
     * lng while Near is true.
     */
    class getActionNearMe extends AsyncTask<Void, Void, Void>
    {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        String valid;
        private ProgressHUD mProgressHUD;
        JSONArray jAry;
        String Id,User,Company,cmpid,Info,Created,Img,Task,Logo,Logo1="no",Logo2="no",UserId,campTile=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(getActivity(), "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            String token = Utils.getSharedData(getActivity(), "token", "");
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",token));

            // initializeNearMeTab sets Near and the coordinates before it starts this task, so the
            // coordinates are present on that path.
            if(Near)
            {
                pair.add(new BasicNameValuePair("lat",latitude));
                pair.add(new BasicNameValuePair("lng",longitude));
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // Same endpoint as the global feed; only the extra coordinate fields differ.
            Utilities.postData(Utils.URL + Utils.ACTION_MORE, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final Bundle response = msg.getData();
                    if (response.getString("error").length() == 0) {
                        final String JsonString = response.getString("data");
                        // A response that arrives after the fragment is detached is dropped, as in
                        // getAction.
                        if (getActivity() == null) return false;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                mProgressHUD.dismiss();
                                try {
                                    jAry = new JSONArray(JsonString);
                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }


                                try {

                                    // As in getAction, a full reload replaces the shared list,
                                    // while a page load appends to it.
                                    if (!isLoading) list.clear();
                                    for (int i = 0; i < jAry.length(); i++) {
                                        JSONObject jo = jAry.getJSONObject(i);
                                        String ActionType = jo.getString("action_type");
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
                                            JSONArray ja = jo.getJSONArray("contact_methods");
                                            // The contact methods fill the logo slots in order,
                                            // with "no" for unused slots; any length other than
                                            // one to three gives three "no" values.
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
                                            Created = jo.getString("created_at");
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
                                            Log.e("CAMP", jo.getString("campaign"));
                                            // The text "null" marks a missing campaign, which then
                                            // shows an empty title in the info line.
                                            if (!jo.getString("campaign").equals("null")) {
                                                JSONObject campaign = jo.getJSONObject("campaign");
                                                campTile = campaign.getString("title");
                                            } else {
                                                campTile = "";
                                            }
                                            Created = jo.getString("created_at");
                                            Id = jo.getString("action_id");
                                            // Decision "1" gives "bought" with "contributes" and
                                            // any other value gives "avoided" with "diverts". A
                                            // price of "null" leaves only the "Supports" line.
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
                                            // Unknown action types are skipped without adding an
                                            // item.
                                            continue;
                                        }
                                        list.add(new ActionItem(Id, User, Task, UserId, Created, Company, Info, Img, Logo, Logo1, Logo2,cmpid,1,0));
                                        last_action_id=Id;
                                        Log.e("lastID",last_action_id);
                                    }

                                } catch (Exception ex) {
                                    AirbrakeNotifier.notify(ex);
                                }
                                // A page redraws the current adapter and clears isLoading; a full
                                // reload builds a new adapter and restores the scroll position.
                                if (isLoading) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            isLoading = false;
                                            adp.notifyDataSetChanged();
                                        }
                                    });

                                } else {
                                    adp = new ActionAdapter(getActivity(), R.layout.raw_actions, list);
                                    lv.setAdapter(adp);
                                    lv.setSelectionFromTop(currentFirstVisibleItem, 0);
                                }

                            }
                        });

                    } else {
                        // On a transport error the HUD closes and the network message is shown;
                        // the list keeps its previous contents.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }
}
