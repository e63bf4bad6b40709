/*
 * Robolectric tests check that the action bar's sharing indicator follows the SettingsStore
 * singleton: it appears when sharing starts, goes when sharing stops, no longer tracks the store
 * once its activity is recreated, and that extending all shares caps their end time at one day
 * ahead. Each test grants fine location first and passes a confirmer lambda that runs its
 * continuation at once, so no prompt blocks the store. The last two tests stop all sharing before
 * returning.
 */
package com.alrivel.doweing.widget;

import static com.alrivel.doweing.GroupApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.px.gx2.R;

@RunWith(RobolectricTestRunner.class)
public class FNActionBarTest {

    @Test
    public void sharingIndicatorFollowsTheStore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = GroupApp.start(new Intent());
        FNActionBar bar = activity.findViewById(R.id.actionbar);
        View indicator = bar.findViewById(R.id.rl_indicator);
        assertEquals(View.GONE, indicator.getVisibility());

        Group2 group = GroupApp.newGroup("Hikers", Constants.GroupType.CLOSED);
        SettingsStore store = SettingsStore.getInstance();
        // The SharingItem ends one hour from now, and the lambda calls onDone straight away so
        // sharing begins without confirmation.
        store.startSharing(activity, new SharingItem(group.getId(), System.currentTimeMillis() + 3600_000L, "all", "live"),
                (confirmed, onDone) -> onDone.run());
        // Visibility is asserted without waiting, while the label text below is awaited through
        // waitFor.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        TextView text = bar.findViewById(R.id.txt_indicator);
        waitFor(() -> text.getText().toString().contains("Hikers"));

        indicator.performClick();
        // The indicator tap opens a popup listing the sharing groups, and its only child here
        // belongs to the one group started above.
        ViewGroup groups = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_sharing_groups);
        groups.getChildAt(0).performClick();
        waitFor(() -> GroupApp.current() instanceof GroupMapFragment);

        bar.findViewById(R.id.txt_stop).performClick();
        ((FNAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_alert_cancel).performClick();
        waitFor(() -> store.getSharingGroupIds().isEmpty());
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void theBarOfAnActivityThatIsGoneNoLongerFollowsTheStore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View oldIndicator = controller.get().findViewById(R.id.rl_indicator);
        // recreate replaces the activity, and oldIndicator still points at the first instance's
        // view; idle then lets queued main-thread work run.
        controller.recreate();
        GroupApp.idle();

        Group2 group = GroupApp.newGroup("Hikers", Constants.GroupType.CLOSED);
        SettingsStore store = SettingsStore.getInstance();
        store.startSharing(controller.get(), new SharingItem(group.getId(), System.currentTimeMillis() + 3600_000L, "all", "live"),
                (confirmed, onDone) -> onDone.run());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rl_indicator).getVisibility());
        // The indicator of the replaced activity must stay GONE even though sharing is now active.
        assertEquals(View.GONE, oldIndicator.getVisibility());
        store.stopAllSharing((confirmed, onDone) -> onDone.run());
    }

    @Test
    public void extendingAllEndsAtMostADayAhead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = GroupApp.start(new Intent());
        FNActionBar bar = activity.findViewById(R.id.actionbar);
        long now = System.currentTimeMillis();
        long near = GroupApp.newGroup("near", Constants.GroupType.CLOSED).getId();
        long far = GroupApp.newGroup("far", Constants.GroupType.CLOSED).getId();
        SettingsStore store = SettingsStore.getInstance();
        store.startSharing(activity, new SharingItem(near, now + 3600_000L, "all", "live"), (confirmed, onDone) -> onDone.run());
        // far ends 23 h 50 min ahead, so adding 30 minutes would reach 24 h 20 min, past the
        // one-day cap.
        store.startSharing(activity, new SharingItem(far, now + 23 * 3600_000L + 50 * 60_000L, "all", "live"), (confirmed, onDone) -> onDone.run());

        // 1800 is taken as seconds, which is 30 minutes, so near should end at now + 1 h + 30 min,
        // the exact value awaited below.
        new SharingCallback(bar).onExtendAll(null, 1800);
        waitFor(() -> store.getSharingItems().get(near).getEndTime() == now + 3600_000L + 1800_000L);
        long end = store.getSharingItems().get(far).getEndTime();
        // The lower bound uses the test's start time and the upper bound the current time, which
        // leaves room for the clock moving while the test runs.
        assertTrue(end <= System.currentTimeMillis() + 24 * 3600_000L && end >= now + 24 * 3600_000L);
        store.stopAllSharing((confirmed, onDone) -> onDone.run());
    }
}
