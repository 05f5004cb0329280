/*
 * Describes one feed the app can show, identified by a type, an owning account id, an id and a
 * label, with a separate display position. Groups persist as text: serialize joins the fields with
 * "%%%" and deserialize splits them back, storing the type as its enum ordinal. equals and
 * hashCode both use getKey, so position never affects identity. The static helpers build common
 * groups and the GroupView that shows one.
 */
package com.jv.materialfalcon.data.model;

import android.content.Context;
import android.view.View;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.view.GroupView;

import java.util.List;

public class Group {
    /**
     * serialize stores the ordinal, so reordering or inserting constants changes what saved
     * strings decode to.
     */
    public enum Type {
        TIMELINE,
        MENTIONS,
        FAVORITES,
        LIST,
        SEARCH,
        CHOOSER,
        IN_REPLY_TO,
        PROFILE_TWEETS,
        USER_TIMELINE,
        INTERACTIONS,
        FREE_LIST,
        DM,
        MUTE,
        DELETED,
        GLOBAL_TREND,
        LOCAL_TREND,
        BOOKMARKS
    }


    private long ownerId;
    private Type type;
    private long id;
    private String label;
    private int position;

    /**
     * This constructor leaves position at 0.
     */
    public Group(Type type, long ownerId, long id, String label) {
        this.type = type;
        this.ownerId = ownerId;
        this.id = id;
        this.label = label;
    }

    public Group(Type type, long ownerId, long id, String label, int position) {
        this.type = type;
        this.ownerId = ownerId;
        this.id = id;
        this.label = label;
        this.position = position;
    }

    /**
     * A DM group uses the owner id as its own id and takes its label from string resources.
     */
    public static Group createDm(long owner) {
        return new Group(Group.Type.DM, owner, owner, App.getContext().
                getString(R.string.dm));
    }

    public static Group createInteractions(long owner, String userAccountName) {
        return new Group(Group.Type.INTERACTIONS, owner, owner, userAccountName);
    }

    public static Group fromAccount(Account account) {
        return Group.createInteractions(account.getId(), account.getUsername());
    }

    //group is deserialized from a string split by %%% for each element
    public static Group deserialize(String serializedGroup) {
        // Example: "0%%%42%%%42%%%Home%%%3" gives TIMELINE, owner 42, id 42, label "Home",
        // position 3. A label containing "%%%" yields more than five sections and so returns null.
        String[] sections = serializedGroup.split("%%%");
        if(sections.length != 5) //this group doesn't have a valid serialization format
            return null;

        String type = sections[0];
        String ownerId = sections[1];
        String id = sections[2];
        String label = sections[3];
        String position = sections[4];

        // A non-numeric section throws NumberFormatException, and an ordinal outside Type throws
        // ArrayIndexOutOfBoundsException; neither is caught.
        return new Group(Type.values()[Integer.valueOf(type)],
                         Long.valueOf(ownerId),
                         Long.valueOf(id),
                         label,
                         Integer.valueOf(position));
    }

    public static GroupView createGroupView(Context context, Group group,
                                            List<Group> activeGroups,
                                            View.OnClickListener listener) {
        return createGroupView(context, group, activeGroups, listener, false);
    }

    public static GroupView createGroupView(Context context, Group group,
                                            List<Group> activeGroups,
                                            View.OnClickListener listener,
                                            boolean alwaysClickable) {
        GroupView groupView = new GroupView(context);
        groupView.setGroup(group);

        // && binds tighter than ||: the view is clickable when the group is not already active or
        // when alwaysClickable is set. A null activeGroups without alwaysClickable disables it.
        if (activeGroups != null && activeGroups.contains(group) == false || alwaysClickable)
            groupView.setOnClickListener(listener);
        else
            groupView.disable();

        return groupView;
    }

    /**
     * Only eight types have a name; every other type returns null.
     */
    public static String getTypeName(Type type) {
        switch (type) {
            case TIMELINE:
                return App.getContext().getString(R.string.timeline);
            case MENTIONS:
                return App.getContext().getString(R.string.mentions);
            case LIST:
                return App.getContext().getString(R.string.list);
            case SEARCH:
                return App.getContext().getString(R.string.search);
            case FAVORITES:
                return App.getContext().getString(R.string.favorites);
            case USER_TIMELINE:
                return App.getContext().getString(R.string.users);
            case GLOBAL_TREND:
                return App.getContext().getString(R.string.global_trends);
            case LOCAL_TREND:
                return App.getContext().getString(R.string.local_trends);
            default:
                return null;
        }
    }

    //group will be serialized into a string split by %%% for each element
    public static String serialize(Group group) {
        // A null label is written as "null" and would come back as that text.
        return group.getType().ordinal() + "%%%" +
               group.getOwnerId() + "%%%" +
               group.getId() + "%%%" +
               group.getLabel() + "%%%" +
               group.getPosition();
    }

    public static Group createSearch(long ownerId, String query) {
        // The id is the query's String hash widened to long; two queries with equal hashes still
        // differ by label in getKey.
        return new Group(Group.Type.SEARCH, ownerId, query.hashCode(), query);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false.
        if(object instanceof Group == false)
            return false;

        Group group = (Group) object;
        return group.getKey().equals(getKey());
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        // Example: owner 42, TIMELINE, id 42, label "Home" gives "42_0_42_Home"; position is left
        // out.
        return getOwnerId() + "_" + getType().ordinal() + "_" + getId() + "_" + getLabel();
    }

    public String getLabel() {
        return label;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getPosition() {
        return position;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
