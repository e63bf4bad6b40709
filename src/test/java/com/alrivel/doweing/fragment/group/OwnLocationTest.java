/*
 * Drives the device's location through Robolectric's shadow LocationManager after MainActivity is
 * set up with fine-location permission granted, then polls the app's server calls until the effect
 * shows. One test turns on automatic check-in for the fixture group and checks that a simulated
 * fix near a check-in pin records a check-in for the current user. The other turns on location
 * sharing from the map's action bar and checks that the user's stored location on the server
 * matches the simulated coordinates. Each test waits for the map's pins and its realtime
 * subscription before moving, so the simulated fix arrives once both are ready.
 */
package com.alrivel.doweing.fragment.group;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alrivel.doweing.GroupApp;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.SessionManager;

import org.json.JSONObject;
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
        // Granted before MainActivity is set up, since the class comment has MainActivity start
        // the location updates that moveTo later feeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        PanelFixture fixture = new PanelFixture();
        // Auto check-in is kept as a set of group id strings under "auto_check_in_groups", so
        // writing only this group's id turns it on for the fixture group alone; apply() updates
        // the in-memory preferences at once, so later reads in this process see it.
        app.getSharedPreferences("group_settings", Context.MODE_PRIVATE).edit().putStringSet("auto_check_in_groups",
                Collections.singleton(String.valueOf(fixture.group.getId()))).apply();
        // A 100 m check-in pin with empty start and end strings; like every fixture pin it stands
        // at (25.03, 121.56).
        Pin gate = fixture.createPin(Constants.PinType.CHECK_IN, "gate", CheckInPin.buildDetail(100, "", ""));
        GroupMapFragment map = fixture.openMap();
        // Both the pin's presence in pinsById and the group's realtime subscription are awaited
        // before any location is simulated.
        PanelFixture.await(() -> map.pinsById.containsKey(gate.getId())
                && RealtimeManager.getInstance().getSubscribedGroupIds().contains(fixture.group.getId()));

        // 0.0002 degrees of latitude north of the pin is about 22 m, well inside its 100 m range.
        moveTo(app, 25.0302, 121.56);

        // The outer await reruns this block on each pass: every pass starts a fresh server fetch
        // of the pin and waits for it, so the check-in is read from server state rather than from
        // the local gate object.
        PanelFixture.await(() -> {
            AtomicReference<Pin> fetched = new AtomicReference<>();
            GroupSync.fetch(gate.getId(), (error, result) -> fetched.set(result));
            PanelFixture.await(() -> fetched.get() != null);
            return GroupViewFactory.hasCheckedIn(fetched.get(), SessionManager.getInstance().getCurrentUserId());
        });
    }

    @Test
    public void theSharedLocationStandsOnTheServerAsTheUsersLast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        PanelFixture fixture = new PanelFixture();
        GroupMapFragment map = fixture.openMap();
        // Taps the first end image of the action bar; the await below confirms sharing by the
        // group appearing in SettingsStore's sharing set.
        map.getActionBar().getEndImage().get(0).performClick();
        PanelFixture.await(() -> SettingsStore.getInstance().getSharingGroupIds().contains(fixture.group.getId())
                && RealtimeManager.getInstance().getSubscribedGroupIds().contains(fixture.group.getId()));

        // The comparison below uses == on doubles, so it passes only if these exact values reach
        // the server and come back unrounded.
        moveTo(app, 25.0402, 121.57);

        PanelFixture.await(() -> {
            // optJSONObject yields null while the user record has no "location" object, which
            // keeps the loop polling instead of throwing.
            JSONObject last = ((JSONObject) GroupApp.call("GET", "/users/" + SessionManager.getInstance().getCurrentUserId(), null))
                    .optJSONObject("location");
            return last != null && last.getDouble("latitude") == 25.0402 && last.getDouble("longitude") == 121.57;
        });
    }

    /**
     * Builds a GPS fix at the given point stamped with the current time and hands it to the shadow
     * LocationManager, which delivers it to the listeners registered for location updates.
     */
    private static void moveTo(Application app, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }
}
