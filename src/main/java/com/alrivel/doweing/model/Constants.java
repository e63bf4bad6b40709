/*
 * Enums shared by the model classes, plus parse, which turns a server string into one of them
 * without throwing.
 */
package com.alrivel.doweing.model;

/**
 * The kinds and states of the group app's data.
 */
public class Constants {

    public enum GroupRole {
        OWNER, ADMINISTRATOR, MEMBER, EXPECTANT, INVITEE, EMPTY
    }

    public enum GroupType {
        CLOSED, SECRET, OPEN, CHANNEL
    }

    public enum PinType {
        NORMAL, CHECK_IN, AUDIO_GUIDE, SPEED_CAM
    }

    public enum ContentType {
        TEXT, PICTURE_SEND, AUDIO_SEND, VIDEO_SEND
    }

    public enum ResultCode {
        SUCCESS, FAIL
    }

    /**
     * What a comment is attached to.
     */
    public enum ItemType {
        POINT, POST
    }

    static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            // valueOf is case-sensitive, so with fallback CLOSED, "OPEN" gives OPEN but "open" or
            // null gives CLOSED.
            return name != null ? Enum.valueOf(type, name) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
