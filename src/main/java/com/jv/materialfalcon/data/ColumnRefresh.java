package com.jv.materialfalcon.data;

import android.content.Context;
import android.util.Log;

import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.notif.Notifs;

import io.realm.Realm;

import java.util.List;

import twitter4j.Status;

/**
 * Functions for refreshing columns
 */
public class ColumnRefresh {

    private static final String logTag = ColumnRefresh.class.getSimpleName();

    /**
     * Refresh a column tweets
     */
    public static boolean refreshColumn(Context context, Group group) {

        // Returns true both after a refresh and when isRefreshDue skips it. Returns false only if an
        // exception was thrown. The realm is always closed in finally.
        Realm realm = Realm.getDefaultInstance();

        try {
            if(Data.isRefreshDue(group, Data.THIRTY_SECONDS_MILLIS)){
                Log.v(logTag, "Starting column refresh intent service");
                // get new twitter statuses
                List<Status> statuses = TweetProvider.getInstance().fetchGroupTweets(group);
                Log.v(logTag, statuses.size() + " new tweets for group : " + group.getLabel());
                // save tweets
                List<Tweet> tweets = Data.storeTweets(realm, statuses, group);
                Log.v(logTag, tweets.size() + " saved tweets");
                // notify about saved tweets
                Data.predownloadForGroup(realm, context, group, tweets);
                //show push-notification if necessary
                if (SettingsActivity.isColumnNotificationEnabled(context, group) && statuses.size() > 0) {
                    Notifs.showColumnNotification(context, realm, tweets, group);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Refresh error", e);
            return false;
        } finally {
            realm.close();
        }
        return true;
    }
}
