/*
 * Tests the Data layer against the Realm database provided by AppTestCase. Statuses are written as
 * Twitter API 1.1 JSON and parsed with TwitterObjectFactory, so they reach Data.storeTweets and
 * Data.createTweet in the same form a network response would. Per-column settings go to the
 * default SharedPreferences under the setting name plus the group key, and queryGroupTweets is
 * expected to honour them. Most tests store tweets into the fixed owner's timeline or mentions
 * column and then compare the ids that queryGroupTweets returns, newest first. Later sections
 * cover bookmarks, deletion, trimming, accounts, favorites and VersionUpgrader.
 */
package com.jv.materialfalcon.data;

import android.preference.PreferenceManager;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.adapter.TweetListAdapter;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.APIKey;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.event.TweetDeletedEvent;
import com.jv.materialfalcon.tasks.Completion;
import com.jv.materialfalcon.util.Mutes;
import com.jv.materialfalcon.util.VersionUpgrader;
import com.jv.materialfalcon.view.TweetView;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterObjectFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DataTest extends AppTestCase {

    /**
     * Owner id for columns in tests that need no logged-in account.
     */
    private static final long OWNER = 1;
    /**
     * Timeline and mentions both have id 0 and differ only in type; the same status stored in each
     * becomes two rows, which is why the first column test counts 2 rows for id 10.
     */
    private final Group timeline = new Group(Group.Type.TIMELINE, OWNER, 0, "Timeline");
    private final Group mentions = new Group(Group.Type.MENTIONS, OWNER, 0, "Mentions");

    // ---- helpers: statuses in Twitter API 1.1 JSON, stored through the app's own Data calls ----

    private static Status status(long id, long minutesAgo, String author, String text, String... extra) {
        // Twitter's created_at pattern, fixed to English and UTC so that the parser reads the text
        // back whatever the JVM's locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Ages are relative to now, so an eight-day-old tweet stays outside the default keep
        // window whenever the test runs.
        String created = format.format(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo)));
        // Each extra member is appended verbatim before the closing brace, so it must be a
        // complete "key":value pair with no trailing comma.
        StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"" + created
                + "\",\"text\":\"" + text + "\",\"user\":" + user(author));
        for (String member : extra) {
            json.append(',').append(member);
        }
        try {
            return TwitterObjectFactory.createStatus(json.append('}').toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String user(String screenName) {
        // Derives a fixed id from the name (absolute hash plus 100), so one author always gets the
        // same user id and different authors, as used here, get different ones.
        long id = Math.abs(screenName.hashCode()) + 100;
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"screen_name\":\"" + screenName + "\",\"name\":\""
                + screenName + "\",\"profile_image_url_https\":\"https://pics.example/" + screenName + "_normal.png\"}";
    }

    private static String counts(int retweets, int likes) {
        return "\"retweet_count\":" + retweets + ",\"favorite_count\":" + likes;
    }

    /**
     * A single url entity; both the link filter and mutes look at it, since status 25 is hidden
     * through its display url.
     */
    private static String link(String displayUrl) {
        return "\"entities\":{\"urls\":[{\"url\":\"https://t.co/l\",\"expanded_url\":\"https://" + displayUrl
                + "\",\"display_url\":\"" + displayUrl + "\",\"indices\":[0,5]}]}";
    }

    /**
     * One photo media entity, giving a tweet media for the media filter; it is not counted as a
     * link (status 33 survives the no-links filter).
     */
    private static final String PHOTO = "\"entities\":{\"media\":[{\"id\":9,\"id_str\":\"9\",\"type\":\"photo\","
            + "\"media_url\":\"http://pics.example/p.png\",\"media_url_https\":\"https://pics.example/p.png\","
            + "\"url\":\"https://t.co/m\",\"display_url\":\"pic.example/p\",\"expanded_url\":\"https://pic.example/p\","
            + "\"indices\":[0,5],\"sizes\":{}}]}";

    private List<Tweet> store(Group group, Status... statuses) {
        // The tests index into the result in argument order, so get(0) is the first status passed.
        return Data.storeTweets(realm, Arrays.asList(statuses), group);
    }

    private static List<Long> ids(List<Tweet> tweets) {
        List<Long> ids = new ArrayList<>();
        for (Tweet tweet : tweets) {
            ids.add(tweet.getId());
        }
        return ids;
    }

    private static List<Long> ids(long... values) {
        List<Long> ids = new ArrayList<>();
        for (long value : values) {
            ids.add(value);
        }
        return ids;
    }

    /**
     * The key is the setting name plus group.getKey(), so the same setting on another column
     * leaves this one alone. Integers go through putInt and everything else, enums included, is
     * stored as its String.valueOf text. commit writes synchronously, so the very next query sees
     * the value.
     */
    private static void columnSetting(String key, Group group, Object value) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        if (value instanceof Integer) {
            editor.putInt(key + group.getKey(), (Integer) value);
        } else {
            editor.putString(key + group.getKey(), String.valueOf(value));
        }
        editor.commit();
    }

    // ---- Data.addAccount ----

    @Test
    public void addAccountStoresOnceAndDropsAccountWhenProfileFetchFails() {
        // a key given another token elsewhere leaves the app's own key as it was
        new APIKey().setToken("bought");
        // login is expected to keep the app's own key rather than the token set on the unrelated
        // APIKey above.
        Account alice = login("acct_alice");
        assertNotEquals("bought", alice.getApiKey());
        assertEquals("acct_alice", alice.getUser().getScreenName());
        assertEquals(alice.getId(), Data.getActiveAccount(realm).getId());

        // A one-element array, so the anonymous Completion can update the count.
        final int[] calls = {0};
        Completion<twitter4j.User> counting = new Completion<twitter4j.User>() {
            @Override
            public void onSuccess(twitter4j.User result) {
                calls[0]++;
            }

            @Override
            public void onError(Exception error) {
                calls[0]++;
            }
        };
        // Adding an already stored account with valid credentials must neither duplicate it nor
        // call the completion; idling the main looper first runs any work posted there.
        Data.addAccount(realm, new TwitterLogin.FalconAuthToken("acct_alice", alice.getId(),
                server.tokenFor(alice.getId()), server.secretFor(alice.getId())), new APIKey(), counting);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, Data.getAccounts(realm).size());
        assertEquals(0, calls[0]);

        // Bad credentials make the profile fetch fail; onError fires exactly once and the account
        // with id 424242 must not remain.
        Data.addAccount(realm, new TwitterLogin.FalconAuthToken("ghost", 424242L, "bad-token", "bad-secret"),
                new APIKey(), counting);
        waitFor(() -> calls[0] == 1);
        assertNull(Data.getAccount(realm, 424242L));
        assertEquals(1, Data.getAccounts(realm).size());
    }

    // ---- the Data side of a column ----

    @Test
    public void storeTweetsOnlyRefreshesCountsOfTweetsAlreadyInTheGroup() {
        // The second store into the timeline keeps the original text and takes only the new
        // counts, 7 retweets and 9 likes, while the store into mentions makes its own row.
        store(timeline, status(10, 5, "carol", "original", counts(1, 2)));
        store(timeline, status(10, 5, "carol", "edited", counts(7, 9)));
        store(mentions, status(10, 5, "carol", "edited", counts(7, 9)));

        List<Tweet> shown = Data.queryGroupTweets(realm, timeline);
        assertEquals(1, shown.size());
        assertEquals("original", shown.get(0).getText());
        assertEquals(7, shown.get(0).getRetweetCount());
        assertEquals(9, shown.get(0).getFavoriteCount());
        assertEquals(2, realm.where(Tweet.class).equalTo("id", 10L).count());
    }

    @Test
    public void queryKeepsDaysSetPerColumnAndFavoritesByFlag() {
        // Eight days is beyond the default keep window of a timeline column, which the first query
        // shows by leaving out id 2.
        long eightDays = TimeUnit.DAYS.toMinutes(8);
        store(timeline, status(2, eightDays, "carol", "old"), status(3, 60, "carol", "recent"));
        assertEquals(ids(3), ids(Data.queryGroupTweets(realm, timeline)));

        // With 30 days kept for this column, the eight-day-old tweet returns, listed after the
        // newer one.
        columnSetting("pref_days_to_keep", timeline, 30);
        assertEquals(ids(3, 2), ids(Data.queryGroupTweets(realm, timeline)));

        // Search and mentions columns keep eight-day-old tweets without any setting. Favorites
        // select by the favorited flag, not by age: id 6 is old but liked, and id 7 is new but not
        // liked.
        Group search = Group.createSearch(OWNER, "cats");
        store(search, status(4, eightDays, "carol", "old cats"));
        store(mentions, status(5, eightDays, "carol", "old mention"));
        assertEquals(ids(4), ids(Data.queryGroupTweets(realm, search)));
        assertEquals(ids(5), ids(Data.queryGroupTweets(realm, mentions)));

        Group favorites = new Group(Group.Type.FAVORITES, OWNER, 0, "Favorites");
        store(favorites, status(6, eightDays, "carol", "liked", "\"favorited\":true"),
                status(7, 1, "carol", "unliked", "\"favorited\":false"));
        assertEquals(ids(6), ids(Data.queryGroupTweets(realm, favorites)));
    }

    @Test
    public void mutesHideTextAuthorRetweeterAndLinkMatches() {
        // Matching ignores case. "spam" hides 21 by its text and 25 by its link's display url.
        // "Troll" hides 22 by its author and 24 as troll's retweet of dave. 23 by "trolley" stays,
        // so screen names must match whole rather than by substring.
        Mutes.addMute("spam");
        Mutes.addMute("Troll");
        store(timeline,
                status(21, 1, "carol", "buy SPAM now"),
                status(22, 1, "troll", "hi"),
                status(23, 1, "trolley", "hi"),
                status(24, 1, "troll", "RT hello",
                        "\"retweeted_status\":{\"id\":99,\"created_at\":\"Mon Jan 01 10:00:00 +0000 2024\","
                                + "\"text\":\"hello\",\"user\":" + user("dave") + "}"),
                status(25, 1, "carol", "look https://t.co/l", link("spamshop.example/deal")),
                status(26, 1, "carol", "hello world"));

        assertEquals(ids(26, 23), ids(Data.queryGroupTweets(realm, timeline)));
    }

    @Test
    public void columnFiltersOnInteractionsLinksAndMedia() {
        store(timeline,
                status(31, 1, "carol", "plain", counts(5, 0)),
                status(32, 1, "carol", "link https://t.co/l", counts(0, 7), link("news.example/a")),
                status(33, 1, "carol", "photo https://t.co/m", counts(9, 9), PHOTO),
                status(34, 1, "carol", "quiet", counts(4, 4)));

        // A minimum set on mentions must not touch the timeline, so all four tweets still show.
        columnSetting("pref_minimum_interactions", mentions, 5);
        assertEquals(ids(34, 33, 32, 31), ids(Data.queryGroupTweets(realm, timeline)));

        // With a minimum of 5, either count reaching it keeps a tweet: 31 has 5 retweets and 32
        // has 7 likes. 34, with 4 and 4, is dropped even though their sum is 8.
        columnSetting("pref_minimum_interactions", timeline, 5);
        assertEquals(ids(33, 32, 31), ids(Data.queryGroupTweets(realm, timeline)));

        // No-links drops 32, the only tweet with a url entity; one-or-more keeps only 32. The
        // minimum of 5 still applies, so 34 stays hidden.
        columnSetting("pref_links_filter", timeline, SettingsActivity.FilterOption.NONE);
        assertEquals(ids(33, 31), ids(Data.queryGroupTweets(realm, timeline)));
        columnSetting("pref_links_filter", timeline, SettingsActivity.FilterOption.ONE_OR_MORE);
        assertEquals(ids(32), ids(Data.queryGroupTweets(realm, timeline)));

        // With links back to ALL, no-media drops the photo tweet 33, and one-or-more keeps only
        // 33.
        columnSetting("pref_links_filter", timeline, SettingsActivity.FilterOption.ALL);
        columnSetting("pref_media_filter", timeline, SettingsActivity.FilterOption.NONE);
        assertEquals(ids(32, 31), ids(Data.queryGroupTweets(realm, timeline)));
        columnSetting("pref_media_filter", timeline, SettingsActivity.FilterOption.ONE_OR_MORE);
        assertEquals(ids(33), ids(Data.queryGroupTweets(realm, timeline)));
    }

    @Test
    public void largeBatchSpanningOverTenMinutesMarksAGap() {
        TweetView.GapClickListener gaps = new TweetView.GapClickListener() {
            @Override
            public void onGapClick(Tweet tweet, int position) {
            }

            @Override
            public void onLoadMoreClick(Tweet tweet) {
            }
        };
        for (int batchSize : new int[]{150, 151}) {
            // The list id is the batch size, so each pass of the loop gets its own column.
            Group group = new Group(Group.Type.LIST, OWNER, batchSize, "list");
            // The already seen tweet is 30 minutes old, while the batch below is 15 minutes old,
            // so the batch sits more than ten minutes after it.
            store(group, status(1, 30, "carol", "seen"));
            TweetListAdapter adapter = new TweetListAdapter(App.getContext(), Data.queryGroupTweets(realm, group),
                    null, gaps, TweetView.Type.NORMAL, SettingsActivity.MediaSize.SMALL);

            List<Status> batch = new ArrayList<>();
            // Ids run from batchSize+1 down to 2, newest first, so id 1 stays the only older
            // tweet. For 150 that gives ids 151 to 2.
            for (int id = batchSize + 1; id > 1; id--) {
                batch.add(status(id, 15, "carol", "new " + id));
            }
            Data.storeTweets(realm, batch, group);
            // The query returns the batch and then the seen tweet, so subList(0, batchSize) is
            // exactly the new batch.
            adapter.prependTweets(realm, new ArrayList<>(Data.queryGroupTweets(realm, group).subList(0, batchSize)));

            Tweet oldestNew = adapter.getTweet(batchSize - 1);
            assertEquals(2, oldestNew.getId());
            // A batch of 150 leaves its oldest tweet (id 2) a plain tweet, while one of 151 turns
            // it into a gap.
            assertEquals("batch of " + batchSize, batchSize > 150 ? TweetType.GAP.ordinal() : TweetType.TWEET.ordinal(),
                    oldestNew.getType());
        }
    }

    // ---- Data public calls ----

    @Test
    public void bookmarksColumnListsEveryAccountsBookmarksLatestFirst() throws Exception {
        List<Tweet> stored = store(timeline, status(41, 1, "carol", "one"), status(42, 1, "carol", "two"));
        Tweet one = stored.get(0);
        Tweet two = stored.get(1);
        // The bookmarks column spans all owners: 42, bookmarked by owner 2, shows beside owner 1's
        // bookmark.
        Group bookmarks = new Group(Group.Type.BOOKMARKS, OWNER, 0, "");

        Data.addBookmark(realm, OWNER, one);
        // The sleeps give each bookmark a distinct time, because the column orders by bookmark
        // time, latest first; bookmarking 41 again moves it to the front.
        Thread.sleep(5);
        Data.addBookmark(realm, 2, two);
        assertTrue(Data.isBookmarked(realm, one));
        assertEquals(ids(42, 41), ids(Data.queryGroupTweets(realm, bookmarks)));

        Thread.sleep(5);
        Data.addBookmark(realm, OWNER, one);
        assertEquals(ids(41, 42), ids(Data.queryGroupTweets(realm, bookmarks)));

        // Removing sets bookmarkedAt back to 0 and takes the tweet out of the bookmarks column,
        // but the tweet stays in the timeline.
        Data.removeBookmark(realm, one);
        assertFalse(Data.isBookmarked(realm, one));
        assertEquals(0, one.getBookmarkedAt());
        assertEquals(ids(42), ids(Data.queryGroupTweets(realm, bookmarks)));
        assertEquals(ids(42, 41), ids(Data.queryGroupTweets(realm, timeline)));
    }

    /**
     * Collects tweet ids from TweetDeletedEvent posts while it is registered on the app bus.
     */
    public static class DeletedListener {
        final List<Long> ids = new ArrayList<>();

        @Subscribe
        public void onDeleted(TweetDeletedEvent event) {
            ids.add(event.tweetId);
        }
    }

    @Test
    public void markTweetDeletedHidesEveryCopyAndPostsTheEvent() {
        Tweet tweet = store(timeline, status(51, 1, "carol", "oops"), status(52, 1, "carol", "fine")).get(0);
        store(mentions, status(51, 1, "carol", "oops"));
        Data.addBookmark(realm, OWNER, tweet);
        DeletedListener listener = new DeletedListener();
        // Unregistered in finally so that a failing call cannot leave the listener on the shared
        // bus.
        App.getBus().register(listener);
        try {
            // Deleting id 51 must post one event, hide both the timeline and the mentions copy,
            // and clear its bookmark.
            Data.markTweetDeleted(realm, 51);
        } finally {
            App.getBus().unregister(listener);
        }

        assertEquals(ids(51), listener.ids);
        assertEquals(ids(52), ids(Data.queryGroupTweets(realm, timeline)));
        assertTrue(Data.queryGroupTweets(realm, mentions).isEmpty());
        assertFalse(Data.isBookmarked(realm, tweet));
    }

    @Test
    public void clearGroupTweetsEmptiesOnlyThatColumn() {
        store(timeline, status(61, 1, "carol", "a"), status(62, 1, "carol", "b"));
        store(mentions, status(61, 1, "carol", "a"));

        // Only the timeline's rows go; the mentions copy of 61 is a separate row and remains.
        Data.clearGroupTweets(realm, timeline);

        assertTrue(Data.queryGroupTweets(realm, timeline).isEmpty());
        assertEquals(ids(61), ids(Data.queryGroupTweets(realm, mentions)));
    }

    @Test
    public void trimTweetsDropsOldTweetsOfNonPersonalColumnsPastAThousand() {
        Group list = new Group(Group.Type.LIST, OWNER, 5, "list");
        GroupManager.getInstance().addGroup(timeline);
        GroupManager.getInstance().addGroup(mentions);
        GroupManager.getInstance().addGroup(list);
        long eightDays = TimeUnit.DAYS.toMinutes(8);
        // All createTweet calls run inside one transaction that the test opens and commits.
        realm.beginTransaction();
        long id = 1000;
        // Rows: 101 old timeline, 101 old mentions, 100 old list and 698 new timeline, 1000 in
        // all.
        for (int i = 0; i < 101; i++) {
            Data.createTweet(realm, status(id++, eightDays, "carol", "old"), timeline);
            Data.createTweet(realm, status(id++, eightDays, "carol", "old"), mentions);
        }
        for (int i = 0; i < 100; i++) {
            Data.createTweet(realm, status(id++, eightDays, "carol", "old"), list);
        }
        for (int i = 0; i < 698; i++) {
            Data.createTweet(realm, status(id++, 1, "carol", "new"), timeline);
        }
        realm.commitTransaction();

        Data.trimTweets(realm);
        // Exactly 1000 rows is not over the limit, so trimTweets removes nothing.
        assertEquals(1000, realm.where(Tweet.class).count());

        store(timeline, status(id, 1, "carol", "one more"));
        // At 1001 rows the 101 old timeline tweets go, leaving 699 timeline, 101 mentions and 100
        // list, 900 in all.
        Data.trimTweets(realm);
        assertEquals(900, realm.where(Tweet.class).count());
        assertEquals(699, realm.where(Tweet.class).equalTo("groupType", Group.Type.TIMELINE.ordinal()).count());
        assertEquals(101, realm.where(Tweet.class).equalTo("groupType", Group.Type.MENTIONS.ordinal()).count());
        assertEquals(100, realm.where(Tweet.class).equalTo("groupType", Group.Type.LIST.ordinal()).count());
    }

    @Test
    public void removeAccountDropsItsColumnsAndSwitchesActiveAccount() {
        Account rita = login("rm_rita");
        Account sam = login("rm_sam");
        Group ritaHome = new Group(Group.Type.TIMELINE, rita.getId(), 0, "Timeline");
        Group samHome = new Group(Group.Type.TIMELINE, sam.getId(), 0, "Timeline");
        GroupManager.getInstance().addGroup(ritaHome);
        GroupManager.getInstance().addGroup(samHome);
        long ritaId = rita.getId();
        long samId = sam.getId();
        // sam logged in last, so sam is the active account.
        assertEquals(samId, Data.getActiveAccount(realm).getId());

        // Removing sam drops only sam's column and makes rita active; removing the last account
        // empties the columns, leaves no active account and resets the stored active id to 0.
        Data.removeAccount(realm, samId);
        assertNull(Data.getAccount(realm, samId));
        assertEquals(Arrays.asList(ritaHome), GroupManager.getInstance().getGroups());
        assertEquals(ritaId, Data.getActiveAccount(realm).getId());

        Data.removeAccount(realm, ritaId);
        assertTrue(GroupManager.getInstance().getGroups().isEmpty());
        assertNull(Data.getActiveAccount(realm));
        assertEquals(0, Prefs.getLong("pref_active_user_id"));
    }

    @Test
    public void getUnreadTweetsReturnsTheColumnsUnreadNewestFirst() {
        Group interactions = Group.createInteractions(OWNER, "me");
        List<Tweet> stored = store(interactions, status(71, 1, "carol", "a"), status(72, 1, "carol", "b"),
                status(73, 1, "carol", "c"));
        Tweet otherColumn = store(mentions, status(74, 1, "carol", "d")).get(0);
        realm.beginTransaction();
        stored.get(0).setUnread(true);
        stored.get(2).setUnread(true);
        otherColumn.setUnread(true);
        realm.commitTransaction();

        // Only this column's unread tweets count, newest first: 72 was never marked, and 74 is
        // unread but belongs to mentions.
        assertEquals(ids(73, 71), ids(Data.getUnreadTweets(realm, interactions)));
    }

    @Test
    public void isFavoritedByUserFollowsAddAndRemoveFavorite() {
        Tweet tweet = store(timeline, status(81, 1, "carol", "nice", counts(0, 3))).get(0);
        Group favorites = new Group(Group.Type.FAVORITES, OWNER, 0, Group.getTypeName(Group.Type.FAVORITES));

        // Favoriting raises the stored count from 3 to 4 and puts the tweet in the owner's
        // favorites column; removing undoes both. The flag is per user, so owner 2 sees it as not
        // favorited.
        Data.addFavorite(realm, OWNER, tweet);
        assertTrue(Data.isFavoritedByUser(realm, OWNER, tweet));
        assertFalse(Data.isFavoritedByUser(realm, 2, tweet));
        assertEquals(ids(81), ids(Data.queryGroupTweets(realm, favorites)));
        assertEquals(4, tweet.getFavoriteCount());

        Data.removeFavorite(realm, OWNER, tweet);
        assertFalse(Data.isFavoritedByUser(realm, OWNER, tweet));
        assertTrue(Data.queryGroupTweets(realm, favorites).isEmpty());
        assertEquals(3, tweet.getFavoriteCount());
    }

    // ---- VersionUpgrader ----

    @Test
    public void versionUpgraderResetsLastIdsOnlyOnceAndOnlyForOrderNine() {
        Account vera = login("up_vera");
        Group favorites = new Group(Group.Type.FAVORITES, vera.getId(), 0L, Group.getTypeName(Group.Type.FAVORITES));
        Group ownMentions = new Group(Group.Type.MENTIONS, vera.getId(), 0L, Group.getTypeName(Group.Type.MENTIONS));
        Data.setLastTweetId(favorites, 50);
        Data.setLastTweetId(ownMentions, 60);

        // Upgrading from 8 leaves last tweet ids alone; upgrading from 9 resets both the favorites
        // and the mentions column to 0.
        VersionUpgrader.upgrade(realm, 8);
        // The key is "pref_last_tweet_id" plus the group key, the same key that setLastTweetId
        // writes.
        assertEquals(50, Prefs.getLong("pref_last_tweet_id" + favorites.getKey()));

        VersionUpgrader.upgrade(realm, 9);
        assertEquals(0, Prefs.getLong("pref_last_tweet_id" + favorites.getKey()));
        assertEquals(0, Prefs.getLong("pref_last_tweet_id" + ownMentions.getKey()));

        Data.setLastTweetId(favorites, 70);
        // A second upgrade from 9 keeps the newly set 70, so the reset happens only once.
        VersionUpgrader.upgrade(realm, 9);
        assertEquals(70, Prefs.getLong("pref_last_tweet_id" + favorites.getKey()));
    }
}
