/*
 * Base for the app's screens. It finds shared views in the host activity by id: the action bar,
 * the drawer and its content area. Back and home handling goes through FragmentNavigator and falls
 * back to finishing the activity. The hooks for hiding, push messages and screen results are empty
 * and left to subclasses. The activity must already be attached, since every helper uses
 * requireActivity.
 */
package com.alrivel.doweing.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alrivel.doweing.model.BaseManager;
import com.alrivel.doweing.widget.FNActionBar;
import com.google.firebase.messaging.RemoteMessage;

import tw.com.px.gx2.R;

/**
 * A screen of the group app, shown by FragmentNavigator in MainActivity, under its action bar and
 * beside its drawer. It builds only together with fragment.group.GroupMapFragment: getActionBar
 * gives the FNActionBar, whose sharing popup handler (widget.SharingCallback) opens that screen.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * MainActivity's action bar, built the first time a screen asks for it: it shows the
     * location-sharing indicator and lays the fragment container out below itself.
     */
    public FNActionBar getActionBar() {
        // The bar exists only after the stub is inflated; inflating replaces the stub, so later
        // calls find the bar directly and the setup below runs once.
        FNActionBar actionBar = requireActivity().findViewById(R.id.actionbar);
        if (actionBar == null) {
            actionBar = (FNActionBar) ((ViewStub) requireActivity().findViewById(R.id.actionbar_stub)).inflate();
            actionBar.setMainLayout(requireActivity().findViewById(R.id.fragment_container));
            actionBar.setAllowIndicatorShown(true);
        }
        return actionBar;
    }

    public DrawerLayout getDrawerLayout() {
        return requireActivity().findViewById(R.id.drawer_layout);
    }

    /**
     * Where a screen puts its drawer content.
     */
    public View getDrawerContentView() {
        return requireActivity().findViewById(R.id.drawer_container);
    }

    public void runOnMainThread(Runnable runnable) {
        BaseManager.postToMain(runnable);
    }

    /**
     * The back key: goes back one screen.
     */
    public void onBackPressed() {
        // When the navigator has nothing to pop, this is the first screen, so the activity closes.
        if (!FragmentNavigator.getInstance().back()) {
            requireActivity().finish();
        }
    }

    /**
     * The action bar's home button.
     */
    public void onHomeButtonClick() {
        onBackPressed();
    }

    /**
     * Another screen is shown over this one.
     */
    public void onHide() {
    }

    public void onRemoteMessage(RemoteMessage remoteMessage) {
    }

    /**
     * The result that a screen opened by this one sends back.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Hands this screen a result of a screen that it opened for a result (called on this screen).
     */
    public void sendFragmentResult(int requestCode, int resultCode, Intent data) {
        // The result is delivered straight to this screen's own onFragmentResult; nothing is
        // routed through the navigator.
        onFragmentResult(requestCode, resultCode, data);
    }

    public void popTo(Class<?> type) {
        FragmentNavigator.getInstance().popTo(type);
    }
}
