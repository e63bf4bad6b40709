package com.alrivel.doweing.fragment.group.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.util.DateFormatter;
import com.zenlavik.fnmapkit.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GroupViewFactoryTest {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static Group2 group() throws Exception {
        AtomicReference<Group2> group = new AtomicReference<>();
        PostSender.createGroup("walkers", Constants.GroupType.OPEN, (error, created) -> group.set(created));
        await(() -> group.get() != null);
        return group.get();
    }

    /** A check-in pin 100 m wide at (25, 121), open from start to end (ms from now). */
    private static Pin checkInPin(Group2 group, long start, long end) throws Exception {
        long now = System.currentTimeMillis();
        String detail = CheckInPin.buildDetail(100, DateFormatter.format(now + start, FORMAT),
                DateFormatter.format(now + end, FORMAT));
        AtomicReference<Pin> pin = new AtomicReference<>();
        PostSender.createPin(group, Constants.PinType.CHECK_IN, "gate", "", "", new LatLng(25, 121), detail,
                (error, target, created) -> pin.set(created));
        await(() -> pin.get() != null);
        return pin.get();
    }

    private static void standAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void checkInIsOpenOnlyInsideItsWindowAndRange() throws Exception {
        Group2 group = group();
        Pin open = checkInPin(group, -3600_000, 3600_000);
        Pin later = checkInPin(group, 3600_000, 7200_000);
        Pin over = checkInPin(group, -7200_000, -3600_000);
        standAt(25.0005, 121);
        assertTrue(GroupViewFactory.isInPeriod(open));
        assertFalse(GroupViewFactory.isInPeriod(later));
        assertFalse(GroupViewFactory.isInPeriod(over));
        assertTrue(GroupViewFactory.isInRange(open));
        assertTrue(GroupViewFactory.canCheckIn(open, 1));
        standAt(25.01, 121);
        assertFalse(GroupViewFactory.isInRange(open));
    }

    @Test
    public void aCheckInCountsOnceForItsMember() throws Exception {
        Group2 group = group();
        Pin pin = checkInPin(group, -3600_000, 3600_000);
        AtomicReference<ArrayList<GroupMember>> members = new AtomicReference<>();
        PostSender.loadMembers(group, (error, target, list) -> members.set(list));
        await(() -> members.get() != null);
        GroupMember me = members.get().get(0);
        assertArrayEquals(new int[]{0, 1}, GroupViewFactory.countCheckIns(members.get(), pin));

        AtomicReference<Object> done = new AtomicReference<>();
        GroupSync.checkIn(pin, PinCard.buildStatus(PinCard.CHECK_IN_TYPES[0]), (error, target, comment) -> done.set(comment));
        await(() -> done.get() != null);

        assertTrue(GroupViewFactory.hasCheckedIn(pin, me.getId()));
        assertFalse(GroupViewFactory.canCheckIn(pin, me.getId()));
        assertArrayEquals(new int[]{1, 0}, GroupViewFactory.countCheckIns(members.get(), pin));
    }
}
