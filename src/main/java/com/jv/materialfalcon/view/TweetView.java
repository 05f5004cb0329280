/*
 * Inflates one tweet row and wires every button once in the constructor; each button passes the
 * current tweet to the MediaClickListener if one is set. bind fills the row and runs again
 * whenever the row is reused, so it resets every view it touches. lastReadId and the media
 * listener must be set before bind to take effect, and the gap listener after it. toggleFavorite
 * and setActionResult redraw only the counts and the like label.
 */
package com.jv.materialfalcon.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.util.TimeUtilities;
import com.jv.materialfalcon.util.TweetUtils;

import io.realm.Realm;

/**
 * One tweet row: author, avatar, time, text, retweeter, medias, counts and action buttons, plus a
 * "load more" row below it when a gap listener is set after bind.
 */
public class TweetView extends LinearLayout {

    /**
     * NORMAL rows show the elapsed time ("5m"), DETAIL rows the full time of the tweet.
     */
    public enum Type {
        NORMAL,
        DETAIL
    }

    public interface GapClickListener {
        /**
         * The "load more" row of the gap tweet at position: load the tweets between it and the
         * next row.
         */
        void onGapClick(Tweet tweet, int position);

        /**
         * The "load more" row of the bottom row: load the tweets older than tweet.
         */
        void onLoadMoreClick(Tweet tweet);
    }

    /**
     * Each method gets this view and the bound tweet; while no listener is set, these gestures do
     * nothing.
     */
    public interface MediaClickListener {
        void onAuthorClick(TweetView view, Tweet tweet);

        void onFavoriteClick(TweetView view, Tweet tweet);

        void onMediaClick(TweetView view, Tweet tweet, int mediaIndex);

        void onQuoteClick(TweetView view, Tweet tweet);

        void onShareClick(TweetView view, Tweet tweet);

        void onTweetClick(TweetView view, Tweet tweet);

        void onTweetLongClick(TweetView view, Tweet tweet);

        void onUserActionsClick(TweetView view, Tweet tweet);
    }

    private final TextView retweetedBy;
    private final View unreadMarker;
    private final ImageView profilePic;
    private final TextView authorName;
    private final TextView screenName;
    private final TextView time;
    private final TextView text;
    private final ViewGroup mediaContainer;
    private final TextView retweetCount;
    private final TextView favoriteCount;
    /**
     * Protected so StatsTweetView can switch the like button off after the base bind.
     */
    protected final TextView favorite;
    private final TextView gap;

    /**
     * The tweet from the last bind; every click handler reads it at click time, so it is null
     * until the first bind.
     */
    private Tweet tweet;
    private SettingsActivity.MediaSize mediaSize;
    /**
     * 0 means none was set, which hides the unread marker on every tweet.
     */
    private long lastReadId;
    private MediaClickListener mediaClickListener;
    private GapClickListener gapClickListener;
    // -1 marks the bottom row, which loads older tweets instead of filling a gap.
    private int gapPosition = -1;

    /**
     * Listeners are attached once and read the tweet and listener fields only when clicked, so
     * they keep working across rebinds.
     */
    public TweetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.view_tweet, this);
        retweetedBy = findViewById(R.id.retweeted_by);
        unreadMarker = findViewById(R.id.unread_marker);
        profilePic = findViewById(R.id.profile_pic);
        authorName = findViewById(R.id.author_name);
        screenName = findViewById(R.id.screen_name);
        time = findViewById(R.id.time);
        text = findViewById(R.id.text);
        mediaContainer = findViewById(R.id.media_container);
        retweetCount = findViewById(R.id.retweet_count);
        favoriteCount = findViewById(R.id.favorite_count);
        favorite = findViewById(R.id.favorite);
        gap = findViewById(R.id.gap);

        // Without a LinkMovementMethod, the clickable spans in the text would not receive taps.
        text.setMovementMethod(new LongClickLinkMovementMethod());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onTweetClick(TweetView.this, tweet);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onTweetLongClick(TweetView.this, tweet);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // Avatar and name share one listener, so both open the author.
        OnClickListener authorClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onAuthorClick(TweetView.this, tweet);
                }
            }
        };
        profilePic.setOnClickListener(authorClick);
        authorName.setOnClickListener(authorClick);
        favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onFavoriteClick(TweetView.this, tweet);
                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onShareClick(TweetView.this, tweet);
                }
            }
        });
        findViewById(R.id.quote).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onQuoteClick(TweetView.this, tweet);
                }
            }
        });
        findViewById(R.id.user_actions).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaClickListener != null) {
                    mediaClickListener.onUserActionsClick(TweetView.this, tweet);
                }
            }
        });
        gap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks only arrive while the gap row is visible, and that happens only after
                // setGapClickListenerAt has set the listener. A position of 0 or more is a gap
                // inside the list; -1 is the bottom row.
                if (gapPosition >= 0) {
                    gapClickListener.onGapClick(tweet, gapPosition);
                } else {
                    gapClickListener.onLoadMoreClick(tweet);
                }
            }
        });
    }

    /**
     * Rows are reused, so bind clears the gap listener; the adapter sets it again after bind.
     */
    public void bind(Tweet tweet, Type type, SettingsActivity.MediaSize mediaSize) {
        this.tweet = tweet;
        this.mediaSize = mediaSize;
        // gapPosition keeps its old value, which does no harm because the gap row only reappears
        // after a setter has written both fields.
        gapClickListener = null;
        gap.setVisibility(GONE);

        User author = tweet.getAuthor();
        authorName.setText(author.getName());
        screenName.setText(getContext().getString(R.string.view_screen_name, author.getScreenName()));
        Glide.with(getContext()).load(author.getProfilePicUrl())
                .apply(RequestOptions.circleCropTransform()).into(profilePic);

        long createdAt = tweet.getCreatedAt().getTime();
        time.setText(type == Type.DETAIL ? TimeUtilities.formatTweetTime(getContext(), createdAt)
                : TimeUtilities.formatElapsed(createdAt));
        text.setText(TweetUtils.createSpannedText(tweet));

        // A retweet whose retweeter is not loaded hides this line instead of showing a blank name.
        if (tweet.isRetweet() && tweet.getWhoRetweeted() != null) {
            retweetedBy.setText(getContext().getString(R.string.view_retweeted_by,
                    tweet.getWhoRetweeted().getName()));
            retweetedBy.setVisibility(VISIBLE);
        } else {
            retweetedBy.setVisibility(GONE);
        }

        // A fresh media view each time, as the slot layout depends on the media count.
        mediaContainer.removeAllViews();
        if (TweetUtils.hasMedias(tweet)) {
            // Takes the media listener set before this bind; setting a new one afterwards reaches
            // the media view only at the next bind.
            InlineMediaView inlineMediaView = InlineMediaView.Companion.create(getContext(),
                    mediaContainer, tweet.getMedias(), mediaClickListener, this);
            inlineMediaView.bind(tweet);
            // The inflated root is not attached; it is the top ancestor of its first slot.
            View root = inlineMediaView.getMediaItem(0).getRoot();
            // Stops where getParent is no longer a View, as it is for the detached root; adding a
            // view that still had a parent would throw.
            while (root.getParent() instanceof View) {
                root = (View) root.getParent();
            }
            mediaContainer.addView(root);
            mediaContainer.setVisibility(VISIBLE);
        } else {
            mediaContainer.setVisibility(GONE);
        }

        // For example, lastReadId 100 marks tweet 101 and leaves tweet 100 unmarked; INVISIBLE,
        // unlike GONE, keeps the marker's space either way.
        unreadMarker.setVisibility(lastReadId > 0 && tweet.getId() > lastReadId ? VISIBLE : INVISIBLE);
        // Reset on every bind; StatsTweetView switches it off again after calling super.bind.
        favorite.setEnabled(true);
        bindCounts();
    }

    /**
     * Counts and the like label come straight from the tweet, so they show whatever the model
     * holds now; this lets toggleFavorite and setActionResult redraw without a full bind.
     */
    private void bindCounts() {
        retweetCount.setText(getContext().getString(R.string.view_retweets, tweet.getRetweetCount()));
        favoriteCount.setText(getContext().getString(R.string.view_likes, tweet.getFavoriteCount()));
        favorite.setText(tweet.isFavoritededByUser() ? R.string.view_liked : R.string.view_like);
    }

    /**
     * Likes or unlikes the tweet (the original one for a retweet), locally and on the server.
     */
    public void toggleFavorite(Realm realm, long accountId) {
        // The server call targets the original tweet of a retweet, while the local update is given
        // the row's own tweet object.
        long tweetId = tweet.isRetweet() ? tweet.getRetweetedTweetId() : tweet.getId();
        // The like state read at this point decides whether to like or unlike.
        if (tweet.isFavoritededByUser()) {
            Data.removeFavorite(realm, accountId, tweet);
            TweetProvider.getInstance().unfavoriteAsync(getContext(), accountId, tweetId);
        } else {
            Data.addFavorite(realm, accountId, tweet);
            TweetProvider.getInstance().favoriteTweetAsync(getContext(), accountId, tweetId);
        }
        // Only the counts and the label are redrawn; the rest of the row keeps its last bind.
        bindCounts();
    }

    /**
     * Shows the outcome of an action run on this tweet (e.g. a retweet) and its new counts.
     */
    public void setActionResult(boolean success) {
        Toast.makeText(getContext(), success ? R.string.view_action_done : R.string.view_action_failed,
                Toast.LENGTH_SHORT).show();
        bindCounts();
    }

    /**
     * Tweets newer than lastReadId get the unread marker at the next bind.
     */
    public void setLastReadId(long lastReadId) {
        this.lastReadId = lastReadId;
    }

    /**
     * False on StatsTweetView rows, whose bind switches the like button off.
     */
    public boolean isFavoriteEnabled() {
        return favorite.isEnabled();
    }

    public View getProfilePic() {
        return profilePic;
    }

    public SettingsActivity.MediaSize getMediaSize() {
        return mediaSize;
    }

    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    public void setGapClickListener(GapClickListener gapClickListener) {
        setGapClickListenerAt(gapClickListener, -1);
    }

    /**
     * The only path that makes the gap row visible; it sets the listener and the position
     * together.
     */
    public void setGapClickListenerAt(GapClickListener gapClickListener, int position) {
        this.gapClickListener = gapClickListener;
        this.gapPosition = position;
        gap.setVisibility(VISIBLE);
    }

    /**
     * LinkMovementMethod whose links also take a long press: held past the long-press timeout, a
     * TweetUtils.LongClickableSpan gets onLongClick, and the release then clicks nothing. One per
     * text view, as it keeps the pending press.
     */
    private static class LongClickLinkMovementMethod extends LinkMovementMethod {
        /**
         * The delayed long-press runnable for the current press; null before the first press on a
         * long-clickable link.
         */
        private Runnable pendingLongClick;
        /**
         * Set when the long press fires, so the following ACTION_UP is swallowed instead of
         * clicking the link.
         */
        private boolean longClicked;

        @Override
        public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            // Any event except a move cancels a waiting long press, such as an up before the
            // timeout; moves leave it pending.
            if (action != MotionEvent.ACTION_MOVE) {
                widget.removeCallbacks(pendingLongClick);
            }
            // A down starts a fresh press. An up after a fired long press clears the link
            // highlight and returns before super, so the link's onClick never runs.
            if (action == MotionEvent.ACTION_DOWN) {
                longClicked = false;
            } else if (longClicked && action == MotionEvent.ACTION_UP) {
                Selection.removeSelection(buffer);
                return true;
            }
            // On down, super selects the link under the finger; on up, it calls that span's
            // onClick.
            boolean handled = super.onTouchEvent(widget, buffer, event);
            if (action == MotionEvent.ACTION_DOWN) {
                // A down event on a link selects it.
                final TweetUtils.LongClickableSpan[] spans = buffer.getSpans(Selection.getSelectionStart(buffer),
                        Selection.getSelectionEnd(buffer), TweetUtils.LongClickableSpan.class);
                // Only the first long-clickable span in the selection is used; plain clickable
                // spans get no long press.
                if (spans.length > 0) {
                    pendingLongClick = new Runnable() {
                        @Override
                        public void run() {
                            longClicked = true;
                            spans[0].onLongClick(widget);
                        }
                    };
                    // Fires after the system long-press timeout unless a later non-move event
                    // removes it first.
                    widget.postDelayed(pendingLongClick, ViewConfiguration.getLongPressTimeout());
                }
            }
            return handled;
        }
    }
}
