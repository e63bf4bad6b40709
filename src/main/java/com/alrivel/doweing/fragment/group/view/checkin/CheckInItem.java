/*
 * Immutable row data for CheckInListAdapter, which reads type to choose the row's form and, on
 * member rows, status and time for the state text.
 */
package com.alrivel.doweing.fragment.group.view.checkin;

import com.alrivel.doweing.model.Picture;

/**
 * A row of the pin panel's check-in list. type: 0 a member, 1 the "more" row, 2 the empty row.
 * status: 0 not checked in, 1 checked in by hand, 2 checked in automatically. time is the
 * check-in time (0 when none).
 */
public class CheckInItem {
    public final int type;
    public final Picture avatar;
    public final String name;
    public final long time;
    public final int status;

    public CheckInItem(int type, Picture avatar, String name, long time, int status) {
        this.type = type;
        this.avatar = avatar;
        this.name = name;
        this.time = time;
        this.status = status;
    }
}
