/*
 * Reuses TweetView's binding and then changes the row afterwards, so its settings override those
 * of the base bind.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.widget.TextView;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.model.Tweet;

/**
 * An interactions row: the account's own tweet with its new retweets and likes, e.g.
 * "+2 retweets, +3 likes". Its like button is off, so a like gesture runs the configured action.
 */
public class StatsTweetView extends TweetView {

    private final TextView stats;

    public StatsTweetView(Context context) {
        super(context);
        stats = findViewById(R.id.stats);
    }

    @Override
    public void bind(Tweet tweet, Type type, SettingsActivity.MediaSize mediaSize) {
        super.bind(tweet, type, mediaSize);
        // The retweet and like differences fill the format's two arguments, in that order.
        stats.setText(getContext().getString(R.string.view_stats, tweet.getDiffRT(), tweet.getDiffFAV()));
        stats.setVisibility(VISIBLE);
        // Must follow super.bind, which enables the like button on every bind.
        favorite.setEnabled(false);
    }
}
