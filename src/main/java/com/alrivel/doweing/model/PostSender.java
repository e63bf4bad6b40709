/*
 * Wraps the server calls for a group: fetching and creating it, members and roles, chat messages
 * with an optional file upload, and pins, posts, routes and drawings. Each goes through
 * ServerCall.start with a JSON body and a reader that stores the answer. Item lists come from
 * loadItems at /groups/{id}/{kind} and are then filtered on the device by an Options query. The
 * startLoad variants record a token for each pair of group and callback in startedLoads, so only
 * the latest load of that pair that has not been cancelled reaches its callback: start runs before
 * the call, and finish runs on its answer.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.model.callback.ChatsCallback;
import com.alrivel.doweing.model.callback.DrawingsCallback;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.PinsCallback;
import com.alrivel.doweing.model.callback.PostsCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.callback.RoutesCallback;
import com.alrivel.doweing.model.query.ObserverOptions;
import com.alrivel.doweing.model.query.Options;
import com.alrivel.doweing.model.query.PinQuery;
import com.alrivel.doweing.model.query.SharedQuery;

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
 * The server calls about a group: the group itself, its members and its chat.
 */
public class PostSender {

    public static void fetchGroup(long groupId, ResultCallback<Group> callback) {
        // The answer is stored through Group2::fromJson.
        ServerCall.start("GET", "/groups/" + groupId, null, ServerCall.one(Group2::fromJson), callback::onResult);
    }

    /**
     * Makes a group with the signed-in user as its owner, and listens to its channel.
     */
    public static void createGroup(String name, Constants.GroupType type, final ResultCallback<Group2> callback) {
        // The try covers only building the body; put is what can throw JSONException.
        try {
            ServerCall.start("POST", "/groups", new JSONObject().put("name", name).put("type", type.name()),
                    ServerCall.one(Group2::fromJson), (error, group) -> {
                        if (error == null) {
                            // The realtime subscriptions are refreshed only after a successful
                            // create, so the new group's channel is subscribed to.
                            RealtimeManager.getInstance().syncSubscriptions();
                        }
                        callback.onResult(error, group);
                    });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void loadMembers(final Group2 group, final ItemCallback<Group2, ArrayList<GroupMember>> callback) {
        // Every element of the answered list is read together with the group's id.
        ServerCall.start("GET", "/groups/" + group.getId() + "/members", null,
                ServerCall.list(json -> GroupMember.fromJson(group.getId(), json)),
                (error, members) -> callback.onResult(error, group, members));
    }

    public static void changeRole(final Group2 group, final GroupMember member, final Constants.GroupRole role,
                                  final ItemCallback<Group2, GroupMember> callback) {
        ServerCall.start("PUT", "/groups/" + group.getId() + "/members/" + member.getUserId(), GroupSync.body("role", role.name()),
                json -> {
                    // The role is set on the given member object when the answer is read; the
                    // answer's content is not used.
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
                    // The member is removed from the local Realm when the answer is read.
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
            // The text is always sent, including when a file is attached.
            message = new JSONObject().put("bulletin", bulletin).put("contentType", type.name()).put("text", text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // With no file path, the message is sent in one call with no upload.
        if (filePath == null) {
            sendMessage(group, message, callback);
            return;
        }
        // Two steps: the file is uploaded to /files first, then the "path" from that answer is
        // added to the message before it is sent.
        ServerCall.start("POST", "/files", fileBody(new File(filePath)),
                ServerCall.one(json -> json.getString("path")), (error, path) -> {
                    if (error != null) {
                        // If the upload fails, the message is never sent and the callback gets a
                        // null chat.
                        callback.onResult(error, group, null);
                        return;
                    }
                    try {
                        // The kind follows the content type: VIDEO_SEND gives Video.KIND,
                        // AUDIO_SEND gives Audio.KIND, and every other type gives Picture.KIND.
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
            // The whole file is read into memory. NO_WRAP gives Base64 with no line breaks; for
            // example, 3 bytes become 4 characters.
            byte[] content = java.nio.file.Files.readAllBytes(file.toPath());
            return new JSONObject().put("name", file.getName()).put("content", Base64.encodeToString(content, Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            // A read failure is thrown as IllegalArgumentException straight from send, before any
            // server call starts.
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
        // The answer is stored as the Pin subclass that matches its type.
        ServerCall.start("POST", "/groups/" + group.getId() + "/points", pinBody(type, title, description, emoji, position, detail),
                ServerCall.one(Pin::fromJson), (error, pin) -> callback.onResult(error, group, pin));
    }

    static JSONObject pinBody(Constants.PinType type, String title, String description, String emoji, LatLng position, String detail) {
        try {
            // position must be non-null. With org.json, putting a null value removes the key, so a
            // null title, description, emoji or detail is left out of the body.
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
        // The answer goes through PostLoader.store, so the created post is stored locally.
        ServerCall.start("POST", "/groups/" + group.getId() + "/posts", postBody(title, body),
                ServerCall.one(PostLoader::store), callback::onResult);
    }

    public static void updatePost(Post post, String title, String body, ResultCallback<Post> callback) {
        // Sends both title and body again, not only the changed field.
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

    /**
     * The load started last for each group and callback; an answer is handed on only while its
     * load is still the one started last and not cancelled.
     */
    private static final HashMap<String, Object> startedLoads = new HashMap<>();

    /** The group's chat messages: bulletins (adhoc options) or the plain chat; all without options. */
    public static void load(final Group2 group, final ObserverOptions options, final ChatsCallback<Group2> callback) {
        // Without options every chat is kept. Otherwise a chat is kept when its bulletin flag
        // matches isAdhoc; for example, isAdhoc true keeps only bulletins.
        loadItems(group, "messages", Chat::fromJson, (error, chats) -> {
            if (chats != null && options != null) {
                ArrayList<Chat> kept = new ArrayList<>();
                for (Chat chat : chats) {
                    if (chat.isBulletin() == options.isAdhoc()) {
                        kept.add(chat);
                    }
                }
                chats = kept;
            }
            callback.onResult(error, group, chats);
        });
    }

    public static void load(Group2 group, ObserverOptions options, PinsCallback<Group2> callback) {
        // The options are not forwarded; a null query gives every pin of the group. The same holds
        // for the route, drawing and post loads below.
        query(group, (Options) null, callback);
    }

    public static void load(Group2 group, ObserverOptions options, RoutesCallback<Group2> callback) {
        query(group, (Options) null, callback);
    }

    public static void load(Group2 group, ObserverOptions options, DrawingsCallback<Group2> callback) {
        query(group, (Options) null, callback);
    }

    public static void load(Group2 group, ObserverOptions options, PostsCallback<Group2> callback) {
        query(group, (Options) null, callback);
    }

    /** As load, but a later start or a cancel for the same callback drops this answer. */
    public static void startLoad(final Group2 group, ObserverOptions options, final ChatsCallback<Group2> callback) {
        // The token is recorded before the call starts, so a later startLoad for the same group
        // and callback replaces it.
        final Object token = start(group, callback);
        load(group, options, (ChatsCallback<Group2>) (error, g, items) -> {
            // finish drops the answer unless this token is still the recorded one. A delivered
            // answer clears the entry.
            if (finish(group, callback, token)) {
                callback.onResult(error, g, items);
            }
        });
    }

    public static void startLoad(final Group2 group, ObserverOptions options, final PinsCallback<Group2> callback) {
        // Same token guard as for chats.
        final Object token = start(group, callback);
        load(group, options, (PinsCallback<Group2>) (error, g, items) -> {
            if (finish(group, callback, token)) {
                callback.onResult(error, g, items);
            }
        });
    }

    public static void startLoad(final Group2 group, ObserverOptions options, final RoutesCallback<Group2> callback) {
        // Same token guard as for chats.
        final Object token = start(group, callback);
        load(group, options, (RoutesCallback<Group2>) (error, g, items) -> {
            if (finish(group, callback, token)) {
                callback.onResult(error, g, items);
            }
        });
    }

    public static void startLoad(final Group2 group, ObserverOptions options, final DrawingsCallback<Group2> callback) {
        // Same token guard as for chats.
        final Object token = start(group, callback);
        load(group, options, (DrawingsCallback<Group2>) (error, g, items) -> {
            if (finish(group, callback, token)) {
                callback.onResult(error, g, items);
            }
        });
    }

    public static void startLoad(final Group2 group, ObserverOptions options, final PostsCallback<Group2> callback) {
        // Same token guard as for chats.
        final Object token = start(group, callback);
        load(group, options, (PostsCallback<Group2>) (error, g, items) -> {
            if (finish(group, callback, token)) {
                callback.onResult(error, g, items);
            }
        });
    }

    public static void cancelLoad(Group2 group, ObserverOptions options, Object callback) {
        synchronized (startedLoads) {
            // Once the entry is removed, the pending finish finds no token and drops the answer.
            // The options play no part in the key.
            startedLoads.remove(loadKey(group, callback));
        }
    }

    private static String loadKey(Group2 group, Object callback) {
        // The key uses the callback's identity, not equals, so the same callback object must be
        // passed to startLoad and cancelLoad. Group 12 gives "12/" followed by the identity hash.
        return group.getId() + "/" + System.identityHashCode(callback);
    }

    private static Object start(Group2 group, Object callback) {
        // A fresh Object is made so that tokens compare by reference and each start is distinct.
        Object token = new Object();
        synchronized (startedLoads) {
            startedLoads.put(loadKey(group, callback), token);
        }
        return token;
    }

    private static boolean finish(Group2 group, Object callback, Object token) {
        synchronized (startedLoads) {
            // Suppose startLoad runs twice and records token A, then B. A's answer finds B and is
            // dropped; B's answer matches, is delivered and removes the entry.
            if (startedLoads.get(loadKey(group, callback)) != token) {
                return false;
            }
            startedLoads.remove(loadKey(group, callback));
            return true;
        }
    }

    /** The group's pins that pass the query (all with a null query). */
    public static void query(final Group2 group, final Options query, final PinsCallback<Group2> callback) {
        // On an error the list may be null, so an empty list stands in for the loop.
        loadItems(group, "points", Pin::fromJson, (error, pins) -> {
            ArrayList<Pin> kept = new ArrayList<>();
            for (Pin pin : pins != null ? pins : new ArrayList<Pin>()) {
                // A PinQuery also requires the pin's coordinates to be inside it. Other queries
                // check only author, time and title.
                if (query == null || (query.accepts(pin.getUserId(), pin.getCreatedTime(), pin.getTitle())
                        && (!(query instanceof PinQuery) || ((PinQuery) query).contains(pin.getLatitude(), pin.getLongitude())))) {
                    kept.add(pin);
                }
            }
            // On failure the callback gets null instead of an empty list, so "nothing matched" and
            // "the call failed" stay distinct.
            callback.onResult(error, group, error == null ? kept : null);
        });
    }

    public static void query(final Group2 group, final Options query, final RoutesCallback<Group2> callback) {
        loadItems(group, "routes", Route::fromJson, (error, routes) -> {
            ArrayList<Route> kept = new ArrayList<>();
            for (Route route : routes != null ? routes : new ArrayList<Route>()) {
                if (query == null || (query.accepts(route.getUserId(), route.getCreatedTime(), route.getTitle())
                        && sharedAccepted(query, route.getShareLink()))) {
                    kept.add(route);
                }
            }
            callback.onResult(error, group, error == null ? kept : null);
        });
    }

    public static void query(final Group2 group, final Options query, final DrawingsCallback<Group2> callback) {
        loadItems(group, "drawings", Drawing::fromJson, (error, drawings) -> {
            ArrayList<Drawing> kept = new ArrayList<>();
            for (Drawing drawing : drawings != null ? drawings : new ArrayList<Drawing>()) {
                // Drawings have no title, so null is passed for the title check.
                if (query == null || (query.accepts(drawing.getUserId(), drawing.getCreatedTime(), null)
                        && sharedAccepted(query, drawing.getShareLink()))) {
                    kept.add(drawing);
                }
            }
            callback.onResult(error, group, error == null ? kept : null);
        });
    }

    public static void query(final Group2 group, final Options query, final PostsCallback<Group2> callback) {
        // Posts are read through PostLoader.store, so the listed posts are stored locally too.
        loadItems(group, "posts", PostLoader::store, (error, posts) -> {
            ArrayList<Post> kept = new ArrayList<>();
            for (Post post : posts != null ? posts : new ArrayList<Post>()) {
                if (query == null || query.accepts(post.getUserId(), post.getCreatedTime(), post.getTitle())) {
                    kept.add(post);
                }
            }
            callback.onResult(error, group, error == null ? kept : null);
        });
    }

    private static boolean sharedAccepted(Options query, String shareLink) {
        // A query that is not a SharedQuery always accepts.
        return !(query instanceof SharedQuery) || ((SharedQuery) query).acceptsShared(shareLink);
    }

    private static <T> void loadItems(Group2 group, String kind, ServerCall.Reader<T> reader,
                                      ServerCall.Done<ArrayList<T>> done) {
        // For example, group 7 with kind "routes" requests "/groups/7/routes", and each element of
        // the list goes through the reader.
        ServerCall.start("GET", "/groups/" + group.getId() + "/" + kind, null, ServerCall.list(reader), done);
    }

    /**
     * Puts a route on the group's map: its title, recording time (seconds, null for a drawn
     * route), colour "#rrggbb" and points, where a point with a 0 coordinate starts a new segment.
     */
    public static void createRoute(final Group2 group, String title, String description, Integer duration, String color,
                                   LatLng[] points, final ItemCallback<Group2, Route> callback) {
        ServerCall.start("POST", "/groups/" + group.getId() + "/routes", routeBody(title, description, duration, color, points),
                ServerCall.one(Route::fromJson), (error, route) -> callback.onResult(error, group, route));
    }

    static JSONObject routeBody(String title, String description, Integer duration, String color, LatLng[] points) {
        try {
            JSONArray coordinates = new JSONArray();
            // The points are flattened into one array of alternating values, so two points give
            // four numbers: lat, lng, lat, lng. points must be non-null.
            for (LatLng point : points) {
                coordinates.put(point.latitude).put(point.longitude);
            }
            JSONObject body = new JSONObject().put("title", title).put("color", color).put("points", coordinates);
            // The optional description and duration are added only when they are non-null.
            if (description != null) {
                body.put("description", description);
            }
            if (duration != null) {
                body.put("duration", duration);
            }
            return body;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Puts a drawing on the group's map: the uploaded picture's server path and three corners
     * (top left, top right, bottom left).
     */
    public static void send(final Group2 group, String picturePath, LatLng origin, LatLng widthPoint, LatLng heightPoint,
                            final ItemCallback<Group2, Drawing> callback) {
        final JSONObject body;
        try {
            // The picture is nested with its kind and server path. The corners go in as lat1/lng1
            // for the origin, lat2/lng2 for the width point and lat3/lng3 for the height point.
            body = new JSONObject().put("picture", new JSONObject().put("kind", Picture.KIND).put("path", picturePath))
                    .put("lat1", origin.latitude).put("lng1", origin.longitude)
                    .put("lat2", widthPoint.latitude).put("lng2", widthPoint.longitude)
                    .put("lat3", heightPoint.latitude).put("lng3", heightPoint.longitude);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The answer is stored through Drawing.fromJson and passed on together with the group.
        ServerCall.start("POST", "/groups/" + group.getId() + "/drawings", body,
                ServerCall.one(Drawing::fromJson), (error, drawing) -> callback.onResult(error, group, drawing));
    }
}
