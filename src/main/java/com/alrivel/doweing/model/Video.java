/*
 * Wraps an AttachmentRecord of kind "video" and builds it from a URL, a file, a stored record, or
 * server JSON with its link. Lookups match only records of this kind.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.AttachmentRecord;

import org.json.JSONObject;

import sdk.realtime.client.api.event.VideoEvent;

import java.io.File;

/**
 * A video file, on the server or local.
 */
public class Video extends Attachment {

    static final String KIND = "video";

    Video(AttachmentRecord record) {
        super(record);
    }

    public static Video fromUrl(String url) {
        return new Video(urlRecord(KIND, url));
    }

    public static Video fromFile(File file) {
        return new Video(fileRecord(KIND, file));
    }

    public static Video fromRecord(AttachmentRecord record) {
        return new Video(record);
    }

    static Video fromJson(JSONObject json, String link) {
        // An existing video with this id is updated with a fresh record. Otherwise a new one is
        // built from a record and then updated with an equal record.
        Video item = findById(json.optLong("id"));
        if (item == null) {
            item = new Video(record(KIND, json, link));
        }
        item.update(record(KIND, json, link));
        return item;
    }

    public static Video findById(long id) {
        AttachmentRecord record = RealmProvider.getRealm().where(AttachmentRecord.class)
                .equalTo("id", id).equalTo("kind", KIND).findFirst();
        return record != null ? new Video(record) : null;
    }

    public static Video createFrom(VideoEvent event, User author) {
        return fromJson(event.data, event.data.optString("link"));
    }

    public void updateFrom(VideoEvent event, User author) {
        // Reads the link from the event data, as createFrom does.
        update(record(KIND, event.data, event.data.optString("link")));
    }
}
