/*
 * Shows the list of accounts that one user follows, loaded from the server, and lets the signed-in
 * user follow, unfollow, confirm or deny from each row, or open a row's profile. onCreate empties
 * the shared list and starts getFollowers, which posts the stored token to a per-user "/following"
 * URL, parses the JSON array into FollowersItem entries appended to list, and binds a new
 * FollowersAdapter over that same list. The adapter builds each row from the item's following flag
 * and wires its tap handlers. The follow and unfollow tasks flip that item's flag and redraw,
 * while the confirm and deny tasks post a request id and, on a "true" success, clear list and run
 * getFollowers again. Each request reports through a Handler callback, where an empty "error"
 * string means "data" holds the response and anything else shows a network error dialog.
 */
package com.bridevel.android.tab4;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.FollowersItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Following extends ParentActivity {
    Typeface tf;
    TextView title;
    RelativeLayout back;

    /**
     * Replaced by a new adapter on every load, so the follow and unfollow tasks redraw through
     * whichever adapter is current when their response arrives.
     */
    FollowersAdapter adp;
    ListView lv;
    // The user whose list this is, kept as the screen opens: rawClick overwrites Utils.user_id.
    String userId = Utils.user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diverted);
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older releases hide relativeLayout40
        // instead of changing the window flags.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout relativeHidden = (RelativeLayout) findViewById(R.id.relativeLayout40);
            relativeHidden.setVisibility(View.GONE);
        }
        lv=(ListView)findViewById(R.id.action_list);
        title = (TextView) findViewById(R.id.action_title);
        // Capitalises only the first character and lowercases the rest, e.g. "fOLLOWING" becomes
        // "Following"; an empty string resource would make substring(0, 1) throw.
        title.setText(getResources().getString(R.string.following).substring(0, 1).toUpperCase()+
                getResources().getString(R.string.following).substring(1).toLowerCase());
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title.setTypeface(tf);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    onBackPressed();
            }
        });
        // getFollowers only appends to list, so it is emptied before each load to keep rows from
        // repeating.
        list.clear();
        new getFollowers().execute();
    }
    /**
     * OR sets the translucent-status bit and AND with its complement clears it, leaving all other
     * window flags as they were; the changed attributes take effect only once written back through
     * setAttributes. This activity calls it only with true.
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
    @Override
    public void onBackPressed()
    {
        // overridePendingTransition must follow the finish that super.onBackPressed performs, so
        // the two calls stay in this order.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
    /**
     * Loads the list: doInBackground only builds the form fields, and the request itself is
     * started from onPostExecute through Utilities.postData, which answers through the Handler.
     */
    class getFollowers extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;

        /**
         * Filled in doInBackground, which AsyncTask always completes before onPostExecute reads
         * it.
         */
        ArrayList<NameValuePair> pair;
        String valid;
        JSONArray follower_requests,followers;
        JSONObject jo;
        String id,username,avatar_url,is_logged_in_user_following;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Dismissed in both branches of the response handler; the empty cancel listener adds
            // no action of its own when the dialog is cancelled.
            mProgressHUD = ProgressHUD.show(Following.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            // Falls back to "" when no token is stored, and the request is still sent.
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Following.this,"token","")));
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            // A reload after confirm or deny asks for the same user's list as the first load.
            Utilities.postData(Utils.URL + Utils.U45+userId+"/following", pair, new Handler(new Handler.Callback() {
                // The Handler is built in onPostExecute on the main thread, so messages sent to it
                // are handled on the main thread and runOnUiThread runs its body straight away.
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    // An empty "error" value marks success; this call needs the bundle to carry an
                    // "error" string, since length() is called on it directly.
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Dismissed before parsing so the spinner goes away even when the
                                // response cannot be read.
                                mProgressHUD.dismiss();
                                try {
                                    followers = new JSONArray(JsonString);
                                }catch(Exception e){
                                    AirbrakeNotifier.notify(e);
                                }
                                try
                                {
                                    // Each element needs id, username, avatar_url and
                                    // is_logged_in_user_following keys; org.json's getString turns
                                    // a boolean true into "true". A missing key throws, which ends
                                    // the loop before the adapter is set, while items added so far
                                    // stay in list.
                                    for(int i=0;i<followers.length();i++)
                                    {
                                        JSONObject jo = followers.getJSONObject(i);
                                        id = jo.getString("id");
                                        username = jo.getString("username");
                                        avatar_url = jo.getString("avatar_url");
                                        is_logged_in_user_following = jo.getString("is_logged_in_user_following");
                                        list.add(new FollowersItem(id, username,avatar_url, is_logged_in_user_following));
                                    }
                                    // The adapter keeps a reference to list itself, e.g. three
                                    // parsed users give getCount() of 3.
                                    adp=new FollowersAdapter(Following.this,R.layout.raw_followers,list);
                                    lv.setAdapter(adp);
                                }catch(Exception e)
                                {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    }else{
                        // Failure path: no list is built and the error dialog reports a lost
                        // connection.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Following.this.getString(R.string.network_disconnect), Following.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }

    /**
     * Builds one row per FollowersItem and attaches the row's tap handlers, which start the
     * activity's tasks.
     */
    public class FollowersAdapter extends BaseAdapter {

        Context context;
        int resource;
        ArrayList<FollowersItem> data;
        LayoutInflater inflater;
        imgldr il;
        Typeface tf,light,regu;

        public FollowersAdapter(Activity activity, int listCb,
                                ArrayList<FollowersItem> list) {
            context = activity;
            resource = listCb;
            // Same object as the activity's list, so the activity's clear() and add() calls change
            // what this adapter shows.
            data = list;
            il = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Bold.otf");
            light = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
            // Of the three faces only regu is applied to rows in getView.
            regu = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // row starts null, so the branch below runs on every call: each row is inflated fresh
            // and bound to data.get(position), which keeps visibility and images from one item out
            // of another's row.
            View row = null;
            Viewholder holder = null;
            if (row == null) {
                // Uses the enclosing activity's inflater service.
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                holder.itemholder = data.get(position);
                holder.Name = (TextView) row.findViewById(R.id.raw_follow_name);
                holder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);
                holder.raw=(RelativeLayout)row.findViewById(R.id.raw_follow);
                holder.request=(RelativeLayout)row.findViewById(R.id.request);
                holder.btnConfirm=(ImageView)row.findViewById(R.id.btnConfirm);
                holder.btnDeny=(ImageView)row.findViewById(R.id.btnDenny);
                holder.btnFollow=(ImageView)row.findViewById(R.id.btnFollow);
                // "no" shows the confirm/deny request buttons instead of the follow button
                if(holder.itemholder.getIs_logged_in_user_following().equals("no"))
                {
                    holder.request.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.btnFollow.setVisibility(View.VISIBLE);
                    // Any value other than "true" shows the follow_false image.
                    if(holder.itemholder.getIs_logged_in_user_following().equals("true"))
                        holder.btnFollow.setImageResource(R.drawable.follow_true);
                    else
                        holder.btnFollow.setImageResource(R.drawable.follow_false);

                }
                holder.Name.setTypeface(regu);
                holder.Name.setText(holder.itemholder.getUsername());
                // Hands the avatar URL and the target view to imgldr.
                il.DisplayImage(holder.itemholder.getAvatar_url(), holder.Img);


            }
            // Listeners are attached on every getView so each button acts on this row's holder and
            // item.
            Deny(holder);
            Confirm(holder);
            followClick(holder);
            rawClick(holder);
            return row;
        }


        /**
         * The intent carries no extras; the row's id is written to the global Utils.user_id just
         * before UserProfile starts, and this screen keeps its own copy in userId.
         */
        private void rawClick(final Viewholder holder) {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.user_id = holder.itemholder.getId();
                    Intent i = new Intent(Following.this,
                            UserProfile.class);
                    context.startActivity(i);
                    // Must follow startActivity so the slide animation applies to this transition.
                    Following.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        /**
         * Only "false" starts a follow; "true" or any other value starts an unfollow. The holder
         * travels as the task parameter so the task updates this row's own item.
         */
        private void followClick(final Viewholder holder) {
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.itemholder.getIs_logged_in_user_following().equals("false"))
                        new addFollow().execute(holder);
                    else
                        new addUnFollow().execute(holder);
                }
            });
        }

        private void Confirm(final Viewholder holder)
        {
            holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id passes through the activity field, which the task copies when it is
                    // created, so a later tap does not change it.
                    follower_request_id=holder.itemholder.getId();
                    new getConfirm().execute();
                }
            });
        }
        /**
         * Same handoff through follower_request_id as Confirm, ending in a getDeny task.
         */
        private void Deny(final Viewholder holder)
        {
            holder.btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follower_request_id=holder.itemholder.getId();
                    new getDeny().execute();
                }
            });
        }

        /**
         * itemholder is the very FollowersItem held in list, so a task that changes its flag
         * changes the entry the adapter draws after notifyDataSetChanged.
         */
        class Viewholder {
            FollowersItem itemholder;
            CustomImage Img;
            TextView Name;
            RelativeLayout raw,request;
            ImageView btnConfirm,btnDeny,btnFollow;
        }

    }


    /**
     * Backing list shared with the adapter; it is filled only by getFollowers and emptied before
     * each reload.
     */
    ArrayList<FollowersItem> list = new ArrayList<FollowersItem>();

    /**
     * Posts the chosen request id to the confirm endpoint and reloads the list when the server
     * answers success "true".
     */
    class getConfirm extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;

        ArrayList<NameValuePair> pair;
        /**
         * Field initialisers run when the task is constructed, which Confirm does right after
         * setting follower_request_id.
         */
        String requestId = follower_request_id;
        String valid;
        JSONArray jAry;
        JSONObject jo;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Following.this,"token","")));
            // The id of the row whose confirm button was tapped.
            pair.add(new BasicNameValuePair("follower_request_id",requestId));
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            Utilities.postData(Utils.URL + Utils.CONFIRM, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    jo=new JSONObject(JsonString);
                                    // Only the exact string "true" reloads; any other value leaves
                                    // the list as it was, and a missing "success" key throws and
                                    // is reported.
                                    if (jo.getString("success").equals("true"))
                                    {
                                        // Emptied first because getFollowers appends, e.g. three
                                        // rows would otherwise become six.
                                        list.clear();
                                        new getFollowers().execute();
                                    }
                                }catch(Exception e){
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    }else{
                        // no progress dialog is shown for this task
                        if (mProgressHUD != null)
                            mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Following.this.getString(R.string.network_disconnect), Following.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }
    /**
     * Works like getConfirm against the deny endpoint, but shows a progress dialog that both
     * branches of the handler dismiss.
     */
    class getDeny extends AsyncTask<Void, Void, Void> {
        private ProgressHUD mProgressHUD;

        ArrayList<NameValuePair> pair;
        /**
         * Copied when the task is constructed in Deny, after the field is set.
         */
        String requestId = follower_request_id;
        String valid;
        JSONArray jAry;
        JSONObject jo;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Following.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Following.this,"token","")));
            pair.add(new BasicNameValuePair("follower_request_id",requestId));
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            Utilities.postData(Utils.URL + Utils.DENY, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Dismissed before parsing, so the dialog closes even if the body
                                // is not valid JSON.
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // A "true" success empties the list and reloads it, so the
                                    // denied request drops out if the server no longer returns it.
                                    if (jo.getString("success").equals("true")) {
                                        list.clear();
                                        new getFollowers().execute();
                                    }
                                }catch(Exception e){
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    }else{
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Following.this.getString(R.string.network_disconnect), Following.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }
    /**
     * Handoff between the Confirm/Deny listeners and the tasks they create; each task copies it
     * into requestId as it is built.
     */
    String follower_request_id;
    /**
     * Posts the row's user id to the unfollow endpoint, then marks that item "false" so its button
     * redraws as follow_false.
     */
    class addUnFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {
        private ProgressHUD mProgressHUD;

        ArrayList<NameValuePair> pair;
        String valid;
        JSONObject jo;
        FollowersAdapter.Viewholder holder;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Following.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(FollowersAdapter.Viewholder... params) {
            // execute(holder) in followClick always passes exactly one holder.
            holder = params[0];
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Following.this,"token","")));
            // The id of the user shown in this row, taken from the item the row was built from.
            pair.add(new BasicNameValuePair("user_id",holder.itemholder.getId()));
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mProgressHUD.dismiss();
                                try {
                                    // The flag changes only when the body parses as a JSON object;
                                    // its content, including any "success" value, is not examined,
                                    // and a parse error leaves the flag unchanged.
                                    jo = new JSONObject(JsonString);
                                    holder.itemholder.setIs_logged_in_user_following("false");
                                    // getView rebuilds every row from its item, so the new flag
                                    // alone decides which image the button shows.
                                    adp.notifyDataSetChanged();
                                }catch(Exception e){
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    }else{
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Following.this.getString(R.string.network_disconnect), Following.this);
                    }
                    return false;
                }
            }));
        }
    }
    /**
     * Mirror of addUnFollow against the follow endpoint, marking the item "true" so the button
     * shows follow_true.
     */
    class addFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {
        private ProgressHUD mProgressHUD;

        ArrayList<NameValuePair> pair;
        String valid;
        JSONObject jo;
        FollowersAdapter.Viewholder holder;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Following.this, "", true,
                    true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(FollowersAdapter.Viewholder... params) {
            // The single holder passed by followClick when the item's flag was "false".
            holder = params[0];

            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token",Utils.getSharedData(Following.this,"token","")));
            pair.add(new BasicNameValuePair("user_id",holder.itemholder.getId()));
            return null;
        }
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.FOLLOW, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // Set only after the response parses as a JSON object; with
                                    // "true" the next tap on this button starts addUnFollow.
                                    holder.itemholder.setIs_logged_in_user_following("true");
                                    adp.notifyDataSetChanged();
                                }catch(Exception e){
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    }else{
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", Following.this.getString(R.string.network_disconnect), Following.this);
                    }
                    return false;
                }
            }));
        }
    }

}
