package com.alrivel.doweing.fragment.group;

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
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsRenderer;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.query.DrawingQuery;
import com.alrivel.doweing.model.query.Options;
import com.alrivel.doweing.model.query.PinQuery;
import com.alrivel.doweing.model.query.RouteQuery;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment
{
    static final String TAG = GroupMapFragment.class.getSimpleName();

    DrawerView drawerView;
    FeatureSelection cameraAdapter;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private DataCache cacheManager = DataCache.getInstance();

    private ImageView checkInIcon;
    private ImageView imageView;

    private FNMapView mapView;
    private CameraPosition cameraPosition;
    private ClusterPinsView memberMarkerSource;
    private MapController polylineLayer;
    private ClusterPinsView alertLayer;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout2;
    MapController mapController;
    private CreateTrackingView createTrackingView;
    private FrameLayout autoTrackingContainer;

    HashMap<Long, GroupMember> memberMap = new HashMap<>();

    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private HashMap<Long, Group2> channelsById = new HashMap<>();
    private HashMap<Long, MemberLocation> fadingStates = new HashMap<>();
    private ArrayList<PinItem> drawingList = new ArrayList<>();
    private boolean isTracking = false;

    boolean useRouteList = false;
    boolean useDrawingList = false;
    private boolean drawingLayerEnabled = false;

    User currentUser;
    Group2 currentGroup;

    private CreateRouteView createRouteView;

    // SlidingUpPanel
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    private GroupPostSlidingUpPanel postPanel;

    // View
    private GroupCardView infoDialog;
    private GroupDialogView speedCamPanel;

    private Post currentRoute2;

    private Long pendingPinId = null;
    private Long memberIdArg = null;
    private Long mediaIdArg = null;

    private FrameLayout audioGuideLayout;
    private boolean clusterExpanded;
    private Group activeTracking = null;
    private boolean isNewRoute;
    private boolean cameraAnimating = false;

    private FNMapView mapView2;

    private void updateMapLayers(int layers, boolean isMine, boolean isLocal,
                                 boolean isShared, boolean isToday, long start, long end,
                                 ArrayList<String> keywords) {
        // Each bit of layers turns on one query kind: 1 sends a PinQuery, 2 a DrawingQuery, 4 a
        // RouteQuery and 8 an Options query, so layers = 5 sends pin and route queries only.
        boolean drawing = ((layers & 1) == 1);
        boolean route = ((layers & 2) == 2);
        boolean tracking = ((layers & 4) == 4);
        boolean post = ((layers & 8) == 8);

        // isToday overrides any start and end passed in: start becomes midnight of the current
        // day, parsed back from a date-only string, and end becomes now. Otherwise -1 means unset,
        // and a start with no end runs until now.
        if (isToday) {
            String d = DateFormatter.formatNow("yyyy-MM-dd");
            start = DateFormatter.parse(d, "yyyy-MM-dd");
            end = System.currentTimeMillis();
        } else if (start > -1 && end == -1) {
            end = System.currentTimeMillis();
        }

        // Each flag is true only when its bit is set and at least one filter is active. keywords
        // must be non-null, since its size is read here and it is converted to an array below.
        isTracking = drawing && (isMine || isLocal || start > -1 || keywords.size() > 0);
        useRouteList = route
                && (isMine || isShared || start > -1 || keywords.size() > 0);
        useDrawingList = tracking
                && (isMine || isShared || start > -1 || keywords.size() > 0);
        drawingLayerEnabled = post
                && (isMine || start > -1 || keywords.size() > 0);

        // Clear items
        routeList.clear();
        drawingList2.clear();

        if (drawing) {
            // Query current group
            PinQuery.Builder pinBuilder = new PinQuery.Builder();
            pinBuilder.setMine(isMine ? true : null);
            pinBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            // The visible region limits the pin query only when isLocal is set and the map is
            // ready. Otherwise null is passed and the query has no bounds.
            pinBuilder.setBounds(isLocal && mapController != null ?
                    mapController.getProjection().getVisibleRegion().latLngBounds : null);
            pinBuilder.setKeywords(keywords.toArray(new String[0]));
            PinQuery pinQuery = pinBuilder.build();
            PostSender.query(currentGroup, pinQuery, pinSyncCallback);
        }

        if (route) {
            DrawingQuery.Builder drBuilder = new DrawingQuery.Builder();
            drBuilder.setMine(isMine ? true : null);
            drBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            drBuilder.setKeywords(keywords.toArray(new String[0]));
            drBuilder.setShared(isShared ? true : null);
            DrawingQuery dr = drBuilder.build();
            PostSender.query(currentGroup, dr, trackSyncCallback);
        }

        if (tracking) {
            RouteQuery.Builder rtBuilder = new RouteQuery.Builder();
            rtBuilder.setMine(isMine ? true : null);
            rtBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            rtBuilder.setShared(isShared ? true : null);
            RouteQuery rt = rtBuilder.build();
            PostSender.query(currentGroup, rt, mediaSyncCallback);
        }

        if (post) {
            Options.Builder stBuilder = new Options.Builder();
            stBuilder.setMine(isMine ? true : null);
            stBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            stBuilder.setKeywords(keywords.toArray(new String[0]));
            Options st = stBuilder.build();
            PostSender.query(currentGroup, st, postSyncCallback);
        }

        // Query linked group
        for (Group2 group : channelsById.values()) {
            if (group == null || !currentGroup.isRelated(group)) continue;

            if (drawing) {
                PinQuery.Builder pinBuilder = new PinQuery.Builder();
                pinBuilder.setMine(isMine ? true : null);
                pinBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                pinBuilder.setBounds(isLocal && mapController != null ?
                        mapController.getProjection().getVisibleRegion().latLngBounds : null);
                pinBuilder.setKeywords(keywords.toArray(new String[0]));
                PostSender.query(group, pinBuilder.build(), pinSyncCallback);
            }

            if (route) {
                DrawingQuery.Builder drBuilder = new DrawingQuery.Builder();
                drBuilder.setMine(isMine ? true : null);
                drBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                drBuilder.setKeywords(keywords.toArray(new String[0]));
                drBuilder.setShared(isShared ? true : null);
                PostSender.query(group, drBuilder.build(), trackSyncCallback);
            }

            if (tracking) {
                RouteQuery.Builder rtBuilder = new RouteQuery.Builder();
                rtBuilder.setMine(isMine ? true : null);
                rtBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                rtBuilder.setShared(isShared ? true : null);
                PostSender.query(group, rtBuilder.build(), mediaSyncCallback);
            }

            if (post) {
                Options.Builder stBuilder = new Options.Builder();
                stBuilder.setMine(isMine ? true : null);
                stBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                stBuilder.setKeywords(keywords.toArray(new String[0]));
                PostSender.query(group, stBuilder.build(), postSyncCallback);
            }
        }
    }

    private void removeSpeedCamPin(long pinId) {
        PinItem pinItem = null;
        // There is no break, so if ids repeat, the last match is the one removed.
        for (PinItem p : drawingList) {
            if (p.id == pinId) {
                pinItem = p;
            }
        }

        if (pinItem != null) {
            drawingList.remove(pinItem);
            // Hide the layout once no item is left
            if (audioGuideLayout.getVisibility() == View.VISIBLE
                    && drawingList.size() == 0) {
                scaleDownView(audioGuideLayout);
            }
        }
    }

    //<editor-fold desc="View behavior">
    private boolean isAnimating = false;

    private void scaleDownView(View view) {
        // isAnimating keeps a second shrink from starting while one runs. isAdded guards
        // requireContext, which throws when the fragment is detached.
        if (!isAnimating && isAdded()) {
            Animation animScaleDown = AnimationUtils.loadAnimation(requireContext(),
                    R.anim.scale_down_out);
            animScaleDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(animScaleDown);
        }
    }

    private void startTrackingLoad(long userId, long id, String addr) {
        // CreateTask takes id before userId, which is the reverse of this method's parameter
        // order.
        CreateTask read = new CreateTask(this, id, userId, addr);
        new TaskThread(read).start();
    }

    private void initMapFunction(MapController map) {
        // Must run on the main thread, and after createRouteView, createTrackingView,
        // autoTrackingContainer, currentGroup and cameraAdapter are set.
        Logger2.assertMainThread();
        Logger2.LogWriter _log = Logger2.getLogger();

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);

        createRouteView.attach(mapView, map);
        createTrackingView.attach(mapView, map);
        // The auto-tracking container shows only while tracking is active, the tracking view is
        // GONE, and the active tracking belongs to the current group.
        autoTrackingContainer.setVisibility(
                createTrackingView.getTrackingState() != 0
                        && createTrackingView.getVisibility() == View.GONE
                        && activeTracking != null
                        && activeTracking.getId() == currentGroup.getId()
                        ? View.VISIBLE : View.GONE);

        // A saved camera position is reused. Otherwise the view centres on the current location,
        // or a fixed default when none is known, at zoom 8.
        CameraPosition pos = cameraPosition;

        if (pos == null) {
            LatLng pinLatLng = getCurrentLocation();
            if (pinLatLng == null) {
                // Default Location.
                pinLatLng = new LatLng(25.040038, 121.560245);
            }

            CameraPosition.CameraPositionBuilder posBuilder = new CameraPosition.CameraPositionBuilder();
            posBuilder.setTarget(pinLatLng);
            posBuilder.setZoom(8.0F);
            pos = posBuilder.build();
        }

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
        map.moveCamera(update);
        map.setMapClickListener(mapClickListener);
        map.setMapLongPressListener(mapLongPressListener);
        map.setCameraMoveListener(cameraMoveListener);
        map.setCameraIdleListener(cameraIdleListener);
        map.setMarkerClickListener(markerClickListener);
        map.setMarkerViewFactory(markerViewFactory);

        // Members and alerts get separate cluster layers with their own renderers. The alert
        // renderer is built with the extra false argument.
        memberMarkerSource = new ClusterPinsView(requireContext(), map);
        memberMarkerSource.setRenderer(
                new ClusterPinsRenderer(requireContext(), map, memberMarkerSource));
        memberMarkerSource.setClusterClickListener(clusterClickListener);
        memberMarkerSource.setClusterItemClickListener(clusterItemClickListener);

        alertLayer = new ClusterPinsView(requireContext(), map);
        alertLayer.setRenderer(new ClusterPinsRenderer(
                requireContext(), map, alertLayer, false));
        alertLayer.setClusterClickListener(clusterClickListener);
        alertLayer.setClusterItemClickListener(clusterItemClickListener);

        ArrayList<Long> subscribedTrackerIds = dataManager.getSubscribedMemberIds(currentGroup);
        Collection<GroupMember> members = memberMap.values();

        // Only members the data manager lists as subscribed, and that have a location, get a
        // marker.
        for (GroupMember m : members) {
            if (subscribedTrackerIds.contains(m.getUserId())) {
                MemberLocation d = m.getLocation();
                if (d != null) {
                    addMemberMarker(m, d, false);
                }
            }
        }

        // Member clusters are updated once, after all member markers are added, and track clusters
        // once after all pins.
        updateMemberClusters();
        Pin moveToPin = null;

        // Display pin.
        Collection<Pin> pins = pinsById.values();

        // pendingPinId, mediaIdArg and memberIdArg are cleared on their first match, so each
        // selects only once. The selection itself waits until all markers and overlays are added.
        for (Pin p : pins) {
            if (pendingPinId != null && pendingPinId.longValue() == p.getId()) {
                pendingPinId = null;
                moveToPin = p;
            }

            LatLng position = p.getLatLng();

            if (position != null) {
                addPinMarker(p, position, false);
            }
        }

        updateTrackClusters();
        // Drawing and routing.
        Collection<Drawing> drawings = drawingMap.values();
        Drawing selectDrawing2 = null;

        for (Drawing d : drawings) {
            long otherId = d.getId();

            // mediaIdArg is matched against drawing ids and memberIdArg against route ids. The
            // Long is unboxed for the comparison, which is guarded by the null check.
            if (mediaIdArg != null && mediaIdArg == otherId) {
                mediaIdArg = null;
                selectDrawing2 = d;
            }

            // Only drawings that the selection reports as hovered or holding are drawn, and the
            // same applies to routes below.
            if (cameraAdapter.isHovered(otherId) || cameraAdapter.hasDrawing(otherId)) {
                addDrawingOverlay(d, false);
            }
        }

        Collection<Route> routes = routesById.values();
        Route routeSelected = null;

        for (Route r : routes) {
            long pinId = r.getId();

            if (memberIdArg != null && memberIdArg == pinId) {
                memberIdArg = null;
                routeSelected = r;
            }

            if (cameraAdapter.isPinned(pinId) || cameraAdapter.hasRoute(pinId)) {
                // Add route infomations.
                addRouteOverlay(r, false);
            }
        }

        // Edit mode is turned on only after every layer and overlay is in place.
        if (hasEditFlag()) {
            map.setEditMode(true);
        }

        // Replays a route that showRouteOnMap stored before the map was ready, then clears it so
        // it is shown only once.
        if (currentRoute2 != null) {
            showRouteOnMap(currentRoute2, false);
            currentRoute2 = null;
        }

        if (moveToPin != null) {
            selectPin(moveToPin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
        }

        if (selectDrawing2 != null) {
            focusDrawing(selectDrawing2);
        }

        if (routeSelected != null) {
            focusRoute(routeSelected);
        }

        _log.log(TAG, "initMapFunction: memberSize(): " + memberMap.values().size()
                + ", pinSize(): " + pinsById.size());
    }

    private void moveCameraTo(LatLng pos, boolean importantFocus) {
        Logger2.assertMainThread();
        // A local copy keeps the null check and the later calls on the same controller.
        MapController mapController = this.mapController;
        if (mapController == null) return;

        CameraPosition p = mapController.getCameraPosition();
        CameraUpdate update = null;
        MapController.AnimationCallback callback = null;

        // An important focus outside zoom 11 to 19 jumps to zoom 15 and sets cameraAnimating.
        // Until that animation finishes or is cancelled, other moves are dropped.
        if (importantFocus && (p.zoom < 11 || p.zoom > 19)) {
            cameraAnimating = true;
            update = CameraUpdateFactory.newLatLngZoom(pos, 15);
            callback = new MapController.AnimationCallback() {
                @Override
                public void onFinish() {
                    cameraAnimating = false;
                }

                @Override
                public void onCancel() {
                    cameraAnimating = false;
                }
            };
        } else if (!cameraAnimating) {
            // Outside that zoom jump, the camera only pans when the target is more than 1 unit of
            // MapUtils.distanceBetween away, which avoids re-animating for tiny shifts.
            double distance = MapUtils.distanceBetween(p.target, pos);
            if (distance > 1) {
                update = CameraUpdateFactory.newLatLng(pos);
            }
        }

        if (update != null) {
            if (callback != null) {
                mapController.animateCamera(update, callback);
            } else {
                mapController.animateCamera(update);
            }
        }
    }

    private void showSpeedCamInfo(PinItem item, float speed) {
        Logger2.assertMainThread();
        Pin pin = item.pin;
        // Argument errors are raised before the popup check, so a wrong pin fails even when
        // nothing would be shown.
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        } else if (pin.getType() != PinType.SPEED_CAM) {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        // Returns without binding when the popup is not showing.
        if (!isPopupShowing()) return;

        GroupViewFactory.bindSpeedCam(requireContext(), item,
                polylineLayer, speed);
        ((DismissibleView) speedCamPanel).show(pin,
                mapView2,
                GroupViewFactory.getFadingState(fadingStates, currentUser.getId()),
                speed);
    }

    private void addRouteItem(Post item) {
        Logger2.assertMainThread();
        if (item == null) return;

        cameraAdapter.addFeature(item);
    }

    private void removeRouteItem(Route route) {
        Logger2.assertMainThread();
        if (route == null) return;

        long pinId = route.getId();
        cameraAdapter.unpin(pinId);
    }

    private void showRouteOnMap(Post route, boolean focus) {
        // If the map is not ready yet, the route is kept in currentRoute2 and initMapFunction
        // shows it later without focus. This return comes before the main-thread check, and a null
        // route is stored as well.
        if (mapController == null) {
            currentRoute2 = route;
            return;
        }

        Logger2.assertMainThread();
        if (route == null) return;

        clearEditing();

        cameraAdapter.showFeature(route);

        if (mapController != null) {
            // Set camera position.
            boolean value = false;
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();

            for (DrawingElement temp : route.getItems()) {
                switch (temp.getType()) {
                    case DRAWING:
                        Drawing d = (Drawing) temp.getValue();
                        LatLng one = d.getFirstPoint();
                        LatLng two = d.getSecondPoint();
                        LatLng three = d.getThirdPoint();
                        // The fourth corner completes a parallelogram, two + three - one: with one
                        // (0,0), two (0,1) and three (1,0) it gives (1,1), so all four corners
                        // bound the camera.
                        LatLng four = new LatLng(two.latitude + (three.latitude - one.latitude),
                                three.longitude - (one.longitude - two.longitude));

                        builder.include(one);
                        builder.include(two);
                        builder.include(three);
                        builder.include(four);
                        value = true;
                        break;
                    case POINT:
                        Pin p = (Pin) temp.getValue();
                        LatLng n = p.getLatLng();

                        if (n != null) {
                            builder.include(n);
                            value = true;
                        }
                        break;
                    case ROUTE:
                        Route r = (Route) temp.getValue();

                        for (LatLng pos : r.getPoints()) {
                            // Points where either latitude or longitude is exactly zero are
                            // skipped, so they never stretch the bounds.
                            if (pos.latitude != 0 && pos.longitude != 0) {
                                builder.include(pos);
                                value = true;
                            }
                        }
                        break;
                }
            }

            // The camera moves only if at least one usable point was collected, because an empty
            // builder gives no bounds to fit.
            if (value) {
                LatLngBounds bounds = builder.build();
                // The padding is a fifth of the shorter map side, for example 1080 x 1920 px gives
                // 216 px.
                int padding = Math.min(
                        mapView.getWidth(), mapView.getHeight()) / 5;
                CameraUpdate update = CameraUpdateFactory
                        .newLatLngBounds(bounds, padding);
                mapController.animateCamera(update);
            }
        }

        // Focusing opens the post panel and collapses the others. isNewRoute and clusterExpanded
        // record that this method hid the media panel and expanded the cluster panel.
        if (focus) {
            postPanel.showPostAnchored(route, memberMap.values());

            if (!mediaPanel.isHidden()) {
                isNewRoute = true;
                mediaPanel.hidePanel();
            }

            if (!clusterPanel.isExpanded() ) {
                clusterExpanded = true;
                clusterPanel.expand();
            }

            if (!pinPanel.isHidden()) {
                pinPanel.hidePanel();
            }
        }
    }
    //</editor-fold>

    private MapController.MarkerClickListener markerClickListener = new MapController.MarkerClickListener() {
        @Override
        public boolean onMarkerClick(MapTouchPoint touchPoint) {
            // The member layer gets the tap first, and the alert layer only if the member layer
            // did not handle it. The result is false when neither layer exists or consumes the
            // tap.
            return memberMarkerSource != null && memberMarkerSource.handleTap(touchPoint)
                    || alertLayer != null && alertLayer.handleTap(touchPoint);
        }
    };
}
