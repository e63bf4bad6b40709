/*
 * Feeds a pager from a fixed list of fragments: position n returns the list's nth fragment and the
 * page count is the list size. The list is kept by reference, so changing it afterwards changes
 * what the adapter returns.
 */
package com.alrivel.doweing.base.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The home screen's pages, one fragment each, in the order given.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
        // Only the page on screen is resumed; the others stop at started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
