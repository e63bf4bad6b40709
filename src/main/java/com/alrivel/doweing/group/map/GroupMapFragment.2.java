/*
 * Keeps a group's map screen in step with realtime events. It caches members, pins, chats,
 * bulletins, drawings, routes, posts and member location fixes in maps keyed by id. The anonymous
 * RealtimeListener is the entry point for updates. Most of its callbacks return at once when the
 * fragment is not attached. Otherwise they change the caches through helper methods such as
 * cachePin, removeRoute or showDrawing, and then pass the same collections again to the media and
 * chat panels. onConnected starts the loads through PostSender, whose listeners fill these caches.
 */
package com.alrivel.doweing.group.map;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.view.CheckInDialogView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.options.ObserverOptions;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.type.ItemType;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.group.BaseFragment;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment whose fields hold the views, panels, singleton services and id-keyed caches that every
 * callback of dataListener reads and writes.
 */
public class GroupMapFragment extends BaseFragment {

    /**
     * Tag passed to the timer log at the end of onUsersOnlineInit.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

	private RelativeLayout topBar;

	private RelativeLayout bottomBar;

    private FrameLayout bottomFrame;

    private FrameLayout bottomLayout;
    private FrameLayout bottomContainer;

	private com.alrivel.doweing.fragment.group.ActionBarHelper groupActionPanel;

	private GroupLocationSearchView locationSearchView;
	
	/**
	 * Made visible when a chat from another member arrives in onChatAdded.
	 */
	FNCropTextView chatBadge;

	/**
	 * Bulletin bar: shown in place of bottomBar when a bulletin arrives and the mode bits allow
	 * it, and hidden again when the last bulletin is removed.
	 */
	private com.alrivel.doweing.actionbar.BulletinBoardBar actionBarHelper;
    /**
     * Cleared when bulletinMap becomes empty in onChatRemoved.
     */
    private com.alrivel.doweing.group.bulletin.BulletinAdapter alertHandler;

	/**
	 * Refreshed by the pin, comment and location callbacks only while it is not hidden.
	 */
	private GroupPinSlidingUpPanel pinPanel;

	/**
	 * Given the full set of pins, drawings, routes, posts and members after every change to them,
	 * not just the changed item.
	 */
	GroupMediaSlidingUpPanel mediaPanel;

	/**
	 * Receives the chat collection together with the pin, drawing, route and post maps, and shows
	 * the new-message indicator for chats from other members.
	 */
	GroupBottomChatPanel chatPanel;

    private GroupClusterSlidingUpPanel clusterPanel;

    private GroupPostSlidingUpPanel postPanel;

    /**
     * Gets the whole member collection again each time a user goes online or offline.
     */
    private com.alrivel.doweing.fragment.group.GroupPageController clusterController;

    /**
     * Its id is compared with chat sender ids and location user ids to single out the local user's
     * own events.
     */
    User currentUser;
    /**
     * Passed to every PostSender.load and to groupActionPanel.update; its id is the only entry
     * returned by getUserIds.
     */
    Group2 currentUser2;

    /**
     * The services from here to notificationManager are shared instances obtained through
     * getInstance.
     */
    private com.alrivel.doweing.model.RealtimeManager groupManager = com.alrivel.doweing.model.RealtimeManager.getInstance();

    private com.alrivel.doweing.audio.SettingsStore dataCache = com.alrivel.doweing.audio.SettingsStore.getInstance();;

    private com.alrivel.doweing.gps.LocationTracker gpsManager = com.alrivel.doweing.gps.LocationTracker.getInstance();

    com.alrivel.doweing.util.ImageLoader appUtils = com.alrivel.doweing.util.ImageLoader.getInstance();

    private com.alrivel.doweing.fragment.group.view.GroupViewFactory viewFactory = com.alrivel.doweing.fragment.group.view.GroupViewFactory.getInstance();

	/**
	 * Told about each changed pin and about the local user's own position.
	 */
	private com.alrivel.doweing.fragment.group.pins.PinManager groupPanelState;

    private com.alrivel.doweing.widget.ScreenScaler screenScaler;

    private com.alrivel.doweing.notification.NotificationManager notificationManager = com.alrivel.doweing.notification.NotificationManager.getInstance();

    /**
     * Member lookups by user id in the location and online callbacks go through this map; an id
     * missing here makes those callbacks skip the member or reload.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatsById = new HashMap<>();

    /**
     * Bulletin chats are kept here by chat id, apart from chatsById, and never reach chatPanel.
     * When its size drops to zero, the bulletin bar is hidden.
     */
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();

    /**
     * The drawing and route maps always go to chatPanel. mediaPanel gets them only while
     * useDrawingList or useRouteList is false.
     */
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById2 = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

	/**
	 * Given to mediaPanel in place of routesById2.values() when useRouteList is true.
	 */
	ArrayList<Route> routeList = new ArrayList<>();

	/**
	 * Given to mediaPanel in place of drawingsById.values() when useDrawingList is true.
	 */
	ArrayList<Drawing> drawingList = new ArrayList<>();

	/**
	 * Last stored fix per user id. It is written even while the fragment is detached and dropped
	 * when the user goes offline.
	 */
	private HashMap<Long, MemberLocation> fixesById = new HashMap<>();

	private ArrayList<Pin> activeItems;

	private Post selectedPost;

	private Post pendingPost;

	/**
	 * Bit flags. The starting value 1 has none of the bits 0x1e set, so with it an arriving
	 * bulletin opens the bulletin bar.
	 */
	int modeFlags = 1;

	boolean useRouteList = false;
	boolean useDrawingList = false;

    /**
     * Refreshed when a comment arrives for the pin it is showing.
     */
    private com.alrivel.doweing.fragment.group.view.GroupCardView clusterDetailView;

	/**
	 * Cast to CheckInDialogView when a check-in pin gets a comment while isCheckInMode holds, so
	 * in that mode it has to be that type.
	 */
	private GroupDialogView chatView;

    /**
     * Realtime callbacks for the group. Each one changes the caches first and then refreshes the
     * panels that show them.
     */
    private com.alrivel.doweing.model.listener.RealtimeListener dataListener = new com.alrivel.doweing.model.listener.RealtimeListener() {

        @Override
        public void onPinChanged(long groupId, Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            Logger2.trace();
            cachePin(pin, pin.isVisible(), true, true);

            refreshPinOverlay(pin);
            groupPanelState.updatePin(pin);

            // Each change sends the full collections again. The ternaries choose the lists over
            // the map values when useDrawingList or useRouteList is set.
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);

            // The pin panel is refreshed with the changed pin only while it is open.
            if (!pinPanel.isHidden()) {
                pinPanel.refreshContent(pin, membersById.values());
                pinPanel.refreshMembers(pin, membersById.values());
            }
        }

        @Override
        public void onPinAdded(long groupId, Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            Logger2.trace();
            cachePin(pin, true, true, true);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onPinRemoved(long groupId, Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            removePin(pin, true);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onRouteAdded(long groupId, Route route) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            showRoute(route, false, true);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onRouteChanged(long groupId, Route route) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            removeRoute(route);
            showRoute(route, false, true);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onRouteRemoved(long groupId, Route route) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            removeRoute(route);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onDrawingAdded(long groupId, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            showDrawing(drawing, false, true);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onDrawingChanged(long groupId, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            removeDrawing(drawing);
            showDrawing(drawing, false, true);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onDrawingRemoved(long groupId, Drawing drawing) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            removeDrawing(drawing);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onChatAdded(long groupId, Chat msg) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            if (msg.isBulletin()) {
                // The bulletin bar opens only while none of the mode bits 0x1e is set
                boolean open = (modeFlags & 0x1e) == 0;
                bulletinMap.put(msg.getId(), msg);
                refreshBulletins();

                // For example, modeFlags 1 gives 1 & 0x1e = 0, so the bar opens. modeFlags 3 gives
                // 2, so the bulletin is stored and the bar keeps its current state.
                if (open) {
                    actionBarHelper.setMinimize(false);
                    actionBarHelper.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                }
            } else {
                // The local user's own messages are ignored here, so they never set the badge or
                // the new-message indicator.
                if (msg.getSenderId() != currentUser.getId()) {
                    ContentType cType = msg.getContentType();
                    // The flag is true only for TEXT, PICTURE_SEND, AUDIO_SEND and VIDEO_SEND; any
                    // other content type is added with false.
                    addChatToMap(msg, cType == ContentType.TEXT || cType == ContentType.PICTURE_SEND || cType == ContentType.AUDIO_SEND || cType == ContentType.VIDEO_SEND);
                    chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
                    chatPanel.setNewMsgIndicator(true);
                    chatBadge.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onChatChanged(long groupId, Chat msg) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            if (msg.isBulletin()) {
                bulletinMap.remove(msg.getId());
                bulletinMap.put(msg.getId(), msg);
                refreshBulletins();
            }
        }

        @Override
        public void onChatRemoved(long groupId, Chat msg) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            if (msg.isBulletin()) {
                bulletinMap.remove(msg.getId());
                refreshBulletins();

                // The last bulletin is gone, so the bar is hidden, bottomBar is shown again and
                // the adapter is emptied. A later bulletin reopens the bar through onChatAdded.
                if (bulletinMap.size() == 0) {
                    actionBarHelper.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    alertHandler.clear();
                }
            }
        }

        @Override
        public void onCommentAdded(long groupId, PostComment msg) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            if (msg.getTargetType() == ItemType.POINT) {
                Pin pin = pinsById.get(msg.getTargetId());
                if (pin != null) {
                    pin.increaseCommentCount();
                    mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
                    chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
                    if (!pinPanel.isHidden()) {
                        pinPanel.refreshContent(pin, membersById.values());
                        pinPanel.refreshHeader(pin);
                        pinPanel.refreshMembers(pin, membersById.values());
                    }

                    // The check-in dialog is refreshed only for a check-in pin while check-in mode
                    // is on.
                    if (pin.getType() == PinType.CHECK_IN) {
                        if (isCheckInMode()) {
                            ((CheckInDialogView) chatView).refreshCheckIns();
                        }
                    }
                    // The cluster card is refreshed only if it is showing and holds the same pin
                    // id, for example a card for pin 7 and a comment on pin 7.
                    if (clusterDetailView != null) {
                        if (clusterDetailView.isShowing()) {
                            if (clusterDetailView.getPin() != null) {
                                long pinId = clusterDetailView.getPin().getId();
                                if (pinId == pin.getId()) {
                                    clusterDetailView.refresh();
                                }
                            }
                        }
                    }
                }
            } else if (msg.getTargetType() == ItemType.POST) {
                Post post = postsById.get(msg.getTargetId());
                if (post != null) {
                    post.increaseCommentCount();

                    mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
                    chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);

                    // The post panel is refreshed only while it is open.
                    if (!postPanel.isHidden()) {
                        postPanel.refreshContent(post, membersById.values());
                        postPanel.refreshMembers(post, membersById.values());
                    }

                }
            }
        }

        @Override
        public void onPostAdded(long groupId, Post post) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            cachePost(post);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onPostChanged(long groupId, Post post) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            putPost(post);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
            if (!postPanel.isHidden()) {
                postPanel.refreshContent(post, membersById.values());
                postPanel.refreshMembers(post, membersById.values());
            }
        }

        @Override
        public void onPostRemoved(long groupId, Post post) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }
            removePost(post);
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
            chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById2, postsById);
        }

        @Override
        public void onUserLocationChanged(long groupId, long userId, MemberLocation loc) {
            Logger2.trace();
            // A fix without speed only replaces a stored fix that has one
            if (loc.getSpeed() >= 0) {
                fixesById.put(userId, loc);
            } else {
                // For example, a stored speed of 3 and a new speed of -1 replace the fix. A stored
                // -1, or no stored fix, keeps the speedless fix out.
                MemberLocation previous = fixesById.get(userId);
                if (previous != null && previous.getSpeed() >= 0) {
                    fixesById.put(userId, loc);
                }
            }

            if (!isAdded()) {
                return;
            }

            // Location events for users not in membersById change only fixesById.
            GroupMember member = membersById.get(userId);
            if (member == null) {
                return;
            }

            updateMemberLocation(member, loc);

            long myUserId = currentUser.getId();
            // Only the local user's own fix changes distances, so only then are the pin, media and
            // cluster panels recomputed.
            if (userId == myUserId) {
                if (!pinPanel.isHidden()) {
                    pinPanel.refreshMemberDistances(pinPanel.getCurrentPin(), pinPanel.getMembers());
                    pinPanel.refreshDistance(pinPanel.getCurrentPin());
                    pinPanel.refreshHeader(pinPanel.getCurrentPin());
                }

                // Wraps the coordinates and speed in a platform Location for groupPanelState.
                Location location = new Location("");
                location.setLongitude(loc.getLongitude());
                location.setLatitude(loc.getLatitude());
                location.setSpeed(loc.getSpeed());
                groupPanelState.setMyLocation(location);

                if (!mediaPanel.isHidden()) {
                    mediaPanel.refreshDistances();
                }

                if (!clusterPanel.isHidden()) {
                    clusterPanel.refreshDistances();
                }
            }
        }

        @Override
        public void onUserOffline(long groupId, long userId) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            fixesById.remove(userId);
            if (groupActionPanel.isShowing()) {
                groupActionPanel.update(currentUser2, membersById.values());
            }

            clusterController.setMembers(membersById.values());
            GroupMember member = membersById.get(userId);
            if (member != null) {
                removeMemberMarker(member, true);
            }

            refreshActionBar();
        }

        @Override
        public void onUserOnline(long groupId, long userId) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            if (groupActionPanel.isShowing()) {
                groupActionPanel.update(currentUser2, membersById.values());
            }

            clusterController.setMembers(membersById.values());

            GroupMember member = membersById.get(userId);
            if (member != null) {
                MemberLocation location = member.getLocation();
                if (location != null) {
                    addMemberMarker(member, location, true);
                }
            } else if (membersById.size() > 0) {
                PostSender.load(currentUser2, mediaListener);
            }

            refreshActionBar();
        }

        @Override
        public void onUsersOnlineInit(long groupId, long[] userIds) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            Logger2.Timer logger = Logger2.startTimer();
            if (groupActionPanel.isShowing()) {
                groupActionPanel.update(currentUser2, membersById.values());
            }
            clusterController.setMembers(membersById.values());

            // Set by any unknown id, so a batch triggers at most one reload. For example, ids {5,
            // 9} with only 5 cached add one marker and make one load call.
            boolean requrest = false;
            for (long userId : userIds) {
                GroupMember member = membersById.get(userId);
                if (member != null) {
                    MemberLocation location = member.getLocation();
                    if (location != null) {
                        addMemberMarker(member, location, false);
                    }
                } else {
                    requrest = true;
                }
            }

            refreshMemberMarkers();

            if (requrest && membersById.size() > 0) {
                PostSender.load(currentUser2, mediaListener);
            }
            refreshActionBar();

            logger.log(TAG, "onUsersOnlineInit: userSize: " + userIds.length);
        }

        @Override
        public void onConnected() {
            PostSender.load(currentUser2, mediaListener);

            ObserverOptions.ObserverOptionsBuilder builder = new ObserverOptions.ObserverOptionsBuilder();
            builder.setUpdates(false);
            ObserverOptions options = builder.build();

            PostSender.load(currentUser2, options, memberListener);

            // A new builder is made so the second options object does not reuse the first builder.
            builder = new ObserverOptions.ObserverOptionsBuilder();
            builder.setUpdates(true);
            options = builder.build();
            PostSender.load(currentUser2, options, memberUpdateListener);

            // The remaining listeners are loaded with null options.
            PostSender.load(currentUser2, null, pinListener2);
            PostSender.load(currentUser2, null, locationListener);
            PostSender.load(currentUser2, null, groupListener);
            PostSender.load(currentUser2, null, routeListener);
        }

        @Override
        protected Long[] getUserIds() {
            return new Long[] { currentUser2.getId() };
        }

        @Override
        protected Long[] getNoUserIds() {
            return null;
        }

    };

}
