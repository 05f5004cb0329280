/*
 * Shows direct messages in a RecyclerView, either as inbox rows or as conversation rows, as chosen
 * once by the constructor's flag. getItemViewType maps the flag to view type 0 or 1,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder binds each DM with the
 * shared Realm and user id according to the holder's class. The adapter keeps its own copy of the
 * items, which replaceItems swaps out wholesale.
 */
package com.jv.materialfalcon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.view.DMConversationView;
import com.jv.materialfalcon.view.DMInboxView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DMListAdapter extends RecyclerView.Adapter {

    private final long userId;
    private final boolean conversation;
    private final List<DM> items;
    private final Context context;
    private final Realm realm;

    public DMListAdapter(Context context, Realm realm, List<DM> items, long userId, boolean conversation) {
        this.userId = userId;
        this.conversation = conversation;
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // replaceItems is called.
        this.items = new ArrayList<>(items);
        this.context = context;
        this.realm = realm;
    }

    public void replaceItems(List<DM> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row in one adapter has the same type: 1 for conversation rows, 0 for inbox rows.
        return conversation ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DM dm = items.get(position);
        // The holder's class, not the view type, decides which view is bound; a holder of neither
        // class is left unbound.
        if (holder instanceof DMViewHolder) {
            ((DMViewHolder) holder).getInboxView().bind(realm, dm, userId);
        } else if (holder instanceof DMConversationViewHolder) {
            ((DMConversationViewHolder) holder).getConversationView().bind(realm, dm, userId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new DMViewHolder(new DMInboxView(context));
                break;
            case 1:
                holder = new DMConversationViewHolder(new DMConversationView(context));
                break;
            default:
                // Only the two types returned by getItemViewType are accepted.
                throw new IllegalArgumentException("wrong view type " + viewType);
        }
        return holder;
    }

    /**
     * Wraps an inbox view and casts itemView back to that class so that it can be bound.
     */
    private class DMViewHolder extends RecyclerView.ViewHolder {

        public DMViewHolder(DMInboxView itemView) {
            super(itemView);
        }

        public DMInboxView getInboxView() {
            return (DMInboxView) itemView;
        }

    }

    private class DMConversationViewHolder extends RecyclerView.ViewHolder {

        public DMConversationViewHolder(DMConversationView itemView) {
            super(itemView);
        }

        public DMConversationView getConversationView() {
            return (DMConversationView) itemView;
        }
    }

}
