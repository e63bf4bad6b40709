/*
 * Shows a group's members, pins, drawings and routes on a clustered map, and lets the user select,
 * share, delete, draw and edit them. Data from the load and watch callbacks and from
 * realtimeListener is stored in the id-keyed maps (members, pins, drawings, routes). The put and
 * remove helpers then mirror each change into marker items, image overlays, polylines and
 * per-member cluster items. FeatureSelection holds selection, focus, follow and visibility state,
 * and reports each change as a diff to selectionListener, which restyles the map objects. mapFlags
 * picks the mode and updateActionBar rebuilds the bar for it. Drawing starts only after
 * getMapAsync calls initMapFunction, and onDestroyView saves camera and panel state before
 * releaseMap drops the map.
 */
package com.alrivel.doweing.fragment.group;

import androidx.drawerlayout.widget.DrawerLayout;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdate;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.GeoUtils;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapReadyCallback;
import com.zenlavik.fnmapkit.MapUiSettings;
import com.zenlavik.fnmapkit.Projection;
import com.zenlavik.fnmapkit.cluster.Cluster;
import com.zenlavik.fnmapkit.cluster.ClusterManager;
import com.zenlavik.fnmapkit.model.BitmapDescriptor;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.Marker;
import com.zenlavik.fnmapkit.model.OverlayOptions;
import com.zenlavik.fnmapkit.model.PolylineOptions;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.base.media.MediaItem;
import com.alrivel.doweing.base.media.MediaViewerFragment;
import com.alrivel.doweing.base.pin.PinMapFragment;
import com.alrivel.doweing.fragment.group.adapter.CategoryItem;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.overlay.ClusterRenderer;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.ClusterItemView;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.BaseModel;
import com.alrivel.doweing.model.ChannelService;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingRemover;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.ImageInfo;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.AddCommentCallback;
import com.alrivel.doweing.model.callback.CreateRouteCallback;
import com.alrivel.doweing.model.callback.DeleteCommentCallback;
import com.alrivel.doweing.model.callback.DeleteDrawingCallback;
import com.alrivel.doweing.model.callback.DeletePinCallback;
import com.alrivel.doweing.model.callback.DeleteRouteCallback;
import com.alrivel.doweing.model.callback.DrawingsCallback;
import com.alrivel.doweing.model.callback.MembersCallback;
import com.alrivel.doweing.model.callback.PinsCallback;
import com.alrivel.doweing.model.callback.RoutesCallback;
import com.alrivel.doweing.model.callback.UpdateRouteCallback;
import com.alrivel.doweing.model.query.DrawingQuery;
import com.alrivel.doweing.model.query.PinQuery;
import com.alrivel.doweing.model.query.RouteQuery;
import com.alrivel.doweing.model.realtime.RealtimeListener;
import com.alrivel.doweing.model.type.FeatureType;
import com.alrivel.doweing.model.type.MemberRole;
import com.alrivel.doweing.sharing.SettingsStore;
import com.alrivel.doweing.sharing.data.SharingInfo;
import com.alrivel.doweing.sharing.listener.SharingListener;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tw.com.px.gx2.R;

/**
 * Work runs on the main thread, checked by Logger.checkMainThread in most methods. The exceptions
 * are the member cluster diff, which runs on snapshot copies and posts its result back through
 * blinkHandler, the ClusterPinsTask and DrawingSaveTask threads, and the TaskThread jobs that set
 * sync flags. Fields such as group, currentUser and the model maps outlive onDestroyView, so a
 * recreated view starts from the last known data.
 */
public class GroupMapFragment2 extends BaseFragment {
    /**
     * Log tag for the trace and console messages written below.
     */
    static final String TAG = GroupMapFragment2.class.getSimpleName();

    // Map mode flags
    private static final int FLAG_MODE_POINTS        = 1;
    /**
     * Each flag is a separate bit, so several can be set in mapFlags at once: 1 | 32 = 33 means
     * points mode with north-up on. A mode change assigns a single mode value to mapFlags, which
     * also clears FLAG_CAMERA_MOVING and FLAG_NORTH_UP. Those two bits are set with | and cleared
     * with & ~.
     */
    private static final int FLAG_MODE_SELECT_PLACE  = 2;
    private static final int FLAG_MODE_DRAWING       = 4;
    private static final int FLAG_MODE_CREATE_ROUTE  = 8;
    /**
     * Set while a user gesture moves the camera and cleared in onCameraIdle. While it is set,
     * updateActionBar hides the bar and the function buttons, except in route mode.
     */
    private static final int FLAG_CAMERA_MOVING      = 16;
    /**
     * North-up (compass) mode. setNorthUp keeps this bit, map.setCompassMode and the position
     * button icon in step.
     */
    private static final int FLAG_NORTH_UP           = 32;

    // Feature types to search for
    private static final int FILTER_PINS     = 1;
    private static final int FILTER_ROUTES   = 2;
    private static final int FILTER_DRAWINGS = 4;
    /**
     * FILTER_ALL equals 7. applyFilters tests each bit on its own, so
     * refreshSearchFilters(FILTER_PINS) re-queries pins alone, while FILTER_ALL re-queries all
     * three feature types.
     */
    private static final int FILTER_ALL      = FILTER_PINS | FILTER_ROUTES | FILTER_DRAWINGS;

    /**
     * Set by show() before the fragment is opened and not written to the saved state. onCreateView
     * calls group.refresh() and setGroupId on it, so it has to be set before the view is created.
     */
    Group2 group;
    /**
     * Pin that the pin panel showed when the view was destroyed. onCreateView puts it back into
     * the panel and clears the field, so it is restored once.
     */
    private Pin restoredPin;
    /**
     * Pins listed in the cluster panel at onDestroyView. They are handed back to the panel in
     * onCreateView and then cleared.
     */
    private ArrayList<Pin> restoredPins;
    /**
     * Null until onMapReady and again after releaseMap. Most map helpers return early when it is
     * null, so data that arrives earlier waits in the model maps until initMapFunction draws it.
     */
    private MapController map;
    /**
     * Camera captured in onDestroyView. When the view is recreated, initMapFunction restores it
     * instead of centring on the user.
     */
    private CameraPosition savedCamera;
    /**
     * Marker item for a place picked in the location search view. clearSearchMarker removes it
     * from the pin cluster manager and sets it back to null.
     */
    ClusterMember searchMarkerItem;
    /**
     * Non-null while an existing route is edited in route mode. submitRoute uses it to choose an
     * update over a create, and the route's polylines stay hidden until the edit ends.
     */
    private Route editingRoute;
    /**
     * Cluster manager for pin marker items and the search marker. It is built in initMapFunction
     * and set to null by releaseMap.
     */
    private ClusterPinsView pinClusterManager;
    /**
     * Separate cluster manager for member markers. Its items also carry that member's pins,
     * drawings and routes, which the info window lists.
     */
    private ClusterPinsView memberClusterManager;
    /**
     * Overlay dropped by disposeTempOverlay when the selected pin it belongs to loses its marker.
     */
    private MapOverlay tempOverlay;
    /**
     * Bundle from onCreate, kept only to pass to GroupRouteSettingsDialog.
     */
    private Bundle savedState;
    private FeatureSelection selectionManager;
    /**
     * Set when selectPin hides the media panel to show the pin panel, so the pin panel's HIDDEN
     * handler can bring the media panel back. show() also sets it, so onCreateView opens the media
     * panel the first time.
     */
    private boolean reopenMediaPanel;
    /**
     * Works like reopenMediaPanel for the cluster panel. The pin panel listener checks this flag
     * before the media flag.
     */
    private boolean reopenClusterPanel;
    /**
     * Title text used in route mode. It is seeded from the route being edited or from the
     * member-route hint, and the action bar's TextWatcher overwrites it on every keystroke.
     */
    private String routeTitle;
    /**
     * Scales inflated views and dialogs to the screen. It is created in onCreate, before any view
     * exists.
     */
    private ScreenScaler scaler;
    private FNMapView mapView;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private RelativeLayout functionLayout;
    private ImageView positionImage;
    private ImageView mapSwitchImage;
    private FrameLayout moreButton;
    private FrameLayout positionButton;
    private FrameLayout searchLocButton;
    private FrameLayout mapSwitchButton;
    /**
     * Floating toolbar for drawing mode. It is created in onCreateView and shown when the user
     * presses start in place-selection mode.
     */
    private DrawingController drawingToolbar;
    DrawerView drawerView;
    /**
     * Loading badge. It is non-null only between showLoading and dismissLoading, which keeps at
     * most one badge on screen.
     */
    BadgeView loadingDialog;
    private CreateRouteView createRouteView;
    private GroupLocationSearchView locationSearchView;
    /**
     * The app user, set by show(). Its id decides which marker may be created outside the
     * subscribed set, and whose movement refreshes the panel distances.
     */
    User currentUser;

    /**
     * Shared singletons. The realtime and sharing listeners registered on them in onCreateView are
     * removed again in onDestroyView.
     */
    private RealtimeManager memberRepository = RealtimeManager.getInstance();
    private SettingsStore sharingManager = SettingsStore.getInstance();
    private LocationTracker locationProvider = LocationTracker.getInstance();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Model maps keyed by server id. The map objects and every mediaPanel.setData call are rebuilt
     * from them.
     */
    HashMap<Long, GroupMember> members = new HashMap<>();
    HashMap<Long, Pin> pins = new HashMap<>();
    HashMap<Long, Drawing> drawings = new HashMap<>();
    HashMap<Long, Route> routes = new HashMap<>();
    HashMap<Long, Post> posts = new HashMap<>();
    /**
     * Results of the latest route and drawing filter queries. applyFilters clears them and the
     * load callbacks append to them. While routeFilter or drawingFilter is true, mediaPanel
     * receives these lists instead of the full maps.
     */
    ArrayList<Route> filteredRoutes = new ArrayList<>();
    ArrayList<Drawing> filteredDrawings = new ArrayList<>();

    /**
     * Cluster items for member markers, keyed by user id. refreshMemberClusters compares this map
     * with memberClusterItems to find what changed.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    /**
     * Items last handed to memberClusterManager. The background cluster thread replaces this map
     * as a whole after each comparison.
     */
    private HashMap<Long, ClusterMember> memberClusterItems = new HashMap<>();
    /**
     * Pin marker items keyed by pin id. Whether a key is present is how the code tells if a pin
     * has a marker right now.
     */
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    /**
     * One image overlay per drawing id. An entry exists while the drawing is on the map.
     */
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Route polylines by route id. get and remove return the whole list stored under an id,
     * because addRoutePolyline stores one polyline for each unbroken stretch of a route's points.
     */
    private KeyedCache<Long, GeoPolyline> routePolylines = new KeyedCache<>();
    /**
     * Latest realtime location per user id, including speed. blinkHandler reads it and drops
     * entries whose speed has turned negative.
     */
    private HashMap<Long, MemberLocation> memberLocations = new HashMap<>();

    /**
     * These start as unstarted threads, so the first interrupt() in refreshPinClusters or
     * refreshMemberClusters has an object to act on. Each refresh then replaces the field with a
     * new running thread.
     */
    private Thread pinClusterThread = new Thread();
    private Thread memberClusterThread = new Thread();

    /**
     * Starts in points mode. The flag constants above explain how the bits combine.
     */
    int mapFlags = FLAG_MODE_POINTS;

    /**
     * Flips on each blink tick and becomes the blinking state of every tracked marker whose speed
     * is not negative.
     */
    private boolean blinkOn = false;
    /**
     * When true, onCameraIdle re-runs the filters so the pin query follows the visible region. It
     * is set by onFilterChanged and by the visible filter item in refreshSearchFilters.
     */
    private boolean visibleFilter = false;
    /**
     * These three are recomputed in applyFilters. routeFilter and drawingFilter decide whether
     * mediaPanel gets the filtered lists or the full maps, and pinFilter makes pinsCallback apply
     * the pin query again.
     */
    private boolean pinFilter = false;
    boolean routeFilter = false;
    boolean drawingFilter = false;
    /**
     * True while the zoom animation started by moveCameraTo runs, so follow updates do not cut it
     * short with a plain pan.
     */
    private boolean zoomingToPoint = false;

    /**
     * Registered in onCreateView and removed in onDestroyView. The isAdded() checks cover events
     * that were already queued when the fragment detached.
     */
    private RealtimeListener realtimeListener = new RealtimeListener() {
        @Override
        public void onUserOffline(long groupId, long userId) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Drops both the stored location and the marker. removeMemberMarker also stops
            // following the user, and re-clusters because its flag is true.
            memberLocations.remove(userId);
            GroupMember member = members.get(userId);
            if (member != null) {
                removeMemberMarker(member, true);
            }
            updateActionBar();
        }

        @Override
        public void onUserLocationChanged(long groupId, long userId, MemberLocation location) {
            Logger.checkMainThread();
            // A negative value only replaces a previously valid one.
            if (!(location.getSpeed() >= 0.0F)) {
                MemberLocation previous = memberLocations.get(userId);
                if (previous != null && previous.getSpeed() >= 0.0F) {
                    memberLocations.put(userId, location);
                }
            } else {
                memberLocations.put(userId, location);
            }
            // memberLocations is updated even while the fragment is detached. The marker and panel
            // work below needs the view, so it stops here.
            if (!isAdded())
                return;

            GroupMember member = members.get(userId);
            if (member == null)
                return;

            // Moves the marker or creates it, re-clusters members, and pans the camera when this
            // member is followed.
            updateMemberLocation(member, location);
            // Pin, media and cluster panel distances and location info are refreshed only when the
            // app user moves, and only for panels that are on screen.
            if (userId == currentUser.getId()) {
                if (!pinPanel.isHidden()) {
                    pinPanel.updateLocationInfo(pinPanel.getCurrentPin(), pinPanel.getMembers());
                    pinPanel.updateDistance(pinPanel.getCurrentPin());
                    pinPanel.updateHeader(pinPanel.getCurrentPin());
                }
                if (!mediaPanel.isHidden()) {
                    mediaPanel.refreshDistances();
                }
                if (!clusterPanel.isHidden()) {
                    clusterPanel.refreshDistances();
                }
            }
        }

        @Override
        public void onRouteAdded(long groupId, Route route) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // With anim false, a route the user does not own is drawn only if selectionManager
            // already marks it visible. addItem true attaches it to its member's cluster item.
            putRoute(route, false, true);
            // mediaPanel.setData is repeated after every model change. The ternaries pass the
            // filter results instead of the full maps while a route or drawing filter is active.
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onCommentAdded(long groupId, PostComment comment) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Comment events only refresh their target model. Pins are checked first, and the
            // return skips the post branch.
            if (comment.getTargetType() == FeatureType.POINT) {
                Pin pin = pins.get(comment.getTargetId());
                if (pin != null) {
                    // The pin model reloads itself, and the open pin panel is then redrawn from
                    // it, header and comments included.
                    pin.refresh();
                    Logger.checkMainThread();
                    mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                            routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
                    if (!pinPanel.isHidden()) {
                        pinPanel.updatePin(pin, members.values());
                        pinPanel.updateHeader(pin);
                        pinPanel.updateComments(pin, members.values());
                    }
                    return;
                }
            }
            if (comment.getTargetType() == FeatureType.POST) {
                BaseModel post = posts.get(comment.getTargetId());
                if (post != null) {
                    // The post is read as a BaseModel, since only refresh() is needed. Its panel
                    // data is then pushed again.
                    post.refresh();
                    mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                            routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
                }
            }
        }

        @Override
        public void onDrawingAdded(long groupId, Drawing drawing) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // With addObject false, a drawing the user does not own gets an overlay only if it is
            // already marked visible.
            putDrawing(drawing, false, true);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onPinAdded(long groupId, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            Logger.checkMainThread();
            // Adds the marker and re-clusters pins at once, then attaches the pin to its owner's
            // member cluster item.
            putPin(pin, true, true, true);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onUsersOnlineInit(long groupId, long[] userIds) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Batch path: markers are added with refresh false, and a single refreshMemberClusters
            // runs after the loop instead of one per user.
            Logger.Trace trace = Logger.startTrace();
            boolean missing = false;
            for (long userId : userIds) {
                GroupMember member = members.get(userId);
                if (member != null) {
                    MemberLocation location = member.getLocation();
                    if (location != null) {
                        addMemberMarker(member, location, false);
                    }
                } else {
                    // An online id with no member record means the member list is out of date. The
                    // reload below is skipped while members is still empty.
                    missing = true;
                }
            }
            refreshMemberClusters();
            if (missing && members.size() > 0) {
                PostSender.loadMembers(group, membersCallback);
            }
            updateActionBar();
            trace.log(TAG, "onUsersOnlineInit: userSize: " + userIds.length);
        }

        @Override
        protected Long[] getWatchedGroupIds() {
            return null;
        }

        @Override
        public void onUserOnline(long groupId, long userId) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Unlike the batch path, a single user coming online is re-clustered at once through
            // addMemberMarker's flag.
            GroupMember member = members.get(userId);
            if (member != null) {
                MemberLocation location = member.getLocation();
                if (location != null) {
                    addMemberMarker(member, location, true);
                }
            } else if (members.size() > 0) {
                PostSender.loadMembers(group, membersCallback);
            }
            updateActionBar();
        }

        @Override
        public void onRouteRemoved(long groupId, Route route) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Removes the model, its visible flag, its polylines and its cluster attachment in one
            // call.
            removeRoute(route);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onDrawingRemoved(long groupId, Drawing drawing) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            removeDrawing(drawing);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onPinRemoved(long groupId, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            removePin(pin, true);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        protected Long[] getWatchedUserIds() {
            // Only the app user's id is returned.
            return new Long[]{currentUser.getId()};
        }

        @Override
        public void onReconnected() {
            // After a reconnect the four data sets are loaded again. The callbacks compare each
            // result with the stored maps, so unchanged items keep their markers.
            PostSender.loadMembers(group, membersCallback);
            ChannelService.loadPins(currentUser, null, pinsCallback);
            ChannelService.loadDrawings(currentUser, null, drawingsCallback);
            ChannelService.loadRoutes(currentUser, null, routesCallback);
        }

        @Override
        public void onRouteUpdated(long groupId, Route route) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Removing first drops the old polylines and cluster attachment, so putRoute draws
            // again from the updated points and colour.
            removeRoute(route);
            putRoute(route, false, true);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onDrawingUpdated(long groupId, Drawing drawing) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Drawings are replaced the same way, so the overlay is rebuilt with the new corners
            // and image.
            removeDrawing(drawing);
            putDrawing(drawing, false, true);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        @Override
        public void onPinUpdated(long groupId, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            Logger.checkMainThread();
            // Pins are updated in place rather than removed. The existing marker item gets the new
            // pin and position, which keeps its selection styling.
            updatePinMarker(pin, pin.getPosition(), true, true);
            // Attaches the updated pin to its owner's member cluster item.
            addPinToCluster(pin);
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
            // If the pin panel is open it is redrawn with the new pin and comments. It may be
            // showing a different pin.
            if (!pinPanel.isHidden()) {
                pinPanel.updatePin(pin, members.values());
                pinPanel.updateComments(pin, members.values());
            }
        }
    };

    // Toggles the blinking state of member markers every 2.5 seconds.
    Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the blink tick. onResume queues the first one, and onPause removes
            // pending ones, which stops the loop.
            if (msg.what == 1) {
                blinkOn = !blinkOn;
                if (memberClusterManager != null) {
                    // Iterates over a copy because entries are removed inside the loop.
                    for (Map.Entry<Long, MemberLocation> entry : new HashMap<>(memberLocations).entrySet()) {
                        long id = entry.getKey();
                        ClusterMember item = memberMarkers.get(id);
                        float speed = entry.getValue().getSpeed();
                        if (item != null) {
                            boolean showing = blinkOn;
                            boolean changed = false;
                            // A negative speed shows the marker without blinking and drops the
                            // entry, so later ticks leave the marker alone. Example: speed -1
                            // while blinkOn is true calls setStatus(-1, false).
                            if (speed < 0.0F) {
                                memberLocations.remove(id);
                                showing = false;
                            }
                            // updateItem runs only when the speed or the blinking state changed,
                            // so members whose state did not change cause no redraw.
                            if (item.getSpeed() != speed || item.isBlinking() != showing) {
                                changed = true;
                            }
                            item.setStatus(speed, showing);
                            if (changed) {
                                memberClusterManager.updateItem(item);
                            }
                        }
                    }
                }

                // Clearing pending ticks before posting again keeps exactly one tick queued, even
                // if another message 1 was sent in the meantime.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 2500L);
            }
        }
    };

    /**
     * Pin panel: hides the action bar while the panel is open and, when it closes, hands control
     * back to whichever panel selectPin hid.
     */
    private SlidingPanelLayout.PanelSlideListener pinPanelListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onSlide(View view, float slideOffset) {
        }

        @Override
        public void onStateChanged(View view, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case EXPANDED:
                case ANCHORED:
                    // EXPANDED and ANCHORED share this branch, and both hide the action bar.
                    getActionBar().hide();
                    break;
                case DRAGGING:
                    break;
                case HIDDEN:
                    getActionBar().show();
                    // This runs only when no other panel is open. The cluster panel is reopened
                    // before the media panel and each flag is cleared when used. With neither
                    // reopen pending, the selection is cleared.
                    if (mediaPanel.isHidden() && clusterPanel.isHidden()) {
                        if (reopenClusterPanel) {
                            reopenClusterPanel = false;
                            clusterPanel.showPanel();
                            break;
                        }
                        if (reopenMediaPanel) {
                            reopenMediaPanel = false;
                            mediaPanel.showPanel();
                            break;
                        }
                        clearSelection();
                    }
                    break;
                default:
                    getActionBar().show();
                    break;
            }
        }
    };

    /**
     * Media panel: hides the bar only when fully expanded, unlike the pin panel, which also hides
     * it when anchored.
     */
    private SlidingPanelLayout.PanelSlideListener mediaPanelListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onSlide(View view, float slideOffset) {
        }

        @Override
        public void onStateChanged(View view, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case EXPANDED:
                    getActionBar().hide();
                    break;
                case DRAGGING:
                    break;
                case HIDDEN:
                    getActionBar().show();
                    // A pending reopen means the pin panel took over from this panel, so the
                    // selection the pin panel shows is kept.
                    if (!reopenMediaPanel) {
                        clearSelection();
                    }
                    break;
                default:
                    getActionBar().show();
                    break;
            }
        }
    };

    /**
     * Cluster panel: leaves the action bar alone. When hidden it either reopens the media panel or
     * clears the selection.
     */
    private SlidingPanelLayout.PanelSlideListener clusterPanelListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onSlide(View view, float slideOffset) {
        }

        @Override
        public void onStateChanged(View view, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    // A pending media reopen comes first and skips the selection clear.
                    if (reopenMediaPanel) {
                        reopenMediaPanel = false;
                        mediaPanel.showPanel();
                        break;
                    }
                    // A pending cluster reopen means the pin panel is showing a pin picked from
                    // this cluster, so the selection stays.
                    if (!reopenClusterPanel) {
                        clearSelection();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks from the pin detail panel.
     */
    private GroupPinSlidingUpPanel.PinListener pinListener = new GroupPinSlidingUpPanel.PinListener() {
        @Override
        public float getSpeed(long memberId) {
            // The speed lookup reads the realtime locations map through GroupViewFactory.
            return GroupViewFactory.getSpeed(memberLocations, memberId);
        }

        @Override
        public void onPinDelete(GroupPinSlidingUpPanel view, final Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Deletion starts only after the user confirms. The result callback checks isAdded
            // again because the request can finish after the fragment has left.
            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            GroupSync.deletePin(pin, new DeletePinCallback<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin deletedPin) {
                                    if (!isAdded())
                                        return;

                                    if (error == null) {
                                        // On success the pin is removed locally at once rather
                                        // than waiting for the realtime removal event. The flag
                                        // re-clusters the pin markers.
                                        removePin(deletedPin, true);
                                        mediaPanel.setData(currentUser, pins.values(),
                                                drawingFilter ? filteredDrawings : drawings.values(),
                                                routeFilter ? filteredRoutes : routes.values(),
                                                posts.values(), members.values());
                                        // The pin panel closes only if it still shows the deleted
                                        // pin.
                                        if (!pinPanel.isHidden()
                                                && pinPanel.getCurrentPin() != null
                                                && pinPanel.getCurrentPin().equals(deletedPin)) {
                                            pinPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(),
                                                getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onCommentDelete(GroupPinSlidingUpPanel view, Pin pin, PostComment comment) {
            // The panel's comment list is redrawn from the pin returned by the request.
            GroupSync.deleteComment(pin, comment, new DeleteCommentCallback<Pin, PostComment>() {
                @Override
                public void onResult(ApiError error, Pin updatedPin, PostComment deletedComment) {
                    if (!isAdded())
                        return;

                    if (error == null) {
                        pinPanel.updateComments(updatedPin, members.values());
                        AlertUtils.showSuccess(requireContext(),
                                getString(R.string.delete_comment_title),
                                getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(),
                                getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }

        @Override
        public void onMediaClick(GroupPinSlidingUpPanel view, Pin pin, Attachment[] attachments, Attachment selected) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // current stays -1 when selected is not in attachments, and that value is passed to
            // MediaViewerFragment unchanged.
            ArrayList<MediaItem> mediaList = new ArrayList<>();
            int current = -1;
            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];
                // The name comes from the pin's owner, so every item gets the same name, or null
                // when User.findById finds no user.
                User user = User.findById(pin.getUserId().longValue());
                String name = user != null ? user.getName() : null;
                String date = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm");
                // The title is the formatted creation time plus the item's position: the second of
                // five attachments ends with (2/5).
                String title = date + " (" + (i + 1) + "/" + attachments.length + ")";
                mediaList.add(new MediaItem(i, name, title, pin.getTitle(), pin.getPosition(), attachment, false));
                if (attachment.equals(selected)) {
                    current = i;
                }
            }
            // The viewer allows deletion only for pins whose group id matches this group.
            boolean allowDelete = pin.getGroupId().longValue() == group.getId();
            MediaViewerFragment.open(current, group, allowDelete, mediaList.toArray(new MediaItem[0]));
        }

        @Override
        public void onPinEdit(Pin pin) {
            Logger.checkMainThread();
        }

        @Override
        public void onCommentSelect(Pin pin, PostComment comment) {
        }

        @Override
        public boolean onCommentSubmit(GroupPinSlidingUpPanel view, Pin pin, String content, boolean reply) {
            Logger.checkMainThread();
            // Empty content returns false without a request. True means the comment was sent, not
            // that it was stored.
            if (isAdded() && content.length() != 0) {
                if (reply) {
                    // Replies go through GroupViewFactory, which updates the panel and has no
                    // error branch here. Top-level comments use GroupSync and show an error dialog
                    // on failure.
                    GroupViewFactory.addReply(requireContext(), pin, content, new GroupViewFactory.CommentCallback() {
                        @Override
                        public void onCommentAdded(Pin updatedPin, PostComment comment) {
                            Logger.checkMainThread();
                            pinPanel.updateComments(updatedPin, members.values());
                        }
                    });
                } else {
                    GroupSync.addComment(pin, content, new AddCommentCallback<Pin>() {
                        @Override
                        public void onResult(ApiError error, Pin updatedPin, PostComment comment) {
                            Logger.checkMainThread();
                            if (!isAdded())
                                return;

                            if (error == null) {
                                pinPanel.updateComments(updatedPin, members.values());
                            } else {
                                AlertUtils.showError(requireContext(),
                                        getString(R.string.msg_add_group_pin_comment_failed), error);
                            }
                        }
                    });
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPinShare(GroupPinSlidingUpPanel view, final Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // The share dialog receives the pin. When the user picks sharing, onShare opens the
            // system chooser with the pin's share URL as plain text.
            new GroupFragmentListener(requireContext(), scaler, group, currentUser, pin,
                    new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onPinSelect(GroupPinSlidingUpPanel view, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Opens the pin page rather than moving this map's camera.
            moveToPin(pin);
        }
    };

    private GroupClusterSlidingUpPanel.ClusterListener clusterListener = new GroupClusterSlidingUpPanel.ClusterListener() {
        @Override
        public void onClusterPinSelect(GroupClusterSlidingUpPanel view, Pin item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Opens the pin page, then closes the cluster list.
            moveToPin(item);
            clusterPanel.hidePanel();
        }

        @Override
        public boolean isPinSelected(long itemId) {
            return selectionManager.isPinSelected(itemId);
        }

        @Override
        public void onClusterPinShare(GroupClusterSlidingUpPanel view, final Pin item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            new GroupFragmentListener(requireContext(), scaler, group, currentUser, item,
                    new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, item.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onClusterPinDelete(GroupClusterSlidingUpPanel view, final Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            GroupSync.deletePin(pin, new DeletePinCallback<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin deletedPin) {
                                    if (!isAdded())
                                        return;

                                    if (error == null) {
                                        removePin(deletedPin, true);
                                        clusterPanel.removePinFromCluster(deletedPin);
                                        mediaPanel.setData(currentUser, pins.values(),
                                                drawingFilter ? filteredDrawings : drawings.values(),
                                                routeFilter ? filteredRoutes : routes.values(),
                                                posts.values(), members.values());
                                        if (!pinPanel.isHidden()
                                                && pinPanel.getCurrentPin() != null
                                                && pinPanel.getCurrentPin().equals(deletedPin)) {
                                            pinPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(),
                                                getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onClusterPinSelectHighlight(GroupClusterSlidingUpPanel view, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // The first tap selects the pin without opening a panel, because the state is null. A
            // tap on a pin that is already selected opens its panel anchored.
            boolean highlight = selectionManager.isPinSelected(pin.getId());
            selectPin(pin, false, highlight ? SlidingPanelLayout.PanelState.ANCHORED : null);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.checkMainThread();
            int id = view.getId();
            // Position button: does nothing until the app user has both a member record and a
            // marker.
            if (id == R.id.fl_position) {
                long userId = currentUser.getId();
                GroupMember member = members.get(userId);
                if (member == null || memberMarkers.get(userId) == null)
                    return;

                // While the app user is followed, taps toggle north-up. Otherwise the tap starts
                // following the app user and moves the camera with animation, without the member
                // popup.
                if (selectionManager.isMemberFollowed(userId)) {
                    setNorthUp(!isNorthUp());
                } else {
                    showMember(member, true, false);
                }
            } else if (id == R.id.fl_more) {
                mediaPanel.showPanel();
            } else if (id == R.id.fl_search_loc) {
                // With the search view visible, updateActionBar switches to the search title and
                // back button.
                locationSearchView.setVisibility(View.VISIBLE);
                updateActionBar();
            } else if (id == R.id.fl_map_switch) {
                toggleMapType();
            }
        }
    };

    /**
     * Callbacks from the media list panel. The post handlers are left empty.
     */
    private GroupMediaSlidingUpPanel.Listener mediaListener = new GroupMediaSlidingUpPanel.Listener() {
        @Override
        public void onSearchClick() {
            // The text search dialog reports back through textSearchListener.
            new GroupAddDialog(requireContext(), scaler, textSearchListener).show(getView());
        }

        @Override
        public void onCategoryClick(GroupMediaSlidingUpPanel view, CategoryItem item) {
            new GroupRouteSettingsDialog(requireContext(), scaler, savedState, item).show(getView());
        }

        @Override
        public void onPostClick(GroupMediaSlidingUpPanel view, Post item) {
        }

        @Override
        public void onRouteEdit(GroupMediaSlidingUpPanel view, Route item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Edits work on the stored route, looked up by id. Ids not in routes are ignored.
            Route route = routes.get(item.getId());
            if (route == null)
                return;

            // editingRoute makes submitRoute update instead of create, and lets onBackPressed show
            // the polylines hidden below again.
            editingRoute = route;
            clearSelection();

            // The route's own polylines are hidden while its points are edited in createRouteView.
            ArrayList<GeoPolyline> polylines = routePolylines.get(route.getId());
            if (polylines != null) {
                for (GeoPolyline polyline : polylines) {
                    polyline.setVisible(false);
                }
            }

            createRouteView.reset();
            // If Color.parseColor rejects the colour string, the exception is only printed and the
            // view keeps the colour that reset() left.
            try {
                createRouteView.setRouteColor(Color.parseColor(route.getColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // One pass fills the point array for the editor and the bounds used to frame the
            // route.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            ArrayList<LatLng> points = route.getPoints();
            LatLng[] array = new LatLng[points.size()];
            for (int i = 0; i < points.size(); i++) {
                builder.include(array[i] = points.get(i));
            }
            createRouteView.setRoutePoints(array);
            routeTitle = route.getTitle();

            // A plain assignment: it leaves points mode and clears the north-up and camera-moving
            // bits.
            mapFlags = FLAG_MODE_CREATE_ROUTE;
            updateActionBar();
            mediaPanel.hidePanel();

            if (map != null) {
                LatLngBounds bounds = builder.build();
                // Padding is a fifth of the smaller map side: a map view of 1080 by 1600 pixels
                // gives 1080 / 5 = 216 pixels.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }

        @Override
        public void onDrawingDelete(GroupMediaSlidingUpPanel view, Drawing item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Deletion works on the stored drawing. Ids not in drawings are ignored.
            final Drawing drawing = drawings.get(item.getId());
            if (drawing == null)
                return;

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_drawing_delete_title))
                    .setContentText(getString(R.string.alert_drawing_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            DrawingRemover.remove(drawing, new DeleteDrawingCallback<Drawing>() {
                                @Override
                                public void onResult(ApiError error, Drawing deletedDrawing) {
                                    if (!isAdded())
                                        return;

                                    if (error == null) {
                                        // On success, the drawing's model, visible flag, overlay
                                        // and cluster attachment are removed locally.
                                        removeDrawing(deletedDrawing);
                                        mediaPanel.setData(currentUser, pins.values(),
                                                drawingFilter ? filteredDrawings : drawings.values(),
                                                routeFilter ? filteredRoutes : routes.values(),
                                                posts.values(), members.values());
                                    } else {
                                        AlertUtils.showError(requireContext(),
                                                getString(R.string.msg_delete_group_drawing_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onPinDelete(GroupMediaSlidingUpPanel view, final Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            GroupSync.deletePin(pin, new DeletePinCallback<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin deletedPin) {
                                    if (!isAdded())
                                        return;

                                    if (error == null) {
                                        removePin(deletedPin, true);
                                        mediaPanel.setData(currentUser, pins.values(),
                                                drawingFilter ? filteredDrawings : drawings.values(),
                                                routeFilter ? filteredRoutes : routes.values(),
                                                posts.values(), members.values());
                                        if (!pinPanel.isHidden()
                                                && pinPanel.getCurrentPin() != null
                                                && pinPanel.getCurrentPin().equals(deletedPin)) {
                                            pinPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(),
                                                getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onPinClick(GroupMediaSlidingUpPanel view, Pin pin, Attachment attachment) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Tapping a pin in the list selects it without opening the pin panel, because the
            // state is null.
            selectPin(pin, false, null);
        }

        @Override
        public void onMediaClick(GroupMediaSlidingUpPanel view, Pin pin, Attachment selected, MediaEntry[] entries) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            ArrayList<MediaItem> mediaList = new ArrayList<>();
            int current = -1;
            for (int i = 0; i < entries.length; i++) {
                // Each entry has its own title, position and uploader id. The name stays null for
                // uploaders who are not in members.
                Attachment attachment = entries[i].getAttachment();
                String name = null;
                String date = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm");
                String title = date + " (" + (i + 1) + "/" + entries.length + ")";
                GroupMember member = members.get(entries[i].getUserId());
                if (member != null) {
                    name = member.getName();
                }
                mediaList.add(new MediaItem(i, name, title, entries[i].getTitle(), entries[i].getPosition(), attachment, false));
                if (attachment.equals(selected)) {
                    current = i;
                }
            }
            // Whether deletion is allowed depends on the pin passed in, not on the entries.
            boolean allowDelete = pin.getGroupId().longValue() == group.getId();
            MediaViewerFragment.open(current, group, allowDelete, mediaList.toArray(new MediaItem[0]));
        }

        @Override
        public void onFilterChanged(boolean mine, boolean visible, boolean activated, boolean today, long startDate, long endDate, ArrayList<String> categories) {
            // Stored so onCameraIdle keeps re-running the query after each camera move.
            visibleFilter = visible;
            // Runs all three queries with the new criteria. today arrives in its own parameter and
            // overrides the date range inside applyFilters.
            applyFilters(FILTER_ALL, mine, visibleFilter, activated, startDate, endDate, today, categories);
        }

        @Override
        public boolean isPinSelected(long itemId) {
            return selectionManager.isPinSelected(itemId);
        }

        @Override
        public Long getSelectedPinId() {
            return selectionManager.getSelectedPinId();
        }

        @Override
        public void onPostShare(GroupMediaSlidingUpPanel view, Post item) {
        }

        @Override
        public void onRouteShare(GroupMediaSlidingUpPanel view, Route item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            final Route route = routes.get(item.getId());
            if (route == null)
                return;

            new GroupFragmentListener(requireContext(), scaler, group, currentUser, route,
                    new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, route.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onDrawingShare(GroupMediaSlidingUpPanel view, Drawing item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            final Drawing drawing = drawings.get(item.getId());
            if (drawing == null)
                return;

            new GroupFragmentListener(requireContext(), scaler, group, currentUser, drawing,
                    new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawing_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, drawing.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.drawing_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onPinShare(GroupMediaSlidingUpPanel view, final Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            new GroupFragmentListener(requireContext(), scaler, group, currentUser, pin,
                    new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareUrl());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public boolean isPostFocused(long itemId) {
            return selectionManager.isPostFocused(itemId);
        }

        @Override
        public Long getFocusedRouteId() {
            return selectionManager.getFocusedRouteId();
        }

        @Override
        public void onPostEdit(GroupMediaSlidingUpPanel view, Post item) {
        }

        @Override
        public void onRouteSelect(GroupMediaSlidingUpPanel view, Route item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            Route route = routes.get(item.getId());
            if (route == null)
                return;

            long id = route.getId();
            // Selecting a focused route again unfocuses it. Otherwise focusRoute clears the other
            // selection and frames the route.
            if (selectionManager.isRouteFocused(id)) {
                deselectRoute(route);
            } else {
                focusRoute(route);
            }
        }

        @Override
        public void onDrawingSelect(GroupMediaSlidingUpPanel view, Drawing item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            Drawing drawing = drawings.get(item.getId());
            if (drawing == null)
                return;

            long id = drawing.getId();
            // The same toggle for drawings: a second select unfocuses, and the first one focuses
            // and frames.
            if (selectionManager.isDrawingFocused(id)) {
                deselectDrawing(drawing);
            } else {
                focusDrawing(drawing);
            }
        }

        @Override
        public void onPinSelect(GroupMediaSlidingUpPanel view, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Opens the pin page and closes the list.
            moveToPin(pin);
            mediaPanel.hidePanel();
        }

        @Override
        public boolean isRouteFocused(long itemId) {
            return selectionManager.isRouteFocused(itemId);
        }

        @Override
        public Long getFollowedMemberId() {
            return selectionManager.getFollowedMemberId();
        }

        @Override
        public void onPostDelete(GroupMediaSlidingUpPanel view, Post item) {
        }

        @Override
        public void onRouteDelete(GroupMediaSlidingUpPanel view, Route item) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Route deletion looks up the stored route, asks for confirmation, and removes it
            // locally on success.
            final Route route = routes.get(item.getId());
            if (route == null)
                return;

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_route_delete_title))
                    .setContentText(getString(R.string.alert_route_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            RouteRemover.delete(route, new DeleteRouteCallback<Route>() {
                                @Override
                                public void onResult(ApiError error, Route deletedRoute) {
                                    if (!isAdded())
                                        return;

                                    if (error == null) {
                                        removeRoute(deletedRoute);
                                        mediaPanel.setData(currentUser, pins.values(),
                                                drawingFilter ? filteredDrawings : drawings.values(),
                                                routeFilter ? filteredRoutes : routes.values(),
                                                posts.values(), members.values());
                                    } else {
                                        AlertUtils.showError(requireContext(),
                                                getString(R.string.msg_delete_group_route_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onPinHighlight(GroupMediaSlidingUpPanel view, Pin pin) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // As in the cluster panel: the first tap selects, and a tap on the selected pin
            // anchors its panel.
            boolean highlight = selectionManager.isPinSelected(pin.getId());
            selectPin(pin, false, highlight ? SlidingPanelLayout.PanelState.ANCHORED : null);
        }

        @Override
        public boolean isDrawingFocused(long itemId) {
            return selectionManager.isDrawingFocused(itemId);
        }

        @Override
        public void onDateFilterClick() {
            new DateRangeDialog(requireContext(), scaler, new DateRangeDialog.DateRangeCallback() {
                @Override
                public void onDateRangeSelected(long startDate, long endDate) {
                    Logger.checkMainThread();
                    if (!isAdded())
                        return;

                    // Replace the existing date filter.
                    FilterItem targetFilter = null;
                    // The loop stops at the first date item, so at most one is removed before the
                    // new one is added.
                    for (FilterItem filterItem : mediaPanel.getSearchItems()) {
                        if (filterItem.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                            targetFilter = filterItem;
                            break;
                        }
                    }
                    if (targetFilter != null) {
                        mediaPanel.removeFilter(targetFilter);
                    }

                    // The label is two MM.dd values joined by a dash. The item keeps the raw
                    // millisecond range for the query.
                    String start = DateFormatter.format(startDate, "MM.dd");
                    String end = DateFormatter.format(endDate, "MM.dd");
                    mediaPanel.addFilter(new FilterItem(start + "-" + end, startDate, endDate, true, true));
                    // Re-reads every filter item from the panel and queries all three types.
                    refreshSearchFilters(FILTER_ALL);
                }
            }).show(getView());
        }

        @Override
        public void onPostComment(GroupMediaSlidingUpPanel view, Post item) {
        }

        @Override
        public Long getFocusedDrawingId() {
            return selectionManager.getFocusedDrawingId();
        }
    };

    private GroupAddDialog.TextSearchListener textSearchListener = new GroupAddDialog.TextSearchListener() {
        @Override
        public void onTextSubmitted(String search) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // The search text becomes a checked filter item, and refreshSearchFilters sends its
            // title as a tag.
            mediaPanel.addFilter(new FilterItem(search, true, true));
            refreshSearchFilters(FILTER_ALL);
        }
    };

    private MembersCallback<Group2, GroupMember> membersCallback = new MembersCallback<Group2, GroupMember>() {
        @Override
        public void onResult(ApiError error, Group2 loadedGroup, ArrayList<GroupMember> memberList) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // Errors are ignored, and the previous member data stays.
            if (error == null) {
                refreshMembers(memberList);
            }
        }
    };

    private PinsCallback<User> pinsCallback = new PinsCallback<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Pin> pinList) {
            if (!isAdded())
                return;

            // The full list has just replaced pins, so an active pin filter is run again to narrow
            // it.
            if (error == null) {
                refreshPins(pinList);
            }

            if (pinFilter) {
                refreshSearchFilters(FILTER_PINS);
            }
        }
    };

    private RoutesCallback<User> routesCallback = new RoutesCallback<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Route> routeList) {
            if (!isAdded())
                return;

            if (error == null) {
                refreshRoutes(routeList);
            }

            // Route results are written into routes. With a route filter active, the filtered list
            // is queried again, since mediaPanel shows that list.
            if (routeFilter) {
                refreshSearchFilters(FILTER_ROUTES);
            }
        }
    };

    private DrawingsCallback<User> drawingsCallback = new DrawingsCallback<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Drawing> drawingList) {
            if (!isAdded())
                return;

            if (error == null) {
                refreshDrawings(drawingList);
            }

            if (drawingFilter) {
                refreshSearchFilters(FILTER_DRAWINGS);
            }
        }
    };

    /**
     * Receives filtered pin queries. It replaces pins with the result but does not filter again,
     * since filtering from here would start yet another pin query for each result.
     */
    private PinsCallback<User> pinsRefreshCallback = new PinsCallback<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Pin> pinList) {
            if (!isAdded())
                return;

            if (error == null) {
                refreshPins(pinList);
            }
        }
    };

    private RoutesCallback<User> routesLoadCallback = new RoutesCallback<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Route> routeList) {
            if (!isAdded())
                return;

            if (error == null) {
                // Appends to the list that applyFilters cleared. The routes map and the polylines
                // stay unchanged.
                filteredRoutes.addAll(routeList);
                refreshSearchRoutes(routeList);
            }
        }
    };

    private DrawingsCallback<User> drawingsLoadCallback = new DrawingsCallback<User>() {
        @Override
        public void onResult(ApiError error, User user, ArrayList<Drawing> drawingList) {
            if (!isAdded())
                return;

            if (error == null) {
                // Drawing results are also appended to filteredDrawings only.
                filteredDrawings.addAll(drawingList);
                refreshSearchDrawings(drawingList);
            }
        }
    };

    private MapController.MapClickListener mapClickListener = new MapController.MapClickListener() {
        @Override
        public void onMapClick(LatLng position) {
            Logger.checkMainThread();
            ConsoleLog.log(TAG, "onMapClick: " + position);
            // A pending reopen means the pin panel was opened from another panel, so that panel
            // and the selection are left alone.
            if (!reopenMediaPanel && !reopenClusterPanel) {
                clearSelection();
            }

            if (!reopenMediaPanel) {
                mediaPanel.hidePanel();
            }

            if (!reopenClusterPanel) {
                clusterPanel.hidePanel();
            }

            // Every map tap closes the pin panel and removes the search marker.
            pinPanel.hidePanel();

            clearSearchMarker();
        }
    };

    private MapController.CameraMoveListener cameraMoveStartListener = new MapController.CameraMoveListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            Logger.checkMainThread();
            // 1: the move was started by a user gesture
            if (reason == 1) {
                // Gesture moves freeze the selection, mark the camera as moving, hide the bar and
                // leave compass mode. Moves started any other way change nothing here.
                freezeSelection();
                mapFlags |= FLAG_CAMERA_MOVING;
                updateActionBar();
                if (map != null)
                    map.setCompassMode(false);
            } else if (isNorthUp()) {
            }
        }
    };

    private MapController.CameraIdleListener cameraIdleListener = new MapController.CameraIdleListener() {
        @Override
        public void onCameraIdle() {
            Logger.checkMainThread();
            // Pins are re-clustered once the camera settles, because ClusterPinsTask uses the
            // visible region and the zoom.
            refreshPinClusters();
            mapFlags &= ~FLAG_CAMERA_MOVING;
            // updateActionBar is skipped while north-up is on.
            if (!isNorthUp())
                updateActionBar();

            // Runs the visible-region pin filter again for the new bounds.
            if (visibleFilter) {
                refreshSearchFilters(FILTER_ALL);
            }
        }
    };

    private MapController.MarkerClickListener markerClickListener = new MapController.MarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The pin manager gets the marker first. If neither manager handles it, false lets the
            // map's default behaviour run.
            return pinClusterManager != null && pinClusterManager.onMarkerClick(marker)
                    || memberClusterManager != null && memberClusterManager.onMarkerClick(marker);
        }
    };

    private ClusterManager.ClusterClickListener<ClusterMember> clusterClickListener = new ClusterManager.ClusterClickListener<ClusterMember>() {
        @Override
        public boolean onClusterClick(Cluster<ClusterMember> cluster) {
            ConsoleLog.log(TAG, "onClusterClick: " + cluster);
            // Taps on clusters are swallowed outside points mode, for example while drawing or
            // editing a route.
            if ((mapFlags & FLAG_MODE_POINTS) != FLAG_MODE_POINTS) {
                return true;
            }

            clearSelection();

            ArrayList<Pin> items = new ArrayList<>();
            // Only items that carry a pin are listed. A cluster of members alone opens no panel,
            // but still clears the selection and closes the other panels.
            for (ClusterMember item : cluster.getItems()) {
                if (item.getPin() != null) {
                    items.add(item.getPin());
                }
            }

            if (items.size() > 0) {
                clusterPanel.updateClusters(group, currentUser, items, members.values());
                clusterPanel.showPanel();
            }

            mediaPanel.hidePanel();
            pinPanel.hidePanel();
            return true;
        }
    };

    private ClusterManager.ClusterItemClickListener<ClusterMember> clusterItemClickListener = new ClusterManager.ClusterItemClickListener<ClusterMember>() {
        @Override
        public boolean onClusterItemClick(ClusterMember item) {
            ConsoleLog.log(TAG, "onClusterItemClick: " + item);
            if ((mapFlags & FLAG_MODE_POINTS) != FLAG_MODE_POINTS) {
                return true;
            }

            // Member items follow the member without animation and open the member popup. Pin
            // items select the pin and open its panel collapsed.
            switch (item.type) {
                case TYPE_MEMBER:
                    showMember(item.member, false, true);
                    break;
                case TYPE_PIN:
                    selectPin(item.getPin(), false, SlidingPanelLayout.PanelState.COLLAPSED);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private MapController.InfoWindowAdapter infoWindowAdapter = new MapController.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returns a view only for a member marker that has a pin, drawing or route attached.
            // null leaves the map's default info window.
            Logger.checkMainThread();
            if (pinClusterManager != null && memberClusterManager != null) {
                LinkedHashMap<ClusterMember, Object> items = pinClusterManager.getMarkerItems(marker);
                // Member items are added after the pin items, and the LinkedHashMap keeps that
                // order for the loop.
                items.putAll(memberClusterManager.getMarkerItems(marker));
                for (Map.Entry<ClusterMember, Object> entry : items.entrySet()) {
                    ClusterMember item = entry.getKey();
                    Object data = entry.getValue();
                    // The first member entry with data decides the view, and later entries are not
                    // looked at.
                    if (item.type == ClusterMember.ItemType.TYPE_MEMBER && data != null) {
                        ClusterItemView view;
                        if (data instanceof Pin) {
                            Pin pinData = (Pin) data;
                            view = new ClusterItemView(requireContext(), pinData, new ClusterItemView.ItemListener<Pin>() {
                                @Override
                                public void onItemClick(ClusterItemView itemView, Pin pin) {
                                    selectPin(pin, false, SlidingPanelLayout.PanelState.COLLAPSED);
                                }

                                @Override
                                public void onItemLongClick(ClusterItemView itemView, Pin pin) {
                                    // Long press and delete both detach the pin from the member's
                                    // cluster item. Neither deletes the pin on the server.
                                    removePinFromCluster(pin);
                                }

                                @Override
                                public void onItemDelete(ClusterItemView itemView, Pin pin) {
                                    removePinFromCluster(pin);
                                }
                            });
                        } else if (data instanceof Drawing) {
                            final Drawing drawingData = (Drawing) data;
                            view = new ClusterItemView(requireContext(), drawingData, new ClusterItemView.ItemListener<Drawing>() {
                                @Override
                                public void onItemClick(ClusterItemView itemView, Drawing drawing) {
                                    focusDrawing(drawingData);
                                }

                                @Override
                                public void onItemLongClick(ClusterItemView itemView, Drawing drawing) {
                                    removeDrawingFromCluster(drawing);
                                }

                                @Override
                                public void onItemDelete(ClusterItemView itemView, Drawing drawing) {
                                    removeDrawingFromCluster(drawing);
                                }
                            });
                        } else {
                            // Data of any other type moves on to the next entry.
                            if (!(data instanceof Route)) {
                                continue;
                            }
                            final Route routeData = (Route) data;
                            view = new ClusterItemView(requireContext(), routeData, new ClusterItemView.ItemListener<Route>() {
                                @Override
                                public void onItemClick(ClusterItemView itemView, Route route) {
                                    focusRoute(routeData);
                                }

                                @Override
                                public void onItemLongClick(ClusterItemView itemView, Route route) {
                                    removeRouteFromCluster(route);
                                }

                                @Override
                                public void onItemDelete(ClusterItemView itemView, Route route) {
                                    removeRouteFromCluster(route);
                                }
                            });
                        }
                        // The view is scaled like the other layouts before the map shows it.
                        scaler.scale(view);
                        return view;
                    }
                }
            }
            return null;
        }
    };

    private SharingListener sharingListener = new SharingListener() {
        @Override
        public void onSharingStopped(ArrayList<Long> groupIds) {
            // The action bar is rebuilt for any sharing change. The toast appears only when this
            // group is among the ids.
            updateActionBar();
            if (groupIds.contains(group.getId())) {
                ToastHelper.makeText(requireContext(), getString(R.string.toast_sharing_stop), 0).show();
            }
        }

        @Override
        public void onSharingUpdated(HashMap<Long, SharingInfo> sharings) {
        }

        @Override
        public void onSharingStarted(ArrayList<Long> groupIds) {
            updateActionBar();
            if (groupIds.contains(group.getId())) {
                // ${GROUP_NAME} in the localized message is replaced by the group's name.
                String msg = getString(R.string.toast_sharing_add_8h).replace("${GROUP_NAME}", group.getName());
                ToastHelper.makeText(requireContext(), msg, 0).show();
            }
        }
    };

    private CreateRouteView.RouteEditListener routeCreateListener = new CreateRouteView.RouteEditListener() {
        @Override
        public void onRouteCancelled(CreateRouteView view) {
            // Cancelling route creation shows the location search view again.
            locationSearchView.setVisibility(View.VISIBLE);
            updateActionBar();
        }

        @Override
        public void onRouteEdited(CreateRouteView view, boolean pointSet) {
            updateActionBar();
        }

        @Override
        public void onRouteConfirmed(CreateRouteView view) {
            // After confirming, the camera moves back to the user's position when one is known.
            LatLng position = getCurrentPosition();
            if (position != null) {
                moveCameraTo(position, true);
            }
        }

        @Override
        public void onPinsToggled(CreateRouteView view, boolean showing) {
            // Showing adds markers for pins that have none. Hiding removes every pin marker
            // without re-clustering each time, and one refresh follows the loop.
            for (Pin pin : pins.values()) {
                if (showing) {
                    if (!pinMarkers.containsKey(pin.getId())) {
                        LatLng position = pin.getPosition();
                        if (position != null) {
                            addPinMarker(pin, position, false);
                        }
                    }
                    continue;
                }
                removePinMarker(pin, false);
            }
            refreshPinClusters();
        }
    };

    /**
     * Receives diffs from FeatureSelection and applies them to markers, overlays and polylines.
     * Each handler ends by refreshing the media panel's filters if that panel is open.
     */
    private FeatureSelection.Listener selectionListener = new FeatureSelection.Listener() {
        @Override
        public void onRoutesShownChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // Newly shown routes get a polyline unless they already have one.
            for (Long id : added) {
                if (routePolylines.get(id) == null) {
                    Route route = routes.get(id);
                    if (route != null) {
                        addRoutePolyline(route, true);
                    }
                }
            }
            for (Long id : removed) {
                // A route leaving the shown set keeps its polyline while selectionManager still
                // reports it visible.
                if (routePolylines.get(id) != null && !selectionManager.isRouteVisible(id)) {
                    Route route = routes.get(id);
                    if (route != null) {
                        hideRoutePolyline(route, true);
                    }
                }
            }

            if (!mediaPanel.isHidden())
                mediaPanel.updateFilters();
        }

        @Override
        public void onSelectionChanged(
                ArrayList<Long> addedMembers,
                ArrayList<Long> addedPins,
                ArrayList<Long> addedDrawings,
                ArrayList<Long> addedRoutes,
                ArrayList<Long> removedMembers,
                ArrayList<Long> removedPins,
                ArrayList<Long> removedDrawings,
                ArrayList<Long> removedRoutes) {
            boolean changed = false;
            // Newly selected pins are marked without animation. changed records whether the pins
            // need re-clustering.
            for (Long id : addedPins) {
                ClusterMember item = pinMarkers.get(id);
                if (item != null && !item.isMarked()) {
                    item.setAnimated(false);
                    pinClusterManager.setMarked(item, true);
                    changed = true;
                }
            }
            // Selected drawings get an overlay if they have none.
            for (Long id : addedDrawings) {
                if (drawingOverlays.get(id) == null) {
                    Drawing drawing = drawings.get(id);
                    if (drawing != null) {
                        addDrawingOverlay(drawing, false);
                    }
                }
            }
            // Selected routes are drawn in the secondary colour. Existing polylines are
            // recoloured, and routes without polylines get new ones.
            int color = getResources().getColor(R.color.dw_secondary);
            for (Long id : addedRoutes) {
                ArrayList<GeoPolyline> polylines = routePolylines.get(id);
                if (polylines != null) {
                    for (GeoPolyline polyline : polylines) {
                        polyline.setColor(color);
                    }
                    continue;
                }
                Route route = routes.get(id);
                if (route != null) {
                    addRoutePolyline(route, false);
                }
            }
            // A removed pin's item is reset only if the pin is no longer selected. The mark is
            // cleared in both cases.
            for (Long id : removedPins) {
                ClusterMember item = pinMarkers.get(id);
                if (item != null && item.isMarked()) {
                    if (!selectionManager.isPinSelected(id)) {
                        item.reset();
                        changed = true;
                    }
                    pinClusterManager.setMarked(item, false);
                }
            }
            // An overlay is kept while its drawing is still focused.
            for (Long id : removedDrawings) {
                if (drawingOverlays.get(id) != null && !selectionManager.isDrawingFocused(id)) {
                    Drawing drawing = drawings.get(id);
                    if (drawing != null) {
                        removeDrawingOverlay(drawing, false);
                    }
                }
            }
            for (Long id : removedRoutes) {
                ArrayList<GeoPolyline> polylines = routePolylines.get(id);
                if (polylines != null) {
                    Route route = routes.get(id);
                    if (route != null) {
                        // A route that is still focused returns to its own colour and keeps its
                        // polylines. Otherwise its polylines are removed.
                        if (selectionManager.isRouteFocused(id)) {
                            for (GeoPolyline polyline : polylines) {
                                polyline.setColor(Color.parseColor(route.getColor()));
                            }
                            continue;
                        }
                        hideRoutePolyline(route, false);
                    }
                }
            }

            // Pins are re-clustered at most once, and only when an item changed.
            if (changed)
                refreshPinClusters();
            if (!mediaPanel.isHidden())
                mediaPanel.updateFilters();
        }

        @Override
        public void onPinsEmphasisChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            boolean changed = false;
            // Emphasis follows the same add and remove rules as marking above, checked against
            // isPinHighlighted.
            for (Long id : added) {
                ClusterMember item = pinMarkers.get(id);
                if (item != null && !item.isEmphasized()) {
                    item.setAnimated(false);
                    pinClusterManager.setEmphasized(item, true);
                    changed = true;
                }
            }
            for (Long id : removed) {
                ClusterMember item = pinMarkers.get(id);
                if (item != null && item.isEmphasized()) {
                    if (!selectionManager.isPinHighlighted(id)) {
                        item.reset();
                        changed = true;
                    }
                    pinClusterManager.setEmphasized(item, false);
                }
            }

            if (changed)
                refreshPinClusters();
            if (!mediaPanel.isHidden())
                mediaPanel.updateFilters();
        }

        @Override
        public void onMembersFollowChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // Followed members' markers are emphasized, and unfollowed ones return to normal.
            for (Long id : added) {
                ClusterMember item = memberMarkers.get(id);
                if (item != null && !item.isEmphasized()) {
                    memberClusterManager.setEmphasized(item, true);
                }
            }
            for (Long id : removed) {
                ClusterMember item = memberMarkers.get(id);
                if (item != null && item.isEmphasized()) {
                    memberClusterManager.setEmphasized(item, false);
                }
            }
            // North-up is tied to following the app user, so it ends once the app user is no
            // longer followed.
            if (!selectionManager.isMemberFollowed(currentUser.getId()) && isNorthUp()) {
                setNorthUp(false);
            }

            if (!mediaPanel.isHidden())
                mediaPanel.updateFilters();
        }

        @Override
        public void onDrawingsShownChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // Shown drawings get an overlay with the sync flag set. Hidden ones lose it unless
            // still visible.
            for (Long id : added) {
                if (drawingOverlays.get(id) == null) {
                    Drawing drawing = drawings.get(id);
                    if (drawing != null) {
                        addDrawingOverlay(drawing, true);
                    }
                }
            }
            for (Long id : removed) {
                if (drawingOverlays.get(id) != null && !selectionManager.isDrawingVisible(id)) {
                    Drawing drawing = drawings.get(id);
                    if (drawing != null) {
                        removeDrawingOverlay(drawing, true);
                    }
                }
            }

            if (!mediaPanel.isHidden())
                mediaPanel.updateFilters();
        }
    };

    private DrawerView.DrawerListener drawerListener = new DrawerView.DrawerListener() {
        @Override
        public LatLng getPointAt(int x, int y) {
            // No screen-to-map mapping is provided: null is returned for every position.
            return null;
        }

        @Override
        public void onDrawingChanged(DrawerView view) {
        }

        @Override
        public void onUndoRedoChanged(boolean hasUndo, boolean hasRedo) {
            // The undo and redo buttons mirror the drawer's history.
            if (drawingToolbar != null) {
                drawingToolbar.setUndoEnabled(hasUndo);
                drawingToolbar.setRedoEnabled(hasRedo);
            }
        }
    };

    private DrawingController.GroupToolbarListener drawingToolListener = new DrawingController.GroupToolbarListener() {
        @Override
        public void onUndo() {
            // Undo and redo act only when the drawer reports history in that direction.
            if (drawerView != null && drawerView.hasUndo())
                drawerView.undo();
        }

        @Override
        public void onColorSelected(int color) {
            // Indexes 0 to 3 pick a pen colour in draw mode, and 4 switches to the eraser. Other
            // values are ignored.
            switch (color) {
                case 0:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_primary));
                    break;
                case 1:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_secondary));
                    break;
                case 2:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_danger));
                    break;
                case 3:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_safe));
                    break;
                case 4:
                    drawerView.setMode(DrawerView.DrawerMode.ERASER);
                    break;
            }
        }

        @Override
        public void onRedo() {
            if (drawerView != null && drawerView.hasRedo())
                drawerView.redo();
        }
    };

    private GroupLocationSearchView.SearchListener locationSearchListener = new GroupLocationSearchView.SearchListener() {
        @Override
        public void onLocationSelected(String name, LatLng latLng) {
            Logger.checkMainThread();
            if (!isAdded())
                return;

            // A picked place clears the selection, closes the search view and moves the camera
            // there with animation.
            clearSelection();
            locationSearchView.setVisibility(View.GONE);
            updateActionBar();
            moveCameraTo(latLng, true);
            // clearSearchMarker removes the old marker. The new item is picked up by the
            // refreshPinClusters call that follows.
            clearSearchMarker();
            searchMarkerItem = new ClusterMember(latLng);
            refreshPinClusters();
        }

        @Override
        public void onDismiss() {
            updateActionBar();
        }
    };

    /**
     * Does nothing when no badge is shown, so every result path can call it.
     */
    final void dismissLoading() {
        Logger.checkMainThread();
        BadgeView dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Selection changes come back through selectionListener, which restyles the map objects.
     */
    private void clearSelection() {
        Logger.checkMainThread();
        selectionManager.clearSelection();
    }

    /**
     * Called when a gesture starts moving the camera.
     */
    private void freezeSelection() {
        Logger.checkMainThread();
        selectionManager.freeze();
    }

    /**
     * Sends the edited points: it creates a route when editingRoute is null and updates that route
     * otherwise. On success it restores the pin markers, redraws, returns to points mode and
     * dismisses the badge that the confirm button showed.
     */
    private void submitRoute() {
        Logger.checkMainThread();
        // Example: colour 0xFF3366CC gives the hex string ff3366cc. Characters 2 to 7 are 3366cc,
        // so the result is #3366cc.
        String color = "#" + Integer.toHexString(createRouteView.getRouteColor()).substring(2, 8);
        String editTitle = getActionBar().getEditTitleText();
        // An empty title field falls back to its hint text.
        String title = editTitle.length() == 0 ? getActionBar().getEditTitleHintText() : editTitle;
        Route route = editingRoute;
        if (route == null) {
            PostSender.createRoute(group, title, null, null, color, createRouteView.getRoutePoints(),
                    new CreateRouteCallback<Group2>() {
                @Override
                public void onResult(ApiError error, Group2 routeGroup, Route createdRoute) {
                    Logger.checkMainThread();
                    if (!isAdded())
                        return;

                    if (error == null) {
                        // With anim true the new route is marked visible and drawn, and addItem
                        // attaches it to its member's cluster item.
                        putRoute(createdRoute, true, true);
                        mediaPanel.setData(currentUser, pins.values(),
                                drawingFilter ? filteredDrawings : drawings.values(),
                                routeFilter ? filteredRoutes : routes.values(),
                                posts.values(), members.values());
                        createRouteView.reset();
                        // Pin markers hidden during editing through onPinsToggled are added back
                        // before re-clustering.
                        for (Pin pin : pins.values()) {
                            if (!pinMarkers.containsKey(pin.getId())) {
                                LatLng position = pin.getPosition();
                                if (position != null) {
                                    addPinMarker(pin, position, false);
                                }
                            }
                        }
                        refreshPinClusters();
                        // Returns to points mode only on success. On failure route mode stays open
                        // with the points kept.
                        mapFlags = FLAG_MODE_POINTS;
                        updateActionBar();
                        dismissLoading();
                        AlertUtils.showSuccess(requireContext(),
                                getString(R.string.title_create_route),
                                getString(R.string.msg_create_route_success));
                    } else {
                        dismissLoading();
                        AlertUtils.showError(requireContext(),
                                getString(R.string.msg_create_route_failed), error);
                    }
                }
            });
        } else {
            RouteRemover.update(route, title, null, null, color, createRouteView.getRoutePoints(),
                    new UpdateRouteCallback<Route>() {
                @Override
                public void onResult(ApiError error, Route updatedRoute) {
                    Logger.checkMainThread();
                    if (!isAdded())
                        return;

                    if (error == null) {
                        // The existing polylines are recoloured, reshaped and shown again instead
                        // of being rebuilt.
                        if (editingRoute != null) {
                            ArrayList<GeoPolyline> polylines = routePolylines.get(editingRoute.getId());
                            if (polylines != null) {
                                for (GeoPolyline polyline : polylines) {
                                    polyline.setColor(Color.parseColor(updatedRoute.getColor()));
                                    polyline.setPoints(updatedRoute.getPoints());
                                    polyline.setVisible(true);
                                }
                            }
                        }
                        mediaPanel.setData(currentUser, pins.values(),
                                drawingFilter ? filteredDrawings : drawings.values(),
                                routeFilter ? filteredRoutes : routes.values(),
                                posts.values(), members.values());
                        createRouteView.reset();
                        for (Pin pin : pins.values()) {
                            if (!pinMarkers.containsKey(pin.getId())) {
                                LatLng position = pin.getPosition();
                                if (position != null) {
                                    addPinMarker(pin, position, false);
                                }
                            }
                        }
                        refreshPinClusters();
                        mapFlags = FLAG_MODE_POINTS;
                        updateActionBar();
                        dismissLoading();
                        AlertUtils.showSuccess(requireContext(),
                                getString(R.string.title_update_route),
                                getString(R.string.msg_update_route_success));
                    } else {
                        // On failure the hidden polylines are shown again and the link to the
                        // edited route is dropped.
                        ArrayList<GeoPolyline> polylines = routePolylines.get(editingRoute.getId());
                        if (polylines != null) {
                            for (GeoPolyline polyline : polylines) {
                                polyline.setVisible(true);
                            }
                        }
                        editingRoute = null;
                        dismissLoading();
                        AlertUtils.showError(requireContext(),
                                getString(R.string.msg_update_route_failed), error);
                    }
                }
            });
        }
    }

    /**
     * Returns the direction of (dx, dy) in degrees, measured clockwise from +x with y pointing up,
     * in [0, 360). Example: dx 1, dy 1 gives atan 45, negated to -45, then normalized to 315. dx
     * -1, dy 1 gives 45 plus 180, which is 225.
     */
    private double calculateBearing(double dx, double dy) {
        double a;
        // The axis cases avoid dividing by zero. dy is tested first, so dx 0 with dy 0 gives 0.
        if (dy == 0) {
            a = dx >= 0 ? 0 : 180;
        } else if (dx == 0) {
            a = dy >= 0 ? 270 : 90;
        } else {
            a = -(Math.atan(dy / dx) / Math.PI) * 180;
            if (!(dx > 0)) {
                a += 180;
            }
        }

        // Adding 360 before the modulo turns negative angles such as -45 into 315.
        a = (a + 360) % 360;

        return a;
    }

    // Rotation of the drawing image, derived from its corner points.
    private float calculateAngle(LatLng position1, LatLng position2, LatLng position3) {
        // Bearings of the first-to-third edge and of the first-to-second edge, with longitude as x
        // and latitude as y.
        float ab = (float) calculateBearing(position3.longitude - position1.longitude, position3.latitude - position1.latitude);
        float bc = (float) calculateBearing(position2.longitude - position1.longitude, position2.latitude - position1.latitude);

        // Rotating the second bearing by 270 aligns a perpendicular edge with the first one, so
        // both values estimate the same orientation.
        bc = (bc + 270) % 360;

        float diff = Math.abs(ab - bc);
        float combined = ab + bc;
        // The two bearings are averaged. When they lie 180 or more apart across the 0/360 seam,
        // 360 is added first. Example: 10 and 20 give 15, while 350 and 10 give (360 + 360) / 2 =
        // 360, the same direction as 0.
        if (diff < 180) {
            combined /= 2.0f;
        } else {
            combined += 360;
            combined /= 2.0f;
        }

        return combined;
    }

    /**
     * Creates at most one overlay per drawing id. It is sized by the geodesic lengths of the
     * drawing's edges, rotated by calculateAngle, and its image is loaded asynchronously.
     */
    private MapOverlay addDrawingOverlay(final Drawing drawing, boolean anim) {
        Logger.checkMainThread();
        if (drawing == null)
            throw new IllegalArgumentException("drawing == null");
        // Without a map nothing is stored and null is returned. initMapFunction draws visible
        // drawings later.
        if (map == null)
            return null;

        long drawingId = drawing.getId();
        MapOverlay overlay = drawingOverlays.get(drawingId);

        if (overlay == null) {
            LatLng position1 = drawing.getFirstPoint();
            LatLng position2 = drawing.getSecondPoint();
            LatLng position3 = drawing.getThirdPoint();
            float[] results = new float[1];
            final long id = drawingId;
            // Location.distanceBetween writes metres into results[0]. The casts truncate, so 12.9
            // m becomes 12.
            Location.distanceBetween(position1.latitude, position1.longitude, position2.latitude, position2.longitude, results);
            int width = (int) results[0];
            Location.distanceBetween(position1.latitude, position1.longitude, position3.latitude, position3.longitude, results);
            int height = (int) results[0];

            final OverlayOptions options = new OverlayOptions();
            options.setAnchor(0.5f, 0.5f);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The second and third points are opposite corners, so the centre of their bounds is
            // the overlay's centre.
            builder.include(position2);
            builder.include(position3);
            options.setPositionFromBounds(builder.build().center(), height, width);
            options.setBearing(calculateAngle(position1, position2, position3));
            ImageLoader.LoadCallback<ImageInfo, ImageView> loadCallback = new ImageLoader.LoadCallback<ImageInfo, ImageView>() {
                @Override
                public void onLoaded(ImageInfo image, ImageView imageView, Bitmap bitmap, boolean fromMemory) {
                    options.setImage(BitmapDescriptor.fromBitmap(bitmap));
                    // The loaded image replaces the overlay only if one is still registered for
                    // the id, so a drawing removed in the meantime is not drawn again.
                    MapOverlay current = drawingOverlays.get(id);
                    if (current != null) {
                        current.remove();
                        if (map != null) {
                            drawingOverlays.put(id, map.addOverlay(options));
                        }
                    }
                }

                @Override
                public void onFailed(ImageInfo image, ImageView imageView, boolean fromMemory) {
                }

                @Override
                public void onStart(ImageInfo image, ImageView imageView, boolean fromMemory) {
                }

                @Override
                public void onCancel(ImageInfo image, ImageView imageView, boolean fromMemory) {
                }
            };
            if (!imageLoader.load(drawing.getImage(), new ImageView(requireContext()), loadCallback, null)) {
                // Placeholder until the image is loaded.
                Bitmap dummy = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                options.setImage(BitmapDescriptor.fromBitmap(dummy));
            }
            overlay = map.addOverlay(options);
            drawingOverlays.put(id, overlay);
        }

        // anim marks the drawing as synced on a background TaskThread.
        if (anim) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setSynced(true);
                }
            }).start();
        }
        return overlay;
    }

    /**
     * Builds polylines once per route id. The colour is the secondary highlight while the route is
     * marked visible, and the route's own colour otherwise.
     */
    private ArrayList<GeoPolyline> addRoutePolyline(final Route route, boolean anim) {
        Logger.checkMainThread();
        if (route == null)
            throw new IllegalArgumentException("route == null");
        if (map == null)
            return null;

        long routeId = route.getId();
        if (routePolylines.get(routeId) == null) {
            int color;
            if (selectionManager.isRouteVisible(routeId)) {
                color = getResources().getColor(R.color.dw_secondary);
            } else {
                color = Color.parseColor(route.getColor());
            }

            ArrayList<LatLng> positions = route.getPoints();
            PolylineOptions options = new PolylineOptions();
            options.setWidth(9.0f);
            options.setColor(color);
            options.setClickable(true);
            for (LatLng point : positions) {
                // A point with either coordinate exactly 0 counts as a break. Example: A, B, (0,
                // 0), C, D gives polyline A-B and polyline C-D under the same id.
                if (point.latitude != 0 && point.longitude != 0) {
                    options.addPoint(point);
                    continue;
                }
                // A zero point splits the route into separate polylines.
                routePolylines.put(routeId, map.addPolyline(options));
                options = new PolylineOptions();
                options.setWidth(9.0f);
                options.setColor(color);
                options.setClickable(true);
            }
            routePolylines.put(routeId, map.addPolyline(options));
        }

        if (anim) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setSynced(true);
                }
            }).start();
        }
        // Returns every polyline stored for the id, or null when there was no map.
        return routePolylines.get(routeId);
    }

    /**
     * Turns the filter criteria into pin, route and drawing queries for the types selected by the
     * bits in types.
     */
    private void applyFilters(
            int types,
            boolean mine,
            boolean visible,
            boolean activated,
            long start,
            long end,
            boolean today,
            ArrayList<String> tags) {
        // Each criterion is Boolean.TRUE or null, and null leaves it out of the query, so a false
        // option filters nothing.
        Boolean yes = true;
        boolean fp = (types & FILTER_PINS) == FILTER_PINS;
        boolean fr = (types & FILTER_ROUTES) == FILTER_ROUTES;
        boolean fd = (types & FILTER_DRAWINGS) == FILTER_DRAWINGS;

        // -1 means no time criterion. today replaces any range with the start of the current day,
        // as DateFormatter parses it, up to now. A start without an end runs up to now.
        if (today) {
            start = DateFormatter.parse(DateFormatter.formatNow("yyyy-MM-dd"), "yyyy-MM-dd");
            end = System.currentTimeMillis();
        } else if (start > -1 && end == -1) {
            end = System.currentTimeMillis();
        }

        // Example: FILTER_ALL, visible true, no range and no tags make pinFilter true but
        // routeFilter and drawingFilter false, so mediaPanel shows the full route and drawing
        // maps.
        pinFilter     = fp && (mine || visible   || start > -1 || tags.size() > 0);
        routeFilter   = fr && (mine || activated || start > -1 || tags.size() > 0);
        drawingFilter = fd && (mine || activated || start > -1 || tags.size() > 0);

        // Cleared before the queries, so the load callbacks start from empty lists.
        filteredDrawings.clear();
        filteredRoutes.clear();

        if (fp) {
            PinQuery.Builder builder = new PinQuery.Builder();
            builder.setMine(mine ? yes : null);
            builder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            LatLngBounds bounds;
            // The visible-region criterion applies to pins only, and only when a map exists.
            if (visible && map != null) {
                bounds = map.getProjection().getVisibleRegion().bounds;
            } else {
                bounds = null;
            }
            builder.setBounds(bounds);
            builder.setTags(tags.toArray(new String[0]));
            PinQuery pinQuery = builder.build();
            // Pin results replace the pins map through pinsRefreshCallback.
            ChannelService.watchPins(currentUser, pinQuery, pinsRefreshCallback);
        }

        if (fr) {
            RouteQuery.Builder builder = new RouteQuery.Builder();
            builder.setMine(mine ? yes : null);
            builder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            builder.setTags(tags.toArray(new String[0]));
            builder.setActivated(activated ? yes : null);
            RouteQuery routeQuery = builder.build();
            // Route and drawing results only fill the filtered lists.
            ChannelService.watchRoutes(currentUser, routeQuery, routesLoadCallback);
        }

        if (fd) {
            DrawingQuery.Builder builder = new DrawingQuery.Builder();
            builder.setMine(mine ? yes : null);
            builder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            builder.setActivated(activated ? yes : null);
            DrawingQuery drawingQuery = builder.build();
            // The drawing query has no tag criterion.
            ChannelService.watchDrawings(currentUser, drawingQuery, drawingsLoadCallback);
        }
    }

    /**
     * Sets up the map once it is ready: camera, listeners, the two cluster managers, then markers,
     * overlays and polylines from data already loaded. The managers are built before the markers
     * because addPinMarker may call pinClusterManager.
     */
    private void initMapFunction(MapController map) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();

        // The built-in compass, zoom and toolbar controls are switched off.
        MapUiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);
        createRouteView.attachMap(mapView, map);

        // Restore the saved camera or start at the current position.
        CameraPosition position = savedCamera;
        if (position == null) {
            LatLng current = getCurrentPosition();
            // Without a known position, the camera starts at the fixed fallback coordinates at
            // zoom 8.
            LatLng latLng = current == null ? new LatLng(25.040038, 121.560245) : current;
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(latLng);
            builder.zoom(8.0f);
            position = builder.build();
        }
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));

        map.setOnMapClickListener(mapClickListener);
        map.setOnCameraMoveStartedListener(cameraMoveStartListener);
        map.setOnCameraIdleListener(cameraIdleListener);
        map.setOnMarkerClickListener(markerClickListener);
        map.setInfoWindowAdapter(infoWindowAdapter);

        pinClusterManager = new ClusterPinsView(requireContext(), map);
        pinClusterManager.setRenderer(new ClusterRenderer(requireContext(), map, pinClusterManager));
        pinClusterManager.setClusterClickListener(clusterClickListener);
        pinClusterManager.setItemClickListener(clusterItemClickListener);

        memberClusterManager = new ClusterPinsView(requireContext(), map);
        memberClusterManager.setRenderer(new ClusterRenderer(requireContext(), map, memberClusterManager, false));
        memberClusterManager.setClusterClickListener(clusterClickListener);
        memberClusterManager.setItemClickListener(clusterItemClickListener);

        // Only subscribed members get markers here. The app user's marker comes from
        // updateMemberLocation or from the online events.
        ArrayList<Long> membersIds = memberRepository.getSubscribedUserIds(group);
        for (GroupMember member : members.values()) {
            if (membersIds.contains(member.getId())) {
                MemberLocation location = member.getLocation();
                if (location != null) {
                    addMemberMarker(member, location, false);
                }
            }
        }
        refreshMemberClusters();

        for (Pin pin : pins.values()) {
            LatLng pinPosition = pin.getPosition();
            if (pinPosition != null) {
                addPinMarker(pin, pinPosition, false);
            }
        }
        refreshPinClusters();

        for (Drawing drawing : drawings.values()) {
            long id = drawing.getId();
            // Drawings and routes are drawn only if selectionManager marks them focused or
            // visible. selectionManager outlives the view.
            if (!selectionManager.isDrawingFocused(id) && !selectionManager.isDrawingVisible(id)) {
                continue;
            }
            addDrawingOverlay(drawing, false);
        }

        for (Route route : routes.values()) {
            long id = route.getId();
            if (!selectionManager.isRouteFocused(id) && !selectionManager.isRouteVisible(id)) {
                continue;
            }
            addRoutePolyline(route, false);
        }

        // Compass mode is set on the new map if north-up is on when the map becomes ready.
        if (isNorthUp()) {
            map.setCompassMode(true);
        }

        trace.log(TAG, "initMapFunction: memberSize(): " + members.values().size() + ", pinSize(): " + pins.size());
    }

    /**
     * Moves the camera to a point. With anim set and a zoom outside 11 to 19 it zooms to 15.
     * Otherwise it pans when the target is more than 1 unit away as GeoUtils.distanceBetween
     * measures it.
     */
    private void moveCameraTo(LatLng point, boolean anim) {
        Logger.checkMainThread();
        MapController map = this.map;
        if (map == null)
            return;

        CameraPosition camera = map.getCameraPosition();
        CameraUpdate cameraUpdate = null;
        MapController.CameraCallback callback = null;
        // Example: at zoom 8 with anim true the camera zooms to 15, and zoomingToPoint stays set
        // until the animation finishes or is cancelled. At zoom 14 it just pans.
        if (anim && (camera.zoom < 11.0f || camera.zoom > 19.0f)) {
            zoomingToPoint = true;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 15.0f);
            callback = new MapController.CameraCallback() {
                @Override
                public void onCancel() {
                    zoomingToPoint = false;
                }

                @Override
                public void onFinish() {
                    zoomingToPoint = false;
                }
            };
        } else if (!zoomingToPoint && GeoUtils.distanceBetween(camera.target, point) > 1.0) {
            // Pans are skipped while a zoom animation runs, and for targets within the 1-unit
            // distance.
            cameraUpdate = CameraUpdateFactory.newLatLng(point);
        }

        if (cameraUpdate != null) {
            if (callback != null) {
                this.map.animateCamera(cameraUpdate, callback);
            } else {
                this.map.animateCamera(cameraUpdate);
            }
        }
    }

    private void deselectRoute(Route route) {
        Logger.checkMainThread();
        if (route == null)
            return;

        long id = route.getId();
        selectionManager.unfocusRoute(id);
    }

    /**
     * Stores the route and decides whether to draw it: new (anim) or own routes are marked visible
     * and drawn, and others only if already visible.
     */
    private void putRoute(Route route, boolean anim, boolean addItem) {
        Logger.checkMainThread();
        if (route == null)
            throw new IllegalArgumentException("route == null");

        long id = route.getId();
        routes.put(id, route);

        boolean own = route.isOwn();
        if (!anim && !own) {
            if (selectionManager.isRouteVisible(id)) {
                addRoutePolyline(route, false);
            }
        } else {
            selectionManager.setRouteVisible(id, true);
            // The sync flag is set only for new routes the user does not own.
            addRoutePolyline(route, anim && !own);
        }

        if (addItem) {
            addRouteToCluster(route);
        }
    }

    private void removeDrawingFromCluster(Drawing drawing) {
        Logger.checkMainThread();
        if (drawing == null)
            throw new IllegalArgumentException("drawing == null");

        if (map != null && memberClusterManager != null) {
            // A drawing belongs to the cluster item of the member who made it. Without that
            // member's marker nothing happens.
            ClusterMember item = memberMarkers.get(drawing.getMemberId());
            if (item != null) {
                memberClusterManager.removeDrawing(item, drawing);
            }
        }
    }

    /**
     * Same rules as putRoute, with addObject in the place of anim.
     */
    private void putDrawing(Drawing drawing, boolean addObject, boolean addItem) {
        Logger.checkMainThread();
        if (drawing == null)
            throw new IllegalArgumentException("drawing == null");

        long id = drawing.getId();
        drawings.put(id, drawing);

        boolean own = drawing.isOwn();
        if (!addObject && !own) {
            if (selectionManager.isDrawingVisible(id)) {
                addDrawingOverlay(drawing, false);
            }
        } else {
            selectionManager.setDrawingVisible(id, true);
            addDrawingOverlay(drawing, addObject && !own);
        }

        if (addItem) {
            addDrawingToCluster(drawing);
        }
    }

    private void updateMemberLocation(GroupMember member, MemberLocation location) {
        Logger.checkMainThread();
        if (member == null)
            throw new IllegalArgumentException("member == null");
        if (location == null)
            throw new IllegalArgumentException("location == null");
        if (map == null)
            return;

        long id = member.getId();
        ClusterMember item = memberMarkers.get(id);
        // An existing marker just moves, and the re-cluster below picks up the new position.
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (item != null) {
            item.setPosition(position);
        } else {
            // Only the app user and subscribed members get a marker.
            if (currentUser.getId() != id && !memberRepository.getSubscribedUserIds(group).contains(id)) {
                return;
            }
            addMemberMarker(member, location, false);
        }
        refreshMemberClusters();
        // A followed member pulls the camera along without animation.
        if (selectionManager.isMemberFollowed(id)) {
            moveCameraTo(position, false);
        }
    }

    /**
     * Creates at most one marker item per member, with speed -1 and no blinking. flag re-clusters
     * at once, while false leaves it to the caller's batch refresh.
     */
    private void addMemberMarker(GroupMember member, MemberLocation location, boolean flag) {
        Logger.checkMainThread();
        if (member == null)
            throw new IllegalArgumentException("member == null");
        if (location == null)
            throw new IllegalArgumentException("location == null");
        if (map == null)
            return;

        long id = member.getId();
        if (memberMarkers.get(id) == null) {
            ClusterMember item = new ClusterMember(member, new LatLng(location.getLatitude(), location.getLongitude()), -1f, false);
            memberMarkers.put(id, item);
            if (flag) {
                refreshMemberClusters();
            }
        }
    }

    private void removeMemberMarker(GroupMember member, boolean flag) {
        Logger.checkMainThread();
        if (member == null)
            throw new IllegalArgumentException("member == null");
        if (map == null)
            return;

        long id = member.getId();
        // Only a marker that existed triggers the unfollow and the re-cluster.
        if (memberMarkers.remove(id) != null) {
            if (selectionManager.isMemberFollowed(id)) {
                selectionManager.unfollowMember(id);
            }
            if (flag) {
                refreshMemberClusters();
            }
        }
    }

    private void showMember(GroupMember member, boolean anim, boolean flag) {
        Logger.checkMainThread();
        if (member == null)
            return;

        long id = member.getId();
        // Follows the member first, so selectionListener emphasizes the marker even when no
        // position is known.
        selectionManager.followMember(id);

        MemberLocation location = memberLocations.get(id);
        // The realtime location comes first, and the member's stored location is the fallback.
        if (location != null || (location = member.getLocation()) != null) {
            LatLng position = location.toLatLng();
            if (position != null) {
                moveCameraTo(position, anim);
            }
        }

        // Every open panel is closed so the map is fully visible.
        if (!pinPanel.isHidden()) {
            pinPanel.hidePanel();
        }

        if (!mediaPanel.isHidden()) {
            mediaPanel.hidePanel();
        }

        if (!clusterPanel.isHidden()) {
            clusterPanel.hidePanel();
        }

        // flag shows the member popup. The position button passes false, and marker taps pass
        // true.
        if (flag) {
            new MemberPopup(requireContext(), scaler).show(getView(), member, null);
        }
    }

    /**
     * Copies the current camera, points it at the pin and opens PinMapFragment with it.
     */
    private void moveToPin(Pin pin) {
        CameraPosition.Builder builder = new CameraPosition.Builder(map.getCameraPosition());
        builder.target(pin.getPosition());
        CameraPosition camera = builder.build();
        PinMapFragment.open(group, pin, camera);
    }

    /**
     * Adds at most one marker item per pin id and restores its selection styling: selected pins
     * are emphasized and highlighted pins are marked.
     */
    private void addPinMarker(Pin pin, LatLng position, boolean refresh) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");
        if (position == null)
            throw new IllegalArgumentException("position == null");
        if (map == null)
            return;

        long id = pin.getId();
        if (pinMarkers.get(id) == null) {
            ClusterMember item = new ClusterMember(pin, position);
            if (selectionManager.isPinSelected(id)) {
                item.setAnimated(false);
                pinClusterManager.setEmphasized(item, true);
            }
            if (selectionManager.isPinHighlighted(id)) {
                item.setAnimated(false);
                pinClusterManager.setMarked(item, true);
            }
            pinMarkers.put(id, item);
            // refresh false lets batch callers re-cluster once after adding many pins.
            if (refresh) {
                refreshPinClusters();
            }
        }
    }

    /**
     * Replaces the stored pin and the pin on its marker item, and can move and redraw the item. If
     * the pin has no marker, one is created. Nothing happens before the pin cluster manager
     * exists.
     */
    private void updatePinMarker(Pin pin, LatLng position, boolean reposition, boolean refreshItem) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");
        if (position == null)
            throw new IllegalArgumentException("position == null");

        if (map != null && pinClusterManager != null) {
            long id = pin.getId();
            pins.remove(id);
            pins.put(id, pin);

            ClusterMember item = pinMarkers.get(id);
            if (item != null) {
                item.setPin(pin);
                if (reposition) {
                    item.setPosition(position);
                }
                if (refreshItem) {
                    pinClusterManager.updateItem(item);
                }
            } else {
                addPinMarker(pin, position, false);
            }

            refreshPinClusters();
        }
    }

    private void removePinMarker(Pin pin, boolean flag) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");
        if (map == null)
            return;

        long id = pin.getId();
        // A selected pin that loses its marker is deselected and its temporary overlay dropped.
        if (pinMarkers.remove(id) != null) {
            if (selectionManager.isPinSelected(id)) {
                selectionManager.deselectPin(id);
                disposeTempOverlay();
            }
            if (flag) {
                refreshPinClusters();
            }
        }
    }

    /**
     * Selects the pin. For a state that is neither null nor HIDDEN it shows the pin panel, hiding
     * the media and cluster panels and setting their reopen flags.
     */
    private void selectPin(Pin pin, boolean anim, SlidingPanelLayout.PanelState state) {
        Logger.checkMainThread();
        if (pin == null)
            return;

        long id = pin.getId();
        selectionManager.selectPin(id);

        LatLng position = pin.getPosition();
        // The camera moves when asked to animate or when the pin is off screen.
        if (position != null && (anim || isPositionOffscreen(position))) {
            moveCameraTo(position, anim);
        }

        if (state != null && state != SlidingPanelLayout.PanelState.HIDDEN) {
            pinPanel.showPin(pin, members.values(), state);
            if (!mediaPanel.isHidden()) {
                reopenMediaPanel = true;
                mediaPanel.hidePanel();
            }
            if (!clusterPanel.isHidden()) {
                reopenClusterPanel = true;
                clusterPanel.hidePanel();
            }
        }
    }

    /**
     * Stores the pin. addMarker adds a map marker, with refresh deciding whether to re-cluster,
     * and addItem attaches the pin to its owner's member item.
     */
    private void putPin(Pin pin, boolean addMarker, boolean addItem, boolean refresh) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");

        pins.put(pin.getId(), pin);

        if (addMarker) {
            LatLng position = pin.getPosition();
            if (position != null) {
                addPinMarker(pin, position, refresh);
            }
        }

        if (addItem) {
            addPinToCluster(pin);
        }
    }

    /**
     * Compares a full drawing list with the stored map: new ids are added, stored ids absent from
     * the list are removed, and stored ids keep their existing object. Example: stored {1, 2} and
     * list {2, 3} add 3 and remove 1.
     */
    private void refreshDrawings(ArrayList<Drawing> drawingList) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        if (drawingList == null)
            throw new IllegalArgumentException("drawings == null");

        HashMap<Long, Drawing> cloned = new HashMap<>(drawings);
        for (Drawing drawing : drawingList) {
            if (cloned.remove(drawing.getId()) == null) {
                putDrawing(drawing, false, false);
            }
        }
        for (Drawing drawing : cloned.values()) {
            removeDrawing(drawing);
        }

        mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        trace.log(TAG, "refreshDrawingsView: drawingSize(): " + drawingList.size());
    }

    /**
     * Creates and opens the fragment. user and group are set as plain fields, and reopenMediaPanel
     * makes the media panel open when the view is first created.
     */
    public static void show(boolean addToBackStack, User user, Group2 group) {
        GroupMapFragment2 fragment = new GroupMapFragment2();
        fragment.currentUser = user;
        fragment.group = group;
        fragment.reopenMediaPanel = true;
        FragmentNavigator.getInstance().open(fragment, addToBackStack);
    }

    /**
     * A position counts as on screen when its projected x lies within the map width and its y
     * passes a check offset by the map view's on-screen top. With no map or no projected point, it
     * counts as off screen.
     */
    private boolean isPositionOffscreen(LatLng position) {
        int[] location = {0, 0};
        mapView.getLocationOnScreen(location);
        MapController map = this.map;
        boolean offscreen = true;
        if (map != null) {
            Point point = map.getProjection().toScreenLocation(position);
            if (point != null) {
                int x = point.x;
                if (x >= 0 && x <= mapView.getWidth()) {
                    int y = point.y;
                    if (location[1] + y >= 0 && y - location[1] <= mapView.getHeight()) {
                        offscreen = false;
                    }
                }
            }
        }
        return offscreen;
    }

    private void removeRouteFromCluster(Route route) {
        Logger.checkMainThread();
        if (route == null)
            throw new IllegalArgumentException("route == null");

        // Routes are detached from their member's cluster item, found by memberId.
        if (map != null && memberClusterManager != null) {
            ClusterMember item = memberMarkers.get(route.getMemberId());
            if (item != null) {
                memberClusterManager.removeRoute(item, route);
            }
        }
    }

    private void hideRoutePolyline(final Route route, boolean anim) {
        Logger.checkMainThread();
        if (route == null)
            throw new IllegalArgumentException("route == null");
        if (map == null)
            return;

        // Every polyline for the route is removed from the map and from the cache.
        ArrayList<GeoPolyline> polylines = routePolylines.remove(route.getId());
        if (polylines != null) {
            for (GeoPolyline polyline : polylines) {
                polyline.remove();
            }
        }

        if (anim) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setSynced(false);
                }
            }).start();
        }
    }

    private void addDrawingToCluster(Drawing drawing) {
        Logger.checkMainThread();
        if (drawing == null)
            throw new IllegalArgumentException("drawing == null");

        if (map != null && memberClusterManager != null) {
            ClusterMember item = memberMarkers.get(drawing.getMemberId());
            if (item != null) {
                memberClusterManager.addDrawing(item, drawing);
            }
        }
    }

    private void removeDrawingOverlay(final Drawing drawing, boolean anim) {
        Logger.checkMainThread();
        if (drawing == null)
            throw new IllegalArgumentException("drawing == null");
        if (map == null)
            return;

        MapOverlay overlay = drawingOverlays.remove(drawing.getId());
        if (overlay != null) {
            overlay.remove();
        }

        if (anim) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setSynced(false);
                }
            }).start();
        }
    }

    /**
     * Drops the member record and its marker. flag decides whether members are re-clustered.
     */
    private void removeMember(GroupMember member, boolean flag) {
        Logger.checkMainThread();
        if (member == null)
            throw new IllegalArgumentException("member == null");

        members.remove(member.getId());
        removeMemberMarker(member, flag);
    }

    /**
     * addMarker uses the member's stored location, and refresh is passed on to addMemberMarker.
     */
    private void putMember(GroupMember member, boolean addMarker, boolean refresh) {
        Logger.checkMainThread();
        if (member == null)
            throw new IllegalArgumentException("member == null");

        members.put(member.getId(), member);

        if (addMarker) {
            MemberLocation location = member.getLocation();
            if (location != null) {
                addMemberMarker(member, location, refresh);
            }
        }
    }

    private void removePinFromCluster(Pin pin) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");

        if (map != null && memberClusterManager != null) {
            // Pins belong to the item of the user who created them, found by userId.
            ClusterMember item = memberMarkers.get(pin.getUserId());
            if (item != null) {
                memberClusterManager.removePin(item, pin);
            }
        }
    }

    /**
     * Removes the pin from the model, its marker and its owner's cluster item.
     */
    private void removePin(Pin pin, boolean flag) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");

        pins.remove(pin.getId());
        removePinMarker(pin, flag);
        removePinFromCluster(pin);
    }

    /**
     * Compares the member list with the stored map like refreshDrawings, skipping EXPECTANT
     * members, and stored members refresh in place. A stored member whose role became EXPECTANT
     * stays in the clone and is removed.
     */
    private void refreshMembers(ArrayList<GroupMember> memberList) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        if (memberList == null)
            throw new IllegalArgumentException("members == null");

        HashMap<Long, GroupMember> cloned = new HashMap<>(members);
        ArrayList<Long> membersIds = memberRepository.getSubscribedUserIds(group);
        long userId = currentUser.getId();

        for (GroupMember member : memberList) {
            if (member.getRole() == MemberRole.EXPECTANT) {
                continue;
            }

            BaseModel existing = cloned.remove(member.getId());
            if (existing == null) {
                long id = member.getId();
                // Show a marker for the app user and subscribed members.
                putMember(member, userId == id || membersIds.contains(id), false);
                if (id == userId) {
                    // The pin panel gets the app user's own member record.
                    pinPanel.setUserMember(member);
                }
                continue;
            }
            existing.refresh();
        }

        for (GroupMember member : cloned.values()) {
            removeMember(member, false);
        }

        // One member re-cluster runs after the whole batch.
        refreshMemberClusters();
        updateActionBar();
        trace.log(TAG, "refreshMembersView: memberSize(): " + memberList.size());
    }

    private void setNorthUp(boolean flag) {
        Logger.checkMainThread();
        // Example: mapFlags 1 with flag true becomes 33, and 33 with flag false becomes 1.
        mapFlags = flag ? (mapFlags | FLAG_NORTH_UP) : (mapFlags & ~FLAG_NORTH_UP);
        MapController map = this.map;
        if (map != null) {
            map.setCompassMode(flag);
        }
        // The icon shows the north needle while north-up is on and the position icon otherwise.
        positionImage.setImageResource(isNorthUp() ? R.drawable.icon_img_north_niddie : R.drawable.icon_img_my_position);
    }

    private void addRouteToCluster(Route route) {
        Logger.checkMainThread();
        if (route == null)
            throw new IllegalArgumentException("route == null");

        if (map != null && memberClusterManager != null) {
            ClusterMember item = memberMarkers.get(route.getMemberId());
            if (item != null) {
                memberClusterManager.addRoute(item, route);
            }
        }
    }

    private void removeDrawing(Drawing drawing) {
        Logger.checkMainThread();
        if (drawing == null)
            throw new IllegalArgumentException("drawing == null");

        long id = drawing.getId();
        drawings.remove(id);
        // Clearing the visible flag means a later putDrawing without addObject draws this drawing
        // again only if the user owns it.
        selectionManager.setDrawingVisible(id, false);
        removeDrawingOverlay(drawing, false);
        removeDrawingFromCluster(drawing);
    }

    private void addPinToCluster(Pin pin) {
        Logger.checkMainThread();
        if (pin == null)
            throw new IllegalArgumentException("pin == null");

        if (map != null && memberClusterManager != null) {
            ClusterMember item = memberMarkers.get(pin.getUserId());
            if (item != null) {
                memberClusterManager.addPin(item, pin);
            }
        }
    }

    /**
     * Same comparison as refreshDrawings. New pins get markers without re-clustering each one, and
     * a single refresh follows.
     */
    private void refreshPins(ArrayList<Pin> pinList) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        if (pinList == null)
            throw new IllegalArgumentException("pins == null");

        HashMap<Long, Pin> cloned = new HashMap<>(pins);
        for (Pin pin : pinList) {
            if (cloned.remove(pin.getId()) == null) {
                putPin(pin, true, false, false);
            }
        }
        for (Pin pin : cloned.values()) {
            removePin(pin, false);
        }

        refreshPinClusters();
        mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        trace.log(TAG, "refreshPinsView: pinSize(): " + pinList.size());
    }

    /**
     * Rebuilds the filter criteria from the panel's items and runs applyFilters for the given
     * types.
     */
    private void refreshSearchFilters(int types) {
        ArrayList<String> tags = new ArrayList<>();
        long begin = -1;
        long end = -1;
        boolean mine = false;
        boolean activated = false;
        boolean today = false;

        for (FilterItem item : mediaPanel.getSearchItems()) {
            // Built-in toggles are recognised by their localized titles. Any other checked item is
            // either a date range or a tag.
            if (item.getTitle().equals(getResources().getString(R.string.filter_mine_title))) {
                mine = item.isChecked();
                continue;
            }
            if (item.getTitle().equals(getResources().getString(R.string.filter_visible_title))) {
                // The visible toggle is written to the field, so onCameraIdle sees it too.
                visibleFilter = item.isChecked();
                continue;
            }
            if (item.getTitle().equals(getResources().getString(R.string.fitler_activated_title))) {
                activated = item.isChecked();
                continue;
            }
            if (item.getTitle().equals(getResources().getString(R.string.filter_today_title))) {
                today = item.isChecked();
                continue;
            }
            if (item.isChecked()) {
                // A checked date item supplies the range. If several were checked, the last one
                // would win.
                if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                    begin = item.getStartTime();
                    end = item.getEndTime();
                    continue;
                }
                tags.add(item.getTitle());
            }
        }

        applyFilters(types, mine, visibleFilter, activated, begin, end, today, tags);
    }

    private void removeRoute(Route route) {
        Logger.checkMainThread();
        if (route == null)
            throw new IllegalArgumentException("route == null");

        long id = route.getId();
        routes.remove(id);
        // The visible flag is cleared together with the route, so a later putRoute draws it only
        // if it is new or owned.
        selectionManager.setRouteVisible(id, false);
        hideRoutePolyline(route, false);
        removeRouteFromCluster(route);
    }

    private void deselectDrawing(Drawing drawing) {
        Logger.checkMainThread();
        if (drawing == null)
            return;

        long id = drawing.getId();
        selectionManager.unfocusDrawing(id);
    }

    private void refreshRoutes(ArrayList<Route> routeList) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        if (routeList == null)
            throw new IllegalArgumentException("routes == null");

        HashMap<Long, Route> cloned = new HashMap<>(routes);
        for (Route route : routeList) {
            if (cloned.remove(route.getId()) == null) {
                putRoute(route, false, false);
            }
        }
        for (Route route : cloned.values()) {
            removeRoute(route);
        }

        mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        trace.log(TAG, "refreshRoutesView: routeSize(): " + routeList.size());
    }

    /**
     * Clears the other selection, focuses the route and frames its non-zero points. A route
     * without such points leaves the camera where it is.
     */
    private void focusRoute(Route route) {
        Logger.checkMainThread();
        if (route == null)
            return;

        clearSelection();

        long id = route.getId();
        selectionManager.focusRoute(id);

        if (map != null) {
            boolean moveCamera = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : route.getPoints()) {
                if (point.latitude != 0 && point.longitude != 0) {
                    builder.include(point);
                    moveCamera = true;
                }
            }

            if (moveCamera) {
                LatLngBounds bounds = builder.build();
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
    }

    /**
     * Focuses the drawing and frames all four corners with no padding.
     */
    private void focusDrawing(Drawing drawing) {
        Logger.checkMainThread();
        if (drawing == null)
            return;

        clearSelection();

        long id = drawing.getId();
        selectionManager.focusDrawing(id);

        if (map != null) {
            LatLng position1 = drawing.getFirstPoint();
            LatLng position2 = drawing.getSecondPoint();
            LatLng position3 = drawing.getThirdPoint();
            // Fourth corner of the drawing area.
            LatLng position4 = new LatLng(
                    position2.latitude + (position3.latitude - position1.latitude),
                    position3.longitude - (position1.longitude - position2.longitude));
            // position4 completes the parallelogram as p2 + p3 - p1 in both coordinates. Example:
            // p1 (0, 0), p2 (0, 2) and p3 (1, 0) as latitude and longitude give p4 (1, 2).
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(position1);
            builder.include(position2);
            builder.include(position3);
            builder.include(position4);
            LatLngBounds bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    /**
     * Pushes the data to the media panel again. The filtered lists already hold the results, and
     * the argument is used only for its size in the log.
     */
    private void refreshSearchDrawings(ArrayList<Drawing> drawingList) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        if (drawingList == null)
            throw new IllegalArgumentException("drawings == null");

        mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        trace.log(TAG, "refreshSearchRoutesView: routeSize(): " + drawingList.size());
    }

    private void refreshSearchRoutes(ArrayList<Route> routeList) {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        if (routeList == null)
            throw new IllegalArgumentException("routes == null");

        mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        trace.log(TAG, "refreshSearchRoutesView: routeSize(): " + routeList.size());
    }

    private void disposeTempOverlay() {
        MapOverlay overlay = tempOverlay;
        if (overlay != null) {
            overlay.remove();
            tempOverlay = null;
        }
    }

    /**
     * Drops the map-bound references and clears every cache of map objects. It is called before
     * mapView.onDestroy(), so later callbacks find map null.
     */
    private void releaseMap() {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();

        map = null;
        memberClusterManager = null;
        pinClusterManager = null;

        memberMarkers.clear();
        memberClusterItems.clear();
        pinMarkers.clear();
        drawingOverlays.clear();
        routePolylines.clear();

        trace.log(TAG, "destroyMapFunction");
    }

    /**
     * The device's last location comes first and the member's stored location second. A found
     * location also moves the app user's marker as a side effect.
     */
    private LatLng getCurrentPosition() {
        Logger.checkMainThread();
        GroupMember member = members.get(currentUser.getId());
        Location location = locationProvider.getLastLocation();
        MemberLocation lastLocation;
        if (location != null) {
            lastLocation = MemberLocation.fromLocation(location);
        } else {
            lastLocation = null;
        }
        if (lastLocation == null && member != null) {
            lastLocation = member.getLocation();
        }
        if (member != null && lastLocation != null) {
            updateMemberLocation(member, lastLocation);
        }
        return lastLocation != null ? lastLocation.toLatLng() : null;
    }

    /**
     * The image tag records the current icon. Each tap swaps the icon, the tag and the map type
     * between the two values passed to setMapType.
     */
    private void toggleMapType() {
        Object tag = mapSwitchImage.getTag();
        Integer satellite = R.drawable.icon_img_satellite;
        Integer streetView = R.drawable.icon_img_street_view;
        if (tag.equals(satellite)) {
            mapSwitchImage.setImageResource(R.drawable.icon_img_street_view);
            mapSwitchImage.setTag(streetView);
            map.setMapType(2);
        } else if (mapSwitchImage.getTag().equals(streetView)) {
            mapSwitchImage.setImageResource(R.drawable.icon_img_satellite);
            mapSwitchImage.setTag(satellite);
            map.setMapType(1);
        }
    }

    private boolean isNorthUp() {
        return (mapFlags & FLAG_NORTH_UP) == FLAG_NORTH_UP;
    }

    /**
     * Interrupts the previous comparison, snapshots both maps on the main thread, and compares
     * them on a new thread.
     */
    private void refreshMemberClusters() {
        Logger.checkMainThread();
        memberClusterThread.interrupt();
        final ClusterPinsView manager = memberClusterManager;
        if (map != null && manager != null) {
            final HashMap<Long, ClusterMember> previousMap = new HashMap<>(memberClusterItems);
            final HashMap<Long, ClusterMember> currentMap = new HashMap<>(memberMarkers);
            memberClusterThread = new Thread(new Runnable() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void run() {
                    Logger.Trace trace = Logger.startTrace();
                    Thread thread = Thread.currentThread();
                    final ArrayList<ClusterMember> updateItems = new ArrayList<>();
                    final ArrayList<ClusterMember> addItems = new ArrayList<>();
                    HashMap<Long, ClusterMember> resultMap = new HashMap<>();
                    // Ids in both maps are updated, ids only in currentMap are added, and ids left
                    // in previousMap are removed. Example: previous {1, 2} and current {2, 3}
                    // update 2, add 3 and remove 1.
                    for (Map.Entry<Long, ClusterMember> entry : currentMap.entrySet()) {
                        if (thread.isInterrupted()) {
                            trace.log(TAG, "memberCluster stop");
                            return;
                        }
                        long id = entry.getKey();
                        ClusterMember item = entry.getValue();
                        if (previousMap.remove(id) != null) {
                            updateItems.add(item);
                        } else {
                            addItems.add(item);
                        }
                        resultMap.put(id, item);
                    }
                    final ArrayList<ClusterMember> removeItems = new ArrayList<>(previousMap.values());
                    // An interrupted run stops before publishing, so only the latest comparison
                    // reaches the manager.
                    if (thread.isInterrupted()) {
                        trace.log(TAG, "memberCluster stop");
                        return;
                    }
                    memberClusterItems = resultMap;
                    // The manager is touched only on the main thread: removals run before updates
                    // and additions, then one cluster pass.
                    blinkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.Trace postTrace = Logger.startTrace();
                            manager.removeItems(removeItems);
                            manager.updateItems(updateItems);
                            manager.addItems(addItems);
                            manager.cluster();
                            postTrace.log(TAG, "memberCluster: removeItems: " + removeItems.size()
                                    + ", updateItems: " + updateItems.size()
                                    + ", addItems: " + addItems.size()
                                    + ", position: " + (updateItems.size() > 0 ? updateItems.get(0).getPosition() : null));
                        }
                    });
                    trace.log(TAG, "memberCluster process: " + addItems.size());
                }
            });
            memberClusterThread.start();
        }
    }

    /**
     * Snapshots the pin items, the selected ids, the zoom state and the visible bounds, then
     * clusters them in ClusterPinsTask on a new thread after interrupting the previous one.
     */
    private void refreshPinClusters() {
        Logger.checkMainThread();
        pinClusterThread.interrupt();
        ClusterPinsView manager = pinClusterManager;
        if (map != null && manager != null) {
            ArrayList<ClusterMember> pinList = new ArrayList<>(pinMarkers.values());
            ArrayList<Long> selected = selectionManager.getSelectedIds();
            // zoomedOut is true below the fixed zoom threshold.
            boolean zoomedOut = map.getCameraPosition().zoom < 18.640644;
            LatLngBounds visibleRegion = map.getProjection().getVisibleRegion().bounds;
            pinClusterThread = new Thread(new ClusterPinsTask(this, pinList, selected, visibleRegion, manager, zoomedOut));
            pinClusterThread.start();
        }
    }

    /**
     * Rebuilds the action bar and the overlay visibility from mapFlags, the search view and the
     * panel states. It is called after each mode or panel change.
     */
    final void updateActionBar() {
        boolean cameraMoving = (mapFlags & FLAG_CAMERA_MOVING) == FLAG_CAMERA_MOVING;
        boolean modePoints = (mapFlags & FLAG_MODE_POINTS) == FLAG_MODE_POINTS;
        boolean modeSelectPlace = (mapFlags & FLAG_MODE_SELECT_PLACE) == FLAG_MODE_SELECT_PLACE;
        boolean modeDrawing = (mapFlags & FLAG_MODE_DRAWING) == FLAG_MODE_DRAWING;
        boolean modeCreateRoute = (mapFlags & FLAG_MODE_CREATE_ROUTE) == FLAG_MODE_CREATE_ROUTE;

        final FNActionBar actionBar = getActionBar();

        // A gesture in progress hides the bar and the buttons, except in route mode, where editing
        // continues.
        if (cameraMoving && !modeCreateRoute) {
            actionBar.hide();
            functionLayout.setVisibility(View.GONE);
        } else {
            actionBar.reset();
            if (modePoints) {
                actionBar.setCoverMode(true);
                actionBar.setTitle(getString(R.string.title_my_favorite), Gravity.START, null);
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.checkMainThread();
                        onBackPressed();
                    }
                });
            } else if (modeSelectPlace) {
                actionBar.setCoverMode(true);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setTitle(getString(R.string.title_drawing_select_place), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_select_place_message));
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.checkMainThread();
                        onBackPressed();
                    }
                });
                actionBar.setRightButton(
                        getString(R.string.confirm_start),
                        getResources().getColor(R.color.dw_primary),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.checkMainThread();
                                // Start: clears the canvas, enables drawing in the primary colour,
                                // and switches to drawing mode with its toolbar.
                                drawerView.clear();
                                drawerView.setDrawable(true);
                                drawerView.setPenColor(getResources().getColor(R.color.dw_primary));
                                drawerView.setOnDrawingListener(drawerListener);
                                mapFlags = FLAG_MODE_DRAWING;
                                updateActionBar();
                                drawingToolbar.show(getView());
                                drawingToolbar.setListener(drawingToolListener);
                            }
                        });
            } else if (modeDrawing) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setTitle(getString(R.string.title_drawing_draw), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_draw_message));
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.checkMainThread();
                        onBackPressed();
                    }
                });
                actionBar.setRightButton(
                        getString(R.string.confirm_finish),
                        getResources().getColor(R.color.dw_primary),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.checkMainThread();
                                // Finish: shows the loading badge, closes the toolbar, and saves
                                // only when a connection is present.
                                showLoading();
                                drawingToolbar.dismiss();
                                ConnectionReceiver.check(requireContext(), new ConnectionReceiver.Callback() {
                                    @Override
                                    public void onConnectionResult(boolean connected) {
                                        if (connected) {
                                            saveDrawing();
                                        } else {
                                            dismissLoading();
                                            AlertUtils.showFailure(requireContext(),
                                                    getString(R.string.title_create_drawing),
                                                    getString(R.string.msg_no_network));
                                        }
                                    }
                                });
                            }
                        });
            } else if (modeCreateRoute) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                // The confirm button is only active with at least two route points.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Uses dw_gray5 instead of dw_white while fewer than two points exist. The
                        // click handler checks the count again, so such taps do nothing.
                        int color = getResources().getColor(createRouteView.getRoutePoints().length > 1
                                ? R.color.dw_white : R.color.dw_gray5);
                        actionBar.setRightButton(getString(R.string.confirm_confirm), color,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.checkMainThread();
                                if (createRouteView.getRoutePoints().length > 1) {
                                    showLoading();
                                    ConnectionReceiver.check(requireContext(), new ConnectionReceiver.Callback() {
                                        @Override
                                        public void onConnectionResult(boolean connected) {
                                            if (connected) {
                                                submitRoute();
                                            } else {
                                                dismissLoading();
                                                int titleId;
                                                if (editingRoute == null) {
                                                    titleId = R.string.msg_create_route_failed;
                                                } else {
                                                    titleId = R.string.msg_update_route_failed;
                                                }
                                                AlertUtils.showFailure(requireContext(),
                                                        getString(titleId),
                                                        getString(R.string.msg_no_network));
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                // ${MEMBER} in the localized hint is replaced by the user's name. The hint also
                // seeds routeTitle.
                String username = currentUser.getName();
                String hint = getString(R.string.title_member_route).replace("${MEMBER}", username);
                if (routeTitle == null)
                    routeTitle = hint;
                String title = routeTitle;
                int color = getResources().getColor(R.color.dw_white);
                int hintColor = getResources().getColor(R.color.dw_gray7_50);
                TextWatcher listener = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        routeTitle = charSequence.toString();
                        // Each keystroke builds the confirm button again.
                        runnable.run();
                    }
                };
                actionBar.setEditTitle(title, color, hint, hintColor, Gravity.CENTER, listener);
                runnable.run();
                // The close icon is set with a null listener.
                actionBar.setLeftButton(R.drawable.btn_nav_x_close_white, null);
            }

            // An open search view overrides the mode's bar with its own title and back button.
            if (locationSearchView.getVisibility() == View.VISIBLE) {
                actionBar.setCoverMode(false);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setTitle(getString(R.string.title_pin_place), Gravity.CENTER, null);
                actionBar.clearRightButton();
                actionBar.setLeftButton(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.checkMainThread();
                        onBackPressed();
                    }
                });
            }

            // The bar hides while the pin panel is expanded or anchored, or while the media panel
            // is expanded.
            if (!pinPanel.isExpanded() && pinPanel.getPanelState() != SlidingPanelLayout.PanelState.ANCHORED && !mediaPanel.isExpanded()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            // Function buttons appear only in points and place-selection modes, and the drawing
            // and route views follow their own modes.
            functionLayout.setVisibility(!modePoints && !modeSelectPlace ? View.GONE : View.VISIBLE);
            drawerView.setVisibility(modeDrawing ? View.VISIBLE : View.GONE);
            createRouteView.setVisibility(modeCreateRoute ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the search marker, then re-clusters pins even when there was no marker.
     */
    private void clearSearchMarker() {
        ClusterMember item = searchMarkerItem;
        if (item != null) {
            ClusterPinsView manager = pinClusterManager;
            if (manager != null) {
                manager.removeItem(item);
            }
            searchMarkerItem = null;
        }
        refreshPinClusters();
    }

    /**
     * Converts the drawing view's corners to map positions through the map projection. It then
     * saves them in DrawingSaveTask on a new thread, in the order top-left, bottom-left,
     * top-right.
     */
    private void saveDrawing() {
        Logger.checkMainThread();
        MapController map = this.map;
        if (map == null)
            return;

        // Map coordinates of the drawing view's corners.
        Projection projection = map.getProjection();
        LatLng topLeft = projection.fromScreenLocation(new Point(0, 0));
        LatLng topRight = projection.fromScreenLocation(new Point(drawerView.getWidth(), 0));
        LatLng bottomLeft = projection.fromScreenLocation(new Point(0, drawerView.getHeight()));
        new Thread(new DrawingSaveTask(this, topLeft, bottomLeft, topRight)).start();
    }

    /**
     * Copies the markers and members on the main thread, then writes each marker's position into
     * its member's location on a TaskThread.
     */
    private void saveMemberLocations() {
        final HashMap<Long, ClusterMember> markers = new HashMap<>(memberMarkers);
        final HashMap<Long, GroupMember> memberMap = new HashMap<>(members);
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                Logger.Trace trace = Logger.startTrace();
                for (Map.Entry<Long, ClusterMember> entry : markers.entrySet()) {
                    long id = entry.getKey();
                    LatLng position = entry.getValue().getPosition();
                    GroupMember member = memberMap.get(id);
                    if (member != null) {
                        member.setLocation(MemberLocation.fromLatLng(position));
                    }
                }
                trace.log(TAG, "saveMembersLastLocation");
            }
        }).start();
    }

    /**
     * Creates a badge only if none is showing.
     */
    private void showLoading() {
        Logger.checkMainThread();
        if (loadingDialog == null) {
            BadgeView dialog = new BadgeView(requireContext());
            dialog.show();
            loadingDialog = dialog;
        }
    }

    // Device back key pressed, collapse panel first.
    @Override
    public void onBackPressed() {
        Logger.checkMainThread();
        Logger.Trace trace = Logger.startTrace();
        // Each panel and the search view get the key first. Then the mode is unwound: place
        // selection goes back to points, drawing to place selection, and route mode to points with
        // markers and polylines restored. Only points mode leaves the fragment.
        if (!pinPanel.handleBackPressed() && !mediaPanel.handleBackPressed()
                && !clusterPanel.handleBackPressed() && !locationSearchView.handleBackPressed()) {
            int flags = mapFlags;
            if ((flags & FLAG_MODE_SELECT_PLACE) == FLAG_MODE_SELECT_PLACE) {
                mapFlags = FLAG_MODE_POINTS;
                updateActionBar();
                return;
            }
            if ((flags & FLAG_MODE_DRAWING) == FLAG_MODE_DRAWING) {
                mapFlags = FLAG_MODE_SELECT_PLACE;
                updateActionBar();
                drawingToolbar.dismiss();
                return;
            }
            if ((flags & FLAG_MODE_CREATE_ROUTE) == FLAG_MODE_CREATE_ROUTE) {
                // Leaving route mode restores the hidden pin markers and the edited route's
                // polylines.
                createRouteView.reset();
                for (Pin pin : pins.values()) {
                    if (!pinMarkers.containsKey(pin.getId())) {
                        LatLng position = pin.getPosition();
                        if (position != null) {
                            addPinMarker(pin, position, false);
                        }
                    }
                }
                refreshPinClusters();
                Route route = editingRoute;
                if (route != null) {
                    ArrayList<GeoPolyline> polylines = routePolylines.get(route.getId());
                    if (polylines != null) {
                        for (GeoPolyline polyline : polylines) {
                            polyline.setVisible(true);
                        }
                    }
                    editingRoute = null;
                }
                mapFlags = FLAG_MODE_POINTS;
                updateActionBar();
                return;
            }
            trace.log(TAG, "onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scaler = new ScreenScaler(requireContext(), 1080, 1920, 0);
        savedState = savedInstanceState;
        // selectionManager is built here, not in onCreateView, so selection, focus and visibility
        // survive view recreation.
        selectionManager = new FeatureSelection(selectionListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.Trace trace = Logger.startTrace();
        // Both models are refreshed before use, so show() must have set them.
        currentUser.refresh();
        group.refresh();

        // Forces portrait orientation.
        if (requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The sharing store is pointed at this group, and onDestroyView sets it back to null.
        sharingManager.setGroupId(Long.valueOf(group.getId()));
        sharingManager.addListener(sharingListener);
        memberRepository.addListener(realtimeListener);
        View rootView = inflater.inflate(R.layout.fragment_my_favorite, container, false);
        scaler.scale(rootView);

        mapView = rootView.findViewById(R.id.map_group);
        pinPanel = rootView.findViewById(R.id.pin_sliding_up_panel);
        mediaPanel = rootView.findViewById(R.id.media_sliding_up_panel);
        clusterPanel = rootView.findViewById(R.id.cluster_sliding_up_panel);
        functionLayout = rootView.findViewById(R.id.rl_function);
        positionImage = rootView.findViewById(R.id.img_position);
        positionButton = rootView.findViewById(R.id.fl_position);
        searchLocButton = rootView.findViewById(R.id.fl_search_loc);
        mapSwitchButton = rootView.findViewById(R.id.fl_map_switch);
        moreButton = rootView.findViewById(R.id.fl_more);
        mapSwitchImage = rootView.findViewById(R.id.img_map_switch);
        drawerView = rootView.findViewById(R.id.drawer_view);
        createRouteView = rootView.findViewById(R.id.create_route_view);
        locationSearchView = rootView.findViewById(R.id.searchview_search_location);

        drawingToolbar = new DrawingController(requireActivity(), scaler);
        // The tag mirrors the icon so toggleMapType can tell which state is active.
        mapSwitchImage.setImageResource(R.drawable.icon_img_satellite);
        mapSwitchImage.setTag(Integer.valueOf(R.drawable.icon_img_satellite));

        // The bar is built before the map exists, since updateActionBar does not use the map.
        updateActionBar();

        // mapView.onCreate runs before getMapAsync. The ready callback stores the map and draws
        // the existing data.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(new MapReadyCallback() {
            @Override
            public void onMapReady(MapController map) {
                if (!isAdded())
                    return;

                GroupMapFragment2.this.map = map;
                initMapFunction(map);
            }
        });

        pinPanel.onMapCreate(savedInstanceState);
        pinPanel.addPanelSlideListener(pinPanelListener);
        pinPanel.setListener(pinListener);
        pinPanel.setGroup(group);
        mediaPanel.addPanelSlideListener(mediaPanelListener);
        mediaPanel.setListener(mediaListener);
        mediaPanel.setGroup(group);
        mediaPanel.setCategories(46, 8);
        clusterPanel.addPanelSlideListener(clusterPanelListener);
        clusterPanel.setListener(clusterListener);
        positionButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        searchLocButton.setOnClickListener(clickListener);
        mapSwitchButton.setOnClickListener(clickListener);
        createRouteView.setListener(routeCreateListener);
        locationSearchView.setListener(locationSearchListener);

        // The watch callbacks are registered first and the loads requested after. Both feed the
        // same callbacks, which compare results with the stored maps.
        PostSender.watchMembers(group, membersCallback);
        ChannelService.watchPins(currentUser, null, pinsCallback);
        ChannelService.watchDrawings(currentUser, null, drawingsCallback);
        ChannelService.watchRoutes(currentUser, null, routesCallback);

        PostSender.loadMembers(group, membersCallback);
        ChannelService.loadPins(currentUser, null, pinsCallback);
        ChannelService.loadDrawings(currentUser, null, drawingsCallback);
        ChannelService.loadRoutes(currentUser, null, routesCallback);
        // Models that survived from a previous view are handed to the panels at once.
        if (members.size() > 0) {
            for (GroupMember member : members.values()) {
                if (member.getId() == currentUser.getId()) {
                    pinPanel.setUserMember(member);
                }
            }
            mediaPanel.setData(currentUser, pins.values(), drawingFilter ? filteredDrawings : drawings.values(),
                    routeFilter ? filteredRoutes : routes.values(), posts.values(), members.values());
        }

        // Set by show(), so the media panel opens once, on first creation.
        if (reopenMediaPanel) {
            reopenMediaPanel = false;
            mediaPanel.showPanel();
        }

        // Restore pin panel state.
        Pin pin = restoredPin;
        if (pin != null) {
            // Reopens the pin saved in onDestroyView, and hides the bar because the panel covers
            // that area.
            pinPanel.restorePin(pin, members.values());
            restoredPin = null;
            getActionBar().hide();
        }

        // Restore cluster panel state.
        ArrayList<Pin> pinList = restoredPins;
        if (pinList != null) {
            clusterPanel.updateClusters(group, currentUser, pinList, members.values());
            restoredPins = null;
            getActionBar().hide();
        }

        trace.log(TAG, "onCreateView");
        return rootView;
    }

    /**
     * Saves the pin panel, cluster panel and camera state, releases the map, and unregisters
     * listeners before the views go.
     */
    @Override
    public void onDestroyView() {
        Logger.Trace trace = Logger.startTrace();
        // Clears north-up and compass mode, so a recreated view starts without them.
        setNorthUp(false);
        if (!pinPanel.isHidden()) {
            restoredPin = pinPanel.getCurrentPin();
        }
        if (!clusterPanel.isHidden()) {
            restoredPins = clusterPanel.getCurrentPoints();
        }
        MapController map = this.map;
        if (map != null) {
            // The camera is saved before releaseMap sets the map to null.
            savedCamera = map.getCameraPosition();
            releaseMap();
        }

        pinPanel.removePanelSlideListener(pinPanelListener);
        mediaPanel.removePanelSlideListener(mediaPanelListener);
        clusterPanel.removePanelSlideListener(clusterPanelListener);
        sharingManager.setGroupId((Long) null);
        memberRepository.removeListener(realtimeListener);
        mapView.onDestroy();
        pinPanel.onMapDestroy();
        sharingManager.removeListener(sharingListener);

        trace.log(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Stops the blink loop, stores member positions and leaves compass mode while paused.
     */
    @Override
    public void onPause() {
        Logger.Trace trace = Logger.startTrace();
        blinkHandler.removeMessages(1);

        saveMemberLocations();

        MapController map = this.map;
        if (map != null) {
            map.setCompassMode(false);
        }

        mapView.onPause();
        pinPanel.onMapPause();
        trace.log(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.Trace trace = Logger.startTrace();

        mapView.onResume();
        pinPanel.onMapResume();

        // Compass mode comes back only if north-up is still set.
        if (map != null && isNorthUp()) {
            map.setCompassMode(true);
        }

        // Restarts the blink loop with its first tick after 2.5 seconds.
        blinkHandler.sendEmptyMessageDelayed(1, 2500L);
        trace.log(TAG, "onResume");
    }
}
