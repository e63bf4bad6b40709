package com.alrivel.doweing.fragment.group;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The device's own location, from the location updates that MainActivity starts, reaching the
 * group map screen's geofences.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnLocationTest {

    @Test
    public void enteringACheckInPinsRangeChecksInAutomatically() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        PanelFixture fixture = new PanelFixture();
        app.getSharedPreferences("group_settings", Context.MODE_PRIVATE).edit().putStringSet("auto_check_in_groups",
                Collections.singleton(String.valueOf(fixture.group.getId()))).apply();
        Pin gate = fixture.createPin(Constants.PinType.CHECK_IN, "gate", CheckInPin.buildDetail(100, "", ""));
        GroupMapFragment map = fixture.openMap();
        PanelFixture.await(() -> map.pinsById.containsKey(gate.getId())
                && RealtimeManager.getInstance().getSubscribedGroupIds().contains(fixture.group.getId()));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0302);
        here.setLongitude(121.56);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        PanelFixture.await(() -> {
            AtomicReference<Pin> fetched = new AtomicReference<>();
            GroupSync.fetch(gate.getId(), (error, result) -> fetched.set(result));
            PanelFixture.await(() -> fetched.get() != null);
            return GroupViewFactory.hasCheckedIn(fetched.get(), SessionManager.getInstance().getCurrentUserId());
        });
    }
}
