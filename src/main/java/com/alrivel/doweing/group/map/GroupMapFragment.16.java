/*
 * Keeps a group's members, pins, chats, bulletins, drawings, routes and posts in id-keyed maps,
 * and keeps the map overlays and side panels in step with them. Each refresh method takes a full
 * list and diffs it against the matching map: new ids go through an add helper, ids that are gone
 * go through a remove helper, and then the media and chat panels get the updated collections. Most
 * methods assert they run on the main thread. Overlay updates go through trackingOverlay only
 * while mapController and trackingOverlay are non-null, so once destroyMapFunction nulls them
 * those calls do nothing. modeFlags holds bit flags, with 0x20 meaning north-up.
 */
package com.alrivel.doweing.group.map;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.group.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.type.MemberRole;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.settings.SettingsStore;
import com.alrivel.doweing.util.DebugLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.popup.PopupView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    MapController mapController;
    User currentUser;
    Group currentGroup;
    FeatureSelection groupMemberState;
    /**
     * Keyed by user id: refreshMembersView diffs incoming members against this map using
     * getUserId().
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatsById = new HashMap<>();
    /**
     * Rebuilt from scratch on every refreshBulletinView call, so two bulletins with the same id
     * collapse to the one that appears later in the list.
     */
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Search results used in place of routesById.values() when showSearchRoutes is set;
     * drawingList plays the same role for drawings when showSearchDrawings is set.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    private RelativeLayout topBar, bottomBar;
    private FNMapView mapView;
    private GroupPageController clusterController;
    private GroupCardView clusterDetailView;
    private ClusterPinsView trackingOverlay, locationOverlay;
    /**
     * Looked up by a pin's or route's group id to find the ClusterMember that trackingOverlay
     * attaches it to; a missing entry makes those overlay updates silently skip.
     */
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> mediaMarkers = new HashMap<>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    private ActionBarHelper groupActionPanel;
    private BulletinAdapter bulletinAdapter;
    private BulletinBoardBar bulletinBar;
    private BadgeView badgeView;
    private ImageView positionIcon;
    private FrameLayout bottomContainer, bottomLayout, routeContainer;
    private GroupPinSlidingUpPanel pinPanel;
    private GroupPostSlidingUpPanel postPanel;
    private GroupLocationSearchView locationSearchView;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    private GroupDialogView activeDialog;
    /**
     * Cleared together with the marker maps in destroyMapFunction.
     */
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();
    /**
     * Starts with bit 0x01 set; setNorthUp only toggles bit 0x20 and leaves the other bits as they
     * are.
     */
    int modeFlags = 1;
    private PinManager groupPanelState;
    private MapOverlay mapLayer;
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    /**
     * Unlike the other filter flags, which are locals in applyFilter, this one is a field, so its
     * last value persists between filter runs.
     */
    private boolean visibleOnly = false;
    boolean showSearchRoutes = false;
    boolean showSearchDrawings = false;

    /**
     * Example: with modeFlags 1, enabling gives 1 | 0x20 = 33 and disabling masks back to 1.
     * positionIcon and createTrackingView are used without a null check, so this must only run
     * after those views exist.
     */
    private void setNorthUp(boolean enabled) {
        DebugLog.assertMainThread();

        // bit 0x20 of the mode flags holds the north-up state
        modeFlags = enabled
                ? modeFlags | 0x20
                : modeFlags & ~0x20;

        MapController mapController = this.mapController;
        if (mapController != null) {
            mapController.setNorthUp(enabled);
        }

        // Both icons are picked after the flag update, and the two conditions are written inverted
        // but choose the same drawable.
        positionIcon.setImageResource(isCompassEnabled()
                ? R.drawable.icon_img_north_niddie
                : R.drawable.icon_img_my_position);
        createTrackingView.setPositionIcon(!isCompassEnabled()
                ? R.drawable.icon_img_my_position
                : R.drawable.icon_img_north_niddie);
    }

    /**
     * Only drops the entry from postsById; no overlay or panel is refreshed here.
     */
    private void removePost(Post post) {
        DebugLog.assertMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        postsById.remove(post.getPostId());
    }

    /**
     * Does nothing when the map is torn down or the route's group has no marker in
     * groupMarkersById.
     */
    private void refreshRouteOverlay(Route route) {
        DebugLog.assertMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController != null && trackingOverlay != null) {
            ClusterMember addedGroup = groupMarkersById.get(route.getGroupId());
            if (addedGroup != null) {
                trackingOverlay.updateRoute(addedGroup,
                        route);
            }
        }
    }

    /**
     * Order matters: the drawing leaves drawingsById and loses its hover state before its overlay
     * is removed, so updateDrawingOnMap then sees it as absent.
     */
    private void removeDrawing(Drawing drawing) {
        DebugLog.assertMainThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        long drawingId = drawing.getId();

        drawingsById.remove(drawingId);
        groupMemberState.setHovered(drawingId, false);

        removeDrawingOverlay(drawing, false);
        updateDrawingOnMap(drawing);
    }

    /**
     * The chat is taken out of chatsById before updateChatOnMap, so the map update runs against
     * the reduced set.
     */
    private void removeChat(Chat chat) {
        DebugLog.assertMainThread();

        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatsById.remove(chat.getId());
        updateChatOnMap(chat);
    }

    /**
     * Like the other overlay helpers, this skips quietly if the map is gone or the pin's group has
     * no cluster marker yet.
     */
    private void addPinOverlay(Pin pin) {
        DebugLog.assertMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController != null && trackingOverlay != null) {
            ClusterMember addedGroup = groupMarkersById.get(pin.getGroupId());
            if (addedGroup != null) {
                trackingOverlay.addPin(addedGroup, pin);
            }
        }
    }

    /**
     * Bulletins are deduplicated by id through bulletinMap. A separate list is sorted only to find
     * the newest one for the title, while the adapter gets the unsorted map values.
     */
    private void refreshBulletinView(ArrayList<Chat> bulletins) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (bulletins == null) {
            throw new IllegalArgumentException("bulletins == null");
        }

        // Cleared first so bulletins missing from the new list do not linger from the last call.
        bulletinMap.clear();
        for (Chat bulletin : bulletins) {
            bulletinMap.put(bulletin.getId(), bulletin);
        }
        ArrayList<Chat> bulletinList = new ArrayList<>(bulletinMap.values());
        // With no bulletins the bulletin bar is hidden and the bottom bar is shown again before the
        // method returns.
        if (bulletinList.size() == 0) {
            bulletinAdapter.setBulletins(bulletinMap.values());
            bulletinBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            return;
        }
        // newest first
        Collections.sort(bulletinList, new Comparator<Chat>() {
            @Override
            public int compare(Chat t1, Chat t2) {
                return Long.compare(t2.getTime(), t1.getTime());
            }
        });

        bulletinBar.setMinimize(false);
        bulletinBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        bulletinAdapter.setBulletins(bulletinMap.values());
        // The title is the first line of the newest bulletin's body. With limit 2, a body such as
        // "Road closed\nUse the north gate" yields "Road closed".
        String[] alerts = bulletinList.get(0).getBody().split("\n", 2);
        bulletinBar.setTitle(alerts.length > 0 ? alerts[0] : "");
        timer.log(TAG, "refreshBulletinView: bulletinSize(): " + bulletins.size());
    }

    /**
     * Items are matched by their localized display names. The four named items set boolean flags,
     * a selected date item sets the time range (a later one overrides an earlier one), and any
     * other selected item adds its name to typeList. A start and end time of -1 mean no date range
     * was selected.
     */
    private void applyFilter(int year) {
        ArrayList<String> typeList = new ArrayList<>();
        boolean limitToSelf = false;
        boolean activatedOnly = false;
        boolean todayOnly = false;
        long startTime = -1;
        long endTime = -1;
        for (FilterItem item : mediaPanel.getSearchItems()) {
            if (item.getName().equals(getResources().getString(R.string.filter_mine_title))) {
                limitToSelf = item.isSelected();
            } else if (item.getName().equals(getResources().getString(R.string.filter_visible_title))) {
                // Stored in the field rather than a local, so it is kept after this call returns.
                visibleOnly = item.isSelected();
            } else if (item.getName().equals(getResources().getString(R.string.fitler_activated_title))) {
                activatedOnly = item.isSelected();
            } else if (item.getName().equals(getResources().getString(R.string.filter_today_title))) {
                todayOnly = item.isSelected();
            } else if (item.isSelected()) {
                if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                    startTime = item.getStartTime();
                    endTime = item.getEndTime();
                } else {
                    typeList.add(item.getName());
                }
            }
        }
        loadRouteData(year, limitToSelf, visibleOnly, activatedOnly, startTime, endTime, todayOnly, typeList);
    }

    /**
     * Removing and then putting has the net effect of replacing any post with the same id, so the
     * object passed in is the one kept.
     */
    private void putPost(Post post) {
        DebugLog.assertMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        long postId = post.getPostId();

        postsById.remove(postId);
        postsById.put(postId, post);
    }

    /**
     * The route is unpinned and its layer removed before refreshRouteLayer runs with the route
     * already gone from routesById.
     */
    private void removeRoute(Route route) {
        DebugLog.assertMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        long routeId = route.getId();

        routesById.remove(routeId);
        groupMemberState.setPinned(routeId, false);

        removeRouteLayer(route, false);
        refreshRouteLayer(route);
    }

    /**
     * Unlike the remove helpers, a null drawing is ignored here rather than rejected.
     */
    private void clearDrawingSelection(Drawing drawing) {
        DebugLog.assertMainThread();

        if (drawing == null) {
            return;
        }

        long drawingId = drawing.getId();

        groupMemberState.unhover(drawingId);
    }

    /**
     * Passes every cached chat plus the chat to focus on.
     */
    private void refreshChatLayer(Chat chat) {
        showChatPhotosAlbum(chatsById.values(), chat);
    }

    private void refreshPinOverlay(Pin pin) {
        DebugLog.assertMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController != null && trackingOverlay != null) {
            ClusterMember addedGroup = groupMarkersById.get(pin.getGroupId());
            if (addedGroup != null) {
                trackingOverlay.updatePin(addedGroup,
                        pin);
            }
        }
    }

    /**
     * Example: with ids {1, 2} cached and {2, 3} incoming, 3 is added, 2 is left untouched, and 1
     * is removed. An id that is already cached keeps its stored object; the incoming copy is
     * ignored.
     */
    private void refreshChatsView(ArrayList<Chat> chats) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (chats == null) {
            throw new IllegalArgumentException("chats == null");
        }

        // Works on a copy so that whatever remains after the loop is exactly the set of stale
        // chats, without changing chatsById during the diff.
        HashMap<Long, Chat> toRemove = new HashMap<>(chatsById);
        for (Chat chat : chats) {
            Chat oldMessage = toRemove.remove(chat.getId());
            if (oldMessage == null) {
                addChatToMap(chat, false);
            }
        }
        // removeChat changes chatsById, not toRemove, so iterating toRemove here is not disturbed.
        for (Chat message : toRemove.values()) {
            removeChat(message);
        }

        chatPanel.refreshMapData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
        timer.log(TAG, "refreshChatsView: chatSize(): " + chats.size());
    }

    /**
     * Does nothing if the badge view has not been created.
     */
    private void setBadge(int number) {
        DebugLog.assertMainThread();

        BadgeView badgeView = this.badgeView;
        if (badgeView != null) {
            badgeView.setCount(number);
        }
    }

    /**
     * Clears the current map state and pins the route's id, then fits the camera to its points. A
     * point is kept only when both its latitude and longitude are non-zero; if none are kept, the
     * camera does not move.
     */
    private void zoomToRoute(Route route) {
        DebugLog.assertMainThread();

        if (route == null) {
            return;
        }

        clearMapState();

        long routeId = route.getId();
        groupMemberState.pin(routeId);

        if (mapController != null) {
            boolean hasPoints = false;
            LatLngBounds.MapPathBuilder boundsBuilder = new LatLngBounds.MapPathBuilder();
            for (LatLng point : route.getPoints()) {
                // skip points without a position
                if (point.latitude != 0.0
                        && point.longitude != 0.0) {
                    boundsBuilder.include(point);
                    hasPoints = true;
                }
            }
            if (hasPoints) {
                LatLngBounds bounds = boundsBuilder.build();
                // The padding is one fifth of the map's shorter side: a 1080×1920 view gives 216
                // pixels.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds, padding));
            }
        }
    }

    /**
     * Clears the map state, hovers the drawing, and fits the camera to the four corners of its
     * frame with no padding.
     */
    private void zoomToDrawing(Drawing drawing) {
        DebugLog.assertMainThread();

        if (drawing == null) {
            return;
        }

        clearMapState();

        long drawingId = drawing.getId();
        groupMemberState.hover(drawingId);

        if (mapController != null) {
            LatLng point1 = drawing.getPoint1();
            LatLng point2 = drawing.getPoint2();
            LatLng point3 = drawing.getPoint3();
            // fourth corner of the drawing's frame, derived from the other three
            LatLng point4 = new LatLng(
                    point2.latitude + (point3.latitude - point1.latitude),
                    point3.longitude - (point1.longitude - point2.longitude));

            LatLngBounds.MapPathBuilder boundsBuilder = new LatLngBounds.MapPathBuilder();
            boundsBuilder.include(point1);
            boundsBuilder.include(point2);
            boundsBuilder.include(point3);
            boundsBuilder.include(point4);

            LatLngBounds bounds = boundsBuilder.build();

            int padding = 0;
            mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    bounds, padding));
        }
    }

    /**
     * Does nothing while a progress dialog is showing. Otherwise each call builds a new card and
     * replaces the clusterDetailView reference.
     */
    private void showPinPopup(Pin pin) {
        if (isProgressDialogShowing()) {
            return;
        }

        clusterDetailView = new GroupCardView(requireContext());
        clusterDetailView.setPin(membersById.values(), pin);
        clusterDetailView.show();
    }

    /**
     * Same add/remove diff as refreshChatsView. Afterwards the media panel gets drawingList
     * instead of the cached drawings while showSearchDrawings is set.
     */
    private void refreshDrawingsView(ArrayList<Drawing> drawings) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }

        HashMap<Long, Drawing> toRemove = new HashMap<>(drawingsById);
        for (Drawing drawing : drawings) {
            Drawing oldMessage = toRemove.remove(drawing.getId());
            if (oldMessage == null) {
                addDrawingOverlay(drawing, false, false);
            }
        }
        for (Drawing message : toRemove.values()) {
            removeDrawing(message);
        }

        mediaPanel.setData(currentUser,
                pinsById.values(),
                showSearchDrawings ? drawingList : drawingsById.values(),
                showSearchRoutes ? routeList : routesById.values(),
                postsById.values(),
                membersById.values());
        chatPanel.refreshMapData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
        timer.log(TAG, "refreshDrawingsView: drawingSize(): " + drawings.size());
    }

    /**
     * Diffs members by user id. Members with the EXPECTANT role are skipped, the current user
     * always counts as online, and other members count as online only when their id is among the
     * group's subscribed user ids.
     */
    private void refreshMembersView(ArrayList<GroupMember> members) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (members == null) {
            throw new IllegalArgumentException("members == null");
        }

        HashMap<Long, GroupMember> toRemove = new HashMap<>(membersById);
        ArrayList<Long> onlineIds = groupManager.getSubscribedUserIds(currentGroup);
        long userId = currentUser.getId();
        for (GroupMember member : members) {
            // The skip comes before toRemove.remove, so a cached member whose role is now
            // EXPECTANT stays in toRemove and is removed below.
            if (member.getRole() == MemberRole.EXPECTANT) {
                continue;
            }

            GroupMember oldMember = toRemove.remove(member.getUserId());
            if (oldMember == null) {
                long memberId = member.getUserId();
                boolean isOnline = userId == memberId || onlineIds.contains(memberId);
                addMember(member, isOnline, false);

                // The current user's member is handed to the five panels only when it is newly
                // added, not when an existing entry is refreshed.
                if (memberId == userId) {
                    pinPanel.setUserMember(member);
                    groupActionPanel.setSelectedMember(member);
                    chatPanel.setUserMember(member);
                    clusterController.setSelectedMember(member);
                    postPanel.setUserMember(member);
                }
            } else {
                // An existing member refreshes its stored object; the incoming object is not put
                // into the map.
                oldMember.refresh();
            }
        }
        for (GroupMember oldMember : toRemove.values()) {
            removeMember(oldMember, false);
        }

        // Markers are refreshed once, after all adds and removes.
        refreshMemberMarkers();

        // The group is rebound to the action panel only while that panel is active.
        if (groupActionPanel.isActive()) {
            groupActionPanel.bindGroup(currentGroup, membersById.values());
        }
        clusterController.setMembers(membersById.values());
        refreshActionBar();

        timer.log(TAG, "refreshMembersView: memberSize(): " + members.size());
    }

    /**
     * Same diff pattern. Pins are added with cachePin and removed with removePin, and
     * refreshPinMarkers runs once after the diff finishes.
     */
    private void refreshPinsView(ArrayList<Pin> pins) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (pins == null) {
            throw new IllegalArgumentException("pins == null");
        }

        HashMap<Long, Pin> toRemove = new HashMap<>(pinsById);
        for (Pin pin : pins) {
            Pin oldPin = toRemove.remove(pin.getId());
            if (oldPin == null) {
                cachePin(pin, true, false, false);
            }
        }
        for (Pin oldPin : toRemove.values()) {
            removePin(oldPin, false);
        }

        refreshPinMarkers();

        mediaPanel.setData(currentUser,
                pinsById.values(),
                showSearchDrawings ? drawingList : drawingsById.values(),
                showSearchRoutes ? routeList : routesById.values(),
                postsById.values(),
                membersById.values());
        chatPanel.refreshMapData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
        timer.log(TAG, "refreshPinsView: pinSize(): " + pins.size());
    }

    /**
     * Routes new to routesById are shown and vanished ones go through removeRoute. Existing ids
     * keep their stored Route.
     */
    private void refreshRoutesView(ArrayList<Route> routes) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (routes == null) {
            throw new IllegalArgumentException("routes == null");
        }

        HashMap<Long, Route> toRemove = new HashMap<>(routesById);
        for (Route route : routes) {
            Route oldRoute = toRemove.remove(route.getId());
            if (oldRoute == null) {
                showRoute(route, false, false);
            }
        }
        for (Route oldRoute : toRemove.values()) {
            removeRoute(oldRoute);
        }

        mediaPanel.setData(currentUser,
                pinsById.values(),
                showSearchDrawings ? drawingList : drawingsById.values(),
                showSearchRoutes ? routeList : routesById.values(),
                postsById.values(),
                membersById.values());
        chatPanel.refreshMapData(membersById.values(), chatsById.values(), pinsById, drawingsById, routesById, postsById);
        timer.log(TAG, "refreshRoutesView: routeSize(): " + routes.size());
    }

    /**
     * The argument is only null-checked and counted in the log; the panel reads the drawingList
     * field, so the caller must fill drawingList and set showSearchDrawings beforehand for the
     * results to appear.
     */
    private void refreshSearchDrawings(ArrayList<Drawing> drawings) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }
        mediaPanel.setData(currentUser,
                pinsById.values(),
                showSearchDrawings ? drawingList : drawingsById.values(),
                showSearchRoutes ? routeList : routesById.values(),
                postsById.values(),
                membersById.values());
        timer.log(TAG, "refreshSearchRoutesView: routeSize(): " + drawings.size());
    }

    /**
     * As with drawings, the panel reads routeList and showSearchRoutes, not the list passed in,
     * which is only checked for null and counted in the log.
     */
    private void refreshSearchRoutes(ArrayList<Route> routes) {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        if (routes == null) {
            throw new IllegalArgumentException("routes == null");
        }
        mediaPanel.setData(currentUser,
                pinsById.values(),
                showSearchDrawings ? drawingList : drawingsById.values(),
                showSearchRoutes ? routeList : routesById.values(),
                postsById.values(),
                membersById.values());
        timer.log(TAG, "refreshSearchRoutesView: routeSize(): " + routes.size());
    }

    /**
     * Nulls the field after removing the layer, so calling this again does nothing.
     */
    private void releaseMapLayer() {
        MapOverlay mapLayer = this.mapLayer;
        if (mapLayer != null) {
            mapLayer.remove();
            this.mapLayer = null;
        }
    }

    /**
     * The reference is cleared even when the dialog was not showing; dismiss is only called on a
     * dialog that is currently showing.
     */
    private void dismissActiveDialog() {
        DebugLog.assertMainThread();

        PopupView dialog = this.activeDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                ((DismissibleView) this.activeDialog).dismiss();
            }
            this.activeDialog = null;
        }
    }

    /**
     * Nulling mapController and trackingOverlay turns the guarded overlay helpers into no-ops. The
     * clears drop references only: nothing here removes overlays from the map.
     */
    private void destroyMapFunction() {
        DebugLog.assertMainThread();
        DebugLog.Timer timer = DebugLog.startTimer();

        mapController = null;
        trackingOverlay = null;
        clusterMarkers.clear();
        locationOverlay = null;
        groupMarkersById.clear();
        mediaMarkers.clear();
        drawingOverlays.clear();
        cachedLayers.clear();
        timer.log(TAG, "destroyMapFunction");
    }
}
