package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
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
        ServerCall.start("POST", "/files", GroupSync.body("name", new File(filePath).getName()),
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

    private static void sendMessage(final Group2 group, JSONObject message, final ItemCallback<Group2, Chat> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/messages", message,
                ServerCall.one(Chat::fromJson), (error, chat) -> callback.onResult(error, group, chat));
    }
}
