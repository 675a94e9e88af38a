/*
 * Drives a home screen that shows up to three recent user actions, five campaign tiles, a
 * horizontal campaign list and a horizontal product list, all built from one JSON answer.
 * onCreateView either posts for fresh data with gethomedata, which stores the answer text in
 * Utils.JSON_HOME, or rebuilds from that stored text with gethomedata1. Swipe-refresh and the
 * Near/Global switch rerun gethomedata, and the Near path adds latitude and longitude. Taps hand
 * their target to other screens through static Utils fields (camp_id, ACTIONID, user_id, TITLE)
 * set just before each activity or fragment starts.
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
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.Invitefrnd;
import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.activities.UserAccountActivity;
import com.bridevel.android.bean.ProductCampItem;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.GPSTracker;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ObservableScrollView;
import com.bridevel.android.constant.PermissionUtil;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.ScrollViewListener;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.parser.JSONParser;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, ScrollViewListener {

    /**
     * Campaign items behind lv1's CampAdapter. Being static, it is one list shared by every
     * instance of this fragment and by any other code that reads it. gethomedata clears and
     * refills it itself, while gethomedata1 only appends, so it depends on onCreateView clearing
     * the list before starting it.
     */
    public static ArrayList<ProductCampItem> prdctcamp = new ArrayList<ProductCampItem>();
    /**
     * The one permission asked for when the user picks Near; requestLocationPermissions passes
     * this array to requestPermissions.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code that ties requestPermissions to onRequestPermissionsResult; any other code that
     * reaches that method is passed to the superclass.
     */
    private static final int REQUEST_LOCATION = 4;

    /**
     * Static, so it holds the activity from onCreateView until onDestroy sets it to null.
     * onCreateView uses it only to reach the assets for the four typefaces.
     */
    private static Context mContext;
    /**
     * Inflated once. Later onCreateView calls return this same view, so the lists, texts and
     * adapters built earlier are still in place when the view is shown again.
     */
    View rootView;
    /**
     * Both loaders make this section visible once they handle an answer, whether or not the answer
     * reports success.
     */
    LinearLayout HOME;
    /*Action Task*/
    TextView tvUser1, tvUser2, tvUser3;
    /**
     * Action ids of the three action rows, taken from each row's action_id. Comment, row and like
     * taps copy the matching one into Utils.ACTIONID before starting their task or activity.
     */
    String id1, id2, id3;
    /**
     * User ids of the three action rows. An avatar tap copies the matching one into Utils.user_id
     * before opening UserProfile; each stays null until an answer fills that row.
     */
    String u1, u2, u3;
    TextView time1, time2, time3;
    TextView tvTask1, tvTask2, tvTask3;
    TextView tvInfo1, tvInfo2, tvInfo3;
    TextView tvCmp1, tvCmp2, tvCmp3;
    TextView tvLike1, tvLike2, tvLike3;
    TextView tvComment1, tvComment2, tvComment3;
    TextView t_title1, t_title2, t_title3, t_title4, t_title5;
    TextView t_name1, t_name2, t_name3, t_name4, t_name5;
    ImageView ti1, ti2, ti3, ti4, ti5;
    CustomImage avtar1, avtar2, avtar3;
    TextView tvNear, tvGlobal, see1, see2, see3;
    /**
     * Near/Global switch buttons and the three see-more rows; the switch buttons go to onClick,
     * while the see-more rows have their own listeners set in initComp.
     */
    RelativeLayout btnNear, btnGlobal, seeMore1, seeMore2, seeMore3;
    /**
     * The five campaign tiles. Tile k opens the campaign at C_id index k-1, which is the same
     * index showTiles uses to fill or hide it.
     */
    RelativeLayout t1, t2, t3, t4, t5;
    RelativeLayout act1, act2, act3;
    /*Action*/
    ImageView logo11, logo12, logo13;
    ImageView logo21, logo22, logo23;
    ImageView logo31, logo32, logo33;
    /**
     * Switch image swapped between switch_near and switch_global whenever the Near/Global choice
     * changes.
     */
    ImageView header;
    /**
     * Its height is set to half of Utils.width in initComp.
     */
    RelativeLayout relhor;
    /**
     * Coordinates kept as text from String.valueOf(double). gethomedata sends them as lat and lng
     * only while Near is true.
     */
    String latitude, longitude;
    /*CAmpaign*/
    ArrayList<String> C_id;
    /**
     * Parallel lists: index i of every C_ list describes the i-th campaign of the last answer. All
     * eight are added to and cleared together, and showTiles reads them by the same index.
     */
    ArrayList<String> C_title;
    ArrayList<String> C_member;
    ArrayList<String> C_domain;
    ArrayList<String> C_url;
    ArrayList<String> C_popul;
    ArrayList<String> C_name;
    ArrayList<String> C_color;
    /**
     * Product rows behind lv's ProductAdapter, and the source of ProductID on a tap. Both loaders
     * append to it and never clear it, so every caller clears it before starting a load.
     */
    ArrayList<ProductItem> prdctList = new ArrayList<ProductItem>();
    /**
     * lv lists products and lv1 lists campaigns; each gets a new adapter after every handled
     * answer.
     */
    HorizontalListView lv, lv1;
    /**
     * Set from the tapped product just before Lookup starts; Lookup reads it in doInBackground.
     */
    String ProductID;
    /**
     * The loading HUD of gethomedata, created only when LoadMore is 0. Lookup and gethomedata1
     * declare their own fields of this name, which shadow this one inside those tasks.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Created in onCreateView with the activity. The tiles and the action avatars pass their image
     * URLs and views to it.
     */
    imgldr il;
    /**
     * Which like label (1, 2 or 3) the next like or unlike answer updates. A like tap sets it
     * before starting the task; the value 0 it starts with matches no label.
     */
    int temp = 0;
    /**
     * Loaded from asset font files in onCreateView before initComp runs: tf from the bold file,
     * tf1 from the light file, regu from the regular file and cor from a fourth file.
     */
    Typeface tf, tf1, regu, cor;
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * True after a Near load starts; it makes gethomedata add lat and lng. Only the Global button
     * sets it back to false.
     */
    boolean Near = false;
    /**
     * 1 while a swipe refresh is loading, otherwise 0. With 0, gethomedata shows and later
     * dismisses the HUD; with 1 it skips the HUD, stops the swipe spinner instead and sets this
     * back to 0.
     */
    int LoadMore = 0;
    SwipeRefreshLayout swipeLayout;
    /**
     * Token read from the shared data key "token" in onCreate and read again on each profile icon
     * tap.
     */
    private String userToken;
    private ImageView imgUserProfile;
    /**
     * Reports scroll changes to onScrollChanged, which closes any tooltip.
     */
    private ObservableScrollView scrollView1 = null;

    public HomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the StrictMode thread policy of the calling thread, which is the main thread
        // for onCreate, with one that permits every operation. StrictMode therefore flags no disk
        // or network use made on that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Registers AirbrakeNotifier for the activity with a key read from a string resource. The
        // like tasks, Lookup and both loaders report the exceptions they catch through its notify
        // method.
        AirbrakeNotifier.register(getActivity(), (getResources().getString(R.string.airbrake)));
        // pass information to AirbrakeNotifier
        userToken = Utils.getSharedData(getActivity(), "token", "");
        // The token is read with an empty default, so this map always has a "token" entry, even
        // before any login.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", userToken);
        AirbrakeNotifier.setExtraData(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything in this block runs only on the first call. Later calls reuse rootView and
        // only rebind the profile icon below, so no load starts again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home, container, false);
            // Below API level 19 the relativeLayout40 section is set GONE, so it takes no space in
            // the layout.
            if (Build.VERSION.SDK_INT < 19) {
                ((RelativeLayout) rootView.findViewById(R.id.relativeLayout40)).setVisibility(View.GONE);
            }
            // mContext is static; it is set here and nulled in onDestroy.
            mContext = getActivity();
            il = new imgldr(getActivity());
            /*CAmpaign List*/

            C_id = new ArrayList<>();
            C_title = new ArrayList<>();
            C_member = new ArrayList<>();
            C_popul = new ArrayList<>();
            C_domain = new ArrayList<>();
            C_name = new ArrayList<>();
            C_color = new ArrayList<>();
            C_url = new ArrayList<>();

            // The typefaces must exist before initComp, which applies them to the text views. The
            // two adapters load their own copy of the light face.
            tf = Typeface.createFromAsset(mContext.getResources().getAssets(), "Biko_Bold.otf");
            tf1 = Typeface.createFromAsset(mContext.getResources().getAssets(), "Biko_Light.otf");
            regu = Typeface.createFromAsset(mContext.getResources().getAssets(), "Biko_Regular.otf");
            cor = Typeface.createFromAsset(mContext.getResources().getAssets(), "Corbert_Regular.otf");

            // initComp looks up tvs, tvc and tvp through the rootView field rather than its
            // argument, so rootView must be assigned before this call.
            initComp(rootView);

            scrollView1 = (ObservableScrollView) rootView.findViewById(R.id.scroll);
            // The scroll listener is this fragment; every scroll step closes the tooltip.
            scrollView1.setScrollViewListener(this);

            // An empty Utils.JSON_HOME means no answer has been stored yet, so gethomedata posts
            // for one; otherwise gethomedata1 rebuilds the screen from the stored text with no
            // request. In both cases list, prdctcamp and prdctList are cleared first, because the
            // product list is only appended to.
            if (Utils.JSON_HOME.equalsIgnoreCase("")) {
                list.clear();
                prdctcamp.clear();
                prdctList.clear();
                new gethomedata().execute();
            } else {
                list.clear();
                prdctcamp.clear();
                prdctList.clear();
                new gethomedata1().execute();
            }

            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // LoadMore = 1 makes gethomedata skip the HUD and stop the swipe spinner when
                    // its answer arrives. Only list and prdctList are cleared here; gethomedata
                    // clears the campaign lists and prdctcamp itself just before refilling them.
                    LoadMore = 1;
                    list.clear();
                    prdctList.clear();
                    new gethomedata().execute();
                }
            });

            // Scheme colors for animation
            swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        // Looked up and bound on every call, including calls that return the cached rootView.
        imgUserProfile = (ImageView) rootView.findViewById(R.id.imgUserProfile);
        imgUserProfile.setOnClickListener(onUserProfileIconClickListener);
        return rootView;
    }

    /**
     * Finds every view used later, sets typefaces and wires clicks. Tiles, Near/Global buttons,
     * action rows, like and comment labels and the invite row go to this fragment's onClick. The
     * see-more rows, the avatars and both lists get their own listeners.
     */
    void initComp(View v) {
        tvNear = (TextView) v.findViewById(R.id.tvNear);
        tvGlobal = (TextView) v.findViewById(R.id.tvGlobal);

        HOME = (LinearLayout) v.findViewById(R.id.home);

        // lv shows the product rows; a tap there starts Lookup for that product.
        lv = (HorizontalListView) v.findViewById(R.id.prdctlist);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {
                    // position indexes prdctList, the list given to lv's ProductAdapter. Any
                    // exception, such as an index outside the list, is caught and ignored, and
                    // Lookup does not start.
                    ProductID = prdctList.get(position).getId().toString();
                    new Lookup().execute();
                } catch (Exception e) {

                }
            }
        });

        lv1 = (HorizontalListView) v.findViewById(R.id.campList);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {
                    // prdctcamp is the list behind lv1's CampAdapter, so position maps straight to
                    // a campaign. Its id reaches CampaignDetailActivity only through
                    // Utils.camp_id, since the intent has no extras.
                    Utils.camp_id = prdctcamp.get(position).getId().toString();
                    Intent inte = new Intent(getActivity(), CampaignDetailActivity.class);
                    startActivity(inte);
                    getActivity().overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                } catch (Exception e) {

                }
            }
        });

        tvUser1 = (TextView) v.findViewById(R.id.tvUser1);
        tvUser2 = (TextView) v.findViewById(R.id.tvUser2);
        tvUser3 = (TextView) v.findViewById(R.id.tvUser3);

        tvTask1 = (TextView) v.findViewById(R.id.tvActiondone1);
        tvTask2 = (TextView) v.findViewById(R.id.tvActiondone2);
        tvTask3 = (TextView) v.findViewById(R.id.tvActiondone3);

        tvInfo1 = (TextView) v.findViewById(R.id.tvInfo1);
        tvInfo2 = (TextView) v.findViewById(R.id.tvInfo2);
        tvInfo3 = (TextView) v.findViewById(R.id.tvInfo3);

        tvCmp1 = (TextView) v.findViewById(R.id.tvCmp1);
        tvCmp2 = (TextView) v.findViewById(R.id.tvCmp2);
        tvCmp3 = (TextView) v.findViewById(R.id.tvCmp3);

        tvLike1 = (TextView) v.findViewById(R.id.tvLike1);
        tvLike2 = (TextView) v.findViewById(R.id.tvLike2);
        tvLike3 = (TextView) v.findViewById(R.id.tvLike3);

        tvComment1 = (TextView) v.findViewById(R.id.tvComment1);
        tvComment2 = (TextView) v.findViewById(R.id.tvComment2);
        tvComment3 = (TextView) v.findViewById(R.id.tvComment3);

        time1 = (TextView) v.findViewById(R.id.tvTime1);
        time2 = (TextView) v.findViewById(R.id.tvTime2);
        time3 = (TextView) v.findViewById(R.id.tvTime3);

        see1 = (TextView) v.findViewById(R.id.see1);
        see2 = (TextView) v.findViewById(R.id.see2);
        see3 = (TextView) v.findViewById(R.id.see3);

        seeMore1 = (RelativeLayout) v.findViewById(R.id.tvSeemoreAction);
        seeMore2 = (RelativeLayout) v.findViewById(R.id.tvSeemoreCampaigns);
        seeMore3 = (RelativeLayout) v.findViewById(R.id.tvSeemoreProducts);

        btnGlobal = (RelativeLayout) v.findViewById(R.id.btnGlobal);
        btnNear = (RelativeLayout) v.findViewById(R.id.btnNear);

        t1 = (RelativeLayout) v.findViewById(R.id.t1);
        t2 = (RelativeLayout) v.findViewById(R.id.t2);
        t3 = (RelativeLayout) v.findViewById(R.id.t3);
        t4 = (RelativeLayout) v.findViewById(R.id.t4);
        t5 = (RelativeLayout) v.findViewById(R.id.t5);
        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        t4.setOnClickListener(this);
        t5.setOnClickListener(this);

        btnGlobal.setOnClickListener(this);
        btnNear.setOnClickListener(this);
        seeMore1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the tooltip, then asks the host activity to swap in ActionFragment. The
                // host must implement myInterface or the cast throws ClassCastException.
                removeTool();
                Fragment fr = new ActionFragment();
                myInterface ny = (myInterface) getActivity();
                ny.Replacefragment(fr);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
        seeMore2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Utils.TITLE is set to the section title before CampaignFragment replaces this
                // one. The products row below does the same with its own title and
                // ProductsFragment.
                Utils.TITLE = getString(R.string.trending_campaigns);
                removeTool();
                Fragment fr = new CampaignFragment();
                myInterface ny = (myInterface) getActivity();
                ny.Replacefragment(fr);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
        seeMore3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                removeTool();
                Utils.TITLE = getString(R.string.trending_products);
                Fragment fr = new ProductsFragment();
                myInterface ny = (myInterface) getActivity();
                ny.Replacefragment(fr);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });

        tvUser1.setTypeface(tf);
        tvUser2.setTypeface(tf);
        tvUser3.setTypeface(tf);

        // These three headers are looked up through rootView, not v; when initComp is called from
        // onCreateView both are the same view.
        TextView tvs = (TextView) rootView.findViewById(R.id.tvPositive);
        tvs.setTypeface(regu);
        TextView tvc = (TextView) rootView.findViewById(R.id.tvCampaigns);
        tvc.setTypeface(regu);
        TextView tvp = (TextView) rootView.findViewById(R.id.tvPrdct);
        tvp.setTypeface(regu);
        tvNear.setTypeface(tf);
        tvGlobal.setTypeface(tf);

        tvTask1.setTypeface(tf1);
        tvTask2.setTypeface(tf1);
        tvTask3.setTypeface(tf1);

        tvInfo1.setTypeface(tf1);
        tvInfo2.setTypeface(tf1);
        tvInfo3.setTypeface(tf1);

        tvCmp1.setTypeface(tf);
        tvCmp2.setTypeface(tf);
        tvCmp3.setTypeface(tf);

        see1.setTypeface(tf);
        see2.setTypeface(tf);
        see3.setTypeface(tf);


        tvLike1.setTypeface(regu);
        tvLike2.setTypeface(regu);
        tvLike3.setTypeface(regu);

        time1.setTypeface(tf1);
        time2.setTypeface(tf1);
        time3.setTypeface(tf1);

        tvComment1.setTypeface(regu);
        tvComment2.setTypeface(regu);
        tvComment3.setTypeface(regu);

        avtar1 = (CustomImage) v.findViewById(R.id.raw_follo_img);
        avtar2 = (CustomImage) v.findViewById(R.id.avtar2);
        avtar3 = (CustomImage) v.findViewById(R.id.avtar3);
        avtar1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                removeTool();
                // Utils.user_id receives u1, which stays null until an answer has filled the first
                // action row.
                Utils.user_id = u1;
                Log.e("UserId", String.valueOf(u1));
                Intent i = new Intent(getActivity(), UserProfile.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
        avtar2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                removeTool();
                Utils.user_id = u2;
                Intent i = new Intent(getActivity(), UserProfile.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
        avtar3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                removeTool();
                Utils.user_id = u3;
                Intent i = new Intent(getActivity(), UserProfile.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
        logo11 = (ImageView) v.findViewById(R.id.logo11);
        logo12 = (ImageView) v.findViewById(R.id.logo12);
        logo13 = (ImageView) v.findViewById(R.id.logo13);
        logo21 = (ImageView) v.findViewById(R.id.logo21);
        logo22 = (ImageView) v.findViewById(R.id.logo22);
        logo23 = (ImageView) v.findViewById(R.id.logo23);
        logo31 = (ImageView) v.findViewById(R.id.logo31);
        logo32 = (ImageView) v.findViewById(R.id.logo32);
        logo33 = (ImageView) v.findViewById(R.id.logo33);

        t_title1 = (TextView) v.findViewById(R.id.t1_title);
        t_title2 = (TextView) v.findViewById(R.id.t2_title);
        t_title3 = (TextView) v.findViewById(R.id.t3_title);
        t_title4 = (TextView) v.findViewById(R.id.t4_title);
        t_title5 = (TextView) v.findViewById(R.id.t5_title);

        t_name1 = (TextView) v.findViewById(R.id.t1_name);
        t_name2 = (TextView) v.findViewById(R.id.t2_name);
        t_name3 = (TextView) v.findViewById(R.id.t3_name);
        t_name4 = (TextView) v.findViewById(R.id.t4_name);
        t_name5 = (TextView) v.findViewById(R.id.t5_name);

        t_title1.setTypeface(regu);
        t_title2.setTypeface(regu);
        t_title3.setTypeface(regu);
        t_title4.setTypeface(regu);
        t_title5.setTypeface(regu);

        t_name1.setTypeface(tf1);
        t_name2.setTypeface(tf1);
        t_name3.setTypeface(tf1);
        t_name4.setTypeface(tf1);
        t_name5.setTypeface(tf1);

        ti1 = (ImageView) v.findViewById(R.id.ti1);
        ti2 = (ImageView) v.findViewById(R.id.ti2);
        ti3 = (ImageView) v.findViewById(R.id.ti3);
        ti4 = (ImageView) v.findViewById(R.id.ti4);
        ti5 = (ImageView) v.findViewById(R.id.ti5);


        header = (ImageView) v.findViewById(R.id.sw);
        relhor = (RelativeLayout) v.findViewById(R.id.relhor);
        // Half of the width stored in Utils.width; for example, 1080 gives a height of 540. It is
        // set during onCreateView, before the view is first laid out.
        relhor.getLayoutParams().height = Utils.width / 2;

        act1 = (RelativeLayout) v.findViewById(R.id.act1);
        act2 = (RelativeLayout) v.findViewById(R.id.act2);
        act3 = (RelativeLayout) v.findViewById(R.id.act3);

        // A row and its comment label both open CommentActivity for the same action id; the like
        // labels instead toggle like state through addLike or addUnLike.
        act1.setOnClickListener(this);
        act2.setOnClickListener(this);
        act3.setOnClickListener(this);
        tvLike1.setOnClickListener(this);
        tvLike2.setOnClickListener(this);
        tvLike3.setOnClickListener(this);
        tvComment1.setOnClickListener(this);
        tvComment2.setOnClickListener(this);
        tvComment3.setOnClickListener(this);

        // The invite row is matched in onClick by its id instead of by a stored field.
        View layoutInvitefrnd = v.findViewById(R.id.layoutInviteFriends);
        layoutInvitefrnd.setOnClickListener(this);
    }


    /** The five tiles show the first campaigns of C_; a tile with no campaign is hidden. */
    void showTiles() {
        RelativeLayout[] tiles = {t1, t2, t3, t4, t5};
        TextView[] names = {t_name1, t_name2, t_name3, t_name4, t_name5}, titles = {t_title1, t_title2, t_title3, t_title4, t_title5};
        ImageView[] images = {ti1, ti2, ti3, ti4, ti5};
        // Example: with three campaigns loaded, tiles 0 to 2 are filled and shown and tiles 3 and
        // 4 are set GONE. With seven campaigns only the first five are used.
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].setVisibility(i < C_id.size() ? View.VISIBLE : View.GONE);
            // Skipping here keeps the C_ reads below inside the lists, which all have the same
            // size as C_id.
            if (i >= C_id.size()) continue;
            names[i].setText(C_name.get(i).toString());
            // Category colors arrive without the leading "#": "48B9A7" becomes "#48B9A7". parseColor
            // throws IllegalArgumentException on anything but 6 or 8 hex digits.
            names[i].setBackgroundColor(Color.parseColor("#" + C_color.get(i).toString()));
            titles[i].setText(C_title.get(i).toString());
            // The C_domain entry is passed along with the image URL, the same field CampAdapter
            // gets through getDomainant_image_color.
            il.DisplayImageWithDominantColor(C_url.get(i).toString(), images[i], C_domain.get(i).toString());
        }
    }

    public void requestLocationPermissions() {
        // The activity must be attached here, because the log line calls toString on
        // getActivity().
        Log.e("whats the activity: ", " activity: " + getActivity().toString());
        // Both outcomes of the rationale check send the same request. The answer returns to this
        // fragment's onRequestPermissionsResult under REQUEST_LOCATION.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);

        } else {
            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Reached only when location permission is held, from onClick or from a granted permission
     * result. If GPSTracker reports a location, the labels are recolored, the coordinates stored
     * as text, the lists cleared and gethomedata started with Near set. Otherwise the tracker's
     * settings alert is shown, and Near and the lists stay as they were.
     */
    public void initializeNearMeTab() {
        Log.e("initilize NEAR ME TAB", "initalize near me tab");
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            Log.e("CAN GET LOCATION", "can get location: " + String.valueOf(gpsTracker.getLatitude()));
            tvNear.setTextColor(Color.parseColor("#ffffff"));
            tvGlobal.setTextColor(Color.parseColor("#EBB2A9"));
            // Stored before Near is set and the task starts, because gethomedata reads them in
            // doInBackground.
            latitude = String.valueOf(gpsTracker.getLatitude());
            longitude = String.valueOf(gpsTracker.getLongitude());
            list.clear();
            prdctList.clear();
            prdctcamp.clear();
            header.setImageResource(R.drawable.switch_near);
            Near = true;
            new gethomedata().execute();
        } else {
            gpsTracker.showSettingsAlert();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.e("on request permission:", "permission request");
        // Only REQUEST_LOCATION is handled here. A grant goes straight on to initializeNearMeTab,
        // and a denial shows the same settings alert that GPSTracker shows when it has no
        // location.
        if (requestCode == REQUEST_LOCATION) {
            // Request for location permission.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // permission has been granted, continue as usual
                initializeNearMeTab();
            } else {
                //permission is denied
                //give alert dialog
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                gpsTracker.showSettingsAlert();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click closes the tooltip first. The branches compare v by identity against the
        // stored views, so each view reaches exactly one branch; only the invite row is matched by
        // id.
        removeTool();
        if (v == btnGlobal) {
            // Recolors the labels the opposite way to initializeNearMeTab and clears Near so
            // gethomedata sends no coordinates. The three lists are cleared before the reload
            // because the product list is only appended to.
            tvGlobal.setTextColor(Color.parseColor("#ffffff"));
            tvNear.setTextColor(Color.parseColor("#EBB2A9"));
            Near = false;
            list.clear();
            prdctList.clear();
            prdctcamp.clear();
            header.setImageResource(R.drawable.switch_global);
            new gethomedata().execute();

        } else if (v == btnNear) {
            // Without the fine-location grant the permission is requested and the load continues
            // in onRequestPermissionsResult. With the grant, the Near load starts at once.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermissions();
            } else {
                initializeNearMeTab();
            }

        } else if (v == t1) {
            // Tile k uses C_id index k-1, the order in which showTiles fills and hides the tiles;
            // a GONE tile receives no clicks.
            Utils.camp_id = C_id.get(0).toString();
            Intent i = new Intent(getActivity(), CampaignDetailActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == t2) {
            Utils.camp_id = C_id.get(1).toString();
            Intent i = new Intent(getActivity(), CampaignDetailActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == t3) {
            Utils.camp_id = C_id.get(2).toString();
            Intent i = new Intent(getActivity(), CampaignDetailActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == t4) {
            Utils.camp_id = C_id.get(3).toString();
            Intent i = new Intent(getActivity(), CampaignDetailActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == t5) {
            Utils.camp_id = C_id.get(4).toString();
            Intent i = new Intent(getActivity(), CampaignDetailActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == tvComment1) {
            // Comment labels and action rows both put the row's action id into Utils.ACTIONID
            // before CommentActivity starts, because the intent carries no extras.
            Utils.ACTIONID = id1;
            Intent i = new Intent(getActivity(), CommentActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == tvComment2) {
            Utils.ACTIONID = id2;
            Intent i = new Intent(getActivity(), CommentActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == tvComment3) {
            Utils.ACTIONID = id3;
            Intent i = new Intent(getActivity(), CommentActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == act1) {
            Utils.ACTIONID = id1;
            Intent i = new Intent(getActivity(), CommentActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == act2) {
            Utils.ACTIONID = id2;
            Intent i = new Intent(getActivity(), CommentActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == act3) {
            Utils.ACTIONID = id3;
            Intent i = new Intent(getActivity(), CommentActivity.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);

        } else if (v == tvLike1) {
            // A stored token is required; without one, Login1 opens with GO_BACK set. With one,
            // the row's id goes into Utils.ACTIONID and temp records the row so the answer updates
            // the right label. A label reading exactly "Like" sends a like, and any other text
            // sends an unlike.
            String token = Utils.getSharedData(getActivity(), "token", "");
            if (token.length() > 0) {
                Utils.ACTIONID = id1;
                temp = 1;
                if (tvLike1.getText().toString().equals("Like"))
                    new addLike().execute();
                else
                    new addUnLike().execute();
            } else {
                Intent i = new Intent(getActivity(), Login1.class);
                i.putExtra("GO_BACK", true);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }

        } else if (v == tvLike2) {
            // Same flow for the second row, with id2 and temp 2.
            String token = Utils.getSharedData(getActivity(), "token", "");
            if (token.length() > 0) {
                Utils.ACTIONID = id2;
                temp = 2;
                if (tvLike2.getText().toString().equals("Like"))
                    new addLike().execute();
                else
                    new addUnLike().execute();
            } else {
                Intent i = new Intent(getActivity(), Login1.class);
                i.putExtra("GO_BACK", true);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }

        } else if (v == tvLike3) {
            // Third row: temp is set before ACTIONID here. The order does not matter, since
            // ACTIONID is read in doInBackground and temp only when the answer arrives.
            String token = Utils.getSharedData(getActivity(), "token", "");
            if (token.length() > 0) {
                temp = 3;
                Utils.ACTIONID = id3;
                if (tvLike3.getText().toString().equals("Like"))
                    new addLike().execute();
                else
                    new addUnLike().execute();
            } else {
                Intent i = new Intent(getActivity(), Login1.class);
                i.putExtra("GO_BACK", true);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        } else if (v.getId() == R.id.layoutInviteFriends) {
            // Invitefrnd is started with no extras.
            Intent intent = new Intent(getActivity(), Invitefrnd.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_right,
                    R.anim.push_out_left);
        }

    }

    private View.OnClickListener onUserProfileIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The token is read again at tap time, so a login or logout since onCreate is taken
            // into account. Without a token BridevelActivity opens; with one, UserAccountActivity
            // opens.
            userToken = Utils.getSharedData(getActivity(), "token", "");
            if (userToken.length() == 0) {
                Intent i = new Intent(getActivity(), BridevelActivity.class);
                // With no token, BridevelActivity is opened with NEW_TASK and CLEAR_TOP. If it is
                // already in the back stack, the activities above it are closed.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);
            } else {
                Intent i = new Intent(getActivity(), UserAccountActivity.class);

                startActivity(i);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mContext is static, so it is set to null here to drop the activity reference. The HUD is
        // dismissed if it is still showing; if no HUD was ever created, the null dereference is
        // caught and ignored.
        mContext = null;
        try {
            if (mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Adapter for lv1 over the ProductCampItem list passed in; it keeps that same list object, so
     * getCount follows later changes to it. Each row shows the title, the category name on a
     * tinted tag and the campaign image.
     */
    public class CampAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<ProductCampItem> data = new ArrayList<ProductCampItem>();
        Typeface tf;
        imgldr il;

        public CampAdapter(Activity activity, int listCb,
                           ArrayList<ProductCampItem> list) {
            this.context = activity;
            this.resource = listCb;
            this.data = list;
            il = new imgldr(context);
            // This tf is the adapter's own light face and shadows the fragment's tf inside the
            // adapter. getView still uses the fragment's tf1 for the tag text.
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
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
            // Every row reports id 0; lv1's click listener works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are always inflated anew; convertView is not reused
            View row = null;
            Viewholder holder;

            if (row == null) {
                // The inflater comes from getActivity(), not the stored context, so building rows
                // requires the fragment to be attached.
                inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                // A new holder is filled for each row and never stored on the view, so it serves
                // only the rest of this call.
                holder.itemholder = data.get(position);
                holder.Title = (TextView) row.findViewById(R.id.raw_prdct_camp_title);
                holder.Name = (TextView) row.findViewById(R.id.raw_prdct_camp_name);
                holder.Icon = (RoundedImageView) row.findViewById(R.id.raw_prdct_camp_img);
                holder.Title.setTypeface(tf);
                holder.Title.setText(holder.itemholder.getTitle());
                holder.Title.setTextColor(Color.parseColor("#6E6C65"));
                holder.Name.setTypeface(tf1);
                holder.Name.setText(holder.itemholder.getCampaign_category_name());
                holder.Name.setBackgroundResource(R.drawable.tags_rounded_corners);
                // The tag background is set to tags_rounded_corners first, so getBackground
                // returns that drawable for the cast. The cast throws ClassCastException if the
                // drawable is not a GradientDrawable. The color text gets a "#" prefix, as in
                // showTiles.
                GradientDrawable drawable = (GradientDrawable) holder.Name.getBackground();
                drawable.setColor(Color.parseColor("#" + holder.itemholder.getCampaign_category_color()));

                // The dominant color from the item is passed along with the image URL and the icon
                // view.
                il.DisplayImageWithDominantColor(holder.itemholder.getCampaign_image_url(), holder.Icon, holder.itemholder.getDomainant_image_color());
            }
            return row;
        }

        class Viewholder {
            TextView Title, Name;
            RelativeLayout bar;
            RoundedImageView Icon;
            ProductCampItem itemholder;
            RelativeLayout raw;
        }

    }

    /**
     * Adapter for lv over the ProductItem list passed in. Each row is sized from Utils.width and
     * has a bar whose width shows the share of positive counts.
     */
    public class ProductAdapter extends BaseAdapter {
        Context context;
        int resource;
        LayoutInflater inflater;
        ArrayList<ProductItem> data = new ArrayList<ProductItem>();
        Typeface tf;
        imgldr il;

        public ProductAdapter(Activity activity, int listCb,
                              ArrayList<ProductItem> list) {
            this.context = activity;
            this.resource = listCb;
            this.data = list;
            il = new imgldr(context);

            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Light.otf");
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are always inflated anew; convertView is not reused
            View row = null;
            Viewholder holder;

            if (row == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                holder = new Viewholder();
                holder.itemholder = data.get(position);
                holder.Title = (TextView) row.findViewById(R.id.raw_product_title);
                holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
                holder.bar = (RelativeLayout) row.findViewById(R.id.green);
                holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);
                // Example with Utils.width 1080: row height 540 + 10 = 550, row width 540 - 60 =
                // 480, and the icon is (540 - 20) / 2 = 260 on each side.
                holder.raw.getLayoutParams().height = (Utils.width / 2) + 10;
                holder.raw.getLayoutParams().width = (Utils.width / 2) - 60;

                holder.Icon.getLayoutParams().width = ((Utils.width / 2) - 20) / 2;
                holder.Icon.getLayoutParams().height = ((Utils.width / 2) - 20) / 2;

                holder.Title.setTypeface(tf);
                holder.Title.setText(holder.itemholder.getName());
                il.DisplayImage(holder.itemholder.getImage_url(), holder.Icon);

                // When both counts are "0" the total would be zero and the division below would
                // fail, so the bar is grey at the full width of half the screen minus 20 (520 for
                // width 1080). Counts are compared as text, so only the exact text "0" takes this
                // branch.
                if (holder.itemholder.getNegative_count().toString().equals("0")
                        && holder.itemholder.getPositive_count().toString().equals("0")) {
                    holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
                    holder.bar.getLayoutParams().width = ((Utils.width / 2) - 20);
                } else {
                    // The counts must be decimal integers, or Integer.parseInt throws. Example for
                    // width 1080: p = 3 and n = 1 give tot 4, pos 75 and w = 480 * 75 / 100 = 360.
                    // Integer division truncates, so p = 1 and n = 2 give pos 33.
                    int p = Integer.parseInt(holder.itemholder.getPositive_count());
                    int n = Integer.parseInt(holder.itemholder.getNegative_count());
                    int tot = p + n;
                    int pos = (p * 100) / tot;
                    int w = (((Utils.width / 2) - 60) * pos) / 100;
                    holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
                    holder.bar.getLayoutParams().width = w;
                }
            }
            return row;
        }

        class Viewholder {
            TextView Title;
            RelativeLayout bar, raw;
            ImageView Icon;
            ProductItem itemholder;

        }

    }

    /**
     * Sends a like for Utils.ACTIONID. doInBackground only builds the token and action_id pairs on
     * the worker thread. Utilities.postData is called from onPostExecute on the main thread, and
     * the Handler created there gets the answer bundle in its callback.
     */
    class addLike extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected Void doInBackground(Void... arg0) {
            // Utils.ACTIONID is read here, after onClick has set it for the tapped row.
            String token = Utils.getSharedData(getActivity(), "token", "");
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", token));
            pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));
            JSONParser jp = new JSONParser();
            return null;
        }

        @Override
        protected void onPostExecute(Void ob) {
            super.onPostExecute(ob);
            Utilities.postData(Utils.URL + Utils.ACTION_LIKE, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message message) {

                    // An empty "error" entry marks success, and "data" then holds the answer text.
                    // When the fragment is detached, the answer is dropped before any view or
                    // resource is touched.
                    Bundle response = message.getData();
                    if (response.getString("error").length() == 0) {
                        final String JsonString = response.getString("data");
                        if (getActivity() == null) return false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // If parsing fails, jo stays null and the getString below
                                    // throws; the second catch reports that exception.
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    // Only a success value of "true" changes a label. temp picks
                                    // which one gets the unlike text: 1, 2 or 3, and any other
                                    // value changes none.
                                    valid = jo.getString("success");
                                    if (valid.equals("true")) {
                                        if (temp == 1)
                                            tvLike1.setText(getResources().getString(R.string.unlike));
                                        if (temp == 2)
                                            tvLike2.setText(getResources().getString(R.string.unlike));
                                        if (temp == 3)
                                            tvLike3.setText(getResources().getString(R.string.unlike));
                                    }

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // Any non-empty error shows the network dialog and leaves the label
                        // unchanged.
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
        }

    }

    /**
     * Counterpart of addLike for ACTION_UNLIKE: the same pairs and answer handling, but success
     * sets the label back to the like text.
     */
    class addUnLike extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected Void doInBackground(Void... arg0) {
            String token = Utils.getSharedData(getActivity(), "token", "");
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", token));
            pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));

            return null;
        }

        @Override
        protected void onPostExecute(Void ob) {
            super.onPostExecute(ob);
            Utilities.postData(Utils.URL + Utils.ACTION_UNLIKE, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message message) {

                    Bundle response = message.getData();
                    // Same answer checks as addLike: an empty error, an attached fragment and then
                    // parsing on the main thread.
                    if (response.getString("error").length() == 0) {
                        final String JsonString = response.getString("data");
                        if (getActivity() == null) return false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    // Only "true" in success resets the label chosen by temp; any
                                    // other answer leaves it as it is.
                                    valid = jo.getString("success");
                                    if (valid.equals("true")) {
                                        if (temp == 1)
                                            tvLike1.setText(getResources().getString(R.string.like));
                                        if (temp == 2)
                                            tvLike2.setText(getResources().getString(R.string.like));
                                        if (temp == 3)
                                            tvLike3.setText(getResources().getString(R.string.like));

                                    }

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });

                    } else {
                        // On a network error the label keeps its unlike text.
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
        }

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // Any scroll change closes the tooltip, whatever the offsets.
        removeTool();
    }

    public void removeTool() {
        // MainActivity.toolTipView is a static field shared with the activity; when it is null
        // nothing is done.
        if (MainActivity.toolTipView != null) {
            MainActivity.toolTipView.remove();
        }
    }

    /**
     * Looks up the tapped product. It shows a HUD, sends product_id from ProductID along with the
     * token, stores the answer text in Utils.JSON_SCAN, and opens AvoidProducts when the answer
     * has a "product" key; otherwise it shows the try-again toast.
     */
    class Lookup extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            // This HUD is the task's own field; the cancel listener does nothing.
            mProgressHUD = ProgressHUD.show(
                    getActivity(), "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String token = Utils.getSharedData(getActivity(), "token", "");
            pair = new ArrayList<NameValuePair>();
            // ProductID was set by lv's click listener just before this task started. The token
            // pair is sent even when the token is empty.
            pair.add(new BasicNameValuePair("product_id", ProductID));
            pair.add(new BasicNameValuePair("token", token));
            return null;
        }

        @Override
        protected void onPostExecute(Void ob) {
            super.onPostExecute(ob);
            Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message message) {
                    Bundle response = message.getData();
                    if (response.getString("error").length() == 0) {
                        final String JsonString = response.getString("data");
                        if (getActivity() == null) return false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the success path the HUD is dismissed before parsing, so a
                                // parse failure does not leave it open.
                                mProgressHUD.dismiss();
                                try {
                                    jo = new JSONObject(JsonString);
                                    // AvoidProducts is started without extras; the answer is left
                                    // in Utils.JSON_SCAN, which is written before the "product"
                                    // check and so also holds answers that lead to the toast.
                                    Utils.JSON_SCAN = jo.toString();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                try {
                                    // A null jo from a failed parse throws here, and the catch
                                    // reports it; neither the activity nor the toast appears.
                                    if (jo.has("product")) {
                                        Intent i = new Intent(getActivity(), AvoidProducts.class);
                                        startActivity(i);
                                    } else
                                        Toast.makeText(getActivity(), getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                            }
                        });
                    } else {
                        // The error path dismisses the HUD too, before showing the network dialog.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));
        }

    }

    /**
     * Loads the home answer over the network and fills every section from it. onPreExecute may
     * show the HUD, doInBackground builds the request pairs, and onPostExecute calls
     * Utilities.postData with a Handler made on the main thread. The callback parses the answer,
     * caches it in Utils.JSON_HOME and binds all views.
     */
    public class gethomedata extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;
        JSONObject jo;
        JSONArray Product, Campaign, Action;
        String valid, token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a non-swipe load shows the HUD; during a swipe load the SwipeRefreshLayout
            // already shows its own spinner.
            if (LoadMore == 0) {
                mProgressHUD = ProgressHUD.show(
                        getActivity(), "", true, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                pair = new ArrayList<NameValuePair>();
                // An empty token sends no token pair at all.
                token = Utils.getSharedData(getActivity(), "token", "");
                if (token.length() > 0)
                    pair.add(new BasicNameValuePair("token", token));
                // lat and lng are added only while Near is true, taken from the text that
                // initializeNearMeTab stored.
                if (Near == true) {
                    pair.add(new BasicNameValuePair("lat", latitude));
                    pair.add(new BasicNameValuePair("lng", longitude));
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ob) {
            // The Handler is built here on the main thread, so handleMessage also runs on the main
            // thread, and runOnUiThread below runs its action at once.
            Utilities.postData(Utils.URL + Utils.HOME, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message message) {
                    Bundle response = message.getData();
                    // With the fragment detached, LoadMore is reset so the next load starts in HUD
                    // mode, and the answer is dropped.
                    if (getActivity() == null) {
                        LoadMore = 0;
                        return false;
                    }
                    if (response.getString("error").length() == 0) {
                        final String JsonString = response.getString("data");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Ends the loading indicator this load started: the HUD in
                                    // normal mode, or the swipe spinner in refresh mode, resetting
                                    // LoadMore to 0. Any exception here is ignored so that binding
                                    // still goes on.
                                    if (LoadMore == 0) {
                                        mProgressHUD.dismiss();
                                    } else {
                                        LoadMore = 0;
                                        swipeLayout.setRefreshing(false);
                                    }
                                } catch (Exception e) {

                                }

                                try {
                                    jo = new JSONObject(JsonString);
                                    // The answer is cached as text in Utils.JSON_HOME. A newly
                                    // created HomeFragment that finds it non-empty rebuilds from
                                    // it with gethomedata1 instead of posting.
                                    Utils.JSON_HOME = jo.toString();
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                // The home section becomes visible even when the answer fails to
                                // parse or reports no success.
                                HOME.setVisibility(View.VISIBLE);
                                try {
                                    valid = jo.getString("success");
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                // "true".equals also accepts a null valid left by a failed parse;
                                // that case goes to the "No data found" toast.
                                if ("true".equals(valid)) {
                                    try {
                                        // Inside this try, the first exception skips every later
                                        // step, including the campaign and product lists, and is
                                        // reported to AirbrakeNotifier. Examples are a missing key
                                        // or a created_at that is not a number.
                                        Action = jo.getJSONArray(Utils.ACTION);
                                        Campaign = jo.getJSONArray(Utils.CAMPAIGN);
                                        Product = jo.getJSONArray(Utils.PRODUCT);
                                        // Up to three actions fill the rows; a row the
                                        // answer has no action for is hidden.
                                        JSONObject A1 = Action.optJSONObject(0);
                                        JSONObject A2 = Action.optJSONObject(1);
                                        // optJSONObject returns null for an index past the end of
                                        // the array, so an answer with one action hides rows 2 and
                                        // 3.
                                        act1.setVisibility(A1 == null ? View.GONE : View.VISIBLE);
                                        act2.setVisibility(A2 == null ? View.GONE : View.VISIBLE);

                                        // A missing row gives an empty type, which matches neither
                                        // branch. Any type other than the two known ones also
                                        // leaves row 1's texts as they were.
                                        String ActionType = A1 == null ? "" : A1.getString("action_type");
                                        if (ActionType.equals("CompanyNotification")) {
                                            JSONObject cmp = A1.getJSONObject("company");
                                            String cmpName = cmp.getString("name");
                                            String cmpId = cmp.getString("id");
                                            String created_at = A1.getString("created_at");
                                            JSONObject user = A1.getJSONObject("user");
                                            String userName = user.getString("username");
                                            String userId = user.getString("id");
                                            u1 = userId;
                                            String userAvtar = user.getString("avatar_url");
                                            String Message = A1.getString("message");
                                            String Logo11, Logo12, Logo13;
                                            // A JSON null reads back as the text "null" and means
                                            // no methods, so all three slots become "no".
                                            if (A1.getString("contact_methods").equals("null")) {
                                                Logo11 = "no";
                                                Logo12 = "no";
                                                Logo13 = "no";
                                            } else {
                                                JSONArray ja = A1.getJSONArray("contact_methods");

                                                // Slots are filled in array order: a one-entry array
                                                // gives that method, then "no" and "no". An array
                                                // with 0 or more than 3 entries gives "no" in every
                                                // slot.
                                                if (ja.length() == 3) {
                                                    Logo11 = ja.get(0).toString();
                                                    Logo12 = ja.get(1).toString();
                                                    Logo13 = ja.get(2).toString();
                                                } else if (ja.length() == 2) {
                                                    Logo11 = ja.get(0).toString();
                                                    Logo12 = ja.get(1).toString();
                                                    Logo13 = "no";
                                                } else if (ja.length() == 1) {
                                                    Logo11 = ja.get(0).toString();
                                                    Logo12 = "no";
                                                    Logo13 = "no";
                                                } else {
                                                    Logo11 = "no";
                                                    Logo12 = "no";
                                                    Logo13 = "no";
                                                }
                                            }
                                            String actionId = A1.getString("action_id");
                                            id1 = A1.getString("action_id");
                                            // "no" makes a slot INVISIBLE, which keeps its space.
                                            // Each of the three known method names picks its icon,
                                            // and any other value leaves the slot's image and
                                            // visibility as they were.
                                            if (Logo11.equals("no"))
                                                logo11.setVisibility(View.INVISIBLE);
                                            if (Logo11.equals("facebook"))
                                                logo11.setImageResource(R.drawable.fb_icon);
                                            if (Logo11.equals("twitter"))
                                                logo11.setImageResource(R.drawable.twitter_icon);
                                            if (Logo11.equals("email"))
                                                logo11.setImageResource(R.drawable.email);

                                            if (Logo12.equals("no"))
                                                logo12.setVisibility(View.INVISIBLE);
                                            if (Logo12.equals("facebook"))
                                                logo12.setImageResource(R.drawable.fb_icon);
                                            if (Logo12.equals("twitter"))
                                                logo12.setImageResource(R.drawable.twitter_icon);
                                            if (Logo12.equals("email"))
                                                logo12.setImageResource(R.drawable.email);

                                            if (Logo13.equals("no"))
                                                logo13.setVisibility(View.INVISIBLE);
                                            if (Logo13.equals("facebook"))
                                                logo13.setImageResource(R.drawable.fb_icon);
                                            if (Logo13.equals("twitter"))
                                                logo13.setImageResource(R.drawable.twitter_icon);
                                            if (Logo13.equals("email"))
                                                logo13.setImageResource(R.drawable.email);

                                            tvUser1.setText(userName);
                                            tvTask1.setText("contacted");
                                            tvCmp1.setText(cmpName);
                                            tvInfo1.setText(Message);
                                            il.DisplayImage(userAvtar, avtar1);
                                            // created_at must be whole-number text for
                                            // Long.parseLong; the number is passed to
                                            // Utils.getDateCurrentTimeZone to get the shown time.
                                            time1.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                                        } else if (ActionType.equals("PurchaseDecision")) {

                                            JSONObject user = A1.getJSONObject("user");
                                            String userName = user.getString("username");
                                            String userId = user.getString("id");
                                            u1 = userId;
                                            String userAvtar = user.getString("avatar_url");
                                            String Price = A1.getString("price");
                                            String Product = A1.getJSONObject("product").getString("name");

                                            String Decision = A1.getString("decision");
                                            String campTile = "";
                                            // A null campaign leaves campTile empty, so the info
                                            // text ends in "Supports " with nothing after it.
                                            if (!A1.getString("campaign").equals("null")) {
                                                JSONObject campaign = A1.getJSONObject("campaign");
                                                String cmpID = campaign.getString("id");
                                                campTile = campaign.getString("title");
                                            }
                                            String created_at = A1.getString("created_at");
                                            id1 = A1.getString("action_id");

                                            tvUser1.setText(userName);
                                            // Decision "1" counts as bought and any other value as
                                            // avoided. Example: price "12.50", decision "1" and
                                            // campaign title "X" give "Decision contributes
                                            // $12.50" and "Supports X" on two lines. A price of
                                            // "null" keeps only the Supports line.
                                            if (Decision.equals("1")) {
                                                tvTask1.setText("bought");
                                                if (Price.equals("null"))
                                                    tvInfo1.setText("Supports " + campTile);
                                                else
                                                    tvInfo1.setText("Decision contributes $" + Price + "\nSupports " + campTile);
                                            } else {
                                                tvTask1.setText("avoided");
                                                if (Price.equals("null"))
                                                    tvInfo1.setText("Supports " + campTile);
                                                else
                                                    tvInfo1.setText("Decision diverts $" + Price + "\nSupports " + campTile);
                                            }

                                            tvCmp1.setText(Product);
                                            // Purchase rows show no contact methods, so all three
                                            // icons of the row are set GONE.
                                            logo11.setVisibility(View.GONE);
                                            logo12.setVisibility(View.GONE);
                                            logo13.setVisibility(View.GONE);
                                            il.DisplayImage(userAvtar, avtar1);
                                            time1.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));
                                        }

                                        // Row 2 follows the same rules as row 1 and writes id2, u2
                                        // and the second row's icons.
                                        String ActionType1 = A2 == null ? "" : A2.getString("action_type");
                                        if (ActionType1.equals("CompanyNotification")) {
                                            JSONObject cmp = A2.getJSONObject("company");
                                            String cmpName = cmp.getString("name");
                                            String cmpId = cmp.getString("id");
                                            JSONObject user = A2.getJSONObject("user");
                                            String userName = user.getString("username");
                                            String userId = user.getString("id");
                                            u2 = userId;
                                            String userAvtar = user.getString("avatar_url");
                                            String created_at = A2.getString("created_at");
                                            String Message = A2.getString("message");

                                            String Logo21, Logo22, Logo23;
                                            if (A2.getString("contact_methods").equals("null")) {
                                                Logo21 = "no";
                                                Logo22 = "no";
                                                Logo23 = "no";
                                            } else {
                                                JSONArray ja = A2.getJSONArray("contact_methods");
                                                if (ja.length() == 3) {
                                                    Logo21 = ja.get(0).toString();
                                                    Logo22 = ja.get(1).toString();
                                                    Logo23 = ja.get(2).toString();
                                                } else if (ja.length() == 2) {
                                                    Logo21 = ja.get(0).toString();
                                                    Logo22 = ja.get(1).toString();
                                                    Logo23 = "no";
                                                } else if (ja.length() == 1) {
                                                    Logo21 = ja.get(0).toString();
                                                    Logo22 = "no";
                                                    Logo23 = "no";
                                                } else {
                                                    Logo21 = "no";
                                                    Logo22 = "no";
                                                    Logo23 = "no";
                                                }
                                            }
                                            String actionId = A2.getString("action_id");
                                            id2 = A2.getString("action_id");
                                            // id2 is what the second comment label, row and like
                                            // label send; it is updated only when this row's type
                                            // is one of the two known ones.
                                            if (Logo21.equals("no"))
                                                logo21.setVisibility(View.INVISIBLE);
                                            if (Logo21.equals("facebook"))
                                                logo21.setImageResource(R.drawable.fb_icon);
                                            if (Logo21.equals("twitter"))
                                                logo21.setImageResource(R.drawable.twitter_icon);
                                            if (Logo21.equals("email"))
                                                logo21.setImageResource(R.drawable.email);

                                            if (Logo22.equals("no"))
                                                logo22.setVisibility(View.INVISIBLE);
                                            if (Logo22.equals("facebook"))
                                                logo22.setImageResource(R.drawable.fb_icon);
                                            if (Logo22.equals("twitter"))
                                                logo22.setImageResource(R.drawable.twitter_icon);
                                            if (Logo22.equals("email"))
                                                logo22.setImageResource(R.drawable.email);

                                            if (Logo23.equals("no"))
                                                logo23.setVisibility(View.INVISIBLE);
                                            if (Logo23.equals("facebook"))
                                                logo23.setImageResource(R.drawable.fb_icon);
                                            if (Logo23.equals("twitter"))
                                                logo23.setImageResource(R.drawable.twitter_icon);
                                            if (Logo23.equals("email"))
                                                logo23.setImageResource(R.drawable.email);

                                            tvUser2.setText(userName);
                                            tvTask2.setText("contacted");
                                            tvCmp2.setText(cmpName);
                                            tvInfo2.setText(Message);
                                            il.DisplayImage(userAvtar, avtar2);
                                            // The second row's time uses the same whole-number
                                            // created_at rule as the first.
                                            time2.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                                        } else if (ActionType1.equals("PurchaseDecision")) {

                                            JSONObject user = A2.getJSONObject("user");
                                            String userName = user.getString("username");
                                            String userId = user.getString("id");
                                            u2 = userId;
                                            String userAvtar = user.getString("avatar_url");
                                            String Price = A2.getString("price");
                                            String Product = A2.getJSONObject("product").getString("name");
                                            String Decision = A2.getString("decision");
                                            String campTile = "";
                                            String created_at = A2.getString("created_at");
                                            if (!A2.getString("campaign").equals("null")) {
                                                JSONObject campaign = A2.getJSONObject("campaign");
                                                String cmpID = campaign.getString("id");
                                                campTile = campaign.getString("title");
                                            }
                                            id2 = A2.getString("action_id");
                                            tvUser2.setText(userName);
                                            if (Decision.equals("1")) {
                                                tvTask2.setText("bought");
                                                if (Price.equals("null"))
                                                    tvInfo2.setText("Supports " + campTile);
                                                else
                                                    tvInfo2.setText("Decision contributes $" + Price + "\nSupports " + campTile);
                                            } else {
                                                tvTask2.setText("avoided");
                                                if (Price.equals("null"))
                                                    tvInfo2.setText("Supports " + campTile);
                                                else
                                                    tvInfo2.setText("Decision diverts $" + Price + "\nSupports " + campTile);
                                            }
                                            tvCmp2.setText(Product);
                                            il.DisplayImage(userAvtar, avtar2);
                                            logo21.setVisibility(View.GONE);
                                            logo22.setVisibility(View.GONE);
                                            logo23.setVisibility(View.GONE);
                                            time2.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));
                                        }

                                        // Row 3 is read only here, after rows 1 and 2 have been
                                        // bound.
                                        JSONObject A3 = Action.optJSONObject(2);
                                        // The visibility is set before row 3's fields are read, so
                                        // a failure in its data leaves the row shown with its
                                        // earlier texts.
                                        act3.setVisibility(A3 == null ? View.GONE : View.VISIBLE);
                                        String ActionType2 = A3 == null ? "" : A3.getString("action_type");
                                        if (ActionType2.equals("CompanyNotification")) {
                                            JSONObject cmp = A3.getJSONObject("company");
                                            String cmpName = cmp.getString("name");
                                            String cmpId = cmp.getString("id");
                                            String created_at = A3.getString("created_at");
                                            JSONObject user = A3.getJSONObject("user");
                                            String userName = user.getString("username");
                                            String userId = user.getString("id");
                                            u3 = userId;
                                            String userAvtar = user.getString("avatar_url");
                                            String Message = A3.getString("message");

                                            String Logo31, Logo32, Logo33;
                                            if (A3.getString("contact_methods").equals("null")) {
                                                Logo31 = "no";
                                                Logo32 = "no";
                                                Logo33 = "no";
                                            } else {
                                                JSONArray ja = A3.getJSONArray("contact_methods");
                                                if (ja.length() == 3) {
                                                    Logo31 = ja.get(0).toString();
                                                    Logo32 = ja.get(1).toString();
                                                    Logo33 = ja.get(2).toString();
                                                } else if (ja.length() == 2) {
                                                    Logo31 = ja.get(0).toString();
                                                    Logo32 = ja.get(1).toString();
                                                    Logo33 = "no";
                                                } else if (ja.length() == 1) {
                                                    Logo31 = ja.get(0).toString();
                                                    Logo32 = "no";
                                                    Logo33 = "no";
                                                } else {
                                                    Logo31 = "no";
                                                    Logo32 = "no";
                                                    Logo33 = "no";
                                                }
                                            }
                                            String actionId = A3.getString("action_id");
                                            id3 = A3.getString("action_id");
                                            if (Logo31.equals("no"))
                                                logo31.setVisibility(View.INVISIBLE);
                                            if (Logo31.equals("facebook"))
                                                logo31.setImageResource(R.drawable.fb_icon);
                                            if (Logo31.equals("twitter"))
                                                logo31.setImageResource(R.drawable.twitter_icon);
                                            if (Logo31.equals("email"))
                                                logo31.setImageResource(R.drawable.email);

                                            if (Logo32.equals("no"))
                                                logo32.setVisibility(View.INVISIBLE);
                                            if (Logo32.equals("facebook"))
                                                logo32.setImageResource(R.drawable.fb_icon);
                                            if (Logo32.equals("twitter"))
                                                logo32.setImageResource(R.drawable.twitter_icon);
                                            if (Logo32.equals("email"))
                                                logo32.setImageResource(R.drawable.email);

                                            if (Logo33.equals("no"))
                                                logo33.setVisibility(View.INVISIBLE);
                                            if (Logo33.equals("facebook"))
                                                logo33.setImageResource(R.drawable.fb_icon);
                                            if (Logo33.equals("twitter"))
                                                logo33.setImageResource(R.drawable.twitter_icon);
                                            if (Logo33.equals("email"))
                                                logo33.setImageResource(R.drawable.email);

                                            tvUser3.setText(userName);
                                            tvTask3.setText("contacted");
                                            tvCmp3.setText(cmpName);
                                            tvInfo3.setText(Message);
                                            il.DisplayImage(userAvtar, avtar3);
                                            time3.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                                        } else if (ActionType2.equals("PurchaseDecision")) {

                                            JSONObject user = A3.getJSONObject("user");
                                            String userName = user.getString("username");
                                            String userId = user.getString("id");
                                            u3 = userId;
                                            String userAvtar = user.getString("avatar_url");
                                            String Price = A3.getString("price");
                                            String Product = A3.getJSONObject("product").getString("name");
                                            String Decision = A3.getString("decision");
                                            String campTile = "";
                                            String created_at = A3.getString("created_at");
                                            if (!A3.getString("campaign").equals("null")) {
                                                JSONObject campaign = A3.getJSONObject("campaign");
                                                String cmpID = campaign.getString("id");
                                                campTile = campaign.getString("title");
                                            }
                                            id3 = A3.getString("action_id");
                                            tvUser3.setText(userName);

                                            if (Decision.equals("1")) {
                                                tvTask3.setText("bought");
                                                if (Price.equals("null"))
                                                    tvInfo3.setText("Supports " + campTile);
                                                else
                                                    tvInfo3.setText("Decision contributes $" + Price + "\nSupports " + campTile);
                                            } else {
                                                tvTask3.setText("avoided");
                                                if (Price.equals("null"))
                                                    tvInfo3.setText("Supports " + campTile);
                                                else
                                                    tvInfo3.setText("Decision diverts $" + Price + "\nSupports " + campTile);
                                            }
                                            tvCmp3.setText(Product);
                                            logo31.setVisibility(View.GONE);
                                            logo32.setVisibility(View.GONE);
                                            logo33.setVisibility(View.GONE);
                                            il.DisplayImage(userAvtar, avtar3);
                                            time3.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                                        }
                                        // All eight campaign lists and prdctcamp are cleared
                                        // first, so they stay parallel and a reload such as a
                                        // swipe refresh, which does not clear them, adds no
                                        // duplicates.
                                        C_id.clear(); C_title.clear(); C_member.clear(); C_url.clear(); C_domain.clear(); C_popul.clear(); C_name.clear(); C_color.clear(); prdctcamp.clear();
                                        for (int i = 0; i < Campaign.length(); i++) {
                                            // This loop's jo shadows the task's jo field, which
                                            // still holds the whole answer.
                                            JSONObject jo = Campaign.getJSONObject(i);
                                            C_id.add(jo.getString("id"));
                                            C_title.add(jo.getString("title"));
                                            C_member.add(jo.getString("member_count"));
                                            C_url.add(jo.getString("campaign_image_url"));
                                            C_domain.add(jo.getString("domainant_image_color"));
                                            C_popul.add(jo.getString("popularity_rating"));
                                            JSONObject camp = jo.getJSONObject("campaign_category");
                                            C_name.add(camp.getString("name"));
                                            C_color.add(camp.getString("color"));

                                            // prdctcamp gets the same campaigns in the same order
                                            // as the C_ lists, so lv1's rows and the tiles match.
                                            prdctcamp.add(new ProductCampItem(jo.getString("id"), jo.getString("title"), jo.getString("campaign_image_url"), camp.getString("name"), camp.getString("color"), jo.getString("domainant_image_color")));
                                        }
                                        // A new adapter is set over the static prdctcamp on each
                                        // load; showTiles then fills the tiles from the C_ lists
                                        // just built.
                                        CampAdapter adp1 = new CampAdapter(getActivity(), R.layout.raw_prdct_camp, prdctcamp);
                                        lv1.setAdapter(adp1);
                                        showTiles();

                                        // Products are appended without clearing; every caller of
                                        // gethomedata clears prdctList before starting it. The
                                        // loop's map is never filled or read.
                                        for (int i = 0; i < Product.length(); i++) {
                                            HashMap<String, Object> map = new HashMap<String, Object>();
                                            JSONObject jo = Product.getJSONObject(i);
                                            // The counts are kept as text; ProductAdapter parses
                                            // them when it sizes each row's bar. The last argument
                                            // is 0 for every product here.
                                            prdctList.add(new ProductItem(jo.getString("id"), jo.getString("name"), jo.getString("positive_count"), jo.getString("negative_count"), jo.getString("image_url"), 0));
                                        }
                                        ProductAdapter adp = new ProductAdapter(getActivity(), R.layout.raw_prdct, prdctList);
                                        // lv gets a new adapter over prdctList, replacing the one
                                        // from any earlier load.
                                        lv.setAdapter(adp);
                                    } catch (Exception e) {
                                        AirbrakeNotifier.notify(e);
                                    }
                                } else {
                                    // Shown when success is anything but "true", including when
                                    // the answer could not be parsed; the earlier content stays on
                                    // screen.
                                    Toast.makeText(getActivity(), "No data found", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        // Network error path: in HUD mode the HUD is dismissed directly, since
                        // this already runs on the main thread. In refresh mode LoadMore is reset
                        // and the spinner is stopped.
                        if (LoadMore == 0) {
                            if (mProgressHUD.isShowing()) {
                                mProgressHUD.dismiss();
                            }
                        } else {
                            LoadMore = 0;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setRefreshing(false);
                                }
                            });
                        }
                        // The network dialog is shown after the indicator has been ended in either
                        // mode.
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), getActivity());
                    }
                    return false;
                }
            }));

            super.onPostExecute(ob);
        }

    }

    /**
     * Rebuilds the home screen from Utils.JSON_HOME without a network call, so no HUD is shown.
     * The response rules are those of gethomedata: "null" text for JSON nulls, and numeric
     * created_at.
     */
    public class gethomedata1 extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the stored answer parsed in doInBackground; it stays null if Utils.JSON_HOME does
         * not parse.
         */
        JSONObject jo;
        JSONArray Product, Campaign, Action;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The token and pair built here are not sent; no request is made by this task.
            String token = Utils.getSharedData(getActivity(), "token", "");
            ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", token));

            JSONParser jp = new JSONParser();
            try {
                // Parsing the stored text is the only work done off the main thread. A parse
                // failure is reported and leaves jo null for onPostExecute.
                jo = new JSONObject(Utils.JSON_HOME);
            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ob) {
            // HOME becomes visible before the success check, as in gethomedata.
            HOME.setVisibility(View.VISIBLE);
            try {
                // A null jo makes this throw; the catch reports it and valid stays null.
                valid = jo.getString("success");
            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            }

            // Same fields as in gethomedata. The first failure skips everything after it.
            if (valid.equals("true")) {
                try {
                    Action = jo.getJSONArray(Utils.ACTION);
                    Campaign = jo.getJSONArray(Utils.CAMPAIGN);
                    Product = jo.getJSONArray(Utils.PRODUCT);
                    // The number of stored actions sets the row visibility, exactly as for a fresh
                    // answer: one action hides rows 2 and 3.
                    JSONObject A1 = Action.optJSONObject(0);
                    JSONObject A2 = Action.optJSONObject(1);
                    act1.setVisibility(A1 == null ? View.GONE : View.VISIBLE);
                    act2.setVisibility(A2 == null ? View.GONE : View.VISIBLE);

                    // Row 1 is bound from the cache with the same branches; the type text must
                    // match exactly, including case.
                    String ActionType = A1 == null ? "" : A1.getString("action_type");
                    if (ActionType.equals("CompanyNotification")) {
                        JSONObject cmp = A1.getJSONObject("company");
                        String cmpName = cmp.getString("name");
                        String cmpId = cmp.getString("id");
                        String created_at = A1.getString("created_at");
                        JSONObject user = A1.getJSONObject("user");
                        String userName = user.getString("username");
                        String userId = user.getString("id");
                        u1 = userId;
                        String userAvtar = user.getString("avatar_url");
                        String Message = A1.getString("message");

                        String Logo11, Logo12, Logo13;
                        // The cache holds the answer as text that is parsed again, so JSON nulls
                        // there also read back as "null".
                        if (A1.getString("contact_methods").equals("null")) {
                            Logo11 = "no";
                            Logo12 = "no";
                            Logo13 = "no";
                        } else {
                            JSONArray ja = A1.getJSONArray("contact_methods");

                            if (ja.length() == 3) {
                                Logo11 = ja.get(0).toString();
                                Logo12 = ja.get(1).toString();
                                Logo13 = ja.get(2).toString();
                            } else if (ja.length() == 2) {
                                Logo11 = ja.get(0).toString();
                                Logo12 = ja.get(1).toString();
                                Logo13 = "no";
                            } else if (ja.length() == 1) {
                                Logo11 = ja.get(0).toString();
                                Logo12 = "no";
                                Logo13 = "no";
                            } else {
                                Logo11 = "no";
                                Logo12 = "no";
                                Logo13 = "no";
                            }
                        }
                        // id1 and u1 come from the cached row, so comment, like and avatar taps
                        // act on the same action as after a fresh load.
                        String actionId = A1.getString("action_id");
                        id1 = A1.getString("action_id");
                        if (Logo11.equals("no"))
                            logo11.setVisibility(View.INVISIBLE);
                        if (Logo11.equals("facebook"))
                            logo11.setImageResource(R.drawable.fb_icon);
                        if (Logo11.equals("twitter"))
                            logo11.setImageResource(R.drawable.twitter_icon);
                        if (Logo11.equals("email"))
                            logo11.setImageResource(R.drawable.email);

                        if (Logo12.equals("no"))
                            logo12.setVisibility(View.INVISIBLE);
                        if (Logo12.equals("facebook"))
                            logo12.setImageResource(R.drawable.fb_icon);
                        if (Logo12.equals("twitter"))
                            logo12.setImageResource(R.drawable.twitter_icon);
                        if (Logo12.equals("email"))
                            logo12.setImageResource(R.drawable.email);

                        if (Logo13.equals("no"))
                            logo13.setVisibility(View.INVISIBLE);
                        if (Logo13.equals("facebook"))
                            logo13.setImageResource(R.drawable.fb_icon);
                        if (Logo13.equals("twitter"))
                            logo13.setImageResource(R.drawable.twitter_icon);
                        if (Logo13.equals("email"))
                            logo13.setImageResource(R.drawable.email);

                        tvUser1.setText(userName);
                        tvTask1.setText("contacted");
                        tvCmp1.setText(cmpName);
                        tvInfo1.setText(Message);
                        il.DisplayImage(userAvtar, avtar1);
                        // The stored created_at text is parsed again on each rebuild and must
                        // still be a whole number, or the rest of this rebuild is skipped.
                        time1.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                    } else if (ActionType.equals("PurchaseDecision")) {

                        JSONObject user = A1.getJSONObject("user");
                        String userName = user.getString("username");
                        String userId = user.getString("id");
                        u1 = userId;
                        String userAvtar = user.getString("avatar_url");
                        String Price = A1.getString("price");
                        String Product = A1.getJSONObject("product").getString("name");

                        String Decision = A1.getString("decision");
                        String campTile = "";
                        // As with a fresh answer, a null campaign leaves the Supports line with no
                        // title.
                        if (!A1.getString("campaign").equals("null")) {
                            JSONObject campaign = A1.getJSONObject("campaign");
                            String cmpID = campaign.getString("id");
                            campTile = campaign.getString("title");
                        }
                        String created_at = A1.getString("created_at");
                        id1 = A1.getString("action_id");

                        tvUser1.setText(userName);
                        if (Decision.equals("1")) {
                            tvTask1.setText("bought");
                            if (Price.equals("null"))
                                tvInfo1.setText("Supports " + campTile);
                            else
                                tvInfo1.setText("Decision contributes $" + Price + "\nSupports " + campTile);
                        } else {
                            tvTask1.setText("avoided");
                            if (Price.equals("null"))
                                tvInfo1.setText("Supports " + campTile);
                            else
                                tvInfo1.setText("Decision diverts $" + Price + "\nSupports " + campTile);
                        }

                        tvCmp1.setText(Product);
                        // Purchase rows from the cache set their three icons GONE too.
                        logo11.setVisibility(View.GONE);
                        logo12.setVisibility(View.GONE);
                        logo13.setVisibility(View.GONE);
                        il.DisplayImage(userAvtar, avtar1);
                        time1.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));
                    }

                    // Row 2 from the cache writes id2 and u2, which the second row's comment, like
                    // and avatar taps read.
                    String ActionType1 = A2 == null ? "" : A2.getString("action_type");
                    if (ActionType1.equals("CompanyNotification")) {
                        JSONObject cmp = A2.getJSONObject("company");
                        String cmpName = cmp.getString("name");
                        String cmpId = cmp.getString("id");
                        JSONObject user = A2.getJSONObject("user");
                        String userName = user.getString("username");
                        String userId = user.getString("id");
                        u2 = userId;
                        String userAvtar = user.getString("avatar_url");
                        String created_at = A2.getString("created_at");
                        String Message = A2.getString("message");

                        String Logo21, Logo22, Logo23;
                        if (A2.getString("contact_methods").equals("null")) {
                            Logo21 = "no";
                            Logo22 = "no";
                            Logo23 = "no";
                        } else {
                            JSONArray ja = A2.getJSONArray("contact_methods");
                            if (ja.length() == 3) {
                                Logo21 = ja.get(0).toString();
                                Logo22 = ja.get(1).toString();
                                Logo23 = ja.get(2).toString();
                            } else if (ja.length() == 2) {
                                Logo21 = ja.get(0).toString();
                                Logo22 = ja.get(1).toString();
                                Logo23 = "no";
                            } else if (ja.length() == 1) {
                                Logo21 = ja.get(0).toString();
                                Logo22 = "no";
                                Logo23 = "no";
                            } else {
                                Logo21 = "no";
                                Logo22 = "no";
                                Logo23 = "no";
                            }
                        }
                        String actionId = A2.getString("action_id");
                        id2 = A2.getString("action_id");
                        if (Logo21.equals("no"))
                            logo21.setVisibility(View.INVISIBLE);
                        if (Logo21.equals("facebook"))
                            logo21.setImageResource(R.drawable.fb_icon);
                        if (Logo21.equals("twitter"))
                            logo21.setImageResource(R.drawable.twitter_icon);
                        if (Logo21.equals("email"))
                            logo21.setImageResource(R.drawable.email);

                        if (Logo22.equals("no"))
                            logo22.setVisibility(View.INVISIBLE);
                        if (Logo22.equals("facebook"))
                            logo22.setImageResource(R.drawable.fb_icon);
                        if (Logo22.equals("twitter"))
                            logo22.setImageResource(R.drawable.twitter_icon);
                        if (Logo22.equals("email"))
                            logo22.setImageResource(R.drawable.email);

                        if (Logo23.equals("no"))
                            logo23.setVisibility(View.INVISIBLE);
                        if (Logo23.equals("facebook"))
                            logo23.setImageResource(R.drawable.fb_icon);
                        if (Logo23.equals("twitter"))
                            logo23.setImageResource(R.drawable.twitter_icon);
                        if (Logo23.equals("email"))
                            logo23.setImageResource(R.drawable.email);

                        tvUser2.setText(userName);
                        tvTask2.setText("contacted");
                        tvCmp2.setText(cmpName);
                        tvInfo2.setText(Message);
                        il.DisplayImage(userAvtar, avtar2);
                        // The second row's time comes from the same cached created_at rule.
                        time2.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                    } else if (ActionType1.equals("PurchaseDecision")) {

                        JSONObject user = A2.getJSONObject("user");
                        String userName = user.getString("username");
                        String userId = user.getString("id");
                        u2 = userId;
                        String userAvtar = user.getString("avatar_url");
                        String Price = A2.getString("price");
                        String Product = A2.getJSONObject("product").getString("name");
                        String Decision = A2.getString("decision");
                        String campTile = "";
                        String created_at = A2.getString("created_at");
                        if (!A2.getString("campaign").equals("null")) {
                            JSONObject campaign = A2.getJSONObject("campaign");
                            String cmpID = campaign.getString("id");
                            campTile = campaign.getString("title");
                        }
                        id2 = A2.getString("action_id");
                        tvUser2.setText(userName);
                        if (Decision.equals("1")) {
                            tvTask2.setText("bought");
                            if (Price.equals("null"))
                                tvInfo2.setText("Supports " + campTile);
                            else
                                tvInfo2.setText("Decision contributes $" + Price + "\nSupports " + campTile);
                        } else {
                            tvTask2.setText("avoided");
                            if (Price.equals("null"))
                                tvInfo2.setText("Supports " + campTile);
                            else
                                tvInfo2.setText("Decision diverts $" + Price + "\nSupports " + campTile);
                        }
                        tvCmp2.setText(Product);
                        il.DisplayImage(userAvtar, avtar2);
                        logo21.setVisibility(View.GONE);
                        logo22.setVisibility(View.GONE);
                        logo23.setVisibility(View.GONE);
                        time2.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                    }

                    // Row 3 from the cache is looked up after rows 1 and 2, as in gethomedata, and
                    // its visibility is set before its fields are read.
                    JSONObject A3 = Action.optJSONObject(2);
                    act3.setVisibility(A3 == null ? View.GONE : View.VISIBLE);
                    String ActionType2 = A3 == null ? "" : A3.getString("action_type");
                    if (ActionType2.equals("CompanyNotification")) {
                        JSONObject cmp = A3.getJSONObject("company");
                        String cmpName = cmp.getString("name");
                        String cmpId = cmp.getString("id");
                        String created_at = A3.getString("created_at");
                        JSONObject user = A3.getJSONObject("user");
                        String userName = user.getString("username");
                        String userId = user.getString("id");
                        u3 = userId;
                        String userAvtar = user.getString("avatar_url");
                        String Message = A3.getString("message");

                        String Logo31, Logo32, Logo33;
                        if (A3.getString("contact_methods").equals("null")) {
                            Logo31 = "no";
                            Logo32 = "no";
                            Logo33 = "no";
                        } else {
                            JSONArray ja = A3.getJSONArray("contact_methods");
                            if (ja.length() == 3) {
                                Logo31 = ja.get(0).toString();
                                Logo32 = ja.get(1).toString();
                                Logo33 = ja.get(2).toString();
                            } else if (ja.length() == 2) {
                                Logo31 = ja.get(0).toString();
                                Logo32 = ja.get(1).toString();
                                Logo33 = "no";
                            } else if (ja.length() == 1) {
                                Logo31 = ja.get(0).toString();
                                Logo32 = "no";
                                Logo33 = "no";
                            } else {
                                Logo31 = "no";
                                Logo32 = "no";
                                Logo33 = "no";
                            }
                        }
                        String actionId = A3.getString("action_id");
                        id3 = A3.getString("action_id");
                        if (Logo31.equals("no"))
                            logo31.setVisibility(View.INVISIBLE);
                        if (Logo31.equals("facebook"))
                            logo31.setImageResource(R.drawable.fb_icon);
                        if (Logo31.equals("twitter"))
                            logo31.setImageResource(R.drawable.twitter_icon);
                        if (Logo31.equals("email"))
                            logo31.setImageResource(R.drawable.email);

                        if (Logo32.equals("no"))
                            logo32.setVisibility(View.INVISIBLE);
                        if (Logo32.equals("facebook"))
                            logo32.setImageResource(R.drawable.fb_icon);
                        if (Logo32.equals("twitter"))
                            logo32.setImageResource(R.drawable.twitter_icon);
                        if (Logo32.equals("email"))
                            logo32.setImageResource(R.drawable.email);

                        if (Logo33.equals("no"))
                            logo33.setVisibility(View.INVISIBLE);
                        if (Logo33.equals("facebook"))
                            logo33.setImageResource(R.drawable.fb_icon);
                        if (Logo33.equals("twitter"))
                            logo33.setImageResource(R.drawable.twitter_icon);
                        if (Logo33.equals("email"))
                            logo33.setImageResource(R.drawable.email);

                        tvUser3.setText(userName);
                        tvTask3.setText("contacted");
                        tvCmp3.setText(cmpName);
                        tvInfo3.setText(Message);
                        il.DisplayImage(userAvtar, avtar3);
                        time3.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));

                    } else if (ActionType2.equals("PurchaseDecision")) {

                        JSONObject user = A3.getJSONObject("user");
                        String userName = user.getString("username");
                        String userId = user.getString("id");
                        u3 = userId;
                        String userAvtar = user.getString("avatar_url");
                        String Price = A3.getString("price");
                        String Product = A3.getJSONObject("product").getString("name");
                        String Decision = A3.getString("decision");

                        String campTile = "";
                        String created_at = A3.getString("created_at");
                        if (!A3.getString("campaign").equals("null")) {
                            JSONObject campaign = A3.getJSONObject("campaign");
                            String cmpID = campaign.getString("id");
                            campTile = campaign.getString("title");
                        }

                        id3 = A3.getString("action_id");
                        tvUser3.setText(userName);

                        if (Decision.equals("1")) {
                            tvTask3.setText("bought");
                            if (Price.equals("null"))
                                tvInfo3.setText("Supports " + campTile);
                            else
                                tvInfo3.setText("Decision contributes $" + Price + "\nSupports " + campTile);
                        } else {
                            tvTask3.setText("avoided");
                            if (Price.equals("null"))
                                tvInfo3.setText("Supports " + campTile);
                            else
                                tvInfo3.setText("Decision diverts $" + Price + "\nSupports " + campTile);
                        }
                        tvCmp3.setText(Product);
                        logo31.setVisibility(View.GONE);
                        logo32.setVisibility(View.GONE);
                        logo33.setVisibility(View.GONE);
                        il.DisplayImage(userAvtar, avtar3);
                        time3.setText(Utils.getDateCurrentTimeZone(Long.parseLong(created_at)));
                    }
                    // No clearing before this loop: the C_ lists were created empty in
                    // onCreateView and prdctcamp was cleared there, and onCreateView is the only
                    // place this task starts.
                    for (int i = 0; i < Campaign.length(); i++) {
                        JSONObject jo = Campaign.getJSONObject(i);
                        C_id.add(jo.getString("id"));
                        C_title.add(jo.getString("title"));
                        C_member.add(jo.getString("member_count"));
                        C_url.add(jo.getString("campaign_image_url"));
                        C_domain.add(jo.getString("domainant_image_color"));
                        C_popul.add(jo.getString("popularity_rating"));
                        JSONObject camp = jo.getJSONObject("campaign_category");
                        C_name.add(camp.getString("name"));
                        C_color.add(camp.getString("color"));

                        // Each campaign is added to prdctcamp right after its C_ entries, so both
                        // keep the same order.
                        prdctcamp.add(new ProductCampItem(jo.getString("id"), jo.getString("title"), jo.getString("campaign_image_url"), camp.getString("name"), camp.getString("color"), jo.getString("domainant_image_color")));
                    }
                    // lv1 gets a new CampAdapter over the static prdctcamp.
                    CampAdapter adp1 = new CampAdapter(getActivity(), R.layout.raw_prdct_camp, prdctcamp);
                    lv1.setAdapter(adp1);
                    // showTiles runs only after the C_ lists are filled, because it reads them by
                    // index.
                    showTiles();
                    // prdctList was cleared in onCreateView before this task started, so the
                    // cached products are the only rows.
                    for (int i = 0; i < Product.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject jo = Product.getJSONObject(i);
                        prdctList.add(new ProductItem(jo.getString("id"), jo.getString("name"), jo.getString("positive_count"), jo.getString("negative_count"), jo.getString("image_url"), 0));
                    }
                    // lv gets a new adapter over prdctList, replacing any earlier one.
                    ProductAdapter adp = new ProductAdapter(getActivity(), R.layout.raw_prdct, prdctList);
                    lv.setAdapter(adp);
                } catch (Exception e) {
                    AirbrakeNotifier.notify(e);
                }
            }
            super.onPostExecute(ob);
        }

    }

}
