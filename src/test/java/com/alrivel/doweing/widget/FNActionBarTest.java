package com.alrivel.doweing.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.fragment.group.GroupMapFragment;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import tw.com.px.gx2.R;

/**
 * The action bar's test. The bar, BaseFragment and the bar's sharing callbacks compile only together
 * with GroupMapFragment (SharingCallback opens it), so this file moves to src/test/java when
 * GroupMapFragment comes into the build.
 */
@RunWith(RobolectricTestRunner.class)
public class FNActionBarTest {

    public static class Screen extends BaseFragment {
    }

    @Test
    public void sharingIndicatorFollowsTheStore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen screen = new Screen();
        FragmentNavigator.getInstance().showFragment(screen, false);
        shadowOf(Looper.getMainLooper()).idle();
        FNActionBar bar = screen.getActionBar();
        assertSame(bar, activity.findViewById(R.id.actionbar));
        View indicator = bar.findViewById(R.id.rl_indicator);
        assertEquals(View.GONE, indicator.getVisibility());

        Group2 group = group("Hikers");
        SettingsStore store = SettingsStore.getInstance();
        store.startSharing(activity, new SharingItem(group.getId(), System.currentTimeMillis() + 3600_000L, "all", "live"),
                (confirmed, onDone) -> onDone.run());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        TextView text = bar.findViewById(R.id.txt_indicator);
        waitFor(() -> text.getText().toString().contains("Hikers"));

        new SharingCallback(bar).onGroupClick(new com.alrivel.doweing.fragment.main.SharingController(activity, null), group);
        waitFor(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof GroupMapFragment);

        bar.findViewById(R.id.txt_stop).performClick();
        ((FNAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_alert_cancel).performClick();
        waitFor(() -> store.getSharingGroupIds().isEmpty());
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void extendingAllEndsAtMostADayAhead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FNActionBar bar = new FNActionBar(activity);
        long now = System.currentTimeMillis();
        long near = group("near").getId();
        long far = group("far").getId();
        SettingsStore store = SettingsStore.getInstance();
        store.startSharing(activity, new SharingItem(near, now + 3600_000L, "all", "live"), (confirmed, onDone) -> onDone.run());
        store.startSharing(activity, new SharingItem(far, now + 23 * 3600_000L + 50 * 60_000L, "all", "live"), (confirmed, onDone) -> onDone.run());

        new SharingCallback(bar).onExtendAll(null, 1800);
        waitFor(() -> store.getSharingItems().get(near).getEndTime() == now + 3600_000L + 1800_000L);
        long end = store.getSharingItems().get(far).getEndTime();
        assertTrue(end <= System.currentTimeMillis() + 24 * 3600_000L && end >= now + 24 * 3600_000L);
        store.stopAllSharing((confirmed, onDone) -> onDone.run());
    }

    private static Group2 group(String name) throws Exception {
        final Group2[] group = new Group2[1];
        PostSender.createGroup(name, Constants.GroupType.CLOSED, (error, created) -> group[0] = created);
        waitFor(() -> group[0] != null);
        return group[0];
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
