// Stand-in for the Facebook Android SDK's login.LoginManager (4.x API). A login is answered by the
// stand-in service (FacebookSdk) on the main thread: the last registered callback gets a result
// with a new current token holding the permissions asked for (plus those already granted), or
// onCancel when FacebookSdk.userCancels.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        final Set<String> granted = new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (FacebookSdk.userCancels) {
                    callback.onCancel();
                    return;
                }
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && current.getToken().equals(FacebookSdk.token)) granted.addAll(current.getPermissions());
                AccessToken token = new AccessToken(FacebookSdk.token, granted,
                        new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
