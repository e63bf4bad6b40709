/*
 * Extends a group with the server's details and with map state: fromJson stores a server group as
 * a Group2 under the same id, the channel methods keep a set of switched-off channel ids that
 * GroupFeature.isHidden reads, and setActive clears the unread flag when the map is shown.
 */
package com.alrivel.doweing.model;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * A group with everything the server tells of it.
 */
public class Group2 extends Group {

    String description;
    String shareLink;
    Picture avatar;
    int memberCount;
    long createdTime;
    boolean locationSharing;
    long sharingDuration;
    long sharingEndTime;
    /** Channels the member has switched off on this group's map. */
    HashSet<Long> hiddenChannelIds = new HashSet<>();

    Group2(long id, String name) {
        super(id, name);
    }

    /**
     * Stores the group read from the server, replacing a plain Group of the same id.
     */
    static Group2 fromJson(JSONObject json) {
        long id = json.optLong("id");
        Group stored = findById(id, null);
        // A stored plain Group cannot become a Group2 in place, so a new Group2 is made and the
        // old one deleted; the new one starts empty, so its name comes only from the JSON.
        Group2 group = stored instanceof Group2 ? (Group2) stored : new Group2(id, null);
        if (stored != null && stored != group) {
            RealmProvider.getRealm().delete(stored);
        }
        // Each field keeps its current value when the JSON lacks the key; for example, a reply
        // without "memberCount" leaves the count as it was.
        group.name = json.optString("name", group.name);
        group.description = json.optString("description", group.description);
        // An unknown or missing type or role also keeps the current value.
        group.type = Constants.parse(Constants.GroupType.class, json.optString("type", null), group.type);
        group.role = Constants.parse(Constants.GroupRole.class, json.optString("role", null), group.role);
        group.shareLink = json.optString("shareLink", group.shareLink);
        group.memberCount = json.optInt("memberCount", group.memberCount);
        group.createdTime = json.optLong("createdTime", group.createdTime);
        return RealmProvider.getRealm().copyToRealmOrUpdate(group);
    }

    public void setChannelEnabled(Group channel, boolean enabled) {
        if (enabled) {
            // Removing an id that is not in the set, or adding one twice, changes nothing.
            hiddenChannelIds.remove(channel.getId());
        } else {
            hiddenChannelIds.add(channel.getId());
        }
    }

    /**
     * Every channel is enabled until it is switched off, so an empty set hides nothing.
     */
    public boolean isChannelEnabled(Group channel) {
        return !hiddenChannelIds.contains(channel.getId());
    }

    public String getDescription() {
        return description;
    }

    public String getShareLink() {
        return shareLink;
    }

    public Picture getAvatar() {
        return avatar;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setLocationSharing(boolean locationSharing) {
        this.locationSharing = locationSharing;
    }

    public void setSharingDuration(long sharingDuration) {
        this.sharingDuration = sharingDuration;
    }

    public void setSharingEndTime(long sharingEndTime) {
        this.sharingEndTime = sharingEndTime;
    }

    /** A track is being recorded in this group. */
    boolean tracking;
    /** The group's map is showing. */
    boolean active;
    /** A chat message arrived while the group's map was not showing. */
    boolean unreadMessage;

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public void setActive(boolean active) {
        this.active = active;
        // Showing the map clears the unread flag; hiding it leaves the flag as it is.
        if (active) {
            unreadMessage = false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(boolean unreadMessage) {
        this.unreadMessage = unreadMessage;
    }
}
