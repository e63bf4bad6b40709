/*
 * Models a picture attachment, stored in the shared AttachmentRecord table and told apart from
 * other attachments by its kind column being KIND. Factories wrap a record built from a URL, a
 * local file, a stored record or the server's JSON. Realtime events send their data through the
 * same JSON path.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.db.AttachmentRecord;

import org.json.JSONObject;

import sdk.realtime.client.api.event.PictureEvent;

import java.io.File;

/**
 * A picture file, on the server or local.
 */
public class Picture extends Attachment {

    static final String KIND = "picture";

    Picture(AttachmentRecord record) {
        super(record);
    }

    public static Picture fromUrl(String url) {
        return new Picture(urlRecord(KIND, url));
    }

    public static Picture fromFile(File file) {
        return new Picture(fileRecord(KIND, file));
    }

    public static Picture fromRecord(AttachmentRecord record) {
        return new Picture(record);
    }

    static Picture fromJson(JSONObject json, String link) {
        // Reuses the stored picture with the same id, so a repeated answer updates the existing
        // row instead of adding another.
        Picture item = findById(json.optLong("id"));
        if (item == null) {
            item = new Picture(record(KIND, json, link));
        }
        // Runs for both found and newly made items, so either way the item ends up holding the
        // answer's fields.
        item.update(record(KIND, json, link));
        return item;
    }

    public static Picture findById(long id) {
        AttachmentRecord record = RealmProvider.getRealm().where(AttachmentRecord.class)
                .equalTo("id", id).equalTo("kind", KIND).findFirst();
        return record != null ? new Picture(record) : null;
    }

    public static Picture createFrom(PictureEvent event, User author, Group group) {
        // The link is taken from the event data's "link" field, or an empty string when that field
        // is missing.
        return fromJson(event.data, event.data.optString("link"));
    }

    public void updateFrom(PictureEvent event, User author, Group group) {
        update(record(KIND, event.data, event.data.optString("link")));
    }
}
