/*
 * Models a check-in as a PostComment subclass that also keeps the record's check-in type.
 * PostComment.fromRecord chooses this class whenever the record has a non-null check-in type.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.PostCommentRecord;

/**
 * A member's check-in at a pin, kept as a comment of the pin that carries the check-in type.
 */
public class PinCard extends PostComment {

    /** Checked in by hand, or automatically on coming within the pin's range. */
    public static final String[] CHECK_IN_TYPES = {"manual", "auto"};

    private String checkInType;

    PinCard(PostCommentRecord record) {
        super(record);
    }

    /**
     * The status sent to the server for a check-in of this type.
     */
    public static String buildStatus(String checkInType) {
        // The status is the type unchanged; for example, "auto" gives "auto", which
        // GroupSync.checkIn sends as checkInType.
        return checkInType;
    }

    @Override
    void bind(PostCommentRecord record, Object[] params) {
        // The parent fields are bound first, then the check-in type is read from the same record.
        super.bind(record, params);
        checkInType = record.getCheckInType();
    }

    public String getCheckInType() {
        return checkInType;
    }
}
