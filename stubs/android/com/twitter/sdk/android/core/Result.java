package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's call result: the data in field a.
 */
public class Result<T> {

    public final T a;

    public Result(T data) {
        this.a = data;
    }
}
