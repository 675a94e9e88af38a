// Stand-in for the Facebook Android SDK's UiLifecycleHelper (3.x API): while resumed, its callback
// hears the state changes of the active session.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) Session.setActiveSession(new Session());
    }

    public void onResume() {
        if (!Session.helperCallbacks.contains(callback)) Session.helperCallbacks.add(callback);
    }

    public void onPause() {
        Session.helperCallbacks.remove(callback);
    }

    public void onDestroy() {
        Session.helperCallbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
