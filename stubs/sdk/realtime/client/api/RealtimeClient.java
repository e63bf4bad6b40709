// Stand-in for the group server's realtime client SDK (not available): a channel client with
// presence. Channels are group ids and users are user ids, both as decimal text. It authorizes as
// the user signed in to the GroupServer stand-in, receives what GroupServer publishes on its
// subscribed channels while connected, and calls its EventListener on the main looper, as an Android client SDK does.
// The other users present on a channel are those GroupServer has online there; a sent location
// goes to GroupServer, which keeps it and publishes it to the channel.
package sdk.realtime.client.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import sdk.api.GroupServer;
import sdk.realtime.client.api.event.AudioEvent;
import sdk.realtime.client.api.event.AuthorizeError;
import sdk.realtime.client.api.event.CommentEvent;
import sdk.realtime.client.api.event.DrawingEvent;
import sdk.realtime.client.api.event.Event;
import sdk.realtime.client.api.event.LocationEvent;
import sdk.realtime.client.api.event.MessageEvent;
import sdk.realtime.client.api.event.PictureEvent;
import sdk.realtime.client.api.event.PointEvent;
import sdk.realtime.client.api.event.PostEvent;
import sdk.realtime.client.api.event.RouteEvent;
import sdk.realtime.client.api.event.VideoEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class RealtimeClient {

    public interface EventListener {
        void onConnectionStateChange(ConnectionState previousState, ConnectionState currentState);
        void onAuthorizeError(AuthorizeError error);
        void onSubscriptionFailed(String channelName, String errorMessage, Exception exception);
        void onSubscriptionSucceeded(String channelName);
        void onUsersAlreadySubscribed(String channelName, String[] userIds);
        void onUserSubscribed(String channelName, String userId);
        void onUserUnsubscribed(String channelName, String userId);
        void onError(String message, String code, Exception exception);
        void onLocationEvent(String channelName, LocationEvent event);
        void onPointCreatedEvent(String channelName, PointEvent event);
        void onPointUpdatedEvent(String channelName, PointEvent event);
        void onPointDeletedEvent(String channelName, PointEvent event);
        void onPointSharedEvent(String channelName, PointEvent event);
        void onPostCreatedEvent(String channelName, PostEvent event);
        void onPostUpdatedEvent(String channelName, PostEvent event);
        void onPostDeletedEvent(String channelName, PostEvent event);
        void onDrawingCreatedEvent(String channelName, DrawingEvent event);
        void onDrawingUpdatedEvent(String channelName, DrawingEvent event);
        void onDrawingDeletedEvent(String channelName, DrawingEvent event);
        void onDrawingSharedEvent(String channelName, DrawingEvent event);
        void onRouteCreatedEvent(String channelName, RouteEvent event);
        void onRouteUpdatedEvent(String channelName, RouteEvent event);
        void onRouteDeletedEvent(String channelName, RouteEvent event);
        void onRouteSharedEvent(String channelName, RouteEvent event);
        void onMessageCreatedEvent(String channelName, MessageEvent event);
        void onMessageUpdatedEvent(String channelName, MessageEvent event);
        void onMessageDeletedEvent(String channelName, MessageEvent event);
        void onCommentCreatedEvent(String channelName, CommentEvent event);
        void onCommentDeletedEvent(String channelName, CommentEvent event);
        void onAudioCreatedEvent(String channelName, AudioEvent event);
        void onAudioDeletedEvent(String channelName, AudioEvent event);
        void onVideoCreatedEvent(String channelName, VideoEvent event);
        void onVideoDeletedEvent(String channelName, VideoEvent event);
        void onPictureCreatedEvent(String channelName, PictureEvent event);
        void onPictureDeletedEvent(String channelName, PictureEvent event);
    }

    private static final Object clients = new Object();
    private static RealtimeClient instance;

    private final Handler thread = new Handler(Looper.getMainLooper());
    private final LinkedHashSet<String> channels = new LinkedHashSet<>();
    private ConnectionState state = ConnectionState.DISCONNECTED;
    private EventListener listener;
    private String userId;
    private BroadcastReceiver networkReceiver;
    private Context networkContext;

    public static RealtimeClient getInstance() {
        synchronized (clients) {
            if (instance == null) {
                instance = new RealtimeClient();
            }
            return instance;
        }
    }

    public ConnectionState getConnectionState() {
        synchronized (clients) {
            return state;
        }
    }

    public String[] getSubscribedChannels() {
        synchronized (clients) {
            return channels.toArray(new String[0]);
        }
    }

    /**
     * The users present on the channel: this client's user and the others online there, while
     * connected to it.
     */
    public String[] getSubscribedUsers(String channel) {
        List<String> others = online(channel);
        synchronized (clients) {
            if (state != ConnectionState.CONNECTED || !channels.contains(channel)) {
                return new String[0];
            }
            LinkedHashSet<String> users = new LinkedHashSet<>();
            users.add(userId);
            users.addAll(others);
            return users.toArray(new String[0]);
        }
    }

    public void setEventListener(EventListener listener) {
        synchronized (clients) {
            this.listener = listener;
        }
    }

    /**
     * With autoReconnect, a lost network puts the connection into RECONNECTING until the network
     * is back.
     */
    public void connect(boolean autoReconnect, Context context) {
        // asked before taking the clients lock: a server call holds the server while it publishes
        // to the clients, so the other order would deadlock
        long user = GroupServer.getInstance().getSignedInUserId();
        synchronized (clients) {
            if (state == ConnectionState.CONNECTED) {
                return;
            }
            if (autoReconnect && networkReceiver == null) {
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean lost = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                        synchronized (clients) {
                            ConnectionState previous = state;
                            if (lost && state == ConnectionState.CONNECTED) {
                                state = ConnectionState.RECONNECTING;
                            } else if (!lost && state == ConnectionState.RECONNECTING) {
                                state = ConnectionState.CONNECTED;
                            } else {
                                return;
                            }
                            ConnectionState current = state;
                            post(l -> l.onConnectionStateChange(previous, current));
                            for (String channel : current == ConnectionState.CONNECTED ? channels : new LinkedHashSet<String>()) {
                                join(channel);
                            }
                        }
                    }
                };
                networkContext = context.getApplicationContext();
                networkContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            if (user == 0) {
                post(l -> l.onAuthorizeError(new AuthorizeError("no user signed in")));
                return;
            }
            userId = String.valueOf(user);
            ConnectionState previous = state;
            state = ConnectionState.CONNECTED;
            post(l -> l.onConnectionStateChange(previous, ConnectionState.CONNECTED));
            for (String channel : channels) {
                join(channel);
            }
        }
    }

    public void disconnect() {
        synchronized (clients) {
            if (state == ConnectionState.DISCONNECTED) {
                return;
            }
            if (networkReceiver != null) {
                try {
                    networkContext.unregisterReceiver(networkReceiver);
                } catch (IllegalArgumentException e) {
                    // the context it was registered with has gone
                }
                networkReceiver = null;
            }
            ConnectionState previous = state;
            state = ConnectionState.DISCONNECTED;
            post(l -> l.onConnectionStateChange(previous, ConnectionState.DISCONNECTED));
        }
    }

    public void subscribe(String channel) {
        synchronized (clients) {
            if (channels.add(channel) && state == ConnectionState.CONNECTED) {
                join(channel);
            }
        }
    }

    public void unsubscribe(String channel) {
        synchronized (clients) {
            channels.remove(channel);
        }
    }

    /**
     * Sends the user's position to the others on the channel; false when not connected to it.
     */
    public boolean sendLocation(String userId, String channel, double latitude, double longitude, double altitude) {
        synchronized (clients) {
            if (state != ConnectionState.CONNECTED || !channels.contains(channel)) {
                return false;
            }
        }
        // the server is called without the clients lock, as in connect
        return GroupServer.getInstance().sendLocation(Long.parseLong(userId), Long.parseLong(channel), latitude, longitude, altitude);
    }

    /**
     * Called by the GroupServer stand-in: delivers an event about an object while the client is
     * connected to the channel; the presence of its own user is no event to it.
     */
    public static void publish(String channel, String type, String action, JSONObject data, long userId, boolean complete) {
        RealtimeClient client = getInstance();
        synchronized (clients) {
            if (client.state == ConnectionState.CONNECTED && client.channels.contains(channel)
                    && !(type.equals("user") && String.valueOf(userId).equals(client.userId))) {
                client.post(l -> deliver(l, channel, type + action, data, userId, complete));
            }
        }
    }

    private static void deliver(EventListener l, String ch, String name, JSONObject data, long userId, boolean complete) {
        switch (name) {
        case "userSubscribed": l.onUserSubscribed(ch, String.valueOf(userId)); break;
        case "locationSent": l.onLocationEvent(ch, location(data, userId)); break;
        case "pointCreated": l.onPointCreatedEvent(ch, fill(new PointEvent(), data, userId, complete)); break;
        case "pointUpdated": l.onPointUpdatedEvent(ch, fill(new PointEvent(), data, userId, complete)); break;
        case "pointDeleted": l.onPointDeletedEvent(ch, fill(new PointEvent(), data, userId, complete)); break;
        case "pointShared": l.onPointSharedEvent(ch, fill(new PointEvent(), data, userId, complete)); break;
        case "postCreated": l.onPostCreatedEvent(ch, fill(new PostEvent(), data, userId, complete)); break;
        case "postUpdated": l.onPostUpdatedEvent(ch, fill(new PostEvent(), data, userId, complete)); break;
        case "postDeleted": l.onPostDeletedEvent(ch, fill(new PostEvent(), data, userId, complete)); break;
        case "drawingCreated": l.onDrawingCreatedEvent(ch, fill(new DrawingEvent(), data, userId, complete)); break;
        case "drawingUpdated": l.onDrawingUpdatedEvent(ch, fill(new DrawingEvent(), data, userId, complete)); break;
        case "drawingDeleted": l.onDrawingDeletedEvent(ch, fill(new DrawingEvent(), data, userId, complete)); break;
        case "drawingShared": l.onDrawingSharedEvent(ch, fill(new DrawingEvent(), data, userId, complete)); break;
        case "routeCreated": l.onRouteCreatedEvent(ch, fill(new RouteEvent(), data, userId, complete)); break;
        case "routeUpdated": l.onRouteUpdatedEvent(ch, fill(new RouteEvent(), data, userId, complete)); break;
        case "routeDeleted": l.onRouteDeletedEvent(ch, fill(new RouteEvent(), data, userId, complete)); break;
        case "routeShared": l.onRouteSharedEvent(ch, fill(new RouteEvent(), data, userId, complete)); break;
        case "messageCreated": l.onMessageCreatedEvent(ch, fill(new MessageEvent(), data, userId, complete)); break;
        case "messageUpdated": l.onMessageUpdatedEvent(ch, fill(new MessageEvent(), data, userId, complete)); break;
        case "messageDeleted": l.onMessageDeletedEvent(ch, fill(new MessageEvent(), data, userId, complete)); break;
        case "commentCreated": l.onCommentCreatedEvent(ch, fill(new CommentEvent(), data, userId, complete)); break;
        case "commentDeleted": l.onCommentDeletedEvent(ch, fill(new CommentEvent(), data, userId, complete)); break;
        case "audioCreated": l.onAudioCreatedEvent(ch, fill(new AudioEvent(), data, userId, complete)); break;
        case "audioDeleted": l.onAudioDeletedEvent(ch, fill(new AudioEvent(), data, userId, complete)); break;
        case "videoCreated": l.onVideoCreatedEvent(ch, fill(new VideoEvent(), data, userId, complete)); break;
        case "videoDeleted": l.onVideoDeletedEvent(ch, fill(new VideoEvent(), data, userId, complete)); break;
        case "pictureCreated": l.onPictureCreatedEvent(ch, fill(new PictureEvent(), data, userId, complete)); break;
        case "pictureDeleted": l.onPictureDeletedEvent(ch, fill(new PictureEvent(), data, userId, complete)); break;
        default: l.onError("unknown event " + name, "404", null);
        }
    }

    private static <E extends Event> E fill(E event, JSONObject data, long userId, boolean complete) {
        event.id = data.optLong("id");
        event.userId = userId;
        event.complete = complete;
        event.data = data;
        return event;
    }

    private static LocationEvent location(JSONObject data, long userId) {
        LocationEvent event = new LocationEvent();
        event.userId = userId;
        event.latitude = data.optDouble("latitude");
        event.longitude = data.optDouble("longitude");
        event.altitude = data.optDouble("altitude");
        event.time = data.optLong("time");
        return event;
    }

    private void join(String channel) {
        post(l -> l.onSubscriptionSucceeded(channel));
        post(l -> l.onUsersAlreadySubscribed(channel, online(channel).toArray(new String[0])));
    }

    /**
     * The users GroupServer has online on the channel; asked without the clients lock, as in
     * connect.
     */
    private static List<String> online(String channel) {
        List<String> users = new ArrayList<>();
        for (long user : GroupServer.getInstance().getOnlineUsers(Long.parseLong(channel))) {
            users.add(String.valueOf(user));
        }
        return users;
    }

    private interface Call {
        void run(EventListener listener);
    }

    /**
     * Runs the call on the main looper with the listener set at that time.
     */
    private void post(Call call) {
        thread.post(() -> {
            EventListener l;
            synchronized (clients) {
                l = listener;
            }
            if (l != null) {
                call.run(l);
            }
        });
    }
}
