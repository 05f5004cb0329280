/*
 * Opens the favoriters dialog for a tweet row: show puts the tweet id into an argument bundle and
 * shows a FavoritersDialog through the hosting activity's support fragment manager.
 */
package com.jv.materialfalcon.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.view.TweetView;

import io.realm.Realm;

/**
 * Shows who liked a tweet; for a retweet, who liked the original.
 */
public class UserActionsPresenter {

    private final Activity activity;
    private final Realm realm;
    private final long accountId;

    public UserActionsPresenter(Activity activity, Realm realm, long accountId) {
        this.activity = activity;
        this.realm = realm;
        this.accountId = accountId;
    }

    public void show(TweetView view, Tweet tweet) {
        Bundle args = new Bundle();
        // A retweet row's own id is not used, so the original is passed instead; for example, a
        // retweet of tweet 42 lists the users who liked 42.
        args.putLong(UserListDialog.ARG_TWEET_ID, tweet.isRetweet() ? tweet.getRetweetedTweetId() : tweet.getId());

        FavoritersDialog dialog = new FavoritersDialog();
        dialog.setArguments(args);
        // The hosting screens are AppCompatActivity, a FragmentActivity.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "favoriters");
    }
}
