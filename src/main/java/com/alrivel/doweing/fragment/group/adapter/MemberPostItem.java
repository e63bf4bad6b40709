/*
 * Pairs a comment with the group member who wrote it; both fields are final and are set only by
 * the constructor.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.PostComment;

/**
 * A comment with its author, as the comment lists show it.
 */
public class MemberPostItem {
    public final GroupMember member;
    public final PostComment comment;

    public MemberPostItem(GroupMember member, PostComment comment) {
        this.member = member;
        this.comment = comment;
    }
}
