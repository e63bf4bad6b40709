/*
 * Holds one post as a Realm record keyed by id. Scalar fields come from the constructor; picture,
 * author and group point to other records and stay null until their setters run. The comment list
 * is created with the record and handed out by reference, and synced starts false and is raised
 * only by markSynced, which nothing shown lowers.
 */
package com.alrivel.doweing.db;

import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;

/**
 * A stored post of a group.
 */
public class PostRecord {

    @PrimaryKey
    private long id;
    /**
     * Both are boxed, but the constructor and setters take long, so values set through them are
     * never null.
     */
    private Long userId;
    private Long circleId;
    private String title;
    private String body;
    private AttachmentRecord picture;
    private String link;
    private long createdTime;
    private long updatedTime;
    /**
     * Boxed and passed straight through from the constructor, so either may be null.
     */
    private Long parentId;
    private Long lastCommentTime;
    private UserRecord author;
    private GroupRecord group;
    /**
     * Final and created here, so every record has a list and it is never null; the getter returns
     * this same list, and adding to it changes the record's comments.
     */
    private final RealmList<PostCommentRecord> comments = new RealmList<>();
    private boolean synced;

    /**
     * Only the scalar fields are taken here; links, comments and the sync flag are set elsewhere,
     * so a new record starts unsynced with no picture, author or group.
     */
    public PostRecord(long id, long userId, long circleId, String title, String body, String link,
                      long createdTime, long updatedTime, Long parentId, Long lastCommentTime) {
        this.id = id;
        this.userId = userId;
        this.circleId = circleId;
        this.title = title;
        this.body = body;
        this.link = link;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.parentId = parentId;
        this.lastCommentTime = lastCommentTime;
    }

    public long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getCircleId() {
        return circleId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public AttachmentRecord getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getLastCommentTime() {
        return lastCommentTime;
    }

    public UserRecord getAuthor() {
        return author;
    }

    public GroupRecord getGroup() {
        return group;
    }

    public RealmList<PostCommentRecord> getComments() {
        return comments;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setPicture(AttachmentRecord picture) {
        this.picture = picture;
    }

    public void setAuthor(UserRecord author) {
        this.author = author;
    }

    public void setGroup(GroupRecord group) {
        this.group = group;
    }

    public void setLastCommentTime(Long lastCommentTime) {
        this.lastCommentTime = lastCommentTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * The post is in line with the server.
     */
    public void markSynced() {
        synced = true;
    }
}
