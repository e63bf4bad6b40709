package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

import com.zenlavik.fnmapkit.model.LatLng;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The server calls about a group: the group itself, its members and its chat.
 */
public class PostSender {

    public static void fetchGroup(long groupId, ResultCallback<Group> callback) {
        ServerCall.start("GET", "/groups/" + groupId, null, ServerCall.one(Group2::fromJson), callback::onResult);
    }

    /**
     * Makes a group with the signed-in user as its owner.
     */
    public static void createGroup(String name, Constants.GroupType type, ResultCallback<Group2> callback) {
        try {
            ServerCall.start("POST", "/groups", new JSONObject().put("name", name).put("type", type.name()),
                    ServerCall.one(Group2::fromJson), callback::onResult);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void loadMembers(final Group2 group, final ItemCallback<Group2, ArrayList<GroupMember>> callback) {
        ServerCall.start("GET", "/groups/" + group.getId() + "/members", null,
                ServerCall.list(json -> GroupMember.fromJson(group.getId(), json)),
                (error, members) -> callback.onResult(error, group, members));
    }

    public static void changeRole(final Group2 group, final GroupMember member, final Constants.GroupRole role,
                                  final ItemCallback<Group2, GroupMember> callback) {
        ServerCall.start("PUT", "/groups/" + group.getId() + "/members/" + member.getUserId(), GroupSync.body("role", role.name()),
                json -> {
                    member.role = role;
                    return member;
                }, (error, changed) -> callback.onResult(error, group, changed));
    }

    /**
     * Removes the member from the group, on the server and locally.
     */
    public static void kick(final Group2 group, final GroupMember member, final ItemCallback<Group2, GroupMember> callback) {
        ServerCall.start("DELETE", "/groups/" + group.getId() + "/members/" + member.getUserId(), null,
                json -> {
                    RealmProvider.getRealm().delete(member);
                    return member;
                }, (error, removed) -> callback.onResult(error, group, removed));
    }

    /**
     * Sends a chat message (or a bulletin) to the group: a text, or a file that is uploaded
     * first.
     */
    public static void send(final Group2 group, final boolean bulletin, final Constants.ContentType type, final String text,
                            String filePath, final ItemCallback<Group2, Chat> callback) {
        final JSONObject message;
        try {
            message = new JSONObject().put("bulletin", bulletin).put("contentType", type.name()).put("text", text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (filePath == null) {
            sendMessage(group, message, callback);
            return;
        }
        ServerCall.start("POST", "/files", fileBody(new File(filePath)),
                ServerCall.one(json -> json.getString("path")), (error, path) -> {
                    if (error != null) {
                        callback.onResult(error, group, null);
                        return;
                    }
                    try {
                        String kind = type == Constants.ContentType.VIDEO_SEND ? Video.KIND
                                : type == Constants.ContentType.AUDIO_SEND ? Audio.KIND : Picture.KIND;
                        message.put("file", new JSONObject().put("kind", kind).put("path", path));
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    sendMessage(group, message, callback);
                });
    }

    /**
     * A file to upload: its name and its content in Base64.
     */
    static JSONObject fileBody(File file) {
        try {
            byte[] content = java.nio.file.Files.readAllBytes(file.toPath());
            return new JSONObject().put("name", file.getName()).put("content", Base64.encodeToString(content, Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("cannot read " + file, e);
        }
    }

    private static void sendMessage(final Group2 group, JSONObject message, final ItemCallback<Group2, Chat> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/messages", message,
                ServerCall.one(Chat::fromJson), (error, chat) -> callback.onResult(error, group, chat));
    }

    /**
     * Puts a pin of the given type on the group's map.
     */
    public static void createPin(final Group2 group, Constants.PinType type, String title, String description, String emoji,
                                 LatLng position, String detail, final ItemCallback<Group2, Pin> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/points", pinBody(type, title, description, emoji, position, detail),
                ServerCall.one(Pin::fromJson), (error, pin) -> callback.onResult(error, group, pin));
    }

    static JSONObject pinBody(Constants.PinType type, String title, String description, String emoji, LatLng position, String detail) {
        try {
            return new JSONObject().put("type", type.name()).put("title", title).put("description", description)
                    .put("emoji", emoji).put("latitude", position.latitude).put("longitude", position.longitude)
                    .put("detail", detail);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Writes a post of the group; body is in the post-body text format.
     */
    public static void createPost(Group2 group, String title, String body, ResultCallback<Post> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/posts", postBody(title, body),
                ServerCall.one(PostLoader::store), callback::onResult);
    }

    public static void updatePost(Post post, String title, String body, ResultCallback<Post> callback) {
        ServerCall.start("PUT", "/posts/" + post.getPostId(), postBody(title, body),
                ServerCall.one(PostLoader::store), callback::onResult);
    }

    private static JSONObject postBody(String title, String body) {
        try {
            return new JSONObject().put("title", title).put("body", body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
