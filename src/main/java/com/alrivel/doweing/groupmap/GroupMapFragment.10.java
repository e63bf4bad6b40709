/*
 * Drives a group map screen that draws a post's points, routes and drawings together with live
 * member markers, and keeps them in step with data coming back from queries and realtime updates.
 * A static factory fills the fragment's fields directly and hands it to FragmentNavigator; the
 * focus variants also leave one pending pin, route or drawing id. initMapFunction then sets up the
 * map controller, places the camera, builds the two cluster layers, adds markers and overlays from
 * the in-memory maps and consumes any pending focus id. The add, remove and refresh helpers keep
 * routeMap, drawingMap, memberMarkers and the FeatureSelection in groupTracker consistent with one
 * another. Camera moves go through moveCameraTo, which uses the cameraMoving flag so a running
 * zoom animation is not cut short.
 */
package com.alrivel.doweing.groupmap;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdate;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapUtils;
import com.zenlavik.fnmapkit.UiSettings;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.alrivel.doweing.data.DataCenter;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.overlay.ClusterRenderer;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupInfoView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupDetail;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.model.query.CommentsQuery;
import com.alrivel.doweing.model.query.MediaQuery;
import com.alrivel.doweing.model.query.PostsQuery;
import com.alrivel.doweing.screen.BaseFragment;
import com.alrivel.doweing.screen.FragmentNavigator;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.DebugLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    User currentUser;

    GroupDetail currentGroup;
    private GroupDetail parentGroup;

    private Post currentPost;

    // Views

    private FNMapView mapView;
    private FNMapView secondaryMapView;

    GroupMediaSlidingUpPanel mediaPanel;

    GroupBottomChatPanel chatPanel;

    MapController mapController;

    private RealtimeManager dataManager = RealtimeManager.getInstance();

    private DataCenter dataCenter = DataCenter.getInstance();

    /**
     * Camera restored by initMapFunction in preference to fitting the camera to the post's items;
     * while it is null the camera is fitted to the item bounds instead.
     */
    private CameraPosition lastCameraPosition;
    /**
     * Records which routes and drawings are shown or highlighted and which members are followed;
     * initMapFunction and the add, remove and update helpers read and write it.
     */
    FeatureSelection groupTracker;

    private PinManager pinManager;

    private ClusterPinsView drawingLayer;
    private ClusterPinsView chatClusterPanel;

    private View overlayView;

    private CreateTrackingView createTrackingView;

    private GroupDialogView speedCamPanel;

    private GroupInfoView groupInfoView;

    private LocationTracker gpsManager = LocationTracker.getInstance();

    ImageLoader imageLoader = ImageLoader.getInstance();

    private CreateRouteView createRouteView;

    private GroupViewFactory viewManager = GroupViewFactory.getInstance();

    private FrameLayout chatContainer;
    private FrameLayout flPosition;

    private ImageView headerImage;
    private ImageView bottomImage;

    // Data

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    /**
     * Pins keyed by id; initMapFunction walks this map to place pin markers and to find the pin
     * matching pendingPinId.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();

    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();

    HashMap<Long, Post> mediaMap = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();

    /**
     * Member markers keyed by the user id used in updateMemberLocation; the comment and drawing
     * popups look up their anchor marker in this same map.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();

    private HashMap<Long, MemberLocation> locationMap = new HashMap<>();

    /**
     * Pin items that removeSpeedCam removes by id; when it becomes empty, chatLayer is hidden.
     */
    private ArrayList<PinItem> finishedTasks = new ArrayList<>();

    /**
     * Set by loadFilteredItems: true only when pins are requested and at least one filter is
     * active.
     */
    private boolean isLoaded = false;
    /**
     * Set by loadFilteredItems; when true, refreshDrawings hands the filtered routeList to the
     * media panel instead of every entry in routeMap.
     */
    boolean showRoutes = false;
    /**
     * Same role as showRoutes, but choosing between drawingList and drawingMap.
     */
    boolean drawingListMode = false;

    /**
     * Set while a hide animation runs so that animateHide ignores further requests until
     * onAnimationEnd clears it.
     */
    private boolean animating = false;

    /**
     * Focus ids set by the focus factories and cleared in initMapFunction once the matching item
     * is found, so a later map setup does not focus the same item again.
     */
    private Long pendingPinId = null;
    private Long focusRouteId = null;
    private Long focusDrawingId = null;

    private Group activeTrackingGroup = null;

    private RelativeLayout bottomLayout;

    private FrameLayout autoTrackingFrame;
    private FrameLayout chatLayer;

    private MapController backgroundMap;

    /**
     * True only while the zoom animation started by moveCameraTo runs; its callback clears it on
     * finish or cancel.
     */
    private boolean cameraMoving = false;

    /**
     * Fields are assigned straight on the new instance rather than through an argument bundle, and
     * the fragment is shown through FragmentNavigator with false as the second argument.
     */
    public static void newInstance(User user, GroupDetail group, Post post, GroupDetail parent) {
        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = user;
        fragment.currentGroup = group;
        fragment.currentPost = post;
        fragment.parentGroup = parent;

        FragmentNavigator.getInstance().show(fragment, false);
    }

    public static void newInstanceForRoute(User user, GroupDetail group, Post post, GroupDetail parent,
                                           Route route) {
        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = user;
        fragment.currentGroup = group;
        fragment.currentPost = post;
        fragment.parentGroup = parent;

        // Only the id is kept; the matching Route is looked up in routeMap during initMapFunction
        // and focused there.
        fragment.focusRouteId = route.getId();

        FragmentNavigator.getInstance().show(fragment, false);
    }

    public static void newInstanceForDrawing(User user, GroupDetail group, Post post, GroupDetail parent,
                                             Drawing drawing) {
        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = user;
        fragment.currentGroup = group;
        fragment.currentPost = post;
        fragment.parentGroup = parent;

        // As with routes, the drawing is found by id in drawingMap during initMapFunction and
        // zoomed to.
        fragment.focusDrawingId = drawing.getId();

        FragmentNavigator.getInstance().show(fragment, false);
    }

    public static void newInstanceForPin(User user, GroupDetail group, Post post, GroupDetail parent,
                                         Pin pin) {
        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = user;
        fragment.currentGroup = group;
        fragment.currentPost = post;
        fragment.parentGroup = parent;

        // initMapFunction opens this pin with the panel COLLAPSED once it finds the id in pinMap.
        fragment.pendingPinId = pin.getId();

        FragmentNavigator.getInstance().show(fragment, false);
    }

    /**
     * type is a bit mask: bit 0x01 asks for pins, 0x02 for routes and 0x04 for drawings, so 0x05
     * sends pin and drawing queries but no route query. ids must not be null because its size is
     * read.
     */
    private void loadFilteredItems(int type, boolean ownOnly, boolean useCurrentBounds,
                                   boolean withAttachments, boolean today,
                                   long startTime, long endTime, ArrayList<String> ids) {
        boolean pinsAllowed = (type & 0x01) == 0x01;
        boolean routesAllowed = (type & 0x02) == 0x02;
        boolean drawingsAllowed = (type & 0x04) == 0x04;

        // today overrides any given range with the parse of today's yyyy-MM-dd date up to the
        // current time; a start given with an end of -1 is closed at the current time, while a
        // start of -1 leaves the whole range unset.
        if (today) {
            String currentDate = DateFormatter.formatNow("yyyy-MM-dd");
            startTime = DateFormatter.parseDate(currentDate, "yyyy-MM-dd");
            endTime = System.currentTimeMillis();
        } else if (startTime > -1 && endTime == -1) {
            endTime = System.currentTimeMillis();
        }

        // Each flag needs its type bit plus an active filter. Bounds count only for pins,
        // attachments only for routes and drawings: with type 0x03 and only useCurrentBounds set,
        // isLoaded becomes true and showRoutes stays false.
        isLoaded = pinsAllowed && (ownOnly || useCurrentBounds || startTime > -1 || ids.size() > 0);
        showRoutes = routesAllowed && (ownOnly || withAttachments || startTime > -1 || ids.size() > 0);
        drawingListMode = drawingsAllowed && (ownOnly || withAttachments || startTime > -1 || ids.size() > 0);

        // reset current lists
        routeList.clear();
        drawingList.clear();

        if (pinsAllowed) {
            PostsQuery.Builder builder = new PostsQuery.Builder();
            // A false option is passed as null rather than false, and the time range is left null
            // when no start time is set.
            builder.setOwnOnly(ownOnly ? true : null);
            builder.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);
            // The visible region is used only when the map controller already exists; before the
            // map is ready the pin query goes out without bounds even if bounds were requested.
            builder.setBounds(useCurrentBounds && mapController != null
                    ? mapController.getProjection().getVisibleRegion().latLngBounds : null);
            builder.setIds(ids.toArray(new String[0]));
            PostsQuery query = builder.build();

            // Each query type is sent for parentGroup with its own callback: pins to
            // pinAppendCallback, routes to routeAppendCallback, and drawings through a media query
            // to memberAppendCallback.
            PostSender.sendPostsQuery(parentGroup, query, pinAppendCallback);
        }

        if (routesAllowed) {
            CommentsQuery.Builder builder = new CommentsQuery.Builder();
            builder.setOwnOnly(ownOnly ? true : null);
            builder.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);
            builder.setIds(ids.toArray(new String[0]));
            builder.setWithAttachments(withAttachments ? true : null);
            CommentsQuery query = builder.build();

            PostSender.sendCommentsQuery(parentGroup, query, routeAppendCallback);
        }

        if (drawingsAllowed) {
            MediaQuery.Builder builder = new MediaQuery.Builder();
            builder.setOwnOnly(ownOnly ? true : null);
            builder.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);
            builder.setIds(ids.toArray(new String[0]));
            builder.setWithAttachments(withAttachments ? true : null);
            MediaQuery query = builder.build();

            PostSender.sendMediaQuery(parentGroup, query, memberAppendCallback);
        }
    }

    /**
     * The loop keeps scanning after a match, so if several items share the id the last one is
     * removed and only that one.
     */
    private void removeSpeedCam(long pinId) {
        PinItem removeItem = null;
        for (PinItem item: finishedTasks) {
            if (item.id == pinId) {
                removeItem = item;
            }
        }

        if (removeItem != null) {
            finishedTasks.remove(removeItem);

            // chatLayer is hidden only after a removal that leaves the list empty while the layer
            // is visible; an id with no match changes nothing.
            if (chatLayer.getVisibility() == View.VISIBLE && finishedTasks.size() == 0) {
                animateHide(chatLayer);
            }
        }
    }

    private void fetchCommentsAsync(long groupId, long postId, String content) {
        // The upload task gets this fragment, the post id, the group id and the content, and runs
        // on a TaskThread, so the method returns once the thread has been started.
        TaskThread thread = new TaskThread(new UploadTask(this, postId, groupId, content));
        thread.start();
    }

    private void animateHide(final View view) {
        // A request made while another hide animation is running, or after the fragment is
        // detached, is dropped and the view keeps its current visibility.
        if (!animating && isAdded()) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down_out);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // The view becomes INVISIBLE rather than GONE, so it still takes its space in
                    // the layout.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(fadeAnimation);
        }
    }

    private MapController.OnMapTouchListener mapTouchListener = new MapController.OnMapTouchListener() {
        @Override
        public boolean onTouch(MapTouchPoint hitPoint) {
            // The drawing layer is asked first; because of the short-circuit the chat cluster
            // layer sees the touch only when the drawing layer does not handle it.
            return (drawingLayer != null && drawingLayer.handleTouch(hitPoint)) ||
                    (chatClusterPanel != null && chatClusterPanel.handleTouch(hitPoint));
        }
    };

    /**
     * Must run after the views used here and the data maps are ready, since it reads
     * createRouteView, createTrackingView, autoTrackingFrame, memberMap, pinMap, drawingMap and
     * routeMap.
     */
    private void initMapFunction(MapController mapController) {
        DebugLog.checkThread();
        DebugLog.Logger logger = DebugLog.getLogger();

        UiSettings uiSettings = mapController.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);

        createRouteView.attachMap(mapView, mapController);

        createTrackingView.attachMap(mapView, mapController);
        // The auto-tracking frame shows only when tracking state is non-zero, the tracking view
        // itself is GONE and the active tracking group is the group shown here.
        autoTrackingFrame.setVisibility(
                createTrackingView.getTrackingState() != 0 && createTrackingView.getVisibility() == View.GONE &&
                        activeTrackingGroup != null && activeTrackingGroup.getId() == currentGroup.getId()
                        ? View.VISIBLE : View.GONE);

        if (lastCameraPosition != null) {
            mapController.moveCamera(CameraUpdateFactory.newCameraPosition(lastCameraPosition));
        } else {
            // fit the camera to the post's items
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boolean builderUsed = false;
            // Each item type adds its own points to the bounds; if no item contributes a point,
            // the camera is left where it is.
            for (DrawingElement element: currentPost.getItems()) {
                switch (element.getType()) {
                    case POINT:
                        LatLng point = ((Pin) element.getData()).getLatLng();
                        if (point != null) {
                            boundsBuilder.include(point);
                            builderUsed = true;
                        }
                        break;
                    case ROUTE: {
                        Route route = (Route) element.getData();

                        for (LatLng latLng : route.getPoints()) {
                            // Route points with a zero latitude or a zero longitude are left out
                            // of the bounds.
                            if (latLng.latitude == 0 || latLng.longitude == 0) {
                                continue;
                            }

                            boundsBuilder.include(latLng);
                            builderUsed = true;
                        }
                        break;
                    }
                    case DRAWING:
                        Drawing drawing = (Drawing) element.getData();

                        LatLng availableLatLng = drawing.getPointA();

                        LatLng latLng1 = drawing.getPointB();
                        LatLng latLng2 = drawing.getPointC();
                        // Fourth corner of the parallelogram A, B, C, computed as B + C - A in
                        // each coordinate; with A at (0,0), B at (1,0) and C at (0,1) it gives
                        // (1,1), so all four corners bound the drawing.
                        LatLng latLng3 = new LatLng(
                                latLng1.latitude + (latLng2.latitude - availableLatLng.latitude),
                                latLng2.longitude - (availableLatLng.longitude - latLng1.longitude));

                        boundsBuilder.include(availableLatLng);
                        boundsBuilder.include(latLng1);
                        boundsBuilder.include(latLng2);
                        boundsBuilder.include(latLng3);

                        builderUsed = true;
                        break;
                }
            }

            if (builderUsed) {
                // Padding is a fifth of the view's shorter side: a 1080 by 1920 view gives 216.
                mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        boundsBuilder.build(), Math.min(mapView.getWidth(), mapView.getHeight()) / 5));
            }
        }

        mapController.setOnMapClickListener(mapClickListener);
        mapController.setOnMapLongClickListener(mapLongClickListener);
        mapController.setOnCameraMoveListener(cameraMoveListener);
        mapController.setOnCameraIdleListener(cameraIdleListener);

        mapController.setOnMapTouchListener(mapTouchListener);

        mapController.setInfoWindowAdapter(markerAdapter);

        // Both cluster layers share the click listeners; the chat layer's renderer is built with
        // an extra false argument, which is the only difference in how the two are set up.
        drawingLayer = new ClusterPinsView(requireContext(), mapController);
        drawingLayer.setRenderer(new ClusterRenderer(requireContext(), mapController, drawingLayer));
        drawingLayer.setOnClusterClickListener(clusterClickListener);
        drawingLayer.setOnClusterItemClickListener(clusterItemClickListener);

        chatClusterPanel = new ClusterPinsView(requireContext(), mapController);
        chatClusterPanel.setRenderer(new ClusterRenderer(requireContext(), mapController, chatClusterPanel,
                false));
        chatClusterPanel.setOnClusterClickListener(clusterClickListener);
        chatClusterPanel.setOnClusterItemClickListener(clusterItemClickListener);

        // Initialize members
        ArrayList<Long> activeMemberIds = dataManager.getSubscribedUserIds(currentGroup);
        // Only members whose id is in the group's subscribed ids and who have a location get a
        // marker; clusters are recomputed once after the loop rather than per member.
        for (GroupMember member : memberMap.values()) {
            if (activeMemberIds.contains(member.getId())) {
                MemberLocation location = member.getLocation();
                if(location != null) {
                    addMemberMarker(member, location, false);
                }
            }
        }
        updateMemberClusters();

        // Initialize pins
        Pin focusPin = null;
        // Every pin with a position gets a marker, including the focus pin, and clusters are
        // updated once at the end.
        for (Pin pin : pinMap.values()) {
            if (pendingPinId != null && pendingPinId.longValue() == pin.getId()) {
                pendingPinId = null;
                focusPin = pin;
            }

            LatLng latLng = pin.getLatLng();
            if (latLng != null) {
                addPinMarker(pin, latLng, false);
            }
        }
        updateClusters();

        // Initialize drawings
        Drawing focusDrawing = null;
        for (Drawing drawing : drawingMap.values()) {
            long drawingId = drawing.getId();

            if (focusDrawingId != null && focusDrawingId.longValue() == drawingId) {
                focusDrawingId = null;
                focusDrawing = drawing;
            }

            // Overlays are created only for drawings the tracker marks as shown or highlighted;
            // the focus drawing is still zoomed to below even if it has no overlay.
            if (groupTracker.isDrawingShown(drawingId) || groupTracker.isDrawingHighlighted(drawingId)) {
                createDrawingOverlay(drawing);
            }
        }

        // Initialize routes
        Route focusRoute = null;
        for (Route route : routeMap.values()) {
            long routeId = route.getId();
            if (focusRouteId != null && focusRouteId.longValue() == routeId) {
                focusRouteId = null;
                focusRoute = route;
            }

            if (groupTracker.isRouteShown(routeId) || groupTracker.isRouteHighlighted(routeId)) {
                getRoutePolylines(route);
            }
        }

        // The user's location layer is turned on only when resetRouteViews returns true.
        boolean resetRouteViews = resetRouteViews();
        if (resetRouteViews) {
            mapController.setMyLocationEnabled(true);
        }

        // Focus steps run after every marker and overlay exists; pin, drawing and route focus can
        // all run in one call if several pending ids matched.
        if (focusPin != null) {
            applyPinVisibility(focusPin, true, SlidingPanelLayout.PanelState.COLLAPSED, true);
        }

        if (focusDrawing != null) {
            zoomToDrawing(focusDrawing);
        }

        if (focusRoute != null) {
            focusRoute(focusRoute);
        }

        logger.debug(TAG, "initMapFunction: memberSize(): " + memberMap.values().size() + ", pinSize(): " + pinMap.size());
    }

    /**
     * Returns without doing anything until the map controller exists.
     */
    private void moveCameraTo(LatLng point, boolean needZoom) {
        DebugLog.checkThread();

        if (mapController == null)
            return;

        CameraPosition mapPositionInfo = mapController.getCameraPosition();
        CameraUpdate cameraUpdate = null;
        MapController.CancelableCallback callback = null;

        if (needZoom) {
            // A zoom change happens only when the current zoom is below 11 or above 19; for
            // example at zoom 8 the camera animates to the point at zoom 15, and cameraMoving
            // stays true until the callback runs.
            if (mapPositionInfo.zoom < 11f || mapPositionInfo.zoom > 19f) {
                cameraMoving = true;
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 15f);
                callback = new MapController.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        cameraMoving = false;
                    }

                    @Override
                    public void onFinish() {
                        cameraMoving = false;
                    }
                };
            }
        }

        // a running zoom animation is not interrupted by a plain move
        if (cameraUpdate == null && !cameraMoving
                && MapUtils.computeDistance(mapPositionInfo.target, point) > 1f) {
            cameraUpdate = CameraUpdateFactory.newLatLng(point);
        }

        if (cameraUpdate != null) {
            if (callback != null) {
                mapController.animateCameraWithCallback(cameraUpdate, callback);
            } else {
                mapController.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Throws when the pin item has no pin or the pin is not a speed camera, and otherwise does
     * nothing while isInfoPopupShowing returns false.
     */
    private void showSpeedCamInfo(PinItem pinItem, float targetSpeed) {
        DebugLog.checkThread();

        Pin pin = pinItem.pin;
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (pin.getType() != PinType.SPEED_CAM) {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        if (!isInfoPopupShowing()) {
            return;
        }

        // Shows the popup on backgroundMap and the panel on secondaryMapView; the panel gets the
        // location map filtered by the current user's id and the same target speed.
        GroupViewFactory.showSpeedCamPopup(requireContext(), pinItem, backgroundMap, targetSpeed);
        ((DismissibleView) speedCamPanel).show(pin, secondaryMapView,
                GroupViewFactory.filterByUser(locationMap, currentUser.getId()), targetSpeed);
    }

    /**
     * A null route is ignored. Only the tracker entry is hidden; the route stays in routeMap.
     */
    private void removeRoute(Route route) {
        DebugLog.checkThread();
        if (route == null) {
            return;
        }

        final long routeId = route.getId();

        groupTracker.hideRoute(routeId);
    }

    /**
     * Unlike removeRoute, a null route throws. The route is stored, marked shown and drawn before
     * it is optionally selected, so selectRoute runs with routeMap already holding the route.
     */
    private void addRoute(Route route, boolean selected) {
        DebugLog.checkThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        final long routeId = route.getId();
        routeMap.put(routeId, route);
        groupTracker.setRouteShown(routeId, true);

        getRoutePolylines(route);

        if (selected) {
            selectRoute(route);
        }
    }

    private void showPostComment(PostComment comment) {
        DebugLog.checkThread();
        if (comment == null) {
            throw new IllegalArgumentException("comment == null");
        }

        if (mapController == null || chatClusterPanel == null) {
            return;
        }

        // The comment's parent id is used as the member marker key; if no marker exists for that
        // id the comment is not shown.
        ClusterMember clusterMember = memberMarkers.get(comment.getParentId());
        if (clusterMember != null) {
            chatClusterPanel.showComment(clusterMember, comment);
        }
    }

    private void showDrawingComment(Drawing drawing) {
        DebugLog.checkThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null || chatClusterPanel == null) {
            return;
        }

        // The drawing's key, not its id, selects the member marker that anchors the popup.
        ClusterMember clusterMember = memberMarkers.get(drawing.getKey());
        if (clusterMember != null) {
            chatClusterPanel.showDrawing(clusterMember, drawing);
        }
    }

    /**
     * Same order as addRoute: store, mark shown, create the overlay, then optionally select.
     */
    private void addDrawing(Drawing drawing, boolean selected) {
        DebugLog.checkThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        long drawingId = drawing.getId();
        drawingMap.put(drawingId, drawing);
        groupTracker.setDrawingShown(drawingId, true);

        createDrawingOverlay(drawing);

        if (selected) {
            selectDrawing(drawing);
        }
    }

    private void refreshDrawings(GroupDetail group, ArrayList<Drawing> drawings) {
        DebugLog.checkThread();
        DebugLog.Logger logger = DebugLog.getLogger();

        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }

        // Diff against a copy of drawingMap: each incoming drawing is removed from the copy and
        // only ids not already known are added, so an existing drawing with the same id keeps its
        // old data.
        HashMap<Long, Drawing> newMap = new HashMap<>(drawingMap);
        for (Drawing drawing : drawings) {
            Drawing firstDrawing = newMap.remove(drawing.getId());
            if (firstDrawing == null) {
                addDrawing(drawing, false);
            }
        }

        // Leftovers in the copy are drawings absent from the new list; only those whose group id
        // equals the given group's id are removed. With known ids 1, 2 and 3 and an incoming list
        // of 2 and 4, drawing 4 is added and 1 and 3 are removed if they belong to that group.
        for (Drawing drawing : newMap.values()) {
            if (drawing.getGroupId().longValue() == group.getId()) {
                removeDrawing(drawing);
            }
        }

        refreshDrawingItems();

        // Both panels are refreshed after the drawing maps change; the media panel gets the
        // filtered lists or the full maps depending on drawingListMode and showRoutes.
        mediaPanel.setData(currentUser, pinMap.values(),
                drawingListMode ? drawingList : drawingMap.values(),
                showRoutes ? routeList : routeMap.values(),
                mediaMap.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);

        logger.debug(TAG, "refreshDrawingsView: drawingSize(): " + drawings.size());
    }

    /**
     * Throws on a null member or location and returns without effect until the map controller
     * exists.
     */
    private void updateMemberLocation(GroupMember member, MemberLocation location) {
        DebugLog.checkThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {
            return;
        }

        long userId = member.getId();
        ClusterMember marker = memberMarkers.get(userId);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker != null) {
            // position changed
            marker.setPosition(latLng);
        } else {
            // A new marker is created only for the current user or for a subscribed member; other
            // members' updates are ignored, while an existing marker is always moved.
            if (currentUser.getId() != userId &&
                    !dataManager.getSubscribedUserIds(currentGroup).contains(userId)) {
                return;
            }

            addMemberMarker(member, location, false);
        }
        updateMemberClusters();

        // A followed member pulls the camera along without changing zoom, so a running zoom from
        // moveCameraTo is not cut short.
        if (groupTracker.isMemberFollowed(userId)) {
            moveCameraTo(latLng, false);
        }
    }

}
