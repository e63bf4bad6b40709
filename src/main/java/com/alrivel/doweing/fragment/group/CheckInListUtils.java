/*
 * Pushes the check-in mode of CommentListFragment through the navigator. counts[0] and counts[1]
 * fill the title, so the array needs two entries; the items are copied into the fragment.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.group.view.checkin.CheckInItem;

import java.util.ArrayList;

/**
 * Opens the full check-in list of a pin: every member with its check-in state.
 */
public class CheckInListUtils {

    /** counts: {checked in, not checked in}, shown in the title. */
    public static void openMembers(ArrayList<CheckInItem> items, int[] counts, boolean animated) {
        FragmentNavigator.getInstance().showFragment(CommentListFragment.forCheckIns(items, counts), animated);
    }
}
