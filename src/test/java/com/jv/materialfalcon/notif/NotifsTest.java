/*
 * Checks the notifications Notifs posts through NotificationManager: the main channel the app
 * creates, the single interactions notification built from stored tweets, one notification per
 * column, and a stream notification that gathers one line per event. Tweets are stored in the
 * realm with Data.storeTweets, their types and diffs are changed inside a transaction, and then a
 * show method is called and the result is looked up by its notification id. Settings toggles are
 * changed between calls to check which tweets and events are dropped. cancelNotifications resets
 * state between steps and also clears the stream lines already gathered.
 */
package com.jv.materialfalcon.notif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import twitter4j.Status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification channel and the interactions, column and stream notifications. */
public class NotifsTest extends AppTestCase {

    /**
     * The ids that the posted notifications are looked up by. Column notifications use the base id
     * plus the group's position, so position 0 maps to COLUMN_BASE_ID and position 1 to
     * COLUMN_BASE_ID + 1.
     */
    private static final int INTERACTIONS_ID = 13337;
    private static final int STREAM_ID = 13338;
    private static final int COLUMN_BASE_ID = 3424;

    /**
     * The system service comes back untyped and is cast to NotificationManager.
     */
    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void appCreatesTheMainChannelSoundingAndVibratingByDefault() {
        // The test creates no channel itself, so it must already exist when the app starts.
        NotificationChannel channel = manager().getNotificationChannel(Notifs.MAIN_CHANNEL_ID);
        assertEquals(app().getString(R.string.channel_name), String.valueOf(channel.getName()));
        assertEquals(app().getString(R.string.channel_description), channel.getDescription());
        // with the sound setting on (its default) the channel must be allowed to make a sound
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void interactionsNotificationForOneMentionOneStatOrABatchFollowsTheSettings() throws Exception {
        Account me = login("t2nimowner");
        long fan = server.createUser("t2nimfan");
        Status mentionStatus = as(fan).updateStatus("@t2nimowner look here");
        Status ownStatus = as(me.getId()).updateStatus("my stat tweet");
        // The stored tweets come back in the same order as the statuses, with the mention first
        // and the stat second.
        List<Tweet> stored = Data.storeTweets(realm, Arrays.asList(mentionStatus, ownStatus), Group.fromAccount(me));
        Tweet mention = stored.get(0);
        Tweet stat = stored.get(1);
        // Realm objects can only be changed inside a transaction, so the types and diffs are set
        // between begin and commit.
        realm.beginTransaction();
        mention.setType(TweetType.MENTION.ordinal());
        stat.setType(TweetType.STAT.ordinal());
        // The diffs are +3 retweets and -1 likes, which the notification text shows with explicit
        // signs.
        stat.setDiffRT(3);
        stat.setDiffFAV(-1);
        realm.commitTransaction();

        // A single mention is shown as its author and its text, with Reply and Profile actions and
        // high priority.
        Notifs.showInteractionsNotification(app(), realm, Collections.singletonList(mention));
        Notification shown = notification(INTERACTIONS_ID);
        assertEquals("t2nimfan", extra(shown, Notification.EXTRA_TITLE));
        assertEquals("@t2nimowner look here", extra(shown, Notification.EXTRA_TEXT));
        assertEquals("Reply", String.valueOf(shown.actions[0].title));
        assertEquals("Profile", String.valueOf(shown.actions[1].title));
        assertEquals(Notification.PRIORITY_HIGH, shown.priority);

        // The stat is posted under the same id and replaces the mention notification, because only
        // one interactions notification exists at a time.
        Notifs.showInteractionsNotification(app(), realm, Collections.singletonList(stat));
        shown = notification(INTERACTIONS_ID);
        assertEquals("New interactions", extra(shown, Notification.EXTRA_TITLE));
        assertEquals("+3 retweets, -1 likes", extra(shown, Notification.EXTRA_TEXT));
        // Each nonzero diff also becomes its own line in the expanded inbox-style view.
        assertArrayEquals(new CharSequence[]{"+3 retweets", "-1 likes"},
                shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // interactions off: a lone stat is dropped, a batch holding a mention is still shown
        Notifs.cancelNotifications(app());
        setting("pref_interaction_notifs", false);
        Notifs.showInteractionsNotification(app(), realm, Collections.singletonList(stat));
        assertNull(notification(INTERACTIONS_ID));
        Notifs.showInteractionsNotification(app(), realm, Arrays.asList(mention, stat));
        // A batch is summarised by counting mentions and other interactions separately; one of
        // each gives "1 mentions. 1 interactions.".
        assertEquals("1 mentions. 1 interactions.", extra(notification(INTERACTIONS_ID), Notification.EXTRA_TEXT));

        // mentions off: a lone mention is dropped
        Notifs.cancelNotifications(app());
        setting("pref_interaction_notifs", true);
        setting("pref_mention_notifs", false);
        Notifs.showInteractionsNotification(app(), realm, Collections.singletonList(mention));
        assertNull(notification(INTERACTIONS_ID));
    }

    @Test
    public void columnAndStreamNotificationsUntilCancel() throws Exception {
        Account me = login("t2ncowner");
        long friend = server.createUser("t2ncfriend");
        Status status = as(friend).updateStatus("just one tweet");
        twitter4j.User fan = TweetProvider.getInstance().getUserById(friend);
        // The last constructor argument is the position, which picks the notification id and the
        // page that the notification opens.
        Group first = new Group(Group.Type.TIMELINE, me.getId(), 0, "Home", 0);
        Group second = new Group(Group.Type.SEARCH, me.getId(), 0, "tweet", 1);
        Notifs.cancelNotifications(app());

        // The same status is stored into two columns and produces one notification per column, not
        // a single merged one.
        Notifs.showColumnNotification(app(), realm,
                Data.storeTweets(realm, Collections.singletonList(status), first), first);
        Notifs.showColumnNotification(app(), realm,
                Data.storeTweets(realm, Collections.singletonList(status), second), second);
        Notification column = notification(COLUMN_BASE_ID);
        assertEquals("t2ncfriend", extra(column, Notification.EXTRA_TITLE));
        assertEquals("just one tweet", extra(column, Notification.EXTRA_TEXT));
        // The sub text names the account that owns the column.
        assertEquals("@t2ncowner", extra(column, Notification.EXTRA_SUB_TEXT));
        assertEquals("t2ncfriend", extra(notification(COLUMN_BASE_ID + 1), Notification.EXTRA_TITLE));
        // each column notification opens its own page
        assertEquals(0, shadowOf(column.contentIntent).getSavedIntent().getIntExtra("extra_page_position", -1));

        // stream events add up, one line each; a mention with mention notifs off adds none
        Notifs.showNotification(app(), "t2ncowner", NotifType.FOLLOW, null, fan);
        Notifs.showNotification(app(), "t2ncowner", NotifType.FAVORITED_RETWEET, status, fan);
        setting("pref_mention_notifs", false);
        // With mention notifications off this event adds no line, so only the follow and like
        // lines are expected.
        Notifs.showNotification(app(), "t2ncowner", NotifType.MENTION, status, fan);
        Notification stream = notification(STREAM_ID);
        assertEquals("New interactions", extra(stream, Notification.EXTRA_TITLE));
        // The summary names the account that the stream events belong to.
        assertEquals("@t2ncowner", extra(stream, Notification.EXTRA_SUMMARY_TEXT));
        assertArrayEquals(new CharSequence[]{"@t2ncfriend followed you", "@t2ncfriend liked your retweet"},
                stream.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // cancel removes the first column and the stream lines, other columns stay
        Notifs.cancelNotifications(app());
        assertNull(notification(COLUMN_BASE_ID));
        assertNull(notification(STREAM_ID));
        // cancelNotifications removes only the base column id, so the second column's notification
        // survives.
        assertNotNull(notification(COLUMN_BASE_ID + 1));
        Notifs.showNotification(app(), "t2ncowner", NotifType.RETWEETED_RETWEET, status, fan);
        // Only the newest event's line is shown, which proves that cancelling also cleared the
        // lines gathered before.
        assertArrayEquals(new CharSequence[]{"@t2ncfriend retweeted your retweet"},
                notification(STREAM_ID).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }
}
