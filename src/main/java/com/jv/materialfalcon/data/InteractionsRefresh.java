package com.jv.materialfalcon.data;

import android.content.Context;
import android.util.Log;

import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.event.Event;

import io.realm.Realm;

import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

/**
 * Functions for updating interactions
 */
public class InteractionsRefresh {

    private static final String logTag = InteractionsRefresh.class.getSimpleName();

    /**
     * Refresh interactions for current user
     * @param context application context
     * @param noNotif if true, no notification is shown for new interactions
     * @return success status
     */
    public static boolean refreshInteractions(Context context, boolean noNotif){
        // Returns true both after a refresh and when isRefreshDue skips it.
        Realm realm = Realm.getDefaultInstance();
        try {
            Account account = Data.getActiveAccount(realm);
            // Without a current account, returns false and posts no event.
            if(account == null){
                realm.close();
                return false;
            }
            Group group = Group.fromAccount(account);
            // The group is built before this close, so the realm is not held open during the
            // blocking fetches that follow.
            realm.close();
            if(Data.isRefreshDue(group, Data.THIRTY_SECONDS_MILLIS)){
                Log.v(logTag, "Starting refresh intent service");
                // notify interactions loading started
                App.getBus().post(new Event.InteractionsLoadingStartedEvent(group.getOwnerId()));
                // The owner's own timeline is appended to these statuses before storeInteractions,
                // so own tweets and mentions are processed together.
                List<twitter4j.Status> statuses = TweetProvider.getInstance().fetchGroupTweets(group);
                // The first status's id is stored as the last id only once the interactions are
                // saved, so a failure before that fetches the same mentions again next time.
                long lastId = statuses.size() > 0 ? statuses.get(0).getId() : 0;

                // fetch user line
                List<Status> userStatus = TweetProvider.getInstance().getUserTimeline(group.getOwnerId());
                // merge lists
                statuses.addAll(userStatus);

                // store interactions and compute notifications
                Interactions.storeInteractions(context, group, statuses, noNotif);
                if(lastId > 0){
                    Data.setLastTweetId(group, lastId);
                }

                // Get user info
                User tempUser = TweetProvider.getInstance().getUserProfile(group.getOwnerId());
                Interactions.storeUser(context, group, tempUser);

                // Get dms
                List<DirectMessage> dms = TweetProvider.getInstance().fetchNewDirectMessages(context, Group.createDm(group.getOwnerId()));
                // DMs are fetched with a group built from the owner id alone.
                Interactions.storeDirectMessages(context, dms, group.getOwnerId());

                // notify interactions loading completed
                App.getBus().post(new Event.InteractionsUpdatedEvent(group.getOwnerId()));
            }
        } catch (Exception e) {
            Log.e(logTag, "Refresh error", e);
            // Posts InteractionsUpdatedEvent with owner id 0 on any failure.
            App.getBus().post(new Event.InteractionsUpdatedEvent(0L));
            return false;
        }
        return true;
    }

}
