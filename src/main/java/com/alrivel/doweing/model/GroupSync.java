package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server calls about one pin.
 */
public class GroupSync {

    public static void fetch(long pinId, ResultCallback<Pin> callback) {
        ServerCall.start("GET", "/points/" + pinId, null, ServerCall.one(Pin::fromJson), callback::onResult);
    }

    /**
     * Deletes the pin on the server, then locally.
     */
    public static void deletePin(final Pin pin, final ResultCallback<Pin> callback) {
        ServerCall.start("DELETE", "/points/" + pin.getId(), null, json -> {
            pin.delete();
            return pin;
        }, callback::onResult);
    }

    public static void addComment(final Pin pin, String text, final ItemCallback<Pin, PostComment> callback) {
        ServerCall.start("POST", "/points/" + pin.getId() + "/comments", body("body", text),
                ServerCall.one(PostComment::fromJson), (error, comment) -> callback.onResult(error, pin, comment));
    }

    /**
     * A check-in is a comment that carries the check-in status.
     */
    public static void checkIn(final Pin pin, String status, final ItemCallback<Pin, PostComment> callback) {
        ServerCall.start("POST", "/points/" + pin.getId() + "/comments", body("checkInType", status),
                ServerCall.one(PostComment::fromJson), (error, comment) -> callback.onResult(error, pin, comment));
    }

    public static void deleteComment(final Pin pin, final PostComment comment, final ItemCallback<Pin, PostComment> callback) {
        deleteComment(comment, (error, deleted) -> callback.onResult(error, pin, deleted));
    }

    /**
     * Deletes a comment of a pin or post on the server, then locally.
     */
    static void deleteComment(final PostComment comment, final ResultCallback<PostComment> callback) {
        ServerCall.start("DELETE", "/comments/" + comment.getId(), null, json -> {
            comment.delete();
            return comment;
        }, callback::onResult);
    }

    static JSONObject body(String name, Object value) {
        try {
            return new JSONObject().put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
