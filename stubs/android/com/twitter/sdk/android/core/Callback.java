package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's result callback: a(Result) on success, a(TwitterException) on failure.
 */
public abstract class Callback<T> {

    public abstract void a(Result<T> result);

    public abstract void a(TwitterException exception);
}
