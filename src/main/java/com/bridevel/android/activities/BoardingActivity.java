/*
 * Hosts the sign-in screen. onCreate sets up the Facebook SDK and a CallbackManager, which
 * fragments fetch through getCallbackManager. Activity results go first to that manager and then
 * to the BoardingFragment at R.id.boardingFragment. When a Facebook or Twitter login completes,
 * the matching connect method stores the user data and swaps ConnectedFragment into
 * R.id.mainFrame. The stored data can then be read back through the two getters.
 */
package com.bridevel.android.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.bridevel.android.R;
import com.bridevel.android.fragments.BoardingFragment;
import com.bridevel.android.fragments.ConnectedFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.models.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class BoardingActivity extends AppCompatActivity {

    private CallbackManager callbackManager;
    private JSONObject fbUserObjData;
    private User twitterUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boarding);
        generateFacebookKeyHash();
        init();

    }

    /**
     * Computes a SHA digest of each signing certificate of the named package and logs it
     * Base64-encoded under the tag KeyHash:. Nothing is returned or stored.
     */
    private void generateFacebookKeyHash() {
        try {PackageInfo info = getPackageManager().getPackageInfo("android.bridevel.com.buycottboarding", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * The SDK is initialised before the CallbackManager is created. Both happen in onCreate, so
     * the manager exists before any login result can reach onActivityResult.
     */
    private void init() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the Facebook callback manager first so its registered login callbacks
        // run. It is then passed to the fragment at R.id.boardingFragment, and the cast requires
        // that fragment to be a BoardingFragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.boardingFragment);
        if (fragment != null) {
            ((BoardingFragment) fragment).onActivityResult(requestCode, resultCode,
                    data);
        }

    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * jsonObject must be non-null, since optString is called on it.
     */
    public void onFacebookConnected(JSONObject jsonObject) {
        fbUserObjData = jsonObject;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // optString yields an empty string when the profile has no email key, so ConnectedFragment
        // never gets a null email. addToBackStack lets Back return to the boarding screen.
        fragmentTransaction.replace(R.id.mainFrame, ConnectedFragment.newInstance(true, jsonObject.optString("email")));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void onTwitterConnected(User user) {
        twitterUser = user;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The Twitter path passes false and an empty email, and keeps the User object for
        // getTwitterUserData.
        fragmentTransaction.replace(R.id.mainFrame, ConnectedFragment.newInstance(false, ""));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Both getters return null until the matching connect method has run.
     */
    public JSONObject getFbUserDataObj() {
        return fbUserObjData;
    }

    public User getTwitterUserData() {
        return twitterUser;
    }
}
