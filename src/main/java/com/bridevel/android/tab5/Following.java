/*
 * Loads the accounts followed under the stored token and lets each row follow, unfollow, confirm
 * or deny. onCreate starts getFollowers, which builds a token parameter and posts it to the
 * following endpoint. Its handler callback fills the shared list with FollowersItem rows and binds
 * a new FollowersAdapter. Row buttons start addFollow or addUnFollow, which flip the item's
 * following string and redraw, or getConfirm and getDeny, which read the id from
 * follower_request_id and reload the whole list on success. Each request shows a network error
 * dialog when postData reports an error, and sends caught exceptions to AirbrakeNotifier.
 */
package com.bridevel.android.tab5;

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
import com.bridevel.android.tab4.UserProfile;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Following extends ParentActivity {
    /**
     * Single backing list shared by every adapter this screen creates; getFollowers appends to it,
     * and getDeny and getConfirm clear it before reloading.
     */
    ArrayList<FollowersItem> list = new ArrayList<FollowersItem>();
    TextView title;
    /**
     * Replaced by a new instance on each successful load; the follow and unfollow tasks call
     * notifyDataSetChanged on whichever instance is current.
     */
    FollowersAdapter adp;
    ListView lv;
    Typeface tf;
    RelativeLayout back;
    /**
     * Written by the Confirm and Deny click handlers immediately before they create a task that
     * copies it into its own requestId.
     */
    String follower_request_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.diverted);
        // Registered before any request starts so that exceptions caught later by the tasks can be
        // sent through AirbrakeNotifier.notify.
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));
        // FLAG_TRANSLUCENT_STATUS exists from API 19; below that the layout's relativeLayout40 is
        // set to GONE so it takes no space.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout relativeLayout40 = (RelativeLayout) findViewById(R.id.relativeLayout40);
            relativeLayout40.setVisibility(View.GONE);
        }

        lv = (ListView) findViewById(R.id.action_list);
        title = (TextView) findViewById(R.id.action_title);
        title.setText(Utilities.titleCase(getString(R.string.following)));
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title.setTypeface(tf);

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });


        // Emptying the list before the first fetch keeps rows from being appended to leftover
        // items.
        list.clear();
        new getFollowers().execute();
    }

    /**
     * Reads the window's layout params, sets or clears only the translucent-status bit, and
     * reapplies them with setAttributes so the change takes effect; the other flags are left as
     * they were.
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

    /**
     * Runs the default back handling, then uses the left-slide animations, the reverse of the
     * right-slide used when a profile is opened from a row.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

    }


    /**
     * Fetches the followed accounts, turns each JSON entry into a FollowersItem and binds a fresh
     * adapter over the shared list.
     */
    class getFollowers extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        ArrayList<NameValuePair> pair;

        JSONArray follower_requests, followers;
        String valid;
        private ProgressHUD mProgressHUD;
        String id;
        String username;
        String avatar_url;
        String is_logged_in_user_following;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The cancel listener is empty, so cancelling only closes the dialog; nothing here
            // stops the request or its callback.
            mProgressHUD = ProgressHUD.show(Following.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the parameters are built off the main thread; the actual post is made by
            // Utilities.postData in onPostExecute.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Following.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The Handler is built here on the main thread; postData reports its outcome through a
            // Message whose Bundle carries "error" and "data" strings.
            Utilities.postData(Utils.URL + Utils.FOLLOWING, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    // An "error" entry of length zero marks success; any other value dismisses the
                    // HUD and shows the network error dialog instead.
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The HUD is dismissed before parsing so that it closes whether
                                // the rows load or an error dialog follows.
                                mProgressHUD.dismiss();
                                try {
                                    // If the body is not a JSON array, the exception is reported
                                    // and followers stays null, so the loop below throws and falls
                                    // into the second catch, which shows the error dialog.
                                    followers = new JSONArray(JsonString);

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {

                                    // Each entry needs id, username and avatar_url; a missing key
                                    // throws, stopping the loop with the earlier rows already in
                                    // list but no adapter set for this load.
                                    for (int i = 0; i < followers.length(); i++) {
                                        JSONObject jo = followers.getJSONObject(i);


                                        id = jo.getString("id");
                                        username = jo.getString("username");
                                        avatar_url = jo.getString("avatar_url");
                                        // Everyone in this list is already followed by the user
                                        is_logged_in_user_following = "true";
                                        list.add(new FollowersItem(id, username, avatar_url, is_logged_in_user_following));
                                    }
                                    // A new adapter is made on every load but bound to the same
                                    // list instance, so later changes to list show up through adp.
                                    adp = new FollowersAdapter(Following.this,
                                            R.layout.raw_followers, list);
                                    lv.setAdapter(adp);

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                    Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Following.this);
                                }

                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        Utilities
                                .ShowErrorMessage(
                                        "Error",
                                        getString(R.string.network_disconnect),
                                        Following.this);

                    }

                    return false;
                }
            }));

            super.onPostExecute(result);
        }
    }


    /**
     * Renders each FollowersItem from the activity's list and wires its buttons to the follow,
     * unfollow, confirm and deny tasks; what a row shows depends only on the item's following
     * string.
     */
    public class FollowersAdapter extends BaseAdapter {

        Context context;
        imgldr imageLoader;
        ArrayList<FollowersItem> data;
        LayoutInflater inflater;
        int resource;
        Typeface regu;
        Typeface tf, light;

        /**
         * Loads three font faces from assets once per adapter; only the regular face is applied in
         * getView.
         */
        public FollowersAdapter(Activity activity, int listCb,
                                ArrayList<FollowersItem> list) {
            context = activity;
            resource = listCb;
            data = list;
            imageLoader = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Biko_Bold.otf");
            light = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Biko_Light.otf");
            regu = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Biko_Regular.otf");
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
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            final Viewholder holder;
            // A fresh row is inflated every time; convertView is not reused
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
            holder = new Viewholder();
            // The holder keeps a reference to the list's own FollowersItem; the follow tasks
            // change that item through the holder and then redraw.
            holder.itemholder = data.get(position);
            holder.Name = (TextView) row.findViewById(R.id.raw_follow_name);
            holder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);
            holder.raw = (RelativeLayout) row.findViewById(R.id.raw_follow);
            holder.request = (RelativeLayout) row.findViewById(R.id.request);
            holder.btnConfirm = (ImageView) row.findViewById(R.id.btnConfirm);
            holder.btnDeny = (ImageView) row.findViewById(R.id.btnDenny);
            holder.btnFollow = (ImageView) row.findViewById(R.id.btnFollow);

            // "no" shows the confirm/deny panel and leaves the follow button as the layout defines
            // it; "true" shows follow_true; any other value, such as "false" after an unfollow,
            // shows follow_false.
            if (holder.itemholder.getIs_logged_in_user_following().equals("no")) {
                holder.request.setVisibility(View.VISIBLE);

            } else {
                holder.btnFollow.setVisibility(View.VISIBLE);
                if (holder.itemholder.getIs_logged_in_user_following().equals("true")) {
                    holder.btnFollow.setImageResource(R.drawable.follow_true);
                } else {
                    holder.btnFollow.setImageResource(R.drawable.follow_false);
                }
            }
            holder.Name.setTypeface(regu);
            holder.Name.setText(holder.itemholder.getUsername());

            imageLoader.DisplayImage(holder.itemholder.getAvatar_url(), holder.Img);

            // Listeners are attached to every button on every row, including those the state check
            // above leaves hidden.
            Deny(holder);
            Confirm(holder);


            followClick(holder);
            rawClick(holder);
            return row;
        }

        private void rawClick(final Viewholder holder) {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The chosen user reaches the profile screen through the static Utils.user_id
                    // rather than the Intent, which carries no extras.
                    Utils.user_id = holder.itemholder.getId();
                    Intent i = new Intent(Following.this,
                            UserProfile.class);
                    context.startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }
            });
        }

        private void followClick(final Viewholder holder) {
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only the exact string "false" triggers a follow; any other value unfollows.
                    // A freshly loaded row, always "true", therefore unfollows on its first tap,
                    // becomes "false", and follows on the next tap.
                    if (holder.itemholder.getIs_logged_in_user_following().equals("false")) {
                        new addFollow().execute(holder);
                    } else {
                        new addUnFollow().execute(holder);
                    }

                }
            });
        }

        private void Confirm(final Viewholder holder) {
            holder.btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The field must be set before the task is constructed, because getConfirm
                    // copies it in its field initializer.
                    follower_request_id = holder.itemholder.getId();
                    new getConfirm().execute();
                }
            });
        }

        private void Deny(final Viewholder holder) {
            holder.btnDeny.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    follower_request_id = holder.itemholder.getId();
                    new getDeny().execute();
                }
            });
        }

        /**
         * Per-row view references; a new one is created on every getView call and captured by that
         * row's listeners.
         */
        class Viewholder {
            FollowersItem itemholder;
            TextView Name;
            CustomImage Img;
            RelativeLayout raw, request;
            ImageView btnFollow, btnConfirm, btnDeny;

        }

    }

    /**
     * Posts the row's user id to the unfollow endpoint and, when the reply parses, marks that item
     * "false" so the redraw switches its button to follow_false.
     */
    class addUnFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {

        JSONObject jo;
        ArrayList<NameValuePair> pair;

        String valid;
        FollowersAdapter.Viewholder holder;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Following.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(FollowersAdapter.Viewholder... params) {

            // Only the first holder passed to execute is used.
            holder = params[0];
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Following.this, "token", "")));
            pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // The reply is only parsed, never inspected; a body that fails
                                    // to parse skips the state change, so the row stays as it was.
                                    jo = new JSONObject(JsonString);


                                    holder.itemholder.setIs_logged_in_user_following("false");
                                    // getView rebuilds the visible rows from the items, so the
                                    // changed string takes effect on redraw.
                                    adp.notifyDataSetChanged();


                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        Utilities
                                .ShowErrorMessage(
                                        "Error",
                                        getString(R.string.network_disconnect),
                                        Following.this);

                    }

                    return false;
                }
            }));
        }
    }

    /**
     * Same flow as addUnFollow against the follow endpoint, setting the item to "true" so that the
     * next tap on that row unfollows.
     */
    class addFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {

        JSONObject jo;
        ArrayList<NameValuePair> pair;

        String valid;
        FollowersAdapter.Viewholder holder;
        private ProgressHUD mProgressHUD;


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Following.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(FollowersAdapter.Viewholder... params) {

            holder = params[0];
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Following.this, "token", "")));
            pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.FOLLOW, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // As in addUnFollow, only a parse failure blocks the update;
                                    // no field of the reply is read.
                                    jo = new JSONObject(JsonString);

                                    holder.itemholder.setIs_logged_in_user_following("true");
                                    adp.notifyDataSetChanged();


                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        Utilities
                                .ShowErrorMessage(
                                        "Error",
                                        getString(R.string.network_disconnect),
                                        Following.this);

                    }

                    return false;
                }
            }));
        }


    }

    /**
     * Denies the follow request whose id was captured from follower_request_id and, if the reply's
     * success field is "true", reloads the list from the server.
     */
    class getDeny extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        ArrayList<NameValuePair> pair;
        String requestId = follower_request_id;

        JSONArray jAry;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(Following.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Following.this, "token", "")));
            // requestId is copied from the activity field when the click creates this task, so
            // it names the row that was tapped.
            pair.add(new BasicNameValuePair("follower_request_id", requestId));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Utilities.postData(Utils.URL + Utils.DENY, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);

                                    // Any success value other than "true", or a missing key,
                                    // leaves the list untouched once the HUD has closed; a missing
                                    // key is reported through the catch.
                                    if (jo.getString("success").equals("true")) {
                                        // Clearing and notifying first empties the view, then
                                        // getFollowers appends a fresh set and binds a new
                                        // adapter; without the clear every row would appear twice.
                                        list.clear();
                                        adp.notifyDataSetChanged();
                                        new getFollowers().execute();
                                    }

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                            }
                        });

                    } else {
                        mProgressHUD.dismiss();
                        Utilities
                                .ShowErrorMessage(
                                        "Error",
                                        getString(R.string.network_disconnect),
                                        Following.this);

                    }

                    return false;
                }
            }));

            super.onPostExecute(result);
        }

    }

    /**
     * Same flow as getDeny against the confirm endpoint, but it never shows a progress HUD; on
     * success it reloads the list the same way.
     */
    class getConfirm extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        ArrayList<NameValuePair> pair;
        String requestId = follower_request_id;

        JSONArray jAry;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Following.this, "token", "")));
            // Copied from the shared field when the click creates this task, as in getDeny.
            pair.add(new BasicNameValuePair("follower_request_id", requestId));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Utilities.postData(Utils.URL + Utils.CONFIRM, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    Bundle bundle = msg.getData();
                    if (bundle.getString("error").length() == 0) {
                        final String JsonString = bundle.getString("data");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);

                                    // As in getDeny, only the string "true" triggers the clear and
                                    // reload; other replies change nothing on screen.
                                    if (jo.getString("success").equals("true")) {
                                        list.clear();
                                        adp.notifyDataSetChanged();
                                        new getFollowers().execute();
                                    }

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                            }
                        });

                    } else {
                        // No progress dialog is shown for this request
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        Utilities
                                .ShowErrorMessage(
                                        "Error",
                                        getString(R.string.network_disconnect),
                                        Following.this);

                    }

                    return false;
                }
            }));

            super.onPostExecute(result);
        }

    }


}
