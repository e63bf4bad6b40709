/*
 * Keeps the group map's in-memory state (members, pins, chats, drawings, routes, media and
 * bulletins) in step with lists handed to it, and shows that state as map overlays, cluster
 * markers and sliding panels. The refresh methods compare each incoming list with the matching map
 * by id. New items go through add or cache calls, items no longer present go through remove calls,
 * and then the clusters and panels are rebuilt. Map objects for drawings and routes are built on
 * first request and kept per id, so the remove methods must drop the cached entry for the next
 * request to rebuild it. Most methods check that they run on the main thread and return early
 * while mapController is null.
 */
package com.alrivel.doweing.groupmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.GroundOverlayOptions;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.PolylineOptions;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.cluster.ClusterPinsView;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.GroupSpotItem;
import com.alrivel.doweing.model.GroupRole;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.settings.SettingsStore;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertDialogs;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();
    private RelativeLayout bottomLayout;
    private RelativeLayout topLayout;
    private ImageView headerImage;
    private FrameLayout chatContainer;
    private FrameLayout flPosition;
    private ImageView imgPosition;

    private FrameLayout routeLayer;


    private View bottomBarView;

    private ClusterPinsView chatClusterPanel;
    private ActionBarHelper groupPanel;
    private CreateRouteView createRouteView;
    private BadgeView popupDialog;
    private View sheetView;
    private GroupDialogView speedCamPanel;
    private GroupCardView cardView;
    private PinManager chatPanelAdapter;
    private ScreenScaler bottomSheetController;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();

    /**
     * Holds group members by user id; refreshMembers fills it and it is passed to the panels,
     * dialogs and card views.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    /**
     * Cluster markers looked up by pin member id and by route key before pin or route changes are
     * forwarded to chatClusterPanel.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
    /**
     * Looked up by pin id; saveRouteByClick adds a marker for any pin in pinMap whose id is
     * missing here.
     */
    private HashMap<Long, ClusterMember> clusterCache = new HashMap<>();

    FeatureSelection groupTracker;
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPinSlidingUpPanel pinPanel;
    private CreateTrackingView createTrackingView;
    /**
     * Counts unconfirmed members with the EXPECTANT role; refreshMembers recomputes it from zero
     * on each call.
     */
    private int expectantMemberCount = 0;
    /**
     * The insertion-ordered maps keep items in the order they were added when their values are
     * handed to the panels.
     */
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();
    private HashMap<Long, Chat> attachmentMap = new HashMap<>();

    /**
     * Ground overlays for drawings, keyed by drawing id, filled lazily by getDrawingOverlay.
     */
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Route polylines keyed by route id; one route can own several polylines, which is why get
     * returns a list.
     */
    private KeyedCache<Long, GeoPolyline> clusterOverlays = new KeyedCache<>();

    /**
     * Null while a new route is being created; otherwise saveRouteByClick updates this route
     * instead of creating one.
     */
    private Route selectedRoute;

    /**
     * Bit flags; bit 0x20 records north-up. The value 1 is the state that saveRouteByClick
     * restores after a successful update.
     */
    int backState = 1;
    private boolean isEditing = false;
    boolean showRoutes = false;

    MapController mapController;
    private FNMapView mapView;
    private FNMapView secondaryMapView;

    boolean drawingListMode = false;
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();

    User currentUser;
    Group2 currentGroup;

    /**
     * Returns the cached ground overlay for a drawing, or builds and caches one on first request;
     * returns null while no map controller exists.
     */
    private MapOverlay getDrawingOverlay(Drawing drawing) {
        Logger2.checkMainThread();
        if(drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        if(mapController == null) {
            return null;
        }

        final long id = drawing.getId();
        MapOverlay overlay = drawingOverlays.get(id);
        if (overlay == null) {
            LatLng origin = drawing.getOriginCorner();
            LatLng heightCorner = drawing.getHeightCorner();
            LatLng widthCorner = drawing.getWidthCorner();

            // Location.distanceBetween writes metres into results[0], and the cast truncates them.
            // An origin 12.7 m from the height corner gives a height of 12.
            float[] results = new float[1];
            Location.distanceBetween(origin.latitude, origin.longitude, heightCorner.latitude, heightCorner.longitude, results);
            int height = (int) results[0];
            Location.distanceBetween(origin.latitude, origin.longitude, widthCorner.latitude, widthCorner.longitude, results);
            int width = (int) results[0];

            final GroundOverlayOptions options = new GroundOverlayOptions();
            options.anchor(0.5F, 0.5F);
            // The height and width corners sit diagonally opposite each other, so the centre of
            // their bounds is the centre of the drawing. Together with the 0.5 anchor, this places
            // the image centred on it.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(heightCorner);
            builder.include(widthCorner);
            options.position(builder.build().getCenter(), width, height);
            options.bearing(averageBearing(origin, heightCorner, widthCorner));

            // The overlay is added right away and not after the download. The listener then swaps
            // in a new overlay carrying the bitmap, reusing the same options so size, position and
            // bearing stay the same.
            if (!imageLoader.loadImage(drawing.getImage(), new ImageView(requireContext()),
                    new ImageLoader.LoadListener<Attachment3, ImageView>() {
                        @Override
                        public void onLoaded(Attachment3 attachment, ImageView view, Bitmap bitmap, boolean fromCache) {
                            options.image(BitmapDescriptorFactory.fromBitmap(bitmap));
                            // Replace the overlay that was added before the image arrived
                            MapOverlay current = drawingOverlays.get(id);
                            // The swap happens only if an overlay is still stored for this id, so
                            // a drawing removed during the load is not added back. If onLoaded
                            // runs before the put below, options already holds the bitmap for that
                            // first addGroundOverlay call.
                            if (current != null) {
                                current.remove();
                                if (mapController != null) {
                                    drawingOverlays.put(id, mapController.addGroundOverlay(options));
                                }
                            }
                        }

                        @Override
                        public void onLoadStarted(Attachment3 attachment, ImageView view, boolean fromCache) {}

                        @Override
                        public void onLoadFailed(Attachment3 attachment, ImageView view, boolean fromCache) {}

                        @Override
                        public void onLoadCancelled(Attachment3 attachment, ImageView view, boolean fromCache) {}
                    }, null)) {
                // Empty placeholder image when the loader returns false
                options.image(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
            // The overlay is stored under the drawing id, so later calls return this same object
            // until removeDrawingOverlay drops it.
            overlay = mapController.addGroundOverlay(options);
            drawingOverlays.put(id, overlay);
        }
        return overlay;
    }

    /**
     * Forwards a changed route to the cluster marker found under the route's key. Nothing happens
     * when the map, the cluster panel or that marker is missing.
     */
    private void updateRouteOverlay(Route route) {
        Logger2.checkMainThread();

        if(route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if(mapController == null) {
            return;
        }

        if (chatClusterPanel == null) {
            return;
        }

        ClusterMember member = memberMarkers.get(route.getKey());

        if (member != null) {
            chatClusterPanel.updateRoute(member, route);
        }
    }
    /**
     * Drops the chat from chatMap first, so that showChatMarker runs against the updated map.
     */
    private void removeChat(Chat chat) {
        Logger2.checkMainThread();
        if(chat == null) {
            throw new IllegalArgumentException("chat == null");
        }
        chatMap.remove(chat.getId());
        showChatMarker(chat);
    }

    /**
     * Forwards an updated pin to its owner's cluster marker through updatePin. Pins whose member
     * id has no marker are ignored.
     */
    private void updatePinOverlay(Pin pin) {
        Logger2.checkMainThread();
        if(pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if(mapController == null) {
            return;
        }

        if (chatClusterPanel == null) {
            return;
        }


        ClusterMember member = memberMarkers.get(pin.getMemberId());
        if (member != null) {
            chatClusterPanel.updatePin(member, pin);
        }
    }

    /**
     * Replaces the bulletin map entirely. A later chat with the same id overwrites an earlier one,
     * so the map can hold fewer entries than the logged list size.
     */
    private void refreshBulletins(ArrayList<Chat> bulletins) {
        Logger2.checkMainThread();

        Logger2.Writer logger = Logger2.getInstance();

        if(bulletins == null) {
            throw new IllegalArgumentException("bulletins == null");
        }

        attachmentMap.clear();
        for (Chat bulletin : bulletins) {
            attachmentMap.put(bulletin.getId(), bulletin);
        }

        logger.log(TAG, "refreshBulletinView: bulletinSize(): "+ bulletins.size());
    }

    /**
     * Sets or clears bit 0x20 of backState and applies north-up to the map controller when one
     * exists. With backState 1, setting gives 0x21 and clearing gives 1 again.
     */
    private void setNorthUp(boolean isNorth) {
        Logger2.checkMainThread();
        if (isNorth) {
            backState |= 0x20;
        } else {
            backState &= ~0x20;
        }
        if(mapController != null) {
            mapController.setNorthUp(isNorth);
        }
        // Both views receive the same icon: the north needle while group mode is on, otherwise the
        // my-position icon. Only the ternaries are written in opposite order.
        imgPosition.setImageResource(isGroupModeOn() ? R.drawable.icon_img_north_niddie : R.drawable.icon_img_my_position);
        createTrackingView.setPositionIcon(!isGroupModeOn()? R.drawable.icon_img_my_position : R.drawable.icon_img_north_niddie);
    }
    private void resetRouteViews() {
        Logger2.checkMainThread();
        groupTracker.clearSelected();
    }

    /**
     * Returns the route's cached polylines, building them on first request. Clear them with
     * clearRoutePolylines to force a rebuild, for example after the highlight state changes.
     */
    private ArrayList<GeoPolyline> getRoutePolylines(Route route) {
        Logger2.checkMainThread();
        if(route == null) {
            throw new IllegalArgumentException("route == null");
        }
        if(mapController == null) {
            return null;
        }

        long id = route.getId();

        if(clusterOverlays.get(id) == null) {
            int color;
            // Routes that groupTracker reports as holding are drawn in the secondary theme colour.
            // All others use their own colour string, which Color.parseColor must be able to read.
            if(groupTracker.hasRoute(id))
                color = getResources().getColor(R.color.dw_secondary);
            else
                color = Color.parseColor(route.getColor());

            ArrayList<LatLng> points = route.getPoints();
            PolylineOptions options = new PolylineOptions();
            options.setWidth(9f);
            options.setColor(color);
            options.setVisible(true);

            // A point with a zero latitude or longitude splits the route into separate polylines
            for(LatLng point : points) {
                // A point with a zero latitude or longitude closes the current polyline and starts
                // a fresh one with the same style. For points A, B, (0,0), C, D this gives one
                // line A–B and one line C–D.
                if (point.latitude == 0 || point.longitude == 0) {
                    clusterOverlays.put(id, mapController.addOverlay(options));
                    options = new PolylineOptions();
                    options.setWidth(9f);
                    options.setColor(color);
                    options.setVisible(true);
                } else {
                    options.addPoint(point);
                }
            }
            // Adds the segment left after the last separator; without this call the final stretch
            // of every route would be lost.
            clusterOverlays.put(id, mapController.addOverlay(options));
        }
        return clusterOverlays.get(id);
    }

    /**
     * Reads the checked state of the filter items in the media panel and passes it to
     * loadFilteredItems. Known items are matched by comparing their titles with localized strings.
     */
    private void applyFilters(int groupId) {
        boolean isMine = false;
        boolean isToday = false;

        long startTime = -1;
        long endTime = -1;
        boolean isActivated = false;

        ArrayList<String> types = new ArrayList<>();
        for (FilterItem item : mediaPanel.getSearchItems()) {
            if (item.getTitle().equals(getResources().getString(R.string.filter_mine_title))) {
                isMine = item.isChecked();
            } else if (item.getTitle().equals(getResources().getString(R.string.filter_visible_title))) {
                // This writes the isEditing field rather than a local variable, so the visible
                // filter's state stays on the fragment after the call.
                isEditing = item.isChecked();
            } else if (item.getTitle().equals(getResources().getString(R.string.fitler_activated_title))) {
                isActivated = item.isChecked();
            } else if (item.getTitle().equals(getResources().getString(R.string.filter_today_title))) {
                isToday = item.isChecked();
            } else {
                if (item.isChecked()) {
                    // A checked date item sets the time range; if several are checked, the last
                    // one wins. While none is checked, both times stay -1.
                    if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                        startTime = item.getStartTime();
                        endTime = item.getEndTime();
                    } else {
                        // Any other checked item adds its title to the list of type filters.
                        types.add(item.getTitle());
                    }
                }
            }
        }
        loadFilteredItems(groupId, isMine, isEditing, isActivated, isToday, startTime, endTime, types);
    }

    /**
     * Removes the drawing's overlay from the map and from the cache, so the next getDrawingOverlay
     * call builds a new one.
     */
    private void removeDrawingOverlay(Drawing drawing) {
        Logger2.checkMainThread();
        if(drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        if(mapController == null) {
            return;
        }

        MapOverlay overlay = drawingOverlays.remove(drawing.getId());
        if(overlay != null) {
            overlay.remove();
        }
    }

    private void removeChatOverlay(Chat chat) {
        openChatPhotosAlbum(chatMap.values(), chat);
    }

    /**
     * Same lookup as updatePinOverlay, but it calls refreshPin on the cluster panel instead of
     * updatePin.
     */
    private void updatePinOverlayFromPin(Pin pin) {
        Logger2.checkMainThread();
        if(pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if(mapController == null) {
            return;
        }
        if (chatClusterPanel == null) {
            return;
        }

        ClusterMember member = memberMarkers.get(pin.getMemberId());
        if (member != null) {
            chatClusterPanel.refreshPin(member, pin);
        }
    }

    /**
     * Compares the incoming chats with chatMap by id. For example, with chatMap {1, 2} and
     * incoming {2, 3}, chat 3 is cached, chat 1 is removed and chat 2 is left as it is.
     */
    private void refreshChats(ArrayList<Chat> chats) {
        Logger2.checkMainThread();

        Logger2.Writer logger = Logger2.getInstance();

        if(chats == null) {
            throw new IllegalArgumentException("chats == null");
        }

        // Works on a copy, so that removeChat can change chatMap while the leftover entries are
        // walked.
        HashMap<Long, Chat> hash = new HashMap<>(chatMap);

        for (Chat chat : chats) {
            Chat prevChat = hash.remove(chat.getId());
            if (prevChat == null) {
                cacheChat(chat, false);
            }
        }

        for (Chat chat : hash.values()) {
            removeChat(chat);
        }

        chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);

        logger.log(TAG, "refreshChatsView: chatSize(): "+ chats.size());

    }

    private void clearSelection() {
        Logger2.checkMainThread();
        groupTracker.clearHighlighted();
    }

    /**
     * Passes the value on as the count of the popupDialog badge, and does nothing while that view
     * is absent.
     */
    private void setZoom(int i) {
        Logger2.checkMainThread();

        if(popupDialog != null)
            popupDialog.setCount(i);
    }

    /**
     * Removes every polyline stored for the route from the map and drops the cache entry, so
     * getRoutePolylines rebuilds them on its next call.
     */
    private void clearRoutePolylines(Route route) {
        Logger2.checkMainThread();
        if(route == null) {
            throw new IllegalArgumentException("route == null");
        }
        if(mapController == null) {
            return;
        }

        ArrayList<GeoPolyline> polylines = clusterOverlays.remove(route.getId());
        if(polylines != null) {
            for(GeoPolyline item : polylines) item.remove();
        }
    }

    /**
     * The order is: drop the drawing from drawingMap, clear its hovered state, take its overlay
     * off the map, then call showDrawingComment. A null drawing throws here, while deselectDrawing
     * just returns.
     */
    private void removeDrawing(Drawing drawing) {
        Logger2.checkMainThread();
        if(drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        long id = drawing.getId();
        drawingMap.remove(id);
        groupTracker.setHovered(id, false);
        removeDrawingOverlay(drawing);
        showDrawingComment(drawing);
    }

    /**
     * Does nothing while another dialog is showing. Otherwise it creates a new card for the pin,
     * replacing the previous cardView reference.
     */
    private void showPinDialog(Pin pin) {
        if(isDialogShowing()) {
            return;
        }
        cardView = new GroupCardView(requireContext());
        cardView.bind(memberMap.values(), pin);
        cardView.show();
    }

    /**
     * Compares incoming members with memberMap by user id. For EXPECTANT members it only counts
     * the unconfirmed ones and never adds them. A known member whose role becomes EXPECTANT
     * therefore stays in the copy and is removed below.
     */
    private void refreshMembers(ArrayList<GroupMember> members) {
        Logger2.checkMainThread();

        Logger2.Writer logger = Logger2.getInstance();

        if(members == null) {
            throw new IllegalArgumentException("members == null");
        }

        HashMap<Long, GroupMember> hash = new HashMap<>(memberMap);
        // Subscribed user ids decide whether a new member is added as visible; the current user
        // always counts as visible.
        ArrayList<Long> subscribedMembers = dataManager.getSubscribedUserIds(currentGroup);

        long myUserId = currentUser.getId();
        expectantMemberCount = 0;

        for (GroupMember member : members) {
            if (member.getRole() == GroupRole.EXPECTANT) {
                if (!member.isConfirmed()) {
                    expectantMemberCount++;
                }
            } else {
                GroupMember prevMember = hash.remove(member.getUserId());
                if (prevMember == null) {
                    long userId = member.getUserId();
                    addMember(member, myUserId == userId || subscribedMembers.contains(userId), false);
                    // When the current user's own entry is first added, it is also handed to the
                    // pin panel, the group panel and the chat panel.
                    if (userId == myUserId) {
                        pinPanel.setUserMember(member);
                        groupPanel.setMember(member);
                        chatPanel.setUserMember(member);
                    }
                } else {
                    // Members that are already known keep their existing object and are only
                    // refreshed.
                    prevMember.refresh();
                }
            }
        }

        for (GroupMember member : hash.values()) {
            removeMember(member, false);
        }

        updateMemberClusters();
        // The group panel list is rebuilt only while that panel is showing.
        if (groupPanel.isShowing()) {
            groupPanel.setData(currentGroup, memberMap.values());
        }
        refreshActionBar();
        logger.log(TAG, "refreshMembersView: memberSize(): "+ members.size());

    }

    /**
     * Saves the route being edited. It creates a new route when selectedRoute is null, and
     * otherwise sends an update and applies the result to the map and panels.
     */
    private void saveRouteByClick() {
        Logger2.checkMainThread();

        int color = createRouteView.getRouteColor();
        // Turns the ARGB colour into #RRGGBB by cutting the alpha digits off the hex string. For
        // 0xFF3366CC, toHexString gives "ff3366cc" and the result is "#3366cc". This needs a hex
        // string eight digits long.
        String clr = "#" + Integer.toHexString(color).substring(2, 8);
        String text = getTitleEditor().getEditTitleText();

        // An empty title falls back to the editor's hint text.
        if (text.length() == 0) {
            text = getTitleEditor().getEditTitleHintText();
        }

        if (selectedRoute == null) {
            createRoute(text, null, clr, createRouteView.getRoutePoints());
        } else {
            RouteRemover.update(selectedRoute, text, null, null, clr, createRouteView.getRoutePoints(),
                    new GroupSpotItem<Route>() {
                        @Override
                        public void onResult(ApiError error, final Route route) {
                            Logger2.checkMainThread();

                            // The result can arrive after the fragment has been detached, and the
                            // calls below need a context and resources.
                            if (!isAdded()) {
                                return;
                            }

                            if (error == null) {
                                // The existing polylines are updated in place with the returned
                                // colour and points and made visible again, so the overlay cache
                                // stays valid without a rebuild.
                                if (selectedRoute != null) {
                                    ArrayList<GeoPolyline> list = clusterOverlays.get(selectedRoute.getId());
                                    if (list != null) {
                                        for (GeoPolyline polyline : list) {
                                            polyline.setColor(Color.parseColor(route.getColor()));
                                            polyline.setPoints(route.getPoints());
                                            polyline.setVisible(true);
                                        }
                                    }
                                }

                                mediaPanel.setData(currentUser, pinMap.values(), drawingListMode? drawingList : drawingMap.values(),
                                        showRoutes? routeList: routeMap.values(), mediaMap.values(), memberMap.values());

                                chatPanel.setData(memberMap.values(), chatMap.values(), pinMap,
                                        drawingMap, routeMap, mediaMap);
                                createRouteView.reset();
                                // Any pin in pinMap without an entry in clusterCache gets a
                                // marker, provided it has a position. Pins without a position are
                                // skipped.
                                for (Pin pin : pinMap.values()) {
                                    if (!clusterCache.containsKey(pin.getPinId())) {
                                        LatLng latLng = pin.getPosition();
                                        if (latLng != null) {
                                            addPinMarker(pin, latLng, false);
                                        }
                                    }
                                }

                                updateClusters();
                                // Resets backState to 1, which also clears the north-up bit before
                                // the action bar is redrawn.
                                backState = 1;
                                refreshActionBar();
                                dismissInfoWindow();
                                AlertDialogs.showMessage(requireContext(), getString(R.string.title_update_route), getString(R.string.msg_update_route_success));
                                return;
                            }

                            // On failure, the route's polylines are made visible again and the
                            // selection is cleared, so the next save creates a new route.
                            ArrayList<GeoPolyline> list = selectedRoute != null ? clusterOverlays.get(selectedRoute.getId()) : null;
                            if (list != null) {
                                for (GeoPolyline polyline : list) {
                                    polyline.setVisible(true);
                                }
                            }

                            selectedRoute = null;
                            dismissInfoWindow();
                            AlertDialogs.showError(requireContext(), getString(R.string.msg_update_route_failed), error);
                        }
                    });
        }

    }

    /**
     * Drops the route from routeMap, clears its pinned state and its polylines, and only then
     * calls updateRouteInMap, which sees the route already gone from the map.
     */
    private void removeRoute2(Route route) {
        Logger2.checkMainThread();
        if(route == null) {
            throw new IllegalArgumentException("route == null");
        }

        long id = route.getId();
        routeMap.remove(id);
        groupTracker.setPinned(id, false);
        clearRoutePolylines(route);
        updateRouteInMap(route);
    }

    /**
     * Unlike removeDrawing, a null drawing is accepted here and does nothing.
     */
    private void deselectDrawing(Drawing drawing) {
        Logger2.checkMainThread();
        if(drawing == null) {
            return;
        }

        long id = drawing.getId();
        groupTracker.unhover(id);
    }

    /**
     * Compares incoming pins with pinMap by pin id. New pins are added, pins that are no longer
     * present are removed, and existing pins are left unchanged.
     */
    private void refreshPins(ArrayList<Pin> pins) {
        Logger2.checkMainThread();

        Logger2.Writer logger = Logger2.getInstance();

        if(pins == null) {
            throw new IllegalArgumentException("pins == null");
        }

        HashMap<Long, Pin> hash = new HashMap<>(pinMap);
        for(Pin pin : pins) {
            Pin prevPin = hash.remove(pin.getPinId());
            if(prevPin == null) {
                addPin(pin, true, false, false);
            }
        }

        for(Pin pin : hash.values()) {
            removePin(pin, false);
        }

        // Clusters and panels are rebuilt once, after all adds and removes, instead of once for
        // each pin.
        reorderTrackingUsers();
        updateClusters();
        // drawingListMode and showRoutes decide whether the media panel gets the separate drawing
        // and route lists or the values of the maps.
        mediaPanel.setData(currentUser, pinMap.values(), drawingListMode? drawingList : drawingMap.values(),
                showRoutes? routeList : routeMap.values(), mediaMap.values(), memberMap.values());

        chatPanel.setData(memberMap.values(), chatMap.values(), pinMap,
                drawingMap, routeMap, mediaMap);

        logger.log(TAG, "refreshPinsView: pinSize(): "+ pins.size());

    }

    /**
     * Clears the sliding panel, marks the route as pinned and moves the camera to fit the route's
     * points. A null route does nothing.
     */
    private void focusRoute(Route route) {
        Logger2.checkMainThread();
        if(route == null) {
            return;
        }

        clearSlidingPanel();

        long id = route.getId();
        groupTracker.pin(id);

        if(mapController != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean include = false;

            ArrayList<LatLng> points = route.getPoints();

            for(LatLng point : points) {
                // Zero-coordinate points are left out here, just as getRoutePolylines treats them
                // as separators, so they never widen the bounds.
                if(point.latitude != 0 && point.longitude != 0) {
                    builder.include(point);
                    include = true;
                }
            }
            // The bounds are built only when at least one real point was included. A route that
            // has only separator points leaves the camera where it is.
            if(include) {
                LatLngBounds bounds = builder.build();

                // The padding is one fifth of the smaller side of secondaryMapView; a 1080×1920
                // view gives 216 px.
                int min = Math.min(secondaryMapView.getWidth(), secondaryMapView.getHeight());
                int padding = min / 5;

                mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
    }
}
