/*
 * Puts a group's content on a map: each drawing becomes a ground overlay and each route becomes
 * one or more polylines, and the group's pins, routes, drawings and posts are fetched through
 * filtered queries. Id-keyed maps and two caches (drawing overlays and route polylines) are
 * shared, so repeated calls reuse what is already on the map instead of adding it twice.
 * Submitting a route creates a new one or updates the route being edited, then refreshes the media
 * and chat panels and the pin markers. Network callbacks return early once the fragment is no
 * longer added, and coordinate downloads run on separate task threads.
 */
package com.alrivel.doweing.group.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.OverlayOptions;
import com.zenlavik.fnmapkit.model.PolylineOptions;
import com.alrivel.doweing.data.DataManager;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.PinListCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.callback.RouteCallback;
import com.alrivel.doweing.model.query.DrawingQuery;
import com.alrivel.doweing.model.query.PinQuery;
import com.alrivel.doweing.model.PostQuery;
import com.alrivel.doweing.model.query.RouteQuery;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.ui.settings.store.SettingsStore;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.HashMap;
import tw.com.px.gx2.R;

/**
 * Fields below are package-visible or private lookup tables that the loaders, the route submitter
 * and the two panels all read, so they must stay keyed by the item's id.
 */
public class GroupMapFragment extends BaseFragment {

    /**
     * Shared singleton instances, fetched once when the fragment object is constructed.
     */
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private DataManager dataManager = DataManager.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    User currentUser;
    Group2 currentUser2;
    /**
     * These maps are handed to mediaPanel.setData and chatPanel.updateItems after every route
     * submit, so they must hold every loaded item of their kind.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> routesById = new HashMap<>();
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById2 = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Filtered lists; the panels read them instead of routesById2 and drawingsById only while
     * showRoutePoints or showRouteDrawings is true.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    /**
     * Pins whose id is a key here already have a marker and are skipped when markers are re-added
     * after a route submit.
     */
    private HashMap<Long, ClusterMember> mediaMarkers = new HashMap<>();
    private View contentView;

    private FrameLayout bottomContainer;
    private FrameLayout audioGuideLayout;

    private CreateRouteView createRouteView;
    FeatureSelection groupMemberState;
    private PinManager groupPanelState;
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private SettingsStore dataCache;
    /**
     * At most one ground overlay per drawing id; the image-load callback swaps the stored overlay
     * for one carrying the loaded bitmap.
     */
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Holds several polylines per route id, because a route whose points contain a zero coordinate
     * is drawn as separate lines; get returns the whole list.
     */
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();

    private BadgeView badgeView;

    /**
     * When removeItemById empties this list while audioGuideLayout is visible, that layout fades
     * out.
     */
    private ArrayList<PinItem> groupPanelItems = new ArrayList<>();

    //figure out whether we are editing a route
    private Route currentRoute;

    /**
     * Set back to 1 after a route is created or updated successfully.
     */
    int modeFlags = 1;
    ImageLoader appUtils = ImageLoader.getInstance();

    ScreenScaler infoWindow;

    GroupBottomChatPanel chatPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupLocationSearchView locationSearchView;
    private GroupPinSlidingUpPanel pinPanel;

    MapController mapController;

    private RelativeLayout bottomBar;
    private FrameLayout routeContainer;

    /**
     * The next four flags are recomputed on every loadRouteData call; isAnimating is only touched
     * by fadeOutView.
     */
    private boolean firstLayout = true;
    private boolean isRefreshing = false;
    boolean showRoutePoints = false;
    boolean showRouteDrawings = false;
    private boolean isDragging = false;
    private boolean isAnimating = false;

    /**
     * Turns a planar offset into an angle in [0, 360) measured clockwise from the positive x axis,
     * e.g. dx=1, dy=1 gives atan 45, negated to -45, normalized to 315; dx=-1, dy=1 gives -45
     * negated to 45, plus 180 = 225.
     */
    private double bearingBetween(double dx, double dy) {
        double phi;

        // Axis cases are handled first so atan never divides by zero; dx=0, dy=0 falls into this
        // branch and returns 0.
        if (dy == 0.0) {
            return dx >= 0 ? 0.0f : 180.0f;
        }

        if (dx == 0) {
            return dy >= 0 ? 270.0f : 90.0f;
        }

        phi = Math.atan(dy / dx);
        phi = -(phi / Math.PI * 180.0); // rad to degree

        // atan only covers the right half-plane, so offsets with dx < 0 are turned by 180 degrees.
        if (!(dx > 0)) {
            phi += 180.0;
        }

        phi = (phi + 360) % 360; // normalize
        return phi;
    }

    // angle between the directions from center to p2 and from center to p1 (turned by 270 degrees)
    private float bisectorAngle(LatLng center, LatLng p1, LatLng p2) {
        // Latitude and longitude differences are used as plain x/y offsets in degrees, with no
        // distance scaling.
        float directionA = (float) bearingBetween(p2.longitude - center.longitude, p2.latitude - center.latitude);
        float directionB_original = (float) bearingBetween(p1.longitude - center.longitude, p1.latitude - center.latitude);
        // Adding 270 turns the second direction by -90 degrees, e.g. a due-north offset (270)
        // becomes 180.
        float directionB = (directionB_original + 270) % 360;

        // Averages the two angles on the shorter arc; e.g. A=0, B=90 gives diff 90 and result 45,
        // while A=350, B=10 gives diff 340 and (360+360)/2 = 360, a value that is not wrapped back
        // below 360.
        float diff = Math.abs(directionA - directionB);
        float sum = directionA + directionB;

        if (diff < 180) {
            return sum / 2;
        } else {
            return (sum + 360) / 2;
        }

    }

    /**
     * Returns the cached overlay for the drawing if there is one, otherwise builds it from the
     * drawing's origin and two corners. A null drawing throws, and a missing map controller
     * returns null with no download started.
     */
    private MapOverlay addDrawingOverlay(final Drawing drawing, final boolean downloadLatlon) {

        Logger2.trace();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null) {
            return null;
        }

        long drawingId = drawing.getId();

        MapOverlay overlay = drawingOverlays.get(drawingId);

        if (overlay == null) {

            LatLng origin = drawing.getOrigin();
            LatLng cornerA = drawing.getCornerA();
            LatLng cornerB = drawing.getCornerB();

            // One result array is reused for both calls; only index 0, the initial distance in
            // meters truncated to int, is read.
            float[] results = new float[1];
            Location.distanceBetween(origin.latitude, origin.longitude, cornerA.latitude, cornerA.longitude, results);
            final int newWidth = (int) results[0];

            // The origin-to-cornerB distance is passed to position() before the origin-to-cornerA
            // distance.
            Location.distanceBetween(origin.latitude, origin.longitude, cornerB.latitude, cornerB.longitude, results);
            final int newHeight = (int) results[0];

            final OverlayOptions overlayOptions = new OverlayOptions();
            // Centered anchor so the overlay is placed and turned around the midpoint of the two
            // corners.
            overlayOptions.anchor(0.5f, 0.5f);

            LatLngBounds.MapPathBuilder mapPathBuilder = new LatLngBounds.MapPathBuilder();
            mapPathBuilder.include(cornerA);
            mapPathBuilder.include(cornerB);
            LatLngBounds latLngBounds = mapPathBuilder.build();

            overlayOptions.position(latLngBounds.getCenter(), newHeight, newWidth);

            // Called as (origin, cornerA, cornerB), so bisectorAngle's first direction comes from
            // cornerB and its rotated one from cornerA.
            float angle = bisectorAngle(origin, cornerA, cornerB);

            overlayOptions.bearing(angle);

            final long id = drawingId;

            // On load, the image is set on the shared overlayOptions first, so if this runs before
            // the overlay is first stored below, the first addGroundOverlay already carries the
            // bitmap and nothing is replaced here.
            ImageLoader.LoadCallback<Attachment3, ImageView> callbacks =
                    new ImageLoader.LoadCallback<Attachment3, ImageView>() {
                        @Override
                        public void onLoaded(Attachment3 model, ImageView imageView,
                                             Bitmap resource, boolean returning) {

                            // image has loaded, replace the overlay that is already on the map
                            overlayOptions.image(BitmapDescriptorFactory.fromBitmap(resource));

                            // The old overlay is removed before the new one is added so the
                            // drawing never shows twice; if no entry exists for the id, no overlay
                            // is added.
                            MapOverlay mapOverlay = drawingOverlays.get(id);
                            if (mapOverlay != null) {
                                mapOverlay.remove();
                                if (mapController != null) {
                                    drawingOverlays.put(id, mapController.addGroundOverlay(overlayOptions));
                                }
                            }
                        }

                        // Cancelled, started and failed loads do nothing, so the overlay keeps
                        // whatever image it was created with.
                        @Override
                        public void onLoadCancelled(Attachment3 model, ImageView imageView, boolean startFadeTransition) {

                        }

                        @Override
                        public void onLoadStarted(Attachment3 model, ImageView imageView, boolean findInCache) {

                        }

                        @Override
                        public void onLoadFailed(Attachment3 model, ImageView imageView, boolean exception) {

                        }
                    };

            // fall back to a 1x1 placeholder until the image is loaded
            if (!appUtils.load(drawing.getImage(), new ImageView(requireContext()), callbacks, null)) {
                overlayOptions.image(BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }

            overlay = mapController.addGroundOverlay(overlayOptions);
            drawingOverlays.put(drawingId, overlay);
        }

        // The download starts whether the overlay was just created or came from the cache, and the
        // overlay is returned without waiting for it.
        if (downloadLatlon) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.download(true);
                }
            }).start();
        }

        return overlay;
    }

    /**
     * Same cache-first pattern as addDrawingOverlay, but a route may yield several polylines; null
     * route throws, missing map controller returns null.
     */
    private ArrayList<GeoPolyline> addRouteLine(final Route route, boolean downloadLatLon) {

        Logger2.trace();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            return null;
        }

        ArrayList<LatLng> latLngs;
        long cacheId = route.getId();
        ArrayList<GeoPolyline> polylines = cachedLayers.get(cacheId);

        if (polylines == null) {
            int color;

            // Selected routes use the secondary color resource; otherwise Color.parseColor reads
            // the route's own color string and throws IllegalArgumentException on a format it does
            // not know.
            if (groupMemberState.isSelected(cacheId)) {
                color = getResources().getColor(R.color.dw_secondary);
            } else {
                color = Color.parseColor(route.getColor());
            }

            latLngs = route.getPoints();

            PolylineOptions polylineOptions = new PolylineOptions();

            polylineOptions.width(9f);
            polylineOptions.color(color);
            polylineOptions.visible(true);

            // a zero coordinate splits the route into separate lines
            for (LatLng latLng : latLngs) {
                // Both coordinates must be non-zero for a point to be kept; e.g. points A, B,
                // (0,0), C, D give two polylines [A, B] and [C, D], and a break at the start or
                // two breaks in a row add an empty polyline.
                if (latLng.latitude != 0 && latLng.longitude != 0) {
                    polylineOptions.add(latLng);
                } else {
                    cachedLayers.add(cacheId, mapController.addPolyline(polylineOptions));
                    polylineOptions = new PolylineOptions();
                    polylineOptions.width(9f);
                    polylineOptions.color(color);
                    polylineOptions.visible(true);
                }
            }

            // The last segment is always added, so a route with no points still caches one empty
            // polyline.
            GeoPolyline geoPolyline = mapController.addPolyline(polylineOptions);
            cachedLayers.add(cacheId, geoPolyline);
        }

        if (downloadLatLon) {
            // start background task
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.download(true);
                }
            }).start();
        }

        // Reading from the cache covers both the freshly drawn and the already cached case.
        return cachedLayers.get(cacheId);
    }

    private void submitRoute() {

        Logger2.trace();

        // Drops the alpha byte of the ARGB color, e.g. 0xFF3366CC gives "ff3366cc" and then
        // "#3366cc"; it depends on an eight-digit hex string, so alpha must be at least 0x10.
        String routeColor = "#" + Integer.toHexString(createRouteView.getRouteColor()).substring(2, 8);

        String content = getTitleBar().getEditTitleText();

        // An empty title falls back to the hint text as the route's name.
        if (content.length() == 0) {
            content = getTitleBar().getEditTitleHintText();
        }

        // With no route being edited a new route is created; otherwise the edited route is updated
        // in place.
        if (currentRoute == null) {

            PostSender.createRoute(currentUser2, content,
                    null, null, routeColor, createRouteView.getRoutePoints(), new RouteCallback<Group2>() {
                        @Override
                        public void onRouteCreated(ApiError error, Group2 group, final Route route2) {

                            Logger2.trace();

                            // The reply can arrive after the fragment is detached, when
                            // requireContext and getString would throw, so it is dropped.
                            if (!isAdded()) {
                                return;
                            }

                            if (error == null) {

                                showRoute(route2, true, true);

                                // While a filter flag is set the panels get the filtered list
                                // instead of every loaded drawing or route.
                                mediaPanel.setData(currentUser,
                                        pinsById.values(),
                                        showRouteDrawings ? drawingList : drawingsById.values(),
                                        showRoutePoints ? routeList : routesById2.values(),
                                        postsById.values(), membersById.values());

                                chatPanel.updateItems(membersById.values(),
                                        routesById.values(), pinsById, drawingsById, routesById2, postsById);

                                createRouteView.reset();

                                // Pins with no marker yet get one, and pins without a location are
                                // skipped.
                                for (Pin pin : pinsById.values()) {
                                    if (!mediaMarkers.containsKey(pin.getId())) {
                                        LatLng latLng = pin.getLocation();
                                        if (latLng != null) {
                                            addPinMarker(pin, latLng, false);
                                        }
                                    }
                                }

                                refreshPinMarkers();

                                modeFlags = 1;
                                refreshActionBar();
                                hideLoadingView();
                                AlertUtils.showMessage(requireContext(), getString(R.string.title_create_route),
                                		getString(R.string.msg_create_route_success));
                            } else {
                                hideLoadingView();
                                AlertUtils.showError(requireContext(), getString(R.string.msg_create_route_failed), error);
                            }
                        }
                    });

        } else {

            RouteRemover.updateRoute(currentRoute, content,
                    null, null, routeColor, createRouteView.getRoutePoints(), new ResultCallback<Route>() {
                        @Override
                        public void onResult(ApiError error, Route route2) {

                            Logger2.trace();

                            if (!isAdded()) {
                                return;
                            }

                            if (error == null) {

                                // Every cached polyline of the edited route is given the new color
                                // and points and set visible.
                                if (currentRoute != null) {
                                    ArrayList<GeoPolyline> geoPolylines = cachedLayers.get(currentRoute.getId());
                                    if (geoPolylines != null) {
                                        for (GeoPolyline geoPolyline : geoPolylines) {
                                            geoPolyline.setColor(Color.parseColor(route2.getColor()));
                                            geoPolyline.setPoints(route2.getPoints());
                                            geoPolyline.setVisible(true);
                                        }
                                    }
                                }

                                mediaPanel.setData(currentUser,
                                        pinsById.values(),
                                        showRouteDrawings ? drawingList : drawingsById.values(),
                                        showRoutePoints ? routeList : routesById2.values(),
                                        postsById.values(), membersById.values());

                                chatPanel.updateItems(membersById.values(),
                                        routesById.values(), pinsById, drawingsById, routesById2, postsById);

                                createRouteView.reset();

                                for (Pin pin : pinsById.values()) {
                                    if (!mediaMarkers.containsKey(pin.getId())) {
                                        LatLng latLng = pin.getLocation();
                                        if (latLng != null) {
                                            addPinMarker(pin, latLng, false);
                                        }
                                    }
                                }

                                refreshPinMarkers();

                                currentRoute = null;
                                modeFlags = 1;
                                refreshActionBar();
                                hideLoadingView();
                                AlertUtils.showMessage(requireContext(), getString(R.string.title_update_route),
                                		getString(R.string.msg_update_route_success));
                            } else {
                                // On failure the route's cached polylines are set visible and
                                // editing ends, but modeFlags is left unchanged.
                                ArrayList<GeoPolyline> geoPolylines = cachedLayers.get(currentRoute.getId());
                                if (geoPolylines != null) {
                                    for (GeoPolyline geoPolyline : geoPolylines) {
                                        geoPolyline.setVisible(true);
                                    }
                                }
                                currentRoute = null;
                                hideLoadingView();
                                AlertUtils.showError(requireContext(), getString(R.string.msg_update_route_failed), error);
                            }
                        }
                    });

        }
    }

    /**
     * Receives the pin query sent by loadRouteData; errors are ignored and a successful list goes
     * to refreshPinsView.
     */
    private PinListCallback<Group2> pinUpdateListener =
            new PinListCallback<Group2>() {
        @Override
        public void onPinsLoaded(ApiError error, Group2 group, ArrayList<Pin> pins) {

            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            if (error == null) {
                refreshPinsView(pins);
            }
        }
    };

    // flags: bit 1, 2, 4 and 8 select which of the four queries are sent
    private void loadRouteData(int flags, boolean latest, boolean mapArea, boolean myDrawing,
                               long startTime, long endTime, boolean today, ArrayList<String> userIds) {

    	// Mapping: bit 1 sends the pin query, 2 the route query, 4 the drawing query, 8 the post
    	// query; e.g. flags=5 sends the pin and drawing queries only.
    	boolean showRoutes = (flags & 1) == 1;

        boolean showPost = (flags & 2) == 2;
        boolean showDrawing = (flags & 4) == 4;
        boolean showPins = (flags & 8) == 8;

        // -1 means an unset time; "today" runs from the parsed start of today's date to now, and
        // an open-ended start gets now as its end.
        if (today) {
            startTime = DateFormatter.parse(DateFormatter.formatToday("yyyy-MM-dd"), "yyyy-MM-dd");
            endTime = System.currentTimeMillis();
        } else if (startTime > -1 && endTime == -1) {
            endTime = System.currentTimeMillis();
        }

        // Each flag is true only when its query is sent and at least one filter is active; userIds
        // must not be null. E.g. flags=2 with no latest, mine, time or users leaves
        // showRoutePoints false, so the panels read routesById2.
        isRefreshing = showRoutes && (latest || mapArea || startTime > -1 || userIds.size() > 0);
        showRoutePoints = showPost && (latest || myDrawing || startTime > -1 || userIds.size() > 0);
        showRouteDrawings = showDrawing && (latest || myDrawing || startTime > -1 || userIds.size() > 0);
        isDragging = showPins && (latest || startTime > -1 || userIds.size() > 0);

        // Both filtered lists are emptied on every call, even for kinds whose query is not sent.
        this.drawingList.clear();
        this.routeList.clear();

        if (showRoutes) {
            PinQuery.Builder b = new PinQuery.Builder();
            // A false option becomes null so the builder leaves that filter unset rather than
            // sending false.
            b.setLatest(latest ? true : null);
            b.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);

            LatLngBounds bounds = null;
            // The map-area filter uses the currently visible region and is skipped when there is
            // no map controller.
            if (mapArea && mapController != null) {
                bounds = mapController.getProjection().getVisibleRegion().latLngBounds;
            }
            b.setBounds(bounds);
            b.setUserIds(userIds.toArray(new String[0]));
            PinQuery queryPin = b.build();
            PostSender.queryPins(currentUser2, queryPin, pinUpdateListener);
        }

        if (showPost) {
            RouteQuery.Builder b = new RouteQuery.Builder();
            b.setLatest(latest ? true : null);
            b.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);
            b.setUserIds(userIds.toArray(new String[0]));
            b.setMine(myDrawing ? true : null);
            RouteQuery queryPost = b.build();
            PostSender.queryRoutes(currentUser2, queryPost, memberAddListener);
        }

        if (showDrawing) {
            DrawingQuery.Builder b = new DrawingQuery.Builder();
            b.setLatest(latest ? true : null);
            b.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);
            b.setMine(myDrawing ? true : null);
            DrawingQuery query = b.build();
            PostSender.queryDrawings(currentUser2, query, drawingCallback);
        }

        if (showPins) {
            PostQuery.Builder builder = new PostQuery.Builder();
            builder.setLatest(latest ? true : null);
            builder.setTimeRange(startTime > -1 ? new long[]{startTime, endTime} : null);
            builder.setUserIds(userIds.toArray(new String[0]));
            PostQuery options = builder.build();
            PostSender.queryPosts(currentUser2, options, locationUpdateListener);
        }

    }

    /**
     * Scans the whole list and removes only the last item with a matching id; the fade-out check
     * runs only when something was removed.
     */
    private void removeItemById(long id) {

        PinItem itemToRemove = null;
        for (PinItem item : groupPanelItems) {
            if (item.id == id) {
                itemToRemove = item;
            }
        }
        if (itemToRemove != null) {
            groupPanelItems.remove(itemToRemove);

            if (audioGuideLayout.getVisibility() == View.VISIBLE &&
                    groupPanelItems.size() == 0) {
                fadeOutView(audioGuideLayout);
            }
        }
    }

    private void loadRouteSummary(long routeId, long groupId, String content) {

        // Work runs on a task thread with a reference to this fragment; note that groupId is
        // passed before routeId.
        new TaskThread(new DrawingCreateTask(this, groupId, routeId, content)).start();
    }

    private void fadeOutView(final View view) {
        // A new fade is skipped while one is running or once the fragment is detached.
        if(isAnimating || !isAdded()){
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_down_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            // The view becomes INVISIBLE only after the animation ends, so it keeps its layout
            // space.
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }
}
