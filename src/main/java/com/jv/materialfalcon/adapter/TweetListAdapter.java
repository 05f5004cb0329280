/*
 * Backs a RecyclerView of tweets and keeps its own copy of the list, which callers grow by
 * prepending, appending or inserting after a position, or replace through replaceTweets and
 * resetTweets. Each row is a TweetView: view type 0 is a plain tweet, 1 is a stats tweet in an
 * interactions group, and 2 is a gap marker when a gap listener is present. Stats positions are
 * cached by findStatPositions, which only the constructor and resetTweets call, and
 * getItemViewType reads that cache. Binding passes the shared last-read id, display type and media
 * size to each view.
 */
package com.jv.materialfalcon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.view.StatsTweetView;
import com.jv.materialfalcon.view.TweetView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TweetListAdapter extends RecyclerView.Adapter {

    private final List<Tweet> tweets;
    private final TweetView.MediaClickListener mediaClickListener;
    private final TweetView.GapClickListener gapClickListener;
    private final Context context;
    private TweetView.Type type;
    private long lastReadId;
    private SettingsActivity.MediaSize mediaSize;
    /**
     * Holds indices into tweets of the stats rows as of the last findStatPositions call; other
     * list changes leave it as it was.
     */
    private List<Integer> statPositions;

    public TweetListAdapter(Context context, List<Tweet> tweets,
                            TweetView.MediaClickListener mediaClickListener,
                            TweetView.GapClickListener gapClickListener,
                            TweetView.Type type, SettingsActivity.MediaSize mediaSize) {
        this.tweets = new ArrayList<>(tweets);
        this.context = context;
        this.mediaClickListener = mediaClickListener;
        this.gapClickListener = gapClickListener;
        this.type = type;
        this.mediaSize = mediaSize;
        findStatPositions(this.tweets);
    }

    private void findStatPositions(List<Tweet> copy) {
        statPositions = new ArrayList<>();
        for (int i = 0; i < copy.size(); i++) {
            Tweet tweet = copy.get(i);
            if (tweet != null
                    && tweet.getGroupType() == Group.Type.INTERACTIONS.ordinal()
                    && tweet.getType() == TweetType.STAT.ordinal()) {
                statPositions.add(i);
            }
        }
    }

    public Tweet getTweet(int position) {
        Tweet tweet;
        // Positions out of range, including negative ones, return null instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            tweet = tweets.get(position);
        } else {
            tweet = null;
        }
        return tweet;
    }

    public List<Tweet> getTweets() {
        // Returns the internal list itself, so changes made by the caller reach the adapter
        // without any notification.
        return tweets;
    }

    public void insertTweets(int position, List<Tweet> tweets) {
        // New tweets go after position, so position must be before the last item; with 5 tweets,
        // position 3 inserts at index 4, while position 4 is ignored.
        if (position < this.tweets.size() - 1 && !tweets.isEmpty()) {
            this.tweets.addAll(position + 1, tweets);
            notifyDataSetChanged();
        }
    }

    public void setLastReadId(long lastReadId) {
        this.lastReadId = lastReadId;
    }

    public void setMediaSize(SettingsActivity.MediaSize mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void prependTweets(Realm realm, List<Tweet> tweets) {
        if (!tweets.isEmpty() && !this.tweets.isEmpty()) {
            // After the batch is added at the front, the last prepended tweet sits next to the
            // current first tweet.
            Tweet lastPrependedTweet = tweets.get(tweets.size() - 1);
            Tweet firstTweet = this.tweets.get(0);
            // A large batch spanning more than ten minutes may leave tweets out, so mark a gap.
            if (gapClickListener != null && tweets.size() > 150
                    && lastPrependedTweet.getCreatedAt().getTime() - firstTweet.getCreatedAt().getTime() >
                    TimeUnit.MINUTES.toMillis(10)) {
                realm.beginTransaction();
                // The GAP type set here is what makes getItemViewType return 2 for this row.
                lastPrependedTweet.setType(TweetType.GAP.ordinal());
                realm.commitTransaction();
            }
            this.tweets.addAll(0, tweets);
            // Only the inserted range is notified, so existing rows are not rebound.
            notifyItemRangeInserted(0, tweets.size());
        }
    }

    public void appendTweets(List<Tweet> tweets) {
        if (tweets != null && !tweets.isEmpty()) {
            this.tweets.addAll(tweets);
            notifyDataSetChanged();
        }
    }

    public void removeTweet(int position) {
        tweets.remove(position);
        notifyItemRemoved(position);
    }

    public void replaceTweets(List<Tweet> tweets) {
        this.tweets.clear();
        this.tweets.addAll(tweets);
        notifyDataSetChanged();
    }

    public void resetTweets(List<Tweet> tweets) {
        this.tweets.clear();
        this.tweets.addAll(tweets);
        // Unlike replaceTweets, this call recomputes the stats positions, using the caller's list,
        // whose indices match the new copy.
        findStatPositions(tweets);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stats rows take priority over the gap check.
        if (!statPositions.isEmpty() && statPositions.contains(position)) {
            return 1;
        }
        int type;
        // Without a gap listener, a GAP tweet is shown as an ordinary tweet of type 0.
        if (gapClickListener != null && tweets.get(position).getType() == TweetType.GAP.ordinal()) {
            type = 2;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TweetViewHolder) {
            TweetViewHolder tweetHolder = (TweetViewHolder) holder;
            Tweet tweet = tweets.get(position);
            tweetHolder.getTweetView().setLastReadId(lastReadId);
            tweetHolder.bind(tweet, type, mediaSize);
            if (getItemViewType(position) == 2) {
                tweetHolder.setGapListenerAt(gapClickListener, position);
            }
            // The last row also gets the listener through setGapListener, without a position,
            // whatever its view type.
            if (position == getItemCount() - 1
                    && gapClickListener != null) {
                tweetHolder.setGapListener(gapClickListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TweetView view;
        switch (viewType) {
            case 0:
            // Gap rows use a plain TweetView; the gap behavior comes from the listener set at bind
            // time.
            case 2:
                view = new TweetView(context);
                break;
            case 1:
                view = new StatsTweetView(context);
                break;
            default:
                view = null;
        }
        TweetViewHolder viewHolder = new TweetViewHolder(view);
        view.setMediaClickListener(mediaClickListener);
        // The holder is stored as the view's tag, so code that holds only the view can reach its
        // holder.
        view.setTag(viewHolder);
        return viewHolder;
    }

    private class TweetViewHolder extends RecyclerView.ViewHolder {

        public TweetViewHolder(TweetView view) {
            super(view);
        }

        public TweetView getTweetView() {
            return (TweetView) itemView;
        }

        public void bind(Tweet tweet, TweetView.Type type, SettingsActivity.MediaSize mediaSize) {
            getTweetView().bind(tweet, type, mediaSize);
        }

        public void setGapListener(TweetView.GapClickListener gapListener) {
            getTweetView().setGapClickListener(gapListener);
        }
        public void setGapListenerAt(TweetView.GapClickListener gapClickListener, int position) {
            getTweetView().setGapClickListenerAt(gapClickListener, position);
        }
    }

}
