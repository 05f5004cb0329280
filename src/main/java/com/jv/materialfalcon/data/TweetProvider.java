/*
 * Holds one twitter4j client per stored account and exposes Twitter reads and writes through them,
 * either as blocking calls or as async wrappers that hand a BackgroundWork to Tasks with an
 * optional CompletionWithContext. The lazily created singleton builds its client map from Realm
 * accounts in the constructor, and loadClients rebuilds the map when the stored accounts change.
 * Every request goes through getClient, which falls back to the active account's client for ids it
 * doesn't know, so getDefaultClient (id 0) normally means the active account. The group fetch
 * methods first check the Data refresh throttle and then read the stored "pref_last_tweet_id"
 * marker for the group's key, so they return nothing when called again too soon.
 */
package com.jv.materialfalcon.data;

import android.content.Context;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.util.Log;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.api.ServerUtils;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.notif.Alarms;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.Tasks;
import com.jv.materialfalcon.util.LocalMedias;
import com.jv.materialfalcon.util.Logger;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import twitter4j.CursorSupport;
import twitter4j.DirectMessage;
import twitter4j.GeoLocation;
import twitter4j.IDs;
import twitter4j.Location;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Relationship;
import twitter4j.SavedSearch;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Process-wide singleton whose only mutable state is the client map; the async methods capture
 * their arguments in anonymous BackgroundWork instances and read the map from the background
 * thread.
 */
public class TweetProvider {
    

    /**
     * Pages backward from maxId, one request per page of up to 200, stopping after the given
     * number of pages or at the first empty page. For example, with maxId 1000 the first request
     * asks for ids up to 999; if that page's last status is 800, the next asks for ids up to 799.
     * Group types other than the four handled here leave newStatuses null, so the result is empty.
     */
    private List<Status> loadStatuses(Group group, long sinceId, long maxId, int pages) throws TwitterException {
        Paging paging;
        long oldestStatusId;
        List<Status> resulStatuses = new ArrayList<>();
        List<Status> newStatuses = null;
        int pagesLoaded = 0;
        do {
            // A fresh Paging each loop keeps the page number at 1 and the count at 200; the window
            // moves only through maxId.
            paging = new Paging(1, 200);

            if (sinceId > 0L) {
                paging.setSinceId(sinceId);
            }

            // max_id is inclusive in the Twitter API, so subtracting one keeps the boundary
            // status, already held by the caller or already added here, out of the next page.
            oldestStatusId = maxId - 1;
            paging.setMaxId(oldestStatusId);

            switch (group.getType()) {
                case TIMELINE:
                    newStatuses = getClient(group.getOwnerId()).getHomeTimeline(paging);
                    break;
                case MENTIONS:
                    newStatuses = getClient(group.getOwnerId()).getMentionsTimeline(paging);
                    break;
                case LIST:
                    newStatuses = getClient(group.getOwnerId()).getUserListStatuses(group.getId(), paging);
                    break;
                case USER_TIMELINE:
                    newStatuses = getClient(group.getOwnerId()).getUserTimeline(group.getId(), paging);
                    break;
            }

            // An empty page means the window has passed the oldest reachable status, or the
            // sinceId bound, so the loop stops early.
            if (newStatuses == null || newStatuses.isEmpty()) {
                break;
            }

            resulStatuses.addAll(newStatuses);

            pagesLoaded++;
            // The page's last element becomes the new bound, which the next pass lowers by one
            // again.
            maxId = newStatuses.get(newStatuses.size() - 1).getId();
        } while (pagesLoaded < pages);

        return resulStatuses;
    }

    private DirectMessage sendDirectMessage(long accountUserId, long userId, String text) throws TwitterException {
        return getClient(accountUserId).directMessages().sendDirectMessage(userId, text);
    }

    private UserList createUserList(long accountId, String name) throws TwitterException {
        return getClient(accountId).list().createUserList(name, true, "");
    }

    /**
     * Media handling depends on the number of paths. With two or more, each file is uploaded on
     * its own and the returned media ids are attached, capped at four. With one, the prepared file
     * is attached directly to the update. With none, only the text is posted.
     */
    private void postTweet(long accountId, String text, List<String> paths, long inReplyToId) throws TwitterException, IOException {
        StatusUpdate statusUpdate = new StatusUpdate(text);
        if (inReplyToId > 0) {
            statusUpdate.inReplyToStatusId(inReplyToId);
        }
        if (paths.size() > 1) {
            // The array length is the upload cap, so six paths give length 4 and the loop below
            // breaks before the fifth path.
            long[] mediaIds = new long[paths.size() > 4 ? 4 : paths.size()];
            int index = 0;

            for (String path : paths) {
                if (index >= mediaIds.length) {
                    break;
                }

                // Each file passes through LocalMedias.prepareForUpload before upload; the
                // returned File, not the original path, is what gets sent.
                File imagePath = LocalMedias.prepareForUpload(App.getContext(), new File(path));
                mediaIds[index++] = getClient(accountId).tweets().uploadMedia(imagePath).getMediaId();
            }
            statusUpdate.setMediaIds(mediaIds);
        } else if (paths.size() == 1) {
            statusUpdate.setMedia(LocalMedias.prepareForUpload(App.getContext(), new File(paths.get(0))));
        }
        getClient(accountId).tweets().updateStatus(statusUpdate);
    }

    /**
     * Posts a GIF from a keyboard content URI by streaming it straight into the status update
     * under the name "gif".
     */
    private void postTweetWithGif(Context context, long userId, String text, long inReplyToId, InputContentInfoCompat gifInfo) throws Exception {
        StatusUpdate statusUpdate = new StatusUpdate(text);
        if (inReplyToId > 0) {
            statusUpdate.inReplyToStatusId(inReplyToId);
        }
        Log.d(logTag, "postTweetWithGif() called with: context = [" + context + "], userId = [" + userId + "], text = [" + text + "], inReplyToId = [" + inReplyToId + "], info = [" + gifInfo + "]");
        // try-with-resources keeps the stream open through updateStatus and closes it after the
        // post, on success or failure.
        try (InputStream gif = context.getContentResolver().openInputStream(gifInfo.getContentUri())) {
            statusUpdate.setMedia("gif", gif);
            getClient(userId).tweets().updateStatus(statusUpdate);
        }
        // Runs only when the post did not throw, after the stream is closed; on an exception the
        // URI permission is not released here.
        gifInfo.releasePermission();
    }

    /**
     * Creates the instance on first call, and the constructor builds the clients from Realm at
     * that moment.
     */
    public static TweetProvider getInstance() {
        if (instance == null) {
            instance = new TweetProvider();
        }
        return instance;
    }

    private static final String logTag = "TweetProvider";

    static TweetProvider instance;
    /**
     * Keyed by Account id; loadClients replaces the whole map rather than merging, so clients for
     * removed accounts disappear.
     */
    private Map<Long, Twitter> twitterClients = new HashMap<>();

    /**
     * Private so that getInstance is the only way to obtain a provider.
     */
    private TweetProvider() {
        loadClients();
    }

    /**
     * Asks for id 0, which normally has no entry, so getClient resolves it to the currently active
     * account.
     */
    private Twitter getDefaultClient() {
        return getClient(0L);
    }

    /**
     * Builds a fresh map with one client per stored account, using that account's consumer and
     * access credentials. The Realm instance is opened and closed within the call, so the returned
     * clients hold no Realm objects. If two accounts share an id, the later one wins.
     */
    public static Map<Long, Twitter> createClients() {
        Map<Long, Twitter> clients = new HashMap<>();
        Realm realm = Realm.getDefaultInstance();
        for (Account account : Data.getAccounts(realm)) {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder
                    .setOAuthConsumerKey(account.getApiKey())
                    .setOAuthConsumerSecret(account.getApiSecret())
                    .setOAuthAccessToken(account.getToken())
                    .setOAuthAccessTokenSecret(account.getTokenSecret())
                    .setUploadBaseURL(System.getProperty("twitter4j.uploadBaseURL", "https://upload.twitter.com/1.1/"))
                    .setTweetModeExtended(true);

            Twitter twitterClient = new TwitterFactory(configurationBuilder.build())
                    .getInstance();

            clients.put(account.getId(),twitterClient);
        }
        realm.close();
        return clients;
    }

    /**
     * Call after accounts are added or removed, since the map is only built here and in the
     * constructor.
     */
    public void loadClients() {
        twitterClients = createClients();
    }

    /**
     * Fire-and-forget on the default client with no context and no callback, so failures are not
     * reported to the caller.
     */
    public void blockUser(long userId) {
        Tasks.runWithoutContext(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                getDefaultClient().users().createBlock(userId);
                return null;
            }
        }, null);
    }

    /**
     * Both list membership helpers act through the default client, so the list must be manageable
     * by the active account.
     */
    public void removeListMember(long listId, long userId) throws TwitterException {
        getDefaultClient().list().destroyUserListMember(listId, userId);
    }

    public void addListMember(long listId, long userId) throws TwitterException {
        getDefaultClient().list().createUserListMember(listId, userId);
    }

    private void removeUserList(long accountId, long listId) throws TwitterException {
        getClient(accountId).list().destroyUserList(listId);
    }

    private void removeSavedSearch(long accountId, long searchId) throws TwitterException {
        getClient(accountId).destroySavedSearch(searchId);
    }

    private void removeTweet(long accountId, long tweetId) throws TwitterException {
        getClient(accountId).tweets().destroyStatus(tweetId);
    }

    private void retweet(long accountId, long tweetId) throws TwitterException {
        getClient(accountId).retweetStatus(tweetId);
    }

    /**
     * Returns right after the guard when accountId is 0; otherwise deletes the list in the
     * background with no callback.
     */
    public void deleteUserList(Context context, final long accountId, final long listId) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                removeUserList(accountId, listId);
                return null;
            }
        }, null);
    }

    public void addUserToListAsync(Context context, final long listId, final long userId, CompletionWithContext callback) {
        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                addListMember(listId, userId);
                return null;
            }
        }, callback);
    }

    /**
     * An unknown id, including 0, resolves to the client of Data's active account. If the active
     * account's id was not loaded into the map, HashMap.get yields null.
     */
    private Twitter getClient(long accountId) {
        if (twitterClients.containsKey(accountId)) {
            return twitterClients.get(accountId);
        } else {
            //Fallback to current account
            Realm realm = Realm.getDefaultInstance();
            Twitter client = twitterClients.get(Data.getActiveAccount(realm).getId());
            realm.close();
            return client;
        }
    }

    /**
     * Same guard and toast pattern as postTweetAsync, but for a single GIF from a content URI.
     */
    public void postGifTweetAsync(final Context context, final long userId, final String text, final InputContentInfoCompat gifInfo, final long inReplyToId) {
        if (isAccountMissing(context, userId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                postTweetWithGif(context, userId, text, inReplyToId, gifInfo);
                return null;
            }
        }, new CompletionWithContext<Object>() {
            @Override
            public void onSuccess(Context context, Object result) {
                Toast.makeText(context, R.string.tweet_posted, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Context context, Exception error) {
                Toast.makeText(context, "Error posting tweet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Result of the list creation is passed to the caller's callback; the list is created as
     * public with an empty description.
     */
    public void createUserListAsync(Context context, final long accountId, final String name, CompletionWithContext<UserList> callback) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<UserList>() {
            @Override
            public UserList doInBackground() throws Exception {
                return createUserList(accountId, name);
            }
        }, callback);
    }

    /**
     * Guards against the signed-out id 0, posts in the background and reports the outcome with a
     * toast in the supplied context.
     */
    public void postTweetAsync(Context context, final long accountId, final String text, final List<String> paths, final long inReplyToId) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                postTweet(accountId, text, paths, inReplyToId);
                return null;
            }
        }, new CompletionWithContext<Object>() {
            @Override
            public void onSuccess(Context context, Object result) {
                Toast.makeText(context, R.string.tweet_posted, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Context context, Exception error) {
                Toast.makeText(context, "Error posting tweet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches and stores a profile only when Realm has no user with that id, so repeated calls for
     * a cached user make no network request. The Realm is closed in finally even when the fetch
     * throws.
     */
    public void cacheAccountIfMissing(final Context context, long userId) throws TwitterException {
        final Realm realm = Realm.getDefaultInstance();
        try {
            if (Data.getUserById(realm, userId) == null) {
                //Fetch profile and store in cache
                User profile = getUserById(userId);
                Data.upsertUser(realm, profile);
            }
        } finally {
            realm.close();
        }
    }

    //Fetches new direct messages and stores the other party's profile in cache
    //Always uses the default client
    public List<DirectMessage> fetchNewDirectMessages(Context context, Group group) throws TwitterException {
        // Throttled to once per five minutes per group. The refresh time is recorded before the
        // network call, so a failing request still delays the next attempt.
        List<DirectMessage> directMessages = new ArrayList<>();
        if (!Data.isRefreshDue(group, Data.FIVE_MINUTES_MILLIS)) {
            return directMessages;
        }
        Data.setLastRefreshNow(group);

        // For DM groups this marker is compared with creation times in milliseconds, not with
        // status ids.
        long latestLocalTime = Prefs.getLong("pref_last_tweet_id" + group.getKey());

        // Only the 50 most recent messages are requested, so older unseen messages beyond that
        // window are not returned.
        List<DirectMessage> remote = getDefaultClient().directMessages().getDirectMessages(50);

        if (remote != null && remote.size() > 0) {
            // Sorts newest first so that the first element is the new marker and the scan below
            // can stop at the first already-seen message.
            Collections.sort(remote, new Comparator<DirectMessage>() {
                @Override
                public int compare(DirectMessage lhs, DirectMessage rhs) {
                    return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
                }
            });

            // The marker moves to the newest remote time before filtering, so these messages are
            // not reported as new on the next call.
            Data.setLastTweetId(group, remote.get(0).getCreatedAt().getTime());

            // Collects until the first message that is not newer than the stored time. With a
            // stored 1000 and times 1300, 1200, 900, two messages are kept.
            for (DirectMessage message : remote) {
                if (message.getCreatedAt().getTime() > latestLocalTime) {
                    directMessages.add(message);
                } else {
                    break;
                }
            }
        }

        Logger.logInfo("Found " + directMessages.size() + " new DMs");

        long ownerId = group.getOwnerId();
        for (DirectMessage dm : directMessages) {
            long userId;
            // Picks the other party: the recipient when it isn't the owner, otherwise the sender;
            // a message from the owner to the owner is skipped.
            if (dm.getRecipientId() != ownerId) {
                userId = dm.getRecipientId();
            } else {
                //Avoid current loggedin account
                if (dm.getSenderId() == ownerId) {
                    continue;
                }
                userId = dm.getSenderId();
            }

            cacheAccountIfMissing(context, userId);
        }
        return directMessages;
    }

    /**
     * Returns the statuses newer than the group's stored marker. The result is empty for
     * bookmarks, for calls made before the refresh interval has passed (30 seconds for FREE_LIST,
     * five minutes for the rest) and for unhandled group types.
     */
    public List<Status> fetchGroupTweets(Group group) throws TwitterException, IOException, JSONException {
        if (group.getType() == Group.Type.BOOKMARKS) {
            return new ArrayList<>();
        }
        if (!Data.isRefreshDue(group, group.getType() == Group.Type.FREE_LIST ? Data.THIRTY_SECONDS_MILLIS : Data.FIVE_MINUTES_MILLIS)) {
            return new ArrayList<>();
        }
        // Marked before the request, so a failed fetch still counts toward the throttle.
        Data.setLastRefreshNow(group);

        Paging paging = new Paging(1, 200);

        // The stored marker acts as since_id; 0 means no lower bound and the newest 200 are
        // returned.
        long sinceId = Prefs.getLong("pref_last_tweet_id" + group.getKey());

        if (sinceId > 0)
            paging.setSinceId(sinceId);

        List<Status> resulStatuses = new ArrayList<>();

        switch (group.getType()) {
            case TIMELINE:
                resulStatuses = getClient(group.getOwnerId()).getHomeTimeline(paging);
                break;
            // INTERACTIONS reuses the mentions timeline.
            case MENTIONS:
            case INTERACTIONS:
                resulStatuses = getClient(group.getOwnerId()).getMentionsTimeline(paging);
                break;
            case SEARCH:
                // The group label is the search text, and retweets are excluded by appending the
                // operator.
                Query query = new Query(group.getLabel() + "+exclude:retweets");
                query.setCount(200);
                if (sinceId > 0)
                    query.setSinceId(sinceId);
                QueryResult result = getClient(group.getOwnerId()).search().search(query);
                resulStatuses.addAll(result.getTweets());
                break;
            case LIST:
                resulStatuses = getClient(group.getOwnerId()).getUserListStatuses(group.getId(), paging);
                break;
            case FAVORITES:
                resulStatuses = getClient(group.getOwnerId()).getFavorites(paging);
                break;
            case PROFILE_TWEETS:
                // Intentional fall-through: profile tweets use the user-timeline call with the
                // page size cut to 20.
                paging.setCount(20);
            case USER_TIMELINE:
                resulStatuses = getClient(group.getOwnerId()).getUserTimeline(group.getId(), paging);
                break;
            case FREE_LIST:
                // FREE_LIST statuses come from ServerUtils instead of the Twitter client, bounded
                // by the same stored marker.
                resulStatuses = ServerUtils.fetchStatuses(group.getId(), sinceId);
                break;
        }
        return resulStatuses;
    }

    /**
     * Builds a conversation around statusId in three steps: the ancestors, then the author's own
     * follow-ups, then direct replies found by search. The result is sorted with Status's natural
     * ordering, and duplicates are skipped with contains.
     */
    public List<Status> getTweetsWithReply(String screenName, long statusId, long inReplyToStatusId) throws TwitterException {

        List<Status> result = new ArrayList<>();
        Status status;

        //Backward fetch previous replies
        if (inReplyToStatusId > 0) {
            // Walks the reply chain one showStatus call per hop until a status has no parent. The
            // screen name is overwritten each hop, so it ends as the author of the earliest
            // ancestor reached.
            while (true) {
                status = getDefaultClient().showStatus(inReplyToStatusId);
                screenName = status.getUser().getScreenName();
                result.add(status);

                if (status.getInReplyToStatusId() > 0) {
                    inReplyToStatusId = status.getInReplyToStatusId();
                } else {
                    break;
                }
            }
            // The focal status is only fetched and added when it has a parent; otherwise it
            // reaches the result only if a later step returns it.
            result.add(getDefaultClient().showStatus(statusId));

            Logger.logInfo("---- getTweetsWithReply() :: Original Tweets (previous) = " + result.size());
        }

        //Fetch self replies by user
        final List<Status> selfReplies = new TweetRepliesFetcher().fetchReplies(getDefaultClient(), screenName, statusId);

        if (!selfReplies.isEmpty()) {
            for (Status reply : selfReplies) {
                if (!result.contains(reply)) {
                    result.add(reply);
                }
            }
            Logger.logInfo("---- Added self replies" + selfReplies.size() + " / " + result.size());
        }

        //Forward search for direct replies
        Query query = new Query("@" + screenName + "+exclude:retweets");
        query.setResultType(Query.RECENT);
        query.setSinceId(statusId);
        query.setCount(50);
        List<Status> followingResults = getDefaultClient().search(query).getTweets();

        if (!followingResults.isEmpty()) {
            for (Status reply : followingResults) {
                // Keeps only statuses that answer statusId itself; mentions that reply to other
                // statuses are dropped.
                if (reply.getInReplyToStatusId() == statusId && !result.contains(reply)) {
                    result.add(reply);
                }
            }
            Logger.logInfo("---- getInReplyToStatusId() :: size = " + result.size() + " / " + followingResults.size());
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Returns null when there is no location or no nearby trend place. Otherwise it logs every
     * candidate and returns trends for the first place's WOEID.
     */
    public Trends fetchTrendsNear(long accountId, GeoLocation location) throws TwitterException {
        if (location != null) {
            List<Location> locations = getClient(accountId).getClosestTrends(location);
            if (locations != null && !locations.isEmpty()) {
                for (Location loc : locations) {
                    Log.v(logTag, "## FOUND PLACE : " + loc.getName());
                }
                return getClient(accountId).getPlaceTrends(locations.get(0).getWoeid());
            }
        }
        return null;
    }

    public User getUserById(Long userId) throws TwitterException {
        return getDefaultClient().users().showUser(userId);
    }

    public User getUserByScreenName(String screenName) throws TwitterException {
        return getDefaultClient().users().showUser(screenName);
    }

    /**
     * The user id doubles as the client key, so an account's own id uses that account's client and
     * any other id falls back to the active account's.
     */
    public User getUserProfile(long userId) throws TwitterException {
        return getClient(userId).showUser(userId);
    }

    /**
     * The no-argument call returns the timeline of the client's authenticating user, which is the
     * active account's when userId is not a stored account.
     */
    public List<Status> getUserTimeline(long userId) throws TwitterException {
        return getClient(userId).getUserTimeline();
    }

    public List<UserList> getUserLists(long userId) throws TwitterException {
        return getClient(userId).getUserLists(userId);
    }

    public Status getStatus(long statusId) throws TwitterException {
        return getDefaultClient().showStatus(statusId);
    }

    /**
     * Loads up to five pages of 200, so at most 1000 statuses, between sinceId and maxId.
     */
    public void fetchTimelineAsync(final Context threadContext, final Group group, final long sinceId, final long maxId, CompletionWithContext<List<Status>> callback) {
        Tasks.run(threadContext, new BackgroundWork<List<Status>>() {
            @Override
            public List<Status> doInBackground() throws Exception {
                return loadStatuses(group, sinceId, maxId, 5);
            }
        }, callback);
    }

    /**
     * Loads a single page with no lower bound, i.e. the newest 200 statuses older than maxId.
     */
    public void fetchLatestTweetAsync(final Context threadContext, final Group group, final long maxId, CompletionWithContext<List<Status>> callback) {
        Tasks.run(threadContext, new BackgroundWork<List<Status>>() {
            @Override
            public List<Status> doInBackground() throws Exception {
                return loadStatuses(group, 0, maxId, 1);
            }
        }, callback);
    }

    public void sendDirectMessageAsync(Context context, final String text, final long accountId, final long userId, CompletionWithContext<DirectMessage> callback) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<DirectMessage>() {
            @Override
            public DirectMessage doInBackground() throws Exception {
                return sendDirectMessage(accountId, userId, text);
            }
        }, callback);

        // Recorded and the alarm scheduled as soon as the task is queued, whatever the send's
        // outcome.
        Prefs.putLong("last_time_tweeted", System.currentTimeMillis());

        Alarms.scheduleInteractionsAlarm(context);
    }

    public void createSavedSearchAsync(final Context context, final String query, CompletionWithContext callback) {
        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                saveSearch(query);
                return null;
            }
        }, callback);
    }

    /**
     * Only id 0 counts as missing. The toast means this must run on a thread that can show one,
     * which the async methods satisfy by calling it before scheduling work.
     */
    public boolean isAccountMissing(Context context, long accountId) {
        boolean missing = accountId == 0L;
        if (missing) {
            Toast.makeText(context, R.string.login_required, Toast.LENGTH_SHORT).show();
        }
        return missing;
    }

    public List<User> getFollowers(long userId) throws TwitterException {
        // The START cursor asks for the first page; at most the first 200 followers are returned.
        return getDefaultClient().getFollowersList(userId, CursorSupport.START, 200);
    }

    public void follow(long accountId, long userId) throws TwitterException {
        getClient(accountId).createFriendship(userId);
    }

    /**
     * No account guard here, so an id of 0 reaches getClient and uses the active account.
     */
    public void deleteSavedSearchAsync(final Context context, final long accountId, final long searchId) {
        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                removeSavedSearch(accountId, searchId);
                return null;
            }
        }, null);
    }

    public void removeUserFromListAsync(Context context, final long listId, final long userId, CompletionWithContext callback) {
        // The guard is given userId, the member being removed, so only a member id of 0 stops the
        // call.
        if (isAccountMissing(context, userId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                removeListMember(listId, userId);
                return null;
            }
        }, callback);
    }

    public void saveSearch(String query) throws TwitterException {
        getDefaultClient().createSavedSearch(query);
    }

    public List<User> getFriends(long userId) throws TwitterException {
        // The START cursor asks for the first page only, up to 200 friends.
        return getDefaultClient().getFriendsList(userId, CursorSupport.START, 200);
    }

    public List<User> searchUsers(String query) throws TwitterException {
        // Only page 1 of the user search results is returned.
        return getDefaultClient().users().searchUsers(query, 1);
    }

    public Relationship getFriendship(long userId, long friendId) throws TwitterException {
        return getClient(userId).showFriendship(userId, friendId);
    }


    /**
     * No account guard and no callback; deletion errors are not surfaced to the caller.
     */
    public void deleteTweetAsync(Context context, final long accountId, final long tweetId) {
        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                removeTweet(accountId, tweetId);
                return null;
            }
        }, null);
    }

    public void favoriteTweetAsync(Context context, final long accountId, final long tweetId) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                // The returned Status is discarded because the callback is null.
                return getClient(accountId).favorites().createFavorite(tweetId);
            }
        }, null);
    }

    public void retweetAsync(Context context, final long accountId, final long tweetId) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                retweet(accountId, tweetId);
                return null;
            }
        }, null);
    }

    public void unfollowAsync(Context context, final long accountId, final long userId, CompletionWithContext<Object> callback) {
        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                getClient(accountId).destroyFriendship(userId);
                return null;
            }
        }, callback);
    }

    public List<SavedSearch> getSavedSearches(long accountId) throws TwitterException {
        return getClient(accountId).getSavedSearches();
    }

    /**
     * WOEID 1 is the worldwide location in Twitter's trends API.
     */
    public Trends getGlobalTrends(long accountId) throws TwitterException {
        return getClient(accountId).trends().getPlaceTrends(1);
    }

    public List<User> getListMembers(long listId) throws TwitterException {
        // The START cursor returns only the first page of members.
        return getDefaultClient().list().getUserListMembers(listId, CursorSupport.START);
    }

    public void unfollow(long accountId, long userId) throws TwitterException {
        getClient(accountId).destroyFriendship(userId);
    }

    /**
     * Guarded like favoriteTweetAsync; the unfavorited Status returned by the API is not delivered
     * anywhere.
     */
    public void unfavoriteAsync(Context context, final long accountId, final long tweetId) {
        if (isAccountMissing(context, accountId)) {
            return;
        }

        Tasks.run(context, new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                return getClient(accountId).favorites().destroyFavorite(tweetId);
            }
        }, null);
    }

    /**
     * Resolves all ids through the default client in one lookup request.
     */
    public List<User> lookupUsers(long[] ids) throws TwitterException {
        return getDefaultClient().users().lookupUsers(ids);
    }

    public List<User> getRetweeters(long statusId) throws TwitterException {
        // The START cursor returns only the first page of retweeter ids. These are then resolved to
        // full profiles in one lookup.
        IDs retweeterIds = getDefaultClient().getRetweeterIds(statusId, CursorSupport.START);
        // The ids from the first page are passed to lookupUsers as one array.
        List<User> users = getDefaultClient().users().lookupUsers(retweeterIds.getIDs());
        return users;
    }
}
