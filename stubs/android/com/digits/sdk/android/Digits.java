package com.digits.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

/**
 * Stand-in for the Digits kit: one instance with the sign-in screens' theme and the session store.
 */
public class Digits {

    private static final Digits instance = new Digits();

    private final SessionManager<DigitsSession> sessionManager = new SessionManager<>();

    public static Digits getInstance() {
        return instance;
    }

    /** The sign-in screens' theme. */
    public int getTheme() {
        // Always this fixed AppCompat theme here, unlike the real kit, which returns the theme it
        // was configured with.
        return R.style.Theme_AppCompat_Light_DarkActionBar;
    }

    public static SessionManager<DigitsSession> getSessionManager() {
        return instance.sessionManager;
    }
}
