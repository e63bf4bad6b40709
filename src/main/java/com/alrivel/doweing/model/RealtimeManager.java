/*
 * Keeps the realtime client's channel subscriptions in step with the current user's groups, and
 * turns the client's channel events into local model changes and listener callbacks. Each channel
 * name is a group id written as decimal text. Content events are applied on a background
 * TaskThread: complete events are upserted from their payload, and incomplete pin, post, drawing
 * and route events are loaded by id through a fetch call instead. Listeners are then notified on
 * the main thread, filtered per group by listenersFor. Events sent by the current user are dropped
 * for locations, pins, posts, drawings, routes, messages and comments, but not for audio, video or
 * pictures. syncSubscriptions runs once when the singleton is built and owns connecting,
 * installing the event listener, subscribing, unsubscribing and disconnecting.
 */
package com.alrivel.doweing.model;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.listener.RealtimeListener;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.Logger2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import sdk.realtime.client.api.ConnectionState;
import sdk.realtime.client.api.RealtimeClient;
import sdk.realtime.client.api.event.AudioEvent;
import sdk.realtime.client.api.event.AuthorizeError;
import sdk.realtime.client.api.event.CommentEvent;
import sdk.realtime.client.api.event.DrawingEvent;
import sdk.realtime.client.api.event.LocationEvent;
import sdk.realtime.client.api.event.MessageEvent;
import sdk.realtime.client.api.event.PictureEvent;
import sdk.realtime.client.api.event.PointEvent;
import sdk.realtime.client.api.event.PostEvent;
import sdk.realtime.client.api.event.RouteEvent;
import sdk.realtime.client.api.event.VideoEvent;

/**
 * Single manager for the app's realtime channel. It uses BaseManager.getAppContext when asking the
 * client to connect.
 */
public class RealtimeManager extends BaseManager {
    /**
     * Tag passed as the first argument to every ConsoleLog call in this class, so all of its log
     * lines share one tag.
     */
    private static final String logTag = "g";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static RealtimeManager instance;
    /**
     * Registered listeners. CopyOnWriteArrayList iterates over a snapshot, so a listener that adds
     * or removes listeners from inside a callback, or from another thread, does not break a
     * dispatch loop that is already running.
     */
    CopyOnWriteArrayList<RealtimeListener> listeners = new CopyOnWriteArrayList<>();
    // Set while the connection is being re-established, so listeners are told once it is back
    private boolean reconnecting = false;

    /**
     * Private so that getInstance is the only way to get a manager. Building it starts
     * syncSubscriptions right away, so the first getInstance call either starts the async group
     * fetch for the signed-in user or tears down every subscription.
     */
    private RealtimeManager() {
        syncSubscriptions();
    }

    /**
     * The null check and the construction both sit inside a lock on the class. Two first callers
     * therefore cannot build two managers, and syncSubscriptions cannot run twice.
     */
    public static RealtimeManager getInstance(){
        synchronized (RealtimeManager.class){
            if (instance == null) {
                instance = new RealtimeManager();
            }
        }
        return instance;
    }

    /**
     * Lists the users that the realtime client reports on the group's channel, in the client's
     * order. Each id string goes through Long.parseLong, so one non-numeric id throws
     * NumberFormatException and no list is returned.
     */
    public ArrayList<Long> getSubscribedUserIds(Group group) {
        RealtimeClient rtc = RealtimeClient.getInstance();
        // Channel names are the group id in decimal. For example, group 42 is channel "42", the
        // same form that syncSubscriptions subscribes with.
        String channelName = String.valueOf(group.getId());
        ArrayList<Long> list = new ArrayList<>();
        String[] userTexts = rtc.getSubscribedUsers(channelName);
        for (String userId : userTexts){
            list.add(Long.parseLong(userId));
        }
        return list;
    }

    /**
     * The single callback object for the realtime client. syncSubscriptions installs it just
     * before the first connect and detaches it with setEventListener(null) before disconnecting.
     * Every channel handler parses the channel name back into a long group id.
     */
    private RealtimeClient.EventListener eventListener = new RealtimeClient.EventListener() {
        @Override
        public void onConnectionStateChange(ConnectionState previousState, ConnectionState currentState) {
            ConsoleLog.log(logTag, "onConnectionStateChange: previousState: " + previousState +
                      ", currentState: " + currentState);
            // A small state machine. RECONNECTING raises the flag. A later CONNECTED reports
            // onReconnected to every listener, with no group filter, and then clears the flag. A
            // plain first CONNECTED with no RECONNECTING before it notifies nobody. Any other
            // state leaves the flag as it is. For example, CONNECTED, RECONNECTING, CONNECTED
            // gives exactly one onReconnected per listener.
            if (currentState == ConnectionState.RECONNECTING) {
                reconnecting = true;
            } else if (currentState == ConnectionState.CONNECTED) {
                if (reconnecting) {
                    for (RealtimeListener listener : listeners) {
                        listener.onReconnected();
                    }
                }
                // Cleared after the loop so that a later CONNECTED that is not preceded by a new
                // RECONNECTING does not announce the same reconnection again.
                reconnecting = false;
            }
        }

        @Override
        public void onAuthorizeError(AuthorizeError error) {
            // Authorization errors are only logged. No listener hears about them, and no retry or
            // disconnect is triggered from here.
            ConsoleLog.log(logTag, "onAuthorizeError: error: " + error);
        }

        @Override
        public void onSubscriptionFailed(String channelName, String errorMessage, Exception exception) {
            // Subscription failures are only logged, with the exception. The manager does not
            // resubscribe, and it does not remove the group from anything it tracks.
            ConsoleLog.logError(logTag, "onSubscriptionFailed: groupId: " + channelName +
                      ", message: " + errorMessage, exception);
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            // Only logged. Listeners learn about members through the three user-subscription
            // callbacks below, not through this one.
            ConsoleLog.log(logTag, "onSubscriptionSucceeded: groupId: " + channelName);
        }

        @Override
        public void onUsersAlreadySubscribed(String channelName, String[] already) {
            ConsoleLog.log(logTag, "onUsersAlreadySubscribed: groupId: " + channelName +
                      ", userIds: " + Arrays.toString(already));
            // A channel name that is not a decimal number throws NumberFormatException here,
            // before any listener is called.
            long groupId = Long.parseLong(channelName);
            // Converts the string ids into a primitive array of the same length and order. An
            // empty input still reaches the listeners, as a zero-length array.
            long[] alreadyUserIds = new long[already.length];
            for (int i = 0; i < already.length; i++) {
                alreadyUserIds[i] = Long.parseLong(already[i]);
            }
            // Only listeners that watch this group, or that watch all groups, receive the snapshot
            // of users who were already present.
            for (RealtimeListener listener : listenersFor(groupId)) {
                listener.onUsersAlreadySubscribed(groupId, alreadyUserIds);
            }
        }

        @Override
        public void onUserSubscribed(String channelName, String userId) {
            ConsoleLog.log(logTag, "onUserSubscribed: groupId: " + channelName +
                      ", userId: " + userId);
            // Both ids are parsed before the dispatch loop starts. A bad value therefore fails
            // without notifying some listeners and skipping others.
            long groupId = Long.parseLong(channelName);
            long userSubscribedId = Long.parseLong(userId);
            for (RealtimeListener listener : listenersFor(groupId)) {
                listener.onUserSubscribed(groupId, userSubscribedId);
            }
        }

        @Override
        public void onUserUnsubscribed(String channelName, String userId) {
            ConsoleLog.log(logTag, "onUserUnsubscribed: groupId: " + channelName +
                      ", userId: " + userId);
            // Mirrors onUserSubscribed: both ids are parsed first, then the departure goes to the
            // listeners filtered for the group.
            long groupId = Long.parseLong(channelName);
            long userUnsubscribedId = Long.parseLong(userId);
            for (RealtimeListener listener : listenersFor(groupId)) {
                listener.onUserUnsubscribed(groupId, userUnsubscribedId);
            }
        }

        @Override
        public void onError(String message, String code, Exception exception) {
            // Client-level errors are logged with their code and exception. Nothing else reacts to
            // them.
            ConsoleLog.logError(logTag, "onError: message: " + message + ", code: " + code, exception);
        }

        @Override
        public void onLocationEvent(String channelName, LocationEvent location) {
            ConsoleLog.log(logTag, "onLocationEvent: groupId: " + channelName + ", location: " + location);
            // Objects.equals compares by value and does not throw when nobody is signed in and
            // getCurrentUserId returns null. The device's own position comes in through
            // setOwnLocation instead.
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(location.userId, currentUserId)) {
                return;
            }
            // Stores the position on the member and notifies listeners. This work happens on a
            // background thread inside setMemberLocation, so the handler returns at once.
            setMemberLocation(Long.parseLong(channelName), location.userId, MemberLocation.fromEvent(location));
        }

        @Override
        public void onPointCreatedEvent(String channelName, PointEvent point) {
            // Same shape as every pin handler: drop the current user's own events, then either
            // apply the payload or load the pin.
            ConsoleLog.log(logTag, "onPointCreatedEvent: groupId: " + channelName + ", point: " + point);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(point.userId, currentUserId)) {
                return;
            }
            // Parsed on the client's callback thread before any work is started, so a malformed
            // channel name throws here instead of inside the background task.
            final long groupId = Long.parseLong(channelName);
            // A complete event carries the full pin, so it is upserted locally from the payload.
            // An incomplete one only identifies the pin, which is then loaded by id through
            // GroupSync.fetch.
            if (point.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Upsert. An existing stored pin is overwritten from the event; otherwise
                        // a new one is created. Both steps run off the main thread.
                        Pin pin = Pin.findById(point.id);
                        final Pin result;
                        if (pin != null) {
                            pin.updateFrom(point, null, null);
                            result = pin;
                        } else {
                            result = Pin.createFrom(point, null, null);
                        }
                        // Listeners are called on the main thread, and only after the stored pin
                        // has been updated or created, so they can read it right away.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    // Reported as added even when the pin was already stored and
                                    // has only been updated.
                                    listener.onPinAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Loads the pin by its id. The listener loop runs on whatever thread delivers the
                // callback.
                GroupSync.fetch(point.id, new ResultCallback<Pin>() {
                    @Override
                    public void onResult(ApiError error, Pin info) {
                        // A failed load is dropped without logging or retrying, so listeners never
                        // hear about this pin.
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onPinAdded(groupId, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onPointUpdatedEvent(String channelName, PointEvent point) {
            // Handled like onPointCreatedEvent, but reported through onPinUpdated. A pin that was
            // not stored yet is created and still reported as an update.
            ConsoleLog.log(logTag, "onPointUpdatedEvent: groupId: " + channelName + ", point: " + point);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(point.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The complete flag chooses between applying the payload locally and loading the pin
            // by id.
            if (point.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Same upsert as in the create handler: update the stored pin, or create
                        // it when it is missing.
                        Pin pin = Pin.findById(point.id);
                        final Pin result;
                        if (pin != null) {
                            pin.updateFrom(point, null, null);
                            result = pin;
                        } else {
                            result = Pin.createFrom(point, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPinUpdated(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete updates are loaded by id. Listeners receive the loaded pin, or
                // nothing at all if the load returns an error.
                GroupSync.fetch(point.id, new ResultCallback<Pin>() {
                    @Override
                    public void onResult(ApiError error, Pin info) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onPinUpdated(groupId, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onPointDeletedEvent(String channelName, PointEvent point) {
            // Deletion needs no payload beyond the id, so there is no complete check and no fetch.
            ConsoleLog.log(logTag, "onPointDeletedEvent: groupId: " + channelName + ", point: " + point);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(point.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // A pin that is not stored locally is ignored, and no listener is told it was
                    // removed.
                    Pin pin = Pin.findById(point.id);
                    if (pin != null) {
                        // The pin is deleted before the listeners run. They receive the deleted
                        // object and should only read its fields.
                        pin.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPinRemoved(groupId, pin);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onPointSharedEvent(String channelName, PointEvent point) {
            // A shared pin is handled exactly like a created one and reported through onPinAdded.
            ConsoleLog.log(logTag, "onPointSharedEvent: groupId: " + channelName + ", point: " + point);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(point.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The same complete-or-fetch choice as for created pins.
            if (point.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        Pin pin = Pin.findById(point.id);
                        final Pin result;
                        if (pin != null) {
                            pin.updateFrom(point, null, null);
                            result = pin;
                        } else {
                            result = Pin.createFrom(point, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPinAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete shared pins are loaded by id. Load errors are dropped silently.
                GroupSync.fetch(point.id, new ResultCallback<Pin>() {
                    @Override
                    public void onResult(ApiError error, Pin info) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onPinAdded(groupId, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onPostCreatedEvent(String channelName, PostEvent post) {
            // Post handlers follow the pin pattern, but the payload first goes through
            // PostLoader.toSocialPost before it is stored.
            ConsoleLog.log(logTag, "onPostCreatedEvent: groupId: " + channelName + ", post: " + post);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(post.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // A complete post is converted and upserted locally. An incomplete one is loaded by id
            // through PostLoader.fetch.
            if (post.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Both branches convert post.data separately. An existing post is updated
                        // in place; otherwise a new one is built from the converted data.
                        Post item = Post.findById(post.id);
                        final Post result;
                        if (item != null) {
                            item.update(PostLoader.toSocialPost(post.data), null, null);
                            result = item;
                        } else {
                            result = Post.fromSocialPost(PostLoader.toSocialPost(post.data), null, null);
                        }
                        // Listeners are notified on the main thread once the local post is ready.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPostAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // The loaded post goes straight to the listeners. Any error ends the handling
                // without a callback.
                PostLoader.fetch(post.id, new ResultCallback<Post>() {
                    @Override
                    public void onResult(ApiError error, Post data) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onPostAdded(groupId, data);
                        }
                    }
                });
            }
        }

        @Override
        public void onPostUpdatedEvent(String channelName, PostEvent post) {
            // Same as the create handler, but reported through onPostUpdated, even when the post
            // had to be created locally.
            ConsoleLog.log(logTag, "onPostUpdatedEvent: groupId: " + channelName + ", post: " + post);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(post.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The complete flag again chooses between converting the payload and loading the post
            // by id.
            if (post.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        Post item = Post.findById(post.id);
                        final Post result;
                        if (item != null) {
                            item.update(PostLoader.toSocialPost(post.data), null, null);
                            result = item;
                        } else {
                            result = Post.fromSocialPost(PostLoader.toSocialPost(post.data), null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPostUpdated(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete updates are loaded by id. An error means listeners are not told about
                // the update.
                PostLoader.fetch(post.id, new ResultCallback<Post>() {
                    @Override
                    public void onResult(ApiError error, Post data) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onPostUpdated(groupId, data);
                        }
                    }
                });
            }
        }

        @Override
        public void onPostDeletedEvent(String channelName, PostEvent post) {
            // Removes the stored post, if there is one, and reports it. Unknown ids are ignored.
            ConsoleLog.log(logTag, "onPostDeletedEvent: groupId: " + channelName + ", post: " + post);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(post.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Post item = Post.findById(post.id);
                    if (item != null) {
                        // Deleted before the main-thread dispatch, so listeners receive an object
                        // that is no longer stored.
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPostRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onDrawingCreatedEvent(String channelName, DrawingEvent draw) {
            // Drawing handlers use the same pattern as pins: skip own events, then upsert from the
            // payload or load by id.
            ConsoleLog.log(logTag, "onDrawingCreatedEvent: groupId: " + channelName + ", drawing: " + draw);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(draw.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // Complete drawings are upserted from the event. Incomplete ones are loaded through
            // DrawingRemover.fetch.
            if (draw.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Updates the stored drawing, or creates it when no drawing with that id
                        // is stored.
                        Drawing item = Drawing.findById(draw.id);
                        final Drawing result;
                        if (item != null) {
                            item.updateFrom(draw, null, null);
                            result = item;
                        } else {
                            result = Drawing.createFrom(draw, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onDrawingAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Loads the drawing by id. On error the handler returns and listeners get nothing.
                DrawingRemover.fetch(draw.id, new ResultCallback<Drawing>() {
                    @Override
                    public void onResult(ApiError error, Drawing inf) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onDrawingAdded(groupId, inf);
                        }
                    }
                });
            }
        }

        @Override
        public void onDrawingUpdatedEvent(String channelName, DrawingEvent draw) {
            // Reported through onDrawingUpdated whether the drawing existed locally or was just
            // created.
            ConsoleLog.log(logTag, "onDrawingUpdatedEvent: groupId: " + channelName + ", drawing: " + draw);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(draw.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The same complete-or-fetch choice as for created drawings.
            if (draw.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        Drawing item = Drawing.findById(draw.id);
                        final Drawing result;
                        if (item != null) {
                            item.updateFrom(draw, null, null);
                            result = item;
                        } else {
                            result = Drawing.createFrom(draw, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onDrawingUpdated(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete drawing updates are loaded by id. Errors are dropped.
                DrawingRemover.fetch(draw.id, new ResultCallback<Drawing>() {
                    @Override
                    public void onResult(ApiError error, Drawing inf) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onDrawingUpdated(groupId, inf);
                        }
                    }
                });
            }
        }

        @Override
        public void onDrawingDeletedEvent(String channelName, DrawingEvent draw) {
            // Deletes the stored drawing, if any, then reports it. An unknown id produces no
            // callback.
            ConsoleLog.log(logTag, "onDrawingDeletedEvent: groupId: " + channelName + ", drawing: " + draw);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(draw.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Drawing item = Drawing.findById(draw.id);
                    if (item != null) {
                        // The delete happens before notification. Listeners get the removed object
                        // for reference only.
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onDrawingRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onDrawingSharedEvent(String channelName, DrawingEvent draw) {
            // A shared drawing is treated as a new one and reported through onDrawingAdded.
            ConsoleLog.log(logTag, "onDrawingSharedEvent: groupId: " + channelName + ", drawing: " + draw);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(draw.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The complete flag chooses between applying the payload and loading the drawing by
            // id.
            if (draw.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        Drawing item = Drawing.findById(draw.id);
                        final Drawing result;
                        if (item != null) {
                            item.updateFrom(draw, null, null);
                            result = item;
                        } else {
                            result = Drawing.createFrom(draw, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onDrawingAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete shared drawings are loaded by id. Load errors are dropped silently.
                DrawingRemover.fetch(draw.id, new ResultCallback<Drawing>() {
                    @Override
                    public void onResult(ApiError error, Drawing inf) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onDrawingAdded(groupId, inf);
                        }
                    }
                });
            }
        }

        @Override
        public void onRouteCreatedEvent(String channelName, RouteEvent route) {
            // Route handlers follow the pin pattern: skip own events, upsert complete payloads,
            // load the others by id.
            ConsoleLog.log(logTag, "onRouteCreatedEvent: groupId: " + channelName + ", route: " + route);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(route.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // Complete routes are upserted from the event. Incomplete ones are loaded through
            // RouteRemover.fetch.
            if (route.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Updates the stored route, or creates it when no route with that id is
                        // stored.
                        Route item = Route.findById(route.id);
                        final Route result;
                        if (item != null) {
                            item.updateFrom(route, null, null);
                            result = item;
                        } else {
                            result = Route.createFrom(route, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onRouteAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Loads the route by id. Listeners hear nothing if the load reports an error.
                RouteRemover.fetch(route.id, new ResultCallback<Route>() {
                    @Override
                    public void onResult(ApiError error, Route info) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onRouteAdded(groupId, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onRouteUpdatedEvent(String channelName, RouteEvent route) {
            // Reported through onRouteUpdated even when the route was only just created locally.
            ConsoleLog.log(logTag, "onRouteUpdatedEvent: groupId: " + channelName + ", route: " + route);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(route.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The same complete-or-fetch choice as for created routes.
            if (route.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        Route item = Route.findById(route.id);
                        final Route result;
                        if (item != null) {
                            item.updateFrom(route, null, null);
                            result = item;
                        } else {
                            result = Route.createFrom(route, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onRouteUpdated(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete route updates are loaded by id, and any error stops the handling.
                RouteRemover.fetch(route.id, new ResultCallback<Route>() {
                    @Override
                    public void onResult(ApiError error, Route info) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onRouteUpdated(groupId, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onRouteDeletedEvent(String channelName, RouteEvent route) {
            // Deletes the stored route, if there is one, and reports it. Unknown ids are ignored.
            ConsoleLog.log(logTag, "onRouteDeletedEvent: groupId: " + channelName + ", route: " + route);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(route.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Route item = Route.findById(route.id);
                    if (item != null) {
                        // Listeners are called after the delete, with the object that was removed.
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onRouteRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onRouteSharedEvent(String channelName, RouteEvent route) {
            // A shared route is handled like a created one and reported as added.
            ConsoleLog.log(logTag, "onRouteSharedEvent: groupId: " + channelName + ", route: " + route);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(route.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // The complete flag chooses between applying the payload and loading the route by id.
            if (route.complete) {
                new TaskThread(new BackgroundTask() {
                    @Override
                    public void run() {
                        Route item = Route.findById(route.id);
                        final Route result;
                        if (item != null) {
                            item.updateFrom(route, null, null);
                            result = item;
                        } else {
                            result = Route.createFrom(route, null, null);
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onRouteAdded(groupId, result);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // Incomplete shared routes are loaded by id. Errors are dropped without a
                // callback.
                RouteRemover.fetch(route.id, new ResultCallback<Route>() {
                    @Override
                    public void onResult(ApiError error, Route info) {
                        if (error != null) {
                            return;
                        }

                        for (RealtimeListener listener : listenersFor(groupId)) {
                            listener.onRouteAdded(groupId, info);
                        }
                    }
                });
            }
        }

        @Override
        public void onMessageCreatedEvent(String channelName, MessageEvent chat) {
            // Messages have no complete flag. The event payload is always upserted directly.
            ConsoleLog.log(logTag, "onMessageCreatedEvent: groupId: " + channelName + ", message: " + chat);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(chat.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            // Store work runs on a TaskThread. Listener dispatch and the unread marking happen
            // afterwards on the main thread.
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // Updates the stored message, or creates it when no message with that id is
                    // stored.
                    Chat item = Chat.findById(chat.id);
                    final Chat result;
                    if (item != null) {
                        item.updateFrom(chat, null, null);
                        result = item;
                    } else {
                        result = Chat.createFrom(chat, null, null);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A message for a group whose map is not showing stays unread.
                            Group group = Group.findById(groupId, null);
                            // Only Group2 instances carry the unread flag. A group that is not
                            // found fails instanceof, so nothing is marked. The flag is set before
                            // the listener loop, so listeners already see it set.
                            if (group instanceof Group2 && !((Group2) group).isActive()) {
                                ((Group2) group).setUnreadMessage(true);
                            }
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                listener.onChatAdded(groupId, result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onMessageUpdatedEvent(String channelName, MessageEvent chat) {
            // Same as message creation, but reported through onChatUpdated and without touching
            // the unread flag.
            ConsoleLog.log(logTag, "onMessageUpdatedEvent: groupId: " + channelName + ", message: " + chat);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(chat.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // Upsert. A message that was not stored yet is created and still reported as
                    // updated.
                    Chat item = Chat.findById(chat.id);
                    final Chat result;
                    if (item != null) {
                        item.updateFrom(chat, null, null);
                        result = item;
                    } else {
                        result = Chat.createFrom(chat, null, null);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                listener.onChatUpdated(groupId, result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onMessageDeletedEvent(String channelName, MessageEvent chat) {
            // Deletes the stored message, if any, and reports it. Unknown ids produce no callback.
            ConsoleLog.log(logTag, "onMessageDeletedEvent: groupId: " + channelName + ", message: " + chat);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(chat.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Chat item = Chat.findById(chat.id);
                    if (item != null) {
                        // Deleted before listeners run. They receive the removed message.
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onChatRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onCommentDeletedEvent(String channelName, CommentEvent ci) {
            // Comment deletion follows the same path as the other deletes: skip own events, delete
            // if stored, then notify on the main thread.
            ConsoleLog.log(logTag, "onCommentDeletedEvent: groupId: " + channelName + ", comment: " + ci);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(ci.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // An unknown comment id ends the task without any callback.
                    PostComment item = PostComment.findById(ci.id);
                    if (item != null) {
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onCommentRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onCommentCreatedEvent(String channelName, CommentEvent ci) {
            // Comments are always upserted from the payload. There is no complete check and no
            // fetch.
            ConsoleLog.log(logTag, "onCommentCreatedEvent: groupId: " + channelName + ", comment: " + ci);
            Long currentUserId = SessionManager.getInstance().getCurrentUserId();
            if (Objects.equals(ci.userId, currentUserId)) {
                return;
            }
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // Updates the stored comment, or creates it when no comment with that id is
                    // stored.
                    PostComment item = PostComment.findById(ci.id);
                    final PostComment result;
                    if (item != null) {
                        item.updateFrom(ci, null, null);
                        result = item;
                    } else {
                        result = PostComment.createFrom(ci, null, null);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                listener.onCommentAdded(groupId, result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onAudioCreatedEvent(String channelName, AudioEvent au) {
            // Unlike the content handlers above, audio, video and picture events are not filtered
            // by sender, so the current user's own items are also stored and reported here.
            ConsoleLog.log(logTag, "onAudioCreatedEvent: groupId: " + channelName + ", audio: " + au);
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // Upsert from the payload. These audio calls take one fewer argument than the
                    // pin and post variants.
                    Audio item = Audio.findById(au.id);
                    final Audio result;
                    if (item != null) {
                        item.updateFrom(au, null);
                        result = item;
                    } else {
                        result = Audio.createFrom(au, null);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                listener.onAudioAdded(groupId, result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onAudioDeletedEvent(String channelName, AudioEvent au) {
            // Deletes the stored audio item, if any, and reports it. Unknown ids are ignored.
            ConsoleLog.log(logTag, "onAudioDeletedEvent: groupId: " + channelName + ", audio: " + au);
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Audio item = Audio.findById(au.id);
                    if (item != null) {
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onAudioRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onVideoCreatedEvent(String channelName, VideoEvent at) {
            // Same as audio: no sender check, and the payload is always upserted without a fetch.
            ConsoleLog.log(logTag, "onVideoCreatedEvent: groupId: " + channelName + ", video: " + at);
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // Updates the stored video, or creates it when no video with that id is
                    // stored.
                    Video item = Video.findById(at.id);
                    final Video result;
                    if (item != null) {
                        item.updateFrom(at, null);
                        result = item;
                    } else {
                        result = Video.createFrom(at, null);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                listener.onVideoAdded(groupId, result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onVideoDeletedEvent(String channelName, VideoEvent at) {
            // Deletes the stored video, if there is one, then notifies on the main thread.
            ConsoleLog.log(logTag, "onVideoDeletedEvent: groupId: " + channelName + ", video: " + at);
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Video item = Video.findById(at.id);
                    if (item != null) {
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onVideoRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onPictureCreatedEvent(String channelName, PictureEvent pi) {
            // No sender check. The picture is upserted from the event and reported through
            // onPictureAdded.
            ConsoleLog.log(logTag, "onPictureCreatedEvent: groupId: " + channelName + ", picture: " + pi);
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    // Updates the stored picture, or creates it when no picture with that id is
                    // stored.
                    Picture item = Picture.findById(pi.id);
                    final Picture result;
                    if (item != null) {
                        item.updateFrom(pi, null, null);
                        result = item;
                    } else {
                        result = Picture.createFrom(pi, null, null);
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                listener.onPictureAdded(groupId, result);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onPictureDeletedEvent(String channelName, PictureEvent pi) {
            // Deletes the stored picture, if any, then reports it. Unknown ids produce no
            // callback.
            ConsoleLog.log(logTag, "onPictureDeletedEvent: groupId: " + channelName + ", picture: " + pi);
            final long groupId = Long.parseLong(channelName);
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    Picture item = Picture.findById(pi.id);
                    if (item != null) {
                        item.delete();
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (RealtimeListener listener : listenersFor(groupId)) {
                                    listener.onPictureRemoved(groupId, item);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    };

    /**
     * The list does not reject duplicates. A listener added twice receives every event twice, and
     * removeListener removes only one copy.
     */
    public void addListener(RealtimeListener listener) {
        listeners.add(listener);
    }

    /**
     * Sends the position synchronously on the caller's thread, with both ids as decimal text, and
     * returns the client's boolean result. setUserStateAsync wraps this call for callers that
     * cannot block.
     */
    public boolean setUserState(long userId, long groupId, MemberLocation location) {
        return RealtimeClient.getInstance().sendLocation(String.valueOf(userId), String.valueOf(groupId), location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * Hands the device's own location to the listeners of each subscribed group, as
     * onLocationEvent does for the other members (it skips the current user's events).
     */
    public void setOwnLocation(long userId, MemberLocation location) {
        // Only groups whose channel is currently subscribed are covered. Each one starts its own
        // background task through setMemberLocation.
        for (long groupId : getSubscribedGroupIds()) {
            setMemberLocation(groupId, userId, location);
        }
    }

    /**
     * Shared by incoming location events and setOwnLocation. It stores the position on the
     * member's GroupMember object and then reports it for that group.
     */
    private void setMemberLocation(long groupId, Long memberId, MemberLocation memberLocation) {
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                // A group that is not stored locally ends the task, and no listener is told
                // anything.
                Group group = Group.findById(groupId, null);
                if (group == null) {
                    return;
                }
                User user = User.findInGroup(memberId, group);
                // Only GroupMember results can hold a location. Any other result, or null, ends
                // the task silently.
                if (user instanceof GroupMember) {
                    // The id is taken from the stored user and copied into a local, so the
                    // main-thread runnable reports the member's own id.
                    long userId = user.getId();
                    ((GroupMember)user).setLocation(memberLocation);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RealtimeListener listener : listenersFor(groupId)) {
                                // Runs on the main thread, after setLocation, so listeners see the
                                // member already holding the new position.
                                listener.onMemberLocationChanged(groupId, userId, memberLocation);
                            }
                        }
                    });
                }
            }
        }) .start();
    }

    /**
     * Runs setUserState on a new TaskThread. The boolean send result is discarded, so callers
     * cannot tell whether the send succeeded.
     */
    public void setUserStateAsync(long userId, long groupId, MemberLocation location) {
        new TaskThread(new SetUserStateTask(this, userId, groupId, location)).start();
    }

    /**
     * Removes the first matching entry only. A listener that was never added is simply not found.
     */
    public void removeListener(RealtimeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The listeners that watch the group: those that name no groups, and those that name it.
     */
    private ArrayList<RealtimeListener> listenersFor(long groupId) {
        // Builds a fresh list on every event, so getGroupIds is asked again each time and a
        // listener can change its groups over time. For example, a listener returning {3, 7}
        // receives events for group 7 but not for group 5, null receives every group, and an empty
        // array receives none.
        ArrayList<RealtimeListener> watching = new ArrayList<>();
        for (RealtimeListener listener : listeners) {
            Long[] groupIds = listener.getGroupIds();
            // groupId is boxed to a Long, and contains compares with equals, so the match is by
            // value and not by object identity.
            if (groupIds == null || java.util.Arrays.asList(groupIds).contains(groupId)) {
                watching.add(listener);
            }
        }
        return watching;
    }

    /**
     * Opens the connection only when it is needed and possible. It returns early when the client
     * is already connected, and also when no channels are subscribed. It does not install the
     * event listener; syncSubscriptions does that before its first connect.
     */
    public void connect() {
        RealtimeClient rtc = RealtimeClient.getInstance();

        if (rtc.getConnectionState() == ConnectionState.CONNECTED) {
            return;
        }

        // With no subscribed channel there is nothing to receive. Calling this before
        // syncSubscriptions has subscribed anything therefore does nothing.
        if (rtc.getSubscribedChannels().length == 0) {
            return;
        }

        rtc.connect(true, BaseManager.getAppContext());
        ConsoleLog.log(logTag, "connect");
    }

    /**
     * Converts the client's channel names into group ids, in the client's order. A channel name
     * that is not a decimal number throws NumberFormatException.
     */
    public ArrayList<Long> getSubscribedGroupIds() {
        RealtimeClient rtc = RealtimeClient.getInstance();
        ArrayList<Long> groups = new ArrayList<>();
        String[] channels = rtc.getSubscribedChannels();
        for (String group : channels) {
            groups.add(Long.parseLong(group));
        }
        return groups;
    }

    /**
     * With a signed-in user, it fetches that user's groups asynchronously and changes
     * subscriptions only if the fetch succeeds; on error, subscriptions and the connection stay as
     * they are. With no user, it unsubscribes every channel and disconnects at once, on the
     * caller's thread.
     */
    public void syncSubscriptions() {
        Logger2.trace();
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            ChannelService.fetchGroups(user, null, new ItemCallback<User, ArrayList<Group>>() {
                @Override
                public void onResult(ApiError error, User user, ArrayList<Group> output) {
                    if (error != null) {
                        return;
                    }

                    RealtimeClient rtc = RealtimeClient.getInstance();

                    // Channels left in this list after the loop belong to groups the user is no longer in
                    ArrayList<String> joinedGroups = new ArrayList<>(Arrays.asList(rtc.getSubscribedChannels()));
                    // Counts the groups where the user has an active role, whether or not they
                    // were already subscribed. Zero means the connection is closed at the end.
                    int count = 0;
                    for (Group group : output) {
                        // Groups where the user is EMPTY, INVITEE or EXPECTANT get no channel.
                        // They are neither counted nor removed from joinedGroups, so any existing
                        // channel for them is unsubscribed below.
                        if (group.getRole() == Constants.GroupRole.EMPTY ||
                                group.getRole() == Constants.GroupRole.INVITEE ||
                                group.getRole() == Constants.GroupRole.EXPECTANT)
                        {
                            continue;
                        }

                        count++;
                        String joinedGroup = String.valueOf(group.getId());
                        // A true result means the channel is already subscribed. Taking it out of
                        // the list keeps it away from the unsubscribe loop, and nothing else needs
                        // doing for this group.
                        if (joinedGroups.remove(joinedGroup)) {
                            continue;
                        }

                        // Connects only when the client reports DISCONNECTED and no unmatched old
                        // channels remain in the list. For example, with nothing subscribed and
                        // active groups 4 and 9, group 4 installs the listener, connects and
                        // subscribes "4", and group 9 subscribes "9", connecting again only if the
                        // state still reads DISCONNECTED.
                        if (joinedGroups.size() == 0 && rtc.getConnectionState() == ConnectionState.DISCONNECTED) {
                            rtc.setEventListener(eventListener);
                            rtc.connect(true, BaseManager.getAppContext());
                            ConsoleLog.log(logTag, "connect");
                        }

                        // Subscribes to each newly active group, whether or not a connect call
                        // happened just above.
                        rtc.subscribe(joinedGroup);
                        ConsoleLog.log(logTag, "subscribeGroup: groupId: " + joinedGroup);
                    }
                    // Whatever is left was subscribed before but matches no active group, so it is
                    // unsubscribed.
                    for (String joinedGroup : joinedGroups) {
                        rtc.unsubscribe(joinedGroup);
                        ConsoleLog.log(logTag, "unsubscribeGroup: groupId: " + joinedGroup);
                    }

                    // No active group remains. The event listener is detached before disconnect is
                    // called, which leaves the client with no callback until a later sync connects
                    // again.
                    if (count == 0) {
                        rtc.setEventListener(null);
                        rtc.disconnect();
                        ConsoleLog.log(logTag, "disconnect");
                    }
                }
            });
        } else {
            // No user is signed in, so every channel is dropped and the connection is closed,
            // whatever state it is in.
            RealtimeClient rtc = RealtimeClient.getInstance();
            String[] groups = rtc.getSubscribedChannels();
            for (String group : groups) {
                rtc.unsubscribe(group);
                ConsoleLog.log(logTag, "unsubscribeGroup: " + group);
            }
            // Same teardown order as the no-active-group case: detach the listener first, then
            // disconnect.
            rtc.setEventListener(null);
            rtc.disconnect();
            ConsoleLog.log(logTag, "disconnect");
        }
    }

    /**
     * Carries the arguments of one setUserStateAsync call so that the send can run on a
     * TaskThread. Being static, it reaches the manager only through the stored reference.
     */
    private static class SetUserStateTask extends BackgroundTask {
        private final RealtimeManager manager;
        private final long userId;
        private final long groupId;
        private final MemberLocation location;

        SetUserStateTask(RealtimeManager manager, long userId, long groupId, MemberLocation location) {
            this.manager = manager;
            this.userId = userId;
            this.groupId = groupId;
            this.location = location;
        }

        @Override
        public void run() {
            // The boolean from setUserState is ignored, so a failed send leaves no trace here.
            manager.setUserState(userId, groupId, location);
        }
    }
}
