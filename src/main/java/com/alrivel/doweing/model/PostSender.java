package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ChatsCallback;
import com.alrivel.doweing.model.callback.DrawingsCallback;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.PinsCallback;
import com.alrivel.doweing.model.callback.PostsCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.callback.RoutesCallback;
import com.alrivel.doweing.model.listener.RealtimeListener;
import com.alrivel.doweing.model.query.ObserverOptions;

import com.zenlavik.fnmapkit.model.LatLng;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server calls about a group: the group itself, its members, its chat and the items on its
 * map.
 */
public class PostSender {

    private static final HashMap<Object, RealtimeListener> watches = new HashMap<>();

    public static void fetchGroup(long groupId, ResultCallback<Group> callback) {
        ServerCall.start("GET", "/groups/" + groupId, null, ServerCall.one(Group2::fromJson), callback::onResult);
    }

    /**
     * Makes a group with the signed-in user as its owner, and listens to its channel.
     */
    public static void createGroup(String name, Constants.GroupType type, final ResultCallback<Group2> callback) {
        try {
            ServerCall.start("POST", "/groups", new JSONObject().put("name", name).put("type", type.name()),
                    ServerCall.one(Group2::fromJson), (error, group) -> {
                        if (error == null) {
                            RealtimeManager.getInstance().syncSubscriptions();
                        }
                        callback.onResult(error, group);
                    });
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
     * Puts an uploaded drawing (its server path) on the group's map by three corners: top left,
     * top right, bottom left.
     */
    public static void send(final Group2 group, String path, LatLng first, LatLng second, LatLng third,
                            final ItemCallback<Group2, Drawing> callback) {
        try {
            JSONObject drawing = new JSONObject().put("picture", new JSONObject().put("kind", Picture.KIND).put("path", path))
                    .put("lat1", first.latitude).put("lng1", first.longitude).put("lat2", second.latitude)
                    .put("lng2", second.longitude).put("lat3", third.latitude).put("lng3", third.longitude);
            ServerCall.start("POST", "/groups/" + group.getId() + "/drawings", drawing,
                    ServerCall.one(Drawing::fromJson), (error, created) -> callback.onResult(error, group, created));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Draws a route on the group's map; a point with a 0 coordinate starts a new segment.
     */
    public static void createRoute(final Group2 group, String title, String description, Integer style, String color,
                                   LatLng[] points, final ItemCallback<Group2, Route> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/routes", RouteRemover.routeBody(title, description, style, color, points),
                ServerCall.one(Route::fromJson), (error, route) -> callback.onResult(error, group, route));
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

    public static void load(Group2 group, ObserverOptions options, PinsCallback<Group2> callback) {
        loadItems(group, "points", options, Pin::fromJson, callback);
    }

    public static void load(Group2 group, ObserverOptions options, RoutesCallback<Group2> callback) {
        loadItems(group, "routes", options, Route::fromJson, callback);
    }

    public static void load(Group2 group, ObserverOptions options, DrawingsCallback<Group2> callback) {
        loadItems(group, "drawings", options, Drawing::fromJson, callback);
    }

    public static void load(Group2 group, ObserverOptions options, PostsCallback<Group2> callback) {
        loadItems(group, "posts", options, PostLoader::store, callback);
    }

    public static void load(Group2 group, ObserverOptions options, ChatsCallback<Group2> callback) {
        loadItems(group, "messages", options, Chat::fromJson, callback);
    }

    /**
     * Loads the group's items of a kind that pass the options (null: all) into the local store.
     */
    private static <T> void loadItems(final Group2 group, String kind, final ObserverOptions options,
                                      final ServerCall.Reader<T> reader, final ItemCallback<Group2, ArrayList<T>> callback) {
        Long user = SessionManager.getInstance().getCurrentUserId();
        final long userId = user != null ? user : 0;
        ServerCall.start("GET", "/groups/" + group.getId() + "/" + kind, null, answer -> {
            JSONArray array = answer.getJSONArray("data");
            ArrayList<T> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                if (options == null || options.matches(array.getJSONObject(i), userId)) {
                    items.add(reader.read(array.getJSONObject(i)));
                }
            }
            return items;
        }, (error, items) -> callback.onResult(error, group, items));
    }

    public static void startLoad(Group2 group, ObserverOptions options, PinsCallback<Group2> callback) {
        watch(group, callback, () -> load(group, options, callback));
    }

    public static void startLoad(Group2 group, ObserverOptions options, RoutesCallback<Group2> callback) {
        watch(group, callback, () -> load(group, options, callback));
    }

    public static void startLoad(Group2 group, ObserverOptions options, DrawingsCallback<Group2> callback) {
        watch(group, callback, () -> load(group, options, callback));
    }

    public static void startLoad(Group2 group, ObserverOptions options, PostsCallback<Group2> callback) {
        watch(group, callback, () -> load(group, options, callback));
    }

    public static void startLoad(Group2 group, ObserverOptions options, ChatsCallback<Group2> callback) {
        watch(group, callback, () -> load(group, options, callback));
    }

    /**
     * Loads now, then again whenever the group's pins, routes, drawings, posts or chat change,
     * until cancelLoad.
     */
    private static void watch(final Group2 group, ItemCallback<Group2, ?> callback, final Runnable load) {
        load.run();
        RealtimeListener listener = new RealtimeListener() {
            private void changed(long groupId) {
                if (groupId == group.getId()) {
                    load.run();
                }
            }

            @Override public void onPinAdded(long groupId, Pin pin) { changed(groupId); }
            @Override public void onPinUpdated(long groupId, Pin pin) { changed(groupId); }
            @Override public void onPinRemoved(long groupId, Pin pin) { changed(groupId); }
            @Override public void onRouteAdded(long groupId, Route route) { changed(groupId); }
            @Override public void onRouteUpdated(long groupId, Route route) { changed(groupId); }
            @Override public void onRouteRemoved(long groupId, Route route) { changed(groupId); }
            @Override public void onDrawingAdded(long groupId, Drawing drawing) { changed(groupId); }
            @Override public void onDrawingUpdated(long groupId, Drawing drawing) { changed(groupId); }
            @Override public void onDrawingRemoved(long groupId, Drawing drawing) { changed(groupId); }
            @Override public void onPostAdded(long groupId, Post post) { changed(groupId); }
            @Override public void onPostUpdated(long groupId, Post post) { changed(groupId); }
            @Override public void onPostRemoved(long groupId, Post post) { changed(groupId); }
            @Override public void onChatAdded(long groupId, Chat chat) { changed(groupId); }
            @Override public void onChatUpdated(long groupId, Chat chat) { changed(groupId); }
            @Override public void onChatRemoved(long groupId, Chat chat) { changed(groupId); }
        };
        cancelLoad(group, null, callback);
        synchronized (watches) {
            watches.put(callback, listener);
        }
        RealtimeManager.getInstance().addListener(listener);
    }

    /**
     * Stops the loads that startLoad keeps going for this callback.
     */
    public static void cancelLoad(Group2 group, ObserverOptions options, ItemCallback<Group2, ?> callback) {
        RealtimeListener listener;
        synchronized (watches) {
            listener = watches.remove(callback);
        }
        if (listener != null) {
            RealtimeManager.getInstance().removeListener(listener);
        }
    }
}
