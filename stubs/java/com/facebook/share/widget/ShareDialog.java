// Stand-in for the Facebook Android SDK's share.widget.ShareDialog. Showing it posts at once (the
// user pressing Post): the registered callback gets a result on the main thread, or onCancel when
// FacebookSdk.userCancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static int lastPostId = 700000;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (FacebookSdk.userCancels) callback.onCancel();
                else callback.onSuccess(new Sharer.Result(String.valueOf(++lastPostId)));
            }
        });
    }
}
