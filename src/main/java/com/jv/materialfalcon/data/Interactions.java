package com.jv.materialfalcon.data;

import android.content.Context;
import android.util.Log;

import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.notif.Notifs;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

/**
 * Utility functions for dealing with interactions
 */
public class Interactions {

    /**
     * Get unread dm ids for an account
     */
    public static List<Long> getUnreadDmIds(long ownerId) {
        // Order follows set iteration, not insertion. An entry that is not a decimal long throws
        // NumberFormatException.
        List<Long> ids = new ArrayList<>();
        for (String idString : Prefs.getStringSet("unread_dm" + ownerId)) {
            ids.add(Long.valueOf(idString));
        }
        return ids;
    }

    /**
     * Process new statuses
     * @param realm realm instance to use for db operations
     * @param group current group
     * @param statuses new statuses
     * @return new interesting {@link Tweet}s
     */
    private static List<Tweet> processStatuses(Realm realm, Group group, List<Status> statuses) {
        // existingInteractions.get(0) below is treated as the newest stored interaction.
        List<Tweet> existingInteractions = Data.queryGroupTweets(realm, group);
        List<Tweet> newInteractions = new ArrayList<>();
        // Every save and field change below happens inside this one transaction, because Realm
        // rejects writes to managed objects outside a transaction.
        realm.beginTransaction();
        // On the first load there are no stored interactions. Every status, retweets included, is
        // saved as-is and none counts as new, so the first refresh adds nothing to the unread
        // count.
        if (existingInteractions == null || existingInteractions.isEmpty()) {
            for (Status tempStatus : statuses) {
                Data.createTweet(realm, tempStatus, group);
            }
        } else {
            for (Status tempStatus : statuses) {
                // Retweets are skipped only after the first load.
                if (tempStatus.isRetweet()) {
                    continue;
                }
                Tweet tweetToSave;
                boolean isNewTweet;
                // A status by anyone other than the owner is a mention. It is marked unread and
                // counted as new every time, even if it was already stored.
                if (tempStatus.getUser().getId() != group.getOwnerId()) {
                    tweetToSave = Data.createTweet(realm, tempStatus, group);
                    tweetToSave.setUnread(true);
                    tweetToSave.setType(TweetType.MENTION.ordinal());
                    isNewTweet = true;
                    Log.e("ALEX", "new MENTION " + group.getLabel());
                } else {
                    // An id above the newest stored interaction means an own tweet not seen
                    // before.
                    if (tempStatus.getId() > existingInteractions.get(0).getId()) {
                        tweetToSave = Data.createTweet(realm, tempStatus, group);
                        tweetToSave.setType(TweetType.STAT.ordinal());
                        tweetToSave.setDiffRT(tempStatus.getRetweetCount());
                        tweetToSave.setDiffFAV(tempStatus.getFavoriteCount());
                        // A new own tweet only counts as an interaction once it has a retweet or
                        // favorite. The diffs start at the full counts: 2 RTs and 0 favorites
                        // gives diffRT 2, and the tweet is unread.
                        isNewTweet = tempStatus.getRetweetCount() > 0 || tempStatus.getFavoriteCount() > 0;
                        tweetToSave.setUnread(isNewTweet);
                        Log.e("ALEX", "new TWEET by " + group.getLabel());
                    } else {
                        tweetToSave = Data.getTweet(realm, group, tempStatus.getId());
                        isNewTweet = false;
                        if (tweetToSave != null) {
                            // Diffs accumulate until the tweet is read. With 5 stored RTs and
                            // diffRT 1, a new count of 8 gives diffRT 1 + 3 = 4, and the stored
                            // count becomes 8. Falling counts change nothing.
                            int lastRT = tweetToSave.getRetweetCount();
                            int lastFAV = tweetToSave.getFavoriteCount();
                            if (tempStatus.getRetweetCount() > lastRT) {
                                int diffRT = tweetToSave.getDiffRT() + (tempStatus.getRetweetCount() - lastRT);
                                tweetToSave.setDiffRT(diffRT);
                                Log.e("ALEX", "new RT - " + diffRT);
                                tweetToSave.setRetweetCount(tempStatus.getRetweetCount());
                                isNewTweet = true;
                            }
                            if (tempStatus.getFavoriteCount() > lastFAV) {
                                int diffFAV = tweetToSave.getDiffFAV() + (tempStatus.getFavoriteCount() - lastFAV);
                                tweetToSave.setDiffFAV(diffFAV);
                                Log.e("ALEX", "new FAV - " + diffFAV);
                                tweetToSave.setFavoriteCount(tempStatus.getFavoriteCount());
                                isNewTweet = true;
                            }
                            if (isNewTweet) {
                                tweetToSave.setUnread(true);
                                tweetToSave.setType(TweetType.STAT.ordinal());
                            }
                        } else {
                            // An own tweet older than the newest interaction but not stored is
                            // handled like a new own tweet.
                            tweetToSave = Data.createTweet(realm, tempStatus, group);
                            tweetToSave.setType(TweetType.STAT.ordinal());
                            tweetToSave.setDiffRT(tempStatus.getRetweetCount());
                            tweetToSave.setDiffFAV(tempStatus.getFavoriteCount());
                            isNewTweet = tempStatus.getRetweetCount() > 0 || tempStatus.getFavoriteCount() > 0;
                            tweetToSave.setUnread(isNewTweet);
                            Log.e("ALEX", "new TWEET by " + group.getLabel());
                        }
                    }
                }
                if (isNewTweet) {
                    newInteractions.add(tweetToSave);
                }
            }
        }
        // The unread counter in preferences is only raised after the commit, by the number of new
        // interactions.
        realm.commitTransaction();
        // update num of unread notifs
        Prefs.putLong("pref_unread_notif_count", Prefs.getLong("pref_unread_notif_count") + newInteractions.size());
        Log.e("ALEX", "TOTAL new interactions " + newInteractions.size());
        return newInteractions;
    }

    /**
     * Process interaction to save to db
     * @param context application context
     * @param group current group
     * @param statuses new statuses
     * @param noNotif if true, no notification is shown
     */
    public static void storeInteractions(Context context, Group group, List<Status> statuses, boolean noNotif) {

        // noNotif only suppresses the notification; predownloadTweets still runs.
        Realm realm = Realm.getDefaultInstance();
        List<Tweet> newInteractions = processStatuses(realm, group, statuses);

        // notify and broadcast
        Data.predownloadTweets(realm, context, newInteractions);
        if(newInteractions.size() > 0 && !noNotif) {
            Notifs.showInteractionsNotification(context, realm, newInteractions);
        }

        realm.close();
    }

    /**
     * Store a twitter user on the {@link Account} of a group
     * @param context application context
     * @param group group within which the user is stored
     * @param user user to be stored
     */
    public static void storeUser(Context context, Group group, User user) {
        Realm realm = Realm.getDefaultInstance();
        saveAccountUser(realm, group, user);
        realm.close();
    }

    /**
     * Store direct messages
     *
     * @param dms     to save to db
     */
    public static void storeDirectMessages(Context context, List<DirectMessage> dms, long ownerId) {

        // A null or empty list returns before anything is saved, so first_dm_load stays set.
        Realm realm = Realm.getDefaultInstance();
        if(dms == null || dms.isEmpty()) {
            realm.close();
            return;
        }
        Data.storeDirectMessages(realm, dms);
        // The first load per owner saves the DMs but marks none unread and shows no notification;
        // it only clears the flag. Later loads treat every DM not sent by the owner as new.
        if(!Prefs.getBoolean("first_dm_load" + ownerId, true)){
            List<DirectMessage> newDms = new ArrayList<>();
            for(DirectMessage dm : dms) {
                if(dm.getSenderId() != ownerId)
                {
                    addUnreadDm(ownerId, dm.getId());
                    newDms.add(dm);
                }
            }
            if(newDms.size() > 0){
                if(SettingsActivity.isDirectMessageNotificationEnabled(context)) {
                    // Only the first new DM in list order is shown.
                    Notifs.showDirectMessageNotification(context, realm, newDms.get(0), ownerId);
                }
                // The count grows by every DM not sent by the owner in this batch, whether or not
                // addUnreadDm added its id.
                Prefs.putLong("pref_unread_notif_count", Prefs.getLong("pref_unread_notif_count") + newDms.size());
            }
        } else {
            Prefs.putBoolean("first_dm_load" + ownerId, false);
        }

        realm.close();
    }

    /**
     * Mark read all tweets in group as a transaction
     *
     * @param realm instance to use for db operations
     * @param group to mark all tweets read
     */
    public static void markAllRead(Realm realm, Group group) {
        // Ids are collected before the transaction opens, and markTweetRead then looks each one up
        // again.
        List<Tweet> statuses = Data.queryGroupTweets(realm, group);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < statuses.size(); i++) {
            ids.add(statuses.get(i).getId());
        }
        realm.beginTransaction();
        for (long id : ids) {
            markTweetRead(realm, group, id);
        }
        realm.commitTransaction();
    }

    /**
     * Mark read tweet as transaction
     *
     * @param realm   instance to use for db operations
     * @param group   to remove tweet from
     * @param tweetId of the tweet to be marked as read
     */
    public static void markTweetRead(Realm realm, Group group, long tweetId) {
        // Writes without opening a transaction, so the caller must hold one, as markAllRead does.
        // A missing tweet is ignored. Marking a tweet read also resets its RT and favorite diffs
        // to 0.
        Tweet tweet = Data.getTweet(realm, group, tweetId);
        if (tweet != null) {
            tweet.setUnread(false);
            tweet.setDiffFAV(0);
            tweet.setDiffRT(0);
        }
    }

    /**
     * Save the account info of the current user to db
     *
     * @param realm   instance to use for db operations
     * @param group   to associate the account with
     * @param twitterUser user to be saved to db
     */
    private static void saveAccountUser(Realm realm, Group group, User twitterUser) {
        // Data.getAccount must return an account for the group owner; null would throw below.
        realm.beginTransaction();
        // get the account stored in db associated to this group
        Account account = Data.getAccount(realm, group.getOwnerId());
        com.jv.materialfalcon.data.model.User currentUser = account.getUser();
        com.jv.materialfalcon.data.model.User user = Data.getUserById(realm, twitterUser.getId());
        if (user == null) {
            user = realm.createObject(com.jv.materialfalcon.data.model.User.class);
        }
        Data.copyUserFields(realm, user, twitterUser);
        // The follower diff accumulates: diff 2, 100 followers before and 105 now gives 2 + 5 = 7.
        // Nothing changes when the counts match and the diff is 0.
        if (currentUser != null && (currentUser.getFollowers() != user.getFollowers() || currentUser.getDiffFollowers() != 0)) {
            user.setDiffFollowers(currentUser.getDiffFollowers() + (user.getFollowers() - currentUser.getFollowers()));
        }
        account.setUser(user);
        realm.commitTransaction();
    }

    /**
     * Add new unread dm id to unread dm list
     * @param accountId account id
     */
    public static boolean addUnreadDm(long accountId, long dmId) {
        // Returns false without writing if the id is already stored. The set is copied because the
        // one from preferences must not be modified.
        if (!getUnreadDmIds(accountId).contains(dmId)){
            Set<String> stringSet = Prefs.getStringSet("unread_dm" + accountId);
            Set<String> stringSetCopy = new HashSet<>(stringSet);
            stringSetCopy.add(String.valueOf(dmId));
            Prefs.putStringSet("unread_dm" + accountId, stringSetCopy);
            return true;
        }
        return false;
    }

    /**
     * Clear all unread dms
     * @param accountId account
     */
    public static void clearUnreadDms(long accountId){
        Prefs.putStringSet("unread_dm" + accountId, new HashSet<String>());
    }

    /**
     * Remove unread dm id from unread dm list
     * @param accountId account id
     */
    public static void removeUnreadDm(long accountId, long dmId) {
        Set<String> stringSet = new HashSet<>();
        List<Long> unreadIds = getUnreadDmIds(accountId);
        if (unreadIds.contains(dmId)) {
            for (Long id : unreadIds) {
                // id is unboxed, so values are compared, not references. Nothing is written when
                // dmId is absent.
                if (id != dmId) {
                    stringSet.add(String.valueOf(id));
                }
            }
            Prefs.putStringSet("unread_dm" + accountId, stringSet);
        }
    }
}
