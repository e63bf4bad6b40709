/*
 * Hosts the group app's screens. onCreate attaches the FragmentNavigator singleton to the
 * container and opens the home screen, and the back key is routed through the current screen. The
 * lifecycle methods keep a static foreground flag and start or stop LocationTracker.
 */
package com.alrivel.doweing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.main.HomeFragment;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.SessionManager;

import tw.com.px.gx2.R;

/**
 * The group app's activity: the drawer, the fragment container with the navigator that shows the
 * screens in it, whether it is in the foreground, and the device's location updates.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it can be read without an activity reference; it is true between onResume and
     * onPause.
     */
    private static boolean foreground;

    public static boolean isForeground() {
        return foreground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens keep what they show in fields that their openers set, so the system does not
        // make them again after a rotation or a restore: the group app opens on home again.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Binds the singleton navigator to this activity and its container view before the home
        // screen is created.
        FragmentNavigator.getInstance().attach(this, R.id.fragment_container);
        // The group app opens on the home screen of the signed-in user.
        HomeFragment.newInstance(false, SessionManager.getInstance().getCurrentUser(), true);
    }

    /**
     * The back key goes to the current screen, which steps back within itself or one screen back;
     * from a plain screen it goes one screen back.
     */
    @Override
    public void onBackPressed() {
        // A BaseFragment handles the key itself, and super.onBackPressed is then never called;
        // other screens fall back to the navigator, and the system default runs only when back
        // returns false.
        if (FragmentNavigator.getInstance().getCurrentFragment() instanceof BaseFragment) {
            ((BaseFragment) FragmentNavigator.getInstance().getCurrentFragment()).onBackPressed();
        } else if (!FragmentNavigator.getInstance().back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // Resumed again after the location permission is granted; the updates go on in the
        // background, where the geofence alerts show as notifications.
        LocationTracker.getInstance().start();
    }

    @Override
    protected void onPause() {
        // Cleared before super, so the flag is already false while the pause runs.
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop only when the activity is destroyed, not on pause.
        LocationTracker.getInstance().stop();
        super.onDestroy();
    }
}
