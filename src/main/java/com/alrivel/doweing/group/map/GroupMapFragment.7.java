/*
 * A map screen for a group that keeps id-keyed maps of members, pins, chats and posts and reacts
 * to map taps, sharing changes, route drawing and live tracking. Its listener fields all read and
 * write the same shared state: those maps, the marker maps, the panel flags and the tracking
 * group. Each listener ends by refreshing overlays, clusters or the member list so the map matches
 * that state. A tap on the map goes to the info-window adapter, which picks one item under the
 * touch point and builds a clickable card that opens or focuses that item. Tracking callbacks
 * drive the settings store and then set the group's tracking flag on a task thread.
 */
package com.alrivel.doweing.group.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.data.SharingItem;
import com.alrivel.doweing.audio.listener.DisplayCache;
import com.alrivel.doweing.audio.listener.SaveCallback;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.ClusterItemView;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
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
import com.alrivel.doweing.model.ContentType;
import com.alrivel.doweing.model.type.ItemKind;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {

    /**
     * Shared singletons are fetched once when the fragment is built, so every fragment instance
     * uses the same manager, store, tracker and view factory objects.
     */
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();

    User currentUser;
    Group2 currentUser2;
    private ScreenScaler screenScaler;

    private GroupClusterSlidingUpPanel clusterPanel;
    GroupMediaSlidingUpPanel mediaPanel;

    private GroupLocationSearchView locationSearchView;

    private ClusterPinsView locationOverlay;
    private ClusterPinsView trackingOverlay;

    /**
     * Lookup tables keyed by entity id. Click handlers resolve comment targets through pinsById
     * and postsById, and the pin toggles walk pinsById.values().
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    private HashMap<Long, ClusterMember> groupMarkersById = new HashMap<>();
    /**
     * Pin markers keyed by pin id; the show-pins toggles check this map so they don't add a second
     * marker for a pin that is already shown.
     */
    private HashMap<Long, ClusterMember> mediaMarkers = new HashMap<>();

    /**
     * Both flags are cleared together by the reset puller before the panels are reset.
     */
    private boolean clusterPanelPending;
    private boolean mediaPanelPending;

    private View pinSheetView;
    private Post selectedPost;

    /**
     * Starts true so the first layout pass places the bottom bar even when the bottom edge has not
     * moved.
     */
    private boolean firstLayout = true;

    private GroupPageController clusterController;

    private RelativeLayout bottomBar;

    FeatureSelection groupMemberState;

    private PinManager groupPanelState;

    private BulletinBoardBar actionBarHelper;
    private BulletinAdapter alertHandler;
    private FrameLayout autoTrackingLayout;
    private FrameLayout routeContainer;
    private FrameLayout bottomContainer;

    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;

    /**
     * The group being tracked live, or null. Tracking start sets it to currentUser2, and stop or a
     * finished save clear it. The auto-tracking visibility check compares its id to currentUser2.
     */
    private Group currentTracking = null;

    /**
     * Builds the popup shown for a map tap, or returns null when no card can be made.
     */
    private MapController.InfoWindowAdapter infoWindowAdapter = new MapController.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(MapTouchPoint point) {
            Logger2.trace();

            View infoWindowView = null;
            // With either overlay unset, no lookup happens and the adapter returns null.
            if (locationOverlay != null && trackingOverlay != null) {
                LinkedHashMap<ClusterMember, Object> selectedItems = locationOverlay.getItemsAt(point);
                // Tracking items go after location items; putAll replaces the value of any key
                // already present but keeps that key's first place, so location-overlay order
                // leads the loop.
                selectedItems.putAll(trackingOverlay.getItemsAt(point));

                ClusterItemView itemView;
                for (Map.Entry<ClusterMember, Object> entry : selectedItems.entrySet()) {
                    ClusterMember clusterItem = entry.getKey();
                    Object itemTag = entry.getValue();

                    // Only member-type cluster entries with a tag are shown; other entries are
                    // skipped so a later entry can still produce the card.
                    if (clusterItem.type != ClusterMember.Type.TYPE_MEMBER || itemTag == null) {
                        continue;
                    }
                    if (itemTag instanceof Chat) {
                        Chat chat = (Chat) itemTag;
                        itemView = new ClusterItemView(requireContext(), chat, new ClusterItemView.ItemClickListener<Chat>() {
                            @Override
                            public void onPrimaryClick(ClusterItemView view, Chat item) {
                                openChat(item);
                            }

                            @Override
                            public void onItemClick(ClusterItemView view, Chat item) {
                                // A tap on the card body only acts for picture messages; other
                                // chat types do nothing here, while the primary and secondary
                                // actions always open the chat.
                                if (item.getContentType() == ContentType.PICTURE_SEND) {
                                    showChatPicture(item);
                                }
                            }

                            @Override
                            public void onSecondaryClick(ClusterItemView view, Chat item) {
                                openChat(item);
                            }
                        });
                    } else if (itemTag instanceof Pin) {
                        Pin pin = (Pin) itemTag;
                        itemView = new ClusterItemView(requireContext(), pin, new ClusterItemView.ItemClickListener<Pin>() {
                            @Override
                            public void onPrimaryClick(ClusterItemView view, Pin item) {
                                openPin(item);
                            }

                            @Override
                            public void onItemClick(ClusterItemView view, Pin item) {
                                // Shows the pin with the panel collapsed; tapping a comment on a
                                // point-kind target later in this adapter makes the same call.
                                showPin(item, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
                            }

                            @Override
                            public void onSecondaryClick(ClusterItemView view, Pin item) {
                                openPin(item);
                            }
                        });
                    } else if (itemTag instanceof Drawing) {
                        final Drawing drawing = (Drawing) itemTag;
                        itemView = new ClusterItemView(requireContext(), drawing, new ClusterItemView.ItemClickListener<Drawing>() {
                            @Override
                            public void onPrimaryClick(ClusterItemView view, Drawing item) {
                                openDrawing(item);
                            }

                            @Override
                            public void onItemClick(ClusterItemView view, Drawing item) {
                                // Focuses the drawing captured when the card was built, not the
                                // callback argument.
                                focusDrawing(drawing);
                            }

                            @Override
                            public void onSecondaryClick(ClusterItemView view, Drawing item) {
                                openDrawing(item);
                            }
                        });
                    } else if (itemTag instanceof Route) {
                        final Route route = (Route) itemTag;
                        itemView = new ClusterItemView(requireContext(), route, new ClusterItemView.ItemClickListener<Route>() {
                            @Override
                            public void onPrimaryClick(ClusterItemView view, Route item) {
                                openRoute(item);
                            }

                            @Override
                            public void onItemClick(ClusterItemView view, Route item) {
                                focusRoute(route);
                            }

                            @Override
                            public void onSecondaryClick(ClusterItemView view, Route item) {
                                openRoute(item);
                            }
                        });
                    } else if (itemTag instanceof PostComment) {
                        PostComment postComment = (PostComment) itemTag;
                        itemView = new ClusterItemView(requireContext(), postComment, new ClusterItemView.ItemClickListener<PostComment>() {
                            @Override
                            public void onPrimaryClick(ClusterItemView view, PostComment item) {
                                openPostComment(item);
                            }

                            @Override
                            public void onItemClick(ClusterItemView view, PostComment item) {
                                // Looks up the comment's target by its id in the pin or post
                                // table. Targets of any other kind are ignored.
                                if (item.getTargetKind() == ItemKind.POINT) {
                                    Pin pin = pinsById.get(item.getTargetId());
                                    showPin(pin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
                                } else if (item.getTargetKind() == ItemKind.POST) {
                                    Post post = postsById.get(item.getTargetId());
                                    showPost(post, true);
                                }
                            }

                            @Override
                            public void onSecondaryClick(ClusterItemView view, PostComment item) {
                                openPostComment(item);
                            }
                        });
                    } else {
                        // Tags of an unsupported type are skipped, so a later matching entry can
                        // still be shown.
                        continue;
                    }

                    // Scaled before it is returned, so the first qualifying entry wins. For
                    // example, if the first entry is a Route and the second a Pin, only the route
                    // card is shown.
                    screenScaler.scale(itemView);

                    return itemView;
                }
            }
            return infoWindowView;
        }
    };

    /**
     * Keeps the map and the member list in step with location-sharing events from the realtime
     * side.
     */
    private DisplayCache groupChangeListener = new DisplayCache() {
        @Override
        public void onSharingStopped(ArrayList<Long> memberIds) {
            refreshMapOverlays();

            clusterController.updateMembers(membersById.values());

            // Only the local group's own id in the affected list raises a toast; changes to other
            // members stay silent.
            if (memberIds.contains(currentUser2.getId())) {
                ToastHelper.makeText(requireContext(), getString(R.string.toast_sharing_stop), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSharingStarted(ArrayList<Long> memberIds) {
            refreshMapOverlays();

            clusterController.updateMembers(membersById.values());

            if (memberIds.contains(currentUser2.getId())) {
                String toastTemplate = getString(R.string.toast_sharing_add_8h);
                // Fills the template's ${GROUP_NAME} placeholder with the current group's name
                // before showing it.
                String toastString = toastTemplate.replace("${GROUP_NAME}", currentUser2.getName());
                ToastHelper.makeText(requireContext(), toastString, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSharingChanged(HashMap<Long, SharingItem> groupMembers) {
            // A plain sharing change only refreshes the member list; the overlays are not redrawn.
            clusterController.updateMembers(membersById.values());
        }
    };

    private CreateRouteView.Listener routeViewListener = new CreateRouteView.Listener() {
        @Override
        public void onClose(CreateRouteView view) {
            // Closing the route editor brings the search view back and redraws overlays to drop
            // any route preview.
            locationSearchView.setVisibility(View.VISIBLE);
            refreshMapOverlays();
        }

        @Override
        public void onAddPoint(CreateRouteView view) {
            // New route points are taken from the current map centre; with no centre available,
            // the tap adds nothing.
            LatLng center = getMapCenter();
            if (center != null) {
                addRoutePoint(center, true);
            }
        }

        @Override
        public void onRouteUpdated(CreateRouteView view, boolean checked) {
            refreshMapOverlays();
        }

        @Override
        public void onShowPinsChanged(CreateRouteView view, boolean checked) {
            // Checked adds a marker for each pin that has a location and no marker yet; unchecked
            // removes every pin's marker. Each call gets false, and clusters are rebuilt once
            // after the loop.
            for (Pin pin : pinsById.values()) {
                if (checked) {
                    if (!mediaMarkers.containsKey(pin.getId())) {
                        LatLng latLng = pin.getLocation();
                        if (latLng != null) {
                            addPinMarker(pin, latLng, false);
                        }
                    }
                } else {
                    removePinMarker(pin, false);
                }
            }
            updateClusters();
        }
    };

    private CreateTrackingView.Listener trackingViewListener = new CreateTrackingView.Listener() {
        @Override
        public void onPauseTracking() {
            // Pause and resume only forward to the settings store; the tracking group and its flag
            // stay as they are.
            dataCache.pause();
        }

        @Override
        public void onStartTracking() {
            // The store starts recording for the current group before that group is marked as
            // tracked. The flag write then runs on a TaskThread.
            dataCache.start(currentUser2.getId());
            currentTracking = currentUser2;
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    currentUser2.setTracking(true);
                }
            }).start();
        }

        @Override
        public void onStopTracking() {
            dataCache.stop();
            currentTracking = null;
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    currentUser2.setTracking(false);
                }
            }).start();
        }

        @Override
        public void onSaveTracking() {
            // Once the store has saved the track, its points, start time and chosen colour become
            // a new route.
            dataCache.save(new SaveCallback() {
                @Override
                public void onSaved(ArrayList<LatLng> coordinates, double distance, float calory, long startTime) {
                    Logger2.trace();
                    // Builds a #rrggbb string from the ARGB colour by dropping the two alpha
                    // digits: 0xFF3366CC gives "ff3366cc", then "3366cc", so "#3366cc".
                    String color = "#" + Integer.toHexString(createRouteView.getRouteColor()).substring(2, 8);
                    String title = getTitleBar().getEditTitleText();
                    // An empty edited title falls back to the title bar's hint text.
                    if (title.length() == 0) {
                        title = getTitleBar().getEditTitleHintText();
                    }
                    // startTime is cast to int here, and the coordinate list is copied into an
                    // array for the route.
                    createRoute(title, (int) startTime, color, coordinates.toArray(new LatLng[0]));

                    currentTracking = null;
                    new TaskThread(new BackgroundTask() {
                        @Override
                        public void run() {
                            currentUser2.setTracking(false);
                        }
                    }).start();
                }
            });
        }

        @Override
        public void onResumeTracking() {
            dataCache.resume();
        }

        @Override
        public void onMoreClick(CreateTrackingView view) {
            showTrackingMenu();
        }

        @Override
        public void onLocateMe(CreateTrackingView view) {
            // Acts only when the current user has both a member record and a marker. A second
            // press while selected toggles follow mode instead of selecting again.
            long currentUserId = currentUser.getId();
            GroupMember member = membersById.get(currentUserId);
            if (member != null && groupMarkersById.get(currentUserId) != null) {
                if (groupMemberState.isSelected(currentUserId)) {
                    setFollowingMember(!isFollowingMember());
                } else {
                    selectMember(member, true, false);
                }
            }
        }

        @Override
        public void onStateChanged() {
            updateTrackingState();
            // The auto-tracking layout shows only when three things hold: the tracking state is
            // nonzero, the tracking view is hidden, and the tracked group is the current one.
            autoTrackingLayout.setVisibility(createTrackingView.getTrackingState() != 0 &&
                    createTrackingView.getVisibility() == View.GONE &&
                    currentTracking != null &&
                    currentTracking.getId() == currentUser2.getId() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onShowPinsChanged(CreateTrackingView view, boolean checked) {
            // Same pin toggle as the route editor's, driven from the tracking view.
            for (Pin pin : pinsById.values()) {
                if (checked) {
                    if (!mediaMarkers.containsKey(pin.getId())) {
                        LatLng latLng = pin.getLocation();
                        if (latLng != null) {
                            addPinMarker(pin, latLng, false);
                        }
                    }
                } else {
                    removePinMarker(pin, false);
                }
            }
            updateClusters();
        }
    };

    private BulletinAdapter.MapEventListener minimizeListener = new BulletinAdapter.MapEventListener() {
        @Override
        public void onMinimize() {
            // Minimizing the bulletin board shrinks the action bar and shows the bottom bar.
            actionBarHelper.setMinimize(true);
            bottomBar.setVisibility(View.VISIBLE);
        }
    };

    private BulletinBoardBar.PullerClickListener resetClickListener = new BulletinBoardBar.PullerClickListener() {
        @Override
        public void onClick(View view) {
            clusterPanelPending = false;
            mediaPanelPending = false;
            resetPanels();
            // After the panels reset, the bulletin adapter is given every chat in bulletinMap
            // again.
            alertHandler.updateChats(bulletinMap.values());
        }
    };

    // Keeps the bottom bar placed just below the observed view whenever its height changes.
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs when the bottom edge moves, or on the first layout, which then clears the flag.
            if (bottom != oldBottom || firstLayout) {
                firstLayout = false;

                // The margin is the observed view's height plus 28, so a 100 px tall view gives a
                // top margin of 128 px.
                int topMargin = (v.getHeight() + 28);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                layoutParams.topMargin = topMargin;
                bottomBar.setLayoutParams(layoutParams);
            }
        }
    };
}
