/*
 * Shows a list of campaigns that the user can join, rate with a slider, read about and share. The
 * back control stays disabled until the user has joined one or scrolled to the end of the list.
 * onCreate either parses campaign JSON already held in Utils.JSON_CATEGORY or, when the
 * straightToScanner extra is set, first posts the saved token to the campaign endpoint and stores
 * the reply there; getCampaign then turns that JSON into CampaignItem1 rows for CampaignAdapter.
 * Row listeners set the app-wide Utils.camp_id and start Join, Join1 or Support, which build
 * request parameters in the background and post them from onPostExecute, handling replies in a
 * Handler callback on the main thread. Welcome, info, detail and skip dialogs share the same
 * full-screen sizing steps.
 */
package com.bridevel.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.bean.CampaignItem1;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.GPSTracker;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignAll extends ParentActivity {

    ListView lv;
    /**
     * Rows parsed by getCampaign. The adapter is given this same list instance, so anything
     * appended here shows up in the list view.
     */
    ArrayList<CampaignItem1> list = new ArrayList<CampaignItem1>();
    CampaignAdapter adp;
    RelativeLayout back;
    ImageView arrow;
    /**
     * Checked by the scroll listener before it enables the back control; no shown code sets it to
     * true.
     */
    boolean isLoading = false;
    TextView title;
    Typeface tf;
    Dialog info_dialog;
    Dialog info_dialog1;
    /**
     * Slider value of the most recent SeekBar change, kept as a decimal string; Support copies it
     * when the task starts.
     */
    String support_level;
    Dialog skip;
    RelativeLayout homebtn;
    Dialog add_mail;
    Typeface Bold;
    Typeface Regular;
    /**
     * True when the launching intent asks for it; it decides whether the campaign JSON is fetched
     * first or read from Utils.JSON_CATEGORY as it stands.
     */
    boolean straightToScanner;
    /**
     * Holds the application context rather than the activity, so the static field does not keep
     * this screen alive.
     */
    private static Context mContext;
    /**
     * Only assigned on the straightToScanner path; the response callback dismisses it on both
     * success and error.
     */
    private ProgressHUD myProgressHUD = null;
    /**
     * Created in onCreate so that Join and Join1 can attach lat and lng when a location is
     * available.
     */
    GPSTracker gpsTracker;



    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.campaignall);
        // Kept in a local because the same instance is reused below to mark an opening push as
        // read.
        PushTokenizer pushTokenizer = new PushTokenizer(this);
        pushTokenizer.getDeviceToken();



        gpsTracker = new GPSTracker(this);

        // Registered before any task runs, because every parse or network failure below is
        // reported through AirbrakeNotifier.notify.
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

        // On KitKat and later the status bar is made translucent; on older versions the spacer
        // layout that makes room for it is removed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            setTranslucentStatus(true);
        } else {
            RelativeLayout holder = (RelativeLayout) findViewById(R.id.relativeLayout40);
            holder.setVisibility(View.GONE);
        }

        homebtn = (RelativeLayout) findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipDialog();

            }
        });



        // Extras may be absent entirely, so the null check comes before any key is read; a missing
        // flag defaults to false.
        Bundle extras = getIntent().getExtras();
        if(extras == null){
            straightToScanner = false;
        } else{
            straightToScanner = getIntent().getExtras().getBoolean("straightToScanner", false);
            // Opened from a push: the push id is then marked as read.
            if (extras.containsKey("push_id")) pushTokenizer.readPush(extras.getString("push_id"));
        }

        if (straightToScanner) {

            myProgressHUD = ProgressHUD.show(this, "", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });


            String token = Utils.getSharedData(this, "token", "");
            ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", token));

            // The Handler is built on the main thread without an explicit looper, so handleMessage
            // runs on the main thread and may touch views and dialogs directly.
            Utilities.postData(Utils.URL + Utils.CAMPAIGN_MORE, pair, new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle b = msg.getData();
                            Log.e("response: ", "response: " + b.toString());
                            // An empty error string means success. The data is stored in the
                            // shared Utils.JSON_CATEGORY because getCampaign reads its input from
                            // there rather than taking a parameter.
                            if (b.getString("error").length() == 0) {
                                Utils.JSON_CATEGORY = b.getString("data");

                                Log.e("query finished", "query finished");
                                myProgressHUD.dismiss();
                                // getCampaign uses lv, back, arrow and homebtn, which are assigned
                                // further down in onCreate, so this callback depends on running
                                // after onCreate has finished.
                                new getCampaign().execute();
                                return false;
                            }
                            myProgressHUD.dismiss();
                            Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), CampaignAll.this);
                            return false;
                        }
                    }));
        }

        // Bold and Regular are the faces applied to dialog text; the adapter loads its own Regular
        // face.
        Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");

        mContext = getApplicationContext();
        lv = (ListView) findViewById(R.id.campaign_list);
        title = (TextView) findViewById(R.id.action_title);

        tf = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
        title.setTypeface(Regular);

        back = (RelativeLayout) findViewById(R.id.back);
        // Back starts disabled and dimmed; Join, Join1 and the scroll listener are the only places
        // that enable it and raise the arrow to full alpha.
        back.setEnabled(false);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a GO_BACK extra set to true there is no screen to return to, so the
                // scanner is started as the new root; otherwise this screen simply finishes.
                if (null == getIntent() || !getIntent().getBooleanExtra("GO_BACK", false)) {

                    Intent i = new Intent(CampaignAll.this, ScanditSDKBarcodeActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the existing task, so the scanner
                    // becomes the only activity and Back from it does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(i);
                }
                else{
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();
                }

            }
        });
        arrow = (ImageView) findViewById(R.id.backArrow);
        // Alpha is on the 0 to 255 scale, so 50 leaves the arrow about a fifth visible until back
        // is enabled.
        arrow.setAlpha(50);




        // In this branch the list is built from whatever JSON another screen already left in
        // Utils.JSON_CATEGORY.
        if (!straightToScanner) {
            new getCampaign().execute();
        }

        // The welcome dialog is shown on every onCreate, on top of the list, whichever path loads
        // the data.
        welcomeDialog();


    }

    /**
     * Sets or clears only the translucent-status bit in the window flags, leaving the other flags
     * as they were, then reapplies the attributes.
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
     * Binds CampaignItem1 rows to the row layout and wires every row control to the activity's
     * dialogs, share intents and join or support tasks.
     */
    public class CampaignAdapter extends BaseAdapter {

        Context context;
        int resource;
        ArrayList<CampaignItem1> data;
        LayoutInflater inflater;
        imgldr il;
        Typeface tf;

        public CampaignAdapter(
                Activity activity,//context
                int resource,//layout
                ArrayList<CampaignItem1> data) {

            this.context = activity;
            this.resource = resource;
            this.data = data;
            // One image loader per adapter, shared by all rows.
            il = new imgldr(CampaignAdapter.this.context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
        }

        public int getCount() {
            // The count follows the shared list, so rows appended to it appear once the list view
            // next asks for its size.
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        /**
         * Inflates a fresh row for each call, fills it from data at this position, then attaches
         * all click listeners through the helper methods below.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are always inflated fresh; convertView is not reused
            View v = null;
            Viewholder vh = null;
            if (v == null) {
                inflater = (LayoutInflater) CampaignAll.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(resource, parent, false);
                vh = new Viewholder();

                // The holder keeps the row's item so that listeners can read its id, title and
                // goal, and set its joined flag, when they fire.
                vh.itemholder = data.get(position);


                vh.Title = (TextView) v.findViewById(R.id.raw_camp_title);


                vh.tv1 = (TextView) v.findViewById(R.id.Supporttv1);
                vh.tv2 = (TextView) v.findViewById(R.id.Supporttv2);
                vh.tv3 = (TextView) v.findViewById(R.id.Supporttv3);
                vh.tv4 = (TextView) v.findViewById(R.id.Supporttv4);
                vh.sb = (SeekBar) v.findViewById(R.id.seekBar);
                // progress changes fire this whether or not fromUser is true, and each change
                // starts a Support request for this row. support_level is one field for all rows.
                // Support reads it, and Utils.camp_id, when the task starts.
                vh.sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        Utils.camp_id = data.get(position).getId();
                        support_level = "" + progress;
                        new Support().execute();


                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                vh.tv1.setTypeface(tf);
                vh.tv2.setTypeface(tf);
                vh.tv3.setTypeface(tf);
                vh.tv4.setTypeface(tf);
                vh.fbMessenger = (ImageView) v.findViewById(R.id.s_fbm);
                vh.fb = (ImageView) v.findViewById(R.id.s_fb);
                vh.twitter = (ImageView) v.findViewById(R.id.s_tw);
                vh.share_more = (ImageView) v.findViewById(R.id.share_more);
                vh.info = (ImageView) v.findViewById(R.id.ivQue);

                vh.MemberCount = (TextView) v.findViewById(R.id.raw_camp_user_count);
                vh.CampImg = (ImageView) v.findViewById(R.id.raw_camp_img);
                vh.btnAdd = (ImageView) v.findViewById(R.id.raw_camp_right);
                vh.ivClose = (ImageView) v.findViewById(R.id.ivClose);
                vh.raw = (RelativeLayout) v.findViewById(R.id.raw_camp);
                vh.overlay = (RelativeLayout) v.findViewById(R.id.overlay);


                vh.Title.setTypeface(tf);
                vh.MemberCount.setTypeface(tf);

                vh.Title.setText(vh.itemholder.getTitle());
                // The member count is formatted by Utils.numberformat before display.
                vh.MemberCount.setText(Utils.numberformat(vh.itemholder.getMember_count()));


                // Joined rows show the right_icon image; the add control is visible in both
                // branches, with its layout image kept when the row is not joined.
                if(vh.itemholder.getJoined() == 1 ){
                    vh.btnAdd.setImageResource(R.drawable.right_icon);
                    vh.btnAdd.setVisibility(View.VISIBLE);
                }else {
                    vh.btnAdd.setVisibility(View.VISIBLE);
                }

                // The loader is given the dominant colour from the JSON along with the URL, for
                // use while the image loads.
                il.DisplayImageWithDominantColor(vh.itemholder.getCampaign_image_url(), vh.CampImg, vh.itemholder.getDomainant_image_color());

            }
            // Listeners are attached on every getView call, after the if block, since each call
            // builds a new row and holder.
            rawClick(vh);
            infoClick(vh);
            plusClick(vh);
            closeClick(vh);
            FbClick(vh);
            FbMessengerClick(vh);
            ShareMoreClick(vh);
            TwitterClick(vh);
            return v;
        }

        //share to facebook
        private void FbClick(final Viewholder vh) {
            // Builds share text as title, " -", the join_the_campaign string, a newline and the
            // goal, which getCampaign fills from sharing_url.
            vh.fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share is reported only after the Facebook app is found and started.
                    String msg = vh.itemholder.getTitle() + " -" + getResources().getString(R.string.join_the_campaign_parameterized) + "\n" + vh.itemholder.getGoal();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

                    // Looks through all plain-text ACTION_SEND handlers for a Facebook package,
                    // compared in lower case, and targets the first match.
                    boolean facebookAppFound = false;
                    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                            shareIntent.setPackage(info.activityInfo.packageName);
                            facebookAppFound = true;
                            break;
                        }
                    }

                    // The share is only recorded with PushTokenizer after startActivity has been
                    // called on a matching app.
                    if (facebookAppFound) {
                        startActivity(shareIntent);
                        PushTokenizer p = new PushTokenizer(CampaignAll.this);
                        p.share("facebook", vh.itemholder.getId(), "Campaign");
                    } else {
                        Toast.makeText(CampaignAll.this, "Facebook app isn't found", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Same share text as FbClick, sent to the Messenger package, and recorded as
         * facebook_messenger.
         */
        public void FbMessengerClick(final CampaignAdapter.Viewholder vh) {
            vh.fbMessenger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlToShare = vh.itemholder.getTitle() + " -" + getResources().getString(R.string.join_the_campaign_parameterized) + "\n" + vh.itemholder.getGoal();
                    Intent fbMessengerIntent = new Intent(Intent.ACTION_SEND);
                    // The text extra is added only after the handler lookup; the lookup matches on
                    // action and type alone.
                    fbMessengerIntent.setType("text/plain");

                    boolean facebookMessengerAppFound = false;
                    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(fbMessengerIntent, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
                            fbMessengerIntent.setPackage(info.activityInfo.packageName);
                            facebookMessengerAppFound = true;
                            break;
                        }
                    }
                    if (facebookMessengerAppFound) {
                        // Unlike the Facebook and Twitter paths, the share is recorded before the
                        // activity is started.
                        PushTokenizer p = new PushTokenizer(CampaignAll.this);
                        p.share("facebook_messenger", vh.itemholder.getId(), "Campaign");
                        fbMessengerIntent.setAction(Intent.ACTION_SEND);
                        fbMessengerIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                        // The package is set to the exact Messenger name, replacing the one found
                        // by the prefix match.
                        fbMessengerIntent.setPackage("com.facebook.orca");
                        startActivity(fbMessengerIntent);
                    } else {
                        Toast.makeText(CampaignAll.this, "Facebook Messenger app isn't found", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Opens the system chooser with a subject and the share text; no share is recorded with
         * PushTokenizer on this path.
         */
        public void ShareMoreClick(final CampaignAdapter.Viewholder vh) {
            vh.share_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlToShare = vh.itemholder.getTitle() + " -" + getResources().getString(R.string.join_the_campaign_parameterized) + "\n" + vh.itemholder.getGoal();
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.mail_message_sent_subject));
                    // The text is passed through Html.fromHtml, so the extra is a styled
                    // CharSequence rather than the raw string.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(urlToShare));
                    CampaignAll.this.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            });
        }

        /**
         * Looks for a Twitter handler among default-category ACTION_SEND activities and starts it
         * by explicit component; the share is recorded after starting.
         */
        private void TwitterClick(final CampaignAdapter.Viewholder vh) {

            vh.twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean resolved = false;

                    String urlToShare = vh.itemholder.getTitle() + " -" + getResources().getString(R.string.join_the_campaign_parameterized) + "\n" + vh.itemholder.getGoal();
                    final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                    tweetIntent.setType("text/plain");

                    final PackageManager packManager = getPackageManager();
                    final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (final ResolveInfo resolveInfo : resolvedInfoList) {
                        // This prefix check is case-sensitive, unlike the lower-cased Facebook
                        // checks.
                        if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                            // Setting both package and class name targets the exact activity that
                            // was found.
                            tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            resolved = true;
                            break;
                        }
                    }
                    if (resolved) {
                        startActivity(tweetIntent);
                        PushTokenizer p = new PushTokenizer(CampaignAll.this);
                        p.share("twitter", vh.itemholder.getId(), "Campaign");
                    } else {
                        Toast.makeText(CampaignAll.this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * Tapping the row body opens the detail dialog with the campaign's title and HTML about
         * text.
         */
        private void rawClick(final Viewholder vh) {
            vh.raw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Utils.camp_id is shared by the whole app. Support reads it when it starts,
                    // so it holds the id from the last row, close, plus or slider.
                    Utils.camp_id = vh.itemholder.getId();

                    MailDialog(vh,vh.itemholder.getTitle(), vh.itemholder.getAbout());


                }
            });

        }

        /**
         * The info icon opens the same info dialog for every row; nothing from the row is passed
         * in.
         */
        private void infoClick(final Viewholder vh) {
            vh.info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    infoDialog();


                }
            });

        }

        /**
         * Hides the row's joined overlay and shows the add control again with the right_icon
         * image; it sends no request and leaves the item's joined flag unchanged.
         */
        private void closeClick(final Viewholder vh) {
            vh.ivClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    Utils.camp_id = vh.itemholder.getId();

                    // The exit animation is started before the overlay is set to GONE.
                    Animation a1 = AnimationUtils.loadAnimation(CampaignAll.this, R.anim.overlay);
                    vh.overlay.startAnimation(a1);
                    vh.overlay.setVisibility(View.GONE);

                    vh.btnAdd.setImageResource(R.drawable.right_icon);
                    vh.btnAdd.setVisibility(View.VISIBLE);
                }
            });

        }


        /**
         * Joins straight from the list without the detail dialog: Join1 posts the request and sets
         * the joined flag only once the server answers.
         */
        private void plusClick(final Viewholder vh) {
            vh.btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.camp_id = vh.itemholder.getId();

                    // The overlay and the hidden add control are applied right away, before the
                    // task has finished.
                    new Join1().execute(vh);

                    Animation a1 = AnimationUtils.loadAnimation(CampaignAll.this, R.anim.overlay1);
                    vh.overlay.setAnimation(a1);
                    vh.overlay.setVisibility(View.VISIBLE);

                    vh.btnAdd.setVisibility(View.INVISIBLE);

                }
            });

        }

        /**
         * Per-row references built in getView; it is not stored as a view tag, and each listener
         * holds its own reference to it.
         */
        class Viewholder {
            CampaignItem1 itemholder;

            TextView Title, tv1, tv2, tv3, tv4;
            TextView MemberCount;
            ImageView CampImg, twitter,fb,fbMessenger;
            ImageView ivClose, btnAdd, info;
            RelativeLayout raw, overlay;
            SeekBar sb;
            ImageView share_more;



        }
    }
    /**
     * Builds the full-screen campaign detail dialog; its join button starts Join for the given row
     * holder.
     */
    public void MailDialog(final CampaignAdapter.Viewholder vh,String title,String content) {
        // The add_mail field is replaced on each call, and Join's response dismisses whichever
        // dialog the field holds when it arrives.
        add_mail = new Dialog(CampaignAll.this,R.style.ThemeDialogCustom);
        add_mail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_mail.getWindow().setWindowAnimations(R.style.DialogAnimation);
        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(CampaignAll.this, R.layout.cam_info_dia, null);
        RelativeLayout btnSubmit = (RelativeLayout) layout_messages.findViewById(R.id.join);
        TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvTitle);
        tv2.setTypeface(Bold);
        tv2.setText(title);

        TextView html = (TextView) layout_messages.findViewById(R.id.html);
        html.setTypeface(Regular);


        TextView join = (TextView) layout_messages.findViewById(R.id.tvsubmit);
        join.setTypeface(Regular);


        // Content after the closing style tag is kept. For example, "<style>p{}</style><p>Hi</p>"
        // has "</style>" at index 10, and 10 + 8 (the tag's length) gives substring(18) =
        // "<p>Hi</p>".
        if(content.contains("<style>")) {
            int temp = content.indexOf("</style>");
            content = content.substring(temp + 8);
        }

        ((TextView)layout_messages.findViewById(R.id.html)).setText(Html.fromHtml(content));

        ImageView Close = (ImageView) layout_messages.findViewById(R.id.ivClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_mail.dismiss();
            }
        });
        // Join is started, and the row is marked joined and shown with its overlay at once, before
        // any server reply.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Join().execute(vh);
                vh.itemholder.setJoined(1);
                Animation a1 = AnimationUtils.loadAnimation(CampaignAll.this, R.anim.overlay1);
                vh.overlay.setAnimation(a1);
                vh.overlay.setVisibility(View.VISIBLE);
                vh.btnAdd.setVisibility(View.INVISIBLE);


            }
        });

        add_mail.setContentView(layout_messages);
        // Width and height come from size[0] and size[1], and gravity TOP pins the dialog to the
        // top of the screen.
        int []size=Utilities.GetScreenDimensions(CampaignAll.this);
        add_mail.getWindow().getAttributes().width = size[0];
        add_mail.getWindow().getAttributes().height=size[1];
        add_mail.getWindow().getAttributes().gravity = Gravity.TOP;
        add_mail.show();
    }

    /**
     * Sends the join request for the detail dialog's join button and, on success, closes that
     * dialog and enables the back control.
     */
    class Join extends AsyncTask<CampaignAdapter.Viewholder, Void, Void> {
        ProgressHUD mProgressHUD;
        JSONObject jo;
        String sucess;
        ArrayList<NameValuePair> pair;
        CampaignAdapter.Viewholder h;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final CampaignAdapter.Viewholder... arg0) {
            // Only the first holder passed to execute is used.
            h = arg0[0];

            pair = new ArrayList<NameValuePair>();
            String token = Utils.getSharedData(CampaignAll.this, "token", "");
            pair.add(new BasicNameValuePair("token", token));
            pair.add(new BasicNameValuePair("campaign_id", h.itemholder.getId()));
            // The from value tags joins made from this screen.
            pair.add(new BasicNameValuePair("from", "onboarding-android"));


            // lat and lng are added only when the tracker reports that a location is available;
            // otherwise they are left out of the request.
            if (gpsTracker.canGetLocation()) {
                pair.add(new BasicNameValuePair("lat", String.valueOf(gpsTracker.getLatitude())));
                pair.add(new BasicNameValuePair("lng", String.valueOf(gpsTracker.getLongitude())));

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Utilities.postData(Utils.URL + Utils.CAMPAIGN_JOIN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();

                    if (b.getString("error").length() == 0) {

                        final String JsonString = b.getString("data");
                        Log.e("Response",JsonString);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // If parsing fails, jo stays null and the later jo.getString
                                    // throws, which the second catch reports as well.
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }


                                // The dialog is closed whether or not the reply says success.
                                add_mail.dismiss();

                                    // This already runs on the main thread, so runOnUiThread runs
                                    // the block immediately.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            back.setEnabled(true);
                                            arrow.setAlpha(255);
                                        }
                                    });
                                    Log.e("animation after join?", "animate after join");


                                try {
                                    sucess = jo.getString("success");
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }


                            }
                        });

                    } else {

                        // A non-empty error shows the network message and leaves the dialog open.
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), CampaignAll.this);

                    }
                    return false;

                }
            }));

        }
    }

    /**
     * Confirms leaving the campaign screen: Go Back only closes the dialog, and Skip leaves as
     * described below.
     */
    public void skipDialog() {
        skip = new Dialog(CampaignAll.this, R.style.ThemeDialogCustom);
        skip.requestWindowFeature(Window.FEATURE_NO_TITLE);
        skip.getWindow().setWindowAnimations(R.style.DialogAnimation);
        RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(CampaignAll.this, R.layout.skip_dia, null);
        RelativeLayout btnGoBack = (RelativeLayout) layout_messages.findViewById(R.id.btnGoBack);
        RelativeLayout btnSkip = (RelativeLayout) layout_messages.findViewById(R.id.btnSkip);


        TextView t1 = (TextView) layout_messages.findViewById(R.id.t1);
        t1.setTypeface(Regular);
        TextView t2 = (TextView) layout_messages.findViewById(R.id.t2);
        t2.setTypeface(Regular);
        TextView t3 = (TextView) layout_messages.findViewById(R.id.t3);
        t3.setTypeface(Regular);
        TextView t4 = (TextView) layout_messages.findViewById(R.id.t4);
        t4.setTypeface(Regular);

        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               skip.dismiss();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same GO_BACK rule as the back control, but the fallback target here is
                // MainActivity.
                if (null == getIntent() || !getIntent().getBooleanExtra("GO_BACK", false)) {

                    Intent i = new Intent(CampaignAll.this, MainActivity.class);
                    // NO_HISTORY applies to MainActivity; this activity is not finished and stays
                    // below it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);
                }
                else{
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();
                }

            }
        });

        skip.setContentView(layout_messages);
        int[] size = Utilities.GetScreenDimensions(CampaignAll.this);
        skip.getWindow().getAttributes().width = size[0];
        skip.getWindow().getAttributes().height = size[1];
        skip.getWindow().getAttributes().gravity = Gravity.TOP;
        skip.show();
    }

    /**
     * Full-screen info dialog built from cam_info_dia1; its join button only dismisses it.
     */
    public void infoDialog() {
        info_dialog = new Dialog(CampaignAll.this, R.style.ThemeDialogCustom);
        info_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        LinearLayout layout_messages = (LinearLayout) ViewGroup.inflate(CampaignAll.this, R.layout.cam_info_dia1, null);
        RelativeLayout btnGoBack = (RelativeLayout) layout_messages.findViewById(R.id.join);

        TextView tv2 = (TextView) layout_messages.findViewById(R.id.tvTitle);
        tv2.setTypeface(Regular);

        TextView content = (TextView) layout_messages.findViewById(R.id.html);
        content.setTypeface(Regular);


        TextView textView = (TextView) layout_messages.findViewById(R.id.tvsubmit);
        textView.setTypeface(Regular);

        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                info_dialog.dismiss();
            }
        });

        info_dialog.setContentView(layout_messages);
        int[] size = Utilities.GetScreenDimensions(CampaignAll.this);
        info_dialog.getWindow().getAttributes().width = size[0];
        info_dialog.getWindow().getAttributes().height = size[1];
        info_dialog.getWindow().getAttributes().gravity = Gravity.TOP;
        info_dialog.show();
    }
    /**
     * Uses the same layout as infoDialog with the welcome animation; a tap anywhere on the layout
     * closes it.
     */
    public void welcomeDialog() {
        info_dialog1 = new Dialog(CampaignAll.this, R.style.ThemeDialogCustom);
        info_dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        info_dialog1.getWindow().setWindowAnimations(R.style.WelcomeDialogAnimation);
        LinearLayout layout_messages = (LinearLayout) ViewGroup.inflate(CampaignAll.this, R.layout.cam_info_dia1, null);
        layout_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                info_dialog1.dismiss();
            }
        });

        info_dialog1.setContentView(layout_messages);
        int[] size = Utilities.GetScreenDimensions(CampaignAll.this);
        info_dialog1.getWindow().getAttributes().width = size[0];
        info_dialog1.getWindow().getAttributes().height = size[1];
        info_dialog1.getWindow().getAttributes().gravity = Gravity.TOP;
        info_dialog1.show();
    }
    /**
     * Posts the slider's support level for one campaign and shows the server's message when
     * success is not "true".
     */
    class Support extends AsyncTask<Void, Void, Void> {
        JSONObject jo;
        String sucess;
        ArrayList<NameValuePair> pair;
        String campId;
        String level;

        /**
         * onPreExecute runs on the calling thread inside execute(), so each task keeps the id and
         * level of the change that started it. If the slider moves 3 then 4, the two tasks send 3
         * and 4.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            campId = Utils.camp_id;
            level = support_level;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            pair = new ArrayList<NameValuePair>();
            String token = Utils.getSharedData(CampaignAll.this, "token", "");
            pair.add(new BasicNameValuePair("token", token));
            pair.add(new BasicNameValuePair("campaign_id", campId));
            // support_level is read when the task starts, not when this background step runs.
            pair.add(new BasicNameValuePair("support_level", level));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Tasks started with execute() run one after another, so a quick slide queues one
            // request per progress step.
            Utilities.postData(Utils.URL + Utils.SUPPORT_LEVEL, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // There is no else branch, so a network error on this path is silent.
                    if (b.getString("error").length() == 0) {

                        final String JsonString = b.getString("data");
                        Log.e("Response", JsonString);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                                try {
                                    sucess = jo.getString("success");

                                    // A missing success or message key throws and is reported
                                    // instead of showing a toast.
                                    if (!sucess.equals("true")) {
                                        Toast.makeText(CampaignAll.this, jo.getString("message"), Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }


                            }
                        });

                    }
                    return false;

                }
            }));

        }
    }

    /**
     * Sends the join request for the row's add control; unlike Join, it sets the joined flag only
     * on a successful reply and has no dialog to close.
     */
    class Join1 extends AsyncTask<CampaignAdapter.Viewholder, Void, Void> {
        ProgressHUD mProgressHUD;
        JSONObject jo;
        String sucess;
        ArrayList<NameValuePair> pair;
        CampaignAdapter.Viewholder h;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final CampaignAdapter.Viewholder... arg0) {
            h = arg0[0];


            pair = new ArrayList<NameValuePair>();
            String token = Utils.getSharedData(CampaignAll.this, "token", "");
            pair.add(new BasicNameValuePair("token", token));
            pair.add(new BasicNameValuePair("campaign_id", h.itemholder.getId()));
            pair.add(new BasicNameValuePair("from", "onboarding-android"));

            if (gpsTracker.canGetLocation()) {
            pair.add(new BasicNameValuePair("lat", String.valueOf(gpsTracker.getLatitude())));
            pair.add(new BasicNameValuePair("lng", String.valueOf(gpsTracker.getLongitude())));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Utilities.postData(Utils.URL + Utils.CAMPAIGN_JOIN, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    if (b.getString("error").length() == 0) {

                        final String JsonString = b.getString("data");
                        Log.e("Response", JsonString);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);
                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }

                                // The flag is set after any response that arrives with an empty
                                // error, even if the body fails to parse.
                                h.itemholder.setJoined(1);


                                // Enabling back here lets the user leave once any campaign is
                                // joined from the list.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        back.setEnabled(true);
                                        arrow.setAlpha(255);
                                    }
                                });

                                try {
                                    sucess = jo.getString("success");

                                    sucess.equals("true");

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }


                            }
                        });

                    } else {

                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), CampaignAll.this);

                    }
                    return false;

                }
            }));

        }
    }

    /**
     * Builds the list from Utils.JSON_CATEGORY, installs the adapter, and adds the scroll listener
     * that enables back at the list end.
     */
    class getCampaign extends AsyncTask<Void, Void, Void> {
        String valid;
        ProgressHUD mProgressHUD;
        JSONObject jo;
        JSONArray jAry;

        //temp vars
        String id = null;
        String title = null;
        String campaign_image_url = null;
        String goal = null;
        String about = null;
        String member_count = null;
        String created_at = null;
        String created_by_id = null;
        String created_by_username = null;
        String created_by_avatar_url = null;
        String custom_updates_content = null;
        String email_updates = null;
        String targets_count = null;
        String comments_count = null;
        String spent_in_support = null;
        String joins_landmark = null;
        String companies_contacted_landmark = null;
        String targets_landmark = null;
        String organizer_updates_id = null;
        String organizer_updates_user_id = null;
        String organizer_updates_username = null;
        String organizer_updates_avatar_url = null;
        String organizer_updates_content = null;
        String domainant_image_color = null;

        ArrayList<NameValuePair> pair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... args) {

            // No background work; parsing and adapter setup all happen in onPostExecute on the
            // main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                // If the JSON is not an array, jAry stays null and the loop below throws at once,
                // so no rows are added but the adapter is still installed.
                jAry = new JSONArray(Utils.JSON_CATEGORY);
            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            }

            try {
                // A missing key in any element throws and ends the loop; rows added before that
                // element are kept.
                for (int i = 0; i < jAry.length(); i++) {

                    JSONObject jo = jAry.getJSONObject(i);


                    id = jo.getString("id");
                    title = jo.getString("title");
                    campaign_image_url = jo.getString("campaign_image_url");
                    domainant_image_color = jo.getString("domainant_image_color");
                    // The goal field is filled from sharing_url, and the share methods append it
                    // to their text.
                    goal = jo.getString("sharing_url");
                    about = jo.getString("about");
                    member_count = jo.getString("member_count");
                    created_at = jo.getString("created_at");



                    // Each row is appended with joined set to 0; the list is not cleared here, so
                    // a second run adds its rows after the first run's rows.
                    list.add(new CampaignItem1(id, title, campaign_image_url, goal,
                            about, member_count, created_at, created_by_id, created_by_username,
                            created_by_avatar_url, custom_updates_content, email_updates, targets_count, comments_count,
                            spent_in_support, joins_landmark, companies_contacted_landmark, targets_landmark, organizer_updates_id, organizer_updates_user_id, organizer_updates_username,
                            organizer_updates_avatar_url, organizer_updates_content, domainant_image_color,0));
                }

            } catch (Exception e) {
                AirbrakeNotifier.notify(e);
            }

            // The adapter is given the activity's own list, so rows already in it from earlier
            // runs are shown too.
            adp = new CampaignAdapter(CampaignAll.this, R.layout.raw_campaign1, list);

            lv.setAdapter(adp);
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // Nothing happens until the adapter exists and has at least one row.
                    if (lv.getAdapter() == null || lv.getAdapter().getCount() == 0)
                        return;

                    // lastItem is the index just past the last visible row. For example, with rows
                    // 5 to 8 visible in a list of 9, 5 + 4 = 9 >= 9, so the end has been reached.
                    // A list that fits on one screen meets this at once.
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem >= totalItemCount) {
                        if (!isLoading) {

                            // Reaching the end enables back, raises the arrow to full alpha and
                            // shows the home button.
                            back.setEnabled(true);
                            arrow.setAlpha(255);
                            homebtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
                super.onPostExecute(aVoid);
        }
    }





}
