package com.alrivel.doweing.fragment.group;

import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.cluster.Cluster;
import com.zenlavik.fnmapkit.cluster.ClusterManager;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.ui.ViewHelper;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.MarkerOverlay;
import com.alrivel.doweing.fragment.group.tools.MapTool;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.fragment.group.view.MapInfoView;
import com.alrivel.doweing.fragment.group.view.MapToolbarView;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.DataCache;
import com.alrivel.doweing.manager.SettingsStore;
import com.alrivel.doweing.manager.record.DisplayRecord;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.ChatsCallback;
import com.alrivel.doweing.model.callback.DrawingsCallback;
import com.alrivel.doweing.model.callback.GroupInfoUpdater;
import com.alrivel.doweing.model.callback.ItemsCallback;
import com.alrivel.doweing.model.callback.PinsCallback;
import com.alrivel.doweing.model.callback.PostsCallback;
import com.alrivel.doweing.model.callback.RoutesCallback;
import com.alrivel.doweing.model.GroupType;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map page of a group. Load callbacks fill the id maps, reapply the active filter and open any
 * item passed as an argument. Sync callbacks refresh data or feed the route and drawing search
 * lists.
 */
public class GroupMapFragment extends BaseFragment {

    static final String TAG = GroupMapFragment.class.getSimpleName();

    private ImageView markerImage;
    private FrameLayout drawingLayout;
    private FrameLayout topLayout;
    private FrameLayout bottomLayout;
    ClusterMember overlay;
    private MarkerOverlay memberMarkerSource;
    private MarkerOverlay alertLayer;
    private Vibrator vibrator;
    private GroupPageController clusterPresenter;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    private ViewHelper viewHelper;
    private boolean isNewRoute;
    private boolean clusterExpanded;
    private MapInfoView mapInfoView;
    private MapToolbarView toolbarView;
    private MapTool mapTool;
    private Post selectedPost;
    private FNMapView mapView;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout mapLayout;
    private RelativeLayout contentLayout;
    MapController mapController;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();

    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    Group2 currentGroup;
    User currentUser;

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private HashMap<Long, Group2> channelsById = new HashMap<>();

    private boolean isMapAnimating = false;
    // bit flags; 0x10 is set while the user moves the camera
    int displayMode = 1;
    private boolean isFilterActive = false;
    private boolean isTracking = false;
    boolean useRouteList = false;
    boolean useDrawingList = false;
    private boolean drawingLayerEnabled = false;
    private Long pendingPinId = null;
    private Long memberIdArg = null;
    private Long mediaIdArg = null;
    private Long noteIdArg = null;

    private Group activeTracking = null;

    // Listeners ////////////////////////////////////////////////////////
    private GroupAddDialog.TextSearchListener messageCallback = new GroupAddDialog.TextSearchListener() {
        @Override
        public void onSearch(String query) {
            Logger2.trace();
            // Callbacks can arrive after the fragment is detached. Every handler returns early
            // then, so no panel or view is touched.
            if (!isAdded())
                return;

            mediaPanel.addFilter(new FilterItem(query, true, true));
            // 15 reapplies filtering for all four kinds (1 pins, 2 routes, 4 drawings, 8 posts)
            // after the new text filter is added.
            applyFilters(15);
        }
    };

    // Page listener
    private GroupPageController.PageListener channelListener = new GroupPageController.PageListener() {
        @Override
        public void onPanelHidden() {
            clusterPresenter.showGuide(1);
        }

        @Override
        public void onChannelsChanged(ArrayList<Group2> channels) {
            Logger2.trace();
            if (!isAdded())
                return;

            showChannels(channels);
        }

        @Override
        public void onRoleChanged() {
            // A role change reloads the member list, which refreshes through memberLoadCallback.
            PostSender.loadMembers(currentGroup, memberLoadCallback);
        }
    };

    // Load Callbacks ///////////////////////////////////////////////////

    private ItemsCallback<Group2, GroupMember> memberLoadCallback = new ItemsCallback<Group2, GroupMember>() {
        @Override
        public void onResult(ApiError err, Group2 channel,
                      ArrayList<GroupMember> members) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshMembers(members);
            }
        }
    };

    private ChatsCallback<Group2> trackLoadCallback = new ChatsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group,
                      ArrayList<Chat> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshChats(posts);
            }
        }
    };

    private ChatsCallback<Group2> clusterLoadCallback = new ChatsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Chat> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshBulletinView(posts);
            }
        }
    };

    private PinsCallback<Group2> pinLoadCallback = new PinsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Pin> pins) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPins(channel, pins);
            }

            // This runs even when the load failed, so filters are reapplied over the pins already
            // held.
            if (isTracking) {
                applyFilters(1);
            }

            // The pending pin is selected once, on the first load that contains it, and then
            // cleared. If the pin is absent or the map controller is not ready yet, the id stays
            // set for a later load.
            if (pendingPinId != null && mapController != null) {
                for (Pin pin : pinsById.values()) {
                    if (pin.getId() == pendingPinId) {
                        pendingPinId = null;
                        selectPin(pin, false, PanelState.COLLAPSED, true);
                        break;
                    }
                }
            }
        }
    };

    private RoutesCallback<Group2> trackListLoadCallback = new RoutesCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Route> list) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null)
                refreshRoutes(channel, list);

            // The route filter is reapplied even if the load failed.
            if (useRouteList)
                applyFilters(2);

            if (memberIdArg != null && mapController != null) {
                for (Route t : routesById.values()) {
                    if (t.getId() == memberIdArg) {
                        memberIdArg = null;
                        focusRoute(t);
                        break;
                    }
                }
            }
        }
    };

    private DrawingsCallback<Group2> mediaLoadCallback = new DrawingsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel,
                      ArrayList<Drawing> drawings) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshDrawings(channel, drawings);
            }

            // The drawing filter is reapplied even if the load failed.
            if (useDrawingList)
                applyFilters(4);

            if (mediaIdArg != null && mapController != null) {
                for (Drawing t : drawingMap.values()) {
                    if (t.getId() == mediaIdArg) {
                        mediaIdArg = null;
                        focusDrawing(t);
                        break;
                    }
                }
            }
        }
    };

    private PostsCallback<Group2> postLoadCallback = new PostsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Post> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPosts(channel, posts);
            }

            // Post filtering depends on the drawing layer flag, not on a post-specific flag.
            if (drawingLayerEnabled)
                applyFilters(8);

            // Unlike the pin, route and drawing lookups, this does not wait for the map
            // controller.
            if (noteIdArg != null) {
                for (Post p : postsById.values()) {
                    if (p.getId() == noteIdArg) {
                        noteIdArg = null;
                        showRouteOnMap(p, true);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Sync callbacks only refresh data. They never reapply filters or open a pending item.
     */
    private PinsCallback<Group2> pinSyncCallback = new PinsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Pin> pins) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPins(channel, pins);
            }
        }
    };

    private RoutesCallback<Group2> trackSyncCallback = new RoutesCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group, ArrayList<Route> routes) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                // This appends rather than replaces, so results from successive sync calls
                // accumulate in the search list.
                routeList.addAll(routes);
                refreshSearchRoutes(routes);
            }
        }
    };

    private DrawingsCallback<Group2> mediaSyncCallback = new DrawingsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group,
                      ArrayList<Drawing> drawings) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                drawingList2.addAll(drawings);
                refreshSearchDrawings(drawings);
            }
        }
    };

    private PostsCallback<Group2> postSyncCallback = new PostsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group, ArrayList<Post> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPosts(group, posts);
            }
        }
    };

    private GroupInfoUpdater<User> userInfoCallback = new GroupInfoUpdater<User>() {
        @Override
        public void onResult(ApiError err, User user, ArrayList<Group> response) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                // The map is rebuilt from each successful response, so channels missing from it
                // are dropped. On error the previous channels stay.
                channelsById.clear();

                for (Group item : response) {
                    if (item instanceof Group2) {

                        if (item.getType().equals(GroupType.CHANNEL))
                            channelsById.put(item.getId(), (Group2) item);

                        // When several groups are tracking, the last one in the response wins. If
                        // none is, the earlier value is kept.
                        if (((Group2) item).isTracking())
                            activeTracking = item;
                    }
                }

                clusterPresenter.setChannels(channelsById.values());
                showChannels(channelsById.values());
            }
        }
    };

    /**
     * Tracking record updates
     */
    private DisplayRecord recordListener = new DisplayRecord() {
        @Override
        public void onTimeUpdate(long seconds) {
            createTrackingView.setElapsedTime(seconds);
        }

        @Override
        public void onLocationUpdate(MemberLocation place, float speed, long seconds) {
            // A missing location is ignored. Points, altitude and speed are recorded only while
            // the tracking view is in state 1.
            if (place == null)
                return;

            if (createTrackingView.getTrackingState() == 1) {
                createTrackingView.addPoint(false, new LatLng(place.getLatitude(), place.getLongitude()));
                createTrackingView.setAltitude(place.getAltitude());
                createTrackingView.setSpeed(speed);
            }
        }
    };

    // Map Listeners ////////////////////////////////////////////////////

    /*
     * Single tap -> hide panels
     */
    private MapController.OnMapClickListener mapClickListener = new MapController.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng coord) {
            Logger2.trace();
            ConsoleLog.debug(TAG, "onMapClick: " + coord);

            // Selection is kept while a route is being created or a cluster is expanded. Only the
            // panels are hidden then.
            if (!isNewRoute && !clusterExpanded)
                clearSelection();

            if (!isNewRoute)
                mediaPanel.hidePanel();

            if (!clusterExpanded)
                clusterPanel.hidePanel();

            pinPanel.hidePanel();

            // An expanded chat panel is first collapsed. It is hidden, and the action bar
            // refreshed, only on a tap while it is already collapsed.
            if (chatPanel.isExpanded()) {
                chatPanel.collapse();
            } else {
                chatPanel.hide();
                updateActionBar();

            }

            postPanel.hidePanel();
            resetOverlay();
        }
    };

    /*
     * Long-press -> drop pin
     */
    private MapController.OnMapLongClickListener mapLongPressListener = new MapController.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng coord) {
            Logger2.trace();
            // Long press does nothing unless bit 0x1 of the display mode is set.
            if ((displayMode & 1) != 1)
                return;

            // Without a member marker source, no pin is dropped and no vibration happens.
            if (memberMarkerSource != null) {
                resetOverlay();
                clearEditing();

                overlay = new ClusterMember(coord);

                // This runs after the new overlay is assigned and after previous editing is
                // cleared.
                updateTrackClusters();

                collapseAllPanels();
                showPinDialog(coord);

                // vibrator
                vibrator.vibrate(30L);
            }
        }
    };

    /*
     * Start dragging / pinching / flinging / continuous zoom or move
     */
    private MapController.OnCameraMoveStartedListener cameraMoveListener = new MapController.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            Logger2.trace();
            // Reason 1 stops auto focus and auto follow and sets 0x10, which the idle listener
            // clears. This path falls through to the drawing layer check even while editing, while
            // other reasons return early when an edit flag is set.
            if (reason == 1) {
                stopAutoFocus();
                displayMode |= 0x10;
                updateActionBar();

                if (mapController != null)
                    mapController.setAutoFollow(false);

            } else if (hasEditFlag()) {
                return;
            }

            // The drawing layer is shown only when no programmatic animation is running and bit
            // 0x2 of the display mode is clear.
            if (!isMapAnimating && (displayMode & 2) != 2)
                drawingLayout.setVisibility(View.VISIBLE);
        }
    };

    /*
     * Camera stopped moving
     */
    private MapController.OnCameraIdleListener cameraIdleListener = new MapController.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            Logger2.trace();

            updateTrackClusters();

            // This clears the move flag set by a user-driven camera move.
            displayMode &= ~0x10;

            // The action bar is left alone while editing.
            if (!hasEditFlag())
                updateActionBar();
            // 15 is 1|2|4|8, the same bits the pin, route, drawing and post load callbacks pass
            // one at a time, so all four item kinds are filtered again once the camera settles.
            if (isFilterActive)
                applyFilters(15);
        }
    };

    private MapController.OnMarkerClickListener markerClickListener = new MapController.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(MapTouchPoint marker) {
            // && binds tighter than ||, so the member marker source gets the click first and the
            // alert layer is asked only when the first does not consume it. Returning false leaves
            // the marker to the map's default handling.
            if (memberMarkerSource != null && memberMarkerSource.onMarkerClick(marker) ||
                    alertLayer != null && alertLayer.onMarkerClick(marker)) {
                return true;
            }
            return false;
        }
    };

    private ClusterManager.OnClusterClickListener<ClusterMember> clusterClickListener = new ClusterManager.OnClusterClickListener<ClusterMember>() {
        @Override
        public boolean onClusterClick(Cluster<ClusterMember> cluster) {
            ConsoleLog.debug(TAG, "onClusterClick: " + cluster);
            // The click is consumed even when ignored, so the map does not run its default cluster
            // handling.
            if ((displayMode & 1) != 1) {
                return true;
            }

            clearEditing();

            ArrayList<Pin> pins = new ArrayList<>();
            for (ClusterMember cm : cluster.getItems()) {
                if (cm.getPin() != null)
                    pins.add(cm.getPin());
            }

            // Clusters holding only members open no panel, but the other panels are still closed
            // below.
            if (pins.size() > 0) {
                clusterPanel.setPins(currentGroup, currentUser, pins, memberMap.values());
                clusterPanel.showPanel();
            }

            // Hide other panels
            chatPanel.collapse();
            mediaPanel.hidePanel();
            pinPanel.hidePanel();
            postPanel.hidePanel();

            return true;
        }
    };

    private ClusterManager.OnClusterItemClickListener<ClusterMember> clusterItemClickListener = new ClusterManager.OnClusterItemClickListener<ClusterMember>() {
        @Override
        public boolean onClusterItemClick(ClusterMember member) {
            ConsoleLog.debug(TAG, "onClusterItemClick: " + member);
            if ((displayMode & 1) != 1)
                return true;

            // Other member types are ignored, yet the click is still consumed.
            switch (member.type) {
                case TYPE_MEMBER:
                    focusMember(member.memberInfo, false, true);
                    break;
                case TYPE_PIN:
                    selectPin(member.getPin(), false, PanelState.COLLAPSED, true);
                    break;
            }

            return true;
        }
    };

}
