/*
 * Holds one comment as a Realm record keyed by id and tied to its target by targetType and
 * targetId. Author, target and creation time are fixed at construction; body, deletion time, sync
 * state and check-in type change through setters.
 */
package com.alrivel.doweing.db;

import io.realm.annotations.PrimaryKey;

/**
 * A stored comment on a pin or a post.
 */
public class PostCommentRecord {

    @PrimaryKey
    private long id;
    private long userId;
    private String targetType;
    private long targetId;
    private String body;
    private long createdTime;
    /**
     * Boxed and left null by the constructor; it holds a value only once setDeletedTime is given
     * one.
     */
    private Long deletedTime;
    /**
     * False from construction until setSynced changes it; either value can be set.
     */
    private boolean synced;
    /**
     * Null unless setCheckInType is called, as the constructor never sets it.
     */
    private String checkInType;

    public PostCommentRecord(long id, long userId, String targetType, long targetId, String body, long createdTime) {
        this.id = id;
        this.userId = userId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.body = body;
        this.createdTime = createdTime;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getTargetType() {
        return targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getBody() {
        return body;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Long getDeletedTime() {
        return deletedTime;
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Set when the comment is a check-in.
     */
    public String getCheckInType() {
        return checkInType;
    }

    public void setCheckInType(String checkInType) {
        this.checkInType = checkInType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeletedTime(Long deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
