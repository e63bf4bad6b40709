/*
 * Combines static check-in and speed-camera helpers with one lazily created instance that
 * remembers dismissed pin ids while the process lives. The check-in tests form a chain: canCheckIn
 * asks hasCheckedIn, then isInPeriod, then isInRange, which reads the last location from
 * LocationTracker. The speed-camera helpers post reports through GroupSync and move a popup's map
 * onto the camera.
 */
package com.alrivel.doweing.fragment.group.view;

import android.content.Context;
import android.location.Location;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.widget.AlertUtils;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.MapController;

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
import java.util.HashMap;
import java.util.HashSet;

import tw.com.px.gx2.R;

/**
 * Check-in rules of a pin: who has checked in (a check-in is the member's PinCard comment),
 * whether now lies in the pin's check-in window and the device within its range.
 */
public class GroupViewFactory {

    public static boolean hasCheckedIn(Pin pin, long memberId) {
        // Any PinCard comment by the member counts, however many there are; comments of other
        // types are ignored.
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
        // Null members gives {0, 0}, and 5 members with 2 checked in gives {2, 3}.
        int checkedIn = members == null ? 0 : getCheckedInMembers(members, pin).size();
        return new int[]{checkedIn, (members == null ? 0 : members.size()) - checkedIn};
    }

    /** True when now is inside the pin's start and end time ("yyyy-MM-dd HH:mm:ss", empty = open). */
    public static boolean isInPeriod(Pin pin) {
        // Only a CheckInPin has a window; every other pin is always in period.
        if (!(pin instanceof CheckInPin)) {
            return true;
        }
        CheckInPin checkInPin = (CheckInPin) pin;
        Date now = new Date();
        Date start = checkInPin.getStartTime().length() > 0 ? DateFormatter.parse(checkInPin.getStartTime(), "yyyy-MM-dd HH:mm:ss") : null;
        Date end = checkInPin.getEndTime().length() > 0 ? DateFormatter.parse(checkInPin.getEndTime(), "yyyy-MM-dd HH:mm:ss") : null;
        // Both bounds are inclusive: a now equal to the start or end still counts.
        return (start == null || !now.before(start)) && (end == null || !now.after(end));
    }

    /** True when the device's last position lies within the pin's range (metres); false without a position. */
    public static boolean isInRange(Pin pin) {
        Location location = LocationTracker.getInstance().getLastLocation();
        LatLng position = pin.getPosition();
        if (location == null || position == null) {
            return false;
        }
        // A range of 0 or less, which every pin other than a CheckInPin gets, accepts any distance
        // once both positions are known.
        int range = pin instanceof CheckInPin ? ((CheckInPin) pin).getRange() : 0;
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), position.latitude, position.longitude, distance);
        // With a range of 100, points 80 m apart give true and points 120 m apart give false.
        return range <= 0 || distance[0] <= range;
    }

    public static boolean canCheckIn(Pin pin, long memberId) {
        // Stops at the first failing test, so the location is read only for a pin the member has
        // not checked in at and whose window is open.
        return !hasCheckedIn(pin, memberId) && isInPeriod(pin) && isInRange(pin);
    }

    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * get the same object.
     */
    private static GroupViewFactory instance;
    /** Pins whose prompts the member dismissed while in their range. */
    private final HashSet<Long> dismissedPinIds = new HashSet<>();

    public static synchronized GroupViewFactory getInstance() {
        if (instance == null) {
            instance = new GroupViewFactory();
        }
        return instance;
    }

    /** The member's last known speed in m/s, 0 when unknown. */
    public static float getSpeed(HashMap<Long, MemberLocation> locations, long memberId) {
        MemberLocation location = locations.get(memberId);
        // A missing sample or a speed of 0 or less reads as 0.
        return location != null && location.getSpeed() > 0 ? location.getSpeed() : 0;
    }

    /** The member's last location sample with a speed, or null. */
    public static MemberLocation getFadingState(HashMap<Long, MemberLocation> locations, long memberId) {
        return locations.get(memberId);
    }

    public static boolean isSameId(Long id, long otherId) {
        // A null id never matches.
        return id != null && id == otherId;
    }

    public void setDismissed(long pinId, boolean dismissed) {
        // Adding an id twice, or removing an id that is absent, changes nothing.
        if (dismissed) {
            dismissedPinIds.add(pinId);
        } else {
            dismissedPinIds.remove(pinId);
        }
    }

    public boolean isDismissed(long pinId) {
        return dismissedPinIds.contains(pinId);
    }

    /** Told when a speed camera's error report has been posted as a comment. */
    public interface ReportCallback {
        void onReported(Pin pin, PostComment comment);
    }

    /** Posts the member's report on a speed camera as a comment of its pin. */
    public static void showSpeedCamReport(final Context context, Pin pin, String message, final ReportCallback callback) {
        GroupSync.addComment(pin, message, new ItemCallback<Pin, PostComment>() {
            @Override
            public void onResult(ApiError error, Pin reported, PostComment comment) {
                // On failure the error is shown and callback is not called; it is called only on
                // success.
                if (error != null) {
                    AlertUtils.showError(context, context.getString(R.string.msg_add_group_pin_comment_failed), error);
                } else {
                    callback.onReported(reported, comment);
                }
            }
        });
    }

    /** Centres the speed-camera popup's map on the camera. */
    public static void bindSpeedCam(Context context, com.alrivel.doweing.fragment.group.pins.PinItem item, MapController map, float speed) {
        // Does nothing without a map or a pin position; otherwise it jumps the camera to the pin
        // at zoom 16.
        if (map != null && item.pin.getPosition() != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(item.pin.getPosition(), 16f));
        }
    }

    /** The speed-camera popup's card and its dialog frame. */
    public int getCardLayout() {
        return R.layout.view_speed_cam_card;
    }

    public int getDialogLayout() {
        return R.layout.dialog_speed_cam;
    }
}
