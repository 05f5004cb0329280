/*
 * Keeps a user stream open for one account as a started Android service, writing what arrives into
 * Realm and raising notifications and bus events. Callers send start or stop intents through the
 * static helpers. onStartCommand turns each intent into a message for a background handler thread,
 * so startStreaming and stopStreaming run there one at a time, also guarded by a lock on the
 * service. The static stream reference is the shared state isStreaming reads. The listener filters
 * events by the account id and username captured when the stream opened.
 */
package com.jv.materialfalcon.streaming;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.Interactions;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.event.Event;
import com.jv.materialfalcon.notif.NotifType;
import com.jv.materialfalcon.notif.Notifs;
import com.jv.materialfalcon.util.NetworkUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.TwitterStream;
import twitter4j.TwitterException;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.UserMentionEntity;
import twitter4j.UserStreamAdapter;
import twitter4j.conf.ConfigurationBuilder;

public class StreamingService extends Service {

    /**
     * Static so isStreaming works without a service instance; it is non-null from when
     * startStreaming builds a stream until stopStreaming shuts it down.
     */
    private static TwitterStream twitterStream;
    /**
     * Looper of the handler thread made in onCreate; onDestroy quits it.
     */
    private Looper looper;
    private ServiceHandler serviceHandler;
    /**
     * Zero or less means no account was requested. A start command while no stream is open sets
     * it, and startStreaming replaces it with the chosen account's id.
     */
    private long userId;
    /**
     * Screen name of the streamed account, matched against mention entities in onStatus and passed
     * to every notification.
     */
    private String username;

    private static final String TAG = StreamingService.class.getSimpleName();

    /**
     * Reports only that a stream object exists, not that its connection is up.
     */
    public static boolean isStreaming() {
        return twitterStream != null;
    }

    /**
     * Both settings must agree: streaming enabled, and when Wi-Fi only is set, Wi-Fi connected;
     * enabled with Wi-Fi only on mobile data gives false.
     */
    public static boolean isStreamingAllowed(Context context) {
        return SettingsActivity.isStreamingEnabled(context)
                && (!SettingsActivity.isStreamingWifiOnly(context) || NetworkUtils.isWifiConnected(context));
    }

    /**
     * Skips sending when a stream is already open, so repeated calls queue no extra starts.
     */
    public static void startStreamingIfAllowed(Context context) {
        if (!isStreaming() && isStreamingAllowed(context)) {
            sendStartCommand(context);
        }
    }

    /**
     * Sent through startService so the stop is queued on the handler thread behind any pending
     * start.
     */
    public static void sendStopCommand(Context context) {
        Intent intent = new Intent(context, StreamingService.class);
        intent.setAction("stop_streaming");
        context.startService(intent);
    }

    /**
     * Opens a stream for the requested account when userId is positive, else for the active
     * account. Credentials are copied out before the Realm closes. The lock plus the null check
     * make a second start a no-op while a stream is open. With no account found, the service stops
     * itself.
     */
    private void startStreaming() {
        synchronized (this) {
            if (twitterStream == null) {
                Account account;
                Realm realm = Realm.getDefaultInstance();
                if (userId > 0) {
                    account = Data.getAccount(realm, userId);
                } else {
                    account = Data.getActiveAccount(realm);
                }
                if (account == null) {
                    realm.close();
                    stopSelf();
                } else {
                    // Listener callbacks read these two fields later to decide which events
                    // concern this account.
                    userId = account.getId();
                    username = account.getUsername();
                    ConfigurationBuilder config = new ConfigurationBuilder();
                    config.setOAuthConsumerKey(account.getApiKey())
                          .setOAuthConsumerSecret(account.getApiSecret())
                          .setOAuthAccessToken(account.getToken())
                          .setOAuthAccessTokenSecret(account.getTokenSecret());
                    realm.close();
                    // Assigned before the listener and user() so isStreaming already reports true.
                    twitterStream = new TwitterStreamFactory(config.build()).getInstance();
                    twitterStream.addListener(new UserStreamAdapter() {

                        // The other party is the recipient when the account sent the message, else
                        // the sender. Afterwards the message is stored for this account and two
                        // bus events tell listeners about it.
                        @Override
                        public void onDirectMessage(DirectMessage directMessage) {
                            try {
                                // The other party is stored first, as the refresh does, so the
                                // notification finds the sender.
                                TweetProvider.getInstance().cacheAccountIfMissing(StreamingService.this,
                                        directMessage.getSenderId() == StreamingService.this.userId
                                                ? directMessage.getRecipientId() : directMessage.getSenderId());
                            } catch (TwitterException e) {
                                // A failed lookup is only logged; the message is still stored.
                                Log.e(TAG, "Exception storing the other party of a DM", e);
                            }
                            List<DirectMessage> dms = new ArrayList<>(1);
                            dms.add(directMessage);
                            Interactions.storeDirectMessages(StreamingService.this, dms, StreamingService.this.userId);
                            Group group = Group.createDm(StreamingService.this.userId);
                            // Stored as a creation time, as fetchNewDirectMessages reads it.
                            Data.setLastTweetId(group, directMessage.getCreatedAt().getTime());
                            App.getBus().post(new Event.InteractionsUpdatedEvent(StreamingService.this.userId));
                            App.getBus().post(new StreamNewDMEvent());
                        }

                        // Stops only when the settings no longer allow streaming, for example
                        // Wi-Fi lost while Wi-Fi only is set; otherwise the stream object is left
                        // in place.
                        @Override
                        public void onException(Exception e) {
                            Log.e(TAG, "Exception streaming", e);
                            if (!StreamingService.isStreamingAllowed(StreamingService.this)) {
                                StreamingService.sendStopCommand(StreamingService.this);
                            }
                        }

                        // Acts only on favorites of the account's own tweets: stores the status in
                        // the interactions group, notifies with source as the actor and posts an
                        // update event.
                        @Override
                        public void onFavorite(User source, User target, Status favoritedStatus) {
                            if (target.getId() == StreamingService.this.userId) {
                                Log.w("DEV", "on FAV - " + favoritedStatus.getText());
                                List<Status> statuses = new ArrayList<>(1);
                                statuses.add(favoritedStatus);
                                Group group = Group.createInteractions(StreamingService.this.userId, StreamingService.this.username);
                                Interactions.storeInteractions(StreamingService.this, group, statuses, true);
                                Notifs.showNotification(StreamingService.this, StreamingService.this.username,
                                        NotifType.FAVORITE, favoritedStatus, source);
                                App.getBus().post(new Event.InteractionsUpdatedEvent(StreamingService.this.userId));
                            }
                        }

                        // Notification only, nothing stored. Skipped when the status has no
                        // retweeted original, since the original is what the notification shows.
                        @Override
                        public void onFavoritedRetweet(User source, User target, Status favoritedRetweet) {
                            if (target.getId() == StreamingService.this.userId && favoritedRetweet.getRetweetedStatus() != null) {
                                Notifs.showNotification(StreamingService.this, StreamingService.this.username, NotifType.FAVORITED_RETWEET,
                                        favoritedRetweet.getRetweetedStatus(), source);
                            }
                        }

                        // Runs only when the account is the one followed; the notification carries
                        // no status, only the follower as source.
                        @Override
                        public void onFollow(User source, User followedUser) {
                            if (followedUser.getId() == StreamingService.this.userId) {
                                Log.w("DEV", "on follow");
                                Group group = Group.createInteractions(StreamingService.this.userId, StreamingService.this.username);
                                Interactions.storeUser(StreamingService.this, group, followedUser);
                                Notifs.showNotification(StreamingService.this, StreamingService.this.username, NotifType.FOLLOW,
                                        null, source);
                            }
                        }

                        // Notification only; nothing stored and no bus event posted.
                        @Override
                        public void onQuotedTweet(User source, User target, Status quotingTweet) {
                            if (target.getId() == StreamingService.this.userId) {
                                Notifs.showNotification(StreamingService.this, StreamingService.this.username,
                                        NotifType.QUOTE, quotingTweet, source);
                            }
                        }

                        // Same checks as the favorited retweet case; the notification shows the
                        // retweeted original.
                        @Override
                        public void onRetweetedRetweet(User source, User target, Status retweetedRetweet) {
                            if (target.getId() == StreamingService.this.userId && retweetedRetweet.getRetweetedStatus() != null) {
                                Notifs.showNotification(StreamingService.this,
                                        StreamingService.this.username, NotifType.RETWEETED_RETWEET,
                                        retweetedRetweet.getRetweetedStatus(), source);
                            }
                        }

                        // Routes each status: one whose entities name the account goes to
                        // interactions and returns at the first match; any other goes to the
                        // timeline. The Realm is closed on both paths. E.g. a retweet naming the
                        // account stores its original in interactions only, while a reply naming
                        // it is stored under mentions and in interactions.
                        @Override
                        public void onStatus(Status status) {
                            Realm realm = Realm.getDefaultInstance();

                            List<Status> statuses = new ArrayList<>(1);
                            // Null or empty entity arrays fall straight through to the timeline
                            // path.
                            if (status.getUserMentionEntities() != null && status.getUserMentionEntities().length > 0) {
                                // mentioning the user
                                for (UserMentionEntity userMentionEntity : status.getUserMentionEntities()) {
                                    // equals is case-sensitive, so a mention written in different
                                    // letter case from username does not match and the status goes
                                    // to the timeline.
                                    if (userMentionEntity.getScreenName().equals(StreamingService.this.username)) {
                                        Group group = Group.createInteractions(StreamingService.this.userId, StreamingService.this.username);
                                        // For a retweet the original status is stored and
                                        // notified, not the retweet wrapper.
                                        if (status.isRetweet()) {
                                            // RT
                                            statuses.add(status.getRetweetedStatus());
                                            Log.w("DEV", "new RT - " + status.getText() + "//  userId: " + StreamingService.this.userId + " // userName:  " + StreamingService.this.username);
                                            Notifs.showNotification(StreamingService.this,
                                                    StreamingService.this.username, NotifType.RETWEET,
                                                    status.getRetweetedStatus(), status.getUser());
                                        } else {
                                            Log.w("DEV", "new MENTION - " + status.getText() + "//  userId: " + StreamingService.this.userId + " // userName:  " + StreamingService.this.username);
                                            statuses.add(status);
                                            // The mention's id becomes the interactions group's
                                            // last id.
                                            Data.setLastTweetId(group, status.getId());
                                            Data.storeTweets(realm, statuses,
                                                    new Group(Group.Type.MENTIONS,
                                                    StreamingService.this.userId, 0,
                                                    Group.getTypeName(Group.Type.MENTIONS)));
                                            App.getBus().post(new StreamNewTweetEvent(status.getId(),
                                                    Group.Type.MENTIONS, StreamingService.this.userId));
                                            Notifs.showNotification(StreamingService.this,
                                                    StreamingService.this.username, NotifType.MENTION,
                                                    status, status.getUser());
                                        }
                                        // Closed before storeInteractions, which takes the service
                                        // context, not this Realm.
                                        realm.close();
                                        Interactions.storeInteractions(StreamingService.this, group, statuses, true);
                                        App.getBus().post(new Event.InteractionsUpdatedEvent(StreamingService.this.userId));
                                        // Returning keeps a matched status out of the timeline and
                                        // stops checking later entities.
                                        return;
                                    }
                                }
                            }
                            statuses.clear();
                            statuses.add(status);
                            // Non-mention statuses are stored under this account's timeline group,
                            // then announced with a TIMELINE event.
                            Data.storeTweets(realm, statuses,
                                    new Group(Group.Type.TIMELINE, StreamingService.this.userId, 0,
                                    Group.getTypeName(Group.Type.TIMELINE)));
                            realm.close();
                            App.getBus().post(new StreamNewTweetEvent(status.getId(), Group.Type.TIMELINE,
                                    StreamingService.this.userId));
                        }
                    });
                    // Starts the user stream; the listener above then receives its events.
                    twitterStream.user();

                    Toast.makeText(this, "Streaming active for @" + username, Toast.LENGTH_SHORT).show();
                    // Runs as a foreground service with the streaming notification; stopStreaming
                    // removes it with stopForeground(true).
                    startForeground(34651, Notifs.buildStreamingNotification(this, username));
                }
            }
        }
    }

    /**
     * Adds no user_id extra, so onStartCommand sets userId to 0 and the active account is used.
     */
    private static void sendStartCommand(Context context) {
        Intent intent = new Intent(context, StreamingService.class);
        intent.setAction("start_streaming");
        context.startService(intent);
    }

    /**
     * No-op when no stream is open. Listeners are cleared before shutdown, and the static
     * reference is cleared so isStreaming reports false and the next start builds a new stream.
     */
    public void stopStreaming() {
        synchronized (this) {
            if (twitterStream != null) {
                stopForeground(true);
                Toast.makeText(this, "Streaming stopped", Toast.LENGTH_SHORT).show();
                twitterStream.clearListeners();
                twitterStream.shutdown();
                twitterStream = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not offered.
        return null;
    }

    @Override
    public void onCreate() {
        // One background-priority thread handles every start and stop message in arrival order.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.looper = thread.getLooper();
        this.serviceHandler = new ServiceHandler(this.looper);
    }

    @Override
    public void onDestroy() {
        // Closes the stream if the service is destroyed without a stop command, and ends the
        // handler thread; onCreate starts a new one.
        stopStreaming();
        looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any action other than start becomes a stop message.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // sendStartCommand adds no "user_id" extra, so such starts set 0 here and use the
            // default account. An open stream keeps the account it was opened for.
            if ("start_streaming".equals(action) && !isStreaming()) {
                userId = intent.getLongExtra("user_id", 0);
            }
        }
        Message msg = serviceHandler.obtainMessage();
        // startId goes along so the stop branch can call stopSelf(startId).
        msg.arg1 = startId;
        msg.what = "start_streaming".equals(action) ?
                ServiceHandler.START_STREAMING :
                ServiceHandler.STOP_STREAMING;
        serviceHandler.sendMessage(msg);
        // Not restarted by the system after being killed.
        return START_NOT_STICKY;
    }

    /**
     * Runs on the handler thread; a what value other than the two constants is ignored.
     */
    private final class ServiceHandler extends Handler {

        public static final int START_STREAMING = 0;
        public static final int STOP_STREAMING  = 1;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_STREAMING:
                    startStreaming();
                    break;
                case STOP_STREAMING:
                    stopStreaming();
                    // stopSelf(startId) ends the service only if no newer start request arrived
                    // after this one.
                    stopSelf(msg.arg1);
                    break;
            }
        }
    }
}
