/*
 * A user's membership in one group, stored in Realm under a key built from the group and user ids;
 * fromJson updates the stored membership or makes a new one from server JSON.
 */
package com.alrivel.doweing.model;

import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * A user in one group, with the user's role there and last known location.
 */
public class GroupMember extends User {

    @PrimaryKey
    String memberKey;
    long groupId;
    Constants.GroupRole role;
    MemberLocation location;

    private GroupMember(long groupId, long userId) {
        super(userId, null);
        this.groupId = groupId;
        // The key "groupId:userId" (for example "7:42" for user 42 in group 7) lets one user be
        // stored once per group.
        this.memberKey = groupId + ":" + userId;
    }

    static GroupMember find(long groupId, long userId) {
        return RealmProvider.getRealm().where(GroupMember.class)
                .equalTo("memberKey", groupId + ":" + userId).findFirst();
    }

    static GroupMember fromJson(long groupId, JSONObject json) {
        GroupMember member = find(groupId, json.optLong("id"));
        if (member == null) {
            member = new GroupMember(groupId, json.optLong("id"));
        }
        member.name = json.optString("name", member.name);
        // A missing or unknown role reads as MEMBER, not as the stored role.
        member.role = Constants.parse(Constants.GroupRole.class, json.optString("role", null), Constants.GroupRole.MEMBER);
        return RealmProvider.getRealm().copyToRealmOrUpdate(member);
    }

    public long getUserId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public Constants.GroupRole getRole() {
        return role;
    }

    public MemberLocation getLocation() {
        return location;
    }

    public void setLocation(MemberLocation location) {
        this.location = location;
    }

    /**
     * A request to join that has been answered.
     */
    public boolean isHandled() {
        // Every role but EXPECTANT counts as handled, including a null role.
        return role != Constants.GroupRole.EXPECTANT;
    }
}
