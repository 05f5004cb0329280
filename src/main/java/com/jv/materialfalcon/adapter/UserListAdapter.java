/*
 * Feeds a RecyclerView with rows of user data, each drawn by a UserView built in code. Callers
 * turn stored User records or twitter4j users into UserHolder lists with the two static
 * converters, then pass them to a constructor or to addUsers, and removeUser takes rows out by id.
 * The adapter keeps its own list, and each change sends the matching notify call so the
 * RecyclerView redraws only the affected positions. Row width is read from setItemWidth only when
 * a view is created, so it must be set before rows are built to apply to them.
 */
package com.jv.materialfalcon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jv.materialfalcon.data.model.User;
import com.jv.materialfalcon.view.UserView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own row list; a row's index here is its adapter position.
     */
    private final List<UserHolder> users;
    /**
     * Fixed row width in pixels; 0 or less makes new rows fill the parent's width instead.
     */
    private int itemWidth = 0;
    private final UserView.UserClickedListener clickListener;
    /**
     * May be null, and then no extra icon listener is bound to any row.
     */
    private final UserView.UserExtraIconClickedListener extraIconListener;

    /**
     * Starts with no rows and with no extra icon listener.
     */
    public UserListAdapter(final UserView.UserClickedListener clickListener) {
        this(new ArrayList<UserHolder>(), clickListener, null);
    }

    public UserListAdapter(final List<UserHolder> users, final UserView.UserClickedListener clickListener) {
        this(users, clickListener, null);
    }

    public UserListAdapter(final List<UserHolder> users,
                           final UserView.UserClickedListener clickListener,
                           final UserView.UserExtraIconClickedListener extraIconListener) {
        // Copies the given list, so later edits to the caller's list do not change the rows behind
        // the adapter's back.
        this.users = new ArrayList<>(users);
        this.clickListener = clickListener;
        this.extraIconListener = extraIconListener;
    }

    /**
     * Null input gives an empty list rather than null; note that UserHolder takes name before
     * screenName.
     */
    public static List<UserHolder> toHolders(final List<User> users) {
        List<UserHolder> userHolders = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                userHolders.add(new UserHolder(user.getId(), user.getName(), user.getScreenName(), user.getProfilePicUrl()));
            }
        }
        return userHolders;
    }

    /**
     * Same conversion for twitter4j users, taking the picture URL from getProfileImageURL.
     */
    public static List<UserHolder> fromTwitterUsers(final List<twitter4j.User> users) {
        List<UserHolder> userHolders = new ArrayList<>();
        if (users != null) {
            for (twitter4j.User user : users) {
                userHolders.add(new UserHolder(user.getId(),
                        user.getName(), user.getScreenName(), user.getProfileImageURL()));
            }
        }
        return userHolders;
    }

    /**
     * Views already created keep their old layout params; only views made afterwards use the new
     * width.
     */
    public void setItemWidth(final int width) {
        this.itemWidth = width;
    }

    /**
     * position counts the rows passed before the match, so at the match it is the index the
     * removed row had. An id not in the list removes and reports nothing.
     */
    public void removeUser(long id) {
        // Removing through the iterator lets the list shrink while it is being scanned.
        Iterator<UserHolder> iterator = users.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            if (iterator.next().getId() == id) {
                iterator.remove();
                notifyItemRemoved(position);
                // Stops at the first match, so a second row with the same id stays in the list.
                break;
            }
            position++;
        }
    }

    /**
     * New rows go on top in their given order: with 3 rows, adding 2 puts them at 0 and 1, moves
     * the old rows to 2 to 4, and reports range 0 to 1 as inserted.
     */
    public void addUsers(final List<UserHolder> users) {
        this.users.addAll(0, users);
        notifyItemRangeInserted(0, users.size());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns UserViewHolder, so this check passes for every
        // holder this adapter made.
        if (holder instanceof UserViewHolder) {
            final UserViewHolder viewHolder = (UserViewHolder) holder;
            final UserHolder user = users.get(position);
            viewHolder.bind(user, clickListener);
            // With no extra icon listener this step is skipped, so the view gets no extra icon
            // listener from here.
            if (extraIconListener != null) {
                viewHolder.bindExtraIcon(extraIconListener, user.getId());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because the adapter has only one kind of row.
        final UserView userView = new UserView(parent.getContext());
        if (itemWidth > 0) {
            userView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            userView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        final UserViewHolder viewHolder = new UserViewHolder(userView);
        // The tag lets code holding only the view get back to its holder.
        userView.setTag(viewHolder);
        return viewHolder;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        public UserViewHolder(final UserView view) {
            super(view);
        }

        public UserView getView() {
            return (UserView) itemView;
        }

        public void bind(final UserHolder user, final UserView.UserClickedListener clickListener) {
            // UserView.setUser takes screenName before name, the reverse of UserHolder's
            // constructor.
            getView().setUser(user.getId(), user.getScreenName(), user.getName(), user.getProfilePicUrl(), clickListener);
        }

        public void bindExtraIcon(final UserView.UserExtraIconClickedListener clickListener, final long id) {
            getView().setExtraIconListener(clickListener, id);
        }
    }

    /**
     * Immutable row data, set once in the constructor.
     */
    public static class UserHolder {
        private final long id;
        private final String screenName;
        private final String name;
        private final String profilePicUrl;

        public UserHolder(final long id, final String name, final String screenName, final String profilePicUrl) {
            this.id = id;
            this.name = name;
            this.screenName = screenName;
            this.profilePicUrl = profilePicUrl;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public String getScreenName() {
            return screenName;
        }
    }
}
