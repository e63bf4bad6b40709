/*
 * Holds the group map screen's cached data, map views, sliding panels and listener objects. Data
 * callbacks from the realtime manager refresh members, chats, bulletins, pins, routes, drawings
 * and groups, and each returns early once the fragment is detached. The pin, route and drawing
 * callbacks keep only loaded items whose ids match the current list, then re-apply filters and
 * consume any pending focus id. The map listeners coordinate the panels through the backState bit
 * flags. The 1 flag gates long clicks and cluster clicks, the 2 flag suppresses the camera
 * overlay, and 0x10 is held from a move with reason 1 until the camera is idle.
 */
package com.alrivel.doweing.groupmap;

import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.clustering.Cluster;
import com.zenlavik.fnmapkit.clustering.ClusterManager;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.Marker;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TeamGroup;
import com.alrivel.doweing.model.TrackPoint;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ChatListCallback;
import com.alrivel.doweing.model.callback.DrawingListCallback;
import com.alrivel.doweing.model.callback.GroupListCallback;
import com.alrivel.doweing.model.callback.MemberListCallback;
import com.alrivel.doweing.model.callback.PinListCallback;
import com.alrivel.doweing.model.callback.RouteListCallback;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.tracking.TrackingManager;
import com.alrivel.doweing.tracking.listener.TrackingListener;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.AppLog;
import com.alrivel.doweing.util.DebugTrace;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GroupMapFragment extends BaseFragment {

    /**
     * Tag passed to AppLog by the click listeners.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

    // Cache Data
    User currentUser;
    /**
     * Passed, together with currentUser, to the cluster panel when a cluster of pins is opened.
     */
    TeamGroup currentGroup;
    private TeamGroup secondaryGroup;

    // Global Helper Object
    private NotificationManager notificationManager = NotificationManager.getInstance();
    /**
     * Singleton helpers are fetched once, when the fragment instance is constructed.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private TrackingManager trackingManager = TrackingManager.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    /**
     * Used for a 30 ms pulse on long click; it must be assigned before a long click with
     * drawingLayer present reaches that line.
     */
    private Vibrator vibrator;
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * UI
     */
    private RelativeLayout rootLayout;
    /**
     * Made visible when a camera move starts, unless a camera animation is running or the 2 flag
     * is set in backState.
     */
    private FrameLayout cameraOverlay;
    private FrameLayout routeLayer;
    private FrameLayout chatContainer;
    private FrameLayout bottomOverlay;
    private ImageView headerImage;

    // Bottom Sliding panel and content
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupDialogView speedCamPanel;

    private ActionBarHelper groupPanel;

    private CreateTrackingView createTrackingView;
    private GroupCardView cardView;

    private FNMapView mapView;
    private FNMapView secondaryMapView;
    MapController mapController;
    private PinManager chatPanelAdapter;
    private ClusterPinsView drawingLayer;
    private ClusterPinsView chatClusterPanel;

    /**
     * Member Data
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    /**
     * Insertion-ordered; pinListCallback scans its values to resolve pendingPinId after a load.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    /**
     * The append callbacks add to routeList and drawingList instead of replacing them.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();


    /**
     * While true, a camera move start leaves the camera overlay untouched.
     */
    private boolean isAnimatingCamera = false;
    // bit flags; 0x10 is set while the camera is moved by a gesture
    int backState = 1;
    /**
     * While true, every camera idle re-applies filters with 7, which equals 1|2|4, the values the
     * pin, route and drawing callbacks pass.
     */
    private boolean isEditing = false;
    /**
     * When true, pinListCallback re-applies filter 1 after each load, even a failed one.
     */
    private boolean showPins = false;

    /**
     * While set, a map click keeps mediaPanel open and skips resetting route views.
     */
    private boolean hidePending;
    /**
     * While set, a map click keeps clusterPanel open and skips resetting route views.
     */
    private boolean chatOpenPending;

    boolean showRoutes = false;
    boolean drawingListMode = false;

    /**
     * Pending
     */
    private Long pendingPinId = null;
    /**
     * Cleared as soon as the matching route is focused, so a given id is focused at most once.
     */
    private Long focusRouteId = null;
    /**
     * Cleared when the matching drawing is zoomed to, so it is used once.
     */
    private Long focusDrawingId = null;

    /**
     * Set by groupListCallback and left unchanged when no tracking group is in the response.
     */
    private Group activeTrackingGroup = null;


    /**
     * On success it hands the loaded members to refreshMembers; an error is dropped without any UI
     * update.
     */
    private MemberListCallback<TeamGroup, GroupMember> memberListCallback = new MemberListCallback<TeamGroup, GroupMember>() {
        @Override
        public void onMembersLoaded(ApiError e, TeamGroup channel, ArrayList<GroupMember> members) {
            DebugTrace.log();

            // Results can arrive after the fragment is detached, when its views no longer exist,
            // so they are discarded.
            if (!isAdded()) return;

            if (e == null) {
                refreshMembers(members);
            }
        }
    };

    /**
     * Same shape as the member callback, forwarding loaded chats to refreshChats.
     */
    private ChatListCallback<TeamGroup> chatListCallback = new ChatListCallback<TeamGroup>() {
        @Override
        public void onChatsLoaded(ApiError e, TeamGroup channel, ArrayList<Chat> chats) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {
                refreshChats(chats);
            }
        }
    };

    /**
     * Bulletins arrive as chats and go to refreshBulletins instead of the chat list.
     */
    private ChatListCallback<TeamGroup> bulletinListCallback = new ChatListCallback<TeamGroup>() {
        @Override
        public void onChatsLoaded(ApiError e, TeamGroup group, ArrayList<Chat> chats) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {
                refreshBulletins(chats);
            }
        }
    };

    /**
     * Merges loaded pins into the media list, re-applies the pin filter and then opens a pending
     * pin if one was requested.
     */
    private PinListCallback<TeamGroup> pinListCallback = new PinListCallback<TeamGroup>() {
        @Override
        public void onPinsLoaded(ApiError e, TeamGroup channel, ArrayList<Pin> pins) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {

                //update current media list
                ArrayList<Pin> currentList = getMediaList();
                // Keeps the loaded version of each current pin, in current-list order. For
                // example, current ids [3,5] and loaded ids [5,7] give [5]: pin 7 is dropped and
                // pin 3 disappears.
                ArrayList<Pin> newList = new ArrayList<>();
                for (Pin currentPin : currentList) {
                    for (Pin pin : pins) {
                        if (pin.getId() == currentPin.getId()) {
                            newList.add(pin);
                            break;
                        }
                    }
                }
                refreshPins(newList);
            }

            // when update done, start update views
            if (showPins) {
                // Sits outside the error check, so filters re-run even when the load failed.
                applyFilters(1);
            }

            // check pending
            if (pendingPinId != null && mapController != null) {
                // The pending id is consumed only once mapController exists; otherwise it stays
                // set for a later load. It is cleared before the pin opens, and the loop stops at
                // the first match.
                for (Pin pin : pinMap.values()) {
                    if (pin.getId() == pendingPinId) {
                        pendingPinId = null;
                        applyPinVisibility(pin, true, PanelState.COLLAPSED, true);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Same flow as the pin callback for routes: merge by id, re-apply filter 2 when routes are
     * shown, then focus a pending route.
     */
    private RouteListCallback<TeamGroup> routeListCallback = new RouteListCallback<TeamGroup>() {
        @Override
        public void onRoutesLoaded(ApiError e, TeamGroup channel, ArrayList<Route> routes) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {

                //update current route list
                ArrayList<Route> currentList = getRouteList();
                ArrayList<Route> newList = new ArrayList<>();
                for (Route currentRoute : currentList) {
                    for (Route route : routes) {
                        if (route.getId() == currentRoute.getId()) {
                            newList.add(route);
                            break;
                        }
                    }
                }
                // Unlike refreshPins, the route refresh also receives the group the routes were
                // loaded for.
                refreshRoutes(channel, newList);
            }
            // when update done, start update views
            if (showRoutes) {
                // Runs regardless of the error, like the pin filter.
                applyFilters(2);
            }
            // check pending
            if (focusRouteId != null && mapController != null) {
                // Searches routeMap rather than the merged list, so a pending route is found only
                // if the refresh put it there.
                for (Route route : routeMap.values()) {
                    if (route.getId() == focusRouteId) {
                        focusRouteId = null;
                        focusRoute(route);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Drawing counterpart: merge by id, re-apply filter 4 in drawing list mode, then zoom to a
     * pending drawing.
     */
    private DrawingListCallback<TeamGroup> drawingListCallback = new DrawingListCallback<TeamGroup>() {
        @Override
        public void onDrawingsLoaded(ApiError e, TeamGroup group, ArrayList<Drawing> drawings) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {

                //update current drawing list
                ArrayList<Drawing> currentList = getDrawingList();
                ArrayList<Drawing> newList = new ArrayList<>();
                for (Drawing currentdraw : currentList) {
                    for (Drawing draw : drawings) {
                        if (draw.getId() == currentdraw.getId()) {
                            newList.add(draw);
                            break;
                        }
                    }
                }
                // As with routes, the group is passed along with the merged drawings.
                refreshDrawings(group, newList);
            }
            // when update done, start update views
            if (drawingListMode)
                applyFilters(4);

            // check pending
            if (focusDrawingId != null && mapController != null) {
                // The pending drawing is cleared before zooming, so a repeated load won't zoom
                // again.
                for (Drawing drawing : drawingMap.values()) {
                    if (drawing.getId() == focusDrawingId) {
                        focusDrawingId = null;
                        zoomToDrawing(drawing);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Does the same id merge as pinListCallback, but re-applies no filter and ignores
     * pendingPinId.
     */
    private PinListCallback<TeamGroup> pinUpdateCallback = new PinListCallback<TeamGroup>() {
        @Override
        public void onPinsLoaded(ApiError e, TeamGroup group, ArrayList<Pin> pins) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {

                //update current media list
                ArrayList<Pin> currentList = getMediaList();
                ArrayList<Pin> newList = new ArrayList<>();
                for (Pin currentPin : currentList) {
                    for (Pin pin : pins) {
                        if (pin.getId() == currentPin.getId()) {
                            newList.add(pin);
                            break;
                        }
                    }
                }
                refreshPins(newList);
            }
        }
    };

    /**
     * Matched routes are appended to routeList, and only those new routes are drawn through
     * refreshRoutesView; routeMap is not touched.
     */
    private RouteListCallback<TeamGroup> routeAppendCallback = new RouteListCallback<TeamGroup>() {
        @Override
        public void onRoutesLoaded(ApiError e, TeamGroup group, ArrayList<Route> routes) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {

                //update current route list
                ArrayList<Route> currentList = getRouteList();
                ArrayList<Route> newList = new ArrayList<>();
                for (Route currentRoute : currentList) {
                    for (Route route : routes) {
                        if (route.getId() == currentRoute.getId()) {
                            newList.add(route);
                            break;
                        }
                    }
                }
                // Appending without de-duplication means a route matched in two loads is listed
                // twice.
                routeList.addAll(newList);
                refreshRoutesView(newList);
            }
        }
    };

    /**
     * Drawing counterpart of the route append: matched drawings extend drawingList and only they
     * are redrawn.
     */
    private DrawingListCallback<TeamGroup> drawingAppendCallback = new DrawingListCallback<TeamGroup>() {
        @Override
        public void onDrawingsLoaded(ApiError e, TeamGroup group, ArrayList<Drawing> drawings) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {

                //update current drawing list
                ArrayList<Drawing> currentList = getDrawingList();
                ArrayList<Drawing> newList = new ArrayList<>();
                for (Drawing currentDraw : currentList) {
                    for (Drawing drawing : drawings) {
                        if (drawing.getId() == currentDraw.getId()) {
                            newList.add(drawing);
                            break;
                        }
                    }
                }
                drawingList.addAll(newList);
                refreshDrawingsView(newList);
            }
        }
    };

    /**
     * Records a tracking group from the user's group list.
     */
    private GroupListCallback<User> groupListCallback = new GroupListCallback<User>() {
        @Override
        public void onGroupsLoaded(ApiError e, User member, ArrayList<Group> groups) {
            DebugTrace.log();

            if (!isAdded()) return;

            if (e == null) {
                // filter track group
                for (Group group : groups) {
                    // The loop does not break, so with several tracking groups the last one in the
                    // list wins.
                    if (group instanceof TeamGroup && ((TeamGroup) group).isTrackingGroup()) {
                        activeTrackingGroup = group;
                    }
                }
            }
        }
    };

    // listener for tracking location update
    private TrackingListener trackingListener = new TrackingListener() {
        // Called with no isAdded check, so createTrackingView must exist while this listener is
        // registered.
        @Override
        public void onDurationChanged(long duration) {
            createTrackingView.setDuration(duration);
        }

        @Override
        public void onLocationChanged(TrackPoint point, float distance, long time) {
            // A sample is ignored when the point is null or the tracking view does not report
            // state 1. Otherwise the point, its speed and the running distance are pushed into the
            // view.
            if (point != null && createTrackingView.getTrackingState() == 1) {
                createTrackingView.addLocation(false, new LatLng(point.getLatitude(), point.getLongitude()));
                createTrackingView.setSpeed(point.getSpeed());
                createTrackingView.setDistance(distance);
            }
        }
    };


    /**
     * A tap dismisses panels. With hidePending true and chatOpenPending false, route views and
     * mediaPanel stay as they are, while clusterPanel and pinPanel close.
     */
    private MapController.OnMapClickListener mapClickListener = new MapController.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng pos) {
            DebugTrace.log();
            AppLog.debug(TAG, "onMapClick: " + pos);

            if (!hidePending && !chatOpenPending) {
                resetRouteViews();
            }
            if (!hidePending) {
                mediaPanel.hidePanel();
            }
            if (!chatOpenPending) {
                clusterPanel.hidePanel();
            }
            pinPanel.hidePanel();
            // An expanded chat panel is only collapsed. Otherwise its visibility toggles and the
            // action bar is refreshed, so repeated taps alternate showing and hiding it.
            if (chatPanel.isExpanded()) {
                chatPanel.collapse();
            } else {
                chatPanel.toggleVisibility();
                refreshActionBar();
            }
            // The drawing overlay is cleared on every tap, whatever the pending flags are.
            clearDrawingOverlay();
        }
    };

    private MapController.OnMapLongClickListener mapLongClickListener = new MapController.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng pos) {
            DebugTrace.log();

            // Long clicks need the 1 flag. backState 0x11 passes; 0x10 returns here.
            if ((backState & 1) != 1) {
                return;
            }
            if (drawingLayer != null) {
                // Panels and clusters are reset before the post menu opens, so the menu is not
                // stacked over an open panel.
                clearSlidingPanel();
                updateClusters();
                resetPanels();
                showPostMoreMenu();
                vibrator.vibrate(30);
            }
        }
    };

    private MapController.OnCameraMoveStartedListener cameraMoveListener = new MapController.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            DebugTrace.log();
            // For reason 1 the selection is cleared, 0x10 is set (1 becomes 0x11), the action bar
            // is refreshed and follow-my-location is turned off.
            if (reason == 1) {
                // clear selection
                clearSelection();

                backState |= 0x10;
                refreshActionBar();
                if (mapController != null)
                    mapController.setFollowMyLocation(false);
            } else if (isGroupModeOn()) {
                return;
            }
            // This is reached for reason 1, or for other reasons when group mode is off.
            if (!isAnimatingCamera && (backState & 2) != 2) {
                cameraOverlay.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Once movement stops, clusters are rebuilt and the 0x10 flag is cleared, for example 0x11
     * back to 1.
     */
    private MapController.OnCameraIdleListener cameraIdleListener = new MapController.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            DebugTrace.log();
            // update cluster points
            updateClusters();
            backState &= ~0x10;

            // In group mode the action bar is not refreshed here.
            if (!isGroupModeOn()) {
                refreshActionBar();
            }
            if (isEditing) {
                applyFilters(7);
            }
        }
    };

    /**
     * drawingLayer is asked first; if it consumes the marker, chatClusterPanel is never asked.
     * Returning false leaves the click to the map's default handling.
     */
    private MapController.OnMarkerClickListener markerClickListener = new MapController.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // pass the marker click to the overlay layers
            if ((drawingLayer != null && drawingLayer.onMarkerClick(marker))
                    || (chatClusterPanel != null && chatClusterPanel.onMarkerClick(marker))) {
                return true;
            }
            return false;
        }
    };

    /**
     * Always consumes the click, including when the 1 flag is missing and nothing else happens.
     */
    private ClusterManager.OnClusterClickListener<ClusterMember> clusterClickListener = new ClusterManager.OnClusterClickListener<ClusterMember>() {
        @Override
        public boolean onClusterClick(Cluster<ClusterMember> cluster) {
            AppLog.debug(TAG, "onClusterClick: " + cluster);

            if ((backState & 1) != 1) {
                return true;
            }
            clearSlidingPanel();

            // Only items carrying a pin are collected, so member items are skipped. The panel
            // opens only if at least one pin remains, but the chat, media and pin panels close
            // either way.
            ArrayList<Pin> list = new ArrayList<>();
            for (ClusterMember item : cluster.getItems()) {
                if (item.getPin() != null) {
                    list.add(item.getPin());
                }
            }
            if (list.size() > 0) {
                clusterPanel.setPins(currentGroup, currentUser, list, memberMap.values());
                clusterPanel.showPanel();
            }
            chatPanel.collapse();
            mediaPanel.hidePanel();
            pinPanel.hidePanel();
            return true;
        }
    };

    /**
     * Also consumes every click, doing nothing unless the 1 flag is set.
     */
    private ClusterManager.OnClusterItemClickListener<ClusterMember> clusterItemClickListener = new ClusterManager.OnClusterItemClickListener<ClusterMember>() {
        @Override
        public boolean onClusterItemClick(ClusterMember item) {
            AppLog.debug(TAG, "onClusterItemClick: " + item);

            if ((backState & 1) != 1) {
                return true;
            }
            // Member items select the member; pin items open that pin with a collapsed panel; any
            // other type is ignored.
            switch (item.type) {
                case TYPE_MEMBER:
                    selectMember(item.member, false, true);
                    break;
                case TYPE_PIN:
                    applyPinVisibility(item.getPin(), false, PanelState.COLLAPSED, true);
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
