/*
 * Runs the group map screen. It turns location sharing on or off with an eight-hour window,
 * rebuilds the action bar and panel visibility from the bit flags in backState, and turns the map
 * area under the drawer into coordinates for a drawing task. It also removes a drawing overlay and
 * its marker, and copies marker positions into member records on a background thread. The methods
 * share currentGroup, memberMap, memberMarkers, calloutList, backState and pendingTitle.
 * refreshActionBar only reads backState, so a caller must set the flags before calling it, as the
 * draw-start handler does.
 */
package com.alrivel.doweing.groupmap;

import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.Projection;
import com.zenlavik.fnmapkit.u.LatLng;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.cluster.ClusterMember;
import com.alrivel.doweing.fragment.group.cluster.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pin.PinItem;
import com.alrivel.doweing.fragment.group.pin.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.share.SettingsStore;
import com.alrivel.doweing.share.entity.SharingItem;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.AlertDialogs;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.panel.SlidingPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    /**
     * Log tag passed to the trace logger in saveLastLocations.
     */
    static final String TAG = GroupMapFragment.class.getSimpleName();

    // Managers
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();

    // Data Models
    User currentUser;
    Group2 currentGroup;
    /**
     * Keyed by member id. Its size is the total shown in the sharing title, and saveLastLocations
     * looks members up here by the same ids used in memberMarkers.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    /**
     * Map markers keyed by member id. saveLastLocations copies this map before iterating over it
     * on a worker thread.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();

    // Components (Adapters/Controllers)
    MapController mapController;
    private DrawingController clusterAdapter;
    private PinManager chatPanelAdapter;
    private ActionBarHelper groupPanel;

    // Overlays & Layers
    private ClusterPinsView drawingLayer;
    ClusterMember markerOverlay;
    private View overlayView;

    // UI Layouts & Views
    private RelativeLayout mainView;
    private FrameLayout chatLayer;
    private GroupLocationSearchView locationSearchView;
    private FNMapView secondaryMapView;
    
    private FrameLayout drawerContainer;
    DrawerView drawerView;
    private FrameLayout cameraOverlay;
    private FrameLayout routeLayer;
    private FrameLayout chatContainer;
    private FrameLayout calloutLayer;
    private FrameLayout autoTrackingFrame;
    private FrameLayout bottomOverlay;
    private FrameLayout flMapSwitch;

    // State
    private Route selectedRoute;
    /**
     * Pins checked after sharing starts. Each one visible to the current user gets a check-in
     * receiver registered.
     */
    private ArrayList<PinItem> calloutList = new ArrayList<>();
    /**
     * In sharing mode, chatLayer is shown only while this list is non-empty.
     */
    private ArrayList<PinItem> finishedTasks = new ArrayList<>();
    /**
     * Bit flags read by refreshActionBar. The initial value 1 sets only the sharing bit, so the
     * screen starts in the sharing layout.
     */
    int backState = 1;
    /**
     * autoTrackingFrame is shown only when this group's id equals the current group's id.
     */
    private Group activeTrackingGroup = null;
    /**
     * Any count above zero turns on the action bar's approve indicator.
     */
    private int expectantMemberCount = 0;
    
    private GroupPinSlidingUpPanel pinPanel;
    private GroupDialogView activePinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    GroupBottomChatPanel chatPanel;
    private GroupCardView cardView;
    private ImageView bottomImage;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;

    /**
     * Whether the current group id is in the cached sharing set decides between stopping and
     * starting. In both callbacks, an online result updates currentGroup on a TaskThread and then
     * posts action to the UI thread. An offline result runs action at once and leaves
     * currentGroup's sharing fields unchanged.
     */
    private void toggleLocationSharing() {
        if (cacheManager.getSharingGroupIds().contains(currentGroup.getId())) {
            // Stop Sharing
            cacheManager.stopSharing(currentGroup.getId(), (isOnline, action) -> {
                if(isOnline) {
                    new TaskThread(new BackgroundTask() {
                        @Override
                        public void run() {
                            currentGroup.setSharing(false);
                            postToUiThread(action);
                        }
                    }).start();
                } else {
                    action.run();
                }
            });
        } else {
            // Start Sharing
            long duration = 8 * 60 * 60 * 1000;
            long endTime = System.currentTimeMillis() + duration;
            // The item carries the group id, the absolute end time, and the group's user name and
            // id.
            SharingItem item  = new SharingItem(
                currentGroup.getId(), endTime, currentGroup.getUserName(), currentGroup.getUserId());
            cacheManager.startSharing(requireActivity(), item, (isOnline, action) -> {
                if(isOnline) {
                    new TaskThread(new BackgroundTask() {
                        
                        @Override
                        public void run() {
                            // Duration and end time are both stored so currentGroup matches the
                            // SharingItem just passed to startSharing.
                            currentGroup.setSharing(true);
                            currentGroup.setShareDuration(duration);
                            currentGroup.setShareEndTime(endTime);
                            // Runs action on the UI thread first, then registers receivers for
                            // visible pins. The inner loop variable shadows the outer SharingItem
                            // named item.
                            postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Finally trigger UI update
                                    action.run();
                                    
                                    for (PinItem item : calloutList) {
                                        if (GroupViewFactory.isVisibleTo(item.pin, currentUser.getId())) {
                                            registerCheckInReceiver(item.pin);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    action.run();
                }
            });
        }
    }
    
    /**
     * Returns early when there is no map controller. Otherwise it converts three corners of the
     * drawer view to LatLng and hands them to CreateDrawingTask on a plain Thread.
     */
    private void captureMapSnapshot() {
        Logger2.logClick();
        if (mapController == null) return;

        // Map coordinates of the drawer view's corners
        Projection projection = mapController.getProjection();

        // Pixel points use the drawer view's width and height. For example, a 1080x1920 view gives
        // (0,0), (1080,0) and (0,1920). No bottom-right corner is computed.
        LatLng topLeft = projection.toLatLng(new Point(0, 0));
        LatLng topRight = projection.toLatLng(new Point(drawerView.getWidth(), 0));
        LatLng bottomLeft = projection.toLatLng(new Point(0, drawerView.getHeight()));

        // The corners are passed in the order top-left, bottom-left, top-right, together with a
        // reference to this fragment.
        new Thread(new CreateDrawingTask(this, topLeft, bottomLeft, topRight)).start();
    }

    /**
     * Decodes backState and rebuilds the action bar and layer visibility. With 0x10 set and route
     * clear (for example 0x11), everything is hidden. With 0x18, the route bit skips the hiding
     * branch. The mode branches form an else-if chain in the order sharing, select place, draw,
     * route, tracking, so 0x05 takes the sharing branch. The visibility lines near the end test
     * each bit on its own.
     */
    final void refreshActionBar() {
        // backState bits: 0x01 sharing, 0x02 select place, 0x04 draw, 0x08 route, 0x10 bar hidden, 0x40 tracking
        boolean goneActionBar = (backState & 0x10) == 0x10;
        boolean showSharing = (backState & 1) == 1;
        boolean selectPlace = (backState & 2) == 2;
        boolean draw = (backState & 4) == 4;
        boolean route = (backState & 8) == 8;
        boolean tracking = (backState & 0x40) == 0x40;
        FNActionBar actionBar = getActionBar();
        // The bar is shown first so that only the hidden-bar branch ends with it hidden.
        actionBar.show();
        if(goneActionBar && !route) {
            hideOverlay();
            actionBar.hide();
            topLayout.setVisibility(View.GONE);
            chatPanel.setVisibility(View.GONE);
            calloutLayer.setVisibility(View.GONE);
            chatLayer.setVisibility(View.GONE);
        } else {
            // Clears whatever the previous mode set on the bar before the branch below sets it up
            // again.
            actionBar.reset();
            actionBar.setNewApproveIndicator(expectantMemberCount > 0);
            if (showSharing) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                // Copies the id into a final local for the dialog callback, so the stop call uses
                // the group shown when the bar was built.
                final long groupId = currentGroup.getId();
                // Stopping is wired to the cancel-click listener, whose button is labelled with
                // R.string.btn_ok. The confirm button has no listener set here.
                actionBar.setSharingGroup(true, groupId, null, v -> new FNAlertDialog(requireContext(), FNAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.alert_reminder_title))
                        .setContentText(getString(R.string.alert_sharing_stop_group_message))
                        .setConfirmText(getString(R.string.confirm_cancel))
                        .setCancelText(getString(R.string.btn_ok))
                        .setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(FNAlertDialog fnAlertDialog) {
                                fnAlertDialog.dismiss();
                                // Same online and offline handling as the stop path in
                                // toggleLocationSharing.
                                cacheManager.stopSharing(groupId, (isOnline, action) -> {
                                    if(isOnline) {
                                        new TaskThread(new BackgroundTask() {
                                            @Override
                                            public void run() {
                                                currentGroup.setSharing(false);
                                                postToUiThread(action);
                                            }
                                        }).start();
                                    } else {
                                        action.run();
                                    }
                                });
                            }
                        }).show());
                // The title reads "name (subscribed/total)". For example, "Hike (3/5)" means 3
                // subscribed ids out of 5 entries in memberMap. Tapping it opens the member list.
                actionBar.setGrayFirstText(currentGroup.getName() + " (" + dataManager.getSubscribedUserIds(currentGroup).size() + "/" + memberMap.size() + ")", Gravity.START, v -> {
                    Logger2.logClick();
                    groupPanel.showMembers(currentGroup, memberMap.values());
                });
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view1 -> {
                    Logger2.logClick();
                    onPageShown();
                });
                bottomLayout.setVisibility(View.VISIBLE);
                // calloutLayer is shown only while hasUnlocatedMember reports true.
                calloutLayer.setVisibility(hasUnlocatedMember() ? View.VISIBLE : View.GONE);
                chatLayer.setVisibility(finishedTasks.size() > 0 ? View.VISIBLE : View.GONE);
                flMapSwitch.setVisibility(View.VISIBLE);
                drawerContainer.setVisibility(View.VISIBLE);
                // routeLayer follows the chat panel: gone while the chat is hidden.
                routeLayer.setVisibility(chatPanel.isChatHidden() ? View.GONE : View.VISIBLE);
            } else if(selectPlace) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                actionBar.setGrayFirstText(getString(R.string.title_drawing_select_place), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_select_place_message));
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view1 -> {
                    Logger2.logClick();
                    onPageShown();
                });
                // Confirming moves to draw mode. It clears the canvas, enables drawing with the
                // primary pen color and sets both listeners. backState is assigned 4 rather than
                // OR-ed, which clears every other bit before the bar is rebuilt.
                actionBar.setEndText(getString(R.string.confirm_start), getResources().getColor(R.color.dw_primary), view1 -> {
                    Logger2.logClick();
                    drawerView.clearDrawing();
                    drawerView.setDrawable(true);
                    drawerView.setPenColor(getResources().getColor(R.color.dw_primary));
                    drawerView.setOnDrawingListener(drawerListener);
                    backState = 4;
                    refreshActionBar();
                    // Attached after the rebuild, using the fragment's root view.
                    clusterAdapter.attachTo(getView());
                    clusterAdapter.setDrawingListener(drawingListener);
                });
                flMapSwitch.setVisibility(View.GONE);
                drawerContainer.setVisibility(View.GONE);
                cameraOverlay.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                calloutLayer.setVisibility(View.GONE);
                chatLayer.setVisibility(View.GONE);
            } else if(draw) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                actionBar.setGrayFirstText(getString(R.string.title_drawing_draw), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_draw_message));
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view1 -> {
                    Logger2.logClick();
                    onPageShown();
                });
                actionBar.setEndText(getString(R.string.confirm_finish), getResources().getColor(R.color.dw_primary), view1 -> {
                    Logger2.logClick();
                    // Runs ensureFallbackDialog and saves clusterAdapter before the network check.
                    // Only an online result goes on to captureMapSnapshot. Offline, it dismisses
                    // the info window and shows an alert.
                    ensureFallbackDialog();
                    clusterAdapter.save();
                    ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.ConnectionListener() {
                        @Override
                        public void onConnectionChanged(boolean isOnline) {
                            if (isOnline) {
                                captureMapSnapshot();
                            } else {
                                dismissInfoWindow();
                                AlertDialogs.showAlert(requireContext(),
                                        getString(R.string.title_create_drawing),
                                        getString(R.string.msg_no_network));
                            }
                        }
                    });

                });
                bottomLayout.setVisibility(View.GONE);
                calloutLayer.setVisibility(View.GONE);
                chatLayer.setVisibility(View.GONE);
            } else if(route) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                // Rebuilt on every title keystroke. The end button is white when there are at
                // least two route points and gray5 otherwise. A tap with fewer than two points
                // does nothing. For example, a single point gives a gray button that ignores
                // clicks.
                Runnable refreshAction = new Runnable() {
                    @Override
                    public void run() {
                        int color;
                        color = getResources().getColor(createRouteView.getRoutePoints().length > 1 ? R.color.dw_white : R.color.dw_gray5);
                        actionBar.setEndText(getString(R.string.confirm_confirm), color, view1 -> {
                            Logger2.logClick();
                            if (createRouteView.getRoutePoints().length > 1) {
                                ensureFallbackDialog();
                                ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.ConnectionListener() {
                                    @Override
                                    public void onConnectionChanged(boolean isOnline) {
                                        if (isOnline) {
                                            saveRoute();
                                        } else {
                                            dismissInfoWindow();
                                            // The alert title depends on selectedRoute: null uses
                                            // the create-failed message, otherwise the
                                            // update-failed one.
                                            AlertDialogs.showAlert(requireContext(),
                                                    getString(selectedRoute == null ? R.string.msg_create_route_failed : R.string.msg_update_route_failed),
                                                    getString(R.string.msg_no_network));
                                        }
                                    }
                                });

                            }
                        });
                    }
                };
                final String memberName = currentUser.getDisplayName();
                // Replaces the ${MEMBER} placeholder with the current user's display name.
                String routeTitle = getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                // pendingTitle is seeded only when null, so a title already typed survives later
                // rebuilds of the bar.
                if(pendingTitle == null) {
                    pendingTitle = routeTitle;
                }
                // Starts the field with pendingTitle in white. routeTitle is also passed, with the
                // gray7_50 color.
                actionBar.setEditTitle(pendingTitle, getResources().getColor(R.color.dw_white), routeTitle, getResources().getColor(R.color.dw_gray7_50), Gravity.CENTER, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Stores each edit and refreshes the end button so its color follows the
                        // current point count.
                        pendingTitle = charSequence.toString();
                        refreshAction.run();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                refreshAction.run();
                actionBar.setStartImage(R.drawable.btn_nav_x_close_white, view1 -> {
                    Logger2.logClick();
                    onPageShown();
                    // Recomputes autoTrackingFrame with the same four conditions used near the end
                    // of refreshActionBar.
                    autoTrackingFrame.setVisibility(createTrackingView.getTrackingState() != 0 && createTrackingView.getVisibility() == View.GONE && activeTrackingGroup != null && activeTrackingGroup.getId() == currentGroup.getId() ? View.VISIBLE : View.GONE);
                });
                bottomLayout.setVisibility(View.GONE);
                calloutLayer.setVisibility(View.GONE);
                chatLayer.setVisibility(View.GONE);
            } else if(tracking) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                // In tracking mode the end button is always white and opens the tracking details.
                // The editable title shares pendingTitle with route mode.
                Runnable refreshAction = new Runnable() {
                    @Override
                    public void run() {
                        int color = getResources().getColor(R.color.dw_white);
                        actionBar.setEndText(getString(R.string.btn_detail), color, view1 -> {
                            Logger2.logClick();
                            createTrackingView.showDetails();
                        });
                    }
                };
                final String memberName = currentUser.getDisplayName();
                String routeTitle = getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                if(pendingTitle == null) {
                    pendingTitle = routeTitle;
                }
                actionBar.setEditTitle(pendingTitle, getResources().getColor(R.color.dw_white), routeTitle, getResources().getColor(R.color.dw_gray7_50), Gravity.CENTER, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        pendingTitle = charSequence.toString();
                        refreshAction.run();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                refreshAction.run();
                actionBar.setStartImage(R.drawable.ic_basic_arrow_left_dk_normal, view1 -> {
                    Logger2.logClick();
                    onPageShown();
                });
                bottomLayout.setVisibility(View.GONE);
                calloutLayer.setVisibility(View.GONE);
                chatLayer.setVisibility(View.GONE);
            }

            // A visible search view overrides the title, hint and back button set by whichever
            // mode branch ran, and hides the bottom layout.
            if(locationSearchView.getVisibility() == View.VISIBLE) {
                actionBar.setCoverMode(false);
                actionBar.setAllowIndicatorShown(false);
                actionBar.setGrayFirstText(getString(R.string.title_pin_place), Gravity.CENTER, null);
                actionBar.hideHint();
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, view1 -> {
                    Logger2.logClick();
                    onPageShown();
                });
                bottomLayout.setVisibility(View.GONE);
            }

            // Overlay is hidden when any panel is expanded or the pin panel is anchored. The
            // sharing check below runs afterwards, so in sharing mode showOverlay is still called
            // after this.
            final boolean hideOverlay = pinPanel.isExpanded() || chatPanel.isChatExpanded() || mediaPanel.isExpanded() || pinPanel.getPanelState() == SlidingPanelLayout.PanelState.ANCHORED;
            if(hideOverlay) {
                hideOverlay();
            }

            // Outside sharing mode the overlay is hidden and the bar is shown again.
            if(showSharing) {
                showOverlay();
            } else {
                hideOverlay();
                actionBar.show();
            }

            // topLayout is visible only in sharing or select-place mode, and chatPanel only in
            // sharing mode.
            topLayout.setVisibility(showSharing || selectPlace ? View.VISIBLE : View.GONE);
            chatPanel.setVisibility(showSharing ? View.VISIBLE : View.GONE);
            drawerView.setVisibility(draw ? View.VISIBLE : View.GONE);
            createRouteView.setVisibility(route ? View.VISIBLE : View.GONE);

            createTrackingView.setVisibility(tracking ? View.VISIBLE : View.GONE);
            // Visible only when the tracking state is nonzero, the tracking view is gone, and the
            // active tracking group has the current group's id. In tracking mode the tracking view
            // was just made visible, so the frame is gone.
            autoTrackingFrame.setVisibility(createTrackingView.getTrackingState() != 0 && createTrackingView.getVisibility() == View.GONE && activeTrackingGroup != null && activeTrackingGroup.getId() == currentGroup.getId() ? View.VISIBLE : View.GONE);

            // When the group is sharing, the bottom image becomes the animation list. It is
            // started in a loop only if it is not already running. Otherwise the image is the
            // static signal-off image.
            if (cacheManager.getSharingGroupIds().contains(currentGroup.getId())) {
                bottomImage.setImageResource(R.drawable.share_location_animation_list);
                Drawable image = bottomImage.getDrawable();
                if (image instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) image;
                    if  (!animation.isRunning()) {
                        animation.setOneShot(false);
                        animation.run();
                    }
                }
            } else {
                bottomImage.setImageResource(R.drawable.btn_nav_position_signal_off);
            }
            bottomOverlay.setVisibility(View.VISIBLE);
        }
    }

    // Route title being edited
    private String pendingTitle;

    /**
     * Removes the overlay view from mainView and the marker from drawingLayer. Each field is
     * cleared even when its container is null. A second call only reruns updateClusters.
     */
    private void clearDrawingOverlay() {
        // Remove the overlay view
        if (overlayView != null) {
            if (mainView != null) {
                mainView.removeView(overlayView);
            }
            overlayView = null;
        }
        
        // Remove Marker
        if (markerOverlay != null) {
            if (drawingLayer != null) {
                drawingLayer.removeMarker(markerOverlay);
            }
            markerOverlay = null;
        }
        
        updateClusters();
    }

    /**
     * Copies each marker's location into the member record with the same id, on a TaskThread.
     * Marker ids with no entry in memberMap are skipped.
     */
    private void saveLastLocations() {
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                Logger2.Trace logger = Logger2.getLogger();
                // Iterates over a copy of the map, so entries added to or removed from
                // memberMarkers during the loop do not affect this pass.
                HashMap<Long, ClusterMember> markers = new HashMap<>(memberMarkers);
                for (Map.Entry<Long, ClusterMember> entry : markers.entrySet()) {
                    long memberId = entry.getKey();
                    ClusterMember marker = entry.getValue();
                    LatLng location = marker.getLocation();
                    GroupMember member = memberMap.get(memberId);
                    if (member != null) {
                        member.updateLocation(MemberLocation.fromLatLng(location));
                    }
                }
                // Logged once after the loop, including when there are no markers.
                logger.log(TAG, "saveMembersLastLocation");
            }
        }).start();
    }
}
