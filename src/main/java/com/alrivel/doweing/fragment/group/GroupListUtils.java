package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.group.adapter.MemberPostItem;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;

import java.util.ArrayList;

/**
 * Opens the full comment list of a pin or a post, where a comment can also be added.
 */
public class GroupListUtils {

    public static void openComments(Pin pin, ArrayList<MemberPostItem> items, boolean animated) {
        FragmentNavigator.getInstance().showFragment(CommentListFragment.forPin(pin, items), animated);
    }

    public static void openComments(Post post, ArrayList<MemberPostItem> items, boolean animated) {
        FragmentNavigator.getInstance().showFragment(CommentListFragment.forPost(post, items), animated);
    }
}
