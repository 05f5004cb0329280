/*
 * RecyclerView holder for a drawer column. The adapter creates it with a click listener and calls
 * bind for each position. bind stores the group, so a click reports the group last bound together
 * with the current adapter position.
 */
package com.jv.materialfalcon.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.data.model.User;

import io.realm.Realm;

/**
 * A drawer row for one column: its label and the @screen name of the account it belongs to. The
 * selected column is highlighted.
 */
public class ColumnViewHolder extends RecyclerView.ViewHolder {

    public interface OnColumnClickedListener {
        void onColumnClicked(int position, Group group);
    }

    private final TextView label;
    private final TextView owner;
    private Group group;

    public ColumnViewHolder(ViewGroup parent, final OnColumnClickedListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_column, parent, false));
        label = itemView.findViewById(R.id.label);
        owner = itemView.findViewById(R.id.owner);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after items move; it is
                // NO_POSITION (-1) while the row is being removed.
                listener.onColumnClicked(getAdapterPosition(), group);
            }
        });
    }

    public void bind(Realm realm, Group group, boolean selected) {
        this.group = group;
        label.setText(group.getLabel());
        // The add-column entry and columns of unknown accounts have no owner line.
        User user = Data.getUserById(realm, group.getOwnerId());
        owner.setText(user != null ? itemView.getContext().getString(R.string.view_screen_name, user.getScreenName()) : null);
        // Resource 0 clears the background; without it a reused holder could keep the selected
        // drawable.
        itemView.setBackgroundResource(selected ? R.drawable.view_column_selected : 0);
    }
}
