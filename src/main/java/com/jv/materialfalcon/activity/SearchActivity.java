package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.fragment.TweetListFragment;

import io.realm.Realm;

/**
 * Shows the tweets found for a query, as a SEARCH group of the active account.
 */
public class SearchActivity extends AppCompatActivity {

    private static final String EXTRA_QUERY = "query";

    public static void start(Activity activity, String query) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        String query = getIntent().getStringExtra(EXTRA_QUERY);
        setTitle(query);

        Realm realm = Realm.getDefaultInstance();
        long accountId = Data.getActiveAccount(realm).getId();
        realm.close();

        showTweets(this, Group.createSearch(accountId, query), R.id.search_tweets);
    }

    /**
     * Shows the group in a TweetListFragment inside the container, with the same arguments as
     * MainFragmentPagerAdapter.getItem gives a column; the fragment fetches the group's tweets.
     */
    static void showTweets(AppCompatActivity activity, Group group, int containerId) {
        Bundle args = new Bundle();
        args.putInt("group_type", group.getType().ordinal());
        args.putLong("group_owner_id", group.getOwnerId());
        args.putLong("group_id", group.getId());
        args.putString("group_label", group.getLabel());
        TweetListFragment fragment = new TweetListFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
