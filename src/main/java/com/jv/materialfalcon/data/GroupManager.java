package com.jv.materialfalcon.data;

import com.jv.materialfalcon.data.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility to manage the user's groups
 */
public class GroupManager {
    /**
     * Private constructor, user is not supposed to instantiate
     */
    private GroupManager() {
    }

    /**
     * @return the single instance of {@link GroupManager}
     */
    public static GroupManager getInstance(){
        // Holder is loaded on the first call, so the instance is created lazily, and class
        // initialization makes that thread-safe.
        return Holder.instance;
    }

    /**
     * @return groups stored in preferences, sorted by position
     */
    public List<Group> getGroups() {

        // Entries for which Group.deserialize returns null are dropped without notice.
        List<Group> groups = new ArrayList<>();
        for (String groupString : Prefs.getStringSet("pref_user_groups")) {
            Group group = Group.deserialize(groupString);
            if (group != null) {
                groups.add(group);
            }
        }
        Collections.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group o1, Group o2) {
                // Sorts in ascending order of position.
                return o1.getPosition() <= o2.getPosition() ? -1 : 1;
            }
        });
        return groups;
    }

    /**
     * Save group list
     *
     * @param groups to save to preferences
     */
    public void saveGroups(List<Group> groups) {
        // Renumbers positions 0..n-1 in list order and mutates the passed groups. CHOOSER groups
        // are neither stored nor given a position.
        Set<String> strings = new HashSet<>();
        int pos = 0;
        for (Group group : groups) {
            if (group.getType() != Group.Type.CHOOSER) {
                group.setPosition(pos++);
                strings.add(Group.serialize(group));
            }
        }
        Prefs.putStringSet("pref_user_groups", strings);
    }

    /**
     * Add group to preferences, makes sure there are no duplicates
     *
     * @param group to add to preferences
     */
    public boolean addGroup(Group group) {
        if (!getGroups().contains(group)) {
            Set<String> stringSet = Prefs.getStringSet("pref_user_groups");
            // Copied because the set returned from preferences must not be modified in place.
            Set<String> copy = new HashSet<>(stringSet);
            // The new group goes last: with 3 stored groups it gets position 3. Duplicates are
            // detected through Group equality via contains.
            group.setPosition(copy.size());
            copy.add(Group.serialize(group));
            Prefs.putStringSet("pref_user_groups", copy);
            return true;
        }
        return false;
    }

    /**
     * Remove group from preferences
     */
    public void removeGroup(Group group) {
        // Keeps every group that differs from the given one in type, id or owner, and renumbers
        // the rest from 0. Removing position 1 of 0,1,2 leaves 0,1.
        Set<String> strings = new HashSet<>();
        int pos = 0;
        for (Group tempGroup : getGroups()) {
            if (tempGroup.getType().ordinal() != group.getType().ordinal() ||
                    tempGroup.getId() != group.getId() ||
                    tempGroup.getOwnerId() != group.getOwnerId()
                    ) {
                tempGroup.setPosition(pos++);
                strings.add(Group.serialize(tempGroup));
            }
        }
        Prefs.putStringSet("pref_user_groups", strings);
    }

    private static class Holder {
        private static GroupManager instance = new GroupManager();
    }
}
