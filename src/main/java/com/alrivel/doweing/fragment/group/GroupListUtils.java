package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.group.adapter.MemberPostItem;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Opens the full comment list of a pin or a post, where a comment can also be added: Send hands it
 * to the panel's comment submit.
 */
public class GroupListUtils {

    public static void openComments(Pin pin, ArrayList<MemberPostItem> items, Predicate<String> submit, boolean animated) {
        FragmentNavigator.getInstance().showFragment(CommentListFragment.forComments(items, submit), animated);
    }

    public static void openComments(Post post, ArrayList<MemberPostItem> items, Predicate<String> submit, boolean animated) {
        FragmentNavigator.getInstance().showFragment(CommentListFragment.forComments(items, submit), animated);
    }
}
