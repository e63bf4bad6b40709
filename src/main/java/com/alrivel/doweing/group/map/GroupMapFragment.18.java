/*
 * Hosts a group map screen. It inflates the layout, sets up two map views, several sliding-up
 * panels, bars and buttons, and subscribes to group data feeds that supply members, pins,
 * drawings, routes and posts. The id-keyed maps and lists live on the fragment rather than the
 * view, so whatever they already hold is pushed into freshly built views near the end of
 * onCreateView. onDestroyView saves any open pin, post or point set and records the camera
 * position, and the next onCreateView reopens them once and then clears them. onPause and onResume
 * pair up map lifecycle forwarding, data fetching, a layout listener and a handler message posted
 * 2.5 seconds after each resume.
 */
package com.alrivel.doweing.group.map;

import android.content.pm.ActivityInfo;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapReadyCallback;
import com.zenlavik.fnmapkit.MapUiSettings;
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
import com.alrivel.doweing.fragment.group.GroupPageController;
import com.alrivel.doweing.fragment.group.GroupPinSlidingUpPanel;
import com.alrivel.doweing.fragment.group.GroupPostSlidingUpPanel;
import com.alrivel.doweing.fragment.group.state.GroupMemberState;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.group.BaseFragment;
import com.alrivel.doweing.group.bulletin.BulletinAdapter;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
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
import com.alrivel.doweing.model.options.ObserverOptions;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.ScreenScaler;
import java.util.ArrayList;
import java.util.HashMap;

import tw.com.px.gx2.R;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();
    DrawerView drawerView;
    User currentUser;
    Group2 currentUser2;
    FNCropTextView chatBadge;
    /**
     * The service objects below all come from getInstance, so this fragment shares them with other
     * code instead of owning them. The listeners it adds to groupManager, dataCache and chatStatus
     * in onCreateView are removed again in onDestroyView.
     */
    private RealtimeManager groupManager = RealtimeManager.getInstance();
    private SettingsStore dataCache = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private NotificationManager notificationManager = NotificationManager.getInstance();
    private AudioController chatStatus = AudioController.getInstance();
    /**
     * Id-keyed caches that outlive the view. When membersById is non-empty, onCreateView passes
     * their values to the panels. routesById holds Chat values, and it is what the chat panel
     * receives as its second collection.
     */
    HashMap<Long, GroupMember> membersById = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> routesById = new HashMap<>();
    private HashMap<Long, Chat> bulletinMap = new HashMap<>();
    HashMap<Long, Drawing> drawingsById = new HashMap<>();
    HashMap<Long, Route> routesById2 = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Ordered alternatives to the map values: mediaPanel gets routeList when useRouteList is true
     * and drawingList when useDrawingList is true. Otherwise it gets the values of routesById2 and
     * drawingsById.
     */
    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList = new ArrayList<>();
    boolean useRouteList = false;
    boolean useDrawingList = false;

    /**
     * One-shot requests consumed by onCreateView. Each flag is set back to false before its action
     * runs, so the chat expand, the sharing tab selection or the media panel show happens once per
     * time the flag is set.
     */
    private boolean isRouteVisible;
    private boolean isTrackingVisible;
    private boolean mediaPanelPending;
    private ActionBarHelper groupActionPanel;
    private DrawingController drawingPanel;
    private BulletinAdapter alertHandler;
    MapController mapController;
    private BulletinBoardBar actionBarHelper;

    /**
     * Set back to true at the end of every onCreateView, so each new view hierarchy starts in the
     * first-layout state.
     */
    private boolean firstLayout = true;

    private GroupPageController clusterController;

    private RelativeLayout mapContainer;
    /**
     * hiddenMapView is built in code rather than found in the layout, and its ready controller is
     * stored in mapLayer2; mapView is the one taken from the inflated layout.
     */
    private FNMapView mapView, hiddenMapView;
    private MapController mapLayer2;

    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;

    /**
     * Saved panel contents. onDestroyView fills these from whichever of the pin, post and cluster
     * panels is not hidden, and onCreateView shows them again and sets them back to null.
     */
    private Pin groupPinItem;
    private Post selectedPost;
    private Post pendingPost;
    private ArrayList<Pin> activeItems;

    private GroupLocationSearchView locationSearchView;
    private GroupCardView clusterDetailView;

    private GroupDialogView chatView, audioGuidePanel, activeDialog;

    private RelativeLayout topBar, bottomBar;
    private FrameLayout routeContainer, bottomContainer, bottomFrame, audioGuideLayout, cameraFrame,
            autoTrackingLayout, checkInLayout, audioGuideLayout2, chatLayout;
    private FrameLayout bottomLayout;
    private TextView statusText;
    private View emergencyCallView, unusedView;
    private ImageView positionIcon, mapSwitchImage;
    private FNUnreadImageView unreadImage;

    private GroupMemberState groupPanelState;
    private ScreenScaler infoWindow;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    /**
     * Camera position read in onDestroyView, only when the main map controller exists.
     */
    private CameraPosition mapOverlay;

    private GroupBottomChatPanel.GroupBottomChatPanelListener chatPanelListener = new ChatPanelListener(this);

    /**
     * When the bulletin view reports it was hidden, the bulletin bar is minimized and the bottom
     * bulletin strip becomes visible again.
     */
    private BulletinAdapter.MapEventListener bulletinListener = new BulletinAdapter.MapEventListener() {
        @Override
        public void onHidden() {
            GroupMapFragment.this.actionBarHelper.setMinimize(true);
            bottomBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Only onRoleChanged does work here: it subscribes the media listener again for the current
     * group, so media visibility can follow the new role.
     */
    private GroupPageController.PageListener pageListener = new GroupPageController.PageListener() {
        @Override
        public void onPanelHidden() {

        }

        @Override
        public void onChannelsChanged(ArrayList<Group2> channels) {

        }

        @Override
        public void onRoleChanged() {
            PostSender.observe(currentUser2, mediaListener);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.Trace logger = Logger2.startTrace();
        // User and group are refreshed before any view reads them, for example the role check and
        // the hasNewMessage check further down.
        currentUser.refresh();
        currentUser2.reload();
        // Portrait is requested only when the activity is not already portrait, so an unchanged
        // orientation is not requested again.
        if (requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        FNActionBar bar = getActionBarView();

        //manager init for callbacks
        dataCache.setCurrentGroupId(currentUser2.getId());
        // The current group id is set and the data listener added before the layout is inflated;
        // onDestroyView reverses both.
        groupManager.addListener(dataListener);

        View rootView = inflater.inflate(R.layout.fragment_group, container, false);
        // The same infoWindow scaler is attached to the root view and the bulletin bar, and is
        // handed to the page controller, action bar helper, drawing controller, bulletin adapter
        // and chat panel, so all of them share one instance.
        infoWindow.attach(rootView);
        mapContainer = (RelativeLayout) rootView.findViewById(R.id.main_view);
        mapView = (FNMapView) rootView.findViewById(R.id.map_group);
        hiddenMapView = new FNMapView(requireContext());
        pinPanel = (GroupPinSlidingUpPanel) rootView.findViewById(R.id.pin_sliding_up_panel);
        mediaPanel = (GroupMediaSlidingUpPanel) rootView.findViewById(R.id.media_sliding_up_panel);
        clusterPanel = (GroupClusterSlidingUpPanel) rootView.findViewById(R.id.cluster_sliding_up_panel);
        chatPanel = rootView.findViewById(R.id.chat_panel);
        postPanel = rootView.findViewById(R.id.post_sliding_up_panel);

        topBar = rootView.findViewById(R.id.rl_function);
        bottomBar = rootView.findViewById(R.id.view_bulletin_board);
        positionIcon = rootView.findViewById(R.id.img_position);
        bottomLayout = rootView.findViewById(R.id.fl_show_all_member);
        routeContainer = rootView.findViewById(R.id.fl_position);
        bottomContainer = rootView.findViewById(R.id.fl_search_loc);
        bottomFrame = rootView.findViewById(R.id.fl_map_switch);
        audioGuideLayout = rootView.findViewById(R.id.fl_audio_guide);
        autoTrackingLayout = rootView.findViewById(R.id.fl_auto_tracking);
        checkInLayout = rootView.findViewById(R.id.fl_check_in);
        cameraFrame = rootView.findViewById(R.id.fl_more);
        audioGuideLayout2 = rootView.findViewById(R.id.fl_create);
        mapSwitchImage = rootView.findViewById(R.id.img_map_switch);
        unreadImage = rootView.findViewById(R.id.img_bulletin_board);
        drawerView = rootView.findViewById(R.id.drawer_view);
        createRouteView = rootView.findViewById(R.id.create_route_view);
        createTrackingView = rootView.findViewById(R.id.create_tracking_view);
        statusText = rootView.findViewById(R.id.txt_sned_loc);
        emergencyCallView = rootView.findViewById(R.id.view_emergency_call);
        locationSearchView = rootView.findViewById(R.id.searchview_search_location);
        chatLayout = rootView.findViewById(R.id.fl_chat);
        chatBadge = rootView.findViewById(R.id.txt_chat_new_msg);
        chatBadge.setClipCircle(0.5f, 0.5f, 0.5f, Path.Direction.CW);

        clusterController = new GroupPageController(this, rootView, infoWindow);
        groupActionPanel = new ActionBarHelper(requireContext(), bar, infoWindow);
        drawingPanel = new DrawingController(requireActivity(), infoWindow);
        actionBarHelper = new BulletinBoardBar(requireContext());
        alertHandler = new BulletinAdapter(currentUser, currentUser2, requireContext(), bar, infoWindow);
        infoWindow.attach(actionBarHelper);
        // The shared action bar is reset before the bulletin bar is added to its container, and
        // the bulletin bar starts out hidden.
        getActionBarView().reset();
        getActionBarView().getContainer().addView(actionBarHelper);
        actionBarHelper.setVisibility(View.GONE);
        // The satellite icon's resource id is also stored as the view's tag, because an ImageView
        // does not report which resource it shows; reading the tag tells which map icon is
        // current.
        mapSwitchImage.setImageResource(R.drawable.icon_img_satellite);
        mapSwitchImage.setTag(R.drawable.icon_img_satellite);
        createTrackingView.setSwitchMapIcon(R.drawable.icon_img_satellite);
        chatPanel.setScaler(infoWindow);
        clusterController.setGroup(currentUser, currentUser2);
        clusterController.setListener(pageListener);
        // Any role other than OWNER or ADMINISTRATOR loses chat panel management and has the
        // create button hidden.
        GroupRole role = currentUser2.getRole();
        if (role != GroupRole.OWNER && role != GroupRole.ADMINISTRATOR) {
            chatPanel.disableManagement();
            audioGuideLayout2.setVisibility(View.GONE);
        }

        refreshActionBar();

        //subgroup map init
        //main mapView
        mapView.onCreate(savedInstanceState);
        // The controller arrives asynchronously, and isAdded drops a callback that comes after the
        // fragment was removed. Until a map has reported ready, mapController is null, and
        // onDestroyView, onPause and onResume skip their map work in that case.
        mapView.getMapAsync(new MapReadyCallback() {
            @Override
            public void onMapReady(MapController mapController) {
                if (!isAdded())
                    return;

                GroupMapFragment.this.mapController = mapController;
                initMapFunction(mapController);
            }
        });

        //hidden mapView in pinPanel
        hiddenMapView.onCreate(savedInstanceState);
        hiddenMapView.getMapAsync(new MapReadyCallback() {
            @Override
            public void onMapReady(MapController mapController) {
                if (!isAdded())
                    return;

                mapLayer2 = mapController;
                // The secondary map hides the zoom controls, location button and compass. It then
                // centers on getCurrentMapPoint at zoom 15, or on a fixed coordinate when that
                // call returns null.
                MapUiSettings settings = mapController.getUiSettings();
                settings.setZoomControlsEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                settings.setCompassEnabled(false);

                LatLng position = getCurrentMapPoint();
                if (position == null)
                    position = new LatLng(25.040038, 121.560245);

                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(position);
                builder.zoom(15f);
                CameraPosition position1 = builder.build();
                mapLayer2.moveCamera(CameraUpdateFactory.newCameraPosition(position1));
            }
        });

        //initialize panel
        pinPanel.initMap(savedInstanceState);

        // Only the group whose id is 120 shows the status text and the emergency call view; every
        // other group keeps the visibility the layout gives them.
        if (currentUser2.getId() == 120L) {
            statusText.setVisibility(View.VISIBLE);
            emergencyCallView.setVisibility(View.VISIBLE);
        }

        // Each panel gets a slide callback and a listener, and the three panels that take a group
        // get currentUser2. The four slide callbacks are removed again in onDestroyView.
        pinPanel.addPanelSlideListener(pinSheetCallback);
        pinPanel.setListener(pinPanelListener);
        pinPanel.setGroup(currentUser2);
        mediaPanel.addPanelSlideListener(mediaSheetCallback);
        mediaPanel.setListener(mediaPanelListener);
        mediaPanel.setGroup(currentUser2);
        clusterPanel.addPanelSlideListener(clusterSheetCallback);
        clusterPanel.setListener(clusterListener);
        postPanel.addPanelSlideListener(postSheetCallback);
        postPanel.setListener(postListener);
        postPanel.setGroup(currentUser2);
        chatPanel.setGroupBottomChatPanelListener(chatPanelListener);

        // One click listener serves all thirteen views below.
        routeContainer.setOnClickListener(clickListener);
        cameraFrame.setOnClickListener(clickListener);
        audioGuideLayout2.setOnClickListener(clickListener);
        bottomLayout.setOnClickListener(clickListener);
        bottomFrame.setOnClickListener(clickListener);
        unreadImage.setOnClickListener(clickListener);
        checkInLayout.setOnClickListener(clickListener);
        audioGuideLayout.setOnClickListener(clickListener);
        bottomContainer.setOnClickListener(clickListener);
        autoTrackingLayout.setOnClickListener(clickListener);
        statusText.setOnClickListener(clickListener);
        emergencyCallView.setOnClickListener(clickListener);
        chatLayout.setOnClickListener(clickListener);

        groupActionPanel.setListener(pinListener);
        createRouteView.setListener(routeViewListener);
        createTrackingView.setListener(trackingViewListener);
        alertHandler.setListener(bulletinListener);
        actionBarHelper.setListener(resetClickListener);
        locationSearchView.setListener(searchListener);

        // Subscriptions differ by options: memberListener is registered with filter false and
        // memberUpdateListener with filter true, both for the same group. The pin, route, group
        // and location listeners pass null options. onResume runs a fetch with the same pairing,
        // and user changes come through ChannelService instead.
        PostSender.observe(currentUser2, mediaListener);
        ObserverOptions.ObserverOptionsBuilder all = new ObserverOptions.ObserverOptionsBuilder();
        all.setFilter(false);
        ObserverOptions optionAll = all.build();
        PostSender.observe(currentUser2, optionAll, memberListener);
        ObserverOptions.ObserverOptionsBuilder active = new ObserverOptions.ObserverOptionsBuilder();
        active.setFilter(true);
        ObserverOptions optionActive = active.build();
        PostSender.observe(currentUser2, optionActive, memberUpdateListener);
        PostSender.observe(currentUser2, null, pinListener2);
        PostSender.observe(currentUser2, null, routeListener);
        PostSender.observe(currentUser2, null, groupListener);
        PostSender.observe(currentUser2, null, locationListener);
        ChannelService.observe(currentUser, null, userListener);

        // Members may already be loaded; pass them to the views
        if(membersById.size() > 0) {
            for(GroupMember member : membersById.values()) {
                if(member.getId() == currentUser.getId()) {
                    pinPanel.setUserMember(member);
                    groupActionPanel.setUserMember(member);
                    chatPanel.setUserMember(member);
                    clusterController.setUserMember(member);
                    postPanel.setUserMember(member);
                }
            }
            clusterController.setMembers(membersById.values());
            chatPanel.setData(membersById.values(), routesById.values(), pinsById, drawingsById, routesById2, postsById);
            // Drawings and routes come from the ordered lists only when their use flags are set;
            // otherwise they come from the id maps.
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList : drawingsById.values(), useRouteList ? routeList : routesById2.values(), postsById.values(), membersById.values());
        }
        // When the flag is set, the chat panel expands, and the unread indicator and badge are
        // cleared.
        if (isRouteVisible) {
            isRouteVisible = false;
            chatPanel.expand();
            chatPanel.setNewMsgIndicator(false);
            chatBadge.setVisibility(View.GONE);
        }

        //callback for database and synchronize
        dataCache.addGroupChangeListener(groupChangeListener);
        // Both dataCache listeners are added only after the cached data has been pushed to the
        // panels, and they are removed in onDestroyView.
        dataCache.addTrackingListener(trackingListener);

        if (isTrackingVisible) {
            isTrackingVisible = false;
            clusterController.selectTab(GroupPageController.Tab.TAB_SHARING);
        }
        if (mediaPanelPending) {
            mediaPanelPending = false;
            mediaPanel.showPanel();
        }

        // Restores what onDestroyView saved. The pin, the post and the point set are checked in
        // that order; each is shown with the current members, cleared, and the action bar is
        // hidden.
        if (groupPinItem != null) {
            pinPanel.showPin(groupPinItem, membersById.values());
            groupPinItem = null;
            getActionBarView().hide();
        }
        if (selectedPost != null) {
            postPanel.showPostCollapsed(selectedPost, membersById.values());
            selectedPost = null;
            getActionBarView().hide();
        }
        if (activeItems != null) {
            clusterPanel.showPoints(currentUser2, currentUser, activeItems, membersById.values());
            activeItems = null;
            getActionBarView().hide();
        }

        // The badge is shown when the group reports a new message, so it can reappear even after
        // the chat block above hid it.
        if (currentUser2.hasNewMessage()) {
            chatPanel.setNewMsgIndicator(true);
            chatBadge.setVisibility(View.VISIBLE);
        }

        chatStatus.addStatusListener(audioStatusListener);

        firstLayout = true;
        logger.log(TAG, "onCreateView");
        return rootView;
    }

    /**
     * Saving comes first, while the panels and map controller still hold the open pin, post,
     * points and camera. The listeners and map views are torn down after that, and super runs
     * last.
     */
    @Override
    public void onDestroyView() {
        Logger2.Trace logger = Logger2.startTrace();
        getActionBarView().reset();
        // North-up is turned off before the view goes away.
        setNorthUp(false);

        if (!pinPanel.isHidden()) {
            groupPinItem = pinPanel.getCurrentPin();
        }
        if (!postPanel.isHidden()) {
            selectedPost = postPanel.getCurrentPost();
        }
        if (!clusterPanel.isHidden()) {
            activeItems = clusterPanel.getCurrentPoints();
        }
        // The camera is read before destroyMapFunction runs, and only when a map has reported
        // ready at some point.
        if(mapController != null) {
            mapOverlay = mapController.getCameraPosition();
            destroyMapFunction();
        }
        pinPanel.removePanelSlideListener(pinSheetCallback);
        mediaPanel.removePanelSlideListener(mediaSheetCallback);
        clusterPanel.removePanelSlideListener(clusterSheetCallback);
        postPanel.removePanelSlideListener(postSheetCallback);

        //remove callback for database and synchronize
        dataCache.setCurrentGroupId(null);
        groupManager.removeListener(dataListener);

        // The map views and the pin panel's map get their destroy callbacks here, matching the
        // onCreate and initMap calls in onCreateView.
        mapView.onDestroy();
        hiddenMapView.onDestroy();
        pinPanel.onMapDestroy();
        dataCache.removeGroupChangeListener(groupChangeListener);
        dataCache.removeTrackingListener(trackingListener);

        // Each of the four dialog views is closed or dismissed only when its paired check reports
        // it as showing.
        if (isPinSheetShowing()) {
            chatView.close();
        }
        if (isProgressDialogShowing()) {
            clusterDetailView.dismiss();
        }
        if (isChatSheetShowing()) {
            audioGuidePanel.close();
        }
        if (isMediaSheetShowing()) {
            activeDialog.close();
        }

        chatStatus.removeStatusListener(audioStatusListener);

        logger.log(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Stops periodic work and map activity. Removing messages with what 1 keeps the handler
     * message posted by onResume from firing while paused, and the next onResume posts a fresh
     * one.
     */
    @Override
    public void onPause() {
        Logger2.Trace logger = Logger2.startTrace();
        getActionBarView().removeOnLayoutChangeListener(layoutChangeListener);
        blinkHandler.removeMessages(1);
        // Last locations are saved before the map is paused.
        saveLastLocations();
        // The group's opened flag is cleared on a separate TaskThread, so that call runs off the
        // calling thread.
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                currentUser2.setOpened(false);
            }
        }).start();
        // The location layer is turned off when the map exists; onResume turns it back on only if
        // isCompassEnabled returns true.
        if (mapController != null) {
            mapController.setMyLocationEnabled(false);
        }
        mapView.onPause();
        hiddenMapView.onPause();
        pinPanel.onMapPause();

        logger.log(TAG, "onPause");
        super.onPause();
    }

    /**
     * super runs first. The same feeds that onCreateView observes are then fetched with matching
     * options, so the data is current again after a pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger2.Trace logger = Logger2.startTrace();
        PostSender.fetch(currentUser2, mediaListener);
        ObserverOptions.ObserverOptionsBuilder all = new ObserverOptions.ObserverOptionsBuilder();
        all.setFilter(false);
        ObserverOptions optionAll = all.build();
        PostSender.fetch(currentUser2, optionAll, memberListener);
        ObserverOptions.ObserverOptionsBuilder active = new ObserverOptions.ObserverOptionsBuilder();
        active.setFilter(true);
        ObserverOptions optionActive = active.build();
        PostSender.fetch(currentUser2, optionActive, memberUpdateListener);
        PostSender.fetch(currentUser2, null, pinListener2);
        PostSender.fetch(currentUser2, null, routeListener);
        PostSender.fetch(currentUser2, null, groupListener);
        PostSender.fetch(currentUser2, null, locationListener);
        // The layout listener added here is removed in onPause, which keeps one registration per
        // resumed period.
        getActionBarView().addOnLayoutChangeListener(layoutChangeListener);

        mapView.onResume();
        hiddenMapView.onResume();
        pinPanel.onMapResume();

        // groupManager connects on every resume, before the location layer and the delayed handler
        // message are set up.
        groupManager.connect();

        if (mapController != null) {
            if (isCompassEnabled())
                mapController.setMyLocationEnabled(true);
        }

        //start handle for update group location
        blinkHandler.sendEmptyMessageDelayed(1, 2500L);
        logger.log(TAG, "onResume");
    }

    /**
     * Holds an enabled flag and an attachment that are fixed at construction, plus a label that
     * stays mutable and starts as null.
     */
    private static class PendingState {
        String label;
        final boolean enabled;
        final Attachment item;

        PendingState(boolean enabled, Attachment item) {
            this.enabled = enabled;
            this.item = item;
        }
    }
}
