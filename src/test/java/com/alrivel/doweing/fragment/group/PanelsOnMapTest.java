/*
 * Exercises the group map screen's pin panel and member drawer end to end against the app's server
 * calls. Each test sets up MainActivity and a fresh PanelFixture, then either shows a pin through
 * showPin, which puts the device on the fixture's pin point and selects the pin on the map, or
 * opens the member drawer. Outcomes are checked on server state, on the next started activity, or
 * on the member list reloaded after the action.
 */
package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.SessionManager;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import sdk.api.GroupServer;
import tw.com.px.gx2.R;

/**
 * The pin panel and the group drawer as the group map screen opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsOnMapTest {
    /**
     * Recreated before each test, so every test works on its own newly created group.
     */
    private PanelFixture fixture;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        fixture = new PanelFixture();
    }

    /** Stands at the fixture's pin position and shows the pin in the map screen's pin panel. */
    private GroupPinSlidingUpPanel showPin(Pin pin) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.03);
        here.setLongitude(121.56);
        // Sets the last known GPS fix to the fixture's pin point before the map opens; the range
        // check reads this fix, so a check-in pin shown here counts as in range.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GroupMapFragment map = fixture.openMap();
        // Pins load asynchronously, so the pin must be in pinsById before it can be selected.
        PanelFixture.await(() -> map.pinsById.containsKey(pin.getId()));
        // selectPin receives the map's own Pin object from pinsById, not the fixture's copy.
        map.selectPin(map.pinsById.get(pin.getId()), false, SlidingPanelLayout.PanelState.COLLAPSED, true);
        GroupPinSlidingUpPanel pinPanel = map.getView().findViewById(R.id.pin_sliding_up_panel);
        // The panel counts as shown once it is no longer hidden and holds a current pin.
        PanelFixture.await(() -> !pinPanel.isHidden() && pinPanel.getCurrentPin() != null);
        return pinPanel;
    }

    @Test
    public void aMemberChecksInFromThePinPanel() throws Exception {
        long now = System.currentTimeMillis();
        // The window runs from one hour before to one hour after now, so with showPin standing on
        // the pin both the time and range conditions for check-in hold when the button is tapped.
        Pin pin = fixture.createPin(Constants.PinType.CHECK_IN, "gate", CheckInPin.buildDetail(100,
                DateFormatter.format(now - 3600_000, "yyyy-MM-dd HH:mm:ss"),
                DateFormatter.format(now + 3600_000, "yyyy-MM-dd HH:mm:ss")));
        GroupPinSlidingUpPanel pinPanel = showPin(pin);

        pinPanel.findViewById(R.id.fl_check_in).performClick();

        long me = SessionManager.getInstance().getCurrentUser().getId();
        AtomicReference<Pin> fresh = new AtomicReference<>();
        // Each pass starts a new fetch and then tests whatever the earlier fetches left in fresh,
        // so the loop ends once some fetch returns the pin with this user's check-in.
        PanelFixture.await(() -> {
            GroupSync.fetch(pin.getId(), (error, loaded) -> fresh.set(loaded));
            return fresh.get() != null && GroupViewFactory.hasCheckedIn(fresh.get(), me);
        });
    }

    @Test
    public void thePinPanelNavigatesWithAnInstalledMapApp() throws Exception {
        // Registers a package under the maps app's name in the shadow PackageManager, so the
        // direction button has an installed map app to offer.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        GroupPinSlidingUpPanel pinPanel = showPin(fixture.createPin(Constants.PinType.NORMAL, "lake", ""));

        // The direction button opens an AlertDialog listing map apps; the first row is clicked
        // through a view built by the adapter itself, since the dialog's list is not laid out in
        // the test.
        pinPanel.findViewById(R.id.img_direction2).performClick();
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);

        // The started intent must target that package and carry the pin's point as
        // daddr=25.03,121.56, the fixed position every fixture pin uses.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", started.getComponent().getPackageName());
        assertTrue(started.getData().toString().contains("daddr=25.03,121.56"));
    }

    @Test
    public void anOwnerRemovesAMemberFromTheDrawer() throws Exception {
        SessionManager session = SessionManager.getInstance();
        User me = session.getCurrentUser();
        // A second user signs in directly on GroupServer and joins by POSTing to the group's
        // members path; the original user is then signed in again by name so the drawer is used by
        // the group's creator.
        long other = GroupServer.getInstance().signIn("hiker two").getLong("id");
        GroupServer.getInstance().request(other, "POST", "/groups/" + fixture.group.getId() + "/members", null);
        session.signIn(me.getName());
        AtomicReference<ArrayList<GroupMember>> members = new AtomicReference<>();
        PostSender.loadMembers(fixture.group, (error, target, list) -> members.set(list));
        PanelFixture.await(() -> members.get() != null);
        // The fixture's list is refreshed to both members, since openMap waits for the map's
        // memberMap to reach this size.
        fixture.members.clear();
        fixture.members.addAll(members.get());
        GroupMapFragment map = fixture.openMap();

        map.requireActivity().findViewById(R.id.ll_group_member).performClick();
        ListView list = map.requireActivity().findViewById(R.id.listview_group_member);
        // online and offline titles and the two members
        assertEquals(4, list.getAdapter().getCount());
        int row = -1;
        // Finds the adapter row whose MemberItem holds the second user; title rows have a null
        // member and are passed over.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (((com.alrivel.doweing.fragment.group.adapter.MemberItem) item).member != null
                    && ((com.alrivel.doweing.fragment.group.adapter.MemberItem) item).member.getUserId() == other) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The row is built through the adapter and its last child is clicked, which opens the
        // dialog read back as roles.
        View rowView = list.getAdapter().getView(row, null, list);
        ((android.view.ViewGroup) rowView).getChildAt(((android.view.ViewGroup) rowView).getChildCount() - 1).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        roles.findViewById(R.id.txt_kick_out).performClick();
        // The kick-out option opens a confirmation dialog, and confirming it sends the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_confirm).performClick();

        AtomicReference<ArrayList<GroupMember>> after = new AtomicReference<>();
        // Members are reloaded on each pass until the list holds a single entry.
        PanelFixture.await(() -> {
            PostSender.loadMembers(fixture.group, (error, target, list2) -> after.set(list2));
            return after.get() != null && after.get().size() == 1;
        });
    }
}
