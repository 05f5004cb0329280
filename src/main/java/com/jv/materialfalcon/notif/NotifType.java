/*
 * Kinds of account activity that can raise a notification.
 */
package com.jv.materialfalcon.notif;

public enum NotifType {
    MENTION,
    FOLLOW,
    FAVORITE,
    RETWEET,
    QUOTE,
    FAVORITED_RETWEET,
    RETWEETED_RETWEET
}
