/*
 * Opens a CommentListFragment, built from the given comment items and the submit predicate,
 * through the shared FragmentNavigator.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.group.adapter.MemberPostItem;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Opens the full comment list of a pin or a post, where a comment can also be added: Send hands it
 * to the panel's comment submit.
 */
public class GroupListUtils {

    public static void openComments(ArrayList<MemberPostItem> items, Predicate<String> submit, boolean animated) {
        // animated only tells the navigator whether to animate showing the fragment.
        FragmentNavigator.getInstance().showFragment(CommentListFragment.forComments(items, submit), animated);
    }
}
