// Stand-in for the Facebook Android SDK's Session (3.x API). Opening a session is a login at the
// stand-in service (FacebookSdk): it answers on the main thread with its token, or with
// CLOSED_LOGIN_FAILED when the user cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {
    private static Session active;
    /** Callbacks of resumed UiLifecycleHelpers: they follow whichever session is active. */
    static final List<StatusCallback> helperCallbacks = new ArrayList<>();

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    Session() {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /**
     * The activity and allowLoginUI are ignored, so a login always runs, unlike the SDK, which
     * opens only from a cached token when allowLoginUI is false.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        if (callback != null) session.callbacks.add(callback);
        setActiveSession(session);
        session.open();
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        expirationDate = null;
        if (!state.isClosed()) change(SessionState.CLOSED, null);
    }

    /**
     * Always false and the result is ignored, unlike the SDK, which finishes a pending login here
     * and returns true when it handled the result.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    void open() {
        FacebookSdk.post(new Runnable() {
            @Override
            public void run() {
                if (FacebookSdk.userCancels) {
                    change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
                } else {
                    accessToken = FacebookSdk.token;
                    expirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
                    change(SessionState.OPENED, null);
                }
            }
        });
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> all = new ArrayList<>(callbacks);
        if (this == active) all.addAll(helperCallbacks);
        for (StatusCallback callback : all) callback.call(this, newState, exception);
    }
}
