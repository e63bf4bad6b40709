/*
 * Immutable row value for MemberAdapter. The member constructor makes a member row, and the title
 * constructor makes a section row with member null, which the adapter uses to pick the view type
 * and to disable the row.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.model.GroupMember;

/**
 * A row of the drawer's member list: a member (online with its distance in metres, -1 for the
 * selected member) or a section title (member null).
 */
public class MemberItem {
    public final GroupMember member;
    public final String title;
    public final boolean online;
    public final float distance;
    public final boolean highlighted;

    public MemberItem(GroupMember member, boolean online, float distance, boolean highlighted) {
        this.member = member;
        this.title = null;
        this.online = online;
        this.distance = distance;
        this.highlighted = highlighted;
    }

    /**
     * The fields a title row does not use get fixed values: offline, distance 0, not highlighted.
     */
    public MemberItem(String title) {
        this.member = null;
        this.title = title;
        this.online = false;
        this.distance = 0;
        this.highlighted = false;
    }
}
