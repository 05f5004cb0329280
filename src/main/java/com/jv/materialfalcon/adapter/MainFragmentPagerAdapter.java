/*
 * Gives the main ViewPager one fragment per column group from GroupManager, plus a trailing
 * CHOOSER page that hosts GroupChooserFragment. The constructor also schedules a column alarm for
 * each group. getItem packs a group's type, owner id, id and label into arguments for a
 * TweetListFragment. getItemPosition finds an existing fragment's group again so the pager can
 * keep or drop that fragment. Pages take half the width in landscape unless the activity is in
 * multi-window mode.
 */
package com.jv.materialfalcon.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jv.materialfalcon.R;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.GroupManager;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.fragment.GroupChooserFragment;
import com.jv.materialfalcon.fragment.TweetListFragment;
import com.jv.materialfalcon.notif.Alarms;
import com.jv.materialfalcon.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final Activity activity;
    private List<Group> groups = new ArrayList<>();

    public MainFragmentPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.groups = GroupManager.getInstance().getGroups();
        groups.add(new Group(Group.Type.CHOOSER, 0, 0, App.getContext().getString(R.string.add_column)));
        for (Group group : groups) {
            // The loop runs after the chooser is appended, so the chooser group is also passed to
            // scheduleColumnAlarm.
            Alarms.scheduleColumnAlarm(activity, group);
        }
    }

    private boolean isInMultiWindow() {
        // The version check comes first, so isInMultiWindowMode is only called on Nougat or later,
        // where the platform provides it.
        return VersionUtils.isNougatOrLater() && activity.isInMultiWindowMode();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int pos;
        if (object instanceof TweetListFragment) {
            Group group = ((TweetListFragment) object).getGroup();
            // indexOf depends on Group's equals; a group no longer in the list gives -1.
            pos = groups.indexOf(group);
        } else {
            pos = -1;
        }
        // POSITION_NONE makes FragmentStatePagerAdapter drop the fragment. The chooser fragment
        // always gets it, so that page is recreated on each data change.
        if (pos == -1) {
            return POSITION_NONE;
        }
        return pos;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).getLabel().toUpperCase();
    }

    // In landscape (outside multi-window mode) two columns share the screen.
    @Override
    public float getPageWidth(int position) {
        if (isInMultiWindow()) {
            return 1f;
        }
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? 0.5f
                : 1f;
    }

    @Override
    public Fragment getItem(int position) {
        Group group = groups.get(position);
        Fragment fragment;
        if (group.getType() == Group.Type.CHOOSER) {
            fragment = new GroupChooserFragment();
        } else {
            Bundle args = new Bundle();
            // The type is stored as an ordinal, so the reading side must map it back using the
            // same enum order.
            args.putInt("group_type", group.getType().ordinal());
            args.putLong("group_owner_id", group.getOwnerId());
            args.putLong("group_id", group.getId());
            args.putString("group_label", group.getLabel());
            fragment = new TweetListFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    public Group getGroup(int position) {
        return groups.get(position);
    }
}
