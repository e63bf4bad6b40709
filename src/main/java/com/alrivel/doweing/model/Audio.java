/*
 * Wraps an attachment record of kind "audio": the factories build one from a URL, a local file, a
 * stored record or server JSON, and findById looks the record up by id and kind. Server JSON and
 * realtime events both end in an update of the same record.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.AttachmentRecord;

import org.json.JSONObject;

import sdk.realtime.client.api.event.AudioEvent;

import java.io.File;

/**
 * A audio file, on the server or local.
 */
public class Audio extends Attachment {

    static final String KIND = "audio";

    Audio(AttachmentRecord record) {
        super(record);
    }

    public static Audio fromUrl(String url) {
        return new Audio(urlRecord(KIND, url));
    }

    public static Audio fromFile(File file) {
        return new Audio(fileRecord(KIND, file));
    }

    public static Audio fromRecord(AttachmentRecord record) {
        return new Audio(record);
    }

    static Audio fromJson(JSONObject json, String link) {
        // Reuses the stored audio of this id, so a repeated message refreshes one record instead
        // of adding another; a missing id reads as 0.
        Audio item = findById(json.optLong("id"));
        if (item == null) {
            item = new Audio(record(KIND, json, link));
        }
        item.update(record(KIND, json, link));
        return item;
    }

    public static Audio findById(long id) {
        AttachmentRecord record = RealmProvider.getRealm().where(AttachmentRecord.class)
                .equalTo("id", id).equalTo("kind", KIND).findFirst();
        // Matching on kind too means an id held by a picture or video gives null here.
        return record != null ? new Audio(record) : null;
    }

    public static Audio createFrom(AudioEvent event, User author) {
        return fromJson(event.data, event.data.optString("link"));
    }

    public void updateFrom(AudioEvent event, User author) {
        update(record(KIND, event.data, event.data.optString("link")));
    }
}
