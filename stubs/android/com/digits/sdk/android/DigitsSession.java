package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for a Digits session; it keeps the Twitter session it was made from.
 */
public class DigitsSession {

    final TwitterSession twitterSession;

    DigitsSession(TwitterSession twitterSession) {
        this.twitterSession = twitterSession;
    }

    public static DigitsSession create(TwitterSession twitterSession) {
        return new DigitsSession(twitterSession);
    }
}
