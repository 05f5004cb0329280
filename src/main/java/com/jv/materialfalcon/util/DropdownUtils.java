/*
 * Starts a retweet chosen from a dropdown; the local Realm copy is updated before the server
 * request is made.
 */
package com.jv.materialfalcon.util;

import android.app.Activity;

import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Tweet;

import io.realm.Realm;

/**
 * Tweet actions picked from a dropdown.
 */
public class DropdownUtils {

    /**
     * Retweets the tweet: marks it as retweeted and sends the retweet. The last two arguments are
     * not used (callers pass null). Returns false when the user has already retweeted it.
     */
    public static boolean performAction(Activity activity, Realm realm, long accountId, Tweet tweet,
                                        Object anchor, Object listener) {
        if (tweet.isRetweetedByUser()) {
            return false;
        }
        // The local mark is written first, and true is returned as soon as retweetAsync has been
        // called, without waiting for any result from it.
        Data.markRetweeted(realm, tweet);
        TweetProvider.getInstance().retweetAsync(activity, accountId, tweet.getId());
        return true;
    }
}
