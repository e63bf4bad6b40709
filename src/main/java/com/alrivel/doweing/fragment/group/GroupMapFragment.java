package com.alrivel.doweing.fragment.group;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alrivel.doweing.MainActivity;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.actionbar.BulletinBoardBar;
import com.alrivel.doweing.audio.AudioController;
import com.alrivel.doweing.audio.DataCache;
import com.alrivel.doweing.audio.SettingsStore;
import com.alrivel.doweing.audio.callback.SharingCallback;
import com.alrivel.doweing.audio.entity.SharingItem;
import com.alrivel.doweing.audio.listener.CountChangeListener;
import com.alrivel.doweing.audio.listener.DisplayCache;
import com.alrivel.doweing.audio.listener.RouteSaveCallback;
import com.alrivel.doweing.base.BaseFragment;
import com.alrivel.doweing.base.bulletin.BulletinAdapter;
import com.alrivel.doweing.base.media.FilterDialog;
import com.alrivel.doweing.base.media.ListItem;
import com.alrivel.doweing.ui.pin.field.GroupDownloader;
import com.alrivel.doweing.base.post.PostViewer;
import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.fragment.group.adapter.FilterItem;
import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.fragment.group.geofence.DrawingStore;
import com.alrivel.doweing.fragment.group.overlay.ClusterMember;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsRenderer;
import com.alrivel.doweing.fragment.group.overlay.ClusterPinsView;
import com.alrivel.doweing.fragment.group.pins.PinItem;
import com.alrivel.doweing.fragment.group.pins.PinManager;
import com.alrivel.doweing.fragment.group.selection.FeatureSelection;
import com.alrivel.doweing.fragment.group.view.AudioGuidePanel;
import com.alrivel.doweing.fragment.group.view.CheckInPanel;
import com.alrivel.doweing.fragment.group.view.CreateRouteView;
import com.alrivel.doweing.fragment.group.view.CreateTrackingView;
import com.alrivel.doweing.fragment.group.view.DismissibleView;
import com.alrivel.doweing.fragment.group.view.GroupCardView;
import com.alrivel.doweing.fragment.group.view.GroupDialogView;
import com.alrivel.doweing.fragment.group.view.GroupViewFactory;
import com.alrivel.doweing.fragment.group.view.MarkerView;
import com.alrivel.doweing.gps.LocationTracker;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.manager.record.DisplayRecord;
import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.model.Audio;
import com.alrivel.doweing.model.BackgroundTask;
import com.alrivel.doweing.model.ChannelService;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.CheckInPin;
import com.alrivel.doweing.model.Constants;
import com.alrivel.doweing.model.Constants.ContentType;
import com.alrivel.doweing.model.Constants.GroupType;
import com.alrivel.doweing.model.Constants.ItemType;
import com.alrivel.doweing.model.Constants.PinType;
import com.alrivel.doweing.model.Constants.ResultCode;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.DrawingElement;
import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.model.DrawingRemover;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupLoader;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.GroupSync;
import com.alrivel.doweing.model.MemberLocation;
import com.alrivel.doweing.model.Picture;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PinCard;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.PostLoader;
import com.alrivel.doweing.model.PostSender;
import com.alrivel.doweing.model.RealtimeManager;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.RouteRemover;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.User;
import com.alrivel.doweing.model.Video;
import com.alrivel.doweing.model.callback.ChatsCallback;
import com.alrivel.doweing.model.callback.DownloadCallback;
import com.alrivel.doweing.model.callback.ItemCallback;
import com.alrivel.doweing.model.callback.DrawingsCallback;
import com.alrivel.doweing.model.callback.PinsCallback;
import com.alrivel.doweing.model.callback.PostsCallback;
import com.alrivel.doweing.model.callback.ResultCallback;
import com.alrivel.doweing.model.callback.RoutesCallback;
import com.alrivel.doweing.model.listener.RealtimeListener;
import com.alrivel.doweing.model.query.DrawingQuery;
import com.alrivel.doweing.model.query.ObserverOptions;
import com.alrivel.doweing.model.query.Options;
import com.alrivel.doweing.model.query.PinQuery;
import com.alrivel.doweing.model.query.RouteQuery;
import com.alrivel.doweing.notification.NotificationAction;
import com.alrivel.doweing.notification.NotificationManager;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.base.FragmentNavigator;
import com.alrivel.doweing.util.ConnectionReceiver;
import com.alrivel.doweing.util.ConsoleLog;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.voice.GroupFileManager;
import com.alrivel.doweing.voice.VoiceRecordListener;
import com.alrivel.doweing.widget.AlertUtils;
import com.alrivel.doweing.widget.BadgeView;
import com.alrivel.doweing.widget.DrawerView;
import com.alrivel.doweing.widget.FNActionBar;
import com.alrivel.doweing.widget.FNAlert.FNAlertDialog;
import com.alrivel.doweing.widget.FNCropTextView;
import com.alrivel.doweing.widget.FNUnreadImageView;
import com.alrivel.doweing.widget.KeyedCache;
import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.ToastHelper;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout.PanelState;
import com.zenlavik.fnmapkit.CameraUpdate;
import com.zenlavik.fnmapkit.CameraUpdateFactory;
import com.zenlavik.fnmapkit.FNMapView;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.MapUiSettings;
import com.zenlavik.fnmapkit.GeoUtils;
import com.zenlavik.fnmapkit.OnMapReadyCallback;
import com.zenlavik.fnmapkit.Projection;
import com.zenlavik.fnmapkit.cluster.Cluster;
import com.zenlavik.fnmapkit.cluster.ClusterManager;
import com.zenlavik.fnmapkit.model.CameraPosition;
import com.zenlavik.fnmapkit.model.GeoPolyline;
import com.zenlavik.fnmapkit.model.BitmapDescriptorFactory;
import com.zenlavik.fnmapkit.model.GroundOverlayOptions;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.LatLngBounds;
import com.zenlavik.fnmapkit.model.MapOverlay;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.zenlavik.fnmapkit.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import tw.com.px.gx2.R;

/**
 * Holds the state of the group map screen: lookup maps keyed by id, panels and containers, and
 * flags for the map and view. Every collection field starts empty rather than null, so lookups and
 * loops work before any data arrives.
 */
public class GroupMapFragment extends BaseFragment {
	/**
	 * Taken from the class name, so renaming the class also changes this tag string.
	 */
	static final String TAG = GroupMapFragment.class.getSimpleName();
    /**
     * Fields without a modifier are package-private: any class in this package can read or replace
     * them, so changing their meaning reaches beyond this file.
     */
    MapController mapController;
    private ImageView imageView;

	private FNMapView mapView;

    /**
     * Data related.
     */
	User currentUser;
    Group2 currentGroup;
	private PinManager markerManager;
	GroupDownloader voiceState;
	private ActionBarHelper memberPanel;
	GroupBottomChatPanel chatPanel;
	GroupMediaSlidingUpPanel mediaPanel;
	private GroupCardView infoDialog;
    BadgeView routeDialog;
    FeatureSelection featureSelection;
    private BulletinBoardBar bulletinBoardPanel;

	private GroupLocationSearchView locationSearchView;
	private GroupPinSlidingUpPanel pinPanel;
	private GroupClusterSlidingUpPanel clusterPanel;
	private GroupPostSlidingUpPanel postPanel;
	private GroupDialogView checkInPanel;
	private GroupDialogView audioGuidePanel;
	private GroupDialogView speedCamPanel;
	private ScreenScaler screenScaler;
    private BulletinAdapter bulletinAdapter;

    private ImageView checkInIcon;
    private FrameLayout audioGuideLayout;

	private FNUnreadImageView bulletinBoardImage;
	private BadgeView loadingDialog;
	FNCropTextView chatBadge;

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
    private Vibrator vibrator;

	private FrameLayout chatContainer;
	private FrameLayout autoTrackingContainer;
	private FrameLayout chatLayout;
    private ClusterPinsView memberLayer;
	private FrameLayout drawingLayout;

	/**
	 * Each shared instance is fetched once, when this fragment object is constructed; a newly
	 * constructed fragment fetches them again.
	 */
	private RealtimeManager dataManager = RealtimeManager.getInstance();
	private SettingsStore settingsStore = SettingsStore.getInstance();
	private LocationTracker gpsManager = LocationTracker.getInstance();
    ImageLoader imageLoader = ImageLoader.getInstance();
	private DataCache cacheManager = DataCache.getInstance();
	private GroupViewFactory viewFactory = GroupViewFactory.getInstance();
	private NotificationManager notificationHelper = NotificationManager.getInstance();
	private AudioController audioController = AudioController.getInstance();
	GroupFileManager groupFileManager = GroupFileManager.getInstance();

    private Attachment currentEvent;
	private Pin pendingPin;
	private ArrayList<Pin> pinList;
	private Post pendingPost;

	private MapOverlay routeMarker;
	private Route editingRoute;

    private GroupPageController pageController;

    /**
     * Components
     */
    private DrawingController drawingController;
	private CreateRouteView createRouteView;
	private CreateTrackingView createTrackingView;
	private boolean isFromLink;
	private boolean isFromInvite;

	private Bundle savedState;
	private View contentView;

	/**
	 * Every map here is keyed by a boxed Long id. Putting an id that is already present replaces
	 * the earlier value, so each id holds at most one entry, and looking up an absent id returns
	 * null.
	 */
	HashMap<Long, GroupMember> memberMap = new HashMap<Long, GroupMember>();
	HashMap<Long, Pin> pinsById = new HashMap<Long, Pin>();
	HashMap<Long, Chat> chatMap = new HashMap<Long, Chat>();

    /**
     * Bulletin board內容
     */
	private HashMap<Long, Chat> bulletinById = new HashMap<Long, Chat>();


    /**
     * Source data keyed by id. The overlay maps below hold only what is drawn on the map right
     * now, and a non-null lookup there means "already drawn".
     */
	HashMap<Long, Drawing> drawingMap = new HashMap<Long, Drawing>();
	HashMap<Long, Route> routesById = new HashMap<Long, Route>();
	HashMap<Long, Post> postsById = new HashMap<>();
    /**
     * Used in place of routesById.values() only while useRouteList is set.
     */
	ArrayList<Route> routeList = new ArrayList<Route>();
	private ArrayList<Attachment> chatList = new ArrayList<Attachment>();
    private HashMap<Long, Group2> channelsById = new HashMap<>();

    /**
     * Keyed by member id; the tracking view looks up the current user's id here.
     */
    private HashMap<Long, ClusterMember> memberMarkers = new HashMap<>();
	private HashMap<Long, ClusterMember> displayedMembers = new HashMap<>();
    /**
     * Keyed by pin id; used to avoid adding a second marker for the same pin.
     */
	private HashMap<Long, ClusterMember> pinMarkers = new HashMap<Long, ClusterMember>();
    private HashMap<Long, MapOverlay> drawingOverlays = new HashMap<Long, MapOverlay>();

    /**
     * Each route id maps to the list of polylines drawn for that route.
     */
	private KeyedCache<Long, GeoPolyline> routeOverlays = new KeyedCache<Long, GeoPolyline>();

    // Last known location of each member, keyed by user id
	private HashMap<Long, MemberLocation> fadingStates = new HashMap<Long, MemberLocation>();

	/**
	 * Unstarted placeholder threads, so these fields are not null from construction; isAlive()
	 * returns false on them until a started thread is assigned.
	 */
	private Thread clusterThread = new Thread();
	private Thread memberClusterThread = new Thread();

	private ArrayList<PinItem> groupMemberItems = new ArrayList<PinItem>();

    /**
     * A non-empty list makes the audio guide layout visible in view mode.
     */
	private ArrayList<PinItem> drawingList = new ArrayList<PinItem>();

	private boolean isMapAnimating = false;

    /**
     * Bit field of display modes, starting with only bit 0 set. Bulletin handling tests bits 1 to
     * 4 (mask 0x1e) to decide whether a new bulletin may expand the board.
     */
	int displayMode = 1;
    private boolean blinkVisible = false;
    // Makes the first layout pass update the margin even when the bottom edge is unchanged
    private boolean firstLayout = true;
	private boolean isFilterActive = false;
    private boolean isTracking = false;

    /**
     * When true, the ordered lists are passed to the media panel instead of the map values.
     */
	boolean useRouteList = false;
    /**
     * 記錄是以 drawingList2 作為標示顯示清單
     */
	boolean useDrawingList = false;
    private boolean drawingLayerEnabled = false;

    //<editor-fold desc="View behavior">
    private boolean isAnimating = false;

	/**
	 * These ids start null until set. Unboxing one into a long while it is still null throws
	 * NullPointerException, so null checks must come first.
	 */
	private Long pendingPinId = null;
	private Long memberIdArg = null;
    private Long mediaIdArg = null;
    private Long noteIdArg = null;
    /**
     * Set when recording starts and cleared on cancel or after the route is saved.
     */
	private Group activeTracking = null;

    /**
     * A count above zero turns on the new-approval indicator in the action bar.
     */
	private int expectantCount = 0;
    private CameraPosition cameraPosition;
    private boolean cameraAnimating = false;
    ClusterMember overlay;
    private ClusterPinsView pinLayer;

    private RelativeLayout functionLayout;
    /**
     * Used in place of drawingMap.values() only while useDrawingList is set.
     */
    ArrayList<Drawing> drawingList2 = new ArrayList<>();

    private Post pendingRoute;

    private static final int FADE_MSG_BLINK = 1;

    /**
     * Map view components.
     */
    DrawerView drawerView;

    private FNMapView speedCamMapView;

    /**
     * Set when the cluster panel should be shown again after the panel that covered it is hidden.
     */
    private boolean clusterExpanded;
    /**
     * Set when the media panel should be reopened once the current panel is hidden.
     */
    private boolean isNewRoute;

    private GroupBottomChatPanel.ChatPanelListener chatPanelListener = new BottomPanelListener(GroupMapFragment.this);
    private FrameLayout bottomFrame;
    private FrameLayout checkInLayout;
    /**
     * Stays null until settings or details mode first shows the editable title. From then on it
     * holds the user's edits.
     */
    private String routeTitle;
    private MapController speedCamMapController;

    HashMap<Long, Pin> pendingPins = new HashMap<>();

    private boolean viewReady = true;
    private boolean pendingShowChat;
    private boolean pendingShowSharingTab;
    private boolean pendingShowMedia;
    private RelativeLayout bulletinBoardLayout;
    private FrameLayout showAllMemberButton;
    private FrameLayout positionButton;
    private FrameLayout searchLocationButton;
    private FrameLayout mapSwitchButton;
    private FrameLayout moreButton;
    private FrameLayout createButton;


    /**
     * Which kind of group object the object chooser lists.
     */
    public enum ChooseType {
        PIN, ROUTE, DRAWING
    }

    /**
     * One photo handed to uploadMedia. Flag and item are fixed at creation, and caption can be set
     * later.
     */
    private static class PendingMedia {
        String caption;
        final boolean flag;
        final Attachment item;

        PendingMedia(boolean flag, Attachment item) {
            this.flag = flag;
            this.item = item;
        }
    }

    /**
     * Every callback except onReconnected returns early when the fragment is not added, so it never
     * touches panels or views that are not attached. onMemberLocationChanged still records the
     * location before that check.
     */
    private RealtimeListener dataListener = new RealtimeListener() {
        @Override
        public void onReconnected() {
            // On every connect, members and all item kinds are requested again. Tracks and
            // clusters come from the same load call and differ only by the adhoc flag, which is
            // false for tracks and true for clusters. The other loads pass no options.
            PostSender.loadMembers(currentGroup, memberLoadCallback);

            ObserverOptions.ObserverOptionsBuilder adhocBuilder = new ObserverOptions.ObserverOptionsBuilder();
            adhocBuilder.setAdhoc(false);
            ObserverOptions optionsAdhoc = adhocBuilder.build();
            PostSender.load(currentGroup, optionsAdhoc, trackLoadCallback);

            ObserverOptions.ObserverOptionsBuilder builder = new ObserverOptions.ObserverOptionsBuilder();
            builder.setAdhoc(true);
            ObserverOptions options = builder.build();
            PostSender.load(currentGroup, options, clusterLoadCallback);

            PostSender.load(currentGroup, null, pinLoadCallback);
            PostSender.load(currentGroup, null, mediaLoadCallback);
            PostSender.load(currentGroup, null, trackListLoadCallback);
            PostSender.load(currentGroup, null, postLoadCallback);
        }

        @Override
        public void onUserSubscribed(long groupId, long userId) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (memberPanel.isShowing())
                memberPanel.setMembers(currentGroup, memberMap.values());
            pageController.setMembers(memberMap.values());

            GroupMember member = memberMap.get(userId);

            if (member != null) {
                MemberLocation location = member.getLocation();
                if (location != null)
                    addMemberMarker(member, location, true);
            } else {
                // An unknown user triggers a member reload only when members have already been
                // loaded. Before the first load finishes, the load started in onReconnected will
                // bring them in.
                if (memberMap.size() > 0)
                    PostSender.loadMembers(currentGroup, memberLoadCallback);
            }

            updateTitle();
        }

        @Override
        public void onUsersAlreadySubscribed(long groupId, long[] userIds) {
            Logger2.trace();
            if (!isAdded())
                return;

            Logger2.Timer timing = Logger2.startTimer();

            if (memberPanel.isShowing())
                memberPanel.setMembers(currentGroup, memberMap.values());
            pageController.setMembers(memberMap.values());

            boolean needLoadMember = false;

            // Markers are added with the flag set to false for each user, and clusters are rebuilt
            // once after the loop instead of once per user. Any unknown user causes a single
            // member reload at the end.
            for (long userId : userIds) {
                GroupMember member = memberMap.get(userId);
                if (member != null) {
                    MemberLocation location = member.getLocation();
                    if (location != null)
                        addMemberMarker(member, location, false);
                } else
                    needLoadMember = true;
            }

            updateMemberClusters();

            // Same rule as for one user: reload only when the member map is not empty.
            if (needLoadMember && memberMap.size() > 0)
                PostSender.loadMembers(currentGroup, memberLoadCallback);

            updateTitle();

            timing.log(TAG, "onUsersOnlineInit: userSize: " + userIds.length);
        }

        @Override
        public void onUserUnsubscribed(long groupId, long userId) {

            Logger2.trace();
            if (!isAdded())
                return;

            // An offline user's last known location is forgotten, so it is not reused when the
            // user comes back online.
            fadingStates.remove(userId);

            if (memberPanel.isShowing())
                memberPanel.setMembers(currentGroup, memberMap.values());
            pageController.setMembers(memberMap.values());

            GroupMember member = memberMap.get(userId);

            if (member != null)
                removeMemberMarker(member, true);

            updateTitle();
        }

        @Override
        public void onPinAdded(long groupId, Pin pin) {
            Logger2.trace();
            if (!isAdded())
                return;

            Logger2.trace();
            addPin(pin, true, true, true);

            // The media panel always gets the whole data set. The two flags choose whether
            // drawings and routes come from the ordered lists or from the map values. The same
            // full refresh follows every add, change or remove below.
            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onPinUpdated(long groupId, Pin pin) {

            Logger2.trace();
            if (!isAdded())
                return;

            Logger2.trace();
            // An existing marker is moved to the new position, or removed when the pin became
            // hidden or lost its position. The pin is then added again with its own visibility.
            if (pinMarkers.get(pin.getId()) != null) {
                if (pin.isHidden() || pin.getPosition() == null) {
                    removePinMarker(pin, true);
                } else {
                    updatePinMarker(pin, pin.getPosition(), true, true);
                }
            }
            addPin(pin, !pin.isHidden(), true, true);
            refreshPinItem(pin);
            markerManager.updatePin(pin);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );

            // The open pin panel is refreshed only while shown. It may show a pin other than the
            // changed one; the panel receives the changed pin.
            if (!pinPanel.isHidden()) {
                pinPanel.updateMembers(pin, memberMap.values());
                pinPanel.refreshCheckInList();
            }
        }

        @Override
        public void onPinRemoved(long groupId, Pin pin) {

            Logger2.trace();
            if (!isAdded())
                return;

            removePin(pin, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onChatAdded(long groupId, Chat chat) {

            Logger2.trace();
            if (!isAdded())
                return;

            if (chat.isBulletin()) {

                // Expand the bulletin board only when no other display mode bit (0x1e) is set
                boolean isExpand = (displayMode & 0x1e) == 0;

                // Keyed by chat id, so a repeated bulletin replaces the earlier entry instead of
                // adding a second one.
                bulletinById.put(chat.getId(), chat);

                updateTitle();

                // Expanding shows the board and hides the second bottom layout at the same time.
                if (isExpand) {
                    bulletinBoardPanel.setMinimize(false);
                    bulletinBoardPanel.setVisibility(View.VISIBLE);
                    functionLayout.setVisibility(View.GONE);
                }
            } else {
                // The user's own chats are not added here and do not raise the new-message badge.
                if (chat.getUserId() != currentUser.getId()) {
                    ContentType contentType = chat.getContentType();
                    // Only text and sent picture, audio and video chats count as history items.
                    // All other content types are added with the flag false.
                    boolean isHistoryItem = contentType == ContentType.TEXT
                            || contentType == ContentType.PICTURE_SEND
                            || contentType == ContentType.AUDIO_SEND
                            || contentType == ContentType.VIDEO_SEND;
                    addChat(chat, isHistoryItem);

                    chatPanel.setData(
                            memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
                    );

                    chatPanel.setNewMsgIndicator(true);
                    chatBadge.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onChatUpdated(long groupId, Chat chat) {

            Logger2.trace();
            if (!isAdded())
                return;

            if (chat.isBulletin()) {

                // The stored bulletin with this id is replaced by the changed one. Non-bulletin
                // chat changes are ignored.
                bulletinById.remove(chat.getId());
                bulletinById.put(chat.getId(), chat);

                updateTitle();
            }
        }

        @Override
        public void onChatRemoved(long groupId, Chat chat) {

            Logger2.trace();
            if (!isAdded())
                return;

            if (chat.isBulletin()) {

                bulletinById.remove(chat.getId());

                updateTitle();

                // When the last bulletin is gone, the board is refreshed empty: it is hidden, the
                // second bottom layout is shown again and the adapter is emptied.
                if (bulletinById.size() == 0) {
                    refreshBulletinView(new ArrayList<Chat>());
                }
            }
        }

        @Override
        public void onRouteAdded(long groupId, Route route) {

            Logger2.trace();
            if (!isAdded())
                return;

            updateRoute(route, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onRouteUpdated(long groupId, Route route) {

            Logger2.trace();
            if (!isAdded())
                return;

            // Changed routes, like changed drawings, are removed and added again rather than
            // edited in place.
            removeRoute(route);
            updateRoute(route, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onRouteRemoved(long groupId, Route route) {

            Logger2.trace();
            if (!isAdded())
                return;

            removeRoute(route);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onDrawingAdded(long groupId, Drawing drawing) {
            Logger2.trace();
            if (!isAdded())
                return;

            addDrawing(drawing, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onDrawingUpdated(long groupId, Drawing drawing) {

            Logger2.trace();
            if (!isAdded())
                return;

            removeDrawing(drawing);
            addDrawing(drawing, false, true);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onDrawingRemoved(long groupId, Drawing drawing) {

            Logger2.trace();
            if (!isAdded())
                return;

            removeDrawing(drawing);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onPostAdded(long groupId, Post post) {

            Logger2.trace();
            if (!isAdded())
                return;

            addPost(post);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onPostUpdated(long groupId, Post post) {

            Logger2.trace();
            if (!isAdded())
                return;

            replacePost(post);

            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );

            if (!postPanel.isHidden()) {
                postPanel.setPost(post, memberMap.values());
                postPanel.bindPostHeader(post, memberMap.values());
            }
        }

        @Override
        public void onPostRemoved(long groupId, Post post) {

            Logger2.trace();
            if (!isAdded())
                return;

            removePost(post);
            mediaPanel.setData(
                    currentUser,
                    pinsById.values(),
                    useDrawingList ? drawingList2 : drawingMap.values(),
                    useRouteList ? routeList : routesById.values(),
                    postsById.values(),
                    memberMap.values()
            );
            chatPanel.setData(
                    memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
            );
        }

        @Override
        public void onCommentAdded(long groupId, PostComment comment) {
            Logger2.trace();
            if (!isAdded())
                return;

            // The comment count is raised only on a pin or post already held in the maps. Comments
            // for unknown ids and for other item types are dropped.
            if (comment.getTargetType() == ItemType.POINT) {
                Pin pin = pinsById.get(comment.getTargetId());
                if (pin != null) {
                    Logger2.trace();
                    mediaPanel.setData(
                            currentUser,
                            pinsById.values(),
                            useDrawingList ? drawingList2 : drawingMap.values(),
                            useRouteList ? routeList : routesById.values(),
                            postsById.values(),
                            memberMap.values()
                    );
                    chatPanel.setData(
                            memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
                    );

                    if (!pinPanel.isHidden()) {
                        pinPanel.updateMembers(pin, memberMap.values());
                        pinPanel.updatePinDetails(pin, memberMap.values());
                        pinPanel.refreshCheckInList();
                    }

                    // The check-in sheet is refreshed only for check-in pins and only while the
                    // sheet is showing.
                    if (pin.getPinType() == PinType.CHECK_IN
                            && isRouteSheetShowing())
                        ((CheckInPanel) checkInPanel).refresh();

                    // The info dialog is refreshed only when it is showing this same pin, matched
                    // by id.
                    if (infoDialog != null
                            && infoDialog.isShowing()
                            && infoDialog.getPin() != null
                            && infoDialog.getPin().getId() == pin.getId())
                        infoDialog.refresh();
                }
            } else if (comment.getTargetType() == ItemType.POST) {
                Post post = postsById.get(comment.getTargetId());
                if (post != null) {

                    mediaPanel.setData(
                            currentUser,
                            pinsById.values(),
                            useDrawingList ? drawingList2 : drawingMap.values(),
                            useRouteList ? routeList : routesById.values(),
                            postsById.values(),
                            memberMap.values()
                    );
                    chatPanel.setData(
                            memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById
                    );

                    if (!postPanel.isHidden()) {
                        postPanel.setPost(post, memberMap.values());
                        postPanel.bindPostHeader(post, memberMap.values());
                    }
                }
            }
        }

        @Override
        public Long[] getGroupIds() {
            // The subscription covers only the current group. Returning null for user ids adds no
            // per-user subscription.
            return new Long[]{currentGroup.getId()};
        }

        protected Long[] getUserIds() {
            return null;
        }

        @Override
        public void onMemberLocationChanged(long groupId, long userId, MemberLocation memberLocation) {

            Logger2.trace();
            // A location without a valid speed only replaces one that also lacks it
            if (memberLocation.getSpeed() >= 0)
                fadingStates.put(userId, memberLocation);
            else {
                // With no stored location, a location without a valid speed is not stored at all.
                // With a stored one that lacks speed, the stored one is kept.
                MemberLocation oldLocation = fadingStates.get(userId);
                if (oldLocation != null && oldLocation.getSpeed() >= 0)
                    fadingStates.put(userId, memberLocation);
            }

            if (!isAdded())
                return;

            // Locations of users not in the member map are kept in fadingStates but are not drawn.
            GroupMember member = memberMap.get(userId);
            if (member == null)
                return;

            updateMemberLocation(member, memberLocation);

            // Only the current user's own location changes distances, so only then are the
            // distance-based panels refreshed.
            if (userId == currentUser.getId()) {
                if (!pinPanel.isHidden()) {
                    pinPanel.updateMembers(
                            pinPanel.getCurrentPin(),
                            pinPanel.getMembers()
                    );
                    pinPanel.updateDistanceAndSpeed(pinPanel.getCurrentPin(), memberMap.values());
                    pinPanel.updatePinDetails(pinPanel.getCurrentPin(), memberMap.values());
                }

                // Only longitude, latitude and speed are copied. The provider name is empty and
                // every other field keeps its default value.
                Location location = new Location("");
                location.setLongitude(memberLocation.getLongitude());
                location.setLatitude(memberLocation.getLatitude());
                location.setSpeed(memberLocation.getSpeed());

                markerManager.updateMyLocation(location);

                if (!mediaPanel.isHidden())
                    mediaPanel.refreshMainList();

                if (!clusterPanel.isHidden())
                    clusterPanel.refreshDistances();
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener pinSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    getActionBar().show();
                    // Follow-up actions run only once every other panel is also hidden, so closing
                    // one panel while another is open does not reset editing.
                    if (postPanel.isHidden() && mediaPanel.isHidden() && clusterPanel.isHidden()) {
                        // A pending cluster reopen wins over a pending new route. Each flag is
                        // cleared before its panel is shown so the next HIDDEN event does not
                        // repeat the action.
                        if (clusterExpanded) {
                            clusterExpanded = false;
                            clusterPanel.showPanel();
                        } else if (isNewRoute) {
                            isNewRoute = false;
                            mediaPanel.showPanel();
                        } else {
                            clearEditing();
                        }
                    }
                    break;

                case EXPANDED:
                case ANCHORED:
                    getActionBar().hide();
                    break;

                case DRAGGING:
                    break;

                default:
                    getActionBar().show();
                    break;
            }
        }
    };

    // Toggles the blink state of fading members and redraws those whose state changed
    Handler blinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_MSG_BLINK) {
                blinkVisible = !blinkVisible;
                if (memberLayer != null) {
                    // Iterates over a copy because finished entries are removed from fadingStates
                    // inside the loop; removing while iterating the live map would throw
                    // ConcurrentModificationException.
                    for (Map.Entry<Long, MemberLocation> entry : new HashMap<>(fadingStates).entrySet()) {
                        long id = entry.getKey();
                        ClusterMember member = memberMarkers.get(id);
                        float alpha = entry.getValue().getAlpha();
                        // Entries with no marker in memberMarkers are skipped and stay in
                        // fadingStates, so they are checked again on the next tick.
                        if (member != null) {
                            boolean isVisible = blinkVisible;
                            // A negative alpha marks a finished fade: the entry is dropped for
                            // good and the marker is forced invisible regardless of the blink
                            // phase.
                            if (alpha < 0f) {
                                fadingStates.remove(id);
                                isVisible = false;
                            }

                            // Compared before setState so that only markers whose alpha or
                            // visibility actually changed are redrawn on the layer.
                            boolean isDirty = member.getAlpha() != alpha || member.isVisible() != isVisible;
                            member.setState(alpha, isVisible);
                            if (isDirty)
                                memberLayer.refreshMember(member);
                        }
                    }
                }
                // Clearing pending ticks first keeps exactly one blink message queued, so repeated
                // triggers cannot speed up the 2500 ms cycle.
                removeMessages(FADE_MSG_BLINK);
                sendEmptyMessageDelayed(FADE_MSG_BLINK, 2500);
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener mediaSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    // Unlike the pin and cluster panels, ANCHORED is not listed here and falls to
                    // the default, so the action bar stays shown while this panel is anchored.
                    getActionBar().show();
                    // While a new route is pending, editing state is kept because another panel's
                    // HIDDEN handler will reopen this panel.
                    if (!isNewRoute) {
                        clearEditing();
                    }
                    break;

                case EXPANDED:
                    getActionBar().hide();
                    break;

                case DRAGGING:
                    break;

                default:
                    getActionBar().show();
                    break;
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener routeSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            // Only HIDDEN is handled and the map controls are never touched, so their visibility
            // stays as the other panels last set it.
            switch (newState) {
                case HIDDEN:
                    if (isNewRoute) {
                        isNewRoute = false;
                        mediaPanel.showPanel();
                    } else if (!clusterExpanded) {
                        clearEditing();
                    }
                    break;
            }
        }
    };

    private SlidingPanelLayout.PanelSlideListener clusterSlideListener = new SlidingPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingPanelLayout.PanelState previousState, SlidingPanelLayout.PanelState newState) {
            switch (newState) {
                case HIDDEN:
                    getActionBar().show();
                    // Checking clusterPanel.isHidden() here is always true, since this panel
                    // itself just became hidden. Unlike the pin panel, this path never calls
                    // clearEditing.
                    if (pinPanel.isHidden() && mediaPanel.isHidden() && clusterPanel.isHidden()) {
                        if (clusterExpanded) {
                            clusterExpanded = false;
                            clusterPanel.showPanel();
                        } else if (isNewRoute) {
                            isNewRoute = false;
                            mediaPanel.showPanel();
                        }
                    }
                    break;

                case EXPANDED:
                case ANCHORED:
                    getActionBar().hide();
                    break;

                case DRAGGING:
                    break;

                default:
                    getActionBar().show();
                    break;
            }
        }
    };

    private GroupPinSlidingUpPanel.PinListener pinListener = new GroupPinSlidingUpPanel.PinListener() {

        @Override
        public float getSpeed(long id) {
            return GroupViewFactory.getSpeed(fadingStates, id);
        }

        @Override
        public void onCheckIn(Pin pin, PostComment comment) {
            GroupMember member = memberMap.get(comment.getUserId());
            String memberName = member != null ? member.getName() : "";
            // The tracking message embeds the author's name (empty when the author is not in
            // memberMap) and the pin id in brackets.
            startTrackingLoad(currentGroup.getId(), comment.getUserId(), memberName + " 在「" + pin.getTitle() + "」手動簽到 [" + pin.getId() + "]");
        }

        @Override
        public void onMediaClick(GroupPinSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment selected) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            // Stays -1 when selected matches no attachment, including when it is null.
            int selectedIndex = -1;
            ArrayList<ListItem> list = new ArrayList<>();

            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];

                String userName = null;
                User user = User.findById(pin.getUserId());
                if (user != null) {
                    userName = user.getName();
                }

                String time = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm");
                // Position is one-based, e.g. the third of five attachments gets the suffix
                // "(3/5)".
                String title = time + " (" + (i + 1) + "/" + attachments.length + ")";

                list.add(new ListItem(i, userName, title, pin.getTitle(), pin.getPosition(), attachment, false));
                if (attachment.equals(selected))
                    selectedIndex = i;
            }

            // The boolean tells the dialog whether the pin belongs to the group currently shown.
            FilterDialog.show(selectedIndex, currentGroup, pin.getGroupId() == currentGroup.getId(), list.toArray(new ListItem[0]));
        }

        @Override
        public void onDelete(GroupPinSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // The result arrives asynchronously, so every callback checks
                            // isAdded() before touching views or calling requireContext().
                            GroupSync.deletePin(pin, new ResultCallback<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin pin) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (error == null) {
                                        // Uses the pin returned by the callback, which shadows the
                                        // pin captured from the dialog.
                                        GroupMapFragment.this.removePin(pin, true);
                                        // Both panels are rebuilt from the maps after removePin,
                                        // so they no longer list the deleted pin. The use*List
                                        // flags choose between the ordered lists and the map
                                        // values.
                                        GroupMapFragment.this.mediaPanel.setData(currentUser, pinsById.values(),
                                                useDrawingList ? drawingList2 : drawingMap.values(),
                                                useRouteList ? routeList : routesById.values(),
                                                postsById.values(), memberMap.values());
                                        GroupMapFragment.this.chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                        // The pin panel is closed only when it is showing the
                                        // deleted pin. Its HIDDEN handler may then reopen the
                                        // cluster or media panel.
                                        if (!pinPanel.isHidden() && GroupMapFragment.this.pinPanel.getCurrentPin() != null && GroupMapFragment.this.pinPanel.getCurrentPin().equals(pin)) {
                                            GroupMapFragment.this.pinPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onDeleteComment(GroupPinSlidingUpPanel panel, final Pin pin, PostComment comment) {

            GroupSync.deleteComment(pin, comment, new ItemCallback<Pin, PostComment>() {
                @Override
                public void onResult(ApiError error, final Pin pin, final PostComment postComment) {

                    if (!isAdded()) {
                        return;
                    }

                    if (error == null) {
                        // Refreshes the panel's comment list for the returned pin instead of
                        // reloading the whole group.
                        GroupMapFragment.this.pinPanel.updateMembers(pin, memberMap.values());

                        AlertUtils.showMessage(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }

        @Override
        public boolean onLinkClick(GroupPinSlidingUpPanel panel, final Pin pin, final String message, boolean report) {
            Logger2.trace();

            // Returns false without sending when the fragment is detached or the message is empty.
            // True means a request was started, not that it succeeded.
            if (!isAdded() || message.length() == 0)
                return false;

            // Reports go through the speed-camera report flow. Plain comments are posted with
            // GroupSync.addComment.
            if (report) {
                GroupViewFactory.showSpeedCamReport(requireContext(), pin, message, new GroupViewFactory.ReportCallback() {
                    @Override
                    public void onReported(Pin pin, PostComment comment) {
                        Logger2.trace();

                        GroupMapFragment.this.pinPanel.updateMembers(pin, memberMap.values());
                        GroupMember member = memberMap.get(comment.getUserId());
                        String memberName = member != null ? member.getName() : "";
                        startTrackingLoad(currentGroup.getId(), comment.getUserId(), memberName + " 在測速照相快速報錯 [" + pin.getId() + "]");
                    }
                });
            } else {
                GroupSync.addComment(pin, message, new ItemCallback<Pin, PostComment>() {
                    @Override
                    public void onResult(ApiError error, Pin pin, PostComment comment) {
                        Logger2.trace();
                        if (!isAdded()) {
                            return;
                        }

                        if (error == null) {
                            GroupMapFragment.this.pinPanel.updateMembers(pin, memberMap.values());
                            GroupMember member = memberMap.get(comment.getUserId());
                            String memberName = member != null ? member.getName() : "";
                            startTrackingLoad(currentGroup.getId(), comment.getUserId(), memberName + " 在📍創建一個新的評論 [" + pin.getId() + "]");
                        } else {
                            AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public void onShare(GroupPinSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            // The share intent is built only when the user confirms in the listener's UI, and it
            // shares the pin's share URL as plain text.
            GroupFragmentListener listener = new GroupFragmentListener(requireContext(), screenScaler, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareLink());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            });

            listener.show(getView());
        }


        @Override
        public void onCheckInMembersClick(Pin pin) {
            Logger2.trace();
            showPinInfoDialog(pin);
        }

        @Override
        public void onEdit(GroupPinSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            addPinOverlay(pin);
        }
    };

    private GroupClusterSlidingUpPanel.ClusterListener clusterPanelListener = new GroupClusterSlidingUpPanel.ClusterListener() {

        @Override
        public void onClusterPinOpen(GroupClusterSlidingUpPanel panel, Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            addPinOverlay(pin);
            // Hiding the cluster panel triggers clusterSlideListener's HIDDEN handling after the
            // pin overlay has been added.
            clusterPanel.hidePanel();
        }

        @Override
        public void onClusterShare(GroupClusterSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            GroupFragmentListener listener = new GroupFragmentListener(requireContext(), screenScaler, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareLink());
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.point_share_link_title)));
                }
            });

            listener.show(getView());
        }

        @Override
        public void onClusterDelete(GroupClusterSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_point_delete_title))
                    .setContentText(getString(R.string.alert_point_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            GroupSync.deletePin(pin, new ResultCallback<Pin>() {
                                @Override
                                public void onResult(ApiError error, Pin pin) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (error == null) {
                                        // Besides the shared maps, the cluster panel's own list is
                                        // updated so it stops offering the deleted pin.
                                        GroupMapFragment.this.removePin(pin, true);
                                        GroupMapFragment.this.clusterPanel.removePin(pin);
                                        GroupMapFragment.this.mediaPanel.setData(currentUser, pinsById.values(),
                                                useDrawingList ? drawingList2 : drawingMap.values(),
                                                useRouteList ? routeList : routesById.values(),
                                                postsById.values(), memberMap.values());
                                        GroupMapFragment.this.chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                        if (!pinPanel.isHidden() && GroupMapFragment.this.pinPanel.getCurrentPin() != null && GroupMapFragment.this.pinPanel.getCurrentPin().equals(pin)) {
                                            GroupMapFragment.this.pinPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onClusterPinTap(GroupClusterSlidingUpPanel panel, Pin pin) {
            Logger2.trace();
            if (!isAdded()) {
                return;
            }

            boolean selected = featureSelection.isSelected(pin.getId());
            // Selected pins open anchored. Otherwise null is passed, leaving the panel state to
            // selectPin.
            selectPin(pin, false, selected ? SlidingPanelLayout.PanelState.ANCHORED : null, true);
        }

        @Override
        public boolean isClusterPinSelected(long id) {
            // Selection state comes from featureSelection, so it matches the state used for taps in
            // onClusterPinTap.
            return featureSelection.isSelected(id);
        }
    };

    /**
     * Handles post panel actions: viewing images, opening posts and their shapes, editing or
     * deleting posts, and adding or removing comments.
     */
    private GroupPostSlidingUpPanel.PostPanelListener postPanelListener = new GroupPostSlidingUpPanel.PostPanelListener() {
        @Override
        public void onPostAttachmentClicked(GroupPostSlidingUpPanel panel, long groupId, long userId, Attachment[] attachments, Attachment selected) {
            Logger2.trace();

            // Panel callbacks can arrive after the fragment is detached, when requireContext() and
            // getString() would throw IllegalStateException, so each handler returns early unless
            // isAdded().
            if (!isAdded()) {
                return;
            }

            ArrayList<ListItem> list = new ArrayList<>();

            // Stays -1 when selected is not among the attachments; FilterDialog.show then receives
            // -1 unchanged.
            int position = -1;

            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];

                // The creator is the same on every pass; if User.find returns null, the item gets
                // a null name.
                User creator = User.findById(userId);

                String name = creator != null ? creator.getName() : null;
                // The suffix numbers the attachment from 1, e.g. the third of five attachments
                // gets " (3/5)".
                String date = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";

                ListItem item = new ListItem(i, name, date, null, null, attachment, false);
                list.add(item);

                if (attachment.equals(selected)) {
                    position = i;
                }
            }

            // The third argument is true only when the post belongs to the group this fragment
            // shows.
            FilterDialog.show(position, currentGroup, groupId == currentGroup.getId(), list.toArray(new ListItem[0]));
        }

        @Override
        public void onPostEditRequested(GroupPostSlidingUpPanel panel, Post post) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            PostEditor.open(GroupMapFragment.this, currentUser, currentGroup, post);
        }

        @Override
        public void onPinAttachmentClicked(GroupPostSlidingUpPanel panel, Pin pin, Attachment[] attachments, Attachment selected) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            ArrayList<ListItem> list = new ArrayList<>();

            int position = -1;

            // Builds one viewer item per pin attachment; every item carries the pin's title and
            // description.
            for (int i = 0; i < attachments.length; i++) {
                Attachment attachment = attachments[i];

                User creator = User.findById(pin.getUserId().longValue());

                String name = creator != null ? creator.getName() : null;
                String date = DateFormatter.format(attachment.getCreatedTime(), "yyyy-MM-dd HH:mm") + " (" + (i + 1) + "/" + attachments.length + ")";

                ListItem item = new ListItem(i, name, date, pin.getTitle(), pin.getPosition(), attachment, false);
                list.add(item);

                if (attachment.equals(selected)) {
                    position = i;
                }
            }

            // The third argument is true only when the pin belongs to the group this fragment
            // shows.
            FilterDialog.show(position, currentGroup, pin.getGroupId().longValue() == currentGroup.getId(), list.toArray(new ListItem[0]));
        }

        @Override
        public void onMapClicked(Post post) {
            // Posts from other groups are resolved through channelsById; when that group is not
            // known, nothing opens. longValue() makes this a numeric comparison rather than a
            // comparison of Long references.
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group);
            }
        }

        @Override
        public void onRouteClicked(Post post, Route route) {
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group, route);
            }
        }

        @Override
        public void onDrawingClicked(Post post, Drawing drawing) {
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group, drawing);
            }
        }

        @Override
        public void onPinClicked(Post post, Pin pin) {
            Group2 group = post.getGroupId().longValue() == currentGroup.getId() ?
                    currentGroup : channelsById.get(post.getGroupId());

            if (group != null) {
                PostViewer.show(currentUser, currentGroup, post, group, pin);
            }
        }

        @Override
        public void onPostDeleteRequested(GroupPostSlidingUpPanel panel, Post post) {
            Logger2.trace();

            if (!isAdded()) {
                return;
            }

            new FNAlertDialog(requireContext())
                    .setTitleText(getString(R.string.alert_post_delete_title))
                    .setContentText(getString(R.string.alert_post_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete))
                    .setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(FNAlertDialog dialog) {
                            dialog.dismissWithAnimation();

                            // Local state and the panels are updated only after the server
                            // confirms the deletion. An error leaves everything unchanged and
                            // shows an alert.
                            GroupLoader.deletePost(post, new ResultCallback<Post>() {
                                @Override
                                public void onResult(ApiError error, Post deletedPost) {
                                    // The delete request completes asynchronously and the fragment
                                    // may have been detached meanwhile, so isAdded() is checked
                                    // again before touching views or resources.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (error == null) {
                                        removePost(deletedPost);

                                        // The flags pick either the ordered lists or the map
                                        // values, so the media panel receives the same source the
                                        // rest of the fragment uses.
                                        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());

                                        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

                                        // The post panel closes only when it is visible and
                                        // showing the post that was just deleted; otherwise it
                                        // stays as it is.
                                        if (!postPanel.isHidden() && postPanel.getCurrentPost() != null && postPanel.getCurrentPost().equals(deletedPost)) {
                                            postPanel.hidePanel();
                                        }
                                    } else {
                                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_post_failed), error);
                                    }
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public boolean onLinkClicked(GroupPostSlidingUpPanel panel, Post post, String message) {
            Logger2.trace();

            // An empty message sends no request, and false is returned.
            if (!isAdded() || message.length() == 0) {
                return false;
            }

            GroupLoader.addComment(post, message, new ItemCallback<Post, PostComment>() {
                @Override
                public void onResult(ApiError error, Post post, PostComment comment) {
                    Logger2.trace();

                    // Checked again because the comment request completes later, possibly after
                    // the fragment is detached.
                    if (!isAdded()) {
                        return;
                    }

                    if (error == null) {
                        postPanel.setPost(post, memberMap.values());

                        User member = memberMap.get(comment.getUserId());

                        // If the commenter is missing from memberMap, the label starts with an
                        // empty name. It is followed by fixed text and the post title in brackets.
                        String sourceName = ((member != null) ? member.getName() : "") + " 在貼文創建一個新的評論 [" + post.getTitle() + "]";

                        startTrackingLoad(currentGroup.getId(), comment.getUserId(), sourceName);
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_add_group_pin_comment_failed), error);
                    }
                }
            });

            // True means the request was sent, not that it succeeded; failures are reported later
            // through the error alert.
            return true;
        }

        @Override
        public void onCommentDeleteRequested(GroupPostSlidingUpPanel panel, Post post, PostComment comment) {
            GroupLoader.deleteComment(post, comment, new ItemCallback<Post, PostComment>() {
                @Override
                public void onResult(ApiError error, Post post, PostComment comment) {
                    if (!isAdded()) {
                        return;
                    }

                    // On success the post panel is refreshed with the post returned by the
                    // request, not the one passed to the handler.
                    if (error == null) {
                        postPanel.setPost(post, memberMap.values());

                        AlertUtils.showMessage(requireContext(), getString(R.string.delete_comment_title), getString(R.string.msg_delete_comment_successfully));
                    } else {
                        AlertUtils.showError(requireContext(), getString(R.string.msg_delete_comment_failed), error);
                    }
                }
            });
        }
    };

    /**
     * Dispatches by view id; clicks on ids not listed here are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger2.trace();

            int id = view.getId();

            // Needs both a member entry and a marker for the current user. A first tap focuses the
            // user; a tap while the user is already highlighted toggles compass mode instead.
            if (id == R.id.fl_position) {
                long userId = currentUser.getId();

                GroupMember member = memberMap.get(userId);

                if (member == null || memberMarkers.get(userId) == null) {
                    return;
                }

                if (featureSelection.isHighlighted(userId)) {
                    setCompassMode(!hasEditFlag());
                } else {
                    focusMember(member, true, false);
                }
            } else if (id == R.id.fl_more) {
                chatPanel.dismiss();
                mediaPanel.showPanel();
            } else if (id == R.id.fl_search_loc) {
                locationSearchView.setVisibility(View.VISIBLE);
                updateActionBar();
            } else if (id == R.id.fl_show_all_member) {
                zoomToGroupPins();
            } else if (id == R.id.fl_map_switch) {
                toggleMapType();
            } else if (id == R.id.img_bulletin_board) {
                // The board opens only when there is at least one bulletin. The reset runs through
                // post(), so it executes on the view's message queue after this click has been
                // handled.
                if (bulletinById.size() > 0) {
                    bulletinBoardPanel.setMinimize(false);
                    functionLayout.setVisibility(View.GONE);
                    bulletinBoardPanel.post(new Runnable() {
                        public void run() {
                            clusterExpanded = false;
                            isNewRoute = false;
                            collapseAllPanels();
                            bulletinAdapter.setItems(bulletinById.values());
                        }
                    });
                }
            } else if (id == R.id.fl_check_in) {
                showCheckInPicker();
            } else if (id == R.id.fl_audio_guide) {
                showPendingPinsList();
            } else if (id == R.id.fl_chat) {
                // Expanding the chat also clears the new-message indicator and hides the badge.
                // Collapsing refreshes the action bar instead.
                if (chatPanel.isCollapsed()) {
                    chatPanel.expand();
                    chatPanel.setNewMsgIndicator(false);
                    chatBadge.setVisibility(View.GONE);
                } else {
                    chatPanel.collapse();
                    updateActionBar();
                }
            } else if (id == R.id.fl_auto_tracking) {
                // The auto-tracking button is hidden once tracking mode has been entered.
                enterTrackingMode();
                autoTrackingContainer.setVisibility(View.GONE);
            } else if (id == R.id.fl_create) {
                // Any overlay, edit in progress and open panel are cleared before the pin dialog
                // opens. The dialog opens with no preset location.
                resetOverlay();
                clearEditing();
                collapseAllPanels();
                showPinDialog((LatLng) null);
            }
        }
    };

    /**
     * Listener for the member panel in the action bar.
     */
    private ActionBarHelper.ActionBarListener pinPanelListener = new ActionBarHelper.ActionBarListener() {
        @Override
        public void onMemberClick(ActionBarHelper panel, GroupMember model) {
            Logger2.trace();

            // Only members that have a marker on the map react to a click; for the others the
            // panel stays open.
            ClusterMember marker = memberMarkers.get(model.getId());

            if (marker != null) {
                memberPanel.dismiss();
                focusMember(model, true, false);
            }
        }
    };

    // Listeners ////////////////////////////////////////////////////////
    private GroupAddDialog.TextSearchListener messageCallback = new GroupAddDialog.TextSearchListener() {
        @Override
        public void onSearch(String query) {
            Logger2.trace();
            // Callbacks can arrive after the fragment is detached. Every handler returns early
            // then, so no panel or view is touched.
            if (!isAdded())
                return;

            mediaPanel.addFilter(new FilterItem(query, true, true));
            // 15 reapplies filtering for all four kinds (1 pins, 2 routes, 4 drawings, 8 posts)
            // after the new text filter is added.
            applyFilters(15);
        }
    };

    /**
     * Receives every action from the media panel and turns it into map, dialog or server calls on
     * this fragment.
     */
    private GroupMediaSlidingUpPanel.Listener panelListener = new GroupMediaSlidingUpPanel.Listener() {
        @Override
        public Long getRouteTargetId() {
            return featureSelection.getLastPinnedId();
        }

        @Override
        public void onRouteSelect(GroupMediaSlidingUpPanel panel, Route item) {
            Logger2.trace();
            if (!isAdded()) return;
            Route entity = routesById.get(item.getId());
            if (entity == null) return;
            long id = entity.getId();
            // Selecting a route toggles it: a pinned route is removed, and an unpinned one is
            // focused.
            boolean isEnabled = featureSelection.isPinned(id);
            if (isEnabled) {
                removeRouteItem(entity);
            } else {
                focusRoute(entity);
            }
        }

        @Override
        public void onRouteEdit(GroupMediaSlidingUpPanel panel, Route item) {
            Logger2.trace();
            if (!isAdded()) return;
            Route entity = routesById.get(item.getId());
            if (entity == null) return;
            // The route being edited is recorded before the editor is reset and refilled from its
            // points, color and title.
            editingRoute = entity;

            clearEditing();
            // The route's own overlays stay hidden while the editor shows it. A route with no
            // overlays is skipped.
            ArrayList<GeoPolyline> overlays = routeOverlays.get(entity.getId());
            if (overlays != null) {
                for (GeoPolyline geoPolyline : overlays) {
                    geoPolyline.setVisible(false);
                }
            }
            createRouteView.reset();

            // A color string with bad hex digits or an unknown color name throws
            // IllegalArgumentException. That case is only logged, so editing still goes ahead
            // without setting the route color.
            try {
                createRouteView.setRouteColor(Color.parseColor(entity.getColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();

            // One pass fills both the point array for the editor and the bounds builder, so the
            // camera later frames exactly the points being edited.
            LatLng[] latLngs = new LatLng[entity.getPoints().size()];
            for (int i = 0; i < entity.getPoints().size(); i++) {
                LatLng latLng = entity.getPoints().get(i);
                latLngs[i] = latLng;
                builder.include(latLng);
            }
            createRouteView.setRoutePoints(latLngs);
            routeTitle = entity.getTitle();
            // route editing mode
            displayMode = 8;

            updateActionBar();

            mediaPanel.hidePanel();
            if (mapController != null) {
                LatLngBounds bound = builder.build();
                // The padding is one fifth of the shorter map side. For example, a 1080×1920 view
                // gives 216 px. Before layout the view size is 0, which gives a padding of 0.
                int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
                mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, padding));
            }
        }

        @Override
        public void onRouteShare(GroupMediaSlidingUpPanel panel, final Route item) {
            Logger2.trace();
            if (!isAdded()) return;
            final Route entity = routesById.get(item.getId());
            if (entity == null) return;
            // The share intent is built only when the dialog calls onShare. The final entity is
            // captured so its share id is read at that moment.
            new GroupFragmentListener(requireContext(), screenScaler, currentGroup, currentUser, entity, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    // The shared text is just the item's share id, with the localized title as the
                    // subject.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareLink());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        @Override
        public void onRouteDelete(GroupMediaSlidingUpPanel panel, Route item) {
            Logger2.trace();
            if (!isAdded()) return;
            // The route is resolved again from routesById by id, so a stale panel item that has
            // already been removed does nothing.
            final Route entity = routesById.get(item.getId());
            if (entity == null) return;
            // Deletion starts only from the confirm button, which dismisses the dialog before the
            // request is sent.
            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_route_delete_title)).setContentText(getString(R.string.alert_route_delete_message)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();
                    RouteRemover.remove(entity, new ResultCallback<Route>() {
                        @Override
                        public void onResult(ApiError error, Route result) {
                            // The delete request runs asynchronously and the fragment may be
                            // detached by the time it answers, so the guard is repeated inside the
                            // result callback.
                            if (!isAdded()) return;
                            if (error == null) {
                                // Local state changes only when the server reports no error, and
                                // it uses the returned route rather than the captured one.
                                removeRoute(result);
                                // Both panels are rebuilt from the maps right after the removal so
                                // neither keeps showing the deleted route. When useDrawingList or
                                // useRouteList is set, the ordered list is passed in place of the
                                // map's values.
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_route_failed), error);
                            }
                        }
                    });
                }
            }).show();
        }

        @Override
        public void onPostView(GroupMediaSlidingUpPanel panel, final Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            long id = post.getPostId();
            // Posts toggle on the loaded state. A loaded post goes through addRouteItem, otherwise
            // it is shown on the map with false.
            boolean isVisible= featureSelection.isLoaded(id);
            if(isVisible){
                addRouteItem(post);
            }else{
                showRouteOnMap(post,false);
            }

        }

        @Override
        public void onPostSelect(GroupMediaSlidingUpPanel groupMediaSlidingUpPanel, Post routePoints) {
            Logger2.trace();
            if (!isAdded()) return;
            showRouteOnMap(routePoints,true);


        }

        @Override
        public void onPostShare(GroupMediaSlidingUpPanel panel, final Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            new GroupFragmentListener(requireContext(), screenScaler, currentGroup, currentUser, post, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_link_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, post.getShareLink());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.route_share_link_title)));
                }
            }).show(getView());
        }

        // These queries answer only from featureSelection. They use the same four states (loaded,
        // hovered, pinned, selected) that the select handlers toggle on, so the panel's checks
        // match what a tap will do.
        @Override
        public boolean isMemberSelected(long id) {
            return featureSelection.isLoaded(id);
        }

        @Override
        public boolean isDisplayed(long id) {
            return featureSelection.isHovered(id);
        }

        @Override
        public boolean isCategoryActive(long id) {
            return featureSelection.isPinned(id);
        }

        @Override
        public boolean isFilterSelected(long id) {
            return featureSelection.isSelected(id);
        }

        @Override
        public Long getPinTargetId() {
            return featureSelection.getLastSelectedId();
        }

        @Override
        public Long getDrawingTargetId() {
            return featureSelection.getLastHoveredId();
        }

        @Override
        public void onDrawingSelect(GroupMediaSlidingUpPanel panel, Drawing item) {
            Logger2.trace();
            if (!isAdded()) return;
            Drawing entity = drawingMap.get(item.getId());
            if (entity == null) return;
            long id = entity.getId();
            // Drawings toggle the same way, but on the hovered state: a hovered drawing is
            // refreshed, otherwise it is focused.
            boolean isSelected = featureSelection.isHovered(id);
            if (isSelected) {
                refreshDrawingItem(entity);
            } else {
                focusDrawing(entity);
            }

        }

        @Override
        public void onDrawingShare(GroupMediaSlidingUpPanel panel, final Drawing item) {
            Logger2.trace();
            if (!isAdded()) return;
            final Drawing entity = drawingMap.get(item.getId());
            if (entity == null) return;
            new GroupFragmentListener(requireContext(), screenScaler, currentGroup, currentUser, entity, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.drawing_share_link_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareLink());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.drawing_share_link_title)));
                }

            }).show(getView());
        }

        @Override
        public void onDrawingDelete(GroupMediaSlidingUpPanel panel, Drawing item) {
            Logger2.trace();
            if (!isAdded()) return;
            final Drawing entity = drawingMap.get(item.getId());
            if (entity == null) return;

            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_drawing_delete_title)).setContentText(getString(R.string.alert_drawing_delete_message)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();

                    DrawingRemover.remove(entity, new ResultCallback<Drawing>() {
                        @Override
                        public void onResult(ApiError error, Drawing result) {
                            if (!isAdded()) return;
                            if (error == null) {
                                removeDrawing(result);
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_drawing_failed), error);
                            }
                        }

                    });

                }
            }).show();

        }

        @Override
        public Long getPostTargetId() {
            return featureSelection.getLastLoadedId();
        }

        @Override
        public void onPostEdit(GroupMediaSlidingUpPanel panel, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            PostEditor.open(GroupMapFragment.this, currentUser, currentGroup, post);
        }

        @Override
        public void onPostDelete(GroupMediaSlidingUpPanel panel, Post post) {
            Logger2.trace();
            if (!isAdded()) return;
            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_post_delete_title)).setContentText(getString(R.string.alert_post_delete_message))
                    .setCancelText(getString(R.string.confirm_cancel))
                    .setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();

                    GroupLoader.deletePost(post, new ResultCallback<Post>() {
                        @Override
                        public void onResult(ApiError error, Post result) {
                            if (!isAdded()) return;
                            if (error == null) {
                                removePost(result);
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                // The post panel is closed only if it is open on the very post
                                // that was deleted. Any other open post stays visible.
                                if (!postPanel.isHidden() && postPanel.getCurrentPost() != null && postPanel.getCurrentPost().equals(result)) {
                                    postPanel.hidePanel();
                                }
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_post_failed), error);
                            }
                        }
                    });
                }
            }).show();

        }

        @Override
        public void onPinSelect(GroupMediaSlidingUpPanel panel, Pin item) {
            Logger2.trace();
            if (!isAdded()) return;
            boolean isFilterSelected = featureSelection.isSelected(item.getId());
            // ANCHORED is passed only when the pin is already selected. Otherwise the panel state
            // is left as null.
            selectPin(item, false, isFilterSelected ? PanelState.ANCHORED : null, true);
        }

        @Override
        public void onPinEdit(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;

            addPinOverlay(pin);
            mediaPanel.hidePanel();
        }


        @Override
        public void onPinDelete(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            new FNAlertDialog(requireContext()).setTitleText(getString(R.string.alert_point_delete_title)).setContentText(getString(R.string.alert_point_delete_message)).setCancelText(getString(R.string.confirm_cancel)).setConfirmText(getString(R.string.confirm_delete)).setConfirmClickListener(new FNAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(FNAlertDialog FNAlertDialog) {
                    FNAlertDialog.dismissWithAnimation();
                    GroupSync.deletePin(pin, new ResultCallback<Pin>() {
                        @Override
                        public void onResult(ApiError error, Pin result) {
                            if (!isAdded()) return;
                            if (error == null) {
                                removePin(result, true);
                                mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                                        postsById.values(), memberMap.values());
                                chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                                // The same rule applies to pins: the pin panel is hidden only when
                                // its current pin equals the deleted one.
                                if (!pinPanel.isHidden() && pinPanel.getCurrentPin() != null && pinPanel.getCurrentPin().equals(result)) {
                                    pinPanel.hidePanel();
                                }
                            } else {
                                AlertUtils.showError(requireContext(), getString(R.string.msg_delete_group_pin_failed), error);
                            }
                        }
                    });

                }
            }).show();

        }

        @Override
        public void onPinShare(GroupMediaSlidingUpPanel panel, final Pin pin) {
            Logger2.trace();
            if (!isAdded()) return;
            new GroupFragmentListener(requireContext(), screenScaler, currentGroup, currentUser, pin, new GroupFragmentListener.ShareCallback() {
                @Override
                public void onShare() {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.point_share_link_title));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, pin.getShareLink());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.point_share_link_title)));
                }
            }

            ).show(getView());

        }

        @Override
        public void onPinOptionSelect(GroupMediaSlidingUpPanel panel, Pin pin, Attachment item) {
            Logger2.trace();
            if (!isAdded()) return;
            selectPin(pin, false, null, true);
        }

        @Override
        public void onPinOptionWithMedia(GroupMediaSlidingUpPanel panel, final Pin pin, final Attachment currentItem, MediaItem[] options) {

            Logger2.trace();
            if (!isAdded()) return;
            ArrayList<ListItem> items = new ArrayList<>();
            // This stays -1 when currentItem matches none of the options, and it is passed to the
            // dialog as -1.
            int selectedIndex = -1;
            for (int i = 0; i < options.length; i++) {
                Attachment data = options[i].attachment;
                String dateStr=  DateFormatter.format(data.getCreatedTime(), "yyyy-MM-dd HH:mm");

                // The label is the formatted time plus the item's 1-based position. For example,
                // the third of five options reads "... (3/5)".
                String eventTimeStr = dateStr + " (" + (i+1) + "/" + options.length + ")";
                // The member is looked up by the option's member id. An unknown member gives a
                // null name instead of failing.
                User member = memberMap.get(options[i].userId);
                items.add(new ListItem(i, member != null ? member.getName() : null, eventTimeStr, pin.getTitle(), pin.getPosition(), data, false));

                if (data.equals(currentItem)) {
                    selectedIndex = i;
                }
            }
            boolean isMine = pin.getUserId().longValue() == currentUser.getId();
            FilterDialog.show(selectedIndex,
                    currentGroup, isMine, items.toArray(new ListItem[0]));
        }

        @Override
        public void onMediaClick(GroupMediaSlidingUpPanel panel, GroupItem item) {
            new GroupRouteSettingsDialog(requireContext(), screenScaler, savedState, item).show(getView());

        }


        @Override
        public void onSearchClick() {
            new GroupAddDialog(requireContext(), screenScaler, messageCallback).show(getView());
        }

        @Override
        public void onFilterClick() {
           new DateRangeDialog(requireContext(), screenScaler, new DateRangeDialog.DateRangeCallback() {
                @Override
                public void onDateRangeSelected(long from, long to) {
                    Logger2.trace();
                    if (!isAdded()) return;
                    FilterItem dateItem = null;
                    // At most one date filter is kept: the first existing one is removed before
                    // the new range is added.
                    for (FilterItem searchItem : mediaPanel.getSearchItems()) {
                        if (searchItem.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                            dateItem = searchItem;
                            break;
                        }
                    }
                    if (dateItem != null) {
                        mediaPanel.removeFilter(dateItem);

                    }

                    // The chip text is "MM.dd-MM.dd". For example, a range from March 1 to March
                    // 15 reads "03.01-03.15".
                    String fromStr = DateFormatter.format(from, "MM.dd");

                    String toStr = DateFormatter.format(to, "MM.dd");
                    // The raw from/to values are stored alongside the text, so filtering uses the
                    // exact range and not the shortened label.
                    dateItem = new FilterItem(fromStr + "-" + toStr, from, to, true, true);
                    mediaPanel.addFilter(dateItem);
                    applyFilters(15);

                }

            }).show(getView());

        }

        @Override
        public void onFilterChanged(boolean showMembers, boolean showPins, boolean showDrawings, boolean showPosts, long startDate, long endDate, ArrayList<String> filters) {
            // isFilterActive follows only the pins flag and is passed on in the showPins position.
            isFilterActive = showPins;

            updateMapLayers(15, showMembers, isFilterActive, showDrawings, showPosts, startDate, endDate, filters);

        }

    };

    // Page listener
    private GroupPageController.PageListener channelListener = new GroupPageController.PageListener() {
        @Override
        public void onPanelShown() {
            pageController.showGuide(1);
        }

        @Override
        public void onChannelsChanged(ArrayList<Group2> channels) {
            Logger2.trace();
            if (!isAdded())
                return;

            refreshPins(channels);
        }

        @Override
        public void onRoleChanged() {
            // A role change reloads the member list, which refreshes through memberLoadCallback.
            PostSender.loadMembers(currentGroup, memberLoadCallback);
        }
    };

    // Load Callbacks ///////////////////////////////////////////////////

    private ItemCallback<Group2, ArrayList<GroupMember>> memberLoadCallback = new ItemCallback<Group2, ArrayList<GroupMember>>() {
        @Override
        public void onResult(ApiError err, Group2 channel,
                      ArrayList<GroupMember> members) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshMembers(members);
            }
        }
    };

    private ChatsCallback<Group2> trackLoadCallback = new ChatsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group,
                      ArrayList<Chat> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshChats(posts);
            }
        }
    };

    private ChatsCallback<Group2> clusterLoadCallback = new ChatsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Chat> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshBulletinView(posts);
            }
        }
    };

    private PinsCallback<Group2> pinLoadCallback = new PinsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Pin> pins) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPins(channel, pins);
            }

            // This runs even when the load failed, so filters are reapplied over the pins already
            // held.
            if (isTracking) {
                applyFilters(1);
            }

            // The pending pin is selected once, on the first load that contains it, and then
            // cleared. If the pin is absent or the map controller is not ready yet, the id stays
            // set for a later load.
            if (pendingPinId != null && mapController != null) {
                for (Pin pin : pinsById.values()) {
                    if (pin.getId() == pendingPinId) {
                        pendingPinId = null;
                        selectPin(pin, false, PanelState.COLLAPSED, true);
                        break;
                    }
                }
            }
        }
    };

    private RoutesCallback<Group2> trackListLoadCallback = new RoutesCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Route> list) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null)
                refreshRoutes(channel, list);

            // The route filter is reapplied even if the load failed.
            if (useRouteList)
                applyFilters(2);

            if (memberIdArg != null && mapController != null) {
                for (Route t : routesById.values()) {
                    if (t.getId() == memberIdArg) {
                        memberIdArg = null;
                        focusRoute(t);
                        break;
                    }
                }
            }
        }
    };

    private DrawingsCallback<Group2> mediaLoadCallback = new DrawingsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel,
                      ArrayList<Drawing> drawings) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshDrawings(channel, drawings);
            }

            // The drawing filter is reapplied even if the load failed.
            if (useDrawingList)
                applyFilters(4);

            if (mediaIdArg != null && mapController != null) {
                for (Drawing t : drawingMap.values()) {
                    if (t.getId() == mediaIdArg) {
                        mediaIdArg = null;
                        focusDrawing(t);
                        break;
                    }
                }
            }
        }
    };

    private PostsCallback<Group2> postLoadCallback = new PostsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Post> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPosts(channel, posts);
            }

            // Post filtering depends on the drawing layer flag, not on a post-specific flag.
            if (drawingLayerEnabled)
                applyFilters(8);

            // Unlike the pin, route and drawing lookups, this does not wait for the map
            // controller.
            if (noteIdArg != null) {
                for (Post p : postsById.values()) {
                    if (p.getPostId() == noteIdArg) {
                        noteIdArg = null;
                        showRouteOnMap(p, true);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Sync callbacks only refresh data. They never reapply filters or open a pending item.
     */
    private PinsCallback<Group2> pinSyncCallback = new PinsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 channel, ArrayList<Pin> pins) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPins(channel, pins);
            }
        }
    };

    private RoutesCallback<Group2> trackSyncCallback = new RoutesCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group, ArrayList<Route> routes) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                // This appends rather than replaces, so results from successive sync calls
                // accumulate in the search list.
                routeList.addAll(routes);
                refreshSearchRoutes(routes);
            }
        }
    };

    private DrawingsCallback<Group2> mediaSyncCallback = new DrawingsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group,
                      ArrayList<Drawing> drawings) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                drawingList2.addAll(drawings);
                refreshSearchDrawings(drawings);
            }
        }
    };

    private PostsCallback<Group2> postSyncCallback = new PostsCallback<Group2>() {
        @Override
        public void onResult(ApiError err, Group2 group, ArrayList<Post> posts) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                refreshPosts(group, posts);
            }
        }
    };

    private ItemCallback<User, ArrayList<Group>> userInfoCallback = new ItemCallback<User, ArrayList<Group>>() {
        @Override
        public void onResult(ApiError err, User user, ArrayList<Group> response) {
            Logger2.trace();
            if (!isAdded())
                return;

            if (err == null) {
                // The map is rebuilt from each successful response, so channels missing from it
                // are dropped. On error the previous channels stay.
                channelsById.clear();

                for (Group item : response) {
                    if (item instanceof Group2) {

                        if (item.getType().equals(GroupType.CHANNEL))
                            channelsById.put(item.getId(), (Group2) item);

                        // When several groups are tracking, the last one in the response wins. If
                        // none is, the earlier value is kept.
                        if (((Group2) item).isTracking())
                            activeTracking = item;
                    }
                }

                pageController.setChannels(channelsById.values());
                refreshPins(channelsById.values());
            }
        }
    };

    /**
     * Tracking record updates
     */
    private DisplayRecord recordListener = new DisplayRecord() {
        @Override
        public void onTimeUpdate(long seconds) {
            createTrackingView.setElapsedTime(seconds);
        }

        @Override
        public void onLocationUpdate(MemberLocation place, float speed, long seconds) {
            // A missing location is ignored. Points, altitude and speed are recorded only while
            // the tracking view is in state 1.
            if (place == null)
                return;

            if (createTrackingView.getTrackingState() == 1) {
                createTrackingView.addPoint(false, new LatLng(place.getLatitude(), place.getLongitude()));
                createTrackingView.setAltitude(place.getAltitude());
                createTrackingView.setSpeed(speed);
            }
        }
    };

    // Map Listeners ////////////////////////////////////////////////////

    /*
     * Single tap -> hide panels
     */
    private MapController.OnMapClickListener mapClickListener = new MapController.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng coord) {
            Logger2.trace();
            ConsoleLog.log(TAG, "onMapClick: " + coord);

            // Selection is kept while a route is being created or a cluster is expanded. Only the
            // panels are hidden then.
            if (!isNewRoute && !clusterExpanded)
                clearEditing();

            if (!isNewRoute)
                mediaPanel.hidePanel();

            if (!clusterExpanded)
                clusterPanel.hidePanel();

            pinPanel.hidePanel();

            // An expanded chat panel is first collapsed. It is hidden, and the action bar
            // refreshed, only on a tap while it is already collapsed.
            if (chatPanel.isExpanded()) {
                chatPanel.collapse();
            } else {
                chatPanel.hide();
                updateActionBar();

            }

            postPanel.hidePanel();
            resetOverlay();
        }
    };

    /*
     * Long-press -> drop pin
     */
    private MapController.OnMapLongClickListener mapLongPressListener = new MapController.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng coord) {
            Logger2.trace();
            // Long press does nothing unless bit 0x1 of the display mode is set.
            if ((displayMode & 1) != 1)
                return;

            // Without a member marker source, no pin is dropped and no vibration happens.
            if (pinLayer != null) {
                resetOverlay();
                clearEditing();

                overlay = new ClusterMember(coord);

                // This runs after the new overlay is assigned and after previous editing is
                // cleared.
                updateTrackClusters();

                collapseAllPanels();
                showPinDialog(coord);

                // vibrator
                vibrator.vibrate(30L);
            }
        }
    };

    /*
     * Start dragging / pinching / flinging / continuous zoom or move
     */
    private MapController.OnCameraMoveStartedListener cameraMoveListener = new MapController.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            Logger2.trace();
            // Reason 1 stops auto focus and auto follow and sets 0x10, which the idle listener
            // clears. This path falls through to the drawing layer check even while editing, while
            // other reasons return early when an edit flag is set.
            if (reason == 1) {
                featureSelection.clearHighlighted();
                displayMode |= 0x10;
                updateActionBar();

                if (mapController != null)
                    mapController.setAutoFollow(false);

            } else if (hasEditFlag()) {
                return;
            }

            // The drawing layer is shown only when no programmatic animation is running and bit
            // 0x2 of the display mode is clear.
            if (!isMapAnimating && (displayMode & 2) != 2)
                drawingLayout.setVisibility(View.VISIBLE);
        }
    };

    /*
     * Camera stopped moving
     */
    private MapController.OnCameraIdleListener cameraIdleListener = new MapController.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            Logger2.trace();

            updateTrackClusters();

            // This clears the move flag set by a user-driven camera move.
            displayMode &= ~0x10;

            // The action bar is left alone while editing.
            if (!hasEditFlag())
                updateActionBar();
            // 15 is 1|2|4|8, the same bits the pin, route, drawing and post load callbacks pass
            // one at a time, so all four item kinds are filtered again once the camera settles.
            if (isFilterActive)
                applyFilters(15);
        }
    };

    private MapController.OnMarkerClickListener markerClickListener = new MapController.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(MapTouchPoint marker) {
            // && binds tighter than ||, so the member marker source gets the click first and the
            // alert layer is asked only when the first does not consume it. Returning false leaves
            // the marker to the map's default handling.
            if (pinLayer != null && pinLayer.onMarkerClick(marker) ||
                    memberLayer != null && memberLayer.onMarkerClick(marker)) {
                return true;
            }
            return false;
        }
    };

    private ClusterManager.OnClusterClickListener<ClusterMember> clusterClickListener = new ClusterManager.OnClusterClickListener<ClusterMember>() {
        @Override
        public boolean onClusterClick(Cluster<ClusterMember> cluster) {
            ConsoleLog.log(TAG, "onClusterClick: " + cluster);
            // The click is consumed even when ignored, so the map does not run its default cluster
            // handling.
            if ((displayMode & 1) != 1) {
                return true;
            }

            clearEditing();

            ArrayList<Pin> pins = new ArrayList<>();
            for (ClusterMember cm : cluster.getItems()) {
                if (cm.getPin() != null)
                    pins.add(cm.getPin());
            }

            // Clusters holding only members open no panel, but the other panels are still closed
            // below.
            if (pins.size() > 0) {
                clusterPanel.setPins(currentGroup, currentUser, pins, memberMap.values());
                clusterPanel.showPanel();
            }

            // Hide other panels
            chatPanel.collapse();
            mediaPanel.hidePanel();
            pinPanel.hidePanel();
            postPanel.hidePanel();

            return true;
        }
    };

    private ClusterManager.OnClusterItemClickListener<ClusterMember> clusterItemClickListener = new ClusterManager.OnClusterItemClickListener<ClusterMember>() {
        @Override
        public boolean onClusterItemClick(ClusterMember member) {
            ConsoleLog.log(TAG, "onClusterItemClick: " + member);
            if ((displayMode & 1) != 1)
                return true;

            // Other member types are ignored, yet the click is still consumed.
            switch (member.type) {
                case TYPE_MEMBER:
                    focusMember(member.memberInfo, false, true);
                    break;
                case TYPE_PIN:
                    selectPin(member.getPin(), false, PanelState.COLLAPSED, true);
                    break;
            }

            return true;
        }
    };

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
            if (pinLayer == null || memberLayer == null) {
                return null;
            }

            LinkedHashMap<ClusterMember, Object> visibleMarkers = pinLayer.getItemsAt(mapCoord);
            // Alert items are merged into the member-layer map. On a duplicate key the alert value
            // replaces the member value but keeps the key's original position, so member-layer
            // entries are still visited first.
            visibleMarkers.putAll(memberLayer.getItemsAt(mapCoord));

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
                                    if (chat.getContentType() == Constants.ContentType.PICTURE_SEND) {
                                        openPhotosAlbum(chatMap.values(), chat);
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
                                        showRouteOnMap(post, true);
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
                screenScaler.scale(markerView);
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
        public void onSharingGroupsStopped(ArrayList<Long> typeList) {
            updateActionBar();

            pageController.setMembers(memberMap.values());

            // The toast is shown only when the current group's id is among the affected ids. The
            // member markers are refreshed either way.
            if (typeList.contains(currentGroup.getId())) {
                ToastHelper.makeText(requireContext(), getString(tw.com.px.gx2.R.string.toast_sharing_stop)
                        , Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSharingGroupsUpdated(HashMap<Long, SharingItem> updatedMembersMap) {
            // Every sharing update redraws all members from memberMap, not just the entries in
            // updatedMembersMap.
            pageController.setMembers(memberMap.values());
        }

        @Override
        public void onSharingGroupsStarted(ArrayList<Long> typeList) {
            updateActionBar();

            pageController.setMembers(memberMap.values());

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
                    // Adds a marker only for pins that are not already keyed in pinMarkers and
                    // that have a location. This avoids duplicate markers and pins that cannot be
                    // placed.
                    if (!pinMarkers.containsKey(pin.getId())) {
                        LatLng coords = pin.getPosition();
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

    private CreateTrackingView.Listener trackingListener = new CreateTrackingView.Listener() {
        @Override
        public void onMyLocationClick(CreateTrackingView recordingView) {
            long id = currentUser.getId();
            GroupMember member = memberMap.get(id);

            // Does nothing when the current user is not a cached member of the group or has no
            // marker on the map.
            if (member == null) {
                return;
            }

            // memberMarkers is keyed by member id, here the current user's id.
            ClusterMember marker = memberMarkers.get(id);
            if (marker == null) {
                return;
            }

            // A second tap while the user is already focused toggles compass mode. Otherwise the
            // camera focuses on the user.
            if (featureSelection.isHighlighted(id)) {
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
                    if (!pinMarkers.containsKey(pin.getId())) {
                        LatLng coords = pin.getPosition();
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
            settingsStore.pause();
        }

        @Override
        public void onCancel() {
            settingsStore.cancel();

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
            settingsStore.finish(new RouteSaveCallback() {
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
                    String title = getActionBar().getEditTitleText();
                    // An empty title falls back to the hint text shown in the title bar.
                    if (title.length() == 0) {
                        title = getActionBar().getEditTitleHintText();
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
            settingsStore.resume();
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
            settingsStore.start(currentGroup.getId());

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
            functionLayout.setVisibility(View.VISIBLE);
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
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) functionLayout.getLayoutParams();
            params.topMargin = margin;
            functionLayout.setLayoutParams(params);
        }
    };

    private CountChangeListener displayStateListener = new CountChangeListener() {
        @Override
        public void onCountChanged(int role, int state) {
            int ROLE_DATE = 4;
            int STATE_NORMAL = 2;

            // The presenter is changed only for this role and state, and only while it is open.
            if (role == ROLE_DATE) {
                if (state == STATE_NORMAL) {
                    if (pageController.isDrawerOpen()) {
                        pageController.showGuide(2);
                    }
                }
            }

        }
    };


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
                ConsoleLog.log(TAG, "onLeftItemCircle: item: " + item);
                if (item.pin.getPinType() == PinType.CHECK_IN) {
                    removePendingPhoto(item.id);
                    if (isRouteSheetShowing()) {
                        ((CheckInPanel) checkInPanel).refresh();
                    }
                } else if (item.pin.getPinType() == PinType.AUDIO_GUIDE) {
                    removeSpeedCamPin(item.id);

                } else if (item.pin.getPinType() == PinType.SPEED_CAM) {
                    // The speed-cam popup is closed only when it shows this same pin. Leaving one
                    // camera's circle must not close another camera's popup.
                    Pin pin = null;
                    if (speedCamPanel != null) {
                        pin = speedCamPanel.getPin();
                    }
                    if (isPopupShowing() && pin != null && pin.getId() == item.id) {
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
                ConsoleLog.log(TAG, "onEnterItemCircle: item: " + item + ", distance: " + item.getDistance());
                if (item.pin.getPinType() == PinType.CHECK_IN) {
                    // currentUser and currentGroup must be set before geofence events arrive; they
                    // are dereferenced here without a check.
                    if (!GroupViewFactory.isInRange(item.pin)) {
                        continue;
                    }

                    // Once the current group is in the stored checked-in ids, check-ins happen
                    // automatically and no picker or alert is shown for them.
                    if (SettingsStore.getInstance().getCheckedInIds().contains(currentGroup.getId())) {
                        watchPin(item.pin);
                        continue;
                    }

                    // Pins the user dismissed stay silent for the rest of their stay; they are not
                    // added to the pending list.
                    if (viewFactory.isDismissed(item.pin.getId())) {
                        continue;
                    }

                    checkInItems.add(item);

                    String checkInMessage = getString(R.string.msg_enter_check_in_range);
                    String name = item.pin.getTitle();
                    checkInMessage = checkInMessage.replace("${PLACE}", name != null ? name : "");
                    // Only the first check-in message in the batch is spoken. Every check-in item
                    // still gets its own notification while the app is in the background.
                    if (alertMessage == null) {
                        alertMessage = checkInMessage;
                    }

                    if (!MainActivity.isForeground()) {
                        showCheckInNotification(item.pin, name, checkInMessage);
                    }
                } else if (item.pin.getPinType() == PinType.AUDIO_GUIDE) {
                    if (viewFactory.isDismissed(item.pin.getId())) {
                        continue;
                    }

                    audioItems.add(item);

                } else if (item.pin.getPinType() == PinType.SPEED_CAM) {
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
                if (isTrackSheetShowing()) {
                    for (PinItem item : audioItems) {
                        ((AudioGuidePanel) audioGuidePanel).addPin(item.pin);
                    }
                } else {
                    showPendingPinsList();
                }
            }

            if (checkInItems.size() > 0) {
                if (isRouteSheetShowing()) {
                    for (PinItem item : checkInItems) {
                        ((CheckInPanel) checkInPanel).addPin(item.pin);
                    }
                } else {
                    showCheckInPicker();
                }

                if (alertMessage != null) {
                    // Playback in progress is stopped first, so the check-in alert is not mixed
                    // with other audio.
                    if (audioController.isSpeaking()) {
                        audioController.stop();
                    }
                    audioController.speak(AudioController.AudioType.CHECK_IN, alertMessage, 0);
                }
            }

            // A popup already showing is not replaced by a newly entered camera.
            if (speedCamItem != null && !isPopupShowing()) {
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

                ConsoleLog.log(TAG, "onMovingInItemCircle: item: " + item
                        + ", distance: " + distance
                        + ", passedCenter: " + passedCenter);

                if (item.pin.getPinType() == PinType.SPEED_CAM) {
                    Pin pin = null;
                    if (speedCamPanel != null) {
                        pin = speedCamPanel.getPin();
                    }

                    // Once the user has passed the camera, its popup is closed and it is not shown
                    // again until the circle is re-entered.
                    if (passedCenter) {
                        if (isPopupShowing() && pin != null && pin.getId() == item.id) {
                            dismissPopup();
                        }
                        continue;
                    }
                    // While a popup is open, only its own pin refreshes the distance; other
                    // cameras in range wait until it closes.
                    if (isPopupShowing()) {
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
                if (routeOverlays.get(id) != null && !featureSelection.hasRoute(id)) {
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
                ClusterMember marker = pinMarkers.get(id);
                if (marker != null && !marker.isFocused()) {
                    marker.setFocused(false);
                    pinLayer.setFeatured(marker, true);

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
                ArrayList<GeoPolyline> hoveredRouteOverlays = routeOverlays.get(id);
                if (hoveredRouteOverlays != null) {
                    for (GeoPolyline line : hoveredRouteOverlays) {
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
                ClusterMember marker = pinMarkers.get(id);
                if (marker != null && marker.isFocused()) {
                    // A marker toggles back only if the user is not also selected; either state
                    // keeps the user featured.
                    if (!featureSelection.isSelected(id)) {
                        marker.toggle();
                        userChanged = true;
                    }
                    pinLayer.setFeatured(marker, false);
                }
            }
            // Remove drawings
            for (Long id : removedDrawings) {
                // A drawing that is still hovered keeps its overlay after it leaves the features.
                if (drawingOverlays.get(id) != null && !featureSelection.isHovered(id)) {
                    Drawing drawing = drawingMap.get(id);
                    if (drawing != null) {
                        removeDrawingOverlay(drawing, false);
                    }
                }
            }
            // Remove routes
            for (Long id : removedRoutes) {
                ArrayList<GeoPolyline> overlays = routeOverlays.get(id);
                if (overlays != null) {
                    Route route = routesById.get(id);
                    if (route != null) {
                        // A pinned route stays on the map and goes back to its own colour.
                        // Color.parseColor throws IllegalArgumentException if the route's colour
                        // string cannot be parsed.
                        if (featureSelection.isPinned(id)) {
                            for (GeoPolyline line : overlays) {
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
        public void onSelectionChanged(ArrayList<Long> addedUsers, ArrayList<Long> removedUsers) {
            boolean userChanged = false;
            for (Long id : addedUsers) {
                ClusterMember marker = pinMarkers.get(id);
                if (marker != null && !marker.isHighlighted()) {
                    marker.setFocused(false);
                    pinLayer.setSelected(marker, true);

                    userChanged = true;
                }
            }

            for (Long id : removedUsers) {
                ClusterMember marker = pinMarkers.get(id);
                if (marker != null && marker.isHighlighted()) {
                    // The marker toggles back only if the user is no longer in the selection by
                    // another path.
                    if (!featureSelection.hasPoint(id)) {
                        marker.toggle();
                        userChanged = true;
                    }
                    pinLayer.setSelected(marker, false);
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
        public void onHighlightChanged(ArrayList<Long> addedPins, ArrayList<Long> removedPins) {
            for (Long id : addedPins) {
                ClusterMember marker = memberMarkers.get(id);
                if (marker != null && !marker.isHighlighted()) {
                    memberLayer.setSelected(marker, true);
                }
            }

            for (Long id : removedPins) {
                ClusterMember marker = memberMarkers.get(id);
                if (marker != null && marker.isHighlighted()) {
                    memberLayer.setSelected(marker, false);
                }
            }
            // Following the current user stops once the user loses the highlight, so the camera is
            // not pulled back to them.
            if (!featureSelection.isHighlighted(currentUser.getId()) && mapController != null && mapController.isAutoFollow()) {
                mapController.setAutoFollow(false);
            }
            if (!mediaPanel.isHidden()) {
                mediaPanel.refreshMainList();
            }
        }

        @Override
        public void onHoverChanged(ArrayList<Long> addedDrawings, ArrayList<Long> removedDrawings) {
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
                if (drawingOverlays.get(id) != null && !featureSelection.hasDrawing(id)) {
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
            if (drawingController != null) {
                drawingController.setPanelExpanded(expanded);
                drawingController.setPanelVisible(mapLocked);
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

    VoiceRecordListener voiceListener = new VoiceRecordListener() {
        @Override
        public void onRecordProgress(int level) {
            Logger2.trace();
            // The reported level is used as both duration and progress.
            voiceState.lastProgress = level;
            voiceState.progress = level;
        }

        @Override
        public void onRecordStart(GroupFileManager fileManager) {
            Logger2.trace();
            voiceState.downloading = true;
            voiceState.cancelled = true;
        }

        // Unlike onRecordStop, this keeps the file without checking pendingDiscard.
        @Override
        public void onRecordFinish(GroupFileManager fileManager, String filePath) {
            Logger2.trace();
            File file = new File(filePath);
            File tmpVoice = new File(MyApplication.dataPath + "voice/", "tempAudio.wav");

            // Short-circuit order matters: the folder must exist and any older temp file must be
            // gone before the rename. If any step fails, the recording stays at its original path.
            if ((tmpVoice.getParentFile().exists() || tmpVoice.getParentFile().mkdirs()) && (!tmpVoice.exists() || tmpVoice.delete()) && file.renameTo(tmpVoice)) {
                file = tmpVoice;
            }

            voiceState.downloading = false;
            voiceState.progress = 0;

            // Drops every earlier Audio so at most one recording sits in chatList. The i-- keeps
            // the element shifted into slot i from being skipped.
            for (int i = 0; i < chatList.size(); i++) {
                Attachment a = chatList.get(i);
                if (a instanceof Audio) {
                    chatList.remove(i);
                    i--;
                }
            }

            DrawingFileLoader.load(new File[]{file}, new ResultCallback<ArrayList<Attachment>>() {
                @Override
                public void onResult(ApiError apiError, ArrayList<Attachment> newItems) {
                    // On error nothing is attached and sendPendingPhotos is not called.
                    if (apiError != null)
                        return;

                    // One file was passed in, so the first result is the new attachment. An empty
                    // list would throw here.
                    Attachment newItem = newItems.get(0);

                    currentEvent = newItem;
                    voiceState.currentMedia = newItem;

                    if (currentEvent instanceof Audio) {
                        chatList.add(newItem);
                    }

                    sendPendingPhotos();
                }
            });
        }

        @Override
        public void onRecordFail(GroupFileManager fileManager) {
            Logger2.trace();
            voiceState.downloading = false;
            voiceState.progress = 0;
        }

        @Override
        public void onRecordStop(GroupFileManager fileManager, String filePath) {
            Logger2.trace();
            File file = null;

            // onRecordStart sets pendingDiscard. The recording is kept only if something has
            // cleared it since; otherwise duration is reset and no attachment is built.
            if (!voiceState.cancelled) {
                file = new File(filePath);
                File tmpVoice = new File(MyApplication.dataPath + "voice/", "tempAudio.wav");

                if ((tmpVoice.getParentFile().exists() || tmpVoice.getParentFile().mkdirs()) && (!tmpVoice.exists() || tmpVoice.delete()) && file.renameTo(tmpVoice)) {
                    file = tmpVoice;
                }
            } else {
                voiceState.lastProgress = 0;
            }

            voiceState.downloading = false;
            voiceState.progress = 0;

            for (int i = 0; i < chatList.size(); i++) {
                Attachment a = chatList.get(i);
                if (a instanceof Audio) {
                    chatList.remove(i);
                    i--;
                }
            }

            if (file != null) {
                DrawingFileLoader.load(new File[]{file}, new ResultCallback<ArrayList<Attachment>>() {
                    @Override
                    public void onResult(ApiError apiError, ArrayList<Attachment> newItems) {
                        if (apiError != null)
                            return;

                        Attachment newItem = newItems.get(0);

                        currentEvent = newItem;
                        voiceState.currentMedia = newItem;

                        if (newItem instanceof Audio) {
                            chatList.add(newItem);
                        }

                        sendPendingPhotos();
                    }
                });
            } else {
                // With no kept recording, pending photos are still sent.
                sendPendingPhotos();
            }
        }
    };

    private AudioController.StatusListener statusListener = new AudioController.StatusListener() {
        @Override
        public void onStatus(AudioController.AudioType type, AudioController.PlayStatus status) {
            ConsoleLog.log(TAG, "onStatus(), type = " + type + ", status = " + status);
            // Only non-guide audio updates the panel, and only on START and IDLE. The cast assumes
            // audioGuidePanel is an AudioGuidePanel whenever the track sheet is showing.
            if (isTrackSheetShowing() && type != AudioController.AudioType.AUDIO_GUIDE && status == AudioController.PlayStatus.START) {
                ((AudioGuidePanel) audioGuidePanel).onAudioStart();
            } else if (isTrackSheetShowing() && type != AudioController.AudioType.AUDIO_GUIDE && status == AudioController.PlayStatus.IDLE) {
                ((AudioGuidePanel) audioGuidePanel).onAudioIdle();
            }
        }
    };

    /**
     * Diffs memberMarkers against the members last shown on memberLayer in a background thread, then
     * applies the result through the handler.
     */
    private void updateMemberClusters() {
        Logger2.trace();
        // Cancels the previous pass so only the newest diff reaches the layer. Interrupting the
        // initial unstarted thread has no effect.
        memberClusterThread.interrupt();
        final ClusterPinsView source = memberLayer;

        if (mapController != null && source != null) {
            // Works on copies taken here on the calling thread, so the worker never reads the
            // fragment's maps while they change. Example: shown {1,2} and pins {2,3} give update
            // 2, add 3, remove 1.
            final HashMap<Long, ClusterMember> displayedMembers = new HashMap<>(GroupMapFragment.this.displayedMembers);
            final HashMap<Long, ClusterMember> pins = new HashMap<>(GroupMapFragment.this.memberMarkers);
            memberClusterThread = new Thread(new Runnable() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void run() {
                    Logger2.Timer l = Logger2.startTimer();
                    Thread thread = Thread.currentThread();

                    final ArrayList<ClusterMember> updateItems = new ArrayList<>();
                    final ArrayList<ClusterMember> addItems = new ArrayList<>();
                    HashMap<Long, ClusterMember> newDisplayedMembers = new HashMap<>();
                    Set<Map.Entry<Long, ClusterMember>> entrySet = pins.entrySet();
                    for (Map.Entry<Long, ClusterMember> entry : entrySet) {
                        if (thread.isInterrupted()) {
                            l.log(TAG, "memberCluster stop");
                            return;
                        }
                        Long id = entry.getKey();
                        ClusterMember pin = entry.getValue();
                        // Removing from the copy marks the id as still present. Whatever is left
                        // in it after the loop was shown before but has no pin now, and becomes
                        // removeItems.
                        ClusterMember remove = displayedMembers.remove(id);
                        if (remove != null) {
                            updateItems.add(pin);
                        } else {
                            addItems.add(pin);
                        }
                        newDisplayedMembers.put(id, pin);
                    }
                    final ArrayList<ClusterMember> removeItems = new ArrayList<>(displayedMembers.values());

                    if (thread.isInterrupted()) {
                        l.log(TAG, "memberCluster stop");
                        return;
                    }

                    // Published only after the last interruption check, so a pass cancelled
                    // earlier leaves the previous map as the base for the next diff.
                    GroupMapFragment.this.displayedMembers = newDisplayedMembers;

                    // Layer changes run on the handler's thread: removals first, then updates and
                    // additions, then one cluster() over the final set.
                    GroupMapFragment.this.blinkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.Timer l = Logger2.startTimer();
                            source.removeItems(removeItems);
                            source.updateItems(updateItems);
                            source.addItems(addItems);
                            source.cluster();
                            l.log(TAG, "memberCluster: removeItems: " + removeItems.size() + ", updateItems: " + updateItems.size() + ", addItems: " + addItems.size() + ", position: " + (updateItems.size() > 0 ? updateItems.get(0).getPosition() : null));
                        }
                    });

                    l.log(TAG, "memberCluster process: " + addItems.size());
                }
            });
            memberClusterThread.start();
        }
    }

    /**
     * Starts a PinsClusterFilterTask over the pins in pinMarkers, the selected ids and the
     * visible region, cancelling any earlier run.
     */
    private void updateTrackClusters() {
        Logger2.trace();
        clusterThread.interrupt();
        final ClusterPinsView source = pinLayer;
        if (mapController != null && source != null) {
            ArrayList<ClusterMember> pins = new ArrayList<>(pinMarkers.values());
            // featureSelection must be set before this runs; it is used without a null check.
            ArrayList<Long> userIds = featureSelection.getSelectedIds();
            // Camera zoom and visible bounds are read here on the calling thread, so the task
            // filters against the view as it is at call time. isBelowMultiple is true when zoom is
            // under the fixed threshold.
            boolean isBelowMultiple = mapController.getCameraPosition().zoom < 18.640644;

            LatLngBounds visibleBounds = mapController.getProjection().getVisibleRegion().latLngBounds;

            clusterThread = new Thread(new PinsClusterFilterTask(this, pins, userIds, visibleBounds, source, isBelowMultiple));
            clusterThread.start();
        }
    }

    /**
     * Adds the location-sharing toggle and the overflow button to the action bar, then shows the
     * guide on the overflow button.
     */
    private void setupActionBar() {

        FNActionBar mGroupActionBar = getActionBar();

        // The icon reflects whether this group is already in the sharing set when the bar is
        // built.
        int resId = settingsStore.getSharingGroupIds().contains(Long.valueOf(currentGroup.getId())) ? tw.com.px.gx2.R.drawable.btn_nav_position_signal_on : tw.com.px.gx2.R.drawable.btn_nav_position_signal_off;
        mGroupActionBar.setEndImage(resId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.trace();

                if (settingsStore.getSharingGroupIds().contains(currentGroup.getId())) {
                    settingsStore.stopSharing(Long.valueOf(currentGroup.getId()), new SharingCallback() {
                        @Override
                        public void onResult(boolean confirmed, final Runnable onDone) {
                            // Both branches run onDone: the cancel path directly, the confirm path
                            // on the main thread after the group is updated.
                            if (confirmed) {
                                new TaskThread(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        currentGroup.setLocationSharing(false);
                                        runOnMainThread(onDone);
                                    }
                                }).start();
                            } else {
                                onDone.run();
                            }
                        }
                    });
                } else {

                    // location is shared for eight hours
                    final long expiry = System.currentTimeMillis() + 28800000L;

                    final SharingItem sharingItem = new SharingItem(currentGroup.getId(), expiry, currentGroup.getName(),
                            currentGroup.getAvatar() != null ? currentGroup.getAvatar().getUrl() : null);

                    settingsStore.startSharing(requireActivity(), sharingItem, new SharingCallback() {
                        @Override
                        public void onResult(boolean confirmed, final Runnable onDone) {
                            if (confirmed) {
                                new TaskThread(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        currentGroup.setLocationSharing(true);
                                        // Same value as the expiry offset, 8 × 3,600,000 ms =
                                        // 28,800,000 ms. The stored duration and end time must
                                        // change together.
                                        currentGroup.setSharingDuration(28800000L);
                                        currentGroup.setSharingEndTime(expiry);

                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onDone.run();
                                                // Once sharing starts, the current user's own pin is
                                                // taken off the map.
                                                for (PinItem item : groupMemberItems) {
                                                    if (GroupViewFactory.isSameId(item.userId, currentUser.getId())) {
                                                        removeSpeedCamPin(item.userId);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                onDone.run();
                            }
                        }
                    });
                }
            }
        });

        mGroupActionBar.setEndImage(tw.com.px.gx2.R.drawable.btn_nav_more_vertical, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.trace();
                if (pageController.isDrawerOpen()) {
                    pageController.closeDrawer();
                } else {
                    pageController.openDrawer();
                }
            }
        });


        final ArrayList<ImageView> endImages = mGroupActionBar.getEndImage();
        if (endImages.size() > 0) {
            // The guide is anchored to the last end image, which is the overflow button added just
            // above. post delays it until the view has been laid out.
            endImages.get(endImages.size() - 1).post(new Runnable() {
                @Override
                public void run() {
                    Logger2.trace();
                    // The fragment may be detached before the posted runnable runs, and
                    // requireActivity() would throw then.
                    if (!isAdded()) return;

                    if (endImages.size() > 0) {
                        cacheManager.showGuide(requireActivity(), endImages.get(endImages.size() - 1), 3, 1);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the action bar and the map overlays from displayMode. The bits are 1 view, 2
     * view-only, 4 drawing, 8 settings, 16 bulletin board and 64 details. The branches are an
     * else-if chain, so only the first set bit in the order 1, 2, 4, 8, 64 picks the bar layout.
     * The visibility lines at the end read every bit on its own, so several set bits can show
     * several views at once.
     */
    final void updateActionBar() {
        boolean isBB = 0 != (displayMode & 16);
        boolean isViewOn = 0 != (displayMode & 1);
        boolean isViewOnly = 0 != (displayMode & 2);
        boolean isOnDrawing = 0 != (displayMode & 4);
        boolean isOnSettings = 0 != (displayMode & 8);
        boolean isDetails = 0 != (displayMode & 64);

        FNActionBar actionBar = getActionBar();
        // With the bulletin bit set and the settings bit clear, this hides the bar and the top
        // views and returns early. Nothing else is reset, so other views keep whatever state they
        // had before.
        if (isBB && !isOnSettings) {
            actionBar.hide();
            topLayout.setVisibility(View.GONE);
            chatPanel.setVisibility(View.GONE);
            checkInLayout.setVisibility(View.GONE);
            audioGuideLayout.setVisibility(View.GONE);
        } else {
            actionBar.reset();
            actionBar.setNewApproveIndicator(expectantCount > 0);
            if (isViewOn) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                // The id is captured once here, so both listeners act on the group shown when the
                // bar was built.
                final long groupId = currentGroup.getId();
                actionBar.setSharingGroup(true, groupId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageController.selectTab(GroupPageController.Tab.TAB_SHARING);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FNAlertDialog alertDialog = new FNAlertDialog(requireContext(), FNAlertDialog.WARNING_TYPE);
                        alertDialog.setTitleText(getString(R.string.alert_reminder_title))
                            .setContentText(getString(R.string.alert_sharing_stop_group_message))
                            .setConfirmText(getString(R.string.confirm_cancel))
                            .setCancelText(getString(R.string.btn_ok))
                            .setCancelClickListener(new FNAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(FNAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    settingsStore.stopSharing(groupId, new SharingCallback() {
                                        @Override
                                        public void onResult(boolean stopped, final Runnable onDone) {
                                            if (stopped) {
                                                new TaskThread(new BackgroundTask() {
                                                    @Override
                                                    public void run() {
                                                        currentGroup.setLocationSharing(false);
                                                        runOnMainThread(onDone);
                                                    }
                                                }).start();
                                            } else {
                                                onDone.run();
                                            }
                                        }
                                    });
                                }
                            }).show();
                    }
                });
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Title format is name (online/total). For example, 3 online out of 8 members
                // gives "Team (3/8)".
                String title = currentGroup.getName() + " (" + dataManager.getSubscribedUserIds(currentGroup).size() + "/" + memberMap.size() + ")";
                actionBar.setGrayFirstText(title, Gravity.START, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.trace();
                        memberPanel.showMembers(currentGroup, memberMap.values());
                    }
                });
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                setupActionBar();
                // The bulletin strip is touched only when at least one bulletin exists. A
                // collapsed board shows the bottom strip in its place, and an open board hides
                // that strip.
                if (bulletinById.size() > 0) {
                    if (bulletinBoardPanel.isMinimized()) {
                        functionLayout.setVisibility(View.VISIBLE);
                    } else {
                        bulletinBoardPanel.setVisibility(View.VISIBLE);
                        functionLayout.setVisibility(View.GONE);
                    }
                }
                checkInLayout.setVisibility(hasUnverifiedUploads() ? View.VISIBLE : View.GONE);
                audioGuideLayout.setVisibility(drawingList.size() > 0 ? View.VISIBLE : View.GONE);
                drawingLayout.setVisibility(View.VISIBLE);
                bottomFrame.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(chatPanel.isOpened() ? View.GONE : View.VISIBLE);
            } else if (isViewOnly) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setGrayFirstText(getString(R.string.title_drawing_select_place), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_select_place_message));
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                actionBar.setEndText(getString(R.string.confirm_start), getResources().getColor(R.color.dw_primary), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        drawerView.clear();
                        drawerView.setDrawable(true);
                        drawerView.setPenColor(getResources().getColor(R.color.dw_primary));
                        drawerView.setOnDrawingListener(drawerListener);
                        // Assigning 4 clears every other bit, including view-only, before the bar
                        // is rebuilt. The draw tool is attached only after the views have switched
                        // to drawing mode.
                        displayMode = 4;
                        updateActionBar();
                        drawingController.attach(getView());
                        drawingController.setListener(drawToolListener);
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                functionLayout.setVisibility(View.GONE);
                drawingLayout.setVisibility(View.GONE);
                bottomFrame.setVisibility(View.GONE);
                chatContainer.setVisibility(View.GONE);
                checkInLayout.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            } else if (isOnDrawing) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_white), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setGrayFirstText(getString(R.string.title_drawing_draw), Gravity.CENTER, null);
                actionBar.setHint(getString(R.string.drawing_draw_message));
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                actionBar.setEndText(getString(R.string.confirm_finish), getResources().getColor(R.color.dw_primary), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        // The progress dialog opens before the network check. The offline path
                        // must dismiss it, because prefetchMapTiles is reached only when online.
                        ensureRouteDialog();
                        drawingController.detach();
                        ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.ConnectionCallback() {
                            @Override
                            public void onResult(boolean online) {
                                if (online) {
                                    prefetchMapTiles();
                                } else {
                                    dismissRouteDialog();
                                    AlertUtils.showMessage(requireContext(), getString(R.string.title_create_drawing), getString(R.string.msg_no_network));
                                }
                            }
                        });
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                functionLayout.setVisibility(View.GONE);
                checkInLayout.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            } else if (isOnSettings) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The right button is rebuilt on every title edit. It is grey while the route has
                // fewer than two points. The click checks the count again, so the grey button does
                // nothing.
                final Runnable titleUpdater = new Runnable() {
                    @Override
                    public void run() {
                        int color;
                        if (createRouteView.getRoutePoints().length > 1) {
                            color = getResources().getColor(R.color.dw_white);
                        } else {
                            color = getResources().getColor(R.color.dw_gray5);
                        }
                        actionBar.setEndText(getString(R.string.confirm_confirm), color, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger2.trace();
                                // A route needs at least two points before it can be saved.
                                if (createRouteView.getRoutePoints().length > 1) {
                                    ensureRouteDialog();
                                    ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.ConnectionCallback() {
                                        @Override
                                        public void onResult(boolean online) {
                                            if (online) {
                                                saveRoute();
                                            } else {
                                                dismissRouteDialog();
                                                AlertUtils.showMessage(requireContext(),
                                                             getString(editingRoute == null? R.string.msg_create_route_failed : R.string.msg_update_route_failed),
                                                             getString(R.string.msg_no_network));
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                String memberName = currentUser.getName();
                // Fills the ${MEMBER} placeholder with the current user's name. The result is also
                // the hint shown for an empty title.
                String memberRoute = getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                // The default title is set only when none exists yet. An edited title therefore
                // survives later rebuilds and is shared with the details mode.
                if (null == routeTitle) {
                    routeTitle = memberRoute;
                }
                actionBar.setEditTitle(
                    routeTitle, getResources().getColor(R.color.dw_white),
                    memberRoute, getResources().getColor(R.color.dw_gray7_50),
                    Gravity.CENTER,
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            routeTitle = s.toString();
                            titleUpdater.run();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                titleUpdater.run();
                actionBar.setStartImage(R.drawable.btn_nav_x_close_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                        // Back may change the screen mode, so the tracking container is
                        // re-evaluated afterwards with the same rule used at the end of
                        // updateActionBar.
                        autoTrackingContainer.setVisibility(createTrackingView.getTrackingState() != 0
                                                         && createTrackingView.getVisibility() == View.GONE
                                                         && null != activeTracking
                                                         && activeTracking.getId() == currentGroup.getId()
                                                          ? View.VISIBLE
                                                          : View.GONE);
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                functionLayout.setVisibility(View.GONE);
                checkInLayout.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            } else if (isDetails) {
                actionBar.applyBarStyle(true, getResources().getColor(R.color.dw_primary), 1f);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The details button does not depend on the title. It is rebuilt on each edit only
                // to mirror the settings mode.
                final Runnable titleUpdater = new Runnable() {
                    @Override
                    public void run() {
                        int color = getResources().getColor(R.color.dw_white);
                        actionBar.setEndText(getString(R.string.btn_detail), color, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger2.trace();
                                createTrackingView.showDetail();
                            }
                        });
                    }
                };
                String memberName = currentUser.getName();
                String memberRoute = getString(R.string.title_member_route).replace("${MEMBER}", memberName);
                if (null == routeTitle) {
                    routeTitle = memberRoute;
                }
                actionBar.setEditTitle(
                    routeTitle, getResources().getColor(R.color.dw_white),
                    memberRoute, getResources().getColor(R.color.dw_gray7_50),
                    Gravity.CENTER,
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            routeTitle = s.toString();
                            titleUpdater.run();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                titleUpdater.run();
                actionBar.setStartImage(R.drawable.ic_basic_arrow_left_dk_normal, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                functionLayout.setVisibility(View.GONE);
                checkInLayout.setVisibility(View.GONE);
                audioGuideLayout.setVisibility(View.GONE);
            }

            // This comes after the mode branches, so an open location search replaces their title
            // and buttons. It also hides the right button any mode may have added.
            if (locationSearchView.getVisibility() == View.VISIBLE) {
                actionBar.setCoverMode(false);
                actionBar.setAllowIndicatorShown(false);
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setGrayFirstText(getString(R.string.title_pin_place), Gravity.CENTER, null);
                actionBar.hideEndText();
                actionBar.setStartImage(R.drawable.btn_nav_arrow_left_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger2.trace();
                        onBackPressed();
                    }
                });
                bulletinBoardPanel.setVisibility(View.GONE);
                functionLayout.setVisibility(View.GONE);
            }

            // This runs last, so an expanded or anchored panel hides the bar even when the
            // location search set it up just above. Only the pin and post panels are checked for
            // the ANCHORED state.
            if (pinPanel.isExpanded() || chatPanel.isExpanded() || postPanel.isExpanded() || mediaPanel.isExpanded()
                || pinPanel.getPanelState() == SlidingPanelLayout.PanelState.ANCHORED
                || postPanel.getPanelState() == SlidingPanelLayout.PanelState.ANCHORED) {
                actionBar.hide();
            } else {
                actionBar.show();
            }

            topLayout.setVisibility((isViewOn || isViewOnly) ? View.VISIBLE : View.GONE);
            chatPanel.setVisibility(isViewOn ? View.VISIBLE : View.GONE);
            drawerView.setVisibility(isOnDrawing ? View.VISIBLE : View.GONE);
            createRouteView.setVisibility(isOnSettings ? View.VISIBLE : View.GONE);
            createTrackingView.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            // This must run after createTrackingView's visibility is set just above. In details
            // mode that view is VISIBLE, so the container is always hidden. It shows only when
            // tracking is active, the tracking view is gone, and activeTracking has this group's
            // id.
            autoTrackingContainer.setVisibility(createTrackingView.getTrackingState() != 0
                                             && createTrackingView.getVisibility() == View.GONE
                                             && null != activeTracking
                                             && activeTracking.getId() == currentGroup.getId()
                                              ? View.VISIBLE
                                              : View.GONE);
        }
    }

    /**
     * Refreshes the bulletin adapter and sets the board title to the first line of the newest
     * message. With no bulletins, the previous title is left unchanged.
     */
    private void updateTitle() {
        bulletinAdapter.setItems(bulletinById.values());
        // The values are copied so that sorting does not affect the map. The comparator puts the
        // newest time first.
        ArrayList<Chat> source = new ArrayList<>(bulletinById.values());
        Collections.sort(source, new Comparator<Chat>() {
            @Override
            public int compare(Chat message1, Chat message2) {
                return Long.compare(message2.getCreatedTime(), message1.getCreatedTime());
            }
        });
        if (source.size() > 0) {
            // The limit of 2 stops at the first line break. For example, "Meet at 9\nBring water"
            // becomes "Meet at 9".
            String[] str = source.get(0).getText().split("\n", 2);
            bulletinBoardPanel.setTitle(str.length > 0 ? str[0] : "");
        }
    }

    /**
     * Removes the floating content view and the selected member overlay. Each field is cleared
     * even when its container is null, and the clusters are refreshed in every case.
     */
    private void resetOverlay() {
        if (null != contentView) {
            if (null != bottomLayout) {
                bottomLayout.removeView(contentView);
            }
            contentView = null;
        }
        if (null != overlay) {
            if (null != pinLayer) {
                pinLayer.removeMember(overlay);
            }
            overlay = null;
        }
        updateTrackClusters();
    }

    /**
     * Sends the visible map area to SaveFileTask on a new thread. It returns silently when no map
     * controller is set.
     */
    private void prefetchMapTiles() {
        Logger2.trace();
        // A local copy is used so that the field cannot turn null between the check and its use.
        MapController mapController = this.mapController;
        if (null == mapController) {
            return;
        }
        Projection projection = mapController.getProjection();
        // These are the top-left, top-right and bottom-left screen corners, sized by drawerView.
        // The drawer must already be laid out; at zero size all three points collapse onto one.
        // The task takes them in the order northwest, southwest, northeast.
        LatLng northwest = projection.fromScreenLocation(new Point(0, 0));
        LatLng northeast = projection.fromScreenLocation(new Point(drawerView.getWidth(), 0));
        LatLng southwest = projection.fromScreenLocation(new Point(0, drawerView.getHeight()));
        new Thread(new SaveFileTask(GroupMapFragment.this, northwest, southwest, northeast)).start();
    }

    /**
     * Copies each pinned member's marker position into its GroupMember's last location on a
     * background thread. Pins with no matching member are skipped.
     */
    private void saveMemberLocations() {
        new TaskThread(new BackgroundTask() {
            @Override
            public void run() {
                Logger2.Timer timer = Logger2.startTimer();
                // The snapshot keeps the loop from failing if memberMarkers changes while iterating.
                // The copy itself still reads the live map.
                for (Map.Entry<Long, ClusterMember> entry : new HashMap<>(memberMarkers).entrySet()) {
                    long memberId = entry.getKey();
                    ClusterMember member = entry.getValue();
                    LatLng location = member.getPosition();
                    GroupMember groupMember = memberMap.get(memberId);
                    if (null != groupMember) {
                        groupMember.setLocation(MemberLocation.fromLatLng(location));
                    }
                }
                timer.log(TAG, "saveMembersLastLocation");
            }
        }).start();
    }


    private void sendPendingPhotos() {
        Logger2.trace();

        showLoadingDialog();

        ConnectionReceiver.checkConnection(requireContext(), new ConnectionReceiver.ConnectionCallback() {
            @Override
            public void onResult(final boolean isConnected) {
                if (isConnected) {
                    // 建立要上傳的資料列表
                    ArrayList<PendingMedia> requestItems = new ArrayList<>();
                    for (Attachment fileItem : chatList) {
                        requestItems.add(new PendingMedia(true, fileItem));
                    }
                    // Sent once: the next photo or voice message does not send these again.
                    chatList.clear();
                    // Every photo is wrapped with flag true. The last argument is 100 per item, so
                    // three photos give 300 and an empty list gives 0. The loading dialog stays up
                    // on this path and is hidden here only in the offline branch.
                    uploadMedia(requestItems, 0, 0, requestItems.size() * 100);
                } else {
                    hideLoadingDialog();
                    AlertUtils.showError(requireContext(),
                            getString(R.string.msg_send_photo_failed),
                            getString(R.string.msg_no_network));
                }
            }
        });
    }

    private void zoomToGroupPins() {
        Logger2.trace();

        clearEditing();

        // 將地點移到群組PIN最大範圍
        ArrayList<Long> groupPinIds = new ArrayList<>(memberMarkers.keySet());
        LatLngBounds.MapPathBuilder boundsBuilder = new LatLngBounds.MapPathBuilder();
        boolean needMove = false;
        for (Long pinId : groupPinIds) {
            ClusterMember markerItem = memberMarkers.get(pinId);
            if (markerItem != null) {
                needMove = true;
                boundsBuilder.include(new LatLng(markerItem.getPosition().latitude, markerItem.getPosition().longitude));
            }
        }

        // Only members that already have a marker count. If none do, the camera stays put.
        // isMapAnimating stays true until the animation finishes or is cancelled.
        if (needMove) {
            isMapAnimating = true;
            LatLngBounds bounds = boundsBuilder.build();
            // Keeps a margin of a fifth of the shorter side, e.g. 216 px on a 1080 x 1920 view.
            int padding = Math.min(mapView.getWidth(), mapView.getHeight()) / 5;
            mapController.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds, padding),
                    new MapController.AnimationCallback() {
                        @Override
                        public void onCancel() {
                            isMapAnimating = false;
                        }

                        @Override
                        public void onFinish() {
                            isMapAnimating = false;
                        }
                    }
            );
        }

        // The chat layout is hidden whether or not the camera moved.
        checkInLayout.setVisibility(View.GONE);
    }

    private void showPendingPinsList() {
        Logger2.trace();

        if (isTrackSheetShowing() || drawingList.size() == 0) {
            // Ignore if showing tracking sheet or there is nothing to list
            return;
        }

        AudioGuidePanel panel = new AudioGuidePanel(requireActivity());
        panel.setListener(new AudioGuidePanel.Listener() {
            @Override
            public void onPinSelected(Pin pin) {
                Logger2.trace();

                // Select pin
                selectPin(pin, false, PanelState.COLLAPSED, true);
            }

            @Override
            public void onDismiss() {
                Logger2.trace();

                audioGuideLayout.setVisibility(drawingList.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        panel.show();
        audioGuidePanel = panel;

        // 建立要確認的資料列表
        ArrayList<Pin> checkList = new ArrayList<>();
        for (PinItem item : drawingList) {
            checkList.add(item.pin);
        }

        ((AudioGuidePanel) audioGuidePanel).setPins(checkList);

        // The audio guide button stays hidden while the panel is open. onDismiss brings it back
        // only if items remain.
        audioGuideLayout.setVisibility(View.GONE);
    }

    private void showCheckInPicker() {
        Logger2.trace();

        // Also skipped when the current group is muted or when there are no unverified uploads to
        // check.
        if (SettingsStore.getInstance().getMutedGroupIds().contains(currentGroup.getId()) || isRouteSheetShowing() || !hasUnverifiedUploads()) {
            // Ignore if showing route sheet
            return;
        }

        CheckInPanel panel = new CheckInPanel(requireContext(), currentUser, memberMap.values());
        panel.setListener(new CheckInPanel.Listener() {
            @Override
            public void onPinSelected(Pin pin) {
                Logger2.trace();

                // Select pin
                selectPin(pin, false, PanelState.COLLAPSED, true);
            }

            @Override
            public void onCheckIn(Pin pin, PostComment spot) {
                Logger2.trace();

                // Update pin panel
                if (!pinPanel.isHidden()) {
                    pinPanel.updatePinDetails(pin, memberMap.values());
                    pinPanel.updateMembers(pin, memberMap.values());
                    pinPanel.updateCheckInState(pin);
                }

                removePendingPhoto(pin.getId());

                User user = memberMap.get(spot.getUserId());
                // A member missing from memberMap leaves the name empty at the start of the text.
                String text = (user != null ? user.getName() : "") + " 在「" + pin.getTitle() + "」手動簽到 [" + pin.getId() + "]";
                startTrackingLoad(currentGroup.getId(), spot.getUserId(), text);
            }

            @Override
            public void onPinCleared(Pin pin) {
                Logger2.trace();
                removePendingPhoto(pin.getId());
            }

            @Override
            public void onShowPinInfo(Pin pin) {
                Logger2.trace();
                showPinInfoDialog(pin);
            }

            @Override
            public void onDismiss() {
                Logger2.trace();

                checkInLayout.setVisibility(hasUnverifiedUploads() ? View.VISIBLE : View.GONE);
            }
        });
        panel.show();
        checkInPanel = panel;

        // 建立要確認的資料列表
        ArrayList<Pin> visiblePins = new ArrayList<>();
        // Only pins that the view factory does not hide are offered.
        for (PinItem markerItem : groupMemberItems) {
            if (!viewFactory.isDismissed(markerItem.pin.getId())) {
                visiblePins.add(markerItem.pin);
            }
        }
        ((CheckInPanel) checkInPanel).setPins(visiblePins);

        // The check-in button stays hidden while the panel is open. onDismiss brings it back only
        // if unverified uploads remain.
        checkInLayout.setVisibility(View.GONE);
    }

    final void enterRouteMode() {
        chatPanel.collapse();

        clearEditing();

        displayMode = 2;
        updateActionBar();
    }

    final void enterDrawMode() {
        chatPanel.collapse();

        clearEditing();

        // Draw mode starts from an empty route and no title.
        createRouteView.clear();

        routeTitle = null;

        displayMode = 8;

        updateActionBar();
    }

    final void enterTrackingMode() {
        // Only one group can be tracked at a time. Entering tracking mode for another group shows
        // a toast and changes nothing.
        if (activeTracking != null && activeTracking.getId() != currentGroup.getId()) {
            // 不能同時追蹤多個群組
            Resources res = getResources();
            String template = res.getString(R.string.alert_start_tracking_exist);
            ToastHelper.makeText(requireContext(), template.replace("${GroupName}", activeTracking.getName()), Toast.LENGTH_SHORT).show();
            return;
        }

        chatPanel.collapse();

        clearEditing();
        routeTitle = null;

        // displayMode must be set before updateActionBar so the bar reflects it. The values used
        // here are 2 for route, 8 for draw, 64 for tracking, and 1 after a saved update.
        displayMode = 64;

        updateActionBar();
    }

    private void showLoadingDialog() {
        Logger2.trace();

        // An existing dialog is reused rather than stacked.
        if (loadingDialog == null) {
            BadgeView view = new BadgeView(requireContext());
            view.show();
            loadingDialog = view;
        } else {
            loadingDialog.show();
        }
    }

    private void ensureRouteDialog() {
        Logger2.trace();

        // Created at most once; only dismissRouteDialog clears it.
        if (routeDialog == null) {
            BadgeView view = new BadgeView(requireContext());
            view.show();
            routeDialog = view;
        }
    }

    private void hideLoadingDialog() {
        Logger2.trace();

        // The dialog is nulled after dismissing so the next showLoadingDialog builds a fresh one.
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    final void dismissRouteDialog() {
        Logger2.trace();

        if (routeDialog != null) {
            routeDialog.dismiss();
            routeDialog = null;
        }
    }

    private void clearEditing() {
        Logger2.trace();

        featureSelection.clearAll();
    }

    private void refreshRoutes() {
        Logger2.trace();

        featureSelection.clearSelected();
    }

    private void refreshDrawings() {
        Logger2.trace();

        featureSelection.clearHighlighted();
    }

    private void saveRoute() {
        Logger2.trace();

        // Drops the alpha byte of the ARGB color: 0xFF3366CC gives "ff3366cc" and then "#3366cc".
        // This needs an alpha of at least 0x10 so the hex string has all eight digits.
        String color = "#" + Integer.toHexString(createRouteView.getRouteColor()).substring(2, 8);

        String title = getActionBar().getEditTitleText();
        // An empty title falls back to the hint text.
        if (title.length() == 0) {
            title = getActionBar().getEditTitleHintText();
        }

        // Without a route being edited, a new route is created; otherwise the edited one is
        // updated.
        if (editingRoute == null) {
            createRoute(title, null, color, createRouteView.getRoutePoints());
        } else {
            RouteRemover.update(editingRoute, title, null, null, color,
                    createRouteView.getRoutePoints(),
                    new ResultCallback<Route>() {
                @Override
                public void onResult(ApiError error, Route route) {
                    Logger2.trace();

                    // The result can arrive after the fragment is detached, and then nothing is
                    // touched.
                    if (!isAdded()) {
                        // Fragment is detached
                        return;
                    }

                    if (error == null) {
                        // 修改路線外觀
                        if (editingRoute != null) {
                            ArrayList<GeoPolyline> overlays = routeOverlays.get(editingRoute.getId());
                            if (overlays != null) {
                                for (GeoPolyline overlay : overlays) {
                                    overlay.setColor(Color.parseColor(route.getColor()));
                                    overlay.setPoints(route.getPoints());
                                    overlay.setVisible(true);
                                }
                            }
                        }

                        // 清除編輯中的路線
                        editingRoute = null;

                        // Update content
                        mediaPanel.setData(currentUser,
                                pinsById.values(),
                                useDrawingList ? drawingList2 : drawingMap.values(),
                                useRouteList ? routeList : routesById.values(),
                                postsById.values(), memberMap.values());

                        // 更新聊天室
                        chatPanel.setData(memberMap.values(), chatMap.values(),
                                pinsById, drawingMap, routesById, postsById);

                        createRouteView.clear();

                        // Pins without a cluster marker get one. Pins without a location are
                        // skipped.
                        for (Pin pin : pinsById.values()) {
                            if (!pinMarkers.containsKey(pin.getId())) {
                                LatLng latLng = pin.getPosition();
                                if (latLng != null) {
                                    addPinMarker(pin, latLng, false);
                                }
                            }
                        }

                        updateTrackClusters();

                        displayMode = 1;
                        updateActionBar();
                        dismissRouteDialog();

                        AlertUtils.showMessage(
                                requireContext(),
                                getString(R.string.title_update_route),
                                getString(R.string.msg_update_route_success)
                        );
                    } else {
                        // 顯示路線
                        ArrayList<GeoPolyline> overlays = routeOverlays.get(editingRoute.getId());
                        if (overlays != null) {
                            for (GeoPolyline overlay : overlays) {
                                overlay.setVisible(true);
                            }
                        }

                        // 清除編輯中的路線
                        editingRoute = null;

                        dismissRouteDialog();

                        AlertUtils.showError(
                                requireContext(),
                                getString(R.string.msg_update_route_failed),
                                error
                        );
                    }
                }
            });
        }
    }

    /**
     * Returns the direction of the offset (x, y) in degrees in [0, 360), measured clockwise from
     * the positive x axis, so (1, 1) gives 315 and (-1, 1) gives 225. The axis cases come first
     * because the slope would divide by zero there. (0, 0) falls into the first check and gives 0.
     */
    private double bearingBetween(double startX, double startY) {
        if (startY == 0) {
            return startX >= 0 ? 0 : 180;
        }
        if (startX == 0) {
            return startY >= 0 ? 270 : 90;
        }

        double slope = startY / startX;                       // 計算斜率
        double angle = -(Math.atan(slope) / Math.PI * 180);   // 將徑度轉換成角度
        // atan only covers -90 to 90, so an offset with x not positive is moved to the opposite
        // half-plane.
        if (!(startX > 0)) {
            angle = 180 + angle;
        }

        // Adding 360 before the modulo brings the negative values into range, e.g. -45 becomes
        // 315.
        return (360 + angle) % 360;
    }

    /**
     * Averages the bearings of the two anchors as seen from center, using longitude as x and
     * latitude as y in raw degrees. The anchorX bearing is turned by 270 first so both edges point
     * the same way before averaging.
     */
    private float averageAngle(LatLng center, LatLng anchorX, LatLng anchorY) {
        float endAngle = (float) bearingBetween(anchorY.longitude - center.longitude, anchorY.latitude - center.latitude);
        float startAngle = ((float) bearingBetween(anchorX.longitude - center.longitude, anchorX.latitude - center.latitude) + 270) % 360;

        float angleDiff = Math.abs(endAngle - startAngle);
        float angleSum = endAngle + startAngle;

        // When the two angles are 180 or more apart, the plain mean points the opposite way, so
        // 360 is added: 10 and 350 give 360 rather than 180. The result is not wrapped and can be
        // 360 or more.
        if (angleDiff < 180) {
            return angleSum / 2;
        }
        return (angleSum + 360) / 2;
    }

    /**
     * Adds the ground overlay for a drawing once per id and returns the stored one on later calls.
     * A null drawing throws, while a missing map controller only yields null.
     */
    private MapOverlay addDrawingOverlay(final Drawing drawing, boolean selected) {
        Logger2.trace();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null) {
            // Map is unavailable
            return null;
        }

        final long drawingId = drawing.getId();

        MapOverlay overlay = drawingOverlays.get(drawingId);
        if (overlay == null) {
            LatLng localPoint = drawing.getOriginPoint();
            LatLng scalePoint = drawing.getWidthPoint();
            LatLng scaleRotate = drawing.getHeightPoint();

            // Compute frame size
            float[] results = new float[1];
            Location.distanceBetween(localPoint.latitude, localPoint.longitude, scalePoint.latitude, scalePoint.longitude, results);
            int scaleWidth = (int) results[0];

            Location.distanceBetween(localPoint.latitude, localPoint.longitude, scaleRotate.latitude, scaleRotate.longitude, results);
            int scaleHeight = (int) results[0];

            final GroundOverlayOptions markerOptions = new GroundOverlayOptions();
            markerOptions.setAnchor(0.5f, 0.5f);

            // Place image to rotated rect
            LatLngBounds.MapPathBuilder pathBuilder = new LatLngBounds.MapPathBuilder();
            pathBuilder.include(scalePoint);
            pathBuilder.include(scaleRotate);
            LatLngBounds bounds = pathBuilder.build();

            LatLng centerPoint = bounds.getCenter();
            // Height is passed before width here. The center is the midpoint of the box spanned by
            // the scale and rotate points.
            markerOptions.setPosition(centerPoint, scaleHeight, scaleWidth);
            markerOptions.setBearing(averageAngle(localPoint, scalePoint, scaleRotate));

            // Download drawing
            boolean started = imageLoader.load(
                    drawing.getPicture(),
                    new ImageView(requireContext()),
                    new ImageLoader.ImageLoadCallback<Attachment, ImageView>() {
                        @Override
                        public void onLoaded(Attachment data, ImageView view, Bitmap bitmap, boolean isFromCache) {
                            // The image goes into markerOptions first, so if this runs before the
                            // overlay is stored below, the first add already carries it. Only an
                            // overlay still present in drawingOverlays is replaced; one removed in
                            // the meantime is not added back.
                            markerOptions.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));

                            MapOverlay overlay = drawingOverlays.get(drawingId);
                            if (overlay != null) {
                                overlay.remove();
                                if (mapController != null) {
                                    drawingOverlays.put(drawingId, mapController.addGroundOverlay(markerOptions));
                                }
                            }
                        }

                        @Override
                        public void onCancel(Attachment data, ImageView view, boolean isBusy) {
                        }

                        @Override
                        public void onStart(Attachment data, ImageView view, boolean isLoading) {
                        }

                        @Override
                        public void onFailed(Attachment data, ImageView view, boolean isValid) {
                        }
                    }
            );

            // When no load was started, a 1x1 transparent bitmap is used so the overlay can still
            // be added and positioned.
            if (!started) {
                markerOptions.setImage(BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                ));
            }

            overlay = mapController.addGroundOverlay(markerOptions);
            drawingOverlays.put(drawingId, overlay);
        }

        // Marking as read runs on a background thread, and the overlay is returned without waiting
        // for it.
        if (selected) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setRead(true);
                }
            }).start();
        }

        return overlay;
    }//addDrawingOverlay

    /**
     * Adds the route's polylines once per id and returns the stored list. A null route throws,
     * while a missing map controller only yields null.
     */
    private ArrayList<GeoPolyline> addRouteOverlay(final Route route, boolean selected) {
        Logger2.trace();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            // Map is unavailable
            return null;
        }

        final long routeId = route.getId();

        // Polylines are built only once per route id. Later calls return the stored list
        // unchanged, so a new color or path has to be applied to the existing overlays.
        if (routeOverlays.get(routeId) == null) {
            int routeColor;
            // Routes the adapter reports get the secondary theme color instead of their own.
            if (featureSelection.hasRoute(routeId)) {
                routeColor = getResources().getColor(R.color.dw_secondary);
            } else {
                routeColor = Color.parseColor(route.getColor());
            }

            ArrayList<LatLng> pathList = route.getPoints();

            PolylineOptions options = new PolylineOptions();
            options.setWidth(9.0f);
            options.setColor(routeColor);
            options.setVisible(true);

            // A point with a zero latitude or a zero longitude is never drawn. It ends the current
            // polyline and starts a new one with the same width and color, so one route can own
            // several polylines under its id.
            for (LatLng path : pathList) {
                if (path.latitude != 0 && path.longitude != 0) {
                    options.addPoint(path);
                } else {
                    // A zero coordinate starts another line
                    routeOverlays.put(routeId, mapController.addPolyline(options));

                    options = new PolylineOptions();
                    options.setWidth(9.0f);
                    options.setColor(routeColor);
                    options.setVisible(true);
                }
            }
            // Adds the last segment. If the path ends with a zero point, this segment has no
            // points.
            routeOverlays.put(routeId, mapController.addPolyline(options));
        }

        if (selected) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setRead(true);
                }
            }).start();
        }

        return routeOverlays.get(routeId);
    }

    private void updateMapLayers(int layers, boolean isMine, boolean isLocal,
                                 boolean isShared, boolean isToday, long start, long end,
                                 ArrayList<String> keywords) {
        // Each bit of layers turns on one query kind: 1 sends a PinQuery, 2 a DrawingQuery, 4 a
        // RouteQuery and 8 an Options query, so layers = 5 sends pin and route queries only.
        boolean drawing = ((layers & 1) == 1);
        boolean route = ((layers & 2) == 2);
        boolean tracking = ((layers & 4) == 4);
        boolean post = ((layers & 8) == 8);

        // isToday overrides any start and end passed in: start becomes midnight of the current
        // day, parsed back from a date-only string, and end becomes now. Otherwise -1 means unset,
        // and a start with no end runs until now.
        if (isToday) {
            String d = DateFormatter.formatNow("yyyy-MM-dd");
            start = DateFormatter.parse(d, "yyyy-MM-dd").getTime();
            end = System.currentTimeMillis();
        } else if (start > -1 && end == -1) {
            end = System.currentTimeMillis();
        }

        // Each flag is true only when its bit is set and at least one filter is active. keywords
        // must be non-null, since its size is read here and it is converted to an array below.
        isTracking = drawing && (isMine || isLocal || start > -1 || keywords.size() > 0);
        useRouteList = route
                && (isMine || isShared || start > -1 || keywords.size() > 0);
        useDrawingList = tracking
                && (isMine || isShared || start > -1 || keywords.size() > 0);
        drawingLayerEnabled = post
                && (isMine || start > -1 || keywords.size() > 0);

        // Clear items
        routeList.clear();
        drawingList2.clear();

        if (drawing) {
            // Query current group
            PinQuery.Builder pinBuilder = new PinQuery.Builder();
            pinBuilder.setMine(isMine ? true : null);
            pinBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            // The visible region limits the pin query only when isLocal is set and the map is
            // ready. Otherwise null is passed and the query has no bounds.
            pinBuilder.setBounds(isLocal && mapController != null ?
                    mapController.getProjection().getVisibleRegion().latLngBounds : null);
            pinBuilder.setKeywords(keywords.toArray(new String[0]));
            PinQuery pinQuery = pinBuilder.build();
            PostSender.query(currentGroup, pinQuery, pinSyncCallback);
        }

        if (route) {
            DrawingQuery.Builder drBuilder = new DrawingQuery.Builder();
            drBuilder.setMine(isMine ? true : null);
            drBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            drBuilder.setKeywords(keywords.toArray(new String[0]));
            drBuilder.setShared(isShared ? true : null);
            DrawingQuery dr = drBuilder.build();
            PostSender.query(currentGroup, dr, trackSyncCallback);
        }

        if (tracking) {
            RouteQuery.Builder rtBuilder = new RouteQuery.Builder();
            rtBuilder.setMine(isMine ? true : null);
            rtBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            rtBuilder.setKeywords(keywords.toArray(new String[0]));
            rtBuilder.setShared(isShared ? true : null);
            RouteQuery rt = rtBuilder.build();
            PostSender.query(currentGroup, rt, mediaSyncCallback);
        }

        if (post) {
            Options.Builder stBuilder = new Options.Builder();
            stBuilder.setMine(isMine ? true : null);
            stBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
            stBuilder.setKeywords(keywords.toArray(new String[0]));
            Options st = stBuilder.build();
            PostSender.query(currentGroup, st, postSyncCallback);
        }

        // Query linked group
        for (Group2 group : channelsById.values()) {
            if (group == null || !currentGroup.isChannelEnabled(group)) continue;

            if (drawing) {
                PinQuery.Builder pinBuilder = new PinQuery.Builder();
                pinBuilder.setMine(isMine ? true : null);
                pinBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                pinBuilder.setBounds(isLocal && mapController != null ?
                        mapController.getProjection().getVisibleRegion().latLngBounds : null);
                pinBuilder.setKeywords(keywords.toArray(new String[0]));
                PostSender.query(group, pinBuilder.build(), pinSyncCallback);
            }

            if (route) {
                DrawingQuery.Builder drBuilder = new DrawingQuery.Builder();
                drBuilder.setMine(isMine ? true : null);
                drBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                drBuilder.setKeywords(keywords.toArray(new String[0]));
                drBuilder.setShared(isShared ? true : null);
                PostSender.query(group, drBuilder.build(), trackSyncCallback);
            }

            if (tracking) {
                RouteQuery.Builder rtBuilder = new RouteQuery.Builder();
                rtBuilder.setMine(isMine ? true : null);
                rtBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                rtBuilder.setKeywords(keywords.toArray(new String[0]));
                rtBuilder.setShared(isShared ? true : null);
                PostSender.query(group, rtBuilder.build(), mediaSyncCallback);
            }

            if (post) {
                Options.Builder stBuilder = new Options.Builder();
                stBuilder.setMine(isMine ? true : null);
                stBuilder.setTimeRange(start > -1 ? new long[]{start, end} : null);
                stBuilder.setKeywords(keywords.toArray(new String[0]));
                PostSender.query(group, stBuilder.build(), postSyncCallback);
            }
        }
    }

    private void removeSpeedCamPin(long pinId) {
        PinItem pinItem = null;
        // There is no break, so if ids repeat, the last match is the one removed.
        for (PinItem p : drawingList) {
            if (p.id == pinId) {
                pinItem = p;
            }
        }

        if (pinItem != null) {
            drawingList.remove(pinItem);
            // Hide the layout once no item is left
            if (audioGuideLayout.getVisibility() == View.VISIBLE
                    && drawingList.size() == 0) {
                scaleDownView(audioGuideLayout);
            }
        }
    }

    private void scaleDownView(View view) {
        // isAnimating keeps a second shrink from starting while one runs. isAdded guards
        // requireContext, which throws when the fragment is detached.
        if (!isAnimating && isAdded()) {
            Animation animScaleDown = AnimationUtils.loadAnimation(requireContext(),
                    R.anim.scale_down_out);
            animScaleDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(animScaleDown);
        }
    }

    void startTrackingLoad(long userId, long id, String addr) {
        // CreateTask takes id before userId, which is the reverse of this method's parameter
        // order.
        CreateTask read = new CreateTask(this, id, userId, addr);
        new TaskThread(read).start();
    }

    private void initMapFunction(MapController map) {
        // Must run on the main thread, and after createRouteView, createTrackingView,
        // autoTrackingContainer, currentGroup and featureSelection are set.
        Logger2.checkMainThread();
        Logger2.Timer _log = Logger2.startTimer();

        MapUiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);

        createRouteView.attach(mapView, map);
        createTrackingView.attach(mapView, map);
        // The auto-tracking container shows only while tracking is active, the tracking view is
        // GONE, and the active tracking belongs to the current group.
        autoTrackingContainer.setVisibility(
                createTrackingView.getTrackingState() != 0
                        && createTrackingView.getVisibility() == View.GONE
                        && activeTracking != null
                        && activeTracking.getId() == currentGroup.getId()
                        ? View.VISIBLE : View.GONE);

        // A saved camera position is reused. Otherwise the view centres on the current location,
        // or a fixed default when none is known, at zoom 8.
        CameraPosition pos = cameraPosition;

        if (pos == null) {
            LatLng pinLatLng = getCurrentLocation();
            if (pinLatLng == null) {
                // Default Location.
                pinLatLng = new LatLng(25.040038, 121.560245);
            }

            CameraPosition.CameraPositionBuilder posBuilder = new CameraPosition.CameraPositionBuilder();
            posBuilder.setTarget(pinLatLng);
            posBuilder.setZoom(8.0F);
            pos = posBuilder.build();
        }

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
        map.moveCamera(update);
        map.setOnMapClickListener(mapClickListener);
        map.setOnMapLongClickListener(mapLongPressListener);
        map.setOnCameraMoveStartedListener(cameraMoveListener);
        map.setOnCameraIdleListener(cameraIdleListener);
        map.setOnMarkerClickListener(markerClickListener);
        map.setMarkerViewFactory(markerViewFactory);

        // Members and alerts get separate cluster layers with their own renderers. The alert
        // renderer is built with the extra false argument.
        pinLayer = new ClusterPinsView(requireContext(), map);
        pinLayer.setRenderer(
                new ClusterPinsRenderer(requireContext(), map, pinLayer));
        pinLayer.setClusterClickListener(clusterClickListener);
        pinLayer.setClusterItemClickListener(clusterItemClickListener);

        memberLayer = new ClusterPinsView(requireContext(), map);
        memberLayer.setRenderer(new ClusterPinsRenderer(
                requireContext(), map, memberLayer, false));
        memberLayer.setClusterClickListener(clusterClickListener);
        memberLayer.setClusterItemClickListener(clusterItemClickListener);

        ArrayList<Long> subscribedTrackerIds = dataManager.getSubscribedUserIds(currentGroup);
        Collection<GroupMember> members = memberMap.values();

        // Only members the data manager lists as subscribed, and that have a location, get a
        // marker.
        for (GroupMember m : members) {
            if (subscribedTrackerIds.contains(m.getUserId())) {
                MemberLocation d = m.getLocation();
                if (d != null) {
                    addMemberMarker(m, d, false);
                }
            }
        }

        // Member clusters are updated once, after all member markers are added, and track clusters
        // once after all pins.
        updateMemberClusters();
        Pin moveToPin = null;

        // Display pin.
        Collection<Pin> pins = pinsById.values();

        // pendingPinId, mediaIdArg and memberIdArg are cleared on their first match, so each
        // selects only once. The selection itself waits until all markers and overlays are added.
        for (Pin p : pins) {
            if (pendingPinId != null && pendingPinId.longValue() == p.getId()) {
                pendingPinId = null;
                moveToPin = p;
            }

            LatLng position = p.getPosition();

            if (position != null) {
                addPinMarker(p, position, false);
            }
        }

        updateTrackClusters();
        // Drawing and routing.
        Collection<Drawing> drawings = drawingMap.values();
        Drawing selectDrawing2 = null;

        for (Drawing d : drawings) {
            long otherId = d.getId();

            // mediaIdArg is matched against drawing ids and memberIdArg against route ids. The
            // Long is unboxed for the comparison, which is guarded by the null check.
            if (mediaIdArg != null && mediaIdArg == otherId) {
                mediaIdArg = null;
                selectDrawing2 = d;
            }

            // Only drawings that the selection reports as hovered or holding are drawn, and the
            // same applies to routes below.
            if (featureSelection.isHovered(otherId) || featureSelection.hasDrawing(otherId)) {
                addDrawingOverlay(d, false);
            }
        }

        Collection<Route> routes = routesById.values();
        Route routeSelected = null;

        for (Route r : routes) {
            long pinId = r.getId();

            if (memberIdArg != null && memberIdArg == pinId) {
                memberIdArg = null;
                routeSelected = r;
            }

            if (featureSelection.isPinned(pinId) || featureSelection.hasRoute(pinId)) {
                // Add route infomations.
                addRouteOverlay(r, false);
            }
        }

        // Compass mode is turned on only after every layer and overlay is in place.
        if (hasEditFlag()) {
            map.setCompassMode(true);
        }

        // Replays a route that showRouteOnMap stored before the map was ready, then clears it so
        // it is shown only once.
        if (pendingRoute != null) {
            showRouteOnMap(pendingRoute, false);
            pendingRoute = null;
        }

        if (moveToPin != null) {
            selectPin(moveToPin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
        }

        if (selectDrawing2 != null) {
            focusDrawing(selectDrawing2);
        }

        if (routeSelected != null) {
            focusRoute(routeSelected);
        }

        _log.log(TAG, "initMapFunction: memberSize(): " + memberMap.values().size()
                + ", pinSize(): " + pinsById.size());
    }

    private void moveCameraTo(LatLng pos, boolean importantFocus) {
        Logger2.checkMainThread();
        // A local copy keeps the null check and the later calls on the same controller.
        MapController mapController = this.mapController;
        if (mapController == null) return;

        CameraPosition p = mapController.getCameraPosition();
        CameraUpdate update = null;
        MapController.AnimationCallback callback = null;

        // An important focus outside zoom 11 to 19 jumps to zoom 15 and sets cameraAnimating.
        // Until that animation finishes or is cancelled, other moves are dropped.
        if (importantFocus && (p.zoom < 11 || p.zoom > 19)) {
            cameraAnimating = true;
            update = CameraUpdateFactory.newLatLngZoom(pos, 15);
            callback = new MapController.AnimationCallback() {
                @Override
                public void onFinish() {
                    cameraAnimating = false;
                }

                @Override
                public void onCancel() {
                    cameraAnimating = false;
                }
            };
        } else if (!cameraAnimating) {
            // Outside that zoom jump, the camera only pans when the target is more than 1 unit of
            // GeoUtils.distanceBetween away, which avoids re-animating for tiny shifts.
            double distance = GeoUtils.distanceBetween(p.target, pos);
            if (distance > 1) {
                update = CameraUpdateFactory.newLatLng(pos);
            }
        }

        if (update != null) {
            if (callback != null) {
                mapController.animateCamera(update, callback);
            } else {
                mapController.animateCamera(update);
            }
        }
    }

    private void showSpeedCamInfo(PinItem item, float speed) {
        Logger2.checkMainThread();
        Pin pin = item.pin;
        // Argument errors are raised before the popup check, so a wrong pin fails even when
        // nothing would be shown.
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        } else if (pin.getPinType() != PinType.SPEED_CAM) {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        // Returns without binding when the popup is not showing.
        if (!isPopupShowing()) return;

        GroupViewFactory.bindSpeedCam(requireContext(), item,
                speedCamMapController, speed);
        ((DismissibleView) speedCamPanel).show(pin,
                speedCamMapView,
                GroupViewFactory.getFadingState(fadingStates, currentUser.getId()),
                speed);
    }

    private void addRouteItem(Post item) {
        Logger2.checkMainThread();
        if (item == null) return;

        featureSelection.addFeature(item);
    }

    private void removeRouteItem(Route route) {
        Logger2.checkMainThread();
        if (route == null) return;

        long pinId = route.getId();
        featureSelection.unpin(pinId);
    }

    void showRouteOnMap(Post route, boolean focus) {
        // If the map is not ready yet, the route is kept in pendingRoute and initMapFunction
        // shows it later without focus. This return comes before the main-thread check, and a null
        // route is stored as well.
        if (mapController == null) {
            pendingRoute = route;
            return;
        }

        Logger2.checkMainThread();
        if (route == null) return;

        clearEditing();

        featureSelection.addFeature(route);

        if (mapController != null) {
            // Set camera position.
            boolean value = false;
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();

            for (DrawingElement temp : route.getItems()) {
                switch (temp.getType()) {
                    case DRAWING:
                        Drawing d = (Drawing) temp.getValue();
                        LatLng one = d.getOriginPoint();
                        LatLng two = d.getWidthPoint();
                        LatLng three = d.getHeightPoint();
                        // The fourth corner completes a parallelogram, two + three - one: with one
                        // (0,0), two (0,1) and three (1,0) it gives (1,1), so all four corners
                        // bound the camera.
                        LatLng four = new LatLng(two.latitude + (three.latitude - one.latitude),
                                three.longitude - (one.longitude - two.longitude));

                        builder.include(one);
                        builder.include(two);
                        builder.include(three);
                        builder.include(four);
                        value = true;
                        break;
                    case POINT:
                        Pin p = (Pin) temp.getValue();
                        LatLng n = p.getPosition();

                        if (n != null) {
                            builder.include(n);
                            value = true;
                        }
                        break;
                    case ROUTE:
                        Route r = (Route) temp.getValue();

                        for (LatLng pos : r.getPoints()) {
                            // Points where either latitude or longitude is exactly zero are
                            // skipped, so they never stretch the bounds.
                            if (pos.latitude != 0 && pos.longitude != 0) {
                                builder.include(pos);
                                value = true;
                            }
                        }
                        break;
                }
            }

            // The camera moves only if at least one usable point was collected, because an empty
            // builder gives no bounds to fit.
            if (value) {
                LatLngBounds bounds = builder.build();
                // The padding is a fifth of the shorter map side, for example 1080 x 1920 px gives
                // 216 px.
                int padding = Math.min(
                        mapView.getWidth(), mapView.getHeight()) / 5;
                CameraUpdate update = CameraUpdateFactory
                        .newLatLngBounds(bounds, padding);
                mapController.animateCamera(update);
            }
        }

        // Focusing opens the post panel and collapses the others. isNewRoute and clusterExpanded
        // record that this method hid the media panel and expanded the cluster panel.
        if (focus) {
            postPanel.showPostAnchored(route, memberMap.values());

            if (!mediaPanel.isHidden()) {
                isNewRoute = true;
                mediaPanel.hidePanel();
            }

            if (!clusterPanel.isExpanded() ) {
                clusterExpanded = true;
                clusterPanel.expand();
            }

            if (!pinPanel.isHidden()) {
                pinPanel.hidePanel();
            }
        }
    }

    private void updateRoute(Route route, boolean isUpdate, boolean isLoad) {
        Logger2.trace();
        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }
        final long routeId = route.getId();

        // Stored before any overlay work, so routesById holds the route even when nothing is
        // drawn.
        routesById.put(routeId, route);

        boolean hidden = route.isHidden();

        // A plain visible refresh redraws only a route that is already selected. An update, or a
        // hidden route, forces selection and draws the overlay. The flag passed is true only for a
        // visible update.
        if (!isUpdate && !hidden) {
            if (featureSelection.isSelected(routeId)) {
                // 若該路線圖層顯示中, 更新軌跡圖層
                addRouteOverlay(route, false);
            }

        } else {

            featureSelection.selectId(routeId);

            addRouteOverlay(route, isUpdate && !hidden);
        }

        if (isLoad) {

            refreshRouteItem(route);
        }
    }

    private void updateComment(PostComment postComment) {
        Logger2.trace();
        if (postComment == null) {
            throw new IllegalArgumentException("comment == null");
        }

        if (mapController == null || memberLayer == null) {

            return;
        }

        // 更新 Member 圖標
        ClusterMember clusterMember = memberMarkers.get(postComment.getUserId());
        if (clusterMember != null) {

            memberLayer.updateComment(clusterMember, postComment);

        }
    }

    private void updateDrawing(Drawing drawing) {
        Logger2.trace();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null || memberLayer == null) {

            return;
        }
        // 更新 Member 圖標
        ClusterMember drawingCluster = memberMarkers.get(drawing.getUserId());
        if (drawingCluster != null) {

            memberLayer.updateDrawing(drawingCluster, drawing);

        }
    }

    void addDrawing(Drawing drawing, boolean isUpdate, boolean isLoad) {
        Logger2.trace();
        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }
        final long drawingId = drawing.getId();

        drawingMap.put(drawingId, drawing);

        boolean hidden = drawing.isHidden();
        // Same rule as updateRoute: a plain visible refresh redraws only a selected drawing.
        // Updates and hidden drawings are forced into the selection.
        if (!isUpdate && !hidden) {
            if (featureSelection.isSelected(drawingId)) {
                // 若該繪圖圖層顯示中, 更新繪圖圖層
                addDrawingOverlay(drawing, false);

            }
        } else {
            featureSelection.selectId(drawingId);

            addDrawingOverlay(drawing, isUpdate && !hidden);

        }

        if (isLoad) {

            updateDrawing(drawing);
        }
    }

    private void removeGroupDrawings(Group2 group) {
        Logger2.trace();
        Logger2.Writer printer = Logger2.writer();

        if (group == null) {
            throw new IllegalArgumentException("group == null");
        }
        final long groupId = group.getId();

        // A snapshot is iterated so the loop does not fail if removeDrawing alters drawingMap.
        Collection<Drawing> drawings = new ArrayList<>(drawingMap.values());
        for (Drawing drawing : drawings) {
            if (drawing.getGroupId().equals(groupId)) {
                removeDrawing(drawing);

            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

        // Logs the snapshot size, i.e. every drawing held before removal, not the number removed.
        printer.debug(TAG, "removeChannelDrawingsView: drawingSize(): " + drawings.size());
    }

    private void refreshDrawings(Group2 group, ArrayList<Drawing> drawings) {
        Logger2.trace();
        Logger2.Writer printer = Logger2.writer();

        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }
        // Work on a copy: each incoming id found here is removed, so what is left at the end
        // exists locally but not in the new list. Example: local 1,2,3 and incoming 2,4 adds 4 and
        // leaves 1 and 3 for removal.
        HashMap<Long, Drawing> pendingDrawings = new HashMap<>(drawingMap);
        // 新增尚未存在的繪圖
        for (Drawing drawing : drawings) {
            // Drawings already known are not passed to addDrawing again, so their stored copy is
            // kept as is.
            if (pendingDrawings.remove(drawing.getId()) == null) {
                addDrawing(drawing, false, false);

            }
        }

        // 刪除已不存在的繪圖
        Collection<Drawing> drawingList = pendingDrawings.values();
        for (Drawing drawing : drawingList) {

            // Leftovers from other groups are kept. A null group id on a leftover drawing throws
            // here.
            if (drawing.getGroupId().longValue() == group.getId()) {
                removeDrawing(drawing);

            }

        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

        // Logs the size of the incoming list, not the size of drawingMap after the refresh.
        printer.debug(TAG, "refreshDrawingsView: drawingSize(): " + drawings.size());
    }

    private void updateMemberLocation(GroupMember groupMember, MemberLocation location) {
        Logger2.trace();
        if (groupMember == null) {
            throw new IllegalArgumentException("member == null");
        }
        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {

            return;
        }
        final long memberId = groupMember.getId();

        ClusterMember clusterMember = memberMarkers.get(memberId);
        final LatLng newPos = new LatLng(location.getLatitude(), location.getLongitude());
        if (clusterMember != null) {

            // 更新 Member 圖標位置
            clusterMember.setPosition(newPos);
        } else {

            // Only the current user and tracked members get a new marker. Anyone else returns
            // here, so no cluster refresh or camera move happens for them.
            if (currentUser.getId() == memberId || (dataManager.getSubscribedUserIds(currentGroup).contains(memberId))) {

                // 將 Member 作為圖標新增至地圖
                addMemberMarker(groupMember, location, false);
            } else {

                return;
            }
        }

        // 更新 MemberMarker Clusters
        updateMemberClusters();

        // 若是顯示中的 Member, 更新地圖中心
        if (featureSelection.isHighlighted(memberId)) {

            moveCameraTo(newPos, false);
        }

    }

    private void addMemberMarker(GroupMember groupMember, MemberLocation location, boolean shouldUpdateCluster) {
        Logger2.trace();
        if (groupMember == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }

        if (mapController == null) {

            return;
        }

        // 確認未被加到地圖上
        final long memberId = groupMember.getId();
        ClusterMember mapMarker = memberMarkers.get(memberId);
        // A second add for the same member does nothing, and its position is not updated. Use
        // updateMemberLocation to move it.
        if (mapMarker == null) {

            // 新增 Member 至地圖上
            ClusterMember clusterMember = new ClusterMember(groupMember, new LatLng(location.getLatitude(), location.getLongitude()), -1f, false);

            memberMarkers.put(memberId, clusterMember);

            if (shouldUpdateCluster) {

                // 更新 MemberMarker Clusters
                updateMemberClusters();
            }
        }
    }

    private void removeMemberMarker(GroupMember groupMember, boolean shouldUpdateCluster) {
        Logger2.trace();
        if (groupMember == null) {
            throw new IllegalArgumentException("member == null");
        }

        if (mapController == null) {

            return;
        }
        final long memberId = groupMember.getId();

        // 將 Member 於地圖上移除
        ClusterMember target = memberMarkers.remove(memberId);
        // Focus is cleared only when a marker was actually removed.
        if (target != null) {

            // 如果此 Member 為顯示中的 Member, 移除顯示資訊
            if (featureSelection.isHighlighted(memberId)) {
                featureSelection.unhighlight(memberId);
            }
            if (shouldUpdateCluster) {

                // 更新 MemberMarker Clusters
                updateMemberClusters();
            }
        }
    }

    private void focusMember(GroupMember groupMember, boolean animate, boolean showDetail) {
        Logger2.trace();
        // A null member is ignored rather than rejected, unlike the other member methods.
        if (groupMember == null) {

            return;
        }
        final long memberId = groupMember.getId();
        featureSelection.highlightId(memberId);

        // 取出座標
        MemberLocation location = fadingStates.get(memberId);
        if (location == null) {
            location = groupMember.getLocation();
        }
        if (location != null) {

            LatLng position = location.getLatLng();
            if (position != null) {
                // 更新 地圖視角
                moveCameraTo(position, animate);
            }
        }

        if (!pinPanel.isHidden()) {

            // 關閉 Pin Panel
            pinPanel.hidePanel();
        }

        if (!mediaPanel.isHidden()) {
            // 關閉 Media Panel
            mediaPanel.hidePanel();
        }

        if (!clusterPanel.isHidden()) {
            // 關閉 Cluster Panel
            clusterPanel.hidePanel();
        }

        if (showDetail) {

            MemberPopup memberDetail = new MemberPopup(requireContext(), screenScaler);

            memberDetail.show(getView(), groupMember, null);

        }
    }

    private void updateChat(Chat chat) {
        Logger2.trace();
        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        if (memberLayer == null) {

            return;
        }

        // 更新 Member 圖標
        ClusterMember bulletinCluster = memberMarkers.get(chat.getUserId());
        if (bulletinCluster != null) {

            memberLayer.updateChat(bulletinCluster, chat);

        }
    }

    void addChat(Chat chat, boolean isLoad) {
        Logger2.trace();
        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatMap.put(chat.getId(), chat);

        if (isLoad) {

            updateChat(chat);
        }
    }

    /**
     * Synchronized because pendingPins is checked and then filled. Only check-in pins are watched,
     * and each pin id registers at most one connection listener.
     */
    private synchronized void watchPin(Pin pin) {
        if (!(pin instanceof CheckInPin)) {

            return;
        } else if (pendingPins.get(pin.getId()) == null) {
            pendingPins.put(pin.getId(), pin);

            // 監控 網路狀態
            ConnectionReceiver.checkConnection(requireContext(), new ConnectionCheckListener(this, pin));
        }
    }

    private void addPinMarker(Pin pin, LatLng position, boolean withAnimation) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }
        if (mapController == null) {

            return;

        }
        final long pinId = pin.getId();
        ClusterMember mapMarker = pinMarkers.get(pinId);
        if (mapMarker == null) {

            // 新增 Pin 至地圖上
            ClusterMember clusterMember = new ClusterMember(pin, position);

            // Selected pins and pins of a shown post are made non-clusterable so they stay visible
            // on their own and are not merged into a cluster.
            boolean isCurrentPin = featureSelection.isSelected(pinId);
            if (isCurrentPin) {
                // 此地標為當前選取項目
                clusterMember.setClusterable(false);
                pinLayer.setSelected(clusterMember, true);
            }
            isCurrentPin = featureSelection.hasPoint(pinId);
            if (isCurrentPin) {
                clusterMember.setClusterable(false);
                pinLayer.setFeatured(clusterMember, true);
            }

            // withAnimation only controls whether clusters are rebuilt now. Callers passing false
            // must call updateTrackClusters themselves.
            pinMarkers.put(pinId, clusterMember);

            if (withAnimation) {

                // 更新 TrackMarker Clusters
                updateTrackClusters();
            }
        }
    }

    private void updatePinMarker(Pin pin, LatLng position, boolean isUpdate, boolean animate) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position == null");
        }

        // Returning here also skips the pinsById update, so pin data changes only while the map
        // and pin layer exist. addPin, by contrast, stores the pin unconditionally.
        if (mapController == null || pinLayer == null) {

            return;
        }

        final long pinId = pin.getId();
        pinsById.remove(pinId);
        pinsById.put(pinId, pin);

        ClusterMember clusterMember = pinMarkers.get(pinId);
        if (clusterMember != null) {

            // 更新 地標圖層
            clusterMember.setPin(pin);

            // Without isUpdate the marker keeps its old position even if the pin moved.
            if (isUpdate) {
                // 更新 Pin 位置
                clusterMember.setPosition(position);
            }

            if (animate) {

                // 更新 Pin
                pinLayer.refresh(clusterMember);
            }
        } else {

            // 新增至地圖上
            addPinMarker(pin, position, false);
        }

        // 更新 TrackMarker Clusters
        updateTrackClusters();
    }

    private void showCheckInNotification(Pin checkInPin, String title, String content) {
        final ArrayList<Attachment> attachments = checkInPin.getAttachments();
        // Only the first attachment is used as the notification image.
        final Attachment target = attachments.size() > 0 ? attachments.get(0) : null;

        // The image path and the fallback path share one id, so a single notification is shown
        // either way.
        final int notifyId = notificationHelper.nextId();

        final NotificationAction[] actions = new NotificationAction[2];
        // 稍後 Intent
        final PendingIntent laterIntent = NotificationManager.createLaterIntent(requireContext(), notifyId);
        // 簽到 Intent
        final PendingIntent checkInIntent = NotificationManager.createCheckInIntent(requireContext(), notifyId, checkInPin.getId(), currentUser.getId());
        actions[0] = new NotificationAction(getString(tw.com.px.gx2.R.string.btn_later), laterIntent);
        actions[1] = new NotificationAction(getString(tw.com.px.gx2.R.string.title_check_in), checkInIntent);

        if (target != null) {

            // 取得簽到照片
            ImageLoader.ImageLoadCallback<Attachment, ImageView> listener = new ImageLoader.ImageLoadCallback<Attachment, ImageView>() {
                @Override
                public void onLoaded(Attachment path, ImageView loader, Bitmap bitmap, boolean checkCache) {
                    // 顯示圖片簽到提示通知
                    notificationHelper.showWithActions(notifyId, false, title, content, bitmap, null, actions);

                }

                @Override
                public void onStart(Attachment path, ImageView loader, boolean checkCache) {
                }

                @Override
                public void onFailed(Attachment path, ImageView loader, boolean checkCache) {
                    // 顯示文字簽到提示通知
                    notificationHelper.showWithActions(notifyId, false, title, content, null, null, actions);

                }

                // A cancelled load shows no notification at all.
                @Override
                public void onCancel(Attachment path, ImageView loader, boolean checkCache) {
                }
            };

            // The ImageView is never attached to a layout and serves only as the load target.
            ImageView loader = new ImageView(requireContext());
            imageLoader.load(target, loader, listener);
        } else {

            // 顯示文字簽到提示通知
            notificationHelper.showWithActions(notifyId, false, title, content, null, null, actions);

        }
    }

    private void removePinMarker(Pin pin, boolean shouldUpdateCluster) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController == null) {

            return;
        }
        final long pinId = pin.getId();

        // 將 Pin 於地圖上移除
        ClusterMember target = pinMarkers.remove(pinId);
        if (target != null) {

            // 如果此 Pin 為選中地標, 移除選中資訊
            if (featureSelection.isSelected(pinId)) {
                featureSelection.deselect(pinId);

                releaseRouteOverlay();
            }
            if (shouldUpdateCluster) {

                // 更新 TrackMarker Clusters
                updateTrackClusters();
            }
        }
    }

    void checkIn(Pin checkInPin, final boolean isSuccess, final Bitmap pin) {
        // A pin without a name puts an empty string into the success message. The title and the
        // notification title may still be null.
        String location = checkInPin.getTitle() != null ? checkInPin.getTitle() : "";
        String successMessage = getString(tw.com.px.gx2.R.string.msg_auto_check_in_success).replace("${PLACE}", location);
        String failedMessage = getString(tw.com.px.gx2.R.string.msg_check_in_failed);
        String title = checkInPin.getTitle();

        final int notificationId = notificationHelper.nextId();
        final PendingIntent contentIntent = NotificationManager.createPinIntent(requireActivity(), currentGroup.getId(), checkInPin.getId());

        if (isSuccess) {
            // 自動簽到
            GroupSync.checkIn(checkInPin, PinCard.buildStatus(PinCard.CHECK_IN_TYPES[1]), new ItemCallback<Pin, PostComment>() {
                @Override
                public void onResult(ApiError error, Pin checkInPin, PostComment celebrity) {
                    Logger2.trace();
                    if (!isAdded()) {
                        return;
                    }

                    String resultMsg = error == null ? successMessage : failedMessage;
                    ToastHelper.makeText(requireContext(), resultMsg, Toast.LENGTH_SHORT).show();

                    // 關閉語音簽到提示
                    if (audioController.isSpeaking()) {
                        audioController.stop();
                    }
                    // 觸發語音簽到提示
                    audioController.speak(AudioController.AudioType.CHECK_IN, resultMsg, 0);

                    // 顯示簽到提示通知
                    if (!MainActivity.isForeground()) {
                        notificationHelper.show(notificationId, false, checkInPin.getTitle(), resultMsg, pin, contentIntent);
                    }

                    // The pin panel is refreshed only while it is showing, using the pin returned
                    // by the server.
                    if (!pinPanel.isHidden()) {

                        // 更新 簽到 PinCard 基本資訊
                        pinPanel.updatePinDetails(checkInPin, memberMap.values());

                        // 更新 簽到 PinCard 參與成員資訊
                        pinPanel.updateMembers(checkInPin, memberMap.values());

                        // 更新 簽到 PinCard 簽到按鈕狀態
                        pinPanel.updateCheckInState(checkInPin);

                    }

                    // On success the result comment must be non-null, since its member id is read.
                    // The name falls back to an empty string for an unknown member.
                    if (error == null) {
                        removePendingPhoto(checkInPin.getId());

                        User me = memberMap.get(celebrity.getUserId());
                        String note = (me != null ? me.getName() : "") + " 在「" + checkInPin.getTitle() + "」自動簽到" + " [" + checkInPin.getId() + "]";

                        startTrackingLoad(currentGroup.getId(), celebrity.getUserId(), note);
                    }

                }
            });
        } else {

            ToastHelper.makeText(requireContext(), getString(tw.com.px.gx2.R.string.msg_check_in_failed), Toast.LENGTH_SHORT).show();

            // 關閉語音簽到提示
            if (audioController.isSpeaking()) {
                audioController.stop();
            }
            // 觸發語音簽到提示
            audioController.speak(AudioController.AudioType.CHECK_IN, failedMessage, 0);

            // 顯示簽到提示通知
            if (!MainActivity.isForeground()) {
                notificationHelper.show(notificationId, false, title, failedMessage, pin, contentIntent);
            }
        }

    }

    void selectPin(Pin currentPin, boolean animate, SlidingPanelLayout.PanelState panelState, boolean dismissChat) {
        Logger2.trace();

        if (currentPin == null) {

            return;
        }
        final long pinId = currentPin.getId();

        // 設定選取 pin
        featureSelection.selectId(pinId);

        LatLng latLng = currentPin.getPosition();
        if (latLng != null) {

            // The camera moves if animation is requested or the pin is off screen. A visible pin
            // with animate false leaves the camera where it is.
            if (animate || isOffScreen(latLng)) {

                // 將地圖中心移動至此 Pin 座標
                moveCameraTo(latLng, animate);
            }
        }
        // A null or HIDDEN state selects the pin without opening its panel or closing the others.
        if (panelState != null && panelState != SlidingPanelLayout.PanelState.HIDDEN) {

            // 顯示 Pin Panel
            pinPanel.setPin(currentPin, memberMap.values(), panelState);

            // 關閉 Media Panel
            if (!mediaPanel.isHidden()) {
                // Set only when the media panel was actually open and closed by this selection.
                isNewRoute = true;
                mediaPanel.hidePanel();
            }

            // 關閉 Cluster Panel
            if (!clusterPanel.isHidden()) {
                // Set only when the cluster panel was actually open and closed by this selection.
                clusterExpanded = true;
                clusterPanel.hidePanel();
            }

            // 關閉 Post Panel
            if (!postPanel.isHidden()) {
                postPanel.hidePanel();

            }
        }

        // 關閉 Chat Panel
        if (dismissChat && chatPanel.isExpanded()) {
            chatPanel.collapse();

        }

    }

    private void addPin(Pin pin, boolean addMarker, boolean refreshInfo, boolean animate) {
        Logger2.trace();
        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        // Stored even when the pin has no position, so it reaches the panels but gets no marker.
        pinsById.put(pin.getId(), pin);

        if (addMarker) {
            // 新增 地標
            LatLng position = pin.getPosition();
            if (position != null) {
                // animate decides whether track clusters are rebuilt right away.
                addPinMarker(pin, position, animate);
                // 將地標 添加至 marker manager
                markerManager.add(pin);
            }
        }

        if (refreshInfo) {
            refreshPinItem(pin);

        }
    }

    private void createRoute(String caption, Integer accessibility, String description, LatLng[] points) {
        PostSender.createRoute(currentGroup, caption, null, accessibility, description, points, new ItemCallback<Group2, Route>() {
            @Override
            public void onResult(ApiError err, Group2 group, Route route) {
                Logger2.trace();

                // The callback may arrive after the fragment is detached; requireContext and
                // getString would then throw, so nothing is updated.
                if (!isAdded())
                    return;

                if (err == null) {
                    updateRoute(route, true, true);

                    // Drawings and routes come from the lists instead of the maps when
                    // useDrawingList or useRouteList is set.
                    mediaPanel.setData(currentUser,
                            pinsById.values(),
                            (useDrawingList ? drawingList2 : drawingMap.values()),
                            (useRouteList ? routeList : routesById.values()),
                            postsById.values(),
                            memberMap.values());

                    chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);

                    createRouteView.clear();

                    // Only pins without a cluster marker get one, so pins already shown are not
                    // added twice; pins with no location are skipped.
                    for (Pin p : pinsById.values()) {
                        if (!pinMarkers.containsKey(p.getId())) {
                            LatLng latLng = p.getPosition();
                            if (latLng != null) {
                                addPinMarker(p, latLng, false);
                            }
                        }
                    }
                    updateTrackClusters();

                    // Leaves route creation and returns to the default mode before the action bar
                    // is redrawn.
                    displayMode = 1;
                    updateActionBar();

                    dismissRouteDialog();

                    AlertUtils.showMessage(requireContext(), getString(R.string.title_create_route), getString(R.string.msg_create_route_success));
                } else {
                    dismissRouteDialog();
                    AlertUtils.showError(requireContext(), getString(R.string.msg_create_route_failed), err);
                }
            }
        });
    }

    private void addPendingPhotos(ArrayList<PinItem> photos) {
        // New photos go to the front of the list, ahead of existing entries.
        drawingList.addAll(0, photos);

        // The layout is animated in only when it is not already visible and there is at least one
        // entry.
        if (!(audioGuideLayout.getVisibility() == View.VISIBLE) && drawingList.size() > 0) {
            showWithAnimation(audioGuideLayout);
        }
    }

    /**
     * Uploads run one at a time: each success callback starts the next index, so only one request
     * is in flight. The progress shown is mapped into the 90–100 range, e.g. total 4 with
     * completedCount 1 gives (2 / 4) * 10 + 90 = 95.
     */
    private void sendPendingMedia(final ArrayList<PendingMedia> uploads, final int index, final int completedCount, final int total) {
        Logger2.trace();

        // An empty list only closes the loading dialog; index is never read.
        if (uploads.size() == 0) {
            hideLoadingDialog();
            return;
        }

        PendingMedia upload = uploads.get(index);

        Group2 group = currentGroup;
        Boolean isShout = false;

        ContentType type;
        String filePath;

        ItemCallback<Group2, Chat> callback;
        Attachment item = upload.item;
        if (item instanceof Video) {
            // With flag false, nothing is sent for this item and no later item in the list is
            // started.
            if (!upload.flag)
                return;

            type = ContentType.VIDEO_SEND;
            // The caption field carries the file path handed to sendMedia.
            filePath = upload.caption;

            callback = new ItemCallback<Group2, Chat>() {
                @Override
                public void onResult(ApiError err, Group2 group, Chat msg) {
                    Logger2.trace();

                    if (!isAdded())
                        return;

                    if (err == null) {
                        if (index < uploads.size() - 1) {
                            // Progress is updated only when a further item follows; after the last
                            // item the dialog is hidden instead.
                            setProgress((int) ((completedCount + 1.0f) / total * 10 + 90));
                            sendPendingMedia(uploads, index + 1, completedCount + 1, total);
                        } else {
                            hideLoadingDialog();
                        }
                    } else {
                        hideLoadingDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_edit_group_pin_failed), err);
                    }
                }
            };
        } else if (item instanceof Picture) {
            if (!upload.flag)
                return;

            type = ContentType.PICTURE_SEND;
            filePath = upload.caption;

            callback = new ItemCallback<Group2, Chat>() {
                @Override
                public void onResult(ApiError err, Group2 group, Chat chat) {
                    Logger2.trace();

                    if (!isAdded())
                        return;

                    if (err == null) {
                        if (index < uploads.size() - 1) {
                            setProgress((int) ((completedCount + 1.0f) / total * 10 + 90));
                            sendPendingMedia(uploads, index + 1, completedCount + 1, total);
                        } else {
                            hideLoadingDialog();
                        }

                        // The chat is added after the next upload has already been started,
                        // so chat refresh and the upload chain overlap.
                        addChat(chat, true);

                        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                        chatPanel.setNewMsgIndicator(true);
                        chatBadge.setVisibility(View.VISIBLE);
                    } else {
                        hideLoadingDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), err);
                    }
                }
            };
        } else {
            // Only an Audio reaches this branch; any other Attachment type returns
            // without sending.
            if (!(item instanceof Audio) || !upload.flag)
                return;

            type = ContentType.AUDIO_SEND;
            filePath = upload.caption;

            callback = new ItemCallback<Group2, Chat>() {
                @Override
                public void onResult(ApiError err, Group2 group, Chat chat) {
                    Logger2.trace();

                    if (!isAdded())
                        return;

                    if (err == null) {
                        if (index < uploads.size() - 1) {
                            setProgress((int) ((completedCount + 1.0f) / total * 10 + 90));
                            sendPendingMedia(uploads, index + 1, completedCount + 1, total);
                        } else {
                            hideLoadingDialog();
                        }

                        addChat(chat, true);

                        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
                        chatPanel.setNewMsgIndicator(true);
                        chatBadge.setVisibility(View.VISIBLE);
                    } else {
                        hideLoadingDialog();
                        AlertUtils.showError(requireContext(), getString(R.string.msg_create_group_pin_failed), err);
                    }
                }
            };
        }

        PostSender.send(group, isShout, type, null, filePath, callback);
    }

    /**
     * Re-registers the load callbacks for the current group and clears the map data of every other group.
     */
    private void refreshPins(Collection<Group2> allChannels) {
        for (Group2 group : allChannels) {
            // Null entries are skipped. currentGroup must be non-null here, since isSameGroup is
            // called on it.
            if (group != null && currentGroup.getId() == group.getId()) {
                // Each load is cancelled and then started again for the same callback, so the
                // current group reloads from the start.
                PostSender.cancelLoad(group, null, pinLoadCallback);
                PostSender.cancelLoad(group, null, trackListLoadCallback);
                PostSender.cancelLoad(group, null, mediaLoadCallback);
                PostSender.cancelLoad(group, null, postLoadCallback);

                PostSender.startLoad(group, null, pinLoadCallback);
                PostSender.startLoad(group, null, trackListLoadCallback);
                PostSender.startLoad(group, null, mediaLoadCallback);
                PostSender.startLoad(group, null, postLoadCallback);
                continue;
            }
            if (group != null && currentGroup.getId() != group.getId()) {
                removeChannelPins(group);

                removeGroupDrawings(group);
                removeChannelRoutes(group);
                removeChannelPosts(group);
            }
        }
    }

    void openPhotosAlbum(Collection<Chat> chats, final Chat chat) {
        Logger2.trace();

        Logger2.Timer logger = Logger2.startTimer();

        //去抓取所有已接收到的圖片
        ArrayList<Chat> chatList = new ArrayList<>(chats);

        ArrayList<ListItem> groupChatPhotoItems = new ArrayList<>();

        // Newest first; equal times keep their relative order because Collections.sort is stable.
        Collections.sort(chatList, new Comparator<Chat>() {
            @Override
            public int compare(Chat lhs, Chat rhs) {
                return Long.compare(rhs.getCreatedTime(), lhs.getCreatedTime());
            }
        });

        // Stays -1 when the given chat is not a picture in the list, so the dialog opens with no
        // preselected item.
        int selectedIndex = -1;
        int index = 0;

        // index counts only picture chats, so selectedIndex matches the position in
        // groupChatPhotoItems rather than in chatList.
        for (Chat item : chatList) {
            if (item.getContentType() == ContentType.PICTURE_SEND) {
                //將圖片的發訊者姓名、時間顯示出來
                GroupMember sender = memberMap.get(item.getUserId());
                String title = sender != null ? sender.getName() : null;
                String desc = DateFormatter.format(item.getCreatedTime(), "yyyy-MM-dd HH:mm");
                ListItem photoItem = new ListItem(index, title, desc, null, null, item.getAttachment(), false);
                groupChatPhotoItems.add(photoItem);

                if (item.equals(chat)) {
                    selectedIndex = index;
                }

                index++;
            }
        }

        FilterDialog.show(selectedIndex, null, false,
                groupChatPhotoItems.toArray(new ListItem[0]));

        logger.log(TAG, "openChatPhotosAlbum");
    }

    /**
     * Fields are assigned directly on the new instance before it is shown; nothing here goes
     * through fragment arguments.
     */
    public static void open(boolean animated, User currentUser, Group2 currentGroup,
                            boolean isFromInvite, boolean isFromLink, Long pendingPinId, Long memberIdArg, Long mediaIdArg, Long noteIdArg) {

        GroupMapFragment fragment = new GroupMapFragment();
        fragment.currentUser = currentUser;
        fragment.currentGroup = currentGroup;
        fragment.isFromInvite = isFromInvite;
        fragment.isFromLink = isFromLink;
        fragment.pendingPinId = pendingPinId;
        fragment.memberIdArg = memberIdArg;
        fragment.mediaIdArg = mediaIdArg;
        fragment.noteIdArg = noteIdArg;
        // True only when the fragment is opened plainly: no invite or link flag and none of the
        // pin, member, media or note ids given.
        fragment.isNewRoute =
                !isFromInvite
                        && !isFromLink
                        && pendingPinId == null
                        && memberIdArg == null
                        && mediaIdArg == null
                        && noteIdArg == null;
        FragmentNavigator.getInstance().showFragment(fragment, animated);
    }

    /**
     * Defaults to off-screen when there is no controller or the projection returns no point.
     */
    private boolean isOffScreen(LatLng latLng) {
        int[] locationOfViewAsViewMapView = new int[2];
        mapView.getLocationOnScreen(locationOfViewAsViewMapView);

        boolean offScreenX = true;
        boolean offScreenY = true;

        if (null != mapController) {
            Point scp = mapController.getProjection().toScreenLocation(latLng);
            if (null != scp) {
                offScreenX = scp.x < 0 || scp.x > mapView.getWidth();
                // The vertical test shifts the projected y by the map view's on-screen top offset,
                // while the horizontal test uses the raw x.
                offScreenY = scp.y + locationOfViewAsViewMapView[1] < 0 || scp.y + locationOfViewAsViewMapView[1] > mapView.getHeight();
            }
        }

        return offScreenX || offScreenY;
    }

    private void removePendingPhoto(long id) {
        PinItem target = null;
        // If several items share the id, the last one found is removed.
        for (PinItem item : groupMemberItems) {
            if (item.id == id)
                target = item;
        }
        if (target != null) {
            groupMemberItems.remove(target);
            // The chat layout is scaled down only once no unverified uploads remain.
            if (checkInLayout.getVisibility() == View.VISIBLE && !hasUnverifiedUploads()) {
                scaleDownView(checkInLayout);
            }
        }
    }

    private void showWithAnimation(final View view) {
        // A call made while another show animation runs is dropped, not queued; the view stays in
        // its current visibility.
        if (isAnimating || !isAdded()) return;

        Animation showAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_up_in);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                // Visibility is set at animation start, so the view is hidden until the animation
                // actually begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(showAnimation);
    }

    private void showPinDialog(final LatLng latLng) {
        // A non-null contentView means the picker is already on screen; a second tap does not add
        // another copy.
        if (contentView != null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        contentView = inflater.inflate(R.layout.dialog_select_pin_grid, null);
        contentView.setAlpha(0.9f);
        // Scaled before the view is added to bottomLayout and before its children are wired up.
        screenScaler.scale(contentView);

        LinearLayout layout1 = contentView.findViewById(R.id.ll_normal_point);
        LinearLayout layout2 = contentView.findViewById(R.id.ll_check_in_point);
        LinearLayout layout3 = contentView.findViewById(R.id.ll_audio_guide);
        LinearLayout layout4 = contentView.findViewById(R.id.ll_speed_cam);
        LinearLayout layout5 = contentView.findViewById(R.id.ll_drawing);
        LinearLayout layout6 = contentView.findViewById(R.id.ll_route);
        LinearLayout layout7 = contentView.findViewById(R.id.ll_post);
        LinearLayout layout8 = contentView.findViewById(R.id.ll_tracking);

        final CameraPosition position;

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The picker takes a quarter of the screen height, e.g. 1920 px tall gives 480 px.
        int height = requireContext().getResources().getDisplayMetrics().heightPixels / 4;
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        contentViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.addView(contentView, contentViewLayoutParams);

        // The camera is captured once, when the picker opens; the given latLng replaces its
        // target. Every editor opened from here gets this same position, or null when there is no
        // map controller.
        if (mapController != null) {
            CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder(mapController.getCameraPosition());
            if (latLng != null) {
                builder.setTarget(latLng);
            }
            position = builder.build();
        } else {
            position = null;
        }

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();

                // The overlay is reset before the editor opens, so the picker is gone when the
                // editor appears.
                resetOverlay();

                PinEditorFragment.openCreatePin(currentGroup, position, PinType.NORMAL);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();

                PinEditorFragment.openCreatePin(currentGroup, position, PinType.CHECK_IN);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                PinEditorFragment.openCreatePin(currentGroup, position, PinType.AUDIO_GUIDE);
                resetOverlay();
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();

                PinEditorFragment.openCreatePin(currentGroup, position, PinType.SPEED_CAM);
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();
                enterRouteMode();
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();

                resetOverlay();
                enterDrawMode();
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();

                resetOverlay();

                PostEditor.open(GroupMapFragment.this, currentUser, currentGroup, null);
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.trace();
                resetOverlay();
                enterTrackingMode();
            }
        });
    }

    private void showSpeedCam(PinItem item, float distance) {
        Logger2.checkMainThread();

        Pin pin = item.pin;

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (pin.getPinType() != PinType.SPEED_CAM) {
            throw new IllegalArgumentException("pin is not speed cam");
        }

        // Only one speed-cam popup at a time. A second call while one is open does nothing and
        // leaves the item unselected.
        if (isPopupShowing()) {
            return;
        }

        DismissibleView panel = new DismissibleView(requireContext(), viewFactory.getCardLayout(),
                viewFactory.getDialogLayout());

        panel.setSpeedCamListener(new DismissibleView.SpeedCamListener() {
            @Override
            public void onSpeedCamSelected(Pin pin) {
                selectPin(pin, false, SlidingPanelLayout.PanelState.COLLAPSED, true);
            }
        });
        panel.show();

        // Stored only after show() so the field refers to a panel that is on screen.
        speedCamPanel = panel;

        showSpeedCamInfo(item, distance);
        item.setHandled(true);
    }

    private void addPost(Post post) {
        Logger2.checkMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        postsById.put(post.getPostId(), post);
    }

    private void updateRouteItem(Route route) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        // Marker updates wait until the map and alert layer exist. Until then the call quietly
        // does nothing.
        if (mapController == null) {
            return;
        }

        if (memberLayer == null) {
            return;
        }

        ClusterMember member = memberMarkers.get(route.getUserId());

        if (member != null) {
            memberLayer.updateRoute(member, route);
        }
    }

    private void removeRouteOverlay(final Route route, boolean param) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            return;
        }

        ArrayList<GeoPolyline> overlays = routeOverlays.remove(route.getId());

        if (overlays != null) {
            for (GeoPolyline overlay : overlays) {
                overlay.remove();
            }
        }

        // When param is true, the route is marked unsynced off the main thread after its lines are
        // taken off the map.
        if (param) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    route.setSynced(false);
                }
            }).start();
        }
    }

    private void removeDrawingOverlay(final Drawing drawing, boolean flag) {
        Logger2.checkMainThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        if (mapController == null) {
            return;
        }

        MapOverlay overlay = drawingOverlays.remove(drawing.getId());

        if (overlay != null) {
            overlay.remove();
        }

        // When flag is true, the drawing is marked unsynced on a background thread. The overlay
        // entry is removed from drawingOverlays either way.
        if (flag) {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    drawing.setSynced(false);
                }
            }).start();
        }
    }

    private void removeChannelPins(Group2 channel) {
        Logger2.checkMainThread();

        Logger2.Timer logger = Logger2.startTimer();

        if (channel == null) {
            throw new IllegalArgumentException("group == null");
        }

        long groupId = channel.getId();
        // Copy first because removePin changes pinsById while this loop runs; iterating the live
        // values would fail. The logged count is the number of pins checked, not the number
        // removed.
        Collection<Pin> pins = new ArrayList<>(pinsById.values());

        for (Pin pin : pins) {
            if (pin.getGroupId().equals(groupId)) {
                removePin(pin, false);
            }
        }

        updateTrackClusters();

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "removeChannelPinsView: pinSize(): " + pins.size());
    }

    private void refreshPins(Group2 group, ArrayList<Pin> items) {
        Logger2.checkMainThread();

        Logger2.Timer logger = Logger2.startTimer();

        if (items == null) {
            throw new IllegalArgumentException("pins == null");
        }

        // Work on a copy, so each incoming id found here is removed from it. What is left are
        // shown pins missing from the new list. Example: shown {1,2,3}, items {2,4}: pin 4 is
        // added and {1,3} are left over.
        HashMap<Long, Pin> pins = new HashMap<>(pinsById);

        // Add pins that are not shown yet
        for (Pin pin : items) {
            if (pins.remove(pin.getId()) == null) {
                addPin(pin, true, false, false);
            }
        }

        // Remove pins of this group that are gone
        for (Pin existingPin : pins.values()) {
            if (existingPin.getGroupId() == group.getId()) {
                removePin(existingPin, false);
            }
        }

        updateTrackClusters();

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "refreshPinsView: pinSize(): " + items.size());
    }

    private void removeMember(GroupMember member, boolean flag) {
        Logger2.checkMainThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        // The map entry is removed before the marker, keyed by user id.
        memberMap.remove(member.getUserId());
        removeMemberMarker(member, flag);
    }

    private void addMember(GroupMember member, boolean flag, boolean selected) {
        Logger2.checkMainThread();

        if (member == null) {
            throw new IllegalArgumentException("member == null");
        }

        memberMap.put(member.getUserId(), member);

        // The member is always recorded in memberMap. A marker is added only when flag is set and
        // a location is known.
        if (flag) {
            MemberLocation location = member.getLocation();

            if (location != null) {
                addMemberMarker(member, location, selected);
            }
        }
    }

    void deleteBulletin(final Chat bulletin, boolean flag) {
        // true sends the bulletin's text again through PostSender. false marks it FAIL off the
        // main thread and then redraws the chat panel on the UI thread.
        if (flag) {
            PostSender.send(currentGroup, false, ContentType.TEXT, bulletin.getText(),
                    null, new LoadCallback(this, bulletin));
        } else {
            new TaskThread(new BackgroundTask() {
                @Override
                public void run() {
                    bulletin.setStatus(ResultCode.FAIL);

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            chatPanel.setData(memberMap.values(), chatMap.values(), pinsById,
                                    drawingMap, routesById, postsById);
                        }
                    });
                }
            }).start();
        }
    }

    private void addPinOverlay(Pin pin) {
        // Needs a created map. The editor opens with the camera centred on the pin's position.
        CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder(mapController.getCameraPosition());
        builder.setTarget(pin.getPosition());
        CameraPosition cameraPosition = builder.build();
        PinEditorFragment.openEditPin(currentGroup, pin, cameraPosition);
    }

    private void removePin(Pin pin, boolean flag) {
        Logger2.checkMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        // Dropped from pinsById before the marker and cluster updates, so they no longer see this
        // pin.
        pinsById.remove(pin.getId());
        removePinMarker(pin, flag);
        markerManager.remove(pin);
    }

    private void addPendingPins(ArrayList<PinItem> items) {
        // New items go to the front of the list, ahead of earlier ones.
        groupMemberItems.addAll(0, items);

        // The chat layout is animated in only when it is hidden and unverified uploads remain.
        if (checkInLayout.getVisibility() != View.VISIBLE && hasUnverifiedUploads()) {
            showWithAnimation(checkInLayout);
        }
    }

    private void uploadMedia(final ArrayList<PendingMedia> medias, final int pos, final int done,
            final int total) {
        Logger2.checkMainThread();

        // With an empty list there is nothing to download, so sending starts at once with a total
        // of 0.
        if (medias.size() == 0) {
            sendPendingMedia(medias, 0, 0, medias.size());
            return;
        }

        // Media are fetched one at a time. Each completed download starts the next pos, and the
        // first error stops the whole chain.
        final PendingMedia media = medias.get(pos);

        DrawingFileLoader.load(requireContext(), media.item.getSource(),
                new DownloadCallback() {
                    @Override
                    public void onProgress(int heightPx) {
                        Logger2.checkMainThread();
                        // Each finished item adds 100 to done, and the result is scaled to 90.
                        // Example: done=100, heightPx=50, total=200 gives (150*90)/200 = 67 with
                        // integer division.
                        int progress = ((done + heightPx) * 90) / total;
                        setProgress(progress);
                    }

                    @Override
                    public void onComplete(ApiError error, File file, Attachment attachment) {
                        Logger2.checkMainThread();

                        // The fragment may have been detached while the download ran. Without
                        // this, requireContext and getString below would throw.
                        if (!isAdded()) {
                            return;
                        }

                        if (error != null) {
                            hideLoadingDialog();
                            AlertUtils.showError(requireContext(),
                                    getString(R.string.msg_edit_group_pin_failed), error);
                            return;
                        }

                        media.caption = attachment.getSource();

                        // The last item hands the whole list to sendPendingMedia. Otherwise the
                        // next one is loaded with done raised by 100.
                        if (pos < medias.size() - 1) {
                            uploadMedia(medias, pos + 1, done + 100, total);
                        } else {
                            sendPendingMedia(medias, 0, 0, medias.size());
                        }
                    }
                });
    }

    private void setCompassMode(boolean flag) {
        Logger2.checkMainThread();

        // bit 0x20 of displayMode holds the compass mode
        displayMode = flag ? (displayMode | 0x20)
                : (displayMode & ~0x20);

        MapController controller = mapController;

        // The map may not be created yet. The bit is still stored and the icons are still updated.
        if (controller != null) {
            controller.setCompassMode(flag);
        }
        checkInIcon.setImageResource(hasEditFlag() ? R.drawable.icon_img_north_niddie : R.drawable.icon_img_my_position);
        createTrackingView.setPositionIcon(!hasEditFlag() ? R.drawable.icon_img_my_position : R.drawable.icon_img_north_niddie);
    }

    private void removePost(Post post) {
        Logger2.checkMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        postsById.remove(post.getPostId());
    }

    private void refreshRouteItem(Route route) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        if (mapController == null) {
            return;
        }

        if (memberLayer == null) {
            return;
        }

        ClusterMember member = memberMarkers.get(route.getUserId());

        if (member != null) {
            memberLayer.removeRoute(member, route);
        }
    }

    private void removeDrawing(Drawing drawing) {
        Logger2.checkMainThread();

        if (drawing == null) {
            throw new IllegalArgumentException("drawing == null");
        }

        long drawingId = drawing.getId();

        // The map entry and hover state are cleared before the overlay, and no sync change is made
        // (flag false).
        drawingMap.remove(drawingId);
        featureSelection.setHovered(drawingId, false);
        removeDrawingOverlay(drawing, false);
        updateDrawing(drawing);
    }

    private void removeChannelPosts(Group2 channel) {
        Logger2.checkMainThread();

        Logger2.Timer logger = Logger2.startTimer();

        if (channel == null) {
            throw new IllegalArgumentException("group == null");
        }

        long groupId = channel.getId();
        // Copied for the same reason: removePost changes postsById during the loop. The logged
        // size counts every post checked.
        Collection<Post> posts = new ArrayList<>(postsById.values());

        for (Post post : posts) {
            if (post.getGroupId().equals(groupId)) {
                removePost(post);
            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "removeChannelPostsView: postSize(): " + posts.size());
    }

    private void refreshPosts(Group2 group, ArrayList<Post> posts) {
        Logger2.checkMainThread();

        Logger2.Timer logger = Logger2.startTimer();

        if (posts == null) {
            throw new IllegalArgumentException("posts == null");
        }

        HashMap<Long, Post> postHashMap = new HashMap<>(postsById);

        // Add posts that are not shown yet
        for (Post post : posts) {
            if (postHashMap.remove(post.getPostId()) == null) {
                addPost(post);
            }
        }

        // Remove posts of this group that are gone
        for (Post existingPost : postHashMap.values()) {
            if (existingPost.getGroupId() == group.getId()) {
                removePost(existingPost);
            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "refreshPostsView: postSize(): " + posts.size());
    }

    private void removeBulletin(Chat chat) {
        Logger2.checkMainThread();

        if (chat == null) {
            throw new IllegalArgumentException("chat == null");
        }

        chatMap.remove(chat.getId());
        updateChat(chat);
    }

    private void refreshPinItem(Pin pin) {
        Logger2.checkMainThread();

        if (pin == null) {
            throw new IllegalArgumentException("pin == null");
        }

        if (mapController == null) {
            return;
        }

        if (memberLayer == null) {
            return;
        }

        ClusterMember member = memberMarkers.get(pin.getUserId());

        if (member != null) {
            memberLayer.updatePin(member, pin);
        }
    }

    private void refreshBulletinView(ArrayList<Chat> items) {
        Logger2.checkMainThread();

        Logger2.Timer logger = Logger2.startTimer();

        if (items == null) {
            throw new IllegalArgumentException("bulletins == null");
        }

        // Rebuilt from scratch on every call. A duplicate id in items keeps the later entry.
        bulletinById.clear();
        for (Chat bulletin : items) {
            bulletinById.put(bulletin.getId(), bulletin);
        }

        ArrayList< Chat > bulletins = new ArrayList<>(bulletinById.values());

        // With no bulletins the board is hidden and the second bottom layout is shown again.
        if (bulletins.size() == 0) {
            bulletinAdapter.clear();
            bulletinBoardPanel.setVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Newest first, so index 0 below is the most recent bulletin.
        Collections.sort(bulletins, new Comparator< Chat >() {
            @Override
            public int compare(Chat chat1, Chat chat2) {
                return Long.compare(chat2.getCreatedTime(), chat1.getCreatedTime());
            }
        });

        bulletinBoardPanel.setMinimize(false);
        bulletinBoardPanel.setVisibility(View.VISIBLE);

        functionLayout.setVisibility(View.GONE);
        // The adapter receives the map's own order, not the sorted list.
        bulletinAdapter.setItems(bulletinById.values());

        Chat bulletin = bulletins.get(0);
        // A limit of 2 keeps everything after the first line break together. The title is the
        // newest bulletin's first line.
        String[] fields = bulletin.getText().split("\n", 2);

        bulletinBoardPanel.setTitle((fields.length > 0) ? fields[0] : "");

        logger.log(TAG, "refreshBulletinView: bulletinSize(): " + items.size());
    }

    private void applyFilters(int type) {
        ArrayList<String> filters = new ArrayList<>();
        // -1 means no date range. If several date items are selected, the last one in the list
        // wins.
        long startTime = -1;
        long endTime = -1;
        boolean mine = false;
        boolean activated = false;
        boolean today = false;

        for (FilterItem item : mediaPanel.getSearchItems()) {
            // Filters are matched by their localized titles, so the checks follow the current
            // resources. Any other selected item is a date range or a named filter.
            if (item.getTitle().equals(getResources().getString(R.string.filter_mine_title))) {
                mine = item.isSelected();
            } else if (item.getTitle().equals(getResources().getString(R.string.filter_visible_title))) {
                // Stored in a field, unlike the other flags, so the visible filter survives
                // between calls.
                isFilterActive = item.isSelected();
            } else if (item.getTitle().equals(getResources().getString(R.string
                    .fitler_activated_title))) {
                activated = item.isSelected();
            } else if (item.getTitle().equals(getResources().getString(R.string
                    .filter_today_title))) {
                today = item.isSelected();
            } else {
                if (item.isSelected()) {
                    if (item.getType().equals(FilterItem.FilterType.TYPE_DATE)) {
                        startTime = item.getStartDate();
                        endTime = item.getEndDate();
                    } else {
                        filters.add(item.getTitle());
                    }
                }
            }
        }

        updateMapLayers(type, mine, isFilterActive, activated, today, startTime, endTime, filters);
    }

    private void replacePost(Post post) {
        Logger2.checkMainThread();

        if (post == null) {
            throw new IllegalArgumentException("post == null");
        }

        long postId = post.getPostId();

        // Removing and then putting leaves the new post stored under the same id.
        postsById.remove(postId);
        postsById.put(postId, post);
    }

    private void removeRoute(Route route) {
        Logger2.checkMainThread();

        if (route == null) {
            throw new IllegalArgumentException("route == null");
        }

        long routeId = route.getId();

        // The map entry and pinned state are cleared first. The overlay is then removed without
        // marking the route unsynced.
        routesById.remove(routeId);
        featureSelection.setPinned(routeId, false);
        removeRouteOverlay(route, false);
        updateRouteItem(route);
    }

    private void refreshDrawingItem(Drawing drawing) {
        Logger2.checkMainThread();

        // Unlike the other helpers, a null drawing is ignored instead of rejected.
        if (drawing == null) {
            return;
        }

        long drawingId = drawing.getId();
        featureSelection.unhover(drawingId);
    }

    private void removeChannelRoutes(Group2 channel) {
        Logger2.checkMainThread();

        Logger2.Timer logger = Logger2.startTimer();

        if (channel == null) {
            throw new IllegalArgumentException("channel == null");
        }

        long groupId = channel.getId();
        // Copied because removeRoute changes routesById during the loop.
        Collection<Route> routes = new ArrayList<>(routesById.values());

        for (Route route : routes) {
            if (route.getGroupId().equals(groupId)) {
                removeRoute(route);
            }
        }

        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2
                : drawingMap.values(), useRouteList ? routeList : routesById.values(),
                postsById.values(), memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById,
                postsById);

        logger.log(TAG, "removeChannelRoutesView: routeSize(): " + routes.size());
    }

    private void refreshRoutes(Group2 group, ArrayList<Route> routes) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.startTimer();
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
        updateChat(chat);
    }

    private void refreshChats(ArrayList<Chat> chats) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.startTimer();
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
            removeBulletin(chat);
        }
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
        logger.log(TAG, "refreshChatsView: chatSize(): " + chats.size());
    }

    private void setProgress(int progress) {
        Logger2.trace();
        if (loadingDialog != null) {
            loadingDialog.setProgress(progress);
        }
    }

    void focusRoute(Route route) {
        Logger2.trace();
        if (route == null) {
            return;
        }
        clearEditing();
        long routeId = route.getId();
        featureSelection.pin(routeId);
        if (mapController != null) {
            boolean hasPoints = false;
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
            // Any point whose latitude or longitude is exactly 0.0 is skipped, so a point on the
            // equator or the prime meridian is dropped too.
            for (LatLng point : route.getPoints()) {
                // points at 0,0 carry no position
                if (point.latitude != 0.0 && point.longitude != 0.0) {
                    builder.include(point);
                    hasPoints = true;
                }
            }
            // If every point was skipped, the route is still pinned but the camera stays where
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

    void focusDrawing(Drawing drawing) {
        Logger2.trace();
        if (drawing == null) {
            return;
        }
        clearEditing();
        long drawingId = drawing.getId();
        featureSelection.selectId(drawingId);
        if (mapController != null) {
            LatLng drawingOrigin = drawing.getOriginPoint();
            LatLng imageWidth = drawing.getWidthPoint();
            LatLng imageHeight = drawing.getHeightPoint();

            // fourth corner of the parallelogram spanned by the three known corners
            LatLng reference = new LatLng(imageWidth.latitude + (imageHeight.latitude - drawingOrigin.latitude),
                    imageHeight.longitude - (drawingOrigin.longitude - imageWidth.longitude));

            // Both coordinates work out to width + height - origin. For example, origin (10, 20),
            // width (10, 22) and height (12, 20) give (12, 22).
            LatLngBounds.MapPathBuilder builder = new LatLngBounds.MapPathBuilder();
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
        Logger2.Timer logger = Logger2.startTimer();
        if (members == null) {
            throw new IllegalArgumentException("members == null");
        }
        HashMap<Long, GroupMember> remaining = new HashMap<>(memberMap);
        ArrayList<Long> visibleIds = dataManager.getSubscribedUserIds(currentGroup);
        long userId = currentUser.getId();
        // Recounted from scratch on every refresh. Only unhandled pending requests raise the count
        // that drives setHasPendingRequests.
        expectantCount = 0;
        for (GroupMember member : members) {
            // members still waiting for approval are only counted
            if (member.getRole() == Constants.GroupRole.EXPECTANT) {
                if (!member.isHandled()) {
                    expectantCount++;
                }
                // Pending members never enter memberMap. A known member who is now pending stays
                // in remaining and is removed below.
                continue;
            }
            GroupMember existing = remaining.remove(member.getId());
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
                    pageController.setSelectedMember(member);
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
        updateMemberClusters();
        // The member list panel is refilled only while it is showing.
        if (memberPanel.isShowing()) {
            memberPanel.setMembers(currentGroup, memberMap.values());
        }
        pageController.setMembers(memberMap.values());
        chatPanel.setData(memberMap.values(), chatMap.values(), pinsById, drawingMap, routesById, postsById);
        pageController.setNewApproveVisible(expectantCount > 0);
        updateActionBar();
        logger.log(TAG, "refreshMembersView: memberSize(): " + members.size());
    }

    /**
     * The argument is only checked and logged. The panel is refilled from the current fields.
     */
    private void refreshSearchDrawings(ArrayList<Drawing> drawings) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.startTimer();
        if (drawings == null) {
            throw new IllegalArgumentException("drawings == null");
        }
        mediaPanel.setData(currentUser, pinsById.values(), useDrawingList ? drawingList2 : drawingMap.values(), useRouteList ? routeList : routesById.values(), postsById.values(), memberMap.values());
        logger.log(TAG, "refreshSearchRoutesView: routeSize(): " + drawings.size());
    }

    private void refreshSearchRoutes(ArrayList<Route> routes) {
        Logger2.trace();
        Logger2.Timer logger = Logger2.startTimer();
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
                ((DismissibleView) speedCamPanel).dismiss();
            }
            // The reference is dropped even when the popup was already closed, so isPopupShowing
            // reports false afterwards.
            speedCamPanel = null;
        }
    }

    private void destroyMap() {
        Logger2.trace();
        Logger2.Timer logger = Logger2.startTimer();
        // Dropping the controller and layers makes marker updates skip the map. The caches are
        // cleared so nothing keeps overlays of the destroyed map.
        mapController = null;
        memberLayer = null;
        pinLayer = null;
        memberMarkers.clear();
        displayedMembers.clear();
        pinMarkers.clear();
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
        // Open panels collapse; hidden ones stay out of sight (a collapsed one takes a back key).
        if (!pinPanel.isHidden()) pinPanel.setPanelState(SlidingPanelLayout.PanelState.COLLAPSED);
        if (!postPanel.isHidden()) postPanel.setPanelState(SlidingPanelLayout.PanelState.COLLAPSED);
        if (!clusterPanel.isHidden()) clusterPanel.collapse();
        if (!mediaPanel.isHidden()) mediaPanel.setPanelState(SlidingPanelLayout.PanelState.COLLAPSED);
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
     * Returns true as soon as the member has not checked in at one of the pending pins. An empty
     * list gives false.
     */
    private boolean hasUnverifiedUploads() {
        for (PinItem item : groupMemberItems) {
            if (!GroupViewFactory.hasCheckedIn(item.pin, currentUser.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // Only Video entries are replaced by this pick; entries of other kinds stay
                // in chatList.
                case 1:
                    // Removing by index shifts the list, so i is stepped back to avoid skipping
                    // the next entry.
                    for (int i = 0; i < chatList.size(); i++) {
                        if (chatList.get(i) instanceof Video) {
                            chatList.remove(i);
                            i--;
                        }
                    }

                    ArrayList<File> items = new ArrayList<>();

                    String[] paths = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                    for (String path : paths) {
                        items.add(new File(path));
                    }

                    DrawingFileLoader.load(items.toArray(new File[0]), new ResultCallback<ArrayList<Attachment>>() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> list) {
                            // On error the old Video entries are already gone and nothing is
                            // sent.
                            if (error != null) return;

                            for (Attachment attachment : list) {
                                if (attachment instanceof Video) {
                                    chatList.add(attachment);
                                }
                            }
                            sendPendingPhotos();
                        }
                    });
                    break;
                // Same as case 1, but for Picture entries.
                case 2:
                    for (int i = 0; i < chatList.size(); i++) {
                        if (chatList.get(i) instanceof Picture) {
                            chatList.remove(i);
                            i--;
                        }
                    }

                    ArrayList<File> items2 = new ArrayList<>();
                    String[] paths2 = data.getStringArrayExtra("EXTRA_MULTI_MEDIA_PATH");
                    for (String path : paths2) {
                        items2.add(new File(path));
                    }
                    DrawingFileLoader.load(items2.toArray(new File[0]), new ResultCallback<ArrayList<Attachment>>() {
                        @Override
                        public void onResult(ApiError error, ArrayList<Attachment> list) {
                            if (error != null) return;
                            for (Attachment attachment : list) {
                                if (attachment instanceof Picture) {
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
                        PostLoader.fetch(postId, new ResultCallback<Post>() {
                            @Override
                            public void onResult(ApiError error, Post post) {
                                Logger2.trace();
                                if (error != null) return;
                                // Panels are collapsed and the media panel refreshed before the
                                // saved post is added.
                                collapseAllPanels();
                                mediaPanel.refreshMainList();
                                addPost(post);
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
        Logger2.Timer logger = Logger2.startTimer();
        if (pageController.onBackPressed()) return;
        if (pinPanel.onBackPressed()) return;
        if (mediaPanel.toggleState()) return;
        if (clusterPanel.handleBackPressed()) return;
        if (postPanel.onBackPressed()) return;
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
            drawingController.cancel();
            return;
        }
        if ((displayMode & 8) == 8) {
            createRouteView.reset();
            // Leaving route editing puts back markers for pins not held as cluster markers and
            // shows the edited route's lines again.
            for (Pin pin : pinsById.values()) {
                if (!pinMarkers.containsKey(pin.getId())) {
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
                if (!pinMarkers.containsKey(pin.getId())) {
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

    /**
     * Binds the containers the modes show and hide, which onCreateView does not look up itself.
     */
    private void initFunctionViews() {
        View view = bottomLayout;
        topLayout = view.findViewById(R.id.rl_top);
        drawingLayout = view.findViewById(R.id.fl_drawing);
        bottomFrame = view.findViewById(R.id.fl_bottom);
        chatContainer = view.findViewById(R.id.fl_chat_container);
    }

    private boolean isLocationEnabled() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        screenScaler = new ScreenScaler(requireContext(), 1080, 1920, 0);
        // "vibrator" is the platform's vibrator service name.
        vibrator = (Vibrator) requireActivity().getSystemService("vibrator");
        featureSelection = new FeatureSelection(pinEventListener);
        voiceState = new GroupDownloader(null);
        // The creation bundle is kept so later code can restore from it. The map views receive the
        // bundle passed to onCreateView instead.
        savedState = bundle;
        markerManager = new PinManager(itemCircleListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Logger2.Timer timer = Logger2.startTimer();
        // currentUser and currentGroup are dereferenced here without a check, so both must be
        // assigned before the view is built; they are reloaded before the group id and member
        // lists are read from them.
        currentUser.refresh();
        currentGroup.refresh();
        // Portrait is requested only when the activity is not already in portrait, which avoids a
        // redundant request.
        if (requireActivity().getRequestedOrientation() != 1) {
            requireActivity().setRequestedOrientation(1);
        }
        // Mode 0 unlocks the drawer, so it can be opened while this screen is shown.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        FNActionBar bar = getActionBar();
        // This marks the group as current for the whole time the view exists. onDestroyView resets
        // it to null.
        settingsStore.setCurrentGroupId(Long.valueOf(currentGroup.getId()));
        dataManager.addListener(dataListener);
        View view = inflater.inflate(tw.com.px.gx2.R.layout.fragment_group, group, false);
        screenScaler.scale(view);
        bottomLayout = view.findViewById(tw.com.px.gx2.R.id.main_view);
        mapView = view.findViewById(tw.com.px.gx2.R.id.map_group);
        // This second map is created in code rather than taken from the layout, but it gets the
        // same onCreate, onResume, onPause and onDestroy forwarding as mapView.
        speedCamMapView = new FNMapView(requireContext());
        pinPanel = view.findViewById(tw.com.px.gx2.R.id.pin_sliding_up_panel);
        mediaPanel = view.findViewById(tw.com.px.gx2.R.id.media_sliding_up_panel);
        clusterPanel = view.findViewById(tw.com.px.gx2.R.id.cluster_sliding_up_panel);
        chatPanel = view.findViewById(tw.com.px.gx2.R.id.chat_panel);
        postPanel = view.findViewById(tw.com.px.gx2.R.id.post_sliding_up_panel);
        functionLayout = view.findViewById(tw.com.px.gx2.R.id.rl_function);
        bulletinBoardLayout = view.findViewById(tw.com.px.gx2.R.id.view_bulletin_board);
        checkInIcon = view.findViewById(tw.com.px.gx2.R.id.img_position);
        showAllMemberButton = view.findViewById(tw.com.px.gx2.R.id.fl_show_all_member);
        positionButton = view.findViewById(tw.com.px.gx2.R.id.fl_position);
        searchLocationButton = view.findViewById(tw.com.px.gx2.R.id.fl_search_loc);
        mapSwitchButton = view.findViewById(tw.com.px.gx2.R.id.fl_map_switch);
        audioGuideLayout = view.findViewById(tw.com.px.gx2.R.id.fl_audio_guide);
        autoTrackingContainer = view.findViewById(tw.com.px.gx2.R.id.fl_auto_tracking);
        checkInLayout = view.findViewById(tw.com.px.gx2.R.id.fl_check_in);
        moreButton = view.findViewById(tw.com.px.gx2.R.id.fl_more);
        createButton = view.findViewById(tw.com.px.gx2.R.id.fl_create);
        imageView = view.findViewById(tw.com.px.gx2.R.id.img_map_switch);
        bulletinBoardImage = view.findViewById(tw.com.px.gx2.R.id.img_bulletin_board);
        drawerView = view.findViewById(tw.com.px.gx2.R.id.drawer_view);
        createRouteView = view.findViewById(tw.com.px.gx2.R.id.create_route_view);
        createTrackingView = view.findViewById(tw.com.px.gx2.R.id.create_tracking_view);
        locationSearchView = view.findViewById(tw.com.px.gx2.R.id.searchview_search_location);
        chatLayout = view.findViewById(tw.com.px.gx2.R.id.fl_chat);
        chatBadge = view.findViewById(tw.com.px.gx2.R.id.txt_chat_new_msg);
        chatBadge.setCrop(0.5F, 0.5F, 0.5F, Path.Direction.CW);
        // The group drawer's content goes into the activity's drawer once.
        ViewGroup drawerContent = (ViewGroup) getDrawerContentView();
        if (drawerContent.findViewById(R.id.group_avatar) == null) {
            inflater.inflate(R.layout.view_group_drawer, drawerContent, true);
        }
        pageController = new GroupPageController(this, view, screenScaler);
        memberPanel = new ActionBarHelper(requireContext(), bar, screenScaler);
        drawingController = new DrawingController(requireActivity(), screenScaler);
        bulletinBoardPanel = new BulletinBoardBar(requireContext());
        bulletinAdapter = new BulletinAdapter(currentUser, currentGroup, requireContext(), bar, screenScaler);
        screenScaler.scale(bulletinBoardPanel);
        getActionBar().reset();
        // The bulletin board panel lives in the action bar container and starts hidden. reset()
        // clears the container before it is added.
        getActionBar().getContainer().addView(bulletinBoardPanel);
        bulletinBoardPanel.setVisibility(View.GONE);
        imageView.setImageResource(tw.com.px.gx2.R.drawable.icon_img_satellite);
        // The tag records which icon resource is showing, so it can be read back from the view.
        imageView.setTag(Integer.valueOf(tw.com.px.gx2.R.drawable.icon_img_satellite));
        createTrackingView.setSwitchMapIcon(tw.com.px.gx2.R.drawable.icon_img_satellite);
        chatPanel.setLayoutScaler(screenScaler);
        pageController.bindGroup(currentUser, currentGroup);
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
        speedCamMapView.onCreate(bundle);
        speedCamMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapController map) {
                // Same detach guard as the main map, since this callback is also asynchronous.
                if (!GroupMapFragment.this.isAdded()) {
                    return;
                }
                GroupMapFragment.this.speedCamMapController = map;
                MapUiSettings settings = map.getUiSettings();
                settings.setZoomControlsEnabled(false);
                settings.setCompassEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                LatLng location = GroupMapFragment.this.getCurrentLocation();
                // Fall back to a default position when no location is known yet
                LatLng target = location == null
                        ? new LatLng(25.040038, 121.560245) : location;
                // The camera is placed directly at zoom 15 on the known location or the fallback
                // point, with no animation.
                CameraPosition.CameraPositionBuilder builder = new CameraPosition.CameraPositionBuilder();
                builder.setTarget(target);
                builder.setZoom(15.0F);
                CameraPosition position = builder.build();
                GroupMapFragment.this.speedCamMapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            }
        });
        pinPanel.initMap(bundle);
        postPanel.restoreAdapterState(bundle);
        pinPanel.addPanelSlideListener(pinSlideListener);
        pinPanel.setListener(pinListener);
        pinPanel.setGroup(currentGroup);
        mediaPanel.addPanelSlideListener(mediaSlideListener);
        mediaPanel.setListener(panelListener);
        mediaPanel.setGroup(currentGroup);
        clusterPanel.addPanelSlideListener(clusterSlideListener);
        clusterPanel.setListener(clusterPanelListener);
        postPanel.addPanelSlideListener(routeSlideListener);
        postPanel.setListener(postPanelListener);
        postPanel.setGroup(currentGroup);
        chatPanel.setGroupBottomChatPanelListener(chatPanelListener);
        // The pin, post and media panels start out of sight, as the layout's sliding panels are made.
        pinPanel.hidePanel();
        postPanel.hidePanel();
        mediaPanel.hidePanel();
        positionButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createButton.setOnClickListener(clickListener);
        searchLocationButton.setOnClickListener(clickListener);
        showAllMemberButton.setOnClickListener(clickListener);
        mapSwitchButton.setOnClickListener(clickListener);
        bulletinBoardImage.setOnClickListener(clickListener);
        checkInLayout.setOnClickListener(clickListener);
        audioGuideLayout.setOnClickListener(clickListener);
        autoTrackingContainer.setOnClickListener(clickListener);
        chatLayout.setOnClickListener(clickListener);
        memberPanel.setListener(pinPanelListener);
        pageController.setPanelListener(channelListener);
        createRouteView.setListener(routeListener);
        createTrackingView.setListener(trackingListener);
        bulletinAdapter.setListener(mapEventListener);
        bulletinBoardPanel.setListener(saveClickListener);
        locationSearchView.setListener(searchListener);
        PostSender.loadMembers(currentGroup, memberLoadCallback);
        ObserverOptions.ObserverOptionsBuilder queryBuilder = new ObserverOptions.ObserverOptionsBuilder();
        // Chats are fetched as two separate queries, split by the adhoc flag, each delivered to
        // its own listener. onResume subscribes with the same two filters.
        queryBuilder.setAdhoc(false);
        ObserverOptions query = queryBuilder.build();
        PostSender.load(currentGroup, query, trackLoadCallback);
        ObserverOptions.ObserverOptionsBuilder flaggedQueryBuilder = new ObserverOptions.ObserverOptionsBuilder();
        flaggedQueryBuilder.setAdhoc(true);
        ObserverOptions flaggedQuery = flaggedQueryBuilder.build();
        PostSender.load(currentGroup, flaggedQuery, clusterLoadCallback);
        // A null query fetches all items of each type for the group.
        PostSender.load(currentGroup, null, pinLoadCallback);
        PostSender.load(currentGroup, null, trackListLoadCallback);
        PostSender.load(currentGroup, null, mediaLoadCallback);
        PostSender.load(currentGroup, null, postLoadCallback);
        ChannelService.fetchGroups(currentUser, null, userInfoCallback);
        // The maps outlive the view, so when the view is rebuilt, data from earlier queries is
        // handed straight to the panels without waiting for the new results. On the first creation
        // the map is empty and this block is skipped.
        if (memberMap.size() > 0) {
            for (GroupMember member : memberMap.values()) {
                // If no member matches the current user, the panels are given no user member.
                // There is no break, so every match is applied and the last one wins.
                if (member.getId() == currentUser.getId()) {
                    pinPanel.setUserMember(member);
                    memberPanel.setUserMember(member);
                    chatPanel.setUserMember(member);
                    pageController.setSelectedMember(member);
                    postPanel.setUserMember(member);
                }
            }
            pageController.setMembers(memberMap.values());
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
        settingsStore.addListener(groupDataListener);
        settingsStore.addAccountListener(recordListener);
        if (pendingShowSharingTab) {
            pendingShowSharingTab = false;
            pageController.selectTab(GroupPageController.Tab.TAB_SHARING);
        }
        if (pendingShowMedia) {
            pendingShowMedia = false;
            mediaPanel.setPanelState(SlidingPanelLayout.PanelState.EXPANDED);
        }
        // Restore panels that were open when the view was destroyed
        Pin pin = this.pendingPin;
        if (pin != null) {
            pinPanel.showPin(pin, memberMap.values());
            this.pendingPin = null;
            getActionBar().hide();
        }
        Post post = pendingPost;
        if (post != null) {
            postPanel.showPostCollapsed(post, memberMap.values());
            pendingPost = null;
            getActionBar().hide();
        }
        ArrayList<Pin> points = pinList;
        if (points != null) {
            clusterPanel.showPoints(currentGroup, currentUser, points, memberMap.values());
            pinList = null;
            getActionBar().hide();
        }
        // Only turns the indicator on. A group with no unread messages leaves the badge in
        // whatever state the layout gives it.
        if (currentGroup.hasUnreadMessage()) {
            chatPanel.setNewMsgIndicator(true);
            chatBadge.setVisibility(View.VISIBLE);
        }
        audioController.addListener(statusListener);
        // Set last, after every panel, listener and pending state has been applied.
        viewReady = true;
        timer.log(TAG, "onCreateView");
        return view;
    }

    @Override
    public void onDestroyView() {
        Logger2.Timer timer = Logger2.startTimer();
        getActionBar().reset();
        setCompassMode(false);
        // Panel contents are captured before the panels and maps are torn down below, because the
        // getters would have nothing to return afterwards.
        if (!pinPanel.isHidden()) {
            pendingPin = pinPanel.getCurrentPin();
        }
        if (!postPanel.isHidden()) {
            pendingPost = postPanel.getCurrentPost();
        }
        if (!clusterPanel.isHidden()) {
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
        postPanel.removePanelSlideListener(routeSlideListener);
        // Clearing the current group id and removing the listeners mirrors the registrations made
        // in onCreateView, so nothing calls back into a view that no longer exists.
        settingsStore.setCurrentGroupId((Long) null);
        dataManager.removeListener(dataListener);
        mapView.onDestroy();
        speedCamMapView.onDestroy();
        pinPanel.onMapDestroy();
        settingsStore.removeListener(groupDataListener);
        settingsStore.removeAccountListener(recordListener);
        if (isRouteSheetShowing()) {
            checkInPanel.dismiss();
        }
        if (isInfoDialogShowing()) {
            infoDialog.dismiss();
        }
        if (isTrackSheetShowing()) {
            audioGuidePanel.dismiss();
        }
        if (isPopupShowing()) {
            speedCamPanel.dismiss();
        }
        audioController.removeListener(statusListener);
        timer.log(TAG, "onDestroyView");
        // super is called last so all cleanup runs while the fragment still holds its view.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger2.Timer timer = Logger2.startTimer();
        getActionBar().removeOnLayoutChangeListener(layoutChangeListener);
        cacheManager.removeListener(displayStateListener);
        // Message 1 is cancelled here and scheduled again 2.5 seconds after every resume, so it
        // only fires while the fragment is resumed.
        blinkHandler.removeMessages(1);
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
        speedCamMapView.onPause();
        pinPanel.onMapPause();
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
        Logger2.Timer timer = Logger2.startTimer();
        PostSender.loadMembers(currentGroup, memberLoadCallback);
        ObserverOptions.ObserverOptionsBuilder queryBuilder = new ObserverOptions.ObserverOptionsBuilder();
        queryBuilder.setAdhoc(false);
        ObserverOptions query = queryBuilder.build();
        PostSender.startLoad(currentGroup, query, trackLoadCallback);
        ObserverOptions.ObserverOptionsBuilder flaggedQueryBuilder = new ObserverOptions.ObserverOptionsBuilder();
        flaggedQueryBuilder.setAdhoc(true);
        ObserverOptions flaggedQuery = flaggedQueryBuilder.build();
        PostSender.startLoad(currentGroup, flaggedQuery, clusterLoadCallback);
        PostSender.startLoad(currentGroup, null, pinLoadCallback);
        PostSender.startLoad(currentGroup, null, trackListLoadCallback);
        PostSender.startLoad(currentGroup, null, mediaLoadCallback);
        PostSender.startLoad(currentGroup, null, postLoadCallback);
        getActionBar().addOnLayoutChangeListener(layoutChangeListener);
        dataManager.syncSubscriptions();
        // The cache listener and the action bar layout listener are registered only between resume
        // and pause.
        cacheManager.addListener(displayStateListener);
        mapView.onResume();
        speedCamMapView.onResume();
        pinPanel.onMapResume();
        // The controller is null until the map callback runs, so a resume that comes before the
        // map is ready leaves my-location off.
        if (mapController != null && isLocationEnabled()) {
            mapController.setMyLocationEnabled(true);
        }
        blinkHandler.sendEmptyMessageDelayed(1, 2500L);
        timer.log(TAG, "onResume");
    }}
