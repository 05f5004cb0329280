package com.twitter.sdk.android.core;

/**
 * Stand-in for a Twitter Kit user session; the sign-in stand-in holds no token.
 */
public class TwitterSession {
}
