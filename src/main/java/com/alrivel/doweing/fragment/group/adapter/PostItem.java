/*
 * Tagged row value for PostItemAdapter. The type is fixed at creation, serves as the RecyclerView
 * view type through its ordinal, and says which public field the adapter reads when binding. The
 * private constructor leaves creation to the static factories, each of which fills only the fields
 * of its own type, and every other field stays null. Header and more rows carry nothing, since the
 * header's view comes from the adapter's callbacks.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.ErrorBlock;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;

import java.util.ArrayList;

/**
 * One row of the post panel's list: the header, a body element of the post, the own comment
 * entry (TYPE_ADD_COMMENT), a comment or the "more" row.
 */
public class PostItem {
    /**
     * The adapter uses each constant's ordinal as a view type and reads it back through values().
     * Adding or reordering constants changes the numbers but keeps both sides consistent.
     */
    public enum Type {
        TYPE_HEADER, TYPE_TITLE, TYPE_BODY, TYPE_POINT, TYPE_ROUTE, TYPE_DRAWING, TYPE_ATTACHMENTS,
        TYPE_ERROR, TYPE_ADD_COMMENT, TYPE_COMMENT, TYPE_MORE
    }

    public final Type type;
    /**
     * Used by both title and body rows.
     */
    public String text;
    public Pin pin;
    public Route route;
    public Drawing drawing;
    public ArrayList<Attachment> attachments;
    public ErrorBlock error;
    /**
     * Typed as User, so it holds the GroupMember of an add-comment row as well as a comment's
     * author.
     */
    public User member;
    public PostComment comment;

    private PostItem(Type type) {
        this.type = type;
    }

    public static PostItem createHeader() {
        return new PostItem(Type.TYPE_HEADER);
    }

    public static PostItem createTitle(String title) {
        PostItem item = new PostItem(Type.TYPE_TITLE);
        item.text = title;
        return item;
    }

    public static PostItem createBody(String body) {
        PostItem item = new PostItem(Type.TYPE_BODY);
        item.text = body;
        return item;
    }

    public static PostItem createPoint(Pin pin) {
        PostItem item = new PostItem(Type.TYPE_POINT);
        item.pin = pin;
        return item;
    }

    public static PostItem createRoute(Route route) {
        PostItem item = new PostItem(Type.TYPE_ROUTE);
        item.route = route;
        return item;
    }

    public static PostItem createDrawing(Drawing drawing) {
        PostItem item = new PostItem(Type.TYPE_DRAWING);
        item.drawing = drawing;
        return item;
    }

    public static PostItem createAttachments(ArrayList<Attachment> attachments) {
        PostItem item = new PostItem(Type.TYPE_ATTACHMENTS);
        item.attachments = attachments;
        return item;
    }

    public static PostItem createError(ErrorBlock error) {
        PostItem item = new PostItem(Type.TYPE_ERROR);
        item.error = error;
        return item;
    }

    /**
     * Builds a TYPE_ADD_COMMENT row; the adapter shows this member with the add-comment hint.
     */
    public static PostItem createMember(GroupMember member) {
        PostItem item = new PostItem(Type.TYPE_ADD_COMMENT);
        item.member = member;
        return item;
    }

    public static PostItem createComment(PostComment comment, User member) {
        PostItem item = new PostItem(Type.TYPE_COMMENT);
        item.comment = comment;
        item.member = member;
        return item;
    }

    public static PostItem createMore() {
        return new PostItem(Type.TYPE_MORE);
    }
}
