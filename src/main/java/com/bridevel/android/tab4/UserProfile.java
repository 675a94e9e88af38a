/*
 * Shows one user's profile screen: onCreate wires the views and starts getProfile, whose response
 * fills the header counts, the follow label, the avatar and a blurred cover, and saves three JSON
 * arrays as text. The three tabs re-parse that text (ActionAry, msgAry, DivertAry) into list,
 * list2 or list1 and give it to MyActionAdaptera or DivertAdapter on the single ListView.
 * setListViewHeightBasedOnChildren then stretches that ListView to full height inside the
 * ScrollView. The viewed user is taken from the static Utils.user_id, which the profile, block,
 * follow and unfollow requests all send. Each request task shows a ProgressHUD, builds form pairs,
 * and in onPostExecute hands them to Utilities.postData with a Handler whose callback updates the
 * screen; tapping a row opens AvoidCompany or runs Lookup, which opens AvoidProducts.
 */
package com.bridevel.android.tab4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.activities.FullScreenImage;
import com.bridevel.android.bean.DivertedItem;
import com.bridevel.android.bean.MyActionItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.CustomTypefaceSpan1;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab5.Chat;
import com.jabistudio.androidjhlabs.filter.GaussianFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so one onClick serves the three tabs, the follow button and
 * the two follower links; the settings and back buttons get anonymous listeners instead.
 */
public class UserProfile extends ParentActivity implements OnClickListener {
    RelativeLayout btnFollow, noData, tab1, tab2, tab3;
    CustomImage ProfileImg;
    RelativeLayout Main, cover;
    /**
     * Raw JSON array texts saved by getProfile; each tab re-parses its own string on every tap, so
     * a tab shows nothing new until the profile response has set its string.
     */
    String ActionAry, DivertAry, msgAry;
    /**
     * Product id of the last tapped product row; Lookup reads it when building its request, so it
     * must be set before Lookup is executed.
     */
    String ProductID;
    Typeface Bold, Regular;
    Bundle b;
    View btnFollowing, btnFollowers;
    ImageLoader imageLoader;

    ListView lv;
    ImageView noAction;
    /**
     * Static so the static setListViewHeightBasedOnChildren can reach it; it holds the scroll view
     * of the most recently created UserProfile.
     */
    public static ScrollView sv;
    TextView title1, val1, val2, val3, val4, val5, tvFollowers, tvFollowing,
            tvfollow, tvAction, tvSpent, tvDiver, tvActionNo, tvSpentNo,
            tvDiverNo;
    /**
     * Rows for the actions tab, filled by the profile response and again by getAction.
     */
    ArrayList<MyActionItem> list = new ArrayList<MyActionItem>();
    /**
     * Rows for the diverted tab, filled by getDiverted from DivertAry.
     */
    ArrayList<DivertedItem> list1 = new ArrayList<DivertedItem>();
    /**
     * Rows for the messages tab, filled by getMsg from msgAry.
     */
    ArrayList<MyActionItem> list2 = new ArrayList<MyActionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        AirbrakeNotifier.register(this, getResources().getString(
                R.string.airbrake));
        // The extras are only used for the push id below; the viewed user comes from Utils.user_id
        // instead.
        b = getIntent().getExtras();

        // Any extras bundle leads to readPush, even one without push_id, in which case the
        // argument passed is null.
        if (b != null) {
            PushTokenizer p = new PushTokenizer(this);
            p.readPush(b.getString("push_id"));

        }

        try {

            // Initializing Image Loader
            final String CACHE_DIR = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/.temp_tmp";
            new File(CACHE_DIR).mkdirs();

            final File cacheDir = StorageUtils.getOwnCacheDirectory(this,
                    CACHE_DIR);

            // Disk caching on, images scaled exactly to their target view size, and decoded as
            // RGB_565, which takes two bytes per pixel instead of four.
            final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // An unlimited disk cache in that folder plus a weak-reference memory cache, so
            // decoded bitmaps held only by the cache can be reclaimed under memory pressure.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    this).defaultDisplayImageOptions(defaultOptions)
                    .discCache(new UnlimitedDiscCache(cacheDir))
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            // ImageLoader is a process-wide singleton; this reference is the one getProfile uses
            // to load the avatar.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        } catch (Exception e) {
            // Setup errors are reported and onCreate carries on building the rest of the screen.
            AirbrakeNotifier.notify(e);
        }
        // The translucent status flag needs API 19; below that the view at relativeLayout34 is
        // taken out of the layout instead.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        } else {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout34);
            rl.setVisibility(View.GONE);
        }
        sv = (ScrollView) findViewById(R.id.scrl);
        lv = (ListView) findViewById(R.id.list);
        ProfileImg = (CustomImage) findViewById(R.id.profileImg);
        title1 = (TextView) findViewById(R.id.action_title);

        // Bold and Regular are reused for every header label set below; the two adapters load
        // their own copies of the fonts.
        Bold = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Bold.otf");
        Regular = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Regular.otf");
        title1.setTypeface(Bold);
        tvFollowers = (TextView) findViewById(R.id.tvFollowers);
        tvFollowing = (TextView) findViewById(R.id.tvFollowing);
        TextView t1 = (TextView) findViewById(R.id.t1);
        TextView t2 = (TextView) findViewById(R.id.t2);
        t1.setTypeface(Regular);
        t2.setTypeface(Regular);
        ((TextView) findViewById(R.id.tvNoAction)).setTypeface(Regular);
        ((TextView) findViewById(R.id.tvNoAction0)).setTypeface(Bold);
        ((TextView) findViewById(R.id.tvFollow)).setTypeface(Bold);

        tvFollowers.setTypeface(Bold);
        tvFollowing.setTypeface(Bold);

        // cover receives the blurred avatar as its background once DownloadTask finishes.
        cover = (RelativeLayout) findViewById(R.id.cover);

        btnFollow = (RelativeLayout) findViewById(R.id.btnFollow);
        noAction = (ImageView) findViewById(R.id.rlNoAction);
        btnFollowers = findViewById(R.id.btnFollowers);
        btnFollowing = findViewById(R.id.btnFollowing);
        tab1 = (RelativeLayout) findViewById(R.id.tab1);
        tab2 = (RelativeLayout) findViewById(R.id.tab2);
        tab3 = (RelativeLayout) findViewById(R.id.tab3);
        noData = (RelativeLayout) findViewById(R.id.noData);

        // These six views all go to this class's onClick, which tells them apart by comparing view
        // references.
        btnFollowers.setOnClickListener(this);
        btnFollowing.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        tvfollow = (TextView) findViewById(R.id.tvFollow);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);

        tvAction = (TextView) findViewById(R.id.tvAction);
        tvActionNo = (TextView) findViewById(R.id.tvActionNo);
        tvSpent = (TextView) findViewById(R.id.tvSpent);
        tvSpentNo = (TextView) findViewById(R.id.tvSpentNo);
        tvDiver = (TextView) findViewById(R.id.tvDiver);
        tvDiverNo = (TextView) findViewById(R.id.tvDiverNo);
        tvAction.setTypeface(Regular);
        tvSpent.setTypeface(Regular);
        tvDiver.setTypeface(Regular);
        tvActionNo.setTypeface(Bold);
        tvSpentNo.setTypeface(Bold);
        tvDiverNo.setTypeface(Bold);
        Main = (RelativeLayout) findViewById(R.id.main);

        // The settings button opens a popup with two actions: chat with this user, or block them.
        RelativeLayout set = (RelativeLayout) findViewById(R.id.set);
        set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // create a instance of popup menu...

                PopupMenu popup = new PopupMenu(UserProfile.this,
                        (RelativeLayout) findViewById(R.id.set));
                // inflate the menu
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Chat is opened for the viewed user by copying Utils.user_id into the
                        // static Utils.another_user_id; no extras are passed.
                        if (item.getItemId() == R.id.one) {
                            Utils.another_user_id = Utils.user_id;
                            Intent i = new Intent(UserProfile.this, Chat.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.pull_in_right,
                                    R.anim.push_out_left);
                        }
                        // The block request runs in getBlock; the screen itself does not change on
                        // success.
                        if (item.getItemId() == R.id.two) {

                            new getBlock().execute();
                        }

                        // Returning true marks every item click as handled, including an item
                        // matched by neither branch.
                        return true;
                    }

                });
                // show the popup menu..
                popup.show();
            }
        });
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // The initial state matches tapping tab1: the actions tab is highlighted, and the
        // getProfile response fills its list.
        tab1.setBackgroundResource(R.drawable.tab_select);
        tab2.setBackgroundResource(R.drawable.tab_normal);
        tab3.setBackgroundResource(R.drawable.tab_normal);

        // The first color marks the selected tab's label and count, the second the unselected
        // ones; onClick applies the same pair for whichever tab is tapped.
        tvAction.setTextColor(Color.parseColor("#48B9A7"));
        tvActionNo.setTextColor(Color.parseColor("#48B9A7"));
        tvSpent.setTextColor(Color.parseColor("#D0C8B4"));
        tvSpentNo.setTextColor(Color.parseColor("#D0C8B4"));
        tvDiver.setTextColor(Color.parseColor("#D0C8B4"));
        tvDiverNo.setTextColor(Color.parseColor("#D0C8B4"));

        // Loads the profile; every count, label and list on screen waits for this response.
        new getProfile().execute();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Each time the screen becomes visible again the outer scroll view returns to the top.
        sv.smoothScrollTo(0, 0);
    }

    /**
     * Sets or clears the translucent-status bit in the window attributes; onCreate calls it only
     * with true and only on API 19 and up.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR keeps every other window flag; the else branch masks out just this one bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The attributes must be written back to the window for the change to take effect.
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {

        // Each tab clears all three lists first, so re-parsing the saved JSON never appends
        // duplicate rows to a list filled by an earlier tap.
        if (v == tab1) {
            list1.clear();
            list2.clear();
            list.clear();
            // Parsing is skipped when the saved text is missing, empty or the literal null; the
            // list view then gets no new adapter.
            if (ActionAry != null && !ActionAry.equals("null") && !ActionAry.isEmpty()) {
                getAction();
            }

            tab1.setBackgroundResource(R.drawable.tab_select);
            tab2.setBackgroundResource(R.drawable.tab_normal);
            tab3.setBackgroundResource(R.drawable.tab_normal);
            tvAction.setTextColor(Color.parseColor("#48B9A7"));
            tvActionNo.setTextColor(Color.parseColor("#48B9A7"));
            tvSpent.setTextColor(Color.parseColor("#D0C8B4"));
            tvSpentNo.setTextColor(Color.parseColor("#D0C8B4"));
            tvDiver.setTextColor(Color.parseColor("#D0C8B4"));
            tvDiverNo.setTextColor(Color.parseColor("#D0C8B4"));
        }
        // Messages tab: its rows come from msgAry and use the same action row layout and adapter.
        if (v == tab2) {

            list1.clear();
            list2.clear();
            list.clear();

            if (msgAry != null && !msgAry.equals("null") && !msgAry.isEmpty()) {
                getMsg();
            }

            tab1.setBackgroundResource(R.drawable.tab_normal);
            tab2.setBackgroundResource(R.drawable.tab_select);
            tab3.setBackgroundResource(R.drawable.tab_normal);
            tvAction.setTextColor(Color.parseColor("#D0C8B4"));
            tvActionNo.setTextColor(Color.parseColor("#D0C8B4"));
            tvSpent.setTextColor(Color.parseColor("#48B9A7"));
            tvSpentNo.setTextColor(Color.parseColor("#48B9A7"));
            tvDiver.setTextColor(Color.parseColor("#D0C8B4"));
            tvDiverNo.setTextColor(Color.parseColor("#D0C8B4"));
        }
        // The diverted tab uses its own adapter and row layout.
        if (v == tab3) {
            list1.clear();
            list2.clear();
            list.clear();

            if (DivertAry != null && !DivertAry.equals("null") && !DivertAry.isEmpty()) {
                getDiverted();
            }
            tab1.setBackgroundResource(R.drawable.tab_normal);
            tab2.setBackgroundResource(R.drawable.tab_normal);
            tab3.setBackgroundResource(R.drawable.tab_select);
            tvAction.setTextColor(Color.parseColor("#D0C8B4"));
            tvActionNo.setTextColor(Color.parseColor("#D0C8B4"));
            tvDiver.setTextColor(Color.parseColor("#48B9A7"));
            tvDiverNo.setTextColor(Color.parseColor("#48B9A7"));
            tvSpent.setTextColor(Color.parseColor("#D0C8B4"));
            tvSpentNo.setTextColor(Color.parseColor("#D0C8B4"));
        }
        // Follow state is read from the label text: it shows R.string.follow when not following,
        // so any other text leads to an unfollow.
        if (v == btnFollow) {
            if (tvfollow.getText().toString()
                    .equals(getResources().getString(R.string.follow))) {
                // An empty token means no login; the login screen opens and no request is sent.
                String token = Utils.getSharedData(UserProfile.this, "token",
                        "");
                if (token.length() > 0) {
                    new addFollow().execute();

                } else {
                    Intent i = new Intent(this, Login1.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }
            } else {
                new addUnFollow().execute();
            }
        }
        // The followers and following screens are started without extras.
        if (v == btnFollowers) {
            Intent i = new Intent(this, Followers.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (v == btnFollowing) {
            Intent i = new Intent(this, Following.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    /**
     * Called only when the avatar URL is non-empty, so tapping a profile with no avatar does
     * nothing.
     */
    private void addUserProfileImageClickListener(final String userAvatarUrl) {
        ProfileImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(UserProfile.this, FullScreenImage.class);
                // The URL travels to the full-screen viewer in the IMAGE_URL extra.
                intent.putExtra("IMAGE_URL", userAvatarUrl);
                startActivity(intent);
            }
        });

    }

    /**
     * Parses ActionAry into list and shows it; runs when tab1 is tapped. Each entry is either a
     * company notification or a product decision, and both become a MyActionItem whose flags are y
     * or n strings.
     */
    void getAction() {
        try {

            String title, id, img, price, msg, created_at, Noti, fb, twitter, email, decision;

            JSONArray jAry = new JSONArray(ActionAry);
            // The count label is refreshed from the array length, the same value the profile
            // response wrote.
            tvActionNo.setText("" + jAry.length());
            // Re-serializing keeps ActionAry as JSON text for the next tap.
            ActionAry = jAry.toString();
            for (int i = 0; i < jAry.length(); i++) {
                JSONObject jo = jAry.getJSONObject(i);
                // Entries with company_notification take id, image and name from the nested
                // company object and set Noti to y; row clicks use that flag to open AvoidCompany.
                if (jo.has("company_notification")) {
                    JSONObject jo1 = jo.getJSONObject("company_notification");
                    JSONObject CMP = jo1.getJSONObject("company");

                    Noti = "y";
                    price = jo.getString("price");
                    id = CMP.getString("id");
                    img = CMP.getString("image_url");
                    title = CMP.getString("name");
                    msg = jo1.getString("message");
                    // getString turns a JSON null into the text null, so this detects a null
                    // contact_methods; a missing key throws instead.
                    if (jo1.getString("contact_methods").equals("null")) {
                        fb = "n";
                        twitter = "n";
                        email = "n";
                    } else {
                        JSONArray ja = jo1.getJSONArray("contact_methods");
                        // The flags are substring checks on the array's JSON text, so any element
                        // containing the word counts. Example: ["email","facebook"] gives fb y,
                        // twitter n, email y.
                        fb = ja.toString().contains("facebook") ? "y" : "n";
                        twitter = ja.toString().contains("twitter") ? "y" : "n";
                        email = ja.toString().contains("email") ? "y" : "n";
                    }

                    created_at = jo.getString("created_at");

                    decision = jo.getString("decision");
                } else {
                    JSONObject Prdct = jo.getJSONObject("product");

                    // Only a non-null campaign supplies a message, its title; product entries have
                    // no contact methods, so all three flags are n.
                    if (!jo.getString("campaign").equals("null")) {
                        JSONObject Camp = jo.getJSONObject("campaign");
                        msg = Camp.getString("title");
                    } else {
                        msg = "";
                    }

                    Noti = "n";
                    price = jo.getString("price");
                    id = Prdct.getString("id");
                    img = Prdct.getString("image_url");
                    title = Prdct.getString("name");

                    fb = "n";
                    twitter = "n";
                    email = "n";

                    created_at = jo.getString("created_at");

                    decision = jo.getString("decision");
                }

                // Argument order is id, price, image, title, message, time, the three contact
                // flags, Noti and decision; the adapter reads them back through getters.
                list.add(new MyActionItem(id, price, img, title, msg,
                        created_at, fb, twitter, email, Noti, decision));
            }
            // A fresh adapter is set on every call instead of notifying the previous one.
            MyActionAdaptera adp = new MyActionAdaptera(UserProfile.this,
                    R.layout.raw_my_action, list);
            lv.setAdapter(adp);
            // Must follow setAdapter, because the height helper measures rows through the list
            // view's current adapter.
            setListViewHeightBasedOnChildren(lv);
            // noData shows the empty state when the array parsed to zero rows.
            if (list.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A malformed entry throws before setAdapter, so the list view keeps its previous
            // adapter while list holds only the rows parsed so far.
            AirbrakeNotifier.notify(e);
        }

    }

    /**
     * Same parsing as getAction, applied to msgAry and collected into list2; unlike getAction it
     * leaves the count label and the saved string untouched.
     */
    void getMsg() {
        try {

            String title, id, img, price, msg, created_at, Noti, fb, twitter, email, decision;

            JSONArray jAry = new JSONArray(msgAry);

            for (int i = 0; i < jAry.length(); i++) {
                JSONObject jo = jAry.getJSONObject(i);
                if (jo.has("company_notification")) {
                    JSONObject jo1 = jo.getJSONObject("company_notification");
                    JSONObject CMP = jo1.getJSONObject("company");

                    Noti = "y";
                    price = jo.getString("price");
                    id = CMP.getString("id");
                    img = CMP.getString("image_url");
                    title = CMP.getString("name");
                    msg = jo1.getString("message");
                    if (jo1.getString("contact_methods").equals("null")) {
                        fb = "n";
                        twitter = "n";
                        email = "n";
                    } else {
                        JSONArray ja = jo1.getJSONArray("contact_methods");
                        fb = ja.toString().contains("facebook") ? "y" : "n";
                        twitter = ja.toString().contains("twitter") ? "y" : "n";
                        email = ja.toString().contains("email") ? "y" : "n";
                    }

                    created_at = jo.getString("created_at");

                    decision = jo.getString("decision");
                } else {
                    JSONObject Prdct = jo.getJSONObject("product");
                    // As in getAction, campaign may be JSON null. The row message is then blank.
                    if (!jo.getString("campaign").equals("null")) {
                        JSONObject Camp = jo.getJSONObject("campaign");
                        msg = Camp.getString("title");
                    } else {
                        msg = "";
                    }
                    Noti = "n";
                    price = jo.getString("price");
                    id = Prdct.getString("id");
                    img = Prdct.getString("image_url");
                    title = Prdct.getString("name");
                    fb = "n";
                    twitter = "n";
                    email = "n";

                    created_at = jo.getString("created_at");

                    decision = jo.getString("decision");
                }

                list2.add(new MyActionItem(id, price, img, title, msg,
                        created_at, fb, twitter, email, Noti, decision));

            }

            // Reuses the action row adapter, so message rows render with the same four wordings as
            // action rows.
            MyActionAdaptera adp = new MyActionAdaptera(UserProfile.this,
                    R.layout.raw_my_action, list2);
            lv.setAdapter(adp);
            setListViewHeightBasedOnChildren(lv);
            if (list2.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            AirbrakeNotifier.notify(e);
        }

    }

    /**
     * Renders MyActionItem rows; the title sentence depends on Noti and decision together, and
     * tapping a row opens a company screen or looks up a product.
     */
    public class MyActionAdaptera extends BaseAdapter {
        int resource;
        Context context;
        LayoutInflater inflater;
        String temp;
        ArrayList<MyActionItem> data;
        /**
         * Three font weights: tf for names, light for verbs, prices and joining words, regu for
         * the message and time lines.
         */
        Typeface tf, light, regu;
        imgldr il;

        public MyActionAdaptera(Activity activity, int resource,
                                ArrayList<MyActionItem> d1) {

            this.context = activity;
            this.resource = resource;
            this.data = d1;
            il = new imgldr(context);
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
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here looks rows up by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Rows are always inflated anew; convertView is not reused
            View row = null;
            Viewholder holder = null;

            // row was just set to null, so this block runs on every call.
            if (row == null) {
                // The inflater is taken from the activity, not from the stored context.
                inflater = (LayoutInflater) UserProfile.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false, so the parent only supplies layout params and the row is
                // returned unattached.
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();

                // The holder is bound to the item at this position; rawClick reads it later to
                // decide which screen to open.
                holder.itemholder = data.get(position);
                holder.title = (TextView) row
                        .findViewById(R.id.raw_myaction_title);
                holder.msg = (TextView) row.findViewById(R.id.raw_myaction_msg);
                holder.time = (TextView) row.findViewById(R.id.raw_myaction_time);
                holder.Img = (ImageView) row.findViewById(R.id.raw_myaction_img);
                holder.fb = (ImageView) row.findViewById(R.id.raw_myaction_fb);
                holder.twitter = (ImageView) row
                        .findViewById(R.id.raw_myaction_twitter);
                holder.email = (ImageView) row
                        .findViewById(R.id.raw_myaction_mail);
                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_myaction);
                // The title gets its fonts from spans below rather than from setTypeface.
                holder.msg.setTypeface(regu);
                holder.time.setTypeface(regu);

                // Only a y flag changes an icon; for any other value the layout's own visibility
                // stands.
                if (holder.itemholder.getFb().equals("y")) {
                    holder.fb.setVisibility(View.VISIBLE);
                }
                if (holder.itemholder.getTwitter().equals("y")) {
                    holder.twitter.setVisibility(View.VISIBLE);
                }
                if (holder.itemholder.getEmail().equals("y")) {
                    holder.email.setVisibility(View.VISIBLE);
                }

                String p;
                SpannableStringBuilder SS;
                String temp1;

                // Company notification with decision 1. Example: price 5 and title Tea give
                // Contributed $5 to Tea; with temp length 11 the spans cover 0 to 11 (verb), 12 to
                // 14 ($5, red), 15 to 17 (to) and 18 to the end (name, bold).
                if (holder.itemholder.getNoti().equals("y")
                        && holder.itemholder.getDecision().equals("1")) {
                    temp = "Contributed";
                    p = holder.itemholder.getPrice();
                    // A JSON null price arrives as the text null and is shown as $$, so the red
                    // span reads $$$; the offsets use p's length, so they still line up.
                    if (p.equals("null")) {
                        p = "$$";
                    }
                    temp1 = temp + " " + "$" + p + " to "
                            + holder.itemholder.getTitle();

                    // The message line carries the notification text unchanged.
                    holder.msg.setText(holder.itemholder.getMsg());

                    SS = new SpannableStringBuilder(temp1);

                    SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                            0, temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", light, "#FD0130"),
                            temp.length() + 1, temp.length() + 1 + p.length()
                            + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                            temp.length() + 1 + p.length() + 2, temp.length() + 1
                            + p.length() + 4,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", tf, "#1E1E1E"),
                            temp.length() + 1 + p.length() + 5, temp1.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    holder.title.setText(SS);
                }

                // Same layout and offsets as the contributed case, with Diverted as the verb; its
                // length of 8 moves every later span three places left.
                if (holder.itemholder.getNoti().equals("y")
                        && holder.itemholder.getDecision().equals("-1")) {
                    temp = "Diverted";
                    p = holder.itemholder.getPrice();
                    if (p.equals("null")) {
                        p = "$$";
                    }
                    temp1 = temp + " " + "$" + p + " to "
                            + holder.itemholder.getTitle();

                    holder.msg.setText(holder.itemholder.getMsg());

                    SS = new SpannableStringBuilder(temp1);

                    SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                            0, temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", light, "#FD0130"),
                            temp.length() + 1, temp.length() + 1 + p.length()
                            + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                            temp.length() + 1 + p.length() + 2, temp.length() + 1
                            + p.length() + 4,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", tf, "#1E1E1E"),
                            temp.length() + 1 + p.length() + 5, temp1.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    holder.title.setText(SS);
                }

                // Product decision 1: only the verb and the bold name. Example: Supported Tea
                // gives spans 0 to 9 and 10 to 13.
                if (holder.itemholder.getNoti().equals("n")
                        && holder.itemholder.getDecision().equals("1")) {
                    temp = "Supported";
                    temp1 = temp + " " + holder.itemholder.getTitle();
                    // Here the message line also starts with the verb, followed by the campaign
                    // title or nothing.
                    holder.msg.setText(temp + " " + holder.itemholder.getMsg());
                    SS = new SpannableStringBuilder(temp1);

                    SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                            0, temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", tf, "#1E1E1E"),
                            temp.length() + 1, temp1.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    holder.title.setText(SS);
                }

                // Product decision -1, shown as Avoided plus the name; any decision other than 1
                // or -1 matches none of the four blocks and leaves title and message as the layout
                // has them.
                if (holder.itemholder.getNoti().equals("n")
                        && holder.itemholder.getDecision().equals("-1")) {
                    temp = "Avoided";
                    temp1 = temp + " " + holder.itemholder.getTitle();
                    SS = new SpannableStringBuilder(temp1);

                    holder.msg.setText(temp + " " + holder.itemholder.getMsg());
                    SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                            0, temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    SS.setSpan(new CustomTypefaceSpan1("", tf, "#1E1E1E"),
                            temp.length() + 1, temp1.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    holder.title.setText(SS);
                }

                // created_at must be a string of digits that fits in a long; anything else makes
                // parseLong throw out of getView.
                holder.time.setText(Utils.getDateCurrentTimeZone(Long
                        .parseLong(holder.itemholder.getCreated_at())));

                il.DisplayImage(holder.itemholder.getImg(), holder.Img);
            }
            // The click listener is attached to the row's container after binding, once per
            // getView call.
            rawClick(holder);
            return row;
        }

        /**
         * Company notifications set the static Utils.company_id and open AvoidCompany; other rows
         * store the product id and run Lookup, which opens AvoidProducts only if the response has
         * a product.
         */
        private void rawClick(final Viewholder holder) {
            holder.raw.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (holder.itemholder.getNoti().equals("y")) {
                        Utils.company_id = holder.itemholder.getId();
                        Intent i = new Intent(UserProfile.this,
                                AvoidCompany.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.pull_in_right,
                                R.anim.push_out_left);
                    } else {
                        ProductID = holder.itemholder.getId();
                        new Lookup().execute();
                    }
                }
            });
        }

        /**
         * Holds the views found in one inflated row and the item it shows; a new one is built for
         * every row.
         */
        class Viewholder {
            TextView title, msg, time;
            ImageView Img, fb, twitter, email;
            RelativeLayout raw;
            MyActionItem itemholder;
        }

    }

    /**
     * Makes a ListView inside a ScrollView as tall as all its rows, so the outer scroll view does
     * the scrolling. It sums each row's measured height, then adds divider height times row count
     * times 40. Example: three 100-pixel rows with a 1-pixel divider give 300 + 1*3*40 = 420.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            sv.setVisibility(View.VISIBLE);
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The width spec uses the list's current width in UNSPECIFIED mode; before the first
        // layout pass getWidth is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row comes from the adapter's getView, with the previous row passed back as
            // convertView.
            listItem = listAdapter.getView(i, listItem, listView);
            listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // An UNSPECIFIED height lets each row report its full natural height.
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The new height is written into the list's existing layout params and applied with
        // requestLayout.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount()) * (40));
        listView.setLayoutParams(params);
        listView.requestLayout();

        // Only when the scroll view is hidden: it is shown, and the scroll to top is posted so it
        // runs after layout, so the first filled view starts at the top.
        if (sv.getVisibility() == View.GONE) {
            sv.post(new Runnable() {
                public void run() {
                    sv.smoothScrollTo(0, 0);
                }
            });

            sv.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Renders DivertedItem rows as one styled sentence with price and product name, plus time and
     * product image; tapping a row looks the product up.
     */
    public class DivertAdapter extends BaseAdapter {
        int resource;
        Context context;
        LayoutInflater inflater;
        ArrayList<DivertedItem> data;
        Typeface tf, light, regu;
        imgldr il;

        public DivertAdapter(Activity activity, int resource,
                             ArrayList<DivertedItem> d1) {

            this.context = activity;
            this.resource = resource;
            this.data = d1;
            il = new imgldr(context);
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
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Rows are always inflated anew; convertView is not reused
            View row = null;
            Viewholder holder = null;

            if (row == null) {
                inflater = (LayoutInflater) UserProfile.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();

                holder.itemholder = data.get(position);
                holder.Msg = (TextView) row.findViewById(R.id.raw_div_msg);
                holder.Time = (TextView) row.findViewById(R.id.raw_div_time);
                holder.Img = (ImageView) row.findViewById(R.id.raw_div_img);
		holder.raw=(RelativeLayout) row.findViewById(R.id.raw_div);
                // The sentence gets its fonts from spans; only the time line uses setTypeface.
                holder.Time.setTypeface(light);

                // Example: price 5 and product Tea give Avoided spending $5 on Tea (length 26).
                // With avoid length 16 the spans cover 0 to 16, 17 to 20 ($5 and the following
                // space, red), 20 to 23 (on and its space) and 23 to 26 (name, bold, counted back
                // from the end).
                String avoid = "Avoided spending";
                String price = holder.itemholder.getPrice();
                // A JSON null price becomes $$, shown as $$$.
                if (price.equals("null")) {
                    price = "$$";
                }
                String prdct = holder.itemholder.getProduct_name();
                String temp = avoid + " " + "$" + price + " on " + prdct;

                SpannableStringBuilder SS = new SpannableStringBuilder(temp);

                SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"), 0,
                        avoid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                SS.setSpan(new CustomTypefaceSpan1("", light, "#FD0130"),
                        avoid.length() + 1, avoid.length() + 2 + price.length()
                        + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                SS.setSpan(new CustomTypefaceSpan1("", light, "#1E1E1E"),
                        avoid.length() + 2 + price.length() + 1, avoid.length() + 2
                        + price.length() + 4,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                SS.setSpan(new CustomTypefaceSpan1("", tf, "#1E1E1E"),
                        temp.length() - prdct.length(), temp.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.Msg.setText(SS);
                // Same requirement as the action rows: created_at must parse as a long.
                holder.Time.setText(Utils.getDateCurrentTimeZone(Long
                        .parseLong(holder.itemholder.getCreated_at())));

                il.DisplayImage(holder.itemholder.getProduct_image_url(),
                        holder.Img);
            }
            rawClick(holder);
            return row;
        }

	/**
	 * Every diverted row is a product, so a tap always stores its product id and runs Lookup.
	 */
	private void rawClick(final Viewholder holder){
		holder.raw.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			ProductID = holder.itemholder.getProduct_id();
    			 new Lookup().execute();
    		}
    	});
    }
        /**
         * Per-row view references plus the bound item; raw is the clickable container.
         */
        class Viewholder {
            TextView Msg, Time;
            ImageView Img;
	    RelativeLayout raw;
            DivertedItem itemholder;
        }

    }

    /**
     * Parses DivertAry into list1 and shows it with DivertAdapter. Each entry needs product and
     * user objects; the user fields are stored in the item, but the row shows only product, price
     * and time.
     */
    void getDiverted() {
        try {

            String product_id, product_name, product_image_url, user_id, username, avatar_url, price, decision, created_at;

            JSONArray jAry1 = new JSONArray(DivertAry);

            for (int i = 0; i < jAry1.length(); i++) {
                JSONObject jo = jAry1.getJSONObject(i);

                JSONObject Prdct = jo.getJSONObject("product");
                JSONObject User = jo.getJSONObject("user");

                product_id = Prdct.getString("id");
                product_name = Prdct.getString("name");
                product_image_url = Prdct.getString("image_url");

                user_id = User.getString("id");
                username = User.getString("username");
                avatar_url = User.getString("avatar_url");

                price = jo.getString("price");
                decision = jo.getString("decision");
                created_at = jo.getString("created_at");

                // DivertedItem takes price first, then product id, name and image, user id, name
                // and avatar, decision and time.
                list1.add(new DivertedItem(price, product_id, product_name,
                        product_image_url, user_id, username, avatar_url,
                        decision, created_at));

            }

            // As in getAction, a parse error skips setAdapter and the height update.
            DivertAdapter adp = new DivertAdapter(UserProfile.this,
                    R.layout.raw_diverted, list1);
            lv.setAdapter(adp);
            setListViewHeightBasedOnChildren(lv);
            if (list1.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AirbrakeNotifier.notify(e);
        }

    }

    /**
     * Fetches the viewed user's profile and fills the screen. doInBackground only builds the token
     * pair; the request itself starts in onPostExecute through Utilities.postData, and the Handler
     * callback does the parsing.
     */
    class getProfile extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        /**
         * Scratch fields for the action loop in the response handler.
         */
        String title, id, img, price, msg, created_at, Noti, fb, twitter, email,
                decision;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD stays up until the response handler dismisses it on success or on error; its
            // cancel listener is empty.
            mProgressHUD = ProgressHUD.show(UserProfile.this, "", true, true,
                    new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            pair = new ArrayList<NameValuePair>();

            // The token may be empty for a user who is not logged in; the request is sent either
            // way.
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    UserProfile.this, "token", "")));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The URL is Utils.URL, Utils.U31 and the viewed user's id joined. The Handler is
            // created here on the main thread, so its callback runs there too.
            Utilities.postData(Utils.URL + Utils.U31 + Utils.user_id,
                    pair, new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message message) {
                            Bundle response = message.getData();
                            // An empty error string means success; anything else dismisses the HUD
                            // and shows the network error dialog.
                            if (response.getString("error").length() == 0) {
                                final String JsonString = response
                                        .getString("data");
                                Log.e("Response", JsonString);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Main is shown and the HUD dismissed before parsing, so a
                                        // parse failure still leaves the screen visible.
                                        Main.setVisibility(View.VISIBLE);
                                        mProgressHUD.dismiss();

                                        try {

                                            jo = new JSONObject(JsonString);

                                            if (jo.has("follower_count")) {

                                            }

                                            // Follower and following counts are shown as the
                                            // server sent them.
                                            tvFollowers.setText(jo
                                                    .getString("follower_count"));
                                            tvFollowing.setText(jo
                                                    .getString("following_count"));

                                            // The label defaults to follow; it switches to
                                            // following when is_logged_in_user_following is
                                            // present with anything other than the text false.
                                            tvfollow.setText(getResources()
                                                    .getString(R.string.follow));
                                            if (jo.has("is_logged_in_user_following")) {
                                                if(jo
                                                        .getString("is_logged_in_user_following").equals("false")) {
                                                    tvfollow.setText(getResources()
                                                            .getString(R.string.follow));
                                                }
                                                else{
                                                    tvfollow.setText(getResources()
                                                    .getString(R.string.following));
                                                }

                                            }

                                            JSONObject User = jo
                                                    .getJSONObject("user");

                                            // When the profile's username matches the stored
                                            // username, it is the logged-in user's own profile, so
                                            // the settings menu and follow button are hidden.
                                            if (User
                                                    .getString("username")
                                                    .equals(Utils
                                                            .getSharedData(
                                                                    UserProfile.this,
                                                                    "username",
                                                                    ""))) {
                                                findViewById(R.id.set)
                                                        .setVisibility(
                                                                View.INVISIBLE);
                                                btnFollow.setVisibility(View.GONE);
                                            }
                                            title1.setText(""
                                                    + User.getString("username"));
                                            Utils.another_user_name = User.getString("username");


                                            // optString gives an empty string for a missing
                                            // avatar_url key, and then no full-screen listener is
                                            // set.
                                            String userAvatar = User.optString("avatar_url");
                                            if (userAvatar.length() > 0) {
                                                addUserProfileImageClickListener(userAvatar);
                                            }

                                            // The avatar URL always goes to displayImage; only a
                                            // successful load starts the blur task.
                                            imageLoader
                                                    .displayImage(
                                                            userAvatar,
                                                            ProfileImg,
                                                            new ImageLoadingListener() {

                                                                @Override
                                                                public void onLoadingStarted(
                                                                        String arg0,
                                                                        View arg1) {
                                                                }

                                                                @Override
                                                                public void onLoadingFailed(
                                                                        String arg0,
                                                                        View arg1,
                                                                        FailReason arg2) {

                                                                }

                                                                @Override
                                                                public void onLoadingComplete(
                                                                        String arg0,
                                                                        View arg1,
                                                                        Bitmap arg2) {

                                                                    // Blur the avatar into the cover background
                                                                    DownloadTask d = new DownloadTask(
                                                                            UserProfile.this);
                                                                    d.execute(arg2);
                                                                }

                                                                @Override
                                                                public void onLoadingCancelled(
                                                                        String arg0,
                                                                        View arg1) {

                                                                }
                                                            });

                                            // actions, diverted and messages_sent must all be
                                            // arrays; their texts are saved for the tabs, and a
                                            // missing one throws before the action list below is
                                            // built.
                                            JSONArray jAry = jo
                                                    .getJSONArray("actions");
                                            tvActionNo.setText("" + jAry.length());
                                            ActionAry = jAry.toString();

                                            JSONArray jAry1 = jo
                                                    .getJSONArray("diverted");
                                            DivertAry = jAry1.toString();
                                            // The diverted tab's count shows the server's
                                            // diverted_sum after a dollar sign, not the array
                                            // length.
                                            tvDiverNo.setText("$"
                                                    + jo.getString("diverted_sum"));

                                            JSONArray jAry2 = jo
                                                    .getJSONArray("messages_sent");
                                            // The middle tab counts messages_sent entries.
                                            tvSpentNo.setText("" + jAry2.length());
                                            msgAry = jAry2.toString();

                                            // Same parsing as getAction, written out here; inside
                                            // the loop jo names the action entry and hides the
                                            // field, which refers to the whole profile again after
                                            // the loop.
                                            for (int i = 0; i < jAry.length(); i++) {
                                                JSONObject jo = jAry.getJSONObject(i);
                                                if (jo.has("company_notification")) {
                                                    JSONObject jo1 = jo
                                                            .getJSONObject("company_notification");
                                                    JSONObject CMP = jo1
                                                            .getJSONObject("company");

                                                    Noti = "y";
                                                    price = jo
                                                            .getString("price");

                                                    id = CMP.getString("id");
                                                    img = CMP.getString("image_url");
                                                    title = CMP.getString("name");
                                                    msg = jo1.getString("message");
                                                    if (jo1.getString(
                                                            "contact_methods")
                                                            .equals("null")) {
                                                        fb = "n";
                                                        twitter = "n";
                                                        email = "n";
                                                    } else {
                                                        JSONArray ja = jo1
                                                                .getJSONArray("contact_methods");
                                                        fb = ja.toString().contains(
                                                                "facebook") ? "y"
                                                                : "n";
                                                        twitter = ja.toString()
                                                                .contains("twitter") ? "y"
                                                                : "n";
                                                        email = ja.toString()
                                                                .contains("email") ? "y"
                                                                : "n";
                                                    }

                                                    created_at = jo
                                                            .getString("created_at");

                                                    decision = jo
                                                            .getString("decision");
                                                } else {
                                                    JSONObject Prdct = jo
                                                            .getJSONObject("product");

                                                    if (!jo.getString("campaign")
                                                            .equals("null")) {
                                                        JSONObject Camp = jo
                                                                .getJSONObject("campaign");
                                                        msg = Camp.getString("title");
                                                    } else {
                                                        msg = "";
                                                    }
                                                    Noti = "n";
                                                    price = jo
                                                            .getString("price");
                                                    id = Prdct.getString("id");
                                                    img = Prdct
                                                            .getString("image_url");
                                                    title = Prdct.getString("name");

                                                    fb = "n";
                                                    twitter = "n";
                                                    email = "n";

                                                    created_at = jo
                                                            .getString("created_at");

                                                    decision = jo
                                                            .getString("decision");
                                                }
                                                list.add(new MyActionItem(id, price,
                                                        img, title, msg,
                                                        created_at, fb, twitter,
                                                        email, Noti, decision));

                                            }

                                            // This first display of tab1 uses the same adapter and
                                            // height steps as getAction.
                                            MyActionAdaptera adp = new MyActionAdaptera(
                                                    UserProfile.this,
                                                    R.layout.raw_my_action, list);
                                            lv.setAdapter(adp);
                                            setListViewHeightBasedOnChildren(lv);
                                            if (list.size() == 0) {
                                                noData.setVisibility(View.VISIBLE);
                                            } else {
                                                noData.setVisibility(View.GONE);
                                            }

                                            // Checked after the list, so for a protected account
                                            // the empty overlay is shown over any rows, with its
                                            // own image and the protected_user text.
                                            if (jo.has("protected_account")
                                                    && jo.getString("protected_account")
                                                    .equals("true")) {
                                                noData.setVisibility(View.VISIBLE);
                                                noAction.setBackgroundResource(R.drawable.no_friends1);
                                                ((TextView) findViewById(R.id.tvNoAction0))
                                                        .setVisibility(View.VISIBLE);
                                                ((TextView) findViewById(R.id.tvNoAction))
                                                        .setText(getResources()
                                                                .getString(
                                                                        R.string.protected_user));

                                            }

                                        } catch (Exception e) {
                                            AirbrakeNotifier.notify(e);
                                        }

                                    }
                                });
                            } else {
                                // On error the HUD is dismissed directly, since this callback
                                // already runs on the main thread.
                                mProgressHUD.dismiss();
                                Utilities
                                        .ShowErrorMessage(
                                                "Error",
                                                getString(R.string.network_disconnect),
                                                UserProfile.this);

                            }

                            // Returning false leaves the message to the Handler's own
                            // handleMessage, which does nothing for a plain Handler.
                            return false;
                        }
                    }));
            super.onPostExecute(result);
        }
    }

    /**
     * Sends a block request for the viewed user with the login token. On success only the HUD is
     * dismissed; the response is logged but not parsed.
     */
    class getBlock extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(UserProfile.this, "", true, true,
                    new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            pair = new ArrayList<NameValuePair>();

            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    UserProfile.this, "token", "")));
            // Utils.user_id is the same id the profile was loaded with.
            pair.add(new BasicNameValuePair("user_id", Utils.user_id));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.U44, pair, new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle response = msg.getData();

                            if (response.getString("error").length() == 0) {

                                final String JsonString = response
                                        .getString("data");
                                Log.e("Response", JsonString);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        mProgressHUD.dismiss();
                                    }

                                });
                            } else {
                                mProgressHUD.dismiss();
                                Utilities.ShowErrorMessage(
                                        "Error",
                                        getString(R.string.network_disconnect),
                                        UserProfile.this);
                            }

                            return false;
                        }

                    }));
            super.onPostExecute(result);
        }

    }

    /**
     * Follows the viewed user. The label flips to following only after the response parses as a
     * JSON object; an unparsable reply is reported and the label stays as it was.
     */
    class addFollow extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        String valid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(UserProfile.this, "", true, true,
                    new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            pair = new ArrayList<NameValuePair>();

            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    UserProfile.this, "token", "")));
            pair.add(new BasicNameValuePair("user_id", Utils.user_id));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onClick runs this task only when a token exists; the token is still read again in
            // doInBackground.
            Utilities.postData(Utils.URL + Utils.FOLLOW, pair, new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle response = msg.getData();

                            if (response.getString("error").length() == 0) {

                                final String JsonString = response
                                        .getString("data");
                                Log.e("Response", JsonString);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // The HUD goes first, so a parse failure cannot leave it
                                        // on screen.
                                        mProgressHUD.dismiss();
                                        try {

                                            jo = new JSONObject(JsonString);
                                            tvfollow.setText(getResources().getString(
                                                    R.string.following));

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
                                                UserProfile.this);
                            }

                            return false;
                        }

                    }));
            super.onPostExecute(result);
        }

    }

    /**
     * Unfollow counterpart: the same pairs go to Utils.UNFOLLOW, and on success the label returns
     * to follow. onClick runs it without checking for a token.
     */
    class addUnFollow extends AsyncTask<Void, Void, Void> {

        JSONObject jo;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        String valid;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(UserProfile.this, "", true, true,
                    new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            pair = new ArrayList<NameValuePair>();

            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    UserProfile.this, "token", "")));
            pair.add(new BasicNameValuePair("user_id", Utils.user_id));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utilities.postData(Utils.URL + Utils.UNFOLLOW, pair, new Handler(
                    new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle response = msg.getData();

                            if (response.getString("error").length() == 0) {

                                final String JsonString = response
                                        .getString("data");
                                Log.e("Response", JsonString);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        mProgressHUD.dismiss();
                                        try {

                                            jo = new JSONObject(JsonString);
                                            tvfollow.setText(getResources().getString(
                                                    R.string.follow));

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
                                                UserProfile.this);
                            }

                            return false;
                        }

                    }));
            super.onPostExecute(result);
        }

    }

    /**
     * Looks up the product in ProductID and opens AvoidProducts when the response contains one.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(UserProfile.this, "", true, true,
                    new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            pair = new ArrayList<NameValuePair>();
            // ProductID is read here on the background thread, not at the moment execute was
            // called.
            pair.add(new BasicNameValuePair("product_id", ProductID));
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(
                    UserProfile.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Unlike the other tasks, super.onPostExecute runs before the request starts; the
            // order does not matter because the base method does nothing.
            super.onPostExecute(result);

            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle response = msg.getData();

                            if (response.getString("error").length() == 0) {

                                final String JsonString = response
                                        .getString("data");
                                UserProfile.this.runOnUiThread(new Runnable() {
                                    public void run() {

                                        mProgressHUD.dismiss();
                                        try {
                                            jo = new JSONObject(JsonString);
                                            // The full response text is stored in the static
                                            // Utils.JSON_SCAN before the screen changes.
                                            Utils.JSON_SCAN = jo.toString();
                                        } catch (Exception e) {
                                            AirbrakeNotifier.notify(e);
                                        }
                                        try {

                                            // jo stays null if parsing failed above; in that case,
                                            // or when there is no product key, a try-again toast
                                            // is shown instead.
                                            if (jo != null && jo.has("product")) {

                                                Intent i = new Intent(
                                                        UserProfile.this,
                                                        AvoidProducts.class);
                                                startActivity(i);
                                                overridePendingTransition(
                                                        R.anim.pull_in_right,
                                                        R.anim.push_out_left);

                                            } else {
                                                Toast.makeText(
                                                        UserProfile.this,
                                                        getResources().getString(
                                                                R.string.tryAgain),
                                                        Toast.LENGTH_LONG).show();
                                            }

                                        } catch (Exception ex) {
                                            AirbrakeNotifier.notify(ex);
                                        }
                                    }
                                });
                            } else {
                                // Errors show the same network dialog as every other task here.
                                mProgressHUD.dismiss();
                                Utilities
                                        .ShowErrorMessage(
                                                "Error",
                                                getString(R.string.network_disconnect),
                                                UserProfile.this);
                            }
                            return false;

                        }
                    }));

        }

    }

    /**
     * Blurs a loaded avatar and sets it as the cover background; only the first bitmap passed to
     * execute is used.
     */
    class DownloadTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(Bitmap... arg0) {

            Bitmap bit = null;
            try {

                int width = arg0[0].getWidth();
                int height = arg0[0].getHeight();

                int nwidth = arg0[0].getWidth() ;
                int nheight = arg0[0].getHeight() ;
                GaussianFilter filterA = new GaussianFilter();
                // Radius of 10 pixels; afterwards srcA becomes the new bitmap at the source's
                // width and height.
                filterA.setRadius(10);
                int[] srcA = AndroidUtils.bitmapToIntArray(arg0[0]);
                filterA.filter(srcA, width, height);
                // ARGB_8888 takes four bytes per pixel, twice the RGB_565 used when loading the
                // avatar.
                bit = Bitmap.createBitmap(srcA, nwidth, nheight,
                        Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                // On any failure the result stays null and is still handed to onPostExecute.
                AirbrakeNotifier.notify(e);
            }

            return bit;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where changing cover's background is allowed.
            cover.setBackgroundDrawable(new BitmapDrawable(UserProfile.this
                    .getResources(), result));

        }

    }

    /**
     * Plays the slide-back pair after finishing, the reverse of the pull_in_right and
     * push_out_left used when this screen opens others.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
