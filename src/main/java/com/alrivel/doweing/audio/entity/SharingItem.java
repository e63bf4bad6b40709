/*
 * Immutable record of sharing with one group, keyed by group id in SettingsStore.
 */
package com.alrivel.doweing.audio.entity;

/**
 * One group the user shares the location with, until the end time.
 */
public class SharingItem {

    private final Long groupId;
    /**
     * Compared against System.currentTimeMillis, so milliseconds since the epoch; once it passes,
     * the item is dropped on the next read.
     */
    private final long endTime;
    private final String shareMode;
    private final String shareType;

    public SharingItem(Long groupId, long endTime, String shareMode, String shareType) {
        this.groupId = groupId;
        this.endTime = endTime;
        this.shareMode = shareMode;
        this.shareType = shareType;
    }

    public Long getGroupId() {
        return groupId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getShareMode() {
        return shareMode;
    }

    public String getShareType() {
        return shareType;
    }
}
