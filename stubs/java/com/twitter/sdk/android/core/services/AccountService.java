// Stand-in for Twitter Kit's core.services.AccountService: verifyCredentials answers, on the main
// thread, with the profile the stand-in service (Twitter.user) holds for a signed-in session.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.getAuthToken().token.equals(Twitter.token)) cb.success(new Result<>(Twitter.user));
                else cb.failure(new TwitterException("Invalid or expired token"));
            }
        });
    }
}
