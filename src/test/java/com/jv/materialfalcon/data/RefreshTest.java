/*
 * Drives the two background refresh paths end to end: the column task run by
 * ColumnRefreshIntentService, and the interactions refresh run by RefreshIntentService or called
 * directly through InteractionsRefresh. Each test first sets up users, follows, tweets and
 * messages on the server through login, as and server. It then runs onRunTask with TaskParams and
 * checks three things: the tweets stored in realm through Data, the unread count in Prefs, and the
 * notifications posted. Preferences and connectivity are changed before a run so that the run sees
 * them. The interactions tests run twice, because the first load only records a baseline, and
 * makeRefreshDue is called between the two runs.
 */
package com.jv.materialfalcon.data;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;
import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.event.Event;
import com.jv.materialfalcon.notif.Alarms;
import com.jv.materialfalcon.notif.ColumnRefreshIntentService;
import com.jv.materialfalcon.notif.RefreshIntentService;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import twitter4j.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The periodic column refresh and the interactions refresh. */
public class RefreshTest extends AppTestCase {

    /** Collects the interaction events that reach a bus subscriber. */
    public static class UpdatedListener {
        /**
         * A copy-on-write list lets the test read the collected events while the subscriber may
         * still be appending to them, without a ConcurrentModificationException.
         */
        final List<Event.InteractionsUpdatedEvent> events = new CopyOnWriteArrayList<>();

        /**
         * Otto calls this for each InteractionsUpdatedEvent posted on App.getBus() while the
         * listener is registered; the test registers it and unregisters it itself.
         */
        @Subscribe
        public void onUpdated(Event.InteractionsUpdatedEvent event) {
            events.add(event);
        }
    }

    /**
     * Starts a new RefreshIntentService through Robolectric and runs one task with null extras,
     * returning the GcmNetworkManager result code, which is RESULT_SUCCESS or RESULT_FAILURE in
     * these tests.
     */
    private static int runInteractionsTask() {
        RefreshIntentService service = Robolectric.setupService(RefreshIntentService.class);
        return service.onRunTask(new TaskParams("periodic", null));
    }

    /**
     * Resets the last-refresh record of both the account's interactions group and its DM group, so
     * a following run counts as due for them.
     */
    private static void makeRefreshDue(long ownerId, String screenName) {
        Data.resetLastRefresh(Group.createInteractions(ownerId, screenName));
        Data.resetLastRefresh(Group.createDm(ownerId));
    }

    /**
     * The owner follows a friend who posts two tweets. Scheduling the column alarm registers a GCM
     * task tagged "colum_periodic_" plus the group's hash, and running the service with that task
     * must store both tweets and post the column notification.
     */
    @Test
    public void scheduledColumnTaskStoresNewTweetsAndShowsColumnNotification() throws Exception {
        Account owner = login("t2colowner");
        long friend = server.createUser("t2colfriend");
        as(owner.getId()).createFriendship(friend);
        as(friend).updateStatus("first column tweet");
        as(friend).updateStatus("second column tweet");

        // The last argument, 2, is the number added to 3424 in the notification id checked below.
        Group group = new Group(Group.Type.TIMELINE, owner.getId(), 0, "Home", 2);
        // The interval is keyed by the group's key and is saved with commit, so it is written
        // before the alarm is scheduled on the next line.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("pref_column_refresh_interval" + group.getKey(), 5).commit();
        Alarms.scheduleColumnAlarm(app(), group);
        // Reads the task back from GcmNetworkManager, so the service runs with the tag and extras
        // that scheduling stored rather than ones built by the test.
        Task task = GcmNetworkManager.getInstance(app()).getScheduledTask("colum_periodic_" + group.hashCode());

        ColumnRefreshIntentService service = Robolectric.setupService(ColumnRefreshIntentService.class);
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams(task.getTag(), task.getExtras())));

        // Stored tweets come back newest first, so the second tweet is at index 0.
        List<Tweet> stored = Data.queryGroupTweets(realm, group);
        assertEquals(2, stored.size());
        assertEquals("second column tweet", stored.get(0).getText());
        assertEquals("first column tweet", stored.get(1).getText());

        // Titled with the column name, the text counts both new tweets and the subtext shows the
        // owner's handle.
        Notification shown = notification(3424 + 2);
        assertEquals("Home", extra(shown, Notification.EXTRA_TITLE));
        assertEquals("2 unread tweets", extra(shown, Notification.EXTRA_TEXT));
        assertEquals("@t2colowner", extra(shown, Notification.EXTRA_SUB_TEXT));
    }

    /**
     * Every failing run comes before the single successful one, so the emptiness check proves that
     * no failed run stored anything.
     */
    @Test
    public void columnTaskFailsWithoutColumnOrNetworkAndRespectsTheColumnSettings() throws Exception {
        Account owner = login("t2colrules");
        as(owner.getId()).updateStatus("own column tweet");
        Group group = new Group(Group.Type.TIMELINE, owner.getId(), 0, "Home", 1);
        // Builds the extras for the group directly instead of taking them from a scheduled alarm.
        Bundle extras = ColumnRefreshIntentService.toBundle(group);
        ColumnRefreshIntentService service = Robolectric.setupService(ColumnRefreshIntentService.class);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);

        // no extras name no column
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("t", null)));

        // wifi-only column on a mobile network, then no network at all
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With wifi-only on and a TYPE_MOBILE connection active, the run fails.
        setting("pref_column_wifi_only" + group.getKey(), true);
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("t", extras)));
        setting("pref_column_wifi_only" + group.getKey(), false);
        // A null active network means offline, and the run fails even though wifi-only is now off.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("t", extras)));
        assertTrue(Data.queryGroupTweets(realm, group).isEmpty());

        // online again, with this column's notification off: stored, not shown
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The notification preference is keyed per column just like the others; turning it off
        // still lets the own tweet be stored, and only the notification with id 3424 + 1 is
        // missing.
        setting("pref_column_notif" + group.getKey(), false);
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, service.onRunTask(new TaskParams("t", extras)));
        assertEquals(1, Data.queryGroupTweets(realm, group).size());
        assertNull(notification(3424 + 1));
        // the same service given no extras afterwards still has no column to refresh
        assertEquals(GcmNetworkManager.RESULT_FAILURE, service.onRunTask(new TaskParams("t", null)));
    }

    @Test
    public void interactionsTaskStoresMentionsStatsFollowersAndDirectMessagesAndNotifies() throws Exception {
        // a follower from before, since a first count of 0 followers is no base for a diff
        as(server.createUser("t2iafan")).createFriendship(server.createUser("t2iaowner"));
        // The follower made above gives the owner 1 follower at the baseline, so the later follow
        // makes a change from 1 to 2.
        Account me = login("t2iaowner");
        long other = server.createUser("t2iaother");
        Status own = as(me.getId()).updateStatus("my own tweet");
        as(other).directMessages().sendDirectMessage(me.getId(), "earlier message");

        // the first load stores what it finds but counts nothing as new
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, runInteractionsTask());
        // After the baseline the unread count is 0, and neither notification checked later in this
        // test exists yet.
        assertEquals(0, Prefs.getLong("pref_unread_notif_count"));
        assertNull(notification(13337));
        assertNull(notification(12229));

        // Everything from here on happens after the baseline: a mention, a like and a retweet of
        // the owner's tweet, a new follower and a new DM.
        Status mention = as(other).updateStatus("@t2iaowner are you there");
        as(other).createFavorite(own.getId());
        as(other).retweetStatus(own.getId());
        as(other).createFriendship(me.getId());
        long dmId = as(other).directMessages().sendDirectMessage(me.getId(), "new message").getId();
        // Without this reset the second run would not count as due for these groups.
        makeRefreshDue(me.getId(), "t2iaowner");

        assertEquals(GcmNetworkManager.RESULT_SUCCESS, runInteractionsTask());

        Group interactions = Group.fromAccount(me);
        // The mention is stored in the account's interactions group with the MENTION type and is
        // unread.
        Tweet storedMention = Data.getTweet(realm, interactions, mention.getId());
        assertEquals(TweetType.MENTION.ordinal(), storedMention.getType());
        assertTrue(storedMention.isUnread());
        // The owner's own tweet is stored as a STAT whose diffs are the changes since the
        // baseline: 1 retweet and 1 like.
        Tweet stat = Data.getTweet(realm, interactions, own.getId());
        assertEquals(TweetType.STAT.ordinal(), stat.getType());
        assertEquals(1, stat.getDiffRT());
        assertEquals(1, stat.getDiffFAV());
        assertTrue(stat.isUnread());
        // two interactions and one direct message
        assertEquals(3, Prefs.getLong("pref_unread_notif_count"));
        // The follower count went from 1 to 2, so the diff is 1.
        assertEquals(1, Data.getAccount(realm, me.getId()).getUser().getDiffFollowers());
        // Only the DM sent after the baseline is unread; "earlier message" was absorbed by the
        // first run.
        assertEquals(Collections.singletonList(dmId), Interactions.getUnreadDmIds(me.getId()));

        Notification summary = notification(13337);
        assertEquals("New interactions", extra(summary, Notification.EXTRA_TITLE));
        // The like and the retweet of one tweet make a single STAT, so the summary counts 1
        // mention and 1 interaction.
        assertEquals("1 mentions. 1 interactions.", extra(summary, Notification.EXTRA_TEXT));
        // The DM notification has the sender's name as its title, the message as its text and the
        // owner's handle as its subtext.
        Notification dm = notification(12229);
        assertEquals("t2iaother", extra(dm, Notification.EXTRA_TITLE));
        assertEquals("new message", extra(dm, Notification.EXTRA_TEXT));
        assertEquals("@t2iaowner", extra(dm, Notification.EXTRA_SUB_TEXT));
    }

    @Test
    public void interactionsRefreshFailsWithoutAccountNetworkOrValidCredentials() {
        UpdatedListener listener = new UpdatedListener();
        // Registered for the whole test and unregistered in finally, so a failed assertion does
        // not leave the listener on the shared bus.
        App.getBus().register(listener);
        try {
            // no account: false, and no event
            assertFalse(InteractionsRefresh.refreshInteractions(app(), false));
            assertTrue(listener.events.isEmpty());

            Account me = login("t2iafail");
            ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With an account but no active network, the task fails and posts no event.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            assertEquals(GcmNetworkManager.RESULT_FAILURE, runInteractionsTask());
            assertTrue(listener.events.isEmpty());

            // a refused call fails the refresh and posts the event with owner 0
            realm.beginTransaction();
            // The token is changed inside a realm transaction, and loadClients rebuilds the
            // clients so the refresh uses the refused token.
            me.setToken("revoked");
            realm.commitTransaction();
            TweetProvider.getInstance().loadClients();
            assertFalse(InteractionsRefresh.refreshInteractions(app(), false));
            assertEquals(1, listener.events.size());
            assertEquals(0L, listener.events.get(0).ownerId);
        } finally {
            App.getBus().unregister(listener);
        }
    }

    /**
     * The diffs of a STAT add up over several stores while the tweet stays unread, and they start
     * again after markTweetRead.
     */
    @Test
    public void ownTweetDiffsAccumulateUntilRead() throws Exception {
        Account me = login("t2diffowner");
        long first = server.createUser("t2difffan1");
        long second = server.createUser("t2difffan2");
        long third = server.createUser("t2difffan3");
        Group group = Group.fromAccount(me);
        Status own = as(me.getId()).updateStatus("counted tweet");

        // The first store is the baseline, with 0 likes and 0 retweets.
        Interactions.storeInteractions(app(), group, timeline(me), true);
        as(first).createFavorite(own.getId());
        // The second store sees 1 like, which gives diffFAV 1.
        Interactions.storeInteractions(app(), group, timeline(me), true);
        as(second).createFavorite(own.getId());
        as(first).retweetStatus(own.getId());
        // a new own tweet without retweets or likes is no interaction
        as(me.getId()).updateStatus("quiet tweet");
        // The third store sees a second like and a first retweet, so the diffs add up to 2 likes
        // and 1 retweet.
        Interactions.storeInteractions(app(), group, timeline(me), false);

        Tweet stat = Data.getTweet(realm, group, own.getId());
        assertEquals(2, stat.getDiffFAV());
        assertEquals(1, stat.getDiffRT());
        assertEquals(2, Prefs.getLong("pref_unread_notif_count"));
        // The summary text reports the accumulated diffs, retweets first.
        assertEquals("+1 retweets, +2 likes", extra(notification(13337), Notification.EXTRA_TEXT));

        // once read, the diffs start again from zero
        realm.beginTransaction();
        Interactions.markTweetRead(realm, group, own.getId());
        realm.commitTransaction();
        // A third like after the read gives diffFAV 1 and diffRT 0, and the tweet is marked unread
        // again.
        as(third).createFavorite(own.getId());
        Interactions.storeInteractions(app(), group, timeline(me), true);
        stat = Data.getTweet(realm, group, own.getId());
        assertEquals(1, stat.getDiffFAV());
        assertEquals(0, stat.getDiffRT());
        assertTrue(stat.isUnread());
    }

    /**
     * Fetches the account's own timeline, which is what storeInteractions is fed in the test
     * above.
     */
    private static List<Status> timeline(Account account) throws Exception {
        return TweetProvider.getInstance().getUserTimeline(account.getId());
    }
}
