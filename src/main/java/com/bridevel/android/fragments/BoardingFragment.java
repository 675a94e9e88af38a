/*
 * Runs the welcome screen, which offers Facebook, Twitter, email login, email sign-up and a skip
 * option. The Facebook path first makes sure the current token grants the publish permission,
 * asking for read and publish permissions as needed, then requests the user's profile and passes
 * the JSON to BoardingActivity.onFacebookConnected. The Twitter path authorises through the SDK
 * button, verifies the account and passes the User to onTwitterConnected. The host activity must
 * be a BoardingActivity, because every login path casts to it. The email options start Login1 with
 * request code 100, and onActivityResult closes the activity on success and forwards Twitter auth
 * results to the button.
 */
package com.bridevel.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.bridevel.android.Login1;
import com.bridevel.android.MainActivity;
import com.bridevel.android.R;
import com.bridevel.android.activities.BoardingActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;

import org.json.JSONObject;

public class BoardingFragment extends Fragment {
    private Button btnContinueWithFb;
    /**
     * Package-private and assigned in initViews; onActivityResult forwards Twitter auth results to
     * it.
     */
    TwitterLoginButton btnContinueWithTwitter;

    private ImageView imgBoardingLogo;
    private View txtSkip, txtLoginWithEmail, txtSignupWithEmail;
    private FragmentActivity activity;

    /**
     * Requested only when there is no usable token; the publish permission is asked for
     * separately.
     */
    private static final String[] FB_PERMISSIONS = {"email", "public_profile", "user_friends"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_boarding, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        btnContinueWithFb = (Button) view.findViewById(R.id.btnContinueWithFb);
        btnContinueWithTwitter = (TwitterLoginButton) view.findViewById(R.id.btnContinueWithTwitter);
        btnContinueWithFb.setOnClickListener(onFbLoginClicked);
        imgBoardingLogo = (ImageView) view.findViewById(R.id.imgBoardingLogo);
        txtSkip = view.findViewById(R.id.txtSkip);
        txtLoginWithEmail = view.findViewById(R.id.txtLoginWithEmail);
        txtSignupWithEmail = view.findViewById(R.id.txtSignUpWithEmail);
        // Both helpers use the views found above, so they must run after those lookups.
        initTwitterButton();
        setViewAnimations();
        txtSkip.setOnClickListener(onSkipClicked);
        txtLoginWithEmail.setOnClickListener(onLoginWithEmailClicked);
        txtSignupWithEmail.setOnClickListener(onSignUpWithEmailClicked);
    }

    private void initTwitterButton() {
        // Restyles the SDK's login button with this app's background, text, icon and size.
        btnContinueWithTwitter.setBackgroundResource(R.drawable.btn_twitter_bg);
        btnContinueWithTwitter.setText("CONTINUE WITH TWITTER");
        btnContinueWithTwitter.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_boarding_btn_twitter, null), null, null, null);
        btnContinueWithTwitter.setTextSize(14);
        // The density is multiplied before it is truncated. For example, 2.0 gives 32 px and 1.5
        // gives 1.5 * 16 = 24 px.
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        btnContinueWithTwitter.setCompoundDrawablePadding(padding);
        // Only the left side is padded, by the same amount as the gap between icon and text.
        btnContinueWithTwitter.setPadding(padding, 0, 0, 0);
        // The SDK invokes this handler only after the auth result reaches the button, which
        // onActivityResult arranges.
        btnContinueWithTwitter.setCallback(new TwitterLoginHandler());
    }

    private void setViewAnimations() {
        Animation bottomUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up_transition);
        Animation topDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_down_transition);
        bottomUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        topDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fill-after keeps each view at its final animated position instead of snapping back. The
        // two animations are set on the parent containers of the logo and the Facebook button, so
        // every view in each container moves together.
        bottomUpAnimation.setFillAfter(true);
        topDownAnimation.setFillAfter(true);
        ((View) imgBoardingLogo.getParent()).setAnimation(topDownAnimation);
        ((View) btnContinueWithFb.getParent()).setAnimation(bottomUpAnimation);
    }

    private View.OnClickListener onSkipClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task; the
            // boarding activity is then finished so Back does not return to it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
            // The slide transition is applied after finish so it covers the switch to
            // MainActivity.
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };

    private View.OnClickListener onLoginWithEmailClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Login1.class);
            // Login and sign-up open the same activity; only this path adds SHOW_LOGIN set to
            // true.
            i.putExtra("SHOW_LOGIN", true);
            // Starting from the fragment sends the result back to this fragment's
            // onActivityResult, where request code 100 is checked.
            startActivityForResult(i, 100);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };

    private View.OnClickListener onSignUpWithEmailClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), Login1.class);
            startActivityForResult(i, 100);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    };

    private View.OnClickListener onFbLoginClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the Facebook button, and the id check keeps login
            // tied to that view.
            if (v.getId() == R.id.btnContinueWithFb)
                fbLogin();
        }
    };

    private void fbLogin() {
        // With no token, or an expired one, a fresh login asks for read permissions.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList(FB_PERMISSIONS));
            // The result reaches this callback through the callback manager that BoardingActivity
            // supplies.
            LoginManager.getInstance().registerCallback(((BoardingActivity) getActivity()).
                    getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    requestUserProfile();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("fberror", "" + error);
                }
            });
        } else {
            // A valid token without publish_actions triggers a second request for that permission
            // only. Cancelling it still loads the profile, since the existing read token remains
            // usable.
            if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList("publish_actions"));
                LoginManager.getInstance().registerCallback(((BoardingActivity) getActivity()).
                        getCallbackManager(), new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        requestUserProfile();
                    }

                    @Override
                    public void onCancel() {
                        requestUserProfile();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("fberror", "" + error);
                    }
                });
            } else {
                // The token already has every permission needed, so the profile is fetched at
                // once.
                requestUserProfile();
            }
        }
    }

    private void requestUserProfile() {
        // Uses whatever token is current at the time of the call, including one just granted by
        // either login path above.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                // A null body means the request failed; the error is logged and BoardingActivity
                // is not notified.
                if (jsonObject == null) {
                    Log.e("User Profile", "" + graphResponse.getError());
                    return;
                }
                Log.e("User Profile", jsonObject.optString("email") + jsonObject.optString("first_name") + jsonObject.optString("last_name") + "\n" + AccessToken.getCurrentAccessToken().getPermissions());
                ((BoardingActivity) getActivity()).onFacebookConnected(jsonObject);
            }
        });
        Bundle parameters = new Bundle();
        // Limits the response to these four fields; optString above yields an empty string for any
        // field that was not returned, such as email when it is not granted.
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    class TwitterLoginHandler extends Callback<TwitterSession> {

        @Override
        public void success(Result<TwitterSession> result) {
            Log.e("Twitteruserdata", result.data.getUserName() + result.data.getUserId());
            // The SDK's active session is used for the API client that verifies the account below.
            TwitterSession session =
                    Twitter.getSessionManager().getActiveSession();
            final TwitterAuthToken authToken = session.getAuthToken();
            // Fetches the signed-in user's account asynchronously; the User is handed on only when
            // this call succeeds.
            Twitter.getApiClient(session).getAccountService().verifyCredentials(true, false, new Callback<User>() {
                @Override
                public void success(final Result<User> userResult) {

                    User user = userResult.data;
                    String twitterImage = user.profileImageUrl;
                    String strValue = "Image:" + twitterImage +
                            "\nName:" + user.name + "\nEmail:" + user.email;
                    Log.e("userdata", strValue);
                    ((BoardingActivity) getActivity()).onTwitterConnected(user);
                }

                @Override
                public void failure(TwitterException e) {
                    Log.e("twittererror", "" + e);
                }
            });
        }

        @Override
        public void failure(TwitterException e) {
            // A failed login is only printed; the screen stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("boarding fragment", "onactivity result called");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful email login or sign-up (request 100, RESULT_OK) closes the boarding
        // activity; other results leave it open.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
        // A new client is created here just to read the request code used by the SDK's auth
        // screen. Results that match it go to the button, which completes the login and triggers
        // TwitterLoginHandler.
        TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
        if (twitterAuthClient.getRequestCode() == requestCode)
            btnContinueWithTwitter.onActivityResult(requestCode, resultCode, data);
    }
}
