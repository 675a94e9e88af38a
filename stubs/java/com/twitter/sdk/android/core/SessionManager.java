// Stand-in for Twitter Kit's core.SessionManager.
package com.twitter.sdk.android.core;

/**
 * Keeps the session in memory only, unlike Twitter Kit's session manager, which persists it across
 * launches.
 */
public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
