/*
 * Connects the group map screen to its event sources and reflects each event on the map and its
 * panels. A pin-circle manager reacts as the user enters, moves within or leaves the circle around
 * a check-in, audio-guide or speed-camera pin, opening panels and dialogs, playing a spoken prompt
 * or posting a notification. A selection listener receives lists of feature ids and adds, removes,
 * recolors or re-flags media markers, member markers, drawing overlays and route polylines.
 * Drawer, toolbar, search and tab listeners handle freehand drawing, dropping a searched location
 * marker, and refetching the group when a role changes. All of them share the id-keyed maps below
 * and the currently shown dialog or panel.
 */
package com.alrivel.doweing.group.map;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.PageListener;
import com.alrivel.doweing.fragment.group.pins.PinCircleTracker;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.KeyedCache;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    private FrameLayout                bottomContainer;
    private FrameLayout                chatLayout;
    private FrameLayout                routeContainer;
    /**
     * Marker for the last location picked in the search view; it is cleared and replaced on each
     * pick, so at most one search marker is kept.
     */
    ClusterMember searchCluster;
    /**
     * Overlay holding media markers; the selection listener toggles their featured and selected
     * flags here.
     */
    private ClusterPinsView locationOverlay;
    /**
     * Overlay holding group member markers; their selected flag follows member highlighting.
     */
    private ClusterPinsView trackingOverlay;
    private FNUnreadImageView unreadImage;
    private TextView                   statusText;
    private DrawingController drawingPanel;
    private View placeholderView;
    DrawerView             drawerView;
    FeatureSelection groupMemberState;
    private CreateRouteView createRouteView;
    /**
     * Whenever isCheckInPanelShown() is true, the pin listener casts this to CheckInPanel, so it
     * must hold that panel type while shown.
     */
    private GroupDialogView chatView;
    /**
     * Cast to AudioGuidePanel when isAudioGuidePanelShown() is true, so it must be that type while
     * shown.
     */
    private GroupDialogView audioGuidePanel;
    /**
     * Its pin's id is compared with speed-camera pin items to decide whether the open speed-camera
     * dialog belongs to that pin.
     */
    private GroupDialogView activeDialog;
    private GroupLocationSearchView locationSearchView;
    User currentUser;
    Group currentGroup;
    private PinCircleTracker pinTracker;
    private Post currentPost;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupPostSlidingUpPanel postPanel;
    private RelativeLayout topBar;

    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore    dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader appUtils = ImageLoader.getInstance();
    private GroupViewFactory  viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private AudioController         audioController = AudioController.getInstance();

    /**
     * Lookup tables keyed by feature id; the selection listener resolves ids from FeatureSelection
     * through these before touching the map.
     */
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    private HashMap<Long, ClusterMember> mediaMarkers     = new HashMap<>();
    /**
     * An entry here means the drawing is currently on the map; add and remove are skipped based on
     * its presence.
     */
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<>();
    /**
     * Polylines drawn for each route id; a non-null entry means the route is currently drawn,
     * which gates adding, recoloring and removing route lines.
     */
    private KeyedCache<Long, GeoPolyline> cachedLayers = new KeyedCache<>();

    /**
     * Receives batches of pin items as the user's position crosses or moves inside the circle
     * around each pin, and turns them into panels, dialogs, audio and notifications by pin type.
     */
    private PinManager<PinItem> pinCircleListener = new PinManager<PinItem>() {

        @Override
        public void onLeftItemCircle(ArrayList<PinItem> pins) {
            Logger2.trace();
            for (PinItem item : pins) {
                // Every item must carry a pin; a missing one throws and the remaining items of the
                // batch are not processed.
                if (item.pin == null) {
                    throw new IllegalArgumentException("item.pin == null");
                }
                ConsoleLog.debug(TAG, "onLeftItemCircle: item: " + item);
                PinType type = item.pin.getType();
                if (type == PinType.CHECK_IN) {
                    // Leaving a check-in circle dismisses that pin, and an open check-in panel is
                    // refreshed so its list matches.
                    dismissCheckInPin(item.id);
                    if (isCheckInPanelShown()) {
                        ((CheckInPanel) chatView).refresh();
                    }
                } else if (type == PinType.AUDIO_GUIDE) {
                    dismissAudioGuidePin(item.id);
                } else if (type == PinType.SPEED_CAM) {
                    // The speed-camera dialog is closed only when it shows this same pin id; a
                    // dialog for another camera stays open.
                    Pin currentPin = null;
                    if (activeDialog != null) {
                        currentPin = activeDialog.getPin();
                    }
                    if (isSpeedCamDialogShown() && currentPin != null) {
                        if (currentPin.getId() == item.id) {
                            closeSpeedCamDialog();
                        }
                    }
                    // Only speed-camera items are marked inactive on leaving; other types keep
                    // their active state.
                    item.setActive(false);
                }
            }
        }

        @Override
        public void onEnterItemCircle (ArrayList<PinItem> pins) {
            Logger2.trace();
            // Items are first sorted into buckets and acted on after the loop, so each panel is
            // opened or extended once per batch.
            ArrayList<PinItem> checkInPins = new ArrayList<>(); // auto popup
            ArrayList<PinItem> audioGuidePins = new ArrayList<>(); // auto popup
            // Holds the text built for the first qualifying check-in pin only; later pins in the
            // same batch do not change the spoken prompt.
            String message = null; // first one only
            // Only the first unreported speed camera in the batch can open a dialog.
            PinItem speedCam = null; // single popup
            for (PinItem item : pins) {
                if (item.pin == null) {
                    throw new IllegalArgumentException("item.pin == null");
                }
                ConsoleLog.debug(TAG, "onEnterItemCircle: item: " + item + ", distance: " + item.getDistance());
                PinType type = item.pin.getType();
                if (type == PinType.CHECK_IN) {
                    // Check-in pins not visible to the current user are skipped entirely.
                    if (!GroupViewFactory.isVisibleTo(item.pin, currentUser.getId())) {
                        continue;
                    }
                    // In groups marked for auto check-in, the pin is checked in at once and is not
                    // added to the panel, prompt or notification path.
                    if (SettingsStore.getInstance().getAutoCheckInGroupIds().contains(currentGroup.getId())) {
                        // auto check-in
                        checkIn(item.pin);
                    } else {
                        // Pins the user already dismissed do not reappear in the panel.
                        if (viewFactory.isDismissed(item.pin.getId())) {
                            continue;
                        }
                        checkInPins.add(item);
                        String template = getString(tw.com.px.gx2.R.string.msg_enter_check_in_range);
                        String place = item.pin.getName();
                        // Substitutes the pin name for the ${PLACE} token; for a pin named Harbor
                        // the token becomes Harbor, and a null name removes the token.
                        String text = template.replace("${PLACE}", ((place != null) ? place : ""));
                        if (message == null) {
                            message = text;
                        }
                        // A system notification is posted only while the app is in the background;
                        // in the foreground the panel and audio cover it.
                        if (!MainActivity.isInForeground())
                            notifyCheckInRange(item.pin, place, text);
                    }
                } else if (type == PinType.AUDIO_GUIDE) {
                    if (viewFactory.isDismissed(item.pin.getId())) {
                        continue;
                    }
                    audioGuidePins.add(item);
                } else if (type == PinType.SPEED_CAM) {
                    if (item.isReported()) {
                        continue;
                    }
                    // The first unreported camera wins; later ones in the same batch are ignored.
                    if (speedCam == null) {
                        speedCam = item;
                    }
                }
            }

            // Both calls run even when the lists are empty.
            addPendingMarkers(checkInPins);
            addPendingPins(audioGuidePins);

            // A hidden audio-guide panel is opened; an open one gets each new pin appended instead
            // of being reopened.
            if (audioGuidePins.size() > 0) {
                if (!isAudioGuidePanelShown()) {
                    showAudioGuidePanel();
                } else {
                    for (PinItem item : audioGuidePins) {
                        ((AudioGuidePanel) audioGuidePanel).addPin(item.pin);
                    }
                }
            }
            // Same open-or-append rule for the check-in panel.
            if (checkInPins.size() > 0) {
                if (!isCheckInPanelShown()) {
                    showCheckInPanel();
                } else {
                    for (PinItem item : checkInPins) {
                        ((CheckInPanel) chatView).addPin(item.pin);
                    }
                }
                // Any playing audio is stopped first so the check-in prompt is heard in full.
                if (message != null) {
                    if (audioController.isPlaying()) {
                        audioController.stop();
                    }
                    audioController.play(AudioController.AudioType.CHECK_IN, message);
                }
            }
            // A new speed-camera dialog is not opened over one already showing.
            if (null != speedCam && !isSpeedCamDialogShown()) {
                showSpeedCamDialog(speedCam, speedCam.getDistance());
            }
        }

        // Tracks speed cameras while the user stays inside their circle. Before the center the
        // dialog's distance is updated, or a dialog is opened if none shows and the camera is
        // unreported; once the center is passed the dialog for that camera is closed. A dialog
        // showing another camera is left as is.
        @Override
        public void onMovingInItemCircle (ArrayList<PinItem> pins) {
            Logger2.trace();
            for (PinItem item : pins) {
                if (item.pin == null) {
                    throw new IllegalArgumentException("item.pin == null");
                }
                float distance = item.getDistance();
                boolean passedCenter = item.hasPassedCenter();
                ConsoleLog.debug(TAG, "onMovingInItemCircle: item: " + item + ", distance: " + distance + ", passedCenter: " + passedCenter);
                PinType type = item.pin.getType();
                if (type == PinType.SPEED_CAM) {
                    Pin currentPin = null;
                    if (activeDialog != null) {
                        currentPin = activeDialog.getPin();
                    }
                    if (passedCenter) {
                        if (isSpeedCamDialogShown() && currentPin != null) {
                            if (currentPin.getId() == item.id) {
                                closeSpeedCamDialog();
                            }
                        }
                    } else {
                        if (isSpeedCamDialogShown()) {
                            if (currentPin != null && currentPin.getId() == item.id) {
                                updateSpeedCamDialog(item, distance);
                            }
                        } else if (!item.isReported()) {
                            showSpeedCamDialog(item, distance);
                        }
                    }
                }
            }
        }
    };

    /**
     * Applies FeatureSelection change sets to the map. Each callback refreshes the media list when
     * its panel is visible.
     */
    private FeatureSelection.Listener selectionListener = new FeatureSelection.Listener() {
        @Override
        public void onPinnedChanged(ArrayList<Long> added, ArrayList<Long> removed) {
            // Route lines for newly pinned ids are drawn only when not already cached.
            for (Long id : added) {
                if (cachedLayers.get(id) == null) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        addRouteLines(route, true);
                    }
                }
            }
            for (Long id : removed) {
                // Lines are removed only if they are drawn and the route is no longer pinned
                // according to the shared selection state.
                if (cachedLayers.get(id) != null && !groupMemberState.isRoutePinned(id.longValue())) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        removeRouteLines(route, true);
                    }
                }
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onFeaturesChanged(ArrayList<Long> highlighted, ArrayList<Long> selected, ArrayList<Long> pinned, ArrayList<Long> hovered, ArrayList<Long> unhighlighted, ArrayList<Long> unselected, ArrayList<Long> unpinned, ArrayList<Long> unhovered) {
            // Set when any marker's visibility or flag changes, so refreshMarkers runs once at the
            // end instead of per marker.
            boolean animate = false;
            for (Long id : selected) {
                ClusterMember marker = mediaMarkers.get(id);
                // A selected media marker is unhidden and marked featured; one already featured is
                // left alone.
                if (marker != null && !marker.isFeatured()) {
                    marker.setHidden(false);
                    locationOverlay.setFeatured(marker, true);
                    animate = true;
                }
            }
            // Drawings for pinned ids are added once; an existing overlay is not duplicated.
            for (Long id : pinned) {
                if (drawingOverlays.get(id) == null) {
                    Drawing drawing = drawingsById.get(id);
                    if (drawing != null) {
                        addDrawingOverlay(drawing, false);
                    }
                }
            }
            // Hovered routes that are already drawn are recolored to the hover color; undrawn ones
            // are drawn.
            int hoverColor = getResources().getColor(tw.com.px.gx2.R.color.dw_secondary);
            for (Long id : hovered) {
                ArrayList<GeoPolyline> list = cachedLayers.get(id);
                if (list != null) {
                    for (GeoPolyline line : list) {
                        line.setColor(hoverColor);
                    }
                } else {
                    Route route = routesById.get(id);
                    if (route != null) {
                        addRouteLines(route, false);
                    }
                }
            }
            for (Long id : unselected) {
                ClusterMember marker = mediaMarkers.get(id);
                if (marker != null && marker.isFeatured()) {
                    // The marker is hidden only if the media is no longer featured in the
                    // selection state; its featured flag is cleared in both cases.
                    if (!groupMemberState.isMediaFeatured(id.longValue())) {
                        marker.hide();
                        animate = true;
                    }
                    locationOverlay.setFeatured(marker, false);
                }
            }
            for (Long id : unpinned) {
                // A drawing overlay is removed only if it exists and the drawing is no longer
                // featured.
                if (drawingOverlays.get(id) != null && !groupMemberState.isDrawingFeatured(id.longValue())) {
                    Drawing drawing = drawingsById.get(id);
                    if (drawing != null) {
                        removeDrawingOverlay(drawing, false);
                    }
                }
            }
            for (Long id : unhovered) {
                ArrayList<GeoPolyline> list = cachedLayers.get(id);
                if (list != null) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        // When hover ends, a still-featured route gets its own color back;
                        // otherwise its lines are removed.
                        if (groupMemberState.isRouteFeatured(id)) {
                            for (GeoPolyline line : list) {
                                line.setColor(Color.parseColor(route.getColor()));
                            }
                        } else {
                            removeRouteLines(route, false);
                        }
                    }
                }
            }
            // One marker refresh covers all changes made above.
            if (animate) {
                refreshMarkers();
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        // Toggles the selected flag of media markers: marking unselected markers visible when
        // selected and hiding deselected ones unless the selection state still marks them
        // selected.
        @Override
        public void onSelectedChanged(ArrayList<Long> highlighted, ArrayList<Long> unhighlighted) {
            boolean animate = false;
            for (Long id : highlighted) {
                ClusterMember marker = mediaMarkers.get(id);
                if (marker != null && !marker.isSelected()) {
                    marker.setHidden(false);
                    locationOverlay.setSelected(marker, true);
                    animate = true;
                }
            }
            for (Long id : unhighlighted) {
                ClusterMember marker = mediaMarkers.get(id);
                if (marker != null && marker.isSelected()) {
                    if (!groupMemberState.isMediaSelected(id.longValue())) {
                        marker.hide();
                        animate = true;
                    }
                    locationOverlay.setSelected(marker, false);
                }
            }
            if (animate) {
                refreshMarkers();
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        // Mirrors member highlighting onto the member markers in the tracking overlay.
        @Override
        public void onHighlightedChanged(ArrayList<Long> highlighted, ArrayList<Long> unhighlighted) {
            for (Long id : highlighted) {
                ClusterMember marker = groupMarkersById.get(id);
                if (marker != null && !marker.isSelected()) {
                    trackingOverlay.setSelected(marker, true);
                }
            }
            for (Long id : unhighlighted) {
                ClusterMember marker = groupMarkersById.get(id);
                if (marker != null && marker.isSelected()) {
                    trackingOverlay.setSelected(marker, false);
                }
            }

            // Following the user's own position stops once the current user is no longer
            // highlighted.
            if (!groupMemberState.isMemberHighlighted(currentUser.getId()) && isTrackingSelf()) {
                setTrackingSelf(false);
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        // Hovered drawings get an overlay if absent; unhovered ones lose it unless the selection
        // state still reports them hovered.
        @Override
        public void onHoveredChanged(ArrayList<Long> hovered, ArrayList<Long> unhovered) {
            for (Long id : hovered) {
                if (drawingOverlays.get(id) == null) {
                    Drawing drawing = drawingsById.get(id);
                    if (drawing != null) {
                        addDrawingOverlay(drawing, true);
                    }
                }
            }
            for (Long id : unhovered) {
                if (drawingOverlays.get(id) != null && !groupMemberState.isDrawingHovered(id.longValue())) {
                    Drawing drawing = drawingsById.get(id);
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
        public LatLng toMapPoint(int windowX, int windowY) {
            return null;
        }

        @Override
        public void onDrawerAttached(DrawerView view) {

        }

        // Keeps the toolbar's undo and redo buttons in step with the drawer's history.
        @Override
        public void onDrawingStateChanged(boolean canUndo, boolean canRedo) {
            if (drawingPanel != null) {
                drawingPanel.setUndoEnabled(canUndo);
                drawingPanel.setRedoEnabled(canRedo);
            }
        }
    };

    private DrawingController.GroupToolbarListener toolbarListener = new DrawingController.GroupToolbarListener() {

        @Override
        public void onUndo() {
            // Undo and redo run only when a drawer exists and has history in that direction.
            if (drawerView != null && drawerView.canUndo()) {
                drawerView.undo();
            }
        }

        @Override
        public void onPenSelected(int penType) {
            Resources resources = getResources();
            // Pen types 0 to 3 switch to drawing with one of four colors and 4 switches to the
            // eraser; any other value leaves the mode and color unchanged.
            switch (penType) {
                case 0:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(resources.getColor(tw.com.px.gx2.R.color.dw_primary));
                    break;
                case 1:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(resources.getColor(tw.com.px.gx2.R.color.dw_secondary));
                    break;
                case 2:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(resources.getColor(tw.com.px.gx2.R.color.dw_danger));
                    break;
                case 3:
                    drawerView.setMode(DrawerView.DrawerMode.DRAW);
                    drawerView.setPenColor(resources.getColor(tw.com.px.gx2.R.color.dw_safe));
                    break;
                case 4:
                    drawerView.setMode(DrawerView.DrawerMode.ERASER);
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
        public void onLocationSelected(String name, LatLng location) {
            Logger2.trace();
            // Returns early when the fragment is not attached, since the steps below use its views
            // and activity.
            if (!isAdded()) {
                return;
            }
            hideSoftKeyboard();
            locationSearchView.setVisibility(View.GONE);
            showMapControls();
            moveCameraTo(location, true);
            // The old search marker is cleared before the new one is created, so only one remains,
            // and refreshMarkers then draws it.
            clearSearchMarker();
            searchCluster = new ClusterMember(location);
            refreshMarkers();
        }

        @Override
        public void onDismiss() {
            // Closing the search restores the map controls without moving the camera or changing
            // markers.
            showMapControls();
        }
    };

    private PageListener groupTabListener = new PageListener() {

        @Override
        public void onPanelHidden() {

        }

        @Override
        public void onChannelsChanged(ArrayList<Group> groups) {

        }

        // A role change refetches the group, with the result delivered to groupCallback.
        @Override
        public void onRoleChanged() {
            PostSender.requestGroup(currentGroup, groupCallback);
        }
    };
}
