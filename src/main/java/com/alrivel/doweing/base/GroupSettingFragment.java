/*
 * Shows a read-only page of one group's details. The group is set on the instance by open, not
 * passed in fragment arguments, and onCreateView reads it to build text rows with ScreenViews.
 * Type and role are shown with String.valueOf.
 */
package com.alrivel.doweing.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.User;

import tw.com.px.gx2.R;

/**
 * A group's settings page: its name, description, type, member count and the member's role.
 */
public class GroupSettingFragment extends Fragment {
    /**
     * Set only by open; an instance made any other way has no group, and onCreateView would fail
     * on it.
     */
    private Group2 group;

    public static void open(boolean animated, User user, Group2 group) {
        GroupSettingFragment fragment = new GroupSettingFragment();
        fragment.group = group;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is built in code through ScreenViews, and its root view is what the fragment
        // shows.
        ScreenViews screen = new ScreenViews(getContext(), group.getName());
        screen.addText(group.getDescription());
        screen.addText(getString(R.string.group_setting_type, String.valueOf(group.getType())));
        screen.addText(getString(R.string.group_setting_members, group.getMemberCount()));
        screen.addText(getString(R.string.group_setting_role, String.valueOf(group.getRole())));
        return screen.root;
    }
}
