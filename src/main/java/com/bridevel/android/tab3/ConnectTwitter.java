/*
 * Links a Twitter account to the user's server account. TwitterLoginButton runs the SDK login, and
 * onActivityResult forwards its result so the callback can fire. On success the callback copies
 * the user id, token, secret and session text into fields and starts AuthTwitter. AuthTwitter
 * builds form pairs, including the follow preference toggled by sw, and posts them through
 * Utilities.postData. A reply with no error marks Utils.user_twitter "true", sets
 * Utils.gotoTwitter to 1 and closes the screen. Otherwise it marks "false" and shows a network
 * error.
 */
package com.bridevel.android.tab3;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConnectTwitter extends ParentActivity implements View.OnClickListener {
    TextView tvTitle, tv1, tv2;
    Typeface Regualar, Bold;
    ImageView sw;
    /**
     * Whether to follow the app's account; toggled by sw and sent as "true" or "false" in
     * follow_bridevel.
     */
    boolean Bridevel = true;
    SystemBarTintManager tintManager;
    WebView web;
    Dialog auth_dialog;
    String oauth_url, oauth_verifier, profile_url;
    SharedPreferences pref;
    ProgressDialog progress;
    /**
     * Set by the login callback before AuthTwitter starts; doInBackground reads them to build the
     * request.
     */
    long t_id;
    String t_raw_data, t_secret, t_token;
    private TwitterLoginButton loginButton;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.twitter_connect );

        AirbrakeNotifier.register( this, getResources().getString( R.string.airbrake ) );
        // initComp must run first, because it looks up the views and sets their typefaces.
        initComp();
        tintManager = new SystemBarTintManager( this );
        // enable status bar tint
        tintManager.setStatusBarTintEnabled( true );
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled( true );
        tintManager.setTintColor( Color.parseColor( "#E5222F" ) );


        loginButton = ( TwitterLoginButton ) findViewById( R.id.twitter_login_button );
        loginButton.setCallback( new Callback<TwitterSession>() {
            @Override
            public void success( Result<TwitterSession> result ) {
                // The values come from the session manager's active session rather than from
                // result, then the task starts only after all four fields are set.
                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                TwitterAuthToken authToken = session.getAuthToken();
                t_id = session.getUserId();
                t_raw_data = session.toString();
                t_secret = authToken.secret;
                t_token = authToken.token;
                new AuthTwitter().execute();
            }

            @Override
            public void failure( TwitterException exception ) {
                // A failed login is only logged. The screen stays open and the user sees no
                // message.
                Log.d( "TwitterKit", "Login with Twitter failure", exception );
            }
        } );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            setTranslucentStatus( true );
        } else {
            (( RelativeLayout ) findViewById( R.id.relativeLayout35 ))
                    .setVisibility( View.GONE );
        }


    }

    /**
     * Loads both typefaces from assets, applies them to the title and the two texts, and registers
     * the toggle and back clicks.
     */
    private void initComp() {

        Regualar = Typeface.createFromAsset( getResources().getAssets(), "Biko_Regular.otf" );
        Bold = Typeface.createFromAsset( getResources().getAssets(), "Biko_Bold.otf" );

        tvTitle = ( TextView ) findViewById( R.id.action_title );
        tv1 = ( TextView ) findViewById( R.id.twtv1 );
        tv2 = ( TextView ) findViewById( R.id.twtv2 );

        tvTitle.setTypeface( Bold );
        tv1.setTypeface( Regualar );
        tv2.setTypeface( Regualar );

        sw = ( ImageView ) findViewById( R.id.twsw );
        // The activity itself is the listener; onClick reacts only when the view is sw.
        sw.setOnClickListener( this );


        ( ( RelativeLayout ) findViewById( R.id.back ) ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onBackPressed();
            }
        } );

    }

    @TargetApi( 19 )
    private void setTranslucentStatus( boolean on ) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if ( on ) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes( winParams );
    }


    /**
     * Without this forwarding the login button never receives the SDK's result, and neither
     * callback method runs.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Pass the activity result to the login button.
        loginButton.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Sends the stored credentials to the server and handles the reply on the main thread.
     */
    class AuthTwitter extends AsyncTask<Void, Void, Void> {

        private ProgressHUD mProgressHUD;
        ArrayList<NameValuePair> pair;
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show( ConnectTwitter.this, "", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel( DialogInterface dialog ) {

                }
            } );

        }

        /**
         * Only builds the pairs; the request itself is issued in onPostExecute. Unlike other calls
         * here, token is sent even when it is "".
         */
        @Override
        protected Void doInBackground( Void... params ) {

            pair = new ArrayList<NameValuePair>();
            pair.add( new BasicNameValuePair( "token", Utils.getSharedData( ConnectTwitter.this, "token", "" ) ) );
            pair.add( new BasicNameValuePair( "access_token", t_token ) );
            pair.add( new BasicNameValuePair( "access_secret", t_secret ) );
            // The long id is sent as decimal text, for example 12345 becomes "12345".
            pair.add( new BasicNameValuePair( "uid", t_id + "" ) );
            pair.add( new BasicNameValuePair( "raw_data", t_raw_data ) );
            pair.add( new BasicNameValuePair( "follow_bridevel", Bridevel + "" ) );
            Log.e( "access_token", t_id + "" );

            return null;
        }

        @Override
        protected void onPostExecute( Void aVoid ) {
            super.onPostExecute( aVoid );

            // The Handler is created in onPostExecute on the main thread, so handleMessage runs
            // there too.
            Utilities.postData( Utils.URL + Utils.TWITTERAUTH, pair , new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage( Message msg ) {
                    Bundle b = msg.getData();
                    // An empty "error" string means success; any non-empty text takes the failure
                    // branch.
                    if ( b.getString( "error" ).length() == 0 ) {
                        final String JsonString = b.getString( "data" );
                        ConnectTwitter.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {

                                mProgressHUD.dismiss();
                                Log.e( "Response" , JsonString );
                                try {
                                    // The parsed object is not read afterwards. Even if parsing
                                    // fails, the flags below are still set and the activity
                                    // finishes.
                                    jo = new JSONObject( JsonString );
                                } catch ( Exception e ) {
                                    //For airbrake
                                    AirbrakeNotifier.notify( e );
                                }
                                // Shared static flags record the new link for code outside this
                                // activity.
                                Utils.user_twitter = "true";
                                Utils.gotoTwitter = 1;
                                finish();

                            }

                        } );
                    } else {
                        // On failure the activity stays open, so the user can try the login again.
                        mProgressHUD.dismiss();
                        Utils.user_twitter = "false";
                        Utilities.ShowErrorMessage( "Error", getString( R.string.network_disconnect ), ConnectTwitter.this );
                    }

                    return false;
                }
            }) );
        }
    }


    @Override
    public void onClick( View v ) {

        if ( v == sw ) {
            // Each tap flips the flag and swaps the image. Starting from true, the first tap gives
            // false and shows the off image, and that value is what follow_bridevel sends.
            if ( Bridevel ) {
                Bridevel = false;
                sw.setImageResource( R.drawable.off );

            } else {
                Bridevel = true;
                sw.setImageResource( R.drawable.on );

            }
        }

    }


    /**
     * Plays the slide-out-to-the-right transition when the screen closes.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition( R.anim.pull_in_left, R.anim.push_out_right );
    }
}
