/*
 * Drives StreamingService end to end against the test server. startStreamingIfAllowed checks the
 * settings and the network and asks for the service to be started, and deliverCommand replays that
 * start intent into a single service instance, as the system would. The stream delivers on its own
 * thread, so tests register a bus listener, keep producing activity on the server until events
 * arrive, and poll with waitFor for stored tweets and notifications. The service field is shared
 * so the @After method can stop streaming even after a failed test, and the next test does not
 * start with an open stream.
 */
package com.jv.materialfalcon.streaming;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.Prefs;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.notif.Notifs;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import twitter4j.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The streaming service's start and stop commands and what the user stream delivers. */
public class StreamingServiceTest extends AppTestCase {

    /** Collects the streamed-tweet events posted on the bus. */
    public static class TweetListener {
        /**
         * Thread-safe lists, because events may be added from another thread while the test thread
         * reads them.
         */
        final List<StreamNewTweetEvent> events = new CopyOnWriteArrayList<>();
        final List<StreamNewDMEvent> dms = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onTweet(StreamNewTweetEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onDm(StreamNewDMEvent event) {
            dms.add(event);
        }
    }

    /**
     * The service is built on the first delivered command and reused for later ones, and it is
     * null until then.
     */
    private StreamingService service;

    @After
    public void closeStream() {
        // The field is null when a test failed or ended before any command was delivered.
        if (service != null) {
            service.stopStreaming();
        }
    }

    private static CharSequence[] lines(Notification notification) {
        return notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
    }

    private static String lastLine(Notification notification) {
        CharSequence[] lines = lines(notification);
        // The newest stream event is the last line, so this reads the most recent one.
        return String.valueOf(lines[lines.length - 1]);
    }

    /** Posts a mention of the stream's user every half second until the condition holds. */
    private static void mentionUntil(long author, Callable<Boolean> condition) throws Exception {
        // The test gets a 20 second deadline for the stream to respond.
        long end = System.currentTimeMillis() + 20000;
        // Each round posts a numbered mention so every text differs, then checks the condition up
        // to 50 times, 10 ms apart, which is about half a second, before posting again.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("stream did not answer", System.currentTimeMillis() < end);
            as(author).updateStatus("@t2stowner are you streaming " + i);
            for (int wait = 0; wait < 50 && !condition.call(); wait++) {
                Thread.sleep(10);
            }
        }
    }

    /** Runs the command the app sent to the service, as the system would. */
    private StreamingService deliverCommand(int startId) {
        // Robolectric records startService calls instead of running them; getNextStartedService
        // takes the oldest recorded intent off the queue.
        Intent command = shadowOf(app()).getNextStartedService();
        if (service == null) {
            // The service is created only once, so a later stop command reaches the same instance
            // that holds the open stream.
            service = Robolectric.buildService(StreamingService.class, command).create().get();
        }
        // Callers pass increasing start ids, 1 for the start command and 2 for the stop command.
        service.onStartCommand(command, 0, startId);
        return service;
    }

    @Test
    public void streamedMentionAndFavoriteAreStoredAndNotifiedUntilStopped() throws Exception {
        Notifs.cancelNotifications(app());
        Account me = login("t2stowner");
        long fan = server.createUser("t2stfan");
        Status own = as(me.getId()).updateStatus("streamed owner tweet");
        TweetListener listener = new TweetListener();
        // The listener is registered before streaming starts so that no early event is missed.
        App.getBus().register(listener);
        try {
            setting("pref_streaming", true);
            StreamingService.startStreamingIfAllowed(app());
            deliverCommand(1);
            waitFor(StreamingService::isStreaming);

            // the stream connects on its own thread: mention until the stream carries one
            mentionUntil(fan, () -> !listener.events.isEmpty());
            StreamNewTweetEvent event = listener.events.get(0);
            assertEquals(Group.Type.MENTIONS, event.getType());
            assertEquals(me.getId(), event.getUserId());
            // A streamed mention is stored in the account's mentions column.
            Group mentions = new Group(Group.Type.MENTIONS, me.getId(), 0, Group.getTypeName(Group.Type.MENTIONS));
            assertTrue(Data.getTweet(realm, mentions, event.getId()).getText().startsWith("@t2stowner are you streaming"));
            // The same tweet is also expected in the account's home group, and it may land there
            // after the event is posted, hence the wait.
            waitFor(() -> Data.getTweet(realm, Group.fromAccount(me), event.getId()) != null);

            // A like on the owner's own tweet arrives as a stream event rather than as a tweet.
            as(fan).createFavorite(own.getId());
            // The wait keys on the last line because the like is appended after the earlier
            // mention line.
            waitFor(() -> notification(13338) != null
                    && lastLine(notification(13338)).equals("@t2stfan liked your tweet"));
            assertEquals("@t2stfan mentioned you", String.valueOf(lines(notification(13338))[0]));
            Tweet favorited = Data.getTweet(realm, Group.fromAccount(me), own.getId());
            // The liked tweet is marked as a STAT with a like diff of 1.
            assertEquals(TweetType.STAT.ordinal(), favorited.getType());
            assertEquals(1, favorited.getDiffFAV());

            // While streaming, the service runs in the foreground with its own ongoing
            // notification, under the id checked below.
            Notification ongoing = shadowOf(service).getLastForegroundNotification();
            assertEquals(34651, shadowOf(service).getLastForegroundNotificationId());
            assertEquals("Streaming active", extra(ongoing, Notification.EXTRA_TITLE));
            assertEquals("@t2stowner", extra(ongoing, Notification.EXTRA_TEXT));

            // switched off on the settings screen
            ((CheckBoxPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                    .findPreference("pref_streaming")).setChecked(false);
            deliverCommand(2);
            // the stream closes between two lines, so keep it talking until it has stopped
            mentionUntil(fan, () -> !StreamingService.isStreaming());
            // Once the stream has stopped, the service must also have left the foreground.
            assertTrue(shadowOf(service).isForegroundStopped());
        } finally {
            // The listener is unregistered in finally so that a failing test does not leave it on
            // the shared bus.
            App.getBus().unregister(listener);
        }
    }

    /** A streamed DM from a user never seen is notified and its events posted; the next refresh finds nothing new. */
    @Test
    public void streamedDirectMessageFromAStrangerIsNotifiedOnce() throws Exception {
        Account me = login("t2stowner");
        Prefs.putBoolean("first_dm_load" + me.getId(), false);
        long fan = server.createUser("t2dmfan");
        TweetListener listener = new TweetListener();
        App.getBus().register(listener);
        setting("pref_streaming", true);
        StreamingService.startStreamingIfAllowed(app());
        deliverCommand(1);
        // Mentions are used as a probe to wait until the stream is connected, before sending the
        // DM that has to arrive through it.
        mentionUntil(fan, () -> !listener.events.isEmpty());

        // The sender is created on the spot, so the app has never seen this user.
        as(server.createUser("t2dmstranger")).directMessages().sendDirectMessage(me.getId(), "who am I");
        waitFor(() -> !listener.dms.isEmpty());
        App.getBus().unregister(listener);
        // A streamed DM is notified under its own id, titled with the sender.
        assertEquals("t2dmstranger", extra(notification(12229), Notification.EXTRA_TITLE));
        Group dms = Group.createDm(me.getId());
        // The group's last refresh is reset before fetching; an empty result shows that the
        // streamed DM is not reported again as new.
        Data.resetLastRefresh(dms);
        assertTrue(TweetProvider.getInstance().fetchNewDirectMessages(app(), dms).isEmpty());
    }

    @Test
    public void startsOnlyWhenAllowedAndStopsItselfWithoutAccount() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The only active network is a connected mobile one, with no wifi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // off by default, then on but limited to a wifi network that is not there
        StreamingService.startStreamingIfAllowed(app());
        // peekNextStartedService leaves the queue unchanged; null means no start was requested,
        // because streaming is off by default.
        assertNull(shadowOf(app()).peekNextStartedService());
        setting("pref_streaming", true);
        setting("pref_streaming_wifi_only", true);
        StreamingService.startStreamingIfAllowed(app());
        // The wifi-only setting blocks the start, since only mobile data is connected.
        assertNull(shadowOf(app()).peekNextStartedService());

        setting("pref_streaming_wifi_only", false);
        StreamingService.startStreamingIfAllowed(app());
        assertEquals("start_streaming", shadowOf(app()).peekNextStartedService().getAction());
        StreamingService started = deliverCommand(1);
        // No account is logged in in this test, so the started service stops itself and streaming
        // does not begin.
        waitFor(() -> shadowOf(started).isStoppedBySelf());
        assertFalse(StreamingService.isStreaming());
    }
}
