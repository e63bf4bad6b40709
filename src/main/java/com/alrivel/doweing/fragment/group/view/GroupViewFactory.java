package com.alrivel.doweing.fragment.group.view;

import android.location.Location;

import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.util.DateFormatter;
import com.zenlavik.fnmapkit.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Check-in rules of a pin: who has checked in (a check-in is the member's PinCard comment),
 * whether now lies in the pin's check-in window and the device within its range.
 */
public class GroupViewFactory {

    public static boolean hasCheckedIn(Pin pin, long memberId) {
        for (PostComment comment : pin.getComments()) {
            if (comment instanceof PinCard && comment.getUserId() == memberId) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<GroupMember> getCheckedInMembers(Collection<GroupMember> members, Pin pin) {
        ArrayList<GroupMember> checkedIn = new ArrayList<>();
        for (GroupMember member : members) {
            if (hasCheckedIn(pin, member.getId())) {
                checkedIn.add(member);
            }
        }
        return checkedIn;
    }

    /** {members checked in, members not checked in}. */
    public static int[] countCheckIns(Collection<GroupMember> members, Pin pin) {
        int checkedIn = members == null ? 0 : getCheckedInMembers(members, pin).size();
        return new int[]{checkedIn, (members == null ? 0 : members.size()) - checkedIn};
    }

    /** True when now is inside the pin's start and end time ("yyyy-MM-dd HH:mm:ss", empty = open). */
    public static boolean isInPeriod(Pin pin) {
        if (!(pin instanceof CheckInPin)) {
            return true;
        }
        CheckInPin checkInPin = (CheckInPin) pin;
        Date now = new Date();
        Date start = checkInPin.getStartTime().length() > 0 ? DateFormatter.parse(checkInPin.getStartTime(), "yyyy-MM-dd HH:mm:ss") : null;
        Date end = checkInPin.getEndTime().length() > 0 ? DateFormatter.parse(checkInPin.getEndTime(), "yyyy-MM-dd HH:mm:ss") : null;
        return (start == null || !now.before(start)) && (end == null || !now.after(end));
    }

    /** True when the device's last position lies within the pin's range (metres); false without a position. */
    public static boolean isInRange(Pin pin) {
        Location location = LocationTracker.getInstance().getLastLocation();
        LatLng position = pin.getPosition();
        if (location == null || position == null) {
            return false;
        }
        int range = pin instanceof CheckInPin ? ((CheckInPin) pin).getRange() : 0;
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), position.latitude, position.longitude, distance);
        return range <= 0 || distance[0] <= range;
    }

    public static boolean canCheckIn(Pin pin, long memberId) {
        return !hasCheckedIn(pin, memberId) && isInPeriod(pin) && isInRange(pin);
    }
}
