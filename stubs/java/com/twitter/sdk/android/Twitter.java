// Stand-in for Twitter Kit's Twitter entry point (sign-in service). The stand-in service lives
// here: the account it signs in and the profile it answers with; tests and runs may change them.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class Twitter {
    /** The account an authorization signs in. */
    public static long userId = 200001L;
    public static String userName = "pat_sample";
    public static String token = "standin-tw-token";
    public static String secret = "standin-tw-secret";
    /** When true the user refuses every authorization. */
    public static boolean userCancels = false;
    /** The profile verifyCredentials answers with. */
    public static User user = new User();

    static {
        user.name = "Pat Sample";
        user.profileImageUrl = "";
    }

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
