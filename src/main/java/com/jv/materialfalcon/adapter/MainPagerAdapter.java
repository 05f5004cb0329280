/*
 * Holds a list of ready-made views and shows each one as a ViewPager page, adding it to the
 * container when instantiated and removing it when destroyed. addView inserts a page at a position
 * and appendView adds one at the end; both trigger notifyDataSetChanged. getItemPosition reports
 * POSITION_NONE for a view no longer in the list.
 */
package com.jv.materialfalcon.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MainPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();

    @Override
    public int getCount() {
        return views.size();
    }

    public int addView(View view, int position) {
        views.add(position, view);
        notifyDataSetChanged();
        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = views.get(position);
        container.removeView(v);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the view itself, so comparing identity is enough.
        return view == o;
    }

    public int appendView(View view) {
        int position = views.size();
        addView(view, position);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }

}
