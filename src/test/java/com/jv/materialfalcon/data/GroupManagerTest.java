/*
 * Tests GroupManager's ordered list of columns. addGroup, saveGroups and removeGroup change that
 * list, and afterwards each column's position is expected to equal its index in getGroups.
 */
package com.jv.materialfalcon.data;

import com.jv.materialfalcon.AppTestCase;
import com.jv.materialfalcon.data.model.Group;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class GroupManagerTest extends AppTestCase {

    private final GroupManager manager = GroupManager.getInstance();

    @Test
    public void addGroupAddsEachColumnOnceAfterTheOthers() {
        Group home = new Group(Group.Type.TIMELINE, 1, 0, "Timeline");
        Group search = Group.createSearch(1, "cats and dogs");
        Group otherOwnersHome = new Group(Group.Type.TIMELINE, 2, 0, "Timeline");

        // New columns go at the end. A second column with the same type, owner and id as home is
        // refused even with a different position (7), while the same type for another owner counts
        // as new.
        assertTrue(manager.addGroup(home));
        assertTrue(manager.addGroup(search));
        assertFalse(manager.addGroup(new Group(Group.Type.TIMELINE, 1, 0, "Timeline", 7)));
        assertTrue(manager.addGroup(otherOwnersHome));

        List<Group> groups = manager.getGroups();
        assertEquals(Arrays.asList(home, search, otherOwnersHome), groups);
        for (int i = 0; i < groups.size(); i++) {
            assertEquals(i, groups.get(i).getPosition());
        }
        assertEquals("cats and dogs", groups.get(1).getLabel());
        assertEquals(Group.Type.SEARCH, groups.get(1).getType());
        // A search column's id is the hash of its query text.
        assertEquals("cats and dogs".hashCode(), groups.get(1).getId());
    }

    @Test
    public void saveGroupsKeepsListOrderWithoutChooserAndRemoveGroupRenumbers() {
        Group list = new Group(Group.Type.LIST, 1, 77, "friends", 5);
        Group home = new Group(Group.Type.TIMELINE, 1, 0, "Timeline", 0);
        Group mentions = new Group(Group.Type.MENTIONS, 1, 0, "Mentions", 1);

        // saveGroups keeps the given order but leaves out the CHOOSER entry, and the positions
        // passed in (5, 0, 1) are replaced by list indices.
        manager.saveGroups(Arrays.asList(list, new Group(Group.Type.CHOOSER, 1, 0, "add"), home, mentions));
        List<Group> groups = manager.getGroups();
        assertEquals(Arrays.asList(list, home, mentions), groups);
        assertEquals(1, groups.get(1).getPosition());

        // Removing the first column renumbers the rest from 0.
        manager.removeGroup(list);
        groups = manager.getGroups();
        assertEquals(Arrays.asList(home, mentions), groups);
        assertEquals(0, groups.get(0).getPosition());
        assertEquals(1, groups.get(1).getPosition());
    }
}
