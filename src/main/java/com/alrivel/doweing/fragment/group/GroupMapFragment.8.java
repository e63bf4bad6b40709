package com.alrivel.doweing.fragment.group;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zenlavik.fnmapkit.overlay.LatLng;
import com.zenlavik.fnmapkit.overlay.MapOverlay;
import com.zenlavik.fnmapkit.overlay.Polyline;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.cluster.MarkerClusterer;
import com.alrivel.doweing.fragment.group.geofence.DrawingStore;
import com.alrivel.doweing.fragment.group.geofence.PinItem;
import com.alrivel.doweing.fragment.group.geofence.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.AudioController;
import com.alrivel.doweing.manager.DataCache;
import com.alrivel.doweing.manager.SettingsStore;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.KeyedCache;
import java.util.ArrayList;
import java.util.HashMap;
import tw.com.px.gx2.R;

/**
 * Map screen for one group. It keeps map overlays in step with the geofence events from
 * DrawingStore and the selection state in FeatureSelection.
 */
public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    /**
     * Data.
     */
    private RealtimeManager dataManager = RealtimeManager.getInstance();

    private SettingsStore accountManager = SettingsStore.getInstance();

    private LocationTracker gpsManager = LocationTracker.getInstance();

    ImageLoader dispatcher = ImageLoader.getInstance();

    private DataCache cacheManager = DataCache.getInstance();

    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    /**
     * Data related.
     */
    User currentUser;
    Group currentGroup;
    private Post selectedPost;

    private AudioController settingsManager = AudioController.getInstance();

    /**
     * Map view components.
     */
    DrawerView drawerView;
    private ImageView imageView;
    private FrameLayout bottomFrame;
    private FrameLayout overlayFrame;
    private FrameLayout panelFrame;
    private FrameLayout toolFrame;
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private CreateRouteView createRouteView;
    FeatureSelection cameraAdapter;

    private GroupDialogView checkInPanel;

    private GroupDialogView audioGuidePanel;

    private GroupDialogView speedCamPanel;

    private GroupCardView infoDialog;

    ClusterMember overlay;

    private MarkerClusterer memberMarkerSource;

    private MarkerClusterer alertLayer;

    /**
     * Components
     */
    private DrawingController actionController;

    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;
    private GroupLocationSearchView locationSearchView;

    private PinManager markerManager;


    /**
     * Source data keyed by id. The overlay maps below hold only what is drawn on the map right
     * now, and a non-null lookup there means "already drawn".
     */
    HashMap<Long, Drawing> drawingMap = new HashMap<>();

    HashMap<Long, Route> routesById = new HashMap<>();

    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();

    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();

    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();

    /**
     * One route id can map to several polylines, so lookups return a list and recolouring walks
     * all of them.
     */
    private KeyedCache<Long, Polyline> routeOverlays = new KeyedCache<>();


    /**
     * Observers
     */
    private DrawingStore<PinItem> itemCircleListener = new DrawingStore<PinItem>() {
        @Override
        public void onLeftItemCircle(ArrayList<PinItem> items) {
            Logger2.trace();
            for (PinItem item : items) {
                if (item.pin == null) {
                    throw new IllegalArgumentException("item.pin == null");
                }
                ConsoleLog.debug(TAG, "onLeftItemCircle: item: " + item);
                if (item.pin.getType() == PinType.CHECK_IN) {
                    removeCheckIn(item.id);
                    if (isCheckInPanelShowing()) {
                        ((CheckInPanel) checkInPanel).refresh();
                    }
                } else if (item.pin.getType() == PinType.AUDIO_GUIDE) {
                    removeAudioGuide(item.id);

                } else if (item.pin.getType() == PinType.SPEED_CAM) {
                    // The speed-cam popup is closed only when it shows this same pin. Leaving one
                    // camera's circle must not close another camera's popup.
                    Pin pin = null;
                    if (speedCamPanel != null) {
                        pin = speedCamPanel.getPin();
                    }
                    if (isSpeedCamPanelShowing() && pin != null && pin.getId() == item.id) {
                        dismissPopup();
                    }
                    // Clearing the flag lets this camera trigger again the next time its circle is
                    // entered.
                    item.setHandled(false);
                }
            }
        }

        @Override
        public void onEnterItemCircle(ArrayList<PinItem> items) {
            Logger2.trace();

            // The whole batch is collected first, so each panel is opened or filled once per
            // event, not once per item.
            ArrayList<PinItem> checkInItems = new ArrayList<>();
            ArrayList<PinItem> audioItems = new ArrayList<>();
            String alertMessage = null;
            PinItem speedCamItem = null;

            for (PinItem item : items) {
                if (item.pin == null) {
                    throw new IllegalArgumentException("item.pin == null");
                }
                ConsoleLog.debug(TAG, "onEnterItemCircle: item: " + item + ", distance: " + item.getDistance());
                if (item.pin.getType() == PinType.CHECK_IN) {
                    // currentUser and currentGroup must be set before geofence events arrive; they
                    // are dereferenced here without a check.
                    if (!GroupViewFactory.isInRange(item.pin, currentUser.getId())) {
                        continue;
                    }

                    // Once the current group is in the stored checked-in ids, check-ins happen
                    // automatically and no picker or alert is shown for them.
                    if (SettingsStore.getInstance().getCheckedInIds().contains(currentGroup.getId())) {
                        autoCheckIn(item.pin);
                        continue;
                    }

                    // Pins the user dismissed stay silent for the rest of their stay; they are not
                    // added to the pending list.
                    if (viewFactory.isDismissed(item.pin.getId())) {
                        continue;
                    }

                    checkInItems.add(item);

                    String checkInMessage = getString(R.string.msg_enter_check_in_range);
                    String name = item.pin.getName();
                    checkInMessage = checkInMessage.replace("${PLACE}", name != null ? name : "");
                    // Only the first check-in message in the batch is spoken. Every check-in item
                    // still gets its own notification while the app is in the background.
                    if (alertMessage == null) {
                        alertMessage = checkInMessage;
                    }

                    if (!MainActivity.isForeground()) {
                        showCheckInNotification(item.pin, name, checkInMessage);
                    }
                } else if (item.pin.getType() == PinType.AUDIO_GUIDE) {
                    if (viewFactory.isDismissed(item.pin.getId())) {
                        continue;
                    }

                    audioItems.add(item);

                } else if (item.pin.getType() == PinType.SPEED_CAM) {
                    // A camera already announced in this pass through its circle is skipped. The
                    // flag is reset when the circle is left.
                    if (item.isHandled()) {
                        continue;
                    }

                    // At most one speed-cam popup per event, for the first unhandled camera in the
                    // batch.
                    if (speedCamItem == null) {
                        speedCamItem = item;
                    }
                }
            }

            addPendingPins(checkInItems);
            addPendingPhotos(audioItems);

            // An open panel gets the new pins added in place; otherwise the pending list is shown.
            if (audioItems.size() > 0) {
                if (isAudioGuidePanelShowing()) {
                    for (PinItem item : audioItems) {
                        ((AudioGuidePanel) audioGuidePanel).addPin(item.pin);
                    }
                } else {
                    showPendingPinsList();
                }
            }

            if (checkInItems.size() > 0) {
                if (isCheckInPanelShowing()) {
                    for (PinItem item : checkInItems) {
                        ((CheckInPanel) checkInPanel).addPin(item.pin);
                    }
                } else {
                    showCheckInPicker();
                }

                if (alertMessage != null) {
                    // Playback in progress is stopped first, so the check-in alert is not mixed
                    // with other audio.
                    if (settingsManager.isPlaying()) {
                        settingsManager.stop();
                    }
                    settingsManager.play(AudioController.AudioType.CHECK_IN, alertMessage);
                }
            }

            // A popup already showing is not replaced by a newly entered camera.
            if (speedCamItem != null && !isSpeedCamPanelShowing()) {
                showSpeedCam(speedCamItem, speedCamItem.getDistance());
            }
        }

        @Override
        public void onMovingInItemCircle(ArrayList<PinItem> items) {
            Logger2.trace();

            for (PinItem item : items) {
                if (item.pin == null) {
                    throw new IllegalArgumentException("item.pin == null");
                }

                float distance = item.getDistance();
                boolean passedCenter = item.isPassedCenter();

                ConsoleLog.debug(TAG, "onMovingInItemCircle: item: " + item
                        + ", distance: " + distance
                        + ", passedCenter: " + passedCenter);

                if (item.pin.getType() == PinType.SPEED_CAM) {
                    Pin pin = null;
                    if (speedCamPanel != null) {
                        pin = speedCamPanel.getPin();
                    }

                    // Once the user has passed the camera, its popup is closed and it is not shown
                    // again until the circle is re-entered.
                    if (passedCenter) {
                        if (isSpeedCamPanelShowing() && pin != null && pin.getId() == item.id) {
                            dismissPopup();
                        }
                        continue;
                    }
                    // While a popup is open, only its own pin refreshes the distance; other
                    // cameras in range wait until it closes.
                    if (isSpeedCamPanelShowing()) {
                        if (pin != null && pin.getId() == item.id) {
                            showSpeedCamInfo(item, distance);
                        }
                        continue;
                    }
                    if (!item.isHandled()) {
                        showSpeedCam(item, distance);
                    }
                }
            }
        }
    };

    private FeatureSelection.Listener pinEventListener = new FeatureSelection.Listener() {
        @Override
        public void onPinnedChanged(ArrayList<Long> addedIds, ArrayList<Long> removedIds) {
            for (Long id : addedIds) {
                // A route already drawn for another reason is left as it is, so pinning never
                // draws a second copy.
                if (routeOverlays.get(id) == null) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        addRouteOverlay(route, true);
                    }
                }
            }

            for (Long id : removedIds) {
                // A route that is unpinned but still present in the selection keeps its overlay.
                if (routeOverlays.get(id) != null && !cameraAdapter.hasRoute(id)) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        removeRouteOverlay(route, true);
                    }
                }
            }

            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onFeaturesChanged(
                ArrayList<Long> addedPins,
                ArrayList<Long> addedUsers,
                ArrayList<Long> addedDrawings,
                ArrayList<Long> addedRoutes,
                ArrayList<Long> removedPins,
                ArrayList<Long> removedUsers,
                ArrayList<Long> removedDrawings,
                ArrayList<Long> removedRoutes
        ) {
            // Add users
            boolean userChanged = false;
            // Marker changes are collected and updateTrackClusters runs once after the loops
            // instead of once per user.
            for (Long id : addedUsers) {
                ClusterMember marker = clusterMarkers.get(id);
                if (marker != null && !marker.isFocused()) {
                    marker.setFocused(false);
                    memberMarkerSource.setFeatured(marker, true);

                    userChanged = true;
                }
            }
            // Add drawings
            for (Long id : addedDrawings) {
                if (drawingOverlays.get(id) == null) {
                    Drawing drawing = drawingMap.get(id);
                    if (drawing != null) {
                        addDrawingOverlay(drawing, false);
                    }
                }
            }
            // Add routes
            int routeColor = getResources().getColor(R.color.dw_secondary);
            // A route already on the map, for example because it is pinned, is recoloured to the
            // feature colour instead of drawn a second time.
            for (Long id : addedRoutes) {
                ArrayList<Polyline> hoveredRouteOverlays = routeOverlays.get(id);
                if (hoveredRouteOverlays != null) {
                    for (Polyline line : hoveredRouteOverlays) {
                        line.setColor(routeColor);
                    }
                } else {
                    Route route = routesById.get(id);
                    if (route != null) {
                        addRouteOverlay(route, false);
                    }
                }
            }

            // Remove users
            for (Long id : removedUsers) {
                ClusterMember marker = clusterMarkers.get(id);
                if (marker != null && marker.isFocused()) {
                    // A marker toggles back only if the user is not also selected; either state
                    // keeps the user featured.
                    if (!cameraAdapter.isSelected(id)) {
                        marker.toggle();
                        userChanged = true;
                    }
                    memberMarkerSource.setFeatured(marker, false);
                }
            }
            // Remove drawings
            for (Long id : removedDrawings) {
                // A drawing that is still hovered keeps its overlay after it leaves the features.
                if (drawingOverlays.get(id) != null && !cameraAdapter.isHovered(id)) {
                    Drawing drawing = drawingMap.get(id);
                    if (drawing != null) {
                        removeDrawingOverlay(drawing, false);
                    }
                }
            }
            // Remove routes
            for (Long id : removedRoutes) {
                ArrayList<Polyline> overlays = routeOverlays.get(id);
                if (overlays != null) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        // A pinned route stays on the map and goes back to its own colour.
                        // Color.parseColor throws IllegalArgumentException if the route's colour
                        // string cannot be parsed.
                        if (cameraAdapter.isPinned(id)) {
                            for (Polyline line : overlays) {
                                line.setColor(Color.parseColor(route.getColor()));
                            }
                        } else {
                            removeRouteOverlay(route, false);
                        }
                    }
                }
            }

            if (userChanged) {
                updateTrackClusters();
            }

            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onSelectedChanged(ArrayList<Long> addedUsers, ArrayList<Long> removedUsers) {
            boolean userChanged = false;
            for (Long id : addedUsers) {
                ClusterMember marker = clusterMarkers.get(id);
                if (marker != null && !marker.isHighlighted()) {
                    marker.setFocused(false);
                    memberMarkerSource.setSelected(marker, true);

                    userChanged = true;
                }
            }

            for (Long id : removedUsers) {
                ClusterMember marker = clusterMarkers.get(id);
                if (marker != null && marker.isHighlighted()) {
                    // The marker toggles back only if the user is no longer in the selection by
                    // another path.
                    if (!cameraAdapter.hasPoint(id)) {
                        marker.toggle();
                        userChanged = true;
                    }
                    memberMarkerSource.setSelected(marker, false);
                }
            }

            if (userChanged) {
                updateTrackClusters();
            }

            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onHighlightedChanged(ArrayList<Long> addedPins, ArrayList<Long> removedPins) {
            for (Long id : addedPins) {
                ClusterMember marker = pinMarkers.get(id);
                if (marker != null && !marker.isHighlighted()) {
                    alertLayer.setSelected(marker, true);
                }
            }

            for (Long id : removedPins) {
                ClusterMember marker = pinMarkers.get(id);
                if (marker != null && marker.isHighlighted()) {
                    alertLayer.setSelected(marker, false);
                }
            }
            // Following the current user stops once the user loses the highlight, so the camera is
            // not pulled back to them.
            if (!cameraAdapter.isHighlighted(currentUser.getId()) && isFollowingUser()) {
                setFollowingUser(false);
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onHoveredChanged(ArrayList<Long> addedDrawings, ArrayList<Long> removedDrawings) {
            for (Long id : addedDrawings) {
                if (drawingOverlays.get(id) == null) {
                    Drawing drawing = drawingMap.get(id);
                    if (drawing != null) {
                        addDrawingOverlay(drawing, true);
                    }
                }
            }

            for (Long id : removedDrawings) {
                // A drawing that is no longer hovered but still part of the selection keeps its
                // overlay.
                if (drawingOverlays.get(id) != null && !cameraAdapter.hasDrawing(id)) {
                    Drawing drawing = drawingMap.get(id);
                    if (drawing != null) {
                        removeDrawingOverlay(drawing, true);
                    }
                }
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }


    };

    private DrawerView.DrawerListener drawerListener = new DrawerView.DrawerListener() {
        @Override
        public void onDrawerSlide(boolean expanded, boolean mapLocked) {
            // Slide events can arrive before the toolbar controller exists; they are ignored until
            // then.
            if (actionController != null) {
                actionController.setPanelExpanded(expanded);
                actionController.setPanelVisible(mapLocked);
            }
        }

        @Override
        public void onDrawerUpdated(DrawerView drawerView) {

        }

        @Override
        public LatLng toLatLng(int x, int y) {
            return null;
        }
    };

    private DrawingController.GroupToolbarListener drawToolListener = new DrawingController.GroupToolbarListener() {
        @Override
        public void onUndo() {
            if (drawerView != null && drawerView.canUndo()) {
                drawerView.undo();
            }
        }

        @Override
        public void onColorSelected(int info) {
            // Index 0 to 3 picks a pen colour and switches to draw mode, 4 switches to the eraser
            // and keeps the pen colour, and any other value changes nothing.
            switch (info) {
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
                default:
                    break;
            }
        }

        @Override
        public void onRedo() {
            if (drawerView != null && drawerView.canRedo()) {
                drawerView.redo();
            }
        }

    };

    private GroupLocationSearchView.SearchListener searchListener = new GroupLocationSearchView.SearchListener() {
        @Override
        public void onLocationSelected(String title, LatLng location) {
            Logger2.trace();

            // Search results can arrive after the fragment is detached; the steps below use
            // resources and views that then must not be touched.
            if (!isAdded()) {
                return;
            }

            // Editing is cleared and the search view hidden before the map moves, so the camera
            // change does not land in an unfinished drawing.
            clearEditing();

            locationSearchView.setVisibility(View.GONE);

            // The previous search overlay is dropped before the new one is created, so at most one
            // search marker exists at a time.
            resetOverlay();
            moveCameraTo(location, true);
            updateActionBar();

            overlay = new ClusterMember(location);
            // The new overlay is only drawn once clusters are rebuilt.
            updateTrackClusters();
        }

        @Override
        public void onDismiss() {
            resetOverlay();
        }

    };

}
