/*
 * Runs a group's map screen: a main map, a second map kept centred on the user or a fixed point,
 * and several sliding panels and overlays showing the group's pins, drawings, routes, media,
 * members and chat. onCreateView inflates the layout, binds the views, starts both maps
 * asynchronously, wires the click and panel listeners, and registers data observers that feed the
 * collections below. onDestroyView saves the open pin or point list and the camera position, then
 * unregisters what onCreateView registered. onPause and onResume pass lifecycle calls to the maps,
 * re-run the same data queries, and start or stop a delayed handler message.
 */
package com.alrivel.doweing.groupmap;

import androidx.drawerlayout.widget.DrawerLayout;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapReadyCallback;
import com.zenlavik.fnmapkit.UiSettings;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.fragment.group.ActionBarHelper;
import com.alrivel.doweing.fragment.group.DrawingController;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.fragment.group.GroupClusterSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupLocationSearchView;
import com.alrivel.doweing.fragment.group.GroupMediaSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.ChannelService;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.GroupRole;
import com.alrivel.doweing.model.GroupType;
import com.alrivel.doweing.model.query.ObserverOptions;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.ui.BaseFragment;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();
    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore cacheManager = SettingsStore.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupViewFactory viewManager = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private AudioController messageManager = AudioController.getInstance();
    User currentUser;
    Group2 currentGroup;
    /**
     * Lookup tables by id that back the panels; pinMap, drawingMap and routeMap keep insertion
     * order, so their values() reach the panels in that order.
     */
    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    LinkedHashMap<Long, Pin> pinMap = new LinkedHashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    LinkedHashMap<Long, Drawing> drawingMap = new LinkedHashMap<>();
    LinkedHashMap<Long, Route> routeMap = new LinkedHashMap<>();
    HashMap<Long, Post> mediaMap = new HashMap<>();
    /**
     * Alternate lists for routes and drawings, used instead of the map values when showRoutes or
     * drawingListMode is set.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    MapController mapController;
    private RelativeLayout mainView;
    private RelativeLayout bottomBar;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    FNCropTextView chatNewMsgText;
    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    DrawerView drawerView;
    /**
     * When true, mediaPanel gets routeList rather than routeMap.values(); drawingListMode below
     * does the same for drawings.
     */
    boolean showRoutes = false;
    boolean drawingListMode = false;
    private Post currentPost;
    /**
     * Pin open in pinPanel when the view was destroyed; onCreateView reopens it and then clears
     * this to null, so it is shown at most once.
     */
    private Pin selectedPin;
    /**
     * Points open in clusterPanel when the view was destroyed; onCreateView consumes and clears it
     * the same way as selectedPin.
     */
    private ArrayList<Pin> pinList;
    /**
     * If any of these three ids is non-null, onCreateView does not open mediaPanel on its own.
     */
    private Long pendingPinId = null;
    private Long focusRouteId = null;
    private Long focusDrawingId = null;
    private Group2 clusterSetItem;
    private PinManager chatPanelAdapter;
    private ActionBarHelper groupPanel;
    private DrawingController clusterAdapter;
    private View sideView;
    private GroupBottomChatPanel.ChatPanelListener chatPanelListener = new BottomPanelListener(this);
    private View bottomBarView;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    private GroupDialogView activePinPanel;
    private GroupDialogView activeMemberPanel;
    private GroupDialogView speedCamPanel;
    private TextView titleText;
    private GroupLocationSearchView locationSearchView;
    private GroupCardView cardView;
    private FNMapView mapView;
    /**
     * Built in code with the fragment's context rather than taken from the inflated layout.
     */
    private FNMapView secondaryMapView;
    private FrameLayout cameraOverlay;
    private MapController backgroundMap;
    private FrameLayout bottomOverlay;
    private FrameLayout chatLayer;
    private FrameLayout autoTrackingFrame;
    private FrameLayout calloutLayer;
    private FrameLayout drawerContainer;
    private FrameLayout chatPanelLayout;
    private FrameLayout routeLayer;
    private FrameLayout flMapSwitch;
    private FrameLayout flPosition;
    private FrameLayout searchLocationFrame;
    private FNUnreadImageView unreadImage;
    private ScreenScaler bottomSheetController;
    /**
     * Set back to true on each onCreateView, so first-layout handling repeats for every new view.
     */
    private boolean firstLayout = true;
    /**
     * Camera of the main map, read in onDestroyView before the map is torn down.
     */
    private CameraPosition lastCameraPosition;
    private ImageView headerImage;
    private ImageView bottomImage;
    private ImageView imgPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The trace covers the whole method and ends just before the root view is returned.
        Logger2.Trace trace = Logger2.start();
        currentUser.refresh();
        currentGroup.refresh();
        clusterSetItem.refresh();
        currentPost.refresh();
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so the screen is forced to portrait, and
        // set only when it differs to avoid a needless request.
        if(requireActivity().getRequestedOrientation() != 1) {
            requireActivity().setRequestedOrientation(1);
        }

        // The navigation drawer cannot be opened while this screen is shown.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        FNActionBar actionBar = getFNActionBar();
        actionBar.hide();
        // Paired with setCurrentGroupId(null) and removeOnlineListener in onDestroyView; both must
        // stay in step or the store keeps a stale group.
        cacheManager.setCurrentGroupId(Long.valueOf(currentGroup.getId()));
        dataManager.addOnlineListener(onlineListener);
        View rootView = inflater.inflate(R.layout.fragment_group, container, false);
        bottomSheetController.attach(rootView);
        mainView = (RelativeLayout)rootView.findViewById(R.id.main_view);
        bottomBar = (RelativeLayout)rootView.findViewById(R.id.rl_title_bar);
        titleText = (TextView)rootView.findViewById(R.id.tv_title);
        mapView = (FNMapView)rootView.findViewById(R.id.map_group);
        // Created with requireContext(), so it needs the fragment attached to an activity.
        secondaryMapView = new FNMapView(this.requireContext());
        pinPanel = (GroupPinSlidingUpPanel)rootView.findViewById(R.id.pin_sliding_up_panel);
        mediaPanel = (GroupMediaSlidingUpPanel)rootView.findViewById(R.id.media_sliding_up_panel);
        clusterPanel = (GroupClusterSlidingUpPanel)rootView.findViewById(R.id.cluster_sliding_up_panel);
        chatPanel = (GroupBottomChatPanel)rootView.findViewById(R.id.chat_panel);
        topLayout = (RelativeLayout)rootView.findViewById(R.id.rl_function);
        bottomLayout = (RelativeLayout)rootView.findViewById(R.id.view_bulletin_board);
        imgPosition = (ImageView)rootView.findViewById(R.id.img_position);
        cameraOverlay = (FrameLayout)rootView.findViewById(R.id.fl_show_all_member);
        flPosition = (FrameLayout)rootView.findViewById(R.id.fl_position);
        searchLocationFrame = (FrameLayout)rootView.findViewById(R.id.fl_search_loc);
        flMapSwitch = (FrameLayout)rootView.findViewById(R.id.fl_map_switch);
        chatLayer = (FrameLayout)rootView.findViewById(R.id.fl_audio_guide);
        autoTrackingFrame = (FrameLayout)rootView.findViewById(R.id.fl_auto_tracking);
        calloutLayer = (FrameLayout)rootView.findViewById(R.id.fl_check_in);
        drawerContainer = (FrameLayout)rootView.findViewById(R.id.fl_more);
        chatPanelLayout = (FrameLayout)rootView.findViewById(R.id.fl_create);
        headerImage = (ImageView)rootView.findViewById(R.id.img_map_switch);
        unreadImage = (FNUnreadImageView)rootView.findViewById(R.id.img_bulletin_board);
        drawerView = (DrawerView)rootView.findViewById(R.id.drawer_view);
        createRouteView = (CreateRouteView)rootView.findViewById(R.id.create_route_view);
        createTrackingView = (CreateTrackingView)rootView.findViewById(R.id.create_tracking_view);
        locationSearchView = (GroupLocationSearchView)rootView.findViewById(R.id.searchview_search_location);
        routeLayer = (FrameLayout)rootView.findViewById(R.id.fl_chat);
        chatNewMsgText = (FNCropTextView)rootView.findViewById(R.id.txt_chat_new_msg);
        chatNewMsgText.setCropCircle(0.5F, 0.5F, 0.5F, Path.Direction.CW);
        bottomBarView = rootView.findViewById(R.id.fl_back);
        bottomOverlay = (FrameLayout)rootView.findViewById(R.id.fl_position_sharing);
        bottomImage = (ImageView)rootView.findViewById(R.id.img_position_sharing);
        showOverlay();
        titleText.setText(currentPost.getTitle());
        groupPanel = new ActionBarHelper(requireContext(), actionBar, bottomSheetController);
        clusterAdapter = new DrawingController(requireActivity(), bottomSheetController);
        headerImage.setImageResource(R.drawable.icon_img_satellite);
        // ImageView has no getter for its resource id, so the tag keeps the drawable id that was
        // set.
        headerImage.setTag(Integer.valueOf(R.drawable.icon_img_satellite));
        createTrackingView.setSwitchMapIcon(R.drawable.icon_img_satellite);
        chatPanel.setScreenScaler(bottomSheetController);
        GroupRole role = currentGroup.getRole();
        // In a channel only the owner and administrators may write
        if(currentGroup.getType() == GroupType.CHANNEL && role != GroupRole.OWNER && role != GroupRole.ADMINISTRATOR) {
            chatPanel.disableInput();
        }

        // The create frame starts hidden.
        chatPanelLayout.setVisibility(View.GONE);
        this.refreshActionBar();
        mapView.onCreate(savedInstanceState);
        // The map arrives asynchronously and may arrive after the fragment has been removed;
        // isAdded() guards against that. Until then mapController stays null, which is why
        // onPause, onResume and onDestroyView check it.
        mapView.getMapAsync(new MapReadyCallback() {
            @Override
            public void onMapReady(MapController mapController) {
                if(isAdded()) {
                    GroupMapFragment.this.mapController = mapController;
                    GroupMapFragment.this.initMapFunction(mapController);
                }
            }
        });
        secondaryMapView.onCreate(savedInstanceState);
        // Second map: zoom, compass and my-location buttons are turned off, and the camera moves
        // to the current map location at zoom 15. If that location is null, it uses the fixed
        // coordinate below.
        secondaryMapView.getMapAsync(new MapReadyCallback() {
            @Override
            public void onMapReady(MapController mapController) {
                if(isAdded()) {
                    backgroundMap = mapController;
                    UiSettings uiSettings = backgroundMap.getUiSettings();
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(false);
                    LatLng target = getCurrentMapLocation();
                    if(target == null) {
                        target = new LatLng(25.040038D, 121.560245D);
                    }

                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(target);
                    builder.zoom(15.0F);
                    CameraPosition cameraPosition = builder.build();
                    backgroundMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
        // The pin panel holds its own map and gets the saved state and the same lifecycle calls as
        // the fragment's maps.
        pinPanel.initMap(savedInstanceState);
        pinPanel.addPanelSlideListener(panelStateListener);
        pinPanel.setListener(pinPanelListener);
        // The pin, media and cluster panels all use clusterSetItem rather than currentGroup.
        pinPanel.setGroup(clusterSetItem);
        mediaPanel.addPanelSlideListener(bottomPanelListener);
        mediaPanel.setListener(panelListener);
        mediaPanel.hideSearchBar();
        mediaPanel.setGroup(clusterSetItem);
        mediaPanel.setSortByCreatedTime(false);
        // Margins are passed as plain ints; their unit is set by the panel.
        mediaPanel.setItemMargins(46, 8);
        clusterPanel.addPanelSlideListener(mediaPanelListener);
        clusterPanel.setListener(clusterPanelListener);
        chatPanel.setGroupBottomChatPanelListener(chatPanelListener);
        flPosition.setOnClickListener(clickListener);
        drawerContainer.setOnClickListener(clickListener);
        searchLocationFrame.setOnClickListener(clickListener);
        cameraOverlay.setOnClickListener(clickListener);
        flMapSwitch.setOnClickListener(clickListener);
        unreadImage.setOnClickListener(clickListener);
        calloutLayer.setOnClickListener(clickListener);
        chatLayer.setOnClickListener(clickListener);
        autoTrackingFrame.setOnClickListener(clickListener);
        routeLayer.setOnClickListener(clickListener);
        bottomBarView.setOnClickListener(clickListener);
        groupPanel.setListener(memberPanelListener);
        createRouteView.setListener(routeListener);
        createTrackingView.setListener(trackingListener2);
        locationSearchView.setListener(searchListener);
        bottomOverlay.setOnClickListener(clickListener);
        // Registers the observers that fill the collections. Posts are queried twice, with
        // archived false and archived true, each into its own callback. onResume refreshes exactly
        // this set with the same options, so a change here must be mirrored there.
        PostSender.observe(currentGroup, pinLoadCallback);
        ObserverOptions.Builder optionBuilder = new ObserverOptions.Builder();
        optionBuilder.setArchived(Boolean.valueOf(false));
        ObserverOptions option = optionBuilder.build();
        PostSender.observe(currentGroup, option, pinSyncCallback);
        ObserverOptions.Builder routeOptionBuilder = new ObserverOptions.Builder();
        routeOptionBuilder.setArchived(Boolean.valueOf(true));
        ObserverOptions routeOption = routeOptionBuilder.build();
        PostSender.observe(currentGroup, routeOption, routeSyncCallback);
        PostSender.observe(clusterSetItem, null, pinRefreshCallback);
        PostSender.observe(clusterSetItem, null, memberLoadCallback);
        PostSender.observe(clusterSetItem, null, routeRefreshCallback);
        ChannelService.observe(currentUser, null, groupUpdateCallback);
        // The maps are fields, so they can already hold data when the view is rebuilt; the panels
        // are then filled at once instead of waiting for callbacks. With an empty memberMap,
        // nothing is set here.
        if(memberMap.size() > 0) {
            // Finds the current user's membership and hands it to three panels; the loop does not
            // stop at a match, so with duplicates the last matching member wins.
            for(GroupMember member : memberMap.values()) {
                if(member.getUserId() == currentUser.getId()) {
                    pinPanel.setUserMember(member);
                    groupPanel.setUserMember(member);
                    chatPanel.setUserMember(member);
                }
            }

            chatPanel.setData(memberMap.values(), chatMap.values(), pinMap, drawingMap, routeMap, mediaMap);
            // Each flag picks the source: for example, drawingListMode true sends drawingList,
            // otherwise drawingMap.values().
            mediaPanel.setData(currentUser, pinMap.values(), drawingListMode ? drawingList : drawingMap.values(),
                    showRoutes ? routeList : routeMap.values(), mediaMap.values(), memberMap.values());
        }

        // Both cache listeners are removed in onDestroyView.
        cacheManager.addListener(displayCache);
        cacheManager.addListener(displayRecord);
        // Restores the pin saved by onDestroyView, then clears it so a later rebuild does not
        // reopen it, and hides the overlay that showOverlay() put up earlier in this method.
        if(selectedPin != null) {
            pinPanel.showPin(selectedPin, memberMap.values());
            selectedPin = null;
            hideOverlay();
        }

        // Restores the saved cluster points; the action bar is hidden again because it was hidden
        // at the top of this method and may have been shown since.
        if(pinList != null) {
            clusterPanel.showPoints(currentGroup, currentUser, pinList, memberMap.values());
            pinList = null;
            this.getFNActionBar().hide();
        }

        // Shows the unread marker in both the chat panel and the circular badge text.
        if(currentGroup.hasNewMessages()) {
            chatPanel.setNewMsgIndicator(true);
            chatNewMsgText.setVisibility(View.VISIBLE);
        }

        // Removed in onDestroyView.
        messageManager.addStatusListener(statusListener);
        firstLayout = true;
        // Media panel opens by default only when no pin, drawing or route is waiting to be
        // focused.
        if(pendingPinId == null && focusDrawingId == null && focusRouteId == null) {
            mediaPanel.showPanel();
        }

        trace.end(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logger2.Trace trace = Logger2.start();
        // The north-up setting is reset before the map goes away.
        setNorthUp(false);
        // Panel state is captured before teardown so onCreateView can restore it.
        if(!pinPanel.isHidden()) {
            selectedPin = pinPanel.getCurrentPin();
        }

        if(!clusterPanel.isHidden()) {
            pinList = clusterPanel.getCurrentPoints();
        }

        // The camera is read while the controller is still live, then the map is destroyed; it is
        // skipped if the map never became ready.
        if(mapController != null) {
            lastCameraPosition = mapController.getCameraPosition();
            destroyMap();
        }

        // Removes the slide listeners added in onCreateView, so the panels keep no reference to
        // this view.
        pinPanel.removePanelSlideListener(panelStateListener);
        mediaPanel.removePanelSlideListener(bottomPanelListener);
        clusterPanel.removePanelSlideListener(mediaPanelListener);
        cacheManager.setCurrentGroupId((Long)null);
        dataManager.removeOnlineListener(onlineListener);
        mapView.onDestroy();
        secondaryMapView.onDestroy();
        pinPanel.onMapDestroy();
        cacheManager.removeListener(displayCache);
        cacheManager.removeListener(displayRecord);
        // Open dialogs are dismissed so none outlives the view that showed it.
        if(isLeftDialogShowing()) {
            activePinPanel.dismiss();
        }

        if(isDialogShowing()) {
            cardView.dismiss();
        }

        if(isRightDialogShowing()) {
            activeMemberPanel.dismiss();
        }

        if(isInfoPopupShowing()) {
            speedCamPanel.dismiss();
        }

        messageManager.removeStatusListener(statusListener);
        trace.end(TAG, "onDestroyView");
        // The superclass runs last, after all cleanup here.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger2.Trace trace = Logger2.start();
        // The layout listener is added in onResume and removed here, so it is only active while
        // resumed.
        bottomBar.removeOnLayoutChangeListener(layoutListener);
        // Cancels the pending message 1 that onResume posted with a delay.
        blinkHandler.removeMessages(1);
        saveLastLocations();
        (new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                currentGroup.setActive(false);
            }
        })).start();
        // My-location is turned off while paused; onResume turns it back on only when
        // isGroupModeOn() is true.
        if(mapController != null) {
            mapController.setMyLocationEnabled(false);
        }

        // Each map, including the pin panel's, gets the pause call; onResume mirrors these three
        // calls.
        mapView.onPause();
        secondaryMapView.onPause();
        pinPanel.onMapPause();
        trace.end(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        // The superclass resumes first, unlike onPause, where it runs last.
        super.onResume();
        Logger2.Trace trace = Logger2.start();
        // Re-runs the queries registered in onCreateView with identical archived options, so data
        // changed while paused reaches the same callbacks.
        PostSender.refresh(currentGroup, pinLoadCallback);
        ObserverOptions.Builder optionBuilder = new ObserverOptions.Builder();
        optionBuilder.setArchived(Boolean.valueOf(false));
        ObserverOptions option = optionBuilder.build();
        PostSender.refresh(currentGroup, option, pinSyncCallback);
        ObserverOptions.Builder routeOptionBuilder = new ObserverOptions.Builder();
        routeOptionBuilder.setArchived(Boolean.valueOf(true));
        ObserverOptions routeOption = routeOptionBuilder.build();
        PostSender.refresh(currentGroup, routeOption, routeSyncCallback);
        PostSender.refresh(clusterSetItem, null, pinRefreshCallback);
        PostSender.refresh(clusterSetItem, null, memberLoadCallback);
        PostSender.refresh(clusterSetItem, null, routeRefreshCallback);
        bottomBar.addOnLayoutChangeListener(layoutListener);
        // Reconnects the realtime manager whose online listener was registered in onCreateView.
        dataManager.reconnect();
        mapView.onResume();
        secondaryMapView.onResume();
        pinPanel.onMapResume();
        if(mapController != null && isGroupModeOn()) {
            mapController.setMyLocationEnabled(true);
        }

        // Posts message 1 after 2500 ms; onPause removes it, so at most one such message from this
        // call is pending.
        blinkHandler.sendEmptyMessageDelayed(1, 2500L);
        trace.end(TAG, "onResume");
    }

    /**
     * Pairs an enabled flag with an attachment; both are fixed at construction, while filePath can
     * be set afterwards.
     */
    private static class PendingRequest {
        final boolean enabled;
        final Attachment content;
        String filePath;

        PendingRequest(boolean enabled, Attachment content) {
            this.enabled = enabled;
            this.content = content;
        }
    }
}
