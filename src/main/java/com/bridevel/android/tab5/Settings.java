/*
 * Builds the settings screen: notification switches, social account links, a local scan switch,
 * and links to info pages, stores and share. On start, getSet posts the saved session token and
 * fills the string fields from the reply; the switch images and later requests both read those
 * fields. Tapping a notification switch flips its field and starts UpdateNoti, which sends all
 * three notification flags together. The Facebook switch runs onFblogin, which gets a Graph
 * profile and hands the token data to AuthFb through shared fields. The login result only arrives
 * if onActivityResult forwards it to the static callback manager.
 */
package com.bridevel.android.tab5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.ConnectTwitter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Settings extends ParentActivity implements OnClickListener {
    /**
     * Clickable rows. The seven link rows are wired to this activity's onClick, which tells them
     * apart by comparing object identity with each field.
     */
    RelativeLayout back, btnLikeFb, btnRate, btnFollowTwitter,
            btnFollowInsta, btnShare, btnPrivacy, btnTerms,btnScanner;
    Intent intent;
    TextView title;
    /**
     * Switch images: sw2 and sw3 are notification toggles, sw4 and sw5 show Facebook and Twitter
     * link state, and sw6 is the locally stored scan option.
     */
    ImageView sw2, sw3, sw4, sw5, sw6;
    /**
     * Server-side settings held as the strings "true" or "false" from the USERNOTI reply. They
     * stay null until the first reply is parsed, and every check against them uses "true".equals,
     * so null counts as off.
     */
    String twitter_connected, facebook_connected,
            new_follower_notification, new_like_notification, fb_friend_joined_notification;
    /**
     * Static, and replaced by each onCreate. onActivityResult forwards to whichever instance was
     * created last, and onFblogin registers the login callback on it.
     */
    public static CallbackManager callbackmanager;
    Typeface Regu;
    /**
     * Facebook login data written by the Graph callbacks in onFblogin and read later by
     * AuthFb.doInBackground. The Graph callback must finish before AuthFb starts, and it does,
     * because AuthFb is launched from inside that callback.
     */
    String f_token, f_id, f_raw_data;
    /**
     * Static, so the last expired state is shared by every instance of this screen. It is sent as
     * the text "true" or "false".
     */
    static boolean expires1 = false;
    /**
     * Granted permission names. AuthFb sends them as the set's toString form, such as "[email,
     * public_profile]".
     */
    Set<String> permissions;
    /**
     * Token expiry in epoch milliseconds, stored as a decimal string built by concatenating with
     * "".
     */
    String expires_at;
    long t_id;
    String  t_token, t_secret, t_raw_data;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view has to be set before any findViewById below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings);
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

        //Facebook Sdk Initialization //
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The manager has to exist before onFblogin registers its callback and before
        // onActivityResult forwards any result to it.
        callbackmanager = CallbackManager.Factory.create();
        // For Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat up, the status bar is made translucent. On older versions, the layout
            // relativeLayout35 is removed from view instead.
            setTranslucentStatus(true);
        } else {
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.relativeLayout35);
            ll.setVisibility(View.GONE);
        }
        RelativeLayout rlContactUs = (RelativeLayout) findViewById(R.id.rlContactUs);
        rlContactUs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Settings.this, Faq.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        title = (TextView) findViewById(R.id.action_title);
        title.setText(getResources().getString(R.string.settings));
        // The font is loaded from the app's assets once and applied to the title and to every
        // label below.
        Regu = Typeface.createFromAsset(getResources().getAssets(),
                "Biko_Regular.otf");
        title.setTypeface(Regu);
        ((TextView) findViewById(R.id.tvRate)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvLikeFb)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvFollowTwitter)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvInsta)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvShare)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvContact)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvnoti)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvnoti2)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvnoti3)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvnoti4)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvnoti5)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvac)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvPrivacy)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvTerms)).setTypeface(Regu);
        ((TextView) findViewById(R.id.tvStart)).setTypeface(Regu);
        sw2 = (ImageView) findViewById(R.id.sw2);
        sw3 = (ImageView) findViewById(R.id.sw3);
        sw4 = (ImageView) findViewById(R.id.sw4);
        sw5 = (ImageView) findViewById(R.id.sw5);
        sw6 = (ImageView) findViewById(R.id.sw6);
        btnLikeFb = (RelativeLayout) findViewById(R.id.rlFb);
        btnRate = (RelativeLayout) findViewById(R.id.rlRate);
        btnFollowTwitter = (RelativeLayout) findViewById(R.id.rlTwitter);
        btnFollowInsta = (RelativeLayout) findViewById(R.id.rlInstagram);
        btnShare = (RelativeLayout) findViewById(R.id.rlShare);
        btnPrivacy = (RelativeLayout) findViewById(R.id.rlPrivacy);
        btnTerms = (RelativeLayout) findViewById(R.id.rlTerms);
        btnLikeFb.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnFollowTwitter.setOnClickListener(this);
        btnFollowInsta.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        // The scan option lives only in local shared data and is never sent to the server. Its
        // default of "1" means it shows as on until the user turns it off.
        if (Utils.getSharedData(Settings.this,"scan","1").equals("1")) {
            sw6.setImageResource(R.drawable.on);
        } else {
            sw6.setImageResource(R.drawable.off);
        }
        sw6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read again on every tap rather than cached, so the image and
                // the preference cannot drift apart. For example, a stored "1" becomes "0" and the
                // image shows off.
                if(Utils.getSharedData(Settings.this,"scan","1").equals("1")) {
                    sw6.setImageResource(R.drawable.off);
                    Utils.saveSharedData(Settings.this,"scan","0");
                }else{
                    Utils.saveSharedData(Settings.this,"scan","1");
                    sw6.setImageResource(R.drawable.on);
                }
            }
        });

        sw2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until getSet has filled this field, the tap is ignored. This keeps a null from
                // being sent to the server.
                if (new_follower_notification == null) return;
                if(new_follower_notification.equals("true")) {
                    new_follower_notification = "false";
                    sw2.setImageResource(R.drawable.off);
                    // The field and image change before the request goes out. UpdateNoti then
                    // reads the new value of this flag along with the current values of the other
                    // two.
                    new UpdateNoti().execute();
                }

                else{
                    new_follower_notification = "true";
                    sw2.setImageResource(R.drawable.on);
                    new UpdateNoti().execute();
                }



            }
        });

        sw3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (new_like_notification == null) return;
                if(new_like_notification.equals("true")) {
                    new_like_notification = "false";
                    sw3.setImageResource(R.drawable.off);
                    new UpdateNoti().execute();
                }else{
                    new_like_notification = "true";
                    sw3.setImageResource(R.drawable.on);
                    new UpdateNoti().execute();
                }
            }
        });

        sw4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an unlinked account starts the login flow. Tapping while facebook_connected
                // is "true" does nothing, so this switch cannot unlink.
                if (!("true".equals(facebook_connected))) {
                    onFblogin();
                }

            }
        });

        sw5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the Facebook switch, this only acts when Twitter is not linked.
                // ConnectTwitter runs as its own screen, and onResume reloads the settings
                // afterwards when Utils.gotoTwitter is 1.
                if (!("true".equals(twitter_connected))) {
                    Intent i = new Intent(Settings.this, ConnectTwitter.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }
            }
        });

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // First load of the server settings. The switches stay in their layout state, and the
        // notification taps stay ignored, until this finishes.
        new getSet().execute();
    }

    /**
     * Loads the user's linked accounts and notification settings from the USERNOTI endpoint and
     * applies them to the switches. A progress dialog is shown while the request runs.
     */
    class getSet extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        JSONObject jo;
        JSONArray jAry;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled, but the empty cancel listener leaves the request
            // running. Its reply still updates the fields and then calls dismiss.
            mProgressHUD = ProgressHUD.show(Settings.this, "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the saved session token is sent. An empty string is sent if no token has been
            // stored.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Settings.this, "token", "")));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The post is started from onPostExecute, on the UI thread. The reply comes back as a
            // Message whose Bundle carries "error" and "data" strings.
            Utilities.postData(Utils.URL + Utils.USERNOTI, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    // An empty "error" string counts as success. Anything else goes to the network
                    // error branch below.
                    if (data.getString("error").length() == 0) {
                        final String JsonString = data.getString("data");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The dialog is dismissed before parsing, so it closes even if the
                                // JSON is malformed.
                                mProgressHUD.dismiss();
                                try {
                                    // The keys are read in order. If one is missing, getString
                                    // throws, and the remaining fields keep their earlier values
                                    // (null on first load), so their switches show off.
                                    jo = new JSONObject(JsonString);
                                    twitter_connected = jo.getString("twitter_connected");
                                    facebook_connected = jo.getString("facebook_connected");
                                    new_follower_notification = jo.getString("new_follower_notification");
                                    new_like_notification = jo.getString("new_like_notification");
                                    fb_friend_joined_notification = jo.getString("fb_friend_joined_notification");

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                // The switch images are set even when parsing failed. Any field
                                // that is not exactly "true" shows off.
                                if ("true".equals(twitter_connected)) {
                                    sw5.setImageResource(R.drawable.on);

                                } else {
                                    sw5.setImageResource(R.drawable.off);

                                }
                                if ("true".equals(facebook_connected)) {
                                    sw4.setImageResource(R.drawable.on);

                                } else {
                                    sw4.setImageResource(R.drawable.off);

                                }
                                if ("true".equals(new_follower_notification)) {
                                    sw2.setImageResource(R.drawable.on);

                                } else {
                                    sw2.setImageResource(R.drawable.off);

                                }
                                if ("true".equals(new_like_notification)) {
                                    sw3.setImageResource(R.drawable.on);

                                } else {
                                    sw3.setImageResource(R.drawable.off);

                                }

                            }
                        });
                    } else {
                        // On a transport error, no field is changed and every switch keeps its
                        // current image.
                        mProgressHUD.dismiss();
                        Utilities.ShowErrorMessage("Error",
                                getString(R.string.network_disconnect),
                                Settings.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }
    /**
     * Saves the three notification flags to the UPDATENOTI endpoint. It runs after each tap on sw2
     * or sw3 and shows no dialog.
     */
    class UpdateNoti extends AsyncTask<Void, Void, Void> {

        ArrayList<NameValuePair> pair;
        JSONObject jo;
        JSONArray jAry;
        String valid;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All three flags are sent on every update, so the server always gets the full set.
            // fb_friend_joined_notification has no switch here and is sent back exactly as getSet
            // loaded it.
            pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Settings.this, "token", "")));
            pair.add(new BasicNameValuePair("new_follower_notification", new_follower_notification));
            pair.add(new BasicNameValuePair("new_like_notification", new_like_notification));
            pair.add(new BasicNameValuePair("fb_friend_joined_notification", fb_friend_joined_notification));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The reply is handled the same way as in getSet: an empty "error" value means the
            // body in "data" is parsed.
            Utilities.postData(Utils.URL + Utils.UPDATENOTI, pair, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    if (data.getString("error").length() == 0) {
                        final String JsonString = data.getString("data");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    jo = new JSONObject(JsonString);
                                    // The reply must carry "success" equal to "true". Otherwise
                                    // its "message" text, if present, is shown as a toast, and the
                                    // local flag and image set by the tap stay as they are.
                                    if(!jo.getString("success").equals("true")){
                                        if(jo.has("message"))
                                        Toast.makeText(Settings.this, jo.getString("message"), Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    // Parse failures, including a reply with no "success" key, are
                                    // only reported to the error notifier and never shown to the
                                    // user.
                                    AirbrakeNotifier.notify(e);
                                }

                            }
                        });
                    } else {
                        // no progress dialog is shown for this task
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                        // Transport errors show the generic network message. The toggled flag is
                        // not rolled back.
                        Utilities.ShowErrorMessage("Error",
                                getString(R.string.network_disconnect),
                                Settings.this);
                    }
                    return false;
                }
            }));
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so the settings are fetched only once per return
        // from the Twitter screen, not on every resume.
        if (Utils.gotoTwitter == 1) {
            Utils.gotoTwitter = 0;
            new getSet().execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // The window attributes are changed as a copy and written back with setAttributes.
        // Changing the flags without that final call would have no effect.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent status bit is changed, and every other window flag is kept. For
            // example, flags 0x0 become 0x4000000 when turned on, and return to 0x0 when turned
            // off with AND NOT.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Gets a Facebook profile and token, then starts AuthFb to link them to the user's account. A
     * current token that has not expired is reused directly; otherwise a login with read
     * permissions runs first.
     */
    private void onFblogin() {
        // A current, unexpired token skips the login dialog. Only the Graph "me" request is made.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            final GraphRequest r = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                            try {
                                f_id = jsonObject.getString("id");
                                f_raw_data = jsonObject.toString();
                                f_token = AccessToken.getCurrentAccessToken().getToken();
                                expires_at = ""+AccessToken.getCurrentAccessToken().getExpires().getTime();
                                permissions = AccessToken.getCurrentAccessToken().getPermissions();
                                // This path has already checked that the token is not expired, so
                                // in practice this normally sets expires1 to false.
                                if (AccessToken.getCurrentAccessToken().isExpired()) {
                                    expires1 = true;
                                } else {
                                    expires1 = false;
                                }
                            } catch (Exception e) {
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("Response", String.valueOf(jsonObject));
                                    new AuthFb().execute();
                                }
                            });
                        }
                    });
            Bundle parameters = new Bundle();
            // Only these profile fields are requested. The full JSON reply is kept as f_raw_data.
            parameters.putString("fields", "id, first_name, last_name, email");
            r.setParameters(parameters);
            r.executeAsync();
        } else {

            // The login result comes back through onActivityResult, and callbackmanager passes it
            // to the callback registered next. That callback only needs to be registered before
            // the result is delivered, not before this call returns.
            LoginManager.getInstance().logInWithReadPermissions(Settings.this, Arrays.asList("email", "public_profile", "user_friends"));
            LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {

                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                                    try {
                                        f_id = jsonObject.getString("id");
                                        f_raw_data = jsonObject.toString();
                                        // The token and permissions come from the login result,
                                        // while the expiry time and expired state are read from
                                        // the SDK's current access token.
                                        f_token = loginResult.getAccessToken().getToken();
                                        expires_at = "" + AccessToken.getCurrentAccessToken().getExpires().getTime();
                                        permissions = loginResult.getAccessToken().getPermissions();
                                        if (AccessToken.getCurrentAccessToken().isExpired()) {
                                            expires1 = true;
                                        } else {
                                            expires1 = false;
                                        }
                                        Log.e("permissions", "" + permissions);
                                        Log.e("expires_at", "" + expires_at);
                                    } catch (Exception e) {
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("Response", String.valueOf(jsonObject));
                                            new AuthFb().execute();
                                        }
                                    });


                                }
                            }
                    );
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id, first_name, last_name, email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    Log.d("fb", "On cancel");

                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("fb", e.toString());
                }
            });
        }
    }


    /**
     * Sends the Facebook token, user id, raw profile and expiry data to the FBAUTH endpoint, so
     * the account is linked on the server. It runs only after a Graph profile callback in
     * onFblogin.
     */
    class AuthFb extends AsyncTask<Void, Void, Void> {
        ArrayList<NameValuePair> pair;

        JSONObject jo;
        private ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(
                    Settings.this,
                    "",
                    true, true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {

                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {

            pair = new ArrayList<NameValuePair>();
            // Every value is turned into text. For example, expires1 false gives "false", and a
            // permission set gives something like "[email, user_friends]".
            pair.add(new BasicNameValuePair("token", Utils.getSharedData(Settings.this, "token", "")));
            pair.add(new BasicNameValuePair("access_token", f_token));
            pair.add(new BasicNameValuePair("uid", "" + f_id));
            pair.add(new BasicNameValuePair("raw_data", f_raw_data));
            pair.add(new BasicNameValuePair("expires", "" + expires1));
            pair.add(new BasicNameValuePair("expires_at", "" + expires_at));
            pair.add(new BasicNameValuePair("permissions", "" + permissions));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The post starts after super.onPostExecute, from the UI thread, like the other two
            // tasks.
            Utilities.postData(Utils.URL + Utils.FBAUTH, pair, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    Bundle data = msg.getData();
                    if (data.getString("error").length() == 0) {
                        final String JsonString = data.getString("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressHUD.dismiss();
                                try {
                                    // The reply is parsed but not checked for content. Any reply
                                    // without a transport error marks Facebook as linked.
                                    jo = new JSONObject(JsonString);

                                } catch (Exception e) {
                                    AirbrakeNotifier.notify(e);
                                }
                                // The field is updated along with the image, so later taps on sw4
                                // are ignored while the server says the account is linked.
                                facebook_connected ="true";
                                sw4.setImageResource(R.drawable.on);
                            }

                        });

                    } else {
                        mProgressHUD.dismiss();
                        // On a transport error, the state is set back to unlinked, so the next tap
                        // on sw4 tries the login again.
                        facebook_connected ="false";
                        sw4.setImageResource(R.drawable.off);
                        Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Settings.this);
                    }

                    return false;
                }
            }));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the login screen's result never reaches the FacebookCallback,
        // and onSuccess would never run.
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view with a stored field by identity. Exactly one
        // branch matches for each registered row.
        if (v == btnPrivacy) {
            Intent i = new Intent(Settings.this, Privacy.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        if (v == btnTerms) {
            Intent i = new Intent(Settings.this, Terms.class);
            startActivity(i);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }

        if (v == btnRate) {
            // Rating, Twitter and Instagram each check connectivity first and show the same toast
            // when offline. Sharing does not check.
            if (Utils.isConnected(Settings.this)) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // A browsable VIEW intent lets the store app or a browser open the app's store
                // page.
                intent.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id=com.bridevel.android"));
                startActivity(intent);
            } else {
                Toast.makeText(Settings.this,
                        "Check your internet Connection and try again!",
                        Toast.LENGTH_LONG).show();
            }
        }

        if (v == btnLikeFb) {
            if (Utils.isConnected(Settings.this)) {
            // launchFacebook picks the Facebook app or the web page itself. This only adds the
            // connectivity check.
            launchFacebook();
            } else {
                Toast.makeText(Settings.this,
                        "Check your internet Connection and try again!",
                        Toast.LENGTH_LONG).show();
            }
        }

        if (v == btnFollowTwitter) {
            if (Utils.isConnected(Settings.this)) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.twitter.com/exampleapp"));
                startActivity(intent);
            } else {
                Toast.makeText(Settings.this,
                        "Check your internet Connection and try again!",
                        Toast.LENGTH_LONG).show();
            }
        }

        if (v == btnFollowInsta) {
            if (Utils.isConnected(Settings.this)) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://instagram.com/exampleapp"));
                startActivity(intent);
            } else {
                Toast.makeText(Settings.this,
                        "Check your internet Connection and try again!",
                        Toast.LENGTH_LONG).show();
            }
        }

        if (v == btnShare) {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // A plain send intent carries the download text and the base URL. The chooser lets the
            // user pick any app that accepts it.
            sharingIntent.setType("text/html");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_bridevel) + " " +Utils.URL);

            startActivity(Intent.createChooser(sharingIntent,"Share using"));


        }
    }

    public final void launchFacebook() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/000000000000000"));
        final PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that can take an implicit intent, which is
        // what startActivity below will use.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        // fall back to the web page when no app handles the fb:// link
        if (list.size() == 0) {
            intent.setData(Uri.parse("http://www.facebook.com/exampleapp"));
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This animation pair is the mirror of the one used when opening screens from here, so
        // leaving slides the other way.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
