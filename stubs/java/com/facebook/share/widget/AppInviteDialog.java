// Stand-in for the Facebook Android SDK's share.widget.AppInviteDialog. The static show() sends
// the invite through a dialog of its own, so a callback registered on another instance hears
// nothing (as with the SDK).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
