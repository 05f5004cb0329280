package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's session store: it keeps the active session in memory.
 */
public class SessionManager<T> {

    private T activeSession;

    /** Makes the session the active one. */
    public void setActiveSession(T session) {
        activeSession = session;
    }

    public T getActiveSession() {
        return activeSession;
    }
}
