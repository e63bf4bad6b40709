/*
 * Base of pins, routes and drawings stored in Realm under their id: readFeature fills the shared
 * fields from server JSON, isOwn compares the author with the session's user, and isHidden asks
 * the stored Group2 whether the feature's channel is switched off.
 */
package com.alrivel.doweing.model;

import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import java.util.Objects;

/**
 * What a member puts on a group's map (a pin, route or drawing), stored as itself.
 */
public abstract class GroupFeature extends BaseModel {

    @PrimaryKey
    long id;
    Long userId;
    Long groupId;
    String shareLink;
    long createdTime;
    long updatedTime;
    boolean synced;
    Long circleId;

    void readFeature(JSONObject json) {
        id = json.optLong("id");
        // json.has keeps an absent key as null, apart from a real id; optLong alone would give 0.
        userId = json.has("userId") ? json.optLong("userId") : null;
        groupId = json.has("groupId") ? json.optLong("groupId") : null;
        shareLink = json.optString("shareLink", null);
        createdTime = json.optLong("createdTime");
        updatedTime = json.optLong("updatedTime");
        circleId = json.has("circleId") ? json.optLong("circleId") : null;
    }

    public void delete() {
        RealmProvider.getRealm().delete(this);
    }

    /** The circle (sub-group) the feature is shared in, or null for the whole group. */
    public Long getCircleId() {
        return circleId;
    }

    public long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getShareLink() {
        return shareLink;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Made by the signed-in user.
     */
    public boolean isOwn() {
        // A feature with no author is never the user's own.
        return userId != null && Objects.equals(userId, SessionManager.getInstance().getCurrentUserId());
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    boolean read;

    /**
     * Put in a channel that the member has switched off on the group's map.
     */
    public boolean isHidden() {
        Group group = groupId != null ? Group.findById(groupId, null) : null;
        Group channel = circleId != null ? Group.findById(circleId, null) : null;
        // Only a group stored as a Group2 can hide anything: a plain Group, a missing group, a
        // missing channel or no circle id all give false.
        return group instanceof Group2 && channel != null && !((Group2) group).isChannelEnabled(channel);
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
