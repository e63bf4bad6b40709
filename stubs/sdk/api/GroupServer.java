// Stand-in for the group server and its API client (the real server cannot be had): keeps users,
// groups, members, pins ("points"), routes, drawings, posts, chat messages, comments and files in
// memory, answers the app's calls the way a REST server would, and sends realtime events on each
// group's channel through the subscribed RealtimeClients. Ids are given out in order; times are
// the server's clock. Calls:
//   GET  /users/{id}  /users/{id}/groups    a user, the groups the user belongs to (with "role")
//   POST /groups {name, type}               new group, the caller its owner
//   GET  /groups/{id}                       a group, with the caller's role
//   GET|POST /groups/{id}/members           members; join (OPEN/CHANNEL: MEMBER, else EXPECTANT)
//   PUT|DELETE /groups/{id}/members/{uid}   set a member's role {role}; remove a member
//   GET|POST /groups/{id}/{kind}            the group's items of a kind; create one (body = fields)
//   GET|PUT|DELETE /{kind}/{id}             one item; change fields; delete
//   POST /{kind}/{id}/comments {body}       comment on a point or post; DELETE /comments/{id}
//   POST /points/{id}/files {kind, path}    attach a picture, video or audio; DELETE /points/{id}/files/{fid}
//   POST /files {name, content}             upload a file (content in Base64): gives its path under
//                                           the file link; download(url) gives the content back
// Events carry the object's data, except when a post is changed: its comments may be many, so the
// client asks for it. A location sent by a member on a group's channel is kept as the user's
// "location" and published, with the member's presence, to the channel.
package sdk.api;

import data.http.api.client.response.ApiResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.realtime.client.api.RealtimeClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class GroupServer {

    public static final String FILE_LINK = "https://api.app.example/v1/files/";

    private static final String[] KINDS = {"points", "routes", "drawings", "posts", "messages"};
    private static final int[] NOT_FOUND = {-2006, -2007, -2008, -2009, -2012};

    private static GroupServer instance;

    private final Map<String, LinkedHashMap<Long, JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> contents = new LinkedHashMap<>();
    // the users present on each group's channel
    private final Map<Long, LinkedHashSet<Long>> online = new LinkedHashMap<>();
    private long nextId = 1;
    // volatile and read without the lock: the realtime client asks for it while holding its own
    // lock, and a call here may publish to the client while holding this one.
    private volatile long signedInUserId;

    private GroupServer() {
        for (String table : new String[] {"users", "groups", "members", "comments", "files", "points", "routes", "drawings", "posts", "messages"}) {
            tables.put(table, new LinkedHashMap<>());
        }
    }

    public static synchronized GroupServer getInstance() {
        if (instance == null) {
            instance = new GroupServer();
        }
        return instance;
    }

    /**
     * The sign-in of this device: the user of this name, made when new (a local user, no
     * password). The realtime client authorizes as this user.
     */
    public synchronized JSONObject signIn(String name) {
        try {
            for (JSONObject user : tables.get("users").values()) {
                if (user.getString("name").equals(name)) {
                    signedInUserId = user.getLong("id");
                    return user;
                }
            }
            JSONObject user = insert("users", new JSONObject().put("name", name));
            signedInUserId = user.getLong("id");
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getSignedInUserId() {
        return signedInUserId;
    }

    /**
     * Presence: the user, a member of the group, comes online on the group's channel; the
     * channel's clients are told. False for one who is not a member.
     */
    public synchronized boolean subscribe(long userId, long groupId) {
        if (!isMember(groupId, userId)) {
            return false;
        }
        if (online.computeIfAbsent(groupId, id -> new LinkedHashSet<>()).add(userId)) {
            publish(groupId, "user", "Subscribed", new JSONObject(), userId, true);
        }
        return true;
    }

    public synchronized List<Long> getOnlineUsers(long groupId) {
        return new ArrayList<>(online.getOrDefault(groupId, new LinkedHashSet<>()));
    }

    /**
     * A location sent by the user on the group's channel: kept as the user's last location and
     * published, with the user's presence, to the channel. False for one who is not a member.
     */
    public synchronized boolean sendLocation(long userId, long groupId, double latitude, double longitude, double altitude) {
        if (!subscribe(userId, groupId)) {
            return false;
        }
        try {
            JSONObject location = new JSONObject().put("latitude", latitude).put("longitude", longitude)
                    .put("altitude", altitude).put("time", System.currentTimeMillis());
            tables.get("users").get(userId).put("location", location);
            publish(groupId, "location", "Sent", location, userId, true);
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers a call made by the user callerId (0: nobody signed in). Code 0 is success; the
     * answer's data is in json "data".
     */
    public synchronized ApiResult request(long callerId, String method, String path, JSONObject body) {
        try {
            return route(callerId, method, path.split("/"), body != null ? body : new JSONObject());
        } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return new ApiResult(400, "Bad request: " + method + " " + path, null);
        }
    }

    private ApiResult route(long caller, String method, String[] p, JSONObject body) throws JSONException {
        // p[0] is the empty text before the leading "/"
        String call = method + " /" + p[1] + (p.length > 2 ? "/{}" : "") + (p.length > 3 ? "/" + p[3] : "") + (p.length > 4 ? "/{}" : "");
        switch (call) {
        case "GET /users/{}":
            return found(tables.get("users").get(Long.parseLong(p[2])), -2003);
        case "GET /users/{}/groups":
            return groupsOf(Long.parseLong(p[2]));
        case "POST /files":
            return upload(body.optString("name"), body.optString("content", ""));
        case "POST /groups":
            return createGroup(caller, body);
        }
        if (caller == 0 || !tables.get("users").containsKey(caller)) {
            return new ApiResult(-3001, "User not found", null);
        }
        if (p[1].equals("groups")) {
            JSONObject group = tables.get("groups").get(Long.parseLong(p[2]));
            if (group == null) {
                return new ApiResult(-2004, "Group not found", null);
            }
            return groupCall(caller, method, p, body, group);
        }
        if (p[1].equals("comments") && method.equals("DELETE")) {
            JSONObject comment = tables.get("comments").remove(Long.parseLong(p[2]));
            if (comment == null) {
                return new ApiResult(-2013, "Comment not found", null);
            }
            publish(comment.getLong("groupId"), "comment", "Deleted", comment, caller, true);
            return ok(comment);
        }
        int kind = kindIndex(p[1]);
        JSONObject item = kind >= 0 ? tables.get(p[1]).get(Long.parseLong(p[2])) : null;
        if (item == null) {
            return new ApiResult(kind >= 0 ? NOT_FOUND[kind] : 404, "Not found", null);
        }
        return itemCall(caller, method, p, body, p[1], item);
    }

    private ApiResult upload(String name, String content) throws JSONException {
        JSONObject file = insert("files", new JSONObject());
        file.put("path", "files/" + file.getLong("id") + "/" + name);
        contents.put(file.getString("path"), content);
        return ok(new JSONObject().put("id", file.getLong("id")).put("path", file.getString("path")));
    }

    /**
     * The content (Base64) of an uploaded file, by its URL; null for no such file.
     */
    public synchronized String download(String url) {
        return url != null && url.startsWith(FILE_LINK) ? contents.get(url.substring(FILE_LINK.length())) : null;
    }

    private ApiResult createGroup(long caller, JSONObject body) throws JSONException {
        if (!tables.get("users").containsKey(caller)) {
            return new ApiResult(-3001, "User not found", null);
        }
        JSONObject group = insert("groups", new JSONObject().put("name", body.optString("name"))
                .put("description", body.optString("description")).put("type", body.optString("type", "CLOSED")));
        group.put("shareLink", "https://app.example/groups/" + group.getLong("id"));
        setRole(group.getLong("id"), caller, "OWNER");
        return ok(withRole(group, caller));
    }

    private ApiResult groupsOf(long userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject group : tables.get("groups").values()) {
            if (role(group.getLong("id"), userId) != null) {
                list.put(withRole(group, userId));
            }
        }
        return ok(list);
    }

    private ApiResult groupCall(long caller, String method, String[] p, JSONObject body, JSONObject group) throws JSONException {
        long groupId = group.getLong("id");
        if (p.length == 3 && method.equals("GET")) {
            return ok(withRole(group, caller));
        }
        if (p[3].equals("members")) {
            if (p.length == 4 && method.equals("POST")) {
                if (role(groupId, caller) == null) {
                    String type = group.getString("type");
                    setRole(groupId, caller, type.equals("OPEN") || type.equals("CHANNEL") ? "MEMBER" : "EXPECTANT");
                }
                return ok(withRole(group, caller));
            }
            if (!isMember(groupId, caller)) {
                return new ApiResult(-2003, "Not a member of the group", null);
            }
            if (p.length == 4) {
                JSONArray list = new JSONArray();
                for (JSONObject member : tables.get("members").values()) {
                    if (member.getLong("groupId") == groupId) {
                        list.put(new JSONObject(tables.get("users").get(member.getLong("userId")).toString())
                                .put("role", member.getString("role")));
                    }
                }
                return ok(list);
            }
            long userId = Long.parseLong(p[4]);
            String callerRole = role(groupId, caller);
            boolean manager = "OWNER".equals(callerRole) || "ADMINISTRATOR".equals(callerRole);
            if (role(groupId, userId) == null || (!manager && userId != caller)) {
                return new ApiResult(-2003, "User was not found in the group", null);
            }
            if (method.equals("DELETE")) {
                tables.get("members").remove(memberKey(groupId, userId));
            } else {
                setRole(groupId, userId, body.getString("role"));
            }
            return ok(new JSONObject().put("id", userId).put("role", method.equals("DELETE") ? "EMPTY" : body.getString("role")));
        }
        int kind = kindIndex(p[3]);
        if (kind < 0 || !isMember(groupId, caller)) {
            return new ApiResult(-2004, "Group was not found for the user", null);
        }
        if (method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (JSONObject item : tables.get(p[3]).values()) {
                if (item.getLong("groupId") == groupId) {
                    list.put(full(p[3], item));
                }
            }
            return ok(list);
        }
        JSONObject item = new JSONObject(body.toString()).put("userId", caller).put("groupId", groupId)
                .put("link", FILE_LINK);
        insert(p[3], item);
        for (String name : new String[] {"picture", "file"}) {
            JSONObject file = item.optJSONObject(name);
            if (file != null) {
                insert("files", file.put("ownerId", item.getLong("id")).put("link", FILE_LINK));
            }
        }
        if (!p[3].equals("messages")) {
            item.put("shareLink", "https://app.example/groups/" + groupId + "/" + p[3] + "/" + item.getLong("id"));
        }
        publish(groupId, event(p[3]), "Created", full(p[3], item), caller, true);
        return ok(full(p[3], item));
    }

    private ApiResult itemCall(long caller, String method, String[] p, JSONObject body, String kind, JSONObject item) throws JSONException {
        long groupId = item.getLong("groupId");
        if (!isMember(groupId, caller)) {
            return new ApiResult(-2004, "Group was not found for the user", null);
        }
        if (p.length == 3 && method.equals("GET")) {
            return ok(full(kind, item));
        }
        if (p.length == 3 && method.equals("DELETE")) {
            tables.get(kind).remove(item.getLong("id"));
            publish(groupId, event(kind), "Deleted", item, caller, true);
            return ok(item);
        }
        if (p.length == 3) {
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                item.put(key, body.get(key));
            }
            item.put("updatedTime", System.currentTimeMillis());
            publish(groupId, event(kind), "Updated", full(kind, item), caller, !kind.equals("posts"));
            return ok(full(kind, item));
        }
        if (p[3].equals("comments") && (kind.equals("points") || kind.equals("posts"))) {
            JSONObject comment = insert("comments", new JSONObject().put("userId", caller).put("groupId", groupId)
                    .put("targetType", kind.equals("points") ? "POINT" : "POST").put("targetId", item.getLong("id"))
                    .put("body", body.optString("body")).put("checkInType", body.optString("checkInType", null)));
            publish(groupId, "comment", "Created", comment, caller, true);
            return ok(comment);
        }
        if (!kind.equals("points") || !p[3].equals("files")) {
            return new ApiResult(404, "Not found", null);
        }
        JSONArray files = item.optJSONArray("files");
        if (files == null) {
            item.put("files", files = new JSONArray());
        }
        if (method.equals("POST")) {
            JSONObject file = insert("files", new JSONObject().put("kind", body.getString("kind"))
                    .put("path", body.getString("path")).put("ownerId", item.getLong("id")).put("link", FILE_LINK));
            files.put(file);
            publish(groupId, body.getString("kind"), "Created", file, caller, true);
            return ok(full(kind, item));
        }
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getLong("id") == Long.parseLong(p[4])) {
                publish(groupId, files.getJSONObject(i).getString("kind"), "Deleted", files.getJSONObject(i), caller, true);
                files.remove(i);
                return ok(full(kind, item));
            }
        }
        return new ApiResult(-2010, "File not found", null);
    }

    /** The item as sent: a post or point with its comments. */
    private JSONObject full(String kind, JSONObject item) throws JSONException {
        if (!kind.equals("posts") && !kind.equals("points")) {
            return item;
        }
        JSONArray comments = new JSONArray();
        String type = kind.equals("points") ? "POINT" : "POST";
        for (JSONObject comment : tables.get("comments").values()) {
            if (comment.getString("targetType").equals(type) && comment.getLong("targetId") == item.getLong("id")) {
                comments.put(comment);
            }
        }
        return new JSONObject(item.toString()).put("comments", comments);
    }

    private void publish(long groupId, String type, String action, JSONObject data, long userId, boolean complete) {
        RealtimeClient.publish(String.valueOf(groupId), type, action, data, userId, complete);
    }

    private static String event(String kind) {
        return kind.equals("points") ? "point" : kind.equals("messages") ? "message" : kind.substring(0, kind.length() - 1);
    }

    private static int kindIndex(String kind) {
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i].equals(kind)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject insert(String table, JSONObject row) throws JSONException {
        long now = System.currentTimeMillis();
        row.put("id", nextId++).put("createdTime", now).put("updatedTime", now);
        tables.get(table).put(row.getLong("id"), row);
        return row;
    }

    private static long memberKey(long groupId, long userId) {
        return groupId * 1_000_000_000L + userId;
    }

    private void setRole(long groupId, long userId, String role) throws JSONException {
        tables.get("members").put(memberKey(groupId, userId),
                new JSONObject().put("groupId", groupId).put("userId", userId).put("role", role));
    }

    private String role(long groupId, long userId) {
        JSONObject member = tables.get("members").get(memberKey(groupId, userId));
        return member != null ? member.optString("role") : null;
    }

    private boolean isMember(long groupId, long userId) {
        String role = role(groupId, userId);
        return role != null && !role.equals("EXPECTANT") && !role.equals("INVITEE");
    }

    private JSONObject withRole(JSONObject group, long userId) throws JSONException {
        int count = 0;
        for (JSONObject member : tables.get("members").values()) {
            if (member.getLong("groupId") == group.getLong("id")) {
                count++;
            }
        }
        String role = role(group.getLong("id"), userId);
        return new JSONObject(group.toString()).put("role", role != null ? role : "EMPTY").put("memberCount", count);
    }

    private static ApiResult found(JSONObject data, int code) throws JSONException {
        return data != null ? ok(data) : new ApiResult(code, "Not found", null);
    }

    private static ApiResult ok(Object data) throws JSONException {
        return new ApiResult(0, null, new JSONObject().put("data", data));
    }
}
