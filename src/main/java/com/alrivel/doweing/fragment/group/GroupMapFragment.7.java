package com.alrivel.doweing.fragment.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.audio.listener.CountChangeListener;
import com.alrivel.doweing.audio.listener.DisplayCache;
import com.alrivel.doweing.audio.listener.RouteSaveCallback;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.fragment.group.view.MarkerView;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import com.alrivel.doweing.util.Logger2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupMapFragment extends BaseFragment {
    // ==========================================
    // UI Components: Map & Media
    // ==========================================
    private ImageView imageView;
    private FrameLayout frameLayout;
    private android.widget.FrameLayout autoTrackingContainer;
    private ClusterPinsView memberMarkerSource;
    private ClusterPinsView alertLayer;
    
    DrawerView drawerView;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;

    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout2;
    private BulletinBoardBar bulletinBoardPanel;

    private BulletinAdapter bulletinAdapter;
    FeatureSelection cameraAdapter;
    private GroupCardView infoDialog;
    private ScreenScaler alertDialog;

    // ==========================================
    // UI Components: Controls & Navigation
    // ==========================================
    private GroupLocationSearchView locationSearchView;
    private CreateTrackingView createTrackingView;
    private CreateRouteView createRouteView;
    private GroupPageController clusterPresenter;

    // ==========================================
    // Data Models
    // ==========================================
    Group2 currentGroup;
    private Post currentRoute2;
    User currentUser;

    private FNMapView mapView2;
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    GroupFileManager analyticsTracker = GroupFileManager.getInstance();

    // Caching (HashMaps)
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    private HashMap<Long, Chat> bulletinById = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    /**
     * Keyed by member id; the tracking view looks up the current user's id here.
     */
    private HashMap<Long, ClusterMember> pinMarkers = new HashMap<>();
    /**
     * Keyed by pin id; used to avoid adding a second marker for the same pin.
     */
    private HashMap<Long, ClusterMember> clusterMarkers = new HashMap<>();

    // ==========================================
    // State Variables
    // ==========================================
    private boolean isNewRoute;
    private boolean clusterExpanded;
    // Makes the first layout pass update the margin even when the bottom edge is unchanged
    private boolean firstLayout = true;
    /**
     * Set when recording starts and cleared on cancel or after the route is saved.
     */
    private Group activeTracking = null;

    // ==========================================
    // Map Event Listeners
    // ==========================================

    // Builds the view for the first member-type item found at the given marker.
    private MapController.MarkerViewFactory markerViewFactory = new MapController.MarkerViewFactory() {
        @Override
        public View getMarkerView(MapTouchPoint mapCoord) {

            Logger2.trace();

            // No marker view can be built until both layers exist. Returning null leaves the
            // marker without a custom view.
            if (memberMarkerSource == null || alertLayer == null) {
                return null;
            }

            LinkedHashMap<ClusterMember, Object> visibleMarkers = memberMarkerSource.getItemsAt(mapCoord);
            // Alert items are merged into the member-layer map. On a duplicate key the alert value
            // replaces the member value but keeps the key's original position, so member-layer
            // entries are still visited first.
            visibleMarkers.putAll(alertLayer.getItemsAt(mapCoord));

            // Returns a view for the first entry that is a member-type marker with a non-null
            // value of a known class. Any other entry is skipped, and null is returned when none
            // qualify.
            for (Map.Entry<ClusterMember, Object> entry : visibleMarkers.entrySet()) {
                ClusterMember key = entry.getKey();
                Object child = entry.getValue();

                if (key.type != ClusterMember.Type.TYPE_MEMBER) {
                    continue;
                }

                if (child == null) {
                    continue;
                }

                MarkerView markerView;
                if (child instanceof Chat) {
                    final Chat chat = (Chat) child;
                    markerView = new MarkerView(requireContext(), chat,
                            new MarkerView.Listener<Chat>() {
                                @Override
                                public void onClick(MarkerView cacheView, Chat chat) {
                                    if (chat.getType() == Constants.ContentType.PICTURE_SEND) {
                                        sendPicture(chat);
                                    }
                                }

                                @Override
                                public void onPrimaryAction(MarkerView cacheView, Chat chat) {
                                    updateChat(chat);
                                }

                                @Override
                                public void onSecondaryAction(MarkerView cacheView, Chat chat) {
                                    updateChat(chat);
                                }
                            });
                } else if (child instanceof Pin) {
                    final Pin pin = (Pin) child;
                    markerView = new MarkerView(requireContext(), pin,
                            new MarkerView.Listener<Pin>() {
                                @Override
                                public void onClick(MarkerView cacheView, Pin pin) {
                                    selectPin(pin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
                                }

                                @Override
                                public void onPrimaryAction(MarkerView cacheView, Pin pin) {
                                    refreshPinItem(pin);
                                }

                                @Override
                                public void onSecondaryAction(MarkerView cacheView, Pin pin) {
                                    refreshPinItem(pin);
                                }
                            });
                } else if (child instanceof Drawing) {
                    final Drawing drawing = (Drawing) child;
                    markerView = new MarkerView(requireContext(), drawing,
                            new MarkerView.Listener<Drawing>() {
                                @Override
                                public void onClick(MarkerView cacheView, Drawing clickedDrawing) {
                                    // Focuses the drawing captured when the marker was built, not
                                    // the drawing passed to the callback.
                                    focusDrawing(drawing);
                                }

                                @Override
                                public void onPrimaryAction(MarkerView cacheView, Drawing drawing) {
                                    updateDrawing(drawing);
                                }

                                @Override
                                public void onSecondaryAction(MarkerView cacheView, Drawing drawing) {
                                    updateDrawing(drawing);
                                }
                            });
                } else if (child instanceof Route) {
                    final Route cachedRoute = (Route) child;
                    markerView = new MarkerView(requireContext(), cachedRoute,
                            new MarkerView.Listener<Route>() {
                                @Override
                                public void onClick(MarkerView cacheView, Route route) {
                                    // Focuses the route captured when the marker was built, not
                                    // the route passed to the callback.
                                    focusRoute(cachedRoute);
                                }

                                @Override
                                public void onPrimaryAction(MarkerView cacheView, Route route) {
                                    updateRouteItem(route);
                                }

                                @Override
                                public void onSecondaryAction(MarkerView cacheView, Route route) {
                                    updateRouteItem(route);
                                }
                            });
                } else if (child instanceof PostComment) {
                    final PostComment postComment = (PostComment) child;
                    markerView = new MarkerView(requireContext(), postComment,
                            new MarkerView.Listener<PostComment>() {
                                @Override
                                public void onClick(MarkerView cacheView, PostComment comment) {
                                    // A comment can target either a pin or a post. The target is
                                    // looked up by id in the local caches, so it is only found if
                                    // it is already cached.
                                    if (comment.getTargetType() == Constants.ItemType.POINT) {
                                        Pin pin = pinsById.get(comment.getTargetId());
                                        selectPin(pin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
                                    } else if (comment.getTargetType() == Constants.ItemType.POST) {
                                        Post post = postsById.get(comment.getTargetId());
                                        showPostOnMap(post, true);
                                    }
                                }

                                @Override
                                public void onPrimaryAction(MarkerView cacheView, PostComment comment) {
                                    updateComment(comment);
                                }

                                @Override
                                public void onSecondaryAction(MarkerView cacheView, PostComment comment) {
                                    updateComment(comment);
                                }
                            });
                } else {
                    continue;
                }

                // Every marker view is passed through the scaler before it is handed to the map.
                alertDialog.scale(markerView);
                return markerView;
            }
            return null;
        }
    };

    // ==========================================
    // Service Listeners
    // ==========================================
    private DisplayCache groupDataListener = new DisplayCache() {
        @Override
        public void onSharingStopped(ArrayList<Long> typeList) {
            updateActionBar();

            clusterPresenter.setMembers(memberMap.values());

            // The toast is shown only when the current group's id is among the affected ids. The
            // member markers are refreshed either way.
            if (typeList.contains(currentGroup.getId())) {
                ToastHelper.makeText(requireContext(), getString(tw.com.px.gx2.R.string.toast_sharing_stop)
                        , Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSharingUpdated(HashMap<Long, SharingItem> updatedMembersMap) {
            // Every sharing update redraws all members from memberMap, not just the entries in
            // updatedMembersMap.
            clusterPresenter.setMembers(memberMap.values());
        }

        @Override
        public void onSharingStarted(ArrayList<Long> typeList) {
            updateActionBar();

            clusterPresenter.setMembers(memberMap.values());

            // Same rule as onSharingStopped: toast only for the current group, with the group name
            // placed into the "${GROUP_NAME}" placeholder.
            if (typeList.contains(currentGroup.getId())) {
                ToastHelper.makeText(requireContext()
                        , getString(tw.com.px.gx2.R.string.toast_sharing_add_8h)
                                .replace("${GROUP_NAME}", currentGroup.getName())
                        , Toast.LENGTH_SHORT).show();
            }
        }
    };

    private CreateRouteView.Listener routeListener = new CreateRouteView.Listener() {
        @Override
        public void onClose(CreateRouteView earthMapView) {
            locationSearchView.setVisibility(View.VISIBLE);
            updateActionBar();
        }

        @Override
        public void onModeChanged(CreateRouteView earthMapView, boolean isPlaying) {
            updateActionBar();
        }

        @Override
        public void onMyLocationClick(CreateRouteView earthMapView) {
            LatLng location = getCurrentLocation();
            if (location != null) {
                moveCameraTo(location, true);
            }
        }

        @Override
        public void onShowPinsChanged(CreateRouteView earthMapView, boolean isSelected) {
            for (Pin pin : pinsById.values()) {
                if (isSelected) {
                    // Adds a marker only for pins that are not already keyed in clusterMarkers and
                    // that have a location. This avoids duplicate markers and pins that cannot be
                    // placed.
                    if (!clusterMarkers.containsKey(pin.getId())) {
                        LatLng coords = pin.getLocation();
                        if (coords != null)
                            addPinMarker(pin, coords, false);
                    }
                } else {
                    // Hiding removes the marker of every cached pin, whether or not it was shown.
                    removePinMarker(pin, false);
                }
            }
            // Clusters are rebuilt once after all pins have been added or removed, not once per
            // pin.
            updateTrackClusters();
        }
    };

    private CreateTrackingView.Listener trackingListener2 = new CreateTrackingView.Listener() {
        @Override
        public void onMyLocationClick(CreateTrackingView recordingView) {
            long id = currentUser.getId();
            GroupMember member = memberMap.get(id);

            // Does nothing when the current user is not a cached member of the group or has no
            // marker on the map.
            if (member == null) {
                return;
            }

            // pinMarkers is keyed by member id, here the current user's id.
            ClusterMember marker = pinMarkers.get(id);
            if (marker == null) {
                return;
            }

            // A second tap while the user is already focused toggles compass mode. Otherwise the
            // camera focuses on the user.
            if (cameraAdapter.isFocused(id)) {
                setCompassMode(!hasEditFlag());
            } else {
                focusMember(member, true, false);
            }
        }

        @Override
        public void onShowPinsChanged(CreateTrackingView recordingView, boolean isSelected) {
            for (Pin pin : pinsById.values()) {
                if (isSelected) {
                    // Same rule as the route view: no duplicate pin markers, and no markers for
                    // pins without a location.
                    if (!clusterMarkers.containsKey(pin.getId())) {
                        LatLng coords = pin.getLocation();
                        if (coords != null)
                            addPinMarker(pin, coords, false);
                    }
                } else {
                    removePinMarker(pin, false);
                }
            }
            // Clusters are rebuilt once after the loop.
            updateTrackClusters();
        }

        @Override
        public void onPause() {
            accountManager.pause();
        }

        @Override
        public void onCancel() {
            accountManager.cancel();

            // Clears the active tracking on the calling thread, then updates the group's tracking
            // flag on a background thread.
            activeTracking = null;

            // Update group status in background
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    currentGroup.setTracking(false);
                }
            }).start();
        }

        @Override
        public void onFinish() {
            accountManager.finish(new RouteSaveCallback() {
                @Override
                public void onRouteSaved(ArrayList<LatLng> points, double distance, float speed, long duration) {
                    Logger2.trace();

                    // Generate color from recorder widget
                    int colorInt = createRouteView.getRouteColor();
                    // Drops the first two hex digits, which are the alpha byte, to get a six-digit
                    // RGB string. For example 0xFF3366CC gives "ff3366cc", then "#3366cc". The
                    // color's alpha byte must be 0x10 or more, because a hex string shorter than
                    // eight digits makes substring throw.
                    String colorHexString = "#" + Integer.toHexString(colorInt).substring(2, 8);

                    // Get Title
                    String title = getTitleBar().getEditTitleText();
                    // An empty title falls back to the hint text shown in the title bar.
                    if (title.length() == 0) {
                        title = getTitleBar().getEditTitleHintText();
                    }

                    // The duration is cast from long to int, so values beyond the int range are
                    // truncated.
                    createRoute(title, (int) duration, colorHexString, points.toArray(new LatLng[0]));

                    // Cleared only after the route has been handed to createRoute.
                    activeTracking = null;

                    // Update group status in background
                    new TaskThread(new BackgroundTask() {
                        @Override
                        public void run() {
                            currentGroup.setTracking(false);
                        }
                    }).start();
                }
            });
        }

        @Override
        public void onResume() {
            accountManager.resume();
        }

        @Override
        public void onClose() {
            onBackPressed();

            // This runs after onBackPressed, so it reads the visibility that results from it. The
            // container shows only while a recording is in progress, the tracking view is hidden,
            // and the active tracking belongs to this group.
            boolean entered = (createTrackingView.getTrackingState() != 0
                    && createTrackingView.getVisibility() == View.GONE
                    && activeTracking != null && activeTracking.getId() == currentGroup.getId());
            autoTrackingContainer.setVisibility(entered ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onStart() {
            accountManager.start(currentGroup.getId());

            // Remembers which group started recording, so onClose can compare its id with the
            // current group.
            activeTracking = currentGroup;

            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    currentGroup.setTracking(true);
                }
            }).start();
        }

        @Override
        public void onMapTypeClick(CreateTrackingView earthMapView) {
            toggleMapType();
        }
    };

        // ==========================================
        // View Responses
        // ==========================================

        private BulletinAdapter.MapEventListener mapEventListener
            = new BulletinAdapter.MapEventListener() {
        @Override
        public void onMinimize() {
            // Minimizing the bulletin board gives its space back to the bottom layout.
            bulletinBoardPanel.setMinimize(true);
            bottomLayout2.setVisibility(View.VISIBLE);
        }
    };


    private BulletinBoardBar.PullerClickListener saveClickListener = new BulletinBoardBar.PullerClickListener() {
        @Override
        public void onClick(View view) {
            // Resets both flags before collapsing the panels, then reloads the bulletin list from
            // the cached chats.
            isNewRoute = false;
            clusterExpanded = false;

            collapseAllPanels();

            bulletinAdapter.setItems(bulletinById.values());
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Skips passes where the bottom edge did not move. The very first pass is always
            // handled so the initial margin gets set.
            if (bottom == oldBottom && !firstLayout) return;
            firstLayout = false;
            // The margin is the view's height plus 28 pixels. For example, a height of 120 gives a
            // topMargin of 148.
            int margin = v.getHeight() + 28;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout2.getLayoutParams();
            params.topMargin = margin;
            bottomLayout2.setLayoutParams(params);
        }
    };

    private CountChangeListener displayStateListener = new CountChangeListener() {
        @Override
        public void onStateChanged(int role, int state) {
            int ROLE_DATE = 4;
            int STATE_NORMAL = 2;

            // The presenter is changed only for this role and state, and only while it is open.
            if (role == ROLE_DATE) {
                if (state == STATE_NORMAL) {
                    if (clusterPresenter.isOpen()) {
                        clusterPresenter.setState(2);
                    }
                }
            }

        }
    };



}
