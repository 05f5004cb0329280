package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.adapter.TweetListAdapter;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.Tasks;
import com.jv.materialfalcon.util.TransitionUtil;
import com.jv.materialfalcon.util.TweetUtils;
import com.jv.materialfalcon.view.TweetView;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

import twitter4j.Status;

/**
 * Shows a stored tweet with its conversation, kept as an IN_REPLY_TO group, and refreshes its
 * counts.
 */
public class DetailActivity extends AppCompatActivity {

    private static final String EXTRA_TWEET_ID = "tweet_id";
    private static final String EXTRA_ACCOUNT_ID = "account_id";

    private Realm realm;
    private Tweet tweet;
    private Group group;
    private TweetListAdapter adapter;

    public static void start(Activity activity, long tweetId, long accountId, TweetView view) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra(EXTRA_TWEET_ID, tweetId);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        TransitionUtil.startWithSharedElement(activity, intent, view, "tweet");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TransitionUtil.setupSharedElementTransition(getWindow(), null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        long tweetId = getIntent().getLongExtra(EXTRA_TWEET_ID, 0L);
        long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0L);

        realm = Realm.getDefaultInstance();
        tweet = Data.getTweetById(realm, tweetId);
        group = new Group(Group.Type.IN_REPLY_TO, accountId, tweetId, "");

        adapter = new TweetListAdapter(this, Collections.singletonList(tweet),
                new TweetUtils.DefaultTweetClickListener(this, realm, accountId), null,
                TweetView.Type.DETAIL, SettingsActivity.getMediaSize(this));
        RecyclerView list = findViewById(R.id.detail_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        loadConversation(tweet.getAuthor().getScreenName(), tweetId, tweet.getInReplyTo());
        refreshCounts(tweetId);
    }

    private void loadConversation(final String screenName, final long tweetId, final long inReplyToId) {
        Tasks.run(this, new BackgroundWork<List<Status>>() {
            @Override
            public List<Status> doInBackground() throws Exception {
                return TweetProvider.getInstance().getTweetsWithReply(screenName, tweetId, inReplyToId);
            }
        }, new CompletionWithContext<List<Status>>() {
            @Override
            public void onSuccess(Context context, List<Status> statuses) {
                // Oldest first, so the conversation reads from the top.
                List<Tweet> tweets = Data.storeTweets(realm, statuses, group);
                Tweet stored = Data.getTweet(realm, group, tweet.getId());
                if (stored == null) {
                    // A tweet without a parent may be missing from its conversation; it goes
                    // before its replies.
                    tweets.add(0, tweet);
                } else {
                    tweet = stored;
                }
                adapter.replaceTweets(tweets);
            }

            @Override
            public void onError(Context context, Exception error) {
                Toast.makeText(context, R.string.screen_load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshCounts(final long tweetId) {
        Tasks.run(this, new BackgroundWork<Status>() {
            @Override
            public Status doInBackground() throws Exception {
                return TweetProvider.getInstance().getStatus(tweetId);
            }
        }, new CompletionWithContext<Status>() {
            @Override
            public void onSuccess(Context context, Status status) {
                Data.updateTweetCounts(realm, tweet, status);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Context context, Exception error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
