/*
 * Holds one stored attachment as a Realm record keyed by id. Kind, local file and creation time
 * are fixed at construction, while url, path and ownerId can be changed afterwards through their
 * setters.
 */
package com.alrivel.doweing.db;

import io.realm.annotations.PrimaryKey;

/**
 * A stored picture, audio or video: a server path with its full URL, or a local file.
 */
public class AttachmentRecord {

    /**
     * Realm keeps the primary key unique, so one record exists per id.
     */
    @PrimaryKey
    private long id;
    private String kind;
    private String url;
    private String path;
    private String file;
    /**
     * Boxed, so the owner may be null.
     */
    private Long ownerId;
    private long createdTime;

    public AttachmentRecord(long id, String kind, String url, String path, String file, Long ownerId, long createdTime) {
        this.id = id;
        this.kind = kind;
        this.url = url;
        this.path = path;
        this.file = file;
        this.ownerId = ownerId;
        this.createdTime = createdTime;
    }

    public long getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }
}
