/*
 * Binds a group's members, pins, drawings, routes, posts and chats to an FNMapKit map and keeps
 * the markers, overlays, selection state and sliding panels in step. initMapFunction configures
 * the controller it is given, places the camera, registers listeners, builds two ClusterPinsView
 * overlays and adds map objects from the id-keyed caches. It then applies a post, pin, drawing or
 * route that was requested before the map existed. Most other methods return early while the
 * mapController field is null, and showPostOnMap parks its post in pendingPost instead. Member
 * markers live in groupMarkersById, keyed by user id, while groupMemberState holds what is
 * selected or pinned.
 */
package com.alrivel.doweing.group.map;

import android.view.View;
import android.widget.FrameLayout;

import com.zenlavik.fnmapkit.CameraUpdate;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.GeoUtils;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapUiSettings;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.MemberInfoDialog;
import com.alrivel.doweing.fragment.group.marker.PinItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMarkerRenderer;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants.PinType;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    //Group
    Group2 currentUser2;
    /**
     * Compared by id with currentUser2 in initMapFunction to decide whether the auto tracking
     * controls are shown.
     */
    private Group currentTracking = null;
    /**
     * Holds the selected and pinned flags for members, drawings, routes and posts; initMapFunction
     * draws a drawing or route only when this reports it as selected or pinned.
     */
    FeatureSelection groupMemberState;

    //User
    User currentUser;
    //View
    private FrameLayout createdContainer;
    private FrameLayout shareContainer;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;

    private GroupLocationSearchView locationSearchView; // define group search view
    private FrameLayout autoTrackingLayout;    // define auto tracking view
    private GroupPostSlidingUpPanel postPanel;   // define group post layout
    GroupMediaSlidingUpPanel mediaPanel;   // define group media layout
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;       // define group chat layout
    private GroupPinSlidingUpPanel pinPanel;    // define group pin info


    private GroupDialogView activeDialog;
    private ScreenScaler screenScaler;
    /**
     * Set to true by showPostOnMap only when it hides a media or cluster panel that was open;
     * nothing in this class resets them.
     */
    private boolean mediaPanelPending, clusterPanelPending;

    // MAP
    private FNMapView mapView;
    /**
     * Used, together with mapLayer2, only by showSpeedCamInfo.
     */
    private FNMapView hiddenMapView;
    MapController mapController;
    private MapController mapLayer2;
    /**
     * Starting camera for initMapFunction; when null, a zoom-8 position is built from the current
     * map point or a fixed coordinate.
     */
    private CameraPosition mapOverlay;
    private ClusterPinsView locationOverlay;
    /**
     * Chat, comment and drawing marker updates go only to this overlay. Its renderer is built with
     * an extra false argument that locationOverlay's renderer does not get.
     */
    private ClusterPinsView trackingOverlay;

    //data
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatsById = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    /**
     * Passed to mediaPanel instead of routesById.values() or drawingsById.values() when
     * showRoutePoints or showRouteDrawings is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    /**
     * One ClusterMember per user id; addMemberMarker never replaces an existing entry.
     */
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    /**
     * Checked before member.getLocation() in showMemberInfo.
     */
    private HashMap<Long, MemberLocation> memberLocationsById = new HashMap<>();

    boolean showRoutePoints = false;
    boolean showRouteDrawings = false;
    private Post pendingPost;
    /**
     * Requests made before the map is ready; initMapFunction consumes each on its first id match
     * and sets it back to null.
     */
    private Long pendingPinId = null;
    private Long initialRouteId = null;
    private Long initialDrawingId = null;
    /**
     * True while the zoom-to-15 animation from moveCameraTo runs; plain pans are skipped until its
     * callback clears it.
     */
    private boolean cameraAnimating = false;
    private MapController.OnMarkerClickListener markerClickListener =
            new MapController.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(MapTouchPoint mapTouchPoint) {
                    // Short-circuit order: trackingOverlay sees a click only when locationOverlay
                    // is missing or does not consume it. Both null checks are needed because this
                    // listener is registered before the overlays are created.
                    return (locationOverlay != null && locationOverlay.onMarkerClick(mapTouchPoint))
                            || (trackingOverlay != null && trackingOverlay.onMarkerClick(mapTouchPoint));
                }
            };

    /**
     * Works on the controller passed in, but the helpers it calls check the mapController field,
     * so marker and post work is skipped or deferred when that field is still null.
     */
    private void initMapFunction(MapController mapController) {
        Logger2.trace();

        Logger2.Session logger = Logger2.begin();

        // hide the built-in map controls
        MapUiSettings mapSetting = mapController.getUiSettings();
        mapSetting.setZoomControlsEnabled(false);
        mapSetting.setRotateGesturesEnabled(false);
        mapSetting.setCompassEnabled(false);

        createRouteView.attach(mapView, mapController);
        createTrackingView.attach(mapView, mapController);

        // show the auto tracking controls only while this group's tracking runs in the background
        autoTrackingLayout.setVisibility(
                createTrackingView.getTrackingState() != 0 && createTrackingView.getVisibility() == View.GONE && currentTracking != null && currentTracking.getId() == currentUser2.getId() ? View.VISIBLE : View.GONE
        );

        /* set mapView's camera position */
        CameraPosition cameraPosition = mapOverlay;
        if (cameraPosition == null) {
            LatLng currentPoint = getCurrentMapPoint();
            CameraPosition.Builder builder = new CameraPosition.Builder();
            // Falls back to a fixed coordinate at zoom 8 when no current point is known.
            builder.target(currentPoint == null ? new LatLng(25.040038, 121.560245) : currentPoint);
            builder.zoom(8.0f);
            cameraPosition = builder.build();
        }

        // An instant move, made before the camera listeners below are registered.
        mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        //set listeners
        mapController.setOnMapClickListener(mapClickListener);
        mapController.setOnMapLongClickListener(mapLongClickListener);
        mapController.setOnCameraMoveListener(cameraMoveListener);
        mapController.setOnCameraIdleListener(cameraIdleListener);
        mapController.setOnMarkerClickListener(markerClickListener);
        mapController.setInfoWindowAdapter(taskInfoWindowAdapter);

        // Both overlays share the cluster and item click listeners. They are created after
        // markerClickListener is registered, which is why that listener checks them for null.
        locationOverlay = new ClusterPinsView(requireContext(), mapController);
        locationOverlay.setRenderer(new ClusterMarkerRenderer(requireContext(), mapController, locationOverlay));
        locationOverlay.setOnClusterClickListener(clusterClickListener);
        locationOverlay.setOnClusterItemClickListener(clusterItemClickListener);

        trackingOverlay = new ClusterPinsView(requireContext(), mapController);
        trackingOverlay.setRenderer(new ClusterMarkerRenderer(requireContext(), mapController, trackingOverlay, false));
        trackingOverlay.setOnClusterClickListener(clusterClickListener);
        trackingOverlay.setOnClusterItemClickListener(clusterItemClickListener);

        // group members
        ArrayList<Long> subscribedIds = groupManager.getSubscribedUserIds(currentUser2);
        for (GroupMember member : membersById.values()) {
            if (subscribedIds.contains(member.getUserId())) {
                MemberLocation memberLocation = member.getLocation();
                if (memberLocation != null) {
                    addMemberMarker(member, memberLocation, false);
                }
            }
        }
        refreshMemberMarkers();
        Pin initialPin = null;
        // pins
        for (Pin pin : pinsById.values()) {
            // A matching pin clears pendingPinId, so the pin is opened once; every pin with a
            // LatLng still gets a marker.
            if (pendingPinId != null && pendingPinId == pin.getId()) {
                pendingPinId = null;
                initialPin = pin;
            }
            LatLng point = pin.getLatLng();
            if (point != null) {
                addPinMarker(pin, point, false);
            }
        }
        refreshPinMarkers();

        // drawings
        Drawing initialDrawing = null;
        for (Drawing drawing : drawingsById.values()) {
            long drawingId = drawing.getId();
            if (initialDrawingId != null && initialDrawingId == drawingId) {
                initialDrawingId = null;
                initialDrawing = drawing;
            }

            // Drawings that are neither selected nor pinned stay in drawingsById but are not
            // drawn.
            if (groupMemberState.isDrawingSelected(drawingId) || groupMemberState.isDrawingPinned(drawingId)) {
                addDrawingOverlay(drawing, false);
            }
        }

        // routes
        Route initialRoute = null;
        for (Route route : routesById.values()) {
            long routeId = route.getId();
            if (initialRouteId != null && initialRouteId == routeId) {
                initialRouteId = null;
                initialRoute = route;
            }
            if (groupMemberState.isRouteSelected(routeId) || groupMemberState.isRoutePinned(routeId)) {
                addRouteLine(route, false);
            }
        }

        // The compass was turned off in the UI settings above; it is turned back on only when
        // isCompassEnabled() returns true.
        if (isCompassEnabled()) {
            mapController.setCompassEnabled(true);
        }

        // a post requested before the map was ready
        if (pendingPost != null) {
            showPostOnMap(pendingPost, false);
            pendingPost = null;
        }

        // These run after every overlay exists, in the order post framing, pin, drawing, route, so
        // each one can change the camera set by the one before.
        if (initialPin != null) {
            setPinVisibility(initialPin, false, PanelState.COLLAPSED, true);
        }

        if (initialDrawing != null) {
            zoomToDrawing(initialDrawing);
        }
        if (initialRoute != null) {
            zoomToRoute(initialRoute);
        }

        logger.log(TAG, "initMapFunction: memberSize(): " + membersById.values().size() + ", pinSize(): " + pinsById.size());
    }

    /**
     * Example: with callback=false and any zoom, the camera pans without changing zoom, but only
     * when no zoom animation is running and GeoUtils.distance exceeds 1.0. With callback=true at
     * zoom 8, it animates to the point at zoom 15. With callback=true at zoom 14, it behaves like
     * callback=false.
     */
    private void moveCameraTo(LatLng point, boolean callback) {
        Logger2.trace();

        if (mapController == null) {
            return;
        }

        CameraPosition current = mapController.getCameraPosition();
        MapController.CancelableCallback cancelableCallback = null;
        CameraUpdate update = null;
        // Evaluates as !callback || (zoom between 11 and 19 inclusive); only callback=true with a
        // zoom outside that range takes the zoom branch.
        if (!callback || current.zoom >= 11.0f && current.zoom <= 19.0f) {
            // skip tiny moves and moves while a zoom animation is running
            if (!cameraAnimating && GeoUtils.distance(current.target, point) > 1.0) {
                update = CameraUpdateFactory.newLatLng(point);
            }
        } else {
            // The flag is set before the animation starts, and both onCancel and onFinish clear it
            // so that panning is not blocked for good.
            cameraAnimating = true;
            update = CameraUpdateFactory.newLatLngZoom(point, 15.0f);
            cancelableCallback =
                    new MapController.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            cameraAnimating = false;
                        }

                        @Override
                        public void onFinish() {
                            cameraAnimating = false;
                        }
                    };
        }

        if (update != null) {
            if (cancelableCallback != null) {
                mapController.animateCamera(update, cancelableCallback);
            } else {
                mapController.animateCamera(update);
            }
        }
    }

    /**
     * Preconditions: the item must carry a pin of type SPEED_CAM, otherwise
     * IllegalArgumentException. When the media sheet is not showing it returns with nothing drawn.
     * activeDialog must be a DismissibleView here, or the cast throws.
     */
    private void showSpeedCamInfo(PinItem pinItem, float bearing) {
        Logger2.trace();

        Pin pin = pinItem.pin;
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (pin.getType() != PinType.SPEED_CAM) {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        if (!isMediaSheetShowing()) {
            return;
        }

        // Draws on mapLayer2 with the given bearing; the dialog then shows the pin on
        // hiddenMapView with the current user's location from memberLocationsById.
        GroupViewFactory.drawSpeedCam(requireContext(), pinItem, mapLayer2, bearing);

        ((DismissibleView) activeDialog).
                show(pin, hiddenMapView, GroupViewFactory.findUserLocation(memberLocationsById, currentUser.getId()), bearing);
    }

    /**
     * A null post is ignored; otherwise only the selection state is updated and nothing is drawn.
     */
    private void addPostToView(Post showedPost) {
        Logger2.trace();
        if (showedPost == null) {
            return;
        }

        groupMemberState.addPost(showedPost);
    }

    private void showPostOnMap(Post post, boolean select) {
        // Checked before the null check on post, so a null post given before the map is ready is
        // stored as pendingPost.
        if (mapController == null) {
            // shown once the map is ready
            pendingPost = post;
            return;
        }

        Logger2.trace();

        if (post == null) {
            return;
        }

        // Existing map state is cleared before the new post is selected and framed.
        clearMapState();

        groupMemberState.selectPost(post);

        if (mapController != null) {
            boolean hasLocation = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Collects every located element into one bounds box. The camera animates only if at
            // least one element gave a position, so a post with no elements, or only unlocated
            // pins, leaves the camera where it is.
            for (DrawingElement e : post.getElements()) {
                switch (e.getType()) {
                    case POINT: {
                        Pin pin = (Pin) e.getData();
                        LatLng p = pin.getLatLng();
                        if (p != null) {
                            hasLocation = true;
                            builder.include(p);
                        }
                    }
                    break;

                    case ROUTE: {
                        Route route = (Route) e.getData();
                        for (LatLng p : route.getPoints()) {
                            // Both coordinates must be nonzero, so a point with only its latitude
                            // or only its longitude at 0.0 is also skipped.
                            if (p.latitude != 0.0 && p.longitude != 0.0) {
                                hasLocation = true;
                                builder.include(p);
                            }
                        }
                    }
                    break;

                    case DRAWING: {
                        Drawing drawing = (Drawing) e.getData();
                        LatLng p1 = drawing.getFirstCorner();
                        LatLng p2 = drawing.getSecondCorner();
                        LatLng p3 = drawing.getThirdCorner();
                        // the fourth corner of the drawing's rectangle
                        LatLng p4 = new LatLng(p2.latitude + (p3.latitude - p1.latitude), p3.longitude - (p1.longitude - p2.longitude));
                        hasLocation = true;
                        builder.include(p1);
                        builder.include(p2);
                        builder.include(p3);
                        builder.include(p4);
                    }
                    break;
                }
            }

            if (hasLocation) {
                LatLngBounds bounds = builder.build();
                // Padding is one fifth of the shorter view side; for a 1080×1920 view that is 216
                // pixels.
                int minDim = Math.min(mapView.getWidth(), mapView.getHeight());
                mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, minDim / 5));
            }
        }

        // Only a selecting call opens the post panel and hides the other panels. The pin panel is
        // hidden without a pending flag.
        if (select) {
            postPanel.showPost(post, membersById.values());
            if (!mediaPanel.isHidden()) {
                mediaPanelPending = true;
                mediaPanel.hidePanel();
            }
            if (!clusterPanel.isHidden()) {
                clusterPanelPending = true;
                clusterPanel.hidePanel();
            }
            if (!pinPanel.isHidden()) {
                pinPanel.hidePanel();
            }
        }
    }

    /**
     * Only unpins the route in the selection state; routesById keeps the route.
     */
    private void removeRouteFromMap(Route route) {
        Logger2.trace();

        if (route == null) {
            return;
        }

        long id = route.getId();
        groupMemberState.unpinRoute(id);
    }

    /**
     * Stores or replaces the route by id. When expand is set or the route is pinned, it marks the
     * route pinned and draws it, passing true only for expand on an unpinned route. Otherwise it
     * is redrawn only if the state already has it pinned. zoom=true also calls
     * refreshRouteOverlay.
     */
    private void showRoute(Route route, boolean expand, boolean zoom) {
        Logger2.trace();
        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        long id = route.getId();
        routesById.put(id, route);

        if (expand || route.isPinned()) {
            groupMemberState.setRoutePinned(id, true);
            addRouteLine(route, expand && !route.isPinned());
        } else if (groupMemberState.isRoutePinned(id)) {
            addRouteLine(route, false);
        }

        if (zoom) {
            refreshRouteOverlay(route);
        }
    }

    /**
     * Finds the marker of the comment's author by user id and updates it on trackingOverlay. It
     * does nothing without a map, an overlay, or a marker for that user; a null comment throws.
     */
    private void updatePostComment(PostComment comment) {
        Logger2.trace();
        if (comment == null) {
            throw new IllegalArgumentException("comment == null");
        }
        if (mapController != null && trackingOverlay != null) {
            ClusterMember markerOptions = groupMarkersById.get(comment.getUserId());
            if (markerOptions != null) {
                trackingOverlay.updateMarker(markerOptions, comment);
            }
        }
    }

    /**
     * Same lookup as for comments, keyed by the drawing's user id, so the author's marker is
     * updated, not an overlay for the drawing itself.
     */
    private void updateDrawingOnMap(Drawing drawing) {
        Logger2.trace();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        if (mapController != null && trackingOverlay != null) {
            ClusterMember markerOptions = groupMarkersById.get(drawing.getUserId());
            if (markerOptions != null) {
                trackingOverlay.updateMarker(markerOptions, drawing);
            }
        }
    }

    /**
     * Mirrors showRoute for drawings: caches by id, pins and draws when expand is set or the
     * drawing is pinned, keeps a state-pinned drawing drawn, and calls refreshDrawingLayer when
     * zoom is set.
     */
    private void showDrawing(Drawing drawing, boolean expand, boolean zoom) {
        Logger2.trace();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        long id = drawing.getId();
        drawingsById.put(id, drawing);

        if (expand || drawing.isPinned()) {
            groupMemberState.setDrawingPinned(id, true);
            addDrawingOverlay(drawing, expand && !drawing.isPinned());
        } else if (groupMemberState.isDrawingPinned(id)) {
            addDrawingOverlay(drawing, false);
        }

        if (zoom) {
            refreshDrawingLayer(drawing);
        }
    }

    //update postsById and mediaPanel
    private void refreshPostsView(Group2 group, ArrayList<Post> posts) {
        Logger2.trace();
        Logger2.Session logger = Logger2.begin();

        if (posts == null) {
            throw new IllegalArgumentException("posts == null");
        }

        // Diffs against a copy of the cache. Example: with cached ids {1,2,3} and incoming [2,4],
        // post 4 is cached, post 2 is left as it is, and posts 1 and 3 remain as removal
        // candidates. Posts already cached are not passed to cachePost again.
        HashMap<Long, Post> removedPosts = new HashMap<>(postsById);
        for (Post post : posts) {
            if (removedPosts.remove(post.getId()) == null) {
                cachePost(post);
            }
        }

        // posts of this group that are gone
        for (Post post : removedPosts.values()) {
            // Only leftovers whose group id equals the given group's id are removed; a post with a
            // null group id would throw on longValue().
            if (post.getGroupId().longValue() == group.getId()) {
                removePost(post);
            }
        }

        // Both panels get the full caches after the diff; the flags pick the route and drawing
        // lists for the media panel.
        mediaPanel.setData(currentUser, pinsById.values(), showRouteDrawings ? drawingList : drawingsById.values(), showRoutePoints ? routeList : routesById.values(), postsById.values(), membersById.values());
        chatPanel.setData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);

        logger.log(TAG, "refreshPostsView: postSize(): " + posts.size());
    }

    /**
     * Both arguments must be non-null. An existing marker is moved in place. A missing marker is
     * added only for the current user or a subscribed user; other users are ignored with no
     * refresh.
     */
    private void updateMemberLocation(GroupMember member, MemberLocation memberLocation) {
        Logger2.trace();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (memberLocation == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {
            return;
        }
        long userId = member.getUserId();
        ClusterMember markerOptions = groupMarkersById.get(userId);
        LatLng loc = new LatLng(memberLocation.getLatitude(),
                memberLocation.getLongitude());
        if (markerOptions != null) {//update location
            markerOptions.setPosition(loc);
        } else if (currentUser.getId() != userId && !groupManager.getSubscribedUserIds(currentUser2).contains(userId)) {
            return;
        } else {
            addMemberMarker(member, memberLocation, false);
        }
        refreshMemberMarkers();

        // follow the selected member
        if (groupMemberState.isMemberSelected(userId)) {
            // With callback=false, following a selected member only pans and never changes zoom.
            moveCameraTo(loc, false);
        }
    }

    /**
     * Creates a marker only when the user has none, so a second call with a new location does not
     * move the marker. refresh=false lets callers batch several adds into one
     * refreshMemberMarkers.
     */
    private void addMemberMarker(GroupMember member, MemberLocation memberLocation, boolean refresh) {
        Logger2.trace();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (memberLocation == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {
            return;
        }

        ClusterMember markerOptions;
        long userId = member.getUserId();
        markerOptions = groupMarkersById.get(userId);
        if (markerOptions == null) {
            markerOptions = new ClusterMember(member,
                    new LatLng(memberLocation.getLatitude(), memberLocation.getLongitude()), -1.0f, false);
            groupMarkersById.put(userId, markerOptions);
            if (refresh) {
                refreshMemberMarkers();
            }
        }
    }

    private void removeMemberMarker(GroupMember member, boolean refresh) {
        Logger2.trace();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (mapController == null) {
            return;
        }

        long entryId = member.getUserId();
        // Deselection and refresh happen only when a marker was actually removed, so the selection
        // never points at a marker that no longer exists.
        if (groupMarkersById.remove(entryId) != null) {
            if (groupMemberState.isMemberSelected(entryId)) {
                groupMemberState.deselectMember(entryId);
            }
            if (refresh) {
                refreshMemberMarkers();
            }
        }
    }

    /**
     * Prefers the location in memberLocationsById over the member's own location. The callback
     * flag is passed to moveCameraTo, so true may zoom in to 15. All three panels are hidden
     * without setting the pending flags, and updateCluster=true opens a MemberInfoDialog.
     */
    private void showMemberInfo(GroupMember member, boolean callback, boolean updateCluster) {
        Logger2.trace();
        if (member == null) {
            return;
        }

        long entryId = member.getUserId();
        groupMemberState.selectMember(entryId);

        MemberLocation memberLocation = memberLocationsById.get(entryId);
        if (memberLocation == null) {
            memberLocation = member.getLocation();
        }

        if (memberLocation != null) {
            LatLng latLng = memberLocation.getLatLng();
            if (latLng != null) {
                moveCameraTo(latLng, callback);
            }
        }

        if (!pinPanel.isHidden()) {
            pinPanel.hidePanel();
        }
        if (!mediaPanel.isHidden()) {
            mediaPanel.hidePanel();
        }
        if (!clusterPanel.isHidden()) {
            clusterPanel.hidePanel();
        }

        if (updateCluster) {
            new MemberInfoDialog(requireContext(), screenScaler).show(getView(), member, null);
        }

    }

    private void updateChatOnMap(Chat chat) {
        Logger2.trace();

        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        // Unlike the comment and drawing updates, this checks only the overlay, not mapController.
        if (trackingOverlay == null) {
            return;
        }

        ClusterMember markerOptions = groupMarkersById.get(chat.getUserId());
        if (markerOptions != null) {
            trackingOverlay.updateMarker(markerOptions, chat);
        }
    }

    /**
     * The chat is always cached, and a chat with the same id replaces the earlier one; refreshChat
     * runs only when show is true.
     */
    private void addChatToMap(Chat chat, boolean show) {
        Logger2.trace();
        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatsById.put(chat.getId(), chat);
        if (show) {
            refreshChat(chat);
        }
    }

}
