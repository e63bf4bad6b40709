/*
 * Singleton that stacks fragments in one activity's container. Showing a screen takes two commits:
 * one removes the current screen and adds a back-stack entry, the next adds the new one with its
 * own entry. back therefore pops twice to undo both. attach must run before anything else, because
 * manager() dereferences the stored activity.
 */
package com.alrivel.doweing.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows the app's screens in the activity's fragment container and keeps their back stack.
 */
public class FragmentNavigator {

    private static FragmentNavigator instance;

    /**
     * The activity is held until another attach replaces it.
     */
    private FragmentActivity activity;
    private int containerId;

    public static synchronized FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    /**
     * Called by the activity that holds the container.
     */
    public void attach(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    private FragmentManager manager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Shows the screen in place of the current one, which stays on the back stack. The current
     * screen's view goes first, in a step of its own: a screen builds the action bar when its view
     * is made and may reset it when its view goes, and the fragment manager makes the new view
     * before it destroys the old one when both change in one step.
     */
    public void showFragment(Fragment fragment, boolean animated) {
        Fragment current = getCurrentFragment();
        if (current != null) {
            // For example, from screen A to B the stack gets A's removal, then B's addition. The
            // first screen shown gets no entries, so back from it returns false.
            manager().beginTransaction().remove(current).addToBackStack(null).commit();
        }
        androidx.fragment.app.FragmentTransaction transaction = manager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, 0);
        }
        // The tag is the class name, so several screens of one class share a tag.
        transaction.add(containerId, fragment, fragment.getClass().getName());
        if (current != null) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    public Fragment getCurrentFragment() {
        return activity != null ? manager().findFragmentById(containerId) : null;
    }

    /**
     * Goes back one screen, in the two steps that showed it; false when there is none to go back to.
     */
    public boolean back() {
        // Both pops run immediately, so getCurrentFragment is already the earlier screen on
        // return, which popTo depends on.
        if (manager().getBackStackEntryCount() == 0) {
            return false;
        }
        manager().popBackStackImmediate();
        manager().popBackStackImmediate();
        return true;
    }

    /**
     * Goes back to the latest screen of this class.
     */
    public void popTo(Class<?> type) {
        // Stops at the first match, or at the first screen if no screen of that class is on the
        // stack.
        while (!type.isInstance(getCurrentFragment()) && back()) {
        }
    }
}
