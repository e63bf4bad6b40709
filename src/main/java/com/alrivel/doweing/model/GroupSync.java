/*
 * Wraps the server calls for one pin, its comments and its attached files. Each call is a single
 * ServerCall.start made of an HTTP method, a path built from the pin or comment id, an optional
 * JSON body, a reader that turns the answer into a model object, and a completion that passes the
 * result on. Readers either store the server's object through Pin.fromJson or
 * PostComment.fromJson, or, for deletes, remove the local copy as the answer is read. Callbacks
 * typed on the pin get the pin back along with the item, so the caller knows which pin an answer
 * belongs to.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

import com.zenlavik.fnmapkit.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server calls about one pin.
 */
public class GroupSync {

    public static void fetch(long pinId, ResultCallback<Pin> callback) {
        // The answer is stored through Pin.fromJson, so the local pin may be replaced by an object
        // of another subclass if the server reports a different type.
        ServerCall.start("GET", "/points/" + pinId, null, ServerCall.one(Pin::fromJson), callback::onResult);
    }

    /**
     * Deletes the pin on the server, then locally.
     */
    public static void deletePin(final Pin pin, final ResultCallback<Pin> callback) {
        // The local delete happens in the reader, so it follows the server's answer. The answer's
        // content is ignored and the same pin object is handed back.
        ServerCall.start("DELETE", "/points/" + pin.getId(), null, json -> {
            pin.delete();
            return pin;
        }, callback::onResult);
    }

    public static void addComment(final Pin pin, String text, final ItemCallback<Pin, PostComment> callback) {
        // Comments and check-ins use the same endpoint. Only the body field differs: "body" here,
        // "checkInType" in checkIn.
        ServerCall.start("POST", "/points/" + pin.getId() + "/comments", body("body", text),
                ServerCall.one(PostComment::fromJson), (error, comment) -> callback.onResult(error, pin, comment));
    }

    /**
     * A check-in is a comment that carries the check-in status.
     */
    public static void checkIn(final Pin pin, String status, final ItemCallback<Pin, PostComment> callback) {
        // When the answer carries checkInType, PostComment.fromJson stores it on the record, and
        // the comment is then built as a PinCard.
        ServerCall.start("POST", "/points/" + pin.getId() + "/comments", body("checkInType", status),
                ServerCall.one(PostComment::fromJson), (error, comment) -> callback.onResult(error, pin, comment));
    }

    public static void deleteComment(final Pin pin, final PostComment comment, final ItemCallback<Pin, PostComment> callback) {
        // Turns the single-result callback into the pin-aware one by capturing the pin.
        deleteComment(comment, (error, deleted) -> callback.onResult(error, pin, deleted));
    }

    /**
     * Deletes a comment of a pin or post on the server, then locally.
     */
    static void deleteComment(final PostComment comment, final ResultCallback<PostComment> callback) {
        // Also used for comments on posts. PostComment.delete removes the comment from every
        // post's list before removing its record.
        ServerCall.start("DELETE", "/comments/" + comment.getId(), null, json -> {
            comment.delete();
            return comment;
        }, callback::onResult);
    }

    /**
     * Builds a one-field JSON body. A JSONException from put, such as one for a non-finite double,
     * is rethrown as IllegalArgumentException, so callers need no checked handling.
     */
    static JSONObject body(String name, Object value) {
        try {
            return new JSONObject().put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Changes the pin's type, texts, place and kind-specific detail on the server.
     */
    public static void updatePin(Pin pin, Constants.PinType type, String title, String description, String emoji,
                                 LatLng position, String detail, ResultCallback<Pin> callback) {
        // The body comes from PostSender.pinBody, the same one used to create a pin, so every
        // field is sent again, not only the changed ones.
        ServerCall.start("PUT", "/points/" + pin.getId(), PostSender.pinBody(type, title, description, emoji, position, detail),
                ServerCall.one(Pin::fromJson), callback::onResult);
    }

    public static void addImage(Pin pin, String remotePath, ItemCallback<Pin, Picture> callback) {
        // Pin::getPictures chooses which list of the answered pin is searched for the new
        // attachment.
        addFile(pin, Picture.KIND, remotePath, Pin::getPictures, callback);
    }

    public static void removeImage(Pin pin, Picture picture, ItemCallback<Pin, Picture> callback) {
        removeFile(pin, picture, callback);
    }

    public static void addVideo(Pin pin, String remotePath, ItemCallback<Pin, Video> callback) {
        addFile(pin, Video.KIND, remotePath, Pin::getVideos, callback);
    }

    public static void removeVideo(Pin pin, Video video, ItemCallback<Pin, Video> callback) {
        removeFile(pin, video, callback);
    }

    public static void addAudio(Pin pin, String remotePath, ItemCallback<Pin, Audio> callback) {
        addFile(pin, Audio.KIND, remotePath, Pin::getAudios, callback);
    }

    public static void removeAudio(Pin pin, Audio audio, ItemCallback<Pin, Audio> callback) {
        removeFile(pin, audio, callback);
    }

    /**
     * Attaches an uploaded file (its server path) to the pin; the answer is the pin with the new
     * attachment of that path.
     */
    private static <A extends Attachment> void addFile(Pin pin, String kind, final String remotePath,
                                                       final java.util.function.Function<Pin, ArrayList<A>> files,
                                                       final ItemCallback<Pin, A> callback) {
        // For addImage this gives {"kind": Picture.KIND, "path": remotePath}.
        JSONObject body = body("kind", kind);
        try {
            body.put("path", remotePath);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The answer is the whole updated pin, stored through Pin.fromJson, and not just the new
        // file.
        ServerCall.start("POST", "/points/" + pin.getId() + "/files", body, ServerCall.one(Pin::fromJson), (error, newPin) -> {
            A added = null;
            if (newPin != null) {
                // The loop runs through the whole list, so if several attachments have remotePath
                // as their name, the last one wins.
                for (A file : files.apply(newPin)) {
                    if (remotePath.equals(file.getName())) {
                        added = file;
                    }
                }
            }
            // added stays null when the call failed (newPin null) or when no attachment's name
            // matched remotePath.
            callback.onResult(error, newPin, added);
        });
    }

    private static <A extends Attachment> void removeFile(Pin pin, final A file, final ItemCallback<Pin, A> callback) {
        // The callback gets the file object that was passed in, because the answered pin no longer
        // lists it.
        ServerCall.start("DELETE", "/points/" + pin.getId() + "/files/" + file.getId(), null, ServerCall.one(Pin::fromJson),
                (error, newPin) -> callback.onResult(error, newPin, file));
    }
}
