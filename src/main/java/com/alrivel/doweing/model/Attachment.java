/*
 * Wraps a stored AttachmentRecord and copies its columns into plain fields in bind. Records come
 * from three places: record builds one from server JSON, with the full URL made from the link plus
 * the path; urlRecord uses a bare URL; fileRecord uses a local file, which makes isLocal true.
 * fromJson picks the subclass by kind, and update writes new server data into the stored record.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.AttachmentRecord;

import io.realm.Realm;

import org.json.JSONObject;

import java.io.File;
import java.util.Objects;

/**
 * A picture, audio or video: either a file on the server (its path under the post's or the
 * server's file link, and the full URL) or a local file not uploaded yet.
 */
public abstract class Attachment extends RealmEntity<AttachmentRecord> {

    private long id;
    private String url;
    private String path;
    private File file;
    private Long ownerId;
    private long createdTime;

    Attachment(AttachmentRecord record) {
        super(AttachmentRecord.class, "id", record.getId(), record);
    }

    static AttachmentRecord record(String kind, JSONObject json, String link) {
        String path = json.optString("path", null);
        // A missing path leaves both url and path null; ownerId stays null unless the key is
        // present, and a missing id or createdTime reads as 0. A link "files/" with path "a.jpg"
        // gives the url "files/a.jpg".
        return new AttachmentRecord(json.optLong("id"), kind, path != null ? link + path : null, path, null,
                json.has("ownerId") ? json.optLong("ownerId") : null, json.optLong("createdTime"));
    }

    /**
     * Stores the server's file as a Picture, Video or Audio by its kind.
     */
    static Attachment fromJson(JSONObject file, String link) {
        // A missing or unknown kind falls through to Picture.
        switch (file.optString("kind")) {
        case Video.KIND:
            return Video.fromJson(file, link);
        case Audio.KIND:
            return Audio.fromJson(file, link);
        default:
            return Picture.fromJson(file, link);
        }
    }

    static AttachmentRecord urlRecord(String kind, String url) {
        // Id 0 and the current time as createdTime.
        return new AttachmentRecord(0, kind, url, null, null, null, System.currentTimeMillis());
    }

    static AttachmentRecord fileRecord(String kind, File file) {
        // createdTime is the file's last-modified time, which File reports as 0 for a missing
        // file.
        return new AttachmentRecord(0, kind, null, null, file.getAbsolutePath(), null, file.lastModified());
    }

    /**
     * Stores the attachment and fills it from the server's data.
     */
    void update(final AttachmentRecord data) {
        execute(new RecordUpdate<AttachmentRecord>() {
            @Override
            public void apply(Realm realm, AttachmentRecord record) {
                // Only url, path and ownerId are overwritten; id, file and createdTime keep their
                // stored values.
                record.setUrl(data.getUrl());
                record.setPath(data.getPath());
                record.setOwnerId(data.getOwnerId());
            }
        });
    }

    @Override
    void bind(AttachmentRecord record, Object[] params) {
        id = record.getId();
        url = record.getUrl();
        path = record.getPath();
        // The stored path string becomes a File; when there is none, the attachment is a server
        // file.
        file = record.getFile() != null ? new File(record.getFile()) : null;
        ownerId = record.getOwnerId();
        createdTime = record.getCreatedTime();
    }

    public long getId() {
        return id;
    }

    public boolean isLocal() {
        return file != null;
    }

    public File getFile() {
        return file;
    }

    /**
     * The full URL of a server file.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Where the content comes from: the URL, or the local file's path.
     */
    public String getSource() {
        return file != null ? file.getAbsolutePath() : url;
    }

    /**
     * The server path of the file (the local file's name before upload).
     */
    public String getName() {
        return path != null ? path : file != null ? file.getName() : url;
    }

    /**
     * The id of the pin, post or chat the file belongs to, if any.
     */
    public Long getOwnerId() {
        return ownerId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only with the same concrete class and the same source, so a local file and its
        // server copy differ while two unsaved records of one file match; hashCode hashes the same
        // source to stay consistent.
        return o instanceof Attachment && o.getClass() == getClass()
                && Objects.equals(((Attachment) o).getSource(), getSource());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getSource());
    }
}
