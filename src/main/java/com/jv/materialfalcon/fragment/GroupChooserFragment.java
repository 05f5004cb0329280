/*
 * Builds the list of columns the active account can add. Fixed column types are added at once,
 * then the account's Twitter lists and the backend's free lists are fetched in two background
 * tasks. Each task appends its rows when it finishes. Every row is made by Group.createGroupView
 * against the groups already shown, and a click adds that group to GroupManager.
 */
package com.jv.materialfalcon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.activity.MainActivity;
import com.jv.materialfalcon.api.ServerUtils;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.GroupManager;
import com.jv.materialfalcon.data.TweetProvider;
import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.tasks.BackgroundWork;
import com.jv.materialfalcon.tasks.CompletionWithContext;
import com.jv.materialfalcon.tasks.Tasks;

import io.realm.Realm;

import java.util.List;

import twitter4j.UserList;

/**
 * The columns the active account can add: its column types, its Twitter lists and the backend's
 * free lists. Columns already shown are disabled.
 */
public class GroupChooserFragment extends Fragment {

    private static final String TAG = "GroupChooserFragment";

    /**
     * Rows are appended here both during onCreateView and later from the list fetches.
     */
    private LinearLayout groupList;
    /**
     * The shown groups at the time the view was built, handed to each row so already-shown columns
     * are disabled.
     */
    private List<Group> activeGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_chooser, container, false);
        groupList = view.findViewById(R.id.group_list);
        activeGroups = GroupManager.getInstance().getGroups();

        // The realm is only needed to read the active account, so it is closed before returning;
        // with no active account the list stays empty.
        Realm realm = Realm.getDefaultInstance();
        Account account = Data.getActiveAccount(realm);
        if (account != null) {
            long accountId = account.getId();
            // Fixed column types use 0 as their group id; only list rows carry a real id.
            addGroupView(new Group(Group.Type.TIMELINE, accountId, 0, Group.getTypeName(Group.Type.TIMELINE)));
            addGroupView(new Group(Group.Type.MENTIONS, accountId, 0, Group.getTypeName(Group.Type.MENTIONS)));
            addGroupView(new Group(Group.Type.FAVORITES, accountId, 0, Group.getTypeName(Group.Type.FAVORITES)));
            addGroupView(Group.fromAccount(account));
            addGroupView(Group.createDm(accountId));
            // Bookmarks take their label from a string resource instead of Group.getTypeName.
            addGroupView(new Group(Group.Type.BOOKMARKS, accountId, 0, getString(R.string.chooser_bookmarks)));
            fetchLists(accountId);
        }
        realm.close();
        return view;
    }

    private void addGroupView(final Group group) {
        // A click adds the group to GroupManager in any host, but the column is only shown right
        // away when the host is MainActivity.
        groupList.addView(Group.createGroupView(getActivity(), group, activeGroups, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupManager.getInstance().addGroup(group);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showGroup(group);
                }
            }
        }));
    }

    /**
     * The two tasks run independently, so the account's lists and the free lists may be appended
     * in either order.
     */
    private void fetchLists(final long accountId) {
        Tasks.run(getActivity(), new BackgroundWork<List<UserList>>() {
            @Override
            public List<UserList> doInBackground() throws Exception {
                return TweetProvider.getInstance().getUserLists(accountId);
            }
        }, new ListsCompletion(Group.Type.LIST, accountId));

        Tasks.run(getActivity(), new BackgroundWork<List<UserList>>() {
            @Override
            public List<UserList> doInBackground() throws Exception {
                return ServerUtils.fetchUserLists();
            }
        }, new ListsCompletion(Group.Type.FREE_LIST, accountId));
    }

    /**
     * Adds one row per list, as a column of the given type owned by the account.
     */
    private class ListsCompletion implements CompletionWithContext<List<UserList>> {
        /**
         * LIST for the account's own lists, FREE_LIST for the backend's; it becomes the type of
         * every row this completion adds.
         */
        private final Group.Type type;
        private final long accountId;

        ListsCompletion(Group.Type type, long accountId) {
            this.type = type;
            this.accountId = accountId;
        }

        @Override
        public void onSuccess(Context context, List<UserList> lists) {
            // The fetch may finish after the view was destroyed; rows would then go into a
            // detached layout, so they are dropped.
            if (getView() == null) {
                return;
            }
            for (UserList list : lists) {
                addGroupView(new Group(type, accountId, list.getId(), list.getName()));
            }
        }

        @Override
        public void onError(Context context, Exception error) {
            // A failed fetch is only logged; the fixed rows and the other fetch's rows stay.
            Log.e(TAG, "Error loading lists", error);
        }
    }
}
