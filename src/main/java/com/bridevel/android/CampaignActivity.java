/*
 * Shows one campaign, chosen by the "id" intent extra, across three tabs, and lets the user join,
 * leave, comment on, share and tune their membership of it. onCreate builds the tab bar and starts
 * the details request. The targets and comments requests start from the second and third tabs'
 * handlers, and each of the three loaders runs at most once per activity because of its loaded
 * flag. Every network call goes through Utilities.getData or postData, whose Handler callbacks
 * receive a Bundle in which an empty "error" string means success and "data" holds the JSON body.
 * The details response fills shared fields (name, member count, image URL, notification, email and
 * support-level settings) that the share button, the join handler and the settings dialog later
 * read.
 */
package com.bridevel.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.DBHandlers.CampaignDBHandler;
import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.Models.Campaign;
import com.bridevel.android.fragments.RequestInviteFragment;
import com.bridevel.android.mics.TabBarBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.bridevel.android.constant.Appirater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignActivity extends FragmentActivity
{
    private String							TAG							= "CampaignActivity";

    /**
     * Campaign id read from the "id" intent extra in onCreate. It goes into every request URL or
     * form body, the share link, the invite payload and the local campaign record.
     */
    private String							Id;
    /**
     * Local campaign store. JoinCampaign adds a record for this campaign only if none exists for
     * Id, and LeaveCampaign deletes it by id.
     */
    private CampaignDBHandler				campaignDBHandler;

    /**
     * Rebuilt as a new list on each successful comments load. It holds, in server order, the
     * comments whose fields all parsed; new comments posted through WriteComment are shown on
     * screen but not added here.
     */
    private List<Campaign.Comment>			commentList;
    /**
     * Banner image height in pixels: 40 percent of the second value from
     * Utilities.GetScreenDimensions, rounded. It is applied only when the campaign has an image.
     */
    private int								BannerHeight;

    /**
     * Each loaded flag is set before its request is sent. A loader called again, for example when
     * a tab is selected a second time, returns at once. A request that failed is not retried while
     * this activity lives.
     */
    private boolean							blnLoadedCampaignDetails	= false;
    private boolean							blnLoadedCampaignComments	= false;
    private boolean							blnLoadedCampaignTargets	= false;

    /**
     * Filled from the details response. The share handler, the invite message and the local record
     * made on join read these. campaignImageUrl stays empty when the campaign has no image.
     */
    private String							campaignName;
    private String							campaignMemberCount;
    private String							campaignImageUrl;

    /**
     * True only when the details response carries a member object that has a joined date. It
     * decides whether the join button or the guest sign-up button appears.
     */
    private boolean							hasUserJoinedCampaign		= false;
    /**
     * hasEmailUpdates says whether the campaign offers email updates, and so whether the settings
     * dialog shows that row. userEmailUpdates and userNotifications are the user's saved choices.
     * The dialog starts its toggles from them and compares against them on close to decide whether
     * to post an update.
     */
    private boolean							hasEmailUpdates				= false;
    private boolean							userEmailUpdates			= false;
    private boolean							userNotifications			= true;

    private TabBarBuilder					tabBarBuilder;

    /**
     * Label for the email updates row. onCreate replaces it with the resource string. Details
     * loading replaces it again with the campaign's custom_updates_content when that is present
     * and not "null".
     */
    private String							customEmailUpdatesText		= "Email updates";
    /**
     * Support level on a 1 to 5 scale. intCurrentSupportLevel is the saved value.
     * intNewSupportLevel is the level the settings slider last snapped to. The dialog's close
     * handler posts an update when the two differ. Details loading resets both to 3 before it
     * reads the member's own value.
     */
    private int								intCurrentSupportLevel;
    private int								intNewSupportLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before any dialog can open, so the email row has a label even when the details
        // response carries no custom text.
        customEmailUpdatesText = getResources().getString(R.string.email_updates);
        // The campaign layout is wrapped by Utilities.addScanButton. The comment composer methods
        // later hide and show its framelayout_scan_button.
        setContentView(Utilities.addScanButton(this, R.layout.layout_campaign));
        campaignDBHandler = new CampaignDBHandler(this);
        UserDBHandler userDBHandler = new UserDBHandler(this);

        // No stored user means a guest, and the header icon is hidden. Further down, the icon is
        // hidden for everyone until the banner image has downloaded.
        if (userDBHandler.getAllUsers().size() == 0)
        {
            findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);
        }

        LinearLayout linearlayout_campaign_details = (LinearLayout) findViewById(R.id.linearlayout_campaign_details);
        tabBarBuilder = new TabBarBuilder();
        // Each tab pairs a layout with a Handler given to TabBarBuilder. The info tab's handler
        // does nothing, because details are fetched directly from onCreate. The focus tab's
        // handler loads targets and the connect tab's handler loads comments. The list order fixes
        // which handler belongs to which tab button.
        List<TabBarBuilder.Tab> tabs = new ArrayList<TabBarBuilder.Tab>(4);
        tabs.add(new TabBarBuilder.Tab(R.layout.layout_campaign_details_info, new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message message)
            {
                // Returning false lets the Handler's own handleMessage run after the callback. For
                // the info tab nothing else happens.
                return false;
            }
        })));
        tabs.add(new TabBarBuilder.Tab(R.layout.layout_campaign_details_focus, new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Repeated triggers cost nothing, because getCampaignTargets returns at once after
                // its first call.
                getCampaignTargets();
                return false;
            }
        })));
        tabs.add(new TabBarBuilder.Tab(R.layout.layout_campaign_details_connect, new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // Likewise guarded, so comment rows are built only once even if the tab is
                // selected again.
                getUserComments();
                return false;
            }
        })));
        // The tab bar is built into linearlayout_campaign_details using the campaign-specific
        // button layout.
        tabBarBuilder.buildTabBar(this, linearlayout_campaign_details, R.layout.layout_tab_bar_buttons_campaign_details, tabs);

        // Id must be read before getCampaignDetails below, which puts it in the request URL. If
        // the extra is missing, every URL and form field carries null.
        Id = getIntent().getStringExtra("id");
        // For a second screen dimension of 1280, this gives round(512.0) = 512 pixels of banner
        // height.
        BannerHeight = (int) Math.round(Utilities.GetScreenDimensions(this)[1] * 0.4);

        // setup click for settings
        final LinearLayout additional_header_gear_icon = (LinearLayout) findViewById(R.id.additional_header_gear_icon);
        // This settings listener is replaced by the share listener set later in onCreate, since a
        // view keeps only its last OnClickListener. The settings dialog is reached through the
        // join-date row and after a successful join.
        additional_header_gear_icon.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ShowSettings(additional_header_gear_icon);

                }
            });

        // Details are fetched here rather than by a tab handler. Selecting tab 0 right after shows
        // the info layout that the details response fills in when it arrives.
        getCampaignDetails();
        tabBarBuilder.selectTab(0);

        // View.setBackground exists only from API level 16. On older platforms the call throws
        // NoSuchMethodError, and the deprecated setBackgroundDrawable sets the same share drawable
        // instead.
        try
        {
            findViewById(R.id.img_header_gear_icon).setBackground(getResources().getDrawable(R.drawable.share));

        } catch (NoSuchMethodError e)
        {
            findViewById(R.id.img_header_gear_icon).setBackgroundDrawable(getResources().getDrawable(R.drawable.share));
        }

        /* hide share button until loaded */
        findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);

        // Share handler. It renders the banner ImageView through its drawing cache and saves it as
        // a JPEG. It adds the image to the media store, then opens a chooser whose subject is the
        // campaign name and whose text has a link built from Id and a slug of the name. It reads
        // campaignName, which is set only once details have loaded. The icon becomes visible only
        // after the banner image finishes downloading.
        findViewById(R.id.additional_header_gear_icon).setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    /* share photo bundle */
                    ((ImageView) findViewById(R.id.img_campaign_details_banner)).buildDrawingCache();
                    Bitmap b = ((ImageView) findViewById(R.id.img_campaign_details_banner)).getDrawingCache();

                    // Spaces and path separators become underscores, so the name forms a single
                    // file name. "Save Our Park" gives Save_Our_Park.jpg in the external storage
                    // root.
                    String fileName = campaignName.replace(" ", "_").replace(File.separator, "_");
                    String path = Environment.getExternalStorageDirectory().toString() + "/";
                    File myPath = new File(path, fileName + ".jpg");
                    try
                    {
                        FileOutputStream fos = null;
                        fos = new FileOutputStream(myPath);
                        // Quality 100 is the JPEG maximum. The stream is flushed and closed before
                        // the same bitmap is inserted into MediaStore as a separate gallery image
                        // titled "Screen".
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        MediaStore.Images.Media.insertImage(CampaignActivity.this.getContentResolver(), b, "Screen", "screen");

                    } catch (FileNotFoundException e)
                    {
                        // A write failure is only logged. The share intent below is still built
                        // and started, with the same file URI.
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // track with GA
                    Utilities.submitShareAnalytics(CampaignActivity.this, "share_sheet", "android", "Campaign", Id);
                    // The file URI goes in EXTRA_STREAM while the type is text/plain. Each
                    // receiving app decides which of the stream, subject and text it uses.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
                    share.putExtra(Intent.EXTRA_SUBJECT, campaignName);
                    // The last link segment is a slug: the name lower-cased with spaces turned
                    // into hyphens, so "Save Our Park" becomes "save-our-park". Other characters
                    // pass through unchanged.
                    share.putExtra(Intent.EXTRA_TEXT, "I joined " + campaignName + " @ExampleApp http://campaigns.example/campaign/" + Id + "/"
                            + campaignName.toLowerCase().replace(" ", "-"));
                    startActivity(Intent.createChooser(share, campaignName));

                }
            });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts the analytics session for this screen. EasyTracker's activityStart here pairs
        // with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through GoBack, so an open comment composer closes first instead of the
        // screen.
        GoBack(null);
    }

    /**
     * The view argument is unused, which is why onBackPressed and LeaveCampaign pass null.
     */
    public void GoBack(View view)
    {
        // Two-step back. While the composer is visible, the first press hides it and its keyboard.
        // Only a press with the composer hidden finishes the activity.
        if (findViewById(R.id.linearlayout_write_comment).getVisibility() == View.VISIBLE)
        {
            CancelWriteComment();
        }
        else
        {
            finish();
        }
    }

    /**
     * Builds a fresh settings sheet on each call. The toggles and the slider change only pending
     * state: the dialog views' selected flags and intNewSupportLevel. Nothing is stored or sent
     * until the close button compares them with the saved fields and posts any changes. The v
     * argument is unused, so callers may pass null.
     */
    public void ShowSettings(View v)
    {
        Log.d(TAG, "Showing settings");
        final Dialog dialog = Utilities.ShowMenuDialog(this, R.layout.layout_campaign_settings_dialog);

        TextView button_settings_close = (TextView) dialog.findViewById(R.id.button_settings_close);

        TextView txt_email_updates = (TextView) dialog.findViewById(R.id.txt_email_updates);
        // Uses the current label, which details loading may already have replaced with the
        // campaign's own text.
        txt_email_updates.setText(customEmailUpdatesText);

        LinearLayout button_settings_campaign_email_updates = (LinearLayout) dialog.findViewById(R.id.button_settings_email_updates);
        final ImageButton btn_email_updates = (ImageButton) dialog.findViewById(R.id.btn_email_updates);

        LinearLayout button_settings_campaign_notifications = (LinearLayout) dialog.findViewById(R.id.button_settings_campaign_notifications);
        final ImageButton btn_campaign_notification = (ImageButton) dialog.findViewById(R.id.btn_campaign_notification);

        LinearLayout btn_settings_invite_friends = (LinearLayout) dialog.findViewById(R.id.btn_settings_invite_friends);

        // Invite. It attaches a RequestInviteFragment over android.R.id.content, then asks it to
        // open its request dialog. The dialog gets a message naming the campaign and a JSON
        // payload with the action "campaign_details", the campaign title and the id.
        btn_settings_invite_friends.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    RequestInviteFragment requestInviteFragment = new RequestInviteFragment();
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, requestInviteFragment).commit();

                    Log.d("SendRequest", "clicked on send request");
                    String message = "Check out campaign " + campaignName + " on Bridevel";
                    String data = "{\"action\": \"campaign_details\", \"campaign_title\": \"" + campaignName + "\", \"campaign_id\": \"" + Id + "\"}";
                    Log.d(TAG, "Data: " + data);
                    requestInviteFragment.sendRequestDialog(message, data, CampaignActivity.this);

                }
            });

        // The notification toggle starts from the saved setting. Both the row and the button flip
        // the same selected state, so a tap on either has the same effect.
        btn_campaign_notification.setSelected(userNotifications);
        button_settings_campaign_notifications.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (btn_campaign_notification.isSelected())
                    {
                        btn_campaign_notification.setSelected(false);
                    }
                    else
                    {
                        btn_campaign_notification.setSelected(true);
                    }
                }
            });

        // Mirrors the row listener, so a tap directly on the button also toggles the pending
        // state.
        btn_campaign_notification.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (btn_campaign_notification.isSelected())
                    {
                        btn_campaign_notification.setSelected(false);
                    }
                    else
                    {
                        btn_campaign_notification.setSelected(true);
                    }

                }
            });

        // The email toggle uses the same two-listener flip as the notification toggle, on
        // btn_email_updates.
        button_settings_campaign_email_updates.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (btn_email_updates.isSelected())
                    {
                        btn_email_updates.setSelected(false);
                    }
                    else
                    {
                        btn_email_updates.setSelected(true);
                    }
                }
            });
        btn_email_updates.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (btn_email_updates.isSelected())
                    {
                        btn_email_updates.setSelected(false);
                    }
                    else
                    {
                        btn_email_updates.setSelected(true);
                    }
                }
            });
        // The email row is made visible and given the saved choice only when the campaign offers
        // email updates. Otherwise its toggle keeps the layout's default state.
        if (hasEmailUpdates)
        {
            button_settings_campaign_email_updates.setVisibility(View.VISIBLE);
            btn_email_updates.setSelected(userEmailUpdates);
        }

        // The tapped row is passed to LeaveCampaign, which selects and disables it while its
        // request runs.
        View btn_leave_campaign = dialog.findViewById(R.id.btn_settings_leave_campaign);
        btn_leave_campaign.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    LeaveCampaign(v);
                }
            });
        // Close commits the dialog. It copies each toggle and the slider level into the saved
        // fields. If any of the three differed, it posts all four parameters in one update. The
        // dialog is dismissed in either case, without waiting for the response.
        button_settings_close.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean hasUpdated = false;
                    if (userNotifications != btn_campaign_notification.isSelected())
                    {
                        userNotifications = btn_campaign_notification.isSelected();
                        hasUpdated = true;
                    }
                    if (userEmailUpdates != btn_email_updates.isSelected())
                    {
                        userEmailUpdates = btn_email_updates.isSelected();
                        hasUpdated = true;
                    }
                    // Example: a saved level of 3 with the slider snapped to 75 gives a new level
                    // of 4. The current level becomes 4 and the update is sent.
                    if (intCurrentSupportLevel != intNewSupportLevel)
                    {
                        intCurrentSupportLevel = intNewSupportLevel;
                        hasUpdated = true;
                    }

                    if (hasUpdated)
                    {
                        // Non-cancelable, so the user cannot leave the progress dialog while the
                        // save is in flight. The response callback dismisses it on both success
                        // and error.
                        final ProgressDialog progressDialog = new ProgressDialog(CampaignActivity.this);
                        progressDialog.setTitle("");
                        progressDialog.setMessage(getResources().getString(R.string.saving_changes));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Id is sent both in the query string and as the "id" form field.
                        // AddUserToken then adds the user's token to the URL.
                        String url = BridevelActivity.hostUrl + "/api/v2/campaign_members/update?id=" + Id;
                        url = Utilities.AddUserToken(url, CampaignActivity.this);

                        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
                        params.add(new BasicNameValuePair("id", Id));
                        // Booleans are sent as the strings "true" or "false".
                        params.add(new BasicNameValuePair("email_updates", new Boolean(userEmailUpdates).toString()));
                        params.add(new BasicNameValuePair("campaign_notifications", new Boolean(userNotifications).toString()));
                        // intNewSupportLevel equals intCurrentSupportLevel by this point, because
                        // it was copied above when they differed.
                        params.add(new BasicNameValuePair("support_level", Integer.toString(intNewSupportLevel)));

                        Utilities.postData(url, params, new Handler(new Handler.Callback()
                            {

                                @Override
                                public boolean handleMessage(Message msg)
                                {
                                    Bundle bundle = msg.getData();

                                    progressDialog.dismiss();

                                    // An empty error string means success. The body is only
                                    // logged, because the saved fields were already updated before
                                    // the request.
                                    if (bundle.getString("error").length() == 0)
                                    {
                                        String campaignJsonString = bundle.getString("data");
                                        Log.d(TAG, "Got update settings: " + campaignJsonString);
                                        progressDialog.dismiss();
                                    }
                                    else
                                    {
                                        Utilities.ShowErrorMessage("Error", "Error saving changes ex: " + bundle.getString("error"), CampaignActivity.this);
                                    }

                                    return false;
                                }


                            }));
                    }
                    dialog.dismiss();

                }
            });

        // The slider shows the saved level on a 0 to 100 scale, at the level times 20, snapped by
        // setProgressBar. Level 3 gives 60, which lands on the 50 mark and sets intNewSupportLevel
        // back to 3, so opening the dialog alone makes no change.
        SeekBar seekbar_campaign_strength = (SeekBar) dialog.findViewById(R.id.seekbar_campaign_strength);
        setProgressBar(seekbar_campaign_strength, intCurrentSupportLevel * 20);
        //find our slider and setup change listener
        seekbar_campaign_strength.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
            {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                // Every change, including the snapping setProgress inside setProgressBar, is
                // routed back through setProgressBar. The snapped marks 0, 25, 50, 75 and 100 each
                // map to themselves, so a second pass changes nothing.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    Log.d(TAG, "Progress: " + progress);
                    setProgressBar(seekBar, progress);
                }
            });

    }

    /**
     * Snaps a raw progress value to one of five marks and records the matching support level in
     * intNewSupportLevel. Values up to 20 (including zero and negatives) give mark 0 and level 1.
     * Each further band of 20 moves up one mark of 25 and one level. Example: 67 falls in the 61
     * to 80 band, so the bar jumps to 75 and the level becomes 4. A stored level 2 arrives as 40
     * and lands on 25. Values above 100 match no band and leave both the bar and the level
     * unchanged.
     */
    private void setProgressBar(SeekBar seekBar, int progress)
    {
        if (progress <= 20)
        {
            seekBar.setProgress(0);
            intNewSupportLevel = 1;
        }
        else if (progress > 20 && progress <= 40)
        {
            seekBar.setProgress(25);
            intNewSupportLevel = 2;
        }
        else if (progress > 40 && progress <= 60)
        {
            seekBar.setProgress(50);
            intNewSupportLevel = 3;
        }
        else if (progress > 60 && progress <= 80)
        {
            seekBar.setProgress(75);
            intNewSupportLevel = 4;
        }
        else if (progress > 80 && progress <= 100)
        {
            seekBar.setProgress(100);
            intNewSupportLevel = 5;
        }
    }


    /**
     * Quits the campaign on the server. On success it restores the not-joined state in the UI,
     * deletes the local record, dismisses the progress dialog and calls GoBack. GoBack finishes
     * the activity unless the comment composer is open.
     */
    public void LeaveCampaign(final View view)
    {
        final ProgressDialog progressDialog = new ProgressDialog(CampaignActivity.this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.leaving_campaign));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The tapped view is selected and disabled before the request, so a second tap cannot send
        // a second quit.
        view.setSelected(true);
        view.setClickable(false);
        view.setEnabled(false);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("id", Id));

        // The campaign id travels as the "id" form field rather than in the query string.
        String url = BridevelActivity.hostUrl + "/api/v2/campaigns/quit";
        url = Utilities.AddUserToken(url, CampaignActivity.this);
        Utilities.postData(url, nameValuePairs, new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {

                    String error = msg.getData().getString("error");
                    String returnString = msg.getData().getString("data");

                    Log.d(TAG, "Joined campaign return: " + returnString);
                    // An empty error string means the quit succeeded. The UI work is posted with
                    // runOnUiThread, which runs at once when called on the UI thread.
                    if (error.length() == 0)
                    {
                        CampaignActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // check to see which button to show based on user
                                    UserDBHandler userDBHandler = new UserDBHandler(CampaignActivity.this);

                                    // After leaving, a signed-in user sees the join button again
                                    // and a guest sees the sign-up button. The join-date row is
                                    // hidden and its text cleared.
                                    if (userDBHandler.getAllUsers().size() > 0)
                                    {
                                        findViewById(R.id.btn_join_campaign).setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        findViewById(R.id.btn_guest_user_signup).setVisibility(View.VISIBLE);
                                    }

                                    findViewById(R.id.layout_campaign_joindate_parent).setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.label_join_date)).setText("");

                                    // Only the id is needed to delete the local record, so a bare
                                    // Campaign with just id set is passed.
                                    Campaign campainToLeave = new Campaign();
                                    campainToLeave.id = Id;
                                    campaignDBHandler.deleteCampaign(campainToLeave);
                                    progressDialog.dismiss();
                                    GoBack(null);
                                }
                            });
                    }
                    else
                    {
                        Utilities.ShowErrorMessage("Error", "Error occured while saving: " + error, CampaignActivity.this);
                    }
                    return false;
                }

            }));
    }

    /**
     * Joins the campaign on the server. The view must be a Button, because it is cast for the
     * disable calls. On success it switches the UI to the joined state and stores the campaign
     * locally if it is not already there. It then opens the settings dialog so the user can set
     * the membership options, and records a significant event with Appirater.
     */
    public void JoinCampaign(final View view)
    {
        view.setSelected(true);
        ((Button) view).setClickable(false);
        ((Button) view).setEnabled(false);

        // The campaign id is sent as the single form field "id". The user token is added to the
        // URL.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("id", Id));

        String url = BridevelActivity.hostUrl + "/api/v2/campaigns/join";
        url = Utilities.AddUserToken(url, CampaignActivity.this);
        Utilities.postData(url, nameValuePairs, new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {

                    String error = msg.getData().getString("error");
                    String returnString = msg.getData().getString("data");

                    Log.d(TAG, "Joined campaign return: " + returnString);
                    // An empty error string means the join succeeded. Otherwise the button stays
                    // selected and disabled, and the error is shown.
                    if (error.length() == 0)
                    {
                        CampaignActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The join-date row gets its settings listener here, because
                                    // details loading sets one only for users who had already
                                    // joined.
                                    findViewById(R.id.btn_join_campaign).setVisibility(View.GONE);
                                    findViewById(R.id.layout_campaign_joindate_parent).setVisibility(View.VISIBLE);

                                    ((TextView) findViewById(R.id.label_join_date)).setText(getResources().getString(R.string.you_just_joined));
                                    findViewById(R.id.layout_campaign_joindate_parent).setOnClickListener(new OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                ShowSettings(v);
                                            }
                                        });
                                    // A local record is created only when none exists for Id. It
                                    // is built from the name, member count and image URL that were
                                    // cached when details loaded.
                                    Campaign campainToJoin = campaignDBHandler.getCampaign(Id);
                                    if (campainToJoin == null)
                                    {
                                        campainToJoin = new Campaign();
                                        campainToJoin.id = Id;
                                        campainToJoin.name = campaignName;
                                        campainToJoin.member_count = campaignMemberCount;
                                        campainToJoin.campaign_image = campaignImageUrl;
                                        campaignDBHandler.addCampaign(campainToJoin);
                                    }
                                    // ShowSettings ignores its argument, so null is passed to open
                                    // the sheet right after joining.
                                    ShowSettings(null);
                                    Appirater.significantEvent(CampaignActivity.this);
                                }
                            });
                    }
                    else
                    {
                        Utilities.ShowErrorMessage("Error", "Error occured while saving: " + error, CampaignActivity.this);
                    }
                    return false;
                }

            }));
    }

    /**
     * Opens the comment composer. It fades out the scan button and slides the composer down. Half
     * a second later it focuses the text box and asks for the soft keyboard.
     */
    public void ShowWriteComment(View view)
    {
        FrameLayout framelayout_scan_button = (FrameLayout) findViewById(R.id.framelayout_scan_button);
        Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        framelayout_scan_button.setAnimation(fadeout);
        framelayout_scan_button.setVisibility(View.GONE);

        Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        LinearLayout linearlayout_write_comment = (LinearLayout) findViewById(R.id.linearlayout_write_comment);
        linearlayout_write_comment.setAnimation(slide_down);
        linearlayout_write_comment.setVisibility(View.VISIBLE);

        final EditText txt_write_comment = (EditText) linearlayout_write_comment.findViewById(R.id.txt_write_comment);

        // java.util.Timer runs its task on a background thread, so the focus and keyboard work is
        // posted to the UI thread. cancel then ends the timer's thread once the single task has
        // run.
        final Timer t = new Timer();
        t.schedule(new TimerTask()
            {
                public void run()
                {
                    CampaignActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.d(TAG, "Opening keyboard now");

                                txt_write_comment.requestFocus();

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // SHOW_IMPLICIT is a request that the input method may decline.
                                imm.showSoftInput(txt_write_comment, InputMethodManager.SHOW_IMPLICIT);
                                t.cancel();
                            }
                        });
                }

            }, 500);
    }

    /**
     * Posts the composer text as a comment on this campaign, with commentable_type "Campaign" and
     * an empty parent_id. On success it parses the returned comment, closes the composer and,
     * after 500 ms, inserts the new row at the top of the list. On failure it closes the composer
     * and shows the error.
     */
    public void WriteComment(final View view)
    {
        final ProgressDialog progressDialog = new ProgressDialog(CampaignActivity.this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Saving");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        hideKeyBoard();

        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        params.add(new BasicNameValuePair("commentable_id", Id));
        params.add(new BasicNameValuePair("commentable_type", "Campaign"));
        // The text is sent exactly as typed. An empty box still produces a request.
        params.add(new BasicNameValuePair("content", ((EditText) findViewById(R.id.txt_write_comment)).getText().toString()));
        params.add(new BasicNameValuePair("parent_id", ""));

        String url = BridevelActivity.hostUrl + "/api/v2/campaigns/add_comment";
        url = Utilities.AddUserToken(url, CampaignActivity.this);
        Utilities.postData(url, params, new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {

                    final String error = msg.getData().getString("error");
                    String returnString = msg.getData().getString("data");

                    // An empty error string means the comment was saved, and the body should be
                    // the stored comment as a JSON object.
                    if (error.length() == 0)
                    {
                        Log.d(TAG, "Got saved data: " + returnString);
                        // Created outside the runnable so the delayed task below can cancel this
                        // timer's thread after its one run.
                        final Timer t = new Timer();

                        try
                        {
                            // The response must be a JSON object with id, username, content and
                            // created_at. A missing field throws, and the user sees a JSON parsing
                            // error instead of the new row.
                            final JSONObject comment = new JSONObject(returnString);
                            final String comment_id = comment.getString("id");
                            final String username = comment.getString("username");
                            final String content = comment.getString("content");
                            final String created_at = comment.getString("created_at");

                            Log.d(TAG, "Got comment id: " + comment_id);

                            CampaignActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();

                                        // The row is inserted 500 ms after the composer closes, so
                                        // its slide-down begins after the composer's slide-up has
                                        // started.
                                        CancelWriteComment();

                                        t.schedule(new TimerTask()
                                            {
                                                public void run()
                                                {
                                                    // The server's response supplies username, date and
                                                    // content, but the avatar is passed empty so the
                                                    // placeholder is shown. The row's views are
                                                    // built and animated on the UI thread.
                                                    CampaignActivity.this.runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                addNewComment("", username, created_at, content);
                                                            }
                                                        });
                                                    // Cancelling from inside the task ends the timer
                                                    // thread. The runnable already posted still runs on
                                                    // the UI thread.
                                                    t.cancel();
                                                }

                                            }, 500);
                                    }
                                });
                        } catch (JSONException e)
                        {
                            // handle error
                            Utilities.ShowErrorMessage("Error", "parsing json return: " + e.getMessage(), CampaignActivity.this);
                        }
                    }
                    else
                    {
                        // The error branch also closes the composer. The typed text stays in the
                        // EditText, because CancelWriteComment does not clear it.
                        CampaignActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    CancelWriteComment();
                                    Utilities.ShowErrorMessage("Error", "Error occured while saving: " + error, CampaignActivity.this);
                                }
                            });
                    }
                    return false;
                }

            }));

    }

    /**
     * Inserts one comment row at the top of the contents list; used after posting a comment. An
     * avatar of "" or "null" shows the profile_small placeholder, and any other value is loaded by
     * the shared image loader. The header line is plain "username created_at" text, unlike the
     * bold HTML header of the rows built by getUserComments.
     */
    public void addNewComment(String avatar_url, String username, String created_at, String content)
    {
        final LinearLayout linearlayout_campaign_contents = (LinearLayout) findViewById(R.id.linearlayout_campaign_contents);
        AnimationUtils.loadAnimation(CampaignActivity.this, R.anim.fade_in);
        Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        // The row is inflated with no parent and kept GONE while its views are filled. It is then
        // added at index 0 and made visible with the slide-down animation attached.
        final View v = View.inflate(CampaignActivity.this, R.layout.layout_list_campaign_comments, null);
        v.setVisibility(View.GONE);

        ImageView im = (ImageView) v.findViewById(R.id.img_layout_list_campaign_comments);
        if (avatar_url.equals("null") || avatar_url == null || avatar_url.length() <= 0)
        {
            im.setImageDrawable(getResources().getDrawable(R.drawable.profile_small));
        }
        else
        {
            if (avatar_url != null && avatar_url.length() > 0)
            {
                BridevelActivity.imageLoader.DisplayImage(avatar_url, im);
            }
        }
        ((TextView) v.findViewById(R.id.txt_layout_list_campaign_comments)).setText(username + " " + created_at);
        ((TextView) v.findViewById(R.id.txt_desc_layout_list_campaign_content)).setText(content);

        // runOnUiThread runs the add at once when called on the UI thread, as from WriteComment's
        // timer runnable. So the row is in the layout before its animation and visibility are set
        // below.
        CampaignActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    linearlayout_campaign_contents.addView(v, 0);
                }
            });
        v.setAnimation(slide_down);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server to delete a comment by its id. Success is only logged, so any row for that
     * comment stays on screen and in commentList.
     */
    public void deleteComment(String comment_id)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        // Only comment_id is sent. The campaign is not part of the request.
        params.add(new BasicNameValuePair("comment_id", comment_id));

        String url = BridevelActivity.hostUrl + "/api/v2/campaigns/delete_comment";
        url = Utilities.AddUserToken(url, CampaignActivity.this);
        Utilities.postData(url, params, new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {

                    final String error = msg.getData().getString("error");
                    String returnString = msg.getData().getString("data");

                    // An empty error string means the deletion succeeded. Otherwise the error is
                    // shown from the UI thread.
                    if (error.length() == 0)
                    {
                        Log.d(TAG, "Got delete data: " + returnString);
                    }
                    else
                    {
                        CampaignActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utilities.ShowErrorMessage("Error", "Error occured while deleting: " + error, CampaignActivity.this);
                                }
                            });
                    }
                    return false;
                }

            }));

    }

    /**
     * Reverses ShowWriteComment. It hides the keyboard, slides the composer up and out, and fades
     * the scan button back in. The typed text is kept for the next time the composer opens.
     */
    public void CancelWriteComment()
    {
        hideKeyBoard();

        Animation slide_up = AnimationUtils.loadAnimation(CampaignActivity.this, R.anim.slide_up);

        LinearLayout linearlayout_write_comment = (LinearLayout) findViewById(R.id.linearlayout_write_comment);
        linearlayout_write_comment.setAnimation(slide_up);
        linearlayout_write_comment.setVisibility(View.GONE);

        FrameLayout framelayout_scan_button = (FrameLayout) findViewById(R.id.framelayout_scan_button);
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        framelayout_scan_button.setAnimation(fadein);
        framelayout_scan_button.setVisibility(View.VISIBLE);
    }

    /**
     * Guest sign-up passes control to Utilities.showSignupScreen. The view argument is unused.
     */
    public void guestSignUp(View view)
    {

        Utilities.showSignupScreen(this, 0, null);

    }

    /**
     * Loads the comments once per activity and appends a row for each to
     * linearlayout_campaign_contents, in server order. Each row opens the author's profile when
     * tapped. After the list, it shows the write button to signed-in users or the sign-up button
     * to guests, and fades in the connect layout.
     */
    private void getUserComments()
    {

        if (!blnLoadedCampaignComments)
        {
            blnLoadedCampaignComments = true;

            final ProgressDialog progressDialog = new ProgressDialog(CampaignActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = BridevelActivity.hostUrl + "/api/v2/campaigns/comments?id=" + Id;
            url = Utilities.AddUserToken(url, this);
            Utilities.getData(url, new Handler(new Handler.Callback()
                {

                    @Override
                    public boolean handleMessage(Message msg)
                    {

                        Bundle bundle = msg.getData();

                        if (bundle.getString("error").length() == 0)
                        {
                            final String campaignJsonString = bundle.getString("data");

                            Log.d(TAG, "Got data back: " + campaignJsonString);
                            // Loaded here so the connect layout can be faded in after its rows and
                            // buttons are in place.
                            final Animation fadein = AnimationUtils.loadAnimation(CampaignActivity.this, R.anim.fade_in);

                            final LinearLayout linearlayout_campaign_contents = (LinearLayout) findViewById(R.id.linearlayout_campaign_contents);

                            CampaignActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {

                                        progressDialog.dismiss();
                                        try
                                        {
                                            // The body must be a JSON array of comment objects. If
                                            // it is not, the outer catch skips all rows without a
                                            // message, and the buttons and connect layout are
                                            // still set up below.
                                            JSONArray comments = new JSONArray(campaignJsonString);

                                            commentList = new ArrayList<Campaign.Comment>();

                                            for (int i = 0; i < comments.length(); i++)
                                            {
                                                // Each element must be an object. Otherwise
                                                // getJSONObject throws, and the outer catch ends the
                                                // loop, keeping the rows already added.
                                                JSONObject comment = comments.getJSONObject(i);
                                                try
                                                {
                                                    View v = View.inflate(CampaignActivity.this, R.layout.layout_list_campaign_comments, null);

                                                    // avatar
                                                    String avatar_url = comment.getString("avatar_url").replace("original", "s_thumb");
                                                    ImageView im = (ImageView) v.findViewById(R.id.img_layout_list_campaign_comments);
                                                    // org.json's getString returns the text "null" for a
                                                    // JSON null, so that string marks a missing avatar.
                                                    // An empty string matches neither branch, and the
                                                    // layout's default image stays.
                                                    if (avatar_url.equals("null") || avatar_url == null)
                                                    {
                                                        im.setImageDrawable(getResources().getDrawable(R.drawable.profile_small));
                                                    }
                                                    else
                                                    {
                                                        if (avatar_url != null && avatar_url.length() > 0)
                                                        {
                                                            BridevelActivity.imageLoader.DisplayImage(avatar_url, im);
                                                        }
                                                    }

                                                    ((TextView) v.findViewById(R.id.txt_layout_list_campaign_comments)).setText(Html.fromHtml("<b>" + comment.getString("username") + "</b> <span style='font-size:15px'>" + comment.getString("created_at") + "</span>"));
                                                    ((TextView) v.findViewById(R.id.txt_desc_layout_list_campaign_content)).setText(Html.fromHtml(comment.getString("content").trim()));

                                                    // user_id and username are read before the row is
                                                    // added, so if either is missing, this comment's row
                                                    // is skipped entirely.
                                                    final String userId = comment.getString("user_id");
                                                    final String username = comment.getString("username");

                                                    // Tapping a comment opens ProfileActivity with the
                                                    // author's username and user id.
                                                    v.setOnClickListener(new OnClickListener()
                                                        {

                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                Intent i = new Intent(CampaignActivity.this, ProfileActivity.class);
                                                                i.putExtra("username", username);
                                                                i.putExtra("id", userId);
                                                                startActivity(i);
                                                            }

                                                        });
                                                    // Appended at the end, which keeps server order.
                                                    // Rows from addNewComment go to index 0 instead.
                                                    linearlayout_campaign_contents.addView(v);

                                                    // comment object
                                                    commentList.add(new Campaign.Comment(comment.getString("id"), comment.getString("content"), comment.getString("parent_id"), comment.getString("created_at"), comment.getString("username"), comment.getString("avatar_url")));
                                                } catch (JSONException e)
                                                {
                                                    // A per-comment JSON error drops that comment from
                                                    // commentList. Its row is already on screen if the
                                                    // failing key was read after addView, as with
                                                    // parent_id. Reading id here can throw again, which
                                                    // leaves the loop through the outer catch.
                                                    Log.d(TAG, "Got and exception id: " + comment.getString("id"));
                                                }
                                            }
                                        } catch (JSONException e)
                                        {
                                        }

                                        // show write button to users, sign-up button to guests
                                        UserDBHandler userDBHandler = new UserDBHandler(CampaignActivity.this);

                                        Button btn_write_comment = (Button) findViewById(R.id.btn_write_comment);
                                        Button btn_comment_guest_sign_up = (Button) findViewById(R.id.btn_comment_guest_sign_up);

                                        // At least one stored user means signed in.
                                        if (userDBHandler.getAllUsers().size() > 0)
                                        {
                                            btn_comment_guest_sign_up.setVisibility(View.GONE);
                                            btn_write_comment.setVisibility(View.VISIBLE);

                                        }
                                        else
                                        {
                                            btn_comment_guest_sign_up.setVisibility(View.VISIBLE);
                                            btn_write_comment.setVisibility(View.GONE);
                                        }
                                        // The connect layout becomes visible only after the rows
                                        // and buttons are in place, with the fade-in loaded above.
                                        LinearLayout linearlayout_campaign_details_connect = (LinearLayout) findViewById(R.id.linearlayout_campaign_details_connect);
                                        linearlayout_campaign_details_connect.setAnimation(fadein);
                                        linearlayout_campaign_details_connect.setVisibility(View.VISIBLE);
                                    }
                                });

                        }
                        else
                        {
                            // On error the progress dialog is dismissed and the error shown. The
                            // loaded flag stays set, so selecting the tab again does not retry.
                            CampaignActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                    }
                                });

                            Utilities.ShowErrorMessage("error", bundle.getString("error"), CampaignActivity.this);
                        }

                        return false;
                    }

                }));

        }
    }

    /**
     * Loads campaign details once and fills most of the screen: title, creator, member count,
     * description, banner, join state, and the cached fields used by share, join and settings.
     * Optional fields are read inside their own try blocks, so one missing key does not stop the
     * rest. A missing required field such as title, created_by, member_count or campaign_image
     * ends parsing at that point, and later views stay unfilled.
     */
    private void getCampaignDetails()
    {
        if (!blnLoadedCampaignDetails)
        {
            blnLoadedCampaignDetails = true;

            final ProgressDialog progressDialog = new ProgressDialog(CampaignActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = BridevelActivity.hostUrl + "/api/v2/campaigns/details?id=" + Id;
            url = Utilities.AddUserToken(url, this);

            Utilities.getData(url, new Handler(new Handler.Callback()
                {

                    @Override
                    public boolean handleMessage(Message msg)
                    {

                        Bundle bundle = msg.getData();

                        if (bundle.getString("error").length() == 0)
                        {
                            final String campaignJsonString = bundle.getString("data");

                            Log.d(TAG, "Got data back: " + campaignJsonString);
                            CampaignActivity.this.runOnUiThread(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        // The progress dialog is hidden rather than dismissed, on
                                        // both the success and error paths.
                                        progressDialog.hide();

                                        try
                                        {
                                            JSONObject campaign = new JSONObject(campaignJsonString);
                                            JSONObject member = null;
                                            campaignName = campaign.getString("title");
                                            // Level 3 is the default whenever the member has no
                                            // support level, and also for non-members.
                                            intCurrentSupportLevel = 3;
                                            intNewSupportLevel = 3;

                                            try
                                            {
                                                // A missing member object is how a non-member
                                                // appears. member stays null, and the join or
                                                // sign-up branch below runs.
                                                member = campaign.getJSONObject("member");
                                            } catch (JSONException e)
                                            {
                                            }
                                            try
                                            {
                                                // getString returns "null" for a JSON null, so that
                                                // text is excluded. Any other value replaces the
                                                // resource label.
                                                if (campaign.has("custom_updates_content") && !campaign.getString("custom_updates_content").equals("null"))
                                                {
                                                    customEmailUpdatesText = campaign.getString("custom_updates_content");
                                                }
                                            } catch (JSONException e)
                                            {
                                            }
                                            try
                                            {
                                                // Only the exact string "true" turns on the email
                                                // row. Any other value sets it false, and a missing
                                                // key throws in the log call below after the flag is
                                                // already false.
                                                if (campaign.has("email_updates") && campaign.getString("email_updates").equals("true"))
                                                {
                                                    hasEmailUpdates = true;
                                                }
                                                else
                                                {
                                                    hasEmailUpdates = false;
                                                }
                                                Log.d(TAG, "email updates: " + campaign.getString("email_updates"));
                                            } catch (JSONException e)
                                            {
                                            }

                                            // user has joined campaign
                                            if (member != null)
                                            {
                                                // Member fields: email updates and notifications are
                                                // true only for the exact string "true", and a
                                                // missing key makes them false. joined_date is
                                                // required; if it is missing, the catch skips the
                                                // rest of this block, and the join state stays
                                                // false.
                                                try
                                                {
                                                    if (member.has("email_updates") && member.getString("email_updates").equals("true"))
                                                    {
                                                        userEmailUpdates = true;
                                                    }
                                                    else
                                                    {
                                                        userEmailUpdates = false;
                                                    }
                                                    String joinDate = member.getString("joined_date");
                                                    // Set only after joined_date has been read, so a
                                                    // member object without a joined date counts as not
                                                    // joined.
                                                    hasUserJoinedCampaign = true;

                                                    ((TextView) findViewById(R.id.label_join_date)).setText("You joined " + joinDate);

                                                    if (member.has("notifications") && member.getString("notifications").equals("true"))
                                                    {
                                                        userNotifications = true;
                                                    }
                                                    else
                                                    {
                                                        userNotifications = false;
                                                    }

                                                    // A JSON null support level keeps the default 3.
                                                    // Otherwise the saved and pending levels both take
                                                    // the server value, read with getInt.
                                                    if (member.has("support_level") && !member.getString("support_level").equals("null"))
                                                    {
                                                        intCurrentSupportLevel = member.getInt("support_level");
                                                        intNewSupportLevel = member.getInt("support_level");
                                                    }
                                                    // The join-date row is also the entry point to the
                                                    // settings dialog for members.
                                                    findViewById(R.id.layout_campaign_joindate_parent).setVisibility(View.VISIBLE);
                                                    findViewById(R.id.layout_campaign_joindate_parent).setOnClickListener(new OnClickListener()
                                                        {

                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                ShowSettings(v);
                                                            }
                                                        });
                                                } catch (JSONException e)
                                                {
                                                }
                                            }
                                            // Not joined: signed-in users see the join button and
                                            // guests see the sign-up button.
                                            if (hasUserJoinedCampaign == false)
                                            {
                                                // check to see if user is logged in
                                                UserDBHandler userDBHandler = new UserDBHandler(CampaignActivity.this);
                                                if (userDBHandler.getAllUsers().size() > 0)
                                                {
                                                    Button btn_join_campaign = (Button) findViewById(R.id.btn_join_campaign);
                                                    btn_join_campaign.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    findViewById(R.id.btn_guest_user_signup).setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // created by
                                            final String username = campaign.getJSONObject("created_by").getString("username");
                                            // The creator's id and username feed the "created by"
                                            // row, whose tap opens ProfileActivity for that user.
                                            final String userId = campaign.getJSONObject("created_by").getString("id");
                                            ((TextView) CampaignActivity.this.findViewById(R.id.label_created_by)).setText(Html.fromHtml(getResources().getString(R.string.created_by) + " <b>" + username + "</b>, " + campaign.getString("created_at")));
                                            findViewById(R.id.linearlayout_campaign_create_by).setOnClickListener(new OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        Intent i = new Intent(CampaignActivity.this, ProfileActivity.class);
                                                        i.putExtra("username", username);
                                                        i.putExtra("id", userId);
                                                        startActivity(i);
                                                    }
                                                });

                                            ((TextView) CampaignActivity.this.findViewById(R.id.label_member_count)).setText(Html.fromHtml("<b>" + campaign.getString("member_count") + "</b> " + getResources().getString(R.string.members)));
                                            // Cached as a string for JoinCampaign's local record.
                                            campaignMemberCount = campaign.getString("member_count");
                                            // Reset to empty here and set below only when the
                                            // campaign has an image.
                                            campaignImageUrl = "";
                                            // The description is HTML, and LinkMovementMethod
                                            // makes its links tappable. A missing about field
                                            // leaves the description empty without stopping the
                                            // rest.
                                            try
                                            {
                                                ((TextView) findViewById(R.id.label_description)).setText(Html.fromHtml(campaign.getString("about")));
                                                ((TextView) findViewById(R.id.label_description)).setMovementMethod(LinkMovementMethod.getInstance());
                                            } catch (JSONException e)
                                            {
                                            }

                                            ((TextView) findViewById(R.id.txt_additional_header_page_title)).setText(campaign.getString("title"));

                                            // campaign_image is read with getString, so if the key
                                            // is missing, parsing ends here. An empty string skips
                                            // the banner and leaves the share icon hidden.
                                            final String image_url = campaign.getString("campaign_image");
                                            Log.d(TAG, "got campaign image: " + image_url);

                                            // if there is an image, show it
                                            if (image_url != null && image_url.length() > 0)
                                            {
                                                campaignImageUrl = image_url;
                                                ImageView image = (ImageView) findViewById(R.id.img_campaign_details_banner);
                                                final ProgressBar bar = (ProgressBar) findViewById(R.id.campaign_details_progressbar);
                                                // The height is set before the download starts, so
                                                // the banner reserves its space while the progress
                                                // bar shows.
                                                image.getLayoutParams().height = BannerHeight;
                                                // When the download task reports back, the spinner
                                                // is hidden and the share icon appears. This is the
                                                // only place the share icon is made visible, so a
                                                // campaign without an image never shows it.
                                                new Utilities.DownloadImageTask(image, new Handler(new Handler.Callback()
                                                    {

                                                        @Override
                                                        public boolean handleMessage(Message msg)
                                                        {
                                                            bar.setVisibility(View.INVISIBLE);

                                                            /* show share button when image is loaded */
                                                            CampaignActivity.this.findViewById(R.id.additional_header_gear_icon).setVisibility(View.VISIBLE);
                                                            return false;
                                                        }
                                                    })
                                                ).execute(image_url);
                                            }
                                        } catch (JSONException e)
                                        {
                                        }
                                    }
                                });

                        }
                        else
                        {
                            // On error the progress dialog is hidden and the message shown. The
                            // loaded flag stays set, so details are not requested again.
                            CampaignActivity.this.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.hide();
                                    }
                                });

                            Utilities.ShowErrorMessage("error", bundle.getString("error"), CampaignActivity.this);
                        }

                        return false;
                    }

                }));

        }
    }

    /**
     * Loads the supported and avoided targets once and builds a row for each in the focus tab,
     * supported targets first.
     */
    private void getCampaignTargets()
    {
        if (!blnLoadedCampaignTargets)
        {
            blnLoadedCampaignTargets = true;
            final ProgressDialog progressDialog = new ProgressDialog(CampaignActivity.this);
            progressDialog.setTitle("");
            progressDialog.setMessage(getResources().getString(R.string.Loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            String url = BridevelActivity.hostUrl + "/api/v2/campaigns/targets?id=" + Id;
            url = Utilities.AddUserToken(url, this);
            Utilities.getData(url, new Handler(new Handler.Callback()
                {

                    @Override
                    public boolean handleMessage(Message msg)
                    {

                        Bundle bundle = msg.getData();
                        // The dialog is dismissed before the result is checked, so both the
                        // success and error paths close it.
                        progressDialog.dismiss();
                        if (bundle.getString("error").length() == 0)
                        {
                            final String targetsJsonString = bundle.getString("data");
                            Log.d(TAG, "Got targets: " + targetsJsonString);
                            try
                            {
                                JSONArray jsonMainArr = new JSONArray(targetsJsonString);

                                // The response must be an array whose first element is the
                                // supported list and whose second is the avoided list. Fewer than
                                // two elements is only logged, and nothing is shown.
                                if (jsonMainArr.length() >= 2)
                                {

                                    // supported targets
                                    JSONArray jsonSupportingArr = jsonMainArr.getJSONArray(0);
                                    // avoided targets
                                    JSONArray jsonAvoidingArr = jsonMainArr.getJSONArray(1);

                                    // support
                                    buildTargetRow("support", jsonSupportingArr);
                                    // avoid
                                    buildTargetRow("avoid", jsonAvoidingArr);

                                }
                                else
                                {
                                    Log.d(TAG, "the length of jsonTargets was less than 2");
                                }
                            } catch (JSONException e)
                            {
                            }
                        }
                        else
                        {
                            Utilities.ShowErrorMessage("Error", bundle.getString("error"), CampaignActivity.this);
                        }
                        return false;
                    }
                }));
        }

    }

    /**
     * Appends one row per target object in jsonArray to the focus layout. The action string picks
     * the icon: "avoid" gives the avoid icon and anything else the support icon. A row with a note
     * or a real source opens a sheet with the note, the source host and a link to the company
     * page. A row whose source is the text "null" and has no note opens the company page directly.
     * Other rows have no click action.
     */
    private void buildTargetRow(String action, JSONArray jsonArray)
    {
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout linearlayout_campaign_details_focus = (LinearLayout) findViewById(R.id.linearlayout_campaign_details_focus);
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Each element must hold a target object and a campaign_target object. A missing
                // one throws, and the outer catch ends the loop, keeping the rows already added.
                final View row = inflater.inflate(R.layout.layout_list_targets, null);
                final JSONObject jsonTargetObject = jsonArray.getJSONObject(i);
                Log.d(TAG, "target: " + jsonTargetObject.toString());
                final JSONObject target = jsonTargetObject.getJSONObject("target");
                final JSONObject campaign_target = jsonTargetObject.getJSONObject("campaign_target");

                // targetType is "brand" only when the campaign target is a Brand and its
                // targetable_id equals the target's id. Every other case, including a Brand with a
                // different id, stays "company". It reaches CompanyActivity as the "action" extra.
                String tmpTargetType = "company";
                if (campaign_target.getString("targetable_type").equals("Brand"))
                {
                    if (campaign_target.getString("targetable_id").equals(target.getString("id")))
                    {
                        tmpTargetType = "brand";
                    }
                }
                // A final copy, so the click listeners below can capture it.
                final String targetType = tmpTargetType;

                final ImageView arrow = (ImageView) row.findViewById(R.id.img_list_campaign_right_arrow);
                final TextView txt_note_text_desc = (TextView) row.findViewById(R.id.campaign_target_list_desc);
                // These flags choose the row's click behaviour after the note and source checks
                // below.
                boolean hasNote = false;
                boolean hasSource = false;
                boolean hasClick = false;
                ((TextView) row.findViewById(R.id.campaign_target_list_title)).setText(target.getString("name"));
                if (action.equals("avoid"))
                {

                    // set icon
                    ((ImageView) row.findViewById(R.id.campaign_target_list_icon)).setBackgroundResource(R.drawable.product_avoid);
                }
                else
                {
                    // set icon
                    ((ImageView) row.findViewById(R.id.campaign_target_list_icon)).setBackgroundResource(R.drawable.product_support);
                }

                // A note counts only when it is non-empty and not the text "null". It is then
                // shown under the title, with the up arrow.
                if (campaign_target.getString("note") != null && (campaign_target.getString("note").length() > 0) && !campaign_target.getString("note").equals("null"))
                {

                    arrow.setBackgroundResource(R.drawable.arrow_up);
                    txt_note_text_desc.setText(campaign_target.getString("note"));
                    txt_note_text_desc.setVisibility(View.VISIBLE);
                    hasNote = true;
                }
                // An empty source skips this block. A real URL sets hasSource. The literal "null"
                // leads to the direct company-page click, but only when there is no note.
                if (campaign_target.getString("source") != null && (campaign_target.getString("source").length() > 0))
                {
                    final String url = campaign_target.getString("source");
                    if (!url.equals("null"))
                    {
                        arrow.setBackgroundResource(R.drawable.arrow_up);
                        hasSource = true;
                    }
                    else
                    {
                        // check for desc
                        if (!hasNote)
                        {
                            // hasClick stops the sheet listener below from replacing this one.
                            hasClick = true;
                            arrow.setBackgroundResource(R.drawable.arrow_forward);
                            row.setOnClickListener(new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {

                                        try
                                        {
                                            // display company page
                                            Intent i = new Intent(CampaignActivity.this, CompanyActivity.class);
                                            i.putExtra("id", target.getString("id"));
                                            // getString throws for a missing thumbnail, and the
                                            // catch then skips the navigation. A JSON null arrives
                                            // as the text "null" and is passed on as the image
                                            // extra.
                                            if (jsonTargetObject.getString("thumbnail") != null)
                                            {
                                                i.putExtra("image", jsonTargetObject.getString("thumbnail"));
                                            }
                                            else
                                            {
                                                i.putExtra("image", "");
                                            }
                                            i.putExtra("name", target.getString("name"));
                                            String type = campaign_target.getString("targetable_type");

                                            Log.d(TAG, "got id: " + target.getString("id") + ", type: " + type + ", name: " + target.getString("name"));
                                            i.putExtra("action", targetType);
                                            startActivity(i);

                                        } catch (JSONException e)
                                        {
                                        }
                                    }

                                });
                        }
                    }
                }
                // The sheet opens for rows that have a note or a real source, unless the direct
                // company-page click was already set.
                if (!hasClick && (hasNote || hasSource))
                {
                    row.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // The sheet is built fresh on each tap from the captured
                                    // campaign_target and target objects.
                                    final Dialog dialog = Utilities.ShowMenuDialog(CampaignActivity.this, R.layout.layout_campaign_target_sheet);

                                    LinearLayout linearlayout_source_text = (LinearLayout) dialog.findViewById(R.id.linearlayout_source_text);
                                    TextView txt_source_text_desc = (TextView) dialog.findViewById(R.id.txt_source_text_desc);

                                    LinearLayout linearlayout_show_source_reference = (LinearLayout) dialog.findViewById(R.id.linearlayout_show_source_reference);

                                    TextView txt_show_company_page = (TextView) dialog.findViewById(R.id.txt_show_company_page);
                                    TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);

                                    txt_cancel.setOnClickListener(new OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                dialog.dismiss();
                                            }
                                        });

                                    // Uses the same note test as when the row was built, so the
                                    // note section appears exactly for rows that show a note.
                                    if (campaign_target.getString("note") != null && (campaign_target.getString("note").length() > 0) && !campaign_target.getString("note").equals("null"))
                                    {
                                        linearlayout_source_text.setVisibility(View.VISIBLE);
                                        txt_source_text_desc.setText(campaign_target.getString("note"));
                                        txt_source_text_desc.setVisibility(View.VISIBLE);
                                    }
                                    if (campaign_target.getString("source") != null && (campaign_target.getString("source").length() > 0))
                                    {
                                        final String url = campaign_target.getString("source");
                                        // Only a real source (not the text "null") shows the
                                        // reference row. Its click opens the raw source string
                                        // with ACTION_VIEW.
                                        if (!url.equals("null"))
                                        {
                                            linearlayout_show_source_reference.setVisibility(View.VISIBLE);
                                            try
                                            {
                                                // Only the host part of the source URL is shown. A
                                                // malformed URL leaves that label as the layout had
                                                // it, while the reference row still opens the raw
                                                // string.
                                                URL host = new URL(url);
                                                ((TextView) dialog.findViewById(R.id.txt_source_url)).setText(host.getHost());
                                            } catch (MalformedURLException e)
                                            {
                                            }
                                            if (url.length() > 0)
                                            {
                                                linearlayout_show_source_reference.setOnClickListener(new OnClickListener()
                                                    {

                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                                            Log.d(TAG, "Got url: " + url);
                                                            Uri uri = Uri.parse(url);
                                                            intent.setData(uri);
                                                            startActivity(intent);
                                                        }
                                                    });
                                            }
                                        }
                                    }

                                    // The company-page link names the target. Tapping it dismisses
                                    // the sheet and opens CompanyActivity with the same extras as
                                    // the direct row click.
                                    txt_show_company_page.setText("Show " + target.getString("name") + " on Bridevel");
                                    txt_show_company_page.setOnClickListener(new OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                try
                                                {
                                                    dialog.dismiss();
                                                    // display company page
                                                    Intent i = new Intent(CampaignActivity.this, CompanyActivity.class);
                                                    i.putExtra("id", target.getString("id"));
                                                    if (jsonTargetObject.getString("thumbnail") != null)
                                                    {
                                                        i.putExtra("image", jsonTargetObject.getString("thumbnail"));
                                                    }
                                                    else
                                                    {
                                                        i.putExtra("image", "");
                                                    }
                                                    i.putExtra("name", target.getString("name"));
                                                    String type = campaign_target.getString("targetable_type");

                                                    i.putExtra("action", targetType);
                                                    startActivity(i);

                                                } catch (JSONException e)
                                                {
                                                }
                                            }

                                        });
                                } catch (JSONException e)
                                {
                                }
                            }
                        });
                }
                // When called on the UI thread, runOnUiThread runs the add at once, so rows keep
                // array order and the supported list precedes the avoided one.
                runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            linearlayout_campaign_details_focus.addView(row);
                        }
                    });
            }
        } catch (JSONException e)
        {
        }
    }

    /**
     * Hides the soft keyboard using the comment box's window token. It is called by WriteComment
     * and CancelWriteComment.
     */
    private void hideKeyBoard()
    {
        EditText txtSearchBox = (EditText) findViewById(R.id.txt_write_comment);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearchBox.getWindowToken(), 0);
    }
}
