/*
 * Shows the signed-in user's pending follower requests and followers in one list, and lets the
 * user confirm or deny a request or follow and unfollow a follower. On create, getFollowers sends
 * the stored token to the followers endpoint, parses "follower_requests" and then "followers" into
 * the shared list, and installs a FollowersAdapter over it, so request rows come first. Row
 * buttons start getConfirm or getDeny, which get the chosen request id through the
 * follower_request_id field, or addFollow or addUnFollow, which are given the row's holder. Each
 * task builds its form pairs in doInBackground, sends them with Utilities.postData from
 * onPostExecute, and handles the reply in a Handler callback. Confirm and Deny clear the list and
 * reload it, while Follow and Unfollow change one item's flag in place.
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

public class Followers extends ParentActivity {
    ListView lv;
    TextView title;
    RelativeLayout back;
    /**
     * Set by a Confirm or Deny click just before the task is created, because each of those tasks
     * copies it into its own requestId field when it is constructed.
     */
    String follower_request_id;
    /**
     * Replaced by a new adapter on each successful load. The Confirm, Deny, Follow and Unfollow
     * callbacks call notifyDataSetChanged on it, and their buttons only exist once a load has
     * installed it.
     */
    FollowersAdapter adp;
    Typeface tf;
    /**
     * The adapter holds this same ArrayList, so changes made here show in the ListView after
     * notifyDataSetChanged or a new setAdapter. getFollowers only appends, so the list must be
     * emptied before each reload or every row would appear twice.
     */
    ArrayList<FollowersItem> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diverted);

        // AirbrakeNotifier register
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

        // check Android version... API19 : Version 4.4 KIT KAT
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            // android version is 4.3 (API18) or lower, hide the status bar placeholder
            RelativeLayout dumb = (RelativeLayout) findViewById(R.id.relativeLayout40);
            dumb.setVisibility(View.GONE);
        }

        lv = (ListView) findViewById(R.id.action_list);
        title = (TextView) findViewById(R.id.action_title);
        title.setText(Utilities.titleCase(getString(R.string.followers)));
        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        title.setTypeface(tf);
        back = (RelativeLayout) findViewById(R.id.back);
        // Routing the back button through onBackPressed gives it the same slide-out animation as
        // the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // clear List
        list.clear();
        // go Get data Follower
        new getFollowers().execute();
    }

    // translucent status bar
    private void setTranslucentStatus(boolean isTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int statusBarFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit changes: true ORs it into the window flags, false masks
        // it out, and every other flag keeps its value before the attributes are written back.
        if (isTranslucent) {
            winParams.flags |= statusBarFlag;
        } else {
            winParams.flags &= ~statusBarFlag;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-right animation replaces the default
        // transition for the finishing activity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Fills list from the server reply and sets a new adapter. It appends to whatever list already
     * holds, so onCreate and the Confirm and Deny callbacks clear the list before starting it.
     */
    class getFollowers extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        // dialog
        private ProgressHUD mProgressHUD;
        JSONObject jo;
        String valid;
        /**
         * Scratch values for the entry being parsed, overwritten on each loop pass before being
         * wrapped in a FollowersItem.
         */
        String id, username, avatar_url, is_logged_in_user_following;
        JSONArray follower_requests, followers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // start animation loading
            mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Only the form pairs are built off the main thread; the request itself is sent later
            // from onPostExecute.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so this Handler is bound to the main looper
            // and its callback runs there. The URL is Utils.URL joined with the followers path.
            Utilities.postData(Utils.URL + Utils.FOLLOWERS, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // An empty "error" string is taken as success, with the JSON body in "data";
                    // any other value dismisses the dialog and shows the network-disconnect
                    // message.
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        // The callback is already on the main thread, so runOnUiThread runs this
                        // block at once rather than posting it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // stop animation loading
                                mProgressHUD.dismiss();
                                // If either array is missing, its field stays null and the loops
                                // below throw. The exception is reported, any rows already
                                // appended stay in list, and no new adapter is set.
                                try {
                                    // set jo
                                    jo = new JSONObject(JsonString);
                                    // set list {FollowersRequest}
                                    follower_requests = jo.getJSONArray("follower_requests");
                                    // set list {followers}
                                    followers = jo.getJSONArray("followers");
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    for (int i = 0; i < follower_requests.length(); i++) {
                                        JSONObject jObj = follower_requests.getJSONObject(i);
                                        JSONObject reqst = jObj.getJSONObject("requester");
                                        // For a request, the id stored is the request's own id;
                                        // Confirm and Deny send it back as follower_request_id.
                                        // The row opens the requester's profile.
                                        id = jObj.getString("id");
                                        username = reqst.getString("username");
                                        avatar_url = reqst.getString("avatar_url");
                                        // The "no" marker makes getView show the Confirm and Deny
                                        // controls for this row instead of the follow button.
                                        is_logged_in_user_following = "no";
                                        list.add(new FollowersItem(id, username, avatar_url, is_logged_in_user_following));
                                        // The requester's own id goes into user_id. For example,
                                        // {"id":"7","requester":{"id":"42"}} gives an item with id
                                        // 7, which Confirm and Deny send, and user_id 42, which
                                        // the row tap opens.
                                        list.get(list.size() - 1).setUser_id(reqst.getString("id"));
                                    }
                                    // For follower rows, id is the follower's own id, which
                                    // addFollow and addUnFollow send as user_id. setUser_id is not
                                    // called for these items.
                                    for (int j = 0; j < followers.length(); j++) {
                                        JSONObject jObj = followers.getJSONObject(j);
                                        id = jObj.getString("id");
                                        username = jObj.getString("username");
                                        avatar_url = jObj.getString("avatar_url");
                                        // A follower without the flag gets "no", which getView
                                        // treats like a request row and shows Confirm and Deny for
                                        // it.
                                        is_logged_in_user_following = jObj.has("is_logged_in_user_following") ? jObj.getString("is_logged_in_user_following") : "no";
                                        list.add(new FollowersItem(id, username, avatar_url, is_logged_in_user_following));
                                    }
                                    // A new adapter is built on every load over the same list
                                    // object, with request rows first and follower rows after
                                    // them.
                                    adp = new FollowersAdapter(Followers.this, R.layout.raw_followers, list);
                                    lv.setAdapter(adp);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // stop animation loading
                        mProgressHUD.dismiss();
                        // show error message..!
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
                    }
                    // Returning false lets the Handler's own handleMessage run too, and for a
                    // plain Handler that does nothing.
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }

    /**
     * Rejects the request whose id was in follower_request_id when this task was created, then
     * reloads the whole list if the server reports success.
     */
    class getDeny extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        String requestId = follower_request_id;
        // dialog
        private ProgressHUD mProgressHUD;
        JSONObject jo;
        JSONArray jAry;
        String valid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // start animation loading
            mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
            // requestId is copied from the activity field when the Deny click creates this task,
            // so it names the row that was tapped.
            pair.add(new BasicNameValuePair("follower_request_id", requestId));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.DENY, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // Same reply contract as getFollowers: an empty "error" means "data" holds the
                    // JSON body.
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // stop animation loading
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    String valid = jo.getString("success");
                                    // Only the string "true" under "success" starts a reload. Any
                                    // other value leaves the list unchanged, with the dialog
                                    // already closed and no message shown.
                                    if (valid.equals("true")) {
                                        // Emptying the list and notifying first blanks the view
                                        // while the reload runs, and keeps getFollowers from
                                        // appending to the old rows.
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
                        // stop animation loading
                        mProgressHUD.dismiss();
                        // show error message..!
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }

    /**
     * Accepts the request named by requestId and, on success, reloads the list the same way
     * getDeny does.
     */
    class getConfirm extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        String requestId = follower_request_id;
        // dialog
        private ProgressHUD mProgressHUD;
        JSONObject jo;
        JSONArray jAry;
        String valid;

        /**
         * Unlike the other tasks, no progress dialog is shown here, so mProgressHUD stays null for
         * this task's whole life.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
            // Copied from the shared activity field when the Confirm click creates this task, so
            // a second tap does not replace it.
            pair.add(new BasicNameValuePair("follower_request_id", requestId));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.CONFIRM, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);
                                    valid = jo.getString("success");
                                    // On "true" the list is cleared and reloaded. On any other
                                    // value, or if the body does not parse, nothing visible
                                    // changes apart from the reported exception.
                                    if (valid.equals("true")) {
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
                        // stop animation loading (no dialog is shown for this task)
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        // show error message..!
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }

    /**
     * Turns each FollowersItem in the shared list into a row. It binds name, avatar and buttons,
     * and wires the row's click listeners to the activity's tasks.
     */
    public class FollowersAdapter extends BaseAdapter {
        Context context;
        ArrayList<FollowersItem> data;
        LayoutInflater inflater;
        int resource;
        imgldr il;
        Typeface light, regu, tf;

        /**
         * Each load builds a new adapter, so the image loader and the three typefaces are created
         * again every time.
         */
        public FollowersAdapter(Activity context, int resource, ArrayList<FollowersItem> data) {
            this.context = context;
            this.resource = resource;
            this.data = data;
            il = new imgldr(this.context);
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row;
            Viewholder itemholder;
            // every row is inflated anew, recycled views are not reused
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
            itemholder = new Viewholder();
            // A new holder is made for each row and captured by that row's listeners, so each
            // button acts on the item at this position.
            itemholder.itemholder = data.get(position);
            itemholder.Name = (TextView) row.findViewById(R.id.raw_follow_name);
            itemholder.Img = (CustomImage) row.findViewById(R.id.raw_follo_img);
            itemholder.raw = (RelativeLayout) row.findViewById(R.id.raw_follow);
            itemholder.request = (RelativeLayout) row.findViewById(R.id.request);
            itemholder.btnConfirm = (ImageView) row.findViewById(R.id.btnConfirm);
            itemholder.btnDeny = (ImageView) row.findViewById(R.id.btnDenny);
            itemholder.btnFollow = (ImageView) row.findViewById(R.id.btnFollow);
            // There are three cases. "no" shows the request controls; "true" shows the follow
            // button with the followed image; any other value, such as "false", shows it with the
            // not-followed image. For example, after addFollow stores "true", notifyDataSetChanged
            // redraws the row with follow_true.
            if (itemholder.itemholder.getIs_logged_in_user_following().equals("no")) {
                itemholder.request.setVisibility(View.VISIBLE);
            } else {
                itemholder.btnFollow.setVisibility(View.VISIBLE);
                if (itemholder.itemholder.getIs_logged_in_user_following().equals("true")) {
                    itemholder.btnFollow.setImageResource(R.drawable.follow_true);
                } else {
                    itemholder.btnFollow.setImageResource(R.drawable.follow_false);
                }
            }
            itemholder.Name.setTypeface(regu);
            itemholder.Name.setText(itemholder.itemholder.getUsername());
            // Avatar loading is handed to the imgldr instance by URL, with the CustomImage as the
            // target view.
            il.DisplayImage(itemholder.itemholder.getAvatar_url(), itemholder.Img);
            Deny(itemholder);
            Confirm(itemholder);
            followClick(itemholder);
            rawClick(itemholder);
            return row;
        }

        private void rawClick(final Viewholder holder) {
            holder.raw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile to open is passed through the static Utils.user_id, set before
                    // startActivity, not through an Intent extra. For request rows this is the
                    // requester's id.
                    Utils.user_id = holder.itemholder.getUser_id();
                    Intent it = new Intent(Followers.this, UserProfile.class);
                    context.startActivity(it);
                    // Called on the activity right after startActivity so the new screen slides in
                    // from the right.
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        private void followClick(final Viewholder holder) {
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an exact "false" starts a follow; "true" or any other value starts an
                    // unfollow. For example, a row showing follow_true goes to addUnFollow, whose
                    // success stores "false", so the next tap follows again.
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
                public void onClick(View v) {
                    // Must be assigned before getConfirm is constructed, because that task's
                    // requestId field initializer reads it then.
                    follower_request_id = holder.itemholder.getId();
                    new getConfirm().execute();
                }
            });
        }

        private void Deny(final Viewholder holder) {
            holder.btnDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same ordering as Confirm: getDeny copies this value into requestId when it
                    // is constructed.
                    follower_request_id = holder.itemholder.getId();
                    new getDeny().execute();
                }
            });
        }

        /**
         * Groups one row's views with its item. It is also passed to addFollow and addUnFollow so
         * their replies can update that same item.
         */
        class Viewholder {
            TextView Name;
            CustomImage Img;
            RelativeLayout raw, request;
            ImageView btnFollow, btnConfirm, btnDeny;
            FollowersItem itemholder;
        }
    }

    class addFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {
        ArrayList<NameValuePair> pair;
        // dialog
        private ProgressHUD mProgressHUD;
        FollowersAdapter.Viewholder holder;
        JSONObject jo;
        String valid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // start animation loading
            mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        }

        @Override
        protected Void doInBackground(FollowersAdapter.Viewholder... params) {
            // followClick always passes exactly one holder. It is kept in a field so the reply
            // handler can change that row's item.
            holder = params[0];
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
            // The row's id is sent as user_id; for follower rows that is the follower's own id.
            pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utilities.postData(Utils.URL + Utils.FOLLOW, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // stop animation loading
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // The reply is parsed but its fields are not checked: any body
                                    // that parses as JSON marks the item as followed. A body that
                                    // does not parse throws before the flag changes, and the
                                    // exception is reported.
                                    holder.itemholder.setIs_logged_in_user_following("true");
                                    // Redrawing makes getView pick the follow_true image, and the
                                    // next tap on this row goes to addUnFollow.
                                    adp.notifyDataSetChanged();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // stop animation loading
                        mProgressHUD.dismiss();
                        // show error message..!
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
                    }
                    return false;
                }
            }));
        }
    }

    class addUnFollow extends AsyncTask<FollowersAdapter.Viewholder, Void, Void> {
        ArrayList<NameValuePair> pair;
        FollowersAdapter.Viewholder holder;
        // dialog
        private ProgressHUD mProgressHUD;
        JSONObject jo;
        String valid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // start animation loading
            mProgressHUD = ProgressHUD.show(Followers.this, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected Void doInBackground(FollowersAdapter.Viewholder... params) {
            // The holder from followClick is kept so the reply can update the same item after the
            // request returns.
            holder = params[0];
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Followers.this, "token", "")));
            pair.add(new BasicNameValuePair("user_id", holder.itemholder.getId()));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    if (b.getString("error").length() == 0) {
                        final String JsonString = b.getString("data");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // stop animation loading
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // As in addFollow, any JSON body counts as success. Storing
                                    // "false" makes the row show follow_false, and the next tap
                                    // goes to addFollow.
                                    holder.itemholder.setIs_logged_in_user_following("false");
                                    adp.notifyDataSetChanged();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // stop animation loading
                        mProgressHUD.dismiss();
                        // show error message..!
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Followers.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }
}
