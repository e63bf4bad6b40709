package com.alrivel.doweing.fragment.group;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapSettings;
import com.zenlavik.fnmapkit.OnMapReadyCallback;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.LatLng;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinBoardController;
import com.alrivel.doweing.base.bulletin.view.BulletinBoardPanel;
import com.alrivel.doweing.base.media.attachment.AttachmentHelper;
import com.alrivel.doweing.fragment.group.cluster.ClusterManager;
import com.alrivel.doweing.fragment.group.event.GroupEventHandler;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.GroupBottomSheet;
import com.alrivel.doweing.fragment.group.view.GroupInfoDialog;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.manager.AudioController;
import com.alrivel.doweing.manager.DataCache;
import com.alrivel.doweing.manager.SettingsStore;
import com.alrivel.doweing.manager.listener.CacheStateListener;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.ChannelService;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupRepository;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.query.Query;
import com.alrivel.doweing.util.TimeLogger;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.LayoutScaler;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupMapFragment extends BaseFragment {
    static final String TAG = GroupMapFragment.class.getSimpleName();

    /**
     * The flag and attachment are fixed at construction. Only the caption can be set afterwards.
     */
    private static class PendingMedia {
        final boolean flag;
        final Attachment item;
        String caption;

        PendingMedia(boolean flag, Attachment item) {
            this.flag = flag;
            this.item = item;
        }
    }

    //--- Model variables

    private RealtimeManager dataManager = RealtimeManager.getInstance();
    private SettingsStore accountManager = SettingsStore.getInstance();
    private LocationTracker gpsManager = LocationTracker.getInstance();
    private DataCache cacheManager = DataCache.getInstance();
    private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
    private AudioController settingsManager = AudioController.getInstance();

    User currentUser;
    Group2 currentGroup;

    HashMap<Long, GroupMember> memberMap = new HashMap<>();
    HashMap<Long, Pin> pinsById = new HashMap<>();
    HashMap<Long, Chat> chatMap = new HashMap<>();
    HashMap<Long, Drawing> drawingMap = new HashMap<>();
    HashMap<Long, Route> routesById = new HashMap<>();
    HashMap<Long, Post> postsById = new HashMap<>();

    ArrayList<Route> routeList = new ArrayList<>();
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private Pin pendingPin;
    private Post pendingPost;
    private ArrayList<Pin> pinList;
    private Attachment currentEvent;

    private boolean viewReady = true;
    boolean useRouteList = false;
    boolean useDrawingList = false;
    private boolean pendingShowChat;
    private boolean pendingShowSharingTab;
    private boolean pendingShowMedia;

    //--- Map variables
    private FNMapView mapView;
    private FNMapView mapView2;
    MapController mapController;
    private MapController mapController2;
    private CameraPosition cameraPosition;

    //--- Views
    private LayoutScaler layoutScaler;
    private Vibrator vibrator;
    private RelativeLayout mainView;
    private RelativeLayout functionLayout;
    private RelativeLayout bulletinBoardLayout;
    private ImageView positionImage;
    private ImageView mapSwitchImage;
    private FrameLayout showAllMemberButton;
    private FrameLayout positionButton;
    private FrameLayout searchLocationButton;
    private FrameLayout mapSwitchButton;
    private FrameLayout chatButton;
    private FrameLayout audioGuideButton;
    private FrameLayout autoTrackingButton;
    private FrameLayout checkInButton;
    private FrameLayout moreButton;
    private FrameLayout createButton;
    private FNUnreadImageView bulletinBoardImage;
    FNCropTextView chatBadge;
    DrawerView drawerView;
    private CreateRouteView createRouteView;
    private CreateTrackingView createTrackingView;
    private GroupLocationSearchView locationSearchView;

    private GroupPinSlidingUpPanel pinPanel;
    GroupMediaSlidingUpPanel mediaPanel;
    private GroupClusterSlidingUpPanel clusterPanel;
    GroupBottomChatPanel chatPanel;
    private GroupPostSlidingUpPanel postPanel;

    private GroupActionBarController actionBarController;
    private GroupDrawerPresenter drawerPresenter;
    private GroupDialogHelper dialogHelper;
    private BulletinBoardController bulletinBoardController;
    private BulletinBoardPanel bulletinBoardPanel;
    private GroupBottomSheet routeSheet;
    private GroupBottomSheet trackSheet;
    private GroupBottomSheet editSheet;
    private GroupInfoDialog infoDialog;

    private ClusterManager clusterManager;
    AttachmentHelper attachmentHelper;
    private Bundle savedState;
    GroupEventHandler eventHandler;

    private GroupBottomChatPanel.GroupBottomChatPanelListener chatPanelListener = new ChatPanelListener();

    private BulletinBoardController.Listener bulletinMinimizeListener = new BulletinBoardController.Listener() {
        @Override
        public void onMinimize() {
            // When the controller minimizes, the panel in the action bar is switched to its
            // minimized form and the board layout is made visible.
            GroupMapFragment.this.bulletinBoardPanel.setMinimize(true);
            GroupMapFragment.this.bulletinBoardLayout.setVisibility(0);
        }
    };

    private CacheStateListener cacheStateListener = new CacheStateListener() {
        @Override
        public void onStateChanged(int type, int state) {
            // Reacts to only one type and state combination, and only while the drawer is showing.
            // Any other change is ignored.
            if (type == 4 && state == 2 && GroupMapFragment.this.drawerPresenter.isShowing()) {
                GroupMapFragment.this.drawerPresenter.setState(2);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        layoutScaler = new LayoutScaler(requireContext(), 1080, 1920, 0);
        // "vibrator" is the platform's vibrator service name.
        vibrator = (Vibrator) requireActivity().getSystemService("vibrator");
        clusterManager = new ClusterManager();
        clusterManager.setRadius(20.0F);
        clusterManager.setListener(clusterListener);
        attachmentHelper = new AttachmentHelper(currentEvent);
        // The creation bundle is kept so later code can restore from it. The map views receive the
        // bundle passed to onCreateView instead.
        savedState = bundle;
        eventHandler = new GroupEventHandler(eventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        TimeLogger.Session timer = TimeLogger.start();
        // currentUser and currentGroup are dereferenced here without a check, so both must be
        // assigned before the view is built; they are reloaded before the group id and member
        // lists are read from them.
        currentUser.reload();
        currentGroup.reload();
        // Portrait is requested only when the activity is not already in portrait, which avoids a
        // redundant request.
        if (requireActivity().getRequestedOrientation() != 1) {
            requireActivity().setRequestedOrientation(1);
        }
        // Mode 0 unlocks the drawer, so it can be opened while this screen is shown.
        getDrawerLayout().setDrawerLockMode(0);
        FNActionBar bar = getFNActionBar();
        // This marks the group as current for the whole time the view exists. onDestroyView resets
        // it to null.
        accountManager.setCurrentGroupId(Long.valueOf(currentGroup.getId()));
        dataManager.addListener(dataListener);
        View view = inflater.inflate(tw.com.px.gx2.R.layout.fragment_group, group, false);
        layoutScaler.scale(view);
        mainView = (RelativeLayout) view.findViewById(tw.com.px.gx2.R.id.main_view);
        mapView = (FNMapView) view.findViewById(tw.com.px.gx2.R.id.map_group);
        // This second map is created in code rather than taken from the layout, but it gets the
        // same onCreate, onResume, onPause and onDestroy forwarding as mapView.
        mapView2 = new FNMapView(requireContext());
        pinPanel = (GroupPinSlidingUpPanel) view.findViewById(tw.com.px.gx2.R.id.pin_sliding_up_panel);
        mediaPanel = (GroupMediaSlidingUpPanel) view.findViewById(tw.com.px.gx2.R.id.media_sliding_up_panel);
        clusterPanel = (GroupClusterSlidingUpPanel) view.findViewById(tw.com.px.gx2.R.id.cluster_sliding_up_panel);
        chatPanel = (GroupBottomChatPanel) view.findViewById(tw.com.px.gx2.R.id.chat_panel);
        postPanel = (GroupPostSlidingUpPanel) view.findViewById(tw.com.px.gx2.R.id.post_sliding_up_panel);
        functionLayout = (RelativeLayout) view.findViewById(tw.com.px.gx2.R.id.rl_function);
        bulletinBoardLayout = (RelativeLayout) view.findViewById(tw.com.px.gx2.R.id.view_bulletin_board);
        positionImage = (ImageView) view.findViewById(tw.com.px.gx2.R.id.img_position);
        showAllMemberButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_show_all_member);
        positionButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_position);
        searchLocationButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_search_loc);
        mapSwitchButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_map_switch);
        audioGuideButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_audio_guide);
        autoTrackingButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_auto_tracking);
        checkInButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_check_in);
        moreButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_more);
        createButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_create);
        mapSwitchImage = (ImageView) view.findViewById(tw.com.px.gx2.R.id.img_map_switch);
        bulletinBoardImage = (FNUnreadImageView) view.findViewById(tw.com.px.gx2.R.id.img_bulletin_board);
        drawerView = (DrawerView) view.findViewById(tw.com.px.gx2.R.id.drawer_view);
        createRouteView = (CreateRouteView) view.findViewById(tw.com.px.gx2.R.id.create_route_view);
        createTrackingView = (CreateTrackingView) view.findViewById(tw.com.px.gx2.R.id.create_tracking_view);
        locationSearchView = (GroupLocationSearchView) view.findViewById(tw.com.px.gx2.R.id.searchview_search_location);
        chatButton = (FrameLayout) view.findViewById(tw.com.px.gx2.R.id.fl_chat);
        chatBadge = (FNCropTextView) view.findViewById(tw.com.px.gx2.R.id.txt_chat_new_msg);
        chatBadge.setCrop(0.5F, 0.5F, 0.5F, Path.Direction.CW);
        drawerPresenter = new GroupDrawerPresenter(this, view, layoutScaler);
        actionBarController = new GroupActionBarController(requireContext(), bar, layoutScaler);
        dialogHelper = new GroupDialogHelper(requireActivity(), layoutScaler);
        bulletinBoardPanel = new BulletinBoardPanel(requireContext());
        bulletinBoardController = new BulletinBoardController(currentUser, currentGroup, requireContext(), bar, layoutScaler);
        layoutScaler.scale(bulletinBoardPanel);
        getFNActionBar().reset();
        // The bulletin board panel lives in the action bar container and starts hidden. reset()
        // clears the container before it is added.
        getFNActionBar().getContainer().addView(bulletinBoardPanel);
        bulletinBoardPanel.setVisibility(8);
        mapSwitchImage.setImageResource(tw.com.px.gx2.R.drawable.icon_img_satellite);
        // The tag records which icon resource is showing, so it can be read back from the view.
        mapSwitchImage.setTag(Integer.valueOf(tw.com.px.gx2.R.drawable.icon_img_satellite));
        createTrackingView.setSwitchMapIcon(tw.com.px.gx2.R.drawable.icon_img_satellite);
        chatPanel.setLayoutScaler(layoutScaler);
        drawerPresenter.setData(currentUser, currentGroup);
        initFunctionViews();
        // The map views need the fragment's lifecycle calls forwarded to them, starting with
        // onCreate before getMapAsync.
        mapView.onCreate(bundle);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapController map) {
                // The map can finish loading after the fragment has been detached, so the result
                // is dropped rather than touching views or requireContext() on a fragment that is
                // no longer added.
                if (!GroupMapFragment.this.isAdded()) {
                    return;
                }
                GroupMapFragment.this.mapController = map;
                GroupMapFragment.this.initMapFunction(map);
            }
        });
        mapView2.onCreate(bundle);
        mapView2.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapController map) {
                // Same detach guard as the main map, since this callback is also asynchronous.
                if (!GroupMapFragment.this.isAdded()) {
                    return;
                }
                GroupMapFragment.this.mapController2 = map;
                MapSettings settings = map.getSettings();
                settings.setZoomControlsEnabled(false);
                settings.setCompassEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                LatLng location = GroupMapFragment.this.getCurrentLocation();
                // Fall back to a default position when no location is known yet
                LatLng target = location == null
                        ? new LatLng(25.040038, 121.560245) : location;
                // The camera is placed directly at zoom 15 on the known location or the fallback
                // point, with no animation.
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(target);
                builder.zoom(15.0F);
                CameraPosition position = builder.build();
                GroupMapFragment.this.mapController2.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            }
        });
        pinPanel.onCreate(bundle);
        postPanel.onCreate(bundle);
        pinPanel.addPanelSlideListener(pinSlideListener);
        pinPanel.setListener(pinPanelListener);
        pinPanel.setGroup(currentGroup);
        mediaPanel.addPanelSlideListener(mediaSlideListener);
        mediaPanel.setListener(mediaPanelListener);
        mediaPanel.setGroup(currentGroup);
        clusterPanel.addPanelSlideListener(clusterSlideListener);
        clusterPanel.setListener(clusterPanelListener);
        postPanel.addPanelSlideListener(postSlideListener);
        postPanel.setListener(postPanelListener);
        postPanel.setGroup(currentGroup);
        chatPanel.setGroupBottomChatPanelListener(chatPanelListener);
        positionButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        searchLocationButton.setOnClickListener(clickListener);
        showAllMemberButton.setOnClickListener(clickListener);
        mapSwitchButton.setOnClickListener(clickListener);
        bulletinBoardImage.setOnClickListener(clickListener);
        checkInButton.setOnClickListener(clickListener);
        audioGuideButton.setOnClickListener(clickListener);
        autoTrackingButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        actionBarController.setListener(actionBarListener);
        drawerPresenter.setListener(drawerListener);
        createRouteView.setListener(createRouteListener);
        createTrackingView.setListener(createTrackingListener);
        bulletinBoardController.setListener(bulletinMinimizeListener);
        bulletinBoardPanel.setListener(bulletinBoardListener);
        locationSearchView.setListener(locationSearchListener);
        GroupRepository.queryMembers(currentGroup, memberListener);
        Query.Builder queryBuilder = new Query.Builder();
        // Pins are fetched as two separate queries, split by flag, each delivered to its own
        // listener. onResume subscribes with the same two filters.
        queryBuilder.setFlag(Boolean.valueOf(false));
        Query query = queryBuilder.build();
        GroupRepository.query(currentGroup, query, pinListener);
        Query.Builder flaggedQueryBuilder = new Query.Builder();
        flaggedQueryBuilder.setFlag(Boolean.valueOf(true));
        Query flaggedQuery = flaggedQueryBuilder.build();
        GroupRepository.query(currentGroup, flaggedQuery, flaggedPinListener);
        // A null query fetches all items of each type for the group.
        GroupRepository.query(currentGroup, null, chatListener);
        GroupRepository.query(currentGroup, null, routeListener);
        GroupRepository.query(currentGroup, null, drawingListener);
        GroupRepository.query(currentGroup, null, postListener);
        ChannelService.query(currentUser, null, userListener);
        // The maps outlive the view, so when the view is rebuilt, data from earlier queries is
        // handed straight to the panels without waiting for the new results. On the first creation
        // the map is empty and this block is skipped.
        if (memberMap.size() > 0) {
            for (GroupMember member : memberMap.values()) {
                // If no member matches the current user, the panels are given no user member.
                // There is no break, so every match is applied and the last one wins.
                if (member.getId() == currentUser.getId()) {
                    pinPanel.setUserMember(member);
                    actionBarController.setUserMember(member);
                    chatPanel.setUserMember(member);
                    drawerPresenter.setUserMember(member);
                    postPanel.setUserMember(member);
                }
            }
            drawerPresenter.setMembers(memberMap.values());
            chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
            // The use flags decide whether the ordered lists or the map values feed the media
            // panel, for drawings and routes separately.
            mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        }
        // Each pending flag is set while no view exists and is consumed once here. It is reset so
        // that the action is not replayed on the next view recreation.
        if (pendingShowChat) {
            pendingShowChat = false;
            chatPanel.open();
            chatPanel.setNewMsgIndicator(false);
        }
        accountManager.addSettingsListener(settingsListener);
        accountManager.addAccountListener(accountListener);
        if (pendingShowSharingTab) {
            pendingShowSharingTab = false;
            drawerPresenter.selectTab(GroupDrawerPresenter.Tab.TAB_SHARING);
        }
        if (pendingShowMedia) {
            pendingShowMedia = false;
            mediaPanel.expandPanel();
        }
        // Restore panels that were open when the view was destroyed
        Pin pin = this.pendingPin;
        if (pin != null) {
            pinPanel.showPin(pin, memberMap.values());
            this.pendingPin = null;
            getFNActionBar().collapse();
        }
        Post post = pendingPost;
        if (post != null) {
            postPanel.showPost(post, memberMap.values());
            pendingPost = null;
            getFNActionBar().collapse();
        }
        ArrayList<Pin> points = pinList;
        if (points != null) {
            clusterPanel.showPoints(currentGroup, currentUser, points, memberMap.values());
            pinList = null;
            getFNActionBar().collapse();
        }
        // Only turns the indicator on. A group with no unread messages leaves the badge in
        // whatever state the layout gives it.
        if (currentGroup.hasUnreadMessage()) {
            chatPanel.setNewMsgIndicator(true);
            chatBadge.setVisibility(0);
        }
        settingsManager.addListener(audioListener);
        // Set last, after every panel, listener and pending state has been applied.
        viewReady = true;
        timer.log(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onDestroyView() {
        TimeLogger.Session timer = TimeLogger.start();
        getFNActionBar().reset();
        setCompassMode(false);
        // Panel contents are captured before the panels and maps are torn down below, because the
        // getters would have nothing to return afterwards.
        if (!pinPanel.isPanelHidden()) {
            pendingPin = pinPanel.getCurrentPin();
        }
        if (!postPanel.isPanelHidden()) {
            pendingPost = postPanel.getCurrentPost();
        }
        if (!clusterPanel.isPanelHidden()) {
            pinList = clusterPanel.getCurrentPoints();
        }
        MapController map = mapController;
        if (map != null) {
            // The camera position is read before destroyMap(), which ends use of the controller.
            cameraPosition = map.getCameraPosition();
            destroyMap();
        }
        pinPanel.removePanelSlideListener(pinSlideListener);
        mediaPanel.removePanelSlideListener(mediaSlideListener);
        clusterPanel.removePanelSlideListener(clusterSlideListener);
        postPanel.removePanelSlideListener(postSlideListener);
        // Clearing the current group id and removing the listeners mirrors the registrations made
        // in onCreateView, so nothing calls back into a view that no longer exists.
        accountManager.setCurrentGroupId((Long) null);
        dataManager.removeListener(dataListener);
        mapView.onDestroy();
        mapView2.onDestroy();
        pinPanel.onDestroy();
        accountManager.removeSettingsListener(settingsListener);
        accountManager.removeAccountListener(accountListener);
        if (isRouteSheetShowing()) {
            routeSheet.dismiss();
        }
        if (isInfoDialogShowing()) {
            infoDialog.dismiss();
        }
        if (isTrackSheetShowing()) {
            trackSheet.dismiss();
        }
        if (isEditSheetShowing()) {
            editSheet.dismiss();
        }
        settingsManager.removeListener(audioListener);
        timer.log(TAG, "onDestroyView");
        // super is called last so all cleanup runs while the fragment still holds its view.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        TimeLogger.Session timer = TimeLogger.start();
        getFNActionBar().removeOnLayoutChangeListener(actionBarLayoutListener);
        cacheManager.removeListener(cacheStateListener);
        // Message 1 is cancelled here and scheduled again 2.5 seconds after every resume, so it
        // only fires while the fragment is resumed.
        handler.removeMessages(1);
        saveMemberLocations();
        // Marking the group inactive runs on a TaskThread, off the calling thread. The group is
        // read when the task runs, not when it is queued.
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                GroupMapFragment.this.currentGroup.setActive(false);
            }
        }).start();
        MapController map = mapController;
        if (map != null) {
            // My-location display is switched off while paused. onResume switches it back on only
            // if location is enabled at that point.
            map.setMyLocationEnabled(false);
        }
        mapView.onPause();
        mapView2.onPause();
        pinPanel.onPause();
        timer.log(TAG, "onPause");
        // super.onPause() comes after the fragment's own teardown, the reverse of onResume, which
        // calls super first.
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume() runs before the subscriptions and listener registrations below, which
        // onPause undoes.
        super.onResume();
        TimeLogger.Session timer = TimeLogger.start();
        GroupRepository.subscribeMembers(currentGroup, memberListener);
        Query.Builder queryBuilder = new Query.Builder();
        queryBuilder.setFlag(Boolean.valueOf(false));
        Query query = queryBuilder.build();
        GroupRepository.subscribe(currentGroup, query, pinListener);
        Query.Builder flaggedQueryBuilder = new Query.Builder();
        flaggedQueryBuilder.setFlag(Boolean.valueOf(true));
        Query flaggedQuery = flaggedQueryBuilder.build();
        GroupRepository.subscribe(currentGroup, flaggedQuery, flaggedPinListener);
        GroupRepository.subscribe(currentGroup, null, chatListener);
        GroupRepository.subscribe(currentGroup, null, routeListener);
        GroupRepository.subscribe(currentGroup, null, drawingListener);
        GroupRepository.subscribe(currentGroup, null, postListener);
        getFNActionBar().addOnLayoutChangeListener(actionBarLayoutListener);
        dataManager.refresh();
        // The cache listener and the action bar layout listener are registered only between resume
        // and pause.
        cacheManager.addListener(cacheStateListener);
        mapView.onResume();
        mapView2.onResume();
        pinPanel.onResume();
        // The controller is null until the map callback runs, so a resume that comes before the
        // map is ready leaves my-location off.
        if (mapController != null && isLocationEnabled()) {
            mapController.setMyLocationEnabled(true);
        }
        handler.sendEmptyMessageDelayed(1, 2500L);
        timer.log(TAG, "onResume");
    }
}
