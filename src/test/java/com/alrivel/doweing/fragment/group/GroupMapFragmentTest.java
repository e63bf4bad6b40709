package com.alrivel.doweing.fragment.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupMapFragmentTest {

    private PanelFixture fixture;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        fixture = new PanelFixture();
    }

    private GroupMapFragment openMap() throws Exception {
        GroupMapFragment.open(false, SessionManager.getInstance().getCurrentUser(), fixture.group, false, false,
                null, null, null, null);
        PanelFixture.await(() -> FragmentNavigator.getInstance().getCurrentFragment() instanceof GroupMapFragment
                && FragmentNavigator.getInstance().getCurrentFragment().getView() != null);
        return (GroupMapFragment) FragmentNavigator.getInstance().getCurrentFragment();
    }

    @Test
    public void opensGroupMapWithItsPins() throws Exception {
        Pin pin = fixture.createPin(Constants.PinType.NORMAL, "summit", "{}");
        final GroupMapFragment map = openMap();
        PanelFixture.await(() -> map.pinsById.containsKey(pin.getId()) && map.memberMap.size() == fixture.members.size());
        assertNotNull(map.mapController);
        assertEquals("summit", map.pinsById.get(pin.getId()).getTitle());
    }
}
