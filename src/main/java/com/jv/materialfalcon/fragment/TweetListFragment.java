/*
 * Shows one column, either the stored tweets of a group or a DM inbox. Both are backed by a Realm
 * instance that lives from onCreate to onDestroy. Fetches run through Tasks and store results with
 * Data before the adapter is refreshed. Gap and load-more clicks go through fetchOlder, which the
 * loading flag limits to one at a time. While the view exists the fragment listens on the bus and
 * reloads on the main thread for new streamed tweets, deletions and interaction updates.
 */
package com.jv.materialfalcon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.adapter.DMListAdapter;
import com.jv.materialfalcon.adapter.TweetListAdapter;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.Prefs;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.TweetType;
import com.jv.materialfalcon.event.Event;
import com.jv.materialfalcon.event.TweetDeletedEvent;
import com.jv.materialfalcon.streaming.StreamNewTweetEvent;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.InteractionsRefreshHelper;
import com.jv.materialfalcon.tasks.Tasks;
import com.jv.materialfalcon.util.TweetUtils;
import com.jv.materialfalcon.view.TweetView;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Status;

/**
 * One column: the stored tweets of its group, or the inbox for a DM group. Pull to refresh
 * fetches new ones; gap and bottom rows load older ones.
 */
public class TweetListFragment extends Fragment {

    private static final String TAG = "TweetListFragment";

    /**
     * Bound to the main looper so bus callbacks can hand reloads to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built once from the arguments by getGroup and reused afterwards.
     */
    private Group group;
    /**
     * Outlives the view, so the adapters and late completions can still use it until onDestroy.
     */
    private Realm realm;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only one of the two adapters is created, chosen by isDmGroup; the other stays null.
     */
    private TweetListAdapter tweetAdapter;
    private DMListAdapter dmAdapter;
    /**
     * True while an older-tweets fetch runs; cleared on its success and by onFetchError.
     */
    private boolean loading;

    /**
     * The group from the arguments "group_type" (Group.Type ordinal), "group_owner_id",
     * "group_id" and "group_label".
     */
    public Group getGroup() {
        if (group == null) {
            Bundle args = getArguments();
            // "group_type" must be a valid ordinal of Group.Type, or this throws; the arguments
            // must be set before the first call.
            group = new Group(Group.Type.values()[args.getInt("group_type")],
                    args.getLong("group_owner_id"),
                    args.getLong("group_id"),
                    args.getString("group_label"));
        }
        return group;
    }

    private boolean isDmGroup() {
        return getGroup().getType() == Group.Type.DM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tweet_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        RecyclerView recyclerView = view.findViewById(R.id.tweet_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // DM groups list the owner's direct messages; every other type lists the group's stored
        // tweets with gap and load-more rows.
        if (isDmGroup()) {
            dmAdapter = new DMListAdapter(getActivity(), realm,
                    Data.getDirectMessages(realm, getGroup().getOwnerId()), getGroup().getOwnerId(), false);
            recyclerView.setAdapter(dmAdapter);
        } else {
            tweetAdapter = new TweetListAdapter(getActivity(), Data.queryGroupTweets(realm, getGroup()),
                    new TweetUtils.DefaultTweetClickListener(getActivity(), realm, getGroup().getOwnerId()),
                    gapClickListener, TweetView.Type.NORMAL, SettingsActivity.getMediaSize(getActivity()));
            recyclerView.setAdapter(tweetAdapter);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the last refresh time first makes a manual pull fetch even inside the
                // throttle window.
                Data.resetLastRefresh(getGroup());
                fetchNew();
            }
        });

        // Registered here and unregistered in onDestroyView, so events only reach a fragment that
        // has a view.
        App.getBus().register(this);
        // Throttled by the group's last refresh time.
        fetchNew();
        return view;
    }

    @Override
    public void onDestroyView() {
        App.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closed only here, after the view is gone, because the adapters read from it while the
        // view exists.
        realm.close();
        super.onDestroy();
    }

    /**
     * Shows what is stored for the group.
     */
    public void reload() {
        if (isDmGroup()) {
            dmAdapter.replaceItems(Data.getDirectMessages(realm, getGroup().getOwnerId()));
        } else {
            tweetAdapter.resetTweets(Data.queryGroupTweets(realm, getGroup()));
        }
    }

    private void fetchNew() {
        if (isDmGroup()) {
            fetchDirectMessages();
            return;
        }
        // Interactions are not fetched here, so the spinner is stopped at once.
        if (getGroup().getType() == Group.Type.INTERACTIONS) {
            // The interactions refresh stores them and posts InteractionsUpdatedEvent, which
            // reloads the list.
            InteractionsRefreshHelper.INSTANCE.scheduleImmediateExecution(App.getContext());
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Tasks.run(getActivity(), new BackgroundWork<List<Status>>() {
            @Override
            public List<Status> doInBackground() throws Exception {
                return TweetProvider.getInstance().fetchGroupTweets(getGroup());
            }
        }, new CompletionWithContext<List<Status>>() {
            @Override
            public void onSuccess(Context context, List<Status> statuses) {
                // The completion can outlive the view; the realm is still open then, but the swipe
                // layout and adapter would be stale.
                if (getView() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // Stored before showNewTweets, which reads the group back from Realm.
                Data.storeTweets(realm, statuses, getGroup());
                showNewTweets();
            }

            @Override
            public void onError(Context context, Exception error) {
                onFetchError(error);
            }
        });
    }

    /**
     * Tweets newer than the top row are prepended (the adapter marks a gap for a large batch);
     * bookmarks are reloaded whole.
     */
    private void showNewTweets() {
        // The loop expects newest first: with stored ids 105, 104, 103, 100 and a top row of 103,
        // it collects 105 and 104, then stops.
        List<Tweet> tweets = Data.queryGroupTweets(realm, getGroup());
        Tweet first = tweetAdapter.getTweet(0);
        // An empty adapter has no top row to compare, so the whole result is shown.
        if (first == null || getGroup().getType() == Group.Type.BOOKMARKS) {
            tweetAdapter.resetTweets(tweets);
            return;
        }
        List<Tweet> newer = new ArrayList<>();
        for (Tweet tweet : tweets) {
            if (tweet.getId() <= first.getId()) {
                break;
            }
            newer.add(tweet);
        }
        tweetAdapter.prependTweets(realm, newer);
    }

    private void fetchDirectMessages() {
        Tasks.run(getActivity(), new BackgroundWork<List<DirectMessage>>() {
            @Override
            public List<DirectMessage> doInBackground() throws Exception {
                return TweetProvider.getInstance().fetchNewDirectMessages(App.getContext(), getGroup());
            }
        }, new CompletionWithContext<List<DirectMessage>>() {
            @Override
            public void onSuccess(Context context, List<DirectMessage> messages) {
                if (getView() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // Direct messages are stored, then the whole inbox is reloaded; no prepend step is
                // used.
                Data.storeDirectMessages(realm, messages);
                reload();
            }

            @Override
            public void onError(Context context, Exception error) {
                onFetchError(error);
            }
        });
    }

    private void onFetchError(Exception error) {
        Log.e(TAG, "Error loading " + getGroup().getLabel(), error);
        // Also ends an older-tweets load, so gap and bottom rows can be tapped again after a
        // failure.
        loading = false;
        if (getView() != null) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), R.string.tweet_list_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the tweets between sinceId and maxId; a gap tweet, when given, becomes a plain tweet.
     * The group's last tweet id is kept, as these tweets are older than it.
     */
    private void fetchOlder(final Tweet gapTweet, long sinceId, long maxId) {
        // A second tap while a load runs is ignored, not queued.
        if (loading) {
            return;
        }
        loading = true;
        TweetProvider.getInstance().fetchTimelineAsync(getActivity(), getGroup(), sinceId, maxId,
                new CompletionWithContext<List<Status>>() {
                    @Override
                    public void onSuccess(Context context, List<Status> statuses) {
                        loading = false;
                        if (getView() == null) {
                            return;
                        }
                        if (gapTweet != null) {
                            // Realm writes need a transaction; the gap row becomes a normal row
                            // once the tweets behind it are stored.
                            realm.beginTransaction();
                            gapTweet.setType(TweetType.TWEET.ordinal());
                            realm.commitTransaction();
                        }
                        // Read before storing and written back after, so storing older tweets
                        // cannot move the group's last tweet id; swapping the order would lose the
                        // old value.
                        long lastTweetId = Prefs.getLong("pref_last_tweet_id" + getGroup().getKey());
                        Data.storeTweets(realm, statuses, getGroup());
                        Data.setLastTweetId(getGroup(), lastTweetId);
                        // Older tweets are not prepended; a full reload places them by the stored
                        // order.
                        reload();
                    }

                    @Override
                    public void onError(Context context, Exception error) {
                        onFetchError(error);
                    }
                });
    }

    private final TweetView.GapClickListener gapClickListener = new TweetView.GapClickListener() {
        @Override
        public void onGapClick(Tweet tweet, int position) {
            // The row below the gap is the lower bound: with a gap tweet 500 above a row 420,
            // tweets between 420 and 500 are requested; with no row below, 0 is passed.
            Tweet next = tweetAdapter.getTweet(position + 1);
            fetchOlder(tweet, next != null ? next.getId() : 0, tweet.getId());
        }

        @Override
        public void onLoadMoreClick(Tweet tweet) {
            // Load more passes no lower bound, only the bottom tweet's id as maxId.
            fetchOlder(null, 0, tweet.getId());
        }
    };

    /**
     * Bus events may come from background threads, so the list is reloaded on the main thread.
     */
    private void reloadOnMainThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, since the view may be destroyed between post and
                // run.
                if (getView() != null) {
                    reload();
                }
            }
        });
    }

    @Subscribe
    public void onStreamNewTweet(StreamNewTweetEvent event) {
        // Only a column of the same type and owner reloads; other columns ignore the tweet.
        if (event.getType() == getGroup().getType() && event.getUserId() == getGroup().getOwnerId()) {
            reloadOnMainThread();
        }
    }

    @Subscribe
    public void onTweetDeleted(TweetDeletedEvent event) {
        // Every column reloads, whichever tweet was deleted.
        reloadOnMainThread();
    }

    @Subscribe
    public void onInteractionsUpdated(Event.InteractionsUpdatedEvent event) {
        // Only columns of the owning account reload, whatever their type.
        if (event.ownerId == getGroup().getOwnerId()) {
            reloadOnMainThread();
        }
    }
}
