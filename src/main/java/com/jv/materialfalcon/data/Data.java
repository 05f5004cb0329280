/*
 * Converts Twitter data from twitter4j (statuses, direct messages, users) into Realm objects,
 * stores them, and reads them back as filtered, sorted query results. Each stored tweet is keyed
 * by group type, group owner and group id, so one tweet id can exist as several rows: a timeline
 * row, a favorites copy, a bookmark copy, or a row moved to the deleted type. Public write methods
 * open and commit their own Realm transaction. createTweet, copyUserFields, copyStatusCounts and
 * the private helpers create or change objects inside a transaction the caller already holds. Read
 * methods start from group keys, then add the day window, mute words and per-group interaction,
 * link and media filters taken from settings. Per-group refresh times and last tweet ids live in
 * Prefs under keys ending in the group key, and the active account id lives under
 * pref_active_user_id.
 */
package com.jv.materialfalcon.data;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.APIKey;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Hashtag;
import com.jv.materialfalcon.data.model.Link;
import com.jv.materialfalcon.data.model.Media;
import com.jv.materialfalcon.data.model.Mention;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.event.TweetDeletedEvent;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.Completion;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.Tasks;
import com.jv.materialfalcon.util.Logger;
import com.jv.materialfalcon.util.Mutes;
import com.jv.materialfalcon.util.NetworkUtils;
import com.jv.materialfalcon.util.TweetUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import twitter4j.DirectMessage;
import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 * Holds only static methods and constants, so every call takes the Realm instance it should read
 * or write.
 */
public class Data {

    /**
     * 300000 ms. Callers can pass it as the delay to isRefreshDue.
     */
    public static final long FIVE_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * 30000 ms, the shorter refresh delay.
     */
    public static final long THIRTY_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private static String TAG = Data.class.getSimpleName();

    /**
     * Builds a new Tweet row for the given group from a twitter4j status. It must run inside an
     * open write transaction, because every Realm object here, nested ones included, is made with
     * createObject. It does not check for an existing row, so callers such as storeTweets look one
     * up first with getTweet.
     */
    public static Tweet createTweet(Realm realm, Status status, Group group) {
        Tweet tweet = realm.createObject(Tweet.class);

        // The group key fields are written first. Every group query later matches on these three
        // values.
        tweet.setGroupType(group.getType().ordinal());
        tweet.setGroupId(group.getId());
        tweet.setGroupOwnerId(group.getOwnerId());

        // For a retweet, the id and creation date come from the outer status, and everything from
        // the author onward comes from the retweeted status.
        tweet.setId(status.getId());
        tweet.setCreatedAt(status.getCreatedAt());

        if (status.isRetweet()) {
            tweet.setRetweet(true);

            // On a retweet, the outer status's user is the person who retweeted. An existing User
            // row with that id is reused and refreshed, so a user is kept as one row.
            User retweetedUser = getUserById(realm, status.getUser().getId());

            if (retweetedUser == null) {
                retweetedUser = realm.createObject(User.class);
            }

            copyUserFields(realm, retweetedUser, status.getUser());

            tweet.setWhoRetweeted(retweetedUser);

            // From here on, status refers to the original tweet. Text, counts, entities and the
            // quoted tweet are all read from it.
            status = status.getRetweetedStatus();

            tweet.setRetweetedTweetId(status.getId());
        }

        if (status.getQuotedStatus() != null) {
            // The quoted tweet is saved as its own Tweet row under a timeline group with owner 0
            // and id 0, by calling this method again. A quote inside a quote is stored the same
            // way. No lookup is done first, so saving the same quote again makes another row.
            tweet.setQuotedTweetId(status.getQuotedStatusId());
            //persist quoted tweet
            createTweet(realm, status.getQuotedStatus(), new Group(Group.Type.TIMELINE, 0, 0, ""));
        }

        // Same reuse-by-id rule as for the retweeter. copyUserFields then overwrites the profile
        // fields with the values from this status.
        User author = getUserById(realm, status.getUser().getId());

        if (author == null) {
            author = realm.createObject(User.class);
        }

        copyUserFields(realm, author, status.getUser());

        tweet.setAuthor(author);

        tweet.setText(status.getText());
        tweet.setInReplyTo(status.getInReplyToStatusId());
        tweet.setInReplyToScreenName(status.getInReplyToScreenName());
        tweet.setRetweetCount(status.getRetweetCount());
        tweet.setFavoriteCount(status.getFavoriteCount());
        tweet.setFavoritededByUser(status.isFavorited());

        tweet.setRetweetedByUser(status.isRetweetedByMe());

        // One Media row is made per media entity. Its mediaUrl and url come straight from the
        // entity.
        if (status.getMediaEntities() != null && status.getMediaEntities().length > 0) {
            for (MediaEntity mediaEntity : status.getMediaEntities()) {

                Media media = realm.createObject(Media.class);

                // For video and animated GIF, the displayUrl is set to the first variant whose
                // content type is video/mp4, with the marker prefix video_url_ in front. If no
                // variant is mp4, displayUrl stays unset. For photos it is never set.
                if ("video".equals(mediaEntity.getType()) || "animated_gif".equals(mediaEntity.getType())) {
                    for (MediaEntity.Variant variant : mediaEntity.getVideoVariants()) {
                        if ("video/mp4".equals(variant.getContentType())) {
                            media.setDisplayUrl("video_url_" + variant.getUrl());
                            break;
                        }
                    }
                }

                media.setMediaUrl(mediaEntity.getMediaURL());
                media.setUrl(mediaEntity.getURL());

                tweet.getMedias().add(media);

            }
        }

        if (status.getURLEntities() != null && status.getURLEntities().length > 0) {
            for (URLEntity urlEntity : status.getURLEntities()) {

                // A URL entity can also add a Media row when TweetUtils.createMedia returns one
                // for the expanded URL. A plain Link row is still added for every URL entity,
                // either way.
                Media media = TweetUtils.createMedia(realm, urlEntity.getExpandedURL());

                if (media != null) {
                    tweet.getMedias().add(media);
                }

                Link link = realm.createObject(Link.class);
                link.setMedia(false);
                link.setDisplayUrl(urlEntity.getDisplayURL());
                link.setExpandedUrl(urlEntity.getExpandedURL());
                link.setUrl(urlEntity.getURL());

                tweet.getLinks().add(link);
            }
        }

        // Mention and hashtag rows keep the start and end positions from the entity, so they can
        // be matched back to character ranges in the text.
        if (status.getUserMentionEntities() != null && status.getUserMentionEntities().length > 0) {
            for (UserMentionEntity mention : status.getUserMentionEntities()) {
                Mention m = realm.createObject(Mention.class);
                m.setScreenName(mention.getScreenName());
                m.setStart(mention.getStart());
                m.setEnd(mention.getEnd());

                tweet.getMentions().add(m);
            }
        }

        if (status.getHashtagEntities() != null && status.getHashtagEntities().length > 0) {
            for (HashtagEntity hashtagEntity : status.getHashtagEntities()) {
                Hashtag tag = realm.createObject(Hashtag.class);
                tag.setText(hashtagEntity.getText());
                tag.setStart(hashtagEntity.getStart());
                tag.setEnd(hashtagEntity.getEnd());

                tweet.getHashtags().add(tag);
            }
        }
        return tweet;
    }

    /**
     * Inserts or refreshes the User row for a twitter4j user in a transaction of its own. It must
     * not be called while a transaction is already open on this Realm.
     */
    public static User upsertUser(Realm realm, twitter4j.User twitterUser) {
        realm.beginTransaction();

        User user = getUserById(realm, twitterUser.getId());

        if (user == null) {
            user = realm.createObject(User.class);
        }

        copyUserFields(realm, user, twitterUser);

        realm.commitTransaction();

        return user;
    }

    /**
     * Returns the messages between two users in both directions, newest first by message id, as a
     * live Realm result.
     */
    public static List<DM> getConversation(Realm realm, long ownerId, long userId) {
        return realm.where(DM.class)
                .beginGroup().equalTo("senderId", ownerId).equalTo("recipientId", userId).endGroup()
                .or()
                .beginGroup().equalTo("senderId", userId).equalTo("recipientId", ownerId).endGroup()
                .sort("id", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Returns the group's tweets whose id is at or above sinceId, so the tweet with sinceId itself
     * is included. The usual group filters apply, and results are sorted by id, newest first.
     */
    public static List<Tweet> getTweetsSince(Realm realm, Group group, long sinceId) {

        RealmQuery<Tweet> query = realm.where(Tweet.class)
                .equalTo("groupType", group.getType().ordinal())
                .equalTo("groupOwnerId", group.getOwnerId())
                .equalTo("groupId", group.getId())
                .greaterThanOrEqualTo("id", sinceId);

        applyGroupFilters(query, group);

        return query.sort("id", Sort.DESCENDING).findAll();
    }

    /**
     * Gathers the image URLs to warm in the cache: the author's profile picture for each tweet,
     * plus every media URL. The list is walked from its last element to its first. Duplicates are
     * kept, so two tweets by one author add the same profile URL twice.
     */
    private static List<String> collectMediaUrls(Realm realm, List<Tweet> tweets) {
        List<Long> quotedTweets = new ArrayList<>();
        List<String> mediaUrls = new ArrayList<>();
        for (int i = tweets.size() - 1; i >= 0; i--) {
            Tweet tweet = tweets.get(i);

            mediaUrls.add(tweet.getAuthor().getProfilePicUrl());

            if (tweet.getMedias() != null && !tweet.getMedias().isEmpty()) {
                for (Media media : tweet.getMedias()) {
                    mediaUrls.add(media.getMediaUrl());
                }
            }

            // A value of 0 or below means the tweet quotes nothing. Quoted ids are collected and
            // resolved after the loop.
            if (tweet.getQuotedTweetId() > 0) {
                quotedTweets.add(tweet.getQuotedTweetId());
            }
        }

        if (!quotedTweets.isEmpty()) {
            Logger.logInfo("----- pre caching " + quotedTweets.size() + " quoted tweets medias");
            // The quoted ids are looked up across all groups, and this method is called on the
            // results. Their media and profile URLs are appended, and quotes inside quotes are
            // followed as far as stored rows go.
            List<Tweet> quotedList = findTweetsByIds(realm, quotedTweets.toArray(new Long[quotedTweets.size()]));
            List<String> quotedMedias = collectMediaUrls(realm, quotedList);
            if (quotedMedias != null && !quotedMedias.isEmpty()) {
                Logger.logInfo("----- actually only " + quotedMedias.size() + " quoted tweets medias");
                mediaUrls.addAll(quotedMedias);
            }
        }
        return mediaUrls;
    }

    /**
     * Saves a batch of statuses into one group in a single transaction and returns the Tweet rows
     * in the same order as the input. A null list returns an empty list and touches neither Realm
     * nor Prefs.
     */
    public static List<Tweet> storeTweets(Realm realm, List<Status> statuses, Group group) {
        List<Tweet> tweets = new ArrayList<>();

        if (statuses != null) {

            realm.beginTransaction();

            for (Status status : statuses) {
                // If the status is already stored for this group, no new row is made. Only its
                // favorite and retweet counts are refreshed, so the local flags and entities on
                // that row stay as they were.
                Tweet tweet = getTweet(realm, group, status.getId());
                if (tweet == null) {
                    tweet = createTweet(realm, status, group);
                } else {
                    //refresh fav & retweet counts since it is already there
                    copyStatusCounts(status, tweet);
                }

                tweets.add(tweet);
            }

            realm.commitTransaction();

            // The id of the first status in the list is recorded as the group's last tweet id. An
            // empty list leaves the stored value unchanged.
            if (statuses.size() > 0) {
                setLastTweetId(group, statuses.get(0).getId());
            }
        }

        return tweets;
    }

    /**
     * Matches ids across all groups. A tweet stored in several groups is returned once per stored
     * copy.
     */
    public static List<Tweet> findTweetsByIds(Realm realm, Long[] ids) {
        return realm
                .where(Tweet.class)
                .in("id", ids)
                .findAll();
    }


    /**
     * Downloads the given URLs into Glide's cache on one background task, one after another. The
     * start time is returned so onSuccess can log the elapsed time.
     */
    private static void predownloadImages(final Context context, final List<String> urls) {
        final int size = urls.size();
        Logger.logInfo("Predownloading images - 0 / " + size);
        Tasks.executeWithContext(context, new BackgroundWork<Long>() {
            @Override
            public Long doInBackground() throws Exception {
                long now = System.currentTimeMillis();
                for (String url : urls) {
                    RequestBuilder<File> downloadRequest =
                            Glide.with(context)
                                    .downloadOnly().load(url);

                    FutureTarget<File> futureTarget =
                            downloadRequest.submit();

                    // Blocks until this image is fetched. If any URL fails, an exception leaves
                    // the loop, the rest of the chunk is skipped and onError is called.
                    futureTarget.get(); // needs to be called on background thread
                }
                return now;
            }
        }, new CompletionWithContext<Long>() {
            @Override
            public void onError(Context context, Exception error) {
                Log.v(TAG, "Error Predownloading img", error);
            }

            @Override
            public void onSuccess(Context context, Long startedAt) {
                // Elapsed time uses whole-second integer division. For example, 2500 ms is logged
                // as 2 s.
                Log.v(TAG, "Predownloaded " + size + " imgs in - " + (System.currentTimeMillis() - startedAt) / 1000 + " s");
            }
        });
    }

    /**
     * Storing 0 makes isRefreshDue return true on its next call for any normal delay, since the
     * current time minus 0 is large.
     */
    public static void resetLastRefresh(Group group) {
        Prefs.putLong("last_refresh" + group.getKey(), 0);
    }

    /**
     * Shares its key prefix with the check in addFavorite, which only moves the stored id upward.
     */
    public static void setLastTweetId(Group group, long lastTweetId) {
        Prefs.putLong("pref_last_tweet_id" + group.getKey(), lastTweetId);
    }

    /**
     * Fills an empty Tweet row, created for another group such as bookmarks or favorites, from an
     * existing tweet. The group key fields come from the target group, not from the source. Author
     * and retweeter point at the same User rows, and the entity lists are taken from the source.
     * The caller holds the transaction.
     */
    private static void copyTweetFields(Tweet to, Tweet from, Group group) {
        to.setGroupType(group.getType().ordinal());
        to.setGroupId(group.getId());
        to.setGroupOwnerId(group.getOwnerId());

        to.setId(from.getId());
        to.setCreatedAt(from.getCreatedAt());

        to.setRetweet(from.isRetweet());
        to.setWhoRetweeted(from.getWhoRetweeted());
        to.setRetweetedTweetId(from.getRetweetedTweetId());


        to.setAuthor(from.getAuthor());
        to.setText(from.getText());
        to.setInReplyTo(from.getInReplyTo());
        to.setRetweetCount(from.getRetweetCount());
        to.setFavoriteCount(from.getFavoriteCount());
        to.setFavoritededByUser(from.isFavoritededByUser());
        to.setRetweetedByUser(from.isRetweetedByUser());

        to.setMedias(from.getMedias());
        to.setLinks(from.getLinks());

        to.setHashtags(from.getHashtags());
        to.setMentions(from.getMentions());
    }

    /**
     * Pruning only starts once the whole Tweet table holds more than 1000 rows. It then runs
     * deleteOldTweets for every non-personal group inside one shared transaction, so mentions,
     * favorites, bookmarks and the other personal types are never pruned here.
     */
    public static void trimTweets(Realm realm) {
        long count = realm.where(Tweet.class).count();

        if (count > 1000) {

            final List<Group> groups = GroupManager.getInstance().getGroups();

            realm.beginTransaction();

            for (Group group : groups) {
                if (!isPersonalGroup(group)) {
                    Data.deleteOldTweets(realm, group);
                }
            }

            realm.commitTransaction();
        }

    }

    /**
     * Deletes one bookmark copy of the tweet. It has to run inside a transaction, as
     * removeBookmark does. If no bookmark row exists, the empty result means nothing is deleted.
     */
    public static void deleteBookmark(Realm realm, long tweetId) {
        realm.where(Tweet.class)
                .equalTo("id", tweetId)
                .equalTo("groupType", Group.Type.BOOKMARKS.ordinal())
                .findAll()
                .deleteFirstFromRealm();
    }

    /**
     * Clears the flag on the user's favorites-group copy of the tweet, if one exists. The row
     * itself stays, and applyGroupFilters hides it from the favorites list because that list
     * requires the flag. The caller holds the transaction.
     */
    private static void clearFavoriteFlag(Realm realm, long userId, Tweet tweet) {
        Tweet tweetFav = realm.where(Tweet.class)
                .equalTo("id", tweet.getId())
                .equalTo("groupType", Group.Type.FAVORITES.ordinal())
                .equalTo("groupOwnerId", userId)
                .findFirst();

        if (tweetFav != null) {
            tweetFav.setFavoritededByUser(false);
        }
    }

    /**
     * Predownloads only when the per-group setting allows it and a network is available.
     * predownloadTweets skips the setting check.
     */
    public static void predownloadForGroup(Realm realm, Context context, Group group, List<Tweet> tweets) {
        if (SettingsActivity.isPredownloadEnabled(context, group) && NetworkUtils.isNetworkAvailable(context)) {
            predownloadTweetMedia(realm, context, tweets);
        }
    }

    public static void predownloadTweets(Realm realm, Context context, final List<Tweet> tweets) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            predownloadTweetMedia(realm, context, tweets);
        }
    }

    /**
     * Adds a new account from a login token. When the user id is not stored yet, the account row
     * is saved, made active in Prefs and the API clients are reloaded. The profile is then fetched
     * in the background.
     */
    public static void addAccount(Realm realm, final TwitterLogin.FalconAuthToken authToken, APIKey apiKey, Completion<twitter4j.User> callback) {

        final Account account = getAccount(realm, authToken.getUserId());
        if (account == null) {
            realm.beginTransaction();
            final Account newAccount = realm.createObject(Account.class);
            newAccount.setId(authToken.getUserId());
            newAccount.setUsername(authToken.getScreenName());
            newAccount.setToken(authToken.getToken());
            newAccount.setTokenSecret(authToken.getTokenSecret());
            newAccount.setApiKey(apiKey.getToken());
            newAccount.setApiSecret(apiKey.getSecret());
            realm.commitTransaction();

            // The account is made active before the profile is fetched, so loadClients already
            // sees it.
            Prefs.putLong("pref_active_user_id", authToken.getUserId());

            TweetProvider.getInstance().loadClients();

            Tasks.execute(new BackgroundWork<twitter4j.User>() {
                        @Override
                        public twitter4j.User doInBackground() throws Exception {
                            return TweetProvider.getInstance().getUserProfile(authToken.getUserId());
                        }
                    }, new Completion<twitter4j.User>() {
                        @Override
                        public void onError(Exception error) {
                            // If the profile fetch fails, the account row just created is deleted
                            // again and the error goes to the caller. The active-account
                            // preference written above is not reset here.
                            realm.beginTransaction();
                            realm.where(Account.class).equalTo("id", newAccount.getId()).findAll().deleteFirstFromRealm();
                            realm.commitTransaction();
                            Log.e("ALEX", "ERROR - DELETING ACCOUNT");
                            callback.onError(error);
                        }

                        @Override
                        public void onSuccess(twitter4j.User user) {
                            // On success, the fetched profile is inserted or refreshed as a User
                            // row and linked to the new account before the caller is told.
                            realm.beginTransaction();
                            User currentProfile = getUserById(realm, user.getId());

                            if (currentProfile == null) {
                                currentProfile = realm.createObject(User.class);
                            }
                            copyUserFields(realm, currentProfile, user);

                            newAccount.setUser(currentProfile);
                            realm.commitTransaction();

                            Log.e("ALEX", "NEW ACCOUNT " + newAccount.getUser().getName());
                            callback.onSuccess(user);
                        }
                    }
            );
        } else {
            // An account that already exists is only logged. The callback is not called on this
            // path.
            Log.e("ALEX", "EXISTING ACCOUNT " + account.getUser().getName());
        }
    }


    /**
     * Deletes tweets of this group's type created before the group's days-to-keep setting. For
     * example, with 7 days, anything older than now minus 7×24 h matches. Nothing is deleted
     * unless more than 100 rows match. The match is on type only, so all groups of that type are
     * pruned together. The caller holds the transaction.
     */
    public static void deleteOldTweets(Realm realm, Group group) {
        final int numDays = SettingsActivity.getDaysToKeep(App.getContext(), group);
        Date someDaysBack = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(numDays));
        RealmResults<Tweet> oldTweets = realm.where(Tweet.class)
                .equalTo("groupType", group.getType().ordinal())
                .lessThan("createdAt", someDaysBack)
                .findAll();

        if (oldTweets.size() > 100) {
            oldTweets.deleteAllFromRealm();
        }
    }

    /**
     * Refreshes the two counters from a fresh status in a transaction of its own, unlike
     * copyStatusCounts, which expects one already open.
     */
    public static void updateTweetCounts(Realm realm, Tweet tweet, Status status) {
        realm.beginTransaction();

        tweet.setRetweetCount(status.getRetweetCount());
        tweet.setFavoriteCount(status.getFavoriteCount());

        realm.commitTransaction();
    }

    /**
     * Copies profile fields onto a User row. Nested Link rows are created, so it must run inside a
     * transaction.
     */
    public static void copyUserFields(Realm realm, User user, twitter4j.User twitterUser) {
        user.setId(twitterUser.getId());
        user.setScreenName(twitterUser.getScreenName());
        user.setName(twitterUser.getName());
        user.setProfilePicUrl(twitterUser.getOriginalProfileImageURL());

        // A null banner leaves any banner stored earlier unchanged.
        if (twitterUser.getProfileBannerURL() != null) {
            user.setBannerPicUrl(twitterUser.getProfileBannerURL());
        }

        // A follower change is added to a running total only when a previous count is stored. For
        // example, a stored 100 followed by a fetched 110 adds 10 to diffFollowers. A stored 0 is
        // treated as a first load and adds nothing.
        if (user.getFollowers() != 0) {
            final int followersDiff = twitterUser.getFollowersCount() - user.getFollowers();
            user.setDiffFollowers(user.getDiffFollowers() + followersDiff);
        }

        user.setFollowers(twitterUser.getFollowersCount());
        user.setFriends(twitterUser.getFriendsCount());
        user.setTweets(twitterUser.getStatusesCount());

        // Null description and location are stored as empty strings.
        user.setDescription(twitterUser.getDescription() != null ? twitterUser.getDescription() : "");
        user.setLocation(twitterUser.getLocation() != null ? twitterUser.getLocation() : "");

        // A new Link row is created and appended for each description URL on every call. Links
        // added by earlier calls stay in the list.
        if (twitterUser.getDescriptionURLEntities() != null && twitterUser.getDescriptionURLEntities().length > 0) {
            for (URLEntity urlEntity : twitterUser.getDescriptionURLEntities()) {
                Link link = realm.createObject(Link.class);
                link.setMedia(false);
                link.setDisplayUrl(urlEntity.getDisplayURL());
                link.setExpandedUrl(urlEntity.getExpandedURL());
                link.setUrl(urlEntity.getURL());

                user.getDescriptionLinks().add(link);
            }
        }

        URLEntity urlEntity = twitterUser.getURLEntity();
        if (urlEntity != null) {
            Link link = realm.createObject(Link.class);
            link.setMedia(false);
            link.setDisplayUrl(urlEntity.getDisplayURL());
            link.setExpandedUrl(urlEntity.getExpandedURL());
            link.setUrl(urlEntity.getURL());

            user.setLink(link);
        }
    }

    /**
     * Each mute word adds four negated, case-insensitive conditions, combined with AND. A tweet is
     * hidden if its text contains the word, its author's or retweeter's screen name equals it, or
     * any link's display URL contains it.
     */
    private static void applyMuteFilters(RealmQuery<Tweet> query) {
        List<String> mutes = Mutes.getMutes();
        for (String mute : mutes) {
            query
                    .not().contains("text", mute, Case.INSENSITIVE)
                    .not().equalTo("author.screenName", mute, Case.INSENSITIVE)
                    .not().equalTo("whoRetweeted.screenName", mute, Case.INSENSITIVE)
                    .not().contains("links.displayUrl", mute, Case.INSENSITIVE);
        }
    }

    /**
     * Adds the per-group filters shared by queryGroupTweets and getTweetsSince. Favorites need the
     * favorited flag. Non-personal groups other than search keep only tweets newer than the
     * days-to-keep window. Mutes and filter options apply to every group.
     */
    private static void applyGroupFilters(RealmQuery<Tweet> query, Group group) {
        final int numDays = SettingsActivity.getDaysToKeep(App.getContext(), group);
        Date someDaysBack = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(numDays));

        if (group.getType() == Group.Type.FAVORITES) {
            query.equalTo("isFavoritededByUser", true);
        } else if (!isPersonalGroup(group) && group.getType() != Group.Type.SEARCH) {
            query.greaterThan("createdAt", someDaysBack);
        }

        applyMuteFilters(query);

        applyFilterOptions(query, group);
    }

    /**
     * Does not open a transaction. storeTweets calls it inside the batch transaction.
     */
    public static void copyStatusCounts(Status status, Tweet tweet) {
        tweet.setFavoriteCount(status.getFavoriteCount());
        tweet.setRetweetCount(status.getRetweetCount());
    }

    /**
     * Matches on a substring of the media URL, so mediaUrl must not be null.
     */
    public static boolean isYoutubeMedia(Media media) {
        return media.getMediaUrl().contains("img.youtube.com");
    }

    /**
     * True if any bookmark copy with this id exists, whoever owns it.
     */
    public static boolean isBookmarked(Realm realm, Tweet tweet) {
        return realm
                .where(Tweet.class)
                .equalTo("id", tweet.getId())
                .equalTo("groupType", Group.Type.BOOKMARKS.ordinal())
                .count() > 0;
    }

    public static boolean isTwitterStatusUrl(String link) {
        return link.startsWith("https://twitter.com/") && link.contains("/status");
    }

    /**
     * A closed Realm returns null instead of being queried, so callers must handle null both here
     * and when no row matches.
     */
    public static Account getAccount(Realm realm, long userId) {
        if (realm.isClosed()) {
            return null;
        }

        return realm
                .where(Account.class)
                .equalTo("id", userId)
                .findFirst();
    }

    /**
     * Matches the full group key plus the id, so copies of the tweet in other groups are not
     * found.
     */
    public static Tweet getTweet(Realm realm, Group group, long id) {
        return realm.where(Tweet.class)
                .equalTo("groupType", group.getType().ordinal())
                .equalTo("groupOwnerId", group.getOwnerId())
                .equalTo("groupId", group.getId())
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Returns null for a closed Realm. removeAccount checks for this before picking the next
     * active account.
     */
    public static RealmResults<Account> getAccounts(Realm realm) {
        if (realm.isClosed()) {
            return null;
        }

        return realm
                .where(Account.class)
                .findAll();
    }

    /**
     * Saves new direct messages in one transaction, keeping the input order. A message whose id is
     * already stored is returned as the existing row, unchanged. A null or empty list opens no
     * transaction.
     */
    public static List<DM> storeDirectMessages(Realm realm, List<DirectMessage> messages) {
        List<DM> dms = new ArrayList<>();

        if (messages != null && !messages.isEmpty()) {

            realm.beginTransaction();

            for (DirectMessage message : messages) {
                DM dm = getDirectMessage(realm, message.getId());
                if (dm == null) {
                    dm = createDirectMessage(realm, message);
                }
                dms.add(dm);
            }

            realm.commitTransaction();
        }
        return dms;
    }

    /**
     * Collects the URLs and, when there are more than three, splits them into three chunks, each
     * on its own download task. For 10 URLs, the chunks cover indexes 0–2, 3–5 and 6–9. Three or
     * fewer URLs, including none, go to a single task.
     */
    private static void predownloadTweetMedia(Realm realm, Context context, final List<Tweet> tweets) {

        if (tweets != null && !tweets.isEmpty()) {
            Logger.logInfo("----- pre caching " + tweets.size() + " tweets medias");
            final List<String> mediaUrls = collectMediaUrls(realm, tweets);
            Logger.logInfo("----- pre caching " + mediaUrls.size() + " urls from them");

            final int size = mediaUrls.size();

            if (mediaUrls.size() > 3) {
                //break it into smaller chunks
                predownloadImages(context, mediaUrls.subList(0, size / 3));
                predownloadImages(context, mediaUrls.subList(size / 3, size * 2 / 3));
                predownloadImages(context, mediaUrls.subList(size * 2 / 3, size));
            } else {
                predownloadImages(context, mediaUrls);
            }
        }
    }

    /**
     * Builds a DM row with the same entity rules as createTweet: mp4 display URL for video, extra
     * Media from URL entities, and positioned mentions and hashtags. Sender and recipient screen
     * names are stored empty. The caller holds the transaction.
     */
    private static DM createDirectMessage(Realm realm, DirectMessage message) {
        DM dm = realm.createObject(DM.class);

        dm.setId(message.getId());
        dm.setCreatedAt(message.getCreatedAt());

        dm.setRecipientId(message.getRecipientId());
        dm.setRecipientScreenName("");

        dm.setSenderId(message.getSenderId());
        dm.setSenderScreenName("");

        dm.setText(message.getText());

        if (message.getHashtagEntities() != null && message.getHashtagEntities().length > 0) {
            for (HashtagEntity hashtagEntity : message.getHashtagEntities()) {
                Hashtag tag = realm.createObject(Hashtag.class);
                tag.setText(hashtagEntity.getText());
                tag.setStart(hashtagEntity.getStart());
                tag.setEnd(hashtagEntity.getEnd());

                dm.getHashtagEntities().add(tag);
            }
        }

        if (message.getMediaEntities() != null && message.getMediaEntities().length > 0) {
            for (MediaEntity mediaEntity : message.getMediaEntities()) {

                Media media = realm.createObject(Media.class);

                if ("video".equals(mediaEntity.getType()) || "animated_gif".equals(mediaEntity.getType())) {
                    for (MediaEntity.Variant variant : mediaEntity.getVideoVariants()) {
                        if ("video/mp4".equals(variant.getContentType())) {
                            media.setDisplayUrl("video_url_" + variant.getUrl());
                            break;
                        }
                    }
                }

                media.setMediaUrl(mediaEntity.getMediaURL());
                media.setUrl(mediaEntity.getURL());

                dm.getMediaEntities().add(media);
            }
        }

        if (message.getURLEntities() != null && message.getURLEntities().length > 0) {
            for (URLEntity urlEntity : message.getURLEntities()) {

                Media media = TweetUtils.createMedia(realm, urlEntity.getExpandedURL());

                if (media != null) {
                    dm.getMediaEntities().add(media);
                }

                Link link = realm.createObject(Link.class);
                link.setMedia(false);
                link.setDisplayUrl(urlEntity.getDisplayURL());
                link.setExpandedUrl(urlEntity.getExpandedURL());
                link.setUrl(urlEntity.getURL());

                dm.getUrlEntities().add(link);
            }
        }

        if (message.getUserMentionEntities() != null && message.getUserMentionEntities().length > 0) {
            for (UserMentionEntity mention : message.getUserMentionEntities()) {
                Mention m = realm.createObject(Mention.class);
                m.setScreenName(mention.getScreenName());
                m.setStart(mention.getStart());
                m.setEnd(mention.getEnd());

                dm.getUserMentionEntities().add(m);
            }
        }
        return dm;
    }

    /**
     * Deletes the rows that queryGroupTweets returns, so the current mute, day-window and filter
     * settings decide which of the group's tweets are cleared.
     */
    public static void clearGroupTweets(Realm realm, final Group group) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Tweet> tweets = queryGroupTweets(realm, group);
                Log.v(TAG, "CLEARING " + tweets.size() + " tweets - type " + group.getLabel());
                tweets.deleteAllFromRealm();
            }
        });
    }

    /**
     * Sets the flag and adds one to the stored count locally, without fetching the count again.
     * For example, 4 becomes 5.
     */
    public static void markRetweeted(Realm realm, Tweet tweet) {
        realm.beginTransaction();

        tweet.setRetweetedByUser(true);

        //increase retweet count by 1
        tweet.setRetweetCount(tweet.getRetweetCount() + 1);

        realm.commitTransaction();
    }

    /**
     * Makes a bookmarks-group copy when none exists and stamps the bookmark time on both the
     * source tweet and the copy. queryGroupTweets sorts bookmarks by this time, so a tweet
     * bookmarked again moves to the top.
     */
    private static void bookmarkTweet(Realm realm, Tweet aTweet, Group group) {
        Tweet tweet = getTweet(realm, group, aTweet.getId());
        if (tweet == null) {
            tweet = realm.createObject(Tweet.class);
            copyTweetFields(tweet, aTweet, group);
        }

        aTweet.setBookmarkedAt(System.currentTimeMillis());
        tweet.setBookmarkedAt(System.currentTimeMillis());
    }

    /**
     * The interaction threshold passes a tweet if either count reaches it. With a threshold of 5,
     * a tweet with 3 retweets and 7 favorites is kept. A threshold of 0 or below adds no
     * condition.
     */
    private static void applyFilterOptions(RealmQuery<Tweet> query, Group group) {
        final int minimumInteractions = SettingsActivity.getMinimumInteractions(App.getContext(), group);

        if (minimumInteractions > 0) {
            query.beginGroup().
                    greaterThanOrEqualTo("retweetCount", minimumInteractions)
                    .or().greaterThanOrEqualTo("favoriteCount", minimumInteractions)
                    .endGroup();
        }

        SettingsActivity.FilterOption links = SettingsActivity.getLinksFilter(App.getContext(), group);
        // NONE keeps only tweets without links, and ONE_OR_MORE only tweets with links. Any other
        // option adds no condition. The media switch below follows the same rule.
        switch (links) {
            case NONE:
                query.isEmpty("links");
                break;

            case ONE_OR_MORE:
                query.isNotEmpty("links");
                break;
        }

        SettingsActivity.FilterOption medias = SettingsActivity.getMediaFilter(App.getContext(), group);
        switch (medias) {
            case NONE:
                query.isEmpty("medias");
                break;

            case ONE_OR_MORE:
                query.isNotEmpty("medias");
                break;
        }
    }


    /**
     * These six types are kept out of pruning by trimTweets and out of the day window in
     * applyGroupFilters.
     */
    public static boolean isPersonalGroup(Group group) {
        return group.getType() == Group.Type.MENTIONS ||
                group.getType() == Group.Type.FAVORITES ||
                group.getType() == Group.Type.USER_TIMELINE ||
                group.getType() == Group.Type.PROFILE_TWEETS ||
                group.getType() == Group.Type.INTERACTIONS ||
                group.getType() == Group.Type.BOOKMARKS;
    }

    /**
     * True when more than delay ms have passed since the stored refresh time. For example, with a
     * 5-minute delay and a last refresh 6 minutes ago, it returns true.
     */
    public static boolean isRefreshDue(Group group, long delay) {
        return System.currentTimeMillis() - Prefs.getLong("last_refresh" + group.getKey()) > delay;
    }

    /**
     * Checks the user's favorites-group copy for the flag, not the flag on the tweet passed in.
     */
    public static boolean isFavoritedByUser(Realm realm, long userId, Tweet tweet) {
        return realm
                .where(Tweet.class)
                .equalTo("id", tweet.getId())
                .equalTo("groupOwnerId", userId)
                .equalTo("groupType", Group.Type.FAVORITES.ordinal())
                .equalTo("isFavoritededByUser", true)
                .count() > 0;
    }

    /**
     * Looks up the account whose id is stored as active. A stored 0 after the last account is
     * removed usually matches no row, so the result is null.
     */
    public static Account getActiveAccount(Realm realm) {
        if (realm.isClosed()) {
            return null;
        }

        return getAccount(realm, Prefs.getLong("pref_active_user_id"));
    }

    /**
     * Finds the row by full group key and id, and only while it is still marked unread.
     */
    public static Tweet getUnreadTweet(Realm realm, Group group, long id) {
        return realm
                .where(Tweet.class)
                .equalTo("groupType", group.getType().ordinal())
                .equalTo("groupOwnerId", group.getOwnerId())
                .equalTo("groupId", group.getId())
                .equalTo("id", id)
                .equalTo("unread", true)
                .findFirst();
    }


    /**
     * Bookmarks are matched by type alone and sorted by bookmark time. Every other group is
     * matched on owner and group id as well, and sorted by tweet id. Both are newest first, after
     * the group filters.
     */
    public static RealmResults<Tweet> queryGroupTweets(Realm realm, Group group) {

        RealmQuery<Tweet> query = realm.where(Tweet.class)
                .equalTo("groupType", group.getType().ordinal());

        String sortField = "id";

        if (group.getType() == Group.Type.BOOKMARKS) {
            sortField = "bookmarkedAt";
        } else {
            query.equalTo("groupOwnerId", group.getOwnerId());
            query.equalTo("groupId", group.getId());
        }

        applyGroupFilters(query, group);

        return query.sort(sortField, Sort.DESCENDING).findAll();
    }

    /**
     * Returns messages sent or received by the owner, newest id first.
     */
    public static List<DM> getDirectMessages(Realm realm, long ownerId) {
        return realm
                .where(DM.class)
                .equalTo("recipientId", ownerId)
                .or()
                .equalTo("senderId", ownerId)
                .sort("id", Sort.DESCENDING)
                .findAll();
    }

    public static void setLastRefreshNow(Group group) {
        long now = System.currentTimeMillis();
        Prefs.putLong("last_refresh" + group.getKey(), now);
    }

    /**
     * Wraps bookmarkTweet in a transaction. The bookmarks group is keyed by the user id with group
     * id 0.
     */
    public static void addBookmark(Realm realm, long userId, final Tweet aTweet) {

        final Group group = new Group(Group.Type.BOOKMARKS, userId, 0, "");

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                bookmarkTweet(realm, aTweet, group);
            }
        });
    }

    /**
     * Resets the source tweet's bookmark time to 0 and deletes the bookmark copy, in one
     * transaction.
     */
    public static void removeBookmark(Realm realm, final Tweet tweet) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                tweet.setBookmarkedAt(0);
                Data.deleteBookmark(realm, tweet.getId());
            }
        });
    }

    /**
     * Makes a favorites-group copy when none exists and sets its flag. The caller holds the
     * transaction.
     */
    private static void setFavorited(Realm realm, Tweet aTweet, Group group) {
        Tweet tweet = getTweet(realm, group, aTweet.getId());
        if (tweet == null) {
            tweet = realm.createObject(Tweet.class);
            copyTweetFields(tweet, aTweet, group);
        }
        tweet.setFavoritededByUser(true);
    }

    public static DM getDirectMessage(Realm realm, long dmId) {
        return realm.where(DM.class)
                .equalTo("id", dmId)
                .findFirst();
    }

    /**
     * Returns all unread rows for the full group key, newest id first, without the group filters.
     */
    public static List<Tweet> getUnreadTweets(Realm realm, Group group) {
        return realm
                .where(Tweet.class)
                .equalTo("groupType", group.getType().ordinal())
                .equalTo("groupOwnerId", group.getOwnerId())
                .equalTo("groupId", group.getId())
                .equalTo("unread", true)
                .sort("id", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Moves the favorites group's last tweet id up when this tweet is newer. The Prefs write
     * happens before, and apart from, the transaction.
     */
    public static void addFavorite(Realm realm, long userId, final Tweet tweet) {
        final Group group = new Group(Group.Type.FAVORITES, userId, 0, Group.getTypeName(Group.Type.FAVORITES));

        final long lastId = Prefs.getLong("pref_last_tweet_id" + group.getKey());

        if (tweet.getId() > lastId) {
            Prefs.putLong("pref_last_tweet_id" + group.getKey(), tweet.getId());
        }

        // Both the shown tweet and its favorites-group copy are flagged, and the shown tweet's
        // count goes up by one, in one transaction.
        realm.beginTransaction();
        tweet.setFavoritededByUser(true);

        tweet.setFavoriteCount(tweet.getFavoriteCount() + 1);

        setFavorited(realm, tweet, group);

        realm.commitTransaction();
    }


    /**
     * Returns the first stored row with this id, whatever its group.
     */
    public static Tweet getTweetById(Realm realm, long tweetId) {
        return realm.where(Tweet.class)
                .equalTo("id", tweetId)
                .findFirst();
    }

    /**
     * Clears the flag on the shown tweet, lowers its count by one, and clears the flag on the
     * user's favorites copy, all in one transaction.
     */
    public static void removeFavorite(Realm realm, long userId, final Tweet tweet) {
        realm.beginTransaction();
        tweet.setFavoritededByUser(false);
        tweet.setFavoriteCount(tweet.getFavoriteCount() - 1);
        clearFavoriteFlag(realm, userId, tweet);

        realm.commitTransaction();
    }

    public static User getUserById(Realm realm, long id) {
        return realm
                .where(User.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Moves every stored copy of the tweet, in all groups, to the deleted type, so group queries
     * that match on type no longer return it. The event is posted only after the commit, so
     * listeners already see the change.
     */
    public static void markTweetDeleted(Realm realm, long tweetId) {
        realm.beginTransaction();

        RealmResults<Tweet> tweets = realm
                .where(Tweet.class)
                .equalTo("id", tweetId)
                .findAll();

        for (int i = 0; i < tweets.size(); i++) {
            Tweet tweet = tweets.get(i);
            tweet.setGroupType(Group.Type.DELETED.ordinal());
        }

        realm.commitTransaction();
        App.getBus().post(new TweetDeletedEvent(tweetId));
    }

    /**
     * Deletes the account row if it exists and removes every group owned by that user.
     */
    public static void removeAccount(Realm realm, long userId) {
        Account oldAccount = getAccount(realm, userId);
        if (oldAccount != null) {
            realm.beginTransaction();

            realm.where(Account.class)
                    .equalTo("id", userId)
                    .findAll()
                    .deleteFirstFromRealm();

            realm.commitTransaction();
        }

        List<Group> groups = GroupManager.getInstance().getGroups();
        for (Group group : groups) {
            if (group.getOwnerId() == userId) {
                GroupManager.getInstance().removeGroup(group);
            }
        }
        //switch to another account if available
        RealmResults<Account> accounts = getAccounts(realm);
        // The first remaining account becomes active. With none left, 0 is stored. loadClients is
        // then called so the API clients follow the new selection.
        Prefs.putLong("pref_active_user_id", (accounts != null && accounts.size() > 0) ? accounts.get(0).getId() : 0);

        TweetProvider.getInstance().loadClients();
    }
}
