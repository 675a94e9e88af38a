// Stand-in for Twitter Kit's core.identity.TwitterAuthClient. An authorization is answered by the
// stand-in service (Twitter) on the main thread: a new active session with its token and secret,
// or a failure when Twitter.userCancels.
package com.twitter.sdk.android.core.identity;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public int getRequestCode() {
        return 140;
    }

    void authorize(final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Twitter.userCancels) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                    return;
                }
                TwitterSession session = new TwitterSession(new TwitterAuthToken(Twitter.token, Twitter.secret),
                        Twitter.userId, Twitter.userName);
                Twitter.getSessionManager().setActiveSession(session);
                callback.success(new Result<>(session));
            }
        });
    }
}
