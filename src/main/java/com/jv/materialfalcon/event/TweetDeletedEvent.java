/*
 * Carries the deleted tweet's id; TweetListFragment reloads on any such event.
 */
package com.jv.materialfalcon.event;

/**
 * Posted when a tweet was marked deleted.
 */
public class TweetDeletedEvent {
    public final long tweetId;

    public TweetDeletedEvent(long tweetId) {
        this.tweetId = tweetId;
    }
}
