/*
 * Stores chat messages in Realm under their id: create keeps a locally made message with its send
 * state, fromJson and the event methods copy a server message over the stored one, and markSynced
 * and setStatus record how a send ended.
 */
package com.alrivel.doweing.model;

import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import sdk.realtime.client.api.event.MessageEvent;

/**
 * A chat message (or bulletin) of a group, with its send state. A message not yet sent has a
 * negative id.
 */
public class Chat extends BaseModel {

    @PrimaryKey
    long id;
    long userId;
    long groupId;
    boolean bulletin;
    String text;
    Constants.ContentType contentType = Constants.ContentType.TEXT;
    Constants.ResultCode status;
    Attachment attachment;
    long createdTime;
    boolean synced;

    public static Chat findById(long id) {
        return RealmProvider.getRealm().where(Chat.class).equalTo("id", id).findFirst();
    }

    /**
     * Stores a message of the author in the group.
     */
    public static Chat create(long id, long createdTime, boolean bulletin, String text,
                              Constants.ResultCode status, User author, Group group) {
        Chat chat = new Chat();
        chat.id = id;
        chat.createdTime = createdTime;
        chat.bulletin = bulletin;
        chat.text = text;
        chat.status = status;
        // A missing author or group is stored as 0.
        chat.userId = author != null ? author.getId() : 0;
        chat.groupId = group != null ? group.getId() : 0;
        // Inserts or replaces by primary key and returns the managed copy; later changes should be
        // made on that returned object.
        return RealmProvider.getRealm().copyToRealmOrUpdate(chat);
    }

    static Chat fromJson(JSONObject json) {
        // Reuses the stored message so a message seen again overwrites its record; every field
        // below is then set from the JSON.
        Chat chat = findById(json.optLong("id"));
        if (chat == null) {
            chat = new Chat();
        }
        chat.id = json.optLong("id");
        chat.userId = json.optLong("userId");
        chat.groupId = json.optLong("groupId");
        chat.bulletin = json.optBoolean("bulletin");
        chat.text = json.optString("text", "");
        // A missing or unknown content type becomes TEXT; for example, "contentType":"GIF" is not
        // a constant and reads as TEXT.
        chat.contentType = Constants.parse(Constants.ContentType.class, json.optString("contentType", null), Constants.ContentType.TEXT);
        JSONObject file = json.optJSONObject("file");
        // The attachment link comes from the top-level "link", not from the file object; with no
        // "file" object the attachment is cleared.
        chat.attachment = file != null ? Attachment.fromJson(file, json.optString("link", "")) : null;
        chat.createdTime = json.optLong("createdTime");
        // A message read from the server counts as sent, so it is marked SUCCESS and synced
        // whatever its earlier local state was.
        chat.status = Constants.ResultCode.SUCCESS;
        chat.synced = true;
        return RealmProvider.getRealm().copyToRealmOrUpdate(chat);
    }

    public static Chat createFrom(MessageEvent event, User author, Group group) {
        // Reads the message entirely from the event's data, through fromJson.
        return fromJson(event.data);
    }

    public void updateFrom(MessageEvent event, User author, Group group) {
        fromJson(event.data);
    }

    public void delete() {
        // Removes this record from the Realm store; a deleted object can no longer be read.
        RealmProvider.getRealm().delete(this);
    }

    /**
     * The message went through, or was given up after a failed send; either way it is no longer
     * pending.
     */
    public void markSynced() {
        synced = true;
    }

    public void setStatus(Constants.ResultCode status) {
        this.status = status;
    }

    /** FAIL for a message that could not be sent. */
    public Constants.ResultCode getStatus() {
        return status;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isBulletin() {
        return bulletin;
    }

    public String getText() {
        return text;
    }

    public Constants.ContentType getContentType() {
        return contentType;
    }

    /**
     * The picture, audio or video sent, if any.
     */
    public Attachment getAttachment() {
        return attachment;
    }

    public long getCreatedTime() {
        return createdTime;
    }

}
