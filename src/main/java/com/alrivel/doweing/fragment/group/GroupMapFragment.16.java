package com.alrivel.doweing.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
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
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinItemAdapter;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Attachment2;
import com.alrivel.doweing.model.Attachment3;
import com.alrivel.doweing.model.BaseMember;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.callback.AttachmentsCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.type.MemberStatus;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.KeyedCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();
    private ImageView iconView;
    private ImageView imageView;
    private FrameLayout bottomFrame;
    private FrameLayout bottomContainer;
    private FrameLayout autoTrackingContainer;
    private Route editingRoute;
    private ClusterPinsView memberMarkerSource;
    private ClusterPinsView alertLayer;
    private ActionBarHelper memberPanel;
    private GroupMemberListPresenterResult clusterPresenter;
    private DrawingController actionController;
    private View contentView;
    private MapOverlay routeMarker;
    private CreateRouteView createRouteView;
    FeatureSelection cameraAdapter;
    private CreateTrackingView createTrackingView;
    private BadgeView dialogView;
    private GroupDialogView checkInPanel;
    private GroupDialogView audioGuidePanel;
    private GroupDialogView speedCamPanel;
    private GroupLocationSearchView locationSearchView;
    private GroupCardView infoDialog;
    User currentUser;
    Group2 currentGroup;
    private PinItemAdapter pinItemAdapter;
    private Post currentRoute;
    private FNMapView mapView;
    private FNMapView mapView2;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    MapController mapController;

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader dispatcher = ImageLoader.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();
    private ArrayList<Attachment> chatList = new ArrayList<>();

    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    private HashMap<Long, ClusterMember> displayedMembers = new HashMap<>();
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    private KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<>();
    private ArrayList<PinItem> groupMemberItems = new ArrayList<>();
    // bit flags of the current screen mode
    int displayMode = 1;
    /**
     * Selects routeList instead of routesById as the media panel's route source.
     */
    boolean useRouteList = false;
    boolean useDrawingList = false;
    /**
     * Set by refreshMembers to the number of unhandled pending requests.
     */
    private int expectantCount = 0;

    private void refreshRoutes(Group2 group, ArrayList<Route> routes) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        if (routes == null) {
            throw new IllegalArgumentException("routes == null");
        }
        // Diff the incoming list against a copy of the known routes. Only routes not yet known are
        // added; a known route is left as it is, even if its contents changed.
        HashMap<Long, Route> reflection = new HashMap<>(routesById);
        for (Route route : routes) {
            Route previous = reflection.remove(route.getId());
            if (previous == null) {
                updateRoute(route, false, false);
            }
        }
        // Leftover routes are removed only when they belong to the given group, so routes of other
        // groups kept in routesById survive this refresh.
        for (Route route : reflection.values()) {
            if (route.getGroupId() == group.getId()) {
                removeRoute(route);
            }
        }
        // The media panel takes drawingList2 and routeList instead of the maps when useDrawingList
        // or useRouteList is set.
        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
        logger.log(TAG, "refreshRoutesView: routeSize(): " + routes.size());
    }

    private void onChatChanged(Chat chat) {
        updateChat(chatMap.values(), chat);
    }

    private void refreshPinInfo(Pin pin) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        // After destroyMap both are null, so this becomes a no-op.
        if (mapController != null && alertLayer != null) {
            // Pin markers are keyed by the pin's unique id, not getId().
            ClusterMember pinMarker = pinMarkers.get(pin.getUniqueId());
            if (pinMarker != null) {
                alertLayer.updateItem(pinMarker, pin);
            }
        }
    }

    private void refreshChats(ArrayList<Chat> chats) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        if (chats == null) {
            throw new IllegalArgumentException("chats == null");
        }
        // Same diff as for routes: unknown chats are added, known chats are not touched, and every
        // chat missing from the new list is removed, whatever its group.
        HashMap<Long, Chat> remaining = new HashMap<>(chatMap);
        for (Chat chat : chats) {
            if (remaining.remove(chat.getId()) == null) {
                addChat(chat, false);
            }
        }
        for (Chat chat : remaining.values()) {
            removeChat(chat);
        }
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
        logger.log(TAG, "refreshChatsView: chatSize(): " + chats.size());
    }

    private void setProgress(int progress) {
        Logger2.trace();
        if (dialogView != null) {
            dialogView.setProgress(progress);
        }
    }

    private void focusRoute(Route route) {
        Logger2.trace();
        if (route == null) {
            return;
        }
        clearEditing();
        long routeId = route.getId();
        cameraAdapter.selectRoute(routeId);
        if (mapController != null) {
            boolean hasPoints = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Any point whose latitude or longitude is exactly 0.0 is skipped, so a point on the
            // equator or the prime meridian is dropped too.
            for (LatLng point : route.getPoints()) {
                // points at 0,0 carry no position
                if (point.latitude != 0.0 && point.longitude != 0.0) {
                    builder.include(point);
                    hasPoints = true;
                }
            }
            // If every point was skipped, the route is still selected but the camera stays where
            // it is.
            if (hasPoints) {
                LatLngBounds bounds = builder.build();
                // The padding is a fifth of the shorter map side, e.g. 216 px on a 1080 x 1920
                // view.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }
        }
    }

    private void focusDrawing(Drawing drawing) {
        Logger2.trace();
        if (drawing == null) {
            return;
        }
        clearEditing();
        long drawingId = drawing.getId();
        cameraAdapter.selectDrawing(drawingId);
        if (mapController != null) {
            LatLng drawingOrigin = drawing.getOriginPoint();
            LatLng imageWidth = drawing.getWidthPoint();
            LatLng imageHeight = drawing.getHeightPoint();

            // fourth corner of the parallelogram spanned by the three known corners
            LatLng reference = new LatLng(imageWidth.latitude + (imageHeight.latitude - drawingOrigin.latitude),
                    imageHeight.longitude - (drawingOrigin.longitude - imageWidth.longitude));

            // Both coordinates work out to width + height - origin. For example, origin (10, 20),
            // width (10, 22) and height (12, 20) give (12, 22).
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(drawingOrigin);
            builder.include(imageWidth);
            builder.include(imageHeight);
            builder.include(reference);
            LatLngBounds bounds = builder.build();
            // No padding, so the drawing's four corners reach the edges of the view.
            mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    private void showPinInfoDialog(final Pin pin) {
        // Only one info dialog at a time. A call made while one is showing is ignored rather than
        // queued.
        if (isInfoDialogShowing()) return;
        infoDialog = new GroupCardView(requireContext());
        infoDialog.bind(memberMap.values(), pin);
        infoDialog.show();
    }

    private void refreshMembers(ArrayList<GroupMember> members) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        if (members == null) {
            throw new IllegalArgumentException("members == null");
        }
        HashMap<Long, GroupMember> remaining = new HashMap<>(memberMap);
        ArrayList<Long> visibleIds = dataManager.getVisibleMemberIds(currentGroup);
        long userId = currentUser.getId();
        // Recounted from scratch on every refresh. Only unhandled pending requests raise the count
        // that drives setHasPendingRequests.
        expectantCount = 0;
        for (GroupMember member : members) {
            // members still waiting for approval are only counted
            if (member.getStatus() == MemberStatus.EXPECTANT) {
                if (!member.isHandled()) {
                    expectantCount++;
                }
                // Pending members never enter memberMap. A known member who is now pending stays
                // in remaining and is removed below.
                continue;
            }
            BaseMember existing = remaining.remove(member.getId());
            if (existing == null) {
                long memberId = member.getId();
                // The current user is always visible. Others are visible only if dataManager lists
                // their id.
                boolean visible = userId == memberId || visibleIds.contains(memberId);
                addMember(member, visible, false);
                // The user's own member reaches the panels only when it is first added, not on
                // later refreshes.
                if (memberId == userId) {
                    pinPanel.setUserMember(member);
                    memberPanel.setUserMember(member);
                    chatPanel.setUserMember(member);
                    clusterPresenter.setUserMember(member);
                    postPanel.setUserMember(member);
                }
                continue;
            }
            // A member already known keeps its object and is refreshed in place.
            existing.refresh();
        }
        for (GroupMember member : remaining.values()) {
            removeMember(member, false);
        }
        refreshMemberMarkers();
        // The member list panel is refilled only while it is showing.
        if (memberPanel.isShowing()) {
            memberPanel.setMembers(currentGroup, memberMap.values());
        }
        clusterPresenter.setMembers(memberMap.values());
        clusterPresenter.setHasPendingRequests(expectantCount > 0);
        updateActionBar();
        logger.log(TAG, "refreshMembersView: memberSize(): " + members.size());
    }

    /**
     * The argument is only checked and logged. The panel is refilled from the current fields.
     */
    private void refreshSearchDrawings(ArrayList<Drawing> drawings) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }
        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        logger.log(TAG, "refreshSearchRoutesView: routeSize(): " + drawings.size());
    }

    private void refreshSearchRoutes(ArrayList<Route> routes) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        if (routes == null) {
            throw new IllegalArgumentException("routes == null");
        }
        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        logger.log(TAG, "refreshSearchRoutesView: routeSize(): " + routes.size());
    }

    private void releaseRouteOverlay() {
        if (routeMarker != null) {
            routeMarker.remove();
            routeMarker = null;
        }
    }

    private void dismissPopup() {
        Logger2.trace();
        if (speedCamPanel != null) {
            if (speedCamPanel.isOpen()) {
                ((DismissibleView) speedCamPanel).close();
            }
            // The reference is dropped even when the popup was already closed, so isPopupShowing
            // reports false afterwards.
            speedCamPanel = null;
        }
    }

    private void destroyMap() {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        // Dropping the controller and layers makes marker updates skip the map. The caches are
        // cleared so nothing keeps overlays of the destroyed map.
        mapController = null;
        alertLayer = null;
        memberMarkerSource = null;
        pinMarkers.clear();
        displayedMembers.clear();
        clusterMarkers.clear();
        drawingOverlays.clear();
        routeOverlays.clear();
        logger.log(TAG, "destroyMapFunction");
    }

    /**
     * A fresh GPS fix wins; otherwise the user's last stored location is used. Whichever is found
     * is written back to the user's member, and null is returned if neither exists.
     */
    private LatLng getCurrentLocation() {
        Logger2.trace();
        GroupMember m = memberMap.get(currentUser.getId());
        Location l = gpsManager.getLastLocation();
        MemberLocation c = (l != null) ? MemberLocation.fromLocation(l) : null;
        if (c == null && m != null) {
            c = m.getLocation();
        }
        if (m != null && c != null) {
            updateMemberLocation(m, c);
        }
        return c != null ? c.toLatLng() : null;
    }

    private void toggleMapType() {
        // The image tag holds the drawable id of the current icon and must be set before the first
        // call. A tag matching neither icon leaves everything unchanged.
        if (imageView.getTag().equals(R.drawable.icon_img_satellite)) {
            imageView.setImageResource(R.drawable.icon_img_street_view);
            imageView.setTag(R.drawable.icon_img_street_view);
            mapController.setMapType(2);
            createTrackingView.setSwitchMapIcon(R.drawable.icon_img_street_view);
        } else if (imageView.getTag().equals(R.drawable.icon_img_street_view)) {
            imageView.setImageResource(R.drawable.icon_img_satellite);
            imageView.setTag(R.drawable.icon_img_satellite);
            mapController.setMapType(1);
            createTrackingView.setSwitchMapIcon(R.drawable.icon_img_satellite);
        }
    }

    private void collapseAllPanels() {
        pinPanel.collapse();
        postPanel.collapse();
        clusterPanel.collapse();
        mediaPanel.collapse();
        chatPanel.collapse();
    }

    private boolean isTrackSheetShowing() {
        return audioGuidePanel != null && audioGuidePanel.isOpen();
    }

    private boolean isRouteSheetShowing() {
        return checkInPanel != null && checkInPanel.isOpen();
    }

    private boolean isInfoDialogShowing() {
        return infoDialog != null && infoDialog.isShowing();
    }

    private boolean hasEditFlag() {
        // Tests bit 0x20 (32) of displayMode.
        return (displayMode & 0x20) == 32;
    }

    private boolean isPopupShowing() {
        return speedCamPanel != null && speedCamPanel.isOpen();
    }

    /**
     * Returns true as soon as one item's path is not verified. An empty list gives false.
     */
    private boolean hasUnverifiedUploads() {
        for (PinItem item : groupMemberItems) {
            if (!viewFactory.isVerified(item.media.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // Only Attachment2 entries are replaced by this pick; entries of other kinds stay
                // in chatList.
                case 1:
                    // Removing by index shifts the list, so i is stepped back to avoid skipping
                    // the next entry.
                    for (int i = 0; i < chatList.size(); i++) {
                        if (chatList.get(i) instanceof Attachment2) {
                            chatList.remove(i);
                            i--;
                        }
                    }

                    ArrayList<File> items = new ArrayList<>();

                    String[] paths = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                    for (String path : paths) {
                        items.add(new File(path));
                    }

                    DrawingFileLoader.load(items.toArray(new File[0]), new AttachmentsCallback() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> list) {
                            // On error the old Attachment2 entries are already gone and nothing is
                            // sent.
                            if (error != null) return;

                            for (Attachment attachment : list) {
                                if (attachment instanceof Attachment2) {
                                    chatList.add(attachment);
                                }
                            }
                            sendPendingPhotos();
                        }
                    });
                    break;
                // Same as case 1, but for Attachment3 entries.
                case 2:
                    for (int i = 0; i < chatList.size(); i++) {
                        if (chatList.get(i) instanceof Attachment3) {
                            chatList.remove(i);
                            i--;
                        }
                    }

                    ArrayList<File> items2 = new ArrayList<>();
                    String[] paths2 = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                    for (String path : paths2) {
                        items2.add(new File(path));
                    }
                    DrawingFileLoader.load(items2.toArray(new File[0]), new AttachmentsCallback() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> list) {
                            if (error != null) return;
                            for (Attachment attachment : list) {
                                if (attachment instanceof Attachment3) {
                                    chatList.add(attachment);
                                }
                            }

                            sendPendingPhotos();
                        }
                    });
                    break;

                case 99:
                    // -1 is the default when the extra is missing; only ids of 0 or more are
                    // fetched.
                    long postId = data.getLongExtra("EXTRA_POST_SAVE", -1L);
                    if (postId > -1L) {
                        GroupLoader.getPost(postId, new ResultCallback<Post>() {
                            @Override
                            public void onResult(ApiError error, Post post) {
                                Logger2.trace();
                                if (error != null) return;
                                // Panels are collapsed and the media panel refreshed before the
                                // saved post is added.
                                collapseAllPanels();
                                mediaPanel.refresh();
                                addPost(post, true);
                            }
                        });
                    }
                    break;
            }

        }
    }

    /**
     * Open panels and the search view get the first chance to consume back. After that the mode
     * bits are checked in the order 2, 4, 8, 0x40, 1, and the first match wins.
     */
    @Override
    public void onBackPressed() {
        Logger2.trace();
        Logger2.Timer logger = Logger2.start();
        if (clusterPresenter.handleBackPressed()) return;
        if (pinPanel.handleBackPressed()) return;
        if (mediaPanel.handleBackPressed()) return;
        if (clusterPanel.handleBackPressed()) return;
        if (postPanel.handleBackPressed()) return;
        if (locationSearchView.handleBackPressed()) return;

        if ((displayMode & 2) == 2) {
            displayMode = 1;
            updateActionBar();
            return;
        }
        if ((displayMode & 4) == 4) {
            // Mode 4 steps back to mode 2, not to 1, and cancels the drawing in progress.
            displayMode = 2;
            updateActionBar();
            actionController.cancel();
            return;
        }
        if ((displayMode & 8) == 8) {
            createRouteView.reset();
            // Leaving route editing puts back markers for pins not held as cluster markers and
            // shows the edited route's lines again.
            for (Pin pin : pinsById.values()) {
                if (!clusterMarkers.containsKey(pin.getId())) {
                    LatLng position = pin.getPosition();
                    if (position != null) {
                        addPinMarker(pin, position, false);
                    }
                }
            }
            updateTrackClusters();
            if (editingRoute != null) {
                ArrayList<GeoPolyline> polylines = routeOverlays.get(editingRoute.getId());
                if (polylines != null) {
                    for (GeoPolyline polyline : polylines) {
                        polyline.setVisible(true);
                    }
                }
                editingRoute = null;
            }
            displayMode = 1;
            updateActionBar();
            return;
        }
        if ((displayMode & 0x40) == 64) {
            // Same restore as for mode 8, without resetting createRouteView.
            for (Pin pin : pinsById.values()) {
                if (!clusterMarkers.containsKey(pin.getId())) {
                    LatLng position = pin.getPosition();
                    if (position != null) {
                        addPinMarker(pin, position, false);
                    }
                }
            }

            updateTrackClusters();
            if (editingRoute != null) {
                ArrayList<GeoPolyline> polylines = routeOverlays.get(editingRoute.getId());
                if (polylines != null) {
                    for (GeoPolyline polyline : polylines) {
                        polyline.setVisible(true);
                    }
                }
                editingRoute = null;
            }
            displayMode = 1;
            updateActionBar();
            return;
        }
        if ((displayMode & 1) == 1) {
            // In the base mode the chat panel is asked first, then an open overlay is reset. Only
            // if neither applies does back go to the base fragment.
            if (chatPanel.handleBackPressed()) return;

            if (contentView != null) {
                resetOverlay();
                return;
            }
        }
        logger.log(TAG, "onBackPressed");
        super.onBackPressed();
    }
}
