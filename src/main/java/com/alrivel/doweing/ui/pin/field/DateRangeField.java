/*
 * Holds a mutable start and end that the date pickers in ItemAdapter overwrite in place.
 */
package com.alrivel.doweing.ui.pin.field;

import java.util.Date;

/**
 * A start and an end date of the pin form; null means not set.
 */
public class DateRangeField {
    public Date start;
    public Date end;

    public DateRangeField(Date start, Date end) {
        this.start = start;
        this.end = end;
    }
}
