package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.Tasks;
import com.jv.materialfalcon.util.TransitionUtil;

import io.realm.Realm;

import twitter4j.User;

/**
 * Shows a user found by screen name and his tweets, as a PROFILE_TWEETS group of the active
 * account.
 */
public class ProfileActivity extends AppCompatActivity {

    private static final String EXTRA_SCREEN_NAME = "screen_name";

    private long accountId;

    public static Intent createIntent(Context context, String screenName) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_SCREEN_NAME, screenName);
        return intent;
    }

    public static void start(Activity activity, String screenName, View sharedView) {
        Intent intent = createIntent(activity, screenName);
        TransitionUtil.startWithSharedElement(activity, intent, sharedView, "avatar");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TransitionUtil.setupSharedElementTransition(getWindow(), null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        final String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        setTitle("@" + screenName);

        Realm realm = Realm.getDefaultInstance();
        accountId = Data.getActiveAccount(realm).getId();
        realm.close();

        Tasks.run(this, new BackgroundWork<User>() {
            @Override
            public User doInBackground() throws Exception {
                return TweetProvider.getInstance().getUserByScreenName(screenName);
            }
        }, new CompletionWithContext<User>() {
            @Override
            public void onSuccess(Context context, User user) {
                showUser(user);
            }

            @Override
            public void onError(Context context, Exception error) {
                Toast.makeText(context, R.string.screen_load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showUser(User user) {
        ((TextView) findViewById(R.id.profile_name)).setText(user.getName());
        ((TextView) findViewById(R.id.profile_screen_name)).setText("@" + user.getScreenName());
        ((TextView) findViewById(R.id.profile_description)).setText(user.getDescription());
        ((TextView) findViewById(R.id.profile_followers)).setText(getString(R.string.screen_followers, user.getFollowersCount()));
        ((TextView) findViewById(R.id.profile_friends)).setText(getString(R.string.screen_friends, user.getFriendsCount()));
        Glide.with(this).load(user.getOriginalProfileImageURL()).into((ImageView) findViewById(R.id.profile_avatar));

        SearchActivity.showTweets(this, new Group(Group.Type.PROFILE_TWEETS, accountId, user.getId(), user.getScreenName()),
                R.id.profile_tweets);
    }
}
