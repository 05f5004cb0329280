/*
 * Builds an alert dialog around a list view and fills the list once a background fetch ends.
 * onCreateDialog reads the tweet id and runs the subclass's fetchFavoriters through Tasks.execute,
 * off the main thread. The completion then hands the users to showUsers on the main thread.
 * Subclasses supply the title, the empty message and the fetch. A failed fetch and an empty result
 * both end in the empty message.
 */
package com.jv.materialfalcon.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.ProfileActivity;
import com.jv.materialfalcon.adapter.UserListAdapter;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.Completion;
import com.jv.materialfalcon.tasks.Tasks;
import com.jv.materialfalcon.view.UserView;

import java.util.List;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Lists the users fetched for the tweet whose id is in the arguments under ARG_TWEET_ID. A click
 * on a user opens his profile.
 */
public abstract class UserListDialog extends DialogFragment {

    public static final String ARG_TWEET_ID = "tweet_id";

    private RecyclerView list;
    private TextView empty;

    protected abstract String getTitle();

    protected abstract String getEmptyMessage();

    /**
     * Runs on a background thread, so it must not touch views; any exception it throws leads to
     * the empty message.
     */
    protected abstract List<User> fetchFavoriters(long tweetId) throws TwitterException;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_list, null);
        list = view.findViewById(R.id.dialog_user_list);
        empty = view.findViewById(R.id.dialog_user_list_empty);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A missing key reads as 0, Bundle.getLong's default.
        final long tweetId = getArguments().getLong(ARG_TWEET_ID);
        Tasks.execute(new BackgroundWork<List<User>>() {
            @Override
            public List<User> doInBackground() throws Exception {
                return fetchFavoriters(tweetId);
            }
        }, new Completion<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                showUsers(users);
            }

            @Override
            public void onError(Exception error) {
                // Errors get no separate message; null takes the empty path of showUsers.
                showUsers(null);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(view)
                .create();
    }

    private void showUsers(List<User> users) {
        if (users == null || users.isEmpty()) {
            empty.setText(getEmptyMessage());
            empty.setVisibility(View.VISIBLE);
            return;
        }
        // A click on any user opens that user's profile by screen name and passes the avatar view
        // along.
        list.setAdapter(new UserListAdapter(UserListAdapter.fromTwitterUsers(users), new UserView.UserClickedListener() {
            @Override
            public void onUserClicked(long userId, String screenName, View profilePic) {
                ProfileActivity.start(getActivity(), screenName, profilePic);
            }
        }));
    }
}
