/*
 * Keeps a group map screen in step with realtime events for one group, plus a linked cluster group
 * loaded on connect. The realtime listener receives pin, chat, drawing, route, attachment,
 * location and presence events and updates in-memory maps keyed by id. After each change it pushes
 * fresh snapshots of those maps to the media and chat panels. A main-looper handler re-posts
 * itself every 2500 ms to toggle member marker blinking from the cached locations, and it shares
 * locationMap with the listener. A sliding-panel listener shows or hides the overlay by panel
 * state and, once the media and cluster panels are both hidden, runs at most one pending follow-up
 * action.
 */
package com.alrivel.doweing.groupmap;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupInfoPanel;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.adapter.ChatPanelAdapter;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.enums.AttachmentType;
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.model.query.ObserverOptions;
import com.alrivel.doweing.model.query.ObserverOptions.ObserverOptionsBuilder;
import com.alrivel.doweing.model.realtime.RealtimeListener;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupMapFragment extends BaseFragment {

    static final String TAG = GroupMapFragment.class.getSimpleName();

    // views
    private FrameLayout contentFrame;
    private FrameLayout overlayFrame;
    private ClusterPinsView chatClusterPanel;
    private GroupInfoPanel groupPanel;
    private ActionBarHelper actionBarHelper;
    private View topBar;
    private View bottomBar;
    DrawerView drawerView;
    /**
     * Consumed only in the HIDDEN branch of panelStateListener: when chatOpenPending is false and
     * both media and cluster panels are hidden, it is cleared and the media panel is shown again.
     */
    private boolean hidePending;
    /**
     * Checked before hidePending in the HIDDEN branch, so when both flags are set the cluster
     * panel is toggled and hidePending waits for the next HIDDEN transition.
     */
    private boolean chatOpenPending;
    private GroupCardView cardView;
    private GroupDialogView pinDialog;
    private ChatPanelAdapter chatPanelAdapter;
    private ScreenScaler screenScaler;
    private Pin selectedPin;
    private ArrayList<Pin> pinList;
    private FNMapView mapView;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private RelativeLayout mainLayout;
    private RelativeLayout panelLayout;
    FNCropTextView chatNewMsgText;

    //storage to manage/cache various objects
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    // group/user related data
    User currentUser;
    Group2 currentGroup ;
    private Group2 clusterSetItem;

    // groups related data
    HashMap<Long, GroupMember> memberMap = new HashMap<>();  // key: user id
    /**
     * A LinkedHashMap keeps pins in first-insertion order, and putting a new value under an
     * existing id keeps that id's original position, so panels iterating pinMap.values() see a
     * stable order.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>(); // key pin id

    // chats & attachments
    HashMap<Long, Chat> chatMap = new HashMap<>();
    /**
     * Keyed by chat id and filled only with chats whose isAttachment() is true; onChatAdded sends
     * those here instead of through cacheChat, so they do not reach the chat panel snapshot.
     */
    private HashMap<Long, Chat> attachmentMap = new HashMap<>();  // key: chat id

    // Drawings & Routes
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    /**
     * Passed to mediaPanel as routeMap.values() unless routeListMode is true; chatPanel always
     * receives the map itself.
     */
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();
    ArrayList<Route> routeList = new ArrayList<Route>();;
    ArrayList<Drawing> drawingList = new ArrayList<>();

    // User markers
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>(); // key: userId
    /**
     * Written by onLocationChanged even while the fragment is not added, so the blink handler can
     * read it. Entries are dropped by onUserOffline and by the handler once a stopped (negative
     * speed) location has been applied.
     */
    private HashMap<Long, MemberLocation> locationMap = new HashMap<>(); // key: userId

    /**
     * Flipped on every handler tick; markers of moving members take this value, stopped ones are
     * forced to false.
     */
    private boolean blinkOn = false;

    /**
     * When true, mediaPanel receives routeList rather than routeMap.values(); drawingListMode
     * makes the same choice between drawingList and drawingMap.values().
     */
    boolean routeListMode = false;
    boolean drawingListMode = false;

    /**
     * The pin, chat, drawing, route, attachment and presence callbacks return early when isAdded()
     * is false, so panels and views are not touched while the fragment is detached.
     */
    private RealtimeListener onlineListener = new RealtimeListener() {
        @Override
        protected Long[] subscribedGroupIds() {
            // Reads currentGroup each time it is asked, so currentGroup must be set before the
            // listener is subscribed.
            return new Long[] { currentGroup.getId() };
        }
        @Override
        protected Long[] subscribedUserIds() {
            return null;
        }

        @Override
        public void onPinAdded(long groupId, Pin pin) {
            Logger2.logCall();
            if (!isAdded()) return;

            Logger2.logCall();
            // The pin is stored first, then tracking users are reordered, and only then are
            // snapshots pushed. This way both panels render a state that already includes the new
            // pin.
            addPin(pin, true, true, true);
            reorderTrackingUsers();
            // The ternaries pick the ordered list or the map values for drawings and routes
            // according to the current list-mode flags, so the media panel keeps the layout it is
            // showing.
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onPinUpdated(long groupId, Pin pin) {
            Logger2.logCall();
            if (!isAdded()) return;

            Logger2.logCall();
            // Passes the pin's own visibility, so an update that hides a pin keeps it stored while
            // reflecting the hidden state. The overlay and the chat adapter are updated next.
            addPin(pin, pin.isVisible(), true, true);
            updatePinOverlayFromPin(pin);
            chatPanelAdapter.addPin(pin);
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);

            // The open pin panel is refreshed with the updated pin and the current member list. A
            // hidden panel is left alone and gets fresh data the next time it is filled.
            if (!pinPanel.isHidden()) {
                pinPanel.updatePinDetails(pin, memberMap.values());
                pinPanel.updateMembers(pin, memberMap.values());
            }
        }

        @Override
        public void onPinRemoved(long groupId, Pin pin) {
            Logger2.logCall();
            if (!isAdded()) return;

            // After removal the snapshots are rebuilt from the maps, so the panels no longer list
            // the pin.
            removePin(pin, true);
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onChatAdded(long groupId, Chat chat) {
            Logger2.logCall();
            if (!isAdded()) return;

            // Attachment chats are only cached and show no indicator. Other chats count only when
            // another user sent them.
            if (chat.isAttachment()) {
                attachmentMap.put(chat.getId(), chat);
            } else {
                // Messages whose sender id equals currentUser's id are ignored here, so a user's
                // own message never sets the new-message indicator.
                if (chat.getSenderId() != currentUser.getId()) {
                    ContentType type = chat.getContentType();
                    // Only text and the three send-media content types request a notification. Any
                    // other content type is still cached and shown, but with notify false.
                    boolean notify = type == ContentType.TEXT
                            || type == ContentType.PICTURE_SEND
                            || type == ContentType.AUDIO_SEND
                            || type == ContentType.VIDEO_SEND;
                    cacheChat(chat, notify);
                    chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
                    // Both the panel indicator and the floating new-message label are switched on.
                    // Nothing here switches them off again.
                    chatPanel.setNewMsgIndicator(true);
                    chatNewMsgText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onChatUpdated(long groupId, Chat chat) {
            Logger2.logCall();
            if (!isAdded()) return;

            if (chat.isAttachment()) {
                // Removing and then putting under the same chat id replaces the stored attachment
                // chat with the updated object.
                attachmentMap.remove(chat.getId());
                attachmentMap.put(chat.getId(), chat);
            }
        }

        @Override
        public void onChatRemoved(long groupId, Chat chat) {
            Logger2.logCall();
            if (!isAdded()) return;

            if (chat.isAttachment()) {
                attachmentMap.remove(chat.getId());
            }
        }

        @Override
        public void onDrawingAdded(long groupId, Drawing drawing) {
            Logger2.logCall();
            if (!isAdded()) return;

            addDrawing(drawing, true);
            refreshDrawingLayer();
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onDrawingUpdated(long groupId, Drawing drawing) {
            Logger2.logCall();
            if (!isAdded()) return;

            // An update is applied as remove then add, so the drawing layer is rebuilt from the
            // new drawing rather than merged with the old one.
            removeDrawing(drawing);
            addDrawing(drawing, true);
            refreshDrawingLayer();
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onDrawingRemoved(long groupId, Drawing drawing) {
            Logger2.logCall();
            if (!isAdded()) return;

            removeDrawing(drawing);
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onRouteAdded(long groupId, Route route) {
            Logger2.logCall();
            if (!isAdded()) return;

            addRoute(route, true);
            reorderPosts();
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onRouteSynced(long groupId, Route route) {
            Logger2.logCall();
            if (!isAdded()) return;

            // A synced route goes through the same remove, add and reorder path as an updated one,
            // followed by the same panel refresh.
            removeRoute2(route);
            addRoute(route, true);
            reorderPosts();
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        @Override
        public void onRouteUpdated(long groupId, Route route) {
            Logger2.logCall();
            if (!isAdded()) return;

            removeRoute2(route);
            addRoute(route, true);
            reorderPosts();
            mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
        }

        // Post events are received but change no state in this listener.
        @Override
        public void onPostAdded(long groupId, Post post) {
        }

        @Override
        public void onPostUpdated(long groupId, Post post) {
        }

        @Override
        public void onPostRemoved(long groupId, Post post) {
        }

        @Override
        public void onAttachmentAdded(long groupId, Attachment attachment) {
            Logger2.logCall();
            if (!isAdded()) return;

            // For a POINT attachment the target id is a pin id. If that pin is cached, its
            // attachment count goes up and every view showing it is refreshed.
            if (attachment.getType() == AttachmentType.POINT) {
                Pin pin = pinMap.get(attachment.getTargetId());
                if (pin != null) {
                    pin.incrementAttachmentCount();
                    Logger2.logCall();
                    mediaPanel.setData(currentUser, pinMap.values(),  drawingListMode? drawingList:drawingMap.values(), routeListMode? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
                    chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
                    if (!pinPanel.isHidden()) {
                        pinPanel.updatePinDetails(pin, memberMap.values());
                        pinPanel.updateCheckInState(pin);
                        pinPanel.updateMembers(pin, memberMap.values());
                    }
                    // The card view is cast to CheckInPanel only for check-in pins while the left
                    // dialog is showing. That relies on the card being a CheckInPanel in that
                    // state.
                    if (pin.getType() == PinType.CHECK_IN && isLeftDialogShowing()) {
                        ((CheckInPanel) cardView).refreshCheckIn();
                    }
                    // refresh the pin dialog if it shows this pin
                    if (pinDialog != null && pinDialog.isShowing() && pinDialog.getPin() != null
                            && pinDialog.getPin().getId() == pin.getId()) {
                        pinDialog.refresh();
                    }
                    // Returning here means the POST branch below is reached only for POST
                    // attachments or for POINT attachments whose pin is not cached.
                    return;
                }
            }
            if (attachment.getType() == AttachmentType.POST) {
                Post post = mediaMap.get(attachment.getTargetId());
            }
        }

        @Override
        public void onLocationChanged(long groupId, long userId, MemberLocation location) {
            Logger2.logCall();
            // The negated comparison also catches NaN. A stopped location replaces a cached one
            // only if the cached one was moving. For example, cached 3.0 then -1 stores -1; cached
            // -1 then -1 keeps the first; no cached entry then -1 stores nothing.
            if (!(location.getSpeed() >= 0)) {
                // a stopped location only replaces a cached moving one
                MemberLocation cached = locationMap.get(userId);
                if (cached != null && cached.getSpeed() >= 0) {
                    locationMap.put(userId, location);
                }
            } else {
                locationMap.put(userId, location);
            }
            // The cache above is updated before this check, so locations keep arriving while
            // detached and the blink handler still sees them.
            if (!isAdded()) return;

            GroupMember member = memberMap.get(userId);
            // Locations for users not yet in memberMap update the cache only. No marker is drawn
            // until the member list includes them.
            if (member == null) return;
            updateMemberLocation(member, location);
            if (userId == currentUser.getId()) {
                // update pin panel if showing
                if(!pinPanel.isHidden()) {
                    // The pin panel methods are fed its own current pin and members, so distance,
                    // speed, timer and check-in state follow the current user's new position.
                    pinPanel.updateDistanceAndSpeed(pinPanel.getCurrentPin(), pinPanel.getMembers());
                    pinPanel.updateTimer(pinPanel.getCurrentPin());
                    // update check-in state if it's showing
                    pinPanel.updateCheckInState(pinPanel.getCurrentPin());
                }

                // An android Location is built carrying only longitude, latitude and speed copied
                // from the member location, which is all the chat adapter receives.
                Location mapLoc = new Location("");
                mapLoc.setLongitude(location.getLongitude());
                mapLoc.setLatitude(location.getLatitude());
                mapLoc.setSpeed(location.getSpeed());
                chatPanelAdapter.setLocation(mapLoc);
                if(!mediaPanel.isHidden())
                {
                    mediaPanel.refreshMainListIfNotPost();
                }
                // An open cluster panel is shown again so that it reflects the new position of the
                // current user.
                if(!clusterPanel.isHidden()){
                    clusterPanel.showPanel();
                }
            }
        }

        @Override
        public void onUserOnline(long  groupId, long userId) {
            Logger2.logCall();
            if (!isAdded()) return;

            if (groupPanel.isShowing()) {
                // update group panel if showing
                groupPanel.refresh(currentGroup, memberMap.values());
            }
            // An unknown user triggers a member reload only when members have already been loaded.
            // For example, with memberMap empty no reload happens here.
            boolean updateMembersRequired = false;
            GroupMember member = memberMap.get(userId);
            if (member != null) {
                MemberLocation loc = member.getLocation();
                if (loc != null) {
                    // Known members get a marker only if they already have a location. Members
                    // without one stay unmarked until onLocationChanged supplies it.
                    addMemberMarker(member, loc, true);
                }
            } else if (memberMap.size() > 0){
                updateMembersRequired = true;
            }
            if (updateMembersRequired) {
                PostSender.load(currentGroup, memberListObserver);
            }
            refreshActionBar();
        }

        @Override
        public void onUserOffline(long groupId, long userId) {
            Logger2.logCall();
            if (!isAdded()) return;

            // Dropping the cached location stops the blink handler from updating this user's
            // marker. The marker itself is removed below if the user is a member.
            locationMap.remove(userId);
            if (groupPanel.isShowing()) {
                // update group panel if showing
                groupPanel.refresh(currentGroup, memberMap.values());
            }
            GroupMember member = memberMap.get(userId);
            if (member != null) {
                removeMemberMarker(member, true);
            }
            refreshActionBar();
        }

        @Override
        public void onConnected() {
            // On each connection the member list is loaded first, then unfiltered and filtered
            // observers for the current group. Finally three observers are loaded for
            // clusterSetItem, each with null options.
            PostSender.load(currentGroup, memberListObserver);
            ObserverOptionsBuilder optsBuilder = new ObserverOptionsBuilder();
            optsBuilder.setFiltered(false);
            ObserverOptions opts = optsBuilder.build();
            PostSender.load(currentGroup, opts, unfilteredObserver);
            ObserverOptionsBuilder optsBuilder2 = new ObserverOptionsBuilder();
            optsBuilder2.setFiltered(true);
            ObserverOptions opts2 = optsBuilder2.build();
            PostSender.load(currentGroup, opts2, filteredObserver);
            PostSender.load(clusterSetItem, null, linkedGroupFirstObserver);
            PostSender.load(clusterSetItem, null, linkedGroupSecondObserver);
            PostSender.load(clusterSetItem, null, linkedGroupThirdObserver);
        }

        @Override
        public void onUsersOnline(long groupId, long[] userIds) {
            Logger2.logCall();
            if (!isAdded()) return;

            Logger2.Session logger = Logger2.getLogger();

            if (groupPanel.isShowing()) {
                // update group panel if showing
                groupPanel.refresh(currentGroup, memberMap.values());
            }
            boolean updateMembersRequired = false;
            // Unlike onUserOnline, markers are added with false for each user, and the clusters
            // are recomputed once after the loop instead of per user.
            for (long userId : userIds) {
                GroupMember member = memberMap.get(userId);
                if (member != null) {
                    MemberLocation loc = member.getLocation();
                    if (loc != null) {
                        addMemberMarker(member, loc, false);
                    }
                } else {
                    updateMembersRequired = true;
                }
            }

            updateMemberClusters();
            // The batch reload requires at least one unknown user and a non-empty memberMap. With
            // memberMap empty, unknown users cause no reload.
            if (updateMembersRequired && memberMap.size() > 0) {
                PostSender.load(currentGroup, memberListObserver);
            }

            refreshActionBar();
            logger.info(TAG, "onUsersOnlineInit: userSize: " + userIds.length);
        }
    };

    /**
     * Runs on the main looper, so it touches markers on the UI thread. Only message 1 is handled,
     * and each handling schedules the next tick.
     */
    Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                blinkOn = !blinkOn;
                if (chatClusterPanel != null) {
                    // The loop iterates a copy because entries are removed from locationMap inside
                    // it. Removing from the map being iterated would break the iteration.
                    HashMap<Long, MemberLocation> clone = new HashMap<Long, MemberLocation>(locationMap);
                    for (Map.Entry<Long, MemberLocation> entry : clone.entrySet()) {
                        long userId = entry.getKey();
                        ClusterMember marker = memberMarkers.get(userId);
                        MemberLocation loc = entry.getValue();
                        float speed = loc.getSpeed();
                        if (marker != null) {
                            boolean blinkStatus = blinkOn;
                            boolean needUpdate = false;
                            // A stopped location forces the marker out of blinking and is removed
                            // after this pass. Later ticks then skip the user until a new location
                            // arrives.
                            if (speed < 0) {
                                blinkStatus = false;
                                locationMap.remove(userId);
                            }
                            // The comparison runs before marker.update, so it checks the marker's
                            // old speed and blink state. Redrawing happens only when one of them
                            // differs.
                            if (marker.getSpeed() != speed || marker.isBlinking() != blinkStatus) {
                                needUpdate = true;
                            }
                            marker.update(speed, blinkStatus);
                            if (needUpdate) {
                                chatClusterPanel.refresh(marker);
                            }
                        }
                    }
                }
                // Clearing pending ticks before re-posting keeps at most one message 1 queued, so
                // the interval stays at 2500 ms even if a tick is sent from elsewhere.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 2500);
            }
        }
    };

    /**
     * EXPANDED and ANCHORED hide the map overlay, while COLLAPSED and HIDDEN show it. Only HIDDEN
     * does anything further.
     */
    private SlidingPanelLayout.PanelSlideListener panelStateListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {

            switch (newState) {
                case EXPANDED: {
                    hideOverlay();
                    break;
                }
                case COLLAPSED: {
                    showOverlay();
                    break;
                }
                case ANCHORED: {
                    hideOverlay();
                    break;
                }
                case HIDDEN: {
                    showOverlay();
                    // Follow-up actions wait until both the media and cluster panels are hidden.
                    // Each pending flag is cleared before acting, so one flag is used per hide.
                    // With no flag set the sliding panel is cleared.
                    if(mediaPanel.isHidden() && clusterPanel.isHidden()){
                        if (chatOpenPending) {
                            chatOpenPending = false;
                            clusterPanel.toggleState();
                        } else if (hidePending) {
                            hidePending = false;
                            mediaPanel.showPanel();
                        } else {
                            clearSlidingPanel();
                        }
                    }
                    break;
                }
            }
        }
    };

}
