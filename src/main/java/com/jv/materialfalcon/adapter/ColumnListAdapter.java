/*
 * Shows the column groups from GroupManager in a RecyclerView, with a CHOOSER entry for adding a
 * column appended at the end. Removing or moving a column edits the in-memory list, notifies the
 * view and sets a dirty flag. saveChanges writes the list through GroupManager only when that flag
 * is set, then clears it.
 */
package com.jv.materialfalcon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.GroupManager;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.view.ColumnViewHolder;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ColumnListAdapter extends RecyclerView.Adapter<ColumnViewHolder> {

    private List<Group> groups = new ArrayList<>();
    private final Realm realm;
    private final ColumnViewHolder.OnColumnClickedListener clickListener;
    private boolean changed;
    private int selectedIndex;

    public ColumnListAdapter(Realm realm, ColumnViewHolder.OnColumnClickedListener clickedListener) {
        this.realm = realm;
        this.selectedIndex = 0;
        this.clickListener = clickedListener;
        this.groups = GroupManager.getInstance().getGroups();
        // The chooser entry is part of the list, so getItemCount counts it and saveChanges passes
        // it to saveGroups along with the real columns.
        groups.add(new Group(Group.Type.CHOOSER, 0, 0, App.getContext().getString(R.string.add_column)));
    }

    public void removeColumn(int position) {
        groups.remove(position);
        notifyItemRemoved(position);
        changed = true;
    }

    public void moveColumn(int fromPosition, int toPosition) {
        if (fromPosition < groups.size() && toPosition < groups.size()) {
            // The item is removed first, so toPosition applies to the shortened list; for example,
            // moving 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
            Group removed = groups.remove(fromPosition);
            if (removed != null) {
                groups.add(toPosition, removed);
                notifyItemMoved(fromPosition, toPosition);
                changed = true;
            }
        }
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColumnViewHolder(parent, clickListener);
    }

    @Override
    public void onBindViewHolder(ColumnViewHolder holder, int position) {
        holder.bind(realm, groups.get(position),  selectedIndex == position);
    }

    // Persists the column order if it was changed and reports whether anything was saved.
    public boolean saveChanges() {
        boolean changed;
        if (this.changed) {
            GroupManager.getInstance().saveGroups(groups);
            changed = true;
        } else {
            changed = false;
        }
        // Clearing the flag makes a second call return false until another remove or move.
        this.changed = false;
        return changed;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Every row is rebound so that both the old and the new selected row update their selected
        // state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

}
