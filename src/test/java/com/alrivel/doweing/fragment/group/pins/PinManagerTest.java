/*
 * Feeds a PinManager a series of positions along one meridian through a speed-camera pin and
 * records which DrawingStore callbacks fire. The pin is created through PostSender after
 * MainActivity is set up, and the local await idles the main looper until each asynchronous result
 * arrives. The walk outside, inside, nearer, past the pin and outside again must give exactly one
 * enter, two moving and one left event, and the moving items show whether the center has been
 * passed.
 */
package com.alrivel.doweing.fragment.group.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.fragment.group.geofence.DrawingStore;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.SpeedCamPin;
import com.zenlavik.fnmapkit.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The group map's geofence: entering, moving in and leaving the circle of a speed camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PinManagerTest {

    /**
     * Unlike PanelFixture.await this never fails: after 2000 passes it returns whatever is held,
     * possibly null, and the error surfaces at the call that uses the value.
     */
    private static <T> T await(AtomicReference<T> value) throws Exception {
        for (int i = 0; i < 2000 && value.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return value.get();
    }

    private static Location at(double latitude, double longitude) {
        // Only latitude and longitude are set; the fix has no time or accuracy.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void reportsEnteringPassingAndLeavingAPinsCircle() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AtomicReference<Group2> group = new AtomicReference<>();
        PostSender.createGroup("drivers", Constants.GroupType.OPEN, (error, created) -> group.set(created));
        AtomicReference<Pin> camera = new AtomicReference<>();
        // The camera stands at (25.0, 121.0), and the 100 in its detail is the range the distances
        // commented below are measured against.
        PostSender.createPin(await(group), Constants.PinType.SPEED_CAM, "camera", "", "", new LatLng(25.0, 121.0),
                SpeedCamPin.buildDetail("fixed", 100, "ground", "none", 60), (error, g, pin) -> camera.set(pin));
        final ArrayList<String> events = new ArrayList<>();
        final ArrayList<PinItem> moving = new ArrayList<>();
        // Each callback logs its kind with the item count; the moving callback also keeps the
        // items so their passed-center flag can be read after each update.
        PinManager manager = new PinManager(new DrawingStore<PinItem>() {
            @Override
            public void onLeftItemCircle(ArrayList<PinItem> items) {
                events.add("left " + items.size());
            }

            @Override
            public void onEnterItemCircle(ArrayList<PinItem> items) {
                events.add("enter " + items.size());
            }

            @Override
            public void onMovingInItemCircle(ArrayList<PinItem> items) {
                events.add("moving " + items.size());
                moving.addAll(items);
            }
        });
        manager.add(await(camera));
        // The first fix outside the range produces no event at all.
        manager.updateMyLocation(at(25.002, 121.0));   // about 220 m away: outside the 100 m range
        manager.updateMyLocation(at(25.0008, 121.0));  // 90 m: enters
        manager.updateMyLocation(at(25.0001, 121.0));  // 11 m: nearer
        // moving.get(0) comes from the 11 m update: the first fix inside reports only enter, so
        // moving events start with the second fix inside.
        assertFalse(moving.get(0).isPassedCenter());
        manager.updateMyLocation(at(24.9994, 121.0));  // 66 m on the other side: passed the camera
        // Crossing to the south side of the camera sets isPassedCenter on the item reported by
        // this update.
        assertTrue(moving.get(1).isPassedCenter());
        manager.updateMyLocation(at(24.998, 121.0));   // 220 m: leaves
        assertEquals("[enter 1, moving 1, moving 1, left 1]", events.toString());
    }
}
