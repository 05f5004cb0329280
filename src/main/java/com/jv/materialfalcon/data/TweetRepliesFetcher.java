/*
 * Finds the tweets in which a user replied to a given status, by reading that user's own timeline.
 * One call to the Twitter client fetches a single page. The statuses in it are filtered by reply
 * target and by author, so retweets and replies from other users are dropped.
 */
package com.jv.materialfalcon.data;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Finds the replies an author made to one of his own tweets.
 */
public class TweetRepliesFetcher {

    /**
     * Reads the author's timeline since the status and keeps his tweets that reply to it.
     */
    public List<Status> fetchReplies(Twitter twitter, String screenName, long statusId) throws TwitterException {
        List<Status> replies = new ArrayList<>();
        // Page 1 with up to 200 tweets, sinceId set to the status, so only tweets newer than it
        // are read and later ones past 200 are never seen.
        Paging paging = new Paging(1, 200, statusId);
        for (Status status : twitter.getUserTimeline(screenName, paging)) {
            if (status.getInReplyToStatusId() == statusId
                    && screenName.equalsIgnoreCase(status.getUser().getScreenName())) {
                replies.add(status);
            }
        }
        return replies;
    }
}
