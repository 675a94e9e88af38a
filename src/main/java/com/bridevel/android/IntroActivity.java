/*
 * Shows a first-run screen that lists trending campaigns fetched from the server and lets the user
 * join or leave them before moving on to the main activity. onCreate shows a non-cancelable intro
 * dialog, wires the start-scanning button, then posts to the trending endpoint and, in the
 * response handler, inflates one row per campaign plus a trailing Skip button. Each row's join
 * button and the info dialog from showCampaignInfo both go through JoinCampaign. JoinCampaign
 * posts a join or quit request and, when the error comes back empty, updates the local campaign
 * database, the row button and any open dialog through checkInfoModal. The field
 * totalCampaignsJoined, shared by these callbacks, decides whether the start-scanning button is
 * shown and whether tapping it navigates.
 */
package com.bridevel.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.DBHandlers.CampaignDBHandler;
import com.bridevel.android.Models.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity {
    private String TAG = "IntroActivity";

    // Modal that gets popped up when campaign is clicked
    private Dialog intro_camp_info;

    // Hold a count of the total campaigns joined by user
    private int totalCampaignsJoined = 0;

    /**
     * The views looked up here are captured as finals by the click listeners and the network
     * callback, so they are found only after setContentView has inflated the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Revealed by the intro dialog's dismiss button below.
        final LinearLayout linearlayout_intro_body = (LinearLayout) findViewById(R.id.linearlayout_intro_body);

        final Dialog intro_dialog = Utilities.ShowStaticDialog(IntroActivity.this,R.layout.layout_intro_dialog_modal);

        // Make it such that clicking anywhere outside the dialog won't automatically do anything
        intro_dialog.setCancelable(false);

        // Because the dialog cannot be cancelled by back or outside taps, this button is what
        // closes it; the body is made visible in the same click before the dialog is dismissed.
        intro_dialog.findViewById(R.id.btn_intro_dialog_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the intro body and close the dialog
                linearlayout_intro_body.setVisibility(LinearLayout.VISIBLE);
                intro_dialog.dismiss();
            }
        });

        // id: btn_intro_start_scanning
        findViewById(R.id.btn_intro_start_scanning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a join has succeeded, since JoinCampaign raises the count
                // only when the join post returns an empty error; e.g., join one campaign then
                // leave it, the count goes 1 then 0 and taps are ignored again.
                if (totalCampaignsJoined > 0) {
                    Intent i = new Intent(IntroActivity.this, BridevelActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts the main activity in a fresh task,
                    // removing this activity from the back stack so Back does not return to the
                    // intro.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        });

        // get trending campaigns
        String url = BridevelActivity.hostUrl + "/api/v2/campaigns/intro_trending";
        // The user token is added to the query by the shared helper; params stays empty, so the
        // trending request posts no body fields.
        url = Utilities.AddUserToken(url, getBaseContext());

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        final LinearLayout intro_list_trending = (LinearLayout) findViewById(R.id.intro_list_trending);

        final FrameLayout framelayout_intro_spinner = (FrameLayout) findViewById(R.id.framelayout_intro_spinner);
        final LinearLayout linearlayout_intro_content = (LinearLayout) findViewById(R.id.linearlayout_intro_content);

        // The Handler is built on the thread running onCreate, the main thread, so handleMessage
        // runs there; it reads an "error" string, empty on success, and a "data" string holding
        // the response body.
        Utilities.postData(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle mdata = msg.getData();
                String error = mdata.getString("error");
                final String data = mdata.getString("data");
                // A non-empty error leaves the spinner and content untouched, so the screen keeps
                // showing the spinner.
                if(error.length() == 0) {
                    Log.d(TAG, "Got data back: " + data);
                    try {
                        // Data must be a JSON array of campaign objects, each with id,
                        // campaign_image, title, member_count, about and popularity_rating;
                        // getString throws JSONException on a missing key, which ends the loop at
                        // that item and skips the spinner swap after it.
                        JSONArray jsonCampaigns = new JSONArray(data);

                        for(int i = 0; i < jsonCampaigns.length(); i++) {

                            LinearLayout v = (LinearLayout) ViewGroup.inflate(IntroActivity.this, R.layout.layout_intro_trending_list, null);
                            final ImageView image_org = (ImageView) v.findViewById(R.id.intro_campaign_image);

                            JSONObject curCampaign = jsonCampaigns.getJSONObject(i);
                            String campaign_id = curCampaign.getString("id");
                            String image_url = curCampaign.getString("campaign_image");
                            String title = curCampaign.getString("title");
                            String member_count = curCampaign.getString("member_count");
                            String camp_about =  curCampaign.getString("about");
                            String popularity_rating =  curCampaign.getString("popularity_rating");
                            // Only id, name, member count and image are copied into the Campaign;
                            // the about text is passed separately to showCampaignInfo.
                            final  Campaign campainToJoinOrLeave = new Campaign();
                            campainToJoinOrLeave.id = campaign_id;
                            campainToJoinOrLeave.name = title;
                            campainToJoinOrLeave.member_count = member_count;
                            campainToJoinOrLeave.campaign_image = image_url;

                            // The final alias lets the listeners and the Runnable reach the
                            // inflated row, since the name v is shadowed by each onClick's View
                            // parameter.
                            final LinearLayout campaignLayout = v;

                            // join button listener
                            v.findViewById(R.id.btn_intro_join_campaign).setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                JoinCampaign(campainToJoinOrLeave, campaignLayout);
                                    }
                                });

                            // whole v listener
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCampaignInfo(campainToJoinOrLeave, camp_about, campaignLayout);
                                }
                            });

                            // Final copies so the Runnable below can capture this iteration's
                            // values.
                            final String member_count_arg = member_count;
                            final String title_arg = title;
                            final String popularity_rating_arg = popularity_rating;
                            final int counter = i;
                            // The row is filled and attached inside this Runnable, so rows are
                            // added to the list in array order.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView txtView = (TextView) campaignLayout.findViewById(R.id.txt_intro_campaign_name);
                                    txtView.setText(title_arg);

                                    txtView = (TextView) campaignLayout.findViewById(R.id.txt_intro_member_count);
                                    txtView.setText(member_count_arg + " MEMBERS");

                                    // org.json's getString returns the text "null" when the field
                                    // holds JSON null, so that value hides the growth label
                                    // instead of showing "+null%"; a rating of 12 shows "+12%".
                                    if(!popularity_rating_arg.equals("null")) {
                                        txtView = (TextView) campaignLayout.findViewById(R.id.txt_intro_growth);
                                        txtView.setText("+" + popularity_rating_arg + "%");
                                    } else {
                                        campaignLayout.findViewById(R.id.txt_intro_growth).setVisibility(View.GONE);
                                    }

                                    // The image view gets its white background and becomes visible
                                    // only when the download task's handler fires; until then it
                                    // keeps the state the layout gives it.
                                    new Utilities.DownloadImageTask(image_org, new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message message) {
                                            image_org.setBackgroundColor(getResources().getColor(R.color.white));
                                            image_org.setVisibility(ImageView.VISIBLE);
                                            return false;
                                        }
                                    })).execute(image_url);
                                    // Each row is appended after any already added, so the Skip
                                    // button below always ends up last.
                                    intro_list_trending.addView(campaignLayout);

                                    // Comparing the index with the last position adds a single
                                    // Skip button after the final row; an empty array adds neither
                                    // rows nor a Skip button.
                                    if(counter == jsonCampaigns.length()-1) {
                                        // The themed context applies the ButtonText style;
                                        // setTextSize(20) is in sp while the padding values are
                                        // raw pixels.
                                        Button skipButton = new Button(new ContextThemeWrapper(IntroActivity.this, R.style.ButtonText), null, 0);
                                        skipButton.setText("Skip");
                                        skipButton.setTextSize(20);
                                        skipButton.setTextColor(getResources().getColor(R.color.white));
                                        skipButton.setBackgroundResource(R.drawable.btn_bridevel);

                                        skipButton.setPadding(30, 15, 20, 15);
                                        skipButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        skipButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent i = new Intent(IntroActivity.this, BridevelActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                // Unlike the start-scanning path, Skip navigates no
                                                // matter how many campaigns were joined and adds the
                                                // bypass_intro extra as the string "true".
                                                i.putExtra("bypass_intro", "true");
                                                startActivity(i);
                                                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                            }
                                        });
                                        intro_list_trending.addView(skipButton);
                                    }
                                }
                            });
                        }
                        // Swap content and spinner if spinner is shown
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The visibility check makes the swap a no-op once it has
                                // happened; it runs after the loop even when the array is empty.
                                if(framelayout_intro_spinner.getVisibility() == View.VISIBLE) {
                                    framelayout_intro_spinner.setVisibility(View.GONE);
                                    linearlayout_intro_content.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch(JSONException jex) {
                        // Parse failures are only logged, so the spinner stays visible.
                        Log.d(TAG, "Error handing json: " + jex.getMessage());
                    }
                }

                return false;
            }
        }));


    }

    /**
     * Builds a new dialog on each call and stores it in intro_camp_info, which checkInfoModal
     * reads when a join or leave completes, so only the most recently opened dialog is updated.
     * The row's join button label is the join state shared by the row and this dialog.
     */
    private void showCampaignInfo(final Campaign campaign, String about, final LinearLayout campaignLayout) {

        intro_camp_info = Utilities.ShowStaticDialog(IntroActivity.this,R.layout.layout_intro_campaign_info);
        intro_camp_info.setCancelable(true);

        final TextView btn_intro_join_campaign = (TextView) campaignLayout.findViewById(R.id.btn_intro_join_campaign);
        String btnText = btn_intro_join_campaign.getText().toString();

        //Populate the dialog
        ((TextView) intro_camp_info.findViewById(R.id.intro_dialog_title)).setText(campaign.name);
        // Remove html entities displayed on the list
        ((TextView) intro_camp_info.findViewById(R.id.intro_dialog_description)).setText(Html.fromHtml(about).toString());
        final TextView lbl_intro_info_button_text = (TextView) intro_camp_info.findViewById(R.id.lbl_intro_info_button_text);
        final ProgressBar intro_info_join_campaign_spinner = (ProgressBar) intro_camp_info.findViewById(R.id.intro_info_join_campaign_spinner);

        // Any row label other than "Join", including the blank one shown while a request is
        // pending, appears here as "Leave".
        if(btnText.equals("Join")) {
            lbl_intro_info_button_text.setText("Join");
        } else {
            lbl_intro_info_button_text.setText("Leave");
        }

        intro_camp_info.findViewById(R.id.btn_intro_info_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled row button means a join or leave request for that row is pending, so
                // a tap from the dialog is dropped instead of sending another request.
                if (!btn_intro_join_campaign.isEnabled()) {
                    return;
                }
                // The label is blanked for the spinner; checkInfoModal restores the text and hides
                // the spinner after a successful response.
                lbl_intro_info_button_text.setText("");
                intro_info_join_campaign_spinner.setVisibility(View.VISIBLE);
                JoinCampaign(campaign, campaignLayout);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.intro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * joinCamp true means a join just succeeded, so the dialog now offers Leave; either way the
     * spinner is hidden. Nothing happens when no dialog has been opened or the last one is no
     * longer showing.
     */
    private void checkInfoModal(boolean joinCamp) {
        if(intro_camp_info != null && intro_camp_info.isShowing()) {
            final TextView lbl_intro_info_button_text = (TextView) intro_camp_info.findViewById(R.id.lbl_intro_info_button_text);
            final ProgressBar intro_info_join_campaign_spinner = (ProgressBar) intro_camp_info.findViewById(R.id.intro_info_join_campaign_spinner);

            if(joinCamp) {
                lbl_intro_info_button_text.setText("Leave");
                intro_info_join_campaign_spinner.setVisibility(View.GONE);
            } else {
                lbl_intro_info_button_text.setText("Join");
                intro_info_join_campaign_spinner.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The row button's current text picks the request: "Join" posts to the join endpoint, anything
     * else to quit. The button stays disabled with a blank label until a response with an empty
     * error arrives, so taps on it do nothing meanwhile. On success the local database, the row
     * button, the dialog and the joined count are updated together in one UI-thread Runnable.
     */
    public void JoinCampaign(final Campaign campainToJoinOrLeave, LinearLayout campaignLayout){
        // get a reference to the campaigns database
        final CampaignDBHandler campaignDBHandler = new CampaignDBHandler(this);
        final Button btnJoin = (Button) campaignLayout.findViewById(R.id.btn_intro_join_campaign);
        final ProgressBar joinSpinner = (ProgressBar) campaignLayout.findViewById(R.id.intro_join_campaign_spinner);

        // Read before the label is cleared below; reading it afterwards would see an empty string
        // and always take the quit branch.
        String btnText = btnJoin.getText().toString();

        // disable button and show spinner
        btnJoin.setEnabled(false);
        btnJoin.setText("");
        joinSpinner.setVisibility(View.VISIBLE);

        if(btnText.equals("Join")) {
            final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("id", campainToJoinOrLeave.id));

            // The join URL carries from=intro as a query parameter before AddUserToken appends the
            // token; the campaign id goes in the posted body.
            String url = BridevelActivity.hostUrl + "/api/v2/campaigns/join?from=intro";
            url = Utilities.AddUserToken(url, this);

            Log.d(TAG, "posting to: " + url);

            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    String postError = message.getData().getString("error");
                    final String response = message.getData().getString("data");

                    Log.d(TAG, "Joined campaign return: " + response);

                    // The join is recorded locally only when the error is empty. Otherwise the
                    // row keeps its disabled state and blank label.
                    if (postError.length() == 0) {
                        // add campaign to db
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                campaignDBHandler.addCampaign(campainToJoinOrLeave);
                                btnJoin.setEnabled(true);
                                btnJoin.setText("Leave");
                                joinSpinner.setVisibility(View.GONE);

                                // set info modal button if its showing
                                checkInfoModal(true);

                                // update campaigns joined count and show start scanning buton
                                totalCampaignsJoined += 1;
                                // Only a success that finds the button still GONE plays the
                                // slide-down; e.g., joining two campaigns shows it at count 1 and
                                // leaves it alone at count 2.
                                if((totalCampaignsJoined > 0) &&
                                        (findViewById(R.id.btn_intro_start_scanning).getVisibility() == View.GONE))
                                {
                                    Animation slide_down = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.slide_down);
                                    findViewById(R.id.btn_intro_start_scanning).setAnimation(slide_down);
                                    findViewById(R.id.btn_intro_start_scanning).setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }
                    return false;
                }
            }));
        } else {
            // Leave button clicked

            final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("id", campainToJoinOrLeave.id));

            // Leaving posts the same id body to the quit endpoint, without the from=intro query.
            String url = BridevelActivity.hostUrl + "/api/v2/campaigns/quit";
            url = Utilities.AddUserToken(url, this);

            Utilities.postData(url, params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    String postError = message.getData().getString("error");
                    final String response = message.getData().getString("data");

                    Log.d(TAG, "Leaving campaign return: " + response);

                    // On success the campaign is deleted from the local database before the row
                    // button returns to Join and the count drops.
                    if (postError.length() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // remove campaign from database
                                campaignDBHandler.deleteCampaign(campainToJoinOrLeave);

                                btnJoin.setEnabled(true);
                                btnJoin.setText("Join");
                                joinSpinner.setVisibility(View.GONE);

                                // set info modal button if its showing
                                checkInfoModal(false);

                                // update campaigns joined count and hide start button
                                totalCampaignsJoined -= 1;
                                // The button slides away only when the count reaches zero or below
                                // while it is showing; e.g., two joins then one leave leaves the
                                // count at 1 and the button visible.
                                if((totalCampaignsJoined <= 0) && (findViewById(R.id.btn_intro_start_scanning).getVisibility() == View.VISIBLE))
                                {
                                    Animation slide_up = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.slide_up);
                                    findViewById(R.id.btn_intro_start_scanning).setAnimation(slide_up);
                                    findViewById(R.id.btn_intro_start_scanning).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    return false;
                }
            }));

        }
    }
}
