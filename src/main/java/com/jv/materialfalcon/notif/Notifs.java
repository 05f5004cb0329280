/*
 * Builds and posts the app's notifications: interaction summaries from a refresh, unread counts
 * per column, direct messages, events from streaming, and the ongoing streaming notice. Every
 * builder uses MAIN_CHANNEL_ID, which createNotificationChannel must register before notifications
 * can appear on Android O and later. Each kind is posted under a fixed id, or a per-column id, so
 * a newer post replaces the older one of the same kind. Streamed events collect in a static list
 * that grows with every call until cancelNotifications clears it. Sound and vibration come from
 * applyNotificationDefaults, and loadAvatarBitmap fetches large-icon avatars synchronously.
 */
package com.jv.materialfalcon.notif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.DMConversationActivity;
import com.jv.materialfalcon.activity.MainActivity;
import com.jv.materialfalcon.activity.ProfileActivity;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.activity.TweetComposerActivity;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.util.TweetUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;

public class Notifs {

    /**
     * The same id is used by every builder here and by the channel created in
     * createNotificationChannel.
     */
    public static final String MAIN_CHANNEL_ID = "main_channel_id";

    /**
     * Fixed ids mean a new notification of the same kind replaces the one already shown.
     */
    private static final int RETWEETS_FAVS_NOTIF_ID = 13337;
    /**
     * Column ids are this base plus the column position; for example, position 2 gives 3426.
     */
    private static final int COLUMN_NOTIF_BASE_ID = 3424;
    private static final int DM_NOTIF_ID = 12229;

    /**
     * Holds every streamed event since the last cancelNotifications; each new stream notification
     * redraws all of them.
     */
    private static List<NotifHolder> notifications = new ArrayList<>();

    private static Bitmap loadAvatarBitmap(Context context, String avatarUrl) {
        Bitmap bitmap;
        try {
            // submit().get() blocks the calling thread until Glide finishes loading and
            // circle-cropping the image.
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .submit()
                    .get();
        } catch (Exception e) {
            // Any failure yields null, and callers then leave out the large icon.
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Cancel all notifications
     *
     * @param context android context
     */
    public static void cancelNotifications(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from
                (context);

        // Cancels only the interactions notification, the column at position 0 and the stream
        // notification; the direct-message notification and columns at other positions stay.
        notificationManager.cancel(RETWEETS_FAVS_NOTIF_ID);

        // Clear the first column notification
        notificationManager.cancel(COLUMN_NOTIF_BASE_ID);

        // The same id that the stream showNotification posts under.
        notificationManager.cancel(13338);

        // Clearing the list makes the next streamed event start a fresh list.
        notifications.clear();
    }

    /**
     * Shows the notification
     */
    private static void showNotification(Context context, Notification notification, int
            notificationId) {
        // Notifying with an id already shown replaces that notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }

    private static void applyRingtone(Context context, NotificationCompat.Builder notifBuilder) {
        try {
            // Any exception while reading or parsing the ringtone setting falls back to the
            // default sound.
            notifBuilder.setSound(Uri.parse(SettingsActivity.getNotifRingtone(context)));
        } catch (Exception e) {
            notifBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
    }

    public static void showInteractionsNotification(Context context, Realm realm, List<Tweet>
            tweets) {

        // The method only returns here when both kinds are off; each kind's own setting is checked
        // again later.
        if (!SettingsActivity.areInteractionNotifsEnabled(context) && !SettingsActivity.areMentionNotifsEnabled(context)) {
            return;
        }

        final NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context,
                MAIN_CHANNEL_ID);

        // opening the notification shows the main screen with the drawer open
        Intent notifIntent = new Intent(context, MainActivity.class);
        // Clearing the task starts MainActivity fresh when the notification is opened.
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notifIntent.putExtra("extra_show_drawer", true);

        // Request code 0 with FLAG_UPDATE_CURRENT: equal intents for the same activity and code
        // share one PendingIntent, and a later one overwrites its extras. Column notifications
        // use their notification id as the code, so each keeps its own page.
        PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, notifIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // overridden by the author of a single mention
        User avatarUser = Data.getActiveAccount(realm).getUser();


        // we try to display more info in inbox style
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // These stay empty unless one of the branches below fills them.
        String notifTitle = "";
        String notifText = "";

        // A null or empty list returns without posting anything.
        if (tweets != null && tweets.size() != 0) {
            if (tweets.size() == 1) {
                final Tweet singleTweet = tweets.get(0);

                // Tweet types are stored as enum ordinals, so the comparison uses ordinal().
                if (singleTweet.getType() == TweetType.MENTION.ordinal()) {

                    notifTitle = singleTweet.getAuthor().getName();

                    notifText = TweetUtils.createSpannedText(singleTweet).toString();
                    avatarUser = singleTweet.getAuthor();

                    // Create reply action
                    Intent replyIntent = TweetComposerActivity.createIntent(context, singleTweet.getId(),
                            null, 0L);
                    // The reply, profile and content intents target different activities, so they
                    // stay separate PendingIntents despite sharing request code 0.
                    PendingIntent replyPendingIntent = PendingIntent.getActivity
                            (context, 0, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notifBuilder.addAction(R.drawable.ic_reply_grey600_24dp, "Reply",
                            replyPendingIntent);

                    // Create profile action
                    Intent profileIntent = ProfileActivity.createIntent(context,
                            avatarUser.getScreenName());
                    PendingIntent profilePendingIntent = PendingIntent.getActivity
                            (context, 0, profileIntent, PendingIntent
                                    .FLAG_UPDATE_CURRENT);
                    notifBuilder.addAction(R.drawable.ic_person_grey600_24dp, "Profile",
                            profilePendingIntent);

                    // A null inbox style selects the big-text layout with the author's avatar
                    // further down.
                    inboxStyle = null;

                    // make sure it's alerting since it's a mention
                    notifBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

                    // Checked after the builder is set up; with mention notifications off, a
                    // single mention posts nothing even when interaction notifications are on.
                    if (!SettingsActivity.areMentionNotifsEnabled(context)) {
                        return;
                    }

                } else if (singleTweet.getType() == TweetType.STAT.ordinal()) {
                    notifTitle = "New interactions";

                    String retweetsText = "";
                    if (singleTweet.getDiffRT() != 0) {
                        // A change of 3 becomes "+3 retweets" and -2 becomes "-2 retweets"; a
                        // change of 0 adds neither text nor a line.
                        retweetsText = (singleTweet.getDiffRT() > 0 ? "+" : "") + singleTweet.getDiffRT() + " retweets";
                        inboxStyle.addLine(new StringBuilder().append(singleTweet.getDiffRT() > 0 ? "+" + singleTweet.getDiffRT() : singleTweet.getDiffRT() + "").append(" retweets").toString());
                    }
                    
                    if(singleTweet.getDiffFAV() != 0){
                        // The comma is added only when a retweet part exists; RT +3 and FAV -1
                        // give "+3 retweets, -1 likes".
                        String takeComma = TextUtils.isEmpty(retweetsText) ? "" : ", ";
                        retweetsText += takeComma + (singleTweet.getDiffFAV() > 0 ? "+" : "") +
                                singleTweet.getDiffFAV()
                                + " likes";

                        inboxStyle.addLine(new StringBuilder().append(singleTweet.getDiffFAV() > 0 ? "+" + singleTweet.getDiffFAV() : singleTweet.getDiffFAV() + "").append(" likes").toString());
                    }

                    notifText = retweetsText;
                    inboxStyle.setSummaryText("@" + avatarUser.getScreenName());

                    notifBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                    // A single stat tweet follows only the interaction setting.
                    if (!SettingsActivity.areInteractionNotifsEnabled(context)) {
                        return;
                    }
                }

            } else {
                // if we have more than one interaction, then we can look closer to the 
                // tweets and see how many of them are a mention
                int mentionCount = 0;

                // Every tweet that is not a mention counts as an interaction; for example, 5
                // tweets with 2 mentions give the lines "2 mentions." and "3 interactions." and
                // the text "2 mentions. 3 interactions."
                for (Tweet tweet : tweets) {
                    if (tweet.getType() == TweetType.MENTION.ordinal()) {
                        mentionCount++;
                    }
                }

                if (mentionCount > 0) {
                    inboxStyle.addLine(mentionCount + " mentions.");
                }

                if (tweets.size() - mentionCount > 0) {
                    inboxStyle.addLine((tweets.size() - mentionCount) + " interactions.");
                }

                String secondLine = "";

                String mentionString = mentionCount > 0 ? mentionCount + " mentions. " : "";
                secondLine += mentionString;

                secondLine += tweets.size() - mentionCount > 0 ? (tweets.size() - mentionCount) +
                        " interactions." : "";

                notifTitle = "New interactions";
                notifText = secondLine;

                inboxStyle.setSummaryText("@" + avatarUser.getScreenName());

                notifBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                // With no mentions, the interaction setting decides; at least one mention means
                // the notification is posted.
                if (mentionCount == 0 && !SettingsActivity.areInteractionNotifsEnabled(context)) {
                    return;
                }

            }

        } else {
            return;
        }

        // The steps below are shared by every case that got past the checks above.
        notifBuilder.setSmallIcon(R.drawable.ic_notif);

        // Tapping the notification dismisses it.
        notifBuilder.setAutoCancel(true);

        notifBuilder.setContentIntent(notifPendingIntent);

        notifBuilder.setContentTitle(notifTitle);
        notifBuilder.setTicker(notifText);
        notifBuilder.setContentText(notifText);

        notifBuilder.setColor(context.getResources().getColor(R.color.actionBarColor));

        // apply sound settings
        applyNotificationDefaults(context, notifBuilder);


        // Stat tweets and lists of several tweets use the inbox layout; a single mention uses big
        // text with an avatar.
        if (inboxStyle != null) {
            // with the inbox style, we can set a title and summary text
            inboxStyle.setBigContentTitle(notifTitle);
            notifBuilder.setStyle(inboxStyle);
        } else {
            // fetch the user avatar
            Bitmap avatarBitmap = loadAvatarBitmap(context, avatarUser.getProfilePicUrl());

            // set the avatar as large icon
            if (avatarBitmap != null) {
                notifBuilder.setLargeIcon(avatarBitmap);
            }

            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat
                    .BigTextStyle();

            bigTextStyle.bigText(notifText);
            bigTextStyle.setBigContentTitle(notifTitle);

            notifBuilder.setStyle(bigTextStyle);
        }

        // trigger the notif
        showNotification(context, notifBuilder.build(), RETWEETS_FAVS_NOTIF_ID);
    }

    /**
     * Posts the unread notice for one column under an id based on its position, so each column
     * keeps one notification that newer refreshes replace.
     */
    public static void showColumnNotification(Context context, Realm realm, List<Tweet> tweets, Group group) {
        final NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, MAIN_CHANNEL_ID);

        // Unlike the other content intents, this one sets no task flags.
        Intent notifIntent = new Intent(context, MainActivity.class);

        // Go to the specific page too
        notifIntent.putExtra("extra_page_position", group.getPosition());

        // Pending intent
        PendingIntent notifPendingIntent = PendingIntent.getActivity(context,
                COLUMN_NOTIF_BASE_ID + group.getPosition(), notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // screen name of the column owner
        final long currentUserId = group.getOwnerId();
        // The owner's user record must exist in the realm, because the result is used without a
        // null check.
        final String currentUserName = Data.getUserById(realm, currentUserId).getScreenName();
        notifBuilder.setSubText("@" + currentUserName);

        // avatar of the column's user, or of the owner
        User avatarUser = Data.getUserById(realm, group.getType() == Group.Type.USER_TIMELINE ? group
                .getId() : currentUserId);

        String notifTitle = group.getLabel();
        // The title is the column label and the text is the count; 7 tweets give "7 unread
        // tweets".
        String notifText = tweets.size() + " unread tweets";

        // A single tweet shows its author and text instead, along with the author's avatar.
        if (tweets.size() == 1) {
            final Tweet singleTweet = tweets.get(0);

            notifTitle = singleTweet.getAuthor().getName();

            notifText = TweetUtils.createSpannedText(singleTweet).toString();
            avatarUser = singleTweet.getAuthor();
        }

        notifBuilder.setSmallIcon(R.drawable.ic_notif);

        notifBuilder.setAutoCancel(true);

        notifBuilder.setContentIntent(notifPendingIntent);

        notifBuilder.setContentTitle(notifTitle);
        notifBuilder.setContentText(notifText);

        notifBuilder.setColor(context.getResources().getColor(R.color.actionBarColor));

        // apply sound settings
        // if the column notification is muted, don't do anything
        if (!SettingsActivity.isColumnNotifMuted(context, group)) {
            // A muted column still posts its notification, only without sound or vibration.
            applyNotificationDefaults(context, notifBuilder);
        }

        // For user-timeline columns the avatar defaults to that timeline's user, otherwise to the
        // owner, unless a single tweet replaced it.
        Bitmap avatarBitmap = loadAvatarBitmap(context, avatarUser.getProfilePicUrl());

        // set the avatar as large icon
        if (avatarBitmap != null) {
            notifBuilder.setLargeIcon(avatarBitmap);
        }

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText(notifText);
        bigTextStyle.setBigContentTitle(notifTitle);

        notifBuilder.setStyle(bigTextStyle);

        // one notification per column position
        showNotification(context, notifBuilder.build(), COLUMN_NOTIF_BASE_ID + group
                .getPosition());

    }

    public static void showDirectMessageNotification(Context context, Realm realm, DirectMessage
            message, long currentUserId) {
        final NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, MAIN_CHANNEL_ID);

        // screen name of the receiving account
        final Account currentAccount = Data.getAccount(realm, currentUserId);
        // The subtext is set only when both the account and its user are found.
        if (currentAccount != null) {
            final User currentUser = currentAccount.getUser();

            if (currentUser != null) {
                final String currentUserName = currentUser.getScreenName();
                notifBuilder.setSubText("@" + currentUserName);
            }
        }

        // Set what happens when the user open the notification, he is sent to the conversation
        // section
        Intent notifIntent = new Intent(context, DMConversationActivity.class);
        // These extras identify the conversation to open; because the request code is 0 with
        // FLAG_UPDATE_CURRENT, a newer direct message rewrites them.
        notifIntent.putExtra("user_id", currentUserId);
        notifIntent.putExtra("user_with_convo_id", message.getSenderId());
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, notifIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The sender must exist in the realm, because its name and picture are read without a null
        // check.
        User sender = Data.getUserById(realm, message.getSenderId());
        String notifTitle = sender.getName();
        String notifText = message.getText();

        // Direct messages use their own small icon, unlike the other notifications here.
        notifBuilder.setSmallIcon(R.drawable.ic_email_white_24dp);

        notifBuilder.setAutoCancel(true);

        notifBuilder.setContentIntent(notifPendingIntent);

        notifBuilder.setContentTitle(notifTitle);
        notifBuilder.setContentText(notifText);

        // High priority is set so direct messages alert.
        notifBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notifBuilder.setColor(context.getResources().getColor(R.color.actionBarColor));

        // apply sound settings
        applyNotificationDefaults(context, notifBuilder);

        Bitmap avatarBitmap = loadAvatarBitmap(context, sender.getProfilePicUrl());

        // set the avatar as large icon
        if (avatarBitmap != null) {
            notifBuilder.setLargeIcon(avatarBitmap);
        }

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText(notifText);
        bigTextStyle.setBigContentTitle(notifTitle);

        notifBuilder.setStyle(bigTextStyle);

        // A fixed id means only the newest direct message is shown.
        showNotification(context, notifBuilder.build(), DM_NOTIF_ID);
    }

    /**
     * Adds one streamed event to the ones shown since the last cancelNotifications and shows them
     * all inbox-style, a line per event, under id 13338.
     */
    public static void showNotification(Context context, String username, NotifType type, twitter4j.Status
            status, twitter4j.User user) {
        // Mentions follow the mention setting, every other event the interactions setting.
        if (type == NotifType.MENTION ? !SettingsActivity.areMentionNotifsEnabled(context)
                : !SettingsActivity.areInteractionNotifsEnabled(context)) {
            // A disabled event type returns before being added, so it never appears in later lists
            // either.
            return;
        }

        // Added before building, so the list holds every enabled event since the last clear,
        // including this one.
        notifications.add(new NotifHolder(type, status, user));

        final NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context,
                MAIN_CHANNEL_ID);

        // opening the notification shows the main screen with the drawer open
        Intent notifIntent = new Intent(context, MainActivity.class);
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifIntent.putExtra("extra_show_drawer", true);
        PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, notifIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String notifText = "";
        // Each event adds one line; after the loop, notifText holds the newest event's line, which
        // becomes the ticker and collapsed text. For example, a follow by @a and then a like by @b
        // show both lines, with "@b liked your tweet" collapsed.
        for (NotifHolder holder : notifications) {
            notifText = getNotifLine(holder);
            inboxStyle.addLine(notifText);
        }

        String notifTitle = "New interactions";

        notifBuilder.setSmallIcon(R.drawable.ic_notif);

        notifBuilder.setAutoCancel(true);

        notifBuilder.setContentIntent(notifPendingIntent);

        notifBuilder.setContentTitle(notifTitle);
        notifBuilder.setTicker(notifText);
        notifBuilder.setContentText(notifText);

        // The priority follows only the newest event's type.
        notifBuilder.setPriority(type == NotifType.MENTION ? NotificationCompat.PRIORITY_HIGH
                : NotificationCompat.PRIORITY_DEFAULT);

        notifBuilder.setColor(context.getResources().getColor(R.color.actionBarColor));

        // apply sound settings
        applyNotificationDefaults(context, notifBuilder);

        inboxStyle.setBigContentTitle(notifTitle);
        // The summary shows the streaming account's name passed in by the caller.
        inboxStyle.setSummaryText("@" + username);
        notifBuilder.setStyle(inboxStyle);

        // Posted under the same id that cancelNotifications removes.
        showNotification(context, notifBuilder.build(), 13338);
    }

    /**
     * One line naming the event, for example "@user liked your tweet".
     */
    private static String getNotifLine(NotifHolder holder) {
        // The event's user must be non-null, because its screen name is read directly.
        String name = "@" + holder.getUser().getScreenName();
        switch (holder.getType()) {
            case MENTION:
                return name + " mentioned you";
            case FOLLOW:
                return name + " followed you";
            case FAVORITE:
                return name + " liked your tweet";
            case RETWEET:
                return name + " retweeted your tweet";
            case QUOTE:
                return name + " quoted your tweet";
            case FAVORITED_RETWEET:
                return name + " liked your retweet";
            default:
                // Any type not listed above gets this line.
                return name + " retweeted your retweet";
        }
    }

    /**
     * Ongoing, low-priority notification that StreamingService shows while it runs in the
     * foreground.
     */
    public static Notification buildStreamingNotification(Context context, String username) {
        final NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context,
                MAIN_CHANNEL_ID);

        Intent notifIntent = new Intent(context, MainActivity.class);
        // Only built and returned here; posting the notification is left to the caller.
        PendingIntent notifPendingIntent = PendingIntent.getActivity(context, 0, notifIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notifBuilder.setSmallIcon(R.drawable.ic_notif);

        // An ongoing notification cannot be swiped away by the user.
        notifBuilder.setOngoing(true);

        notifBuilder.setContentIntent(notifPendingIntent);

        notifBuilder.setContentTitle("Streaming active");
        notifBuilder.setContentText("@" + username);

        notifBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

        notifBuilder.setColor(context.getResources().getColor(R.color.actionBarColor));

        return notifBuilder.build();
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android O; earlier versions skip this, and NotificationCompat
        // ignores the channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(MAIN_CHANNEL_ID, name,
                    importance);
            channel.setDescription(description);

            channel.enableVibration(SettingsActivity.isNotifVibrationEnabled(context));
            // With sound off, the channel drops to low importance, which makes no sound. Once
            // registered, Android no longer lets the app change a channel's importance, sound or
            // vibration.
            channel.setImportance(SettingsActivity.isNotifSoundEnabled(context) ? importance : NotificationManager.IMPORTANCE_LOW);

            // an invalid ringtone setting is ignored
            try {
                // An empty AudioAttributes is passed with the ringtone.
                channel.setSound(Uri.parse(SettingsActivity.getNotifRingtone(context)), new AudioAttributes.Builder().build());
            } catch (Exception ignored) {

            }

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager
                    .class);

            // The manager is null-checked before registering.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Set the default ringtone/sound and vibration pattern
     */
    public static void applyNotificationDefaults(Context context, NotificationCompat.Builder
            builder) {
        // With both sound and vibration enabled, the ringtone is set and vibration is added as a
        // default; with neither enabled, the builder gets no sound or vibration settings.
        if (SettingsActivity.isNotifSoundEnabled(context) && SettingsActivity.isNotifVibrationEnabled(context)) {
            // apply both sound and vibrate settings
            applyRingtone(context, builder);
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        } else if (SettingsActivity.isNotifSoundEnabled(context)) {
            // apply sound only
            applyRingtone(context, builder);
        } else if (SettingsActivity.isNotifVibrationEnabled(context)) {
            // apply vibrate only
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
    }

}
